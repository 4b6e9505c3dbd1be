/*
 * Runs the expansion-file download service against a local HTTP server that serves files from a
 * temporary folder, with https requests rerouted to it. Packages and a ResultReceiver go in
 * through the Intent. The test records each status code and byte count that the service sends
 * back, and compares the written OBB files byte for byte.
 */
package com.evsavex.be.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.publisher.download.DownloadServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalDownloaderServiceTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;

	/** Points the service's https address at the stand-in server on this machine. */
	@Before
	public void startServer() throws IOException
	{
		ShadowEnvironment.addExternalDir("sdcard");
		server = DownloadServer.start(folder.getRoot());
		// The port differs between tests, so the handler reads this property on each connection.
		System.setProperty("download.port", String.valueOf(server.getAddress().getPort()));
		// URL.setURLStreamHandlerFactory can be set only once per JVM and throws on a second call,
		// so a system property records that it is done.
		if (System.getProperty("download.handler") == null)
		{
			System.setProperty("download.handler", "set");
			// Returning null for any other protocol leaves the JVM's own handler in use for it.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler()
			{
				@Override
				protected URLConnection openConnection(URL url) throws IOException
				{
					// Keeps the request's path but swaps the scheme and host, so the download goes
					// over plain http to the local server.
					return new URL("http", "127.0.0.1", Integer.getInteger("download.port"), url.getFile()).openConnection();
				}
			});
		}
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private byte[] serve(String name, int size) throws IOException
	{
		byte[] data = new byte[size];
		// Seeding with the size makes the content repeatable; the path is where the server maps
		// package com.evsavex.be, version 3.
		new Random(size).nextBytes(data);
		File file = new File(folder.getRoot(), "com.evsavex.be/3/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return data;
	}

	@Test
	public void downloadsEachPackageIntoObbDir() throws IOException
	{
		// main is 1536 KiB and may arrive in many RUNNING sends, which the receiver adds up; patch
		// is 1000 bytes.
		byte[] main = serve("main.obb", 1536 * 1024);
		byte[] patch = serve("patch.obb", 1000);
		// Each send as "code size" or "code length", the lengths of a file's RUNNING sends added up.
		final List<String> sent = new ArrayList<String>();
		ResultReceiver receiver = new ResultReceiver(null)
		{
			@Override
			protected void onReceiveResult(int resultCode, Bundle data)
			{
				String last = sent.isEmpty() ? "" : sent.get(sent.size() - 1);
				if (resultCode == ExternalDownloaderService.STATUS_RUNNING && last.startsWith("2 "))
				{
					sent.set(sent.size() - 1, "2 " + (Integer.parseInt(last.substring(2)) + data.getInt("length")));
				}
				else
				{
					sent.add(resultCode + " " + (resultCode == ExternalDownloaderService.STATUS_STARTED ? data.getLong("size") : data.getInt("length")));
				}
			}
		};
		// missing.obb is not in the folder, so the server answers its request with 404.
		DownloadPackage[] packages = {
				new DownloadPackage("main.obb", main.length, 3), new DownloadPackage("patch.obb", patch.length, 3),
				new DownloadPackage("missing.obb", 5, 3) };
		Intent intent = new Intent().putExtra("receiver", receiver).putExtra("packages", packages);

		ExternalDownloaderService service = Robolectric.buildIntentService(ExternalDownloaderService.class, intent).create().handleIntent().get();

		// Each served file gives 1 with its size, then 2 with all its bytes; missing.obb gets only
		// 1 5, followed by codes 0 and 3 with length 0.
		assertEquals(Arrays.asList("1 " + main.length, "2 " + main.length, "1 " + patch.length, "2 " + patch.length, "1 5", "0 0", "3 0"), sent);
		// The files in the service's OBB directory must hold exactly the bytes that were served.
		assertArrayEquals(main, Files.readAllBytes(new File(service.getObbDir(), "main.obb").toPath()));
		assertArrayEquals(patch, Files.readAllBytes(new File(service.getObbDir(), "patch.obb").toPath()));
	}
}
