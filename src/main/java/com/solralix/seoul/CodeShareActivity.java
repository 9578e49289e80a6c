/*
 * Builds a shareable card for one DomainInfo passed in under "entity" and turns that card into an
 * image. Two sets of the card's views are filled with the same name, house count text,
 * description, icon loaded with Picasso and a QR code for a URL from HttpUtil.CreateCodeUrl; the
 * sets differ only in QR size. Unless Constants.PID is "1001" or "1008", the channel panel is
 * hidden and the card is saved and offered to the system share chooser, after which the activity
 * closes. Otherwise each channel button snapshots the mShareImg layout through its drawing cache
 * and passes the bitmap to a share method or saves it to a file.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.zxing.WriterException;
import com.solralix.entity.DomainInfo;
import com.solralix.local.Constants;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.QRCodeUtil;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class CodeShareActivity extends UmengShareActivity {

	private AQuery mAquery;
	private DomainInfo mDomainInfo;

	private LinearLayout mWbShare;
	private LinearLayout mWxShare;
	private LinearLayout mPyShare;
	private LinearLayout mQqShare;
	private LinearLayout mSaveLocal;
	private ImageView mCodeImg;
	private ImageView mCodeImg1;
	private LinearLayout mShareImg;

	private TextView mDomainName;
	private TextView mContentCount;
	private TextView mContent;
	private ImageView mDomainImg;

	private TextView mDomainName1;
	private TextView mContentCount1;
	private TextView mContent1;
	private ImageView mDomainImg1;

	private RelativeLayout mShareType;
	/**
	 * Created on the main thread along with the activity, so runnables posted to it run on the UI
	 * thread, where views may be read.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_code_share);
		mAquery = new AQuery(this);
		mAquery.id(R.id.title_title).text(SolralixSeoulApplication.resources.getString(R.string.code_share));
		initView();
		initClick();
		Intent intent = getIntent();
		if (intent != null) {
			mDomainInfo = (DomainInfo) intent.getSerializableExtra("entity");
			if (mDomainInfo != null) {
				setContent();
				setContents();
			}
		}
		// Any PID other than these two takes the system-share route straight away instead of
		// waiting for a channel button.
		if (!Constants.PID.equals("1001") && !Constants.PID.equals("1008")) {
			mAquery.id(R.id.share_type).visibility(View.GONE);
			startSystemShare();
		}
	}

	private void startSystemShare() {
		// The drawing cache must be enabled before getDrawingCache can return a bitmap of the
		// layout.
		mShareImg.setDrawingCacheEnabled(true);

		// Posted 500 ms later because during onCreate the card is not yet laid out, and a view
		// with no size yields no cache bitmap.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = mShareImg.getDrawingCache();
				// When no bitmap is available, nothing below runs: the activity stays open and the
				// cache stays enabled.
				if (bitmap != null) {

					// Quality 50 is passed to BitmapUtil.saveBitmap, which returns the saved path;
					// that path is then opened as a File for the share intent.
					String fileUrl = BitmapUtil.saveBitmap(bitmap, 50, "");
					// The cache is turned off and the bitmap recycled once the image is on disk,
					// since from here on only the file is shared.
					mShareImg.setDrawingCacheEnabled(false);
					if (bitmap != null)
						bitmap.recycle();
					Intent intent = new Intent(Intent.ACTION_SEND);
					File file = new File(fileUrl);
					// The chooser is shown only if a regular file exists at the returned path;
					// either way the activity finishes right after.
					if (file != null && file.exists() && file.isFile()) {
						intent.setType("image/*");
						Uri u = Uri.fromFile(file);
						intent.putExtra(Intent.EXTRA_STREAM, u);
                        startActivity(Intent.createChooser(intent, "分享到"));
					}
					finish();
				}
			}
		}, 500);
	}

	private void initClick() {
		mWbShare.setOnClickListener(clickListener);
		mWxShare.setOnClickListener(clickListener);
		mPyShare.setOnClickListener(clickListener);
		mSaveLocal.setOnClickListener(clickListener);
		mQqShare.setOnClickListener(clickListener);
		ImageView back = (ImageView) mAquery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		mWbShare = (LinearLayout) mAquery.id(R.id.share_weibo).getView();
		mWxShare = (LinearLayout) mAquery.id(R.id.share_wx).getView();
		mPyShare = (LinearLayout) mAquery.id(R.id.share_wxpy).getView();
		mSaveLocal = (LinearLayout) mAquery.id(R.id.save_loacl).getView();
		mQqShare = (LinearLayout) mAquery.id(R.id.share_qq).getView();
		mCodeImg = mAquery.id(R.id.code_img).getImageView();
		mCodeImg1 = mAquery.id(R.id.code_img1).getImageView();
		mShareImg = (LinearLayout) mAquery.id(R.id.share_img).getView();
		mDomainName = mAquery.id(R.id.domain_name).getTextView();
		mContentCount = mAquery.id(R.id.content_count).getTextView();
		mContent = mAquery.id(R.id.domain_content).getTextView();
		mDomainImg = mAquery.id(R.id.domain_img).getImageView();

		mDomainName1 = mAquery.id(R.id.domain_name1).getTextView();
		mContentCount1 = mAquery.id(R.id.content_count1).getTextView();
		mContent1 = mAquery.id(R.id.domain_content1).getTextView();
		mDomainImg1 = mAquery.id(R.id.domain_img1).getImageView();
	}

	private void setContents() {
		mDomainName1.setText(mDomainInfo.getName());
		mContentCount1.setText(mDomainInfo.getHouseCountText());
		mContent1.setText(mDomainInfo.getDescrp());
		// Icon size is a sixth of the screen width minus 25 dp; on a 1080 px screen where
		// dp2px(this, 25) gives 75, that is (1080 - 75) / 6 = 167 after integer division.
		int size = (SolralixSeoulApplication.screenWidth - Tool.dp2px(this, 25)) / 6;
		String planetUrl = BitmapUtil.getPicUrl(String.valueOf(mDomainInfo.getIcon()), size, "png");
		Picasso.with(this).load(planetUrl).into(mDomainImg1);
		// This set's QR side is the screen width minus 165 dp, 15 dp smaller than in setContent,
		// which subtracts 150 dp.
		int ScaleSize = SolralixSeoulApplication.screenWidth - Tool.dp2px(this, 165);
		String codeUrl = HttpUtil.CreateCodeUrl(String.valueOf(mDomainInfo.getPlanetType()),
				String.valueOf(mDomainInfo.getId()));
		// A WriterException from QR generation is only logged, leaving this code image empty while
		// the rest of the card stays filled.
		try {
			Bitmap bitmap = QRCodeUtil.gerateLogoCode(this, codeUrl, ScaleSize);
			mCodeImg1.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the first set of card views; setContents repeats the same steps for the views ending
	 * in 1, so any change to what the card shows must be made in both.
	 */
	private void setContent() {
		mDomainName.setText(mDomainInfo.getName());
		mContentCount.setText(mDomainInfo.getHouseCountText());
		mContent.setText(mDomainInfo.getDescrp());
		int size = (SolralixSeoulApplication.screenWidth - Tool.dp2px(this, 25)) / 6;
		String planetUrl = BitmapUtil.getPicUrl(String.valueOf(mDomainInfo.getIcon()), size, "png");
		Picasso.with(this).load(planetUrl).into(mDomainImg);
		int ScaleSize = SolralixSeoulApplication.screenWidth - Tool.dp2px(this, 150);
		String codeUrl = HttpUtil.CreateCodeUrl(String.valueOf(mDomainInfo.getPlanetType()),
				String.valueOf(mDomainInfo.getId()));
		try {
			Bitmap bitmap = QRCodeUtil.gerateLogoCode(this, codeUrl, ScaleSize);
			mCodeImg.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener serves all five buttons; the clicked view's id picks the action when the
	 * delayed runnable runs, which is why v is final.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Each click enables the cache again, and the share callbacks turn it off through
			// clearCallback.
			mShareImg.setDrawingCacheEnabled(true);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// If the cache is still empty after the 800 ms delay, the bitmap is null and
					// every case below does nothing.
					Bitmap bitmap = mShareImg.getDrawingCache();

					switch (v.getId()) {
					case R.id.share_qq:
						if (bitmap != null) {
							// The event label joins the domain name with the planet name derived
							// from its type via Utils.groupString, and is sent with the channel
							// name before sharing starts.
							String planetName = Utils.getPlanetName(mDomainInfo.getPlanetType());
							String label = Utils.groupString(mDomainInfo.getName(), planetName, "");
							Utils.googleShareContentEvent("QQ", label);
							// The first argument differs per button (6 here, 0 for share_weibo, 3
							// for share_wxpy, 1 for share_wx), and the three text arguments are
							// empty, so the bitmap carries all the content.
							shareToQQ(6, "", "", "", bitmap, new CommonShareActivity.ClearPicCacheCallback() {

								@Override
								public void clearCallback() {
									// Turning the drawing cache off when the share method calls
									// clearCallback discards the snapshot, so the next click
									// builds a fresh one.
									mShareImg.setDrawingCacheEnabled(false);
								}

								@Override
								public void shareStart() {

								}
							});
						}
						break;
					case R.id.share_weibo:
						if (bitmap != null) {
							String planetName = Utils.getPlanetName(mDomainInfo.getPlanetType());
							String label = Utils.groupString(mDomainInfo.getName(), planetName, "");
							Utils.googleShareContentEvent("微博", label);
							shareToSina(0, "", "", "", bitmap, new CommonShareActivity.ClearPicCacheCallback() {

								@Override
								public void clearCallback() {
									mShareImg.setDrawingCacheEnabled(false);
								}

								@Override
								public void shareStart() {

								}
							});
						}
						break;
					case R.id.share_wxpy:
						if (bitmap != null) {
							String planetName = Utils.getPlanetName(mDomainInfo.getPlanetType());
							String label = Utils.groupString(mDomainInfo.getName(), planetName, "");
							Utils.googleShareContentEvent("朋友圈", label);

							shareToWxCicle(3, "", "", "", bitmap, new CommonShareActivity.ClearPicCacheCallback() {

								@Override
								public void clearCallback() {
									mShareImg.setDrawingCacheEnabled(false);
								}

								@Override
								public void shareStart() {

								}
							});
						}
						break;
					case R.id.share_wx:
						if (bitmap != null) {
							String planetName = Utils.getPlanetName(mDomainInfo.getPlanetType());
							String label = Utils.groupString(mDomainInfo.getName(), planetName, "");
							Utils.googleShareContentEvent("微信", label);
							shareToWx(1, "", "", "", bitmap, new CommonShareActivity.ClearPicCacheCallback() {

								@Override
								public void clearCallback() {
									mShareImg.setDrawingCacheEnabled(false);
								}

								@Override
								public void shareStart() {

								}
							});
						}
						break;
					case R.id.save_loacl:
						if (bitmap != null) {
							// Saved at quality 80 rather than the 50 used on the system-share
							// path, and the returned path is shown in a toast.
							String fileUrl = BitmapUtil.saveBitmap(bitmap, 80, "");
							Toast.makeText(CodeShareActivity.this, fileUrl, Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}

				}
			}, 800);

		}
	};

}
