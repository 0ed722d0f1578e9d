/*
 * Runs a 25-question self-assessment in three stages held in positionTest: instruction, questions
 * and result. Answers live in the questions array, where 0–4 is an answer and 100 means none yet.
 * The answer listener records and highlights each choice. The move listener walks between
 * questions, enables forward only on answered ones, and after the last question totals the score,
 * shows the matching result text and appends it to the history. The array, the question index and
 * the stage survive recreation through onSaveInstanceState, and initValue replays them in
 * onCreate, while an interstitial ad loaded at creation is shown on a back press from the result
 * stage.
 */
package st.hromlist.feelinggood;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import st.hromlist.feelinggood.depression.Depression;
import st.hromlist.feelinggood.depression.DepressionArray;
import st.hromlist.feelinggood.depression.DepressionHistory;
import st.hromlist.feelinggood.depression.Serializable;
import st.hromlist.feelinggood.dialog.DialogExitDepression;
import st.hromlist.feelinggood.dialog.DialogInstruction;
import st.hromlist.feelinggood.lifecycle.AdMobAdaptiveBannerObserver;
import st.hromlist.feelinggood.myclass.CommonMethods;
import st.hromlist.feelinggood.myclass.S;
import st.hromlist.feelinggood.myclass.SettingsApp;

/**
 * Implements DialogExitDepression.Listener so the exit-confirmation dialog can call
 * onDialogPositiveClick here.
 */
public class DepressionActivity extends AppCompatActivity implements DialogExitDepression.Listener {

  /**
   * Null until a load succeeds and again after a failed load; onBackPressed shows it only in the
   * result stage and only when it is non-null.
   */
  private InterstitialAd mInterstitialAd;

  /**
   * Question texts indexed by positionQuestion and filled in initValue; setTextQuestion reads
   * indexes 0 to 24, so an entry is needed for each slot.
   */
  private ArrayList<Depression> depressionsArray;

  /**
   * One slot per question, 25 in all; 100 is the "no answer" marker that the back, forward, exit
   * and start-label checks all test against.
   */
  private int[] questions;
  /**
   * 1 shows the instruction, 2 the questions and 3 the result; onBackPressed and positionTest()
   * branch on this value.
   */
  private int positionTest = 1;
  /**
   * Index 0–24 of the question on screen; the counter shows it plus one.
   */
  private int positionQuestion;
  /**
   * Both colours are resolved from the theme on first use, and 0 means not resolved yet.
   */
  private int answerColor;
  private int answerColorAccent;

  private NestedScrollView instruction;
  private NestedScrollView checklist;
  private TextView questionTitle;
  private TextView question;
  private TextView counter;
  private TextView resultLevel;
  private TextView resultSubTitle;
  private TextView resultMessage;
  private TextView buttonStart;
  private TextView buttonAnswer0;
  private TextView buttonAnswer1;
  private TextView buttonAnswer2;
  private TextView buttonAnswer3;
  private TextView buttonAnswer4;
  private ImageView buttonMoveRight;


