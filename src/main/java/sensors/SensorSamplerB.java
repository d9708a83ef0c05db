/*
 * Passes 1 as the first superclass argument and, for every values change, submits a DispatchTask
 * holding this sampler, the values array and the current rate.
 */
package sensors;

import android.hardware.SensorManager;

public class SensorSamplerB extends SensorSampler {
	public static int addend = 1;
	public static int sampleCount = 30;
	public static int pendingFlag;
	public static int modulus = 2;

	public static int two() { return 2; }

	public SensorSamplerB(SensorManager mgr, ReadingProcessor<SensorReading> processor, String... sensorNames) {
		super(1, mgr, processor, sensorNames);
	}

	@Override
	public void onValuesChanged(final float[] values) {
		int count = sampleCount;
		if ((addend + count) * count % two() != 0) {
			sampleCount = 92;
			pendingFlag = 95;
		}
		if ((count + addend) * sampleCount % modulus != pendingFlag) {
			sampleCount = 19;
			pendingFlag = 67;
		}
		// Read now so the task keeps the rate in force at this callback.
		int rate = this.rate;
		DispatchTask task = new DispatchTask(this, values, rate);
		submit(task);
	}

}
