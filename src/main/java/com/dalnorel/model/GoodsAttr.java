/*
 * Holds three attribute strings and implements Parcelable so instances can be flattened into an
 * Android Parcel; writeToParcel and CREATOR must stay in step.
 */
package com.dalnorel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsAttr implements Parcelable {
	private String attrId;

	public String getAttrId() {

		return attrId;
	}

	public void setAttrId(String attrId) {
		this.attrId = attrId;
	}

	public String getGoodsAttrId() {
		return goodsAttrId;
	}

	public void setGoodsAttrId(String goodsAttrId) {
		this.goodsAttrId = goodsAttrId;
	}

	public String getGoodsAttrValue() {
		return goodsAttrValue;
	}

	public void setGoodsAttrValue(String goodsAttrValue) {
		this.goodsAttrValue = goodsAttrValue;
	}

	private String goodsAttrId;
	private String goodsAttrValue;

	public static final Parcelable.Creator<GoodsAttr> CREATOR = new Creator<GoodsAttr>() {

		@Override
		public GoodsAttr[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null.
			return new GoodsAttr[size];
		}

		@Override
		public GoodsAttr createFromParcel(Parcel source) {
			// Reads in the same order writeToParcel writes: attrId, then goodsAttrId, then
			// goodsAttrValue. Parcel strings carry no names, so reordering either side silently
			// swaps values.
			GoodsAttr ga = new GoodsAttr();
			ga.setAttrId(source.readString());
			ga.setGoodsAttrId(source.readString());
			ga.setGoodsAttrValue(source.readString());
			return ga;
		}
	};

	@Override
	public int describeContents() {
		// Returning 0 declares that the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(attrId);
		dest.writeString(goodsAttrId);
		dest.writeString(goodsAttrValue);

	}

}
