/*
 * Helpers for building request URLs with fixed platform, package, app and device parameters, and
 * for adding the logged-in user's uid and token to requests or pages on the planet hosts. Login
 * state and credentials come from the shared SolralixSeoulApplication.userInfo. It also sets up
 * WebView settings and builds share-page links that DomainUtils can parse back into a type and an
 * id.
 */
package com.solralix.utils;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solralix.commontools.dLog;
import com.solralix.local.Constants;
import com.solralix.seoul.SolralixSeoulApplication;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class HttpUtil {

	public static String buildURL(HashMap<String, String> paras, String site) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		// With no caller parameters the fixed ones always open with "?", whether or not the site
		// already has a query.
		if (paras.isEmpty()) {
			sb.append("?platform=1").append("&pname=").append(Constants.PNAME)
					.append("&appid=").append(Constants.PID).append("&device=")
					.append(SolralixSeoulApplication.imei);
		} else {
			// A "?" after the first character means the site already has a query, so the fixed
			// parameters are joined with "&" instead.
			if (site.indexOf("?") > 0) {
				sb.append("&")
						.append("platform=1")
						.append("&");
			} else {
				sb.append("?")
						.append("platform=1")
						.append("&");
			}
			sb.append("pname=").append(Constants.PNAME).append("&")
					.append("appid=").append(Constants.PID).append("&")
					.append("device=").append(SolralixSeoulApplication.imei)
					.append("&");

			Iterator<?> iter = paras.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry<String, String> para = (Map.Entry<String, String>) iter.next();
				sb.append(para.getKey());

				sb.append("=");

				try {

					sb.append(URLEncoder.encode(para.getValue(), "utf-8"));

				} catch (Exception e) {
					sb.append(para.getValue());
				}
				// Separator only between pairs, so the URL never ends with a dangling "&".
				if (iter.hasNext()) {
					sb.append("&");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Same layout as buildURL, but the device id is sent as "devicetoken", and the finished URL is
	 * logged when caller parameters exist.
	 */
	public static String buildSpecialURL(HashMap<String, String> paras,
			String site) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		if (paras.isEmpty()) {
			sb.append("?platform=1").append("&pname=").append(Constants.PNAME)
					.append("&appid=").append(Constants.PID)
					.append("&devicetoken=").append(SolralixSeoulApplication.imei);
		} else {
			if (site.indexOf("?") > 0) {
				sb.append("&")
						.append("platform=1")
						.append("&");
			} else {
				sb.append("?")
						.append("platform=1")
						.append("&");
			}
			sb.append("pname=").append(Constants.PNAME).append("&")
					.append("appid=").append(Constants.PID).append("&")
					.append("devicetoken=").append(SolralixSeoulApplication.imei)
					.append("&");
			Iterator<?> iter = paras.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> para = (Map.Entry<String, String>) iter.next();
				sb.append(para.getKey());
				sb.append("=");
				try {
					sb.append(URLEncoder.encode(para.getValue(), "utf-8"));
				} catch (Exception e) {
					sb.append(para.getValue());
				}
				if (iter.hasNext()) {
					sb.append("&");
				}
			}
			dLog.d("url=", sb.toString());
		}
		return sb.toString();
	}

	/**
	 * Edits the given map in place. It acts only for plain http URLs whose host is
	 * api.planet.example and only while the user is logged in; it then adds uid and token if they
	 * are absent or empty, and leaves non-empty ones as they are.
	 */
	public static void parrtenUidAndToken(Map<String, String> paras, String site) {
		if (paras == null) {
			paras = new HashMap<String, String>();
		}
		Uri siteUri = Uri.parse(site);
		if ("http".equals(siteUri.getScheme())
				&& "api.planet.example".equalsIgnoreCase(siteUri.getHost())) {
			if (SolralixSeoulApplication.userInfo.isLogin == 1) {
				if (!paras.containsKey("uid")) {
					paras.put("uid", SolralixSeoulApplication.userInfo.getUid());
				}else{
					String value = paras.get("uid");
					if (TextUtils.isEmpty(value)) {
						paras.remove("uid");
						paras.put("uid", SolralixSeoulApplication.userInfo.getUid());
					}
				}
				if (!paras.containsKey("token")) {
					paras.put("token", SolralixSeoulApplication.userInfo
							.getToken());
				}else{
					String value = paras.get("token");
					if (TextUtils.isEmpty(value)) {
						paras.remove("token");
						paras.put("token", SolralixSeoulApplication.userInfo
								.getToken());
					}
				}
			}
		}
	}

	public static String urlPattern(String url, String uid, String token) {
		if (isPlanetHost(url)) {
			int isLogin = SolralixSeoulApplication.userInfo.isLogin;
			try {
				if (isLogin == 1) {
					try {
						if (!url.contains("?")) {
							url = url + "?uid=" + uid + "&token=" + token
									+ "&appid=" + Constants.PID;
						} else {
							if (!url.contains("uid=")) {
								url = url + "&uid=" + uid;
							}
							if (!url.contains("token=")) {
								url = url + "&token=" + token;
							}
							if (!url.contains("appid=")) {
								url = url + "&appid=" + Constants.PID;
							}
						}
						dLog.i("web_url", url);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} catch (Throwable e) {

			}
		}
		return url;
	}

	private static boolean isPlanetHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Lower-cased with a fixed locale so the comparison does not depend on the device
		// language. The leading dot in ".planet.example" accepts subdomains such as
		// "h5.planet.example" but not a host like "xplanet.example".
		host = host.toLowerCase(Locale.US);
		return host.equals("planet.example") || host.endsWith(".planet.example") || host.equals("api.service.example");
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void initWebView(WebView wb) {
		wb.getSettings().setPluginState(WebSettings.PluginState.ON);
		wb.getSettings().setJavaScriptEnabled(true);

		wb.getSettings().setAppCacheEnabled(true);
		wb.getSettings().setAppCachePath(
				LocalUtil.getBaseFilePath(SolralixSeoulApplication.app));
		wb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wb.getSettings().setDomStorageEnabled(true);
	}

	/**
	 * Fills the template's placeholders. Example: ("3", "42") gives
	 * ".../planet_3_homeland_42/s.html", which DomainUtils.getPlanetType and getDomainId read back
	 * as "3" and "42".
	 */
	public static String CreateCodeUrl(String planetType,String homeland) {
		String url = "http://h5.planet.example/m1/share/planet_$planet_homeland_$homeland/s.html";
		url=url.replace("$planet", planetType).replace("$homeland",homeland);
		return url;
	}
}
