/*
 * Fragment reporting the fixed name "NewestFragment"; its flag is static, so every instance shares
 * it for the process's lifetime.
 */
package com.dalvodor.fragment;

/**
 * The newest posts of the forum. A screen that publishes a post sets isGoingRefresh so that the
 * list is loaded again.
 */
public class NewestFragment extends BaseFragment {

	public static boolean isGoingRefresh = false;

	@Override
	public String getFragmentName() {
		return "NewestFragment";
	}
}
