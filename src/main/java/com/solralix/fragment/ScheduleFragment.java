/*
 * Shows a paged, pull-to-refresh list of schedules for one domain and lets the user create, edit,
 * delete or export them to the device calendar. The DomainInfo comes from the Bundle constructor
 * or the saved state, and getSechedules sends its id as homelandId with every page request. The
 * list scheduleInfos backs ScheduleAdapter. Pull-to-refresh resets pageNum to 1 and replaces the
 * list, while scrolling to the footer advances pageNum and appends. Results from
 * CreateScheduleActivity come back through onActivityResult, which adds or replaces entries
 * locally instead of reloading from the server.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.solralix.adapter.ScheduleAdapter;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleInfo;
import com.solralix.local.SharePrefrenceUtils;
import com.solralix.request.impl.ScheduleRequest;
import com.solralix.seoul.CreateScheduleActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.CalendarUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class ScheduleFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; mAquery is bound to it, so every id lookup searches only
     * this layout.
     */
    private View view;

    private AQuery mAquery;

    private PtrFrameLayout frameLayout;

    private ListView mListView;
    private TextView addCalendar;
    private TextView addSchedule;

    private ScheduleAdapter mAdapter;
    private LoadMoreView mFootView;

    /**
     * One-based page index sent as pageno; each request asks for 20 rows, so page 3 covers rows 41
     * to 60.
     */
    private int pageNum = 1;

    /**
     * The same list instance is handed to mAdapter, so edits here appear on screen once
     * notifyDataSetChanged is called.
     */
    private ArrayList<ScheduleInfo> scheduleInfos = new ArrayList<>();

    /**
     * Starts as an empty DomainInfo, so getSechedules can read an id even when no bundle supplied
     * one.
     */
    private DomainInfo domainInfo = new DomainInfo();
    public static final String SCHEDULE_DOMAININFO = "schedule_domaininfo";
    /**
     * Intent extra key under which CreateScheduleActivity returns the created or edited
     * ScheduleInfo.
     */
    public static final String SCHEDULE_MODIFY_OR_CRATE = "schedule_modify_or_create";
    /**
     * onActivityResult uses the two request codes to tell an edit (1001) from a creation (1002).
     */
    public static final int MODIFY_SCHEDULE_REQUESTCODE = 1001;
    public static final int CREATE_SCHEULE_REQUESTCODE = 1002;

    /**
     * Number of calendar events created by the latest export click; reset at the start of each
     * click.
     */
    int scheduleCount = 0;

    public ScheduleFragment() {
    }

    public ScheduleFragment(Bundle bundle) {
        super();
        // Only a bundle that actually holds a DomainInfo replaces the default.
        if (bundle != null && bundle.getSerializable(SCHEDULE_DOMAININFO) != null) {
            domainInfo = (DomainInfo) bundle.getSerializable(SCHEDULE_DOMAININFO);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework recreates the fragment through the no-arg constructor, so the DomainInfo
        // is taken back from the state saved in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getSerializable(SCHEDULE_DOMAININFO) != null) {
            domainInfo = (DomainInfo) savedInstanceState.getSerializable(SCHEDULE_DOMAININFO);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SCHEDULE_DOMAININFO, domainInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.schedule_list_fragment, null);
        mAquery = new AQuery(view);
        // Views and listeners must be set up before the first load, because the request callback
        // uses frameLayout, mAdapter and mFootView.
        initView();
        // The first page loads without the refresh flag, so it is appended to the still-empty
        // list.
        getSechedules(false);
        return view;
    }

    public void initView() {
        mFootView = new LoadMoreView(SolralixSeoulApplication.app);
        frameLayout = ((PtrFrameLayout) mAquery.id(R.id.schedule_list_ptr).getView());
        frameLayout.setPtrHandler(ptrHandler);

        mListView = mAquery.id(R.id.schedule_list).getListView();
        addCalendar = mAquery.id(R.id.add_calendar).getTextView();
        addSchedule = mAquery.id(R.id.add_schedule).getTextView();

        mListView.setOnScrollListener(scrollListener);
        mAdapter = new ScheduleAdapter(scheduleInfos, getActivity());
        mAdapter.setonClickScheduleListener(clickScheduleListener);
        mListView.setAdapter(mAdapter);
        // The footer takes the last adapter position, which the scroll listener compares against
        // to detect the bottom.
        mListView.addFooterView(mFootView);

        if (domainInfo != null) {
            // The domain master gets only the create button; any other user gets only the
            // calendar-export button.
            if (domainInfo.getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())) {
                addCalendar.setVisibility(View.GONE);
                addSchedule.setVisibility(View.VISIBLE);
            } else {
                addCalendar.setVisibility(View.VISIBLE);
                addSchedule.setVisibility(View.GONE);
            }
        }

        // Both the surrounding layout and the addSchedule text open the same create screen.
        mAquery.id(R.id.add_schedule_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSchedule();
            }
        });

        addSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSchedule();
            }
        });

        addCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export runs only over the schedules loaded so far and does nothing when the list
                // is empty.
                if (scheduleInfos.size() > 0) {
                    scheduleCount = 0;
                    // Stored map from schedule id, as a string, to an existing calendar event id;
                    // an empty map is used when nothing has been stored.
                    HashMap<String, String> storedIdsMap = SharePrefrenceUtils.readObject(SolralixSeoulApplication.app);
                    final HashMap<String, String> scheduleIdsMap = storedIdsMap != null ? storedIdsMap : new HashMap<String, String>();
                    // For each schedule with status 10, any calendar event stored for its id is
                    // deleted before a new one is made, so exporting twice replaces events instead
                    // of duplicating them; for example, schedule 42 mapped to event 7 loses event
                    // 7 and is remapped to the new event id.
                    for (ScheduleInfo scheduleinfo : scheduleInfos) {
                        if (scheduleinfo.getScheduleStatus() == 10) {
                            if(scheduleIdsMap != null){
                                String eventId = scheduleIdsMap.get(String.valueOf(scheduleinfo.getId()));
                                if (!TextUtils.isEmpty(eventId)) {
                                    CalendarUtils.deleteCalendarEvent(SolralixSeoulApplication.app,eventId);
                                }
                            }
                            CalendarUtils.obtain(getActivity(), scheduleinfo).makeCalendarEvent(new CalendarUtils.makeCalendarLitener() {
                                @Override
                                public void makeResult(int code, long eventId) {
                                    // Only result code 100 counts as created; the new event id is
                                    // stored under the schedule id.
                                    if (code == 100) {
                                        scheduleCount++;
                                        scheduleIdsMap.put(String.valueOf(scheduleinfo.getId()), String.valueOf(eventId));
                                    }
                                }
                            });
                        }
                    }
                    // The whole map is written back, keeping entries for schedules that were not
                    // exported this time.
                    SharePrefrenceUtils.writeScheduleObject(SolralixSeoulApplication.app, scheduleIdsMap);
                    if (scheduleCount > 0) {
                        Toast.makeText(SolralixSeoulApplication.app, String.format("成功添加 %1$d 条日历", scheduleCount), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull may start only while the list content is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (NetUtil.getInstance(getActivity())
                    .checkNetwork()) {
                // Refresh restarts at page 1; the callback clears the list before adding the
                // response.
                pageNum = 1;
                getSechedules(true);
            } else {
                Toast.makeText(getActivity(),
                        SolralixSeoulApplication.resources.getString(R.string.no_net),
                        Toast.LENGTH_SHORT).show();
                // Without a network connection the header animation is ended at once.
                frameLayout.refreshComplete();
            }
        }
    };

    /**
     * Builds the list URL from page size 20, pageNum, the user's uid and token and the domain id,
     * then fetches it through AQuery; the callback merges the parsed page into scheduleInfos.
     */
    public void getSechedules(final boolean isRefresh) {
        String scheduleUrl = "https://api.schedule-service.example/m11/schedule/list.json";
        HashMap<String, String> params = new HashMap<>();
        params.put("pagesize", "20");
        params.put("pageno", String.valueOf(pageNum));
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());
        params.put("homelandId", String.valueOf(domainInfo.getId()));
        scheduleUrl = HttpUtil.buildURL(params, scheduleUrl);
        mAquery.ajax(scheduleUrl, ScheduleRequest.class, new AjaxCallback<ScheduleRequest>() {
            @Override
            public void callback(String url, ScheduleRequest object, AjaxStatus status) {
                super.callback(url, object, status);

                // The refresh indicator is ended on every response, whether or not it succeeded
                // and whether or not a refresh was running.
                frameLayout.refreshComplete();
                // The list changes only on status 200; with isRefresh it is cleared first so the
                // page replaces the old contents.
                if (object != null && object.getStatus() == 200) {
                    if (isRefresh) {
                        scheduleInfos.clear();
                    }
                    scheduleInfos.addAll(object.getScheduleInfos());
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (!isRefresh && pageNum > 1) {
                    pageNum--;
                }
                // The loading footer is hidden after every response.
                mFootView.setVisibility(View.GONE);
            }
        }, new ScheduleRequest());
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            int lastPosition = absListView.getLastVisiblePosition();
            Adapter adapter = absListView.getAdapter();
            // Triggers once scrolling stops with the last visible position on the footer row,
            // meaning the user has scrolled to the bottom.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastPosition == adapter.getCount() - 1) {
                if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
                    // The page number is advanced before the request and is rolled back when
                    // the request fails.
                    pageNum++;
                    // While the next page loads, the footer shows the loading text and a progress
                    // bar.
                    mFootView.setVisibility(View.VISIBLE);
                    mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
                    mFootView.showProgressBar();
                    getSechedules(false);
                } else {
                    Toast.makeText(SolralixSeoulApplication.app,
                            SolralixSeoulApplication.app.getResources().getString(R.string.no_net),
                            Toast.LENGTH_SHORT).show();
                    // Without a network connection the footer stays visible with other text and no
                    // progress bar, and pageNum is left unchanged.
                    mFootView.setVisibility(View.VISIBLE);
                    mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
                    mFootView.hideProgressBar();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without a data intent are ignored.
        if (data != null) {
            ScheduleInfo scheduleInfo = (ScheduleInfo) data.getSerializableExtra(SCHEDULE_MODIFY_OR_CRATE);
            // A creation is appended at the end of the list; an edit replaces the entry with the
            // same id.
            if (requestCode == CREATE_SCHEULE_REQUESTCODE) {
                scheduleInfos.add(scheduleInfo);
            } else if (requestCode == MODIFY_SCHEDULE_REQUESTCODE) {
                // The loop does not stop at the first match, so every entry with that id is
                // replaced.
                for (int i = 0; i < scheduleInfos.size(); i++) {
                    if (scheduleInfos.get(i).getId() == scheduleInfo.getId()) {
                        scheduleInfos.set(i, scheduleInfo);
                    }
                }
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles the edit and delete actions that ScheduleAdapter raises for a row.
     */
    private ScheduleAdapter.clickScheduleListener clickScheduleListener = new ScheduleAdapter.clickScheduleListener() {
        @Override
        public void modifySchedule(ScheduleInfo scheduleInfo) {
            // Opens the editor in mode 1 with the chosen schedule; its result comes back under
            // MODIFY_SCHEDULE_REQUESTCODE.
            Intent intent = new Intent(getActivity(), CreateScheduleActivity.class);
            intent.putExtra("schedule_type", 1);
            intent.putExtra("schedle_create_scheduleinfo", scheduleInfo);
            startActivityForResult(intent, MODIFY_SCHEDULE_REQUESTCODE);
        }

        @Override
        public void deleteSchedule(ScheduleInfo scheduleInfo) {
            // Removes only the first entry with a matching id from the local list; no server
            // request is made here.
            if (scheduleInfos.size() > 0) {
                for(int i=0;i<scheduleInfos.size();i++){
                    if(scheduleInfo.getId() == scheduleInfos.get(i).getId()){
                        scheduleInfos.remove(i);
                        break;
                    }
                }
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Opens the editor in mode 2 with the current domain; the result comes back under
     * CREATE_SCHEULE_REQUESTCODE and is appended.
     */
    public void createSchedule() {
        Intent intent = new Intent(getActivity(), CreateScheduleActivity.class);
        intent.putExtra("schedule_type", 2);
        intent.putExtra("schedle_create_domain", domainInfo);
        startActivityForResult(intent, CREATE_SCHEULE_REQUESTCODE);
    }
}
