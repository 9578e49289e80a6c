/*
 * Implements a hold-to-record button. Pressing starts an ExtAudioRecorder writing to a new file,
 * along with a background thread that ticks every 100 ms. Sliding the finger up marks the take as
 * cancelled, and releasing stops recording, then either deletes the output or hands the finished
 * path to a RecordListener. While recording, each tick samples the recorder's amplitude into a
 * shared field and posts to a Handler, which swaps the level image in a lazily built dialog.
 * recordState, recodeTime, voiceValue and isCanceled are shared between touch handling and the
 * ticking thread, which loops only while recordState is RECORD_ON.
 */
package com.solralix.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solralix.X1038.R;
import com.solralix.media.audio.ExtAudioRecorder;
import com.solralix.media.util.FilePathUtil;
import com.solralix.seoul.SolralixSeoulApplication;
import com.yixia.camera.util.Log;

public class RecordImageView extends ImageView {
    private static final int RECORD_OFF = 0; // 不在录音
    private static final int RECORD_ON = 1; // 正在录音
    /**
     * Starts at RECORD_OFF and becomes RECORD_ON only on a press that starts the recorder; release
     * or system cancel sets it back, which also ends the ticking loop.
     */
    private int recordState = 0; // 录音状态

    /**
     * Advanced by 0.1 per completed 100 ms tick, so it only approximates elapsed seconds; a press
     * held about 0.95 s reaches roughly 0.9 and is rejected as too short.
     */
    private float recodeTime = 0.0f; // 录音的时间
    private double voiceValue = 0.0; // 麦克风获取的音量值

    /**
     * 录音文件路径
     */
    private String mRecordFilePath;

    /**
     * Y of the initial press; move events measure the upward slide against it.
     */
    private float downY;

    private View selfView;
    private ImageView dialogImg;

    private Context mContext;
    private ExtAudioRecorder mAudioRecorder;

    private Thread mRecordThread;
    private Dialog mRecordDialog;
    private int mDialogNormalDrawable;//正常状态的布局背景
    private int mDialogCancelDrawable;//取消发送的布局背景
    /**
     * 录音完毕监听器 录音完成后，将文件路径回调给调用者
     *
     */
    private RecordListener listener;
    private static final int MIN_RECORD_TIME = 1;// 最短录音时间，单位秒
    /**
     * Set by an upward slide or a system cancel and cleared by sliding back down or at the end of
     * each release; while true, ticks skip amplitude sampling and a release deletes instead of
     * reporting.
     */
    private boolean isCanceled = false;

    public RecordImageView(Context context) {
        super(context);
        init(context);
    }

    public RecordImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RecordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @NonNull
    private String getNewPath() {
        // Only the file name, made distinct per press by the millisecond timestamp, e.g.
        // recordAudio_<millis>solralix.wav; the caller places it in the xfantuan_audio folder.
        return "recordAudio_" + System.currentTimeMillis() + "solralix.wav";
    }

    private void init(Context context) {
        mContext = context;
        // One recorder is obtained here and reused for every press, reset before each take.
        mAudioRecorder = ExtAudioRecorder.getInstance(true,context);
        //默认录制对话框UI
        mDialogNormalDrawable=R.drawable.record_icon_normal_bg;
        mDialogCancelDrawable=R.drawable.record_icon_cancel_bg;
    }

    /**
     * 设置录音监听器
     *
     * @param recordListener
     */
    public void setRecordListener(RecordListener recordListener) {
        this.listener = recordListener;
    }

    public interface RecordListener {
        /**
         * 录音完毕回调
         *
         * @param recordFilePath
         *            录音文件路径
         */
        public void recordEnd(String recordFilePath);
    }

