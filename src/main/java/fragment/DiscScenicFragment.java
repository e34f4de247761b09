/*
 * Shows one web page in a WebView and waits to load it until the fragment is both visible and has
 * its views, as in a pager that creates pages ahead of time. onActivityCreated binds the views and
 * marks the fragment prepared. setUserVisibleHint then runs requestScenicUrl once per view
 * creation. requestScenicUrl builds the address, starts the load and installs the clients that
 * drive the progress bar, the refresh icon and link routing. The analytics agent is told of each
 * resume and pause.
 */
package fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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

public class DiscScenicFragment extends Fragment {

	private Activity scActivity;
	private WebView scWebView;
	private ProgressBar scProgressBar;
	private ImageView scRefresh;
	private String scenicUrl;
	private boolean isShownBefore = false; //记录第一次显示
	private boolean isPrepared = false; //自定义判断fragment已经加载完成
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored early. onActivityCreated overwrites it with getActivity, and initScenicViews
		// falls back to getActivity if it is still null.
		scActivity = activity;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.disc_scenic_cnt, container, false);
		return view;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		scActivity = getActivity();
		initScenicViews();
		// Set only after initScenicViews, so setUserVisibleHint never touches the views before
		// they are bound.
		isPrepared = true;
		isShownBefore = false; //视图重建后新的网页也要加载
		if(getUserVisibleHint()){ //创建前已被设为可见，在此补做首次加载
			// Example: if the hint was true before creation, that first call failed the isPrepared
			// check; this repeat passes and loads the page.
			setUserVisibleHint(true);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	//设置景区推荐参数
	private void initScenicParam(){
		String hotShareParam = "b" + URLRouter.addProvinceAndCityID();
		// Rebuilt on every request, so the address carries the URLRouter.addProvinceAndCityID
		// value of that moment, after a literal "b".
		scenicUrl = "http://m.travelhub.example/share/home_3travel.php?a=" + hotShareParam;
		LogUtil.ShowLog("initScenicParm="+scenicUrl);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isShownBefore flips to true here and only onActivityCreated resets it, so returning to
		// the page does not reload it.
		if(isVisibleToUser && !isShownBefore && isPrepared){
			isShownBefore = true;
			if(!isPrepared){
				initScenicViews();
			}
			requestScenicUrl();
		} 
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initScenicViews(){
		if(scActivity == null){
			scActivity = getActivity();
			LogUtil.ShowLog("nnnnnnnull");
		}
		// Looked up on the host activity, so the layout must already be attached to it.
		scWebView = (WebView) scActivity.findViewById(R.id.disc_scenic_webv);
		scWebView.getSettings().setJavaScriptEnabled(true);// 启用javaScript
		scWebView.getSettings().setSupportZoom(true);
		scWebView.requestFocus();
		// Before KitKat, images start off until onPageFinished turns them on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			scWebView.getSettings().setLoadsImagesAutomatically(true);
		}else {
			scWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		scProgressBar = (ProgressBar) scActivity.findViewById(R.id.disc_scenic_progbar);
		scRefresh = (ImageView) scActivity.findViewById(R.id.disc_scenic_refresh);
		// The icon is shown only by onReceivedError; tapping it reloads the current page and hides
		// the icon again.
		scRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				scWebView.reload();
				scRefresh.setVisibility(View.GONE);
			}
		});
	}
	
	//请求景区数据
	private void requestScenicUrl(){
		initScenicParam();
		LogUtil.ShowLog("requestScenicUrl scenicUrl="+scenicUrl);
		
		// Resets the bar so the new load does not start from a stale value.
		scProgressBar.setProgress(0);
		scWebView.loadUrl(scenicUrl);
		WebViewClient popWiewClient = new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				//开始加载页面时调用此方法
				super.onPageStarted(view, url, favicon);
				scProgressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				//加载网页结束时调用此方法
				super.onPageFinished(view, url);
				scProgressBar.setVisibility(View.GONE);
				// True only on pre-KitKat devices; after this, images stay on for later pages.
				if (!scWebView.getSettings().getLoadsImagesAutomatically()) {
					scWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				scRefresh.setVisibility(View.VISIBLE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				//WebView用来响应超链接问题
				LogUtil.ShowLog("景区推荐URL="+url);
				// Returning true stops the WebView from following links itself. Addresses that
				// URLRouter.isErrorUrl accepts load again here; all others go to
				// URLRouter.getUrlTarget with the host activity.
				if (URLRouter.isErrorUrl(url)) {
					view.loadUrl(url);
				}else {
					URLRouter.getUrlTarget(url, scActivity);
				}
				return true;
			}
		};
		scWebView.setWebViewClient(popWiewClient);
		URLRouter.setTwoHouAgent(scWebView);
		scWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress){
				//监听进度的变化
				scProgressBar.setProgress(newProgress);
				// Only 100 hides the bar, so a stalled load keeps it visible until onPageFinished.
				if (newProgress == 100) {
					scProgressBar.setVisibility(View.GONE);
				}else {
					scProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	@Override
	public void onDestroy() {
		scWebView.stopLoading();
		super.onDestroy();
	}
	
}
