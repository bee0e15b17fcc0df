/*
 * Plays the open and close animation for a menu bar's items. Both methods walk every child of the
 * view group, set its visibility, clickability and focusability, and start one combined rotate,
 * scale, move and fade animation built by itemAnimation. Opening makes the bar itself visible
 * first; closing touches only the items and can delay the start by an offset.
 */
package com.sellaza.taxapp.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 中间"+"按钮的菜单动画：菜单项从菜单栏底部中间（"+"按钮所在处）转出，收起时转回那里。
 */
public class MyAnimation {

	/**
	 * 展开菜单：菜单栏和菜单项都显示并可点击
	 */
	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		// The bar must be visible for its children to show, and each child is made visible before
		// its animation so the animation is drawn.
		viewgroup.setVisibility(View.VISIBLE);
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			child.setFocusable(true);
			// an item never laid out yet just shows
			if (child.getWidth() > 0) {
				child.startAnimation(itemAnimation(viewgroup, child, true, durationMillis, 0));
			}
		}
	}

	/**
	 * 收起菜单：菜单项隐藏且不再可点击（动画照样播放完），菜单栏本身保持原样
	 */
	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis,
			int startOffSet) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			// an item never laid out yet (as at start-up) is just hidden
			if (child.getWidth() > 0) {
				child.startAnimation(itemAnimation(viewgroup, child, false, durationMillis,
						startOffSet));
			}
			// hidden at once: the menu bar still draws it while the animation runs
			child.setVisibility(View.INVISIBLE);
			child.setClickable(false);
			child.setFocusable(false);
		}
	}

	/**
	 * Moves the item between its place and the bottom centre of the menu bar, turning, growing
	 * and fading in (or the reverse).
	 */
	private static Animation itemAnimation(ViewGroup viewgroup, View child, boolean in,
			int durationMillis, int startOffSet) {
		// Offset from the item's centre to the bottom centre of the bar. For example, with a bar
		// of 300×100 and an item at left 20, top 10, size 60×40, dx = 150 − 50 = 100 and dy = 100
		// − 30 = 70.
		float dx = viewgroup.getWidth() / 2f - (child.getLeft() + child.getWidth() / 2f);
		float dy = viewgroup.getHeight() - (child.getTop() + child.getHeight() / 2f);
		// Passing true shares one interpolator among the four parts. The duration and start offset
		// set on the set apply to all of them.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new RotateAnimation(in ? -180 : 0, in ? 0 : -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new ScaleAnimation(in ? 0 : 1, in ? 1 : 0, in ? 0 : 1, in ? 1 : 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		// The translation is in absolute px, so opening starts the item at (dx, dy) from its place
		// and closing ends it there.
		set.addAnimation(new TranslateAnimation(in ? dx : 0, in ? 0 : dx, in ? dy : 0,
				in ? 0 : dy));
		set.addAnimation(new AlphaAnimation(in ? 0 : 1, in ? 1 : 0));
		set.setDuration(durationMillis);
		set.setStartOffset(startOffSet);
		return set;
	}
}
