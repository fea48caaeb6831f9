/*
 * Offers completions from Barista for the word being typed, using the repository name given at
 * construction. computeCompletionProposals reads the current line and collects the letters just
 * before the caret. It asks Barista for completions of that prefix, and each one becomes a
 * proposal that replaces the prefix. No context information or auto-activation characters are
 * offered.
 */
package pelterel.editors;

import barista.BaristaPlugin;
import barista.IBarista;

import pelterel.PelteRel;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;

public class SOULContentAssist implements IContentAssistProcessor {

	private String repo;
	private Image image;
	
	public SOULContentAssist(String repo) {
		this.repo = repo;
		// The image is shared through the plug-in's cache, which disposes it.
		image = PelteRel.getImage("icons/baristaS.png");
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int offset) {
		
		try {
			IDocument document = viewer.getDocument();
			
			IRegion region = 
				document.getLineInformationOfOffset(offset);
			
			String content = document.get(region.getOffset(), region.getLength());
			
			// Steps back from the character before the caret over letters only. For the line "foo
			// ba" with the caret at column 6, the walk stops at index 3, so start is the line
			// offset plus 4 and the candidate is "ba".
			int index = offset - region.getOffset() - 1;
			while (index >= 0 &&
					Character.isLetter(content.charAt(index))) {
				index--;
			}
			
			int start = region.getOffset() + index + 1;
			String candidate = content.substring(index + 1, offset - region.getOffset());
			
			IBarista barista = BaristaPlugin.getProxy().getBarista();
			
			List<String> proposalList = barista.getCompletionsFor(candidate, repo);
			
			ICompletionProposal[] proposals = new ICompletionProposal[proposalList.size()];
			
			int i = 0;
			for (String proposal : proposalList) {
				
				int cursor = proposal.indexOf(':');
				// For "member:of:" the caret lands at 6+1=7, just after the first colon. For "foo"
				// it lands at 2+1=3, the end.
				cursor = cursor == -1 ? proposal.length() - 1: cursor;
				
				// Replaces candidate.length() characters from start, so the typed prefix is
				// overwritten by the proposal.
				CompletionProposal completion = new CompletionProposal(proposal, start, candidate.length(), cursor + 1);
				
				proposals[i++] = completion;
			}
			
			return proposals;
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		
		// Reached only when the line cannot be read; the trace has been printed and no proposals
		// are given.
		return null;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[0];
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return new char[0];
	}

	public String getErrorMessage() {
		return "error";
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

}
