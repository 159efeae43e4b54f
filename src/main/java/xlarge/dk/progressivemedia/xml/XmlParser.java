package xlarge.dk.progressivemedia.xml;

public final class XmlParser {
	public boolean loaded;
	public byte[] data;
	public int attrCount;
	public String[] attrNames;
	private int pos;
	private byte[] tagBytes;
	private String tagName;
	private String[] attrValues;
	private byte[] content;
	private boolean hasChild;
	private int state;
	private String error;

	public XmlParser()
	{
		reset();
	}

	public XmlParser(String sXMLDocument)
	{
		reset();
		setData(sXMLDocument.getBytes());
	}

	private XmlParser(byte[] bXMLDocument)
	{
		reset();
		setData(bXMLDocument);
	}

    public static String bytesToString(byte[] bString)
    {
        if (bString == null)
            return "";
        
        return new String(bString);
    }

    private static boolean isSpace(byte b)
    {
        return b == ' ' || b == '\n' || b == '\r' || b == '\t';
    }

    private static String bytesRange(byte[] bText, int iStart, int iEnd)
	{
		byte[] bReturn = new byte[iEnd - iStart];
		for (int iX=0; iX<(iEnd-iStart); ++iX)
			bReturn[iX] = bText[iStart + iX];
        return new String(bReturn);
	}

