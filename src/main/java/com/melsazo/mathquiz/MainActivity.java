/*
 * Runs a timed arithmetic quiz. Each question shows two operands and a result with the operator
 * hidden, and the player taps the operator that produced it. Picking a duration button draws a
 * question and starts a CountDownTimer. Each operator tap is scored against the operator make()
 * drew, uses up one of 20 questions, and draws the next question into static fields that onClick
 * then shows. When the timer ends, or the finish button forces onFinish, the score is compared
 * with the stored best for that duration, saved through SharedPreferences when it is at least
 * equal, and shown with a restart button.
 */
package com.melsazo.mathquiz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The activity itself listens for clicks on every button wired up in onCreate, so onClick tells
 * them apart by view id.
 */
public class MainActivity extends Activity implements OnClickListener {
	Button plus, minus, multiply, divide;
	TextView resultText;
	TextView timer;
	TextView questionsLeftText;
	TextView quiz;
	TextView levelPick;
	Button sixty;
	Button fourty;
	Button twenty;
	Button finish;
	Button restart;
	CountDownTimer cdt;
	/**
	 * Filled by make() and read by onClick and the level buttons; being static, this question
	 * state belongs to the class rather than to one activity instance.
	 */
	static String questionText = "";

	static String numberAText = "";
	static String numberBText = "";
	static String actionText = "";
	static String answerValueText = "";
	SharedPreferences sPref;
	final String SAVED_BESTSCORE_SIXTY = "bestScoreSixty";
	final String SAVED_BESTSCORE_FOURTY = "bestScoreFourty";
	final String SAVED_BESTSCORE_TWENTY = "bestScoreTwenty";

	String answer = "";
	boolean cdtOn = false;
	/**
	 * sec is the on-screen countdown and starts one below level in seconds (59 for 60000 ms), so a
	 * tick from 59 shows 58; timeLeft receives sec when the timer finishes.
	 */
	int sec = 59, level=60000, timeLeft = sec;
	int bestScoreSixty = 0;
	int bestScoreFourty= 0;
	int bestScoreTwenty= 0;
	int correctAnswers = 0;
	int incorrectAnswers = 0;
	/**
	 * Counts down from 20 with each operator tap; taps change nothing once it reaches 0, and
	 * restart() sets it back to 20.
	 */
	int questionsLeft = 20;

	// ============================================ Saving and loading high score

	public void saveStat() {
		// All three best scores are written together, so the in-memory values for the other two
		// durations must already have been loaded by loadStat() or they would be overwritten;
		// commit() writes synchronously.
		sPref = getPreferences(MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putInt(SAVED_BESTSCORE_SIXTY, bestScoreSixty);
		ed.putInt(SAVED_BESTSCORE_FOURTY, bestScoreFourty);
		ed.putInt(SAVED_BESTSCORE_TWENTY, bestScoreTwenty);
		ed.commit();
	}

	public void loadStat() {
		sPref = getPreferences(MODE_PRIVATE);
		// A key not yet stored yields 0, and a score is never negative, so the first finished game
		// of any duration always sets a best score.
		bestScoreSixty = sPref.getInt(SAVED_BESTSCORE_SIXTY, 0);
		bestScoreFourty = sPref.getInt(SAVED_BESTSCORE_FOURTY, 0);
		bestScoreTwenty = sPref.getInt(SAVED_BESTSCORE_TWENTY, 0);
	}

	// ========================================= Math data ========================

	static int numberA = (int) (Math.random() * 99) + 1;
	/**
	 * Each draw is (int) of a random value in [0, 99), plus 1, giving 1 to 99; make() replaces
	 * these initial values.
	 */
	static int numberB = (int) (Math.random() * 99) + 1;
	static int answerValue = 0;
	/**
	 * make() picks one of these four with equal chance; the strings must match the ones the
	 * operator buttons assign to answer.
	 */
	static String actionArray[] = { "*", "/", "+", "-" };
	static String action = "";

	// ================================= onCreate ==================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, so this order
		// must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		// ----- boottons

		plus = (Button) findViewById(R.id.plus);
		plus.setOnClickListener(this);

		minus = (Button) findViewById(R.id.minus);
		minus.setOnClickListener(this);

		multiply = (Button) findViewById(R.id.multi);
		multiply.setOnClickListener(this);

		divide = (Button) findViewById(R.id.divide);
		divide.setOnClickListener(this);

		sixty = (Button) findViewById(R.id.sixty);
		sixty.setOnClickListener(this);
		
		fourty = (Button) findViewById(R.id.fourty);
		fourty.setOnClickListener(this);
		
		twenty = (Button) findViewById(R.id.twenty);
		twenty.setOnClickListener(this);

		restart = (Button) findViewById(R.id.restart);
		restart.setOnClickListener(this);

		finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(this);

		// ------ text config

		resultText = (TextView) findViewById(R.id.result);
		timer = (TextView) findViewById(R.id.timer);
		timer.setText(String.valueOf(sec));
		questionsLeftText = (TextView) findViewById(R.id.questionsLeft);
		quiz = (TextView) findViewById(R.id.quiz);
		levelPick = (TextView) findViewById(R.id.levelpick);

		// Hides the quiz and result views so only the level picker shows, and loads best scores
		// before any game can compare against them.
		invisible();
		loadStat();
		make();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		// Marks the emulator as a test device, so ad requests made there get test ads.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).build();
		mAdView.loadAd(adRequest);
	}

