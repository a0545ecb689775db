package com.quabelix.ui;

import com.quabelix.io.LogManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * Utilities to link a SwingWorker to the user interface.<br>
 * Mainly to update progress and result.
 */
public class AsyncUIUtils {

    private AsyncUIUtils() {
        // Utils class
    }

    /**
     * Link the worker to the progression bar so it fires the event when updated.<br>
     * There is no need to call setValue() in the doInBackground(), simply call `setProgress()`
     *
     * @param worker      Swing worker
     * @param progressBar progression bar
     */
    public static void link(final SwingWorker worker, final JProgressBar progressBar) {
        worker.addPropertyChangeListener(new PropertyChangeListener() {
            private boolean finished = false;

            @Override
            public final void propertyChange(PropertyChangeEvent pce) {
                if ("progress".equals(pce.getPropertyName())) {
                    int value = (int) pce.getNewValue();
                    // Progress events are delivered asynchronously and can arrive after
                    // completion. Without this flag, a late event would pull the bar back below
                    // 100.
                    if (!finished) // Need to check for extra call after done
                    {
                        progressBar.setValue(value);
                    }
                } else if ("message".equals(pce.getPropertyName())) {
                    String text = (String) pce.getNewValue();
                    progressBar.setString(text);
                } else if ("done".equals(pce.getPropertyName()) || "state".equals(pce.getPropertyName()) && worker.getState() == SwingWorker.StateValue.DONE) {
                    finished = true;
                    progressBar.setString("");
                    progressBar.setValue(100);
                }
            }
        });
    }

    /**
     * Get the value produced by the worker using the get() or {@code null} if worker not done
     *
     * @param <T>    Object produced
     * @param worker worker
     * @return produced value
     */
    public static <T> T getValue(SwingWorker<T, ?> worker) {
        // get() here never blocks, because it is only reached once the worker is done.
        if (worker.isDone() && !worker.isCancelled()) {
            try {
                return worker.get();
            } catch (Exception e) {
                LogManager.logError(e);
            }
        }
        return null;
    }

    /**
     * Add change listener checking the result to be done
     *
     * @param worker   Swing worker
     * @param whenDone call when value ready
     * @param <T>      result type
     */
    public static <T> void whenDone(SwingWorker<T, ?> worker, Consumer<T> whenDone) {
        worker.getPropertyChangeSupport().addPropertyChangeListener("state", evt -> {
            // The event's new value is the state that changed; the worker may be done already.
            if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
                T value = getValue(worker);
                // A null result is not passed on. A task that legitimately returns null, is
                // cancelled, or fails never reaches the consumer.
                if (value != null) {
                    whenDone.accept(value);
                }
            }
        });
    }

    /**
     * Process the background task. The method returns the SwingWorker created running the task
     *
     * @param <T>            the type of task result
     * @param backgroundTask The background task
     * @param whenDone       consumer called when the task is done
     * @return the worker running the background task
     */
    public static <T> SwingWorker<T, ?> processInBackground(SupplierWithException<T> backgroundTask, Consumer<T> whenDone) {
        SwingWorker<T, ?> syncWorker = new SwingWorker<T, Object>() {
            @Override
            protected final T doInBackground() throws Exception {
                return backgroundTask.get();
            }
        };
        // The listener must be attached before execute, or a fast task could reach DONE before
        // anyone listens.
        whenDone(syncWorker, whenDone);
        syncWorker.execute();
        return syncWorker;
    }

    /**
     * Process the background task. The method returns the SwingWorker created running the task
     *
     * @param <T>            the type of task result
     * @param backgroundTask The background task
     * @param whenDone       consumer called when the task is done
     * @param onFailure      consumer called when exception is thrown
     * @return the worker running the background task
     */
    public static <T> SwingWorker<T, ?> processInBackground(SupplierWithException<T> backgroundTask, Consumer<T> whenDone, Consumer<Exception> onFailure) {
        SwingWorker<T, ?> syncWorker = new SwingWorker<T, Object>() {
            @Override
            protected final T doInBackground() throws Exception {
                return backgroundTask.get();
            }

            @Override
            protected final void done() {
                try {
                    T result = get();
                    whenDone.accept(result);
                } catch (Exception e) {
                    // get() wraps a task failure in ExecutionException, and cancellation throws
                    // CancellationException. An exception thrown by whenDone itself also lands
                    // here.
                    onFailure.accept(e);
                }
            }
        };
        syncWorker.execute();
        return syncWorker;
    }

    /**
     * Function throwing check/runtime exceptions
     */
    public interface SupplierWithException<T> {
        /**
         * Run some code
         *
         * @return Object created
         * @throws Exception if thrown
         */
        T get() throws Exception;
    }
}
