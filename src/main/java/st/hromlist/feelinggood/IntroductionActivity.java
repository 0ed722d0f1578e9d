/*
 * Shows a three-page introduction in a ViewPager2, filled by IntroductionAdapter from one table of
 * string ids, with three radio buttons as page indicators. The pager and indicators follow each
 * other both ways: a page change checks the matching button, and a button tap moves the pager. The
 * static MainActivity.isIntroduction flag picks the mode: on first run the next button is shown
 * and the toolbar hidden; otherwise the toolbar gets an up arrow. On the last page the next button
 * either ends the first run, clearing the flag in memory and in preferences and opening
 * MainActivity, or simply goes back.
 */
package st.hromlist.feelinggood;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import st.hromlist.feelinggood.adapter.IntroductionAdapter;
import st.hromlist.feelinggood.myclass.SettingsApp;

/**
 * Activity для отображения информации по работе с приложением. На Activity можно попасть при
 * первом запуске приложения либо повторно из приложения.
 */
public class IntroductionActivity extends AppCompatActivity {
    // массив для хранения текстовой информации: заголовки и подзаголовки страниц
    private final int[][] contentItemProVersion = {
            {
                    R.string.app_title_one,
                    R.string.recommendations_title_two,
                    R.string.terms_of_use_title_three
            },
            {
                    R.string.app_subtitle_one,
                    R.string.recommendations_subtitle_two,
                    R.string.terms_of_use_subtitle_three
            }
    };

    /**
     * The pager is a field because both click handlers read or set its current page.
     */
    private ViewPager2 viewPager2;
    /**
     * Indicator buttons for pages 0, 1 and 2; checking them from the page callback is what keeps
     * them in step with swiping.
     */
    private RadioButton indicationItemOne;
    private RadioButton indicationItemTwo;
    private RadioButton indicationItemThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings and theme come before super.onCreate so the layout inflates with the chosen
        // theme.
        SettingsApp.loadSettings(this);
        setTheme(MainActivity.themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        ImageView buttonNextIntro = findViewById(R.id.button_next_intro);
        Toolbar toolbar = findViewById(R.id.toolbar);

        /* При первом запуске Actvity, отображаем кнопку для перехода на Activity:
         * MainActivity и скрывем ActionBar.
         * При повторном переходе на Activity отображает ActionBar с возможностью
         * выхода.
         */
        if (MainActivity.isIntroduction) {
            // First-run mode: the next button is the only way out of this screen because the
            // toolbar and its up arrow are hidden.
            buttonNextIntro.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        } else {
            // The toolbar is made the action bar only outside first-run mode, so the up arrow
            // exists only then.
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        indicationItemOne = findViewById(R.id.indication_item_one);
        indicationItemTwo = findViewById(R.id.indication_item_two);
        indicationItemThree = findViewById(R.id.indication_item_three);

        // The table passed to the adapter has two rows of three ids: row 0 holds page titles and
        // row 1 subtitles, matching the three positions used by the indicator and next-button
        // code.
        viewPager2 = findViewById(R.id.pager_two_pro_version);
        viewPager2.setAdapter(new IntroductionAdapter(contentItemProVersion));
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only positions 0 to 2 have an indicator; any other position leaves the current
                // check unchanged.
                switch (position) {
                    case 0:
                        indicationItemOne.setChecked(true);
                        break;
                    case 1:
                        indicationItemTwo.setChecked(true);
                        break;
                    case 2:
                        indicationItemThree.setChecked(true);
                        break;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first-run pass through this screen.
        PinCodeActivity.showPinCodePanel(this);
    }

    /**
     * Переопределение кнопки назад в меню ActionBar. Доступна, если Activity открыта не при первом
     * запуске приложения.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In first-run mode the toolbar is hidden, so every item goes to the default handling;
        // otherwise home acts like back.
        if (MainActivity.isIntroduction)
            return super.onOptionsItemSelected(item);
        else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Moves the pager to the page of the tapped indicator; the page callback then checks that same
     * button.
     */
    public void onClickIndicator(View view) {
        switch (view.getId()) {
            case R.id.indication_item_one:
                viewPager2.setCurrentItem(0);
                break;
            case R.id.indication_item_two:
                viewPager2.setCurrentItem(1);
                break;
            case R.id.indication_item_three:
                viewPager2.setCurrentItem(2);
                break;
        }
    }


    /**
     * Метод обеспечивает переход по вкладкам, а так же выход из Activity в зависимости запуска.
     * Если Activity вызвана при первом запуске приложения, открывает MainActity.
     * Иначе возвращает на прежнее Activity.
     */
    public void onClickButtonNext(View view) {
        // Pages 0 and 1 step forward by one; only page 2 leaves the screen.
        switch (viewPager2.getCurrentItem()) {
            case 0:
                viewPager2.setCurrentItem(1);
                break;
            case 1:
                viewPager2.setCurrentItem(2);
                break;
            case 2:
                if (MainActivity.isIntroduction) {
                    // The flag is cleared both in memory and in preferences under
                    // MainActivity.INTRODUCTION, so this process and later launches both see the
                    // introduction as done; apply writes the preference in the background.
                    MainActivity.isIntroduction = false;
                    SettingsApp.getPreferences(this).edit().putBoolean(MainActivity.INTRODUCTION, false)
                            .apply();
                    startActivity(new Intent(this, MainActivity.class));
                    // Finishing removes the introduction from the back stack, so back from
                    // MainActivity does not return here.
                    finish();
                } else
                    onBackPressed();
                break;
        }
    }
}
