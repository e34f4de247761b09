// Stand-in for the AMap 2D map SDK: the image of a marker (the default pin in a hue).
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
