/*
 * Stand-in for Barista's plug-in class: the real one is part of Barista/JavaConnect, reached in a Smalltalk process,
 * and can not be had here. Only the members that PelteRel calls.
 */
package barista;

public class BaristaPlugin {

	private static final BaristaPlugin plugin = new BaristaPlugin();

	private static final SmalltalkProxy proxy = new SmalltalkProxy();

	public static BaristaPlugin getDefault() {
		return plugin;
	}

	public static SmalltalkProxy getProxy() {
		return proxy;
	}

}
