/*
 * Name and integer value pair; ProfileStore writes the value as a short.
 */
package normal.dk.progressivemedia.profile;

public final class ProfileAttribute {
    String name;
    int value;
}
