/*
 * Starts the leaderboard server as a separate JVM before a test class and kills it afterwards,
 * reading its port from the first output line and publishing the base and time URLs as system
 * properties.
 */
package cn.alderen.sdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.rules.ExternalResource;

/** Runs stubs/LeaderboardStub.java on a free loopback port, with ServiceAPI's settings pointed at it. */
public class StubRunner extends ExternalResource {
	private Process stub;

	@Override
	protected void before() throws Exception {
		// Port 0 lets the OS choose a free port; the running JVM's java launches the source file
		// directly, and the relative path needs the project root as working directory.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/LeaderboardStub.java", "0").start();
		// readLine blocks until the server prints its port after starting, so the properties are
		// set only once it listens.
		String port = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		// The base has no scheme, while the time URL is a full URL.
		System.setProperty("leaderboards.base", "127.0.0.1:" + port + "/service");
		System.setProperty("leaderboards.time.url", "http://127.0.0.1:" + port + "/time.asp");
	}

	@Override
	protected void after() {
		stub.destroy();
	}
}
