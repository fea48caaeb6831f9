/*
 * Scans one word with the detector and tries the added expressions in insertion order, so an
 * earlier expression wins when two match; on a miss it rewinds the scanner to where evaluate
 * began, so the next rule sees the same characters.
 */
package pelterel.editors;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

/**
 * Like WordRule, but the words are regular expressions: a word read with the detector gets the
 * token of the first added expression that matches it whole.
 */
public class RegExpRule implements IRule {

	private IWordDetector detector;
	private Map<Pattern, IToken> words = new LinkedHashMap<Pattern, IToken>();

	public RegExpRule(IWordDetector detector) {
		this.detector = detector;
	}

	public void addWord(String regex, IToken token) {
		words.put(Pattern.compile(regex), token);
	}

	public IToken evaluate(ICharacterScanner scanner) {
		StringBuilder word = new StringBuilder();
		int c = scanner.read();
		if (c != ICharacterScanner.EOF && detector.isWordStart((char) c)) {
			do {
				word.append((char) c);
				c = scanner.read();
			} while (c != ICharacterScanner.EOF && detector.isWordPart((char) c));
		}
		// Undoes the read that ended the word, whether EOF or the first character that is no word
		// part, so a match leaves the scanner just after the word.
		scanner.unread();

		if (word.length() > 0) {
			for (Map.Entry<Pattern, IToken> entry : words.entrySet()) {
				if (entry.getKey().matcher(word).matches())
					return entry.getValue();
			}
		}

		// On no match, also undo each appended character; for "ab" followed by a space that makes
		// three unreads in all.
		for (int i = 0; i < word.length(); i++)
			scanner.unread();
		return Token.UNDEFINED;
	}

}
