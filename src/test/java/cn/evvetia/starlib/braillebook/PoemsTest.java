/*
 * Exercises the poem list and the poem reader, both reached from row 4 of the main list. The
 * reader shows either a picture or braille pages. In braille mode a window of up to seven cells is
 * shown as dot numbers and spoken, and NextBraille and preBraille move it within and across pages.
 * When the speech handler is left in place, the window keeps running on after each utterance, so
 * tests that inspect one window clear it first. Taps and swipes are sent as raw touch events at
 * the page text's position, and display frames are compared against LessonsTest.frame.
 */
package cn.evvetia.starlib.braillebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.poems.poemsActivity;
import cn.evvetia.starlib.braillebook.poems.poemsReadActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoemsTest extends AppTest {

	/**
	 * The poem list has no id; it is the first child of the content frame.
	 */
	static ListView listOf(poemsActivity list) {
		return (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The reader of poem {@code row}, opened from the main screen's 古诗词学习 list. */
	poemsReadActivity openPoem(int row) {
		startMain();
		tapRow(main, R.id.main_layout_id, 4);
		tapRow(listOf(next(poemsActivity.class)), row);
		return next(poemsReadActivity.class);
	}

	/** Taps 盲文, as a user does. */
	static void showBraille(poemsReadActivity reader) {
		click(reader, R.id.btn_braille);
	}

	/** Poem {@code row}'s braille with the display attached; speech that never finishes keeps the first window. */
	poemsReadActivity brailleWithDisplay(int row) {
		attachDisplay();
		poemsReadActivity reader = openPoem(row);
		MainActivity.tts.setmHandler(null);
		showBraille(reader);
		return reader;
	}

	/** Taps the braille text, which opens the cell dialog; returns the frame sent to the display. */
	static byte[] tapText(poemsReadActivity reader) throws Exception {
		int[] at = new int[2];
		reader.findViewById(R.id.tv_bookContent).getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		return sentBy(() -> {
			// A down and an up 50 ms later at the same point, 5 px inside the page text's top-left
			// corner, form a tap rather than a swipe.
			reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
			reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		});
	}

	static String dots(poemsReadActivity reader) {
		return ((TextView) reader.findViewById(R.id.tv_braille)).getText().toString();
	}

	static String page(poemsReadActivity reader) {
		return ((TextView) reader.findViewById(R.id.tv_bookContent)).getText().toString();
	}

	@Test
	public void poemListOpensTheReaderWithNameAndPicture() {
		startMain();
		tapRow(main, R.id.main_layout_id, 4);
		poemsActivity list = next(poemsActivity.class);
		assertEquals("古诗词学习", ((TextView) list.getWindow().findViewById(R.id.tv_title)).getText().toString());
		ListView rows = listOf(list);
		// There are ten poems. Row 1's name and index are what the reader's intent must carry.
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals("静夜思", ((Map<?, ?>) rows.getAdapter().getItem(1)).get("name"));
		tapRow(rows, 1);
		Intent read = nextIntent();
		assertEquals("静夜思", read.getStringExtra("bookName"));
		assertEquals(1, read.getIntExtra("index", -1));
	}

	@Test
	public void readerShowsPictureAndStepsThroughBrailleWindowsAndPages() {
		poemsReadActivity reader = openPoem(4);
		View picture = reader.findViewById(R.id.iv_bookContent);
		// The poem text is carried as the picture's content description.
		assertTrue(picture.getContentDescription().toString().startsWith("昔人已乘黄鹤去，此地空余黄鹤楼。\n黄鹤一去不复返"));
		assertEquals(R.drawable.denghuanghelou, shadowOf(picture.getBackground()).getCreatedFromResId());

		MainActivity.tts.setmHandler(null);
		showBraille(reader);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.layout_view).getVisibility());
		assertEquals(View.GONE, picture.getVisibility());
		String first = page(reader);
		assertTrue(first.startsWith("\u2813\u280a\u2801 \u281a\u2834"));
		// Each cell becomes its dot digits followed by a comma, with blank cells as 0; this first
		// window has seven cells.
		assertEquals("125,24,1,0,245,356,0,", dots(reader));
		assertEquals("一二五,二四,一,0,二四五,三五六,0,", lastSpoken());

		click(reader, R.id.NextBraille);
		assertEquals("24,3,0,12345,3456,0,125,", dots(reader));
		click(reader, R.id.preBraille);
		assertEquals("125,24,1,0,245,356,0,", dots(reader));

		// the window walks to the end of the page, shows its last cells, then the next page's first
		int windows = (first.length() + 6) / 7;
		for (int i = 1; i < windows; i++) {
			click(reader, R.id.NextBraille);
		}
		String tail = first.substring((windows - 1) * 7);
		// The last window holds only the page's leftover cells, converted the same way.
		assertEquals(((MainActivity.m_usbComm.transCharToBin(tail))), dots(reader));
		click(reader, R.id.NextBraille);
		String second = page(reader);
		assertTrue(!second.equals(first));
		// One more NextBraille after the last window turns the page and shows the new page's first
		// seven cells.
		assertEquals(MainActivity.m_usbComm.transCharToBin(second.substring(0, 7)), dots(reader));

		click(reader, R.id.prePage);
		assertEquals(first, page(reader));
		click(reader, R.id.NextPage);
		assertEquals(second, page(reader));
		click(reader, R.id.NextPage);
		// Past the last page, NextPage only shows a toast.
		assertEquals("已经读完", lastToast());

		click(reader, R.id.btn_chinese);
		assertEquals(View.VISIBLE, picture.getVisibility());
	}

	@Test
	public void speechFinishedMovesTheWindowOnToTheEnd() {
		poemsReadActivity reader = openPoem(1);
		showBraille(reader);
		// With the speech handler left in place, each finished utterance moves the window on until
		// the poem ends.
		assertEquals("已经读完", lastToast());
	}

	@Test
	public void tapOnTheBrailleOpensTheCellDialogAndSendsTheWindow() throws Exception {
		poemsReadActivity reader = brailleWithDisplay(1);
		byte[] frame = tapText(reader);
		// 床 前 : chuang2 qian2 -> [12345][2356] [13][146], spaces blank
		assertArrayEquals(LessonsTest.frame(0x1f, 0x36, 0, 0x05, 0x29, 0, 0x0d), frame);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1黑", dialog.findViewById(R.id.braille_one).getContentDescription());
		assertEquals("6白", dialog.findViewById(R.id.braille_six).getContentDescription());
		assertEquals("下一方", ((TextView) dialog.findViewById(R.id.btn_cancel)).getText());
		// The dialog steps to the window's second cell, dots 2, 3, 5 and 6, so dot 1 is white and
		// dot 2 black.
		dialog.findViewById(R.id.btn_cancel).performClick();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1白", second.findViewById(R.id.braille_one).getContentDescription());
		assertEquals("2黑", second.findViewById(R.id.braille_two).getContentDescription());
	}

	@Test
	public void windowsKeepTheirBlankCellsAndDropLineBreaks() throws Exception {
		poemsReadActivity reader = brailleWithDisplay(0);
		// 敕勒歌 opens with ⠟⠆ ⠇⠮⠁ : seven cells, two of them blank
		assertEquals("12345,23,0,123,2346,1,0,", dots(reader));
		assertEquals("一二三四五,二三,0,一二三,二三四六,一,0,", lastSpoken());
		// a swipe to the right that starts on the text moves the window on, and opens no dialog
		int[] at = new int[2];
		reader.findViewById(R.id.tv_bookContent).getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, at[0] + 155, at[1] + 5, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, at[0] + 305, at[1] + 5, 0));
		// No dialog has been shown so far in this test, so a null result proves the swipe opened
		// none.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The swipe already advanced the window once, so two more clicks reach the fourth window.
		for (int i = 0; i < 2; i++) {
			click(reader, R.id.NextBraille);
		}
		// the fourth window ⠐⠆, a line break, ⠞⠩⠁ : six cells
		assertEquals("5,23,2345,146,1,0,", dots(reader));
		byte[] frame = tapText(reader);
		// Six cells followed by zeros: the line break is not sent as a blank cell.
		assertArrayEquals(LessonsTest.frame(0x10, 0x06, 0x1e, 0x29, 0x01, 0), frame);
	}
}
