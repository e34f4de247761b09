/*
 * Shows a searchable, letter-indexed list of cities and provinces and saves the user's chosen
 * place into the shared user info held by TwoApplication. The list is built from a cached JSON
 * city list plus a province resource array, sorted by pinyin, and filtered as the user types. An
 * AMapSDKListener posts location results to this activity's Handler; until one arrives, the
 * header's current-place entry only shows a toast. Picking a list entry or the detected place
 * updates UserInfoBean, sends a broadcast and closes the screen, and clearViews removes the
 * floating letter overlay before the window goes away.
 */
package android.twohou.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.twohou.com.base.TwoApplication;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.UserInfoBean;

import cityselect.CharacterParser;
import cityselect.MyLetterAlistView;
import cityselect.PinyinComparator;
import cityselect.SortAdapter;
import cityselect.SortModel;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.AMapSDKListener;
import services.TwoHouBroadCast;

import utils.CityUtil;
import utils.LogUtil;
import utils.SPUtil;
import utils.StringUtil;
import utils.ToastUtil;

/**
 * SelectCityActivity:选择城市;
 * 
 */
@SuppressLint("InflateParams")
public class SelectCityActivity extends Activity implements View.OnClickListener,
		Handler.Callback {
	private ImageView imgClear;
	private MyLetterAlistView letterListView;
	private ListView sortListView;
	private EditText editText;

	private View mHeaderView;
	private TextView txtChecking;
	private LinearLayout currCityLayout;
	
	private PinyinComparator pinyinComparator;	
	private SortAdapter adapter;

	private WindowManager windowManager;
	private TextView overlayTxtView;

	private OverlayThread overlayThread;
	private CharacterParser characterParser;
	
	/**
	 * Set once the screen is closing, so that late location messages no longer touch views.
	 */
	private boolean isExited ;
	/**
	 * Stays true until the first location result arrives; while true, tapping the current place
	 * only shows a toast.
	 */
	private boolean isChecking ;
	
	private List<SortModel> SourceDateList;
	/**
	 * Location result from the message object: 0 province id, 1 province name, 2 address, 3 lat, 4
	 * lng, 5 city id, 6 city name, and 7 is shown as the current-city label.
	 */
	private String[] posInfoList;
	private AMapSDKListener amapListener;
	private Handler mHandler ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_cnt);
		
		// The handler and parser must exist before the views and the location listener use them.
		// The overlay is added before the letter index can show it.
		initSelectParam() ;
		initOverlay();
		initSelectViews();
		// Started last so that txtChecking and currCityLayout exist when a result is handled.
		startLocationCheck();		
	}	
	
	private void initSelectParam() {
		isExited = false ;
		isChecking = true ;
		// Callbacks run on the main thread through handleMessage below, which lets them update
		// views directly.
		mHandler = new Handler(this) ;
		
		overlayThread = new OverlayThread();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();		
	}
	
	private void initSelectViews(){
		findViewById(R.id.selectcity_cancel_txt).setOnClickListener(this) ;
		editText = (EditText) findViewById(R.id.selectcity_input_edt);
		imgClear = (ImageView) findViewById(R.id.selectcity_input_clear);
		imgClear.setOnClickListener(this) ;
		
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.city_item_header, null);
		LinearLayout posLayout = (LinearLayout)mHeaderView.findViewById(R.id.selectcity_curr_pos_inc) ;
		TextView txtTitle = (TextView)posLayout.findViewById(R.id.catalog) ;
		txtTitle.setText(getString(R.string.cov_curr_place)) ;
		txtChecking = (TextView)posLayout.findViewById(R.id.title) ;
		txtChecking.setText(getString(R.string.map_pending)) ;
		txtChecking.setTextColor(getResources().getColor(R.color.red)) ;
		txtChecking.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				useAutoDetectedProvince() ;				
			}
		});

		// Empty until a location result arrives; buildCurrentPlaceViews then fills it.
		currCityLayout = (LinearLayout)mHeaderView.findViewById(R.id.selectcity_curr_place_lay) ;
		
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.addHeaderView(mHeaderView);
		letterListView = (MyLetterAlistView) findViewById(R.id.cityLetterView);
		
		SourceDateList = filledData();
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 is the header view, so taps on it are ignored here.
				if ( position > 0) {
					// User info is written before the broadcast, so receivers read the new city.
					selectTheCity(position) ;
					sendBroadCastMain() ;
					closeSelectCityScreen() ;
				}
			}
		});

		editText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				filterData(s.toString());
				if ( s.toString().length() > 0 ){
					imgClear.setVisibility(View.VISIBLE) ;
				} else {
					imgClear.setVisibility(View.GONE) ;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		editText.setOnKeyListener(new View.OnKeyListener() {				
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
	            	// Re-runs the same filter that onTextChanged already applied. Returning false
	            	// lets the key event go on as normal.
	            	filterData(editText.getText().toString()) ;
	            }
				return false;
			}
		});
	}
	
	protected void startLocationCheck() {
		amapListener = new AMapSDKListener(this);
		amapListener.setHandler(mHandler);
	}

	private void buildCurrentPlaceViews(){
		// Cleared first so that repeated location results do not stack entries.
		currCityLayout.removeAllViews() ;
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.city_item, null) ;
		currCityLayout.addView(view) ;
		TextView txtTitle = (TextView)view.findViewById(R.id.catalog) ;
		TextView txtCity = (TextView)view.findViewById(R.id.title) ;
		txtTitle.setText(getString(R.string.cov_curr_city)) ;
		txtCity.setText(posInfoList[7]) ;		
		view.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				useAutoDetectedProvince() ;				
			}
		});
	}
	
	/**
	 * onClick(重写函数):点击事件处理;
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectcity_cancel_txt:
			closeSelectCityScreen() ;
			break;

		case R.id.selectcity_input_clear:
			editText.setText("") ;
			break ;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume() ;
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause() ;
		MobclickAgent.onPause(this);	
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy() ;
		clearViews() ;
	}
	
	/**
	 * Can run twice (closeSelectCityScreen then onDestroy). Nulling overlayTxtView makes the
	 * second call skip removeView.
	 */
	private void clearViews(){
		isExited = true ;
		if ( overlayTxtView != null){
			if ( windowManager != null ){
				windowManager.removeView(overlayTxtView);
			}
			overlayTxtView = null ;
		}
		windowManager = null ;
	}
	
	private void closeSelectCityScreen(){
		clearViews() ;
		finish() ;		
		overridePendingTransition(R.anim.slide_btm_out, R.anim.slide_top_out);
	}
	
	private void useAutoDetectedProvince(){
		// The auto-detected place cannot be used before posInfoList has been filled by
		// handleMessage.
		if ( isChecking ){
			ToastUtil.ShowToast(this, R.string.ui_lbsing) ;
		} else {
			TwoApplication inst = TwoApplication.getInstance() ;
			UserInfoBean myInfo = inst.getUserInfo() ;
			myInfo.setProvinceID(posInfoList[0]) ;
			myInfo.setProvinceName(posInfoList[1]) ;
			myInfo.setAddress(posInfoList[2]) ;
			myInfo.setLat(posInfoList[3]) ;
			myInfo.setLng(posInfoList[4]) ;
			myInfo.setCityID(posInfoList[5]) ;
			myInfo.setCityName(posInfoList[6]) ;
			
			inst.setUserInfo(myInfo) ;
			sendBroadCastMain() ;
			// Marked as exited before finish, so location messages that arrive while the activity
			// tears down are dropped.
			isExited = true ;
			finish() ;
		}
	}
	
	private void sendBroadCastMain(){
		TwoHouBroadCast.sendContextBroadCast(this, "14121233", null, null) ;
	}
	
	/**
	 * Resolves province name and coordinates from the province id through CityUtil, since a list
	 * entry carries only name, city id and province id. The address is cleared because a chosen
	 * city has none.
	 */
	private void selectTheCity(int pos){
		// the list view has a header, so item positions are shifted by one
		SortModel mNode = (SortModel) adapter.getItem(pos - 1);
		LogUtil.ShowLog("selectTheCiy="+mNode.toString()) ;
		
		String mCityName = mNode.getName() ;
		String mProvID = mNode.getProvID() ;
		String mCityID = mNode.getCityID() ;
		
		String[] mProvList = CityUtil.getProvinceNode(mProvID, this) ;
		// The returned node holds the province name at index 0 and latitude and longitude at
		// indices 2 and 3.
		String mProvName = mProvList[0] ;
		String mLat = mProvList[2] ;
		String mLng = mProvList[3] ;
		
		TwoApplication inst = TwoApplication.getInstance() ;
		UserInfoBean myInfo = inst.getUserInfo() ;
		myInfo.setProvinceID(mProvID) ;
		myInfo.setProvinceName(mProvName) ;
		myInfo.setAddress("") ;
		myInfo.setCityID(mCityID) ;
		myInfo.setCityName(mCityName) ;
		myInfo.setLat(mLat) ;
		myInfo.setLng(mLng) ;
		
		String[] ss = new String[]{
				mProvID, 
				mProvName, 
				mProvName+" "+mCityName,
				mLat, 
				mLng, 
				mCityID, 
				mCityName,
				mProvName+" "+mCityName
				};
		
		inst.setUserInfo(myInfo) ;
	}

	private class LetterListViewListener implements MyLetterAlistView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// The adapter returns a data index, or -1 when no entry starts with that letter.
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				// ListView positions count the header, so the header count is added to the data
				// index.
				sortListView.setSelection(position + sortListView.getHeaderViewsCount());
				overlayTxtView.setText(((SortModel) adapter.getItem(position)).getSortLetters());
				overlayTxtView.setVisibility(View.VISIBLE);
				// Cancelling the pending hide restarts the 1000 ms timer, so the letter stays
				// visible while the finger keeps moving.
				mHandler.removeCallbacks(overlayThread);
				mHandler.postDelayed(overlayThread, 1000);
			}
		}
	}

	private void initOverlay() {
		overlayTxtView = (TextView) LayoutInflater.from(this).inflate(R.layout.city_overlay, null);
		overlayTxtView.setVisibility(View.INVISIBLE);

		// Not focusable and not touchable, so touches and keys pass through to the list beneath
		// the overlay.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Added straight to the window manager, so it must be removed in clearViews before the
		// activity goes away.
		windowManager.addView(overlayTxtView, lp);
	}
	
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			if ( overlayTxtView != null ){
				overlayTxtView.setVisibility(View.GONE);
			}
		}
	}
	
    /**
     * Returns an empty list when no cached city string exists; provinces are then left out too. A
     * JSONException keeps the cities parsed so far, and the provinces are still appended after it.
     */
    private List<SortModel> filledData() {
    	// The key "ui_citylist" is expected to hold a JSON array of objects with cityname, cityid
    	// and provinceid.
    	String cityString = SPUtil.getString(SPUtil.getDefaultSP(this), "ui_citylist") ;
    	List<SortModel> mSortList = new ArrayList<SortModel>() ;
		String mSheng = "" ;
		
		if ( !StringUtil.isNull(cityString) ){
			mSheng = getResources().getString(R.string.hint_provs) ;			
			try {	
	    		JSONArray cityArray = new JSONArray(cityString);
	    		if(cityArray != null){
	    			JSONObject jsonObject;
					SortModel sortModel ;
					String mName ;
					int i = 0 ;
					int num = cityArray.length() ;
	    			for (i=0; i<num; i++){    				
	    				sortModel = new SortModel() ;
	    				jsonObject = cityArray.optJSONObject(i);
	    				if(jsonObject != null){
	    					mName = jsonObject.optString("cityname") ;
	    					sortModel.setName(mName) ;
	    					sortModel.setCityID(jsonObject.optString("cityid")) ;
	    					sortModel.setProvID(jsonObject.optString("provinceid")) ;
	    					
	    					String pinyin = characterParser.getSelling(mName);
	    					// The index letter is the first pinyin letter in upper case; anything
	    					// outside A to Z falls into the "#" group.
	    					String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
	    					if (sortString.matches("[A-Z]")) {
	    						sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
	    					} else {
	    						sortModel.setSortLetters("#");
	    					}
	    					mSortList.add(sortModel);
	    				}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

    		if ( mSortList != null ){
    			// Each entry is "name,id". For an entry "Foo,12", the name becomes "Foo" plus the
    			// hint_provs text, the province id is "12" and the city id is empty.
    			String[] mProvList = getResources().getStringArray(R.array.twohou_province) ;
    			SortModel sortModel ;
    			int num = mProvList.length ;
    			for ( int i=0; i<num; i++ ){
    				sortModel = new SortModel() ;
    				String[] mNode = mProvList[i].split(",") ;
    				String mName = mNode[0]+mSheng ;
					sortModel.setName(mName) ;
					sortModel.setCityID("") ;
					sortModel.setProvID(mNode[1]) ;
					
					String pinyin = characterParser.getSelling(mName);
					String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
					if (sortString.matches("[A-Z]")) {
						sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
					} else {
						sortModel.setSortLetters("#");
					}
					mSortList.add(sortModel);
    			}
    		}
		}
        return mSortList;
    }
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// Matches when the name contains the input or when the pinyin of the name starts with it.
		// For example, input "b" matches every city whose pinyin begins with b.
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		boolean isFound = false ;
		
		if ( TextUtils.isEmpty(filterStr) ) {
			// Empty input restores the full list and counts as found, so no toast is shown.
			filterDateList = SourceDateList ;
			isFound = true ;
		} else {
			filterDateList.clear();
			for ( SortModel sortModel : SourceDateList ) {
				String name = sortModel.getName();
				if ( name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString()) ) {
					filterDateList.add(sortModel);
					isFound = true ;
				}
			}
		}
		// The empty-input case sorts SourceDateList itself in place; it is already in pinyin
		// order.
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		
		// The list is still updated, possibly to empty, before the no-city toast appears.
		if ( !isFound ){
			ToastUtil.ShowToast(this, R.string.hint_no_city);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Once exiting, every message is ignored; returning false in all cases lets the Handler
		// fall back to its own handling.
		if ( !isExited ){
			switch ( msg.what ){
			// Logged as GEO_FOUND_OK; the message object carries the posInfoList array described
			// above.
			case 1413241:
				isChecking = false ;
				LogUtil.ShowLog("GEO_FOUND_OK");
				posInfoList = (String[])msg.obj ;
				txtChecking.setText(posInfoList[2]) ;
				buildCurrentPlaceViews() ;
				break;
				
			// Logged as GEO_FOUND_NOT. A default province is announced by toast, but the array is
			// handled as in the found case.
			case 1413242:
				isChecking = false ;
				LogUtil.ShowLog("GEO_FOUND_NOT");
				ToastUtil.ShowToast(getApplicationContext(), getString(R.string.hint_dft_prov)) ;
				posInfoList = (String[])msg.obj ;
				txtChecking.setText(posInfoList[2]) ;
				buildCurrentPlaceViews() ;
				break;
				
			// Only a network toast is shown here; isChecking stays true, so the current place
			// stays unusable.
			case 1413243:
				ToastUtil.ShowToast(getApplicationContext(), getString(R.string.hint_bad_net));
				break;
			}
		}
		return false;
	}
}
