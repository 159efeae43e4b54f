/*
 * Tests of XmlParser as a cursor: advance moves to the next element at its own level, and getChild
 * opens a cursor over the current element's content. The static helpers that parse numbers and
 * comma lists are checked too.
 */
package xlarge.dk.progressivemedia.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The XML reader every server answer goes through, and its number and list helpers. */
public class XmlParserTest
{
	@Test
	public void walksElementsAttributesAndContent()
	{
		// The declaration, and a comment containing '>', come before the root and must be skipped
		// whole.
		XmlParser doc = new XmlParser("<?xml version=\"1.0\"?>\n<!-- a > b -->\n"
				+ "<root a='1' b=\"x y\"><a><a>in</a></a><c k='v'/><d/></root><next>2</next>");
		assertTrue(doc.advance());
		assertEquals("root", doc.getTagName());
		assertEquals("1", doc.getAttribute("a"));
		assertEquals("x y", doc.getAttribute("b"));
		// A missing attribute is expected as an empty string, not null.
		assertEquals("", doc.getAttribute("missing"));

		XmlParser child = doc.getChild();
		assertTrue(child.advance());
		assertEquals("a", child.getTagName());
		// Depth counts the nested same-named element, so the outer one closes on the second </a>
		assertEquals("<a>in</a>", child.getContent());
		assertTrue(child.advance());
		assertEquals("c", child.getTagName());
		assertEquals("v", child.getAttribute("k"));
		// A self-closing element has no child cursor.
		assertNull(child.getChild());
		assertTrue(child.advance());
		assertEquals("d", child.getTagName());
		// An element written as a single empty tag has empty content, not null.
		assertEquals("", child.getContent());
		assertFalse(child.advance());

		// The next sibling follows the whole root element
		assertTrue(doc.advance());
		assertEquals("next", doc.getTagName());
		assertEquals("2", doc.getContent());
		// The text may hold several top-level elements, and advance is false once both have been
		// read.
		assertFalse(doc.advance());
	}

	@Test
	public void findNodeSearchesDepthFirstInDocumentOrder()
	{
		// The search is depth first in document order: the error nested inside x, code 7, is found
		// before its later sibling with code 8.
		XmlParser found = XmlParser.findNode(new XmlParser("<r><x><error code='7'/></x><error code='8'/></r>"), "error");
		assertEquals("7", found.getAttribute("code"));
		// With no match anywhere, the result is null.
		assertNull(XmlParser.findNode(new XmlParser("<r><x/></r>"), "error"));
	}

	@Test
	public void malformedDocumentsStopTheWalk()
	{
		// Each malformed case makes the first advance false: an element never closed, a name
		// starting with a digit, an unquoted attribute value, a comment never closed, and text
		// with no tags.
		assertFalse(new XmlParser("<r>open").advance());
		assertFalse(new XmlParser("<1r>x</1r>").advance());
		assertFalse(new XmlParser("<r a=1>x</r>").advance());
		assertFalse(new XmlParser("<!-- never closed <r>x</r>").advance());
		assertFalse(new XmlParser("no tags").advance());
	}

	@Test
	public void parseIntAndSplitCsv()
	{
		assertEquals(1234567890, XmlParser.parseInt("1234567890"));
		assertEquals(-305, XmlParser.parseInt("-305"));
		// Non-digits are skipped without taking a place
		assertEquals(12, XmlParser.parseInt("1a2"));
		// Items are trimmed, and the empty item after the final comma is dropped.
		assertArrayEquals(new String[] { "a", "b", "c" }, XmlParser.splitCsv(" a, b ,c, "));
		assertArrayEquals(new String[] { "5" }, XmlParser.splitCsv("5"));
	}
}
