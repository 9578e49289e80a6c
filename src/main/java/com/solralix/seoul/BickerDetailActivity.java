/*
 * Shows one debate topic with its supporting and opposing voice comments in two side-by-side
 * lists, and lets the user play, record, upload, praise and delete those comments. Topic data
 * comes from one request that fills the shared bicker object, and each side's list is paged by its
 * own request that appends to that object's lists and advances a per-side offset. Selecting a
 * comment sets currentSelection, lastAid, selectUid and selectAid, which the praise, delete and
 * profile actions read later and which the back and repeat-tap paths clear. Touches on either list
 * drive a stretchable header: pulling it past the screen width toggles the hot/new sort and
 * reloads everything. A spring-back runnable then shrinks the header.
 */
package com.solralix.seoul;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.adapter.BickerDetailAdapter;
import com.solralix.commontools.dLog;
import com.solralix.entity.BickerArgue;
import com.solralix.entity.BickerInfo;
import com.solralix.entity.CardInfo;
import com.solralix.fragment.MineFragment;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.media.MediaUtils.MediaManager;
import com.solralix.media.MediaUtils.MediaPlayListener;
import com.solralix.media.MediaUtils.MediaType;
import com.solralix.media.MediaUtils.MediaVoiceManager;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.request.impl.BickerArguePraiseRequest;
import com.solralix.request.impl.BickerArgueRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.view.AudioPlayCircleView;
import com.solralix.view.RecordImageView;
import com.solralix.widgets.CircleProgressBar;
import com.solralix.widgets.CustomLayoutManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class BickerDetailActivity extends StatisticsBaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Intent extra key under which initView reads the CardInfo that carries the topic's ids and
     * initial BickerInfo.
     */
    public static final String ARG_BICKER_ENTITY = "bicker_entity";
    /**
     * 最新
     */
    public static final int TYPE_NEW = 0;
    /**
     * 最热
     */
    public static final int TYPE_HOT = 1;

    /**
     * Side codes, sent as the "pros" request parameter and stored in currentSelection; -1 there
     * means no comment is selected.
     */
    public static final int POSITIVE_SIDE = 1;
    public static final int NEGATIVE_SIDE = 0;
    /**
     * onActivityResult acts only on the positive code, and only when the result is RESULT_OK.
     */
    public static final int POSITIVE_REQUEST_CODE = 100;
    public static final int NEGATIVE_REQUEST_CODE = 110;


    private TextView backView;
    private TextView shareView;
    private TextView descView;
    private ImageView listenAudio;
    private ImageView normalPIcon;
    private ImageView bigPIcon;
    private TextView blpRateView;
    private View llBrNormal;
    private View llBrPraise;
    private RecordImageView toPInsert;
    private RecordImageView toNInsert;
    private TextView brnUpSize;
    private TextView sName;
    private TextView bsName;
    private TextView bsRate;
    private ProgressBar sProgressBar;
    private CircleProgressBar cPlayBar;
    private ImageView bcSubject2;
    private ImageView brnUpView;
    private ImageView delArgue;
    private TextView statusView;
    private TextView brnRateView;
    private TextView brnDescView;
    private TextView blpDescView;
    private View mTopParent;
    private ProgressBar mBickerProgress;

    /**
     * Holds the topic counts plus both comment lists. The adapters are built over its list
     * objects, so the request callbacks change those lists in place and then notify.
     */
    private BickerInfo bicker = new BickerInfo();
    /**
     * -1 until a comment is tapped or a recording ends; after that it decides which side praise,
     * publish and delete act on.
     */
    private int currentSelection = -1;
    /**
     * Sort order sent as the "hot" parameter; a tap on the status view or an over-pull of the
     * header flips it between TYPE_HOT and TYPE_NEW.
     */
    private int status = TYPE_HOT;

    private ScalingRunnable mScalingRunnable;
    private AlertDialog mRecordDialog;
    private ProgressDialog mLoadDialog;
    private ImageView dstartIcon;
    private AudioPlayCircleView dCircleView;
    private View imageParent;
    private ImageView imageView;
    private RecyclerView positiveRCV;
    private RecyclerView negativeRCV;
    private BickerDetailAdapter mPAdapter;
    private BickerDetailAdapter mNAdapter;
    private CustomLayoutManager pCLManager;
    private CustomLayoutManager nCLManager;
    private int pOffSet;
    private int nOffSet;
    /**
     * Aid of the comment now playing; playArgue compares against it to treat a second tap on the
     * same item as stop.
     */
    private int lastAid;
    /**
     * Set once from the launching intent, and read by every request for the house and homeland
     * ids.
     */
    private CardInfo card;
    private AQuery mQuery;
    private Animation rotateAnim;
    /**
     * Author uid and comment id of the selected comment, used by the profile and delete actions;
     * null and 0 mean nothing is selected.
     */
    private String selectUid;
    private int selectAid;
    /**
     * Tells which list the finger last touched, so only that list's scroll is mirrored onto the
     * other one.
     */
    boolean pScrolling = false;
    boolean nScrolling = false;
    private RecyclerView.OnScrollListener mPScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads the next positive page once scrolling stops with the viewport bottom at or
            // past the content end. Example: scrolledY 1200 plus height 800 against content 2000
            // triggers a load.
            if (pCLManager.getState().getScrolledY() + pCLManager.getHeight() >= pCLManager.getState().getContentHeight()
                    && newState == RecyclerView.SCROLL_STATE_IDLE) {
                requestDetailSupport(false, 1);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Mirrors this list's scroll onto the opposing list only while scrolledY is strictly
            // inside the scrollable range, so the clamped overscroll at either end is not copied
            // across.
            if (pScrolling
                    && pCLManager.getState().getScrolledY() > 0
                    && pCLManager.getState().getScrolledY() < (pCLManager.getState().getContentHeight() - positiveRCV
                    .getHeight())) {
                negativeRCV.scrollBy(0, dy);
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    /**
     * Same paging and mirroring as the positive listener, with the roles of the two lists swapped.
     */
    private RecyclerView.OnScrollListener mNScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if ((nCLManager.getState().getScrolledY() + nCLManager.getHeight()) >= nCLManager.getState().getContentHeight()
                    && newState == RecyclerView.SCROLL_STATE_IDLE) {
                requestDetailSupport(false, 0);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (nScrolling
                    && nCLManager.getState().getScrolledY() > 0
                    && nCLManager.getState().getScrolledY() < (nCLManager.getState().getContentHeight() - negativeRCV
                    .getHeight())) {
                positiveRCV.scrollBy(0, dy);
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * The view is built and the card read first, because all three requests take their ids from
     * card; each side's list then starts from offset 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bicker_detail);

        mQuery = new AQuery(this);
        initView();
        setClick();
        requestBicker();
        requestDetailSupport(true, 0);
        requestDetailSupport(true, 1);
    }

    /**
     * Puts the screen back in its unselected state: it renders the topic header and both support
     * rates, then swaps the bottom bar from the praise panel back to the normal one.
     */
    private void fillData() {
        descView.setText(bicker.getBickerTitle());
        blpDescView.setText(bicker.getPositiveCon());
        if (bicker.getAudioId() > 0) {
            listenAudio.setVisibility(View.VISIBLE);
        } else {
            listenAudio.setVisibility(View.GONE);
        }
        // The publisher icon is asked for at a third of the screen width, whether it goes into the
        // small or the large slot.
        String iconUrl = BitmapUtil.getPicUrl(card.getUserInfo().getHeadFace(), SolralixSeoulApplication.screenWidth / 3,
                "png");
        // With a topic picture, the header shows that picture plus the small circular icon.
        // Without one, the header shows only the big icon and is shortened to 37/75 of the screen
        // width, for example 1080 px wide gives 532 px instead of the 648 px set in initView.
        if (bicker.getBickerMid() > 0) {
            String url = BitmapUtil.getPicUrl(String.valueOf(bicker.getBickerMid()), SolralixSeoulApplication.screenWidth,
                    "png");
            Picasso.with(this).load(url).placeholder(R.drawable.default_gray_bg_shap).into(imageView);
            Picasso.with(this).load(iconUrl).transform(SolralixSeoulApplication.mCircleTransformation).placeholder(R
                    .drawable.default_head).into
                    (normalPIcon);
            bigPIcon.setVisibility(View.GONE);
            normalPIcon.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(this).load(iconUrl).transform(SolralixSeoulApplication.mCircleTransformation).placeholder(R
                    .drawable.default_head).into
                    (bigPIcon);
            imageParent.getLayoutParams().height = SolralixSeoulApplication.screenWidth * 37 / 75;
            bigPIcon.setVisibility(View.VISIBLE);
            normalPIcon.setVisibility(View.GONE);
        }
        // The header progress bar always shows the positive share, so the bar's split matches the
        // two rate labels.
        int pRate = getCurrentRate(1);
        mBickerProgress.setProgress(getCurrentRate(1));
        blpRateView.setText("支持率：" + pRate + "%");

        brnDescView.setText(bicker.getOpposeCon());
        int nRate = getCurrentRate(0);
        brnRateView.setText("支持率：" + nRate + "%");
        llBrNormal.setVisibility(View.VISIBLE);
        llBrPraise.setVisibility(View.GONE);

    }

    /**
     * Returns a whole percentage from 0 to 100 for the given side, with posts and praise counts on
     * each side summed together.
     */
    private int getCurrentRate(int selection) {
        int rate;
        // The total of zero is caught below, so an empty topic shows 0% on both sides instead of
        // dividing by zero.
        int total = bicker.getOpposeCount() + bicker.getOpposeLandCount() + bicker.getPostiveLandCount() + bicker.getPostiveCount();
        if (total == 0) {
            rate = 0;
        } else {
            // Integer division rounds the positive share down. Example: positive 1+0 and opposing
            // 1+1 give total 3, so positive is 33 and opposing is 67.
            rate = (bicker.getPostiveCount() + bicker.getPostiveLandCount()) * 100 / total;
            // Opposing is the complement of positive, except that it is forced to 0 when the
            // opposing side has no posts and no praise.
            if (selection != POSITIVE_SIDE) {
                if (bicker.getOpposeCount() == 0 && bicker.getOpposeLandCount() == 0) {
                    rate = 0;
                } else {
                    rate = 100 - rate;
                }
            }
        }
        return rate;
    }
    /**
     * Reloads the topic summary by house and homeland id; the summary is taken from the "house8"
     * object of the reply and copied into bicker before the header is redrawn.
     */
    private void requestBicker() {
        String url = "http://api.argueapp.example/m8/argue/house.json";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", card.getId());
        params.put("homelandId", String.valueOf(card.getDomainInfo().getId()));

        url = HttpUtil.buildURL(params, url);
        dLog.i(getClass().getName(), "bicker:" + url);

        mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                // The callback touches views, so it needs a status of 200 and a non-null body
                // before it acts; any other reply is ignored without a message.
                if (object.getStatus() == 200 && object.getAvailableJsonObject() != null) {
                    JSONObject jHouse = object.getAvailableJsonObject().optJSONObject("house8");
                    if (jHouse != null) {
                        bicker.fillThis(jHouse);
                        fillData();
                    }
                }
            }
        }, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }
        });
    }

    /**
     * Fetches one page of 25 comments for one side. isRefresh restarts that side at offset 0 and
     * replaces its list; otherwise the page is appended to the list.
     */
    private void requestDetailSupport(final boolean isRefresh, final int pORn) {
        // Only the requested side's offset is reset, so refreshing one side leaves the other
        // side's paging where it was.
        if (isRefresh) {
            if (pORn == POSITIVE_SIDE) {
                pOffSet = 0;
            }
            if (pORn == NEGATIVE_SIDE) {
                nOffSet = 0;
            }
        }
        String url = "https://api.argueapp.example/m8/argue/argueList.json";
        HashMap<String, String> params = new HashMap<>();
        params.put("homelandId", String.valueOf(card.getDomainInfo().getId()));
        params.put("houseId", card.getId());
        // Each side pages on its own counter. Example: after a first page of 25 positive items,
        // the next positive request sends offset 25.
        params.put("offset", pORn == NEGATIVE_SIDE ? String.valueOf(nOffSet) : String.valueOf(pOffSet));
        params.put("pagesize", "25");
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());
        params.put("pros", String.valueOf(pORn));
        params.put("hot", String.valueOf(status));

        url = HttpUtil.buildURL(params, url);
        // log only the path, the query carries the session token
        dLog.i(getClass().getName(), "list:" + url.split("\\?")[0]);

        mQuery.ajax(url, BickerArgueRequest.class, new AjaxCallback<BickerArgueRequest>() {
            @Override
            public void callback(String url, BickerArgueRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                // Any status other than 200 only shows a network toast and leaves the lists and
                // offsets unchanged.
                if (object.getStatus() == 200) {
                    int size = object.getArgues().size();
                    // The list notifications are let through again only when the header is back at
                    // its resting width, so that notifying does not disturb a header that is still
                    // stretched.
                    if (mHeaderWidth == imageParent.getWidth()) {
                        pCLManager.setScrolling(false);
                        nCLManager.setScrolling(false);
                    }
                    // A refresh of either side clears the selection in both adapters, because the
                    // stored click position would no longer match the replaced list.
                    if (pORn == NEGATIVE_SIDE) {
                        if (isRefresh) {
                            mPAdapter.clearSelect();
                            mNAdapter.clearSelect();
                            bicker.getOpposeBickers().clear();
                        }
                        // The offset grows by the number of items actually returned, so a short
                        // last page does not move the next request past the end.
                        nOffSet += size;
                        bicker.getOpposeBickers().addAll(object.getArgues());
                        // While the layout manager reports scrolling, the data is stored but not
                        // redrawn; the redraw happens when the header's spring-back animation
                        // finishes.
                        if (!nCLManager.getScrolling()) {
                            mNAdapter.notifyDataSetChanged();
                        }
                    } else if (pORn == POSITIVE_SIDE) {
                        if (isRefresh) {
                            mPAdapter.clearSelect();
                            mNAdapter.clearSelect();
                            bicker.getPostiveBickers().clear();
                        }
                        pOffSet += size;
                        bicker.getPostiveBickers().addAll(object.getArgues());
                        if (!nCLManager.getScrolling()) {
                            mPAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Reached only for a side code other than 0 or 1; the code is shown in the
                        // toast.
                        Toast.makeText(SolralixSeoulApplication.app, "请求辩方状态异常" + pORn, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SolralixSeoulApplication.app, "网络链接异常", Toast.LENGTH_SHORT).show();
                }
            }
        }, new BickerArgueRequest());
    }

    /**
     * Toggles the current user's praise on one comment. It sends "1" when the comment is not yet
     * praised and "0" when it is, on the side held in currentSelection.
     */
    private void addSelectLandCount(final BickerArgue argue) {
        String url = "https://api.argueapp.example/m8/argue/v/laud.json";
        HashMap<String, String> params = new HashMap<>();
        params.put("homelandId", String.valueOf(card.getDomainInfo().getId()));
        params.put("houseId", card.getId());
        params.put("argueId", String.valueOf(argue.getId()));
        params.put("theUid", argue.getUser().getUid());
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());
        params.put("pros", String.valueOf(currentSelection));
        params.put("laud", argue.getHasLaud() == 0 ? "1" : "0");

        url = HttpUtil.buildURL(params, url);
        dLog.i(getClass().getName(), "praise:" + url.split("\\?")[0]);

        mQuery.ajax(url, BickerArguePraiseRequest.class, new AjaxCallback<BickerArguePraiseRequest>() {
            @Override
            public void callback(String url, BickerArguePraiseRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                // On 200, the new praise count goes to the list item at the adapter's last clicked
                // position, and that list is redrawn.
                if (object.getStatus() == 200) {
                    BickerInfo bi = object.getBicker();
                    BickerArgue ba = object.getArgue();
                    if (currentSelection == POSITIVE_SIDE) {
                        bicker.getPostiveBickers().get(mPAdapter.getLastClickP()).setLaudCount(ba.getLaudCount());
                        pCLManager.setScrolling(false);
                        mPAdapter.notifyDataSetChanged();
                    } else {
                        bicker.getOpposeBickers().get(mNAdapter.getLastClickP()).addLaudCount(ba.getLaudCount());
                        nCLManager.setScrolling(false);
                        mNAdapter.notifyDataSetChanged();
                    }

                    // The topic totals are copied only when the reply includes them. In that case
                    // the argue object also takes the new count and a flipped praise flag, and the
                    // bottom bar is redrawn from it.
                    if (bi != null) {
                        bicker.setOpposeCount(bi.getOpposeCount());
                        bicker.setOpposeLandCount(bi.getOpposeLandCount());
                        bicker.setPostiveCount(bi.getPostiveCount());
                        bicker.setPostiveLandCount(bi.getPostiveLandCount());
                        bicker.setVoteCount(bi.getVoteCount());

                        argue.setLaudCount(ba.getLaudCount());
                        argue.setHasLaud(argue.getHasLaud() == 0 ? 1 : 0);
                        bottomShowing(argue);
                    }

                }
            }
        }, new BickerArguePraiseRequest());

    }

    /**
     * Publishes an uploaded recording as a comment on the current side. changeId is sent as
     * "distortionId"; the recording path sends "0", and the picker result sends the type it
     * returned.
     */
    public void publishArgue(final MediaInfo media, String changeId) {
        String url = "https://api.argueapp.example/m8/argue/v/pubArgue.json";
        HashMap<String, String> params = new HashMap<>();
        params.put("homelandId", String.valueOf(card.getDomainInfo().getId()));
        params.put("duration", String.valueOf(media.getDuration()));
        // The media id comes from application-wide state, not from the media argument.
        params.put("aid", SolralixSeoulApplication.uploadMid);
        params.put("houseId", card.getId());
        params.put("planetType", "8");
        params.put("pros", String.valueOf(currentSelection));
        params.put("distortionId", changeId);
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());

        url = HttpUtil.buildURL(params, url);
        dLog.i(getClass().getName(), "publish:" + url.split("\\?")[0]);

        mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                // On success the topic summary is re-read from the reply, and both lists restart
                // from offset 0 so the new comment can appear.
                if (object.getStatus() == 200) {
                    JSONObject jHouse = object.getAvailableJsonObject().optJSONObject("house8");
                    if (jHouse != null) {
                        bicker.fillThis(jHouse);
                        fillData();
                    }
                    requestDetailSupport(true, 0);
                    requestDetailSupport(true, 1);
                    Toast.makeText(SolralixSeoulApplication.app, "评论成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SolralixSeoulApplication.app, "发布评论失败", Toast.LENGTH_SHORT).show();
                }
                // The upload dialog is dismissed whether publishing succeeded or failed.
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
            }
        }, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }
        });
    }

    /**
     * Uploads a fresh recording from one of the record buttons, shows a progress dialog during the
     * upload, and chains into publishArgue when the upload completes.
     */
    private void handleUploadArgue(RecordImageView rtv) {
        // Any playback, such as a preview from the send dialog, is stopped before uploading.
        if (MediaManager.getInstance().isPlaying()) {
            MediaManager.getInstance().stopMediaPlayer();
        }
        mLoadDialog = new ProgressDialog(this);
        mLoadDialog.setMessage("上传中，请稍后...");
        mLoadDialog.show();
        final MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setUrl(rtv.getRecordFilePath());
        MediaInfo.fillMediaInfo(mediaInfo, rtv.getRecordFilePath());
        // The recording goes up as "wav". A failure only closes the dialog and toasts, while
        // completion hands the same MediaInfo to publishArgue.
        SolralixSeoulApplication.uploadAudioWithMid(mediaInfo, "wav", "21454545153", new UploadListener() {
            @Override
            public void onUploading(UploadTask uploadTask) {
            }

            @Override
            public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
                Toast.makeText(SolralixSeoulApplication.app, "上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUploadComplete(UploadTask uploadTask) {
                publishArgue(mediaInfo, "0");
            }

            @Override
            public void onUploadCancelled(UploadTask uploadTask) {
            }
        });
    }

    /**
     * One handler serves every clickable view registered in setClick, and dispatches on the view
     * id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_listen_audio:
                playBickerAudio();
                break;
            case R.id.tv_back:
                if (!handleBack()) {
                    finish();
                }
                break;
            case R.id.tv_share:
                Intent intent = new Intent(BickerDetailActivity.this, CommonShareActivity.class);
                // A snapshot of the top area is written to a file, and its path travels with the
                // card, so the share screen can show the header image.
                intent.putExtra("entity", card);
                if (mTopParent != null) {
                    mTopParent.setDrawingCacheEnabled(true);
                    String path = BitmapUtil.saveBitmap(mTopParent.getDrawingCache(false), 60, "");
                    intent.putExtra("share_image_path", path);
                    mTopParent.setDrawingCacheEnabled(false);
                }
                startActivity(intent);
                break;
            case R.id.tv_status_desc:
                // Flipping the sort reloads both lists from offset 0 with the new "hot" value.
                status = status == TYPE_NEW ? TYPE_HOT : TYPE_NEW;
                requestDetailSupport(true, 0);
                requestDetailSupport(true, 1);
                break;
            case R.id.iv_bb:
                toSelectMainPage();
                break;
            // Both praise views require login first; the login callback then praises the item last
            // clicked on whichever side is selected, and does nothing when no side is selected.
            case R.id.tv_praise_desc:
            case R.id.tv_praise_size:
                LoginHelper.login(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSelection == POSITIVE_SIDE) {
                            BickerArgue argue = bicker.getPostiveBickers().get(mPAdapter.getLastClickP());
                            addSelectLandCount(argue);
                        } else if (currentSelection == NEGATIVE_SIDE) {
                            BickerArgue argue = bicker.getOpposeBickers().get(mNAdapter.getLastClickP());
                            addSelectLandCount(argue);
                        }
                    }
                });
                break;
            // Deletion happens only after the confirm dialog's positive button.
            case R.id.iv_delete_argue:
                DialogUtils.buildEnsureDialog(this, "提示", "确定要删除这条评论吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteArgue();
                    }
                }).show();
                break;
        }
    }

    /**
     * Plays the topic's own audio, built from the audio id with an ".mp3" suffix. It reuses the
     * card's MediaInfo object with looping set to 0.
     */
    private void playBickerAudio() {
        String audioUrl = InitRequest.BASE_AUDIO_URL + bicker.getAudioId() + ".mp3";
        MediaInfo info = card.getMediaInfo();
        info.setMediaType(MediaType.MEDIA_TYPE_VOICE);
        info.setLoopValue(0);
        info.setUrl(audioUrl);
        // If something is already playing, the URL is handed straight to play without adding a
        // listener or changing the icon.
        if (MediaManager.getInstance().isPlaying()) {
            MediaManager.getInstance().play(this, info);
        } else {
            // Otherwise a listener is added that turns the icon back to play on end or pause, and
            // the icon is set to stop once playback starts.
            MediaManager.getInstance().addPlayListener(new MediaPlayListener() {
                @Override
                public void playEnd(MediaInfo mediaInfo) {
                    super.playEnd(mediaInfo);
                    listenAudio.setImageResource(R.drawable.record_icon_play);
                }

                @Override
                public void playPause(MediaInfo mediaInfo) {
                    super.playPause(mediaInfo);
                    listenAudio.setImageResource(R.drawable.record_icon_play);
                }
            });
            MediaManager.getInstance().play(this, info);
            listenAudio.setImageResource(R.drawable.record_icon_stop);
        }
    }

    /**
     * Deletes the selected comment on the server. On success it removes the comment at the
     * adapter's last clicked position on the current side and returns the screen to its unselected
     * state.
     */
    private void deleteArgue() {
        // selectAid is 0 after any deselect, so this guard also covers a tap on delete with no
        // comment selected.
        if (selectAid <= 0) {
            Toast.makeText(SolralixSeoulApplication.app, "该评论不存在", Toast.LENGTH_SHORT).show();
        } else {

            String url = "https://api.argueapp.example/m8/house/v/del-argue";
            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(selectAid));
            params.put("homelandId", String.valueOf(card.getDomainInfo().getId()));
            params.put("houseId", card.getId());
            params.put("token", SolralixSeoulApplication.userInfo.getToken());
            params.put("uid", SolralixSeoulApplication.userInfo.getUid());
            url = HttpUtil.buildURL(params, url);
            mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
                @Override
                public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                    super.callback(url, object, status);
                    // Besides removing the item, the side's post count and paging offset both drop
                    // by one, so the rates stay consistent and the next page does not skip a
                    // comment.
                    if (object.getStatus() == 200) {
                        if (currentSelection == NEGATIVE_SIDE) {
                            bicker.getOpposeBickers().remove(mNAdapter.getLastClickP());
                            mNAdapter.clearSelect();
                            nCLManager.setScrolling(false);
                            mNAdapter.notifyDataSetChanged();
                            bicker.setOpposeCount(bicker.getOpposeCount() - 1);
                            nOffSet--;
                        } else {
                            bicker.getPostiveBickers().remove(mPAdapter.getLastClickP());
                            mPAdapter.clearSelect();
                            pCLManager.setScrolling(false);
                            mPAdapter.notifyDataSetChanged();
                            bicker.setPostiveCount(bicker.getPostiveCount() - 1);
                            pOffSet--;
                        }
                        // Clears the same selection state as a repeat tap in playArgue, and also
                        // resets the accumulated progress time.
                        MediaVoiceManager.getInstance().stopMedia();
                        lastAid = 0;
                        currentSelection = -1;
                        selectUid = null;
                        selectAid = 0;
                        hasUpdateTime = 0;
                        fillData();

                    } else {
                        Toast.makeText(SolralixSeoulApplication.app, "删除失败" + object.getStatus(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new BaseJsonRequest() {
                @Override
                public void parse(JSONObject json) {
                    parseBaseConstructure(json);
                }
            });
        }
    }

    /**
     * Opens the profile of the selected comment's author in StubActivity hosting MineFragment; a
     * null selectUid means nothing is selected.
     */
    private void toSelectMainPage() {
        if (selectUid == null) {
            Toast.makeText(SolralixSeoulApplication.app, "用户异常", Toast.LENGTH_SHORT).show();
        } else {
            // The fragment gets one request type when the author is the signed-in user and a
            // different one for anyone else.
            if (SolralixSeoulApplication.userInfo.getUid().equals(selectUid)) {
                Intent intent = new Intent(this, StubActivity.class);
                Bundle b = new Bundle();
                b.putInt(MineFragment.REQUEST_TYPE, 100);
                b.putString(MineFragment.USER_ID, selectUid);
                intent.putExtra("bundle", b);
                intent.putExtra("fragment", MineFragment.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, StubActivity.class);
                Bundle b = new Bundle();
                b.putInt(MineFragment.REQUEST_TYPE, 101);
                b.putString(MineFragment.USER_ID, selectUid);
                intent.putExtra("bundle", b);
                intent.putExtra("fragment", MineFragment.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Handles a recording returned by another screen: it checks the file and then uploads it as
     * "mp3", publishing it with the returned change type id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, another request code or a non-OK result is ignored without a message.
        if (data != null) {
            if (requestCode == POSITIVE_REQUEST_CODE && resultCode == RESULT_OK) {
                String sendVoiceFilePath = data.getStringExtra("audio_file_name");
                long voiceTime = data.getLongExtra("audio_file_time", 0);
                int videoFileDuration = data.getIntExtra("audio_file_duration", 0);
                final String changeTypeId = data.getStringExtra("audio_change_type");
                // A missing path, a missing file and an empty file each stop here with a toast;
                // only a non-empty existing file is uploaded.
                if (!TextUtils.isEmpty(sendVoiceFilePath)) {
                    File audioFile = new File(sendVoiceFilePath);
                    if (!audioFile.exists()) {
                        Toast.makeText(SolralixSeoulApplication.app, "您选择的文件不存在！", Toast.LENGTH_SHORT).show();
                    } else if (audioFile.length() == 0) {
                        Toast.makeText(SolralixSeoulApplication.app, "不能上传空文件!", Toast.LENGTH_SHORT).show();
                    } else {
                        final MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.setUrl(sendVoiceFilePath);
                        mediaInfo.setFileCreateTime(voiceTime);
                        MediaInfo.fillMediaInfo(mediaInfo, sendVoiceFilePath);
                        mediaInfo.setDuration(videoFileDuration);
                        // Unlike handleUploadArgue, this path shows no progress dialog, and a
                        // failed upload only toasts.
                        SolralixSeoulApplication.uploadAudioWithMid(mediaInfo, "mp3", "21454545153", new UploadListener() {
                            @Override
                            public void onUploading(UploadTask uploadTask) {
                            }

                            @Override
                            public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
                                Toast.makeText(SolralixSeoulApplication.app, "上传失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onUploadComplete(UploadTask uploadTask) {
                                publishArgue(mediaInfo, changeTypeId);
                            }

                            @Override
                            public void onUploadCancelled(UploadTask uploadTask) {
                            }
                        });
                    }
                } else {
                    Toast.makeText(SolralixSeoulApplication.app, "您选择的文件不存在！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Wires every listener. Each list gets both the touch listener, which drives the header zoom,
     * and its scroll listener, which handles paging and mirroring.
     */
    private void setClick() {
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        listenAudio.setOnClickListener(this);
        llBrNormal.setOnClickListener(this);
        bcSubject2.setOnClickListener(this);
        brnUpView.setOnClickListener(this);
        brnUpSize.setOnClickListener(this);
        delArgue.setOnClickListener(this);
        statusView.setOnClickListener(this);
        // Both lists feed onTouch, which tells them apart by view id to decide which one leads the
        // scroll mirroring.
        positiveRCV.setOnTouchListener(this);
        negativeRCV.setOnTouchListener(this);
        positiveRCV.addOnScrollListener(mPScrollListener);
        negativeRCV.addOnScrollListener(mNScrollListener);
        // When a positive recording ends, the side is fixed to positive before the send dialog is
        // built, because publishArgue later reads currentSelection.
        toPInsert.setRecordListener(new RecordImageView.RecordListener() {
            @Override
            public void recordEnd(String filePath) {
                currentSelection = POSITIVE_SIDE;
                // The dialog callbacks preview the recording, send it after login, and stop any
                // playing audio, in that order of arguments.
                mRecordDialog = DialogUtils.buildAppointDialog(BickerDetailActivity.this, "发射", String.valueOf(toPInsert
                        .getRecordTime()), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playRivRecord(toPInsert);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginHelper.login(BickerDetailActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                handleUploadArgue(toPInsert);
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback is stopped only if something is playing.
                        if (MediaManager.getInstance().isPlaying()) {
                            MediaManager.getInstance().stopMediaPlayer();
                        }
                    }
                });
            }
        });
        // Same dialog flow as the positive button, with the side fixed to negative.
        toNInsert.setRecordListener(new RecordImageView.RecordListener() {
            @Override
            public void recordEnd(String filePath) {
                currentSelection = NEGATIVE_SIDE;
                mRecordDialog = DialogUtils.buildAppointDialog(BickerDetailActivity.this, "发射", String.valueOf(toNInsert
                        .getRecordTime()), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playRivRecord(toNInsert);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginHelper.login(BickerDetailActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                handleUploadArgue(toNInsert);
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MediaManager.getInstance().isPlaying()) {
                            MediaManager.getInstance().stopMediaPlayer();
                        }
                    }
                });
            }
        });
    }

    /**
     * Toggles the preview of a recording inside the send dialog. The play icon and the circle
     * progress view are looked up from the dialog's window each time playback starts, so
     * mRecordDialog must already exist.
     */
    private void playRivRecord(RecordImageView rtv) {
        // A second tap while audio plays stops it and resets the dialog views found by the earlier
        // start.
        if (MediaManager.getInstance().isPlaying()) {
            MediaManager.getInstance().stopMediaPlayer();
            dCircleView.stopPlay();
            dstartIcon.setImageResource(R.drawable.record_icon_play);
        } else {
            final MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setUrl(rtv.getRecordFilePath());
            dLog.i("BickerDetailActivity", "播放录音:" + mediaInfo.getUrl());
            mediaInfo.setMediaType(MediaType.MEDIA_TYPE_VOICE);
            mediaInfo.setLoopValue(0);
            View dialogView = mRecordDialog.getWindow().getDecorView();
            dstartIcon = (ImageView) dialogView.findViewById(R.id.iv_start);
            dCircleView = (AudioPlayCircleView) dialogView.findViewById(R.id.circle_play_bar);

            // The listener drives the circle view and the icon from start and end events; on end
            // it also stops the player explicitly.
            MediaManager.getInstance().addPlayListener(new MediaPlayListener() {
                @Override
                public void playStart(MediaInfo mediaInfo) {
                    super.playStart(mediaInfo);
                    dCircleView.startPlay();
                    dstartIcon.setImageResource(R.drawable.record_icon_stop);
                }

                @Override
                public void playEnd(MediaInfo mediaInfo) {
                    super.playEnd(mediaInfo);
                    MediaManager.getInstance().stopMediaPlayer();
                    dCircleView.stopPlay();
                    dstartIcon.setImageResource(R.drawable.record_icon_play);
                }

                @Override
                public void playFail(MediaInfo mediaInfo, String errorString) {
                    super.playFail(mediaInfo, errorString);
                }
            });
            MediaManager.getInstance().play(BickerDetailActivity.this, mediaInfo);
        }
    }

    /**
     * Binds the views through AQuery, builds both lists and their adapters, and reads the card
     * from the intent. It has to run before setClick and the requests, which all use these fields.
     */
    private void initView() {
        backView = mQuery.id(R.id.tv_back).getTextView();
        shareView = mQuery.id(R.id.tv_share).getTextView();
        descView = mQuery.id(R.id.tv_bicker_desc).getTextView();
        listenAudio = mQuery.id(R.id.iv_listen_audio).getImageView();
        normalPIcon = mQuery.id(R.id.iv_publish_icon_normal).getImageView();
        bigPIcon = mQuery.id(R.id.iv_publish_icon_big).getImageView();
        mTopParent = mQuery.id(R.id.ll_top_parent).getView();
        imageParent = mQuery.id(R.id.ll_image_parent).getView();
        imageView = mQuery.id(R.id.iv_icon).getImageView();
        // Starting header height is 3/5 of the screen width; fillData may change it to 37/75 when
        // the topic has no picture.
        imageParent.getLayoutParams().height = SolralixSeoulApplication.screenWidth * 3 / 5;
        positiveRCV = (RecyclerView) mQuery.id(R.id.rcv_positive).getView();
        negativeRCV = (RecyclerView) mQuery.id(R.id.rcv_negative).getView();
        statusView = mQuery.id(R.id.tv_status_desc).getTextView();
        blpDescView = mQuery.id(R.id.tv_positive_desc).getTextView();
        blpRateView = mQuery.id(R.id.tv_positive_rate).getTextView();
        brnDescView = mQuery.id(R.id.tv_negative_desc).getTextView();
        brnRateView = mQuery.id(R.id.tv_negative_rate).getTextView();
        sProgressBar = mQuery.id(R.id.bar_select).getProgressBar();
        cPlayBar = (CircleProgressBar) mQuery.id(R.id.circle_play_bar).getView();
        sName = mQuery.id(R.id.tv_publisher_name).getTextView();
        bcSubject2 = mQuery.id(R.id.iv_bb).getImageView();
        brnUpView = mQuery.id(R.id.tv_praise_desc).getImageView();
        brnUpSize = mQuery.id(R.id.tv_praise_size).getTextView();
        delArgue = mQuery.id(R.id.iv_delete_argue).getImageView();
        llBrNormal = mQuery.id(R.id.rl_bottom_normal).getView();
        llBrPraise = mQuery.id(R.id.ll_bottom_praise).getView();
        bsName = mQuery.id(R.id.tv_bottom_select_name).getTextView();
        bsRate = mQuery.id(R.id.tv_bottom_select_rate).getTextView();
        toPInsert = (RecordImageView) mQuery.id(R.id.iv_positive_insert).getView();
        toNInsert = (RecordImageView) mQuery.id(R.id.iv_negative_insert).getView();
        mBickerProgress = mQuery.id(R.id.bar_bicker_percent).getProgressBar();

        // Each list gets its own CustomLayoutManager; the casts below rely on this type for the
        // scroll-state and scrolling-flag calls.
        positiveRCV.setLayoutManager(new CustomLayoutManager(4, this));
        negativeRCV.setLayoutManager(new CustomLayoutManager(4, this));


        // When the intent carries a card, the topic is drawn immediately from its cached
        // BickerInfo, before the network reply arrives.
        Intent intent = getIntent();
        if (intent != null) {
            card = (CardInfo) intent.getSerializableExtra(ARG_BICKER_ENTITY);
            if (card != null) {
                bicker = card.getBickerInfo();
                fillData();
            }
        }
        // Tapping an item fixes the side, starts or stops playback, and clears the other adapter's
        // selection, so at most one side shows a selected item.
        mPAdapter = new BickerDetailAdapter(this, bicker.getPostiveBickers(), new BickerDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BickerArgue argue) {
                currentSelection = POSITIVE_SIDE;
                playArgue(argue);
                mNAdapter.clearSelect();
            }
        });
        mNAdapter = new BickerDetailAdapter(this, bicker.getOpposeBickers(), new BickerDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BickerArgue argue) {
                currentSelection = NEGATIVE_SIDE;
                playArgue(argue);
                mPAdapter.clearSelect();
            }
        });

        positiveRCV.setAdapter(mPAdapter);
        negativeRCV.setAdapter(mNAdapter);

        // The managers are kept in fields because the scroll listeners, request callbacks and zoom
        // code all read their state.
        pCLManager = (CustomLayoutManager) positiveRCV.getLayoutManager();
        nCLManager = (CustomLayoutManager) negativeRCV.getLayoutManager();

        // The rotation animation spins the author avatar while a comment plays; the linear
        // interpolator keeps the spin at constant speed.
        mScalingRunnable = new ScalingRunnable();
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
        rotateAnim.setInterpolator(lir);
    }

    /**
     * A tap on the comment that is already playing stops it and deselects; a tap on any other
     * comment plays it and shows the praise bar for it.
     */
    private void playArgue(BickerArgue argue) {

        // Stopping keeps the elapsed time: the time since playStart is added to hasUpdateTime. For
        // example 3000 ms already stored plus 2000 ms more gives 5000.
        if (lastAid == argue.getAid()) {
            MediaVoiceManager.getInstance().stopMedia();
            lastAid = 0;
            currentSelection = -1;
            selectUid = null;
            selectAid = 0;
            hasUpdateTime = (int) (SystemClock.uptimeMillis() - lastUpdateTime) + hasUpdateTime;
            fillData();
        } else {
            MediaInfo media = new MediaInfo();
            media.setDuration(argue.getDuration());
            // Comment audio is addressed by its aid appended to the base audio URL, with no file
            // suffix.
            media.setUrl(InitRequest.BASE_AUDIO_URL + argue.getAid());
            media.setMediaType(MediaType.MEDIA_TYPE_VOICE);
            media.setLoopValue(0);
            // This first listener toasts on completion and stops the avatar spin.
            MediaVoiceManager.getInstance().addMediaPlayerListener(new MediaPlayListener() {
                @Override
                public void playEnd(MediaInfo mediaInfo) {
                    super.playEnd(mediaInfo);
                    Toast.makeText(SolralixSeoulApplication.app, "播放完成", Toast.LENGTH_SHORT).show();
                    bcSubject2.clearAnimation();
                }
            });
            MediaVoiceManager.getInstance().play(media);
            // Registered after play is called, this listener records the start time, starts the 20
            // ms progress ticker and starts the avatar spin when playback begins.
            MediaVoiceManager.getInstance().addMediaPlayerListener(new MediaPlayListener() {
                @Override
                public void playStart(MediaInfo mediaInfo) {
                    lastUpdateTime = SystemClock.uptimeMillis();
                    cPlayBar.post(updatePlayBarRunnable);
                    bcSubject2.startAnimation(rotateAnim);
                    super.playStart(mediaInfo);
                }

                @Override
                public void playEnd(MediaInfo mediaInfo) {
                    if (bcSubject2 != null && rotateAnim != null && rotateAnim.hasStarted()) {
                        bcSubject2.clearAnimation();
                    }
                    super.playEnd(mediaInfo);
                }
            });
            // A new comment starts its progress from zero. The maximum is the duration in
            // milliseconds, for example 15 s gives 15000.
            hasUpdateTime = 0;
            cPlayBar.setMaxProgress(argue.getDuration() * 1000);
            lastAid = argue.getAid();
            if (argue.getUser() != null)
                selectUid = argue.getUser().getUid();
            selectAid = argue.getId();
            // Selection fields are set before the bottom bar is drawn, because bottomShowing reads
            // currentSelection for the side name and rate.
            bottomShowing(argue);
        }
    }

    /**
     * Replaces the normal bottom bar with the praise panel for one comment, showing its side,
     * rate, author, avatar, praise count and praise state.
     */
    private void bottomShowing(BickerArgue argue) {
        llBrNormal.setVisibility(View.GONE);
        llBrPraise.setVisibility(View.VISIBLE);
        // Delete is offered to the comment's author, the domain master and any user whose
        // inside-user flag is 1.
        if (SolralixSeoulApplication.userInfo.getUid().equals(argue.getUser().getUid())
                || SolralixSeoulApplication.userInfo.getUid().equals(card.getDomainInfo().getDomainMaster().getUid())
                || SolralixSeoulApplication.userInfo.getInSideUser() == 1) {
            delArgue.setVisibility(View.VISIBLE);
        } else {
            delArgue.setVisibility(View.GONE);
        }
        // Any value other than POSITIVE_SIDE, including -1, shows the opposing side's name.
        if (currentSelection == POSITIVE_SIDE) {
            bsName.setText(bicker.getPositiveCon());
        } else {
            bsName.setText(bicker.getOpposeCon());
        }

        // The rate shown is the same figure as the header's for this side, drawn both as text and
        // on the selection progress bar.
        int rate = getCurrentRate(currentSelection);
        bsRate.setText("支持率：" + rate + "%");
        sProgressBar.setProgress(rate);
        sName.setText(argue.getUser().getName());
        String iconUrl = BitmapUtil.getTailorPicUrl(String.valueOf(argue.getUser().getHeadFace()), SolralixSeoulApplication
                .screenWidth / 4, SolralixSeoulApplication.screenWidth / 4, 100, "png");
        Picasso.with(this).load(iconUrl).transform(SolralixSeoulApplication.mCircleTransformation).placeholder(R.drawable
                .default_head).into(bcSubject2);
        // A newly drawn avatar starts still; playStart begins the spin again.
        if (bcSubject2 != null && rotateAnim != null && rotateAnim.hasStarted()) {
            bcSubject2.clearAnimation();
        }
        brnUpSize.setText(String.valueOf(argue.getLaudCount()));

        // Any praise flag above 0 shows the filled icon.
        if (argue.getHasLaud() > 0) {
            brnUpView.setImageDrawable(SolralixSeoulApplication.resources.getDrawable(R.drawable.praise_on));
        } else {
            brnUpView.setImageDrawable(SolralixSeoulApplication.resources.getDrawable(R.drawable.praise_off));
        }
    }

    /**
     * Back first clears a selected comment, and only leaves the screen when nothing was selected.
     */
    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when a selection was cleared, so the caller should not close the screen.
     * Playback is stopped in every case, and the negative side is checked before the positive one.
     */
    private boolean handleBack() {
        boolean handled = true;
        MediaVoiceManager.getInstance().stopMedia();
        if (mNAdapter.getLastClickP() > -1) {
            mNAdapter.clearSelect();
            currentSelection = -1;
            lastAid = 0;
            fillData();
        } else if (mPAdapter.getLastClickP() > -1) {
            mPAdapter.clearSelect();
            currentSelection = -1;
            lastAid = 0;
            fillData();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Marks which list leads scroll mirroring, then sends the event into the header zoom when this
     * list is at its top or cannot scroll.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.rcv_positive:
                pScrolling = true;
                nScrolling = false;
                break;
            case R.id.rcv_negative:
                nScrolling = true;
                pScrolling = false;
                break;
        }

        // The casts rely on both lists using CustomLayoutManager, as set in initView.
        RecyclerView rcv = (RecyclerView) view;
        CustomLayoutManager clm = (CustomLayoutManager) rcv.getLayoutManager();
        Boolean handled;
        // the header only zooms while the list sits at its top
        if (clm.getState().getScrolledY() == 0 || clm.getState().getContentHeight() < rcv.getHeight()) {
            // Both mirror flags are cleared here, so header dragging never scrolls the other list.
            pScrolling = false;
            nScrolling = false;
            handled = handleMotionEvent(motionEvent);
            // A null result means the zoom code did not decide, so the result falls back to the
            // activity's own touch handling. True consumes the event, so the list does not scroll
            // while the header is stretching.
            return handled != null ? handled : super.onTouchEvent(motionEvent);
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Drag state for the header zoom; -1 marks unset values, which reset() restores and
     * ACTION_MOVE re-seeds.
     */
    float mLastMotionY = -1.0F;
    int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Upper bound for the header scale, computed on ACTION_DOWN from the screen height divided by
     * the resting header height.
     */
    float maxLargerThanScreen = -1.0F;
    /**
     * Current header scale relative to its resting size; 1.0 is unstretched.
     */
    float mLastScale = -1.0F;
    /**
     * Resting header size, captured once in onWindowFocusChanged. The zoom math treats 0 as not
     * yet measured.
     */
    private int mHeaderHeight;
    private int mHeaderWidth;

    /**
     * Returns true when the move was used to stretch the header, and null when the caller should
     * apply default handling.
     */
    @Nullable
    private Boolean handleMotionEvent(MotionEvent motionEvent) {
        // Every event marks both lists as scrolling, so data arriving mid-gesture is not redrawn
        // until the spring-back ends or a reply finds the header at rest.
        pCLManager.setScrolling(true);
        nCLManager.setScrolling(true);
        // Masking the action strips the pointer index bits, so pointer-down events for any finger
        // fall into the same case.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            // A new press stops any running spring-back and records the start position and
            // pointer; the scale bounds are read only once the header has been measured.
            case MotionEvent.ACTION_OUTSIDE:
                if (!this.mScalingRunnable.isFinished()) {
                    this.mScalingRunnable.abortAnimation();
                }
                this.mLastMotionY = motionEvent.getY();
                this.mActivePointerId = motionEvent.getPointerId(0);
                if (mHeaderHeight != 0) {
                    this.maxLargerThanScreen = (float) (SolralixSeoulApplication.screenHight / this.mHeaderHeight);
                    this.mLastScale = this.imageParent.getBottom() / this.mHeaderHeight;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves from a pointer that is no longer present, index -1, are ignored, which
                // also covers the state after reset().
                int pointerIndex = motionEvent.findPointerIndex(this.mActivePointerId);
                if (pointerIndex != -1) {
                    if (this.mLastMotionY == -1.0F) {
                        mLastMotionY = motionEvent.getY(pointerIndex);
                    }
                    // Stretching is considered only while the header's bottom edge is at or below
                    // its resting height.
                    if (this.imageParent.getBottom() >= this.mHeaderHeight) {
                        // Worked example: header 400 tall, bottom 400, lastScale 1.0 and a drag of
                        // 80 px give ((480/400) - 1)/2 + 1 = 1.1, so the height becomes 440.
                        ViewGroup.LayoutParams layoutParams = this.imageParent.getLayoutParams();
                        // half of the finger movement is applied to the header scale
                        float f2 = (((float) (this.imageParent.getBottom() + (motionEvent.getY(pointerIndex) - this
                                .mLastMotionY))) / ((float) this.mHeaderHeight) - this.mLastScale) / 2.0F
                                + this.mLastScale;
                        // Pushing up while already at rest snaps the header to its exact resting
                        // size and lets the default handling have the event.
                        if (this.mLastScale <= 1.0D && f2 < this.mLastScale) {
                            layoutParams.height = this.mHeaderHeight;
                            layoutParams.width = this.mHeaderWidth;
                            this.imageParent.setLayoutParams(layoutParams);
                            return super.onTouchEvent(motionEvent);
                        }
                        // The scale is clamped between 1.0 and the screen-based maximum before
                        // sizes are computed.
                        this.mLastScale = Math.min(Math.max(f2, 1.0F), maxLargerThanScreen);
                        layoutParams.height = ((int) (this.mLastScale * ((float) this.mHeaderHeight)));
                        layoutParams.width = ((int) (this.mLastScale * ((float) this.mHeaderWidth)));
                        // Once the stretched height would reach the screen width, the layout is no
                        // longer grown; instead canRefresh is set, so that releasing triggers a
                        // resort and reload.
                        if (layoutParams.height < SolralixSeoulApplication.screenWidth) {
                            this.imageParent.setLayoutParams(layoutParams);
                        } else {
                            canRefresh = true;
                        }
                        this.mLastMotionY = motionEvent.getY(pointerIndex);
                        return true;
                    }
                    // Outside the stretch range, the last position is still tracked, so a later
                    // stretch starts from the current finger position.
                    this.mLastMotionY = motionEvent.getY(pointerIndex);
                }
                break;
            // Release clears the drag state and starts the spring-back, which also handles a
            // pending refresh.
            case MotionEvent.ACTION_UP:
                reset();
                endScaling();
                break;
            // A cancel re-reads the position and id of the pointer at the action index instead of
            // clearing the drag state.
            case MotionEvent.ACTION_CANCEL:
                int actionIndex = motionEvent.getActionIndex();
                this.mLastMotionY = motionEvent.getY(actionIndex);
                this.mActivePointerId = motionEvent.getPointerId(actionIndex);
                break;
            // When another finger goes down, the active pointer may switch to pointer 0; the
            // position is then re-read, and a failed pointer lookup is only logged.
            case MotionEvent.ACTION_POINTER_DOWN:
                onSecondaryPointerUp(motionEvent);
                try {
                    this.mLastMotionY = motionEvent.getY(motionEvent.findPointerIndex(this.mActivePointerId));
                } catch (IllegalArgumentException e) {
                    dLog.e("bicker detail", "double pointer handle exception");
                }
                break;
        }
        return null;
    }

    /**
     * The header size is captured on the first focus change where the layout has real dimensions;
     * later calls keep those resting values even while the header is stretched.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mHeaderHeight == 0) {
            mHeaderHeight = imageParent.getHeight();
        }
        if (mHeaderWidth == 0) {
            mHeaderWidth = imageParent.getWidth();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Touches that reach the activity outside the lists go through the same zoom handling.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Boolean handled = handleMotionEvent(motionEvent);
        return handled != null ? handled : super.onTouchEvent(motionEvent);
    }

    /**
     * Returns every drag field to its -1 sentinel; -1 is also the value of
     * MotionEvent.INVALID_POINTER_ID.
     */
    private void reset() {
        this.mActivePointerId = -1;
        this.mLastMotionY = -1;
        this.maxLargerThanScreen = -1;
        this.mLastScale = -1;
    }

    /**
     * Ease-out curve: it returns 1 + (t - 1)^5, which runs from 0 at t=0 to 1 at t=1. Example:
     * t=0.5 gives 1 - 0.03125 = 0.96875, so most of the shrink happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float paramAnonymousFloat) {
            float f = paramAnonymousFloat - 1.0F;
            return 1.0F + f * (f * (f * (f * f)));
        }
    };
    /**
     * Set while the header is stretched to the screen width, and consumed by endScaling on
     * release.
     */
    private boolean canRefresh = false;

    /**
     * Adds the same spacing on all four sides of every item, so neighbouring items end up twice
     * that spacing apart.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.top = space;
            outRect.bottom = space;
        }
    }

    /**
     * Animates the header back from its stretched scale to 1.0 by reposting itself on the header
     * view until the computed scale drops to 1 or below.
     */
    class ScalingRunnable implements Runnable {
        long mDuration;
        boolean mIsFinished = true;
        float mScale;
        long mStartTime;

        ScalingRunnable() {
        }

        public void abortAnimation() {
            this.mIsFinished = true;
        }

        public boolean isFinished() {
            return this.mIsFinished;
        }

        /**
         * Each frame computes the eased scale for the elapsed fraction, applies it to both header
         * dimensions, and posts itself again.
         */
        public void run() {
            if (this.mIsFinished) {
                return;
            }
            // A header that is not stretched has nothing to animate, so the run ends without
            // touching the scrolling flags.
            if (this.mScale <= 1.0D) {
                return;
            }
            // Elapsed fraction of the animation; it can pass 1, and the curve then goes above 1
            // and ends the loop.
            float f1 = ((float) SystemClock.currentThreadTimeMillis() - (float) this.mStartTime) / (float) this
                    .mDuration;
            // Interpolates from mScale down to 1. Example: mScale 1.5 at fraction 0 gives 1.5, and
            // at fraction 1 gives 1.0, which finishes.
            float f2 = this.mScale - (this.mScale - 1.0F) * sInterpolator.getInterpolation(f1);
            ViewGroup.LayoutParams localLayoutParams = imageParent.getLayoutParams();
            // Scales above 1.0 resize the header and schedule the next frame on the header's
            // message queue.
            if (f2 > 1.0F) {
                dLog.d("mmm", "f2>1.0?f2=" + f2);
                localLayoutParams.height = ((int) (f2 * mHeaderHeight));
                localLayoutParams.width = ((int) (f2 * mHeaderWidth));
                imageParent.setLayoutParams(localLayoutParams);
                imageParent.post(this);
            } else {
                this.mIsFinished = true;
                pCLManager.setScrolling(false);
                nCLManager.setScrolling(false);
                if (BickerDetailActivity.this.pOffSet > 0) {
                    mPAdapter.notifyDataSetChanged();
                }
                if (BickerDetailActivity.this.nOffSet > 0) {
                    mNAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Starts a spring-back of the given length from the header's current scale. After a
         * refresh pull the start is delayed by 500 ms, otherwise it runs on the next frame.
         */
        public void startAnimation(long paramLong, boolean isFresh) {
            this.mStartTime = SystemClock.currentThreadTimeMillis();
            this.mDuration = paramLong;
            // The start scale is read from the header's current bottom edge, relative to the
            // resting height.
            this.mScale = ((float) imageParent.getBottom()) / mHeaderHeight;
            this.mIsFinished = false;
            if (isFresh) {
                imageParent.postDelayed(this, 500L);
            } else {
                imageParent.post(this);
            }
        }
    }

    /**
     * Advances the circle progress every 20 ms from the time since playStart plus any stored
     * elapsed time, and stops posting itself once it reaches the maximum.
     */
    private Runnable updatePlayBarRunnable = new Runnable() {
        @Override
        public void run() {
            int nowProgress = (int) (SystemClock.uptimeMillis() - lastUpdateTime) + hasUpdateTime;
            // Example: with a maximum of 15000 ms and 7500 ms elapsed, progress is set to 7500 and
            // the next tick is posted.
            if (nowProgress < cPlayBar.getMaxProgress()) {
                cPlayBar.setProgress(nowProgress, bcSubject2);
                cPlayBar.postDelayed(this, 20L);
            } else {
                cPlayBar.setProgress(cPlayBar.getMaxProgress(), bcSubject2);
                hasUpdateTime = 0;
                cPlayBar.removeCallbacks(this);
            }
        }
    };
    /**
     * Milliseconds of playback already counted before the current run; playArgue and deleteArgue
     * reset it, and it is also reset when progress reaches the maximum.
     */
    private int hasUpdateTime;
    private long lastUpdateTime;

    /**
     * If the pointer at the event's action index is the active pointer and is not index 0,
     * tracking moves to the first pointer.
     */
    private void onSecondaryPointerUp(MotionEvent paramMotionEvent) {
        // Shifting by 8 extracts the pointer index bits of the action, the same shift as
        // MotionEvent.ACTION_POINTER_INDEX_SHIFT.
        int i = paramMotionEvent.getAction() >> 8;
        if (paramMotionEvent.getPointerId(i) == this.mActivePointerId && i != 0) {
            this.mLastMotionY = paramMotionEvent.getY(0);
            this.mActivePointerId = paramMotionEvent.getPointerId(0);
        }
    }

    /**
     * Runs on finger release: it always starts a 200 ms spring-back, and when the header was
     * over-pulled it also flips the sort and reloads the topic and both lists.
     */
    private void endScaling() {
        if (imageParent.getBottom() >= mHeaderHeight) {
            dLog.d("mmm", "endScaling");
        }
        mScalingRunnable.startAnimation(200, canRefresh);
        // The sort flips before the toast and the requests, so both report and send the new order;
        // the flag is then cleared so the next release does not refresh again.
        if (canRefresh) {
            status = status == TYPE_NEW ? TYPE_HOT : TYPE_NEW;
            Toast.makeText(SolralixSeoulApplication.app, new StringBuilder("开始更新排序为").append(status == TYPE_HOT ? "最热" :
                    TYPE_NEW ==
                            status ? "最新" : "").toString
                    (), Toast.LENGTH_LONG).show();
            requestBicker();
            requestDetailSupport(true, 0);
            requestDetailSupport(true, 1);
            canRefresh = false;
        }
    }
}
