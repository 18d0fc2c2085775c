/*
 * Binds a list of Comment objects to list-view rows, one row per comment in list order. getView
 * reuses a recycled row through the ViewHolder kept in its tag, then fills in the author's name,
 * the comment body as HTML, the formatted creation time and, when the comment refers to another
 * comment with user info, a reply line. The avatar is fetched through ImageUtils into a Picasso
 * Target kept in the portrait view's tag. That tag decides whether a finished load may still draw
 * into the row.
 */
package com.pelmelio.sylvanas.item.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.DateUtils;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.ImageUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.item.form.UserInfo;
import com.pelmelio.sylvanas.item.form.comment.Comment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	
	/**
	 * getCount, getItem and getView read this list directly, so it must not be null, and its size
	 * sets the row count.
	 */
	List<Comment> comments;
	Context context;
	
	public CommentListAdapter(List<Comment> comments,Context context){
		this.comments = comments;
		this.context = context;
	}
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// the ViewHolder set as its tag, so every convertView passed in must come from this
		// adapter.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
			ImageView ivPortrait = (ImageView)convertView.findViewById(R.id.ivPortrait);
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
			TextView tvDate = (TextView)convertView.findViewById(R.id.tvDate);
			TextView tvReply = (TextView) convertView.findViewById(R.id.tvReply);
			vh.ivPortrait = ivPortrait;
			vh.tvName = tvName;
			vh.tvContent = tvContent;
			vh.tvDate = tvDate;
			vh.tvReply = tvReply;
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		final Comment comment = comments.get(position);
		// A recycled row shows the default portrait until this comment's avatar loads, and an earlier
		// load for the row no longer writes into it.
		vh.ivPortrait.setImageResource(R.drawable.icon_default_male);
		vh.ivPortrait.setTag(null);
		// Stays empty when the comment has no user info, so a recycled row's old name is
		// overwritten and its portrait stays at the default.
		String userName = "";
		if(comment.getUser_info() != null){
			UserInfo user_info = comment.getUser_info();
			userName = NullUtils.null2String(user_info.getUsername());
			if(!StringUtils.isEmpty(user_info.getAvatar())){
				final ImageView ivPortrait = vh.ivPortrait;
				// Picasso calls back here; the identity check against the view's tag means only
				// the target from the latest bind draws, cropped by ImageUtils.getCroppedBitmap,
				// and a failed load leaves the default portrait.
				Target target = new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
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
				// The requested size comes from the msg_item_icon width and height dimension
				// resources, passed through DensityUtils.dip2px.
				int width = DensityUtils.dip2px(context, context.getResources().getDimension(R.dimen.msg_item_icon_width));
				int height = DensityUtils.dip2px(context, context.getResources().getDimension(R.dimen.msg_item_icon_height));
				ImageUtils.loadImages(context, user_info.getAvatar(), width, height, target, null);
			}
		}
		
		// The reply line shows only when refer_comment_id is non-zero and
		// the referred comment has user info. Otherwise it is set to GONE, so it takes no space
		// and a recycled row never keeps an earlier reply.
		if(comment.getRefer_comment_id() != 0 && comment.getRefer_comment() != null && comment.getRefer_comment().getUser_info() != null) {
			vh.tvReply.setVisibility(View.VISIBLE);
			// comment_input_hint_2 is filled by String.format with the referred user's name, and
			// the result is parsed as HTML, so markup in the string or in the name is rendered
			// rather than shown literally.
			String reply = String.format(context.getResources().getString(R.string.comment_input_hint_2),comment.getRefer_comment().getUser_info().getUsername());
			vh.tvReply.setText(Html.fromHtml(reply));
		} else {
			vh.tvReply.setVisibility(View.GONE);
		}
	
		vh.tvName.setText(userName);
		// Content and the formatted date go through NullUtils.null2String before setText, so every
		// bind replaces what a recycled row showed before.
		vh.tvContent.setText(Html.fromHtml(NullUtils.null2String(comment.getContent())));
		vh.tvDate.setText(NullUtils.null2String(DateUtils.getDateFormatStr(comment.getCreate_time())));
		
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView ivPortrait;
		TextView tvName;
		TextView tvContent;
		TextView tvDate;
		TextView tvReply;
	}
}
