/*
 * Hosts the top bar layout as a fragment and offers setters that change its left image and right
 * button through the view fields marked with InjectId. Each setter checks its field for null first
 * and, when the field is not set, only writes a debug log line instead of touching the view.
 */
package com.pelmelio.sylvanas.init.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;

public class TopbarFragment extends Fragment {
	private final static String TAG = "TopFragment";
	@InjectId
	TextView tvTitle;
	@InjectId
	ImageView ivLeft;
	@InjectId
	ImageButton ibRight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the container's layout parameters are not
		// applied to the root view at this point.
		View view = inflater.inflate(R.layout.init_topbar, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * 将顶部栏左侧隐藏
	 */
	public void setLeftInvisible() {
		if (ivLeft != null) {
			ivLeft.setVisibility(View.INVISIBLE);
		} else {
			Log.d(TAG, "顶部栏左侧按钮未初始化...");
		}
	}
	
	/**
	 * The button is shown only when the field is set and haveRightFunction is true; a null image
	 * or listener leaves the current one in place, and a false flag changes nothing but logs the
	 * same message as a missing button.
	 */
	public void setRightFunction(Drawable rightImage, View.OnClickListener rightClick, boolean haveRightFunction) {
		if (ibRight != null && haveRightFunction) {
			ibRight.setVisibility(View.VISIBLE);
			if (rightImage != null) {
				ibRight.setImageDrawable(rightImage);
			}
			if (rightClick != null) {
				ibRight.setOnClickListener(rightClick);
			}
		} else {
			Log.d(TAG, "顶部栏右侧按钮未初始化...");
		}
	}
	
	/**
	 * Clicking finishes whichever activity currently hosts this fragment.
	 */
	private class UpBnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			getActivity().finish();
		}
	}
}
