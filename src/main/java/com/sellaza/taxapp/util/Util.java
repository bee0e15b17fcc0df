package com.sellaza.taxapp.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 工具类
 */
public class Util {

	/**
	 * 带图标的提示框
	 * 
	 * @param context
	 * @param msg
	 *            提示信息
	 * @param icon
	 *            图标，0表示不显示图标
	 * @param duration
	 */
	public static void toastDialog(Context context, String msg, int icon, int duration) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = dip2px(context, 12);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(dip2px(context, 6));
		layout.setBackgroundDrawable(background);

		if (icon != 0) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(icon);
			int size = dip2px(context, 24);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = dip2px(context, 8);
			layout.addView(imageView, params);
		}

		TextView textView = new TextView(context);
		textView.setText(msg);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(16);
		layout.addView(textView);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * dp转px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
