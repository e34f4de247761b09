/*
 * Builds and publishes a new post, called a show: a cover photo passed in by the calling screen,
 * more photos from the album or camera, a main text, and tags for place, category, brand, link and
 * price. The photos live in storyList, whose first entry is always the cover and holds the main
 * text. The screen starts in a horizontal row layout and can switch, one way only, to a vertical
 * card layout in which each photo has its own text box. Publishing uploads each photo in turn
 * through UpyunControl; each upload result comes back through handleMessage and starts the next
 * upload, and the post itself goes to ShowControl once every photo is marked ready.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bean.GeoBean;
import bean.StoryBean;
import bean.TagBean;
import bean.UserInfoBean;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.ShowControl;
import httpcontrol.UpyunControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import services.TwoHouBroadCast;

import utils.AppUtil;
import utils.BmpUtil;
import utils.CalendarUtil;
import utils.DialogUtil;
import utils.IntentUtil;
import utils.LogUtil;
import utils.StringUtil;
import utils.SystemUtil;
import utils.ToastUtil;

@SuppressLint("InflateParams")
public class PostNewShowActivity extends Activity implements View.OnClickListener,
		Handler.Callback {

	/**
	 * Row views and vertical views mirror each other; handlers usually update both, so switching
	 * layouts shows the same place, brand, category and link.
	 */
	private RelativeLayout actionLay, priceRowLay, buyRowLay;
	private LinearLayout rowPhotoLay, rowLayout, vertCardsLay, vertLayout;

	private Animation fadeInAni;
	private TextView txtRowPasteUrl, txtRowOpenUrl, txtRowClearUrl,
			txtVertPasteUrl, txtVertOpenUrl, txtVertClearUrl;
	private TextView txtRowPlace, txtRowCategory, txtRowBrand, txtMore,
			txtVertPlace, txtVertCategory, txtVertBrand;
	private EditText edtShuoshuo, edtRowBuyUrl, edtRowPrice, edtVertBuyUrl,
			edtVertPrice;

	/**
	 * coverTag carries the cover's local file path in its tag; the other tags are filled by the
	 * picker screens and sent in the post's tag list.
	 */
	private TagBean coverTag, categoryTag, brandTag, buyTag, shuoshuoTag;
	private List<TagBean> tagList;

	private GeoBean mGeoBean;

	private UpyunControl yunControl;
	private ShowControl showControl;
	private Handler mHandler;

	/**
	 * Index 0 is the cover and its content is the main text; the other entries are added photos,
	 * in display order.
	 */
	private ArrayList<StoryBean> storyList;
	private HorizontalScrollView horzScroll;
	private ScrollView scrollView;
	/**
	 * Only initNewShowParam sets this true, and initVertViews sets it false, so it tells which
	 * layout is live and which text box is current.
	 */
	private boolean isRowMode;
	/**
	 * uploadingIndex is the story whose upload is pending, read when its result arrives;
	 * deleteIndex is the removed vertical card's child index, or -1 when none is pending.
	 */
	private int uploadingIndex, deleteIndex = -1;

	/**
	 * Request codes matched in onActivityResult; they only need to be distinct.
	 */
	private final static int SELECT_MAP_RESULT = 1501281;
	private final static int INPUT_BRAND_RESULT = 1501282;
	private final static int INPUT_CATEGORY_RESULT = 1501283;
	private final static int PHOTO_REQUEST_CUT = 1501285;
	private final static int TAKE_CAMERA_PHOTO = 1501284;

	private DialogUtil mDialogUtil;
	/**
	 * Target path for the camera or crop output; it is saved in onSaveInstanceState so a recreated
	 * activity can still find the photo.
	 */
	private String mTempFile;
	private Uri uriTempFile;

	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_show_second_mode_row);

		// initNewShowParam may call finish() when the cover is missing; the return then stops view
		// setup, which would use the null cover.
		initNewShowParam(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		// Views must exist before the geo and story steps, because both write into them.
		initNewShowViews();
		initDefaultGeoNode();
		initFirstStoryObject();
		buildRowStoryViews();
	}

	/**
	 * Reads the cover path from the starting intent and creates the empty tags, the story list,
	 * the handler and the two network controllers that report back to this activity.
	 */
	private void initNewShowParam(Bundle savedInstanceState) {
		LogUtil.ShowLog(TwoApplication.getInstance().getUserInfo().toString());
		if (getIntent() != null)
			coverTag = (TagBean) getIntent().getSerializableExtra("intentparam");

		if (coverTag == null || StringUtil.isNull(coverTag.getTag())) {
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_param);
			this.finish();
		}

		isRowMode = true;

		// Restores the camera path when the system recreated the activity while the camera or crop
		// screen was open.
		if (savedInstanceState != null) {
			mTempFile = savedInstanceState.getString("cameraPath");
		}
		uriTempFile = Uri.parse("file://" + mTempFile);

		brandTag = new TagBean(AppConst.TAG_BRAND);
		buyTag = new TagBean(AppConst.TAG_TAO_BAO);
		categoryTag = new TagBean(AppConst.TAG_CATEGORY);
		shuoshuoTag = new TagBean(AppConst.TAG_SHUO_SHUO);

		storyList = new ArrayList<StoryBean>();

		// Both controllers post their results to this handler, which passes them to handleMessage
		// on the main thread.
		mHandler = new Handler(this);
		showControl = new ShowControl(this, mHandler);
		yunControl = new UpyunControl(this, mHandler);

		fadeInAni = AnimationUtils.loadAnimation(this, R.anim.in_fade_only);
		mInflater = LayoutInflater.from(this);
	}

	/** 保存临时拍摄(调用摄像头)使用的文件 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeps the pending photo path, which onActivityResult needs once the camera or crop
		// screen returns.
		savedInstanceState.putString("cameraPath", mTempFile);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Looks up both layouts and attaches this activity as click listener; the vertical layout, the
	 * link and price rows and the open and clear link buttons all start hidden.
	 */
	private void initNewShowViews() {
		findViewById(R.id.post_newshow_ok_btn).setOnClickListener(this);
		findViewById(R.id.post_newshow_back_btn).setOnClickListener(this);

		horzScroll = (HorizontalScrollView) findViewById(R.id.showpost_row_photo_hscroll);

		rowLayout = (LinearLayout) findViewById(R.id.showpost_row_lay);
		vertLayout = (LinearLayout) findViewById(R.id.showpost_vert_lay);
		vertLayout.setVisibility(View.GONE);

		findViewById(R.id.showpost_row_where_lay).setOnClickListener(this);
		txtRowPlace = (TextView) findViewById(R.id.showpost_row_where_txt);

		findViewById(R.id.showpost_row_class_lay).setOnClickListener(this);
		txtRowCategory = (TextView) findViewById(R.id.showpost_row_class_txt);
		txtRowBrand = (TextView) findViewById(R.id.showpost_row_brand_txt);
		findViewById(R.id.showpost_row_brand_lay).setOnClickListener(this);
		txtMore = (TextView) findViewById(R.id.newshow_row_more_params);
		txtMore.setOnClickListener(this);

		buyRowLay = (RelativeLayout) findViewById(R.id.newshow_row_buy_lay);
		buyRowLay.setOnClickListener(this);
		priceRowLay = (RelativeLayout) findViewById(R.id.newshow_row_price_lay);
		priceRowLay.setOnClickListener(this);

		buyRowLay.setVisibility(View.GONE);
		priceRowLay.setVisibility(View.GONE);

		edtRowBuyUrl = (EditText) findViewById(R.id.newshow_row_buy_edt);
		edtRowPrice = (EditText) findViewById(R.id.newshow_row_price_edt);

		edtShuoshuo = (EditText) findViewById(R.id.showpost_row_shuo_edt);

		txtRowPasteUrl = (TextView) findViewById(R.id.newshow_row_pasteurl_txt);
		txtRowOpenUrl = (TextView) findViewById(R.id.newshow_row_browser_txt);
		txtRowClearUrl = (TextView) findViewById(R.id.newshow_row_clear_txt);
		txtRowPasteUrl.setOnClickListener(this);
		txtRowOpenUrl.setOnClickListener(this);
		txtRowClearUrl.setOnClickListener(this);
		txtRowOpenUrl.setVisibility(View.GONE);
		txtRowClearUrl.setVisibility(View.GONE);

		txtVertPasteUrl = (TextView) findViewById(R.id.newshow_vert_pasteurl_txt);
		txtVertOpenUrl = (TextView) findViewById(R.id.newshow_vert_browser_txt);
		txtVertClearUrl = (TextView) findViewById(R.id.newshow_vert_clear_txt);
		txtVertPasteUrl.setOnClickListener(this);
		txtVertOpenUrl.setOnClickListener(this);
		txtVertClearUrl.setOnClickListener(this);

		rowPhotoLay = (LinearLayout) findViewById(R.id.showpost_row_photo_lay);

		actionLay = (RelativeLayout) findViewById(R.id.showpost_album_camera_lay);
		actionLay.setOnClickListener(this);

		findViewById(R.id.main_album_txt).setOnClickListener(this);
		findViewById(R.id.main_camera_txt).setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.showpost_vert_scroll);

		vertCardsLay = (LinearLayout) findViewById(R.id.newshow_vert_card_lay);

		findViewById(R.id.newshow_vert_where_lay).setOnClickListener(this);
		findViewById(R.id.newshow_vert_class_lay).setOnClickListener(this);
		findViewById(R.id.newshow_vert_brand_lay).setOnClickListener(this);
		findViewById(R.id.newshow_vert_buy_lay).setOnClickListener(this);
		findViewById(R.id.newshow_vert_price_lay).setOnClickListener(this);

		edtVertBuyUrl = (EditText) findViewById(R.id.newshow_vert_buy_edt);
		edtVertPrice = (EditText) findViewById(R.id.newshow_vert_price_edt);
		txtVertPlace = (TextView) findViewById(R.id.newshow_vert_where_txt);
		txtVertCategory = (TextView) findViewById(R.id.newshow_vert_class_txt);
		txtVertBrand = (TextView) findViewById(R.id.newshow_vert_brand_txt);

	}

	/** 把传过来的封面照片路径加入到StoryList中 */
	private void initFirstStoryObject() {
		// Gives the list its cover entry before buildRowStoryViews runs, so the first row tile is
		// the cover.
		StoryBean mFirst = new StoryBean();
		mFirst.setLocalFile(coverTag.getTag());
		storyList.add(mFirst);
	}

	/**
	 * A saved position is shown only when its province id is neither empty nor "0"; otherwise both
	 * place labels show the all-country hint.
	 */
	private void initDefaultGeoNode() {
		mGeoBean = MapSetPositionActivity.getDefaultGeo(this);
		if (mGeoBean != null && !"0".equals(mGeoBean.getProvID())
				&& !StringUtil.isNull(mGeoBean.getProvID())) {
			txtRowPlace.setText(mGeoBean.getAddress());
			txtVertPlace.setText(mGeoBean.getAddress());
		} else {
			txtRowPlace.setText(getString(R.string.hint_all_country));
			txtVertPlace.setText(getString(R.string.hint_all_country));
		}
	}

	/**
	 * Saves the vertical card texts first, then asks for confirmation whenever any story exists.
	 * Since the cover is always entry 0, the screen closes at once only when the list is empty; a
	 * text in entry 0 implies a non-empty list, so hasText never changes the outcome alone.
	 */
	private void exitPostScreen() {
		refreshEditContent();
		boolean hasContent = false, hasText = false;
		if (storyList != null && storyList.size() > 0) {
			hasContent = true;
			String mFirst = storyList.get(0).getContent();
			if (!StringUtil.isNull(mFirst))
				hasText = true;
		}
		if (!hasContent && !hasText) {
			quitPostScreen();
		} else {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.post_ext_msg))
					.setPositiveButton(getString(R.string.ui_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									quitPostScreen();
								}
							})
					.setNegativeButton(getString(R.string.ui_cancel), null)
					.show();
		}
	}

	/**
	 * Drops the list and the controllers before finishing, so late callbacks see no state from
	 * this screen.
	 */
	private void quitPostScreen() {
		storyList = null;
		showControl = null;
		yunControl = null;
		finish();
	}

	@Override
	public void onClick(View v) {
		// Row and vertical buttons that do the same thing share a case.
		switch (v.getId()) {
		case R.id.post_newshow_back_btn:
			exitPostScreen();
			break;
		case R.id.post_newshow_ok_btn:
			startPublishThisShow();
			break;
		case R.id.showpost_row_where_lay:
		case R.id.newshow_vert_where_lay:
			openMapSelectScreen();
			break;
		case R.id.showpost_row_class_lay:
		case R.id.newshow_vert_class_lay:
			openCategoryInputScreen();
			break;
		case R.id.showpost_row_brand_lay:
		case R.id.newshow_vert_brand_lay:
			inputBrandInputScreen();
			break;
		case R.id.newshow_row_more_params:
			displayMoreRowInputs();
			break;
		case R.id.newshow_row_buy_lay:
			edtRowBuyUrl.requestFocus();
			break;
		case R.id.newshow_row_pasteurl_txt:
		case R.id.newshow_vert_pasteurl_txt:
			checkSDKVersionClipBoard();
			break;
		// Clearing empties both link fields and the buy tag, then shows the paste button again in
		// place of open and clear.
		case R.id.newshow_row_clear_txt:
		case R.id.newshow_vert_clear_txt:
			edtRowBuyUrl.setText("");
			edtVertBuyUrl.setText("");
			buyTag.setTag("");
			showPasterButtonStatus(true);
			break;
		case R.id.newshow_row_browser_txt:
		case R.id.newshow_vert_browser_txt:
			webPreviewUrl();
			break;
		case R.id.newshow_row_price_lay:
			edtRowPrice.requestFocus();
			break;
		case R.id.showpost_album_camera_lay:
			/** 关闭传图界面 */
			hidePostLayout();
			break;
		case R.id.newshow_vert_buy_lay:
			edtVertBuyUrl.requestFocus();
			break;
		case R.id.newshow_vert_price_lay:
			edtVertPrice.requestFocus();
			break;
		case R.id.main_album_txt:
			// A fresh temp path is made before each pick, so the picked or cropped image is
			// written to a new file.
			makeTempFile();
			IntentUtil.selectAlbumAndCropPhoto(PostNewShowActivity.this,
					uriTempFile, PHOTO_REQUEST_CUT);
			hidePostLayout();
			break;
		case R.id.main_camera_txt:
			makeTempFile();
			IntentUtil.takeFromCamera(PostNewShowActivity.this, uriTempFile,
					TAKE_CAMERA_PHOTO);
			hidePostLayout();
			break;
		default:
			break;
		}
	}

	/** 调用系统的拍摄功能拍,会需要先声明一个临时文件 */
	private void makeTempFile() {
		mTempFile = SystemUtil.getPhotoPath() + CalendarUtil.getTimestamp()
				+ ".jpg";
		uriTempFile = Uri.parse("file://" + mTempFile);
	}

	/**
	 * Starts at most one upload per call: it finds the first story that has a local file and is
	 * not yet ready, gives it a server file name that keeps the local extension (".jpg" from
	 * "…/123.jpg"), and stops. The result arrives in handleMessage, which calls this again, so the
	 * photos go up one after another. uploadingIndex keeps the index of the last story looked at,
	 * which is the one being uploaded when the loop breaks.
	 */
	private void uploadPhotoEvent() {
		int num = storyList.size();
		for (int i = 0; i < num; i++) {
			uploadingIndex = i;
			String mLocal = storyList.get(i).getLocalFile();
			if (StringUtil.isNull(mLocal) || storyList.get(i).isReady()) {
				continue;
			} else {
				String mExt = mLocal.substring(mLocal.lastIndexOf("."));
				String mWebFile = AppUtil.getShowAttachmentServerName(
						TwoApplication.getInstance().getUid(), mExt);
				storyList.get(i).setWebFile(mWebFile);
				yunControl.uploadAttachment(mLocal, mWebFile);
				break;
			}
		}
	}

	/**
	 * A story counts as done when it has no local file or is marked ready. For three stories where
	 * only entry 0 is ready the count is 1 of 3, so another upload starts; once entries 1 and 2
	 * report back the count is 3 and the post is sent.
	 */
	private boolean isAllUploaded() {
		int num = storyList.size(), allPast = 0;
		for (int i = 0; i < num; i++) {
			StoryBean mNode = storyList.get(i);
			if (StringUtil.isNull(mNode.getLocalFile()))
				allPast++;
			else if (mNode.isReady()) {
				allPast++;
			}
		}
		return allPast == num;
	}

	/**
	 * Copies each vertical card's text into the story at the same position. Only photo cards
	 * contain show_vert_edit_edt, so the trailing add-new view is skipped, and the counter keeps
	 * stories and cards aligned. In row mode the card list is empty and nothing changes.
	 */
	private void refreshEditContent() {
		if (storyList == null || storyList.size() == 0) {
			return;
		}
		int mChildViewSize = vertCardsLay.getChildCount();
		int mStoryCounter = 0;
		for (int i = 0; i < mChildViewSize; i++) {
			View mChildView = vertCardsLay.getChildAt(i);
			EditText edtCont = (EditText) mChildView
					.findViewById(R.id.show_vert_edit_edt);
			if (edtCont != null) {
				storyList.get(mStoryCounter).setContent(
						edtCont.getText().toString());
				mStoryCounter++;
			}
		}
	}

	/**
	 * The vertical price wins when it is filled; otherwise the row price is used.
	 */
	private String getInputPrice() {
		String mPrice = edtVertPrice.getText().toString().trim();
		if (StringUtil.isNull(mPrice)) {
			mPrice = edtRowPrice.getText().toString().trim();
		}
		return mPrice;
	}

	/**
	 * Makes the row fields and story 0 hold the current input before publishing, because
	 * startPublishThisShow reads the link from the row field and the main text from story 0.
	 */
	private void syncURLAndPriceEditText() {
		if (!isRowMode) {
			refreshEditContent(); // card 0 holds the main text
			// Copying the vertical link and price into the row fields lets later code read only
			// the row fields, whichever layout is live.
			edtRowBuyUrl.setText(edtVertBuyUrl.getText());
			edtRowPrice.setText(edtVertPrice.getText());
			int mChildViewSize = vertCardsLay.getChildCount();
			for (int i = 0; i < mChildViewSize; i++) {
				EditText edtCont = (EditText) vertCardsLay.getChildAt(i)
						.findViewById(R.id.show_vert_edit_edt);
				if (edtCont != null) {
					shuoshuoTag.setTag(edtCont.getText().toString().trim());
					break;
				}
			}
		} else {
			// In row mode the main text lives in edtShuoshuo; with no stories left, a text-only
			// entry is created so the text still reaches the checks.
			String mShuo = edtShuoshuo.getText().toString().trim();
			if ((storyList != null && storyList.size() > 0)) {
				StoryBean mFirst = storyList.get(0);
				mFirst.setContent(mShuo);
				storyList.set(0, mFirst);
			} else {
				StoryBean mFresh = new StoryBean();
				mFresh.setContent(mShuo);

				storyList = new ArrayList<StoryBean>();
				storyList.add(mFresh);
			}
		}
	}

	/**
	 * Drops everything before the first "http", compared in lower case; for "Shop now http…" pos
	 * is 9 and the result starts at "http". Returns "" when "http" does not occur.
	 */
	private static String trimFrontUrl(String buyUrl) {
		String mUrl = "";
		int pos = buyUrl.toLowerCase(Locale.getDefault()).indexOf("http");
		if (pos >= 0) {
			mUrl = buyUrl.substring(pos);
		}
		return mUrl;
	}

	/**
	 * Checks, in order, that there is a story, a main text and a category, builds the first tags,
	 * checks the link and the cover file, then starts uploads. Each failed check shows a toast and
	 * stops.
	 */
	private void startPublishThisShow() {
		syncURLAndPriceEditText();

		if (storyList == null || storyList.size() == 0) {
			ToastUtil.ShowToast(getApplicationContext(), R.string.post_no_st);
			return;
		}

		shuoshuoTag.setTag(storyList.get(0).getContent());

		if (StringUtil.isNull(shuoshuoTag.getTag())) {
			ToastUtil.ShowToast(getApplicationContext(), R.string.post_no_shuo);
			return;
		}

		// The tag list is rebuilt on each attempt, so a second press of OK does not repeat tags
		// from the first.
		tagList = new ArrayList<TagBean>();

		if (categoryTag == null || StringUtil.isNull(categoryTag.getTag())) {
			ToastUtil.ShowToast(this, R.string.post_cate_add);
			return;
		}

		tagList.add(categoryTag);

		if (brandTag != null && !StringUtil.isNull(brandTag.getTag())) {
			tagList.add(brandTag);
		}

		// The link is sent as typed; only the checks lower-case it, so a scheme typed in
		// capitals also counts.
		String buyUrl = edtRowBuyUrl.getText().toString().trim();
		if (!StringUtil.isNull(buyUrl)
				&& !StringUtil.isHttpUrl(buyUrl.toLowerCase(Locale.getDefault()))) {
			// 如果用户粘贴了其他文字，从第一个http开始的部分作为LINK发送
			LogUtil.ShowLog("NOT A URL");
			buyUrl = trimFrontUrl(buyUrl);
			if (!StringUtil.isHttpUrl(buyUrl.toLowerCase(Locale.getDefault()))) {
				ToastUtil.ShowToast(this, R.string.hint_web_url);
				if (isRowMode) {
					edtRowBuyUrl.requestFocus();
				} else {
					edtVertBuyUrl.requestFocus();
				}
				return;
			}
		}
		buyTag.setTag(buyUrl);
		LogUtil.ShowLog("开始发布；首先上传图片...");

		// The cover is always story 0, and publishing stops if it has no local file or the file is
		// gone.
		String mFirstFile = storyList.get(0).getLocalFile();
		if (StringUtil.isNull(mFirstFile) || !new File(mFirstFile).exists()) {
			ToastUtil.ShowToast(this, R.string.post_no_cover);
		} else {
			if (mDialogUtil == null) {
				mDialogUtil = new DialogUtil(this);
			}
			mDialogUtil.showDialog(getString(R.string.hint_show_uploading),
					false);
			// Uploads restart from index 0; stories already marked ready from an earlier attempt
			// are skipped, and when all are, the post is sent at once.
			uploadingIndex = 0;
			if (isAllUploaded()) {
				requestNewShowPost();
			} else {
				uploadPhotoEvent();
			}
		}
	}

	/**
	 * Runs once every photo is done: it swaps the progress message, gathers the last card texts,
	 * appends the remaining tags and sends the post. The final order is category, brand if set,
	 * link if set, place, topic if any, a product tag joining brand and category when both are
	 * set, and the main text.
	 */
	private void requestNewShowPost() {
		mDialogUtil.hideDialog();
		mDialogUtil.showDialog(getString(R.string.hint_show_posting), false);
		refreshEditContent();

		if (buyTag != null && !StringUtil.isNull(buyTag.getTag()))
			tagList.add(buyTag);

		// 地点变量
		if (mGeoBean == null || mGeoBean.getLat() == 0
				|| mGeoBean.getProvID() == null || "0".equals(mGeoBean.getProvID())) {
			setShanghaiAsDefault();
		}

		TagBean addr = new TagBean(AppConst.TAG_PLACE);
		addr.setTag(mGeoBean.getAddress());
		// The place tag always goes out with id 2.
		addr.setTagID(2);
		tagList.add(addr);

		/** 话题ID 如果有的话 */
		TagBean mTopicTag = TwoApplication.getInstance().getTopicTag();
		if (mTopicTag != null && mTopicTag.getTagID() > 0)
			tagList.add(mTopicTag);

		String mBrand = brandTag.getTag(), mClass = categoryTag.getTag();
		if (!StringUtil.isNull(mBrand) && !StringUtil.isNull(mClass)) {
			TagBean prodTag = new TagBean(AppConst.TAG_PRODUCT);
			mBrand = mBrand + getString(R.string.ui_pai);
			prodTag.setTag(mBrand + mClass);
			tagList.add(prodTag);
		}

		tagList.add(shuoshuoTag);

		String mPrice = getInputPrice();

		JSONArray tagArray = ShowControl.parseTagArrayToJSON(tagList);

		// The user's stored province and address are overwritten with the position of this post.
		UserInfoBean mInfo = TwoApplication.getInstance().getUserInfo();

		mInfo.setProvinceID(mGeoBean.getProvID());
		mInfo.setProvinceName(mGeoBean.getProvName());
		mInfo.setAddress(mGeoBean.getAddress());

		JSONArray storyArray = ShowControl.parseStoryArrayToJSON(storyList);

		LogUtil.ShowLog("postNewShowStoy...");

		// The cover's server name is empty when its upload failed, since the failure handlers
		// clear it.
		String mCover = storyList.get(0).getWebFile();

		showControl.postNewShowStory(mInfo.getUid(), mInfo.getNickname(),
				mGeoBean.getProvID(), mGeoBean.getCityCode(),
				mInfo.getDevice(), mCover, "" + mGeoBean.getLat(),
				"" + mGeoBean.getLng(), mPrice, tagArray, storyArray);
	}

	/**
	 * Replaces the current position with a fixed one whose address comes from the demo_shanghai
	 * string.
	 */
	private void setShanghaiAsDefault() {
		mGeoBean = new GeoBean();
		mGeoBean.setProvID("15");
		mGeoBean.setCityCode("021");
		mGeoBean.setLat(31.238068);
		mGeoBean.setLng(121.501654);
		mGeoBean.setAddress(getString(R.string.demo_shanghai));
	}

	/**
	 * Previews the link from the row field only, which initVertViews and syncURLAndPriceEditText
	 * keep in step with the vertical one.
	 */
	private void webPreviewUrl() {
		buyTag.setTag(edtRowBuyUrl.getText().toString().trim());
		Intent intent = new Intent();
		intent.setClass(this, TwoHouBrowserActivity.class);
		intent.putExtra("intentparam", buyTag.getTag());
		intent.putExtra("intentvalue", this.getString(R.string.preview_bangk_url));
		startActivity(intent);
	}

	/**
	 * The clipboard class in android.content exists from Honeycomb on; older systems use the text
	 * one.
	 */
	private void checkSDKVersionClipBoard() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			pasteUrlFromClipboardHoney();
		} else {
			pasteFromOldVersionClipboard();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void pasteUrlFromClipboardHoney() {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the first clip item is read, converted to text whatever its type.
		if (cmb.hasPrimaryClip()) {
			String mPaste = cmb.getPrimaryClip().getItemAt(0).coerceToText(this)
					.toString();
			judgeUrlFormat(mPaste);
		} else {
			edtRowBuyUrl.setHint(getString(R.string.hint_empty_clipbd));
			edtVertBuyUrl.setHint(getString(R.string.hint_empty_clipbd));
		}
	}

	@SuppressWarnings("deprecation")
	private void pasteFromOldVersionClipboard() {
		// The catch covers an old clipboard with no text, among other failures, and shows a toast
		// for old systems instead.
		try {
			android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			String mPaste = c.getText().toString().trim();
			judgeUrlFormat(mPaste);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.ShowToast(this, R.string.hint_low_sys_ver);
		}
	}

	/**
	 * Shows the paste button first. Text containing "http" (exact case here) is cut to start at it
	 * and filled into both link fields and the buy tag, and the paste button gives way to open and
	 * clear; otherwise a hint explains why nothing was pasted.
	 */
	private void judgeUrlFormat(String mPaste) {
		showPasterButtonStatus(true);
		if (StringUtil.isNull(mPaste)) {
			edtRowBuyUrl.setHint(getString(R.string.hint_empty_clipbd));
			edtVertBuyUrl.setHint(getString(R.string.hint_empty_clipbd));
		} else if (mPaste.indexOf("http") >= 0) {
			int pos = mPaste.indexOf("http");
			String s = mPaste.substring(pos);
			buyTag.setTag(s);
			edtRowBuyUrl.setText(s);
			edtVertBuyUrl.setText(s);
			showPasterButtonStatus(false);
		} else {
			edtRowBuyUrl.setHint(getString(R.string.hint_web_url));
			edtVertBuyUrl.setHint(getString(R.string.hint_web_url));
		}
	}

	/**
	 * true shows only the paste button; false hides it and shows open and clear, the same in both
	 * layouts.
	 */
	private void showPasterButtonStatus(boolean isBefore) {
		if (isBefore) {
			txtRowPasteUrl.setVisibility(View.VISIBLE);
			txtRowOpenUrl.setVisibility(View.GONE);
			txtRowClearUrl.setVisibility(View.GONE);
			txtVertPasteUrl.setVisibility(View.VISIBLE);
			txtVertOpenUrl.setVisibility(View.GONE);
			txtVertClearUrl.setVisibility(View.GONE);
		} else {
			txtRowPasteUrl.setVisibility(View.GONE);
			txtRowOpenUrl.setVisibility(View.VISIBLE);
			txtRowClearUrl.setVisibility(View.VISIBLE);
			txtVertPasteUrl.setVisibility(View.GONE);
			txtVertOpenUrl.setVisibility(View.VISIBLE);
			txtVertClearUrl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Panel offering album or camera; a tap on its background closes it.
	 */
	private void showPostTypePanel() {
		actionLay.setVisibility(View.VISIBLE);
		actionLay.startAnimation(fadeInAni);
	}

	private void hidePostLayout() {
		actionLay.setVisibility(View.GONE);
	}

	/***************************** 🌟 Row Section 🌟 *****************************/
	private void displayMoreRowInputs() {
		// The link and price rows stay hidden until "more" is tapped, and the "more" button then
		// goes away.
		txtMore.setVisibility(View.GONE);
		buyRowLay.setVisibility(View.VISIBLE);
		priceRowLay.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the photo strip from storyList: one tile per story and an add button at the end,
	 * then scrolls to the end. It also writes story 0's content into the main text box, so callers
	 * must save that box into story 0 first or the typed text is lost.
	 */
	private void buildRowStoryViews() {
		rowPhotoLay.removeAllViews();
		if (storyList == null || storyList.size() == 0) {
			rowPhotoLay.addView(getRowAddNewView());
			return;
		}

		int num = storyList.size();
		for (int i = 0; i < num; i++) {
			StoryBean mStory = storyList.get(i);
			boolean isMaster = false;
			if (i == 0) {
				isMaster = true;
				edtShuoshuo.setText(mStory.getContent());
			}
			View subPhotoView = getSingleRowStoryPhotoView(mStory, i, isMaster);
			rowPhotoLay.addView(subPhotoView);
		}
		rowPhotoLay.addView(getRowAddNewView());
		horzScroll.fullScroll(ScrollView.FOCUS_DOWN);
	}

	private View getRowAddNewView() {
		View view = mInflater.inflate(R.layout.sub_show_new_btn_row, null);
		view.findViewById(R.id.show_post_row_add_new).setOnClickListener(
				openAddNewPhotoPanel);
		return view;
	}

	/**
	 * Each tile stores its list position in the delete button's tag, which the delete listener
	 * reads; positions are valid only until the next rebuild.
	 */
	private View getSingleRowStoryPhotoView(StoryBean mStory, int myPosition,
			boolean isMaster) {
		View view = mInflater.inflate(R.layout.sub_show_row_edit, null);
		ImageView imgPhoto = (ImageView) view.findViewById(R.id.show_edit_image);
		ImageLoader.getInstance().displayImage(
				"file://" + mStory.getLocalFile(), imgPhoto);

		ImageView imgDelete = (ImageView) view.findViewById(R.id.show_edit_delete);
		imgDelete.setTag(myPosition);
		imgDelete.setOnClickListener(deleteRowPhotoNodeSelf);

		TextView txtTextMode = (TextView) view.findViewById(R.id.show_edit_text);
		txtTextMode.setOnClickListener(switchVertViewMode);
		if (isMaster)
			txtTextMode.setText(getString(R.string.show_main_text));
		else
			txtTextMode.setText(getString(R.string.show_text));
		return view;
	}

	private View.OnClickListener deleteRowPhotoNodeSelf = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int myIndex = (Integer) v.getTag();
			LogUtil.ShowLog("Delete Pos=" + myIndex);
			if (myIndex >= 0) {
				// as on the crop path, the row text box is saved into story 0 before the rebuild;
				// after the remove, so a deleted first photo does not take the text with it
				storyList.remove(myIndex);
				if (storyList.size() > 0)
					storyList.get(0).setContent(edtShuoshuo.getText().toString());
				buildRowStoryViews();
			}
		}
	};

	/**
	 * The text button on any tile switches to the vertical layout; no shown code switches back.
	 */
	private View.OnClickListener switchVertViewMode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.ShowLog("switchVertViewMode");
			findViewById(R.id.postshow_inc_lay).setVisibility(View.VISIBLE);
			rowLayout.setVisibility(View.GONE);
			vertLayout.setVisibility(View.VISIBLE);
			vertLayout.startAnimation(fadeInAni);
			initVertViews();
			buildFreshVertViews();
		}
	};

	private View.OnClickListener openAddNewPhotoPanel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPostTypePanel();
		}
	};
	/***************************** 🌟  Row Section 🌟 *****************************/

	/***************************** 🌟 Vert Section 🌟 *****************************/
	private void buildFreshVertViews() {
		if (storyList == null || storyList.size() == 0) {
			return;
		}
		vertCardsLay.removeAllViews();
		int num = storyList.size();
		LogUtil.ShowLog("saveRowViewToObject, storyList.size=" + num);
		for (int i = 0; i < num; i++) {
			StoryBean mStory = storyList.get(i);
			View subVertPhotoText = getSingleVertPhotoTextView(mStory, i, true);
			if (i == 0) {
				EditText edtCont = (EditText) subVertPhotoText
						.findViewById(R.id.show_vert_edit_edt);
				edtCont.setText(mStory.getContent());
			}
			vertCardsLay.addView(subVertPhotoText);
		}
		vertCardsLay.addView(getVertAddNewView());
	}

	/**
	 * Replaces story 0 with a new entry holding only the cover path and the row text, then copies
	 * link and price into the vertical fields, so both layouts show the same input.
	 */
	private void initVertViews() {
		isRowMode = false;

		StoryBean mFirst = new StoryBean();
		mFirst.setLocalFile(storyList.get(0).getLocalFile());
		mFirst.setContent(edtShuoshuo.getText().toString());
		storyList.set(0, mFirst);

		edtVertBuyUrl.setText(edtRowBuyUrl.getText());
		edtVertPrice.setText(edtRowPrice.getText());
	}

	/**
	 * Rebuilds the cards after a photo is added or removed, saving the typed texts first so they
	 * survive. The deleted card's child index is skipped: with cards 0, 1, 2 and story 1 deleted,
	 * card 0 goes to story 0, card 1 is skipped, card 2 goes to story 1, and the add-new view has
	 * no text box.
	 */
	private void buildVertStoryViews() {
		if (storyList == null || storyList.size() == 0) {
			vertCardsLay.removeAllViews();
			vertCardsLay.addView(getVertAddNewView());
			return;
		}

		// 先保存CARD现有的文字,然后重建VIEWS
		int mChildViewSize = vertCardsLay.getChildCount();
		int mStoryCounter = 0;
		LogUtil.ShowLog("save mChildViewSize=" + mChildViewSize);
		for (int i = 0; i < mChildViewSize; i++) {
			View mChildView = vertCardsLay.getChildAt(i);
			EditText edtCont = (EditText) mChildView
					.findViewById(R.id.show_vert_edit_edt);
			if (edtCont != null && i != deleteIndex) {
				LogUtil.ShowLog("mStoryCounter===" + mStoryCounter);
				storyList.get(mStoryCounter).setContent(
						edtCont.getText().toString());
				mStoryCounter++;
			}
		}

		vertCardsLay.removeAllViews();
		int num = storyList.size();
		for (int i = 0; i < num; i++) {
			StoryBean mStory = storyList.get(i);
			boolean isMaster = false;
			if (i == 0)
				isMaster = true;
			View subVertPhotoText = getSingleVertPhotoTextView(mStory, i,
					isMaster);
			vertCardsLay.addView(subVertPhotoText);
		}
		vertCardsLay.addView(getVertAddNewView());
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);

		// Reset so the next rebuild, after adding a photo, saves every card.
		deleteIndex = -1;
	}

	/**
	 * The mode label shows only on the master card; the text box starts with the story's content.
	 */
	private View getSingleVertPhotoTextView(StoryBean mStory, int myIndex,
			boolean isMaster) {
		LogUtil.ShowLog("Vert file=" + mStory.getLocalFile() + ", @=" + myIndex);
		View view = mInflater.inflate(R.layout.sub_show_vert_edit, null);
		ImageView imgVertPhoto = (ImageView) view
				.findViewById(R.id.show_vert_edit_image);
		ImageLoader.getInstance().displayImage(
				"file://" + mStory.getLocalFile(), imgVertPhoto);

		ImageView imgVertDelete = (ImageView) view
				.findViewById(R.id.show_vert_edit_delete);
		imgVertDelete.setTag(myIndex);
		imgVertDelete.setOnClickListener(deleteVertPhotoNodeSelf);

		TextView txtVertTextMode = (TextView) view
				.findViewById(R.id.show_vert_mode_text);
		if (isMaster) {
			txtVertTextMode.setVisibility(View.VISIBLE);
		} else {
			txtVertTextMode.setVisibility(View.GONE);
		}

		EditText edtVertCont = (EditText) view
				.findViewById(R.id.show_vert_edit_edt);
		edtVertCont.setText(mStory.getContent());
		return view;
	}

	private View getVertAddNewView() {
		View view = mInflater.inflate(R.layout.sub_show_new_vert, null);
		view.findViewById(R.id.show_post_vert_add_new).setOnClickListener(
				openAddNewPhotoPanel);
		return view;
	}

	/**
	 * The index check keeps an outdated tag from a stale card away from the list; deleteIndex
	 * tells buildVertStoryViews which card's text to drop.
	 */
	private View.OnClickListener deleteVertPhotoNodeSelf = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int myIndex = (Integer) v.getTag();
			LogUtil.ShowLog("deleteVertPhotoNode. Vert myIndex=" + myIndex);
			if (myIndex >= 0 && myIndex < storyList.size()) {
				storyList.remove(myIndex);
				deleteIndex = myIndex;
				buildVertStoryViews();
			}
		}
	};

	/***************************** 🌟  Vert Section 🌟 *****************************/
	private void openMapSelectScreen() {
		Intent intent = new Intent();
		intent.setClass(this, MapSetPositionActivity.class);
		intent.putExtra("intentparam", mGeoBean);
		startActivityForResult(intent, SELECT_MAP_RESULT);
	}

	private void openCategoryInputScreen() {
		Intent intent = new Intent();
		intent.setClass(this, InputCategoryActivity.class);
		intent.putExtra("intentparam", categoryTag);
		startActivityForResult(intent, INPUT_CATEGORY_RESULT);
		overridePendingTransition(R.anim.slide_in_right, 0);
	}

	private void inputBrandInputScreen() {
		Intent intent = new Intent();
		intent.setClass(this, InputBrandActivity.class);
		intent.putExtra("intentparam", brandTag);
		startActivityForResult(intent, INPUT_BRAND_RESULT);
		overridePendingTransition(R.anim.slide_in_right, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (actionLay.getVisibility() == View.VISIBLE) {
				hidePostLayout();
			} else {
				exitPostScreen();
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_MAP_RESULT:
			if (data != null) {
				GeoBean geo = (GeoBean) data
						.getSerializableExtra("intentparam");
				txtRowPlace.setText(geo.getAddress());
				txtVertPlace.setText(geo.getAddress());

				// Fields are copied into the existing position, so the bean the default came from
				// is updated in place.
				if (mGeoBean == null) {
					mGeoBean = new GeoBean();
				}
				mGeoBean.setLat(geo.getLat());
				mGeoBean.setLng(geo.getLng());
				mGeoBean.setAddress(geo.getAddress());
				mGeoBean.setProvID(geo.getProvID());
				mGeoBean.setProvName(geo.getProvName());
				mGeoBean.setCityCode(geo.getCityCode());
			} else {
				return;
			}
			break;
		case INPUT_BRAND_RESULT:
			if (data != null) {
				TagBean tmpBrand = (TagBean) data
						.getSerializableExtra("intentparam");
				// Only the name and id are copied into the tags this screen already owns.
				brandTag.setTag(tmpBrand.getTag());
				brandTag.setTagID(tmpBrand.getTagID());

				txtRowBrand.setText(brandTag.getTag());
				txtVertBrand.setText(brandTag.getTag());
			} else {
				return;
			}
			break;
		case INPUT_CATEGORY_RESULT:
			if (data != null) {
				TagBean tmpCategory = (TagBean) data
						.getSerializableExtra("intentparam");
				categoryTag.setTag(tmpCategory.getTag());
				categoryTag.setTagID(tmpCategory.getTagID());

				txtRowCategory.setText(categoryTag.getTag());
				txtVertCategory.setText(categoryTag.getTag());
			} else {
				return;
			}
			break;
		// Album picks arrive here after cropping, and camera shots after the crop screen started
		// below. The image at the temp URI is decoded and saved again to mTempFile, and becomes a
		// new story only when that file exists.
		case PHOTO_REQUEST_CUT:
			// A cancelled camera, album or crop screen adds no photo.
			if (resultCode != RESULT_OK) break;
			if (uriTempFile != null) {
				Bitmap bitmap = BmpUtil.decodeUriAsBitmap(this, uriTempFile);
				BmpUtil.saveBitmapToSD(bitmap, "file://" + mTempFile);
				if (new File(mTempFile).exists()) {
					storyList.add(getNewStoryNode(mTempFile));
					// In row mode the main text is saved into story 0 before the rebuild, which
					// reloads the text box from it.
					if (isRowMode) {
						storyList.get(0).setContent(
								edtShuoshuo.getText().toString());
						buildRowStoryViews();
					} else {
						buildVertStoryViews();
					}
				} else {
					return;
				}
			} else {
				ToastUtil.ShowToast(getApplicationContext(),
						R.string.hint_err_device);
			}
			break;
		case TAKE_CAMERA_PHOTO:
			if (resultCode != RESULT_OK) break;
			// The camera photo goes through the crop screen with the same URI, so it ends in the
			// PHOTO_REQUEST_CUT case like an album pick.
			IntentUtil.startPhotoZoom(PostNewShowActivity.this, uriTempFile,
					PHOTO_REQUEST_CUT);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * New photos start with empty text and are not ready, so the next publish uploads them.
	 */
	private StoryBean getNewStoryNode(String mFile) {
		StoryBean mNode = new StoryBean();
		mNode.setContent("");
		mNode.setLocalFile(mFile);
		return mNode;
	}

	// 退出时删除封面的本地临时文件
	private void deleteLocalTempFile() {
		if (coverTag != null && !StringUtil.isNull(coverTag.getTag())) {
			new File(coverTag.getTag()).deleteOnExit();
		}
	}

	/**
	 * Opens the share page of the new show, addressed by its id, in the detail screen.
	 */
	private void openThisFreshShow(int mShowID) {
		String mUrl = "http://m.sharedshow.example/share/view.php?showid=" + mShowID;
		LogUtil.ShowLog("打开这个新发布的晒晒");
		Intent intent = new Intent();
		intent.setClass(this, ShowDetailActivity.class);
		intent.putExtra("intentparam", mUrl);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session hooks, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		deleteLocalTempFile();

		/** 清除话题ID */
		TwoApplication.getInstance().setTopicTag(null);

		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgCode.SHOW_POST_NEW_OK:
			mDialogUtil.hideDialog();
			// msg.obj holds the new show id; the detail screen opens only for an id above 0.
			int mShowID = (Integer) msg.obj;
			LogUtil.ShowLog("SHOW_POST_NEW_OK=" + mShowID);

			if (mShowID > 0) {
				openThisFreshShow(mShowID);
			}

			/** 发送新晒晒已发布的广播 */
			TwoHouBroadCast.sendContextBroadCast(this,
					"15012604", null, null);
			/** 话题页也刷新 */
			if (TwoApplication.getInstance().getTopicTag() != null)
				TwoHouBroadCast.sendContextBroadCast(this, "15012605", null, null);

			finish();
			break;

		case MsgCode.SHOW_POST_NEW_FAIL:
			mDialogUtil.hideDialog();
			// A rejected post keeps the screen open with the server's message, so the user can
			// press OK again; stories already marked ready are not uploaded twice.
			ToastUtil.ShowToast(this, (String) msg.obj);
			break;

		case MsgCode.SHOW_POST_NEW_ERROR:
			mDialogUtil.hideDialog();
			ToastUtil.ShowToast(this, ErrorMsg.getErrorMessage((String) msg.obj));
			break;

		case MsgCode.UPYUN_ATTACHMENT_OK:
			storyList.get(uploadingIndex).setReady(true);
			if (isAllUploaded()) {
				requestNewShowPost();
			} else {
				uploadPhotoEvent();
			}
			break;

		// A failed upload clears the story's server name but still marks it ready, so the chain
		// moves on and the post goes out without that photo's file.
		case MsgCode.UPYUN_ATTACHMENT_FAIL:
			storyList.get(uploadingIndex).setWebFile("");
			storyList.get(uploadingIndex).setReady(true);
			if (isAllUploaded()) {
				requestNewShowPost();
			} else {
				uploadPhotoEvent();
			}
			break;

		// Handled the same way as a failed upload.
		case MsgCode.UPYUN_ATTACHMENT_ERROR:
			storyList.get(uploadingIndex).setWebFile("");
			storyList.get(uploadingIndex).setReady(true);
			if (isAllUploaded()) {
				requestNewShowPost();
			} else {
				uploadPhotoEvent();
			}
			break;

		default:
			break;
		}
		return false;
	}

}
