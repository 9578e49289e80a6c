/*
 * Shows a user profile header above two paged lists, cards and domains. The profile is either the
 * logged-in user's, read from the application-wide SolralixSeoulApplication.userInfo, or another
 * user's, fetched by getUserInfo using userId. requestValue holds the active tab. The tab click
 * listener changes it, and clickTab then swaps the visible PtrFrameLayout, loads the first page if
 * that list is empty and animates the focus line. Each list grows by scrolling to its footer,
 * which advances the page number and calls getCardList or getDomainList with isRefresh false.
 * Pull-to-refresh resets the page to 1 and calls them with isRefresh true. Both lists share
 * isLoadingMore, the footer view and the empty view, and userId and requestType are carried
 * through the constructor Bundle and saved instance state.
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
import com.solralix.adapter.DomainFindAdapter;
import com.solralix.commontools.dLog;
import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.UserInfo;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.request.impl.DomainRequest;
import com.solralix.request.impl.HerUserinfoRequest;
import com.solralix.request.impl.MineCardListRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.utils.WXChatUtil;
import com.solralix.view.LoadMoreView;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class is to show user info. Can handle other's info or current login user's info.
 */

@SuppressLint("ValidFragment")
public class MineFragment extends MediaPlayerFragment {
    /**
     * Root of the fragment layout; the aQuery field wraps it, so aQuery.id(...) lookups search
     * this layout and not the list header.
     */
    private View view;
    private AQuery aQuery;
    /**
     * A single header instance, inflated in initView and added as the header of both the card and
     * the domain ListView.
     */
    private View headView;
    private ImageView head;
    private TextView nick;
    private TextView mSign;
    private TextView contentCount;
    private TextView domainCount;
    private TextView mcardText;
    private TextView mDomainText;
    private TextView mSetting;
    /**
     * Pinned tab bar in the fragment layout; onScroll shows it only once the tab row inside
     * headView has scrolled out of view.
     */
    private View tabView;
    private PtrFrameLayout mcardPtrlayout;
    private PtrFrameLayout mDomainPtrLayout;

    /**
     * Backing list handed to DomainFindAdapter; the domain list changes by mutating this list and
     * then calling notifyDataSetChanged.
     */
    private ArrayList<DomainInfo> domainInfos = new ArrayList<>();

    private TextView mCardTextHead;
    private TextView mDomainTextHead;

    private ListView mCardList;
    private ListView mDomainList;

    private DomainFindAdapter domainListAdapter;

    /**
     * Page numbers start at 1; pull-to-refresh resets them to 1, and load-more raises them by one
     * before sending the request.
     */
    private int domainPageNum = 1;
    private int cardPageNum = 1;
    /**
     * Shared by both tabs; only non-refresh requests set it, and their callbacks clear it, so the
     * scroll listener starts no second load-more while one is pending.
     */
    private boolean isLoadingMore;

    /**
     * focusMainLine and moveLine belong to the pinned tab bar, the Head variants to the tab row
     * inside headView; moveFocusLine animates both pairs so the two bars stay in step.
     */
    private View focusMainLine;
    private View focusMainLineHead;
    private View moveLine;
    private View moveLineHead;

    /**
     * One footer shared by both lists; shown while a load-more runs and hidden when any list
     * request finishes or is skipped.
     */
    private LoadMoreView mFootView;

    /**
     * Active tab, starting on cards; onResume, the scroll listener and the pull-to-refresh handler
     * all use it to choose which list to act on.
     */
    private int requestValue = 1;

    public static final int REQUEST_VALUE_CARD = 1;
    public static final int REQUEST_VALUE_DOMAIN = 2;

    public static final int REQUEST_TYPE_MINE = 100;//request my info
    public static final int REQUEST_TYPE_HER = 101;//request other's info

    /**
     * The same keys are used for the constructor arguments and for saved instance state.
     */
    public static String USER_ID = "user_id";//the value for user id args
    public static String REQUEST_TYPE = "request_type";//the value for request type args

    /**
     * Decides whether requests use the logged-in uid and token (mine) or send userId as otheruid
     * (anyone else).
     */
    private int requestType = REQUEST_TYPE_MINE;

    private TextView mFollowStatus;

    /**
     * Last non-null UserInfo passed to updateUserinfo; the follow button and the header click read
     * followStatus and card from it, and followAction writes the new status back.
     */
    private UserInfo mUserInfo;
    /**
     * Id of the profile being viewed when it is not the logged-in user; sent as otheruid and
     * toUid.
     */
    private String userId;