  // обработчик событий от нажатия клнопок старта, перехода между вопросами и остановки теста
  View.OnClickListener listenerMove = v -> {
    switch (v.getId()) {
      // Start only hides the instruction, so after stepping back from question 0 the test resumes
      // at the same question with its answer still shown.
      case R.id.depression_button_start:
        instruction.setVisibility(View.GONE);
        positionTest = 2;
        break;
      // обработчик свторой стадии
      case R.id.depression_button_move_left:
        // Going back from the first question returns to the instruction. The start button then
        // reads "continue" if that question already has an answer. Forward is enabled only when
        // the question now shown has an answer.
        if (positionQuestion == 0) {
          if (questions[0] != 100) {
            buttonStart.setText(R.string.button_depression_continue);
          }
          instruction.setVisibility(View.VISIBLE);
          positionTest = 1;
        } else {
          cancelColorAnswer(questions[positionQuestion]);
          setColorAnswer(questions[--positionQuestion]);
          setTextQuestion();
          setCounter();
        }
        activatedButtonMoveRight(questions[positionQuestion] != 100);
        break;
      case R.id.depression_button_move_right:
        // Indexes 0–23 step forward; at 24 the test ends.
        if (positionQuestion < 24) {
          cancelColorAnswer(questions[positionQuestion]);
          int next = questions[++positionQuestion];
          // An answered next question keeps forward enabled, since it had to be enabled to get
          // here; an unanswered one dims it until an answer is picked.
          if (next != 100) {
            setColorAnswer(next);
          } else {
            activatedButtonMoveRight(false);
          }
          setTextQuestion();
          setCounter();
        } else {
          // Forward works only on an answered question, so reaching this branch means all 25 slots
          // hold answers; the result is computed and saved before stage 3 is entered.
          checklistResult();
          saveHistory();
          checklist.setVisibility(View.GONE);
          positionTest = 3;
        }
        break;
      case R.id.depression_button_stop:
        // Clearing the first answer makes onBackPressed skip the exit dialog; in stage 3 it then
        // shows the ad if one has loaded.
        questions[0] = 100;
        onBackPressed();
        break;
    }
  };

