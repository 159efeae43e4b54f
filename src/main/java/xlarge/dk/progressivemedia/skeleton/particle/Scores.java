/*
 * Holds park score, ride and shop capacity, guest-count and tier-bonus counters as static fields
 * shared across the program. Building a new Scores object resets most of them, and maxGuests
 * starts at 500.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.skeleton.entity.GameObject;

public final class Scores extends GameObject {

    public static int points = 0;
    public static int rideCapacity = 0;
    public static int shopCapacity = 0;
    public static float shopTierBonus = 0;
    public static float rideTierBonus = 0;
    public static boolean enabled = true;
    public static short guestCount = 0;
    public static int maxGuests = 500;

    /**
     * Each construction resets the shared counters. shopTierBonus, rideTierBonus and maxGuests are kept.
     */
    public Scores() {
        points = 0;
        rideCapacity = 0;
        shopCapacity = 0;
        enabled = true;
        guestCount = 0;
    }
}
