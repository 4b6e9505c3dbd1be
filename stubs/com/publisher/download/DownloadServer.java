package com.publisher.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the publisher's download server, which is not rebuilt here. On 127.0.0.1, it
 * serves the file folder/<package>/<version>/<name> at /mobile/download/<package>/<version>/<name>,
 * and 404 for anything else.
 */
public final class DownloadServer
{
	private static final String PREFIX = "/mobile/download/";

	/** Starts serving the folder on a free port of 127.0.0.1. */
	public static HttpServer start(final File folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				String path = exchange.getRequestURI().getPath();
				File file = path.startsWith(PREFIX) ? new File(folder, path.substring(PREFIX.length())) : null;

				if (file != null && file.isFile())
				{
					exchange.sendResponseHeaders(200, file.length());
					Files.copy(file.toPath(), exchange.getResponseBody());
				}
				else
				{
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
