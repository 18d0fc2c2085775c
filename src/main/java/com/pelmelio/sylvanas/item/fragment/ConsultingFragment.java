/*
 * Shows a consulting page with four stacked sections (order, pay, express, exchange), a row of
 * four tab labels that follow and jump between them, and a service-number label that starts a
 * phone call. Scroll position comes in from the host ItemDetailActivity through
 * movingChosenMenuItems, which picks the section whose start marker has scrolled past a threshold
 * and highlights it both here and in the activity. Tab clicks work the other way: they highlight
 * the tab and ask the activity to scroll to that section's offset. currentMenuItem is the
 * highlighted index shared by both paths, so the tabs are restyled only when the index changes.
 * Views are looked up once in onCreateView, and onActivityCreated depends on that because it
 * dereferences them.
 */
package com.pelmelio.sylvanas.item.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 咨询Fragment
 */
public class ConsultingFragment extends Fragment {
    private static final String TAG = ConsultingFragment.class.getSimpleName();

    public View rootView;
    LinearLayout llRelativeMenu;
    TextView tvRlOrder;
    TextView tvRlPay;
    TextView tvRlExpress;
    TextView tvRlExchange;
    ImageView ivOrderStart;
    ImageView ivPayStart;
    ImageView ivExpressStart;
    ImageView ivExchangeStart;
    LinearLayout llOrder;
    LinearLayout llPay;
    LinearLayout llExpress;
    LinearLayout llExchange;

