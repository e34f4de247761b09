/*
 * Lets a signed-in user change their avatar and birthday, then saves both to the server. A new
 * avatar comes from the camera or the album and is cropped into the file at mTempFile. It is only
 * previewed until Save is pressed. Save then uploads it through upyunControl, and the
 * UPLOAD_UPYUN_SUCCESS branch of handleMessage copies it to the local avatar path and calls
 * requestUserInfoUpdate; with no new avatar, Save calls requestUserInfoUpdate at once. mYear,
 * mMonth and mDay hold the birthday shared by the date dialog and the update request, and both
 * controllers report back through mHandler, so every result lands in handleMessage on the main
 * thread.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.TwoApplication;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.UserInfoBean;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.UpyunControl;
import httpcontrol.UserControl;

import java.io.File;

import utils.AppUtil;
import utils.BmpUtil;
import utils.CalendarUtil;
import utils.DialogUtil;
import utils.FileUtil;
import utils.IntentUtil;
import utils.LogUtil;
import utils.SystemUtil;
import utils.ToastUtil;

public class SettingProfileActivity extends Activity implements View.OnClickListener, Handler.Callback {

	/**
	 * Request codes given to the crop and camera screens, so onActivityResult can tell their
	 * results apart; a camera result is sent on to cropping under AVATAR_CROP_EVENT, so both
	 * sources end in the same crop branch.
	 */
	private static final int AVATAR_CROP_EVENT = 14122400;
	private static final int AVATAR_CAMERA_EVENT = 14122401;
	private ImageView imgAvatar;
	private TextView txtBirthDate;
	
	/**
	 * Birthday parts, with mMonth counted from 1 to 12, unlike DatePicker's 0-based month, so
	 * openBirthChangeDialog subtracts one going in and adds one coming out.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Path of the file the camera writes or the crop saves into; mCropUri is the file URI of the
	 * same path, and the two are always set together so a result can be read back from it.
	 */
	private String mTempFile;
	private Uri mCropUri;
	/**
	 * isShowing stops the source panel from opening twice while it is up; isNewAvatar marks a
	 * cropped image waiting to be uploaded on Save.
	 */
	private boolean isShowing;
	private boolean isNewAvatar;
	private Handler mHandler;
	private DialogUtil mDialogUtil;
	private LinearLayout subLayout;
	private View selectFromView;
	private UpyunControl upyunControl;
	private UserControl mController;
	private Animation mAniFadeIn;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_profile_cnt);
        
        initProfileParam(savedInstanceState);
        initSettingProfileParam();
        initSettingProfileViews();
	}
	

	/**
	 * Restores the pending image path after the activity is recreated, so a camera or crop result
	 * that arrives later still finds its file; with no saved state mTempFile is still null here,
	 * and initSettingProfileParam replaces both values.
	 */
	private void initProfileParam(Bundle savedInstanceState) {
		mHandler = new Handler(this);
		if(savedInstanceState != null){
			mTempFile = savedInstanceState.getString("cameraPath");
		}
		mCropUri = Uri.parse("file://" + mTempFile);
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		// Saves the pending image path so onActivityResult after recreation reads the same file.
		savedInstanceState.putString("cameraPath", mTempFile);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	

	private void initSettingProfileParam() {
		mHandler = new Handler(this);
		mController = new UserControl(getApplicationContext(), mHandler);
		upyunControl = new UpyunControl(getApplicationContext(), mHandler);
		// requestUserInfoUpdate sends these if the date dialog is never confirmed: the stored
		// birthday (yyyyMMdd), or these defaults when none is set.
		mYear = CalendarUtil.getYear() - 20;
		mMonth = CalendarUtil.getFixMonth();
		mDay = CalendarUtil.getDay();
		// Example: a stored birthday of 19900715 gives year 19900715 / 10000 = 1990, month 199007
		// % 100 = 7 and day 15.
		int mBirth = TwoApplication.getInstance().getUserInfo().getBirthday();
		if(mBirth > 0){
			mYear = mBirth / 10000;
			mMonth = mBirth / 100 % 100;
			mDay = mBirth % 100;
		}
		isShowing = false;
		isNewAvatar = false;
		// keep a path restored from the saved state
		if(mTempFile == null){
			mTempFile = SystemUtil.getAvatarPath() + CalendarUtil.getTimestamp() + ".jpg";
			mCropUri = Uri.fromFile(new File(mTempFile));
		}
		mDialogUtil = new DialogUtil(this);
	}


	private void initSettingProfileViews() {
		findViewById(R.id.edit_pro_back_btn).setOnClickListener(this);
		findViewById(R.id.edit_pro_birth_lay).setOnClickListener(this);
		findViewById(R.id.edit_pro_pwd_txt).setOnClickListener(this);
		findViewById(R.id.edit_pro_save_txt).setOnClickListener(this);
		subLayout = (LinearLayout)findViewById(R.id.edit_pro_subviews_lay);
		subLayout.setOnClickListener(this);
		findViewById(R.id.edit_my_avatar_txt).setOnClickListener(this);
		imgAvatar = (ImageView)findViewById(R.id.edit_pro_avatar_img);
		imgAvatar.setOnClickListener(this);
		txtBirthDate = (TextView)findViewById(R.id.edit_pro_birth_date_txt);
		
		mAniFadeIn = AnimationUtils.loadAnimation(
				getApplicationContext(),R.anim.in_fade_only);

		showDefaultAvatar();
		showBirthdayView();
	}


	private void showBirthdayView() {
		// Reads the birthday from the shared user info; zero or less means none is set, and the
		// placeholder string is shown.
		int mDate = TwoApplication.getInstance().getUserInfo().getBirthday();
		if(mDate > 0){
			String mTxt = CalendarUtil.getYmdLongString(mDate);
			txtBirthDate.setText(mTxt);
		}else{
			txtBirthDate.setText(getString(R.string.setting_birth_not));
		}
	}


	/**
	 * Clears any bitmap first, then prefers the cached avatar file for this uid and falls back to
	 * the server URL; users with uid 0 or less get only the round placeholder background.
	 */
	private void showDefaultAvatar() {
		imgAvatar.setImageBitmap(null);
		int uid = TwoApplication.getInstance().getUid();
		if(uid > 0){
			imgAvatar.setBackgroundResource(R.drawable.default_round_head);
			String mLocalPath = SystemUtil.getAvatarFile(uid);
			LogUtil.ShowLog("mLocalPath=" + mLocalPath);
			if(new File(mLocalPath).exists()){
				ImageLoader.getInstance().displayImage(
						"file://" + mLocalPath, imgAvatar);
			}else{
				String mServerPath = AppUtil.getUserAvatarUrl(uid);
				LogUtil.ShowLog("mServerPath=" + mServerPath);
				ImageLoader.getInstance().displayImage(
						mServerPath, imgAvatar);
			}
		}else{
			imgAvatar.setBackgroundResource(R.drawable.default_round_head);
		}
	}
	
	/**
	 * Marks the avatar as waiting for upload and shows the cropped temp file, clearing the
	 * background so the placeholder does not show behind it.
	 */
	private void showTempNewAvatar(){
		isNewAvatar = true;
		imgAvatar.setImageBitmap(null);
		imgAvatar.setBackgroundResource(0);
		ImageLoader.getInstance().displayImage(
				"file://" + mTempFile, imgAvatar);
	}
	
	/**
	 * With a new avatar the profile request waits until the upload succeeds, and handleMessage
	 * sends it then; otherwise the profile request goes out at once.
	 */
	private void startUpdateProfile(){
		int uid = TwoApplication.getInstance().getUid();
		if(isNewAvatar){
			mDialogUtil.showDialog(getString(R.string.hint_avatar_loading), false);
			final String webFile = AppUtil.getAvatarServerName(uid);
			upyunControl.uploadAvatar(mTempFile, webFile);
		}else{
			requestUserInfoUpdate();
		}
	}

	/**
	 * Writes the chosen birthday into the shared UserInfoBean before sending, so the in-memory
	 * value changes before any server reply arrives.
	 */
	private void requestUserInfoUpdate(){
		mDialogUtil.showDialog(getString(R.string.hint_profile_loading), false);
		UserInfoBean tmpOldNode = TwoApplication.getInstance().getUserInfo();
		int mDate = CalendarUtil.getDateNumber(mYear, mMonth, mDay);
		tmpOldNode.setBirthday(mDate);
		LogUtil.ShowLog("Update:" + tmpOldNode.toString());
		mController.updateUserProfile(tmpOldNode.getUid(), mDate,
				tmpOldNode.getDevice(),tmpOldNode.getProvinceID(), null, "",
				tmpOldNode.getProvinceID(),tmpOldNode.getCityID());
	}
	
	@SuppressLint("InflateParams") 
	private void openImageSelectPanel(){
		subLayout.startAnimation(mAniFadeIn);
		if(selectFromView == null){
			selectFromView = LayoutInflater.from(this).inflate(R.layout.item_avatar_menu,null);
			subLayout.removeAllViews();
			subLayout.addView(selectFromView);
			
			findViewById(R.id.img_camera_txt).setOnClickListener(this);
			findViewById(R.id.img_album_txt).setOnClickListener(this);
			findViewById(R.id.img_close_txt).setOnClickListener(this);
		}
		
		subLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resets isShowing so the next avatar tap can open the panel again.
	 */
	private void closeImageSelectPanel(){
		isShowing = false;
		subLayout.setVisibility(View.GONE);
	}

	/**
	 * Cancels the pending requests of both controllers before finishing the screen.
	 */
	private void exitEditScreen() {
		upyunControl.cancelRequest();
		mController.cancelRequest();
		finish();
	}
	
	/**
	 * Each pick gets a fresh timestamped file under the photo path, replacing the one set in
	 * initSettingProfileParam; the camera writes straight into mCropUri.
	 */
	private void selectFromCamera(){
		mTempFile = SystemUtil.getPhotoPath() + CalendarUtil.getTimestamp() + ".jpg";
		mCropUri = Uri.parse("file://" + mTempFile);
		IntentUtil.takeFromCamera(this, mCropUri, AVATAR_CAMERA_EVENT);
	}
	
	private void selectFromAlbum(){
		// The album picker crops straight into mCropUri, so its result skips the camera's extra
		// crop step.
		mTempFile = SystemUtil.getPhotoPath() + CalendarUtil.getTimestamp() + ".jpg";
		mCropUri = Uri.parse("file://" + mTempFile);
		IntentUtil.selectAlbumAndCropPhoto(this, mCropUri, AVATAR_CROP_EVENT);
	}
	
	protected void openPasswordChangePanel() {
		startActivity(new Intent(this, ResetPasswdActivity.class));
	}
	
	private void avatarClickEvent(){
		// Users with uid 0 or less get a toast instead of the panel; isShowing keeps a second tap
		// from reopening it while it is visible.
		int uid = TwoApplication.getInstance().getUid();
		if(uid > 0){
			if(!isShowing){
				openImageSelectPanel();
				isShowing = true;
			}
		}else{
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_offline);
		}
	}
	
	private void openBirthChangeDialog(){
		// The picker starts from the current fields, and only OK writes back and updates the
		// label; Cancel leaves the fields unchanged, and the date is only sent when Save is
		// pressed.
		final DatePicker date = new DatePicker(this);
		date.init(mYear, mMonth - 1, mDay, null);
		new AlertDialog.Builder(this).
		setTitle(R.string.setting_birth).
		setView(date).
		setPositiveButton( R.string.ui_ok, 
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				// Clearing focus commits a value still being typed into the picker before it is
				// read.
				date.clearFocus();
				mYear = date.getYear();
				mMonth = date.getMonth() + 1;
				mDay = date.getDayOfMonth();
				txtBirthDate.setText(CalendarUtil.getCombineDate(mYear, mMonth, mDay));
			}
		}).
		setNegativeButton(R.string.ui_cancel, null).create().show();
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  // Reports this screen's resume and pause to the Umeng analytics session.
	  MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case AVATAR_CROP_EVENT:
			// A cancelled camera or crop screen leaves the avatar as it was.
			if(resultCode != RESULT_OK) break;
			// Decodes the cropped image and writes it to mTempFile before the preview, because the
			// upload on Save reads that file.
			if(mCropUri != null){
				Bitmap bitmap = BmpUtil.decodeUriAsBitmap(this, mCropUri);
				BmpUtil.saveBitmapToSD(bitmap, "file://" + mTempFile);
				showTempNewAvatar();
			}else{
				ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_device);
			}
			break;
		case AVATAR_CAMERA_EVENT:
			if(resultCode != RESULT_OK) break;
			// A camera shot goes through the crop screen, whose result comes back to the
			// AVATAR_CROP_EVENT branch.
			IntentUtil.startPhotoZoom(this, mCropUri, AVATAR_CROP_EVENT);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		// Picking a source closes the panel right after launching the outside screen; a tap on the
		// subLayout background also closes it.
		switch (v.getId()) {
		case R.id.img_camera_txt:
			selectFromCamera();
			closeImageSelectPanel();
			break;
		case R.id.img_album_txt:
			selectFromAlbum();
			closeImageSelectPanel();
			break;
		case R.id.img_close_txt:
			closeImageSelectPanel();
			break;
		case R.id.edit_pro_back_btn:
			exitEditScreen();
			break;
		case R.id.edit_pro_save_txt:
			startUpdateProfile();
			break;
		case R.id.edit_pro_avatar_img:
		case R.id.edit_my_avatar_txt:
			avatarClickEvent();
			break;
		case R.id.edit_pro_pwd_txt:
			openPasswordChangePanel();
			break;
		case R.id.edit_pro_birth_lay:
			openBirthChangeDialog();
			break;
		case R.id.edit_pro_subviews_lay:
			closeImageSelectPanel();
			break;
		}
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		// The loading dialog is hidden for every message, including the upload success, which
		// shows it again for the profile request.
		mDialogUtil.hideDialog();
		
		switch (msg.what) {
		// FAIL carries a ready message in msg.obj, while ERROR and SYSTEM_MAINTAINING carry a code
		// that ErrorMsg turns into text.
		case MsgCode.UPDATE_USER_INFO_FAIL:
			ToastUtil.ShowToast(getApplicationContext(), (String)msg.obj);
			break;
		case MsgCode.UPDATE_USER_INFO_ERROR:
			ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String)msg.obj));
			break;
			
		case MsgCode.SYSTEM_MAINTAINING:
			ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String)msg.obj));
			break;
			
		case MsgCode.UPLOAD_UPYUN_SUCCESS:
			LogUtil.ShowLog("Upload avatar ok, start server request");
			int uid = TwoApplication.getInstance().getUid();
			// Copies the uploaded file to this uid's local avatar path, which showDefaultAvatar
			// prefers over the server URL, and then sends the profile update.
			String mLocal = SystemUtil.getAvatarFile(uid);
			FileUtil.copyFile(
					new File(mTempFile), new File(mLocal),true);
			requestUserInfoUpdate();
			break;
		case MsgCode.UPLOAD_UPYUN_FAIL:
			LogUtil.ShowLog("UPLOAD_UPYUN_FAIL ");
			ToastUtil.ShowToast(getApplicationContext(), (String)msg.obj);
			break;
		case MsgCode.UPLOAD_UPYUN_ERROR:
			LogUtil.ShowLog("UPLOAD_UPYUN_ERROR ");
			ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String)msg.obj));
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well, which does nothing
		// for a plain Handler.
		return false;
	}
	
}
