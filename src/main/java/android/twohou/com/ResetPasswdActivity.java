/*
 * Resets a forgotten password by phone: the user requests an SMS code, types it with a new
 * password, and the code is checked with AVOSCloud before UserControl sends the reset. A
 * background thread and mHandler share the countdown state bAuto and timeCount: the thread posts
 * one tick per second while bAuto holds, and handleMessage redraws the label and ends the
 * countdown. Only after the code verifies does doUpdateNewPassword run, and the reset result comes
 * back to handleMessage through the same handler.
 */
package android.twohou.com;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.umeng.analytics.MobclickAgent;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.UserControl;

import utils.DialogUtil;
import utils.IMEUtil;
import utils.LogUtil;
import utils.SecurityUtil;
import utils.StringUtil;
import utils.ToastUtil;

/**
 * 手机验证码设置新密码界面
 */
public class ResetPasswdActivity extends Activity implements View.OnClickListener, Handler.Callback
{
	private TextView txtTime;
	private EditText edtPhone,edtPasswd,edtMmsCode;
	private DialogUtil mDialog;
	private Handler mHandler;
	private String mPhoneNumber, mNewPasswd, mMmsCode;
	private static final int MSG_UPDATE_TIME = 318;
	/**
	 * Keeps the tick thread looping; set false to let it exit after its current sleep.
	 */
	private boolean bAuto;
	/**
	 * Set once the SMS code verifies, so later taps skip re-verification and only resend the
	 * password.
	 */
	private boolean isCodeSucceed;
	/**
	 * Seconds left on the resend label; 0 until a code is requested, so the first tick at start
	 * drops it to -1 and restores the "get code" label.
	 */
	private int timeCount;
	private UserControl userControl;
	private TimeLeftRefreshThread timeThread;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwd_reset_cnt);
		initResetPwdViews();
	}

	private void initResetPwdViews()
	{
		bAuto = true;
		isCodeSucceed = false;
		mHandler = new Handler(this);
		// UserControl gets mHandler so its reset results land in handleMessage.
		userControl = new UserControl(getApplicationContext(), mHandler);
		mDialog = new DialogUtil(this);
		findViewById(R.id.pwd_reset_back_btn).setOnClickListener(this);
		findViewById(R.id.pwd_reset_action_btn).setOnClickListener(this);

		txtTime = (TextView) findViewById(R.id.pwd_reset_ret_time);
		txtTime.setOnClickListener(this);

		edtPhone = (EditText) findViewById(R.id.pwd_reset_mob_input);
		edtPasswd = (EditText) findViewById(R.id.pwd_reset_newpwd_input);

		edtMmsCode = (EditText) findViewById(R.id.pwd_mms_cfm_input);
		

		// With timeCount still 0, this thread's first tick immediately resets the label to its
		// clickable state and the loop then ends.
		timeThread = new TimeLeftRefreshThread();
		timeThread.start();
		// The 600 ms delay lets the layout settle before the keyboard is shown for the phone
		// field.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				IMEUtil.ShowIMEPanel(getApplicationContext(), edtPhone, true);
			}
		}, 600);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.pwd_reset_back_btn:
			exitResetScreen();
			break;
		case R.id.pwd_reset_ret_time:
			sendPhoneVerifyCode();
			break;
		case R.id.pwd_reset_action_btn:
			resetUserPasswordNow();
			break;
		}
	}
	
	private void sendPhoneVerifyCode()
	{
		mPhoneNumber = edtPhone.getText().toString().trim();
		// Only an 11-digit length is checked, not the digits themselves.
		if (mPhoneNumber.length() != 11)
		{
			ToastUtil.ShowToast(this, R.string.reg_mob_input);
			edtPhone.requestFocus();
		} else
		{
			// 120 is shown first and counts down to 0; on the next tick it reaches -1 and the
			// label is re-enabled.
			timeCount = 120;
			bAuto = true;
			txtTime.setEnabled(false);
			txtTime.setTextColor(getResources().getColor(R.color.red));
			edtMmsCode.requestFocus();
			// A thread that has already ended cannot restart, so a fresh one is made; a live one
			// just keeps ticking with the new count.
			if (timeThread.isAlive())
			{
				bAuto = true;
			} else
			{
				bAuto = true;
				timeThread = new TimeLeftRefreshThread();
				timeThread.start();
			}
			final String appName = getString(R.string.app_name);
			final String actName = getString(R.string.login_pwd_fetch);
			new AsyncTask<Void, Void, Void>()
			{
				boolean res;
				@Override
				protected Void doInBackground(Void... params)
				{
					try
					{
						AVOSCloud.requestSMSCode(mPhoneNumber,appName,actName, 2);
						res = true;
					} catch (AVException e)
					{
						e.printStackTrace();
						res = false;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid)
				{
					super.onPostExecute(aVoid);
				}
			}.execute();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		bAuto = false;
		// The interrupt wakes the thread from its sleep, ending the loop even before it rechecks
		// bAuto.
		if(timeThread != null && !timeThread.isInterrupted())
			timeThread.interrupt();
	}

	private class TimeLeftRefreshThread extends Thread
	{

		@Override
		public void run()
		{
			super.run();
			try
			{
				while(bAuto)
				{
					mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
					Thread.sleep(1000);
				}
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void exitResetScreen()
	{
		// Drops any pending reset request so no result arrives after the screen closes.
		userControl.cancelRequest();
		this.finish();
	}

	private void resetUserPasswordNow()
	{
		if(isCodeSucceed)
		{
			doUpdateNewPassword();
			return;
		}
		// The phone is read again here because the user may never have tapped the send-code label.
		mPhoneNumber = edtPhone.getText().toString().trim();
		if (mPhoneNumber.length() != 11)
		{
			ToastUtil.ShowToast(this, R.string.reg_mob_input);
			return;
		}
		mMmsCode = edtMmsCode.getText().toString();
		if (StringUtil.isNull(mMmsCode))
		{
			ToastUtil.ShowToast(this, R.string.reg_code_input);
			return;
		}
		mNewPasswd = edtPasswd.getText().toString().trim();
		if (StringUtil.isNull(mNewPasswd))
		{
			ToastUtil.ShowToast(this, R.string.reg_pwd_cmfnew);
			return;
		}
		
		// The callback runs only after AVOSCloud answers; on error the fields stay editable and
		// the user can retry.
		AVOSCloud.verifySMSCodeInBackground(mMmsCode,mPhoneNumber,
				new AVMobilePhoneVerifyCallback()
				{
					@Override
					public void done(AVException e)
					{
						if (e == null)
						{
							/** 验证码验证成功, 继续修改密码操作 */
							edtPhone.setEnabled(false);
							IMEUtil.ShowIMEPanel(getApplicationContext(),
									edtPasswd, true);
							bAuto = false;
							isCodeSucceed = true;
							txtTime.setText(getString(R.string.reg_vfy_right));
							txtTime.setEnabled(false);
							doUpdateNewPassword();
						} else
						{
							e.printStackTrace();
							ToastUtil.ShowToast(getApplicationContext(),
									R.string.hint_bad_mms);
						}
					}
				});
	}


	private void doUpdateNewPassword()
	{
		mNewPasswd = edtPasswd.getText().toString().trim();
		if (StringUtil.isNull(mNewPasswd))
		{
			ToastUtil.ShowToast(this, R.string.reg_pwd_cmfnew);
		} else
		{
			mDialog.showDialog(getString(R.string.hint_profile_loading), true);
			// Only the MD5 hash of the password is passed to the reset request, along with the
			// device value.
			mNewPasswd = SecurityUtil.EncryptToMD5(mNewPasswd);
			userControl.resetUserMobilePasswd(mPhoneNumber, mNewPasswd, TwoApplication.getInstance().getDevice());
		}
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		// Runs for every message, countdown ticks included, so a tick also closes the loading
		// dialog.
		mDialog.hideDialog();
		switch (msg.what)
		{
		case MSG_UPDATE_TIME:
			txtTime.setText(getApplicationContext().getResources().getString(
					R.string.reg_timing, timeCount));
			timeCount--;
			if (timeCount <= -1)
			{
				bAuto = false;
				txtTime.setEnabled(true);
				txtTime.setText(getString(R.string.reg_vfy_get));
				txtTime.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case MsgCode.RESET_MOBILE_PWD_OK:
			LogUtil.ShowLog("RESET_MOBILE_PWD_OK");
			// Stops the countdown thread before the activity finishes.
			bAuto = false;
			ToastUtil.ShowToast(getApplicationContext(), R.string.reg_reset_ok);
			this.finish();
			break;
		case MsgCode.RESET_MOBILE_PWD_FAIL:
			ToastUtil.ShowToast(getApplicationContext(), (String)msg.obj);
			break;
		case MsgCode.RESET_MOBILE_PWD_ERROR:
			ToastUtil.ShowToast(getApplicationContext(), ErrorMsg.getErrorMessage((String)msg.obj));
			break;
			default:
				break;
		}
		return false;
	}

}
