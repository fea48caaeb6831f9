/*
 * Stand-in for Barista's ISoulToken: the real one is part of Barista/JavaConnect, reached in a Smalltalk process,
 * and can not be had here. Only the members that PelteRel calls.
 */
package barista;

/**
 * A token of a SOUL text; positions are 1-based and the end is inclusive.
 */
public interface ISoulToken {

	int getId();

	int getStart();

	int getEnd();

	String getValue();

}
