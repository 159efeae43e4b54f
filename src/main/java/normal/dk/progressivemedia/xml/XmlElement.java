/*
 * Reads XML held as a byte array one element at a time. parseNext scans from a saved position to
 * the next start tag and skips processing instructions, comments, declarations and closing tags on
 * the way. It reads the element's name and quoted attributes into fields, then finds the matching
 * closing tag by counting nested start tags of the same name, and keeps the bytes in between as
 * content. getChild wraps that content in a new element so callers can go one level deeper, and
 * findElement combines the two into a depth-first search by name. Static helpers split comma
 * lists, trim byte arrays and read integers from strings.
 */
package normal.dk.progressivemedia.xml;

/**
 * Minimal byte based XML element parser.
 */
public final class XmlElement
{
    /**
     * Index in data of the next byte to scan. It is -1 until the first parseNext, which turns it
     * into 0. After an element with content it sits just past the closing tag's '>', and after a
     * self-closing tag just past that tag's '>'.
     */
    private int position;
    private String name; // node name (without < and >)
    /**
     * Number of attributes actually parsed for the current element. Each parseNext attempt sets it
     * to 0 and adds one per attribute read, and lookups by name search only this many entries.
     */
    public int attributeCount;
    /**
     * Allocated fresh, sized by the count of '=' found outside quotes, for each element that has
     * any. An element without attributes does not clear it, so entries past attributeCount can
     * belong to an earlier element.
     */
    public String[] attributeNames;
    /**
     * Parallel to attributeNames: the value at an index belongs to the name at the same index.
     */
    private String[] attributeValues;
    /**
     * The whole byte array this instance scans. setData stores it once, and it stays in place
     * while loaded is true.
     */
    public byte[] data;
    /**
     * Becomes true once setData accepts a non-null array. parseNext loops only while it is true,
     * and getName and the attribute getters return empty strings while it is false.
     */
    public boolean loaded;
    /**
     * Bytes between the '>' of the start tag and the '<' of the matching closing tag, including
     * any nested markup, copied into a new array for each element read.
     */
    private byte[] content;
    private boolean hasContent; // false if self closing tag
    /**
     * The text after '<' up to and including the tag's '>', trimmed. "<a x='1'>" gives "a x='1'>".
     * The kept '>' acts as the stop byte for the name and attribute scans, and error messages show
     * this text.
     */
    private byte[] tagBytes;
    private int sectionIndex;
    /**
     * Message naming the problem when parseNext stops on bad input. It starts empty and a later
     * successful parse does not clear it.
     */
    private String error;

    /**
     * With no data loaded, parseNext returns false and the getters return empty strings.
     */
    public XmlElement()
    {
        reset();
    }

    /**
     * Trims the whole input, drops one trailing comma and counts the commas to size the result,
     * since n commas give n+1 parts. It then collects the bytes between commas and trims each
     * part. "a, b,c," becomes "a, b,c" and yields "a", "b", "c". An empty part such as the middle
     * of "a,,b" trims to null and becomes "". Blank or empty input returns null.
     */
    public static String[] splitCommas(String data) {
        // Split on commas (escaped commas are not supported) and trim each part
        byte[] dataBytes = XmlElement.trimBytes(data.getBytes());
        String result[] = null;
        byte[] sub = null;
        int rLength = (dataBytes == null) ? 0 : dataBytes.length;
        if (rLength == 0)
            return null;

        // Only one trailing comma is dropped. "a,b," yields two parts, while "a,b,," still yields
        // a third, empty one.
        if (dataBytes[rLength-1] == ',')
            rLength--;

        int resultCnt=0;
        for (int idx=0; idx<rLength; idx++)
        {
            if (dataBytes[idx] == ',')
                resultCnt++;
        }
        resultCnt++;
        result = new String[resultCnt];
        // A zero-filled buffer as long as the whole input always fits one part. trimBytes strips
        // trailing zero bytes, so the unused tail never reaches the resulting string.
        sub = new byte[rLength];

        resultCnt=0;
        int ipow=0;
        for (int idx=0; idx<rLength; idx++)
        {
            if (dataBytes[idx] == ',')
            {
                resultCnt++;
                // A comma closes the current part. ipow counts the bytes collected for it and
                // restarts at 0 in a fresh buffer.
                result[resultCnt-1] = bytesToString(trimBytes(sub));
                ipow=0;
                sub = new byte[rLength];
            }
            else
            {
                ipow++;
                sub[ipow-1] = dataBytes[idx];
            }
        }
        // The text after the last comma is the final part. resultCnt now equals the comma count,
        // which is its index.
        result[resultCnt] = bytesToString(trimBytes(sub));

        return result;
    }

