// Stand-in for the AIR runtime's com.adobe.fre API, which the runtime provides to a native extension.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject
{
	private final Object value;

	private FREObject(Object value)
	{
		this.value = value;
	}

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

	/** An ActionScript Object with the given named properties. */
	public static FREObject newObject(Map<String, FREObject> properties)
	{
		return new FREObject(new HashMap<String, FREObject>(properties));
	}

	public int getAsInt()
	{
		return as(Integer.class);
	}

	public double getAsDouble()
	{
		return as(Double.class);
	}

	public String getAsString()
	{
		return as(String.class);
	}

	public boolean getAsBool()
	{
		return as(Boolean.class);
	}

	/** Null where the object has no such property. */
	public FREObject getProperty(String name)
	{
		return (FREObject) as(Map.class).get(name);
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}

	private <T> T as(Class<T> type)
	{
		// The runtime refuses to read a value as another type.
		if (!type.isInstance(value)) {
			// A mismatch throws IllegalStateException here, where AIR throws the checked
			// FRETypeMismatchException.
			throw new IllegalStateException("type mismatch: " + value + " is not a " + type.getSimpleName());
		}
		return type.cast(value);
	}
}
