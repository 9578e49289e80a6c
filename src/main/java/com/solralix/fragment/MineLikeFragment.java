/*
 * Lists the user's cards from a paged endpoint whose URL and page title arrive in a Bundle.
 * Pull-to-refresh resets to page 1 and replaces the list, and a scroll-state change with the
 * footer visible requests the next page and appends it. Both paths go through getCardList, which
 * takes uid and token from the shared login state and edits the inherited cardInfos list in place
 * before notifying mAdapter. A full-screen tap opens FullScreenPlayFragment with request code 101,
 * and onActivityResult resumes playback at the returned progress.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.local.Constants;
import com.solralix.request.impl.MineCardListRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

/**
 * Extends MediaPlayerFragment, whose cardInfos list and mAdapter this class fills and refreshes.
 */
@SuppressLint("ValidFragment")
public class MineLikeFragment extends MediaPlayerFragment {

    /**
     * Bundle keys read in both the constructor and onCreate; MineInfoFragment sets them when
     * opening this screen.
     */
    public static final String REQUEST_URL = "request_url";

    public static final String TITLE = "title";

    private View view;

    private Bundle bundle;

    private AQuery aQuery;

    private ListView mCardList;

    private LoadMoreView mFootView;

    /**
     * 1-based page index sent as pageno; raised before a load-more request and lowered again if
     * that request fails.
     */
    private int pageNum = 1;

    /**
     * Set only for load-more requests, so a refresh in flight does not block paging.
     */
    private boolean isLoadingMore;

    private PtrFrameLayout frameLayout;
    /**
     * Endpoint used when the Bundle has no URL key.
     */
    private String requestUrl = Constants.MINE_LIKE;
    /**
     * initView compares this text with the publish-card string to choose the adapter mode.
     */
    private String title = "";

    public MineLikeFragment() {
    }

