/*
 * Sends the code from the owner's payInfo as one SMS to its destination, on a separate thread. It
 * then records completion and success, and on success the purchase, in flags on the owner.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class SmsSenderWithStatus extends Thread {
    private SmsPurchase owner;

    SmsSenderWithStatus(SmsPurchase owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both values are read before the connection opens. The owner's flags are the only way the
        // result travels back, so the owner learns it by reading sendFinished and sendSucceeded.
        String destination = this.owner.payInfo.getDestination();
        String strCode = this.owner.payInfo.getCode();
        try {
            MessageConnection conn2 = (MessageConnection) Connector.open(new StringBuffer("sms://").append(destination).toString());
            TextMessage msg = (TextMessage) conn2.newMessage("text");
            msg.setPayloadText(strCode);
            conn2.send(msg);
            conn2.close();
            // Only the path with no exception sets isPurchased; both paths set sendFinished, and they
            // differ in sendSucceeded.
            this.owner.sendFinished = true;
            this.owner.sendSucceeded = true;
            this.owner.isPurchased = true;
        } catch (Exception e) {
            this.owner.sendFinished = true;
            this.owner.sendSucceeded = false;
        }
    }
}
