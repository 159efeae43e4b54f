/*
 * Makes blocking HTTP GET and POST requests that are deferred behind tasks. Each public method
 * logs the request if that is enabled, creates a ByteResult or StringResult, attaches a Completion
 * whose onFinished does the network exchange, and returns the result at once. Nothing here calls
 * onFinished, so the exchange happens only when the task mechanism does. A status of exactly 200
 * stores the body in bytes or text and calls complete. Any other status calls fail with the
 * server's code and message, and an exception calls fail with -1.
 */
package normal.dk.progressivemedia.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import normal.dk.progressivemedia.tasks.ByteResult;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

// Referenced classes of package normal.dk.progressivemedia.http:
//            HttpLog, Header

public final class HttpClient
{

    public HttpClient()
    {
    }

    /**
     * Returns at once. The GET happens in onFinished, which reads the whole body into memory, so a
     * large response is held in full.
     */
    public static ByteResult getBinary(final String url)
    {
        if(logRequests)
            HttpLog.logRequest("GET DATA", url, null);
        final ByteResult res = new ByteResult();
        res.setCallback(new Completion()
        {

        @Override
        public final void onFinished(Task task)
        {
            // The task passed in is the ByteResult this callback was attached to, so the cast
            // holds only while the callback stays on that result.
            ByteResult res = (ByteResult)task;
            try
            {
                HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
                connection.setRequestMethod("GET");
                if(headers != null)
                {
                    for(int i = 0; i < headers.length; i++)
                        connection.setRequestProperty(headers[i].name, headers[i].value);

                }
                // getResponseCode sends the request and waits for the status line. Any code other
                // than 200, including the other 2xx codes, is reported as a failure with that
                // code.
                if(connection.getResponseCode() != 200)
                {
                    res.fail(connection.getResponseCode(), connection.getResponseMessage());
                    connection.disconnect();
                    return;
                }
                ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream(4096);
                BufferedInputStream is = new BufferedInputStream(connection.getInputStream());
                byte buffer[] = new byte[4096];
                // read returns -1 at end of stream, and each chunk of up to 4096 bytes is copied
                // as it arrives. For example, a 10000-byte body takes reads of 4096, 4096 and 1808
                // bytes.
                for(int read; (read = is.read(buffer)) >= 0;)
                    imageBuffer.write(buffer, 0, read);

                byte imageResult[] = imageBuffer.toByteArray();
                imageBuffer.close();
                is.close();
                if(logResponses)
                    HttpLog.logResponse(connection.getURL().toString(), "Binary data with length(bytes):" + imageResult.length);
                res.bytes = imageResult;
                res.complete();
                return;
            }
            catch(Exception e)
            {
                // Malformed URLs, connection errors and stream errors all end here. -1 marks a
                // failure that has no HTTP status, and the message can be null for some
                // exceptions.
                res.fail(-1, e.getMessage());
                return;
            }
        }

        // binary requests are sent without extra headers
        final Header headers[] = null;
        });
        return res;
    }

    /**
     * data is encoded right away, so a null data throws here instead of being reported through
     * fail. The POST itself runs later, in onFinished.
     */
    public static StringResult postString(final String url, String data, final String contentType, final Header headers[])
    {
        // getBytes uses the platform default charset. The same bytes set Content-Length and form
        // the body, so the two always agree.
        final byte dataBytes[] = data.getBytes();
        if(logRequests)
            HttpLog.logRequest("POST STRING", url, headers);
        final StringResult res = new StringResult();
        res.setCallback(new Completion()
        {

        @Override
        public final void onFinished(Task task)
        {
            StringResult res = (StringResult)task;
            try
            {
                HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", contentType);
                // The length counts encoded bytes, not characters. With a UTF-8 default charset,
                // "é" is one character but 2 bytes.
                connection.setRequestProperty("Content-Length", "" + dataBytes.length);
                if(headers != null)
                {
                    for(int i = 0; i < headers.length; i++)
                        connection.setRequestProperty(headers[i].name, headers[i].value);

                }
                // doOutput must be true before getOutputStream, which otherwise throws.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.connect();
                // The body is written and closed before getResponseCode, which then waits for the
                // server's reply to it.
                BufferedOutputStream outStream = new BufferedOutputStream(connection.getOutputStream());
                outStream.write(dataBytes);
                outStream.flush();
                outStream.close();
                // A non-200 status leaves text unset and the body is never read.
                if(connection.getResponseCode() != 200)
                    res.fail(connection.getResponseCode(), connection.getResponseMessage());
                else
                {
                    // Each line is rejoined with a trailing '\n', so "a\r\nb" becomes "a\nb\n" and
                    // an empty body gives an empty string.
                    StringBuffer data = new StringBuffer();
                    // Decodes with the platform default charset, not a charset named in the
                    // response headers. 1000 is the reader's buffer size in characters.
                    BufferedReader connectionReader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 1000);
                    for(String line = connectionReader.readLine(); line != null; line = connectionReader.readLine())
                    {
                        data.append(line);
                        data.append('\n');
                    }

                    connectionReader.close();
                    if(logResponses)
                        HttpLog.logResponse(connection.getURL().toString(), data.toString());
                    res.text = data.toString();
                    res.complete();
                }
                // Reached after both the 200 branch and the non-200 branch.
                connection.disconnect();
                return;
            }
            catch(Exception e)
            {
                res.fail(-1, e.getMessage());
                return;
            }
        }
        });
        return res;
    }

    /**
     * Follows the flow of postString without a body: headers are applied, the status is checked,
     * and a 200 body is gathered line by line into text.
     */
    public static StringResult getString(final String url, final Header headers[])
    {
        if(logRequests)
            HttpLog.logRequest("GET STRING", url, headers);
        final StringResult res = new StringResult();
        res.setCallback(new Completion()
        {

        @Override
        public final void onFinished(Task task)
        {
            StringResult res = (StringResult)task;
            try
            {
                HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
                connection.setRequestMethod("GET");
                if(headers != null)
                {
                    for(int i = 0; i < headers.length; i++)
                        connection.setRequestProperty(headers[i].name, headers[i].value);

                }
                if(connection.getResponseCode() != 200)
                    res.fail(connection.getResponseCode(), connection.getResponseMessage());
                else
                {
                    StringBuffer data = new StringBuffer();
                    BufferedReader connectionReader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 1000);
                    for(String line = connectionReader.readLine(); line != null; line = connectionReader.readLine())
                    {
                        data.append(line);
                        data.append('\n');
                    }

                    connectionReader.close();
                    if(logResponses)
                        HttpLog.logResponse(connection.getURL().toString(), data.toString());
                    res.text = data.toString();
                    res.complete();
                }
                connection.disconnect();
                return;
            }
            catch(Exception e)
            {
                res.fail(-1, e.getMessage());
                return;
            }
        }
        });
        return res;
    }

    /**
     * Both flags are shared by every request. logRequests is checked when a method is called and
     * logResponses when the response arrives, so a change made between those moments affects only
     * the later check.
     */
    public static boolean logRequests = false;
    public static boolean logResponses = false;


}
