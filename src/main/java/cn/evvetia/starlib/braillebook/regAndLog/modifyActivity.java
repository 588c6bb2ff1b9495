/*
 * Shows a form for editing a user's profile fields and sends the entered values to the server on a
 * background thread. onCreate sets up the custom title bar, then init_layout binds the six input
 * fields and the submit button. On a click, the worker thread calls registerJson.ModifyUserRun,
 * reads the status, and posts a MSG_VERIFY_FINISH message to mHandler. The handler runs on the UI
 * thread, shows a success or failure toast, and closes the activity on success. verifyUserInput
 * holds field checks that show a toast for the first rule broken.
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

public class modifyActivity extends Activity {
    EditText et_username = null;
    EditText et_nickname = null;
    EditText et_phone = null;
    EditText et_email = null;
    EditText et_addr = null;
    EditText et_person_signature = null;
    Button btn_register = null;

    int iGender = 1;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there;
     * that is where Toast and finish() may be called, while the request itself runs on a worker
     * thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 is 1 only when the server status was "200"; a null response, a null status or
            // any other code all reach the failure toast.
            if (msg.what == MSG_VERIFY_FINISH) {
                if (msg.arg1 == 1) {
                    Toast.makeText(modifyActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(modifyActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * The message code the worker thread sets and the handler checks; being a static constant, it
     * can be used above its declaration.
     */
    private static final int MSG_VERIFY_FINISH = 1;

    /***************************************************************************************************************
     * Function name: onCreate
     * <p>
     * Description: 创建用户修改信息界面
     **************************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
        // custom title layout is not applied.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.braille_user_modify);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sub_menu_title);
        // The back button and title live in the custom title layout, so they are looked up through
        // the window.
        Button menu = (Button) getWindow().findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                modifyActivity.this.finish();
            }
        });

        TextView tv_title = (TextView) getWindow().findViewById(R.id.tv_title);
        tv_title.setText("修改信息");

        // Runs after setContentView so that findViewById can find the form views.
        init_layout();

    }

    /***************************************************************************************************************
     * Function name: init_layout
     * <p>
     * Description: 初始化input以及btn
     **************************************************************************************************************/
    private void init_layout() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_email = (EditText) findViewById(R.id.et_email);
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_person_signature = (EditText) findViewById(R.id.et_person_signature);

        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read on the UI thread before the thread starts and held in final
                // locals so the Runnable can capture it.
                final String sUserName = et_username.getText().toString();
                final String sNickName = et_nickname.getText().toString();
                final String sPhone = et_phone.getText().toString();
                final String sEmail = et_email.getText().toString();
                final String sAddr = et_addr.getText().toString();
                final String sSignature = et_person_signature.getText().toString();

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        registerJson json = new registerJson();
                        // Stays 0 unless the status is exactly "200".
                        int iValid = 0;
                        // The nickname is passed before the username, which is the reverse of the
                        // field order above.
                        String str = json.ModifyUserRun(sNickName, sUserName, sPhone, sSignature, sEmail, sAddr);
                        if (str != null) {
                            String code = json.GetStatus(str);
                            if (code != null) {
                                if (code.equals("200")) {
                                    iValid = 1;
                                } else {
                                    // The returned text is not stored, so the failure toast
                                    // carries no server message.
                                    json.GetMsg(str);
                                }
                            }
                        }

                        // Hands the result back to the UI thread, with arg1 set to 1 for success
                        // or 0 for failure.
                        Message msg = new Message();
                        msg.what = MSG_VERIFY_FINISH;
                        msg.arg1 = iValid;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    /***************************************************************************************************************
     * Function name: verifyUserInput
     * <p>
     * Description: 判断用户输入有效性
     **************************************************************************************************************/
    private boolean verifyUserInput(String sUserName, String sNickName, String sPhone) {
        // Checks run in order and stop at the first failure, which shows its own toast and returns
        // false.
        if (sNickName.length() <= 0) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
            return false;
        }
        // A false result from RegisterActivity.stringFilterChinese rejects the name.
        if (false == RegisterActivity.stringFilterChinese(sNickName)) {
            Toast.makeText(this, "姓名框中请输入汉字", Toast.LENGTH_LONG).show();
            return false;
        }

        // This checks the length of the username field's text, not the sUserName argument.
        if (et_username.length() <= 0) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
            return false;
        }

        if (sPhone.length() <= 11) {
            Toast.makeText(this, "请确认11位电话号码", Toast.LENGTH_LONG).show();
            return false;
        }
        // A false result from RegisterActivity.isStrDigit rejects the phone number.
        if (false == RegisterActivity.isStrDigit(sPhone)) {
            Toast.makeText(this, "请输入11位只有数字的电话号码", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
}
