/*
 * Draws and drives one card table for up to eight players on a full-screen MIDP canvas, and shares
 * its room data with the Choibai client object. A loop in run() ticks every 50 ms. On each tick it
 * advances animations, applies the server command the client has left in client.checkdata, and
 * moves roomState through lobby (0), dealing (1), waiting for a server reply (2), opening cards
 * (3), results (4) and banker pick (5). paint draws the table first, then seats, cards, bubbles
 * and result numbers, then whichever menu or panel is open, so later layers cover earlier ones.
 * Key and touch input all goes to confirmAction, goBack, openMenu and the four move methods. These
 * open and close overlays by setting index fields (-1 means closed) and send text packets through
 * sendPacket. Before a request enters state 2, the current state is saved in previousState, and
 * the reply handlers in run restore it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

/**
 * run() loops until stopped is set, and the constructor does not start it on a thread. run() and
 * the event methods (paint, keyPressed, pointerPressed, pointerReleased) read and write the same
 * fields without any locking.
 */
public final class GameRoomCanvas extends Canvas implements Runnable {

    /**
     * Client object that holds the room data shown here (names, money, master, banker, game mode,
     * messages) and the network writer. Several methods write back into it, such as client.money,
     * client.yourID, client.master, client.keyRoom and client.notice.
     */
    private Choibai client;
    /**
     * Ends the run() loop once set. It is set on the KILL and SE commands and when the
     * connection-error notice is confirmed, and nothing after initState sets it back to false.
     */
    private boolean stopped;

    /**
     * Screen position (0 to 7) for each player index, or -1 for an empty seat. assignSeats rotates
     * the positions so the local player's seat lands on position 0 at the bottom left. The rest
     * follow round the table: 1 bottom right, 2 and 3 up the right side, 4 and 5 along the top
     * going left, 6 and 7 down the left side.
     */
    private int[] seatSlot;

    private int screenWidth;
    private int screenHeight;

    /**
     * Three card numbers per player, copied from the server on S3C. The drawing code reads a
     * number n as suit n / 13 (0 to 3) and rank n % 13 (0 to 12).
     */
    private int[][] handCards;
    /**
     * Cards dealt so far to each player (0 to 3). The deal animation in run raises it one landed
     * card at a time, and leaving the results screen in confirmAction sets it back to 0.
     */
    private int[] handCount;
    /**
     * Cards turned face up per player (0 to 3). drawCardStacks shows the last turnCount cards of
     * the hand face up, and finishRound ends the round only when every occupied seat has reached
     * 3.
     */
    private int[] turnCount;

    /**
     * Table phase: 0 lobby, 1 dealing animation, 2 waiting for a server reply, 3 opening cards, 4
     * results, 5 banker pick. paint, run and every input handler branch on it.
     */
    private int roomState;
    /**
     * Count of players whose ready flag is above 0. Each RE reply recomputes it, and finishRound
     * resets it to 0.
     */
    private int readyCount;
    /**
     * Number of occupied seats. assignSeats counts it, and the master's start check counts it
     * again. RS3 copies it into playerTotal for the mode 0 payout formula.
     */
    private int seatCount;
    /**
     * Ready flag per player, where 1 means ready. It is seeded from client.checkdata.selectedIds,
     * updated by RE replies and cleared to 0 when cards are dealt.
     */
    private int[] readyFlags;
    /**
     * Balance per player used in the results. MO replaces all eight values from the server, and
     * finishRound adjusts them locally.
     */
    private int[] seatMoney;

    /**
     * Gate checked by keyPressed and by each sending branch of confirmAction. Those branches clear
     * it before calling sendPacket and set it again right after.
     */
    private boolean actionAllowed;

    /**
     * Digits typed for a new bet. keyPressed stops adding once the text is longer than five
     * characters, so at most six are kept. Only digits are ever appended, and Integer.parseInt
     * reads the text when it is confirmed.
     */
    private String betInput;
    /**
     * Text being typed, either for a table chat bubble or, while chatOpen is set, for a private
     * message to the selected conversation.
     */
    private String chatInput;
    /**
     * Pixel width of chatInput. It is kept in step one character at a time through
     * TextRenderer.textWidth, so the caret can be drawn at chatInputPixels plus 10 (table chat
     * bar) or plus 32 (private chat box) without measuring the whole string each frame.
     */
    private int chatInputPixels;
    /**
     * Flipped every fourth tick (200 ms) by run. It drives the text carets and makes the lobby
     * "Sẵn sàng" label blink.
     */
    private boolean cursorBlink;
    /**
     * Tick counter, raised every 50 ms and reset to 0 at 100. Animations take it modulo small
     * numbers (2, 4, 7, 8, 10), and reaching 100 also triggers the periodic packet and a garbage
     * collection.
     */
    private int frameTick;

    /**
     * Player index that receives the next dealt card. Dealing starts at the local player and moves
     * to the next occupied index, wrapping after 7.
     */
    private int focusSeat;
    /**
     * Scratch coordinates. placeSeat sets them to the landing point that the state-1 animation in
     * run aims at. While paint draws state 4, drawChangeDigits reuses them as the anchor of each
     * seat's result.
     */
    private int seatX;
    private int seatY;
    /**
     * Current top-left of the card flying from the table centre (screenWidth / 2 - 25,
     * screenHeight / 2 - 35) towards the focus seat.
     */
    private int dealX;
    private int dealY;
    /**
     * Tick within one card's flight, from 1 to 8. At 8 the card lands and the next seat is chosen.
     */
    private int dealStep;
    /**
     * Rise of the result numbers in state 4, counted from 0 to 20, one step per tick.
     * drawChangeDigits lifts the numbers by twice this value, so they climb 40 pixels in one
     * second.
     */
    private int resultOffset;
    /**
     * Selected row of the main menu, or -1 when it is closed. The menu has 6 rows for the master
     * in the lobby and 4 otherwise. moveUp, moveDown and pointerPressed all use this same split.
     */
    private int roomMenuIndex;

    private Image buttonSelected;
    private Image buttonNormal;
    private Image loadingImage;
    /**
     * Length and names of the list shown by the info, kick or add-friend picker. All three pickers
     * share it. confirmAction rebuilds it from client.listUser each time one of those menu rows is
     * chosen.
     */
    private int listSize;
    private String[] listNames;
    /**
     * Selected row of the kick, info and add-friend pickers, each -1 while its picker is closed.
     * confirmAction opens them one at a time from the main menu, which it closes first.
     */
    private int kickIndex;
    private int infoIndex;
    private String infoName;
    private boolean showInfo;
    private int friendPickIndex;
    /**
     * Friend-request panel flag and the selected request. requestIndex is kept between 0 and
     * sumFriendRequest - 1, and each accept or reject removes that entry and shifts the later ones
     * up.
     */
    private boolean showFriendRequests;
    private int requestIndex;
    /**
     * Friend-list scrolling. friendCursor is the highlighted friend, friendScroll is the first row
     * drawn, and friendVisibleRows is (screenHeight - 100) / 20, for example 11 on a 320-pixel
     * screen.
     */
    private int friendScroll;
    private int friendCursor;
    private int friendVisibleRows;
    /**
     * Set while a conversation tab (chatFriend > 0) is selected. Typed keys then fill chatInput
     * for that friend, the input is capped at 25 characters, and the footer shows Xóa / Gửi /
     * Đóng.
     */
    private boolean chatOpen;
    /**
     * Cursor and first visible message for each of up to 20 conversations, indexed by chatFriend -
     * 1. The LF reply resets both to 0 for every conversation, and drawMessagePanel recomputes
     * messageScroll on every paint.
     */
    private int[] messageCursor;
    private int[] messageScroll;
    /**
     * Message rows that fit in the panel at 15 pixels each, (screenHeight - 110) / 15, for example
     * 14 on a 320-pixel screen.
     */
    private int messageVisibleRows;
    /**
     * Selected tab of the message panel. Tab 0 is the friend list, and tab n is the conversation
     * with client.userSend[n - 1].
     */
    private int chatFriend;
    /**
     * First tab drawn, and (in friendPageSize) the number of 40-pixel tabs that fit, (screenWidth
     * - 60) / 40 + 1, for example 5 on a 240-pixel screen.
     */
    private int messageTop;
    private int friendPageSize;
    private Image offlineIcon;
    private Image onlineIcon;
    /**
     * Message panel flag. The LF reply in run sets it, and goBack clears it when pressed on the
     * friend-list tab.
     */
    private boolean showMessages;
    /**
     * Selection in each settings overlay, each -1 while that overlay is closed. settingsIndex
     * covers the three settings rows, playerCountIndex row r means r + 2 players, betInputState is
     * 0 while the bet box is open, and gameModeIndex is 0 or 1.
     */
    private int settingsIndex;
    private int playerCountIndex;
    private int betInputState;
    private int gameModeIndex;
    /**
     * Chat bubble text per player and its age in ticks. run clears a bubble when its timer reaches
     * 80 (4 seconds), and -1 means no bubble is timing.
     */
    private String[] bubbleTexts;
    private int[] bubbleTimers;
    /**
     * Player index of the last CHAT bubble received from the server.
     */
    private int chatSender;
    private int previousState;
    /**
     * Outcome per player from RS3. Every payout formula treats 0 as a seat that collects and any
     * other value as a seat that pays.
     */
    private int[] seatBetSide;
    /**
     * Value per player from RS3. In the payout formulas a value of 10 doubles the amount. In mode
     * 1 a winner's own 10 doubles its win, and the banker's 10 doubles what every loser pays.
     */
    private int[] seatMultiplier;
    /**
     * Base amount per seat for finishRound and drawChangeDigits. RS3 sets it from
     * client.moneySetup.
     */
    private int stake;
    /**
     * Number of seats when RS3 arrived. In mode 0 a collecting seat gains stake * (playerTotal -
     * 1) less 5 percent.
     */
    private int playerTotal;
    private Image borderImage1;
    private Image borderImage2;
    private Image bgTile1;
    private Image bgTile;
    /**
     * Player index highlighted while the banker is picked (state 5) and labelled by
     * drawSeatMarker. It starts from client.master, steps through occupied seats and finally
     * becomes client.keyRoom.
     */
    private int masterSeat;
    /**
     * Banker's net amount in mode 1. finishRound sums it from every other seat, and
     * drawChangeDigits shows it at the banker's seat.
     */
    private int changeAmount;
    private Image chipImage;
    private Image cardSheet;
    /**
     * Flip animation frame per player, or -1 when idle. It is set to 0 when a card opens and run
     * advances it every other tick up to 3.
     */
    private int[] cardFlashFrame;
    private Image tableLogo;
    private Image[] resultImages;
    /**
     * Ticks spent in state 5. The banker pick ends after 50 ticks, which is 2.5 seconds.
     */
    private int dealFrames;

    /**
     * Fixed notice that scrolls along the top once client.gameNotice has passed across three
     * times.
     */
    private String rulesNotice;
    /**
     * Left x of that marquee. It moves 3 pixels left per tick and jumps back to the right edge
     * once below -500.
     */
    private int marqueeX;
    private int buttonCount;
    /**
     * Set when a press lands outside every button. pointerReleased then turns the press-to-release
     * movement into one move call.
     */
    private boolean dragging;
    private int pressX;
    private int pressY;

    private Image cardFrame;
    private Image cardRankImage;
    private Image cardSuitImage;
    private Image cardSpecialImage;
    private Image cardHiddenImage;

    private Image numberImage;

    /**
     * Scratch state for drawing one result number. digitIndex counts the digits drawn, digit is
     * the current digit, and signedValue keeps the sign after value has been made positive.
     */
    private int digitIndex;
    private int digit;
    private int signedValue;

    /**
     * Full-screen mode is requested before initState reads getWidth and getHeight. Those values
     * size every layout in this class.
     */
    public GameRoomCanvas(Choibai origin) {
        this.setFullScreenMode(true);
        this.client = origin;
        this.buttonCount = 2;
        this.dragging = false;
        initState();
    }

    /**
     * Loads every image and sets all state for an empty lobby. It reads
     * client.checkdata.selectedIds, client.listUser, client.yourID and client.master, so the
     * client must already hold the room data. screenWidth and screenHeight are captured once here.
     */
    private void initState() {
        this.chatInput = "";
        this.chatInputPixels = 0;
        this.actionAllowed = true;
        this.stopped = false;
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();

        this.numberImage = loadImage("/font/num.png");
        this.bgTile1 = loadImage("/bg1.png");
        loadImage("/bg2.png");
        this.bgTile = loadImage("/bg.png");
        this.onlineIcon = loadImage("/online.png");
        this.offlineIcon = loadImage("/offline.png");
        this.loadingImage = loadImage("/loading.png");
        this.buttonSelected = loadImage("/m1.png");
        this.buttonNormal = loadImage("/m2.png");
        loadImage("/bg.png");
        this.borderImage1 = loadImage("/border1.png");
        this.borderImage2 = loadImage("/border2.png");
        this.chipImage = loadImage("/bong.png");
        this.cardSheet = loadImage("/lat.png");
        this.tableLogo = loadImage("/banto.png");

        this.resultImages = new Image[4];
        this.resultImages[0] = loadImage("/result/1.png");
        this.resultImages[1] = loadImage("/result/2.png");
        this.resultImages[2] = loadImage("/text/1.png");
        this.resultImages[3] = loadImage("/text/2.png");

        this.cardFrame = loadImage("/card/1.png");
        this.cardRankImage = loadImage("/card/2.png");
        this.cardSuitImage = loadImage("/card/3.png");
        this.cardSpecialImage = loadImage("/card/4.png");
        this.cardHiddenImage = loadImage("/card/5.png");

        this.seatSlot = new int[8];
        for (int i = 0; i < 8; i++) {
            this.seatSlot[i] = -1;
        }
        assignSeats();

        this.handCards = new int[8][3];
        this.handCount = new int[8];
        this.turnCount = new int[8];
        for (int i = 0; i < 8; i++) {
            this.handCount[i] = 0;
            this.turnCount[i] = 0;
        }

        this.roomState = 0;
        this.previousState = 0;
        this.readyFlags = new int[8];
        for (int i = 0; i < 8; i++) {
            this.readyFlags[i] = 0;
        }
        this.readyCount = 0;
        // The ready flags then take the first eight entries of client.checkdata.selectedIds,
        // replacing the zeros just written. checkdata must therefore be non-null when the canvas
        // is built.
        System.arraycopy(this.client.checkdata.selectedIds, 0, this.readyFlags, 0, 8);

        this.seatMoney = new int[8];
        for (int i = 0; i < 8; i++) {
            this.seatMoney[i] = 0;
        }

        this.cursorBlink = false;
        this.frameTick = 0;
        this.focusSeat = 0;
        this.roomMenuIndex = -1;
        this.listSize = 0;
        this.listNames = new String[8];
        this.kickIndex = -1;
        this.infoIndex = -1;
        this.showInfo = false;
        this.friendPickIndex = -1;
        this.friendVisibleRows = (this.screenHeight - 60 - 40) / 20;
        this.messageVisibleRows = (this.screenHeight - 80 - 30) / 15;
        this.chatOpen = false;
        this.friendPageSize = (getWidth() - 60) / 40 + 1;
        this.messageCursor = new int[20];
        this.messageScroll = new int[20];
        this.showMessages = false;
        this.settingsIndex = -1;
        this.betInputState = -1;
        this.playerCountIndex = -1;
        this.gameModeIndex = -1;

        this.bubbleTexts = new String[8];
        for (int i = 0; i < 8; i++) {
            this.bubbleTexts[i] = "";
        }
        this.bubbleTimers = new int[8];
        for (int i = 0; i < 8; i++) {
            this.bubbleTimers[i] = -1;
        }

        this.seatBetSide = new int[8];
        this.seatMultiplier = new int[8];
        for (int i = 0; i < 8; i++) {
            this.seatBetSide[i] = -1;
            this.seatMultiplier[i] = 0;
        }

        this.stake = 0;
        // The banker-pick animation starts cycling from the room master's seat.
        this.masterSeat = this.client.master;
        this.cardFlashFrame = new int[8];
        for (int i = 0; i < 8; i++) {
            this.cardFlashFrame[i] = -1;
        }

        this.dealFrames = 0;
        this.rulesNotice = "Hệ thống sẽ tự động tính điểm cho bạn ngay cả khi bạn thoát đột ngột hoặc bị kick bởi chủ bàn.";
        // The rules marquee starts at the right edge and scrolls in from there.
        this.marqueeX = this.screenWidth;
    }

