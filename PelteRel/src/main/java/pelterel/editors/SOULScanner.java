/*
 * Older rule-based colouring for SOUL text, marked deprecated; the viewer configuration uses
 * BaristaSOULScanner instead. It must be built on the UI thread, since the colours come from
 * Display.getCurrent(). Its three rules are tried in order at each position: the keyword, a
 * ?-variable, then a bracket block.
 */
package pelterel.editors;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

@Deprecated
public class SOULScanner extends RuleBasedScanner {

	public SOULScanner() {
		Display d = Display.getCurrent();
		
		// Create the rules
		IToken sVariable= new Token(new TextAttribute(d.getSystemColor(SWT.COLOR_BLUE)));
		IToken sBlock= new Token(new TextAttribute(d.getSystemColor(SWT.COLOR_DARK_GREEN)));
		IToken sKeyword= new Token(new TextAttribute(d.getSystemColor(SWT.COLOR_DARK_RED)));
		
		// A word starts at a letter and runs until a space, so punctuation and line breaks count
		// as part of it. The keyword colour goes only to the exact word "if".
		WordRule keywords = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
					return Character.isLetter(c);
			}

			public boolean isWordPart(char c) {
				if (c == ' ')
					return false;
				else
					return true;
			}
			
		});
		
		keywords.addWord("if", sKeyword);
		
		// A variable starts with '?' and continues over Java identifier characters, as in "?x1".
		RegExpRule variable = new RegExpRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				if (c == '?')
					return true;
				else
					return false;
			}

			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
			
		});
		variable.addWord(".*", sVariable);
		
		// A block starts at '[' and runs up to, but not including, the first ',' or ']'.
		RegExpRule blocks = new RegExpRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				if (c == '[')
					return true;
				else
					return false;
			}

			public boolean isWordPart(char c) {
				if (c == ',' || c == ']')
					return false;
				else
					return true;
			}
		});
		blocks.addWord(".*", sBlock);
		
		// The keyword rule comes first, so it gets the first try at any letter-started word.
		IRule[] rules = new IRule[3];
		rules[0] = keywords;
		rules[1] = variable;
		rules[2] = blocks;
		
		setRules(rules);
	}

}
