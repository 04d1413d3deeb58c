package in.co.lanvelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import in.co.lanvelio.exceptional.Auth;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Runs each job against the stand-in server on the port that server_api_url names. The server and
 * the app's static state live as long as the test JVM, so each test starts from no session token.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		Auth.setToken(null);
	}

	/**
	 * Runs the main looper while the app's background threads and the server work, until done
	 * holds.
	 */
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for from to start an activity of the given class and starts it the way Android would.
	 */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor(type.getSimpleName(), () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			while (i != null && !i.getComponent().getClassName().equals(type.getName()))
				i = shadowOf(from).getNextStartedActivity();
			started[0] = i;
			return i != null;
		});
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
