package xlarge.dk.progressivemedia.skeleton;

import xlarge.dk.progressivemedia.scene.ObjectList;

/**
 * Tiny DTO pushed into an ObjectList to carry a short message.
 */
public final class NetworkMessage
{
    public int     code;
    public String  text;
    public boolean flag;

    /** Builds a message and queues it on <code>list</code>. The code is always 409 and the flag always set. */
    public static void send(ObjectList list, int count, String text, boolean icon)
    {
        // The count and icon arguments are not stored; only the text reaches the queued message.
        NetworkMessage m = new NetworkMessage();
        m.code = 0x199;
        m.text = text;
        m.flag = true;
        list.push(m);
    }
}
