// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre): an ActionScript value
// (int, Number, Boolean, String or null). Asking for another type throws, as the runtime does.
package com.adobe.fre;

public class FREObject
{
	private final Object value;

	FREObject(Object value)
	{
		this.value = value;
	}

	/**
	 * The runtime's newObject methods declare FREWrongThreadException; these declare and throw
	 * nothing, so callers here need no try block.
	 */
	public static FREObject newObject(int value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(double value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(String value)
	{
		return new FREObject(value);
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return as(Integer.class, "int");
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return value instanceof Integer ? (Integer) value : as(Double.class, "Number");
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return as(Boolean.class, "Boolean");
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return value == null ? null : as(String.class, "String");
	}

	private <T> T as(Class<T> type, String asType) throws FRETypeMismatchException
	{
		if (!type.isInstance(value))
		{
			throw new FRETypeMismatchException("not " + asType + ": " + this);
		}
		return type.cast(value);
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
