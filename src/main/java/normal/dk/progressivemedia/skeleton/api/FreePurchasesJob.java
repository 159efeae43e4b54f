/*
 * Requests the list of free purchases with a GET when the owning task finishes, and walks the XML
 * of any reply that passes checkErrorWithOverrides to collect product ids. Each UserInAppPurchase
 * child of the Resources element is scanned for productId entries. The number after the last dot
 * becomes an id, and ids not already collected are written in order to the front of
 * GameConfig.scratchSlots. The raw reply is then kept as the task text, while transport failures
 * fail the task instead.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.util.StringUtils;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.xml.XmlElement;

/**
 * Loads the ids of purchases granted for free into GameConfig.scratchSlots.
 */
public final class FreePurchasesJob implements Completion {

    private MayhemClient client;

    public FreePurchasesJob(MayhemClient c) {
        client = c;
    }

    @Override
    public final void onFinished(Task t) {
        StringResult result = (StringResult) t;
        String url = "getallfreepurchases/x/themeuser";
        StringResult res = HttpClient.getString(client.baseUrl + url, client.headers);
        res.dispatch();
        if (!res.isSucceeded()) {
            result.fail(res.getCode(), res.getMessage());
        } else {
            String reply = res.text;
            if (!client.checkErrorWithOverrides(reply, result, null)) {
                XmlElement xml = new XmlElement(reply);
                XmlElement resources = XmlElement.findElement(xml, "Resources");
                // Without a Resources element no slots are written, but the reply is still stored
                // and the task completed.
                if (resources != null) {

                    XmlElement elem = resources.getChild();
                    // cnt counts the distinct ids written so far and is the next free slot index;
                    // slots past it keep whatever values they held before.
                    int cnt = 0;
                    int j;
                    boolean dup;
                    while (elem.parseNext()) {
                        if (elem.getName().equals("UserInAppPurchase")) {

                            XmlElement sub = elem.getChild();
                            while (sub.parseNext()) {
                                if (sub.getName().equals("productId")) {
                                    // The numeric id is the last dot-separated part of the product id
                                    String str_filepath = sub.getText();
                                    String[] filepathParts = StringUtils.splitString(str_filepath, ".");
                                    // For a productId of a.b.42 the last part is "42", which
                                    // parseInt turns into id 42; a non-numeric last part makes
                                    // parseInt throw NumberFormatException.
                                    String numberStr = filepathParts[filepathParts.length - 1];
                                    int id = Integer.parseInt(numberStr);
                                    dup = false;
                                    // The duplicate check only looks at slots 0..cnt-1, the ones
                                    // filled during this call, so an id appearing in two purchases
                                    // is stored once.
                                    for (j = 0; j < Math.min(GameConfig.scratchSlots.length, cnt); j++) {
                                        if (GameConfig.scratchSlots[j] == id) {
                                            dup = true;
                                            break;
                                        }
                                    }
                                    if (!dup) {
                                        GameConfig.scratchSlots[cnt++] = id;
                                    }
                                }

                            }

                        }

                    }
                }
                result.text = reply;
            }
            result.complete();
        }
    }
}
