/*
 * Stand-in for Barista's IEvaluator: the real one is part of Barista/JavaConnect, reached in a Smalltalk process,
 * and can not be had here. Only the members that PelteRel calls.
 */
package barista;

public interface IEvaluator {

	IResults getAllResults();

}
