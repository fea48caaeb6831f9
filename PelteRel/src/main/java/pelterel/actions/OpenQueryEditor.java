/*
 * Opens the query editor on a file picked in a structured selection. The workbench reports the
 * selection and the active part first; run then treats the first selected element as a file, wraps
 * it in a MultiEditorInput whose single inner editor is the SOUL editor, and opens that input on
 * the part's page under the query editor's ID.
 */
package pelterel.actions;

import pelterel.editors.SOULEditor;
import pelterel.editors.queryEditor.QueryEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiEditorInput;

public class OpenQueryEditor implements IObjectActionDelegate {

	private IWorkbenchPart targetPart;
	private IStructuredSelection selection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	public void run(IAction action) {

		// Assumes selectionChanged has already run and the first selected element is an IFile;
		// otherwise the cast fails.
		IFile file = (IFile)selection.getFirstElement();
		FileEditorInput fileInput = new FileEditorInput(file);
		
		MultiEditorInput input = createMultiEditorInput(fileInput);
		
		openEditor(targetPart.getSite(), input);
	}

	protected void openEditor(IWorkbenchSite site, MultiEditorInput input) {
		try {
			site.getPage().openEditor(input, QueryEditor.ID);
		} catch (PartInitException e) {
			// An open failure is shown to the user in an error dialog rather than thrown.
			ErrorDialog.openError(targetPart.getSite().getShell(),
					"Editor Error", "Could not open editor.", e.getStatus());
		}
	}

	protected MultiEditorInput createMultiEditorInput(IEditorInput input) {
		// The two arrays run in parallel: the editor ID at index 0 belongs to the input at index
		// 0.
		return new MultiEditorInput(new String[] {SOULEditor.ID}, new IEditorInput[] {input});
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = (IStructuredSelection) selection;
	}

}
