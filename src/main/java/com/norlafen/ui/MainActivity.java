/*
 * Hosts the app's web UI in a WebView and bridges it to native features. Page scripts call in
 * through JSImpl, which reports to this activity via the JSListener methods. Native results go
 * back to the page as JavaScript calls queued through callJs. Those results include scan codes,
 * uploaded image paths, ID card data, the version name and download completions. Navigation rules,
 * fullscreen video, back handling, update checks and download bookkeeping all share this
 * activity's fields. The page-load state flags isInit and isReceivedError decide whether the back
 * key is handed to the page.
 */
package com.norlafen.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yk.baidupush.BDPushUtils;
import com.norlafen.R;
import com.norlafen.YkApplication;
import com.norlafen.bean.BaseField;
import com.norlafen.bean.CheckVersion;
import com.norlafen.http.HttpClient;
import com.norlafen.ui.js.JSImpl;
import com.norlafen.ui.js.JSListener;
import com.norlafen.utils.Constants;
import com.norlafen.utils.DownloadUtils;
import com.norlafen.utils.GsonUtils;
import com.norlafen.utils.GuideUtils;
import com.norlafen.utils.ImageSelectHelper;
import com.norlafen.utils.ImageUtils;
import com.norlafen.utils.IntentHelper;
import com.norlafen.utils.JPushUtils;
import com.norlafen.utils.JsonUtils;
import com.norlafen.utils.PhoneUtils;
import com.norlafen.utils.UrlUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements JSListener {
	
	private static final String TAG = "main";

	public static final String KEY_FROM = "from";
	public static final int FROM_NOTIFICATION = 1;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance has been
	 * created or the last one was destroyed.
	 */
	public static Context activityContext;

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityContext = null;
		
	}

	/**
	 * Global object name under which the JSImpl bridge is visible to page scripts.
	 */
	private static final String JS_NAME = "ykyh";

	private FrameLayout mFrameLayout = null;

	private WebView mWebview = null;

	private WebSettings mSettings = null;

	private ProgressBar mProgressBar = null;

	private ImageSelectHelper mImageSelectHelper = null;

	/**
	 * Non-null only while the page shows a fullscreen custom view in place of the WebView.
	 */
	private View mFullScreenView = null;

	private WebChromeClient.CustomViewCallback mCustomViewCallback = null;

	/**
	 * Image request kind passed from the page; 1000 selects the ID card path, and -1 means no
	 * request is pending.
	 */
	private int mImgUploadType = -1;

	/**
	 * Becomes true once a page has fully loaded; until then the back key never reaches the page.
	 */
	private boolean isInit = false;

	/**
	 * Set on any main-frame load error and not cleared in this class, so afterwards back presses
	 * use the double-press exit instead of the page.
	 */
	private boolean isReceivedError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activityContext = this;
		Log.d("devtag", "mainActivity");
		mImageSelectHelper = new ImageSelectHelper(this);
		mFrameLayout = (FrameLayout) findViewById(R.id.yk_main_framelayout);
		mProgressBar = (ProgressBar) findViewById(R.id.yk_main_progressbar);
		mWebview = (WebView) findViewById(R.id.yk_main_webview);
		
		mSettings = mWebview.getSettings();
		mSettings.setDefaultTextEncodingName("utf-8");
		mSettings.setDomStorageEnabled(true);
		mSettings.setJavaScriptEnabled(true);
		mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Pages are always fetched from the network, never from the WebView cache.
		mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mSettings.setLoadsImagesAutomatically(true);
		mSettings.setLoadWithOverviewMode(true);
		mSettings.setAllowFileAccess(true);
		mSettings.setSavePassword(false);

		mWebview.requestFocusFromTouch();

		mWebview.setWebViewClient(new WebViewClient() {
			// App URLs stay in this WebView and any other URL goes to an external app. Returning
			// true in both cases stops the WebView from loading the URL on its own. If no app can
			// open the URL, it is only logged.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isAppUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						lg("no activity for url = " + url);
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isReceivedError = true;
			}
			
			

		});
		// Must be registered before the first load so scripts on the host page can call the
		// bridge.
		mWebview.addJavascriptInterface(new JSImpl(this, this), JS_NAME);
		mWebview.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Runs each time a page reaches 100 percent. It tells the page its app type, hides
				// the spinner and enables page-driven back navigation.
				if (100 == newProgress) {
					callJs("setAppType('" + getString(R.string.app_type) + "')");
					mProgressBar.setVisibility(View.GONE);
					isInit = true;
				}
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);

				// Keeps the first stored callback if one is already held; onHideCustomView clears
				// it.
				if (null == mCustomViewCallback) {
					mCustomViewCallback = callback;
				}

				// Swaps the WebView out of the frame for the fullscreen view and forces landscape
				// until the view is hidden.
				mFrameLayout.removeView(mWebview);
				mFrameLayout.addView(view);

				mFullScreenView = view;

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();

				// Puts the WebView back, notifies the saved callback and returns orientation
				// control to the user.
				if (null != mFullScreenView) {
					mFrameLayout.removeView(mFullScreenView);
					mFrameLayout.addView(mWebview);
					mFullScreenView = null;
					mCustomViewCallback.onCustomViewHidden();
					mCustomViewCallback = null;

					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}
		});

		mWebview.setDownloadListener(new YkDownloadListener());
		mWebview.setSoundEffectsEnabled(true);

		// Loads the host page; the settings, clients and bridge above are all installed before
		// this call.
		initView();

		initBDPush();
		
		// Automatic check at startup: with isManual false, only an available update produces
		// visible output.
		onCheckVersion(false);

		JPushUtils.initJPush(MainActivity.this);

	}

	private void initBDPush() {
		// Push registration is skipped when GuideUtils.isDoctorSpecial is true. The key comes from
		// BDPushUtils.getMetaValue under the name api_key.
		if (!GuideUtils.isDoctorSpecial(this)) {
			PushManager.startWork(getApplicationContext(),
					0,
					BDPushUtils.getMetaValue(this, "api_key"));
			PushManager.listTags(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		goToMessageList();
	}

	/**
	 * Opens the message list only for an intent marked as coming from a notification and only
	 * while logged in. The intent's extras are forwarded. In this class it runs from onNewIntent.
	 */
	private void goToMessageList() {
		if (getIntent().getIntExtra(KEY_FROM, -1) == FROM_NOTIFICATION
				&& YkApplication.isLogin) {
			Intent it = new Intent(this, MessageListActivity.class);
			it.putExtras(getIntent().getExtras());
			startActivity(it);
		}
	}

	private void initView() {
		mWebview.loadUrl(UrlUtils.getHostUrl(this));
	}

	/**
	 * A URL counts as the app's own when it matches the current host URL or UrlUtils.HOST by
	 * scheme family and host. An empty or null URL never matches.
	 */
	private boolean isAppUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return isSameSite(uri, Uri.parse(UrlUtils.getHostUrl(this)))
				|| isSameSite(uri, Uri.parse(UrlUtils.HOST));
	}

	/**
	 * http and https are treated as one scheme family; other schemes must match exactly. For
	 * example, an https URL against an http base with the same host matches, while a tel URL
	 * against an http base is rejected at the scheme check. Host comparison ignores case, and two
	 * missing hosts count as equal.
	 */
	private static boolean isSameSite(Uri uri, Uri base) {
		String scheme = uri.getScheme();
		String baseScheme = base.getScheme();
		if (null == scheme || null == baseScheme) {
			return false;
		}
		boolean web = ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& ("http".equalsIgnoreCase(baseScheme) || "https".equalsIgnoreCase(baseScheme));
		if (!web && !scheme.equalsIgnoreCase(baseScheme)) {
			return false;
		}
		String host = uri.getHost();
		String baseHost = base.getHost();
		return null == host ? null == baseHost : host.equalsIgnoreCase(baseHost);
	}

	@Override
	public void onBackPressed() {
		// Order matters: an open fullscreen view is closed first. Next, a loaded page without
		// errors handles back itself through backToPrepage. Only otherwise does the double-press
		// exit apply.
		if (null != mFullScreenView && null != mCustomViewCallback) {
			mCustomViewCallback.onCustomViewHidden();
		} else if (isInit && !isReceivedError) {
			callJs("backToPrepage()");
		} else {
			dblclickExit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (IntentHelper.ACTIVITY_REQ_QCODE == requestCode) {
			if (null != data) {
				String result = data.getStringExtra("SCAN_RESULT");
				// Escape the scanned text so it stays a JS string literal
				if (null != result) {
					result = result.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
							.replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
				}
				callJs("getscanCode('" + result + "')");
			}
		} else if (Constants.EXTRA.ACTIVITY_REQ_IMAGE_CAMERA == requestCode
				|| Constants.EXTRA.ACTIVITY_REQ_IMAGE_GALLERY == requestCode) {
			// The helper turns the camera or gallery result into a file path; an empty path means
			// nothing was picked and no upload starts.
			String filePath = mImageSelectHelper.result(requestCode,
					resultCode, data);
			if (!TextUtils.isEmpty(filePath)) {
				compressAndUploadImage(filePath);
			}
		}
		// The superclass call runs after local handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void compressAndUploadImage(String path) {
		StringBuffer url = new StringBuffer(UrlUtils.HOST);
		// Type 1000 posts to the ID card parsing endpoint, and every other type posts to the
		// generic upload endpoint. The same check in onSuccess picks how the reply is handled.
		if (1000 == mImgUploadType) {
			url.append("/Yunk/YhCustPersonInfo.mob?method=paseImage");
		} else {
			url.append("/Yunk/PtFjk.mob?method=upload");
		}

		ImageUtils.compressAndUploadImage(this, url.toString(), path,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mProgressBar.setVisibility(View.GONE);
						lg("[upload] onSuccess result = " + responseInfo.result);
						if (null != responseInfo
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JSONObject jsonObject = JsonUtils
									.toJson(responseInfo.result);
							if (1000 == mImgUploadType) {
								respUploadIDCard(jsonObject);
							} else {
								respUploadImg(jsonObject);
							}
							// The request type is reset only after a non-empty success reply. A
							// failure leaves it in place.
							mImgUploadType = -1;
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						lg("[upload] onFailure s = " + s);
						mProgressBar.setVisibility(View.GONE);
						// Only ID card uploads report failure to the user; other upload failures
						// are just logged.
						if (1000 == mImgUploadType) {
							showToast(R.string.img_update_idcard_fail);
						}
					}
				});
	}

	private void respUploadImg(JSONObject jsonObject) {
		String herfUrl = jsonObject.optString("herfUrl");
		// The page gets the stored link together with the type it asked for, so it can tell which
		// image slot to fill.
		callJs("getPhotoPath('" + herfUrl + "','" + mImgUploadType + "')");
	}

	private void respUploadIDCard(JSONObject jsonObject) {
		// A state of "1" means the card was read. The result field holds another JSON string and
		// is parsed a second time. Missing sex or age become 0 through optInt.
		if (!"1".equals(jsonObject.optString("state"))) {
			showToast(R.string.img_update_idcard_fail);
		} else {
			showToast(R.string.img_update_idcard_success);
			JSONObject resultJson = JsonUtils.toJson(jsonObject
					.optString("result"));
			int sex = resultJson.optInt("sex");
			int age = resultJson.optInt("age");
			String name = resultJson.optString("name");
			callJs("fillBackInfoByIDCard('" + name + "','" + sex + "','" + age
					+ "')");
		}
	}

	/**
	 * Every native-to-page message goes through here. The script is handed to postDelay with a 100
	 * ms delay and then run with a javascript: URL on the WebView.
	 */
	private void callJs(final String method) {
		lg("[callJs] method = " + method);
		postDelay(new Runnable() {

			@Override
			public void run() {
				mWebview.loadUrl("javascript:" + method);
			}
		}, 100L);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The download-complete receiver is active only between onResume and onPause, so
		// completions while paused are not seen by it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mDownloadReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mDownloadReceiver);
	}

	@Override
	public void onBack2Guide() {
		startActivity(new Intent(this, GuideAcctivity.class));
		finish();
	}

	@Override
	public void onUploadImg(int type) {
		// Stored first because both the picker result and the upload reply read this field later.
		mImgUploadType = type;
		postDelay(new Runnable() {

			@Override
			public void run() {
				mImageSelectHelper.show(mImgUploadType);
			}
		}, 0L);
	}

	@Override
	public void onCheckVersion(final boolean isManual) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("productCode",
				getString(R.string.app_product_code));
		params.addBodyParameter("versionNo",
				String.valueOf(PhoneUtils.getVersionCode(this)));
		String url = UrlUtils.HOST
				+ "/Yunk/AppVersionInf.mob?method=checkNewVersion";
		lg("checkversion url = " + url + ", params = "
				+ params.getEntity().toString());
		HttpClient.getInstance().post(url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						lg("checkversion responseInfo.result = "
								+ responseInfo.result);
						BaseField<CheckVersion> baseField = GsonUtils
								.fromJson(
										responseInfo.result,
										new TypeToken<BaseField<CheckVersion>>() {

										}.getType());
						if (null != baseField) {
							if (!"1".equals(baseField.state)) {
								if (isManual) {
									Toast.makeText(MainActivity.this,
											R.string.net_load_data_error,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								if (!"1".equals(baseField.meg)) {
									if (isManual) {
										Toast.makeText(MainActivity.this,
												R.string.update_version_is_new,
												Toast.LENGTH_SHORT).show();
									}
								} else {
									showUpdateDialog(baseField.result);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						lg("checkversion error = " + s);
						if (isManual) {
							Toast.makeText(MainActivity.this,
									R.string.net_load_data_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onGetCurrentVersion() {
		callJs("fillBackCurVersion('" + PhoneUtils.getVersionName(this) + "')");
	}
	
	/**
	 * Set only by loginSuccess; toWorkCircle does nothing but log while it is empty.
	 */
	private String mCurUserId;

	@Override
	public void toWorkCircle() {
		if(TextUtils.isEmpty(mCurUserId)) {
			lg("mCurUserId is null.");
		} else {
			Intent intent = new Intent(this, ShareListActivityNew.class);
			intent.putExtra(Constants.EXTRA.DATA, mCurUserId);
			startActivity(intent);
		}
		
	}

	@Override
	public void loginSuccess(String userId) {
		mCurUserId = userId;
	}

	@Override
	public void onExitApp() {
		dblclickExit();
	}
	
	private boolean isExit = false;
	/**
	 * The first call shows a hint and arms a 2000 ms timer that clears isExit. A second call
	 * before the timer fires finishes the activity. Each call creates a new Timer.
	 */
	private void dblclickExit() {
		Timer timer = new Timer();
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
		}
	}
	
	@Override
	public void download(String downPath, String downID, String downType) {
		if(!TextUtils.isEmpty(downPath)) {
			String[] fileName = downPath.split(";");
			HttpClient httpClient = HttpClient.getInstance();
			long downloadId = -1L;
			for(int i=0; i<fileName.length; i++) {
				String info[] = fileName[i].split(",");
				if(2 <= info.length && !TextUtils.isEmpty(info[0]) && !TextUtils.isEmpty(info[1])) {
					downloadId = httpClient.download(this, UrlUtils.HOST+info[0], info[1]);
				}
			}
			if(-1L != downloadId) {
				DownloadUtils.setDownloadInfo(this, String.valueOf(downloadId), downID, downType);
			}
		}
	}

	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cache holds ";"-separated records "downloadId,serverId,type". A matching record
			// triggers downloadNoAdd on the page and is dropped, and the others are rejoined and
			// written back. For example, with "7,a,1;9,b,2" and id 9, the page gets
			// downloadNoAdd('b', '2') and the cache becomes "7,a,1".
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
			lg("completeDownloadId = " + completeDownloadId);
			if (-1L != completeDownloadId) {
				String cacheInfo = DownloadUtils.getDownloadInfo(context);
				if(!TextUtils.isEmpty(cacheInfo)) {
					String[] infos= cacheInfo.split(";");
					StringBuffer stringBuffer = new StringBuffer();
					for(int i=0; i<infos.length; i++) { 
						String info[] = infos[i].split(",");
						String downloadId= info[0];
						if(downloadId.equals(String.valueOf(completeDownloadId))) {
							String serverId = info[1];
							String type = info[2];
							lg("downloadId = " + downloadId +", serverId = " + serverId + ", type = " + type + "\n");
							callJs("downloadNoAdd('" + serverId + "', '" + type
									+ "')");
						} else {
							if(!TextUtils.isEmpty(stringBuffer)) {
								stringBuffer.append(";");
							}
							stringBuffer.append(infos[i]);
						}
					}
					DownloadUtils.updateDownloadInfo(context, stringBuffer.toString());
				}
			}
		}
	};

	/**
	 * Hands any download started by the page to an external app through a view intent instead of
	 * downloading inside the app.
	 */
	class YkDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			lg("[YkDownloadListener] url = " + url);

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				lg("no activity for url = " + url);
			}
		}
	}
	
	private void showUpdateDialog(final CheckVersion checkVersion) {
		final Dialog dialog = new Dialog(this, R.style.updateDialog);
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_update, null);
		TextView name = (TextView) view.findViewById(R.id.update_version_name_txt);
		TextView size = (TextView) view.findViewById(R.id.update_version_size_txt);
		TextView time = (TextView) view.findViewById(R.id.update_version_time_txt);
		TextView content = (TextView) view.findViewById(R.id.update_version_content_txt);
		Button confirm = (Button) view.findViewById(R.id.update_version_confirm_btn);
		Button cancel = (Button) view.findViewById(R.id.update_version_cancel_btn);
		try {
			name.append(checkVersion.crrentVersionName);
			time.append(checkVersion.updateTime);
			content.append(checkVersion.updateContent);
			// Bytes to whole megabytes with integer division, for example "5242880" gives 5 and
			// "1572864" gives 1. Any exception in this block is ignored, so the text fields from
			// the failing one onward stay unfilled.
			long apkSize = Long.valueOf(checkVersion.apkSize) / 1024 /1024;
			size.append(apkSize + "M");
		} catch (Exception e) {
		}
		
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				lg("[YkDownloadListener] url = " + UrlUtils.HOST+checkVersion.downloadUrl);

				// The update file path from the server is relative and is opened under
				// UrlUtils.HOST in an external app.
				Uri uri = Uri.parse(UrlUtils.HOST+checkVersion.downloadUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					lg("no activity for url = " + uri);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is 80 percent of the display width, for example 864 pixels on a
		// 1080-pixel-wide screen.
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view, params);
		dialog.show();
	}
	
	private void lg(String msg) {
		Log.d(TAG, msg);
	}
	
}
