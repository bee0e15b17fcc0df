/*
 * Lets the user write a notice, choose who receives it and attach cropped photos, then publishes
 * it in one or two network steps. Recipients come back from AddTaxpayerActivity into listend. Each
 * photo comes from the gallery or the camera, goes through a 1:1 crop into a file on external
 * storage, and is added to listfile with a thumbnail in linear_picturre. On publish, a NetThread
 * with tag 3 uploads the files first and its success listener starts a tag 2 thread with the
 * returned file ids; with no files, tag 2 posts the notice at once. avatarFile is shared by the
 * camera and crop steps and is kept across recreation through the saved state.
 */
package com.sellaza.taxapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellaza.taxapp.EtaxApplication;
import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.MessageTypeAdapter;
import com.sellaza.taxapp.bean.MessageBean;
import com.sellaza.taxapp.bean.TaxpayerBean;
import com.sellaza.taxapp.net.EtaxJsonRequest;
import com.sellaza.taxapp.net.MultipartXRequest;
import com.sellaza.taxapp.net.RequestManager;
import com.sellaza.taxapp.net.URLs;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.Logger;
import com.sellaza.taxapp.util.MyListView;
import com.sellaza.taxapp.util.SharedPreferencesUtils;
import com.sellaza.taxapp.util.ToastUtil;
import com.sellaza.taxapp.util.UIHelper;
import com.sellaza.taxapp.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description 发布通知
 */

