/*
 * Shows two paged GIF card lists for one homeland, a newest tab and a high tab, and each tab has
 * its own pull-to-refresh frame, ListView, adapter and backing list. currentListType picks the
 * visible tab. clickTab points the inherited mAdapter and cardInfos at that tab's adapter and
 * list, stops playback in the other adapter, and fetches the first page if the chosen list is
 * empty. getGifCardList fetches 20 cards with AQuery, and its callback either replaces or extends
 * the matching list and then notifies that list's adapter. Pull-to-refresh asks for offset 0, and
 * reaching the end of a list asks for the next page at an offset equal to that list's current
 * size.
 */
package com.solralix.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.local.Constants;
import com.solralix.media.MediaUtils.MediaVoiceManager;
import com.solralix.request.impl.GifCardListRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class GifCardListFragment extends MediaPlayerFragment {

    /**
     * The tab values serve as the value of currentListType and map to the tab parameter that
     * getGifCardList sends, "0" for newest and "1" for high.
     */
    public static final int GIF_LIST_NEW = 0;
    public static final int GIF_LIST_HIGH = 1;

    private TextView mNewText;
    private TextView mHighText;
    private View view;
    private View focusMainLine;
    private View moveLine;

    private PtrFrameLayout mNewPtr;
    private PtrFrameLayout mHighPtr;
    private ListView mNewList;
    private ListView mHighList;
    /**
     * Starts at 0, so the newest tab is shown first. Only the tab clicks and refreshPage change
     * it, and each of them then calls clickTab.
     */
    private int currentListType;
    private LoadMoreView mFootView;
    /**
     * Set when a next-page request starts and cleared in its callback. The scroll listener checks
     * it so that only one next-page request is pending, and both tabs share it.
     */
    private boolean isLoadingMore;

    private CommonCardContentAdapter newAdapter;
    private CommonCardContentAdapter highAdapter;

    /**
     * The two adapters are built on these lists, and the lists are only changed in place with
     * clear and addAll, so each adapter keeps seeing its own list.
     */
    private ArrayList<CardInfo> newCards = new ArrayList<>();
    private ArrayList<CardInfo> highCards = new ArrayList<>();

    public GifCardListFragment(){};

    public GifCardListFragment(Bundle bundle){
        super(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // FLAG_KEEP_SCREEN_ON is set on the whole activity window, not just on this fragment's
        // view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = inflater.inflate(R.layout.gif_card_list_fragment,null);
        mAquery = new AQuery(view);
        ImageView back = mAquery.id(R.id.title_back).getImageView();
        back.setImageResource(R.mipmap.arrow_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TextView mEarthEdit = mAquery.id(R.id.title_other).getTextView();
        Drawable setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
        setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
        mEarthEdit.setCompoundDrawables(null, null, setDrawable, null);
        mEarthEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), PlanetInfoEditActivity.class);
                intent.putExtra("domainId", homelandId);
                // The value 7 matches the planetType sent with every list request in
                // getGifCardList.
                intent.putExtra("planetType", 7);
                startActivity(intent);
            }
        });
        // This title only lasts until the first reply, because the callback in getGifCardList
        // overwrites it with the first card's domain name.
        if (!TextUtils.isEmpty(domainName)) {
            mAquery.id(R.id.title_title).text(domainName);
        }else {
            mAquery.id(R.id.title_title).text("GIF动图");
        }
        initView();
        // The newest tab starts selected, so cardInfos points at its list. The first load is sent
        // as a next-page request, and since newCards is still empty its offset is 0.
        cardInfos = newCards;
        getGifCardList(false,currentListType);
        if (fromSubApp) {
            mAquery.id(R.id.choice_gif).visibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each list is given its own footer instance, and the footers stay hidden. Footers are
     * added before setAdapter so the ListView wraps each adapter with them.
     */
    public void initView(){

        mFootView = new LoadMoreView(getActivity());
        mFootView.setVisibility(View.GONE);
        focusMainLine = mAquery.id(R.id.commodity_tab_line).getView();
        // The underline and the moving line are each one tab wide, which is half the screen.
        // moveFocusLine shifts the underline by the same half width.
        focusMainLine.getLayoutParams().width = SolralixSeoulApplication.screenWidth/2;
        moveLine = mAquery.id(R.id.focus_move_line).getView();
        moveLine.getLayoutParams().width = SolralixSeoulApplication.screenWidth/2;
        mNewText = mAquery.id(R.id.gif_new).getTextView();
        mHighText = mAquery.id(R.id.gif_high).getTextView();
        mNewPtr = (PtrFrameLayout) mAquery.id(R.id.new_ptr_view).getView();
        mHighPtr = (PtrFrameLayout) mAquery.id(R.id.high_ptr_view).getView();
        mNewList = mAquery.id(R.id.new_card_list).getListView();
        mHighList = mAquery.id(R.id.high_card_list).getListView();
        mNewText.setOnClickListener(clickListener);
        mHighText.setOnClickListener(clickListener);
        mAquery.id(R.id.choice_gif).clicked(clickListener);
        mNewPtr.setPtrHandler(ptrHandler);
        mHighPtr.setPtrHandler(ptrHandler);
        newAdapter = new CommonCardContentAdapter(newCards,getActivity(),this,null);
        // mAdapter starts on the newest tab's adapter, which matches cardInfos being set to
        // newCards in onCreateView.
        mAdapter = newAdapter;
        highAdapter = new CommonCardContentAdapter(highCards,getActivity(),this,null);
        LoadMoreView highFootView = new LoadMoreView(getActivity());
        highFootView.setVisibility(View.GONE);
        mHighList.addFooterView(highFootView);
        mNewList.addFooterView(mFootView);
        mHighList.setAdapter(highAdapter);
        mNewList.setAdapter(newAdapter);
        // Both lists share one scroll listener, and it loads pages for currentListType rather than
        // for the list that actually scrolled.
        mHighList.setOnScrollListener(scrollListener);
        mNewList.setOnScrollListener(scrollListener);
    }

    /**
     * Applies a currentListType that the caller has already set. It stops GIF playback in the tab
     * being left, switches mAdapter and cardInfos, recolours the tab labels, swaps the visible
     * refresh frame, loads page one if the new tab's list is empty, and then moves the underline.
     */
    public void clickTab(){

        if (currentListType == GIF_LIST_HIGH) {
           if (newAdapter!=null && MediaVoiceManager.getInstance().isPlaying()) {
                newAdapter.stopGifCardPlay();
            }
            mAdapter = highAdapter;
            cardInfos = highCards;
            mNewText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
            mHighText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.gif_tab_color));
            mNewPtr.setVisibility(View.GONE);
            mHighPtr.setVisibility(View.VISIBLE);
            // A tab is fetched only while its list is empty, so later switches reuse the cards
            // already held.
            if (highCards.size() <= 0) {
                getGifCardList(true,GIF_LIST_HIGH);
            }
        }else if (currentListType == GIF_LIST_NEW) {
            if (highAdapter!=null && MediaVoiceManager.getInstance().isPlaying()) {
                highAdapter.stopGifCardPlay();
            }
            mAdapter = newAdapter;
            cardInfos = newCards;
            mNewText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.gif_tab_color));
            mHighText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
            mHighPtr.setVisibility(View.GONE);
            mNewPtr.setVisibility(View.VISIBLE);
            if (newCards.size() <= 0) {
                getGifCardList(true,GIF_LIST_NEW);
            }
        }
        moveFocusLine(currentListType);
    }

    /**
     * With isRefresh true it asks for offset 0, and the callback replaces the list. With isRefresh
     * false it asks at an offset equal to the list's size and the callback appends, so holding 40
     * cards gives offset 40. Without a network it only shows a toast and returns, leaving
     * isLoadingMore unchanged.
     */
    public void getGifCardList(final boolean isRefresh,final int listTypeValue){

        if (!NetUtil.getInstance(getActivity()).checkNetwork()) {
            Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            return;
        }

        String domainUrl = Constants.GIF_VOICE_LIST;
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());
        params.put("planetType", String.valueOf(7));
        params.put("homelandId", String.valueOf(homelandId));
        params.put("pagesize", "20");

        if(listTypeValue== GIF_LIST_NEW){
            params.put("tab", "0");
        }else
        if(listTypeValue== GIF_LIST_HIGH){
            params.put("tab", "1");
        }

        if (isRefresh) {
            params.put("offset", "0");
        }else{
            isLoadingMore = true;
            if(listTypeValue== GIF_LIST_NEW){
                params.put("offset", String.valueOf(newCards.size()));
            }else
            if(listTypeValue== GIF_LIST_HIGH){
                params.put("offset", String.valueOf(highCards.size()));
            }
        }

        domainUrl = HttpUtil.buildURL(params, domainUrl);
        mAquery.ajax(domainUrl, GifCardListRequest.class,3000L, new AjaxCallback<GifCardListRequest>(){

            @Override
            public void callback(String url, GifCardListRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                // Only a next-page request set the flag, so only that kind of request clears it.
                if (!isRefresh) {
                    isLoadingMore = false;
                }

                // Both frames are completed whichever tab made the request, and also when the
                // reply is missing or failed, so an open pull header on either frame is closed.
                mNewPtr.refreshComplete();
                mHighPtr.refreshComplete();

                if (object != null && object.getStatus() == 200) {
                    // The list is cleared only after a reply with status 200 arrives, so a failed
                    // refresh leaves the old cards on screen.
                    if (isRefresh) {
                        if(listTypeValue == GIF_LIST_HIGH){
                            highCards.clear();
                        }else if(listTypeValue == GIF_LIST_NEW){
                            newCards.clear();
                        }
                    }

                    if (listTypeValue == GIF_LIST_NEW) {
                        newCards.addAll(object.getGifCards());
                        if(newAdapter!=null){
                            newAdapter.notifyDataSetChanged();
                        }
                    }else if (listTypeValue == GIF_LIST_HIGH){
                        highCards.addAll(object.getGifCards());
                        if(highAdapter!=null){
                            highAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // The high list is checked first whichever tab was loaded, and the title is taken
                // from its first card's domain. When both lists are empty, getDomainInfo is called
                // instead.
                if (highCards.size() > 0) {
                    mAquery.id(R.id.title_title).text(highCards.get(0).getDomainInfo().getName());
                }else if (newCards.size() > 0) {
                    mAquery.id(R.id.title_title).text(newCards.get(0).getDomainInfo().getName());
                } else {
                    getDomainInfo();
                }
            }
        }, new GifCardListRequest());

    }

    /**
     * Slides the underline to the tab's slot, which is translationX 0 for the newest tab and half
     * the screen width for any other value. Nothing is animated when the line is already there; on
     * a 1080-pixel screen, moving to the high tab goes from 0 to 540, and a second call finds 540
     * and stops.
     */
    private void moveFocusLine(int tabTypeValue){

        int tabsWidth = SolralixSeoulApplication.screenWidth/2;
        float prevTranslationX = focusMainLine.getTranslationX();
        switch(tabTypeValue){
            case GIF_LIST_NEW:{
                if (prevTranslationX!=0) {
                    foucsLineMove(prevTranslationX,0,focusMainLine,moveLine,1.0f,0.1f,1.2f);
                }
                break;
            }
            default:
                if (prevTranslationX==tabsWidth) {
                    break;
                }
                foucsLineMove(prevTranslationX,tabsWidth,focusMainLine,moveLine,1.0f,0.1f,1.0f);
                break;

            }
       }

       /**
        * 顶部横线移动动画
        * */
       private void foucsLineMove(float prevX,float focusX,View focusMainLine,View scalView,float preScalX,float midScalX,float targentScalX){

           // focusMainLine is moved from prevX to focusX over 300 ms with a decelerating curve.
           ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(focusMainLine, "translationX",
                   new float[] { prevX, focusX });
           ObjectAnimator scalAnima = ObjectAnimator.ofFloat(scalView, "scaleX",
                   new float[] { preScalX, midScalX, targentScalX });
           translationXAnim.setDuration(300);
           scalAnima.setDuration(700);
           translationXAnim.setInterpolator(new DecelerateInterpolator());
           scalAnima.setInterpolator(new DecelerateInterpolator());
           AnimatorSet animatorSet = new AnimatorSet();
           animatorSet.playTogether(translationXAnim);
           animatorSet.start();
       }

       /**
        * A tab click sets currentListType and calls clickTab only when the tab actually changes,
        * so tapping the current tab does nothing. The choose-GIF button opens SelectGifFragment
        * inside StubActivity and passes homelandId in a nested bundle.
        */
       private View.OnClickListener clickListener = new View.OnClickListener() {

           @Override
           public void onClick(View v) {

               switch(v.getId()){
                   case R.id.gif_new:{
                       if (currentListType!=GIF_LIST_NEW) {
                           currentListType = GIF_LIST_NEW;
                           clickTab();
                       }
                       break;
                   }
                   case R.id.gif_high:{
                       if (currentListType!=GIF_LIST_HIGH) {
                           currentListType = GIF_LIST_HIGH;
                           clickTab();
                       }
                       break;
                   }
                   case R.id.choice_gif:{
                       Intent intent = new Intent(getActivity(), StubActivity.class);
                       Bundle bundle = new Bundle();
                       bundle.putInt("home_land_id", homelandId);
                       intent.putExtra("bundle", bundle);
                       intent.putExtra("fragment", SelectGifFragment.class);
                       getActivity().startActivity(intent);
                       break;
                   }
               }
           }
       };

       /**
        * A pull is allowed only when the content is already at its top. With a network it reloads
        * page one of the current tab. Without one it closes the header right away, because no
        * callback will run to close it.
        */
       private PtrHandler ptrHandler = new PtrHandler() {

           @Override
           public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
               return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
           }

           @Override
           public void onRefreshBegin(PtrFrameLayout frame) {

               if (NetUtil.getInstance(getActivity()).checkNetwork()) {
                   getGifCardList(true,currentListType);
               }else {
                   Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                   frame.refreshComplete();
               }
           }
       };

       private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

           @Override
           public void onScrollStateChanged(AbsListView absListView, int i) {

               int firstVisibalePositon = absListView.getFirstVisiblePosition();
               int lastVisibalePositon = absListView.getLastVisiblePosition();
               Adapter adapter = absListView.getAdapter();

               // Loads the next page whenever scrolling changes state while the last row is
               // visible. Since the footer is counted in getCount, the last row is the footer.
               // No further page is requested while one is still running.
               if (lastVisibalePositon == adapter.getCount()-1 && !isLoadingMore) {
                   if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
                       getGifCardList(false,currentListType);
                   }else {
                       Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                   }
               }
           }

           @Override
           public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

               // Each scroll frame passes the visible range to the inherited
               // handlePlayListCardInfo.
               handlePlayListCardInfo(absListView,firstVisibleItem,visibleItemCount);
           }
       };

    @Override
    public void refreshPage() {
        super.refreshPage();
        if (currentListType!=GIF_LIST_NEW) {
            currentListType = GIF_LIST_NEW;
            clickTab();
        }
        getGifCardList(true,currentListType);
    }

    @Override
    public void setPageTitle(String title) {

        if (!TextUtils.isEmpty(title)) {
            mAquery.id(R.id.title_title).text(title);
        }else {
            mAquery.id(R.id.title_title).text("Gif动图");
        }
    }
}
