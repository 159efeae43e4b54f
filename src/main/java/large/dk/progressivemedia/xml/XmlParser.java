/*
 * Reads XML held as bytes one element at a time: each advance() call scans from the current
 * position to the next start tag, skipping declarations, comments and closing tags, and fills in
 * the name and attributes. Unless the tag closes itself, advance() also copies the bytes up to the
 * matching closing tag as content and moves past that closer. getChild wraps that content in a new
 * parser, so nested elements are walked the same way, and findElement combines both into a
 * depth-first search. The parser is a cursor: name, attributes and content describe only the last
 * element for which advance returned true.
 */
package large.dk.progressivemedia.xml;

public final class XmlParser {

	/**
	 * attributeNames and attributeValues are sized from the count of '=' signs outside quotes in
	 * the tag, so only the first attributeCount entries hold the current element's attributes.
	 */
	public String[] attributeNames;
	private String[] attributeValues;

	/**
	 * Number of attribute slots filled for the current element; getAttribute searches only these.
	 */
	public int	attributeCount;

	private String name;

	/**
	 * Bytes between the end of the start tag and the '<' of its matching closing tag; set only
	 * when hasContent is true.
	 */
	private byte[] content;

	private boolean hasContent;

	private int scanMark;

	/**
	 * Message describing why advance stopped; every path that sets it makes advance return false.
	 */
	private String error;

	public byte[] data;
	/**
	 * Set once data is non-null; setData then refuses to replace data, and while it is false
	 * advance, getName and getAttribute give empty results.
	 */
	public boolean	loaded;
	/**
	 * Index of the next byte advance will scan; -1 until the first call.
	 */
	private int	position;
	/**
	 * Trimmed tag text after '<' up to and including its '>', e.g. "a x='1'>" for <a x='1'>.
	 */
	private byte[]	tagBytes;

	/**
	 * Leaves loaded false, so advance returns false at once.
	 */
	public XmlParser() {
		reset();
	}

	/**
	 * getBytes() here uses the platform default charset.
	 */
	public XmlParser(String xmlData) { //constructor with entire xml document
		reset();
		setData(xmlData.getBytes());
	}

	/**
	 * Used by getChild, giving an element's content its own cursor starting at the beginning.
	 */
	private XmlParser(byte[] data) { //constructor for child elements
		reset();
		setData(data);
	}

	public static String bytesToString(byte[] data) {
		String str = "";
		if (data != null) str = new String(data);
		return str;
	}

	private static boolean isSpace(byte b) {
		return b == ' ' || b == '\n' || b == '\r' || b == '\t';
	}

	/**
	 * Copies bytes from start up to but not including end.
	 */
	private static String rangeToString(byte[] data, int start, int end) {
		byte[] bStringBytes = new byte[end - start];
		for (int cn = 0; cn < bStringBytes.length; cn++) {
			bStringBytes[cn] = data[start + cn];
		}
		return new String(bStringBytes);
	}

	/**
	 * Consumes rootElement's cursor: each advance moves to the next sibling, and a non-matching
	 * element's content is searched through a fresh child parser before its next sibling, so the
	 * first match in document order wins. The returned parser is the one positioned on the match;
	 * null means no match or a parse error.
	 */
	public static XmlParser findElement(XmlParser rootElement, String elementName) {
		XmlParser matchingElement = null;
		while (rootElement != null && rootElement.advance()) {
			if (rootElement.getName().compareTo(elementName) == 0) {
				matchingElement = rootElement;
				return matchingElement;
			} else {
				XmlParser possibleMatch = findElement(rootElement.getChild(), elementName);
				if (possibleMatch != null) {
					matchingElement = possibleMatch;
					return matchingElement;
				}
			}
		}
		return matchingElement;
	}

