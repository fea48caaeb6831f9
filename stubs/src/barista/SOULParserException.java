/*
 * Stand-in for Barista's SOULParserException: the real one is part of Barista/JavaConnect, reached in a Smalltalk process,
 * and can not be had here. Only the members that PelteRel calls.
 */
package barista;

import org.dmp.javaconnect.WrappedSmalltalkException;

public class SOULParserException extends WrappedSmalltalkException {

	private static final long serialVersionUID = 1L;

	private final int position;

	public SOULParserException(String message, int position) {
		super(message);
		this.position = position;
	}

	/**
	 * @return the 0-based offset of the fault in the query
	 */
	public int getPosition() {
		return position;
	}

}
