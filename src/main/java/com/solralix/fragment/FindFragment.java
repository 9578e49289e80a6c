/*
 * Shows a two-pane browser with categories in the left list and the domains of the selected
 * category in the right list. onCreateView wires both adapters to the fragment's own lists and,
 * when the network is up, calls requestClassifyDatas. Its callback appends the categories, marks
 * the first one selected, copies its value and type into currentClassifyInfo and calls
 * getDomainList, which appends one page of domains. mUpdataCallback, handed to the category
 * adapter, swaps the right list's contents for another category, and rightOnScrollListener fetches
 * further pages. updataRequest resets everything and reloads from the category request.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.ClassifyAdapter;
import com.solralix.adapter.DomainFindAdapter;
import com.solralix.entity.ClassifyInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.local.Constants;
import com.solralix.request.impl.ClassifyRequest;
import com.solralix.request.impl.DomainRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PushVoteActivity;
import com.solralix.seoul.SearchDomainActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Suppresses the lint check that flags the Bundle-taking constructor below, which ignores its
 * argument.
 */
@SuppressLint("ValidFragment")
public class FindFragment extends Fragment {
    private TextView back;
    private AQuery mAquery;
    private ListView mLeftListView;
    private ListView mRightListView;
    /**
     * Both adapters are built over these exact list instances, so the code only changes them in
     * place with clear and addAll and then notifies the adapter; assigning a new list would leave
     * the adapter showing the old one.
     */
    private ArrayList<DomainInfo> domainInfos = new ArrayList<>();
    private ArrayList<ClassifyInfo> classifyInfos = new ArrayList<>();// category
    private DomainFindAdapter mDomainAdapter;
    private ClassifyAdapter mClassifyAdapter;
    /**
     * Holds copies of the value and type of the category whose domains are requested, not a
     * reference to an element of classifyInfos.
     */
    private ClassifyInfo currentClassifyInfo = new ClassifyInfo();
    /**
     * One-based page index sent as pageno; it is raised before each next-page request and reset to
     * 1 on a category switch or reload.
     */
    public int rightPageNum = 1;
    public int leftPageNum = 1;
    /**
     * True from the moment getDomainList sends a request until that request's callback runs, so
     * the right scroll listener cannot stack page requests.
     */
    private boolean rightLoading = false;

    public FindFragment(Bundle bundle) {
    }

    public FindFragment() {
        super();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_find_layout, null);
        mAquery = new AQuery(view);
        initView();
        // Fields outlive the view, so clearing the lists and the page number here keeps a
        // recreated view from showing rows twice.
        domainInfos.clear();
        classifyInfos.clear();
        rightPageNum = 1;
        mDomainAdapter = new DomainFindAdapter(getActivity(), domainInfos);
        mRightListView.setAdapter(mDomainAdapter);

