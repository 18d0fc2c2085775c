/*
 * Hosts a web view that loads a home page chosen by gender, with a search overlay that slides in
 * from the right over it. When the search field gains focus the overlay opens and the host
 * IndexActivity's menu bar hides. The up icon or the back key slides the overlay out again and
 * restores the bar. The overlay's pager holds an item-results page and a topic-results page. The
 * keyboard search action, the search label, tab taps and page changes all call search, which sends
 * the keyword to whichever page is current. Gender arrives from preferences in onCreateView and
 * from EventBus map messages; it restyles the tab header and reloads the page only when the gender
 * differs from currentGender.
 */
package com.pelmelio.sylvanas.item.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.hybrid.BaseWebView;
import com.pelmelio.sylvanas.common.ui.ControlScrollViewPager;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.AnimationUtils;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.WindowUtils;
import com.pelmelio.sylvanas.init.activity.IndexActivity;
import com.pelmelio.sylvanas.init.listener.InitGenderMaterialListener;
import com.pelmelio.sylvanas.item.helper.TabHeaderHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 精选页的Fragment
 */
public class FancyFragment extends Fragment implements BaseWebView.GoBack, InitGenderMaterialListener {

    private static final String TAG = FancyFragment.class.getSimpleName();
    /**
     * Base page address. loadHtml appends the gender query parameter to it and never changes this
     * field.
     */
    private static String URL = "http://www.store.example/m/fancy?app=1";
    View rootView;
    private BaseWebView wvFancy;

    /**
     * Starts empty, so initViewPager builds the two result pages and sets the adapter only on its
     * first call.
     */
    List<android.support.v4.app.Fragment> fragmentList = new ArrayList<android.support.v4.app.Fragment>();
    ImageView ivReset;
    ImageView ivUp;
    EditText etSearch;
    TextView tvSearch;
    LinearLayout llSearch;
    LinearLayout llHeader;
    LinearLayout llSearchBar;
    private boolean softKeyboardShowing;
    TabHeaderHelper tabHeaderHelper = new TabHeaderHelper();
    ItemSearchResultFragment itemFragment;
    TopicSearchResultFragment topicFragment;

    ControlScrollViewPager vpSearch;

    /**
     * Set when the overlay starts sliding in and cleared only when the slide-out animation
     * finishes.
     */
    private boolean searchShowing;
    /**
     * Gender of the most recently loaded page, written by loadHtml and compared against incoming
     * gender events.
     */
    String currentGender;

