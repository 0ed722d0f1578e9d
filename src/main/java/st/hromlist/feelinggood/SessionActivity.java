/*
 * Runs one session screen with three tabs (automatic thoughts, cognitive distortions, rational
 * responses) that share a single text field at the bottom, whose target tab is tracked in
 * editSend. Text sent from that field either adds a new row to all three tab fragments or edits
 * the selected row. Every data change sets the static saveMainList flag, so onStop writes the
 * shared MainActivity.mainListSession through JSONHelper. The SESSION_TAG extra decides whether a
 * new session is created and appended to the main list or an existing one is looked up by
 * position. Optional before and after emotion levels are collected through MyAlertDialog and shown
 * in the toolbar menu, and leaving the screen goes through an interstitial ad when one has loaded.
 */
package st.hromlist.feelinggood;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;

import st.hromlist.feelinggood.dialog.MyAlertDialog;
import st.hromlist.feelinggood.dialog.MyAlertDialogRenameSession;
import st.hromlist.feelinggood.fragments.AutomaticThoughtsFragment;
import st.hromlist.feelinggood.fragments.RationalResponseFragment;
import st.hromlist.feelinggood.fragments.SessionFragment;
import st.hromlist.feelinggood.fragments.ViolationsCognitionFragment;
import st.hromlist.feelinggood.lifecycle.AdMobAdaptiveBannerObserver;
import st.hromlist.feelinggood.myclass.CommonMethods;
import st.hromlist.feelinggood.myclass.JSONHelper;
import st.hromlist.feelinggood.myclass.SessionData;
import st.hromlist.feelinggood.myclass.SessionDate;
import st.hromlist.feelinggood.myclass.SettingsApp;

/**
 * Implements both dialog listener interfaces, so MyAlertDialog and MyAlertDialogRenameSession
 * report their positive clicks back to this activity.
 */
