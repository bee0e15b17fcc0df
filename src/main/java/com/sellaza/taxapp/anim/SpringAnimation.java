/*
 * Zooms a whole menu in or out around the bottom centre of the screen with a ZoomAnimation lasting
 * a fixed 400 ms. Showing overshoots before it settles; hiding pulls back before it shrinks.
 */
package com.sellaza.taxapp.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * 弹出/收起菜单：从屏幕底部中间弹出（略微超出再回弹），收起时缩回那里。
 */
public class SpringAnimation {
	private static final int DURATION = 400;

	/**
	 * @param viewgroup the menu; nothing happens while it is null
	 * @param screenSize {width, height} of the screen, see DeviceUtility.getScreenSize
	 */
	public static void startAnimations(ViewGroup viewgroup, ZoomAnimation.Direction direction,
			int[] screenSize) {
		if (viewgroup == null) {
			return;
		}
		int[] location = new int[2];
		viewgroup.getLocationOnScreen(location);
		// The pivot is in the menu's own coordinates, so the screen point is shifted by the menu's
		// position on screen. For example, a 1080×1920 screen with the menu at (0, 1400) gives a
		// pivot of (540, 520).
		ZoomAnimation animation = new ZoomAnimation(direction, screenSize[0] / 2f - location[0],
				screenSize[1] - location[1]);
		animation.setDuration(DURATION);
		// When showing, the view is made visible before the animation starts so the first frame is
		// drawn.
		if (direction == ZoomAnimation.Direction.SHOW) {
			animation.setInterpolator(new OvershootInterpolator());
			viewgroup.setVisibility(View.VISIBLE);
			viewgroup.startAnimation(animation);
		} else {
			animation.setInterpolator(new AnticipateInterpolator());
			viewgroup.startAnimation(animation);
			// hidden at once: its parent still draws it while the animation runs
			viewgroup.setVisibility(View.GONE);
		}
	}
}
