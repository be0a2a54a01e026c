/*
 * Stand-in for CardStackView of the "cardstack" library, which no registry here serves. Lays the
 * adapter's cards out as a stack in which each card shows its top strip over the one before it.
 * A tap on a card expands it to fill the view, the others then show only a thin strip at the
 * bottom; a tap on the expanded card collapses the stack again. Each change is told to the card's
 * ViewHolder (onItemExpand) and to the ItemExpendListener.
 */
package com.loopeer.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CardStackView extends ViewGroup {

    public interface ItemExpendListener {
        void onItemExpend(boolean expend);
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public abstract void onItemExpand(boolean b);

        /** Called before (visible false) and after (visible true) the card at index moves. */
        protected void onAnimationStateChange(int index, boolean visible) {
        }
    }

    private final List<ViewHolder> holders = new ArrayList<>();
    private StackAdapter<?> adapter;
    private ItemExpendListener itemExpendListener;
    private int selected = -1;
    private final int header;
    private final int peek;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        header = (int) (80 * density);
        peek = (int) (12 * density);
    }

    public void setAdapter(StackAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        rebuild();
    }

    public void setItemExpendListener(ItemExpendListener listener) {
        this.itemExpendListener = listener;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void rebuild() {
        removeAllViews();
        holders.clear();
        selected = -1;
        StackAdapter a = adapter;
        for (int i = 0; i < a.getItemCount(); i++) {
            final ViewHolder holder = a.onCreateView(this, a.getItemViewType(i));
            a.bindView(a.getItem(i), i, holder);
            final int index = i;
            holder.itemView.setOnClickListener(v -> toggle(index));
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    private void toggle(int index) {
        int previous = selected;
        selected = previous == index ? -1 : index;
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).onAnimationStateChange(i, false);
        }
        requestLayout();
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).onAnimationStateChange(i, true);
        }
        if (previous >= 0) {
            holders.get(previous).onItemExpand(false);
        }
        if (selected >= 0) {
            holders.get(selected).onItemExpand(true);
        }
        if (itemExpendListener != null) {
            itemExpendListener.onItemExpend(selected >= 0);
        }
    }

    /** Top strip of each card in the collapsed stack; smaller when the cards would not fit. */
    private int strip(int available, int count) {
        return count <= 1 ? 0 : Math.min(header, available / count);
    }

    private int cardHeight(int index, int available, int count) {
        if (selected < 0) {
            return available - index * strip(available, count);
        }
        return index == selected ? available - (count - 1) * peek : peek * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int available = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidth, MeasureSpec.makeMeasureSpec(Math.max(0, cardHeight(i, available, count)), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int available = Math.max(0, b - t - getPaddingTop() - getPaddingBottom());
        int top = getPaddingTop();
        int stacked = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int y;
            if (selected < 0) {
                y = top + i * strip(available, count);
            } else if (i == selected) {
                y = top;
            } else {
                y = top + available - (count - 1 - stacked++) * peek;
            }
            child.layout(getPaddingLeft(), y, getPaddingLeft() + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
