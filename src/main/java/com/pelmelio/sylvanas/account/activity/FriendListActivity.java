/*
 * Shows a user's follow and fan lists as two pages of a ViewPager under a two-tab header. The
 * userId comes from the intent extras and is given to both FriendListFragment instances, each
 * bound to its own API path. The tab labels depend on whether that id matches the logged-in user's
 * id. Tab taps move the pager, and page changes drive the header animation, so the two stay in
 * step.
 */
package com.pelmelio.sylvanas.account.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.fragment.FriendListFragment;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.baseclass.BaseFragmentActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.helper.TabHeaderHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendListActivity extends BaseFragmentActivity {
    /**
     * Page built with the /api/people/users_fans path.
     */
    FriendListFragment friendFanFragment;
    /**
     * Page built with the /api/people/users_follow path.
     */
    FriendListFragment friendFollowFragment;
    @InjectId
    LinearLayout rlRoot;
    String userId;
    @InjectId
    ViewPager vpFriend;
    /**
     * Page order is position 0 for follow and position 1 for fans, and the adapter reads from this
     * list.
     */
    List<Fragment> fragmentList = new ArrayList();
    /**
     * Draws the two tabs and animates their indicator when the page changes.
     */
    TabHeaderHelper tabHeaderHelper = new TabHeaderHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list_activity);
        ActivityStack.getInstance().addActivity(this);
        initComp();
    }

    /**
     * Left empty; setup happens in initComp, which onCreate calls directly.
     */
    @Override
    protected void init() {
    }

    public void initComp() {
        // userId must be read before initViewPager, because both fragments receive it there.
        if (getIntent() != null && getIntent().getExtras() != null) {
            this.userId = NullUtils.null2String(getIntent().getExtras().getString("userId"));
        }
        // Fills the @InjectId fields rlRoot and vpFriend, which the calls below need.
        ParseAnnotationUtils.autoInjectFieldsId(this);
        TopbarHelper.init(this, this.rlRoot, getString(R.string.friend_title), View.VISIBLE, null, null, View.INVISIBLE, null);
        initViewPager();
        // If userId was never set, it is null; curUserId.equals(null) is then false, so the
        // other-user labels are chosen.
        String curUserId = SharedPreferencesUtils.getUserInfoPreferences(this, "id");
        // Own list and another user's list use different tab labels
        if (curUserId.equals(this.userId)) {
            // The left tab (index 0) shows the follow page and the right tab (index 1) shows the
            // fans page, matching the list order.
            this.tabHeaderHelper.init(this, this.rlRoot, getString(R.string.friend_tab_left), new TabOnClickListener(0), getString(R.string.friend_tab_right), new TabOnClickListener(1));
        } else {
            this.tabHeaderHelper.init(this, this.rlRoot, getString(R.string.friend_tab_left_friend), new TabOnClickListener(0), getString(R.string.friend_tab_right_friend), new TabOnClickListener(1));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("userId", this.userId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already built the pages from the intent's userId, so this restored value
        // only affects later reads.
        this.userId = savedInstanceState.getString("userId");
    }

    private void initViewPager() {
        // Each call builds the list and both fragments anew.
        this.fragmentList = new ArrayList();
        this.friendFanFragment = new FriendListFragment();
        this.friendFanFragment.initData("/api/people/users_fans", this.userId);
        this.friendFollowFragment = new FriendListFragment();
        this.friendFollowFragment.initData("/api/people/users_follow", this.userId);
        // The order of these add calls sets the page positions the tabs rely on.
        this.fragmentList.add(this.friendFollowFragment);
        this.fragmentList.add(this.friendFanFragment);
        this.vpFriend.setAdapter(new FriendViewPagerAdapter(getSupportFragmentManager()));
        this.vpFriend.setCurrentItem(0);
        this.vpFriend.setOnPageChangeListener(new FriendPagerOnPageChangeListener());
    }

    public class FriendPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Moves the tab indicator to the selected page, whether the page changed by a swipe or
            // a tab tap.
            FriendListActivity.this.tabHeaderHelper.loadAnimation(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public class FriendViewPagerAdapter extends FragmentPagerAdapter {
        public FriendViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position maps straight to fragmentList, so 0 gives the follow page and 1 the
            // fans page.
            return FriendListActivity.this.fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return FriendListActivity.this.fragmentList.size();
        }
    }

    private class TabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public TabOnClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            // Changing the page also fires onPageSelected, which animates the tab header.
            FriendListActivity.this.vpFriend.setCurrentItem(this.index);
        }
    }
}
