/*
 * Signs a user in, either with an account and password or through Sina Weibo, QQ or WeChat
 * authorization via the Umeng social SDK. A password is hashed with MD5 and sent through
 * UserControl. A third-party login first authorizes, then fetches the platform profile into the
 * shared mAccount, then calls openPlatformUidLogin. Every server result comes back as a Handler
 * message to handleMessage, which copies the returned user into the application-wide UserInfoBean,
 * sends a broadcast and closes the screen. After a third-party login that has an avatar URL, the
 * avatar is downloaded in an AsyncTask and uploaded through UpyunControl, and the upload result
 * message closes the screen.
 */
package android.twohou.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.twohou.com.base.AppConst;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.EditText;

import bean.OpenAccount;
import bean.UserInfoBean;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import httpbase.AsyncHttpPost;

import httpcontrol.ErrorMsg;
import httpcontrol.MsgCode;
import httpcontrol.UpyunControl;
import httpcontrol.UserControl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import services.TwoHouBroadCast;

import utils.ApkUtil;
import utils.AppUtil;
import utils.DialogUtil;
import utils.IMEUtil;
import utils.LogUtil;
import utils.SPUtil;
import utils.SecurityUtil;
import utils.StringUtil;
import utils.SystemUtil;
import utils.ToastUtil;

