/*
 * Shows gift-pick results one item per page in a fragment pager, and fetches the next page of
 * results when the user reaches the last page. The query values (tag ids, price bounds, page,
 * ordering and filter) come from the launch intent, the saved state, or the list screen's result,
 * and are saved back with the instance state. Results are shared with the list screen through a
 * cache: the cached list and selected item id seed the pager here, and cacheData writes them back
 * before switching screens. fragmentList is the single source for the adapter, the title bar and
 * page selection.
 */
package com.pelmelio.sylvanas.pick.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.ui.PagerContainer;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.form.Album;
import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.item.form.Topic;
import com.pelmelio.sylvanas.pick.cache.FacebookResultCache;
import com.pelmelio.sylvanas.pick.form.result.FacebookResult;
import com.pelmelio.sylvanas.pick.fragment.PickResultImmersionFragment;
import com.pelmelio.sylvanas.pick.helper.PickResultHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 挑选礼物结果列表,沉浸式
 * */
public class PickResultImmersionActivity extends FragmentActivity implements WhenAsyncTaskFinishedNextSprint, PagerContainer.SecondaryPageChangeListener {
	private static final String TAG = PickResultImmersionActivity.class.getSimpleName();
	/**
	 * Holds the last response received. It is replaced on every callback for the result URL that
	 * brings a non-null object.
	 */
	FacebookResult facebookResult;			
	@InjectId PagerContainer pagerContainer;
	public ViewPager vpImmersion;
	ItemsPagerAdapter itemsPagerAdapter;

	/**
	 * Read from the cache when the activity is constructed. A null value means nothing was cached.
	 * Entries are either Album or Topic objects or lists of Item, which is the shape getItemsList
	 * expects.
	 */
	private List resultList = FacebookResultCache.getWeakRefResultList();
	/**
	 * Holds one fragment per result item, in pager order. The adapter reads this list directly, so
	 * any change must be followed by notifyDataSetChanged.
	 */
	public List<Fragment> fragmentList = new ArrayList<Fragment>();
	String tagIds;
	private String minPrice;
	private String maxPrice;
	/**
	 * These values are only carried through bundles. The ordering value is also passed to
	 * PickResultHelper when new results are merged.
	 */
	private int currentOrderType = 0;
	private int currentPriceLevel = 0;
	private int filterType = 0;
	/**
	 * Time in ms of the last back press that showed the repick toast. It is 0 until the first
	 * press.
	 */
	private long lastTimeBack;
	
