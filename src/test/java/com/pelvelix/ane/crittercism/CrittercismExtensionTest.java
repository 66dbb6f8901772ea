/*
 * Drives the Crittercism extension inside Robolectric through an AirHost built from the
 * extension's class name, calling its functions by name with plain Java arguments. Each test
 * checks the lines that the calls log, read back from host.events(). The first test also checks
 * what reaches the agent, by polling the app's data directory for text the agent writes. Its calls
 * must run in order, because the later checks depend on initialize having run first.
 */
package com.pelvelix.ane.crittercism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvelix.ane.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class CrittercismExtensionTest
{
	/**
	 * This value is matched both as the quoted appID value in the agent's records and in the
	 * initialization log line.
	 */
	private static final String APP_ID = "0123456789abcdef01234567";

	/** The agent is set up once per process, so its calls are checked in the order an app makes them. */
	@Test
	public void eachCallReachesTheAgent() throws Exception
	{
		AirHost host = new AirHost("com.pelvelix.ane.crittercism.CrittercismExtension");

		// The first record must show the appID, and a session_start record must follow, before the
		// user calls that depend on it.
		host.call("initialize", APP_ID);
		assertTrue(awaitRecord("\"appID\":\"" + APP_ID + "\""));
		assertTrue(awaitRecord("session_start"));

		host.call("setUsername", "ninja");
		assertTrue(awaitRecord("\"username\":\"ninja\""));

		host.call("leaveBreadcrumb", "level 3");
		// The breadcrumb is matched as the text that opens a quoted array element, not as a named
		// field.
		assertTrue(awaitRecord("[\"level 3\""));

		host.call("logHandledException", "out of coins");
		assertTrue(awaitRecord("\"reason\":\"out of coins\""));

		// The handled exception is logged in its toString form, so the message appears behind
		// java.lang.Exception.
		assertEquals(List.of("LOGGING initialization appId=" + APP_ID, "LOGGING setUsername username=ninja",
				"LOGGING leaveBreadcrumb level 3", "LOGGING logHandledException java.lang.Exception: out of coins"), host.events());
	}

	@Test
	public void enableLoggingIsLogged() throws Exception
	{
		AirHost host = new AirHost("com.pelvelix.ane.crittercism.CrittercismExtension");
		host.call("enableLogging", false);
		// With no argument, the logged value is null rather than a default.
		host.call("enableLogging");
		assertEquals(List.of("LOGGING EnableLogging=false", "LOGGING EnableLogging=null"), host.events());
	}

	@Test
	public void badArgumentIsLoggedAndNotHandedOn() throws Exception
	{
		AirHost host = new AirHost("com.pelvelix.ane.crittercism.CrittercismExtension");
		// An int where a string is read makes the FREObject reader throw its type mismatch, and
		// that text is what gets logged.
		host.call("setUsername", 7);
		host.call("leaveBreadcrumb");
		assertEquals(2, host.events().size());
		assertTrue(host.events().get(0).startsWith("LOGGING type mismatch"));
		assertFalse(host.events().get(1).contains("leaveBreadcrumb"));
		// No com.crittercism folder in the files directory shows that nothing was written for the
		// agent.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.crittercism").exists());
	}

	/** Waits up to ten seconds for a record of the agent, in its files or its preferences, holding the text. */
	private static boolean awaitRecord(String text) throws Exception
	{
		// The parent of the files directory is the app's data directory, so preference files are
		// searched as well as plain files.
		Path data = RuntimeEnvironment.getApplication().getFilesDir().getParentFile().toPath();
		// The loop runs 200 rounds of 50 ms, about ten seconds; the sleep sits in the update
		// clause, so it runs only after a round finds nothing.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			// The agent moves its records while they are read; a moved one is read on the next round.
			try (Stream<Path> walk = Files.walk(data)) {
				for (Path file : walk.filter(path -> path.toString().contains("crittercism") && Files.isRegularFile(path)).collect(Collectors.toList())) {
					// Preference XML escapes quotes as &quot;, so they are restored before
					// JSON-style text like "username":"ninja" is matched.
					if (new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("&quot;", "\"").contains(text)) {
						return true;
					}
				}
			} catch (IOException | UncheckedIOException e) {
			}
		}
		// Running out of time gives false, and the caller's assertTrue then fails.
		return false;
	}
}
