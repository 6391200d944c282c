/*
 * Serializable wrapper around a map from category to goods list. Writing it out works only if the
 * Category and Goods objects in the map are serializable too.
 */
package com.dalnorel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CatGoodsMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private HashMap<Category, ArrayList<Goods>> map;

	public HashMap<Category, ArrayList<Goods>> getMap() {
		return map;
	}

	public void setMap(HashMap<Category, ArrayList<Goods>> map) {
		this.map = map;
	}
}
