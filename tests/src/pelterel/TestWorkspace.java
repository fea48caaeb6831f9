package pelterel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * A Java project "p" with a class A of two methods and a query file q.soul, and ways to reach the
 * widgets of the running workbench.
 */
public class TestWorkspace {

	/**
	 * A's text. Tests rely on exactly two methods, one() then two(), each declared on one line.
	 */
	public static final String SOURCE = "public class A {\n\tvoid one() {}\n\tvoid two() {}\n}\n";

	public static IJavaProject project() throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("p");
		// The project is built only once, and later calls reuse it with whatever A.java then
		// holds.
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			project.setDescription(description, null);
			IFolder src = project.getFolder("src");
			src.create(true, true, null);
			JavaCore.create(project).setRawClasspath(
					new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) }, null);
			src.getFile("A.java").create(new ByteArrayInputStream(SOURCE.getBytes()), true, null);
		}
		return JavaCore.create(project);
	}

	/** q.soul of the project, holding the query */
	public static IFile soulFile(String query) throws CoreException {
		IFile file = project().getProject().getFile("q.soul");
		// Tests share q.soul, so an existing file gets its content replaced, since create would
		// fail on it.
		if (file.exists())
			file.setContents(new ByteArrayInputStream(query.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(query.getBytes()), true, null);
		return file;
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** the controls of the workbench window of that type that match */
	public static <T extends Control> List<T> controls(Class<T> type, Predicate<T> matches) {
		List<T> found = new ArrayList<T>();
		collect(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), type, matches, found);
		return found;
	}

	private static <T extends Control> void collect(Control control, Class<T> type, Predicate<T> matches, List<T> found) {
		if (type.isInstance(control) && matches.test(type.cast(control)))
			found.add(type.cast(control));
		if (control instanceof ExpandBar) // its items' controls are not among its children
			for (ExpandItem item : ((ExpandBar) control).getItems())
				collect(item.getControl(), type, matches, found);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, type, matches, found);
	}

	/** runs the event loop until the condition holds, for five seconds at most */
	public static boolean waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 5000;
		// Each pass handles one pending event, or sleeps when there is none.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch()) {
				// This empty timer wakes the sleep within 20 ms, so the condition and deadline are
				// checked even when no event arrives.
				display.timerExec(20, () -> {});
				display.sleep();
			}
		// False means the five seconds ran out.
		return condition.getAsBoolean();
	}

	/**
	 * Closes the next modal dialog once it opens; the returned list gets its title.
	 */
	public static List<String> closeNextDialog() {
		final List<String> titles = new ArrayList<String>();
		final Display display = Display.getCurrent();
		// The timer must be set before the call that opens the dialog. That call blocks, and the
		// dialog's own event loop runs this timer.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// A JFace window stores itself as its shell's data, which tells a dialog from
					// other shells.
					if (shell.getData() instanceof Dialog) {
						titles.add(shell.getText());
						shell.close();
						return;
					}
				}
				// No dialog yet, so check again in 100 ms, with no limit.
				display.timerExec(100, this);
			}
		});
		// The list is filled later on the UI thread and stays empty until a dialog has closed.
		return titles;
	}

}
