/*
 * Opens a banner's page in an in-app WebView, adding the user's uid to the URL. A progress bar
 * follows loading, and the page title can replace the banner title. Back steps through the page
 * history before the screen closes.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.ViewParams;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import bean.BannerBean;

import com.umeng.analytics.MobclickAgent;

import utils.LogUtil;
import utils.ToastUtil;

/**
 *  应用内嵌浏览器
 *
 */
public class TwoWebBrowserActivity extends Activity implements  View.OnClickListener{

	/**
	 * Comes from the "intentparam" extra; getTitle, getParsedValue and getBannerID are read from
	 * it.
	 */
	private BannerBean mBanner;	
	private TextView txtTitle;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser_cnt);

		initWebParam();
		// Without a banner there is no page to show, so the screen closes after the toast.
		if(mBanner==null){
			finish();
			return;
		}
		initWebViews();
		startWebLoading();
	}

	/**
	 * 初始化应用内的参数
	 */
	private void initWebParam(){

		if(this.getIntent() !=null){
			mBanner=(BannerBean) this.getIntent().getSerializableExtra("intentparam");
		}

		// A missing banner or banner id 0 shows a parameter toast; a missing one also closes the
		// screen (onCreate).
		if(mBanner !=null && mBanner.getBannerID()!=0){
			TwoApplication.getInstance().addPushAgent();
		}else{
			ToastUtil.ShowToast(this.getApplicationContext(),R.string.hint_err_param);
		}
		
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViews(){
		findViewById(R.id.webbros_back_btn).setOnClickListener(this);
		txtTitle=(TextView)findViewById(R.id.webbros_top_title);
		txtTitle.setText(mBanner.getTitle());

		//WebView的初始化
		webView = (WebView) findViewById(R.id.webbros_webview);
		progressBar=(ProgressBar) findViewById(R.id.webbros_progressbar);
		// JavaScript is enabled so that script-driven pages work; zoom is allowed.
		webView.getSettings().setJavaScriptEnabled(true);  // 允许javascript的执行。设置支持缩放   
		webView.getSettings().setSupportZoom(true);
		webView.requestFocus();
	}


	private void startWebLoading(){

		// The uid joins the parsed value's query string, or starts one: "...?a=1" becomes
		// "...?a=1&uid=42", and ".../p/8812" becomes ".../p/8812?uid=42".
		String uidQuery=(mBanner.getParsedValue().indexOf('?')<0 ? "?" : "&")
				+"uid="+TwoApplication.getInstance().getUid();
		webView.loadUrl(mBanner.getParsedValue()+uidQuery);
		// Resets the bar for the new load; the clients below show it while loading and hide it
		// when loading finishes.
		progressBar.setProgress(0);
		WebViewClient client=new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.ShowLog("onPageStarted, url="+url);
				ViewParams.showView(progressBar,true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.ShowLog("onPageFinished url="+url);
				ViewParams.showView(progressBar,false);
			}
		};

		webView.setWebViewClient(client);
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// The bar is hidden only at full progress and shown at any lower value, so a new
				// navigation shows it again.
				if(progress==100){
					ViewParams.showView(progressBar,false);
				}else{
					ViewParams.showView(progressBar,true);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A banner with id -1 keeps its own title; for any other id, the page title
				// replaces it.
				if(mBanner.getBannerID() !=-1){
					txtTitle.setText(title);
				}
			}

		});
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.webbros_back_btn:
			exitWebScreen();
			break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// no web view when onCreate closed the screen for a missing banner
		if(webView!=null)
			webView.stopLoading();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk=false;
		// Back walks back through the WebView's history while there is one; otherwise the default
		// handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); 
			isOk=true;
		}else{
			isOk=super.onKeyDown(keyCode, event);
		}
		return isOk;
	}
	
	private void exitWebScreen(){
		finish();
	}
}
