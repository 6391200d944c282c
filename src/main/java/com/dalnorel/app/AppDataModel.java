/*
 * Mutable holder for city maps, advertisement images, the goods list and the current brand,
 * category and search strings, with one getter and setter per field and no validation.
 */
package com.dalnorel.app;

import com.dalnorel.model.City;
import com.dalnorel.model.Goods;
import com.dalnorel.model.VImage;

import java.util.ArrayList;
import java.util.HashMap;

public class AppDataModel {
	/**
	 * Every field is null until its setter runs, and getters return the exact map or list the
	 * setter received, so a caller that changes a returned collection changes it for every other
	 * holder.
	 */
	private HashMap<String,City> hotCityMap;
	private HashMap<String,City> allCityMap;
	private ArrayList<VImage> adList;
	private ArrayList<Goods> goodsList;
	private String brandName;
	private String cateName;
	private String searchKey;
	
	
	public HashMap<String, City> getHotCityMap() {
		return hotCityMap;
	}
	public void setHotCityMap(HashMap<String, City> hotCityMap) {
		this.hotCityMap = hotCityMap;
	}
	public HashMap<String, City> getAllCityMap() {
		return allCityMap;
	}
	public void setAllCityMap(HashMap<String, City> allCityMap) {
		this.allCityMap = allCityMap;
	}
	public ArrayList<VImage> getAdList() {
		return adList;
	}
	public void setAdList(ArrayList<VImage> adList) {
		this.adList = adList;
	}
	public ArrayList<Goods> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(ArrayList<Goods> goodsList) {
		this.goodsList = goodsList;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getCateName() {
		return cateName;
	}
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
	public String getSearchKey() {
		return searchKey;
	}
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
	
	
	
	
	
}
