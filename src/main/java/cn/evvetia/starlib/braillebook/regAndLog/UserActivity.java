/*
 * Shows the braille_user layout. back_to_login opens the login screen and finishes this activity,
 * so back does not return to it.
 */
package cn.evvetia.starlib.braillebook.regAndLog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.evvetia.starlib.braillebook.R;

public class UserActivity extends Activity {
	private Button mReturnButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.braille_user);
		mReturnButton=(Button)findViewById(R.id.returnback); 
	}
	
    /*返回登录页面*/
	public void back_to_login(View view){
		Intent intent=new Intent(UserActivity.this,loginActivity.class);
		startActivity(intent);
		UserActivity.this.finish();
	}
}
