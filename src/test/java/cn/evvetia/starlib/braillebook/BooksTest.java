/*
 * Drives the braille book part of the app in Robolectric against the library server on port 8082:
 * the categories screen, the online library, downloads in docx, doc, zip and rar form, the reader
 * with its speech and USB display output, history, favourites and voice settings. It also calls
 * the catalogue parser, the archive extractors, the downloader and the document readers directly.
 * The helpers build on one another: openCategories logs in and opens the categories, openCategory
 * walks the root list into one category's books, and openReader fits a speech engine and opens a
 * book. Downloads and translation run on worker threads, so started and waitFor poll while idling
 * the main looper.
 */
package cn.evvetia.starlib.braillebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.download.BrailleOnlineNavActivity;
import cn.evvetia.starlib.braillebook.download.BrailleTouchActivity;
import cn.evvetia.starlib.braillebook.download.DownLoaderTask;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;
import cn.evvetia.starlib.braillebook.download.UnzipFile;
import cn.evvetia.starlib.braillebook.download.docxRead;
import cn.evvetia.starlib.braillebook.generalbrailleapp.Braille_ClassifyActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.Util;
import cn.evvetia.starlib.braillebook.json.EBrailleJson;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;
import cn.evvetia.starlib.braillebook.voice.ttsSynthesizer;
import cn.evvetia.starlib.braillebook.voice.voiceSettingActivity;

