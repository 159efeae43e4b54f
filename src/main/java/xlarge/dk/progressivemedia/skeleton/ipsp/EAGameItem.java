/*
 * Holds one store item's id, sort order, price, flags, display texts, currency strings, image
 * bytes and image name. The full constructor copies each argument and then calls dump.
 * ParseDescData fills the image name and sort order from a key-value description string through
 * SimpleParser. trimAll strips whitespace from four of the text fields.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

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
	public byte[] mtxImageData;
	public String dynamicImageName;

	public EAGameItem() {
	}

	public EAGameItem(int sellID, int sortOrder, float itemPrice,
			boolean freeItem, boolean consumable, String title,
			String description, String currencySymbol, String localCurrency,
			String dynamicImageName) {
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
		this.dump();
	}

	public void ParseDescData(String strParse) {
		// This assignment is unconditional, so the image name always takes whatever the parser
		// returns for "imagename", replacing any earlier value.
		this.dynamicImageName = SimpleParser.ParseAndFindResourceForKey(strParse, "imagename", 0);
		String strSO = SimpleParser.ParseAndFindResourceForKey(strParse, "sortorder", 0);
		// When "sortorder" is absent, sortOrder keeps its previous value. A non-numeric value
		// makes Integer.parseInt throw NumberFormatException.
		if (strSO != null) {
			this.sortOrder = Integer.parseInt(strSO);
		}

		this.dynamicImageName = dynamicImageName;
	}

	public void dump() {
		byte[] data = this.mtxImageData;
	}

	/**
	 * title, description, currencySymbol and dynamicImageName must all be non-null or trim throws.
	 * localCurrency is left as it is.
	 */
	public void trimAll() {
		this.title = this.title.trim();
		this.description = this.description.trim();
		this.currencySymbol = this.currencySymbol.trim();
		this.dynamicImageName = this.dynamicImageName.trim();
	}
}
