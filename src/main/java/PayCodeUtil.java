/*
 * Builds a PayInfo for SMS billing from a UTF-8 key/value resource. createPayInfo checks the
 * numeric IDs and price, then buildSmsRoute reads the config, picks one of two code sets, decodes
 * the chosen code with decodeSmsCode and returns destination, code, fee type, description and a
 * short-port flag by array index. When that flag is "true", buildChannelRoute adds a forward
 * address and message built from the free-code entries. A read failure in either route builder,
 * and any failure at all in the free-code builder, surfaces as IllegalArgumentException.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 计费代码加密/解密服务类
 */
public class PayCodeUtil {

    /**
     * 获取免费代码
     */
    private static String[] buildChannelRoute(String cpId, String gameId, String featureCode, String terminalType, String encryptedPrice) {
        // 文件不存在或解密错误
        try {
            // The whole body sits in a catch-all, so a missing key (findConfigValue returns null),
            // a code without '|' or a destination list shorter than the code list all end in the
            // IllegalArgumentException below.
            String configData = readConfigText();
            int pos;

            String freeCode = findConfigValue(configData, "DJFreeCode");
            freeCode = decodeSmsCode(freeCode);

            String freeDest = findConfigValue(configData, "DJFreeDest");
            freeDest = decodeSmsCode(freeDest);

            // 当存在多组免费代码时
            if (freeCode.indexOf(';') > 0) {
                String[] freeArray = splitString(freeCode, ";");
                String[] destArray = splitString(freeDest, ";");
                // Picks one entry by the clock modulo the entry count; with 3 codes a clock value
                // of 1000 gives 1000 % 3 = 1, the second entry. A leading ';' (index 0) does not
                // count as a list.
                int idx = (int) (System.currentTimeMillis() % freeArray.length);
                freeCode = freeArray[idx];
                freeDest = destArray[idx];
            }

            // The code is split at its first '|': prefix, then cpId, gameId, feature code and
            // terminal type, then the rest, then '-' and the price. 'AB|CD' with 001, 002, 03, 004
            // and price 2 gives 'AB00100203004CD-2'.
            pos = freeCode.indexOf('|');
            StringBuffer buf = new StringBuffer();
            buf.append(freeCode.substring(0, pos)).append(cpId).append(gameId);
            buf.append(featureCode).append(terminalType);
            buf.append(freeCode.substring(pos + 1));
            buf.append("-").append(encryptedPrice);

            return new String[]{freeDest, buf.toString()};
        } catch (Exception e) {
        }

        throw new IllegalArgumentException("未找到免费代码！"); // 出错时抛异常
    }