import com.github.maoabc.unrar.RarFile;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BooksTest extends AppTest {

	/**
	 * Holds the documents and archives that the parsing tests open straight from disk, without
	 * going through the server.
	 */
	static final String FILES = "stubs/server/library/files/";
	/** 静夜思 in braille, as the reader shows it (blank cells dropped) */
	static final String JINGYESI = "\u281f\u2836\u2805\u2829\u280d\u2821\u283e\u281b\u2836\u2801\u2810";

	@BeforeClass
	public static void startLibraryServer() throws Exception {
		// server returns at once when the port already answers, so the tests of this class share
		// one server process.
		server("LibraryServer", 8082);
	}

	/** Logged in (as loginActivity leaves it), the book categories from the main screen. */
	Braille_ClassifyActivity openCategories() {
		startMain();
		// Set after startMain and before the book button is tapped; next then demands that the
		// categories screen was the one started.
		MainActivity.mbLogin = true;
		click(main, R.id.btn_brailleBook);
		return next(Braille_ClassifyActivity.class);
	}

	/** Taps a row of a library list; the list's one-second double-tap guard is let go at once. */
	static void tap(Activity activity, int row) {
		tapRow(activity, R.id.listview, row);
		// tapRow clears only MainActivity.mbOpenPage; the library screens keep their own flag, and
		// leaving it set would swallow the next tap within the second.
		BrailleOnlineNavActivity.mbOpenPage = false;
	}

	static ListView list(Activity activity) {
		return activity.findViewById(R.id.listview);
	}

	static String[] keys(Activity activity) {
		ListView list = list(activity);
		// A list whose data has not arrived yet has no adapter, which counts as zero rows, so
		// waitFor conditions can poll it from the start.
		String[] keys = new String[list.getAdapter() == null ? 0 : list.getAdapter().getCount()];
		for (int i = 0; i < keys.length; i++) {
			// Library rows are maps; "key" holds the title that the assertions compare.
			keys[i] = ((Map<?, ?>) list.getAdapter().getItem(i)).get("key").toString();
		}
		return keys;
	}

	/** The screen last opened by started(), to end it as the system does. */
	org.robolectric.android.controller.ActivityController<?> controller;

	<T extends Activity> T started(Class<T> cls) throws InterruptedException {
		Intent[] intent = new Intent[1];
		// The one-element array lets the lambda keep the intent it pops; polling stops at the
		// first started activity or after about 10 s (200 rounds of 50 ms).
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), intent[0].getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<T> opened = Robolectric.buildActivity(cls, intent[0]).setup();
		// Kept so a test can pause, stop and destroy the reader as the system would, and then read
		// the position it saved.
		controller = opened;
		return opened.get();
	}

	BrailleOnlineNavActivity openCategory(int row) throws InterruptedException {
		tapRow(openCategories(), R.id.listview, 0);
		BrailleOnlineNavActivity root = next(BrailleOnlineNavActivity.class);
		// The root lists the server's two categories; the category's books come in a separate
		// load, which is awaited before the list is returned.
		waitFor(() -> keys(root).length == 2);
		tap(root, row);
		BrailleOnlineNavActivity books = next(BrailleOnlineNavActivity.class);
		waitFor(() -> keys(books).length > 0);
		return books;
	}

	@Test
	public void categoriesOpenTheirScreens() {
		Braille_ClassifyActivity categories = openCategories();
		assertEquals("盲文书籍", ((TextView) categories.getWindow().findViewById(R.id.tv_title)).getText().toString());
		ListView rows = list(categories);
		assertEquals("在线书库,我的收藏,阅读历史,语音设置", rows.getAdapter().getItem(0) + "," + rows.getAdapter().getItem(1) + ","
				+ rows.getAdapter().getItem(2) + "," + rows.getAdapter().getItem(3));
		tapRow(categories, R.id.listview, 0);
		assertEquals("在线书库", nextIntent().getStringExtra("title"));
		tapRow(categories, R.id.listview, 1);
		Intent favourites = nextIntent();
		assertEquals("1", favourites.getStringExtra("com.onine.index"));
		assertEquals("1", favourites.getStringExtra("com.online.callout"));
		tapRow(categories, R.id.listview, 2);
		assertEquals("2", nextIntent().getStringExtra("com.online.callout"));
		tapRow(categories, R.id.listview, 3);
		assertEquals(voiceSettingActivity.class.getName(), nextIntent().getComponent().getClassName());
		click(categories, R.id.btn_hmtrans);
		assertEquals(HmTransActivity.class.getName(), nextIntent().getComponent().getClassName());
		click(categories, R.id.btn_myself);
		assertEquals(UserExActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(categories.isFinishing());
	}

	@Test
	public void libraryListsCategoriesBooksPagesAndSearches() throws Exception {
		tapRow(openCategories(), R.id.listview, 0);
		BrailleOnlineNavActivity root = next(BrailleOnlineNavActivity.class);
		waitFor(() -> keys(root).length == 2);
		assertArrayEquals(new String[] { "古诗词", "盲文入门" }, keys(root));

		tap(root, 0);
		BrailleOnlineNavActivity books = next(BrailleOnlineNavActivity.class);
		waitFor(() -> keys(books).length > 0);
		// The first page brings ten of the category's twelve books; the rest arrive only when the
		// end of the list is reached.
		assertEquals(10, keys(books).length);
		Map<?, ?> first = (Map<?, ?>) list(books).getAdapter().getItem(0);
		assertEquals("静夜思", first.get("key"));
		assertEquals("李白", first.get("author"));
		assertEquals("古诗《静夜思》的盲文版。", first.get("content"));
		// Cover images load after the text rows, so the image entry is awaited on its own.
		waitFor(() -> ((Map<?, ?>) list(books).getAdapter().getItem(0)).get("image") != null);
		assertNotNull(((Map<?, ?>) list(books).getAdapter().getItem(0)).get("image"));

		scrollToEnd(books);
		// Index 11 is the last of twelve rows: the second page's two books follow the first ten.
		assertEquals("古诗续集", keys(books)[11]);

		((EditText) root.findViewById(R.id.tf_search)).setText("池");
		// A search replaces the root's categories with matching titles; the wait ends once the
		// first row is no longer the category name.
		click(root, R.id.bt_search);
		waitFor(() -> !keys(root)[0].equals("古诗词"));
		assertArrayEquals(new String[] { "池上", "小池" }, keys(root));
		((EditText) root.findViewById(R.id.tf_search)).setText("没有这本书");
		click(root, R.id.bt_search);
		waitFor(() -> keys(root).length == 0);
		// A search with no match leaves zero rows rather than keeping the old results.
		assertEquals(0, keys(root).length);
	}

	/** The list reports that it was scrolled to its end, and the next page comes in. */
	static void scrollToEnd(BrailleOnlineNavActivity books) throws InterruptedException {
		// onScroll(first 5, visible 5, total 10) puts the last visible row at 5 + 5 = 10, equal to
		// the total, which the list takes as its end; it answers by loading the next page of two
		// books.
		ListView rows = list(books);
		((android.widget.AbsListView.OnScrollListener) ReflectionHelpers.getField(rows, "mOnScrollListener")).onScroll(rows, 5, 5, 10);
		waitFor(() -> keys(books).length == 12);
	}

	@Test
	public void booksOpenInEachForm() throws Exception {
		BrailleOnlineNavActivity books = openCategory(0);
		scrollToEnd(books);
		tap(books, 0);
		// The book is fetched and unpacked on a worker thread, and the app speaks this notice
		// meanwhile.
		assertEquals("解压中，请稍侯", lastSpoken());
		BrailleTouchActivity docx = started(BrailleTouchActivity.class);
		assertEquals("静夜思.docx", docx.getIntent().getStringExtra("name"));
		File downloaded = new File(docx.getIntent().getStringExtra("url"));
		// The path and modification time are kept to show later that a second open reuses this
		// download.
		long when = downloaded.lastModified();

		tap(books, 1);
		BrailleTouchActivity doc = started(BrailleTouchActivity.class);
		// A .doc book reaches the reader with a style extra that marks it as doc.
		assertEquals("doc|", doc.getIntent().getStringExtra("style"));

		tap(books, 10);
		BrailleOnlineNavActivity zip = started(BrailleOnlineNavActivity.class);
		// Rows 10 and 11 are archives; opening one lists the documents inside it, compared as sets
		// so that their order does not count.
		assertEquals(new TreeSet<>(Arrays.asList("wanglushanpubu.docx", "xiaochi.docx")), new TreeSet<>(Arrays.asList(keys(zip))));
		tap(books, 11);
		BrailleOnlineNavActivity rar = started(BrailleOnlineNavActivity.class);
		assertEquals(new TreeSet<>(Arrays.asList("chishang.docx", "wangdongting.docx")), new TreeSet<>(Arrays.asList(keys(rar))));
		tap(rar, 0);
		assertEquals(BrailleTouchActivity.class.getName(), nextIntent().getComponent().getClassName());

		// More than a second passes before the first book is opened again.
		Thread.sleep(1100);
		tap(books, 0);
		BrailleTouchActivity again = started(BrailleTouchActivity.class);
		assertEquals(downloaded.getPath(), again.getIntent().getStringExtra("url"));
		// The same path and an unchanged modification time show that the file on disk was opened
		// again, not downloaded anew.
		assertEquals(when, downloaded.lastModified());
	}

	/** Opens a book in the reader; speech that never finishes keeps the reader on its first window. */
	BrailleTouchActivity openReader(int row) throws Exception {
		BrailleOnlineNavActivity books = openCategory(0);
		// The handler the reader passes in is dropped here, which is how the speech that never
		// finishes is obtained.
		MainActivity.tts = new ttsSynthesizer() {
			@Override
			public void setmHandler(android.os.Handler handler) {
			}
		};
		// The engine is started with the main screen as its context before the book is tapped, so
		// the reader finds it in MainActivity.tts.
		MainActivity.tts.initTTS(main, null);
		tap(books, row);
		return started(BrailleTouchActivity.class);
	}

	@Test
	public void readerMovesOnWhenSpeechFinishes() throws Exception {
		// Without openReader's engine, each finished utterance advances the reader, so by the time
		// the reader is started it has gone through the whole book.
		tap(openCategory(0), 0);
		BrailleTouchActivity reader = started(BrailleTouchActivity.class);
		assertEquals("已经读完", lastToast());
		// nTotalRead ends at 49 once the whole poem has been read.
		assertEquals(49, (int) ReflectionHelpers.getField(reader, "nTotalRead"));
	}

	static String page(BrailleTouchActivity reader) {
		return ((TextView) reader.findViewById(R.id.tv_bword)).getText().toString();
	}

	static String dots(BrailleTouchActivity reader) {
		return ((TextView) reader.findViewById(R.id.tv_braille)).getText().toString();
	}

	@Test
	public void readerShowsSpeaksAndSendsTheBook() throws Exception {
		attachDisplay();
		BrailleTouchActivity reader = openReader(0);
		assertEquals(JINGYESI, page(reader).substring(0, JINGYESI.length()));
		// Each cell shown is its raised dots written as Chinese numerals, one cell per comma, and
		// the same text is spoken; the first window holds seven cells.
		assertEquals("一二三四五,二三五六,一三,一四六,一三四,一六,二三四五六,", dots(reader));
		assertEquals(dots(reader), lastSpoken());
		click(reader, R.id.NextBraille);
		// NextBraille moves on to the following window of cells.
		assertEquals("一二四五,二三五六,一,五,", dots(reader).substring(0, 14));

		// sentBy captures what playOrPause writes to the attached display; only the first five
		// bytes of the frame are fixed here.
		byte[] frame = sentBy(() -> click(reader, R.id.playOrPause));
		assertArrayEquals(new byte[] { (byte) 0x80, 0x1b, 0x36, 0x01, 0x10 }, Arrays.copyOf(frame, 5));
		AlertDialog cell = ShadowAlertDialog.getLatestAlertDialog();
		// playOrPause also opens a one-cell dialog whose dots describe themselves to screen
		// readers by number, followed by 黑 or 白.
		assertEquals("1黑", cell.findViewById(R.id.braille_one).getContentDescription());
		assertEquals("3白", cell.findViewById(R.id.braille_three).getContentDescription());
		assertEquals("下一方", ((TextView) cell.findViewById(R.id.btn_cancel)).getText());
		// The dialog's 下一方 button moves it on to the next cell, where dot 2 reads 黑.
		cell.findViewById(R.id.btn_cancel).performClick();
		assertEquals("2黑", ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.braille_two).getContentDescription());

		click(reader, R.id.NextPage);
		// The poem fits on one page, so NextPage ends the book with the read-to-the-end toast.
		assertEquals("已经读完", lastToast());
	}

	@Test
	public void readerMenuChangesSpeedAndVolumeAddsFavouriteAndKeepsThePlace() throws Exception {
		BrailleTouchActivity reader = openReader(0);
		reader.getWindow().findViewById(R.id.RightMenu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		PopupMenu.OnMenuItemClickListener items = shadowOf(menu).getOnMenuItemClickListener();
		// Menu items 0, 2 and 4 raise the speed, raise the volume and add a favourite; each one
		// answers by speech or by a toast.
		items.onMenuItemClick(menu.getMenu().getItem(0));
		assertEquals("语速加快", lastSpoken());
		TextToSpeech engine = ReflectionHelpers.getField(MainActivity.tts, "tts_t");
		// After one speed-up, the engine's rate parameter is 200.
		assertEquals(200, ((Bundle) ReflectionHelpers.getField(engine, "mParams")).getInt("rate"));
		items.onMenuItemClick(menu.getMenu().getItem(2));
		assertEquals("音量增加", lastSpoken());
		items.onMenuItemClick(menu.getMenu().getItem(4));
		assertEquals("收藏成功", lastToast());
		// The favourite is stored as a pipe-separated record that begins with the book name.
		assertTrue(Util.getPrefenceString(reader, 1).startsWith("bookName-静夜思|"));

		click(reader, R.id.NextBraille);
		String place = dots(reader);
		controller.pause().stop().destroy();
		// Destroying the reader saves its place under the file name; the first window held seven
		// cells, so one NextBraille leaves start at 7.
		assertEquals("section=0|start=7|", Util.getBookInfoPreference(reader, "静夜思.docx"));
		BrailleTouchActivity again = openReader(0);
		// Reopening the same book resumes at that saved window.
		assertEquals(place, dots(again));
	}

	@Test
	public void historyAndFavouritesOpenDeleteAndEmpty() throws Exception {
		openReader(0);
		// Opening the reader recorded the book in the history, which is row 2 of the categories.
		tapRow(openCategories(), R.id.listview, 2);
		BrailleOnlineNavActivity history = next(BrailleOnlineNavActivity.class);
		waitFor(() -> keys(history).length == 1);
		assertArrayEquals(new String[] { "静夜思" }, keys(history));
		// The raw history record is kept so that the withdrawn-book records below can be built
		// from it.
		String read = Util.getHistoryPrefenceString(history, 1);
		android.view.View row = list(history).getAdapter().getView(0, null, list(history));
		// bt_open in a history row opens that book in the reader again.
		row.findViewById(R.id.bt_open).performClick();
		started(BrailleTouchActivity.class);

		tapRow(openCategories(), R.id.listview, 1);
		next(BrailleOnlineNavActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// No favourite was added in this test, so the favourites screen opens on this empty-list
		// dialog.
		assertEquals("当前没有记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		BrailleOnlineNavActivity books = openCategory(0);
		// Row 1, 村居, is read too, which gives two history entries.
		tap(books, 1);
		started(BrailleTouchActivity.class);
		tapRow(openCategories(), R.id.listview, 2);
		BrailleOnlineNavActivity both = next(BrailleOnlineNavActivity.class);
		waitFor(() -> keys(both).length == 2);
		// bt_del on row 0 removes 静夜思 only.
		list(both).getAdapter().getView(0, null, list(both)).findViewById(R.id.bt_del).performClick();
		waitFor(() -> keys(both).length == 1);
		assertArrayEquals(new String[] { "村居" }, keys(both));
		// bt_empty clears the rest, and the first stored history record becomes empty.
		list(both).getAdapter().getView(0, null, list(both)).findViewById(R.id.bt_empty).performClick();
		waitFor(() -> keys(both).length == 0);
		assertEquals("", Util.getHistoryPrefenceString(both, 1));

		// A book read before that the library has since withdrawn (B099) opens nothing, and the others still open.
		context().getSharedPreferences("history", 0).edit().putInt("historyIndex", 2)
				.putString("history1", read.replace("B001", "B099")).putString("history2", read).commit();
		tapRow(openCategories(), R.id.listview, 2);
		BrailleOnlineNavActivity withdrawn = next(BrailleOnlineNavActivity.class);
		waitFor(() -> keys(withdrawn).length == 2);
		// The first row holds the B099 record and opens nothing; the test waits for the screen's
		// mbCanRarFile flag before it opens the second row.
		list(withdrawn).getAdapter().getView(0, null, list(withdrawn)).findViewById(R.id.bt_open).performClick();
		ShadowLooper.idleMainLooper();
		waitFor(() -> withdrawn.mbCanRarFile);
		list(withdrawn).getAdapter().getView(1, null, list(withdrawn)).findViewById(R.id.bt_open).performClick();
		started(BrailleTouchActivity.class);
	}

	@Test
	public void voiceSettingsApplySpeedAndPitch() {
		Braille_ClassifyActivity categories = openCategories();
		tapRow(categories, R.id.listview, 3);
		voiceSettingActivity voice = next(voiceSettingActivity.class);
		tapRow(voice, R.id.listview, 0);
		AlertDialog speed = ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 of the speed list is chosen.
		shadowOf(speed).clickOnItem(3);
		ShadowLooper.idleMainLooper();
		TextToSpeech engine = ReflectionHelpers.getField(MainActivity.tts, "tts_t");
		// "50" is five times the normal rate (100)
		assertEquals(500, ((Bundle) ReflectionHelpers.getField(engine, "mParams")).getInt("rate"));
		assertEquals("语速", lastSpoken());
		tapRow(voice, R.id.listview, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		// Item 0 of the pitch list sets pitch 100, and each setting is announced by its name.
		assertEquals(100, ((Bundle) ReflectionHelpers.getField(engine, "mParams")).getInt("pitch"));
		assertEquals("语调", lastSpoken());
	}

	@Test
	public void catalogueParsingAndArchives() throws Exception {
		EBrailleJson json = new EBrailleJson();
		// getJsonFromList with type 0 returns the category array.
		JSONArray categories = json.getJsonFromList(0, null, null, null, null);
		assertEquals("古诗词", categories.getJSONObject(0).getString("CategoryName"));
		// Type 1 asks category 01 for page 2 at 10 books per page; of its twelve books, only two
		// are left for that page.
		assertEquals(2, json.getJsonFromList(1, "01", null, "2", "10").length());
		// Type 2 looks up book B012, whose FileList points at the rar archive.
		assertEquals("more.rar", new File(json.getJsonFromList(2, "B012", null, null, null).getJSONObject(0).getString("FileList")).getName());

		File out = new File(context().getFilesDir(), "unpacked");
		out.mkdirs();
		// Each archive unpacks into a folder of its own name, poems and more.
		UnzipFile.unzip(FILES + "poems.zip", out.getPath());
		assertTrue(new File(out, "poems/xiaochi.docx").isFile());
		new RarFile(FILES + "more.rar").extractAll(out.getPath(), null);
		assertTrue(new File(out, "more/chishang.docx").isFile());
		// the books of every folder are listed
		assertEquals(4, BrailleOnlineNavActivity.getAllFiles(out.getPath(), ".docx").length());

		// a file the library lacks is no book: nothing is saved, and the failure is told
		int[] told = { 1 };
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// told starts at 1, so any message the task sends ends the wait.
				told[0] = msg.what;
			}
		};
		// execute runs the download off the main thread; waitFor idles the main looper so that the
		// handler receives the result.
		new DownLoaderTask("http://127.0.0.1:8082/files/none.docx", out.getPath(), "none.docx", context(), handler).execute();
		waitFor(() -> told[0] != 1);
		assertEquals(DownLoaderTask.DOWN_FAILED, told[0]);
		// The failed download leaves no file behind.
		assertFalse(new File(out, "none.docx").exists());
	}

	@Test
	public void documentsAreReadAndGlyphsMappedToBraille() throws Exception {
		// Both readers return the text as the braille font's private-use glyphs, not as Unicode
		// braille cells.
		String docx = docxRead.testReadByDocx(FILES + "jingyesi.docx");
		String doc = docxRead.testReadByDoc(FILES + "cunju.doc");
		assertEquals('\ue252', docx.charAt(0));
		assertTrue(doc.contains("\ue273"));
		BrailleTouchActivity reader = openReader(0);
		// each glyph of the braille font becomes its cell, up to the last one
		assertEquals("\u281f\u2836\u2810", reader.BrailleAscii2Point("\ue252\ue269\ue243"));
		// The history record is a series of pipe-separated key-value tokens; its first 63
		// characters are the name and URL tokens.
		assertEquals("bookName-静夜思|bookUrl-http://127.0.0.1:8082/files/jingyesi.docx|", Util.getHistoryPrefenceString(reader, 1).substring(0, 63));
		assertEquals("静夜思", Util.getValidData(Util.token_bookName, Util.getHistoryPrefenceString(reader, 1)));
		// getValidData pulls out one token's value, and the sValue token holds the book id.
		assertEquals("B001", Util.getValidData(Util.token_sValue, Util.getHistoryPrefenceString(reader, 1)));
	}

	/** On a small screen 登黄鹤楼 takes two pages; 上一页 and 上一句 go back, and do so in a book from the RAR archive. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w240dp-h240dp")
	public void readerPagesBackInEachFormAndAfterTheEnd() throws Exception {
		// Row 5 is the poem that needs two pages on this 240 by 240 dp screen.
		BrailleTouchActivity reader = openReader(5);
		String first = page(reader);
		click(reader, R.id.LastPage);
		assertEquals("已经是第一页", lastToast());
		click(reader, R.id.NextPage);
		String second = page(reader);
		// The second page is not empty and is no part of the first page.
		assertTrue(!second.isEmpty() && !first.contains(second));
		click(reader, R.id.LastPage);
		String back = page(reader);
		// Going back from the second page shows a page that ends the first, not necessarily the
		// whole first page.
		assertTrue(first.endsWith(back));
		click(reader, R.id.NextPage);
		// NextPage from there lands on the second page again.
		assertEquals(second, page(reader));
		click(reader, R.id.preBraille);
		// preBraille at the start of a page returns to the previous page's text.
		assertEquals(back, page(reader));
		// The dots shown are the last seven cells of that page, converted and formatted as for
		// speech, so the window stands at the page's end.
		assertEquals(linkLinesActivity.formatBrailleVoice(MainActivity.m_usbComm.transCharToBin(back.substring(back.length() - 7))), dots(reader));
		click(reader, R.id.LastPage);
		// LastPage from there returns to a page that starts the book.
		assertTrue(first.startsWith(page(reader)));

		// read to the end, then opened again: it pages back from the end
		for (int i = 0; i < 5 && !"已经读完".equals(lastToast()); i++) {
			// Pages forward at most five times, stopping at the read-to-the-end toast.
			click(reader, R.id.NextPage);
		}
		controller.pause().stop().destroy();
		BrailleTouchActivity again = openReader(5);
		click(again, R.id.LastPage);
		// The reopened book resumes at its end, and LastPage shows a page that ends the whole
		// text.
		assertTrue((first + second).endsWith(page(again)));

		BrailleOnlineNavActivity books = openCategory(0);
		scrollToEnd(books);
		// Row 11 is the rar archive, and its first document goes to the reader.
		tap(books, 11);
		tap(started(BrailleOnlineNavActivity.class), 0);
		BrailleTouchActivity rar = started(BrailleTouchActivity.class);
		String page = page(rar);
		click(rar, R.id.preBraille);
		// At the start of the first page, preBraille leaves the page as it is.
		assertEquals(page, page(rar));
		click(rar, R.id.LastPage);
		assertEquals("已经是第一页", lastToast());
	}
}
