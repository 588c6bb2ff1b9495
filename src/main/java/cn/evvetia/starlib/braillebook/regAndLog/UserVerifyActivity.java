/*
 * Shows an identity verification form in which two image toggles choose which of two ID fields is
 * editable, plus the shared bottom navigation bar. onCreate sets the custom title and calls
 * init_layout, which looks up the views, wires the toggles and buttons, then calls
 * execNavigateRun. The confirm button opens loginActivity directly. mHandler treats
 * MSG_VERIFY_FINISH with arg1 equal to 1 as success and opens login; any other arg1 shows a
 * failure toast.
 */
package cn.evvetia.starlib.braillebook.regAndLog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.Braille_ClassifyActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;

public class UserVerifyActivity extends Activity {

    private static final int MSG_VERIFY_FINISH = 1;

    EditText et_Deformityid;
    EditText et_readerid;
    Button btn_ok;
    Button btn_cancel;

    EditText varify_name;

    ImageView rb_radio1;
    ImageView rb_radio2;

    boolean bIsCheckedSet = false;

    /**
     * 1 selects the first ID field and 2 the second. The fields' enabled state at start comes from
     * the layout, because nothing here sets it until a toggle is tapped.
     */
    int iCheckIndex = 1;



    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_VERIFY_FINISH: {

                    // arg1 is the result flag: 1 means verified, and any other value, including 0,
                    // is treated as failure.
                    if (msg.arg1 == 1)
                    {
                        // 跳转到 loginActivity 界面
                        Intent intent = new Intent(UserVerifyActivity.this, loginActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(UserVerifyActivity.this, "认证失败，请重新验证用户信息", Toast.LENGTH_LONG).show();
                    }

                }
                break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView; the title views are then read
        // through getWindow().
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_verify);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.sub_menu_title);

        init_layout();
    }

    private void init_layout() {
        Button btn1 = (Button) getWindow().findViewById(R.id.menu);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserVerifyActivity.this.finish();
            }
        });

        TextView tv = (TextView) getWindow().findViewById(R.id.tv_title);
        tv.setText("用户登录");

        rb_radio1 = (ImageView)findViewById(R.id.iv_check1);
        rb_radio2 = (ImageView)findViewById(R.id.iv_check2);
        et_Deformityid = (EditText)findViewById(R.id.Deformityid);
        et_readerid = (EditText)findViewById(R.id.readerid);

        btn_ok = (Button)findViewById(R.id.register_btn_sure);
        btn_cancel = (Button)findViewById(R.id.register_btn_cancel);

        varify_name = (EditText)findViewById(R.id.varify_name);

        // Each toggle sets iCheckIndex, swaps the two backgrounds and enables only its own field,
        // so after any tap exactly one field is editable.
        rb_radio1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                iCheckIndex = 1;

                rb_radio1.setBackgroundResource(R.drawable.adaptivecheck);
                et_Deformityid.setEnabled(true);
                et_readerid.setEnabled(false);
                rb_radio2.setBackgroundResource(R.drawable.check_unpress);
            }
        });

        rb_radio2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                iCheckIndex = 2;

                rb_radio1.setBackgroundResource(R.drawable.check_unpress);
                et_Deformityid.setEnabled(false);
                et_readerid.setEnabled(true);
                rb_radio2.setBackgroundResource(R.drawable.adaptivecheck);
            }
        });

        // Reads neither field nor iCheckIndex; it goes straight to the login screen and leaves
        // this page on the stack.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // 跳转到 loginActivity 界面
                Intent intent = new Intent(UserVerifyActivity.this, loginActivity.class);
                startActivity(intent);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            }
        });

        execNavigateRun();
    }


    /**
     * Same bottom bar as the other pages, except that here the book button opens the classify page
     * without a login check and without the "title" extra.
     */
    private void execNavigateRun()
    {
        Button study = (Button) findViewById(R.id.btn_brailleStudy);
        Button hmtrans = (Button) findViewById(R.id.btn_hmtrans);
        Button brailleBook = (Button) findViewById(R.id.btn_brailleBook);
        Button myself = (Button) findViewById(R.id.btn_myself);


        study.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(UserVerifyActivity.this, MainActivity.class);
                startActivity(intent);
                UserVerifyActivity.this.finish();
            }
        });

        hmtrans.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(UserVerifyActivity.this, HmTransActivity.class);
                startActivity(intent);
                UserVerifyActivity.this.finish();
            }
        });


        brailleBook.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(UserVerifyActivity.this, Braille_ClassifyActivity.class);
                startActivity(intent);
                UserVerifyActivity.this.finish();
            }
        });


        myself.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            }
        });
    }
}
