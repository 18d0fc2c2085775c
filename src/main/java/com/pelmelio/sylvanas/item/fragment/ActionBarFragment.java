/*
 * Runs a three-slot action bar. The left slot opens sharing. The middle slot toggles a relation,
 * shown as a heart icon and a count. The right slot is a purchase button, a sold-out notice, a
 * comment button or hidden. onCreateView must run before any init method, because those methods
 * write to the views it looks up. The middle slot's ToggleRelationOnclickListener gets this
 * fragment as its callback. Replies from the follow endpoints then arrive in
 * whenAsyncTaskFinished, which updates the icon and likeNum and hands the new state to the host
 * activity as its result.
 */
package com.pelmelio.sylvanas.item.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.item.Listener.ToggleRelationOnclickListener;
import com.pelmelio.sylvanas.item.helper.SocialSharingHelper;

import java.util.Map;

public class ActionBarFragment extends Fragment implements WhenAsyncTaskFinished{
    /**
     * The count shown in tvMiddle. Each init method sets it, and each successful toggle reply then
     * moves it by one, without fetching it again.
     */
    private int likeNum;
    private String objectId;
    private String type;
    public SocialSharingHelper socialSharingHelper = new SocialSharingHelper();
    View rootView;
    RelativeLayout rlLeft;
    RelativeLayout rlMiddle;
    ImageView ivMiddle;
    RelativeLayout rlRight;
    LinearLayout llContainer;
    TextView tvRight;
    ImageView ivRight;
    ImageView ivRightStub;
    TextView tvMiddle;
    private static final String TAG = ActionBarFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Configures the full bar for purchasable content. When couldPurchase is false, purchaseTitle
     * and toPurchaseOnclickListener are ignored, and the sold-out look is used instead.
     */
    public void initActionBar(String type,String objectId,int likeNum,String url,
                              boolean hasRelation,String pageFlag,View.OnClickListener toPurchaseOnclickListener,
                              boolean couldPurchase,String purchaseTitle){

        rootView.setVisibility(View.VISIBLE);
        this.likeNum = likeNum;
        this.objectId = objectId;
        this.type = type;

        SocialSharingHelper.ToShareOnclickListener shareOnclickListener = socialSharingHelper.new ToShareOnclickListener(getActivity());
        rlLeft.setOnClickListener(shareOnclickListener);

        if (!couldPurchase){
            tvRight.setText(getResources().getString(R.string.purchase_bn_soldout_title));
            // With the listener cleared, taps on the sold-out button do nothing.
            rlRight.setOnClickListener(null);
            rlRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_dark_1));
        }
        else {
            tvRight.setText(purchaseTitle);
            rlRight.setOnClickListener(toPurchaseOnclickListener);
        }

        rlMiddle.setOnClickListener(new ToggleRelationOnclickListener(type,objectId,getActivity(),this));
        tvMiddle.setText(""+likeNum);
        // The heart starts filled when a relation already exists and empty otherwise. Replies to
        // later toggles switch it.
        if (hasRelation){
            ivMiddle.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_act_1));
        }
        else {
            ivMiddle.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_dft_1));
        }

        // The container is made visible last, after all three slots are set up.
        llContainer.setVisibility(View.VISIBLE);

    }

    /**
     * A variant with no right-hand action: the right slot and its stub icon are removed from
     * layout, and only share and the relation toggle remain.
     */
    public void initActionBar(String type,String objectId,int likeNum,boolean hasRelation){
        rootView.setVisibility(View.VISIBLE);
        this.likeNum = likeNum;
        this.objectId = objectId;
        this.type = type;
        ivRightStub.setVisibility(View.GONE);
        rlRight.setVisibility(View.GONE);
        rlLeft.setOnClickListener(socialSharingHelper.new ToShareOnclickListener(getActivity()));
        rlMiddle.setOnClickListener(new ToggleRelationOnclickListener(type,objectId,getActivity(),this));
        tvMiddle.setText("" + likeNum);
        if (hasRelation){
            ivMiddle.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_act_1));
        }
        else {
            ivMiddle.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_dft_1));
        }

        llContainer.setVisibility(View.VISIBLE);

    }

    /**
     * The topic variant. The right slot becomes a comment button with the send icon, and taps on
     * it go to toCommentOnclickListener.
     */
    public void initTopicActionBar(String objectId,int likeNum,boolean hasRelation,
                                   View.OnClickListener toCommentOnclickListener){
        rootView.setVisibility(View.VISIBLE);
        this.likeNum = likeNum;
        this.objectId = objectId;
        // Must be assigned before the toggle listener below is built: that line reads the field
        // type, since this method has no type parameter, so the listener receives "topic".
        this.type = "topic";
        rlLeft.setOnClickListener(socialSharingHelper.new ToShareOnclickListener(getActivity()));
        rlMiddle.setOnClickListener(new ToggleRelationOnclickListener(type,objectId,getActivity(),this));
        tvMiddle.setText("" + likeNum);
        if (hasRelation){
            ivMiddle.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_act_1));
        }
        else {
            ivMiddle.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_dft_1));
        }


        tvRight.setText(getResources().getString(R.string.comment_title));
        tvRight.setTextColor(getResources().getColor(R.color.gray_l2));
        ivRightStub.setVisibility(View.VISIBLE);
        ivRight.setImageDrawable(getResources().getDrawable(R.drawable.icon_send_msg_dft_1));
        rlRight.setOnClickListener(toCommentOnclickListener);

        llContainer.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout root's own layout parameters are not resolved
        // against container.
        rootView = inflater.inflate(R.layout.item_actionbar_fg, null);
        rlLeft = (RelativeLayout)rootView.findViewById(R.id.rlLeft);
        rlMiddle = (RelativeLayout)rootView.findViewById(R.id.rlMiddle);
        ivMiddle = (ImageView)rootView.findViewById(R.id.ivMiddle);
        rlRight = (RelativeLayout)rootView.findViewById(R.id.rlRight);
        tvRight =(TextView)rootView.findViewById(R.id.tvRight);
        ivRight = (ImageView)rootView.findViewById(R.id.ivRight);
        ivRightStub = (ImageView)rootView.findViewById(R.id.ivRightStub);
        tvMiddle =(TextView)rootView.findViewById(R.id.tvMiddle);
        llContainer = (LinearLayout)rootView.findViewById(R.id.llContainer);
        return rootView;
    }

    /**
     * Only replies from the four follow endpoints whose normalized code is "0" change anything.
     * Other URLs, other codes and replies without data leave the bar untouched. For example, with
     * likeNum 12, a reply with has_relation true shows the filled heart and 13.
     */
    @Override
    public void whenAsyncTaskFinished(Map resMap, String url) {

        // The page was left before the answer came: nothing is left to show it on.
        if (!isAdded()) {
            return;
        }
        Map map = makeData(resMap, url);
        // The raw code value is normalized by NullUtils.doubleStrToIntStr before it is compared
        // with "0".
        String errno= NullUtils.doubleStrToIntStr(map.get("code"));
        if ((url.equals("/api/people/do_item_follow") || url.equals("/api/people/do_album_follow") ||
                url.equals("/api/people/do_topic_follow")||url.equals("/api/people/do_user_follow"))
                && errno.equals("0")) {
            if (map.get("data") != null){
                // Boolean.valueOf treats anything other than a case-insensitive "true", including
                // a missing value, as no relation.
                boolean hasRelation = Boolean.valueOf(NullUtils.null2String(((Map)map.get("data")).get("has_relation")));
                if (hasRelation){
                    ivMiddle.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_act_1));
                    likeNum++;
                    tvMiddle.setText(""+likeNum);
                }
                else if (!hasRelation){
                    ivMiddle.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_dft_1));
                    likeNum--;
                    tvMiddle.setText(""+likeNum);
                }
                // The result is reported after the count is updated, once per accepted reply.
                setResult(hasRelation);
            }
        }
    }

    /**
     * Sets the host activity's result to code 1018, with a hasRelation boolean extra. Each call
     * replaces the previous result, so the caller sees only the latest toggle.
     */
    private void setResult(boolean hasRelation) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRelation",hasRelation);
        intent.putExtras(bundle);
        this.getActivity().setResult(1018, intent);

    }

    /**
     * Returns the reply map unchanged, so whenAsyncTaskFinished reads code and data straight from
     * the server's map.
     */
    private Map makeData(Map resMap, String url){
        return resMap;
    }
}
