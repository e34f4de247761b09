/*
 * Shows the product categories that match a search text arriving by broadcast, and opens a
 * category's show list when one is tapped. onActivityCreated builds the Handler, the
 * TagController, an empty list and its adapter, binds the ListView, and then registers a
 * BCAST_SEARCH_PRODUCT receiver on the host activity. Each broadcast that carries text starts a
 * TagController request and empties the list. The result comes back as a message to handleMessage,
 * which swaps in the new list or shows a toast. The receiver is unregistered in onDestroyView, and
 * pending requests are cancelled in onDestroy.
 */
package fragment;

import adapter.BrandCategoryAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.twohou.com.CategoryShowListActivity;
import android.twohou.com.R;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.URLRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import bean.TagBean;
import bean.UserInfoBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.TagController;

import java.util.ArrayList;

import utils.LogUtil;
import utils.StringUtil;
import utils.ToastUtil;

/**
 * Acting as the Handler.Callback lets mHandler route TagController's result messages to
 * handleMessage on the main thread.
 */
public class SearchProductFragment extends Fragment implements
		android.os.Handler.Callback {

	/* 消息变量 */
	private TagController tagController;
	private Handler mHandler;
	/**
	 * The same instance must be passed to unregisterReceiver in onDestroyView, so it is kept in a
	 * field rather than created inline.
	 */
	private UpdateSearchProduct prodSearchCast;
	private Activity prodActivity;

	/* 类别 */
	private ListView categoryListView;
	/**
	 * A successful result replaces this reference outright rather than copying into it, so
	 * viewCategoryList always indexes the list last swapped in.
	 */
	private ArrayList<TagBean> categoryData;
	private BrandCategoryAdapter categoryAdapter;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.search_showlist_frag_cnt,
				container, false);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// prodActivity and the adapter must exist before the ListView is bound and the receiver is
		// registered, so these two steps come first.
		prodActivity = getActivity();
		initSearchProductParam();
		// 初始化界面
		categoryListView = (ListView) getActivity().findViewById(
				R.id.search_category_lv);
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				viewCategoryList(position);
			}
		});
		// 搜索监听
		watchSearchProductUpdate();
		super.onActivityCreated(savedInstanceState);
	}

	/* 初始化变量 */
	private void initSearchProductParam() {
		// A Handler built without a Looper binds to the calling thread; onActivityCreated runs on
		// the main thread, so handleMessage can touch views directly.
		mHandler = new Handler(this);
		tagController = new TagController(getActivity(), mHandler);
		categoryData = new ArrayList<TagBean>();
		categoryAdapter = new BrandCategoryAdapter(getActivity(), categoryData,
				"", "");
	}

	/* 监听更新搜索 */
	private void watchSearchProductUpdate() {
		prodSearchCast = new UpdateSearchProduct();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BCAST_SEARCH_PRODUCT");
		prodActivity.registerReceiver(prodSearchCast, filter);
	}

	/**
	 * 搜索特产列表
	 * 
	 * @param mContent
	 */
	private void requestSearchProdShowData(String mContent) {
		LogUtil.ShowLog("搜索特产=" + mContent);
		UserInfoBean myNode = TwoApplication.getInstance().getUserInfo();
		tagController.getDynamicSearchProductList(myNode.getUid(),
				myNode.getDevice(), mContent);
		// The list is emptied as soon as the request is sent. The results arrive later through
		// handleMessage case MsgCode.DYNAMIC_SEARCH_TAG_OK.
		categoryData.clear();
		categoryAdapter.refresh(categoryData);
	}

	/**
	 * 类别列表
	 * 
	 * @param pos
	 */
	private void viewCategoryList(int pos) {
		// A tap that arrives while the list is empty or short is ignored; for example, with 2
		// categories, pos 2 returns here.
		if (categoryData == null || categoryData.size() == 0)
			return;
		if (pos >= categoryData.size())
			return;
		// The address combines the region parameters from URLRouter.addProvinceAndCityID with the
		// tapped tag's ID; pos 0 uses categoryData.get(0).getTagID().
		String url = "http://m.app.example/share/showlist.php?type=category"
				+ URLRouter.addProvinceAndCityID() + "&categoryid="
				+ categoryData.get(pos).getTagID();
		Intent intent = new Intent();
		intent.setClass(getActivity(), CategoryShowListActivity.class);
		// CategoryShowListActivity receives the whole URL under the "intentparam" key.
		intent.putExtra("intentparam", url);
		getActivity().startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls are paired, with onResume here and onPause below, both
		// reported against the host activity.
		MobclickAgent.onResume(getActivity());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Cancelling before super stops any late result from reaching a handler whose fragment is
		// being destroyed.
		tagController.cancelRequest();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in watchSearchProductUpdate, which onActivityCreated runs
		// again for a re-created view; the receiver was registered on the host activity, so it is
		// unregistered there.
		getActivity().unregisterReceiver(prodSearchCast);
		super.onDestroyView();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgCode.DYNAMIC_SEARCH_TAG_OK:
			@SuppressWarnings("unchecked")
			ArrayList<TagBean> mList = (ArrayList<TagBean>) msg.obj;
			// A null or empty result leaves the list that was cleared at request time, so no stale
			// categories reappear.
			if (mList != null && mList.size() > 0) {
				categoryData = mList;
				categoryAdapter.refresh(categoryData);
			}
			break;
		case MsgCode.DYNAMIC_SEARCH_TAG_FAIL:
			// On failure msg.obj is shown as is, and on error it is first mapped through
			// ErrorMsg.getErrorMessage.
			ToastUtil.ShowToast(getActivity(), (String) msg.obj);
			break;
		case MsgCode.DYNAMIC_SEARCH_TAG_ERROR:
			ToastUtil.ShowToast(getActivity(),
					ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		}
		// Returning false lets the Handler's own handleMessage also run after this callback.
		return false;
	}

	/**
	 * 更新特产搜索内容
	 * 
	 */
	private class UpdateSearchProduct extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.ShowLog("UpdateSearchProduct");
			String mAction = intent.getAction();
			String mSearch = intent.getStringExtra("intentparam");
			// A search runs only when the action matches and StringUtil.isNull does not flag the
			// text.
			if ("BCAST_SEARCH_PRODUCT".equals(mAction)
					&& !StringUtil.isNull(mSearch)) {
				requestSearchProdShowData(mSearch);
			}
		}
	}
}
