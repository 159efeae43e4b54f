/*
 * Builds placed-entity instances from XML into a static, growable array that reset empties and
 * getInstances trims to the loaded count. Each load reads one instance's tags, clamps negative
 * timers to -1 and records whether any pause time is positive. It then replaces the live timers
 * with the pause times for state 3 or paused instances.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.xml.XmlParser;

public final class EntityInstanceParser
{

	static EntityInstance[] instances = null;

	static int count = 0;

	public static void reset()
	{
		instances = new EntityInstance[10];
		count = 0;
	}

	public static void load(final XmlParser parser)
	{
		if (parser != null)
		{
			if (count == instances.length)
			{
				// Capacity doubles when full, e.g. 10 to 20; the minimum of 1 covers an array that
				// getInstances trimmed to length 0.
				EntityInstance[] tmp = new EntityInstance[Math.max(1, instances.length * 2)];
				for (int i = 0; i < instances.length; i++)
					tmp[i] = instances[i];
				instances = tmp;
			}
			EntityInstance[] tmp = instances;
			int idx = count++;
			EntityInstance instance;
			if (parser == null)
				instance = null;
			else
			{
				instance = new EntityInstance();
				while (parser.advance())
				{
					String tag = parser.getTagName();
					if (tag.equals("localId"))
						instance.localId = Integer.parseInt(parser.getContent());
					else if (tag.equals("slotId"))
						instance.slotId = Integer.parseInt(parser.getContent());
					else if (tag.equals("instanceType"))
						instance.instanceType = Integer.parseInt(parser.getContent());
					else if (tag.equals("entityId"))
						instance.entityId = parser.getContent();
					else if (tag.equals("nurtureClicks"))
						instance.nurtureClicks = Integer.parseInt(parser.getContent());
					else if (tag.equals("objectState"))
						instance.objectState = Integer.parseInt(parser.getContent());
					else if (tag.equals("upgradeLevel"))
						instance.upgradeLevel = Integer.parseInt(parser.getContent());
					else if (tag.equals("buildTime"))
					{
						instance.buildTime = Long.parseLong(parser.getContent());
						// Any negative build time, e.g. -500, is stored as -1, so every negative
						// value ends up the same; nurtureTime and upgradeTime follow the same
						// rule.
						if (instance.buildTime < 0)
							instance.buildTime = -1;
					}
					else if (tag.equals("nurtureTime"))
					{
						instance.nurtureTime = Long.parseLong(parser.getContent());
						if (instance.nurtureTime < 0)
							instance.nurtureTime = -1;
					}
					else if (tag.equals("upgradeTime"))
					{
						instance.upgradeTime = Long.parseLong(parser.getContent());
						if (instance.upgradeTime < 0)
							instance.upgradeTime = -1;
					}
					else if (tag.equals("nurturePauseTime"))
					{
						instance.nurturePauseTime = Long.parseLong(parser.getContent());
						// Only a positive pause time sets hasPause; zero or negative values are
						// stored but leave the flag as it was.
						if (instance.nurturePauseTime > 0)
						{
							instance.hasPause = true;
						}
					}
					else if (tag.equals("upgradePauseTime"))
					{
						instance.upgradePauseTime = Long.parseLong(parser.getContent());
						if (instance.upgradePauseTime > 0)
						{
							instance.hasPause = true;
						}
					}
					else if (tag.equals("buildPauseTime"))
					{
						instance.buildPauseTime = Long.parseLong(parser.getContent());
						if (instance.buildPauseTime > 0)
						{
							instance.hasPause = true;
						}
					}
				}
				// State 3 and paused instances take their timers from the stored pause times
				if (instance.objectState == 3)
				{
					instance.hasPause = false;
					instance.nurtureTime = instance.nurturePauseTime;
					instance.buildTime = instance.buildPauseTime;
					instance.upgradeLevel--;
				}
				else if (instance.hasPause)
				{
					instance.nurtureTime = instance.nurturePauseTime;
					instance.buildTime = instance.buildPauseTime;
					instance.upgradeTime = instance.upgradePauseTime;
				}
			}
			// The instance is stored only after its tags are read; a parse exception leaves this
			// slot null while count has already risen.
			tmp[idx] = instance;
		}
	}

	public static EntityInstance[] getInstances()
	{
		if (count < instances.length)
		{
			EntityInstance[] tmp = new EntityInstance[count];
			for (int i = 0; i < count; i++)
				tmp[i] = instances[i];
			instances = tmp;
		}
		return instances;
	}
}
