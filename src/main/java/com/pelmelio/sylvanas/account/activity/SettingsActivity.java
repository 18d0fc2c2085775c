/*
 * Shows the settings screen and switches its content on the stored "login_status" flag: a
 * logged-in user sees avatar, username and logout, while a guest sees the gender row instead.
 * Every row click goes through one onClick, which opens a child screen, a feedback mail, the about
 * page or logout. The gender label is read from the "genderSplash" preference on every resume and
 * is replaced by the answer from ModifyGenderActivity, which is also broadcast over EventBus.
 * Logout clears local login state and hands off to LoginActivity, and whatever that screen returns
 * closes this one with result 1001.
 */
package com.pelmelio.sylvanas.account.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.baseclass.BaseTitledActivity;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.init.activity.InternalWebViewActivity;
import com.pelmelio.sylvanas.push.JpushUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;

@EActivity
public class SettingsActivity extends BaseTitledActivity implements
		View.OnClickListener {
	/**
	 * Serves as the request code and also as the result code that ModifyGenderActivity must return
	 * for its answer to be applied.
	 */
	public final static int MODIFT_GENDER_REQUEST = 1;
	/**
	 * Holds the localized gender text that is shown, not the stored "0"/"1" code; onActivityResult
	 * compares the returned text against it to detect a real change.
	 */
	private String currentGender;
	private TextView tvAccount;
	private ImageView ivHead;
	private boolean isLogin;

	RelativeLayout rlPersonalProfile;

	RelativeLayout rlSexContainer;

	TextView tvSex;

	RelativeLayout rlFeedback;

	RelativeLayout rlAbout;

	TextView tvClearCache;

	TextView tvLogout;

	TextView tvVersion;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * Rereads the gender on every resume, in both login states, so a value saved to preferences
	 * elsewhere shows up when the user comes back.
	 */
	protected void onResume() {
		setGender();
		super.onResume();
	}

	private void initViews() {
		rlPersonalProfile = (RelativeLayout) findViewById(R.id.rlPersonalProfile);
		rlSexContainer = (RelativeLayout) findViewById(R.id.rlSexContainer);
		tvSex = (TextView) findViewById(R.id.tvSex);
		rlFeedback = (RelativeLayout) findViewById(R.id.rlFeedBackContainer);
		rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
		tvClearCache = (TextView) findViewById(R.id.tvClearCache);
		tvLogout = (TextView) findViewById(R.id.tvLogout);
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		ivHead = (ImageView) findViewById(R.id.ivHeade);
		tvVersion = (TextView) findViewById(R.id.tvVersion);

		// Only the exact value "Y" counts as logged in; any other stored value takes the guest
		// branch.
		if (SharedPreferencesUtils.getUserInfoPreferences(this, "login_status")
				.equals("Y")) {
			// logined
			isLogin = true;
			rlSexContainer.setVisibility(View.GONE);
			setHeader();
			setAccount();
		} else {
			isLogin = false;
			rlPersonalProfile.setVisibility(View.GONE);
			tvLogout.setVisibility(View.GONE);
			setGender();
		}
		rlPersonalProfile.setOnClickListener(this);
		rlSexContainer.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlAbout.setOnClickListener(this);
		tvClearCache.setOnClickListener(this);
		tvLogout.setOnClickListener(this);

		// If the package lookup fails the version stays empty, so the label is still formatted,
		// just without a number.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		tvVersion.setText(String.format(
				getResources().getString(R.string.settings_versionname),
				versionName));

	}

	@Override
	protected void updateCenterView(TextView centerView) {
		centerView.setText(R.string.settings);
	}

	/**
	 * Inflated with a null parent, so the root element's layout params are not resolved against a
	 * container here.
	 */
	@Override
	protected View getContentView() {
		return LayoutInflater.from(SettingsActivity.this).inflate(
				R.layout.settings_activity, null);
	}

	private void setHeader() {
		String url = NullUtils.null2String(SharedPreferencesUtils
				.getUserInfoPreferences(this, "avatar"));
		// The loaded bitmap is cropped before it is set on the avatar view; a failed load leaves
		// the current image as it is.
		Target target = new Target() {

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				Bitmap result = ImageUtils.getCroppedBitmap(bitmap);
				ivHead.setImageBitmap(result);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {

			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};

		// Picasso holds a Target only weakly, so storing it as the view's tag keeps it alive until
		// the load completes.
		ivHead.setTag(target);

		// With no stored avatar no load is registered and the layout's default image remains.
		if (!StringUtils.isEmpty(url)) {
			ViewTreeObserver vto = ivHead.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new GlobalLayoutListener(ivHead, url,
					this, target, null));

		}
	}

	private void setAccount() {
		tvAccount.setText(NullUtils.null2String(SharedPreferencesUtils
				.getUserInfoPreferences(this, "username")));
	}

	private void setGender() {
		currentGender = getGender();
		tvSex.setText(currentGender);
	}

	private void setGender(String gender) {
		currentGender = gender;

		tvSex.setText(currentGender);
	}

	/**
	 * Maps the stored code to a label: an empty value defaults to "1", and "1" gives the male
	 * string while any other code, e.g. "0", gives female.
	 */
	private String getGender() {
		String gender = NullUtils.null2String(SharedPreferencesUtils
				.getUserInfoPreferences(this, "genderSplash"));
		if (gender.equals("")) {
			gender = "1";
		}
		return gender.equals("1") ? getString(R.string.settings_sex_male)
				: getString(R.string.settings_sex_female);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rlSexContainer:
			startModifyGender();
			break;
		case R.id.rlPersonalProfile:
			PersonalProfileActivity_.intent(this).start();
			break;
		case R.id.rlFeedBackContainer:
			startFeedback();
			break;
		case R.id.rlAbout:
			aboutUs();
			break;
		case R.id.tvLogout:
			logout();
			break;
		}
	}

	private void logout() {
		// The request goes out with an empty body and a null callback, so its reply is never
		// inspected and local state is cleared at once without waiting for it.
		Map requestMap = new HashMap();
		new CommonAsyncHttpPostTask(requestMap, null,
				"/api/account/logout",this).execute();
		
		JpushUtils.clearAlias(this);
		SharedPreferencesUtils.clearUserInfoPreferences(this);
		
		// Removes all WebView cookies along with the stored user info and the push alias.
		CookieManager cm=CookieManager.getInstance();
		cm.removeAllCookie();
		
		// SignUpCfmActivity reads this value after registration and opens the index page on its
		// MINE tab only when it equals "indexLogin".
		SharedPreferencesUtils.setCachePreferences(this, "wxSource",
				"indexLogin");//设置来源，注册成功或登录成功后页面跳转的依据
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 1001);
		
	}

	private void aboutUs() {
		Intent intent = new Intent(this, InternalWebViewActivity.class);
		intent.putExtra("url", "http://www.app.example/m/about?app=1");
		intent.putExtra("title",
				getResources().getString(R.string.settings_about));
		startActivity(intent);
	}

	private void startModifyGender() {
		Intent intent = new Intent(this, ModifyGenderActivity.class);
		startActivityForResult(intent, MODIFT_GENDER_REQUEST);
	}

	private void startFeedback() {

		launchSendEmailActivity();
	}

	/**
	 * Hands off to any mail app through ACTION_SEND, with the feedback address and a subject built
	 * from the version name, which falls back to empty as in initViews.
	 */
	private void launchSendEmailActivity() {
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String title = String.format(getResources().getString(
				R.string.settings_suggestion_feedback_mail_title), versionName);
		String[] tos = new String[] { "feedback@app.example" };
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must equal 1; the returned "genderSplash"
		// extra carries display text, which is mapped back to "0" or "1" for the event.
		if (requestCode == MODIFT_GENDER_REQUEST
				&& resultCode == MODIFT_GENDER_REQUEST) {
			String gender = data.getStringExtra("genderSplash");

			// Nothing is posted or changed when the text is unchanged, e.g. picking female again
			// while female is already shown.
			if (!TextUtils.isEmpty(currentGender)
					&& !currentGender.equals(gender)) {

				Map messageData = new HashMap();
				messageData.put("messageId", "GENDER_CHANGE");

				// If the text matches neither localized label, the event is still posted but
				// without a "genderSplash" entry.
				if (gender.equals(getString(R.string.settings_sex_female))) {
					messageData.put("genderSplash", "0");
				} else if (gender.equals(getString(R.string.settings_sex_male))) {
					messageData.put("genderSplash", "1");
				}
				EventBus.getDefault().post(messageData);
				setGender(gender);
			}
		}else if(requestCode == 1001){
			setResult(1001);
			finish();
		}
	}
}
