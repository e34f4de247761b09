/*
 * Lets the user type a brand name and pick a brand tag, returning the chosen TagBean to the caller
 * as the "intentparam" extra with RESULT_OK. Each edit trims the text into mInputed, puts a tag
 * holding that text at index 0 of brandList and sends a search through TagController. Results come
 * back to handleMessage on the Handler and replace the list behind the typed entry. Tapping a row
 * hands that row's tag back and closes the screen.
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

public class InputBrandActivity extends Activity implements Handler.Callback {

	private EditText edtBrand;
	private TagController tagController;
	private ImageView imgClear;
	/**
	 * Trimmed text of the input field, refreshed on every edit; both the index-0 entry and the
	 * search query read it.
	 */
	private String mInputed;
	/**
	 * Shared with brandAdapter, so every change must be followed by notifyDataSetChanged; after
	 * the first edit, index 0 always holds the typed-text entry.
	 */
	private ArrayList<TagBean> brandList;
	private BrandCategoryAdapter brandAdapter;
	/**
	 * Tag passed in by the caller; when absent or its text is empty, a fresh brand tag replaces
	 * it.
	 */
	private TagBean brandTag;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.input_brand_cnt);
		initBrandViews();
	}

	/**
	 * 初始化 品牌 输入选择的控件
	 */
	private void initBrandViews() {
		// Built on the thread running onCreate, so handleMessage runs on the UI thread and may
		// touch brandList and the adapter directly.
		mHandler = new Handler(this);
		brandList = new ArrayList<TagBean>();
		tagController = new TagController(this, mHandler);
		imgClear = (ImageView) findViewById(R.id.input_brand_clear_img);
		imgClear.setVisibility(View.GONE);
		imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtBrand.setText("");
			}
		});
		edtBrand = (EditText) findViewById(R.id.input_brand_edt);
		if (getIntent() != null) {
			brandTag = (TagBean) getIntent().getSerializableExtra("intentparam");
		}
		/** 若不为空则显示 */
		if (brandTag != null && !StringUtil.isNull(brandTag.getTag())) {
			// Set before the TextWatcher is registered, so afterTextChanged does not fire here
			// while brandAdapter is still null.
			edtBrand.setText(brandTag.getTag());
			imgClear.setVisibility(View.VISIBLE);
		} else {
			brandTag = new TagBean(AppConst.TAG_BRAND);
		}
		edtBrand.addTextChangedListener(new TextWatcher() {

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
				// The first edit inserts the typed entry and later edits overwrite it, so the list
				// never holds more than one typed entry.
				if (brandList.size() == 0) {
					brandList.add(0, makeFirstNode());
				} else {
					brandList.set(0, makeFirstNode());
				}
				brandAdapter.notifyDataSetChanged();
				requestBrandSearch();
			}
		});
		edtBrand.requestFocus();
		findViewById(R.id.input_brand_back_txt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IMEUtil.ShowIMEPanel(getApplicationContext(), edtBrand,
								false);
						finish();
					}
				});

		brandAdapter = new BrandCategoryAdapter(getApplicationContext(),
				brandList, getString(R.string.hint_add_as),
				getString(R.string.hint_del_brand));
		ListView mList = (ListView) findViewById(R.id.input_brand_historty);
		mList.setAdapter(brandAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectThisBrand(position);
			}
		});
	}

	/** 品牌搜索 */
	private void requestBrandSearch() {

		// Whitespace-only input such as "   " trims to "" and sends no request, though index 0 was
		// still updated to an empty tag.
		if (!StringUtil.isNull(mInputed)) {
			LogUtil.ShowLog("requestBrandSearc=" + mInputed);
			UserInfoBean myNode = TwoApplication.getInstance().getUserInfo();
			tagController.getDynamicSearchBrandList(myNode.getUid(),
					myNode.getDevice(), mInputed);
		}
	}

	/** 选中品牌 */
	private void selectThisBrand(int pos) {
		LogUtil.ShowLog("pos=" + pos + ", size=" + brandList.size());
		// Ignores positions outside the current list, for example a click that arrives after the
		// list was rebuilt.
		if (pos < brandList.size()) {
			edtBrand.clearFocus();
			IMEUtil.ShowIMEPanel(getApplicationContext(), edtBrand, false);
			TagBean mData = brandList.get(pos);
			Intent intent = new Intent();
			// Same key the caller used for the input tag.
			intent.putExtra("intentparam", mData);
			setResult(RESULT_OK, intent);
			InputBrandActivity.this.finish();
		}
	}

	/**  初始化第一个品牌节点  */
	private TagBean makeFirstNode() {
		TagBean mData = new TagBean(AppConst.TAG_BRAND);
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
			// A null or empty result keeps the previous list, whose index 0 the watcher has
			// already refreshed.
			if (mList != null && mList.size() > 0) {
				brandList.clear();
				// Rebuilt from the current mInputed, so the typed entry shows the latest text even
				// if this response answers an older query.
				brandList.add(0, makeFirstNode());
				brandList.addAll(mList);
				brandAdapter.notifyDataSetChanged();
			}
			break;
		}

		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}
}
