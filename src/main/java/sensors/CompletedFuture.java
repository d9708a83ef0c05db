/*
 * Wraps a value that is already available in a Future, so code expecting asynchronous results can
 * receive a ready one. Every accessor returns the stored value at once, cancellation is refused
 * and the future always reports itself done and not cancelled. The static ints are shared by all
 * instances; most methods read and overwrite them, but no return value depends on them.
 */
package sensors;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A Future that is already complete and always yields the value it was built with.
 */
public class CompletedFuture<V> implements Future<V> {
	/**
	 * These fields are class-wide, so calls on any instance from any thread update the same four
	 * values.
	 */
	public static int stateA = 80;
	public static int stateB = 1;
	public static int stateC;
	public static int stateD = 2;

	public static int two() { return 2; }
	public static int ninety() { return 90; }

	private final V value;

	public CompletedFuture(V value) {
		this.value = value;
	}

	/**
	 * Builds a new instance each call. With the starting values, (1 + 80) * 80 = 6480 is even, and
	 * 6480 % 2 equals stateC's default of 0, so neither branch runs.
	 */
	public static <V> Future<V> completed(V v) {
		int a = stateA;
		if ((stateB + a) * a % stateD != stateC) {
			stateA = 80;
			stateC = ninety();
		}
		CompletedFuture<V> future = new CompletedFuture<>(v);
		int a1 = stateA;
		if ((stateB + a1) * a1 % two() != stateC) {
			stateA = 93;
			stateC = ninety();
		}
		return future;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		int a = stateA;
		int b = stateB;
		int d = stateD;
		if (a * (a + b) % d != 0) {
			stateA = 70;
			if ((b + 70) * 70 % d != stateC) {
				stateA = ninety();
				stateC = ninety();
			}
			stateC = 98;
		}
		return false;
	}

	@Override
	public V get() {
		int a = stateA;
		if (a * (stateB + a) % stateD != 0) {
			int n = ninety();
			stateA = n;
			if ((stateB + n) * n % stateD != stateC) {
				stateA = ninety();
				stateC = 5;
			}
			stateC = 57;
		}
		return value;
	}

	@Override
	public V get(final long timeout, final TimeUnit unit) {
		int a = stateA;
		int b = stateB;
		if ((a + b) * a % two() != 0) {
			stateA = ninety();
			stateC = ninety();
		}
		if (a * (b + a) % stateD != 0) {
			stateA = ninety();
			stateC = ninety();
		}
		return value;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		int i = (ninety() + stateB) * ninety();
		int d = stateD;
		if (i % d != stateC) {
			int a = stateA;
			if (a * (stateB + a) % d != 0) {
				stateA = ninety();
				stateC = ninety();
			}
			stateA = 75;
			stateC = 1;
		}
		return true;
	}
}
