package com.solralix.fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that decides for itself what Back does, e.g. asking before recorded work is thrown
 * away. StubActivity hands Back to the fragment it hosts.
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * Returns true when the fragment has taken care of Back (it pops itself or closes the screen,
	 * then calls listener), false when it refuses Back for now (e.g. while it is still busy).
	 */
	public abstract boolean onBackPressed(BackListener listener);
}
