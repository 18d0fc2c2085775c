/*
 * Shows search results for a keyword as a paged grid of item cards, with an empty-state text and a
 * footer that stops offering more once a short page arrives. A caller sets up a search with
 * initSearching, which needs the views built by onCreateView, and then calls queryItemList itself;
 * onActivityCreated requests nothing. Each answer for the search endpoint first ends any footer
 * refresh. On success it then appends cards, advances the page, creates or refreshes the adapter,
 * and updates the empty text and footer hints. The stored context, not getActivity, is used for
 * the request, for inflating cells and for the detail Intent.
 */
package com.pelmelio.sylvanas.item.fragment;

import android.content.Context;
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

@SuppressWarnings({"unused","rawtypes","unchecked"})
public class ItemSearchResultFragment extends Fragment implements WhenAsyncTaskFinished, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
  
  private static final String TAG = ItemSearchResultFragment.class.getSimpleName();
  
  GridView gvItems;
  PullToRefreshView prvMain;
  
  BaseAdapter itemAdapter;
  List itemsList= new ArrayList();
  // Set as the grid's empty view, so it shows whenever the adapter has no rows. Its text is set
  // only after a search returns nothing.
  TextView tvEmpty;
  
  View rootView;

  // Next page to request. initSearching resets it to 1, and it advances only after a page that
  // returned cards.
  private int page = 1; 
  private int pageSize = 10; 
  
  String keyward;
  // Supplied by initSearching and used for the request, cell inflation and the detail Intent, so
  // it must be set before queryItemList runs.
  Context context;
  
  // Cleared by the first search answer; initSearching does not set it back.
  boolean firstLoading = true;
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // No request starts here. The first query comes from the caller after initSearching.
    super.onActivityCreated(savedInstanceState);
  }
  
  public void initSearching(String keyward, Context context) {
    this.keyward = NullUtils.null2String(keyward);
    this.context = context;
    // Starting again from page 1 with an empty list, and telling an existing adapter at once,
    // keeps results of the old keyword from showing beside the new ones.
    this.page = 1;
    this.itemsList.clear();
    if(itemAdapter != null){
      itemAdapter.notifyDataSetChanged();
    }
    // A new keyword may page again, after a short last page of the one before.
    prvMain.resetFooter();
  }
  
  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.item_fg, null);
    
    gvItems = (GridView)rootView.findViewById(R.id.gvItems);
    prvMain = (PullToRefreshView)rootView.findViewById(R.id.prvMain);
    tvEmpty = (TextView)rootView.findViewById(R.id.tvEmpty);
    prvMain.setOnHeaderRefreshListener(this);
    prvMain.setOnFooterRefreshListener(this);
    prvMain.setLastUpdated(new Date().toLocaleString());
    gvItems.setEmptyView(tvEmpty);
    
    return rootView;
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
  
  public void queryItemList(){
    Map requestMap = new HashMap();
    requestMap.put("query", keyward);
    requestMap.put("page", page);
    requestMap.put("page_size", pageSize);
    
    // The endpoint path doubles as the key that whenAsyncTaskFinished checks, so both strings must
    // stay equal.
    CommonAsyncHttpGetTask getItemsListTask = new CommonAsyncHttpGetTask(requestMap, this, "/api/search/items", context);
    getItemsListTask.execute();
  }
  
  @Override
  public void whenAsyncTaskFinished(Map resMap, String url){
    String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
    
    // The first load is not started by a footer pull, so there is no footer refresh to complete
    // yet; a later answer, failed too, ends the footer refresh.
    if(url.equals("/api/search/items")){
      if(firstLoading){
        firstLoading = false;
      } else {
        prvMain.onFooterRefreshComplete();
      }
    }
    // Success needs the endpoint match, a code of "0" and a non-null data entry. A failed answer
    // has already ended the footer refresh above.
    if(url.equals("/api/search/items") && errno.equals("0") && resMap.get("data") != null){
      Map result = (Map)resMap.get("data");
      List items = (List)result.get("cards");
      
      if(items.size() > 0){
        itemsList.addAll(items);
        page++;
      }

      if(itemAdapter == null){
        itemAdapter = new GvItemsDataAdapter();
        gvItems.setAdapter(itemAdapter);
        gvItems.setOnItemClickListener(new GvItemOnItemClickListener());
      } else {
        itemAdapter.notifyDataSetChanged();
      }
      
      // Checked after appending, so the no-result text appears only when no page so far has given
      // anything, for example a first page with zero cards.
      if(itemsList.size() == 0){
        tvEmpty.setText(getResources().getString(R.string.notice_search_no_result));
      }
      
      // A page shorter than pageSize counts as the last one. With 7 cards, or 0, both footer hints
      // switch to the no-more text and footerLoadingFlag is cleared until the next initSearching.
      if(items.size() < pageSize){
        prvMain.footerHintNormal =  getResources().getString(R.string.commen_no_more);
        prvMain.footerHintReady = prvMain.footerHintNormal;
        prvMain.footerLoadingFlag = false;
      }
    }
  }
  
  @Override
  public void onHeaderRefresh(PullToRefreshView view) {
    
  }

  @Override
  public void onFooterRefresh(PullToRefreshView view) {
    // Sends the same keyword again with the current page value.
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
      // Ids are positions. initSearching clears the list, so the same id can mean a different card
      // after a new search.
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
      if(convertView == null){
        vh = new ViewHolder();
        // Cells are inflated from the stored context and cached in a ViewHolder tag for reuse.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_item, null);
        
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
      
      // Cleared first so a recycled cell shows no image from an earlier card, including one from a
      // previous search.
      vh.ivPicture.setImageBitmap(null);
      
      // Loads an image only when the card has an img map with a non-empty url, and waits for
      // layout through the listener.
      if(!url.equals("")){
        ViewTreeObserver vto = vh.ivPicture.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new GlobalLayoutListener(vh.ivPicture, url, context, img));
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
      // Opens the detail screen for the tapped card with its converted id as the objectId extra.
      // The Intent is built from the stored context but started by this fragment.
      String itemId = NullUtils.doubleStrToIntStr(item.get("id"));
      
      Intent intent = new Intent(context, ItemDetailActivity_.class);
      Bundle bundle = new Bundle();
      bundle.putString("objectId", itemId);
      intent.putExtras(bundle);
      
      startActivity(intent);
    }
    
  }
}
