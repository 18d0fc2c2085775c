/*
 * Shows the tracking steps of one shipment in a list. Once the views are bound, the carrier and
 * tracking number passed as extras are sent as a GET request to the logistics info path. This
 * activity is also the callback: it keeps the response's data block and builds the list adapter
 * from it. Nothing is saved across recreation, so the list only appears when that request
 * succeeds.
 */
package com.pelmelio.sylvanas.order.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.order.adapter.LogisticListAdapter;
import com.pelmelio.sylvanas.order.form.order.LogisticInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.logistics_activity)
public class LogisticsActivity extends BaseActivity implements WhenAsyncTaskFinishedNextSprint{

	@Extra
	String logisticNo;
	@Extra
	String logisticsPlatform;
	
	@ViewById(R.id.lvLogistics)
	ListView lvLogistics;
	@ViewById(R.id.rlTop)
	RelativeLayout rlTop;
	
	private LogisticListAdapter adapter;
	private LogisticInfo.Data data;
	
	@AfterViews
	@Override
	public void initComp() {
		TopbarHelper.initUpAndNoRight(this, rlTop, getString(R.string.logistic_info), null);		
		// Called here with null because the request needs only the injected extras, not a saved
		// bundle.
		initData(null);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The server expects the carrier under "com" and the tracking number under "nu"; a missing
		// extra leaves a null value in the map.
		map.put("com", logisticsPlatform);
		map.put("nu", logisticNo);
		CommonAsyncHttpGetTaskNextSprint task = new CommonAsyncHttpGetTaskNextSprint(map, this, "/api/logistic/info", this, LogisticInfo.class);
		task.execute();
	}

	@Override
	public void restoreData(Bundle savedInstanceState) {
	}

	@Override
	public Bundle saveData(Bundle outState) {
		return null;
	}
	
	private void updateUi(){
		if(data != null) {
			List<LogisticInfo.LogisticItem> logisticItemList = data.getData();
      // When the server marks the list "ASC", it is reversed in place so the adapter always
      // receives descending order, which setAsc(false) then matches; any other value keeps the
      // server's order.
      if(data.getOrd().equals("ASC")) {
          Collections.reverse(logisticItemList);  // 降序: 3, 2, 1
      }
			adapter = new LogisticListAdapter(this, logisticItemList);
			adapter.setAsc(false);
			lvLogistics.setAdapter(adapter);
		}
	}

	@Override
	public void whenAsyncTaskFinished(Object obj, String url) {
		// Only the logistics path is handled; a null result on it is ignored without a message.
		if (url.equals("/api/logistic/info")) {
			if (obj != null) {
				LogisticInfo response = (LogisticInfo) obj;
				if (response.getCode() == 0) { //成功
					data = response.getData();
					updateUi();
				} else {
					ToastUtil.makeToast(this, response.getMessage());
				}
			}
		}
		
	
	}

}
