/*
 * Requests made before the translator reports initialisation code 0 are held, keeping only the
 * latest, and are sent once it does. After a non-zero code, new text is only stored. This object
 * is the single lock guarding the ready flag and the held text in both the callback and the public
 * methods.
 */
package cn.evvetia.starlib.braillebook.recognize;

import android.content.Context;
import android.os.Message;

import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.hci.HmTranslator;
import cn.evvetia.starlib.braillebook.hci.InitListener;
import cn.evvetia.starlib.braillebook.hci.OnCompletionListener;

/**
 * 汉盲翻译：由 HmTranslator 翻译，结果以消息 16（盲文点位字符串）发给 MainActivity.mBrailleHandler
 */
public class CN2Braille {

	public static final int BRAILLE_TRANS_RESULT = 16;

	private final HmTranslator mTranslator = HmTranslator.getInstance();
	private boolean mbReady = false;
	private String mPending = null;

	public CN2Braille(Context context) {
		mTranslator.initial(context.getApplicationContext(), new InitListener() {
			@Override
			public void onCompletion(int code) {
				synchronized (CN2Braille.this) {
					mbReady = code == 0;
					if (mbReady && mPending != null) {
						translate(mPending);
					}
					// The held text is cleared on success or failure, so a held request runs at
					// most once.
					mPending = null;
				}
			}
		});
	}

	public synchronized void Cn2BrailleRun(String chinese) {
		if (mbReady) {
			translate(chinese);
		} else {
			mPending = chinese;
		}
	}

	public synchronized void transStop() {
		mPending = null;
		mTranslator.stop();
	}

	private void translate(String chinese) {
		mTranslator.translate(chinese, new OnCompletionListener() {
			@Override
			public void onCompletion(String text, long recogSource, String[] sysKeyWords) {
				if (MainActivity.mBrailleHandler != null) {
					// A null text is passed on as a null object rather than converted. With no
					// handler set, the result is dropped.
					Message msg = MainActivity.mBrailleHandler.obtainMessage(BRAILLE_TRANS_RESULT,
							text == null ? null : new AscII2Braille().getBraillePointFromAscii(text));
					MainActivity.mBrailleHandler.sendMessage(msg);
				}
			}
		});
	}
}
