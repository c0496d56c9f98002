// Stand-in for the Baidu Map SDK's PoiInfo: a point of interest of the map service's search results.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public LatLng location;
}
