/*
 * Shows one web page in a WebView and loads it as soon as the host activity is created, with no
 * wait for visibility. onActivityCreated builds the address, configures the view and installs the
 * clients for progress, errors and link routing. It then binds the progress bar and refresh icon
 * and starts the load. The analytics agent is told of each resume and pause.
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

@SuppressLint("SetJavaScriptEnabled")
public class DiscMustFragment extends Fragment {

	private Activity activity;
	private WebView buyWebView;
	private ProgressBar buyProgress;
	private ImageView imgRefresh;
	private String mustBuyUrl;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.disc_must_buy_cnt, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The address is built once per view creation, so it holds the URLRouter.addHostUid and
		// addProvinceAndCityID values of that moment; tapping refresh reloads the same address.
		initDiscMustParam();
		activity = getActivity();
		// Looked up on the host activity, so the layout must already be attached, which holds by
		// onActivityCreated.
		buyWebView = (WebView) activity.findViewById(R.id.disc_mustbuy_webv);
		buyWebView.getSettings().setJavaScriptEnabled(true);// 启用javaScript
		buyWebView.getSettings().setSupportZoom(true);
		buyWebView.requestFocus();
		// Before KitKat, images start off until onPageFinished turns them on, so text shows before
		// images on those versions.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			buyWebView.getSettings().setLoadsImagesAutomatically(true);
		}else {
			buyWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		URLRouter.setTwoHouAgent(buyWebView);
		WebViewClient popWiewClient = new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				//开始加载页面时调用此方法
				super.onPageStarted(view, url, favicon);
				// The clients read buyProgress and imgRefresh only when a callback fires, and by
				// then both fields have been assigned further down.
				buyProgress.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				//加载网页结束时调用此方法
				super.onPageFinished(view, url);
				buyProgress.setVisibility(View.GONE);
				// True only on pre-KitKat devices; after this, images stay on for later pages.
				if (!buyWebView.getSettings().getLoadsImagesAutomatically()) {
					buyWebView.getSettings().setLoadsImagesAutomatically(true);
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
				LogUtil.ShowLog("驴友必买URL="+url);
				// Returning true stops the WebView from following links itself. Addresses that
				// URLRouter.isErrorUrl accepts load again here; all others go to
				// URLRouter.getUrlTarget.
				if (URLRouter.isErrorUrl(url)) {
					view.loadUrl(url);
				}else {
					URLRouter.getUrlTarget(url, activity);
				}
				return true;
			}
		};
		buyWebView.setWebViewClient(popWiewClient);
		buyWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				//监听进度的变化
				buyProgress.setProgress(newProgress);
				// Only 100 hides the bar; onPageFinished hides it too.
				if (newProgress == 100) {
					buyProgress.setVisibility(View.GONE);
				}else {
					buyProgress.setVisibility(View.VISIBLE);
				}
			}
		});
		// Must be bound before requestDiscMustUrl, which calls setProgress on it.
		buyProgress = (ProgressBar) activity.findViewById(R.id.disc_mustbuy_progbar);
		imgRefresh = (ImageView) activity.findViewById(R.id.disc_mustbuy_refresh);
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buyWebView.reload();
				imgRefresh.setVisibility(View.GONE);
			}
		});		
		requestDiscMustUrl();
		super.onActivityCreated(savedInstanceState);
	}

	//设置必买参数
	private void initDiscMustParam() {
		String paramBuy = "b" + URLRouter.addHostUid() + URLRouter.addProvinceAndCityID();
		mustBuyUrl = "http://m.travelhub.example/share/home_1mustbuy.php?a=" + paramBuy;
		LogUtil.ShowLog("initDiscMustParam="+mustBuyUrl);
	}
	
	//请求必购相关数据
	private void requestDiscMustUrl(){
		LogUtil.ShowLog("requestDiscMustUrl="+mustBuyUrl);
		// Resets the bar so the new load does not start from a stale value.
		buyProgress.setProgress(0);
		buyWebView.loadUrl(mustBuyUrl);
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
	public void onDestroy() {
		buyWebView.stopLoading();
		super.onDestroy();
	}
}
