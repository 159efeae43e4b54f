/*
 * Turns logger names into android.util.Log tags of at most 23 chars and caches one AndroidLogger
 * per resulting tag, so names that shorten to the same tag share an instance. The shortening runs
 * outside the lock, and only the map lookup and insert are synchronized.
 */
package org.slf4j.impl;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidLoggerFactory implements LoggerFactory
{
	private final Map loggers = new HashMap();

	private AndroidLogger loggerFor(final String pName)
	{
		String name = pName;
		// Android log tags are limited to 23 characters, so long dotted names get abbreviated
		if ((name != null) && (name.length() > 23))
		{
			final StringTokenizer tokens = new StringTokenizer(name, ".");
			if (tokens.hasMoreTokens())
			{
				final StringBuilder nameBuilder = new StringBuilder();
				// E.g. 'com.example.network.HttpClientHandler' becomes
				// 'c*.e*.n*.HttpClientHandler': each non-last part longer than one char shrinks to
				// its first letter plus '*', and one-char parts stay. That is still 26 chars, so
				// the step below keeps 22 of them and adds '*' for exactly 23.
				do
				{
					final String part = tokens.nextToken();
					if (part.length() == 1)
					{
						nameBuilder.append(part);
						nameBuilder.append('.');
					} else
					{
						if (tokens.hasMoreTokens())
						{
							nameBuilder.append(part.charAt(0));
							nameBuilder.append("*.");
						} else
						{
							nameBuilder.append(part);
						}
					}
				} while (tokens.hasMoreTokens());
				name = nameBuilder.toString();
			}
			if (name.length() > 23)
			{
				name = name.substring(0, 22) + "*";
			}
		}
		synchronized (this)
		{
			AndroidLogger instance = (AndroidLogger) loggers.get(name);
			if (instance == null)
			{
				if (!name.equals(pName))
				{
					Log.i(AndroidLoggerFactory.class.getSimpleName(), "Logger name '" + pName
							+ "' exceeds maximum length of 23 characters, using '" + name + "' instead.");
				}
				instance = new AndroidLogger(name);
				loggers.put(name, instance);
			}
			return instance;
		}
	}

	@Override
	public final Logger getLogger(final String name)
	{
		return loggerFor(name);
	}
}
