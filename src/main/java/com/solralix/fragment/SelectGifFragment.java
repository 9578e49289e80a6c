/*
 * Shows a two-column staggered grid of GIF items for one homeland and, after a login check, opens
 * a dubbing screen for the chosen item. requestGifData loads items in offset-based pages of
 * pageSize; pull-to-refresh calls it with isRefresh true, and reaching the grid's last position
 * calls it with false. The fields isLoading, hasMore and offset carry state between calls:
 * isLoading drops a request while another runs, offset follows the list size, and hasMore decides
 * whether load-more goes ahead. The built view is kept across onCreateView calls, so the list,
 * adapter and paging state survive a return from the back stack.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.GifAdapter;
import com.solralix.entity.GifInfo;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonArrayRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the homeland id through a Bundle constructor; the no-arg constructor is the one the
 * framework recreates the fragment with, and the id comes back from the saved state.
 */
@SuppressLint("ValidFragment")
public class SelectGifFragment extends Fragment
{
    /**
     * Key for the homeland id in both the constructor bundle and the saved state.
     */
    public final static String ARG_HOME_LAND_ID = "home_land_id";
    private View mView;
    private AQuery mQuery;
    /**
     * Stays 0 when no bundle was given.
     */
    private int homeLandId;
    private RecyclerView mGifRecyclerView;
    private GifAdapter mGifAdapter;
    private List<GifInfo> gifInfos = new ArrayList<>();
    /**
     * Becomes false once a page returns fewer than pageSize items; after that, load-more requests
     * stop early, while a refresh still asks for the first page.
     */
    private boolean hasMore = true;
    /**
     * Set when a request is sent and cleared in its callback, so overlapping scroll and refresh
     * calls are dropped.
     */
    private boolean isLoading = false;
    /**
     * Offset of the next page; after each successful page it equals the number of loaded items,
     * for example 20 after one full page and 40 after two.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Footer view in the grid; it shows the loading text until hasMore turns false.
     */
    private TextView loadView;

    private PtrFrameLayout ptrFrameLayout;

    public SelectGifFragment()
    {
    }

    public SelectGifFragment(Bundle bundle)
    {
        if (bundle != null)
        {
            homeLandId = bundle.getInt(ARG_HOME_LAND_ID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // The constructor value is kept when the saved state lacks the key.
            homeLandId = savedInstanceState.getInt(ARG_HOME_LAND_ID, homeLandId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_HOME_LAND_ID, homeLandId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Reuse the already built view, detaching it from its previous parent
        if (mView != null)
        {
            // A view can have only one parent, so the kept view is detached before the framework
            // adds it to the new container; adding it while still attached throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        } else
        {
            mView = inflater.inflate(R.layout.gif_select_fragment, container, false);
            mQuery = new AQuery(mView);
            mQuery.id(R.id.title_title).text("选择图片");
            // A freshly built view starts with paging enabled again.
            hasMore = true;
            ptrFrameLayout = (PtrFrameLayout) mQuery.id(R.id.gif_dub_ptr_view).getView();
            ptrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    if (NetUtil.getInstance(getActivity())
                            .checkNetwork()) {
                        // A refresh restarts from offset 0.
                        requestGifData(true);
                    } else {
                        Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net),
                                Toast.LENGTH_SHORT).show();
                        // Without a network connection the pull animation is ended at once.
                        ptrFrameLayout.refreshComplete();
                    }
                }
            });
            mGifRecyclerView = (RecyclerView) mQuery.id(R.id.rcv_gif).getView();
            mGifRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // The first page is requested as soon as the view is built.
            requestGifData(true);
            mGifAdapter = new GifAdapter(getActivity(), gifInfos, new GifAdapter.GifItemClickListener()
            {
                @Override
                public void onItemClick(final int id)
                {
                    LoginHelper.login(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentTransaction transaction =
                                    getActivity().getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            // The id from the adapter is used as an index into gifInfos; the item
                            // is cast to Parcelable to go into the bundle.
                            bundle.putParcelable("gif_info", (Parcelable) gifInfos.get(id));
                            GifDubFragment gdFragment = new GifDubFragment(bundle);
                            // Replacing the container and adding the transaction to the back stack
                            // lets Back return here, where onCreateView reuses mView;
                            // commitAllowingStateLoss lets the commit go ahead even after the
                            // activity has saved its state.
                            transaction.replace(R.id.container, gdFragment);
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }
            });
            loadView = new TextView(getActivity());
            loadView.setLayoutParams(new PtrFrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            loadView.setGravity(Gravity.CENTER);
            loadView.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.hint_color));
            loadView.setText("数据加载中...");
            // The footer is registered before the adapter is attached to the grid.
            mGifAdapter.addFootView(loadView);
            mGifRecyclerView.setAdapter(mGifAdapter);
            mGifRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Fires on any scroll-state change, not only when idle, whenever the last
                    // visible position is the adapter's last index, the footer; repeated calls are
                    // filtered by isLoading and hasMore.
                    int lastPosition = getLastVisiblePosition();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (lastPosition == adapter.getItemCount() - 1) {
                        requestGifData(false);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            SpacesItemDecoration decoration = new SpacesItemDecoration(Utils.dip2px(getActivity(), 5));
            mGifRecyclerView.addItemDecoration(decoration);
        }
        return mView;
    }

