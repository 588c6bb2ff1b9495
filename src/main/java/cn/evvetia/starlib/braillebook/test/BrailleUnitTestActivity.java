/*
 * Runs a braille dot exercise that shows one question per screen. It loads a question list from
 * the XML path given by the launching Intent, shows the entry at the requested index, and lets the
 * user toggle six dot buttons, each announced by speech. Confirming sends the chosen dots to the
 * USB device, compares them with the stored answer and, after a result dialog, moves on. Moving
 * between questions relaunches this activity with the name, url and index extras and finishes the
 * current instance. The dot states, answer and record id are static, which is how getCurBraille
 * and save_answer_status read them without an instance.
 */
package cn.evvetia.starlib.braillebook.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class BrailleUnitTestActivity extends Activity {
	/**
	 * Set to the running instance in onCreate; the static save_answer_status and both dialogs
	 * build on it, so they must run after onCreate.
	 */
	public static Activity activity = null;

	public static final String PREFER_NAME = "com.iflytek.setting";

	private static int id = 100;
	private SharedPreferences mSharedPreferences;

	// XML解析器
	private xmlPerse m_xmlPerse;
	private String mEngineType = "cloud";
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;

	private String voicer = "xiaoyan";

	// 题型
	private String sTitle = null;
	private String sTitleUrl = null;
	/**
	 * Zero-based position in list, read from the "index" extra; it also survives in this static
	 * field between instances.
	 */
	public static int mIndex = 0;
	/**
	 * Expected dot string of the shown question, compared by exact string equality with
	 * getCurBraille().
	 */
	public static String sAnswerText; // 答案
	/**
	 * Key written by save_answer_status when the answer is wrong.
	 */
	public static String sRecord; // 记录题号
	// 题目（问题）
	private TextView tx_sQuestionText = null;
	Button btn_Brialle_one = null;
	Button btn_Brialle_two = null;
	Button btn_Brialle_three = null;
	Button btn_Brialle_four = null;
	Button btn_Brialle_five = null;
	Button btn_Brialle_six = null;
	Button btn_ok = null;
	Button btn_cancel = null;
	Button btn_next = null;
	Button btn_pre = null;

	/**
	 * Static, so a relaunched instance would inherit the previous question's dots unless
	 * addLinearLayout resets them.
	 */
	public static boolean bBrialleOne = false; // 1,false - 白色，true-黑色
	public static boolean bBrialleTwo = false; // 2,false - 白色，true-黑色
	public static boolean bBrialleThree = false; // 3,false - 白色，true-黑色
	public static boolean bBrialleFour = false; // 4,false - 白色，true-黑色
	public static boolean bBrialleFive = false; // 5,false - 白色，true-黑色
	public static boolean bBrialleSix = false; // 6,false - 白色，true-黑色

	public List<Map<String, Object>> list = null;

	private static final String dirPath = "Exercise/base_knowledge/initials_read.xml";

	public int mScore = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exercise_read_layout);
		activity = this;

		Intent intent = getIntent();

		String titleName = intent.getStringExtra("name");
		if (null == titleName)
			sTitle = "";
		else
			sTitle = titleName;
		this.setTitle(sTitle);

		String titleUrl = intent.getStringExtra("url");
		if (null == titleUrl)
			sTitleUrl = dirPath;
		else
			sTitleUrl = titleUrl;

		// Stores true under the formatted url as both file name and key, e.g.
		// "Exercise-base_knowledge-initials_read-xml".
		saveUserData.savePreference(activity, sTitleUrl, sTitleUrl, true);

		// Without an "index" extra, mIndex keeps whatever value the static field already holds.
		String sIndex = intent.getStringExtra("index");
		if (null != sIndex) {
			mIndex = Integer.parseInt(sIndex);

			// An index of -1 shows the end dialog while question 0 is still loaded behind it.
			if (mIndex == -1) {
				mIndex = 0;
				Jump_exitDialog();
			}
		}

		// Must run before addLinearLayout, because getBookContent returns null while m_xmlPerse is
		// unset.
		mSharedPreferences = getSharedPreferences(PREFER_NAME,
				Activity.MODE_PRIVATE);
		m_xmlPerse = new xmlPerse();
		m_xmlPerse.setActivity(this);

		addLinearLayout();
	}

	private void addLinearLayout() {
		// On a read or parse failure this returns early, so no view is bound and no button gets a
		// listener.
		list = getBookContent(sTitleUrl);
		if (list == null)
			return;

		// An index at or past the end comes from NextQuestion on the last question (e.g. 10
		// entries, index 10); it shows question 0 under the non-cancelable end dialog, whose
		// button finishes the activity.
		if (mIndex >= list.size()) {
			mIndex = 0;
			Jump_exitDialog();
		}

		Map<String, Object> map = list.get(mIndex);

		tx_sQuestionText = (TextView) findViewById(R.id.question);
		// Each entry must hold "name", "style", "answer" and "record"; toString on a missing key
		// throws.
		final String sQuestionText = map.get("name").toString();
		map.get("style").toString();

		sAnswerText = map.get("answer").toString();
		sRecord = map.get("record").toString();

		tx_sQuestionText.setText(sQuestionText);

		btn_Brialle_one = (Button) findViewById(R.id.braille_one);
		btn_Brialle_two = (Button) findViewById(R.id.braille_two);
		btn_Brialle_three = (Button) findViewById(R.id.braille_three);
		btn_Brialle_four = (Button) findViewById(R.id.braille_four);
		btn_Brialle_five = (Button) findViewById(R.id.braille_five);
		btn_Brialle_six = (Button) findViewById(R.id.braille_six);

		btn_Brialle_one.setContentDescription(getString(R.string.braille_one)
				+ getString(R.string.braille_white));
		btn_Brialle_two.setContentDescription(getString(R.string.braille_two)
				+ getString(R.string.braille_white));
		btn_Brialle_three
				.setContentDescription(getString(R.string.braille_three)
						+ getString(R.string.braille_white));
		btn_Brialle_four.setContentDescription(getString(R.string.braille_four)
				+ getString(R.string.braille_white));
		btn_Brialle_five.setContentDescription(getString(R.string.braille_five)
				+ getString(R.string.braille_white));
		btn_Brialle_six.setContentDescription(getString(R.string.braille_six)
				+ getString(R.string.braille_white));

		// Resets the shared static dot flags so they match the white backgrounds and descriptions
		// set just above.
		bBrialleOne = false;
		bBrialleTwo = false;
		bBrialleThree = false;
		bBrialleFour = false;
		bBrialleFive = false;
		bBrialleSix = false;

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_pre = (Button) findViewById(R.id.btn_pre);

		btn_Brialle_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each dot handler flips its own flag and then keeps speech, content description
				// and background in step with it; the other five handlers follow the same pattern.
				bBrialleOne = !bBrialleOne;
				Button button = (Button) v;
				if (bBrialleOne) {
					MainActivity.tts.speak(getString(R.string.braille_one)
							+ getString(R.string.braille_black));
					button.setContentDescription(getString(R.string.braille_one)
							+ getString(R.string.braille_black));
					button.setBackgroundResource(R.drawable.braille_black);
				} else {
					MainActivity.tts.speak(getString(R.string.braille_one)
							+ getString(R.string.braille_white));
					button.setContentDescription(getString(R.string.braille_one)
							+ getString(R.string.braille_white));
					button.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		btn_Brialle_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bBrialleTwo = !bBrialleTwo;

				Button button = (Button) v;
				if (bBrialleTwo) {
					MainActivity.tts.speak(getString(R.string.braille_two)
							+ getString(R.string.braille_black));
					button.setContentDescription(getString(R.string.braille_two)
							+ getString(R.string.braille_black));
					button.setBackgroundResource(R.drawable.braille_black);
				} else {
					MainActivity.tts.speak(getString(R.string.braille_two)
							+ getString(R.string.braille_white));
					button.setContentDescription(getString(R.string.braille_two)
							+ getString(R.string.braille_white));
					button.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		btn_Brialle_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bBrialleThree = !bBrialleThree;

				Button button = (Button) v;
				if (bBrialleThree) {
					MainActivity.tts.speak(getString(R.string.braille_three)
							+ getString(R.string.braille_black));
					button.setContentDescription(getString(R.string.braille_three)
							+ getString(R.string.braille_black));
					button.setBackgroundResource(R.drawable.braille_black);
				} else {
					MainActivity.tts.speak(getString(R.string.braille_three)
							+ getString(R.string.braille_white));
					button.setContentDescription(getString(R.string.braille_three)
							+ getString(R.string.braille_white));
					button.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});

		btn_Brialle_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bBrialleFour = !bBrialleFour;
				Button button = (Button) v;
				if (bBrialleFour) {
					MainActivity.tts.speak(getString(R.string.braille_four)
							+ getString(R.string.braille_black));
					button.setContentDescription(getString(R.string.braille_four)
							+ getString(R.string.braille_black));
					button.setBackgroundResource(R.drawable.braille_black);
				} else {
					MainActivity.tts.speak(getString(R.string.braille_four)
							+ getString(R.string.braille_white));
					button.setContentDescription(getString(R.string.braille_four)
							+ getString(R.string.braille_white));
					button.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		btn_Brialle_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bBrialleFive = !bBrialleFive;
				Button button = (Button) v;
				if (bBrialleFive) {
					MainActivity.tts.speak(getString(R.string.braille_five)
							+ getString(R.string.braille_black));
					button.setContentDescription(getString(R.string.braille_five)
							+ getString(R.string.braille_black));
					button.setBackgroundResource(R.drawable.braille_black);
				} else {
					MainActivity.tts.speak(getString(R.string.braille_five)
							+ getString(R.string.braille_white));
					button.setContentDescription(getString(R.string.braille_five)
							+ getString(R.string.braille_white));
					button.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});
		btn_Brialle_six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bBrialleSix = !bBrialleSix;
				Button button = (Button) v;
				if (bBrialleSix) {
					MainActivity.tts.speak(getString(R.string.braille_six)
							+ getString(R.string.braille_black));
					button.setContentDescription(getString(R.string.braille_six)
							+ getString(R.string.braille_black));
					button.setBackgroundResource(R.drawable.braille_black);
				} else {
					MainActivity.tts.speak(getString(R.string.braille_six)
							+ getString(R.string.braille_white));
					button.setContentDescription(getString(R.string.braille_six)
							+ getString(R.string.braille_white));
					button.setBackgroundResource(R.drawable.braille_white);
				}
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUserAnswer();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears all six flags and restores every button's white look and description
				// without speaking.
				bBrialleOne = false;
				bBrialleTwo = false;
				bBrialleThree = false;
				bBrialleFour = false;
				bBrialleFive = false;
				bBrialleSix = false;

				btn_Brialle_one.setBackgroundResource(R.drawable.braille_white);
				btn_Brialle_two.setBackgroundResource(R.drawable.braille_white);
				btn_Brialle_three
						.setBackgroundResource(R.drawable.braille_white);
				btn_Brialle_four
						.setBackgroundResource(R.drawable.braille_white);
				btn_Brialle_five
						.setBackgroundResource(R.drawable.braille_white);
				btn_Brialle_six.setBackgroundResource(R.drawable.braille_white);

				btn_Brialle_one
						.setContentDescription(getString(R.string.braille_one)
								+ getString(R.string.braille_white));
				btn_Brialle_two
						.setContentDescription(getString(R.string.braille_two)
								+ getString(R.string.braille_white));
				btn_Brialle_three
						.setContentDescription(getString(R.string.braille_three)
								+ getString(R.string.braille_white));
				btn_Brialle_four
						.setContentDescription(getString(R.string.braille_four)
								+ getString(R.string.braille_white));
				btn_Brialle_five
						.setContentDescription(getString(R.string.braille_five)
								+ getString(R.string.braille_white));
				btn_Brialle_six
						.setContentDescription(getString(R.string.braille_six)
								+ getString(R.string.braille_white));
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NextQuestion(); // 下一题
			}
		});
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preQuestion(); // 上一题

			}
		});
	}

	private void Jump_exitDialog() {
		new AlertDialog.Builder(activity)
				.setTitle("退出")
				.setMessage("答题结束")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()

						{

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}

	private void Jump_tipsDialog() {
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("已经是第一题")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()

						{

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

	}

	public static void save_answer_status(String user_id, String Record,
			boolean answer) {

		saveUserData.savePreference(activity, user_id, Record, answer);

	}

	/**
	 * Moves forward by relaunching this activity with index + 1 rather than redrawing in place.
	 */
	private void NextQuestion() {
		mIndex++;
		// Only an index above list.size() reaches this; an index equal to the size is handled by
		// the relaunched instance's addLinearLayout.
		if (mIndex > list.size()) {
			finish();
		}
		Intent intent = new Intent();
		
		intent.setClass(this, BrailleUnitTestActivity.class);
		intent.putExtra("name", sTitle);
		intent.putExtra("url", sTitleUrl);
		intent.putExtra("index", String.valueOf(mIndex));
		startActivity(intent);
		finish();

	}

	/**
	 * At index 0 it clamps back to 0, shows the "already first" dialog and stays on the current
	 * screen; otherwise it relaunches with index - 1.
	 */
	private void preQuestion() {
		mIndex--;
		if (mIndex < 0) {
			mIndex = 0;
			Jump_tipsDialog();
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, BrailleUnitTestActivity.class);
		intent.putExtra("name", sTitle);
		intent.putExtra("url", sTitleUrl);
		intent.putExtra("index", String.valueOf(mIndex));
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the pattern from raised dots in ascending order without separators: dots 1, 4 and 5
	 * give "145", and no dots give "".
	 */
	public static String getCurBraille() {

		String sBraille = "";
		if (bBrialleOne) {
			sBraille += 1;
		}
		if (bBrialleTwo) {
			sBraille += 2;
		}
		if (bBrialleThree) {
			sBraille += 3;
		}
		if (bBrialleFour) {
			sBraille += 4;
		}
		if (bBrialleFive) {
			sBraille += 5;
		}
		if (bBrialleSix) {
			sBraille += 6;
		}

		return sBraille;
	}

	/**
	 * The device receives the pattern before grading, so a wrong answer is still sent.
	 */
	public void setUserAnswer() {
		String nAnswern = sAnswerText;
		String sBraille = getCurBraille();

		String transData = MainActivity.m_usbComm
				.transDataToBrialle(sBraille);
		MainActivity.m_usbComm.device_sendData(transData);

		// Matches only when the answer text lists the same digits in the same order, e.g. "145"
		// but not "1,4,5".
		if (sBraille.equals(nAnswern)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认");
			builder.setMessage("回答正确，进入下一题");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The score is raised only when the user dismisses the correct-answer
							// dialog; the wrong branch never raises it.
							mScore++;
							NextQuestion();
						}
					});
			builder.show();

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确定");
			builder.setMessage("回答错误，正确答案是："
					+ linkLinesActivity.formatBrailleVoice(nAnswern) + "点");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only the wrong branch writes a record: true under this question's
							// record key in the file named after the exercise path.
							save_answer_status(sTitleUrl, sRecord, true);

							NextQuestion();
						}
					});
			builder.show();

		}

	}

	/**
	 * Returns null when m_xmlPerse is not set or when reading or parsing throws; the exception is
	 * only printed.
	 */
	public List<Map<String, Object>> getBookContent(String sPath) {
		List<Map<String, Object>> list = null;

		try {
			if (m_xmlPerse != null)
				list = m_xmlPerse.getContentList(sPath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return list;
	}

}
