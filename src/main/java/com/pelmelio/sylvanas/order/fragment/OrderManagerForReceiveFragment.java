/*
 * Lists orders that /api/order/list returns for states 20 and 30, ten per page, loading further
 * pages as the user pulls the footer. initData sends a request for currentPage, and
 * whenAsyncTaskFinished handles the reply: on success it clears the list for page 1, advances the
 * page, appends the orders and refreshes the adapter. On failure it only shows the message. An
 * ORDER_STATE_CHANGED event on the EventBus sends paging back to page 1 and reloads from the
 * start.
 */
package com.pelmelio.sylvanas.order.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.order.adapter.OrderManagerBaseListAdapter;
import com.pelmelio.sylvanas.order.adapter.OrderManagerForReceiveListAdapter;
import com.pelmelio.sylvanas.order.form.order.OrderListItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderManagerForReceiveFragment extends Fragment implements WhenAsyncTaskFinishedNextSprint {

	/**
	 * Set in onAttach and used as the context for the adapter, the request and toasts.
	 */
	private Activity activity;
	private PullToRefreshView prOrders;
	private ListView          lvOrders;

	private OrderManagerBaseListAdapter adapter;
	private List<OrderListItem.Order> orders = new ArrayList<>();
	/**
	 * The next page to ask for, counted from 1. It moves forward only when a page loads
	 * successfully.
	 */
	private int currentPage = 1;
	private int maxPage;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the XML root are not applied. The
		// fragment manager adds the view.
		View rootView = inflater.inflate(R.layout.order_manager_for_receive_fragment, null);
		lvOrders = (ListView) rootView.findViewById(R.id.lvOrders);
		prOrders = (PullToRefreshView) rootView.findViewById(R.id.prOrders);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The check is needed because EventBus throws on a repeated registration, and this can run
		// again before onDestroy.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// The header pull is turned off, so this list only grows from the bottom.
		prOrders.hideHeader();
		prOrders.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				OrderManagerForReceiveFragment.this.initData();
			}

		});

		adapter = new OrderManagerForReceiveListAdapter(activity);
		lvOrders.setAdapter(adapter);
		initData();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initData() {
		Map<String, String> requestMap = new HashMap<String, String>();
		// Both states go in one comma-separated value, so one request covers them.
		requestMap.put("state", "20,30");
		// It must match the divisor of 10 in the maxPage formula below.
		requestMap.put("page_size", String.valueOf(10));
		requestMap.put("page", String.valueOf(currentPage));
		new CommonAsyncHttpGetTaskNextSprint(requestMap, this, "/api/order/list", activity,
				OrderListItem.class).execute();
	}

	@Override
	public void whenAsyncTaskFinished( Object obj,  String url) {
		// The footer spinner stops first, so it also ends on a null result or an error code.
		prOrders.onFooterRefreshComplete();
		if (url.equals("/api/order/list") && obj != null) {
			OrderListItem orderListItem = (OrderListItem) obj;

			// Only code 0 counts as success. Otherwise the server's message is shown and nothing
			// else changes.
			if (orderListItem.getCode() == 0) {
				// a fresh first page replaces the orders loaded before
				if (currentPage == 1) {
					orders.clear();
				}
				// Incremented before maxPage is computed. The order does not matter, since maxPage
				// depends only on num.
				currentPage += 1;
				// For example, num = 25 gives 3 pages; once page 3 is loaded, currentPage is 4 and
				// the footer hides.
				maxPage = (orderListItem.getData().getNum() + 9) / 10;
				if(currentPage > maxPage){
					// The footer stays hidden until onEventMainThread shows it again for a reload.
					prOrders.hideFooter();
				}
				orders.addAll(orderListItem.getData().getOrders());
				// The adapter receives the same growing list each time.
				adapter.setOrders(orders);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.makeToast(activity, orderListItem.getMessage());
			}
		}
	}

	public void onEventMainThread( String messageNo) {
		// Called on the main thread by EventBus. Any other message string is ignored.
		if (messageNo.equals("ORDER_STATE_CHANGED")) {
			currentPage = 1;
			// Restored because a full earlier load may have hidden it.
			prOrders.showFooter();
			initData();
		}
	}

}
