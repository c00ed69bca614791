/*
 * Checks that the app's crash handler, installed at application start, writes a crash-*.log file
 * into the files directory for an exception thrown on a worker thread, and then passes the
 * exception to the handler that was the default before it. The test application makes a recording
 * lambda the JVM default just before MyApplication.onCreate runs, so the crash handler keeps that
 * lambda as its predecessor. The lambda notes the thread, the exception and how many logs existed
 * at that moment. tearDown puts back both the JVM default and the handler's stored predecessor.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.exception.CrashHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The crash handler installed at start records an uncaught exception, then hands it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashHandlerTest.AppWithPreviousHandler.class)
public class CrashHandlerTest {

	/** The JVM's handlers as they were before this app's start, put back afterwards. */
	private static Thread.UncaughtExceptionHandler savedDefault;
	private static Object savedPrevious;

	/** Stands in for the handler a process has before the app starts (the one that ends it). */
	private static final Object[] handedOn = new Object[3];

	public static class AppWithPreviousHandler extends MyApplication {
		@Override
		public void onCreate() {
			savedDefault = Thread.getDefaultUncaughtExceptionHandler();
			savedPrevious = ReflectionHelpers.getField(CrashHandler.getInstance(), "mDefaultHandler");
			// The array is static, so it is cleared at each start to drop what an earlier run
			// captured.
			handedOn[0] = handedOn[1] = handedOn[2] = null;
			Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
				handedOn[0] = thread;
				handedOn[1] = ex;
				// The log count at hand-off time; a value of 1 shows the log was written before
				// the exception was passed on.
				handedOn[2] = crashLogs().length;
			});
			// The lambda has to be the default when the superclass start runs, because that start
			// installs the crash handler, which then hands on to the lambda.
			super.onCreate();
		}
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setField(CrashHandler.getInstance(), "mDefaultHandler", savedPrevious);
		Thread.setDefaultUncaughtExceptionHandler(savedDefault);
	}

	@Test
	public void uncaughtExceptionIsRecordedThenHandedOn() throws Exception {
		// Shows that the start replaced the lambda with the crash handler as the JVM default.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom in the worker");
		}, "worker-1");
		worker.start();
		// join returns only once the worker has finished, and its uncaught-exception handling runs
		// before that, so the log and the hand-off are complete here.
		worker.join();

		File[] logs = crashLogs();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("thread: worker-1"));
		assertTrue(log, log.contains("java.lang.IllegalStateException: boom in the worker"));
		assertSame(worker, handedOn[0]);
		assertEquals("boom in the worker", ((Throwable) handedOn[1]).getMessage());
		assertEquals("recorded before handing on", 1, handedOn[2]);
	}

	private static File[] crashLogs() {
		return RuntimeEnvironment.getApplication().getFilesDir()
				.listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".log"));
	}
}
