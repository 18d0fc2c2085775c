/*
 * Shows a user's topics on two swipeable pages, followed topics first and managed topics second,
 * each a TopicListFragment bound to its own endpoint and the user id. init reads the user id from
 * the extras, binds the views, sets up the top bar and builds the pager. It labels the second tab
 * differently when that id matches the logged-in user's stored id. Tab clicks move the pager, and
 * page changes move the tab header's animation, keeping the two in step. Page start and end are
 * reported to analytics in onResume and onPause.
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
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.fragment.TopicListFragment;
import com.pelmelio.sylvanas.item.helper.TabHeaderHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseFragmentActivity{
    @InjectId
    LinearLayout rlRoot;

    /**
     * Id of the user whose topics are listed, from the "userId" extra; it is passed to both
     * fragments.
     */
    String userId;
    @InjectId
    ViewPager vpTheme;
    /**
     * List order sets the page index: 0 is the followed list and 1 the managed list.
     */
    List<Fragment> fragmentList = new ArrayList<Fragment>();
    TopicListFragment topicManageFragment;
    TopicListFragment topicFollowFragment;

    TabHeaderHelper tabHeaderHelper = new TabHeaderHelper();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_list_activity);
        ActivityStack.getInstance().addActivity(this);
        init();


    }


    @Override
    public void init() {
        // userId must be read before initViewPager hands it to the fragments.
        if (null != getIntent() && null != getIntent().getExtras()) {
            userId = NullUtils.null2String(getIntent().getExtras().getString("userId"));
        }
        // The @InjectId views are filled before TopbarHelper and initViewPager use rlRoot and
        // vpTheme.
        ParseAnnotationUtils.autoInjectFieldsId(this);
        TopbarHelper.init(this, rlRoot, getString(R.string.idea_title_2), View.VISIBLE, null, null, View.INVISIBLE, null);
        initViewPager();
        // This local shadows the field: it holds the logged-in user's id, and the field holds the
        // viewed user's. A null field makes the friend label win.
        String userId = SharedPreferencesUtils.getUserInfoPreferences(this, "id");
        if (userId.equals(this.userId))
            tabHeaderHelper.init(this, rlRoot, getString(R.string.idea_tab_left), new TabOnClickListener(0),
                    getString(R.string.idea_tab_right), new TabOnClickListener(1));
        else
            tabHeaderHelper.init(this, rlRoot, getString(R.string.idea_tab_left), new TabOnClickListener(0),
                    getString(R.string.idea_tab_right_friend), new TabOnClickListener(1));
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
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("userId", userId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the fragments built in init keep the userId from the intent;
        // only the field is updated.
        userId = savedInstanceState.getString("userId");
    }

    private void initViewPager() {
        fragmentList = new ArrayList<Fragment>();
        topicManageFragment = new TopicListFragment();
        topicManageFragment.initData("/api/people/topics_manage", userId);
        topicFollowFragment = new TopicListFragment();
        topicFollowFragment.initData("/api/people/topics_follow", userId);

        // Followed first, so the left tab (index 0) shows followed topics and the right tab (index
        // 1) managed ones.
        fragmentList.add(topicFollowFragment);
        fragmentList.add(topicManageFragment);
        vpTheme.setAdapter(new TopicViewPagerAdapter(getSupportFragmentManager()));
        vpTheme.setCurrentItem(0);
        vpTheme.setOnPageChangeListener(new TopicPagerOnPageChangeListener());
    }


    /**
     * Returns the instances prebuilt in fragmentList rather than creating fragments per position.
     */
    public class TopicViewPagerAdapter extends FragmentPagerAdapter {


        public TopicViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return fragmentList.get(pos);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }


    public class TopicPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Moves the tab header's indicator to match a page reached by swiping or tapping.
            tabHeaderHelper.loadAnimation(pos);
        }
    }

    /**
     * Selects the pager page at the index given at construction; 0 and 1 are the two tabs.
     */
    private class TabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public TabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            vpTheme.setCurrentItem(index);
        }
    }


}
