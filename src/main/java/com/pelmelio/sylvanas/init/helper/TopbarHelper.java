/*
 * Static helpers that configure a top bar inside a given view by finding tvTitle, ivLeft, ivRight,
 * ivRight2, tvRight or the search bar containers by id on each call; no state is kept between
 * calls. The init variants set the title and the icons, and when no left listener is given they
 * use one that finishes the activity. initLogout and initSettings hide both icons in favour of the
 * text button tvRight, and replaceTopbar inflates a fresh top bar into the search bar container.
 */
package com.pelmelio.sylvanas.init.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.activity.LoginActivity;
import com.pelmelio.sylvanas.account.activity.SettingsActivity_;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.push.JpushUtils;

import java.util.HashMap;
import java.util.Map;

public class TopbarHelper {
	/**
	 * The visibility arguments are passed straight to setVisibility, so they take View.VISIBLE,
	 * INVISIBLE or GONE; a null rightIcon keeps the current drawable.
	 */
	public static void init(final Activity activity, View view, String title,
			int leftIconVisbility, View.OnClickListener leftIconOnclickListener,
			Drawable rightIcon, int rightIconVisibility,
			View.OnClickListener rightIconOnclickListener) {
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ImageView ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
		ImageView ivRight = (ImageView) view.findViewById(R.id.ivRight);

		tvTitle.setText(title);

		ivLeft.setVisibility(leftIconVisbility);
		ivRight.setVisibility(rightIconVisibility);
		if (rightIcon != null) {
			ivRight.setImageDrawable(rightIcon);
		}
		// The right listener is always set, so passing null removes any earlier one.
		ivRight.setOnClickListener(rightIconOnclickListener);

		/** 添加默认的左侧按钮操作：finish页面 */
		if (leftIconOnclickListener == null) {
			ivLeft.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					activity.finish();
				}
			});
		} else {
			ivLeft.setOnClickListener(leftIconOnclickListener);
		}
	}
	
	/**
	 * The right icon is made INVISIBLE rather than GONE, so it still takes up its space in the
	 * layout.
	 */
	public static void initUpAndNoRight(final Activity activity, View view, String title,
			View.OnClickListener leftIconOnclickListener) {
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ImageView ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
		ImageView ivRight = (ImageView) view.findViewById(R.id.ivRight);

		tvTitle.setText(title);

		ivLeft.setVisibility(View.VISIBLE);
		ivRight.setVisibility(View.INVISIBLE);

		/** 添加默认的左侧按钮操作：finish页面 */
		if (leftIconOnclickListener == null) {
			ivLeft.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					activity.finish();
				}
			});
		} else {
			ivLeft.setOnClickListener(leftIconOnclickListener);
		}
	}
	
	/**
	 * Applies the same right-icon rules as init without touching the title or the left icon.
	 */
	public static void setRight(final Activity activity, View view, 
			Drawable rightIcon, int rightIconVisibility,
			View.OnClickListener rightIconOnclickListener){
		
		ImageView ivRight = (ImageView) view.findViewById(R.id.ivRight);
		ivRight.setVisibility(rightIconVisibility);
		if (rightIcon != null) {
			ivRight.setImageDrawable(rightIcon);
		}
		ivRight.setOnClickListener(rightIconOnclickListener);
	}
	
	/**
	 * The view must contain ivRight2, because the lookup result is used without a null check.
	 */
	public static void setRight2(final Activity activity, View view, 
			Drawable rightIcon, int rightIconVisibility,
			View.OnClickListener rightIconOnclickListener){
		
		ImageView ivRight2 = (ImageView) view.findViewById(R.id.ivRight2);
		ivRight2.setVisibility(rightIconVisibility);
		if (rightIcon != null) {
			ivRight2.setImageDrawable(rightIcon);
		}
		ivRight2.setOnClickListener(rightIconOnclickListener);
	}
	
	public static void setTitle(View view, String title){
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
	}
	/**
	 * Hides both icons and shows the text button, which logs out when clicked.
	 */
	public static void initLogout(final Activity activity,View view,
			String title) {
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ImageView ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
		ImageView ivRight = (ImageView) view.findViewById(R.id.ivRight);
		TextView tvRight = (TextView) view.findViewById(R.id.tvRight);
		tvTitle.setText(title);
		ivLeft.setVisibility(View.INVISIBLE);
		ivRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//退出登陆相关操作
				Map<String, String> requestMap = new HashMap<String, String>();
				
				// The logout POST has a null callback, so its result is ignored and the local
				// clean-up below runs without waiting for the server.
				new CommonAsyncHttpPostTask(
						requestMap, 
						null, 
						"/api/account/logout", 
						activity).execute();
				// The push alias, the stored user info and all WebView cookies are cleared before
				// the login screen opens, so it starts with no session.
				JpushUtils.clearAlias(activity);	//清除推送别名
				SharedPreferencesUtils.clearUserInfoPreferences(activity);
				
				CookieManager cm = CookieManager.getInstance();
				cm.removeAllCookie();
				
				SharedPreferencesUtils.setCachePreferences(activity,
						"wxSource"	, "indexLogin");
				Intent intent = new Intent(activity, LoginActivity.class);
				// Request code 1001 is shared with initSettings, so a result handler cannot tell
				// the two apart by the code alone.
				activity.startActivityForResult(intent,1001);
			}
		});
	}
	/**
	 * Hides both icons and shows the text button, which opens settings for a result.
	 */
	public static void initSettings(final Activity activity,View view,
			String title) {
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ImageView ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
		ImageView ivRight = (ImageView) view.findViewById(R.id.ivRight);
		TextView tvRight = (TextView) view.findViewById(R.id.tvRight);
		tvTitle.setText(title);
		ivLeft.setVisibility(View.INVISIBLE);
		ivRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//设置
				SettingsActivity_.intent(activity).startForResult(1001);
			}
		});
	}
	/**
	 * 为返回按钮添加操作
	 * 
	 * @param activity
	 * @param onClickListener
	 */
	public static void addUpButton(Activity activity, View view,
			View.OnClickListener onClickListener) {
		ImageView ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(onClickListener);
	}
	/**
	 * 选品栏标题和搜索栏替换
	 * 
	 * @param context
	 */
	public static void replaceTopbar(Context context, View view,
			View.OnClickListener onClickListener) {
		LinearLayout llSearchBar = (LinearLayout) view.findViewById(R.id.llSearchBar);
		LinearLayout llBarBody = (LinearLayout) view.findViewById(R.id.llBarBody);
		// The normal bar body is hidden with GONE, so the search bar container takes over its
		// place.
		llBarBody.setVisibility(View.GONE);
		
		// The search bar height is set to 40 dp, converted to pixels for the current screen.
		llSearchBar.getLayoutParams().height = DensityUtils.dip2px(context, 40.0F);
		//标题 图标 布局添加
		LayoutInflater inflater = LayoutInflater.from(context);
		View topView = inflater.inflate(R.layout.init_topbar, null);
		RelativeLayout rlTop = (RelativeLayout) topView.findViewById(R.id.rlTop);
		llSearchBar.addView(rlTop);
		
		ImageView ivLeft = (ImageView) topView.findViewById(R.id.ivLeft);
		TextView tvTitle = (TextView) topView.findViewById(R.id.tvTitle);
		ImageView ivRight = (ImageView) topView.findViewById(R.id.ivRight);
		
		// The title always comes from a string resource; there is no title parameter here.
		tvTitle.setText(context.getResources().getString(R.string.init_tv_selection_barItem));
		ivRight.setVisibility(View.INVISIBLE);
		
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(onClickListener);
	}

	/**
	 * 隐藏左上角的UP键
	 */
	public static void hideUpButton(View view) {
		ImageView ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
		// The null check makes this a no-op when the view has no ivLeft.
		if (ivLeft != null) {
			ivLeft.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 设置标题，左侧按钮关闭当前页面
	 */
	public static void initGoHome(final Activity activity, View view,
			String title, final String forwardFlag) {
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ImageView ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
		ImageView ivRight = (ImageView) view.findViewById(R.id.ivRight);

		tvTitle.setText(title);

		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
	
}