public class LoginActivity extends Activity implements View.OnClickListener, Handler.Callback {
	/**
	 * Created on the main thread in initLoginParam and handed to UserControl and UpyunControl, so
	 * their results arrive in handleMessage on the UI thread.
	 */
	private Handler mHandler;
	private DialogUtil mDialog;
	private UserControl mControl;
	private EditText edtAccount;
	private EditText edtPasswd;
	/**
	 * Holds the profile of the third-party login in progress. The SDK callbacks fill it,
	 * startVerifyTwohouAccount submits it, and the avatar download and upload read it. Each
	 * third-party button sets it to null first.
	 */
	private OpenAccount mAccount;
	/**
	 * Created in initThirdParam from the descriptor "com.umeng.login", and used for authorization,
	 * profile fetch and SSO result forwarding.
	 */
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_cnt);

		// mHandler and mControl are created before the click listeners are attached, so any click
		// that reaches startLoginAction or exitLoginScreen finds them in place.
		initLoginParam();
		initLoginViews();
		initThirdParam();
	}

	private void initLoginParam() {
		mHandler = new Handler(this);
		// Uses the application context, and posts its network outcomes to mHandler as MsgCode
		// messages.
		mControl = new UserControl(getApplicationContext(), mHandler);
		mDialog = new DialogUtil(this);
	}

	private void initLoginViews() {
		findViewById(R.id.longin_back_btn).setOnClickListener(this);
		findViewById(R.id.login_fast_reg).setOnClickListener(this);
		findViewById(R.id.login_login_btn).setOnClickListener(this);
		findViewById(R.id.login_lost_pwd).setOnClickListener(this);
		findViewById(R.id.login_sina_btn).setOnClickListener(this);
		findViewById(R.id.login_qq_btn).setOnClickListener(this);
		findViewById(R.id.login_weixin_btn).setOnClickListener(this);

		edtAccount = (EditText) findViewById(R.id.reg_mob_verify_input);
		edtPasswd = (EditText) findViewById(R.id.login_pwd_input);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.longin_back_btn:// 退出登录界面
			exitLoginScreen();
			break;
		case R.id.login_login_btn:// 登录逻辑
			startLoginAction();
			break;
		case R.id.login_fast_reg:// 注册
			openRegisterScreen();
			break;
		case R.id.login_lost_pwd:// 找回密码
			openSmsPasswdScreen();
			break;
		case R.id.login_weixin_btn:// 微信
			// Each platform flow builds a fresh OpenAccount, so clearing it here stops a profile
			// from an earlier attempt from being reused. The dialog stays up until a callback or
			// handleMessage hides it.
			mAccount = null;
			mDialog.showDialog(getString(R.string.open_verify), true);
			weixinLogin();
			break;
		case R.id.login_qq_btn:// qq
			mAccount = null;
			mDialog.showDialog(getString(R.string.open_verify), true);
			qqLogin();
			break;
		case R.id.login_sina_btn:
			mAccount = null;
			mDialog.showDialog(getString(R.string.open_verify), true);
			sinaLogin();
			break;
		default:
			break;
		}
	}

	private void initThirdParam() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");

		String weixinId = "YOUR_WEIXIN_APP_ID";
		String secId = "YOUR_WEIXIN_APP_SECRET";

		// 参数1为当前Activity，参数2为微信平台Id，参数3为微信平台的API KEY
		UMWXHandler wxHandler = new UMWXHandler(this, weixinId, secId);
		// Registers the WeChat handler with the SDK so that doOauthVerify with SHARE_MEDIA.WEIXIN
		// can use it. The QQ handler below is registered the same way.
		wxHandler.addToSocialSDK();

		// 参数1为当前Activity，参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		String qqId = "YOUR_QQ_APP_ID";
		String qqkey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this,
				qqId, qqkey);
		qqSsoHandler.addToSocialSDK();
	}

	private void sinaLogin() {
		// Works in two stages: OAuth authorization first, then getSinaWeiboUserInfo fetches the
		// profile with the same platform value.
		mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						e.printStackTrace();
						LogUtil.ShowLog("Weibo授权出错");
						mDialog.hideDialog();
						ToastUtil.ShowToast(getApplicationContext(),
								R.string.open_wb_err);
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Authorization counts as successful only when the bundle is present and
						// carries a non-empty "uid". Otherwise the dialog is hidden and a failure
						// toast is shown.
						if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
							LogUtil.ShowLog("Weibo授权成功." + value.keySet());

							// For Sina the account is created from the authorization bundle,
							// before the profile fetch. The profile step then adds to it.
							mAccount = new OpenAccount();
							mAccount.setOpenUid(value.getString("uid"));
							mAccount.setExpireTime(value
									.getString("expires_in"));
							mAccount.setAccessKey(value.getString("access_key"));
							mAccount.setAccessSecret(value
									.getString("access_secret"));

							// The progress dialog stays open across the profile request and is
							// hidden only after that request completes.
							getSinaWeiboUserInfo(platform);
						} else {
							LogUtil.ShowLog("Weibo授权失败");
							mDialog.hideDialog();
							ToastUtil.ShowToast(getApplicationContext(),
									R.string.open_wb_fail);
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						LogUtil.ShowLog("Sina weibo cancel");
						mDialog.hideDialog();
					}

					@Override
					public void onStart(SHARE_MEDIA platform) {
						LogUtil.ShowLog("Sina weibo start");
					}
				});
	}

	private void getSinaWeiboUserInfo(SHARE_MEDIA platForm) {
		LogUtil.ShowLog("getSinaWeiboUserInfo..." + mAccount.toString());
		mController.getPlatformInfo(LoginActivity.this, platForm,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
						LogUtil.ShowLog("获取Sina平台数据开始...");
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Only a status of 200 with a non-null map is accepted. Any other status
						// is shown as a number in the toast.
						if (status == 200 && info != null) {
							mAccount.setType(AppConst.OPEN_SINAWB);// 新浪微薄

							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();

							for (String key : keys) {
								// Each profile value is converted with toString before it is
								// matched by key.
								String mValue = info.get(key).toString();

								if (key.equals("screen_name")) {
									mAccount.setNickname(mValue);
								} else if (key.equals("uid")) {
									// A "uid" from the profile overwrites the one taken from the
									// authorization bundle.
									mAccount.setOpenUid(mValue);
								} else if (key.equals("profile_image_url")) {
									mAccount.setHeadImgUrl(mValue);
								} else if (key.equals("location")) {
									mAccount.setProvince(mValue);
								} else if (key.equals("gender")) {
									// m：男、f：女、n：未知
									mAccount.setGender(getSinaGender(mValue));
								} else if (key.equals("access_token")) {
									mAccount.setToken(mValue);
								}

								sb.append(key + "=" + mValue + "\r\n");
							}
							// 保存登录类型
							Context mCntx = getApplicationContext();
							// Stores the localized platform name under "platname" in the default
							// SharedPreferences. The phone login writes the same key with its own
							// name.
							String name = getString(R.string.reg_acctype_weibo);
							SPUtil.saveString(SPUtil.getDefaultSP(mCntx),
									"platname", name);
							startVerifyTwohouAccount();
						} else {
							LogUtil.ShowLog("Weibo发生错误：" + status);
							ToastUtil.ShowToast(getApplicationContext(), "2131165593："
									+ status);
						}
						// Runs on both branches, so the dialog is hidden after verification has
						// only been started. handleMessage hides it again when the server replies.
						mDialog.hideDialog();
					}
				});
	}

	/**
	 * Maps numeric and letter codes to "1", "2" or "0", so "f" gives "2" and "0" gives "0". Any
	 * other input, null included, gives null. The table is rebuilt on every call.
	 */
	private String getSinaGender(String value) {
		HashMap<String, String> sex = new HashMap<String, String>();
		// 1：男、2：女、0：未知
		sex.put("1", "1");
		sex.put("2", "2");
		sex.put("0", "0");
		sex.put("m", "1");
		sex.put("f", "2");
		sex.put("n", "0");
		return sex.get(value);
	}

	/**
	 * Only the two Chinese gender words are mapped, to "1" and "2". Any other value gives null.
	 */
	private String getQQGender(String value) {
		HashMap<String, String> sex = new HashMap<String, String>();
		sex.put("男", "1");
		sex.put("女", "2");
		return sex.get(value);
	}

	/**
	 * Same table as getSinaGender: "m" or "1" gives "1", "f" or "2" gives "2", "n" or "0" gives
	 * "0", anything else gives null.
	 */
	private String getWeixinGender(String value) {
		// 0:未知、1男性、2女性
		HashMap<String, String> sex = new HashMap<String, String>();
		sex.put("1", "1");
		sex.put("2", "2");
		sex.put("0", "0");
		sex.put("m", "1");
		sex.put("f", "2");
		sex.put("n", "0");
		return sex.get(value);
	}

	private void qqLogin() {
		// The authorization bundle is kept as a final variable because the QQ account is built
		// only after the profile fetch succeeds. openid, expires_in, access_token and pfkey come
		// from the bundle, and the other fields come from the profile map.
		mController.doOauthVerify(this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				LogUtil.ShowLog("QQ授权开始");
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				LogUtil.ShowLog("QQ授权错误");
				mDialog.hideDialog();
				ToastUtil.ShowToast(getApplicationContext(), R.string.open_qq_err);
			}

			@Override
			public void onComplete(final Bundle value, SHARE_MEDIA platform) {
				LogUtil.ShowLog("QQ授权完成");
				mController.getPlatformInfo(LoginActivity.this,
						SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
							@Override
							public void onStart() {
								LogUtil.ShowLog("QQ获取平台数据开始...");
							}

							@Override
							public void onComplete(int status,
									Map<String, Object> info) {
								if (status == 200 && info != null) {
									LogUtil.ShowLog("Bundle:" + value.keySet());

									// Created only inside the success branch, so after a failed
									// profile fetch mAccount stays null from the button click.
									mAccount = new OpenAccount();

									mAccount.setType(AppConst.OPEN_QQ);
									mAccount.setOpenUid(value.getString("openid"));
									mAccount.setExpireTime(value
											.getString("expires_in"));
									mAccount.setToken(value
											.getString("access_token"));
									mAccount.setAccessKey(value
											.getString("pfkey"));

									StringBuilder sb = new StringBuilder();
									Set<String> keys = info.keySet();

									for (String key : keys) {
										String mValue = info.get(key).toString();

										if ("screen_name".equals(key)) {
											mAccount.setNickname(mValue); // 昵称
										} else if ("profile_image_url".equals(key)) {
											mAccount.setHeadImgUrl(mValue); // 头像
										} else if ("province".equals(key)) {
											mAccount.setProvince(mValue); // 省
										} else if ("city".equals(key)) {
											mAccount.setCity(mValue); // 市
										} else if ("gender".equals(key)) {
											mAccount.setGender(getQQGender(mValue));// 性别
										}
										sb.append(key + "=" + mValue + "\r\n");
									}
									// 保存登录类型
									Context mCntx = getApplicationContext();
									String name = getString(R.string.reg_acctype_qq);
									SPUtil.saveString(SPUtil.getDefaultSP(mCntx),
											"platname", name);

									startVerifyTwohouAccount();
								} else {
									LogUtil.ShowLog("QQ发生错误：" + status);
									ToastUtil.ShowToast(getApplicationContext(),
											"2131165592：" + status);
								}
							}
						});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				LogUtil.ShowLog("QQ授权取消");
				mDialog.hideDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			LogUtil.ShowLog("onActivityResult");
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void weixinLogin() {
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						LogUtil.ShowLog("Weixin授权开始");
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						mDialog.hideDialog();
						LogUtil.ShowLog("Weixin授权错误");
						ToastUtil.ShowToast(getApplicationContext(),
								R.string.open_wx_err_msg);
					}

					@Override
					public void onComplete(final Bundle value, SHARE_MEDIA platform) {
						// For WeChat the dialog is hidden as soon as authorization completes, so
						// none is shown during the profile fetch.
						mDialog.hideDialog();
						LogUtil.ShowLog("Weixin授权完成");
						mController.getPlatformInfo(LoginActivity.this,
								SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {
										LogUtil.ShowLog("Weixin获取平台数据开始...");
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										if (status == 200 && info != null) {
											LogUtil.ShowLog("Bundle:"
													+ value.keySet());

											mAccount = new OpenAccount();
											// WEIXIN
											mAccount.setType(AppConst.OPEN_WEIXIN);
											// Token and expiry come from the authorization bundle,
											// while the open uid is taken from the "openid"
											// profile key.
											mAccount.setToken(value
													.getString("access_token"));
											mAccount.setExpireTime(value
													.getString("expires_in"));

											StringBuilder sb = new StringBuilder();
											Set<String> keys = info.keySet();

											for (String key : keys) {
												String mValue = info.get(key)
														.toString();

												if ("nickname".equals(key)) {
													mAccount.setNickname(mValue);// 昵称
												} else if ("openid".equals(key)) {
													mAccount.setOpenUid(mValue);
												} else if ("headimgurl".equals(key)) {
													mAccount.setHeadImgUrl(mValue);
												} else if ("province".equals(key)) {
													mAccount.setProvince(mValue);
												} else if ("sex".equals(key)) {
													mAccount.setGender(getWeixinGender(mValue));
												}
												sb.append(key
														+ "="
														+ info.get(key)
																.toString()
														+ "\r\n");
											}
											LogUtil.ShowLog("Weixin结果："
													+ sb.toString());
											// 保存登录类型
											Context mCntx = getApplicationContext();
											String name = getString(R.string.reg_acctype_weixin);
											SPUtil.saveString(
													SPUtil.getDefaultSP(mCntx),
													"platname", name);

											startVerifyTwohouAccount();
										} else {
											LogUtil.ShowLog("Weixin发生错误："
													+ status);
											// The status code is formatted into the
											// open_wx_errcode string resource.
											String mErr = getString(
													R.string.open_wx_errcode,
													status);
											ToastUtil.ShowToast(
													getApplicationContext(),
													mErr);
										}
									}
								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						LogUtil.ShowLog("Weixin授权取消");
						mDialog.hideDialog();
					}
				});
	}

	/**
	 * Submits the third-party identity only when mAccount exists and has both an open uid and a
	 * nickname. It passes the app version code, the channel, the device and the literal 2 along
	 * with the profile fields. The reply arrives as an OPEN_UID_LOGIN_* message.
	 */
	private void startVerifyTwohouAccount() {
		LogUtil.ShowLog("startVerifyTwohouAccount:" + mAccount.toString());
		if (mAccount != null && !StringUtil.isNull(mAccount.getOpenUid())
				&& !StringUtil.isNull(mAccount.getNickname())) {
			int mAppVer = ApkUtil.GetVersionCode(getApplicationContext());
			String channelText = ApkUtil.getAppChannel(getApplicationContext());
			String mDevice = TwoApplication.getInstance().getDevice();

			mControl.openPlatformUidLogin(mAccount.getType(),
					mAccount.getNickname(), mAccount.getOpenUid(), mAppVer,
					channelText, 2, mAccount.getProvince(), mAccount.getCity(),
					mAccount.getSign(), mAccount.getGender(), mDevice);
		} else {
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_param);
		}
	}

	/**
	 * The account text is trimmed but the password is not, so surrounding spaces count toward it.
	 * An empty field shows a toast and moves focus to that field.
	 */
	private void startLoginAction() {
		String mAccount = edtAccount.getText().toString().trim();
		String mPasswd = edtPasswd.getText().toString();

		if (StringUtil.isNull(mAccount)) {
			ToastUtil.ShowToast(getApplicationContext(), R.string.reg_mob_input);
			edtAccount.requestFocus();
			return;
		}
		if (StringUtil.isNull(mPasswd)) {
			ToastUtil.ShowToast(getApplicationContext(), R.string.reg_pwd_empty);
			edtPasswd.requestFocus();
			return;
		}

		// Only the MD5 hash of the password is passed to mobileLogin, together with the device and
		// the literal 1. The reply arrives as a MOBILE_LOGIN_* message.
		mPasswd = SecurityUtil.EncryptToMD5(mPasswd);
		mDialog.showDialog(getString(R.string.login_loging), true);

		// 获取Diveice
		String device = TwoApplication.getInstance().getDevice();
		mControl.mobileLogin(mAccount, mPasswd, device, 1);
	}

	private void openRegisterScreen() {
		// Opening registration also closes this screen. Opening password reset below leaves it
		// open.
		startActivity(new Intent(this, RegisterActivity.class));
		exitLoginScreen();
	}

	private void openSmsPasswdScreen() {
		startActivity(new Intent(this, ResetPasswdActivity.class));
	}

	/**
	 * The local path is derived from mAccount's uid, which the OPEN_UID_LOGIN_OK case sets, so
	 * this must run after that case.
	 */
	private void startDownloadOpenAvatar() {
		LogUtil.ShowLog("startDownloadOpenAvatar");

		String webUrl = mAccount.getHeadImgUrl();
		String locUrl = SystemUtil.getAvatarFile(mAccount.getUid());

		new AsyncTaskDownloading().execute(webUrl, locUrl);
	}

	private void requestAvatarUpload() {
		LogUtil.ShowLog("requestAvatarUpload");
		// 开始上传图片
		String mWeb = AppUtil.getAvatarServerName(mAccount.getUid());
		String locUrl = SystemUtil.getAvatarFile(mAccount.getUid());

		UpyunControl upControl = new UpyunControl(this, mHandler);
		upControl.uploadAvatar(locUrl, mWeb);
	}

	/**
	 * Downloads the avatar off the UI thread: params[0] is the remote URL and params[1] the local
	 * path. On success it starts the upload. On failure it closes the screen at once, skipping the
	 * upload.
	 */
	private class AsyncTaskDownloading extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			LogUtil.ShowLog("AsyncTaskDownloading Pre...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String webFile = params[0];
			String locFile = params[1];
			LogUtil.ShowLog("doInBackground...");
			LogUtil.ShowLog("webFile=" + webFile);
			LogUtil.ShowLog("locFile=" + locFile);

			return AsyncHttpPost.downloadFile(webFile, locFile);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogUtil.ShowLog("download open avatar done");
			if (result) {
				requestAvatarUpload();
			} else {
				exitLoginScreen();
			}
		}
	}

	/**
	 * Hides the soft keyboard for both inputs and cancels any pending UserControl request before
	 * finishing.
	 */
	private void exitLoginScreen() {
		IMEUtil.ShowIMEPanel(getApplicationContext(), edtAccount, false);
		IMEUtil.ShowIMEPanel(getApplicationContext(), edtPasswd, false);
		mControl.cancelRequest();
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause called in pairs to measure time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message first hides the progress dialog, whatever its code.
		mDialog.hideDialog();
		switch (msg.what) {
		case MsgCode.MOBILE_LOGIN_OK:
			UserInfoBean newNode = (UserInfoBean) msg.obj;
			// A login result is accepted only when the bean is non-null with a uid above 0.
			// Otherwise a generic error toast is shown and the screen stays open.
			if (newNode != null && newNode.getUid()>0) {
				ToastUtil.ShowToast(getApplicationContext(), R.string.login_ok);
				LogUtil.ShowLog("MOBILE_LOGIN_OK:::" + newNode.toString());
				SPUtil.saveString(SPUtil.getDefaultSP(getApplicationContext()),
						"platname",
						getString(R.string.reg_two_acc));

				// Seven fields are copied into the existing application-wide bean instead of
				// replacing it, so its other fields are kept.
				UserInfoBean old = TwoApplication.getInstance().getUserInfo();
				LogUtil.ShowLog("MOBILE_LOGIN_OK. old=" + old.toString());

				old.setUid(newNode.getUid());
				old.setAccount(newNode.getAccount());
				old.setNickname(newNode.getNickname());
				old.setToken(newNode.getToken());
				old.setStatus(newNode.getStatus());
				old.setProcess(newNode.getProcess());
				old.setDataBean(newNode.getDataBean());

				TwoApplication.getInstance().setUserInfo(old);
				// The broadcast is sent after the user info is updated, and then the screen
				// closes.
				TwoHouBroadCast.sendContextBroadCast(this,
						"14121221", null, null);

				exitLoginScreen();
			} else {
				ToastUtil.ShowToast(getApplicationContext(),
						R.string.err_terrible);
			}
			break;
		// For the FAIL codes, obj is a message text shown as it is. For the ERROR codes and
		// SYSTEM_MAINTAINING, obj is a code that ErrorMsg turns into text.
		case MsgCode.MOBILE_LOGIN_FAIL:
			ToastUtil.ShowToast(getApplicationContext(),
					(String) msg.obj);
			break;
		case MsgCode.MOBILE_LOGIN_ERROR:
			String mCode1 = (String) msg.obj;
			String err1 = ErrorMsg.getErrorMessage(mCode1);
			ToastUtil.ShowToast(getApplicationContext(), err1);
			break;
		// Copies the same fields as the phone login. It also stores the returned uid in mAccount,
		// because the avatar download and upload paths are keyed by it.
		case MsgCode.OPEN_UID_LOGIN_OK:
			ToastUtil.ShowToast(getApplicationContext(), R.string.reg_success);

			UserInfoBean openNode = (UserInfoBean) msg.obj;
			LogUtil.ShowLog("OPEN_UID_LOGIN_OK. open=" + openNode.toString());

			UserInfoBean oldNode = TwoApplication.getInstance().getUserInfo();
			LogUtil.ShowLog("OPEN_UID_LOGIN_OK. old=" + oldNode.toString());

			oldNode.setUid(openNode.getUid());
			oldNode.setAccount(openNode.getAccount());
			oldNode.setNickname(openNode.getNickname());
			oldNode.setToken(openNode.getToken());
			oldNode.setStatus(openNode.getStatus());
			oldNode.setProcess(openNode.getProcess());
			oldNode.setDataBean(openNode.getDataBean());
			oldNode.setToken(openNode.getToken());
			mAccount.setUid(openNode.getUid());

			TwoApplication.getInstance().setUserInfo(oldNode);

			// With no avatar URL the screen closes at once, without a broadcast. Otherwise the
			// download starts, the broadcast is sent, and the screen stays open until the upload
			// result arrives.
			if (mAccount == null || StringUtil.isNull(mAccount.getHeadImgUrl())) {
				exitLoginScreen();
			} else {
				startDownloadOpenAvatar();
				TwoHouBroadCast.sendContextBroadCast(this,
						"14121221", null, null);
			}
			break;
		case MsgCode.OPEN_UID_LOGIN_FAIL:
			ToastUtil.ShowToast(getApplicationContext(),
					(String) msg.obj);
			break;
		case MsgCode.OPEN_UID_LOGIN_ERROR:
			String mCode2 = (String) msg.obj;
			String err2 = ErrorMsg.getErrorMessage(mCode2);
			ToastUtil.ShowToast(getApplicationContext(), err2);
			break;
		case MsgCode.SYSTEM_MAINTAINING:
			String mCode3 = (String) msg.obj;
			String err3 = ErrorMsg.getErrorMessage(mCode3);
			ToastUtil.ShowToast(getApplicationContext(), err3);
			break;
		// 头像上传结果
		case MsgCode.UPLOAD_UPYUN_SUCCESS:
		case MsgCode.UPLOAD_UPYUN_FAIL:
		case MsgCode.UPLOAD_UPYUN_ERROR:
			TwoHouBroadCast.sendContextBroadCast(this,
					"14121221", null, null);
			exitLoginScreen();
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
}
