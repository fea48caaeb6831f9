/*
 * A SOUL text editor whose viewer configuration carries a repository name, null in the default
 * constructor. It paints matching brackets in red. The paint manager is made in createActions,
 * once the source viewer exists, and the bracket painter is added to it right after.
 */
package pelterel.editors;

import org.eclipse.jface.text.PaintManager;
import org.eclipse.jface.text.source.MatchingCharacterPainter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.editors.text.TextEditor;

public class SOULEditor extends TextEditor {
	
	public static String ID = "PelteRel.soulEditor";
	
	protected PaintManager fPaintManager;
	protected MatchingCharacterPainter fBracketPainter;
	protected IWorkbenchPartSite site;
	
	public SOULEditor() {
		super();
		setSourceViewerConfiguration(new SoulSourceViewerConfiguration(null));
	}

	public SOULEditor(IWorkbenchPartSite site, String repo) {
		super();
		this.site = site;
		setSourceViewerConfiguration(new SoulSourceViewerConfiguration(repo));
	}
	
	/**
	 * Until the workbench assigns its own site, the site passed to the two-argument constructor is
	 * returned.
	 */
	@Override
	public IWorkbenchPartSite getSite() {
		if (super.getSite() == null)
			return site;
		else
			return super.getSite();
	}
	
	private void startBracketHighlighting() {
		// The null check means a painter is created and added only once.
		if (fBracketPainter == null) {
			fBracketPainter = new MatchingCharacterPainter(getSourceViewer(), new PairMatcher());
			fBracketPainter.setColor(new Color(null, new RGB(255, 0, 0)));
			fPaintManager.addPainter(fBracketPainter);
		}
	}
	
	@Override
	protected void createActions() {
		super.createActions();
		fPaintManager = new PaintManager(getSourceViewer());
		startBracketHighlighting();
	}

}