    /**
     * Walks the bytes from the right, adding each digit times the place value given by how many
     * digits were already read. Non-digits increase skip so they do not shift place values:
     * "1,234" reads 4, 3×10, 2×100, skips ',', then 1×1000, giving 1234. "12a3" gives 123. Only
     * the ten rightmost digits count, because no branch matches a higher place. An empty string
     * gives 0.
     */
    public static int parseInt(
            String dataparam)
    {
        boolean negative = false;
        byte[] data = dataparam.getBytes();
        int length = data.length;
        if (length > 0)
        {
            if (data[0] == '-')
                negative = true;
        }

        int val = 0;
        int hopedValue = -1;
        int skip = 0; // to skip over any non numerics
        int idx=0;
        while(idx<length)
        {
            // Subtracting '0' and checking the range 0..9 tests for an ASCII digit.
            if ((data[length-1 - idx] - '0' < 10) && (data[length-1 - idx] - '0'  >= 0)) // must be a digit
            {
                // idx-skip is the number of digits already consumed, so exactly one term applies.
                // With "-42", the '2' at idx 0 adds 2 and the '4' at idx 1 adds 40.
                hopedValue = val + ((idx-skip == 0)?(data[length-1 - idx] -'0')*1:0) +
                        ((idx-skip == 1)?(data[length-1 - idx] -'0')*10:0) +
                        ((idx-skip == 2)?(data[length-1 - idx] -'0')*100:0) +
                        ((idx-skip == 3)?(data[length-1 - idx] -'0')*1000:0) +
                        ((idx-skip == 4)?(data[length-1 - idx] -'0')*10000:0) +
                        ((idx-skip == 5)?(data[length-1 - idx] -'0')*100000:0) +
                        ((idx-skip == 6)?(data[length-1 - idx] -'0')*1000000:0) +
                        ((idx-skip == 7)?(data[length-1 - idx] -'0')*10000000:0) +
                        ((idx-skip == 8)?(data[length-1 - idx] -'0')*100000000:0) +
                        ((idx-skip == 9)?(data[length-1 - idx] -'0')*1000000000:0);
                val = hopedValue;
            }
            else
            {
                    skip++;
            }
            idx++;
        }
        // The sign comes only from a '-' as the very first byte and is applied at the end, so
        // "-42" gives -42 while "4-2" gives 42.
        if (negative)
            val *= -1;
        return val;               
    }


    /**
     * Strips leading and trailing space, newline, CR, tab and zero bytes. [' ', 'a', 'b', 0] gives
     * start 1 and end 2, so the result is a new array "ab". An empty array is returned as it is.
     */
    private static byte[] trimBytes(byte[] wieldy)
    {
        int start = 0;
        if (wieldy.length > 0)
        {
            for (start = 0; start < wieldy.length && (wieldy[start] == ' ' || wieldy[start] == '\n' || wieldy[start] == '\r'|| wieldy[start] == '\t' || wieldy[start] == 0); start++)
            {

            }
            int end = 0;
            for (end = wieldy.length - 1; end >= 0 && (wieldy[end] == ' ' || wieldy[end] == '\n' || wieldy[end] == '\r'|| wieldy[end] == '\t' || wieldy[end] == 0); end--)
            {
            }

            // When every byte is whitespace the two scans cross (start = length, end = -1), and
            // the method returns null instead of an empty array. bytesToString later turns that
            // null into "".
            if (start == end + 1 || start > end + 1 || end + 1 > wieldy.length || start < 0)
            {
                wieldy = null;

            }
            else
            {
                final byte[] retVal = new byte[end + 1 - start];

                for (int idx = 0; idx < end + 1 - start; idx++)
                {
                    retVal[idx] = wieldy[start + idx];
                }
                wieldy = retVal;
            }
        }
        return wieldy;
    }

