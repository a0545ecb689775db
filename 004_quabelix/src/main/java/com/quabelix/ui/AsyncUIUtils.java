package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

/**
 * Utility class to run SwingWorker easier.
 */
public final class AsyncUIUtils {

    private AsyncUIUtils() {}

    /**
     * Mirrors a worker's progress, message and completion onto the bar. SwingWorker delivers these
     * property events on the event dispatch thread, so the bar can be touched directly.
     */
    public static void link(SwingWorker worker, JProgressBar progressBar) {
        worker.addPropertyChangeListener(new PropertyChangeListener() {
            // Once completion is seen, later progress events are ignored so the bar stays at 100.
            private boolean finished = false;
            @Override
            public final void propertyChange(PropertyChangeEvent pce) {
                if ("progress".equals(pce.getPropertyName())) {
                    int progress = (Integer) pce.getNewValue();
                    if (!finished) {
                        progressBar.setValue(progress);
                    }
                } else if ("message".equals(pce.getPropertyName())) {
                    // Only workers that fire a "message" property themselves reach this branch.
                    String msg = (String) pce.getNewValue();
                    progressBar.setString(msg);
                } else if ("done".equals(pce.getPropertyName()) || ("state".equals(pce.getPropertyName()) && worker.getState() == SwingWorker.StateValue.DONE)) {
                    finished = true;
                    progressBar.setString("");
                    progressBar.setValue(100);
                }
            }
        });
    }

    /** When the worker is not done, simply returns null, otherwise, return the value.
     * This keeps the UI responsive and prevents the worker from blocking the UI.
     * @param worker the worker giving the value
     * @return the value or null if no value yet
     */
    public static <T> T getValue(SwingWorker<T, ?> worker) {
        // A cancelled worker would throw CancellationException from get(), so it is treated like
        // an unfinished one. Because isDone() is checked first, get() never blocks here.
        if (!worker.isDone() || worker.isCancelled()) {
            return null;
        } else {
            try {
                return worker.get();
            } catch (Exception ex) {
                // A failed task is logged and yields null, so callers cannot tell a failure from a
                // null result.
                LogManager.logError(ex);
            }
        }
        return null;
    }

    /**
     * Consume the value when the worker is done.
     * @param worker The SwingWorker to wait for.
     * @param whenDone A consumer getting the value of the worker when done.
     */
    @SuppressWarnings("unchecked")
    public static <T> void whenDone(SwingWorker<T, ?> worker, Consumer<T> whenDone) {
        // An already finished worker calls the consumer at once, on the caller's thread. Null
        // results never reach the consumer.
        if (worker.getState() == SwingWorker.StateValue.DONE) {
            T value;
            if ((value = getValue(worker)) != null) {
                whenDone.accept(value);
            }
            return;
        }
        PropertyChangeSupport pcs = worker.getPropertyChangeSupport();
        // Only the "state" property is watched; the consumer runs when that change reports DONE.
        pcs.addPropertyChangeListener("state", event -> {
            if (worker.getState() == SwingWorker.StateValue.DONE) {
                T value;
                if ((value = getValue(worker)) != null) {
                    whenDone.accept(value);
                }
            }
        });
    }

    /**
     * Run a supplier with exception in a background thread.
     * When the background task is completed, run the consumer in the event dispatch thread.
     * @param backgroundTask The task to run in background.
     * @param whenDone A consumer getting the value of the worker to run in the UI thread when done.
     * @return the running SwingWorker
     */
    @SuppressWarnings("unchecked")
    public static <T> SwingWorker<T, ?> processInBackground(SupplierWithException<T> backgroundTask, Consumer<T> whenDone) {
        // The consumer gets only non-null results; failures are logged by getValue and the
        // consumer is skipped.
        SwingWorker<T, ?> worker = new SwingWorker<T, Object>() {
            @Override
            protected final T doInBackground() throws Exception {
                return backgroundTask.get();
            }
        };
        // The listener is attached before execute() so the transition to DONE cannot happen first.
        whenDone(worker, whenDone);
        worker.execute();
        return worker;
    }

    public interface SupplierWithException<T> {
        T get() throws Exception;
    }

    /**
     * Run a supplier with exception in a background thread.
     * When the background task is completed, run the consumer in the event dispatch thread.
     * @param backgroundTask The task to run in background.
     * @param whenDone A consumer getting the value of the worker to run in the UI thread when done.
     * @param onError A consumer to run in the UI thread when an exception occurs.
     * @return the running SwingWorker
     */
    @SuppressWarnings("unchecked")
    public static <T> SwingWorker<T, ?> processInBackground(SupplierWithException<T> backgroundTask, Consumer<T> whenDone, Consumer<Exception> onError) {
        SwingWorker<T, ?> worker = new SwingWorker<T, Object>() {
            @Override
            protected final T doInBackground() throws Exception {
                return backgroundTask.get();
            }

            @Override
            protected final void done() {
                // done() runs on the event dispatch thread. Unlike the overload above, null
                // results are passed on, and an exception thrown by whenDone also goes to onError.
                try {
                    T value = get();
                    whenDone.accept(value);
                } catch (Exception exception) {
                    notifyError(exception, onError);
                }
            }
        };
        worker.execute();
        return worker;
    }

    /**
     * A cause that is an Error is not unwrapped; the ExecutionException itself is passed on.
     */
    private static void notifyError(Exception ex, Consumer<Exception> consumer) {
        // For an exception in the background an ExecutionException is thrown
        // we extract the initial checked exception
        if (ex instanceof ExecutionException && ex.getCause() instanceof Exception) {
            consumer.accept((Exception) ex.getCause());
        } else {
            consumer.accept(ex);
        }
    }

