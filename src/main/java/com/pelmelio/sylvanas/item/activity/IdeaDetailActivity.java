/*
 * Loads one topic from the server and shows it with a banner, a quoted intro, a list built from
 * its content cards and a comment list. After the views are bound, initComp sizes the banner,
 * binds the comment fragment to the topic and hides the footer views, and queryIdeaInfo requests
 * /api/topic/info under a progress dialog. The reply comes back through whenAsyncTaskFinished,
 * which passes a usable body to loadNormalTopic. That method fills the header, configures the
 * action bar fragment and its share text, then fills itemsList and builds itemsAdapter. Type "1"
 * topics use TopicItemListAdatper; other topics use the inner ItemsDataAdapter, which draws three
 * kinds of row.
 */
package com.pelmelio.sylvanas.item.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.listener.FriendItemOnclickLisntener;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.init.activity.InternalWebViewActivity;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.Listener.LlCommentBnOnclickListener;
import com.pelmelio.sylvanas.item.adapter.TopicItemListAdatper;
import com.pelmelio.sylvanas.item.fragment.ActionBarFragment;
import com.pelmelio.sylvanas.item.fragment.CommentListFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.item_idea_detail_activity)
public class IdeaDetailActivity extends FragmentActivity implements WhenAsyncTaskFinished {
    private static final String TAG = IdeaDetailActivity.class.getSimpleName();
    /**
     * Read from the "objectId" extra, the same key saveData writes back, so a recreated activity
     * gets the same topic.
     */
    @Extra(value = "objectId")
    String topicId;
    @Extra(value = "pageFlag")
    String pageFlag;
    @ViewById
    RelativeLayout rlRoot;
    @ViewById
    ImageView ivIdeaImg;
    @ViewById
    ImageView ivSpliter;
    @ViewById
    TextView tvIdeaTitle;
    @ViewById
    TextView tvCreator;
    @ViewById
    TextView tvDesc;
    @ViewById
    TextView tvBy;
    @ViewById
    TextView tvCommentTitle;
    @ViewById
    LinearLayout llGift;
    @ViewById
    ScrollView slGift;
    @ViewById
    ListView lvIdeas;
    /**
     * Rows for whichever adapter is built; filled only in loadNormalTopic, holding bare "value"
     * maps for type "1" topics and whole cards otherwise.
     */
    private List itemsList = new ArrayList<>();

