/*
 * Carries an order ID and a validity flag, which start as an empty string and false.
 */
package com.BELRELIO;

// The tracker's owner: ApplicationTracker.SetMainOrder hands it the order ID and whether it is valid
public class WDAMain {
	public String orderID = "";
	public Boolean _isValid = false;
}
