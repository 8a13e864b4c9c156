/*
 * Draws a scrollable room of 32 game tables, each showing how many players sit at it, and lets the
 * player pick a table with keys, drags or taps. On top of the room it can show a main menu, a
 * friends-and-messages panel with chat, a top-up list, a card-code form, a loading box and a
 * notice box. Key and pointer input flows into the four move methods and the three soft-key
 * handlers, which change the overlay flags and send text commands through the game's writer
 * thread. run() polls the shared checkdata.command every 50 ms, reacts to each reply by opening an
 * overlay, refreshing the tables or switching screens, and also drives the scroll animation. The
 * order in which each handler tests the overlay flags decides which overlay receives input when
 * several are open.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

/**
 * The run() loop and the UI-thread callbacks (paint, keyPressed, pointer events) read and write
 * the same fields with no locking; run() stops once exiting is set.
 */
public final class GameScreen extends Canvas implements Runnable {
    /**
     * Seated players per table, copied from checkdata.secondIds; paint draws up to eight figures
     * for it and shows price and score only when it is above zero.
     */
    private int[] slotCounts;
    /**
     * Per-table value drawn at the table's left, copied from checkdata.userFlags.
     */
    private int[] slotScores;
    /**
     * Per-table value drawn above the table, copied from checkdata.smFlags.
     */
    private int[] slotPrices;
    /**
     * A value of 1 makes paint overlay playedImage on that table; copied from
     * checkdata.isPlayFlags.
     */
    private int[] slotFlags;
    /**
     * Table index row * 4 + col in 0..31; for example 13 is row 3, column 1, and its highlight
     * sits at x 100, y 186 in room coordinates.
     */
    private int selectedSlot;
    private boolean exiting;
    /**
     * Drives the overlays and input: 0 is idle and accepts actions, 1 and 2 show the loading box
     * and make keyPressed ignore every key, and 4 is the five-step scroll animation run by run().
     */
    private int state;
    /**
     * All images are loaded once in loadAssets and read by paint; none are reloaded later.
     */
    private Image boardImage;
    private Image wallHImage;
    private Image wallVImage;
    private Image wallImage;
    private Image pillarImage;
    private Image lampImage;
    private Image windowImage;
    private Image bigTreeImage;
    private Image flowerImage;
    private Image treeImage;
    private Image loadingImage;
    private Image personImage;
    private Image playedImage;
    /**
     * Tick counter advanced by run() every 50 ms and reset to 0 every 100 ticks; paint uses it for
     * the loading animation frame and the card-form caret blink.
     */
    private int frame;
    /**
     * Number of animation steps taken since the last selection change; the scroll stops at 5.
     */
    private int stepCount;
    /**
     * Set false and back to true around each request send, so it is true again by the time the
     * handler returns.
     */
    private boolean actionReady;
    private int screenHeight;
    private int screenWidth;
    /**
     * Top-left of the view in room coordinates; run() keeps it within 0..320 - width and 0..460 -
     * height during the animation.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Scroll position captured when a scroll animation starts; each step moves by a fifth of the
     * distance measured from here.
     */
    private int startScrollX;
    private int startScrollY;
    /**
     * Highlighted main-menu entry, or -1 when the menu is closed; paint draws the menu only when
     * it is 0 or more.
     */
    private int menuIndex;
    /**
     * Set when the table list refresh is requested from the menu, so the next "SE" reply animates
     * to table 0 instead of showing the not-enough-money notice.
     */
    private boolean roomEntering;
    /**
     * True while the friends-and-messages panel is shown; set by the "LF" reply in run() and
     * cleared by the right soft key on the friend tab.
     */
    private boolean friendsOpen;
    /**
     * True while a conversation tab is selected; enables the input box and typing in keyPressed.
     */
    private boolean chatOpen;
    /**
     * Per-conversation cursor, one entry per slot in the game's message arrays (20 here).
     */
    private int[] msgCursor;
    /**
     * Per-conversation index of the first shown message; drawMailbox recomputes it on every paint.
     */
    private int[] msgScroll;
    private int visibleMessages;
    /**
     * Selected panel tab: 0 is the friend list and n is the conversation stored at userSend[n -
     * 1].
     */
    private int selectedUser;
    /**
     * First tab shown; tabs firstUser .. firstUser + visibleUsers - 1 are drawn.
     */
    private int firstUser;
    private int visibleUsers;
    private int firstFriend;
    private int selectedFriend;
    private int visibleFriends;
    private Image onlineImage;
    private Image offlineImage;
    /**
     * Text typed into the chat box; drawn each paint and sent by fireKey.
     */
    private String chatInput;
    /**
     * Pixel width of chatInput as measured by TextRenderer, used to place the blinking caret;
     * every append or delete adjusts it by one character's width.
     */
    private int caretX;
    private boolean caretBlink;
    /**
     * Moved left 3 px each tick and wrapped back to the screen width once below -500.
     */
    private int tickerX;
    private Image selectedButtonImage;
    private Image buttonImage;
    private Image bgTileImage1;
    private Image bgTileImage;
    /**
     * True while the top-up option list drawn by drawTopUp is shown; set by the "INFOSMS" reply.
     */
    private boolean showMessages;
    private int firstSms;
    private int visibleSms;
    private int selectedSms;
    /**
     * True while the card-code form is open; fireKey opens it for top-up entries of kind 1, 2 or
     * 3.
     */
    private boolean smsFormOpen;
    /**
     * Digits typed into the form's first field; keyPressed stops appending after 19 characters.
     */
    private String cardCode;
    private String serialCode;
    /**
     * Which form field receives digits: 0 is the card field, 1 the serial field; up and down swap
     * it.
     */
    private int focusField;
    /**
     * Number of menu rows; set to 5 here and in drawMenu so pointerPressed's hit test matches the
     * drawn layout even before the menu is first drawn.
     */
    private int menuCount;
    /**
     * True between a pointer press outside every button and its release; pointerReleased then
     * treats the gesture as a tap or a drag.
     */
    private boolean pressed;
    private int pressX;
    private int pressY;
    /**
     * Toggled by the keyboard icon; the on-screen keypad is drawn only while this and chatOpen are
     * both true.
     */
    private boolean keypadOpen;
    private Choibai game;
    /**
     * Letter hints for the 3x4 on-screen keypad, indexed row * 4 + col in parallel with keyDigits.
     */
    private String[] keyLetters;
    private String[] keyDigits;
    /**
     * Shared scratch buffer that drawKeypad encodes every key label into.
     */
    private byte[] textBuffer;
    /**
     * Pixel gap between the keypad's bottom edge and the screen bottom.
     */
    private int keypadOffset;
    private Image keyboardImage;

