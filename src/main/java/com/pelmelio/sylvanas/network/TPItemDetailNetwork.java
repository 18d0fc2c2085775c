package com.pelmelio.sylvanas.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.pelmelio.sylvanas.common.async.TPBaseAsyncHttpGetTask;
import com.pelmelio.sylvanas.model.TPItemDetailModel;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TPItemDetailNetwork extends TPBaseNetwork {
	
	// ********** variables **********
	private Context context;
	/**
	 * Raw map sent as query parameters. It holds only item_id.
	 */
	private Map requestParams = new HashMap();
	
	// ********** init **********
	public TPItemDetailNetwork(String itemID) {
		requestParams.put("item_id", itemID);
	}
	
	/**
	 * The context is stored before the request starts because onResponse calls reloadData on it by
	 * reflection.
	 */
	public void run(Context context) {
		this.context = context;
		new TPBaseAsyncHttpGetTask(context, this.requestParams, "/api/item/info") {
			@Override
			protected void onPostExecute(String value) {
				Log.d(getClass().getSimpleName(), "/api/item/info:" + value);
				try {
					// Any parse failure, including a missing code or data key, is only logged, and
					// onResponse is then never called.
					JSONObject json = new JSONObject(value);
					int code = json.getInt("code");
					String data = json.getString("data");
					Gson gson = new Gson();
					// data is read out as a JSON string and parsed a second time by Gson into the
					// model.
					TPItemDetailModel itemDetail = gson.fromJson(data, TPItemDetailModel.class);
					TPItemDetailNetwork.this.onResponse(code, itemDetail);
				}
				catch (Exception e) {
					Log.e(TPItemDetailNetwork.class.getSimpleName(), e.getLocalizedMessage());
				}
			}
		}.execute();
	}

	@Override
	public void onResponse(int code, Object providerData) {
		try {
			TPItemDetailModel itemDetailModel = (TPItemDetailModel) providerData;
			
			// the hosting context is expected to expose a public reloadData(int, TPItemDetailModel) method
			Method method = this.context.getClass().getMethod("reloadData", int.class, TPItemDetailModel.class);
			// getMethod finds only a public reloadData taking the code and the item. A context without
			// it throws NoSuchMethodException, which is logged, not rethrown.
			method.invoke(this.context, code, itemDetailModel);
		}
		catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.toString());
		}
	}

}
