/*
 * Shows a vertically scrolling, paged list of domain entries loaded from a JSON endpoint, with
 * pull-to-refresh at the top and load-more at the bottom. Both paths go through getDomainList,
 * which requests the page held in pageNum at 20 items per page. It then replaces or appends to the
 * shared mNewDomains list that the adapter reads. The pull handler resets pageNum to 1 and
 * replaces the list. The scroll listener advances pageNum and appends when a downward scroll comes
 * to rest on the last item. Each row shows a name, a count text, an icon loaded through Picasso
 * and a relative time, and a tap hands the entry to DomainUtils.clickCard.
 */
package com.solralix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.request.impl.DomainRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewDomainFragment extends  Fragment{
    RecyclerView mNewDomainList;
    NewDomainListAdapter mAdapter;
    PtrFrameLayout mNewDomainRefreshView;
    List<DomainInfo> mNewDomains = new ArrayList<DomainInfo>();
    AQuery mAquery;
    /**
     * Set by onScrolled from the sign of the latest vertical delta. Load-more fires only when the
     * last movement was downward, so an upward scroll that ends at the bottom does not fetch.
     */
    boolean isSlidingToLast;
    /**
     * One-based page index sent as pageno. It starts at 1, pull-to-refresh sets it back to 1, and
     * each load-more raises it by one before the request goes out.
     */
    int pageNum = 1;

    public NewDomainFragment() {

    }

    public static NewDomainFragment newInstance() {
        NewDomainFragment fragment = new NewDomainFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_domain, container, false);
        mNewDomainRefreshView = (PtrFrameLayout)rootView.findViewById(R.id.new_domain_refresh_view);
        mNewDomainRefreshView.setPtrHandler(ptrHandler);
        mNewDomainList = (RecyclerView)rootView.findViewById(R.id.new_domain_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mNewDomainList.setLayoutManager(llm);
        mAdapter = new NewDomainListAdapter();
        mNewDomainList.setAdapter(mAdapter);
        mNewDomainList.addOnScrollListener(scrollListener);
        // getDomainList uses mAquery, so it has to be created before the first fetch on the next
        // line.
        mAquery = new AQuery(rootView);
        getDomainList(true);
        return rootView;
    }


    /**
     * With isrefresh true the response replaces the current items; with false it is appended after
     * them, which is how later pages extend the list.
     */
    public void getDomainList(final boolean isrefresh){
        String domainUrl = "http://api.appserver.example/m0/homeland/listV2.json";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageno", String.valueOf(pageNum));
        params.put("pagesize", "20");

        // The paging values are encoded into the query string, so with pageNum at 3 the request
        // asks for pageno 3 with pagesize 20.
        domainUrl = HttpUtil.buildURL(params, domainUrl);
        mAquery.ajax(domainUrl, DomainRequest.class, new AjaxCallback<DomainRequest>(){
            @Override
            public void callback(String url, DomainRequest object,
                                 AjaxStatus status) {
                super.callback(url, object, status);
                // Only a non-null response whose status field is 200 changes the data. Clearing
                // happens inside this branch, so a failed refresh leaves the old items on screen
                // instead of emptying the list.
                if (object != null && object.getStatus() == 200) {
                    if(isrefresh){
                        mNewDomains.clear();
                    }
                    mNewDomains.addAll(object.getDomainInfos());
                    // The adapter is created in onCreateView. Without this check a response
                    // arriving while it is unset would crash at this point.
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs on success and on failure alike, so the pull-to-refresh header is always
                // released.
                mNewDomainRefreshView.refreshComplete();
            }

        }, new DomainRequest());

    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Only a completely visible last row counts. With 20 items loaded, load-more
                // triggers when position 19 is fully shown, because totalItemCount - 1 is 19.
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = manager.getItemCount();
                // 判断是否滚动到底部
                if (lastVisibleItem == (totalItemCount - 1)&& isSlidingToLast) {
                    //加载更多功能的代码
                    if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
                        // The page number moves forward first, so getDomainList(false) requests
                        // the following page and appends it.
                        pageNum++;
                        getDomainList(false);
                    } else {
                        Toast.makeText(SolralixSeoulApplication.app,
                                SolralixSeoulApplication.app.getResources().getString(R.string.no_net),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A positive dy means the content moved toward the end of the list. Zero or negative
            // dy clears the flag, so only a downward scroll arms load-more.
            if(dy > 0){
                isSlidingToLast = true;
            }else{
                isSlidingToLast = false;
            }
        }
    };

    PtrHandler ptrHandler = new PtrHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            mNewDomainRefreshView.refreshComplete();
            if (NetUtil.getInstance(getActivity()).checkNetwork()) {
                // Going back to page 1 together with a refresh call makes the list start over from
                // the first page.
                pageNum = 1;
                getDomainList(true);
            } else {
                Toast.makeText(getActivity(),
                        SolralixSeoulApplication.resources.getString(R.string.no_net),
                        Toast.LENGTH_SHORT).show();
                mNewDomainRefreshView.refreshComplete();
            }
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Uses the library's default test, which lets a pull begin only when the content
            // cannot scroll further up.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    /**
     * Called on every bind. A recycled row gets a new listener bound to the entry it currently
     * shows, so a tap never acts on the row's previous entry.
     */
    protected void setForwardEvent(final View convertView, final DomainInfo info) {
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The unseen count is zeroed on the shared DomainInfo object itself before the
                // entry is passed on.
                info.setNoSeeHouseCount(0);
                DomainUtils.clickCard(getActivity(), info, null, info.getDomainChatGroup());
            }
        });
    }

    /**
     * Reads mNewDomains directly instead of keeping its own copy, so each change to that list has
     * to be followed by notifyDataSetChanged, as the fetch callback does.
     */
    class NewDomainListAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_top_domain_item, parent, false);
            DomainViewHolder holder = new DomainViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DomainInfo domainInfo = mNewDomains.get(position);
            DomainViewHolder dHolder = (DomainViewHolder)holder;
            dHolder.domainName.setText(domainInfo.getName());
            // Entries whose planet type is 10 show a fixed prompt; all others show their house
            // count text.
            if(domainInfo.getPlanetType() == 10){
                dHolder.domainCount.setText("关注后，可参与本群热聊");
            }else{
                dHolder.domainCount.setText(domainInfo.getHouseCountText());
            }
            // The icon is requested at one fifth of the screen width. For example, a
            // 1080-pixel-wide screen asks for a 216-pixel PNG.
            String planetTypeUrl = BitmapUtil.getPicUrl(String.valueOf(domainInfo.getIcon()),
                    SolralixSeoulApplication.screenWidth / 5, "png");
            Picasso.with(SolralixSeoulApplication.app).load(planetTypeUrl).placeholder(R.mipmap.default_icon).
                    into(((DomainViewHolder) holder).domainIcon);
            // The modify time is shown as a relative time text, not as an absolute timestamp.
            dHolder.domainTime.setText(Utils.getBeforeTimeChineseNew(domainInfo.getModifyTime()));
            setForwardEvent(dHolder.self,domainInfo);
        }

        @Override
        public int getItemCount() {
            return mNewDomains.size();
        }
    }

    /**
     * Caches the views of one new_top_domain_item row so binding does not search the layout again.
     * The self field keeps the whole row, which setForwardEvent uses as the click target.
     */
    class DomainViewHolder extends RecyclerView.ViewHolder{
        View self;
        ImageView domainIcon;
        TextView domainName;
        TextView domainCount;
        TextView domainTime;

        public DomainViewHolder(View itemView) {
            super(itemView);
            self = itemView;
            domainName = (TextView)itemView.findViewById(R.id.plant_name);
            domainCount = (TextView)itemView.findViewById(R.id.plant_content_count);
            domainTime= (TextView)itemView.findViewById(R.id.plant_time_value);
            domainIcon = (ImageView)itemView.findViewById(R.id.plant_icon);
        }
    }
}
