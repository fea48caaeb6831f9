/*
 * Stand-in for JavaConnect's WrappedSmalltalkException: the real one is part of Barista/JavaConnect, reached in a Smalltalk process,
 * and can not be had here. Only the members that PelteRel calls.
 */
package org.dmp.javaconnect;

/**
 * An error raised on the Smalltalk side.
 */
public class WrappedSmalltalkException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrappedSmalltalkException(String message) {
		super(message);
	}

}
