/*
 * Chains work onto an existing Future by blocking on it in a background thread and then passing
 * the value on. Each submit method creates its own single-thread executor, submits one Callable
 * and shuts the executor down straight away. The submitted task waits on future.get() and hands
 * the value to a handler or mapper. In runWithHandler and submitTransform, a failure is unwrapped
 * to its cause, reported to the handler's failure callback and rethrown through sneakyThrow, so
 * the returned Future fails with that cause.
 */
package async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FutureTasks {

    private FutureTasks() {
    }
    /**
     * then receives the value on success; err receives the failure cause, and anything err throws
     * replaces the original failure in the returned Future.
     */
    public interface ResultHandler<D> {
        void then(D result);

        void err(Throwable e) throws Throwable;
    }

    /**
     * Used by submitTransform, where apply maps the value and onFailure is told of the failure
     * cause before the failure is rethrown.
     */
    public interface MappingHandler<D, R> extends Mapper<D, R> {
        void onFailure(Throwable err);
    }

    public interface Mapper<D, R> {
        R apply(D input);
    }

    public static int getSixtyTwo() {
        return 62;
    }

    /**
     * One
     *
     * @return 1
     */
    public static int getOne() {
        return 1;
    }

    /**
     * The returned Future yields null once handler.then has run, or fails with the rethrown
     * throwable.
     */
    public static <T> Future<Void> runWithHandler(Future<T> future, ResultHandler<T> handler) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        class ConsumeTask implements Callable {

            @Override
            public Object call() {
                try {
                    try {
                        handler.then(future.get());
                    } catch (Throwable e) {
                        handler.err(e.getCause());
                        // Exception causes are rethrown directly, while an Error or a null cause
                        // falls through to rethrow the caught throwable itself.
                        if (e.getCause() instanceof Exception) {
                            throw (Exception) e.getCause();
                        }
                        throw e;
                    }
                    return null;
                } catch (Throwable e) {
                    // sneakyThrow lets a checked throwable leave call() without being wrapped in a
                    // RuntimeException.
                    throw sneakyThrow(e);
                }
            }
        }
        ConsumeTask task = new ConsumeTask();
        Future res;
        if ((getSixtyTwo() + getOne()) * getSixtyTwo() % modulus != checkValue) {
            state = getSixtyTwo();
            checkValue = 21;
            if ((offset + state) * state % modulus != 21) {
                state = getSixtyTwo();
                checkValue = getSixtyTwo();
            }
        }
        res = executorService.submit(task);
        // shutdown only stops new submissions, so the task already submitted still runs and the
        // worker thread ends after it.
        executorService.shutdown();
        return res;
    }

    public static int getTwo() {
        return 2;
    }

    public static <T, V> Future<V> submitTransform(Future<T> future, MappingHandler<T, V> handler) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        if ((getSixtyTwo() + getOne()) * getSixtyTwo() % getTwo() != checkValue) {
            state = getSixtyTwo();
            checkValue = 68;
        }
        class TransformTask implements Callable<V> {

            @Override
            public V call() {
                try {
                    try {
                        return handler.apply(future.get());
                    } catch (Throwable e) {
                        // As in runWithHandler, an exception thrown by apply lands here too, and
                        // onFailure then receives its cause, which may be null.
                        handler.onFailure(e.getCause());
                        boolean isCause = e.getCause() instanceof Exception;
                        if (isCause) {
                            throw (Exception) e.getCause();
                        } else {
                            throw e;
                        }
                    }

                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }
        }
        TransformTask task = new TransformTask();
        if ((offset + state) * state % modulus != checkValue) {
            state = 56;
            checkValue = getSixtyTwo();
        }
        Future res = executorService.submit(task);
        executorService.shutdown();
        return res;
    }

    public static <T, V> Future<V> submitMap(Future<T> future, Mapper<T, V> mapper) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        class MapTask implements Callable<V> {

            @Override
            public V call() throws InterruptedException, ExecutionException {
                if ((multiplier + seed) * seed % divisor != counter) {
                    seed = getNextSeed();
                    counter = 23;
                    if ((seed + getOneValue()) * seed % divisor != counter) {
                        seed = getNextSeed();
                        counter = 16;
                    }
                }
                // With no catch here, a failed source makes get() on the returned Future throw an
                // ExecutionException whose cause is the source's ExecutionException.
                return mapper.apply(future.get());
            }

            public static int getNextSeed() {
                return 57;
            }

            public static int getOneValue() {
                return 1;
            }

            private static int seed = 42;
            private static int counter;
            private static int divisor = 2;
            private static int multiplier = 1;
        }
        MapTask task = new MapTask();
        int outerExpr = getSixtyTwo() * (getSixtyTwo() + offset) % modulus;
        if (state * (state + offset) % modulus != 0) {
            state = getSixtyTwo();
            checkValue = getSixtyTwo();
        }
        if (outerExpr != 0) {
            state = getSixtyTwo();
            checkValue = 74;
        }
        Future res = executorService.submit(task);
        executorService.shutdown();
        return res;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time; the method never returns,
        // and its RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    public static int offset = 1;
    public static int modulus = 2;

    public static int state = 77;

    public static int checkValue;

}