	public static XmlParser findNode(XmlParser node, String sNodeName)
	{
		// Searches depth first: each sibling's subtree is checked before the next sibling, and the
		// first match in document order is returned.
		while (node != null && node.advance())
		{
			if (node.getTagName().compareTo(sNodeName) == 0)
				return node;
			XmlParser child = findNode(node.getChild(), sNodeName);
			if (child != null) return child;
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////
	// Purpose: Converts the digits in the string to an integer value
	// Inputs : - sNumber to convert
	// Outputs: - An int
	//////////////////////////////////////////////////////////////////////
	public static int parseInt(String sNumber)
	{
		byte[] bInput = sNumber.getBytes();
		int iTempLen = bInput.length;
		boolean bNegative = false;
		int iReturn = 0;
		int iSkipped = 0;
		if (iTempLen > 0 && bInput[0] == '-')
			bNegative = true;
		for (int iI=0; iI<iTempLen; ++iI)
		{
			// Digits are read from the right; any non-digit byte, including the leading '-', is
			// skipped and does not advance the place value.
			if (bInput[iTempLen-1-iI]-'0' < 10 && bInput[iTempLen-1-iI]-'0' >= 0)
				iReturn += ((iI-iSkipped)==0?(bInput[iTempLen-1-iI]-'0')*1:0) + ((iI-iSkipped)==1?(bInput[iTempLen-1-iI]-'0')*10:0) +
						   ((iI-iSkipped)==2?(bInput[iTempLen-1-iI]-'0')*100:0) + ((iI-iSkipped)==3?(bInput[iTempLen-1-iI]-'0')*1000:0) +
						   ((iI-iSkipped)==4?(bInput[iTempLen-1-iI]-'0')*10000:0) + ((iI-iSkipped)==5?(bInput[iTempLen-1-iI]-'0')*100000:0) +
						   ((iI-iSkipped)==6?(bInput[iTempLen-1-iI]-'0')*1000000:0) + ((iI-iSkipped)==7?(bInput[iTempLen-1-iI]-'0')*10000000:0) +
						   ((iI-iSkipped)==8?(bInput[iTempLen-1-iI]-'0')*100000000:0) + ((iI-iSkipped)==9?(bInput[iTempLen-1-iI]-'0')*1000000000:0);
			else
				++iSkipped;
		}
		// The sign comes only from a '-' in the first byte.
		if (bNegative)
			iReturn *= -1;
		return iReturn;
	}

	private boolean setData(byte[] bNewData)
	{
		boolean bSuccessful = false;
		// Data can be set only once; a null argument leaves the parser unloaded.
		if (!loaded)
		{
			data = bNewData;
			if (data != null)
			{
				loaded = true;
				bSuccessful = true;
			}
		}
		return bSuccessful;
	}

	private static byte[] trim(byte[] bInput)
	{
		// An empty array is returned as it is; input that is all whitespace or zero bytes becomes
		// null.
		if (bInput.length > 0)
		{
			int iStartTrim = 0;
			while (iStartTrim < bInput.length && (bInput[iStartTrim] == ' ' || bInput[iStartTrim] == '\n' || bInput[iStartTrim] == '\r' || bInput[iStartTrim] == '\t' ||  bInput[iStartTrim] == 0))
				++iStartTrim;
			int iEndTrim = bInput.length-1;
			while (iEndTrim >= 0 && (bInput[iEndTrim] == ' ' || bInput[iEndTrim] == '\n' || bInput[iEndTrim] == '\r' || bInput[iEndTrim] == '\t' || bInput[iEndTrim] == 0))
				--iEndTrim;
			// Turns the last kept index into an exclusive end.
			++iEndTrim; // want it to represent the end and not the start of the last
			if (iStartTrim == iEndTrim || iStartTrim > iEndTrim || iEndTrim > bInput.length ||
				iStartTrim < 0)
				bInput = null;
			else
			{
				byte[] bReturn = new byte[iEndTrim - iStartTrim];
				for (int iX=0; iX<(iEndTrim-iStartTrim); ++iX)
					bReturn[iX] = bInput[iStartTrim + iX];
				bInput = bReturn;
			}
		}
		return bInput;
	}
	public static String[] splitCsv(String sData)
	{
		byte[] bInput = trim(sData.getBytes());
		int iCount2 = 0;
		String[] sReturn = null;
		// get rid of comma at the end because otherwise it will always end on that comma and allocate a blank entry
		int iLen = bInput == null ? 0 : bInput.length;
		if (iLen == 0)
		{
		}
		else
		{
			// One trailing comma is dropped, so "a,b," yields two entries, not three.
			if (bInput[iLen-1] == ',')
				--iLen;
			for (int iI=0; iI<iLen; ++iI)
				if (bInput[iI] == ',')
					++iCount2;
			++iCount2;
			// iCount2 is now the true length
			sReturn = new String[iCount2];
			iCount2 = 0;

			// Each field buffer is as long as the whole input; trim strips the unused zero bytes
			// at its end.
			byte[] bSep = new byte[iLen];
			int iCount = 0;
			for (int iI=0; iI<iLen; ++iI)
			{
				if (bInput[iI] == ',')
				{
					sReturn[iCount2++] = bytesToString(trim(bSep));
					iCount = 0;
					bSep = new byte[iLen];
				}
				else
					bSep[iCount++] = bInput[iI];
			}
			sReturn[iCount2] = bytesToString(trim(bSep));
		}
		return sReturn;
	}

	private void reset()
	{
		// pos -1 marks a parser that has not yet scanned; advance() starts it at 0.
		pos = -1;
		data = null;
		loaded = false;

		tagBytes = null;
		attrCount = 0;
		tagName = "";
		content = null;
		hasChild = false;
		state = -1;
		error  = "";
	}

	public final String getValue(int iIndex)
	{
		// Returns an empty string when not loaded or the index is out of range, which also covers
		// a missing attribute passed as -1.
		if (!loaded || iIndex < 0 || iIndex >= attrValues.length)
			return "";

		return attrValues[iIndex];
	}

	public final String getAttribute(String sAttribute)
	{
		int varIndex = -1;

		if (loaded)
		{
			for (int iX=0; iX<attrCount; ++iX)
			{
				if (attrNames[iX].equals(sAttribute))
				{
					varIndex = iX;
					break;
				}
			}
		}
		return getValue(varIndex);
	}

	/**
	 * Moves to the next element at this level and parses its name and attributes; returns false at
	 * the end of data or on a syntax error, the latter also stored in error.
	 */
	public final boolean advance()
	{
		boolean bSuccessful = false;
        outer:
		while (loaded)
		{
			if (pos == -1)
				pos = 0;

			boolean bInTag = false;
			boolean bInSingleQuotes = false;
			boolean bInQuotes = false;
			boolean bFoundEndTag = false;
			int iStartTag = -1;
			int iEndTag = -1;
			// Each '=' outside quotes counts as one attribute, and this count sizes attrNames and
			// attrValues before they are parsed.
			int iEqualsCount = 0;
			// Per-tag state is cleared on every pass because processing instructions, comments and
			// end tags loop back here.
			hasChild = false;
			state = 0;
			attrCount = 0;

			// Move to the next parent tag
			while (pos < data.length && !bFoundEndTag)
			{
				if (!bInTag)
				{
					if (data[pos] == '<')
					{
						iStartTag = pos;
						bInTag = true;
					}
				}
				else if (bInQuotes)
				{
					if ((data[pos] == '\'' && bInSingleQuotes) || (data[pos] == '\"' && !bInSingleQuotes))
						bInQuotes = false;
				}
				else
				{
					switch (data[pos])
					{
					case '>':
						iEndTag = pos;
						bFoundEndTag = true;
						break;
					// Quotes start a string only in an element tag; a comment or declaration
					// ("<!") may hold an apostrophe.
					case '\'':
						bInQuotes = data[iStartTag + 1] != '!';
						bInSingleQuotes = true;
						break;
					case '\"':
						bInQuotes = data[iStartTag + 1] != '!';
						bInSingleQuotes = false;
						break;
					case '=':
						++iEqualsCount;
						break;
					default:
						break;
					}
				}
				++pos;
			}

			// Neither '<' nor '>' was seen before the end of data, so this is a normal end of
			// document and no error is set.
			if (iStartTag == -1 && iEndTag == -1)
				// there are no more tags to return so return false
				break;

			// check that we have found a valid tag (valid if the positions are not what they started as)
			if (iStartTag < 0 || iStartTag >= iEndTag ||
				iEndTag < 0 || iEndTag > data.length)
			{
				error = "UNKNOWN - No complete tag found";
				break;
			}

			// For "<a b='1'>" with iStartTag 0 and iEndTag 8, this allocates 8 bytes holding "a
			// b='1'>".
			byte[] bTempTagBytes = new byte[iEndTag - iStartTag];
			// Copies from the byte after '<' through the '>' itself, so tagBytes keeps the closing
			// '>' that the attribute and self-closing checks look for.
			for (int iX=1; iX<(iEndTag-iStartTag)+1; ++iX)
				bTempTagBytes[iX-1] = data[iX + iStartTag];
			tagBytes = trim(bTempTagBytes);
			// See if it is a processing instruction
			if (tagBytes[0] == '?')
			{
				// It was a processing instruction; move pointer along and continue on
				continue;
			}
			if (tagBytes[0] == '!')
			{
				// A tag of five bytes or fewer starting with '!' is rejected as a malformed
				// comment; longer ones are comments whatever follows the '!'.
				if (tagBytes.length > 5) 
				{
					// The tag scan stops at the first '>', so a comment containing '>' is cut
					// short; when the trimmed bytes of a comment do not end in "-->", scanning
					// resumes from pos until a "-->" sequence is found. A declaration such as
					// "<!DOCTYPE ...>" ends at its '>'.
					if (tagBytes[1] == '-' && ((tagBytes[tagBytes.length - 1] != '>') || (tagBytes[tagBytes.length - 2] != '-') || (tagBytes[tagBytes.length - 3] != '-'))) 
					{
						// State 0 seeks a '-', state 1 expects a second '-', and state 2 expects
						// '>'; any other byte drops back to state 0.
						int iState = 0;
						while (true) 
						{
							if (iState == 0) 
							{
								while (pos < data.length && data[pos] != '-')
									++pos;
								if (pos < data.length)
								{
									if (data[pos] == '-')
									{
										++iState;
										++pos;
									}
								}
								else
								{
									// reached end of the document without closing comment
									error = "Your comment is malformed. Reached end before proper closing tag found";
									break outer;
								}
							}
							else if (iState == 1) 
							{
								if (pos < data.length)
								{
									if (data[pos] == '-')
									{
										++iState;
										++pos;
									}
									else
										iState = 0;
								}
								else
								{
									// reached end of the document without closing comment
									error = "Your comment is malformed. Reached end before proper closing tag found";
									break outer;
								}
							}
							else if (iState == 2) 
							{
								if (pos < data.length)
								{
									if (data[pos] == '>')
									{
										++pos;
										break;
									}
									else
										iState = 0;
								}
								else
								{
									// reached end of the document without closing comment
									error = "Your comment is malformed. Reached end before proper closing tag found";
									break outer;
								}
							}
						}
						// Here we broke out once the comment is finished, so continue outer loop
						continue;
					}
					else 
					{
						// comment is completely in this tag so iterate onwards
						continue;
					}
				}
				else
				{
					error = "Your comment is malformed";
					break;
				}
			}

			// End tags are skipped here because matching close tags are consumed by the content
			// search below.
			if (tagBytes[0] == '/')
				// this is an end element tag and we don't care about it
				continue;

			if ((tagBytes[0] < 'A' || tagBytes[0] > 'Z') && (tagBytes[0] < 'a' || tagBytes[0] > 'z'))
			{
				error = "SYNTAX - Element name must start with letter - <" + bytesToString(tagBytes);
				break;
			}
			// We can assume a valid tag start and a valid tag end at the
			// actual tag
			int iTagStart = 0;
			while (!isSpace(tagBytes[iTagStart]) && tagBytes[iTagStart] != '/' && tagBytes[iTagStart] != '>' && iTagStart < tagBytes.length)
				++iTagStart;
            tagName = bytesRange(tagBytes, 0, iTagStart);

			if (iEqualsCount > 0)
			{
				attrNames = new String[iEqualsCount];
				attrValues = new String[iEqualsCount];
				int iCurrentAttr = 0;
				while (true)
				{
					if (isSpace(tagBytes[iTagStart]) && iTagStart < tagBytes.length)
					{
						++iTagStart;
						continue;
					}
					if ((tagBytes[iTagStart] < (byte)'A' || tagBytes[iTagStart] > (byte)'Z') &&
						(tagBytes[iTagStart] < (byte)'a' || tagBytes[iTagStart] > (byte)'z'))
					{
						// no further attribute, so the tag has to end here
						if (tagBytes[iTagStart] == '/')
						{
							if (iTagStart < tagBytes.length)
								++iTagStart;
							while (tagBytes[iTagStart] == ' ' && iTagStart < tagBytes.length)
								++iTagStart;
							if (tagBytes[iTagStart] != '>')
							{
								error = "SYNTAX - / must be ultimately followed by > in element - <" + bytesToString(tagBytes);
								break outer;
							}
							bFoundEndTag = true;
							break;
						}
						if (tagBytes[iTagStart] != '>')
						{
							error = "SYNTAX - Attribute name must start with letter in element - <" + bytesToString(tagBytes);
							break outer;
						}
						// A '>' with no '/' means the element has content, so its closing tag is
						// searched for below.
						bFoundEndTag = false;
						// attrCount only counts attributes fully parsed before the tag end was
						// reached.
						break;
					}
					// validate that the parameter name is valid and then parse it
					int iAttribNameEnd = iTagStart;
					while (!isSpace(tagBytes[iAttribNameEnd]) && tagBytes[iAttribNameEnd] != '=' && iAttribNameEnd < tagBytes.length)
						++iAttribNameEnd;
					// we are now at the end of the name
                    attrNames[iCurrentAttr] = bytesRange(tagBytes, iTagStart, iAttribNameEnd);
					while (tagBytes[iAttribNameEnd] == ' ' && iAttribNameEnd < tagBytes.length)
						++iAttribNameEnd;
					if (tagBytes[iAttribNameEnd] != '=')
					{
						error = "SYNTAX - Expecting '=' after attribute name '" + attrNames[iCurrentAttr] + "' in element - <" + bytesToString(tagBytes);
						break outer;
					}

					if (iAttribNameEnd < tagBytes.length)
						++iAttribNameEnd;
					while (tagBytes[iAttribNameEnd] == ' ' && iAttribNameEnd < tagBytes.length)
						++iAttribNameEnd;
					if (tagBytes[iAttribNameEnd] != '"' && tagBytes[iAttribNameEnd] != '\'')
					{
						error = "SYNTAX - Expecting open quotes after equals sign for attrib name '" + attrNames[iCurrentAttr] + "' in element - <" + bytesToString(tagBytes);
						break outer;
					}
					boolean bSingle = (tagBytes[iAttribNameEnd] == '\'');
					if (iAttribNameEnd < tagBytes.length)
						++iAttribNameEnd;

					iTagStart = iAttribNameEnd;
					// We are at the start of the value
					while (tagBytes[iTagStart] != (bSingle?'\'':'\"') && iTagStart < tagBytes.length)
						++iTagStart;
					attrValues[iCurrentAttr] = bytesRange(tagBytes, iAttribNameEnd, iTagStart);
					if (iTagStart < tagBytes.length)
						// move past quotes
						++iTagStart;
					if (iTagStart >= tagBytes.length)
					{
						error = "SYNTAX - Reached inconclusive end of tag in element - <" + bytesToString(tagBytes);
						break outer;
					}
					++iCurrentAttr;

					++attrCount;
				}
			}
			else
			{
				while (tagBytes[iTagStart] != '/' && tagBytes[iTagStart] != '>' && iTagStart < tagBytes.length)
					++iTagStart;
				if (tagBytes[iTagStart] == '/')
				{
					if (iTagStart < tagBytes.length)
						++iTagStart;
					while (tagBytes[iTagStart] == ' ' && iTagStart < tagBytes.length)
						++iTagStart;
					if (tagBytes[iTagStart] != '>')
					{
						error = "SYNTAX - / must be ultimately followed by > in element - <" + bytesToString(tagBytes);
						break;
					}
					bFoundEndTag = true;
				}
				else
					bFoundEndTag = false;
			}

			if (!bFoundEndTag)
			{
				// Calculate complete end tag
				int iParentTagStart = pos;
				byte[] bName = tagName.getBytes();
				int iSearch = pos;
				int iParentTagEnd = -1;
				int iTagState = 0;
				int iNameMatch = 0;
				// Depth counts nested elements of the same name, so "<a><a></a></a>" closes on the
				// second "</a>" only.
				int iDepth = 1;
				boolean bFoundSlash = false;
				while (true)
				{
					if (iSearch >= data.length)
					{
						// reached the end of the document without a closing tag
						iParentTagEnd = -1;
						break;
					}
					if (iTagState == 0)
					{
						if (data[iSearch] == '<')
						{
							iTagState = 1;
							// Remembers where this '<' began, so when it turns out to be the
							// matching close tag the content ends just before it.
							iParentTagEnd = iSearch;
						}
					}
					else
					{
						// Case 1: '/' followed by name followed by '>'
						if (bFoundSlash && data[iSearch] == '/')
						{
							error = "SYNTAX - multiple / found in closing tag for - <" + bytesToString(tagBytes);
							break outer;
						}
						if (data[iSearch] == '/')
						{
							// A '/' right after '<' opens a closing tag; after the name it ends a
							// self-closing tag such as "<a/>", which does not change the depth.
							if (iNameMatch == 0)
								bFoundSlash = true;
							else if (iNameMatch <= bName.length)
							{
								iNameMatch = 0;
								bFoundSlash = false;
								iParentTagEnd = -1;
								iTagState = 0;
							}
						}
						else if (data[iSearch] == '>')
						{
							if (bFoundSlash)
							{
								// A close tag ends the search only if the whole name matched and
								// it brings depth back to zero.
								if (iNameMatch >= bName.length && --iDepth == 0)
									break;
								// not the matching closing tag, keep moving
								iNameMatch = 0;
								bFoundSlash = false;
								iParentTagEnd = -1;
								iTagState = 0;
							}
							else if (iNameMatch >= bName.length && data[iSearch - 1] != '/')
							{
								// This actually was in fact another opening tag, so increase depth
								// and keep moving
								++iDepth;
								iNameMatch = 0;
								bFoundSlash = false;
								iParentTagEnd = -1;
								iTagState = 0;
							}
							else
							{
								// This was not an end tag found but a regular opening tag
								iNameMatch = 0;
								bFoundSlash = false;
								iParentTagEnd = -1;
								iTagState = 0;
							}
						}
						else if (data[iSearch] == ' ')
						{
							// A space after a partial name match means a different,
							// longer-or-shorter name, so the candidate is dropped; a space after a
							// full match allows attributes on a nested same-named opening tag, which
							// are then skipped up to its '>'.
							if (iNameMatch == bName.length && !bFoundSlash)
							{
								++iNameMatch;
							}
							else if (iNameMatch <= 0 || iNameMatch >= bName.length)
							{
							}
							else
							{
								// This was not an end tag found but a regular opening tag
								iNameMatch = 0;
								bFoundSlash = false;
								iParentTagEnd = -1;
								iTagState = 0;
							}
						}
						else if (bFoundSlash)
						{
							if (iNameMatch < bName.length && data[iSearch] == bName[iNameMatch])
								++iNameMatch;
							else
							{
								// This was not an end tag found but a regular opening tag
								iNameMatch = 0;
								bFoundSlash = false;
								iParentTagEnd = -1;
								iTagState = 0;
							}
						}
						// Case 2: an opening tag with the same name
						else if (iNameMatch < bName.length && data[iSearch] == bName[iNameMatch])
							++iNameMatch;
						else if (iNameMatch <= bName.length) {
							// This was not an end tag found but a regular opening tag
							iNameMatch = 0;
							bFoundSlash = false;
							iParentTagEnd = -1;
							iTagState = 0;
						}
					}
					++iSearch;
				}
				if (iParentTagEnd == -1)
				{
					error = "SYNTAX - missing closing tag for - <" + bytesToString(tagBytes);
					break;
				}

				// Get content for the parent tag
				hasChild = true;
				content = new byte[iParentTagEnd - iParentTagStart];
				for (int iX=0; iX<content.length; ++iX)
					content[iX] = data[iX + iParentTagStart];
				// Moves past the closing tag's '>', so the next advance() continues with the next
				// sibling rather than re-entering the children.
				pos = iSearch;
				++pos;
			}
			else
				hasChild = false;
			bSuccessful = true;
			break;
		}
		return bSuccessful;
	}

	/**
	 * Each call returns a fresh parser over the same content, starting before its first element.
	 */
	public final XmlParser getChild() { return (hasChild?new XmlParser(content):null); }

	public final String getTagName() { return (loaded?tagName:""); }

	public final String getContent() { return (hasChild?bytesToString(content):""); }
}
