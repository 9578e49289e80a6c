/*
 * Shows two pages, hot and new, in a ViewPager whose page fragments come from
 * TopDomainFragmentAdapter. Two text labels with underline bars act as tabs. Tapping a label moves
 * the pager and highlights that label, and swiping highlights through onPageSelected, so the
 * labels stay in step with the page in both directions. The title's other button opens
 * FindFragment inside StubActivity.
 */
package com.solralix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solralix.X1038.R;
import com.solralix.adapter.TopDomainFragmentAdapter;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class TopDomainFragment extends Fragment{

	AQuery mAquery;
	
	ViewPager mViewPager;
	
	FragmentStatePagerAdapter mPagerAdapter;

	private TextView mHotTextView,mNewTextView;
	
	private TextView mHotTextLine,mNewTextLine;
	
	/**
	 * These colours are read when the fragment is constructed, so the application's resources must
	 * already be loaded by then.
	 */
	private int blackColor = SolralixSeoulApplication.resources.getColor(R.color.app_black_font),
			grayColor = SolralixSeoulApplication.resources.getColor(R.color.app_gray1);
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.top_domain_fragment, null);
		mAquery = new AQuery(view);
		mAquery.id(R.id.title_other).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFindPage();
			}
		});
		mHotTextView = mAquery.id(R.id.top_domain_list).getTextView();
		mNewTextView = mAquery.id(R.id.new_domain_list).getTextView();
		mHotTextLine = mAquery.id(R.id.hot_select_line).getTextView();
		mNewTextLine = mAquery.id(R.id.new_select_line).getTextView();
		mHotTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlighting is set here as well as in onPageSelected, because onPageSelected
				// does not fire when the tapped page is already showing.
				mViewPager.setCurrentItem(0);
				setTextFocus(0);
			}
		});
		mNewTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
				setTextFocus(1);
			}
		});
		// The page-change listener is attached before the adapter is set, so page selections made
		// through the adapter reach setTextFocus.
		mViewPager = (ViewPager) mAquery.id(R.id.top_domain_fragment).getView();
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				setTextFocus(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The adapter is given the child fragment manager, so the page fragments are held by
		// this fragment.
		mPagerAdapter = new TopDomainFragmentAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		return view;
	}

	/**
	 * Index 0 highlights the hot tab; every other index highlights the new tab.
	 */
	private void setTextFocus(int index) {
		if(index==0){
			mHotTextView.setTextColor(blackColor);
			mNewTextView.setTextColor(grayColor);
			mHotTextLine.setVisibility(View.VISIBLE);
			mNewTextLine.setVisibility(View.GONE);
		}else {
			mHotTextView.setTextColor(grayColor);
			mNewTextView.setTextColor(blackColor);
			mHotTextLine.setVisibility(View.GONE);
			mNewTextLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void startFindPage(){
		Intent intent = new Intent(getActivity(), StubActivity.class);
		Bundle bundle = new Bundle();
		// An empty bundle is sent; StubActivity learns which fragment to show only from the
		// "fragment" extra.
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragment", FindFragment.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		super.dump(prefix, fd, writer, args);
	}
}
