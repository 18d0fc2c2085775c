/*
 * Shows a three-page swipeable intro of full-screen images, and tapping the last page fades the
 * pager out and reveals a gender picker with two images. initComp injects the annotated views
 * before wiring the pager adapter, so it must run after setContentView. Picking an image stores
 * the choice under "genderSplash" in user preferences, then opens the index screen with intentCode
 * "justStart" and finishes this activity so it drops out of the back stack.
 */
package com.pelmelio.sylvanas.init.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.utils.AnimationUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;

/**
 * 启动后引导页
 */
public class SplashActivity extends BaseActivity {

	@InjectId
	ViewPager vpSplash;
	@InjectId
	RelativeLayout rlGender;
	@InjectId
	ImageView ivMale;
	@InjectId
	ImageView ivFemale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.init_splash_activity);
		// Runs after setContentView so the injected fields can resolve against the inflated
		// layout.
		initComp();
	}

	@Override
	public void initComp() {
		ParseAnnotationUtils.autoInjectFieldsId(this);
		SplashPagerAdapter adapter = new SplashPagerAdapter();
		vpSplash.setAdapter(adapter);
		// A limit of 10 is above the three pages, so every page stays attached once built instead
		// of being rebuilt while swiping.
		vpSplash.setOffscreenPageLimit(10);
		vpSplash.setCurrentItem(0);
	}

	/**
	 * 切换到首页Listener
	 */
	private class ToIndexOnClickListener implements View.OnClickListener {
		/**
		 * Value stored as the chosen gender: the male image passes "1" and the female image "0".
		 */
		String gender;

		private ToIndexOnClickListener(String gender) {
			this.gender = gender;
		}

		@Override
		public void onClick(View v) {
			// The choice is written before the index screen starts, so that screen can already
			// read it.
			SharedPreferencesUtils.setUserInfoPreferences(SplashActivity.this,
					"genderSplash", NullUtils.null2String(gender));
			Intent intent = new Intent(SplashActivity.this,
					IndexActivity_.class);
			Bundle bundle = new Bundle();
			bundle.putString("intentCode", "justStart");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 显示性别选择OnClick Listener
	 */
	private class ShowGenderSelectionOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Fades out the pager; the listener swaps in the gender layout, and its images become
			// clickable as soon as the fade starts.
			AnimationUtils.fadeOutWithOutZoom(vpSplash, 0, SplashActivity.this,
					new Animator.AnimatorListener() {

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// The pager is hidden with GONE only once its fade has ended, so it
							// disappears after the animation rather than mid-way.
							rlGender.setVisibility(View.VISIBLE);
							vpSplash.setVisibility(View.GONE);
							AnimationUtils.appear(ivMale, 0, SplashActivity.this);
							// Delays of 0 and 500 make the female image appear after the male one.
							AnimationUtils.appear(ivFemale, 500, SplashActivity.this);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationStart(Animator animation) {
							AnimationUtils.fadeInWithOutZoom(rlGender, 0,
									SplashActivity.this, null);
							ivMale.setOnClickListener(new ToIndexOnClickListener(
									"1"));
							ivFemale.setOnClickListener(new ToIndexOnClickListener(
									"0"));
						}
					});
		}
	}

	@Override
	public void initData(Bundle bundle) {

	}

	@Override
	public void restoreData(Bundle bundle) {

	}

	@Override
	public Bundle saveData(Bundle bundle) {
		return null;
	}

	private class SplashPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(SplashActivity.this);
			// Positions 0 to 2 map to the three drawables; only the last page gets the click that
			// leads to gender selection.
			if (position == 0) {
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.pic_splash_android_1));
			} else if (position == 1) {
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.pic_splash_android_2));
			} else if (position == 2) {
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.pic_splash_android_3));
				iv.setOnClickListener(new ShowGenderSelectionOnclickListener());
			}
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The same view is added and returned, which lets isViewFromObject match pages by
			// identity and destroyItem remove them by casting.
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
