package sensors;

/**
 * Three axis values of one sensor event, with the sampler's rate and the time the reading was
 * built.
 */
public class AxisReading implements SensorReading {
	public final float x;
	public final float y;
	public final float z;
	/**
	 * rate is the sampler's value, a SensorManager delay constant or a period in microseconds.
	 */
	public final int rate;
	public final long timeMillis;

	public AxisReading(float x, float y, float z, int rate, long timeMillis) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.rate = rate;
		this.timeMillis = timeMillis;
	}
}
