// Stand-in for the AMap 2D map SDK: the map's controls. The stand-in map draws no zoom
// controls, so there is nothing to show or hide.
package com.amap.api.maps2d;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
