/*
 * Picks the text and image by AST node kind: a method named one reads "one()" and a type
 * declaration its bare name, and each gets a JDT image. Anything else shows its string form
 * squeezed onto one line and gets no image.
 */
package pelterel.views.queryResult;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * One-line labels and JDT images for the values of query results.
 */
public class SOULLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof MethodDeclaration)
			return ((MethodDeclaration) element).getName().getIdentifier() + "()";
		if (element instanceof AbstractTypeDeclaration)
			return ((AbstractTypeDeclaration) element).getName().getIdentifier();
		// other AST nodes print their source over several lines
		return String.valueOf(element).replaceAll("\\s+", " ").trim();
	}

	public Image getImage(Object element) {
		// Every method gets the public-method image, whatever its modifiers are.
		if (element instanceof MethodDeclaration)
			return JavaUI.getSharedImages().getImage(ISharedImages.IMG_OBJS_PUBLIC);
		if (element instanceof AbstractTypeDeclaration)
			return JavaUI.getSharedImages().getImage(ISharedImages.IMG_OBJS_CLASS);
		return null;
	}

}
