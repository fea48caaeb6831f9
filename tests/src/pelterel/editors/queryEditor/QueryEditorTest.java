/*
 * Drives the query editor through its widgets, found by type and text in the workbench window. It
 * opens q.soul, checks the project, repository and evaluator combos, edits and saves, runs Prepare
 * Query, reads the result tree, and checks error markers and dialogs. After each test all editors
 * close unsaved and every query view is hidden, so the view counts start at zero.
 */
package pelterel.editors.queryEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pelterel.TestWorkspace;
import pelterel.util.ExpandBarFixListener;
import pelterel.views.queryResult.QueryView;

/**
 * The query editor opened on q.soul, its Prepare Query button and the result views.
 */
public class QueryEditorTest {

	@AfterEach
	public void close() {
		TestWorkspace.page().closeAllEditors(false);
		for (IViewReference view : queryViews())
			TestWorkspace.page().hideView(view);
	}

	private static List<IViewReference> queryViews() {
		return Arrays.stream(TestWorkspace.page().getViewReferences())
				.filter(view -> view.getId().equals(QueryView.ID)).toList();
	}

	/** the combo beside the label with that text */
	private static String selected(String label) {
		// Takes the first label with exactly that text and reads the next child of its parent, so
		// the combo must sit right after its label in the layout.
		Control labelControl = TestWorkspace.controls(Label.class, l -> l.getText().equals(label)).get(0);
		List<Control> siblings = Arrays.asList(labelControl.getParent().getChildren());
		Combo combo = (Combo) siblings.get(siblings.indexOf(labelControl) + 1);
		return combo.getText();
	}

	private static Button button(String text) {
		// Takes the first button with exactly this text; if there is none, get(0) throws.
		return TestWorkspace.controls(Button.class, b -> b.getText().equals(text)).get(0);
	}

	private static void prepareQuery() {
		// Fires the button's selection listeners directly, as a click would.
		button("Prepare Query").notifyListeners(SWT.Selection, null);
	}

	/** the labels of the results tree: each variable with its values */
	private static String results() {
		// The results tree is the first tree whose first item starts with ?, a variable root; one
		// variable ?m with values one() and two() yields "?m: one() two()".
		Tree tree = TestWorkspace.controls(Tree.class, t -> t.getItemCount() > 0 && t.getItem(0).getText().startsWith("?")).get(0);
		StringBuilder labels = new StringBuilder();
		for (TreeItem variable : tree.getItems()) {
			labels.append(variable.getText()).append(':');
			for (TreeItem value : variable.getItems())
				labels.append(' ').append(value.getText());
		}
		return labels.toString();
	}

	private static QueryEditor open(String query) throws CoreException {
		// Opens q.soul with the workbench's editor for that file, which the tests cast to
		// QueryEditor.
		return (QueryEditor) IDE.openEditor(TestWorkspace.page(), TestWorkspace.soulFile(query));
	}

