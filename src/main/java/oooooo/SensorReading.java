package oooooo;

/**
 * A value produced by a SensorSampler.
 */
public interface SensorReading {
}