	/**
	 * Next page to request. It starts at 1 and advances only when a response brings items.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	int screenWidht;
	int screenHeight;
	
	@InjectId
	RelativeLayout rlRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, so it comes ahead of everything
		// else.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pick_result_immersion_activity);

		// Launch extras take precedence. The saved state is read only when the intent carries no
		// extras.
		if(getIntent() != null && getIntent().getExtras() != null){
			initData(getIntent().getExtras());
		} else {
			restoreData(savedInstanceState);
		}
		// initComp runs after the data is set because queryResult and loadPickResult depend on
		// tagIds, the price bounds and page.
		initComp();
		
		SharedPreferencesUtils.setCachePreferences(this, "isImmersion", "Y");
		ActivityStack.getInstance().addActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1016 is the list screen opened from the top-bar list button. Its returned extras
		// replace the query, and the pager is rebuilt from resultList.
		if(requestCode==1016) {
			if(data != null && data.getExtras() != null) {
				
				// Clearing the fragments and notifying first empties the pager. Because
				// getItemPosition returns POSITION_NONE, every old page is dropped.
				fragmentList.clear();
				if(itemsPagerAdapter != null) {
					itemsPagerAdapter.notifyDataSetChanged();
				}
				
				initData(data.getExtras());
				loadPickResult();
			}
		} else if(resultCode == 1018) {

			// Result code 1018 carries hasRelation, which is forwarded to the fragment on the
			// current page.
			boolean hasRelation = data.getExtras().getBoolean("hasRelation");
			if(fragmentList != null && vpImmersion != null) {
				PickResultImmersionFragment fragment = (PickResultImmersionFragment) fragmentList.get(vpImmersion.getCurrentItem());
				fragment.amILike(hasRelation);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override  
	public void onResume() { 
		super.onResume() ;
		
		 // 统计activity
		MobclickAgent.onPageStart(this.getClass().getSimpleName()) ;
		MobclickAgent.onResume(this);
	} 
	@Override
	public void onPause() { 
		super.onPause() ;
		
		 // 统计activity
		MobclickAgent.onPageEnd(this.getClass().getSimpleName()) ;
		MobclickAgent.onPause(this);
	} 

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//onSaveInstanceState是用来保存Activity的状态的,可以通过该方法保存当前的状态

		outState = saveData(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	private void goBack() {
		// A second back press within 2000 ms of the previous one leaves the screen. For example,
		// presses at t=0 and t=1500 ms exit. With presses at t=0 and t=2500 ms, the second press
		// only shows the toast again.
		long currentTime = new Date().getTime();
		if((lastTimeBack+2*1000) >= currentTime){
			// Clears the result cache and closes all stacked activities, then shows the index
			// screen on its PICK page. CLEAR_TOP removes any activities above an existing index
			// instance.
			FacebookResultCache.clear();
			
			Intent intent = new Intent(this, IndexActivity_.class);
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
	
	public void initComp() {
		// Field injection must run before TopbarHelper and initViewPager, because both use rlRoot
		// and pagerContainer.
		ParseAnnotationUtils.autoInjectFieldsId(this);
		// 标题栏
		TopbarHelper.init(
				this, 
				rlRoot, 
				getString(R.string.pick_title),
				View.VISIBLE, 
				new BackToPickIndexOnclickListener(),
				getResources().getDrawable(R.drawable.icon_tolist_1),
				View.VISIBLE, 
				new ToResultListOnclickListener()
				);	
		
		//获得设备屏幕大小,单位px
		int[] wh = DensityUtils.getScreenWHpx(this);
		screenWidht = wh[0];
		screenHeight = wh[1];
		
		initViewPager();
		
		// A null list means nothing was cached, so the first page is fetched, within the price
		// bounds given. Otherwise the pager is built from the cached list.
		if(resultList == null) {
			// 获取结果列表
			resultList = new ArrayList();
			queryResult(minPrice,maxPrice);
		} else {	
			// 装载结果
			loadPickResult();
		}
		
	}
	
	public void initData(Bundle bundle) {		
		Log.d(TAG, "传入数据bundle=["+ bundle +"]");
		if(bundle != null) {
			//其他地方传入的数值		
			tagIds = bundle.getString("tagIds");
			minPrice = bundle.getString("minPrice");
			maxPrice = bundle.getString("maxPrice");
			//需要初始化的数值
			page = bundle.getInt("page") == 0 ? 1 : bundle.getInt("page");	
			currentOrderType = bundle.getInt("currentOrderType");
			currentPriceLevel = bundle.getInt("currentPriceLevel");
			filterType = bundle.getInt("filterType");
		}
	}
	
	/**
	 * Uses the same keys and defaults as initData, but reads them from the saved state. A null
	 * bundle leaves the field defaults unchanged.
	 */
	public void restoreData(Bundle bundle){
		//重新进入的,restore值
		Log.d(TAG, "恢复数据bundle=["+ bundle +"]");
		if(bundle != null) {

			tagIds = bundle.getString("tagIds");
			minPrice = bundle.getString("minPrice");
			maxPrice = bundle.getString("maxPrice");
			page = bundle.getInt("page") == 0 ? 1 : bundle.getInt("page");
			currentOrderType = bundle.getInt("currentOrderType");
			currentPriceLevel = bundle.getInt("currentPriceLevel");
			filterType = bundle.getInt("filterType");
			
		}
	}
	
