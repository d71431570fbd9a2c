/*
 * Declares BaseFragment as a plain subclass of android.app.Fragment that adds no members of its
 * own.
 */
package com.evsatix.icabbi.fragments;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
