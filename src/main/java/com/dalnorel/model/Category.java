/*
 * Plain category bean made Parcelable by hand. writeToParcel writes the eight fields in a fixed
 * order, and CREATOR.createFromParcel reads them back in the same order through the setters. The
 * two sequences must stay aligned; the fields have no other validation.
 */
package com.dalnorel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop goods category. Parcelable because it travels as an Intent extra ("category",
 * "fatherCategory"). It is not also Serializable: Intent.putExtra would then be ambiguous.
 */
public class Category implements Parcelable {
	private String categoryId;
	private String name;
	// 排序
	private int sort;
	// 分类图标
	private String imageIcon;
	// 子分类描述
	private String subCateDesc;
	// 筛选属性
	private String filterAttr;
	// 在列表中的行号，从1开始
	private int rowNum;
	/**
	 * Stored and parcelled as an opaque string; nothing here reads or builds it.
	 */
	private String categoryTreeString;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}

	public String getSubCateDesc() {
		return subCateDesc;
	}

	public void setSubCateDesc(String subCateDesc) {
		this.subCateDesc = subCateDesc;
	}

	public String getFilterAttr() {
		return filterAttr;
	}

	public void setFilterAttr(String filterAttr) {
		this.filterAttr = filterAttr;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public String getCategoryTreeString() {
		return categoryTreeString;
	}

	public void setCategoryTreeString(String categoryTreeString) {
		this.categoryTreeString = categoryTreeString;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the reads in createFromParcel. Swapping sort and rowNum on one
		// side would still read without error, since both are ints, but would silently exchange
		// their values; a misplaced string shifts every later string field.
		dest.writeString(categoryId);
		dest.writeString(name);
		dest.writeInt(sort);
		dest.writeString(imageIcon);
		dest.writeString(subCateDesc);
		dest.writeString(filterAttr);
		dest.writeInt(rowNum);
		dest.writeString(categoryTreeString);
	}

	/**
	 * Android finds this public static field by the name CREATOR when it unparcels a Category, so
	 * renaming it breaks reading the extra.
	 */
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

		@Override
		public Category createFromParcel(Parcel source) {
			// Built with the no-argument constructor and filled through the setters;
			// Parcel.readString gives back null for a string that was written as null.
			Category category = new Category();
			category.setCategoryId(source.readString());
			category.setName(source.readString());
			category.setSort(source.readInt());
			category.setImageIcon(source.readString());
			category.setSubCateDesc(source.readString());
			category.setFilterAttr(source.readString());
			category.setRowNum(source.readInt());
			category.setCategoryTreeString(source.readString());
			return category;
		}

		@Override
		public Category[] newArray(int size) {
			// Returns an array of the requested size filled with nulls, for Parcel to fill.
			return new Category[size];
		}

	};
}
