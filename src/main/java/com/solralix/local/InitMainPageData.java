/*
 * Registers the bottom tabs of the main screen for one app flavour at a time. Each public init
 * method calls the package-private factories below, and each factory builds an ExpandMainInfo
 * holding a label, on and off icon ids, an integer type code and a fragment, which the init method
 * then appends to the shared SolralixSeoulApplication.tabs list. Labels are read through
 * SolralixSeoulApplication.resources, so that field must be set before any init method runs. The
 * factories use type codes 0 to 9, and initYueJianData uses 10 and 11 for its two inline web tabs.
 * Every factory except newSubAppFragment constructs a new fragment on each call, so no two tabs
 * share a fragment instance.
 */
package com.solralix.local;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.solralix.X1038.R;
import com.solralix.entity.ExpandMainInfo;
import com.solralix.fragment.FindFragment;
import com.solralix.fragment.InterestFragment;
import com.solralix.fragment.MainActionWebFragment;
import com.solralix.fragment.MessageFragment;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.fragment.MyDomainFragment;
import com.solralix.fragment.MyScheduleFragment2;
import com.solralix.fragment.TopCardFragment;
import com.solralix.fragment.TopDomainFragment;
import com.solralix.fragment.YJWebFragment;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.SubAppFragmentUtil;

import java.util.HashMap;

/**
 * Builds the bottom-tab list for each app flavour by appending ExpandMainInfo entries to
 * SolralixSeoulApplication.tabs, so list order is tab order. None of these methods clear tabs
 * first, so calling two of them, or one twice, stacks duplicate tabs.
 */
public class InitMainPageData {



	/**
	 * Gives five tabs when the sub-app fragment is available and four otherwise; in that case the
	 * interest tab becomes the first tab, because positions come from list order.
	 */
	public static void initXFANSData(){
		
		// newSubAppFragment takes its fragment from SubAppFragmentUtil.getSubAppFragment and can
		// return an entry whose fragment is null, so the check below keeps a tab without a page
		// out of the list.
		ExpandMainInfo expandMainInfo = newSubAppFragment(SolralixSeoulApplication.resources.getString(R.string.top_line),R.mipmap.meggame_on,R.mipmap.meggame_off);
		if(expandMainInfo.getFragment()!=null){
			SolralixSeoulApplication.tabs.add(expandMainInfo);
		}
		expandMainInfo = newInterestFragment(SolralixSeoulApplication.resources.getString(R.string.main_attention),R.mipmap.learn_on,R.mipmap.learn_off);
		SolralixSeoulApplication.tabs.add(expandMainInfo);

		// The main_find label here goes with a TopDomainFragment, while initKPData uses
		// FindFragment under the task label.
		expandMainInfo = newTopDomainFragment(SolralixSeoulApplication.resources.getString(R.string.main_find),R.mipmap.task_on,R.mipmap.task_off);
		SolralixSeoulApplication.tabs.add(expandMainInfo);
		expandMainInfo = newMessageFragment(R.mipmap.message_on,R.mipmap.message_off);
		SolralixSeoulApplication.tabs.add(expandMainInfo);
		expandMainInfo = newMineInfoFragment(R.mipmap.mine_on,R.mipmap.mine_off);
		SolralixSeoulApplication.tabs.add(expandMainInfo);
	}
	
	/**
	 * Gives four fixed tabs with no conditional entry: the event web page, the schedule page,
	 * messages and mine.
	 */
	public static void initHJData() {
		SolralixSeoulApplication.tabs.add(newMainActionWebFragment());
		SolralixSeoulApplication.tabs.add(newScheduleFragment2());
		SolralixSeoulApplication.tabs.add(newMessageFragment(R.mipmap.message_on,R.mipmap.message_off));
		SolralixSeoulApplication.tabs.add(newMineInfoFragment(R.mipmap.mine_on,R.mipmap.mine_off));
	}
	