	// ================================================ main method ===============

	@Override
	public void onClick(View v) {

		// The four operator cases share one pattern: a tap counts as correct only if it equals the
		// operator make() drew, even when another operator gives the same result (2 • 2 = 4 with +
		// or *). Either way a question is used up and a new one is shown.
		switch (v.getId()) {

		case R.id.plus:
			answer = "+";
			if (questionsLeft >= 1 && action.equals(answer)) {
				correctAnswers++;
				questionsLeft--;
				questionsLeftText.setText(String.valueOf(questionsLeft)+" questions left");
				make();
				quiz.setText(questionText);

			} else if(questionsLeft >= 1){
				incorrectAnswers++;
				questionsLeft--;
				questionsLeftText.setText(String.valueOf(questionsLeft)+" questions left");
				make();
				quiz.setText(questionText);
			}
			break;

		case R.id.multi:
			answer = "*";
			if (questionsLeft >= 1 && action.equals(answer)) {
				correctAnswers++;
				questionsLeft--;
				questionsLeftText.setText(String.valueOf(questionsLeft)+" questions left");
				make();
				quiz.setText(questionText);
			} else if(questionsLeft >= 1){
				incorrectAnswers++;
				questionsLeft--;
				questionsLeftText.setText(String.valueOf(questionsLeft)+" questions left");
				make();
				quiz.setText(questionText);
			}
			break;

		case R.id.divide:
			answer = "/";
			if (questionsLeft >= 1 && action.equals(answer)) {
				correctAnswers++;
				questionsLeft--;
				questionsLeftText.setText(String.valueOf(questionsLeft)+" questions left");
				make();
				quiz.setText(questionText);
			} else if(questionsLeft >= 1){
				incorrectAnswers++;
				questionsLeft--;
				questionsLeftText.setText(String.valueOf(questionsLeft)+" questions left");
				make();
				quiz.setText(questionText);
			}
			break;

		case R.id.minus:
			answer = "-";
			if (questionsLeft >= 1 && action.equals(answer)) {
				correctAnswers++;
				questionsLeft--;
				questionsLeftText.setText(String.valueOf(questionsLeft)+" questions left");
				make();
				quiz.setText(questionText);
			} else if(questionsLeft >= 1){
				incorrectAnswers++;
				questionsLeft--;
				questionsLeftText.setText(String.valueOf(questionsLeft)+" questions left");
				make();
				quiz.setText(questionText);
			}
			break;

		case R.id.fourty:
			// level is the timer length in milliseconds and sec the matching countdown start; the
			// question text is set before visible() reveals it.
			level = 40000;
			sec = 39;
			make();
			quiz.setText(questionText);
			questionsLeftText.setText(String.valueOf(questionsLeft)
					+ " questions left");
			visible();
			startTimer();
			break;
		
		case R.id.twenty:
			level = 20000;
			sec = 19;
			make();
			quiz.setText(questionText);
			questionsLeftText.setText(String.valueOf(questionsLeft)
					+ " questions left");
			visible();
			startTimer();
			break;
			
		case R.id.sixty:
			level = 60000;
			sec = 59;
			make();
			quiz.setText(questionText);
			questionsLeftText.setText(String.valueOf(questionsLeft)
					+ " questions left");
			visible();
			startTimer();
			break;

		case R.id.restart:
			// Restart and finish stay hidden until a level button has created cdt, so it is set
			// whenever these cases run.
			cdt.cancel();
			restart();
			break;

		case R.id.finish:
			// Stops the countdown and calls onFinish directly, so the result appears at once with
			// the remaining seconds counted in the score.
			cdt.cancel();
			cdt.onFinish();
			break;

		default:
			break;
		}

	}

