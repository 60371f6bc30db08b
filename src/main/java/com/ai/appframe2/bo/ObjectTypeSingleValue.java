package com.ai.appframe2.bo;

/**
 * The type of a result that is a single value (a count, a sequence value, a date) rather than a
 * table row. Such rows cannot be saved.
 */
public class ObjectTypeSingleValue extends ObjectTypeNull {
	private static final ObjectTypeSingleValue S_INSTANCE = new ObjectTypeSingleValue();

	/**
	 * Hides the parent's getInstance; as a subclass it makes DataContainer treat its rows as
	 * untyped.
	 */
	public static ObjectTypeNull getInstance() {
		return S_INSTANCE;
	}

	public String getName() {
		return "ObjectTypeSingleValue";
	}
}