	/**
	 * Writes the same keys that initData and restoreData read, so the query survives the activity
	 * being recreated.
	 */
	public Bundle saveData(Bundle bundle){
		bundle.putString("tagIds", tagIds);
		bundle.putString("minPrice", minPrice);
		bundle.putString("maxPrice", maxPrice);
		bundle.putInt("currentOrderType", currentOrderType);
		bundle.putInt("currentPriceLevel", currentPriceLevel);
		bundle.putInt("filterType", filterType);
		bundle.putInt("page", page);
		
		return bundle;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void whenAsyncTaskFinished(Object obj, String httpUrl) {
		// The progress dialog is stopped on every callback, including ones for other URLs or with
		// a null result.
		ProgressDialogLoader.stopProgressDialog();
		if (httpUrl.equals("/api/facebook/result") && obj != null) {
			facebookResult = (FacebookResult) obj;
			// A response counts only when its code is "0" and its item list is non-empty. In that
			// case page advances, resultList is replaced by the merge from orderResults, and the
			// new items are appended as pages.
			if(facebookResult.getCode().equals("0")){
				if(facebookResult.getData().getItem_list() != null 
						&& facebookResult.getData().getItem_list().size() > 0) {
					page++;
					
					resultList = PickResultHelper.orderResults(currentOrderType, facebookResult, new ArrayList(), resultList);
			
					List<Item> itemsList = facebookResult.getData().getItem_list();		
					loadViewPager(itemsList);
				}
			}
		}
	}
	
	private class BackToPickIndexOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			goBack();
		}
	}
	
	private class ToResultListOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Caching first lets the list screen read the current item id and the results.
			cacheData();
			Intent intent = new Intent(PickResultImmersionActivity.this, PickResultActivity.class);
			Bundle bundle = new Bundle();
			
			bundle.putString("tagIds", tagIds);
			bundle.putInt("page", page);
			bundle.putString("minPrice", minPrice);
			bundle.putString("maxPrice", maxPrice);
			bundle.putInt("currentOrderType", currentOrderType);
			bundle.putInt("currentPriceLevel", currentPriceLevel);
			bundle.putInt("filterType", filterType);
			
			intent.putExtras(bundle);
			
			// 判断上个是不是沉浸式视图
			if(NullUtils.null2String(SharedPreferencesUtils
					.getCachePreferences(PickResultImmersionActivity.this)
					.getString("curIsImmersion", "")).equals("Y")){
				// Request code 1016 is the one handled in onActivityResult when the list screen
				// returns.
				PickResultImmersionActivity.this.startActivityForResult(intent, 1016);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Log.d(TAG, "跳转挑选礼物结果列表页面bundle=["+bundle+"]");
			} else {
				//直接结束沉浸式页面,返回原结果列表界面
				PickResultImmersionActivity.this.finish();
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		//滑到最后一页,加载下一页列表,扩充沉浸式大小
        if(position == fragmentList.size()-1) {
        	queryResult(minPrice,maxPrice);
        }
       
        PickResultImmersionFragment fragment = (PickResultImmersionFragment) fragmentList.get(position);
        TopbarHelper.setTitle(rlRoot, fragment.item.getTitle());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/**按种类和价格区间查询结果,每页大小为pageSize*/
	private void queryResult(String min_price, String max_price) {
		Map requestMap = new HashMap();
		
		requestMap.put("tag_ids", tagIds);
		requestMap.put("page", page);
		requestMap.put("page_size", pageSize);
		
		if(!NullUtils.null2String(min_price).equals("")) {
			requestMap.put("min_price", min_price);
		}
		
		if(!NullUtils.null2String(max_price).equals("")) {
			requestMap.put("max_price", max_price);
		}
		
		ProgressDialogLoader.showDefaultProgressDialog(this);
		new CommonAsyncHttpGetTaskNextSprint(requestMap, this
				, "/api/facebook/result", this, FacebookResult.class).execute();
	}
	
	/***
	 * 将当前选中的item id和结果列表缓存起来,以便在列表界面显示用户刚才停留的点
	 */
	private void cacheData() {
    	// The value -1 is cached when there is no pager or it has no fragments.
    	int id = -1;
    	if(vpImmersion != null 
    			&& fragmentList != null 
    			&& fragmentList.size() > 0) {
    		int position = vpImmersion.getCurrentItem();
    		PickResultImmersionFragment fragment = (PickResultImmersionFragment) fragmentList.get(position);
    		id = fragment.item.getId();
    	}
    	Log.d(TAG, "当前选中的item id = ["+id+"], 存入缓存");
    	FacebookResultCache.setWeakRefId(id);
    	FacebookResultCache.setWeakRefResultList(resultList);
    }
	
	// 初始化viewPager
	private void initViewPager() {
		pagerContainer.setSecondaryPageChangeListener(this);

		vpImmersion = pagerContainer.getViewPager();
		
		//计算viewPagerWidth
        int windowWidth = DensityUtils.getScreenWHpx(this)[0] ;	//当前屏幕宽度
		int gutter = DensityUtils.dip2px(this, 50.0F);	//左右裕量
		// The pager is made narrower than the screen by the gutter. For example, a 1080 px screen
		// with a 150 px gutter gives a 930 px pager.
		int vpWidth = windowWidth - gutter;			//vp宽度 = 容器宽度 - 左右裕量
		
		vpImmersion.getLayoutParams().width = vpWidth;

        vpImmersion.setPageMargin(DensityUtils.dip2px(this, 15.0F));
        // Turning off child clipping, together with the page margin and the reduced width, lets
        // neighbouring pages draw beside the current one.
        vpImmersion.setClipChildren(false);
        // Keeps three pages alive on each side of the current one.
        vpImmersion.setOffscreenPageLimit(3);
	}
	
	private void changeCoverAlpha() {
		int position = vpImmersion.getCurrentItem();
		PickResultImmersionFragment fragmentOfper, fragmentOfcur, fragmentOfnext;
		
		if(position > 0) {
			fragmentOfper = (PickResultImmersionFragment) fragmentList.get(position - 1);				
		}
		
		fragmentOfcur = (PickResultImmersionFragment)fragmentList.get(position);
		
		if(vpImmersion.getAdapter().getCount() > position + 1){
			fragmentOfnext = (PickResultImmersionFragment)fragmentList.get(position+1);
		}
	}
	
	/**
	 * Appends one fragment per item, and creates the adapter on first use or notifies it on later
	 * calls. The title then follows whichever fragment is currently shown.
	 */
	private void loadViewPager(List<Item> itemsList) {
        //先为每个item塞入一个fragment
		for(int i = 0 ; i < itemsList.size() ; i++) {
			Item item = itemsList.get(i);
			
			PickResultImmersionFragment fragment = new PickResultImmersionFragment();
			fragment.item = item;
			
			fragmentList.add(fragment);
		}
		
		if(itemsPagerAdapter == null) {
			itemsPagerAdapter = new ItemsPagerAdapter(getSupportFragmentManager());
			vpImmersion.setAdapter(itemsPagerAdapter);
		} else {
			itemsPagerAdapter.notifyDataSetChanged();
		}
		
		if(fragmentList.size() > 0){
			PickResultImmersionFragment fragment = (PickResultImmersionFragment)fragmentList.get(vpImmersion.getCurrentItem());
			String title = fragment.item.getTitle();
			TopbarHelper.setTitle(rlRoot, title);
		}
	}
	
	/**
	 * Builds pages from the cached results and moves to the cached item's position, or to position
	 * 0 when that item is not found.
	 */
	private void loadPickResult() {
		List<Item> itemsList = getItemsList();
		
		loadViewPager(itemsList);
		int position = calculatePositionById(FacebookResultCache.getWeakRefId());
		vpImmersion.setCurrentItem(position,true);
	}
	
	private List<Item> getItemsList() {
		List<Item> itemsList = new ArrayList<Item>();
		
		if(resultList != null){
			for(int i=0;i<resultList.size();i++){
				Object obj = resultList.get(i);
				//热门专题或者礼物专辑内容不装入沉浸式
				if(obj instanceof Album || obj instanceof Topic){
					continue;
				} else {
					// Every entry that is not an Album or Topic is cast to List<Item>, and its
					// items are appended in order.
					List<Item> items = (List<Item>) resultList.get(i);
					itemsList.addAll(items);
				}
			}
		}
		
		return itemsList;
	}
	
	/**
	 * Searches linearly for the first fragment whose item id equals id. A null id or no match
	 * returns 0.
	 */
	private int calculatePositionById(Integer id) {
		if(fragmentList == null || id == null){
			
		} else {
			for(int i=0;i< fragmentList.size(); i++){
				PickResultImmersionFragment fragment = (PickResultImmersionFragment) fragmentList.get(i);
				Item item = fragment.item;
				if(id.equals(item.getId())) {
					Log.d(TAG, "沉浸式数据对应序列=["+i+"]");
					return i;
				}
			}
		}
		Log.d(TAG, "沉浸式数据,无对应序列,返回0");
		return 0;
	}
	
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView tx = new TextView(PickResultImmersionActivity.this);
			tx.setText("Item " + position);
			tx.setGravity(Gravity.CENTER);
			tx.setBackgroundColor(Color.argb(255, position * 50, position * 10, position * 50));
			tx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(tx);
			return tx;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return 15;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Serves fragments straight from fragmentList and reports its size as the page count.
	 */
	private class ItemsPagerAdapter extends FragmentStatePagerAdapter {
		public ItemsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			 // POSITION_NONE makes each notifyDataSetChanged recreate all pages, so a cleared or
			 // extended fragmentList is shown right away.
			 return PagerAdapter.POSITION_NONE;
		}
	}
}
