/*
 * Shows a paged list of pre-sale questions for one item, whose id comes from the intent extras,
 * and lets a logged-in user post a new question. onCreate injects the views, sets up the top bar,
 * avatar and send button, then requests page 1. Each footer pull requests the next page, and
 * whenAsyncTaskFinished appends the results to the consultings list that backs the adapter. A
 * successful post clears the list, resets paging and reloads from page 1.
 */
package com.pelmelio.sylvanas.item.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.helper.LoginStatusDetector;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.adapter.ConsultingListAdapter;
import com.pelmelio.sylvanas.item.form.Consulting.Consulting;
import com.pelmelio.sylvanas.item.form.Consulting.PresaleList;
import com.pelmelio.sylvanas.item.form.Consulting.PresaleNew;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultingActivity extends BaseActivity implements
		WhenAsyncTaskFinishedNextSprint, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private final static String TAG = ConsultingActivity.class.getSimpleName();

	@InjectId
	ListView lvConsulting;

	@InjectId
	RelativeLayout rlInput;

	@InjectId
	RelativeLayout rlRoot;

	@InjectId
	TextView tvEmpty;

	@InjectId
	PullToRefreshView prvMain;

	@InjectId
	EditText etInput;

	@InjectId
	ImageView ivPortrait;

	@InjectId
	ImageView ivSend;

	ConsultingListAdapter consultingAdapter;

	/**
	 * Bundle.getInt gives 0 when the key is absent, and that 0 is then sent as item_id.
	 */
	private int item_id;
	/**
	 * Next page to request, starting at 1. It moves on only after a non-empty page, so an empty
	 * reply makes the next pull repeat the same page. After three pages it is 4.
	 */
	private int page = 1;
	private int page_size = 10;

	/**
	 * Holds every loaded page in order. The adapter shares this list, so it is changed in place
	 * and then notified.
	 */
	List<Consulting> consultings = new ArrayList<Consulting>();

	/**
	 * The first list response answers initData, not a footer pull, so no footer refresh is ended
	 * for it.
	 */
	boolean firstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.consulting_activity);
		ActivityStack.getInstance().addActivity(this);

		initComp();
		// initData needs the views injected by initComp, because its response fills lvConsulting.
		initData(savedInstanceState);

	}

	@Override
	public void initComp() {

		if (getIntent() != null && getIntent().getExtras() != null) {
			item_id = getIntent().getExtras().getInt("item_id");
		}
		// Fills the @InjectId fields. All view access below relies on this call.
		ParseAnnotationUtils.autoInjectFieldsId(this);

		TopbarHelper.init(ConsultingActivity.this, rlRoot, getResources()
				.getString(R.string.consulting_title), View.VISIBLE, null, null, View.INVISIBLE, null);

		lvConsulting.setEmptyView(tvEmpty);

		prvMain.setOnHeaderRefreshListener(this);
		prvMain.setOnFooterRefreshListener(this);
		prvMain.setLastUpdated(new Date().toLocaleString());

		// Stored avatar link. When it is empty, the cropped default portrait is shown instead.
		String url = NullUtils.null2String(SharedPreferencesUtils
				.getUserInfoPreferences(this, "avatar"));
		if (!url.equals("")) {
			Target target = new Target() {

				@Override
				public void onBitmapLoaded(Bitmap bitmap,
						Picasso.LoadedFrom from) {
					Bitmap result = ImageUtils.getCroppedBitmap(bitmap);
					ivPortrait.setImageBitmap(result);
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}

			};

			// Picasso holds a Target only weakly, so the tag keeps it alive until loading ends.
			ivPortrait.setTag(target);
			// Pixel sizes from the icon dimensions, passed to loadImages as the target size.
			int wSize = DensityUtils.dip2px(
					ConsultingActivity.this,
					getResources().getDimension(R.dimen.msg_item_icon_width));
			int hSize = DensityUtils.dip2px(
					ConsultingActivity.this,
					getResources().getDimension(R.dimen.msg_item_icon_height));
			ImageUtils.loadImages(ConsultingActivity.this, url, wSize, hSize,
					target, null);
		} else {
			Bitmap result = ImageUtils.getCroppedBitmap(ImageUtils
					.drawableToBitmapByBD(getResources().getDrawable(
							R.drawable.icon_default_male)));
			ivPortrait.setImageBitmap(result);
		}

		ivSend.setOnClickListener(new SendConsultingOnclickListener());

		etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The send icon is clickable and highlighted only while there is text.
				// sendConsulting rechecks for empty input.
				if (etInput.getText().length() > 0) {
					ivSend.setClickable(true);
					ivSend.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_send_msg_1));
				} else {
					ivSend.setClickable(false);
					ivSend.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_send_msg_dft_1));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void initData(Bundle bundle) {
		queryConsultingList();

	}

	@Override
	public void restoreData(Bundle bundle) {
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		return null;
	}

	@Override
	public void whenAsyncTaskFinished(Object obj, String url) {
		// Results are told apart by request path. A null result, or a code other than "0", changes
		// nothing but ends a footer refresh.
		if (url.equals("/api/consult/presale/list")) {
			// The cast matches the PresaleList.class given to the GET task for this path.
			PresaleList presaleList = (PresaleList) obj;
			if (presaleList != null && presaleList.getCode().equals("0")) {
				if (presaleList.getData() != null
						&& presaleList.getData().getCards() != null
						&& presaleList.getData().getCards().size() > 0) {
					// Each page is appended in arrival order.
					consultings.addAll(presaleList.getData()
							.getCards());
					// The adapter is created on the first non-empty page and afterwards only
					// notified, because it shares consultings.
					if (consultingAdapter == null) {
						consultingAdapter = new ConsultingListAdapter(
								consultings, this);
						lvConsulting.setAdapter(consultingAdapter);
					} else {
						consultingAdapter.notifyDataSetChanged();
					}
					page++;
				}
			}
			// Only the first response skips onFooterRefreshComplete. Every later list response
			// calls it.
			if (firstLoading) {
				firstLoading = false;
			} else {
				prvMain.onFooterRefreshComplete();
			}
		} else if (url.equals("/api/consult/presale/new") && obj != null) {
			PresaleNew presaleNew = (PresaleNew) obj;
			if (presaleNew.getCode().equals("0")) {
				// success
				etInput.setText("");
				// Paging restarts at 1 and the stale rows are cleared before the reload, so the
				// new question appears in the server's order.
				page = 1;
				consultings.clear();
				if (consultingAdapter != null) {
					consultingAdapter.notifyDataSetChanged();
				}
				queryConsultingList();
			} else {
				// fail
				ToastUtil.makeToast(ConsultingActivity.this,
						presaleNew.getMessage());
			}
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		queryConsultingList();
	}

	private void queryConsultingList() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		// Only page changes between calls, while item_id and page_size stay fixed.
		requestMap.put("item_id", item_id);
		requestMap.put("page", page);
		requestMap.put("page_size", page_size);
		new CommonAsyncHttpGetTaskNextSprint(requestMap, this,
				"/api/consult/presale/list", this, PresaleList.class)
				.execute();
	}

	private void sendConsulting() {
		String inputStr = NullUtils.null2String(etInput.getText());
		// Blank input sends no request.
		if (!inputStr.equals("")) {
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("item_id", item_id);
			requestMap.put("question", inputStr);
			new CommonAsyncHttpPostTaskNextSprint(requestMap, this,
					"/api/consult/presale/new", this, PresaleNew.class)
					.execute();
		}
	}

	/**
	 * Posts only when LoginStatusDetector reports the user as logged in.
	 */
	private class SendConsultingOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// check login status
			if (LoginStatusDetector.checkLoginStatus(ConsultingActivity.this)) {
				// send question
				sendConsulting();
			}

		}

	}

}
