/*
 * Runs a subclass's computeInBackground on a SwingWorker thread when the action fires, then passes
 * the result to computationDone, or the exception to computationFailed, from done on the event
 * thread. perform returns true as soon as the worker is queued. So the timing and success that the
 * base class logs cover only the launch, not the computation. A shared Progress object tracks the
 * state: STARTED on entry, FAILED on exception, and FINISHED otherwise, unless the state is
 * already STOPPED or FAILED.
 */
package com.quabelix.actions;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

import javax.swing.SwingWorker;

/**
 * Action that computes data asynchronously.
 * 
 * @param <T>
 *            The type of the data returned.
 */
public abstract class AsyncAction<T> extends DefaultAction {

    enum State {
        NOT_STARTED, STARTED, PAUSED, STOPPED, FINISHED, FAILED
    };

    private Progress progress = new Progress();

    protected AsyncAction(Model model, String name) {
        super(model, name);
    }

    @Override
    protected boolean perform(ActionEvent ae) throws Exception {
        final SwingWorker<T, Progress> worker = new SwingWorker<>() {

            @Override
            protected final T doInBackground() throws Exception {
                progress.changeState(AsyncAction.State.STARTED);
                T value = null;
                Exception exception = null;
                try {
                    value = computeInBackground();
                } catch (Exception ex) {
                    exception = ex;
                    progress.changeState(AsyncAction.State.FAILED);
                }
                // A STOPPED state set by other code during the computation is kept rather than
                // overwritten with FINISHED.
                if (progress.state != AsyncAction.State.STOPPED && progress.state != AsyncAction.State.FAILED) {
                    progress.changeState(AsyncAction.State.FINISHED);
                }
                if (exception != null) {
                    // The exception is rethrown so that get() in done() throws and the failure
                    // reaches computationFailed.
                    throw exception;
                }
                return value;
            }

            @Override
            protected final void done() {
                try {
                    T value = get();
                    computationDone(value);
                } catch (Exception ex) {
                    // get() wraps a background exception in an ExecutionException, so ex here is
                    // that wrapper and not the original exception.
                    computationFailed(ex);
                }
            }
        };
        worker.execute();
        return true;
    }

    protected abstract T computeInBackground() throws Exception;

    protected void computationDone(T value) {

    }

    protected void computationFailed(Exception ex) {
        LogManager.logError(ex);
    }

    public Progress getProgress() {
        return progress;
    }

    public class Progress {

        private State state = State.NOT_STARTED;

        /**
         * Get the percentage of work done. Return -1 for indeterminate progress.
         * 
         * @return a percentage from 0 to 100 or -1
         */
        public int getPercentage() {
            // Always returns -1, so progress is always indeterminate in this class.
            return -1;
        }

        /**
         * Change the state of the action.
         * 
         * @param newState
         *            the new state
         */
        public void changeState(State newState) {
            state = newState;
        }

        public State getState() {
            return state;
        }
    }

}
