/*
 * Shows the settings home screen: the inviter, the user's ID, the login platform, the app version
 * and the image-cache size, with links to profile editing, about, feedback, clearing the cache and
 * logging off. What it shows depends on whether TwoApplication has a uid above zero; logged-out
 * users see placeholders and no log-off button. An invite code is entered in ViewBuilder's dialog,
 * which reports to mHandler. handleMessage then sends the code with the rest of the profile
 * unchanged through UserControl. On UPDATE_USER_INFO_OK it stores the code and makes the inviter
 * label open that user's page, and inviteCode carries the code between those two messages.
 */
package android.twohou.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.ViewBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.UserInfoBean;
import bean.UserSimpleBean;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.UserControl;

import java.io.File;

import services.TwoHouBroadCast;

import utils.ApkUtil;
import utils.FileUtil;
import utils.LogUtil;
import utils.SPUtil;
import utils.StringUtil;
import utils.ToastUtil;

public class SettingsHomeActivity extends Activity implements
		View.OnClickListener, Handler.Callback {

	/**
	 * Holds the invite-code dialog view; it is shown while the dialog is open and hidden when
	 * handleMessage gets the dialog's result.
	 */
	private RelativeLayout btmLayout;
	private TextView txtInvitor, txtMyID;
	private Handler mHandler;
	/**
	 * Code typed in the invite dialog, kept until the profile update succeeds so it can be parsed
	 * into the user info.
	 */
	private String inviteCode;
	private Button btnLogOff;
	private TextView txtClearCache;
	
	/**
	 * Identifier sent with the log-off broadcast in sendLogOffUpdateNotification.
	 */
	private static final String SETTING_INTENT_CODE = "14121232";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_cnt);

		initSettingParam();
		initSettingViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back_btn:
			exitSettingScreen();
			break;
		case R.id.setting_edit_profile:
			openProfileEditScreen();
			break;
		case R.id.setting_about:
			openAboutPage();
			break;
		case R.id.setting_feedback:
			openUmengFeedback();
			break;
		case R.id.setting_cache_clear:
			clearImageCaches();
			break;
		case R.id.setting_logoff_btn:
			setMeOffline();
			break;
		}
	}

	private void initSettingParam() {
		mHandler = new Handler(this);
	}

	private void initSettingViews() {

		btnLogOff = (Button)findViewById(R.id.setting_logoff_btn);
		btnLogOff.setOnClickListener(this);

		
		btmLayout = (RelativeLayout)findViewById(R.id.settings_btm_lay);
		findViewById(R.id.setting_back_btn).setOnClickListener(this);
		findViewById(R.id.setting_edit_profile).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_bangke).setOnClickListener(this);
		findViewById(R.id.setting_feedback).setOnClickListener(this);
		findViewById(R.id.setting_push_times).setOnClickListener(this);
		findViewById(R.id.setting_push_quality).setOnClickListener(this);
		
		txtClearCache = (TextView)findViewById(R.id.setting_cache_clear);
		txtClearCache.setOnClickListener(this);

		txtInvitor = (TextView) findViewById(R.id.setting_my_invitor);
		txtMyID = (TextView) findViewById(R.id.setting_edit_mycode);

		// Set invite node
		TwoApplication inst = TwoApplication.getInstance();
		String mHint;
		if (inst.getUid() > 0) {
			// A positive invite code is used as the inviter's uid, so the label links to that
			// user's page; zero means no inviter, and the label opens the code-entry dialog
			// instead.
			if (inst.getUserInfo().getInviteCode() > 0) {
				mHint = inst.getUserInfo().getInviteCode() + "";
				txtInvitor
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openInvitorHomePage();
							}
						});
			} else {
				mHint = getString(R.string.setting_no_invitor);
				txtInvitor
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								displayInviteCodeDialog();								
							}
						});
			}
			txtMyID.setText(getString(R.string.setting_myid) + inst.getUid());
			btnLogOff.setVisibility(View.VISIBLE);
		} else {
			mHint = getString(R.string.setting_no_invitor);
			txtMyID.setText(getString(R.string.hint_ask_online));
			btnLogOff.setVisibility(View.GONE);
		}
		txtInvitor.setText(getString(R.string.setting_invitor, mHint));

		// Set account type
		TextView txtAccountType = (TextView) findViewById(R.id.setting_account_type);
		SharedPreferences mSp = SPUtil.getDefaultSP(this);
		String mType = SPUtil.getString(mSp, "platname");
		// The platform name saved under "platname" is shown in parentheses only when it is set and
		// the user is logged in; otherwise the offline label is shown.
		if (StringUtil.isNull(mType)
				|| !TwoApplication.getInstance().isLoggedIn()) {
			mType = getString(R.string.login_offline);
		} else {
			mType = "(" + mType + ")";
		}

		txtAccountType
				.setText(getString(R.string.setting_acc_type) + mType);

		TextView txtVer = (TextView) findViewById(R.id.setting_ver_txt);
		txtVer.setText(getString(R.string.app_version,
				ApkUtil.GetVersionName(this)));
		
		// Posted to the handler so the size is worked out after onCreate returns, still on the
		// main thread; any error leaves the label without a size.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Measures the "twohou/photo" cache directory in the app's own storage and appends
				// a readable size to the label.
				File cacheDir = StorageUtils.getOwnCacheDirectory(SettingsHomeActivity.this, "twohou/photo");
				try {
					long mSize = FileUtil.getFileSizes(cacheDir);
					LogUtil.ShowLog("Folder size=" + mSize);
					String mFileSize = FileUtil.getSizeString(mSize);
					txtClearCache.setText(getString(R.string.setting_clear_cache)
							+ " (" + mFileSize + ")");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void exitSettingScreen() {
		finish();
	}

	/********************** Event handler, Invite-code, Clear Cache ***********************/

	private void displayInviteCodeDialog() {
		// initialize the dialog
		btmLayout.removeAllViews();
		btmLayout.setVisibility(View.VISIBLE);
		View mView = ViewBuilder.getInviteCodeDialog(this, mHandler);
		btmLayout.addView(mView);
	}
	
	private void clearImageCaches() {
		ImageLoader imgLoader = ImageLoader.getInstance();
		// Clears both the disk and the memory cache of the shared ImageLoader.
		imgLoader.clearDiscCache();
		imgLoader.clearMemoryCache();
		ToastUtil.ShowToast(this, R.string.setting_clear_cache_ok);
	}

	private void openInvitorHomePage() {
		Intent intent = new Intent();
		UserSimpleBean mUser = new UserSimpleBean();
		// Passes the stored invite code as the uid of the page to open; the empty nickname is the
		// only other field set.
		mUser.setUid(TwoApplication.getInstance().getUserInfo().getInviteCode());
		mUser.setNickname("");
		intent.putExtra("intentparam", mUser);
		intent.setClass(this, UserHomePageActivity.class);				
		startActivity(intent);
	}
	
	private void setMeOffline() {
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.hint_logoff))
		.setPositiveButton(getString(R.string.ui_ok),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Sends the log-off broadcast before this screen finishes; this method leaves
				// TwoApplication's user data unchanged, and the broadcast is its only signal.
				dialog.dismiss();
				sendLogOffUpdateNotification();
				exitSettingScreen();
			}
		}).setNegativeButton(getString(R.string.ui_cancel),null).show();

	}

	private void sendLogOffUpdateNotification() {
		TwoHouBroadCast.sendContextBroadCast(this,
				SETTING_INTENT_CODE, null, null);
	}

	/********************** Open other screen, Profile, About **************/
	
	private void openProfileEditScreen() {
		// Profile editing needs a uid above zero; offline users get a toast instead.
		if(TwoApplication.getInstance().getUid()>0){
			startActivity(new Intent(this, SettingProfileActivity.class));
		}else{
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_offline);
		}
	}

	private void openAboutPage() {
		Intent intent = new Intent();
		intent.setClass(this, TwoHouBrowserActivity.class);
		// Passes the page address and a title to the browser screen as the intentparam and
		// intentvalue extras.
		intent.putExtra("intentparam", "http://m.appsite.example/about.php?do=");
		intent.putExtra("intentvalue", getString(R.string.setting_about));
		startActivity(intent);
	}

	private void openUmengFeedback() {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	}
	
	/********************** Other callback actions **************/

	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ViewBuilder.GOT_INVITE_CODE_OK:
			// Sends the code with the user's existing birthday, device, hometown and region, so
			// only the invite code changes; the bottom panel is hidden at once, without waiting
			// for the reply.
			inviteCode = (String) msg.obj;
			UserInfoBean me = TwoApplication.getInstance().getUserInfo();
			new UserControl(getApplicationContext(), mHandler).updateUserProfile(me.getUid(), me.getBirthday(),
					me.getDevice(), me.getHomeTown(), null, inviteCode, me.getProvinceID(), me.getCityID());
			btmLayout.setVisibility(View.GONE);
			break;
		case ViewBuilder.GOT_INVITE_CODE_CANCEL:
			btmLayout.setVisibility(View.GONE);
			break;
		case MsgCode.UPDATE_USER_INFO_OK: {
			ToastUtil.ShowToast(this, R.string.hint_invited_ok);
			// inviteCode must be the numeric string saved at GOT_INVITE_CODE_OK, since
			// Integer.parseInt throws on anything else.
			TwoApplication.getInstance().getUserInfo().setInviteCode(Integer.parseInt(inviteCode));
			txtInvitor.setText(getString(R.string.setting_invitor,
					this.inviteCode));
			// From here on the inviter label opens the inviter's page instead of the code dialog.
			txtInvitor
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openInvitorHomePage();
						}
					});
		}
			break;
		case MsgCode.UPDATE_USER_INFO_FAIL:
			// FAIL carries a message ready to show, while ERROR carries a code that ErrorMsg turns
			// into text.
			ToastUtil.ShowToast(this, (String) msg.obj);
			break;
		case MsgCode.UPDATE_USER_INFO_ERROR:
			ToastUtil.ShowToast(this,ErrorMsg.getErrorMessage((String)msg.obj));
			break;
		}
		return false;
	}

}
