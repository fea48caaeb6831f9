/*
 * Opens q.soul with the SOUL editor before each test, then takes the editor's source viewer and,
 * by reflection, the configuration installed on it. The tests drive highlighting, content assist,
 * hover and bracket matching on that live viewer, and all editors are closed unsaved after each
 * test.
 */
package pelterel.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pelterel.TestWorkspace;

/**
 * The SOUL editor as plugin.xml registers it, on q.soul of a Java project.
 */
public class SOULEditorTest {

	private SOULEditor editor;
	private ISourceViewer viewer;
	private SourceViewerConfiguration configuration;

	@BeforeEach
	public void open() throws Exception {
		editor = (SOULEditor) IDE.openEditor(TestWorkspace.page(), TestWorkspace.soulFile(""), SOULEditor.ID);
		viewer = (ISourceViewer) editor.getAdapter(ITextOperationTarget.class);
		// getSourceViewerConfiguration is protected in AbstractTextEditor, so it is called by
		// reflection with access forced.
		Method method = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
		method.setAccessible(true);
		configuration = (SourceViewerConfiguration) method.invoke(editor);
	}

	@AfterEach
	public void close() {
		TestWorkspace.page().closeAllEditors(false);
	}

	/**
	 * A null result means no style range covers the offset, which is how uncolored text shows.
	 */
	private Color foregroundAt(int offset) {
		StyleRange style = viewer.getTextWidget().getStyleRangeAtOffset(offset);
		return style == null ? null : style.foreground;
	}

	private Color color(int system) {
		return Display.getCurrent().getSystemColor(system);
	}

	@Test
	public void highlighting() {
		// In this text "if" spans 0 to 1, offset 2 is a space, ?m spans 3 to 4,
		// isMethodDeclaration spans 6 to 24 and gets no color, and the string 'x' spans 39 to 41,
		// so offset 40 falls inside the literal.
		viewer.getDocument().set("if ?m isMethodDeclaration, ?n hasName: 'x'");
		assertEquals(color(SWT.COLOR_DARK_RED), foregroundAt(0));
		assertNull(foregroundAt(2));
		assertEquals(color(SWT.COLOR_BLUE), foregroundAt(3));
		assertNull(foregroundAt(6));
		assertEquals(color(SWT.COLOR_DARK_GREEN), foregroundAt(40));

		// a repaired region that starts past the document's start: ?m
		IPresentationRepairer repairer = configuration.getPresentationReconciler(viewer).getRepairer(IDocument.DEFAULT_CONTENT_TYPE);
		// createPresentation reads its text from the document set here, so it must be set first.
		repairer.setDocument(viewer.getDocument());
		TextPresentation presentation = new TextPresentation();
		// Repairing only offsets 3 and 4 must still color ?m blue, with its range starting at
		// document offset 3.
		repairer.createPresentation(presentation, new TypedRegion(3, 2, IDocument.DEFAULT_CONTENT_TYPE));
		assertEquals(3, presentation.getFirstStyleRange().start);
		assertEquals(color(SWT.COLOR_BLUE), presentation.getFirstStyleRange().foreground);
	}

	@Test
	public void contentAssist() {
		viewer.getDocument().set("if ?m isMeth");
		IContentAssistProcessor processor = configuration.getContentAssistant(viewer)
				.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);

		// Offset 12 is the end of "if ?m isMeth", so the prefix is isMeth. Applying the
		// isMethodDeclaration proposal completes it, and the caret lands at 25, the new end of the
		// text.
		ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, 12);
		ICompletionProposal method = Arrays.stream(proposals)
				.filter(p -> p.getDisplayString().equals("isMethodDeclaration")).findFirst().get();
		method.apply(viewer.getDocument());
		assertEquals("if ?m isMethodDeclaration", viewer.getDocument().get());
		assertEquals(25, method.getSelection(viewer.getDocument()).x);

		// zz starts no predicate name, so the processor offers nothing.
		viewer.getDocument().set("if ?m zz");
		assertEquals(0, processor.computeCompletionProposals(viewer, 8).length);
	}

	@Test
	public void hover() {
		viewer.getDocument().set("if ?m isMethodDeclaration, ?n isNoSuchThing");
		ITextHoverExtension2 hover = (ITextHoverExtension2) configuration.getTextHover(viewer, IDocument.DEFAULT_CONTENT_TYPE);
		// Offset 10 lies in isMethodDeclaration, whose hover text names it. Offset 35 lies in
		// isNoSuchThing (30 to 42), which has no definition, so the hover text is empty.
		IRegion region = ((ITextHover) hover).getHoverRegion(viewer, 10);
		assertTrue(hover.getHoverInfo2(viewer, region).toString().contains("isMethodDeclaration"));

		region = ((ITextHover) hover).getHoverRegion(viewer, 35);
		assertEquals("", hover.getHoverInfo2(viewer, region));

		// a word at the start of the document, hovered at its end
		viewer.getDocument().set("isMethodDeclaration");
		// Offset 19 is just past the last character, yet the region still covers the whole word,
		// offset 0 with length 19.
		region = ((ITextHover) hover).getHoverRegion(viewer, 19);
		assertEquals(new Region(0, 19), region);
		assertTrue(hover.getHoverInfo2(viewer, region).toString().contains("isMethodDeclaration"));
	}

	@Test
	public void bracketMatching() {
		// Offset 28 follows the ( at 27, whose partner ) is at 30, so the pair region is offset 27
		// with length 4; around offset 10 there is no bracket, so match gives null.
		viewer.getDocument().set("if ?m isMethodDeclaration, (?x)");
		assertNotNull(editor.fBracketPainter);
		IRegion pair = new PairMatcher().match(viewer.getDocument(), 28);
		assertEquals(27, pair.getOffset());
		assertEquals(4, pair.getLength());
		assertNull(new PairMatcher().match(viewer.getDocument(), 10));
	}

	/**
	 * SOULScanner is deprecated, and the warning is silenced for this test only.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void deprecatedScanner() {
		SOULScanner scanner = new SOULScanner();
		// The tokens come in order: if, space, ?x, space, then the literal, which spans only the
		// two characters "[a"; the "]" after it is a token of its own, and the two-line block
		// starts at offset 10.
		scanner.setRange(new Document("if ?x [a] [b\nc]"), 0, 15);
		assertEquals(color(SWT.COLOR_DARK_RED), foreground(scanner.nextToken()));
		scanner.nextToken(); // the space
		assertEquals(color(SWT.COLOR_BLUE), foreground(scanner.nextToken()));
		scanner.nextToken();
		assertEquals(color(SWT.COLOR_DARK_GREEN), foreground(scanner.nextToken()));
		assertEquals(2, scanner.getTokenLength());
		scanner.nextToken(); // ]
		scanner.nextToken();
		// a block over two lines matches no regular expression
		assertNull(foreground(scanner.nextToken()));
		assertEquals(10, scanner.getTokenOffset());
	}

	/**
	 * A token whose data is no TextAttribute counts as uncolored and gives null.
	 */
	private Color foreground(IToken token) {
		return token.getData() instanceof TextAttribute ? ((TextAttribute) token.getData()).getForeground() : null;
	}

}
