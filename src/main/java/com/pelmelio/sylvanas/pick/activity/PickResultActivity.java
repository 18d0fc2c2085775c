/*
 * Shows a paged list of gift-pick results (albums, topics and rows of up to two items) fetched
 * from the "/api/facebook/result" endpoint for the given tag ids and an optional price band. Each
 * response is merged into resultList through PickResultHelper.orderResults according to the
 * current order type, and ResultDataAdapter renders that list by row type. A filter popup, built
 * on first use, changes the order or price band, which clears the list, resets paging to page 1
 * and queries again. Tapping an item or the immersion button caches the chosen item id and the
 * list in FacebookResultCache and opens PickResultImmersionActivity; a return with request code
 * 1014 rebuilds the list and scrolls to that item. Pressing back twice within two seconds clears
 * the cache and returns to the index screen.
 */
package com.pelmelio.sylvanas.pick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.activity.AlbumDetailActivity;
import com.pelmelio.sylvanas.item.activity.IdeaDetailActivity_;
import com.pelmelio.sylvanas.item.form.Album;
import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.item.form.Topic;
import com.pelmelio.sylvanas.pick.cache.FacebookResultCache;
import com.pelmelio.sylvanas.pick.form.result.FacebookResult;
import com.pelmelio.sylvanas.pick.helper.PickResultHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the async query result and the header and footer pulls of PullToRefreshView; only the
 * footer pull loads more.
 */
