/*
 * Shows one item: its price, a shortened recommendation in quotes, a square picture and a heart
 * for its follow state. onCreateView finds the views; onActivityCreated takes item back from saved
 * state if needed and calls initComp to fill them, while onSaveInstanceState stores item under
 * "item". Tapping the heart posts /api/people/do_item_follow when the login check passes, and
 * whenAsyncTaskFinished writes the returned state into item and the heart. Tapping the picture
 * opens the item detail screen with request code 1019.
 */
package com.pelmelio.sylvanas.pick.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.init.helper.LoginStatusDetector;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.pelmelio.sylvanas.item.form.Item;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

/**
 * item must be assigned before onActivityCreated, because initComp reads it there without a null
 * check. A fragment made again from saved state takes it back from there.
 */
public class PickResultImmersionFragment extends Fragment implements WhenAsyncTaskFinished {
    private static final String TAG = PickResultImmersionFragment.class.getSimpleName();

    /**
     * The picture is square: initComp sets both to the screen width minus 50dp, in pixels.
     */
    int pictureWidth, pictureHeight;

    View rootView;

    public Item item;

    public TextView tvPrice, tvDesc;
    public ImageView ivPicture, ivHeart;

    int[] wh;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state is used only when nothing was assigned, so an item set before this call wins
        // over the saved one.
        if (item == null && savedInstanceState != null) {
            item = savedInstanceState.getParcelable("item");
        }

        initComp(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onActivityCreated reads, so a fragment made again from saved
        // state finds its item.
        outState.putParcelable("item", item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated on every call, so the view fields always point at the newest views.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.pick_result_immersion_vp_item, null);

        ivPicture = (ImageView)rootView.findViewById(R.id.ivPicture);
        ivHeart = (ImageView)rootView.findViewById(R.id.ivHeart);
        tvPrice = (TextView)rootView.findViewById(R.id.tvPrice);
        tvDesc = (TextView)rootView.findViewById(R.id.tvDesc);

        return rootView;
    }

