/*
 * The list registers itself through super.setOnScrollListener, so each scroll event picks the
 * section of the first visible row, builds or reuses that section's header view, measures it to
 * the list width, and works out how far the next section's header pushes it up. dispatchDraw then
 * paints that header over the rows at the stored offset. Changing the adapter resets the header
 * state.
 */
package com.norletec.application.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose adapter is split in sections: the header of the section at the top stays
 * pinned above the rows and is pushed up by the next section's header.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    public interface PinnedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionView(int section, View convertView, ViewGroup parent);

        /**
         * Only a header of the same type as the current one is handed back to getSectionView as
         * convertView for reuse.
         */
        int getPinnedHeaderType(int section);
    }

    PinnedHeaderAdapter pinnedAdapter;
    View currentHeader;
    int currentSection = -1;
    int currentHeaderType = -1;
    /**
     * Zero or negative: how many pixels the pinned header is drawn above the list's top.
     */
    float headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter leaves pinnedAdapter null, and onScroll then clears the header, so
        // nothing is pinned.
        pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        currentHeader = null;
        currentSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Clearing currentHeader here keeps dispatchDraw from painting a stale header over an
        // empty list.
        if (pinnedAdapter == null || visibleItemCount == 0 || getChildCount() == 0) {
            currentHeader = null;
            return;
        }
        int section = pinnedAdapter.getSectionForPosition(firstVisibleItem);
        int type = pinnedAdapter.getPinnedHeaderType(section);
        // A new view is fetched and measured only when none exists or the section or type changed;
        // otherwise the measured header is kept.
        if (currentHeader == null || section != currentSection || type != currentHeaderType) {
            currentHeader = pinnedAdapter.getSectionView(section, type == currentHeaderType ? currentHeader : null, this);
            measureHeader();
            currentSection = section;
            currentHeaderType = type;
        }
        headerOffset = 0;
        // The next section's header pushes the pinned one up as it reaches it.
        for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
            if (pinnedAdapter.isSectionHeader(i)) {
                View next = getChildAt(i - firstVisibleItem);
                // Example: a 60 px header and a next header whose top is at 20 px give an offset
                // of -40, so the pinned header's bottom meets it; at a top of 60 or more the
                // offset stays 0.
                if (next != null && next.getTop() < currentHeader.getMeasuredHeight())
                    headerOffset = next.getTop() - currentHeader.getMeasuredHeight();
                // Only the first section header below the top row counts, whether or not it
                // pushes.
                break;
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    void measureHeader() {
        // The header is laid out at 0,0 because dispatchDraw moves the canvas instead of
        // positioning the view.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        currentHeader.measure(widthSpec, heightSpec);
        currentHeader.layout(0, 0, currentHeader.getMeasuredWidth(), currentHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the header covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (currentHeader == null)
            return;
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), headerOffset);
        currentHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
