/*
 * Pairs a text label with an integer index; both fields are public.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

final class KeyedValue 
{
	public String label;
	public int index;

}
