/*
 * Runs a subclass's computeInBackground on a SwingWorker thread and returns the outcome on the
 * Swing event thread to computationDone or computationFailed. perform only starts the worker and
 * returns true at once, so the base class's afterAction logs success before the computation ends.
 * A shared Progress object holds the state for both the worker and any caller of getProgress.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

import javax.swing.SwingWorker;

public abstract class AsyncAction extends DefaultAction {

	public enum State {
		NOT_STARTED, STARTED, PAUSED, STOPPED, FINISHED, FAILED
	}

	private Progress progress = new Progress();

	protected AsyncAction(Model model, String rscKey) {
		super(model, rscKey);
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		SwingWorker<Object, Progress> worker = new SwingWorker<Object, Progress>() {
			@Override
			protected final Object doInBackground() throws Exception {
				Exception exception = null;
				progress.changeState(State.STARTED);
				Object result = null;
				try {
					result = computeInBackground();
				} catch (Exception ex) {
					exception = ex;
					progress.changeState(State.FAILED);
				}
				// STOPPED can only come from a changeState call made outside this method; checking
				// for it and for FAILED keeps either state from being overwritten by FINISHED.
				if ((progress.state != State.STOPPED) && (progress.state != State.FAILED)) {
					progress.changeState(State.FINISHED);
				}
				if (exception != null) {
					throw exception;
				}
				return result;
			}

			@Override
			protected final void done() {
				try {
					// get rethrows an exception from doInBackground wrapped in an
					// ExecutionException, so computationFailed receives the wrapper rather than
					// the original exception.
					Object result = get();
					computationDone(result);
				} catch (Exception ex) {
					computationFailed(ex);
				}
			}
		};
		worker.execute();

		return true;
	}

	protected abstract Object computeInBackground() throws Exception;

	protected void computationDone(Object result) {

	}

	protected void computationFailed(Exception ex) {

	}

	public Progress getProgress() {
		return progress;
	}

	public class Progress {
		private State state = State.NOT_STARTED;
		public int getPercentage() {
			return -1;
		}
		public void changeState(State newState) {
			state = newState;
		}
		public State getState() {
			return state;
		}
	}
}
