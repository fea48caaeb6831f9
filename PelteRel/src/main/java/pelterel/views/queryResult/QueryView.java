/*
 * Holds a tree viewer whose input is an evaluator: TreeResultContentProvider turns the evaluator's
 * results into variable nodes with value children, and SOULTreeLabelProvider labels them. The
 * part's content description shows project and query, and it is rebuilt whenever either of those
 * two setters runs.
 */
package pelterel.views.queryResult;

import barista.IEvaluator;

import pelterel.views.queryResult.tree.SOULTreeLabelProvider;
import pelterel.views.queryResult.tree.TreeResultContentProvider;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the results of a query of a query editor as a tree; the editor opens one per secondary id.
 */
public class QueryView extends ViewPart {

	public static final String ID = "pelterel.views.queryResult.QueryView";

	private TreeViewer viewer;
	private IEditorInput originatingEditorInput;
	private String query = "";
	private String project = "";
	private String viewID;

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent);
		viewer.setContentProvider(new TreeResultContentProvider());
		viewer.setLabelProvider(new SOULTreeLabelProvider());
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * createPartControl must have run first, because the viewer is made there; expandAll opens
	 * every variable so that its values show at once.
	 */
	public void setEvaluator(IEvaluator evaluator) {
		viewer.setInput(evaluator);
		viewer.expandAll();
	}

	public void setOriginatingEditorInput(IEditorInput input) {
		originatingEditorInput = input;
	}

	public void setQuery(String query) {
		this.query = query;
		showDescription();
	}

	public void setViewID(String viewID) {
		this.viewID = viewID;
	}

	public void setProject(String project) {
		this.project = project;
		showDescription();
	}

	/**
	 * Both parts start empty, so with project p and query "if ?m isX" set the description reads
	 * "p: if ?m isX".
	 */
	private void showDescription() {
		setContentDescription(project + ": " + query);
	}

}
