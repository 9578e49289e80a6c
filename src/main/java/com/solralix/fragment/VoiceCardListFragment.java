/*
 * Shows a pull-to-refresh, paged list of voice cards for one homeland, with a "now playing" bar
 * for the selected card and a send button that records and then publishes a new audio card.
 * onCreateView builds the views through initView and starts the first load with getVoickCards. The
 * scroll listener asks for later pages using the last card's id as a cursor, and the pull handler
 * reloads from the start. The adapter reports taps and playback through voiceCardplayListener,
 * which stores the selected card and position that the scroll listener and play button read. A
 * recording comes back in onActivityResult, which checks the file and passes a MediaInfo to
 * PublishActivity.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.media.MediaUtils.MediaManager;
import com.solralix.request.impl.VoiceCradRequest;
import com.solralix.seoul.AudioRecordActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.PublishActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.view.DefineSeekbar;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.HashMap;

/**
 * Lint's fragment-constructor check is silenced because a Bundle-taking constructor exists beside
 * the no-argument one.
 */
@SuppressLint("ValidFragment")
public class VoiceCardListFragment extends MediaPlayerFragment {

    private ListView mList;
    private View view;

    private View headView;

    private LoadMoreView mFootView;


    private DefineSeekbar mSeek;


    private PtrFrameLayout frameLayout;

    /**
     * -2 means no card has been selected yet; while it holds -2 the scroll listener leaves the
     * now-playing bar alone.
     */
    private int currentPlayPosition=-2;

    /**
     * Blocks duplicate page requests: set before each non-refresh request and cleared in that
     * request's callback, whatever the outcome.
     */
    private boolean isLoadingMore = false;

    /**
     * Matched in onActivityResult together with RESULT_OK before the recorder's extras are read.
     */
    public final static int TRAN_VOICE_REQUEST_CODE = 1001;//跳转录音页，获取录音文件

    /**
     * These three are filled from the recorder's result extras and forwarded to the publish
     * screen.
     */
    private String sendVoiceFilePath;
    private int videoFileDuration;
    private String changeTypeId;


    /**
     * Card last tapped in the list; the play button and the send button both act on its media.
     */
    private CardInfo currentVoiceInfo;

    public VoiceCardListFragment(Bundle args) {
        super(args);
    }

    public VoiceCardListFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is set on the host activity's window, so it applies to the whole activity, not
        // just this fragment's views.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = inflater.inflate(R.layout.voice_card_list_fragment, null);
        // Id lookups through mAquery search this inflated layout, so it must be bound before
        // initView and the title setup run.
        super.mAquery = new AQuery(view);

