package normal.dk.progressivemedia.skeleton;

import normal.dk.progressivemedia.scene.ObjectList;

public final class MessagePacket {

    public int messageId;
    public String text;
    public boolean reliable;

    public MessagePacket() {
    }

    // The id and reliability arguments are ignored; a fixed id 409 and reliable delivery are always used.
    public static void send(ObjectList queue, int messageId, String text, boolean reliable) {
        // The packet is only queued here, never sent directly; the queue owns it from then on.
        MessagePacket packet = new MessagePacket();
        packet.messageId = 409;
        packet.text = text;
        packet.reliable = true;
        queue.add(packet);
    }

}
