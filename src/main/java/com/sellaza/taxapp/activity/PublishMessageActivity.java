/*
 * Builds and sends an internal notice. The user picks a type from a drop-down and fills in the
 * content; type 1 also needs a title, time and address. Recipients come from AddressbookActivity,
 * and cropped photos can be attached. Pressing 发布 runs publishMessage, which checks the form and
 * starts a NetThread. When photos are attached, tag 3 first uploads listfile as a multipart
 * request, and uploadSuccessListener then starts a second NetThread carrying the comma-joined file
 * ids. The result and error listeners share pdDialog and the publish button with publishMessage.
 * avatarFile carries the current image path through the gallery or camera, crop and result steps.
 */
package com.sellaza.taxapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.MessageTypeAdapter;
import com.sellaza.taxapp.bean.ChildBean;
import com.sellaza.taxapp.bean.MessageBean;
import com.sellaza.taxapp.datepicker.NumericWheelAdapter;
import com.sellaza.taxapp.datepicker.OnWheelChangedListener;
import com.sellaza.taxapp.datepicker.WheelView;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.MultipartXRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.ToastUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishMessageActivity extends BaseActivity implements OnClickListener{
	private TextView tv_cancel,main_head_right,main_head_title;
	private EditText  et_join_num,et_join_address,et_join_time,et_join_title;
	private EditText et_type;
	private ImageView iv_message_person,iv_picture,down_direction;
	/**
	 * Image-source popup from the iv_picture branch. PhotoClick dismisses this field, while the
	 * type and time branches use their own local popups with the same name.
	 */
	private PopupWindow popupWindow;
	//拍照的请求码
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	//从相册选择的请求码
	private static final int REQUEST_CODE_GETIMAGE_FROMSDCARD = 2;
	//裁剪的请求码
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 3;
	//选择通知人员的请求码
	private static final int REQUEST_CODE_ADD = 4;
	/**
	 * Path of the latest camera or crop file. getCaptureFilePath and getSelectFileUri reassign it
	 * and onActivityResult reads it. onSaveInstanceState stores it so the result branches still
	 * find it if the activity is recreated while another screen is in front.
	 */
	private File avatarFile;
	/**
	 * Raw list returned by AddressbookActivity. Its items are copied into listend, which is the
	 * list the requests read.
	 */
	private ArrayList<ChildBean> list = new ArrayList<ChildBean>();
	//选择的最终人员
	private ArrayList<ChildBean> listend = new ArrayList<ChildBean>();
	private RelativeLayout  rl_message_type;
	private EditText  et_content;
	//控制年份
	private static int START_YEAR = 1990, END_YEAR = 2100;
	//通知类型的id
	private int notice_type = 0;
	private EtaxApplication app;
	private List<MessageBean> listMessage;
	private SharedPreferencesUtils shareUtil;
	/**
	 * Read once from shared preferences in initView and put into the request maps in NetThread.
	 */
	private String access_token,taxstation_id,user_id;
	private LinearLayout  linear_picturre;
	private ProgressDialog pdDialog;
	/**
	 * Cropped photos waiting for upload. The crop result branch adds to it and the delete dialog
	 * removes from it. When it is non-empty, publishing starts with the upload step (tag 3).
	 */
	private List<File> listfile  = new ArrayList<File>();
	private AlertDialog mDialog;
	/**
	 * 2 means no type has been picked yet, and publishMessage rejects that. A pick in the type
	 * drop-down replaces it with the bean's type, 0 or 1.
	 */
	private int istype = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_message);
		initView();
	}
	private void initView() {
		// The two drop-down options are type 0 (其他) at position 0 and type 1 (会议) at position 1,
		// so a list position equals its type.
		listMessage = new ArrayList<MessageBean>();
		app=(EtaxApplication) getApplication();
		shareUtil = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		access_token = shareUtil.getString("access_token");
		taxstation_id = shareUtil.getString("taxstation_id");
		user_id = shareUtil.getString("user_id");
		listMessage.clear();
		MessageBean messageBean = new MessageBean();
		messageBean.setMessageType("其他");
		messageBean.setType(0);
		listMessage.add(messageBean);
		listend.clear();
		MessageBean messageBean1 = new MessageBean();
		messageBean1.setMessageType("会议");
		messageBean1.setType(1);
		listMessage.add(messageBean1);
		
		main_head_title=(TextView) findViewById(R.id.main_head_title);
		et_join_num=(EditText) findViewById(R.id.et_join_num);
		
		et_join_address=(EditText) findViewById(R.id.et_join_address);
		et_join_time=(EditText) findViewById(R.id.et_join_time);
		et_join_title=(EditText) findViewById(R.id.et_join_title);
		tv_cancel=(TextView) findViewById(R.id.tv_cancel);
		main_head_right=(TextView) findViewById(R.id.main_head_right);
		et_type=(EditText) findViewById(R.id.et_type);
		// With TYPE_NULL no soft keyboard opens for this field. Its text comes only from the wheel
		// picker in onClick.
		et_join_time.setInputType(InputType.TYPE_NULL);
		
		et_content =(EditText) findViewById(R.id.et_content);
		linear_picturre=(LinearLayout) findViewById(R.id.linear_picturre);
		rl_message_type = (RelativeLayout) findViewById(R.id.rl_message_type);
		iv_message_person=(ImageView) findViewById(R.id.iv_message_person);
		iv_picture=(ImageView) findViewById(R.id.iv_picture);
		down_direction=(ImageView) findViewById(R.id.down_direction);
		main_head_title.setText("内部通知");
		
		et_type.setOnClickListener(this);
		down_direction.setOnClickListener(this);
		iv_picture.setOnClickListener(this);
		iv_message_person.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_cancel.setVisibility(View.VISIBLE);
		main_head_right.setVisibility(View.VISIBLE);
		main_head_right.setText("发布");
		main_head_right.setOnClickListener(this);
		et_join_time.setOnClickListener(this);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("file", avatarFile);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			avatarFile = (File) savedInstanceState.getSerializable("file");
		}
	}
	@Override
	public void onClick(View view) {
		// Dispatches on the view id. Cancel closes the screen and 发布 hides the keyboard and then
		// publishes. The other ids open the photo-source popup, the recipient picker, the type
		// drop-down or the date-time picker.
		if(view.getId()==R.id.tv_cancel){
			finishActivity();
		}else if(view.getId()==R.id.main_head_right){
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			View v = getCurrentFocus();
			if (null != v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			publishMessage();
		}else if(view.getId()==R.id.iv_picture){
			View viewPop = View.inflate(getApplicationContext(),
					R.layout.user_center_head_select, null);
			popupWindow = new PopupWindow(viewPop,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(true);
			viewPop.setFocusableInTouchMode(true);
			ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.half_transparent));
			popupWindow.setBackgroundDrawable(color);
			popupWindow.setAnimationStyle(R.style.mystyle);
			popupWindow.update();
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			// Each of the three popup rows gets a PhotoClick: tag 0 for gallery, tag 1 (on the row
			// with id ucenter_layout_collect_rl) for camera, tag 2 for cancel.
			RelativeLayout user_center_user_photo_rl = (RelativeLayout) viewPop
					.findViewById(R.id.user_center_user_photo_rl);
			RelativeLayout ucenter_layout_photograph_rl = (RelativeLayout) viewPop
					.findViewById(R.id.ucenter_layout_collect_rl);
			RelativeLayout user_center_cancel_rl = (RelativeLayout) viewPop
					.findViewById(R.id.user_center_cancel_rl);
			//	从相册中选择
			user_center_user_photo_rl
			.setOnClickListener(new PhotoClick(0));
			// 从拍照中选择
			ucenter_layout_photograph_rl
			.setOnClickListener(new PhotoClick(1));
			// 取消
			user_center_cancel_rl
			.setOnClickListener(new PhotoClick(2));
			// A tap on the popup's root view, outside the three rows, closes it.
			viewPop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
			
			
		}else if(view.getId()==R.id.iv_message_person){
			Intent intent = new Intent(getApplicationContext(),AddressbookActivity.class);
			// Tag "0" is checked again in the REQUEST_CODE_ADD result. The current selection is
			// passed only when it is non-empty, so the picker can start from it.
			intent.putExtra("tag", "0");
			if(listend.size()>0){
				intent.putExtra("list", listend);
			}
			startActivityForResult(intent,REQUEST_CODE_ADD);
			intoActivity();
		}else if(view.getId()==R.id.et_type||view.getId()==R.id.down_direction){
			View listV=getLayoutInflater().inflate(R.layout.mylistview, null);
			// A new local popup is created on each tap. It is sized to the width of
			// rl_message_type and shown as a drop-down below it.
			final PopupWindow popupWindow=new PopupWindow(listV, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setWidth(rl_message_type.getWidth());
			popupWindow
					.setOutsideTouchable(false);
			popupWindow.setFocusable(true);
			listV.setFocusableInTouchMode(true);
			popupWindow.setBackgroundDrawable(new PaintDrawable());
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation); 
			popupWindow.showAsDropDown(rl_message_type,0,0);

			popupWindow.update();
			ListView lv_list=(ListView) listV.findViewById(R.id.mylistviews);

			MessageTypeAdapter messageTypeAdapter = new MessageTypeAdapter(getApplicationContext(), listMessage);
			lv_list.setAdapter(messageTypeAdapter);
			lv_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					MessageBean messageBean = listMessage.get(position);
					et_type.setText(messageBean.getMessageType());
					// istype and notice_type both follow the picked bean's type, so after any pick
					// publishMessage no longer sees the sentinel 2.
					istype = messageBean.getType();
					changeView(messageBean.getType());
					popupWindow.dismiss();
				}
			});

		}
		else if(view.getId()==R.id.et_join_time){
			//获取输入法管理器对象
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			//获取焦点
			View focusedView = getCurrentFocus();
			//判断focusedView是否非空（即是否有控件获取焦点）
			if (null != focusedView) {
				//有控件获取焦点的情况下隐藏输入法
				imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			}
			// Full-width bottom popup holding five wheels for year, month, day, hour and minute,
			// starting at the current date and time.
			View listV=getLayoutInflater().inflate(R.layout.time_layout, null);
			final PopupWindow popupWindow=new PopupWindow(listV,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(true);
			listV.setFocusableInTouchMode(true);
			popupWindow.setBackgroundDrawable(new PaintDrawable());
			popupWindow.setAnimationStyle(R.style.mystyle); 
			popupWindow.update();
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			//初始化日历（默认显示当前日期）
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, which matches the month wheel's index: March gives 2,
			// and the wheel shows 3.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			//时间
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			//月份含有31天
			final List<String> list_big = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
			//月份含有30天
			final List<String> list_little = Arrays.asList("4", "6", "9", "11");
			//滚轮
			final WheelView wv_year = (WheelView) listV.findViewById(R.id.year);
			wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
			wv_year.setCyclic(true);// 可循环滚动
			wv_year.setLabel("年");// 添加文字
			wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
			final WheelView wv_month = (WheelView) listV.findViewById(R.id.month);
			wv_month.setAdapter(new NumericWheelAdapter(1, 12));
			wv_month.setCyclic(true);
			wv_month.setLabel("月");
			wv_month.setCurrentItem(month);
			//日
			final WheelView wv_day = (WheelView) listV.findViewById(R.id.day);
			// The day wheel's adapter is set further down, once the month length is known.
			wv_day.setCyclic(true);
			//小时
			final WheelView wv_hours = (WheelView) listV.findViewById(R.id.hour);
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(hour);
			//分钟
			final WheelView wv_mins = (WheelView) listV.findViewById(R.id.mins);
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(minute);
			//判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(month + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(month + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				// 闰年
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0){
					wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				}else{
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}

			wv_day.setLabel("日");
			// The day wheel index is the day minus 1, so the 5th is index 4.
			wv_day.setCurrentItem(day - 1);
			// 添加"年"监听
			OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					int year_num = newValue + START_YEAR;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(wv_month
							.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(wv_month
							.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if ((year_num % 4 == 0 && year_num % 100 != 0)
								|| year_num % 400 == 0)
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			};
			// 添加"月"监听
			OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// The month wheel index is zero-based, so adding 1 gives the calendar month
					// that the lists hold.
					int month_num = newValue + 1;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(month_num))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little
							.contains(String.valueOf(month_num))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
								.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			};
			wv_year.addChangingListener(wheelListener_year);
			wv_month.addChangingListener(wheelListener_month);
			//根据屏幕密度来指定选择器字体的大小
			int textSize = 16;
			// Converts 16 dp to pixels for the screen density and writes the result into each
			// wheel's TEXT_SIZE field.
			textSize = Util.dip2px(this, textSize);
			wv_day.TEXT_SIZE = textSize;
			wv_hours.TEXT_SIZE = textSize;
			wv_mins.TEXT_SIZE = textSize;
			wv_month.TEXT_SIZE = textSize;
			wv_year.TEXT_SIZE = textSize;
			Button btn_sure = (Button) listV.findViewById(R.id.btn_datetime_sure);
			Button btn_cancel = (Button) listV.findViewById(R.id.btn_datetime_cancel);
			btn_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 如果是个位数，则显示为"02"的样式
					String newYear = String.valueOf(wv_year.getCurrentItem()
							+ START_YEAR);
					String newMonth = String.valueOf(wv_month.getCurrentItem()
							+ 1);
					String newDay = String
							.valueOf(wv_day.getCurrentItem() + 1);
					// Hour and minute indexes are their values, from 00 on.
					String newhour = String.valueOf(wv_hours.getCurrentItem());
					String newmin = String.valueOf(wv_mins.getCurrentItem());
					
					// Adding the int 0 to a String concatenates a leading "0", padding single
					// digits: month index 2 becomes "3" and then "03".
					if((wv_month.getCurrentItem()+1)<10){
						newMonth = 0 + newMonth;
					}
					if((wv_day.getCurrentItem()+1)<10){
						newDay = 0 + newDay;
					}
					if(wv_hours.getCurrentItem()<10){
						newhour = 0 + newhour;
					}
					if(wv_mins.getCurrentItem()<10){
						newmin = 0 + newmin;
					}
					// The text takes the form year-month-day, two spaces, hour:minute, for example
					// 2024-03-05  09:07. NetThread sends it as event_time.
					et_join_time.setText(new StringBuilder().append(newYear)
							.append("-").append(newMonth).append("-").append(newDay)
							.append("  ").append(newhour).append(":").append(newmin).toString());
					popupWindow.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
			
		}
	}
	/**
	 * Shows the time, title and address fields only for type 1 and keeps notice_type in step with
	 * the choice. Any other type changes nothing.
	 */
	protected void changeView(int type) {
		if(type==0){
			et_join_time.setVisibility(View.GONE);

			et_join_title.setVisibility(View.GONE);
			et_join_address.setVisibility(View.GONE);
			notice_type = 0;
		}else if(type==1){
			et_join_time.setVisibility(View.VISIBLE);

			et_join_title.setVisibility(View.VISIBLE);
			et_join_address.setVisibility(View.VISIBLE);
			notice_type = 1;
		}
	}
	//发布的请求
	private void publishMessage() {

		// Stops here until a type has been picked from the drop-down, while istype is still 2.
		if(istype==2){
			Util.toastDialog(this, "请选择通知类型", R.drawable.error, Toast.LENGTH_SHORT);
			return;
		}
		// For type 1 the checks run in the order content, title, time, address, recipients, and
		// only the first missing item is reported.
		if(notice_type==1){
			//会议通知：需要标题、时间和地点
			if(!TextUtils.isEmpty(et_content.getText().toString().trim())){
				if(!TextUtils.isEmpty(et_join_title.getText().toString().trim())){
					if(!TextUtils.isEmpty(et_join_time.getText().toString().trim())){
						if(!TextUtils.isEmpty(et_join_address.getText().toString().trim())){
							if(listend.size()>0){
								// The dialog is made once and reused until a listener sets the
								// field back to null, so repeated taps do not stack dialogs.
								if (pdDialog == null) {
									pdDialog = UIHelper.showProgressDialog(PublishMessageActivity.this);
								}
								// The button stays disabled while the request runs. The upload
								// failure branch, both error listeners and the non-zero branch of
								// requestSuccessListener turn it back on.
								main_head_right.setEnabled(false);
								// With photos attached, tag 3 uploads them first and the upload
								// listener then starts tag 1. Without photos, tag 1 sends the
								// notice at once with empty file ids.
								if(listfile.size()>0){
									NetThread netthread = new NetThread(3,"");
									netthread.start();	
								}else{
									NetThread netthread = new NetThread(1,"");
									netthread.start();
								}
							}else{
								Util.toastDialog(this, "请先选择要通知的人", R.drawable.error, Toast.LENGTH_SHORT);
							}
						}else{
							Util.toastDialog(this, "请填写地点", R.drawable.error, Toast.LENGTH_SHORT);
						}

					}else{
						Util.toastDialog(this, "请填写时间", R.drawable.error, Toast.LENGTH_SHORT);
					}
				}else{
					Util.toastDialog(this, "请填写标题", R.drawable.error, Toast.LENGTH_SHORT);
				}
			}else{
				Util.toastDialog(this, "请填写通知内容", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}else{

			// For type 0 the recipients are checked before the content, the reverse of the type 1
			// order.
			if(listend.size()>0){
				//其他通知：只需要内容

				if(!TextUtils.isEmpty(et_content.getText().toString().trim())){
					if (pdDialog == null) {
						pdDialog = UIHelper.showProgressDialog(PublishMessageActivity.this);
					}
					if(listfile.size()>0){
						NetThread netthread = new NetThread(3,"");
						netthread.start();	
					}else{
						// Tag 2 builds the same request as tag 1. The hidden title, time and
						// address fields are still read and sent with whatever text they hold.
						NetThread netthread = new NetThread(2,"");
						netthread.start();
					}

				}else{
					Util.toastDialog(this, "请填写通知内容", R.drawable.error, Toast.LENGTH_SHORT);
				}

			}else{
				Util.toastDialog(this, "请先选择要通知的人", R.drawable.error, Toast.LENGTH_SHORT);
			}
		}	
	}

	//上传图片成功的监听
	private Listener<JSONObject> uploadSuccessListener()
	{
		return new Listener<JSONObject>()
				{
			@Override
			public void onResponse(JSONObject jsonObj) {
				// A missing code reads as -1 and goes to the failure branch.
				int code = jsonObj.optInt("code", -1);
				if(code==0){
					// Joins the file_id of each item with commas, for example ids 7 and 9 give
					// "7,9". The result is sent as file_ids in the notice request.
					StringBuilder stringBuilder = new StringBuilder();
					JSONArray jArray= jsonObj.optJSONArray("items");
					for(int i=0;i<jArray.length();i++){
						JSONObject jsonObject = jArray.optJSONObject(i);
						String file_id = jsonObject.optString("file_id");
						stringBuilder.append(file_id);
						if(i!=jArray.length()-1){
							stringBuilder.append(",");
						}
					}
					String file_id = stringBuilder.toString();
					// notice_type picks the follow-up tag, 1 or 2, the same choice publishMessage
					// makes when no photos are attached.
					if(notice_type == 1){
						NetThread netthread = new NetThread(1, file_id);
						netthread.start();
					}else{
						NetThread netthread = new NetThread(2, file_id);
						netthread.start();
					}
				}else{
					// The notice is not sent: the dialog closes and 发布 can be tapped again.
					UIHelper.dissmissProgressDialog(pdDialog);
					pdDialog = null;
					main_head_right.setEnabled(true);
					ToastUtil.toastDialog(PublishMessageActivity.this, "发布失败", R.drawable.error);
				}
			}
				};

	}
	//上传图片失败的监听
	public ErrorListener uploadrequestErrorListener()
	{
		return new ErrorListener()
				{
			@Override
			public void onErrorResponse(VolleyError error) {
				// Same cleanup as requestErrorListener: it closes the dialog and sets the field to
				// null so the next publish creates a new one, then turns 发布 back on.
				Logger.d("ysyc map", "error");
				// 关闭等待框
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				main_head_right.setEnabled(true);
				Util.toastDialog(PublishMessageActivity.this, "网络问题", R.drawable.error, Toast.LENGTH_SHORT);
			}
				};

	}
	//删除已添加图片的对话框
	private void showNoticeDialog(String msg,final LinearLayout pictureLayout,final ImageView iv_photo,
			final File  photoFile){
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle(msg)
		.setIcon(R.drawable.wait_assess_result)
		.setPositiveButton("删除",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removing the file from listfile keeps it out of the next upload. The thumbnail
				// and the list entry leave together, so the two stay in step.
				pictureLayout.removeView(iv_photo);
				listfile.remove(photoFile);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		mDialog = builder.create();
		mDialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The results chain together: a gallery or camera result goes to startPhotoCrop, and a
		// crop result adds a thumbnail. For these three request codes, any result other than
		// RESULT_OK is ignored.
		if (requestCode == REQUEST_CODE_GETIMAGE_FROMSDCARD
				&& resultCode == RESULT_OK) {
			// 用户选择了从图库选择图片
			Uri uri = data.getData();
			// 启动图像裁剪程序
			startPhotoCrop(uri);
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA
				&& resultCode == RESULT_OK) {
			// 用户选择从照相获取
			// 启动图像裁剪程序
			startPhotoCrop(Uri.fromFile(avatarFile));
		}else if (requestCode == REQUEST_CODE_GETIMAGE_BYCROP
				&& resultCode == RESULT_OK) {
			// avatarFile now names the crop output file that getSelectFileUri chose.
			String filePath =  avatarFile.getAbsolutePath();
			Bitmap bit = BitmapUtil.getimage(filePath);
			final ImageView iv_photo = new ImageView(getApplicationContext());
			// The thumbnail is 80 by 80 pixels, not dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
			// Each thumbnail's listener keeps its own file, because avatarFile is reassigned for
			// the next photo.
			final File photoFile = avatarFile;
			iv_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showNoticeDialog("是否删除照片", linear_picturre, iv_photo, photoFile);
				}
			});
			iv_photo.setLayoutParams(params);
			iv_photo.setPadding(2, 2, 1, 2);
			iv_photo.setImageBitmap(bit);
			listfile.add(avatarFile);
			linear_picturre.addView(iv_photo);
		} else if(requestCode == REQUEST_CODE_ADD ){
			String tag = data.getStringExtra("tag");
			// With tag "0" the returned list replaces the selection, and a null or empty list
			// clears it, showing 通知人员(0). Any other tag keeps the current selection and only
			// refreshes the count.
			if(tag.equals("0")){
				listend.clear();
				list=(ArrayList<ChildBean>) data.getSerializableExtra("list");
				if(list==null||list.size()==0){
					et_join_num.setText("通知人员("+listend.size()+")");
				}else{
					listend.addAll(list);
					et_join_num.setText("通知人员("+listend.size()+")");
				}
			}else{
				et_join_num.setText("通知人员("+listend.size()+")");
			}

		}

	} 
	//	通知接口
	//	接口地址：
	//	目录/v2/console/notice_add_notice
	//	参数：
	//	user_id         发布用户id
	//	access_token   令牌
	//	taxstation_id   部门id
	//	title               内部通知标题
	//	event_address  内部通知地点
	//	event_time       内部通知时间
	//	content            内部通知内容
	//	user_ids           用户ids  以逗号分隔 1，2
	//	notice_type_id 通知类型
	class NetThread extends Thread{
		Message msg = new Message();
		private String file_ids;
		private int tag = 0;
		public NetThread(int tag,String file_id){
			this.tag= tag;
			this.file_ids = file_id;
		}
		public void run() {
			super.run();
			if(tag==1||tag == 2){
				StringBuffer buffer = new StringBuffer();
				// Joins the recipients' user ids with commas, for example 12 and 15 give "12,15".
				for(int i = 0;i<listend.size();i++){
					buffer.append(listend.get(i).getUser_id());
					if(i!=listend.size()-1){
						buffer.append(",");
					}
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				map.put("taxstation_id", taxstation_id);
				map.put("title", et_join_title.getText().toString().trim());
				map.put("event_address", et_join_address.getText().toString().trim());
				map.put("event_time", et_join_time.getText().toString().trim());
				map.put("content", et_content.getText().toString().trim());
				map.put("user_ids", buffer.toString());
				map.put("user_id", user_id);
				// notice_type_id is notice_type minus 3, so type 0 sends -3 and type 1 sends -2.
				map.put("notice_type_id", String.valueOf(notice_type-3));
				// Empty string unless this thread was started from uploadSuccessListener with
				// uploaded ids.
				map.put("file_ids", file_ids);
				EtaxJsonRequest jsonRequest = EtaxJsonRequest.postRequest(
						URLs.getURL(app.getDomain(),"/v2/console/notice_add_notice"), 
						requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(jsonRequest);
			}else if(tag==3){
				Map<String, String> map = new HashMap<String, String>();
				map.put("access_token", access_token);
				MultipartXRequest jsonRequest = new MultipartXRequest(
						URLs.getURL(app.getDomain(),"/v2/console/notice_upload_file"), 
						uploadSuccessListener(), uploadrequestErrorListener(), listfile, map);
				RequestManager.addRequest(jsonRequest);

			}
		}

	}

	public Listener<JSONObject> requestSuccessListener()
	{
		return new Listener<JSONObject>()
				{
			@Override
			public void onResponse(JSONObject jsonObj) {
				// The dialog closes on any response. Code 0 finishes the screen; any other code
				// turns 发布 back on so the user can try again.
				UIHelper.dissmissProgressDialog(pdDialog);
				pdDialog = null;
				int code = jsonObj.optInt("code",-1);
				if(code == 0){
					ToastUtil.toastDialog(PublishMessageActivity.this, "发布成功", R.drawable.success);
					finishActivity();
				}else{
					ToastUtil.toastDialog(PublishMessageActivity.this, "发布失败", R.drawable.success);
					main_head_right.setEnabled(true);
				}
			}
				};
	}
	//失败的监听
	public ErrorListener requestErrorListener()
	{
		return new ErrorListener()
				{
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				// 关闭等待框
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				main_head_right.setEnabled(true);
				Util.toastDialog(PublishMessageActivity.this, "网络问题", R.drawable.error, Toast.LENGTH_SHORT);
			}
				};

	}
	/**
	 * 启动图像裁剪
	 * 
	 * @param uri
	 */
	private void startPhotoCrop(Uri uri) {
		// Asks a crop activity for a 1:1 image of 200 by 200, written to the file from
		// getSelectFileUri rather than returned in the intent. That is why the crop result reads
		// avatarFile.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", getSelectFileUri());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * 选择文件路径
	 * 
	 * @return
	 */
	private Uri getSelectFileUri() {
		// Shows a toast and returns null when isSdcardAvailable is false. Otherwise it returns a
		// timestamped avatar_ file in Contant.AVATAR_PATH_IN_SDCARD, which is also stored in
		// avatarFile.
		Uri uri = null;
		// 检查SD卡是否存在
		if (FileUtil.isSdcardAvailable()) {
			// 创建目录
			String saveDir = Contant.AVATAR_PATH_IN_SDCARD;
			FileUtil.createSaveDir(saveDir);
			// 图片路径
			String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			uri = Uri.fromFile(avatarFile);
		} else {
			ToastUtil.toastDialog(this, "请检查是否有SD卡", R.drawable.error);
		}
		return uri;
	}
	/**
	 * 拍照获取图片路径
	 */
	private Uri getCaptureFilePath() {
		// Uses the same naming as getSelectFileUri. The camera branch of PhotoClick starts the
		// camera only when this returns non-null.
		Uri uri = null;
		// 检查SD卡是否存在
		if (FileUtil.isSdcardAvailable()) {
			// 创建目录
			String saveDir = Contant.AVATAR_PATH_IN_SDCARD;
			FileUtil.createSaveDir(saveDir);
			// 图片路径
			String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
			avatarFile = new File(saveDir, fileName);
			uri = Uri.fromFile(avatarFile);
		} else {
			ToastUtil.toastDialog(this, "请检查是否有SD卡", R.drawable.error);
		}
		return uri;
	}
	/**
	 * Tag 0 opens the gallery, 1 the camera, 2 cancels. Every branch dismisses the popupWindow
	 * field.
	 */
	class PhotoClick implements OnClickListener {

		private int tag;


		/**
		 * 
		 * @param tag
		 *            点击的类型 0 从相册中 1 拍照中 2 取消
		 */
		public PhotoClick(int tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View arg0) {
			if (tag == 0) {
				// The gallery result arrives as REQUEST_CODE_GETIMAGE_FROMSDCARD, whose branch passes
				// the returned uri on to the crop.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// 命令图库选取图片
				startActivityForResult(intent,REQUEST_CODE_GETIMAGE_FROMSDCARD);
				popupWindow.dismiss();
			} else if (tag == 1) {
				// 照相获取图片
				Intent intentPhoto = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to the file named here. Its result branch then crops
				// Uri.fromFile(avatarFile). Without an SD card there is no file, and only the
				// toast shows.
				Uri captureFile = getCaptureFilePath();
				if (captureFile != null) {
					intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, captureFile);
					startActivityForResult(intentPhoto,
							REQUEST_CODE_GETIMAGE_BYCAMERA);
				}
				popupWindow.dismiss();
			} else if (tag == 2) {
				popupWindow.dismiss();
			}

		}

	}
	@Override
	protected void onResume() {
		// Adds nothing to the base class's onResume.
		super.onResume();
	}
}
