/*
 * Pairs one HTTP header name with its value. HttpClient and HttpLog read the fields directly.
 */
package normal.dk.progressivemedia.http;

public final class Header
{


    public Header(String name, String value)
    {
    	this.name = name;
        this.value = value;
    }

   	String name;
    String value;
}
