/*
 * Builds a 250 ms rotation about the view's own centre that keeps its final angle.
 */
package com.sellaza.taxapp.util;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 动画
 */
public class AnimationUtil {

	/**
	 * 箭头以自身中心旋转，停在结束位置
	 * 
	 * @param fromDegrees
	 * @param toDegrees
	 * @return
	 */
	public static RotateAnimation Anim(float fromDegrees, float toDegrees) {
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		// Without this the view snaps back to its start angle at the end; Anim(0, 180) leaves it
		// turned halfway round.
		animation.setFillAfter(true);
		return animation;
	}
}
