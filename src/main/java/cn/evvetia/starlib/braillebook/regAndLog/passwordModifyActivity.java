/*
 * Lets the user change their password through three fields: old password, new password and a
 * repeat of the new password. onCreate sets up the custom title bar, then layout_init binds the
 * fields and the button. A click first runs IsValidPw on the UI thread. Only if that passes does a
 * worker thread call registerJson.ModifyPwRun and post the status, plus any server message, to
 * mHandler. The handler shows the result and closes the activity on success.
 */
package cn.evvetia.starlib.braillebook.regAndLog;

import android.app.Activity;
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
import cn.evvetia.starlib.braillebook.json.registerJson;

public class passwordModifyActivity extends Activity {
    EditText et_oldPw = null;
    EditText et_newPw = null;
    EditText et_checkNewPw = null;

    Button btn_return = null;
    /**
     * The message code the worker sets and the handler checks; messages with any other what value
     * are ignored.
     */
    public static final int MSG_VERIFY_FINISH = 100;

    /**
     * Created on the main thread, so its toasts and finish() run on the UI thread even though the
     * result comes from the worker.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_VERIFY_FINISH) {
                // arg1 is 1 only for status "200". Another status shows the server's message; a
                // null response or status shows the same failure toast.
                if (msg.arg1 == 1) {
                    Toast.makeText(passwordModifyActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                    finish();
                } else if (msg.obj != null) {
                    Toast.makeText(passwordModifyActivity.this, "修改失败:" + msg.obj, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(passwordModifyActivity.this, "修改失败，请检查原密码", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /***************************************************************************************************************
     * Function name: onCreate
     * <p>
     * Description: 创建用户修改密码页面
     **************************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
        // the custom title bar to appear.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.user_pw_modify);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
        // The menu button sits in the title layout, so it is found through the window; tapping it
        // just closes the screen.
        Button menu = (Button) getWindow().findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                passwordModifyActivity.this.finish();
            }
        });

        TextView tv_title = (TextView)getWindow().findViewById(R.id.tv_title);
        tv_title.setText("修改密码");

        // Called after setContentView so that findViewById can resolve the fields and button.
        layout_init();
    }

    /***************************************************************************************************************
     * Function name: layout_init
     * <p>
     * Description: 初始化inputEditText以及按钮
     **************************************************************************************************************/
    private void layout_init() {
        et_oldPw = (EditText) findViewById(R.id.et_oldPw);
        et_newPw = (EditText) findViewById(R.id.et_newPw);
        et_checkNewPw = (EditText) findViewById(R.id.et_checkNewPw);

        btn_return = (Button) findViewById(R.id.btn_return);

        // On gaining focus, the cursor moves to the end of the existing text, so typing appends.
        // For example, with "abc" already entered, setSelection(3) puts the cursor after the "c".
        et_oldPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_oldPw.setSelection(et_oldPw.getText().length());
                }
            }
        });

        et_newPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_newPw.setSelection(et_newPw.getText().length());
                }
            }
        });

        et_checkNewPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_checkNewPw.setSelection(et_checkNewPw.getText().length());
                }
            }
        });

        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two passwords the thread needs are final so the Runnable can capture them;
                // the confirmation is only used in the check below.
                final String sOldPw = et_oldPw.getText().toString();
                final String sNewPw = et_newPw.getText().toString();
                String sCheckNewPw = et_checkNewPw.getText().toString();

                // When validation fails, IsValidPw has already shown its toast and no request is
                // sent.
                if (true == IsValidPw(sOldPw, sNewPw, sCheckNewPw)) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            registerJson json = new registerJson();
                            int iValid = 0;
                            // Holds the server's message only for a non-"200" status. If GetMsg
                            // returns null, the handler falls back to the generic failure toast.
                            String sMsg = null;
                            String str = json.ModifyPwRun(sOldPw, sNewPw);
                            if (str != null) {
                                String code = json.GetStatus(str);
                                if (code != null) {
                                    if (code.equals("200")) {
                                        iValid = 1;
                                    } else {
                                        sMsg = json.GetMsg(str);
                                    }
                                }
                            }

                            // The message carries arg1 (1 for success) and obj (the server message
                            // or null) back to mHandler.
                            Message msg = new Message();
                            msg.what = MSG_VERIFY_FINISH;
                            msg.arg1 = iValid;
                            msg.obj = sMsg;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        });
    }

    /***************************************************************************************************************
     * Function name: IsValidPw
     * <p>
     * Description: 判断密码输入有效性
     **************************************************************************************************************/
    private boolean IsValidPw(String sOldPw, String sNewPw, String sCheckNewPw) {

        // The rules are checked in order and the first one broken shows its toast: the old
        // password must be non-empty, then the new one, then the confirmation must match exactly.
        // For example, a new password "abc" with confirmation "abd" gives the mismatch toast, and
        // so does an empty confirmation.
        if (sOldPw.length() <= 0) {
            Toast.makeText(this,"请输入旧密码", Toast.LENGTH_LONG).show();
            return false;
        }
        if (sNewPw.length() <= 0) {
            Toast.makeText(this,"请输入新密码", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!sNewPw.equals(sCheckNewPw)) {
            Toast.makeText(this, "密码不一致", Toast.LENGTH_LONG).show();
            return false;
        }

        // Nothing here compares the old and new passwords, so they may be identical.
        return true;
    }
}
