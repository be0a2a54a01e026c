/*
 * Stand-in for BaseSwipeAdapter of the "swipelayout" library, whose published build is based on
 * the old support library. A list adapter whose rows hold a SwipeLayout: subclasses create a row
 * (generateView), fill it (fillValues) and name the SwipeLayout's id; mItemManger closes every
 * row's SwipeLayout at once.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    protected final ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? generateView(position, parent) : convertView;
        View swipe = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof SwipeLayout) {
            mItemManger.add((SwipeLayout) swipe, convertView != null);
        }
        fillValues(position, view);
        return view;
    }

    /** Keeps the SwipeLayouts of the rows built so far. */
    public static class ItemManager {
        private final Set<SwipeLayout> layouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

        void add(SwipeLayout layout, boolean reused) {
            // A reused row shows another item now, so it must not stay open.
            if (reused) {
                layout.close();
            }
            layouts.add(layout);
        }

        public void closeAllItems() {
            for (SwipeLayout layout : layouts) {
                layout.close();
            }
        }
    }
}
