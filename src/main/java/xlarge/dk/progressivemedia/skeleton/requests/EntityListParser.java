/*
 * Builds entity definitions from XML into a static, growable array that reset empties and
 * getEntities trims to the loaded count. Each load appends one definition, copying each known tag
 * into its field. A tag whose text is the literal null is skipped, so that field keeps the value
 * EntityDefinition starts with. A null parser leaves the list and count unchanged; unknown tags
 * and autoUnlock are read past without effect.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.xml.XmlParser;

public final class EntityListParser
{

	static EntityDefinition[] entities = null;

	static int count = 0;

	public static void reset()
	{
		entities = new EntityDefinition[10];
		count = 0;
	}

	public static void load(final XmlParser parser)
	{
		EntityDefinition entity;
		if (parser == null)
			entity = null;
		else
		{
			// Capacity doubles when full, e.g. 10 to 20; Math.max covers length 0 after
			// getEntities trims an empty list.
			if (count == entities.length)
			{
				EntityDefinition[] tmp = new EntityDefinition[Math.max(1, entities.length * 2)];
				for (int i = 0; i < entities.length; i++)
					tmp[i] = entities[i];
				entities = tmp;
			}
			EntityDefinition[] tmp = entities;
			// The slot is claimed before parsing, so count grows even if the parser yields no
			// tags; the definition then holds only its starting values.
			int idx = count++;
			entity = null;
			if (parser != null)
			{
				entity = new EntityDefinition();
				while (parser.advance())
				{
					// Tags are matched with String.equals, so names are exact and case-sensitive:
					// entityType and EntityType are different tags.
					String tag = parser.getTagName();
					if (tag.equals("entityType"))
					{
						// Text that is neither null nor a number makes parseInt throw
						// NumberFormatException, which leaves the slot at idx reserved but still
						// null.
						if (!parser.getContent().equals("null"))
							entity.entityType = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("entityId"))
					{
						if (!parser.getContent().equals("null"))
							entity.entityId = parser.getContent();
					}
					else if (tag.equals("acceptableGoodsPrice"))
					{
						String content = parser.getContent();
						if (!content.equals("null"))
							entity.acceptableGoodsPrice = Integer.parseInt(content);
					}
					else if (tag.equals("buildHeight"))
					{
						if (!parser.getContent().equals("null"))
							entity.buildHeight = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("buildSkipCost"))
					{
						if (!parser.getContent().equals("null"))
							entity.buildSkipCost = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("buildTimeInSeconds"))
					{
						if (!parser.getContent().equals("null"))
							entity.buildTimeInSeconds = Integer.parseInt(parser
									.getContent());
					}
					else if (tag.equals("capacity"))
					{
						if (!parser.getContent().equals("null"))
							entity.capacity = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("causesSickness"))
					{
						if (!parser.getContent().equals("null"))
							entity.causesSickness = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("earningsPerCollect"))
					{
						String content = parser.getContent();
						if (!content.equals("null"))
						{
							// Each CSV part is trimmed first; a part reading null stays 0, the int
							// default, so parts 5, null, 7 give {5, 0, 7}.
							String[] tmpArr = XmlParser.splitCsv(content);
							// The array length equals the part count, so each value keeps its
							// position in the list.
							entity.earningsPerCollect = new int[tmpArr.length];

							for (int i = 0; i < tmpArr.length; i++)
							{
								String c = tmpArr[i].trim();
								if (!c.equals("null"))
									entity.earningsPerCollect[i] = Integer.parseInt(c);
							}
						}
					}
					else if (tag.equals("parkRankPerCollect"))
					{
						String content = parser.getContent();
						if (!content.equals("null"))
						{
							// Parsed like earningsPerCollect: one int per CSV part, with null
							// parts left at 0.
							String[] tmpArr = XmlParser.splitCsv(content);
							entity.parkRankPerCollect = new int[tmpArr.length];

							for (int i = 0; i < tmpArr.length; i++)
							{
								String c = tmpArr[i].trim();
								if (!c.equals("null"))
									entity.parkRankPerCollect[i] = Integer.parseInt(c
											.trim());
							}
						}
					}
					else if (tag.equals("ticketsPerCollect"))
					{
						String content = parser.getContent();
						if (!content.equals("null"))
						{
							// Same per-part rule again; the three per-collect arrays each follow
							// their own list, so their lengths can differ.
							String[] tmpArr = XmlParser.splitCsv(content);
							entity.ticketsPerCollect = new int[tmpArr.length];

							for (int i = 0; i < tmpArr.length; i++)
							{
								String c = tmpArr[i].trim();
								if (!c.equals("null"))
									entity.ticketsPerCollect[i] = Integer
											.parseInt(c.trim());
							}
						}
					}
					else if (tag.equals("earningsPerCollectUpgradeEffect"))
					{
						if (!parser.getContent().equals("null"))
							entity.earningsPerCollectUpgradeEffect = Integer.parseInt(parser
									.getContent());
					}
					else if (tag.equals("entrance"))
					{
						// Lowercase null skips the tag and keeps any earlier entrance, while null
						// content or uppercase NULL stores a null entrance in its place.
						if (!parser.getContent().equals("null"))
						{
							String content = parser.getContent();
							IntPair entrance;
							if (content == null || content.equals("NULL"))
								entrance = null;
							else
							{
								// The first two CSV parts become the pair, e.g. 3, 4 gives first 3
								// and second 4; any further parts are ignored.
								String[] tmpArr = XmlParser.splitCsv(content);
								if (tmpArr == null)
								{
									entrance = null;
								}
								else
								{
									entrance = new IntPair();
									// trim lets parts carry spaces around the comma, as in "3, 4".
									entrance.first = Integer.parseInt(tmpArr[0].trim());
									entrance.second = Integer.parseInt(tmpArr[1].trim());
								}
							}
							entity.entrance = entrance;
						}
					}
					else if (tag.equals("entranceDirection"))
					{
						if (!parser.getContent().equals("null"))
							entity.entranceDirection = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("entranceWaitTime"))
					{
						if (!parser.getContent().equals("null"))
							entity.entranceWaitTime = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("highEnergy"))
					{
						if (!parser.getContent().equals("null"))
							entity.highEnergy = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("nurtureClicks"))
					{
						if (!parser.getContent().equals("null"))
							entity.nurtureClicks = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("parkRank"))
					{
						if (!parser.getContent().equals("null"))
							entity.parkRank = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("price"))
					{
						if (!parser.getContent().equals("null"))
							entity.price = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("priceSuperTickets"))
					{
						if (!parser.getContent().equals("null"))
							entity.priceSuperTickets = Integer.parseInt(parser
									.getContent());
					}
					else if (tag.equals("profiteeringSkipCost"))
					{
						if (!parser.getContent().equals("null"))
							entity.profiteeringSkipCost = Integer.parseInt(parser
									.getContent());
					}
					else if (tag.equals("upgradeReward"))
					{
						if (!parser.getContent().equals("null"))
							entity.upgradeReward = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("type"))
					{
						if (!parser.getContent().equals("null"))
							entity.type = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("theme"))
					{
						if (!parser.getContent().equals("null"))
							entity.theme = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("timeTillPayoutInSeconds"))
					{
						if (!parser.getContent().equals("null"))
							entity.timeTillPayoutInSeconds = Integer.parseInt(parser
									.getContent());
					}
					else if (tag.equals("unlockCost"))
					{
						if (!parser.getContent().equals("null"))
							entity.unlockCost = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("upgradeCost"))
					{
						if (!parser.getContent().equals("null"))
							entity.upgradeCost = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("upgradeSkipCost"))
					{
						if (!parser.getContent().equals("null"))
							entity.upgradeSkipCost = Integer.parseInt(parser
									.getContent());
					}
					else if (tag.equals("visitorsServed"))
					{
						if (!parser.getContent().equals("null"))
							entity.visitorsServed = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("visitorsServedUpgradeEffect"))
					{
						if (!parser.getContent().equals("null"))
							entity.visitorsServedUpgradeEffect = Integer.parseInt(parser
									.getContent());
					}
					else if (tag.equals("gesture"))
					{
						if (!parser.getContent().equals("null"))
							entity.gesture = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("partType"))
					{
						if (!parser.getContent().equals("null"))
							entity.partType = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("sellPrice"))
					{
						if (!parser.getContent().equals("null"))
							entity.sellPrice = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("themeReference"))
					{
						if (!parser.getContent().equals("null"))
							entity.themeReference = Integer.parseInt(parser.getContent());
					}
					else if (tag.equals("unlockCondition"))
					{
						if (!parser.getContent().equals("null"))
							entity.unlockCondition = Integer.parseInt(parser
									.getContent());
					}
					else if (tag.equals("perfectGestureReward"))
					{
						if (!parser.getContent().equals("null"))
							entity.perfectGestureReward = Integer.parseInt(parser
									.getContent());
					}
					else if (tag.equals("index"))
					{
						if (!parser.getContent().equals("null"))
							entity.index = Integer.parseInt(parser.getContent());
					}
					else if (!tag.equals("autoUnlock"))
					{
						if (tag.equals("unlockLevel"))
						{
							if (!parser.getContent().equals("null"))
								entity.unlockLevel = Integer.parseInt(parser
										.getContent());
						}
						else if (tag.equals("isHidden"))
						{
							if (!parser.getContent().equals("null"))
							{
								// A non-numeric flag throws here, before hidden is touched.
								final int hiddenFlag = Integer.parseInt(parser
										.getContent());
								// isHidden values 1, 3 and 5 make the entity visible; any other
								// number, e.g. 0 or 2, hides it.
								if (hiddenFlag == 1 || hiddenFlag == 3 || hiddenFlag == 5)
									entity.hidden = false;
								else
									entity.hidden = true;
							}
						}
						else if (tag.equals("sortOrder"))
						{
							if (!parser.getContent().equals("null"))
								entity.sortOrder = Integer.parseInt(parser.getContent());
						}
						else if (tag.equals("ignoreQuest"))
						{
							if (!parser.getContent().equals("null"))
							{
								final int ignoreFlag = Integer.parseInt(parser
										.getContent());
								// Only 0 clears ignoreQuest; any other number, including
								// negatives, sets it.
								if (ignoreFlag == 0)
									entity.ignoreQuest = false;
								else
									entity.ignoreQuest = true;
							}
						}
					}
				}
			}
			tmp[idx] = entity;
		}
	}

	public static EntityDefinition[] getEntities()
	{
		// Trimming replaces the shared array with one of exactly count elements, e.g. 7 loaded
		// into 10 slots gives length 7. The returned array is the field itself, but since its
		// length then equals count, the next load copies into a new array and leaves the returned
		// one unchanged.
		if (count < entities.length)
		{
			EntityDefinition[] tmp = new EntityDefinition[count];
			for (int i = 0; i < count; i++)
				tmp[i] = entities[i];
			entities = tmp;
		}
		return entities;
	}
}
