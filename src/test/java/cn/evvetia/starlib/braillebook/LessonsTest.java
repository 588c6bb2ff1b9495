/*
 * Covers the lesson screens and the helpers beneath them: basic reading and teaching navigation,
 * the six-dot cell dialog and its vibration playback, the braille input screen, the usbComm
 * converters and the xmlPerse asset reader. Navigation tests tap list rows through the nav
 * screens, then tap braille text found by its visible string. The bytes captured during that tap
 * are compared with frame(). withText and tap find views by text under list_Lin, and rows reads
 * the name entry of each map the list adapter holds. mbOpenPage and mbIsVrbrate are static flags
 * that the tests reset or poll between steps.
 */
package cn.evvetia.starlib.braillebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.generalbrailleapp.baseReadActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.baseReadNavActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.techFunctionActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.techFunctionNavActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;
import cn.evvetia.starlib.braillebook.input.BrialleinputActivity;
import cn.evvetia.starlib.braillebook.usbComm.usbComm;

public class LessonsTest extends AppTest {

	/** The frame the display gets for the given dot masks: header 0x80, a byte a cell, zeros. */
	static byte[] frame(int... masks) {
		// The frame holds one header byte plus 40 cell bytes, and unused cells stay 0. For
		// example, frame(0x01, 0x02) gives 0x80, 0x01, 0x02 followed by 38 zeros. More than 40
		// masks would overflow the array.
		byte[] frame = new byte[41];
		frame[0] = (byte) 0x80;
		for (int i = 0; i < masks.length; i++) {
			frame[i + 1] = (byte) masks[i];
		}
		return frame;
	}

	/**
	 * Depth-first search that returns the first TextView, including subclasses such as Button,
	 * whose text equals text exactly, or null if none does. Children are searched in index order,
	 * so an earlier match hides any later one.
	 */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void tap(Activity activity, String text) {
		View view = withText(activity.findViewById(R.id.list_Lin), text);
		assertNotNull(text, view);
		view.performClick();
		// Clicks can post work to the main looper, so it is drained before the caller checks
		// speech, toasts or dialogs.
		ShadowLooper.idleMainLooper();
	}

