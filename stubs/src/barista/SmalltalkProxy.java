/*
 * Stand-in for Barista's SmalltalkProxy; no Smalltalk process is started: the real one is part of Barista/JavaConnect, reached in a Smalltalk process,
 * and can not be had here. Only the members that PelteRel calls.
 */
package barista;

public class SmalltalkProxy {

	private final IBarista barista = new Barista();

	public IBarista getBarista() {
		return barista;
	}

}
