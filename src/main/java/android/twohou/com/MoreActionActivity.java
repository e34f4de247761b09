/*
 * Shows a panel of extra actions for one show passed under "intentparam": open its location on the
 * map screen, report it to the server, or copy its link to the clipboard. Each action button goes
 * through doMoreActionSwitch, which performs the action and then closes the panel. Cancel, or any
 * touch that reaches the activity itself, also closes it. The report goes through
 * SystemController, whose outcomes come back as messages to handleMessage via the activity's
 * Handler.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.base.TwoApplication;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import bean.ShowBean;
import bean.UserInfoBean;

import com.umeng.analytics.MobclickAgent;

import httpcontrol.MsgCode;
import httpcontrol.SystemController;

import utils.LogUtil;
import utils.StringUtil;
import utils.ToastUtil;

public class MoreActionActivity extends Activity implements View.OnClickListener,Handler.Callback {
	private ShowBean mShowBean;
	private Handler mHandler;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);setContentView(R.layout.cnt_more_action_panel);
		if ( getIntent() != null ){
			mShowBean = (ShowBean)getIntent().getSerializableExtra("intentparam");
		}
		// With a missing bean or a show id of 0, only a toast is shown and no listeners are
		// attached to the buttons.
		if( mShowBean == null || mShowBean.getShowID() == 0 ){
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_err_param);
			return;
		}
		mHandler = new Handler( this );
		findViewById(R.id.more_actions_map).setOnClickListener( this );
		findViewById(R.id.more_actions_inform).setOnClickListener( this );
		TextView txtCopy = ((TextView)findViewById(R.id.more_actions_copylink));
		txtCopy.setOnClickListener( this );
		// The copy entry is hidden when the show has no URL, and copyBuyUrl checks the URL again
		// before copying.
		if( StringUtil.isNull(mShowBean.getAvatarUrl()) ){
			txtCopy.setVisibility(View.GONE);
		}
		findViewById(R.id.more_actions_cancel).setOnClickListener( this );
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes, such as taps outside the buttons, dismiss the
		// panel.
		finish();
		return true;
	}

	/**
	 * 执行更多操作面板中选中的操作，然后关闭面板
	 */
	private void doMoreActionSwitch(String extraValue ){
		// The keys come only from onClick. An unknown key does nothing, but the panel still
		// closes.
		switch( extraValue ){
			case "moreActInform":
				doInformSomeone( );
				break;
			case "moreActMap":
				Intent intent = new Intent();
				intent.setClass(MoreActionActivity.this, MapAdapterViewActivity.class);
				intent.putExtra("intentparam",mShowBean);
				startActivity(intent);
				break;
			case "moreActCopy":
				copyBuyUrl();
				break;
		}
		// The panel closes even when the report sends the user to log in or the copy finds no URL.
		finish();
	}
	/**
	 * 复制URL
	 */
	private void copyBuyUrl(){
		String url = mShowBean.getAvatarUrl();
		if( StringUtil.isNull( url )){
			ToastUtil.ShowToast(getApplicationContext(), R.string.hint_no_url);
			return;
		}
		// From Honeycomb (API 11) the android.content ClipboardManager is used; older devices get
		// the android.text variant from the same system service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            copyUrlToNewClipboard( url );
		}else{
			copyUrlToOldClipboard( url  ); 
		}
		ToastUtil.ShowToast(getApplicationContext(), R.string.hint_pasted_url);
	}
	
	/**
	 * Android 3.0及以上的粘贴板使用
	 */
	@SuppressWarnings("deprecation" )
	private void copyUrlToNewClipboard( String url  ){
		ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);    
	    c.setText(url);    
	}
	
	/**
	 * Android 3.0以下使用
	 */
    @SuppressWarnings("deprecation" )
    private void copyUrlToOldClipboard( String url ) {
        android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService( Context.CLIPBOARD_SERVICE);
        c.setText( url );
    }
	/**
	 * 举报提交服务器
	 */
	private void doInformSomeone(){
		if( mShowBean.getShowID() == 0 ){
			ToastUtil.ShowToast(MoreActionActivity.this , R.string.hint_no_show);
			return;
		}
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		// A uid above zero marks a logged-in user. Anyone else is sent to the login screen instead
		// of the report being sent.
		if( myInfo.getUid() > 0 ){
			SystemController sysController = new SystemController(this, mHandler);
			sysController.doInformShow( myInfo.getUid()  ,mShowBean.getShowID(),
					myInfo.getNickname(),"",0);
		}else{
			//需要登录
			needLoginFirst();
		}
	}
	/**
	 * 需要登录
	 */
	private void needLoginFirst(){
		ToastUtil.ShowToast(getApplicationContext(), R.string.hint_login_need );
		Intent intent = new Intent(MoreActionActivity.this, LoginActivity.class );
		MoreActionActivity.this.startActivity(intent);				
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
	/**
	 * 关闭更多操作界面
	 */
	private void exitMoreActionsScreen(){
		finish();
	}
 
	@Override
	public void onClick(View v) {
		switch( v.getId() ){
			case R.id.more_actions_map:
				doMoreActionSwitch("moreActMap");
				break;
			case R.id.more_actions_inform:
				doMoreActionSwitch("moreActInform");
				break;
			case R.id.more_actions_copylink:
				doMoreActionSwitch("moreActCopy");
				break;
			case R.id.more_actions_cancel:
				exitMoreActionsScreen();
				break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch( msg.what ){
			case MsgCode.INFORM_SHOW_OK :
				ToastUtil.ShowToast(getApplicationContext(), R.string.hint_inform_ok);
				//已通知
				break;
			case MsgCode.INFORM_SHOW_FAIL :
				LogUtil.ShowLog("INFORM_SHOW_FAIL");
				ToastUtil.ShowToast(getApplicationContext(), R.string.hint_inform_ok);
				break;
			case MsgCode.INFORM_SHOW_ERROR :
				LogUtil.ShowLog("INFORM_SHOW_ERROR");
				ToastUtil.ShowToast(getApplicationContext(), R.string.hint_inform_ok);
				break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing on a
		// plain Handler.
		return false;
	}
}
