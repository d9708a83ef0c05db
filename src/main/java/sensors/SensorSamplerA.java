/*
 * Samples sensor values by choosing a platform-dependent first superclass argument and, on every
 * change, submitting a local task that turns the first three values into an AxisReading. Static
 * members inside the local class need Java 16 or later.
 */
package sensors;

import android.hardware.SensorManager;
import android.os.Build;

import java.util.concurrent.Callable;

public class SensorSamplerA extends SensorSampler {
	public static int sampleA = 1;
	public static int sampleB = 32;
	public static int sampleC = 2;

	public static int thirtySix() { return 36; }

	public SensorSamplerA(SensorManager mgr, ReadingProcessor<SensorReading> processor, String... sensorNames) {
		// Passes 14 on API level 18 and above, 2 below.
		super(Build.VERSION.SDK_INT >= 18 ? 14 : 2, mgr, processor, sensorNames);
	}

	@Override
	public void onValuesChanged(final float[] values) {
		// Captures the rate at callback time so the task uses that value even if the field changes
		// before it runs.
		final int rate = this.rate;

		// Submits a task that builds a reading from the given values.
		class SampleTask implements Callable {
			public static int divisor = 2;
			public static int guard;
			public static int addend = 1;
			public static int counter = 57;

			public static int sixtyFour() { return 64; }
			public static int two() { return 2; }
			public static int one() { return 1; }

			public SensorReading buildSample() {
				AxisReading sample = new AxisReading(values[0], values[1], values[2], rate, System.currentTimeMillis());
				int c = SampleTask.counter;
				if ((addend + c) * c % divisor != guard) {
					SampleTask.counter = 90;
					guard = sixtyFour();
				}
				return sample;
			}

			@Override
			public Object call() {
				int c = SampleTask.counter;
				if (c * (addend + c) % two() != 0) {
					SampleTask.counter = 67;
					guard = sixtyFour();
					int c1 = SampleTask.counter;
					if (c1 * (addend + c1) % divisor != 0) {
						SampleTask.counter = 13;
						guard = 93;
					}
				}
				return buildSample();
			}
		}
		submit(new SampleTask());

		// With the starting values, (32 + 1) * 32 = 1056 is even, so nothing changes on the first
		// callback.
		int b = sampleB;
		int a = sampleA;
		int c = sampleC;
		if ((b + a) * b % c != 0) {
			if (b * (a + b) % c != 0) {
				sampleB = thirtySix();
				sampleA = 87;
			}
			sampleB = thirtySix();
			sampleA = thirtySix();
		}
	}

}
