/*
 * Shows one web page in a WebView and waits to load it until the fragment is both visible and has
 * its views, as in a pager that creates pages ahead of time. onActivityCreated binds the views and
 * marks the fragment prepared. setUserVisibleHint then runs requestExpertUrl once per view
 * creation. requestExpertUrl builds the address, starts the load and installs the clients that
 * drive the progress bar, the refresh icon and link routing.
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

public class DiscExpertFragment extends Fragment {

	private Activity expActivity;
	private WebView expWebView;
	private ProgressBar expProgressBar;
	private ImageView imgRefresh;
	private String expertUrl;
	private boolean isShownBefore = false; //记录第一次显示
	private boolean isPrepared = false; //自定义判断fragment已经加载完成
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.disc_expert_cnt, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up on the host activity, not on the inflated view, so the layout must
		// already be attached to it, which holds by onActivityCreated.
		expActivity = getActivity();
		initExpertViews();
		// Set only after initExpertViews, so setUserVisibleHint never reaches the view fields
		// before they are bound.
		isPrepared = true;
		isShownBefore = false; //视图重建后新的网页也要加载
		if(getUserVisibleHint()){ //创建前已被设为可见，在此补做首次加载
			// Example: if the hint was set to true before creation, that first call failed the
			// isPrepared check; this repeat now passes all three checks and loads the page.
			setUserVisibleHint(true);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	//设置老猴推荐参数
	private void initExpertParam(){
		// Rebuilt on every request, so the address carries whatever URLRouter.addProvinceAndCityID
		// returns at that moment, after a literal "b".
		String hotShareParam = "b" + URLRouter.addProvinceAndCityID();
		expertUrl = "http://m.travelhub.example/share/home_2guide.php?a=" + hotShareParam;
		LogUtil.ShowLog("initExpertParm="+expertUrl);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isShownBefore flips to true here and only onActivityCreated resets it, so swiping away
		// and back does not reload the page.
		if(isVisibleToUser && !isShownBefore && isPrepared){
			isShownBefore = true;
			if(!isPrepared){
				initExpertViews();
			}
			requestExpertUrl();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initExpertViews(){
		expWebView = (WebView) expActivity.findViewById(R.id.disc_expert_webv);
		expWebView.getSettings().setJavaScriptEnabled(true);// 启用javaScript
		expWebView.getSettings().setSupportZoom(true);
		expWebView.requestFocus();
		// Before KitKat, images start off and onPageFinished turns them on, so text shows before
		// images on those versions.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			expWebView.getSettings().setLoadsImagesAutomatically(true);
		}else {
			expWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		expProgressBar = (ProgressBar) expActivity.findViewById(R.id.disc_expert_progbar);
		imgRefresh = (ImageView) expActivity.findViewById(R.id.disc_expert_refresh);
		// The icon is shown only by onReceivedError; tapping it reloads the current page and hides
		// the icon again.
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				expWebView.reload();
				imgRefresh.setVisibility(View.GONE);
			}
		});
		
	}
	
	//请求专家相关数据
	private void requestExpertUrl(){
		initExpertParam(); 
		LogUtil.ShowLog("requestExpertUrl expertUrl="+expertUrl);
			
		expProgressBar.setProgress(0);
		expWebView.loadUrl(expertUrl);
		WebViewClient popWiewClient = new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				//开始加载页面时调用此方法
				super.onPageStarted(view, url, favicon);
				expProgressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				//加载网页结束时调用此方法
				super.onPageFinished(view, url);
				expProgressBar.setVisibility(View.GONE);
				// True only on pre-KitKat devices; once switched on here, images stay on for later
				// pages.
				if (!expWebView.getSettings().getLoadsImagesAutomatically()) {
					expWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				imgRefresh.setVisibility(View.VISIBLE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				//WebView用来响应超链接问题
				LogUtil.ShowLog("老猴推荐URL="+url);
				// Returning true stops the WebView from following any link by itself. Addresses
				// that URLRouter.isErrorUrl accepts load again in this view; all others go to
				// URLRouter.getUrlTarget with the host activity.
				if (URLRouter.isErrorUrl(url)) {
					view.loadUrl(url);
				}else {
					URLRouter.getUrlTarget(url, expActivity);
				}
				return true;
			}
		};
		expWebView.setWebViewClient(popWiewClient);
		URLRouter.setTwoHouAgent(expWebView);
		expWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				//监听进度的变化
				expProgressBar.setProgress(newProgress);
				// Only a value of 100 hides the bar, so a load stuck at 80 keeps it visible until
				// onPageFinished hides it.
				if (newProgress == 100) {
					expProgressBar.setVisibility(View.GONE);
				}else {
					expProgressBar.setVisibility(View.VISIBLE);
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
		expWebView.stopLoading();
		super.onDestroy();
	}
	
	
}
