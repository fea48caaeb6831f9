/*
 * Hosts a SOUL query editor inside a one-page Eclipse editor. A configuration pane above it picks
 * a workspace Java project, a Barista repository and an evaluator. Pressing the button sends the
 * embedded editor's full text through Barista's query call and passes the resulting evaluator to a
 * QueryView. Parse errors come back as problem markers on the query file, and other failures open
 * error dialogs. The configuration combos must exist before the embedded editor is first fetched,
 * because that editor is created lazily from the repository selection. The editor's dirty flag
 * follows property events from the embedded editor.
 */
package pelterel.editors.queryEditor;

import barista.BaristaException;
import barista.BaristaPlugin;
import barista.IBarista;
import barista.IEvaluator;
import barista.SOULParserException;
import barista.SmalltalkProxy;

import pelterel.editors.SOULEditor;
import pelterel.util.ExpandBarFixListener;
import pelterel.views.queryResult.QueryView;

import org.dmp.javaconnect.WrappedSmalltalkException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Registers itself as a property listener on the embedded editor so that edits there reach this
 * part's own dirty flag.
 */
public class QueryEditor extends MultiPageEditorPart implements IPropertyListener {

	public static final String ID = "PelteRel.queryEditor";

	/**
	 * Appended to the secondary view id only when a new results window is asked for, so each such
	 * request gets a distinct view.
	 */
	private int secondViewIdCounter = 0;
	private EditorPart srcEditor;
	/**
	 * Kept separately from the embedded editor's state: any dirty event from that editor sets it,
	 * and only the save methods copy the editor's real state back.
	 */
	private boolean dirty = false;
	private Combo projectSelection;
	/**
	 * Preselected in the repository combo when Barista lists a repository with exactly this name.
	 */
	private static final String defaultRepo = "JavaEclipse";
	private Combo repoSelection;
	private Combo evalSelection;
	private static final String defaultEvaluator = "Evaluator";
	private Button newQueryWindowButton;

	public QueryEditor() {
		super();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The Open Query Editor action hands in its file wrapped in a multi-editor input.
		if (input instanceof MultiEditorInput)
			input = ((MultiEditorInput) input).getInput()[0];
		// The unwrapped file input becomes this part's input, so getEditorInput later yields the
		// file that markers and the SOUL editor work on.
		super.init(site, input);
	}

	protected void createPages() {
		createMainPage();
	}