	/**
	 * Produces the same tab sequence as initTaSayData except for the first tab's label; that tab
	 * is a TopCardFragment, so unlike initKLHJData_Verify it never depends on the sub-app
	 * fragment.
	 */
	public static void initKLHJData(){
		SolralixSeoulApplication.tabs.add(newTopCardFragment(SolralixSeoulApplication.resources.getString(R.string.korean),R.mipmap.meggame_on,R.mipmap.meggame_off));
		SolralixSeoulApplication.tabs.add(newInterestFragment(SolralixSeoulApplication.resources.getString(R.string.main_attention),R.mipmap.learn_on,R.mipmap.learn_off));
		SolralixSeoulApplication.tabs.add(newTopDomainFragment(SolralixSeoulApplication.resources.getString(R.string.main_find),R.mipmap.task_on,R.mipmap.task_off));
		SolralixSeoulApplication.tabs.add(newMessageFragment(R.mipmap.message_on,R.mipmap.message_off));
		SolralixSeoulApplication.tabs.add(newMineInfoFragment(R.mipmap.mine_on,R.mipmap.mine_off));
	}
	
	/**
	 * Builds at most three tabs, and only two when the sub-app fragment is null, which leaves
	 * messages as the first tab.
	 */
	public static void initKLHJData_Verify(){
		ExpandMainInfo expandMainInfo = newSubAppFragment(SolralixSeoulApplication.resources.getString(R.string.korean),R.mipmap.meggame_on,R.mipmap.meggame_off);
		if(expandMainInfo.getFragment()!=null){
			SolralixSeoulApplication.tabs.add(expandMainInfo);
		}
		SolralixSeoulApplication.tabs.add(newMessageFragment(R.mipmap.message_on,R.mipmap.message_off));
		SolralixSeoulApplication.tabs.add(newMineInfoFragment(R.mipmap.mine_on,R.mipmap.mine_off));
	}
	
	/**
	 * Only this flavour uses newMyDomainFragment and newFindFragment; both take their labels and
	 * icons from fixed resources rather than from arguments.
	 */
	public static void initKPData(){
		SolralixSeoulApplication.tabs.add(newTopCardFragment(SolralixSeoulApplication.resources.getString(R.string.megagame),R.mipmap.meggame_on,R.mipmap.meggame_off));
		SolralixSeoulApplication.tabs.add(newMyDomainFragment());
		SolralixSeoulApplication.tabs.add(newFindFragment());
		SolralixSeoulApplication.tabs.add(newMessageFragment(R.mipmap.message_on,R.mipmap.message_off));
		SolralixSeoulApplication.tabs.add(newMineInfoFragment(R.mipmap.mine_on,R.mipmap.mine_off));
	}
	
	/**
	 * As in initXFANSData, the leading sub-app tab is optional, here with the headlines label and
	 * top_line icons; the interest tab uses the interest label and attention icons instead of
	 * main_attention and the learn icons.
	 */
	public static void initShouYangData(){
		ExpandMainInfo expandMainInfo = newSubAppFragment(SolralixSeoulApplication.resources.getString(R.string.headlines),R.mipmap.top_line_on,R.mipmap.top_line_off);
		if(expandMainInfo.getFragment()!=null){
			SolralixSeoulApplication.tabs.add(expandMainInfo);
		}
		SolralixSeoulApplication.tabs.add(newInterestFragment(SolralixSeoulApplication.resources.getString(R.string.interest),R.mipmap.attention_on,R.mipmap.attention_off));
		SolralixSeoulApplication.tabs.add(newMessageFragment(R.mipmap.message_on,R.mipmap.message_off));
		SolralixSeoulApplication.tabs.add(newMineInfoFragment(R.mipmap.mine_on,R.mipmap.mine_off));
	}
	
