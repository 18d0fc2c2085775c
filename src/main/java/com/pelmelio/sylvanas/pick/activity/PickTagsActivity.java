/*
 * Shows a grid of tags fetched from "/api/facebook/tags" for the parent ids passed in the intent,
 * lets the user pick them with animations, and steps down through tag levels. onCreate reads the
 * extras, initComp binds the views and queryTags starts the request, whose result arrives in
 * whenAsyncTaskFinished and fills tagsList behind TagsDataAdapter. A single-select pick or a
 * footer pull calls loadMore, which fades out the visible cells; each fade end posts to
 * FadeOutHandler, which, once every visible cell is transparent, resets tagsList, pickedTags and
 * the adapter and queries the next level with the picked ids. The Done button appears while a
 * picked tag has content, opens a result page and closes the activity stack.
 */
package com.pelmelio.sylvanas.pick.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.constants.Constants;
import com.pelmelio.sylvanas.common.ui.MultipleDrawable;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.common.utils.AnimationUtils;
import com.pelmelio.sylvanas.common.utils.DensityUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.pick.cache.FacebookResultCache;
import com.pelmelio.sylvanas.pick.form.tags.FacebookTag;
import com.pelmelio.sylvanas.pick.form.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Receives parsed HTTP results through whenAsyncTaskFinished and footer pulls from
 * PullToRefreshView through onFooterRefresh.
 */
