/*
 * Shows the saved list of test results in a RecyclerView and lets the user share or delete an
 * entry through the adapter's context-menu callbacks. The list is a public static field that is
 * read through Serializable.deSerializable only while it is still null, so any code in the same
 * process sees the same list. A delete request opens DialogHistoryDelete with the position carried
 * as the fragment tag; the confirm callback removes the entry, updates the adapter and the
 * empty-list view, then writes the list back through Serializable.serializable. Sharing builds a
 * plain-text message and opens a system chooser.
 */
package st.hromlist.feelinggood;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import st.hromlist.feelinggood.adapter.HistoryAdapter;
import st.hromlist.feelinggood.depression.DepressionHistory;
import st.hromlist.feelinggood.depression.Serializable;
import st.hromlist.feelinggood.dialog.DialogHistoryDelete;
import st.hromlist.feelinggood.lifecycle.AdMobAdaptiveBannerObserver;
import st.hromlist.feelinggood.myclass.CommonMethods;
import st.hromlist.feelinggood.myclass.SettingsApp;

/**
 * Activity для отображения истории тестирования, функция удаления истории, функция отправки
 * сообщением результата тестирования.
 */
public class HistoryActivity extends AppCompatActivity
        implements HistoryAdapter.ContextMenuListener, DialogHistoryDelete.Listener {
    /**
     * Shared in-memory history; it is changed here on delete, and the adapter gets no list from
     * this class.
     */
    public static ArrayList<DepressionHistory> depressionHistories;
    private HistoryAdapter adapter;
    private LinearLayout listEmpty;
    private RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate so the list exists before the adapter and hideShowRecycler
        // read it; the null check keeps a list that is already in memory instead of reading it
        // again.
        if (depressionHistories == null)
            depressionHistories = Serializable.deSerializable(this);

        SettingsApp.loadSettings(this);
        setTheme(MainActivity.themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        listEmpty = findViewById(R.id.list_empty);
        recycler = findViewById(R.id.recycler_history);
        // The activity is passed as the adapter's listener, so share and delete choices come back
        // to onClickShare and onClickDelete.
        adapter = new HistoryAdapter(this, this);
        recycler.setAdapter(adapter);

        // Sets the first state of the list and the empty message from the loaded history.
        hideShowRecycler();
        adMobAdaptiveBanner();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PinCodeActivity.showPinCodePanel(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After going back, the item still goes to the default handling, and its result is
        // returned.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Реализация интерфейса {@link st.hromlist.feelinggood.adapter.HistoryAdapter.ContextMenuListener}
     * для отправки сообщением результата тестирования.
     */
    @Override
    public void onClickShare(int position) {
        shareHistory(position);
    }

    /**
     * Реализация интерфейса {@link st.hromlist.feelinggood.adapter.HistoryAdapter.ContextMenuListener}
     * для удаления истории по порядковому номеру.
     */
    @Override
    public void onClickDelete(int position) {
        // Opens the confirm dialog only for a position below the current size; the position
        // travels as the fragment tag, and the dialog returns it through onDialogPositiveClick.
        if (position < depressionHistories.size())
            new DialogHistoryDelete().show(getSupportFragmentManager(),
                    String.valueOf(position));
    }

    /**
     * Реализация интерфейса {@link st.hromlist.feelinggood.dialog.DialogHistoryDelete.Listener},
     * диалог запрашивает удаление истории по порядковому номеру.
     */
    @Override
    public void onDialogPositiveClick(int position) {
        // Order matters: the entry is removed before the adapter is notified so the counts agree.
        // The range update rebinds the rows that moved up; with 5 entries and position 1 deleted,
        // the size becomes 4 and the range starts at 1 with count 4. The list is saved last, after
        // the screen shows the change.
        depressionHistories.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, depressionHistories.size());
        hideShowRecycler();
        Serializable.serializable(this);
    }

    /**
     * Метод для отправки сообщения с результатом тестирования по порядковому номеру.
     */
    private void shareHistory(int position) {
        // Same size check as delete, so a position left over after a removal does not reach get.
        if (position < depressionHistories.size()) {
            DepressionHistory history = depressionHistories.get(position);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, sendContent(history));
            // The chooser intent is handed to CommonMethods.availabilityApp, which gets to launch
            // it.
            CommonMethods.availabilityApp(this,
                    Intent.createChooser(intent, getString(R.string.send_history)));
        }
    }

    /**
     * Метод возвращает сообщения с результатом тестирования. Сообщение включает дату тестирования,
     * уровень депрессии, текстовая расшифровка результата тестирования.
     */
    private String sendContent(DepressionHistory history) {
        // Builds three lines: the result title followed by the depression level, the text for that
        // level from HistoryAdapter.getMessage, then the test date.
        String title = getString(R.string.depression_result_title) + " " + history.getDepressionLevel() + "\n";
        String message = HistoryAdapter.getMessage(this, history.getDepressionLevel()) + "\n";
        String date = history.getDate() + "\n";
        return title + message + date;
    }


    /**
     * Метод позволяет скрыть / показать список если история пуста, для отображения сообщения, что
     * история не содержит информации о себя.
     */
    private void hideShowRecycler() {
        // With an empty list the recycler is hidden and the empty message shown. With a non-empty
        // list only the empty message is hidden, and the recycler's visibility is left as it is.
        if (depressionHistories.isEmpty()) {
            if (recycler.getVisibility() == View.VISIBLE)
                recycler.setVisibility(View.GONE);
            if (listEmpty.getVisibility() == View.GONE)
                listEmpty.setVisibility(View.VISIBLE);
        } else {
            if (listEmpty.getVisibility() == View.VISIBLE)
                listEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Реализация лайфставного класса AdMobAdaptiveBannerObserver для отображения адаптивного AdMob баннера.
     */
    private void adMobAdaptiveBanner() {
        final FrameLayout adContainerView = findViewById(R.id.adContainerView);
        AdMobAdaptiveBannerObserver admobAdaptive =
                new AdMobAdaptiveBannerObserver(this, adContainerView, getLifecycle());
        admobAdaptive.show();
    }
}
