/*
 * Lays out every adapter item as a child in one row, with no recycling beyond rebinding. fillList
 * makes or rebinds one child per item whenever the adapter is set or reports a change, onMeasure
 * forces each child to 3/2 of the row's height by the height, and onLayout places the children
 * edge to edge from x = 0. A sideways drag is taken from the children once it passes the touch
 * slop, and it moves the view's scroll offset, clamped between 0 and the last child's right edge
 * minus the view's width.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views, each as wide as 3/2 of the row's height, that scrolls sideways
 * when dragged. A tap on a view goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillList();
        }

        @Override
        public void onInvalidated() {
            fillList();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old observer stops a replaced adapter's changes from refilling this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // This runs for a null adapter too, where the count of 0 removes every child.
        fillList();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public int getCurrentScrollPosition() {
        return getScrollX();
    }

    public void scrollTo(int x) {
        scrollTo(x, 0);
    }

    // The views of the adapter's items, reusing the ones there are
    private void fillList() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; ++i) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            // Passing the child already at index i lets the adapter rebind it instead of inflating
            // a new one.
            final View child = adapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                // The new child replaces the old one at the same index, so child order always
                // matches item order.
                addViewInLayout(child, i, generateDefaultLayoutParams(), true);
            }
            final int position = i;
            // The listener is set again on each fill so that position matches the item's current
            // index.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(child, position, adapter.getItemId(position));
                }
            });
        }
        // Extra children are removed from index count each time; for example, 5 children and 3
        // items removes what stands at index 3 twice.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(count));
        }
        // The InLayout add and remove calls do not request a layout themselves, so one is
        // requested here.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); ++i) {
            // For example, a height of 200 makes each child 300 by 200; integer division makes a
            // height of 101 give a width of 151.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(height * 3 / 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            // Children keep fixed positions; scrolling shifts what is drawn, not where the
            // children are laid out.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once dragging is true, the rest of the gesture goes to onTouchEvent and the children get
        // no click; movement within the slop leaves taps to the children.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - lastX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The last child's right edge is the full width of the row.
            int end = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
            // A finger moving left makes lastX minus x positive and so raises the scroll offset.
            int x = getScrollX() + (int) (lastX - event.getX());
            // For example, a row 900 wide in a view 400 wide clamps x to between 0 and 500; a row
            // narrower than the view gives a negative upper bound, and max turns it into 0.
            scrollTo(Math.max(0, Math.min(x, end - getWidth())));
            lastX = event.getX();
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
