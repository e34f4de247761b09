/*
 * Lets the user pick a position by dragging the map under a fixed centre pin and then choosing
 * from nearby places. When a drag ends, the camera centre is reverse-geocoded, which fills
 * geoBean's address, province, district and city code. That then starts a POI search within 5000 m
 * of the point, and the results replace the list. Tapping a list entry forward-geocodes its title
 * within the city code; the first match is written into geoBean and returned to the caller as
 * RESULT_OK under "intentparam". The start position comes from the intent, or else from saved
 * preferences with a Shanghai fallback.
 */
package android.twohou.com;

import adapter.GeoAddressAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.GeoBean;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import utils.CityUtil;
import utils.LogUtil;
import utils.SPUtil;
import utils.StringUtil;
import utils.ToastUtil;

public class MapSetPositionActivity extends Activity implements View.OnClickListener ,
	AMap.OnCameraChangeListener,GeocodeSearch.OnGeocodeSearchListener,PoiSearch.OnPoiSearchListener{ 
	private ImageView imgCenter;
	private TextView txtWaiting;
	private GeoBean geoBean;
	private LatLng defaultPos;
	private ListView mListView;
	private AMap aMap;
	private MapView mapView; 
	private GeocodeSearch geocoderSearch;
	/**
	 * Holds the latest camera centre or jump target. startQuery uses it as the centre of the POI
	 * search bound and skips the search while it is null.
	 */
	private LatLonPoint newLatLonPoint; 
	/**
	 * Holds the rows built from the latest POI result. selectCurrentPosition indexes into it by
	 * list position, so it has to stay the list the adapter was last refreshed with.
	 */
	private ArrayList<GeoBean> addrData;
	private GeoAddressAdapter adapter;
	/**
	 * Kept so that onPoiSearched can drop any result that belongs to an earlier query rather than
	 * the latest one.
	 */
	private PoiSearch.Query query; 
	private PoiSearch poiSearch; 
	private static final int POI_SEARCH_RADIUS = 5000;//5000M内搜索地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);setContentView(R.layout.map_select_cnt);
		// The order matters: initMapParam creates the adapter that initMapViews attaches,
		// initMapViews assigns the mapView that initMapObject reads, and changeToDefaultPosition
		// needs aMap.
		initMapParam();
		initMapViews(savedInstanceState);
		initMapObject();
		changeToDefaultPosition();
	}
	private void initMapParam() {
		if ( getIntent() != null ){
			geoBean = (GeoBean)getIntent().getSerializableExtra("intentparam");
		}
		if( geoBean == null ){
			// Without an intent bean the stored location is used, so the caller may leave out the
			// extra.
			geoBean = getDefaultGeo(this);
		}
		defaultPos = new LatLng(geoBean.getLat(),geoBean.getLng());
		LogUtil.ShowLog("initMapParam=" + geoBean.toString() );
		addrData = new ArrayList<GeoBean>();
		adapter = new GeoAddressAdapter(MapSetPositionActivity.this ,addrData );
	}
	
	/**
	 * Builds a GeoBean from shared preferences. Unparseable coordinates, or a stored latitude of
	 * "0", replace the coordinates, province id, city code, province name and address with the
	 * Shanghai defaults. If the address is still empty after that, it falls back to the province
	 * name looked up from the province id.
	 */
	public static GeoBean getDefaultGeo(Context context){
		GeoBean ret = new GeoBean();
		SharedPreferences  sp = SPUtil.getDefaultSP(context);
		String gLng = SPUtil.getString(sp,"geolng");
		String gLat = SPUtil.getString(sp,"geolat");
		String mProvID = SPUtil.getString(sp,"provinceid");
		String mCityID = SPUtil.getString(sp,"cityid");
		String mProvName = SPUtil.getString(sp,"provincename");
		String mAddr = SPUtil.getString(sp,"myaddress");
		Double dLng,dLat;
		try{
			// Double.valueOf throws on a non-numeric value, so a bad stored coordinate lands in
			// the default branch. For example, geolat "abc" yields 31.238068, 121.501654.
			dLng = Double.valueOf(gLng);
			dLat = Double.valueOf(gLat);
		}catch(Exception e){
			//经纬度强行设置为上海默认
			dLat = 31.238068;
			dLng = 121.501654;
			mProvID = "15";
			mCityID = "021";
			mProvName = context.getResources().getString(R.string.demo_shanghai);
			mAddr = mProvName;
		}
		// A stored latitude of exactly "0" is treated like a missing location, even though it
		// parsed.
		if( gLat.equals("0") ){
			//经纬度强行设置为上海默认
			dLat = 31.238068;
			dLng = 121.501654;
			mProvID = "15";
			mCityID = "021";
			mProvName = context.getResources().getString(R.string.demo_shanghai);
			mAddr = mProvName;
		}
		// The default branches already set mAddr, so this lookup runs only when the stored address
		// itself is empty.
		if( StringUtil.isNull(mAddr) ){
			mProvName =  CityUtil.getProvinceByType( mProvID ,context ,0);
			mAddr = mProvName;
		}
		ret.setLat(dLat);
		ret.setLng(dLng);
		ret.setProvID(mProvID);
		ret.setCityCode(mCityID); 
		ret.setProvName(mProvName);
		ret.setAddress(mAddr);
		return ret;
	}
	
	/**
	 * Converts the search SDK's point type to the map SDK's point type, keeping latitude before
	 * longitude.
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {  
        return new LatLng(latLonPoint.getLatitude(),  
                latLonPoint.getLongitude());  
    }  
	/**
	 * 初始化控件，加载事件 
	 */
	private void initMapViews(Bundle savedInstanceState) {
		findViewById(R.id.map_sel_back_btn).setOnClickListener(this);
		findViewById(R.id.map_to_default_img).setOnClickListener(this);
		findViewById(R.id.map_to_thecountry_txt).setOnClickListener(this);
		//中间的图标定位
		imgCenter = (ImageView)findViewById(R.id.map_to_center_img);
		// The pin bitmap is decoded only to read its width and height, and it is recycled straight
		// after.
		Bitmap bitmap=BitmapFactory.decodeResource(this.getResources(),R.drawable.map_pin);
		int dw=bitmap.getWidth();
		int dh=bitmap.getHeight();
		if ( !bitmap.isRecycled() ){
			bitmap.recycle();
		}
		RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT , 
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		int mScreen = TwoApplication.getInstance().getScreenWidth();
		// Both margins are derived from the screen width. For example, a width of 1080 and a 60x90
		// pin give a left margin of 540-30=510 and a top margin of 540-135+20=425.
		mParam.setMargins(mScreen/2-dw/2, mScreen/2-dh*3/2+20, 0, 0);
		imgCenter.setLayoutParams(mParam);
		
		txtWaiting = (TextView)findViewById(R.id.map_poi_moving_txt);
		mapView = (MapView) findViewById(R.id.mapsel); 
		
		mapView.onCreate(savedInstanceState);
		mListView = (ListView)findViewById(R.id.map_poi_sel_listv);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectCurrentPosition(position);
			}
		});
		// Results of both the forward and the reverse geocode arrive at this activity's
		// onGeocodeSearched and onRegeocodeSearched.
		geocoderSearch = new GeocodeSearch(this); 
		geocoderSearch.setOnGeocodeSearchListener(this); 
	}
	/**
	 * 关闭当前地图界面
	 */
	private void closeAndBack(){
		finish();
	}
	
	/**
	 * 地图对象初始化
	 */
	private void initMapObject() {
		if (aMap == null) {
 			aMap = mapView.getMap();
 			//定义地图视角变化的监听器
 			aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
				@Override
				public void onCameraChangeFinish(CameraPosition cameraPosition) {}
				@Override
				public void onCameraChange(CameraPosition arg0) {}
			});
 			UiSettings mapUiSettings = aMap.getUiSettings();  
			mapUiSettings.setZoomControlsEnabled(false);	  //不显示缩放工具条
			aMap.setOnCameraChangeListener(this);			//地图拖动处理
		}
	}

	    /**
	     * 方法必须重写
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();
	        mapView.onResume();
	        MobclickAgent.onResume(this);
	    }
	    /**
	     * 方法必须重写
	     */
	    @Override
	    protected void onPause() {
	        super.onPause();
	        mapView.onPause();
	        MobclickAgent.onPause(this);
	    }
	    /**
	     * 方法必须重写
	     */
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        mapView.onSaveInstanceState(outState);
	    }
	    /**
	     * 方法必须重写
	     */
	    @Override
	    protected void onDestroy() {
	        // mapView is destroyed here after super.onDestroy has run.
	        super.onDestroy();
	        mapView.onDestroy();
	    }

		@Override
		public void onClick(View v) {
			switch( v.getId() ){
				case R.id.map_sel_back_btn:
					closeAndBack();
					break;
				case R.id.map_to_default_img:
					changeToDefaultPosition();
					break;
				case R.id.map_to_thecountry_txt:
					changeToTheCountryView();
					break;
			}
		}
		
		/**
		 * 用户确定了最终位置
		 */
		private void confirmCurrentPosition(){
			Intent intent = new Intent();
			// geoBean carries what the last reverse geocode and forward geocode wrote into it,
			// including the province id and the city code.
			intent.putExtra("intentparam",geoBean);
			setResult(RESULT_OK,intent); 
			finish();
		}
		
		private void selectCurrentPosition( int pos ){
			// Geocodes the tapped place within geoBean's city code. onGeocodeSearched then
			// returns the first match and closes the screen.
			geoBean.setAddress(addrData.get(pos).getAddress());
			// The city code keeps the geocode within the city set by the latest reverse geocode,
			// or within the starting city if no reverse geocode has run yet.
			GeocodeQuery query = new GeocodeQuery(geoBean.getAddress(),geoBean.getCityCode()); 
			geocoderSearch.getFromLocationNameAsyn(query); 
		}
		
		/**
		 * 跳转到默认位置
		 */
		private void changeToDefaultPosition(){
			newLatLonPoint = new LatLonPoint(defaultPos.latitude, defaultPos.longitude);
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom( convertToLatLng(newLatLonPoint) , 15f));
		}
		
		/**
		 * 跳转全国视图
		 */
		private void changeToTheCountryView(){
			newLatLonPoint = new LatLonPoint(33.72434, 112.50000);
			// Zoom 5 over this fixed point gives the whole-country view, where the default
			// position uses zoom 15.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom( convertToLatLng(newLatLonPoint) , 5f));
		}
		
		/**
		 * 用POI结果刷新地址列表
		 * @param mList
		 */
		private void buildNewData( List<PoiItem> mList ){
			// A null or empty result leaves the previous list and the waiting label as they are.
			if( mList == null || mList.size() <= 0 ){
				return;
			}
			int num = mList.size();
			// A fresh list is built instead of clearing the old one, and addrData is swapped so
			// that selectCurrentPosition indexes the rows now shown.
			addrData = new ArrayList<GeoBean>();
			GeoBean geo;
			PoiItem tmp;
			for(int i=0;i<num;i++){
				tmp = mList.get(i); 
				geo = new GeoBean();
				geo.setAddress( tmp.getTitle() );
				geo.setLat(tmp.getLatLonPoint().getLatitude());
				geo.setLng(tmp.getLatLonPoint().getLongitude());
				addrData.add(geo);
			}
			adapter.refresh( addrData );
			txtWaiting.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// Scrolls back to the first row for each new result.
			mListView.setSelection(0);
		}
		
		private void startQuery( String mProvName ) { 
			aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件 
			query = new PoiSearch.Query("","", mProvName);
			// keyWord表示搜索字符串，
			// 第三个参数表示POI搜索区域，这里为省名
			query.setPageSize(20);
			query.setPageNum(0);// 设置查第一页
			query.setLimitDiscount(false);	//不只搜传说中的优惠活动
			query.setLimitGroupbuy(false); 	//不只搜传说中的团购活动
			// With no centre point no search starts, so the list stays as onCameraChange left it,
			// hidden behind the waiting label.
			if (newLatLonPoint != null) { 
				LogUtil.ShowLog("startQuery");
				poiSearch = new PoiSearch(this, query); 
				poiSearch.setOnPoiSearchListener(this);  
				// The true flag asks the SDK to sort results by distance from the centre.
				poiSearch.setBound(new PoiSearch.SearchBound( newLatLonPoint , 
						POI_SEARCH_RADIUS , true));//定位范围查询
				poiSearch.searchPOIAsyn(); 
			}
		}

		/**
		 * 地图被拖动
		 */
		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			////界面加入“正在定位..."的标识头，隐藏消息列表’
			txtWaiting.setVisibility(View.VISIBLE);
			// Each camera movement hides the list and shows the waiting label until buildNewData
			// receives POI results.
			mListView.setVisibility(View.GONE);
		}
		
		/**
		 * 地图拖动结束
		 */
		@Override
		public void onCameraChangeFinish(CameraPosition arg0) {
			// gx is the latitude and gy the longitude of the new camera centre.
			Double gx = arg0.target.latitude;
			Double gy = arg0.target.longitude;
			//该坐标再进行附近POI信息搜索
			newLatLonPoint = new LatLonPoint(gx,gy);
			RegeocodeQuery query = new RegeocodeQuery(newLatLonPoint, 5000f,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
			geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		}

		/**
		 * 地理位置变化响应
		 */
		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
			// Only the first geocode match is used. A success with no matches does nothing and
			// leaves the screen open. Code 27 shows a network error, 32 shows a key error, and any
			// other non-zero code is appended to a generic message.
			if (rCode == 0) {
				if (result != null && result.getGeocodeAddressList() != null
						&& result.getGeocodeAddressList().size() > 0) {
					GeocodeAddress address = result.getGeocodeAddressList().get( 0 ); 
					geoBean.setLat(address.getLatLonPoint().getLatitude());
					geoBean.setLng(address.getLatLonPoint().getLongitude());
					geoBean.setAddress(address.getFormatAddress());
					confirmCurrentPosition();
				}
			} else if (rCode == 27) {
				ToastUtil.ShowToast(MapSetPositionActivity.this,R.string.error_network);
			} else if (rCode == 32) {
				ToastUtil.ShowToast(MapSetPositionActivity.this,R.string.error_key );
			} else {
				ToastUtil.ShowToast(MapSetPositionActivity.this , getString(R.string.error_other) + rCode);
			}
		}

		/**
		 * 拖动后的逆地理编码完成
		 */
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			if (rCode == 0) {
				// A result without a formatted address is ignored, so no POI search starts and the
				// list stays hidden.
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					String addressName = result.getRegeocodeAddress().getFormatAddress(); 
					String mProvName = result.getRegeocodeAddress().getProvince();
					geoBean.setAddress(addressName);
					geoBean.setProvName(mProvName);
					// The province name is mapped back to the app's province id, so geoBean has
					// the same fields that getDefaultGeo fills.
					geoBean.setProvID( CityUtil.getProvinceID( mProvName ,this));//转换为Provinceid
					geoBean.setDistrict( result.getRegeocodeAddress().getDistrict() );//赋值区
					geoBean.setCityCode( result.getRegeocodeAddress().getCityCode() ); 
					//根据该地址进行POI搜索
			  		startQuery(mProvName);	 
				}
			} else if (rCode == 27) {
				ToastUtil.ShowToast(MapSetPositionActivity.this,R.string.error_network);
			} else if (rCode == 32) {
				ToastUtil.ShowToast(MapSetPositionActivity.this,R.string.error_key );
			} else {
				ToastUtil.ShowToast(MapSetPositionActivity.this , getString(R.string.error_other) + rCode);
			}
		}

		/**
		 * POI详细搜索回调
		 */
		@Override
		public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
		}

		/**
		 * 搜索周边成功之后
		 */
		@Override
		public void onPoiSearched(PoiResult result, int rcode) {
			if (rcode == 0) {
				LogUtil.ShowLog("onPoiSearched...");
				// A result whose query differs from the stored query comes from an older search
				// and is dropped. Non-zero codes and empty pages are ignored without a message.
				if (result != null && result.getQuery() != null
						&& result.getQuery().equals(query)) {// 是否是同一条
					// 取得第一页的poiitem数据，页数从数字0开始
				   List<PoiItem> poiItems = result.getPois(); 
				   if (poiItems != null && poiItems.size() > 0) {
					   LogUtil.ShowLog("poiItems===");
					   buildNewData(poiItems);
				    }
				}
			}
		}
		
}
