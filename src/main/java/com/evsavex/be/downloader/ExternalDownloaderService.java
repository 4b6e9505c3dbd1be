/*
 * Background service that downloads a list of packages into the app's expansion directory and
 * reports progress to a ResultReceiver passed in the intent. For each package it sends
 * STATUS_STARTED with the expected size, then streams the file while sending STATUS_RUNNING with
 * bytes and elapsed time per interval. If that download throws, it sends STATUS_ERROR with the
 * message. STATUS_FINISHED is sent once after the loop, even if some packages failed.
 */
package com.evsavex.be.downloader;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ExternalDownloaderService extends IntentService
{
	/**
	 * Minimum number of milliseconds between two STATUS_RUNNING reports.
	 */
	public static final int UPDATE_TIME_INTERVAL = 500;

	public static final int STATUS_ERROR    =  0;
	public static final int STATUS_STARTED  =  1;
	public static final int STATUS_RUNNING  =  2;
	public static final int STATUS_FINISHED =  3;

	/**
	 * Taken from each intent; downloadData reports through it, so it must be set before
	 * downloadData runs.
	 */
	private ResultReceiver receiver;

	public ExternalDownloaderService()
	{
		super(ExternalDownloaderService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		receiver = intent.getParcelableExtra("receiver");

		// Load downloadable packages.
		Parcelable[] packages_array = intent.getParcelableArrayExtra("packages");

		// Start download loop.
		for(int i = 0; i < packages_array.length; i++)
		{
			// Get package information.
			String fileName = ((DownloadPackage)packages_array[i]).getFileName();
			long fileSize = ((DownloadPackage)packages_array[i]).getFileSize();
			int fileVersion = ((DownloadPackage)packages_array[i]).getFileVersion();

			// Prepare bundle containing package information.
			Bundle bundle = new Bundle();
			bundle.putLong("size", fileSize);

			// The download address is built from the app's package name, the package version and
			// the file name.
			String fileLocation = String.format("https://files1.publisher.example/mobile/download/%s/%d/%s", getPackageName(), fileVersion, fileName);

			// Get OBB storage path.
			File file = new File(getObbDir(), fileName);

			// Send started information.
			receiver.send(STATUS_STARTED, bundle);

			// Download package and write it into the OBB directory.
			downloadData(fileLocation, file);
		}

		// Send finished information.
		receiver.send(STATUS_FINISHED, Bundle.EMPTY);
	}

	/**
	 * Progress is reported as deltas: each STATUS_RUNNING bundle holds the bytes read since the
	 * previous report and the milliseconds that took. Example: reads of 300 KB at 200 ms and 400
	 * KB at 550 ms produce one report of 700 KB over 550 ms, after which both counters restart.
	 */
	private void downloadData(String fileLocation, File file)
	{
		long timeDelta = 0;
		int read = 0;
		int byteIn = 0;

		InputStream input = null;
		FileOutputStream output = null;

		byte[] buffer = new byte[1024 * 1024];

		Bundle bundle = new Bundle();

		try
		{
			input = new URL(fileLocation).openStream();
			output = new FileOutputStream(file);

			long startTime = SystemClock.uptimeMillis();

			// Stops at end of stream (-1) and also on a zero-length read.
			while (0 < (read = input.read(buffer)))
			{
				// Write output stream.
				output.write(buffer, 0, read);

				// Calculate download speed.
				byteIn += read;
				long currentTime = SystemClock.uptimeMillis();
				timeDelta = currentTime - startTime;

				// Refresh UI every UPDATE_TIME_INTERVAL milliseconds.
				if(timeDelta >= UPDATE_TIME_INTERVAL)
				{
					bundle.putInt("length", byteIn);
					bundle.putLong("time", timeDelta);
					receiver.send(STATUS_RUNNING, bundle);

					// Restart timer.
					startTime = currentTime;
					byteIn = 0;
				}
			}

			// Refresh UI one last time.
			timeDelta = SystemClock.uptimeMillis() - startTime;

			// The final report carries whatever arrived since the last one, which may be zero
			// bytes.
			bundle.putInt("length", byteIn);
			bundle.putLong("time", timeDelta);
			receiver.send(STATUS_RUNNING, bundle);
		}
		catch (Exception e)
		{
			// The error is reported and the caller moves on to the next package; a partly written
			// file is not removed.
			bundle.putString("error", e.getMessage());
			receiver.send(STATUS_ERROR, bundle);
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
				}
			}

			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