        mClassifyAdapter = new ClassifyAdapter(getActivity(), classifyInfos, mUpdataCallback);
        mLeftListView.setAdapter(mClassifyAdapter);
        mRightListView.setOnScrollListener(rightOnScrollListener);
		// Without a network only a toast is shown and both lists stay empty until updataRequest is
		// called.
		if (NetUtil.getInstance(getActivity()).checkNetwork()) {
			requestClassifyDatas();
		} else {
			Toast.makeText( getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), 0).show();
		}
        return view;
    }

    private void initView() {
        mLeftListView = mAquery.id(R.id.left_listview).getListView();
        mRightListView = mAquery.id(R.id.right_listview).getListView();
        // The title text depends on Constants.PID being "1001"; a tap on the title opens
        // PushVoteActivity with the extra type set to 1.
        if (Constants.PID.equals("1001")) {
            mAquery.id(R.id.title_title).text(SolralixSeoulApplication.resources.getString(R.string.task));
        } else {
            mAquery.id(R.id.title_title).text(SolralixSeoulApplication.resources.getString(R.string.main_find));
        }
        mAquery.findView(R.id.title_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PushVoteActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        // Despite its name, this field is the title bar's right-hand text view, which is used here
        // as the button that opens SearchDomainActivity.
        back = mAquery.id(R.id.title_other).getTextView();
        back.setText(R.string.search);
        back.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchDomainActivity.class);
                startActivity(intent);
            }
        });
    }

    public void requestClassifyDatas() {
        // Taken before the request so the timing event sent in the callback covers the full round
        // trip.
        final long startTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<String, String>();
        String url = HttpUtil.buildURL(params, Constants.GET_CLASSIFY_LIST);

        mAquery.ajax(url, ClassifyRequest.class, new AjaxCallback<ClassifyRequest>() {
            @Override
            public void callback(String url, ClassifyRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                Utils.googleMathEvent(startTime, Constants.GET_CLASSIFY_LIST);
                // Only a parsed response with status 200 changes anything; a null object or any
                // other status leaves the lists as they were and shows nothing.
                if (object != null && object.getStatus() == 200) {
                    // Appends rather than replaces, so callers empty classifyInfos first, as
                    // onCreateView and updataRequest do, or categories would be listed twice.
                    classifyInfos.addAll(object.getClassifyInfos());
                    if (mClassifyAdapter != null)
                        mClassifyAdapter.notifyDataSetChanged();

                    // For a response with three categories, the first one is marked selected and
                    // its value and type become the query for the first domain page. An empty
                    // response requests no domains at all.
                    if (classifyInfos.size() > 0) {
                        ClassifyInfo firstClassify = classifyInfos.get(0);
                        firstClassify.setIsSelect(true);
                        currentClassifyInfo.setClassifyValue(firstClassify.getClassifyValue());
                        currentClassifyInfo.setType(firstClassify.getType());
                        getDomainList();
                    }
                }
            }
        }, new ClassifyRequest());
    }

	public void getDomainList() {
		String domainUrl = Constants.GET_EACH_CLASSIFY_DOMAIN_LIST;
		HashMap<String, String> params = new HashMap<>();
		// For example, with a category value of 5, a type of 2 and rightPageNum 1, the query
		// carries classifyvalue=5, classifytype=2, pageno=1 and pagesize=20.
		params.put("classifyvalue", String.valueOf(currentClassifyInfo.getClassifyValue()));
		params.put("classifytype", String.valueOf(currentClassifyInfo.getType()));
		params.put("pageno", String.valueOf(rightPageNum));
		params.put("pagesize", "20");
        domainUrl = HttpUtil.buildURL(params, domainUrl);
        // Set before the asynchronous call so that a scroll which stops while the request is
        // running does not send the same page again.
        rightLoading = true;

		mAquery.ajax(domainUrl, DomainRequest.class, new AjaxCallback<DomainRequest>() {
											@Override
											public void callback(String url, DomainRequest object, AjaxStatus status) {
												super.callback(url, object, status);
												// Cleared on every callback, whether it succeeded or
												// failed, so a later scroll to the end can request
												// again.
												rightLoading = false;
												if (object != null && object.getStatus() == 200) {
													// Appends the page after the rows already present,
													// so page 2 follows page 1 in the right list.
													domainInfos.addAll(object.getDomainInfos());
													if (mDomainAdapter != null)
														mDomainAdapter.notifyDataSetChanged();
												}
											}
										}, new DomainRequest());
	}

    /**
     * Replaces the right list with the domain list the adapter supplies and resets rightPageNum to
     * 1, so the next scroll to the end requests page 2 of the new category.
     */
    public UpdataCallback mUpdataCallback = new UpdataCallback() {

        @Override
        public void callback(ArrayList<DomainInfo> domainInfos,  ClassifyInfo classifyInfo) {
            currentClassifyInfo.setType(classifyInfo.getType());
            currentClassifyInfo.setClassifyValue(classifyInfo.getClassifyValue());
            rightPageNum = 1;
            FindFragment.this.domainInfos.clear();
            FindFragment.this.domainInfos.addAll(domainInfos);
            if (mDomainAdapter != null)
                mDomainAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Resets both page counters, empties both lists and notifies both adapters before reloading,
     * so stale rows disappear at once rather than when the response arrives.
     */
    public void updataRequest() {
        leftPageNum = 1;
        rightPageNum = 1;
        domainInfos.clear();
        classifyInfos.clear();
        if (mDomainAdapter != null)
            mDomainAdapter.notifyDataSetChanged();
        if (mClassifyAdapter != null)
            mClassifyAdapter.notifyDataSetChanged();
		if (NetUtil.getInstance(getActivity()).checkNetwork()) {
			requestClassifyDatas();
		} else {
			Toast.makeText( getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), 0).show();
		}

    }


    public interface UpdataCallback {
        void callback(ArrayList<DomainInfo> domainList, ClassifyInfo classifyInfo);
    }
    /**
     * Fires on every scroll-state change, not only on idle, whenever the last row is visible; each
     * time it raises leftPageNum and calls requestClassifyDatas again.
     */
    public AbsListView.OnScrollListener leftOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int lastVisibleItem = view.getLastVisiblePosition();
            Adapter adapter = view.getAdapter();
            if (lastVisibleItem == adapter.getCount() - 1) {
				if (NetUtil.getInstance(getActivity()).checkNetwork()) {
					leftPageNum ++;
					requestClassifyDatas();
				} else {
					Toast.makeText( getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), 0).show();
				}
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    public AbsListView.OnScrollListener rightOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A position within the adapter, compared with getCount() - 1 to detect that the final
            // row is on screen.
            int lastVisibleItem = view.getLastVisiblePosition();
            Adapter adapter = view.getAdapter();
            // The check runs only when scrolling stops on a non-empty list and no page request is
            // in flight, so reaching the last row raises rightPageNum and requests the next page
            // once.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !rightLoading
                    && adapter.getCount() > 0 && lastVisibleItem == adapter.getCount() - 1) {
				if (NetUtil.getInstance(getActivity()).checkNetwork()) {
					// The page number is raised only once the network check passes, so an offline
					// attempt does not skip a page.
					rightPageNum ++;
					getDomainList();
				} else {
					Toast.makeText( getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), 0).show();
				}
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
}
