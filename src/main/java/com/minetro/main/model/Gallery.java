/*
 * One story picture as stored in the gallery table, also passed between screens as a Parcelable.
 * Strings start empty and mirror values at 1. The parcel constructor and writeToParcel must handle
 * the thirteen fields in the same order.
 */
package com.minetro.main.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 故事的一张图片（t_gallery）；新建的 Gallery 是“添加图片”格子
 */
public class Gallery implements Parcelable
{
	public String username = "";
	public String photo_id = "";
	public String title = "";
	public String content = "";
	public String filePath = "";
	public String time = "";
	public int photo_type;
	public int angle = 0;
	/**
	 * UserManager uses the same default of 1 when the server omits the value.
	 */
	public int mirrorX = 1;
	public int mirrorY = 1;
	public String diskPath = "";
	public int state;
	/**
	 * Travels only in the parcel; GalleryDAO.save does not write it to the table.
	 */
	public int position;

	public Gallery()
	{
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a new field must be added at
	 * the same place in both.
	 */
	protected Gallery(Parcel in)
	{
		username = in.readString();
		photo_id = in.readString();
		title = in.readString();
		content = in.readString();
		filePath = in.readString();
		time = in.readString();
		photo_type = in.readInt();
		angle = in.readInt();
		mirrorX = in.readInt();
		mirrorY = in.readInt();
		diskPath = in.readString();
		state = in.readInt();
		position = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(username);
		dest.writeString(photo_id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(filePath);
		dest.writeString(time);
		dest.writeInt(photo_type);
		dest.writeInt(angle);
		dest.writeInt(mirrorX);
		dest.writeInt(mirrorY);
		dest.writeString(diskPath);
		dest.writeInt(state);
		dest.writeInt(position);
	}

	@Override
	public int describeContents()
	{
		// The parcel holds no file descriptors, so no content flags are reported.
		return 0;
	}

	public static final Creator<Gallery> CREATOR = new Creator<Gallery>()
	{
		@Override
		public Gallery createFromParcel(Parcel in)
		{
			return new Gallery(in);
		}

		@Override
		public Gallery[] newArray(int size)
		{
			return new Gallery[size];
		}
	};
}
