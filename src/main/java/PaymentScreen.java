/*
 * Runs a purchase dialog that bills an item by sending one or more text messages, and keeps
 * per-item progress and a running fee total in a record store. init loads item names and prices
 * from one resource, per-message routing entries from another, then the stored progress, then
 * PaymentConfig values. startSending selects an item, and paint draws the screen for the current
 * state. When the state becomes STATE_SENT, paint starts run on a new thread, which builds the
 * message text and hands it to sendSms. sendSms then updates the counts, the fee total and the
 * state that paint shows next.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import app.payment.PaymentConfig;
import app.battle.gfx.Graphics2;
import app.battle.GameState;

public class PaymentScreen implements Runnable {

    /**
     * Number of routing entries loadPricing matched to itemCode, which is also the next free slot
     * in the routing arrays.
     */
    private int matchCount = 0;
    private String itemCode;
    /**
     * Per routing slot, the key that findSlot compares with an item's codes value.
     */
    private byte indexKeys[];
    /**
     * Static, so the MIDlet set by init is shared by every instance.
     */
    public static javax.microedition.midlet.MIDlet midlet;
    public int STATE_IDLE = 0;

    //这是对话框的界面
    public int STATE_SENDING = 1;

    /**
     * paint reacts to this state by starting run on a new thread.
     */
    public int STATE_SENT = 2;

    //这是发送失败的状态
    public int STATE_FAILED = 3;

    //这是已经付过费的状态
    public int STATE_DONE = 4;

    //这是是否需要存档的状态
    public int STATE_PAUSED = 5;

    /**
     * paint matches on literal numbers because these state fields are not compile-time constants;
     * 100 marks a send in progress.
     */
    public int state = STATE_IDLE;
    public static int LAYOUT_LEFT = 0;
    public static int LAYOUT_RIGHT = 1;
    /**
     * With LAYOUT_LEFT the confirm label is at bottom-left and back at bottom-right; LAYOUT_RIGHT
     * mirrors them.
     */
    public int layout = LAYOUT_LEFT;
    /**
     * Index into the item arrays; stays -1 until startSending sets it.
     */
    public int selectedItem = -1;
    /**
     * Sum of the per-message fees of successful sends, persisted as a single byte in record 2.
     */
    public int totalFee = 0;
    /**
     * A value of 0 disables the cap.
     */
    private int feeCap = 0;
    private int screenWidth;
    private int screenHeight;
    public int slot = -1;
    private int scrollOffset = 0;
    /**
     * The next four arrays are indexed by item and sized by the first byte of the items resource.
     */
    private String[] itemNames;
    private byte[] prices;
    private byte[] codes;
    /**
     * Messages already sent toward the current purchase of each item; reset to 0 when the item
     * completes.
     */
    private byte[] sentCounts;
    /**
     * The next three arrays are indexed by routing slot and sized by the capacity byte of the
     * pricing resource.
     */
    private String[] serviceNumbers;
    private String[] extras;
    private byte[] fees;
    private String serviceHotline;
    private boolean showHotline;


    /**
     * These five config values are joined into the message body in run.
     */
    private String channelCode;
    private String productCode;
    private String merchantCode;
    private String appCode;
    private String partnerCode;

    /**
     * Element 0 starts the message body and element 1 is the default port.
     */
    private String[] configParts;
    private String smsPort;

    private String channelId = "122";

    /**
     * 0 sends to one port with a fee of 2 per message; 1 takes fees from item prices, and the
     * message text and port from PaymentConfig.
     */
    int priceMode = 0;

    private String serverId;
    private PaymentConfig config;

    /**
     * scrollOffset is passed to every drawWrappedText call that paint makes.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void movePrevious() {
        scrollOffset--;
    }

    public void moveNext() {
        scrollOffset++;
    }

    /**
     * Each visible state clears to black and draws white wrapped text at x 10, y 10 with 25-pixel
     * lines and a wrap width of screenWidth - 20.
     */
    public void paint(Graphics2 g) {
        switch (state) {
            case 0://STATE_IDLE:
                break;
            case 1://STATE_SENDING:
                g.setClip(0,0,screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0,0, GameState.screenWidth, GameState.screenHeight);

                // 检查是否要显示超上限提醒
                if (isFeeCapReached()) {
                    // 显示超上限提醒
                    drawWrappedText(g,
                            "您已经付满" + feeCap + "元的付费上限，可以免费购买此功能，点击'确定'继续。",
                            (int) (screenWidth - 20),
                            10,
                            10,
                            25,scrollOffset);
                } else {
                    // 购买次数提示
                    drawWrappedText(g,
                            "共需发送" + getMessageCount(selectedItem) + "条短信，信息费" +
                                    getFeePerMessage(selectedItem) + "元/条(不含通信费)。\n" +
                                    "已成功发送" + sentCounts[selectedItem] + "条，\n将要发送第" +
                                    (sentCounts[selectedItem] + 1) + "条,点击'确定'继续。",
                            (int) (screenWidth - 20),
                            10,
                            10,
                            25,scrollOffset);
                }

                if (layout == LAYOUT_LEFT) {
                    g.drawString("返回", (int) (screenWidth - 25), (int) (screenHeight - 25), 17);
                    g.drawString("确定", (int) 25, (int) (screenHeight - 25), 17);
                } else {
                    g.drawString("返回", (int) 25, (int) (screenHeight - 25), 17);
                    g.drawString("确定", (int) (screenWidth - 25), (int) (screenHeight - 25), 17);
                }

                break;
            case 2://STATE_SENT:
                // Switching to 100 before starting the thread makes the next paint show the
                // sending text instead of starting a second thread.
                state = 100;
                new Thread(this).start();
                break;
            case 3://STATE_FAILED:
                g.setClip(0,0,screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0,0, GameState.screenWidth, GameState.screenHeight);

                drawWrappedText(g,
                        "发送第" + (sentCounts[selectedItem] + 1) + "条信息失败,需要重新发送么?",
                        (int) (screenWidth - 20), 10, 10, 25,scrollOffset);

                if (layout == LAYOUT_LEFT) {
                    g.drawString("返回", (int) (screenWidth - 25), (int) (screenHeight - 25), 17);
                    g.drawString("确定", (int) 25, (int) (screenHeight - 25), 17);
                } else {
                    g.drawString("返回", (int) 25, (int) (screenHeight - 25), 17);
                    g.drawString("确定", (int) (screenWidth - 25), (int) (screenHeight - 25), 17);
                }

                break;
            case 4://STATE_DONE:

                // 检查是否已达到上限
                g.setClip(0,0,screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0,0, GameState.screenWidth, GameState.screenHeight);

                if (isFeeCapReached()) {
                    // 显示上限达到消息
                    drawWrappedText(g,
                            "请保存游戏,以保证购买项目生效,请返回游戏!",
                            (int) (screenWidth - 20), 10, 10, 25,scrollOffset);
                } else {
                    // 显示购买成功消息
                    drawWrappedText(g,
                            "信息发送成功!请保存游戏,以保证购买项目生效",
                            (int) (screenWidth - 20), 10, 10, 25,scrollOffset);
                }
                break;
            case 5://STATE_PAUSED:
                // 检查是否已达到上限
                g.setClip(0,0,screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0,0, GameState.screenWidth, GameState.screenHeight);

                if (isFeeCapReached()) {
                    // 显示上限达到消息
                    drawWrappedText(g,
                            "请保存游戏,以保证购买项目生效,请返回游戏!",
                            (int) (screenWidth - 20), 10, 10, 25,scrollOffset);
                } else {
                    // 显示购买成功消息
                    drawWrappedText(g,
                            "信息发送成功!请保存游戏,以保证购买项目生效,请返回游戏!",
                            (int) (screenWidth - 20), 10, 10, 25,scrollOffset);
                }

                if (layout == LAYOUT_LEFT) {
                    g.drawString("确定", (int) 25, (int) (screenHeight - 25), 17);
                } else {
                    g.drawString("确定", (int) (screenWidth - 25), (int) (screenHeight - 25), 17);
                }

                break;
            case 100:// The loading for sending sms:
                g.setClip(0,0,screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                g.fillRect(0,0, GameState.screenWidth, GameState.screenHeight);

                drawWrappedText(g,
                        "发送中...",
                        (int) (screenWidth - 20), 10, 10, 25,scrollOffset);
                break;
        }
    }

    /**
     * Builds the message body by joining config values, the two-digit item code and the two-digit
     * item number with spaces.
     */
    public void run() {
        // Also set here so a direct call to run shows the sending screen.
        state = 100;
        String codeParams;
        // Pads the 1-based item number to two digits: item index 4 gives "05", index 11 gives
        // "12".
        if ((selectedItem + 1) < 10) {
            codeParams = "0" + (selectedItem + 1);
        } else {
            codeParams = "" + (selectedItem + 1);
        }
        String curPriceStr=""+codes[selectedItem];
        if(codes[selectedItem]<10){
            curPriceStr="0"+curPriceStr;
        }
        String smsText = configParts[0] + " " + channelId + " " + serverId + " Z600 " + productCode + " " + merchantCode + " " + appCode + " " + channelCode + " " + partnerCode + " " + curPriceStr + " " + codeParams + " Z600";

        // priceMode 1 replaces both the body and the port with values from PaymentConfig for the
        // 1-based item number.
        if (priceMode == 1){
            System.out.println("RecentPayingItem:"+selectedItem);
            String[] paymentData = config.getRecentPayment(selectedItem + 1, Integer.parseInt(channelId));
            smsText = paymentData[0];
            smsPort = paymentData[1];
        }
        sendSms(smsText, smsPort);
    }

    /**
     * 确认失败状态，转移到已发送状态
     */
    public void acknowledgeFailure() {
        // STATE_SENT makes the next paint start a new send thread, which retries the same message
        // because sentCounts was not advanced.
        if (state == STATE_FAILED) {
            state = STATE_SENT;
        }
    }

    /**
     * Returns to the idle screen, on which paint draws nothing; sentCounts keeps the progress
     * already made.
     */
    public void clearFailure() {
        if (state == STATE_FAILED) {
            System.out.println("进入：========：空");
            state = STATE_IDLE;
        }
    }

    public void init(MIDlet midlet, String serverId, String itemCode, String pricesFilePath, String priceListFillPath,
                     String serviceHotline, boolean showHotline, int playerFee, int layout, int screenWidth, int screenHeight) {

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        this.itemCode = itemCode;
        matchCount = 0;
        this.feeCap = playerFee;
        this.layout = layout;
        this.midlet = midlet;
        this.serverId = serverId;
        setServiceHotline(serviceHotline);
        setShowHotline(showHotline);
        // Order matters: loadPricing needs itemCode, loadRecords needs codes from loadItems, and
        // loadConfig overwrites the arrays that the two loaders created.
        loadItems(pricesFilePath);
        loadPricing(priceListFillPath);
        loadRecords();
        loadConfig();
    }

    public void loadConfig(){

        config = new PaymentConfig(midlet);

        channelCode = config.getChannelCode();
        productCode = config.getProductCode();
        merchantCode = config.getMerchantCode();
        appCode = config.getAppCode();
        partnerCode = config.getPartnerCode();

        // Requests two parts; part 1 becomes the default port.
        configParts = config.loadConfigParts(2);
        smsPort = configParts[1];
        priceMode = config.getPriceMode();
        // Mode 0 sends every slot to the same port at a fee of 2, so an item priced 6 takes 3
        // messages.
        if (priceMode==0){
            for (int i = 0;i<serviceNumbers.length;i++){
                serviceNumbers[i] = smsPort;
            }
            for (int i = 0;i<fees.length;i++){
                fees[i] = 2;
            }
        }else if (priceMode ==1){
            for (int i = 0;i<fees.length;i++){
                for (int j=0;j<codes.length;j++){
                    if (codes[j]-1==i){
                        fees[i] = prices[j];
                    }
                }
            }
        }

    }

    //发送信息的条件
    public boolean isFeeCapReached() {
        // Example: with feeCap 10, a totalFee of 10 returns true and 9 returns false.
        boolean result = false;
        if (totalFee >= feeCap && feeCap != 0) {
            result = true;
        }
        return result;
    }

    /**
     * 加载付费商品数据
     */
    public void loadItems(String resourcePath) {
        try {
            InputStream is = new Object().getClass().getResourceAsStream("/" + resourcePath);
            byte count = (byte) is.read();
            itemNames = new String[count];
            prices = new byte[count];
            codes = new byte[count];
            sentCounts = new byte[count];

            for (int i = 0; i < count; i++) {
                itemNames[i] = readString(is);
                prices[i] = (byte) is.read();
                codes[i] = (byte) is.read();
                sentCounts[i] = 0;
            }

            is.close();
            is = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * 加载计费信息
     */
    public void loadPricing(String resourcePath) {
        byte[] buffer = new byte[2];
        boolean found = false;

        try {
            Object obj = new Object();
            InputStream is = obj.getClass().getResourceAsStream("/" + resourcePath);
            // 使用临时缓冲区读取两个字节
            buffer[0] = (byte) is.read();
            buffer[1] = (byte) is.read();
            // Little-endian: bytes 0x2C then 0x01 give 0x012C, which is 300 entries.
            short size = (short) ((buffer[1] << 8) | (buffer[0] & 0xFF));
            byte zona = (byte) is.read();
            serviceNumbers = new String[zona];
            extras = new String[zona];
            fees = new byte[zona];
            indexKeys = new byte[zona];

            for (int i = 0; i < size; i++) {
                String key = readString(is);
                // Keys match case-insensitively, and scanning stops once the routing arrays are
                // full.
                if (key.toLowerCase().equals(itemCode.toLowerCase())) {
                    found = true;
                    indexKeys[matchCount] = (byte) is.read();
                    serviceNumbers[matchCount] = readString(is);
                    extras[matchCount] = readString(is);
                    fees[matchCount] = (byte) is.read();
                    matchCount++;
                    if (matchCount >= indexKeys.length) {
                        break;
                    }
                } else {
                    // 跳过此记录
                    is.read(); // indexKey
                    readString(is); // serviceNumber
                    readString(is); // extra
                    is.read(); // fee
                }
            }

            is.close();
            is = null;

            // With no match, the same scan repeats for a fixed fallback code; matchCount is still
            // 0 here, so filling starts at slot 0.
            if (!found) {
                itemCode = "N7610"; // 使用默认值
                // 重新打开并扫描
                is = obj.getClass().getResourceAsStream("/" + resourcePath);
                buffer[0] = (byte) is.read();
                buffer[1] = (byte) is.read();
                size = (short) ((buffer[1] << 8) | (buffer[0] & 0xFF));
                zona = (byte) is.read();

                for (int i = 0; i < size; i++) {
                    String key = readString(is);
                    if (key.toLowerCase().equals(itemCode.toLowerCase())) {
                        indexKeys[matchCount] = (byte) is.read();
                        serviceNumbers[matchCount] = readString(is);
                        extras[matchCount] = readString(is);
                        fees[matchCount] = (byte) is.read();
                        matchCount++;
                        if (matchCount >= indexKeys.length) {
                            break;
                        }
                    } else {
                        // 跳过此记录
                        is.read(); // indexKey
                        readString(is); // serviceNumber
                        readString(is); // extra
                        is.read(); // fee
                    }
                }
                is.close();
                is = null;
            }

            System.gc();
        } catch (Exception e) {
        }
    }

    public int getItemCount() {
        return prices.length;
    }

    public void setServiceHotline(String hotline) {
        serviceHotline = hotline;
    }

    public void setShowHotline(boolean show) {
        showHotline = show;
    }

    /**
     * STATE_SENDING makes paint show the confirmation text for this item.
     */
    public void startSending(int selectedItem, int slot) {
        this.selectedItem = selectedItem;
        state = STATE_SENDING;
        this.slot = slot;
        System.out.println("开启发送:=============:" + state);
    }

    private void sendSms(String message, String port) {
        MessageConnection conn = null;
        try {
            // Once the cap is reached, the purchase completes without sending and its progress is
            // reset.
            if (isFeeCapReached()) {
                sentCounts[selectedItem] = 0;
                state = STATE_DONE;
                return;
            }
            String port1 = "sms://" + port;

            conn = (MessageConnection) Connector.open(port1);
            TextMessage sms = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            sms.setAddress(port1);
            sms.setPayloadText(message);
            conn.send(sms);


            // Progress and fees count only after send returns; the item completes when its sent
            // count reaches getMessageCount, otherwise the dialog returns for the next message.
            sentCounts[selectedItem]++;
            totalFee += getFeePerMessage(selectedItem);
            if (sentCounts[selectedItem] >= getMessageCount(selectedItem)) {
                sentCounts[selectedItem] = 0;
                state = STATE_DONE;
            } else {
                state = STATE_SENDING;
            }
            // Only successful sends persist, so a failure keeps the stored progress of the last
            // success.
            saveRecords();
        } catch (java.lang.SecurityException e) {
            state = STATE_FAILED;
        } catch (java.io.IOException e) {
            // 处理发送失败的情况
            e.printStackTrace();
            state = STATE_FAILED;
        } finally {
            // The connection is closed whether the send succeeded or threw.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Example: fee 2 and price 6 describe 3 messages totalling 6.
     */
    public String describeItem(int index) {
        String result = itemNames[index] + ",信息费" + getFeePerMessage(index) + "元/条" +
                "(共发送" + getMessageCount(index) + "条短信,合计" + getItemPrice(index) + "元)" +
                ",不含通信费。";
        if (showHotline) {
            result += "\n客服电话:" + serviceHotline;
        }
        return result;
    }

    public String getItemText(int index) {
        String result = itemNames[index];
        if (showHotline) {
            result += "\n客服电话:" + serviceHotline;
        }
        return result;
    }

    /**
     * Integer division: price 6 with fee 2 gives 3 messages, while price 5 gives 2.
     */
    public int getMessageCount(int index) {
        return getItemPrice(index) / getFeePerMessage(index);
    }

    public int getItemPrice(int index) {
        return prices[index];
    }

    public int getFeePerMessage(int index) {
        // Looks up the routing slot whose key equals the item's code; if none matches, findSlot
        // returns -1 and the array access throws.
        int pos = findSlot((byte) codes[index]);
        return fees[pos];
    }

    private int findSlot(int key) {
        int slot = -1;

        // The first matching slot wins when keys repeat.
        for (int j = 0; j < indexKeys.length; j++) {
            if (indexKeys[j] == key) {
                slot = j;
                break;
            }
        }

        return slot;
    }

    /**
     * Reads a 16-bit little-endian byte length, then that many bytes decoded as UTF-8; returns
     * null if anything throws.
     */
    private String readString(InputStream is) {
        String result = null;

        try {
            // 使用临时缓冲区读取两个字节
            byte[] lenBuffer = new byte[2];
            is.read(lenBuffer); // 读取两个字节
            short len = (short) (((lenBuffer[1] & 0xFF) << 8) |
                    (lenBuffer[0] & 0xFF));

            byte[] data = new byte[len];
            is.read(data, 0, len);
            result = new String(data, "UTF-8");
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The record store is shared with saveRecords: record 1 holds one ASCII digit per item and
     * record 2 holds the fee total as one byte.
     */
    private final void loadRecords() {
        try {
            RecordStore db = RecordStore.openRecordStore("PaymentDB", true);
            byte[] data;

            String saveto = new String();
            // On first use the store is seeded with all-zero progress and a zero fee; the first
            // two addRecord calls on a new store get record IDs 1 and 2.
            if (db.getNumRecords() == 0) {
                for (int i = 0; i < codes.length; i++) {
                    saveto = saveto + "0";
                }
                data = saveto.getBytes();
                byte[] feeData = new byte[1];
                db.addRecord(data, 0, data.length);
                db.addRecord(feeData, 0, feeData.length);
            }
            db.closeRecordStore();
            db = RecordStore.openRecordStore("PaymentDB", false);
            data = null;
            data = db.getRecord(1);
            for (int i = 0; i < codes.length; i++) {
                // Each digit character becomes a count, so '3' minus '0' gives 3.
                sentCounts[i] = (byte) (data[i] - '0');
            }
            data = null;
            byte[] feeRecord = db.getRecord(2);
            totalFee = feeRecord[0];
            db.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private final void saveRecords() {
        try {
            RecordStore db = RecordStore.openRecordStore("PaymentDB", false);
            byte[] data;

            String saveto = new String();
            // Writes nothing if the store is empty, since setRecord needs existing records 1 and
            // 2.
            if (db.getNumRecords() > 0) {
                for (int i = 0; i < codes.length; i++) {
                    // Appends each count in decimal, so counts of 1, 0 and 2 are stored as "102".
                    saveto = saveto + sentCounts[i];
                }
                data = saveto.getBytes();
                db.setRecord(1, data, 0, data.length);
                data = null;
                byte[] feeData = new byte[1];
                feeData[0] = (byte) totalFee;
                db.setRecord(2, feeData, 0, feeData.length);
            }
            db.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * 计算文本在指定宽度下第一行的字符数，整段放得下时返回 0
     */
    public int measureLines(String text, int letterWidth, int letterHeight, int width) {
        int line = 0;
        for (int j = 0; j < text.length(); j++) {
            if (text.charAt(j) == '\n') {
                return j + 1;
            }
            line += letterWidth;
            if (line > width) {
                return j;
            }
        }
        return 0;
    }

    /**
     * 绘制换行文本
     */
    public int drawWrappedText(Graphics2 g, String text, int wrapWidth, int x, int y, int lineHeight,int offset) {
        String txt = text;
        int i2 = 0;

        int startY = y;

        g.setColor(255, 255, 255);

        while (true) {
            //获取单行文本
            int wrapVal = measureLines(txt, GameCanvas.font.charWidth, GameCanvas.font.height, wrapWidth);
            if (wrapVal == 0) {
                // Only rows from the start y down to the screen height are drawn; lines below
                // still count.
                if(y>=startY&&y<screenHeight){
                    g.drawString(txt, x, y , 0);
                }


                i2++;
                break;
            } else {
                String line;
                // A break at a newline drops the newline from the drawn line, and the substring
                // after it starts the next pass.
                if (txt.charAt(wrapVal - 1) == '\n') {
                    line = txt.substring(0, wrapVal - 1);
                } else {
                    line=txt.substring(0, wrapVal);
                }
                if(y>=startY&&y<screenHeight){
                    g.drawString(line, x, y , 0);
                }
                i2++;
                txt = txt.substring(wrapVal, txt.length());
                y += lineHeight;
            }

        }
        return i2;
    }

    /**
     * 检查系统是否支持发送短信
     * 连接未打开，send 会抛出异常，因此总是返回 false
     *
     * @return 是否支持真实环境发送短信
     */
    public boolean canSendSms() {
        MessageConnection conn = null;
        try {
            conn.send(null);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public void onShow() {
    }

    public void onHide() {
    }

    public static void onDestroy() {
    }
}
