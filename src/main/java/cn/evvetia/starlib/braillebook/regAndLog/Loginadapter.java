/*
 * ListView adapter that shows one row per entry of a string-array resource, each row having a
 * title and an edit field. Rows 0 and 1 are preset with the user name and password given to
 * setLoginInfo. Every edit's later text changes are stored into arrEditText at the row index kept
 * in the edit's tag. GetEditCtlStr hands that array back to the caller. The array is created on
 * the first getView, so GetEditCtlStr returns null before any row is drawn, and a slot stays null
 * until its field's text changes.
 */
package cn.evvetia.starlib.braillebook.regAndLog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.R;

/**
 * 登录界面Adapter
 */
public class Loginadapter extends BaseAdapter {

	private Context context;
	private String[] list;
	public String[] arrEditText;
	
	/************************ tmp value *******************/
	public String mUserName = "";
	public String mPassword = "";
	
	/**
	 * resId must name a string array; its length fixes getCount and the size of arrEditText.
	 */
	public Loginadapter(Context context, int resId) {
		this.context = context;
		this.list = context.getResources().getStringArray(resId);
	}
	
	/**
	 * The values reach the fields only when getView next runs for rows 0 and 1.
	 */
	public void setLoginInfo(String userName, String password) {
		mUserName = userName;
		mPassword = password;
	}
	
	public String[] GetEditCtlStr() {
		return arrEditText;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final String title = list[position];
		// A fresh holder is made on every call and is not kept as the view's tag, so both views
		// are looked up each time.
		final adapterLoginHolder finalHolder = new adapterLoginHolder();

		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.adapter_login, null);
		}
		
		if (arrEditText == null)
		{
			arrEditText = new String[list.length];
		}
		
		finalHolder.title = (TextView) view.findViewById(R.id.title);
		finalHolder.edit = (EditText) view.findViewById(R.id.edit);
		
		if (position == 0)
		{
			finalHolder.edit.setText(mUserName);
		}
		else if (position == 1)
		{
			finalHolder.edit.setText(mPassword);
		}
		
		// The row index is stored on the edit so the watcher can find its slot in arrEditText.
		finalHolder.edit.setTag(position);
		finalHolder.edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String strValueEdit = s.toString();
				// Reads the tag back through toString and parseInt; for example, tag 1 writes the
				// password row's text into arrEditText[1].
				int iEdit = Integer.parseInt(finalHolder.edit.getTag().toString());
				arrEditText[iEdit] = strValueEdit;
			}
		});

		if (finalHolder.title != null) {
			finalHolder.title.setText(title);
		}

		return view;
	}
	
	public final class adapterLoginHolder {
		public TextView title;
		public EditText edit;
	}
}
