/*
 * Shows one album. It reads the album id and page flag from the launching intent or from saved
 * state, injects its views, then requests /api/album/info and fills the title, cover and list from
 * the reply. The items field is shared by the reply handler, the adapter and the row click
 * listener. The reply appends to items and notifies the adapter, and a tap opens
 * ItemDetailActivity_ with that row's id and the same page flag. onCreate's order matters: data
 * first so the request has albumId, then views before the request so the reply can write to them.
 */
package com.pelmelio.sylvanas.item.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 专辑详情：标题、封面和专辑里的礼物，点礼物进单品详情 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class AlbumDetailActivity extends BaseActivity implements WhenAsyncTaskFinished {

	// These fields are not assigned anywhere in this class; they are read only after the
	// autoInjectFieldsId call in initComp.
	@InjectId
	TextView tvTitle;

	@InjectId
	ImageView ivCover;

	@InjectId
	ListView lvItems;

	// Read from the "objectId" key of the extras or saved state, and sent as album_id.
	String albumId;

	// Used here only to pass on to the item detail screen and to save and restore.
	String pageFlag;

	// Raw maps from the reply's items array. The list only grows: each successful reply appends
	// its items.
	List items = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_album_detail_activity);
		ActivityStack.getInstance().addActivity(this);
		// Intent extras take precedence; savedInstanceState is used only when the intent carries
		// none.
		if (getIntent() != null && getIntent().getExtras() != null) {
			initData(getIntent().getExtras());
		} else {
			restoreData(savedInstanceState);
		}
		// initComp runs before queryAlbumInfo, so the views and adapter exist when the reply
		// arrives.
		initComp();
		queryAlbumInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the same keys initData reads, which is why restoreData can simply call initData.
		saveData(outState);
	}

	@Override
	public void initComp() {
		ParseAnnotationUtils.autoInjectFieldsId(this);
		// The adapter reads the shared items list directly, so it shows no rows until the reply
		// has appended some.
		lvItems.setAdapter(new LvItemsDataAdapter());
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes items directly, which matches because the adapter shows items
				// in list order.
				String itemId = NullUtils.doubleStrToIntStr(((Map) items.get(position)).get("id"));
				ItemDetailActivity_.intent(AlbumDetailActivity.this).itemId(itemId).pageFlag(pageFlag).start();
			}
		});
	}

	// Shows the progress dialog before the request; whenAsyncTaskFinished closes it on every
	// callback, successful or not.
	private void queryAlbumInfo() {
		Map requestMap = new HashMap();
		requestMap.put("album_id", albumId);
		ProgressDialogLoader.showDefaultProgressDialog(this);
		// This activity is both the callback and the context for the request.
		new CommonAsyncHttpGetTask(requestMap, this, "/api/album/info", this).execute();
	}

	// data: {id, title, cover(图片地址), items: [{id, title, price, img:{url}}]}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String url) {
		// Only the album info reply with code "0" and a map in data fills the screen; any other
		// reply just closes the dialog.
		String errno = NullUtils.doubleStrToIntStr(resMap.get("code"));
		if (url.equals("/api/album/info") && errno.equals("0") && resMap.get("data") instanceof Map) {
			Map data = (Map) resMap.get("data");
			tvTitle.setText(StringUtils.nullStrToEmpty(data.get("title")));
			String cover = StringUtils.nullStrToEmpty(data.get("cover"));
			// The cover loads only when non-empty. It is sized by ivCover's current width and
			// height, which are 0 if the view has not been laid out yet.
			if (!cover.equals("")) {
				ImageUtils.loadImages(this, ivCover, cover, ivCover.getWidth(), ivCover.getHeight(), null);
			}
			if (data.get("items") != null) {
				// Precondition: items, when present, must be a List, because it is cast and
				// appended as one.
				items.addAll((List) data.get("items"));
				((BaseAdapter) lvItems.getAdapter()).notifyDataSetChanged();
			}
		}
		// 每次回调都关闭对话框
		ProgressDialogLoader.stopProgressDialog();
	}

	// Rows are recycled through convertView, so every field, including the picture, is rewritten
	// on each call.
	private class LvItemsDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) items.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumDetailActivity.this).inflate(R.layout.item_album_item, null);
			}
			ImageView ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
			((TextView) convertView.findViewById(R.id.tvName)).setText(StringUtils.nullStrToEmpty(item.get("title")));
			((TextView) convertView.findViewById(R.id.tvPrice)).setText(String.format("￥%.2f", NullUtils.null2DoubleZero(item.get("price"))));

			// Clears the recycled row's old picture first, so a reused row does not show another
			// item's image while the new one loads.
			ivPicture.setImageBitmap(null);
			Map img = (Map) item.get("img");
			if (img != null && !StringUtils.nullStrToEmpty(img.get("url")).equals("")) {
				// Unlike the cover, the row picture is loaded through a GlobalLayoutListener
				// registered on the picture's view tree, which is given the url, this activity and
				// the img map.
				ViewTreeObserver vto = ivPicture.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new GlobalLayoutListener(ivPicture,
						StringUtils.nullStrToEmpty(img.get("url")), AlbumDetailActivity.this, img));
			}
			return convertView;
		}
	}

	@Override
	public void initData(Bundle bundle) {
		albumId = StringUtils.nullStrToEmpty(bundle.getString("objectId"));
		pageFlag = StringUtils.nullStrToEmpty(bundle.getString("pageFlag"));
	}

	@Override
	public void restoreData(Bundle bundle) {
		// Saved state uses the same keys as the intent extras, so restoring is the same as
		// initData.
		initData(bundle);
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		bundle.putString("objectId", albumId);
		bundle.putString("pageFlag", pageFlag);
		return bundle;
	}
}
