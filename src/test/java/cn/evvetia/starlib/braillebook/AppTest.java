package cn.evvetia.starlib.braillebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.hci.HmTranslator;
import cn.evvetia.starlib.braillebook.json.registerJson;
import cn.evvetia.starlib.braillebook.usbComm.usbComm;

/** Starts the app as a user does (the agreement already accepted) and reads what it shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MainActivity main;

	@Before
	public void resetApp() {
		MainActivity.tts = null;
		MainActivity.m_usbComm = null;
		MainActivity.mbLogin = false;
		usbComm.mbDeviceOPen = false;
		MainActivity.mCn2Braille = null;
		MainActivity.sLoginName = "";
		registerJson.mToken = "";
		ReflectionHelpers.setStaticField(HmTranslator.class, "mHmTranslator", null);
		// the file provider keeps the folders of the first app it served; each test's app has its own
		((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
		context().getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
	}

	/** Starts a stand-in server of stubs/server on this machine unless it already answers. */
	protected static void server(String program, int port) throws Exception {
		if (answers(port)) {
			return;
		}
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/" + program + ".java",
				String.valueOf(port)).redirectErrorStream(true).redirectOutput(new java.io.File("target/" + program + ".log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 200 && !answers(port); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean answers(int port) {
		try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected MainActivity startMain() {
		main = Robolectric.setupActivity(MainActivity.class);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Taps row {@code position} of a list, as a user does. */
	protected static void tapRow(Activity activity, int listId, int position) {
		tapRow((ListView) activity.findViewById(listId), position);
	}

	protected static void tapRow(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
		MainActivity.mbOpenPage = false;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The next activity the app started, which must be of the given class, now running. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> cls) {
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the app's worker threads run until the condition holds (a translation takes about 2 s). */
	protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	protected static Intent nextIntent() {
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String lastToast() {
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String lastSpoken() {
		TextToSpeech engine = ReflectionHelpers.getField(MainActivity.tts, "tts_t");
		return shadowOf(engine).getLastSpokenText();
	}

	/** The USB braille display (vendor 1240, product 0x0053), attached with permission held. */
	protected static UsbDevice attachDisplay() {
		UsbEndpoint out = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface intf = new UsbInterface(0, 0, "display", 0xff, 0, 0);
		intf.setEndpoints(new Parcelable[] { out });
		UsbConfiguration config = new UsbConfiguration(1, "c", 0, 50);
		config.setInterfaces(new Parcelable[] { intf });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1240, 0x0053, 0, 0, 0, null, null, "1",
				new UsbConfiguration[] { config }, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		UsbManager manager = (UsbManager) context().getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, true);
		return device;
	}

	/** The first frame the action writes to the display's bulk endpoint (the connection re-claims its interface after each transfer, which starts a new stream). */
	/** A step of a test that may wait for the app's worker threads. */
	protected interface Step {
		void run() throws Exception;
	}

	protected static byte[] sentBy(Step action) throws Exception {
		UsbDeviceConnection connection = ReflectionHelpers.getField(MainActivity.m_usbComm, "mUsbConnection");
		InputStream display = shadowOf(connection).getOutgoingDataStream();
		action.run();
		ShadowLooper.idleMainLooper();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		while (display.available() > 0) {
			bytes.write(display.read());
		}
		return bytes.toByteArray();
	}
}