    @Override
    public void whenAsyncTaskFinished(Map resMap, String url) {
        // errno is checked only for the follow request below; other URLs are ignored.
        String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));

        if (url.equals("/api/people/do_item_follow")) {
            if (errno.equals("0")) {
                if (resMap.get("data") != null) {
                    // has_relation is read as text; Boolean.valueOf gives true only for "true" in
                    // any letter case, and anything else, including "", gives false.
                    boolean hasRelation = Boolean.valueOf(NullUtils.null2String(((Map)resMap.get("data")).get("has_relation")));
                    // item keeps the new state, so a later initComp or a saved instance shows it
                    // too.
                    item.setHas_relation(hasRelation);

                    // The view's own resources: the page may have been left before the answer came.
                    if (hasRelation)
                        ivHeart.setImageDrawable(ivHeart.getResources().getDrawable(R.drawable.icon_heart_act_2));
                    else if (!hasRelation) {
                        ivHeart.setImageDrawable(ivHeart.getResources().getDrawable(R.drawable.icon_heart_dft_2));
                    }
                }
            }
        }
    }

    public void initComp(Item iItem) {

        // The heart first shows the follow state carried by the item.
        amILike(iItem.isHas_relation());

        // A price of 12.5 shows as "12.50", and the decimal separator follows the default locale.
        String price = String.format("%.2f", iItem.getPrice());
        tvPrice.setText(price);
        // The recommendation goes through StringUtils.toDBC before its length is measured, so the
        // cut below counts the converted characters.
        String recommend = StringUtils.toDBC(NullUtils.null2String(iItem.getRecommend()));

        // 双引号约为15px
        int screenWH[] = DensityUtils.getScreenWH(getActivity());
        int mOutterLayoutWidth = screenWH[0];
        int mOutterLayoutMargin = 40;
        // Example: with screenWH[0] at 360 and px2dip(180) at 60, the inner width is 360 - 40 - 60
        // = 260, and lingth is (int)(260 / 15.0) * 3 - 3 = 17 * 3 - 3 = 48.
        int mInnerLayoutWidth = mOutterLayoutWidth - mOutterLayoutMargin - DensityUtils.px2dip(getActivity(), 180);
        int lingth = (int)(mInnerLayoutWidth / 15.0) * 3 - 3;
        // Text longer than lingth is cut to its first lingth characters and gets "..." added; in
        // the example above, a 60-character text keeps 48 characters.
        if (lingth < recommend.length()) {
            String shortRecommend = recommend.substring(0, lingth) + "...";
            tvDesc.setText(StringUtils.addDoubleQuotationMarks(shortRecommend, getActivity()));
        } else {
            tvDesc.setText(StringUtils.addDoubleQuotationMarks(recommend, getActivity()));
        }

        // Example: a 1080px-wide screen at density 3 gives 1080 - 150 = 930px for both width and
        // height.
        pictureWidth = DensityUtils.getScreenWHpx(getActivity())[0] - DensityUtils.dip2px(getActivity(), 50);
        pictureHeight = pictureWidth;
        ivPicture.getLayoutParams().height = pictureHeight;

        if (iItem.getImg() != null && !StringUtils.nullStrToEmpty(iItem.getImg().getUrl()).equals("")) {
            String url = StringUtils.nullStrToEmpty(iItem.getImg().getUrl());

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    ivPicture.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed load is only logged; the picture view keeps whatever it showed
                    // before.
                    Log.e(TAG, "onBitmapFailed...");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Picasso holds a Target only weakly, so keeping it as the view's tag stops it from
            // being collected before the bitmap arrives.
            ivPicture.setTag(target);

            Map<String, Object> imgMap = new HashMap<String, Object>();
            imgMap.put("name", iItem.getImg().getName());
            imgMap.put("url", iItem.getImg().getUrl());
            imgMap.put("width", iItem.getImg().getWidth());
            imgMap.put("height", iItem.getImg().getHeight());
            imgMap.put("crop_height", iItem.getImg().getCrop_height());
            imgMap.put("crop_width", iItem.getImg().getCrop_width());
            imgMap.put("crop_origin_x", iItem.getImg().getCrop_origin_x());
            imgMap.put("crop_origin_y", iItem.getImg().getCrop_origin_y());

            // The image is requested at the displayed pixel size computed above.
            String imgUrl = ImageUtils.getImgUrl(url, pictureWidth, pictureHeight, null);
            Picasso.with(getActivity()).load(imgUrl).into(target);
        }

        // Both listeners are set again on every initComp call.
        ivHeart.setOnClickListener(new ToggleRelationOnclickListener());
        ivPicture.setOnClickListener(new ItemClickListener(NullUtils.null2String(iItem.getId())));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Unlike the answer handler, this uses the fragment's own resources, so it has to run while
     * the fragment is attached, as it does from initComp.
     */
    public void amILike(boolean hasRelation) {
        if (hasRelation)
            ivHeart.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_act_2));
        else {
            ivHeart.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_dft_2));
        }
    }

    private class ToggleRelationOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggleRelation();
        }

        /**
         * Reads item when tapped, not when initComp ran; when checkLoginStatus returns false, no
         * request is sent.
         */
        private void toggleRelation() {
            Map<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("item_id", item.getId());
            /**
             * 检测登录态
             */
            if (LoginStatusDetector.checkLoginStatus(getActivity()))
                new CommonAsyncHttpPostTask(
                        requestMap
                        ,PickResultImmersionFragment.this
                        , "/api/people/do_item_follow", getActivity()).execute();
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        String id;

        private ItemClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // Opens the detail screen with the id captured when initComp ran.
            Intent intent = new Intent(getActivity(), ItemDetailActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putString("objectId", id);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1019);
        }
    }
}
