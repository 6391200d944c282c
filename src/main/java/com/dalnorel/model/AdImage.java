/*
 * Parcelable pair of an image path and an activity ID, so one ad entry can be put in a Parcel or
 * Bundle and passed between Android components.
 */
package com.dalnorel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdImage implements Parcelable {
	// 广告图片的路径
	private String imagePath;
	// 广告图片点击的活动ID
	private String activityId;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Returns 0 because only strings are written and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the path first and then the ID. createFromParcel reads them in that same order; if
	 * either order changes alone, the two values swap.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imagePath);
		dest.writeString(activityId);
	}

	public static final Parcelable.Creator<AdImage> CREATOR = new Parcelable.Creator<AdImage>() {

		@Override
		public AdImage createFromParcel(Parcel source) {
			AdImage image = new AdImage();
			image.setImagePath(source.readString());
			image.setActivityId(source.readString());
			return image;
		}

		@Override
		public AdImage[] newArray(int size) {
			return new AdImage[size];
		}

	};
}