public class PublishNoticeActivity extends BaseActivity implements OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the gallery, camera, crop and
     * recipient-picker results apart.
     */
    private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    private static final int REQUEST_CODE_GETIMAGE_FROMSDCARD = 2;
    private static final int REQUEST_CODE_GETIMAGE_BYCROP = 3;
    private static final int REQUEST_CODE_GETTAXPAYER = 4;

    private TextView main_head_title;          //主头部标题
    private TextView main_head_right;
    /**
     * The file most recently chosen as a camera or crop target. Each call to getSelectFileUri or
     * getCaptureFilePath replaces it, so after cropping it points at the cropped file, not the
     * camera file.
     */
    private File avatarFile;
    private EditText et_join_num;               //参与人数
    private TextView tv_cancel;
    private EditText et_type;                   //消息类型
    private EditText et_content;                //通知内容
    private ImageView iv_message_person;
    private RelativeLayout rl_message_type;
    private LinearLayout linear_picturre;
    /**
     * Raw list returned by the recipient picker; its entries are copied into listend.
     */
    private List<TaxpayerBean> list = new ArrayList<TaxpayerBean>();//纳税人对象
    /**
     * Current recipients. They are sent back to the picker when it is reopened, and only the
     * checked ones are published.
     */
    private ArrayList<TaxpayerBean> listend = new ArrayList<TaxpayerBean>();//已选择纳税人列表对象
    private List<MessageBean> listMessage;
    private PopupWindow popupWindow;
    private EtaxApplication app;
    private SharedPreferencesUtils shareUtil;
    private String access_token;
    private String taxstation_id;
    private String user_id;
    /**
     * Cropped files waiting to be uploaded, in the same order as their thumbnails; the delete
     * dialog removes entries.
     */
    private List<File> listfile = new ArrayList<File>();
    /**
     * Holds whichever dialog is open, either the progress dialog or the delete confirmation; the
     * listeners dismiss it and set it to null.
     */
    private AlertDialog mDialog;
    private ImageView iv_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_notice);
        listend.clear();
        initView();

    }


    //初始化组件
    private void initView() {
        app = (EtaxApplication) getApplication();
        // Credentials read from shared preferences are sent with every request below.
        shareUtil = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
        access_token = shareUtil.getString("access_token");
        taxstation_id = shareUtil.getString("taxstation_id");
        user_id = shareUtil.getString("user_id");

        main_head_title = (TextView) findViewById(R.id.main_head_title);
        et_join_num = (EditText) findViewById(R.id.et_join_num);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        main_head_right = (TextView) findViewById(R.id.main_head_right);
        et_content = (EditText) findViewById(R.id.et_content);
        linear_picturre = (LinearLayout) findViewById(R.id.linear_picturre);
        iv_message_person = (ImageView) findViewById(R.id.iv_message_person);
        iv_picture = (ImageView) findViewById(R.id.iv_picture);

        main_head_title.setText("纳税人通知");
        iv_picture.setOnClickListener(this);
        iv_message_person.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        main_head_right.setOnClickListener(this);

        tv_cancel.setVisibility(View.VISIBLE);
        main_head_right.setVisibility(View.VISIBLE);
        main_head_right.setText("发布");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or crop app can cause this activity to be recreated, and onActivityResult
        // still needs the path in avatarFile, so it goes into the bundle.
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
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finishActivity();
        } else if (v.getId() == R.id.main_head_right) {
            // Hides the keyboard before validation; getCurrentFocus returns null when no view has
            // focus, so the token is only read when a view exists.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Checks recipients first, then content; either failure shows a toast and sends
            // nothing.
            if (listend.size() > 0) {
                if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    if (mDialog == null) {
                        mDialog = UIHelper.showProgressDialog(this);
                    }
                    // Disables publish so a second tap cannot send a duplicate while a request is
                    // running; every failure listener turns it back on.
                    main_head_right.setEnabled(false);
                    // With attachments, tag 3 uploads first and then chains to tag 2; without
                    // them, tag 2 posts with an empty file_ids string.
                    if (listfile.size() > 0) {
                        new NetThread(3, "").start();
                    } else {
                        new NetThread(2, "").start();
                    }

                } else {
                    Util.toastDialog(PublishNoticeActivity.this, "请填写通知内容", R.drawable.error, Toast.LENGTH_SHORT);
                }
            } else {
                Util.toastDialog(PublishNoticeActivity.this, "请先选择要通知的人", R.drawable.error, Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.iv_picture) {

            View viewPop = View.inflate(getApplicationContext(),
                    R.layout.user_center_head_select, null);

            // The popup is built as focusable, so touches and the back key go to it while it is
            // shown.
            popupWindow = new PopupWindow(viewPop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            viewPop.setFocusableInTouchMode(true);


            ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.half_transparent));
            popupWindow.setBackgroundDrawable(color);

            popupWindow.setAnimationStyle(R.style.mystyle);
            popupWindow.update();

            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            RelativeLayout user_center_user_photo_rl = (RelativeLayout) viewPop.findViewById(R.id.user_center_user_photo_rl);
            RelativeLayout ucenter_layout_photograph_rl = (RelativeLayout) viewPop.findViewById(R.id.ucenter_layout_collect_rl);
            RelativeLayout user_center_cancel_rl = (RelativeLayout) viewPop.findViewById(R.id.user_center_cancel_rl);
            // Tag 0 opens the image picker, tag 1 starts the camera and tag 2 only closes the
            // popup; the camera handler is bound to the ucenter_layout_collect_rl row.
            user_center_user_photo_rl.setOnClickListener(new PhotoClick(0));
            ucenter_layout_photograph_rl.setOnClickListener(new PhotoClick(1));
            user_center_cancel_rl.setOnClickListener(new PhotoClick(2));
            // A tap on the popup's root, outside the option rows, closes it.
            viewPop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

        } else if (v.getId() == R.id.iv_message_person) {
            Intent intent = new Intent(getApplicationContext(), AddTaxpayerActivity.class);
            // The picker gets tag "0", and onActivityResult accepts a returned list only when it
            // sends the same tag back.
            intent.putExtra("tag", "0");
            if (listend.size() > 0) {
                // The current selection is passed only when it is non-empty, so the picker can
                // show earlier choices.
                intent.putExtra("list", listend);
            }
            startActivityForResult(intent, REQUEST_CODE_GETTAXPAYER);
            intoActivity();
        } else if (v.getId() == R.id.rl_message_type) {

            View listV = getLayoutInflater().inflate(R.layout.mylistview, null);

            // This local popupWindow shadows the field, so the item listener below closes this
            // dropdown and not the photo popup.
            final PopupWindow popupWindow = new PopupWindow(listV, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Matches the dropdown's width to the row it opens under.
            popupWindow.setWidth(rl_message_type.getWidth());
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            listV.setFocusableInTouchMode(true);

            popupWindow.setBackgroundDrawable(new PaintDrawable());

            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.showAsDropDown(rl_message_type, 0, 0);
            popupWindow.update();

            MyListView lv_list = (MyListView) listV.findViewById(R.id.mylistview);
            MessageTypeAdapter messageTypeAdapter = new MessageTypeAdapter(getApplicationContext(), listMessage);
            lv_list.setAdapter(messageTypeAdapter);
            lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    // position indexes listMessage directly because the adapter was built from
                    // that same list.
                    MessageBean messageBean = listMessage.get(position);
                    et_type.setText(messageBean.getMessageType());
                    popupWindow.dismiss();
                }
            });
        }
    }


    private Response.ErrorListener uploadrequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("ysyc map", "error");

                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                main_head_right.setEnabled(true);
                Util.toastDialog(PublishNoticeActivity.this, "网络问题", R.drawable.error, Toast.LENGTH_SHORT);
            }
        };
    }


    private Response.Listener<JSONObject> uploadSuccessListener() {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObj) {
                // A missing code defaults to -1, so it is handled as a failed upload.
                int code = jsonObj.optInt("code", -1);

                if (code == 0) {
                    StringBuilder builder = new StringBuilder();
                    // Joins the file ids with commas and adds no separator after the last one; for
                    // example, items [{file_id:"a"},{file_id:"b"}] gives "a,b".
                    JSONArray items = jsonObj.optJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject jsonObject = items.optJSONObject(i);
                        builder.append(jsonObject.optString("file_id"));
                        if (i != items.length() - 1) {
                            builder.append(",");
                        }
                    }
                    String file_id = builder.toString();
                    // The progress dialog stays open and publish stays disabled, because the
                    // second request's listeners close and re-enable them.
                    new NetThread(2, file_id).start();
                } else {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    main_head_right.setEnabled(true);
                    ToastUtil.toastDialog(PublishNoticeActivity.this, "发布失败", R.drawable.error);
                }
            }
        };
    }


    public Response.Listener<JSONObject> requestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObj) {
                int code = jsonObj.optInt("code", -1);
                // The progress dialog is closed before either branch, so it never stays open after
                // the final response.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                if (code == 0) {
                    finishActivity();
                    ToastUtil.toastDialog(PublishNoticeActivity.this, "发布成功", R.drawable.success);
                } else {
                    ToastUtil.toastDialog(PublishNoticeActivity.this, "发布失败", R.drawable.error);
                    main_head_right.setEnabled(true);
                }
            }
        };
    }

    public Response.ErrorListener requestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                main_head_right.setEnabled(true);
                Util.toastDialog(PublishNoticeActivity.this, "网络不给力", R.drawable.error, Toast.LENGTH_SHORT);
            }
        };
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Gallery result: the chosen content URI becomes the input for cropping.
        if (requestCode == REQUEST_CODE_GETIMAGE_FROMSDCARD
                && resultCode == RESULT_OK) {
            final Uri uri = data.getData();
            startPhotoCrop(uri);
        } else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA
                && resultCode == RESULT_OK) {
            // The camera wrote into avatarFile, which getCaptureFilePath set before launch; that
            // file is the crop input.
            startPhotoCrop(Uri.fromFile(avatarFile));
        } else if (requestCode == REQUEST_CODE_GETIMAGE_BYCROP
                && resultCode == RESULT_OK) {
            // startPhotoCrop pointed avatarFile at a new output file, so this path is the cropped
            // image.
            String filePath = avatarFile.getAbsolutePath();
            Bitmap bit = BitmapUtil.getimage(filePath);
            final ImageView iv_photo = new ImageView(getApplicationContext());
            // Each thumbnail is 80 by 80 pixels, because LayoutParams sizes are in pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
            // each thumbnail keeps the file it was created for
            final File photoFile = avatarFile;
            // Tapping a thumbnail asks for confirmation, then removes both the view and its file
            // from the upload list.
            iv_photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    showNoticeDialog("是否删除照片", linear_picturre, iv_photo, photoFile);
                }
            });

            iv_photo.setLayoutParams(params);
            iv_photo.setPadding(2, 2, 1, 2);
            iv_photo.setImageBitmap(bit);
            // Adding the file and the view in the same step keeps listfile in thumbnail order.
            listfile.add(avatarFile);
            linear_picturre.addView(iv_photo);
        } else if (requestCode == REQUEST_CODE_GETTAXPAYER) {
            // The picker result is read whatever resultCode is. Tag "0" replaces the selection and
            // a null or empty list clears it, so a returned list of 3 shows 通知人员(3) and an empty
            // one shows (0). Any other tag keeps listend as it was.
            if (data.getStringExtra("tag").equals("0")) {
                list = (List<TaxpayerBean>) data.getSerializableExtra("list");
                listend.clear();
                if (list != null && list.size() != 0) {
                    listend.addAll(list);
                    et_join_num.setText("通知人员(" + listend.size() + ")");
                } else {
                    et_join_num.setText("通知人员(" + listend.size() + ")");
                }
            } else {
                et_join_num.setText("通知人员(" + listend.size() + ")");
            }

        }
    }

    /**
     * Removes the thumbnail and its file from listfile together so the two stay in step; the file
     * on disk is not deleted.
     */
    private void showNoticeDialog(String msg, final LinearLayout picturesLayout, final ImageView iv_photo, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg)
                .setIcon(R.drawable.wait_assess_result)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        picturesLayout.removeView(iv_photo);
                        listfile.remove(file);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Stored in mDialog, the same field the progress dialog uses.
        mDialog = builder.create();
        mDialog.show();
    }


    /**
     * Asks a crop activity for a square image scaled to 200 by 200 and written to a file instead
     * of returned in the intent (return-data false).
     */
    private void startPhotoCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // This call creates a new avatarFile, replacing the reference to any camera file.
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
     * Builds a timestamped target such as avatar_<millis>.jpg in the avatar directory, creating
     * the directory if needed. Without external storage it shows a toast and returns null.
     */
    private Uri getSelectFileUri() {
        if (FileUtil.isSdcardAvailable()) {
            String saveDir = Contant.AVATAR_PATH_IN_SDCARD;
            FileUtil.createSaveDir(saveDir);
            String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
            avatarFile = new File(saveDir, fileName);
            return Uri.fromFile(avatarFile);

        } else {
            ToastUtil.toastDialog(PublishNoticeActivity.this, "请检查是否有SD卡", R.drawable.error);
        }
        return null;
    }


    // 使用系统当前时间作为照片的名称
    private Uri getCaptureFilePath() {
        // Same naming and storage check as getSelectFileUri; PhotoClick relies on the null return
        // to skip launching the camera.
        if (FileUtil.isSdcardAvailable()) {
            String saveDir = Contant.AVATAR_PATH_IN_SDCARD;
            FileUtil.createSaveDir(saveDir);
            String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
            avatarFile = new File(saveDir, fileName);
            return Uri.fromFile(avatarFile);
        } else {
            ToastUtil.toastDialog(PublishNoticeActivity.this, "请检查是否有SD卡", R.drawable.error);
        }
        return null;
    }


    /**
     * Builds one request on a new thread and queues it through RequestManager: tag 2 publishes the
     * notice, tag 3 uploads listfile.
     */
    class NetThread extends Thread {
        private int tag = 0;
        private String file_ids;

        public NetThread(int tag, String file_id) {
            this.tag = tag;
            this.file_ids = file_id;
        }

        @Override
        public void run() {
            super.run();
            if (tag == 2) {

                // Only checked recipients are sent; a comma goes before every id except the first,
                // so checked users 7 and 9 give "7,9".
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < listend.size(); i++) {
                    if (listend.get(i).isChecked()) {
                        if (buffer.length() > 0) {
                            buffer.append(",");
                        }
                        buffer.append(listend.get(i).getUser_id());
                    }
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("access_token", access_token);
                map.put("taxstation_id", taxstation_id);
                // The content is read again at send time, so it matches the field when the request
                // is built.
                map.put("content", et_content.getText().toString().trim());
                map.put("user_ids", buffer.toString());
                map.put("user_id", user_id);
                // notice_type_id is always sent as the string "-1".
                map.put("notice_type_id", "-" + String.valueOf(1));
                // Empty when no files were attached, otherwise the comma-joined ids from the
                // upload response.
                map.put("file_ids", file_ids);
                EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/console/notice_add_notice"), requestSuccessListener(), requestErrorListener(), map);
                RequestManager.addRequest(request);

            } else if (tag == 3) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("access_token", access_token);

                // Uploads every file in listfile in one multipart request that carries only the
                // access token.
                MultipartXRequest request = new MultipartXRequest(URLs.getURL(app.getDomain(), "/v2/console/notice_upload_file"), uploadSuccessListener(), uploadrequestErrorListener(), listfile, map);

                RequestManager.addRequest(request);
            }
        }
    }


    /**
     * Handles the three rows of the photo popup, chosen by the tag given to the constructor.
     */
    class PhotoClick implements OnClickListener {
        private int tag;

        public PhotoClick(int tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            if (this.tag == 0) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_GETIMAGE_FROMSDCARD);
                // The popup is closed after the picker is launched, so it is gone when the user
                // comes back.
                popupWindow.dismiss();
            } else if (this.tag == 1) {
                Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // without an SD card there is no file for the photo: only the toast shows
                Uri captureFile = getCaptureFilePath();
                if (captureFile != null) {
                    intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, captureFile);
                    startActivityForResult(intentPhoto, REQUEST_CODE_GETIMAGE_BYCAMERA);
                }
                popupWindow.dismiss();
            } else if (this.tag == 2) {

                popupWindow.dismiss();
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }
}
