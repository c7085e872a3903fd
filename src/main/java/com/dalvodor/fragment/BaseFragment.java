/*
 * Base of the fragments that each report a fixed name through getFragmentName.
 */
package com.dalvodor.fragment;

import android.app.Fragment;

/** The tabs of MainActivity. */
public abstract class BaseFragment extends Fragment {

	public abstract String getFragmentName();
}
