/*
 * Tests the after-class exercises and their review in Robolectric: single-cell questions,
 * multi-cell input through a cell dialog, line matching and whole-word input. openExercise reaches
 * a screen by tapping main-screen row 2, then a root row and a section row. A wrong answer is
 * saved by saveUserData under the exercise's asset path and record name, and wrong reads that
 * record back. The review screens, reached from main-screen row 3, list only exercises with saved
 * records and ask those questions again, clearing a record once it is answered right.
 */
package cn.evvetia.starlib.braillebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;
import cn.evvetia.starlib.braillebook.techreview.ReviewFullInputActivity;
import cn.evvetia.starlib.braillebook.techreview.ReviewInputActivity;
import cn.evvetia.starlib.braillebook.techreview.ReviewLinesActivity;
import cn.evvetia.starlib.braillebook.techreview.ReviewNavActivity;
import cn.evvetia.starlib.braillebook.techreview.ReviewUnitActivity;
import cn.evvetia.starlib.braillebook.test.BrailleFullExcise;
import cn.evvetia.starlib.braillebook.test.BrailleInputTestActivity;
import cn.evvetia.starlib.braillebook.test.BrailleTestActivity;
import cn.evvetia.starlib.braillebook.test.BrailleUnitTestActivity;
import cn.evvetia.starlib.braillebook.test.saveUserData;

public class ExercisesTest extends AppTest {

	static final String BASE = "Exercise/base_knowledge/";
	/**
	 * Indexed by dot number with slot 0 unused, so the digits 1 to 6 pick their dot directly.
	 */
	static final int[] DOTS = { 0, R.id.braille_one, R.id.braille_two, R.id.braille_three, R.id.braille_four,
			R.id.braille_five, R.id.braille_six };

	<T extends Activity> T openExercise(int root, int section, Class<T> screen) {
		startMain();
		tapRow(main, R.id.main_layout_id, 2);
		BrailleTestActivity roots = next(BrailleTestActivity.class);
		assertEquals("课后练习功能模块", ((TextView) roots.getWindow().findViewById(R.id.tv_title)).getText().toString());
		tapRow(roots, R.id.main_layout_id, root);
		tapRow(next(BrailleTestActivity.class), R.id.main_layout_id, section);
		return next(screen);
	}

