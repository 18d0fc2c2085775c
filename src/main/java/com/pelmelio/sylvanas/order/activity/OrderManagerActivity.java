/*
 * Hosts three order-list fragments in a ViewPager with swiping turned off, so the header tabs are
 * the only way to change page. Each tab tap goes through setTabChecked(int), which highlights that
 * tab, greys the other two and moves the pager to the matching index 0, 1 or 2. The fragment list
 * built in init is handed to the pager adapter, so its order must match those indices.
 */
package com.pelmelio.sylvanas.order.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.baseclass.BaseFragmentActivity;
import com.pelmelio.sylvanas.common.ui.PelmeLioViewPager;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.order.fragment.OrderManagerForPayFragment;
import com.pelmelio.sylvanas.order.fragment.OrderManagerForReceiveFragment;
import com.pelmelio.sylvanas.order.fragment.OrderManagerPayDoneFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.order_manager_activity)
public class OrderManagerActivity extends BaseFragmentActivity implements OnClickListener {

	@ViewById(R.id.rlTop) RelativeLayout rlTop;
	@ViewById(R.id.rlForPay) RelativeLayout rlForPay;
	@ViewById(R.id.rlForReceive) RelativeLayout rlForReceive;
	@ViewById(R.id.rlPayDone) RelativeLayout rlPayDone;
	
	@ViewById(R.id.ivForPay) ImageView ivForPay;
	@ViewById(R.id.ivForReceive) ImageView ivForReceive;
	@ViewById(R.id.ivPayDone) ImageView ivPayDone;
	
	@ViewById(R.id.tvForPay) TextView tvForPay;
	@ViewById(R.id.tvForReceive) TextView tvForReceive;
	@ViewById(R.id.tvPayDone) TextView tvPayDone;
	
	@ViewById(R.id.vpOrder) PelmeLioViewPager vpOrder;
	private List<Fragment> fragments;

	@Override
	@AfterViews
	protected void init() {
		TopbarHelper.initUpAndNoRight(this, rlTop, getString(R.string.order_manager_title), null);
		// With swiping off, the page can change only through setTabChecked, which keeps the tab
		// highlight and the page in step.
		vpOrder.setEnableScroll(false);
		Fragment orderManagerForPayFragment = new OrderManagerForPayFragment();
		Fragment orderManagerForReceiveFragment = new OrderManagerForReceiveFragment();
		Fragment orderManagerPayDoneFragment = new OrderManagerPayDoneFragment();
		
		// The order here fixes the pager indices: 0 for the pay fragment, 1 for receive, 2 for
		// done, as setTabChecked expects.
		fragments = new ArrayList<Fragment>();
		fragments.add(orderManagerForPayFragment);
		fragments.add(orderManagerForReceiveFragment);
		fragments.add(orderManagerPayDoneFragment);
		
		OrderMangerViewPagerAdapter pagerAdapter = new OrderMangerViewPagerAdapter(getSupportFragmentManager(), fragments);
		vpOrder.setAdapter(pagerAdapter);
		
		rlForPay.setOnClickListener(this);
		rlForReceive.setOnClickListener(this);
		rlPayDone.setOnClickListener(this);
		
		// Opens on the first tab and page.
		setTabChecked(R.id.rlForPay);
	}
	
	/**
	 * An id other than the three tab layouts changes nothing.
	 */
	private void setTabChecked(int id) {
		switch(id) {
		case R.id.rlForPay:
			setTabChecked(tvForPay, ivForPay, true);
			setTabChecked(tvForReceive, ivForReceive, false);
			setTabChecked(tvPayDone, ivPayDone, false);
			vpOrder.setCurrentItem(0);
			break;
		case R.id.rlForReceive:
			setTabChecked(tvForPay, ivForPay, false);
			setTabChecked(tvForReceive, ivForReceive, true);
			setTabChecked(tvPayDone, ivPayDone, false);
			vpOrder.setCurrentItem(1);
			break;
		case R.id.rlPayDone:
			setTabChecked(tvForPay, ivForPay, false);
			setTabChecked(tvForReceive, ivForReceive, false);
			setTabChecked(tvPayDone, ivPayDone, true);
			vpOrder.setCurrentItem(2);
			break;
		}
	}
	
	/**
	 * A checked tab has black text and a visible indicator; an unchecked one has gray_l3 text and
	 * its indicator is gone.
	 */
	private void setTabChecked(TextView tv, ImageView iv, boolean isChecked) {
		if(isChecked) {
			tv.setTextColor(getResources().getColor(R.color.black));
			iv.setVisibility(View.VISIBLE);
		} else {
			tv.setTextColor(getResources().getColor(R.color.gray_l3));
			iv.setVisibility(View.GONE);
		}
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		setTabChecked(v.getId());
	}
	
	/**
	 * Being static, the adapter keeps no reference to the activity; it holds the activity's own
	 * fragment list, not a copy.
	 */
	private static class OrderMangerViewPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;
		
		public OrderMangerViewPagerAdapter(FragmentManager fm, List<Fragment> fs) {
			super(fm);
			fragments = fs;
		}

		/**
		 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int position) {
			// The pager asks for positions 0 to getCount() - 1, and each maps straight to the list
			// built in init.
			return fragments.get(position);
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}

}
