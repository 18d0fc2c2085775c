/*
 * Shows a paged grid of friend cards loaded from the URL and user id given to initData. initData
 * must run before onActivityCreated, because queryFriendsList reads both fields and the first page
 * is requested there. Each later page is requested by a footer pull. whenAsyncTaskFinished appends
 * each batch to friendsList and advances page only when the batch is non-empty. It creates the
 * adapter on the first answer and notifies it after that. firstLoading tells the initial answer
 * apart from footer answers, so only the footer answers end the footer refresh. Each card loads
 * its avatar at layout time through an ImgTarget and opens the friend through
 * FriendItemOnclickLisntener.
 */
package com.pelmelio.sylvanas.account.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.listener.FriendItemOnclickLisntener;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendListFragment extends Fragment implements WhenAsyncTaskFinished,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	private static final String TAG = FriendListFragment.class.getSimpleName();
	
    View rootView;
    
    String userId;
    
    GridView gvFriends;
    
    /**
     * Holds the cards from every page loaded so far, in arrival order; the adapter reads it by
     * position.
     */
    List friendsList = new ArrayList();
    
    String url;
    
    BaseAdapter itemAdapter;
    
    /**
     * page is the next page to request. After two full pages of 10 cards, page is 3 and
     * friendsList holds 20 entries.
     */
    private int page = 1;
	private int pageSize = 10;
	
	PullToRefreshView prvMain;
	
	/**
	 * Stays true until the first answer for this fragment's URL, which belongs to the
	 * onActivityCreated request.
	 */
	boolean firstLoading = true;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already set gvFriends and prvMain, which the response handler uses.
		queryFriendsList();
	}	
	
	/**
	 * Both values are sent with every page request, and url is also the key for matching
	 * responses.
	 */
	public void initData(String url, String userId) {
		this.url = url;
		this.userId = userId;
	}

    @Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.friend_fg, null);
		gvFriends = (GridView)rootView.findViewById(R.id.gvFriends);
		prvMain = (PullToRefreshView)rootView.findViewById(R.id.prvMain);
		prvMain.setOnHeaderRefreshListener(this);
		prvMain.setOnFooterRefreshListener(this);
		// The pull view's last-updated label is set to the time the view is created.
		prvMain.setLastUpdated(new Date().toLocaleString());
		
		return rootView;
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
    
    /**
     * The request carries the current page, so two footer pulls made before an answer arrives ask
     * for the same page.
     */
    private void queryFriendsList() {
		
		Map requestMap = new HashMap();
		requestMap.put("user_id", userId);
		requestMap.put("page", page);
		requestMap.put("page_size", pageSize);
		
		CommonAsyncHttpGetTask task = new CommonAsyncHttpGetTask(
				requestMap, this, url, getActivity());
		
		task.execute();
	}    

	@Override
	public void whenAsyncTaskFinished(Map resMap, String url) {
		
		String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
		// Responses are matched by URL equality with the URL given to initData; anything else is
		// ignored, and a non-zero code adds no cards.
		if(url.equals(this.url) && errno.equals("0")) {
			if(resMap.get("data")!=null) {
				Map data = (Map)resMap.get("data");
				if(data.get("cards")!=null) {
					List items = (List)data.get("cards");
					// An empty batch leaves page unchanged, so the next footer pull asks for that
					// page again.
					if(items.size() > 0) {
						friendsList.addAll(items);
						page += 1;
					}
					
				    // The adapter is created on the first successful answer that has a cards list,
				    // even an empty one; later answers only notify it.
				    if(this.itemAdapter == null){
				    	this.itemAdapter = new GvFriendsDataAdapter();
				    	gvFriends.setAdapter(itemAdapter);
				    }
				    else {
				    	this.itemAdapter.notifyDataSetChanged();
				    }	
				}
			}
		}
		// A failed or empty answer ends its footer refresh too.
		if(url.equals(this.url)) {
			// The first answer comes from onActivityCreated, not from a pull, so there is no
			// footer refresh to complete.
			if(firstLoading) {
				firstLoading = false;
			}
			else {
				prvMain.onFooterRefreshComplete();
			}
		}		
	}
	
	/**
	 * Caches a card's six views in the row's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
	    ImageView   ivPortrait;
	    TextView tvUserName;
	    TextView tvItem;
	    TextView tvAlbum;
	    TextView tvTopic;
	    TextView tvFans;
	}
	
	private class GvFriendsDataAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return friendsList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Text fields go through null2String and counts through doubleStrToIntStr before they
			// are shown.
			Map item = (Map)friendsList.get(position);
			
			String username = NullUtils.null2String(item.get("username"));
			String avatar = NullUtils.null2String(item.get("avatar"));
			String itemLikeNum = NullUtils.doubleStrToIntStr(item.get("item_like_num"));
			String albumNum = NullUtils.doubleStrToIntStr(item.get("album_num"));
			String topicNum = NullUtils.doubleStrToIntStr(item.get("topic_like_num"));
			String fansNum = NullUtils.doubleStrToIntStr(item.get("fans_num"));
			String id = NullUtils.doubleStrToIntStr(item.get("id"));
			
			ViewHolder vh;
			// A new row is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.friend_lv_item, null);
				
				ImageView ivPortrait = (ImageView)convertView.findViewById(R.id.ivPortrait);
				TextView tvUserName = (TextView)convertView.findViewById(R.id.tvUserName);
				TextView tvItem = (TextView)convertView.findViewById(R.id.tvItem);
				TextView tvAlbum = (TextView)convertView.findViewById(R.id.tvAlbum);
				TextView tvTopic = (TextView)convertView.findViewById(R.id.tvTopic);
				TextView tvFans = (TextView)convertView.findViewById(R.id.tvFans);
				
				vh.ivPortrait = ivPortrait;
				vh.tvUserName = tvUserName;
				vh.tvItem = tvItem;
				vh.tvAlbum = tvAlbum;
				vh.tvTopic = tvTopic;
				vh.tvFans = tvFans;

				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			vh.tvUserName.setText(username);
			vh.tvItem.setText(itemLikeNum);
			vh.tvAlbum.setText(albumNum);
			vh.tvTopic.setText(topicNum);
			vh.tvFans.setText(fansNum);
			
			// The avatar is only loaded when the card has a non-empty URL; until then a recycled
			// view shows the default, not the previous friend's portrait.
			vh.ivPortrait.setImageResource(R.drawable.pic_default_bg);
			if(!avatar.equals("")) {
				// A new ImgTarget is made for each bind and stored as the image's tag, which keeps
				// it strongly reachable while Picasso holds it weakly.
				Target target = new ImgTarget(vh.ivPortrait);
				
				vh.ivPortrait.setTag(target);
				ViewTreeObserver vto = vh.ivPortrait.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new GlobalLayoutListener(vh.ivPortrait, avatar, getActivity(), target, null));
			}
			
			// The click listener is replaced on every bind, so a recycled row opens the card now
			// shown in it.
			convertView.setOnClickListener(
					new FriendItemOnclickLisntener(username,
							avatar, id, getActivity()));
			return convertView;
		}
	}
	
	private class GvFriendsOnItemClickListener implements AdapterView.OnItemClickListener{		

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			Map item = (Map)friendsList.get(position);
			
			String bId = NullUtils.doubleStrToIntStr(item.get("id"));
		}		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the current page; onFooterRefreshComplete is called from whenAsyncTaskFinished
		// when the answer arrives.
		queryFriendsList();
	}	
	
	/**
	 * Bound to one ImageView, it crops each loaded bitmap with ImageUtils.getCroppedBitmap before
	 * showing it, and only logs a failure.
	 */
	private class ImgTarget implements Target{
		
		ImageView ivPortrait;
		
		private ImgTarget(ImageView ivPortrait){
			this.ivPortrait = ivPortrait;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			Bitmap result = ImageUtils.getCroppedBitmap(bitmap);					
			ivPortrait.setImageBitmap(result);	
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			Log.e(TAG, "onBitmapFailed...加载图片失败");
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			
		}
		
	}
}