public class PickResultActivity extends BaseActivity implements
        WhenAsyncTaskFinishedNextSprint, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private static final String TAG = PickResultActivity.class.getSimpleName();
    /**
     * Posts ScrollView scroll actions to run later on the UI thread, after an adapter has just
     * been attached.
     */
    Handler mHandler = new Handler();
    /**
     * Sent as "tag_ids" in every query; set from the launching intent or restored state, and
     * passed on to the immersion screen.
     */
    String tagIds;
    /**
     * These views are bound by ParseAnnotationUtils.autoInjectFieldsId in initComp and are null
     * before that call, so nothing that touches them may run earlier in onCreate.
     */
    @InjectId
    RelativeLayout rlRoot;
    @InjectId
    PullToRefreshView prvMain;
    @InjectId
    ListView lvResult;
    @InjectId
    ScrollView slTags;
    /**
     * Handed to PickResultHelper.orderResults with every response, together with resultList;
     * nothing else in this activity reads it.
     */
    List<Item> singleLine = new ArrayList<Item>();
    /**
     * Created on the first response after each reset, or in loadPickResult. Order and price
     * changes set it back to null, so the next response attaches a fresh adapter and scrolls to
     * the top.
     */
    BaseAdapter resultAdapter;
    FacebookResult facebookResult;
    /**
     * Each entry is an Album, a Topic, or a List<Item> holding one row of items, as the casts in
     * the adapter and in the id lookups expect. It starts as the list held in FacebookResultCache;
     * a null there means no earlier results, and onCreate then runs the first query.
     */
    private List resultList = FacebookResultCache.getWeakRefResultList();
    /**
     * Next page to request. It starts at 1, grows by one after each response that carries items,
     * and goes back to 1 whenever the order or price band changes.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Time in milliseconds of the last back press that showed the notice; goBack compares against
     * it to detect a second press within 2000 ms.
     */
    private long lastTimeBack;
    // filter
    PopupWindow pwFilter;
    /**
     * All popup views are assigned by findViewById in filterAppear when the popup is first built
     * and are null before that, which is why the switch...Drawable methods check pwFilter first.
     */
    TextView tvAll;
    TextView tvPriceHigh;
    TextView tvPriceLow;
    RelativeLayout rlPrice0;
    RelativeLayout rlPrice1;
    RelativeLayout rlPrice2;
    RelativeLayout rlPrice3;
    RelativeLayout rlPrice4;
    RelativeLayout rlPrice5;
    ImageView ivAll;
    ImageView ivPriceHigh;
    ImageView ivPriceLow;
    ImageView ivPrice0;
    ImageView ivPrice1;
    ImageView ivPrice2;
    ImageView ivPrice3;
    ImageView ivPrice4;
    ImageView ivPrice5;
    RelativeLayout rlOrderAll;
    RelativeLayout rlOrderHighPrice;
    RelativeLayout rlOrderLowPrice;
    TextView tvPrice0;
    TextView tvPrice1;
    TextView tvPrice2;
    TextView tvPrice3;
    TextView tvPrice4;
    TextView tvPrice5;
    View top;
    TextView tvOrder;
    TextView tvPrice;
    LinearLayout llPrice;
    LinearLayout llOrder;
    /**
     * Price bounds as strings. Null means no bound, and the key is then left out of the request.
     * The price band listener sets them and the order listener clears them.
     */
    private String minPrice;
    private String maxPrice;
    /**
     * 0 = all, 1 = price high to low, 2 = price low to high, as set by the order listener. It is
     * given to orderResults for each response.
     */
    private int currentOrderType = 0;
    /**
     * Index 0..5 of the selected price band, matching PriceFilterItemOnclickListener's cases; 0
     * means no price bounds.
     */
    private int currentPriceLevel = 0;
    /**
     * Which filter panel shows when the popup is built: 0 the order panel, 1 the price panel.
     */
    private int filterType = 0;
    // 商品控件的宽、高
    private int itemWidth;
    private int itemHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_result_activity);
        // Extras from a launching intent take precedence. Without them, the state stored by
        // saveData is read back. If both are absent, the field defaults stay (page 1, order 0,
        // band 0).
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            this.initData(this.getIntent().getExtras());
        } else {
            this.restoreData(savedInstanceState);
        }
        // Must run before the query or loadPickResult, since both use views injected here.
        this.initComp();
        // With no cached list, the screen starts empty and fetches the current page without price
        // bounds. Otherwise the cached rows are shown directly and the view scrolls to the cached
        // item.
        if (resultList == null) {
            resultList = new ArrayList();
            queryResult(null, null);
        } else {
            loadPickResult();
        }
        // Registered so that ActivityStack.closeAll in goBack also closes this screen.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1014 is the request code used when opening the immersion screen. On return, the list is
        // rebuilt from resultList and scrolled to the cached item id.
        if (requestCode == 1014) {
            this.loadPickResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 点击返回键
    @Override
    public void onBackPressed() {
        // 如果过滤面板开启则关闭
        if (pwFilter != null && pwFilter.isShowing()) {
            // While the filter popup is showing, the default back handling runs instead of the
            // two-press exit in goBack.
            super.onBackPressed();
        } else {
            this.goBack();
        }
    }

    // 返回
    private void goBack() {
        // Two presses within 2000 ms exit. For example, a first press at 10 000 ms stores
        // lastTimeBack and shows the notice; a second at 11 500 ms exits because 12 000 ≥ 11 500,
        // while one at 12 500 ms only shows the notice again. Since lastTimeBack starts at 0, the
        // first press shows the notice.
        long currentTime = new Date().getTime();
        if (lastTimeBack + 2000 >= currentTime) {
            // 回到挑选礼物首页后，删除相关的缓存
            FacebookResultCache.clear();
            // The index screen is opened on its "PICK" page with CLEAR_TOP, then
            // ActivityStack.closeAll is called.
            Intent intent = new Intent(PickResultActivity.this, IndexActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putString("pageFlag", "PICK");
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ActivityStack.getInstance().closeAll();
        } else {
            lastTimeBack = currentTime;
            ToastUtil.makeToast(this, R.string.notice_repick_notice);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the query state under the same keys that restoreData and initData read.
        this.saveData(outState);
    }

    @Override
    public void initComp() {
        // Binds the @InjectId fields; the top bar and listener calls below depend on these views.
        ParseAnnotationUtils.autoInjectFieldsId(this);
        // In the top bar, the back button runs the two-press exit, the right button opens
        // immersion with no item id (-1), and the second right button toggles the filter popup.
        TopbarHelper.init(this, rlRoot, this.getString(R.string.pick_title), View.VISIBLE,
                new BackToPickIndexOnclickListener(), this.getResources().getDrawable(
                        R.drawable.icon_toimmersion_1), View.VISIBLE, new ToImmersionOnclickListener());
        TopbarHelper.setRight2(this, rlRoot, this.getResources().getDrawable(
                R.drawable.icon_filter_1), View.VISIBLE, new FilterBnOnclickListener());
        // Kept as the anchor the filter popup drops down from.
        top = rlRoot.findViewById(R.id.topbar);
        prvMain.setOnHeaderRefreshListener(this);
        prvMain.setOnFooterRefreshListener(this);
        prvMain.setLastUpdated(new Date().toLocaleString());
    }

    @Override
    public void whenAsyncTaskFinished(Object obj, String url) {
        // Only a non-null result from the result endpoint is handled. Anything else is ignored,
        // and the footer's loading state is then left as it was.
        if (url.equals("/api/facebook/result") && obj != null) {
            facebookResult = (FacebookResult) obj;
            // Code "0" with data counts as success. Any other code leaves the list, page and
            // footer unchanged.
            if (facebookResult.getCode().equals("0") && facebookResult.getData() != null) {
                // Items on this page mean more may follow, so the next page number is prepared. An
                // empty page switches the footer hints to the "no more" text and clears
                // footerLoadingFlag until resetFooter runs for a later page-1 query.
                if (facebookResult.getData().getItem_list() != null
                        && facebookResult.getData().getItem_list().size() > 0) {
                    page++;
                } else {
                    prvMain.footerHintNormal = this.getResources().getString(
                            R.string.commen_no_more);
                    prvMain.footerHintReady = prvMain.footerHintNormal;
                    prvMain.footerLoadingFlag = false;
                }

                // The helper returns the list to keep, combining this response with the existing
                // rows by currentOrderType; that returned list replaces resultList.
                resultList = PickResultHelper.orderResults(currentOrderType, facebookResult,
                        singleLine, resultList);
                // A null adapter means this is the first page after a reset, so a new adapter is
                // attached and the outer ScrollView is scrolled to the top once the post runs.
                // Otherwise the existing rows are refreshed in place.
                if (resultAdapter == null) {
                    resultAdapter = new ResultDataAdapter();
                    lvResult.setAdapter(resultAdapter);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            slTags.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                } else {
                    resultAdapter.notifyDataSetChanged();
                }

                // Ends the footer's loading state, only after a successful response.
                prvMain.onFooterRefreshComplete();
            }
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Loads the next page with the current price bounds, so paging keeps the chosen band.
        queryResult(minPrice, maxPrice);
    }

    @Override
    public void initData(Bundle bundle) {
        Log.d(TAG, "传入数据bundle=[" + bundle + "]");
        if (bundle != null) {
            tagIds = bundle.getString("tagIds");
            minPrice = bundle.getString("minPrice");
            maxPrice = bundle.getString("maxPrice");
            currentOrderType = bundle.getInt("currentOrderType");
            currentPriceLevel = bundle.getInt("currentPriceLevel");
            filterType = bundle.getInt("filterType");
            // getInt returns 0 for a missing key, so a missing or zero page becomes 1. For
            // example, no "page" extra gives page 1, and page 3 stays 3.
            page = bundle.getInt("page") == 0 ? 1 : bundle
                    .getInt("page");
        }
    }

    @Override
    public void restoreData(Bundle bundle) {
        Log.d(TAG, "恢复数据bundle=[" + bundle + "]");
        if (bundle != null) {
            tagIds = bundle.getString("tagIds");
            minPrice = bundle.getString("minPrice");
            maxPrice = bundle.getString("maxPrice");
            currentOrderType = bundle.getInt("currentOrderType");
            currentPriceLevel = bundle.getInt("currentPriceLevel");
            filterType = bundle.getInt("filterType");
            // Same keys and the same page default as initData.
            page = bundle.getInt("page") == 0 ? 1 : bundle
                    .getInt("page");
        }
    }

    @Override
    public Bundle saveData(Bundle bundle) {
        // These key names must match those read by initData and restoreData and those put by
        // ToImmersionOnclickListener.
        bundle.putString("tagIds", tagIds);
        bundle.putInt("page", page);
        bundle.putString("minPrice", minPrice);
        bundle.putString("maxPrice", maxPrice);
        bundle.putInt("currentOrderType", currentOrderType);
        bundle.putInt("currentPriceLevel", currentPriceLevel);
        bundle.putInt("filterType", filterType);
        return bundle;
    }

    private void queryResult(String min_price, String max_price) {
        // Page 1 starts a fresh listing, so the footer returns to its normal state after an
        // earlier "no more".
        if (page == 1) {
            // A new order or price band pages again from its first page.
            prvMain.resetFooter();
        }
        Map requestMap = new HashMap();
        requestMap.put("page", page);
        requestMap.put("page_size", pageSize);
        requestMap.put("tag_ids", tagIds);
        // A bound is sent only when null2String of it is not empty. For example, band 1 (min null,
        // max "100") sends max_price=100 alone.
        if (!NullUtils.null2String(min_price).equals("")) {
            requestMap.put("min_price", min_price);
        }
        if (!NullUtils.null2String(max_price).equals("")) {
            requestMap.put("max_price", max_price);
        }
        // The request runs asynchronously with this activity as the callback; the result arrives
        // in whenAsyncTaskFinished with the same path string.
        new CommonAsyncHttpGetTaskNextSprint(requestMap, this,
                "/api/facebook/result", this, FacebookResult.class).execute();
    }

    private void filterAppear() {
        // The popup is built once and reused; later calls only show it again. The highlight state
        // set here comes from the fields at build time, and the listeners keep it in step
        // afterwards.
        if (pwFilter == null) {
            // Initialize the layout & controls
            LayoutInflater inflater = LayoutInflater.from(PickResultActivity.this);
            View view = inflater.inflate(R.layout.pick_result_filter, null);
            // The final true makes the popup focusable; it fills the screen width and wraps its
            // content height.
            pwFilter = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    true);
            // Touchable
            pwFilter.setTouchable(true);
            // Returning false lets each touch continue to the popup's normal handling.
            pwFilter.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            pwFilter.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.white_pure));
            pwFilter.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
            tvOrder = (TextView) view.findViewById(R.id.tvOrder);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            llPrice = (LinearLayout) view.findViewById(R.id.llPrice);
            llOrder = (LinearLayout) view.findViewById(R.id.llOrder);
            rlOrderAll = (RelativeLayout) view.findViewById(R.id.rlOrderAll);
            rlOrderHighPrice = (RelativeLayout) view.findViewById(R.id.rlOrderHighPrice);
            rlOrderLowPrice = (RelativeLayout) view.findViewById(R.id.rlOrderLowPrice);
            tvAll = (TextView) view.findViewById(R.id.tvAll);
            tvPriceHigh = (TextView) view.findViewById(R.id.tvPriceHigh);
            tvPriceLow = (TextView) view.findViewById(R.id.tvPriceLow);
            ivAll = (ImageView) view.findViewById(R.id.ivAll);
            ivPriceHigh = (ImageView) view.findViewById(R.id.ivPriceHigh);
            ivPriceLow = (ImageView) view.findViewById(R.id.ivPriceLow);
            rlPrice0 = (RelativeLayout) view.findViewById(R.id.rlPrice0);
            rlPrice1 = (RelativeLayout) view.findViewById(R.id.rlPrice1);
            rlPrice2 = (RelativeLayout) view.findViewById(R.id.rlPrice2);
            rlPrice3 = (RelativeLayout) view.findViewById(R.id.rlPrice3);
            rlPrice4 = (RelativeLayout) view.findViewById(R.id.rlPrice4);
            rlPrice5 = (RelativeLayout) view.findViewById(R.id.rlPrice5);
            tvPrice0 = (TextView) view.findViewById(R.id.tvPrice0);
            tvPrice1 = (TextView) view.findViewById(R.id.tvPrice1);
            tvPrice2 = (TextView) view.findViewById(R.id.tvPrice2);
            tvPrice3 = (TextView) view.findViewById(R.id.tvPrice3);
            tvPrice4 = (TextView) view.findViewById(R.id.tvPrice4);
            tvPrice5 = (TextView) view.findViewById(R.id.tvPrice5);
            ivPrice0 = (ImageView) view.findViewById(R.id.ivPrice0);
            ivPrice1 = (ImageView) view.findViewById(R.id.ivPrice1);
            ivPrice2 = (ImageView) view.findViewById(R.id.ivPrice2);
            ivPrice3 = (ImageView) view.findViewById(R.id.ivPrice3);
            ivPrice4 = (ImageView) view.findViewById(R.id.ivPrice4);
            ivPrice5 = (ImageView) view.findViewById(R.id.ivPrice5);

            // 初始化状态
            switchFilterDrawable(filterType);
            // Together with switchFilterDrawable just above, sets the panel, band and order
            // highlights from the current fields, so state passed in or restored shows on first
            // opening.
            switchPriceViewDrawable(currentPriceLevel);
            switchOrderViewDrawable(currentOrderType);

            // The two tabs switch panels (0 order, 1 price). Each band row carries its own index,
            // while the three order rows share one listener that tells them apart by view.
            tvOrder.setOnClickListener(new FilterItemOnclickListener(0));
            tvPrice.setOnClickListener(new FilterItemOnclickListener(1));
            rlOrderAll.setOnClickListener(new OrderItemOnclickListener());
            rlOrderHighPrice.setOnClickListener(new OrderItemOnclickListener());
            rlOrderLowPrice.setOnClickListener(new OrderItemOnclickListener());
            rlPrice0.setOnClickListener(new PriceFilterItemOnclickListener(0));
            rlPrice1.setOnClickListener(new PriceFilterItemOnclickListener(1));
            rlPrice2.setOnClickListener(new PriceFilterItemOnclickListener(2));
            rlPrice3.setOnClickListener(new PriceFilterItemOnclickListener(3));
            rlPrice4.setOnClickListener(new PriceFilterItemOnclickListener(4));
            rlPrice5.setOnClickListener(new PriceFilterItemOnclickListener(5));
        }
        // 显示PopupWindow
        pwFilter.showAsDropDown(top, 0, 0);
    }

    private void filterDisappear() {
        // Does nothing before the popup has been built.
        if (pwFilter != null) {
            pwFilter.dismiss();
        }
    }

    /**
     * 切换排序/价格筛选面板
     */
    private void switchFilterDrawable(int currentShowing) {
        // 0 shows the order panel and highlights its tab, and 1 does the same for the price panel;
        // any other value changes nothing. The hidden panel is made INVISIBLE, so it keeps its
        // layout space. This uses popup views, so it is only called once the popup exists.
        if (currentShowing == 0) {
            tvOrder.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.red_l2));
            tvOrder.setTextColor(this.getResources().getColor(R.color.white_pure));
            llOrder.setVisibility(View.VISIBLE);
            tvPrice.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.white_pure));
            tvPrice.setTextColor(this.getResources().getColor(R.color.red_l2));
            llPrice.setVisibility(View.INVISIBLE);
        } else if (currentShowing == 1) {
            tvPrice.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.red_l2));
            tvPrice.setTextColor(this.getResources().getColor(R.color.white_pure));
            llPrice.setVisibility(View.VISIBLE);
            tvOrder.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.white_pure));
            tvOrder.setTextColor(this.getResources().getColor(R.color.red_l2));
            llOrder.setVisibility(View.INVISIBLE);
        }
    }

    private void loadPickResult() {
        // A new adapter is attached over the current resultList. Its constructor also sets
        // itemWidth and itemHeight, which the scroll below uses.
        resultAdapter = new ResultDataAdapter();
        lvResult.setAdapter(resultAdapter);
        // 通过itemId计算position
        final Integer position = calculatePositionById(FacebookResultCache.getWeakRefId());
        if (position != null) {
            // The scroll runs on the UI thread 200 ms later, rather than immediately after the
            // adapter is set.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 设置scrollview的滚动高度
                    float dimens = getResources().getDimension(
                            R.dimen.result_list_item_padding_bottom);
                    // The offset is the row index × (itemHeight + bottom padding dimension). For
                    // example, row 3 with itemHeight 500 px and padding 20 px scrolls to 3 × 520 =
                    // 1560 px.
                    int scrollYCount = (int) (position * (itemHeight + dimens));
                    slTags.scrollTo(0, scrollYCount);
                }
            }, 200);
        }
    }

    /**
     * 如果id不等于-1，那么在主页面，一次只显示一个Item，其他的item都是不显示 那么需要记录被点击的是哪一个Item，
     * 所以会是整个页面被集体替换成沉浸式页面。
     * 如果id为-1，那么在主页面，点击的是沉浸式的按钮。 如果当前是单张显示，需要查看当前显示的item对应的id。
     */
    private void cacheData(int id) {
        // With id -1 (the top bar button), the id comes from the first item of the first non-empty
        // item row at or below the first visible position; album and topic rows are skipped. If no
        // such row exists, -1 is cached.
        if (id == -1 && lvResult != null && resultList != null && resultList.size() > 0) {
            int position = lvResult.getFirstVisiblePosition();
            for (int i = position; i < resultList.size(); i++) {
                Object obj = resultList.get(i);
                if (!(obj instanceof Album || obj instanceof Topic)) {
                    List<Item> items = (List<Item>) resultList.get(i);
                    if (items.size() > 0) {
                        id = items.get(0).getId();
                        break;
                    }
                }
            }
        }
        Log.d(TAG, "当前选中的item id = [" + id + "]");
        // The id and the list are stored so that loadPickResult can find the row again on return,
        // and so that a new instance starts from this list in onCreate.
        FacebookResultCache.setWeakRefId(id);
        FacebookResultCache.setWeakRefResultList(resultList);
    }

    /**
     * 根据id找position
     * 
     * @return position
     */
    private Integer calculatePositionById(Integer id) {
        // Returns the index of the first item row containing an item with this id. It returns null
        // when the list or id is null or no row matches; album and topic rows are skipped.
        if (resultList != null && id != null) {
            for (int i = 0; i < resultList.size(); i++) {
                Object obj = resultList.get(i);
                if (!(obj instanceof Album || obj instanceof Topic)) {
                    List<Item> items = (List<Item>) resultList.get(i);
                    for (int j = 0; j < items.size(); j++) {
                        Item item = items.get(j);
                        if (id.equals(item.getId())) {
                            return i;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void switchPriceViewDrawable(int type) {
        // Only the row matching type (0..5) is shown in red with a checked box, and the other five
        // are reset. Before the popup exists this does nothing, and a type outside 0..5 leaves all
        // six unchecked.
        if (pwFilter != null) {
            if (type == 0) {
                tvPrice0.setTextColor(this.getResources().getColor(R.color.red_l2));
                ivPrice0.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_act_1));
            } else {
                tvPrice0.setTextColor(this.getResources().getColor(R.color.gray_l3));
                ivPrice0.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_dft_1));
            }
            if (type == 1) {
                tvPrice1.setTextColor(this.getResources().getColor(R.color.red_l2));
                ivPrice1.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_act_1));
            } else {
                tvPrice1.setTextColor(this.getResources().getColor(R.color.gray_l3));
                ivPrice1.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_dft_1));
            }
            if (type == 2) {
                tvPrice2.setTextColor(this.getResources().getColor(R.color.red_l2));
                ivPrice2.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_act_1));
            } else {
                tvPrice2.setTextColor(this.getResources().getColor(R.color.gray_l3));
                ivPrice2.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_dft_1));
            }
            if (type == 3) {
                tvPrice3.setTextColor(this.getResources().getColor(R.color.red_l2));
                ivPrice3.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_act_1));
            } else {
                tvPrice3.setTextColor(this.getResources().getColor(R.color.gray_l3));
                ivPrice3.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_dft_1));
            }
            if (type == 5) {
                tvPrice5.setTextColor(this.getResources().getColor(R.color.red_l2));
                ivPrice5.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_act_1));
            } else {
                tvPrice5.setTextColor(this.getResources().getColor(R.color.gray_l3));
                ivPrice5.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_dft_1));
            }
            if (type == 4) {
                tvPrice4.setTextColor(this.getResources().getColor(R.color.red_l2));
                ivPrice4.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_act_1));
            } else {
                tvPrice4.setTextColor(this.getResources().getColor(R.color.gray_l3));
                ivPrice4.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_dft_1));
            }
        }

    }

    private void switchOrderViewDrawable(int type) {
        // Same pattern for the three order rows: 0 all, 1 high to low, 2 low to high.
        if (pwFilter != null) {
            if (type == 0) {
                tvAll.setTextColor(this.getResources().getColor(R.color.red_l2));
                ivAll.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_act_1));
            } else {
                tvAll.setTextColor(this.getResources().getColor(R.color.gray_l3));
                ivAll.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_dft_1));
            }
            if (type == 1) {
                tvPriceHigh.setTextColor(this.getResources().getColor(R.color.red_l2));
                ivPriceHigh.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_act_1));
            } else {
                tvPriceHigh.setTextColor(this.getResources().getColor(R.color.gray_l3));
                ivPriceHigh.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_dft_1));
            }
            if (type == 2) {
                tvPriceLow.setTextColor(this.getResources().getColor(R.color.red_l2));
                ivPriceLow.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_act_1));
            } else {
                tvPriceLow.setTextColor(this.getResources().getColor(R.color.gray_l3));
                ivPriceLow.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.icon_checkbox_dft_1));
            }
        }
    }

    // 主题
    private View loadTopic(View convertView, int position, int topicWidth, int topicHeight) {
        TextView tvTopicTitle;
        ImageView ivTopicImg;

        // A fresh view is inflated and its two children are stored in a holder tag. A recycled
        // view reaches here only for the same row type, so its tag is a ViewHolderTopic.
        if (convertView == null) {
            ViewHolderTopic vh = new ViewHolderTopic();
            convertView = LayoutInflater.from(PickResultActivity.this).inflate(
                    R.layout.pick_result_topic_item, null);
            tvTopicTitle = (TextView) convertView.findViewById(R.id.tvTopicTitle);
            ivTopicImg = (ImageView) convertView.findViewById(R.id.ivTopicImg);
            // 保存数据到条目
            vh.tvTopicTitle = tvTopicTitle;
            vh.ivTopicImg = ivTopicImg;
            convertView.setTag(vh);
        } else {
            ViewHolderTopic vh = (ViewHolderTopic) convertView.getTag();
            tvTopicTitle = vh.tvTopicTitle;
            ivTopicImg = vh.ivTopicImg;
        }
        Topic topic = (Topic) resultList.get(position);
        String url = NullUtils.null2String(topic.getBanner());
        tvTopicTitle.setText(NullUtils.null2String(topic.getTitle()));

        // The old bitmap is cleared first, so a recycled view does not keep the previous topic's
        // image while the new one loads, or at all when the banner URL is empty.
        ivTopicImg.setImageBitmap(null);
        if (!url.equals("")) {
            // 按设备宽设高
            ImageUtils.loadImages(PickResultActivity.this, ivTopicImg, url, topicWidth, topicHeight,
                    null);
        }
        // The listener is replaced on every bind, so a click opens the detail for this row's topic
        // id.
        convertView.setOnClickListener(new TopicItemOnClickListener(NullUtils.null2String(topic
                .getId())));
        return convertView;
    }

    // 专辑
    private View loadAlbum(View convertView, int position, int albumWidth, int albumHeight) {
        TextView tvAlbumTitle;
        ImageView ivAlbumImg;

        // Same holder pattern as loadTopic, with the album layout and a ViewHolderAlbum tag.
        if (convertView == null) {
            ViewHolderAlbum vh = new ViewHolderAlbum();
            convertView = LayoutInflater.from(PickResultActivity.this).inflate(
                    R.layout.pick_result_album_item, null);
            tvAlbumTitle = (TextView) convertView.findViewById(R.id.tvAlbumTitle);
            ivAlbumImg = (ImageView) convertView.findViewById(R.id.ivAlbumImg);
            // 保存数据到条目
            vh.tvAlbumTitle = tvAlbumTitle;
            vh.ivAlbumImg = ivAlbumImg;
            convertView.setTag(vh);
        } else {
            ViewHolderAlbum vh = (ViewHolderAlbum) convertView.getTag();
            tvAlbumTitle = vh.tvAlbumTitle;
            ivAlbumImg = vh.ivAlbumImg;
        }
        Album album = (Album) resultList.get(position);
        String url = NullUtils.null2String(album.getCover());
        tvAlbumTitle.setText(NullUtils.null2String(album.getTitle()));

        // As with topics, the old image is cleared before loading the cover, and the load is
        // skipped when there is no cover URL.
        ivAlbumImg.setImageBitmap(null);
        if (!url.equals("")) {
            // 按设备宽设高
            ImageUtils.loadImages(PickResultActivity.this, ivAlbumImg, url, albumWidth,
                    albumHeight, null);
        }
        convertView.setOnClickListener(new AlbumItemOnClickListener(NullUtils.null2String(album
                .getId())));
        return convertView;
    }

    /**
     * Holders cache child views on the row view's tag, so binding skips findViewById.
     */
    class ViewHolderTopic {
        TextView tvTopicTitle;
        ImageView ivTopicImg;
    }

    class ViewHolderAlbum {
        TextView tvAlbumTitle;
        ImageView ivAlbumImg;
    }

    /**
     * rlLeft and rlRight are kept in the holder, but they are only used when sizing a newly
     * inflated row.
     */
    class ViewHolderItem {
        ImageView ivLeft;
        ImageView ivRight;
        RelativeLayout rlLeft;
        RelativeLayout rlRight;
    }

    /**
     * 商品item
     */
    private View loadItems(View convertView, int position, int itemWidth, int itemHeight) {
        ImageView ivLeft;
        ImageView ivRight;
        // Sizes are applied only on inflation. A recycled row keeps the layout params set then,
        // which all use the same itemWidth and itemHeight.
        if (convertView == null) {
            ViewHolderItem vh = new ViewHolderItem();
            convertView = LayoutInflater.from(PickResultActivity.this).inflate(
                    R.layout.pick_result_item_item, null);
            ivLeft = (ImageView) convertView.findViewById(R.id.ivLeft);
            ivRight = (ImageView) convertView.findViewById(R.id.ivRight);
            RelativeLayout rlLeft = (RelativeLayout) convertView.findViewById(R.id.rlLeft);
            RelativeLayout rlRight = (RelativeLayout) convertView.findViewById(R.id.rlRight);
            ivLeft.getLayoutParams().width = itemWidth;
            ivLeft.getLayoutParams().height = itemHeight;
            ivRight.getLayoutParams().width = itemWidth;
            ivRight.getLayoutParams().height = itemHeight;
            rlLeft.getLayoutParams().width = itemWidth;
            rlLeft.getLayoutParams().height = itemHeight;
            rlRight.getLayoutParams().width = itemWidth;
            rlRight.getLayoutParams().height = itemHeight;
            // 保存数据到条目
            vh.ivLeft = ivLeft;
            vh.ivRight = ivRight;
            vh.rlLeft = rlLeft;
            vh.rlRight = rlRight;
            convertView.setTag(vh);
        } else {
            ViewHolderItem vh = (ViewHolderItem) convertView.getTag();
            ivLeft = vh.ivLeft;
            ivRight = vh.ivRight;
        }
        // Item 0 goes to the left image and any later item to the right one, so a row is expected
        // to hold one or two items.
        List<Item> items = (List<Item>) resultList.get(position);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            String url = "";
            if (item.getImg() != null) {
                url = StringUtils.nullStrToEmpty(item.getImg().getUrl());
            }
            ImageView view;
            if (i == 0) {
                view = ivLeft;
            } else {
                view = ivRight;
            }
            // The image name, size and crop values go to ImageUtils.loadImages in a map along with
            // the target size. With no URL, no image is loaded.
            if (!url.equals("")) {
                Map map = new HashMap();
                map.put("name", item.getImg().getName());
                map.put("url", item.getImg().getUrl());
                map.put("width", item.getImg().getWidth());
                map.put("height", item.getImg().getHeight());
                map.put("crop_height", item.getImg().getCrop_height());
                map.put("crop_width", item.getImg().getCrop_width());
                map.put("crop_origin_x", item.getImg().getCrop_origin_x());
                map.put("crop_origin_y", item.getImg().getCrop_origin_y());
                view.setImageBitmap(null);
                // 按设备的一半宽设高
                ImageUtils.loadImages(PickResultActivity.this, view, url, itemWidth, itemHeight,
                        map);
            }
            // Clicking an item opens immersion for that item's id.
            view.setOnClickListener(new ToImmersionOnclickListener(item.getId()));
        }
        // A one-item row clears the right image and its click, since a recycled row may still
        // carry the previous row's second item.
        if (items.size() == 1) {
            ivRight.setImageBitmap(null);
            ivRight.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Opens AlbumDetailActivity with the album id, already passed through null2String, as
     * "objectId".
     */
    private class AlbumItemOnClickListener implements OnClickListener {
        String id;

        private AlbumItemOnClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PickResultActivity.this, AlbumDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("objectId", id);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Topics open IdeaDetailActivity_ with the topic id under the same "objectId" key.
     */
    private class TopicItemOnClickListener implements OnClickListener {
        String id;

        private TopicItemOnClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PickResultActivity.this, IdeaDetailActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putString("objectId", id);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    // 展示专辑、主题、商品数据
    private class ResultDataAdapter extends BaseAdapter {
        /**
         * Topic and album rows span the full screen width; their heights are fixed dp values
         * converted to pixels.
         */
        private int topicWidth;
        private int topicHeight;
        private int albumWidth;
        private int albumHeight;

        private static final int VIEW_TYPE_ALBUM = 0;
        private static final int VIEW_TYPE_TOPIC = 1;
        private static final int VIEW_TYPE_ITEM = 2;

        /**
         * Computed once per adapter. Item images are square: the screen width from getScreenWH
         * minus 15, halved, goes through dip2px. For example, a width of 1080 gives (1080 − 15) /
         * 2 = 532.5 before conversion. These write the activity's fields, not the adapter's.
         */
        private ResultDataAdapter() {
            int[] whArr = DensityUtils.getScreenWH(PickResultActivity.this);
            // 一行两个的Item
            itemWidth = DensityUtils.dip2px(PickResultActivity.this, (whArr[0] - 15) / 2f);
            itemHeight = itemWidth;

            // 主题
            topicWidth = whArr[0];
            topicHeight = DensityUtils.dip2px(PickResultActivity.this, 150f);
            // 专辑
            albumWidth = whArr[0];
            albumHeight = DensityUtils.dip2px(PickResultActivity.this, 250f);
        }

        @Override
        public int getCount() {
            // resultList is read live, so the count follows whichever list whenAsyncTaskFinished
            // last stored. A change needs notifyDataSetChanged or a new adapter.
            return resultList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Anything that is not an Album or Topic is treated as an item row and later cast to
            // List<Item>.
            Object obj = resultList.get(position);
            return (obj instanceof Album) ? VIEW_TYPE_ALBUM : (obj instanceof Topic) ? VIEW_TYPE_TOPIC
                    : VIEW_TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay 3, matching the three constants, so ListView keeps recycled views apart by
            // type and each loader receives only its own layout.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Hands the row to the loader for its type, which returns the bound view.
            int viewType = this.getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_ALBUM:
                    convertView = loadAlbum(convertView, position, albumWidth, albumHeight);
                    break;
                case VIEW_TYPE_TOPIC:
                    convertView = loadTopic(convertView, position, topicWidth, topicHeight);
                    break;
                case VIEW_TYPE_ITEM:
                    convertView = loadItems(convertView, position, itemWidth, itemHeight);
                    break;
            }
            return convertView;
        }
    }

    private class FilterItemOnclickListener implements OnClickListener {
        int currentShowing;

        private FilterItemOnclickListener(int currentShowing) {
            this.currentShowing = currentShowing;
        }

        @Override
        public void onClick(View v) {
            // Records the chosen tab so it is saved and passed on, then switches panels.
            PickResultActivity.this.filterType = currentShowing;
            switchFilterDrawable(currentShowing);
        }
    }

    private class FilterBnOnclickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The filter button toggles the popup: it hides it if showing, otherwise builds it
            // (the first time) and shows it.
            if (pwFilter != null && pwFilter.isShowing()) {
                filterDisappear();
            } else {
                filterAppear();
            }
        }
    }

    private class OrderItemOnclickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // 所有商品
            // 根据排序类型，重新查询resultList
            if (v.equals(rlOrderAll)) {
                // The clicked row is found by comparing against the three order views; any other
                // view keeps the previous order type.
                currentOrderType = 0;
            } else
            // 从高到低
            if (v.equals(rlOrderHighPrice)) {
                currentOrderType = 1;
            } else
            // 从低到高
            if (v.equals(rlOrderLowPrice)) {
                currentOrderType = 2;
            }
            // A new order drops the price band. The bounds are cleared, the list emptied, the page
            // reset and the adapter dropped, so the next response builds a fresh adapter. The
            // order type is not sent in the request; orderResults applies it when the response
            // arrives.
            maxPrice = null;
            minPrice = null;
            resultList.clear();
            page = 1;
            resultAdapter = null;
            queryResult(null, null);
            // The panel, band highlight and order highlight are reset to match, and then the popup
            // closes.
            filterType = 0;
            switchOrderViewDrawable(currentOrderType);
            currentPriceLevel = 0;
            switchPriceViewDrawable(currentPriceLevel);
            pwFilter.dismiss();

        }
    }

    private class PriceFilterItemOnclickListener implements OnClickListener {
        int type;

        private PriceFilterItemOnclickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Bands map to bounds: 0 none, 1 up to 100, 2 100–200, 3 200–500, 4 500–1000, 5 from
            // 1000. For example, band 3 sends min_price=200 and max_price=500.
            switch (type) {
                case 0:// 全部
                    minPrice = null; // 最低
                    maxPrice = null; // 最高
                    break;
                case 1:// 100以下
                    minPrice = null;
                    maxPrice = "100";
                    break;
                case 2:// 100-200
                    minPrice = "100";
                    maxPrice = "200";
                    break;
                case 3:// 200-500
                    minPrice = "200";
                    maxPrice = "500";
                    break;
                case 4:// 500-1000
                    minPrice = "500";
                    maxPrice = "1000";
                    break;
                case 5:// 1000以上
                    minPrice = "1000";
                    maxPrice = null;
                    break;
            }
            // As in the order listener, the list is cleared, paging restarts at page 1 and the
            // adapter is dropped before the query.
            resultList.clear();
            page = 1;
            resultAdapter = null;
            queryResult(minPrice, maxPrice);
            // 切换样式
            currentPriceLevel = type;
            switchPriceViewDrawable(type);
            // 排序样式恢复
            currentOrderType = 0;
            switchOrderViewDrawable(currentOrderType);
            PickResultActivity.this.filterType = 1;
            pwFilter.dismiss();
        }
    }

    private class BackToPickIndexOnclickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Same two-press rule as the back key.
            goBack();
        }
    }

    private class ToImmersionOnclickListener implements OnClickListener {
        /**
         * -1 means no item was chosen (the top bar button); cacheData then picks the first visible
         * item.
         */
        int id = -1;

        private ToImmersionOnclickListener(int id) {
            this.id = id;
        }

        private ToImmersionOnclickListener() {
        }

        @Override
        public void onClick(View v) {
            // The id and list are cached before leaving, so the return path can find the row.
            cacheData(id);
            Intent intent = new Intent(PickResultActivity.this, PickResultImmersionActivity.class);
            Bundle bundle = new Bundle();
            // Same keys as saveData, so the receiver gets the same query state.
            bundle.putString("tagIds", tagIds);
            bundle.putInt("page", page);
            bundle.putString("minPrice", minPrice);
            bundle.putString("maxPrice", maxPrice);
            bundle.putInt("currentOrderType", currentOrderType);
            bundle.putInt("currentPriceLevel", currentPriceLevel);
            bundle.putInt("filterType", filterType);
            intent.putExtras(bundle);

            // When the cached preference "curIsImmersion" is "Y", this screen returns the intent
            // with result code 1017 and finishes. Otherwise the immersion screen starts with
            // CLEAR_TOP for request 1014, and its return calls loadPickResult.
            String isImm = NullUtils.null2String(SharedPreferencesUtils.getCachePreferences(
                    PickResultActivity.this).getString("curIsImmersion", ""));
            if (isImm.equals("Y")){
                setResult(1017, intent);
                finish();
            }else{
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1014);
            }
            Log.d(TAG, "跳转挑选礼物结果沉浸式页面bundle=[" + bundle + "]");
        }
    }

}
