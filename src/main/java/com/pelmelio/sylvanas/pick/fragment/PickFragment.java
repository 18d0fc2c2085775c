/*
 * Shows twelve round tag labels, each paired with an outer label, and loads the tags from
 * /api/facebook/tags on every resume. When a label is tapped it plays a pick animation and opens
 * PickTagsActivity for that tag. onCreateView inflates the layout once and fills tvList and
 * tvOList in the same order, so index i of both lists is one pair; onActivityCreated then narrows
 * margins on small screens. onResume hides every label by setting alpha to 0 and sends the
 * request, and whenAsyncTaskFinished colors, fades in and wires one pair per returned tag. While a
 * pick animation runs, every label in tvList is unclickable.
 */
package com.pelmelio.sylvanas.pick.fragment;

import android.animation.Animator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.constants.Constants;
import com.pelmelio.sylvanas.common.ui.MultipleDrawable;
import com.pelmelio.sylvanas.common.utils.AnimationUtils;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.pick.activity.PickTagsActivity;
import com.pelmelio.sylvanas.pick.form.tags.FacebookTag;
import com.pelmelio.sylvanas.pick.form.tags.Tag;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 捡宝首页面，即十二个标签的界面显示
 */
public class PickFragment extends Fragment implements WhenAsyncTaskFinishedNextSprint {

    private static final String TAG = PickFragment.class.getSimpleName();

    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so the label
     * fields and both lists are filled only once.
     */
    View rootView;

    /**
     * Twelve labels; each has a partner in the next group with the same name plus an O suffix.
     */
    TextView tv11, tv12, tv13
            , tv21, tv22, tv23
            , tv31, tv32, tv33
            , tv41, tv42, tv43;
    TextView tv11O, tv12O, tv13O
            , tv21O, tv22O, tv23O
            , tv31O, tv32O, tv33O
            , tv41O, tv42O, tv43O;

    /**
     * Filled in the same order as tvOList, index for index; whenAsyncTaskFinished relies on that
     * to pair label i with outer label i.
     */
    List<TextView> tvList = new ArrayList<>();
    List<TextView> tvOList = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Title bar with the pick title; both side items are set invisible and given no content.
        TopbarHelper.init(this.getActivity()
                , rootView
                , getString(R.string.init_tv_pick_barItem)
                , View.INVISIBLE, null, null
                , View.INVISIBLE, null);

        // Element 0 is the screen width in pixels, compared against 1000 below.
        int[] screenWHpx = DensityUtils.getScreenWHpx(this.getActivity());

