/*
 * Tracks the finger in dispatchTouchEvent and still passes every event on, so the content scrolls
 * normally. ACTION_DOWN records the start point, and ACTION_MOVE shows the footer once the content
 * cannot scroll further down. ACTION_UP or CANCEL then chooses between a footer refresh, hiding
 * the footer and a header refresh. footerRefreshing blocks new pulls of either kind until
 * onFooterRefreshComplete is called.
 */
package com.pelmelio.sylvanas.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.DensityUtils;

/**
 * Vertical layout around one content child (a list, grid or scroll view). Pulling up at the end of
 * the content shows the footer row: footerHintNormal, then footerHintReady once pulled far enough;
 * releasing there calls onFooterRefresh while footerLoadingFlag is on, and the footer stays until
 * onFooterRefreshComplete. Pulling down at the top calls onHeaderRefresh; it shows nothing and
 * needs no completion call.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public String footerHintNormal;
	public String footerHintReady;
	/** false: pulling only shows the hint, no more loading. */
	public boolean footerLoadingFlag = true;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean headerEnabled = true;
	private boolean footerEnabled = true;
	/**
	 * True from the footer callback until onFooterRefreshComplete is called.
	 */
	private boolean footerRefreshing;
	private TextView footer;
	/**
	 * downY is where the touch began and is used for the header pull; startY follows the finger
	 * while the content can still scroll.
	 */
	private float downY;
	private float startY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Sets the default hint strings only; the footer view does not exist until onFinishInflate
		// runs.
		resetFooter();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content gives up the footer's height when the footer shows.
		LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
		lp.height = 0;
		lp.weight = 1;
		footer = new TextView(getContext());
		footer.setGravity(Gravity.CENTER);
		int padding = DensityUtils.dip2px(getContext(), 12);
		footer.setPadding(0, padding, 0, padding);
		footer.setTextColor(getResources().getColor(R.color.common_ui_text));
		footer.setVisibility(GONE);
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = getChildAt(0);
		float y = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = y;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (footerRefreshing || !footerEnabled || content.canScrollVertically(1)) {
					// The pull is measured from where the content reached its end.
					startY = y;
				} else if (startY - y > DensityUtils.dip2px(getContext(), 10)) {
					footer.setVisibility(VISIBLE);
					footer.setText(isReady(y) ? footerHintReady : footerHintNormal);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A visible footer takes priority, so releasing a pull-up never also triggers the
				// header.
				if (!footerRefreshing && footer.getVisibility() == VISIBLE) {
					if (isReady(y) && footerLoadingFlag && footerListener != null
							&& ev.getAction() == MotionEvent.ACTION_UP) {
						footerRefreshing = true;
						footer.setText(R.string.common_ui_footer_loading);
						footerListener.onFooterRefresh(this);
					} else {
						footer.setVisibility(GONE);
					}
				} else if (headerEnabled && headerListener != null && !footerRefreshing
						&& y - downY > DensityUtils.dip2px(getContext(), 60)
						&& !content.canScrollVertically(-1)) {
					headerListener.onHeaderRefresh(this);
				}
				break;
		}
		// Events always reach the children, whatever was decided above.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isReady(float y) {
		// Ready means pulled more than 60dp up past the point where the content reached its end.
		return startY - y > DensityUtils.dip2px(getContext(), 60);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/** No header row is shown, so the time is not displayed. */
	public void setLastUpdated(String lastUpdated) {
	}

	public void setFooterHintNormal(String hint) {
		footerHintNormal = hint;
	}

	public void setFooterHintReady(String hint) {
		footerHintReady = hint;
	}

	/** Footer loading on again with the normal hints, for a list that restarts from its first page. */
	public void resetFooter() {
		// Also restores both hint strings, overwriting any custom ones set earlier.
		footerLoadingFlag = true;
		footerHintNormal = getContext().getString(R.string.common_ui_footer_hint_normal);
		footerHintReady = getContext().getString(R.string.common_ui_footer_hint_ready);
	}

	/** Ends a footer refresh; does nothing when none is running. */
	public void onFooterRefreshComplete() {
		if (footerRefreshing) {
			footerRefreshing = false;
			footer.setVisibility(GONE);
		}
	}

	public void hideHeader() {
		headerEnabled = false;
	}

	public void hideFooter() {
		// Also stops the footer pull, because ACTION_MOVE keeps resetting startY while the footer
		// is disabled.
		footerEnabled = false;
	}

	public void showFooter() {
		footerEnabled = true;
	}
}
