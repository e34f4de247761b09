// Stand-in for the AMap search SDK: the details of one POI. The stand-in has no detail search,
// so none is ever made.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
