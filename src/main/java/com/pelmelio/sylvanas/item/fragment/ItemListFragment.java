/*
 * Shows a paged grid of item cards for one user, fetched from a url the caller supplies, and loads
 * further pages when the footer is pulled. initData must set url and userId before
 * onActivityCreated, which sends the request for page 1. Each answer comes back through
 * whenAsyncTaskFinished, which appends the returned cards to itemsList and then either creates the
 * grid adapter or refreshes it. The adapter and the click listener both read that same itemsList,
 * so a list position links a grid cell, its data map and the detail screen it opens.
 */
package com.pelmelio.sylvanas.item.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked","unused"})
public class ItemListFragment extends Fragment implements WhenAsyncTaskFinished,
                                                    PullToRefreshView.OnHeaderRefreshListener, 
											                           	PullToRefreshView.OnFooterRefreshListener{

	private static final String TAG = ItemListFragment.class.getSimpleName();
	
	GridView gvItems;
	PullToRefreshView prvMain;
	
	BaseAdapter itemAdapter;
	// Holds the raw card maps from every loaded page in arrival order, and is only ever appended
	// to. The adapter and the click listener both index into it by grid position.
	List itemsList= new ArrayList();
	
	View rootView;
  
	// Next page to request. It starts at 1 and moves on only after a page that returned cards, so
	// an empty page is asked for again on the next pull.
	private int page = 1; 
	private int pageSize = 10; 
   
  String url;
	String userId;
	// True until the first answer for this fragment's url arrives. That answer comes from
	// onActivityCreated, not from a footer pull, so no footer refresh is ended for it.
	boolean firstLoading = true;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  // Reads url and userId, so initData has to run before this point or both are still null when
	  // the request is built.
	  queryItemList();
	}
	
	public void initData(String url, String userId) {
	  this.url = url;
	  this.userId = userId;
  }
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	  rootView = inflater.inflate(R.layout.item_fg, null);
	  
	  gvItems = (GridView)rootView.findViewById(R.id.gvItems);
	  prvMain = (PullToRefreshView)rootView.findViewById(R.id.prvMain);
	  prvMain.setOnHeaderRefreshListener(this);
	  prvMain.setOnFooterRefreshListener(this);
	  prvMain.setLastUpdated(new Date().toLocaleString());
	  
		return rootView;
	}
	
    @Override
    public void onResume() {
    	super.onResume();
         // Paired with the onPageEnd call in onPause, keyed by the same class name.
         MobclickAgent.onPageStart( getClass().getSimpleName() ); //跟踪页面跳转
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( getClass().getSimpleName() ); //跟踪页面跳转
    }
	
	private void queryItemList(){
	  Map requestMap = new HashMap();
	  requestMap.put("user_id", userId);
	  requestMap.put("page", page);
	  requestMap.put("page_size", pageSize);
	  
		// Passes this fragment as the callback and url as the key that whenAsyncTaskFinished later
		// matches to accept the answer.
		CommonAsyncHttpGetTask getItemsListTask = new CommonAsyncHttpGetTask(requestMap, this, url, getActivity());
		getItemsListTask.execute();
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String url){
	  String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
    
    // Responses for another url are ignored. One with a non-zero code or with no data leaves the
    // list unchanged but still ends its footer refresh.
    if(url.equals(this.url) && errno.equals("0") && resMap.get("data") != null){
      Map result = (Map)resMap.get("data");
      List items = (List)result.get("cards");
      
      // Example: after two full pages, page is 3. A reply with no cards keeps it at 3 but still
      // refreshes the grid.
      if(items.size() > 0){
        itemsList.addAll(items);
        page++;
      }
      
      // The adapter is created on the first successful answer, so until then the grid has no
      // adapter and no click listener.
      if(itemAdapter == null){
        itemAdapter = new GvItemsDataAdapter();
        gvItems.setAdapter(itemAdapter);
        gvItems.setOnItemClickListener(new GvItemOnItemClickListener());
      } else {
        itemAdapter.notifyDataSetChanged();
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
    // Requests the current page value. The matching answer ends this footer refresh in
    // whenAsyncTaskFinished.
    queryItemList();
  }
	
	@SuppressWarnings({ "rawtypes", "unchecked"})
  private class GvItemsDataAdapter extends BaseAdapter{

    @Override
    public int getCount() {
      return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
      return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Ids are list positions, which stay stable because itemsList is only appended to.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Map item = (Map)itemsList.get(position);
      String likeNum = NullUtils.doubleStrToIntStr(item.get("like_num"));
      String price = StringUtils.nullStrToEmpty(item.get("price"));
      String url = "";
      Map img = null;
      
      if(item.get("img") != null){
        img = (Map)item.get("img");
        url = StringUtils.nullStrToEmpty(img.get("url"));
      }
      
      ViewHolder vh;
      // Inflates a cell and caches its three child views once per cell. Recycled cells get them
      // back through the tag.
      if(convertView == null){
        vh = new ViewHolder();
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_lv_item, null);
        
        ImageView ivPicture = (ImageView)convertView.findViewById(R.id.ivPicture);
        TextView tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
        TextView tvHeart = (TextView)convertView.findViewById(R.id.tvHeart);
        
        vh.ivPicture = ivPicture;
        vh.tvPrice = tvPrice;
        vh.tvHeart = tvHeart;
        
        convertView.setTag(vh);
      }
      else {
        vh = (ViewHolder)convertView.getTag();
      }
      
      vh.tvPrice.setText(price);
      vh.tvHeart.setText(likeNum);
      
      // Clears the picture first so a recycled cell does not keep the previous card's image while
      // the new one loads, or at all when this card has no url.
      vh.ivPicture.setImageBitmap(null);
      
      // The image is loaded through a layout listener on the view's tree, with the img map passed
      // along. It is skipped when the card has no img or an empty url.
      if(!url.equals("")){
        ViewTreeObserver vto = vh.ivPicture.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new GlobalLayoutListener(vh.ivPicture, url, getActivity(), img));
      }
      
      return convertView;
    }
	  
	  
	}
	
	class ViewHolder{
	  ImageView ivPicture;
	  TextView tvPrice;
	  TextView tvHeart;
	}
	
	private class GvItemOnItemClickListener implements AdapterView.OnItemClickListener{

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      Map item = (Map)itemsList.get(position);
      // The id passes through doubleStrToIntStr and is sent to the detail screen as the objectId
      // string extra.
      String itemId = NullUtils.doubleStrToIntStr(item.get("id"));
      
      Intent intent = new Intent(getActivity(), ItemDetailActivity_.class);
      Bundle bundle = new Bundle();
      bundle.putString("objectId", itemId);
      intent.putExtras(bundle);
      
      startActivity(intent);
    }
	}
	
}
