/*
 * Builds small reusable views and lists for screens. getInviteCodeDialog inflates the invite-code
 * panel and wires its two buttons. The buttons report back only through the caller's Handler, by
 * way of sendMessageBack and the GOT_INVITE constants. initNavigateMenus turns an array of names
 * into menu entries numbered from 1.
 */
package android.twohou.com.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.twohou.com.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import bean.NavigateClassify;

import java.util.ArrayList;

import utils.IMEUtil;
import utils.StringUtil;

@SuppressLint("InflateParams")
public class ViewBuilder {
	public static final int GOT_INVITE_CODE_OK=1501313;
	public static final int GOT_INVITE_CODE_CANCEL=1501314;
	public static final int GOT_INVITE_PANEL_CLOSE=1501315;
	
	/**
	 * Returns the view without showing it; the caller must attach it. It already takes focus and
	 * asks for the soft keyboard.
	 */
	public static View getInviteCodeDialog(final Context context,final Handler mHandler){
		LayoutInflater inflater = LayoutInflater.from(context);  
		View view = inflater.inflate(R.layout.sub_invite_dialog, null);  
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		final EditText edtInput=(EditText)view.findViewById(R.id.user_invite_code_edt);
		TextView txtOk=(TextView)view.findViewById(R.id.user_invite_ok_txt);
		TextView txtCancel=(TextView)view.findViewById(R.id.user_invite_cancel_txt);
		txtOk.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String mCont=edtInput.getText().toString().trim();
				// Empty or blank input sends no message; it only shows a hint and refocuses the
				// field.
				if(StringUtil.isNull(mCont)){
					edtInput.setHint(context.getResources().getString(R.string.hint_no_input));
					edtInput.requestFocus();
				}else{
					// The trimmed code arrives in message.obj with what set to GOT_INVITE_CODE_OK.
					sendMessageBack(mCont, GOT_INVITE_CODE_OK,mHandler);
					edtInput.clearFocus();
					IMEUtil.ShowIMEPanel(context, edtInput, false);
				}				
			}
		});
		
		txtCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				edtInput.clearFocus();
				IMEUtil.ShowIMEPanel(context, edtInput, false);
				// A cancel message carries a null obj, so handlers must not read a code from it.
				sendMessageBack(null, GOT_INVITE_CODE_CANCEL,mHandler);
			}
		});
		edtInput.requestFocus();
		IMEUtil.ShowIMEPanel(context, edtInput, true);
		
		return view;
	}

    public static void sendMessageBack(String content,int whatCode,Handler mHandler){
       	Message message = new Message();
    	message.what = whatCode;
      	message.obj=content;
        mHandler.sendMessage(message);   	
    }
    public static ArrayList<NavigateClassify> initNavigateMenus(String[] names){
    	ArrayList<NavigateClassify> menuList=new ArrayList<NavigateClassify>();
    	int num=names.length;
    	for(int i=0;i<num;i++){
    		NavigateClassify mNode=new NavigateClassify();
    		// Ids start at 1, so names {"a","b"} become ids 1 and 2; an empty array gives an empty
    		// list.
    		mNode.setId(i+1);
    		mNode.setName(names[i]);
    		menuList.add(mNode);
    	}
    	return menuList;
    }
}
