/*
 * Tests XmlParser as a cursor. advance moves to the next element at the current level and returns
 * false when there is none. getName, getAttribute and getContent read the current element, and
 * getChild opens a parser over its content. The file also covers findElement and the static
 * helpers splitCommas and parseInt.
 */
package large.dk.progressivemedia.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The large copy's XML reader, which every server answer goes through. */
public class XmlParserTest
{
	@Test
	public void walksSiblingsChildrenAndAttributes()
	{
		// The XML declaration and the comment before the root must be skipped by the first
		// advance.
		XmlParser root = new XmlParser("<?xml version=\"1.0\"?>\n<!-- a comment -->\n"
				+ "<park name='a > b' id=\"7\"><ride><ride>inner</ride></ride><shop/><cash>12</cash></park>");
		assertTrue(root.advance());
		assertEquals("park", root.getName());
		// '>' inside a quoted value neither ends the tag nor the value
		assertEquals("a > b", root.getAttribute("name"));
		assertEquals("7", root.getAttribute("id"));
		// A missing attribute reads as an empty string, never null.
		assertEquals("", root.getAttribute("missing"));

		XmlParser child = root.getChild();
		assertTrue(child.advance());
		// nested tags of the same name close at the outer closing tag
		assertEquals("ride", child.getName());
		assertEquals("<ride>inner</ride>", child.getContent());
		assertTrue(child.advance());
		assertEquals("shop", child.getName());
		// A self-closing element has no content to walk, so getChild returns null.
		assertNull(child.getChild());
		assertTrue(child.advance());
		assertEquals("cash", child.getName());
		assertEquals("12", child.getContent());
		// Past the last sibling advance returns false; the root has no sibling either.
		assertFalse(child.advance());
		assertFalse(root.advance());
	}

	@Test
	public void nestedNamesDeclarationsAndLineBreaksKeepTheWalk()
	{
		// A DOCTYPE, a comment holding an apostrophe, and a newline and tab inside the start tag
		// must not break the walk.
		XmlParser root = new XmlParser("<!DOCTYPE park>\n<!-- the player's park -->\n<park\n\tid=\"7\">"
				+ "<ride id=\"1\"><ride id=\"2\">in</ride>out</ride><ride><ride/>x</ride><cash>12</cash></park>");
		assertTrue(root.advance());
		assertEquals("park", root.getName());
		assertEquals("7", root.getAttribute("id"));
		XmlParser child = root.getChild();
		assertTrue(child.advance());
		// a nested start tag with attributes counts, a self-closing one does not
		assertEquals("<ride id=\"2\">in</ride>out", child.getContent());
		assertTrue(child.advance());
		assertEquals("<ride/>x", child.getContent());
		assertTrue(child.advance());
		assertEquals("cash", child.getName());
		assertFalse(child.advance());
	}

	@Test
	public void findElementSearchesDepthFirst()
	{
		// The error element sits two levels below the root and is still found; with no such
		// element the result is null.
		XmlParser error = XmlParser.findElement(new XmlParser("<response><result><error code=\"9\" type=\"x\"/></result></response>"), "error");
		assertNotNull(error);
		assertEquals("9", error.getAttribute("code"));
		assertNull(XmlParser.findElement(new XmlParser("<response><ok/></response>"), "error"));
	}

	@Test
	public void malformedTagsStopTheWalk()
	{
		// An unclosed element, an unquoted attribute value and a name starting with a digit each
		// make the first advance return false.
		assertFalse(new XmlParser("<park>no end").advance());
		assertFalse(new XmlParser("<park id=7></park>").advance());
		assertFalse(new XmlParser("<1park></1park>").advance());
	}

	@Test
	public void numberAndListHelpers()
	{
		// Spaces are trimmed and a trailing comma adds no empty entry, but an empty entry between
		// two commas is kept.
		assertArrayEquals(new String[] { "a", "b", "c" }, XmlParser.splitCommas("a, b,c,"));
		// Empty or blank input gives null, not an empty array.
		assertNull(XmlParser.splitCommas(""));
		assertNull(XmlParser.splitCommas("  "));
		assertArrayEquals(new String[] { "a", "", "b" }, XmlParser.splitCommas("a,,b"));
		assertEquals(1234, XmlParser.parseInt("1234"));
		assertEquals(-56, XmlParser.parseInt("-56"));
		// characters that are not digits are skipped
		assertEquals(120, XmlParser.parseInt(" 1 2x0"));
	}
}
