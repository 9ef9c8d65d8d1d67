/*
 * Holds one shared JsonKey constant for the magnifier position in root.
 */
package unnamed;

public abstract class MagnifierKeys {

	public static final JsonKey MAGNIFIER_POSITION_IN_ROOT_KEY =
			new JsonKey("MagnifierPositionInRoot");

}
