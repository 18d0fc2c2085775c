/*
 * Bottom drawer for buying one item: it slides over the detail screen, lets the user pick a
 * quantity within the item's stock and per-user limits, and checks that quantity with the server
 * before opening order confirmation. onActivityCreated wires the buttons and starts the drawer
 * hidden; initFragment must then supply the item, which the quantity and purchase handlers read.
 * show and hide move the drawer and swap clickability with the host ItemDetailActivity's buttons,
 * so only one set is active at a time. whenAsyncTaskFinished handles the validation reply, either
 * opening the order screen or showing the server's message.
 */
package com.pelmelio.sylvanas.item.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.AnimationUtils;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity;
import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.order.activity.OrderConfirmationActivity;
import com.pelmelio.sylvanas.order.form.ItemValidate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买等信息拉出
 * 
 */
public class ItemDetailPurchaseDrawerFragment extends Fragment implements WhenAsyncTaskFinishedNextSprint {

    private static final String TAG = ItemDetailPurchaseDrawerFragment.class.getSimpleName();

    public View rootView;

    LinearLayout llSelf, llQuantity;

    ImageView ivAddQuantity, ivReduceQuantity, ivSmallImg, ivClose;

    TextView tvQuantity, tvPurchase;

    LinearLayout llStore;

    TextView tvStore;

    Item item;

    public ItemDetailPurchaseDrawerFragment() {
    }

    /**
     * True while the drawer is on screen; only show and hide set it.
     */
    public boolean showing = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One listener class serves both buttons, differing only in its step of +1 or -1.
        ivAddQuantity.setOnClickListener(new ModifyPurchaseQuantityOnclickListener(1));