        /**
         * 屏幕宽度小于1000px时调整边距
         */
        if (screenWHpx[0] < 1000) {
            // Only the tv11 and tv42 pairs get new margins; 7 is passed as raw pixels, while 85 is
            // converted from dip, so on a density-2 screen it becomes 170px.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tv11.getLayoutParams();
            p.setMargins(0, 7, 0, 0);
            p = (ViewGroup.MarginLayoutParams) tv11O.getLayoutParams();
            p.setMargins(0, 7, 0, 0);

            p = (ViewGroup.MarginLayoutParams) tv42.getLayoutParams();
            p.setMargins(0, DensityUtils.dip2px(this.getActivity(), 85), 0, 1);
            p = (ViewGroup.MarginLayoutParams) tv42O.getLayoutParams();
            p.setMargins(0, DensityUtils.dip2px(this.getActivity(), 85), 0, 1);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and list filling happen only on the first call; a reused rootView is returned
        // with its lists already filled, so the adds below never run twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pick_index_fragment, null);

            tv11 = (TextView) rootView.findViewById(R.id.tv11);
            tv12 = (TextView) rootView.findViewById(R.id.tv12);
            tv13 = (TextView) rootView.findViewById(R.id.tv13);
            tv21 = (TextView) rootView.findViewById(R.id.tv21);
            tv22 = (TextView) rootView.findViewById(R.id.tv22);
            tv23 = (TextView) rootView.findViewById(R.id.tv23);
            tv31 = (TextView) rootView.findViewById(R.id.tv31);
            tv32 = (TextView) rootView.findViewById(R.id.tv32);
            tv33 = (TextView) rootView.findViewById(R.id.tv33);
            tv41 = (TextView) rootView.findViewById(R.id.tv41);
            tv42 = (TextView) rootView.findViewById(R.id.tv42);
            tv43 = (TextView) rootView.findViewById(R.id.tv43);

            tv11O = (TextView) rootView.findViewById(R.id.tv11O);
            tv12O = (TextView) rootView.findViewById(R.id.tv12O);
            tv13O = (TextView) rootView.findViewById(R.id.tv13O);
            tv21O = (TextView) rootView.findViewById(R.id.tv21O);
            tv22O = (TextView) rootView.findViewById(R.id.tv22O);
            tv23O = (TextView) rootView.findViewById(R.id.tv23O);
            tv31O = (TextView) rootView.findViewById(R.id.tv31O);
            tv32O = (TextView) rootView.findViewById(R.id.tv32O);
            tv33O = (TextView) rootView.findViewById(R.id.tv33O);
            tv41O = (TextView) rootView.findViewById(R.id.tv41O);
            tv42O = (TextView) rootView.findViewById(R.id.tv42O);
            tv43O = (TextView) rootView.findViewById(R.id.tv43O);

            tvList.add(tv11);
            tvList.add(tv12);
            tvList.add(tv13);
            tvList.add(tv21);
            tvList.add(tv22);
            tvList.add(tv23);
            tvList.add(tv31);
            tvList.add(tv32);
            tvList.add(tv33);
            tvList.add(tv41);
            tvList.add(tv42);
            tvList.add(tv43);

            tvOList.add(tv11O);
            tvOList.add(tv12O);
            tvOList.add(tv13O);
            tvOList.add(tv21O);
            tvOList.add(tv22O);
            tvOList.add(tv23O);
            tvOList.add(tv31O);
            tvOList.add(tv32O);
            tvOList.add(tv33O);
            tvOList.add(tv41O);
            tvOList.add(tv42O);
            tvOList.add(tv43O);

        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Every resume reloads the tags: all labels are hidden first so each can fade in again
        // when the answer arrives.
        int i;
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
        /**
         * 首先，全部视图不可见，
         * 然后，发送请求获取标签列表，并执行tag逐个出现动画
         */
        for (i = 0; i < tvList.size(); i++) {
            TextView tv = tvList.get(i);
            tv.setAlpha(0f);
        }
        for (i = 0; i < tvOList.size(); i++) {
            TextView tv = tvOList.get(i);
            tv.setAlpha(0f);
        }

        // The answer comes back later through whenAsyncTaskFinished; if it is null, has a code
        // other than "0" or lists no tags, nothing there makes the labels visible again.
        sendRequest();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());// 统计页面
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void whenAsyncTaskFinished(Object obj, String reqURL) {
        // The URL is checked first, because obj is cast to FacebookTag only for this request.
        if (reqURL.equals("/api/facebook/tags") && obj != null ) {
            FacebookTag facebookTag = (FacebookTag) obj;

            // Only code "0" counts as success; getCode() must return non-null text, or the equals
            // call throws.
            if (facebookTag.getCode().equals("0")) {
                if (facebookTag.getData() != null  && facebookTag.getData().getTags() != null && facebookTag.getData().getTags().size() > 0) {

                    // One tag a label, currently twelve. Tags past the twelfth are not shown, and
                    // labels past the last tag stay hidden.
                    for (int i = 0; i < tvList.size() && i < facebookTag.getData().getTags().size(); i++) {
                        // Tag i goes to label pair i, in the order the server sent them.
                        Tag tag = facebookTag.getData().getTags().get(i);
                        final TextView tv = tvList.get(i), tvO = tvOList.get(i);

                        tv.setText(tag.getName_cn());
                        String colorStr = NullUtils.null2String(tag.getColor());
                        // A missing or empty color falls back to a random entry of
                        // Constants.colors. The index runs from 0 to length-1; with 5 colors, it
                        // is 0–4.
                        if (colorStr.equals("")) {
                            int length = Constants.colors.length;
                            int index = (int) (Math.random() * length);
                            colorStr = Constants.colors[index];
                        }
                        // parseColor throws IllegalArgumentException for text it cannot read as a
                        // color, so a server value it does not understand stops the loop here.
                        int color = Color.parseColor(colorStr);

                        // The same drawable object becomes the background of both the label and
                        // its outer partner.
                        MultipleDrawable drawable = new MultipleDrawable(
                                color, color, color, color, color, 0, GradientDrawable.OVAL);
                        drawable.setColor(color);
                        tv.setBackgroundDrawable(drawable);

                        tvO.setBackgroundDrawable(drawable);

                        // Each label waits its own random 0 to 999 ms before appearing, so they
                        // show up one by one in no fixed order; a random value of 0.4273 gives 427
                        // ms. Only tv is faded in here, and tvO keeps alpha 0.
                        long delay = (int) (Math.random() * 1000);
                        AnimationUtils.appear(tv, delay, this.getActivity());

                        // A fresh listener is set on every answer and replaces the old one, so
                        // each label always carries the tag from the latest response.
                        tv.setOnClickListener(new TagOnclickListener(tag, tv, tvO));
                    }

                }
            }
        }
    }