    View.OnClickListener actionBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            wvFancy.goBack();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view hierarchy, web view setup and first page load happen once per fragment
        // instance. Later calls reuse the cached root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fancy_index_fragment, null);
            etSearch = (EditText) rootView.findViewById(R.id.etSearch);
            tvSearch = (TextView) rootView.findViewById(R.id.tvSearch);
            ivUp = (ImageView) rootView.findViewById(R.id.ivUp);
            ivReset = (ImageView) rootView.findViewById(R.id.ivReset);
            vpSearch = (ControlScrollViewPager) rootView.findViewById(R.id.vpSearch);
            llSearch = (LinearLayout) rootView.findViewById(R.id.llSearch);
            llHeader = (LinearLayout) llSearch.findViewById(R.id.llHeader);
            llSearchBar = (LinearLayout) rootView.findViewById(R.id.llSearchBar);
            wvFancy = (BaseWebView) rootView.findViewById(R.id.wv_fancy);
            wvFancy.setTopType(1);
            wvFancy.setGoBack(this);
            currentGender = SharedPreferencesUtils.getSplashGender(getActivity());
            loadHtml(currentGender);
        }

        // Runs on every onCreateView. It hides the overlay and moves it off-screen by the first
        // value of getScreenWHpx over 10 ms, so a recreated view always starts with search closed.
        tvSearch.setVisibility(View.GONE);
        ivUp.setVisibility(View.GONE);
        llSearch.setVisibility(View.GONE);
        AnimationUtils.horizontalTranslateAnimation(llSearch, 0, DensityUtils.getScreenWHpx(getActivity())[0], 10);
        initViewPager();

        // Gender is read and applied again on each call. This also returns the pager to the first
        // page.
        String gender = SharedPreferencesUtils.getSplashGender(getActivity());
        initGenderMaterial(gender);

        // The check keeps the fragment from being registered a second time while it is already
        // subscribed.
        if(!EventBus.getDefault().isRegistered(this)){
        	EventBus.getDefault().register(this);
        }
        
        return rootView;
    }
    
    
    
    
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		etSearch.setOnFocusChangeListener(new OnEtSearchFocusChangeListener());
		ivUp.setOnClickListener(new OnCancelClickListener());
        etSearch.setOnEditorActionListener(new OnSearchEditorActionListener());
        ivReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The reset icon shows only while there is text. INVISIBLE keeps its slot so the
                // field does not resize.
                if (etSearch.getText().length() > 0) {
                    ivReset.setVisibility(View.VISIBLE);
                } else {
                    ivReset.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvSearch.setOnClickListener(new OnSearchClickListener());
	}
    
    
    

    /**
     * 编辑中
     */
    private void editSearching() {

        tvSearch.setVisibility(View.VISIBLE);
        ivUp.setVisibility(View.VISIBLE);
        wvFancy.setVisibility(View.VISIBLE);
        // Slides the overlay in from the right over 500 ms. The views become visible at animation
        // start so the panel is seen moving in. searchShowing turns true at the same moment.
        AnimationUtils.horizontalTranslateAnimation(llSearch, DensityUtils.getScreenWHpx(getActivity())[0], 0, 500, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llSearch.setVisibility(View.VISIBLE);
                llHeader.setVisibility(View.VISIBLE);
                vpSearch.setVisibility(View.VISIBLE);
                searchShowing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ((IndexActivity) getActivity()).hideMenubar();
    }

    private void initViewPager() {
        if (fragmentList == null || fragmentList.size() <= 0) {
            fragmentList = new ArrayList<android.support.v4.app.Fragment>();
            itemFragment = new ItemSearchResultFragment();
            topicFragment = new TopicSearchResultFragment();
            fragmentList.add(itemFragment);
            fragmentList.add(topicFragment);
            // Uses the host activity's support fragment manager, so the host must be an
            // IndexActivity.
            vpSearch.setAdapter(new SearchViewPagerAdapter(((IndexActivity) getActivity()).getSupportFragmentManager()));
            vpSearch.setCurrentItem(0);
            vpSearch.setOnPageChangeListener(new SearchPagerOnPageChangeListener());
            // Builds the two-tab header inside llSearch. Each tab's listener carries the page
            // index it selects.
            tabHeaderHelper.init(getActivity(), llSearch, getString(R.string.gift_title), new TabOnClickListener(0), getString(R.string.idea_title_2), new TabOnClickListener(1));

        }
    }

    public class SearchPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {

            // After a page change, the header animation runs first and the search is repeated for
            // the newly shown page when it ends.
            tabHeaderHelper.loadAnimation(index, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        Thread.currentThread().wait(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    search(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * An EventBus subscriber that is delivered on the main thread. Only the GENDER_CHANGE message
     * is handled; any other messageId is ignored.
     */
    public void onEventMainThread(Map dataMap) {
        String messageId = NullUtils.null2String(dataMap.get("messageId"));
        switch (messageId) {
            case "GENDER_CHANGE":
                String gender = NullUtils.null2String(dataMap.get("genderSplash"));
                // The header is restyled for every gender event, but the page reloads only when
                // both values differ after null2String.
                initGenderMaterial(gender);

                if (!NullUtils.null2String(gender).equals(NullUtils.null2String(currentGender))) {
                    loadHtml(gender);
                }
                break;

        }
    }

    @Override
    public void initGenderMaterial(String gender) {
        tabHeaderHelper.initGenderMaterial(gender);
        vpSearch.setCurrentItem(0);
    }

    private void loadHtml(String gender) {
        String url = URL;
        // An empty gender loads the base address as it is. Any other value g loads the base
        // address plus "&gender=g". gender must not be null, because equals is called on it.
        if (!gender.equals("")) {
            url = URL + "&gender=" + gender;
        }
        Log.d(TAG, "精选 url = [" + url + "]");
        // Registers the address as the web view's home page under the FANCY tag, then shows the
        // default progress dialog before loading.
        wvFancy.setHomePageURL(url, "FANCY");
        ProgressDialogLoader.showDefaultProgressDialog(getActivity());
        wvFancy.loadUrl(url);
        // Recorded after the load so that onEventMainThread can skip reloading for the same
        // gender.
        currentGender = gender;
    }

    public void goBack() {
        // The web view's GoBack callback. It sets the search bar height to 60 dp, hides rlTop and
        // shows llBarBody.
        llSearchBar.getLayoutParams().height = DensityUtils.dip2px(getActivity(),60);
        llSearchBar.findViewById(R.id.rlTop).setVisibility(View.GONE);
        llSearchBar.findViewById(R.id.llBarBody).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered again by the next onCreateView.
        EventBus.getDefault().unregister(this);
    }


    /**
     * 按返回键时，Fragment自己处理逻辑，这与普通View变为GONE，onclick回退不大相同。
     * 两边都需要处理。
     *
     * @return true,已经处理完毕，Activity不用再处理。 false，Fragment没有处理，还需要activity自己处理
     */
    public boolean onBackPressed() {
        boolean keyEventHandled = false;
        // The back key closes search while searchShowing is true, including during the slide-out
        // itself, because the flag clears only when that animation ends.
        if (searchShowing) {
            resetSearch();
            keyEventHandled = true;
        }
        return keyEventHandled;

    }

    /**
     * 取消搜索
     */
    private void resetSearch() {

        // Clearing the text also fires the text watcher, which hides the reset icon.
        etSearch.clearFocus();
        etSearch.setText("");
        tvSearch.setVisibility(View.GONE);
        ivUp.setVisibility(View.GONE);



        // The panel stays visible while it slides out to the right and is hidden only when the
        // animation ends.
        AnimationUtils.horizontalTranslateAnimation(llSearch, 0, DensityUtils.getScreenWHpx(getActivity())[0], 500, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llSearch.setVisibility(View.GONE);
                llHeader.setVisibility(View.GONE);
                vpSearch.setVisibility(View.GONE);
                searchShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ((IndexActivity) getActivity()).showMenubar();
        WindowUtils.hideSoftInputFromWindow(getActivity());
        ((IndexActivity) getActivity()).llMenubar.setVisibility(View.VISIBLE);
        wvFancy.setVisibility(View.VISIBLE);

    }


    private class OnSearchEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Returns true only for the keyboard search action, so other editor actions keep their
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                search(true);
                handled = true;

            }
            return handled;
        }
    }

    private class OnSearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            search(true);
        }
    }

    private class OnCancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            resetSearch();

        }
    }

    private class OnEtSearchFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                editSearching();
            }
        }
    }


    public class SearchViewPagerAdapter extends FragmentPagerAdapter {
        public SearchViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Position 0 is the item-results page and position 1 is the topic-results page, in the
            // order initViewPager adds them.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    private class TabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public TabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Tapping the tab that is already selected searches again right away.
            if (vpSearch.getCurrentItem() != index) {
                // The page change searches when the header animation ends.
                vpSearch.setCurrentItem(index);
            } else {
                search(true);
            }
        }
    }

    private void search(boolean hiddenSoftInput) {
        String keyward = NullUtils.null2String(etSearch.getText());
        // An empty keyword does nothing, and the keyboard also stays open.
        if (!keyward.equals("")) {
            int currentItem = vpSearch.getCurrentItem();
            // Page 0 sends the keyword to the item results and page 1 to the topic results. Each
            // page is initialised with the keyword before its query runs.
            if (currentItem == 0) {
                itemFragment.initSearching(keyward, getActivity());
                itemFragment.queryItemList();
            } else if (currentItem == 1) {
                topicFragment.initSearching(keyward, getActivity());
                topicFragment.queryTopicList();
            }
            // Every call in this class passes true, so each search that runs also closes the soft
            // keyboard.
            if (hiddenSoftInput) {
                WindowUtils.hideSoftInputFromWindow(getActivity());
            }
        }
    }
}