        TextView mEarthEdit = mAquery.id(R.id.title_other).getTextView();
        Drawable setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
        setDrawable.setBounds(0,0,setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
        mEarthEdit.setCompoundDrawables(null,null,setDrawable,null);
        mEarthEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PlanetInfoEditActivity.class);
                intent.putExtra("domainId", homelandId);
                intent.putExtra("planetType", 4);
                startActivity(intent);
            }
        });


        // The now-playing bar starts hidden and is shown only once a selected card scrolls off
        // screen.
        mAquery.id(R.id.current_pay_layout).visibility(View.GONE);

        initView();
        // A non-empty domainName is shown directly; otherwise getDomainInfo is asked to supply the
        // title.
        if (domainName != null&&domainName.length()>0){
            mAquery.id(R.id.title_title).text(domainName);
        }else {
            getDomainInfo();
        }
        // Needs headView, which initView created just above.
        setCardViewPage(String.valueOf(planetType),String.valueOf(homelandId),headView);
        // The first page goes through the load-more path: with an empty card list no lastId is
        // sent, and isLoadingMore keeps the scroll listener from firing a second request
        // meanwhile.
        getVoickCards(false);
        if (fromSubApp){
            mAquery.id(R.id.voice_create).visibility(View.GONE);
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void  initView(){

        // Inflated without a parent and added as the list header before setAdapter.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.voice_card_head,null);
        mAquery.id(R.id.send_again_view).visibility(View.GONE);
        mAquery.id(R.id.send_view_pro).visibility(View.GONE);

        mSeek = (DefineSeekbar) mAquery.id(R.id.media_seekBar).getView();
        // Disabled so the user cannot drag it; the adapter drives its progress through
        // setVoiceSeek.
        mSeek.setEnabled(false);

        mFootView = new LoadMoreView(SolralixSeoulApplication.app);
        frameLayout = (PtrFrameLayout) mAquery.id(R.id.voice_ptr_view).getView();
        frameLayout.setPtrHandler(ptrHandler);

        mList = mAquery.id(R.id.voice_list).getListView();
        mList.setOnScrollListener(scrollListener);
        mList.addHeaderView(headView);
        mAdapter = new CommonCardContentAdapter(cardInfos,getActivity());
        mAdapter.setPlayListener(voiceCardplayListener);
        mAdapter.setVoiceSeek(mSeek);
        mList.setAdapter(mAdapter);
        mList.addFooterView(mFootView);
        mAquery.id(R.id.send_view).clicked(clickListener);

        // Returning true consumes every touch on this view, so taps do not fall through to the
        // views beneath it.
        mAquery.id(R.id.pro_View).getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    /**
     * With isRefresh true the cards are reloaded from the start and replace the list; with false
     * the next page is appended. Example: with 20 cards loaded, false sends pagesize 20 and lastId
     * equal to the 20th card's id, and the returned cards are added after it.
     */
    public void getVoickCards(final boolean isRefresh){
        final long startTime = System.currentTimeMillis();
        if (!isRefresh) {
            isLoadingMore = true;
        }
        String domainUrl = Constants.VOICE_CARD_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("pagesize", "20");
        params.put("homelandId", String.valueOf(homelandId));
        params.put("planetType", String.valueOf(planetType));
        // A cursor is sent only when appending to a non-empty list; a refresh always asks for the
        // first page.
        if (!isRefresh&&cardInfos.size()>0){
            params.put("lastId",cardInfos.get(cardInfos.size()-1).getId());
        }
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());
        domainUrl = HttpUtil.buildURL(params, domainUrl);
        mAquery.ajax(domainUrl, VoiceCradRequest.class, new AjaxCallback<VoiceCradRequest>(){

            @Override
            public void callback(String url, VoiceCradRequest result, AjaxStatus status) {
                super.callback(url, result, status);
                Utils.googleMathEvent(startTime,Constants.VOICE_CARD_LIST);
                // Called for load-more responses too, and on failure, so a pull refresh never
                // stays spinning.
                frameLayout.refreshComplete();

                if (!isRefresh) {
                    isLoadingMore = false;
                }
                // The list is cleared only after a successful response, so a failed refresh keeps
                // the old cards on screen.
                if (result != null && result.getStatus() == 200) {
                    if (isRefresh){
                        cardInfos.clear();
                    }
                    cardInfos.addAll(result.getVoiceCardInfos());
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // The footer is hidden after every response, successful or not.
                mFootView.setVisibility(View.GONE);
            }
        }, new VoiceCradRequest());

    }

    public void initCurrentPlayView(){
        if (currentVoiceInfo!=null){
            // Label is the relative creation time, a dash, then the author's name.
            String cardInfoStr = Utils.getBeforeTimeChinese(currentVoiceInfo.getCreateTime())+"-"+currentVoiceInfo.getUserInfo().getName();
            mAquery.id(R.id.card_info).text(cardInfoStr);
            final ImageView playImg = mAquery.id(R.id.play).getImageView();
            // A new listener replaces the old one each time a card is selected, so the button
            // always acts on the current card.
            playImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While audio plays, the adapter pauses and the icon shows pause; otherwise
                    // the adapter's sendMsg runs and the icon shows play. MediaManager.play is
                    // then called after either branch with the selected card's media.
                    if (currentVoiceInfo!=null){
                        if (MediaManager.getInstance().isPlaying()){
                            if (mAdapter!=null){
                                mAdapter.pauseVoiceMedia();
                            }
                            playImg.setImageResource(R.mipmap.voice_title_pause2);
                        }else {
                            if (mAdapter!=null){
                                mAdapter.sendMsg();
                            }
                            playImg.setImageResource(R.mipmap.voice_title_play2);
                        }
                        MediaManager.getInstance().play(getActivity(), currentVoiceInfo.getMediaInfo());
                    }
                }
            });
            // Progress restarts at zero for each newly selected card.
            mSeek.setProgress(0);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.send_view:
                    // A playing clip is passed back to MediaManager.play with the selected card's
                    // media before the recorder opens.
                    if (MediaManager.getInstance().isPlaying()) {
                        MediaManager.getInstance().play(getActivity(), currentVoiceInfo.getMediaInfo());
                    }
                    openTranVoice();
                    break;
            }
        }
    };

    /**
     * The recorder opens only from LoginHelper.login's callback; its result arrives in
     * onActivityResult under TRAN_VOICE_REQUEST_CODE.
     */
    public void openTranVoice(){
        LoginHelper.login(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AudioRecordActivity.class);
                startActivityForResult(intent, TRAN_VOICE_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored entirely, with no toast.
        if (data != null){
            if(requestCode == TRAN_VOICE_REQUEST_CODE && resultCode == Activity.RESULT_OK){
                sendVoiceFilePath = data.getStringExtra("audio_file_name");
                // Creation time and duration default to 0 when the recorder leaves them out.
                long voiceTime = data.getLongExtra("audio_file_time",0);
                videoFileDuration = data.getIntExtra("audio_file_duration", 0);
                changeTypeId = data.getStringExtra("audio_change_type");
                // An empty or null path shows the same not-found toast as a missing file.
                if (!TextUtils.isEmpty(sendVoiceFilePath)){
                    File audioFile = new File(sendVoiceFilePath);
                    if (!audioFile.exists()) {
                        Toast.makeText(SolralixSeoulApplication.app, "您选择的文件不存在！", Toast.LENGTH_SHORT).show();
                    }else if (audioFile.length() == 0){
                        Toast.makeText(SolralixSeoulApplication.app, "不能上传空文件!", Toast.LENGTH_SHORT).show();
                    }else {
                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.setUrl(sendVoiceFilePath);
                        mediaInfo.setFileCreateTime(voiceTime);
                        // Duration is set after fillMediaInfo, so the recorder's value is what the
                        // MediaInfo holds when it is sent, whatever fillMediaInfo wrote.
                        MediaInfo.fillMediaInfo(mediaInfo,sendVoiceFilePath);
                        mediaInfo.setDuration(videoFileDuration);

                        Intent intent = new Intent(getActivity(), PublishActivity.class);
                        intent.putExtra(PublishActivity.PUBLISH_CARD_TYPE_KEY, PublishActivity.TYPE_AUDIO);
                        intent.putExtra("publish_card_homeland_key", homelandId);
                        intent.putExtra("publish_card_mediainfo_key", mediaInfo);
                        intent.putExtra("publish_card_audio_changeplay_key",changeTypeId);
                        startActivity(intent);
                    }
                }else {
                    Toast.makeText(SolralixSeoulApplication.app, "您选择的文件不存在！", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }



    /**
     * A pull is allowed only when the list content is already at its top, as checked by
     * PtrDefaultHandler.
     */
    private PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Without a network, refreshComplete is called at once so the pull header does not
            // stay stuck waiting for a response.
            if (NetUtil.getInstance(getActivity()).checkNetwork()) {
                getVoickCards(true);
            } else {
                Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                frameLayout.refreshComplete();
            }
        }
    };


    /**
     * Work happens only when the scroll state changes; onScroll is left empty.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            int mFirstVisiblePosition = absListView.getFirstVisiblePosition();
            int mLastVisiblePosition = absListView.getLastVisiblePosition();
            // Shows the bar when the selected row is off screen and hides it when visible.
            // Example: selected position 3 with rows 5 to 12 visible gives a visible bar.
            if (currentPlayPosition!=-2){
                if (currentPlayPosition>=mFirstVisiblePosition&&currentPlayPosition<=mLastVisiblePosition){
                    mAquery.id(R.id.current_pay_layout).visibility(View.GONE);
                }else {
                    mAquery.id(R.id.current_pay_layout).visibility(View.VISIBLE);
                }
            }
            // The list adapter counts the header and footer rows too, so count-1 is the footer.
            // Example: 20 cards give a count of 22, and loading starts when the last visible
            // position is 21.
            Adapter madapter = absListView.getAdapter();

            //判断是否到底部，做更多加载
            if (mLastVisiblePosition == madapter.getCount()-1 && !isLoadingMore) {
                // Without a network the footer shows the load_expect text with no spinner, and
                // isLoadingMore stays false, so the next scroll stop at the bottom tries again.
                if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
                    mFootView.setVisibility(View.VISIBLE);
                    mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
                    mFootView.showProgressBar();
                    getVoickCards(false);

                } else {
                    Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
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


    /**
     * The adapter's callbacks keep the now-playing bar's icon, seekbar and selected card in step
     * with playback.
     */
    private CommonCardContentAdapter.onVoicePlayListener voiceCardplayListener = new CommonCardContentAdapter.onVoicePlayListener() {
        @Override
        public void onclick(CardInfo item, int Position) {
            // The tapped row is on screen, so the bar is hidden; position and card are stored
            // before initCurrentPlayView reads them.
            mAquery.id(R.id.current_pay_layout).visibility(View.GONE);
            mAquery.id(R.id.play).getImageView().setImageResource(R.mipmap.voice_title_play2);
            currentPlayPosition = Position;
            currentVoiceInfo = item;
            initCurrentPlayView();
        }

        @Override
        public void playStart(CardInfo cardInfo) {
            // The play icon is shown while audio runs; pause, end and failure below all switch it
            // to the pause icon.
            mAquery.id(R.id.play).getImageView().setImageResource(R.mipmap.voice_title_play2);
        }

        @Override
        public void playPause(CardInfo cardInfo) {
            mAquery.id(R.id.play).getImageView().setImageResource(R.mipmap.voice_title_pause2);
        }

        @Override
        public void playEnd(CardInfo cardInfo) {
            // End and failure also reset the seekbar to zero.
            mAquery.id(R.id.play).getImageView().setImageResource(R.mipmap.voice_title_pause2);

            clearProgress();
        }

        @Override
        public void playFail(CardInfo cardInfo, String str) {
            Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.play_fail), Toast.LENGTH_SHORT).show();
            mAquery.id(R.id.play).getImageView().setImageResource(R.mipmap.voice_title_pause2);
            clearProgress();
        }
    };

    /**
     * Shared by playEnd, playFail and stopMedia.
     */
    public void clearProgress() {
        mSeek.setProgress(0);
    }




    @Override
    public void onPause() {
        super.onPause();
        // stopMedia as shown changes only the play icon and seekbar; it makes no MediaManager
        // call.
        stopMedia();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void stopMedia(){
        mAquery.id(R.id.play).getImageView().setImageResource(R.mipmap.voice_title_pause2);
        clearProgress();
    }

    @Override
    public void refreshPage() {
        super.refreshPage();
        // After the superclass refresh, the list reloads from its first page and replaces the
        // current cards.
        getVoickCards(true);
    }

    @Override
    public void setPageTitle(String title){
        // TextUtils.isEmpty treats null as empty, so both null and "" fall back to the fixed
        // default title.
        if (!TextUtils.isEmpty(title)){
            mAquery.id(R.id.title_title).text(title);
        }else {
            mAquery.id(R.id.title_title).text("音频帖子");
        }
    }
}
