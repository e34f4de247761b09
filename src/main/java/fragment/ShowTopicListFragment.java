/*
 * Shows the local topic list as a web page in a WebView, loaded the first time the fragment is
 * both prepared and visible for its current view. Views are looked up in onActivityCreated. Each
 * requestTopicListUrl call rebuilds the URL from URLRouter's region and host uid parameters and
 * attaches the page clients. There is no JavaScript bridge; links are handed to URLRouter.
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

public class ShowTopicListFragment extends Fragment {

	private WebView topicWebView;
	private String topicListUrl;
	private ProgressBar topicProgressBar;
	private ImageView topicRefresh;
	private Activity topicActivity;

	private boolean isShownBefore = false;
	private boolean isPrepared = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores the activity early; onActivityCreated sets it again from getActivity().
		topicActivity = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater
				.inflate(R.layout.show_topic_frag_cnt, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		topicActivity = getActivity();
		initTopicListViews();
		// Set after the views are found, so the visibility replay below can load the page.
		isPrepared = true;
		isShownBefore = false; // 视图重建后新的网页也要加载
		if (getUserVisibleHint()) { // 创建前已被设为可见，在此补做首次加载
			setUserVisibleHint(true);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !isShownBefore && isPrepared) { // 满足条件，执行网络加载
			isShownBefore = true;
			// 取消预加载处理，只在用户可视的时候加载
			if (!isPrepared) {
				initTopicListViews();
			}
			// Needs topicWebView, which initTopicListViews set before isPrepared became true.
			requestTopicListUrl();

			topicWebView.requestFocus();
		}
	}

	/**
	 * 初始化参数
	 */
	private void initTopicListParam() {
		topicListUrl = "http://m.showapp.example/share/topiclist.php?onlylocal=1"
				+ URLRouter.addProvinceAndCityID() + URLRouter.addHostUid();
		LogUtil.ShowLog("initTopicLitParam=" + topicListUrl);
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initTopicListViews() {

		if (topicActivity == null) {
			topicActivity = getActivity();
			LogUtil.ShowLog("nnnnnnnull");
		}

		topicWebView = (WebView) topicActivity
				.findViewById(R.id.shaishai_topiclist_webv);
		topicWebView.getSettings().setJavaScriptEnabled(true);
		topicWebView.getSettings().setSupportZoom(true);
		topicWebView.requestFocus();
		// Before KitKat, images stay off during loading and onPageFinished switches them on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			topicWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			topicWebView.getSettings().setLoadsImagesAutomatically(false);
		}

		topicProgressBar = (ProgressBar) topicActivity
				.findViewById(R.id.shaishai_topiclist_progbar);
		topicRefresh = (ImageView) topicActivity
				.findViewById(R.id.shaishai_topiclist_refresh);
		topicRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topicWebView.reload();
				topicRefresh.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 请求url
	 */
	private void requestTopicListUrl() {
		// The URL is rebuilt on every call, so it uses whatever region and host uid URLRouter
		// returns at that moment.
		initTopicListParam();
		LogUtil.ShowLog("requestTopicLitUrl=" + topicListUrl);
		topicWebView.loadUrl(topicListUrl);

		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);

				topicProgressBar.setProgress(0);
				topicProgressBar.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				topicProgressBar.setVisibility(View.GONE);
				if (!topicWebView.getSettings().getLoadsImagesAutomatically()) {
					topicWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load shows the refresh icon, which reloads the page and hides itself
				// when tapped.
				topicRefresh.setVisibility(View.VISIBLE);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.ShowLog("话题列表=" + url);
				if (URLRouter.isErrorUrl(url)) {
					view.loadUrl(url);
				} else {
					URLRouter.getUrlTarget(url, topicActivity);

				}
				return true;
			}
		};
		topicWebView.setWebViewClient(client);
		URLRouter.setTwoHouAgent(topicWebView);
		topicWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

				topicProgressBar.setProgress(progress);

				if (progress == 100) {
					topicProgressBar.setVisibility(View.GONE);
				} else {
					topicProgressBar.setVisibility(View.VISIBLE);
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
		// Stops any page still loading before the fragment is destroyed.
		topicWebView.stopLoading();
		super.onDestroy();
	}

}
