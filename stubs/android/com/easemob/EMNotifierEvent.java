// Stand-in for the Easemob chat SDK class com.easemob.EMNotifierEvent (the real SDK can't be had).
package com.easemob;

/**
 * One event handed to an EMEventListener: its kind and the object it is about (for
 * EventNewMessage, the EMMessage that arrived).
 */
public class EMNotifierEvent {

	public enum Event {
		EventNewMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