    /**
     * Builds a String from bytes start (inclusive) to end (exclusive) in the default charset. It
     * needs start <= end, because a negative length makes the array allocation throw
     * NegativeArraySizeException.
     */
    private static String copyRange(final byte[] wieldy, final int start, final int end)
    {
        final byte[] retVal = new byte[end - start];
        for (int idx = 0; idx < end - start; idx++)
        {
            retVal[idx] = wieldy[start + idx];
        }
        return new String(retVal);
    }

    /**
     * Uses the same whitespace set as trimBytes but without the zero byte.
     */
    private static boolean isSpace(final byte b)
    {
        return b == ' ' || b == '\n' || b == '\r' || b == '\t';
    }

    /**
     * Clears the scan state. position -1 marks that scanning has not started, and loaded false
     * lets setData accept an array afterward.
     */
    private void reset()
    {
        position = -1;
        data = null;
        loaded = false;
        tagBytes = null;
        attributeCount = 0;
        name = "";
        content = null;
        hasContent = false;
        sectionIndex = -1;
        error = "";
    }

    /**
     * Requires a non-null string. String.getBytes never returns null, so the new element is always
     * loaded.
     */
    public XmlElement(final String data)
    {
        reset();
        setData(data.getBytes());
    }

    /**
     * Used by getChild to parse an element's content. A null array leaves the element unloaded.
     */
    private XmlElement(final byte[] data)
    {
        reset();
        setData(data);
    }

    /**
     * Turns the null that trimBytes returns for blank input into "".
     */
    public static String bytesToString(final byte[] data)
    {
        return (data == null)?"":new String(data);
    }

    /**
     * Depth-first search. For each sibling that parseNext reads from xmlElement, it compares the
     * name exactly, then searches that element's content before moving on. It returns the instance
     * whose last parsed element matched, so that instance's getName, attributes and getText
     * describe the match. For "<a><b x='1'/></a>" and "b", the top level reads a, then the child
     * instance reads b and is returned. A null start, no match or a parse failure gives null. The
     * instance passed in is advanced as a side effect.
     */
    public static XmlElement findElement(XmlElement xmlElement, String sectionName)
    {
        while (xmlElement != null && xmlElement.parseNext())
        {
            if (xmlElement.getName().compareTo(sectionName) == 0)
            {
                return xmlElement;
            }

            // Search the element's children
            XmlElement layeredXmlElement = findElement(xmlElement.getChild(), sectionName);
            if (layeredXmlElement != null)
            {
                xmlElement = layeredXmlElement;
                return xmlElement;
            }
        }
        return null;
    }

    /**
     * Accepts data only while unloaded. A later call leaves the current array in place and returns
     * false, and a null array returns false.
     */
    private boolean setData(final byte[] data)
    {
        boolean bLoadSuccess = false;
        if (!this.loaded)
        {
            this.data = data;
            if (this.data != null)
            {
                loaded = true;
                bLoadSuccess = true;
            }
        }
        return bLoadSuccess;
    }

    /**
     * Linear search of the first attributeCount names by exact match, so the first of two
     * duplicate names wins. A missing name leaves index -1, so it returns the same "" as an
     * attribute whose value is empty.
     */
    public final String getAttributeValueByName(final String name)
    {
        int index = -1;
        if (loaded)
        {
            for (int idx = 0; idx < attributeCount; idx++)
            {
                if (attributeNames[idx].equals(name))
                {
                    index = idx;
                    break;
                }
            }
        }
        return getAttributeValueAt(index);
    }

