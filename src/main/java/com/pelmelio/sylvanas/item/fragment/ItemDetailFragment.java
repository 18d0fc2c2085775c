/*
 * Shows one item's detail page: its HTML description in a WebView, a commitment panel for
 * self-operated items, and a grid of up to six related "may like" items fetched from the server.
 * The host must call initFragment before onActivityCreated, because that callback reads the item
 * to fill the page and then sends the related-items request. The GET reply comes back through
 * whenAsyncTaskFinished, which appends the cards to mayLikeList. The grid adapter and the click
 * listener both read that same list, so a tapped cell opens a new detail screen for the card at
 * that position.
 */
package com.pelmelio.sylvanas.item.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.pelmelio.sylvanas.item.form.Item;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDetailFragment extends Fragment  implements WhenAsyncTaskFinished {

    private static final String TAG = ItemDetailFragment.class.getSimpleName();

    
    public View rootView;

    private WebView wvHtmlContent;
    private TextView tvMaylikeTitle;
    private GridView gvMaylikeItems;
    
    /**
     * Raw card maps from the related-items reply, in display order. Cards are only ever appended,
     * so adapter positions index straight into this list.
     */
    private List mayLikeList = new ArrayList();
    
    /**
     * Pixel size of each grid image, set in onActivityCreated; cells are square because the height
     * copies the width.
     */
    int itemWidth,itemHeight;
    
    boolean firstLoading = true;
    
    String pageFlag;
    /**
     * Stores the item to show and the page flag that is passed on to any detail screen opened from
     * the grid. It must run before onActivityCreated, which dereferences item.
     */
    public void initFragment(Item item,String pageFlag){
        this.item = item;
        this.pageFlag = pageFlag;
    }
    Item item;
    
    LinearLayout llCommitment;
       
    public ItemDetailFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int[] whArr = DensityUtils.getScreenWH(getActivity());
        // Half the screen width less 15 units of spacing, converted with dip2px, so that two
        // columns fit. For a width of 360 this gives (360 - 10 - 5) / 2 = 172.5 before conversion.
        itemWidth = DensityUtils.dip2px(getActivity(),(whArr[0]-5*2-5)/2f) ;
        itemHeight = itemWidth;
        // An empty or null content string hides the WebView entirely rather than loading an empty
        // page.
        if(!NullUtils.null2String(item.getContent()).equals("")){
            loadHtml(NullUtils.null2String(item.getContent()));
            wvHtmlContent.setVisibility(View.VISIBLE);
        }else{
            wvHtmlContent.setVisibility(View.GONE);
        }
        
        //用户自营保证
        if(item.isIs_self()){
            llCommitment.setVisibility(View.VISIBLE);
        }else{
            llCommitment.setVisibility(View.GONE);
        }
            
        //每次进入
        queryMayLikeItem();
    }
    
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The inflated view is kept in rootView and reused when the view is created again, so the
        // view fields found here stay bound to the same widgets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.item_detail_vp_detail_page, null);
            
            wvHtmlContent = (WebView)rootView.findViewById(R.id.wvHtmlContent);
            
            tvMaylikeTitle = (TextView)rootView.findViewById(R.id.tvMaylikeTitle);
            gvMaylikeItems = (GridView)rootView.findViewById(R.id.gvMaylikeItems);
            
            llCommitment = (LinearLayout)rootView.findViewById(R.id.llCommitment);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void whenAsyncTaskFinished(Map resMap,String url) {
        // The related-items request is a background load: only replies from other URLs stop the
        // shared progress dialog.
        if(!url.equals("/api/search/like_item")){
            ProgressDialogLoader.stopProgressDialog();
        }
        
        // The code field goes through doubleStrToIntStr before it is compared with "0". Any other
        // code, or a missing data or cards entry, leaves the list and grid unchanged.
        String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
        
        if (url.equals("/api/search/like_item")){
            if(errno.equals("0")){
                if(resMap.get("data")!=null){
                    Map data = (Map)resMap.get("data");
                    if(data.get("cards")!=null){
                        List items = (List)data.get("cards");
                        if(items.size()>0){
                            mayLikeList.addAll(items);
                        }
                         
                        if(firstLoading){
                            firstLoading = false;
                        }
                        
                        // The first successful reply creates the adapter and attaches it along
                        // with the click listener. Later replies only notify it, since the adapter
                        // reads mayLikeList directly.
                        if (gvMayLikeAdapter == null) {
                            gvMayLikeAdapter = new GvMayLikeAdapter();
                            gvMaylikeItems.setAdapter(gvMayLikeAdapter);
                            
                            gvMaylikeItems.setOnItemClickListener(new GvMayLikeOnItemClickListener());
                        }else{
                            gvMayLikeAdapter.notifyDataSetChanged();
                        }
                    }   
                }
            }
            }
        }
    
    /**
     * Asks for page 1, with a page size of 6, of items related to the current item's id. The reply
     * arrives in whenAsyncTaskFinished, keyed by this URL.
     */
    private void queryMayLikeItem(){
        Map requestMap = new HashMap();
        requestMap.put("item_id", NullUtils.doubleStrToIntStr(item.getId()));
        requestMap.put("page", 1);
        requestMap.put("page_size", 6);
        
        new CommonAsyncHttpGetTask(requestMap, 
                ItemDetailFragment.this,
                "/api/search/like_item",
                getActivity()).execute();
    }
    
    private class GvMayLikeOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position maps directly into mayLikeList because the adapter reports that list's
            // size and order.
            Map itemMap = (Map)mayLikeList.get(position);
            String itemId = NullUtils.doubleStrToIntStr(itemMap.get("id"));
            
            Intent intent = new Intent(getActivity(), ItemDetailActivity_.class);
            Bundle bundle = new Bundle();
            // The opened screen receives the card's id and this fragment's pageFlag unchanged.
            bundle.putString("objectId", itemId);
            bundle.putString("pageFlag", pageFlag);
            intent.putExtras(bundle);
            startActivity(intent);
        } 
    }
    
    BaseAdapter gvMayLikeAdapter;
    private class GvMayLikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mayLikeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mayLikeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {

            Map itemJson = (Map)mayLikeList.get(position);
            // A card without an img map, or with a null url, leaves img_url empty, and the cell
            // then shows no picture.
            String img_url = "";
            if(itemJson.get("img")!=null){
                Map imgMap = (Map)itemJson.get("img");
                img_url = StringUtils.nullStrToEmpty(imgMap.get("url"));
            }
            
            ImageView ivPicture;
            // New cells are inflated with a ViewHolder as their tag; recycled cells reuse the
            // holder's ImageView instead of looking it up again.
            if (itemView == null) {
                
                ViewHolder vh = new ViewHolder();

                itemView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_maylike_lv_item, null);
                ivPicture = (ImageView) itemView.findViewById(R.id.ivPicture);

                vh.ivPicture = ivPicture;
                
                itemView.setTag(vh);

            } else {
                
                ViewHolder vh = (ViewHolder) itemView.getTag();
                ivPicture = vh.ivPicture;
            }
            
            // Clearing the bitmap first stops a recycled cell from showing the previous card's
            // image while the new one loads, or when there is none.
            ivPicture.setImageBitmap(null);
            
            if (!img_url.equals("")) {
                ImageUtils.loadImages(getActivity(),ivPicture, 
                        img_url,
                        itemWidth ,itemHeight, null);
            }
            return itemView;
        }

    }

    /**
     * Cached child view of one grid cell, stored as the cell's tag.
     */
    class ViewHolder {

        ImageView ivPicture;
       
    }
    
    private void loadHtml(String html){
        wvHtmlContent.getSettings().setJavaScriptEnabled(true);  
        // The prepended style forces every img and div to the WebView's full width with
        // proportional height, so wide description images fit the screen.
        String css = "<style>\n "
                + "\n"
                + "img{\n"
                + "width:100% !important;\n" 
                + "height:auto !important;\n"
                + "}\n"
                + "div{\n"
                + "width: 100% !important;\n" 
                + "height: auto !important;\n" 
                + "}\n"
                + "\n"
                + "</style>";
        html = css + html;
        
        wvHtmlContent.getSettings().setDefaultTextEncodingName("utf-8");  
        // With a base URL the page is not read as a data: URL, so "%" and "#" in it stay text.
        wvHtmlContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // Tapped links load in this same WebView and are reported as handled, so they stay inside
        // the page.
        wvHtmlContent.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view,url);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });
    }
}
