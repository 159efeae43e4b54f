/*
 * Holds, in document order, the file names that a listing answer yields; the list stays empty when
 * parsing fails.
 */
package com.BELRELIO;

import java.util.ArrayList;
import java.util.List;

// A file listing from the tracker server, as XMLParser.readFileListConfig reads it
public class DirectoryListing {
	List<String> _files = new ArrayList<String>();
}