    /**
     * Needs choibai.checkdata to be set already, because loadAssets sizes and fills the table
     * arrays from it.
     */
    public GameScreen(Choibai choibai) {
        this.keyLetters = new String[]{".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " ", "", ""};
        this.keyDigits = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK", "DEL"};
        this.exiting = false;
        this.keypadOffset = 45;
        this.textBuffer = new byte[20];
        this.keypadOpen = false;
        this.pressed = false;
        this.frame = 0;
        this.actionReady = true;
        // Requests garbage collection before allocating the images.
        Runtime.getRuntime().gc();
        this.game = choibai;
        // Clears any reply left from an earlier screen so run() does not act on it.
        this.game.checkdata.command = "";
        this.setFullScreenMode(true);
        this.loadAssets();
        // The size is read after switching to full-screen mode so the layout uses the whole
        // display.
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.friendsOpen = false;
        // Rows of 20 px between a 60 px top and a 40 px bottom margin; a 320 px high screen gives
        // (320 - 100) / 20 = 11 friends.
        this.visibleFriends = (this.screenHeight - 60 - 40) / 20;
        // Message lines of 15 px; a 320 px high screen gives (320 - 110) / 15 = 14 lines.
        this.visibleMessages = (this.screenHeight - 80 - 30) / 15;
        this.chatOpen = false;
        // Tabs are 40 px wide from x 30; a 240 px wide screen gives (240 - 60) / 40 + 1 = 5 tabs.
        this.visibleUsers = (this.getWidth() - 60) / 40 + 1;
        this.msgCursor = new int[20];
        this.msgScroll = new int[20];
        this.caretX = 0;
        this.chatInput = "";
        this.caretBlink = false;
        // The ticker starts at the right screen edge.
        this.tickerX = this.screenWidth;
        this.showMessages = false;
        this.firstSms = 0;
        // Six rows of 20 px fit the 138 px inner box of drawTopUp.
        this.visibleSms = 6;
        this.selectedSms = 0;
        this.smsFormOpen = false;
        this.menuCount = 5;
    }

    /**
     * Copies the table data from checkdata, resets selection and scroll, and loads every image
     * resource.
     */
    private void loadAssets() {
        this.scrollX = 0;
        this.scrollY = 0;
        // The four slot arrays are sized by tableCount, but paint always indexes 32 tables, so
        // tableCount must be at least 32 or drawing throws.
        this.slotCounts = new int[this.game.checkdata.listSize];
        this.slotScores = new int[this.game.checkdata.listSize];
        this.slotPrices = new int[this.game.checkdata.listSize];
        this.slotFlags = new int[this.game.checkdata.listSize];
        int i = 0;
        // Copies all four per-table arrays from checkdata; run() repeats this copy when an "SE"
        // reply arrives.
        while (i < this.game.checkdata.listSize) {
            this.slotCounts[i] = this.game.checkdata.secondIds[i];
            this.slotScores[i] = this.game.checkdata.userFlags[i];
            this.slotPrices[i] = this.game.checkdata.smFlags[i];
            this.slotFlags[i] = this.game.checkdata.isPlayFlags[i];
            ++i;
        }
        // Starts with the menu closed, table 0 selected, idle state and no pending refresh.
        this.menuIndex = -1;
        this.selectedSlot = 0;
        this.state = 0;
        this.roomEntering = false;
        // If one image fails to load, the images after it stay null and the first paint that uses
        // them throws; the exception is only printed.
        try {
            this.selectedButtonImage = Image.createImage(this.getClass().getResourceAsStream("/m1.png"));
            this.buttonImage = Image.createImage(this.getClass().getResourceAsStream("/m2.png"));
            this.boardImage = Image.createImage(this.getClass().getResourceAsStream("/banghe.png"));
            this.playedImage = Image.createImage(this.getClass().getResourceAsStream("/played.png"));
            this.wallHImage = Image.createImage(this.getClass().getResourceAsStream("/tuongngang.png"));
            this.pillarImage = Image.createImage(this.getClass().getResourceAsStream("/cot.png"));
            this.lampImage = Image.createImage(this.getClass().getResourceAsStream("/den.png"));
            this.windowImage = Image.createImage(this.getClass().getResourceAsStream("/cuaso.png"));
            this.bigTreeImage = Image.createImage(this.getClass().getResourceAsStream("/cayto.png"));
            this.treeImage = Image.createImage(this.getClass().getResourceAsStream("/cay.png"));
            this.flowerImage = Image.createImage(this.getClass().getResourceAsStream("/hoa.png"));
            this.wallVImage = Image.createImage(this.getClass().getResourceAsStream("/tuongdoc.png"));
            this.wallImage = Image.createImage(this.getClass().getResourceAsStream("/tuong.png"));
            this.loadingImage = Image.createImage(this.getClass().getResourceAsStream("/loading.png"));
            this.personImage = Image.createImage(this.getClass().getResourceAsStream("/nguoi.png"));
            this.onlineImage = Image.createImage(this.getClass().getResourceAsStream("/online.png"));
            this.offlineImage = Image.createImage(this.getClass().getResourceAsStream("/offline.png"));
            this.bgTileImage1 = Image.createImage(this.getClass().getResourceAsStream("/bg1.png"));
            this.bgTileImage = Image.createImage(this.getClass().getResourceAsStream("/bg.png"));
            this.keyboardImage = Image.createImage(this.getClass().getResourceAsStream("/keyboard.png"));
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    /**
     * Draws the menu as a stack of 20 px rows ending 20 px above the bottom, leaving the soft-key
     * row free; on a 320 px screen the five rows start at y 200, 220, 240, 260 and 280.
     */
    private void drawMenu(Graphics graphics) {
        String[] items = {"C\u1eadp nh\u1eadt", "T\u1ef1 t\u00ecm b\u00e0n ch\u01a1i",
                "H\u1ed9p th\u01b0 & B\u1ea1n b\u00e8", "N\u1ea1p ti\u1ec1n", "Tho\u00e1t"};
        this.menuCount = items.length;
        byte[] bytes = new byte[20];
        for (int i = 0; i < this.menuCount; i++) {
            // Text colour 3 for normal rows and 2 for the highlighted row, which also gets the
            // selected button image.
            int color = 3;
            if (i == this.menuIndex) {
                graphics.drawImage(this.selectedButtonImage, 0,
                        this.screenHeight - 20 - this.menuCount * 20 + i * 20, 20);
                color = 2;
            } else {
                graphics.drawImage(this.buttonImage, 0, this.screenHeight - 20 - this.menuCount * 20 + i * 20, 20);
            }
            // Each label is encoded into the shared 20-byte buffer before drawing.
            TextRenderer.encode(items[i], bytes);
            TextRenderer.drawCentered(graphics, bytes, 0, items[i].length(), (byte) 0, color, 52,
                    this.screenHeight - 20 - this.menuCount * 20 + i * 20);
        }
    }

    /**
     * Draws the friends-and-messages panel: a frame, a tab row, and either the friend list (tab 0)
     * or the messages of the selected conversation.
     */
    private void drawMailbox(Graphics graphics) {
        // Three nested rounded rectangles: the outer frame, an inner border two pixels in, and the
        // content area starting at y 50 below the tabs.
        graphics.setColor(7407881);
        graphics.fillRoundRect(20, 20, this.screenWidth - 40, this.screenHeight - 40, 15, 15);
        graphics.setColor(0);
        graphics.drawRoundRect(20, 20, this.screenWidth - 40, this.screenHeight - 40, 15, 15);
        graphics.setColor(9044739);
        graphics.fillRoundRect(22, 22, this.screenWidth - 44, this.screenHeight - 44, 15, 15);
        graphics.setColor(9044739);
        graphics.drawRoundRect(22, 22, this.screenWidth - 44, this.screenHeight - 44, 15, 15);
        graphics.setColor(14806183);
        graphics.fillRoundRect(26, 50, this.screenWidth - 52, this.screenHeight - 78, 15, 15);
        graphics.setColor(0);
        graphics.drawRoundRect(26, 50, this.screenWidth - 52, this.screenHeight - 78, 15, 15);
        byte[] bytes = new byte[50];
        // Tabs: the friend list first, then one tab per conversation
        for (int i = this.firstUser; i < this.firstUser + this.visibleUsers && i <= this.game.sumUserSend; i++) {
            if (this.selectedUser == i) {
                graphics.setColor(16645048);
                // Tab x is 30 + (i - firstUser) * 40; with firstUser 2, tab 3 is drawn at x 70.
                graphics.fillRoundRect(30 + (i - this.firstUser) * 40, 38, 40, 17, 7, 7);
                graphics.setColor(0);
                graphics.drawRoundRect(30 + (i - this.firstUser) * 40, 38, 40, 17, 7, 7);
                graphics.setColor(16645048);
                // Covers the selected tab's lower edge so it blends into the panel below.
                graphics.fillRect(30 + (i - this.firstUser) * 40 + 1, 46, 38, 10);
            } else {
                graphics.setColor(12239942);
                graphics.fillRoundRect(30 + (i - this.firstUser) * 40, 38, 40, 17, 7, 7);
                graphics.setColor(0);
                graphics.drawRoundRect(30 + (i - this.firstUser) * 40, 38, 40, 17, 7, 7);
            }
            String name;
            // Tab 0 always gets a fixed label; later tabs use the conversation partner's name.
            if (i == 0) {
                name = "B\u1ea1n..";
            } else {
                name = this.game.userSend[i - 1];
            }
            // Names are cut to five characters to fit the 40 px tab; for example a seven-letter
            // name shows its first five letters.
            if (name.length() > 5) {
                name = name.substring(0, 5);
            }
            byte[] nameBytes = new byte[name.length()];
            TextRenderer.encode(name, nameBytes);
            TextRenderer.drawCentered(graphics, nameBytes, 0, name.length(), (byte) 0, 7,
                    30 + (i - this.firstUser) * 40 + 20, 38);
        }
        if (this.selectedUser == 0) {
            // Shows friends firstFriend .. firstFriend + visibleFriends - 1, stopping early at
            // sumFriends.
            for (int i = this.firstFriend; i < this.firstFriend + this.visibleFriends && i < this.game.sumFriends; i++) {
                if (i == this.selectedFriend) {
                    graphics.setColor(9044739);
                    graphics.fillRect(31, (i - this.firstFriend) * 20 + 60, this.screenWidth - 62, 16);
                }
                String friend = this.game.listFriends[i];
                byte[] friendBytes = new byte[20];
                TextRenderer.encode(friend, friendBytes);
                int color;
                // isplayFriend[i] == 1 selects colour 2 and the online icon; any other value gives
                // colour 4 and the offline icon.
                if (this.game.isplayFriend[i] == 1) {
                    color = 2;
                } else {
                    color = 4;
                }
                TextRenderer.drawString(graphics, friendBytes, 0, friend.length(), (byte) 0, color, 60,
                        55 + (i - this.firstFriend) * 20 + 6);
                if (color == 2) {
                    graphics.drawImage(this.onlineImage, 35, 55 + (i - this.firstFriend) * 20 + 9, 20);
                } else {
                    graphics.drawImage(this.offlineImage, 35, 55 + (i - this.firstFriend) * 20 + 9, 20);
                }
            }
        }
        // The friend tab has no message list, so drawing stops here.
        if (this.selectedUser == 0) {
            return;
        }
        // Recomputed on every paint so the window ends at the newest message; with 20 messages and
        // 14 lines it starts at 6, and with fewer messages than lines it is clamped to 0.
        this.msgScroll[this.selectedUser - 1] = this.game.sumMessage[this.selectedUser - 1] - this.visibleMessages;
        if (this.msgScroll[this.selectedUser - 1] < 0) {
            this.msgScroll[this.selectedUser - 1] = 0;
        }
        // Stops as soon as the index reaches the message count, so a short conversation draws only
        // its own lines.
        for (int i = this.msgScroll[this.selectedUser - 1];
                i < this.msgScroll[this.selectedUser - 1] + this.visibleMessages; i++) {
            if (i >= this.game.sumMessage[this.selectedUser - 1]) {
                return;
            }
            String text = this.game.message[this.selectedUser - 1][i];
            int color;
            // Own messages are stored with a leading '|'
            if (text.charAt(0) == '|') {
                // Colour 6 for the player's own lines and 7 for received ones, with the marker
                // removed before drawing.
                color = 6;
                text = text.substring(1);
            } else {
                color = 7;
            }
            TextRenderer.encode(text, bytes);
            TextRenderer.drawString(graphics, bytes, 0, text.length(), (byte) 0, color, 35,
                    55 + (i - this.msgScroll[this.selectedUser - 1]) * 15);
        }
    }

    /**
     * Draws the top-up box centred on screen: a title tab and a list of up to visibleSms options
     * with the selected one highlighted.
     */
    private void drawTopUp(Graphics graphics) {
        graphics.setColor(8333352);
        graphics.fillRoundRect(this.screenWidth / 2 - 80, this.screenHeight / 2 - 70, 160, 160, 20, 20);
        graphics.setColor(6953264);
        graphics.drawRoundRect(this.screenWidth / 2 - 80, this.screenHeight / 2 - 70, 160, 160, 20, 20);
        graphics.setColor(11213616);
        graphics.fillRoundRect(this.screenWidth / 2 - 77, this.screenHeight / 2 - 52, 154, 138, 20, 20);
        graphics.setColor(7486524);
        graphics.drawRoundRect(this.screenWidth / 2 - 77, this.screenHeight / 2 - 52, 154, 138, 20, 20);
        graphics.setColor(11213616);
        graphics.fillRoundRect(this.screenWidth / 2 - 77, this.screenHeight / 2 - 67, 85, 30, 20, 20);
        graphics.setColor(7486524);
        graphics.drawRoundRect(this.screenWidth / 2 - 77, this.screenHeight / 2 - 67, 85, 30, 20, 20);
        graphics.setColor(11213616);
        graphics.fillRoundRect(this.screenWidth / 2 - 76, this.screenHeight / 2 - 53, 88, 55, 20, 20);
        byte[] bytes = new byte[30];
        String title = "N\u1ea0P TI\u1ec0N";
        TextRenderer.encode("N\u1ea0P TI\u1ec0N", bytes);
        TextRenderer.drawString(graphics, bytes, 0, title.length(), (byte) 0, 3, this.screenWidth / 2 - 72,
                this.screenHeight / 2 - 66);
        // Rows are 20 px apart starting 45 px above the centre; the loop ends early at sumSMSinfo.
        for (int i = this.firstSms; i < this.firstSms + this.visibleSms; i++) {
            if (i >= this.game.sumSMSinfo) {
                return;
            }
            if (this.selectedSms == i) {
                graphics.setColor(8269369);
                graphics.fillRect(this.screenWidth / 2 - 76, this.screenHeight / 2 - 50 + (i - this.firstSms) * 20 + 5,
                        153, 20);
            }
            graphics.drawImage(this.onlineImage, this.screenWidth / 2 - 70,
                    this.screenHeight / 2 - 50 + (i - this.firstSms) * 20 + 5 + 3, 20);
            String text;
            // Kind 0 rows show name, real amount and gold amount; every other kind shows a card
            // label with the name.
            if (this.game.SMSkind[i] == 0) {
                text = new StringBuffer().append(this.game.SMSname[i]).append(" ").append(this.game.realSMSmoney[i])
                        .append("K: ").append(this.game.SMSmoney[i]).append(".000 Gold").toString();
            } else {
                text = new StringBuffer().append("Th\u1ebb c\u00e0o ").append(this.game.SMSname[i]).toString();
            }
            TextRenderer.encode(text, bytes);
            TextRenderer.drawString(graphics, bytes, 0, text.length(), (byte) 0, 9, this.screenWidth / 2 - 55,
                    this.screenHeight / 2 - 50 + (i - this.firstSms) * 20 + 5);
        }
    }

    /**
     * Draws the 3x4 keypad as 60x30 keys in a 240 px wide block centred horizontally, its bottom
     * keypadOffset pixels above the screen bottom; on a 240x320 screen it spans x 0..240 and y
     * 185..275.
     */
    private void drawKeypad(Graphics graphics) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                graphics.setColor(4721937);
                graphics.fillRoundRect(this.screenWidth / 2 - 120 + col * 60,
                        this.screenHeight - this.keypadOffset - 90 + row * 30, 60, 30, 10, 10);
                graphics.setColor(0);
                graphics.drawRoundRect(this.screenWidth / 2 - 120 + col * 60,
                        this.screenHeight - this.keypadOffset - 90 + row * 30, 60, 30, 10, 10);
                // row << 2 is row * 4, so the key at row 2, column 1 uses index 9.
                TextRenderer.encode(this.keyLetters[(row << 2) + col], this.textBuffer);
                TextRenderer.drawCentered(graphics, this.textBuffer, 0, this.keyLetters[(row << 2) + col].length(),
                        (byte) 0, 9, this.screenWidth / 2 - 120 + col * 60 + 30,
                        this.screenHeight - this.keypadOffset - 90 + row * 30 + 15);
                // The digit is drawn near the key's top and the letters at its centre.
                TextRenderer.encode(this.keyDigits[(row << 2) + col], this.textBuffer);
                TextRenderer.drawCentered(graphics, this.textBuffer, 0, this.keyDigits[(row << 2) + col].length(),
                        (byte) 0, 2, this.screenWidth / 2 - 120 + col * 60 + 30,
                        this.screenHeight - this.keypadOffset - 90 + row * 30 + 5);
            }
        }
    }