	static String[] rows(Activity activity) {
		ListView list = activity.findViewById(R.id.main_layout_id);
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			// Each adapter item is a map whose name entry is the row label; an item without a name
			// would throw a NullPointerException here.
			names[i] = ((Map<?, ?>) list.getAdapter().getItem(i)).get("name").toString();
		}
		return names;
	}

	/**
	 * Walks from main to the basic reading roots, then to the sections, then to the reading page,
	 * where root and section are row indexes. The static mbOpenPage flag is set back to false
	 * after each row tap, so every level starts with it false.
	 */
	baseReadActivity openBasicSection(int root, int section) {
		startMain();
		tapRow(main, R.id.main_layout_id, 0);
		baseReadNavActivity roots = next(baseReadNavActivity.class);
		assertArrayEquals(new String[] { "认识盲文", "声母" }, rows(roots));
		tapRow(roots, R.id.main_layout_id, root);
		baseReadNavActivity.mbOpenPage = false;
		baseReadNavActivity sections = next(baseReadNavActivity.class);
		tapRow(sections, R.id.main_layout_id, section);
		baseReadNavActivity.mbOpenPage = false;
		return next(baseReadActivity.class);
	}

	@Test
	public void basicReadingMovesBetweenSectionsAndSendsButtonCells() throws Exception {
		attachDisplay();
		// Section 0 of root 0 is the very first section, so 上一节 can only show a toast.
		baseReadActivity origin = openBasicSection(0, 0);
		assertEquals("盲文的起源", origin.getTitle());
		tap(origin, "上一节");
		assertTrue(lastToast().startsWith("已经是") && lastToast().endsWith("第一节"));

		assertArrayEquals(frame(0x01), sentBy(() -> tap(origin, "\u2801")));
		assertEquals("一", lastSpoken());

		tap(origin, "下一节");
		baseReadActivity cell = next(baseReadActivity.class);
		assertEquals("盲文的方", cell.getTitle());
		tap(cell, "下一节");
		assertEquals("已经是最后一节", lastToast());
	}

	@Test
	public void noDisplayIsToldAndTheAppGoesOn() {
		startMain();
		// Without attachDisplay the main screen reports that no display was found, yet the lesson
		// list still opens.
		assertEquals("没有检测到点显器设备", lastToast());
		tapRow(main, R.id.main_layout_id, 0);
		next(baseReadNavActivity.class);
	}

	@Test
	public void teachingOpensItsLessonsAndTheCellDialog() throws Exception {
		attachDisplay();
		startMain();
		tapRow(main, R.id.main_layout_id, 1);
		techFunctionNavActivity roots = next(techFunctionNavActivity.class);
		assertArrayEquals(new String[] { "拉丁字母", "声调与数字" }, rows(roots));
		tapRow(roots, R.id.main_layout_id, 1);
		techFunctionNavActivity.mbOpenPage = false;
		techFunctionNavActivity sections = next(techFunctionNavActivity.class);
		assertArrayEquals(new String[] { "声调符号", "数字" }, rows(sections));
		tapRow(sections, R.id.main_layout_id, 0);
		techFunctionNavActivity.mbOpenPage = false;
		techFunctionActivity tones = next(techFunctionActivity.class);
		assertArrayEquals(frame(0x06), sentBy(() -> tap(tones, "\u2806")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1白", dialog.findViewById(R.id.braille_one).getContentDescription());
		assertEquals("2黑", dialog.findViewById(R.id.braille_two).getContentDescription());
		assertEquals("3黑", dialog.findViewById(R.id.braille_three).getContentDescription());
		assertEquals("二三", lastSpoken());

		// text_techs: the display gets this item's cells, not the previous item's
		assertArrayEquals(frame(0x01, 0x02, 0x04, 0x06), sentBy(() -> tap(tones, "[\u2801][\u2802][\u2804][\u2806]")));
	}

	@Test
	public void cellDialogShowsVibratesAndStepsThroughCells() throws Exception {
		attachDisplay();
		baseReadActivity cell = openBasicSection(0, 1);
		// The static flag is cleared first, so the later waits see it turn true and then false for
		// this playback only.
		baseReadActivity.mbIsVrbrate = false;
		// The tapped text holds two cells: the first is dots 1, 2 and 3 with dot 4 flat, and the
		// second raises dot 4.
		tap(cell, "[\u2807][ \u2838]");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("一二三", lastSpoken());
		assertEquals("1黑", dialog.findViewById(R.id.braille_one).getContentDescription());
		assertEquals("4白", dialog.findViewById(R.id.braille_four).getContentDescription());
		assertEquals(R.drawable.braille_black, shadowOf(dialog.findViewById(R.id.braille_one).getBackground()).getCreatedFromResId());

		Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		dialog.findViewById(R.id.braille_one).performClick();
		// Tapping a raised dot vibrates for 300 ms and a flat dot for 100 ms, as the shadow's last
		// duration shows.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		dialog.findViewById(R.id.braille_four).performClick();
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		// the whole cell plays for about three seconds, while the screen goes on
		long start = System.currentTimeMillis();
		// Playback must not block the click, so the click returns within a second and the flag is
		// then watched turning on and off.
		dialog.findViewById(R.id.btn_vibrate).performClick();
		assertTrue(System.currentTimeMillis() - start < 1000);
		waitFor(() -> baseReadActivity.mbIsVrbrate);
		waitFor(() -> !baseReadActivity.mbIsVrbrate);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		// While another cell remains, the cancel button reads 下一方 and opens the next cell. On the
		// last cell it reads 退出 and closes both dialogs.
		Button nextCell = dialog.findViewById(R.id.btn_cancel);
		assertEquals("下一方", nextCell.getText());
		nextCell.performClick();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("4黑", second.findViewById(R.id.braille_four).getContentDescription());
		assertEquals("1白", second.findViewById(R.id.braille_one).getContentDescription());
		Button exit = second.findViewById(R.id.btn_cancel);
		assertEquals("退出", exit.getText());
		exit.performClick();
		assertTrue(!second.isShowing() && !dialog.isShowing());
	}

	@Test
	public void brailleInputCellTogglesClearsAndShowsOutput() {
		// The input screen is built on its own, with no main screen or display attached.
		BrialleinputActivity screen = Robolectric.setupActivity(BrialleinputActivity.class);
		screen.findViewById(R.id.alert_button).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		View one = input.findViewById(R.id.braille_one);
		one.performClick();
		assertEquals(R.drawable.braille_black, shadowOf(one.getBackground()).getCreatedFromResId());
		input.findViewById(R.id.btn_cancel).performClick();
		// Cancel resets the dot on the same view, so its background goes back to white.
		assertEquals(R.drawable.braille_white, shadowOf(one.getBackground()).getCreatedFromResId());
		// a dot left raised by OK starts flat in the next dialog, as it is shown
		one.performClick();
		input.findViewById(R.id.btn_ok).performClick();
		screen.findViewById(R.id.alert_button).performClick();
		View again = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.braille_one);
		again.performClick();
		assertEquals(R.drawable.braille_black, shadowOf(again.getBackground()).getCreatedFromResId());

		screen.findViewById(R.id.alert_output_button).performClick();
		AlertDialog output = ShadowAlertDialog.getLatestAlertDialog();
		// Only dots 1, 2 and 5 of the output dialog are checked; the other dots are not asserted.
		for (int id : new int[] { R.id.braille_one, R.id.braille_two, R.id.braille_five }) {
			assertEquals(R.drawable.braille_black, shadowOf(output.findViewById(id).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void usbCommConvertsCellsAndDots() {
		usbComm comm = new usbComm(Robolectric.setupActivity(Activity.class));
		assertEquals("\u2813", comm.transDataToBrialle("125"));
		assertEquals("\u2801\u2803", comm.formatTechBrialleEx("[1][12]"));
		assertEquals("125,1,", comm.transCharToBin("\u2813\u2801"));
		// getArrLayout splits the bracketed groups into their digit strings, keeping their order.
		assertArrayEquals(new String[] { "3456", "1" }, comm.getArrLayout("[3456][1]"));
		// each group is converted once, a repeated one too
		assertEquals("[ \u2818][ \u2818]", comm.formatTechsBrialle("[45][45]"));
	}

	@Test
	public void xmlPerseReadsTitlesAndSections() throws Exception {
		xmlPerse perse = new xmlPerse();
		perse.setActivity(Robolectric.setupActivity(Activity.class));
		List<Map<String, Object>> titles = perse.perseTitle("tech_function/tech_title.xml");
		// The title file yields six entries. The first is a root whose url is a folder, and the
		// second names its record file.
		assertEquals(6, titles.size());
		assertEquals("tech_function/letters/", titles.get(0).get("url"));
		assertEquals("root", titles.get(0).get("style"));
		assertEquals("letters_a_j.xml", titles.get(1).get("record"));
		List<Map<String, Object>> items = perse.getContentList("tech_function/tones/tones.xml");
		// Items keep the raw bracket notation in name; a style of text_techs marks a multi-cell
		// item like the one tapped in the teaching test.
		assertEquals("[1][2][3][23]", items.get(1).get("name"));
		assertEquals("text_techs", items.get(1).get("style"));
	}
}
