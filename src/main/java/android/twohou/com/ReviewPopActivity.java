/*
 * Shows a comment input popup for a ReviewBean passed in the intent, and on send writes the text
 * into the bean and broadcasts it back. Enter, the send label, the mask view and touches not
 * consumed by a view all either send or close it; the keyboard is raised once the window gains
 * focus.
 */
package android.twohou.com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.twohou.com.base.TwoApplication;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import bean.ReviewBean;
import bean.UserInfoBean;

import services.TwoHouBroadCast;

import utils.IMEUtil;
import utils.StringUtil;

/**
 * 发起评论的弹框
 */
public class ReviewPopActivity extends Activity
{
	private ReviewBean mReview;
	private EditText edtInput;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_review_post);
		UserInfoBean myInfo = TwoApplication.getInstance().getUserInfo();
		if (getIntent() != null)
		{
			// The review arrives under the key "intentparam", the same key used when broadcasting
			// it back.
			mReview = (ReviewBean) getIntent().getSerializableExtra("intentparam");
		}
		edtInput = (EditText) findViewById(R.id.post_review_input_edt);
		// A reply hint names the target only when replying to someone other than the current user.
		if (mReview.getReplyUid() > 0 && myInfo.getUid() != mReview.getUid())
		{
			edtInput.setHint(getString(R.string.post_rev_reply,mReview.getReplyName()));
		}
		edtInput.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_ENTER:
					// Sends once per key press, on ACTION_DOWN; returning false still lets the
					// EditText see the key.
					if (KeyEvent.ACTION_DOWN == event.getAction())
					{
						sendTheReviewAction();
					}
					break;
				}
				return false;
			}
		});
		findViewById(R.id.post_review_send_txt).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendTheReviewAction();
			}
		});
		if (!StringUtil.isNull(mReview.getReview()))
		{
			edtInput.setText(mReview.getReview());
		}
		findViewById(R.id.post_review_mask).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearFocusAndExit();
			}
		});
	}
	
	private void sendTheReviewAction()
	{
		String mCont = edtInput.getText().toString().trim();
		if (StringUtil.isNull(mCont))
		{
			// Empty or blank input keeps the popup open and only swaps the hint.
			edtInput.setHint(getString(R.string.hint_no_input));
		} else
		{
			mReview.setReview(mCont);
			sendNewReviewPostBroadcast();
			clearFocusAndExit();
		}
	}
	
	private void sendNewReviewPostBroadcast()
	{
		// Receivers registered for action "15012602" get the updated bean under "intentparam".
		TwoHouBroadCast.sendObjectBroadCast(getApplicationContext(), "15012602", "intentparam", mReview);
	}
	
	private void clearFocusAndExit()
	{
		IMEUtil.ShowIMEPanel(getApplicationContext(), edtInput, false);
		ReviewPopActivity.this.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		clearFocusAndExit();
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if(hasFocus)
		{
			 
			 // The 200 ms delay gives the window time to take focus before the keyboard is
			 // requested.
			 new Handler().postDelayed(new Runnable()
			 {
				@Override
				public void run() 
				{
					edtInput.requestFocus();
					IMEUtil.ShowIMEPanel(ReviewPopActivity.this, edtInput, true);
				}
			 }, 200);
		}
		 
		super.onWindowFocusChanged(hasFocus);
	}

}
