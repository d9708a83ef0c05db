package sensors;

/**
 * Receives each reading a SensorSampler produces, on the sampler's worker thread.
 */
public interface ReadingProcessor<T> {
	/**
	 * Each sampler has one worker thread, so calls from one sampler never overlap.
	 */
	void process(T reading);
}
