package com.pelmelio.sylvanas.message.activity;

import android.content.Context;
import android.content.Intent;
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
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.message.form.CommonMessage;
import com.pelmelio.sylvanas.message.form.MessageCount;
import com.pelmelio.sylvanas.message.form.User;
import com.pelmelio.sylvanas.message.form.message.Data;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 : 消息列表界面
 */
public class MessageListActivity extends BaseActivity implements WhenAsyncTaskFinishedNextSprint, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{


	@InjectId
	ListView lvMsg;
	@InjectId
	RelativeLayout rlRoot;
	@InjectId
	PullToRefreshView prvMain;
	
	List<Data> msgList = new ArrayList<Data>();
	Map<String, User> userMap = new HashMap<String, User>();
	
	TextView tvSysUnreaded;
	TextView tvBulletinUnreaded;
	MessageCount messageCount;
	
	BaseAdapter msgAdapter;
	CommonMessage messages;
	String url;
	
	private int page = 1;
	private int pageSize = 10;
	
	boolean firstLoading = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list_activity);
		ActivityStack.getInstance().addActivity(this);
		this.initComp();
		this.initData(savedInstanceState);
	}

	@Override
	public void initComp() {
		// 初始化控件
		ParseAnnotationUtils.autoInjectFieldsId(this);
		TopbarHelper.init(this, rlRoot, getString(R.string.message_title), View.VISIBLE, null, null, View.INVISIBLE, null);
		
		//   注册下载刷新监听器  
		prvMain.setOnHeaderRefreshListener(this);
		prvMain.setOnFooterRefreshListener(this);
		
		// 显示上次下载的时间  
		prvMain.setLastUpdated(new Date().toLocaleString());
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		initMessage();
	}

	private void initMessage() {
		msgList = new ArrayList<Data>();
		msgList.add(0, new Data());
		msgList.add(1, new Data());
		userMap = new HashMap<String, User>();
		msgAdapter = new LvMessagesDataAdapter();
		lvMsg.setAdapter(msgAdapter);
		page = 1;
		firstLoading = true;
		prvMain.resetFooter();
		queryUnreadedMessageCount();
		queryMsgList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initMessage();
	}

	@Override
	public void restoreData(Bundle savedInstanceState) {}

	@Override
	public Bundle saveData(Bundle outState) {
		return null;
	}
	
	@Override
	public void whenAsyncTaskFinished(Object obj, String url) {
		if(url.equals("/api/message/private/list")){
			messages = (CommonMessage)obj;
			if(messages != null && messages.getCode().equals("0")){
				if(messages.getData() != null && messages.getData().getData() != null && messages.getData().getData().size() > 0){
					msgList.addAll(messages.getData().getData());
					if(messages.getData().getUsers() != null){
						userMap.putAll(messages.getData().getUsers());
					}
					page ++;
					if(msgAdapter == null){
						msgAdapter = new LvMessagesDataAdapter();
						lvMsg.setAdapter(msgAdapter);
					}else{
						msgAdapter.notifyDataSetChanged();
					}
				}
				
				List<Data> pageMessages = messages.getData() != null ? messages.getData().getData() : null;
				if(pageMessages == null || pageMessages.size() < pageSize) {
					prvMain.footerHintNormal = getResources().getString(R.string.commen_no_more);
					prvMain.footerHintReady = prvMain.footerHintNormal;
					prvMain.footerLoadingFlag = false;
				}
			}
			// A failed answer ends its footer refresh too.
			if(firstLoading){
				firstLoading = false;
			}else{
				prvMain.onFooterRefreshComplete();
			}
		}else if(url.equals("/api/message/count") && obj != null){
			messageCount = (MessageCount)obj;
			updateSystemReadedView();
			updateSystemBulletinView();
		}
	}
	
	//下拉刷新 
	@Override    
	public void onHeaderRefresh(PullToRefreshView view) { 
	}   

	@Override    
	public void onFooterRefresh(PullToRefreshView view) {  
	    queryMsgList();
	    
	}
	
	private void queryUnreadedMessageCount(){
		new CommonAsyncHttpGetTaskNextSprint(null, this, "/api/message/count", this, MessageCount.class).execute();
	}
	
	private void queryMsgList(){
		Map requestMap = new HashMap();
		requestMap.put("page", page);
		requestMap.put("page_size", pageSize);
		new CommonAsyncHttpGetTaskNextSprint(requestMap, this, "/api/message/private/list", this, CommonMessage.class).execute();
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

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			return position > 1 ? 2 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = MessageListActivity.this;
			switch(getItemViewType(position)){
				case 0:
					convertView = setBulletin(convertView, context); //系统通知
					break;
				case 1:	
					convertView = setSystemMessage(convertView, context);
					break;
				case 2:
					convertView = setPrivateMessage(convertView, context, position);
					break;
			}
			return convertView;
		}

		private View setBulletin(View convertView, Context context){
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_lv_sys_item, null);
			final ImageView ivMsgIcon = (ImageView)convertView.findViewById(R.id.ivMsgIcon);
			final TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			tvBulletinUnreaded = (TextView)convertView.findViewById(R.id.tvUnreaded);
			
			tvTitle.setText(getResources().getString(R.string.message_sysbulletin_title));
			ivMsgIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_sys_bulletin_01));
			
			updateSystemBulletinView();
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MessageListActivity.this, SystemBulletinListActivity.class);
					startActivityForResult(intent, 1003);
				}
			});
			return convertView;
		}
		
		private View setSystemMessage(View convertView, Context context){
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_lv_sys_item, null);
			tvSysUnreaded = (TextView)(convertView.findViewById(R.id.tvUnreaded));
			updateSystemReadedView();
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MessageListActivity.this, SystemMessageListActivity.class);
					startActivityForResult(intent, 1003);
				}
			});
			
			return convertView;
		}
		
		private View setPrivateMessage(View convertView, Context context, int position){
			ViewHolder vh;
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_lv_chat_item, null);
				final ImageView ivMsgIcon = (ImageView)convertView.findViewById(R.id.ivMsgIcon);
				TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
				TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
				TextView tvDate = (TextView)convertView.findViewById(R.id.tvDate);
				TextView tvUnreaded = (TextView)convertView.findViewById(R.id.tvUnreaded);
				
				vh.ivMsgIcon = ivMsgIcon;
				vh.tvName = tvName;
				vh.tvContent = tvContent;
				vh.tvDate = tvDate;
				vh.tvUnreaded = tvUnreaded;
				
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();	
			}
			
			Data data = msgList.get(position);
			String userName = "";
			String otherId = "";
			if(data != null){
				String userId = SharedPreferencesUtils.getUserInfoPreferences(context, "id");
				String counterpartId;
				if(userId.equals(data.getSender_id())){ //如果是自己发给别人的消息，则显示对方头像
					counterpartId = data.getReceiver_id();
				}else{
					counterpartId = data.getSender_id();
				}
				User user = userMap.get(counterpartId);
				// A recycled row keeps neither the earlier name nor the earlier avatar.
				vh.tvName.setText("");
				vh.ivMsgIcon.setImageResource(R.drawable.pic_default_bg);
				vh.ivMsgIcon.setTag(null);
				if(user != null){
					userName = NullUtils.null2String(user.getUsername());
					otherId = NullUtils.null2String(user.getId());
					vh.tvName.setText(userName);
					if(!StringUtils.isEmpty(user.getAvatar())){
						final ImageView ivMsgIcon = vh.ivMsgIcon;
						Target target = new Target() {
				            @Override
				            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
				            	if(ivMsgIcon.getTag() == this){
				            		ivMsgIcon.setImageBitmap(ImageUtils.getCroppedBitmap(bitmap));
				            	}
				            }
				            @Override public void onBitmapFailed(Drawable errorDrawable) { }
				            @Override public void onPrepareLoad(Drawable placeHolderDrawable) { }
				        };
				        vh.ivMsgIcon.setTag(target);
						ViewTreeObserver vto = vh.ivMsgIcon.getViewTreeObserver();
						vto.addOnGlobalLayoutListener(new GlobalLayoutListener(vh.ivMsgIcon, user.getAvatar(), context, target, null));
					}
				}
				vh.tvContent.setText(NullUtils.null2String(data.getContent()));
				vh.tvDate.setText(NullUtils.null2String(DateUtils.getDateFormatStr(data.getCreate_time())));
				if(NullUtils.null2String(data.getR_status()).equals("0") && userId.equals(data.getReceiver_id())){
					vh.tvUnreaded.setVisibility(View.VISIBLE);
				}else{
					vh.tvUnreaded.setVisibility(View.INVISIBLE);
				}
			}	
			
			convertView.setOnClickListener(new PrivateMsgOnClickListener(userName, otherId));
			return convertView;
		}
		
		private class PrivateMsgOnClickListener implements View.OnClickListener{
			
			String userName;
			String otherId;
			
			private PrivateMsgOnClickListener(String userName, String otherId){
				this.userName = userName;
				this.otherId = otherId;
			}
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageListActivity.this, PrivateMessageListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("friendName", userName);
				bundle.putString("otherId", otherId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1003);
			}
		}
	}
	
	private void updateSystemReadedView(){
		if(tvSysUnreaded != null){
			if(messageCount != null && messageCount.getData() != null && messageCount.getData().getSystem_count() > 0){
				tvSysUnreaded.setVisibility(View.VISIBLE);
			}else{
				tvSysUnreaded.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void updateSystemBulletinView(){
		if(tvBulletinUnreaded != null){
			if(messageCount != null && messageCount.getData() != null && messageCount.getData().getBulletin_count() > 0){
				tvBulletinUnreaded.setVisibility(View.VISIBLE);
			}else{
				tvBulletinUnreaded.setVisibility(View.INVISIBLE);
			}
		}
	}

	private class ViewHolder {
		ImageView ivMsgIcon;
		TextView tvName;
		TextView tvContent;
		TextView tvDate;
		TextView tvUnreaded;
	}
}
