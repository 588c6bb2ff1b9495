/*
 * Runs a review drill over questions the user earlier answered wrongly. It parses the question
 * file named by the url extra, keeps only entries whose saved status is true, and shows the entry
 * at the index extra. The user raises any of six braille dots; each toggle is spoken aloud and
 * kept in a static flag. OK then joins the raised dot numbers into a string and compares it with
 * the entry's answer. A right answer clears the entry's saved status and a wrong one sets it, so
 * the filtered list shrinks as the user succeeds. Moving on relaunches this same activity with a
 * new index and finishes the current one, so every question rebuilds the list from the stored
 * statuses.
 */
package cn.evvetia.starlib.braillebook.techreview;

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
import cn.evvetia.starlib.braillebook.test.saveUserData;
import cn.evvetia.starlib.braillebook.usbComm.usbComm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ReviewUnitActivity extends Activity {

    /**
     * Raised state of dots one to six. They are static, so they outlive a relaunch; they are
     * cleared when a question is built and on cancel, and setUserAnswer reads them to build the
     * typed answer.
     */
    public static boolean bBrialleOne = false;
    public static boolean bBrialleTwo = false;
    public static boolean bBrialleThree = false;
    public static boolean bBrialleFour = false;
    public static boolean bBrialleFive = false;
    public static boolean bBrialleSix = false;

    /**
     * Compared with the string built in setUserAnswer, so it must list dot numbers in ascending
     * order with no separators, for example "145" for dots one, four and five.
     */
    public static String sAnswerText;                   //答案
    /**
     * Key under which this entry's review status is saved and read, paired with the question file
     * path.
     */
    public static String sRecord;                       //题目记录编号
    private String sTitle = null;
    private String sTitleUrl = null;
    /**
     * Position within the filtered review list, not within the full question file.
     */
    private int mIndex = 0;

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
     * Question file used when the launching intent carries no url extra.
     */
    private static final String dirPath = "Exercise/base_knowledge/initials_read.xml";

    private static int id = 100;
    public List<Map<String, Object>> list = null;
    public int mScore = 0;
    private xmlPerse m_xmlPerse;
    public static final String PREFER_NAME = "com.iflytek.setting";
    private SharedPreferences mSharedPreferences;

    /**
     * Set in onCreate before the list is built. getBookContent and save_answer_status use it as
     * the Context for saveUserData, so they need onCreate to have run first.
     */
    public static Activity activity;
    public static usbComm m_usbComm;

    private String mEngineType = "cloud";
    private int mPercentForBuffering = 0;       //缓冲进度
    private int mPercentForPlaying = 0;         //播放进度
    private String voicer = "xiaoyan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise_read_layout);
        activity = this;
        Intent intent = getIntent();
        // A missing name becomes an empty string. It is only passed on unchanged when the activity
        // relaunches itself.
        String st = intent.getStringExtra("name");
        if (st == null) sTitle = "";
        else sTitle = st;
        st = intent.getStringExtra("url");
        if (st == null) sTitleUrl = dirPath;
        else sTitleUrl = st;


        // The index travels as a string and is parsed with Integer.parseInt, so a non-numeric
        // value throws. NextQuestion and PreQuestion always send String.valueOf of an int.
        st = intent.getStringExtra("index");
        if (st == null) mIndex = 0;
        else mIndex = Integer.parseInt(st);


        m_xmlPerse = new xmlPerse();
        // The parser is set up before addLinearLayout, because getBookContent leaves the list
        // empty when m_xmlPerse is null.
        m_xmlPerse.setActivity(this);
        mSharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
        addLinearLayout();

    }


    private void addLinearLayout() {
        list = getBookContent(sTitleUrl);
        // An empty list means no entry in the file has a true status, or parsing failed. The
        // dialog finishes the activity, and the early return leaves the buttons without listeners.
        if (list == null || list.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("当前没有错题");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            return;
        }
        // mIndex must lie within the filtered list. Relaunches only pass an index that
        // NextQuestion or PreQuestion checked against the list bounds.
        Map<String, Object> map = list.get(mIndex);

        tx_sQuestionText = (TextView) this.findViewById(R.id.question);
        // Each entry must carry name, style, answer and record keys, since calling toString on a
        // missing key's null value throws.
        String question = map.get("name").toString();
        map.get("style").toString();

        sAnswerText = map.get("answer").toString();
        sRecord = map.get("record").toString();
        tx_sQuestionText.setText(question);



        btn_Brialle_one = (Button) findViewById(R.id.braille_one);
        btn_Brialle_two = (Button) findViewById(R.id.braille_two);
        btn_Brialle_three = (Button) findViewById(R.id.braille_three);
        btn_Brialle_four = (Button) findViewById(R.id.braille_four);
        btn_Brialle_five = (Button) findViewById(R.id.braille_five);
        btn_Brialle_six = (Button) findViewById(R.id.braille_six);

        // Every dot starts out described as white (not raised), matching the flags cleared below.
        btn_Brialle_one.setContentDescription(this.getString(R.string.braille_one)+this.getString(R.string.braille_white));
        btn_Brialle_two.setContentDescription(this.getString(R.string.braille_two)+this.getString(R.string.braille_white));
        btn_Brialle_three.setContentDescription(this.getString(R.string.braille_three)+this.getString(R.string.braille_white));
        btn_Brialle_four.setContentDescription(this.getString(R.string.braille_four)+this.getString(R.string.braille_white));
        btn_Brialle_five.setContentDescription(this.getString(R.string.braille_five)+this.getString(R.string.braille_white));
        btn_Brialle_six.setContentDescription(this.getString(R.string.braille_six)+this.getString(R.string.braille_white));

        // The flags are static, so without this reset the dots raised on the previous question
        // would count toward this one's answer.
        bBrialleOne = false;
        bBrialleTwo = false;
        bBrialleThree = false;
        bBrialleFour = false;
        bBrialleFive = false;
        bBrialleSix = false;

        btn_ok = (Button) this.findViewById(R.id.btn_ok);
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        btn_next = (Button) this.findViewById(R.id.btn_next);
        btn_pre = (Button) this.findViewById(R.id.btn_pre);


        // Each tap flips the dot's flag, speaks the dot name plus its new black or white state
        // through MainActivity.tts, and copies the same text into the content description, so a
        // screen reader reads the current state on focus.
        btn_Brialle_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bBrialleOne = !bBrialleOne;
                Button btn = (Button) v;
                if (bBrialleOne) {
                    MainActivity.tts.speak(getString(R.string.braille_one) + getString(R.string.braille_black));
                    btn.setContentDescription(getString(R.string.braille_one) + getString(R.string.braille_black));
                    btn.setBackgroundResource(R.drawable.braille_black);
                } else {
                    MainActivity.tts.speak(getString(R.string.braille_one) + getString(R.string.braille_white));
                    btn.setContentDescription(getString(R.string.braille_one) + getString(R.string.braille_white));
                    btn.setBackgroundResource(R.drawable.braille_white);
                }

            }
        });

        // Same toggle pattern for dot two, driving bBrialleTwo.
        btn_Brialle_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bBrialleTwo = !bBrialleTwo;
                Button btn = (Button) v;
                if (bBrialleTwo) {
                    MainActivity.tts.speak(getString(R.string.braille_two) + getString(R.string.braille_black));
                    btn.setContentDescription(getString(R.string.braille_two) + getString(R.string.braille_black));
                    btn.setBackgroundResource(R.drawable.braille_black);
                } else {
                    MainActivity.tts.speak(getString(R.string.braille_two) + getString(R.string.braille_white));
                    btn.setContentDescription(getString(R.string.braille_two) + getString(R.string.braille_white));
                    btn.setBackgroundResource(R.drawable.braille_white);
                }
            }
        });

        // Same toggle pattern for dot three.
        btn_Brialle_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bBrialleThree = !bBrialleThree;
                Button btn = (Button) v;
                if (bBrialleThree) {
                    MainActivity.tts.speak(getString(R.string.braille_three) + getString(R.string.braille_black));
                    btn.setContentDescription(getString(R.string.braille_three) + getString(R.string.braille_black));
                    btn.setBackgroundResource(R.drawable.braille_black);
                } else {
                    MainActivity.tts.speak(getString(R.string.braille_three) + getString(R.string.braille_white));
                    btn.setContentDescription(getString(R.string.braille_three) + getString(R.string.braille_white));
                    btn.setBackgroundResource(R.drawable.braille_white);
                }
            }
        });

        // Same toggle pattern for dot four.
        btn_Brialle_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bBrialleFour = !bBrialleFour;
                Button btn = (Button) v;
                if (bBrialleFour) {
                    MainActivity.tts.speak(getString(R.string.braille_four) + getString(R.string.braille_black));
                    btn.setContentDescription(getString(R.string.braille_four) + getString(R.string.braille_black));
                    btn.setBackgroundResource(R.drawable.braille_black);
                } else {
                    MainActivity.tts.speak(getString(R.string.braille_four) + getString(R.string.braille_white));
                    btn.setContentDescription(getString(R.string.braille_four) + getString(R.string.braille_white));
                    btn.setBackgroundResource(R.drawable.braille_white);
                }
            }
        });

        // Same toggle pattern for dot five.
        btn_Brialle_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bBrialleFive = !bBrialleFive;
                Button btn = (Button) v;
                if (bBrialleFive) {
                    MainActivity.tts.speak(getString(R.string.braille_five) + getString(R.string.braille_black));
                    btn.setContentDescription(getString(R.string.braille_five) + getString(R.string.braille_black));
                    btn.setBackgroundResource(R.drawable.braille_black);
                } else {
                    MainActivity.tts.speak(getString(R.string.braille_five) + getString(R.string.braille_white));
                    btn.setContentDescription(getString(R.string.braille_five) + getString(R.string.braille_white));
                    btn.setBackgroundResource(R.drawable.braille_white);
                }
            }
        });

        // Same toggle pattern for dot six.
        btn_Brialle_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bBrialleSix = !bBrialleSix;
                Button btn = (Button) v;
                if (bBrialleSix) {
                    MainActivity.tts.speak(getString(R.string.braille_six) + getString(R.string.braille_black));
                    btn.setContentDescription(getString(R.string.braille_six) + getString(R.string.braille_black));
                    btn.setBackgroundResource(R.drawable.braille_black);
                } else {
                    MainActivity.tts.speak(getString(R.string.braille_six) + getString(R.string.braille_white));
                    btn.setContentDescription(getString(R.string.braille_six) + getString(R.string.braille_white));
                    btn.setBackgroundResource(R.drawable.braille_white);
                }
            }
        });

        // OK only grades the answer; the dots stay as they are until a relaunch or cancel.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserAnswer();
            }
        });

        // Next and previous both relaunch this activity at a new index instead of redrawing in
        // place.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NextQuestion();
            }
        });

        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreQuestion();
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flags, backgrounds and descriptions are reset, so the next OK builds its
                // answer from no raised dots.
                bBrialleOne = false;
                bBrialleTwo = false;
                bBrialleThree = false;
                bBrialleFour = false;
                bBrialleFive = false;
                bBrialleSix = false;

                btn_Brialle_one.setBackgroundResource(R.drawable.braille_white);
                btn_Brialle_two.setBackgroundResource(R.drawable.braille_white);
                btn_Brialle_three.setBackgroundResource(R.drawable.braille_white);
                btn_Brialle_four.setBackgroundResource(R.drawable.braille_white);
                btn_Brialle_five.setBackgroundResource(R.drawable.braille_white);
                btn_Brialle_six.setBackgroundResource(R.drawable.braille_white);
                btn_Brialle_one.setContentDescription(getString(R.string.braille_one) + getString(R.string.braille_white));
                btn_Brialle_two.setContentDescription(getString(R.string.braille_two) + getString(R.string.braille_white));
                btn_Brialle_three.setContentDescription(getString(R.string.braille_three) + getString(R.string.braille_white));
                btn_Brialle_four.setContentDescription(getString(R.string.braille_four) + getString(R.string.braille_white));
                btn_Brialle_five.setContentDescription(getString(R.string.braille_five) + getString(R.string.braille_white));
                btn_Brialle_six.setContentDescription(getString(R.string.braille_six) + getString(R.string.braille_white));
            }
        });

    }


    /**
     * Builds the typed answer by appending the number of each raised dot, checking dots one to six
     * in turn. For example, raising dots five and two gives "25", which matches only an answer
     * stored as "25", not "52". No raised dots give an empty string.
     */
    public void setUserAnswer() {
        String ans = sAnswerText;
        String sAnswer = "";
        if (bBrialleOne == true) {
            sAnswer = sAnswer + "1";
        }
        if (bBrialleTwo == true) {
            sAnswer = sAnswer + "2";
        }
        if (bBrialleThree == true) {
            sAnswer = sAnswer + "3";
        }
        if (bBrialleFour == true) {
            sAnswer = sAnswer + "4";
        }
        if (bBrialleFive == true) {
            sAnswer = sAnswer + "5";
        }
        if (bBrialleSix == true) {
            sAnswer = sAnswer + "6";
        }

        // A right answer clears the review status at once, before the dialog is confirmed. The
        // score only rises when the dialog is confirmed, and the question then leaves the list,
        // so the next remaining one takes its index.
        if (sAnswer.equals(ans)) {
            save_answer_status(sTitleUrl, sRecord, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("回答正确，进入下一题");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mScore++;
                    // Post-decrement: with 3 entries at index 1, entry 1 is removed and mIndex
                    // becomes 0, then NextQuestion raises it to 1, now the former third entry. At
                    // index 2 of 3, mIndex becomes 1, then 2 equals the new size 2, so the
                    // last-question dialog appears.
                    list.remove(mIndex--);
                    NextQuestion();
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确定");
            // The expected dots are passed through linkLinesActivity.formatBrailleVoice before
            // being shown, followed by the word for dots.
            builder.setMessage("回答错误，正确答案是：" + linkLinesActivity.formatBrailleVoice(ans) + "点");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unlike the right branch, the status is saved only when the dialog is
                    // confirmed. True keeps the entry in the review list the next time it is
                    // built.
                    save_answer_status(sTitleUrl, sRecord, true);
                    NextQuestion();
                }
            });
            builder.show();
        }
    }

    /**
     * Stores the review status for one record of one question file, using the static activity as
     * Context. getBookContent keeps exactly the entries for which this stored value reads true.
     */
    public static void save_answer_status(String sTitleUrl, String id, boolean userStatus) {
        saveUserData.savePreference(activity, sTitleUrl, id, userStatus);
    }

    /**
     * Steps back one entry by relaunching at mIndex minus one.
     */
    private void PreQuestion() {
        mIndex--;
        // Going back from the first item keeps mIndex at 0. Confirming the dialog closes the
        // review instead of wrapping around.
        if (mIndex < 0) {
            mIndex = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("已经是第一题");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            return;
        }
        // Name and url are carried over unchanged, so the new instance parses and filters the same
        // file.
        Intent intent = new Intent();
        intent.setClass(ReviewUnitActivity.this, ReviewUnitActivity.class);

        intent.putExtra("name", sTitle);
        intent.putExtra("url", sTitleUrl);
        intent.putExtra("index", String.valueOf(mIndex));

        this.startActivity(intent);
        // Finishing after starting the new instance keeps one review screen on the back stack
        // instead of one per question visited.
        this.finish();    //结束上一Activity
    }


    /**
     * Steps forward by relaunching at mIndex plus one. The bound is this instance's list size,
     * which a right answer may already have reduced by one.
     */
    private void NextQuestion() {
        mIndex++;
        // At or past the end, the dialog closes the review instead of wrapping to the first entry.
        if (mIndex >= list.size()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("已经是最后一题");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(ReviewUnitActivity.this, ReviewUnitActivity.class);

        intent.putExtra("name", sTitle);
        intent.putExtra("url", sTitleUrl);
        intent.putExtra("index", String.valueOf(mIndex));

        this.startActivity(intent);
        this.finish();    //结束上一Activity
    }


    // 只保留被标记为答错的题目
    public List<Map<String, Object>> getBookContent(String dirPath) {

        // Parse errors are only printed. The list then stays null, the loop below is skipped, and
        // an empty list is returned, so callers never receive null.
        List<Map<String, Object>> list = null;
        try {
            if (m_xmlPerse != null)
                list = m_xmlPerse.getContentList(dirPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        List<Map<String, Object>> listReview = new ArrayList<Map<String, Object>>();


        // The null test sits in the loop condition, so a failed parse simply yields no entries.
        for (int i = 0; list != null && i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            String sRecord = map.get("record").toString();
            // Status is read under the field sTitleUrl, which is the path addLinearLayout passes
            // in, with the static activity as Context. Entries never saved read through
            // saveUserData.getPreference, and only a true result keeps the entry.
            if (saveUserData.getPreference(activity, sTitleUrl, sRecord)) {
                listReview.add(map);
            }
        }
        // Entries keep their file order, so an index means the same entry across relaunches until
        // an entry's status changes.
        return listReview;
    }

}