    private static String[] buildSmsRoute(String cpId, String gameId, String payType, String terminalType) {
        // 文件不存在或解密错误
        try {
            String smsCode1, smsCode2, channelId;
            String customerNumber, codeDescription, shortPortFlag;
            boolean isIvr;

            String configData = readConfigText();

            smsCode1 = findConfigValue(configData, "DJSMSCode1");
            smsCode2 = findConfigValue(configData, "DJSMSCode2");
            // At least one set must be non-empty; this exception escapes directly because only
            // IOException is caught below.
            if ((smsCode1 == null || smsCode1.length() == 0) && (smsCode2 == null || smsCode2.length() == 0)) {
                throw new IllegalArgumentException("必须提供至少一个收费代码！"); // 出错时抛异常
            }

            // time is 0 to 9, so when both sets exist set 2 is chosen for 0 to 6, seven values of
            // ten; set 2 is also chosen whenever set 1 is empty.
            int time = (int) (System.currentTimeMillis() % 10); // 根据当前时间，生成使用Payway1还是Payway2的概率

            if ((smsCode2 != null && smsCode2.length() > 0 && time < 7) || (smsCode1 == null || smsCode1.length() == 0)) {
                int pos = 0;
                int idx;
                smsCode2 = decodeSmsCode(smsCode2);
                customerNumber = decodeSmsCode(findConfigValue(configData, "DJSMSDest2"));
                codeDescription = findConfigValue(configData, "DJSMSDesc2");
                shortPortFlag = findConfigValue(configData, "DJSMSShortCode2");
                // A single flag of "1" selects the IVR layout; in the list case the flag at the
                // chosen index replaces it.
                isIvr = "1".equals(shortPortFlag);

                if (smsCode2.indexOf(';') > 0) {
                    String[] endArray = splitString(smsCode2, ";");
                    String[] destArray = splitString(customerNumber, ";");
                    String[] descArray = splitString(codeDescription, ";");
                    idx = (int) (System.currentTimeMillis() % endArray.length);
                    if (shortPortFlag != null && shortPortFlag.length() > 0) {
                        String[] tmpArray = splitString(shortPortFlag, ";");
                        isIvr = "1".equals(tmpArray[idx]);
                    }
                    smsCode2 = endArray[idx];
                    customerNumber = destArray[idx];
                    codeDescription = descArray[idx];
                }

                // A destination starting with X in either case is a short port: the code is only
                // the prefix before '|', the returned destination drops the X, and the fifth
                // element becomes "true", which makes createPayInfo build the free-code forward.
                boolean isShortPort = customerNumber.toUpperCase().startsWith("X");
                pos = smsCode2.indexOf('|');
                if (isShortPort) {
                    channelId = smsCode2.substring(0, pos);
                } else if (isIvr) {
                    // IVR layout: prefix plus the five-character base-62 form of cpId, gameId and
                    // the text after '|'.
                    channelId = smsCode2.substring(0, pos) + encodeChannelId(cpId, gameId, smsCode2.substring(pos + 1));
                } else {
                    StringBuffer buf = new StringBuffer();
                    buf.append(smsCode2.substring(0, pos));
                    buf.append(cpId).append(gameId);
                    buf.append(payType).append(terminalType);
                    buf.append(smsCode2.substring(pos + 1));
                    channelId = buf.toString();
                }

                // Order is destination, code, fee type naming the set used, description,
                // short-port flag; createPayInfo reads these positions.
                return new String[]{isShortPort ? customerNumber.substring(1) : customerNumber, channelId,
                        "2", codeDescription, isShortPort ? "true" : "false"};
            } else {
                // Set 1 follows the same steps as set 2 with the keys ending in 1 and fee type
                // "1".
                smsCode1 = decodeSmsCode(smsCode1); // 解密出原始字符串
                customerNumber = decodeSmsCode(findConfigValue(configData, "DJSMSDest1"));
                codeDescription = findConfigValue(configData, "DJSMSDesc1");
                shortPortFlag = findConfigValue(configData, "DJSMSShortCode1");
                isIvr = "1".equals(shortPortFlag);

                int pos = 0;
                int idx;
                if (smsCode1.indexOf(';') > 0) {
                    String[] endArray = splitString(smsCode1, ";");
                    String[] destArray = splitString(customerNumber, ";");
                    String[] descArray = splitString(codeDescription, ";");
                    idx = (int) (System.currentTimeMillis() % endArray.length);
                    if (shortPortFlag != null && shortPortFlag.length() > 0) {
                        String[] tmpArray = splitString(shortPortFlag, ";");
                        isIvr = "1".equals(tmpArray[idx]);
                    }
                    smsCode1 = endArray[idx];
                    customerNumber = destArray[idx];
                    codeDescription = descArray[idx];
                }

                boolean isShortPort = customerNumber.toUpperCase().startsWith("X");
                pos = smsCode1.indexOf('|');
                if (isShortPort) {
                    channelId = smsCode1.substring(0, pos);
                } else if (isIvr) {
                    channelId = smsCode1.substring(0, pos) + encodeChannelId(cpId, gameId, smsCode1.substring(pos + 1));
                } else {
                    StringBuffer buf = new StringBuffer();
                    buf.append(smsCode1.substring(0, pos));
                    buf.append(cpId).append(gameId);
                    buf.append(payType).append(terminalType);
                    buf.append(smsCode1.substring(pos + 1));
                    channelId = buf.toString();
                }

                return new String[]{isShortPort ? customerNumber.substring(1) : customerNumber, channelId,
                        "1", codeDescription, isShortPort ? "true" : "false"};
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        throw new IllegalArgumentException("未找到收费代码！"); // 出错时抛异常
    }

    public static PayInfo createPayInfo(String cpId, String gameId, String payType, String terminalType, String encryptedPrice) {
        // cpId and gameId must be exactly three characters that parse as an int; payType and
        // terminalType may be null, but if given need two and three such characters.
        if (cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3 || !isNumeric(cpId) || !isNumeric(gameId)) {
            throw new IllegalArgumentException("无效厂商、游戏ID！"); // 出错时抛异常
        }

        if (payType != null && (payType.length() != 2 || !isNumeric(payType))) {
            throw new IllegalArgumentException("无效动作ID！");
        }

        if (terminalType != null && (terminalType.length() != 3 || !isNumeric(terminalType))) {
            throw new IllegalArgumentException("无效机型ID！");
        }

        // The price must be one or two characters parsing to an even int: "2" and "10" pass, "3"
        // and "" fail.
        if (encryptedPrice == null || encryptedPrice.length() > 2 || !isNumeric(encryptedPrice)
                || Integer.parseInt(encryptedPrice) % 2 != 0) {
            throw new IllegalArgumentException("无效计费金额！");
        }

        PayInfo payInfo = new PayInfo();
        Integer.parseInt(encryptedPrice);

        String[] routeInfo = buildSmsRoute(cpId, gameId, payType, terminalType);
        // feeType is the set number 1 or 2 from buildSmsRoute; SmsPurchase uses it as the fee per
        // message.
        int feeType = Integer.parseInt(routeInfo[2]);
        payInfo.setDestination(routeInfo[0]);
        payInfo.setCode(routeInfo[1]);
        payInfo.setFeeType(feeType);
        payInfo.setDescription(routeInfo[3]);

        if ((routeInfo[4]).equals("true")) {
            String[] freeInfo = buildChannelRoute(cpId, gameId, payType, terminalType, encryptedPrice);
            payInfo.setForwardAddress(freeInfo[0]);
            payInfo.setForwardMessage(freeInfo[1]);
        }

        return payInfo;
    }

    /////////////////////////////////////////////////////////////
    // 以下为私有工具函数
    /////////////////////////////////////////////////////////////
    private static boolean isNumeric(String value) {
        // True when Integer.parseInt accepts the value; null and empty strings fail.
        try {
            Integer.parseInt(value);
        } catch (Exception ignore) {
            return false;
        }

        return true;
    }

    private static String readConfigText() throws IOException {
        InputStream inputStream = null;
        StringBuffer configData = new StringBuffer();

        try {
            // Reads the classpath resource in 512-byte chunks as UTF-8 until read returns 0 or -1;
            // the stream is closed in finally even when reading fails.
            inputStream = (new Object()).getClass().getResourceAsStream("/dcn.bin");
            byte buff[] = new byte[512];
            int length;

            while ((length = inputStream.read(buff)) > 0) {
                configData.append(new String(buff, 0, length, "UTF-8"));
            }
        } finally {
            if (inputStream != null) inputStream.close();
        }

        // Carriage returns become spaces, so CRLF lines end with a space that trim removes in
        // findConfigValue.
        return configData.toString().replace('\r', ' ');
    }

    private static String findConfigValue(String configData, String keyString) {
        String line = null;
        int fromIndex = 0;
        int index = configData.indexOf("\n");
        // Returns the text after the first ':' on the first line starting with the key, or null if
        // none matches; only lines ended by '\n' are checked.
        while (index > 0) {
            line = configData.substring(fromIndex, index).trim();
            if (line.startsWith(keyString)) {
                return line.substring(line.indexOf(':') + 1);
            } else {
                fromIndex = index + 1;
            }

            index = configData.indexOf("\n", fromIndex);
        }

        return null;
    }

    /**
     * 分割字符串
     */
    private static String[] splitString(String srcString, String sep) {
        Vector v = new Vector();
        int sepLen = sep.length();
        int start = 0;
        int idx;

        // Each separator yields one element, empty ones included, and a trailing piece is always
        // added: "a;;b;" gives a, "", b, "" and text without the separator gives one element.
        while (srcString.indexOf(sep, start) >= start) {
            idx = srcString.indexOf(sep, start);
            if (idx == start) {
                v.addElement("");
            } else {
                String substr = srcString.substring(start, idx);
                v.addElement(substr);
            }

            start = idx + sepLen;
        }

        if (start < srcString.length()) {
            String substr = srcString.substring(start);
            v.addElement(substr);
        } else {
            v.addElement("");
        }

        String[] strArray = new String[v.size()];
        v.copyInto(strArray);

        return strArray;
    }

    /**
     * 解密计费代码
     */
    private static String decodeSmsCode(String encryptedText) {
        // The last character is dropped before mapping. Digits above '2' move down three and '0'
        // to '2' wrap to '7' to '9'; uppercase letters above 'C' move down three and 'A' to 'C'
        // wrap to 'X' to 'Z'; other bytes pass through.
        encryptedText = encryptedText.substring(0, encryptedText.length() - 1);

        byte[] srcData = encryptedText.getBytes();
        byte[] destData = new byte[srcData.length];

        for (int i = 0; i < srcData.length; i++) {
            byte byteValue = srcData[i];
            if (byteValue >= '0' && byteValue <= '9') {
                byteValue = (byte) (byteValue + (byteValue > '2' ? -3 : 7));
            } else if (byteValue >= 'A' && byteValue <= 'Z') {
                byteValue = (byte) (byteValue + (byteValue > 'C' ? -3 : 23));
            }

            destData[i] = byteValue;
        }

        return new String(destData);
    }

    private static String encodeChannelId(String cpId, String gameId, String featureCode) {
        int value, num1;

        // The three IDs are joined as decimal text and parsed as one int; 916132831 equals 62^5 -
        // 1, so any accepted value fits in the five base-62 digits the padding produces.
        value = Integer.parseInt(cpId + gameId + featureCode);
        if (value > 916132831) {
            throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId
                    + "channelId:" + featureCode + ", too large! unsupports!@_@");
        }

        byte[] enc = new byte[200];
        int len = 0;
        num1 = value;
        // Emits base-62 digits least significant first (0-9, A-Z for 10 to 35, a-z for 36 to 61);
        // 100 gives 'c' (38) then '1', reversed to "1c" and padded to "0001c".
        do {
            int rest = num1 % 62;
            byte tcode;
            if (rest >= 10 && rest < 36) {
                tcode = (byte) ('A' + (rest - 10));
            } else if (rest >= 36 && rest < 62) {
                tcode = (byte) ('a' + (rest - 36));
            } else {
                tcode = (byte) ('0' + rest);
            }
            enc[len++] = tcode;
            if (num1 < 62) break;
            int val2 = num1 - rest;
            num1 = val2 / 62;
        } while (true);

        String chipher = new String(reverseAndTrim(enc));
        int zeroCount = 5 - chipher.length();
        if (zeroCount == 0) {
            return chipher;
        } else {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < zeroCount; i++) {
                buf.append('0');
            }
            buf.append(chipher);
            return buf.toString();
        }
    }

    /**
     * Counts the positive bytes, reverses the array and keeps the last nonZeroCount bytes; enc is
     * filled from index 0, so after reversal the digits sit at the end, most significant first.
     */
    private static byte[] reverseAndTrim(byte[] srcData) {
        int nonZeroCount = 0;
        byte[] reversedData = new byte[srcData.length];
        for (int i = 0; i < srcData.length; i++) {
            byte b = srcData[i];
            if (b > 0) {
                nonZeroCount++;
            }

            reversedData[srcData.length - i - 1] = b;
        }

        byte[] realData = new byte[nonZeroCount];
        for (int i = 0; i < nonZeroCount; i++) {
            realData[i] = reversedData[reversedData.length - nonZeroCount + i];
        }

        return realData;
    }
}
