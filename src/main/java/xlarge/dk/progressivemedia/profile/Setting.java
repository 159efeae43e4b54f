package xlarge.dk.progressivemedia.profile;

//--------------------------------------------------------------------------------------------
/**
 * A named long value with a type and a dirty flag. 
 *
 */
public final class Setting {
	/**
	 * Only dirty settings are written to the file and checked against the type rule in UpdateTask.
	 */
	public boolean dirty;
	public long value;
	
	/**
	 * Type 0 keeps the highest value and type 1 the lowest. Any other type accepts every value.
	 */
	int type;
	String key;
}