    /**
     * Default constructor, do not delete.
     */
    public MineFragment() {

    }

    /**
     * Constructor with args. Can handle data with args.
     */
    public MineFragment(@Nullable Bundle args) {
        // A null Bundle keeps the defaults, an own profile with no userId; Bundle.getInt gives 0
        // for a missing REQUEST_TYPE key, so callers need to put it explicitly to get either
        // constant.
        if (args != null) {
            userId = args.getString(USER_ID);
            requestType = args.getInt(REQUEST_TYPE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the system uses the no-argument constructor, so userId and requestType
        // are taken back from the saved state; requestType falls back to its current value when
        // the key is absent.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString(USER_ID);
            requestType = savedInstanceState.getInt(REQUEST_TYPE, requestType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the keys onCreate reads back, so a recreated fragment shows the same user.
        outState.putString(USER_ID, userId);
        outState.putInt(REQUEST_TYPE, requestType);
    }

    /**
     * No-op; the title bar text is set in updateUserinfo instead.
     */
    @Override
    public void setPageTitle(String title) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_* attributes on the root element are not applied
        // against the container.
        view = inflater.inflate(R.layout.mine_fragment, null);
        aQuery = new AQuery(view);
        // The back arrow finishes the hosting activity as a whole.
        ImageView back = (ImageView) aQuery.id(R.id.title_back).getView();
        back.setImageResource(R.mipmap.arrow_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // initView has to run before getUserInfo, because the response callback writes into the
        // views that initView looks up.
        initView();
        // Only another user's profile is requested here; the own profile is drawn from the global
        // userInfo in onResume.
        if (requestType == REQUEST_TYPE_HER) {
            getUserInfo();
        }
        // the first card page is requested by onResume, as the card tab is the initial tab
        return view;
    }

    @Override
    public void onResume() {
        // The own profile is redrawn from the global userInfo on every resume, so changes made on
        // other screens, such as a login or edited settings, appear on return.
        super.onResume();
        if (requestType == REQUEST_TYPE_MINE) {
            updateUserinfo(SolralixSeoulApplication.userInfo);
            // An empty uid means no user is logged in, so both lists are emptied and earlier data
            // is no longer shown.
            if (TextUtils.isEmpty(SolralixSeoulApplication.userInfo.getUid())) {
                domainInfos.clear();
                cardInfos.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                domainListAdapter.notifyDataSetChanged();
            }
        }

        // Only the active tab is loaded, and only when its list is empty, so pages already loaded
        // survive a trip to another screen.
        if (requestValue == REQUEST_VALUE_DOMAIN) {
            if (domainInfos.size() == 0) {
                getDomainList(false);
            }
        } else if (requestValue == REQUEST_VALUE_CARD) {
            if (cardInfos.size() == 0) {
                getCardList(false);
            }
        }
    }

    /**
     * Init all view, do not breakdown the init order, just keep doing this one by one.
     */
    public void initView() {
        // Inflated from the application context with no parent; initheadView must run right after,
        // before anything reads mFollowStatus or the header tab views.
        headView = LayoutInflater.from(SolralixSeoulApplication.app).inflate(R.layout.mine_change_header, null);
        initheadView();

        // For another user, the right-hand title text becomes a private-message button that opens
        // a chat with userId prefixed by InitRequest.LOGIN_PRE; for the own profile that view is
        // hidden.
        if (requestType == REQUEST_TYPE_HER) {
            aQuery.id(R.id.title_other).getTextView().setText(R.string.private_message);
            aQuery.id(R.id.title_other).getTextView().setVisibility(View.VISIBLE);
            aQuery.id(R.id.title_other).getTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXChatUtil.openChatToOne(InitRequest.LOGIN_PRE + userId, getActivity());
                }
            });
            mFollowStatus.setVisibility(View.VISIBLE);
        } else {
            mSetting = aQuery.id(R.id.title_other).getTextView();
            mSetting.setVisibility(View.GONE);
        }

        focusMainLine = aQuery.id(R.id.commodity_tab_line).getView();
        // Each of the two tabs takes half the screen width, so the focus line is half a screen
        // wide and slides by that amount between tabs.
        focusMainLine.getLayoutParams().width = SolralixSeoulApplication.screenWidth / 2;
        moveLine = aQuery.id(R.id.focus_move_line).getView();
        moveLine.getLayoutParams().width = SolralixSeoulApplication.screenWidth / 2;
        tabView = aQuery.id(R.id.change_view_layout).getView();

        // Starts invisible because the tab row inside the header is visible at first; onScroll
        // toggles it.
        tabView.setVisibility(View.INVISIBLE);
        mFootView = new LoadMoreView(SolralixSeoulApplication.app);
        mFootView.setVisibility(View.GONE);

        // Each list sits in its own pull-to-refresh frame; clickTab keeps exactly one frame
        // visible at a time.
        mcardPtrlayout = (PtrFrameLayout) aQuery.id(R.id.card_ptr_view).getView();
        mDomainPtrLayout = (PtrFrameLayout) aQuery.id(R.id.domain_ptr_view).getView();

        mCardList = aQuery.id(R.id.card_list).getListView();
        mDomainList = aQuery.id(R.id.domain_list).getListView();

        mcardText = aQuery.id(R.id.mine_card).getTextView();
        mDomainText = aQuery.id(R.id.mine_domain).getTextView();

        mcardText.setOnClickListener(clickListener);
        mDomainText.setOnClickListener(clickListener);

        mcardPtrlayout.setPtrHandler(ptrHandler);
        mDomainPtrLayout.setPtrHandler(ptrHandler);

        mCardList.setOnScrollListener(scrollListener);
        mDomainList.setOnScrollListener(scrollListener);

        // The full-screen listener opens FullScreenPlayFragment inside StubActivity, passing the
        // card and its playback position under "info" and "progress"; request code 101 is matched
        // in onActivityResult.
        mAdapter = new CommonCardContentAdapter(cardInfos, getActivity(), this, new CommonCardContentAdapter.FullScreenListener() {
                    @Override
                    public void onFullClick(CardInfo info, int progress) {
                        Intent intent = new Intent(getActivity(), StubActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info", info);
                        bundle.putInt("progress", progress);
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("fragment", FullScreenPlayFragment.class);
                        startActivityForResult(intent, 101);
                    }
                }
        );
        mAdapter.setFromType(1);

        domainListAdapter = new DomainFindAdapter(getActivity(), domainInfos);
        domainListAdapter.setRequestType(1000);

        // The same headView and mFootView instances are given to both lists, so header and footer
        // changes show up whichever tab is active.
        mCardList.addHeaderView(headView);
        mDomainList.addHeaderView(headView);
        mCardList.setAdapter(mAdapter);
        mDomainList.setAdapter(domainListAdapter);

        mCardList.addFooterView(mFootView);
        mDomainList.addFooterView(mFootView);


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 comes from the full-screen player; its returned card and position,
        // defaulting to 0, are passed to the adapter so playback resumes inline.
        if (requestCode == 101 && data != null) {
            mAdapter.rePlayFromFull((CardInfo) data.getSerializableExtra("info"), data.getIntExtra("progress", 0));
        }
    }

    /**
     * Init user info view, all of the element that show user info should init here.
     */
    public void initheadView() {
        if (headView != null) {
            // This local AQuery shadows the field, so these lookups search headView; mine_card,
            // mine_domain and the line ids exist in both layouts, which gives the two tab copies.
            AQuery aQuery = new AQuery(headView);
            head = aQuery.id(R.id.head_face).getImageView();
            nick = aQuery.id(R.id.nick).getTextView();
            mSign = aQuery.id(R.id.user_sign).getTextView();
            contentCount = aQuery.id(R.id.content_count).getTextView();
            domainCount = aQuery.id(R.id.domain_count).getTextView();
            mCardTextHead = aQuery.id(R.id.mine_card).getTextView();
            mDomainTextHead = aQuery.id(R.id.mine_domain).getTextView();
            focusMainLineHead = aQuery.id(R.id.commodity_tab_line).getView();
            // Same half-screen sizing as the pinned tab bar, so the two focus lines stay aligned.
            focusMainLineHead.getLayoutParams().width = SolralixSeoulApplication.screenWidth / 2;
            moveLineHead = aQuery.id(R.id.focus_move_line).getView();
            moveLineHead.getLayoutParams().width = SolralixSeoulApplication.screenWidth / 2;

            mCardTextHead.setOnClickListener(clickListener);
            mDomainTextHead.setOnClickListener(clickListener);

            // The follow button lives in the header and is made visible only for another user's
            // profile, in initView.
            mFollowStatus = aQuery.id(R.id.follow_status).getTextView();
        }
    }


    /**
     * Get other user info by his id. User self do not need to request.
     */
    public void getUserInfo() {
        // Without a network connection no request is sent and a no_net toast is shown.
        if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
            // startTime is passed with the endpoint constant to Utils.googleMathEvent once the
            // response arrives.
            long startTime = System.currentTimeMillis();
            String url = Constants.USERINFO_HER;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("otheruid", userId);
            params.put("uid", SolralixSeoulApplication.userInfo.getUid());
            params.put("token", SolralixSeoulApplication.userInfo.getToken());
            url = HttpUtil.buildURL(params, url);
            aQuery.ajax(url, HerUserinfoRequest.class, -1, new AjaxCallback<HerUserinfoRequest>() {
                        @Override
                        public void callback(String url, HerUserinfoRequest object, AjaxStatus status) {
                            super.callback(url, object, status);
                            Utils.googleMathEvent(startTime, Constants.USERINFO_HER);
                            // Only status 200 updates the header; any other status leaves the
                            // views as they were.
                            if (object.getStatus() == 200) {
                                updateUserinfo(object.getHerUserInfo());
                            }
                        }
                    }
                    , new HerUserinfoRequest());

        } else {
            Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * update user info views on resume or when the user info request is done
     */
    public void updateUserinfo(UserInfo userInfo) {

        // mUserInfo is replaced only by non-null values; the views below are filled from the
        // argument.
        if (userInfo != null) {
            mUserInfo = userInfo;
        }

        // The own profile gets the fixed main_mine title; another user gets their name, or the
        // main_her string when the name is empty.
        if (requestType == REQUEST_TYPE_MINE) {
            aQuery.id(R.id.title_title).text(SolralixSeoulApplication.resources.getString(R.string.main_mine));
        } else {

            if (userInfo.getName() != null && !TextUtils.isEmpty(userInfo.getName())) {
                aQuery.id(R.id.title_title).text(userInfo.getName());
            } else {
                aQuery.id(R.id.title_title).text(SolralixSeoulApplication.resources.getString(R.string.main_her));
            }
            // followStatus 1 and 0 get the grey hint style with two different labels, and any
            // other value gets the green follow style; followAction applies the same three styles
            // after a change.
            if (userInfo.getFollowStatus() == 1) {
                mFollowStatus.setText("已相互关注");
                mFollowStatus.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.hint_color));
                mFollowStatus.setBackgroundResource(R.drawable.schedule_editor_overtime_bg);
            } else if (userInfo.getFollowStatus() == 0) {
                mFollowStatus.setText("已关注");
                mFollowStatus.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.hint_color));
                mFollowStatus.setBackgroundResource(R.drawable.schedule_editor_overtime_bg);
            } else {
                mFollowStatus.setText("关注");
                mFollowStatus.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_green));
                mFollowStatus.setBackgroundResource(R.drawable.schedule_apply);
            }
            // The follow button hands followAction to LoginHelper.login as its listener instead of
            // calling it directly.
            mFollowStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginHelper.login(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            followAction();
                        }
                    });

                }
            });

        }

        // Avatar URL built by BitmapUtil.getPicUrl for a target size of one third of the screen
        // width and jpg format; for a 1080 px screen, 360 is requested.
        String url = BitmapUtil.getPicUrl(String.valueOf(userInfo.getHeadFace()),
                SolralixSeoulApplication.screenWidth / 3, "jpg");
        // Picasso draws it through the shared circle transformation, with default_head shown while
        // loading.
        Picasso.with(SolralixSeoulApplication.app).load(url).transform(SolralixSeoulApplication.mCircleTransformation)
                .placeholder(SolralixSeoulApplication.resources.getDrawable(R.drawable.default_head)).into(head);

        // An empty name falls back to a fixed placeholder label in the nick view.
        if (userInfo.getName() != null && !TextUtils.isEmpty(userInfo.getName())) {
            nick.setText(userInfo.getName());
        } else {
            nick.setText("未设置");
        }

        if (TextUtils.isEmpty(userInfo.getSign())) {
            mSign.setText("没有留下任何文字");
        } else {
            mSign.setText(userInfo.getSign());
        }


        // The icon on the right of the nick shows whether a phone is bound; setCompoundDrawables
        // draws with the drawable's existing bounds, so setBounds to its minimum size is required
        // or the icon has zero size.
        Drawable setDrawable;
        if (userInfo.isBindPhone()) {
            setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.bind_phone);
        } else {
            setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.no_bind_phone);
        }
        setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
        nick.setCompoundDrawables(null, null, setDrawable, null);

        // The count is formatted into the content_count pattern, then the digits inside it are
        // colored app_gray1; for a count of 12, the substring "12" is colored.
        String contentCountStr = String.format(SolralixSeoulApplication.resources.getString(R.string.content_count), userInfo.getContentCount());
        contentCount.setText(Utils.getRegionColorString(contentCountStr, String.valueOf(userInfo.getContentCount()), SolralixSeoulApplication.resources.getColor(R.color.app_gray1)));

        String domainCountStr = String.format(SolralixSeoulApplication.resources.getString(R.string.domain_count), userInfo.getDomainCount());
        domainCount.setText(Utils.getRegionColorString(domainCountStr, String.valueOf(userInfo.getDomainCount()), SolralixSeoulApplication.resources.getColor(R.color.app_gray1)));

        // The header nick area gets one click action: own profile opens MineSettingFragment when
        // logged in, or the login flow when not.
        if (requestType == REQUEST_TYPE_MINE) {
            if (SolralixSeoulApplication.userInfo.isLogin == 1) {
                // A fresh AQuery on headView is needed here, because the aQuery field searches the
                // fragment layout.
                new AQuery(headView).id(R.id.head_nick_layout).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), StubActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("fragment", MineSettingFragment.class);
                        startActivity(intent);
                    }
                });
            } else {
                new AQuery(headView).id(R.id.head_nick_layout).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginHelper.login(getActivity(), null);
                    }
                });
            }

        } else {
            // For another user, a logged-in viewer sees the profile card dialog only when
            // followStatus is 1 and a card exists, with a toast otherwise; a logged-out viewer
            // goes through login, with getUserInfo as the listener.
            if (SolralixSeoulApplication.userInfo.isLogin == 1) {
                new AQuery(headView).id(R.id.head_nick_layout).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mUserInfo stays null until a non-null UserInfo arrives, and until then
                        // the click does nothing.
                        if (mUserInfo != null) {
                            if (mUserInfo.getFollowStatus() != 1) {
                                Toast.makeText(SolralixSeoulApplication.app, "还没有相互关注", Toast.LENGTH_SHORT).show();
                            } else {
                                if (mUserInfo.getCard() != null) {
                                    DialogUtils.showProfileDialog(getActivity(), mUserInfo.getCard()).show();
                                } else {
                                    Toast.makeText(SolralixSeoulApplication.app, "该用户还没有名片信息", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
            } else {
                new AQuery(headView).id(R.id.head_nick_layout).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginHelper.login(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getUserInfo();
                            }
                        });
                    }
                });
            }

        }
    }

    /**
     * Called after requestValue has been changed; shows the active tab's frame, hides the other,
     * loads the first page if that list is empty, then moves the focus line.
     */
    public void clickTab() {
        if (requestValue == REQUEST_VALUE_DOMAIN) {
            mcardPtrlayout.setVisibility(View.GONE);
            mDomainPtrLayout.setVisibility(View.VISIBLE);

            if (domainInfos.size() == 0) {
                getDomainList(false);
            }
        } else if (requestValue == REQUEST_VALUE_CARD) {
            mDomainPtrLayout.setVisibility(View.GONE);
            mcardPtrlayout.setVisibility(View.VISIBLE);

            if (cardInfos.size() == 0) {
                getCardList(false);
            }
        }
        moveFocusLine(requestValue);
    }


    /**
     * Attached to both lists; it works out the tab from requestValue, not from which view
     * scrolled.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int lastVisibleItem = view.getLastVisiblePosition();
            Adapter adapter = view.getAdapter();
            // adapter.getCount() here includes the header and footer, so this fires when the
            // footer row is the last visible one, only when the scroll state changes, not on every
            // scroll frame, and once until the page asked for has come back.
            if (lastVisibleItem == adapter.getCount() - 1 && !isLoadingMore) {
                if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
                    mFootView.setVisibility(View.VISIBLE);
                    mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
                    mFootView.showProgressBar();
                    if (requestValue == REQUEST_VALUE_DOMAIN) {
                        // The page number is advanced before the request is sent; a failed
                        // response rolls it back, while an empty one leaves it advanced, so the
                        // next load then asks for the page after.
                        domainPageNum++;
                        getDomainList(false);
                    } else if (requestValue == REQUEST_VALUE_CARD) {
                        cardPageNum++;
                        getCardList(false);
                    }
                } else {
                    Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                    mFootView.setVisibility(View.GONE);
                }

            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // When the header's bottom edge rises above the pinned bar's height, the header's own
            // tabs are almost off screen, so the pinned bar is shown; for a bar 120 px high and a
            // header bottom at 100, it becomes visible.
            if (headView.getBottom() < tabView.getHeight()) {
                tabView.setVisibility(View.VISIBLE);
            } else {
                tabView.setVisibility(View.INVISIBLE);
            }

            // Visible-item tracking for video playback runs only on the card tab, since only cards
            // hold playable media.
            if (requestValue == REQUEST_VALUE_CARD) {
                handlePlayListCardInfo(view, firstVisibleItem, visibleItemCount);
            }

        }

    };

    /**
     * get card list, if refresh, clear current cardInfos
     */
    public void getCardList(final boolean isRefresh) {
        // Requests the current cardPageNum with 20 items; the callback appends a non-empty page,
        // or replaces the list on refresh.
        if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
            long startTime = System.currentTimeMillis();
            HashMap<String, String> params = new HashMap<String, String>();
            String url;
            if (requestType == REQUEST_TYPE_MINE) {
                // A logged-out user has no uid or token for the own-card endpoint, so nothing is
                // requested; the pull-to-refresh header is completed and the footer hidden.
                if (SolralixSeoulApplication.userInfo.isLogin == 0) {
                    mcardPtrlayout.refreshComplete();
                    mFootView.setVisibility(View.GONE);
                    return;
                }
                url = Constants.MINE_CARD_LIST_NEW;
                params.put("uid", SolralixSeoulApplication.userInfo.getUid());
                params.put("token", SolralixSeoulApplication.userInfo.getToken());
            } else {
                url = Constants.CARD_LIST_HER_NEW;
                params.put("otheruid", userId);
            }
            // pageno is always cardPageNum as it stands now, so callers set it first: load-more
            // raises it, refresh sets it to 1.
            params.put("pageno", String.valueOf(cardPageNum));
            params.put("pagesize", "20");

            url = HttpUtil.buildURL(params, url);
            // Refresh requests leave isLoadingMore untouched, so a pull-to-refresh neither blocks
            // nor is blocked by the load-more guard.
            if (!isRefresh) {
                isLoadingMore = true;
            }
            aQuery.ajax(url, MineCardListRequest.class, -1, new AjaxCallback<MineCardListRequest>() {
                        @Override
                        public void callback(String url, MineCardListRequest object, AjaxStatus status) {
                            super.callback(url, object, status);
                            if (!isRefresh) {
                                isLoadingMore = false;
                            }

                            if (requestType == REQUEST_TYPE_MINE) {
                                Utils.googleMathEvent(startTime, Constants.MINE_CARD_LIST_NEW);
                            } else {
                                Utils.googleMathEvent(startTime, Constants.CARD_LIST_HER_NEW);
                            }
                            // The refresh header is completed on every response, load-more ones
                            // included, which is harmless when no refresh is running.
                            mcardPtrlayout.refreshComplete();
                            if (object.getStatus() == 200) {
                                // An empty page changes nothing, even on refresh, so the list is
                                // cleared only when replacement items exist.
                                if (object.getCardInfos().size() > 0) {
                                    if (isRefresh) {
                                        // Before clearing, visible videos and the media player are
                                        // stopped so nothing keeps playing for removed items.
                                        mAdapter.stopInvisableVideoView();
                                        stopMediaPlayer();
                                        cardInfos.clear();
                                    }
                                    cardInfos.addAll(object.getCardInfos());
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (!isRefresh && cardPageNum > 1) {
                                cardPageNum--;
                            }

                            // The empty view follows the card list after every response.
                            if (cardInfos.size() <= 0) {
                                aQuery.id(R.id.empty_view).visibility(View.VISIBLE);
                            } else {
                                aQuery.id(R.id.empty_view).visibility(View.GONE);
                            }

                            mFootView.setVisibility(View.GONE);

                        }
                    }
                    , new MineCardListRequest());
        } else {
            // With no network the request is skipped without a toast here; the scroll listener and
            // refresh handler show their own.
            mcardPtrlayout.refreshComplete();
            mFootView.setVisibility(View.GONE);
        }
    }

    /**
     * get domain list, if refresh, clear current domainInfos
     */
    public void getDomainList(final boolean isRefresh) {
        // Mirrors getCardList for domains, with a page size of 11 and no media handling.
        if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
            long startTime = System.currentTimeMillis();
            String url;
            HashMap<String, String> params = new HashMap<String, String>();
            if (requestType == REQUEST_TYPE_MINE) {
                // Same login guard as the card list: with isLogin 0 no request is made, the
                // refresh header is completed and the footer hidden.
                if (SolralixSeoulApplication.userInfo.isLogin == 0) {
                    mFootView.setVisibility(View.GONE);
                    mDomainPtrLayout.refreshComplete();
                    return;
                }
                url = Constants.MINE_DOMAIN_LIST;
                params.put("uid", SolralixSeoulApplication.userInfo.getUid());
                params.put("token", SolralixSeoulApplication.userInfo.getToken());
            } else {
                url = Constants.DOMAIN_LIST_HER;
                params.put("otheruid", userId);
            }

            params.put("pageno", String.valueOf(domainPageNum));
            // Domains are paged 11 at a time, against 20 for cards.
            params.put("pagesize", "11");
            url = HttpUtil.buildURL(params, url);
            if (!isRefresh) {
                isLoadingMore = true;
            }
            aQuery.ajax(url, DomainRequest.class, -1, new AjaxCallback<DomainRequest>() {
                        @Override
                        public void callback(String url, DomainRequest object, AjaxStatus status) {
                            super.callback(url, object, status);
                            if (!isRefresh) {
                                isLoadingMore = false;
                            }

                            if (requestType == REQUEST_TYPE_MINE) {
                                Utils.googleMathEvent(startTime, Constants.MINE_DOMAIN_LIST);
                            } else {
                                Utils.googleMathEvent(startTime, Constants.DOMAIN_LIST_HER);
                            }

                            mDomainPtrLayout.refreshComplete();
                            if (object.getStatus() == 200) {
                                if (object.getDomainInfos().size() > 0) {
                                    if (isRefresh) {
                                        // As with cards, a refresh clears the old items only when
                                        // the new page is non-empty.
                                        domainInfos.clear();
                                    }
                                    domainInfos.addAll(object.getDomainInfos());
                                    if (domainListAdapter != null) {
                                        domainListAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (!isRefresh && domainPageNum > 1) {
                                // Failed load-more rolls domainPageNum back by one, never below 1.
                                domainPageNum--;
                            }
                            mFootView.setVisibility(View.GONE);
                            if (domainInfos.size() <= 0) {
                                aQuery.id(R.id.empty_view).visibility(View.VISIBLE);
                            } else {
                                aQuery.id(R.id.empty_view).visibility(View.GONE);
                            }
                        }
                    }
                    , new DomainRequest());
        } else {
            mFootView.setVisibility(View.GONE);
            mDomainPtrLayout.refreshComplete();
        }
    }


    /**
     * Shared by both pull-to-refresh frames; requestValue decides which list reloads.
     */
    private PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Pulling is allowed only when the list content is at its top, as the library's
            // default check decides.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Refresh resets the active tab's page to 1 and reloads it with isRefresh true, so a
            // non-empty result replaces the list.
            if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
                if (requestValue == REQUEST_VALUE_CARD) {
                    cardPageNum = 1;
                    getCardList(true);
                } else if (requestValue == REQUEST_VALUE_DOMAIN) {
                    domainPageNum = 1;
                    getDomainList(true);
                }
            } else {
                // Both frames are completed because the handler does not know which one started
                // the pull.
                mDomainPtrLayout.refreshComplete();
                mcardPtrlayout.refreshComplete();
                Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * move the tab focus line to the selected card or domain tab
     */
    private void moveFocusLine(int tabType) {
        // Target offset for the domain tab is half the screen width, for the card tab 0; with a
        // 1080 px screen the line moves between 0 and 540.
        int tabsWidth = SolralixSeoulApplication.screenWidth / 2;

        float prevTranslationX = focusMainLine.getTranslationX();

        switch (tabType) {
            case REQUEST_VALUE_CARD:
                // The card tab animates only when the line is not already at 0, for example 540
                // back to 0.
                if (prevTranslationX != 0) {
                    foucsLineMove(prevTranslationX, 0, focusMainLine, moveLine, 1, 0.1f, 1.2f);
                    foucsLineMove(prevTranslationX, 0, focusMainLineHead, moveLineHead, 1, 0.1f, 1.2f);
                }
                break;
            default:
                // The domain tab returns early if the line already sits at tabsWidth.
                if (prevTranslationX == tabsWidth) return;
                foucsLineMove(prevTranslationX, tabsWidth, focusMainLine, moveLine, 1, 0.1f, 1);
                foucsLineMove(prevTranslationX, tabsWidth, focusMainLineHead, moveLineHead, 1, 0.1f, 1);
                break;
        }
    }

    /**
     * change tab line move animator
     */
    private void foucsLineMove(float prevX, final float focusX, View focusMainLine, View scalView, float preScalX, float midScalX, float targentScalX) {
        // Slides the view passed in, which shadows the field of the same name, from prevX to
        // focusX over 300 ms with a decelerating curve.
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(focusMainLine, "translationX", prevX, focusX);
        ObjectAnimator scalAnima = ObjectAnimator.ofFloat(scalView, "scaleX", preScalX, midScalX, targentScalX);
        translationXAnim.setDuration(300);
        scalAnima.setDuration(700);

        translationXAnim.setInterpolator(new DecelerateInterpolator());
        scalAnima.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationXAnim);

        animatorSet.start();
    }

    /**
     * change card or domain tab value, update ui when view changed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both tab copies, pinned and in-header, since they share the
            // mine_card and mine_domain ids.
            switch (v.getId()) {
                case R.id.mine_card:
                    // Tapping the active tab does nothing; otherwise the empty view is set for the
                    // target list before switching, so it is right at once even if no request is
                    // made.
                    if (requestValue != REQUEST_VALUE_CARD) {
                        if (cardInfos.size() <= 0) {
                            aQuery.id(R.id.empty_view).visibility(View.VISIBLE);
                        } else {
                            aQuery.id(R.id.empty_view).visibility(View.GONE);
                        }
                        requestValue = REQUEST_VALUE_CARD;
                        clickTab();
                    }
                    break;
                case R.id.mine_domain:
                    if (requestValue != REQUEST_VALUE_DOMAIN) {
                        if (domainInfos.size() <= 0) {
                            aQuery.id(R.id.empty_view).visibility(View.VISIBLE);
                        } else {
                            aQuery.id(R.id.empty_view).visibility(View.GONE);
                        }
                        requestValue = REQUEST_VALUE_DOMAIN;
                        clickTab();
                    }
                    break;
            }
        }
    };

    /**
     * Follows or unfollows userId as the logged-in user, then restyles the follow button from the
     * server's reply.
     */
    private void followAction() {
        String url;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());
        params.put("toUid", userId);
        // mUserInfo is set in updateUserinfo before it attaches the listener that leads here;
        // statuses 1 and 0 pick the cancel-follow endpoint, any other value the follow endpoint.
        int followStatus = mUserInfo.getFollowStatus();
        if (followStatus == 1 || followStatus == 0) {
            url = "https://api.appbackend.example/m0/follow-user/v/cancel-follow.json";
        } else {
            url = "https://api.appbackend.example/m0/follow-user/v/follow.json";
        }

        url = HttpUtil.buildURL(params, url);
        aQuery.ajax(url, BaseJsonRequest.class,
                new AjaxCallback<BaseJsonRequest>() {
                    @Override
                    public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                        if (object.getStatus() == 200) {
                            // If the response has no JSON object, or it lacks followStatus (optInt
                            // returns 0 then), the status is taken as 0.
                            int resultStauts = 0;
                            JSONObject json = object.getAvailableJsonObject();
                            if (json != null) {
                                resultStauts = json.optInt("followStatus");
                            }
                            // Written back so the next tap and the header click check see the new
                            // status.
                            mUserInfo.setFollowStatus(resultStauts);
                            if (resultStauts == 1) {
                                mFollowStatus.setText("已相互关注");
                                mFollowStatus.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.hint_color));
                                mFollowStatus.setBackgroundResource(R.drawable.schedule_editor_overtime_bg);
                            } else if (resultStauts == 0) {
                                mFollowStatus.setText("已关注");
                                mFollowStatus.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.hint_color));
                                mFollowStatus.setBackgroundResource(R.drawable.schedule_editor_overtime_bg);
                            } else {
                                mFollowStatus.setText("关注");
                                mFollowStatus.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_green));
                                mFollowStatus.setBackgroundResource(R.drawable.schedule_apply);
                            }
                        } else {
                            // A non-200 status is shown as a toast with the status code and
                            // message; the button is left as it was.
                            Toast.makeText(SolralixSeoulApplication.app, "错误码：" + object.getStatus() + " " + object.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new BaseJsonRequest() {
                    @Override
                    public void parse(JSONObject json) {
                        parseBaseConstructure(json);

                        dLog.i("BaseJsonRequest", availableJsonObject.toString());
                    }
                }
        );
    }
}
