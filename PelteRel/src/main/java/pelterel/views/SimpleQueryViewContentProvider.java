/*
 * Flattens a results map into one list that the table viewer reads through getElements, whatever
 * input element it passes.
 */
package pelterel.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The flat list of the values that the sample command's query found.
 */
public class SimpleQueryViewContentProvider implements IStructuredContentProvider {

	private List<Object> values = new ArrayList<Object>();

	public void setResults(Map<?, ? extends Collection<?>> results) {
		// Earlier results are dropped, and the values of all variables are joined in the map's
		// iteration order, with duplicates kept.
		values.clear();
		for (Collection<?> variableValues : results.values())
			values.addAll(variableValues);
	}

	public Object[] getElements(Object inputElement) {
		return values.toArray();
	}

}
