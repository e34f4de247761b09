/*
 * Shows the discovery home page in a WebView, but loads it only after a broadcast with a set
 * action string arrives. onActivityCreated registers the receiver, binds and configures the views
 * and installs the clients. It then calls requestDiscoveryHomePage, which does nothing while
 * isReady is false. Each matching broadcast sets isReady and loads the page with a newly built
 * address. The receiver is registered in onActivityCreated and unregistered in onDestroyView. The
 * analytics agent is told of each resume and pause.
 */
package fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.twohou.com.R;
import android.twohou.com.base.URLRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

import utils.LogUtil;

public class MainDiscoveryFragment extends Fragment {

	private Activity activity;
	private WebView webView;
	private ProgressBar progressBar;
	private ImageView imgRefresh;
	private UpdateToDiscoveryCity switchCityCast;
	/**
	 * Gate for requestDiscoveryHomePage: false after each view creation until the first matching
	 * broadcast.
	 */
	private boolean isReady;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.main_show_discovery_cnt, container, false);
		return view;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		activity = getActivity();
		// The receiver is registered before webView is bound. A receiver registered this way runs
		// on the main thread, so no broadcast can interrupt this method halfway.
		initColumnData();
		imgRefresh = (ImageView) activity.findViewById(R.id.main_discovery_refresh);
		// The icon appears only after onReceivedError; tapping it reloads the current page and
		// hides it.
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
				imgRefresh.setVisibility(View.GONE);
			}
		});
		webView = (WebView)activity.findViewById(R.id.main_discovery_webv);
		progressBar = (ProgressBar)activity.findViewById(R.id.main_discovery_progressbar);
		webView.getSettings().setJavaScriptEnabled(true);// 启用javaScript
		webView.getSettings().setSupportZoom(true);
		webView.requestFocus();
		// Before KitKat, images start off until onPageFinished turns them on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		}else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		URLRouter.setTwoHouAgent(webView);
		WebViewClient popWiewClient = new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				//开始加载页面时调用此方法
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				//加载网页结束时调用此方法
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// True only on pre-KitKat devices; after this, images stay on for later pages.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				imgRefresh.setVisibility(View.VISIBLE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url){
				//WebView用来响应超链接问题
				LogUtil.ShowLog("发现主页URL="+url);
				// Unlike the other tabs, every link goes to URLRouter.getUrlTarget and none loads
				// in this view, so only requestDiscoveryHomePage changes the page shown here.
				URLRouter.getUrlTarget(url, activity);
				return true;
			}
		};
		webView.setWebViewClient(popWiewClient);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				//监听进度的变化
				progressBar.setProgress(newProgress);
				// Only 100 hides the bar; onPageFinished hides it too.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		// Loads nothing on creation, because initColumnData has just set isReady to false.
		requestDiscoveryHomePage(); 
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initColumnData(){
		isReady = false;
		switchCityCast = new UpdateToDiscoveryCity();
		IntentFilter filter = new IntentFilter();
		// The receiver reacts only to this action string, and onReceive checks it again.
		filter.addAction("14121233");
		activity.registerReceiver(switchCityCast, filter);//注册广播
	}
	
	//收到城市切换广播后加载发现主页
	private class UpdateToDiscoveryCity extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			LogUtil.ShowLog("UpdateToLatestRadiUpdateToLatestRadi...");
			String mAction = intent.getAction();
			if ("14121233".equals(mAction)) {
				// Once set, it stays true for the life of this view, so every later broadcast
				// triggers a fresh load.
				isReady=true;
				requestDiscoveryHomePage();
			}
		}
	}
	
	//请求发现主页url
	private void requestDiscoveryHomePage(){
		if (isReady) {
			// Built at load time, so each broadcast uses the current URLRouter values: province
			// and city first, then host uid, after a literal "b".
			String hotShareParam = "b" + URLRouter.addProvinceAndCityID() + URLRouter.addHostUid();
			String mCurrentUrl = "http://m.travelhub.example/share/app_index.php?a=" + hotShareParam;
			LogUtil.ShowLog("mCurrentUrl="+mCurrentUrl);
			progressBar.setProgress(0);
			webView.loadUrl(mCurrentUrl);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}
	
	@Override
	public void onDestroyView() {
		activity.unregisterReceiver(switchCityCast);//与 onActivityCreated 的注册成对，视图重建时会再注册
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Stops any page still loading when the fragment is destroyed.
		webView.stopLoading();
		super.onDestroy();
	}
}
