/*
 * Stand-in for Barista's IResults: the real one is part of Barista/JavaConnect, reached in a Smalltalk process,
 * and can not be had here. Only the members that PelteRel calls.
 */
package barista;

import java.util.List;
import java.util.Map;

public interface IResults {

	/**
	 * @return variable name (with '?') to its values, one per solution
	 */
	Map<String, List<Object>> toMap();

}
