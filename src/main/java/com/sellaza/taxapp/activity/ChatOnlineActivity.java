/*
 * Runs one consultation chat screen. The user can type text, hold a button to record voice, or
 * pick a photo from the gallery or camera. Text is posted to consult_reply, and voice or photo
 * files go as multipart uploads to consult_file_upload. Replies arrive as broadcasts with the
 * action "com.taxapp.reply.msg" while the screen is in the foreground; mHandler passes them to
 * updateView, which merges them into mList, the list backing ChatMsgAdapter. The fields content,
 * fileType, uploadFile and voiceTime carry data from a click, recorder or activity-result callback
 * to the request that follows, so each must be set before uploadFile or sendChatMessage reads it.
 */
package com.sellaza.taxapp.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.AppException;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.IListItemButtonClick;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.ChatMsgAdapter;
import com.sellaza.taxapp.bean.ChatHistoryBean;
import com.sellaza.taxapp.bean.ChatMsg;
import com.sellaza.taxapp.bean.ChatMsgBean;
import com.sellaza.taxapp.bean.ConsultBean;
import com.sellaza.taxapp.bean.parser.ChatMsgParser;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.MultipartRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.service.ReplyPollingService;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.PollingUtils;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.StringUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.ysyc.itaxer.audiorecorder.AudioRecorderListener;
import com.ysyc.itaxer.audiorecorder.Mp3Recorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 咨询
 */
public class ChatOnlineActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener{
	/**
	 * Shared progress dialog. endConsult creates one only when this is null, and its success
	 * listener nulls it again; uploadFile always replaces it; the shared error listener dismisses
	 * whichever dialog is current.
	 */
	private ProgressDialog pdDialog;
	private Button mSendMsgBtn;
	private ListView mListView;
	private ChatMsgAdapter mAdapter;
	private ImageButton mVoiceInputBtn;
	private ImageView iv_chat;
	private ImageView iv_phone;
	private ImageButton mVoiceSendBtn;
	private RelativeLayout mRecordVoiceTip;
	private InputMethodManager mInputMethodManager;
	private EditText mChatEditText;
	private SharedPreferencesUtils spUtils;
	/**
	 * True while the hold-to-talk button is shown and the text box is hidden; voice_send_btn flips
	 * it.
	 */
	private boolean mIsVoiceSendShow;
	/**
	 * True while the text box holds at least one character; it decides whether send_message sends
	 * text or opens the photo menu.
	 */
	private boolean mIsTextSendShow;
	private MediaPlayer mediaPlayer;

	private EtaxApplication app;
	private Long begainTime;
	private TextView tv_right;
	private TextView mTitle;
	private ImageView mBackBtn;
	private String access_token;
	private String user_id;
	private ChatMsgBean backMsg;
	private PopupWindow popupWindow;
	private String content = "";
	/**
	 * Whole seconds of the last recording, sent as voice_time with every upload; it keeps its last
	 * value across later uploads.
	 */
	private String voiceTime = "0";
	private String taxstation_id;
	private ConsultBean consultBean;
	private String consult_id;

	private int type = 1;     //消息类型     1文字  2图片
	private int fileType = 1;    //文件类型      1图片  2音频
	/**
	 * Codes for mHandler: UPDATE_VIEW follows a successful text reply, UPDATE_REPLAY_VIEW follows
	 * a reply broadcast, and RECORD_SUCCESS follows a finished recording, with obj holding its
	 * seconds.
	 */
	private static final int UPDATE_VIEW = 1;
	private static final int UPDATE_REPLAY_VIEW = 2;
	private static final int RECORD_SUCCESS = 20;

	/**
	 * Only mHandler sets this to true, and finish and onDestroy clear it; onCreate starts the
	 * service without setting it, so the first handled message calls startPollingService once
	 * more.
	 */
	private boolean isPolling = false;
	private Mp3Recorder mp3Recorder;
	/**
	 * Shared with ChatMsgAdapter; every change must be followed by notifyDataSetChanged before the
	 * list redraws.
	 */
	private List<ChatMsg> mList = new ArrayList<ChatMsg>();
	/**
	 * Replaced whole by each broadcast, then pruned of entries already shown before updateView
	 * expands it.
	 */
	private List<ChatHistoryBean> mHistoryList = new ArrayList<ChatHistoryBean>();
	private boolean isServiceStart = false;

