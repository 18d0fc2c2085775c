/*
 * Runs the launch sequence: shows a channel-specific launch image, records whether this is a first
 * install, and requests the update endpoint with the current version code. The response either
 * goes straight to directToIndex or hands off to UpdateManager, whose updateDone callback closes
 * the activity on a forced update or otherwise loads a festival image that slides in before moving
 * on. directToIndex waits WAITING_MILLISEND, then opens the splash guide on first install or the
 * index screen otherwise, finishing this activity either way. The shared handler must exist before
 * any delayed step runs.
 */
package com.pelmelio.sylvanas.init.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.statistics.UMengEvent;
import com.pelmelio.sylvanas.common.utils.AnimationUtils;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.helper.UpdateManager;
import com.pelmelio.sylvanas.push.JpushUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 开始Activity
 */
@EActivity(R.layout.init_start_activity)
public class StartActivity extends BaseActivity implements WhenAsyncTaskFinished, UpdateManager.UpdateDone {
	/**
	 * Delay in milliseconds for postDelayed, used both before loading the festival image and
	 * before navigating.
	 */
	public static final long WAITING_MILLISEND = 1000;
	private static final String TAG = StartActivity.class.getSimpleName();
	@ViewById
	ImageView ivFestival, ivFirstImage;
	/**
	 * Set in init and read later inside directToIndex's delayed runnable.
	 */
	private boolean isFirstTime;
	private boolean needUpdate;
	private Handler handler;
	/**
	 * Written by checkUpdate and read by updateDone, so updateDone relies on checkUpdate having
	 * run first.
	 */
	private boolean force;

	@AfterViews
	@Override
	public void initComp() {
		setIndexPicture();
		// Pushes the festival image one screen width to the right so it can later slide back in
		// from that offset.
		AnimationUtils.horizontalTranslateAnimation(ivFestival, 0, DensityUtils.getScreenWHpx(this)[0], 10);
		// Created here so that every postDelayed call below has a handler; a null handler would
		// fail at the first delayed step.
		handler = new Handler();
	}

	@Override
	public void initData(Bundle bundle) {
	}

	@AfterViews
	void init() {
		// Called before getVersion so the handler exists by the time the response can reach
		// directToIndex.
		initComp();
		JpushUtils.setAlias(this);
		// 初始化Imageloader
		ImageUtils.initUILoader(this);
		// 判断是否首次安装
		isFirstTime = UMengEvent.firstInstall(this);
		Log.d(TAG, "当前是否为首次安装 [" + isFirstTime + "]");
		// 获取友盟在线参数
		MobclickAgent.updateOnlineConfig(this);
		// 检查更新
		getVersion();
	}

