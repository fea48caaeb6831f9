/*
 * Opens a Java editor on the AST node selected in a structured viewer and selects that node's
 * source range. run takes the first element of the viewer's selection and, only when it is an
 * ASTNode, passes it to showNodeInEditor, which finds the compilation unit at the tree's root,
 * opens its Java element and selects the node's offset and length. Failures to open or reveal are
 * printed and reported in an error dialog.
 */
package pelterel.util;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

public class OpenASTNodeInEditorAction extends Action {
	
	private final StructuredViewer viewer;
	
	public OpenASTNodeInEditorAction(StructuredViewer viewer) {
		this.viewer = viewer;
	}
	
	@Override
	public void run() {
		ISelection selection = viewer.getSelection();
		// The cast requires the viewer to return a structured selection.
		IStructuredSelection structSelection = (IStructuredSelection) selection;
		Object obj = structSelection.getFirstElement();
		if (obj instanceof ASTNode) {
			ASTNode node = (ASTNode) obj;
			try {
				showNodeInEditor(node);
			} catch (Exception e) {
				// A failure to open or reveal is printed and shown to the user.
				e.printStackTrace();
				MessageDialog.openError(viewer.getControl().getShell(), "Open in Editor", e.toString());
			}
		}
	}

	protected void showNodeInEditor(final ASTNode resultASTNode) throws PartInitException, JavaModelException {
		ASTNode root = resultASTNode.getRoot();
		// A node whose tree root is not a compilation unit is ignored without any message.
		if (root instanceof CompilationUnit) {
			CompilationUnit cu = (CompilationUnit) root;
			final IEditorPart editor = JavaUI.openInEditor(cu.getJavaElement());
			((ITextEditor) editor).selectAndReveal(resultASTNode.getStartPosition(), resultASTNode.getLength());

		}
	}

}
