/*
 * Declares no members; the constants sit in the separate EASPConstants$ interfaces.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

public interface EASPConstants 
{
}
