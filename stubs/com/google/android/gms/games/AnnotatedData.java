package com.google.android.gms.games;

/**
 * Stand-in for Play Games' loaded data (see Games).
 */
public final class AnnotatedData<T>
{
	private final T data;

	public AnnotatedData(T data)
	{
		this.data = data;
	}

	public T get()
	{
		return data;
	}
}
