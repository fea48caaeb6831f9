package pelterel.editors;

import barista.BaristaException;
import barista.BaristaPlugin;
import barista.ISoulToken;
import barista.SmalltalkProxy;

import pelterel.util.SOULTokens;

import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Token scanner that asks the Barista proxy to scan the requested range and replays its tokens.
 */
public class BaristaSOULScanner implements ITokenScanner {

	private Iterator<ISoulToken> tokenIter;

	private ISoulToken currentToken;
	
	private int rangeOffset;
	
	public void setRange(IDocument document, int offset, int length) {
		try {
			String text = document.get(offset, length);
			// Token positions are relative to the extracted text, so the range offset is added back.
			rangeOffset = offset;
			SmalltalkProxy proxy = BaristaPlugin.getProxy();
			// Without a proxy there is no Barista to scan with, so the text is left uncoloured.
			ISoulToken[] tokens = proxy == null ? new ISoulToken[0] : proxy.getBarista().scan(text);
			tokenIter = Arrays.asList(tokens).iterator();
			
		} catch (BaristaException e) {
			// Checked failures become unchecked because ITokenScanner.setRange declares no
			// exceptions.
			throw new RuntimeException(e);
		} catch (BadLocationException e) {
			throw new RuntimeException(e);		
		}
		
	}

	public IToken nextToken() {
		if(tokenIter.hasNext()) {
			currentToken = tokenIter.next();
			return SOULTokens.getTokenFor(currentToken.getId());
		}
		return Token.EOF;
	}

	public int getTokenOffset() {
		// token positions are 1-based
		int start = rangeOffset + currentToken.getStart() - 1;
		
		// token id 27 already starts one position later
		if (currentToken.getId() == 27)
			start = start + 1;
		
		return start;
	}

	public int getTokenLength() {
		// Start and end are both inclusive, e.g. start 3 and end 5 give length 3.
		return currentToken.getEnd() - currentToken.getStart() + 1;
	}
	
}
