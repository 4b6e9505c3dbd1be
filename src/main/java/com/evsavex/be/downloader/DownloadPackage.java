/*
 * Holds one expansion file's name, size and version, and packs them into a Parcel so that an array
 * of them can travel as an Intent extra, as the service test passes "packages".
 */
package com.evsavex.be.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An expansion file to download: its name, size in bytes and version.
 */
public class DownloadPackage implements Parcelable
{
	private final String fileName;
	private final long fileSize;
	private final int fileVersion;

	public DownloadPackage(String fileName, long fileSize, int fileVersion)
	{
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileVersion = fileVersion;
	}

	public String getFileName()
	{
		return fileName;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public int getFileVersion()
	{
		return fileVersion;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(fileName);
		out.writeLong(fileSize);
		out.writeInt(fileVersion);
	}

	public static final Parcelable.Creator<DownloadPackage> CREATOR = new Parcelable.Creator<DownloadPackage>()
	{
		@Override
		public DownloadPackage createFromParcel(Parcel in)
		{
			// The reads must follow writeToParcel's order (string, long, int), or the size and
			// version would be misread.
			return new DownloadPackage(in.readString(), in.readLong(), in.readInt());
		}

		@Override
		public DownloadPackage[] newArray(int size)
		{
			return new DownloadPackage[size];
		}
	};
}
