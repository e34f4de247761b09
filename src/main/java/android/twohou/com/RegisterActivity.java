/*
 * Registers a new account in two stages. First the user enters an 11-digit phone number and
 * requests an SMS code; once the code is verified, the layout switches to nickname and password
 * fields, and submitting them posts the registration through UserControl. A background thread
 * posts a tick to the Handler every second while bAuto is true, and handleMessage counts timeCount
 * down to drive the resend label. Registration replies also arrive in handleMessage, where success
 * updates the application-wide UserInfoBean, broadcasts action "14121221" and closes the screen.
 */
package android.twohou.com;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.UserInfoBean;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.UserControl;

import services.TwoHouBroadCast;

import utils.ApkUtil;
import utils.DialogUtil;
import utils.IMEUtil;
import utils.SPUtil;
import utils.SecurityUtil;
import utils.StringUtil;
import utils.ToastUtil;

/**
 * 注册模块，用短信验证码方式进行注册<br>
 */
public class RegisterActivity extends Activity implements View.OnClickListener, Handler.Callback {
	/**
	 * The resend wait in minutes; getPhoneVerifyCode multiplies it by 60, which gives a 120-second
	 * countdown.
	 */
	public static final int MAX_WAITING_MINUTES = 2;
	/**
	 * A private what-code for timer ticks, handled in handleMessage alongside the MsgCode replies.
	 */
	private static final int MSG_UPDATE_TIME = 317;

