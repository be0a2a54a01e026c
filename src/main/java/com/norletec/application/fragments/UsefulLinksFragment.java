/*
 * Platform fragment that inflates the useful_links_act layout, reuses that view until it is
 * destroyed, and hands out one shared instance through getInstance.
 */
package com.norletec.application.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletec.application.R;

public class UsefulLinksFragment extends Fragment
{
	public UsefulLinksFragment ()
	{
	}
	
	/**
	 * Created lazily on the first getInstance call and returned on every later call, so all
	 * callers share one fragment object.
	 */
	static UsefulLinksFragment instance;
	public static UsefulLinksFragment getInstance ()
	{
		if (instance == null)
			instance = new UsefulLinksFragment();
		return instance;
		
	}
	
	View rootView;
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates and sets up only once per view lifecycle. Later calls return the cached view.
		if (rootView == null)
		{
			rootView = inflater.inflate (R.layout.useful_links_act, container, false);
			setupViews();
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView ()
	{
		super.onDestroyView();
		// Clearing the cached view makes the next onCreateView inflate afresh, instead of
		// returning a view from a destroyed hierarchy.
		rootView = null;
	}
	
	private void setupViews ()
	{
	
	}
	
	
}
