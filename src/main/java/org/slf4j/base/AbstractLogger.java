/*
 * Only getName is implemented here, and it returns null until a subclass assigns name.
 */
package org.slf4j.base;

import org.slf4j.Logger;

/**
 * Base of the loggers: holds the name that a subclass sets.
 */
public abstract class AbstractLogger implements Logger
{
	protected String name;

	public String getName()
	{
		return name;
	}
}
