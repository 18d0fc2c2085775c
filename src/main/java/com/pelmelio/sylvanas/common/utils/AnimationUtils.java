/*
 * Gives two kinds of view animation. The start helper builds an ObjectAnimator that changes the
 * view's real alpha and scale properties, with an optional delay and listener. The translate
 * helper runs a TranslateAnimation, which only moves where the view is drawn. The tag methods come
 * in pairs: pickTagOutter ends the outer ring at alpha 1 and scale 1.15, resetTagOutter animates
 * back from exactly those values, and pickTagInner pulses the inner ring.
 */
package com.pelmelio.sylvanas.common.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具
 */
public class AnimationUtils {

	/**
	 * Used by appear and the two fade methods; the tag methods pass their own 300 ms and fadeOut
	 * takes its duration from the caller.
	 */
	private static final long DURATION = 500;

	// delay毫秒后淡入
	public static void appear(View view, long delay, Context context) {
		// An animator does not apply its first value until its delay has passed, so alpha is set
		// to 0 here to keep the view hidden during the delay. fadeInWithOutZoom skips this step,
		// so its view shows at its current alpha until the animation starts.
		view.setAlpha(0f);
		start(view, delay, DURATION, null, pvh("alpha", 0f, 1f));
	}

	public static void fadeInWithOutZoom(View view, long delay,
			Context context, Animator.AnimatorListener listener) {
		start(view, delay, DURATION, listener, pvh("alpha", 0f, 1f));
	}

	public static void fadeOutWithOutZoom(View view, long delay,
			Context context, Animator.AnimatorListener listener) {
		start(view, delay, DURATION, listener, pvh("alpha", 1f, 0f));
	}

	// 用duration毫秒淡出并缩小
	public static void fadeOut(View view, long duration, Context context,
			Animator.AnimatorListener listener) {
		// No delay; after the animation the view stays at alpha 0 and half size until something
		// resets it.
		start(view, 0, duration, listener, pvh("alpha", 1f, 0f), pvh("scaleX", 1f, 0.5f),
				pvh("scaleY", 1f, 0.5f));
	}

	// 选中: 外圈显现并放大
	public static void pickTagOutter(View view, long delay, Context context) {
		// Starts from alpha 0 and scale 1 whatever the view's current state, and ends at the
		// values resetTagOutter starts from.
		start(view, delay, 300, null, pvh("alpha", 0f, 1f), pvh("scaleX", 1f, 1.15f),
				pvh("scaleY", 1f, 1.15f));
	}

	// 选中/取消: 内圈收缩后复原
	public static void pickTagInner(View view, long delay, Context context,
			Animator.AnimatorListener listener) {
		// Three values are spread evenly over the 300 ms: the view shrinks to 0.85 in the first
		// 150 ms and returns to 1 in the last 150 ms.
		start(view, delay, 300, listener, pvh("scaleX", 1f, 0.85f, 1f),
				pvh("scaleY", 1f, 0.85f, 1f));
	}

	// 外圈复原(隐藏)
	public static void resetTagOutter(View view, long delay, Context context) {
		start(view, delay, 300, null, pvh("alpha", 1f, 0f), pvh("scaleX", 1.15f, 1f),
				pvh("scaleY", 1.15f, 1f));
	}

	// 取消选中: 外圈隐藏
	public static void cancelTagOutter(View view, long delay, Context context) {
		resetTagOutter(view, delay, context);
	}

	// 水平平移, 结束后停在toX
	public static void horizontalTranslateAnimation(View view, int fromX,
			int toX, long duration) {
		horizontalTranslateAnimation(view, fromX, toX, duration, null);
	}

	public static void horizontalTranslateAnimation(View view, int fromX,
			int toX, long duration, Animation.AnimationListener listener) {
		// The float constructor takes absolute pixel offsets from the view's layout position, so
		// fromX 0 and toX 100 slide the view 100 px to the right.
		translate(view, new TranslateAnimation(fromX, toX, 0, 0), duration, listener);
	}

	// 垂直平移, 结束后停在toY
	public static void verticalTranslateAnimation(View view, int fromY,
			int toY, long duration) {
		translate(view, new TranslateAnimation(0, 0, fromY, toY), duration, null);
	}

	private static void translate(View view, TranslateAnimation animation,
			long duration, Animation.AnimationListener listener) {
		animation.setDuration(duration);
		// Keeps the last frame drawn after the animation ends; the view's layout position and
		// touch area do not move.
		animation.setFillAfter(true);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		view.startAnimation(animation);
	}

	private static PropertyValuesHolder pvh(String name, float... values) {
		return PropertyValuesHolder.ofFloat(name, values);
	}

	private static void start(View view, long delay, long duration,
			Animator.AnimatorListener listener, PropertyValuesHolder... values) {
		// Each holder names a property, so "alpha" is applied through the view's setAlpha, and all
		// holders run together on one animator.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values);
		animator.setStartDelay(delay);
		animator.setDuration(duration);
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.start();
	}
}