        ivReduceQuantity.setOnClickListener(new ModifyPurchaseQuantityOnclickListener(-1));

        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });

        tvPurchase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays disabled until the validation reply re-enables it in
                // whenAsyncTaskFinished, so repeated taps do not send duplicate requests.
                tvPurchase.setClickable(false);
                
                // The displayed count is copied into the item first, because both the request and
                // the item later passed to order confirmation carry this quantity.
                item.setPurchase_quantity(NullUtils.null2Zero(tvQuantity.getText()));
                
                List items = new ArrayList();
                Map itemData = new HashMap();
                itemData.put("item_id", item.getId());
                itemData.put("quantity", item.getPurchase_quantity());
                items.add(itemData);
                
                // The body has the shape {"items": [{"item_id": id, "quantity": n}]}, a
                // one-element list for this item.
                Map requestMap = new HashMap();
                requestMap.put("items", items);
                new CommonAsyncHttpPostTaskNextSprint(requestMap, 
                        ItemDetailPurchaseDrawerFragment.this,
                        "/api/order/item_validate",
                        getActivity(),ItemValidate.class).execute();
            }

        });
        // Every new view starts off screen below, with the host's buttons enabled.
        hide();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.item_detail_purchase_drawer, null);

            llSelf = (LinearLayout) rootView.findViewById(R.id.llSelf);
            llQuantity = (LinearLayout) rootView.findViewById(R.id.llQuantity);
            ivReduceQuantity = (ImageView) rootView.findViewById(R.id.ivReduceQuantity);
            ivAddQuantity = (ImageView) rootView.findViewById(R.id.ivAddQuantity);

            tvQuantity = (TextView) rootView.findViewById(R.id.tvQuantity);
            tvPurchase = (TextView) rootView.findViewById(R.id.tvPurchase);
            llStore = (LinearLayout) rootView.findViewById(R.id.llStore);
            tvStore = (TextView) rootView.findViewById(R.id.tvStore);

            ivSmallImg = (ImageView) rootView.findViewById(R.id.ivSmallImg);

            ivClose = (ImageView) rootView.findViewById(R.id.ivClose);
        }

        return rootView;
    }

    /**
     * Configures the controls for a given item. It touches views found in onCreateView, so it must
     * run after that, and it records the item for the click handlers.
     */
    public void initFragment(Item item) {

        // The thumbnail is handed to a GlobalLayoutListener on the image's view tree, only when
        // there is an image URL and the fragment is attached.
        if (!StringUtils.isEmpty(item.getFirstImgUrl()) & getActivity() != null) {
            ViewTreeObserver vto = ivSmallImg.getViewTreeObserver();

            vto.addOnGlobalLayoutListener(new GlobalLayoutListener(ivSmallImg, item
                    .getFirstImgUrl(), getActivity(), null));
        }
        
        boolean couldPurchase = true;

        ivReduceQuantity.setClickable(false);//默认最小数量是1,默认要关闭减少数量操作
        // 限购或库存为1时,默认也关闭增加数量操作
        boolean couldAdd = !(item.isIs_user_quantity_limit() && item.getQuantity_per_user() <= 1) && !(item.isIs_quantity_limit() && item.getQuantity() <= 1);
        // For example, a per-user limit of 1 or a limited stock of 1 disables adding from the
        // start, while a stock of 5 with no per-user limit leaves it enabled.
        ivAddQuantity.setClickable(couldAdd);
        ivAddQuantity.setImageDrawable(getResources().getDrawable(couldAdd ? R.drawable.icon_add_1 : R.drawable.icon_add_dft_1));

        // Only stock-limited items show the stock row. A stock of zero or less also hides the
        // quantity picker.
        if (item.isIs_quantity_limit()) {
            if (item.getQuantity() <= 0) {
                couldPurchase = false;
                llStore.setVisibility(View.GONE);
            } else {
                llStore.setVisibility(View.VISIBLE);
            }
        } else {
            llStore.setVisibility(View.GONE);
        }

        if (couldPurchase) {
            llQuantity.setVisibility(View.VISIBLE);
            // The stock text is set whenever purchase is possible, but the row stays hidden for
            // items without a stock limit.
            tvStore.setText(item.getQuantity()+"");
        } else {
            llQuantity.setVisibility(View.GONE);
        }
        
        this.item = item;
    }

    public void show() {
        rootView.setAlpha(1.0f);
        
        int[] whArr = DensityUtils.getScreenWHpx(getActivity());
        int screenHeight = whArr[1];
        // Slides the drawer up from one screen height below to its resting place, with a duration
        // argument of 300.
        AnimationUtils.verticalTranslateAnimation(rootView, screenHeight, 0, 300);
        tvPurchase.setClickable(true);
        showing = true;
        
        if(getActivity()!=null){
            // The host must be an ItemDetailActivity. Its purchase, like and comment buttons are
            // disabled while the drawer is open, so taps do not reach them.
            ItemDetailActivity activity = (ItemDetailActivity)getActivity();
            activity.tvPurchase.setClickable(false);
            activity.ivLike.setClickable(false);
            activity.ivComment.setClickable(false);
        }
    }

    public void hide() {
        int[] whArr = DensityUtils.getScreenWHpx(getActivity());
        int screenHeight = whArr[1];
        // The reverse of show: the drawer slides down by one screen height and its purchase button
        // is disabled.
        AnimationUtils.verticalTranslateAnimation(rootView, 0, screenHeight, 300);
        tvPurchase.setClickable(false);
        showing = false;
        
        if(getActivity()!=null){
            ItemDetailActivity activity = (ItemDetailActivity)getActivity();
            activity.tvPurchase.setClickable(true);
            activity.ivLike.setClickable(true);
            activity.ivComment.setClickable(true);
        }
        
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Steps the displayed quantity by one and then works out which buttons can be used at the new
     * value.
     */
    private class ModifyPurchaseQuantityOnclickListener implements View.OnClickListener {

        /*
         * increment为1时表示用户点击了 增加 操作
         * increment为-1时表示用户点击了 减少 操作
         */
        int increment; 
        
        private ModifyPurchaseQuantityOnclickListener(int increment) {
            this.increment = increment;
        }

        @Override
        public void onClick(View v) {

            boolean couldAdd = true;
            boolean couldReduce = true;
            int currentQuantity = NullUtils.null2Zero(tvQuantity.getText());
            // Limits are checked by equality with the new value, since the add button is turned
            // off as soon as a limit is reached. For example, with stock 3 and display 2, tapping
            // add gives 3, which equals the stock, so add turns off and reduce stays on.
            int afterModifyQ = currentQuantity + increment;
            
            if (item.isIs_user_quantity_limit()
                    && afterModifyQ == item.getQuantity_per_user()) {
                
                Log.i(TAG, "当前用户希望购买数量[" + afterModifyQ + "],已经达到用户购买数量限制["
                        + item.getQuantity_per_user() + "],关闭增加数量操作");
                couldAdd = false;
            }

            if (item.isIs_quantity_limit()
                    && afterModifyQ == item.getQuantity()) {
                Log.i(TAG, "当前用户希望购买数量[" + afterModifyQ + "],已经达到仓库数量限制["
                        + item.getQuantity() + "],关闭增加数量操作");
                couldAdd = false;
            }
            
            // Reaching 1 disables reduce. For example, 2 minus 1 gives 1, so reduce turns off and
            // add turns back on unless a limit also equals 1.
            if ( afterModifyQ == 1) {
                Log.i(TAG, "当前用户希望购买数量[" + afterModifyQ + "]为1,关闭减少数量操作");
                couldReduce = false;
            }

            // Each button's clickability and icon are set together from the flags, so the icon
            // always matches whether a tap is accepted.
            if (couldAdd) {
                ivAddQuantity.setClickable(true);
                ivAddQuantity.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_1));
            } else {
                ivAddQuantity.setClickable(false);
                ivAddQuantity.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_dft_1));
            }
            
            if (couldReduce){
                ivReduceQuantity.setClickable(true);
                ivReduceQuantity.setImageDrawable(getResources().getDrawable(R.drawable.icon_reduce_1));
            }else {
                ivReduceQuantity.setClickable(false);
                ivReduceQuantity.setImageDrawable(getResources().getDrawable(R.drawable.icon_reduce_dft_1));
            }
            
            // This TextView is the only place the chosen quantity is stored; the purchase handler
            // reads it back from here.
            tvQuantity.setText(afterModifyQ+ "");
        }

    }

    @Override
    public void whenAsyncTaskFinished(Object obj,String url) {

        // Every reply, including a null one, ends the progress dialog and re-enables the purchase
        // button.
        ProgressDialogLoader.stopProgressDialog();
        tvPurchase.setClickable(true);
        
        if (url.equals("/api/order/item_validate")) {
            if (obj != null) {
                
                ItemValidate itemValidate = (ItemValidate) obj;
                
                // Code "0" means the quantity passed validation. The item, carrying its chosen
                // purchase_quantity, is then passed as a one-element parcelable list under
                // "items".
                if(itemValidate.getCode().equals("0")){
                    //跳转购买页面
                    Intent intent = new Intent(getActivity(), OrderConfirmationActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<Item> items = new ArrayList();
                    items.add(item);

                    bundle.putParcelableArrayList("items", items);
                    intent.putExtras(bundle);
                    Log.i(TAG, "跳转自营礼物购买bundle=[" + bundle + "]");
                    startActivity(intent);
                    
                }else{
                    // For any other code, the server's message is shown as a toast when there is
                    // one, and the drawer stays open.
                    Log.d(TAG,"不支持指定数量["+item.getPurchase_quantity()+"]的购买");
                    //提示用户当前不支持购买指定数量
                    if(!NullUtils.null2String(itemValidate.getMessage()).equals("")){
                        ToastUtil.makeToast(getActivity(), itemValidate.getMessage());
                    }
                }
            }
        }
    }
}
