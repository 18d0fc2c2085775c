/*
 * Shows two ItemListFragment pages for the user in the "userId" extra, inside a ViewPager under a
 * two-tab header. The follow list sits at page 0 and the manage list at page 1. Tapping the left
 * tab shows page 0 and the right tab page 1, while a swipe calls tabHeaderHelper.loadAnimation
 * with the new page index. userId is written to and read from the saved state.
 */
package com.pelmelio.sylvanas.item.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.baseclass.BaseFragmentActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.fragment.ItemListFragment;
import com.pelmelio.sylvanas.item.helper.TabHeaderHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ItemListActivity extends BaseFragmentActivity {
    List<Fragment> fragmentList = new ArrayList<>();

    @InjectId()
    LinearLayout rlRoot;
    @InjectId()
    ViewPager vpItem;
    TabHeaderHelper tabHeaderHelper = new TabHeaderHelper();

    ItemListFragment itemManageFragment;
    ItemListFragment itemFollowFragment;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_list_activity);
        ActivityStack.getInstance().addActivity(this);
        // init runs after setContentView, so the views it injects and uses already exist.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void init() {
        // userId stays null when the intent has no extras; otherwise null2String turns a missing
        // value into its default.
        if (getIntent() != null && getIntent().getExtras() != null) {
            userId = NullUtils.null2String(getIntent().getExtras().getString("userId"));
        }
        ParseAnnotationUtils.autoInjectFieldsId(this);
        TopbarHelper.init(this, rlRoot, getString(R.string.gift_title), View.VISIBLE, null, null, View.INVISIBLE, null);
        initViewPager();
        // Set up after the pager because its tab listeners move vpItem.
        tabHeaderHelper.init(this, rlRoot, getString(R.string.item_tab_left),
                new TabOnClickListener(0), getString(R.string.item_tab_right),
                new TabOnClickListener(1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("userId", userId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so init has already read userId from the intent; this only resets
        // the field.
        userId = savedInstanceState.getString("userId");
    }

    private void initViewPager() {
        fragmentList = new ArrayList<Fragment>();
        itemManageFragment = new ItemListFragment();
        itemManageFragment.initData("/api/people/items_manage", userId);
        itemFollowFragment = new ItemListFragment();
        itemFollowFragment.initData("/api/people/items_follow", userId);

        // List order fixes page indices: follow is page 0, manage is page 1, matching the tab
        // indices 0 and 1.
        fragmentList.add(itemFollowFragment);
        fragmentList.add(itemManageFragment);
        vpItem.setAdapter(new ItemViewPagerAdapter(getSupportFragmentManager()));
        vpItem.setCurrentItem(0);
        vpItem.setOnPageChangeListener(new ItemPagerOnPageChangeListener());
    }

    public class ItemViewPagerAdapter extends FragmentPagerAdapter {

        public ItemViewPagerAdapter(FragmentManager fm) {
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

    public class ItemPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab header in step when the user swipes instead of tapping a tab.
            tabHeaderHelper.loadAnimation(position);
        }
    }

    /**
     * Holds the page index its tab switches the pager to.
     */
    private class TabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public TabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            vpItem.setCurrentItem(index);
        }
    }
}
