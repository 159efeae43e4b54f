/*
 * Holds one purchase receipt and converts it to and from XML. XMLExport writes a single
 * self-closing element whose four fields are attributes, with receiptData and receiptSig
 * Base64-encoded. XMLParse reads the same attribute names back from an XmlParser and decodes the
 * two Base64 fields. Equals compares all four fields.
 */
package large.dk.progressivemedia.skeleton.ipsp;

import large.dk.progressivemedia.skeleton.math.Base64;
import large.dk.progressivemedia.xml.XmlParser;

public class PurchaseReceiptData {

    public int sellID;
    public boolean isFree;
    public String receiptData;
    public String receiptSig;

    /**
     * Both arguments must be non-null; the strings go through valuesEqual, so two null receipts
     * still count as equal.
     */
    public static boolean Equals(PurchaseReceiptData data1, PurchaseReceiptData data2) {
        return data1.sellID == data2.sellID && data1.isFree == data2.isFree && valuesEqual(data1.receiptData, data2.receiptData) && valuesEqual(data1.receiptSig, data2.receiptSig);
    }

    /**
     * new String(byte[]) and getBytes() use the platform default charset, so a round trip depends
     * on both sides sharing it.
     */
    public static String XMLBase64Decode(String xmlData) {
        return new String(Base64.decode(xmlData, false));
    }

    public static String XMLBase64Encode(String xmlData) {
        return Base64.encode(xmlData.getBytes(), false);
    }

    /**
     * Each attribute carries spaces on both sides, so sellID 5 under name "r" starts as <r
     * sellID="5" . A null receiptData or receiptSig throws from getBytes during encoding.
     */
    public static String XMLExport(String name, PurchaseReceiptData data) {
        String xml = "<" + name + " ";
        return (((xml + xmlAttribute("sellID", "" + data.sellID)) + xmlAttribute("receiptData", XMLBase64Encode(data.receiptData))) + xmlAttribute("receiptSig", XMLBase64Encode(data.receiptSig))) + xmlAttribute("isFree", data.isFree ? "TRUE" : "FALSE") + "/>";
    }

    public static void XMLParse(XmlParser value, PurchaseReceiptData data) {
        int i = 0;
        // When loaded is false the bound is -1, so the loop never runs and data keeps its previous
        // values.
        while (i < (value.loaded ? value.attributeCount : -1)) {
            // An index outside attributeNames gives "", which matches no branch, so that value is
            // skipped.
            String attributeName = (value.loaded && i >= 0 && i < value.attributeNames.length) ? value.attributeNames[i] : "";
            String attributeValue = value.getValueAt(i);
            if (attributeName.equals("sellID")) {
                data.sellID = Integer.parseInt(attributeValue);
            } else if (attributeName.equals("receiptData")) {
                data.receiptData = XMLBase64Decode(attributeValue);
            } else if (attributeName.equals("receiptSig")) {
                data.receiptSig = XMLBase64Decode(attributeValue);
            } else if (attributeName.equals("isFree")) {
                // Matching ignores case, so "true" or "True" also set isFree; any other text sets
                // it to false.
                data.isFree = attributeValue.toUpperCase().equals("TRUE");
            }
            i++;
        }
    }

    private static boolean valuesEqual(String a, String b) {
        return (a == null && b == null) || (a != null && b != null && a.equals(b));
    }

    private static String xmlAttribute(String name, String data) {
        return " " + name + "=\"" + data + "\" ";
    }
}
