/*
 * Shows a WebView for account, message, gift and customer-service pages, opening either a URL
 * passed in the launching intent or, when none is given, a tab menu whose starting tab comes from
 * the action-name extra. Each tab loads a page built from the user id and account kept in SPUtils,
 * then clears the WebView history a second later. Pages call back into Java through several
 * JavaScript bridge objects to close the screen, open a QQ chat, ask for storage permission or
 * store password, ID card and phone-binding data. File-chooser requests start a system picker, and
 * onActivityResult writes the picked image to external storage and returns its file URI to the
 * waiting page callback. Screen orientation comes from EyuFAQUtil.screenSetting and is applied
 * before the layout is set.
 */
package com.solmetor.eyudomesticsdk.FAQ;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyudomesticsdk.EyuTool;
import com.solmetor.eyudomesticsdk.activity.ResourceUtil;
import com.solmetor.eyudomesticsdk.callbacks.EyuBoolCallback;
import com.solmetor.eyudomesticsdk.core.base.bean.EyuFloatNew;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.solmetor.eyudomesticsdk.sdk.controller.EyuPtSDK;
import com.solmetor.eyudomesticsdk.sdk.widget.BadgeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the back and close icons and the four tab views, telling them apart by ids
 * looked up by name through ResourceUtil.
 */
