/*
 * Groups a country name with its list of cities.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class City {
	public String country;
	/**
	 * Starts empty so callers can add without a null check, but the two-argument constructor
	 * replaces it with the list it is given.
	 */
	public List<CityList> cityList = new ArrayList<CityList>();

	public City() {
	}

	public City(String country, List<CityList> cityList) {
		this.country = country;
		this.cityList = cityList;

	}
}