	// Digits are accumulated from the right; non-digit characters are skipped.
	public static int parseInt(String value) {
		// Byte 45 is '-', and cn - numOfNullChars is the digit's place from the right, so each
		// digit gets its power of ten; places past the tenth add nothing. E.g. "-1,234": 4, 3, 2
		// take places 0 to 2, the comma is skipped, 1 takes place 3, giving 1234, then the leading
		// '-' makes it -1234.
		byte[] bytes = value.getBytes();
		int result = 0;
		boolean negative = bytes.length > 0 && bytes[0] == 45;
		int numOfNullChars = 0;
		for (int cn = 0; cn < bytes.length; cn++) {
			if (bytes[bytes.length - 1 - cn] - 48 >= 10 || bytes[bytes.length - 1 - cn] - 48 < 0) numOfNullChars++;
			else result += (cn - numOfNullChars == 0 ? (bytes[bytes.length - 1 - cn] - 48) * 1 : 0) + (cn - numOfNullChars == 1 ? (bytes[bytes.length - 1 - cn] - 48) * 10 : 0)
					+ (cn - numOfNullChars == 2 ? (bytes[bytes.length - 1 - cn] - 48) * 100 : 0) + (cn - numOfNullChars == 3 ? (bytes[bytes.length - 1 - cn] - 48) * 1000 : 0)
					+ (cn - numOfNullChars == 4 ? (bytes[bytes.length - 1 - cn] - 48) * 10000 : 0) + (cn - numOfNullChars == 5 ? (bytes[bytes.length - 1 - cn] - 48) * 100000 : 0)
					+ (cn - numOfNullChars == 6 ? (bytes[bytes.length - 1 - cn] - 48) * 1000000 : 0) + (cn - numOfNullChars == 7 ? (bytes[bytes.length - 1 - cn] - 48) * 10000000 : 0)
					+ (cn - numOfNullChars == 8 ? (bytes[bytes.length - 1 - cn] - 48) * 100000000 : 0) + (cn - numOfNullChars == 9 ? (bytes[bytes.length - 1 - cn] - 48) * 1000000000 : 0);
		}
		if (negative) result *= -1;
		return result;
	}

	/**
	 * Only the first non-null array is accepted; returns whether it was stored.
	 */
	private boolean setData(byte[] newData) {
		boolean success = false;
		if (!loaded) {
			data = newData;
			if (data != null) {
				loaded = true;
				success = true;
			}
		}
		return success;
	}

	/**
	 * Strips spaces, tabs, line breaks and zero bytes from both ends. An empty array comes back as
	 * is, but one made only of those bytes gives null, so callers must handle null.
	 */
	private static byte[] trim(byte[] input) {
		if (input.length > 0) {
			int headSTI = 0;

			while (headSTI < input.length && (input[headSTI] == ' ' || input[headSTI] == '\n' || input[headSTI] == '\r' || input[headSTI] == '\t' || input[headSTI] == 0)) {
				headSTI++;
			}

			int tailSTI = input.length - 1;

			while (tailSTI >= 0 && (input[tailSTI] == ' ' || input[tailSTI] == '\n' || input[tailSTI] == '\r' || input[tailSTI] == '\t' || input[tailSTI] == 0)) {
				tailSTI--;
			}

			tailSTI += 1;
			if (headSTI == tailSTI || headSTI > tailSTI || tailSTI > input.length || headSTI < 0) {
				return null;
			}

			byte[] result = new byte[tailSTI - headSTI];

			for (int cn = 0; cn < tailSTI - headSTI; cn++) {
				result[cn] = input[cn + headSTI];
			}

			input = result;

		}
		return input;
	}

	/**
	 * Returns null for blank input. E.g. " a, b ," trims to "a, b ,", drops the final comma,
	 * counts one comma and so yields "a" and "b".
	 */
	public static String[] splitCommas(String whole) {
		byte[] wholeBytes = trim(whole.getBytes());
		int wholeLength = wholeBytes == null ? 0 : wholeBytes.length;

		String[] retVector = null;

		if (wholeLength != 0) {
			if (wholeBytes[wholeLength - 1] == ',') wholeLength--;

			int partCount = 0;

			for (int cn = 0; cn < wholeLength; cn++) {
				if (wholeBytes[cn] == ',') partCount++;
			}
			partCount++;

			retVector = new String[partCount];

			// Each part buffer is wholeLength long and zero-filled; trim strips the unused zero
			// bytes at its end, and an empty part becomes "" through the null trim gives.
			byte[] partBuffer = new byte[wholeLength];
			int partIndex = 0;
			int bufferIndex = 0;

			for (int cn = 0; cn < wholeLength; cn++) {

				if (wholeBytes[cn] == ',') {
					retVector[partIndex++] = bytesToString(trim(partBuffer));
					bufferIndex = 0;
					partBuffer = new byte[wholeLength];
				} else {
					partBuffer[bufferIndex++] = wholeBytes[cn];
				}
			}
			retVector[partIndex] = bytesToString(trim(partBuffer));
		}

		return retVector;
	}

