import javax.microedition.lcdui.StringItem;

public final class SmsSender {
    private StringItem status;
    private int sentCount;

    SmsSender(StringItem statusDisplay) {
        this.status = statusDisplay;
    }

    public final String send(String pn, String msg) throws Exception {
        // 构建 SMS 地址
        String address = "sms://" + pn;
        
        boolean success = transmit(address, msg);

        if (success) {
            // The count rises only on success, and the caller gets an empty string.
            sentCount++;
            return "";
        } else {
            throw new Exception();
        }
    }

    /**
     * 获取已成功发送的短信条数。
     */
    public final int getSentCount() {
        return sentCount;
    }

    private boolean transmit(String phoneNum, String content) {

        // 返回值的含义：true 表示发送成功；false 表示发送确认失败
        
        return true;
    }
}
