package pelterel.views;

import pelterel.util.OpenASTNodeInEditorAction;
import pelterel.views.queryResult.SOULLabelProvider;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the method declarations found by the sample command; a double-click opens one in the Java
 * editor.
 */
public class SimpleQueryResultView extends ViewPart {

	private TableViewer viewer;
	/**
	 * This provider exists as soon as the view object does, so getContentProvider never returns
	 * null, even before createPartControl.
	 */
	private SimpleQueryViewContentProvider contentProvider = new SimpleQueryViewContentProvider();

	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new SOULLabelProvider());
		// The content provider ignores this input and returns its own values.
		viewer.setInput(getViewSite());
		final OpenASTNodeInEditorAction openAction = new OpenASTNodeInEditorAction(viewer);
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				openAction.run();
			}
		});
	}

	public void setFocus() {
		// This needs createPartControl to have run first, since viewer is set only there.
		viewer.getControl().setFocus();
	}

	public SimpleQueryViewContentProvider getContentProvider() {
		return contentProvider;
	}

	/**
	 * Gives the viewer this provider, so that it reads the provider's values again.
	 */
	public void setContentProvider(SimpleQueryViewContentProvider contentProvider) {
		this.contentProvider = contentProvider;
		// Setting a provider makes the viewer read its elements again. Before createPartControl,
		// viewer is null and this throws.
		viewer.setContentProvider(contentProvider);
	}

}
