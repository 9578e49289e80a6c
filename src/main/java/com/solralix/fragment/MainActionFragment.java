/*
 * Shows a home list of schedule items under a header that holds a rotating poster pager and a row
 * of category tabs, each filled by its own network request through the AQuery built in
 * onCreateView. onCreateView finds the views, init wires pull-to-refresh, scroll paging, the pager
 * and the title bar, and then the poster, category and list requests start, while a location
 * lookup may restart the list for the located province. The list state (mPageNo, mIsGetData,
 * mIsGetComplete, mRequestSeq) is shared by getData, the scroll listener, pull-to-refresh, the
 * location callback and onActivityResult. One Handler drives poster auto-advance through
 * placardRun, which is posted after posters load or on resume and removed on pause or refresh.
 */
package com.solralix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.ActionAdapter;
import com.solralix.entity.Classify;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.Placard;
import com.solralix.entity.ScheduleDomainInfo;
import com.solralix.entity.ScheduleLocation;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.request.impl.PlacardRequest;
import com.solralix.request.impl.ScheduleDomainInfoRequest;
import com.solralix.seoul.ActionListActivity;
import com.solralix.seoul.CitySelectActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.SearchDomainActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.MapLocationUtil;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose views, lists and adapters live as long as its view; all request callbacks below
 * write into these fields and refresh the matching widgets.
 */