    /**
     * Paints back to front: background tiles, walls and decoration, the 32 tables, then menu,
     * panel, chat box, top-up list, card form, soft-key labels, message badge, keypad, loading
     * box, keyboard icon, notice and finally the ticker or traffic line.
     */
    protected final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Tiles the 320x480 room background; inner tiles start after the width of the side tile so
        // the side columns are not covered.
        for (int x = this.bgTileImage1.getWidth(); x < 320; x += this.bgTileImage.getWidth()) {
            for (int y = 0; y < 480; y += this.bgTileImage.getHeight()) {
                graphics.drawImage(this.bgTileImage, x - this.scrollX, y - this.scrollY, 20);
            }
        }
        // Side columns: the left copy is anchored top-left at x 0, the right copy top-right at x
        // 320 (anchors 20 and 24).
        for (int y = 0; y < 480; y += this.bgTileImage1.getHeight()) {
            graphics.drawImage(this.bgTileImage1, 0 - this.scrollX, y - this.scrollY, 20);
            graphics.drawImage(this.bgTileImage1, 320 - this.scrollX, y - this.scrollY, 24);
        }
        byte[] bytes = new byte[10];
        // The top wall is repeated enough times to cover 320 px and is not shifted by scrollX.
        for (int i = 0; i <= 320 / this.wallHImage.getWidth(); i++) {
            graphics.drawImage(this.wallHImage, i * this.wallHImage.getWidth(), 0 - this.scrollY, 20);
        }
        for (int i = 0; i <= 460 / this.wallVImage.getHeight(); i++) {
            graphics.drawImage(this.wallVImage, 0 - this.scrollX, i * this.wallVImage.getHeight() - this.scrollY, 20);
            // Transform 1 draws the side wall flipped top to bottom at the right edge, anchored
            // top-right.
            graphics.drawRegion(this.wallVImage, 0, 0, this.wallVImage.getWidth(), this.wallVImage.getHeight(), 1,
                    320 - this.scrollX, i * this.wallVImage.getHeight() - this.scrollY, 24);
        }
        // Windows along the top wall, then trees and flowers standing on y 32 (anchor 36 is
        // bottom-left).
        graphics.drawImage(this.windowImage, 25 - this.scrollX, 0 - this.scrollY, 20);
        graphics.drawImage(this.windowImage, 80 - this.scrollX, 0 - this.scrollY, 20);
        graphics.drawImage(this.windowImage, 140 - this.scrollX, 0 - this.scrollY, 20);
        graphics.drawImage(this.windowImage, 200 - this.scrollX, 0 - this.scrollY, 20);
        graphics.drawImage(this.windowImage, 260 - this.scrollX, 0 - this.scrollY, 20);
        graphics.drawImage(this.bigTreeImage, 22 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.flowerImage, 38 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.bigTreeImage, 51 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.bigTreeImage, 72 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.flowerImage, 88 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.bigTreeImage, 101 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.bigTreeImage, 133 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.flowerImage, 149 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.bigTreeImage, 162 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.bigTreeImage, 192 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.flowerImage, 208 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.bigTreeImage, 221 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.bigTreeImage, 252 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.flowerImage, 268 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawImage(this.bigTreeImage, 281 - this.scrollX, 32 - this.scrollY, 36);
        // Each pillar call cuts a different 50-58 px wide frame from one strip image.
        graphics.drawRegion(this.pillarImage, 0, 0, 58, 85, 0, -20 - this.scrollX, 40 - this.scrollY, 36);
        graphics.drawRegion(this.pillarImage, 58, 0, 50, 85, 0, 108 - this.scrollX, 40 - this.scrollY, 36);
        graphics.drawRegion(this.pillarImage, 116, 0, 50, 85, 0, 300 - this.scrollX, 40 - this.scrollY, 36);
        graphics.drawRegion(this.pillarImage, 174, 0, 50, 85, 0, -25 - this.scrollX, 448 - this.scrollY, 36);
        graphics.drawRegion(this.pillarImage, 232, 0, 50, 85, 0, 345 - this.scrollX, 448 - this.scrollY, 40);
        graphics.drawRegion(this.lampImage, 0, 0, 14, 35, 0, 60 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawRegion(this.lampImage, 14, 0, 14, 35, 0, 180 - this.scrollX, 32 - this.scrollY, 36);
        graphics.drawRegion(this.lampImage, 14, 0, 14, 35, 0, 240 - this.scrollX, 32 - this.scrollY, 36);
        // Transform 2 mirrors the wall image left to right; the next call draws it unmirrored
        // directly to its left so the two halves meet at x 20.
        graphics.drawRegion(this.wallImage, 0, 0, this.wallImage.getWidth(), this.wallImage.getHeight(), 2,
                20 - this.scrollX, 460 - this.scrollY, 36);
        graphics.drawRegion(this.wallImage, 0, 0, this.wallImage.getWidth(), this.wallImage.getHeight(), 0,
                20 - this.scrollX - this.wallImage.getWidth(), 460 - this.scrollY, 36);
        graphics.drawRegion(this.wallImage, 0, 0, this.wallImage.getWidth(), this.wallImage.getHeight(), 0,
                150 - this.scrollX, 460 - this.scrollY, 36);
        graphics.drawRegion(this.wallImage, 40, 0, 40, this.wallImage.getHeight(), 0, 230 - this.scrollX,
                460 - this.scrollY, 36);
        graphics.drawRegion(this.wallImage, 40, 0, 40, this.wallImage.getHeight(), 0, 270 - this.scrollX,
                460 - this.scrollY, 36);
        graphics.drawRegion(this.wallImage, 40, 0, 40, this.wallImage.getHeight(), 0, 310 - this.scrollX,
                460 - this.scrollY, 36);
        graphics.drawImage(this.treeImage, 25 - this.scrollX, 435 - this.scrollY, 36);
        graphics.drawImage(this.flowerImage, 38 - this.scrollX, 435 - this.scrollY, 36);
        graphics.drawImage(this.treeImage, 51 - this.scrollX, 435 - this.scrollY, 36);
        graphics.drawImage(this.treeImage, 185 - this.scrollX, 435 - this.scrollY, 36);
        graphics.drawImage(this.flowerImage, 198 - this.scrollX, 435 - this.scrollY, 36);
        graphics.drawImage(this.treeImage, 211 - this.scrollX, 435 - this.scrollY, 36);
        graphics.drawImage(this.flowerImage, 224 - this.scrollX, 435 - this.scrollY, 36);
        // White outline around the selected table; pointerReleased hit-tests the same 50x36
        // rectangle per table.
        graphics.setColor(16777215);
        graphics.drawRect(25 + this.selectedSlot % 4 * 75 - this.scrollX - 2,
                40 + this.selectedSlot / 4 * 50 - 4 - this.scrollY, 50, 36);
        // 32 tables laid out in 4 columns and 8 rows
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 8; row++) {
                graphics.drawImage(this.boardImage, 25 + col * 75 - this.scrollX, 40 + row * 50 - this.scrollY, 20);
                int tableX = 25 + col * 75 - this.scrollX;
                int tableY = 30 + row * 50 - this.scrollY;
                // Tables are stored row-major, so column col of row row is index row * 4 + col.
                int players = this.slotCounts[(row << 2) + col];
                int personX = tableX - 4;
                // Each seat takes one quarter of the person strip; seats 0-3 sit at the four
                // corners of the table, 40 px apart horizontally and 22 px vertically.
                for (int seat = 0; seat < players; seat++) {
                    switch (seat) {
                        case 0:
                            graphics.drawRegion(this.personImage, 0 * this.personImage.getWidth() / 4, 0,
                                    this.personImage.getWidth() / 4, this.personImage.getHeight(), 0, personX, tableY,
                                    20);
                            break;
                        case 1:
                            graphics.drawRegion(this.personImage, 1 * this.personImage.getWidth() / 4, 0,
                                    this.personImage.getWidth() / 4, this.personImage.getHeight(), 0, personX + 40,
                                    tableY, 20);
                            break;
                        case 2:
                            graphics.drawRegion(this.personImage, 2 * this.personImage.getWidth() / 4, 0,
                                    this.personImage.getWidth() / 4, this.personImage.getHeight(), 0, personX,
                                    tableY + 22, 20);
                            break;
                        case 3:
                            graphics.drawRegion(this.personImage, 3 * this.personImage.getWidth() / 4, 0,
                                    this.personImage.getWidth() / 4, this.personImage.getHeight(), 0, personX + 40,
                                    tableY + 22, 20);
                            break;
                        // Seats 4-7 reuse the four frames, shifted 10 px further out from the left
                        // or right corner; counts above 8 draw nothing extra.
                        case 4:
                            graphics.drawRegion(this.personImage, 0 * this.personImage.getWidth() / 4, 0,
                                    this.personImage.getWidth() / 4, this.personImage.getHeight(), 0, personX - 10,
                                    tableY, 20);
                            break;
                        case 5:
                            graphics.drawRegion(this.personImage, 1 * this.personImage.getWidth() / 4, 0,
                                    this.personImage.getWidth() / 4, this.personImage.getHeight(), 0,
                                    personX + 40 + 10, tableY, 20);
                            break;
                        case 6:
                            graphics.drawRegion(this.personImage, 2 * this.personImage.getWidth() / 4, 0,
                                    this.personImage.getWidth() / 4, this.personImage.getHeight(), 0, personX - 10,
                                    tableY + 22, 20);
                            break;
                        case 7:
                            graphics.drawRegion(this.personImage, 3 * this.personImage.getWidth() / 4, 0,
                                    this.personImage.getWidth() / 4, this.personImage.getHeight(), 0,
                                    personX + 40 + 10, tableY + 22, 20);
                            break;
                        default:
                            break;
                    }
                }
                // The played marker is drawn when the table's flag equals 1.
                if (this.slotFlags[(row << 2) + col] == 1) {
                    graphics.setColor(130816);
                    graphics.drawImage(this.playedImage, 15 + col * 75 + 8 - this.scrollX + 15,
                            36 + row * 50 + 4 - this.scrollY + 15, 20);
                }
                // Tables are labelled from 1, so index 0 shows "1".
                String number = new StringBuffer().append("").append((row << 2) + col + 1).toString();
                TextRenderer.encode(number, bytes);
                TextRenderer.drawCentered(graphics, bytes, 0, number.length(), (byte) 0, 9,
                        25 + col * 75 - this.scrollX + 30, 40 + row * 50 + 15 - this.scrollY);
                // Price and score are drawn only for tables with at least one player.
                if (this.slotCounts[(row << 2) + col] > 0) {
                    String price = new StringBuffer().append("").append(this.slotPrices[(row << 2) + col]).toString();
                    TextRenderer.encode(price, bytes);
                    TextRenderer.drawCentered(graphics, bytes, 0, price.length(), (byte) 0, 2,
                            22 + col * 75 - this.scrollX + 26, 40 + row * 50 - this.scrollY);
                    String score = new StringBuffer().append("").append(this.slotScores[(row << 2) + col]).toString();
                    TextRenderer.encode(score, bytes);
                    TextRenderer.drawCentered(graphics, bytes, 0, score.length(), (byte) 0, 3,
                            25 + col * 75 - this.scrollX + 10, 40 + row * 50 + 15 - this.scrollY);
                }
            }
        }
        // Overlays are painted in this order, so later ones cover earlier ones where they overlap.
        if (this.menuIndex >= 0) {
            this.drawMenu(graphics);
        }
        if (this.friendsOpen) {
            this.drawMailbox(graphics);
        }
        // The chat input line sits 50 px above the bottom, between x 30 and width - 30.
        if (this.chatOpen) {
            graphics.setColor(9044739);
            graphics.fillRoundRect(30, this.screenHeight - 50, this.screenWidth - 60, 15, 7, 7);
            graphics.setColor(462989);
            graphics.drawRoundRect(30, this.screenHeight - 50, this.screenWidth - 60, 15, 7, 7);
            byte[] inputBytes = new byte[this.chatInput.length()];
            TextRenderer.encode(this.chatInput, inputBytes);
            TextRenderer.drawString(graphics, inputBytes, 0, this.chatInput.length(), (byte) 0, 10, 32,
                    this.screenHeight - 50);
            graphics.setColor(16776960);
            // caretBlink flips every 10 ticks in run(), so the caret shows for half of each
            // second.
            if (this.caretBlink) {
                graphics.drawLine(this.caretX + 32, this.screenHeight - 50 + 2, this.caretX + 32,
                        this.screenHeight - 50 + 3 + 10);
            }
        }
        if (this.showMessages) {
            this.drawTopUp(graphics);
        }
        // The card form has a label and a white box for each of the two fields.
        if (this.smsFormOpen) {
            byte[] formBytes = new byte[30];
            graphics.setColor(7931649);
            graphics.fillRoundRect(10, this.screenHeight - 130, this.screenWidth - 20, 90, 10, 10);
            graphics.setColor(16633408);
            graphics.drawRoundRect(10, this.screenHeight - 130, this.screenWidth - 20, 90, 10, 10);
            String label = "";
            // The label text depends on the selected top-up entry's kind; kinds other than 1, 2
            // and 3 leave it empty.
            if (this.game.SMSkind[this.selectedSms] == 1) {
                label = "Nh\u1eadp s\u1ed1 th\u1ebb c\u00e0o MOBI";
            }
            if (this.game.SMSkind[this.selectedSms] == 2) {
                label = "Nh\u1eadp s\u1ed1 th\u1ebb c\u00e0o VINA";
            }
            if (this.game.SMSkind[this.selectedSms] == 3) {
                label = "Nh\u1eadp s\u1ed1 th\u1ebb c\u00e0o Viettel";
            }
            TextRenderer.encode(label, formBytes);
            TextRenderer.drawCentered(graphics, formBytes, 0, label.length(), (byte) 0, 9, this.screenWidth / 2,
                    this.screenHeight - 123);
            graphics.setColor(16777215);
            graphics.fillRoundRect(15, this.screenHeight - 103, this.screenWidth - 30, 17, 5, 5);
            graphics.setColor(0);
            graphics.drawRoundRect(15, this.screenHeight - 103, this.screenWidth - 30, 17, 5, 5);
            TextRenderer.encode(this.cardCode, formBytes);
            TextRenderer.drawCentered(graphics, formBytes, 0, this.cardCode.length(), (byte) 0, 2, this.screenWidth / 2,
                    this.screenHeight - 102);
            if (this.game.SMSkind[this.selectedSms] == 1) {
                label = "Nh\u1eadp s\u1ed1 seri (kh\u00f4ng b\u1eaft bu\u1ed9c)";
            }
            if (this.game.SMSkind[this.selectedSms] == 2) {
                label = "Nh\u1eadp s\u1ed1 seri (kh\u00f4ng b\u1eaft bu\u1ed9c)";
            }
            if (this.game.SMSkind[this.selectedSms] == 3) {
                label = "Nh\u1eadp s\u1ed1 seri (b\u1eaft bu\u1ed9c)";
            }
            TextRenderer.encode(label, formBytes);
            TextRenderer.drawCentered(graphics, formBytes, 0, label.length(), (byte) 0, 9, this.screenWidth / 2,
                    this.screenHeight - 83);
            graphics.setColor(16777215);
            graphics.fillRoundRect(15, this.screenHeight - 63, this.screenWidth - 30, 17, 5, 5);
            graphics.setColor(0);
            graphics.drawRoundRect(15, this.screenHeight - 63, this.screenWidth - 30, 17, 5, 5);
            TextRenderer.encode(this.serialCode, formBytes);
            TextRenderer.drawCentered(graphics, formBytes, 0, this.serialCode.length(), (byte) 0, 2,
                    this.screenWidth / 2, this.screenHeight - 62);
            // The caret is drawn on 4 of every 8 ticks, just after the centred text, assuming
            // about 3 px per half character: an 8-digit code puts it 24 px right of centre.
            if (this.frame % 8 >= 4) {
                if (this.focusField == 0) {
                    graphics.drawLine(this.screenWidth / 2 + this.cardCode.length() * 3, this.screenHeight - 100,
                            this.screenWidth / 2 + this.cardCode.length() * 3, this.screenHeight - 100 + 12);
                } else {
                    graphics.drawLine(this.screenWidth / 2 + this.serialCode.length() * 3, this.screenHeight - 60,
                            this.screenWidth / 2 + this.serialCode.length() * 3, this.screenHeight - 60 + 12);
                }
            }
        }
        // Soft-key labels follow the same overlay priority as the key handlers, so each label
        // names what the key does in the current state.
        byte[] labelBytes = new byte[20];
        if (this.menuIndex >= 0) {
            String close = "\u0110\u00f3ng";
            TextRenderer.encode("\u0110\u00f3ng", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, close.length(), (byte) 0, 9, this.screenWidth - 35,
                    this.screenHeight - 20);
            String menu = "Menu";
            TextRenderer.encode("Menu", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, menu.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        }
        if (this.smsFormOpen) {
            String delete = "X\u00f3a";
            TextRenderer.encode("X\u00f3a", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, delete.length(), (byte) 0, 9, this.screenWidth - 25,
                    this.screenHeight - 20);
            String submit = "G\u1eedi";
            TextRenderer.encode("G\u1eedi", labelBytes);
            TextRenderer.drawCentered(graphics, labelBytes, 0, submit.length(), (byte) 0, 9, this.screenWidth / 2,
                    this.screenHeight - 20);
            String skip = "B\u1ecf qua";
            TextRenderer.encode("B\u1ecf qua", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, skip.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        } else if (this.showMessages) {
            String close = "\u0110\u00f3ng";
            TextRenderer.encode("\u0110\u00f3ng", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, close.length(), (byte) 0, 9, this.screenWidth - 25,
                    this.screenHeight - 20);
            String topUp = "N\u1ea1p ti\u1ec1n";
            TextRenderer.encode("N\u1ea1p ti\u1ec1n", labelBytes);
            TextRenderer.drawCentered(graphics, labelBytes, 0, topUp.length(), (byte) 0, 9, this.screenWidth / 2,
                    this.screenHeight - 20);
        } else if (this.friendsOpen && this.selectedUser == 0) {
            String close = "\u0110\u00f3ng";
            TextRenderer.encode("\u0110\u00f3ng", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, close.length(), (byte) 0, 9, this.screenWidth - 35,
                    this.screenHeight - 20);
            String submit = "G\u1eedi";
            TextRenderer.encode("G\u1eedi", labelBytes);
            TextRenderer.drawCentered(graphics, labelBytes, 0, submit.length(), (byte) 0, 9, this.screenWidth / 2,
                    this.screenHeight - 20);
            String delete = "X\u00f3a";
            TextRenderer.encode("X\u00f3a", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, delete.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        } else if (this.chatOpen) {
            String delete = "X\u00f3a";
            TextRenderer.encode("X\u00f3a", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, delete.length(), (byte) 0, 9, this.screenWidth - 25,
                    this.screenHeight - 20);
            String submit = "G\u1eedi";
            TextRenderer.encode("G\u1eedi", labelBytes);
            TextRenderer.drawCentered(graphics, labelBytes, 0, submit.length(), (byte) 0, 9, this.screenWidth / 2,
                    this.screenHeight - 20);
            String close = "\u0110\u00f3ng";
            TextRenderer.encode("\u0110\u00f3ng", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, close.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        } else {
            String exit = "Tho\u00e1t";
            TextRenderer.encode("Tho\u00e1t", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, exit.length(), (byte) 0, 9, this.screenWidth - 35,
                    this.screenHeight - 20);
            String enter = "V\u00e0o b\u00e0n";
            TextRenderer.encode("V\u00e0o b\u00e0n", labelBytes);
            TextRenderer.drawCentered(graphics, labelBytes, 0, enter.length(), (byte) 0, 9, this.screenWidth / 2,
                    this.screenHeight - 20);
            String menu = "Menu";
            TextRenderer.encode("Menu", labelBytes);
            TextRenderer.drawString(graphics, labelBytes, 0, menu.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        }
        // Unread message badge with its count at the top-right corner.
        if (this.game.totalMessage > 0) {
            graphics.drawImage(this.game.messageImage, this.getWidth() - 20, 20, 24);
            String count = new StringBuffer().append("(").append(this.game.totalMessage).append(")").toString();
            byte[] countBytes = new byte[count.length()];
            TextRenderer.encode(count, countBytes);
            TextRenderer.drawString(graphics, countBytes, 0, count.length(), (byte) 0, 8, this.getWidth() - 20 + 2, 20);
        }
        // The keypad is shown only while a conversation is selected and the keypad has been
        // toggled on.
        if (this.keypadOpen && this.chatOpen) {
            this.drawKeypad(graphics);
        }
        // States 1 and 2 show the loading box with the current textLoading line.
        if (this.state == 1 || this.state == 2) {
            graphics.setColor(7931649);
            graphics.fillRoundRect(this.screenWidth / 2 - 80, this.screenHeight - 50, 160, 45, 10, 10);
            graphics.setColor(16633408);
            graphics.drawRoundRect(this.screenWidth / 2 - 80, this.screenHeight - 50, 160, 45, 10, 10);
            String textLoading = this.game.textLoading;
            byte[] loadingBytes = new byte[textLoading.length()];
            TextRenderer.encode(textLoading, loadingBytes);
            TextRenderer.drawCentered(graphics, loadingBytes, 0, loadingBytes.length, (byte) 0, 2, this.screenWidth / 2,
                    this.screenHeight - 25);
            // The loading image is a strip of seven frames; frame % 7 chooses which one is drawn.
            graphics.drawRegion(this.loadingImage, this.frame % 7 * this.loadingImage.getWidth() / 7, 0,
                    this.loadingImage.getWidth() / 7, this.loadingImage.getHeight(), 0, this.getWidth() / 2 - 8,
                    this.getHeight() - 40, 20);
        }
        // On devices with pointer support a keyboard icon at (5, 20) toggles the on-screen keypad.
        if (hasPointerEvents()) {
            graphics.drawImage(this.keyboardImage, 5, 20, 20);
        }
        // Any non-empty notice is shown in a box over the bottom of the screen with an OK bar.
        if (this.game.notice.length() > 0) {
            // One particular notice also returns the screen to idle here, so the loading box is
            // dropped while that notice is shown.
            if (this.game.notice.compareTo("L\u1ed7i k\u1ebft n\u1ed1i, h\u00e3y \u0111\u0103ng nh\u1eadp l\u1ea1i") == 0) {
                this.state = 0;
            }
            graphics.setColor(7931649);
            graphics.fillRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
            graphics.setColor(16037469);
            graphics.drawRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
            String notice = this.game.notice;
            byte[] noticeBytes = new byte[this.game.notice.length()];
            TextRenderer.encode(notice, noticeBytes);
            TextRenderer.drawCentered(graphics, noticeBytes, 0, notice.length(), (byte) 0, 2, this.screenWidth / 2,
                    this.screenHeight - 35 - 2);
            graphics.setColor(16777215);
            graphics.fillRect(8, this.screenHeight - 18, this.screenWidth - 15, 13);
            String ok = "OK";
            byte[] okBytes = new byte["OK".length()];
            TextRenderer.encode(ok, okBytes);
            TextRenderer.drawCentered(graphics, okBytes, 0, ok.length(), (byte) 0, 10, this.screenWidth / 2,
                    this.screenHeight - 19 - 2);
        }
        // While fewer than three passes of the scrolling notice are done it is drawn at
        // gameNoticePos and painting ends; after that the traffic counter is shown instead.
        if (this.game.gameNoticeCount < 3) {
            byte[] noticeBytes = new byte[this.game.gameNotice.length()];
            TextRenderer.encode(this.game.gameNotice, noticeBytes);
            TextRenderer.drawString(graphics, noticeBytes, 0, noticeBytes.length, (byte) 0, 9, this.game.gameNoticePos,
                    5);
            return;
        }
        // Shows the game's sumKB value near the top-right corner.
        String traffic = new StringBuffer().append("").append(this.game.sumKB).append(" KB").toString();
        byte[] trafficBytes = new byte[traffic.length()];
        TextRenderer.encode(traffic, trafficBytes);
        TextRenderer.drawString(graphics, trafficBytes, 0, traffic.length(), (byte) 0, 9, this.screenWidth - 30, 5);
    }

    /**
     * Every request goes through the game's writer thread as one text line.
     */
    private void send(String text) {
        this.game.writerThread.send(text);
    }

    /**
     * Handles up: swaps form fields, moves in the top-up list, the friend list or a conversation,
     * steps the menu, or moves the table selection up one row and starts the scroll animation.
     */
    private void moveUp() {
        if (this.smsFormOpen) {
            // 1 - focusField toggles between 0 and 1, so up and down both swap the field.
            this.focusField = 1 - this.focusField;
            repaint();
            return;
        }
        if (this.showMessages) {
            // Adding sumSMSinfo before subtracting keeps the index non-negative: with 5 entries,
            // index 0 goes to 4.
            this.selectedSms = (this.selectedSms + this.game.sumSMSinfo - 1) % this.game.sumSMSinfo;
            if (this.selectedSms >= this.firstSms + this.visibleSms) {
                this.firstSms++;
            } else if (this.selectedSms < this.firstSms) {
                this.firstSms = this.selectedSms;
            }
            repaint();
            return;
        }
        if (this.friendsOpen) {
            if (this.selectedUser == 0) {
                // The friend cursor stops at the first entry and pulls the window up when it moves
                // above it.
                if (this.selectedFriend > 0) {
                    this.selectedFriend--;
                    if (this.selectedFriend < this.firstFriend) {
                        this.firstFriend = this.selectedFriend;
                    }
                }
            } else if (this.msgCursor[this.selectedUser - 1] > 0) {
                this.msgCursor[this.selectedUser - 1]--;
                if (this.msgCursor[this.selectedUser - 1] < this.msgScroll[this.selectedUser - 1]) {
                    this.msgScroll[this.selectedUser - 1] = this.msgCursor[this.selectedUser - 1];
                }
            }
            repaint();
            return;
        }
        if (this.menuIndex >= 0) {
            // Adding 4 and taking % 5 steps back one of five entries: 0 goes to 4, 3 goes to 2.
            this.menuIndex = (this.menuIndex + 4) % 5;
            repaint();
            return;
        }
        // Rows are 4 tables wide, so up subtracts 4; the top row wraps to the bottom row of the
        // same column, for example 2 goes to 30.
        if (this.selectedSlot > 3) {
            this.selectedSlot -= 4;
        } else {
            this.selectedSlot += 28;
        }
        // Every table move records the current scroll and sets state 4, which run() animates over
        // five ticks.
        this.startScrollX = this.scrollX;
        this.startScrollY = this.scrollY;
        this.stepCount = 0;
        this.state = 4;
        repaint();
    }

    /**
     * Handles down in the same priority order as moveUp.
     */
    private void moveDown() {
        if (this.smsFormOpen) {
            this.focusField = 1 - this.focusField;
            repaint();
            return;
        }
        if (this.showMessages) {
            // Wraps from the last entry to 0; the window scrolls by one when the selection passes
            // its bottom row.
            this.selectedSms = (this.selectedSms + 1) % this.game.sumSMSinfo;
            if (this.selectedSms >= this.firstSms + this.visibleSms) {
                this.firstSms++;
            } else if (this.selectedSms < this.firstSms) {
                this.firstSms = this.selectedSms;
            }
            repaint();
            return;
        }
        if (this.friendsOpen) {
            if (this.selectedUser == 0) {
                // Stops at the last friend and scrolls the window one row when the cursor passes
                // its bottom.
                if (this.selectedFriend < this.game.sumFriends - 1) {
                    this.selectedFriend++;
                    if (this.selectedFriend >= this.firstFriend + this.visibleFriends) {
                        this.firstFriend++;
                    }
                }
            } else if (this.msgCursor[this.selectedUser - 1] < this.game.sumMessage[this.selectedUser - 1] - 1) {
                // The cursor stops on the last message; reaching the window's bottom scrolls it by
                // one.
                this.msgCursor[this.selectedUser - 1]++;
                if (this.msgCursor[this.selectedUser - 1]
                        >= this.msgScroll[this.selectedUser - 1] + this.visibleMessages) {
                    this.msgScroll[this.selectedUser - 1]++;
                }
            }
            repaint();
            return;
        }
        if (this.menuIndex >= 0) {
            this.menuIndex = (this.menuIndex + 1) % 5;
            repaint();
            return;
        }
        // Adds one row and wraps by 32: 30 goes to 2, staying in the same column.
        this.selectedSlot = (this.selectedSlot + 4) % 32;
        this.startScrollX = this.scrollX;
        this.startScrollY = this.scrollY;
        this.stepCount = 0;
        this.state = 4;
        repaint();
    }

    /**
     * Handles left: ignored while the top-up list is shown, otherwise steps the menu, the panel
     * tab or the table selection.
     */
    private void moveLeft() {
        if (this.showMessages) {
            return;
        }
        if (this.menuIndex >= 0) {
            // (menuIndex + 3) % 4 maps 0 to 3 and 2 to 1.
            this.menuIndex = (this.menuIndex + 3) % 4;
            repaint();
            return;
        }
        if (this.friendsOpen) {
            // The tab index stops at 0, and the tab window is pulled back to show the selected
            // tab.
            if (this.selectedUser > 0) {
                this.selectedUser--;
            }
            if (this.selectedUser < this.firstUser) {
                this.firstUser = this.selectedUser;
            }
            // The chat box is active on every tab except the friend list.
            if (this.selectedUser > 0) {
                this.chatOpen = true;
            } else {
                this.chatOpen = false;
            }
            repaint();
            return;
        }
        // Left from the first table wraps to the last (31); otherwise the index drops by one,
        // moving to the previous row's end from column 0.
        if (this.selectedSlot == 0) {
            this.selectedSlot = 31;
        } else {
            this.selectedSlot--;
        }
        this.startScrollX = this.scrollX;
        this.startScrollY = this.scrollY;
        this.state = 4;
        this.stepCount = 0;
        repaint();
    }

    /**
     * Handles right, mirroring moveLeft.
     */
    private void moveRight() {
        if (this.showMessages) {
            return;
        }
        if (this.menuIndex >= 0) {
            this.menuIndex = (this.menuIndex + 1) % 4;
            repaint();
            return;
        }
        if (this.friendsOpen) {
            // The tab index stops at sumUserSend, the last conversation.
            if (this.selectedUser < this.game.sumUserSend) {
                this.selectedUser++;
            }
            // When the selection passes the last visible tab the window jumps so the selected tab
            // becomes the first one shown.
            if (this.selectedUser >= this.firstUser + this.visibleUsers) {
                this.firstUser = this.selectedUser;
            }
            if (this.selectedUser > 0) {
                this.chatOpen = true;
            } else {
                this.chatOpen = false;
            }
            repaint();
            return;
        }
        // Right from table 31 wraps to 0.
        if (this.selectedSlot == 31) {
            this.selectedSlot = 0;
        } else {
            this.selectedSlot++;
        }
        this.startScrollX = this.scrollX;
        this.startScrollY = this.scrollY;
        this.state = 4;
        this.stepCount = 0;
        repaint();
    }

    /**
     * Left soft key: cancels the card form, sends a DF request for the selected friend, closes the
     * current conversation, or toggles the menu; it does nothing while the top-up list is shown.
     */
    private void leftSoftKey() {
        if (this.showMessages) {
            return;
        }
        if (this.smsFormOpen) {
            // Cancelling the form also clears the chat input and caret.
            this.smsFormOpen = false;
            this.chatInput = "";
            this.caretX = 0;
            repaint();
            return;
        }
        if (this.friendsOpen && this.selectedUser == 0) {
            // The request carries the selected friend's name and shows the loading box until a
            // reply is handled.
            this.send(new StringBuffer().append("DF|").append(this.game.listFriends[this.selectedFriend]).toString());
            this.game.textLoading = "Xin ch\u1edd..";
            this.state = 1;
            repaint();
            return;
        }
        if (this.chatOpen) {
            // Close the current conversation and shift the remaining ones down
            this.chatInput = "";
            this.caretX = 0;
            // Shifts every later conversation down by one; with 3 conversations and tab 2
            // selected, slot 1 receives slot 2's name, count and messages.
            for (int i = this.selectedUser - 1; i < this.game.sumUserSend - 1; i++) {
                this.game.userSend[i] = this.game.userSend[i + 1];
                this.game.sumMessage[i] = this.game.sumMessage[i + 1];
                System.arraycopy(this.game.message[i + 1], 0, this.game.message[i], 0, this.game.sumMessage[i]);
            }
            // The now-unused last slot is emptied before the count drops.
            this.game.sumMessage[this.game.sumUserSend - 1] = 0;
            this.game.sumUserSend--;
            // Keeps the selected tab in range: closing the last of 3 tabs moves the selection to
            // tab 2.
            if (this.selectedUser > this.game.sumUserSend) {
                this.selectedUser = this.game.sumUserSend;
            }
            // Closing the only conversation returns to the friend tab and turns the chat box off.
            if (this.selectedUser == 0) {
                this.chatOpen = false;
            }
            repaint();
            return;
        }
        // Opens the menu on its first entry or closes it.
        if (this.menuIndex < 0) {
            this.menuIndex = 0;
        } else {
            this.menuIndex = -1;
        }
        repaint();
    }

    /**
     * Right soft key: deletes a character in the card form, closes the top-up list, deletes a chat
     * character, closes the friends panel, closes the menu, or, when idle, sends RSE and shows the
     * loading box.
     */
    private void rightSoftKey() {
        if (this.smsFormOpen) {
            // Deletes the last character of the focused field; an empty field is left as it is.
            if (this.focusField == 0) {
                if (this.cardCode.length() > 0) {
                    String last = new StringBuffer().append("").append(this.cardCode.charAt(this.cardCode.length() - 1))
                            .toString();
                    byte[] bytes = new byte[last.length()];
                    TextRenderer.encode(last, bytes);
                    this.cardCode = this.cardCode.substring(0, this.cardCode.length() - 1);
                }
            } else if (this.serialCode.length() > 0) {
                String last = new StringBuffer().append("").append(this.serialCode.charAt(this.serialCode.length() - 1))
                        .toString();
                byte[] bytes = new byte[last.length()];
                TextRenderer.encode(last, bytes);
                this.serialCode = this.serialCode.substring(0, this.serialCode.length() - 1);
            }
            repaint();
            return;
        }
        // Closes the top-up list without choosing an entry.
        if (this.showMessages) {
            this.showMessages = false;
            repaint();
            return;
        }
        if (this.smsFormOpen) {
            if (this.chatInput.length() > 0) {
                String last = new StringBuffer().append("").append(this.chatInput.charAt(this.chatInput.length() - 1))
                        .toString();
                byte[] bytes = new byte[last.length()];
                TextRenderer.encode(last, bytes);
                this.caretX -= TextRenderer.charsWidth(bytes, 0, 1, (byte) 0);
                this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
            }
            repaint();
            return;
        }
        // Deletes the last chat character and moves the caret back by its measured width so the
        // caret stays at the text end.
        if (this.chatOpen) {
            if (this.chatInput.length() == 0) {
                return;
            }
            if (this.chatInput.length() > 0) {
                String last = new StringBuffer().append("").append(this.chatInput.charAt(this.chatInput.length() - 1))
                        .toString();
                byte[] bytes = new byte[last.length()];
                TextRenderer.encode(last, bytes);
                this.caretX -= TextRenderer.charsWidth(bytes, 0, 1, (byte) 0);
                this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
            }
            repaint();
            return;
        }
        // Closing the panel from the friend tab clears every conversation count, the unread total
        // and the conversation list.
        if (this.friendsOpen && this.selectedUser == 0) {
            this.friendsOpen = false;
            this.game.totalMessage = 0;
            for (int i = 0; i < this.game.sumUserSend; i++) {
                this.game.sumMessage[i] = 0;
            }
            this.game.sumUserSend = 0;
            repaint();
            return;
        }
        if (this.menuIndex >= 0) {
            this.menuIndex = -1;
            repaint();
            return;
        }
        // Only in the idle state does this send RSE and switch to loading state 2.
        if (this.state == 0 && this.actionReady) {
            this.actionReady = false;
            this.send("RSE|");
            this.game.textLoading = "L\u1ea5y th\u00f4ng tin ph\u00f2ng ch\u1edd..";
            this.state = 2;
            this.actionReady = true;
        }
    }

    /**
     * Fire key: dismisses a notice, submits the card form, acts on the selected top-up entry,
     * sends chat or opens a conversation, runs a menu entry, or sends a request to sit at the
     * selected table.
     */
    private void fireKey() {
        // Any fire action closes the on-screen keypad first.
        this.keypadOpen = false;
        // A shown notice takes priority over every other overlay and is cleared by the fire key.
        if (this.game.notice.length() > 0) {
            // This notice ends the loop in run() and hands control back to the login screen.
            if (this.game.notice.compareTo("L\u1ed7i k\u1ebft n\u1ed1i, h\u00e3y \u0111\u0103ng nh\u1eadp l\u1ea1i") == 0) {
                this.exiting = true;
                this.game.notice = "";
                this.game.Login();
                return;
            }
            // This notice also requests the top-up list, so dismissing it leads to the top-up
            // overlay.
            if (this.game.notice.compareTo("T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n s\u1eafp h\u1ebft, h\u00e3y n\u1ea1p ti\u1ec1n")
                    == 0) {
                this.game.textLoading = "L\u1ea5y th\u00f4ng tin n\u1ea1p ti\u1ec1n..";
                this.send("RQSMS|");
                this.state = 1;
            }
            this.game.notice = "";
            repaint();
            return;
        }
        if (this.smsFormOpen) {
            // Sends the entry's kind, the card field and the serial field separated by '|' and
            // closes the form.
            this.send(new StringBuffer().append("SMSCODE|").append(this.game.SMSkind[this.selectedSms]).append("|")
                    .append(this.cardCode).append("|").append(this.serialCode).toString());
            this.game.textLoading = "Xin ch\u1edd..";
            this.smsFormOpen = false;
            this.chatInput = "";
            this.caretX = 0;
            repaint();
            return;
        }
        if (this.showMessages) {
            // Kind 0 entries send a text message through SmsSender to that entry's number, with
            // the username and slaveID in its body.
            if (this.game.SMSkind[this.selectedSms] == 0) {
                String content = new StringBuffer().append("YOCI_IN ").append(this.game.username).append(" ")
                        .append(this.game.slaveID).toString();
                String number = new StringBuffer().append("").append(this.game.SMSmaster[this.selectedSms]).toString();
                new SmsSender(number, content);
            }
            // Kinds 1 to 3 close the list and open an empty card form with the card field focused.
            if (this.game.SMSkind[this.selectedSms] == 1 || this.game.SMSkind[this.selectedSms] == 2
                    || this.game.SMSkind[this.selectedSms] == 3) {
                this.showMessages = false;
                this.smsFormOpen = true;
                this.focusField = 0;
                this.cardCode = "";
                this.serialCode = "";
            }
            repaint();
            return;
        }
        if (this.friendsOpen) {
            // A message is sent only from a conversation tab with typed text and a partner name
            // other than "admin".
            if (this.chatOpen && this.selectedUser > 0 && this.game.userSend[this.selectedUser - 1].compareTo("admin") != 0
                    && this.chatInput.length() > 0) {
                // The local copy gets a leading '|', which drawMailbox uses to tell the player's
                // own lines from received ones.
                this.game.message[this.selectedUser - 1][this.game.sumMessage[this.selectedUser - 1]] =
                        new StringBuffer().append("|").append(this.chatInput).toString();
                this.game.sumMessage[this.selectedUser - 1]++;
                this.send(new StringBuffer().append("SMS|").append(this.game.userSend[this.selectedUser - 1]).append("|")
                        .append(this.chatInput).toString());
            }
            // On the friend tab, fire opens a conversation with the selected friend, reusing an
            // existing tab with the same name.
            if (this.selectedUser == 0) {
                if (this.game.sumFriends == 0) {
                    return;
                }
                int found = 0;
                for (int i = 0; i < this.game.sumUserSend; i++) {
                    if (this.game.listFriends[this.selectedFriend].compareTo(this.game.userSend[i]) == 0) {
                        found = 1;
                        this.selectedUser = i + 1;
                        break;
                    }
                }
                // With no match the friend is appended as a new conversation and its tab is
                // selected.
                if (found == 0) {
                    this.game.userSend[this.game.sumUserSend] = this.game.listFriends[this.selectedFriend];
                    this.game.sumUserSend++;
                    this.selectedUser = this.game.sumUserSend;
                    this.msgCursor[this.selectedUser - 1] = 0;
                }
                this.chatOpen = true;
            }
            // The chat input is cleared after sending or opening a conversation.
            this.chatInput = "";
            this.caretX = 0;
            repaint();
            return;
        }
        if (this.menuIndex >= 0) {
            switch (this.menuIndex) {
                // Entry 0 refreshes the table list; roomEntering makes the next "SE" reply animate
                // back to table 0.
                case 0:
                    if (this.actionReady) {
                        this.actionReady = false;
                        this.send("UDRO|");
                        this.game.textLoading = "L\u1ea5y th\u00f4ng tin b\u00e0n ch\u01a1i..";
                        this.roomEntering = true;
                        this.state = 1;
                        this.actionReady = true;
                    }
                    break;
                // Entry 1 sends AF and shows no loading box.
                case 1:
                    if (this.actionReady) {
                        this.actionReady = false;
                        this.send("AF|");
                        this.actionReady = true;
                    }
                    break;
                // Entry 2 asks for the friend list; the "LF" reply in run() opens the panel and
                // clears the loading state.
                case 2:
                    this.menuIndex = -1;
                    this.game.totalMessage = 0;
                    this.send("LF|");
                    this.game.textLoading = "Xin ch\u1edd..";
                    this.state = 1;
                    repaint();
                    break;
                // Entry 3 asks for the top-up list; the "INFOSMS" reply shows it.
                case 3:
                    this.menuIndex = -1;
                    this.state = 1;
                    this.game.textLoading = "L\u1ea5y th\u00f4ng tin n\u1ea1p ti\u1ec1n..";
                    this.send("RQSMS|");
                    repaint();
                    return;
                // Entry 4 sends RSE with loading state 2, the same request as the idle right soft
                // key.
                case 4:
                    this.send("RSE|");
                    this.game.textLoading = "L\u1ea5y th\u00f4ng tin ph\u00f2ng ch\u1edd..";
                    this.state = 2;
                    break;
                default:
                    break;
            }
            // Every menu entry closes the menu after it runs.
            this.menuIndex = -1;
            repaint();
            return;
        }
        if (this.game.notice.length() > 0) {
            if (this.game.notice.compareTo("L\u1ed7i k\u1ebft n\u1ed1i, h\u00e3y \u0111\u0103ng nh\u1eadp l\u1ea1i") == 0) {
                this.exiting = true;
                this.game.client.disconnect();
                this.game.checkdata.halt();
                this.game.Login();
            }
            this.game.notice = "";
            repaint();
            return;
        }
        // With no overlay open, fire asks to sit at the selected table, records it in game.room
        // and waits in state 1 for the reply.
        if (this.actionReady && this.state == 0) {
            this.actionReady = false;
            this.send(new StringBuffer().append("RO|").append(this.selectedSlot).toString());
            this.game.room = this.selectedSlot;
            this.game.textLoading = "\u0110ang v\u00e0o b\u00e0n..";
            this.state = 1;
            this.actionReady = true;
            repaint();
        }
    }

    /**
     * Maps key codes 48-57 (ASCII '0' to '9') to that digit as a string; any other code gives an
     * empty string.
     */
    private static String digitForKey(int keyCode) {
        String digit = "";
        switch (keyCode) {
            case 48:
                digit = new StringBuffer().append(digit).append("0").toString();
                break;
            case 49:
                digit = new StringBuffer().append(digit).append("1").toString();
                break;
            case 50:
                digit = new StringBuffer().append(digit).append("2").toString();
                break;
            case 51:
                digit = new StringBuffer().append(digit).append("3").toString();
                break;
            case 52:
                digit = new StringBuffer().append(digit).append("4").toString();
                break;
            case 53:
                digit = new StringBuffer().append(digit).append("5").toString();
                break;
            case 54:
                digit = new StringBuffer().append(digit).append("6").toString();
                break;
            case 55:
                digit = new StringBuffer().append(digit).append("7").toString();
                break;
            case 56:
                digit = new StringBuffer().append(digit).append("8").toString();
                break;
            case 57:
                digit = new StringBuffer().append(digit).append("9").toString();
                break;
            default:
                break;
        }
        return digit;
    }

    /**
     * Lets the shared text box process the key, then returns its current character when it is a
     * digit, or an empty string otherwise.
     */
    private String digitFromTextBox(int keyCode) {
        String digit = "";
        Choibai.textBox.handleKey(keyCode);
        switch (Choibai.textBox.currentChar) {
            case '0':
                digit = new StringBuffer().append(digit).append("0").toString();
                break;
            case '1':
                digit = new StringBuffer().append(digit).append("1").toString();
                break;
            case '2':
                digit = new StringBuffer().append(digit).append("2").toString();
                break;
            case '3':
                digit = new StringBuffer().append(digit).append("3").toString();
                break;
            case '4':
                digit = new StringBuffer().append(digit).append("4").toString();
                break;
            case '5':
                digit = new StringBuffer().append(digit).append("5").toString();
                break;
            case '6':
                digit = new StringBuffer().append(digit).append("6").toString();
                break;
            case '7':
                digit = new StringBuffer().append(digit).append("7").toString();
                break;
            case '8':
                digit = new StringBuffer().append(digit).append("8").toString();
                break;
            case '9':
                digit = new StringBuffer().append(digit).append("9").toString();
                break;
            default:
                break;
        }
        return digit;
    }

    /**
     * Strict interior test: a point on the left or top edge, or within one pixel of the right or
     * bottom edge, is outside; for a 60 px key at x 0, x 1 to 58 hit.
     */
    private static boolean inRect(int px, int py, int x, int y, int width, int height) {
        if (px > x && px < x + width - 1 && py > y && py < y + height - 1) {
            return true;
        }
        return false;
    }

    /**
     * Checks touch targets in order: menu rows, keypad keys, the keyboard icon, the three soft-key
     * zones; anything else starts a tap or drag handled on release.
     */
    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        if (this.menuIndex >= 0) {
            for (int i = 0; i < this.menuCount; i++) {
                // Menu rows use the same y formula as drawMenu and are 110 px wide; a hit selects
                // that entry and runs it at once.
                if (inRect(x, y, 0, this.screenHeight - 20 - this.menuCount * 20 + i * 20, 110, 20)) {
                    this.menuIndex = i;
                    this.fireKey();
                    return;
                }
            }
        }
        if (this.keypadOpen) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 4; col++) {
                    if (inRect(x, y, this.screenWidth / 2 - 120 + col * 60,
                            this.screenHeight - this.keypadOffset - 90 + row * 30, 60, 30)) {
                        // Keypad keys become the key codes of their digits, '1' to '9' then '0',
                        // so typing follows the same path as hardware keys.
                        switch ((row << 2) + col) {
                            case 0:
                                keyPressed(49);
                                break;
                            case 1:
                                keyPressed(50);
                                break;
                            case 2:
                                keyPressed(51);
                                break;
                            case 3:
                                keyPressed(52);
                                break;
                            case 4:
                                keyPressed(53);
                                break;
                            case 5:
                                keyPressed(54);
                                break;
                            case 6:
                                keyPressed(55);
                                break;
                            case 7:
                                keyPressed(56);
                                break;
                            case 8:
                                keyPressed(57);
                                break;
                            case 9:
                                keyPressed(48);
                                break;
                            // The OK key only closes the keypad.
                            case 10:
                                this.keypadOpen = false;
                                break;
                            // The DEL key acts as the right soft key.
                            case 11:
                                this.rightSoftKey();
                                break;
                            default:
                                break;
                        }
                        repaint();
                        return;
                    }
                }
            }
        }
        // The keyboard icon toggles the keypad.
        if (inRect(x, y, 5, 20, this.keyboardImage.getWidth(), this.keyboardImage.getHeight())) {
            this.keypadOpen = !this.keypadOpen;
            repaint();
            return;
        }
        // The bottom 20 px row holds three 50 px zones: left soft key at the left edge, right soft
        // key at the right edge, fire in the centre.
        if (inRect(x, y, 0, this.screenHeight - 20, 50, 20)) {
            this.leftSoftKey();
            return;
        }
        if (inRect(x, y, this.screenWidth - 50, this.screenHeight - 20, 50, 20)) {
            this.rightSoftKey();
            return;
        }
        if (inRect(x, y, this.screenWidth / 2 - 25, this.screenHeight - 20, 50, 20)) {
            this.fireKey();
            return;
        }
        // The press point is kept so pointerReleased can tell a tap from a drag.
        this.pressed = true;
        this.pressX = x;
        this.pressY = y;
    }

