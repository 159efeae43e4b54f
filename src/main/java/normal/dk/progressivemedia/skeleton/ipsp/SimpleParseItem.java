/*
 * A parsed item holding the key before the first '=' and, in res, the text after it.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

/**
 * Holds one key and value pair produced by SimpleParser.
 */
public class SimpleParseItem
{
    public String key;
    public String res;
}
