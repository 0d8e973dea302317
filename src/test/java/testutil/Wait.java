package testutil;

import java.util.function.BooleanSupplier;

/** Polls a condition until it holds or the time runs out. */
public class Wait {

	public static boolean until(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.getAsBoolean())
					return true;
			} catch (RuntimeException e) {
				// not there yet
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}
}
