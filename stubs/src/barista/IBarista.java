/*
 * Stand-in for Barista's IBarista: the real one is part of Barista/JavaConnect, reached in a Smalltalk process,
 * and can not be had here. Only the members that PelteRel calls.
 */
package barista;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;

public interface IBarista {

	IEvaluator query(String query, IJavaProject project, String evaluator, String repository);

	ISoulToken[] scan(String text);

	IConcludableClause[] getDefinition(String clause);

	List<String> getCompletionsFor(String prefix, String repository);

	Collection<String> getEvaluators();

	Collection<String> getRepositories();

}
