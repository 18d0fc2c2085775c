/*
 * Builds the signed-in user's account screen. onCreateView binds each menu row to a click
 * listener, which opens another activity for its destination code. onActivityCreated shows the
 * stored user name and arranges for the avatar to load at layout time. It then requests the user
 * profile, whose banner whenAsyncTaskFinished loads as a blurred background. onResume and onPause
 * pair the MobclickAgent page start and end calls under the class's simple name.
 */
package com.pelmelio.sylvanas.account.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.activity.FriendListActivity;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.bean.Image;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.activity.ItemListActivity;
import com.pelmelio.sylvanas.item.activity.TopicListActivity;
import com.pelmelio.sylvanas.message.activity.MessageListActivity;
import com.pelmelio.sylvanas.order.activity.OrderManagerActivity_;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AccountFragment extends Fragment implements WhenAsyncTaskFinished{

	private static final String TAG = AccountFragment.class.getSimpleName();
	
	ImageView ivPortrait;
	
	ImageView ivBg;
	
	RelativeLayout rlIdea;	
	
	RelativeLayout rlAlbum;	
	
	RelativeLayout rlGift;	
	
	RelativeLayout rlFriends;	
	
	RelativeLayout rlOrder;	
	
	RelativeLayout rlMessage;	
	
	TextView tvUserName;
	
	View rootView;
	

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.account_index_fg, null);
		ivPortrait = (ImageView)rootView.findViewById(R.id.ivPortrait);
		ivBg = (ImageView)rootView.findViewById(R.id.ivBg);
		rlIdea = (RelativeLayout)rootView.findViewById(R.id.rlIdea);
		rlAlbum = (RelativeLayout)rootView.findViewById(R.id.rlAlbum);
		rlGift = (RelativeLayout)rootView.findViewById(R.id.rlGift);
		rlFriends = (RelativeLayout)rootView.findViewById(R.id.rlFriends);
		rlOrder = (RelativeLayout)rootView.findViewById(R.id.rlOrder);
		rlMessage = (RelativeLayout)rootView.findViewById(R.id.rlMessage);
		tvUserName = (TextView)rootView.findViewById(R.id.tvUserName);
		
		// Each string is a destination code matched by the switch in
		// DirectButtonClickListener.onClick, so a row opens only what its code's case starts.
		rlOrder.setOnClickListener(new DirectButtonClickListener("5"));
		
		// The album row only shows a toast and does not navigate.
		rlAlbum.setOnClickListener(new TempOnclickListener());

		rlIdea.setOnClickListener(new DirectButtonClickListener("1"));

		rlGift.setOnClickListener(new DirectButtonClickListener("3"));

		rlFriends.setOnClickListener(new DirectButtonClickListener("4"));
		
		rlMessage.setOnClickListener(new DirectButtonClickListener("6"));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so rootView and tvUserName are already set.
		TopbarHelper.initSettings(getActivity(), rootView,
				getString(R.string.mine_title));
		// Name, avatar URL and, in queryUserInfo, the user id all come from the stored user-info
		// preferences.
		String userName = SharedPreferencesUtils.getUserInfoPreferences(getActivity(), "username");
		String url = SharedPreferencesUtils.getUserInfoPreferences(getActivity(), "avatar");
		
		tvUserName.setText(userName);
		
		// The Target crops the downloaded bitmap with ImageUtils.getCroppedBitmap before showing
		// it as the portrait.
		Target target = new Target(){

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				Log.e(TAG, "onBitmapFailed...");
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {	
				Bitmap result = ImageUtils.getCroppedBitmap(bitmap);
				ivPortrait.setImageBitmap(result);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				
			}
			
		};
		
		// Picasso holds a Target only weakly, so the view tag keeps this one reachable until the
		// bitmap arrives.
		ivPortrait.setTag(target);
		// With an empty avatar URL no load is registered and the portrait keeps the layout's
		// image.
		if(!StringUtils.isEmpty(url)) {
			// The load is handed to an OnGlobalLayoutListener, so it is tied to the portrait's
			// layout pass rather than started here.
			ViewTreeObserver vto = ivPortrait.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new GlobalLayoutListener(ivPortrait, url, getActivity(), target, null));			
		}

		// The profile response comes back through whenAsyncTaskFinished.
		queryUserInfo();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String url) {
		// The response code is converted with doubleStrToIntStr before it is compared with "0".
		String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
		// Only a successful answer for the userinfo path is handled; any other URL or non-zero
		// code is ignored.
		if(url.equals("/api/people/userinfo") && errno.equals("0")) {
			if(resMap.get("data")!=null) {
			
				String banner = NullUtils.null2String(((Map)resMap.get("data")).get("banner"));					
				// An empty banner string leaves the background image unchanged.
				if(!banner.equals("")) {
					Image img = new Image(); 
					// The crop size is read from ivBg when the response arrives, so it is the
					// view's current size, which is 0 if it has not been laid out yet.
					img.setCropWidth(NullUtils.null2String(ivBg.getWidth()));
					img.setCropHeight(NullUtils.null2String(ivBg.getHeight()));
					
					// The same width and height go into both the blur URL and the Image crop
					// fields.
					String blurImgUrl = ImageUtils.getBlurImgUrl(
							banner, ivBg.getWidth(), ivBg.getHeight(), img);
					
					Picasso
						.with(ivBg.getContext())
						.load(blurImgUrl)
						.into(ivBg);
				}
			}				
		}			
	}
	
	/**
	 * get user info by users id 
	 */
	private void queryUserInfo(){
		// The stored id is sent as the user_id parameter.
		String userId = SharedPreferencesUtils.getUserInfoPreferences(getActivity(), "id");
		
		Map requestMap = new HashMap();
		requestMap.put("user_id", userId);
		
		// This fragment is the callback, and the path here must equal the one tested in
		// whenAsyncTaskFinished, or the result is dropped.
		CommonAsyncHttpGetTask task = new CommonAsyncHttpGetTask(
				requestMap, this, "/api/people/userinfo",
				getActivity());
		
		task.execute();
	}
	
	private class TempOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {			
			ToastUtil.makeToast(getActivity(), "即将开放~敬请期待!");			
		}
	}
	
	/**
	 * The destination code is fixed when the listener is created, and codes with no case, such as
	 * "2", do nothing when clicked.
	 */
	private class DirectButtonClickListener implements View.OnClickListener{
		private String destination;
		
		private DirectButtonClickListener(String destination) {
			this.destination = destination;	
		}
		
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			Intent intent;
			
			switch(destination) {
			case "1":	
				intent = new Intent(getActivity().getApplicationContext(), TopicListActivity.class);
				// Codes "1", "3" and "4" pass the stored user id as the "userId" extra, while "6"
				// passes no extras.
				bundle.putString("userId", SharedPreferencesUtils.getUserInfoPreferences(getActivity().getApplicationContext(),"id"));
				intent.putExtras(bundle);				
				startActivity(intent);
				break;
			case "3":
				intent = new Intent(getActivity().getApplicationContext(), ItemListActivity.class);
				bundle.putString("userId", SharedPreferencesUtils.getUserInfoPreferences(getActivity().getApplicationContext(),"id"));
				intent.putExtras(bundle);				
				startActivity(intent);
				break;
			case "4":
				intent = new Intent(getActivity().getApplicationContext(), FriendListActivity.class);
				bundle.putString("userId", SharedPreferencesUtils.getUserInfoPreferences(getActivity().getApplicationContext(),"id"));
				intent.putExtras(bundle);				
				startActivity(intent);
				break;
			case "5":
				// Orders are opened through OrderManagerActivity_'s intent builder with the
				// activity as context.
				OrderManagerActivity_.intent(getActivity()).start();	
				break;
			case "6":
				intent = new Intent(getActivity().getApplicationContext(), MessageListActivity.class);				
				startActivity(intent);
				break;
			}
			
		}		
	}
}
