/*
 * Mutable record of one city's id, coordinates, and local and English names.
 */
package com.quarotia.ts.domain;

public class CityList {
	public int cityId;
	public double lng;
	public double lat;
	public String city;
	public String cityEnglish;

	public CityList() {
	}

	/**
	 * Longitude comes before latitude in the parameter order.
	 */
	public CityList(int cityId, double lng, double lat, String city,
			String cityEnglish) {
		this.cityId = cityId;
		this.lng = lng;
		this.lat = lat;
		this.city = city;
		this.cityEnglish = cityEnglish;
	}
}
