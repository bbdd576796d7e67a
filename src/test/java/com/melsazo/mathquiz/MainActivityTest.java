/*
 * Robolectric tests that drive MainActivity as a user would: they start it from the launch intent,
 * click its views, advance the main looper's clock so the countdown ticks, and check which views
 * are visible, their texts, the activity's counters and its stored preferences. Each test calls
 * launch first, and later helpers act on the controller and activity it stores. Tests steer
 * answers through the static MainActivity.action, so a click counts as right only when its button
 * matches that operator.
 */
package com.melsazo.mathquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * View sets passed to assertOnlyShown: the level picker screen and the in-round quiz screen.
	 */
	static final int[] PICKER = { R.id.levelpick, R.id.sixty, R.id.fourty, R.id.twenty };
	static final int[] QUIZ = { R.id.plus, R.id.minus, R.id.multi, R.id.divide, R.id.timer,
			R.id.questionsLeft, R.id.quiz };

	ActivityController<MainActivity> controller;
	MainActivity activity;

	/** Starts the activity that the manifest names as the app's start, as the launcher does. */
	void launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melsazo.mathquiz");
		// Fails unless the manifest's launcher entry resolves to MainActivity.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the activity is on screen before any click.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// Runs the tasks already posted to the main looper, so the click's effects are visible
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void seconds(int n) {
		// Moves the looper's fake clock forward n seconds and runs every task that falls due,
		// which is how the countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Only the views given are on screen. */
	void assertOnlyShown(int... ids) {
		Set<Integer> expected = new HashSet<Integer>();
		for (int id : ids)
			expected.add(id);
		int[] all = { R.id.levelpick, R.id.sixty, R.id.fourty, R.id.twenty, R.id.plus, R.id.minus,
				R.id.multi, R.id.divide, R.id.timer, R.id.questionsLeft, R.id.quiz, R.id.result,
				R.id.finish, R.id.restart };
		// The view's resource entry name is the failure message, so a failing check names the
		// view.
		for (int id : all)
			assertEquals(activity.getResources().getResourceEntryName(id), expected.contains(id),
					shown(id));
	}

	static int button(String operator) {
		switch (operator) {
		case "+": return R.id.plus;
		case "-": return R.id.minus;
		case "*": return R.id.multi;
		// Division and any unknown operator string both map to the divide button.
		default: return R.id.divide;
		}
	}

	void answerRight(int times) {
		// MainActivity.action is read again on every pass, so each click answers whatever question
		// is current at that moment.
		for (int i = 0; i < times; i++)
			click(button(MainActivity.action));
	}

	/** Plays a 60 second round with every answer right, ended by Finish after one tick. */
	void finishSixtyRoundAllRight() {
		// The expected results fit two points per right answer plus the seconds left: 20 right
		// with 57 left gives 97, and 3 right with 0 left gives 6.
		click(R.id.sixty);
		answerRight(20);
		seconds(1);
		click(R.id.finish);
	}

	@Test
	public void launchShowsOnlyTheLevelPicker() {
		launch();
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(null, activity.getActionBar());
		assertOnlyShown(PICKER);
		assertEquals("59", text(R.id.timer));
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void levelButtonStartsTheRoundAndTheCountdown() {
		launch();
		click(R.id.fourty);
		assertOnlyShown(QUIZ);
		assertEquals("20 questions left", text(R.id.questionsLeft));
		assertTrue(text(R.id.quiz).matches("\\d+ \u2022 \\d+ = -?\\d+"));
		// A forty-second round shows 0 : 38 at once and one second less after each tick.
		assertEquals("0 : 38", text(R.id.timer));
		seconds(1);
		assertEquals("0 : 37", text(R.id.timer));
	}

	@Test
	public void onlyTheQuestionsOperatorCountsAndTwentyAnswersEndTheQuiz() {
		launch();
		click(R.id.sixty);
		// Each button in turn is the question's operator, then answers another.
		String[] operators = { "+", "-", "*", "/" };
		for (int i = 0; i < operators.length; i++) {
			// Setting action to the button's operator makes this click right; the next line
			// switches it so the same button answers wrong. Four passes give 4 right, 4 wrong and
			// 12 questions left.
			MainActivity.action = operators[i];
			click(button(operators[i]));
			MainActivity.action = operators[(i + 1) % 4];
			click(button(operators[i]));
		}
		assertEquals(4, activity.correctAnswers);
		assertEquals(4, activity.incorrectAnswers);
		assertEquals("12 questions left", text(R.id.questionsLeft));
		assertEquals(MainActivity.questionText, text(R.id.quiz));

		answerRight(12);
		assertEquals("0 questions left", text(R.id.questionsLeft));
		// Answers given after the counter reaches zero are still scored, but the counter stays at
		// 0 and Finish shows only after the next tick.
		click(R.id.plus);
		click(R.id.divide);
		assertEquals(16, activity.correctAnswers);
		assertEquals(4, activity.incorrectAnswers);
		assertEquals("0 questions left", text(R.id.questionsLeft));
		assertFalse(shown(R.id.finish));
		seconds(1);
		assertTrue(shown(R.id.finish));
	}

	@Test
	public void countdownRunningOutScoresTheRoundWithNoTimeLeft() {
		launch();
		click(R.id.twenty);
		answerRight(3);
		// 21 seconds outlasts the twenty-second countdown, so the round ends on its own.
		seconds(21);
		assertEquals("Correct answers 3 / 20\nIncorrect answers 0\nTime left 0\nYour score 6"
				+ "\nBest score 6", text(R.id.result));
		assertOnlyShown(R.id.result, R.id.restart);
	}

	@Test
	public void finishScoresTheRoundWithTheTimeLeft() {
		launch();
		finishSixtyRoundAllRight();
		assertEquals("Correct answers 20 / 20\nIncorrect answers 0\nTime left 57\nYour score 97"
				+ "\nBest score 97", text(R.id.result));
		assertOnlyShown(R.id.result, R.id.restart);
		// After Finish, further ticks leave the time left in the result unchanged.
		seconds(60);
		assertTrue(text(R.id.result).contains("Time left 57"));
	}

	@Test
	public void bestScoreIsKeptPerRoundLengthAcrossLaunches() {
		launch();
		finishSixtyRoundAllRight();
		// The activity is destroyed, so the 97 read after the next launch comes from stored
		// preferences.
		controller.pause().stop().destroy();

		launch();
		assertEquals(97, activity.bestScoreSixty);
		click(R.id.sixty);
		seconds(61);
		assertTrue(text(R.id.result).endsWith("Your score 0\nBest score 97"));
		click(R.id.restart);
		click(R.id.twenty);
		seconds(21);
		// The twenty-second best score is tracked apart from the sixty-second one, so it stays 0.
		assertTrue(text(R.id.result).endsWith("Your score 0\nBest score 0"));
	}

	@Test
	public void restartGoesBackToThePickerWithANewRound() {
		launch();
		click(R.id.twenty);
		answerRight(1);
		// A wrong answer, so that the restart below has to reset both counters.
		MainActivity.action = "+";
		click(R.id.minus);
		seconds(21);
		click(R.id.restart);
		assertOnlyShown(PICKER);
		assertEquals(0, activity.correctAnswers);
		assertEquals(0, activity.incorrectAnswers);
		click(R.id.sixty);
		assertEquals("20 questions left", text(R.id.questionsLeft));
	}

	@Test
	public void leavingStopsTheRoundUnscoredAndFinishes() {
		launch();
		// Stopping from the picker finishes the activity.
		controller.pause().stop();
		assertTrue(activity.isFinishing());

		launch();
		click(R.id.sixty);
		answerRight(5);
		controller.pause().stop();
		assertTrue(activity.isFinishing());
		// An unchanged timer after 61 seconds shows the countdown stopped, and no best score was
		// written.
		String timer = text(R.id.timer);
		seconds(61);
		assertEquals(timer, text(R.id.timer));
		assertFalse(shown(R.id.result));
		assertFalse(activity.getPreferences(MainActivity.MODE_PRIVATE).contains("bestScoreSixty"));
	}

	@Test
	public void questionsFollowTheirOperatorsRules() {
		Set<String> seen = new HashSet<String>();
		boolean negative = false;
		// 2000 draws give every operator and a negative difference a chance to appear.
		for (int i = 0; i < 2000; i++) {
			MainActivity.make();
			int a = MainActivity.numberA, b = MainActivity.numberB, c = MainActivity.answerValue;
			String op = MainActivity.action;
			seen.add(op);
			assertEquals(a + " \u2022 " + b + " = " + c, MainActivity.questionText);
			if (op.equals("*")) {
				assertTrue(a >= 1 && a <= 49 && b >= 1 && b <= 24);
				assertEquals(a * b, c);
			} else if (op.equals("/")) {
				assertEquals(0, a % b);
				assertEquals(a / b, c);
			} else if (op.equals("+")) {
				assertEquals(a + b, c);
			} else {
				assertEquals(a - b, c);
				negative |= c < 0;
			}
		}
		assertEquals(4, seen.size());
		assertTrue(negative);
	}
}