public class MainActionFragment extends Fragment {
    private PtrFrameLayout mFrameLayout;
    private ListView mListView;
    /**
     * One-based page number sent as "pageno"; it is reset to 1 before any clearing reload and only
     * advanced after a full page arrives.
     */
    private int mPageNo=1;
    /**
     * True when the last list reply held a full page, which is the only state in which scrolling
     * to the end may request the next page.
     */
    private boolean mIsGetComplete;
    /**
     * True while a list request is pending; the scroll listener checks it so paging does not start
     * a second request on top of one already running.
     */
    private boolean mIsGetData;
    /**
     * Counter bumped by every getData call; each callback keeps the value it was issued with and
     * drops its reply if a newer call has happened since.
     */
    private int mRequestSeq;
    private ActionAdapter mAdapter;
    private AQuery mAQuery;
    /**
     * City value sent as the "city" query parameter, shown on the title back text, and handed to
     * the city picker and to category screens; the location callback or the city picker replace
     * it.
     */
    private String mAddress = "全国";
    private View mHeaderView;
    private ViewPager mViewPager;
    private PosterAdapter mPosterAdapter;
    private LinearLayout mLinearLayout;
    private LinearLayout mHoriLayout;
    /**
     * Handler used only to post and remove placardRun, so every auto-advance step runs on the
     * thread that created the fragment.
     */
    private Handler handler = new Handler();
    private MapLocationUtil mUtil;
    /**
     * Backing rows for ActionAdapter; getData's callback clears or extends this same instance and
     * then notifies the adapter, so it must never be reassigned.
     */
    private ArrayList<ScheduleDomainInfo> mList = new ArrayList<ScheduleDomainInfo>();
    /**
     * Posters shown in the pager; PosterAdapter, the dot indicator, placardRun and the click
     * handlers all index into this list.
     */
    private ArrayList<Placard> mPosterList = new ArrayList<Placard>();
    /**
     * Categories for the horizontal tab row, replaced by getHorData and rendered by setHorView.
     */
    private ArrayList<Classify> mClassifyList = new ArrayList<Classify>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the header layout below is inflated separately and attached
        // to the list in init.
        View view = inflater.inflate(R.layout.fragment_main_action, null);
        // AQuery is bound to this root view, so every mAQuery.id(...) lookup, including the title
        // bar ids, searches inside this layout.
        mAQuery = new AQuery(view);
        mFrameLayout = (PtrFrameLayout) view.findViewById(R.id.main_action_ptr);
        mListView = (ListView) view.findViewById(R.id.main_action_list);
        mHeaderView = inflater.inflate(R.layout.main_action_header, null);
        mViewPager = (ViewPager) mHeaderView.findViewById(R.id.main_action_viewpager);
        mLinearLayout = (LinearLayout) mHeaderView.findViewById(R.id.main_action_viewpager_point);
        mHoriLayout = (LinearLayout)mHeaderView.findViewById(R.id.main_action_header_horizontal_layout);
        // init must run after the lookups above, because it uses the frame layout, list, header
        // and pager fields they set.
        init();
        mUtil = MapLocationUtil.obtain(getActivity());
        // The lookup reports asynchronously; only a result with a non-empty city switches mAddress
        // to the province, resets paging and reloads the list with clearing, which also outdates
        // any list request still pending.
        mUtil.locationSummary(new MapLocationUtil.onSerchListener() {
            @Override
            public void onLocationChanged(int areaCode, ScheduleLocation mScheduleLocation, AMapLocation aMapLocation) {
                if(!TextUtils.isEmpty(mScheduleLocation.getScheduleCity())){
                    mAddress = mScheduleLocation.getScheduleProvince();
                    mAQuery.id(R.id.title_back).getTextView().setText(mAddress);
                    mPageNo = 1;
                    mIsGetComplete = false;
                    getData(true);
                }
            }
        });
        // The three first loads run in parallel and are independent; if the location reload starts
        // later, mRequestSeq makes its list reply the one that is kept.
        getPlacardData();
        getHorData();
        getData(true);
        mAQuery.id(R.id.title_title).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }
    
    /**
     * Sets up pull-to-refresh, end-of-list paging, pager sizing and dot sync, and the search and
     * city buttons in the title bar; it relies on the views already found in onCreateView.
     */
    private void init(){
        mFrameLayout.setPtrHandler(new PtrHandler(){
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the content cannot scroll further up, using
                // the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The poster timer is removed first because getPlacardData posts it again when new
                // posters arrive; the list request itself calls refreshComplete when its reply
                // comes back, which closes the pull header.
                mPageNo = 1;
                handler.removeCallbacks(placardRun);
                getData(true);
                getHorData();
                getPlacardData();
            }
        });
        
        // The header is added before setAdapter, which older platform versions require for
        // ListView header views.
        mListView.addHeaderView(mHeaderView);
        mAdapter = new ActionAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // This runs only when the scroll state changes, not on every scrolled pixel, so
                // paging is checked when a fling starts or stops.
                int lastH = listView.getLastVisiblePosition();
                // The list has one header view, so adapter positions are shifted by one; a last
                // visible position equal to the item count means the last row is shown.
                // Paging only starts when no request is in flight and mIsGetComplete is true.
                if(lastH >= mAdapter.getCount() && !mIsGetData && mIsGetComplete){
                    getData(false);
                }
            }
            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The pager is as wide as the screen and two fifths as tall as that width; for a 1080 px
        // wide screen it is 1080 by 432 px.
        mViewPager.getLayoutParams().width = SolralixSeoulApplication.screenWidth;
        mViewPager.getLayoutParams().height = SolralixSeoulApplication.screenWidth*2/5;
        // Keeps up to three pages on each side of the current one attached, so nearby posters are
        // not rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            @Override
            public void onPageSelected(int selected) {
                // Maps the page to a poster index and highlights its dot; because the adapter
                // count equals the poster count, the modulo leaves the index unchanged. Removing
                // and reposting placardRun gives each newly selected page a full 3 second delay
                // before the next advance.
                if(mPosterList.size() > 0){
                    int i=selected % mPosterList.size();
                    changeViewPagerPlan(i);
                    handler.removeCallbacks(placardRun);
                    handler.postDelayed(placardRun, 3000);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        // Title text comes from the application's string resources, not from the fragment's
        // context.
        mAQuery.id(R.id.title_title).text(SolralixSeoulApplication.app.getString(R.string.xaction));
        TextView textView = mAQuery.id(R.id.title_other).getTextView();
        Drawable drawable = getResources().getDrawable(R.drawable.search);
        // setCompoundDrawables draws nothing unless the bounds are set, so the search icon is
        // sized here to about 20 dp square.
        drawable.setBounds(1, 1, Tool.dp2px(getActivity(), 20), Tool.dp2px(getActivity(), 20));
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchDomainActivity.class);
                startActivity(intent);
            }
        });
        
        // The drop-down arrow beside the city text is sized the same way, to about 15 dp, with 3
        // dp padding from the text.
        Drawable drawRight = getResources().getDrawable(R.mipmap.pull_down1);
        drawRight.setBounds(1, 1, Tool.dp2px(getActivity(), 15), Tool.dp2px(getActivity(), 15));
        TextView backText = (TextView) mAQuery.findView(R.id.title_back);
        backText.setText(mAddress);
        backText.setCompoundDrawables(null, null, drawRight, null);
        backText.setCompoundDrawablePadding(Tool.dp2px(getActivity(), 3));
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CitySelectActivity.class);
                intent.putExtra("address", mAddress);
                // Request code 123 is the one onActivityResult checks; the current city goes along
                // as the "address" extra.
                startActivityForResult(intent, 123);
            }
        });
    }
    /**
     * Rebuilds one dot image per poster, but only when there are at least two posters; with zero
     * or one, the indicator layout is left as it is.
     */
    public void initViewPagerPlan() {
        if (mPosterList.size() > 1) {
            mLinearLayout.removeAllViews();
            for (int i = 0; i < mPosterList.size(); i++) {
                ImageView img = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (i != mPosterList.size() - 1) {
                    // Every dot but the last gets a 5 dp right margin, so dots are spaced evenly
                    // with no trailing gap.
                    params.rightMargin = Utils.dip2px(getActivity(), 5);
                }
                // The dot matching the pager's current item, taken modulo the poster count, gets
                // the selected image; for example, item 5 with 4 posters highlights dot 1.
                if (i == mViewPager.getCurrentItem() % mPosterList.size()) {
                    img.setImageResource(R.drawable.select_white);
                } else {
                    img.setImageResource(R.drawable.un_select_white);
                }
                mLinearLayout.addView(img, params);
            }
        }
    }
    
    /**
     * Sets the selected image on the child at the given index and the unselected image on all
     * other children; an index outside the child range leaves every dot unselected.
     */
    private void changeViewPagerPlan(int selected) {
        if (mLinearLayout.getChildCount() > 0) {
            for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                if (i == selected) {
                    ((ImageView) mLinearLayout.getChildAt(i)).setImageResource(R.drawable.select_white);
                } else {
                    ((ImageView) mLinearLayout.getChildAt(i)).setImageResource(R.drawable.un_select_white);
                }
            }
        }
    }
    
    /**
     * Rebuilds the whole tab row from mClassifyList, one inflated item per category with its icon
     * and name, so calling it again replaces the previous tabs.
     */
    private void setHorView(){
        mHoriLayout.removeAllViews();
        for(int i=0; i<mClassifyList.size(); i++){
            final Classify classify = mClassifyList.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_action_tab_item, null);
            TextView tab = (TextView) view.findViewById(R.id.main_action_tab_item_name);
            ImageView img = (ImageView) view.findViewById(R.id.main_action_tab_item_image);
            // The icon URL asks for an image at the tab's own pixel size, 75 by 35 dp.
            String picUrl = BitmapUtil.getPicUrl(classify.getIcon(), Tool.dp2px(getActivity(), 75), Tool.dp2px(getActivity(), 35), "png");
            Picasso.with(getActivity()).load(picUrl).transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    // The corner radius of 5 dp is converted with the application context, and the
                    // source bitmap is recycled once the rounded bitmap has been produced.
                    Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(source, Tool.dp2px(SolralixSeoulApplication.app, 5));
                    if(source!=null){
                        source.recycle();
                    }
                    return bitmap;
                }
                
                @Override
                public String key() {
                    return "";
                }
            }).into(img);
            // Each tab is 75 by 35 dp with a 10 dp left margin; only the last also gets a 10 dp
            // right margin, so both ends of the row have the same gap.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tool.dp2px(getActivity(), 75), Tool.dp2px(getActivity(), 35));
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = Tool.dp2px(getActivity(), 10);
            if(i==mClassifyList.size()-1){
                lp.rightMargin = Tool.dp2px(getActivity(), 10);
            }
            tab.setText(classify.getName());
            // Only the name text takes clicks; the extras come from this item's category, and
            // mAddress is read at tap time, so a later city change is passed along.
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActionListActivity.class);
                    intent.putExtra(ActionListActivity.KEY_TYPE, classify.getType());
                    intent.putExtra(ActionListActivity.KEY_VALUE, classify.getClassifyValue());
                    intent.putExtra(ActionListActivity.KEY_TITLE, classify.getName());
                    intent.putExtra(ActionListActivity.KEY_ADDRESS, mAddress);
                    startActivity(intent);
                }
            });
            mHoriLayout.addView(view, lp);
        }
    }

    /**
     * Requests one page of schedule items for mAddress; isClear true swaps the whole list for the
     * reply (first page or reload), false appends the reply as the next page.
     */
    private void getData(final boolean isClear){
        // Set before the request goes out so the scroll listener cannot start another one while
        // this one is pending.
        mIsGetData = true;
        // Each call takes a new sequence number, which the callback compares against the latest
        // value.
        final int requestSeq = ++mRequestSeq;
        String url = "http://api.events.example/m0/classify/gain-classfiy-homeland.json";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("classifytype", String.valueOf(InitRequest.MAIN_ACTION_TYPE));
        map.put("classifyvalue", String.valueOf(InitRequest.MAIN_ACTION_VALUE));
        map.put("pageno", String.valueOf(mPageNo));
        map.put("city", mAddress);
        // The page size here must stay equal to the 20 used in the callback's completeness test,
        // or paging stops early or keeps going.
        map.put("pagesize", "20");
        url = HttpUtil.buildURL(map, url);
        // The ScheduleDomainInfoRequest instance passed last parses the reply, and its result
        // arrives as the callback's object.
        mAQuery.ajax(url, ScheduleDomainInfoRequest.class, new AjaxCallback<ScheduleDomainInfoRequest>(){
            @Override
            public void callback(String url, ScheduleDomainInfoRequest object, AjaxStatus status) {
                // refreshComplete runs for every reply, even outdated or failed ones, so the
                // pull-to-refresh header always closes.
                mFrameLayout.refreshComplete();
                // Only the reply to the latest list request is applied.
                if(requestSeq != mRequestSeq){
                    return;
                }
                // A null object means the request or parsing failed; rows and mIsGetComplete stay
                // as they were, and clearing mIsGetData lets a later scroll retry.
                if(object == null){
                    mIsGetData = false;
                    return;
                }
                // Clearing waits until a reply arrives, so the old rows stay on screen while a
                // reload is pending.
                if(isClear){
                    mList.clear();
                }
                // A page shorter than the page size of 20 means the server has no more rows, so
                // further paging is blocked; a full page lets the next scroll ask for the next one.
                mIsGetComplete = object.getDomainInfos().size() >= 20;
                // For example, a first page of 20 rows moves mPageNo to 2 and allows paging, while
                // a page of 7 rows keeps mPageNo and stops further paging until a reset.
                if(mIsGetComplete){
                    mPageNo++;
                }
                mList.addAll(object.getDomainInfos());
                mAdapter.notifyDataSetChanged();
                mIsGetData = false;
            }
        }, new ScheduleDomainInfoRequest());
    }
    
    /** 获取分类 */
    private void getHorData(){
        // Loads categories with only the app id; on status 200 a non-empty data array replaces
        // mClassifyList, while an empty or missing array keeps the old list and tabs.
        String url = "http://api.events.example/m0/classify/gain-classify";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appid", Constants.PID);
        url = HttpUtil.buildURL(map, url);
        mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                if(object == null){
                    return;
                }
                if(object.getStatus() == 200){
                    JSONArray array = object.getAvailableJsonObject().optJSONArray("data");
                    if(array != null && array.length() > 0){
                        mClassifyList.clear();
                        for(int i=0; i<array.length(); i++){
                            // Entries that are not JSON objects are skipped, so the tab count can
                            // be smaller than the array length.
                            JSONObject jObj = array.optJSONObject(i);
                            if(jObj != null){
                                Classify classify = new Classify();
                                classify.fillThis(jObj);
                                mClassifyList.add(classify);
                            }
                        }
                    }
                    // The tab row is rebuilt only when there is at least one category; otherwise
                    // the existing tabs stay in place.
                    if(mClassifyList.size() > 0){
                        setHorView();
                    }
                }else{
                    // Any other status shows the server's message as a short toast.
                    Toast.makeText(getActivity(), object.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new BaseJsonRequest() {
            // The anonymous subclass routes parsing to parseBaseConstructure, which fills the
            // status, message and JSON body the callback reads.
            @Override
            public void parse(JSONObject jsonObject) {
                parseBaseConstructure(jsonObject);
            }
        });
    }

     /** 初始化海报位置 */
     public void getPlacardData() {
         // Loads posters with the app id; only a non-null reply with status 200 changes anything,
         // so on failure the old posters and timer state remain.
         String paperUrl = Constants.BANNER_LIST;
         HashMap<String, String> params = new HashMap<String, String>();
         params.put("appid", String.valueOf(Constants.PID));
         paperUrl = HttpUtil.buildURL(params, paperUrl);
         mAQuery.ajax(paperUrl, PlacardRequest.class, new AjaxCallback<PlacardRequest>() {
             @Override
             public void callback(String url, PlacardRequest object, AjaxStatus status) {
                 super.callback(url, object, status);
                 if (object != null && object.getStatus() == 200) {
                     // The list is refilled in place before the dots and the adapter are rebuilt,
                     // since both read mPosterList.
                     mPosterList.clear();
                     mPosterList.addAll(object.getPlanetInfos());
                     initViewPagerPlan();
                     // A fresh adapter is set on each load so every page is rebuilt from the new
                     // posters, and the timer is posted for the first advance 3 seconds later.
                     mPosterAdapter = new PosterAdapter();
                     mViewPager.setAdapter(mPosterAdapter);
                     handler.postDelayed(placardRun, 3000);
                 }
             }
         }, new PlacardRequest());
     }
     
     /**
      * Pager adapter with one ImageView page per poster, built on demand and removed again when
      * the pager lets go of it.
      */
     class PosterAdapter extends PagerAdapter {
         @Override
         public int getCount() {
             // The count equals the poster count, so page positions always run from 0 to size
             // minus 1.
             return mPosterList.size();
         }
         @Override
         public boolean isViewFromObject(View view, Object object) {
             return view == object;
         }
         @Override
         public Object instantiateItem(ViewGroup group, final int position) {
             if(mPosterList.size() == 0){
                 return group;
             }
             Placard imgPlacard = mPosterList.get(position % mPosterList.size());
             ImageView mImageView = new ImageView(getActivity());
             FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                     FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
             // Each image is half the screen width tall, while the pager is two fifths of the
             // width; CENTER_CROP fills the smaller pager, for example 540 px of image in a 432 px
             // pager on a 1080 px screen.
             params.height = SolralixSeoulApplication.screenWidth/2;
             mImageView.setLayoutParams(params);
             mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
             // The image URL asks for the screen width and two fifths of the screen height, built
             // from the poster's image id.
             String placardUrl = BitmapUtil.getPicUrl(
                     String.valueOf(imgPlacard.getPlacardMid()),
                     SolralixSeoulApplication.screenWidth, SolralixSeoulApplication.screenHight*2/5, 50, "png");
             // The image is loaded with the application context, and the placeholder drawable
             // shows until it arrives.
             Picasso.with(SolralixSeoulApplication.app)
             .load(placardUrl)
             .placeholder(R.drawable.viewpager_img_shape)
             .into(mImageView);
             mImageView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     placardListener(position % mPosterList.size());
                 }
             });
             // This handler follows the same placard-type branches as placardListener below, using
             // the page position as the index into mPosterList.
             mImageView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Placard placard = mPosterList.get(position);
                     if (placard != null) {
                         if(placard.getPlacardType() == 0){//url
                             if(placard.getPlacardValue().size()>0){
                                 String placardUrl = placard.getPlacardValue().get(0);
                                 if(!TextUtils.isEmpty(placardUrl)){
                                     if(DomainUtils.isDomainUrl(placardUrl)){//站内url
                                         if(DomainUtils.isHasPlanetType(DomainUtils.getPlanetType(placardUrl))){//星球subType类型
                                             String planetType = DomainUtils.getPlanetType(placardUrl);
                                             String domainId = DomainUtils.getDomainId(placardUrl);
                                             if (TextUtils.isEmpty(planetType)
                                                     || TextUtils.isEmpty(domainId)) {
                                                 return;
                                             }
                                             DomainUtils.getDomainInfo(getActivity(), planetType, domainId, new DomainUtils.requestCallBackListener() {
                                                 @Override
                                                 public void callBack(Bundle bundle) {
                                                     DomainInfo domainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
                                                     if(domainInfo!=null){
                                                         DomainUtils.clickCard(getActivity(), domainInfo, null, domainInfo.getDomainChatGroup());
                                                     }
                                                 }
                                             });
                                         } 
                                     }else if(DomainUtils.isHttpUrl(placardUrl)){
                                         Intent intent = new Intent(getActivity(),StubActivity.class);
                                         Bundle bundle = new Bundle();
                                         bundle.putString(WebFragment.GOTOURL, placardUrl);
                                         bundle.putString(WebFragment.TITLE, "饭团");
                                         intent.putExtra("bundle", bundle);
                                         intent.putExtra("fragment", WebFragment.class);
                                         startActivity(intent);
                                     }
                                 }
                             }
                         }else if(placard.getPlacardType() == 1){//domainId
                             if(placard.getPlacardValue().size()>0){
                                 final String domainId = placard.getPlacardValue().get(0);
                                 if (TextUtils.isEmpty(domainId)
                                         || placard.getPlacardType() == 0) {
                                     return;
                                 }
                                 DomainUtils.getDomainInfo(getActivity(), String.valueOf(placard.getPlacardType()), domainId, new DomainUtils.requestCallBackListener() {
                                     @Override
                                     public void callBack(Bundle bundle) {
                                         DomainInfo domainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
                                         if(domainInfo!=null){
                                             DomainUtils.clickCard(getActivity(), domainInfo, null, domainInfo.getDomainChatGroup());
                                         }
                                     }
                                 });
                             }
                         }else if(placard.getPlacardType() == 2){//独立的将card分享
                             if(placard.getPlacardValue().size()>1){
                                 String domainId = placard.getPlacardValue().get(0);
                                 String cardId = placard.getPlacardValue().get(1);
                                 if (TextUtils.isEmpty(domainId)
                                         || TextUtils.isEmpty(cardId))
                                     return;
                                 Bundle bundle = new Bundle();
                                 Intent intent = new Intent(getActivity(), StubActivity.class);
                                 intent.putExtra("bundle", bundle);
                                 bundle.putInt("key_planet_type", placard.getPlanetType());
                                 bundle.putInt("key_homeland_id",
                                         Integer.parseInt(domainId));
                                 bundle.putInt("alone_card_id", Integer.parseInt(cardId));
                                 intent.putExtra("fragment", AloneCardFragment.class);
                                 startActivity(intent);
                             }
                         }
                     }
                 }
             });
             // The ImageView itself is the page key: destroyItem removes it and isViewFromObject
             // matches it by identity.
             group.addView(mImageView);
             return mImageView;
         }
         @Override
         public void destroyItem(ViewGroup view, int position, Object object) {
             view.removeView((View) object);
         }
     }

     @Override
     public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
             String[] args) {
         super.dump(prefix, fd, writer, args);
     }
     /**
      * Moves the pager one page forward, wrapping from the last page to the first, for example
      * from 3 back to 0 with four posters, and then posts itself again every 3 seconds until
      * removed.
      */
     private Runnable placardRun = new Runnable() {
         @Override
         public void run() {
             if (mViewPager.getCurrentItem() == mPosterList.size() - 1) {
                 mViewPager.setCurrentItem(0);
             } else {
                 mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
             }
             handler.postDelayed(this, 3000);
         }
     };
     @Override
     public void onResume () {
         super.onResume();
         // Auto-advance resumes only once posters are loaded; onPause removes it, so it does not
         // run while the fragment is hidden.
         if(mPosterList.size() != 0){
             handler.postDelayed(placardRun, 3000);
         }
     }
     @Override
     public void onPause () {
         super.onPause();
         // Stops the auto-advance while the fragment is not in the foreground.
         handler.removeCallbacks(placardRun);
     }
     
     /**
      * Opens the target of the poster at the given index, chosen by its type: 0 treats the first
      * value as a URL, 1 treats the first value as a domain id, and 2 treats the first two values
      * as a domain id and a card id; other types do nothing.
      */
     private void placardListener(int position) {
         Placard placard = mPosterList.get(position);
         if (placard != null) {
             if(placard.getPlacardType() == 0){//url
                 if(placard.getPlacardValue().size()>0){
                     String placardUrl = placard.getPlacardValue().get(0);
                     if(!TextUtils.isEmpty(placardUrl)){
                         // An in-app URL opens a domain card only when its planet type is
                         // recognised and both planet type and domain id can be read from it; any
                         // other http URL opens the web fragment inside StubActivity.
                         if(DomainUtils.isDomainUrl(placardUrl)){//站内url
                             if(DomainUtils.isHasPlanetType(DomainUtils.getPlanetType(placardUrl))){//星球subType类型
                                 String planetType = DomainUtils.getPlanetType(placardUrl);
                                 String domainId = DomainUtils.getDomainId(placardUrl);
                                 if (TextUtils.isEmpty(planetType)
                                         || TextUtils.isEmpty(domainId)) {
                                     return;
                                 }
                                 // The domain details arrive in a callback, and the card opens
                                 // only if the returned bundle holds non-null DomainInfo.
                                 DomainUtils.getDomainInfo(getActivity(), planetType, domainId, new DomainUtils.requestCallBackListener() {
                                     @Override
                                     public void callBack(Bundle bundle) {
                                         DomainInfo domainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
                                         if(domainInfo!=null){
                                             DomainUtils.clickCard(getActivity(), domainInfo, null, domainInfo.getDomainChatGroup());
                                         }
                                     }
                                 });
                             } 
                         }else if(DomainUtils.isHttpUrl(placardUrl)){
                             Intent intent = new Intent(getActivity(),StubActivity.class);
                             Bundle bundle = new Bundle();
                             bundle.putString(WebFragment.GOTOURL, placardUrl);
                             bundle.putString(WebFragment.TITLE, "xFans");
                             intent.putExtra("bundle", bundle);
                             intent.putExtra("fragment", WebFragment.class);
                             startActivity(intent);
                         }
                     }
                 }
             }else if(placard.getPlacardType() == 1){//domainId
                 if(placard.getPlacardValue().size()>0){
                     final String domainId = placard.getPlacardValue().get(0);
                     if (TextUtils.isEmpty(domainId)
                             || placard.getPlacardType() == 0) {
                         return;
                     }
                     // The placard type itself, here always "1", is passed as the planet type for
                     // the lookup.
                     DomainUtils.getDomainInfo(getActivity(), String.valueOf(placard.getPlacardType()), domainId, new DomainUtils.requestCallBackListener() {
                         @Override
                         public void callBack(Bundle bundle) {
                             DomainInfo domainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
                             if(domainInfo!=null){
                                 DomainUtils.clickCard(getActivity(), domainInfo, null, domainInfo.getDomainChatGroup());
                             }
                         }
                     });
                 }
             }else if(placard.getPlacardType() == 2){//独立的将card分享
                 if(placard.getPlacardValue().size()>1){
                     String domainId = placard.getPlacardValue().get(0);
                     String cardId = placard.getPlacardValue().get(1);
                     // Both ids must be non-empty, and they are parsed with Integer.parseInt,
                     // which throws NumberFormatException on non-numeric text.
                     if (TextUtils.isEmpty(domainId)
                             || TextUtils.isEmpty(cardId))
                         return;
                     Bundle bundle = new Bundle();
                     Intent intent = new Intent(getActivity(), StubActivity.class);
                     intent.putExtra("bundle", bundle);
                     // The card screen reads the planet type, the domain id and the card id from
                     // these bundle keys, and StubActivity hosts AloneCardFragment with them.
                     bundle.putInt("key_planet_type", placard.getPlanetType());
                     bundle.putInt("key_homeland_id",
                             Integer.parseInt(domainId));
                     bundle.putInt("alone_card_id", Integer.parseInt(cardId));
                     intent.putExtra("fragment", AloneCardFragment.class);
                     startActivity(intent);
                 }
             }
         }
     }
     
         /** 城市选择返回后刷新列表 */
         @Override
         public void onActivityResult(int requestCode, int resultCode, Intent intent) 
         {
             // Only a RESULT_OK reply to request 123 is handled; the picked "address" replaces
             // mAddress, the title text follows, paging resets, and the list reloads with
             // clearing, while categories and posters are left as they are.
             if(requestCode == 123 &&  resultCode == Activity.RESULT_OK){
                 mAddress = intent.getStringExtra("address");
                 mAQuery.id(R.id.title_back).getTextView().setText(mAddress);
                 mPageNo = 1;
                 mIsGetComplete = false;
                 getData(true);
             }
         }
     
}