    /**
     * Gives "" when unloaded or when the index is negative or past the values array.
     */
    public final String getAttributeValueAt(final int idx)
    {
        return loaded && idx >= 0 && idx < attributeValues.length ? attributeValues[idx] : "";
    }

    /**
     * Reads the next element at or after position. Each pass of the outer loop finds one tag, and
     * passes for processing instructions, comments, declarations and closing tags continue with
     * the next tag. For an element it parses the name and attributes, then finds the matching
     * closing tag and keeps the content. It returns true when an element was read. It returns
     * false at the end of data or on a syntax error, in which case error holds the reason.
     */
    public final boolean parseNext()
    {
        boolean successfullEntry = false;
        while (loaded)
        {
            int startIdx = -1;
            int endIdx = -1;
            if (position == -1)
            {
                position = 0;
            }
            // Per-tag counters start over here, so a skipped tag leaves nothing behind from the
            // tag before it.
            hasContent = false;
            sectionIndex = 0;
            attributeCount = 0;
            int attribCount = 0;
            boolean bTagEnded = false;
            boolean bInTag = false;
            boolean bInString = false;
            boolean bSingleQuote = false;
            // Scans from '<' to the first '>' outside quotes and counts '=' outside quotes on the
            // way. In "<a t='x>y'>", the quoted '>' does not end the tag.
            while (position < data.length && bTagEnded == false)
            {
                if (!bInTag)
                {
                    // Find opening <
                    if (data[position] == '<')
                    {
                        startIdx = position; // Now we know where we start
                        bInTag = true; //Now we're inside and looking for something else
                    }
                }
                else
                {
                    if (bInString)
                    {
                        // A string ends only on the kind of quote that opened it, so "a='say
                        // \"hi\"'" stays one string.
                        if ((data[position] == '\'' && bSingleQuote) || (data[position] == '\"' && !bSingleQuote))
                        {
                            bInString = false;
                        }
                    }
                    else
                    {
                        switch (data[position])
                        {
                            case '\"':
                                bSingleQuote = false;
                                // In a tag that starts with "<!", quotes open no string. This way
                                // an apostrophe in "<!-- don't -->" cannot hide the closing '>'.
                                bInString = data[startIdx + 1] != '!';
                                break;
                            case '\'':
                                bSingleQuote = true;
                                bInString = data[startIdx + 1] != '!';
                                break;
                            case '=':
                                // Each '=' outside quotes counts as one attribute, and this count
                                // sizes the attribute arrays before the attributes are read.
                                attribCount++;
                                break;
                            case '>':
                                // We now know where the tag ends
                                endIdx = position;
                                bTagEnded = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                position++;
            }
            // No '<' remains, so the data simply ended. The method returns false without setting
            // error.
            if (endIdx == -1 && startIdx == -1) // Nothing was found at all
            {
                break;
            }
            else if (startIdx < 0 || startIdx >= endIdx || endIdx < 0 || endIdx > data.length)
            {
                // A '<' with no '>' after it reaches this case.
                error = "UNKNOWN - No complete tag found";
                break;
            }
            // Copies data from after '<' through the '>', so the copy is as long as endIdx -
            // startIdx.
            tagBytes = new byte[endIdx - startIdx];
            for (int i = 0 + 1; i < endIdx - startIdx + 1; i++)
            {
                tagBytes[i - 1] = data[i + startIdx];
            }

            // Trimming removes whitespace right after '<', so "< a>" still gives the name "a".
            tagBytes = trimBytes(tagBytes);
            // For a tag such as "<?xml version='1.0'?>", the loop goes on from just past its '>'.
            if (tagBytes[0] == '?') // Processing instruction nodes
            {
                // no processing of processing nodes
                continue;
            }
            else if (tagBytes[0] == '!') // Comment nodes
            {
                // Tags with five or fewer bytes after '<', such as "<!a>", are reported as
                // malformed.
                if (tagBytes.length > 5) // might be a comment
                {
                    // The tag scan stops at the first '>' outside quotes, which ends a
                    // declaration such as "<!DOCTYPE ...>". If a comment's '>' is not preceded by
                    // "--", the comment text contains a '>' and the scan continues in data until
                    // "-->" is found.
                    if (tagBytes[1] != '-' || tagBytes[tagBytes.length - 1] == '>' && tagBytes[tagBytes.length - 2] == '-' && tagBytes[tagBytes.length - 3] == '-')
                    {
                        // This skips declarations, whose second byte is not '-', and comments
                        // whose captured text already ends in "-->".
                        continue; // Properly formed comment
                    }
                    else
                    {
                        // We gotta scan for the closing tag of the comment
                        int numDashes = 0;
                        boolean bEndedComment = false;
                        // The loop works through dash states: 0 looks for a '-', 1 has seen one
                        // dash, and 2 has seen "--" and needs '>'. For "<!-- a > b -->", the first
                        // scan stopped at the '>' after "a", so this loop finds " --" and then the
                        // '>' in the rest of data.
                        while (!bEndedComment)
                        {
                            if (numDashes == 0) // looking for ending comment
                            {
                                while (position < data.length && data[position] != '-')
                                {
                                    position++;
                                }
                                if (position < data.length)
                                {
                                    if (data[position] == '-')
                                    {
                                        numDashes++;
                                        position++;
                                    }
                                }
                                else
                                {
                                    // The end of data came inside a comment. position is then at
                                    // data.length, so later calls find no more tags.
                                    error = "Your comment is malformed. Reached end before proper closing tag found";
                                    return successfullEntry;
                                }
                            }
                            else if (numDashes == 1)
                            {
                                if (position < data.length)
                                {
                                    if (data[position] == '-')
                                    {
                                        numDashes++;
                                        position++;
                                    }
                                    else
                                    {
                                        // A dash followed by anything else goes back to state 0
                                        // without advancing, so this byte is examined again by the
                                        // state 0 search.
                                        numDashes = 0;
                                    }
                                }
                                else
                                {
                                    error = "Your comment is malformed. Reached end before proper closing tag found";
                                    return successfullEntry;
                                }
                            }
                            else if (numDashes == 2)
                            {
                                if (position < data.length)
                                {
                                    if (data[position] == '>')
                                    {
                                        bEndedComment = true;
                                        position++;
                                    }
                                    else
                                    {
                                        // "--" not followed by '>' goes back to state 0 at this
                                        // same byte.
                                        numDashes = 0;
                                    }
                                }
                                else
                                {
                                    error = "Your comment is malformed. Reached end before proper closing tag found";
                                    return successfullEntry;
                                }
                            }
                        }
                        // Comment skipped, look for the next tag
                        continue;
                    }
                }
                else
                {
                    // Not a comment
                    error = "Your comment is malformed";
                    // Breaking out of the outer loop returns false.
                    break;
                }
            }
            else if (tagBytes[0] == '/') // Closing tag
            {
                // A closing tag met at this level is passed over, and the scan continues with the
                // next tag.
                continue;
            }
            else if (!((tagBytes[0] >= 'A' && tagBytes[0] <= 'Z') || (tagBytes[0] >= 'a' && tagBytes[0] <= 'z')))
            {
                // The name must begin with an ASCII letter, so "<1a>" or "<_x>" stops parsing with
                // this error.
                error = "SYNTAX - Element name must start with letter - <" + bytesToString(tagBytes);
                break;
            }

            // endAt ends on the last byte of the name, which is why copyRange uses endAt + 1.
            // "item id='3'>" gives endAt 3 and the name "item", and endAt then points at the
            // space.
            int endAt = 0;

            //Find end of name field
            for (int i = 0; !isSpace(tagBytes[i]) && tagBytes[i] != '/' && tagBytes[i] != '>' && i < tagBytes.length; i++)
            {
                endAt = i;
            }

            name = copyRange(tagBytes, 0, endAt + 1);
            endAt++;


            int startAt = 0;
            boolean selfClosing = false;

            // Attributes are parsed only when the scan counted an '='. Otherwise the else branch
            // only checks for a self-closing '/'.
            if (attribCount > 0)
            {
                attributeNames = new String[attribCount];
                attributeValues = new String[attribCount];
                int curAttrib = 0;

                String attribName = null;
                String attribValue = null;

                //Parse Attributes
                while (true)
                {
                    //Defaults
                    attribName = null;

                    //Find next attribute name
                    while (isSpace(tagBytes[endAt]) && endAt < tagBytes.length)
                    {
                        endAt++;
                    }

                    //Check for empty element end character
                    if ((tagBytes[endAt] >= 'A' && tagBytes[endAt] <= 'Z') || (tagBytes[endAt] >= 'a' && tagBytes[endAt] <= 'z'))
                    {
                    }
                    else
                    {
                        if (tagBytes[endAt] == '/')
                        {
                            // A '/' before '>' marks the element as self-closing, so no content
                            // search follows.
                            selfClosing = true;
                            if (endAt < tagBytes.length)
                            {
                                endAt++;
                            }

                            while (tagBytes[endAt] == ' ' && endAt < tagBytes.length)
                            {
                                endAt++;
                            }

                            if (tagBytes[endAt] == '>')
                            {
                                break;
                            }
                            else
                            {
                                error = "SYNTAX - / must be ultimately followed by > in element - <" + bytesToString(tagBytes);
                                return successfullEntry;
                            }

                        }
                        else if (tagBytes[endAt] == '>')
                        {
                            break;
                        }
                        else
                        {
                            error = "SYNTAX - Attribute name must start with letter in element - <" + bytesToString(tagBytes);
                            return successfullEntry;
                        }
                    }

                    // The attribute name runs to the first whitespace byte or '='. copyRange then
                    // takes it from endAt to startAt.
                    startAt = endAt;

                    //Find end of attribute name
                    while (!isSpace(tagBytes[startAt]) && tagBytes[startAt] != '=' && startAt < tagBytes.length)
                    {
                        startAt++;
                    }

                    attribName = copyRange(tagBytes, endAt, startAt);
                    attributeNames[curAttrib] = attribName;

                    //Check for equals sign
                    endAt = startAt;

                    //Strip out white space
                    while (tagBytes[endAt] == ' ' && endAt < tagBytes.length)
                    {
                        endAt++;
                    }

                    if (tagBytes[endAt] == '=')
                    {
                    }
                    else
                    {
                        error = "SYNTAX - Expecting '=' after attribute name '" + attribName + "' in element - <" + bytesToString(tagBytes);
                        return successfullEntry;
                    }

                    if (endAt < tagBytes.length)
                    {
                        endAt++;
                    }

                    //Strip out white space
                    while (tagBytes[endAt] == ' ' && endAt < tagBytes.length)
                    {
                        endAt++;
                    }

                    // Values must be quoted. name=3 stops with the error below.
                    if (tagBytes[endAt] == '\"' || tagBytes[endAt] == '\'')
                    {
                    }
                    else
                    {
                        error = "SYNTAX - Expecting open quotes after equals sign for attrib name '" + attribName + "' in element - <" + bytesToString(tagBytes);
                        return successfullEntry;
                    }

                    boolean bValueSingleQuote;
                    // Only the kind of quote that opened the value closes it, so title="it's"
                    // keeps the apostrophe.
                    if (tagBytes[endAt] == '\'')
                    {
                        bValueSingleQuote = true;
                    }
                    else // "
                    {
                        bValueSingleQuote = false;
                    }

                    if (endAt < tagBytes.length)
                    {
                        endAt++;
                    }

                    startAt = endAt;

                    //Find the end of the attribute value
                    while (tagBytes[startAt] != (byte) (bValueSingleQuote?'\'':'\"') && startAt < tagBytes.length)
                    {
                        startAt++;
                    }

                    //Found end of attribute value
                    attribValue = copyRange(tagBytes, endAt, startAt);
                    attributeValues[curAttrib] = attribValue;

                    if (startAt < tagBytes.length)
                    {
                        startAt++;
                    }

                    // endAt now points just past the closing quote. Because tagBytes ends with
                    // '>', a well-formed tag always has a byte left here.
                    endAt = startAt;

                    if (endAt < tagBytes.length)
                    {
                    }
                    else
                    {
                        error = "SYNTAX - Reached inconclusive end of tag in element - <" + bytesToString(tagBytes);
                        return successfullEntry;
                    }

                    // Both counters advance together, so names and values stay at matching
                    // indexes.
                    curAttrib++;
                    attributeCount++;
                }
            }
            else
            {
                //No attributes, so check whether the tag is self-closing or not
                while (tagBytes[endAt] != '/' && tagBytes[endAt] != '>' && endAt < tagBytes.length)
                {
                    endAt++;
                }

                if (tagBytes[endAt] == '/')
                {
                    selfClosing = true;
                    if (endAt < tagBytes.length)
                    {
                        endAt++;
                    }

                    while (tagBytes[endAt] == ' ' && endAt < tagBytes.length)
                    {
                        endAt++;
                    }

                    if (tagBytes[endAt] == '>')
                    {
                    }
                    else
                    {
                        error = "SYNTAX - / must be ultimately followed by > in element - <" + bytesToString(tagBytes);
                        return successfullEntry;
                    }

                }
            }

            // Searches from position for "</name>" and tracks depth. Each start tag with the same
            // name that is not self-closing adds one level, and each matching closing tag removes
            // one. For "<a><a>x</a></a>", the depth goes 1, 2, 1, 0, so the content is "<a>x</a>".
            if (!selfClosing)
            {
                startAt = position;
                //Now we find the end of the node content
                /*
                We are looking for a tag of </nodename>
                */
                byte[] nodeNameBytes = name.getBytes();
                // foundAt holds the '<' of the tag being compared. matchingProgress counts the
                // name bytes matched and goes one past the name length once a space follows the
                // name. onSlash marks a closing tag.
                int offset = position;
                int foundAt = -1;
                int matchingProgress = 0;
                boolean foundClosing = false;
                boolean onSlash = false;
                // Depth 1 stands for the element whose content is being found.
                int nodeDepth = 1;
                while (offset < data.length)
                {
                    if (foundClosing)
                    {
                        // A second '/' in a closing tag, as in "<//a>", is a syntax error.
                        if (onSlash && data[offset] == '/')
                        {
                            error = "SYNTAX - multiple / found in closing tag for - <" + bytesToString(tagBytes);
                            return successfullEntry;
                        }
                        else if (data[offset] == '/')
                        {
                            // A '/' right after '<' marks a closing tag.
                            if (matchingProgress == 0)
                            {
                                onSlash = true;
                            }
                            else if (matchingProgress <= nodeNameBytes.length)
                            {
                                // A self-closing tag such as "<item/>" does not change the depth.
                                matchingProgress = 0;
                                foundClosing = false;
                                foundAt = -1;
                            }
                        }
                        else if (data[offset] == '>')
                        {
                            if (onSlash)
                            {
                                // A closing tag counts only when the whole name matched. "</ab>"
                                // does not match "a", because 'b' resets the match in the branch
                                // below.
                                if (matchingProgress >= nodeNameBytes.length)
                                {
                                    nodeDepth--;
                                    if (nodeDepth == 0)
                                    {
                                        // offset is left on the '>' of the matching closing tag,
                                        // and foundAt on its '<'.
                                        break; // Because we found the closing tag
                                    }
                                }

                                matchingProgress = 0;
                                onSlash = false;
                                foundClosing = false;
                                foundAt = -1;
                            }
                            else
                            {
                                // A same-named start tag adds depth unless the byte before '>' is
                                // '/'. "<a x='1'/>" matches "a", pushes matchingProgress past the
                                // name at the space, then ignores the attribute bytes, so the '/'
                                // before '>' stops it from counting.
                                if (matchingProgress >= nodeNameBytes.length && data[offset - 1] != '/')
                                {
                                    nodeDepth++;
                                }

                                matchingProgress = 0;
                                onSlash = false;
                                foundClosing = false;
                                foundAt = -1;
                            }
                        }
                        else if (data[offset] == ' ') // space
                        {
                            // A space in the middle of a name cancels the match.
                            if (matchingProgress > 0 && matchingProgress < nodeNameBytes.length)
                            {
                                matchingProgress = 0;
                                onSlash = false;
                                foundClosing = false;
                                foundAt = -1;
                            }
                            else if (matchingProgress == nodeNameBytes.length)
                            {
                                // The name is complete, so the attributes that follow are skipped.
                                matchingProgress++;
                            }
                        }
                        else
                        {
                            if (onSlash)
                            {
                                if (matchingProgress < nodeNameBytes.length && data[offset] == nodeNameBytes[matchingProgress])
                                {
                                    matchingProgress++;
                                }
                                else
                                {
                                    // not a match
                                    matchingProgress = 0;
                                    onSlash = false;
                                    foundClosing = false;
                                    foundAt = -1;
                                }
                            }
                            else
                            {
                                if (matchingProgress < nodeNameBytes.length && data[offset] == nodeNameBytes[matchingProgress])
                                {
                                    matchingProgress++;
                                }
                                else if (matchingProgress <= nodeNameBytes.length)
                                {
                                    // A different byte right after a full name, such as "<ab" when
                                    // looking for "a", cancels the match, so longer names are
                                    // never counted.
                                    matchingProgress = 0;
                                    onSlash = false;
                                    foundClosing = false;
                                    foundAt = -1;
                                }
                            }
                        }
                    }
                    else if (data[offset] == '<')
                    {
                        // Every '<' outside a tag being compared starts a new comparison.
                        foundClosing = true;
                        foundAt = offset;
                    }
                    offset++;
                }
                if (offset >= data.length)
                {
                    // Reached the end without finding the closing tag
                    foundAt = -1;
                }
                if (foundAt == -1)
                {
                    // Reaching the end of data without depth 0 gives this error, and the method
                    // returns false.
                    error = "SYNTAX - missing closing tag for - <" + bytesToString(tagBytes);
                    return successfullEntry;
                }

                // Copy the content between the opening and the closing tag
                hasContent = true;
                // startAt is just past the start tag's '>', and foundAt is the '<' of the closing
                // tag. For "<a>hi</a>", startAt is 3 and foundAt is 5, so the content is "hi".
                this.content = new byte[foundAt - startAt];
                for (int i = 0; i < this.content.length; i++)
                {
                    this.content[i] = data[i + startAt];
                }

                // Moving past the closing tag's '>' makes the next parseNext read the next
                // sibling, and the content is not scanned again at this level.
                this.position = offset; // continue after the closing tag
                position++;
            }
            else // selfClosing
            {
                hasContent = false;
            }
            successfullEntry = true;
            break;
        }
        return successfullEntry;
    }

    public final XmlElement getChild()
    {
        // Each call returns a new element over the current content array, starting at position -1
        // and independent of this one. It returns null for a self-closing element and after a
        // failed or not yet attempted parse, because every parseNext attempt first sets hasContent
        // to false.
        return (hasContent) ? new XmlElement(content) : null;
    }

    public final String getName()
    {
        // Gives the name of the last element read, "" before the first one, and "" while unloaded.
        return loaded ? name : "";
    }

    public final String getText()
    {
        // Gives the raw content, including nested markup and whitespace, as a string in the
        // default charset. It is "" when the last element read was self-closing.
        return hasContent ? bytesToString(content) : "";
    }
}
