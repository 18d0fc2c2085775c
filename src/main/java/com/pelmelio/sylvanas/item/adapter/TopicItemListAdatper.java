/*
 * Binds a list of product maps to list-view rows showing price, like count, title, recommendation
 * text as HTML and a picture, and opens the product detail screen when a row is tapped. Each
 * element is read as a Map keyed by strings such as price, title, recommend, like_num, img and id.
 * getView recycles rows through a ViewHolder, defers the picture load to a GlobalLayoutListener on
 * the picture's ViewTreeObserver, and attaches an IdeaItemClickListener holding the row's
 * position. On a tap the listener reads the id at that position and starts ItemDetailActivity_
 * with the id and pageFlag.
 */
package com.pelmelio.sylvanas.item.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;

import java.util.List;
import java.util.Map;

public class TopicItemListAdatper extends BaseAdapter {
	Context context;
	/**传给商品详情页的页面标记*/
	String pageFlag;
	/**
	 * Raw list: every element must be a Map with String keys, or the casts in getView and onClick
	 * throw ClassCastException.
	 */
	List itemsList;
	public TopicItemListAdatper(List itemsList, Context context,String pageFlag){
		this.itemsList = itemsList;
		this.context = context;
		this.pageFlag = pageFlag;
	}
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		ImageView ivPicture = null;
		TextView tvPrice = null;
		TextView tvHeart = null;
		ImageView ivHeart = null;
		TextView tvGiftTitle = null;
		TextView tvGiftContent = null;
		
		// The locals are filled either from fresh lookups or from the recycled row's ViewHolder,
		// so the binding code below is the same in both cases.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_idea_lv_item_1_list, null);
			ivPicture = (ImageView)convertView.findViewById(R.id.ivPicture);
			tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
			tvHeart = (TextView)convertView.findViewById(R.id.tvHeart);
			ivHeart = (ImageView)convertView.findViewById(R.id.ivHeart);
			tvGiftTitle = (TextView)convertView.findViewById(R.id.tvGiftTitle);
			tvGiftContent = (TextView)convertView.findViewById(R.id.tvGiftContent);
			vh.tvGiftTitle = tvGiftTitle;
			vh.tvGiftContent = tvGiftContent;
			vh.ivPicture = ivPicture;
			vh.tvPrice = tvPrice;
			vh.tvHeart = tvHeart;
			vh.ivHeart = ivHeart;
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
			tvGiftTitle =vh.tvGiftTitle;
			tvGiftContent = vh.tvGiftContent;
			ivPicture = vh.ivPicture;
			tvPrice= vh.tvPrice;
			tvHeart = vh.tvHeart;
			ivHeart = vh.ivHeart;
		}
		@SuppressWarnings("unchecked")
		Map<String,Object> item = (Map<String,Object>)itemsList.get(position);
		// like_num goes through NullUtils.doubleStrToIntStr, and price, title and recommend
		// through StringUtils.nullStrToEmpty, so each setText below gets a String even when a key
		// is missing.
		String likeNum = NullUtils.doubleStrToIntStr(item.get("like_num"));
		String price = StringUtils.nullStrToEmpty(item.get("price"));
		String title = StringUtils.nullStrToEmpty(item.get("title"));
		String content = StringUtils.nullStrToEmpty(item.get("recommend"));	
		// The recommendation text passes through StringUtils.toDBC before it is parsed as HTML.
		content = StringUtils.toDBC(content);
		tvPrice.setText(price);
		tvHeart.setText(likeNum);
		tvGiftTitle.setText(title);
		tvGiftContent.setText(Html.fromHtml(content));
		// The picture is loaded only when img is present; a recycled row shows the default until
		// then. img must be a Map<String,String>, and a missing url becomes an empty string.
		ivPicture.setImageResource(R.drawable.pic_default_bg);
		if(item.get("img") != null) {
			@SuppressWarnings("unchecked")
			Map<String,String> img = ((Map<String,String>)item.get("img"));
			String url = StringUtils.nullStrToEmpty(img.get("url"));
			ViewTreeObserver vto = ivPicture.getViewTreeObserver();
			// This constructor form receives the whole img map instead of a Target.
			vto.addOnGlobalLayoutListener(new GlobalLayoutListener(ivPicture,url,context,img));
		} 
		// A new listener replaces the one from the row's previous position, so a row recycled from
		// position 3 to position 10 opens item 10.
		convertView.setOnClickListener(new IdeaItemClickListener(position));
		return convertView;
	}
	
	/**
	 *  条目点击监听处理
	 */
	private class IdeaItemClickListener implements View.OnClickListener {
		/**
		 * Fixed when the row is bound; it indexes itemsList again on each tap.
		 */
		private int position;

		/**
		 * 条目点击
		 * @param position
		 */
		private IdeaItemClickListener(int position) {
			super();
			
			this.position = position;
		}
		
		/**
		 * 点击事件时，打开该条目对应的商品详情页面
		 */
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			String itemId = NullUtils.doubleStrToIntStr(((Map<String, Object>)itemsList.get(position)).get("id"));
			
			Intent intent = new Intent(context, ItemDetailActivity_.class);
			Bundle bundle = new Bundle();
			// The detail screen receives the id under objectId and this adapter's pageFlag under
			// pageFlag.
			bundle.putString("objectId", itemId);
			bundle.putString("pageFlag", pageFlag);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * Static, so it keeps no reference to the adapter; it caches the row's child views after the
	 * first inflation.
	 */
	static class ViewHolder{
		TextView tvGiftTitle;
		TextView tvGiftContent;
		ImageView ivPicture;
		TextView tvHeart;
		ImageView ivHeart;
		TextView tvPrice;
	}
}
