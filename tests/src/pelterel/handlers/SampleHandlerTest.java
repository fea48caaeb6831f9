/*
 * Runs the sample command and the reveal against the test project in a live workbench. It checks
 * the dialog the command opens, the table of method names it fills and the text the Java editor
 * selects afterwards.
 */
package pelterel.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import barista.BaristaPlugin;
import pelterel.TestWorkspace;

/**
 * The Dusk menu's sample command, its view of method declarations and the reveal in the
 * Java editor.
 */
public class SampleHandlerTest {

	@AfterEach
	public void close() {
		// Closes editors without saving so that each test, and revealed(), starts with no earlier
		// active editor.
		TestWorkspace.page().closeAllEditors(false);
	}

	/** the text that the active Java editor reveals */
	private static String revealed() {
		ITextEditor editor = (ITextEditor) TestWorkspace.page().getActiveEditor();
		// Returns the current selection, which is the range the reveal selected.
		return ((ITextSelection) editor.getSelectionProvider().getSelection()).getText();
	}

	@Test
	public void sampleCommandListsAndOpensMethods() throws Exception {
		TestWorkspace.project();
		// Set up before the command runs so that its dialog is closed and that dialog's texts are
		// collected.
		List<String> dialog = TestWorkspace.closeNextDialog();
		TestWorkspace.page().getWorkbenchWindow().getService(IHandlerService.class)
				.executeCommand("PelteRel.commands.sampleCommand", null);
		assertEquals(List.of("Dusk"), dialog);

		// Finds the table by its two items, the project's methods one() and two().
		Table table = TestWorkspace.controls(Table.class, t -> t.getItemCount() == 2).get(0);
		assertEquals("one()", table.getItem(0).getText());
		assertEquals("two()", table.getItem(1).getText());

		table.setSelection(1);
		// SWT.DefaultSelection is the default-selection event of the chosen row, which opens two()
		// in the editor.
		table.notifyListeners(SWT.DefaultSelection, null);
		assertEquals("void two() {}", revealed());
	}

	@Test
	public void revealInEditor() throws Exception {
		// The first declaration the query finds is expected to be one().
		List<?> methods = BaristaPlugin.getProxy().getBarista()
				.query("if ?m isMethodDeclaration", TestWorkspace.project(), "Evaluator", "JavaEclipse")
				.getAllResults().toMap().get("?m");
		new SampleHandler().revealInEditor(new ASTNode[] { (ASTNode) methods.get(0) });
		assertEquals("void one() {}", revealed());
	}

}
