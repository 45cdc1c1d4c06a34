package com.selbetor.doctorvip;

import java.io.File;

import stubserver.StubServer;

/**
 * Starts the stub backend on a free loopback port and points the created application at it.
 */
public class StubServerRule {

	public static StubServer pointAppAtStub(String seedPath) {
		StubServer server = StubServer.start(0, seedPath == null ? null : new File(seedPath));
		DoctorVipApplication.getInstance().setServerHost(server.url());
		return server;
	}
}
