/*
 * Runs one screen of a line-matching review drill: it loads the items of a chapter's exercise
 * file, keeps only those recorded in the saved preferences for that chapter, and shows the item at
 * mIndex as four question buttons and four answer buttons rendered as braille. A tap on a question
 * and then on an answer records a link, draws an arrow, speaks the choice through MainActivity.tts
 * and scores it against the expected pairing. Most state lives in static fields shared with later
 * instances of this screen. When four links are made, the OK button reports the result and opens
 * the next item as a fresh instance, or closes the screen after the last one.
 */
package cn.evvetia.starlib.braillebook.techreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.xmlPerse;
import cn.evvetia.starlib.braillebook.linkLines.ArrowView;
import cn.evvetia.starlib.braillebook.linkLines.linkLinesActivity;
import cn.evvetia.starlib.braillebook.test.saveUserData;
import cn.evvetia.starlib.braillebook.usbComm.usbComm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/***
 * 复习画线选择题界面或答题界面
 */

public class ReviewLinesActivity extends Activity{

	ArrowView mArrowView = null;

	Button question_one = null, question_two = null, question_three = null, question_four = null;
	Button answer_one = null,answer_two = null, answer_three = null, answer_four = null;

	/**
	 * Window coordinates of the top-left corner of the last tapped question (srcPoint) and answer
	 * (dstPoint) buttons, copied into each link record.
	 */
	int[] srcPoint = new int[2];
	int[] dstPoint = new int[2];

	Button btn_ok = null;
	Button btn_cancel = null;

	public String strUserSelect = null;

	/**
	 * Hold window coordinates at first, then setAnswerWork rewrites them as coordinates inside the
	 * ArrowView before drawing.
	 */
	int start_x = 0, start_y = 0, end_x = 0, end_y = 0;

	public static int mIndex = 0;
	public static int mErrorCount = 0;
	public static int mRightAnswer = 0;
	private String sTitle = null;
	private String sTitleUrl = null;
	public static String sRecord;

	/**
	 * For each question position 0..3, the 0-based position of the answer whose text matches it.
	 */
	public static int[] mArrAnswer = null;
	/**
	 * One slot per link in the order the links are made, each holding the 1-based button index; 0
	 * marks a slot not yet filled, because the button indices start at 1.
	 */
	public static int[] mQuestionIndex = null;
	public static int[] mAnswerIndex = null;

	/**
	 * Set by a question tap and cleared by the next answer tap, so an answer only counts right
	 * after a question.
	 */
	public static boolean bClickQuestion = false;

	public static String[] question = null;
	public static String[] answer = null;
	public static String sAnswerText = null;
	public static usbComm m_usbComm = null;
	/**
	 * Collects the spoken corrections for the wrong links of the current item, and is shown in the
	 * result dialog.
	 */
	public static String sErrAnswerToSpeak = "";
	public static String[] mErrorInfo = null;

