/*
 * Plain holder for an offer's quantity, price and display name.
 */
package large.dk.progressivemedia.skeleton.requests;

public final class OfferInfo {
   public int quantity;
   public int price;
   public String name;
}