    private void sendRequest() {
        Map<String, Object> requestMap = new HashMap<String, Object>();
        // The gender stored in shared preferences is the only request parameter.
        String gender = SharedPreferencesUtils.getSplashGender(this.getActivity());
        requestMap.put("gender", gender);
        new CommonAsyncHttpGetTaskNextSprint(
                requestMap
                ,this
                ,"/api/facebook/tags"
                ,this.getActivity()
                ,FacebookTag.class).execute();
    }

    /**
     * Holds one tag and both labels of its pair, so onClick can animate that pair and hand the tag
     * to the next screen.
     */
    private class TagOnclickListener implements View.OnClickListener {
        Tag tag;
        TextView tvInner, tvOutter;

        private TagOnclickListener(Tag tag, TextView tvInner, TextView tvOutter) {
            this.tag = tag;
            this.tvInner = tvInner;
            this.tvOutter = tvOutter;
        }

        @Override
        public void onClick(View v) {
            // The outer animation starts at once without a listener; the inner animation's
            // listener below drives the rest of the pick.
            AnimationUtils.pickTagOutter(tvOutter, 0, PickFragment.this.getActivity());

            AnimationUtils.pickTagInner(tvInner, 0, PickFragment.this.getActivity(), new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Every label is made unclickable when the animation starts, so a second tap
                    // during it cannot start another pick.
                    for (int i = 0; i < tvList.size(); i++) {
                        tvList.get(i).setClickable(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The fragment may be detached by the time the animation ends; getActivity()
                    // then returns null and no activity is started.
                    if (PickFragment.this.getActivity() != null) {
                        Intent intent = new Intent(PickFragment.this.getActivity(), PickTagsActivity.class);
                        Bundle bundle = new Bundle();
                        //添加数据
                        bundle.putString("tagIds", tag.getId());
                        bundle.putString("title", tag.getName_cn());
                        bundle.putString("guide", tag.getGuide());
                        bundle.putBoolean("isMultiple", tag.isIs_multiple());
                        intent.putExtras(bundle);
                        //启动Activity
                        startActivity(intent);

                        // The outer label is reset with a 300 ms delay, after the next activity
                        // has been asked to start.
                        AnimationUtils.resetTagOutter(tvOutter, 300, PickFragment.this.getActivity());

                        ActivityStack.getInstance().clearBefore();

                        // Clicks are turned back on only here, after startActivity, so it is the
                        // single path that undoes the lock from onAnimationStart.
                        for (int i = 0; i < tvList.size(); i++) {
                            tvList.get(i).setClickable(true);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

        }
    }
}
