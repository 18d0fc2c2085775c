/*
 * Shows one shop item: it loads the item by id from /api/item/info, then fills a square image
 * pager with page dots, title, description, price and a purchase button, and builds a tab pager of
 * detail, comment and, for self-operated items, Q&A fragments. AndroidAnnotations injects the
 * extras and views and then runs the two @AfterViews methods; the network result arrives later in
 * whenAsyncTaskFinished, which sets item, the state that the purchase click, the tab pager and the
 * drawer all read. Scrolling of slGift drives a floating copy of the tab bar in rlTop, and tab
 * clicks or page changes scroll the content back to getTopBaseHeight() after a 200 ms delay.
 */
package com.pelmelio.sylvanas.item.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.ui.AutoMeasureHeightViewPager;
import com.pelmelio.sylvanas.common.ui.ObservableScrollView;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.common.ui.ScrollViewListener;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.init.activity.InternalWebViewActivity;
import com.pelmelio.sylvanas.init.helper.LoginStatusDetector;
import com.pelmelio.sylvanas.item.Listener.LlCommentBnOnclickListener;
import com.pelmelio.sylvanas.item.Listener.ToggleRelationOnclickListener;
import com.pelmelio.sylvanas.item.form.Img;
import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.item.form.ItemInfo;
import com.pelmelio.sylvanas.item.fragment.CommentListFragment;
import com.pelmelio.sylvanas.item.fragment.ConsultingFragment;
import com.pelmelio.sylvanas.item.fragment.ItemDetailFragment;
import com.pelmelio.sylvanas.item.fragment.ItemDetailPurchaseDrawerFragment;
import com.pelmelio.sylvanas.item.helper.SocialSharingHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.item_detail_activity)
public class ItemDetailActivity extends FragmentActivity implements
		WhenAsyncTaskFinishedNextSprint, ScrollViewListener,
		PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = ItemDetailActivity.class.getSimpleName();

	/**
	 * Item id from the "objectId" extra; it is sent as item_id, passed to the comment and like
	 * listeners through null2String, to the comment and Q&A fragments through null2Zero, and
	 * appended to the share link.
	 */
	@Extra("objectId")
	String itemId;
	
	/**
	 * Flag from the "pageFlag" extra, only passed on to ItemDetailFragment and to the purchase web
	 * view.
	 */
	@Extra("pageFlag")
	String pageFlag;

	@ViewById
	ImageView ivUp;

	@ViewById
	ImageView ivShare;
	/**
	 * Holds the share text, image and link set after a successful load; the share button's
	 * listener is an inner instance of this helper.
	 */
	SocialSharingHelper socialSharingHelper = new SocialSharingHelper();
	
	@ViewById
	RelativeLayout rlTop;

	@ViewById
	LinearLayout llTopTabs;

	@ViewById
	LinearLayout llAbsoluteMenu;

	@ViewById
	ImageView ivTopSplider1;

	@ViewById
	ImageView ivTopSplider2;

	@ViewById
	ImageView ivTopSplider3;

	@ViewById
	TextView tvTopDetailTitle;

	@ViewById
	TextView tvTopCommentTitle;

	@ViewById
	TextView tvTopConsulting;

	@ViewById
	TextView tvAbOrder;

	@ViewById
	TextView tvAbPay;

	@ViewById
	TextView tvAbExpress;

	@ViewById
	TextView tvAbExchange;

	@ViewById
	RelativeLayout llBns;

	@ViewById
	ImageView ivBottomLine;

	@ViewById
	LinearLayout llVpTabs;

	@ViewById
	ImageView ivSplider1;

	@ViewById
	ImageView ivSplider2;

	@ViewById
	ImageView ivSplider3;

	@ViewById
	TextView tvDetailTitle;

	@ViewById
	TextView tvCommentTitle;

	@ViewById
	TextView tvConsulting;

	@ViewById
	public ImageView ivLike;
	
	@ViewById
	public TextView tvPurchase;
	
	@ViewById
	public ImageView ivComment;

	@ViewById
	AutoMeasureHeightViewPager vpComment;

	@ViewById
	LinearLayout llGift;

	@ViewById
	LinearLayout llTop;

	@ViewById
	RelativeLayout rlRoot;

	@ViewById
	LinearLayout llIndex;

	@ViewById
	ViewPager vpImages;

	@ViewById
	ImageView ivVpBg;

	@ViewById
	TextView tvDesc;

	@ViewById
	TextView tvGiftTitle;

	@ViewById
	ObservableScrollView slGift;

	@ViewById
	LinearLayout llBottom;

	@ViewById
	TextView tvOriginPrice;

	@ViewById
	TextView tvPrice;

	/**
	 * Looked up from the layout in initComp, not created here; self-operated purchases open it,
	 * and onBackPressed closes it first.
	 */
	ItemDetailPurchaseDrawerFragment fgPurchaseDrawer;

	/**
	 * True while the floating tab bar is hidden, false after it has been shown; it starts false,
	 * so the hide branch of onSlScrollChanged has to run once before the show branch can.
	 */
	boolean showTop;

	/**
	 * Stays null until /api/item/info answers with code "0" and data; the purchase click listener
	 * reads it at click time.
	 */
	Item item;

	PagerAdapter itemPagerAdapter;

	/**
	 * Created with the activity, so the delayed scroll runnables posted to it run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	ItemDetailFragment itemDetailFragment;

	CommentListFragment commentListFragment;

	/**
	 * Only set for self-operated items; every other method that uses it checks for null first.
	 */
	ConsultingFragment consultingFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the shared ActivityStack singleton.
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page timing starts here and ends in onPause, so the two calls have to stay paired.
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // ，此方法必须调用
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);// ，此方法必须调用
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the two extras under the same keys they arrived with.
		outState.putString("objectId", itemId);
		outState.putString("pageFlag", pageFlag);
	}

	/**
	 * Pages of vpComment in tab order; initCommentTabPager replaces the list, and the adapter
	 * reads this field on every call, so it always serves the current list.
	 */
	List<Fragment> fragmentList = new ArrayList<Fragment>();

	/**
	 * Wires the static UI once views are injected; nothing here needs item, so it works before the
	 * item request returns.
	 */
	@AfterViews
	public void initComp() {

		tvConsulting.setText("Q&A");
		tvTopConsulting.setText("Q&A");

		// 设置图片高度
		int screenWidth = DensityUtils.getScreenWHpx(this)[0];

		// Makes the image pager square by setting its height to the screen width; each image view
		// later matches this by making its height equal to its own width.
		vpImages.getLayoutParams().height = screenWidth;

		// top_layout
		// 返回按钮
		ivUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each tab index has two title views, one in the floating bar and one inside the scrolled
		// content, and both lead to the same page: 0 detail, 1 comments, 2 Q&A.
		tvTopDetailTitle.setOnClickListener(new TabOnClickListener(0));

		tvDetailTitle.setOnClickListener(new TabOnClickListener(0));

		tvTopCommentTitle.setOnClickListener(new TabOnClickListener(1));

		tvCommentTitle.setOnClickListener(new TabOnClickListener(1));

		tvTopConsulting.setOnClickListener(new TabOnClickListener(2));

		tvConsulting.setOnClickListener(new TabOnClickListener(2));

		// Every scroll of slGift calls back into onScrollChanged, which decides which tab bar is
		// shown.
		slGift.setScrollViewListener(this);

		// 初始化购买栏
		fgPurchaseDrawer = (ItemDetailPurchaseDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fgPurchaseDrawer);
		
		//添加评论点击事件
		ivComment.setOnClickListener(new LlCommentBnOnclickListener(this,
				"item", NullUtils.null2String(itemId),
				1025));

		// The like toggle reports here; the heart icon changes only for one of the four follow
		// endpoints answering code "0" with a data map, and has_relation counts as true only when
		// its text is "true" in any letter case, so a missing value shows the empty heart.
		ivLike.setOnClickListener(new ToggleRelationOnclickListener("item",
				NullUtils.null2String(itemId), this,
				new WhenAsyncTaskFinished() {

					@SuppressWarnings("rawtypes")
					@Override
					public void whenAsyncTaskFinished(Map resMap, String url) {
						String errno = NullUtils.doubleStrToIntStr(resMap
								.get("code"));
						if ((url.equals("/api/people/do_item_follow")
								|| url.equals("/api/people/do_album_follow")
								|| url.equals("/api/people/do_topic_follow") || url
								.equals("/api/people/do_user_follow"))
								&& errno.equals("0")) {
							if (resMap.get("data") != null) {
								boolean hasRelation = Boolean.valueOf(NullUtils
										.null2String(((Map) resMap.get("data"))
												.get("has_relation")));
								if (hasRelation) {
									ivLike.setImageDrawable(getResources()
											.getDrawable(R.drawable.icon_heart_act_3));
								} else if (!hasRelation) {
									ivLike.setImageDrawable(getResources()
											.getDrawable(R.drawable.icon_heart_dft_3));
								}
							}
						}
					}
				}));
	}

	@Override
	public void onScrollChanged(View who, int l, int t, int oldl, int oldt) {

		onSlScrollChanged();
	}
	
	/**
	 * 切换topTabs
	 */
	private void onSlScrollChanged(){
		// Compares the screen y of the in-content tabs with the top bar: tabs at 300 and bar at 50
		// means the tabs are still below the bar, so the floating copy is hidden; once scrolling
		// brings the tabs to 40, above the bar's 50, the floating tabs, bottom line and white
		// background appear.
		int[] locScreen = new int[2];
		llVpTabs.getLocationOnScreen(locScreen); // 获取在当前窗口内的绝对坐标，含虚拟按键的偏移量
		int[] topScreen = new int[2];
		rlTop.getLocationOnScreen(topScreen);

		Log.e(TAG, "locScreen[1]=" + locScreen[1] + "  |  |  topScreen[1]="
				+ topScreen[1]);
		// showTop makes each branch run once per crossing instead of resetting the views on every
		// scroll event.
		if (locScreen[1] < topScreen[1] && showTop) {// 向上移动，顶部menu显示
			llTopTabs.setVisibility(View.VISIBLE);
			ivBottomLine.setVisibility(View.VISIBLE);

			rlTop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.white_pure));// 添加白色背景
			showTop = false;

			// On the Q&A page the four menu items are pinned while the floating bar is shown and
			// released again when it hides.
			if (vpComment.getCurrentItem() == 2) {
				showAbsoluteMenu();
			}

		} else if (locScreen[1] >= topScreen[1] && !showTop) {// 向下移动，顶部menu隐藏

			llTopTabs.setVisibility(View.INVISIBLE);
			ivBottomLine.setVisibility(View.INVISIBLE);

			rlTop.setBackgroundDrawable(getResources().getDrawable(
					android.R.color.transparent)); // 清除白色背景
			showTop = true;
			if (vpComment.getCurrentItem() == 2) {
				showRelativeMenu();
			}
		}

		// The Q&A fragment gets the bar's screen y on every scroll, whichever branch ran.
		if (consultingFragment != null) {
			consultingFragment.movingChosenMenuItems(topScreen[1]);
		}

	}

	/**
	 * Both scroll helpers post to the UI thread and act 200 ms later, so a layout requested just
	 * before the call, as in onPageSelected, can take place before the scroll position is applied.
	 */
	public void scrollTo(final int x, final int y) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				slGift.scrollTo(x, y);
			}
		}, 200);
	}

	public void smoothScrollTo(final int x, final int y) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				slGift.smoothScrollTo(x, y);
			}
		}, 200);
	}

	@AfterViews
	void queryItemInfo() {

		// Starts the page's only network request; the progress dialog shown here is stopped at the
		// top of whenAsyncTaskFinished, also when the result is null.
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("item_id", itemId);
		ProgressDialogLoader.showDefaultProgressDialog(this);
		new CommonAsyncHttpGetTaskNextSprint(requestMap, this,
				"/api/item/info", this, ItemInfo.class).execute();
	}

	@Override
	public void onBackPressed() {
		// A visible purchase drawer consumes the back press; only when it is closed does the
		// activity finish.
		if (fgPurchaseDrawer != null && fgPurchaseDrawer.showing) {
			fgPurchaseDrawer.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void whenAsyncTaskFinished(Object obj, String url) {
		// Stops the dialog before any check, so a null or failed response clears it too.
		ProgressDialogLoader.stopProgressDialog();
		// Stays true unless initSelfPurchase finds a self-operated item sold out.
		boolean couldPurchase = true;
		if (url.equals("/api/item/info")) {
			if (obj == null) {
				return;
			}
			ItemInfo itemInfo = (ItemInfo) obj;

			// Only code "0" with data fills the page. Anything else leaves the views as they were
			// inflated.
			if (itemInfo.getCode().equals("0") && itemInfo.getData() != null) {
				item = itemInfo.getData();

				// 评论列表相关
				if (item != null) {
					// Builds the tab pages first; they receive item and pageFlag through their
					// initFragment calls.
					initCommentTabPager();
					
				}

				String title = StringUtils.nullStrToEmpty(item.getTitle());
				String recommend = StringUtils.nullStrToEmpty(item
						.getRecommend());
				String purchaseUrl = StringUtils.nullStrToEmpty(item.getUrl());
				// The recommendation is passed through StringUtils.toDBC, then shown wrapped by
				// addDoubleQuotationMarks; the share text below uses the toDBC form without the
				// marks.
				recommend = StringUtils.toDBC(recommend);
				tvGiftTitle.setText(title);
				tvDesc.setText(StringUtils.addDoubleQuotationMarks(recommend,
						this));
				// 初始化图片滑动列表
				if (item.getImgs() != null && item.getImgs().size() > 0) {
					// The first image URL is stored on the item because the share setup below
					// reads it back; with no images it is not set here.
					item.setFirstImgUrl(NullUtils.null2String(item.getImgs()
							.get(0).getUrl()));
					itemPagerAdapter = new ItemImagesPagerAdapter(
							item.getImgs(), this, purchaseUrl);
					vpImages.setAdapter(itemPagerAdapter);
					vpImages.setOnPageChangeListener(new ImagesPagerOnPageChangeListener());
					// viewpager页码
					initImagesPageIndex(item.getImgs().size());
				}

				// Scrolls slGift back to the top after the same 200 ms delay that scrollTo uses.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						slGift.scrollTo(0, 0);
					}
				}, 200);
				String purchaseTitle = null;
				// Self-operated items are priced by initSelfPurchase and buy through the drawer;
				// others show item.getPrice() with two decimals, e.g. 9.5 as "9.50", and buy
				// through the web view.
				if (item.isIs_self()) {
					purchaseTitle = getResources().getString(
							R.string.purchase_bn_self_title);
					couldPurchase = initSelfPurchase(couldPurchase);

				} else {
					purchaseTitle = getResources().getString(
							R.string.purchase_bn_normal_title);

					String price = String.format("%.2f", item.getPrice());
					tvPrice.setText(price);
					
				}

				// 是否可以购买
				if (!couldPurchase) {
					tvPurchase.setText(getResources().getString(
							R.string.purchase_bn_soldout_title));
					tvPurchase.setOnClickListener(null);
					tvPurchase.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.gray_dark_1));

				} else {
					tvPurchase.setText(purchaseTitle);
					tvPurchase.setOnClickListener(new ToPurchaseOnclickListener(
							purchaseUrl, this));
				}

				// Sets the initial heart from the loaded relation; later changes come from the
				// like toggle callback in initComp.
				if (item.isHas_relation()) {
					ivLike.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_heart_act_3));
				} else {
					ivLike.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_heart_dft_3));
				}

				// 分享 URL
				String shareTargetUrl = "http://www.shop.example/item/"
						+ itemId;

				// 分享 title
				String shareTitle = String.format(getResources().getString(
						R.string.share_gift_to_wechat_title), title);

				// 分享内容content
				String shareContent = String.format(
						getResources().getString(
								R.string.share_gift_to_wechat_content),
						title, recommend, shareTargetUrl);
				
				// Share data is set only after a successful load, and the share button gets its
				// listener only here.
				socialSharingHelper.setShareInfo(shareContent, shareTitle,
						item.getFirstImgUrl(), shareTargetUrl, this);
				
				SocialSharingHelper.ToShareOnclickListener shareListener = socialSharingHelper.new ToShareOnclickListener(
						this);
				ivShare.setOnClickListener(shareListener);

			}
		}

	}

	/**
	 * 自营商品购买栏处理
	 */
	private boolean initSelfPurchase(boolean couldPurchase) {
		// Sets the item's unit price and the price views, prepares the drawer, and returns false
		// when the item is sold out or has a quantity limit with a quantity of 0 or less;
		// otherwise it returns the value passed in.
		if (item.isIs_sold_out()) {// 售空了，不能再买了

			couldPurchase = false;
		}
		// On discount the unit price is the discount price and the struck-through ￥ label shows
		// the normal price; a null price counts as 0.
		if (item.isIs_discount()) {// 折扣价格
			item.setUnit_price(NullUtils.null2DoubleZero(item.getDiscount_price()));
			tvPrice.setText("" + item.getUnit_price());

			tvOriginPrice.setText("￥"
					+ String.format(
							"%.2f",
							NullUtils.null2DoubleZero(item.getPrice())));
			// 中划线
			tvOriginPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tvOriginPrice.setVisibility(View.VISIBLE);

		} else {// 原价
			item.setUnit_price(NullUtils.null2DoubleZero(item.getPrice()));
			tvPrice.setText("" + (item.getUnit_price()));
			tvOriginPrice.setVisibility(View.GONE);
		}

		if (item.isIs_quantity_limit()
				&& item.getQuantity() <= 0) {// 售空了，不能再买了
			couldPurchase = false;
		}

		// Called after unit_price is set, so the drawer gets the item with its final price, even
		// when it cannot be bought.
		fgPurchaseDrawer.initFragment(item);
		// Re-reads the price text and formats it to two decimals: a unit price of 12.5 shown as
		// "12.5" becomes "12.50".
		tvPrice.setText(String.format("%.2f",
				NullUtils.null2DoubleZero(tvPrice.getText())));

		return couldPurchase;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	/**
	 * 图片页码
	 */
	private void initImagesPageIndex(int size) {

		// Clears old dots; with one image or none, no dots are added.
		llIndex.removeAllViews();

		if (size > 1) {
			RelativeLayout view;
			ImageView imageView;
			for (int i = 0; i < size; i++) {
				view = (RelativeLayout) LayoutInflater.from(this).inflate(
						R.layout.item_detail_pageindex_item, null);

				imageView = (ImageView) view.findViewById(R.id.ivIndex);
				if (i == 0) {// for selected item
					imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.black));
				} else {
					imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.gray_l2));
				}
				// ivIndex is detached from its inflated parent because a view that already has a
				// parent cannot be added to llIndex; the parent layout is then dropped.
				view.removeAllViews();
				llIndex.addView(imageView);
			}
		}
	}

	public int getTopBaseHeight() {

		// Scroll target for tab switches: the height of llTop plus the in-content tab row, less 2
		// px, e.g. 900 + 100 gives 998. Both heights read 0 before the first layout.
		int baseHeight = llTop.getHeight() + llVpTabs.getHeight() - 2;

		return baseHeight;

	}

	/**
	 * Resets all four menu items to gray text on white, then marks index 1 to 4 (tvAbOrder,
	 * tvAbPay, tvAbExpress, tvAbExchange in that order) with white text on black; any other index
	 * leaves all four unmarked.
	 */
	public void changeMenuItemsStyle(int menuItemIndex) {
		tvAbOrder.setTextColor(getResources().getColor(R.color.gray_dark_1)); // 字体颜色
		tvAbOrder.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_pure));// 背景色
		tvAbPay.setTextColor(getResources().getColor(R.color.gray_dark_1)); // 字体颜色
		tvAbPay.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_pure));// 背景色
		tvAbExpress.setTextColor(getResources().getColor(R.color.gray_dark_1)); // 字体颜色
		tvAbExpress.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_pure));// 背景色
		tvAbExchange.setTextColor(getResources().getColor(R.color.gray_dark_1)); // 字体颜色
		tvAbExchange.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_pure));// 背景色

		switch (menuItemIndex) {
		case 1:
			tvAbOrder.setTextColor(getResources().getColor(R.color.white_pure)); // 字体颜色
			tvAbOrder.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.black));// 背景色
			break;
		case 2:
			tvAbPay.setTextColor(getResources().getColor(R.color.white_pure)); // 字体颜色
			tvAbPay.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.black));// 背景色
			break;
		case 3:
			tvAbExpress
					.setTextColor(getResources().getColor(R.color.white_pure)); // 字体颜色
			tvAbExpress.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.black));// 背景色
			break;
		case 4:
			tvAbExchange
					.setTextColor(getResources().getColor(R.color.white_pure)); // 字体颜色
			tvAbExchange.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.black));// 背景色
			break;
		}

	}

	/**
	 * 初始化评论Tab（详情/评论/购物指南）
	 */
	private void initCommentTabPager() {

		// The minimum page height is the screen height minus the bottom bar, top bar and status
		// bar, plus 2 px: 1920 − (144 + 144 + 72 − 2) = 1562.
		int screenHeight = DensityUtils.getScreenWHpx(this)[1];
		int statusBarHeight = DensityUtils.getStatusBarHeight(this);

		int reduce = (int) (getResources().getDimension(R.dimen.bottom_bar_height)
				+ getResources().getDimension(R.dimen.top_bar_height)
				+ statusBarHeight - 2);

		int minHeight = screenHeight - reduce;

		// vpComment receives this height through init before any adapter is set.
		vpComment.init(minHeight);

		// A new list on each call; since the adapter reads the field, the pages it serves follow
		// this list.
		fragmentList = new ArrayList<Fragment>();
		// 详情
		itemDetailFragment = new ItemDetailFragment();
		itemDetailFragment.initFragment(item, pageFlag);
		fragmentList.add(itemDetailFragment);
		// 评论
		commentListFragment = new CommentListFragment();
		commentListFragment.initFragment("item",
				NullUtils.null2Zero(itemId));
		fragmentList.add(commentListFragment);
		// 咨询
		if (item.isIs_self()) {

			// Only self-operated items get a third Q&A page and visible Q&A titles; the four
			// pinned menu items forward clicks to the fragment with indices 1 to 4 and the shared
			// array of all four views.
			consultingFragment = new ConsultingFragment();
			consultingFragment.initFragment(NullUtils.null2Zero(itemId));

			fragmentList.add(consultingFragment);

			tvConsulting.setVisibility(View.VISIBLE);
			tvTopConsulting.setVisibility(View.VISIBLE);

			TextView[] textViews = { tvAbOrder, tvAbPay, tvAbExpress,
					tvAbExchange };
			tvAbOrder.setOnClickListener(consultingFragment.new MenuItemClickListener(
					1, textViews));

			tvAbPay.setOnClickListener(consultingFragment.new MenuItemClickListener(
					2, textViews));

			tvAbExpress.setOnClickListener(consultingFragment.new MenuItemClickListener(
					3, textViews));

			tvAbExchange.setOnClickListener(consultingFragment.new MenuItemClickListener(
					4, textViews));

		} else {
			// Other items keep two pages; the Q&A titles become invisible but keep their layout
			// space.
			tvConsulting.setVisibility(View.INVISIBLE);
			tvTopConsulting.setVisibility(View.INVISIBLE);
		}

		// A limit of 3 keeps all pages, of which there are at most three, alive while switching.
		vpComment.setOffscreenPageLimit(3);
		vpComment
				.setAdapter(new CommentTabViewPagerAdapter(
						getSupportFragmentManager()));
		vpComment.setCurrentItem(0);
		vpComment.setOnPageChangeListener(new CommentPagerOnPageChangeListener());

	}

	/**
	 * 底部滑动条动画
	 */
	public void slidingAnimation(int index) {
		// Each tab is tested on its own, so both title copies of the selected index turn black
		// with their underline shown while the others turn gray; an index outside 0 to 2 grays all
		// three.
		if (index == 0) {
			// 设置字体颜色
			tvTopDetailTitle.setTextColor(getResources().getColor(R.color.black));
			tvDetailTitle.setTextColor(getResources().getColor(R.color.black));
			// 设置splider
			ivTopSplider1.setVisibility(View.VISIBLE);
			ivSplider1.setVisibility(View.VISIBLE);
		} else {
			tvTopDetailTitle.setTextColor(getResources().getColor(
					R.color.gray_l2));
			tvDetailTitle.setTextColor(getResources().getColor(
					R.color.gray_l2));
			// 设置splider
			ivTopSplider1.setVisibility(View.INVISIBLE);
			ivSplider1.setVisibility(View.INVISIBLE);
		}

		if (index == 1) {
			// 设置字体颜色
			tvTopCommentTitle.setTextColor(getResources().getColor(
					R.color.black));
			tvCommentTitle.setTextColor(getResources().getColor(
					R.color.black));
			// 设置splider
			ivTopSplider2.setVisibility(View.VISIBLE);
			ivSplider2.setVisibility(View.VISIBLE);
		} else {
			tvTopCommentTitle.setTextColor(getResources().getColor(
					R.color.gray_l2));
			tvCommentTitle.setTextColor(getResources().getColor(
					R.color.gray_l2));
			// 设置splider
			ivTopSplider2.setVisibility(View.INVISIBLE);
			ivSplider2.setVisibility(View.INVISIBLE);
		}

		if (index == 2) {
			// 设置字体颜色
			tvTopConsulting
					.setTextColor(getResources().getColor(R.color.black));
			tvConsulting.setTextColor(getResources().getColor(R.color.black));
			// 设置splider
			ivTopSplider3.setVisibility(View.VISIBLE);
			ivSplider3.setVisibility(View.VISIBLE);
		} else {
			tvTopConsulting.setTextColor(getResources().getColor(
					R.color.gray_l2));
			tvConsulting.setTextColor(getResources().getColor(
					R.color.gray_l2));
			// 设置splider
			ivTopSplider3.setVisibility(View.INVISIBLE);
			ivSplider3.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Serves fragments from fragmentList by position; the page count is that list's size, two or
	 * three.
	 */
	public class CommentTabViewPagerAdapter extends FragmentPagerAdapter {

		public CommentTabViewPagerAdapter(FragmentManager fm) {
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
	}

	public class CommentPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Updates the tab styling, pins the Q&A menu only on page 2, then scrolls the content
			// so the tabs sit at getTopBaseHeight().
			slidingAnimation(position);
			if (position != 2) {
				showRelativeMenu();
			} else {
				showAbsoluteMenu();
			}

			// Asks vpComment for a new layout pass now; the scroll below runs 200 ms later.
			vpComment.requestLayout();

			int baseHeight = getTopBaseHeight();

			smoothScrollTo(0, baseHeight);
		}
	}

	private void showAbsoluteMenu() {
		// Without a Q&A fragment, as for items that are not self-operated, both menu methods do
		// nothing.
		if (consultingFragment != null) {
			// 暂停滑动
			consultingFragment.topTabsStopScrolling();
			// 显示隐藏topTabs
			llAbsoluteMenu.setVisibility(View.VISIBLE);
		}
	}

	private void showRelativeMenu() {
		if (consultingFragment != null) {
			// 恢复滑动
			consultingFragment.topTabsResumeScrolling();
			// 隐藏topTabs
			llAbsoluteMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Scrolls to the tab row and switches page; when the page actually changes, onPageSelected
	 * posts the same scroll again.
	 */
	private class TabOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TabOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			int baseHeight = getTopBaseHeight();

			smoothScrollTo(0, baseHeight);
			vpComment.setCurrentItem(index);
		}
	}

	/**
	 * Creates one image view per Img on demand and removes it when the pager drops it; the view
	 * itself is the page key, which isViewFromObject checks by identity.
	 */
	private class ItemImagesPagerAdapter extends PagerAdapter {

		private List<Img> imgs;

		private Context context;

		private String purchaseUrl;

		public ItemImagesPagerAdapter(List<Img> imgs, Context context,
				String purchaseUrl) {
			this.imgs = imgs;
			this.context = context;
			this.purchaseUrl = purchaseUrl;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			Img img = imgs.get(position);

			final String url = NullUtils.null2String(img.getUrl());

			// Image metadata, crop fields included, is handed to ImageUtils.loadImages together
			// with the target size.
			final Map<String, Object> imgData = new HashMap<String, Object>();
			imgData.put("name", img.getName());
			imgData.put("url", img.getUrl());
			imgData.put("width", img.getWidth());
			imgData.put("height", img.getHeight());
			imgData.put("crop_height", img.getCrop_height());
			imgData.put("crop_width", img.getCrop_width());
			imgData.put("crop_origin_x", img.getCrop_origin_x());
			imgData.put("crop_origin_y", img.getCrop_origin_y());

			final ImageView imageView = new ImageView(context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (!StringUtils.isEmpty(url)) {

				// The load waits for the first layout, when the view has a width; the listener
				// removes itself so it runs once per view.
				ViewTreeObserver vto = imageView.getViewTreeObserver();

				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						int width = imageView.getWidth();
						// Height equals width, so the requested size is square, matching the pager
						// height set in initComp.
						int height = width;

						imageView.getLayoutParams().height = height;

						ImageUtils.loadImages(context, imageView, url, width,
								height, imgData);

						// The pager background is hidden as soon as the first page with a URL has
						// laid out.
						if (ivVpBg.getVisibility() == View.VISIBLE) {

							ivVpBg.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
			// Tapping an image acts like the purchase button, whatever couldPurchase was.
			imageView.setOnClickListener(new ToPurchaseOnclickListener(
					purchaseUrl, ItemDetailActivity.this));

			container.addView(imageView, 0);
			return imageView;
		}

		@Override
		public int getCount() {

			return imgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

	}

	/**
	 * Does nothing unless LoginStatusDetector reports a login; then a self-operated item opens the
	 * drawer and any other opens InternalWebViewActivity with the purchase URL, a fixed title and
	 * pageFlag.
	 */
	private class ToPurchaseOnclickListener implements View.OnClickListener {

		String purchaseUrl;

		Activity activity;

		private ToPurchaseOnclickListener(String purchaseUrl, Activity activity) {
			this.purchaseUrl = purchaseUrl;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (LoginStatusDetector.checkLoginStatus(ItemDetailActivity.this)) {

				if (item.isIs_self()) {// 自营

					fgPurchaseDrawer.show();

				} else {

					Intent intent = new Intent(activity,
							InternalWebViewActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("url", purchaseUrl);

					String title = getString(R.string.gift_purchase_title);
					bundle.putString("title", title);
					bundle.putString("pageFlag", pageFlag);

					intent.putExtras(bundle);

					activity.startActivity(intent);
				}
			}
		}
	}

	public class ImagesPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Marks the dot at the selected position; with a single image llIndex is empty and the
			// loop does nothing.
			for (int i = 0; i < llIndex.getChildCount(); i++) {
				ImageView currentView = (ImageView) llIndex.getChildAt(i);
				if (i == position) {
					currentView.setImageDrawable(getResources().getDrawable(
							R.drawable.black));
				} else {
					currentView.setImageDrawable(getResources().getDrawable(
							R.drawable.gray_l2));
				}
			}

		}
	}

	/**
	 * 实现OnScrollChangedListener接口
	 */
	private class SlGiftOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
		/**
		 * Routes a ViewTreeObserver scroll notification into the same onSlScrollChanged logic that
		 * the slGift listener uses.
		 */
		@Override
		public void onScrollChanged() {

			onSlScrollChanged();
		}

	}

}