public class PickTagsActivity extends BaseActivity implements
		WhenAsyncTaskFinishedNextSprint,
		PullToRefreshView.OnFooterRefreshListener {

	private final static String TAG = PickTagsActivity.class.getSimpleName();
	/**
	 * pickTag moves on by itself in multi-select mode only once this many tags are picked, so in
	 * practice only single-select picks trigger the next level.
	 */
	private final static int TAG_LIMIT = 9999;

	@InjectId
	GridView gvTags;
	@InjectId
	LinearLayout llTags;
	@InjectId
	Button bnDone;
	@InjectId
	PullToRefreshView prvMain;
	@InjectId
	ImageView ivMask;
	@InjectId
	TextView tvNotice;
	@InjectId
	RelativeLayout rlDone;
	@InjectId
	RelativeLayout rlRoot;
	@InjectId
	ScrollView slTags;
	// 挑选页面标题
	String title;
	// 父标签id
	String tagIds;
	// 多选与否
	boolean isMultiple;
	// 父标签指导语
	String guide;
	// 屏幕宽度的1/4
	int tagSize;
	// actiivty对应的tags数据
	private List<Tag> tagsList = new ArrayList<Tag>();
	// 父标签id已选子标签ids
	private List<Tag> pickedTags = new ArrayList<Tag>();
	BaseAdapter tagsAdapter;

	// 首次加载标签
	boolean firstLoading = true;
	/**
	 * Shared by every FadeOutAnimatorListener; it is created on the UI thread with the no-argument
	 * Handler constructor, so its messages run on the main looper.
	 */
	private FadeOutHandler fadeOutHandler = new FadeOutHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must come before setContentView, so it is placed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_next_tags_activity);

		// restoreData has an empty body here, so without extras tagIds, title and guide stay null
		// and the query is sent with a null tag_ids value.
		if (getIntent() != null && getIntent().getExtras() != null) {

			initData(getIntent().getExtras());

		} else {

			restoreData(savedInstanceState);

		}

		// initComp must run before queryTags, because the result callback uses gvTags and prvMain,
		// which are filled by the injection inside initComp.
		initComp();

		queryTags();

		// Registering here lets ActivityStack.closeAll, called from the topbar and from toResult,
		// finish this screen along with the others.
		ActivityStack.getInstance().addActivity(this);

	}


	/**
	 * 初始化控件
	 */
	public void initComp() {

		// Fills every @InjectId field from the layout; each view access below depends on it, so it
		// comes first.
		ParseAnnotationUtils.autoInjectFieldsId(this);

		// 设置topbar
		TopbarHelper.init(this, rlRoot, title, View.VISIBLE, new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStack.getInstance().closeAll();
			}
		}, null, View.INVISIBLE, null);

		// 设置指导语
		tvNotice.setText(NullUtils.null2String(guide));
		rlDone.setVisibility(View.GONE);
		// 获得屏幕宽度的1/4
		int[] wh = DensityUtils.getScreenWHpx(this);
		// For example, a 1080 px wide screen gives 270 px, used by getView as both width and
		// height of each tag circle.
		tagSize = (int) (wh[0] / 4.0);
		prvMain.setOnFooterRefreshListener(PickTagsActivity.this);
		prvMain.setFooterHintNormal(getString(R.string.xlistview_pick_footer_hint_normal));
		prvMain.setFooterHintReady(getString(R.string.xlistview_pick_footer_hint_ready));
		bnDone.setOnClickListener(new BnDoneOnclickListener());
		// The first-pick mask shows until it has been closed once.
		if (!SharedPreferencesUtils.getCachePreferences(this, "firstPick").equals("n")) {
			ivMask.setVisibility(View.VISIBLE);
		}
		ivMask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeMask();
			}
		});
		// Selection is handled by the click listener that getView puts on each tvTag, not by grid
		// item clicks.
		gvTags.setOnItemClickListener(null);

	}

	/**
	 * 当点击了返回按钮
	 */
	@Override
	public void onBackPressed() {

		// While the first-pick mask is up, back only dismisses it and records that, instead of
		// leaving the screen.
		if (ivMask.getVisibility() == View.VISIBLE) {

			this.closeMask();

		} else {

			super.onBackPressed();

		}

	}

	/**
	 * called when the background task done
	 */
	@Override
	public void whenAsyncTaskFinished(Object obj, String url) {

		// Only results for this URL are handled, and only when the parsed code is "0"; any other
		// response leaves the grid as it was.
		if (url.equals("/api/facebook/tags") && obj != null) {

			FacebookTag rootTag = (FacebookTag) obj;
			if (rootTag.getCode().equals("0")) {

				// A missing or empty tag list keeps the previous tagsList and adapter unchanged.
				if (rootTag.getData() != null && rootTag.getData().getTags() != null && rootTag.getData().getTags().size() > 0) {
					tagsList = rootTag.getData().getTags();
					// The adapter is null on the first load and after FadeOutHandler resets a
					// level, so each level gets a new adapter and a new loadedList, which replays
					// the appear animations.
					if (tagsAdapter == null) {
						tagsAdapter = new TagsDataAdapter();
						gvTags.setAdapter(tagsAdapter);
					} else {
						tagsAdapter.notifyDataSetChanged();
					}
				}
				// The first load does not come from a footer pull; each later result also ends the
				// footer refresh state.
				if (firstLoading){
					firstLoading = false;
				}else{
					prvMain.onFooterRefreshComplete();
				}
				// 判断是否是最后一层
				boolean childHasNext = false;
				Tag childTag = null;
				// childHasNext becomes true at the first tag with has_next and then stays true; if
				// no tag has one, the footer switches to the no-more-tags text and stops loading.
				for (int i = 0; i < tagsList.size(); i++) {
					childTag = tagsList.get(i);
					if (childHasNext == false) {
						childHasNext = childTag.isHas_next();
					}
				}
				if (childHasNext == false) {
					prvMain.footerHintNormal = getResources().getString(R.string.notice_no_more_tags);
					prvMain.footerHintReady = prvMain.footerHintNormal;
					prvMain.footerLoadingFlag = false;
				}

			}

		}

	}

	/**
	 * 下拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Pulling the footer goes on only when at least one tag is picked; the refresh is closed
		// right away either way.
		if (pickedTags != null && pickedTags.size() > 0) {

			this.loadMore();

		} else {

			ToastUtil.makeToast(PickTagsActivity.this, getResources().getString(R.string.notice_tags_empty));

		}
		prvMain.onFooterRefreshComplete();
	}

	@Override
	public void initData(Bundle bundle) {

		// These keys match the bundle built in FadeOutHandler.fadeOut, which calls this method
		// again to switch the screen to the next level.
		this.tagIds = bundle.getString("tagIds");
		this.title = bundle.getString("title");
		this.guide = bundle.getString("guide");
		this.isMultiple = bundle.getBoolean("isMultiple");
		Log.d(TAG, "传入数据bundle=[" + bundle + "]");

	}

	@Override
	public void restoreData(Bundle bundle) {

	}

	@Override
	public Bundle saveData(Bundle bundle) {
		return null;
	}

	private void closeMask() {

		ivMask.setVisibility(View.GONE);
		// Stored in preferences so the mask stays hidden on later visits.
		SharedPreferencesUtils.setCachePreferences(this, "firstPick", "n");

	}

	/**
	 * query tags
	 */
	private void queryTags() {

		Map<String, String> requestMap = new HashMap<String, String>();

		// tagIds is a comma-separated list; the response is parsed as FacebookTag and handed back
		// to whenAsyncTaskFinished.
		requestMap.put("tag_ids", this.tagIds);
		(new CommonAsyncHttpGetTaskNextSprint(requestMap, this, "/api/facebook/tags",
				PickTagsActivity.this, FacebookTag.class)).execute();

	}

	/**
	 * 加载下一层
	 */
	private void loadMore() {

		// 判断是否是最后一层
		boolean childHasNext = false;
		boolean childIsMultiple = false;
		boolean childHasContent = false;
		String tagIds = "";
		Tag childTag = null;
		// Each flag is an OR over the picked tags, and the ids are joined in pick order; for
		// example, picked ids 3 and 7 give "3,7".
		for (int i = 0; i < pickedTags.size(); i++) {
			childTag = pickedTags.get(i);

			if (childHasNext == false) {
				childHasNext = childTag.isHas_next();
			}
			if (childIsMultiple == false) {
				childIsMultiple = childTag.isIs_multiple();
			}
			if (childHasContent == false) {
				childHasContent = childTag.isHas_content();
			}
			if (i != 0) {
				tagIds += ",";
			}
			tagIds += childTag.getId();

		}

		// If no picked tag has a next level nothing happens here; the Done button, through
		// toResult, is then the only way onward.
		if (childHasNext) {

			this.toNextTagLevel(childIsMultiple, tagIds);

		}

	}

	/**
	 * 进入下一层
	 * 
	 * @param isMultiple
	 * @param tagIds
	 */
	private void toNextTagLevel(boolean isMultiple, String tagIds) {

		TextView tvTag = null;
		TextView tvOuterTag = null;
		int duration = 0;

		if (gvTags != null) {

			// getCount counts every item but getChildAt returns only attached views, so later
			// indexes give null and are skipped; if no cell is attached, no listener is created
			// and the level does not change.
			for (int i = 0; i < gvTags.getCount(); i++) {

				// Each cell fades over a random 0 to 999 ms, and each fading view gets its own
				// listener carrying the same isMultiple and tagIds.
				duration = (int) (Math.random() * 1000);
				View convertView = gvTags.getChildAt(i);
				if(convertView != null) {
					tvTag = (TextView) convertView.findViewById(R.id.tvTag);
					tvOuterTag = (TextView) convertView.findViewById(R.id.tvOuterTag);
				} else {
					tvTag = null;
					tvOuterTag = null;
				}
				if (tvTag != null) {
					AnimationUtils.fadeOut(tvTag, duration, this, new FadeOutAnimatorListener(isMultiple, tagIds));
				}
				if (tvOuterTag != null) {
					AnimationUtils.fadeOut(tvOuterTag, duration, this, new FadeOutAnimatorListener(isMultiple, tagIds));
				}

			}

		}

	}

	/**
	 * 跳转到结果页面
	 * 
	 * @param tagIds
	 */
	private void toResult(String tagIds) {

		// The immersion preference "Y" selects the immersion result page and also records
		// curIsImmersion; any other value opens the list result page. Both receive only tagIds.
		FacebookResultCache.clear();
		if (NullUtils.null2String(SharedPreferencesUtils.getCachePreferences(this).getString("isImmersion", ""))
				.equals("Y")) {

			SharedPreferencesUtils.setCachePreferences(this, "curIsImmersion", "Y");
			Intent intent = new Intent(this, PickResultImmersionActivity.class);
			Bundle bundle = new Bundle();

			bundle.putString("tagIds", tagIds);

			intent.putExtras(bundle);
			startActivity(intent);
			Log.d(TAG, "跳转挑选礼物结果[沉浸式]页bundle=[" + bundle + "]");

		} else {

			Intent intent = new Intent(this, PickResultActivity.class);
			Bundle bundle = new Bundle();

			bundle.putString("tagIds", tagIds);

			intent.putExtras(bundle);
			startActivity(intent);
			Log.d(TAG, "跳转挑选礼物结果[列表]页bundle=[" + bundle + "]");

		}

		// Runs after the result page is started, ending the stacked pick screens.
		ActivityStack.getInstance().closeAll();

	}

	private class BnDoneOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Builds the same comma-separated ids as loadMore, but opens the result page only when
			// at least one picked tag has content; otherwise it logs and stays.
			if (pickedTags != null && pickedTags.size() > 0) {

				boolean childHasContent = false;
				String tagIds = "";
				Tag childTag = null;
				for (int i = 0; i < pickedTags.size(); i++) {
					childTag = pickedTags.get(i);

					if (childHasContent == false) {
						childHasContent = childTag.isHas_content();
					}
					if (i != 0) {
						tagIds += ",";
					}
					tagIds += childTag.getId();

				}

				if (childHasContent) {

					// 已选标签有内容,进入结果页
					toResult(tagIds);

				} else {

					// 无content,停留在当前页面,再选择
					Log.e(TAG, "无next,也无content,停留在当前页面...");

				}

			} else {

				ToastUtil.makeToast(PickTagsActivity.this, "亲,你还没有选择礼物噢~");

			}

		}

	}

	/**
	 * Caches the inner and outer text views of one inflated cell so rebinding skips findViewById.
	 */
	class ViewHolder {

		TextView tvTag;
		TextView tvOuterTag;

	}

	/**
	 * Tags适配器
	 */

	private class TagsDataAdapter extends BaseAdapter {

		/**
		 * Positions whose appear animation has already run; Integer equality lets contains match
		 * autoboxed positions.
		 */
		Vector<Integer> loadedList = new Vector<Integer>();

		@Override
		public int getCount() {

			return tagsList.size();

		}

		@Override
		public Object getItem(int position) {

			return tagsList.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Tag tag = null;
			TextView tvTag = null;
			TextView tvOuterTag = null;
			String colorStr = "";
			int color = 0;
			ViewHolder vh = null;
			int duration = 0;

			if (convertView == null) {

				vh = new ViewHolder();
				convertView = LayoutInflater.from(PickTagsActivity.this).inflate(R.layout.pick_next_tags_gvitems, null);
				tvTag = (TextView) convertView.findViewById(R.id.tvTag);
				tvOuterTag = (TextView) convertView.findViewById(R.id.tvOuterTag);
				// Both views are made squares of tagSize pixels, a quarter of the screen width.
				tvTag.getLayoutParams().height = tagSize;
				tvTag.getLayoutParams().width = tagSize;
				tvOuterTag.getLayoutParams().height = tagSize;
				tvOuterTag.getLayoutParams().width = tagSize;
				vh.tvTag = tvTag;
				vh.tvOuterTag = tvOuterTag;
				convertView.setTag(vh);

			} else {

				vh = (ViewHolder) convertView.getTag();
				tvTag = vh.tvTag;
				tvOuterTag = vh.tvOuterTag;

			}

			tag = tagsList.get(position);
			tvTag.setText(tag.getName_cn());
			colorStr = NullUtils.null2String(tag.getColor());
			// A tag without a color gets a random entry on every bind; index ranges over 0 to
			// length-2, for example 0 to 3 for five colors. Color.parseColor throws
			// IllegalArgumentException on an unparsable string.
			if (colorStr.equals("")) {

				int colorQty = Constants.colors.length;
				int index = (int) (Math.random() * (colorQty - 1));
				colorStr = Constants.colors[index];

			}

			color = Color.parseColor(colorStr);
			MultipleDrawable md = new MultipleDrawable(color, color, color, color, color, 0, GradientDrawable.OVAL);
			md.setColor(color);
			tvTag.setBackgroundDrawable(md);
			// The inner and outer views share one drawable instance, so they always show the same
			// color.
			tvOuterTag.setBackgroundDrawable(md);

			duration = (int) (Math.random() * 1000);
			// Only the first bind of a position plays the appear animation; views rebound after
			// scrolling do not replay it.
			if (!loadedList.contains(position)) {

				AnimationUtils.appear(tvTag, duration, PickTagsActivity.this);
				loadedList.add(position);

			}

			// A new listener is made on each bind so it holds the tag and views for this position,
			// not for an earlier use of the recycled view.
			tvTag.setOnClickListener(new TagOnclickListener(tag, tvOuterTag, tvTag));

			return convertView;

		}

		/**
		 * 取消挑选礼物
		 * 
		 * @param tag
		 */
		private void cancelPick(Tag tag) {

			pickedTags.remove(tag);
			tag.setPicked(false);

			this.switchBnVisibility();

		}

		/**
		 * 挑选礼物
		 * 
		 * @param tag
		 */
		private void pickTag(Tag tag) {

			pickedTags.add(tag);
			tag.setPicked(true);

			this.switchBnVisibility();

			// 单选就进入下一层
			if (!isMultiple || pickedTags.size() >= TAG_LIMIT) {

				loadMore();

			}

		}

		/**
		 * switch the visibility of the 'bn'
		 */
		private void switchBnVisibility() {

			// 已选标签中有内容时显示完成按钮
			boolean childHasContent = false;
			Tag childTag = null;
			// The Done bar is shown exactly while some picked tag has content, and is recomputed
			// after every pick and cancel.
			for (int i = 0; i < pickedTags.size(); i++) {
				childTag = pickedTags.get(i);

				if (childHasContent == false) {
					childHasContent = childTag.isHas_content();
				}

			}

			if (childHasContent) {

				rlDone.setVisibility(View.VISIBLE);

			} else {

				rlDone.setVisibility(View.GONE);
			}

		}

		private class TagOnclickListener implements OnClickListener {

			Tag tag;
			TextView tvOuterTag;
			TextView tvTag;

			private TagOnclickListener(Tag tag, TextView tvOuterTag, TextView tvTag) {

				this.tag = tag;
				this.tvOuterTag = tvOuterTag;
				this.tvTag = tvTag;

			}

			@Override
			public void onClick(View v) {

				// isPicked changes only when the animation ends, so a second tap during the
				// animation still sees the old state.
				if (tag.isPicked()) {

					int duration = 0;
					AnimationUtils.cancelTagOutter(tvOuterTag, duration, PickTagsActivity.this);
					AnimationUtils.pickTagInner(tvTag, duration, PickTagsActivity.this, new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {

							cancelPick(tag);

						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

					});

				} else {

					int duration = 0;
					AnimationUtils.pickTagOutter(tvOuterTag, duration, PickTagsActivity.this);
					AnimationUtils.pickTagInner(tvTag, duration, PickTagsActivity.this, new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

							// All visible tag views stay unclickable from the start to the end of
							// the pick animation, so a second pick cannot start meanwhile; the
							// cancel path does not block clicks.
							for (int i = 0; i < gvTags.getChildCount(); i++) {

								gvTags.getChildAt(i).findViewById(R.id.tvTag).setClickable(false);

							}

						}

						@Override
						public void onAnimationEnd(Animator animation) {

							// pickTag may call loadMore here, starting the fade-out before clicks
							// are turned back on.
							pickTag(tag);

							for (int i = 0; i < gvTags.getChildCount(); i++) {

								gvTags.getChildAt(i).findViewById(R.id.tvTag).setClickable(true);

							}

						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

					});

				}

			}

		}

	}

	private class FadeOutAnimatorListener implements AnimatorListener {

		boolean isMultiple;
		String tagIds;

		private FadeOutAnimatorListener(boolean isMultiple, String tagIds) {

			this.isMultiple = isMultiple;
			this.tagIds = tagIds;

		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {

			fadeOutHandler.init(isMultiple, tagIds);
			// The check is posted to the handler's queue rather than run inside the animator
			// callback. All listeners pass the same values, so it does not matter which init call
			// wins on the shared handler. Views that end together post one check, not one each.
			fadeOutHandler.removeMessages(0);
			fadeOutHandler.sendEmptyMessageDelayed(0, 0);

		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

	}

	/**
	 * Holds the values for the next level and runs the readiness check each time a fade-out ends.
	 */
	private class FadeOutHandler extends Handler {

		public boolean isMultiple;
		public String tagIds;

		public void init(boolean isMultiple, String tagIds) {

			this.isMultiple = isMultiple;
			this.tagIds = tagIds;

		}

		@Override
		public void handleMessage(Message msg) {

			fadeOut();
			super.handleMessage(msg);

		}

		/**
		 * Proceeds only when both views of every attached cell have alpha 0; with fade durations
		 * of 200 and 800 ms, the check at 200 ms finds a visible cell and stops, and the one at
		 * 800 ms goes ahead.
		 */
		private synchronized void fadeOut() {
			boolean ready= true;
			for(int i=0; i< gvTags.getCount();i++) {
				View convertView = gvTags.getChildAt(i);
				if(convertView != null) {
					TextView tvTag = (TextView) convertView.findViewById(R.id.tvTag);
					TextView tvOuterTag = (TextView) convertView.findViewById(R.id.tvOuterTag);
					if(tvTag != null && tvTag.getAlpha() != 0) {
						ready = false;
						break;
					}
					if(tvOuterTag != null && tvOuterTag.getAlpha() != 0) {
						ready = false;
						break;
					}
				}
			}
			
			if(ready) {
				Bundle bundle = new Bundle();

				bundle.putString("tagIds", tagIds);
				bundle.putString("title", title);
				// The next level's guide comes from the first picked tag; with nothing picked the
				// current guide is kept.
				if (pickedTags.size() > 0) {

					bundle.putString("guide", pickedTags.get(0).getGuide());

				} else {

					bundle.putString("guide", guide);

				}
				
				bundle.putBoolean("isMultiple", isMultiple);

				tvNotice.setText(bundle.getString("guide"));
				// initData is reused to switch title, tagIds and isMultiple; clearing the lists
				// and nulling the adapter makes the coming result build a fresh adapter.
				initData(bundle);
				tagsList.clear();
				pickedTags.clear();
				tagsAdapter = null;
				queryTags();

				Log.d(TAG, "跳转下级标签bundle=[" + bundle + "]");
			}
		}

	}

}
