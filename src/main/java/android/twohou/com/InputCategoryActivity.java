/*
 * Lets the user type a category name and pick a category tag, returning the chosen TagBean to the
 * caller under "intentparam" with RESULT_OK. Every edit trims the text into mInputed, places a tag
 * with that text at index 0 of categoryList and, for non-empty text, asks TagController for
 * matching categories. handleMessage, running on the Handler created in onCreate, rebuilds the
 * list as the typed entry followed by the results. A row tap hides the keyboard, sets the result
 * and finishes.
 */
package android.twohou.com;

import adapter.BrandCategoryAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import bean.TagBean;
import bean.UserInfoBean;

import httpcontrol.MsgCode;
import httpcontrol.TagController;

import java.util.ArrayList;

import utils.IMEUtil;
import utils.LogUtil;
import utils.StringUtil;

public class InputCategoryActivity extends Activity implements Handler.Callback {

	private EditText edtCategory;
	private ImageView imgClear;
	/**
	 * Backs categoryAdapter directly; index 0 is the typed-text entry once any edit happened, and
	 * every change needs notifyDataSetChanged.
	 */
	private ArrayList<TagBean> categoryList;
	private BrandCategoryAdapter categoryAdapter;
	/**
	 * Incoming tag from the caller, or a new empty category tag when none was passed or its text
	 * is empty.
	 */
	private TagBean categoryTag;
	/**
	 * Trimmed field text; whitespace-only input becomes "".
	 */
	private String mInputed;

	private TagController tagController;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_category_cnt);

		initCategoryViews();
	}

	/** 初始化类目选择控件 */
	private void initCategoryViews() {
		// Bound to the looper of the thread calling onCreate, so replies reach handleMessage on
		// the UI thread.
		mHandler = new Handler(this);
		categoryList = new ArrayList<TagBean>();
		tagController = new TagController(this, mHandler);
		imgClear = (ImageView) findViewById(R.id.input_category_clear_img);
		imgClear.setVisibility(View.GONE);
		imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing goes through the TextWatcher, which hides this button and empties the
				// typed entry.
				edtCategory.setText("");
			}
		});
		edtCategory = (EditText) findViewById(R.id.input_category_edt);

		if (getIntent() != null) {
			categoryTag = (TagBean) getIntent().getSerializableExtra(
					"intentparam");
		}
		/** 若不为空则显示 */
		if (categoryTag != null && !StringUtil.isNull(categoryTag.getTag())) {
			// Filled before the watcher exists, so no list update runs while categoryAdapter is
			// still null.
			edtCategory.setText(categoryTag.getTag());
			imgClear.setVisibility(View.VISIBLE);
		} else {
			categoryTag = new TagBean(AppConst.TAG_CATEGORY);
		}

		edtCategory.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mInputed = s.toString().trim();
				switchClearView();

				// Insert on the first edit, overwrite afterwards, keeping exactly one typed entry
				// at the top.
				if (categoryList.size() == 0) {
					/** 添加节点 */
					categoryList.add(0, makeFirstNode());
				} else {
					/** 修改节点 */
					categoryList.set(0, makeFirstNode());
				}
				categoryAdapter.notifyDataSetChanged();
				// This sends a category search, and only for non-empty trimmed
				// input.
				requestCategorySearch();
			}
		});
		edtCategory.requestLayout();
		findViewById(R.id.input_category_back_txt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IMEUtil.ShowIMEPanel(getApplicationContext(),
								edtCategory, false);
						finish();
					}
				});

		// Wraps categoryList itself, so later mutations of that list show up once notified.
		categoryAdapter = new BrandCategoryAdapter(getApplicationContext(),
				categoryList, getString(R.string.hint_add_as),
				getString(R.string.hint_del_cate));
		ListView mList = (ListView) findViewById(R.id.input_category_historty);
		mList.setAdapter(categoryAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectThisCategory(position);
			}
		});
	}

	/** 类目搜索 */
	private void requestCategorySearch() {

		if (!StringUtil.isNull(mInputed)) {
			UserInfoBean myNode = TwoApplication.getInstance().getUserInfo();
			tagController.getDynamicSearchCategoryList(myNode.getUid(),
					myNode.getDevice(), mInputed);
		}
	}

	/** 选中类目 */
	private void selectThisCategory(int pos) {
		// Skips taps on positions the list no longer holds.
		if (pos < categoryList.size()) {
			TagBean mData = categoryList.get(pos);
			edtCategory.clearFocus();
			IMEUtil.ShowIMEPanel(getApplicationContext(), edtCategory, false);
			Intent intent = new Intent();
			// Same extra key as the incoming tag, so the caller reads both the same way.
			intent.putExtra("intentparam", mData);
			setResult(RESULT_OK, intent);
			InputCategoryActivity.this.finish();
		}
	}

	/** 初始化第一个节点 */
	private TagBean makeFirstNode() {
		// Tag ID 0 is set on the typed entry so it is built the same way on every rebuild.
		TagBean mData = new TagBean(AppConst.TAG_CATEGORY);
		mData.setTag(mInputed);
		mData.setTagID(0);
		return mData;
	}

	/** 根据输入改变clear的显示 */
	private void switchClearView() {

		if (StringUtil.isNull(mInputed))
			imgClear.setVisibility(View.GONE);
		else
			imgClear.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgCode.DYNAMIC_SEARCH_TAG_OK:
			ArrayList<TagBean> mList = (ArrayList<TagBean>) msg.obj;
			// An empty or null result leaves the previous suggestions in place.
			if (mList != null && mList.size() > 0) {
				categoryList.clear();
				// Uses the current mInputed, so the top entry follows the latest text even when
				// the reply is for an earlier query.
				categoryList.add(0, makeFirstNode());
				categoryList.addAll(mList);
				categoryAdapter.notifyDataSetChanged();
			}
			break;
		// Failure and error only log; the list keeps its last contents.
		case MsgCode.DYNAMIC_SEARCH_TAG_FAIL:
			LogUtil.ShowLog("DYNAMIC_SEARCH_TAG_FAIL");
			break;
		case MsgCode.DYNAMIC_SEARCH_TAG_ERROR:
			LogUtil.ShowLog("DYNAMIC_SEARCH_TAG_ERROR");
			break;
		}

		// false passes the message on to the Handler's own handleMessage as well.
		return false;
	}
}