    /**
     * Prints the stack trace and returns null if createImage throws IOException. Callers store
     * whatever comes back without checking it.
     */
    private Image loadImage(String res) {
        Image load = null;
        try {
            load = Image.createImage(this.getClass().getResourceAsStream(res));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return load;
    }

    /**
     * Draws one player's animated figure, with clothes first and hair on top, chosen by
     * client.sex, client.clothes and client.hair. It then draws the name above the figure and, in
     * the lobby only, the master or ready icon. x and y are the figure's top-left as given by
     * drawSeats.
     */
    private void drawSeat(Graphics g, int player, int x, int y) {
        int mark;

        // Picks frame 12 or 13 of a 14-frame strip, switching every 4 ticks: frameTick % 8 from 0
        // to 3 gives 12, from 4 to 7 gives 13. Each frame is a fourteenth of the image width, so
        // in a 280-pixel strip frame 13 starts at x = 13 * 280 / 14 = 260. Anchor 20 is
        // Graphics.TOP | Graphics.LEFT.
        mark = 12 + frameTick % 8 / 4;

        if (client.sex[player] == 0) {
            g.drawRegion(client.boyclothesImage[client.clothes[player]], mark * client.boyclothesImage[client.clothes[player]].getWidth() / 14, 0, client.boyclothesImage[client.clothes[player]].getWidth() / 14,
                    client.boyclothesImage[client.clothes[player]].getHeight(), 0, x + 1, y - 4, 20);

            g.drawRegion(client.boyhairImage[client.hair[player]], mark * client.boyhairImage[client.hair[player]].getWidth() / 14, 0, client.boyhairImage[client.hair[player]].getWidth() / 14,
                    client.boyhairImage[client.hair[player]].getHeight(), 0, x + 1, y - 4, 20);
        } else {
            g.drawRegion(client.girlclothesImage[client.clothes[player]], mark * client.girlclothesImage[client.clothes[player]].getWidth() / 14, 0, client.girlclothesImage[client.clothes[player]]
                    .getWidth() / 14, client.girlclothesImage[client.clothes[player]].getHeight(), 0, x + 1, y - 4, 20);
            g.drawRegion(client.girlhairImage[client.hair[player]], mark * client.girlhairImage[client.hair[player]].getWidth() / 14, 0, client.girlhairImage[client.hair[player]].getWidth() / 14,
                    client.girlhairImage[client.hair[player]].getHeight(), 0, x + 1, y - 4, 20);
        }

        // From here x is the centre used for the name and labels, 11 pixels right of the figure's
        // left edge.
        x += 11;
        String name;
        byte[] nameBytes;
        String text;
        byte[] textBytes;

        name = client.listUser[player];
        nameBytes = new byte[name.length()];
        TextRenderer.encode(name, nameBytes);
        TextRenderer.drawTextCentered(g, nameBytes, 0, name.length(), (byte) 0, 2, x, y - 13);

        // In banker mode, the banker's seat gets the banker label above its name while cards are
        // being opened or results are shown.
        if (client.gameMode == 1 && (roomState == 3 || roomState == 4) && player == client.keyRoom && roomState != 5) {
            text = "CẦM CHƯƠNG";
            textBytes = new byte[text.length()];
            TextRenderer.encode(text, textBytes);
            TextRenderer.drawTextCentered(g, textBytes, 0, text.length(), (byte) 0, 3, x, y - 20);
        }

        // The master and ready icons appear only in the lobby.
        if (roomState != 0) {
            return;
        }

        // The master shows icon 3 whatever its ready flag. Other players show icon 4 only when
        // their flag is exactly 1.
        if (player == client.master) {
            drawResultIcon(g, 3, x - 45, y - 5);
        } else if (readyFlags[player] == 1) {
            drawResultIcon(g, 4, x - 45, y - 5);
        }
    }

    /**
     * Draws one status image with its bottom-left corner (anchor 36, BOTTOM | LEFT) near x, y.
     * Types 0 and 1 are the left and right halves of the first result image, which
     * drawChangeDigits alternates to make a flashing mark. Type 2 is the whole second result
     * image. Types 3 and 4 are the two text images used for the master and for ready players. Any
     * other type draws nothing.
     */
    private void drawResultIcon(Graphics g, int type, int x, int y) {
        switch (type) {
            case 0:
                g.drawRegion(resultImages[0], 0, 0, resultImages[0].getWidth() / 2, resultImages[0].getHeight(), 0, x + 19, y, 36);
                return;
            case 1:
                g.drawRegion(resultImages[0], resultImages[0].getWidth() / 2, 0, resultImages[0].getWidth() / 2, resultImages[0].getHeight(), 0, x + 19, y, 36);
                return;
            case 2:
                g.drawImage(resultImages[1], x + 25, y, 36);
                return;
            case 3:
                g.drawImage(resultImages[2], x + 25, y - 10, 36);
                return;
            case 4:
                g.drawImage(resultImages[3], x + 21, y - 10, 36);
                return;
            default:
                break;
        }
    }

    /**
     * Draws every seated player at the figure position of their screen position. Player indexes
     * whose position is -1 match no case and are skipped.
     */
    private void drawSeats(Graphics g) {
        int i;
        for (i = 0; i < 8; i++) {
            switch (seatSlot[i]) {
                case 0:
                    drawSeat(g, i, screenWidth / 3 - 11, screenHeight - 60);
                    break;
                case 1:
                    drawSeat(g, i, (screenWidth << 1) / 3 - 11, screenHeight - 60);
                    break;
                case 2:
                    drawSeat(g, i, screenWidth - 40, (screenHeight << 1) / 3);
                    break;
                case 3:
                    drawSeat(g, i, screenWidth - 40, screenHeight / 3);
                    break;
                case 4:
                    drawSeat(g, i, (screenWidth << 1) / 3 - 11, 30);
                    break;
                case 5:
                    drawSeat(g, i, screenWidth / 3 - 11, 30);
                    break;
                case 6:
                    drawSeat(g, i, 10, screenHeight / 3);
                    break;
                case 7:
                    drawSeat(g, i, 10, (screenHeight << 1) / 3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the chip image centred on x, 20 pixels below y. During the banker pick in mode 1 it
     * also draws the banker label over the position whose number equals masterSeat.
     */
    private void drawSeatMarker(Graphics g, int player, int x, int y) {

        String text;
        byte[] data;

        if (roomState == 5 && client.gameMode == 1 && player == masterSeat) {
            text = "CẦM CHƯƠNG";

            data = new byte[text.length()];
            TextRenderer.encode(text, data);
            TextRenderer.drawTextCentered(g, data, 0, text.length(), (byte) 0, 3, x + 15, y - 25);
        }

        g.drawImage(chipImage, x - chipImage.getWidth() / 2, y + 20, 20);
    }

    /**
     * Positions come from the loop index itself, not from seatSlot. A chip is therefore drawn at
     * each of the eight table positions whether or not anyone sits there.
     */
    private void drawSeatMarkers(Graphics g) {

        g.setColor(16633408);
        for (int i = 0; i < 8; i++) {
            switch (i) {
                case 0:
                    drawSeatMarker(g, i, screenWidth / 3, screenHeight - 40);
                    break;
                case 1:
                    drawSeatMarker(g, i, (screenWidth << 1) / 3, screenHeight - 40);
                    break;
                case 2:
                    drawSeatMarker(g, i, screenWidth - 35, (screenHeight << 1) / 3);
                    break;
                case 3:
                    drawSeatMarker(g, i, screenWidth - 35, screenHeight / 3);
                    break;
                case 4:
                    drawSeatMarker(g, i, (screenWidth << 1) / 3, 30);
                    break;
                case 5:
                    drawSeatMarker(g, i, screenWidth / 3, 30);
                    break;
                case 6:
                    drawSeatMarker(g, i, 20, screenHeight / 3);
                    break;
                case 7:
                    drawSeatMarker(g, i, 20, (screenHeight << 1) / 3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws each occupied seat's dealt cards side by side, 10 pixels apart (card * 50 / 5),
     * starting 41 pixels left of the seat's card anchor. Only handCount cards are drawn, so the
     * hand grows as the deal animation lands each card.
     */
    private void drawCardStacks(Graphics g) {

        for (int i = 0; i < 8; i++) {
            if (seatSlot[i] >= 0) {
                for (int j = 0; j < handCount[i]; j++) {
                    int card = j;
                    int x = 0;
                    int y = 0;

                    switch (seatSlot[i]) {
                        case 0:
                            x = screenWidth / 3 - 5;
                            y = screenHeight - 40;
                            break;
                        case 1:
                            x = (screenWidth << 1) / 3 + 5;
                            y = screenHeight - 40;
                            break;
                        case 2:
                            x = screenWidth - 35;
                            y = (screenHeight << 1) / 3 - 40;
                            break;
                        case 3:
                            x = screenWidth - 35;
                            y = screenHeight / 3 - 40;
                            break;
                        case 4:
                            x = (screenWidth << 1) / 3 + 5;
                            y = 10;
                            break;
                        case 5:
                            x = screenWidth / 3 - 5;
                            y = 10;
                            break;
                        case 6:
                            x = 50;
                            y = screenHeight / 3 - 40;
                            break;
                        case 7:
                            x = 50;
                            y = (screenHeight << 1) / 3 - 40;
                            break;
                        default:
                            break;
                    }

                    // Opened cards are drawn face up, the rest face down
                    if (turnCount[i] + card >= handCount[i]) {
                        // Worked case for the test above: with handCount 3 and turnCount 1, card 2
                        // is face up (1 + 2 >= 3) while cards 0 and 1 stay hidden.
                        int cardNum = handCards[i][card];
                        int drawX = x - 41 + card * 50 / 5;
                        int drawY = y;

                        // The offsets below treat the card as 50 by 69 pixels. The centre picture
                        // sits around (25, 35), and the corner glyphs sit 2 pixels in from each
                        // edge.
                        g.drawImage(cardFrame, drawX, drawY, 20);

                        // The centre picture is a 29-pixel column of cardSpecialImage, four
                        // columns per suit. Ranks 10, 11 and 12 take columns 1 to 3 of their
                        // suit's group, and every lower rank shares column 0. For card 37 (suit 2,
                        // rank 11) that is column 2 * 4 + 11 - 9 = 10, at x = 290.
                        if (cardNum % 13 >= 10) {
                            g.drawRegion(cardSpecialImage, ((cardNum / 13 << 2) + cardNum % 13 - 9) * 29, 0, 29, 28, 0, drawX + 25 - 14, drawY + 35 - 15, 20);
                        } else {
                            g.drawRegion(cardSpecialImage, (cardNum / 13 << 2) * 29, 0, 29, 28, 0, drawX + 25 - 14, drawY + 35 - 15, 20);
                        }

                        // Rank glyphs come in two sets of 13: one shared by suits 0 and 1, the
                        // other by suits 2 and 3. Card 37 therefore uses glyph 1 * 13 + 11 = 24,
                        // at x = 216. The suit glyph is column n / 13 of cardSuitImage, 9 pixels
                        // wide.
                        g.drawRegion(cardRankImage, (cardNum / 13 / 2 * 13 + cardNum % 13) * 9, 0, 9, 13, 0, drawX + 2, drawY + 2, 20);
                        g.drawRegion(cardSuitImage, cardNum / 13 * 9, 0, 9, 10, 0, drawX + 2, drawY + 15, 20);
                        // The bottom-right rank and suit use anchor 40 (BOTTOM | RIGHT) so they
                        // sit in that corner. The last two calls add suit marks at the bottom-left
                        // (anchor 36) and top-right (anchor 24) corners.
                        g.drawRegion(cardRankImage, (cardNum / 13 / 2 * 13 + cardNum % 13) * 9, 0, 9, 13, 0, drawX + 50 - 2, drawY + 69 - 11, 40);
                        g.drawRegion(cardSuitImage, cardNum / 13 * 9, 0, 9, 10, 0, drawX + 50 - 2, drawY + 69 - 2, 40);
                        g.drawRegion(cardSuitImage, cardNum / 13 * 9, 0, 9, 10, 0, drawX + 2, drawY + 69 - 2, 36);
                        g.drawRegion(cardSuitImage, cardNum / 13 * 9, 0, 9, 10, 0, drawX + 50 - 2, drawY + 2, 24);
                    } else {
                        g.drawImage(cardHiddenImage, x - 41 + card * 50 / 5, y, 20);
                    }
                }
            }
        }
    }

    /**
     * Draws the room menu as a column of buttons that ends just above the footer. Row i's top is
     * screenHeight - 20 - count * 20 + i * 20, so on a 320-pixel screen the master's six rows run
     * from y = 180 to y = 280. pointerPressed hit-tests exactly these rows, so the two must change
     * together. The selected row uses the highlighted button image and text colour 2.
     */
    private void drawMainMenu(Graphics g) {
        String[] items;
        int menuItemCount;
        int i;
        String itemText;
        byte[] itemTextBytes;

        if (client.yourID == client.master && roomState == 0) {
            items = new String[]{
                    "Rời bàn", "Thông tin", "Hộp thư & Bạn bè", "Kết bạn", "Kick", "Cài đặt"
            };
        } else {
            items = new String[]{
                    "Rời bàn", "Thông tin", "Hộp thư & Bạn bè", "Kết bạn"
            };
        }

        menuItemCount = items.length;
        // One 20-byte buffer is reused for every item, and drawTextCentered is given only the
        // current item's length. The longest item here has 16 characters.
        itemTextBytes = new byte[20];

        for (i = 0; i < menuItemCount; i++) {
            int textColor = 3;
            if (i == roomMenuIndex) {
                g.drawImage(buttonSelected, 0, screenHeight - 20 - menuItemCount * 20 + i * 20, 20);
                textColor = 2;
            } else {
                g.drawImage(buttonNormal, 0, screenHeight - 20 - menuItemCount * 20 + i * 20, 20);
            }

            itemText = items[i];
            TextRenderer.encode(itemText, itemTextBytes);
            TextRenderer.drawTextCentered(g, itemTextBytes, 0, itemText.length(), (byte) 0, textColor, 52, screenHeight - 20 - menuItemCount * 20 + i * 20);
        }
    }

    // Player list for the "Thông tin" menu item
    private void drawPlayerMenu(Graphics g) {

        // Rows here are 17 pixels apart, not the main menu's 20. The list is listNames as
        // confirmAction builds it for the info choice, which includes the local player's own name.
        int i;
        int k;
        int l;
        String os;
        byte[] os2;
        k = listSize;
        os2 = new byte[20];
        for (l = 0; l < k; l++) {
            int j1 = 3;
            if (l == infoIndex) {
                g.drawImage(buttonSelected, 0, screenHeight - 20 - k * 17 + l * 17, 20);
                j1 = 2;
            } else {
                g.drawImage(buttonNormal, 0, screenHeight - 20 - k * 17 + l * 17, 20);
            }
            os = listNames[l];
            i = os.length();
            TextRenderer.encode(os, os2);
            TextRenderer.drawTextCentered(g, os2, 0, i, (byte) 0, j1, 52, screenHeight - 20 - k * 17 + l * 17);
        }
    }

    // Player list for the "Kick" menu item
    private void drawKickMenu(Graphics g) {
        // Draws nothing when the kick list is empty. Otherwise it uses the same 17-pixel rows as
        // the info picker, with kickIndex highlighted.
        int k;

        if (listSize == 0) {
            return;
        }
        k = listSize;
        String os;
        byte[] os2;
        int i;
        os2 = new byte[20];
        for (int i1 = 0; i1 < k; i1++) {
            int j1 = 3;
            if (i1 == kickIndex) {
                g.drawImage(buttonSelected, 0, screenHeight - 20 - k * 17 + i1 * 17, 20);
                j1 = 2;
            } else {
                g.drawImage(buttonNormal, 0, screenHeight - 20 - k * 17 + i1 * 17, 20);
            }
            os = listNames[i1];
            i = os.length();
            TextRenderer.encode(os, os2);
            TextRenderer.drawTextCentered(g, os2, 0, i, (byte) 0, j1, 52, screenHeight - 20 - k * 17 + i1 * 17);
        }
    }

    // Player list for the "Kết bạn" menu item
    private void drawFriendPicker(Graphics g) {

        // Same layout for the add-friend list, which confirmAction builds without the local
        // player. friendPickIndex marks the highlighted row.
        int i;
        int k;
        int l;
        String os;
        byte[] os2;
        if (listSize == 0) {
            return;
        }
        k = listSize;
        os2 = new byte[20];
        for (l = 0; l < k; l++) {
            int j1 = 3;
            if (l == friendPickIndex) {
                g.drawImage(buttonSelected, 0, screenHeight - 20 - k * 17 + l * 17, 20);
                j1 = 2;
            } else {
                g.drawImage(buttonNormal, 0, screenHeight - 20 - k * 17 + l * 17, 20);
            }

            os = listNames[l];
            i = os.length();
            TextRenderer.encode(os, os2);
            TextRenderer.drawTextCentered(g, os2, 0, i, (byte) 0, j1, 52, screenHeight - 20 - k * 17 + l * 17);
        }
    }

    /**
     * Draws a framed panel that lists every pending friend request as wrapped text, with a
     * 30-pixel highlight bar at y = 55 + requestIndex * 30. Wrapped lines advance 15 pixels each,
     * and the count runs on across requests, so each request takes as many lines as its text
     * needs.
     */
    private void drawFriendRequests(Graphics g) {
        int row;

        g.setColor(7931649);
        g.fillRoundRect(30, 30, screenWidth - 60, screenHeight - 60, 20, 20);
        g.setColor(16633408);
        g.drawRoundRect(30, 30, screenWidth - 60, screenHeight - 60, 20, 20);

        // row counts wrapped lines across all requests, and each line is drawn at y = 55 + row *
        // 15.
        row = 0;
        String title = "Yêu cầu kết bạn";
        byte[] data = new byte[50];
        TextRenderer.encode(title, data);
        TextRenderer.drawTextCentered(g, data, 0, title.length(), (byte) 0, 2, screenWidth / 2, 35);

        g.setColor(65535);
        g.drawLine(30, 50, screenWidth - 35, 50);
        g.setColor(11559775);
        g.fillRect(31, 55 + requestIndex * 30, screenWidth - 61, 30);

        for (int req = 0; req < this.client.sumFriendRequest; req++) {
            String text = "Bạn '" + this.client.friendRequest[req] + "' muốn gửi yêu cầu kết bạn tới bạn!";
            // The buffer is sized to the full request text. Every remainder encoded later in the
            // loop is shorter than this.
            data = new byte[text.length()];

            // Wrap the text to the panel width
            while (text.length() > 0) {
                TextRenderer.encode(text, data);
                int width = 0;

                for (int pos = 0; pos < text.length(); pos++) {
                    width += TextRenderer.charWidth(data[pos], (byte) 0);

                    // A line ends at the first space after the width passes screenWidth - 80, or
                    // wherever the width passes screenWidth - 65, or at the last character. On a
                    // 240-pixel screen that means a space after 160 pixels or a hard cut after
                    // 175.
                    if (text.charAt(pos) == ' ' && width > screenWidth - 60 - 20 || width > screenWidth - 60 - 5 || pos == text.length() - 1) {
                        if (width > screenWidth - 60 - 20) {
                            // The line stops before pos and the remainder starts at pos, so a
                            // breaking space becomes the first character of the next line. The for
                            // loop is then left, so width counting restarts on the remainder.
                            String line = text.substring(0, pos);
                            text = text.substring(pos);
                            TextRenderer.encode(line, data);
                            TextRenderer.drawTextAt(g, data, 0, line.length(), (byte) 0, 8, 35, 55 + row * 15);
                            row++;
                            if (pos == text.length() - 1) {
                                text = "";
                            }
                            break;
                        }

                        // Reached only when the last character still fits within the limits: the
                        // rest of the text is drawn as one line and this request is finished.
                        if (pos == text.length() - 1) {
                            TextRenderer.encode(text, data);
                            TextRenderer.drawTextAt(g, data, 0, text.length(), (byte) 0, 8, 35, 55 + row * 15);
                            row++;
                            text = "";
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the mailbox. A row of tabs comes first, with the friend list as tab 0 and then one tab
     * per conversation. Below the tabs it shows either the friend list with online marks or the
     * latest messages of the selected conversation. The clip is set to the panel rectangle first.
     */
    private void drawMessagePanel(Graphics g) {

        int i1, l;
        String s1;
        byte abyte1[], abyte3[];
        g.setClip(20, 20, screenWidth - 40, screenHeight - 40);
        g.setColor(7407881);
        g.fillRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15, 15);
        g.setColor(0);
        g.drawRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15, 15);
        g.setColor(9044739);
        g.fillRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15, 15);
        g.setColor(9044739);
        g.drawRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15, 15);
        g.setColor(14806183);
        g.fillRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15, 15);
        g.setColor(0);
        g.drawRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15, 15);
        abyte1 = new byte[50];
        // Draws up to friendPageSize tabs from messageTop, but never past the last conversation:
        // with 3 conversations and messageTop 0, tabs 0 to 3 are drawn. Each tab is 40 pixels
        // wide, starting at x = 30.
        for (i1 = messageTop; i1 < messageTop + friendPageSize && i1 <= client.sumUserSend; i1++) {
            if (chatFriend == i1) {
                g.setColor(16645048);
                g.fillRoundRect(30 + (i1 - messageTop) * 40, 38, 40, 17, 7, 7);
                g.setColor(0);
                g.drawRoundRect(30 + (i1 - messageTop) * 40, 38, 40, 17, 7, 7);
                g.setColor(16645048);
                // The extra fill covers the lower edge of the selected tab so that it joins the
                // content area below.
                g.fillRect(30 + (i1 - messageTop) * 40 + 1, 46, 38, 10);
            } else {
                g.setColor(12239942);
                g.fillRoundRect(30 + (i1 - messageTop) * 40, 38, 40, 17, 7, 7);
                g.setColor(0);
                g.drawRoundRect(30 + (i1 - messageTop) * 40, 38, 40, 17, 7, 7);
            }
            if (i1 == 0) {
                s1 = "Bạn..";
            } else {
                s1 = client.userSend[i1 - 1];
            }
            // Tab labels are cut to 5 characters to fit the 40-pixel tab.
            if (s1.length() > 5) {
                s1 = s1.substring(0, 5);
            }
            abyte3 = new byte[s1.length()];
            TextRenderer.encode(s1, abyte3);
            TextRenderer.drawTextCentered(g, abyte3, 0, s1.length(), (byte) 0, 7, 30 + (i1 - messageTop) * 40 + 20, 38);
        }

        if (chatFriend == 0) {
            // Friend rows are 20 pixels high from y = 60, showing friendVisibleRows rows starting
            // at friendScroll. A client.isplayFriend value of 1 selects text colour 2 and the
            // online icon; any other value selects colour 4 and the offline icon.
            for (i1 = friendScroll; i1 < friendScroll + friendVisibleRows && i1 < client.sumFriends; i1++) {
                if (i1 == friendCursor) {
                    g.setColor(9044739);
                    g.fillRect(31, (i1 - friendScroll) * 20 + 60, screenWidth - 62, 16);
                }
                String s2 = client.listFriends[i1];
                byte abyte4[] = new byte[20];
                TextRenderer.encode(s2, abyte4);
                if (client.isplayFriend[i1] == 1) {
                    l = 2;
                } else {
                    l = 4;
                }
                TextRenderer.drawTextAt(g, abyte4, 0, s2.length(), (byte) 0, l, 60, 55 + (i1 - friendScroll) * 20 + 6);
                if (l == 2) {
                    g.drawImage(onlineIcon, 35, 55 + (i1 - friendScroll) * 20 + 9, 20);
                } else {
                    g.drawImage(offlineIcon, 35, 55 + (i1 - friendScroll) * 20 + 9, 20);
                }
            }

        }
        if (chatFriend == 0) {
            return;
        }
        // The scroll is forced on every paint so that the newest messages fill the view. With 20
        // messages and 14 rows it becomes 6, so messages 6 to 19 are drawn. With fewer messages
        // than rows it becomes 0.
        messageScroll[chatFriend - 1] = client.sumMessage[chatFriend - 1] - messageVisibleRows;
        if (messageScroll[chatFriend - 1] < 0) {
            messageScroll[chatFriend - 1] = 0;
        }
        // Message rows are 15 pixels apart, and the loop returns as soon as it runs out of
        // messages.
        for (i1 = messageScroll[chatFriend - 1]; i1 < messageScroll[chatFriend - 1] + messageVisibleRows; i1++) {
            if (i1 >= client.sumMessage[chatFriend - 1]) {
                return;
            }
            String s3 = client.message[chatFriend - 1][i1];
            // Messages starting with '|' were sent by this user
            if (s3.charAt(0) == '|') {
                l = 6;
                s3 = s3.substring(1);
            } else {
                l = 7;
            }
            String s4 = s3;
            TextRenderer.encode(s3, abyte1);
            TextRenderer.drawTextAt(g, abyte1, 0, s4.length(), (byte) 0, l, 35, 55 + (i1 - messageScroll[chatFriend - 1]) * 15);
        }
    }

    /**
     * Settings menu, reached from the master's main menu. In confirmAction, row 0 opens the bet
     * box, row 1 the player-count list and row 2 the mode list. Rows are 17 pixels apart, like the
     * pickers.
     */
    private void drawBetMenu(Graphics g) {
        String[] items;
        int itemCount;
        int i;
        String itemText;
        byte[] itemTextBytes;

        items = new String[]{
                "Đặt tiền cược", "Đặt số người", "Đặt kiểu chơi"
        };
        itemCount = items.length;
        itemTextBytes = new byte[20];

        for (i = 0; i < itemCount; i++) {
            int textColor = 3;
            if (i == settingsIndex) {
                g.drawImage(buttonSelected, 0, screenHeight - 20 - itemCount * 17 + i * 17, 20);
                textColor = 2;
            } else {
                g.drawImage(buttonNormal, 0, screenHeight - 20 - itemCount * 17 + i * 17, 20);
            }

            itemText = items[i];
            TextRenderer.encode(itemText, itemTextBytes);
            TextRenderer.drawTextCentered(g, itemTextBytes, 0, itemText.length(), (byte) 0, textColor, 52, screenHeight - 20 - itemCount * 17 + i * 17);
        }
    }

    /**
     * Seven rows for 2 to 8 players. confirmAction sends the row number plus 2, so row 0 asks for
     * 2 players and row 6 for 8.
     */
    private void drawPlayerCountMenu(Graphics g) {
        String[] items;
        int count;
        int i;
        int k;
        int l;
        String os;
        byte[] os2;
        items = new String[]{
                "2 người", "3 người", "4 người", "5 người", "6 người", "7 người", "8 người"
        };
        count = items.length;
        os2 = new byte[20];

        for (l = 0; l < count; l++) {

            k = 3;
            if (l == playerCountIndex) {
                g.drawImage(buttonSelected, 0, screenHeight - 20 - count * 17 + l * 17, 20);
                k = 2;
            } else {
                g.drawImage(buttonNormal, 0, screenHeight - 20 - count * 17 + l * 17, 20);
            }

            os = items[l];
            i = os.length();
            TextRenderer.encode(os, os2);
            TextRenderer.drawTextCentered(g, os2, 0, i, (byte) 0, k, 52, screenHeight - 20 - count * 17 + l * 17);
        }
    }

    /**
     * Rows 0 and 1 match client.gameMode 0 and 1, the same two names paint shows at the table
     * centre. confirmAction sends the row number as the new mode.
     */
    private void drawGameModeMenu(Graphics g) {
        String[] items;
        int count;
        int i;
        int k;
        int l;
        String os;
        byte[] os2;

        items = new String[]{
                "Nhất ăn tất", "Chơi chương"
        };
        count = items.length;
        os2 = new byte[20];

        for (l = 0; l < count; l++) {

            k = 3;
            if (l == gameModeIndex) {
                g.drawImage(buttonSelected, 0, screenHeight - 20 - count * 17 + l * 17, 20);
                k = 2;
            } else {
                g.drawImage(buttonNormal, 0, screenHeight - 20 - count * 17 + l * 17, 20);
            }

            os = items[l];
            i = os.length();
            TextRenderer.encode(os, os2);
            TextRenderer.drawTextCentered(g, os2, 0, i, (byte) 0, k, 52, screenHeight - 20 - count * 17 + l * 17);
        }
    }

    /**
     * Draws a speech bubble for each player whose bubble text is non-empty, placed just above that
     * player's screen position with a small tail pointing down. The text is split into lines of at
     * most 15 characters twice, once to size the bubble and once to draw it, so both loops must
     * split the same way.
     */
    private void drawBubbles(Graphics g) {
        for (int player = 0; player < 8; player++) {
            if (bubbleTexts[player].length() > 0) {

                // Width is 8 pixels per character for texts under 15 characters, 100 for longer
                // ones, and never under 30. "hi" gives 16, which is raised to 30; a 10-character
                // text gives 80.
                int bubbleWidth = 100;
                String text = bubbleTexts[player];
                if (text.length() < 15) {
                    bubbleWidth = text.length() << 3;
                }

                if (bubbleWidth < 30) {
                    bubbleWidth = 30;
                }

                int lineCount = 0;
                String line = "";
                byte[] data = new byte[30];
                int x = 0;
                int y = 0;

                // A player with no screen position (-1) falls through to the default case, leaving
                // x and y at 0.
                switch (seatSlot[player]) {
                    case 0:
                        x = screenWidth / 3;
                        y = screenHeight - 40;
                        break;
                    case 1:
                        x = (screenWidth << 1) / 3;
                        y = screenHeight - 40;
                        break;
                    case 2:
                        x = screenWidth - 40;
                        y = (screenHeight << 1) / 3;
                        break;
                    case 3:
                        x = screenWidth - 40;
                        y = screenHeight / 3;
                        break;
                    case 4:
                        x = (screenWidth << 1) / 3;
                        y = 20;
                        break;
                    case 5:
                        x = screenWidth / 3;
                        y = 20;
                        break;
                    case 6:
                        x = 40;
                        y = screenHeight / 3;
                        break;
                    case 7:
                        x = 40;
                        y = (screenHeight << 1) / 3;
                        break;
                    default:
                        break;
                }

                // Count the wrapped lines to size the bubble
                String remaining = text;
                while (remaining.length() > 0) {
                    // Text longer than 15 characters breaks at the last space found between
                    // characters 15 and 6, and that space is dropped. With no space there, the
                    // text is cut after 15 characters. A 20-character text without spaces becomes
                    // lines of 15 and 5 characters.
                    if (remaining.length() > 15) {
                        boolean found = false;
                        for (int i1 = 15; i1 > 5; i1--) {
                            if (remaining.charAt(i1) == ' ') {
                                remaining = remaining.substring(i1 + 1);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            remaining = remaining.substring(15);
                        }
                    } else {
                        line = text;
                        remaining = "";
                    }
                    lineCount++;
                }

                // Each line takes 15 pixels plus 10 pixels of padding, so two lines give 40. The
                // bubble's bottom sits at the seat's y, so the bubble grows upward.
                int bubbleHeight = lineCount * 15 + 10;
                int bubbleY = y - bubbleHeight;
                g.setColor(16777215);
                g.fillRoundRect(x - bubbleWidth / 2, bubbleY, bubbleWidth, bubbleHeight, 20, 20);
                g.setColor(0);
                g.drawRoundRect(x - bubbleWidth / 2, bubbleY, bubbleWidth, bubbleHeight, 20, 20);
                g.setColor(16777215);
                // The tail is a white triangle under the bubble's bottom edge. Only its two
                // slanted sides are outlined, so it merges with the bubble's fill.
                g.fillTriangle(x - 3, bubbleY + bubbleHeight, x + 7, bubbleY + bubbleHeight, x - 5, bubbleY + bubbleHeight + 7);
                g.setColor(0);
                g.drawLine(x - 3, bubbleY + bubbleHeight, x - 5, bubbleY + bubbleHeight + 7);
                g.drawLine(x + 7, bubbleY + bubbleHeight, x - 5, bubbleY + bubbleHeight + 7);

                int row = 0;
                while (text.length() > 0) {
                    if (text.length() > 15) {
                        boolean found = false;
                        for (int i1 = 15; i1 > 5; i1--) {
                            if (text.charAt(i1) == ' ') {
                                line = text.substring(0, i1);
                                text = text.substring(i1 + 1);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            line = text.substring(0, 15);
                            text = text.substring(15);
                        }
                    } else {
                        line = text;
                        text = "";
                    }
                    TextRenderer.encode(line, data);
                    TextRenderer.drawTextCentered(g, data, 0, line.length(), (byte) 0, 10, x, bubbleY + row * 15 + 1);
                    row++;
                }
            }
        }
    }

    /**
     * In the results state, draws for each occupied seat a win or lose mark and the seat's money
     * change in image digits, lifted by resultOffset as it grows.
     */
    private void drawChangeDigits(Graphics g) {
        if (frameTick % 4 == 0) {
            g.setColor(16748800);
        } else {
            g.setColor(14079);
        }
        g.setFont(Font.getFont(0, 1, 16));

        for (int index = 0; index < 8; index++) {
            if (seatSlot[index] >= 0) {
                switch (seatSlot[index]) {
                    case 0:
                        seatX = screenWidth / 3;
                        seatY = screenHeight - 40;
                        break;
                    case 1:
                        seatX = (screenWidth << 1) / 3;
                        seatY = screenHeight - 40;
                        break;
                    case 2:
                        seatX = screenWidth - 45;
                        seatY = (screenHeight << 1) / 3 - 40;
                        break;
                    case 3:
                        seatX = screenWidth - 45;
                        seatY = screenHeight / 3 - 40;
                        break;
                    case 4:
                        seatX = (screenWidth << 1) / 3;
                        seatY = 20;
                        break;
                    case 5:
                        seatX = screenWidth / 3;
                        seatY = 20;
                        break;
                    case 6:
                        seatX = 45;
                        seatY = screenHeight / 3 - 40;
                        break;
                    case 7:
                        seatX = 45;
                        seatY = (screenHeight << 1) / 3 - 40;
                        break;
                    default:
                        break;
                }

                // The mark is left out only for the banker in mode 1. A collecting seat (side 0)
                // alternates result halves 0 and 1 every 4 ticks; any other seat shows type 2.
                if (index != client.keyRoom || client.gameMode == 0) {
                    if (seatBetSide[index] == 0) {
                        drawResultIcon(g, frameTick % 8 / 4, seatX - 45, seatY);
                    } else {
                        drawResultIcon(g, 2, seatX - 45, seatY);
                    }
                }

                int value = changeAmount;
                if (index != client.keyRoom || client.gameMode != 1) {
                    if (seatBetSide[index] == 0) {
                        // Same formulas finishRound uses for a winner, recomputed here for
                        // display only. In mode 1 the banker seat skips this and shows the
                        // changeAmount left by finishRound.
                        if (client.gameMode == 1) {
                            // With stake 1000, a winner whose value is 10 shows 2000 * 95 / 100 =
                            // 1900, and any other winner shows 950.
                            value = (seatMultiplier[index] == 10 ? stake << 1 : stake) * 95 / 100;
                        } else {
                            // With four players and stake 1000, a winner shows 1000 * 3 * 95 / 100
                            // = 2850.
                            value = stake * (playerTotal - 1) * 95 / 100;
                        }
                    } else if (client.gameMode == 1 && seatMultiplier[client.keyRoom] == 10) {
                        // In mode 1, a paying seat shows double the stake when the banker's value
                        // is 10. With stake 1000 that is -2000; in every other case it is -1000.
                        value = -(stake << 1);
                    } else {
                        value = -stake;
                    }
                }

                int x = seatX;
                // resultOffset climbs to 20 in run, which lifts the number up to 40 pixels above
                // the seat anchor.
                int y = seatY - (resultOffset << 1);
                // A zero change draws no number and no sign.
                if (value != 0) {
                    // Digits are drawn right to left, followed by the sign
                    x += 26;
                    // numberImage is a vertical strip of 15-by-13 glyphs. Digit d is at y = 13 *
                    // d, row 10 (y = 130) is used for a positive value and row 11 (y = 143)
                    // otherwise. With x the anchor plus 26, the value -2850 draws 0, 5, 8 and 2 at
                    // x, x - 15, x - 30 and x - 45, then the sign at x - 60, each anchored
                    // bottom-left.
                    digitIndex = 0;
                    signedValue = value;
                    if (value < 0) {
                        value = -value;
                    }
                    for (; value > 0; value /= 10) {
                        digit = value % 10;
                        g.drawRegion(numberImage, 0, 13 * digit, 15, 13, 0, x - digitIndex * 15, y, 36);
                        digitIndex++;
                    }

                    if (signedValue > 0) {
                        g.drawRegion(numberImage, 0, 130, 15, 13, 0, x - digitIndex * 15, y, 36);
                    } else {
                        g.drawRegion(numberImage, 0, 143, 15, 13, 0, x - digitIndex * 15, y, 36);
                    }
                }
            }
        }
    }

    /**
     * Draws the decorative border and the local player's money, using regions of borderImage1. A
     * 25-by-8 tile repeats along the top and bottom on both sides of a centre piece. A 20-by-30
     * corner piece fills the four corners. A 3-pixel-wide strip runs down both sides.
     */
    private void drawFrame(Graphics g) {
        g.drawImage(borderImage2, screenWidth / 2 - borderImage2.getWidth() / 2, 0, 20);

        String text = "" + client.money;
        byte[] data = new byte[text.length()];
        TextRenderer.encode(text, data);
        TextRenderer.drawTextCentered(g, data, 0, text.length(), (byte) 0, 2, screenWidth / 2, 0);

        // Tiles are laid outward from the centre piece: leftward until x reaches 0, and rightward
        // until past screenWidth. A partial tile at either end falls off the screen edge.
        for (int x = screenWidth / 2 - borderImage2.getWidth() / 2; x > 0; x -= 25) {
            g.drawRegion(borderImage1, 155, 0, 25, 8, 0, x - 25, 0, 20);
        }

        for (int x = screenWidth / 2 + borderImage2.getWidth() / 2; x < screenWidth; x += 25) {
            g.drawRegion(borderImage1, 155, 0, 25, 8, 0, x, 0, 20);
        }

        // The same corner region is reused four ways by its Sprite transform: 0 is unchanged
        // (top-left), 2 is mirrored (top-right), 1 is mirrored and turned 180 degrees
        // (bottom-left), and 3 is turned 180 degrees (bottom-right). Each anchor pins the piece to
        // the matching screen corner.
        g.drawRegion(borderImage1, 0, 0, 20, 30, 0, 0, 0, 20);
        g.drawRegion(borderImage1, 0, 0, 20, 30, 2, screenWidth, 0, 24);
        g.drawRegion(borderImage1, 227, 0, 62, 8, 0, screenWidth / 2 - 31, screenHeight, 36);

        for (int x = screenWidth / 2 - 31; x > 0; x -= 25) {
            g.drawRegion(borderImage1, 155, 0, 25, 8, 0, x - 25, screenHeight, 36);
        }

        for (int x = screenWidth / 2 + 31; x < screenWidth; x += 25) {
            g.drawRegion(borderImage1, 155, 0, 25, 8, 0, x, screenHeight, 36);
        }

        g.drawRegion(borderImage1, 0, 0, 20, 30, 1, 0, screenHeight, 36);
        g.drawRegion(borderImage1, 0, 0, 20, 30, 3, screenWidth, screenHeight, 40);

        // Side strips go down 8 pixels at a time from y = 30 while a whole piece still fits above
        // screenHeight - 30. The final pair, bottom-anchored at screenHeight - 30, closes any gap
        // left.
        for (int y = 30; y + 8 < screenHeight - 30; y += 8) {
            g.drawRegion(borderImage1, 300, 0, 3, 8, 0, 0, y, 20);
            g.drawRegion(borderImage1, 300, 0, 3, 8, 0, screenWidth, y, 24);
        }

        g.drawRegion(borderImage1, 300, 0, 3, 8, 0, 0, screenHeight - 30, 36);
        g.drawRegion(borderImage1, 300, 0, 3, 8, 0, screenWidth, screenHeight - 30, 40);
    }

    /**
     * While cards are being opened, plays the flip animation over the newest open card of each
     * seat whose cardFlashFrame is set. cardSheet holds six frames across and two rows; cards
     * numbered 26 or more (suits 2 and 3) use the lower row. The frame shifts right by about a
     * sixth of a frame width for each card still closed, which is 3 - turnCount cards.
     */
    private void drawCardFlashes(Graphics g) {
        for (int player = 0; player < 8; player++) {

            if (seatSlot[player] >= 0 && cardFlashFrame[player] >= 0) {
                // Every place that starts a flip has just raised turnCount, so count - 1 indexes
                // the card that was just opened.
                int count = turnCount[player];
                int x = 0;
                int y = 0;

                switch (seatSlot[player]) {
                    case 0:
                        x = screenWidth / 3 - 5;
                        y = screenHeight - 40;
                        break;
                    case 1:
                        x = (screenWidth << 1) / 3 + 5;
                        y = screenHeight - 40;
                        break;
                    case 2:
                        x = screenWidth - 35;
                        y = (screenHeight << 1) / 3 - 40;
                        break;
                    case 3:
                        x = screenWidth - 35;
                        y = screenHeight / 3 - 40;
                        break;
                    case 4:
                        x = (screenWidth << 1) / 3 + 5;
                        y = 10;
                        break;
                    case 5:
                        x = screenWidth / 3 - 5;
                        y = 10;
                        break;
                    case 6:
                        x = 50;
                        y = screenHeight / 3 - 40;
                        break;
                    case 7:
                        x = 50;
                        y = (screenHeight << 1) / 3 - 40;
                        break;
                    default:
                        break;
                }

                if (handCards[player][count - 1] >= 26) {
                    g.drawRegion(cardSheet, cardSheet.getWidth() * cardFlashFrame[player] / 6, cardSheet.getHeight() / 2, cardSheet.getWidth() / 6, cardSheet.getHeight() / 2, 0, x - cardSheet.getWidth() * 5 / 6 / 6 + (3 - count) * cardSheet.getWidth() / 6 / 6, y, 20);
                } else {
                    g.drawRegion(cardSheet, cardSheet.getWidth() * cardFlashFrame[player] / 6, 0, cardSheet.getWidth() / 6, cardSheet.getHeight() / 2, 0, x - cardSheet.getWidth() * 5 / 6 / 6 + (3 - count) * cardSheet.getWidth() / 6 / 6, y, 20);
                }
            }
        }
    }

    /**
     * Paints back to front: background and table text, seat chips, players, cards, the flying deal
     * card, bubbles, result numbers and the border. Then come the footer labels, every open
     * overlay, notices and the top scrolling line. Later overlays cover earlier ones, so the
     * notice box and waiting panel sit on top of any menu. The footer labels sit in the three
     * spots (left, centre, right) that pointerPressed tests.
     */
    @Override
    protected final void paint(Graphics g) {
        Graphics g2;
        int row;
        int column;

        g2 = g;
        g2.setColor(0);
        g2.fillRect(0, 0, this.screenWidth, this.screenHeight);

        // The bgTile fill starts one bgTile1 width and height in from the top-left corner. The
        // bgTile1 loops below then cover all four edges, using anchor 24 (TOP | RIGHT) for the
        // right edge and 36 (BOTTOM | LEFT) for the bottom edge.
        for (column = this.bgTile1.getWidth(); column < this.screenWidth; column += this.bgTile.getWidth()) {
            for (row = this.bgTile1.getHeight(); row < this.screenHeight; row += this.bgTile.getHeight()) {
                g2.drawImage(this.bgTile, column, row, 20);
            }
        }

        for (row = 0; row < this.screenHeight; row += this.bgTile1.getHeight()) {
            g2.drawImage(this.bgTile1, 0, row, 20);
            g2.drawImage(this.bgTile1, this.screenWidth, row, 24);
        }

        for (column = 0; column < this.screenWidth; column += this.bgTile1.getWidth()) {
            g2.drawImage(this.bgTile1, column, 0, 20);
            g2.drawImage(this.bgTile1, column, this.screenHeight, 36);
        }

        g2.drawImage(this.tableLogo, this.screenWidth / 2 - this.tableLogo.getWidth() / 2, this.screenHeight / 2 - this.tableLogo.getHeight() / 2, 20);

        g2 = g;
        // Centre text shows the bet amount, the server and room numbers shown 1-based, and the
        // game mode name.
        String marker = "M: " + this.client.moneySetup;
        byte[] data = new byte[20];
        TextRenderer.encode(marker, data);
        TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight / 2 - 10);

        marker = "P: " + (this.client.server + 1) + "   B: " + (this.client.room + 1);
        TextRenderer.encode(marker, data);
        TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight / 2 - 20 - 10);

        if (this.client.gameMode == 0) {
            marker = "Nhất ăn tất";
        } else {
            marker = "Chơi chương";
        }

        TextRenderer.encode(marker, data);
        TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight / 2 + 5 + 5);

        drawSeatMarkers(g);
        drawSeats(g);
        drawCardStacks(g);

        // The flip animation is drawn only while cards are being opened.
        if (roomState == 3) {
            drawCardFlashes(g);
        }

        // The flying card is drawn only during the deal, at dealX, dealY.
        if (roomState == 1) {
            g2 = g;
            g2.drawImage(this.cardHiddenImage, this.dealX, this.dealY, 20);
        }

        drawBubbles(g);

        if (roomState == 4) {
            drawChangeDigits(g);
        }

        drawFrame(g);

        g2 = g;
        // Unread-message counter in the top-right corner, shown only while client.totalMessage is
        // above 0.
        if (this.client.totalMessage > 0) {
            g2.drawImage(this.client.messageImage, this.getWidth() - 20, 20, 24);
            marker = "(" + this.client.totalMessage + ")";
            data = new byte[marker.length()];
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 8, this.getWidth() - 20 + 2, 20);
        }

        g2 = g;
        data = new byte[20];

        int footerBtnY = this.screenHeight - 20;
        // The footer labels follow what is open, in this order: chat box, message panel, friend
        // requests, info panel, then any menu or picker. With nothing open, the labels follow
        // roomState. Touching the left label calls openMenu, the centre confirmAction and the
        // right goBack.
        if (this.chatOpen) {
            // Khi đang mở hộp nhập chat: hiện Xoá / Gửi / Đóng
            marker = "Xóa";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth - 25, footerBtnY);

            marker = "Gửi";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth / 2, footerBtnY);

            marker = "Đóng";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, 5, footerBtnY);
        } else if (this.showMessages) {
            // Khi đang xem danh sách tin nhắn: hiện Gửi / Cập nhật / Đóng
            marker = "Gửi";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth / 2, footerBtnY);

            marker = "Cập nhật";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, 5, footerBtnY);

            marker = "Đóng";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth - 25, footerBtnY);
        } else if (this.showFriendRequests) {
            // Khi đang xem yêu cầu kết bạn: hiện Đóng / Đồng ý / Từ chối
            marker = "Đóng";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth - 35, footerBtnY);

            marker = "Đồng ý";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth / 2, footerBtnY);

            marker = "Từ chối";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, 5, footerBtnY);
        } else if (this.showInfo) {
            // Khi đang xem thông tin người: hiện Đóng
            marker = "Đóng";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth - 35, footerBtnY);
        } else if (this.roomMenuIndex < 0 && this.kickIndex < 0 && this.infoIndex < 0 && this.friendPickIndex < 0 && this.betInputState < 0 && this.playerCountIndex < 0 && this.gameModeIndex < 0 && this.settingsIndex < 0) {
            // Không có menu nào đang mở: nút theo trạng thái bàn
            if (this.roomState == 1) {
                // Đang chia bài: chỉ hiện Menu
                marker = "Menu";
                TextRenderer.encode(marker, data);
                TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, 5, footerBtnY);
            } else if (this.roomState == 3) {
                // Đang đánh bài: hiện Menu / Lật bài
                marker = "Menu";
                TextRenderer.encode(marker, data);
                TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, 5, footerBtnY);

                marker = "Lật bài";
                TextRenderer.encode(marker, data);
                TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth / 2, footerBtnY);
            } else if (this.roomState == 4) {
                // Đang tính điểm/kết quả: chỉ hiện Tiếp tục
                marker = "Tiếp tục";
                TextRenderer.encode(marker, data);
                TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth / 2, footerBtnY);
            } else {
                marker = "Menu";
                TextRenderer.encode(marker, data);
                TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, 5, footerBtnY);

                if (this.client.yourID == this.client.master) {
                    // Chủ bàn: nút Bắt đầu
                    marker = "Bắt đầu";
                    TextRenderer.encode(marker, data);
                    TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth / 2, footerBtnY);
                } else if (this.readyFlags[this.client.yourID] == 1) {
                    // Thành viên đã sẵn sàng: nút Bỏ sẵn sàng
                    marker = "Bỏ sẵn sàng";
                    TextRenderer.encode(marker, data);
                    TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth / 2, footerBtnY);
                } else if (this.cursorBlink) {
                    // Thành viên chưa sẵn sàng: nút Sẵn sàng (nhấp nháy)
                    marker = "Sẵn sàng";
                    TextRenderer.encode(marker, data);
                    TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth / 2, footerBtnY);
                }
            }
        } else {
            // Khi đang mở menu: Menu bên trái, Đóng (hoặc Xoá khi đang nhập tiền cược) bên phải
            marker = "Menu";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, 5, footerBtnY);

            if (this.betInputState >= 0) {
                if (this.betInput.length() > 0) {
                    marker = "Xóa";
                    TextRenderer.encode(marker, data);
                    TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth - 25, footerBtnY);
                } else {
                    marker = "Đóng";
                    TextRenderer.encode(marker, data);
                    TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth - 35, footerBtnY);
                }
            } else {
                marker = "Đóng";
                TextRenderer.encode(marker, data);
                TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 9, this.screenWidth - 35, footerBtnY);
            }
        }

        // Banker-pick panel. It names the player whose index is masterSeat while run steps it
        // through the seats.
        if (roomState == 5) {
            g2 = g;
            g2.setColor(7931649);
            g2.fillRoundRect(this.screenWidth / 2 - 100, this.screenHeight - 50, 200, 45, 10, 10);
            g2.setColor(16633408);
            g2.drawRoundRect(this.screenWidth / 2 - 100, this.screenHeight - 50, 200, 45, 10, 10);

            marker = "Chọn ngẫu nhiên người cầm chương";
            data = new byte["Chọn ngẫu nhiên người cầm chương".length()];
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextCentered(g2, data, 0, data.length, (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 40);

            marker = "" + this.client.listUser[this.masterSeat];
            data = new byte[marker.length()];
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextCentered(g2, data, 0, data.length, (byte) 0, 0 + this.masterSeat % 11, this.screenWidth / 2, this.screenHeight - 25);
        }

        // The one-line table chat bar appears as soon as anything is typed, except while a panel
        // that has its own text area is open.
        if (chatInput.length() > 0 && !chatOpen && !showFriendRequests && !showInfo && !showMessages) {
            g2 = g;
            g2.setColor(3211264);
            g2.fillRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 15, 10, 10);
            g2.setColor(16777215);
            g2.drawRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 15, 10, 10);
            g2.setColor(16777215);

            data = new byte[this.chatInput.length()];
            TextRenderer.encode(this.chatInput, data);
            TextRenderer.drawTextAt(g2, data, 0, this.chatInput.length(), (byte) 0, 8, 10, this.screenHeight - 40);

            if (this.cursorBlink) {
                // The caret stands chatInputPixels to the right of the text start, which is 10
                // pixels in from the screen edge.
                g2.drawLine(this.chatInputPixels + 10, this.screenHeight - 40 + 2, this.chatInputPixels + 10, this.screenHeight - 40 + 3 + 10);
            }
        }

        if (roomMenuIndex >= 0) {
            drawMainMenu(g);
        }
        if (kickIndex >= 0) {
            drawKickMenu(g);
        }
        if (infoIndex >= 0) {
            drawPlayerMenu(g);
        }

        // Info panel: shows infoName, the name sent with the request, beside the client's level,
        // experience, money, win, lose and exit fields.
        if (showInfo) {
            g2 = g;
            g2.setColor(7931649);
            g2.fillRoundRect(30, this.screenHeight - 30 - 140, this.screenWidth - 60, 150, 20, 20);
            g2.setColor(16633408);
            g2.drawRoundRect(30, this.screenHeight - 30 - 140, this.screenWidth - 60, 150, 20, 20);

            marker = "THÔNG TIN NGƯỜI CHƠI";
            data = new byte[50];
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 30 - 135);

            g2.setColor(65535);
            g2.drawLine(30, this.screenHeight - 30 - 120, this.screenWidth - 35, this.screenHeight - 30 - 120);

            marker = "Tên: " + this.infoName;
            data = new byte[20];
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 5);

            marker = "Cấp độ: " + this.client.level;
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 20);

            marker = "Kinh nghiệm: " + this.client.experience;
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 35);

            marker = "Tiền: " + this.client.moneyInfo + " Đ";
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 50);

            marker = "Thắng: " + this.client.win;
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 65);

            marker = "Thua: " + this.client.lose;
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 80);

            marker = "Bỏ cuộc: " + this.client.exit;
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g2, data, 0, marker.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 95);
        }

        if (friendPickIndex >= 0) {
            drawFriendPicker(g);
        }
        if (showFriendRequests) {
            drawFriendRequests(g);
        }
        if (showMessages) {
            drawMessagePanel(g);
        }

        if (chatOpen) {
            g2 = g;
            g2.setColor(9044739);
            g2.fillRoundRect(30, this.screenHeight - 50, this.screenWidth - 60, 15, 7, 7);
            g2.setColor(462989);
            g2.drawRoundRect(30, this.screenHeight - 50, this.screenWidth - 60, 15, 7, 7);

            data = new byte[this.chatInput.length()];
            TextRenderer.encode(this.chatInput, data);
            TextRenderer.drawTextAt(g2, data, 0, this.chatInput.length(), (byte) 0, 10, 32, this.screenHeight - 50);

            g2.setColor(16776960);
            if (this.cursorBlink) {
                g2.drawLine(this.chatInputPixels + 32, this.screenHeight - 50 + 2, this.chatInputPixels + 32, this.screenHeight - 50 + 3 + 10);
            }
        }

        if (settingsIndex >= 0) {
            drawBetMenu(g);
        }
        if (playerCountIndex >= 0) {
            drawPlayerCountMenu(g);
        }

        if (betInputState >= 0) {
            g2 = g;
            g2.setColor(7931649);
            g2.fillRoundRect(this.screenWidth / 2 - 50, this.screenHeight - 70, 100, 40, 10, 10);
            g2.setColor(16633408);
            g2.drawRoundRect(this.screenWidth / 2 - 50, this.screenHeight - 70, 100, 40, 10, 10);

            marker = "Đặt tiền cược";
            data = new byte["Đặt tiền cược".length()];
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextCentered(g2, data, 0, marker.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 68);

            g2.setColor(16777215);
            g2.fillRoundRect(this.screenWidth / 2 - 40, this.screenHeight - 53, 80, 17, 5, 5);
            g2.setColor(0);
            g2.drawRoundRect(this.screenWidth / 2 - 40, this.screenHeight - 53, 80, 17, 5, 5);

            TextRenderer.encode(this.betInput, data);
            TextRenderer.drawTextCentered(g2, data, 0, this.betInput.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 52);

            // The bet caret shows on ticks 4 to 7 of every 8. It moves 3 pixels right of centre
            // per typed digit, because the text itself is centred.
            if (this.frameTick % 8 >= 4) {
                g2.drawLine(this.screenWidth / 2 + this.betInput.length() * 3, this.screenHeight - 50, this.screenWidth / 2 + this.betInput.length() * 3, this.screenHeight - 50 + 12);
            }
        }

        if (gameModeIndex >= 0) {
            drawGameModeMenu(g);
        }

        // Waiting panel, shown while a request is out. It plays a 7-frame loading strip, one frame
        // per tick.
        if (roomState == 2) {
            g2 = g;
            g2.setColor(7931649);
            g2.fillRoundRect(this.screenWidth / 2 - 60, this.screenHeight - 50, 120, 45, 10, 10);
            g2.setColor(16633408);
            g2.drawRoundRect(this.screenWidth / 2 - 60, this.screenHeight - 50, 120, 45, 10, 10);

            marker = "Xin chờ";
            data = new byte["Xin chờ".length()];
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextCentered(g2, data, 0, data.length, (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 25);
            g2.drawRegion(this.loadingImage, (this.frameTick % 7) * this.loadingImage.getWidth() / 7, 0, this.loadingImage.getWidth() / 7, this.loadingImage.getHeight(), 0, this.getWidth() / 2 - 8, this.getHeight() - 40, 20);
        }

        // A non-empty client.notice covers the footer with the message and an OK bar.
        // confirmAction clears it before handling anything else.
        if (client.notice.length() > 0) {
            g.setColor(7931649);
            g.fillRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
            g.setColor(16037469);
            g.drawRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);

            marker = this.client.notice;
            data = new byte[this.client.notice.length()];
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextCentered(g, data, 0, marker.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 35 - 2);

            g.setColor(16777215);
            g.fillRect(8, this.screenHeight - 18, this.screenWidth - 15, 13);

            marker = "OK";
            data = new byte["OK".length()];
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextCentered(g, data, 0, marker.length(), (byte) 0, 10, this.screenWidth / 2, this.screenHeight - 19 - 2);
        }

        // The client's game notice scrolls across the top until run has counted three passes.
        // After that, the sumKB figure and the rules marquee take its place.
        if (client.gameNoticeCount < 3) {
            data = new byte[this.client.gameNotice.length()];
            TextRenderer.encode(this.client.gameNotice, data);
            TextRenderer.drawTextAt(g, data, 0, data.length, (byte) 0, 9, this.client.gameNoticePos, 5);
        } else {
            marker = "" + client.sumKB + " KB";
            data = new byte[marker.length()];
            TextRenderer.encode(marker, data);
            TextRenderer.drawTextAt(g, data, 0, marker.length(), (byte) 0, 9, screenWidth - 30, 5);
            data = new byte[rulesNotice.length()];
            TextRenderer.encode(rulesNotice, data);
            TextRenderer.drawTextAt(g, data, 0, rulesNotice.length(), (byte) 0, 9, marqueeX, 5);
        }
    }

    /**
     * Counts occupied seats, meaning names longer than one character, and gives each a screen
     * position relative to the local player: position = (index - yourID) mod 8. With yourID 3,
     * index 5 gets position 2 and index 1 gets 1 + 8 - 3 = 6.
     */
    private void assignSeats() {
        this.seatCount = 0;
        int index = 0;

        while (index < 8) {
            if (this.client.listUser[index].length() > 1) {
                if (index >= this.client.yourID) {
                    this.seatSlot[index] = index - this.client.yourID;
                } else {
                    this.seatSlot[index] = index + 8 - this.client.yourID;
                }
                this.seatCount++;
            } else {
                this.seatSlot[index] = -1;
            }
            index++;
        }
    }

    /**
     * Sets seatX, seatY to the landing point of a dealt card for the given player's screen
     * position. An empty seat (-1) leaves the previous values in place.
     */
    private void placeSeat(int slot) {
        switch (seatSlot[slot]) {
            case 0:
                seatX = screenWidth / 3 - 25;
                seatY = screenHeight - 40;
                return;
            case 1:
                seatX = (screenWidth << 1) / 3 - 25;
                seatY = screenHeight - 40;
                return;
            case 2:
                seatX = screenWidth - 35 - 25;
                seatY = (screenHeight << 1) / 3 - 40;
                return;
            case 3:
                seatX = screenWidth - 35 - 25;
                seatY = screenHeight / 3 - 40;
                return;
            case 4:
                seatX = (screenWidth << 1) / 3 - 25;
                seatY = 20;
                return;
            case 5:
                seatX = screenWidth / 3 - 25;
                seatY = 20;
                return;
            case 6:
                seatX = -15;
                seatY = screenHeight / 3 - 40;
                return;
            case 7:
                seatX = -15;
                seatY = (screenHeight << 1) / 3 - 40;
                return;
            default:
                return;
        }
    }

    /**
     * Game loop. Every 50 ms it advances the counters and marquees, steps the card flips, sends
     * the periodic packet, handles at most one pending server command from client.checkdata, ages
     * chat bubbles, blinks the carets and steps the current state's animation, then repaints. It
     * ends only when stopped is set.
     */
    @Override
    public final void run() {
        while (!this.stopped) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.frameTick++;
            // The top notice moves 3 pixels per tick. Each time it passes -800 it restarts at x =
            // 400 and counts one pass; after three passes paint switches to the rules marquee.
            if (this.client.gameNoticeCount < 3) {
                this.client.gameNoticePos -= 3;
                if (this.client.gameNoticePos < -800) {
                    this.client.gameNoticePos = 400;
                    this.client.gameNoticeCount++;
                }
            }

            this.marqueeX -= 3;
            if (this.marqueeX < -500) {
                this.marqueeX = getWidth();
            }

            for (int i = 0; i < 8; i++) {
                // Flip frames advance every other tick from 0 to 3, then return to -1, so one flip
                // takes about 400 ms.
                if (this.seatSlot[i] >= 0 && this.cardFlashFrame[i] >= 0 && this.frameTick % 2 == 0) {
                    this.cardFlashFrame[i]++;
                    if (this.cardFlashFrame[i] > 3) {
                        this.cardFlashFrame[i] = -1;
                    }
                }
            }

            // Every 100 ticks (5 seconds) the loop runs the garbage collector, sends packet C and
            // restarts frameTick at 0.
            if (this.frameTick == 100) {
                Runtime.getRuntime().gc();
                sendPacket("C");
                this.frameTick = 0;
            }

            // A command is handled only while needsRedraw is set, and the else-if chain handles
            // one command per tick. Most branches clear command so the command runs once; SE stops
            // this loop instead.
            if (this.client.checkdata != null && this.client.checkdata.needsRedraw) {
                // The account was logged in elsewhere: set the notice, end this loop and hand over
                // to client.Login().
                if (this.client.checkdata.command.compareTo("KILL") == 0) {
                    this.client.checkdata.command = "";
                    this.client.notice = "Tài khoản được đăng nhập từ máy khác";
                    this.stopped = true;
                    this.client.Login();
                } else if (this.client.checkdata.command.compareTo("CHAT") == 0) {
                    this.client.checkdata.command = "";
                    this.chatSender = this.client.checkdata.chatIndex;
                    this.bubbleTexts[this.chatSender] = this.client.checkdata.chatText;
                    this.bubbleTimers[this.chatSender] = 0;
                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("MS") == 0) {
                    this.client.checkdata.command = "";
                    this.client.moneySetup = this.client.checkdata.msValue;
                    this.roomState = 0;
                    this.previousState = this.roomState;
                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("LF") == 0) {
                    this.showMessages = true;

                    for (int i = 0; i < this.client.sumUserSend; i++) {
                        this.messageCursor[i] = 0;
                        this.messageScroll[i] = 0;
                    }

                    this.chatFriend = 0;
                    this.messageTop = 0;
                    this.client.checkdata.command = "";
                    this.roomState = this.previousState;
                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("MF") == 0) {
                    this.client.checkdata.command = "";
                    this.roomState = this.previousState;
                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("RMF") == 0) {
                    this.client.checkdata.command = "";
                    this.showFriendRequests = true;
                    this.requestIndex = 0;
                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("I") == 0) {
                    this.client.checkdata.command = "";
                    this.showInfo = true;
                    this.roomState = this.previousState;
                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("RS3") == 0) {
                    this.client.checkdata.command = "";
                    this.playerTotal = this.seatCount;

                    for (int i = 0; i < 8; i++) {
                        this.seatBetSide[i] = this.client.checkdata.rsValues[i];
                        this.seatMultiplier[i] = this.client.checkdata.rsCounts[i];
                    }

                    for (int i = 0; i < 8; i++) {
                        if (this.client.gameMode == 0) {
                            if (this.seatBetSide[i] == 0 && this.client.gameMode == 0) {
                                if (this.seatMultiplier[i] == 10) {
                                    this.stake = this.client.moneySetup << 1;
                                } else {
                                    this.stake = this.client.moneySetup;
                                }
                            }
                        } else {
                            this.stake = this.client.moneySetup;
                        }
                    }

                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("KICK") == 0 && this.roomState == 0) {
                    this.client.checkdata.command = "";
                    this.client.notice = "Bạn bị kick bởi chủ bàn";
                    this.repaint();
                    this.sendPacket("RRO|");
                    this.previousState = this.roomState;
                    this.roomState = 2;
                } else if (this.client.checkdata.command.compareTo("SE") == 0) {
                    this.client.loginRoom();
                    this.stopped = true;
                } else if (this.client.checkdata.command.compareTo("OP") == 0) {
                    int opValue = this.client.checkdata.opValue;
                    this.client.checkdata.command = "";
                    if (this.turnCount[opValue] < 3) {
                        this.turnCount[opValue]++;
                        this.cardFlashFrame[opValue] = 0;
                        this.finishRound();
                    }
                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("S3C") == 0) {
                    this.client.checkdata.command = "";

                    for (int i = 0; i < 8; i++) {
                        if (this.seatSlot[i] >= 0) {
                            System.arraycopy(this.client.checkdata.slotTable[i], 0, this.handCards[i], 0, 3);
                        }
                    }

                    this.dealX = this.screenWidth / 2 - 25;
                    this.dealY = this.screenHeight / 2 - 35;
                    this.dealStep = 0;
                    this.focusSeat = this.client.yourID;
                    this.placeSeat(this.focusSeat);

                    for (int i = 0; i < 8; i++) {
                        this.readyFlags[i] = 0;
                    }

                    if (this.client.gameMode != 0 && this.client.keyRoom < 0) {
                        this.roomState = 5;
                        this.dealFrames = 0;
                    } else {
                        this.roomState = 1;
                    }

                    this.previousState = this.roomState;
                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("MO") == 0) {
                    this.client.checkdata.command = "";
                    System.arraycopy(this.client.checkdata.extraValues, 0, this.seatMoney, 0, 8);
                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("RE") == 0) {
                    this.client.checkdata.command = "";
                    this.roomState = this.previousState;
                    this.readyCount = 0;

                    for (int i = 0; i < this.client.checkdata.kCount; i++) {
                        if (this.client.checkdata.selectedIds[i] >= 0) {
                            this.readyFlags[i] = this.client.checkdata.selectedIds[i];
                            if (this.readyFlags[i] > 0) {
                                this.readyCount++;
                            }

                            this.client.checkdata.selectedIds[i] = -1;
                        }
                    }

                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("RO") == 0) {
                    if (this.roomState == 3) {
                        for (int i = 0; i < 8; i++) {
                            if (this.client.listUser[i].length() > 1 && this.client.checkdata.slotNames[i].length() <= 1) {
                                this.handCount[i] = 3;
                                this.turnCount[i] = 3;
                            }
                        }
                    } else {
                        for (int i = 0; i < 8; i++) {
                            this.client.listUser[i] = "";
                            this.client.listUser[i] = this.client.checkdata.slotNames[i];
                            if (this.client.listUser[i].compareTo(this.client.username) == 0) {
                                this.client.yourID = i;
                            }
                        }

                        this.client.master = this.client.checkdata.roomCount;
                        this.assignSeats();
                        if (this.client.keyRoom >= 0 && this.seatSlot[this.client.keyRoom] < 0) {
                            this.client.keyRoom = -1;
                        }
                    }

                    this.client.checkdata.command = "";
                    this.repaint();
                } else if (this.client.checkdata.command.compareTo("INFO") == 0) {
                    this.client.checkdata.command = "";
                } else if (this.client.checkdata.command.compareTo("RE") == 0) {
                    this.client.checkdata.command = "";
                    this.readyCount = 0;

                    for (int i = 0; i < this.client.checkdata.kCount; i++) {
                        if (this.client.checkdata.selectedIds[i] >= 0) {
                            this.readyFlags[i] = this.client.checkdata.selectedIds[i];
                            if (this.readyFlags[i] > 0) {
                                this.readyCount++;
                            }

                            this.client.checkdata.selectedIds[i] = -1;
                        }
                    }

                    this.repaint();
                }
            }

            for (int i = 0; i < 8; i++) {
                if (this.bubbleTimers[i] >= 0) {
                    this.bubbleTimers[i]++;
                    if (this.bubbleTimers[i] == 80) {
                        this.bubbleTimers[i] = -1;
                        this.bubbleTexts[i] = "";
                    }
                }
            }

            if (this.frameTick % 4 == 0) {
                this.cursorBlink = !this.cursorBlink;
            }

            switch (this.roomState) {
                case 1:
                    // Animate the dealt card towards the current seat
                    this.dealStep++;
                    // Each tick moves the card further than the last, by dealStep tenths of the
                    // centre-to-seat distance. For a 100-pixel distance the steps are 10, 20, 30
                    // pixels and so on.
                    this.dealX += (this.seatX - (this.screenWidth / 2 - 25)) * this.dealStep / 10;
                    this.dealY += (this.seatY - (this.screenHeight / 2 - 35)) * this.dealStep / 10;
                    this.repaint();
                    // After 8 ticks the card lands. The focus seat gains a card, and focus moves
                    // to the next occupied player index, wrapping at 8. Cards go round in turn, so
                    // a new focus seat already holding 3 means every seat is full and opening
                    // starts. Two players take 6 landings, 48 ticks.
                    if (this.dealStep == 8) {
                        this.dealStep = 0;
                        this.handCount[this.focusSeat]++;

                        for (int i = this.focusSeat + 1; i < 8 + this.focusSeat; i++) {
                            if (this.seatSlot[i % 8] >= 0) {
                                this.focusSeat = i % 8;
                                break;
                            }
                        }

                        this.placeSeat(this.focusSeat);
                        this.dealX = this.screenWidth / 2 - 25;
                        this.dealY = this.screenHeight / 2 - 35;
                        if (this.handCount[this.focusSeat] == 3) {
                            this.roomState = 3;
                            this.previousState = this.roomState;
                        }

                        this.repaint();
                    }
                    break;
                case 4:
                    if (this.resultOffset < 20) {
                        this.resultOffset++;
                    }

                    this.repaint();
                    break;
                case 5:
                    // Cycle through the seats before settling on the banker
                    this.dealFrames++;
                    // Every 10 ticks masterSeat moves to the next occupied player index. After 50
                    // ticks it settles on client.keyRoom and dealing begins. The inner loop needs
                    // at least one occupied seat in order to stop.
                    if (this.frameTick % 10 == 0) {
                        this.masterSeat++;

                        while (this.seatSlot[this.masterSeat % 8] < 0) {
                            this.masterSeat++;
                        }
                    }

                    this.masterSeat %= 8;
                    if (this.dealFrames >= 50) {
                        this.masterSeat = this.client.keyRoom;
                        this.roomState = 1;
                        this.previousState = this.roomState;
                    }

                    this.repaint();
                    break;
                default:
                    break;
            }

            repaint();
        }
    }

    /**
     * Ends the round once every occupied seat has all 3 cards open, and moves to the results
     * state. In mode 0 each collecting seat gains stake * (playerTotal - 1) less 5 percent, and
     * every other seat loses stake. In mode 1 each non-banker settles with the banker, whose total
     * changeAmount is applied at the end. client.money follows the local seat, and only the master
     * sends FN|.
     */
    private void finishRound() {
        int i;
        boolean completed;
        completed = true;
        // Any occupied seat with a closed card means the round goes on, and nothing changes.
        for (i = 0; i < 8; i++) {
            if (seatSlot[i] >= 0 && turnCount[i] < 3) {
                completed = false;
                break;
            }
        }
        if (completed) {
            this.roomState = 4;
            this.previousState = this.roomState;
            if (this.client.gameMode == 0) {
                for (i = 0; i < 8; i++) {
                    if (seatSlot[i] >= 0) {
                        if (seatBetSide[i] == 0) {
                            this.seatMoney[i] = this.seatMoney[i] + this.stake * (this.playerTotal - 1) * 95 / 100;
                        } else {
                            this.seatMoney[i] = this.seatMoney[i] - this.stake;
                        }
                        if (i == this.client.yourID) {
                            this.client.money = this.seatMoney[i];
                        }
                    }
                }
            } else {
                this.changeAmount = 0;
                int i1 = 0;
                // Mode 1 example with stake 1000 and a banker whose value is not 10: a collecting
                // seat with value 10 gains 1900 while the banker's total drops 2000, and a paying
                // seat loses 1000 while the banker's total rises 1000.
                for (i = 0; i < 8; ) {
                    if(seatSlot[i] >= 0 && client.keyRoom != i) {
                        if(seatBetSide[i] == 0) {
                            if(seatMultiplier[i] == 10) {
                                seatMoney[i] = seatMoney[i] + (stake << 1) * 95 / 100;
                                changeAmount = changeAmount - (stake << 1);
                            } else {
                                seatMoney[i] = seatMoney[i] + stake * 95 / 100;
                                changeAmount -= stake;
                            }
                        } else
                        if(seatMultiplier[client.keyRoom] == 10) {
                            seatMoney[i] -= stake << 1;
                            changeAmount += stake << 1;
                        } else {
                            seatMoney[i] -= stake;
                            changeAmount += stake;
                        }
                        if(i == client.yourID)
                            client.money = seatMoney[i];
                    }
                    i1++;
                    i = i1;
                }

                // The banker keeps 95 percent of a net gain but takes a net loss in full: +1000
                // becomes +950, while -1000 stays -1000.
                if (this.changeAmount > 0) {
                    this.seatMoney[this.client.keyRoom] = this.seatMoney[this.client.keyRoom] + this.changeAmount * 95 / 100;
                } else {
                    this.seatMoney[this.client.keyRoom] = this.seatMoney[this.client.keyRoom] + this.changeAmount;
                }
                if (this.client.keyRoom == this.client.yourID) {
                    this.client.money = this.seatMoney[this.client.yourID];
                }
            }
            if (this.client.yourID == this.client.master) {
                sendPacket("FN|");
            }

            // resultOffset restarts at 0 so the numbers rise from the seat again.
            readyCount = 0;
            resultOffset = 0;
        }
    }

    /**
     * All outgoing traffic goes through client.writerThread.send as plain text such as RE|1 or
     * KICK|name.
     */
    private void sendPacket(String packet) {
        this.client.writerThread.send(packet);
    }

    /**
     * Handles the confirm key and the centre touch by running the first matching case in a fixed
     * order. The order is: dismiss a notice, ignore the deal, leave the results, the info panel
     * (nothing), accept a friend request, then the open menu, picker or settings box. Next come
     * the message panel, sending typed table chat and opening cards. Last comes start for the
     * master or a ready toggle for other players.
     */
    private void confirmAction() {
        if (client.notice.length() > 0) {
            // Only the connection-error notice leads back to login; any other notice is simply
            // cleared.
            if (client.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                client.Login();
                stopped = true;
            }
            client.notice = "";
            repaint();
            return;
        }
        int i;
        boolean flag1;
        if (roomState == 1) {
            return;
        }
        if (client.notice.length() > 0) {
            client.notice = "";
            repaint();
            return;
        }
        // Leaving the results screen clears every hand and returns to the lobby. It then reloads
        // names, the local index, master and seat positions from the last room data, and drops the
        // banker if its seat is now empty.
        if (roomState == 4) {
            resultOffset = 0;
            for (i = 0; i < 8; i++) {
                handCount[i] = 0;
                turnCount[i] = 0;
            }

            roomState = 0;
            previousState = roomState;
            for (i = 0; i < 8; i++) {
                client.listUser[i] = "";
                client.listUser[i] = client.checkdata.slotNames[i];
                if (client.listUser[i].compareTo(client.username) == 0) {
                    client.yourID = i;
                }
            }

            client.master = client.checkdata.roomCount;
            assignSeats();
            if (client.keyRoom >= 0 && seatSlot[client.keyRoom] < 0) {
                client.keyRoom = -1;
            }
            repaint();
            return;
        }
        if (showInfo) {
            return;
        } else if (showFriendRequests) {
            // Accept sends RMF|1|name for the highlighted request, then removes it by shifting the
            // later requests up. The selection stays on the same row unless that row was the last,
            // and the panel closes when no requests remain.
            sendPacket("RMF|1|" + client.friendRequest[requestIndex]);
            for (i = requestIndex; i < client.sumFriendRequest - 1; i++) {
                client.friendRequest[i] = client.friendRequest[i + 1];
            }

            client.sumFriendRequest--;
            if (requestIndex >= client.sumFriendRequest) {
                requestIndex--;
            }
            if (requestIndex < 0) {
                requestIndex = 0;
            }
            if (client.sumFriendRequest == 0) {
                showFriendRequests = false;
            }
            repaint();
            return;
        } else if (roomMenuIndex >= 0) {
            switch (roomMenuIndex) {
                // Leave the table: sends RRO| and waits for the reply.
                case 0:
                    if (actionAllowed) {
                        actionAllowed = false;
                        sendPacket("RRO|");
                        previousState = roomState;
                        roomState = 2;
                        actionAllowed = true;
                    }
                    break;
                // The info list holds every seated player, the local one included.
                case 1:
                    roomMenuIndex = -1;
                    infoIndex = 0;
                    listSize = 0;
                    for (i = 0; i < 8; i++) {
                        if (client.listUser[i].length() > 1) {
                            listNames[listSize] = client.listUser[i];
                            listSize++;
                        }
                    }
                    break;
                // Mailbox: clears the unread count and sends LF|. The LF reply in run opens the
                // panel.
                case 2:
                    roomMenuIndex = -1;
                    client.totalMessage = 0;
                    sendPacket("LF|");
                    previousState = roomState;
                    roomState = 2;
                    repaint();
                    break;
                // The add-friend list leaves out the local player, and the picker opens only if
                // someone else is seated.
                case 3:
                    roomMenuIndex = -1;
                    listSize = 0;

                    // Xây dựng danh sách player
                    for (i = 0; i < 8; i++) {
                        if (client.listUser[i].length() > 1 && i != client.yourID) {
                            listNames[listSize] = client.listUser[i];
                            listSize++;
                        }
                    }

                    if (listSize > 0) {
                        friendPickIndex = 0;
                    }
                    repaint();
                    break;
                // The kick list holds the other seated players, and the picker opens only when
                // there is at least one.
                case 4:
                    // Xây dựng danh sách người chơi có thể kick
                    roomMenuIndex = -1;
                    listSize = 0;
                    i = 0;
                    do {
                        if (i >= 8) {
                            break;
                        }

                        if (i != client.yourID && client.listUser[i].length() > 1) {
                            listNames[listSize] = client.listUser[i];
                            listSize++;
                        }
                        i++;
                    } while (true);

                    if (listSize > 0) {
                        kickIndex = 0;
                    }
                    break;
                // Settings, reachable only from the six-row menu shown to the master in the lobby.
                case 5:
                    roomMenuIndex = -1;
                    settingsIndex = 0;
                    repaint();
                    break;
                default:
                    break;
            }
            repaint();
            return;
        } else if (kickIndex >= 0) {
            // Kick, info and add-friend each send the chosen name (KICK|, I| or MF|), close the
            // picker and wait for the reply.
            if (actionAllowed) {
                actionAllowed = false;
                sendPacket("KICK|" + listNames[kickIndex]);
                kickIndex = -1;
                previousState = roomState;
                roomState = 2;
                repaint();
                actionAllowed = true;
            }
            return;
        } else if (infoIndex >= 0) {
            if (actionAllowed) {
                actionAllowed = false;
                sendPacket("I|" + listNames[infoIndex]);
                infoName = listNames[infoIndex];
                infoIndex = -1;
                previousState = roomState;
                roomState = 2;
                repaint();
                actionAllowed = true;
            }
            return;
        } else if (friendPickIndex >= 0) {
            if (actionAllowed) {
                actionAllowed = false;
                sendPacket("MF|" + listNames[friendPickIndex]);
                friendPickIndex = -1;
                previousState = roomState;
                roomState = 2;
                repaint();
                actionAllowed = true;
            }
            return;
        } else if (settingsIndex >= 0) {
            // Each settings row closes this menu and opens its own box or list; the bet box starts
            // empty.
            switch (settingsIndex) {
                case 0:
                    settingsIndex = -1;
                    betInputState = 0;
                    betInput = "";
                    repaint();
                    return;
                case 1:
                    settingsIndex = -1;
                    playerCountIndex = 0;
                    repaint();
                    return;
                case 2:
                    settingsIndex = -1;
                    gameModeIndex = 0;
                    repaint();
                    break;
                default:
                    break;
            }
            return;
        } else if (playerCountIndex >= 0) {
            // The player count is sent as the row number plus 2, so row 0 sends SU|2.
            if (actionAllowed) {
                actionAllowed = false;
                sendPacket("SU|" + (playerCountIndex + 2));
                playerCountIndex = -1;
                repaint();
                actionAllowed = true;
            }
            return;
        } else if (betInputState >= 0) {
            // An empty box just closes. Otherwise the bet must be at most a fifth of the player's
            // money, so betting 200 needs at least 1000. A bet that passes is sent as typed with
            // MS|.
            betInputState = -1;
            if (betInput.length() == 0) {
                repaint();
                return;
            }
            i = 0;
            try {
                i = Integer.parseInt(betInput);
            } catch (Exception exception) {
            }

            if (i * 5 <= client.money) {
                if (betInput.length() > 0 && actionAllowed) {
                    actionAllowed = false;
                    sendPacket("MS|" + betInput);
                    previousState = roomState;
                    roomState = 2;
                    actionAllowed = true;
                }

            } else {
                client.notice = "Tiền của bạn phải gấp 5 lần tiền cược";
            }
            repaint();
            return;
        } else if (gameModeIndex >= 0) {
            // The mode is applied locally at once and sent as GM|0 or GM|1, without entering the
            // waiting state.
            sendPacket("GM|" + gameModeIndex);
            client.gameMode = gameModeIndex;
            gameModeIndex = -1;
            repaint();
            return;
        }
        if (showMessages) {
            // Send the typed message to the selected conversation
            if (chatOpen && chatFriend > 0 && client.userSend[chatFriend - 1].compareTo("admin") != 0 && chatInput.length() > 0) {
                // The own message is stored with a leading '|', which drawMessagePanel uses to
                // colour it as sent. Conversations with the user named admin cannot be replied to.
                client.message[chatFriend - 1][client.sumMessage[chatFriend - 1]] = "|" + chatInput;
                client.sumMessage[chatFriend - 1]++;
                sendPacket("SMS|" + client.userSend[chatFriend - 1] + "|" + chatInput);
            }

            // On the friend list: open (or create) the conversation with the selected friend
            if (chatFriend == 0) {
                flag1 = false;
                if (client.sumFriends == 0) {
                    return;
                }

                // An existing conversation with the highlighted friend is reused. Otherwise a new
                // one is appended at the end and selected.
                for (i = 0; i < client.sumUserSend; i++) {
                    if (client.listFriends[friendCursor].compareTo(client.userSend[i]) == 0) {
                        flag1 = true;
                        chatFriend = i + 1;
                        break;
                    }
                }

                if (!flag1) {
                    client.userSend[client.sumUserSend] = client.listFriends[friendCursor];
                    client.sumUserSend++;
                    chatFriend = client.sumUserSend;
                    messageCursor[chatFriend - 1] = 0;
                }
                chatOpen = true;
            }
            chatInput = "";
            chatInputPixels = 0;
            repaint();
            return;
        } else if (chatInput.length() > 0) {
            // Table chat is sent as CHAT| and shown at once in the local player's own bubble.
            if (actionAllowed) {
                actionAllowed = false;
                sendPacket("CHAT|" + chatInput);
                bubbleTexts[client.yourID] = chatInput;
                bubbleTimers[client.yourID] = 0;
                repaint();
                chatInput = "";
                chatInputPixels = 0;
                repaint();
                actionAllowed = true;
            }
            return;
        }
        if (roomState == 3) {
            // While the local player still has a closed card, one more card opens for every seat
            // that has one, and each of those starts its flip. finishRound then checks whether the
            // round is over.
            if (turnCount[client.yourID] < 3) {
                for (i = 0; i < 8; i++) {
                    if (seatSlot[i] >= 0 && turnCount[i] < 3) {
                        turnCount[i]++;
                        cardFlashFrame[i] = 0;
                    }

                }

                finishRound();
                repaint();
            }
            return;
        }
        if (client.master == client.yourID) {
            // The master may start only with money of at least five times the bet, at least two
            // seated players and every other player ready. i stays 1 only when no other seated
            // player has a flag of 0.
            if (client.moneySetup * 5 > client.money) {
                client.notice = "Tiền của bạn phải gấp 5 lần tiền cược";
                repaint();
                return;
            }
            i = 1;
            seatCount = 0;
            for (int j = 0; j < 8; j++) {
                if (client.listUser[j].length() > 1) {
                    seatCount++;
                    if (j != client.yourID && readyFlags[j] == 0) {
                        i = 0;
                    }
                }
            }

            if (i != 0 && seatCount > 1) {
                if (actionAllowed) {
                    actionAllowed = false;
                    sendPacket("RE|1");
                    previousState = roomState;
                    roomState = 2;
                    actionAllowed = true;
                }
            } else {
                client.notice = "Người chơi chưa sẵn sàng";
                repaint();
            }
            return;
        }
        // Other players toggle ready, sending RE|0 when already ready and RE|1 otherwise, under
        // the same five-times money rule.
        if (client.moneySetup * 5 <= client.money) {
            if (actionAllowed) {
                actionAllowed = false;
                if (readyFlags[client.yourID] == 1) {
                    sendPacket("RE|0");
                } else {
                    sendPacket("RE|1");
                }
                previousState = roomState;
                roomState = 2;
                actionAllowed = true;
            }
        } else {
            client.notice = "Tiền của bạn phải gấp 5 lần tiền cược";

            repaint();
        }
    }

    /**
     * Handles the back key and the right touch. It does nothing during the deal or results.
     * Otherwise it closes the first open menu, picker or panel in a fixed order, deletes one typed
     * chat character, shortens or closes the bet box, or closes the player-count or mode list.
     * Closing the message panel from the friend-list tab also zeroes the unread count and every
     * conversation's message count.
     */
    private void goBack() {
        int i;
        if (roomState == 1) {
            return;
        }
        if (roomState == 4) {
            return;
        }
        if (roomMenuIndex >= 0) {
            roomMenuIndex = -1;
            repaint();
            return;
        }
        if (kickIndex >= 0) {
            kickIndex = -1;
            repaint();
            return;
        }
        if (infoIndex >= 0) {
            infoIndex = -1;
            repaint();
            return;
        }
        if (friendPickIndex >= 0) {
            friendPickIndex = -1;
            repaint();
            return;
        }
        if (showInfo) {
            showInfo = false;
            repaint();
            return;
        }
        if (showFriendRequests) {
            showFriendRequests = false;
            repaint();
            return;
        }
        if (showMessages && chatFriend == 0) {
            showMessages = false;
            client.totalMessage = 0;
            for (i = 0; i < client.sumUserSend; i++) {
                client.sumMessage[i] = 0;
            }

            client.sumUserSend = 0;
            repaint();
            return;
        }
        if (settingsIndex >= 0) {
            settingsIndex = -1;
            repaint();
            return;
        }
        if (chatInput.length() > 0) {
            if (chatInput.length() > 0) {
                // The removed character's width is subtracted so that chatInputPixels still
                // matches the text and the caret steps back with it.
                byte abyte0[] = new byte[("" + chatInput.charAt(chatInput.length() - 1)).length()];
                TextRenderer.encode("" + chatInput.charAt(chatInput.length() - 1), abyte0);
                chatInputPixels = chatInputPixels - TextRenderer.textWidth(abyte0, 0, 1, (byte) 0);
                chatInput = chatInput.substring(0, chatInput.length() - 1);
            }
            repaint();
            return;
        }
        if (betInputState >= 0) {
            if (betInput.length() > 0) {
                betInput = betInput.substring(0, betInput.length() - 1);
            } else {
                betInputState = -1;
            }

            repaint();
            return;
        }
        if (playerCountIndex >= 0) {
            playerCountIndex = -1;
            repaint();
            return;
        }
        if (gameModeIndex >= 0) {
            gameModeIndex = -1;
            repaint();
            return;
        }
    }

    /**
     * Handles the menu key and the left touch. It does nothing in results or while the info picker
     * is open. Otherwise it closes an open menu or picker, rejects the highlighted friend request
     * (RMF|0), deletes the selected conversation, or refreshes the mailbox (LF|) from the
     * friend-list tab. Failing those, it closes the settings, bet or player-count box, sets the
     * mode list back to row 0, or opens the main menu on row 0.
     */
    private void openMenu() {
        if (roomState == 4) {
            return;
        }
        if (infoIndex >= 0) {
            return;
        }
        if (roomMenuIndex >= 0) {
            roomMenuIndex = -1;
            repaint();
            return;
        }
        if (kickIndex >= 0) {
            kickIndex = -1;
            repaint();
            return;
        }
        if (infoIndex >= 0) {
            infoIndex = -1;
            repaint();
            return;
        }
        if (friendPickIndex >= 0) {
            friendPickIndex = -1;
            repaint();
            return;
        }
        int i;
        if (showFriendRequests) {
            sendPacket("RMF|0");
            for (i = requestIndex; i < client.sumFriendRequest - 1; i++) {
                client.friendRequest[i] = client.friendRequest[i + 1];
            }

            client.sumFriendRequest--;
            if (requestIndex >= client.sumFriendRequest) {
                requestIndex--;
            }
            if (requestIndex < 0) {
                requestIndex = 0;
            }
            if (client.sumFriendRequest == 0) {
                showFriendRequests = false;
            }
            repaint();
            return;
        }
        if (chatOpen) {
            // Delete the selected conversation
            chatInput = "";
            chatInputPixels = 0;
            // Later conversations move down one place along with their counts and messages.
            // chatFriend then points at the next conversation, or at the previous one if the last
            // was deleted, and chat closes when none remain.
            for (i = chatFriend - 1; i < client.sumUserSend - 1; i++) {
                client.userSend[i] = client.userSend[i + 1];
                client.sumMessage[i] = client.sumMessage[i + 1];

                System.arraycopy(client.message[i + 1], 0, client.message[i], 0, client.sumMessage[i]);
            }

            client.sumMessage[client.sumUserSend - 1] = 0;
            client.sumUserSend--;
            if (chatFriend > client.sumUserSend) {
                chatFriend = client.sumUserSend;
            }
            if (chatFriend == 0) {
                chatOpen = false;
            }
            repaint();
            return;
        }
        if (showMessages && chatFriend == 0) {
            sendPacket("LF|");
            previousState = roomState;
            roomState = 2;
            repaint();
            return;
        }
        if (settingsIndex >= 0) {
            settingsIndex = -1;
            repaint();
            return;
        }
        if (betInputState >= 0) {
            betInputState = -1;
            repaint();
            return;
        }
        if (playerCountIndex >= 0) {
            playerCountIndex = -1;
            repaint();
            return;
        }
        if (gameModeIndex >= 0) {
            gameModeIndex = 0;
            repaint();
            return;
        } else {
            roomMenuIndex = 0;
            repaint();
            return;
        }
    }

    /**
     * Selects the tab to the left in the message panel, stopping at the friend list (0). The first
     * visible tab follows the selection, and chat mode is on whenever a conversation tab is
     * selected.
     */
    private void moveLeft() {
        if (showMessages) {
            if (chatFriend > 0) {
                chatFriend--;
            }
            if (chatFriend < messageTop) {
                messageTop = chatFriend;
            }
            if (chatFriend > 0) {
                chatOpen = true;
            } else {
                chatOpen = false;
            }
        }
    }

    /**
     * Selects the next tab, up to the last conversation. When the selection runs past the visible
     * tabs it becomes the first tab shown: with 5 tabs per page, moving from tab 4 to tab 5 sets
     * messageTop to 5.
     */
    private void moveRight() {
        if (showMessages) {
            if (chatFriend < client.sumUserSend) {
                chatFriend++;
            }
            if (chatFriend >= messageTop + friendPageSize) {
                messageTop = chatFriend;
            }
            if (chatFriend > 0) {
                chatOpen = true;
            } else {
                chatOpen = false;
            }
        }
    }

    /**
     * Moves the selection up in whatever is open, checked in a fixed order. Menus and pickers wrap
     * by adding size - 1 modulo the size, so row 0 of 6 goes to row 5. The request list and the
     * message panel lists stop at the top, and the two-row mode list simply toggles.
     */
    private void moveUp() {

        if (roomMenuIndex >= 0) {
            if (client.master == client.yourID && roomState == 0) {
                roomMenuIndex = (roomMenuIndex + 5) % 6;      // menu đầy đủ 6 mục
            } else {
                roomMenuIndex = (roomMenuIndex + 3) % 4;      // 4 mục (ẩn Kick và Cài đặt)
            }
            repaint();
            return;
        }
        if (kickIndex >= 0) {
            kickIndex = (kickIndex + listSize - 1) % listSize;
            repaint();
            return;
        }
        if (infoIndex >= 0) {
            infoIndex = (infoIndex + listSize - 1) % listSize;
            repaint();
            return;
        }
        if (friendPickIndex >= 0) {
            friendPickIndex = (friendPickIndex + listSize - 1) % listSize;
            repaint();
            return;
        }
        if (showFriendRequests) {
            if (requestIndex > 0) {
                requestIndex--;
            }

            repaint();
            return;
        }
        if (showMessages) {
            // On the friend list the cursor stops at 0 and pulls friendScroll up with it. In a
            // conversation, that conversation's messageCursor moves instead.
            if (chatFriend == 0) {
                if (friendCursor > 0) {
                    friendCursor--;
                    if (friendCursor < friendScroll) {
                        friendScroll = friendCursor;
                    }
                }
            } else if (messageCursor[chatFriend - 1] > 0) {
                messageCursor[chatFriend - 1]--;
                if (messageCursor[chatFriend - 1] < messageScroll[chatFriend - 1]) {
                    messageScroll[chatFriend - 1] = messageCursor[chatFriend - 1];
                }
            }
            repaint();
            return;
        }
        if (settingsIndex >= 0) {
            settingsIndex = (settingsIndex + 2) % 3;
            repaint();
            return;
        }
        if (playerCountIndex >= 0) {
            playerCountIndex = (playerCountIndex + 6) % 7;
            repaint();
            return;
        }
        if (gameModeIndex >= 0) {
            gameModeIndex = 1 - gameModeIndex;
            repaint();
        }
    }

    /**
     * Mirror of moveUp: menus wrap by adding 1 modulo the size, the request list stops at the last
     * request, and list cursors stop at their last entry while pushing the scroll down.
     */
    private void moveDown() {

        if (roomMenuIndex >= 0) {

            if (client.master == client.yourID && roomState == 0) {
                roomMenuIndex = (roomMenuIndex + 1) % 6;
            } else {
                roomMenuIndex = (roomMenuIndex + 1) % 4;
            }
            repaint();
            return;
        }
        if (kickIndex >= 0) {
            kickIndex = (kickIndex + 1) % listSize;
            repaint();
            return;
        }
        if (infoIndex >= 0) {
            infoIndex = (infoIndex + 1) % listSize;
            repaint();
            return;
        }
        if (friendPickIndex >= 0) {
            friendPickIndex = (friendPickIndex + 1) % listSize;
            repaint();
            return;
        }
        if (showFriendRequests && requestIndex < client.sumFriendRequest - 1) {

            requestIndex++;
            repaint();
            return;
        }
        if (showMessages) {
            if (chatFriend == 0) {
                if (friendCursor < client.sumFriends - 1) {
                    friendCursor++;
                    // The friend list scrolls one row once the cursor passes friendScroll +
                    // friendVisibleRows. With 11 visible rows from row 0, that happens when the
                    // cursor reaches 12.
                    if (friendCursor > friendScroll + friendVisibleRows) {

                        friendScroll++;
                    }
                }
            } else if (messageCursor[chatFriend - 1] < client.sumMessage[chatFriend - 1] - 1) {

                messageCursor[chatFriend - 1]++;

                if (messageCursor[chatFriend - 1] >= messageScroll[chatFriend - 1] + messageVisibleRows) {
                    messageScroll[chatFriend - 1]++;
                }
            }

            repaint();
            return;
        }
        if (settingsIndex >= 0) {

            settingsIndex = (settingsIndex + 1) % 3;
            repaint();
            return;
        }
        if (playerCountIndex >= 0) {
            playerCountIndex = (playerCountIndex + 1) % 7;
            repaint();
            return;
        }
        if (gameModeIndex >= 0) {
            gameModeIndex = 1 - gameModeIndex;
            repaint();
        }
    }

    // Hit test against a rectangle; the height argument is ignored and the box is always 20 pixels tall.
    private static boolean contains(int cx, int cy,
                                    int rx, int ry, int width, int height) {
        // Edges do not count. For rx 0 and width 50, x must be 1 to 48, and y must be ry + 1 to ry
        // + 18.
        if (cx <= rx || cx >= rx + width - 1) {
            return false;
        }
        if (cy <= ry || cy >= ry + 20 - 1) {
            return false;
        }
        return true;
    }

    /**
     * Touches are checked in order. A main-menu row (110 pixels wide) selects and confirms that
     * row. Next, the left, right and centre footer spots call openMenu, goBack and confirmAction.
     * Anything else starts a drag. On a 240-pixel screen the spots cover x 1 to 48, 191 to 238 and
     * 96 to 143, with y from screenHeight - 19 to screenHeight - 2. Touches do not check
     * actionAllowed or roomState.
     */
    @Override
    protected final void pointerPressed(int x, int y) {

        super.pointerPressed(x, y);

        // Touch control cho các menu
        if (roomMenuIndex >= 0) {
            // Touch rows are 20 pixels apart, the same rows drawMainMenu draws.
            int menuItemCount = client.master == client.yourID && roomState == 0 ? 6 : 4;
            for (int i = 0; i < menuItemCount; i++) {
                if (contains(x, y, 0, screenHeight - 20 - menuItemCount * 20 + i * 20, 110, 20)) {
                    roomMenuIndex = i;
                    confirmAction();  // kích hoạt mục menu
                    return;
                }
            }
        }

        if (contains(x, y, 0, screenHeight - 20, 50, 20)) {
            openMenu();  // Nút Menu
            return;
        }
        if (contains(x, y, screenWidth - 50, screenHeight - 20, 50, 20)) {
            goBack();  // Nút Đóng
            return;
        }

        // Touch control để xác nhận
        if (contains(x, y, screenWidth / 2 - 25, screenHeight - 20, 50, 20)) {
            confirmAction();
            return;
        }

        // Bắt đầu kéo - ghi nhận vị trí ban đầu
        dragging = true;
        pressX = x;
        pressY = y;
    }

    /**
     * Turns a drag into one move call by its larger component. Rightward movement gives moveRight
     * and leftward gives moveLeft, unless the vertical distance is larger, which gives moveDown or
     * moveUp. Pressing at (100, 100) and releasing at (90, 140) moves 10 left but 40 down, so
     * moveDown runs. Releasing at the press point moves nothing.
     */
    @Override
    protected final void pointerReleased(int x, int y) {
        int direction = 0;

        super.pointerReleased(x, y);

        // Kết thúc kéo - xác định hướng di chuyển
        if (dragging) {
            dragging = false;

            int dragDistance = 0;

            // Equal x counts as leftward with distance 0, so a purely vertical drag is decided by
            // the vertical test alone.
            if (x > pressX) {
                dragDistance = x - pressX;
            } else {
                dragDistance = pressX - x;
                direction = 1;
            }

            if (y > pressY) {
                int temp = y - pressY;
                if (temp > dragDistance) {
                    dragDistance = temp;
                    direction = 2;
                }
            } else {
                int temp = pressY - y;
                if (temp > dragDistance) {
                    dragDistance = pressY - y;
                    direction = 3;
                }
            }

            if (dragDistance > 0) {
                switch (direction) {
                    case 0:
                        moveRight();
                        break;
                    case 1:
                        moveLeft();
                        break;
                    case 2:
                        moveDown();
                        break;
                    case 3:
                        moveUp();
                        break;
                    default:
                        break;
                }
            }
            repaint();
        }

    }

    /**
     * Maps key codes to actions: -5 and 10 confirm, -7 goes back, -6 opens the menu, -1 and -2
     * move up and down, and -4 moves right. -3 reaches moveLeft after the switch. Any other key
     * types into the bet box when it is open, or into chatInput otherwise.
     */
    @Override
    protected final void keyPressed(int keyCode) {
        // Soft keys fall through to the next case when their action is not allowed
        switch (keyCode) {
            case -5:
            case 10:
                if (actionAllowed) {
                    confirmAction();
                    return;
                }
            case -7:
                if (roomState != 2 && actionAllowed) {
                    goBack();
                    return;
                }
            case -6:
                if (roomState != 2 && actionAllowed) {
                    openMenu();
                    return;
                }
            case -1:
                if (roomState != 2 && actionAllowed) {
                    moveUp();
                    return;
                }
            case -2:
                if (roomState != 2 && actionAllowed) {
                    moveDown();
                    return;
                }
                // A blocked key from -5 down to -2 falls through to this break, so it also reaches
                // moveLeft, which acts only while the message panel is open.
                break;
            case -4:
                moveRight();
                return;
            case -3:
                break;
            default:
                // Bet digits: input stops once the text is longer than 5 characters, so at most 6
                // are kept. In qwerty mode the key code itself is the character; otherwise
                // Choibai.textBox.handleKey turns the key into currentChar. Only the digits 0 to 9
                // are added.
                if (betInputState >= 0) {
                    if (Choibai.textBox.qwertyMode) {
                        if (betInput.length() > 5) {
                            return;
                        }
                        switch (keyCode) {
                            case '0':
                                betInput = betInput + "0";
                                break;
                            case '1':
                                betInput = betInput + "1";
                                break;
                            case '2':
                                betInput = betInput + "2";
                                break;
                            case '3':
                                betInput = betInput + "3";
                                break;
                            case '4':
                                betInput = betInput + "4";
                                break;
                            case '5':
                                betInput = betInput + "5";
                                break;
                            case '6':
                                betInput = betInput + "6";
                                break;
                            case '7':
                                betInput = betInput + "7";
                                break;
                            case '8':
                                betInput = betInput + "8";
                                break;
                            case '9':
                                betInput = betInput + "9";
                                break;
                            default:
                                break;
                        }

                        repaint();
                    } else {
                        if (betInput.length() > 5) {
                            return;
                        }
                        Choibai.textBox.handleKey(keyCode);

                        switch (Choibai.textBox.currentChar) {
                            case '0':
                                betInput = betInput + "0";
                                break;
                            case '1':
                                betInput = betInput + "1";
                                break;
                            case '2':
                                betInput = betInput + "2";
                                break;
                            case '3':
                                betInput = betInput + "3";
                                break;
                            case '4':
                                betInput = betInput + "4";
                                break;
                            case '5':
                                betInput = betInput + "5";
                                break;
                            case '6':
                                betInput = betInput + "6";
                                break;
                            case '7':
                                betInput = betInput + "7";
                                break;
                            case '8':
                                betInput = betInput + "8";
                                break;
                            case '9':
                                betInput = betInput + "9";
                                break;
                            default:
                                break;
                        }

                        repaint();

                    }
                } else {
                    // Chat text stops growing at 31 characters, or at 25 while a private
                    // conversation is open.
                    if (chatInput.length() > 30) {
                        return;
                    }
                    if (chatOpen && chatInput.length() >= 25) {
                        return;
                    }
                    Choibai.textBox.handleKey(keyCode);
                    // pendingChar is reset to '|' after every key. Before that reset, a
                    // pendingChar other than '|' appends currentChar as a new character. A
                    // pendingChar of '|' with a currentChar other than '|' replaces the last
                    // character instead. chatInputPixels follows each added or removed character.
                    if (Choibai.textBox.pendingChar != '|') {
                        chatInput = chatInput + Choibai.textBox.currentChar;
                        byte abyte0[] = new byte[("" + Choibai.textBox.currentChar).length()];
                        TextRenderer.encode("" + Choibai.textBox.currentChar, abyte0);
                        chatInputPixels = chatInputPixels + TextRenderer.textWidth(abyte0, 0, 1, (byte) 0);
                    } else if (Choibai.textBox.currentChar != '|') {
                        // Replace the last character while cycling through a key's letters
                        if (chatInput.length() > 0) {
                            byte abyte2[] = new byte[("" + chatInput.substring(chatInput.length() - 1)).length()];
                            TextRenderer.encode("" + chatInput.substring(chatInput.length() - 1), abyte2);
                            chatInputPixels = chatInputPixels - TextRenderer.textWidth(abyte2, 0, 1, (byte) 0);
                            chatInput = chatInput.substring(0, chatInput.length() - 1);
                        }
                        chatInput = chatInput + Choibai.textBox.currentChar;
                        byte abyte1[] = new byte[("" + Choibai.textBox.currentChar).length()];
                        TextRenderer.encode("" + Choibai.textBox.currentChar, abyte1);
                        chatInputPixels = chatInputPixels + TextRenderer.textWidth(abyte1, 0, 1, (byte) 0);
                    }
                    Choibai.textBox.pendingChar = '|';
                    repaint();
                }
                return;
        }
        moveLeft();
    }
}
