/*
 * Lets the user type Chinese, sends it through MainActivity for translation, and handles the
 * message-16 result in mHandler. There the braille cells are shown, turned by m_usbComm into a dot
 * string for speech, and their leading cells are sent to the device. The photo button hands off to
 * cameraActivity, and three bottom buttons leave for study, books or the personal centre.
 */
package cn.evvetia.starlib.braillebook.recognize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.Braille_ClassifyActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;
import cn.evvetia.starlib.braillebook.regAndLog.loginActivity;
import cn.evvetia.starlib.braillebook.usbComm.usbComm;

/**
 * 汉盲翻译：输入中文，翻译为盲文后显示、播报并发送到点显器；也可拍照识别
 */
public class HmTransActivity extends Activity {

	private EditText et_chinese = null;
	private TextView tv_braille = null;

	/** 接收 CN2Braille 的翻译结果（消息 16） */
	Handler mHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so handleMessage runs there
		// and may touch the views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CN2Braille.BRAILLE_TRANS_RESULT) {
				String sBraille = (String) msg.obj;
				// A null result means the translation failed; nothing is shown, spoken or sent.
				if (sBraille == null) {
					Toast.makeText(HmTransActivity.this, "翻译失败", Toast.LENGTH_LONG).show();
					return;
				}
				tv_braille.setText(sBraille);
				String sPoint = MainActivity.m_usbComm.transCharToBin(sBraille);
				// Speaks the typed Chinese first, then the dot string as formatted by
				// linkLinesActivity.
				MainActivity.tts.speak(et_chinese.getText() + "现在播报盲文：" + linkLinesActivity.formatBrailleVoice(sPoint));
				// the display holds 40 cells: it gets the first of them
				MainActivity.m_usbComm.device_sendData(sBraille.substring(0, Math.min(sBraille.length(), usbComm.BRAILLE_POINT_NUM)));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; the title layout is applied right after the
		// content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hm_trans);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
		getWindow().findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String title = getIntent().getStringExtra("title");
		((TextView) getWindow().findViewById(R.id.tv_title)).setText(title != null ? title : "汉盲翻译");

		et_chinese = (EditText) findViewById(R.id.et_chinese);
		tv_braille = (TextView) findViewById(R.id.tv_braille);
		findViewById(R.id.btn_translate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sChinese = et_chinese.getText().toString().trim();
				// Blank or whitespace-only input is refused before any translation starts.
				if (sChinese.length() == 0) {
					Toast.makeText(HmTransActivity.this, "请输入要翻译的中文", Toast.LENGTH_LONG).show();
					return;
				}
				// mHandler is handed over before the text, so the handler that shows the result is
				// in place when the request goes out.
				MainActivity.setCNEvent(mHandler);
				MainActivity.setCNToBraille(sChinese);
			}
		});
		findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cameraActivity takes the photo and opens the reader itself, so no result comes
				// back to this screen.
				startActivity(new Intent(HmTransActivity.this, cameraActivity.class));
			}
		});
		execNavigateRun();
	}

	private void execNavigateRun() {
		Button btn_brailleStudy = (Button) findViewById(R.id.btn_brailleStudy);
		Button btn_brailleBook = (Button) findViewById(R.id.btn_brailleBook);
		Button btn_myself = (Button) findViewById(R.id.btn_myself);

		btn_brailleStudy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing closes this screen; no new screen starts.
				finish();
			}
		});
		btn_brailleBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged out, this screen stays open under the login screen; when logged in,
				// the book list replaces it.
				if (!MainActivity.mbLogin) {
					Toast.makeText(HmTransActivity.this, "请您先登录", Toast.LENGTH_LONG).show();
					startActivity(new Intent(HmTransActivity.this, loginActivity.class));
				} else {
					Intent intent = new Intent(HmTransActivity.this, Braille_ClassifyActivity.class);
					intent.putExtra("title", "盲文书籍");
					startActivity(intent);
					finish();
				}
			}
		});
		btn_myself.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HmTransActivity.this, UserExActivity.class));
				finish();
			}
		});
	}
}
