/*
 * Minimal id/name pair made Parcelable. writeToParcel writes the int id and then the name, and
 * CREATOR reads them back in that same order.
 */
package com.dalnorel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plain id/name pair (e.g. a goods brand). Parcelable because lists of it travel through
 * getParcelableArrayListExtra.
 */
public class CommonModel implements Parcelable {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must mirror the reads in createFromParcel: first the int, then the string.
		dest.writeInt(id);
		dest.writeString(name);
	}

	/**
	 * Looked up by name when a list of these is read back from an Intent, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<CommonModel> CREATOR = new Parcelable.Creator<CommonModel>() {

		@Override
		public CommonModel createFromParcel(Parcel source) {
			CommonModel model = new CommonModel();
			model.setId(source.readInt());
			model.setName(source.readString());
			return model;
		}

		@Override
		public CommonModel[] newArray(int size) {
			return new CommonModel[size];
		}

	};
}
