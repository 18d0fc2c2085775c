/*
 * Shows a paged list of comments for one object, whose type and id come from the intent extras,
 * and lets a logged-in user post a new comment or a reply. onCreate injects the views, sets up the
 * top bar, avatar and send button, then requests page 1. Each footer pull requests the next page,
 * and whenAsyncTaskFinished appends the results to the comments list that backs the adapter. A
 * successful post clears the list, resets paging and reloads from page 1. Tapping a comment stores
 * its id as the reply target and puts the author's name in the input hint.
 */
package com.pelmelio.sylvanas.item.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.pelmelio.sylvanas.item.adapter.CommentListAdapter;
import com.pelmelio.sylvanas.item.form.UserInfo;
import com.pelmelio.sylvanas.item.form.comment.Comment;
import com.pelmelio.sylvanas.item.form.comment.CommentList;
import com.pelmelio.sylvanas.item.form.comment.CommentNew;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseActivity implements
		WhenAsyncTaskFinishedNextSprint, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private final static String TAG = CommentActivity.class.getSimpleName();

	@InjectId
	ListView lvComment;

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

	CommentListAdapter commentAdapter;

	/**
	 * Read from the intent extras, with null turned into an empty string, and sent with every list
	 * request and every new-comment request.
	 */
	private String object_type;
	private String object_id;
	/**
	 * Id of the comment being replied to, where 0 means none, so sendComment then leaves the key
	 * out. A tap on a list item sets it, and it stays for later sends until another tap replaces
	 * it.
	 */
	private int refer_comment_id;

	private int order = 0;

	/**
	 * Next page to request, starting at 1. It moves on only after a non-empty page arrives, so an
	 * empty reply leaves it as it was and the next footer pull asks for the same page again. After
	 * two pages of 10 it is 3.
	 */
	private int page = 1;
	private int page_size = 10;

	String url;

	/**
	 * Holds every loaded page in order. The adapter is built on this same list, so it must be
	 * changed in place (addAll, clear) and then followed by notifyDataSetChanged, not replaced.
	 */
	List<Comment> comments = new ArrayList<Comment>();

	/**
	 * True until the first list response arrives. That response answers initData, not a footer
	 * pull, so no footer refresh is ended for it.
	 */
	boolean firstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The framework requires window features to be requested before setContentView adds
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_activity);
		ActivityStack.getInstance().addActivity(this);

		// initComp needs the content view in place, and initData needs the injected views because
		// its response fills lvComment.
		initComp();
		initData(savedInstanceState);

	}

	@Override
	public void initComp() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			object_type = NullUtils.null2String(getIntent().getExtras()
					.getString("object_type"));
			object_id = NullUtils.null2String(getIntent().getExtras()
					.getString("object_id"));
		}

		// Fills the @InjectId fields from the layout. Every view access below depends on this call
		// having run first.
		ParseAnnotationUtils.autoInjectFieldsId(this);

		TopbarHelper.init(CommentActivity.this, rlRoot, getResources()
				.getString(R.string.comment_title), View.VISIBLE, null, null, View.INVISIBLE, null);

		// The ListView shows tvEmpty while it has no adapter or an empty one.
		lvComment.setEmptyView(tvEmpty);

		prvMain.setOnHeaderRefreshListener(this);
		prvMain.setOnFooterRefreshListener(this);
		prvMain.setLastUpdated(new Date().toLocaleString());

		// Avatar link from the stored user info. When it is empty, the default portrait drawable
		// is cropped and shown instead.
		String url = NullUtils.null2String(SharedPreferencesUtils
				.getUserInfoPreferences(this, "avatar"));
		if (!url.equals("")) {
			// On success the bitmap is cropped with getCroppedBitmap before it is shown. The
			// failure and placeholder callbacks do nothing, so the view keeps its layout image.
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

			// Picasso holds a Target only weakly, so keeping it as the view's tag stops it being
			// collected before the bitmap arrives.
			ivPortrait.setTag(target);
			int wSize = DensityUtils.dip2px(
					CommentActivity.this,
					getResources().getDimension(R.dimen.msg_item_icon_width));
			int hSize = DensityUtils.dip2px(
					CommentActivity.this,
					getResources().getDimension(R.dimen.msg_item_icon_height));
			ImageUtils.loadImages(CommentActivity.this, url, wSize, hSize,
					target, null);
		} else {
			Bitmap result = ImageUtils.getCroppedBitmap(ImageUtils
					.drawableToBitmapByBD(getResources().getDrawable(
							R.drawable.icon_default_male)));
			ivPortrait.setImageBitmap(result);
		}

		lvComment.setOnItemClickListener(new OnCommentItemClickListener());
		ivSend.setOnClickListener(new SendCommentOnclickListener());

		etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The send icon is clickable and highlighted only while the input has text.
				// sendComment checks for empty text as well.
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
		queryCommentList();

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
		if (url.equals("/api/comment/list")) {
			// The cast matches the CommentList.class given to the GET task for this path.
			CommentList commentList = (CommentList) obj;
			if (commentList != null && commentList.getCode().equals("0")) {
				if (commentList.getData() != null
						&& commentList.getData().getCards() != null
						&& commentList.getData().getCards().size() > 0) {
					comments.addAll(commentList.getData().getCards());
					// The adapter is created lazily on the first non-empty page. Later pages only
					// need a notify because the adapter shares the comments list.
					if (commentAdapter == null) {
						commentAdapter = new CommentListAdapter(comments, this);
						lvComment.setAdapter(commentAdapter);
					} else {
						commentAdapter.notifyDataSetChanged();
					}
					page++;
				}
			}
			// Only the first response skips onFooterRefreshComplete. Every later list response
			// ends a footer refresh.
			if (firstLoading) {
				firstLoading = false;
			} else {
				prvMain.onFooterRefreshComplete();
			}
		} else if (url.equals("/api/comment/new") && obj != null) {
			CommentNew commentNew = (CommentNew) obj;
			if (commentNew.getCode().equals("0")) {
				// success
				etInput.setText("");
				// Paging restarts at 1 and the old rows are cleared and notified at once, so the
				// reload shows the new comment in the server's order.
				page = 1;
				comments.clear();
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
				}
				queryCommentList();
			} else {
				// fail
				ToastUtil.makeToast(CommentActivity.this,
						commentNew.getMessage());
			}
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		queryCommentList();
	}

	private void queryCommentList() {
		// The same order and page_size go with every request, and only page changes between calls.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("object_type", object_type);
		requestMap.put("object_id", object_id);
		requestMap.put("order", order);
		requestMap.put("page", page);
		requestMap.put("page_size", page_size);
		new CommonAsyncHttpGetTaskNextSprint(requestMap, this,
				"/api/comment/list", this, CommentList.class).execute();
	}

	private void sendComment() {
		String inputStr = NullUtils.null2String(etInput.getText());
		// Blank input sends nothing, and no response is ever handled for it.
		if (!inputStr.equals("")) {
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("object_type", object_type);
			requestMap.put("object_id", object_id);
			if (refer_comment_id != 0)
				requestMap.put("refer_comment_id", refer_comment_id);
			requestMap.put("content", inputStr);
			new CommonAsyncHttpPostTaskNextSprint(requestMap, this,
					"/api/comment/new", this, CommentNew.class)
					.execute();
		}
	}

	private class OnCommentItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// check login status
			if (LoginStatusDetector.checkLoginStatus(CommentActivity.this)) {
				// Position indexes straight into comments, the list the adapter displays.
				Comment comment = comments.get(position);
				refer_comment_id = comment.getId();
				// The reply id is set even when user info is missing; in that case only the hint
				// stays unchanged.
				if (comment.getUser_info() != null) {
					UserInfo userInfo = comment.getUser_info();
					String username = userInfo.getUsername();
					String prompt = String.format(
							getResources().getString(
									R.string.comment_input_hint_2), username);
					etInput.setHint(prompt);
				}
			}

		}

	}

	/**
	 * Sends only when LoginStatusDetector reports the user as logged in.
	 */
	private class SendCommentOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// check login status
			if (LoginStatusDetector.checkLoginStatus(CommentActivity.this)) {
				// send comment
				sendComment();
			}

		}

	}

}
