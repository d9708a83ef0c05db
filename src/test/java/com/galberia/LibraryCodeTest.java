/*
 * Unit tests for the future helpers in FutureTasks and for the two sensor samplers, split by the
 * Enclosed runner into a plain JUnit class and a Robolectric class. The Futures tests give each
 * helper one future that already holds a value and one that failed with a shared IOException. They
 * read the outcome through failureOf and through queues that the callbacks fill. The Samplers
 * tests add fake sensors to Robolectric's SensorManager, build a sampler, push events at it and
 * wait on a queue that the processor fills, because the reading arrives on the sampler's worker
 * thread.
 */
package com.galberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import async.FutureTasks;
import sensors.AxisReading;
import sensors.CompletedFuture;
import sensors.ReadingProcessor;
import sensors.SensorReading;
import sensors.SensorSamplerA;
import sensors.SensorSamplerB;

/** The library code with no screen: the future helpers and the sensor samplers. */
@RunWith(Enclosed.class)
public class LibraryCodeTest {

    /** FutureTasks, fed by a CompletedFuture or by a future that failed. */
    public static class Futures {

        /**
         * A single shared instance, so assertSame can prove that the exact cause given to the
         * failing future reaches the handler, not a wrapper around it.
         */
        private static final IOException DOWN = new IOException("down");

        private static <T> Future<T> failed() {
            // completeExceptionally makes get throw an ExecutionException whose cause is DOWN,
            // which failureOf unwraps.
            CompletableFuture<T> future = new CompletableFuture<>();
            future.completeExceptionally(DOWN);
            return future;
        }

        /** Runs the returned future to its end and gives the cause it failed with, or null. */
        private static Throwable failureOf(Future<?> future) throws Exception {
            // The five-second bound turns a helper that never completes its future into a
            // TimeoutException that fails the test, instead of a hang.
            try {
                future.get(5, TimeUnit.SECONDS);
                return null;
            } catch (ExecutionException e) {
                return e.getCause();
            }
        }

        /**
         * Records calls in arrival order; results get a "then " prefix so they are told apart from
         * a Throwable, and poll on an empty queue gives null, which fails the equality check.
         */
        private static class Recorder implements FutureTasks.ResultHandler<String> {
            final BlockingQueue<Object> seen = new LinkedBlockingQueue<>();

            @Override
            public void then(String result) {
                seen.add("then " + result);
            }

            @Override
            public void err(Throwable e) {
                seen.add(e);
            }
        }

        @Test
        public void runWithHandlerGivesTheValueToThenAndTheCauseOfAFailureToErr() throws Exception {
            Recorder ok = new Recorder();
            // The returned future is run to its end before the queue is read, so the test relies
            // on then having run by the time that future completes.
            assertNull(failureOf(FutureTasks.runWithHandler(CompletedFuture.completed("value"), ok)));
            assertEquals("then value", ok.seen.poll());

            Recorder bad = new Recorder();
            assertSame(DOWN, failureOf(FutureTasks.runWithHandler(Futures.<String>failed(), bad)));
            assertSame(DOWN, bad.seen.poll());
            // err is the only call made for a failure; then must not also run.
            assertTrue(bad.seen.isEmpty());
        }

        @Test
        public void submitTransformMapsTheValueOrGivesTheCauseToOnFailure() throws Exception {
            final BlockingQueue<Throwable> failures = new LinkedBlockingQueue<>();
            FutureTasks.MappingHandler<String, Integer> length = new FutureTasks.MappingHandler<String, Integer>() {
                @Override
                public Integer apply(String input) {
                    return input.length();
                }

                @Override
                public void onFailure(Throwable err) {
                    failures.add(err);
                }
            };
            // "value" has five characters, so the mapped result is 5, and onFailure stays
            // uncalled.
            assertEquals(Integer.valueOf(5), FutureTasks.submitTransform(CompletedFuture.completed("value"), length).get(5, TimeUnit.SECONDS));
            assertTrue(failures.isEmpty());

            // On failure the returned future fails with DOWN itself, and the same cause also goes
            // to onFailure.
            assertSame(DOWN, failureOf(FutureTasks.submitTransform(Futures.<String>failed(), length)));
            assertSame(DOWN, failures.poll());
        }

