// Stand-in for the Baidu Map SDK's GeoCodeResult: a forward geocoding answer (the app never asks for one).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {

	GeoCodeResult() {
	}
}
