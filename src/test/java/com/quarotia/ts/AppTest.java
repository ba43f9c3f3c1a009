/*
 * Subclasses get TestServer.get before each test and TestServer.settle after it, without writing
 * their own setup or teardown methods.
 */
package com.quarotia.ts;

import org.junit.After;
import org.junit.Before;

/** What every test class shares: the server stand-in is up before each test, and each test leaves nothing to the next. */
public abstract class AppTest {

	@Before
	public void startServer() {
		TestServer.get();
	}

	@After
	public void settle() {
		TestServer.settle();
	}
}
