/*
 * Holds a purchase receipt and converts it to and from one XML element. XMLExport writes sellID,
 * Base64-encoded receiptData and receiptSig, and isFree as TRUE or FALSE as attributes. XMLParse
 * reads the same attribute names back into an existing instance, decoding the two Base64 fields.
 * Equals compares all four fields, counting two null strings as equal.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

import normal.dk.progressivemedia.skeleton.util.Base64;
import normal.dk.progressivemedia.xml.XmlElement;

public class PurchaseReceiptData {

    public int sellID;
    public String receiptData;
    public String receiptSig;
    public boolean isFree;

    /**
     * Decodes with Base64.decode using a false flag and builds the string in the platform default
     * charset, the same charset getBytes() uses in XMLBase64Encode.
     */
    public static String XMLBase64Decode(String encoded) {
        byte[] bytes = Base64.decode(encoded, false);
        String decoded = new String(bytes);
        return decoded;
    }

    public static String XMLBase64Encode(String text) {
        byte[] bytes = text.getBytes();
        String encoded = Base64.encode(bytes, false);
        return encoded;
    }

    /**
     * receiptData and receiptSig must be non-null, since encoding calls getBytes() on them. Each
     * attribute() adds a space on both sides, so for sellID 5 the result starts with two spaces
     * after the tag name and ends with isFree="FALSE" followed by a space and />.
     */
    public static String XMLExport(String tagName, PurchaseReceiptData data) {
        String withTag = "<" + tagName + " ";
        String withSellId = withTag + attribute("sellID", "" + data.sellID);
        String withReceiptData = withSellId + attribute("receiptData", XMLBase64Encode(data.receiptData));
        String withReceiptSig = withReceiptData + attribute("receiptSig", XMLBase64Encode(data.receiptSig));
        String withIsFree = withReceiptSig + attribute("isFree", data.isFree ? "TRUE" : "FALSE");
        String xml = withIsFree + "/>";
        return xml;
    }

    public static void XMLParse(XmlElement element, PurchaseReceiptData data) {
        // An element that is not loaded gives a count of -1, so the loop never runs and data keeps
        // its old values.
        int count = element.loaded ? element.attributeCount : -1;

        for (int i = 0; i < count; ++i) {
            String name;
            // A name past the end of attributeNames becomes an empty string, which matches no
            // branch, so that attribute is skipped.
            if (element.loaded && i >= 0 && i < element.attributeNames.length) {
                name = element.attributeNames[i];
            } else {
                name = "";
            }

            String value = element.getAttributeValueAt(i);
            // Unknown names are ignored, a repeated name overwrites the earlier value, and a
            // non-numeric sellID throws NumberFormatException.
            if (name.equals("sellID")) {
                data.sellID = Integer.parseInt(value);
            } else if (name.equals("receiptData")) {
                data.receiptData = XMLBase64Decode(value);
            } else if (name.equals("receiptSig")) {
                data.receiptSig = XMLBase64Decode(value);
            } else if (name.equals("isFree")) {
                // Any letter case of TRUE counts, e.g. "true" or "True" becomes true; any other
                // value becomes false.
                data.isFree = value.toUpperCase().equals("TRUE");
            }
        }

    }

    /**
     * Both arguments must be non-null; only the two string fields go through the null-tolerant
     * comparison.
     */
    public static boolean Equals(PurchaseReceiptData data, PurchaseReceiptData other) {
        return data.sellID == other.sellID && data.isFree == other.isFree && stringsEqual(data.receiptData, other.receiptData) && stringsEqual(data.receiptSig, other.receiptSig);
    }

    private static boolean stringsEqual(String first, String second) {
        boolean equal;
        if (first == null && second == null) {
            equal = true;
        } else if (first != null && second != null) {
            equal = first.equals(second);
        } else {
            equal = false;
        }

        return equal;
    }

    private static String attribute(String name, String value) {
        return " " + name + "=\"" + value + "\" ";
    }
}
