// Stand-in for the Easemob chat SDK class com.easemob.exceptions.EaseMobException (the real SDK can't be had).
package com.easemob.exceptions;

/**
 * Thrown by the chat stand-in, e.g. when a message attribute that is asked for is missing.
 */
public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
