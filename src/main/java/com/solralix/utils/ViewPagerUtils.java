/*
 * Drives a banner carousel: it finds a ViewPager and a dot strip inside a given layout, requests
 * the banner list for one domain (or the top list with homeland id "0") and, on a 200 reply, adds
 * the placards to mPlacards, shows the header and starts auto-advance. mPlacards, mViewPager,
 * mViewPagerSign and handler are shared by the request callback, the page listener and the
 * runnable, so initPageView must run before any callback uses them, which both setters ensure.
 * Taps on a page go to posterForward, which opens a web page, a domain card or a single card
 * depending on the placard type.
 */
package com.solralix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.PlacardPageAdapter;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.Placard;
import com.solralix.fragment.AloneCardFragment;
import com.solralix.fragment.WebFragment;
import com.solralix.fragment.YJWebFragment;
import com.solralix.local.Constants;
import com.solralix.request.impl.PlacardRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewPagerUtils {
	
	/**
	 * Bundle keys read by setBasePagerView; only the DOMAIN_ID value is used, as the homelandId
	 * query parameter.
	 */
	public static final String DOMAIN_ID = "domain_id";
	public static final String PLANET_TYPE = "planet_type";
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * called getInstance; the carousel runnable touches views, so that has to be the main thread.
	 */
	private Handler handler = new Handler();
	private Context mContext;
	private LinearLayout mViewPagerSign;
	private ViewPager mViewPager;
	private PlacardPageAdapter pageAdapter;
	
	/**
	 * Backing list for the adapter, the dots and the page index arithmetic; request results are
	 * appended to it and nothing here clears it.
	 */
	private ArrayList<Placard> mPlacards = new ArrayList<Placard>();
	
	private ViewPagerUtils(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Returns a new object on every call, so the caller must keep this instance to call
	 * stopCarouse or startCarouse later.
	 */
	public static ViewPagerUtils getInstance(Context context) {
		return new ViewPagerUtils(context);
	}
	
	/**
	 * 需要根据domain id 来获取原来的数据
	 * @param bundle
	 * @param view
	 */
	public void setBasePagerView(Bundle bundle, View view) {
		View tempRoot = view.findViewById(R.id.card_head_root);
		if(bundle == null || view == null)
			return;
		
		// Binds the pager, dot strip and adapter before the request, so the callback's
		// notifyDataSetChanged and dot drawing find them set.
		initPageView(view);
		
		bundle.getString(PLANET_TYPE);
		String domin_id = bundle.getString(DOMAIN_ID);
		String url = Constants.BANNER_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", String.valueOf(Constants.PID));
		// The domain id from the bundle becomes homelandId; setTopPagerView sends "0" instead.
		params.put("homelandId", domin_id);
		url = HttpUtil.buildURL(params, url);
		
		final AQuery baseAquery = new AQuery(mContext);
		baseAquery.ajax(url, PlacardRequest.class, -1l, new AjaxCallback<PlacardRequest>(){
			@Override
			public void callback(String url, PlacardRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				// Only a non-null reply with status 200 adds placards; any other reply hides the
				// header root.
				if(object != null && object.getStatus() == 200) {
					//解析对象并赋值
					if(object.getPlanetInfos().size() > 0){
						mPlacards.addAll(object.getPlanetInfos());
					}
					// Tests the whole list rather than this reply, so placards added earlier keep
					// the header visible even when this reply had none.
					if(mPlacards.size() > 0) {
						tempRoot.setVisibility(View.VISIBLE);
						if(pageAdapter != null)
							pageAdapter.notifyDataSetChanged();
						if(handler != null) {
							handler.removeCallbacks(placardRun);
							// A delay of 0 advances one page at once, while the top banner waits
							// 3000 ms first; removeCallbacks first drops any advance already
							// pending.
							handler.postDelayed(placardRun, 0);
						}
						initViewPagerPlan();
					}else {
						tempRoot.setVisibility(View.GONE);
					}
				}else {
					tempRoot.setVisibility(View.GONE);
				}
				
			}
		}, new PlacardRequest());
		
	}
	
	/**
	 * Same flow as setBasePagerView but for the top banner: homelandId is fixed to "0" and the
	 * first auto-advance waits 3 seconds.
	 */
	public void setTopPagerView(View view) {
		final View tempRoot = view.findViewById(R.id.card_head_root);
		if(view == null)
			return;
		initPageView(view);
		
		String url = Constants.BANNER_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", String.valueOf(Constants.PID));
		params.put("homelandId", "0");
		url = HttpUtil.buildURL(params, url);
		
		final AQuery baseAquery = new AQuery(mContext);
		baseAquery.ajax(url, PlacardRequest.class, -1l, new AjaxCallback<PlacardRequest>(){
			@Override
			public void callback(String url, PlacardRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				if(object != null && object.getStatus() == 200) {
					//解析对象并赋值
					if(object.getPlanetInfos().size() > 0){
						mPlacards.addAll(object.getPlanetInfos());
					}
					if(mPlacards.size() > 0) {
						tempRoot.setVisibility(View.VISIBLE);
						if(pageAdapter != null){
							pageAdapter.notifyDataSetChanged();
						}
						if(handler != null) {
							handler.removeCallbacks(placardRun);
							handler.postDelayed(placardRun, 3000);
						}
						initViewPagerPlan();
					}else {
						tempRoot.setVisibility(View.GONE);
					}
					
					
				}else {
					tempRoot.setVisibility(View.GONE);
				}
				
			}
		}, new PlacardRequest());
	}
	
	/**
	 * Sizes the pager to the full screen width with a 2:1 ratio, for example 1080 px wide gives
	 * 540 px high by integer division, and keeps up to five pages on each side of the current one
	 * alive.
	 */
	private void initPageView(View view) {
		AQuery basePageAquery = new AQuery(view);
		mViewPager = (ViewPager)basePageAquery.id(R.id.find_pager).getView();
		mViewPager.getLayoutParams().width = SolralixSeoulApplication.screenWidth;
		mViewPager.getLayoutParams().height = SolralixSeoulApplication.screenWidth/2;
		mViewPager.setOffscreenPageLimit(5);
		
		mViewPagerSign = (LinearLayout)basePageAquery.id(R.id.viewpager_sign).getView();
		// Receives the mPlacards list object, which the request callbacks later append to before
		// calling notifyDataSetChanged.
		pageAdapter = new PlacardPageAdapter(mContext, mPlacards);
		// The listener and both listener fields are instance initializers, which run before the
		// constructor body, so they are already set here.
		pageAdapter.setClickPlacardListener(clickPlacardListener);
		mViewPager.setAdapter(pageAdapter);
		
		// Keeps the dots and the auto-advance timer in step with every page change.
		mViewPager.addOnPageChangeListener(changeListener);
	}

	/**
	 * 初始化小圆点
	 */
	public void initViewPagerPlan(){
		// With zero or one placard no dots are drawn, so a single banner shows no indicator.
		if(mPlacards.size() > 1){
			mViewPagerSign.removeAllViews();
			for(int i = 0; i < mPlacards.size(); i++){
				ImageView pd = new ImageView(mContext);
				LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				pd.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Puts a 5 dp gap after every dot except the last; three dots get right margins of
				// 5, 5 and 0 dp.
				if(i != (mPlacards.size()-1)){
					lps.rightMargin = Utils.dip2px(mContext, 5);
				}
				// The current item modulo the count picks the highlighted dot; item 4 with 3
				// placards highlights dot 1.
				if(i == mViewPager.getCurrentItem()%mPlacards.size()){
					pd.setImageResource(R.drawable.select_white);
				}else{
					pd.setImageResource(R.drawable.un_select_white);
				}
				mViewPagerSign.addView(pd, lps);
			}
		}
	}
	
	/**
	 * Marks only the child at nowLocation as selected; callers pass a position already reduced
	 * modulo the placard count.
	 */
	private void changeViewPagerPlan(int nowLocation){
		if(mViewPagerSign.getChildCount()>0){
			for(int i = 0; i < mViewPagerSign.getChildCount(); i++){
				if(i == nowLocation){
					((ImageView)mViewPagerSign.getChildAt(i)).setImageResource(R.drawable.select_white);
				}else{
					((ImageView)mViewPagerSign.getChildAt(i)).setImageResource(R.drawable.un_select_white);
				}
			}
		}
	}
	
	/**
	 * The runnable reposts itself, so removing it here is what ends the cycle.
	 */
	public void stopCarouse() {
	    if(handler != null) {
	        handler.removeCallbacks(placardRun);
	    }
	}
	
	/**
	 * Posts an immediate advance only when placards exist, so the first page change happens right
	 * away.
	 */
	public void startCarouse() {
	    if(mPlacards.size() > 0) {
	        if(handler != null) {
	            handler.postDelayed(placardRun, 0);
	        }
	    }
	}
	
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Prevents a modulo by zero when a page event arrives before any data.
			if(mPlacards.size() == 0)
				return;
			changeViewPagerPlan(arg0%mPlacards.size());
			// Every selection, manual or automatic, restarts the 3 second timer, so the next
			// advance counts from this page change.
			handler.removeCallbacks(placardRun);
			handler.postDelayed(placardRun, 3000);
		}
		
	};
	
	private Runnable placardRun = new Runnable() {
		
		@Override
		public void run() {
			// 轮播到下一页，最后一页时回到第一页
			if (mViewPager.getCurrentItem() == mPlacards.size()-1) {
				mViewPager.setCurrentItem(0);
			} else {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
			}
			handler.postDelayed(placardRun, 3000);
			
		}
	};
	
	private PlacardPageAdapter.onClickPlacardListener clickPlacardListener = new PlacardPageAdapter.onClickPlacardListener() {
		@Override
		public void clickPlacard(int index) {
			// The index goes straight into mPlacards, so it must be a position in that list.
			Placard placard =  mPlacards.get(index);
			if (placard != null) {
				posterForward(mContext, placard);
			}
		}
	};
	
	/**
	 * Routes a tapped placard by getPlacardType: 0 is a link, 1 a domain (or the fixed community
	 * page for planet type 101), 2 a single card; null placards and other types do nothing.
	 */
	public static void posterForward(final Context context, Placard placard){
		if(placard == null){
			return;
		}
		switch (placard.getPlacardType()) {
		case 0:
			if(placard.getPlacardValue().size()>0){
				String url = placard.getPlacardValue().get(0);
				if(!TextUtils.isEmpty(url)){
					// Domain links are split by DomainUtils into a planet type and a domain id,
					// both of which must be non-empty; the domain info is then fetched and its
					// card opened from the callback.
					if(DomainUtils.isDomainUrl(url)){
						//是域的链接需要特殊处理。
						if(DomainUtils.isHasPlanetType(DomainUtils.getPlanetType(url))){
							String planetType = DomainUtils.getPlanetType(url);
							String domainId = DomainUtils.getDomainId(url);
							if(!TextUtils.isEmpty(planetType)&&!TextUtils.isEmpty(domainId)){
								DomainUtils.getDomainInfo(context, planetType, domainId, new DomainUtils.requestCallBackListener() {
									
									@Override
									public void callBack(Bundle bundle) {
										DomainInfo domainInfo = (DomainInfo) bundle
												.getSerializable(DomainUtils.DOMAIN_INFO);
										if (domainInfo != null) {
											DomainUtils.clickCard(context, domainInfo, null,
													domainInfo.getDomainChatGroup());
										} 
									}
								});
							}
						}
					}else {
						// Other links open only when DomainUtils.isHttpUrl accepts them, in a
						// WebFragment hosted by StubActivity, with the url passed through
						// HttpUtil.urlPattern along with the user's uid and token, so userInfo
						// must be set.
						if(DomainUtils.isHttpUrl(url)){
							Intent intent = new Intent(context, StubActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(WebFragment.GOTOURL, HttpUtil.urlPattern(url,
									SolralixSeoulApplication.userInfo.getUid(),
									SolralixSeoulApplication.userInfo.getToken()));
							bundle.putString(WebFragment.TITLE, "xFans");
							intent.putExtra("bundle", bundle);
							intent.putExtra("fragment", WebFragment.class);
							context.startActivity(intent);
						}
					}
				}
			}
			break;
		case 1:
			if(placard.getPlanetType() == 101){
				//房友圈 
				String url = "http://h5.fanclub.example/m101/house/to-community.html";
				HashMap<String, String> params = new HashMap<String, String>();
				url = HttpUtil.buildURL(params, url);
				
				Bundle bundle = new Bundle();
				Intent intent = new Intent(context, StubActivity.class);
				bundle.putString("url", url);
				bundle.putBoolean("show_back", true);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragment", YJWebFragment.class);
				context.startActivity(intent);
				
			}else {
				if(placard.getPlacardValue().size() > 0) {
					String domin_id = placard.getPlacardValue().get(0);
					// A planet type of 0 is skipped even when a domain id is present.
					if(!TextUtils.isEmpty(domin_id) && placard.getPlanetType() != 0) {
						DomainUtils.getDomainInfo(context, String.valueOf(placard.getPlanetType()), domin_id, new DomainUtils.requestCallBackListener() {
							@Override
							public void callBack(Bundle bundle) {
								DomainInfo domainInfo = (DomainInfo) bundle
										.getSerializable(DomainUtils.DOMAIN_INFO);
								if (domainInfo != null) {
									DomainUtils.clickCard(context, domainInfo, null,
											domainInfo.getDomainChatGroup());
								} 
							}
						});
					}
				}
			}
			break;
		case 2:
			// Needs at least two values: the domain id first, then the card id.
			if(placard.getPlacardValue().size()>1 ){
				String domain_id =  placard.getPlacardValue().get(0);
				String card_id =  placard.getPlacardValue().get(1);
				if(!TextUtils.isEmpty(domain_id) && !TextUtils.isEmpty(card_id)){
					Bundle bundle = new Bundle();
					Intent intent = new Intent(context, StubActivity.class);
					intent.putExtra("bundle", bundle);
					bundle.putInt("key_planet_type", placard.getPlanetType());
					// Integer.parseInt throws NumberFormatException for a non-numeric id, and
					// nothing here catches it.
					bundle.putInt("key_homeland_id", Integer.parseInt(domain_id));
					bundle.putInt("alone_card_id", Integer.parseInt(card_id));
					intent.putExtra("fragment", AloneCardFragment.class);
					context.startActivity(intent);
				}
				
			}
			break;
		default:
			break;
		}
		
	}

}
