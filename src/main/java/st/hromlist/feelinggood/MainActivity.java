package st.hromlist.feelinggood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import st.hromlist.feelinggood.dialog.DialogRateApp;
import st.hromlist.feelinggood.fragments.EmptySessionFragment;
import st.hromlist.feelinggood.fragments.SessionListFragment;
import st.hromlist.feelinggood.lifecycle.AdMobAdaptiveBannerObserver;
import st.hromlist.feelinggood.myclass.CommonMethods;
import st.hromlist.feelinggood.myclass.JSONHelper;
import st.hromlist.feelinggood.myclass.S;
import st.hromlist.feelinggood.myclass.SessionData;
import st.hromlist.feelinggood.myclass.SettingsApp;
import st.hromlist.feelinggood.notification.MyNotification;

/**
 * Главая активность приложения:
 * 1. Левое выезжающее меню
 * 2. Отображение фрагментов с разными сессиями
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // Поля:
    private DrawerLayout drawer;
    public static final String INTRODUCTION = "INTRODUCTION";

    // списки сессий
    public static ArrayList<SessionData> mainListSession;

    // форма пользовательского согласия
    private ConsentForm form;

    // настройки приложения
    public static boolean notificationShow;
    /**
     * These static settings are shared by all instances and live as long as the process.
     */
    public static int notificationTimeHour;
    public static int notificationTimeMinutes;
    public static boolean rateAppShow;

    public static int numberSessions;  // количество отображаемых строк в списке записей,
    // которые отобразятся в списке при открытии окна
    public static boolean levelEmotions; // уровень по 10-ти бальной шкале

    // настройки оформления приложения
    public static boolean nightModeRecreateMainActivity;
    public static boolean nightMode;  // ночной режим приложения

    public static int themeId;  // основная тема приложения
    public static boolean isIntroduction; // вступительное слово

    // Методы:
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // загрузка списка сессий
        if (mainListSession == null) {
            // mainListSession is static, so it is loaded from JSON once per process and kept
            // across recreations of the activity.
            loadMainListSession(this);
        }

        // загрузка настроек будильника и темы оформления
        SettingsApp.loadSettings(this);

        // setTheme must run before super.onCreate and setContentView, or the layout inflates with
        // the manifest theme; themeId is only valid here because SettingsApp.loadSettings runs
        // just above it.
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // если есть сохраненные параметры экземпляра этой активности,
        // то мы не будем показывать эти настройки, т.к. они уже отображены в ранее вызванной активности
        if (savedInstanceState == null) {
            // если напоминание разрешено отображать, то запускаем службу уведомлений
            if (notificationShow && !MyNotification.hasAlarm(getApplicationContext())) {
                // hasAlarm keeps the service from being scheduled again on every fresh launch when
                // an alarm already exists.
                MyNotification.startNotifyService(getApplicationContext());
            }

            // оценка приложения
            showReviewInApp();

            // вступительное слово
            introduction();
        }

        // панель инструментов
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.label_main_activity); // название приложения

        // Обновление строки состояния
        Window window = getWindow();
        // The status bar is made transparent, so the toolbar area shows behind it.
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        // Левое выезжающее меню
        // Нашли DrawerLayout и NavigationView
        drawer = findViewById(R.id.drawer);
        final NavigationView navigationView = findViewById(R.id.nav);

        // Проинициализировали и определили ActionBarDrawerToggle
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // Добавили слушателя на DrawerLayout
        drawer.addDrawerListener(toggle);
        // syncState brings the toolbar icon in line with the drawer's current open or closed
        // state.
        toggle.syncState();  // Связали toggle с выезжающим меню

        // Устанавливаем слушатель на навигационном меню U
        navigationView.setNavigationItemSelectedListener(this);

        disableNavigationViewScrollbars(navigationView); // убираем полосу прокрутки навигационного меню

        // перекрасили меню
        colorMenu(navigationView.getMenu());

        // The fragment is added only if the current layout has the container. It is replaced with
        // a new EmptySessionFragment on every onCreate, including recreation.
        if (findViewById(R.id.session_fragment_container) != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();

            // определяем транзакцию
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // выполняем замену контейнера фрагментом EmptySessionFragment на макете
            fragmentTransaction.replace(R.id.session_fragment_container, new EmptySessionFragment());

            // возвращаемся к транзакции и закрываем её
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }

        requestingConsentEuropeanUsers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to this screen, including coming back from other
        // activities, so the PIN panel is requested each time.
        PinCodeActivity.showPinCodePanel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // пересоздание активности
        if (nightModeRecreateMainActivity) {
            // The flag is cleared right after recreate() is requested, so the recreated instance
            // sees false in its own onResume and does not recreate again.
            recreate();

            nightModeRecreateMainActivity = false;
        }

        // Returning to the main screen clears both edit flags in SessionActivity.
        SessionActivity.editAutomaticThoughts = false;
        SessionActivity.editRationalResponse = false;
    }

    @Override
    protected void onStop() {
        // Проверяем главное Меню активно, то закрываем его при переходе MainActivity на паузу
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            // The drawer is closed when the activity stops, so it is closed when the user comes
            // back.
            drawer.closeDrawer(GravityCompat.START);
        }

        super.onStop();
    }

    /*****************************************************************************
     * Toolbar и Menu
     *****************************************************************************/

    // верхняя панель с меню
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        // this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.toolbar_menu_information_rate:
                // пункт меню для оценки приложения
                DialogRateApp dialogRateApp = new DialogRateApp();
                // The dialog is shown with an empty fragment tag.
                dialogRateApp.show(getSupportFragmentManager(), "");
                return true;

            case R.id.tool_bar_menu_settings:
                // пункт меню "настройки" на навигационной панели
                Intent intentSettings = new Intent(this, SettingsActivity.class);
                startActivity(intentSettings);
                // Unlike the rate item, this case breaks out of the switch, so the result of
                // super.onOptionsItemSelected is returned.
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /*****************************************************************************
     * Левое выезжающее меню
     *****************************************************************************/

    /**
     * Берет элемент, по которому был совершен клик и в зависимости от
     * его id выполняет определенные действия
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Обрабатываем щелчки на пунктах навигационного меню здесь.
        Intent intent;
        switch (item.getItemId()) {

            case R.id.nav_new_session:
                // пункт меню "новая запись"
                intent = new Intent(this, SessionActivity.class);
                intent.putExtra(SessionActivity.SESSION_TAG,
                        SessionActivity.SESSION_NEW);
                SessionListFragment.getInstance().activityResultLauncher.launch(intent);
                return true;

            case R.id.nav_history:
                // пункт меню "история"
                Intent intentHistory = new Intent(this, HistoryActivity.class);
                startActivity(intentHistory);
                return true;

            case R.id.nav_depression_checklist:
                // пункт меню (контрольный список)
                Intent intentOpen = new Intent(this, DepressionActivity.class);
                startActivity(intentOpen);
                return true;

            case R.id.nav_description:
                // Описание работы с приложением
                Intent intentDescription = new Intent(this, DescriptionActivity.class);
                startActivity(intentDescription);
                return true;

            case R.id.nav_settings:
                // пункт меню "настройки"
                Intent intentSettings = new Intent(this, SettingsActivity.class);
                startActivity(intentSettings);
                return true;

            case R.id.nav_share_app:
                // пункт меню "поделиться приложением"
                CommonMethods.shareApp(this);
                return true;

            case R.id.nav_rate_app:
                // пункт меню "оценить" приложение
                DialogRateApp dialogRateApp = new DialogRateApp();
                dialogRateApp.show(getSupportFragmentManager(), "");
                return true;

            case R.id.nav_feedback:
                // пункт меню (обратная связь)
                CommonMethods.sendMail(this,
                        this.getString(R.string.mail_feedback_name),
                        "");
                return true;

            default:
                // Returning false reports the item as not handled.
                return false;
        }
    }

    /*****************************************************************************
     * Вступительное слово / Introduction
     *****************************************************************************/

    /**
     * Метод запускает активность вступительного слова, если значение поля isIntroduction == true
     */
    private void introduction() {
        if (isIntroduction) {
            Intent intentIntroduction = new Intent(this, IntroductionActivity.class);
            startActivity(intentIntroduction);
            // finish() keeps MainActivity out of the back stack, but the rest of onCreate still
            // runs on this instance, including the consent request.
            finish();
        }
    }

    /*****************************************************************************
     * Работа MainActivity с JSON
     *****************************************************************************/

    /**
     * Загрузка данных из JSON файла в список списков
     */
    public static void loadMainListSession(Context context) {

        // загрузка данных из JSON файла
        mainListSession = JSONHelper.importFromJSON(context);

        // если файл не найден, то задаем вновь созданный список
        if (mainListSession == null) {
            // A null result from importFromJSON becomes an empty list, so after this call
            // mainListSession is never null.
            mainListSession = new ArrayList<>();
        }
    }

    /*****************************************************************************
     * Убираем полосу прокрутки левой выезжающей панели
     *****************************************************************************/

    /**
     * Матод убирает полосу прокрутки левой выезжающей панели.
     *
     * @param navigationView - появляющаяся панель приложения в левой части экрана
     */
    private void disableNavigationViewScrollbars(NavigationView navigationView) {
        if (navigationView != null) {
            // This relies on the first child of NavigationView being a NavigationMenuView; the
            // null checks cover a missing view or child, not a child of another type.
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /*****************************************************************************
     * Перекраска текста пунктов левого выезжающего меню.
     *****************************************************************************/

    /**
     * Метод перекрашивает текст пунктов навигационной панели.
     *
     * @param menu - меню выезжающей панели.
     */
    private void colorMenu(final Menu menu) {
        // задаем тип ресурса
        TypedValue resource_type_color = new TypedValue();

        // получаем значение атрибута colorAccent из текущей темы
        getTheme().resolveAttribute(R.attr.colorAccent, resource_type_color, false);

        // получаем пункты меню
        final MenuItem menuItemNewSession = menu.getItem(0);
        // colorMenu expects at least three items in the navigation menu, because getItem throws
        // for a missing index; only the first three are recoloured.
        final MenuItem menuItemHistory = menu.getItem(1);
        final MenuItem menuItemDepressionChecklist = menu.getItem(2);

        // перекрашиваем пункты меню
        repaintMenuItem(menuItemNewSession, resource_type_color.data);
        // resolveAttribute was called with resolveRefs false, so when colorAccent points to a
        // colour resource, data holds that resource id rather than a colour; repaintMenuItem turns
        // it into a colour with ContextCompat.getColor.
        repaintMenuItem(menuItemHistory, resource_type_color.data);
        repaintMenuItem(menuItemDepressionChecklist, resource_type_color.data);
    }

    /**
     * Метод перекрашивает пункты меню навигационной панели.
     *
     * @param menuItem           - пункт меню.
     * @param resource_type_data - тип ресурса.
     */
    private void repaintMenuItem(MenuItem menuItem, int resource_type_data) {

        // получаем заголовок пункта меню
        SpannableString spanString = new SpannableString(menuItem.getTitle().toString());

        // задаем новый цвет
        spanString.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, resource_type_data)),
                0,
                spanString.length(),
                0
        );

        // устанавливаем новый цвет пунктам меню
        menuItem.setTitle(spanString);
    }

    /*****************************************************************************
     * Показ оценки в приложении
     *****************************************************************************/

    /**
     * Метод показа окно с просьбой оценить приложение
     */
    private void showReviewInApp() {
        // если функция оценки приложения выключена, то ничего не делаем
        if (!rateAppShow) {
            return;
        }

        // A stored 0 means the wait has not started. The first check stores the current time, and
        // the dialog is offered once 1209600000 ms have passed (14 × 24 × 60 × 60 × 1000, two
        // weeks) and the network is online.
        long rateAppStartTime = SettingsApp.getPreferences(this)
                .getLong(S.KEY_STORAGE_RATE_APP_START_TIME, 0L);

        // проверку запускает первый раз:
        if (rateAppStartTime == 0L) {

            // запоминаем время от начала первого запуска приложения
            SettingsApp.getPreferences(this).edit().
                    putLong(S.KEY_STORAGE_RATE_APP_START_TIME, CommonMethods.nowTime()).apply();

        } else if (CommonMethods.nowTime() >= rateAppStartTime + 1209600000L &&
                CommonMethods.isNetworkOnline(this)) {
            // если время пользования приложением больше 2 недель
            // и есть доступ в интернет, то показываем окно с оценкой
            showReview();
        }
    }

    /**
     * Метод показа здешнего окна оценки приложения
     */
    private void showReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // Both failure paths go to showReviewError, which resets the start time, so a failed
            // request waits another two weeks.
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                // Once the flow completes, KEY_STORAGE_RATE_APP_SHOW is stored as false whatever
                // the user did, because the API does not report the outcome.
                flow.addOnCompleteListener(flowTask -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.

                    // запоминаем, что пользователь увидел окно, чтобы в следующий раз его не показывать
                    SettingsApp.getPreferences(this).edit().
                            putBoolean(S.KEY_STORAGE_RATE_APP_SHOW, false).apply();
                }).addOnFailureListener(it -> showReviewError());
            } else {
                // There was some problem, continue regardless of the result.
                showReviewError();
            }
        });
    }

    /**
     * Функция обработки ошибки окна оценки приложения
     */
    private void showReviewError() {
        // при ошибке начинаем отсчет времени заново с этого момента
        SettingsApp.getPreferences(this).edit().
                putLong(S.KEY_STORAGE_RATE_APP_START_TIME, CommonMethods.nowTime()).apply();
    }

    /*****************************************************************************
     * Реклама AdMob
     *****************************************************************************/

    /**
     * Метод показа адаптивного баннера Admob в нижней части экрана
     */
    private void adMobAdaptiveBanner() {
        // инициализация AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });

        FrameLayout adContainerView = findViewById(R.id.adContainerView);
        AdMobAdaptiveBannerObserver adMobAdaptiveBannerObserver =
                new AdMobAdaptiveBannerObserver(this, adContainerView, getLifecycle());

        // The observer gets this activity's lifecycle, so the banner is tied to the lifecycle of
        // this instance.
        adMobAdaptiveBannerObserver.show();
    }

    /*****************************************************************************
     * Responding to the consent changes of European users
     *****************************************************************************/

    /**
     * Метод запроса о принятии национального законодательства для пользователей Европейского союза
     */
    private void requestingConsentEuropeanUsers() {
        // This runs on every onCreate, including recreation after a theme change, so the consent
        // status is requested again each time.
        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
                // Inside the EEA, or when the location is unknown, the form is loaded only for
                // UNKNOWN status; any stored status shows the banner right away.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    // пользователь находится в Европейском Союзе или неизвестно

                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        // Если статус Согласия пользователя неизвестен, то его нужно запросить
                        URL privacyUrl = null; // the URL of the privacy policy
                        try {
                            privacyUrl = new URL("https://app.example/privacy_policy/");
                        } catch (MalformedURLException e) {
                            // Handle exception.
                            e.printStackTrace();
                        }

                        // privacyUrl stays null if the URL fails to parse, and it is passed to the
                        // builder as is.
                        form = new ConsentForm.Builder(MainActivity.this, privacyUrl)
                                .withListener(new ConsentFormListener() {
                                    @Override
                                    public void onConsentFormLoaded() {
                                        // Consent form loaded successfully.
                                        // now you can show the form.
                                        if (!isFinishing() && !isDestroyed()) {
                                            // The consent callbacks are asynchronous and can
                                            // arrive after this instance has finished, for example
                                            // when introduction() has already called finish(), so
                                            // the form is shown only while the activity is still
                                            // alive.
                                            form.show();
                                        }
                                    }

                                    @Override
                                    public void onConsentFormOpened() {
                                        // Consent form was displayed.
                                    }

                                    // The banner is shown after the form closes, whatever the user
                                    // chose.
                                    @Override
                                    public void onConsentFormClosed(
                                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                        // Consent form was closed.

                                        adMobAdaptiveBanner();
                                    }

                                    // After a form error, or if the consent update fails, no
                                    // banner is shown, because adMobAdaptiveBanner is reached only
                                    // from the closed form and the status branches.
                                    @Override
                                    public void onConsentFormError(String errorDescription) {
                                        // Consent form error.
                                    }
                                })
                                .withPersonalizedAdsOption()
                                .withNonPersonalizedAdsOption()
                                .build();

                        form.load();

                    } else {

                        adMobAdaptiveBanner();

                    }

                } else {
                    // пользователь находится вне Европейского Союза, показываем рекламу без согласия

                    adMobAdaptiveBanner();

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.

            }
        });
    }
}
