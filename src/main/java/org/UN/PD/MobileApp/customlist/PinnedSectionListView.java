package org.UN.PD.MobileApp.customlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List whose section header rows stay pinned at the top while their section's rows scroll under
 * them; the next header pushes the pinned one up and out.
 */
public class PinnedSectionListView extends ListView {

	/**
	 * Adapter that tells which view types are section headers to pin.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter mAdapter;
	private View mPinnedView;
	private int mPinnedPosition = -1;

	/**
	 * The pinned row is a copy made by the adapter, so it is made again when the data change.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Forces the pinned view to be rebuilt on the next draw, even when the header position
			// has not moved.
			mPinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			mPinnedPosition = -1;
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistered from the old adapter, so its changes no longer reset this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		// Any other adapter gets no pinning: a null mAdapter makes dispatchDraw return early.
		mAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private boolean isPinned(int position) {
		return mAdapter.isItemViewTypePinned(mAdapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int first = getFirstVisiblePosition();
		// Positions at or past the adapter's count have no view type to ask for.
		if (mAdapter == null || getChildCount() == 0 || first >= mAdapter.getCount()) {
			return;
		}

		// the header of the section that holds the top row
		int section = first;
		// Walks back from the top row, so the cost grows with the distance to its header.
		while (section >= 0 && !isPinned(section)) {
			section--;
		}
		// none before the first section, or the header itself is still fully in view
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The old pinned view is passed back for reuse. It is rebuilt only when the section
		// changes or the observer has reset the position.
		if (section != mPinnedPosition || mPinnedView == null) {
			mPinnedView = mAdapter.getView(section, mPinnedView, this);
			// Exact inner width; unspecified height, so the header takes its natural height.
			mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Laid out at the origin and placed by translating the canvas.
			mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
			mPinnedPosition = section;
		}

		// the next header on screen pushes the pinned one up
		int top = getPaddingTop();
		// Starts at child 1, because child 0 is the top row and lies under the pinned header.
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position < mAdapter.getCount() && isPinned(position)) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < top + mPinnedView.getHeight()) {
					// E.g. a header 40 high with 0 padding and the next header's top at 25 gives
					// top -15, so 15 px are pushed out above.
					top = nextTop - mPinnedView.getHeight();
				}
				break;
			}
		}

		canvas.save();
		// The clip keeps the pushed-up header out of the top padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight());
		canvas.translate(getPaddingLeft(), top);
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
