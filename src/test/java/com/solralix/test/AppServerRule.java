package com.solralix.test;

import org.junit.rules.ExternalResource;

import appserver.AppServer;

/**
 * Starts the server stand-in on a free port for one test and points this JVM at it
 * (AppServer.pointJvmAt: http/https proxy properties and trust of its certificate).
 */
public class AppServerRule extends ExternalResource {

	public AppServer server;

	public int port;

	@Override
	protected void before() throws Throwable {
		server = new AppServer();
		// Port 0 asks for any free port; the port actually bound is what start returns.
		port = server.start(0);
		AppServer.pointJvmAt(port);
	}

	@Override
	protected void after() {
		server.stop();
		// Cleared so a later test does not send its calls through the proxy port of this stopped
		// server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}
}
