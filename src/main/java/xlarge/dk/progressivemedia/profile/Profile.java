package xlarge.dk.progressivemedia.profile;

//--------------------------------------------------------------------------------------------
/**
 * Profile instance with items and settings. 
 *
 */
public final class Profile  {
	
	protected ProfileItem items[];
	protected Setting settings[];
	protected String name;

	//-----------------------------------------------------------------------------------
	/**
	 * Returns the name of this profile.
	 * @return Name of profile
	 */
	public final String getName ()  {
		
			return name;
	}
	
	//-----------------------------------------------------------------------------------
	/**
	 * Looks up a setting by name
	 * @param key name of setting to be looked up
	 * @return setting or null if not found
	 */
	public final Setting findSetting (
		final String key)  {
		
		// Assumes settings is non-null and no entry or key is null. An empty array returns null.
		for (int i = 0 ; i < settings.length ; ++i)
			if (settings[i].key.equals(key))
				return settings[i];
		
		// Callers must handle null, since ProfileManager passes the result straight into
		// UpdateTask.
		return null;
	}
	
	//-----------------------------------------------------------------------------------
	public final Setting[] getSettings ()  {
		// Returns the live array, so changes made through it reach what ProfileWriter saves.
		return settings;
	}
	
	//-----------------------------------------------------------------------------------
	public final ProfileItem[] getItems ()  {
		return items;
	}
}
