/*
 * Flattens sections into one list in which each section takes a header row followed by its items,
 * so a section with n items spans n + 1 positions. Subclasses supply the section count,
 * per-section item counts, items, ids and views. The final overrides translate list positions into
 * section and item indexes. Counts and lookups are memoized in fields and SparseArrays until
 * notifyDataSetChanged or notifyDataSetInvalidated clears them, so one of these must be called
 * after the data changes.
 */
package com.norletec.application.adapters;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norletec.application.utils.PinnedHeaderListView;

/**
 * A {@link BaseAdapter} built from several sections, each preceded by a header row.
 * Header views come from {@link #getSectionView(int, android.view.View, android.view.ViewGroup)},
 * for use with {@link com.norletec.application.utils.PinnedHeaderListView}.
 */
public abstract class SectionedAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Both are static and 0. With the default type counts, headers get view type 1 and items get
     * view type 0, out of two.
     */
    private static int itemViewType = 0, sectionViewType = 0;
    private SparseArray<Integer> sectionCache = new SparseArray<Integer>();
    private SparseArray<Integer> itemCache = new SparseArray<Integer>();;
    private SparseArray<Integer> sectionItemCounts = new SparseArray<Integer>();

    /**
     * -1 marks a count as not yet computed.
     */
    private int cachedCount = -1;
    private int cachedSectionCount = -1;

    @Override
    public int getPinnedHeaderType(int section) {
        return sectionViewType;
    }

    @Override
    public final boolean isSectionHeader(int position) {
        // Walks the section starts. With sections of 2 and 0 items, headers sit at positions 0 and
        // 3 and items at 1 and 2. The result is not memoized.
        int offset = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            if (position == offset) {
                return true;
            } else if (position < offset) {
                return false;
            }

            offset += getSectionItemCount(i) + 1;
        }

        return false;
    }

    private int getSectionItemCount(int section) {
        Integer count = sectionItemCounts.get(section);

        if (count != null) {
            return count;
        }

        count = getItemCountInSection(section);

        sectionItemCounts.put(section, count);

        return count;
    }

    private int getSectionCount() {
        if (cachedSectionCount >= 0) {
            return cachedSectionCount;
        }

        cachedSectionCount = computeSectionCount();

        return cachedSectionCount;
    }

    /**
     * Sums each section's items plus one header per section, so the 2-and-0 example gives 3 + 1 =
     * 4 rows.
     */
    @Override
    public final int getCount() {
        if (cachedCount >= 0) {
            return cachedCount;
        }

        int c = 0;

        for (int i = 0; i < getSectionCount(); i++) {
            c += getSectionItemCount(i) + 1;
        }

        cachedCount = c;

        return c;
    }

    public abstract int computeSectionCount();

    public abstract int getItemCountInSection(int section);

    public abstract Object getItemInSection(int section, int position);

    @Override
    public final Object getItem(int position) {
        return getItemInSection(getSectionForPosition(position), getPositionInSection(position));
    }

    public abstract long getItemIdInSection(int section, int position);

    @Override
    public final long getItemId(int position) {
        return getItemIdInSection(getSectionForPosition(position), getPositionInSection(position));
    }

    public int getItemType(int section, int position) {
        return itemViewType;
    }

    @Override
    public final int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return getSectionViewTypeCount() + getPinnedHeaderType(getSectionForPosition(position));
        } else {
            return getItemType(getSectionForPosition(position), getPositionInSection(position));
        }
    }

    public int getSectionViewTypeCount() {
        return 1;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public final int getSectionForPosition(int position) {
        Integer cached = sectionCache.get(position);

        if (cached != null) {
            return cached;
        }

        int offset = 0;

        // In the 2-and-0 example, position 3 falls outside the first range (0 to 2) and lands in
        // section 1. Positions past the end return 0 and are not cached.
        for (int i = 0; i < getSectionCount(); i++) {
            if (position >= offset && position < offset + getSectionItemCount(i) + 1) {
                sectionCache.put(position, i);

                return i;
            }

            offset += getSectionItemCount(i) + 1;
        }

        return 0;
    }

    public int getPositionInSection(int position) {
        Integer cached = itemCache.get(position);

        if (cached != null) {
            return cached;
        }

        int offset = 0;

        for (int i = 0; i < getSectionCount(); i++) {
            if (position >= offset && position < offset + getSectionItemCount(i) + 1) {
                // Headers map to -1 and items count from 0, so position 2 gives 2 - 0 - 1 = 1, the
                // second item of section 0.
                cached = position - offset - 1;
                itemCache.put(position, cached);

                return cached;
            }

            offset += getSectionItemCount(i) + 1;
        }

        return 0;
    }

    @Override
    public abstract View getSectionView(int section, View convertView, ViewGroup parent);

    public abstract View getItemViewInSection(int section, int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionView(getSectionForPosition(position), convertView, parent);
        }

        return getItemViewInSection(getSectionForPosition(position), getPositionInSection(position), convertView, parent);
    }

    @Override
    public final int getViewTypeCount() {
        return getSectionViewTypeCount() + getItemViewTypeCount();

    }

    @Override
    public void notifyDataSetChanged() {
        // The caches are dropped before super notifies observers, so the list's re-query sees
        // fresh counts.
        sectionCache.clear();
        itemCache.clear();
        sectionItemCounts.clear();

        cachedCount = -1;
        cachedSectionCount = -1;

        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        sectionCache.clear();
        itemCache.clear();
        sectionItemCounts.clear();

        cachedCount = -1;
        cachedSectionCount = -1;

        super.notifyDataSetInvalidated();
    }
}
