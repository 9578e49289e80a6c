package com.solralix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solralix.fragment.HotDomainFragment;
import com.solralix.fragment.NewDomainFragment;

/**
 * The pages of TopDomainFragment: index 0 is the hot ranking, index 1 the newest domains. The
 * order must match the tab indexes used there.
 */
public class TopDomainFragmentAdapter extends FragmentStatePagerAdapter {

	public TopDomainFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 gives the newest-domains page.
		if (position == 0) {
			return HotDomainFragment.newInstance();
		}
		return NewDomainFragment.newInstance();
	}

	@Override
	public int getCount() {
		// Fixed at two pages; getItem builds a new fragment each time the pager asks for a page.
		return 2;
	}
}