public class SessionActivity extends AppCompatActivity implements MyAlertDialog.NoticeDialogListener,
        MyAlertDialogRenameSession.NoticeDialogListener {

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private EditText editText;
    private ImageView sendThink;
    private FrameLayout containerEdit;
    /**
     * Number of rows in the session. It starts from the stored automatic thoughts when editing,
     * rises with each add and falls with each delete, and is compared against MAX_LINES.
     */
    private int countLines;

    /**
     * When true, the next back press in a new session with emotion levels enabled leaves the
     * screen instead of asking for the after level. The after-level dialog's confirmation also
     * reads it.
     */
    private boolean exitSession;

    /**
     * Static, so the dirty mark is shared across instances rather than tied to one activity
     * object; onStop clears it after writing.
     */
    public static boolean saveMainList;

    public int levelEmotionsBefore;
    public int levelEmotionsAfter;

    /**
     * Set by onGlobalLayoutListener. The distortions tab reads it so it only tries to hide the
     * keyboard when the keyboard is showing.
     */
    public static boolean visibleKey;
    private InputMethodManager imm;

    /**
     * When set, the next send replaces the selected thought instead of adding a new row.
     */
    public static boolean editAutomaticThoughts;
    /**
     * The rational-response field is shown and sendable only while this is set.
     */
    public static boolean editRationalResponse;

    // собираем все мысли
    private String enterAutomaticThoughts;
    private String enterRationalResponse;

    // подсказки для поля ввода
    private String hintAutomaticThoughts;
    private String hintRationalResponse;

    // отступ контейнера с кнопкой отправки
    private int containerEditPaddingBottom;

    public static final String AUTOMATIC_THOUGHTS = "AUTOMATIC_THOUGHTS";
    public static final String VIOLATIONS_COGNITION = "VIOLATIONS_COGNITION";
    public static final String RATIONAL_RESPONSE = "RATIONAL_RESPONSE";

    /**
     * The tab the shared field currently writes to, always one of the three tab constants.
     * onPageSelected switches it, and saveThink and onClickThink read it.
     */
    private String editSend = AUTOMATIC_THOUGHTS;
    private final String EDIT_SEND = "EDIT_SEND";

    public static final String SESSION_EDIT = "SESSION_EDIT";
    public static final String SESSION_NEW = "SESSION_NEW";
    public static final String SESSION_TAG = "SESSION_TAG";

    private final String SAVE_MAIN_LIST = "SAVE_MAIN_LIST";
    private final String LEVEL_EMOTIONS_BEFORE = "LEVEL_EMOTIONS_BEFORE";
    private final String LEVEL_EMOTIONS_AFTER = "LEVEL_EMOTIONS_AFTER";

    private final String EDIT_AUTOMATIC_THOUGHTS = "EDIT_AUTOMATIC_THOUGHTS";
    private final String EDIT_RATIONAL_RESPONSE = "EDIT_RATIONAL_RESPONSE";
    private final String ENTER_AUTOMATIC_THOUGHTS = "ENTER_AUTOMATIC_THOUGHTS";
    private final String ENTER_RATIONAL_RESPONSE = "ENTER_RATIONAL_RESPONSE";
    private final String EXIT_SESSION = "EXIT_SESSION";

    private String sessionTag;
    private SessionData sessionData;

    /**
     * Upper bound on rows added through onClickThink; a send at the limit shows a toast instead.
     */
    private final int MAX_LINES = 10;
    private final String COUNT_LINES = "COUNT_LINES";

    /**
     * Null until an ad has loaded, and null again after a failed load. Each exit path checks it to
     * choose between showing the ad and finishing directly.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are loaded and the theme applied before super.onCreate, because a theme has to
        // be set before any view is inflated.
        SettingsApp.loadSettings(this);
        setTheme(MainActivity.themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);

        final Intent intent = getIntent();
        sessionTag = intent.getStringExtra(SESSION_TAG);

        if (savedInstanceState == null) {

            // A session is created only on a fresh start, so recreating the activity does not
            // append a second entry to the main list.
            if (sessionTag.equals(SESSION_NEW)) {
                // создаём отчёт и дату сессии
                SessionData sd = new SessionData(sessionName());
                sd.setDateSession(new SessionDate().getFullDate());
                // sessionName runs before this add, so its size-based seed counts only the
                // sessions that existed earlier.
                MainActivity.mainListSession.add(sd);
                SessionActivity.saveMainList = true;

                // With emotion levels enabled, the before-level dialog opens right away for a new
                // session.
                if (MainActivity.levelEmotions) levelEmotionsBefore();
            }
        } else {
            // внесённые данные после пересоздания активности
            levelEmotionsBefore = savedInstanceState.getInt(LEVEL_EMOTIONS_BEFORE);
            levelEmotionsAfter = savedInstanceState.getInt(LEVEL_EMOTIONS_AFTER);
            // The static edit flags are restored as well, because a recreated process starts them
            // at false.
            editAutomaticThoughts = savedInstanceState.getBoolean(EDIT_AUTOMATIC_THOUGHTS);
            enterAutomaticThoughts = savedInstanceState.getString(ENTER_AUTOMATIC_THOUGHTS);
            editRationalResponse = savedInstanceState.getBoolean(EDIT_RATIONAL_RESPONSE);
            editSend = savedInstanceState.getString(EDIT_SEND);
            enterRationalResponse = savedInstanceState.getString(ENTER_RATIONAL_RESPONSE);
            countLines = savedInstanceState.getInt(COUNT_LINES);
            exitSession = savedInstanceState.getBoolean(EXIT_SESSION);
            saveMainList = savedInstanceState.getBoolean(SAVE_MAIN_LIST);
        }

        // Must run before setTitle below, which reads the name from sessionData.
        initSessionData();

        // отслеживаем изменения разметки для определения клавиатуры
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // установка toolBar в качестве ActionBar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(sessionData.getNameSession());

        // стартовый подзаголовок
        toolbar.setSubtitle(R.string.automatic_thoughts);

        // находим инструмент для переключения между вкладками
        viewPager = findViewById(R.id.pager);
        // создаём класс, к-ый обрабатывает данные по вкладкам
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        // присоединяем к ViewPager
        viewPager.setAdapter(adapter);
        // The page listener is what moves the shared text field between tabs; see onPageSelected.
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // A limit of 2 with three pages keeps all three fragments alive, so a row can be added to
        // or removed from every tab while only one tab is visible.
        viewPager.setOffscreenPageLimit(2);

        // находим инструмент для отображения вкладок
        TabLayout tabLayout = findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);

        editText = findViewById(R.id.edit_text);
        editText.addTextChangedListener(textWatcher);
        editText.requestFocus();

        containerEdit = findViewById(R.id.container_edit);

        sendThink = findViewById(R.id.send);
        // The send button starts out unclickable; textWatcher enables it once the field holds
        // text.
        sendThink.setClickable(false);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        hintRationalResponse = getResources().getString(R.string.hint_rational_response);
        hintAutomaticThoughts = getResources().getString(R.string.hint_automatic_thoughts);

        // Loading runs asynchronously from here. Until it completes, back presses finish without
        // an ad.
        adMobInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PinCodeActivity.showPinCodePanel(this);
    }

    @Override
    protected void onStop() {
        // Writes only when something was marked changed since the last write, then clears the
        // mark.
        if (saveMainList) {
            JSONHelper.exportToJSON(this);
            saveMainList = false;
        }
        super.onStop();
    }

    /**
     * Chooses between three outcomes: asking for the after level, showing the interstitial, or
     * finishing with RESULT_OK. In a new session with levels enabled, the first press only opens
     * the after-level dialog and sets exitSession. Confirming that dialog calls back here with
     * exitSession true, so the screen then closes. When an ad is loaded, the actual close happens
     * in onAdShowedFullScreenContent.
     */
    @Override
    public void onBackPressed() {
        // определяем из какого контекста вышли
        if (sessionTag.equals(SESSION_NEW)) {
            if (MainActivity.levelEmotions) {
                if (exitSession) {
                    if (mInterstitialAd != null) {
                        // super.onBackPressed is not called on this path; the ad's content
                        // callback sets the result and finishes.
                        mInterstitialAd.show(this);
                    } else {
                        activityResult();
                        super.onBackPressed();
                    }
                } else {
                    levelEmotionsAfter();
                    exitSession = true;
                }
            } else {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                } else {
                    activityResult();
                    super.onBackPressed();
                }
            }
        } else if (sessionTag.equals(SESSION_EDIT)) {
            // Edited sessions skip the after-level prompt and leave on the first press.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            } else {
                activityResult();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // сохраним внесённые данные перед пересозданием активности
        outState.putInt(LEVEL_EMOTIONS_BEFORE, levelEmotionsBefore);
        outState.putInt(LEVEL_EMOTIONS_AFTER, levelEmotionsAfter);
        outState.putBoolean(EDIT_AUTOMATIC_THOUGHTS, editAutomaticThoughts);
        outState.putBoolean(EDIT_RATIONAL_RESPONSE, editRationalResponse);
        outState.putString(ENTER_AUTOMATIC_THOUGHTS, enterAutomaticThoughts);
        outState.putString(ENTER_RATIONAL_RESPONSE, enterRationalResponse);
        // editSend is stored so that, after recreation, the field keeps writing to the tab that
        // was active.
        outState.putString(EDIT_SEND, editSend);
        outState.putBoolean(EXIT_SESSION, exitSession);
        outState.putInt(COUNT_LINES, countLines);
        outState.putBoolean(SAVE_MAIN_LIST, saveMainList);
    }

    // заполняем Toolbar меню
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // установить начальный отступ нижнего контейнера
        setPagerPaddingBottom();
        // запомнить высоту контейнера
        containerEditPaddingBottom = containerEdit.getHeight();

        // The first two items of session_menu must be the before and after levels, because they
        // are fetched by index here and in onDialogPositiveClickLevelEmotions.
        getMenuInflater().inflate(R.menu.session_menu, menu);

        // пункты меню
        MenuItem levelEmotionsBeforeMenuItem = menu.getItem(0);
        MenuItem levelEmotionsAfterMenuItem = menu.getItem(1);

        String toolbarMenuEmotionsBefore = getResources().getString(R.string.toolbar_menu_emotions_before);
        String toolbarMenuEmotionsAfter = getResources().getString(R.string.toolbar_menu_emotions_after);

        // выставить уровень эмоций при вызове меню
        if (sessionTag.equals(SESSION_EDIT)) {
            // выбираем уровень эмоций для ранней сессии
            int[] array = sessionData.getLevelsEmotions();
            // For an edited session, the menu shows the levels stored in sessionData and
            // overwrites the fields. A new session shows the fields as they are, which is 0 on a
            // fresh start until a dialog sets them.
            levelEmotionsBefore = array[0];
            levelEmotionsAfter = array[1];
        }

        // For example, a level of 40 gives the resource prefix followed by "40%".
        String textLevelEmotionsBefore = toolbarMenuEmotionsBefore + levelEmotionsBefore + "%";
        String textLevelEmotionsAfter = toolbarMenuEmotionsAfter + levelEmotionsAfter + "%";

        // установить значения
        levelEmotionsBeforeMenuItem.setTitle(textLevelEmotionsBefore);
        levelEmotionsAfterMenuItem.setTitle(textLevelEmotionsAfter);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_menu_level_emotions_before:
                levelEmotionsBefore();
                return true;
            case R.id.toolbar_menu_level_emotions_after:
                levelEmotionsAfter();
                // Clearing exitSession means that confirming this dialog only updates the level.
                // The callback then sets the flag back, so the next back press leaves without
                // asking again.
                exitSession = false;
                return true;
            case R.id.toolbar_menu_description:
                final Intent descriptionIntent = new Intent(this, DescriptionActivity.class);
                startActivity(descriptionIntent);
                return true;
            case R.id.toolbar_menu_rename_session:
                MyAlertDialogRenameSession myAlertDialogRenameSession = new MyAlertDialogRenameSession();
                // передача текущего названия
                myAlertDialogRenameSession.setNameSession(sessionData.getNameSession());
                // Shown with an empty tag; the new name comes back through
                // onDialogPositiveClickRenameSession.
                myAlertDialogRenameSession.show(getSupportFragmentManager(), "");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // данные, которые передаём в MainActivity
    private void activityResult() {
        // Returns the launching intent as the result, so the caller gets back the extras it sent.
        setResult(RESULT_OK, getIntent());
    }

    // присваиваем название сессии
    private String sessionName() {

        // If the counter is still 0 but sessions already exist, it is seeded from the list size so
        // numbering continues after them. For example, with four saved sessions and a counter of
        // 0, the counter becomes 4, then 5, and the name contains 5.
        if (MainActivity.numberSessions == 0 && !MainActivity.mainListSession.isEmpty()) {
            MainActivity.numberSessions = MainActivity.mainListSession.size();
        }

        MainActivity.numberSessions++;
        SharedPreferences sharedPreferences = SettingsApp.getPreferences(this);
        // The incremented counter is written to preferences under NUMBER_SESSIONS_SETTINGS right
        // away.
        sharedPreferences.edit().putInt(SettingsActivity.NUMBER_SESSIONS_SETTINGS, MainActivity.numberSessions).apply();

        return getString(R.string.session_number_part_one) + MainActivity.numberSessions + getString(R.string.session_number_part_two)
                + getResources().getString(R.string.new_session);
    }

    // отслеживаем вкладки
    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each branch calls saveThink while editSend still names the tab being left, so that
            // tab's draft is kept, and only then switches editSend. Reversing the two steps would
            // file the draft under the new tab.
            switch (position) {
                case 0:
                    toolbar.setSubtitle(R.string.automatic_thoughts);
                    saveThink();
                    editSend = AUTOMATIC_THOUGHTS;
                    // Restoring the draft fires textWatcher, which sets the button state; the
                    // check below applies the active icon again.
                    editText.setText(enterAutomaticThoughts);
                    editText.setHint(hintAutomaticThoughts);
                    editText.setVisibility(View.VISIBLE);
                    editFocus();
                    // проверка на пустую строку
                    if (!editText.getText().toString().equals("")) {
                        sendThink.setImageDrawable(ContextCompat.getDrawable(SessionActivity.this,
                                R.drawable.ic_send_activated_32dp));
                    }
                    break;
                case 1:
                    // The distortions tab has no text input, so the keyboard is hidden, but only
                    // if the layout listener saw it open.
                    if (visibleKey && imm != null) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    toolbar.setSubtitle(R.string.cognitive_distortion);
                    saveThink();
                    editSend = VIOLATIONS_COGNITION;
                    // проверка на пустую строку
                    if (!editText.getText().toString().equals("")) {
                        editText.setHint("");
                        editText.setText("");
                    }
                    // INVISIBLE keeps the field's space in the layout, unlike GONE.
                    editText.setVisibility(View.INVISIBLE);
                    sendThink.setImageDrawable(ContextCompat.getDrawable(SessionActivity.this,
                            R.drawable.ic_send_32dp));
                    break;
                case 2:
                    toolbar.setSubtitle(R.string.rational_response);
                    saveThink();
                    editSend = RATIONAL_RESPONSE;
                    editText.setHint(hintRationalResponse);

                    // With editRationalResponse clear, this tab offers no input at all; a new
                    // row's empty response is added from onClickThink on the first tab.
                    if (editRationalResponse) {
                        editText.setVisibility(View.VISIBLE);
                        editText.setText(enterRationalResponse);
                        editFocus();
                        // кривой workaround
                        if (!editText.getText().toString().equals("")) {
                            sendThink.setImageDrawable(ContextCompat.getDrawable(SessionActivity.this,
                                    R.drawable.ic_send_activated_32dp));
                        }
                    } else {
                        // The draft of the tab left is already saved; it is not sent from here.
                        editText.setText("");
                        editText.setVisibility(View.INVISIBLE);
                        sendThink.setImageDrawable(ContextCompat.getDrawable(SessionActivity.this,
                                R.drawable.ic_send_32dp));
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    // адаптер вкладок
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to the three tab fragments. Any other position would return
            // null, but getCount's value of 3 means no other position is ever requested.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new AutomaticThoughtsFragment();
                    break;
                case 1:
                    fragment = new ViolationsCognitionFragment();
                    break;
                case 2:
                    fragment = new RationalResponseFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged remove and rebuild every page, which is how
            // onDialogPositiveClickDeleteLine redraws all tabs after removing a row.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.first_column);
                case 1:
                    return getResources().getString(R.string.second_column);
                case 2:
                    return getResources().getString(R.string.third_column);
            }
            return null;
        }
    }

    // поднимаем фокус
    private void editFocus() {
        editText.requestFocus();
        // Puts the cursor at the end, so restored text continues where it stopped.
        editText.setSelection(editText.getText().length());
    }

    // задаём начальные уровни эмоций
    private void levelEmotionsBefore() {
        MyAlertDialog myAlertDialog = new MyAlertDialog();
        // Preset with the current value. The dialog's tag tells onDialogPositiveClickLevelEmotions
        // which level was chosen.
        myAlertDialog.setLevelEmotions(levelEmotionsBefore);
        myAlertDialog.show(getSupportFragmentManager(), MyAlertDialog.LEVEL_EMOTIONS_BEFORE_TAG);
    }

    // вводим конечные уровни эмоций
    private void levelEmotionsAfter() {
        MyAlertDialog myAlertDialog = new MyAlertDialog();
        myAlertDialog.setLevelEmotions(levelEmotionsAfter);
        // On confirmation, exitSession decides whether the screen then closes.
        myAlertDialog.show(getSupportFragmentManager(), MyAlertDialog.LEVEL_EMOTIONS_AFTER_TAG);
    }

    // кнопка отправки вопросов/ответов
    public void onClickThink(View view) {
        // Sends the field's text to the tab named by editSend, then always hides the keyboard,
        // clears the field and resets the pager padding. Empty text skips everything except those
        // last steps.
        String thinkString;

        switch (editSend) {
            case AUTOMATIC_THOUGHTS:
                thinkString = String.valueOf(editText.getText());
                if (!thinkString.equals("")) {
                    // редактирование
                    if (editAutomaticThoughts) {

                        // Editing replaces the selected thought and leaves countLines unchanged.
                        AutomaticThoughtsFragment.getInstance().editAutomaticThoughts(thinkString);
                        saveMainList = true;
                        editAutomaticThoughts = false;

                    } else {
                        // A new thought adds one row to each of the three fragments, with an empty
                        // distortion and an empty response, so rows stay aligned by index. For
                        // example, at countLines 9 the add goes through and countLines becomes 10;
                        // the next add, at 10, shows the limit toast.
                        if (countLines < MAX_LINES) {
                            countLines++;
                            // добавляем отчёт
                            saveMainList = true;
                            AutomaticThoughtsFragment.getInstance().addAutomaticThoughts(thinkString);
                            ViolationsCognitionFragment.getInstance().addViolationCognition();
                            RationalResponseFragment.getInstance().addRationalResponse("");
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.limit_lines),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // The field is hidden on this tab, so nothing is sent from it.
            case VIOLATIONS_COGNITION:
                break;
            case RATIONAL_RESPONSE:
                thinkString = String.valueOf(editText.getText());
                if (!thinkString.equals("")) {
                    saveMainList = true;
                    // редактируем
                    RationalResponseFragment.getInstance().editRationalResponse(thinkString);
                    editRationalResponse = false;
                }
                // The field is hidden even when the text was empty, closing the response input
                // until editRationalResponse is set again.
                editText.setVisibility(View.INVISIBLE);
                break;
        }
        if (imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Clearing the field fires textWatcher, which makes the send button unclickable again.
        editText.setText("");
        // восстанавливаем отступ снизу
        viewPager.setPadding(0, 0, 0, containerEditPaddingBottom);
    }

    // подписываемся на textWatcher
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a non-empty field makes the send button clickable, and the icon switches with
            // it.
            if (editText.getText().toString().equals("")) {
                sendThink.setImageDrawable(ContextCompat.getDrawable(SessionActivity.this,
                        R.drawable.ic_send_32dp));
                sendThink.setClickable(false);
            } else {
                sendThink.setImageDrawable(ContextCompat.getDrawable(SessionActivity.this,
                        R.drawable.ic_send_activated_32dp));
                sendThink.setClickable(true);
                editText.setFocusable(true);
            }
            // Runs after every edit, so the padding follows the container's height as the text
            // changes.
            setPagerPaddingBottom();
        }
    };

    // устанавливаем нижний отступ viewPager по высоте контейнера ввода
    private void setPagerPaddingBottom() {
        int containerEditHeight = containerEdit.getHeight();
        if (viewPager.getPaddingBottom() != containerEditHeight) {
            // Left, top and right padding are reset to 0 whenever the bottom value is updated.
            viewPager.setPadding(0, 0, 0, containerEditHeight);
        }
    }

    // подписываемся на изменение видимой поверхности холста и определения размера экрана
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            coordinatorLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = coordinatorLayout.getRootView().getHeight();
            // r.bottom - значение нижней границы окна;
            // если r.bottom значительно меньше высоты всего экрана screenHeight, то поднимается клавиатура и
            // размер экрана сокращается с нижней стороны;
            int keypadHeight = screenHeight - r.bottom;
            // keypadHeight > screenHeight * 0.15 - если разница в пикселях более 15%, то показана клавиатура
            if (keypadHeight > screenHeight * 0.15) {
                visibleKey = true;
            } else {
                visibleKey = false;
            }
        }
    };

    // удаление cтроки при редактировании
    @Override
    public void onDialogPositiveClickDeleteLine(DialogFragment dialog) {
        // удаляем отчёт о строке
        AutomaticThoughtsFragment.getInstance().deleteAutomaticThoughts();
        ViolationsCognitionFragment.getInstance().deleteViolationsCognition();
        RationalResponseFragment.getInstance().deleteRationalResponse();

        // Rebuilds all pages (getItemPosition returns POSITION_NONE), so every tab shows the
        // shortened list.
        viewPager.getAdapter().notifyDataSetChanged();
        // Frees one slot under MAX_LINES for a new row.
        countLines--;
        // чистим переменные
        editAutomaticThoughts = false;
        editRationalResponse = false;
        saveMainList = true;

        // Clearing the field also makes the send button unclickable through textWatcher.
        editText.setText("");

    }

    // задание уровней эмоций до и после
    @Override
    @SuppressWarnings("ConstantConditions")
    public void onDialogPositiveClickLevelEmotions(DialogFragment dialog, int level) {
        // Menu items are read by positions 0 and 1, matching onCreateOptionsMenu.
        Menu menu = toolbar.getMenu();
        MenuItem levelEmotionsBeforeMenuItem = menu.getItem(0);
        MenuItem levelEmotionsAfterMenuItem = menu.getItem(1);

        final String tag = dialog.getTag();
        // A dialog shown without a tag cannot be matched to a level, so nothing is changed or
        // marked for saving.
        if (tag == null) return;
        saveMainList = true;

        // Index 0 holds the before level and index 1 the after level, the same layout
        // onCreateOptionsMenu reads for edited sessions.
        int[] levelEmotions = sessionData.getLevelsEmotions();

        switch (tag) {
            case MyAlertDialog.LEVEL_EMOTIONS_BEFORE_TAG:
                levelEmotionsBefore = level;
                // The title here uses a fixed short prefix, not the resource strings used in
                // onCreateOptionsMenu.
                levelEmotionsBeforeMenuItem.setTitle("Д:" + levelEmotionsBefore + "%");
                levelEmotions[0] = levelEmotionsBefore;
                break;
            case MyAlertDialog.LEVEL_EMOTIONS_AFTER_TAG:
                levelEmotionsAfter = level;
                levelEmotionsAfterMenuItem.setTitle("П:" + levelEmotionsAfter + "%");
                levelEmotions[1] = levelEmotionsAfter;

                // exitSession true means this dialog was opened by a back press, so confirming it
                // completes the exit. When the dialog was opened from the menu, the flag was
                // cleared first, so the screen stays open.
                if (exitSession) {
                    onBackPressed();
                }
                // Set afterwards, so a later back press leaves without asking for the after level
                // again.
                exitSession = true;
                break;
        }
    }

    // реализуем интерфейс диалогового окна переименования текущей сессии
    @Override
    public void onDialogPositiveClickRenameSession(String nameSession) {
        // задаём новое имя
        sessionData.setNameSession(nameSession);
        // The stored name changes in sessionData and is written at onStop; the toolbar is updated
        // directly.
        toolbar.setTitle(nameSession);
        saveMainList = true;
    }

    // подготовка строк для занесения
    private void saveThink() {
        // Copies the field into the draft for the tab named by editSend, so it must run before
        // editSend changes. The distortions tab keeps no draft.
        switch (editSend) {
            case AUTOMATIC_THOUGHTS:
                enterAutomaticThoughts = editText.getText().toString();
                break;
            case VIOLATIONS_COGNITION:
                break;
            case RATIONAL_RESPONSE:
                enterRationalResponse = editText.getText().toString();
                break;
        }
    }

    private void initSessionData() {
        if (sessionTag.equals(SESSION_NEW)) {
            sessionData = CommonMethods.sessionData();
        } else if (sessionTag.equals(SESSION_EDIT)) {
            final Intent intent = getIntent();
            // The position defaults to 0 when the extra is absent, which selects the first session
            // in the list.
            int position = intent.getIntExtra(SessionFragment.POSITION_SESSION, 0);
            sessionData = MainActivity.mainListSession.get(position);
            // узнаём количество строк сохранённой сессии
            countLines = sessionData.getAutomaticThoughts().size();
        }
    }

    // реклама
    private void adMobInterstitial() {
        AdRequest adRequest;
        AdMobAdaptiveBannerObserver.testDevice();
        if (AdMobAdaptiveBannerObserver.isNonPersonalized(getApplicationContext())) {
            Bundle extras = new Bundle();
            // npa set to "1" is the AdMob network extra that requests non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        // mInterstitialAd is assigned only when loading succeeds in onAdLoaded.
        InterstitialAd.load(this, getString(R.string.AD_MOB_INTERSTITIAL_ID), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // This callback carries out the exit: back presses only call show, and the
                // activity closes once the ad appears or fails to appear.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // An ad that cannot be shown lets the back press leave as it would without one.
                        activityResult();
                        finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Finishing as soon as the ad appears means that closing the ad returns to
                        // the previous screen, which is why the dismiss handler does nothing.
                        activityResult();
                        finish();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }
}
