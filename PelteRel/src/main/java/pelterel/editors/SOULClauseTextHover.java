/*
 * Shows the definitions of the clause under the mouse in a hover. getHoverRegion marks the run of
 * letters around the offset. getHoverInfo2 rescans the whole document with Barista, picks the
 * token for that region, and joins its value with a postfix/arity suffix from getRest. It then
 * returns each definition Barista gives for that name, one per line. getHoverInfo returns null, so
 * only getHoverInfo2 yields text.
 */
package pelterel.editors;

import barista.BaristaPlugin;
import barista.IConcludableClause;
import barista.ISoulToken;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;

public class SOULClauseTextHover implements ITextHover,
		ITextHoverExtension2 {

	public SOULClauseTextHover(ISourceViewer sourceViewer) {
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		return null;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		String query = textViewer.getDocument().get();
		
		// At the end of the document the walk starts at its last character.
		int start = Math.min(offset, query.length() - 1);
		// Walks left while on letters; in "ab cd" at offset 3 it stops at index 2, the space. For
		// an empty document start is -1, and the region becomes offset 0, length 0.
		while (start >= 0 && Character.isLetter(query.charAt(start)))
			start--;
		
		// Length counts from the stopping position, so it includes the character just before the
		// word, which the region leaves out.
		int lenght = 1;
		while (lenght + start < query.length() && Character.isLetter(query.charAt(lenght + start)))
				lenght++;
		
		// Continuing the example, the length grows from 1 to 3, giving offset 3 and length 2, the
		// word "cd".
		return new Region(start + 1, lenght - 1);
	}

	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		String query = textViewer.getDocument().get();
		
		// Expects the Barista proxy to be set.
		ISoulToken[] tokens = BaristaPlugin.getProxy().getBarista().scan(query);
		
		int hoverTokenIndex = -1;
		for (int i=0; i<tokens.length; i++) {
			ISoulToken token = tokens[i];
			
			// Takes the first token that starts at or after the region's offset and ends at or
			// past the region's end.
			if (token.getStart() >= hoverRegion.getOffset() &&
				token.getEnd() >= hoverRegion.getOffset() + hoverRegion.getLength()) {
				
				hoverTokenIndex = i;
				break;
			}
		}
		
		// When no token matches, the hover shows an empty string.
		if (hoverTokenIndex == -1) return "";
		
		String clause = tokens[hoverTokenIndex].getValue();
		clause += getRest(tokens, hoverTokenIndex + 1);
		
		IConcludableClause[] clauses = 
			BaristaPlugin.getProxy().getBarista().getDefinition(clause);
		
		StringBuffer ret = new StringBuffer();
		for (IConcludableClause iConcludableClause : clauses) {
			ret.append(iConcludableClause.toString());
			ret.append("\n");
		}
		
		return ret.toString();
	}
	
	// Builds the "postfix/arity" suffix of the clause starting at startIndex
	private String getRest(ISoulToken[] tokens, int startIndex) {
		// Starts at 1 and adds one for each token with an id from 21 to 27. With one such token
		// before an id-4 token, the suffix is "/2".
		int params = 1;
		
		String posfix = "";
		
		boolean isParentesis = false;
		for (int i = startIndex;i < tokens.length; i++) {
			ISoulToken token = tokens[i];
			
			if (token.getId() == 2) isParentesis = true;
			
			if (token.getId() >= 21 && 
				token.getId() <= 27)
				params++;
			
			// An id-2 token seen earlier stops the id-4 token from ending the walk; the count for
			// the current token has already been taken by then.
			if (token.getId() == 4 &&
				!isParentesis)
				break;
			
			if (token.getId() == 19)
				posfix += token.getValue();
		}
		
		return posfix + "/" + params;
	}

}