    /**
     * The URL and title come from this constructor, or from the arguments when the framework
     * recreates the fragment with the no-argument constructor.
     */
    public MineLikeFragment(Bundle bundle) {
        this.requestUrl = bundle.getString(REQUEST_URL, Constants.MINE_LIKE);
        this.title = bundle.getString(TITLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments, when present, override the constructor's values; without arguments the
        // constructor's values stay.
        bundle = getArguments();
        if (bundle != null) {
            requestUrl = bundle.getString(REQUEST_URL, Constants.MINE_LIKE);
            title = bundle.getString(TITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the screen on while this playing list is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The first page is requested only when the view is first built; a reused view keeps the
        // cards already loaded.
        if (view == null) {
            view = inflater.inflate(R.layout.mine_like_fragment, null);
            aQuery = new AQuery(view);
            initView();
            if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
                getCardList(true);
            } else {
                Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    public void initView() {

        aQuery.id(R.id.title_title).text(title);

        ImageView back = (ImageView) aQuery.id(R.id.title_back).getView();
        back.setImageResource(R.mipmap.arrow_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        // Footer built with the application context; getCardList hides it after each reply.
        mFootView = new LoadMoreView(SolralixSeoulApplication.app);


        frameLayout = (PtrFrameLayout) aQuery.id(R.id.domain_ptr_view).getView();
        frameLayout.setPtrHandler(ptrHandler);

        mCardList = (ListView) aQuery.id(R.id.domain_list).getListView();
        // The adapter renders the inherited cardInfos list, which getCardList clears and appends
        // to in place.
        mAdapter = new CommonCardContentAdapter(cardInfos, getActivity(), this, new CommonCardContentAdapter.FullScreenListener() {
            @Override
            public void onFullClick(CardInfo cardInfo, int progress) {
                Intent intent = new Intent(getActivity(), StubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", cardInfo);
                bundle.putInt("progress", progress);
                intent.putExtra("bundle", bundle);
                intent.putExtra("fragment", FullScreenPlayFragment.class);
                startActivityForResult(intent, 101);
            }
        });

        // The publish-card title selects setFromType(4); any other title uses setMarkFromType(3),
        // so the title text doubles as the mode switch.
        if (title.equals(SolralixSeoulApplication.resources.getString(R.string.my_publish_card))) {
            ((CommonCardContentAdapter) mAdapter).setFromType(4);
        } else {
            ((CommonCardContentAdapter) mAdapter).setMarkFromType(3);
        }
        // The footer is added before setAdapter, which older ListView versions require; it becomes
        // the last adapter position the scroll listener checks.
        mCardList.addFooterView(mFootView);
        mCardList.setOnScrollListener(scrollListener);
        mCardList.setAdapter(mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 matches the full-screen request; the returned card and progress (0 if missing) let
        // the adapter resume that card where full screen left off.
        if (requestCode == 101 && data != null) {
            mAdapter.rePlayFromFull((CardInfo) data.getSerializableExtra("info"), data.getIntExtra("progress", 0));
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // With a footer, getAdapter returns the ListView's wrapper, so e.g. 20 cards give a
            // count of 21 and the footer sits at position 20.
            int lastItem = view.getLastVisiblePosition();
            Adapter adapter = view.getAdapter();
            int totalItem = adapter.getCount();
            // Fires on a scroll-state change while the footer, the last adapter position, is
            // visible, once until the page asked for has come back; a failed page rolls pageNum
            // back.
            if (lastItem == totalItem - 1 && !isLoadingMore) {
                if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
                    pageNum += 1;
                    mFootView.setVisibility(View.VISIBLE);
                    mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
                    mFootView.showProgressBar();
                    getCardList(false);
                } else {
                    Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                    mFootView.setVisibility(View.VISIBLE);
                    mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
                    mFootView.hideProgressBar();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Hands the visible range to the inherited playback handling on every scroll.
            handlePlayListCardInfo(view, firstVisibleItem, visibleItemCount);
        }
    };

    private PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Refresh is allowed only when the list can be pulled down from its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (NetUtil.getInstance(getActivity()).checkNetwork()) {
                // Refresh restarts paging at page 1; isLoadingMore is left unchanged.
                pageNum = 1;
                getCardList(true);
            } else {
                Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                // Ends the refresh header here because no request will call refreshComplete.
                frameLayout.refreshComplete();
            }
        }
    };

    public void getCardList(final boolean isRefresh) {
        if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
            Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            return;
        }
        // Returns before any request when logged out, because the request needs uid and token.
        if (SolralixSeoulApplication.userInfo.isLogin == 0) return;
        final long startTime = System.currentTimeMillis();
        String domainUrl = requestUrl;
        HashMap<String, String> params = new HashMap<>();
        params.put("pageno", String.valueOf(pageNum));
        // Page size is fixed at 20 items.
        params.put("pagesize", "20");
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());
        domainUrl = HttpUtil.buildURL(params, domainUrl);
        // Only load-more sets the in-flight flag, and the callback clears it in the same case.
        if (!isRefresh) {
            isLoadingMore = true;
        }
        aQuery.ajax(domainUrl, MineCardListRequest.class, new AjaxCallback<MineCardListRequest>() {
            @Override
            public void callback(String url, MineCardListRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                if (!isRefresh) {
                    isLoadingMore = false;
                }
                Utils.googleMathEvent(startTime, Constants.MINE_LIKE);
                // refreshComplete is called for every reply, including load-more ones.
                frameLayout.refreshComplete();
                if (object.getStatus() == 200) {
                    // On a refresh the old list is cleared only after the new page has arrived, so
                    // a failed refresh keeps the current cards.
                    if (isRefresh) {
                        cardInfos.clear();
                    }
                    cardInfos.addAll(object.getCardInfos());
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (!isRefresh && pageNum > 1) {
                    pageNum--;
                }
                // The empty view follows the list size after every reply, successful or not.
                if (cardInfos.size() > 0) {
                    aQuery.id(R.id.empty_view).visibility(View.GONE);
                } else {
                    aQuery.id(R.id.empty_view).visibility(View.VISIBLE);
                }
                // The footer is hidden after each reply; the scroll listener shows it again for
                // the next page request.
                mFootView.setVisibility(View.GONE);
            }
        }, new MineCardListRequest());
    }

    /**
     * Pops the back stack when it has entries, otherwise finishes the host activity; does nothing
     * once detached.
     */
    public void finishFragment() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Empty override; initView takes the title from the Bundle instead.
     */
    @Override
    public void setPageTitle(String pageTitle) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
