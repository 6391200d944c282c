/*
 * Models one attribute option that can nest further options in subProArray, forming a tree of main
 * and sub attributes. Each node carries its id, value, price strings, stock count and a display
 * state, which is one of three int constants and starts as PRO_NO_SELECTED. Nothing here walks the
 * tree or changes states on its own; callers set both the states and the main/sub flag.
 */
package com.dalnorel.model;

import java.util.ArrayList;

//包含子属性的属性类
public class GoodsBuyPro {
	/**
	 * The three state codes are 1, 2 and 3; setStates accepts any int, so values outside these
	 * pass unchecked.
	 */
	public static final int PRO_SELECTED=1;
	public static final int PRO_NO_SELECTED=2;
	public static final int PRO_DISABLE=3;
	
	private String proId;//属性id
	/**
	 * Price fields are text and may be null until set, so they must be parsed before any
	 * arithmetic.
	 */
	private String proPrice;//价格
	private String proOtherPrice;//其它价格
	private String proValue;//值
	private int goodsNum;//当前属性商品数量
	private ArrayList<GoodsBuyPro> subProArray;//保存子属性
	private boolean isMainPro;//是否为主属性
	private int states=PRO_NO_SELECTED;//状态属性，状态分为选中状态，未选中状态，不可选中状态，用以显示背景颜色
	
	
	
	//当前属性参与团购的拼团价格
	private String proPtPrice;
	
	public String getProPtPrice() {
		return proPtPrice;
	}
	public void setProPtPrice(String proPtPrice) {
		this.proPtPrice = proPtPrice;
	}
	
	public int getStates() {
		return states;
	}
	public void setStates(int states) {
		this.states = states;
	}


	

	//获取属性id
    public String getProId() {
		return proId;
	}
	//设置属性id
	public void setProId(String proId) {
		this.proId = proId;
	}
	
	//获取属性加钱
	public String getProPrice() {
		return proPrice;
	}
	
	//设置属性加钱
	public void setProPrice(String proPrice) {
		this.proPrice = proPrice;
	}
	
	//获取属性其它加钱
	public String getProOtherPrice() {
		return proOtherPrice;
	}
	//设置当前属性其它加钱
	public void setProOtherPrice(String proOtherPrice) {
		this.proOtherPrice = proOtherPrice;
	}
	
	//获取属性值
	public String getProValue() {
		return proValue;
	}
	//设置属性值
	public void setProValue(String proValue) {
		this.proValue = proValue;
	}
	
	//获取当前属性商品数量
	public int getGoodsNum() {
		return goodsNum;
	}
	//设置当前属性商品数量
	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}
	
	//获取子属性的列表
	public ArrayList<GoodsBuyPro> getSubProArray() {
		return subProArray;
	}
	//设置当前的子属性值
	public void setSubProArray(ArrayList<GoodsBuyPro> subProArray) {
		this.subProArray = subProArray;
	}
	
	//获取当前为为主属性还是子属性
	public boolean isMainPro() {
		return isMainPro;
	}
	//添加当前属性是是否为主属性
	public void setMainPro(boolean isMainPro) {
		this.isMainPro = isMainPro;
	}
}
