package pelterel.util;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Highlighting tokens for the token ids of Barista's scanner, made once and shared.
 */
public class SOULTokens {

	/**
	 * These tokens are created on first use of the class and need the default Display. They hold
	 * system colors, which must not be disposed.
	 */
	private static final IToken sKeyword = token(SWT.COLOR_DARK_RED);
	private static final IToken sVariable = token(SWT.COLOR_BLUE);
	private static final IToken sLiteral = token(SWT.COLOR_DARK_GREEN);
	/**
	 * A token whose data is null carries no text attribute, so its text keeps the default style.
	 */
	private static final IToken sDefault = new Token(null);

	private static IToken token(int color) {
		return new Token(new TextAttribute(Display.getDefault().getSystemColor(color)));
	}

	public static IToken getTokenFor(int id) {
		switch (id) {
		case 1: // keyword
			return sKeyword;
		case 21: // variable
			return sVariable;
		case 22: // number
		case 23: // string
		case 25: // block
			return sLiteral;
		default:
			return sDefault;
		}
	}

}
