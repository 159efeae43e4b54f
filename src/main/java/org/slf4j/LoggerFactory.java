/*
 * A single lookup from name to Logger; how instances are created is left to implementations.
 */
package org.slf4j;

/**
 * Hands out loggers by name; the factories of base/ and impl/ implement it.
 */
public interface LoggerFactory
{
	Logger getLogger(String name);
}
