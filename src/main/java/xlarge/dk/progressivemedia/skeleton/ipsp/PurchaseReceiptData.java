/*
 * Holds a purchase receipt: receipt data, a signature, the sold item's id and a free flag. Equals
 * compares two receipts field by field, treating two null strings as equal. XMLExport writes one
 * self-closing element whose receiptData and receiptSig attributes are Base64-encoded. XMLParse
 * reads those attributes back from an XmlParser, decoding the same two fields, so export followed
 * by parse restores all four fields. Attributes with other names are ignored, and fields whose
 * attribute is missing keep their old values.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

import xlarge.dk.progressivemedia.skeleton.util.Base64;
import xlarge.dk.progressivemedia.xml.XmlParser;

public class PurchaseReceiptData {
    public String receiptData;
    public String receiptSig;
    public int sellID;
    public boolean isFree;

    private static boolean equalStrings(String first, String second) {
        // Gives true when both strings are null or both are non-null and equal. A single null
        // gives false.
        return first == null && second == null || first != null && second != null && first.equals(second);
    }

    public static boolean Equals(PurchaseReceiptData first, PurchaseReceiptData second) {
        // Neither argument may itself be null, since each is dereferenced directly.
        return first.sellID == second.sellID && first.isFree == second.isFree && equalStrings(first.receiptData, second.receiptData) && equalStrings(first.receiptSig, second.receiptSig);
    }

    private static String xmlAttribute(String name, String value) {
        // The value is inserted verbatim with a space on each side. For example, ("isFree",
        // "TRUE") yields ` isFree="TRUE" `.
        return " " + name + "=\"" + value + "\" ";
    }

    public static String XMLBase64Decode(String text) {
        // Both Base64 helpers use the platform default charset, through String.getBytes and new
        // String(byte[]).
        return new String(Base64.decode(text, false));
    }

    public static String XMLBase64Encode(String text) {
        return Base64.encode(text.getBytes(), false);
    }

    public static String XMLExport(String tag, PurchaseReceiptData data) {
        // Each xmlAttribute call adds its own spaces, so the output looks like `<tag  sellID="5"
        // receiptData="…"  receiptSig="…"  isFree="TRUE" />`. A null receiptData or receiptSig
        // throws when encoded.
        String xml = "<" + tag + " ";
        xml = xml + xmlAttribute("sellID", "" + data.sellID);
        xml = xml + xmlAttribute("receiptData", XMLBase64Encode(data.receiptData));
        xml = xml + xmlAttribute("receiptSig", XMLBase64Encode(data.receiptSig));
        xml = xml + xmlAttribute("isFree", data.isFree ? "TRUE" : "FALSE");
        return xml + "/>";
    }

    public static void XMLParse(XmlParser parser, PurchaseReceiptData data) {
        // The bound is attrCount only when the parser is loaded; otherwise it is -1 and the loop
        // body never runs.
        for (int i = 0; i < (parser.loaded ? parser.attrCount : -1); ++i) {
            String name = "";

            // An index outside attrNames leaves the name empty, so no branch matches and that
            // attribute is skipped, though getValue is still called for it.
            if (parser.loaded && i >= 0 && i < parser.attrNames.length) {
                name = parser.attrNames[i];
            }

            String value = parser.getValue(i);
            if (name.equals("sellID")) {
                // A non-numeric sellID throws NumberFormatException and stops the parse part-way.
                data.sellID = Integer.parseInt(value);
            } else if (name.equals("receiptData")) {
                data.receiptData = XMLBase64Decode(value);
            } else if (name.equals("receiptSig")) {
                data.receiptSig = XMLBase64Decode(value);
            } else if (name.equals("isFree")) {
                // Any casing of "true" sets the flag; every other value clears it.
                data.isFree = value.toUpperCase().equals("TRUE");
            }
        }
    }
}
