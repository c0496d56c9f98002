// Stand-in for the Baidu Map SDK's GeoCoder: the map service's reverse geocoding, which can't be had here.
// It answers from a small map of its own, PLACES: places near the backend seed's stores, one or more in each
// district of its seed. For the point asked about, the answer holds the nearest place's address parts and
// business circle, and the places within RADIUS metres as POIs, nearest first; a point with no place that near
// gets the "not found" answer (see ReverseGeoCodeResult). Answers reach the listener asynchronously on the
// main looper, as the SDK's do.
package com.baidu.mapapi.search.geocode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

public class GeoCoder {

	/** How near a place must be to be found, in metres. */
	private static final double RADIUS = 500;

	private static final class Place {
		final String name;
		final String address;
		final LatLng point;
		final ReverseGeoCodeResult.AddressComponent parts = new ReverseGeoCodeResult.AddressComponent();
		final String businessCircle;

		Place(String name, String address, double latitude, double longitude, String province, String city,
				String district, String street, String streetNumber, String businessCircle) {
			this.name = name;
			this.address = address;
			this.point = new LatLng(latitude, longitude);
			parts.province = province;
			parts.city = city;
			parts.district = district;
			parts.street = street;
			parts.streetNumber = streetNumber;
			this.businessCircle = businessCircle;
		}
	}

	private static final Place[] PLACES = {
			new Place("东门商厦", "东门大街3号", 30.2705, 120.1604, "浙江省", "杭州市", "上城区", "东门大街", "3号", "湖滨"),
			new Place("东门大街公交站", "东门大街12号", 30.2690, 120.1612, "浙江省", "杭州市", "上城区", "东门大街", "12号", "湖滨"),
			new Place("清泰街菜场", "清泰街88号", 30.2668, 120.1630, "浙江省", "杭州市", "上城区", "清泰街", "88号", "湖滨"),
			new Place("体验路公园", "体验路2号", 30.2003, 120.1002, "浙江省", "杭州市", "上城区", "体验路", "2号", "钱江新城"),
			new Place("西湖文化广场", "西湖路20号", 30.2515, 120.1410, "浙江省", "杭州市", "西湖区", "西湖路", "20号", "西湖"),
			new Place("西湖路口", "西湖路6号", 30.2502, 120.1398, "浙江省", "杭州市", "西湖区", "西湖路", "6号", "西湖"),
			new Place("鼓楼", "中山西路1号", 29.8735, 121.5489, "浙江省", "宁波市", "海曙区", "中山西路", "1号", "鼓楼"),
			new Place("玄武湖公园", "玄武巷1号", 32.0760, 118.7960, "江苏省", "南京市", "玄武区", "玄武巷", "1号", "玄武湖"),
			new Place("观前街", "观前街1号", 31.3120, 120.6260, "江苏省", "苏州市", "姑苏区", "观前街", "1号", "观前") };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/**
	 * Unlike the SDK's GeoCoder, this one has no geocode() request, so the listener's
	 * onGetGeoCodeResult is never called.
	 */
	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Returns whether the request was sent (false after destroy() or without a point). */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = answer(option.location);
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener l = listener;
				if (!destroyed && l != null) {
					l.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static ReverseGeoCodeResult answer(final LatLng point) {
		List<Place> near = new ArrayList<Place>();
		for (Place place : PLACES) {
			if (distance(point, place.point) <= RADIUS) {
				near.add(place);
			}
		}
		if (near.isEmpty()) {
			return new ReverseGeoCodeResult(point);
		}
		Collections.sort(near, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(point, a.point), distance(point, b.point));
			}
		});
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		for (Place place : near) {
			PoiInfo poi = new PoiInfo();
			poi.name = place.name;
			poi.location = place.point;
			pois.add(poi);
		}
		Place nearest = near.get(0);
		return new ReverseGeoCodeResult(point, nearest.address, nearest.businessCircle, nearest.parts, pois);
	}

	/** Metres between two points near each other. */
	private static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude) * Math.cos(Math.toRadians(a.latitude));
		return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
	}
}
