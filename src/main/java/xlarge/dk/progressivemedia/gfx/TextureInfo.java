/*
 * A new entry starts with its texture coordinates marked as not computed, because u0 alone starts
 * at -1. All fields are public and are set directly, with no checks.
 */
package xlarge.dk.progressivemedia.gfx;

/**
 * One entry of TextureManager's image table: the texture slot it lies on, its size, effect flags,
 * source position and anchor as read from the archive, and its texture coordinates in 16.16 fixed
 * point, which u0 of -1 marks as not yet computed.
 */
public final class TextureInfo
{
	public short slot;
	public short width;
	public short height;
	public short effects;
	public short srcX;
	public short srcY;
	public short anchorX;
	public short anchorY;
	public int u0 = -1;
	public int v0;
	public int u1;
	public int v1;
}
