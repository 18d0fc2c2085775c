/*
 * Pages topic search results into a pull-to-refresh list. initSearching touches prvMain, so it
 * must run after onCreateView, and later pages are requested by pulling the footer. Each reply
 * appends to topicList, advances page, and marks the last page when fewer than pageSize cards
 * arrive. The adapter and the row click listener are created on the first successful reply. A tap
 * opens the topic screen, zooming from the tapped row's picture.
 */
package com.pelmelio.sylvanas.item.fragment;

import android.content.Context;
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

/**
 * 专题搜索结果(精选搜索的第二页)。和 ItemSearchResultFragment 一样不自己发请求：
 * 先 initSearching 再 queryTopicList。GET /api/search/topics {query, page, page_size}，
 * 回复 data.cards: [{id, banner, title, like_num}]，行与 TopicListFragment 相同。
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class TopicSearchResultFragment extends Fragment implements WhenAsyncTaskFinished, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

  ListView lvTopics;
  PullToRefreshView prvMain;
  TextView tvEmpty;

  // Null until the first successful reply; creating it also attaches the click listener, so rows
  // become clickable only after that reply.
  BaseAdapter topicAdapter;
  // Raw card maps across all loaded pages; only initSearching clears it.
  List topicList = new ArrayList();

  View rootView;

  // Next page to request, counted from 1. It advances only when a reply carried at least one card,
  // so an empty reply leaves the same page to be asked again.
  private int page = 1;
  // Also the last-page threshold: a reply with fewer cards than this stops footer loading.
  private int pageSize = 10;

  String keyward;
  // Supplied by initSearching rather than taken from the fragment. Both the request and row
  // inflation use it, so it must be set before queryTopicList runs.
  Context context;

  // Set once per fragment instance, not per search: initSearching does not set it back to true.
  boolean firstLoading = true;

  // 新的搜索：回到第一页并清掉旧结果
  public void initSearching(String keyward, Context context) {
    this.keyward = NullUtils.null2String(keyward);
    this.context = context;
    this.page = 1;
    // The list is cleared before notifying, so old results disappear at once rather than staying
    // until the next reply.
    this.topicList.clear();
    if(topicAdapter != null){
      topicAdapter.notifyDataSetChanged();
    }
    // A new keyword may page again, after a short last page of the one before.
    prvMain.resetFooter();
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.item_topic_search_fg, null);

    lvTopics = (ListView)rootView.findViewById(R.id.lvTopics);
    prvMain = (PullToRefreshView)rootView.findViewById(R.id.prvMain);
    tvEmpty = (TextView)rootView.findViewById(R.id.tvEmpty);
    prvMain.setOnHeaderRefreshListener(this);
    prvMain.setOnFooterRefreshListener(this);
    // The last-updated label is set once at creation, in the device locale's format.
    prvMain.setLastUpdated(new Date().toLocaleString());
    // The empty view shows whenever topicList is empty; its text becomes the no-result notice only
    // after a reply finds nothing.
    lvTopics.setEmptyView(tvEmpty);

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

  public void queryTopicList(){
    Map requestMap = new HashMap();
    requestMap.put("query", keyward);
    // page goes into the map as an Integer. For example, after two full pages of 10, the request
    // asks for page 3.
    requestMap.put("page", page);
    requestMap.put("page_size", pageSize);

    // Uses the context field rather than getActivity(), so initSearching must have supplied it.
    new CommonAsyncHttpGetTask(requestMap, this, "/api/search/topics", context).execute();
  }

  @Override
  public void whenAsyncTaskFinished(Map resMap, String url){
    String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));

    // 第一次不是上拉触发的，没有要结束的上拉刷新；之后的回应(失败的也算)结束上拉刷新
    if(url.equals("/api/search/topics")){
      if(firstLoading){
        firstLoading = false;
      } else {
        prvMain.onFooterRefreshComplete();
      }
    }
    // Only a successful search reply with data reaches the list. A failed one has already ended
    // the footer refresh above but leaves page unchanged, so the next pull asks for the same page.
    if(url.equals("/api/search/topics") && errno.equals("0") && resMap.get("data") != null){
      // Precondition: data is a map and its cards value is a List.
      List items = (List)((Map)resMap.get("data")).get("cards");

      // Example: page 1 returns 10 cards, so the list holds 10 and page becomes 2. Page 2 returns
      // 4, so the list holds 14, page becomes 3, and the check below marks this as the last page.
      if(items.size() > 0){
        topicList.addAll(items);
        page++;
      }

      // The first successful reply creates and attaches the adapter; later replies only notify it.
      if(topicAdapter == null){
        topicAdapter = new LvTopicsDataAdapter();
        lvTopics.setAdapter(topicAdapter);
        lvTopics.setOnItemClickListener(new LvTopicOnItemClickListener());
      } else {
        topicAdapter.notifyDataSetChanged();
      }

      // Checked after appending, so the notice shows only when this search found nothing at all,
      // not when a later page comes back empty.
      if(topicList.size() == 0){
        tvEmpty.setText(getResources().getString(R.string.notice_search_no_result));
      }

      // 不满一页就是最后一页
      if(items.size() < pageSize){
        // Footer fields are set directly. With footerLoadingFlag false, the footer stays in this
        // state until initSearching calls resetFooter.
        prvMain.footerHintNormal = getResources().getString(R.string.commen_no_more);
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
    // Each footer pull requests the current page value, which the reply then advances.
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

    /**
     * Rows are recycled, so the title, like count and picture are rewritten on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Map topic = (Map)topicList.get(position);
      String banner = NullUtils.null2String(topic.get("banner"));

      if(convertView == null){
        convertView = LayoutInflater.from(context).inflate(R.layout.topic_lv_item, null);
      }
      ImageView ivPicture = (ImageView)convertView.findViewById(R.id.ivPicture);
      ((TextView)convertView.findViewById(R.id.tvThemeName)).setText(NullUtils.null2String(topic.get("title")));
      ((TextView)convertView.findViewById(R.id.tvHeart)).setText(NullUtils.doubleStrToIntStr(topic.get("like_num")));

      // Clears the recycled picture first; without this, a reused row could show the previous
      // topic's banner until the new one loads.
      ivPicture.setImageBitmap(null);
      if(!banner.equals("")){
        ViewTreeObserver vto = ivPicture.getViewTreeObserver();
        // The banner load waits for a layout pass through GlobalLayoutListener; unlike the album
        // rows, no img map is passed here.
        vto.addOnGlobalLayoutListener(new GlobalLayoutListener(ivPicture, banner, context, null));
      }

      return convertView;
    }
  }

  private class LvTopicOnItemClickListener implements AdapterView.OnItemClickListener{

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      Map topic = (Map)topicList.get(position);
      String topicId = NullUtils.doubleStrToIntStr(topic.get("id"));

      // 从这一行的图片位置放大进入专题页
      int[] screenLocation = new int[2];
      ImageView ivPicture = (ImageView) view.findViewById(R.id.ivPicture);
      // The picture's screen position, size and current drawable let the topic screen start its
      // zoom from this row; the topic name is passed as an empty string.
      ivPicture.getLocationOnScreen(screenLocation);
      TopicImmersionDetailsHelper.startActivity(screenLocation,
          ivPicture.getWidth(), ivPicture.getHeight(), "", topicId, ivPicture.getDrawable(), getActivity());
    }
  }
}
