/*
 * Pairs an error code string with its description.
 */
package normal.dk.progressivemedia.skeleton.api;

public final class ErrorResponse {
	public String code;
	public String description;

	public final String describe() {
		return "Error code:" + this.code + " Description:" + this.description;
	}

	public final int getErrorCode() {
		// A null code gives 0; non-numeric text throws NumberFormatException.
		return this.code != null ? Integer.parseInt(this.code) : 0;
	}
}