    /**
     * Run a supplier with exception in a background thread.
     * The progress bar is shown after 1/2 sec in an internal frame of the main frame.
     * When the background task is completed or cancelled, run the consumer in the event dispatch thread.
     * @param backgroundTask The task to run in background.
     * @param whenDone A consumer getting the value of the worker to run in the UI thread when done.
     * @param title The title of the action for the progress window and log messages
     * @param onError A consumer to run in the UI thread when an exception occurs.
     * @param onStop A runnable to run in the UI thread when stop is requested.
     * @return the SwingWorker running
     */
    @SuppressWarnings("unchecked")
    public static <T> SwingWorker<T, ?> executeWithProgressBar(SupplierWithException<T> backgroundTask, Consumer<T> whenDone, Consumer<Exception> onError, Runnable onStop, String title) {
        // The panel exists before the worker because done() closes it, even when it was never
        // shown.
        ProgressPanel progressPanel = new ProgressPanel(onStop);
        SwingWorker<T, ?> worker = new SwingWorker<T, Object>() {
            @Override
            protected final T doInBackground() throws Exception {
                return backgroundTask.get();
            }

            @Override
            protected final void done() {
                progressPanel.close();
                try {
                    T value = get();
                    whenDone.accept(value);
                } catch (CancellationException | InterruptedException ex) {
                    LogManager.logInfo(title + " task cancelled.");
                } catch (Exception ex) {
                    // The ExecutionException is passed as is, not unwrapped as notifyError does.
                    onError.accept(ex);
                }
            }
        };
        worker.execute();

        // The panel appears only if the task is still running after 500 ms, so short tasks never
        // open a frame. show() runs on the event dispatch thread and checks the state again,
        // because the task can finish in between.
        Runnable task = () -> {
            try {
                Thread.sleep(500);
                if (worker.getState() == SwingWorker.StateValue.STARTED) {
                    SwingUtilities.invokeLater(() -> progressPanel.show(title, worker));
                }
            } catch (Exception ex) {
                LogManager.logError(ex);
            }
        };
        Thread thread = new Thread(task, "Thread progress bar " + title);
        thread.start();
        return worker;
    }

    private static final class ProgressPanel extends JPanel {
        private Runnable stopAction;
        private JButton stopButton;
        private JInternalFrame frame;

        ProgressPanel(Runnable stopAction) {
            this.stopAction = stopAction;
        }

        /**
         * The content is built only when shown, on the event dispatch thread.
         */
        final void show(String title, SwingWorker worker) {
            // The focus owner is captured before the frame opens and given back afterwards.
            Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            setLayout(new FlowLayout(FlowLayout.LEADING));
            JProgressBar progressBar = new JProgressBar();
            progressBar.setIndeterminate(true);
            add(progressBar);
            stopButton = IconFontSwing.buildButton(GoogleMaterialDesignIcons.STOP);
            if (stopAction != null) {
                stopButton.addActionListener(event -> stopAction.run());
            }
            // A non-focusable stop button keeps focus on the component restored below.
            stopButton.setFocusable(false);
            add(stopButton);
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // Stop runs the optional stopAction and also cancels the worker with interruption.
            stopButton.addActionListener(evt -> {
                worker.cancel(true);
            });
            putClientProperty("Window.Title", title);
            // The action could be finished by now
            if (worker.getState() == SwingWorker.StateValue.STARTED) {
                frame = UIUtils.showInternalFrame(this, Model.FIRST_MODEL.getApp().getMainFrame().getRootPane());
                // Fix the focus after the frame is opened
                if (comp != null) {
                    comp.requestFocus();
                }
                // if worker was canceled while we were showing the frame,
                // it is too late for the listener to trigger. Hide it.
                if (worker.getState() == SwingWorker.StateValue.DONE) {
                    // close() already ran while frame was still null, so this is the only place
                    // the frame can be disposed.
                    frame.dispose();
                }
            }
        }

        final void close() {
            // frame stays null when the panel was never shown, which makes close a no-op.
            if (frame != null) {
                frame.dispose();
            }
        }
    }

    /**
     * Run onTrue after the condition is true
     * @param condition callback to get the status of the condition
     * @param onTrue runnable to run when condition is true
     */
    public static void waitFor(Supplier<Boolean> condition, Runnable onTrue) {
        // A wait of 0 means no time limit.
        waitFor(condition, onTrue, 0);
    }

    /**
     * Run onTrue after the condition is true
     * @param condition callback to get the status of the condition
     * @param onTrue runnable to run when condition is true
     * @param waitMillis if greater than 0, waits only for this period of time
     */
    public static void waitFor(Supplier<Boolean> condition, Runnable onTrue, final long waitMillis) {
        // The condition is polled every 10 ms on a background thread, not on the event dispatch
        // thread. onTrue runs on the event dispatch thread whether the condition became true, the
        // wait timed out, or the condition threw. For example, a wait of 1000 gives up after about
        // 1000 ms plus one poll.
        final long startTime = System.currentTimeMillis();
        final SwingWorker worker = new SwingWorker() {
            @Override
            protected final Object doInBackground() throws Exception {
                while (!condition.get()) {
                    Thread.sleep(10);
                    if (waitMillis > 0 && System.currentTimeMillis() - startTime > waitMillis) {
                        break;
                    }
                }
                return null;
            }

            @Override
            protected final void done() {
                onTrue.run();
            }
        };
        worker.execute();
    }
}
