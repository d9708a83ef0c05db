package sensors;

/**
 * A value produced by a SensorSampler.
 */
public interface SensorReading {
}
