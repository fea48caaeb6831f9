/*
 * Sets up the SOUL editors' viewer: content assist for the repository, colouring by
 * BaristaSOULScanner, and clause hovers. The repository name goes unchanged to each
 * SOULContentAssist. Colouring uses one damager-repairer for the default content type.
 */
package pelterel.editors;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class SoulSourceViewerConfiguration extends TextSourceViewerConfiguration {

	private String repo;
	
	public SoulSourceViewerConfiguration(String repo) {
		this.repo = repo;
	}
	
	/**
	 * A new processor is created each time this is called.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();
		
		// Only the default content type gets proposals.
		assistant.setContentAssistProcessor(
				new SOULContentAssist(repo),
				IDocument.DEFAULT_CONTENT_TYPE);
		
		return assistant;
	}
	
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// One instance serves as both damager and repairer, so each repair scans exactly the
		// region its own damage step returned.
		DefaultDamagerRepairer dr =
			new DefaultDamagerRepairer(
					new BaristaSOULScanner()
			) {

				@Override
				public IRegion getDamageRegion(ITypedRegion partition,
						DocumentEvent e, boolean documentPartitioningChanged) {
					// the whole document is damaged, so it is rescanned on every change
					return new Region(0, e.fDocument.getLength());
				}

			};
		
		// For a 500-character document, every edit yields the damage region offset 0, length 500.
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		
		return reconciler;
	}
	
	/**
	 * A new hover object is made on each call. The content type is ignored, so every region gets
	 * clause hovers.
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return new SOULClauseTextHover(sourceViewer);
	}
	
}
