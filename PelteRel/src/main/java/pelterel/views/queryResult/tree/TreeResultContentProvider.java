package pelterel.views.queryResult.tree;

import barista.IEvaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Shows an evaluator's results as one root node per query variable, whose children are that
 * variable's values.
 */
public class TreeResultContentProvider implements ITreeContentProvider {

	/**
	 * A root node holds a variable name and has a null parent; its children hold that variable's
	 * values.
	 */
	public static class Node {
		/** the variable name or the value that this node shows */
		public Object from;
		private Node parent;
		private List<Node> children = new ArrayList<Node>();

		Node(Object from, Node parent) {
			this.from = from;
			this.parent = parent;
		}
	}

	public Object[] getElements(Object inputElement) {
		// Each call builds new nodes, so every new input shows that evaluator's current results. A
		// variable with no values gives a root without children.
		Map<String, List<Object>> results = ((IEvaluator) inputElement).getAllResults().toMap();
		List<Node> roots = new ArrayList<Node>();
		for (Map.Entry<String, List<Object>> variable : results.entrySet()) {
			Node root = new Node(variable.getKey(), null);
			for (Object value : variable.getValue())
				root.children.add(new Node(value, root));
			roots.add(root);
		}
		return roots.toArray();
	}

	public Object[] getChildren(Object parentElement) {
		// All three methods below assume that the elements are Nodes created by getElements;
		// anything else throws ClassCastException.
		return ((Node) parentElement).children.toArray();
	}

	public Object getParent(Object element) {
		return ((Node) element).parent;
	}

	public boolean hasChildren(Object element) {
		return !((Node) element).children.isEmpty();
	}

}
