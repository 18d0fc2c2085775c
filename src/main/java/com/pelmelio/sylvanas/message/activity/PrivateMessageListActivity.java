/*
 * Shows a private conversation with one other user as a paged list of chat bubbles with time
 * separators, and sends new messages to that user. onCreate reads the partner id and name from the
 * intent extras, injects the views, then marks the conversation read and asks for the first page.
 * Chat-page and send answers both come back through whenAsyncTaskFinished, which tells them apart
 * by API path. Chat pages are appended to msgList with a display type per row, and a successful
 * send resets paging and reloads from page one. Pulling the footer asks for the next page, and the
 * adapter picks one of three row layouts from each row's type string.
 */
package com.pelmelio.sylvanas.message.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTaskNextSprint;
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
import com.pelmelio.sylvanas.message.form.SendMessage;
import com.pelmelio.sylvanas.message.form.User;
import com.pelmelio.sylvanas.message.form.message.Data;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own callback for the async HTTP tasks and the pull-to-refresh view, so every answer
 * and pull lands in this activity's shared paging state.
 */
public class PrivateMessageListActivity extends BaseActivity implements
		WhenAsyncTaskFinishedNextSprint, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	@InjectId
	RelativeLayout rlRoot;
	@InjectId
	PullToRefreshView prvMain;
	@InjectId
	ListView lvMsg;
	@InjectId
	RelativeLayout rlInput;
	@InjectId
	ImageView ivPortrait;
	@InjectId
	EditText etInput;
	@InjectId
	ImageView ivSend;

	/**
	 * Holds both real messages and generated separator rows; the type string on each row ("1"
	 * left, "2" right, "3" time separator) is what the adapter switches on.
	 */
	List<Data> msgList = new ArrayList<Data>();
	BaseAdapter msgAdapter;
	CommonMessage messages;
	String otherId;
	String friendName;
	/**
	 * Users keyed by id, merged from every chat page with putAll, so a later page replaces an
	 * earlier entry for the same id; used for the title and both avatar sides.
	 */
	Map<String, User> userMap = new HashMap<String, User>();

	// query params
	private int page = 1;
	/**
	 * Also the end-of-list threshold: a page shorter than this means there is nothing older to
	 * fetch.
	 */
	private int pageSize = 10;
	String url;
	/**
	 * True while the running chat query was not started by a footer pull, so its answer must not
	 * call onFooterRefreshComplete.
	 */
	boolean firstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content, or Android rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_private_list_activity);
		ActivityStack.getInstance().addActivity(this);

		// initComp must come first: it fills otherId and the injected views that initData's
		// requests and callbacks rely on.
		initComp();
		initData(savedInstanceState);
	}

	@Override
	public void onResume() { // UMeng needed by statistic
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() { // UMeng needed by statistic
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void initComp() {
		// Without extras, otherId and friendName stay null and the requests go out with a null
		// another_id.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			friendName = NullUtils.null2String(getIntent().getExtras()
					.getString("friendName"));
			otherId = NullUtils.null2String(getIntent().getExtras().getString(
					"otherId"));
		}
		// 解析注解ID
		ParseAnnotationUtils.autoInjectFieldsId(this);

		// init topbar
		TopbarHelper.init(this, rlRoot, friendName, View.VISIBLE, null,
				null, View.INVISIBLE, null);

		// 初始化刷新相关
		this.prvMain.setOnHeaderRefreshListener(this);
		this.prvMain.setOnFooterRefreshListener(this);
		this.prvMain.setLastUpdated(new Date().toLocaleString());
		
		// 初始化头像样式
		// 个人头像图片
		String url = SharedPreferencesUtils.getUserInfoPreferences(this, "avatar");
		// Crops the loaded avatar before showing it; prepare and failure are ignored, so the view
		// keeps whatever image the layout gives it.
		Target target = new Target() {
			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				Bitmap result = ImageUtils.getCroppedBitmap(bitmap);

				ivPortrait.setImageBitmap(result);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}
		};
		// Storing the target as the view's tag keeps a strong reference to it, since Picasso holds
		// targets only weakly and the load could otherwise be dropped by garbage collection.
		this.ivPortrait.setTag(target);
		ViewTreeObserver vto = this.ivPortrait.getViewTreeObserver();
		// Hands the view, avatar URL and target to GlobalLayoutListener, registered on the view
		// tree so it runs on a layout pass.
		vto.addOnGlobalLayoutListener(new GlobalLayoutListener(this.ivPortrait,
				url, this, target, null));

		// 发送消息
		this.ivSend.setOnClickListener(new SendMessageOnclickListener());
		
		// 改变发送按钮的样式
		this.etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enables the send button and swaps its icon only while the field holds text;
				// sendPrivateMessage still checks for empty input itself.
				if(etInput.getText().length() > 0) {
					ivSend.setClickable(true);
					ivSend.setImageDrawable(getResources().getDrawable(R.drawable.icon_send_msg_1));
				}
				else {
					ivSend.setClickable(false);
					ivSend.setImageDrawable(getResources().getDrawable(R.drawable.icon_send_msg_dft_1));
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
	public void initData(Bundle savedInstanceState) {

		// Both requests run asynchronously, so the mark-read call is not guaranteed to finish
		// before the first page arrives.
		this.markReaded();
		
		// 首先查询10条数据
		this.queryMsgList();
	}

	@Override
	public void restoreData(Bundle savedInstanceState) {

	}

	@Override
	public Bundle saveData(Bundle outState) {
		return null;
	}

	@Override
	public void whenAsyncTaskFinished(Object result, String url) {
		// Answers are routed by the request path string passed to the task, so these literals must
		// match the ones used in queryMsgList and sendPrivateMessage.
		if (url.equals("/api/message/private/chat")) {
			messages = (CommonMessage) result;

			// Only a response with code "0" is treated as success; any other code, or a null
			// result, skips straight to the footer handling below.
			if (messages != null && messages.getCode().equals("0")) {
				
				// Rows are appended and the page advanced only for a non-empty page, so an empty
				// answer leaves page unchanged.
				if(messages.getData() != null && messages.getData().getData() != null && messages.getData().getData().size() > 0) {
					if (messages.getData().getUsers() != null) {
						userMap.putAll(messages.getData().getUsers());
					}
					
					// 消息时间
					List<Data> pageMessages = messages.getData().getData();
					// lastTime restarts at 0 for each page, so the first dated message of every
					// page always gets a separator, since its time minus 0 exceeds 300000.
					long lastTime = 0;
					
					String userId = SharedPreferencesUtils.getUserInfoPreferences(this, "id");
					for(int i = 0; i < pageMessages.size(); i++) {
						Data data = pageMessages.get(i);
						
						if(i == 0) {
							// The partner is whichever side is not the current user: with own id
							// "7", a message from "7" to "9" gives partner "9", and one from "9"
							// to "7" also gives "9".
							String partnerId = userId.equals(data.getSender_id()) ? data.getReceiver_id() : data.getSender_id();
							User user = userMap.get(partnerId);
							// Without the partner's user the title stays as it was.
							if(user != null) {
								String title = NullUtils.null2String(user.getUsername());
								friendName = title;
								TopbarHelper.setTitle(rlRoot, title);
							}
						}
						
						// A creation time that fails to parse adds no separator and leaves
						// lastTime unchanged, and the message row is still added.
						Date date = DateUtils.str2Date(data.getCreate_time(), "yyyy-MM-dd HH:mm:ss");
						if(date != null) {
							long ldate = date.getTime();
							
							// 插入时间项
							if(ldate - lastTime > 300000) {  // 5分钟
								Data timeRow = new Data();
								timeRow.setCreate_time(DateUtils.getDateFormatStr(data.getCreate_time()));
								timeRow.setType("3");
								msgList.add(timeRow);
								lastTime = ldate;
							}
							
						}
						
						// right
						if(data.getSender_id().equals(userId)) {
							data.setType("2");
						}
						// left
						else {
							data.setType("1"); 
						}
							
						msgList.add(data);
					}
					
					// 修改查询参数
					this.page ++;
					
					// 更新UI
					if(msgAdapter == null) {
						this.msgAdapter = new LvMessagesDataAdapter();
						lvMsg.setAdapter(msgAdapter);
					}
					else {
						msgAdapter.notifyDataSetChanged();
					}
				}
				
				// 查询条数小于分页查询条数，说明到底了
				List<Data> pageMessages = messages.getData() == null ? null : messages.getData().getData();
				// Example: a page of 7 rows is fewer than 10, so the footer hints switch to the
				// no-more text and footerLoadingFlag is cleared; a null or empty page does the
				// same.
				if(pageMessages == null || pageMessages.size() < this.pageSize) {
					this.prvMain.footerHintNormal = getResources().getString(R.string.commen_no_more);
					this.prvMain.footerHintReady = this.prvMain.footerHintNormal;
					this.prvMain.footerLoadingFlag = false;
				}
				
			}
			// The first query is not started by a footer pull, so there is no footer refresh
			// to complete; a failed answer ends one too.
			if(this.firstLoading) {
				this.firstLoading = false;
			}
			else {
				this.prvMain.onFooterRefreshComplete();
			}
		}
		// 发送私信
		else if (url.equals("/api/message/private/send") && result != null) {
			SendMessage sendMessage = (SendMessage) result;

			if (sendMessage.getCode().equals("0")) {
				// 修改查询参数
				this.page = 1;
				// Clearing and notifying before the reload keeps the list from showing stale rows
				// while page one is fetched again.
				this.msgList.clear();
				if (this.msgAdapter != null) {
					this.msgAdapter.notifyDataSetChanged();
				}
				// The reload is not a footer pull, so this flag stops its answer from completing a
				// footer refresh, and resetFooter clears the no-more state set by a short page.
				this.firstLoading = true;
				this.prvMain.resetFooter();
				
				// 重新查询列表
				this.queryMsgList();
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Fetches whatever page is current; page is only advanced after a non-empty answer.
		this.queryMsgList();
	}

	private void markReaded() {
		// Posts the partner id so the server marks the whole conversation with them as read.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("another_id", this.otherId);
		new CommonAsyncHttpPostTask(parameters, null,
				"/api/message/private/markread/all", this).execute();

	}
	
	/**
	 * 查询私信列表
	 */
	private void queryMsgList() {

		// page starts at 1 and grows by one per non-empty answer, so each pull asks for the next
		// pageSize messages.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("page", this.page);
		parameters.put("page_size", this.pageSize);
		parameters.put("another_id", this.otherId);
		new CommonAsyncHttpGetTaskNextSprint(parameters,
				PrivateMessageListActivity.this, "/api/message/private/chat",
				PrivateMessageListActivity.this,
				CommonMessage.class).execute();
	}
	
	/**
	 * 发布私信
	 */
	private void sendPrivateMessage() {

		String inputStr = NullUtils.null2String(this.etInput.getText());
		// Empty input sends nothing; otherwise the field is cleared before the request goes out.
		if(inputStr.equals("")) return;
		this.etInput.setText("");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("receiver_id", this.otherId);
		parameters.put("content", inputStr);
		
		new CommonAsyncHttpPostTaskNextSprint(parameters,
				PrivateMessageListActivity.this, "/api/message/private/send",
				PrivateMessageListActivity.this,
				SendMessage.class).execute();
	}
	

	/**
	 * Renders msgList directly, so each change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private class LvMessagesDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the range returned by getItemViewType (0 to 2) so ListView recycles each
			// row only into a row of the same layout.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			Data data = msgList.get(position);
			
			// "1" maps to 0 (left), "3" to 1 (separator), and any other type, including "2", to 2
			// (right).
			return data.getType().equals("1") ? 0 : data.getType().equals("3") ? 1 : 2;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Context context = PrivateMessageListActivity.this;
			View view = convertView;

			// Because recycling respects the view type, a non-null convertView here was inflated
			// from the same layout, so its tag is a holder with the matching views.
			int type = this.getItemViewType(position);
			switch (type) {
			// left
			case 0:
				view = setLeftStyle(view, context, position);
				break;
			// middle
			case 1:
				view = setMiddleStyle(view, context, position);
				break;
			// right
			case 2:
				view = setRightStyle(view, context, position);
				break;
			default:
				break;
			}

			return view;
		}
		
		private View setMiddleStyle(View convertView, Context context, int position) {
			ViewHolder holder = null;
			View view = convertView;

			// A holder is created once per inflated view and reused through the tag on later
			// binds.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.msg_detail_middle_item, null);

				TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
				
				holder.tvDate = tvDate;

				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}

			Data data = msgList.get(position);
			if(data != null) {
				holder.tvDate.setText(NullUtils.null2String(data.getCreate_time()));
			}
			
			return view;
		}

		private View setLeftStyle(View convertView, Context context, int position) {

			ViewHolder holder = null;
			View view = convertView;

			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.msg_detail_left_item, null);

				ImageView ivMsgIcon = (ImageView) view.findViewById(R.id.ivMsgIcon);
				TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
				
				holder.ivMsgIcon = ivMsgIcon;
				holder.tvContent = tvContent;

				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}

			Data data = msgList.get(position);
			if(data != null) {
				String userId = SharedPreferencesUtils.getUserInfoPreferences(context, "id");
				// Left rows show the partner's avatar, found by taking the side of the message
				// that is not the current user.
				String partnerId = userId.equals(data.getSender_id()) ? data.getReceiver_id() : data.getSender_id();
				User user = userMap.get(partnerId);
				// With no known user or an empty avatar, no load is started, so a recycled view
				// can keep the previous row's avatar.
				if (user != null && !StringUtils.isEmpty(user.getAvatar())) {
					final ImageView ivMsgIcon = holder.ivMsgIcon;
					Target target = new Target() {
						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}

						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							Bitmap result = ImageUtils.getCroppedBitmap(bitmap);

							ivMsgIcon.setImageBitmap(result);
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
						}
					};
					// Replacing the tag on each bind keeps the newest target alive for this
					// recycled view.
					holder.ivMsgIcon.setTag(target);
					ViewTreeObserver vto = holder.ivMsgIcon.getViewTreeObserver();
					vto.addOnGlobalLayoutListener(new GlobalLayoutListener(holder.ivMsgIcon,
							user.getAvatar(), context, target, null));
				}
				
				holder.tvContent.setText(NullUtils.null2String(data.getContent()));
				ViewUtils.setAutoLinkMask(holder.tvContent, PrivateMessageListActivity.this);
			}
			
			return view;
		}
		
		private View setRightStyle(View convertView, Context context, int position) {
			ViewHolder holder = null;
			View view = convertView;

			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.msg_detail_right_item, null);

				ImageView ivMsgIcon = (ImageView) view.findViewById(R.id.ivMsgIcon);
				TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
				
				holder.ivMsgIcon = ivMsgIcon;
				holder.tvContent = tvContent;

				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}

			Data data = msgList.get(position);
			if(data != null) {
				String userId = SharedPreferencesUtils.getUserInfoPreferences(context, "id");
				// Right rows look up the current user's own id, so their avatar only appears if
				// the server included that user in a page's user map.
				User user = userMap.get(userId);
				if (user != null && !StringUtils.isEmpty(user.getAvatar())) {
					final ImageView ivMsgIcon = holder.ivMsgIcon;
					Target target = new Target() {
						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}

						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							Bitmap result = ImageUtils.getCroppedBitmap(bitmap);

							ivMsgIcon.setImageBitmap(result);
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
						}
					};
					holder.ivMsgIcon.setTag(target);
					ViewTreeObserver vto = holder.ivMsgIcon.getViewTreeObserver();
					vto.addOnGlobalLayoutListener(new GlobalLayoutListener(holder.ivMsgIcon,
							user.getAvatar(), context, target, null));
				}
				
				holder.tvContent.setText(NullUtils.null2String(data.getContent()));
				ViewUtils.setAutoLinkMask(holder.tvContent, PrivateMessageListActivity.this);
			}
			
			return view;
		}
	}

	/**
	 * Separator rows fill only tvDate; left and right bubbles fill only ivMsgIcon and tvContent.
	 */
	private class ViewHolder {
		public ImageView ivMsgIcon;
		public TextView tvContent;
		public TextView tvDate;
	}
	
	
	/**
	 * Sends through sendPrivateMessage, which ignores empty input, so a click with no text does
	 * nothing.
	 */
	private class SendMessageOnclickListener implements View.OnClickListener {

		
		@Override
		public void onClick(View v) {
			
			sendPrivateMessage();
		}
		
	}
}