	private RelativeLayout verifyCodeLay;
	private LinearLayout nickPasswdLay;
	private EditText edtPhone, edtCode, edtNickname, edtPassword, edtPasswdCfm;
	private TextView txtTime;
	private String mPhoneNumber, mMmsCode, mNickname, mPasswd;
	private Button btnNext, btnSubmit;
	/**
	 * Seconds left before a code can be requested again; it drops by one on each tick.
	 */
	private int timeCount;
	private TimeRefreshThread timeThread;
	/**
	 * Loop flag for TimeRefreshThread, read on that thread and written on the main thread.
	 */
	private boolean bAuto;
	private Handler mHandler;
	private UserControl mControl;
	private DialogUtil mDialogUtil;
	/**
	 * The cached profile that supplies the device and the province and city ids for the
	 * registration call.
	 */
	private UserInfoBean tempBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_account_cnt);

		initRegisterParam();
		initRegisterViews();
	}

	private void initRegisterParam() {
		// A uid above 0 means an account is already present. finish() only schedules the close, so
		// the setup below still runs.
		if (TwoApplication.getInstance().getUid() > 0) {
			ToastUtil.ShowToast(this, R.string.err_offline_reg);
			finish();
		}
		bAuto = true;
		mHandler = new Handler(this);
		mControl = new UserControl(getApplicationContext(), mHandler);
		tempBean = TwoApplication.getInstance().getUserInfo();
		mDialogUtil = new DialogUtil(this);

		// With timeCount at 0, the first tick shows 0, drops it to -1, clears bAuto and restores
		// the prompt, which ends this thread's loop.
		timeThread = new TimeRefreshThread();
		timeThread.start();
	}

	private void initRegisterViews() {
		findViewById(R.id.reg_back_btn).setOnClickListener(this);
		verifyCodeLay = (RelativeLayout) findViewById(R.id.reg_mms_lay);
		nickPasswdLay = (LinearLayout) findViewById(R.id.reg_nickpwd_lay);

		btnNext = (Button) findViewById(R.id.reg_next_btn);
		btnSubmit = (Button) findViewById(R.id.reg_submit_btn);
		btnNext.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		edtPhone = (EditText) findViewById(R.id.reg_mob_input);
		edtCode = (EditText) findViewById(R.id.reg_mms_input);
		edtNickname = (EditText) findViewById(R.id.reg_nickname_input);
		edtPassword = (EditText) findViewById(R.id.reg_addpwd_input);
		edtPasswdCfm = (EditText) findViewById(R.id.reg_confirmpwd_input);
		txtTime = (TextView) findViewById(R.id.reg_rest_time);
		txtTime.setText(getString(R.string.reg_vfy_get));
		txtTime.setOnClickListener(this);
	}

	/**
	 * 注册方法
	 */
	private void startRegisterAction() {
		String mOldNick = edtNickname.getText().toString().trim();
		mNickname = StringUtil.trimDirtyNickChars(mOldNick);
		if (mNickname != mOldNick) {
			ToastUtil.ShowToast(this, R.string.hint_bad_nick);
		}
		mPasswd = edtPassword.getText().toString();
		String mCfmPasswd = edtPasswdCfm.getText().toString();
		// Checks run in order and stop at the first failure: empty nickname, empty password, empty
		// confirmation, then a mismatch. The request is sent only when all of them pass.
		if (StringUtil.isNull(mNickname)) {
			ToastUtil.ShowToast(this, R.string.reg_nick_needed);
			edtNickname.requestFocus();
		} else if (StringUtil.isNull(mPasswd)) {
			ToastUtil.ShowToast(this, R.string.reg_pwd_empty);
			edtPassword.requestFocus();
		} else if (StringUtil.isNull(mCfmPasswd)) {
			ToastUtil.ShowToast(this, R.string.reg_pwd_empty);
			edtPasswdCfm.requestFocus();
		} else if (!mPasswd.equals(mCfmPasswd)) {
			ToastUtil.ShowToast(this, R.string.reg_pwd_diff);
		} else {
			mDialogUtil.showDialog(getString(R.string.reg_registering), false);

			// Only the MD5 hash of the password is passed to the request.
			mPasswd = SecurityUtil.EncryptToMD5(mPasswd);
			final int mAppVer = ApkUtil.GetVersionCode(getApplicationContext());
			final String channelText = ApkUtil.getAppChannel(getApplicationContext());

			// mPhoneNumber holds the number that passed SMS verification, because the phone field
			// is disabled after that step.
			mControl.registerMobileUserNow(mPhoneNumber, mNickname, mPasswd, tempBean.getDevice(), mAppVer, channelText, 2,
					1, tempBean.getProvinceID(), tempBean.getCityID());
		}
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		bAuto = false;
		if (null != timeThread) {
			if (!timeThread.isInterrupted()) {
				timeThread.interrupt();
			}
		}
	}

	/**
	 * Posts one MSG_UPDATE_TIME per second until bAuto is false or the thread is interrupted; all
	 * label changes happen in handleMessage on the main thread.
	 */
	private class TimeRefreshThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				while (bAuto) {
					mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Accepts only a trimmed number of exactly 11 characters. It resets the countdown to 120
	 * seconds, disables and reddens the label, restarts the tick thread if needed, then asks for
	 * an SMS code off the main thread.
	 */
	private void getPhoneVerifyCode() {
		mPhoneNumber = edtPhone.getText().toString().trim();
		if (mPhoneNumber.length() != 11) {
			ToastUtil.ShowToast(this, R.string.reg_mob_input);
			edtPhone.requestFocus();
		} else {
			timeCount = MAX_WAITING_MINUTES * 60;
			bAuto = true;
			txtTime.setEnabled(false);
			txtTime.setTextColor(getResources().getColor(R.color.red));
			// A Thread object cannot be started twice, so once the earlier thread has ended a new
			// one is created.
			if (timeThread.isAlive()) {
				bAuto = true;
			} else {
				bAuto = true;
				timeThread = new TimeRefreshThread();
				timeThread.start();
			}

			final String appName = getString(R.string.app_name);
			final String actName = getString(R.string.login_reg_act);
			new AsyncTask<Void, Void, Void>() {
				boolean res;

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The synchronous SMS request runs in doInBackground, not on the UI
						// thread.
						AVOSCloud.requestSMSCode(mPhoneNumber, appName, actName, 2);
						res = true;
					} catch (AVException e) {
						e.printStackTrace();
						res = false;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
				}
			}.execute();

			edtCode.requestFocus();
		}
	}

	/**
	 * Reads the phone field again, requires a non-empty code and verifies it in the background.
	 * Only on success does the layout switch to the second stage and lock the phone field.
	 */
	private void openNickNameViews() {
		mPhoneNumber = edtPhone.getText().toString().trim();
		if (mPhoneNumber.length() != 11) {
			ToastUtil.ShowToast(this, R.string.reg_mob_input);
		} else {
			mMmsCode = edtCode.getText().toString();
			if (StringUtil.isNull(mMmsCode)) {
				ToastUtil.ShowToast(this, R.string.reg_code_input);
			} else {
				AVOSCloud.verifySMSCodeInBackground(mMmsCode, mPhoneNumber, new AVMobilePhoneVerifyCallback() {
					@Override
					public void done(AVException ex) {
						// A null exception means the code matched.
						if (null == ex) {
							verifyCodeLay.setVisibility(View.GONE);
							nickPasswdLay.setVisibility(View.VISIBLE);
							btnNext.setVisibility(View.GONE);
							btnSubmit.setVisibility(View.VISIBLE);
							edtPhone.setEnabled(false);

							edtNickname.requestFocus();
							IMEUtil.ShowIMEPanel(getApplicationContext(), edtNickname, true);
						} else {
							ex.printStackTrace();
							ToastUtil.ShowToast(getApplicationContext(), R.string.hint_bad_mms);
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		// While enabled, the countdown label also serves as the button that requests a code.
		case R.id.reg_rest_time:
			getPhoneVerifyCode();
			break;
		case R.id.reg_next_btn:
			openNickNameViews();
			break;
		case R.id.reg_submit_btn:
			startRegisterAction();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Hides the progress dialog for every message, tick messages included.
		mDialogUtil.hideDialog();
		switch (msg.what) {
		// Shows the current value and then decrements it, so from 120 the label reads 120 down to
		// 0; when timeCount reaches -1 the loop flag drops and the label is enabled again.
		case MSG_UPDATE_TIME:
			txtTime.setText(getApplicationContext().getResources().getString(R.string.reg_timing, timeCount));
			timeCount--;
			if (timeCount <= -1) {
				bAuto = false;
				txtTime.setEnabled(true);
				txtTime.setText(getString(R.string.reg_vfy_get));
				txtTime.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case MsgCode.REGISTER_USER_OK:
			// Only the uid and token come from the reply; the nickname and account come from this
			// screen's inputs.
			UserInfoBean mNewBean = (UserInfoBean) msg.obj;
			UserInfoBean mOldBean = TwoApplication.getInstance().getUserInfo();
			mOldBean.setUid(mNewBean.getUid());
			mOldBean.setToken(mNewBean.getToken());
			mOldBean.setNickname(mNickname);
			mOldBean.setAccount(mPhoneNumber);
			SPUtil.saveString(SPUtil.getDefaultSP(getApplicationContext()), "platname", getString(R.string.reg_two_acc));

			TwoApplication.getInstance().setUserInfo(mOldBean);
			// ProfileHomeActivity's receiver hides its offline mask when it gets this action.
			TwoHouBroadCast.sendContextBroadCast(this, "14121221", null, null);
			mControl.cancelRequest();
			ToastUtil.ShowToast(getApplicationContext(), R.string.reg_success);
			finish();
			break;
		case MsgCode.REGISTER_USER_FAIL:
			ToastUtil.ShowToast(getApplicationContext(), (String) msg.obj);
			break;
		case MsgCode.REGISTER_USER_ERROR:
			ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		case MsgCode.SYSTEM_MAINTAINING:
			ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String) msg.obj));
			break;
		default:
			break;
		}
		return false;
	}
}
