/*
 * Writes summaries of HTTP requests and responses to the debug logger. A response can be shortened
 * when its newline count exceeds maxLogLines.
 */
package normal.dk.progressivemedia.http;

import normal.dk.progressivemedia.skeleton.gamemap.Logger;

// Referenced classes of package normal.dk.progressivemedia.http:
//            Header

public final class HttpLog
{

    public HttpLog()
    {
    }

    public static void logResponse(String url, String response)
    {
        // Zero or a negative value turns the limit off and logs the full response.
        if(maxLogLines > 0)
        {
            int lines = 0;
            int offset = 0;
            int newlineIndex;
            while((newlineIndex = response.indexOf('\n', offset)) != -1) 
            {
                lines++;
                offset = newlineIndex + 1;
            }
            if(lines > maxLogLines)
                response = response.substring(offset) + "...(response has more than " + maxLogLines + " new lines and has been truncated)";
        }
        Logger.debug("PMHttp response...\nfrom: " + url + "\ndata:\n" + response + "\n...PMHttp response");
    }

    public static void logRequest(String type, String url, Header headers[])
    {
        // All headers go on one line, each after a tab, as in "Headers: \tAccept => text/xml".
        String log = "URL:" + url + "\n";
        if(headers != null && headers.length > 0)
        {
            log = log + "Headers: ";
            for(int i = 0; i < headers.length; i++)
                log = log + "\t" + headers[i].name + " => " + headers[i].value;

        }
        Logger.debug("PMHttp " + type + "...\n" + log + "\n" + "...PMHttp " + type);
    }

    /**
     * Static and shared by every response log.
     */
    public static int maxLogLines = 0;

}
