/*
 * Scales both axes together between 0 and 1 about a pivot point given in absolute px; the
 * direction picks which end it starts from.
 */
package com.sellaza.taxapp.anim;

import android.view.animation.ScaleAnimation;

/**
 * 缩放动画：SHOW 从 0 放大到原大小，HIDE 从原大小缩小到 0，以 (pivotX, pivotY) 为中心。
 */
public class ZoomAnimation extends ScaleAnimation {

	public enum Direction {
		HIDE, SHOW
	}

	public ZoomAnimation(Direction direction, float pivotX, float pivotY) {
		super(direction == Direction.SHOW ? 0f : 1f, direction == Direction.SHOW ? 1f : 0f,
				direction == Direction.SHOW ? 0f : 1f, direction == Direction.SHOW ? 1f : 0f,
				pivotX, pivotY);
	}
}
