package sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens to the sensors whose name or type string is among sensorNames, at the given rate (a
 * SensorManager delay constant or a period in microseconds), from construction on. Each event's
 * values go to onValuesChanged; a subclass turns them into a reading with submit, which builds
 * it on a worker thread and hands it to the processor.
 */
public abstract class SensorSampler {
	protected final int rate;
	private final ReadingProcessor<SensorReading> processor;
	/**
	 * One thread, so readings are built and processed one at a time, in submit order.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public SensorSampler(int rate, SensorManager mgr, ReadingProcessor<SensorReading> processor, String... sensorNames) {
		this.rate = rate;
		this.processor = processor;
		SensorEventListener listener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				// The event belongs to the framework; copy any values needed on the worker thread
				// before this call returns.
				onValuesChanged(event.values);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		// Names match exactly, either the sensor's name or its string type such as
		// Sensor.STRING_TYPE_GYROSCOPE.
		List<String> names = Arrays.asList(sensorNames);
		// Only sensors the manager lists now are registered; a sensor added later is not.
		for (Sensor sensor : mgr.getSensorList(Sensor.TYPE_ALL)) {
			// Every matching sensor feeds the same listener, so onValuesChanged cannot tell which
			// sensor an event came from.
			if (names.contains(sensor.getName()) || names.contains(sensor.getStringType()))
				mgr.registerListener(listener, sensor, rate);
		}
	}

	/**
	 * Called on the main thread with the values of each sensor event. Does nothing here.
	 */
	public void onValuesChanged(float[] values) {
	}

	/**
	 * Runs the task on the worker thread and hands the reading it returns to the processor. A task
	 * that throws gives no reading.
	 */
	public void submit(final Callable<SensorReading> task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				SensorReading reading;
				try {
					reading = task.call();
				} catch (Exception e) {
					return;
				}
				// A null returned by the task is handed on too.
				processor.process(reading);
			}
		});
	}
}
