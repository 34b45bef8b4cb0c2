package com.dalnonex.common.misc;

import java.util.Collection;

/**
 * Unchecked casts of generic types, kept in one place so that the warning is
 * suppressed only here.
 */
public final class UncheckedCast
{
	/**
	 * Not instantiable.
	 */
	private UncheckedCast()
	{
	}

	/**
	 * Cast a collection to a collection of the expected element type. The
	 * elements are not checked; a wrong element type shows up only when an
	 * element is read.
	 * 
	 * @param collection The collection.
	 * @return The same collection, typed.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Collection<T> collection(Collection<?> collection)
	{
		return (Collection<T>)collection;
	}
}
