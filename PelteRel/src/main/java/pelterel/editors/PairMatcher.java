package pelterel.editors;

import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;

/**
 * Matches the parentheses and square brackets of SOUL queries.
 */
public class PairMatcher extends DefaultCharacterPairMatcher {

	/**
	 * Characters are listed as opener then closer, so ( pairs with ) and [ with ].
	 */
	public PairMatcher() {
		super(new char[] { '(', ')', '[', ']' });
	}

}
