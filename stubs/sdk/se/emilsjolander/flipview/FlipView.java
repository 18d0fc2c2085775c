// Stand-in for the FlipView library (not served here): shows its adapter's pages one at a time and
// flips between them on a vertical drag or fling (up = next); flipping before the first page or past
// the last one tells the OnOverFlipListener.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {
	public interface OnOverFlipListener {
		void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance,
				float flipDistancePerPage);
	}

	private ListAdapter adapter;
	private int currentPage;
	private OnOverFlipListener onOverFlipListener;
	private final int touchSlop;
	private float downY;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage();
		}
	};

	public FlipView(Context context) {
		this(context, null);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		currentPage = 0;
		showPage();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	private int getPageCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public void setOnOverFlipListener(OnOverFlipListener listener) {
		onOverFlipListener = listener;
	}

	public void flipTo(int page) {
		if (page >= 0 && page < getPageCount()) {
			currentPage = page;
			showPage();
		} else if (onOverFlipListener != null) {
			float perPage = getHeight();
			onOverFlipListener.onOverFlip(this, OverFlipMode.GLOW, page < 0, perPage, perPage);
		}
	}

	public void flipBy(int delta) {
		flipTo(currentPage + delta);
	}

	private void showPage() {
		removeAllViews();
		if (currentPage >= getPageCount()) {
			currentPage = Math.max(0, getPageCount() - 1);
		}
		if (getPageCount() > 0) {
			addView(adapter.getView(currentPage, null, this));
		}
	}

	// Taps reach the page; a vertical move past the touch slop is taken as a flip.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop) {
				flipBy(dy < 0 ? 1 : -1);
			}
		}
		return true;
	}
}
