package com.solralix.seoul;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solralix.X1038.R;
import com.solralix.commontools.dLog;
import com.solralix.fragment.BackHandledFragment;
import com.solralix.fragment.BackListener;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * Hosts one fragment page. The Intent names the fragment class in the extra "fragment" (a Class,
 * or its name) and carries its arguments in the extra "bundle". Fragments taking a Bundle in
 * their constructor get it there; the Bundle is also set as the fragment's arguments. The page
 * fills the "container" frame, into which a fragment may also put the next page of its flow.
 */
public class StubActivity extends StatisticsBaseFragmentActivity implements BackListener {

	private static final String TAG = StubActivity.class.getSimpleName();

	public static final String EXTRA_FRAGMENT = "fragment";
	public static final String EXTRA_BUNDLE = "bundle";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stub);
		if (savedInstanceState != null) {
			// the fragment manager has restored the page
			return;
		}
		Fragment fragment = createFragment();
		if (fragment == null) {
			finish();
			return;
		}
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
	}

	private Fragment createFragment() {
		Serializable extra = getIntent().getSerializableExtra(EXTRA_FRAGMENT);
		Bundle bundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
		try {
			Class<?> fragmentClass;
			if (extra instanceof Class) {
				fragmentClass = (Class<?>) extra;
			} else if (extra instanceof String) {
				fragmentClass = Class.forName((String) extra);
			} else {
				dLog.e(TAG, "no fragment named in the intent");
				return null;
			}
			Fragment fragment;
			Constructor<?> bundleConstructor = null;
			try {
				bundleConstructor = fragmentClass.getConstructor(Bundle.class);
			} catch (NoSuchMethodException e) {
				// the fragment reads its arguments with getArguments()
			}
			if (bundleConstructor != null) {
				fragment = (Fragment) bundleConstructor.newInstance(bundle);
			} else {
				fragment = (Fragment) fragmentClass.newInstance();
			}
			if (bundle != null) {
				fragment.setArguments(bundle);
			}
			return fragment;
		} catch (Exception e) {
			dLog.e(TAG, "cannot create fragment " + extra, e);
			return null;
		}
	}

	/**
	 * A BackHandledFragment on top decides what Back does: it pops itself or closes the page
	 * (returning true), or refuses Back while it is busy (returning false, after telling the
	 * user). Other pages go back as usual.
	 */
	@Override
	public void onBackPressed() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
		if (current instanceof BackHandledFragment && current.isVisible()) {
			((BackHandledFragment) current).onBackPressed(this);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onBackCall() {
		// The fragment has already popped itself or finished the page; nothing is left to do.
	}
}