	/**
	 * Gives the embedded part a FillLayout wrapper, so its control fills whatever area the caller
	 * places the wrapper in.
	 */
	public Composite createInnerPartControl(Composite parent, IEditorPart e) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new FillLayout());
		e.createPartControl(content);
		return content;
	}

	private void createMainPage() {
		try {
			Composite composite = new Composite(getContainer(), SWT.NONE);
			GridLayout layout = new GridLayout();
			composite.setLayout(layout);
			composite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

			// Two columns, so the config bar and the button each span both columns and the editor
			// fills the row between them.
			layout.numColumns = 2;

			// The config pane must come first: creating the SOUL editor reads projectSelection for
			// the default project and reads repoSelection for its repository.
			createConfigPane(composite);
			createSOULEditor(composite);
			createMakeQueryButton(composite);

			int index = addPage(composite);
			setPageText(index, "Query");
			// The page tab title is copied from the embedded editor's part name.
			setPartName(getSrcEditor().getPartName());

			composite.layout(true);
		} catch (JavaModelException e) {
			// The JavaModelException from listing Java projects is rethrown unchecked, because
			// createPages cannot declare it.
			throw new RuntimeException(e);
		}
	}

	private void createConfigPane(Composite composite) throws JavaModelException {

		/*
		 * Main Pane
		 */
		ExpandBar config = new ExpandBar(composite, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.horizontalSpan = 2;
		config.setLayoutData(layoutData);

		// Every Java project in the workspace root becomes a choice in the project combo.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IJavaModel javaModel = JavaCore.create(workspace.getRoot());
		IJavaProject[] projects = javaModel.getJavaProjects();

		Composite compositeMain = new Composite(config, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginBottom = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.verticalSpacing = 10;
		layout.numColumns = 2;
		compositeMain.setLayout(layout);
		GridData labelLayout = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		labelLayout.widthHint = 150;
		GridData selectionLayout = new GridData(SWT.LEFT, SWT.TOP, true, false);
		selectionLayout.widthHint = 150;
		makeProjectConf(projects, compositeMain, labelLayout, selectionLayout);

		SmalltalkProxy proxy = BaristaPlugin.getProxy();

		// Without a Barista proxy, the repository and evaluator combos and the checkbox are never
		// created, so those fields stay null and the SOUL editor is built with no repository.
		if (proxy == null)
			return;

		IBarista cava = proxy.getBarista();
		makeRepoConf(compositeMain, labelLayout, selectionLayout, cava);
		makeEvalConf(compositeMain, labelLayout, selectionLayout, cava);
		newQueryWindowButton = new Button(compositeMain, SWT.CHECK);
		newQueryWindowButton.setText("Prepare query in new window");
		newQueryWindowButton.setSelection(false);

		ExpandItem main = new ExpandItem(config, SWT.NONE, 0);
		main.setText("Query Configuration");
		// Sizes the item to the preferred height of its contents, so all configuration rows show
		// when it is expanded.
		main.setHeight(compositeMain.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		main.setControl(compositeMain);
		main.setExpanded(true); // Default expanded.
		config.addExpandListener(new ExpandBarFixListener(config));
	}

	/**
	 * Lists Barista's evaluator names and preselects defaultEvaluator if it is among them;
	 * otherwise nothing is selected, and executeQuery will refuse to run.
	 */
	public void makeEvalConf(Composite compositeMain, GridData labelLayout, GridData selectionLayout, IBarista cava) {

		Label evalLabel = new Label(compositeMain, SWT.READ_ONLY);
		evalLabel.setLayoutData(labelLayout);
		evalLabel.setText("Evaluator");

		evalSelection = new Combo(compositeMain, SWT.READ_ONLY);
		evalSelection.setLayoutData(selectionLayout);
		String[] evals = cava.getEvaluators().toArray(new String[cava.getEvaluators().size()]);
		evalSelection.setItems(evals);

		// The loop does not stop at a match, so if a name were listed twice, the last copy would
		// end up selected.
		for (int i = 0; i < evalSelection.getItems().length; i++) {
			String eval = evalSelection.getItems()[i];
			if (eval.equals(defaultEvaluator)) {
				evalSelection.select(i);
			}
		}

	}

	/**
	 * Works like makeEvalConf, but for Barista's repositories and defaultRepo.
	 */
	public void makeRepoConf(Composite compositeMain, GridData labelLayout, GridData selectionLayout, IBarista cava) {
		Label repoLabel = new Label(compositeMain, SWT.READ_ONLY);
		repoLabel.setLayoutData(labelLayout);
		repoLabel.setText("Repository");

		repoSelection = new Combo(compositeMain, SWT.READ_ONLY);
		repoSelection.setLayoutData(selectionLayout);
		String[] repos = cava.getRepositories().toArray(new String[cava.getRepositories().size()]);
		repoSelection.setItems(repos);

		for (int i = 0; i < repoSelection.getItems().length; i++) {
			String repo = repoSelection.getItems()[i];
			if (repo.equals(defaultRepo)) {
				repoSelection.select(i);
			}
		}

	}

	/**
	 * Fills the project combo with element names in the order the Java model returned them and
	 * leaves it unselected; selectDefaultProject chooses the entry later.
	 */
	public void makeProjectConf(IJavaProject[] projects, Composite compositeMain, GridData labelLayout,
			GridData selectionLayout) {
		Label proyectLabel = new Label(compositeMain, SWT.NONE);
		proyectLabel.setLayoutData(labelLayout);
		proyectLabel.setText("Project:");

		projectSelection = new Combo(compositeMain, SWT.READ_ONLY);
		projectSelection.setLayoutData(selectionLayout);
		String[] projectNames = new String[projects.length];
		for (int i = 0; i < projects.length; i++) {
			IJavaProject project = projects[i];
			projectNames[i] = project.getElementName();
		}
		projectSelection.setItems(projectNames);
	}

	/**
	 * Names the project that owns the edited file, or returns an empty string when the input is
	 * not file-based.
	 */
	public String getCurrentProjectInEditor() {
		IEditorInput input = getSrcEditor().getEditorInput();
		String pName;
		if (input instanceof IFileEditorInput) {
			IFileEditorInput fileInput = (IFileEditorInput) input;
			pName = fileInput.getFile().getProject().getName();
		} else {
			pName = "";
		}
		return pName;
	}

	private void createMakeQueryButton(Composite composite) {
		Button runButton = new Button(composite, SWT.NONE);
		GridData gd = new GridData(SWT.RIGHT, SWT.BOTTOM, true, false);
		gd.horizontalSpan = 2;
		runButton.setLayoutData(gd);
		runButton.setText("Prepare Query");
		runButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// The checkbox is read at click time, so toggling it affects only later queries.
				executeQuery(newQueryWindowButton.getSelection());
			}
		});
	}

	private void createSOULEditor(Composite composite) {
		ViewForm form = new ViewForm(composite, SWT.BORDER);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// This call first fetches the source editor through getCurrentProjectInEditor, so the SOUL
		// editor is actually created here.
		selectDefaultProject();
		Composite editorContent = createInnerPartControl(form, getSrcEditor());
		// Needed so that typing in the embedded editor raises this part's dirty state through
		// propertyChanged.
		getSrcEditor().addPropertyListener(this);
		form.setContent(editorContent);
	}

	/**
	 * Selects the project whose name equals the edited file's project; with no match, the combo
	 * stays unselected.
	 */
	private void selectDefaultProject() {
		String defaultProject = getCurrentProjectInEditor();
		String[] projects = projectSelection.getItems();
		for (int i = 0; i < projects.length; i++) {
			String project = projects[i];
			if (project.equals(defaultProject))
				projectSelection.select(i);
		}

	}

	public void doSave(IProgressMonitor monitor) {
		// The source editor saves first, then the flag takes its dirty state, which stays set when
		// nothing was saved, and listeners are told the dirty state changed.
		getSrcEditor().doSave(monitor);
		// Saving the source editor fires PROP_DIRTY, which propertyChanged turns into true, so the
		// real state must be copied back after the save.
		setDirty(getSrcEditor().isDirty());
		firePropertyChange(PROP_DIRTY);
	}

	public void doSaveAs() {
		getSrcEditor().doSaveAs();
		setDirty(getSrcEditor().isDirty());
		firePropertyChange(PROP_DIRTY);
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Runs the whole document as the query. Old SOUL error markers are cleared first, so stale
	 * errors disappear even if the run then stops at validation or fails again.
	 */
	public void executeQuery(boolean newWindow) {
		String query = getQueryString();

		IBarista barista = BaristaPlugin.getProxy().getBarista();

		// Delete soul error markers
		try {
			if (getSrcEditor().getEditorInput() instanceof FileEditorInput) {
				FileEditorInput fei = (FileEditorInput) getSrcEditor().getEditorInput();
				IFile iFile = fei.getFile();
				IMarker[] markers = iFile.findMarkers("PelteRel.SOULError", true, IResource.DEPTH_INFINITE);
				for (IMarker iMarker : markers) {
					iMarker.delete();
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// All three combos need a selection; without one, an information dialog opens and nothing
		// is queried.
		if (projectSelection.getSelectionIndex() == -1 || evalSelection.getSelectionIndex() == -1
				|| repoSelection.getSelectionIndex() == -1) {
			MessageDialog.openInformation(getSite().getShell(), "Barista", "Select a project, a repository and an evaluator.");
			return;
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IJavaModel javaModel = JavaCore.create(workspace.getRoot());
		// The chosen name is resolved back to a Java project handle through the workspace's Java
		// model.
		IJavaProject selectedProject = javaModel.getJavaProject(projectSelection.getItem(projectSelection.getSelectionIndex()));

		IEvaluator eval = null;
		try {
			eval = barista.query(query, selectedProject, evalSelection.getItem(evalSelection.getSelectionIndex()),
					repoSelection.getItem(repoSelection.getSelectionIndex()));
		} catch (WrappedSmalltalkException e) {
			// A failed query goes to reportError and opens no results view.
			reportError(e, query);
			return;
		}

		try {
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// Using the editor's hash code reuses one results view per editor. With newWindow the
			// counter is appended: a hash of 5678 gives 5678 normally, then 56781 and 56782 on
			// later new-window runs.
			String secondaryId = "" + this.hashCode();
			if (newWindow) {
				secondaryId = secondaryId + ++secondViewIdCounter;
			}
			IViewPart view = activePage.showView(QueryView.ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);

			// The view is filled only after showView returns, and only when it really is a
			// QueryView.
			if (view instanceof QueryView) {
				QueryView qv = (QueryView) view;
				qv.setOriginatingEditorInput(getEditorInput());
				qv.setEvaluator(eval);
				qv.setQuery(query);
				qv.setViewID(secondaryId);
				qv.setProject(selectedProject.getElementName());
			}
		} catch (PartInitException e) {
			throw new RuntimeException(e);
		}
	}

	public String getQueryString() {
		// The cast requires the source editor to be an ITextEditor; the query is the complete
		// document text for this editor's input.
		IDocumentProvider provider = ((ITextEditor) getSrcEditor()).getDocumentProvider();
		IDocument document = provider.getDocument(getSrcEditor().getEditorInput());
		return document.get();
	}

	/**
	 * Handles three cases: a SOUL parse error becomes a file marker, a BaristaException shows its
	 * message, and any other wrapped exception shows its toString.
	 */
	private void reportError(WrappedSmalltalkException exception, final String query) {

		if (exception instanceof SOULParserException) {

			final SOULParserException spe = (SOULParserException) exception;

			// Marker changes modify workspace resources, so they run in a WorkspaceJob instead of
			// on the UI thread.
			WorkspaceJob job = new WorkspaceJob("Marking Parse Error") {
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

					IEditorInput input = getEditorInput();

					if (input instanceof FileEditorInput) {
						FileEditorInput fei = (FileEditorInput) input;
						IFile iFile = fei.getFile();
						IMarker[] markers = iFile.findMarkers("PelteRel.SOULError", true, IResource.DEPTH_INFINITE);
						for (IMarker iMarker : markers) {
							iMarker.delete();
						}

						// Only one SOUL error marker remains on the file, because the old ones are
						// deleted just before this is created.
						IMarker marker = iFile.createMarker("PelteRel.SOULError");
						if (marker.exists()) {

							int line = 0;
							int position = spe.getPosition();
							// Get line number
							for (int i = 0; i < position && i < query.length(); i++) {
								if (query.charAt(i) == '\n') {
									line++;
								}
							}
							marker.setAttribute(IMarker.MESSAGE, spe.getMessage());
							marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
							// Transient markers are not saved with the workspace, so parse errors
							// vanish after a restart.
							marker.setAttribute(IMarker.TRANSIENT, true);
							marker.setAttribute(IMarker.LINE_NUMBER, line + 1);
							marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);

						}

						return Status.OK_STATUS;
					}
					return Status.OK_STATUS;
				}
			};

			IEditorInput input = getEditorInput();

			if (input instanceof FileEditorInput) {
				FileEditorInput fei = (FileEditorInput) input;
				IFile iFile = fei.getFile();
				// Scheduling on the file's project keeps other workspace jobs on that project from
				// running while markers change; for non-file inputs no job runs and the parse
				// error is not shown.
				job.setRule(iFile.getProject());
				job.schedule();
			}

			return;
		} else if (exception instanceof BaristaException) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			String message = exception.getMessage();
			MessageDialog.openError(window.getShell(), "Barista", message);
			return;
		}

		// otherwise
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// toString is used here so the dialog also names the exception class, unlike the
		// BaristaException case.
		String message = exception.toString();
		MessageDialog.openError(window.getShell(), "Barista - WrappedSmalltalkException", message);
	}

	public void propertyChanged(Object source, int propId) {
		if (source.equals(getSrcEditor())) {
			if (propId == IEditorPart.PROP_DIRTY) {
				// Sets the flag to true whatever the source editor's current state; doSave and
				// doSaveAs are where it is reset.
				setDirty(true);
				firePropertyChange(PROP_DIRTY);
			}
		}
	}

	public void dispose() {
		// The embedded editor holds the file's buffer until it is disposed.
		if (srcEditor != null)
			srcEditor.dispose();
		super.dispose();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean b) {
		dirty = b;
	}

	/**
	 * Lets a subclass supply its own source editor; getSrcEditor creates one only while this field
	 * is still null.
	 */
	protected void setSrcEditor(EditorPart srcEditor) {
		this.srcEditor = srcEditor;
	}

	/**
	 * Created lazily on first use, reading the selected repository, so createMainPage builds the
	 * config pane before the SOUL editor; without a proxy or a selected repository it gets none.
	 */
	protected EditorPart getSrcEditor() {
		if (srcEditor == null) {
			// With no repository selected, the SOUL editor is created with a null repository name.
			srcEditor = new SOULEditor(getSite(), repoSelection == null || repoSelection.getSelectionIndex() == -1 ? null
					: repoSelection.getItem(repoSelection.getSelectionIndex()));
			((SOULEditor) srcEditor).setInput(getEditorInput());
		}
		return srcEditor;
	}
}