public class EyuFaqActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for the array-based chooser started by onShowFileChooser; onActivityResult
	 * tells it apart from FILECHOOSER_RESULTCODE (100).
	 */
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
	private WebSettings ws = null;
	/**
	 * Intent extra keys: a non-empty url loads that page with the menu hidden, while actionName
	 * picks the starting tab and, if non-empty, makes onDestroy send FLOAT_PAGE_CLOSED.
	 */
	public static final String ACTIONURL = "url";
	public static final String ACTIONNAME = "actionName";
	private ImageView ivBack;
	private ImageView ivClose;
	private TextView tvTitle;
	private LinearLayout llAccount;
	private LinearLayout llMsg;
	private LinearLayout llGift;
	private LinearLayout llKf;
	private LinearLayout llMenu;
	private ProgressBar pbLoading;
	private String actionName;
	/**
	 * Callback saved by the latest getPermission call so onRequestPermissionsResult can answer the
	 * page that asked.
	 */
	private EyuBoolCallback mcallBack;
	private BadgeView bvAccount;
	private BadgeView bvMsg;
	private BadgeView bvGift;
	private BadgeView bvKf;

	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is requested before the layout is set, from the shared EyuFAQUtil setting.
		updateScreen();
		//设置布局
		setContentView(ResourceUtil.getLayoutId(this,"eyu_activity_faq"));

		// Views are found by resource name at run time, so each of these names must exist in the
		// eyu_activity_faq layout or the cast view is null and the listener calls below throw.
		webView = (WebView) findViewById(ResourceUtil.getId(this, "myEyuWebView"));
		ivBack = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_back"));
		ivClose = (ImageView) findViewById(ResourceUtil.getId(this, "eyu_iv_close"));
		tvTitle = (TextView) findViewById(ResourceUtil.getId(this, "eyu_center_title"));
		llAccount = (LinearLayout) findViewById(ResourceUtil.getId(this, "llAccount"));
		llMsg = (LinearLayout) findViewById(ResourceUtil.getId(this, "llMsg"));
		llGift = (LinearLayout) findViewById(ResourceUtil.getId(this, "llGift"));
		llKf = (LinearLayout) findViewById(ResourceUtil.getId(this, "llKf"));
		llMenu = (LinearLayout) findViewById(ResourceUtil.getId(this, "llMenu"));
		pbLoading = (ProgressBar) findViewById(ResourceUtil.getId(this, "pbLoading"));

		llAccount.setOnClickListener(this);
		llMsg.setOnClickListener(this);
		llGift.setOnClickListener(this);
		llKf.setOnClickListener(this);

		// 添加数字红点
		bvAccount = new BadgeView(this, llAccount);
		bvGift = new BadgeView(this, llGift);
		bvKf = new BadgeView(this, llKf);
		bvMsg = new BadgeView(this, llMsg);

		bvAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		bvGift.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		bvKf.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		bvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

		// The gift badge is always passed 1 no matter how large giftNum is (giftNum 5 still passes
		// 1), while the message badge is passed msgNum itself.
		if (EyuFloatNew.giftNum > 0)
			bvGift.setViewRedPoint(1, false);

		if (EyuFloatNew.msgNum > 0)
			bvMsg.setViewRedPoint(EyuFloatNew.msgNum, true);

		// 数字红点到此设置完毕

		tvTitle.setText("");
		ivBack.setOnClickListener(this);
		ivClose.setOnClickListener(this);

		Intent intent = getIntent();
		String url = intent.getStringExtra(ACTIONURL);
		actionName = intent.getStringExtra(ACTIONNAME);

		// All settings are applied before any loadUrl call below, so the first page already runs
		// with them.
		ws = webView.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);// 允许执行页面中的javascript代码
		// With LOAD_NO_CACHE each tab switch fetches its page again instead of reusing a cached
		// copy.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setBuiltInZoomControls(false);// 不使用内置缩放控件
		ws.setUseWideViewPort(false);// 不使用宽视口
		ws.setSupportZoom(false);// 设置是否支持缩放

		ws.setLoadWithOverviewMode(true);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setDownloadListener(new MyDownloadListener());// 添加下载监听
		// addInterfaces registers the custom, kf_center, custom1 and custom3 objects; this
		// activity is then exposed as account, which gives pages handleWebviewCompeletedTask.
		addInterfaces();
		webView.addJavascriptInterface(this, "account");
		// 设置网页加载回调
		webView.setWebViewClient(new MyWebviewClient());
		// The menu starts hidden and is shown only on the no-URL path, so a direct URL never gets
		// tabs.
		llMenu.setVisibility(View.GONE);
		// performClick runs onClick right away, so the chosen tab is selected and loaded within
		// onCreate; an actionName matching no tab leaves the menu visible with nothing loaded.
		if (!TextUtils.isEmpty(url)) {
			Log.e(NetWorkConst.EYUTAG, url);
			webView.loadUrl(url);
		} else {
			llMenu.setVisibility(View.VISIBLE);
			if ("account".equals(actionName)) {
				llAccount.performClick();
			} else if ("gift".equals(actionName)) {
				llGift.performClick();
			} else if ("msg".equals(actionName)) {
				llMsg.performClick();
			} else if ("kf".equals(actionName)) {
				llKf.performClick();
			}
		}
	}

	/**
	 * Each tab branch acts only if its view is not already selected, so tapping the current tab
	 * neither reloads it nor touches history.
	 */
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(this, "eyu_iv_close")) {// 点击关闭按钮 关闭浮窗界面
			finish();
		} else if (v.getId() == ResourceUtil.getId(this, "eyu_iv_back")) {// 点击返回按钮
			// 判断当前是否是多级页面（判断当前webview中有history） 如果是webview返回到上一级页面
			if ((webView != null) && webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else if (v.getId() == ResourceUtil.getId(this, "llAccount")) {// ==============切换我的界面
			if (!v.isSelected()) {
				setSelected(llAccount, true);
				setSelected(llMsg, false);
				setSelected(llGift, false);
				setSelected(llKf, false);
				webView.loadUrl(EyuTool.getH5url(EyuFaqActivity.this));
				//跳转完成之后要清除历史
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (webView!=null){
							webView.clearHistory();
						}
					}
				},1000);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "llMsg")) {// ============消息
			if (!v.isSelected()) {
				setSelected(llAccount, false);
				setSelected(llMsg, true);
				setSelected(llGift, false);
				setSelected(llKf, false);
				// The message URL joins the stored user id and account with the MSG_URL constant
				// through EyuFAQUtil.getUrl; the gift and customer-service tabs below differ only
				// in their constant.
				webView.loadUrl(EyuFAQUtil.getUrl(this, SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID),
						SPUtils.getInstance().getString(NetWorkConst.kEYU_ACCOUNT), EyuFAQUtil.MSG_URL));
				//跳转完成之后要清除历史
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (webView!=null){
							webView.clearHistory();
						}
					}
				},1000);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "llGift")) {// ============我的礼包
			if (!v.isSelected()) {
				setSelected(llAccount, false);
				setSelected(llMsg, false);
				setSelected(llGift, true);
				setSelected(llKf, false);
				webView.loadUrl(EyuFAQUtil.getUrl(this, SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID),
						SPUtils.getInstance().getString(NetWorkConst.kEYU_ACCOUNT), EyuFAQUtil.GIFT_URL));
				//跳转完成之后要清除历史
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (webView!=null){
							webView.clearHistory();
						}
					}
				},1000);
			}
		} else if (v.getId() == ResourceUtil.getId(this, "llKf")) {// ============联系客服
			if (!v.isSelected()) {
				setSelected(llAccount, false);
				setSelected(llMsg, false);
				setSelected(llGift, false);
				setSelected(llKf, true);
				webView.loadUrl(EyuFAQUtil.getUrl(this, SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID),
						SPUtils.getInstance().getString(NetWorkConst.kEYU_ACCOUNT), EyuFAQUtil.KF_URL));
				//跳转完成之后要清除历史
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (webView!=null){
							webView.clearHistory();
						}
					}
				},1000);
			}
		}
	}

	/**
	 * Set in onCreate and set to null in onDestroy; the delayed runnables and back handling check
	 * it for that reason.
	 */
	WebView webView;

	/**
	 * Pages call account.handleWebviewCompeletedTask(cmd, json); like every JavascriptInterface
	 * method it runs on a WebView bridge thread, not the UI thread.
	 */
	@JavascriptInterface
	public void handleWebviewCompeletedTask(String cmd, String jsonString) { //通过这个会拿到js传过来的数据
		Log.e(NetWorkConst.EYUTAG, "cmd = " + cmd + "   jsonobject = " + jsonString);
		if (cmd.equals("closeWebviewPage")) {
			finish();
		}else if(cmd.equals("passwordModify")){
			try {
				// If the JSON does not parse or has no newPwd, the JSONException is caught and
				// nothing is stored.
				JSONObject jsonObject = new JSONObject(jsonString);

				String newpwd = jsonObject.getString("newPwd");
				// The saved user record is rewritten with the current id, account and token plus
				// the new password, and the password is also stored under its own key.
				EyuTool.addUserinfoInSP(SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID), SPUtils.getInstance().getString(NetWorkConst.kEYU_ACCOUNT),
						SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_TOKEN), newpwd);
				SPUtils.getInstance().put(NetWorkConst.kEYU_PASSWORD, newpwd);
			}catch (JSONException e){
				e.printStackTrace();
			}

		} else if (cmd.equals("idCard")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				// The parsed object is stored as its re-serialised string, so text that is not
				// valid JSON is never stored.
				SPUtils.getInstance().put(NetWorkConst.kEYU_IDCARD, jsonObject.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (cmd.equals("bindMobile")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				SPUtils.getInstance().put(NetWorkConst.kEYU_BINDINGINFO, jsonObject.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else{
			// Any other cmd only logs.
			Log.e(NetWorkConst.EYUTAG,"当前方法为定义");
		}
	}

	/**
	 * Plain finish wrapper with no JavascriptInterface annotation, so it is callable from Java but
	 * not from pages.
	 */
	public void closeCurrentPage() {
		finish();

	}

	/**
	 * 通过addInterfaces方法来添加js可以访问的java方法
	 */
	private void addInterfaces() {
		// 在js中调用window.接口名.方法名(参数)即可实现调用java中的方法
		// 切记：在4.2以上版本中，要加@JavascriptInterface注解来显示声明能够允许JavaScript方法访问
		// 我这里把js方法加到java内部了,方便查询
		// 这里是关闭webview页面
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void closeWebviewPage() {
				// Bridge calls arrive off the UI thread, so finish is posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e(NetWorkConst.EYUTAG, "关闭关闭");
						finish();
					}
				});
			}
		}, "custom");

		// 这里是webview联系qq客服
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void talk_qq(String qq) {
				if (qq != null) {
					// Opens QQ's chat scheme for the given number; if no app takes the intent,
					// startActivity throws and the number is copied to the clipboard with a toast
					// instead.
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
						try {
							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("Label", qq);
							cmb.setPrimaryClip(clip);
							EyuTool.toast(EyuFaqActivity.this, "客服QQ复制成功，请到QQ中搜索添加", false);
						} catch (Exception e1) {
							EyuTool.toast(EyuFaqActivity.this, "客服QQ复制失败，请到QQ中自行添加", false);
						}
					}
				} else {
					EyuTool.toast(EyuFaqActivity.this, "QQ格式错误", false);
				}
			}
		}, "kf_center");

		// custom1.authPermission runs getPermission on the UI thread and reports the outcome back
		// to the page by calling its openFile(true) or openFile(false).
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void authPermission() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EyuBoolCallback callBack = new EyuBoolCallback() {
							@Override
							public void EyuBoolSuccessCallBack(boolean Result) {
								webView.loadUrl("javascript:openFile(true)");
							}

							@Override
							public void EyuBoolFailCallBack(boolean failResult) {
								webView.loadUrl("javascript:openFile(false)");
							}
						};
						getPermission(callBack);
					}
				});

			}
		}, "custom1");

		// 浏览器新加的js方法（关闭当前页面）
		webView.addJavascriptInterface(new Object() {
			// custom3.closePage finishes the activity the same way as custom.closeWebviewPage.
			@JavascriptInterface
			public void closePage() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e(NetWorkConst.EYUTAG, "关闭关闭");
						finish();
					}
				});
			}
		}, "custom3");

	}

	/**
	 * When storage permission is already held it calls openFile(true) at once without using the
	 * callback; otherwise the answer comes later through onRequestPermissionsResult, optionally
	 * after a rationale dialog.
	 */
	private void getPermission(EyuBoolCallback callBack) {
		mcallBack = callBack;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				new AlertDialog.Builder(this).setMessage("获取相册权限").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(EyuFaqActivity.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										NetWorkConst.PERMISSION_CODE_OF_SD);
							}
						}).show();
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						NetWorkConst.PERMISSION_CODE_OF_SD);
			}
		} else {
			webView.loadUrl("javascript:openFile(true)");
		}
	}

	/**
	 * A denial calls the fail callback; if the rationale flag is then false, the user chose not to
	 * be asked again and a toast explains that.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == NetWorkConst.PERMISSION_CODE_OF_SD) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 已经同意
				Log.e(NetWorkConst.EYUTAG, "读取相册权限已经申请成功");
				// mcallBack was set by getPermission before any request was made, so it belongs to
				// the page that asked.
				mcallBack.EyuBoolSuccessCallBack(true);
			} else {
				mcallBack.EyuBoolFailCallBack(false);
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {// 点击了不再显示
					Toast.makeText(this, "Read album permissions have been banned", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows the progress bar when a page starts; MyWebChromeClient hides it again at 100 percent.
	 */
	private class MyWebviewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书校验失败时不继续加载
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (pbLoading != null) {
				pbLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/**
	 * closePage posts finish to the UI thread, so its log line runs before the activity actually
	 * finishes.
	 */
	public class JsWithAndroid {
		@JavascriptInterface
		public void closePage() {
			runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
			Log.e("eyufaqsdk", "close成功");
		}

		@JavascriptInterface
		public void testMethod() {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
			Log.e("eyufaqsdk", "test成功");
		}
	}

	/**
	 * Drives the progress bar and title from page events and turns file-chooser requests into
	 * system picker intents.
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (pbLoading != null) {
				pbLoading.setProgress(newProgress);
			}
			// Only a full 100 hides the bar; a load that stops earlier leaves it visible until the
			// next page.
			if (newProgress == 100) {
				if (pbLoading != null) {
					pbLoading.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page title replaces the empty title set in onCreate.
			super.onReceivedTitle(view, title);
			if (tvTitle != null) {
				tvTitle.setText(title);
			}
		}

		// 旧版WebView的文件选择回调
		public void openFileChooser(ValueCallback<Uri> valueCallback) {

			// Both this form and the three-argument form go to openFileChooserImpl, which accepts
			// images only.
			openFileChooserImpl(valueCallback);
		}

		// 旧版WebView的文件选择回调
		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
			openFileChooserImpl(valueCallback);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// The stored callback is answered in onActivityResult under
			// FILECHOOSER_RESULTCODE_FOR_ANDROID_5; returning true tells the WebView this callback
			// will be answered.
			mUploadMessageForAndroid5 = uploadMsg;
			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");
			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
			startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
			return true;
		}

		// 旧版WebView的文件选择回调
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// A pending single-Uri callback is answered with null before it is replaced, so the
			// earlier request is not left open; an empty acceptType widens the filter to every
			// type.
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
		}

	}

	/**
	 * Hands any download URL to an ACTION_VIEW intent; if nothing can open it, the exception is
	 * only logged.
	 */
	private class MyDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			try {
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(in);
			} catch (Exception e) {
				Log.e(NetWorkConst.EYUTAG, "onDownloadStart  " + e.getMessage());
			}

		}

	}

	/**
	 * Pending callbacks for the single-Uri and array chooser paths; each is set to null once
	 * answered.
	 */
	ValueCallback<Uri> mUploadMessage;
	ValueCallback<Uri[]> mUploadMessageForAndroid5;

	private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
	}

	/**
	 * Request code for the single-Uri chooser path.
	 */
	private final int FILECHOOSER_RESULTCODE = 100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Normal path: the picked content URI goes through compressImage, and the resulting file
		// URI is sent to the waiting callback.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}

			Uri result = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				result = data.getData();

			}

			Uri uri = null;
			// With no returned intent, the page gets null and the callback stays stored.
			if (data == null) {
				mUploadMessage.onReceiveValue(null);
				return;
			} else {
				try {
					uri = compressImage(result);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mUploadMessage.onReceiveValue(uri);
			// Cleared so a later result cannot answer this request twice.
			mUploadMessage = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
			if (null == mUploadMessageForAndroid5) {
				return;
			}

			Uri result = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				result = data.getData();

			}

			Uri uri = null;
			if (data == null) {
				mUploadMessageForAndroid5.onReceiveValue(null);
				return;
			} else {
				try {
					uri = compressImage(result);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The array path sends an empty array instead of null when no file was produced, for
			// example after an IOException.
			if (null != uri) {
				mUploadMessageForAndroid5.onReceiveValue(new Uri[] { uri });
			} else {
				mUploadMessageForAndroid5.onReceiveValue(new Uri[] {});
			}
			mUploadMessageForAndroid5 = null;
		}

	}

	/**
	 * Quality starts at 80 and drops by 10 while the JPEG is over 100 KB; with integer division a
	 * 103,423-byte result counts as 100 and stops the loop, while 103,424 bytes counts as 101 and
	 * triggers another pass.
	 */
	public static void compressBmpToFile(Bitmap bmp,File file){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// 逐步降低质量，直到不超过100KB
		while (baos.toByteArray().length / 1024>100) {
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Decodes the picked image to a full Bitmap; if it cannot be decoded, saveBitmap gets null and
	 * this returns null.
	 */
	private Uri compressImage(Uri result) throws IOException {
		Bitmap bitmap;
		try (InputStream in = getContentResolver().openInputStream(result)) {
			bitmap = BitmapFactory.decodeStream(in);
		}
		// The name is made unique by the EyuTool timestamp; the bytes saveBitmap writes are JPEG
		// at quality 100.
		String fileName = "EyuFAQ_" + EyuTool.getTimeStamp() + ".png";
		File file = saveBitmap(fileName, bitmap);
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * 保存bitmap到sdcard
	 */
	private File saveBitmap(String fileName, Bitmap mBitmap) throws IOException {

		if (mBitmap == null) {
			return null;
		}

		// Writes into the root of external storage, creating that directory first if it is
		// missing.
		String file_path = Environment.getExternalStorageDirectory().getPath();
		File file = new File(file_path);
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(file_path + File.separator + fileName);
		// createNewFile returns false for an existing file, which the stream below then
		// overwrites.
		file.createNewFile();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		}

		return file;
	}

	/**
	 * Only the four orientation constants listed are applied; any other value or null is logged
	 * and the orientation is left unchanged.
	 */
	private void updateScreen() {
		if (EyuFAQUtil.screenSetting != null) {
			switch (EyuFAQUtil.screenSetting) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: // 横屏
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: // 竖屏
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			default:
				Log.e("EyuFaqSDK", "set screen failed ... screen_setting:" + EyuFAQUtil.screenSetting);
				break;
			}
		} else {
			Log.e("EyuFaqSDK", "set screen failed ... screen_setting is null");
		}
	}

	/**
	 * Colours only direct TextView children yellow or middle grey; TextViews nested deeper keep
	 * their colour.
	 */
	private void setSelected(ViewGroup vg, boolean selected) {
		vg.setSelected(selected);
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (child instanceof TextView) {
				if (selected){
					((TextView) child).setTextColor(getResources().getColor(ResourceUtil.getColorId(this,"c_eyuyellow")));

				}else {
					((TextView) child)
							.setTextColor(getResources().getColor(ResourceUtil.getColorId(this,"colorTextMiddle")));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The closed event is sent only when the screen was opened with an action name.
		if (!TextUtils.isEmpty(actionName)) {
			EyuPtSDK.getInstance().send(EyuPtSDK.FLOAT_PAGE_CLOSED);
		}
		// Destroying and nulling the WebView makes the delayed clearHistory runnables skip their
		// work.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}



}
