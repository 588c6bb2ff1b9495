/*
 * Wraps the Android TextToSpeech engine for the app. initTTS must run first: it creates the
 * engine, stores the activity and handler in static fields and opens the preference file. Callers
 * then adjust pitch and rate and call speak with an integer utterance number. That number is kept
 * in mMap. When the engine reports an utterance done, the number is sent back to the shared
 * handler as message 203, in arg1.
 */
package cn.evvetia.starlib.braillebook.voice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ttsSynthesizer {
	/**
	 * Parameters for the speak call made in onInit, using the fixed utterance id "utterance".
	 */
	public HashMap ttsOptions = null;
	
	private static final String LOG_TAG = "ttsSynthesizer";
	
	/**
	 * Static, so every instance shares one handler for completion messages; initTTS or setmHandler
	 * replaces it.
	 */
	public static Handler mHandler;
	
	public static Activity activity ;
	
	/****************************************************************/	
	
	// 语音合成对象
	private TextToSpeech tts_t;
	
	// 合成发音人
	private String voicer = "xiaoyan";
	
	// 引擎类型
	private String mEngineType = "cloud";
	
	// 是否已经读取
	private boolean bReadMem = false;

	private SharedPreferences mSharedPreferences;
	// 缓冲进度
	private int mPercentForBuffering = 0;
	// 播放进度
	private int mPercentForPlaying = 0;
	
	/****************************************************************/

	
	
	public static final int SETTING_ITEM =3;
	public static final int REDRAW_AND_SPEAK =-16;
	public static final int VOICE_COMPLETE = 1;
	
	public static final String PREFER_NAME = "com.iflytek.setting";
	public static final String VOICER_LIST = "engine_voicer.xml";
	public static final String ENGINE_SET = "engine_setting.xml" ;
	
	
	/**
	 * Text of the most recent speak call. onInit also speaks it, so text requested before the
	 * engine is ready is played once initialization succeeds.
	 */
	public String mPlayVoice="";
	private int mMode = 0;
	/**
	 * Holds, under "content", the utterance number of the latest speak call as a string; onDone
	 * parses it back.
	 */
	private Map<String, String> mMap = null;
	private int mReadIndex = 0;
	
	public void initTTS(final Activity activity, final Handler mHandler)
	{
		ttsSynthesizer.activity = activity;
		ttsSynthesizer.mHandler = mHandler;
		
		mMap = new HashMap<String, String>();
		
		ttsOptions = new HashMap();
		ttsOptions.put("utteranceId", "utterance");
		
		// The engine initializes asynchronously. onInit speaks mPlayVoice with QUEUE_FLUSH only
		// when status is SUCCESS; on failure nothing is spoken.
		tts_t = new TextToSpeech(ttsSynthesizer.activity, new TextToSpeech.OnInitListener() {
			
			@Override
			public void onInit(int status) {
				if(status == TextToSpeech.SUCCESS)
				{
					tts_t.speak(mPlayVoice, TextToSpeech.QUEUE_FLUSH, ttsOptions);
				}
				 
			}
		}); 
		
		mSharedPreferences = ttsSynthesizer.activity.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
		setParam();
	}

	
	public void setmHandler(Handler mHandler)
	{
		ttsSynthesizer.mHandler = mHandler;
	}
	
	private void setParam(){  //待加入更多设置项
	}
	
	
	public void SaveEngineItem(String engineField, String engineValue) {
	}
	
	public List<Map<String, Object>> getEngineSpeakers()
	{
		return null;
	}
	
	public String getSpeakerItem(final String emodel) {		
		return null;
	}

	private List<Map<String, Object>> getEngineListItem(String configFileName) 
			throws IOException, XmlPullParserException {
		return null;
	}

  private List<Map<String, Object>> getVoicerList(String ename) 
  		throws IOException, XmlPullParserException {
	return null;
  }

   private String getSpeakerValue(String engTag) {
		return null;
	}
  
  public void setPitch(float pit)
  {
	  // Float division by ten: a pitch of 10 gives 1.0, the engine's normal pitch, and 50 gives
	  // 5.0.
	  tts_t.setPitch(pit/10);
  }
  
  public void setSpeed(float fspeed)
  {
	  tts_t.setSpeechRate(fspeed);
  }
		
  public void setVoicer(String voicer){
	
  }
  
  public void setVolumn(float fvolume){
  }

  public boolean isSpeaking()
  {
	  return tts_t.isSpeaking();
  }
  	
  public void stop()
  {
	  tts_t.stop();
  }
  
  /**
   * Tags the utterance with REDRAW_AND_SPEAK, so the completion message carries arg1 = -16.
   */
  public void speak(String text)
  {
	  HashMap<String, String> map = new HashMap<String, String>();
	  map.put("utteranceId", String.valueOf(REDRAW_AND_SPEAK));
	  speak(text, TextToSpeech.QUEUE_FLUSH, map);
  }
  
  /**
   * 开始转换语音
   * */
  public void speak(String text, int mode ,HashMap<String, String> map){
	  mMode = mode;
	  
	  // The map must hold an "utteranceId" that parses as an int. A missing key throws
	  // NullPointerException and a non-numeric value throws NumberFormatException, both before
	  // anything is spoken.
	  String sTempNum = map.get("utteranceId").toString();
	  int iNum = Integer.parseInt(sTempNum);
	  
	  mMap.put("content", sTempNum);

	  // The engine always gets the id "utterance"; the caller's number travels through mMap
	  // instead.
	  HashMap<String, String> map2 = new HashMap();
	  map2.put("utteranceId", "utterance");
	  mPlayVoice = text;
	  
	  // QUEUE_FLUSH discards current and queued speech, so each call interrupts the previous one.
	  tts_t.speak(mPlayVoice, TextToSpeech.QUEUE_FLUSH, map2);

	  // A new listener replaces the old one on each call. onDone reads whatever number is in mMap
	  // when it runs, so after a second speak call it reports the newer number.
	  tts_t.setOnUtteranceProgressListener(new UtteranceProgressListener() {
		
		@Override
		public void onStart(String utteranceId) 
		{
		}
		
		@Override
		public void onError(String utteranceId) 
		{
		}
		
		@Override
		public void onDone(String utteranceId)
		{
			
			// Example: speak("x") ends with what = 203 and arg1 = -16. No message is sent while
			// mHandler is null.
			Message msg = new Message();
			String sTempNum = mMap.get("content").toString();
			int iNum = Integer.parseInt(sTempNum);
			msg.what = 203;
			msg.arg1 = iNum;
			if(mHandler != null)
			{
				mHandler.sendMessage(msg);
			}
		}
	});
	  
  }



public void resume()
{

}
  
  public void shutdown()
  {
	  
  }
}