    /**
     * Releases with less than 10 px of movement on both axes are taps on a table; other releases
     * move the selection in the drag's main direction.
     */
    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        if (this.pressed) {
            this.pressed = false;
            // A short tap selects the table under the pointer
            if (Math.abs(this.pressX - x) < 10 && Math.abs(this.pressY - y) < 10) {
                // A tap on a table's highlight rectangle selects that table and runs the fire
                // action, which asks to sit there when no overlay is open.
                for (int i = 0; i < 32; i++) {
                    if (inRect(x, y, 25 + i % 4 * 75 - this.scrollX - 2, 40 + i / 4 * 50 - 4 - this.scrollY, 50, 36)) {
                        this.selectedSlot = i;
                        this.fireKey();
                        repaint();
                        return;
                    }
                }
            }
            // Otherwise the drag moves the selection in its dominant direction
            int distance;
            // Horizontal movement is measured first; for a press at (100, 100) and release at
            // (130, 80), dx 30 gives right and the 20 px vertical move does not replace it.
            int direction;
            if (x > this.pressX) {
                distance = x - this.pressX;
                direction = 0;
            } else {
                distance = this.pressX - x;
                direction = 1;
            }
            // Vertical movement wins only when strictly larger than the horizontal one, so a
            // perfect diagonal counts as horizontal.
            if (y > this.pressY) {
                if (y - this.pressY > distance) {
                    distance = y - this.pressY;
                    direction = 2;
                }
            } else if (this.pressY - y > distance) {
                distance = this.pressY - y;
                direction = 3;
            }
            // A release at exactly the press point moves nothing.
            if (distance > 0) {
                switch (direction) {
                    case 0:
                        this.moveRight();
                        break;
                    case 1:
                        this.moveLeft();
                        break;
                    case 2:
                        this.moveDown();
                        break;
                    case 3:
                        this.moveUp();
                        break;
                    default:
                        break;
                }
            }
            repaint();
            return;
        }
    }

    /**
     * Ignores every key while loading (states 1 and 2); otherwise maps navigation and soft keys to
     * their handlers and other keys to text entry.
     */
    protected final void keyPressed(int keyCode) {
        if (this.state != 1 && this.state != 2) {
            switch (keyCode) {
                // Codes -1 to -7 are handled as up, down, left, right, fire, left soft key and
                // right soft key; 8 (backspace) also deletes and 10 (newline) also fires.
                case -7:
                case 8:
                    this.rightSoftKey();
                    return;
                case -6:
                    this.leftSoftKey();
                    return;
                case -5:
                case 10:
                    this.fireKey();
                    return;
                case -4:
                    this.moveRight();
                    return;
                case -3:
                    this.moveLeft();
                    return;
                case -2:
                    this.moveDown();
                    return;
                case -1:
                    this.moveUp();
                    return;
                default:
                    if (this.smsFormOpen) {
                        if (this.focusField == 0) {
                            // A field stops growing once it has more than 18 characters, so at
                            // most 19 digits are kept.
                            if (this.cardCode.length() > 18) {
                                return;
                            }
                            // In qwerty mode the key code is read directly as a digit; otherwise
                            // the text box decides the character.
                            if (Choibai.textBox.qwertyMode) {
                                this.cardCode = new StringBuffer().append(this.cardCode).append(digitForKey(keyCode))
                                        .toString();
                                return;
                            }
                            this.cardCode = new StringBuffer().append(this.cardCode).append(this.digitFromTextBox(keyCode))
                                    .toString();
                            return;
                        }
                        if (this.serialCode.length() > 18) {
                            return;
                        }
                        if (Choibai.textBox.qwertyMode) {
                            this.serialCode = new StringBuffer().append(this.serialCode).append(digitForKey(keyCode))
                                    .toString();
                            return;
                        }
                        this.serialCode = new StringBuffer().append(this.serialCode).append(this.digitFromTextBox(keyCode))
                                .toString();
                        return;
                    }
                    // Outside the card form, keys only type into an open conversation; anything
                    // else is ignored.
                    if (this.chatInput.length() > 30) {
                        return;
                    }
                    if (this.chatOpen && this.selectedUser != 0) {
                        if (this.chatInput.length() > 30) {
                            return;
                        }
                        // Chat input is capped at 25 characters.
                        if (this.chatOpen && this.chatInput.length() >= 25) {
                            return;
                        }
                        // The text box updates currentChar and pendingChar for the key;
                        // pendingChar equal to '|' means the key continues the previous character.
                        Choibai.textBox.handleKey(keyCode);
                        if (Choibai.textBox.pendingChar != '|') {
                            // A new character is appended
                            this.chatInput = new StringBuffer().append(this.chatInput).append(Choibai.textBox.currentChar)
                                    .toString();
                            String typed = new StringBuffer().append("").append(Choibai.textBox.currentChar).toString();
                            byte[] bytes = new byte[typed.length()];
                            TextRenderer.encode(typed, bytes);
                            // The caret advances by the pixel width of the character just added.
                            this.caretX += TextRenderer.charsWidth(bytes, 0, 1, (byte) 0);
                        } else if (Choibai.textBox.currentChar != '|') {
                            // The same key cycles: replace the last character
                            if (this.chatInput.length() > 0) {
                                String last = new StringBuffer().append("")
                                        .append(this.chatInput.substring(this.chatInput.length() - 1)).toString();
                                byte[] bytes = new byte[last.length()];
                                TextRenderer.encode(last, bytes);
                                // The replaced character's width is taken off the caret before the
                                // new one's width is added back.
                                this.caretX -= TextRenderer.charsWidth(bytes, 0, 1, (byte) 0);
                                this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
                            }
                            this.chatInput = new StringBuffer().append(this.chatInput).append(Choibai.textBox.currentChar)
                                    .toString();
                            String typed = new StringBuffer().append("").append(Choibai.textBox.currentChar).toString();
                            byte[] bytes = new byte[typed.length()];
                            TextRenderer.encode(typed, bytes);
                            this.caretX += TextRenderer.charsWidth(bytes, 0, 1, (byte) 0);
                        }
                        // pendingChar is set back to '|' after each key so the next call can tell
                        // whether the text box started a new character.
                        Choibai.textBox.pendingChar = '|';
                        repaint();
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Runs every 50 ms until exiting is set: handles one server reply, steps the scroll animation,
     * advances timers, and sends a keep-alive every 100 ticks.
     */
    public final void run() {
        while (!this.exiting) {
            try {
                Thread.sleep(50L);
                // Replies are read only while checkdata reports needsRedraw; most branches clear
                // command so the same reply is not handled twice.
                if (this.game.checkdata != null && this.game.checkdata.needsRedraw) {
                    // The top-up list reply shows the list and leaves the loading state.
                    if (this.game.checkdata.command.compareTo("INFOSMS") == 0) {
                        this.game.checkdata.command = "";
                        this.showMessages = true;
                        this.state = 0;
                        this.repaint();
                    } else if (this.game.checkdata.command.compareTo("RMF") == 0) {
                        this.game.checkdata.command = "";
                    } else if (this.game.checkdata.command.compareTo("LF") == 0) {
                        this.friendsOpen = true;
                        for (int i = 0; i < this.game.sumUserSend; i++) {
                            this.msgCursor[i] = 0;
                            this.msgScroll[i] = 0;
                        }
                        this.selectedUser = 0;
                        this.firstUser = 0;
                        this.game.checkdata.command = "";
                        this.state = 0;
                        this.repaint();
                    } else if (this.game.checkdata.command.compareTo("SE") == 0) {
                        this.game.checkdata.command = "";
                        for (int i = 0; i < this.game.checkdata.listSize; i++) {
                            this.slotCounts[i] = this.game.checkdata.secondIds[i];
                            this.slotScores[i] = this.game.checkdata.userFlags[i];
                            this.slotPrices[i] = this.game.checkdata.smFlags[i];
                            this.slotFlags[i] = this.game.checkdata.isPlayFlags[i];
                        }
                        // After a menu refresh the view animates back to table 0; any other "SE"
                        // reply instead shows a notice and returns to idle.
                        if (this.roomEntering) {
                            this.startScrollX = this.scrollX;
                            this.startScrollY = this.scrollY;
                            this.selectedSlot = 0;
                            this.stepCount = 0;
                            this.state = 4;
                        } else {
                            this.game.notice = "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n c\u01b0\u1ee3c ho\u1eb7c b\u00e0n \u0111\u00e3 \u0111\u1ea7y";
                            this.state = 0;
                        }
                        this.repaint();
                    } else if (this.game.checkdata.command.compareTo("INFO") == 0) {
                        this.game.checkdata.command = "";
                    } else if (this.game.checkdata.command.compareTo("RO") == 0) {
                        if (this.game.IDgame == 0 || this.game.IDgame == 2 || this.game.IDgame == 3
                                || this.game.IDgame == 4) {
                            this.game.playRoom();
                        }
                        if (this.game.IDgame == 1) {
                            this.game.newThreeCard();
                        }
                        this.exiting = true;
                    } else if (this.game.checkdata.command.compareTo("GA") == 0) {
                        this.game.loginServer();
                        this.exiting = true;
                    } else if (this.game.checkdata.command.compareTo("KILL") == 0) {
                        this.game.checkdata.command = "";
                        this.game.notice = "T\u00e0i kho\u1ea3n \u0111\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp t\u1eeb m\u00e1y kh\u00e1c";
                        this.exiting = true;
                        this.game.Login();
                    } else {
                        // Any other reply is dropped.
                        this.game.checkdata.command = "";
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (this.state == 4) {
                // Scroll the room towards the selected table in five steps
                this.stepCount++;
                // Each step adds a fifth of the distance from the start to a target that places
                // the table near the right and bottom of the view: on a 240x320 screen table 30
                // targets x 30 and y 170, so steps add 6 and 34.
                this.scrollX += (this.selectedSlot % 4 * 75 + 10 + 10 + 100 - this.getWidth() - this.startScrollX) / 5;
                this.scrollY += (this.selectedSlot / 4 * 50 + 40 + 100 - this.getHeight() - this.startScrollY) / 5;
                // Clamping each step keeps the view inside the 320x460 room; in the example y is
                // held at 460 - 320 = 140.
                if (this.scrollX < 0) {
                    this.scrollX = 0;
                }
                if (this.scrollX > 320 - this.getWidth()) {
                    this.scrollX = 320 - this.getWidth();
                }
                if (this.scrollY < 0) {
                    this.scrollY = 0;
                }
                if (this.scrollY > 460 - this.getHeight()) {
                    this.scrollY = 460 - this.getHeight();
                }
                this.repaint();
                // After five steps the animation ends, any pending refresh is cleared and the
                // screen returns to idle.
                if (this.stepCount == 5) {
                    this.roomEntering = false;
                    this.state = 0;
                    repaint();
                }
            }
            // frame counts 50 ms ticks; it restarts at 0 every 100 ticks below.
            this.frame++;
            // The notice moves 3 px left per tick; once past -800 it restarts at x 400 and one
            // more pass is counted, up to three.
            if (this.game.gameNoticeCount < 3) {
                this.game.gameNoticePos -= 3;
                if (this.game.gameNoticePos < -800) {
                    this.game.gameNoticePos = 400;
                    this.game.gameNoticeCount++;
                }
            }
            // Moves the ticker 3 px per tick and wraps it to the right edge once past -500.
            this.tickerX -= 3;
            if (this.tickerX < -500) {
                this.tickerX = getWidth();
            }
            // Every 10 ticks the chat caret blink flips.
            if (this.frame % 10 == 0) {
                this.caretBlink = !this.caretBlink;
                repaint();
            }
            // The loading box animation needs a repaint on every tick.
            if (this.state == 1 || this.state == 2) {
                repaint();
            }
            if (this.frame % 100 == 0) {
                // Keep-alive for the server connection
                this.send("C");
                // The keep-alive tick also requests garbage collection and restarts frame at 0.
                Runtime.getRuntime().gc();
                this.frame = 0;
                repaint();
            }
            // A repaint is requested on every tick, whatever else happened.
            repaint();
        }
    }
}
