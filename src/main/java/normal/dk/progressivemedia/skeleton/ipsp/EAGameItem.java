/*
 * Mutable record of a purchasable item: price, free and consumable flags, display text, image name
 * and sort order. It is built either empty and filled field by field, or through the full
 * constructor. ParseDescData() fills the image name and sort order from a description string
 * through SimpleParser, and trimAll() strips whitespace from four of the text fields.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

public class EAGameItem {

    public int sellID;
    public float itemPrice;
    public boolean freeItem;
    public boolean consumable;
    public String title;
    public String description;
    public String currencySymbol;
    public String localCurrency;
    public String dynamicImageName;
    public byte[] mtxImageData;
    public int sortOrder;

    public EAGameItem() {
    }

    public EAGameItem(int sellID, int sortOrder, float itemPrice, boolean freeItem,
                      boolean consumable, String title, String description, String currencySymbol, String localCurrency, String dynamicImageName) {
        this.sellID = sellID;
        this.sortOrder = sortOrder;
        this.itemPrice = itemPrice;
        this.freeItem = freeItem;
        this.consumable = consumable;
        this.title = title;
        this.description = description;
        this.currencySymbol = currencySymbol;
        this.localCurrency = localCurrency;
        this.dynamicImageName = dynamicImageName;
        dump();
    }

    /**
     * The image name is always overwritten, with null if the key is absent. sortOrder changes only
     * when a sortorder key is found, and a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void ParseDescData(String desc) {
        dynamicImageName = SimpleParser.ParseAndFindResourceForKey(desc, "imagename", 0);
        String sortorder = SimpleParser.ParseAndFindResourceForKey(desc, "sortorder", 0);
        if (sortorder != null) {
            sortOrder = Integer.parseInt(sortorder);
        }
    }

    public void dump() {
        byte[] imageData = mtxImageData;
    }

    /**
     * Each of these four fields must be non-null or trim() throws NullPointerException;
     * localCurrency is not trimmed.
     */
    public void trimAll() {
        title = title.trim();
        description = description.trim();
        currencySymbol = currencySymbol.trim();
        dynamicImageName = dynamicImageName.trim();
    }
}
