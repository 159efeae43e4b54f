/*
 * Requests the user's free purchases as XML. When applyErrorWithIgnores returns false, it walks
 * each UserInAppPurchase element under Resources and turns every productId into an int taken from
 * its last dot-separated part. The raw body is then stored as the result's text and the result
 * completed. A failed request instead fails the result with the server's code and message.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.skeleton.GameConfig;

/**
 * Collects distinct product ids from the user's purchases into GameConfig.buffer,
 * starting at index 0.
 */
public final class FreePurchasesJob implements large.dk.progressivemedia.tasks.ResultListener
{

    private MayhemClient host;

    public FreePurchasesJob(MayhemClient client)
    {
        host = client;
    }

    @Override
    public final void onComplete(large.dk.progressivemedia.tasks.HttpResult result)
    {
        large.dk.progressivemedia.tasks.StringResult stringResult = (large.dk.progressivemedia.tasks.StringResult) result;

        String url = host.baseUrl + "getallfreepurchases/x/themeuser";
        large.dk.progressivemedia.tasks.StringResult r = large.dk.progressivemedia.http.HttpClient.getString(url, host.clientParams);
        r.dispatch();
        if (!r.isSuccess())
        {
            stringResult.fail(r.getCode(), r.getMessage());
        }
        else
        {
            String body = r.text;
            if (!host.applyErrorWithIgnores(body, stringResult, null))
            {
                large.dk.progressivemedia.xml.XmlParser xml = new large.dk.progressivemedia.xml.XmlParser(body);
                large.dk.progressivemedia.xml.XmlParser resources = large.dk.progressivemedia.xml.XmlParser.findElement(xml, "Resources");
                // Without a Resources element nothing is written to the buffer, but the body is
                // still stored and the result completed.
                if (resources != null)
                {
                    large.dk.progressivemedia.xml.XmlParser node = resources.getChild();
                    // count is both the number of distinct ids written so far and the next free
                    // slot. It is local, so buffer slots past count that were filled by earlier
                    // runs keep their old values.
                    int count = 0;
                    while (node.advance())
                    {
                        if (node.getName().equals("UserInAppPurchase"))
                        {
                            large.dk.progressivemedia.xml.XmlParser child = node.getChild();
                            while (child.advance())
                            {
                                if (child.getName().equals("productId"))
                                {
                                    // Product ids end in a numeric suffix after the last dot
                                    String[] parts = large.dk.progressivemedia.skeleton.math.TextUtils2.splitOnDelimiter(child.getContent(), ".");
                                    // For content "pack.item.7" the split gives
                                    // ["pack","item","7"] and productId 7. A non-numeric last part
                                    // makes parseInt throw NumberFormatException.
                                    int productId = Integer.parseInt(parts[parts.length - 1]);
                                    boolean found = false;
                                    // A linear search over the first count slots skips duplicates,
                                    // so ids 7, 3, 7 leave buffer[0]=7, buffer[1]=3 and count 2.
                                    for (int i = 0; i < Math.min(GameConfig.buffer.length, count); i++)
                                    {
                                        if (GameConfig.buffer[i] == productId)
                                        {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found)
                                    {
                                        GameConfig.buffer[count] = productId;
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                }
                stringResult.text = body;
            }
            stringResult.complete();
        }
    }
}