  Animation.AnimationListener animationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // After the press-down scale ends, the animation is set to repeat once in reverse.
      animation.setRepeatMode(Animation.REVERSE);
      animation.setRepeatCount(1);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  };

  // обработчик событий от нажатия клнопок ответов теста
  View.OnClickListener listenerAnswer = v -> {
    // Maps the pressed button to its score, 0 to 4.
    int answer = getValue(v.getId());
    // Tapping the answer already chosen does nothing; that button is also disabled below until
    // another answer replaces it.
    if (answer != questions[positionQuestion]) {
      // The previous answer's button gets its plain colour back and is enabled again; 100 matches
      // no button, so nothing changes on a first answer.
      cancelColorAnswer(questions[positionQuestion]);
      questions[positionQuestion] = answer;
      setColorAnswer(answer);
      // Shrinks the button to 90% about its centre for 100 ms as tap feedback.
      ScaleAnimation scale = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      scale.setDuration(100);
      scale.setAnimationListener(animationListener);
      v.startAnimation(scale);
      v.setEnabled(false);
      activatedButtonMoveRight(true);
    }
  };



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Shared state is loaded first if absent, and the theme is set before super.onCreate and
    // setContentView so the inflated views take it.
    if (MainActivity.mainListSession == null) {
      MainActivity.loadMainListSession(this);
    }
    SettingsApp.loadSettings(this);
    setTheme(MainActivity.themeId);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_depression);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
    // A fresh start marks all 25 answers as unanswered. On restore, a missing stage defaults to 0,
    // which positionTest() treats like stage 1 by hiding nothing.
    if (savedInstanceState == null) {
      questions = new int[25];
      Arrays.fill(questions, 100);
    } else {
      questions = savedInstanceState.getIntArray(S.KEY_QUESTIONS);
      positionQuestion = savedInstanceState.getInt(S.KEY_POSITION_QUESTION, 0);
      positionTest = savedInstanceState.getInt(S.KEY_POSITION_TEST, 0);
    }
    instruction = findViewById(R.id.depression_instruction);
    checklist = findViewById(R.id.depression_checklist);
    questionTitle = findViewById(R.id.depression_question_title);
    question = findViewById(R.id.depression_question);
    counter = findViewById(R.id.depression_counter);
    buttonStart = findViewById(R.id.depression_button_start);
    ImageView buttonMoveLeft = findViewById(R.id.depression_button_move_left);
    buttonMoveRight = findViewById(R.id.depression_button_move_right);
    buttonAnswer0 = findViewById(R.id.depression_button_answer_0);
    buttonAnswer1 = findViewById(R.id.depression_button_answer_1);
    buttonAnswer2 = findViewById(R.id.depression_button_answer_2);
    buttonAnswer3 = findViewById(R.id.depression_button_answer_3);
    buttonAnswer4 = findViewById(R.id.depression_button_answer_4);
    // The forward button gets its listener only through activatedButtonMoveRight, and the stop
    // button only in checklistResult.
    buttonStart.setOnClickListener(listenerMove);
    buttonMoveLeft.setOnClickListener(listenerMove);
    buttonAnswer0.setOnClickListener(listenerAnswer);
    buttonAnswer1.setOnClickListener(listenerAnswer);
    buttonAnswer2.setOnClickListener(listenerAnswer);
    buttonAnswer3.setOnClickListener(listenerAnswer);
    buttonAnswer4.setOnClickListener(listenerAnswer);
    // initValue touches every view found above, so it must run after them.
    initValue();
    adMobInterstitial();
  }

  @Override
  public void onBackPressed() {

    // во время теста, если уже есть ответ на первый вопрос, запрашиваем подтверждение выхода
    if(positionTest == 2 && questions[0] != 100 ) {
      DialogExitDepression dialogExitDepression = new DialogExitDepression();
      dialogExitDepression.show(getSupportFragmentManager(), "");
    }

    // показываем полноэкранную рекламу если после просмотра результата теста пользователем нажата кнопка "назад"
    else if (mInterstitialAd != null && positionTest == 3) {
      mInterstitialAd.show(DepressionActivity.this);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onDialogPositiveClick() {

    // With the first answer cleared, the repeated onBackPressed skips the dialog and leaves the
    // screen.
    questions[0] = 100;
    onBackPressed();

  }


  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // onCreate reads these three values back to rebuild the same stage, question and answers.
    outState.putIntArray(S.KEY_QUESTIONS, questions);
    outState.putInt(S.KEY_POSITION_QUESTION, positionQuestion);
    outState.putInt(S.KEY_POSITION_TEST, positionTest);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on each return to the foreground as well as on the first start.
    PinCodeActivity.showPinCodePanel(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.depression_menu, menu);
    return true;
  }

  //обработчик кнопки меню
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The up arrow takes the same confirm-or-ad path as the back key.
        onBackPressed();
        break;
      case R.id.toolbar_menu_depression_instruction:
        DialogInstruction dialogInstruction = new DialogInstruction();
        dialogInstruction.show(getSupportFragmentManager(), "");
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  // получение информации о вопросах
  private void initValue() {
    // Restores the visible stage first; stage 3 also rebuilds the result views.
    positionTest();
    // The "start" label appears only for an untouched test; any progress shows "continue".
    if (positionQuestion == 0 && questions[0] == 100) {
      buttonStart.setText(R.string.button_depression_start);
    } else {
      buttonStart.setText(R.string.button_depression_continue);
    }
    depressionsArray = DepressionArray.depressionArray(this);
    setTextQuestion();
    setCounter();
    // Highlights the saved answer of the shown question; 100 highlights nothing.
    setColorAnswer(questions[positionQuestion]);
    // A shown question that already has an answer gets forward enabled with its background set.
    if (questions[positionQuestion] != 100) {
      buttonMoveRight.setBackground(ContextCompat.getDrawable(this, R.drawable.button_background_dep_start));
      activatedButtonMoveRight(true);
    }
  }

  // окончание тестирования
  private void checklistResult() {
    TextView buttonStop = findViewById(R.id.depression_button_stop);
    // The stop button gets its listener only when the result is shown.
    buttonStop.setOnClickListener(listenerMove);
    resultLevel = findViewById(R.id.depression_result_level);
    resultSubTitle = findViewById(R.id.depression_result_subtitle);
    resultMessage = findViewById(R.id.depression_result_message);
    setResultLevel();
    setResultMessage();
  }

  int sum; // сумма баллов теста

  // вычисление результата тестирования
  private void setResultLevel() {
    // Adds all 25 answers; each is 0–4 by now, so sum lies between 0 and 100, e.g. answering 1
    // everywhere gives 25.
    for (int i : questions) {
      sum += i;
    }
    resultLevel.setText(String.valueOf(sum));
  }

  // вывод результата тестирования
  private void setResultMessage() {
    // Any nonzero answer on one of the last three questions (indexes 22–24) shows the warning
    // whatever the total.
    if (questions[22] > 0 || questions[23] > 0 || questions[24] > 0) {
      findViewById(R.id.depression_result_warning).setVisibility(View.VISIBLE);
    }
    // Bands by upper bound are 0–5, 6–10, 11–25, 26–50, 51–75 and 76–100; a sum of 30 lands in the
    // fourth, and the last two bands share one message.
    if (sum < 6) {
      resultSubTitle.setText(R.string.depression_result_subtitle_1);
      resultMessage.setText(R.string.depression_result_message_1);
    } else if (sum < 11) {
      resultSubTitle.setText(R.string.depression_result_subtitle_2);
      resultMessage.setText(R.string.depression_result_message_2);
    } else if (sum < 26) {
      resultSubTitle.setText(R.string.depression_result_subtitle_3);
      resultMessage.setText(R.string.depression_result_message_3);
    } else if (sum < 51) {
      resultSubTitle.setText(R.string.depression_result_subtitle_4);
      resultMessage.setText(R.string.depression_result_message_4);
    } else if (sum < 76) {
      resultSubTitle.setText(R.string.depression_result_subtitle_5);
      resultMessage.setText(R.string.depression_result_message_5_6);
    } else if (sum < 101) {
      resultSubTitle.setText(R.string.depression_result_subtitle_6);
      resultMessage.setText(R.string.depression_result_message_5_6);
    }
  }

  // активация/деактивация кнопки перемещения вперед в тесте
  private void activatedButtonMoveRight(boolean activated) {
    if (activated) {
      // Alpha 0.5 doubles as the disabled marker, so the listener is attached and full alpha
      // restored only from that state, and repeated enable calls change nothing.
      if (buttonMoveRight.getAlpha() == 0.5f) {
        buttonMoveRight.setOnClickListener(listenerMove);
        buttonMoveRight.setAlpha(1f);
      }
    } else {
      // Without a listener, taps on the dimmed arrow do nothing.
      buttonMoveRight.setOnClickListener(null);
      buttonMoveRight.setAlpha(0.5f);
    }
  }

  private void positionTest() {
    // Stage 1 and the restore default 0 leave the layout as inflated.
    switch (positionTest) {
      case 2:
        instruction.setVisibility(View.GONE);
        break;
      case 3:
        instruction.setVisibility(View.GONE);
        checklist.setVisibility(View.GONE);
        checklistResult();
        break;
    }
  }

  private void setTextQuestion() {
    // positionQuestion must be 0–24 here.
    Depression depression = depressionsArray.get(positionQuestion);
    questionTitle.setText(depression.getQuestionTitle());
    question.setText(depression.getQuestion());
  }

  private void setCounter() {
    counter.setText(String.valueOf(positionQuestion + 1));
  }

  private void setColorAnswer(int answer) {
    if (answerColorAccent == 0) {
      final TypedValue value = new TypedValue();
      getTheme().resolveAttribute(R.attr.colorAccent, value, true);
      answerColorAccent = value.data;
    }
    // Values outside 0–4, such as 100, highlight nothing.
    switch (answer) {
      case 0:
        buttonAnswer0.setTextColor(answerColorAccent);
        break;
      case 1:
        buttonAnswer1.setTextColor(answerColorAccent);
        break;
      case 2:
        buttonAnswer2.setTextColor(answerColorAccent);
        break;
      case 3:
        buttonAnswer3.setTextColor(answerColorAccent);
        break;
      case 4:
        buttonAnswer4.setTextColor(answerColorAccent);
        break;
    }
  }

  private void cancelColorAnswer(int answer) {
    if (answerColor == 0) {
      final TypedValue value = new TypedValue();
      getTheme().resolveAttribute(android.R.attr.textColor, value, true);
      // Reads textColorPrimary from the style that the theme's textColor attribute resolves to.
      final TypedArray arr = obtainStyledAttributes(value.data, new int[]{android.R.attr.textColorPrimary});
      // Falls back to opaque white when the style has no textColorPrimary.
      answerColor = arr.getColor(0, Color.WHITE);
      arr.recycle();
    }
    // Restores the plain colour and re-enables the button that was disabled when it was chosen;
    // 100 matches no case.
    switch (answer) {
      case 0:
        buttonAnswer0.setTextColor(answerColor);
        buttonAnswer0.setEnabled(true);
        break;
      case 1:
        buttonAnswer1.setTextColor(answerColor);
        buttonAnswer1.setEnabled(true);
        break;
      case 2:
        buttonAnswer2.setTextColor(answerColor);
        buttonAnswer2.setEnabled(true);
        break;
      case 3:
        buttonAnswer3.setTextColor(answerColor);
        buttonAnswer3.setEnabled(true);
        break;
      case 4:
        buttonAnswer4.setTextColor(answerColor);
        buttonAnswer4.setEnabled(true);
        break;
    }
  }

  private int getValue(int id) {
    switch (id) {
      case R.id.depression_button_answer_0:
        return 0;
      case R.id.depression_button_answer_1:
        return 1;
      case R.id.depression_button_answer_2:
        return 2;
      case R.id.depression_button_answer_3:
        return 3;
      case R.id.depression_button_answer_4:
        return 4;
    }
    // An unknown id counts as answer 0.
    return 0;
  }

  // сохранение результата в историю
  private void saveHistory() {
    // The stored list is read on first use so the new entry is appended to earlier ones before the
    // list is written back.
    if (HistoryActivity.depressionHistories == null) {
      HistoryActivity.depressionHistories = Serializable.deSerializable(this);
    }
    final Calendar calendar = Calendar.getInstance();
    // Stamps the entry with the current time formatted by CommonMethods.getDate().
    String textDate = CommonMethods.getDate().format(calendar.getTime());
    HistoryActivity.depressionHistories.add(new DepressionHistory(sum, textDate));
    Serializable.serializable(this);
  }

  private void adMobInterstitial() {

    AdMobAdaptiveBannerObserver.testDevice();
    // Check user consent and make an ad request.
    AdRequest adRequest;
    // Without consent for personalisation, the AdMob "npa" extra set to "1" asks for
    // non-personalised ads.
    if (AdMobAdaptiveBannerObserver.isNonPersonalized(getApplicationContext())) {
      Bundle extras = new Bundle();
      extras.putString("npa", "1");
      adRequest = new AdRequest.Builder()
              .addNetworkExtrasBundle(AdMobAdapter.class, extras)
              .build();
    } else {
      adRequest = new AdRequest.Builder().build();
    }


    // Loading is asynchronous, and mInterstitialAd is set only in the callback, so a back press
    // before it loads leaves the screen normally.
    InterstitialAd.load(this, getString(R.string.AD_MOB_INTERSTITIAL_ID_DEP), adRequest,
            new InterstitialAdLoadCallback() {
              @Override
              public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                  @Override
                  public void onAdDismissedFullScreenContent() {

                  }

                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // An ad that cannot be shown lets the back press leave the screen all the same.
                    DepressionActivity.this.finish();
                  }

                  @Override
                  public void onAdShowedFullScreenContent() {
                    // Finishing as soon as the ad appears means closing the ad does not return
                    // here, which is why the dismissal callback is empty.
                    DepressionActivity.this.finish();
                  }
                });
              }

              @Override
              public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Null keeps onBackPressed on the normal exit path.
                mInterstitialAd = null;
              }
            });


  }
}
