/*
 * Mutable holder pairing a text string with an active flag.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

public final class TextLabel 
{

	public String text;
	public boolean active;
	
}
