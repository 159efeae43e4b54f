/*
 * Empty final class; GameMain creates one instance during setup step 6.
 */
package large.dk.progressivemedia.skeleton;

public final class AppSession {}