        @Test
        public void submitMapMapsTheValueAndPassesAFailureOnWrapped() throws Exception {
            FutureTasks.Mapper<String, Integer> length = new FutureTasks.Mapper<String, Integer>() {
                @Override
                public Integer apply(String input) {
                    return input.length();
                }
            };
            assertEquals(Integer.valueOf(5), FutureTasks.submitMap(CompletedFuture.completed("value"), length).get(5, TimeUnit.SECONDS));

            Throwable failure = failureOf(FutureTasks.submitMap(Futures.<String>failed(), length));
            // Unlike submitTransform, the future from submitMap fails with an ExecutionException
            // wrapping DOWN, so after failureOf unwraps once, one layer is still left around the
            // cause.
            assertTrue(failure instanceof ExecutionException);
            assertSame(DOWN, failure.getCause());
        }
    }

    /** The samplers, on Robolectric's SensorManager. */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class)
    public static class Samplers {

        /**
         * Robolectric shadows the application's SensorManager, so sensors can be added and events
         * sent by hand.
         */
        private final SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        /**
         * Filled on the sampler's worker thread and read on the test thread with a timed poll; the
         * blocking queue does the hand-off.
         */
        private final BlockingQueue<SensorReading> readings = new LinkedBlockingQueue<>();
        private final ReadingProcessor<SensorReading> processor = new ReadingProcessor<SensorReading>() {
            @Override
            public void process(SensorReading reading) {
                readings.add(reading);
            }
        };

        /**
         * The sensor must be added before the sampler is built, since a SensorSampler registers
         * listeners only for the sensors listed when it is constructed; the name set here is what
         * the sampler matches.
         */
        private Sensor addSensor(int type, String name) {
            Sensor sensor = ShadowSensor.newInstance(type);
            shadowOf(sensor).setName(name);
            shadowOf(manager).addSensor(sensor);
            return sensor;
        }

        private void send(Sensor sensor, float... values) {
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        }

        /**
         * Waits up to five seconds for the next reading; the cast fails if another SensorReading
         * type arrives, and the zero delta demands exact equality.
         */
        private void assertReading(float x, float y, float z, int rate) throws InterruptedException {
            AxisReading reading = (AxisReading) readings.poll(5, TimeUnit.SECONDS);
            if (reading == null) {
                fail("no reading reached the processor");
            }
            assertEquals(x, reading.x, 0f);
            assertEquals(y, reading.y, 0f);
            assertEquals(z, reading.z, 0f);
            assertEquals(rate, reading.rate);
        }

        @Test
        public void samplerAHandsTheAxesOfAnEventFromTheNamedSensorToTheProcessor() throws Exception {
            Sensor motion = addSensor(Sensor.TYPE_ACCELEROMETER, "Motion");
            new SensorSamplerA(manager, processor, "Motion");
            send(motion, 1f, -2.5f, 9.8f);
            // The reading must carry 14 as its rate, although the test never passes a rate to the
            // sampler.
            assertReading(1f, -2.5f, 9.8f, 14);
        }

        @Test
        public void samplerBTakesItsSensorByTypeNameAndDropsAnEventWithTooFewValues() throws Exception {
            Sensor turn = addSensor(Sensor.TYPE_GYROSCOPE, "Turn");
            // Named by its type string, so it matches through getStringType even though the
            // sensor's name is Turn.
            new SensorSamplerB(manager, processor, Sensor.STRING_TYPE_GYROSCOPE);
            // One value is too few for three axes, so this event must give no reading.
            send(turn, 0.5f);
            send(turn, 0.5f, 0.25f, -1f);
            assertReading(0.5f, 0.25f, -1f, 1);
            // The empty queue after the good reading shows that the one-value event added nothing.
            assertTrue(readings.isEmpty());
        }
    }
}
