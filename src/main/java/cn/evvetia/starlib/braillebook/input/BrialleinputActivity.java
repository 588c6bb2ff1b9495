/*
 * Shows a screen with two buttons, and each opens a six-dot braille dialog built from the same
 * layout. The input dialog lets the user toggle dots, tracking each in a static boolean and
 * painting it black or white; Cancel clears them and OK closes the dialog. The output dialog
 * paints black the dots named by the digits in the static layout string and attaches no dot
 * listeners. The fields are static and shared by all instances, so setOutputBraille and the flags
 * outlive any one activity.
 */
package cn.evvetia.starlib.braillebook.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.evvetia.starlib.braillebook.R;

public class BrialleinputActivity extends Activity {
	/**
	 * Digits 1 to 6 name the dots painted black in the output dialog; the default "125" fills dots
	 * 1, 2 and 5. It is read only when the output dialog opens.
	 */
	public static String sBrialleLaytout = "125";
	/**
	 * Both are assigned in onCreate; the layout ids must be Buttons or the casts throw.
	 */
	private Button bt_input = null;
	private Button bt_output = null;
	
	
	/**
	 * Toggled by the input dialog's dot buttons; Cancel clears all six, OK leaves them set until
	 * the dialog opens again.
	 */
	public static boolean bBrialleOne = false;
	public static boolean bBrialleTwo = false;
	public static boolean bBrialleThree = false;
	public static boolean bBrialleFour = false;
	public static boolean bBrialleFive = false;
	public static boolean bBrialleSix = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braille_input_view);
		this.setTitle("输入/输出");
		
		bt_input = (Button) this.findViewById(R.id.alert_button);
		bt_output = (Button) this.findViewById(R.id.alert_output_button);
		
		bt_input.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BrialleinputActivity.this);  	
				// Created before its view is set; the OK listener captures this final reference so
				// it can dismiss the dialog.
				final AlertDialog dialog = builder.create();//获取dialog
				
				View layout = View.inflate(BrialleinputActivity.this, R.layout.brialle_input_dialog, null);//获取自定义布局
				// The dots start flat, as the new dialog shows them.
				bBrialleOne = bBrialleTwo = bBrialleThree = bBrialleFour = bBrialleFive = bBrialleSix = false;
				// Declared final so the Cancel listener can reset their backgrounds.
				final Button btn_Brialle_one = (Button) layout
						.findViewById(R.id.braille_one);
				final Button btn_Brialle_two = (Button) layout
						.findViewById(R.id.braille_two);
				final Button btn_Brialle_three = (Button) layout
						.findViewById(R.id.braille_three);
				final Button btn_Brialle_four = (Button) layout
						.findViewById(R.id.braille_four);
				final Button btn_Brialle_five = (Button) layout
						.findViewById(R.id.braille_five);
				final Button btn_Brialle_six = (Button) layout
						.findViewById(R.id.braille_six);
				Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
				Button btn_cancel = (Button) layout
						.findViewById(R.id.btn_cancel);
				
				// Flips the flag first, then picks the drawable from its new value, so flag and
				// colour stay in step: a second tap returns the dot to white and false.
				btn_Brialle_one.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bBrialleOne = !bBrialleOne;
						Button button = (Button) v;
						if (bBrialleOne) {
							button.setBackgroundResource(R.drawable.braille_black);
						} else {
							button.setBackgroundResource(R.drawable.braille_white);
						}

					}
				});

				// Dots two to six repeat the same toggle, each with its own flag.
				btn_Brialle_two.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bBrialleTwo = !bBrialleTwo;
						Button button = (Button) v;
						if (bBrialleTwo) {
							button.setBackgroundResource(R.drawable.braille_black);
						} else {
							button.setBackgroundResource(R.drawable.braille_white);
						}

					}
				});

				btn_Brialle_three.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bBrialleThree = !bBrialleThree;
						Button button = (Button) v;
						if (bBrialleThree) {
							button.setBackgroundResource(R.drawable.braille_black);
						} else {
							button.setBackgroundResource(R.drawable.braille_white);
						}

					}
				});

				btn_Brialle_four.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bBrialleFour = !bBrialleFour;
						Button button = (Button) v;
						if (bBrialleFour) {
							button.setBackgroundResource(R.drawable.braille_black);
						} else {
							button.setBackgroundResource(R.drawable.braille_white);
						}

					}
				});

				btn_Brialle_five.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bBrialleFive = !bBrialleFive;
						Button button = (Button) v;
						if (bBrialleFive) {
							button.setBackgroundResource(R.drawable.braille_black);
						} else {
							button.setBackgroundResource(R.drawable.braille_white);
						}

					}
				});

				btn_Brialle_six.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bBrialleSix = !bBrialleSix;
						Button button = (Button) v;
						if (bBrialleSix) {
							button.setBackgroundResource(R.drawable.braille_black);
						} else {
							button.setBackgroundResource(R.drawable.braille_white);
						}

					}
				});

				// Dismisses through the captured dialog reference and leaves the flags as they
				// are.
				btn_ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});

				// Resets the flags and backgrounds together so they still match, but leaves the
				// dialog open so a new cell can be entered.
				btn_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						bBrialleOne = false;
						bBrialleTwo = false;
						bBrialleThree = false;
						bBrialleFour = false;
						bBrialleFive = false;
						bBrialleSix = false;

						btn_Brialle_one
								.setBackgroundResource(R.drawable.braille_white);
						btn_Brialle_two
								.setBackgroundResource(R.drawable.braille_white);
						btn_Brialle_three
								.setBackgroundResource(R.drawable.braille_white);
						btn_Brialle_four
								.setBackgroundResource(R.drawable.braille_white);
						btn_Brialle_five
								.setBackgroundResource(R.drawable.braille_white);
						btn_Brialle_six
								.setBackgroundResource(R.drawable.braille_white);
					}
				});

				dialog.setView(layout);//自定义布局应该在这里添加，要在dialog.show()的前面！！！
				dialog.show();
			}
		});
		
		bt_output.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BrialleinputActivity.this);
				
				final AlertDialog dialog = builder.create();//获取dialog
				
				// Reuses the input dialog's layout but attaches no dot listeners, so the dots only
				// display the layout string.
				View layout = View.inflate(BrialleinputActivity.this, R.layout.brialle_input_dialog, null);//获取自定义布局
				Button btn_Brialle_one = (Button) layout
						.findViewById(R.id.braille_one);
				Button btn_Brialle_two = (Button) layout
						.findViewById(R.id.braille_two);
				Button btn_Brialle_three = (Button) layout
						.findViewById(R.id.braille_three);
				Button btn_Brialle_four = (Button) layout
						.findViewById(R.id.braille_four);
				Button btn_Brialle_five = (Button) layout
						.findViewById(R.id.braille_five);
				Button btn_Brialle_six = (Button) layout
						.findViewById(R.id.braille_six);

				// getBytes uses the default charset; the digits are ASCII, one byte each.
				byte[] digit = sBrialleLaytout.getBytes();
				for (int jj = 0; jj < digit.length; jj++) {
					// ASCII digit to dot number
					int btn = (digit[jj]-50) + 2;
					// '1' is byte 49, so 49-50+2 = 1, and '5' gives 5. Any byte outside '1' to
					// '6', such as '0' giving 0, reaches default and fills nothing. A repeated
					// digit just paints the same dot again.
					switch (btn) {
					case 1:
						btn_Brialle_one.setBackgroundResource(R.drawable.braille_black);
						break;
					case 2:
						btn_Brialle_two.setBackgroundResource(R.drawable.braille_black);
						break;
					case 3:
						btn_Brialle_three.setBackgroundResource(R.drawable.braille_black);
						break;
					case 4:
						btn_Brialle_four.setBackgroundResource(R.drawable.braille_black);
						break;
					case 5:
						btn_Brialle_five.setBackgroundResource(R.drawable.braille_black);
						break;
					case 6:
						btn_Brialle_six.setBackgroundResource(R.drawable.braille_black);
						break;
					default:
						break;
					}
				}

				// OK only closes the output dialog.
				Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
				btn_ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});

				// Only relabelled here; no click listener is attached to it in this class.
				Button btn_cancel = (Button) layout
						.findViewById(R.id.btn_cancel);
				btn_cancel.setText("下一方");

				dialog.setView(layout);//自定义布局应该在这里添加，要在dialog.show()的前面！！！
				dialog.show();
			}
		});
	}
	
	/**
	 * Replaces the shared static string, so it applies to the next output dialog of any instance
	 * but not to one already open. A null value makes the next output click throw on getBytes.
	 */
	public void setOutputBraille(String Brialle ){
		sBrialleLaytout = Brialle;	
	}
}
