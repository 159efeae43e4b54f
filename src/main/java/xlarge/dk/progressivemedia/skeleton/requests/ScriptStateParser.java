/*
 * Builds script states from XML into a static, growable array. reset empties it, each load appends
 * one state read from the parser's tags, and getScriptStates trims the array to the loaded count
 * and returns it. reset must run before the first load, since the array starts null.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.xml.XmlParser;

public final class ScriptStateParser
{

	static ScriptState[] scriptStates = null;

	static int count = 0;

	public static void reset()
	{
		scriptStates = new ScriptState[10];
		count = 0;
	}

	public static void load(final XmlParser parser)
	{
		if (parser != null)
		{
			if (count == scriptStates.length)
			{
				// Doubling, e.g. 10 to 20, keeps appends cheap; Math.max covers an array that
				// getScriptStates trimmed to length 0.
				ScriptState[] tmp = new ScriptState[Math.max(1, scriptStates.length * 2)];
				for (int i = 0; i < scriptStates.length; i++)
					tmp[i] = scriptStates[i];
				scriptStates = tmp;
			}
			ScriptState[] tmp = scriptStates;
			int idx = count++;
			ScriptState state;
			if (parser == null)
				state = null;
			else
			{
				state = new ScriptState();
				while (parser.advance())
				{
					String tag = parser.getTagName();
					if (tag.equals("scriptData"))
					{
						// Each CSV part is parsed as-is, without trimming or a null check, so
						// every part must be a bare integer or parseInt throws; the array length
						// equals the part count.
						String[] scriptDat = XmlParser.splitCsv(parser.getContent());
						state.scriptData = new int[scriptDat.length];
						for (int i = 0; i < state.scriptData.length; i++)
							state.scriptData[i] = Integer.parseInt(scriptDat[i]);
					}
					else if (tag.equals("offset"))
						state.offset = Integer.parseInt(parser.getContent());
					else if (tag.equals("paused"))
						state.paused = Integer.parseInt(parser.getContent());
					else if (tag.equals("pauseType"))
						state.pauseType = Integer.parseInt(parser.getContent());
					else if (tag.equals("pauseData"))
						state.pauseData = Integer.parseInt(parser.getContent());
					else if (tag.equals("time"))
						state.time = Integer.parseInt(parser.getContent());
					else if (tag.equals("param"))
						state.param = Integer.parseInt(parser.getContent());
				}
			}
			tmp[idx] = state;
		}
	}

	public static ScriptState[] getScriptStates()
	{
		// After trimming, the array length equals count, so the next load reallocates and the
		// returned array stays as it was.
		if (count < scriptStates.length)
		{
			ScriptState[] tmp = new ScriptState[count];
			for (int i = 0; i < count; i++)
				tmp[i] = scriptStates[i];
			scriptStates = tmp;
		}
		return scriptStates;
	}
}