	private xmlPerse m_xmlPerse;
	private static int id = 100;
	private static final String dirPath = "Exercise/base_knowledge/initials_line.xml";
	private TextView tx_sQuestionText = null;
	/**
	 * Filtered item list for the chapter, reloaded by each new instance and used by NextQuestion
	 * to detect the last item.
	 */
	public static List<Map<String, Object>> list ;
	public List<linkRecord>  mLinkList = null;
	/**
	 * Pair of copied coordinate arrays for one drawn link; the src and dst fields are not set by
	 * this code.
	 */
	public class linkRecord
	{
		int[] question ;
		int[] answer ;
		int src;
		int dst;
	};
	/**
	 * Spoken text of each link, in the order the links are made.
	 */
	public String[] sUserSelects = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braille_line_excise);
		// 布局中元素的初始化
		initLayout();
		// initLayout has to run first because addLinearLayout writes into its buttons, and
		// initContent before addLinearLayout because getBookContent needs m_xmlPerse and
		// sTitleUrl.
		initContent();
		addLinearLayout();
	}

	/**
	 * Reads the chapter name, exercise path and item index from the launching intent, falling back
	 * to an empty title and the built-in exercise path when the extras are missing.
	 */
	private void initContent() {
		if(mLinkList != null){
			mLinkList.clear();
		} else {
			mLinkList = new ArrayList<>();
		}
		Intent intent = this.getIntent();
		// 章节名称设取
		String str = intent.getStringExtra("name");
		if(str == null){
			sTitle = "";
		} else{
			sTitle = str;
		}
		// 设置章节URL
		String url = intent.getStringExtra("url");
		if( url == null){
			sTitleUrl = dirPath;
		} else {
			sTitleUrl = url;
		}
		// 保存章节信息
		saveUserData.savePreference(this,str,url,true);
		//设置章节所在索引
		String indexString = intent.getStringExtra("index");
		// Without an "index" extra, mIndex keeps its static value from the last instance instead
		// of restarting at 0.
		if(indexString != null)
			mIndex = Integer.parseInt(indexString);
		// 用户选择的内容
		sUserSelects = new String[4];
		for (int i =0; i <= 3;i++)
			sUserSelects[i] = "";
		// 创建 xmlPerse 对象
		m_xmlPerse = new xmlPerse();
		m_xmlPerse.setActivity(this);
	}
	/**
	 * Splits at the first '-': for "X-Y" the left part is "X" and the right part is "Y". With no
	 * '-', indexOf gives -1, so the right part is the whole string and the left part throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getQuestionInfo(String questionText, boolean left) {
		String text = null;
		int index = questionText.indexOf("-");
		if (left){
			text = questionText.substring(0,index);
		}
		else {
			text = questionText.substring(index+1,questionText.length());
		}
		return text;
	}
	/**
	 * Resets the per-item state, loads the filtered list and fills the screen from the map at
	 * mIndex. That map must provide the style, content, record, question1..4 and answer1..4 keys,
	 * and mIndex must be below the list size.
	 */
	private void addLinearLayout() {
		sErrAnswerToSpeak = "";

		// 一次答4题
		if(mArrAnswer != null)
			mArrAnswer = null;
		mArrAnswer = new int[4];

		if (mErrorInfo != null)
			mErrorInfo = null;
		mErrorInfo = new String[4];

		if(mQuestionIndex != null)
			mQuestionIndex = null;
		mQuestionIndex = new int[4];

		if(mAnswerIndex != null)
			mAnswerIndex = null;
		mAnswerIndex = new int[4];

		mErrorCount = 0;

		//获取内容
		list = getBookContent(sTitleUrl);
		// getBookContent returns an empty list rather than null when nothing loads, so the size
		// check is the one that stops here.
		if(list == null)
			return;
		// 没加载到数据
		if(list.size() <= 0)
			return;
		Map<String, Object> map = list.get(mIndex);
		tx_sQuestionText = (TextView)findViewById(R.id.question);
		String style = map.get("style").toString();
		String content = map.get("content").toString();
		tx_sQuestionText.setText(content);
		sRecord = map.get("record").toString();
		// The USB link is static, so it is created and queried only once and then reused by later
		// instances for the braille conversion below.
		if(m_usbComm == null) {
			m_usbComm = new usbComm(this);
			boolean device_found = m_usbComm.device_query();
			if (device_found == false)
			{
				Toast.makeText(usbComm.activity, "没有检测到点显器设备", Toast.LENGTH_LONG).show();
			}
		}
		// 分别显示问题跟答案
		String sQuestion1 = map.get("question1").toString();
		String sAnswer1 = map.get("answer1").toString();

		String sQuestion2 = map.get("question2").toString();
		String sAnswer2 = map.get("answer2").toString();

		String sQuestion3 = map.get("question3").toString();
		String sAnswer3 = map.get("answer3").toString();

		String sQuestion4 = map.get("question4").toString();
		String sAnswer4 = map.get("answer4").toString();
		
		if(question != null)
			question = null;
		question = new String[4];	
		// The right part of each question is first kept only to find its matching answer, then
		// replaced by the left part further down.
		question[0] = getQuestionInfo(sQuestion1, false);
		question[1] = getQuestionInfo(sQuestion2, false);
		question[2] = getQuestionInfo(sQuestion3, false);
		question[3] = getQuestionInfo(sQuestion4, false);
		if( answer != null)
			answer = null;
		answer = new String[4];
		answer[0] = sAnswer1;
		answer[1] = sAnswer2;
		answer[2] = sAnswer3;
		answer[3] = sAnswer4;
		
		//获取正确答案
		for( int i = 0; i <= 3; i++){
			for( int j = 0; j <= 3; j++) {
				// The last matching answer wins; if none matches, the entry stays 0 and the first
				// answer counts as correct. Example: the right part of question 2 equals answer
				// 3's text, so mArrAnswer[1] = 2.
				if (question[i].equals(answer[j]))
					mArrAnswer[i] = j;
			}
		}	
		// From here on, question holds the text shown on the question buttons, while the scoring
		// uses mArrAnswer.
		question[0] = getQuestionInfo(sQuestion1, true);//保存'-'前的部分
		question[1] = getQuestionInfo(sQuestion2, true);
		question[2] = getQuestionInfo(sQuestion3, true);
		question[3] = getQuestionInfo(sQuestion4, true);
			
		// 展示题目，答案转换为盲文显示
		question_one.setText(getQuestionInfo(sQuestion1,true));
		// The answer buttons show the braille form, but the spoken texts and the corrections use
		// the plain answer strings.
		answer_one.setText(m_usbComm.transDataToBrialle(sAnswer1));

		question_two.setText(getQuestionInfo(sQuestion2,true));
		answer_two.setText(m_usbComm.transDataToBrialle(sAnswer2));

		question_three.setText(getQuestionInfo(sQuestion3,true));


		answer_three.setText(m_usbComm.transDataToBrialle(sAnswer3));

		question_four.setText(getQuestionInfo(sQuestion4,true));


		answer_four.setText(m_usbComm.transDataToBrialle(sAnswer4));

	}
	
	private void initLayout() {
		mArrowView = (ArrowView) findViewById(R.id.arrowview);
		question_one = (Button) findViewById(R.id.question_one);
		question_two = (Button) findViewById(R.id.question_two);
		question_three = (Button) findViewById(R.id.question_three);
		question_four = (Button) findViewById(R.id.question_four);
		answer_one = (Button) findViewById(R.id.answer_one);
		answer_two = (Button) findViewById(R.id.answer_two);
		answer_three = (Button) findViewById(R.id.answer_three);
		answer_four = (Button) findViewById(R.id.answer_four);


		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		// 点击事件的初始化
		question_one.setOnClickListener(new ButtonClickListener(this));
		question_two.setOnClickListener(new ButtonClickListener(this));
		question_three.setOnClickListener(new ButtonClickListener(this));
		question_four.setOnClickListener(new ButtonClickListener(this));
		answer_one.setOnClickListener(new ButtonClickListener(this));
		answer_two.setOnClickListener(new ButtonClickListener(this));
		answer_three.setOnClickListener(new ButtonClickListener(this));
		answer_four.setOnClickListener(new ButtonClickListener(this));
		btn_ok.setOnClickListener(new ButtonClickListener(this));
		btn_cancel.setOnClickListener(new ButtonClickListener(this));
	}

	// Links made so far; shared by every button's listener.
	private int mCurQuestion = 0;

	public class ButtonClickListener implements View.OnClickListener {
        private Context context;
        public ButtonClickListener(Context context) {
            this.context = context;
        }

        /**
         * Records the tapped question as the start of the next link. strUserSelect and the start
         * point are updated before the repeat check, and once all four slots hold indices, every
         * question tap returns at that check.
         */
        private void setQuestionWork( Button button, int index){

			int[] location = new int[2];
			// 获得试题位置
			button.getLocationInWindow(location);
			strUserSelect = button.getText().toString();
			start_x = location[0];
			start_y = location[1];
			srcPoint[0] = start_x;
			srcPoint[1] = start_y;

			// 判断所选试题是否已经答过
			if( mCurQuestion > 0 ) {
				// Scans all four slots; unfilled slots hold 0, which never equals a button index.
				for (int i = 0; i < mQuestionIndex.length; i++) {
					if (mQuestionIndex[i] == index)
						return;
				}
			}
			// This slot is still open: mCurQuestion only advances after an accepted answer, so
			// tapping another question first overwrites it.
			mQuestionIndex[mCurQuestion] = index;
			bClickQuestion = true;
		}

		/**
		 * Completes the pending link: rejects an answer already used, stores the link, draws the
		 * arrow, speaks the choice and updates the score. mCurQuestion moves on only on this path.
		 */
		private void setAnswerWork( Button button, int index){
			if(bClickQuestion == false)
				return;

			// The question selection is used up even if the answer below is rejected as a repeat,
			// so the question has to be clicked again; a rejected answer leaves it free.
			bClickQuestion = false;

			// 画线之前判断准备选择的答案是否已经是答过的
			if( mCurQuestion > 0 ){
				for( int i = 0; i < mAnswerIndex.length; i++){
					if( mAnswerIndex[i] == index) {
						// Clears the pending question's slot, which frees that question for
						// another try.
						mQuestionIndex[mCurQuestion] = 0;
						return;
					}
				}
			}
			mAnswerIndex[mCurQuestion] = index;

			// 获得答案位置
			int[] location = new int[2];
			button.getLocationInWindow(location);
			end_x = location[0];
			end_y = location[1];
			// 画线处理
			dstPoint[0] = end_x;
			dstPoint[1] = end_y;
			// 记录用户操作
			mLinkList.add( setLinkPara( srcPoint, dstPoint));

			// The arrow is drawn in the ArrowView's own coordinates, so its window position is
			// needed to convert the button positions.
			int[] path_location = new int[2];
			mArrowView.getLocationInWindow(path_location);
			int path_x = mArrowView.getWidth();
			path_x = 0; // 左边0距离
			start_x = path_x;

			// Moves the y values to the vertical middle of the button inside the view. Example:
			// button top 300, view top 250, button height 80 gives 300 - (250 - 40) = 90.
			start_y = start_y - (path_location[1] - question_one.getHeight() / 2);
			end_x = mArrowView.getWidth();
			end_y = end_y - (path_location[1] - question_one.getHeight() / 2);

			// The line runs from the left edge to the right edge of the view; since start_x is 0,
			// the third argument equals the view width.
			mArrowView.setPath( start_x, start_y, end_x - start_x, end_y);
			
			int qIndex = mQuestionIndex[mCurQuestion];
			int aIndex = mAnswerIndex[mCurQuestion];
			// answer is indexed with the 1-based button index minus one.
			String sSelect = strUserSelect + "连接到" + linkLinesActivity.formatBrailleVoice(answer[index - 1]);
			MainActivity.tts.speak(sSelect);
			sUserSelects[mCurQuestion] = sSelect;
			// 检查答案是否正确
			qIndex -= 1;
			aIndex -= 1;
			// sQuestion becomes the text of the expected answer, used only in the correction
			// message.
			String sQuestion = answer[mArrAnswer[qIndex]];
			String sAnswer = answer[aIndex];
			// Equivalent to mArrAnswer[qIndex] == aIndex. Example: question 2 linked to answer 3
			// gives qIndex 1 and aIndex 2, which is right only if mArrAnswer[1] is 2.
			if( (mArrAnswer[qIndex] + 1) == (aIndex + 1))	//选项是从1开始，正确答案ID是从0开始
				mRightAnswer ++;
			else {
				mErrorCount ++;
				// The brackets in the answer text are stripped, and each closing one becomes the
				// spoken word for dot before the voice formatting.
				sQuestion = sQuestion.replace("[", "");
				sQuestion = sQuestion.replace("]", "点,");
				sQuestion = linkLinesActivity.formatBrailleVoice(sQuestion);
				sErrAnswerToSpeak = sErrAnswerToSpeak + strUserSelect + "的正确答案是" + sQuestion;
			}
			// Moves to the next slot; after four accepted links all question taps stop at the
			// repeat check.
			mCurQuestion ++;
		}
		/**
		 * Copies the coordinates into new arrays, so later taps that overwrite srcPoint and
		 * dstPoint do not change stored links.
		 */
		private linkRecord setLinkPara( int[] p_src, int[] p_dst){
			linkRecord p = new linkRecord();
			p.question = new int[2];
			p.question[0] = p_src[0];
			p.question[1] = p_src[1];

			p.answer = new int[2];
			p.answer[0] = p_dst[0];
			p.answer[1] = p_dst[1];
			return p;
		}

        @Override
        public void onClick(View v) {
            Button view = (Button) v;
            int viewId = v.getId();

            // Question buttons map to indices 1..4 and answer buttons to 1..4, matching the
            // 1-based slots in mQuestionIndex and mAnswerIndex.
            switch (viewId) {
                case R.id.question_one:
                	setQuestionWork(view, 1);
                    break;
                case R.id.question_two:
                	setQuestionWork(view, 2);
                    break;
                case R.id.question_three:
                	setQuestionWork(view, 3);
                    break;
                case R.id.question_four:
                	setQuestionWork(view, 4);
                    break;
                case R.id.answer_one:
                	setAnswerWork(view, 1);
                    break;
                case R.id.answer_two:
                	setAnswerWork(view, 2);
                    break;
                case R.id.answer_three:
                	setAnswerWork(view, 3);
                    break;
                case R.id.answer_four:
                	setAnswerWork(view, 4);
                    break;

                case R.id.btn_cancel:
                	// Only the drawing is cleared; the recorded links, slots and counters stay as
                	// they are.
                	mArrowView.clear();
                	break;

                case R.id.btn_ok:
                	// 连接线未答满4题
                	if(mLinkList.size() < 4){
                		Toast.makeText(ReviewLinesActivity.this,"答题未结束，请结束答题", Toast.LENGTH_LONG).show();
						return;
                	}
                	// After any wrong link, the item's record is saved again as true under this
                	// chapter's exercise path, which keeps it in the filtered list; a fully
                	// correct item saves nothing.
                	if(mErrorCount > 0 || mCurQuestion == 0){
                		AlertDialog.Builder builder=new AlertDialog.Builder(ReviewLinesActivity.this);
 			    		builder.setTitle("确认");
 			            builder.setMessage("回答错误，正确的答案是" + sErrAnswerToSpeak+"点");
 			            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 			                @Override
 			                public void onClick(DialogInterface dialog, int which) {
 								//保存用户回答状态
								save_answer_status(sTitleUrl,sRecord,true);
								NextQuestion();
 			                }
 			            });
 			            builder.show();
                	} else {
                		AlertDialog.Builder builder=new AlertDialog.Builder(ReviewLinesActivity.this);
     		    		builder.setTitle("提示");
     		            builder.setMessage("回答正确，进入下一题");
     		            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
     		                @Override
     		                public void onClick(DialogInterface dialog, int which) {
     		                	NextQuestion();
     		                }
     		            });
     		            builder.show();
                	}
                    break;
            }
        }
    }

	/**
	 * Parses the exercise file, then keeps only the items whose record is stored as true for the
	 * current chapter path. Parse errors are printed and give an empty list.
	 */
	public List<Map<String, Object>> getBookContent(String url)
	{
		List<Map<String, Object>> list = null;
		try {
			if (m_xmlPerse != null)
				list = m_xmlPerse.getLineList(url);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		List<Map<String, Object>> retlist = new ArrayList<Map<String, Object>>() ;
		if (list == null)
			return retlist;
		for( int i = 0; i < list.size(); i++){
			Map<String, Object> map = list.get(i);
			String record = map.get("record").toString();
			// The lookup uses the sTitleUrl field, not the url parameter, so initContent must have
			// set it first.
			boolean bContain = saveUserData.getPreference(this, sTitleUrl ,record );
			if( bContain) {
				retlist.add(map);
			}
        }
        return retlist;


	};


	//跳转至下一题
	private void NextQuestion() {
		// The next item is shown by a new instance that reloads and refilters the list, with the
		// index passed both as an extra and through the static field.
		mIndex++;
		if(mIndex >= list.size()) {
			finish();
			return;
		}
		Intent intent = new Intent();
        intent.setClass(this, ReviewLinesActivity.class);
        intent.putExtra("name", sTitle);
        intent.putExtra("url", sTitleUrl);
        intent.putExtra("index", String.valueOf(mIndex));
        startActivity(intent);
        finish();
	}
	/**
	 * Stores the answer status for one record under the given exercise path through the shared
	 * preference helper.
	 */
	private void save_answer_status(String title_url,String record_id,boolean status){
		Activity cxt = this;
		saveUserData.savePreference(cxt,title_url,record_id,status);
	}

	
}
