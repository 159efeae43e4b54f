/*
 * Named profile with its items and permissions; ProfileStore reads all three through the getters,
 * which return the arrays themselves, so changes made through them change the profile.
 */
package large.dk.progressivemedia.engine.social;

public final class Profile {
	
	protected String name;
	protected ProfileItem[] items;
	protected Permission[] permissions;
	
	public final String getName() {
		return name;
	}
	
	/**
	 * Scans items in order and returns the first whose name equals the argument, or null if none
	 * does; items must be set and each item name non-null.
	 */
	public final ProfileItem findItem(String name) {
		int i = 0;
		for (; i < items.length; i++) {
			if (items[i].name.equals(name)) {
				return items[i];
			}
		}
		return null;
	}
	
	public final ProfileItem[] getItems() {
		return items;
	}
	
	public final Permission[] getPermissions() {
		return permissions;
	}
	
}