	/**
	 * The file for the next multipart upload. It is set before the camera starts, replaced after a
	 * photo is checked or scaled, or built from content at RECORD_SUCCESS; null means
	 * onActivityResult skips the upload.
	 */
	private File uploadFile = null;
	
	private static final String FILE_SAVEPATH = Contant.ETAXER_PATH + Contant.IMG_TMP_PATH_IN_SDCARD;
	private static final int CROP = 120;
	/**
	 * Stays 0 until a text reply succeeds; updateView(1) clears the text box only after that.
	 */
	protected int tag =0;
	
	/**
	 * The launching intent must carry a ConsultBean under "bean". Views are looked up before
	 * listeners are attached, and the avatar URL is resolved before the adapter that uses it is
	 * created.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.echat_online);
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("access_token");
		user_id = spUtils.getString("user_id");
		taxstation_id = spUtils.getString("taxstation_id");
		app = (EtaxApplication) getApplication();
		
		consultBean = (ConsultBean)getIntent().getSerializableExtra("bean");
		consult_id = consultBean.getConsult_id();
		pic = consultBean.getPic();
		pic = URLs.getURL(app.getDomain(), pic);
		initView();
		setEventListener();
		
		// Starts reply polling for this consult_id with an interval argument of 2 in PollingUtils'
		// units.
		Intent replyIntent = new Intent(getApplicationContext(),ReplyPollingService.class);
		replyIntent.setAction("com.sellaza.taxapp.service.ReplyPollingService");
		replyIntent.putExtra("consult_id", consult_id);
		PollingUtils.startPollingService(this, 2, ReplyPollingService.class, "com.sellaza.taxapp.service.ReplyPollingService",
				replyIntent);
		
		// Voice items in the list call back into AudioClickListener, which plays or stops them by
		// list position.
		mAdapter = new ChatMsgAdapter(this, mList, new AudioClickListener(), pic);
		mListView.setAdapter(mAdapter);
		// The recorder reports each finished file and its length in milliseconds to
		// RecordComplete.
		mp3Recorder = new Mp3Recorder(getApplicationContext(),new RecordComplete());
	}
	
	private void initView() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mVoiceSendBtn = (ImageButton) findViewById(R.id.voice_send_btn);
		mVoiceInputBtn = (ImageButton) findViewById(R.id.voice_input);
		mSendMsgBtn = (Button) findViewById(R.id.send_message);
		mSendMsgBtn.setBackgroundResource(R.drawable.message_send_more_button);
		mChatEditText = (EditText) findViewById(R.id.input);
		mBackBtn = (ImageView) findViewById(R.id.main_head_left);
		mBackBtn.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.echat_listview);
		mTitle = (TextView) findViewById(R.id.main_head_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("结束");
		tv_right.setVisibility(View.VISIBLE);
		
		mRecordVoiceTip = (RelativeLayout) findViewById(R.id.record_voice_tip);
		mTitle.setText("咨询");
	}
	
	private void setEventListener() {
		mVoiceSendBtn.setOnClickListener(this);
		mSendMsgBtn.setOnClickListener(this);
		mVoiceInputBtn.setOnTouchListener(this);
		mBackBtn.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		mChatEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any text turns the button into a labelled send button; an empty box restores the
				// more button, so a click then opens the photo menu.
				if (s.length() > 0) {
					mIsTextSendShow = true;
					mSendMsgBtn.setBackgroundResource(R.drawable.search_bar_edit_pressed);
					mSendMsgBtn.setText("  " + "发送" + "  ");
				} else {
					mIsTextSendShow = false;
					mSendMsgBtn.setBackgroundResource(R.drawable.message_send_more_button);
					mSendMsgBtn.setText("");
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the soft keyboard.
				mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Press and hold to record: ACTION_DOWN starts the recorder and shows the tip, and ACTION_UP
	 * hides the tip and stops the recorder. Returning false lets the button's own touch handling
	 * run as well.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRecordVoiceTip.setVisibility(View.VISIBLE);
			mVoiceInputBtn.setBackgroundResource(R.drawable.message_send_untalk);
			// If starting fails, the IOException is only printed and the recording tip stays shown
			// until release.
			try {
				mp3Recorder.startRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mVoiceInputBtn.setBackgroundResource(R.drawable.message_send_talk);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			mVoiceInputBtn.setBackgroundResource(R.drawable.message_send_talk);
			mRecordVoiceTip.setVisibility(View.GONE);
			try {
				// 手指移出按钮上方松开时取消发送
				if(event.getY()<0){
					// The touch y is relative to the button, so a negative value means the finger
					// was lifted above it; stopRecording(true) is the cancelling stop.
					mp3Recorder.stopRecording(true);
					UIHelper.ToastMessage(this, "取消发送", Toast.LENGTH_SHORT);
				}else{
					mp3Recorder.stopRecording(false);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice_send_btn:
			// Switches between voice input and keyboard input, swapping which control is visible
			// and the icon on the toggle.
			if(mIsVoiceSendShow) {
				mInputMethodManager.showSoftInput(mChatEditText, 0);
				mVoiceSendBtn.setImageResource(R.drawable.message_send_voice);
				mIsVoiceSendShow = false;
				mVoiceInputBtn.setVisibility(View.GONE);
				mChatEditText.setVisibility(View.VISIBLE);
			} else {
				mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
				mVoiceSendBtn.setImageResource(R.drawable.message_send_keyboard);
				mIsVoiceSendShow = true;
				mVoiceInputBtn.setVisibility(View.VISIBLE);
				mChatEditText.setVisibility(View.GONE);
			}
			break;
		case R.id.send_message:
			// With text present, the message is sent as type 1; otherwise type becomes 2 and the
			// photo source menu opens.
			if(mIsTextSendShow) {
				type = 1;
				content = mChatEditText.getText().toString();
				sendChatMessage();
			} else {
				type = 2;
				mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
				popupPhotoSelectMenu(v);
				
			}
			break;
		case R.id.main_head_left:
			finish();
			break;
		case R.id.tv_right:
			endConsult(consultBean);
			break;
		}
	}
	
	 //结束咨询
    protected void endConsult(ConsultBean bean) {
 	   // A dialog that is already showing is reused rather than stacked.
 	   if (pdDialog == null) {
 		      pdDialog = UIHelper.showProgressDialog(this);
 		  }
 	   
 	   Map<String,String> map = new HashMap<String,String>();
 	   map.put("access_token", access_token);
 	   map.put("user_id", user_id);
 	   map.put("consult_id", bean.getConsult_id());
 	   
 	   // Success is handled by endConsultSuccessListener and failure by the shared error listener,
 	   // which shows the send-failed toast.
 	   EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/consult_end"),endConsultSuccessListener(), requestErrorListener(),map);
 	   RequestManager.addRequest(request);
    }
    
    private Response.Listener<JSONObject> endConsultSuccessListener(){
    	return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				// A missing code reads as -1; only code 0 closes the screen, and that goes through
				// finish, which also stops polling.
				int code = jsonObj.optInt("code", -1);
				 if(code == 0){
					 finish();
				 }
			}
		};
    }
	
	@Override
	protected void onResume() {
		// Registered on each resume and unregistered in onPause, so broadcasts sent while the
		// screen is paused never reach this receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.taxapp.reply.msg");
		this.registerReceiver(receiver, intentFilter);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		synchronized (this) {
			if(receiver!=null){
				this.unregisterReceiver(receiver);
			}
		}
		super.onPause();
	}

	@Override
	public void finish() {
		// Polling stops before the screen closes; onDestroy repeats this for teardown that does
		// not go through finish.
		isPolling = false;
		PollingUtils.stopPollingService(ChatOnlineActivity.this, ReplyPollingService.class, "com.sellaza.taxapp.service.ReplyPollingService");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPolling = false;
		PollingUtils.stopPollingService(ChatOnlineActivity.this, ReplyPollingService.class, "com.sellaza.taxapp.service.ReplyPollingService");
		// Releases the last player made by AudioClickListener.
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
	}
	
	/**
	 * Takes the "reply_message" list from the broadcast as the new mHistoryList, then posts
	 * UPDATE_REPLAY_VIEW so the merge runs from mHandler's queue.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			ArrayList<ChatHistoryBean> list = intent.getParcelableArrayListExtra("reply_message");
			mHistoryList = list;
			Message msg = new Message();
			msg.what = UPDATE_REPLAY_VIEW;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Uses the no-argument Handler constructor, so it is bound to the thread that creates the
	 * activity. After handling any code, it restarts polling whenever isPolling is false.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == UPDATE_VIEW){
				updateView(1);
			}else if(msg.what == UPDATE_REPLAY_VIEW){
				updateView(2);
			}else if(msg.what == RECORD_SUCCESS){
				// At this point content still holds the recording path set by RecordComplete;
				// fileType 2 marks the upload as audio.
				voiceTime = msg.obj.toString();
				uploadFile = new File(content);
				fileType = 2;
				uploadFile();
			}
			
			if (!isPolling) {
				isPolling = true;
				//启动轮询服务
				Intent replyIntent = new Intent(getApplicationContext(),ReplyPollingService.class);
				replyIntent.setAction("com.sellaza.taxapp.service.ReplyPollingService");
				replyIntent.putExtra("consult_id", consult_id);
				PollingUtils.startPollingService(ChatOnlineActivity.this, 2, ReplyPollingService.class, "com.sellaza.taxapp.service.ReplyPollingService",
						replyIntent);
			}
		};
	};
	
	/**
	 * Ignores results with an empty path or a duration of -1. Lengths under one second count as
	 * one second and the rest round up: 400 ms becomes 1000, giving "1"; 2300 ms gives ceil(2.3) =
	 * 3, giving "3".
	 */
	class RecordComplete implements AudioRecorderListener{