	/** Raises the dots of one cell in the open input dialog and confirms it. */
	static void enterCell(AlertDialog dialog, String dots) {
		for (char d : dots.toCharArray()) {
			// d - '0' turns a digit into a dot number, so "145" taps dots 1, 4 and 5.
			dialog.findViewById(DOTS[d - '0']).performClick();
		}
		// btn_ok confirms the cell and keeps the dialog open for the next cell, as its 下一方 label
		// shows.
		dialog.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String answerAndGo() {
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the positive button is pressed, because pressing moves on to
		// the next question.
		String text = message(result);
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return text;
	}

	/** Raises the dots on a single-cell screen, confirms, and answers the result dialog. */
	static String answerCell(Activity screen, int... dots) {
		for (int dot : dots) {
			click(screen, dot);
		}
		click(screen, R.id.btn_ok);
		return answerAndGo();
	}

	static boolean wrong(Activity activity, String exercise, String record) {
		return saveUserData.getPreference(activity, exercise, record);
	}

	@Test
	public void singleCellTestTellsRightFromWrongAndSavesWrong() {
		BrailleUnitTestActivity unit = openExercise(0, 0, BrailleUnitTestActivity.class);
		assertEquals("声母b", ((TextView) unit.findViewById(R.id.question)).getText().toString());
		// b is dots 1 and 2, so this right answer gives the message and moves on.
		assertEquals("回答正确，进入下一题", answerCell(unit, R.id.braille_one, R.id.braille_two));
		BrailleUnitTestActivity second = next(BrailleUnitTestActivity.class);
		assertEquals("声母m", ((TextView) second.findViewById(R.id.question)).getText().toString());
		// m is dots 1, 3 and 4, so dot 1 alone is wrong; read_m is saved, while b, answered right,
		// stays unsaved.
		assertEquals("回答错误，正确答案是：一三四点", answerCell(second, R.id.braille_one));
		assertTrue(wrong(second, BASE + "initials_read.xml", "read_m"));
		assertFalse(wrong(second, BASE + "initials_read.xml", "read_b"));
	}

	@Test
	public void multiCellInputTest() {
		BrailleInputTestActivity input = openExercise(0, 1, BrailleInputTestActivity.class);
		assertEquals("巴（ba）", ((TextView) input.findViewById(R.id.question)).getText().toString());
		click(input, R.id.btn_input);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下一方", ((TextView) dialog.findViewById(R.id.btn_ok)).getText());
		assertEquals("取消", ((TextView) dialog.findViewById(R.id.btn_cancel)).getText());
		enterCell(dialog, "12");
		enterCell(dialog, "35");
		// ba is entered as the cells 12 and 35.
		assertEquals("答案正确", answerAndGo());

		BrailleInputTestActivity second = next(BrailleInputTestActivity.class);
		click(second, R.id.btn_input);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		enterCell(again, "134");
		enterCell(again, "25");
		// mi entered as 134 and 25 is wrong; the message gives the right cells, 134 and 24, and
		// input_mi is saved.
		assertEquals("答题错误，正确答案是一三四点,二四点,", answerAndGo());
		assertTrue(wrong(second, BASE + "syllable_input.xml", "input_mi"));
	}

	/** Links question q (1-4) to answer a (1-4) on the line screen. */
	static void link(Activity screen, int q, int a) {
		int[] questions = { R.id.question_one, R.id.question_two, R.id.question_three, R.id.question_four };
		int[] answers = { R.id.answer_one, R.id.answer_two, R.id.answer_three, R.id.answer_four };
		click(screen, questions[q - 1]);
		click(screen, answers[a - 1]);
	}

	@Test
	public void lineMatchingChecksLinksAndSavesWrong() {
		linkLinesActivity lines = openExercise(0, 2, linkLinesActivity.class);
		assertEquals("b", ((TextView) lines.findViewById(R.id.question_one)).getText().toString());
		// Answers are shown as Unicode braille cells and questions as letters.
		assertEquals("\u280d", ((TextView) lines.findViewById(R.id.answer_one)).getText().toString());
		link(lines, 1, 2);
		// Linking question 1 to answer 2 speaks the letter together with the answer's dots.
		assertEquals("b连接到[一二]", lastSpoken());
		// a tap on a linked question drops the question tapped before it
		click(lines, R.id.question_two);
		click(lines, R.id.question_one);
		click(lines, R.id.answer_four);
		// The speech is unchanged, so tapping answer 4 after that made no link.
		assertEquals("b连接到[一二]", lastSpoken());
		link(lines, 2, 4);
		link(lines, 3, 1);
		// 取消 drops the links made; the answer needs four new ones
		click(lines, R.id.btn_cancel);
		link(lines, 1, 2);
		link(lines, 2, 4);
		click(lines, R.id.btn_ok);
		// With only two of the four links made, OK is refused with a toast.
		assertEquals("答题未结束，请结束答题", lastToast());
		link(lines, 3, 1);
		link(lines, 4, 3);
		click(lines, R.id.btn_ok);
		// The right answer for this item links questions 1 to 4 to answers 2, 4, 1 and 3.
		assertEquals("回答正确，进入下一题", answerAndGo());

		linkLinesActivity second = next(linkLinesActivity.class);
		for (int i = 1; i <= 4; i++) {
			// Straight links are wrong for the second item, whose record line_dtnl is then saved.
			link(second, i, i);
		}
		click(second, R.id.btn_ok);
		assertTrue(answerAndGo().startsWith("回答错误"));
		assertTrue(wrong(second, BASE + "initials_line.xml", "line_dtnl"));

		// a question tapped before leaving an item links nothing on the next one
		linkLinesActivity third = next(linkLinesActivity.class);
		click(third, R.id.question_one);
		click(third, R.id.btn_next);
		String spoken = lastSpoken();
		click(next(linkLinesActivity.class), R.id.answer_one);
		// The answer tap on the new item spoke nothing new, so the pending question did not carry
		// over.
		assertEquals(spoken, lastSpoken());
	}

	@Test
	public void fullTextInputChecksEachQuestion() {
		BrailleFullExcise full = openExercise(1, 0, BrailleFullExcise.class);
		assertEquals("大米（da mi）", ((TextView) full.findViewById(R.id.question)).getText().toString());
		click(full, R.id.braille_input);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (String cell : new String[] { "145", "35", "134", "24" }) {
			enterCell(dialog, cell);
		}
		// Each entered cell appears in brackets as a Unicode braille character.
		assertEquals("[\u2819][\u2814][\u280d][\u280a]", ((TextView) full.findViewById(R.id.braille_edit)).getText().toString());
		// da mi is 145, 35, 134 and 24, so this answer is right.
		assertEquals("答题正确，进入下一题", answerAndGo());

		BrailleFullExcise second = next(BrailleFullExcise.class);
		click(second, R.id.braille_input);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// ba ba with a last cell of 3 instead of 35 is wrong, and full_baba is saved.
		for (String cell : new String[] { "12", "35", "12", "3" }) {
			enterCell(again, cell);
		}
		assertTrue(answerAndGo().startsWith("答题错误"));
		assertTrue(wrong(second, "Exercise/ArticleExercise/fulltext_excise.xml", "full_baba"));
	}

	ReviewNavActivity openReview() {
		// Main-screen row 3 opens the review list.
		tapRow(main, R.id.main_layout_id, 3);
		return next(ReviewNavActivity.class);
	}

	/** The review list after the given exercise record was answered wrong. */
	ReviewNavActivity reviewWith(String exercise, String record) {
		startMain();
		// Saving the record as true marks it as answered wrong, which the review list picks up.
		saveUserData.savePreference(main, exercise, record, true);
		return openReview();
	}

	@Test
	public void reviewListShowsOnlyExercisesWithWrongAnswers() {
		startMain();
		ReviewNavActivity empty = openReview();
		assertEquals(0, LessonsTest.rows(empty).length);
		// With no wrong records the list is empty, a dialog says so, and the screen finishes.
		assertEquals("当前没有记录", answerAndGo());
		assertTrue(empty.isFinishing());

		saveUserData.savePreference(main, BASE + "initials_line.xml", "line_bpmf", true);
		ShadowLooper.idleMainLooper();
		saveUserData.savePreference(main, "Exercise/ArticleExercise/fulltext_excise.xml", "full_dami", true);
		ReviewNavActivity nav = openReview();
		// Two records in two exercises give one row for each exercise.
		assertArrayEquals(new String[] { "声母连线", "词语输入" }, LessonsTest.rows(nav));
		tapRow(nav, R.id.main_layout_id, 0);
		assertEquals(ReviewLinesActivity.class.getName(), nextIntent().getComponent().getClassName());
		tapRow(nav, R.id.main_layout_id, 1);
		assertEquals(ReviewFullInputActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void unitReviewAsksTheWrongQuestionsAgain() {
		startMain();
		saveUserData.savePreference(main, BASE + "initials_read.xml", "read_b", true);
		// b and d are both marked wrong, so the review asks b first.
		ReviewNavActivity nav = reviewWith(BASE + "initials_read.xml", "read_d");
		ReviewUnitActivity review = openFirst(ReviewUnitActivity.class, nav);
		assertEquals("声母b", ((TextView) review.findViewById(R.id.question)).getText().toString());
		// 取消 flattens the dots for the screen reader too
		click(review, R.id.braille_one);
		click(review, R.id.btn_cancel);
		// 取消 clears the raised dot, and its description goes back to 白.
		assertEquals("1白", review.findViewById(R.id.braille_one).getContentDescription());
		assertEquals("回答正确，进入下一题", answerCell(review, R.id.braille_one, R.id.braille_two));
		// b leaves the review; d, the next one left, shows
		ReviewUnitActivity d = next(ReviewUnitActivity.class);
		assertEquals("声母d", ((TextView) d.findViewById(R.id.question)).getText().toString());
		// d is dots 1, 4 and 5, so dot 1 alone is wrong.
		assertEquals("回答错误，正确答案是：一四五点", answerCell(d, R.id.braille_one));
		// d was the last question, so moving on gives this end message.
		assertEquals("已经是最后一题", answerAndGo());

		// back twice from the first question, each tip put away, then on past the only one
		ReviewUnitActivity back = openFirst(ReviewUnitActivity.class, nav);
		for (int i = 0; i < 2; i++) {
			click(back, R.id.btn_pre);
			// Each btn_pre on the first question opens a tip dialog, which is cancelled here
			// without pressing a button.
			ShadowAlertDialog.getLatestAlertDialog().cancel();
		}
		click(back, R.id.btn_next);
		assertEquals("已经是最后一题", answerAndGo());

		ReviewUnitActivity again = openFirst(ReviewUnitActivity.class, nav);
		// Only d is left, and this time it is answered right.
		assertEquals("回答正确，进入下一题", answerCell(again, R.id.braille_one, R.id.braille_four, R.id.braille_five));
		assertEquals("已经是最后一题", answerAndGo());
		assertFalse(wrong(again, BASE + "initials_read.xml", "read_b"));
		// Both records end up cleared: b by the first session and d by this one.
		assertFalse(wrong(again, BASE + "initials_read.xml", "read_d"));
	}

	static <T extends Activity> T openFirst(Class<T> cls, ReviewNavActivity nav) {
		tapRow(nav, R.id.main_layout_id, 0);
		return next(cls);
	}

	@Test
	public void inputReviewTellsRightFromWrong() {
		ReviewNavActivity nav = reviewWith(BASE + "syllable_input.xml", "input_ba");
		ReviewInputActivity review = openFirst(ReviewInputActivity.class, nav);
		assertEquals("巴（ba）", ((TextView) review.findViewById(R.id.question)).getText().toString());
		click(review, R.id.btn_input);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		enterCell(dialog, "12");
		enterCell(dialog, "36");
		// 12 and 36 is wrong for ba, whose right cells are 12 and 35.
		assertEquals("答题错误，正确答案是一二点,三五点,", answerAndGo());
		// Only one question was under review, so the next dialog ends the review.
		assertEquals("答题结束", answerAndGo());

		ReviewInputActivity again = openFirst(ReviewInputActivity.class, nav);
		click(again, R.id.btn_input);
		AlertDialog right = ShadowAlertDialog.getLatestAlertDialog();
		// a cell taken back with 取消 counts for nothing
		enterCell(right, "13");
		right.findViewById(R.id.btn_cancel).performClick();
		enterCell(right, "12");
		enterCell(right, "35");
		// a right answer moves straight on, here to the end
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("答题结束", message(end));
		end.cancel();
		// with the end put away, the input starts a new answer
		click(again, R.id.btn_input);
		AlertDialog reopened = ShadowAlertDialog.getLatestAlertDialog();
		enterCell(reopened, "12");
		enterCell(reopened, "35");
		assertEquals("答题结束", answerAndGo());
	}

	@Test
	public void linesReviewReportsAFullyRightReviewAsRight() {
		ReviewLinesActivity review = openFirst(ReviewLinesActivity.class, reviewWith(BASE + "initials_line.xml", "line_bpmf"));
		link(review, 1, 2);
		// an answer already linked is refused, and the question stays free
		link(review, 2, 2);
		// Answer 2 was refused to question 2, so question 2 is still free to link to answer 4.
		link(review, 2, 4);
		link(review, 3, 1);
		link(review, 4, 3);
		assertEquals("f连接到[一二四]", lastSpoken());
		click(review, R.id.btn_ok);
		// All four links are right, which gives the right-answer message.
		assertEquals("回答正确，进入下一题", answerAndGo());
	}

	@Test
	public void fullInputReviewChecksTheAnswer() {
		ReviewFullInputActivity review = openFirst(ReviewFullInputActivity.class, reviewWith("Exercise/ArticleExercise/fulltext_excise.xml", "full_dami"));
		assertEquals("大米（da mi）", ((TextView) review.findViewById(R.id.question)).getText().toString());
		// 检查 with nothing entered shows the right answer
		click(review, R.id.btn_return);
		// With nothing entered, the check reports wrong and lists da mi's cells.
		assertEquals("答题错误,正确答案是:一四五点,三五点,一三四点,二四点,", answerAndGo());
		ReviewFullInputActivity second = next(ReviewFullInputActivity.class);
		assertEquals("爸爸（ba ba）", ((TextView) second.findViewById(R.id.question)).getText().toString());
		click(second, R.id.braille_input);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		for (String cell : new String[] { "12", "35", "12", "35" }) {
			enterCell(again, cell);
		}
		// ba ba is entered right, and its result dialog is answered without its text being
		// checked.
		answerAndGo();
		click(second, R.id.btn_return);
		// btn_return with the answer done finishes the screen.
		assertTrue(second.isFinishing());
	}
}
