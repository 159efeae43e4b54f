/*
 * Plain data holder for one store item: its id, price, flags, display text and image.
 * ParseDescData fills the image name and sort order from a key/value description. trimAll strips
 * whitespace from the text fields.
 */
package large.dk.progressivemedia.skeleton.ipsp;

public class EAGameItem {

    public int sellID;
    public int sortOrder;
    public float itemPrice;
    public boolean freeItem;
    public boolean consumable;
    public String title;
    public String description;
    public String currencySymbol;
    public String localCurrency;
    public String dynamicImageName;
    public byte[] mtxImageData;

    public EAGameItem() {
    }

    public EAGameItem(int sellID, int sortOrder, float itemPrice, boolean freeItem, boolean consumable, String title, String description, String currencySymbol, String localCurrency, String dynamicImageName) {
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

    public void ParseDescData(String desc) {
        // dynamicImageName takes whatever the lookup returns, even null. sortOrder keeps its old
        // value unless the "sortorder" key is found.
        dynamicImageName = SimpleParser.ParseAndFindResourceForKey(desc, "imagename", 0);
        String sortOrder = SimpleParser.ParseAndFindResourceForKey(desc, "sortorder", 0);
        if (sortOrder != null) {
            // Throws NumberFormatException if the found value is not a plain integer.
            this.sortOrder = Integer.parseInt(sortOrder);
        }
    }

    public void dump() {
    }

    /**
     * title, description, currencySymbol and dynamicImageName must all be non-null, or trim throws
     * NullPointerException. localCurrency is left untouched.
     */
    public void trimAll() {
        title = title.trim();
        description = description.trim();
        currencySymbol = currencySymbol.trim();
        dynamicImageName = dynamicImageName.trim();
    }
}
