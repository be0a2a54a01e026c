/*
 * Builds the call screen's view: it inflates the call layout, sets up the call bar's buttons, and
 * paints both the main frame and the remote participant's avatar area with the background image
 * whose resource id is stored in app preferences.
 */
package com.norletec.application.jabber;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norletec.application.R;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.CallBarView2;

public class CallBarFragment extends Fragment {

    protected CallBarView2 callBar;
    FrameLayout mainFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_customcallfragment, null);
        callBar = (CallBarView2) v.findViewById(R.id.callBarView2);
        callBar.setButtons(255);

        mainFrame   = (FrameLayout) v.findViewById(R.id.mainFrame);
        // The preference holds a drawable resource id as decimal text; Integer.parseInt throws
        // NumberFormatException if it is missing or not numeric, which aborts view creation.
        mainFrame.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(getActivity()).getPref(AppPreferences.backgroundImgKey)));
        mainFrame.setVisibility(View.VISIBLE);

        // The avatar image is cleared so that only the background resource shows in that view.
        View	remoteView = v.findViewById(R.id.remoteView);

        ((ImageView) remoteView.findViewById(R.id.jgsdk_avatar)).setImageDrawable(null);
        ((ImageView) remoteView.findViewById(R.id.jgsdk_avatar)).setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(getActivity()).getPref(AppPreferences.backgroundImgKey)));

        return v;
    }
}
