package pelterel.handlers;

import barista.BaristaPlugin;
import barista.IBarista;
import barista.IEvaluator;
import barista.IResults;
import barista.SmalltalkProxy;

import pelterel.views.SimpleQueryResultView;
import pelterel.views.SimpleQueryViewContentProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Our sample handler extends AbstractHandler, an IHandler base class.
 * @see org.eclipse.core.commands.IHandler
 * @see org.eclipse.core.commands.AbstractHandler
 */
public class SampleHandler extends AbstractHandler {

	/**
	 * the proxy to the squeak process
	 */
	public static SmalltalkProxy proxy;

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Any exception from the query or from opening the view ends up here and is shown as an
		// error dialog, so execute never lets it propagate and always returns null.
		try {

			//talk to squeak
			//acquires the proxy
			runSampleQuery(event);

		} catch (Exception e) {

			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);			
			// getMessage() may be null, in which case the dialog shows no text.
			String message = e.getMessage();
			MessageDialog.openError(window.getShell(), "Dusk", message);

		}
		return null;

	}

	/**
	 * Runs a method declaration query on the first Java project, shows the
	 * results in a dialog and opens the query results view.
	 * @param event
	 * @throws PartInitException 
	 * @throws JavaModelException 
	 */
	private void runSampleQuery(ExecutionEvent event) throws PartInitException, JavaModelException {

		// This local hides the static proxy field, which is never assigned here.
		SmalltalkProxy proxy = getProxy();

		//query a datatype
		IBarista barista = proxy.getBarista();

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IJavaModel javaModel = JavaCore.create(workspace.getRoot());
		String message = "";
		Map map = new HashMap();
		try {
			// Index 0 assumes at least one Java project exists; with none, the out-of-bounds
			// exception is caught below and only its class name is shown.
			IEvaluator evaluator = barista.query("if ?m isMethodDeclaration", javaModel.getJavaProjects()[0], "Evaluator", "JavaEclipse");

			IResults results = evaluator.getAllResults();
			map = results.toMap();
			message = map.values().toString();

		} catch (Exception e) {

			// Only the exception class name is kept, so the dialog reports a failed query without
			// its message.
			message = "Caught exception:" + e.getClass().getName();

		}

		try {
			// grab the texts and display them in the ui
			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
			// The results are shown through an error dialog even when the query succeeds.
			MessageDialog.openError(window.getShell(), "Dusk", message);
		} catch (ExecutionException e) {			
			e.printStackTrace();
		}

		// Unlike the checked lookup above, this assumes an active window and page; a null here is
		// caught by execute.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// show the query results view
		// VIEW_CREATE creates the view without activating it, so it is brought to the front
		// explicitly below.
		IViewPart view = activePage.showView("pelterel.views.SimpleQueryResultView", null,
				IWorkbenchPage.VIEW_CREATE);

		// reset the content provider so the view repaints, then bring it to the front
		if (view instanceof SimpleQueryResultView) {
			SimpleQueryResultView simpleQuery = (SimpleQueryResultView) view;
			SimpleQueryViewContentProvider contentProvider = simpleQuery.getContentProvider();
			contentProvider.setResults(map);
			// Setting the same provider again makes the view refresh from it.
			simpleQuery.setContentProvider(contentProvider);
			activePage.bringToTop(simpleQuery);
		}

	}

	/**
	 * navigate to the source code
	 * @param results
	 * @throws PartInitException
	 * @throws JavaModelException
	 */
	public void revealInEditor(final ASTNode[] results) throws JavaModelException, PartInitException {
		for (final ASTNode resultASTNode : results) {
			ASTNode root = resultASTNode.getRoot();
			if (root instanceof CompilationUnit) {
				CompilationUnit cu = (CompilationUnit) root;
				IEditorPart editor = JavaUI.openInEditor(cu.getJavaElement());
				// The reveal uses the AST node's offset and length from the parsed tree, not
				// positions from the Java model.
				((ITextEditor) editor).selectAndReveal(resultASTNode.getStartPosition(), resultASTNode.getLength());

			}
		}
	}

	public static SmalltalkProxy getProxy() {
		return BaristaPlugin.getDefault().getProxy();
	}

}
