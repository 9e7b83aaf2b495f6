/*
 * Runs on its own thread to send one SMS, using the forward address and message from the owner's
 * payInfo. It then reports the result through the owner's sendFinished and sendSucceeded flags.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class SmsSender extends Thread {
    private SmsPurchase owner;

    SmsSender(SmsPurchase owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String strForwardAddr = this.owner.payInfo.getForwardAddress();
        String strForwardMsg = this.owner.payInfo.getForwardMessage();
        try {
            MessageConnection conn2 = (MessageConnection) Connector.open(new StringBuffer("sms://").append(strForwardAddr).toString());
            TextMessage msg = (TextMessage) conn2.newMessage("text");
            msg.setPayloadText(strForwardMsg);
            conn2.send(msg);
            conn2.close();
            // Both outcomes set sendFinished; the paths differ only in sendSucceeded.
            this.owner.sendFinished = true;
            this.owner.sendSucceeded = true;
        } catch (Exception e) {
            this.owner.sendFinished = true;
            this.owner.sendSucceeded = false;
        }
    }
}
