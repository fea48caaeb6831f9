package pelterel;

import barista.BaristaPlugin;
import barista.SmalltalkProxy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class PelteRel extends AbstractUIPlugin {

	/**
	 * Cache shared by every plug-in instance, keyed by plug-in relative path; entries live until
	 * stop() disposes them.
	 */
	private static Map<String, Image> pluginImages = new HashMap<String, Image>();
	
	// The plug-in ID
	public static final String PLUGIN_ID = "PelteRel";

	// The shared instance
	private static PelteRel plugin;
	
	private SmalltalkProxy proxy;
	
	/**
	 * The constructor
	 */
	public PelteRel() {
	}

	/**
	 * The shared instance is set only after the superclass has started, so getDefault() returns
	 * null until then.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		setProxy(BaristaPlugin.getProxy());
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		// Images are disposed before the bundle stops, since SWT images hold native resources.
		clearImages();
		super.stop(context);
	}

	private void clearImages() {
		for (Image i : pluginImages.values())
			i.dispose();
		
		pluginImages.clear();
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static PelteRel getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public void setProxy(SmalltalkProxy proxy) {
		this.proxy = proxy;
	}
	
	public SmalltalkProxy getProxy() {
		return proxy;
	}
	
	public static Image getImage(String path) {
		// The first request for a path creates the image; later requests return that same
		// instance, which callers must not dispose.
		if (pluginImages.get(path) == null)
			pluginImages.put(path, getImageDescriptor(path).createImage(true));
		
		return pluginImages.get(path);
	}

}
