package com.sellaza.taxapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

/** The stand-in server for the tests, reached through the JVM's HTTP proxy setting as the README says. */
public final class StandIn {
	private static HttpServer server;

	public static synchronized void start() throws Exception {
		if (server == null) {
			// TaxServer lives in the default package of stubs/server, so it is reached by name
			server = (HttpServer) Class.forName("TaxServer").getMethod("start", int.class).invoke(null, 0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
	}

	/** Runs the main looper until the condition holds, while the answers of the server arrive. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
