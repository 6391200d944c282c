package com.dalnorel.model;

import java.util.Comparator;

/**
 * Orders cities by citySx, ignoring case by uppercasing both. A null citySx throws
 * NullPointerException.
 */
public class CityComparator implements Comparator<City> {

	@Override
	public int compare(City lhs, City rhs) {
		String cityIndex1 = lhs.getCitySx().toUpperCase();
		String cityIndex2 = rhs.getCitySx().toUpperCase();
		return cityIndex1.compareTo(cityIndex2);
	}

}
