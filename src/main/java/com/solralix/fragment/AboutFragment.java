/*
 * Builds an About screen that shows the app version, wires the back, cache and help rows to simple
 * actions, and renders a square QR code image half the screen width wide. The inflated view is
 * kept in a field and returned again on later onCreateView calls, so inflation, AQuery binding and
 * initView run once per fragment instance. getVersionName reads the version through the
 * application singleton, so it does not need an attached activity.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.zxing.WriterException;
import com.solralix.X1038.R;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.QRCodeUtil;

@SuppressLint("ValidFragment")
public class AboutFragment extends Fragment {

	private AQuery aQuery;

	private View view;

	public AboutFragment() {
		super();
	}

	public AboutFragment(Bundle bundle) {
		super();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the cached view exists, inflation and listener setup are skipped and the same view
		// is returned.
		if (view == null) {
			view = inflater.inflate(R.layout.about_fragment, null);
			aQuery = new AQuery(view);
			aQuery.id(R.id.title_title).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).text("关于");
			initView();
		}
		return view;
	}

	long[] mHints = new long[5];
	private ImageView rcodeImg;


	public void initView() {
		aQuery.id(R.id.version).text(getVersionName());
		aQuery.id(R.id.title_back).image(R.mipmap.arrow_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		aQuery.id(R.id.clear_Cache).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearCache();
			}
		});
		aQuery.id(R.id.join_us).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(SolralixSeoulApplication.app,"常见问题",Toast.LENGTH_SHORT).show();
			}
		});

		rcodeImg = aQuery.id(R.id.r_code_view).getImageView();
		// Width and height both come from screenWidth / 2: a 1080-pixel-wide screen gives a 540 by
		// 540 image, matching the size passed to the QR generator below.
		rcodeImg.getLayoutParams().width = SolralixSeoulApplication.screenWidth / 2;
		rcodeImg.getLayoutParams().height = SolralixSeoulApplication.screenWidth / 2;
		try {
			String url = "http://www.downloads.example/mdown/appdown.html?p=X1008";
			Bitmap bitmap = QRCodeUtil.gerateLogoCode(getActivity(),url, SolralixSeoulApplication.screenWidth / 2);
			rcodeImg.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	public void clearCache(){
		Toast.makeText(SolralixSeoulApplication.app,"清除缓存",Toast.LENGTH_SHORT).show();

	}


	/**
	 * Looks up this app's own package with flags 0 and returns its versionName; if the lookup
	 * throws NameNotFoundException, the method returns null.
	 */
	public static String getVersionName() {
		PackageManager packageManager = SolralixSeoulApplication.app.getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(SolralixSeoulApplication.app.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
