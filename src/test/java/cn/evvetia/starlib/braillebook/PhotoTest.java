/*
 * Follows a photo from the camera screen to the braille reading screen, with the OcrServer helper
 * started once for the whole class. photograph renders a line of text, or a blank image, into the
 * file the camera screen uses, so each test controls what recognition sees. takePhoto drives main,
 * the translation screen and the camera result. The tests then wait for recognition to fill the
 * reading screen and check its braille windows, speech and display frame. They also cover the
 * empty-photo retry, both through the reading screen and through main's handler.
 */
package cn.evvetia.starlib.braillebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.bword.bwordActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;
import cn.evvetia.starlib.braillebook.recognize.cameraActivity;

/**
 * Native graphics mode makes drawText actually rasterise glyphs into the PNG that recognition
 * reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTest {

	/**
	 * Nine characters: the first braille window covers the first seven, and the remaining two
	 * appear after NextBraille.
	 */
	static final String LINE = "床前明月光疑是地上";

	@BeforeClass
	public static void startOcrServer() throws Exception {
		// Runs once before any test in the class.
		server("OcrServer", 8093);
	}

	/** What the system camera leaves in the app's photo file: a line of Chinese text, or nothing. */
	static void photograph(String text) throws Exception {
		// At 900 by 160 pixels, with 72 px text on baseline 110, the line fits on one row; an
		// empty string leaves a plain white image.
		Bitmap photo = Bitmap.createBitmap(900, 160, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(72);
		canvas.drawText(text, 40, 110, paint);
		// The photo is written to the file cameraActivity.getPhotoFile returns, before the camera
		// result is delivered.
		try (FileOutputStream out = new FileOutputStream(cameraActivity.getPhotoFile(context()))) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** From the main screen's 汉盲翻译, the photo button and the camera, which returns the photo. */
	Activity takePhoto(String text) throws Exception {
		// Camera permission is granted up front, so the flow reaches the capture intent.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		startMain();
		click(main, R.id.btn_hmtrans);
		HmTransActivity translate = next(HmTransActivity.class);
		click(translate, R.id.btn_photo);
		cameraActivity camera = next(cameraActivity.class);
		// The camera screen asks the system capture intent for a result. The test plays that role
		// by writing the photo and then returning RESULT_OK with no data.
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		photograph(text);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
		return camera;
	}

	static String braille(bwordActivity reading) throws InterruptedException {
		TextView out = reading.findViewById(R.id.tv_braille);
		// Recognition finishes asynchronously, so the braille text is polled until it is
		// non-empty.
		waitFor(() -> out.length() > 0);
		return out.getText().toString();
	}

	@Test
	public void photoIsReadAsBrailleInWindows() throws Exception {
		attachDisplay();
		takePhoto(LINE);
		bwordActivity reading = next(bwordActivity.class);
		TextView text = reading.findViewById(R.id.tv_bword);
		waitFor(() -> text.length() > 0);
		assertEquals(LINE, text.getText().toString());
		// 床前明月光疑是: chuang2 qian2 ming2 yue4 guang1 yi2 shi4
		assertEquals("\u281f\u2836 \u2805\u2829 \u280d\u2821 \u283e \u281b\u2836\u2801 \u280a\u2802 \u2831", braille(reading));
		// Speech reads the Chinese line and then each cell as dot numbers, with 0 for a blank
		// cell.
		assertTrue(lastSpoken().startsWith("床前明月光疑是现在播报盲文：一二三四五,二三五六,0,"));

		((TextView) reading.findViewById(R.id.tv_braille)).setText("");
		click(reading, R.id.NextBraille);
		assertEquals("\u2819\u280a \u2831\u2826", braille(reading));
		click(reading, R.id.preBraille);
		assertEquals("\u281f\u2836 \u2805\u2829 \u280d\u2821 \u283e \u281b\u2836\u2801 \u280a\u2802 \u2831", braille(reading));

		byte[] frame = sentBy(() -> click(reading, R.id.playOrPause));
		// Only the header and the first five cells are compared. 0x1f is dots 1 to 5 and 0x36 is
		// dots 2, 3, 5 and 6, matching the window's first two cells.
		assertArrayEquals(new byte[] { (byte) 0x80, 0x1f, 0x36, 0, 0x05, 0x29 }, Arrays.copyOf(frame, 6));
		AlertDialog cell = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1黑", cell.findViewById(R.id.braille_one).getContentDescription());
		assertEquals("下一方", ((TextView) cell.findViewById(R.id.btn_cancel)).getText());
	}

	@Test
	public void photoWithoutTextOffersTheCameraAgain() throws Exception {
		takePhoto("");
		bwordActivity reading = next(bwordActivity.class);
		// An empty image yields no words: the reading screen finishes, shows a toast and starts
		// the camera again.
		waitFor(() -> reading.isFinishing());
		assertEquals("无法识别", lastToast());
		assertEquals(cameraActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void recognizeEventReadsTheTextOrRetriesTheCamera() throws Exception {
		startMain();
		photograph(LINE);
		// Posting RECOGNIZE_EVENT to main's handler runs recognition on the current photo file
		// without going through the camera screen. The one-element array lets the lambda hand back
		// the intent it captured.
		main.mHandler.sendEmptyMessage(MainActivity.RECOGNIZE_EVENT);
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextIntent()) != null);
		assertEquals(bwordActivity.class.getName(), started[0].getComponent().getClassName());

		photograph("");
		main.mHandler.sendEmptyMessage(MainActivity.RECOGNIZE_EVENT);
		waitFor(() -> (started[0] = nextIntent()) != null);
		assertEquals(cameraActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("无法识别", lastToast());
	}

	@Test
	public void recognisedWordsAreJoinedInOrder() {
		// Words are joined in array order, and the entry with no line field is left out, as the
		// expected string shows.
		String json = "{\"words_result\":[{\"word\":\"床前\",\"line\":1},{\"word\":\"明月光\",\"line\":2},{\"word\":\"末尾\"}]}";
		// getFormatJsonText is private, so it is called by reflection on a bare instance.
		assertEquals("床前明月光", ReflectionHelpers.callInstanceMethod(new bwordActivity(), "getFormatJsonText",
				ReflectionHelpers.ClassParameter.from(String.class, json)));
	}

	@Test
	public void secondPhotoReadsFromItsOwnFirstWindow() throws Exception {
		takePhoto(LINE);
		bwordActivity first = next(bwordActivity.class);
		String window = braille(first);
		((TextView) first.findViewById(R.id.tv_braille)).setText("");
		click(first, R.id.NextBraille);
		braille(first);

		takePhoto(LINE);
		bwordActivity second = next(bwordActivity.class);
		braille(second);
		((TextView) second.findViewById(R.id.tv_braille)).setText("");
		click(second, R.id.NextBraille);
		braille(second);
		click(second, R.id.preBraille);
		// Going back from the second photo's second window must reach its own first window, which
		// matches the first photo's, so no window position carries over between reading screens.
		assertEquals(window, braille(second));
	}
}
