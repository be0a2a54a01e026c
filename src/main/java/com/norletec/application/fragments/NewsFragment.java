/*
 * Hosts the news screen through one lazily created instance kept in a static field. When a view
 * tree is built, it inflates the layout and starts NewsRefreshTask with that root view.
 * onDestroyView releases the view, so a later onCreateView inflates again and starts another
 * refresh. onResume reports the screen to the tracking helper.
 */
package com.norletec.application.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.tasks.NewsRefreshTask;
import com.norletec.application.utils.AppHelper;

/**
 * Shared single instance. Its cached rootView means the refresh task runs only when the view is
 * built.
 */
public class NewsFragment extends Fragment {

    View rootView;
    static NewsFragment instance;
    ImageView headerImage;

    /**
     * Returns the same fragment on every call once created; nothing in this class clears the
     * field.
     */
    public static NewsFragment getInstance() {
        if (instance == null) {
            instance = new NewsFragment();
        }
        return instance;
    }

    private void loadHeaderImage() {
        headerImage = (ImageView) rootView.findViewById(R.id.headerImg);

        // The task receives the whole root view, so it works on this view tree.
        NewsRefreshTask refreshTask = new NewsRefreshTask(getActivity(), rootView, false);
        refreshTask.execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, container, false);
            loadHeaderImage();

        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headerImage = null;
        // Clearing rootView makes the next onCreateView inflate a new tree and start a new refresh
        // task.
        rootView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppHelper.trackScreen(getActivity(), getResources().getString(R.string.News));
    }
}
