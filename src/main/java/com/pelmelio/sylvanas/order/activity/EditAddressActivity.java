/*
 * Edits or deletes one saved delivery address passed in as "address". The form is filled from that
 * Address. Area changes arrive through onSelectDone and are written straight into the same object,
 * while name, phone and street are copied in only when saving. Save and delete each post one
 * request, and whenAsyncTaskFinished dispatches on the URL: a successful modify returns the
 * updated address with result code 1007, and a successful delete just finishes. An "intentCode" of
 * 1024 only changes the save button's label.
 */
package com.pelmelio.sylvanas.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.ui.areaui.service.AreaSelectorHelper;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.order.form.address.Address;
import com.pelmelio.sylvanas.order.form.address.DefaultAddress;
import com.pelmelio.sylvanas.order.form.address.NormalAddressBack;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class EditAddressActivity extends BaseActivity implements
		WhenAsyncTaskFinishedNextSprint, AreaSelectorHelper.OnSelectDone {
	// Log标签
	private static final String TAG = EditAddressActivity.class.getSimpleName();
	// 根布局
	@InjectId
	RelativeLayout rlRoot;
	// 删除地址块
	@InjectId
	RelativeLayout rlDelete;
	// 保存地址TextView
	@InjectId
	TextView bnSave;
	// 收货人EditText
	@InjectId
	EditText tvConsignee;
	// 联系方式EditText
	@InjectId
	EditText tvPhone;
	// 修改地区块
	@InjectId
	RelativeLayout rlArea;
	// 地区
	@InjectId
	TextView tvArea;
	// 详细地址
	@InjectId
	EditText tvAddress;

	// 地址选择帮助接口
	AreaSelectorHelper areaSelectorHelper;
	// 待修改地址
	Address mAddress;
	// Intent调用主体代码
	int intentCode;

	/**
	 * A recreated activity reads only its saved state. The intent would still hold the address as
	 * first passed in, without edits already applied to mAddress. Data must load before initComp,
	 * which reads mAddress.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不显示系统默认的Title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 设置布局
		setContentView(R.layout.address_edit_activity);
		// Activity 加入ActivityStack中
		ActivityStack.getInstance().addActivity(this);
		// 初始化数据
		if (savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null) {
			initData(getIntent().getExtras());
		} else {
			restoreData(savedInstanceState);
		}

		// 初始化组件信息
		initComp();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveData(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreData(savedInstanceState);
	}

	@Override
	public void initComp() {

		// Injection comes first because every later line uses the injected views.
		ParseAnnotationUtils.autoInjectFieldsId(this);

		TopbarHelper.initUpAndNoRight(this, rlRoot,
				getString(R.string.edit_address_title), null);

		// The activity is both the context and the OnSelectDone callback that receives the chosen
		// area.
		areaSelectorHelper = new AreaSelectorHelper(this, this);

		// Only the button label changes; saving behaves the same for any code.
		if (intentCode == 1024) {
			bnSave.setText(getResources().getString(R.string.address_save));
		}
		// 填充页面数据
		tvConsignee.setText(NullUtils.null2String(mAddress.getReal_name()));
		tvPhone.setText(NullUtils.null2String(mAddress.getPhone()));
		// The area text is province, city and county joined by single spaces, so empty parts still
		// leave the spaces.
		tvArea.setText(NullUtils.null2String(mAddress.getProvince()) + " "
				+ NullUtils.null2String(mAddress.getCity()) + " "
				+ NullUtils.null2String(mAddress.getCounty()));
		tvAddress.setText(NullUtils.null2String(mAddress.getAddress()));
		// 设置监听事件
		rlArea.setOnClickListener(new ModifyAreaOnclickListener());
		rlDelete.setOnClickListener(new DeleteAddressOnclickListener());
		bnSave.setOnClickListener(new ModifyAddressOnclickListener());
	}

	@Override
	public void initData(Bundle bundle) {
		// intentCode is read only when an address is present; otherwise both fields keep their
		// defaults, null and 0, and only an error is logged.
		if (bundle.getSerializable("address") != null) {
			mAddress = (Address) bundle.getSerializable("address");
			intentCode = bundle.getInt("intentCode");
		} else {
			Log.e(TAG, "当前address数据为空.");
		}
	}

	@Override
	public void restoreData(Bundle bundle) {
		if (bundle.getSerializable("address") != null) {
			mAddress = (Address) bundle.getSerializable("address");
			intentCode = bundle.getInt("intentCode");
		}
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		// Saves mAddress with any area or field edits already applied, plus intentCode.
		bundle.putSerializable("address", mAddress);
		bundle.putInt("intentCode", intentCode);
		return bundle;
	}

	@Override
	public void whenAsyncTaskFinished(Object obj, String url) {
		// 关闭加载框
		ProgressDialogLoader.stopProgressDialog();
		// The dialog is closed for any URL. A null obj or a code other than "0" leaves the screen
		// open with no message.
		if (url.equals("/api/address/delete") && obj != null) {
			NormalAddressBack normalAddressBack = (NormalAddressBack) obj;
			if (normalAddressBack.getCode().equals("0")) {
				Log.i(TAG, "删除地址成功...id=[" + mAddress.getId() + "]");
				// No result data is set on delete; the activity just closes.
				finish();
			}
		} else if (url.equals("/api/address/modify") && obj != null) {
			DefaultAddress defaultAddress = (DefaultAddress) obj;
			if (defaultAddress.getCode().equals("0")) {
				// The server's copy replaces the local one only when it is returned; otherwise the
				// locally edited mAddress is sent back.
				if (defaultAddress.getData() != null) {
					mAddress = defaultAddress.getData();
				}
				Log.i(TAG, "修改地址成功,修改后地址=[" + mAddress + "]");
				Bundle bundle = new Bundle();
				bundle.putSerializable("address", mAddress);
				// putExtras adds to the starting intent, so the caller gets its original extras
				// plus the updated "address".
				Intent intent = getIntent().putExtras(bundle);
				setResult(1007, intent);
				finish();
			}
		}
	}

	// ==================================内部类定义=========================================
	/**
	 * 选择更改地址所属区域
	 */
	private class ModifyAreaOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Shows the selector over the root layout; the chosen area arrives in onSelectDone.
			areaSelectorHelper.showSelector(rlRoot);
		}
	}

	/**
	 * 修改地址
	 */
	private class ModifyAddressOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			modifyAddress();
		}
	}

	/**
	 * 删除地址
	 */
	private class DeleteAddressOnclickListener implements View.OnClickListener {
		/**
		 * Holds the popup built on the latest click so both buttons can dismiss it; each click
		 * creates a new one.
		 */
		PopupWindow pw;

		@Override
		public void onClick(View view) {
			// 创建PopupWindow实例
			View contentView = LayoutInflater.from(EditAddressActivity.this)
					.inflate(R.layout.address_delete_enquire_dialog, null);
			// The last argument makes the popup focusable while it is shown.
			pw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pw.setTouchable(true);
			// Returning false consumes no touch, leaving every event to the popup's normal
			// handling.
			pw.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			pw.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.white_l1));
			pw.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);

			Button bnYes = (Button) contentView.findViewById(R.id.bn_yes);
			Button bnNo = (Button) contentView.findViewById(R.id.bn_no);

			bnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming closes the popup, then sends the delete request; cancelling only
					// closes it.
					pw.dismiss();
					deleteAddress();
				}
			});

			bnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});

			pw.showAtLocation(rlRoot, Gravity.CENTER, 0, 0);
		}
	}

	// ================地址选择帮助类接口实现对应的方法================
	@Override
	public void onSelectDone(String provinceName, String cityName,
			String districtName, String zipCode) {
		// 更新Address中应有的地区数据
		mAddress.setProvince(provinceName);
		// City, county and post code are stored on mAddress together with the province; none reach
		// the server until the next save.
		mAddress.setCity(cityName);
		mAddress.setCounty(districtName);
		mAddress.setPost_code(zipCode);
		// 页面展示的地区数据
		tvArea.setText(NullUtils.null2String(mAddress.getProvince()) + " "
				+ NullUtils.null2String(mAddress.getCity()) + " "
				+ NullUtils.null2String(mAddress.getCounty()));
	}

	/**
	 * 修改地址
	 */
	private void modifyAddress() {
		// 校验数据
		if (NullUtils.null2String(tvConsignee.getText()).equals("")) {
			// Checks run in order (consignee, phone, street, then area) and stop at the first
			// empty one; the first three also move focus to that field.
			ToastUtil.makeToast(this,
					getResources().getString(R.string.consignee_empty));
			tvConsignee.requestFocus();
			return;
		} else if (NullUtils.null2String(tvPhone.getText()).equals("")) {
			ToastUtil.makeToast(this,
					getResources().getString(R.string.mobilephone_empty));
			tvPhone.requestFocus();
			return;
		} else if (NullUtils.null2String(tvAddress.getText()).equals("")) {
			ToastUtil.makeToast(this,
					getResources().getString(R.string.address_empty));
			tvAddress.requestFocus();
			return;
		} else if (NullUtils.null2String(tvArea.getText()).trim().equals("")) {
			// With province, city and county all empty, the area text is two spaces, so trim makes
			// it empty and this check fails. No focus is requested, since the area is not typed
			// in.
			ToastUtil.makeToast(this,
					getResources().getString(R.string.ares_empty));
			return;
		}

		// 构建Address对象
		mAddress.setReal_name(NullUtils.null2String(tvConsignee.getText()));
		// Only name, phone and street come from the form here; the area fields were set by
		// onSelectDone.
		mAddress.setPhone(NullUtils.null2String(tvPhone.getText()));
		mAddress.setAddress(NullUtils.null2String(tvAddress.getText()));

		// 构建请求参数
		Map<String, Object> requestMap = new HashMap<String, Object>();
		// Every address field is sent, not just the changed ones.
		requestMap.put("id", mAddress.getId());
		requestMap.put("real_name", mAddress.getReal_name());
		requestMap.put("phone", mAddress.getPhone());
		requestMap.put("address", mAddress.getAddress());
		requestMap.put("province", mAddress.getProvince());
		requestMap.put("city", mAddress.getCity());
		requestMap.put("county", mAddress.getCounty());
		requestMap.put("post_code", mAddress.getPost_code());

		// 异步修改地址
		ProgressDialogLoader.showDefaultProgressDialog(this);
		// The dialog shown just above is closed in whenAsyncTaskFinished.
		new CommonAsyncHttpPostTaskNextSprint(requestMap, this,
				"/api/address/modify", this, DefaultAddress.class)
				.execute();
	}

	/**
	 * 删除地址
	 */
	private void deleteAddress() {
		// 构建请求参数
		Map<String, Object> requestMap = new HashMap<String, Object>();
		// Only the id is sent; this runs from the delete popup's confirm button.
		requestMap.put("id", mAddress.getId());

		// 异步请求删除地址
		ProgressDialogLoader.showDefaultProgressDialog(this);
		new CommonAsyncHttpPostTaskNextSprint(requestMap, this,
				"/api/address/delete", this, NormalAddressBack.class)
				.execute();
	}
}
