/*
 * Binds a list of Consulting entries to list-view rows, each showing the asker's name and avatar,
 * the question and the reply inserted into string resources, and the formatted creation time. Rows
 * are recycled through a ViewHolder kept in the row's tag. getView does not start the avatar load
 * itself: it registers a GlobalLayoutListener on the portrait's ViewTreeObserver with the view,
 * the avatar URL, the context and a Picasso Target, and Android calls that listener on a later
 * global layout pass. The Target draws only while it is still the portrait's tag.
 */
package com.pelmelio.sylvanas.item.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.utils.DateUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.item.form.Consulting.Consulting;
import com.pelmelio.sylvanas.item.form.UserInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class ConsultingListAdapter extends BaseAdapter {
	
	/**
	 * getCount, getItem and getView read this list directly; it must not be null.
	 */
	List<Consulting> consultings;
	Context context;
	
	public ConsultingListAdapter(List<Consulting> consultings,Context context){
		this.consultings = consultings;
		this.context = context;
	}
	@Override
	public int getCount() {
		return consultings.size();
	}

	@Override
	public Object getItem(int position) {
		return consultings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A fresh row is inflated and its views cached in a ViewHolder tag; a recycled row must
		// come from this adapter so the tag casts to ViewHolder.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.consulting_list_item, null);
			ImageView ivPortrait = (ImageView)convertView.findViewById(R.id.ivPortrait);
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			TextView tvAsk = (TextView)convertView.findViewById(R.id.tvAsk);
			TextView tvAnswer = (TextView)convertView.findViewById(R.id.tvAnswer);
			TextView tvDate = (TextView)convertView.findViewById(R.id.tvDate);
			TextView tvReply = (TextView) convertView.findViewById(R.id.tvReply);
			vh.ivPortrait = ivPortrait;
			vh.tvName = tvName;
			vh.tvAsk = tvAsk;
			vh.tvAnswer = tvAnswer;
			vh.tvDate = tvDate;
			vh.tvReply = tvReply;
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		final Consulting consulting = consultings.get(position);
		// A recycled row shows the default portrait until this entry's avatar loads, and an earlier
		// load for the row no longer writes into it.
		vh.ivPortrait.setImageResource(R.drawable.icon_default_male);
		vh.ivPortrait.setTag(null);
		// Stays empty when there is no user info, so a recycled row's old name and avatar are
		// replaced by an empty name and the default portrait.
		String userName = "";
		if(consulting.getUser_info() != null){
			UserInfo user_info = consulting.getUser_info();
			userName = NullUtils.null2String(user_info.getUsername());
			if(!StringUtils.isEmpty(user_info.getAvatar())){
				final ImageView ivPortrait = vh.ivPortrait;
				Target target = new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						// The identity check lets only the target stored by the latest bind draw;
						// a target from a row's earlier position finds a different tag or null and
						// is ignored.
						if (ivPortrait.getTag() == this) {
							ivPortrait.setImageBitmap(ImageUtils.getCroppedBitmap(bitmap));
						}
					}
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
					}
				};
				// keep a strong reference to the target so it is not collected while loading
				vh.ivPortrait.setTag(target);
				// A listener is added on each bind that has an avatar URL; when and how it loads
				// the image is decided by GlobalLayoutListener.
				ViewTreeObserver vto = vh.ivPortrait.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new GlobalLayoutListener(vh.ivPortrait,user_info.getAvatar(),context,target,null));
			}
		}
		
		vh.tvName.setText(userName);
		// consulting_ask and consulting_answer are format strings; question and reply pass through
		// NullUtils.null2String before being inserted.
		vh.tvAsk.setText(String.format(context.getResources().getString(R.string.consulting_ask), NullUtils.null2String(consulting.getQuestion())));
		vh.tvAnswer.setText(String.format(context.getResources().getString(R.string.consulting_answer), NullUtils.null2String(consulting.getReply())));
		vh.tvDate.setText(NullUtils.null2String(DateUtils.getDateFormatStr(consulting.getCreate_time())));
		
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView ivPortrait;
		TextView tvName;
		TextView tvAsk;
		TextView tvAnswer;
		TextView tvDate;
		TextView tvReply;
	}
}
