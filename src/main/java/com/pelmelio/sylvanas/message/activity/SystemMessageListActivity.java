/*
 * Shows system messages as a paged list. onCreate builds the view, then initData sends a
 * mark-all-read POST and requests the first page. Each list reply lands in whenAsyncTaskFinished,
 * which appends date separator rows and message rows to msgList, merges the page's users into
 * userMap, advances page, and then binds or refreshes the adapter. A footer pull asks for the next
 * page until a short page switches the footer to its no-more hint. The inner adapter draws
 * separators with the middle layout and messages with the left layout, showing the other party's
 * avatar through Picasso.
 */
package com.pelmelio.sylvanas.message.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.common.utils.DateUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.common.utils.ViewUtils;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.message.form.CommonMessage;
import com.pelmelio.sylvanas.message.form.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives every async reply through whenAsyncTaskFinished and acts as its own header and footer
 * refresh listener.
 */
public class SystemMessageListActivity extends BaseActivity implements
		WhenAsyncTaskFinishedNextSprint, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	@InjectId
	PullToRefreshView prvMain;
	@InjectId
	ListView lvMsg;
	@InjectId
	RelativeLayout rlRoot;

	/**
	 * Holds the most recent list reply; each new reply overwrites it.
	 */
	CommonMessage messages;
	BaseAdapter msgAdapter;

	String url;
	/**
	 * Rows shown by the adapter: separators (type "3") and messages (type "1") in arrival order.
	 * Pages are only ever appended, never replaced.
	 */
	List<com.pelmelio.sylvanas.message.form.message.Data> msgList = new ArrayList<com.pelmelio.sylvanas.message.form.message.Data>();
	/**
	 * Users from every page, merged by id; a later page replaces an entry with the same key.
	 */
	Map<String, User> userMap = new HashMap<String, User>();

	/**
	 * Next page to request. It advances only after a non-empty page, so an empty or failed reply
	 * makes the next pull ask for the same page again.
	 */
	private int page = 1; // 初始页
	private int pageSize = 10; // 每页

	/**
	 * Stays true until the first list reply arrives; that reply answers initData, not a footer
	 * pull, so it must not complete a footer refresh.
	 */
	boolean firstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_sysmsg_list_activity);

		ActivityStack.getInstance().addActivity(this);
		// initComp must run before initData so the injected views exist by the time replies
		// arrive.
		initComp();
		initData(savedInstanceState);
	}

	@Override
	public void initComp() {
		// Fills the @InjectId fields; every later use of rlRoot, prvMain and lvMsg depends on this
		// running first.
		ParseAnnotationUtils.autoInjectFieldsId(this);

		TopbarHelper.init(this, rlRoot,
				getString(R.string.message_sysmsg_title), View.VISIBLE, null, null, View.INVISIBLE,
				null);

		prvMain.setOnHeaderRefreshListener(this);
		prvMain.setOnFooterRefreshListener(this);
		prvMain.setLastUpdated(new Date().toLocaleString());
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// whenAsyncTaskFinished acts only on the list path, so the mark-read call changes nothing
		// in this list.
		markReaded();
		queryMsgList();
	}

	@Override
	public void restoreData(Bundle savedInstanceState) {

	}

	@Override
	public Bundle saveData(Bundle bundle) {
		return null;
	}

	@Override
	public void whenAsyncTaskFinished(Object object, String url) {
		// Only list replies are handled here; replies for any other path are ignored.
		if (url.equals("/api/message/system/list")) {
			messages = (CommonMessage) object;

			// A code of "0" counts as success. A null reply or any other code skips to the footer
			// bookkeeping below with msgList unchanged.
			if (messages != null && messages.getCode().equals("0")) {
				if (messages.getData() != null
						&& messages.getData().getData() != null
						&& messages.getData().getData().size() > 0) {
					List<com.pelmelio.sylvanas.message.form.message.Data> pageMessages = messages
							.getData().getData();

					// lastTime restarts at 0 on each page, so the first dated message of every
					// page gets a separator. It moves only when a separator is added: for 10:00,
					// 10:03 and 10:09, separators come before 10:00 and 10:09 (9 minutes after
					// 10:00) but not before 10:03.
					long lastTime = 0;
					for (int i = 0; i < pageMessages.size(); i++) {
						com.pelmelio.sylvanas.message.form.message.Data data = pageMessages
								.get(i);
						Date date = DateUtils.str2Date(data.getCreate_time(),
								"yyyy-MM-dd HH:mm:ss");
						// A create_time that fails to parse gets no separator, but the message
						// itself is still added.
						if (date != null) {
							long currentTime = date.getTime();
							// insert a time separator when more than 5 minutes passed
							if (currentTime - lastTime > 5 * 60 * 1000) {
								lastTime = currentTime;

								com.pelmelio.sylvanas.message.form.message.Data timeData = new com.pelmelio.sylvanas.message.form.message.Data();
								timeData.setCreate_time(DateUtils
										.getDateFormatStr(data.getCreate_time()));
								// Any type other than "1" makes getItemViewType choose the middle
								// date layout.
								timeData.setType("3");
								msgList.add(timeData);
							}
						}
						// Forced to "1" whatever the server sent, so getItemViewType always maps
						// real messages to the left layout.
						data.setType("1");

						msgList.add(data);
					}

					if (messages.getData().getUsers() != null) {
						userMap.putAll(messages.getData().getUsers());
					}

					page++;

					// The adapter is created on the first non-empty page; after that, the same
					// adapter is told that the shared list grew.
					if (msgAdapter == null) {
						msgAdapter = new LvMessagesDataAdapter();
						lvMsg.setAdapter(msgAdapter);
					} else {
						msgAdapter.notifyDataSetChanged();
					}

				}

				List<com.pelmelio.sylvanas.message.form.message.Data> pageMessages = messages
						.getData() == null ? null : messages.getData().getData();
				// Fewer than pageSize rows means no more data: 7 of 10 ends paging, while exactly
				// 10 allows another pull even if the next page turns out empty.
				if (pageMessages == null || pageMessages.size() < pageSize) {
					prvMain.footerHintNormal = getResources().getString(
							R.string.commen_no_more);
					prvMain.footerHintReady = prvMain.footerHintNormal;
					prvMain.footerLoadingFlag = false;
				}
			}
			// A failed first load or pull ends its footer refresh too.
			if (firstLoading) {
				firstLoading = false;
			} else {
				prvMain.onFooterRefreshComplete();
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page already points one past the last loaded page.
		queryMsgList();
	}

	private void markReaded() {
		// Posts to the system mark-read-all path with no parameters.
		new CommonAsyncHttpPostTask(
				null,
				null,
				"/api/message/system/markread/all",
				this).execute();

	}

	/**
	 * Sends page and pageSize as page and page_size; the reply is parsed into CommonMessage and
	 * handed to whenAsyncTaskFinished.
	 */
	private void queryMsgList() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("page", page);
		requestMap.put("page_size", pageSize);

		new CommonAsyncHttpGetTaskNextSprint(requestMap, this,
				"/api/message/system/list", this,
				CommonMessage.class).execute();

	}

	private class LvMessagesDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		/**
		 * Must match getItemViewType, which returns only 0 or 1, so the ListView recycles each row
		 * only into its own layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			com.pelmelio.sylvanas.message.form.message.Data data = msgList
					.get(position);

			// Only type "1" is a message row; every other type, separators included, uses the
			// middle layout.
			if (data.getType().equals("1")) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = SystemMessageListActivity.this;

			// Since recycling is per view type, a convertView that arrives here was built by the
			// same style method, so its ViewHolder has the fields that method reads.
			int type = getItemViewType(position);
			switch (type) {
			case 0: {
				convertView = setLeftStyle(convertView, context, position);
			}
				break;

			case 1: {
				convertView = setMiddleStyle(convertView, context, position);
			}
				break;
			}

			return convertView;
		}

		private View setMiddleStyle(View convertView, Context context,
				int position) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.msg_detail_middle_item, null);

				TextView tvDate = (TextView) convertView
						.findViewById(R.id.tvDate);

				vh.tvDate = tvDate;

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			com.pelmelio.sylvanas.message.form.message.Data data = msgList
					.get(position);
			if (data != null) {
				vh.tvDate.setText(NullUtils.null2String(data.getCreate_time()));
			}
			return convertView;
		}

		private View setLeftStyle(View convertView, Context context,
				int position) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.msg_detail_left_item, null);
				ImageView ivMsgIcon = (ImageView) convertView
						.findViewById(R.id.ivMsgIcon);
				TextView tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);

				vh.ivMsgIcon = ivMsgIcon;
				vh.tvContent = tvContent;

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			com.pelmelio.sylvanas.message.form.message.Data data = msgList
					.get(position);
			if (data != null) {
				// The avatar belongs to whichever side is not the signed-in user. If the id stored
				// in preferences equals sender_id, the receiver is shown; otherwise the sender is.
				// For example, user 5 viewing a message from 5 to 9 sees user 9's avatar.
				String userId = SharedPreferencesUtils.getUserInfoPreferences(
						context, "id");
				String counterpartId = "";
				if (userId.equals(data.getSender_id())) {
					counterpartId = data.getReceiver_id();
				} else {
					counterpartId = data.getSender_id();
				}
				User user = userMap.get(counterpartId);
				// Nothing is loaded when the user is unknown or has an empty avatar URL.
				if (user != null && !StringUtils.isEmpty(user.getAvatar())) {
					final ImageView ivMsgIcon = vh.ivMsgIcon;
					Target target = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap,
								Picasso.LoadedFrom from) {
							// The loaded bitmap goes through ImageUtils.getCroppedBitmap before it
							// is shown.
							Bitmap result = ImageUtils
									.getCroppedBitmap(bitmap);
							ivMsgIcon.setImageBitmap(result);
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}
					};
					// The Target is kept as the view's tag because Picasso holds targets only
					// weakly; without a strong reference the load could be dropped before
					// onBitmapLoaded runs.
					vh.ivMsgIcon.setTag(target);
					ViewTreeObserver vto = vh.ivMsgIcon
							.getViewTreeObserver();

					// Hands the view, avatar URL, context and target to GlobalLayoutListener,
					// which the observer calls on the view's next layout pass.
					vto.addOnGlobalLayoutListener(new GlobalLayoutListener(
							vh.ivMsgIcon, user.getAvatar(), context, target,
							null));
				}

				vh.tvContent
						.setText(NullUtils.null2String(data.getContent()));
				ViewUtils.setAutoLinkMask(vh.tvContent,
						SystemMessageListActivity.this);
			}
			return convertView;
		}

	}

	/**
	 * Shared by both layouts: a middle-layout holder fills only tvDate, while a left-layout holder
	 * fills only ivMsgIcon and tvContent.
	 */
	private class ViewHolder {
		ImageView ivMsgIcon;
		TextView tvContent;
		TextView tvDate;
	}
}
