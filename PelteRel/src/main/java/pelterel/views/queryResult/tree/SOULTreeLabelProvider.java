/*
 * Labels tree-viewer rows by unwrapping TreeResultContentProvider.Node elements and passing their
 * from value to one shared SOULLabelProvider, so tree rows show the same text and icons as that
 * provider; other elements get the JFace LabelProvider defaults.
 */
package pelterel.views.queryResult.tree;

import pelterel.views.queryResult.SOULLabelProvider;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SOULTreeLabelProvider extends LabelProvider
{
	SOULLabelProvider provider = new SOULLabelProvider();

	public SOULTreeLabelProvider() {}

	public String getText(Object element) 
	{
		if (element instanceof TreeResultContentProvider.Node) 
		{
			TreeResultContentProvider.Node node = (TreeResultContentProvider.Node) element;
			return provider.getText(node.from);
		}
		// Non-Node elements get an empty string for null, otherwise their toString() result.
		return super.getText(element);
	}

	public Image getImage(Object element) 
	{
		if (element instanceof TreeResultContentProvider.Node) 
		{
			TreeResultContentProvider.Node node = (TreeResultContentProvider.Node) element;
			return provider.getImage(node.from);
		}
		// The base provider returns no image here.
		return super.getImage(element);

	}

}