		@Override
		public void onRecordeComplete(String filePath,int duration) {
		    if(!"".equals(filePath) && duration != -1){
		          content = filePath;
		          Message msg = new Message();
		          msg.what = RECORD_SUCCESS;
		          
		          if(duration < 1000){
		        	  duration = 1000;
		          }
		          
		          int time = (int) Math.ceil(duration/1000.0);
		          msg.obj = String.valueOf(time);
		          
		          mHandler.sendMessage(msg);
		    	  
		    	  
		    }
		}
	}

	/**
	 * State 1 only clears the text box, and only once tag is set. State 2 drops history entries
	 * already shown, then appends the rest to mList.
	 */
	private void updateView(int state) {
		if(state == 1){
			if(tag != 0){
				mChatEditText.setText("");
			}
		}else if(state == 2){
			int i,j;
			// 去掉列表中已有的消息
			for (i=mHistoryList.size()-1;i>=0;i--) {
				boolean needRemove = false;
				mHistoryList.get(i).getDate();
				for(int h=0;h<mList.size();h++){
					if(mList.get(h).getId().equals(mHistoryList.get(i).getQuestionId())){
						needRemove = true;
						break;
					}
				}
				
				if(needRemove){
					mHistoryList.remove(i);
				}
			}
			
			// Each history entry becomes one ChatMsg per content item, all sharing its question
			// id; that shared id is what the check above matches, so a question that is already
			// shown is skipped whole on later broadcasts.
			for (i=0;i<mHistoryList.size();i++) {
			
				for (j=0;j<mHistoryList.get(i).getContentList().size();j++) {
					String type = mHistoryList.get(i).getContentList().get(j).getType();
					ChatMsg chatMsg = new ChatMsg();
					chatMsg.setId(mHistoryList.get(i).getQuestionId());
					chatMsg.setType(type);
					chatMsg.setVoiceTime(mHistoryList.get(i).getContentList().get(j).getVoiceTime());
					// Entries that are questions are flagged with setComMeg(true), and replies
					// with false.
					if(mHistoryList.get(i).isQuestion()){
						chatMsg.setComMeg(true);
					}else{
						chatMsg.setComMeg(false);
					}
					
					// Content of types "2" and "3" is resolved against the app domain with
					// URLs.getURL; other types keep the raw content.
					if("2".equals(type) || "3".equals(type)){
						chatMsg.setContent(URLs.getURL(app.getDomain(), mHistoryList.get(i).getContentList().get(j).getContent()));
					}else{
						chatMsg.setContent(mHistoryList.get(i).getContentList().get(j).getContent());
					}
					
					mList.add(chatMsg);
					
					// Notifies and scrolls to the last row after every added item, inside the
					// inner loop.
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}
				
				
			}
		}
	}
	