    /**
     * Adds space pixels on all four sides of every item, so two neighbours end up twice that far
     * apart while the outer edges get it once.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.top = space;
            outRect.bottom = space;
        }
    }

    /**
     * In a staggered grid each span has its own last visible item, and the largest of them is the
     * last position on screen; with any other layout manager the last item index is returned,
     * which treats the list as scrolled to its end.
     */
    private int getLastVisiblePosition() {
        int position;
        if (mGifRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mGifRecyclerView.getLayoutManager();
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            position = getMaxPosition(lastPositions);
        } else {
            position = mGifRecyclerView.getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    private int getMaxPosition(int[] positions) {
        int size = positions.length;
        // Starting at MIN_VALUE lets any entry, even -1 for a span with nothing visible, replace
        // it; {7, 9} gives 9, and an empty array returns MIN_VALUE.
        int maxPosition = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            maxPosition = Math.max(maxPosition, positions[i]);
        }
        return maxPosition;
    }

    private void requestGifData(final boolean isRefresh) {
        // Load-more after the last page stops here and still ends any pull animation.
        if(!isRefresh && !hasMore){
            ptrFrameLayout.refreshComplete();
            return;
        }
        if(isLoading){
            return;
        }
        // A refresh resets only the offset; old items stay until a non-empty response arrives.
        if(isRefresh){
            offset = 0;
        }
        isLoading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SolralixSeoulApplication.userInfo.getToken());
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("homelandId", String.valueOf(homeLandId));
        params.put("planetType", String.valueOf(7));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("offset", String.valueOf(offset));
        String url = HttpUtil.buildURL(params, Constants.GET_VOICE_GIF_LIST);
        mQuery.ajax(url, BaseJsonArrayRequest.class, new AjaxCallback<BaseJsonArrayRequest>() {
            @Override
            public void callback(String url, BaseJsonArrayRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                if(object != null && object.getStatus() == 200){
                    JSONArray jsonArray = object.getAvailableJsonArray();
                    if(jsonArray != null && jsonArray.length() >0){
                        int size = jsonArray.length();
                        // A page shorter than pageSize marks the end: 13 items with pageSize 20
                        // sets hasMore to false. A missing or empty array leaves both the list and
                        // hasMore unchanged.
                        hasMore = size >= pageSize;
                        if(isRefresh){
                            // Clearing happens only once new data has arrived, so a failed refresh
                            // keeps the items already shown.
                            gifInfos.clear();
                        }
                        for(int i = 0;i<size;i++){
                            GifInfo gifInfo = new GifInfo();
                            gifInfo.fillThis(jsonArray.optJSONObject(i));
                            gifInfos.add(gifInfo);
                        }
                        // offset is recomputed from the list size rather than added to, so after a
                        // refresh it restarts from the new count.
                        offset = gifInfos.size();
                        mGifAdapter.notifyDataSetChanged();
                    }
                }
                // isLoading is cleared for every outcome so the next request can proceed.
                isLoading = false;
                if(!hasMore){
                    loadView.setText("没有更多了");
                }
                ptrFrameLayout.refreshComplete();
            }
        }, new BaseJsonArrayRequest() {
            @Override
            public void parse(JSONObject jsonObject) {
                status = jsonObject.optInt("status");
                message = jsonObject.optString("message");
                availableJsonArray = jsonObject.optJSONArray("data");
            }
        });
    }

}
