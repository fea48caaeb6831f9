package pelterel;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import barista.BaristaPlugin;

/**
 * The activator has started in the workbench and holds the Barista proxy; images are cached.
 */
public class PelteRelTest {

	@Test
	public void activatorHoldsProxyAndCachesImages() {
		assertNotNull(PelteRel.getDefault());
		assertSame(BaristaPlugin.getProxy(), PelteRel.getDefault().getProxy());
		// Asking twice for the same path yields the identical Image object, so each image is
		// loaded once and then reused.
		assertSame(PelteRel.getImage("icons/baristaS.png"), PelteRel.getImage("icons/baristaS.png"));
	}

}
