/*
 * Base for card screens. It holds the planet type, homeland id, domain name and fetched
 * DomainInfo, keeps them across recreation, and drives the banner carousel through ViewPagerUtils.
 * Values come from the constructor Bundle first, and onCreate replaces them with saved state when
 * present. While the fragment exists, it listens for a local dub-published broadcast and responds
 * by calling refreshPage, which subclasses override to reload. getDomainInfo fetches domain
 * details and passes the name to the subclass's setPageTitle.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.androidquery.AQuery;
import com.solralix.entity.DomainInfo;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.ViewPagerUtils;

/**
 * 卡片类页面的父级。
 */
@SuppressLint("ValidFragment")
public abstract class BaseCardFragment extends Fragment {
    public static final String KEY_DOMAIN_NAME = "key_planet_name";
    public static final String KEY_PLANET_TYPE = "key_planet_type";
    public static final String KEY_HOMELAND_ID = "key_homeland_id";

    public static final String KEY_PLANET_SUBAPP = "planet_from_sub_app";
    protected int planetType;
    protected int homelandId;
    protected String domainName;
    protected DomainInfo mDomainInfo;
    protected ViewPagerUtils viewPagerUtils;
    protected AQuery mAquery;

    protected boolean fromSubApp = false;

    public BaseCardFragment() {
        super();
    }

    public BaseCardFragment(Bundle bundle) {
        if (bundle != null) {
            // Missing keys default to 0 for the ids and false for fromSubApp; a null bundle leaves
            // every field at its Java default.
            homelandId = bundle.getInt(KEY_HOMELAND_ID, 0);
            planetType = bundle.getInt(KEY_PLANET_TYPE, 0);
            domainName = bundle.getString(KEY_DOMAIN_NAME);
            fromSubApp = bundle.getBoolean(KEY_PLANET_SUBAPP, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Each saved value falls back to the current field, so keys absent from the saved
            // state keep the constructor values.
            homelandId = savedInstanceState.getInt(KEY_HOMELAND_ID, homelandId);
            planetType = savedInstanceState.getInt(KEY_PLANET_TYPE, planetType);
            domainName = savedInstanceState.getString(KEY_DOMAIN_NAME, domainName);
            fromSubApp = savedInstanceState.getBoolean(KEY_PLANET_SUBAPP, fromSubApp);
            // A DomainInfo already held in memory takes precedence over the saved copy.
            if (mDomainInfo == null) {
                mDomainInfo = (DomainInfo) savedInstanceState.getSerializable(DomainUtils.DOMAIN_INFO);
            }
        }
        viewPagerUtils = ViewPagerUtils.getInstance(getActivity());
        // Registered here and unregistered in onDestroy, so the receiver stays active from
        // creation to destruction, even while the view is not shown.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(dubSuccessReceiver, new IntentFilter(com.solralix.local.Constants.ACTION_DUB_PUBLISH_SUCCESS));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_HOMELAND_ID, homelandId);
        outState.putInt(KEY_PLANET_TYPE, planetType);
        outState.putString(KEY_DOMAIN_NAME, domainName);
        outState.putBoolean(KEY_PLANET_SUBAPP, fromSubApp);
        // DomainInfo is stored as a Serializable and read back with a cast in onCreate.
        outState.putSerializable(DomainUtils.DOMAIN_INFO, mDomainInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel restarts on every resume and is stopped only in onDestroy.
        if (viewPagerUtils != null) viewPagerUtils.startCarouse();
    }

    /**
     * 设置头部banner
     */
    public void setCardViewPage(String planetType, String domainId, View baseCardHeadView) {
        Bundle bundle = new Bundle();
        bundle.putString("planet_type", planetType);
        bundle.putString("domain_id", domainId);
        // The banner receives the planet type and domain id as strings under planet_type and
        // domain_id; nothing happens while viewPagerUtils is still null.
        if (viewPagerUtils != null) viewPagerUtils.setBasePagerView(bundle, baseCardHeadView);
    }


    private BroadcastReceiver dubSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPage();
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPagerUtils != null) viewPagerUtils.stopCarouse();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dubSuccessReceiver);
    }


    protected void getDomainInfo() {
        DomainUtils.getDomainInfo(getActivity(), String.valueOf(planetType), String.valueOf(homelandId), new DomainUtils.requestCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                // A null bundle, or one without a DomainInfo, means the lookup produced
                // nothing, and the title is left unchanged.
                if (bundle != null && bundle.getSerializable(DomainUtils.DOMAIN_INFO) != null) {
                    mDomainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
                    setPageTitle(mDomainInfo.getName());
                }

            }
        });
    }

    public abstract void setPageTitle(String title);

    /**
     * By default this does nothing, so subclasses that do not override it ignore the dub-published
     * broadcast.
     */
    public void refreshPage() {


    }
}
