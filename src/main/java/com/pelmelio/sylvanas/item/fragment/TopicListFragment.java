/*
 * Shows a paged vertical list of topics for one user, fetched from a url the caller supplies, with
 * a banner, title and like count on each row. initData must supply url and userId before
 * onActivityCreated sends the request for page 1, and footer pulls request the next page. Each
 * answer for this url is appended to topicList, which both the row adapter and the click listener
 * index by position. Tapping a row hands the row picture's screen position, size and current
 * drawable to TopicImmersionDetailsHelper together with the topic id.
 */
package com.pelmelio.sylvanas.item.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.item.helper.TopicImmersionDetailsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked","unused"})
public class TopicListFragment extends Fragment implements WhenAsyncTaskFinished,
                                                    PullToRefreshView.OnHeaderRefreshListener, 
											                           	PullToRefreshView.OnFooterRefreshListener{

	private static final String TAG = TopicListFragment.class.getSimpleName();

	ListView lvTopics;
	PullToRefreshView prvMain;
	
	BaseAdapter topicAdapter;
	// Raw topic maps, read from the "cards" key of each answer and kept in arrival order; the list
	// is only ever appended to.
	List topicList = new ArrayList();
	
	View rootView;
  
	// Next page to request. It moves on only after a page that returned topics.
	private int page = 1; 
	private int pageSize = 10; 
   
    String url;
	String userId;
	// Marks the first answer, which comes from onActivityCreated rather than a footer pull, so no
	// footer refresh is ended for it.
	boolean firstLoading = true;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  // Reads url and userId, so initData must already have been called.
	  queryTopicList();
	}
	
	@Override
    public void onResume() {
      super.onResume();
         MobclickAgent.onPageStart( getClass().getSimpleName() ); //跟踪页面跳转
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( getClass().getSimpleName() ); //跟踪页面跳转
    }
	
	public void initData(String url, String userId) {
	  this.url = url;
	  this.userId = userId;
  }
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	  rootView = inflater.inflate(R.layout.topic_fg, null);
	  
	  lvTopics = (ListView)rootView.findViewById(R.id.lvTopics);
	  prvMain = (PullToRefreshView)rootView.findViewById(R.id.prvMain);
	  prvMain.setOnHeaderRefreshListener(this);
	  prvMain.setOnFooterRefreshListener(this);
	  prvMain.setLastUpdated(new Date().toLocaleString());
	  
		return rootView;
	}
	
	private void queryTopicList(){
	  Map requestMap = new HashMap();
	  requestMap.put("user_id", userId);
	  requestMap.put("page", page);
	  requestMap.put("page_size", pageSize);
	  
		// The fragment is the callback, and url is the key later matched in whenAsyncTaskFinished
		// to accept the answer.
		CommonAsyncHttpGetTask getTopicListTask = new CommonAsyncHttpGetTask(requestMap, this, url, getActivity());
		getTopicListTask.execute();
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String url){
	  String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
    
    // Responses for another url are ignored. One with a non-zero code or with no data leaves the
    // list unchanged but still ends its footer refresh.
    if(url.equals(this.url) && errno.equals("0") && resMap.get("data") != null){
      Map result = (Map)resMap.get("data");
      List items = (List)result.get("cards");
      
      // Example: two full pages leave page at 3. An empty answer keeps it at 3, so the next pull
      // asks for that page again.
      if(items.size() > 0){
        topicList.addAll(items);
        page++;
      }
      
      // Created on the first successful answer, so the list has no adapter or click handling
      // before then.
      if(topicAdapter == null){
        topicAdapter = new LvTopicsDataAdapter();
        lvTopics.setAdapter(topicAdapter);
        lvTopics.setOnItemClickListener(new LvTopicOnItemClickListener());
      } else {
        topicAdapter.notifyDataSetChanged();
      }
    }
    if(url.equals(this.url)){
      if(firstLoading){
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
    queryTopicList();
  }
	
	private class LvTopicsDataAdapter extends BaseAdapter{

    @Override
    public int getCount() {
      return topicList.size();
    }

    @Override
    public Object getItem(int position) {
      return topicList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Map topic = (Map)topicList.get(position);
      // Banner and title go through null2String. The banner string is then compared with an empty
      // string to decide whether to load an image.
      String banner = NullUtils.null2String(topic.get("banner"));
      String title = NullUtils.null2String(topic.get("title"));
      String likeNum = NullUtils.doubleStrToIntStr(topic.get("like_num"));
      
      ViewHolder vh;
      if(convertView == null){
        vh = new ViewHolder();
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.topic_lv_item, null);
        
        ImageView ivPicture = (ImageView)convertView.findViewById(R.id.ivPicture);
        TextView tvThemeName = (TextView)convertView.findViewById(R.id.tvThemeName);
        TextView tvHeart = (TextView)convertView.findViewById(R.id.tvHeart);
        
        vh.ivPicture = ivPicture;
        vh.tvThemeName = tvThemeName;
        vh.tvHeart = tvHeart;
        
        convertView.setTag(vh);
      }
      else {
        vh = (ViewHolder)convertView.getTag();
      }
      
      vh.tvThemeName.setText(title);
      vh.tvHeart.setText(likeNum);
      
      // Cleared first so a reused row never keeps the previous topic's banner, including when this
      // topic has none.
      vh.ivPicture.setImageBitmap(null);
      
      if(!banner.equals("")){
        ViewTreeObserver vto = vh.ivPicture.getViewTreeObserver();
        // Unlike the item grids, this passes only the banner string and no img map; the load waits
        // for layout through the listener.
        vto.addOnGlobalLayoutListener(new GlobalLayoutListener(vh.ivPicture, banner, getActivity(), null));
      }
      
      return convertView;
    }
    
	  
	}
	
	class ViewHolder{
	  ImageView ivPicture;
	  TextView tvThemeName;
	  TextView tvHeart;
	}
	
	private class LvTopicOnItemClickListener implements AdapterView.OnItemClickListener{

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      Map topic = (Map)topicList.get(position);
      String topicId = NullUtils.doubleStrToIntStr(topic.get("id"));
      
      // getLocationOnScreen fills this pair with the picture's x and y on screen. Those, the
      // width, the height and the current drawable are passed along with an empty string and the
      // topic id.
      int[] screenLocation = new int[2];
      // The picture is looked up in the tapped row view, so the position is that of the visible
      // row at tap time.
      ImageView ivPicture = (ImageView) view.findViewById(R.id.ivPicture);
      ivPicture.getLocationOnScreen(screenLocation);
      TopicImmersionDetailsHelper.startActivity(screenLocation, 
          ivPicture.getWidth(), ivPicture.getHeight(), "", topicId, ivPicture.getDrawable(), getActivity()); 
    }
	}
	
}
