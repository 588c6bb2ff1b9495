/*
 * Shows a list of voice settings. Tapping row 0 or 1 opens a dialog of seven preset values for
 * speech rate or pitch. The chosen value is applied to the shared MainActivity.tts synthesizer,
 * and a short word is spoken so the user hears the change. While that synthesizer is null, the
 * choice is ignored.
 */
package cn.evvetia.starlib.braillebook.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetia.starlib.braillebook.R;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;

public class voiceSettingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 引入布局文件
		setContentView(R.layout.braille_book_list);		

		layout_init();
	}

	ListView listview = null;

	private void layout_init() {
		// voiceSettingAdapter supplies the rows, and their order must match VOICE_SPEED (0) and
		// VOICE_PITCH (1) for taps to open the right dialog.
		listview = (ListView) this.findViewById(R.id.listview);
		voiceSettingAdapter voiceSettingadapter = new voiceSettingAdapter(this);
		listview.setAdapter(voiceSettingadapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivitiesByPosition(position);
			}
		});
	}

	/**
	 * Positions other than 0 and 1 fall through the switch and do nothing.
	 */
	void startActivitiesByPosition(int position) {
		switch (position) {
		case VOICE_SPEED:
			voice_speed();
			break;
		case VOICE_PITCH:
			voice_pitch();
			break;
		}
	}

	private static final int VOICE_SPEED = 0;

	public void voice_speed() {
		new AlertDialog.Builder(this)
				.setTitle("语速设置")
				.setItems(
						new String[] { "10", "20", "30", "50", "60", "80", "100" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
	        					// which is the index of the tapped label, and the switch turns it
	        					// into the same number as the label: index 3 gives 50. value stays
	        					// 0 only for an index outside 0–6.
	        					int value = 0;
	        					
	        					switch (which){
	        				    case 0:value = 10;
	        				    break;
	        				    case 1:value = 20;
	        				    break;
	        				    case 2:value = 30;
	        				    break;
	        				    case 3:value = 50;
	        				    break;
	        				    case 4:value = 60;
	        				    break;
	        				    case 5:value = 80;
	        				    break;
	        				    case 6:value = 100;
	        				    break;
	        				    }

								if(MainActivity.tts != null)
								{
									// Like pitch, speed is divided by ten: 10 is the normal rate.
									MainActivity.tts.setSpeed(value / 10f);
									// Goes through speak(text), so the completion message carries
									// arg1 = -16 and any speech in progress is cut off.
									MainActivity.tts.speak("语速");
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling does nothing, so the current rate stays in effect.
					@Override
					public void onCancel(final DialogInterface dialog) {
					}
				}).show();
	}
	

	private static final int VOICE_PITCH = 1;
	
	public void voice_pitch() {
		new AlertDialog.Builder(this)
				.setTitle("语调设置")
				.setItems(
						new String[] { "10", "20", "30", "50", "60", "80", "100" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
	        					// Same index-to-label mapping as the rate dialog: index 6 gives
	        					// 100.
	        					int value = 0;
	        					
	        					switch (which){
	        				    case 0:value = 10;
	        				    break;
	        				    case 1:value = 20;
	        				    break;
	        				    case 2:value = 30;
	        				    break;
	        				    case 3:value = 50;
	        				    break;
	        				    case 4:value = 60;
	        				    break;
	        				    case 5:value = 80;
	        				    break;
	        				    case 6:value = 100;
	        				    break;
	        				    }

								if(MainActivity.tts != null)
								{
									// Passed undivided, because setPitch divides by ten itself:
									// label 10 gives engine pitch 1.0 and label 100 gives 10.0.
									MainActivity.tts.setPitch(value);
									MainActivity.tts.speak("语调");
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling leaves the current pitch unchanged.
					@Override
					public void onCancel(final DialogInterface dialog) {
					}
				}).show();
	}
}
