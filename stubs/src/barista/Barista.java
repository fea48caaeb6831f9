/*
 * Stand-in for the Barista query engine: the real one runs SOUL in a Smalltalk process and can not
 * be had here. It scans SOUL text and evaluates queries of the form "if ?a isX, ?b isY, ..." on the
 * AST nodes of a Java project, parsed with JDT. Only the members that PelteRel calls.
 */
package barista;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;

class Barista implements IBarista {

	private static final String EVALUATOR = "Evaluator";
	private static final String REPOSITORY = "JavaEclipse";

	/**
	 * One group per token kind, in the order of TOKEN_IDS; the last group is any other character.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"(if(?![\\w:]))|(\\()|(\\))|(,)|([A-Za-z]\\w*:?)|(\\?\\w+)|(\\d+)|('[^']*')|(\\[[^\\]]*\\])|(.)",
			Pattern.DOTALL);
	private static final int[] TOKEN_IDS = { 1, 2, 3, 4, 19, 21, 22, 23, 25, 0 };

	/**
	 * The token ids that a query must show after its "if": variable, name, comma, and again.
	 */
	private static final int[] CLAUSE_IDS = { 21, 19, 4 };

	/**
	 * The predicates: "is" and the simple name of each concrete AST node class.
	 */
	private static final Map<String, Class<?>> PREDICATES = new TreeMap<String, Class<?>>();

	static {
		for (int type = 1; type < 256; type++) {
			try {
				Class<?> kind = ASTNode.nodeClassForType(type);
				PREDICATES.put("is" + kind.getSimpleName(), kind);
			} catch (IllegalArgumentException noSuchType) {
			}
		}
	}

	public ISoulToken[] scan(String text) {
		List<ISoulToken> tokens = new ArrayList<ISoulToken>();
		Matcher matcher = TOKEN.matcher(text);
		while (matcher.find()) {
			int group = 1;
			while (matcher.group(group) == null)
				group++;
			tokens.add(new SoulToken(TOKEN_IDS[group - 1], matcher.start() + 1, matcher.end(), matcher.group()));
		}
		return tokens.toArray(new ISoulToken[tokens.size()]);
	}

	public IEvaluator query(String query, IJavaProject project, String evaluator, String repository) {
		if (!EVALUATOR.equals(evaluator))
			throw new BaristaException("Unknown evaluator: " + evaluator);
		if (!REPOSITORY.equals(repository))
			throw new BaristaException("Unknown repository: " + repository);

		List<ISoulToken> tokens = new ArrayList<ISoulToken>();
		for (ISoulToken token : scan(query))
			if (token.getId() != 0 || !token.getValue().isBlank())
				tokens.add(token);

		for (int i = 0; i <= tokens.size(); i++) {
			int expected = i == 0 ? 1 : CLAUSE_IDS[(i - 1) % 3];
			if (i == tokens.size()) {
				if (expected == 4)
					break;
				throw new SOULParserException("Unexpected end of query", query.length());
			}
			ISoulToken token = tokens.get(i);
			if (token.getId() != expected)
				throw new SOULParserException("Unexpected '" + token.getValue() + "'", token.getStart() - 1);
		}

		List<ASTNode> nodes = parse(project);
		List<Map<String, ASTNode>> solutions = new ArrayList<Map<String, ASTNode>>();
		solutions.add(new LinkedHashMap<String, ASTNode>());
		for (int i = 1; i < tokens.size(); i += 3) {
			String variable = tokens.get(i).getValue();
			String predicate = tokens.get(i + 1).getValue();
			Class<?> kind = PREDICATES.get(predicate);
			if (kind == null)
				throw new BaristaException("Unknown predicate: " + predicate + "/1");

			// every solution so far, extended by each node of the kind that agrees with its binding
			List<Map<String, ASTNode>> extended = new ArrayList<Map<String, ASTNode>>();
			for (Map<String, ASTNode> solution : solutions) {
				for (ASTNode node : nodes) {
					ASTNode bound = solution.get(variable);
					if (kind.isInstance(node) && (bound == null || bound == node)) {
						Map<String, ASTNode> next = new LinkedHashMap<String, ASTNode>(solution);
						next.put(variable, node);
						extended.add(next);
					}
				}
			}
			solutions = extended;
		}

		final Map<String, List<Object>> results = new LinkedHashMap<String, List<Object>>();
		for (int i = 1; i < tokens.size(); i += 3)
			results.putIfAbsent(tokens.get(i).getValue(), new ArrayList<Object>());
		for (Map<String, ASTNode> solution : solutions)
			for (Map.Entry<String, List<Object>> entry : results.entrySet())
				entry.getValue().add(solution.get(entry.getKey()));

		return () -> () -> results;
	}

	/**
	 * Every AST node of the project's compilation units, parsed from their ICompilationUnit so
	 * that CompilationUnit.getJavaElement() works.
	 */
	private List<ASTNode> parse(IJavaProject project) {
		final List<ASTNode> nodes = new ArrayList<ASTNode>();
		try {
			for (IPackageFragment fragment : project.getPackageFragments()) {
				if (fragment.getKind() != IPackageFragmentRoot.K_SOURCE)
					continue;
				for (ICompilationUnit unit : fragment.getCompilationUnits()) {
					ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
					parser.setSource(unit);
					parser.createAST(null).accept(new ASTVisitor() {
						public void preVisit(ASTNode node) {
							nodes.add(node);
						}
					});
				}
			}
		} catch (JavaModelException e) {
			throw new BaristaException(e.getMessage());
		}
		return nodes;
	}

	public IConcludableClause[] getDefinition(String clause) {
		String predicate = clause.substring(0, Math.max(0, clause.length() - 2));
		final Class<?> kind = PREDICATES.get(predicate);
		if (kind == null || !clause.endsWith("/1"))
			return new IConcludableClause[0];

		final String source = "?node " + predicate + " if ?node is a " + kind.getName() + " of the repository";
		return new IConcludableClause[] { new IConcludableClause() {
			public String toString() {
				return source;
			}
		} };
	}

	public List<String> getCompletionsFor(String prefix, String repository) {
		List<String> completions = new ArrayList<String>();
		for (String predicate : PREDICATES.keySet())
			if (predicate.startsWith(prefix))
				completions.add(predicate);
		return completions;
	}

	public Collection<String> getEvaluators() {
		return Arrays.asList(EVALUATOR);
	}

	public Collection<String> getRepositories() {
		return Arrays.asList(REPOSITORY);
	}

	private static class SoulToken implements ISoulToken {

		private final int id, start, end;
		private final String value;

		SoulToken(int id, int start, int end, String value) {
			this.id = id;
			this.start = start;
			this.end = end;
			this.value = value;
		}

		public int getId() {
			return id;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public String getValue() {
			return value;
		}

	}

}
