/*
 * Builds a sensor reading from the first three floats of a sample plus a rate and a timestamp, as
 * a Callable that SensorSamplerB submits for later execution. The static ints are shared across
 * all tasks and never change the returned reading.
 */
package sensors;

import java.util.concurrent.Callable;

public class DispatchTask implements Callable {
	public static int divisor = 2;
	public static int guard;
	public static int addend = 1;
	public static int counter = 55;

	public static int two() { return 2; }
	public static int eightyNine() { return 89; }

	public final SensorSamplerB owner;
	/**
	 * Stored as given and read only when the task runs, so at least three elements are needed and
	 * later writes to the array show up in the reading.
	 */
	public final float[] values;
	public final int rate;

	public DispatchTask(SensorSamplerB owner, float[] values, int rate) {
		this.owner = owner;
		this.values = values;
		this.rate = rate;
	}

	/**
	 * The timestamp is taken when this runs, not when the values were captured.
	 */
	public SensorReading buildEvent() {
		AxisReading event = new AxisReading(values[0], values[1], values[2], rate, System.currentTimeMillis());
		int c = counter;
		if ((addend + c) * c % two() == guard) {
			return event;
		}
		counter = 95;
		guard = 80;
		if ((addend + 95) * 95 % divisor != 80) {
			counter = 39;
			guard = 98;
		}
		return event;
	}

	@Override
	public Object call() {
		// The reading is built first; the counter updates that follow cannot alter it.
		SensorReading reading = buildEvent();
		int c = counter;
		int a = addend;
		int d = divisor;
		int i = (c + a) * c % d;
		int g = guard;
		if (i != g) {
			if ((a + c) * c % d != g) {
				counter = 67;
				guard = 91;
			}
			counter = 82;
			guard = eightyNine();
		}
		return reading;
	}

}
