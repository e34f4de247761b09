/*
 * Shows one show's location on a map. The ShowBean passed under "intentparam" supplies the
 * latitude and longitude, the camera animates to that point at zoom 15, and a marker is dropped
 * there. A navigate button hands the same coordinates to any app that handles a geo: URI, and a
 * close button finishes the screen. The lifecycle overrides forward each call to the MapView and
 * report pauses and resumes to analytics.
 */
package android.twohou.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import bean.ShowBean;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.umeng.analytics.MobclickAgent;

import utils.ToastUtil;

public class MapAdapterViewActivity extends Activity {
	private ShowBean mShowNode;
	private AMap aMap;
	private MapView mapView;
	private LatLng theLonPoint; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);setContentView(R.layout.map_adapter_view_cnt);
		if ( getIntent() != null ){
			mShowNode = (ShowBean)getIntent().getSerializableExtra("intentparam");
		}
		// A missing bean or a show id of 0 closes the screen before mapView is assigned, so
		// the lifecycle overrides below must check mapView for null.
		if ( mShowNode == null || mShowNode.getShowID() == 0 ){
			ToastUtil.ShowToast(MapAdapterViewActivity.this, R.string.hint_err_param);
			finish();
			return;
		}
		// LatLng takes latitude first, which is the same order as the geo: URI built in the
		// navigate handler.
		theLonPoint = new LatLng( mShowNode.getLat() , mShowNode.getLng() ); 
		mapView = (MapView)findViewById(R.id.map_adapter_view);
		// The MapView gets onCreate with the saved state before getMap is called and before any
		// later lifecycle call is forwarded to it.
		mapView.onCreate(savedInstanceState);
		if ( aMap == null ){
			aMap = mapView.getMap();	
			aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
				@Override
				public void onCameraChangeFinish(CameraPosition cameraPosition) {}
				@Override
				public void onCameraChange(CameraPosition arg0) {}
			});
			UiSettings mapUiSettings = aMap.getUiSettings();  
			mapUiSettings.setZoomControlsEnabled(false);	  //不显示缩放工具条
			// Replacing the no-op listener with null leaves the camera with no change callbacks,
			// because this screen only shows a fixed point.
			aMap.setOnCameraChangeListener(null);			//地图无须拖动处理
		}
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom( theLonPoint , 15f));
	    // The marker uses the default icon at hue 0, at the same point the camera centres on.
	    aMap.addMarker(new MarkerOptions().
	    		position(theLonPoint).
	    		icon(BitmapDescriptorFactory.defaultMarker(0)));
	    findViewById(R.id.map_adp_navi).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
			    	// A URI such as geo:31.2,121.5 opens in whatever installed app claims it. When
			    	// no app claims it, startActivity throws, and the toast says there is no
			    	// navigation app.
			    	Uri uri = Uri.parse("geo:" + mShowNode.getLat() + "," + mShowNode.getLng() );
			    	Intent it = new Intent(Intent.ACTION_VIEW, uri);
			    	startActivity(it);
				}catch(Exception e){
					ToastUtil.ShowToast(MapAdapterViewActivity.this, R.string.hint_no_navi_app );
				}
			}
	    });
	    findViewById(R.id.map_adp_closemap).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
	}

		    /**
		     * 方法必须重写
		     */
		    @Override
		    protected void onResume() {
		        super.onResume();
		        if( mapView != null ){
		        	mapView.onResume();
		        }
		        MobclickAgent.onResume(this);
		    }
		    /**
		     * 方法必须重写
		     */
		    @Override
		    protected void onPause() {
		        super.onPause();
		        if( mapView != null ){
		        	mapView.onPause();
		        }
		        MobclickAgent.onPause(this);
		    }
		    /**
		     * 方法必须重写
		     */
		    @Override
		    protected void onSaveInstanceState(Bundle outState) {
		        super.onSaveInstanceState(outState);
		        if( mapView != null ){
		        	mapView.onSaveInstanceState(outState);
		        }
		    }
		    /**
		     * 方法必须重写
		     */
		    @Override
		    protected void onDestroy() {
		        // The map is torn down before super.onDestroy, and only if onCreate got far enough
		        // to assign it.
		        if( mapView != null ){
		        	mapView.onDestroy();
		        }
		        super.onDestroy();
		    }
}