	/**
	 * Matches initKLHJData tab for tab; only the top_line label on the first tab differs.
	 */
	public static void initTaSayData(){
		SolralixSeoulApplication.tabs.add(newTopCardFragment(SolralixSeoulApplication.resources.getString(R.string.top_line),R.mipmap.meggame_on,R.mipmap.meggame_off));
		SolralixSeoulApplication.tabs.add(newInterestFragment(SolralixSeoulApplication.resources.getString(R.string.main_attention),R.mipmap.learn_on,R.mipmap.learn_off));
		SolralixSeoulApplication.tabs.add(newTopDomainFragment(SolralixSeoulApplication.resources.getString(R.string.main_find),R.mipmap.task_on,R.mipmap.task_off));
		SolralixSeoulApplication.tabs.add(newMessageFragment(R.mipmap.message_on,R.mipmap.message_off));
		SolralixSeoulApplication.tabs.add(newMineInfoFragment(R.mipmap.mine_on,R.mipmap.mine_off));
	}

	/**
	 * The first two tabs are built inline as YJWebFragment pages with literal names and titles
	 * instead of string resources, and they use drawable rather than mipmap icons. This is why the
	 * message and mine factories take their icon ids as arguments.
	 */
	public static void initYueJianData() {
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName("首页");
		eInfo.setIconOnId(R.drawable.yj_attention_on);
		eInfo.setIconOffId(R.drawable.yj_attention_off);
		eInfo.setType(10);
		Bundle bundle = new Bundle();
		String url = "http://h5.app.example/m101/house/to-index.html";
		// An empty map is passed, so no tab-specific query parameters are added here; the built
		// URL is stored under the url key of the bundle given to YJWebFragment.
		url = HttpUtil.buildURL(new HashMap<String, String>(), url);
		bundle.putString("url",url);
		bundle.putString("title","约健");
		eInfo.setFragment(new YJWebFragment(bundle));
		SolralixSeoulApplication.tabs.add(eInfo);

		eInfo = new ExpandMainInfo();
		eInfo.setName("社区");
		eInfo.setIconOnId(R.drawable.yj_find_on);
		eInfo.setIconOffId(R.drawable.yj_find_off);
		// Type 11 separates this web tab from the home web tab (type 10), even though both use the
		// same fragment class.
		eInfo.setType(11);
		// Uses a fresh Bundle so that the two web fragments never share one bundle object.
		bundle = new Bundle();
		url = "http://h5.app.example/m101/house/to-community.html";
		url = HttpUtil.buildURL(new HashMap<String, String>(), url);

		bundle.putString("url",url);

		bundle.putString("title","社区");
		eInfo.setFragment(new YJWebFragment(bundle));
		SolralixSeoulApplication.tabs.add(eInfo);


		SolralixSeoulApplication.tabs.add(newMessageFragment(R.drawable.yj_message_on, R.drawable.yj_message_off));
		SolralixSeoulApplication.tabs.add(newMineInfoFragment(R.drawable.yj_mine_on,R.drawable.yj_mine_off));

	}
	
	/**
	 * Type 0; labelled with the event string and megagame icons, and used only by initHJData.
	 */
	@NonNull
	static ExpandMainInfo newMainActionWebFragment() {
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName(SolralixSeoulApplication.resources.getString(R.string.event));
		eInfo.setIconOnId(R.mipmap.meggame_on);
		eInfo.setIconOffId(R.mipmap.meggame_off);
		eInfo.setType(0);
		eInfo.setFragment(new MainActionWebFragment());
		return eInfo;
	}
    
	/**
	 * Type 1; wraps MyScheduleFragment2 under the learn label, which newMyDomainFragment also
	 * uses.
	 */
	@NonNull
	static ExpandMainInfo newScheduleFragment2() {
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName(SolralixSeoulApplication.resources.getString(R.string.learn));
		eInfo.setIconOnId(R.mipmap.learn_on);
		eInfo.setIconOffId(R.mipmap.learn_off);
		eInfo.setType(1);
		eInfo.setFragment(new MyScheduleFragment2());
		return eInfo;
	}
	
