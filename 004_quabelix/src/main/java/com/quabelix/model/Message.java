/*
 * A mutable holder for a message known by its id, with its text, the Swing actions offered with
 * it, and timestamp lists for when it was shown, closed and acted on. Only the id is set by the
 * constructor, and every other field stays null until its setter runs. The getters return the
 * stored lists themselves, without copying them.
 */
package com.quabelix.model;

import java.util.List;

import javax.swing.Action;

public class Message {

	private String messageId;
	private String text;
	private List<Action> actions;
	private List<Long> shownTimes;
	private List<Long> closeTimes;
	private List<Long> actionTimes;

	public Message(String id) {
		messageId = id;
	}

	public String getId() {
		return messageId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<Long> getShownTimes() {
		return shownTimes;
	}

	public void setShownTimes(List<Long> shownTimes) {
		this.shownTimes = shownTimes;
	}

	public List<Long> getCloseTimes() {
		return closeTimes;
	}

	public void setCloseTimes(List<Long> closeTimes) {
		this.closeTimes = closeTimes;
	}

	public List<Long> getActionTimes() {
		return actionTimes;
	}

	public void setActionTimes(List<Long> actionTimes) {
		this.actionTimes = actionTimes;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

}
