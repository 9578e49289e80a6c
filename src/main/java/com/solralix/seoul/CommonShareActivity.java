/*
 * Shows a sharing screen for one card. It draws a picture card (the passed image, the domain name
 * and a QR code) into mEmptyView, snapshots that view from its drawing cache, and passes it with a
 * title and link either to the share methods inherited from UmengShareActivity or to the system
 * chooser. onCreate picks the path from Constants.PID: the custom panel with one button per
 * target, or startSystemShare, which builds an ACTION_SEND intent after a delay and then finishes.
 * On both paths setBaseContent must add the card to mEmptyView before the delayed cache capture
 * reads it. A target can also be preselected through an intent extra, which auto-clicks a button,
 * and starting a share posts an analytics request.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.zxing.WriterException;
import com.solralix.commontools.dLog;
import com.solralix.entity.CardInfo;
import com.solralix.fragment.AboutFragment;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.QRCodeUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class CommonShareActivity extends UmengShareActivity {

    private AQuery aquery;
    private LinearLayout mShareQq;
    private LinearLayout mShareQqZone;
    private LinearLayout mShareWx;
    private LinearLayout mShareWxc;
    private LinearLayout mSharewb;
    /**
     * Intent extra key for the path of an image file. That file feeds the card, the size check and
     * getShareImage, and onDestroy schedules it for deletion.
     */
    public static final String SHARE_IMAGE_PATH="share_image_path";

    private CardInfo mCardInfo;

    private LinearLayout mEmptyView;


    View shareView;
    View contentView;

    /**
     * Created during construction on the UI thread, so the delayed capture steps posted through it
     * run on the main thread.
     */
    private Handler handler = new Handler();
    private String shareImagePath = "";
    /**
     * A non-zero value picks a share target without user input: fromExternalPerformClick maps 1,
     * 2, 3 and 4 to share_qq, share_wx, share_wxc and share_qzone. 0 leaves the choice to the
     * user.
     */
    public int shareTypeFromExternal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra leaves shareImagePath null, which the TextUtils.isEmpty checks treat the
        // same as empty.
        shareImagePath = getIntent().getStringExtra(SHARE_IMAGE_PATH);
        shareTypeFromExternal = getIntent().getIntExtra("share_type_from_external", 0);
        setContentView(R.layout.activity_share_common);
        aquery = new AQuery(this);
        // Can be null if the extra is absent. The title, URL, image and analytics helpers check
        // for this, but setBaseContent dereferences it without a check.
        mCardInfo = (CardInfo) getIntent().getSerializableExtra("entity");

        mEmptyView = (LinearLayout) aquery.id(R.id.empty_view).getView();
        // Only these two PIDs get the custom panel. initViews sets shareView and contentView,
        // which animFinish dereferences, so it must not run on the system-share path.
        if(Constants.PID.equals("1001") || Constants.PID.equals("1008")) {
            initViews();
            clickEvent();

            Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
            shareView = aquery.id(R.id.share_view).getView();
            shareView.startAnimation(slideIn);

            Animation alphaIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
            contentView = aquery.id(R.id.activity_view).getView();
            contentView.startAnimation(alphaIn);

        }  else {
            startSystemShare();
        }
    }

    private void startSystemShare() {

        // The custom panel is hidden because this path ends in the system chooser.
        aquery.id(R.id.share_view).visibility(View.GONE);

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The card is built only when an image path was passed. Without one, mEmptyView keeps its
        // layout contents, and the image branch below captures those.
        if (!TextUtils.isEmpty(shareImagePath)) {
            setBaseContent();
        }
        // The cache is enabled now and read 500 ms later, which gives the newly added card time to
        // be measured and drawn before getDrawingCache runs.
        mEmptyView.setDrawingCacheEnabled(true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // If mCardInfo is null, the chooser opens with an intent that has no type and no
                // extras.
                if(mCardInfo != null){
                    int type = mCardInfo.getDomainInfo().getPlanetType();
                    // These planet types share a text link and every other type shares an image.
                    // The same list is repeated in getShareTitle, getShareImage and getShareUrl,
                    // so all four must be changed together.
                    switch (type) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 11:
                        case 12:
                        case 101:
                            mEmptyView.setDrawingCacheEnabled(false);
                            // Same link as getShareUrl, built from the planet type, the domain id,
                            // the card id and Constants.PID.
                            String shareUrl = "http://h5.sharepage.example/"
                                    + "m"
                                    + type
                                    + "/share/house/" + mCardInfo.getDomainInfo().getId()+"/"+
                                    mCardInfo.getId()+"/s.html?appId="+Constants.PID;
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "xFans");
                            intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                            break;

                        default:
                            // The cached bitmap is written to a file by BitmapUtil.saveBitmap and
                            // then recycled, and the file URI goes out as EXTRA_STREAM. If nothing
                            // exists at the returned path, plain text with the app name as subject
                            // is sent instead.
                            Bitmap bitmap = mEmptyView.getDrawingCache();
                            String tempImg = BitmapUtil.saveBitmap(bitmap, 50, "jpg");
                            mEmptyView.setDrawingCacheEnabled(false);
                            bitmap.recycle();

                            File f = new File(tempImg);
                            if (f != null && f.exists() && f.isFile()) {
                                intent.setType("image/*");
                                Uri u = Uri.fromFile(f);
                                intent.putExtra(Intent.EXTRA_STREAM, u);
                            } else {
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, SolralixSeoulApplication.resources.getString(R.string.app_name));
                            }
                            break;

                    }
                }

                startActivity(Intent.createChooser(intent, "分享到"));
                // Finishing right after the chooser launches keeps this activity from staying open
                // behind it.
                finish();
            }
        }, 500);
    }

    /**
     * Each target button builds a fresh card and passes its own view. transformPic uses that
     * view's id to pick the share method.
     */
    private void clickEvent() {
        aquery.id(R.id.share_qq).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setBaseContent(mShareQq);
            }
        });

        aquery.id(R.id.share_qzone).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Qzone sharing does nothing
            }
        });

        aquery.id(R.id.share_wx).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setBaseContent(mShareWx);
            }
        });
        aquery.id(R.id.share_wxc).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setBaseContent(mShareWxc);
            }
        });

        aquery.id(R.id.share_weibo).clicked(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    setBaseContent(mSharewb);
                                                }
                                            }
        );
    }

    /**
     * Caches the button views that fromExternalPerformClick clicks, and connects both the
     * background and the cancel button to the exit animation.
     */
    private void initViews() {
        mShareQq = (LinearLayout) aquery.id(R.id.share_qq).getView();
        mShareQqZone = (LinearLayout) aquery.id(R.id.share_qzone).getView();
        mShareWx = (LinearLayout) aquery.id(R.id.share_wx).getView();
        mShareWxc = (LinearLayout) aquery.id(R.id.share_wxc).getView();
        mSharewb = (LinearLayout) aquery.id(R.id.share_weibo).getView();

        findViewById(R.id.activity_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });


        // A null listener still marks the panel clickable, so taps inside it are consumed by the
        // panel instead of falling through to the views beneath it.
        findViewById(R.id.share_view).setOnClickListener(null);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                animFinish();

            }
        });

        // For a preselected target the panel stays hidden, and the button click is simulated 1000
        // ms later through a runnable posted on mShareQq.
        if (shareTypeFromExternal != 0) {
            aquery.id(R.id.share_view).visibility(View.GONE);
            mShareQq.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            fromExternalPerformClick();
                        }
                    }, 1000
            );
        }
    }

    private void fromExternalPerformClick() {
        // Values outside 1 to 4 match no case, so nothing is shared. Value 4 clicks share_qzone,
        // whose listener is empty.
        switch (shareTypeFromExternal) {
            case 1:
                mShareQq.performClick();
                break;
            case 2:
                mShareWx.performClick();
                break;
            case 3:
                mShareWxc.performClick();
                break;
            case 4:
                mShareQqZone.performClick();
                break;
        }

    }

    /**
     * super.onBackPressed already finishes the activity. When the custom panel exists, animFinish
     * then runs its exit animation and calls finish again when it ends.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (shareView != null) {
            animFinish();
        }
    }


    /**
     * Every call appends another share_view_container card to mEmptyView, so repeated taps stack
     * cards. The QR code encodes HttpUtil.CreateCodeUrl for the planet type and domain id at a
     * third of the screen width, for example 360 px on a 1080-px screen. A WriterException leaves
     * code_img blank. Picasso loads the image file asynchronously, so it may not be drawn yet when
     * the capture runs.
     */
    public void setBaseContent(final View currentView) {
        final View view = getLayoutInflater().inflate(R.layout.share_view_container, null);
        ImageView clipImg = (ImageView) view.findViewById(R.id.clip_img);
        ImageView codeImg = (ImageView) view.findViewById(R.id.code_img);
        TextView domainName = (TextView) view.findViewById(R.id.domain_name);
        domainName.setText(mCardInfo.getDomainInfo().getName());
        if (!TextUtils.isEmpty(shareImagePath)) {
            File file = new File(shareImagePath);
            if (file.exists()) {
                Picasso.with(SolralixSeoulApplication.app).load(file).into(clipImg);
            }
        }
        String codeUrl = HttpUtil.CreateCodeUrl(String.valueOf(mCardInfo.getDomainInfo().getPlanetType()),String.valueOf(mCardInfo.getDomainInfo().getId()));
        try {
            Bitmap bitmap = QRCodeUtil.gerateLogoCode(this, codeUrl, SolralixSeoulApplication.screenWidth / 3);
            codeImg.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        mEmptyView.addView(view);

        resetShareViewSize();

        // The snapshot is taken later, inside transformPic, and not here.
        transformPic(mEmptyView, currentView);
    }



    /**
     * Builds the same card as setBaseContent(View) but schedules no capture, because
     * startSystemShare does its own.
     */
    public void setBaseContent() {
        final View view = getLayoutInflater().inflate(R.layout.share_view_container, null);
        ImageView clipImg = (ImageView) view.findViewById(R.id.clip_img);
        ImageView codeImg = (ImageView) view.findViewById(R.id.code_img);
        TextView domainName = (TextView) view.findViewById(R.id.domain_name);
        domainName.setText(mCardInfo.getDomainInfo().getName());
        if (!TextUtils.isEmpty(shareImagePath)) {
            File file = new File(shareImagePath);
            if (file.exists()) {
                Picasso.with(SolralixSeoulApplication.app).load(file).into(clipImg);
            }
        }
        String codeUrl = HttpUtil.CreateCodeUrl(String.valueOf(mCardInfo.getDomainInfo().getPlanetType()),String.valueOf(mCardInfo.getDomainInfo().getId()));
        try {
            Bitmap bitmap = QRCodeUtil.gerateLogoCode(this, codeUrl, SolralixSeoulApplication.screenWidth / 3);
            codeImg.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        mEmptyView.addView(view);

        resetShareViewSize();

    }

    /**
     * Only the image bounds are decoded (inJustDecodeBounds), so bmp carries no pixels and only
     * outWidth and outHeight matter. When the image is taller than the screen width, mEmptyView
     * and clip_img get width screenWidth² / height and clip_img gets height screenWidth. For
     * example, with screenWidth 1080 and a 2160-px-tall image, scalew is 0.5 and the image box
     * becomes 540×1080. Images that are not taller keep the layout's sizes.
     */
    private void resetShareViewSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(shareImagePath, options);
        int bmpwidth= options.outWidth;
        int bmpheight = options.outHeight;

        if(bmpheight>SolralixSeoulApplication.screenWidth) {
            int pWidth = SolralixSeoulApplication.screenWidth;
            int pHeight = SolralixSeoulApplication.screenWidth;

            float scalew = ((float) SolralixSeoulApplication.screenWidth)/bmpheight;

            pWidth = (int) (SolralixSeoulApplication.screenWidth*scalew);
            mEmptyView.getLayoutParams().width = pWidth;
            float scale = ((float) pWidth)/SolralixSeoulApplication.screenWidth;
            // findViewById returns the first clip_img under mEmptyView, so when several cards are
            // appended only the first is resized.
            ImageView clipImg = (ImageView) mEmptyView.findViewById(R.id.clip_img);
            clipImg.getLayoutParams().width = pWidth;
            clipImg.getLayoutParams().height = pHeight;
            dLog.i("Scale", "scalew:" + scalew + " scale:" + scale);
        }
    }

    @Override
    public final void finish() {
        super.finish();
    }

    /**
     * After 800 ms, snapshots view from its drawing cache and branches on currentView's id. Each
     * share branch logs an event built from the planet name, the domain name and the card content.
     * It then calls its share method with an int code (6, 1 or 3), an empty content,
     * getShareTitle, getShareUrl and getShareImage. The callback's clearCallback turns the cache
     * off and finishes; its shareStart posts analytics.
     */
    public void transformPic(final View view, final View currentView) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setDrawingCacheEnabled(true);
                Bitmap shareBitmap = view.getDrawingCache(true);
                String eventContent;
                switch (currentView.getId()) {
                    case R.id.share_qq:
                        // share_qq and share_wxc require a non-null snapshot. share_wx passes a
                        // possibly null one to getShareImage, which can substitute the app icon.
                        if (null != shareBitmap) {
                            eventContent = Utils.getPlanetName(mCardInfo.getDomainInfo().getPlanetType());
                            eventContent = Utils.groupString(mCardInfo.getDomainInfo().getName(),eventContent,mCardInfo.getContent());
                            Utils.googleShareContentEvent("QQ", eventContent);
                            shareToQQ(6, getShareContent(), getShareTitle(), getShareUrl(), getShareImage(shareBitmap), new ClearPicCacheCallback() {

                                @Override
                                public void clearCallback() {
                                    view.setDrawingCacheEnabled(false);
                                    finish();
                                }

                                @Override
                                public void shareStart() {
                                    // The analytics source id is 3 here, 2 for share_wx and 1 for
                                    // share_wxc.
                                    postShareAnalytics(3);
                                }
                            });
                        }
                        break;

                    case R.id.share_wx:

                        eventContent = Utils.getPlanetName(mCardInfo.getDomainInfo().getPlanetType());
                        eventContent = Utils.groupString(mCardInfo.getDomainInfo().getName(),eventContent,mCardInfo.getContent());
                        Utils.googleShareContentEvent("微信", eventContent);
                        shareToWx(1, getShareContent(), getShareTitle(), getShareUrl(), getShareImage(shareBitmap), new ClearPicCacheCallback() {

                            @Override
                            public void clearCallback() {
                                view.setDrawingCacheEnabled(false);
                                finish();
                            }

                            @Override
                            public void shareStart() {
                                postShareAnalytics(2);
                            }
                        });
                        break;

                    case R.id.share_wxc:
                        if (null != shareBitmap) {
                            eventContent = Utils.getPlanetName(mCardInfo.getDomainInfo().getPlanetType());
                            eventContent = Utils.groupString(mCardInfo.getDomainInfo().getName(),eventContent,mCardInfo.getContent());
                            Utils.googleShareContentEvent("朋友圈", eventContent);
                            shareToWxCicle(3, getShareContent(), getShareTitle(), getShareUrl(), getShareImage(shareBitmap), new ClearPicCacheCallback() {
                                @Override
                                public void clearCallback() {
                                    view.setDrawingCacheEnabled(false);
                                    finish();
                                }

                                @Override
                                public void shareStart() {
                                    postShareAnalytics(1);
                                }
                            });
                        }
                        break;

                    // share_weibo reaches this branch: nothing is shared, and the activity
                    // finishes a second later.
                    default:
                        mShareQq.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000
                        );

                        break;
                }
            }
        }, 800);
    }


    /**
     * Always records a content_share analytics event. When mCardInfo is present, it also sends a
     * GET with the app version, domain id, planet type, card id, source id, platform 1 and
     * Constants.PID. The planet type here comes from getPlanet(), not from
     * getDomainInfo().getPlanetType() as in the rest of this class.
     */
    private void postShareAnalytics(int sourceId){
        MobclickAgent.onEvent(CommonShareActivity.this, "content_share");
        if (mCardInfo != null){
            StringBuffer sb = new StringBuffer(Constants.SHARE_ANALYTICS_URL).append("?").append("version=").append(AboutFragment.getVersionName())
                    .append("&homelandId=").append(mCardInfo.getDomainInfo().getId())
                    .append("&planetType=").append(String.valueOf(mCardInfo.getDomainInfo().getPlanet().getPlanetType()))
                    .append("&houseId=").append(mCardInfo.getId()).append("&sources=").append(String.valueOf(sourceId))
                    .append("&platform=1").append("&appId=").append(Constants.PID);
            // AQuery sends the request asynchronously, and the response is parsed into a
            // BaseJsonRequest through parseBaseConstructure.
            CommonShareActivity.this.aquery.ajax(sb.toString(), BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
                @Override
                public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                    super.callback(url, object, status);
                    if (object != null && object.getStatus() == 200){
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!TextUtils.isEmpty(shareImagePath)){
            File file = new File(shareImagePath);
            if(file.exists()){
                // deleteOnExit only registers the file for deletion when the JVM terminates, so
                // the file is not removed when the activity is destroyed.
                file.deleteOnExit();
            }
        }
    }

    /**
     * Hooks handed to the share methods. The implementations in this class release the snapshot
     * cache and finish in clearCallback, and post analytics in shareStart.
     */
    public interface ClearPicCacheCallback {
        void clearCallback();

        void shareStart();
    }

    /**
     * Slides the panel out while fading the background. Both views are hidden and the activity
     * finishes only when the slide ends. The listener is attached after startAnimation and still
     * receives the end event, because the animation runs on later frames.
     */
    private void animFinish() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_up_out);
        shareView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation alphaOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        contentView.startAnimation(alphaOut);
    }


    /**
     * Returns the domain name for the link-sharing planet types. Other types, or a missing card,
     * give an empty title.
     */
    private String getShareTitle(){
        String title = "";
        if(mCardInfo != null){
            int type = mCardInfo.getDomainInfo().getPlanetType();
            switch (type) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 7:
                case 8:
                case 11:
                case 12:
                case 101:
                    title = mCardInfo.getDomainInfo().getName();
                    break;
                default:
                    break;

            }
        }

        return title;
    }
    /**
     * Always empty, and every share call passes it as the content.
     */
    private String getShareContent(){
        String content = "";
        return content;
    }

    /**
     * inSampleSize 4 decodes at a quarter of each dimension, so a 1080×1920 file becomes 270×480.
     * For the link-sharing types, a non-null snapshot is replaced by the downsampled image file
     * and a null one by the app icon. Other types keep the snapshot and use the icon only when it
     * is null. Without a card, the input is returned unchanged.
     */
    private Bitmap getShareImage(Bitmap shareBitmap){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        if(mCardInfo != null){
            int type = mCardInfo.getDomainInfo().getPlanetType();
            switch (type) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 7:
                case 8:
                case 11:
                case 12:
                case 101:
                    // An exception skips the break and falls into default, which substitutes the
                    // icon only if shareBitmap is still null.
                    try {
                        if (shareBitmap == null)
                            shareBitmap = BitmapFactory.decodeResource(
                                    SolralixSeoulApplication.resources, R.drawable.icon, options);
                        else
                            shareBitmap = BitmapFactory.decodeFile(shareImagePath, options);
                        break;
                    } catch (Exception e) {
                        // fall back to the app icon below
                    }
                default:
                    if (shareBitmap == null)
                        shareBitmap = BitmapFactory.decodeResource(
                                SolralixSeoulApplication.resources, R.drawable.icon, options);
                    break;
            }
        }
        return shareBitmap;
    }

    /**
     * Same link as in startSystemShare; empty for other types or when there is no card.
     */
    private String getShareUrl(){
        String shareUrl = "";
        if(mCardInfo != null){
            int type = mCardInfo.getDomainInfo().getPlanetType();
            switch (type) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 7:
                case 8:
                case 11:
                case 12:
                case 101:
                    shareUrl = "http://h5.sharepage.example/"
                            + "m"
                            + type
                            + "/share/house/" + mCardInfo.getDomainInfo().getId()+"/"+
                            mCardInfo.getId()+"/s.html?appId="+Constants.PID;
                    break;
                default:
                    break;
            }
        }
        return shareUrl;
    }
}