	/**
	 * Type 2; the caller supplies the label and icons, so the same top card page appears as
	 * korean, megagame or top_line depending on the flavour.
	 */
	@NonNull
	static ExpandMainInfo newTopCardFragment(String desc,int dra_on,int dra_off) {
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName(desc);
		eInfo.setIconOnId(dra_on);
		eInfo.setIconOffId(dra_off);
		eInfo.setType(2);
		eInfo.setFragment(new TopCardFragment());
		return eInfo;
	}
    
	/**
	 * Type 3; labelled with the task string and task icons.
	 */
	@NonNull
	static ExpandMainInfo newFindFragment() {
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName(SolralixSeoulApplication.resources.getString(R.string.task));
		eInfo.setIconOnId(R.mipmap.task_on);
		eInfo.setIconOffId(R.mipmap.task_off);
		eInfo.setType(3);
		eInfo.setFragment(new FindFragment());
		return eInfo;
	}
	
	/**
	 * Type 4; passes mode 1 to MyDomainFragment in a Bundle given to its constructor.
	 */
	@NonNull
	static ExpandMainInfo newMyDomainFragment() {
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName(SolralixSeoulApplication.resources.getString(R.string.learn));
		eInfo.setIconOnId(R.mipmap.learn_on);
		eInfo.setIconOffId(R.mipmap.learn_off);
		eInfo.setType(4);
		Bundle args = new Bundle();
		args.putInt("mode", 1);
		eInfo.setFragment(new MyDomainFragment(args));
		return eInfo;
	}
	
	/**
	 * Type 5; the label is always main_mine, and only the icons vary by caller.
	 */
	@NonNull
	static ExpandMainInfo newMineInfoFragment(int dra_on,int dra_off) {
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName(SolralixSeoulApplication.resources.getString(R.string.main_mine));
		eInfo.setIconOnId(dra_on);
		eInfo.setIconOffId(dra_off);
		
		eInfo.setType(5);
		eInfo.setFragment(new MineInfoFragment());
		return eInfo;
	}
	
	/**
	 * Type 6; the label is always main_message, and only the icons vary by caller.
	 */
	@NonNull
	static ExpandMainInfo newMessageFragment(int dra_on,int dra_off) {
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName(SolralixSeoulApplication.resources.getString(R.string.main_message));
		eInfo.setIconOnId(dra_on);
		eInfo.setIconOffId(dra_off);
		eInfo.setType(6);
		eInfo.setFragment(new MessageFragment());
		return eInfo;
	}
	
	@NonNull
	static ExpandMainInfo newSubAppFragment(String desc,int dra_on,int dra_off){
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName(desc);
		eInfo.setIconOnId(dra_on);
		eInfo.setIconOffId(dra_off);
		eInfo.setType(7);
		eInfo.setFragment(SubAppFragmentUtil.getSubAppFragment());
		return eInfo;
	}

	/**
	 * Type 8; the caller supplies the label and icons.
	 */
	@NonNull
	static ExpandMainInfo newTopDomainFragment(String desc,int dra_on,int dra_off){
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName(desc);
		eInfo.setIconOnId(dra_on);
		eInfo.setIconOffId(dra_off);
		eInfo.setType(8);
		eInfo.setFragment(new TopDomainFragment());
		return eInfo;
	}

	/**
	 * Type 9; the caller picks the label and icons, for example main_attention with the learn
	 * icons or interest with the attention icons.
	 */
	@NonNull
	static ExpandMainInfo newInterestFragment(String desc,int draOn,int draOff) {
		ExpandMainInfo eInfo = new ExpandMainInfo();
		eInfo.setName(desc);
		eInfo.setIconOnId(draOn);
		eInfo.setIconOffId(draOff);
		eInfo.setType(9);
		eInfo.setFragment(new InterestFragment());
		return eInfo;
	}

}