	/**
	 * Builds the bubble from the current content field with a fresh timestamp, appends it to
	 * mList, clears the text box and scrolls to the end.
	 */
	private void sendMessageToUI(String type, boolean isComMsg, String voiceTime, String id) {
		ChatMsg bean = new ChatMsg();
		bean.setId(id);
		bean.setDate(getDate());
		bean.setComMeg(isComMsg);
		bean.setContent(content);
		bean.setType(type);
		bean.setVoiceTime(voiceTime);
		
		
		mList.add(bean);
		mChatEditText.setText("");
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
	}
	private String pic;
	/**
	 * Only minutes are zero-padded and the month is moved from Calendar's 0-based index: month
	 * index 2, hour 9 and minute 7 give "3" and "9:07".
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		if(Integer.parseInt(mins) < 10) {
			mins = "0" + mins;
		}
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
		return sbBuffer.toString();
	}
	
	 /**
	  * Sends whatever content holds, so the click handler must set it first.
	  */
	 private void sendChatMessage() {
	       // 提交问题所需参数
	       Map<String, String> map = new HashMap<String, String>();
	       map.put("access_token", access_token);
	       map.put("user_id", user_id);
	       map.put("repcontent", content);
	       map.put("consult_id", consult_id);
	       
	       
	       EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/consult_reply"),requestSuccessListener(), requestErrorListener(),map);
	       RequestManager.addRequest(request);
	 }
	 
