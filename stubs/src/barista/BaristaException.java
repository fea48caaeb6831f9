/*
 * Stand-in for Barista's BaristaException: the real one is part of Barista/JavaConnect, reached in a Smalltalk process,
 * and can not be had here. Only the members that PelteRel calls.
 */
package barista;

import org.dmp.javaconnect.WrappedSmalltalkException;

public class BaristaException extends WrappedSmalltalkException {

	private static final long serialVersionUID = 1L;

	public BaristaException(String message) {
		super(message);
	}

}
