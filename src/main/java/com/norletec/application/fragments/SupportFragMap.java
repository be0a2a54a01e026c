/*
 * Lays a transparent, full-size FrameLayout over the map view from SupportMapFragment, so touches
 * reach a callback before normal handling. onCreateView adds the overlay as the last child of the
 * map's root view. The overlay reports press-down and release events to the MapTouchListener, then
 * passes each event on through FrameLayout's standard dispatch.
 */
package com.norletec.application.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class SupportFragMap extends SupportMapFragment {
    private MapTouchListener touchListener;


    /**
     * Must be set before the map can be touched, because dispatchTouchEvent calls the listener
     * without a null check.
     */
    public void setTouchListener(MapTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface MapTouchListener {
        public void onMapTouched();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);

        FrameLayout mFrameLayout = new TouchableWrapper(getActivity());
        mFrameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        ((ViewGroup) v).addView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return v;
    }


    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchListener.onMapTouched();
                    break;


                case MotionEvent.ACTION_UP:
                    touchListener.onMapTouched();
                    break;

                default:
                    break;
            }
            // The super call keeps the event flowing as usual, so the callback only observes
            // touches and does not consume them.
            return super.dispatchTouchEvent(ev);
        }
    }
}
