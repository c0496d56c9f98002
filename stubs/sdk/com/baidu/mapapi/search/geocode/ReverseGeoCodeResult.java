// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult: the map service's answer for a point (see GeoCoder).
// A found answer holds the point asked about, the nearest place's address, business circle and address
// detail, and the POIs near the point. The "not found" answer holds only the point: an empty address and
// business circle, no POIs and no address detail (getAddressDetail() is null).
package com.baidu.mapapi.search.geocode;

import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

/**
 * Unlike the SDK's result, this one has no error field: "not found" shows only as a null address
 * detail.
 */
public class ReverseGeoCodeResult {

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	private final LatLng location;
	private final String address;
	private final String businessCircle;
	private final AddressComponent addressDetail;
	private final List<PoiInfo> poiList;

	/** The "not found" answer for a point: only the point itself is known. */
	ReverseGeoCodeResult(LatLng location) {
		this(location, "", "", null, Collections.<PoiInfo> emptyList());
	}

	ReverseGeoCodeResult(LatLng location, String address, String businessCircle, AddressComponent addressDetail,
			List<PoiInfo> poiList) {
		this.location = location;
		this.address = address;
		this.businessCircle = businessCircle;
		this.addressDetail = addressDetail;
		this.poiList = poiList;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public String getBusinessCircle() {
		return businessCircle;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
