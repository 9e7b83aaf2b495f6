/**
 * Drives an SMS purchase dialog. loadPayInfo gets a PayInfo from PayCodeUtil and works out the
 * paid messages left from totalFee minus the amount stored under countKey in PreferenceStore;
 * showMenu builds the TextView text for a menu state and records the state; startSending clears
 * the finished and success flags, then starts a SmsSenderWithStatus on this object. State 1 calls
 * loadPayInfo itself, while states 3 and 8 read feePerMessage and payInfo and so rely on an
 * earlier load.
 */
public class SmsPurchase {
    PayInfo payInfo;
    String countKey; // 用于记录短信发送数目的ID
    int totalFee; // 本次办理业务的总金额
    int feePerMessage; // 每条收费短信的资费
    boolean hasFreeMessages; // 是否存在免费代码
    int menuState;
    private String appName, gameName;
    private String serviceNumber;
    private String helpText;
    boolean sendFinished;
    boolean isPurchased;
    boolean sendSucceeded;
    TextView dialog;
    private int messageCount; // 还需发送的收费短信数

    final void loadPayInfo() {
        try {
            // Cleared first so a failed createPayInfo leaves null rather than an older route; the
            // exception is only printed.
            payInfo = null;
            // Fixed IDs and price "2" meet createPayInfo's checks: three, three, two and three
            // digits and an even price.
            payInfo = PayCodeUtil.createPayInfo("000", "000", "00",
                "000", "2");
        } catch (Exception e) {
            System.out.println("加载错误");
            e.printStackTrace();
        }

        feePerMessage = payInfo.getFeeType();
        // The stored count is amount paid, so totalFee 10, stored 4, fee 2 gives 3 messages left;
        // stored 4 of totalFee 5 gives 0, which the next step raises to 1.
        messageCount = ((totalFee - parseCount(countKey)) / feePerMessage);
        // 当全部已发送完，但总计费金额仍大于已发送费用，则重发最后一条
        messageCount += (messageCount == 0 && totalFee - parseCount(countKey) > 0 ? 1 : 0);
        serviceNumber = payInfo.getDescription();

        // True only when both forward fields are set, which createPayInfo does only for short-port
        // routes.
        if (payInfo.getForwardAddress() == null || payInfo.getForwardMessage() == null) {
            hasFreeMessages = false;
        } else {
            hasFreeMessages = true;
        }
    }

    final void startSending() {
        sendFinished = false;
        sendSucceeded = false;
        new SmsSenderWithStatus(this).start();
    }

    /**
     * The first argument is the PreferenceStore key; true only when it exists and its text parses
     * to an int of at least nCount, otherwise false.
     */
    static boolean countAtLeast(String messageCount, int nCount) {
        PreferenceStore pf = null;
        pf = new PreferenceStore();

        boolean r = false;
        boolean b = pf.exists(messageCount);
        if (b) {
            try {
                String count = pf.get(messageCount);
                r = Integer.parseInt(count) >= nCount;
            } catch (Exception e) {
                r = false;
            }
        }
        pf = null;

        return r;
    }

    /**
     * A missing key or non-numeric stored text counts as 0.
     */
    private static int parseCount(String ID) {
        int nCount = 0;
        PreferenceStore pf = null;
        pf = new PreferenceStore();
        boolean b = pf.exists(ID);
        if (b) {
            try {
                String count = pf.get(ID);
                nCount = Integer.parseInt(count);
            } catch (Exception e) {
                nCount = 0;
            }
        }

        pf = null;
        return nCount;
    }

    final void showMenu(int nMenuState) {
        String text = null;
        int currCount;

        switch (nMenuState) {
            case 11:
                text = "免费短信发送失败！是否再发？";
                dialog = null;
                dialog = new TextView(text, 1, 1, 24, GameUtil.screenWidth - 2, GameUtil.screenHeight - 2,
                    1, GameUtil.charFont);
                break;

            // States 2 and 9 only reset the send flags and keep the current dialog.
            case 2: // FALL THROUGH
            case 9: // FALL THROUGH
                sendFinished = false;
                sendSucceeded = false;
                break;

            case 1:
                loadPayInfo();

                currCount = parseCount(countKey); // 已发送的条数
                // With totalFee 10, fee 2 and 4 stored, the text shows 2 sent and 3 left, or 4
                // when a free message is added.
                int messages = (totalFee - currCount) / feePerMessage;

                if (hasFreeMessages) {
                    text = new StringBuffer().append(gameName).
                        append("，需发送1条免费短信和").append( (totalFee / feePerMessage) ).
                        append("条收费短信，信息费").append(feePerMessage).append("元/条,合计").
                        append(totalFee).append("元，不含通信费。").

                        append("点击“点播”开始享受服务，返回则不扣费|客服电话:").
                        append("4000000000|").
                        append(serviceNumber).
                        append("|").
                        append("您已经发送").append(currCount / feePerMessage).
                        append("条短信，还需发送").append(messages + 1).
                        append("条短信。第一条免费短信是用来接收免费游戏信息。").toString();

                } else {
                    text = new StringBuffer().append(gameName).
                        append("，需发送").append( (totalFee / feePerMessage) ).
                        append("条收费短信，信息费").append(feePerMessage).
                        append("元/条,合计").append(totalFee).
                        append("元，不含通信费。").

                        append("点击“点播”开始享受服务，返回则不扣费|客服电话:").
                        append("4000000000|").
                        append(serviceNumber).
                        append("|").
                        append("您已经发送").append(currCount / feePerMessage).
                        append("条短信，还需发送").append(messages).
                        append("条短信。").toString();
                }
                dialog = null;
                dialog = new TextView(text, 1, 1, 24, GameUtil.screenWidth - 2, GameUtil.screenHeight - 2,
                    1, GameUtil.charFont);
                break;

            case 3:
                currCount = parseCount(countKey); // 已发送的条数
                dialog = null;
                // Asks to confirm message number sent + 1; with 4 stored, fee 2 and totalFee 10 it
                // shows 2 sent, 3 left, confirm number 3.
                dialog = new TextView(new StringBuffer().append("您已发送").
                        append(currCount / feePerMessage).
                        append("条,还需发送").append( (totalFee -
                        currCount) / feePerMessage).
                        append("条。请点击确认第").append(currCount / feePerMessage + 1).
                        append("条。").toString(), 1, 1, 24, GameUtil.screenWidth - 2, GameUtil.screenHeight - 2,
                    1, GameUtil.charFont);
                break;

            case 4:
                dialog = null;
                dialog = new TextView(helpText, 1, 1, 24, GameUtil.screenWidth - 2, GameUtil.screenHeight - 2,
                    1, GameUtil.charFont);
                break;

            case 8:
                dialog = null;
                // Reads the forward address, so this state needs a loaded short-port route.
                dialog = new TextView(new StringBuffer().append("允许应用程序《").append(appName)
                        .append("》向|").append(
                        payInfo.getForwardAddress()).append("发送短信息？").toString(), 1, 1, 24, GameUtil.screenWidth - 2, GameUtil.screenHeight - 2,
                    1, GameUtil.charFont);
                break;
        }

        // Recorded for every value, though only states 1, 3, 4, 8 and 11 replace dialog.
        menuState = nMenuState;
    }

}
