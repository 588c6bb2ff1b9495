package cn.evvetia.starlib.braillebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.baseReadNavActivity;
import cn.evvetia.starlib.braillebook.hci.FullTokenizer;
import cn.evvetia.starlib.braillebook.recognize.AscII2Braille;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;

public class TranslateTest extends AppTest {

	static String braille(HmTransActivity screen, String chinese) throws InterruptedException {
		TextView out = screen.findViewById(R.id.tv_braille);
		out.setText("");
		((EditText) screen.findViewById(R.id.et_chinese)).setText(chinese);
		click(screen, R.id.btn_translate);
		waitFor(() -> out.length() > 0);
		return out.getText().toString();
	}

	/** 汉盲翻译 from the main screen. */
	HmTransActivity openTranslation() {
		startMain();
		click(main, R.id.btn_hmtrans);
		return next(HmTransActivity.class);
	}

	@Test
	public void mainScreenTranslatesSpeaksAndSendsToTheDisplay() throws Exception {
		attachDisplay();
		HmTransActivity screen = openTranslation();
		assertEquals("汉盲翻译", ((TextView) screen.getWindow().findViewById(R.id.tv_title)).getText().toString());

		click(screen, R.id.btn_translate);
		assertEquals("请输入要翻译的中文", lastToast());

		byte[] frame = sentBy(() ->
				// 我 wo3 (tone left out), 有 you3 (left out), 3 with the number sign, 书 shu1, 和 he2, A and b
				assertEquals("\u2815 \u2833 \u283c\u2809 \u2831\u2825\u2801\u2810 \u2820\u2801 \u2813\u2822 \u2830\u2803\u2810\u2806",
						braille(screen, "我有3书，A和b。")));
		assertArrayEquals(new byte[] { (byte) 0x80, 0x15, 0, 0x33, 0, 0x3c, 0x09 }, Arrays.copyOf(frame, 7));
		assertTrue(lastSpoken().startsWith("我有3书，A和b。现在播报盲文：一三五,0,一二五六,0,三四五六,一四,"));
	}

	@Test
	public void otherScreensOpenItWithoutTitle() throws Exception {
		startMain();
		tapRow(main, R.id.main_layout_id, 0);
		baseReadNavActivity lessons = next(baseReadNavActivity.class);
		click(lessons, R.id.btn_hmtrans);
		HmTransActivity screen = next(HmTransActivity.class);
		assertEquals("汉盲翻译", ((TextView) screen.getWindow().findViewById(R.id.tv_title)).getText().toString());
		// 静 jing4 leaves its tone out, 夜 ye4 keeps it; 思 si1 is written with its initial and tone
		assertEquals("\u281b\u2821 \u2811\u2806 \u280e\u2801", braille(screen, "静夜思"));
	}

	@Test
	public void mainActivityTranslatesAndStopsThroughCN2Braille() throws Exception {
		startMain();
		List<String> results = new ArrayList<>();
		MainActivity.setCNEvent(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 16) {
					results.add((String) msg.obj);
				}
			}
		});
		MainActivity.setCNToBraille("天");
		waitFor(() -> results.size() > 0);
		assertEquals(Arrays.asList("\u281e\u2829\u2801"), results);

		MainActivity.setCNToBraille("地");
		MainActivity.setTransStop();
		Thread.sleep(2500);
		waitFor(() -> false);
		assertEquals(1, results.size());
	}

	@Test
	public void fullTokenizerGivesOneVocabTokenPerCharacter() {
		Map<String, Integer> vocab = new HashMap<>();
		for (String token : new String[] { "[UNK]", "[CLS]", "天", "a" }) {
			vocab.put(token, vocab.size());
		}
		FullTokenizer tokenizer = new FullTokenizer(vocab, true);
		assertEquals(Arrays.asList("天"), tokenizer.tokenize("天"));
		assertEquals(Arrays.asList("a"), tokenizer.tokenize("A"));
		assertEquals(Arrays.asList("[UNK]"), tokenizer.tokenize(" "));
		assertEquals(Arrays.asList("[UNK]"), tokenizer.tokenize("地"));
		assertEquals(Arrays.asList(1, 2, 0), tokenizer.convertTokensToIds(Arrays.asList("[CLS]", "天", "[UNK]")));
	}

	@Test
	public void toneAndSpacingRulesOnChosenInputs() throws Exception {
		HmTransActivity screen = openTranslation();
		// 他 before a word boundary is abbreviated to its initial; 的 to d; 她 and 它 have marks of their own
		assertEquals("\u281e \u2819 \u281e\u2801 \u2808\u281e", braille(screen, "他的她它"));
		// a fourth tone after b is left out, a second tone after m too; 一 yi1 is written bare
		assertEquals("\u2803\u2825 \u280d\u2826 \u280a", braille(screen, "不忙一"));
	}

	@Test
	public void asciiToBrailleTable() {
		AscII2Braille table = new AscII2Braille();
		assertEquals("\u2801\u2803 \u283c\u283f", table.getBraillePointFromAscii("Ab #="));
		assertEquals("\u2820\u2830\u2810\u2808", table.getBraillePointFromAscii(",;\"@"));
	}

	@Test
	public void longSentenceIsShownWholeAndTheDisplayGetsItsFirstFortyCells() throws Exception {
		attachDisplay();
		HmTransActivity screen = openTranslation();
		String[] shown = new String[1];
		byte[] frame = sentBy(() -> shown[0] = braille(screen, "今天我们一起读古诗词，鲲鹏展翅九万里，春眠不觉晓处处闻啼鸟。"));
		// 古诗词 gu3 shi1 ci and 鲲鹏展翅 kun1 peng zhan3 chi4, from the full character tables
		assertTrue(shown[0].contains("\u281b\u2825\u2804 \u2831\u2801 \u2809\u2810 \u2805\u2812\u2801 \u280f\u283c \u280c\u2827\u2804 \u281f\u2806"));
		// every cell, blanks too, is spoken
		assertEquals(shown[0].length(), lastSpoken().split("：")[1].split(",").length);
		byte[] cells = new byte[41];
		cells[0] = (byte) 0x80;
		for (int i = 0; i < 40; i++) {
			cells[i + 1] = (byte) (shown[0].charAt(i) == ' ' ? 0 : shown[0].charAt(i) - 0x2800);
		}
		assertArrayEquals(cells, frame);
	}
}