    /**
     * Set in initComp; index 0 is used as the screen width in pixels for the banner and for image
     * rows.
     */
    int[] screenWHpx;
    CommentListFragment commentListFg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance with the app-wide ActivityStack singleton.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is keyed by the class simple name and ends in onPause with the same key.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @AfterViews
    public void initComp() {
        ParseAnnotationUtils.autoInjectFieldsId(this);
        // Kept hidden until loadNormalTopic has data to show, so a failed or skipped load leaves
        // it hidden.
        slGift.setVisibility(View.GONE);
        TopbarHelper.initGoHome(this, rlRoot, getString(R.string.idea_title), pageFlag);
        screenWHpx = DensityUtils.getScreenWHpx(this);
        // banner height relative to screen width
        double ratio = 0.478125;
        // Example: a 1080 px wide screen gives 1080 × 0.478125 = 516.375, which the cast truncates
        // to 516 px.
        int height = (int) (screenWHpx[0] * ratio);
        // The banner fills the width and only its height is fixed.
        ivIdeaImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));

        commentListFg =
                (CommentListFragment) getSupportFragmentManager().findFragmentById(R.id.commentListFg);
        // The fragment gets the "topic" kind and the id passed through null2Zero, the same helper
        // this class uses to turn like_num into an int.
        commentListFg.initFragment("topic", NullUtils.null2Zero(topicId));
        // commentListFg must be assigned first, because changeViewsVisibility forwards the flag to
        // it.
        changeViewsVisibility(false);
    }

    /**
     * The activity is both context and callback, so the reply arrives in whenAsyncTaskFinished
     * with this path as url, and the dialog shown here is closed there.
     */
    @AfterViews
    void queryIdeaInfo() {
        Map requestMap = new HashMap();
        requestMap.put("topic_id", topicId);
        ProgressDialogLoader.showDefaultProgressDialog(this);
        new CommonAsyncHttpGetTask(requestMap, this, "/api/topic/info", this)
                .execute();
    }


    public Bundle saveData(Bundle savedInstanceState) {
        savedInstanceState.putString("objectId", topicId);
        savedInstanceState.putString("pageFlag", pageFlag);
        return savedInstanceState;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        saveData(savedInstanceState);
    }

    @Override
    public void whenAsyncTaskFinished(Map resMap, String url) {
        // The code is normalised with doubleStrToIntStr before it is compared with "0".
        String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
        if (url.equals("/api/topic/info")) {
            if (errno.equals("0")) {
                if (resMap.get("data") != null) {
                    // Data whose null2String form is empty is skipped, so the page keeps its
                    // hidden state.
                    if (!NullUtils.null2String(resMap.get("data")).equals("")) {
                        Map body = (Map) resMap.get("data");
                        String type = NullUtils.doubleStrToIntStr(body.get("type"));
                        // Only topics whose type is not "4" are rendered; for type "4" nothing
                        // beyond initComp's setup is shown.
                        if (!type.equals("4")) {
                            loadNormalTopic(body);
                        }
                    }
                }
            }
        }
        // Runs for every reply, whatever the url or code, so the dialog never stays open after a
        // failure.
        ProgressDialogLoader.stopProgressDialog();
    }

    /**
     * Fills the header, action bar and list from the topic body; the list part runs only when the
     * body has "content".
     */
    private void loadNormalTopic(Map body) {
        slGift.setVisibility(View.VISIBLE);
        String banner = StringUtils.nullStrToEmpty(body.get("banner"));
        String title = StringUtils.nullStrToEmpty(body.get("title"));
        int likeNum = NullUtils.null2Zero(NullUtils.doubleStrToIntStr(body.get("like_num")));
        String username;
        // The creator name and its click listener are set only when user_info is present; the
        // listener gets the username, avatar and id.
        if (body.get("user_info") != null) {
            Map rawUserInfo = (Map) body.get("user_info");
            username = StringUtils.nullStrToEmpty(rawUserInfo.get("username"));
            tvCreator.setText(username);
            FriendItemOnclickLisntener friendItemOnclickLisntener =
                    new FriendItemOnclickLisntener(username, NullUtils.null2String(rawUserInfo.get
                            ("avatar")), NullUtils.doubleStrToIntStr(rawUserInfo.get("id")), this);
            tvCreator.setOnClickListener(friendItemOnclickLisntener);
        }
        String relation = StringUtils.nullStrToEmpty(body.get("has_relation"));
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
        // empty has_relation counts as false.
        boolean hasRelaiton = Boolean.parseBoolean(relation);
        String type = NullUtils.doubleStrToIntStr(body.get("type"));
        String intro = StringUtils.nullStrToEmpty(body.get("intro"));
        // The converted intro is used both for the description and for the share content below.
        intro = StringUtils.toDBC(intro);
        tvIdeaTitle.setText(title);
        tvDesc.setText(getRecommend(intro));
        if (!banner.equals("")) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ivIdeaImg.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Log.e(TAG, "onBitmapFailed...");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Picasso holds a Target only weakly, so it is kept in the view's tag to stay
            // reachable until the bitmap arrives.
            ivIdeaImg.setTag(target);
            ImageUtils.loadImages(this, banner, screenWHpx[0], 0, target, null);
        }
        ActionBarFragment actionBarFragment =
                (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.fgActionbar);
        actionBarFragment.initTopicActionBar(topicId, likeNum, hasRelaiton,
                new LlCommentBnOnclickListener(this, "topic", NullUtils.null2String(topicId), 1020));
        String shareUrl = "http://www.sharehost.example/topic/" + topicId;
        // The share title is formatted with the topic title; the share content takes title, intro
        // and link, in that order.
        String shareTitle = String.format(getResources()
                .getString(R.string.share_topic_to_wechat_title), title);
        String shareContent = String.format(getResources()
                .getString(R.string.share_topic_to_wechat_content), title, intro, shareUrl);
        actionBarFragment.socialSharingHelper.setShareInfo(shareContent, shareTitle,
                banner, shareUrl, this);
        if (body.get("content") != null) {
            List cards = (List) body.get("content");
            // The adapter is built on the first load only; on a later call the cards are not read
            // again and the existing adapter is just told to refresh.
            if (itemsAdapter == null) {
                // Type "1": only cards typed "item" are kept, and only their "value" map goes in.
                // Example: cards [item, text, item] give two value maps.
                if (type.equals("1")) {
                    if (cards.size() > 0) {
                        for (int i = 0; i < cards.size(); ++i) {
                            Map item = (Map) cards.get(i);
                            if (item.get("type").equals("item")) {
                                Map value = (Map) item.get("value");
                                itemsList.add(value);
                            }
                        }
                    }
                    itemsAdapter = new TopicItemListAdatper(itemsList, this, pageFlag);
                } else {
                    // Other types keep whole cards of type item, img or text and drop any other
                    // card, so ItemsDataAdapter only sees those three types.
                    if (cards.size() > 0) {
                        for (int i = 0; i < cards.size(); ++i) {
                            Map item = (Map) cards.get(i);
                            Object itemType = item.get("type");
                            if (itemType.equals("item")) {
                                itemsList.add(item);
                            } else if (itemType.equals("img")) {
                                itemsList.add(item);
                            } else if (itemType.equals("text")) {
                                itemsList.add(item);
                            }
                        }
                    }
                    itemsAdapter = new ItemsDataAdapter();
                }
                lvIdeas.setAdapter(itemsAdapter);
            } else {
                itemsAdapter.notifyDataSetChanged();
            }
            // Scrolls the outer view back to the top once the list is set.
            slGift.smoothScrollTo(0, 0);
            // The footer views and the comment fragment become visible only when the topic has
            // content.
            changeViewsVisibility(true);
        }
    }
    /**
     * Null until the first content load; then either TopicItemListAdatper or ItemsDataAdapter.
     */
    BaseAdapter itemsAdapter;

    /**
     * Caches the looked-up views of an "item" row so a recycled row skips findViewById.
     */
    private static class ViewHolder {

        TextView tvGiftTitle;
        ImageView ivPicture;
        ImageView ivHeart;
        TextView tvPrice;
        TextView tvHeart;

    }

    /**
     * Adapter for non-type-"1" topics; each row is a whole card and its "type" picks one of three
     * layouts.
     */
    private class ItemsDataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemsList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three view types match the three card types kept; ListView only hands back a
            // recycled row of the same type, so loadItem always gets an item row or null.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            // Mapping: item to 0, text to 1, img to 2.
            String type = NullUtils.null2String(((Map)itemsList.get(position)).get("type"));
            switch(type) {
                case "item" :
                    viewType = 0;
                    break;
                case "text" :
                    viewType = 1;
                    break;
                case "img" :
                    viewType = 2;
                    break;
                default :
                    viewType = 4;
                    break;
            }
            return viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map item = (Map)itemsList.get(position);
            int viewType = getItemViewType(position);
            switch(viewType) {
                case 0 : convertView = loadItem(convertView, item);
                    break;
                case 1 : convertView = loadText(convertView, item);
                    break;
                case 2 : convertView = loadImg(convertView, item);
                    break;
            }
            return convertView;
        }
        /**
         * An item card keeps its data under "value"; the row shows price, like count and title,
         * and loads the picture only when img.url is non-empty.
         */
        private View loadItem(View convertView, Map data) {
            ImageView ivPicture;
            TextView tvPrice, tvHeart, tvGiftTitle;
            if (convertView == null) {
                ViewHolder vh = new ViewHolder();
                convertView = LayoutInflater.from(IdeaDetailActivity.this)
                        .inflate(R.layout.item_idea_lv_item_2_idea, null);
                ivPicture = (ImageView) convertView
                        .findViewById(R.id.ivPicture);
                tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                tvHeart = (TextView) convertView.findViewById(R.id.tvHeart);
                ImageView ivHeart = (ImageView) convertView.findViewById(R.id.ivHeart);
                tvGiftTitle = (TextView) convertView.findViewById(R.id.tvGiftTitle);
                vh.tvGiftTitle = tvGiftTitle;
                vh.ivPicture = ivPicture;
                vh.tvPrice = tvPrice;
                vh.tvHeart = tvHeart;
                // The holder goes in the row's tag and is read back in the else branch when the
                // row is recycled.
                convertView.setTag(vh);
            } else {
                ViewHolder vh = (ViewHolder) convertView.getTag();
                tvGiftTitle = vh.tvGiftTitle;
                ivPicture = vh.ivPicture;
                tvPrice = vh.tvPrice;
                tvHeart = vh.tvHeart;
            }
            Map item = (Map) data.get("value");
            String likeNum = NullUtils.doubleStrToIntStr(item.get("like_num"));
            String price = StringUtils.nullStrToEmpty(item.get("price"));
            String title = StringUtils.nullStrToEmpty(item.get("title"));
            String itemId = NullUtils.doubleStrToIntStr(item.get("id"));
            // is_self decides where a tap goes: the native item screen or a web page at trade_url.
            boolean isSelf = Boolean.parseBoolean(StringUtils
                    .nullStrToEmpty(item.get("is_self")));
            String trade_url = NullUtils.null2String(item.get("trade_url"));
            tvPrice.setText(price);
            tvHeart.setText(likeNum);
            tvGiftTitle.setText(title);

            if (item.get("img") != null) {
                Map img = (Map) item.get("img");
                // The picture is loaded square, with topic_lv_item_pic_size used for both width
                // and height.
                int size = getResources().getDimensionPixelSize(R.dimen.topic_lv_item_pic_size);
                String url = StringUtils.nullStrToEmpty(img.get("url"));
                if (!url.equals("")) {
                    ImageUtils.loadImages(IdeaDetailActivity.this, ivPicture, url, size, size, null);
                }
            }
            // A new listener is set on each bind so a recycled row opens the item it now shows.
            convertView.setOnClickListener(new IdeaItemClickListener(itemId, isSelf, trade_url));

            return convertView;
        }
        /**
         * A text card's value is an HTML string rendered with Html.fromHtml; a recycled text row
         * is reused, but tvText is looked up each time.
         */
        private View loadText(View convertView, Map item) {
            if (convertView == null) {
                convertView = LayoutInflater.from(IdeaDetailActivity.this)
                        .inflate(R.layout.item_idea_lv_text, null);
            }
            TextView tvText = (TextView) convertView.findViewById(R.id.tvText);
            String text = NullUtils.null2String(item.get("value"));
            tvText.setText(Html.fromHtml(text));
            return convertView;
        }

        private View loadImg(View convertView, Map item) {
            // A new image row is inflated on every call, whatever convertView holds.
            convertView = LayoutInflater.from(IdeaDetailActivity.this)
                    .inflate(R.layout.item_idea_lv_img, null);
            ImageView ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
            String url = NullUtils.null2String(item.get("value"));
            if (!url.equals("")) {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Height follows the bitmap's aspect over the screen width minus 30 dp.
                        // Example: an 800×400 bitmap gives ratio 0.5; on a 1080 px screen where 30
                        // dp is 90 px, height = (1080 − 90) × 0.5 = 495.
                        float ratio = bitmap.getHeight() / (bitmap.getWidth() * 1.0f);
                        int height = (int) ((screenWHpx[0] - DensityUtils
                                .dip2px(IdeaDetailActivity.this, 30)) * ratio);
                        ivImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
                        ivImg.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Log.e(TAG, "onBitmapFailed...");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // As with the banner, the tag keeps the weakly held Target reachable.
                ivImg.setTag(target);
                ImageUtils.loadImages(IdeaDetailActivity.this, url,
                        screenWHpx[0], 0, target, null);
            }
            return convertView;
        }

        /**
         * Opens ItemDetailActivity_ with objectId and pageFlag for items with isSelf set,
         * otherwise InternalWebViewActivity with the purchase url, the purchase title string and
         * pageFlag.
         */
        private class IdeaItemClickListener implements View.OnClickListener {
            String itemId;
            boolean isSelf;
            String purchaseUrl;

            private IdeaItemClickListener(String itemId, boolean isSelf, String purchaseUrl) {
                this.itemId = itemId;
                this.isSelf = isSelf;
                this.purchaseUrl = purchaseUrl;
            }
            @Override
            public void onClick(View v) {
                if (isSelf) {
                    Intent intent = new Intent(IdeaDetailActivity.this, ItemDetailActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("objectId", itemId);
                    bundle.putString("pageFlag", pageFlag);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(IdeaDetailActivity.this, InternalWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", purchaseUrl);
                    String title = IdeaDetailActivity.this.getString(R.string.gift_purchase_title);
                    bundle.putString("title", title);
                    bundle.putString("pageFlag", pageFlag);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * INVISIBLE keeps the hidden views' layout space, unlike the GONE used for slGift; the same
     * flag is passed to the comment fragment.
     */
    private void changeViewsVisibility(boolean flag) {
        if (flag) {
            tvBy.setVisibility(View.VISIBLE);
            ivSpliter.setVisibility(View.VISIBLE);
            tvCommentTitle.setVisibility(View.VISIBLE);
        } else {
            tvBy.setVisibility(View.INVISIBLE);
            ivSpliter.setVisibility(View.INVISIBLE);
            tvCommentTitle.setVisibility(View.INVISIBLE);
        }
        commentListFg.changeViewsVisibility(flag);
    }

    /**
     * Wraps the HTML-rendered content in red opening and closing quote marks. Example: "abc"
     * becomes “abc” with only the two marks red.
     */
    private SpannableStringBuilder getRecommend(String content) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("“");
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the colour from spreading onto the text appended after
        // the mark.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_light)),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spanned sd = Html.fromHtml(content);
        ssb.append(sd);
        SpannableString spanTail = new SpannableString("”");
        spanTail.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_light)), 0,
                spanTail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spanTail);
        return ssb;
    }
}
