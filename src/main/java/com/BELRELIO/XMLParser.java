/*
 * Parses an XML stream with the platform DOM parser and walks only the root's direct children,
 * either collecting element texts into a DirectoryListing or setting WDA fields by element name.
 * Failures are not thrown: the exception is kept, the error flag is set, and the partly filled
 * result is still returned. The flag is only ever set to true, so after one failed parse the same
 * instance keeps reporting an error for every later parse.
 */
package com.BELRELIO;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Reads the tracker server's XML answers: a WDA (the next step of the exchange) or a file listing
public class XMLParser {
	/**
	 * The exception of the most recent failed parse; a later successful parse leaves it in place.
	 */
	private Exception _currentException;
	private Boolean _hasError = false;

	public Exception CurrentException(){
		return _currentException;
	}

	public Boolean HasError(){
		return _hasError;
	}

	/**
	 * Builds a new factory and builder per call and reads the whole stream before any child is
	 * examined; malformed XML throws here, before any child is examined.
	 */
	private Element readRoot(InputStream is) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
	}

	// every element under the root is the text of one file name
	public DirectoryListing readFileListConfig(InputStream is){
		DirectoryListing listing = new DirectoryListing();
		try {
			// Only the root's direct children are visited; nested elements count only through
			// their text.
			NodeList files = readRoot(is).getChildNodes();
			for(int i=0;i<files.getLength();i++){
				if (files.item(i).getNodeType() == Node.ELEMENT_NODE){
					// getTextContent joins the text of all descendants and is not trimmed here,
					// unlike the WDA fields.
					listing._files.add(files.item(i).getTextContent());
				}
			}
		} catch (Exception e) {
			_hasError = true;
			_currentException = e;
		}
		return listing;
	}

	// the root holds one element per field, named as WDA's getters (<Mode>GET</Mode>, <OrderID>..</OrderID>);
	// fields that are left out or empty keep the values of WDA.init()
	public WDA readWDAConfig(InputStream is){
		// init() runs before parsing, so a parse that fails at once still returns a WDA holding
		// the init values.
		WDA wda = new WDA(); wda.init();
		try {
			NodeList fields = readRoot(is).getChildNodes();
			for(int i=0;i<fields.getLength();i++){
				String name = fields.item(i).getNodeName();
				// Whitespace text nodes between elements trim to empty and are skipped together
				// with non-element nodes by the test below.
				String value = fields.item(i).getTextContent().trim();
				if (fields.item(i).getNodeType() != Node.ELEMENT_NODE || value.length() == 0){
					continue;
				}
				if (name.equals("Mode")){
					wda.setMode(value);
				}else if (name.equals("URL")){
					wda.setURL(value);
				}else if (name.equals("AltURL")){
					wda.setAltURL(value);
				}else if (name.equals("OrderID")){
					wda.setOrderID(value);
				}else if (name.equals("CurrentCall")){
					// A non-numeric CurrentCall throws NumberFormatException, which ends the loop:
					// fields after it keep their init values, fields before it keep the parsed
					// ones.
					wda.setCurrentCall(Integer.parseInt(value));
				}else if (name.equals("HasData")){
					// Boolean.valueOf gives true only for "true" in any letter case; every other
					// text sets false.
					wda.setHasData(Boolean.valueOf(value));
				}else if (name.equals("QueryString")){
					wda.setqueryString(value);
				}else if (name.equals("HeaderString")){
					wda.setHeaderString(value);
				}else if (name.equals("PostData")){
					wda.setPostData(value);
				}
			}
		} catch (Exception e) {
			_hasError = true;
			_currentException = e;
		}
		// Unknown element names were ignored, so the result holds only the nine recognised fields.
		return wda;
	}
}