	/**
	 * 渠道图片设置
	 */
	private void setIndexPicture() {
		try {
			// The channel comes from the manifest meta-data key UMENG_CHANNEL; a missing bundle or
			// failed lookup is caught below and the layout's own image stays.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String msg = NullUtils.null2String(appInfo.metaData.getSerializable("UMENG_CHANNEL"));
			Log.d(TAG, "当前渠道编号为[" + msg + "]");
			// Three exact, case-sensitive matches; any other value leaves the default launch
			// image.
			if (msg.equals("huawei"))
				ivFirstImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_launch_huawei));
			if (msg.equals("sougou"))
				ivFirstImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_launch_sougou));
			if (msg.equals("360"))
				ivFirstImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_launch_360));
		} catch (Exception e) {
			Log.e(TAG, "获取渠道编号失败");
		}
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	@Override
	public void whenAsyncTaskFinished(Map resMap, String url) {
		String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
		// Only the update endpoint's result is handled here; responses for any other url do
		// nothing.
		if (url.equals("/api/version/android/update")) {
			// A non-zero code or missing data skips the check and continues to the index; when an
			// update is needed, flow resumes only through updateDone.
			if (errno.equals("0")) {
				if (resMap.get("data") != null) {
					Map body = (Map) resMap.get("data");
					needUpdate = checkUpdate(body);
					Log.i(TAG, "是否需要升级=[" + needUpdate + "]");
					if (!needUpdate) {
						directToIndex();
					}
				} else {
					// No update data: there is nothing to check, so the app moves on.
					directToIndex();
				}
			} else {
				Log.e(TAG, "更新接口返回异常...跳过更新检查。");
				directToIndex();
			}
		}

	}

	/**
	 * 加载节日活动图片
	 */
	private void loadFestivalPicture() {
		// Waits WAITING_MILLISEND, then requests the image sized to the screen, with memory and
		// disk caching off and RGB_565 pixels.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int[] whArr = DensityUtils.getScreenWHpx(StartActivity.this);
				String imgUrl = "http://cdn.example/ios/festival.png";
				String url = ImageUtils.getImgUrl(imgUrl, whArr[0], whArr[1], null);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				        .showImageOnLoading(null).showImageOnFail(null).cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(url, ivFestival, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Log.e(TAG, "加载节日活动图片失败...");
						// A failed load still continues to the index, so a missing festival image
						// does not stop startup.
						directToIndex();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Log.i(TAG, "加载节日活动图片返回");
						// Slides from one screen width back to 0 over 500, undoing the earlier
						// offset; navigation is scheduled only when the slide ends.
						AnimationUtils.horizontalTranslateAnimation(ivFestival, DensityUtils.getScreenWHpx(StartActivity.this)[0], 0, 500,
						        new Animation.AnimationListener() {
							        @Override
							        public void onAnimationStart(Animation animation) {
								        ivFestival.setVisibility(View.VISIBLE);
							        }

							        @Override
							        public void onAnimationRepeat(Animation animation) {
							        }

							        @Override
							        public void onAnimationEnd(Animation animation) {
								        directToIndex();
							        }
						        });
					}
				});
			}
		}, WAITING_MILLISEND);
	}

	@Override
	public void restoreData(Bundle bundle) {
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		return bundle;
	}

	/**
	 * 跳转index页
	 */
	private void directToIndex() {
		Log.d(TAG, "跳转index页.");
		// Adds another WAITING_MILLISEND, so the festival path waits 1000 ms, loads and slides the
		// image, then waits 1000 ms more before switching screens.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A first install goes to SplashActivity, which itself later opens the index
				// screen after a gender is picked.
				if (isFirstTime) {// 首次安装进入引导页
					Intent intent = new Intent(StartActivity.this, SplashActivity.class);
					Bundle b = new Bundle();
					b.putString("intentCode", "justStart");
					b.putBoolean("isFirstTime", isFirstTime);
					intent.putExtras(b);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(StartActivity.this, IndexActivity_.class);
					Bundle bundle = new Bundle();
					bundle.putString("intentCode", "justStart");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		}, WAITING_MILLISEND);
	}

	/**
	 * 检查更新接口
	 */
	@SuppressWarnings("rawtypes")
	private void getVersion() {
		Map requestMap = new HashMap();
		// The result comes back through whenAsyncTaskFinished, because this activity is passed as
		// the task's callback.
		requestMap.put("vnumber", UpdateManager.getVersionCode(this));
		CommonAsyncHttpGetTask task = new CommonAsyncHttpGetTask(requestMap, StartActivity.this, "/api/version/android/update", StartActivity.this);
		task.execute();
	}

	/**
	 * 返回值解析
	 */
	@SuppressWarnings("rawtypes")
	private boolean checkUpdate(Map body) {
		boolean needUpdate = false;
		// The number is truncated to an int, so 2.0 becomes 2.
		int available = (int) (NullUtils.null2DoubleZero(body.get("available")));
		String url = NullUtils.null2String(body.get("url")); // app下载地址
		// Parsed from its string form with Boolean.valueOf, so only "true" in any letter case sets
		// force; anything else gives false.
		force = Boolean.valueOf(NullUtils.null2String(body.get("force"))); // 是否需要强制升级
		// Without "latest" no UpdateManager is made and false is returned, which sends the caller
		// straight to the index.
		if (body.get("latest") != null) {
			Map latest = (Map) body.get("latest");
			String desc_zh = NullUtils.null2String(latest.get("desc_zh")); // 描述中文
			Log.i(TAG, "available = [" + available + "]," + "force = [" + force + "], desc_zh = [" + desc_zh + "]");
			UpdateManager updateManager = new UpdateManager(this, url, force, available, desc_zh, this);
			// UpdateManager receives this activity as its UpdateDone listener, so it later calls
			// updateDone.
			needUpdate = updateManager.checkUpdate();
		}
		return needUpdate;
	}

	@Override
	public void updateDone(boolean isCancelled) {
		// A forced update closes this screen instead of continuing; otherwise the festival image
		// is loaded and then the index follows.
		if (force) {
			Log.i(TAG, "当前存在待强升版本...关闭应用。");
			finish();
		} else {
			Log.i(TAG, "当前不存在待强升版本...加载活动图片...");
			loadFestivalPicture();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	private Map makeData() {
		Map latest = new HashMap();
		latest.put("desc_en", "英文描述");
		latest.put("desc_zh", "这里是升级描述......");
		latest.put("force", false);
		latest.put("version", "0.1.0");
		latest.put("vnumber", 4);

		Map data = new HashMap();
		data.put("available", 2);
		data.put("force", true);
		data.put("latest", latest);
		data.put("url", "http://downloads.example:8080/app/android/V0.1.0TPR20150423@wandoujia.apk");

		Map resMap = new HashMap();
		resMap.put("code", 0);
		resMap.put("data", data);
		ToastUtil.makeToast(this, "更新接口使用了测试数据!");
		return resMap;
	}
}