    /**
     * 显示录音对话框
     */
    private void showVoiceDialog(int flag) {
        // The dialog and its two child views are built once and reused; flag 1 selects the cancel
        // background, any other value the normal one, and show runs on every call, including each
        // qualifying move event.
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(mContext, R.style.RecordDialogStyle);
            mRecordDialog.setContentView(R.layout.dialog_record);
            selfView = (View) mRecordDialog
                    .findViewById(R.id.record_dialog_self);
            dialogImg = (ImageView) mRecordDialog
                    .findViewById(R.id.record_dialog_img);
        }
        switch (flag) {
            case 1:
                selfView.setBackgroundResource(mDialogCancelDrawable);
                break;
            default:
                selfView.setBackgroundResource(mDialogNormalDrawable);
                break;
        }
        mRecordDialog.show();
    }

    /**
     * 开启录音计时线程
     */
    private void callRecordTimeThread() {
        // A fresh thread per press; it ends by itself once recordState leaves RECORD_ON.
        mRecordThread = new Thread(recordThread);
        mRecordThread.start();
    }

    /**
     * 录音计时线程
     */
    private Runnable recordThread = new Runnable() {

        @Override
        public void run() {
            recodeTime = 0.0f;
            while (recordState == RECORD_ON) {
                try {
                    Thread.sleep(100);
                    // If the sleep is interrupted at release, the catch swallows it, this
                    // increment is skipped, and the loop exits because recordState is already
                    // RECORD_OFF.
                    recodeTime += 0.1;
                    if (!isCanceled) {
                        voiceValue = mAudioRecorder.getMaxAmplitude();
                        Log.e("test", "录制音呗：" + voiceValue);
                        // The ticking thread does not touch views; it posts here so setDialogImage
                        // runs on the Handler's thread.
                        recordHandler.sendEmptyMessage(1);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread
     * constructing the view; any message refreshes the level image.
     */
    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            setDialogImage();
        }
    };

    /**
     * 根据音量值，给dialog设置不同的显示
     */
    private void setDialogImage() {
        // Maps amplitude to one of fourteen images in widening bands, e.g. 1500 falls in 1400–1600
        // and shows record_icon5; bounds are exclusive on both sides, so a value exactly on a
        // boundary such as 600 or 12000 matches no branch and leaves the previous image.
        if (voiceValue < 600.0) {
            dialogImg.setImageResource(R.drawable.record_icon1);
        } else if (voiceValue > 600.0 && voiceValue < 1000.0) {
            dialogImg.setImageResource(R.drawable.record_icon2);
        } else if (voiceValue > 1000.0 && voiceValue < 1200.0) {
            dialogImg.setImageResource(R.drawable.record_icon3);
        } else if (voiceValue > 1200.0 && voiceValue < 1400.0) {
            dialogImg.setImageResource(R.drawable.record_icon4);
        } else if (voiceValue > 1400.0 && voiceValue < 1600.0) {
            dialogImg.setImageResource(R.drawable.record_icon5);
        } else if (voiceValue > 1600.0 && voiceValue < 1800.0) {
            dialogImg.setImageResource(R.drawable.record_icon6);
        } else if (voiceValue > 1800.0 && voiceValue < 2000.0) {
            dialogImg.setImageResource(R.drawable.record_icon7);
        } else if (voiceValue > 2000.0 && voiceValue < 3000.0) {
            dialogImg.setImageResource(R.drawable.record_icon8);
        } else if (voiceValue > 3000.0 && voiceValue < 4000.0) {
            dialogImg.setImageResource(R.drawable.record_icon9);
        } else if (voiceValue > 4000.0 && voiceValue < 6000.0) {
            dialogImg.setImageResource(R.drawable.record_icon10);
        } else if (voiceValue > 6000.0 && voiceValue < 8000.0) {
            dialogImg.setImageResource(R.drawable.record_icon11);
        } else if (voiceValue > 8000.0 && voiceValue < 10000.0) {
            dialogImg.setImageResource(R.drawable.record_icon12);
        } else if (voiceValue > 10000.0 && voiceValue < 12000.0) {
            dialogImg.setImageResource(R.drawable.record_icon13);
        } else if (voiceValue > 12000.0) {
            dialogImg.setImageResource(R.drawable.record_icon14);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A press while a take is already running is ignored.
                if (recordState != RECORD_ON) {
                    showVoiceDialog(0);
                    // 按下开始录音
                    downY = event.getY(); // 获取按下时的Y坐标

                    // The path is set before prepare, and the state flips before start, so the
                    // ticking thread, started last, sees RECORD_ON and does not exit at once.
                    if (mAudioRecorder != null) {
                        // 重置录音对象
                        mAudioRecorder.reset();
                        // 设置录音文件
                        mRecordFilePath = FilePathUtil.makeFilePath(mContext,"xfantuan_audio",getNewPath());
                        mAudioRecorder.setOutputFile(mRecordFilePath);
                        mAudioRecorder.prepare();
                        // 修改录音状态
                        recordState = RECORD_ON;
                        // 开始录音
                        mAudioRecorder.start();
                        callRecordTimeThread();
                    }
                }
                break;
            // No break: after marking the take cancelled, control falls through to the release
            // branch so recording stops and the output is discarded.
            case MotionEvent.ACTION_CANCEL:
                // 手势被系统取消时按取消录音处理，继续执行下面的停止逻辑
                if (recordState == RECORD_ON) {
                    isCanceled = true;
                }
            case MotionEvent.ACTION_UP:
                // Setting RECORD_OFF first ends the ticking loop, the interrupt wakes the thread
                // from its sleep, and voiceValue is cleared for the next take.
                if (recordState == RECORD_ON) {
                    // 修改录音状态
                    recordState = RECORD_OFF;
                    // 如果显示录音dialog，则将其隐藏
                    if (mRecordDialog.isShowing()) {
                        mRecordDialog.dismiss();
                    }
                    // 停止录音
                    mAudioRecorder.stop();
                    mRecordThread.interrupt();
                    voiceValue = 0.0;

                    if (isCanceled) {
                        mAudioRecorder.deleteMixRecorderFile(FilePathUtil.getFolderDir(SolralixSeoulApplication.app,"xfantuan_audio"));
                    } else {
                        // Fewer than ten completed ticks leave recodeTime below 1, so the take is
                        // discarded with a toast.
                        if (recodeTime < 1) {
                            Toast.makeText(SolralixSeoulApplication.app,
                                    "时间太短  录音失败", Toast.LENGTH_SHORT).show();
                            mAudioRecorder
                                    .deleteMixRecorderFile(FilePathUtil.getFolderDir(
                                            SolralixSeoulApplication.app,
                                            "xfantuan_audio"));

                        } else {
                            // 如果当前录音大于最小录音时间，发起回调
                            if (listener != null) {
                                // The listener receives whatever getMixAudioFilePath returns for
                                // this take's path; nothing is reported when no listener is set.
                                listener.recordEnd(mAudioRecorder
                                        .getMixAudioFilePath(mRecordFilePath));
                            }
                        }
                    }

                    isCanceled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                // 当用户按下时，上滑取消录音，并将对话框置为提示取消录音
                if ((downY - moveY) > 50) {
                    isCanceled = true;
                    showVoiceDialog(1);
                }
                if ((downY - moveY) < 20) {
                    // 否则将对话框恢复
                    isCanceled = false;
                    showVoiceDialog(0);
                }
                break;
        }
        // Consuming every event keeps this view receiving the move and release events of a gesture
        // that began on it.
        return true;
    }

    public String getRecordFilePath() {
        return mRecordFilePath;
    }

    public int getRecordTime() {
        // Truncates, so 2.7 counted seconds reports 2.
        return (int) recodeTime;
    }
}