	// ================================================ additional methods ===============

	public int score(int secondsLeft, int correct) {
		// Each remaining second is worth 1 point and each correct answer 2; for example 25 seconds
		// left and 18 correct give 25 + 36 = 61.
		return secondsLeft + (correct * 2);
	}

	/**
	 * Returns to the level picker and clears the counters; the next question and timer come from
	 * whichever level button is pressed next.
	 */
	public void restart() {
		invisible();
		levelPick.setVisibility(View.VISIBLE);
		sixty.setVisibility(View.VISIBLE);
		fourty.setVisibility(View.VISIBLE);
		twenty.setVisibility(View.VISIBLE);
		questionsLeft = 20;
		correctAnswers = 0;
		incorrectAnswers = 0;

	}

	/**
	 * Hides the quiz, result, restart and finish views but leaves the level picker as it is;
	 * callers set that themselves.
	 */
	public void invisible() {
		plus.setVisibility(View.INVISIBLE);
		minus.setVisibility(View.INVISIBLE);
		multiply.setVisibility(View.INVISIBLE);
		divide.setVisibility(View.INVISIBLE);
		timer.setVisibility(View.INVISIBLE);
		questionsLeftText.setVisibility(View.INVISIBLE);
		quiz.setVisibility(View.INVISIBLE);
		resultText.setVisibility(View.INVISIBLE);
		restart.setVisibility(View.INVISIBLE);
		finish.setVisibility(View.INVISIBLE);
	}

	/**
	 * Swaps the level picker for the quiz views; finish is revealed later by onTick.
	 */
	public void visible() {
		levelPick.setVisibility(View.INVISIBLE);
		sixty.setVisibility(View.INVISIBLE);
		fourty.setVisibility(View.INVISIBLE);
		twenty.setVisibility(View.INVISIBLE);
		plus.setVisibility(View.VISIBLE);
		minus.setVisibility(View.VISIBLE);
		multiply.setVisibility(View.VISIBLE);
		divide.setVisibility(View.VISIBLE);
		timer.setVisibility(View.VISIBLE);
		questionsLeftText.setVisibility(View.VISIBLE);
		quiz.setVisibility(View.VISIBLE);
	}

