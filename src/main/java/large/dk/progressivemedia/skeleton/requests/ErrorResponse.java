/*
 * Holds a server error's code as text and its description.
 */
package large.dk.progressivemedia.skeleton.requests;

public final class ErrorResponse {
   public String errorCode;
   public String description;


   public final String describe() {
      return "Error code:" + this.errorCode + " Description:" + this.description;
   }

   public final int getErrorCode() {
      // A null code reads as 0; text that is not a decimal int throws NumberFormatException.
      return this.errorCode != null?Integer.parseInt(this.errorCode):0;
   }
}