	private void reset() {
		position = -1;
		data = null;
		loaded = false;
		tagBytes = null;
		attributeCount = 0;
		name = "";
		content = null;
		hasContent = false;
		scanMark = -1;
		error = "";
	}

	public final String getValueAt(int index) {
		String str = "";
		// Out-of-range indexes, including the -1 from a failed getAttribute lookup, give an empty
		// string.
		if (loaded && index >= 0 && index < attributeValues.length) {
			str = attributeValues[index];
		}
		return str;
	}

	/**
	 * The first name equal to attributeName wins; a missing name gives "".
	 */
	public final String getAttribute(String attributeName) {
		int loc = -1;
		if (loaded) {
			for (int cn = 0; cn < attributeCount; cn++) {
				if (attributeNames[cn].equals(attributeName)) {
					loc = cn;
					break;
				}
			}
		}
		return getValueAt(loc);
	}

	/**
	 * Returns true when positioned on an element, false at the end of data or on a syntax error.
	 * Processing instructions, comments, declarations and stray closing tags are skipped by
	 * restarting the outer loop.
	 */
	public final boolean advance() {
		boolean result = false;
		parsing: while (loaded) {
			if (position == -1) position = 0;
			hasContent = false;
			scanMark = 0;
			attributeCount = 0;
			int attcount = 0;
			int startLoc = -1;
			int endLoc = -1;
			boolean searching = true;
			boolean insQuotes = false;
			boolean apos = false;
			boolean inTag = false;
			// Finds the next '<' and its '>', ignoring any '>' inside quoted values; each '='
			// outside quotes is counted to size the attribute arrays.
			while (position < data.length && searching) {

				if (!inTag) {
					if (data[position] == '<') {
						startLoc = position;
						inTag = true;
					}
				} else if (insQuotes) {
					if (data[position] == '\'' && apos || data[position] == '"' && !apos) insQuotes = false;
				} else {

					switch (data[position]) {
					case '"':
						apos = false;
						// Quotes are not tracked in tags starting with "<!", so an apostrophe in a
						// comment cannot hide its closing '>'.
						insQuotes = data[startLoc + 1] != '!';
						break;
					case '\'':
						apos = true;
						insQuotes = data[startLoc + 1] != '!';
						break;
					case '=':
						attcount++;
						break;
					case '>':
						endLoc = position;
						searching = false;
						break;
					}
				}
				position++;
			}
			// No '<' left: the normal end of the document.
			if (startLoc == -1 && endLoc == -1) {

				break;
			}

			if (startLoc < 0 || startLoc >= endLoc || endLoc < 0 || endLoc > data.length) {
				error = "UNKNOWN - No complete tag found";
				break;
			}
			// Copies from just after '<' through the '>' itself, so tagBytes ends in '>' and the
			// name and attribute scans below stop there. E.g. <a x='1'> at offset 0 gives endLoc 8
			// and "a x='1'>".
			byte[] rawTb = new byte[endLoc - startLoc];
			for (int cn = 1; cn < endLoc - startLoc + 1; cn++) {
				rawTb[cn - 1] = data[cn + startLoc];
			}
			tagBytes = trim(rawTb);
			if (tagBytes[0] == '?') {
				continue;
			} // Is it meta?
			else if (tagBytes[0] == '!') {
				if (tagBytes.length > 5) {
					// A whole comment such as "<!-- hi -->" ends in "-->" here, and a declaration
					// such as "<!DOCTYPE ...>" ends at its '>'. Otherwise the tag scan stopped at a
					// '>' inside the comment, and the loop below hunts forward for "-->".
					if (tagBytes[1] != '-' || tagBytes[tagBytes.length - 1] == '>' && tagBytes[tagBytes.length - 2] == '-' && tagBytes[tagBytes.length - 3] == '-') {
						continue;
					} //end of comment
					else {
						// Stage 0 seeks a '-', stage 1 needs a second '-', stage 2 needs '>', and
						// any other byte drops back to stage 0; on success the outer loop resumes
						// just past the '>'.
						boolean looping = true;
						int stage = 0;
						while (looping) {
							if (stage == 0) {
								while (data[position] != '-' && position < data.length) {
									position++;

								}
								if (position < data.length) {
									if (data[position] == '-') {
										stage++;
										position++;
									}
								} else {
									error = "Your comment is malformed. Reached end before proper closing tag found";
									break;
								}
							} else if (stage == 1) {
								if (position < data.length) {
									if (data[position] == '-') {
										stage++;
										position++;
									} else stage = 0;
								} else {
									error = "Your comment is malformed. Reached end before proper closing tag found";
									break;
								}
							} else if (stage == 2) {
								if (position < data.length) {
									if (data[position] == '>') {
										position++;
										continue parsing;
									} else stage = 0;
								} else {
									error = "Your comment is malformed. Reached end before proper closing tag found";
									break;
								}
							}
						}
					}
				} else {
					error = "Your comment is malformed";
					break;
				}
			} // Does it contain <! ?
			else if (tagBytes[0] == '/') {
				// A matched closer is jumped over when its element's content is taken, so any
				// closer reached here is skipped.
				continue;
			} // Is it closer?
			else if ((tagBytes[0] >= 'A' && tagBytes[0] <= 'Z') || (tagBytes[0] >= 'a' && tagBytes[0] <= 'z')) {
				int cn = 0;
				// The name runs up to the first space, tab or line break, '/' or '>'.
				while (!isSpace(tagBytes[cn]) && tagBytes[cn] != '/' && tagBytes[cn] != '>' && cn < tagBytes.length) {
					cn++;
				}
				boolean selfClosing = false;
				name = rangeToString(tagBytes, 0, cn);
				// Each attribute must be a name, optional spaces, '=', optional spaces, then a
				// single- or double-quoted value; a '/' must be followed only by spaces and '>'.
				if (attcount > 0) {
					attributeNames = new String[attcount];
					attributeValues = new String[attcount];

					int attLocation = 0;
					boolean attributeBuffering = true;
					while (attributeBuffering) {
						if (isSpace(tagBytes[cn]) && cn < tagBytes.length) {
							cn++;
						} else {

							if ((tagBytes[cn] < 'A' || tagBytes[cn] > 'Z') && (tagBytes[cn] < 'a' || tagBytes[cn] > 'z')) {
								if (tagBytes[cn] == '/') {
									selfClosing = true;
									if (cn < tagBytes.length) cn++;
									while (tagBytes[cn] == ' ' && cn < tagBytes.length) {
										cn++;
									}
									if (tagBytes[cn] != '>') {
										error = "SYNTAX - / must be ultimately followed by > in element - <" + bytesToString(tagBytes);
										return result;
									}
								} else if (tagBytes[cn] != '>') {
									error = "SYNTAX - Attribute name must start with letter in element - <" + bytesToString(tagBytes);
									return result;
								}

								break;
							}
							int scan = cn;
							while (!isSpace(tagBytes[scan]) && tagBytes[scan] != '=' && scan < tagBytes.length) {
								scan++;
							}
							attributeNames[attLocation] = rangeToString(tagBytes, cn, scan);
							while (tagBytes[scan] == ' ' && scan < tagBytes.length) {
								scan++;
							}
							if (tagBytes[scan] == '=') {
								if (scan < tagBytes.length) scan++;
								while (tagBytes[scan] == ' ' && scan < tagBytes.length) {
									scan++;
								}
								int quoteCode = -1;
								if (tagBytes[scan] == '\'') {
									quoteCode = '\'';
								}
								if (tagBytes[scan] == '"') {
									quoteCode = '"';
								}

								if (quoteCode != -1) {
									boolean singleQuoted = tagBytes[scan] == '\'';
									if (scan < tagBytes.length) scan++;

									cn = scan;

									while (tagBytes[cn] != (singleQuoted ? '\'' : '"') && cn < tagBytes.length) {
										cn++;
									}

									attributeValues[attLocation] = rangeToString(tagBytes, scan, cn);

									if (cn < tagBytes.length) cn++;

									// The closing quote must leave at least the final '>' after
									// it.
									if (cn >= tagBytes.length) {
										error = "SYNTAX - Reached inconclusive end of tag in element - <" + bytesToString(tagBytes);
										return result;
									}
								} else {
									error = "SYNTAX - Expecting open quotes after equals sign for attrib name '" + attributeNames[attLocation] + "' in element - <"
											+ bytesToString(tagBytes);
									return result;
								}

							} else {
								error = "SYNTAX - Expecting '=' after attribute name '" + attributeNames[attLocation] + "' in element - <" + bytesToString(tagBytes);
								return result;
							}
							attLocation++;
							attributeCount++;
						}
					}
				}

				else {
					// Without any '=' the rest of the tag is only checked for a self-closing '/';
					// e.g. "br/>" sets selfClosing.
					while (tagBytes[cn] != '/' && tagBytes[cn] != '>' && cn < tagBytes.length) {
						cn++;
					}

					if (tagBytes[cn] == '/') {
						selfClosing = true;
						if (cn < tagBytes.length) cn++;

						while (tagBytes[cn] == ' ' && cn < tagBytes.length)
							cn++;
						if (tagBytes[cn] != '>') {
							error = "SYNTAX - / must be ultimately followed by > in element - <" + bytesToString(tagBytes);
							return result;
						}
					}
				}

				// Finds the matching closer by counting depth: an opening tag with the same name
				// not ending in "/>" adds one, "</name>" subtracts one. soFar counts matched name
				// bytes; a space right after a full match lifts it past the name length so the
				// attributes that follow keep the tag counted, while any other byte resets it, so
				// <ab> is not taken for <a>. E.g. after "<a>" in "<a><a x='1'>t</a></a>", depth
				// goes 2, 1, 0, and content is "<a x='1'>t</a>".
				if (!selfClosing) {
					int searchLoc = position;

					int depth = 1;

					int tagLocation = -1;

					byte[] name_b = name.getBytes();

					int soFar = 0;

					inTag = false;

					boolean closer = false;

					while (true) {
						// Running out of data before depth reaches zero leaves tagLocation -1.
						if (searchLoc >= data.length) {
							tagLocation = -1;
							break;
						}
						if (inTag) {
							if (closer && data[searchLoc] == '/') {
								error = "SYNTAX - multiple / found in closing tag for - <" + bytesToString(tagBytes);
								return result;
							}

							if (data[searchLoc] == '/') {
								if (soFar == 0) closer = true;
							} else if (data[searchLoc] == '>') {
								if (closer) {
									if (soFar >= name_b.length) { // Is closing tag
										depth--;
										if (depth == 0) break;
									}
									soFar = 0;
									closer = false;
									inTag = false;
									tagLocation = -1;
								} else {
									if (soFar >= name_b.length && data[searchLoc - 1] != '/') { // Is opening tag
										depth++;
									}
									soFar = 0;
									closer = false;
									inTag = false;
									tagLocation = -1;
								}
							} else if (data[searchLoc] == ' ') { // space must immediately follow matching name 'chars' of closing. If it's a self closer it will have been accounted for.
								if (soFar > 0 && soFar < name_b.length) {
									soFar = 0;
									closer = false;
									inTag = false;
									tagLocation = -1;
								} else if (soFar == name_b.length) {
									soFar++;
								}
							} else {
								if (closer) {
									if (soFar < name_b.length && data[searchLoc] == name_b[soFar]) soFar++;
									else {
										soFar = 0;
										closer = false;
										inTag = false;
										tagLocation = -1;
									}
								} else {
									if (soFar < name_b.length && data[searchLoc] == name_b[soFar]) soFar++;
									else if (soFar <= name_b.length) {
										soFar = 0;
										closer = false;
										inTag = false;
										tagLocation = -1;
									}
								}
							}
						} else {
							if (data[searchLoc] == '<') {
								inTag = true;
								tagLocation = searchLoc;
							}
						}

						searchLoc++;
					}

					if (tagLocation == -1) {
						error = "SYNTAX - missing closing tag for - <" + bytesToString(tagBytes);
						break;
					}

					// position then moves past the closer's '>', so the next advance reads the
					// following sibling.
					hasContent = true;

					content = new byte[tagLocation - position];
					for (int i = 0; i < content.length; i++) {
						content[i] = data[position + i];
					}
					position = searchLoc;
					position += 1;
				} else {
					hasContent = false;
				}

				result = true;
			} else {
				error = "SYNTAX - Element name must start with letter - <" + bytesToString(tagBytes);
			}
			break;
		}
		return result;
	}

	/**
	 * Each call gives a fresh cursor over the current content; null for self-closing elements or
	 * when there is no current element.
	 */
	public final XmlParser getChild() {
		return hasContent ? new XmlParser(content) : null;
	}

	public final String getName() {
		String str = "";
		if (loaded) str = name;
		return str;
	}

	/**
	 * Raw text of the content, nested tags included.
	 */
	public final String getContent() {
		String str = "";
		if (hasContent) str = bytesToString(content);
		return str;
	}
}
