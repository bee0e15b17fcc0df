/*
 * Builds the screen for composing a meeting notice, where any number of pictures can be attached
 * through the gallery or the camera. Each picture goes through the system crop to a 200×200 file
 * on the SD card and is then added as a thumbnail to a horizontal strip. avatarFile is the state
 * shared along this path: getCaptureFilePath sets it before the camera opens, getSelectFileUri
 * replaces it before each crop, and onActivityResult reads it. The contact icon opens the address
 * book with tag "0".
 */
package com.sellaza.taxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.util.BitmapUtil;
import com.sellaza.taxapp.util.Contant;
import com.sellaza.taxapp.util.FileUtil;
import com.sellaza.taxapp.util.ToastUtil;

import java.io.File;

public class PublishMeettingActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_cancel, main_head_title, main_head_right;
    private ImageView iv_picture;
    private LinearLayout linear_picturre;
    private ImageView iv_message_person;
    private PopupWindow popupWindow;
    /**
     * Points at the camera's output file until a crop starts, then at the crop's output file.
     */
    private File avatarFile;

    /**
     * Request codes that tell onActivityResult whether a result came from the camera, the gallery
     * or the crop.
     */
    private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    private static final int REQUEST_CODE_GETIMAGE_FROMSDCARD = 2;
    private static final int REQUEST_CODE_GETIMAGE_BYCROP = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_meetting);
        initView();
    }

    private void initView() {
        main_head_title = (TextView) findViewById(R.id.main_head_title);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        main_head_right = (TextView) findViewById(R.id.main_head_right);
        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        linear_picturre = (LinearLayout) findViewById(R.id.linear_picturre);
        iv_message_person = (ImageView) findViewById(R.id.iv_message_person);

        main_head_title.setText("发布会议");

        iv_picture.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_message_person.setOnClickListener(this);
        tv_cancel.setVisibility(View.VISIBLE);
        main_head_right.setVisibility(View.VISIBLE);
        main_head_right.setText("发布");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finishActivity();
        } else if (v.getId() == R.id.iv_picture) {
            View viewPop = View.inflate(getApplicationContext(),
                    R.layout.picture_pop, null);
            // Full-screen and focusable, so the half-transparent background covers the whole
            // window and the popup gets key events; a tap on that background dismisses it.
            popupWindow = new PopupWindow(viewPop,
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT, true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            viewPop.setFocusableInTouchMode(true);

            ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.half_transparent));
            popupWindow.setBackgroundDrawable(color);
            popupWindow.setAnimationStyle(R.style.mystyle);
            popupWindow.update();
            // Anchored to the bottom of the window that holds the tapped view.
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            RelativeLayout user_center_user_photo_rl = (RelativeLayout) viewPop
                    .findViewById(R.id.user_center_user_photo_rl);
            RelativeLayout ucenter_layout_photograph_rl = (RelativeLayout) viewPop
                    .findViewById(R.id.ucenter_layout_photograph_rl);
            RelativeLayout user_center_cancel_rl = (RelativeLayout) viewPop
                    .findViewById(R.id.user_center_cancel_rl);

            // Options 0, 1 and 2 are the gallery, the camera and cancel, matching PhotoClick's
            // branches.
            user_center_user_photo_rl.setOnClickListener(new PhotoClick(0));
            ucenter_layout_photograph_rl.setOnClickListener(new PhotoClick(1));
            user_center_cancel_rl.setOnClickListener(new PhotoClick(2));

            viewPop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

        } else if (v.getId() == R.id.iv_message_person) {
            Intent intent = new Intent(getApplicationContext(),
                    AddressbookActivity.class);
            // The tag is passed as the string "0", not as an int.
            intent.putExtra("tag", "0");
            startActivity(intent);
            intoActivity();
        }
    }

    /**
     * 拍照/相册选择点击事件
     *
     */
    class PhotoClick implements View.OnClickListener {

        private int tag;

        public PhotoClick(int i) {
            tag = i;
        }

        @Override
        public void onClick(View v) {
            if (tag == 0) {
                // Asks any app that can return an openable image; a picked image returns with
                // REQUEST_CODE_GETIMAGE_FROMSDCARD.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_GETIMAGE_FROMSDCARD);
                popupWindow.dismiss();
            } else if (tag == 1) {
                // 使用intent来启用相机
                final Intent intentPhoto = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // getCaptureFilePath also sets avatarFile, which the camera result reads back.
                // Without an SD card it returns null and only shows a toast; the camera stays
                // closed.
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

    /**
     * 处理选图、拍照与裁剪的结果
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GETIMAGE_FROMSDCARD
                && resultCode == Activity.RESULT_OK) {
            // The content Uri of the chosen image goes straight into the crop.
            Uri uri = data.getData();
            startPhotoCrop(uri);
        } else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA
                && resultCode == Activity.RESULT_OK) {
            // The camera wrote to the file that getCaptureFilePath created, and that file becomes
            // the crop's input.
            startPhotoCrop(Uri.fromFile(avatarFile));
        } else if (requestCode == REQUEST_CODE_GETIMAGE_BYCROP
                && resultCode == Activity.RESULT_OK) {
            // avatarFile now points to the crop output, because startPhotoCrop replaced it through
            // getSelectFileUri. A cancelled crop wrote nothing and adds no thumbnail.
            String filePath = avatarFile.getAbsolutePath();
            // BitmapUtil.getimage decodes the cropped file.
            Bitmap bit = BitmapUtil.getimage(filePath);
            ImageView iv_photo = new ImageView(getApplicationContext());
            // The thumbnail is 80×80 pixels and is appended to the strip; each successful crop
            // adds one more.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
            iv_photo.setLayoutParams(params);
            iv_photo.setPadding(2, 2, 1, 2);
            iv_photo.setImageBitmap(bit);
            linear_picturre.addView(iv_photo);

        }
    }

    /**
     * 调用系统的裁剪功能
     *
     */
    private void startPhotoCrop(Uri uri) {
        // Uses the system crop action with a square 1:1 frame and a 200×200 output. With
        // return-data false, the image comes back through the output file and not as a bitmap in
        // the result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Called before the crop starts, so avatarFile moves from the input file to a new output
        // file before the crop runs.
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
     * Creates the save folder if needed and names a new file avatar_<current millis>.jpg, so each
     * call gives a new file. Without an SD card it shows a toast and returns null.
     */
    private Uri getSelectFileUri() {
        Uri selectedFile = null;
        if (FileUtil.isSdcardAvailable()) {
            String savePath = Contant.AVATAR_PATH_IN_SDCARD;
            FileUtil.createSaveDir(savePath);
            String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
            avatarFile = new File(savePath, fileName);
            selectedFile = Uri.fromFile(avatarFile);
        } else {
            ToastUtil.toastDialog(this, "请检查是否有SD卡", R.drawable.error);
        }
        return selectedFile;
    }

    /**
     * 自定义保存图片路径
     *
     */
    private Uri getCaptureFilePath() {
        // Names the file the same way as getSelectFileUri; the camera writes its picture to this
        // file.
        Uri captureFile = null;
        if (FileUtil.isSdcardAvailable()) {
            String savePath = Contant.AVATAR_PATH_IN_SDCARD;
            FileUtil.createSaveDir(savePath);
            String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
            avatarFile = new File(savePath, fileName);
            captureFile = Uri.fromFile(avatarFile);
        } else {
            ToastUtil.toastDialog(this, "请检查是否有SD卡", R.drawable.error);
        }
        return captureFile;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls hideCircle on the static MainActivity.activity on every resume; if that field is
        // null this throws.
        MainActivity.activity.hideCircle();
    }

}
