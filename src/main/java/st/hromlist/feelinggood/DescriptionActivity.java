/*
 * Shows fourteen collapsible description sections, each paired with an image button that opens or
 * shuts its text with a height animation and swaps the button's arrow icon. onCreate loads
 * settings and applies the theme before inflating, binds every text view and button, then attaches
 * the ad banner. onClickExpand chooses the section by the clicked view's id and reads and flips
 * that section's boolean flag, so the flag, the text view's visibility and the icon change
 * together. The static expand and collapse helpers hold no state of their own and take an
 * animation duration proportional to the view's height.
 */
package st.hromlist.feelinggood;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import st.hromlist.feelinggood.lifecycle.AdMobAdaptiveBannerObserver;
import st.hromlist.feelinggood.myclass.SettingsApp;

/**
 * Activity для отображения подробного описания СИТ метода, обеспечивает функцию расширения
 * текстовой части при нажатии кнопь.
 */
public class DescriptionActivity extends AppCompatActivity {
    /**
     * Text parts of the fourteen sections, indexed Zero to Thirteen; expand makes one VISIBLE and
     * grows it, collapse shrinks it and ends by setting it GONE.
     */
    private TextView massageDescriptionZero;
    private TextView massageDescriptionOne;
    private TextView massageDescriptionTwo;
    private TextView massageDescriptionThree;
    private TextView massageDescriptionFour;
    private TextView massageDescriptionFive;
    private TextView massageDescriptionSix;
    private TextView massageDescriptionSeven;
    private TextView massageDescriptionEight;
    private TextView massageDescriptionNine;
    private TextView massageDescriptionTen;
    private TextView massageDescriptionEleven;
    private TextView massageDescriptionTwelve;
    private TextView massageDescriptionThirteen;

    /**
     * Buttons drawn as images, one per section with the same index; each shows the "less" arrow
     * while its section is open and the "more" arrow while it is shut.
     */
    private ImageView expandZero, expandOne, expandTwo, expandThree, expandFour,
            expandFive, expandSix, expandSeven, expandEight, expandNine, expandTen,
            expandEleven, expandTwelve,
            expandThirteen;

    /**
     * Per-section open state. All start false, so the first tap on any button expands its section;
     * they live only in this instance, so a recreated activity starts again with every flag false.
     */
    private boolean visibleMassageZero,
            visibleMassageOne,
            visibleMassageTwo,
            visibleMassageThree,
            visibleMassageFour,
            visibleMassageFive,
            visibleMassageSix,
            visibleMassageSeven,
            visibleMassageEight,
            visibleMassageNine,
            visibleMassageTen,
            visibleMassageEleven,
            visibleMassageTwelve,
            visibleMassageThirteen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings must be loaded first because the theme id is read from MainActivity.themeId,
        // and setTheme has to run before super.onCreate and setContentView so the inflated views
        // pick up that theme.
        SettingsApp.loadSettings(this);
        setTheme(MainActivity.themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar so the up arrow can be shown; its clicks reach
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // Инициализация TextView текстовой части, которая будет отображена при нажатии
        // кнопки.
        massageDescriptionZero = findViewById(R.id.level_emotions_description);
        // The text view with a given index here must match the button with the same index below,
        // because onClickExpand pairs them by that index; Zero is the emotion-level text and
        // Thirteen the cognitive-distortion text.
        massageDescriptionOne = findViewById(R.id.automatic_thoughts_description);
        massageDescriptionTwo = findViewById(R.id.rational_response_description);
        massageDescriptionThree = findViewById(R.id.one_violation_cognition_description);
        massageDescriptionFour = findViewById(R.id.two_violation_cognition_description);
        massageDescriptionFive = findViewById(R.id.three_violation_cognition_description);
        massageDescriptionSix = findViewById(R.id.four_violation_cognition_description);
        massageDescriptionSeven = findViewById(R.id.five_violation_cognition_description);
        massageDescriptionEight = findViewById(R.id.six_violation_cognition_description);
        massageDescriptionNine = findViewById(R.id.seven_violation_cognition_description);
        massageDescriptionTen = findViewById(R.id.eight_violation_cognition_description);
        massageDescriptionEleven = findViewById(R.id.nine_violation_cognition_description);
        massageDescriptionTwelve = findViewById(R.id.ten_violation_cognition_description);
        massageDescriptionThirteen = findViewById(R.id.cognitive_distortion_description);
        // Использование ImageView для реализации в кнопок для разворота текстовой части.
        expandZero = findViewById(R.id.expand_zero);
        expandOne = findViewById(R.id.expand_one);
        expandTwo = findViewById(R.id.expand_two);
        expandThree = findViewById(R.id.expand_three);
        expandFour = findViewById(R.id.expand_four);
        expandFive = findViewById(R.id.expand_five);
        expandSix = findViewById(R.id.expand_six);
        expandSeven = findViewById(R.id.expand_seven);
        expandEight = findViewById(R.id.expand_eight);
        expandNine = findViewById(R.id.expand_nine);
        expandTen = findViewById(R.id.expand_ten);
        expandEleven = findViewById(R.id.expand_eleven);
        expandTwelve = findViewById(R.id.expand_twelve);
        expandThirteen = findViewById(R.id.expand_thirteen);

        // Runs after setContentView because the banner's container is looked up in the inflated
        // layout.
        adMobAdaptiveBanner();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, not only on creation, so it runs again each time this screen
        // comes back to the foreground.
        PinCodeActivity.showPinCodePanel(this);
    }