	@Test
	public void openEditSave() throws Exception {
		QueryEditor editor = open("");
		// q.soul lies in the Java project p, which the project combo shows.
		assertEquals("p", selected("Project:"));
		assertEquals("JavaEclipse", selected("Repository"));
		assertEquals("Evaluator", selected("Evaluator"));

		// an expand event that leaves the bar's height as it is ends its relayouts
		ExpandBar bar = TestWorkspace.controls(ExpandBar.class, b -> true).get(0);
		Event expand = new Event();
		expand.item = bar.getItem(0);
		bar.notifyListeners(SWT.Expand, expand);
		// Waits up to five seconds until no thread's stack holds a frame of ExpandBarFixListener
		// or of any class whose name starts with it.
		assertTrue(TestWorkspace.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays
				.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(ExpandBarFixListener.class.getName())))));

		StyledText text = TestWorkspace.controls(StyledText.class, t -> true).get(0);
		// Typing makes the editor dirty; Save As closed without saving leaves it dirty, and only
		// doSave writes the text and clears the flag.
		text.setText("if ?m isTypeDeclaration");
		assertTrue(editor.isDirty());
		TestWorkspace.closeNextDialog(); // cancels Save As
		editor.doSaveAs();
		assertTrue(editor.isDirty());
		editor.doSave(null);
		assertFalse(editor.isDirty());
		IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
		assertEquals("if ?m isTypeDeclaration", new String(file.getContents().readAllBytes()));
	}

	@Test
	public void openQueryEditorAction() throws Exception {
		IFile file = TestWorkspace.soulFile("if ?m isTypeDeclaration");
		// Finds the PelteRel.openQueryEditor action among all popupMenus contributions and builds
		// its class, as the workbench does for the context menu.
		IObjectActionDelegate delegate = (IObjectActionDelegate) Arrays
				.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
				.flatMap(contribution -> Arrays.stream(contribution.getChildren("action")))
				.filter(action -> action.getAttribute("id").equals("PelteRel.openQueryEditor")).findFirst().get()
				.createExecutableExtension("class");
		// An empty anonymous Action serves as the IAction argument of the delegate's three calls.
		Action action = new Action() {};
		// The delegate needs its part and its selection, the q.soul file, before run.
		delegate.setActivePart(action, TestWorkspace.page().showView(IPageLayout.ID_PROJECT_EXPLORER));
		delegate.selectionChanged(action, new StructuredSelection(file));
		delegate.run(action);

		IEditorPart editor = TestWorkspace.page().getActiveEditor();
		assertTrue(editor instanceof QueryEditor);
		assertEquals(file, ((IFileEditorInput) editor.getEditorInput()).getFile());
		prepareQuery();
		// Class A is the only type declaration in the project, so ?m has one value.
		assertEquals("?m: A", results());
	}

	@Test
	public void prepareQueryShowsResults() throws Exception {
		open("if ?m isMethodDeclaration");
		prepareQuery();
		// Both method declarations of A appear, in source order.
		assertEquals("?m: one() two()", results());
		assertEquals(1, queryViews().size());

		// A second run reuses the existing result view instead of opening another.
		prepareQuery();
		assertEquals(1, queryViews().size());

		// With this box checked, the run opens a new result view, which makes two.
		button("Prepare query in new window").setSelection(true);
		prepareQuery();
		assertEquals(2, queryViews().size());
	}

	@Test
	public void queryErrors() throws Exception {
		QueryEditor editor = open("if ?m isMethodDeclaration,\n  42");
		IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
		prepareQuery();
		// waitFor spins the event loop for up to five seconds until exactly one marker exists.
		assertTrue(TestWorkspace.waitFor(() -> markers(file).length == 1));
		assertEquals(2, markers(file)[0].getAttribute(IMarker.LINE_NUMBER, 0));
		assertEquals(0, queryViews().size());

		StyledText text = TestWorkspace.controls(StyledText.class, t -> true).get(0);
		text.setText("if ?m isMethodDeclaration");
		prepareQuery();
		// A query that parses again clears the earlier marker.
		assertEquals(0, markers(file).length);

		// An unknown predicate ends in a dialog titled Barista.
		text.setText("if ?m isNoSuchThing");
		// The closer is armed before prepareQuery, because the modal dialog blocks that call until
		// it closes; its timer fires inside the dialog's event loop.
		List<String> dialog = TestWorkspace.closeNextDialog();
		prepareQuery();
		assertEquals(List.of("Barista"), dialog);

		// a query file outside the Java projects, so that no project is selected
		TestWorkspace.page().closeAllEditors(false);
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("plain");
		if (!plain.exists())
			plain.create(null);
		plain.open(null);
		IFile other = plain.getFile("x.soul");
		if (!other.exists())
			other.create(new ByteArrayInputStream("if ?m isMethodDeclaration".getBytes()), true, null);
		IDE.openEditor(TestWorkspace.page(), other);
		dialog = TestWorkspace.closeNextDialog();
		prepareQuery();
		// Without a Java project to pick, Prepare Query again ends in a Barista dialog.
		assertEquals(List.of("Barista"), dialog);
	}

	private static IMarker[] markers(IFile file) {
		try {
			// Only PelteRel.SOULError markers on the file itself are counted: no subtypes, no
			// children.
			return file.findMarkers("PelteRel.SOULError", false, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			// CoreException is checked, so it is wrapped here to let markers be called inside
			// waitFor's lambda.
			throw new RuntimeException(e);
		}
	}

}
