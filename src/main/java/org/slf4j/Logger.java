/*
 * Minimal logging interface taking string messages at four levels.
 */
package org.slf4j;

public interface Logger
{
	void trace(String text);

	void debug(String text, Throwable th);

	void debug(String text);

	void warn(String text);

	void error(String text);
}