    // Переопределение кнопки назад в меню ActionBar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item stands for the up arrow and is handled like the system back button;
        // returning true marks the click as consumed, and every other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Finds the view's natural height by measuring it at exactly the parent's current width with
     * no height limit, then grows it from 1 px to that height. For example, a target of 300 px on
     * a density-2.0 screen gives a 150 ms animation, and at interpolatedTime 0.5 the height is 150
     * px. The parent must already be laid out, since its width drives the measurement.
     */
    public static void expand(final View v) {
        int matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        int wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(matchParentMeasureSpec, wrapContentMeasureSpec);
        final int targetHeight = v.getMeasuredHeight();
        // The view starts almost closed just before it becomes VISIBLE, so the animation begins
        // from a near-zero height instead of flashing at full size.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height becomes WRAP_CONTENT instead of the fixed measured
                // value, so later changes to the text or width are not cut off at the old height.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation system that the view's bounds change on each frame, since
                // the layout height is rewritten every step.
                return true;
            }
        };
        // Duration in milliseconds equals the height in density-independent pixels, so taller
        // texts take longer and the speed is the same on every screen density.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view linearly from its last measured height to zero and hides it at the end. For
     * a 200 px view, interpolatedTime 0.25 gives 200 - 50 = 150 px. The height left in the layout
     * params does not matter later, because expand sets it again before showing the view.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view becomes GONE rather than keeping a zero height, so it
                // takes no layout space at all.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The same height-in-dp-to-milliseconds rule as expand, so opening and closing the same
        // section take equal time.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Click handler for the fourteen image buttons, wired by view id. Each case follows one
     * pattern: if the flag is false it expands the text, shows the "less" icon and sets the flag;
     * otherwise it collapses, shows the "more" icon and clears it. A new section needs a text view
     * field, a button field, a flag and a matching case.
     */
    public void onClickExpand(View view) {
        // An id that no case lists falls out of the switch and does nothing.
        switch (view.getId()) {
            case R.id.expand_zero:
                if (!visibleMassageZero) {
                    expand(massageDescriptionZero);
                    expandZero.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    // The flag is set right when the animation starts, so a second tap during the
                    // animation already takes the collapse branch.
                    visibleMassageZero = true;
                } else {
                    collapse(massageDescriptionZero);
                    expandZero.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageZero = false;
                }
                break;
            case R.id.expand_one:
                if (!visibleMassageOne) {
                    expand(massageDescriptionOne);
                    expandOne.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageOne = true;
                } else {
                    collapse(massageDescriptionOne);
                    expandOne.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageOne = false;
                }
                break;
            case R.id.expand_two:
                if (!visibleMassageTwo) {
                    expand(massageDescriptionTwo);
                    expandTwo.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageTwo = true;
                } else {
                    collapse(massageDescriptionTwo);
                    expandTwo.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageTwo = false;
                }
                break;
            case R.id.expand_three:
                if (!visibleMassageThree) {
                    expand(massageDescriptionThree);
                    expandThree.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageThree = true;
                } else {
                    collapse(massageDescriptionThree);
                    expandThree.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageThree = false;
                }
                break;
            case R.id.expand_four:
                if (!visibleMassageFour) {
                    expand(massageDescriptionFour);
                    expandFour.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageFour = true;
                } else {
                    collapse(massageDescriptionFour);
                    expandFour.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageFour = false;
                }
                break;
            case R.id.expand_five:
                if (!visibleMassageFive) {
                    expand(massageDescriptionFive);
                    expandFive.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageFive = true;
                } else {
                    collapse(massageDescriptionFive);
                    expandFive.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageFive = false;
                }
                break;
            case R.id.expand_six:
                if (!visibleMassageSix) {
                    expand(massageDescriptionSix);
                    expandSix.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageSix = true;
                } else {
                    collapse(massageDescriptionSix);
                    expandSix.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageSix = false;
                }
                break;
            case R.id.expand_seven:
                if (!visibleMassageSeven) {
                    expand(massageDescriptionSeven);
                    expandSeven.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageSeven = true;
                } else {
                    collapse(massageDescriptionSeven);
                    expandSeven.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageSeven = false;
                }
                break;
            case R.id.expand_eight:
                if (!visibleMassageEight) {
                    expand(massageDescriptionEight);
                    expandEight.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageEight = true;
                } else {
                    collapse(massageDescriptionEight);
                    expandEight.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageEight = false;
                }
                break;
            case R.id.expand_nine:
                if (!visibleMassageNine) {
                    expand(massageDescriptionNine);
                    expandNine.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageNine = true;
                } else {
                    collapse(massageDescriptionNine);
                    expandNine.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageNine = false;
                }
                break;
            case R.id.expand_ten:
                if (!visibleMassageTen) {
                    expand(massageDescriptionTen);
                    expandTen.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageTen = true;
                } else {
                    collapse(massageDescriptionTen);
                    expandTen.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageTen = false;
                }
                break;
            case R.id.expand_eleven:
                if (!visibleMassageEleven) {
                    expand(massageDescriptionEleven);
                    expandEleven.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageEleven = true;
                } else {
                    collapse(massageDescriptionEleven);
                    expandEleven.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageEleven = false;
                }
                break;
            case R.id.expand_twelve:
                if (!visibleMassageTwelve) {
                    expand(massageDescriptionTwelve);
                    expandTwelve.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageTwelve = true;
                } else {
                    collapse(massageDescriptionTwelve);
                    expandTwelve.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageTwelve = false;
                }
                break;
            // The last case, pairing the thirteenth button with the cognitive-distortion text.
            case R.id.expand_thirteen:
                if (!visibleMassageThirteen) {
                    expand(massageDescriptionThirteen);
                    expandThirteen.setImageDrawable(getDrawable(R.drawable.ic_expand_less_24dp));
                    visibleMassageThirteen = true;
                } else {
                    collapse(massageDescriptionThirteen);
                    expandThirteen.setImageDrawable(getDrawable(R.drawable.ic_expand_more_24dp));
                    visibleMassageThirteen = false;
                }
                break;
        }
    }

    /**
     * Реализация лайфставного класса AdMobAdaptiveBannerObserver для отображения адаптивного AdMob баннера.
     */
    private void adMobAdaptiveBanner() {
        // The banner needs a container from this layout and the activity's lifecycle, so the
        // observer can follow the screen's lifecycle events.
        final FrameLayout adContainerView = findViewById(R.id.adContainerView);
        AdMobAdaptiveBannerObserver admobAdaptive =
                new AdMobAdaptiveBannerObserver(this, adContainerView, getLifecycle());
        // Started once from onCreate; each new instance of the activity builds its own observer.
        admobAdaptive.show();
    }
}
