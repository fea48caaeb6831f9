/*
 * Stand-in for Barista's IConcludableClause: the real one is part of Barista/JavaConnect, reached in a Smalltalk process,
 * and can not be had here. Only the members that PelteRel calls.
 */
package barista;

/**
 * A clause of a rule; its toString() is its source.
 */
public interface IConcludableClause {

}
