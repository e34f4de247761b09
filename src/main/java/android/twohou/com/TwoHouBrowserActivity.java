/*
 * Generic in-app browser: loads the URL from "intentparam" under the title from "intentvalue",
 * which falls back to the app name. Every link opens inside the same WebView, a progress bar
 * follows loading, and the back key steps through the page history before it closes the screen.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import utils.LogUtil;
import utils.StringUtil;
import utils.ToastUtil;

public class TwoHouBrowserActivity extends Activity implements View.OnClickListener {

	private WebView webView; 
	private ProgressBar progressBar;
	private TextView txtTitle; 

	private String mUrl;
	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser_cnt);
		initWebParam();
		initWebViews();
		startWebLoading();
	}

	private void initWebParam(){
		if(getIntent()!=null){
			mUrl = getIntent().getStringExtra("intentparam");
			mTitle = getIntent().getStringExtra("intentvalue");
		}
		// An empty URL only shows a toast; the title default is applied only when a URL is
		// present.
		if(StringUtil.isNull(mUrl)){
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_param);
		}else{
			if(StringUtil.isNull(mTitle)){
				mTitle = getString(R.string.app_name);
			}
			LogUtil.ShowLog("Browser=" + mUrl);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViews(){
		findViewById(R.id.webbros_back_btn).setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.webbros_top_title);
		// This is the initial title; onReceivedTitle replaces it with the page's own title.
		txtTitle.setText(mTitle);
		webView = (WebView)findViewById(R.id.webbros_webview);
		progressBar = (ProgressBar)findViewById(R.id.webbros_progressbar);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.requestFocus();
	}
	
	/**
	 * 开始加载网络
	 */
	private void startWebLoading(){
        webView.loadUrl(mUrl);
        // Resets the bar for the new load; the chrome client set below updates it as the page
        // progresses.
        progressBar.setProgress(0);
        
        WebViewClient client = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.ShowLog("TwoWebBrowserActivity, started url=" + url);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.ShowLog("onPageFinished url=" + url);
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.ShowLog("TwoWebBrowserActivity Over URL=" + url);
				// Loads every link in this same WebView and returns true, so links never leave the
				// app for an external browser.
				webView.loadUrl(url);
				return true;
			}
		};
		webView.setWebViewClient(client);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// The bar stays visible until progress reaches 100, for example 60 shows it and
				// 100 hides it.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				txtTitle.setText(title);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webbros_back_btn:
			exitWebScreen();
			break;
		}
	}
	
	/**
	 * 统计访客
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 关闭访客
	 */
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any load that is still running once the activity is torn down.
		webView.stopLoading();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     //是返回键，且浏览历史可以返回   
	     if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
	            //返回上个页面
	    	 webView.goBack();
	            return true;
	      }
			// Without history to go back to, the default handling runs, and for the back key that
			// finishes the activity.
			return super.onKeyDown(keyCode, event);
	}
	
	private void exitWebScreen(){
		finish();
	}

}
