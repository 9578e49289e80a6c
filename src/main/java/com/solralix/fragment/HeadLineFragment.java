/*
 * Shows a pull-to-refresh list screen and requests the first page of headline data when its view
 * is created. onCreateView binds an AQuery to the inflated layout, finds the pull frame and list,
 * attaches the pull handler, then calls getData. getData builds a paged URL and starts an AQuery
 * ajax request whose response object parses the shared base JSON structure.
 */
package com.solralix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class HeadLineFragment extends Fragment{
    
    private AQuery mAQuery;
    private ListView mListView;
    private PtrFrameLayout mPtrFrameLayout;
    
    /**
     * Page size sent as the pagesize query value; it is a string because the query map holds only
     * strings.
     */
    private static final String PAGE_NUM = "20";
    /**
     * Page number sent as pageno; it starts at 1, so the first request asks for page one.
     */
    private int mPageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_headline, null);
        // Bound to the inflated view so findView searches this fragment's layout; getData reuses
        // it, so it must be set before getData runs.
        mAQuery = new AQuery(view);
        mPtrFrameLayout = (PtrFrameLayout)mAQuery.findView(R.id.fragment_headline_ptrfragment);
        mListView = (ListView)mAQuery.findView(R.id.ptr_listView);
        mPtrFrameLayout.setPtrHandler(mPtrHandler);
        getData(true);
        return view;
    }
    
    private void getData(boolean isClear){
        String url = Constants.HEAD_LINE;
        HashMap<String, String> map = new HashMap<>();
        map.put("pageno",String.valueOf(mPageNum));
        map.put("pagesize",PAGE_NUM);
        url = HttpUtil.buildURL(map,url);
        mAQuery.ajax(url,BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
            }
        }, new BaseJsonRequest(){
            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }
        });
    }

    PtrHandler mPtrHandler = new PtrHandler() {

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Allows a pull only when the content cannot scroll further up, using the library's
            // default check.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {

        }
    };
}
