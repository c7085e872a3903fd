/*
 * Displays the page named by the "url" intent extra in a WebView and titles the bar with the first
 * non-empty page title. At the same time a background thread sends an HTTP HEAD to that URL; a
 * reachable server answering other than 200, or a WebView load error, becomes a what = -1 message.
 * Its handler replaces the page with an error message showing the code. A menu dialog offers
 * reload, copy link and open externally, and the back key walks WebView history before closing.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.view.DialogSelect;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebViewActivity extends Activity implements View.OnClickListener {

	private TextView titleText;
	private WebView webview;
	private String url;
	/**
	 * Once true, progress callbacks stop changing the title; the error handler also sets it so its
	 * title stays.
	 */
	private boolean isSetTitle = false;
	private DialogSelect dialog;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		
		Intent intent = this.getIntent();
		url = intent.getExtras().getString("url");
		if(url.length() == 0){
			finish();
		}

		initTitleBar();
		webview = (WebView) findViewById(R.id.webview);

		webview.setWebViewClient(new WebViewClient() {
			// Keeps followed links inside this WebView; returning true marks the navigation as
			// handled here.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Stops and blanks the failed page, then forwards the WebView error code to the
				// handler.
				view.stopLoading();
				view.clearView();

				Message msg = new Message();
				msg.what = -1;
				msg.arg1 = errorCode;
				handler.sendMessage(msg);
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Polls getTitle on each progress change and applies only the first non-empty one.
				if (!isSetTitle) {
					String title = webview.getTitle();
					if (title != null && title.length() > 0) {
						isSetTitle = true;
						titleText.setText(title);
					}
				}
			}
		});

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();

				// getRespStatus returns -1 when no response was received, so this check reports
				// only real HTTP codes, e.g. 404 becomes arg1 404.
				int state = getRespStatus(url);
				// 可以连上但返回的不是200状态码
				if (state != -1 && state != 200) {
					msg.what = -1;
					msg.arg1 = state;
					handler.sendMessage(msg);
				}
			}
		}).start();

		WebSettings settings = webview.getSettings();

		settings.setJavaScriptEnabled(true);// 可用JS脚本（如何防止xss攻击？）
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		settings.setAllowFileAccess(false);// 禁止访问文件
		settings.setNeedInitialFocus(true);
		settings.setBuiltInZoomControls(false);// 不使用内置缩放控件
		settings.setSupportZoom(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);

		// 支持加载图片，默认true
		settings.setLoadsImagesAutomatically(true);

		webview.requestFocusFromTouch();

		webview.loadUrl(this.url);
	}

	public void initTitleBar() {
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("正在载入");

		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setImageResource(R.drawable.btn_cancle_selector);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);

		ImageView titleBtnMenu = (ImageView) findViewById(R.id.right_img);
		titleBtnMenu.setImageResource(R.drawable.btn_menu_selector);
		titleBtnMenu.setVisibility(View.VISIBLE);
		titleBtnMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_img) {
			finish();
		} else if (view.getId() == R.id.right_img) {
			showMenu();
		}
	}

	private void showMenu() {
		dialog = new DialogSelect(this, R.style.dialog_select,
				new DialogSelect.LeaveDialogListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(View view) {
						// Cases 0, 1 and 2 reload, copy the URL and open it with ACTION_VIEW;
						// every choice then cancels the dialog.
						switch (view.getId()) {
						case 0:
							webview.reload();
							break;
						case 1:
							ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							// Copies the url field, which still holds the extra's address rather
							// than any page navigated to since.
							cm.setText(url);
							Toast.makeText(getApplicationContext(), "已复制到剪切板",
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							startActivity(intent);
							break;
						}
						dialog.cancel();
					}
				}, "更多", new String[] { "刷新", "复制链接", "在浏览器中打开" }, -1);
		dialog.show();
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Setting isSetTitle stops a later progress callback from replacing the error title;
			// the page becomes an entity-encoded message with errorCode inserted.
			if (msg.what == -1) {
				int errorCode = msg.arg1;
				isSetTitle = true;
				titleText.setText("载入出错");
				webview.stopLoading();
				webview.loadData("&#36733;&#20837;&#20986;&#38169;&#32;&#40;"
						+ errorCode + "&#41;", "text/html", "UTF-8");
			}

			return false;
		}
	});

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through WebView history first; with none left it finishes, and the key is
			// still passed to super.
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called only from the background thread because it performs network I/O; any exception yields
	 * -1.
	 */
	private int getRespStatus(String url) {
		int status = -1;
		try {
			HttpHead head = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(head);
			status = resp.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
}
