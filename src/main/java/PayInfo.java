/**
 * Holds what PayCodeUtil.createPayInfo builds: destination, message code, fee type (the code set 1
 * or 2), description, and for short-port routes only a forward address and message, which
 * otherwise stay null. Getters are public and setters package-private, so only same-package code
 * fills it.
 */
public class PayInfo {

    private int feeType;
    private String destination;
    private String code;
    private String description;
    private String forwardAddress;
    private String forwardMessage;

    public final String getCode() {
        return code;
    }

    public final String getDestination() {
        return destination;
    }

    public final int getFeeType() {
        return feeType;
    }

    public final String getForwardMessage() {
        return forwardMessage;
    }

    public final String getForwardAddress() {
        return forwardAddress;
    }

    public final String getDescription() {
        return description;
    }

    final void setForwardAddress(String string) {
        forwardAddress = string;
    }

    final void setForwardMessage(String string) {
        forwardMessage = string;
    }

    final void setFeeType(int nType) {
        feeType = nType;
    }

    final void setDestination(String string) {
        destination = string;
    }

    final void setCode(String string) {
        code = string;
    }

    final void setDescription(String string) {
        description = string;
    }

}
