/*
 * Reads XmlElement over string documents. parseNext moves a reader to its next element at the same
 * level and returns false when none are left. getChild opens a reader over the current element's
 * content, and getText returns that content as raw text. The tests also cover findElement's search
 * and the static parseInt and splitCommas helpers.
 */
package normal.dk.progressivemedia.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The byte based XML reader that the server's answers go through. */
public class XmlElementTest
{
	/**
	 * Each part trips up a plain scan for the next '>': a comment and an attribute value that
	 * contain one, single quotes, and an item nested inside an item.
	 */
	static final String DOC = "<?xml version=\"1.0\"?>\n<!-- a > b -->\n<root>"
		+ "<item id=\"1\" name=\"x>y\"/>"
		+ "<item id='2'>t<item>in</item></item>"
		+ "<other/></root>";

	@Test
	public void walksSiblingsAndKeepsNestedContent()
	{
		XmlElement root = new XmlElement(DOC);
		// The declaration and the comment are skipped before root.
		assertTrue(root.parseNext());
		assertEquals("root", root.getName());

		XmlElement node = root.getChild();
		assertTrue(node.parseNext());
		assertEquals("item", node.getName());
		assertEquals("1", node.getAttributeValueByName("id"));
		assertEquals("x>y", node.getAttributeValueByName("name"));
		// An absent attribute gives an empty string, not null.
		assertEquals("", node.getAttributeValueByName("missing"));
		// A self-closing element has no child reader and empty text.
		assertNull(node.getChild());
		assertEquals("", node.getText());

		// A nested element of the same name stays inside the content.
		assertTrue(node.parseNext());
		assertEquals("2", node.getAttributeValueByName("id"));
		assertEquals("t<item>in</item>", node.getText());

		assertTrue(node.parseNext());
		assertEquals("other", node.getName());
		assertEquals(0, node.attributeCount);
		// No sibling follows other, and root has none either.
		assertFalse(node.parseNext());
		assertFalse(root.parseNext());
	}

	@Test
	public void keepsSameNamedChildrenAndAttributesOnTheirOwnLines()
	{
		// A document type first and a comment with an apostrophe; then an element whose content
		// holds a self-closing and an attributed element of its own name, and one whose
		// attributes stand on lines of their own.
		XmlElement root = new XmlElement("<!DOCTYPE root>\n<root><!-- the park's state -->"
			+ "<item>a<item/><item id=\"3\">c</item></item>"
			+ "<item\n\tid=\"4\"\n\tname=\"d\"/><other/></root>");
		assertTrue(root.parseNext());
		assertEquals("root", root.getName());

		XmlElement node = root.getChild();
		assertTrue(node.parseNext());
		// The self-closing and attributed inner items do not end the outer item; the content is
		// kept as written.
		assertEquals("a<item/><item id=\"3\">c</item>", node.getText());
		assertTrue(node.parseNext());
		assertEquals("item", node.getName());
		// Attributes separated by newlines and tabs are still read.
		assertEquals("4", node.getAttributeValueByName("id"));
		assertEquals("d", node.getAttributeValueByName("name"));
		assertTrue(node.parseNext());
		assertEquals("other", node.getName());
		assertFalse(node.parseNext());
	}

	@Test
	public void findsTheFirstElementInDocumentOrder()
	{
		// The first item in document order is id 1, not the inner one; findElement also descends
		// through b, and gives null when no element matches.
		XmlElement found = XmlElement.findElement(new XmlElement(DOC), "item");
		assertEquals("1", found.getAttributeValueByName("id"));
		assertEquals("in", XmlElement.findElement(new XmlElement("<a><b><item>in</item></b></a>"), "item").getText());
		assertNull(XmlElement.findElement(new XmlElement("<ok>fine</ok>"), "error"));
	}

	@Test
	public void parsesNumbersAndLists()
	{
		// The worked examples in the code's comments.
		assertEquals(1234, XmlElement.parseInt("1,234"));
		assertEquals(-12, XmlElement.parseInt("-12"));
		// Spaces and a final newline are trimmed, and a trailing comma adds nothing, yet an empty
		// field between two commas is kept; empty or blank input gives null.
		assertArrayEquals(new String[] { "a", "b" }, XmlElement.splitCommas("a, b,"));
		assertArrayEquals(new String[] { "10", "20", "30" }, XmlElement.splitCommas(" 10 ,20, 30\n"));
		assertNull(XmlElement.splitCommas(""));
		assertNull(XmlElement.splitCommas(" \n"));
		assertArrayEquals(new String[] { "1", "", "2" }, XmlElement.splitCommas("1,,2"));
	}
}