    TextView tvServiceNum;
    /**
     * Index (1 to 4) of the highlighted tab. It starts at 0, so the first movingChosenMenuItems
     * call always restyles.
     */
    int currentMenuItem;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached. A later onCreateView returns the same hierarchy and skips
        // the lookups, and the fields stay valid across view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.consulting_list_fragment, null);
            llRelativeMenu = (LinearLayout) rootView.findViewById(R.id.llRelativeMenu);
            tvRlOrder = (TextView) rootView.findViewById(R.id.tvRlOrder);
            tvRlPay = (TextView) rootView.findViewById(R.id.tvRlPay);
            tvRlExpress = (TextView) rootView.findViewById(R.id.tvRlExpress);
            tvRlExchange = (TextView) rootView.findViewById(R.id.tvRlExchange);
            ivOrderStart = (ImageView) rootView.findViewById(R.id.ivOrderStart);
            ivPayStart = (ImageView) rootView.findViewById(R.id.ivPayStart);
            ivExpressStart = (ImageView) rootView.findViewById(R.id.ivExpressStart);
            ivExchangeStart = (ImageView) rootView.findViewById(R.id.ivExchangeStart);
            llOrder = (LinearLayout) rootView.findViewById(R.id.llOrder);
            llPay = (LinearLayout) rootView.findViewById(R.id.llPay);
            llExpress = (LinearLayout) rootView.findViewById(R.id.llExpress);
            llExchange = (LinearLayout) rootView.findViewById(R.id.llExchange);
            tvServiceNum = (TextView) rootView.findViewById(R.id.tvServiceNum);

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All four listeners receive the same array of the four tab labels. Each listener is bound
        // to its 1-based section index.
        TextView[] textViews = new TextView[]{tvRlOrder, tvRlPay, tvRlExpress, tvRlExchange};
        tvRlOrder.setOnClickListener(new MenuItemClickListener(1, textViews));
        tvRlPay.setOnClickListener(new MenuItemClickListener(2, textViews));
        tvRlExpress.setOnClickListener(new MenuItemClickListener(3, textViews));
        tvRlExchange.setOnClickListener(new MenuItemClickListener(4, textViews));
        tvServiceNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials the number in the URI directly instead of opening the dialer
                // with it filled in.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
                startActivity(intent);
            }
        });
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
    }

    public void initFragment(int item_id) {

    }

    public void topTabsStopScrolling() {
        // INVISIBLE hides the tab row but keeps its space in the layout, so the content below does
        // not jump.
        llRelativeMenu.setVisibility(View.INVISIBLE);
    }

    public void topTabsResumeScrolling() {
        llRelativeMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Called with the current top offset. The threshold is baseTop plus the height of
     * tvServiceNum.
     */
    public void movingChosenMenuItems(int baseTop) {
        int baseHeight = baseTop + tvServiceNum.getHeight();
        if (null != getActivity()) {
            ItemDetailActivity itemDetailActivity = (ItemDetailActivity) getActivity();
            int menuItemIndex = 1;

            int[] loc = new int[2];

            // Scans the sections from last to first and stops at the first start marker whose
            // screen Y is at or above the threshold. This gives the lowest section that has
            // reached the top. If no marker qualifies, the index stays 1. Example: threshold 240
            // with markers at 100, 230, 600 and 900: sections 4 and 3 give 660 and 360 (positive),
            // section 2 gives -10, so 2 is chosen.
            for (int i = 4; i > 0; i--) {
                switch (i) {
                    case 1:
                        ivOrderStart.getLocationOnScreen(loc);
                        break;
                    case 2:
                        ivPayStart.getLocationOnScreen(loc);
                        break;
                    case 3:
                        ivExpressStart.getLocationOnScreen(loc);
                        break;
                    case 4:
                        ivExchangeStart.getLocationOnScreen(loc);
                        break;
                    default:
                        break;
                }

                int currentY = loc[1] - baseHeight;
                if (currentY <= 0) {
                    menuItemIndex = i;
                    break;
                }
            }
            // The tabs are restyled here and in the activity only on a change, so repeated scroll
            // callbacks inside one section cost nothing.
            if (currentMenuItem != menuItemIndex) {
                changeMenuItemsStyle(menuItemIndex);
                itemDetailActivity.changeMenuItemsStyle(menuItemIndex);
            }
        }
    }

    /**
     * Resets all four tabs to gray text on white, then marks the chosen one with white text on
     * black. An index outside 1 to 4 leaves every tab plain but is still stored in
     * currentMenuItem.
     */
    private void changeMenuItemsStyle(int menuItemIndex) {
        tvRlOrder.setTextColor(getResources().getColor(R.color.gray_dark_1));
        tvRlOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_pure));
        tvRlPay.setTextColor(getResources().getColor(R.color.gray_dark_1));
        tvRlPay.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_pure));
        tvRlExpress.setTextColor(getResources().getColor(R.color.gray_dark_1));
        tvRlExpress.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_pure));
        tvRlExchange.setTextColor(getResources().getColor(R.color.gray_dark_1));
        tvRlExchange.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_pure));

        switch (menuItemIndex) {
            case 1:
                tvRlOrder.setTextColor(getResources().getColor(R.color.white_pure));
                tvRlOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
                break;
            case 2:
                tvRlPay.setTextColor(getResources().getColor(R.color.white_pure));
                tvRlPay.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
                break;
            case 3:
                tvRlExpress.setTextColor(getResources().getColor(R.color.white_pure));
                tvRlExpress.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
                break;
            case 4:
                tvRlExchange.setTextColor(getResources().getColor(R.color.white_pure));
                tvRlExchange.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
                break;
            default:
                break;
        }
        currentMenuItem = menuItemIndex;

    }

    public class MenuItemClickListener implements View.OnClickListener {
        int menuItemIndex;
        TextView[] textViewArr;

        public MenuItemClickListener(int menuItemIndex, TextView[] textViewArr) {
            this.menuItemIndex = menuItemIndex;
            this.textViewArr = textViewArr;
        }

        @Override
        public void onClick(View v) {
            if (null != getActivity()) {
                ItemDetailActivity itemDetailActivity = (ItemDetailActivity) getActivity();

                // The tabs are highlighted right away rather than waiting for the scroll to report
                // the new position.
                changeMenuItemsStyle(menuItemIndex);
                itemDetailActivity.changeMenuItemsStyle(menuItemIndex);

                // The base offset is the activity's top height plus the tab text height plus the
                // triangle container height. Section 1 scrolls exactly to this value.
                int baseHeight = itemDetailActivity.getTopBaseHeight() + (int) getResources().getDimension(R.dimen.item_tab_text_height) +
                        (int) getResources().getDimension(R.dimen.inverted_triangle_container_height);


                int height = baseHeight;
                switch (menuItemIndex) {
                    case 1:
                        break;
                    case 2:
                        // Each later section adds the heights of the sections above it, plus 2 px.
                        // Example: base 300, order 500 and pay 400 give 300+500+400+2 = 1202 for
                        // section 3.
                        height += llOrder.getHeight() + 2;

                        break;
                    case 3:
                        height = height + llOrder.getHeight() + llPay.getHeight() + 2;
                        break;
                    case 4:
                        height = height + llOrder.getHeight() + llPay.getHeight() + llExpress.getHeight() + 2;
                        break;
                    default:
                        break;
                }
                itemDetailActivity.scrollTo(0, height);
            }
        }
    }


}
