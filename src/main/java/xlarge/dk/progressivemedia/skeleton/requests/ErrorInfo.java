/*
 * Holds a server error's code and description; getCode parses the code as an int and gives 0 when
 * it is null.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

public final class ErrorInfo {
   public String code;
   public String description;

   public final String describe() {
      return "Error code:" + this.code + " Description:" + this.description;
   }

   public final int getCode() {
      return this.code != null ? Integer.parseInt( this.code ) : 0;
   }
}