	 private Response.Listener<JSONObject> requestSuccessListener() {
			return new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObj) {
					 // On code 0 the reply is parsed, tag is set and UPDATE_VIEW clears the text
					 // box; a parse failure is printed and nothing changes on screen.
					 int code = jsonObj.optInt("code", -1);
					 if(code == 0){
						 ChatMsgParser parser = new ChatMsgParser();
							try {
								backMsg = parser.builder(jsonObj);
								Message msg = new Message();
								tag = 1;
								msg.what = UPDATE_VIEW;
							
								mHandler.sendMessage(msg);
							} catch (AppException e) {
								e.printStackTrace();
							}
					 }
				}
			};
	 }
	 
	 /**
	  * Sends uploadFile with the fields below; category is always "2" and taxstation_id comes from
	  * preferences. A new progress dialog is shown on every call.
	  */
	 private void uploadFile(){
		   Map<String,String> map = new HashMap<String,String>();
		   map.put("access_token", access_token);
		   map.put("user_id", user_id);
		   map.put("consult_id", consult_id);
		   map.put("file_type", String.valueOf(fileType));
		   map.put("category", "2");
		   map.put("voice_time", voiceTime);
		   map.put("taxstation_id", taxstation_id);

		    pdDialog = UIHelper.showProgressMessageDialog(this,"正在上传");
			MultipartRequest request = new MultipartRequest(URLs.getURL(app.getDomain(), "/v2/console/consult_file_upload"),uploadSuccessListener(), requestErrorListener(),uploadFile,map);
			RequestManager.addRequest(request);
	 }
	 
	 private Response.Listener<JSONObject> uploadSuccessListener(){
		 return new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObj) {
					// Only dismisses the dialog; the response code is read but does not change
					// what happens.
					UIHelper.dissmissProgressDialog(pdDialog);
					jsonObj.optString("code");
				}
			};
	 }

	/**
	 * One error listener serves text replies, uploads and ending the consult, so each failure logs
	 * "upload error" and shows the same toast.
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("upload", "upload error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.ToastMessage(getApplicationContext(),
						"发送失败", Toast.LENGTH_SHORT);
			}
		};
	}
	 
	 class AudioClickListener implements IListItemButtonClick {
		 
		@Override
		public void onListBtnClick(View item, String tag,int position, int index) {
			// The item's content is used as the playback URI; for voice types updateView has
			// already resolved it to a full URL.
			String path = mList.get(position).getContent();
			// 播放前释放上一个播放器，停止作用于正在播放的那个
			if("play".equals(tag)){
				if(mediaPlayer != null){
					mediaPlayer.release();
				}
				// MediaPlayer.create returns null when the player cannot be prepared, and the null
				// check below then skips playback.
				mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(path));
			}
			if(mediaPlayer != null){
				mediaPlayer.setOnCompletionListener(new MediaPlayCompletionListener());
				if("play".equals(tag)){
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
				}else if("stop".equals(tag)){
					// "stop" acts on whichever player exists, whatever row was tapped.
					mediaPlayer.stop();
				}
			}
		}
	 }
	 
	 class MediaPlayCompletionListener implements MediaPlayer.OnCompletionListener{
		 @Override
		 public void onCompletion(MediaPlayer mediaPlayer) {
			 // Refreshes the list when playback ends so item views can redraw, then scrolls to the
			 // last row.
			 mAdapter.notifyDataSetChanged();
             mListView.setSelection(mListView.getCount() - 1);
		 }
	 }
	 
	 /**
	  * Opens a full-screen, focusable menu from the bottom with three rows: album (0), camera (1)
	  * and cancel (2).
	  */
	 private void popupPhotoSelectMenu(View v){
			View view = View.inflate(this,
					R.layout.user_center_head_select_mine, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);

			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(true);
			view.setFocusableInTouchMode(true);
			ColorDrawable color = new ColorDrawable(R.color.half_transparent);
			popupWindow.setBackgroundDrawable(color);
			popupWindow.setAnimationStyle(R.style.mystyle);
			popupWindow.update();
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			// Touches that the option rows do not take reach this root listener, which closes the
			// menu and drops the reference.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					popupWindow.dismiss();
					popupWindow = null;
					return false;
				}

			});
			RelativeLayout user_center_user_photo_rl = (RelativeLayout) view.findViewById(R.id.user_center_user_photo_rl);
			RelativeLayout ucenter_layout_collect_rl = (RelativeLayout) view.findViewById(R.id.ucenter_layout_collect_rl);
			RelativeLayout user_center_cancel_rl = (RelativeLayout) view.findViewById(R.id.user_center_cancel_rl);
			user_center_user_photo_rl.setOnClickListener(new OnPhotoClick(0));
			ucenter_layout_collect_rl.setOnClickListener(new OnPhotoClick(1));
			user_center_cancel_rl.setOnClickListener(new OnPhotoClick(2));
		}
		/**
		 * The tag passed in selects the action, and each picker's request code matches a case in
		 * onActivityResult: 0 for the gallery, 1 for the camera. This field hides the activity's
		 * own tag inside this class.
		 */
		class OnPhotoClick implements View.OnClickListener {

			private int tag;

			public OnPhotoClick(int tag) {
				this.tag = tag;
			}

			@Override
			public void onClick(View v) {
				switch (tag) {
				case 0://相册
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
		            intent.setType("image/*");  
		            startActivityForResult(intent, 0);  
		            popupWindow.dismiss();
					break;
				case 1:

					//相机
					 Intent intentPhoto = new Intent("android.media.action.IMAGE_CAPTURE"); 
					 // The camera writes to the file that getCaptureFilePath has just put in
					 // uploadFile, which checkCameraImage later reads.
					 intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT,getCaptureFilePath()); startActivityForResult(intentPhoto,1); 
					 
					 popupWindow.dismiss();
					break;
				case 2:
					 popupWindow.dismiss();
					break;
				}
			}
		}
		
	     /**
	      * Sets uploadFile as a side effect before returning its URI, so the camera result has a
	      * known file to read; the name uses a timestamp to stay distinct.
	      */
	     private Uri getCaptureFilePath() { 
		     	String savePath = Contant.IMG_TMP_PATH_IN_SDCARD; 
				FileUtil.createSaveDir(savePath);
				String fileName = "taxapp" + "_" + StringUtil.getTimeStap() + ".jpg";
				
				uploadFile = new File(savePath, fileName);
				return Uri.fromFile(uploadFile);
	     } 
 
	     protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		        // Only RESULT_OK is handled. Both sources mark the upload as an image and send it
		        // only when the check left a file in uploadFile.
		        if (resultCode==RESULT_OK) { 
		            switch (requestCode) { 
		            case 0: 
		               checkCropImage(data);
		               fileType = 1;
		               if(uploadFile != null){
		                   uploadFile();
		               }
		                break; 
		            case 1: 
		               checkCameraImage();
		               fileType = 1;
		               if(uploadFile != null){
		                   uploadFile();
		               }
		                break; 
		            } 
		        } 
	    } 

	     /**
	      * Resolves the picked URI to a path in two ways, then limits the longer side to 1024
	      * while keeping the aspect ratio. Smaller images keep the original file; a square image
	      * at or above 1024 matches neither branch and leaves uploadFile unchanged.
	      */
	     private void checkCropImage(Intent data) {
	    	if(data != null){
	    	   Uri originalUri = data.getData();
	    	   Bitmap photo = null;    
	    	   String uploadPhotPath = FileUtil.getAbsolutePathFromNoStandardUri(originalUri);
	    	   if(TextUtils.isEmpty(uploadPhotPath)){
	    		  uploadPhotPath = FileUtil.getAbsoluteImagePath(this, originalUri);
	    	   }
	    	   photo = BitmapUtil.getBitmapFromFileNoSize(new File(uploadPhotPath));  
	       
	    	   if(photo != null){
	    		
		    		// 长边超过1024时按比例缩小
		    		if(photo.getHeight()>photo.getWidth() && photo.getHeight()>=1024){
		    			// Integer arithmetic: a 3000 x 4000 (w x h) photo becomes 3000*1024/4000 =
		    			// 768 by 1024.
		    			zoomImage(photo, photo.getWidth()*1024/photo.getHeight(),1024);
	    			}else if(photo.getHeight()<photo.getWidth() && photo.getWidth()>=1024){
	    				zoomImage(photo,1024,photo.getHeight()*1024/ photo.getWidth());
	    			}else{
	    				uploadFile =new File(uploadPhotPath);
	    			}
		    		
		    		if(photo != null){
		    			photo.recycle();
		    		}
		    		
		    		content = "file://" + uploadFile.getAbsolutePath() ;
	    	    }else{
	    	    	// 选中的图片读不出来，不上传之前的文件
	    	    	uploadFile = null;
	    	    }
	    	 }
		    }
	     
	     /**
	      * Writes the scaled bitmap to a new timestamped jpg and makes it uploadFile; if writing
	      * fails, uploadFile keeps its previous value.
	      */
	     private void zoomImage(Bitmap photo, int width, int height) {
	    	 Bitmap smallPhoto = BitmapUtil.zoomImage(photo, width, height);
	    	 String savePath = Contant.IMG_TMP_PATH_IN_SDCARD;
			 FileUtil.createSaveDir(savePath);
			 String filePath = savePath + "/" + "taxapp" + "_" + StringUtil.getTimeStap() + ".jpg";
				try {
					uploadFile = FileUtil.getFileFromBitmap(smallPhoto, filePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			// The scaled copy is recycled once written; the caller recycles the source bitmap.
			if(smallPhoto != null && !smallPhoto.isRecycled()){
				smallPhoto.recycle();
			}
		}

		/**
		 * Reads the camera output from the file chosen in getCaptureFilePath and applies the same
		 * 1024 limit as checkCropImage; otherwise the captured file is uploaded as it is.
		 */
		private void checkCameraImage() {   
	    		Bitmap photo = BitmapUtil.getBitmapFromFileNoSize(uploadFile); 
	    		if(photo == null){
	    			// 相机没有留下可读的照片，不上传
	    			uploadFile = null;
	    			return;
	    		}
	    		if(photo.getHeight()>photo.getWidth() && photo.getHeight()>=1024){
	    			zoomImage(photo, photo.getWidth()*1024/photo.getHeight(),1024);
	    		}else if(photo.getHeight()<photo.getWidth() && photo.getWidth()>=1024){
	    				zoomImage(photo,1024,photo.getHeight()*1024/ photo.getWidth());
	    		}
	    		
	    		if(photo != null && !photo.isRecycled()){
	    			photo.recycle();
	    		}
	    		content = "file://" + uploadFile.getAbsolutePath() ;
	    }
}
