/*
 * Shows a static HTML about page from the app's assets in a WebView, choosing a tablet or phone
 * page, loads it once per created view, and logs a screen view through AppHelper on every resume.
 */
package com.norletec.application.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.utils.AppHelper;

/**
 * A fragment that loads WebView on About Fragment.
 */
public class AboutFragment extends Fragment{

    WebView aboutWebview;
    View rootView;
    RelativeLayout headerLayout;
    static AboutFragment instance;

    /**
     * Lazily creates one shared fragment and keeps it in the static field, so every later call
     * returns that same object.
     */
    public static AboutFragment getInstance() {
        if (instance == null)
            instance = new AboutFragment();
        return instance;
    }

    /*
    * Initialize the WebView
    * */
    private void initWebView() {
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerRel);
        aboutWebview = (WebView) rootView.findViewById(R.id.aboutWebview);

        String finalUrl = AppHelper.isTablet(getActivity()) ? "file:///android_asset/about_blf_tablet.html" :"file:///android_asset/about_blf.html";
        aboutWebview.loadUrl(finalUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept until the view is destroyed, so the WebView is set up and its
        // page loaded only once per view.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about, container, false);
            initWebView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.trackScreen(getActivity(), getResources().getString(R.string.AboutActivity));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView here makes the next onCreateView inflate a new layout and load the
        // page again, rather than reuse a detached view.
        rootView = null;
        aboutWebview = null;
        headerLayout = null;
    }
}
