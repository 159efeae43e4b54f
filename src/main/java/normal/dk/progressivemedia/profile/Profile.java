/*
 * A named profile with attribute and item arrays; the getters return the internal arrays
 * themselves.
 */
package normal.dk.progressivemedia.profile;

public final class Profile {
    protected String name;
    protected ProfileAttribute[] attributes;
    protected ProfileItem[] items;

    public final String getName() {
        return this.name;
    }

    /**
     * Linear search that returns the first item whose name matches, or null; a null item name
     * throws NullPointerException.
     */
    public final ProfileItem findItem(String name) {
        ProfileItem item = null;
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].name.equals(name)) {
                item = this.items[i];
                break;
            }
        }
        return item;
    }

    public final ProfileItem[] getItems() {
        return this.items;
    }

    public final ProfileAttribute[] getAttributes() {
        return this.attributes;
    }
}