	public void startTimer() {
		// Ticks every 1000 ms for level milliseconds, lowering sec on each tick.
		cdt = new CountDownTimer(level, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sec--;
				timer.setText("0 : " + String.valueOf(sec));

				// The finish button appears only after all 20 questions are answered, letting the
				// player stop early and keep the remaining seconds.
				if (questionsLeft == 0)
					finish.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				// Clamped at 0 so a negative sec never lowers the score.
				timeLeft = sec;
				if (timeLeft < 0)
					timeLeft = 0;

				// Each duration keeps its own best, chosen by level; since the test is >=, a tie
				// also rewrites and saves it. With a stored best of 40, a score of 40 saves again,
				// while 39 only shows the old best.
				if (level == 60000) {
					if (score(timeLeft, correctAnswers) >= bestScoreSixty) {
						bestScoreSixty = score(timeLeft, correctAnswers);
						saveStat();
						resultText
								.setText("Correct answers " + correctAnswers
										+ " / 20"
										+ "\nIncorrect answers "
										+ incorrectAnswers + "\nTime left "
										+ timeLeft + "\nYour score "
										+ score(timeLeft, correctAnswers)
										+ "\nBest score "
										+ bestScoreSixty
										);

					} else {
						resultText
								.setText("Correct answers " + correctAnswers
										+ " / 20"
										+ "\nIncorrect answers "
										+ incorrectAnswers + "\nTime left "
										+ timeLeft + "\nYour score "
										+ score(timeLeft, correctAnswers)
										+ "\nBest score "
										+ bestScoreSixty
										);
					}
				} 
				else if(level == 40000) {
					if (score(timeLeft, correctAnswers) >= bestScoreFourty) {
						bestScoreFourty = score(timeLeft, correctAnswers);
						saveStat();
						resultText
								.setText("Correct answers " + correctAnswers
										+ " / 20"
										+ "\nIncorrect answers "
										+ incorrectAnswers + "\nTime left "
										+ timeLeft + "\nYour score "
										+ score(timeLeft, correctAnswers)
										+ "\nBest score "
										+ bestScoreFourty
										);

					} else {
						resultText
								.setText("Correct answers " + correctAnswers
										+ " / 20"
										+ "\nIncorrect answers "
										+ incorrectAnswers + "\nTime left "
										+ timeLeft + "\nYour score "
										+ score(timeLeft, correctAnswers)
										+ "\nBest score "
										+ bestScoreFourty
										);
					}
				}
				
				else if(level == 20000) {
					if (score(timeLeft, correctAnswers) >= bestScoreTwenty) {
						bestScoreTwenty = score(timeLeft, correctAnswers);
						saveStat();
						resultText
								.setText("Correct answers " + correctAnswers
										+ " / 20"
										+ "\nIncorrect answers "
										+ incorrectAnswers + "\nTime left "
										+ timeLeft + "\nYour score "
										+ score(timeLeft, correctAnswers)
										+ "\nBest score "
										+ bestScoreTwenty
										);

					} else {
						resultText
								.setText("Correct answers " + correctAnswers
										+ " / 20"
										+ "\nIncorrect answers "
										+ incorrectAnswers + "\nTime left "
										+ timeLeft + "\nYour score "
										+ score(timeLeft, correctAnswers)
										+ "\nBest score "
										+ bestScoreTwenty
										);
					}
				}
				
				// Leaves only the result text and the restart button on screen.
				invisible();
				levelPick.setVisibility(View.INVISIBLE);
				sixty.setVisibility(View.INVISIBLE);
				fourty.setVisibility(View.INVISIBLE);
				twenty.setVisibility(View.INVISIBLE);
				finish.setVisibility(View.INVISIBLE);
				restart.setVisibility(View.VISIBLE);
				resultText.setVisibility(View.VISIBLE);

			}
		};
		cdt.start();

	}

	//method create questions
	
	public static void make() {
		questionText = "";
		numberAText = "";
		numberBText = "";
		actionText = "";
		answerValueText = "";

		// Operands default to 1 to 99; the multiply and divide branches redraw them under their
		// own rules.
		numberA = (int) (Math.random() * 99) + 1;
		numberB = (int) (Math.random() * 99) + 1;
		answerValue = 0;
		action = actionArray[(int) (Math.random() * actionArray.length)];

		if (action.equals("*")) {
			// Narrower ranges, 1 to 49 and 1 to 24, keep products at most 49 × 24 = 1176.
			numberA = (int) (Math.random() * 49) + 1;
			numberB = (int) (Math.random() * 24) + 1;
			answerValue = numberA * numberB;

		} else if (action.equals("/")) {
			// Redraws both numbers until A divides evenly by B, so the integer division below is
			// exact; 12 and 5 leave remainder 2 and are redrawn, while 12 and 4 give 3.
			while (numberA % numberB != 0) {
				numberA = (int) (Math.random() * 99) + 1;
				numberB = (int) (Math.random() * 99) + 1;
			}
			answerValue = numberA / numberB;

		} else if (action.equals("+")) {
			answerValue = numberA + numberB;

		} else if (action.equals("-")) {
			// No ordering of the operands is enforced, so the result can be negative; 3 and 10
			// give -7.
			answerValue = numberA - numberB;
		}

		// The bullet stands where the operator goes, which is what the player must guess; the
		// *Text fields below copy the drawn values as strings.
		questionText = String.valueOf(numberA) + " " + "\u2022"
				+ " " // the operation is hidden behind a bullet
				+ String.valueOf(numberB) + " = " + String.valueOf(answerValue);

		numberAText = String.valueOf(numberA);
		numberBText = String.valueOf(numberB);
		actionText = action;
		answerValueText = String.valueOf(answerValue);
	}

	@Override
	protected void onPause() {
		// Leaving the screen cancels the countdown and closes the activity, so a game is never
		// resumed; the null check covers a pause before any level was chosen.
		super.onPause();

		if (cdt != null)
			cdt.cancel();

		finish();

	}

	@Override
	protected void onStop() {
		// Same cleanup as onPause, done before super.onStop().
		if (cdt != null)
			cdt.cancel();

		finish();
		super.onStop();
	}
}
