/*
 * Draws and drives a scrolling city screen for a multiplayer game: a 1200 by 320 world of tiled
 * layers and fixed props, other players' avatars, the own avatar, and a stack of overlay panels
 * (main menu, friends and messages, rankings, recharge list and card input, fortune panel, number
 * ticket, on-screen keypad, notices). run() loops with a 50 ms sleep; each pass takes the server
 * reply word stored in midlet.checkdata.command, advances timers and animations, walks the avatar
 * while a direction flag is set, eases other players toward their target positions and requests a
 * repaint. Key and pointer handlers only set flags, edit input strings or send pipe-separated
 * commands through midlet.writerThread. paint reads the same fields and midlet's shared per-player
 * arrays to choose the panels and soft-key labels it draws. Each handler tests the overlay flags
 * in a fixed priority order, and paint's soft-key labels depend on that same order, so the
 * handlers and paint must change together.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas supplies paint and the key and pointer callbacks. run() is the tick loop, and it has to
 * execute on its own thread for animations and server replies to advance; it stops once finished
 * becomes true.
 */
public final class GameScreen2 extends Canvas implements Runnable
{
 
    /**
     * Shared game state: player arrays, the signed-in user, the network writer and the reply
     * holder checkdata. Every draw and handler method here reads or writes through it.
     */
    private Choibai midlet;
    /**
     * Ends the run() loop when true. It is set on exit to login, on the SHOP and GA replies that
     * switch screens, on the KILL reply, and when the connection notice is dismissed.
     */
    private boolean finished;
    /**
     * 0 means idle. 1 shows the loading box, makes keyPressed drop every key and stops run() from
     * walking the avatar. Reply handlers in run() and the connection notice in paint set it back
     * to 0.
     */
    private int loadingState;
    /**
     * Incremented once per tick and set to 0 whenever it reaches a multiple of 100, so it stays
     * within 0..99. It sets animation phases, blink timing and the card drawn in handleSelect
     * (frameCounter % 52).
     */
    private int frameCounter = 0;
    /**
     * Guards the map branch of handleSelect. It is cleared while one selection is being processed
     * and set back before the method returns, so a nested call during that window does nothing.
     */
    private boolean actionBusy;
    private Image loadingImage;
    private int screenHeight;
    private int screenWidth;
    /**
     * -1 hides the main menu. 0..9 is the highlighted row; moveCursorUp and moveCursorDown wrap it
     * modulo 10.
     */
    private int menuSelection;
    /**
     * Exactly one of these rank flags, or rankType, is normally set by a reply in run(). While any
     * is set, the cursor keys move listCursor and the right soft key closes the panel.
     */
    private boolean showRankTop;
    private boolean showRankRich;
    /**
     * -1 means no per-game rank panel. Values 0, 1 and 2 come from the TPHOM, TTLEN and TBACAY
     * replies, and paint passes rankType + 4 to drawRankPanel to pick titles 4..6.
     */
    private int rankType;
    private boolean showRankKill;
    private boolean showRankBet;
    /**
     * Index of the highlighted rank row. listOffset is the first row drawn and visibleRows is how
     * many 40-pixel rows fit. The cursor stays within listOffset..listOffset + visibleRows - 1.
     */
    private int listCursor;
    private int listOffset;
    private int visibleRows;
    /**
     * Top-left corner of the view in world pixels. Every world object is drawn at its world
     * position minus this offset, and the walk methods keep it clamped to 0..worldWidth -
     * screenWidth horizontally and 0..worldHeight - screenHeight vertically.
     */
    private int cameraX;
    private int cameraY;
    private int worldWidth;
    private int worldHeight;
    /**
     * Builds the four TiledLayer instances for the map; the constructor calls it once.
     */
    private MapLayers2 mapLoader;
    private TiledLayer treeLayer;
    private TiledLayer groundLayer;
    private TiledLayer roadLayer;
    private TiledLayer cloudLayer;
    private Image houseImage;
    private Image treeImage;
    private Image bushImage;
    private Image palmImage;
    private Image casinoImage;
    private Image tienlenImage;
    private Image bacayImage;
    private Image fashionImage;
    private Image lampPostImage;
    private Image trafficLightImage;
    private Image quickImage;
    private Image fastFoodImage;
    private Image busStopImage;
    private Image sidewalkImage;
    private Image car1Image;
    private Image car2Image;
    private Image car3Image;
    private Image car4Image;
    private Image car5Image;
    private Image trieuPhuImage;
    private Image tienlenMienNamImage;
    /**
     * World x positions of the five cars. Each tick moves every car 5 pixels left, and a car that
     * passes -150 reappears at worldWidth.
     */
    private int bgX0;
    private int bgX1;
    private int bgX2;
    private int bgX3;
    private int bgX4;
    /**
     * Column index into the own avatar's 14-frame clothes and hair strips. Frames 0..3 walk down,
     * 4..7 walk up, 8..11 walk sideways, and 12 and 13 are the two idle frames.
     */
    private int avatarFrame;
    /**
     * The same frame index per other player, indexed like midlet's per-player arrays;
     * updatePlayers advances it.
     */
    private int[] userFrames;
    /**
     * Walking flags. While a flag is set and nothing is loading, run() calls the matching walk
     * method every tick. keyReleased clears a flag and reports the final position.
     */
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean downPressed;
    private boolean upPressed;
    /**
     * The friends tab scrolls with friendScroll (first row shown) and friendSelected (highlighted
     * row). friendRows is the number of 20-pixel rows that fit.
     */
    private int friendScroll;
    private int friendSelected;
    private int friendRows;
    /**
     * True while a conversation tab (selectedUserSend > 0) is chosen inside the message panel. It
     * changes what typing, select and the soft keys do.
     */
    private boolean chatSendOpen;
    /**
     * Per-conversation cursor and scroll, indexed by selectedUserSend - 1. drawFriendsPanel
     * recomputes the scroll on every paint.
     */
    private int[] messageCursors;
    private int[] messageScrolls;
    private int messageRows;
    /**
     * 0 selects the friends tab. A value k from 1 up to midlet.sumUserSend selects conversation k
     * - 1 in midlet.userSend and midlet.message.
     */
    private int selectedUserSend;
    /**
     * userSendOffset is the first tab drawn and userSendCols is how many 40-pixel tabs fit.
     */
    private int userSendOffset;
    private int userSendCols;
    /**
     * Single text buffer shared by the map chat line, the message panel, the fortune name field
     * and the feedback text. Which use it serves depends on the overlay flags when a key arrives.
     */
    private String inputText;
    /**
     * Text of the own speech bubble. run() clears it 80 ticks after bubbleTimer is set to 0.
     */
    private String bubbleText;
    /**
     * Toggled every 10 ticks. It blinks text cursors and moves the door arrow markers by 5 pixels.
     */
    private boolean cursorBlink;
    /**
     * Pixel width of inputText, built by adding or subtracting TextRenderer.measureText of each
     * character typed or deleted. It places the text cursor and scrolls the map input line.
     */
    private int inputCursorX;
    private boolean inMessages;
    private Image offlineImage;
    private Image onlineImage;
    /**
     * Per-player tick counters for received chat bubbles. -1 means idle; the COM reply sets one to
     * 0, and at 80 the bubble text in midlet.chatReceive is cleared.
     */
    private int[] chatTimers;
    private int bubbleTimer;
    private Image currentImage;
    private int skyX2;
    private int skyX3;
    /**
     * Height of the black bars painted from the top and the bottom edge. It starts at half the
     * screen height and shrinks by 10 per tick, so the scene opens from the middle.
     */
    private int darkenHeight;
    private boolean showUserInfo;
    private Image menuSelImage;
    private Image menuImage;
    private Image skyImage;
    /**
     * Player-name picker filled by menu entry 6. cardSelected is -1 while the picker is closed,
     * and cardNames holds at most 12 names.
     */
    private int cardCount;
    private String[] cardNames;
    private int cardSelected;
    /**
     * requestSelected is the highlighted friend request; it is kept within 0..sumFriendRequest - 1
     * after removals.
     */
    private boolean showFriendRequests;
    private int requestSelected;
    /**
     * Recharge list: rechargeSelected indexes midlet's SMS arrays, and rechargeScroll with
     * rechargeRows (6) sets the visible window.
     */
    private boolean showRecharge;
    private int rechargeSelected;
    /**
     * Digits typed for the card number and serial. keyPressed stops appending once a field is
     * longer than 18 characters.
     */
    private String cardNumber;
    private String cardSerialNo;
    private boolean showSmsInput;
    private int rechargeScroll;
    private int rechargeRows;
    /**
     * Ticker text at the top of the screen. noticeX moves 3 pixels left each tick; below -500 it
     * resets and the text is cleared, so each message scrolls past once.
     */
    private String noticeText;
    private int noticeX;
    /**
     * 0 edits cardNumber, 1 edits cardSerialNo; the up and down keys flip it.
     */
    private int cardFieldIndex;
    /**
     * Set by menu entry 7, so the next select with text sends it as an ERROR report instead of a
     * chat line. It also lifts the 31-character limit on that text.
     */
    private boolean feedbackMode;
    private Image bvtpImage;
    private Image caoThu1Image;
    private Image caoThu2Image;
    private Image caoThu3Image;
    /**
     * Number of main menu rows. drawMenuList sets it and pointerPressed uses it to hit-test rows.
     */
    private int menuCount;
    /**
     * Pointer press point, remembered until pointerReleased turns the movement into walking or a
     * list step.
     */
    private boolean dragging;
    private int dragStartX;
    private int dragStartY;
    /**
     * Walk steps left from a map drag. Each walk call decrements its counter, and when it reaches
     * 0 the call fires a synthetic keyReleased so the move is reported.
     */
    private int holdRightTicks;
    private int holdLeftTicks;
    private int holdUpTicks;
    private int holdDownTicks;
    /**
     * The on-screen keypad is drawn keypadY pixels above the bottom edge plus its 90-pixel height.
     */
    private boolean keypadOpen;
    private int keypadY = 45;
    private Image keyboardImage;
    private Image masterImage1;
    private Image masterImage2;
    /**
     * Fortune panel state: -1 closed, 0 choosing an option, 1 drawing a card or typing a name, 2
     * waiting for or showing the drawn card, 3 reading the wrapped reply text.
     */
    private int gambleMode;
    /**
     * Number of entries in gambleOptions. gambleSelection indexes them: 0 is the card draw and 1
     * is the name entry.
     */
    private int gambleOptionCount = 2;
    private int gambleSelection;
    private Image masterCurrentImage;
    /**
     * Scratch string for panel labels; it is encoded into textBuffer right before drawing.
     */
    private String tempText;
    /**
     * Card index 0..51, with suit = card / 13 and rank = card % 13. drawCard decodes it the same
     * way.
     */
    private int drawnCard;
    /**
     * Wrapping state for the reply text: lineBuffer holds the encoded bytes being measured,
     * wrappedLines holds up to 100 lines, lineCount how many are filled, and lineScroll the
     * vertical scroll in pixels.
     */
    private byte[] lineBuffer;
    private int lineCount;
    private String[] wrappedLines;
    private int lineScroll;
    /**
     * Set when the BB1 reply arrives. In mode 3 it switches from the waiting screen to the
     * scrolled text.
     */
    private boolean gambleStarted;
    /**
     * -1 hides the action bar. Otherwise it is the highlighted icon, cycling modulo
     * actionMenuSize, so only the first two actionNames entries are reachable.
     */
    private int actionMenuIndex;
    private int actionMenuSize = 2;
    private Image menuIconImage;
    private String[] actionNames = {
        "H\u00f4n", "\u0110\u00e1nh nhau", "B\u00ecnh t\u01b0\u1edbi", "R\u00ecu", "H\u1ea1t gi\u1ed1ng", "Th\u00fang", "Cu\u1ed1c chim", "B\u00faa"
    };
    /**
     * Action chosen on the second select: 0 calls kissNearest, 1 calls killNearest.
     */
    private int actionIndex;
 
    private Image kissImage;
    /**
     * Per-step x and y offsets of the floating image drawn above a player. Both are indexed by the
     * counter that run() advances from 0 to 15, and kissDy is also indexed by the counter itself
     * for the "+1 Exp" label.
     */
    private int[] kissDx = {
        0, -1, -2, -2, -1, 0, 1, 2, 3, 2, 
        2, 1, 1, 0, 0, 1, 1, 0, 0, 1, 
        1
    };
    private int[] kissDy = {
        0, -1, -2, -3, -4, -5, -5, -6, -7, -8, 
        -8, -9, -9, -10, -10, -11, -11
    };
    private Image eyeKissImage;
    private Image cardBackImage;
    private Image cardRankImage;
    private Image cardSuitImage;
    private Image cardFaceImage;
    private Image cardDealImage;
    /**
     * Number-ticket panel: lotoNumber takes at most 2 digits, lotoBet at most 6, and numberField
     * selects which one receives keys.
     */
    private boolean numberPanelOpen;
    private String lotoNumber;
    private String lotoBet;
    private Image lotoImage;
    /**
     * Bubble text drawn near the ticket stand while animTick is below 100. animTick cycles 0..199,
     * so the bubble shows for half of each 200-tick cycle.
     */
    private String introText = "V\u00e9 s\u1ed1 \u0111\u00e2y";
    private int animTick = 0;
    private int numberField;
    private String[] gambleOptions = {
        "B\u00f3i b\u00e0i", "Ng\u00e0y may m\u1eafn"
    };
    /**
     * Keypad cell labels indexed row * 4 + col. Index 10 closes the keypad and index 11 deletes,
     * in both drawKeypad and pointerPressed.
     */
    private String[] keypadLetters = {
        ".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " ", 
        "", ""
    };
    private String[] keypadDigits = {
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", 
        "OK", "DEL"
    };
    /**
     * 30-byte scratch buffer for keypad and fortune labels; strings drawn through it must encode
     * to no more than 30 bytes.
     */
    private byte[] textBuffer;

    public GameScreen2(Choibai choibai)
    {
        int i;
        // Asks for a garbage collection before the many images below are loaded.
        Runtime.getRuntime().gc();
        midlet = choibai;
        // No other players until the server sends them, so the player loops in paint and
        // updatePlayers start empty.
        midlet.sumUser = 0;
        // Clears any reply left over from the previous screen so run() does not act on it.
        midlet.checkdata.command = "";
       
        // Full-screen mode comes before loadImages and the size reads below, because both use
        // getWidth and getHeight.
        setFullScreenMode(true);
        loadImages();
        finished = false;
        gambleStarted = false;
        gambleMode = -1;
        gambleSelection = 0;
        drawnCard = 0;
        // Capacity for the fortune reply text; the BB1 wrapper in run() writes into it without a
        // bound check.
        wrappedLines = new String[100];
        keypadY = 45;
        textBuffer = new byte[30];
        keypadOpen = false;
        holdRightTicks = 0;
        holdLeftTicks = 0;
        holdUpTicks = 0;
        holdDownTicks = 0;
        dragging = false;
        rechargeScroll = 0;
        rechargeRows = 6;
        showSmsInput = false;
        cardNames = new String[12];
        cardCount = 0;
        cardSelected = -1;
        showFriendRequests = false;
        showRecharge = false;
        rechargeSelected = 0;
        requestSelected = 0;
        rankType = -1;
    
        // Starts as true so the first select passes the guard in handleSelect.
        actionBusy = true;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // Rank rows that fit between a 60-pixel header and a 20-pixel soft-key bar, 40 pixels
        // each. Example: a 320-pixel screen gives (320 - 80) / 40 = 6.
        visibleRows = (screenHeight - 60 - 20) / 40;
        listCursor = 0;
        listOffset = 0;
        menuSelection = -1;
        showRankTop = false;
        showRankRich = false;
        showRankKill = false;
        showRankBet = false;
        worldWidth = 1200;
        worldHeight = 320;
        cameraX = 0;
        cameraY = worldHeight - screenHeight;
        if (cameraY < 0)
        {
            cameraY = 0;
        }
        mapLoader = new MapLayers2();
        try
        {
            // Each getter can throw IOException. On failure every later layer also stays null,
            // because the remaining calls are skipped.
            treeLayer = mapLoader.treeLayer();
            roadLayer = mapLoader.roadLayer();
            groundLayer = mapLoader.groundLayer();
            cloudLayer = mapLoader.cloudLayer();
        }
        catch (IOException ioexception)
        {
            // If loading fails, the layers stay null. paint then throws, and its catch-all handler
            // skips the rest of that frame.
            ioexception.printStackTrace();
        }
        // Start positions of the five cars. run() moves them left from here.
        bgX0 = 100;
        bgX1 = 250;
        bgX2 = 350;
        bgX3 = 600;
        bgX4 = 700;
        // Idle frame 12, the same frame keyReleased restores.
        avatarFrame = 12;
        userFrames = new int[15];
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        // Centres the view on the avatar, then clamps it to the world. Example on a 240-pixel wide
        // screen: yourPosX 100 gives 100 - 10 - 120 = -30, clamped to 0; yourPosX 1150 gives 1020,
        // clamped to 1200 - 240 = 960.
        cameraX = midlet.yourPosX - 10 - getWidth() / 2;
        cameraY = midlet.yourPosY - 20 - getHeight() / 2;
        if (cameraY < 0)
        {
            cameraY = 0;
        }
        // On a screen at least as tall as the world, worldHeight - getHeight() is 0 or negative,
        // so cameraY ends at that value and the view does not scroll vertically.
        if (cameraY > worldHeight - getHeight())
        {
            cameraY = worldHeight - getHeight();
        }
        if (cameraX < 0)
        {
            cameraX = 0;
        }
        if (cameraX > worldWidth - getWidth())
        {
            cameraX = worldWidth - getWidth();
        }
        inMessages = false;
        cursorBlink = true;
        // Friend rows of 20 pixels below a 60-pixel header with a 40-pixel margin. Example: height
        // 320 gives 220 / 20 = 11.
        friendRows = (screenHeight - 60 - 40) / 20;
        // Message rows of 15 pixels. Example: height 320 gives (320 - 110) / 15 = 14.
        messageRows = (screenHeight - 80 - 30) / 15;
        chatSendOpen = false;
        // Conversation tabs are 40 pixels wide inside a 30-pixel margin on each side. Example:
        // width 240 gives 180 / 40 + 1 = 5 tabs.
        userSendCols = (getWidth() - 60) / 40 + 1;
        messageCursors = new int[20];
        messageScrolls = new int[20];
        inputText = "";
        inputCursorX = 0;
        // midlet's per-player arrays have 15 slots. Slot 10 of userkiss and userkill is also read
        // for the own avatar in drawMyPlayer.
        for (i = 0; i < 15; i++)
        {
            midlet.chatReceive[i] = "";
        }
        chatTimers = new int[15];
        // -1 marks an idle timer; only 0 or above is advanced by run().
        for (i = 0; i < 15; i++)
        {
            chatTimers[i] = -1;
        }
        bubbleTimer = -1;
        bubbleText = "";
        skyX2 = 500;
        skyX3 = 900;
        // The bars start by covering the whole screen: each covers half the height, one from the
        // top and one from the bottom.
        darkenHeight = screenHeight / 2;
        showUserInfo = false;
        menuCount = 10;
        for (i = 0; i < 15; i++)
        {
            midlet.booUser[i] = false;
        }
        // Sets idle frames for the players currently counted in midlet.sumUser.
        initAnimFrames();
        actionMenuIndex = -1;
        numberPanelOpen = false;
        numberField = 0;
    }
 
    /**
     * Resets per-player effects and the ticker, sets a version ticker when the client and server
     * versions differ, then loads every image. loadImage returns null for a missing file without
     * throwing; only the stream-based keyboard image can throw here.
     */
    private void loadImages()
    {
        for (int i = 0; i < 15; i++)
        {
            // -1 means no kiss or kill animation; run() only advances values of 0 or more.
            midlet.userkiss[i] = -1;
            midlet.userkill[i] = -1;
        }
        midlet.notice = "";
        noticeText = "";
        // The ticker starts just beyond the right edge and scrolls in from there.
        noticeX = getWidth();
        // compareTo returns 0 only for equal strings, so any difference between the two version
        // strings produces the ticker text.
        if (midlet.version.compareTo(midlet.serverVersion) != 0)
        {
            noticeText = new StringBuffer(
                "YoCity \u0111\u00E3 c\u00F3 phi\u00EAn b\u1EA3n m\u1EDBi ").append(
                midlet.serverVersion).append(". B\u1EA1n h\u00E3y v\u00E0o Menu \u0111\u1EC3 update Game").
                toString();
        }
        // Starts idle so keys are accepted at once.
        loadingState = 0;
        feedbackMode = false;
        try
        {
            kissImage = loadImage("/item/kiss.png");
            eyeKissImage = loadImage("/item/eyekiss.png");
            menuSelImage = loadImage("/m1.png");
            menuImage = loadImage("/m2.png");
            loadingImage = loadImage("/loading.png");
            houseImage = loadImage("/house1.png");
            loadImage("/house1.png");
            loadImage("/house1.png");
            treeImage = loadImage("/tree1.png");
            bushImage = loadImage("/tree4.png");
            palmImage = loadImage("/tree5.png");
            casinoImage = loadImage("/casino.png");
            tienlenImage = loadImage("/tienlen.png");
            tienlenMienNamImage = loadImage("/tienlenmiennam.png");
            bacayImage = loadImage("/bacay.png");
            trieuPhuImage = loadImage("/trieuphu.png");
            fashionImage = loadImage("/fashion.png");
            lampPostImage = loadImage("/lamppost.png");
            trafficLightImage = loadImage("/traficlight.png");
            quickImage = loadImage("/quick.png");
            fastFoodImage = loadImage("/fastfood.png");
            busStopImage = loadImage("/busstop.png");
            sidewalkImage = loadImage("/sidewalk.png");
            car1Image = loadImage("/car1.png");
            car2Image = loadImage("/car2.png");
            car3Image = loadImage("/car3.png");
            car4Image = loadImage("/car4.png");
            car5Image = loadImage("/car5.png");
            onlineImage = loadImage("/online.png");
            offlineImage = loadImage("/offline.png");
            currentImage = loadImage("/current.png");
            bvtpImage = loadImage("/ailatrieuphu/bvtp.png");
            caoThu1Image = loadImage("/ailatrieuphu/caothu.png");
            caoThu2Image = loadImage("/ailatrieuphu/caothu.png");
            caoThu3Image = loadImage("/ailatrieuphu/caothu.png");
            // Loaded from a stream, which can throw IOException. If it does, control jumps to the
            // catch and every image assigned after this line stays null.
            keyboardImage = Image.createImage(getClass().
                getResourceAsStream("/keyboard.png"));
            skyImage = loadImage("/sky2.png");
            masterImage1 = loadImage("/thayphan/thayboi1.png");
            masterImage2 = loadImage("/thayphan/thayboi2.png");
            masterCurrentImage = loadImage("/thayphan/current.png");
            menuIconImage = loadImage("/item/itemmenu.png");
            cardBackImage = loadImage("/card/1.png");
            cardRankImage = loadImage("/card/2.png");
            cardSuitImage = loadImage("/card/3.png");
            cardFaceImage = loadImage("/card/4.png");
            cardDealImage = loadImage("/card/5.png");
            lotoImage = loadImage("/loto/0.png");
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }
 
    /**
     * Draws one other player at world position (posX, posY): a frame from the clothes strip, the
     * hair strip over it, an optional eye overlay, the name, a speech bubble and any kiss or kill
     * trail. Each strip holds 14 equal frames, so frame f starts at f * width / 14. Example: a
     * 280-pixel strip has 20-pixel frames, and frame 12 starts at x = 240.
     */
    private void drawPlayer(Graphics graphics, int index, int posX, int posY)
    {
        // Raises the whole figure by 10 pixels; the name and effects below use the raised position
        // too.
        posY -= 10;
        // sexUser 0 selects the boy image sets. Direction 2 draws both strips with transform 2
        // (Sprite.TRANS_MIRROR), the mirrored sideways pose; other directions use transform 0.
        if (midlet.sexUser[index] == 0)
        {
            if (midlet.directionUser[index] != 2)
            {
                graphics.drawRegion(midlet.boyclothesImage[midlet.
                                    clothesUser[index]],
                                    userFrames[index] * midlet.boyclothesImage[
                                    midlet.clothesUser[index]].getWidth() / 14,
                                    0,
                                    midlet.boyclothesImage[midlet.clothesUser[
                    index]].getWidth() / 14,
                                    midlet.boyclothesImage[midlet.clothesUser[
                    index]].getHeight(), 0, posX + 1 - cameraX,
                                    posY + 8 - cameraY, 20);
                graphics.drawRegion(midlet.boyhairImage[midlet.hairUser[index]],
                                    userFrames[index] * midlet.boyhairImage[
                                    midlet.hairUser[index]].getWidth() / 14, 0,
                                    midlet.boyhairImage[midlet.hairUser[index]].
                                    getWidth() / 14,
                                    midlet.boyhairImage[midlet.hairUser[index]].
                                    getHeight(), 0, posX + 1 - cameraX,
                                    posY + 8 - cameraY, 20);
            }
            else
            {
                graphics.drawRegion(midlet.boyclothesImage[midlet.
                                    clothesUser[index]],
                                    userFrames[index] * midlet.boyclothesImage[
                                    midlet.clothesUser[index]].getWidth() / 14,
                                    0,
                                    midlet.boyclothesImage[midlet.clothesUser[
                    index]].getWidth() / 14,
                                    midlet.boyclothesImage[midlet.clothesUser[
                    index]].getHeight(), 2, posX + 1 - cameraX,
                                    posY + 8 - cameraY, 20);
                graphics.drawRegion(midlet.boyhairImage[midlet.hairUser[index]],
                                    userFrames[index] * midlet.boyhairImage[
                                    midlet.hairUser[index]].getWidth() / 14,
                                    0,
                                    midlet.boyhairImage[midlet.hairUser[index]].
                                    getWidth() / 14,
                                    midlet.boyhairImage[midlet.hairUser[index]].
                                    getHeight(), 2, posX + 1 - cameraX,
                                    posY + 8 - cameraY, 20);
            }
        }
        else if (midlet.directionUser[index] != 2)
        {
            graphics.drawRegion(midlet.girlclothesImage[midlet.clothesUser[index]
                                ],
                                userFrames[index] * midlet.girlclothesImage[midlet.
                                clothesUser[index]].getWidth() / 14, 0,
                                midlet.girlclothesImage[midlet.clothesUser[index]
                                ].getWidth() / 14,
                                midlet.girlclothesImage[midlet.clothesUser[index]
                                ].getHeight(), 0, posX + 1 - cameraX,
                                posY + 8 - cameraY, 20);
            graphics.drawRegion(midlet.girlhairImage[midlet.hairUser[index]],
                                userFrames[index] * midlet.girlhairImage[midlet.
                                hairUser[index]].getWidth() / 14, 0,
                                midlet.girlhairImage[midlet.hairUser[index]].
                                getWidth() / 14,
                                midlet.girlhairImage[midlet.hairUser[index]].
                                getHeight(), 0, posX + 1 - cameraX,
                                posY + 8 - cameraY, 20);
        }
        else
        {
            graphics.drawRegion(midlet.girlclothesImage[midlet.clothesUser[index]
                                ],
                                userFrames[index] * midlet.girlclothesImage[midlet.
                                clothesUser[index]].getWidth() / 14, 0,
                                midlet.girlclothesImage[midlet.clothesUser[index]
                                ].getWidth() / 14,
                                midlet.girlclothesImage[midlet.clothesUser[index]
                                ].getHeight(), 2, posX + 1 - cameraX,
                                posY + 8 - cameraY, 20);
            graphics.drawRegion(midlet.girlhairImage[midlet.hairUser[index]],
                                userFrames[index] * midlet.girlhairImage[midlet.
                                hairUser[index]].getWidth() / 14, 0,
                                midlet.girlhairImage[midlet.hairUser[index]].
                                getWidth() / 14,
                                midlet.girlhairImage[midlet.hairUser[index]].
                                getHeight(), 2, posX + 1 - cameraX,
                                posY + 8 - cameraY, 20);
        }
        // The eye overlay is shown while a kiss animation runs and also for the special value -10.
        // Only the two idle frames get it: frame 13 uses the right half of the image, frame 12 the
        // left half.
        if (midlet.userkiss[index] >= 0 || midlet.userkiss[index] == -10)
        {
            if (userFrames[index] == 13)
            {
                graphics.drawRegion(eyeKissImage, eyeKissImage.getWidth() / 2, 0,
                                    eyeKissImage.getWidth() / 2,
                                    eyeKissImage.getHeight(), 0,
                                    posX + 1 - cameraX + 3 + 7,
                                    posY + 8 - cameraY + 14 + 10, 20);
            }
            if (userFrames[index] == 12)
            {
                graphics.drawRegion(eyeKissImage, 0, 0,
                                    eyeKissImage.getWidth() / 2,
                                    eyeKissImage.getHeight(), 0,
                                    posX + 1 - cameraX + 3 + 7,
                                    posY + 8 - cameraY + 14 + 10, 20);
            }
        }
        // Anchor 20 used throughout is Graphics.TOP | Graphics.LEFT. The name is centred 12 pixels
        // right of posX, on the raised top line.
        String username = midlet.nameUser[index];
        // The buffer holds the name, and is reused below for "+1 Exp", which is 6 characters long.
        byte[] nameBytes = new byte[ Math.max(username.length(), 6)];
        TextRenderer.encode(username, nameBytes);
        TextRenderer.drawTextCentered(graphics, nameBytes, 0, username.length(), (byte)0, 2, posX + 12 - cameraX, posY - cameraY);
        // A non-empty chatReceive entry means a received chat line. run() empties it after 80
        // ticks.
        if (midlet.chatReceive[index].length() > 0)
        {
            drawSpeechBubble(graphics, index , true);
        }
        // The counter runs 0..15. The loop draws the steps from counter - 4 up to the counter, but
        // only once the counter reaches 4, because it stops as soon as step is negative. Example:
        // counter 6 draws steps 2 to 6.
        if (midlet.userkiss[index] >= 0)
        {
            int step = midlet.userkiss[index] - 4;
            while (step < midlet.userkiss[index] + 1 && step >= 0)
            {
                // Vertical offset for step 2: kissDy[2] = -2, times (15 - 2) = -26, / 5 = -5
                // (integer division truncates toward zero), * 5 = -25, / 3 = -8. The image is
                // drawn 8 pixels above posY + 10 in world terms.
                graphics.drawImage(kissImage, posX + kissDx[step] * 5 - cameraX,
                                   posY + kissDy[step] * (15 - step) / 5 * 5 /
                                   3 - cameraY + 10, 20);
                step++;
            }
            String expText = "+1 Exp";
            TextRenderer.encode("+1 Exp", nameBytes);
            TextRenderer.drawText(graphics, nameBytes, 0, expText.length(), (byte)0, 2,
                                  posX + 10 - cameraX,
                                  posY + kissDy[midlet.userkiss[index]] -
                                  cameraY);
        }
        // The kill trail uses the same steps as the kiss trail, but with a plain 5x vertical scale
        // (kissDy * 5), so it rises in a straight line.
        if (midlet.userkill[index] >= 0)
        {
            int step = midlet.userkill[index] - 4;
            while (step < midlet.userkill[index] + 1 && step >= 0)
            {
                graphics.drawImage(kissImage, posX + kissDx[step] * 5 - cameraX,
                                   posY + kissDy[step] * 5 - cameraY + 10, 20);
                step++;
            }
            String expText = "+1 Exp";
            TextRenderer.encode("+1 Exp", nameBytes);
            TextRenderer.drawText(graphics, nameBytes, 0, expText.length(), (byte)0, 2,
                                  posX + 10 - cameraX,
                                  posY + kissDy[midlet.userkill[index]] -
                                  cameraY);
        }
    }
 
    /**
     * Draws the own avatar like drawPlayer, but from the yourX fields. midlet.yourSex 1 picks the
     * girl images, matching drawPlayer where 0 is the boy. Kiss and kill effects for the own
     * avatar are stored in slot 10 of midlet.userkiss and midlet.userkill.
     */
    private void drawMyPlayer(Graphics graphics, int posX, int posY)
    {
        posY -= 10;
        // Direction 2 mirrors both strips with transform 2; all other directions draw them
        // unmirrored.
        if (midlet.yourSex == 1)
        {
            if (midlet.yourDirection != 2)
            {
                graphics.drawRegion(midlet.girlclothesImage[midlet.yourClothes],
                                    avatarFrame * midlet.girlclothesImage[midlet.
                                    yourClothes].getWidth() / 14, 0,
                                    midlet.girlclothesImage[midlet.yourClothes].
                                    getWidth() / 14,
                                    midlet.girlclothesImage[midlet.yourClothes].
                                    getHeight(), 0, posX + 1 - cameraX,
                                    posY + 8 - cameraY, 20);
                graphics.drawRegion(midlet.girlhairImage[midlet.yourHair],
                                    avatarFrame * midlet.girlhairImage[midlet.
                                    yourHair].getWidth() / 14, 0,
                                    midlet.girlhairImage[midlet.yourHair].
                                    getWidth() / 14,
                                    midlet.girlhairImage[midlet.yourHair].
                                    getHeight(), 0, posX + 1 - cameraX,
                                    posY + 8 - cameraY, 20);
            }
            else
            {
                graphics.drawRegion(midlet.girlclothesImage[midlet.yourClothes],
                                    avatarFrame * midlet.girlclothesImage[midlet.
                                    yourClothes].getWidth() / 14, 0,
                                    midlet.girlclothesImage[midlet.yourClothes].
                                    getWidth() / 14,
                                    midlet.girlclothesImage[midlet.yourClothes].
                                    getHeight(), 2, posX + 1 - cameraX,
                                    posY + 8 - cameraY, 20);
                graphics.drawRegion(midlet.girlhairImage[midlet.yourHair],
                                    avatarFrame * midlet.girlhairImage[midlet.
                                    yourHair].getWidth() / 14, 0,
                                    midlet.girlhairImage[midlet.yourHair].
                                    getWidth() / 14,
                                    midlet.girlhairImage[midlet.yourHair].
                                    getHeight(), 2, posX + 1 - cameraX,
                                    posY + 8 - cameraY, 20);
            }
        }
        else if (midlet.yourDirection != 2)
        {
            graphics.drawRegion(midlet.boyclothesImage[midlet.yourClothes],
                                avatarFrame * midlet.boyclothesImage[midlet.
                                yourClothes].getWidth() / 14, 0,
                                midlet.boyclothesImage[midlet.yourClothes].
                                getWidth() / 14,
                                midlet.boyclothesImage[midlet.yourClothes].
                                getHeight(), 0, posX + 1 - cameraX,
                                posY + 8 - cameraY, 20);
            graphics.drawRegion(midlet.boyhairImage[midlet.yourHair],
                                avatarFrame * midlet.boyhairImage[midlet.yourHair].
                                getWidth() / 14, 0,
                                midlet.boyhairImage[midlet.yourHair].getWidth() /
                                14,
                                midlet.boyhairImage[midlet.yourHair].getHeight(),
                                0, posX + 1 - cameraX, posY + 8 - cameraY, 20);
        }
        else
        {
            graphics.drawRegion(midlet.boyclothesImage[midlet.yourClothes],
                                avatarFrame * midlet.boyclothesImage[midlet.
                                yourClothes].getWidth() / 14, 0,
                                midlet.boyclothesImage[midlet.yourClothes].
                                getWidth() / 14,
                                midlet.boyclothesImage[midlet.yourClothes].
                                getHeight(), 2, posX + 1 - cameraX,
                                posY + 8 - cameraY, 20);
            graphics.drawRegion(midlet.boyhairImage[midlet.yourHair],
                                avatarFrame * midlet.boyhairImage[midlet.yourHair].
                                getWidth() / 14, 0,
                                midlet.boyhairImage[midlet.yourHair].getWidth() /
                                14,
                                midlet.boyhairImage[midlet.yourHair].getHeight(),
                                2, posX + 1 - cameraX, posY + 8 - cameraY, 20);
        }
        // Same eye overlay rule as drawPlayer, tied to avatarFrame, which run() toggles between 12
        // and 13 every 4 ticks while idle.
        if (midlet.userkiss[10] >= 0 || midlet.userkiss[10] == -10)
        {
            if (avatarFrame == 13)
            {
                graphics.drawRegion(eyeKissImage, eyeKissImage.getWidth() / 2, 0,
                                    eyeKissImage.getWidth() / 2,
                                    eyeKissImage.getHeight(), 0,
                                    posX + 1 - cameraX + 3 + 7,
                                    posY + 8 - cameraY + 14 + 10, 20);
            }
            if (avatarFrame == 12)
            {
                graphics.drawRegion(eyeKissImage, 0, 0,
                                    eyeKissImage.getWidth() / 2,
                                    eyeKissImage.getHeight(), 0,
                                    posX + 1 - cameraX + 3 + 7,
                                    posY + 8 - cameraY + 14 + 10, 20);
            }
        }
        String username = midlet.username;
        // 30 bytes hold the encoded name and later the 6-character "+1 Exp" label.
        byte[] nameBytes = new byte[30];
        TextRenderer.encode(username, nameBytes);
        TextRenderer.drawTextCentered(graphics, nameBytes, 0, username.length(), (byte)0, 2, posX + 12 - cameraX, posY - cameraY);
        // Index 0 is ignored when forOtherUser is false; the bubble then reads bubbleText and the
        // own position.
        if (bubbleText.length() > 0)
        {
            drawSpeechBubble(graphics, 0, false);
        }
        // Same trail rule as drawPlayer: nothing is drawn until the counter reaches 4, then steps
        // counter - 4 to counter.
        if (midlet.userkiss[10] >= 0)
        {
            int step = midlet.userkiss[10] - 4;
            while (step < midlet.userkiss[10] + 1 && step >= 0)
            {
                graphics.drawImage(kissImage, posX + kissDx[step] * 5 - cameraX,
                                   posY + kissDy[step] * 5 - cameraY + 10, 20);
                step++;
            }
            String expText = "+1 Exp";
            TextRenderer.encode("+1 Exp", nameBytes);
            TextRenderer.drawText(graphics, nameBytes, 0, expText.length(), (byte)0, 2,
                                  posX + 10 - cameraX,
                                  posY + kissDy[midlet.userkiss[10]] - cameraY);
        }
        if (midlet.userkill[10] >= 0)
        {
            int step = midlet.userkill[10] - 4;
            while (step < midlet.userkill[10] + 1 && step >= 0)
            {
                graphics.drawImage(kissImage, posX + kissDx[step] * 5 - cameraX,
                                   posY + kissDy[step] * 5 - cameraY + 10, 20);
                step++;
            }
            String expText = "+1 Exp";
            TextRenderer.encode("+1 Exp", nameBytes);
            TextRenderer.drawText(graphics, nameBytes, 0, expText.length(), (byte)0, 2,
                                  posX + 10 - cameraX,
                                  posY + kissDy[midlet.userkill[10]] - cameraY);
        }
    }

    /**
     * Draws the message panel: a row of tabs (tab 0 is the friends list, tab k is conversation k -
     * 1), then either the friend list with online markers or the selected conversation. The clip
     * set here is not reset, so anything paint draws after this panel in the same frame is clipped
     * to it.
     */
    private void drawFriendsPanel(Graphics graphics)
    {
        // Clip and panel cover the screen minus a 20-pixel margin on every side.
        graphics.setClip(20, 20, screenWidth - 40, screenHeight - 40);
        graphics.setColor(7407881);
        graphics.fillRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15,
                               15);
        graphics.setColor(0);
        graphics.drawRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15,
                               15);
        graphics.setColor(9044739);
        graphics.fillRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15,
                               15);
        graphics.setColor(9044739);
        graphics.drawRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15,
                               15);
        graphics.setColor(14806183);
        graphics.fillRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15,
                               15);
        graphics.setColor(0);
        graphics.drawRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15,
                               15);
        
        byte[] nameBytes = new byte[50];
        // Runs to sumUserSend inclusive because tab 0 is extra. Tab i is drawn at x = 30 + (i -
        // userSendOffset) * 40.
        for (int i = userSendOffset;
             i < userSendOffset + userSendCols && i <= midlet.sumUserSend;
             i++)
        {
            // The selected tab gets a filled strip over its lower half, so it merges with the
            // panel body below.
            if (selectedUserSend == i)
            {
                graphics.setColor(16645048);
                graphics.fillRoundRect(30 + (i - userSendOffset) * 40, 38, 40,
                                       17, 7, 7);
                graphics.setColor(0);
                graphics.drawRoundRect(30 + (i - userSendOffset) * 40, 38, 40,
                                       17, 7, 7);
                graphics.setColor(16645048);
                graphics.fillRect(30 + (i - userSendOffset) * 40 + 1, 46, 38,
                                  10);
            }
            else
            {
                graphics.setColor(12239942);
                graphics.fillRoundRect(30 + (i - userSendOffset) * 40, 38, 40,
                                       17, 7, 7);
                graphics.setColor(0);
                graphics.drawRoundRect(30 + (i - userSendOffset) * 40, 38, 40,
                                       17, 7, 7);
            }
            String label;
            if (i == 0)
            {
                label = "B\u1EA1n..";
            }
            else
            {
                label = midlet.userSend[i - 1];
            }
            // Tab labels are cut to 5 characters to fit the 40-pixel tab.
            if (label.length() > 5)
            {
                label = label.substring(0, 5);
            }
            byte[] labelBytes = new byte[label.length()];
            TextRenderer.encode(label, labelBytes);
            TextRenderer.drawTextCentered(graphics, labelBytes, 0, label.length(), (byte)0, 7, 30 + (i - userSendOffset) * 40 + 20, 38);
        }
        int font;
            // Friend rows start at y 60, 20 pixels apart. Only rows from friendScroll to
            // friendScroll + friendRows - 1 that exist are drawn.
            if (selectedUserSend == 0)
            {
                for (int row = this.friendScroll;
                     row < this.friendScroll + this.friendRows && row < this.midlet.sumFriends;
                     row++)
                {
                    if (row == this.friendSelected)
                    {
                        graphics.setColor(9044739);
                        graphics.fillRect(31,
                                           (row - this.friendScroll) * 20 + 60,
                                           this.screenWidth - 62, 16);
                    }
                    int index = row;
                    String username = this.midlet.listFriends[index];
                    byte[] friendBytes = new byte[ 20 ];
                    TextRenderer.encode(username, friendBytes);
                    // isplayFriend 1 picks font 2 and the online icon; any other value picks font
                    // 4 and the offline icon.
                    if (this.midlet.isplayFriend[index] == 1)
                    {
                        font = 2;
                    }
                    else
                    {
                        font = 4;
                    }
                    TextRenderer.drawText(graphics, friendBytes, 0, username.length(), (byte)0, font, 60,
                                          55 +
                                          (index - this.friendScroll) * 20 + 6);
                    if (font == 2)
                    {
                        graphics.drawImage(this.onlineImage, 35,
                                            55 +
                                            (index - this.friendScroll) *
                                            20 + 9, 20);
                    }
                    else
                    {
                        graphics.drawImage(this.offlineImage, 35,
                                            55 +
                                            (index - this.friendScroll) *
                                            20 + 9, 20);
                    }
                }
            }
        if (selectedUserSend == 0)
        {
            return;
        }
        // The scroll is recomputed on every paint so the newest messageRows messages stay visible.
        // Example: 20 messages and 14 rows start the view at message 6. Scroll changes made in
        // moveCursorUp and moveCursorDown are therefore replaced here.
        messageScrolls[selectedUserSend - 1] = midlet.sumMessage[selectedUserSend
            - 1] - messageRows;
        if (messageScrolls[selectedUserSend - 1] < 0)
        {
            messageScrolls[selectedUserSend - 1] = 0;
        }
        // Message lines are 15 pixels apart from y 55. The loop ends early once it runs past the
        // stored count.
        for (int i = messageScrolls[selectedUserSend - 1];
             i < messageScrolls[selectedUserSend - 1] + messageRows; i++)
        {
            if (i >= midlet.sumMessage[selectedUserSend - 1])
            {
                return;
            }
            String msg = midlet.message[selectedUserSend - 1][i];
            // messages starting with '|' were sent by this player
            if (msg.charAt(0) == '|')
            {
                font = 6;
                msg = msg.substring(1);
            }
            else
            {
                font = 7;
            }
            String message = msg;
            // nameBytes has 50 bytes, so a message line must encode to 50 bytes or fewer.
            TextRenderer.encode(msg, nameBytes);
            TextRenderer.drawText(graphics, nameBytes, 0, message.length(), (byte)0, font,
                                  35,
                                  55 +
                                  (i - messageScrolls[selectedUserSend - 1]) *
                                  15);
        }
    }

    /**
     * Draws the ten main-menu rows stacked above the bottom 20-pixel soft-key bar. Row i starts at
     * y = screenHeight - 20 - menuCount * 20 + i * 20. Example: on a 320-pixel screen, row 0 is at
     * 100 and row 9 at 280. pointerPressed hit-tests the same rectangles, 110 pixels wide.
     */
    private void drawMenuList(Graphics graphics)
    {
        String[] menuLabels = {
            "H\u1ed9p th\u01B0 & B\u1EA1n b\u00E8", "Top cao th\u1EE7",
            "Top \u0111\u1EA1i gia", "K\u1EF7 l\u1EE5c T.ph\u00FA",
            "B\u1EA3ng v\u00E0ng T.ph\u00FA", "Th\u00F4ng tin",
            "K\u1EBFt b\u1EA1n", "B\u00E1o l\u1ED7i", "C\u1EADp nh\u1EADt Game",
            "N\u1EA1p ti\u1EC1n"
        };
        // Keeps menuCount equal to the label count. moveCursorUp and moveCursorDown still wrap
        // with a fixed modulo 10.
        menuCount = menuLabels.length;
        byte[] labelBytes = new byte[ 20 ];
        for (int i = 0; i < menuCount; i++)
        {
            int font = 3;
            // The highlighted row uses the selected background image and font 2; the others use
            // font 3.
            if (i == menuSelection)
            {
                graphics.drawImage(menuSelImage, 0,
                                         screenHeight - 20 - menuCount * 20 +
                                         i * 20, 20);
                font = 2;
            }
            else
            {
                graphics.drawImage(menuImage, 0,
                                         screenHeight - 20 - menuCount * 20 +
                                         i * 20, 20);
            }
            // labelBytes has 20 bytes, so each label must encode to 20 bytes or fewer.
            TextRenderer.encode(menuLabels[i], labelBytes);
            TextRenderer.drawTextCentered(graphics, labelBytes, 0, menuLabels[i].length(), (byte)0, font, 52,
                                          screenHeight - 20 - menuCount * 20 +
                                          i * 20);
        }
    }

    /**
     * Draws a ranking panel whose title is chosen by whichRank: 0 and 1 for the TP and TR replies,
     * 2 and 3 for the MITL and MITS replies, and 4 to 6 for rankType 0 to 2. It highlights the
     * cursor row and draws rows listOffset up to visibleRows further, limited to midlet.sumTP.
     */
    private void drawRankPanel(Graphics graphics, int whichRank)
    {
        graphics.setColor(7931649);
        graphics.fillRoundRect(30, 30, screenWidth - 60, screenHeight - 60, 20,
                               20);
        graphics.setColor(16777215);
        graphics.drawRoundRect(30, 30, screenWidth - 60, screenHeight - 60, 20,
                               20);
        String title = "";
        if (whichRank == 1)
        {
            title = "TOP \u0110\u1EA0I GIA";
        }
        if (whichRank == 0)
        {
            title = "TOP CAO TH\u1EE6";
        }
        if (whichRank == 2)
        {
            title = "K\u1EF7 l\u1EE5c tri\u1EC7u ph\u00FA";
        }
        if (whichRank == 3)
        {
            title = "B\u1EA3ng v\u00E0ng tri\u1EC7u ph\u00FA";
        }
        if (whichRank == 4)
        {
            title = "Cao th\u1EE7 Ph\u1ECFm";
        }
        if (whichRank == 5)
        {
            title = "Cao th\u1EE7 Ti\u1EBFn l\u00EAn";
        }
        if (whichRank == 6)
        {
            title = "Cao th\u1EE7 ba c\u00E2y";
        }
        // 50 bytes hold the longest of these titles.
        byte[] titleBytes = new byte[50];
        TextRenderer.encode(title, titleBytes);
        TextRenderer.drawTextCentered(graphics, titleBytes, 0, title.length(), (byte)0, 9, screenWidth / 2, 35);
        graphics.setColor(65535);
        graphics.drawLine(30, 50, screenWidth - 30, 50);
        graphics.setColor(9133405);
        // Rows are 40 pixels tall from y 55. The 30-pixel highlight sits 5 pixels into the
        // cursor's row.
        graphics.fillRect(31,
                                55 + (listCursor - listOffset) * 40 + 5,
                                screenWidth - 61, 30);
        for (int i = listOffset;
             i < listOffset + visibleRows && i < midlet.sumTP; i++)
        {
            // whichRank 2 uses row type 0, which adds a count after the value; every other panel
            // shows only the value.
            if (whichRank == 2)
            {
                drawFriendRow(graphics, i, 0);
            }
            else
            {
                drawFriendRow(graphics, i, 1);
            }
        }
    }

    /**
     * Loads an image from the application resources and returns null instead of throwing when the
     * file is missing. A null image only fails later, when paint draws it, and paint's catch-all
     * then abandons that frame.
     */
    private static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            return null;
        }
    }
   
    /**
     * Draws one rank row. The data comes from the same listFriends, sexFriend, clothesFriend,
     * hairFriend, isplayFriend and times arrays the friend list uses, so rank replies and
     * friend-list replies share this storage. The avatar always uses idle frame 12, at x 30 on a
     * 40-pixel row pitch.
     */
    private void drawFriendRow(Graphics graphics, int index, int typeFlag)
    {
        if (midlet.sexFriend[index] == 0)
        {
            graphics.drawRegion(midlet.boyclothesImage[midlet.clothesFriend[index]],
                                12 * midlet.boyclothesImage[midlet.clothesFriend[
                                index]].getWidth() / 14, 0,
                                midlet.boyclothesImage[midlet.clothesFriend[index]].
                                getWidth() / 14,
                                midlet.boyclothesImage[midlet.clothesFriend[index]].
                                getHeight(), 0, 30, 55 + (index - listOffset) * 40, 20);
            graphics.drawRegion(midlet.boyhairImage[midlet.hairFriend[index]],
                                12 * midlet.boyhairImage[midlet.hairFriend[index]].
                                getWidth() / 14, 0,
                                midlet.boyhairImage[midlet.hairFriend[index]].
                                getWidth() / 14,
                                midlet.boyhairImage[midlet.hairFriend[index]].
                                getHeight(), 0, 30, 55 + (index - listOffset) * 40, 20);
        }
        else
        {
            graphics.drawRegion(midlet.girlclothesImage[midlet.clothesFriend[index]
                                ],
                                12 * midlet.girlclothesImage[midlet.clothesFriend[
                                index]].getWidth() / 14, 0,
                                midlet.girlclothesImage[midlet.clothesFriend[index]
                                ].getWidth() / 14,
                                midlet.girlclothesImage[midlet.clothesFriend[index]
                                ].getHeight(), 0, 30, 55 + (index - listOffset) * 40, 20);
            graphics.drawRegion(midlet.girlhairImage[midlet.hairFriend[index]],
                                12 * midlet.girlhairImage[midlet.hairFriend[index]].
                                getWidth() / 14, 0,
                                midlet.girlhairImage[midlet.hairFriend[index]].
                                getWidth() / 14,
                                midlet.girlhairImage[midlet.hairFriend[index]].
                                getHeight(), 0, 30, 55 + (index - listOffset) * 40, 20);
        }
        String username = midlet.listFriends[index];
        // Names longer than 10 characters become their first 10 plus "..". Example: "abcdefghijkl"
        // is drawn as "abcdefghij..".
        if (username.length() > 10)
        {
            username = new StringBuffer().append(username.substring(0, 10)).
                append("..").toString();
        }
        byte[] nameBytes = new byte[ 20 ];
        TextRenderer.encode(username, nameBytes);
        TextRenderer.drawText(graphics, nameBytes, 0, username.length(), (byte)0, 2, 60,
                              55 + (index - listOffset) * 40 + 13);
        String text;
        // Type 0 shows the value followed by times + 1 in parentheses. Example: value 5 with times
        // 2 prints "5 (3 ...)". Type 1 shows the value alone.
        if (typeFlag == 0)
        {
            text = new StringBuffer().append("").append(midlet.isplayFriend[index]).
                append(" (").append(midlet.times[index] + 1).
                append(" l\u1EA7n)").toString();
        }
        else
        {
            text = new StringBuffer().append("").append(midlet.isplayFriend[index]).
                toString();
        }
        TextRenderer.encode(text, nameBytes);
        // The value column starts 85 pixels left of the right edge.
        TextRenderer.drawText(graphics, nameBytes, 0, text.length(), (byte)0, 2, screenWidth - 35 - 50,
                              55 + (index - listOffset) * 40 + 13);
    }

    /**
     * Draws a rounded speech bubble with a tail, 38 pixels above a player's position. The first
     * pass only counts wrapped lines to size the bubble; the second pass cuts the same lines and
     * draws them centred, 15 pixels apart.
     */
    private void drawSpeechBubble(Graphics graphics, int index,
                                  boolean forOtherUser)
    {
        String text;
        if (forOtherUser)
        {
            text = midlet.chatReceive[index];
        }
        else
        {
            text = bubbleText;
        }
        // Width is 8 pixels per character for texts under 15 characters, otherwise 100, and never
        // below 30. Example: "hi" gives 16, raised to 30; "hello there" (11 characters) gives 88.
        int bubbleWidth = 100;
        String message = text;
        if (text.length() < 15)
        {
            bubbleWidth = message.length() << 3;
        }
        if (bubbleWidth < 30)
        {
            bubbleWidth = 30;
        }
        int lineCount = 0;
        String lineText = "";
        byte[] lineBytes = new byte[ 30 ];
        int baseX;
        int baseY;
        if (forOtherUser)
        {
            // The bubble is centred 20 pixels right of the player's x, and its top sits 38 pixels
            // above the player's y.
            baseX = midlet.userPosX[index] + 20;
            baseY = midlet.userPosY[index] - 38;
        }
        else
        {
            baseX = midlet.yourPosX + 20;
            baseY = midlet.yourPosY - 38;
        }
        // first pass only counts the wrapped lines to size the bubble
        String remaining = message;
        while (remaining.length() > 0)
        {
            // A text longer than 15 characters breaks at the last space at index 15 down to 6, and
            // the space is dropped; with no such space it is cut at 15. Example: "the quick brown
            // fox jumps" has a space at index 15, so the lines are "the quick brown" and "fox
            // jumps", and the bubble is 2 * 15 + 10 = 40 pixels tall.
            if (remaining.length() > 15)
            {
                boolean wrapped = false;
                for (int i = 15; i > 5; i--)
                {
                    if (remaining.charAt(i) == 32)
                    {
                        remaining = remaining.substring(i + 1);
                        wrapped = true;
                        break;
                    }
                }
                if (!wrapped)
                {
                    remaining = remaining.substring(15);
                }
            }
            else
            {
                lineText = message;
                remaining = "";
            }
            lineCount++;
        }
        // 15 pixels per line plus 10 pixels of padding.
        int bubbleHeight = lineCount * 15 + 10;
        graphics.setColor(16777215);
        graphics.fillRoundRect(baseX - cameraX - bubbleWidth / 2,
                               baseY - cameraY, bubbleWidth, bubbleHeight, 20,
                               20);
        graphics.setColor(0);
        graphics.drawRoundRect(baseX - cameraX - bubbleWidth / 2,
                               baseY - cameraY, bubbleWidth, bubbleHeight, 20,
                               20);
        graphics.setColor(16777215);
        // The tail runs from a 10-pixel base on the bubble's bottom edge down to a point 7 pixels
        // below. It is filled white first and then outlined on its two slanted sides only, so the
        // bubble's border does not close it off.
        graphics.fillTriangle(baseX - cameraX - 3,
                                    baseY - cameraY + bubbleHeight,
                                    baseX - cameraX + 7,
                                    baseY - cameraY + bubbleHeight,
                                    baseX - cameraX - 5,
                                    baseY - cameraY + bubbleHeight + 7);
        graphics.setColor(0);
        graphics.drawLine(baseX - cameraX - 3,
                                baseY - cameraY + bubbleHeight,
                                baseX - cameraX - 5,
                                baseY - cameraY + bubbleHeight + 7);
        graphics.drawLine(baseX - cameraX + 7,
                                baseY - cameraY + bubbleHeight,
                                baseX - cameraX - 5,
                                baseY - cameraY + bubbleHeight + 7);
        int lineIndex = 0;
        // Repeats the wrapping rule of the first pass, so the drawn lines match the counted
        // height.
        while (text.length() > 0)
        {
            if (text.length() > 15)
            {
                boolean wrapped = false;
                for (int i = 15; i > 5; i--)
                {
                    if (text.charAt(i) == 32)
                    {
                        lineText = text.substring(0, i);
                        text = text.substring(i + 1);
                        wrapped = true;
                        break;
                    }
                }
                if (!wrapped)
                {
                    lineText = text.substring(0, 15);
                    text = text.substring(15);
                }
            }
            else
            {
                lineText = text;
                text = "";
            }
            // lineBytes has 30 bytes, enough for a line of at most 15 characters.
            TextRenderer.encode(lineText, lineBytes);
            TextRenderer.drawTextCentered(graphics, lineBytes, 0, lineText.length(), (byte)0, 10,
                                  baseX - cameraX,
                                  baseY - cameraY + lineIndex * 15 + 1);
            lineIndex++;
        }
    }

    /**
     * Draws the player-name picker from menu entry 6, with the same row layout and hit rectangles
     * as drawMenuList. It draws nothing while cardCount is 0.
     */
    private void drawMenuItems(Graphics graphics)
    {
        if (cardCount == 0)
        {
            return;
        }
        int count = cardCount;
        byte[] labelBytes = new byte[ 20 ];
        for (int i = 0; i < count; i++)
        {
            int font = 3;
            if (i == cardSelected)
            {
                graphics.drawImage(menuSelImage, 0,
                                         screenHeight - 20 - count * 20 + i * 20,
                                         20);
                font = 2;
            }
            else
            {
                graphics.drawImage(menuImage, 0,
                                         screenHeight - 20 - count * 20 + i * 20,
                                         20);
            }
            TextRenderer.encode(cardNames[i], labelBytes);
            TextRenderer.drawTextCentered(graphics, labelBytes, 0, cardNames[i].length(), (byte)0, font, 52,
                                          screenHeight - 20 - count * 20 + i * 20);
        }
    }

    /**
     * Draws the friend-request panel: a highlight bar for requestSelected, then each request
     * sentence word-wrapped by pixel width. All requests share one running row counter, 15 pixels
     * per line.
     */
    private void drawFriendRequests(Graphics graphics)
    {
        graphics.setColor(7931649);
        graphics.fillRoundRect(30, 30, screenWidth - 60, screenHeight - 60, 20,
                               20);
        graphics.setColor(16633408);
        graphics.drawRoundRect(30, 30, screenWidth - 60, screenHeight - 60, 20,
                               20);
        int row = 0;
        String title = "Y\u00EAu c\u1EA7u k\u1EBFt b\u1EA1n";
        byte[] titleBytes = new byte[50];
        TextRenderer.encode(title, titleBytes);
        TextRenderer.drawTextCentered(graphics, titleBytes, 0, title.length(), (byte)0, 2, screenWidth / 2, 35);
        graphics.setColor(65535);
        graphics.drawLine(30, 50, screenWidth - 35, 50);
        graphics.setColor(11559775);
        // The highlight moves in 30-pixel steps, while wrapped text advances 15 pixels per line,
        // so the bar lines up with a request only when each request fills two lines.
        graphics.fillRect(31, 55 + requestSelected * 30, screenWidth - 61, 30);
        for (int i = 0; i < midlet.sumFriendRequest; i++)
        {
            String message = new StringBuffer().append(
                "B\u1EA1n '").append(midlet.friendRequest[i]).append(
                "' mu\u1ED1n g\u1EEDi y\u00EAu c\u1EA7u k\u1EBFt b\u1EA1n t\u1EDBi b\u1EA1n!").
                toString();
            // The encoded bytes of the remaining text are measured per character to find where to
            // break the line. They are encoded again from each substring before drawing.
            titleBytes = new byte[message.length()];
            while (message.length() > 0)
            {
                TextRenderer.encode(message, titleBytes);
                int lineWidth = 0;
                // Adds each character's pixel width. A line ends at a space once the width exceeds
                // screenWidth - 80, anywhere once it exceeds screenWidth - 65, or at the last
                // character. Example: on a 240-pixel screen these limits are 160 and 175 pixels.
                for (int charIndex = 0; charIndex < message.length(); charIndex++)
                {
                    lineWidth += TextRenderer.
                        charWidth(titleBytes[charIndex],
                                             (byte)0);
                    if (message.charAt(charIndex) == 32 &&
                        lineWidth > screenWidth - 60 - 20 ||
                        lineWidth > screenWidth - 60 - 5 ||
                        charIndex == message.length() - 1)
                    {
                        // Over the limit: the line ends before the current character, and that
                        // character starts the remaining text. After a break at a space, the space
                        // is kept at the start of the next line.
                        if (lineWidth > screenWidth - 60 - 20)
                        {
                            String lineText = message.substring(0, charIndex);
                            message = message.substring(charIndex);
                            TextRenderer.encode(lineText, titleBytes);
                            TextRenderer.drawText(graphics, titleBytes, 0, lineText.length(), (byte)0, 8, 35,
                                                  55 + row * 15);
                            row++;
                            if (charIndex == message.length() - 1)
                            {
                                message = "";
                            }
                            break;
                        }
                        // Reached the end without exceeding the limit: the rest of the sentence is
                        // drawn as the final line.
                        if (charIndex == message.length() - 1)
                        {
                            TextRenderer.encode(message, titleBytes);
                            TextRenderer.drawText(graphics, titleBytes, 0, message.length(), (byte)0, 8, 35,
                                                  55 + row * 15);
                            row++;
                            message = "";
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the recharge list: a framed box centred on the screen with a title tab and up to
     * rechargeRows entries, 20 pixels apart, starting at rechargeScroll. The highlight follows
     * rechargeSelected.
     */
    private void drawSmsPanel(Graphics graphics)
    {
        graphics.setColor(8333352);
        graphics.fillRoundRect(screenWidth / 2 - 80, screenHeight / 2 - 70, 160,
                               160, 20, 20);
        graphics.setColor(6953264);
        graphics.drawRoundRect(screenWidth / 2 - 80, screenHeight / 2 - 70, 160,
                               160, 20, 20);
        graphics.setColor(11213616);
        graphics.fillRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 52, 154,
                               138, 20, 20);
        graphics.setColor(7486524);
        graphics.drawRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 52, 154,
                               138, 20, 20);
        graphics.setColor(11213616);
        graphics.fillRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 67, 85,
                               30, 20, 20);
        graphics.setColor(7486524);
        graphics.drawRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 67, 85,
                               30, 20, 20);
        graphics.setColor(11213616);
        graphics.fillRoundRect(screenWidth / 2 - 76, screenHeight / 2 - 53, 88,
                               55, 20, 20);
        byte[] titleBytes = new byte[30];
        String title = "N\u1EA0P TI\u1EC0N";
        TextRenderer.encode("N\u1EA0P TI\u1EC0N", titleBytes);
        TextRenderer.drawText(graphics, titleBytes, 0, title.length(), (byte)0, 3,
                              screenWidth / 2 - 72, screenHeight / 2 - 66);
        // Returns once the index passes midlet.sumSMSinfo, so short lists draw fewer rows.
        for (int i = rechargeScroll; i < rechargeScroll + rechargeRows; i++)
        {
            if (i >= midlet.sumSMSinfo)
            {
                return;
            }
            if (rechargeSelected == i)
            {
                graphics.setColor(8269369);
                graphics.fillRect(screenWidth / 2 - 76,
                                        screenHeight / 2 - 50 +
                                        (i - rechargeScroll) * 20 + 5, 153, 20);
            }
            graphics.drawImage(onlineImage, screenWidth / 2 - 70,
                                     screenHeight / 2 - 50 +
                                     (i - rechargeScroll) * 20 + 5 + 3, 20);
            String smsText;
            // SMSkind 0 entries show a name, two amounts and a unit suffix; any other kind shows a
            // card entry with its name. titleBytes has 30 bytes, so a longer entry must not exceed
            // that.
            if (midlet.SMSkind[i] == 0)
            {
                smsText = new StringBuffer().append(midlet.SMSname[i]).append(
                    " ").append(midlet.realSMSmoney[i]).append(
                    "K: ").append(midlet.SMSmoney[i]).
                    append(".000 Gold").toString();
            }
            else
            {
                smsText = new StringBuffer().append(
                    "Th\u1EBB c\u00E0o ").append(midlet.SMSname[i]).toString();
            }
            TextRenderer.encode(smsText, titleBytes);
            TextRenderer.drawText(graphics, titleBytes, 0, smsText.length(), (byte)0, 9,
                                  screenWidth / 2 - 55,
                                  screenHeight / 2 - 50 +
                                  (i - rechargeScroll) * 20 + 5);
        }
    }

    /**
     * Draws a 3 by 4 keypad of 60 by 30 cells, 240 pixels wide and centred, whose top edge is
     * keypadY + 90 pixels above the bottom. Example: a 240 by 320 screen puts the columns at x 0,
     * 60, 120, 180 and the rows at y 185, 215, 245. Each cell shows its letter group centred and
     * its digit near the top.
     */
    private void drawKeypad(Graphics graphics)
    {
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 4; col++)
            {
                graphics.setColor(4721937);
                graphics.fillRoundRect(screenWidth / 2 - 120 + col * 60,
                                       screenHeight - keypadY - 90 + row * 30,
                                       60, 30, 10, 10);
                graphics.setColor(0);
                graphics.drawRoundRect(screenWidth / 2 - 120 + col * 60,
                                       screenHeight - keypadY - 90 + row * 30,
                                       60, 30, 10, 10);
                // (row << 2) + col is row * 4 + col, the same index pointerPressed computes for a
                // tap.
                TextRenderer.encode(keypadLetters[(row << 2) + col],
                                    textBuffer);
                TextRenderer.drawTextCentered(graphics, textBuffer, 0, keypadLetters[(row << 2) + col].length(), (byte)0, 9,
                                              screenWidth / 2 - 120 + col * 60 +
                                              30,
                                              screenHeight - keypadY - 90 +
                                              row * 30 + 15);
                TextRenderer.encode(keypadDigits[(row << 2) + col],
                                    textBuffer);
                TextRenderer.drawTextCentered(graphics, textBuffer, 0, keypadDigits[(row << 2) + col].length(), (byte)0, 2,
                                              screenWidth / 2 - 120 + col * 60 +
                                              30,
                                              screenHeight - keypadY - 90 +
                                              row * 30 + 5);
            }
        }
    }

    /**
     * Draws card 0..51 at (posX, posY) on a card background about 50 by 69 pixels: a centre
     * picture from the face strip, rank and suit glyphs in the top-left corner, their copies in
     * the bottom-right corner, and single suit glyphs in the other two corners.
     */
    private void drawCard(Graphics graphics, int card, int posX,
                                 int posY)
    {
        graphics.drawImage(cardBackImage, posX, posY, 20);
        // Ranks 10..12 use their own centre picture at strip index suit * 4 + rank - 9. Example:
        // card 24 (suit 1, rank 11) gives 4 + 11 - 9 = 6, source x 174. Lower ranks use the suit's
        // common picture at index suit * 4. Division binds tighter than <<, so card / 13 << 2
        // means suit * 4.
        if (card % 13 >= 10)
        {
            graphics.drawRegion(cardFaceImage,
                                (((card / 13 << 2) + (card % 13)) - 9) * 29, 0,
                                29, 28, 0, posX + 25 - 14, posY + 35 - 15, 20);
        }
        else
        {
            graphics.drawRegion(cardFaceImage, (card / 13 << 2) * 29, 0, 29, 28,
                                0, posX + 25 - 14, posY + 35 - 15, 20);
        }
        // Rank glyphs are 9-pixel cells: suits 0 and 1 use the first 13, suits 2 and 3 the next
        // 13. Example: card 40 (suit 3, rank 1) gives 1 * 13 + 1 = 14, source x 126.
        graphics.drawRegion(cardRankImage,
                                  ((card / 13 / 2 * 13) + card % 13) * 9, 0, 9,
                                  13, 0, posX + 2, posY + 2, 20);
        graphics.drawRegion(cardSuitImage, (card / 13) * 9, 0, 9, 10, 0,
                                  posX + 2, posY + 15, 20);
        // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, anchor 36 is BOTTOM | LEFT and anchor 24
        // is TOP | RIGHT; they pin the glyphs to the other three corners.
        graphics.drawRegion(cardRankImage,
                                  ((card / 13 / 2 * 13) + card % 13) * 9, 0, 9,
                                  13, 0, posX + 50 - 2, posY + 69 - 11, 40);
        graphics.drawRegion(cardSuitImage, (card / 13) * 9, 0, 9, 10, 0,
                                  posX + 50 - 2, posY + 69 - 2, 40);
        graphics.drawRegion(cardSuitImage, (card / 13) * 9, 0, 9, 10, 0,
                                  posX + 2, posY + 69 - 2, 36);
        graphics.drawRegion(cardSuitImage, (card / 13) * 9, 0, 9, 10, 0,
                                  posX + 50 - 2, posY + 2, 24);
    }

    /**
     * Draws the fortune panel for the current gambleMode: the option list in mode 0, the card deal
     * or name field in mode 1, a status line and the card in mode 2, and in mode 3 either a
     * waiting screen or the scrolled reply lines in wrappedLines.
     */
    private void drawGambling(Graphics graphics)
    {
        // Visible text height in mode 3: 100 pixels when a card is shown below the text, 140 for
        // the name option, which has no card.
        int limit1 = 100;
        if (gambleSelection != 0)
        {
            limit1 = 140;
        }
        graphics.setColor(13471549);
        graphics.fillRoundRect(screenWidth / 2 - 110, screenHeight / 2 - 90,
                               220, 180, 20, 20);
        graphics.setColor(0);
        graphics.drawRoundRect(screenWidth / 2 - 110, screenHeight / 2 - 90,
                               220, 180, 20, 20);
        // The sprite has 3 frames. frameCounter % 8 / 2 gives 0..3, and % 3 maps that to 0, 1, 2,
        // 0, so each frame holds for 2 ticks and frame 0 for 4.
        graphics.drawRegion(masterImage1,
                                  ((frameCounter % 8 / 2 % 4) % 3) *
                                  masterImage1.getWidth() / 3, 0,
                                  masterImage1.getWidth() / 3,
                                  masterImage1.getHeight(), 0,
                                  screenWidth / 2 - 10, screenHeight / 2 - 100,
                                  20);
        if (gambleMode == 0)
        {
            for (int i = 0; i < gambleOptionCount; i++)
            {
                tempText = gambleOptions[i];
                TextRenderer.encode(tempText, textBuffer);
                TextRenderer.drawTextCentered(graphics, textBuffer, 0, tempText.length(), (byte)0, 2, screenWidth / 2,
                                              screenHeight / 2 - 50 + i * 20);
                if (i == gambleSelection)
                {
                    // The pointer image shifts 10 pixels every 8 ticks: frameCounter % 16 / 8 is 0
                    // or 1.
                    graphics.drawImage(masterCurrentImage,
                                             screenWidth / 2 + 50 -
                                             frameCounter % 16 / 8 * 10,
                                             screenHeight / 2 - 50 + i * 20, 20);
                }
            }
            return;
        }
        if (gambleMode == 1)
        {
            tempText = new StringBuffer().append("Ph\u00ED 1 l\u1EA7n b\u00F3i: ").
                append(midlet.boibaiPrice).append("G").toString();
            TextRenderer.encode(tempText, textBuffer);
            TextRenderer.drawTextCentered(graphics, textBuffer, 0, tempText.length(), (byte)0, 0, screenWidth / 2, screenHeight / 2 - 70);
            if (gambleSelection == 0)
            {
                tempText = "Con h\u00E3y r\u00FAt 1 l\u00E1 b\u00E0i";
                TextRenderer.encode(tempText, textBuffer);
                TextRenderer.drawTextCentered(graphics, textBuffer, 0, tempText.length(), (byte)0, 2, screenWidth / 2, screenHeight / 2 - 50);
                graphics.drawImage(cardDealImage, screenWidth / 2 - 25,
                                         screenHeight / 2 - 30, 20);
            }
            if (gambleSelection == 1)
            {
                tempText = "H\u00E3y nh\u1EADp t\u00EAn c\u1EE7a con";
                TextRenderer.encode(tempText, textBuffer);
                TextRenderer.drawTextCentered(graphics, textBuffer, 0, tempText.length(), (byte)0, 2, screenWidth / 2, screenHeight / 2 - 50);
                graphics.setColor(16777215);
                graphics.fillRect(screenWidth / 2 - 100, screenHeight / 2 - 20,
                                        200, 20);
                graphics.setColor(0);
                graphics.drawRect(screenWidth / 2 - 100, screenHeight / 2 - 20,
                                        200, 20);
                tempText = inputText;
                TextRenderer.encode(tempText, textBuffer);
                TextRenderer.drawText(graphics, textBuffer, 0, tempText.length(),
                                      (byte)0, 7,
                                      screenWidth / 2 - 100 + 5,
                                      screenHeight / 2 - 20);
                // The cursor sits inputCursorX pixels past the field's left padding and blinks
                // with cursorBlink.
                if (cursorBlink)
                {
                    graphics.drawLine(screenWidth / 2 - 100 + inputCursorX + 5,
                                            screenHeight / 2 - 20 + 1,
                                            screenWidth / 2 - 100 + inputCursorX +
                                            5, screenHeight / 2 - 1);
                }
            }
        }
        else if (gambleMode == 2 &&
                 (gambleSelection == 0 || gambleSelection == 1))
        {
            if (gambleSelection == 0)
            {
                tempText = "Xem l\u1EDDi th\u1EA7y ph\u00E1n";
            }
            else
            {
                tempText = "\u0110\u1EE3i ch\u00FAt, th\u1EA7y \u0111ang ph\u00E1n..";
            }
            TextRenderer.encode(tempText, textBuffer);
            TextRenderer.drawTextCentered(graphics, textBuffer, 0, tempText.length(), (byte)0, 2, screenWidth / 2,
                                          screenHeight / 2 - 50);
            if (gambleSelection == 0)
            {
                drawCard(graphics, drawnCard, screenWidth / 2 - 25,
                         screenHeight / 2 - 30);
            }
        }
        // Before the reply arrives, mode 3 shows a waiting line and the card.
        if (gambleMode == 3 &&
            (gambleSelection == 0 || gambleSelection == 1))
        {
            if (!gambleStarted)
            {
                tempText = "Th\u1EA7y \u0111ang ph\u00E1n cho con";
                TextRenderer.encode(tempText, textBuffer);
                TextRenderer.drawTextCentered(graphics, textBuffer, 0, tempText.length(), (byte)0, 2, screenWidth / 2,
                                              screenHeight / 2 - 50);
                drawCard(graphics, drawnCard, screenWidth / 2 - 25,
                         screenHeight / 2 - 30);
                return;
            }
            // Clips to the panel body so scrolled lines do not overflow the frame; the clip is
            // reset to the full screen afterwards.
            graphics.setClip(screenWidth / 2 - 110, screenHeight / 2 - 80, 220,
                                   165);
            if (gambleSelection == 0)
            {
                drawCard(graphics, drawnCard, screenWidth / 2 - 15,
                         screenHeight / 2 + 35);
            }
            for (int i = 0; i < lineCount; i++)
            {
                if (i * 15 - lineScroll > -15 &&
                    i * 15 - lineScroll < limit1)
                {
                    // Each line gets a buffer of its own length, so long lines do not depend on
                    // the 30-byte shared buffer.
                    byte[] lineBytes = new byte[ wrappedLines[i].length() ];
                    TextRenderer.encode(wrappedLines[i], lineBytes);
                    TextRenderer.drawText(graphics, lineBytes, 0, wrappedLines[i].length(), (byte)0, 0,
                                          screenWidth / 2 - 100,
                                          screenHeight / 2 - 70 + i * 15 -
                                          lineScroll);
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Draws the action icons as 25-pixel cells from menuIconImage: the highlighted one from the
     * lower row (source y 25) with its name above, the others from the top row. The bar is
     * centred: with two items it starts at screenWidth / 2 - 25.
     */
    private void drawActionBar(Graphics graphics)
    {
        for (int i = 0; i < actionMenuSize; i++)
        {
            if (i == actionMenuIndex)
            {
                graphics.drawRegion(menuIconImage, i * 25, 25, 25, 25,
                                          0,
                                          getWidth() / 2 -
                                          actionMenuSize * 25 / 2 + i * 25,
                                          getHeight() - 45, 20);
                TextRenderer.encode(actionNames[i], textBuffer);
                TextRenderer.drawTextCentered(graphics, textBuffer, 0, actionNames[i].length(), (byte)0, 1, getWidth() / 2 - actionMenuSize * 25 / 2 + i * 25 + 12, getHeight() - 60);
            }
            else
            {
                graphics.drawRegion(menuIconImage, i * 25, 0, 25, 25,
                                          0,
                                          getWidth() / 2 -
                                          actionMenuSize * 25 / 2 + i * 25,
                                          getHeight() - 45, 20);
            }
        }
    }

    /**
     * Paints back to front: sky, house row, tile layers, fixed props, door markers, players in two
     * depth passes split at y 240, foreground props and cars, the soft-key labels for the current
     * state, then the overlay panels, loading box, notice, opening bars and the top ticker. Every
     * exception inside is caught, which ends the frame early but keeps the screen running.
     */
    protected final void paint(Graphics graphics)
    {
        int i;
        
        try
        {
            // Resets the clip, because drawFriendsPanel and drawGambling narrow it during the
            // previous frame.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            int tilex;
                // Tiles the sky across the screen without scrolling. The loop runs screenWidth /
                // skyWidth + 1 times; example: 240 pixels and a 100-pixel image give 3 tiles
                // covering 300 pixels.
                for(tilex = 0; tilex <= this.getWidth()/this.skyImage.getWidth(); tilex++)
                    graphics.drawImage(this.skyImage, tilex * this.skyImage.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
            
            // The house row moves at half the camera speed (-cameraX / 2), which gives a parallax
            // effect against the full-speed layers below.
            for (int tile = 0;
             tile < this.worldWidth / this.houseImage.getWidth(); tile++)
            {
                graphics.drawImage(this.houseImage,
                                    0 - this.cameraX / 2 +
                                    tile * this.houseImage.getWidth(),
                                    40 - this.cameraY, 20);
            }
            // Tile layers are stacked from the ground up. The ground's top is worldHeight - 25,
            // the road starts 2 pixels above it, the trees 114 pixels above it and the clouds 47
            // pixels above the trees. They are painted in this order, so later ones cover earlier
            // ones.
            this.groundLayer.setPosition(0 - this.cameraX,
                                          this.worldHeight - this.cameraY -
                                          25);
            this.groundLayer.paint(graphics);
            this.treeLayer.setPosition(0 - this.cameraX,
                                        (this.worldHeight - this.cameraY - 25 -
                                         112 - 2));
            this.treeLayer.paint(graphics);
            this.roadLayer.setPosition(0 - this.cameraX,
                                        (this.worldHeight - this.cameraY - 25 -
                                         2));
            this.roadLayer.paint(graphics);
            this.cloudLayer.setPosition(0 - this.cameraX,
                                         (this.worldHeight - this.cameraY - 25 -
                                          112 - 2 - 47));
            this.cloudLayer.paint(graphics);
            // Fixed props use world coordinates. Anchor 36 (BOTTOM | LEFT) stands the buildings on
            // their bottom edge at y 210.
            graphics.drawImage(this.treeImage, -5 - this.cameraX,
                                165 - this.cameraY, 20);
            graphics.drawImage(this.palmImage, 120 - this.cameraX,
                                140 - this.cameraY, 20);
            graphics.drawImage(this.bushImage, 345 - this.cameraX,
                                100 - this.cameraY, 20);
            graphics.drawImage(this.treeImage, 695 - this.cameraX,
                                165 - this.cameraY, 20);
            graphics.drawImage(this.casinoImage, 5 - this.cameraX,
                                210 - this.cameraY, 36);
            graphics.drawImage(this.trieuPhuImage, 220 - this.cameraX,
                                210 - this.cameraY, 36);
            graphics.drawImage(this.tienlenImage, 718 - this.cameraX,
                                210 - this.cameraY, 36);
            graphics.drawImage(this.tienlenMienNamImage, 400 - this.cameraX,
                                210 - this.cameraY, 36);
            graphics.drawImage(this.fashionImage, 570 - this.cameraX,
                                210 - this.cameraY, 36);
            graphics.drawImage(this.bacayImage, 830 - this.cameraX,
                                210 - this.cameraY, 36);
            graphics.drawImage(this.bvtpImage, 364 - this.cameraX,
                                165 - this.cameraY, 20);
            graphics.drawImage(this.caoThu1Image, 24 - this.cameraX,
                                175 - this.cameraY, 20);
            graphics.drawImage(this.caoThu2Image, 535 - this.cameraX,
                                175 - this.cameraY, 20);
            graphics.drawImage(this.caoThu3Image, 830 - this.cameraX,
                                175 - this.cameraY, 20);
            graphics.drawImage(this.lampPostImage, 10 - this.cameraX,
                                150 - this.cameraY, 20);
            graphics.drawImage(this.masterImage2, 170 - this.cameraX,
                                160 - this.cameraY, 20);
            graphics.drawRegion(this.masterImage1,
                                 ((this.frameCounter % 8 / 2 % 4) % 3) *
                                 this.masterImage1.getWidth() / 3, 0,
                                 this.masterImage1.getWidth() / 3,
                                 this.masterImage1.getHeight(), 0,
                                 185 - this.cameraX, 180 - this.cameraY, 20);
            // Two-frame animation: frameCounter % 8 / 4 is 0 or 1, and that frame's source x is
            // frame * width / 2.
            graphics.drawRegion(this.lotoImage,
                                 (this.frameCounter % 8 / 4*
                                  this.lotoImage.getWidth()) / 2, 0,
                                 this.lotoImage.getWidth() / 2,
                                 this.lotoImage.getHeight(), 0,
                                 235 - this.cameraX, 190 - this.cameraY, 20);
            
            // Shows the intro bubble at world (245, 170) for the first half of each 200-tick
            // animTick cycle. It uses the same width and wrapping rules as drawSpeechBubble.
            if (this.animTick < 100)
            {

                String bubbleText = this.introText;
                int bubbleX = 245;
                int bubbleY = 170;
                int bubbleWidth = 100;
                String message = bubbleText;
                if (bubbleText.length() < 15)
                {
                    bubbleWidth = message.length() << 3;
                }
                
                if (bubbleWidth < 30)
                {
                    bubbleWidth = 30;
                }
                int lineCount = 0;
                String lineText = "";
                byte[] lineBytes = new byte[ 30 ];
                String remaining = message;
                while (remaining.length() > 0)
                {
                    if (remaining.length() > 15)
                    {
                        boolean wrapped = false;
                        // i is the method-level counter shared with the player loops below; each
                        // loop re-initialises it, so reuse is harmless here.
                        for (i = 15; i > 5; i--)
                        {
                            if (remaining.charAt(i) == 32)
                            {
                                remaining = remaining.substring(i + 1);
                                wrapped = true;
                                break;
                            }
                        }
                        if (!wrapped)
                        {
                            remaining = remaining.substring(15);
                        }
                    }
                    else
                    {
                        lineText = message;
                        remaining = "";
                    }
                    lineCount++;
                }
                int bubbleHeight = lineCount * 15 + 10;
                graphics.setColor(16777215);
                graphics.fillRoundRect(bubbleX - this.cameraX -
                                        bubbleWidth / 2,
                                        bubbleY - this.cameraY,
                                        bubbleWidth, bubbleHeight, 20, 20);
                graphics.setColor(0);
                graphics.drawRoundRect(bubbleX - this.cameraX -
                                        bubbleWidth / 2,
                                        bubbleY - this.cameraY,
                                        bubbleWidth, bubbleHeight, 20, 20);
                graphics.setColor(16777215);
                graphics.fillTriangle(bubbleX - this.cameraX - 3,
                                       bubbleY - this.cameraY +
                                       bubbleHeight, bubbleX - this.cameraX + 7,
                                       bubbleY - this.cameraY +
                                       bubbleHeight, bubbleX - this.cameraX - 5,
                                       bubbleY - this.cameraY + bubbleHeight + 7);
                graphics.setColor(0);
                graphics.drawLine(bubbleX - this.cameraX - 3,
                                  bubbleY - this.cameraY + bubbleHeight,
                                  bubbleX - this.cameraX - 5,
                                  bubbleY - this.cameraY + bubbleHeight + 7);
                graphics.drawLine(bubbleX - this.cameraX + 7,
                                  bubbleY - this.cameraY + bubbleHeight,
                                  bubbleX - this.cameraX - 5,
                                  bubbleY - this.cameraY + bubbleHeight + 7);
                int lineIndex = 0;
                while (bubbleText.length() > 0)
                {
                    if (bubbleText.length() > 15)
                    {
                        boolean wrapped = false;
                        for (i = 15; i > 5; i--)
                        {
                            if (bubbleText.charAt(i) == 32)
                            {
                                lineText = bubbleText.substring(0,
                                                                  i);
                                bubbleText = bubbleText.substring(i + 1);
                                wrapped = true;
                                break;
                            }
                        }
                        if (!wrapped)
                        {
                            lineText = bubbleText.substring(0,
                                                              15);
                            bubbleText = bubbleText.substring(15);
                        }
                    }
                    else
                    {
                        lineText = bubbleText;
                        bubbleText = "";
                    }
                    TextRenderer.encode(lineText, lineBytes);
                    TextRenderer.drawTextCentered(graphics, lineBytes, 0, lineText.length() , (byte)0, 10,
                                          bubbleX - this.cameraX,
                                          (bubbleY - this.cameraY +
                                           lineIndex * 15 + 1));
                    lineIndex++;
                }
            }
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Door markers: a shadow ellipse with an arrow that bobs 5 pixels on cursorBlink. Each
            // one sits at or near an x range that walkUp treats as a door.
            graphics.setColor(9277059);
            graphics.fillArc(95 - this.cameraX, 217 - this.cameraY, 20,
                               10, 0, 360);
            if (this.cursorBlink)
            {
                graphics.drawImage(this.currentImage,
                                    98 - this.cameraX, 215 - this.cameraY,
                                    36);
            }
            else
            {
                graphics.drawImage(this.currentImage,
                                    98 - this.cameraX, 220 - this.cameraY,
                                    36);
            }
            graphics.setColor(9277059);
            graphics.fillArc(285 - this.cameraX, 212 - this.cameraY, 20,
                               10, 0, 360);
            if (this.cursorBlink)
            {
                graphics.drawImage(this.currentImage,
                                    288 - this.cameraX, 207 - this.cameraY,
                                    36);
            }
            else
            {
                graphics.drawImage(this.currentImage,
                                    288 - this.cameraX, 202 - this.cameraY,
                                    36);
            }
            graphics.setColor(9277059);
            graphics.fillArc(470 - this.cameraX, 212 - this.cameraY, 20,
                               10, 0, 360);
            if (this.cursorBlink)
            {
                graphics.drawImage(this.currentImage,
                                    473 - this.cameraX, 207 - this.cameraY,
                                    36);
            }
            else
            {
                graphics.drawImage(this.currentImage,
                                    473 - this.cameraX, 202 - this.cameraY,
                                    36);
            }
            graphics.setColor(9277059);
            graphics.fillArc(762 - this.cameraX, 210 - this.cameraY, 20,
                               10, 0, 360);
            if (this.cursorBlink)
            {
                graphics.drawImage(this.currentImage,
                                    766 - this.cameraX, 205 - this.cameraY,
                                    36);
            }
            else
            {
                graphics.drawImage(this.currentImage,
                                    766 - this.cameraX, 200 - this.cameraY,
                                    36);
            }
            graphics.setColor(9277059);
            graphics.fillArc(625 - this.cameraX, 212 - this.cameraY, 20,
                               10, 0, 360);
            if (this.cursorBlink)
            {
                graphics.drawImage(this.currentImage,
                                    628 - this.cameraX, 202 - this.cameraY,
                                    36);
            }
            else
            {
                graphics.drawImage(this.currentImage,
                                    628 - this.cameraX, 197 - this.cameraY,
                                    36);
            }
            graphics.setColor(9277059);
            graphics.fillArc(895 - this.cameraX, 210 - this.cameraY, 20,
                               10, 0, 360);
            if (this.cursorBlink)
            {
                graphics.drawImage(this.currentImage,
                                    899 - this.cameraX, 205 - this.cameraY,
                                    36);
            }
            else
            {
                graphics.drawImage(this.currentImage,
                                    899 - this.cameraX, 200 - this.cameraY,
                                    36);
            }
            boolean[] painted = new boolean[10];
            for (i = 0; i < 10; i++)
            {
                painted[i] = true;
            }
            // players are drawn in depth order, the own avatar is slotted in by its y position
            boolean drewPlayer = false;
            i = 0;
            for (; i < midlet.sumUser; i++)
            {
                if (midlet.userPosY[midlet.paintorder[i]] < 240)
                {
                    if (midlet.userPosY[midlet.paintorder[i]] >= midlet.yourPosY &&
                        !drewPlayer)
                    {
                        drewPlayer = true;
                        drawMyPlayer(graphics, midlet.yourPosX, midlet.yourPosY);
                    }
                    drawPlayer(graphics, midlet.paintorder[i],
                               midlet.userPosX[midlet.paintorder[i]],
                               midlet.userPosY[midlet.paintorder[i]]);
                }
            }
            // If no player in the first pass was lower, an avatar above y 240 is drawn after the
            // pass, behind the foreground props.
            if (!drewPlayer && midlet.yourPosY < 240)
            {
                drewPlayer = true;
                drawMyPlayer(graphics, midlet.yourPosX, midlet.yourPosY);
            }
            graphics.drawImage(this.trafficLightImage, 75 - this.cameraX,
                                230 - this.cameraY, 20);
            graphics.drawImage(this.sidewalkImage, 75 - this.cameraX,
                                306 - this.cameraY, 20);
            graphics.drawImage(this.quickImage, 277 - this.cameraX,
                                220 - this.cameraY, 20);
            graphics.drawImage(this.busStopImage, 380 - this.cameraX,
                                235 - this.cameraY, 20);
            graphics.drawImage(this.fastFoodImage, 500 - this.cameraX,
                                225 - this.cameraY, 20);
           
            // Marker for the recharge spot that walkUp checks (x 290..320, y 256 or more).
            graphics.setColor(9277059);
            graphics.fillArc(305 - this.cameraX, 283 - this.cameraY, 20,
                               10, 0, 360);
            if (this.cursorBlink)
            {
                graphics.drawImage(this.currentImage,
                                    308 - this.cameraX, 273 - this.cameraY,
                                    36);
            }
            else
            {
                graphics.drawImage(this.currentImage,
                                    308 - this.cameraX, 268 - this.cameraY,
                                    36);
            }
            // Second pass for players at y 240 or below, drawn in front of the props. The same
            // own-avatar insertion rule applies.
            i = 0;
            for (; i < midlet.sumUser; i++)
            {
                if (midlet.userPosY[midlet.paintorder[i]] >= 240)
                {
                    if (midlet.userPosY[midlet.paintorder[i]] >= midlet.yourPosY &&
                        !drewPlayer)
                    {
                        drewPlayer = true;
                        drawMyPlayer(graphics, midlet.yourPosX, midlet.yourPosY);
                    }
                    drawPlayer(graphics, midlet.paintorder[i],
                               midlet.userPosX[midlet.paintorder[i]],
                               midlet.userPosY[midlet.paintorder[i]]);
                }
            }
            // Still not drawn means the avatar is the lowest figure, so it goes last, in front of
            // all players.
            if (!drewPlayer)
            {
                drewPlayer = true;
                drawMyPlayer(graphics, midlet.yourPosX, midlet.yourPosY);
            }
            graphics.drawImage(this.car1Image, this.bgX0 - this.cameraX,
                                290 - this.cameraY, 20);
            graphics.drawImage(this.car2Image, this.bgX1 - this.cameraX,
                                295 - this.cameraY, 20);
            graphics.drawImage(this.car3Image, this.bgX2 - this.cameraX,
                                285 - this.cameraY, 20);
            graphics.drawImage(this.car4Image, this.bgX3 - this.cameraX,
                                295 - this.cameraY, 20);
            graphics.drawImage(this.car5Image, this.bgX4 - this.cameraX,
                                270 - this.cameraY, 20);
            // The keyboard icon appears only on devices that report pointer events; tapping its
            // rectangle at (5, 20) toggles the keypad in pointerPressed.
            if (hasPointerEvents())
            {
                graphics.drawImage(this.keyboardImage, 5, 20, 20);
            }
            byte[] smsText;
            // Unread-message icon, anchored top-right (24), with the count beside it.
            if (midlet.totalMessage > 0)
            {
                graphics.drawImage(this.midlet.messageImage,
                                     this.getWidth() - 20, 20,
                                     24);
                String message = new StringBuffer().append(
                    "(").append(this.midlet.totalMessage).append(
                    ")").toString();
                smsText = new byte[ message.length() ];
                TextRenderer.encode(message, smsText);
                TextRenderer.drawText(graphics, smsText, 0, message.length(), (byte)0, 8,
                                      this.getWidth() - 20 + 2, 20);
            }
            String statusText = new StringBuffer().append(
                "").append(midlet.sumKB).append(" KB").toString();
            smsText = new byte[ statusText.length() ];
            TextRenderer.encode(statusText, smsText);
            TextRenderer.drawText(graphics, smsText, 0, statusText.length(), (byte)0, 9,
                                  screenWidth - 30, 5);
            byte[] labelBytes = new byte[ 20 ];
            // Soft-key labels: left at x 5, centre at mid-width, right 25 to 35 pixels from the
            // edge. The branches test the overlay flags in the same priority order the handlers
            // use, so each label names what that key does now.
            if (this.gambleMode >= 0)
            {
                String label = "Quay l\u1EA1i";
                TextRenderer.encode("Quay l\u1EA1i", labelBytes);
                TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9, 5,
                                      this.screenHeight - 20);
                label = "Ch\u1ECDn";
                TextRenderer.encode("Ch\u1ECDn", labelBytes);
                TextRenderer.drawTextCentered(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                      this.screenWidth / 2,
                                      this.screenHeight - 20);
                // Matches handleSoftRight: in name entry with text typed, the right key deletes a
                // character; otherwise it closes the panel.
                if (this.gambleMode != 1 || this.gambleSelection != 1 ||
                    this.inputText.length() <= 0)
                {
                    label = "\u0110\u00F3ng";
                }
                else
                {
                    label = "X\u00F3a";
                }
                TextRenderer.encode(label, labelBytes);
                TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                      this.screenWidth - 35,
                                      this.screenHeight - 20);
            }
            else if (!this.showSmsInput && !this.numberPanelOpen)
            {
                if (this.showRecharge)
                {
                    String label = "\u0110\u00F3ng";
                    TextRenderer.encode("\u0110\u00F3ng", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                          this.screenWidth - 25,
                                          this.screenHeight - 20);
                    label = "N\u1EA1p ti\u1EC1n";
                    TextRenderer.encode("N\u1EA1p ti\u1EC1n", labelBytes);
                    TextRenderer.drawTextCentered(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                                  this.screenWidth / 2,
                                                  this.screenHeight - 20);
                }
                else if (this.showFriendRequests)
                {
                    String label = "\u0110\u00F3ng";
                    TextRenderer.encode("\u0110\u00F3ng", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                          this.screenWidth - 25,
                                          this.screenHeight - 20);
                    label = "Ch\u1EA5p nh\u1EADn";
                    TextRenderer.encode("Ch\u1EA5p nh\u1EADn", labelBytes);
                    TextRenderer.drawTextCentered(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                                  this.screenWidth / 2,
                                                  this.screenHeight - 20);
                    label = "T\u1EEB ch\u1ED1i";
                    TextRenderer.encode("T\u1EEB ch\u1ED1i", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9, 5,
                                          this.screenHeight - 20);
                }
                else if (this.showUserInfo)
                {
                    String label = "\u0110\u00F3ng";
                    TextRenderer.encode("\u0110\u00F3ng", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                          this.screenWidth - 30,
                                          this.screenHeight - 20);
                }
                else if (this.chatSendOpen)
                {
                    String label = "X\u00F3a";
                    TextRenderer.encode("X\u00F3a", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                          this.screenWidth - 25,
                                          this.screenHeight - 20);
                    label = "G\u1EEDi";
                    TextRenderer.encode("G\u1EEDi", labelBytes);
                    TextRenderer.drawTextCentered(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                                  this.screenWidth / 2,
                                                  this.screenHeight - 20);
                    label = "\u0110\u00F3ng";
                    TextRenderer.encode("\u0110\u00F3ng", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9, 5,
                                          this.screenHeight - 20);
                }
                else if (this.inputText.length() > 0 &&
                         !this.inMessages)
                {
                    String label = "X\u00F3a";
                    TextRenderer.encode("X\u00F3a", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                          this.screenWidth - 25,
                                          this.screenHeight - 20);
                    label = "G\u1EEDi";
                    TextRenderer.encode("G\u1EEDi", labelBytes);
                    TextRenderer.drawTextCentered(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                                  this.screenWidth / 2,
                                                  this.screenHeight - 20);
                    label = "B\u1ECF qua";
                    TextRenderer.encode("B\u1ECF qua", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9, 5,
                                          this.screenHeight - 20);
                }
                else if (this.inMessages)
                {
                    String label = "\u0110\u00F3ng";
                    TextRenderer.encode("\u0110\u00F3ng", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                          this.screenWidth - 30,
                                          this.screenHeight - 20);
                    label = "G\u1EEDi";
                    TextRenderer.encode("G\u1EEDi", labelBytes);
                    TextRenderer.drawTextCentered(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                                  this.screenWidth / 2,
                                                  this.screenHeight - 20);
                    label = "X\u00F3a b\u1ECF";
                    TextRenderer.encode("X\u00F3a b\u1ECF", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9, 5,
                                          this.screenHeight - 20);
                }
                else if (!this.showRankTop && !this.showRankRich &&
                         !this.showRankKill &&
                         !this.showRankBet &&
                         this.rankType < 0)
                {
                    if (this.cardSelected >= 0)
                    {
                        String label = "\u0110\u00F3ng";
                        TextRenderer.encode("\u0110\u00F3ng", labelBytes);
                        TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                              this.screenWidth - 30,
                                              this.screenHeight - 20);
                        label = "Menu";
                        TextRenderer.encode("Menu", labelBytes);
                        TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9, 5,
                                              this.screenHeight - 20);
                    }
                    else
                    {
                        if (this.menuSelection >= 0)
                        {
                            String label = "\u0110\u00F3ng";
                            TextRenderer.encode("\u0110\u00F3ng", labelBytes);
                            TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                                  this.screenWidth - 30,
                                                  this.screenHeight - 20);
                        }
                        else
                        {
                            String label = "Tho\u00E1t";
                            TextRenderer.encode("Tho\u00E1t", labelBytes);
                            TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                                  this.screenWidth - 35,
                                                  this.screenHeight - 20);
                        }
                        String label = "Menu";
                        TextRenderer.encode("Menu", labelBytes);
                        TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9, 5,
                                              this.screenHeight - 20);
                    }
                }
                else
                {
                    String label = "\u0110\u00F3ng";
                    TextRenderer.encode("\u0110\u00F3ng", labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                          this.screenWidth - 30,
                                          this.screenHeight - 20);
                }
            }
            else
            {
                String label = "X\u00F3a";
                TextRenderer.encode("X\u00F3a", labelBytes);
                TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                      this.screenWidth - 25,
                                      this.screenHeight - 20);
                label = "G\u1EEDi";
                TextRenderer.encode("G\u1EEDi", labelBytes);
                TextRenderer.drawTextCentered(graphics, labelBytes, 0, label.length(), (byte)0, 9,
                                              this.screenWidth / 2,
                                              this.screenHeight - 20);
                label = "B\u1ECF qua";
                TextRenderer.encode("B\u1ECF qua", labelBytes);
                TextRenderer.drawText(graphics, labelBytes, 0, label.length(), (byte)0, 9, 5,
                                      this.screenHeight - 20);
            }
            // Map chat line, shown only while text is typed with no panel that owns the input.
            // Once the cursor would pass screenWidth - 15, the text is shifted left so its end
            // stays at that margin. Example: width 240 and cursorX 250 draw the text from x = 225
            // - 250 = -25.
            if (inputText.length() > 0 && !chatSendOpen &&
                !inMessages && !showRecharge && !showSmsInput && gambleMode < 0)
            {
                graphics.setColor(3211264);
                graphics.fillRoundRect(5, this.screenHeight - 40,
                                         this.screenWidth - 10, 15, 10, 10);
                graphics.setColor(16777215);
                graphics.drawRoundRect(5, this.screenHeight - 40,
                                         this.screenWidth - 10, 15, 10, 10);
                graphics.setColor(16777215);
                byte[] textBytes = new byte[this.inputText.length()];
                TextRenderer.encode(this.inputText, textBytes);
                if (10 + this.inputCursorX <= this.screenWidth - 15)
                {
                    TextRenderer.drawText(graphics, textBytes, 0, this.inputText.length(), (byte)0, 8, 10,
                                          this.screenHeight - 40);
                }
                else
                {
                    TextRenderer.drawText(graphics, textBytes, 0, this.inputText.length(), (byte)0, 8,
                                          this.screenWidth - 15 -
                                          this.inputCursorX,
                                          this.screenHeight - 40);
                }
                if (this.cursorBlink)
                {
                    if (10 + this.inputCursorX <= this.screenWidth - 15)
                    {
                        graphics.drawLine(this.inputCursorX + 10,
                                            this.screenHeight - 40 + 2,
                                            this.inputCursorX + 10,
                                            this.screenHeight - 40 + 3 + 10);
                    }
                    else
                    {
                        graphics.drawLine(this.screenWidth - 15,
                                            this.screenHeight - 40 + 2,
                                            this.screenWidth - 15,
                                            this.screenHeight - 40 + 3 + 10);
                    }
                }
            }
            // Card entry box. The prompts depend on the SMSkind of the selected recharge entry (1,
            // 2 or 3), and both fields are centred.
            if (showSmsInput)
            {
                byte[] rechBytes = new byte[ 30 ];
                graphics.setColor(7931649);
                graphics.fillRoundRect(10, this.screenHeight - 130,
                                         this.screenWidth - 20, 90, 10, 10);
                graphics.setColor(16633408);
                graphics.drawRoundRect(10, this.screenHeight - 130,
                                         this.screenWidth - 20, 90, 10, 10);
                String rechargeLabel = "";
                if (this.midlet.SMSkind[this.rechargeSelected] == 1)
                {
                    rechargeLabel = "Nh\u1EADp s\u1ED1 th\u1EBB c\u00E0o MOBI";
                }
                if (this.midlet.SMSkind[this.rechargeSelected] == 2)
                {
                    rechargeLabel = "Nh\u1EADp s\u1ED1 th\u1EBB c\u00E0o VINA";
                }
                if (this.midlet.SMSkind[this.rechargeSelected] == 3)
                {
                    rechargeLabel = "Nh\u1EADp s\u1ED1 th\u1EBB c\u00E0o Viettel";
                }
                TextRenderer.encode(rechargeLabel, rechBytes);
                TextRenderer.drawTextCentered(graphics, rechBytes, 0, rechargeLabel.length(), (byte)0, 9, this.screenWidth / 2, this.screenHeight - 123);
                graphics.setColor(16777215);
                graphics.fillRoundRect(15, this.screenHeight - 103,
                                         this.screenWidth - 30, 17, 5, 5);
                graphics.setColor(0);
                graphics.drawRoundRect(15, this.screenHeight - 103,
                                         this.screenWidth - 30, 17, 5, 5);
                TextRenderer.encode(this.cardNumber, rechBytes);
                TextRenderer.drawTextCentered(graphics, rechBytes, 0, this.cardNumber.length(), (byte)0, 2,
                                              this.screenWidth / 2,
                                              this.screenHeight - 102);
                if (this.midlet.SMSkind[this.rechargeSelected] == 1)
                {
                    rechargeLabel = "Nh\u1EADp s\u1ED1 seri (kh\u00F4ng b\u1EAFt bu\u1ED9c)";
                }
                if (this.midlet.SMSkind[this.rechargeSelected] == 2)
                {
                    rechargeLabel = "Nh\u1EADp s\u1ED1 seri (kh\u00F4ng b\u1EAFt bu\u1ED9c)";
                }
                if (this.midlet.SMSkind[this.rechargeSelected] == 3)
                {
                    rechargeLabel = "Nh\u1EADp s\u1ED1 seri (b\u1EAFt bu\u1ED9c)";
                }
                TextRenderer.encode(rechargeLabel, rechBytes);
                TextRenderer.drawTextCentered(graphics, rechBytes, 0, rechargeLabel.length(), (byte)0, 9, this.screenWidth / 2, this.screenHeight - 83);
                graphics.setColor(16777215);
                graphics.fillRoundRect(15, this.screenHeight - 63,
                                         this.screenWidth - 30, 17, 5, 5);
                graphics.setColor(0);
                graphics.drawRoundRect(15, this.screenHeight - 63,
                                         this.screenWidth - 30, 17, 5, 5);
                TextRenderer.encode(this.cardSerialNo, rechBytes);
                TextRenderer.drawTextCentered(graphics, rechBytes, 0, this.cardSerialNo.length(), (byte)0, 2,
                                              this.screenWidth / 2,
                                              this.screenHeight - 62);
                // The cursor shows for 4 of every 8 ticks. It is placed len * 3 pixels right of
                // centre, half of an assumed 6-pixel character width, because the text is centred.
                if (this.frameCounter % 8 >= 4)
                {
                    if (this.cardFieldIndex == 0)
                    {
                        graphics.drawLine(this.screenWidth / 2 +
                                            this.cardNumber.length() * 3,
                                            this.screenHeight - 100,
                                            this.screenWidth / 2 +
                                            this.cardNumber.length() * 3,
                                            this.screenHeight - 100 + 12);
                    }
                    else
                    {
                        graphics.drawLine(this.screenWidth / 2 +
                                            this.cardSerialNo.length() * 3,
                                            this.screenHeight - 60,
                                            this.screenWidth / 2 +
                                            this.cardSerialNo.length() * 3,
                                            this.screenHeight - 60 + 12);
                    }
                }
            }
            // Overlays draw in this order, so later ones cover earlier ones when several flags are
            // set.
            if (menuSelection >= 0)
            {
                drawMenuList(graphics);
            }
            if (cardSelected >= 0)
            {
                drawMenuItems(graphics);
            }
            if (showFriendRequests)
            {
                drawFriendRequests(graphics);
            }
            if (showRecharge)
            {
                drawSmsPanel(graphics);
            }
            if (showRankTop)
            {
                drawRankPanel(graphics, 0);
            }
            if (showRankRich)
            {
                drawRankPanel(graphics, 1);
            }
            if (rankType >= 0)
            {
                drawRankPanel(graphics, rankType + 4);
            }
            if (showRankKill)
            {
                drawRankPanel(graphics, 2);
            }
            if (showRankBet)
            {
                drawRankPanel(graphics, 3);
            }
            // drawFriendsPanel leaves a narrowed clip, so the chat field and any later panel in
            // this frame are clipped to the message panel's area.
            if (inMessages)
            {
                drawFriendsPanel(graphics);
            }
            if (chatSendOpen)
            {
                graphics.setColor(9044739);
                graphics.fillRoundRect(30, this.screenHeight - 50,
                                         this.screenWidth - 60, 15, 7, 7);
                graphics.setColor(462989);
                graphics.drawRoundRect(30, this.screenHeight - 50,
                                         this.screenWidth - 60, 15, 7, 7);
                byte[] textBytes = new byte[this.inputText.length()];
                TextRenderer.encode(this.inputText, textBytes);
                TextRenderer.drawText(graphics, textBytes, 0, this.inputText.length(), (byte)0, 10, 32,
                                      this.screenHeight - 50);
                graphics.setColor(16776960);
                if (this.cursorBlink)
                {
                    graphics.drawLine(this.inputCursorX + 32,
                                        this.screenHeight - 50 + 2,
                                        this.inputCursorX + 32,
                                        this.screenHeight - 50 + 3 + 10);
                }
            }
            // Player info panel, 170 pixels tall and anchored 30 pixels above the bottom, with
            // fields 15 pixels apart. infoBytes has 40 bytes for each line.
            if (showUserInfo)
            {
                graphics.setColor(7931649);
                graphics.fillRoundRect(30,
                                         (this.screenHeight - 30) - 160,
                                         this.screenWidth - 60, 170, 20, 20);
                graphics.setColor(16633408);
                graphics.drawRoundRect(30,
                                         (this.screenHeight - 30) - 160,
                                         this.screenWidth - 60, 170, 20, 20);
                String titleText = "TH\u00D4NG TIN NG\u01AF\u1EDCI CH\u01A0I";
                byte[] titleBytes = new byte[70];
                TextRenderer.encode(titleText, titleBytes);
                TextRenderer.drawTextCentered(graphics, titleBytes, 0, titleText.length(), (byte)0, 2, this.screenWidth / 2, (this.screenHeight - 30 - 155));
                graphics.setColor(65535);
                graphics.drawLine(30, this.screenHeight - 30 - 140,
                                    this.screenWidth - 35,
                                    this.screenHeight - 30 - 140);
                String text = new StringBuffer().append(
                    "T\u00EAn: ").append(this.midlet.username).toString();
                byte[] infoBytes = new byte[40];
                TextRenderer.encode(text, infoBytes);
                TextRenderer.drawText(graphics, infoBytes, 0, text.length(), (byte)0, 8, 45,
                                      this.screenHeight - 30 - 140 + 5);
                text = new StringBuffer().append(
                    "C\u1EA5p \u0111\u1ED9: ").append(this.midlet.level).toString();
                TextRenderer.encode(text, infoBytes);
                TextRenderer.drawText(graphics, infoBytes, 0, text.length(), (byte)0, 8, 45,
                                      (this.screenHeight - 30 - 140 + 20));
                text = new StringBuffer().append(
                    "Danh hi\u1EC7u: ").append(
                    this.midlet.
                    yourNickInfo1[this.midlet.yourNick1]).
                    append(this.midlet.
                           yourNickInfo2[this.midlet.yourNick2]).toString();
                TextRenderer.encode(text, infoBytes);
                TextRenderer.drawText(graphics, infoBytes, 0, text.length(), (byte)0, 8, 45,
                                      (this.screenHeight - 30 - 140 + 35));
                text = new StringBuffer().append(
                    "Uy danh: ").append(this.midlet.
                                        experience).toString();
                TextRenderer.encode(text, infoBytes);
                TextRenderer.drawText(graphics, infoBytes, 0, text.length(), (byte)0, 8, 45,
                                      (this.screenHeight - 30 - 140 + 50));
                text = new StringBuffer().append(
                    "Gold: ").append(this.midlet.
                                     moneyInfo).toString();
                TextRenderer.encode(text, infoBytes);
                TextRenderer.drawText(graphics, infoBytes, 0, text.length(), (byte)0, 8, 45,
                                      (this.screenHeight - 30 - 140 + 65));
                text = new StringBuffer().append(
                    "Xu: ").append(this.midlet.xu).toString();
                TextRenderer.encode(text, infoBytes);
                TextRenderer.drawText(graphics, infoBytes, 0, text.length(), (byte)0, 8, 45,
                                      (this.screenHeight - 30 - 140 + 80));
                text = new StringBuffer().append(
                    "Th\u1EAFng: ").append(this.midlet.win).toString();
                TextRenderer.encode(text, infoBytes);
                TextRenderer.drawText(graphics, infoBytes, 0, text.length(), (byte)0, 8, 45,
                                      (this.screenHeight - 30 - 140 + 95));
                text = new StringBuffer().append(
                    "Thua: ").append(this.midlet.lose).toString();
                TextRenderer.encode(text, infoBytes);
                TextRenderer.drawText(graphics, infoBytes, 0, text.length(), (byte)0, 8, 45,
                                      (this.screenHeight - 30 - 140 + 110));
                text = new StringBuffer().append(
                    "B\u1ECF cu\u1ED9c: ").append(this.midlet.
                                              exit).toString();
                TextRenderer.encode(text, infoBytes);
                TextRenderer.drawText(graphics, infoBytes, 0, text.length(), (byte)0, 8, 45,
                                      (this.screenHeight - 30 - 140 + 125));
            }
            if (gambleMode >= 0)
            {
                drawGambling(graphics);
            }
            if (actionMenuIndex >= 0)
            {
                drawActionBar(graphics);
            }
            // Number-ticket panel with two white fields. numberField picks which one shows the
            // blinking cursor, placed with the same len * 3 rule as the card entry.
            if (numberPanelOpen)
            {
                graphics.setColor(7931649);
                graphics.fillRoundRect(this.screenWidth / 2 - 70,
                                         this.screenHeight - 110, 140, 80, 10,
                                         10);
                graphics.setColor(16633408);
                graphics.drawRoundRect(this.screenWidth / 2 - 70,
                                         this.screenHeight - 110, 140, 80, 10,
                                         10);
                this.tempText = "Ch\u1ECDn v\u00E9 s\u1ED1 (00 -> 99)";
                TextRenderer.encode(this.tempText, this.textBuffer);
                TextRenderer.drawTextCentered(graphics, this.textBuffer, 0, this.tempText.length(), (byte)0, 2, this.screenWidth / 2, (this.screenHeight - 108));
                graphics.setColor(16777215);
                graphics.fillRoundRect(this.screenWidth / 2 - 60,
                                         this.screenHeight - 93, 120, 17, 5,
                                         5);
                graphics.setColor(0);
                graphics.drawRoundRect(this.screenWidth / 2 - 60,
                                         this.screenHeight - 93, 120, 17, 5,
                                         5);
                this.tempText = "Nh\u1EADp gi\u00E1 ti\u1EC1n";
                byte[] textBytes = new byte[ this.tempText.length()];
                TextRenderer.encode(this.tempText, textBytes);
                TextRenderer.drawTextCentered(graphics, textBytes, 0, this.tempText.length(), (byte)0, 2,
                                              this.screenWidth / 2,
                                              this.screenHeight - 68);
                graphics.setColor(16777215);
                graphics.fillRoundRect(this.screenWidth / 2 - 60,
                                         this.screenHeight - 53, 120, 17, 5,
                                         5);
                graphics.setColor(0);
                graphics.drawRoundRect(this.screenWidth / 2 - 60,
                                         this.screenHeight - 53, 120, 17, 5,
                                         5);
                TextRenderer.encode(this.lotoNumber, this.textBuffer);
                TextRenderer.drawTextCentered(graphics, this.textBuffer, 0, this.lotoNumber.length(), (byte)0, 2, this.screenWidth / 2, this.screenHeight - 92);
                TextRenderer.encode(this.lotoBet, this.textBuffer);
                TextRenderer.drawTextCentered(graphics, this.textBuffer, 0, this.lotoBet.length(), (byte)0, 2, this.screenWidth / 2, this.screenHeight - 52);
                if (this.frameCounter % 8 >= 4)
                {
                    if (this.numberField == 0)
                    {
                        graphics.drawLine(this.screenWidth / 2 +
                                            this.lotoNumber.length() * 3,
                                            this.screenHeight - 90,
                                            this.screenWidth / 2 +
                                            this.lotoNumber.length() * 3,
                                            this.screenHeight - 90 + 12);
                    }
                    else
                    {
                        graphics.drawLine(this.screenWidth / 2 +
                                            this.lotoBet.length() * 3,
                                            this.screenHeight - 50,
                                            this.screenWidth / 2 +
                                            this.lotoBet.length() * 3,
                                            this.screenHeight - 50 + 12);
                    }
                }
            }
            if (keypadOpen)
            {
                drawKeypad(graphics);
            }
            // Loading box with a 7-frame spinner; frame frameCounter % 7 starts at frame * width /
            // 7.
            if (loadingState == 1)
            {
                graphics.setColor(7931649);
                graphics.fillRoundRect(this.screenWidth / 2 - 80,
                                         this.screenHeight - 50, 160, 45, 10,
                                         10);
                graphics.setColor(16633408);
                graphics.drawRoundRect(this.screenWidth / 2 - 80,
                                         this.screenHeight - 50, 160, 45, 10,
                                         10);
                String loadingLabel = this.midlet.textLoading;
                byte[] loadingBytes = new byte[ loadingLabel.length()];
                TextRenderer.encode(loadingLabel, loadingBytes);
                TextRenderer.drawTextCentered(graphics, loadingBytes, 0, loadingBytes.length, (byte)0, 2, this.screenWidth / 2, (this.screenHeight - 25));
                graphics.drawRegion(this.loadingImage,
                                      this.frameCounter % 7 *
                                      this.loadingImage.getWidth() / 7, 0,
                                      this.loadingImage.getWidth() / 7,
                                      this.loadingImage.getHeight(), 0,
                                      this.getWidth() / 2 - 8,
                                      this.getHeight() - 40, 20);
            }
            // Notice box. When the notice equals the fixed text compared here (the same one
            // handleSelect checks), loading is cleared so the select key can act on it.
            if (midlet.notice.length() > 0)
            {
                if (midlet.notice.compareTo("L\u1ED7i k\u1EBFt n\u1ED1i, h\u00E3y \u0111\u0103ng nh\u1EADp l\u1EA1i") ==
                    0)
                {
                    this.loadingState = 0;
                }
                graphics.setColor(7931649);
                graphics.fillRoundRect(5,
                                         this.screenHeight - 40 - 2,
                                         this.screenWidth - 10, 40, 10, 10);
                graphics.setColor(16037469);
                graphics.drawRoundRect(5,
                                         this.screenHeight - 40 - 2,
                                         this.screenWidth - 10, 40, 10, 10);
                String noticeLine = this.midlet.notice;
                byte[] noticeBytes = new byte[ midlet.notice.length()];
                TextRenderer.encode(noticeLine, noticeBytes);
                TextRenderer.drawTextCentered(graphics, noticeBytes, 0, noticeLine.length(), (byte)0, 2, this.screenWidth / 2, (this.screenHeight - 35 - 2));
                graphics.setColor(16777215);
                graphics.fillRect(8, this.screenHeight - 18,
                                    this.screenWidth - 15, 13);
                String btnLabel = "OK";
                byte[] btnBytes = new byte[ "OK".length() ];
                TextRenderer.encode(btnLabel, btnBytes);
                TextRenderer.drawTextCentered(graphics, btnBytes, 0, btnLabel.length(), (byte)0, 10,
                                              this.screenWidth / 2,
                                              this.screenHeight - 19 - 2);
            }
            // Opening bars. They stop drawing once darkenHeight falls below 0; at exactly 0 they
            // are drawn with zero height.
            if (darkenHeight >= 0)
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.darkenHeight);
                graphics.fillRect(0, this.screenHeight - this.darkenHeight,
                                    this.screenWidth, this.darkenHeight);
            }
            // While the game notice has scrolled past fewer than 3 times, it is drawn and the
            // method returns before the version ticker, so the ticker waits until the game notice
            // is done.
            if (midlet.gameNoticeCount < 3)
            {
                byte[] gameNoticeBytes = new byte[midlet.gameNotice.length()];
                TextRenderer.encode(this.midlet.gameNotice,
                                    gameNoticeBytes);
                TextRenderer.drawText(graphics, gameNoticeBytes, 0, gameNoticeBytes.length, (byte)0, 9, this.midlet.gameNoticePos, 5);
                return;
            }
            if (noticeText.length() > 0)
            {
                byte[] noticeBytes = new byte[noticeText.length()];
                TextRenderer.encode(noticeText, noticeBytes);
                TextRenderer.drawText(graphics, noticeBytes, 0, noticeText.length(), (byte)0, 9, noticeX, 5);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Hands a pipe-separated command to the writer thread; the methods here never read a reply
     * directly, they wait for run() to see the reply word.
     */
    private void sendCommand(String command)
    {
        midlet.writerThread.send(command);
    }

    /**
     * Moves the avatar 5 pixels left per call, refuses the step inside four small boxes in the y
     * band 240..257, advances the sideways walk frames and recentres the camera. run() calls it
     * every tick while leftPressed is set and nothing is loading.
     */
    private void walkLeft()
    {
        // Counts down a drag. At zero it sends the synthetic release for key code -3, which clears
        // leftPressed and reports the position.
        if (holdLeftTicks > 0)
        {
            holdLeftTicks--;
            if (holdLeftTicks == 0)
            {
                keyReleased(-3);
            }
        }
        int x = midlet.yourPosX;
        int y = midlet.yourPosY;
        // Despite the name, true means the step is allowed. Inside any listed box the method
        // returns without moving. Example: x 80, y 250 is inside the first box, so the avatar
        // stays put.
        boolean blocked = true;
        if (y >= 240 && y <= 256 && x >= 78 && x <= 83)
        {
            blocked = false;
        }
        else if (y >= 240 && y <= 255 && x >= 323 && x <= 328)
        {
            blocked = false;
        }
        else if (y >= 240 && y <= 257 && x >= 468 && x <= 473)
        {
            blocked = false;
        }
        else if (y >= 240 && y <= 253 && x >= 553 && x <= 558)
        {
            blocked = false;
        }
        if (blocked == false)
        {
            return;
        }
        midlet.yourPosX -= 5;
        midlet.yourDirection = 2;
        // The left edge of the world is x 0.
        if (midlet.yourPosX < 0)
        {
            midlet.yourPosX = 0;
        }
        // Sideways frames 8..11 advance every third tick, only when no vertical movement runs in
        // the same tick, so up and down frames take precedence.
        if (!upPressed && !downPressed)
        {
            if ((frameCounter % 3) == 0)
            {
                avatarFrame++;
                if (avatarFrame > 11)
                {
                    avatarFrame = 8;
                }
            }
        }
        // Same centring and clamping as the constructor, horizontal only.
        cameraX = midlet.yourPosX - 10 - getWidth() / 2;
        if (cameraX < 0)
        {
            cameraX = 0;
        }
        if (cameraX > worldWidth - getWidth())
        {
            cameraX = worldWidth - getWidth();
        }
        repaint();
    }

    /**
     * Moves the avatar 5 pixels right per call, with its own four no-step boxes, the same frame
     * rule and camera update as walkLeft, and a right limit of worldWidth - 20 (1180).
     */
    private void walkRight()
    {
        if (holdRightTicks > 0)
        {
            holdRightTicks--;
            if (holdRightTicks == 0)
            {
                keyReleased(-4);
            }
        }
        // While the action bar is open, each call moves its highlight one step instead of walking.
        // A drag that sets rightPressed therefore cycles the icons each tick.
        if (actionMenuIndex >= 0)
        {
            actionMenuIndex = (actionMenuIndex + 1) % actionMenuSize;
            repaint();
            return;
        }
        int x = midlet.yourPosX;
        int y = midlet.yourPosY;
        // True allows the step; the boxes mirror walkLeft's, shifted to the other side of each
        // obstacle.
        boolean blocked = true;
        if (y >= 240 && y <= 256 && x >= 53 && x <= 58)
        {
            blocked = false;
        }
        else if (y >= 240 && y <= 255 && x >= 275 && x <= 280)
        {
            blocked = false;
        }
        else if (y >= 240 && y <= 257 && x >= 360 && x <= 365)
        {
            blocked = false;
        }
        else if (y >= 240 && y <= 253 && x >= 475 && x <= 480)
        {
            blocked = false;
        }
        if (blocked == false)
        {
            return;
        }
        midlet.yourPosX += 5;
        midlet.yourDirection = 3;
        if (midlet.yourPosX > worldWidth - 20)
        {
            midlet.yourPosX = worldWidth - 20;
        }
        if (!upPressed && !downPressed)
        {
            if ((frameCounter % 3) == 0)
            {
                avatarFrame++;
                if (avatarFrame > 11)
                {
                    avatarFrame = 8;
                }
            }
        }
        cameraX = midlet.yourPosX - 10 - getWidth() / 2;
        if (cameraX < 0)
        {
            cameraX = 0;
        }
        if (cameraX > worldWidth - getWidth())
        {
            cameraX = worldWidth - getWidth();
        }
        repaint();
    }

    /**
     * Moves the avatar 3 pixels up per call. At the bottom recharge spot it requests recharge data
     * instead; inside four boxes in the y band 241..259 it refuses the step; at the top edge y 195
     * it enters whatever door matches the x position.
     */
    private void walkUp()
    {
        if (holdUpTicks > 0)
        {
            holdUpTicks--;
            if (holdUpTicks == 0)
            {
                keyReleased(-1);
            }
        }
        
        // Recharge spot. Moving up here stops walking, snaps y to 255, shows the idle frame and
        // sends RQSMS. The INFOSMS reply in run() then opens the list.
        if (midlet.yourPosY >= 256 && midlet.yourPosX >= 290 && midlet.yourPosX <= 320)
        {
            upPressed = false;
            avatarFrame = 12;
            midlet.yourPosY = 255;
            midlet.textLoading = "L\u1EA5y th\u00F4ng tin n\u1EA1p ti\u1EC1n..";
            sendCommand("RQSMS|");
            loadingState = 1;
            repaint();
            return;
        }
        int x = midlet.yourPosX;
        int y = midlet.yourPosY;
        // True allows the step; false means the avatar is inside a box below an obstacle and the
        // method returns.
        boolean blocked = true;
        if (y > 240 && y < 260 && x >= 57 && x <= 72)
        {
            blocked = false;
        }
        else if (y > 240 && y < 259 && x >= 285 && x <= 320)
        {
            blocked = false;
        }
        else if (y > 240 && y < 260 && x >= 370 && x <= 460)
        {
            blocked = false;
        }
        else if (y > 240 && y < 260 && x >= 485 && x <= 545)
        {
            blocked = false;
        }
        if (blocked == false)
        {
            return;
        }
        midlet.yourPosY -= 3;
        // The door check runs on every tick the avatar is held against the edge. Doors that set no
        // loadingState (the ticket panel, the fortune panel and the money bubble) are re-entered
        // each tick until the up key is released.
        if (midlet.yourPosY < 195)
        {
            if (midlet.yourPosY < 195)
            {
                midlet.yourPosY = 195;
            }
            
            // reaching the top edge enters the building in front of the player
            x = midlet.yourPosX;
            // Each x range matches a door drawn in paint. Game doors store IDgame before sending
            // GA, and the matching reply is handled in run().
            if (x >= 230 && x <= 250)
            {
                numberPanelOpen = true;
                lotoNumber = "";
                lotoBet = "";
                numberField = 0;
                repaint();
            }
            else if (x >= 85 && x <= 105)
            {
                midlet.IDgame = 0;
                sendCommand("GA|0");
                midlet.textLoading = "L\u1EA5y th\u00F4ng tin ph\u00F2ng ch\u1EDD..";
                loadingState = 1;
                repaint();
            }
            else if (x >= 450 && x <= 480)
            {
                midlet.IDgame = 4;
                sendCommand("GA|4");
                midlet.textLoading = "L\u1EA5y th\u00F4ng tin ph\u00F2ng ch\u1EDD..";
                loadingState = 1;
                repaint();
            }
            else if (x >= 750 && x <= 770)
            {
                midlet.IDgame = 2;
                sendCommand("GA|2");
                midlet.textLoading = "L\u1EA5y th\u00F4ng tin ph\u00F2ng ch\u1EDD..";
                loadingState = 1;
                repaint();
            }
            else if (x >= 280 && x <= 300)
            {
                // Entry needs at least five times midlet.minMillion. Example: minMillion 100
                // requires 500; with less, a bubble states the amount and no command is sent.
                if (midlet.money < midlet.minMillion * 5)
                {
                    bubbleText = new StringBuffer().append("B\u1EA1n ph\u1EA3i c\u00F3 \u00EDt nh\u1EA5t ").append(midlet.minMillion * 5).append("G \u0111\u1EC3 v\u00E0o game").toString();
                    bubbleTimer = 0;
                    repaint();
                }
                else
                {
                    midlet.IDgame = 3;
                    sendCommand("GA|3");
                    midlet.textLoading = "L\u1EA5y th\u00F4ng tin ph\u00F2ng ch\u1EDD..";
                    loadingState = 1;
                    repaint();
                }
            }
            else if (x >= 20 && x <= 40)
            {
                sendCommand("TPHOM|");
                loadingState = 1;
                midlet.textLoading = "L\u1EA5y th\u00F4ng tin b\u1EA3ng v\u00E0ng..";
                repaint();
            }
            else if (x >= 540 && x <= 560)
            {
                sendCommand("TTLEN|");
                loadingState = 1;
                midlet.textLoading = "L\u1EA5y th\u00F4ng tin b\u1EA3ng v\u00E0ng..";
                repaint();
            }
            else if (x >= 820 && x <= 840)
            {
                sendCommand("TBACAY|");
                loadingState = 1;
                midlet.textLoading = "L\u1EA5y th\u00F4ng tin b\u1EA3ng v\u00E0ng..";
                repaint();
            }
            else if (x >= 380 && x <= 400)
            {
                sendCommand("MITS|");
                loadingState = 1;
                midlet.textLoading = "L\u1EA5y th\u00F4ng tin b\u1EA3ng v\u00E0ng..";
                repaint();
            }
            else if (x >= 180 && x <= 200)
            {
                // Opens the fortune panel at its option list; an already open panel keeps its
                // mode.
                if (gambleMode < 0)
                {
                    gambleMode = 0;
                }
                repaint();
            }
            else if (x >= 620 && x <= 650)
            {
                // No repaint here; the loading box appears on the next tick's repaint in run().
                midlet.textLoading = "L\u1EA5y th\u00F4ng tin c\u1EEDa h\u00E0ng..";
                sendCommand("SHOP|");
                loadingState = 1;
            }
            else if (x >= 890 && x <= 910)
            {
                midlet.IDgame = 1;
                sendCommand("GA|1");
                midlet.textLoading = "L\u1EA5y th\u00F4ng tin ph\u00F2ng ch\u1EDD..";
                loadingState = 1;
                repaint();
            }
        }
        // Upward walk frames 4..7 advance every third tick.
        if (frameCounter % 3 == 0)
        {
            avatarFrame++;
            if (avatarFrame > 7)
            {
                avatarFrame = 4;
            }
        }
        // Vertical camera follow. Example: a 240-pixel screen at y 255 gives 255 - 20 - 120 = 115,
        // clamped to 320 - 240 = 80; a 320-pixel screen always clamps to 0.
        cameraY = midlet.yourPosY - 20 - getHeight() / 2;
        if (cameraY < 0)
        {
            cameraY = 0;
        }
        if (cameraY > worldHeight - getHeight())
        {
            cameraY = worldHeight - getHeight();
        }
        repaint();
    }

    /**
     * Moves the avatar 3 pixels down per call, refuses the step inside four boxes just above y 240
     * (one reaching y 248), keeps it above the bottom edge and advances the downward frames 0..3.
     */
    private void walkDown()
    {
        if (holdDownTicks > 0)
        {
            holdDownTicks--;
            if (holdDownTicks == 0)
            {
                keyReleased(-2);
            }
        }
        int x = midlet.yourPosX;
        int y = midlet.yourPosY;
        // True allows the step; these boxes sit just above the strips that walkUp blocks, so the
        // same obstacles stop both directions.
        boolean blocked = true;
        if (y > 235 && y < 240 && x >= 57 && x <= 72)
        {
            blocked = false;
        }
        else if (y > 235 && y < 249 && x >= 285 && x <= 320)
        {
            blocked = false;
        }
        else if (y > 235 && y < 240 && x >= 370 && x <= 460)
        {
            blocked = false;
        }
        else if (y > 235 && y < 240 && x >= 485 && x <= 545)
        {
            blocked = false;
        }
        if (blocked == false)
        {
            return;
        }
        midlet.yourPosY += 3;
        // Past y 270 (worldHeight - 50), the avatar is placed at 265, 5 pixels higher than the
        // limit.
        if (midlet.yourPosY > worldHeight - 50)
        {
            midlet.yourPosY = worldHeight - 55;
        }
        if (frameCounter % 3 == 0)
        {
            avatarFrame++;
            if (avatarFrame > 3)
            {
                avatarFrame = 0;
            }
        }
        cameraY = midlet.yourPosY - 20 - getHeight() / 2;
        if (cameraY < 0)
        {
            cameraY = 0;
        }
        if (cameraY > worldHeight - getHeight())
        {
            cameraY = worldHeight - getHeight();
        }
        repaint();
    }

    /**
     * Up key and upward swipe. The first open state in this order takes the key: ticket panel,
     * fortune panel, card entry, recharge list, message panel, friend requests, the map with its
     * menus, and last the rank list.
     */
    private void moveCursorUp()
    {
        if (numberPanelOpen)
        {
            // Two fields, so 1 - numberField flips between 0 and 1.
            numberField = 1 - numberField;
            repaint();
            return;
        }
        if (gambleMode >= 0)
        {
            if (gambleMode == 0)
            {
                // Adds count - 1 before the modulo so the selection wraps upward without going
                // negative: 0 becomes 1 with two options.
                gambleSelection = (gambleSelection + gambleOptionCount - 1)
                                  % gambleOptionCount;
            }
            if (gambleMode == 3)
            {
                if (lineScroll > 0)
                {
                    // Reply text scrolls back 10 pixels per press and stops at 0 or just below.
                    lineScroll -= 10;
                }
                repaint();
            }
            repaint();
            return;
        }
        if (showSmsInput)
        {
            cardFieldIndex = 1 - cardFieldIndex;
            repaint();
            return;
        }
        if (showRecharge)
        {
            // Wraps upward: with 5 entries, 0 becomes 4. The window shifts so the selection stays
            // visible where these two rules allow.
            rechargeSelected = (rechargeSelected + midlet.sumSMSinfo - 1) %
                               midlet.sumSMSinfo;
            if (rechargeSelected >= rechargeScroll + rechargeRows)
            {
                rechargeScroll++;
            }
            else if (rechargeSelected < rechargeScroll)
            {
                rechargeScroll = rechargeSelected;
            }
            repaint();
            return;
        }
        if (inMessages)
        {
            // On the friends tab the cursor stops at the first row; in a conversation it stops at
            // the first message.
            if (selectedUserSend == 0)
            {
                if (friendSelected > 0)
                {
                    friendSelected--;
                    if (friendSelected < friendScroll)
                    {
                        friendScroll = friendSelected;
                    }
                }
            }
            else if (messageCursors[selectedUserSend - 1] > 0)
            {
                messageCursors[selectedUserSend - 1]--;
                if (messageCursors[selectedUserSend - 1] <
                    messageScrolls[selectedUserSend - 1])
                {
                    messageScrolls[selectedUserSend - 1] = messageCursors[
                        selectedUserSend - 1];
                }
            }
            repaint();
            return;
        }
        if (showFriendRequests)
        {
            if (requestSelected > 0)
            {
                requestSelected--;
            }
            repaint();
            return;
        }
        if (!showRankTop && !showRankRich && !showRankKill &&
            !showRankBet && rankType < 0)
        {
            if (menuSelection >= 0)
            {
                // (selection + 9) % 10 steps up with wrap: 0 becomes 9.
                menuSelection = (menuSelection + 9) % 10;
                repaint();
                return;
            }
            if (cardSelected >= 0)
            {
                cardSelected = (cardSelected + cardCount - 1) % cardCount;
                repaint();
                return;
            }
            // On the map itself, up starts walking: run() calls walkUp every tick until
            // keyReleased clears the flag. Turning to face up resets to the first upward frame.
            upPressed = true;
            if (midlet.yourDirection != 1)
            {
                midlet.yourDirection = 1;
                avatarFrame = 4;
            }
            repaint();
            return;
        }
        // Rank lists stop at the first row and pull the window up with the cursor.
        if (listCursor > 0)
        {
            listCursor--;
            if (listCursor < listOffset)
            {
                listOffset = listCursor;
            }
        }
        repaint();
    }

    /**
     * Down key and downward swipe, with the same priority as moveCursorUp, except that the name
     * picker and friend requests are checked before the rank-list test.
     */
    private void moveCursorDown()
    {
        if (numberPanelOpen)
        {
            numberField = 1 - numberField;
            repaint();
            return;
        }
        if (gambleMode >= 0)
        {
            if (gambleMode == 0)
            {
                gambleSelection = (gambleSelection + 1) % gambleOptionCount;
            }
            if (gambleMode == 3)
            {
                if (gambleSelection == 0)
                {
                    // Scroll limit keeps the last line in view: lineCount * 15 minus the visible
                    // height (80 with a card, 120 without). Example: 10 lines with a card stop
                    // once lineScroll reaches 70.
                    if (lineScroll < lineCount * 15 - 80)
                    {
                        lineScroll += 10;
                    }
                    repaint();
                }
                if (gambleSelection == 1)
                {
                    if (lineScroll < lineCount * 15 - 120)
                    {
                        lineScroll += 10;
                    }
                    repaint();
                }
            }
            repaint();
            return;
        }
        if (showSmsInput)
        {
            cardFieldIndex = 1 - cardFieldIndex;
            repaint();
            return;
        }
        if (showRecharge)
        {
            // Wraps to 0 after the last entry; the window moves down one row when the selection
            // passes its bottom.
            rechargeSelected = (rechargeSelected + 1) % midlet.sumSMSinfo;
            if (rechargeSelected >= rechargeScroll + rechargeRows)
            {
                rechargeScroll++;
            }
            else if (rechargeSelected < rechargeScroll)
            {
                rechargeScroll = rechargeSelected;
            }
            repaint();
            return;
        }
        if (inMessages)
        {
            if (selectedUserSend == 0)
            {
                // The friends tab cursor stops at the last friend and scrolls the window one row
                // at a time.
                if (friendSelected < midlet.sumFriends - 1)
                {
                    friendSelected++;
                    if (friendSelected >= friendScroll + friendRows)
                    {
                        friendScroll++;
                    }
                }
            }
            else if (messageCursors[selectedUserSend - 1] < midlet.sumMessage[
                     selectedUserSend - 1] - 1)
            {
                messageCursors[selectedUserSend - 1]++;
                if (messageCursors[selectedUserSend - 1] >=
                    messageScrolls[selectedUserSend - 1] + messageRows)
                {
                    messageScrolls[selectedUserSend - 1]++;
                }
            }
            repaint();
            return;
        }
        if (cardSelected >= 0)
        {
            cardSelected = (cardSelected + 1) % cardCount;
            repaint();
            return;
        }
        // Past the last request the key falls through to the checks below.
        if (showFriendRequests && requestSelected < midlet.sumFriendRequest - 1)
        {
            requestSelected++;
            repaint();
            return;
        }
        if (!showRankTop && !showRankRich && !showRankKill &&
            !showRankBet && rankType < 0)
        {
            if (menuSelection >= 0)
            {
                menuSelection = (menuSelection + 1) % 10;
                repaint();
                return;
            }
            // Starts walking down on the map; facing down resets to frame 0.
            downPressed = true;
            if (midlet.yourDirection != 0)
            {
                midlet.yourDirection = 0;
                avatarFrame = 0;
            }
            repaint();
            return;
        }
        // Rank lists stop at row sumTP - 1 and scroll one row at a time.
        if (listCursor < midlet.sumTP - 1)
        {
            listCursor++;
            if (listCursor >= listOffset + visibleRows)
            {
                listOffset++;
            }
        }
        repaint();
    }

    /**
     * Left soft key: closes or steps back in the top-most open state, rejects a friend request,
     * deletes a friend or a conversation, clears typed text, and otherwise toggles the main menu.
     */
    private void handleSoftLeft()
    {
        if (numberPanelOpen)
        {
            numberPanelOpen = false;
            repaint();
            return;
        }
        if (gambleMode >= 0)
        {
            // Steps the fortune panel back one mode and stops at 0. For the name option it skips
            // mode 2. Example: mode 3 with selection 1 goes to 2, then straight to 1.
            if (gambleMode > 0)
            {
                gambleMode--;
            }
            if (gambleMode == 2 && gambleSelection != 0)
            {
                gambleMode--;
            }
            repaint();
            return;
        }
        // The info panel and recharge list ignore this key; their labels show only a right-key
        // action.
        if (showUserInfo)
        {
            return;
        }
        if (showRecharge)
        {
            return;
        }
        if (showSmsInput)
        {
            showSmsInput = false;
            inputText = "";
            inputCursorX = 0;
            repaint();
            return;
        }
        // Clears the map chat line without a repaint; the next tick's repaint shows it.
        if (inputText.length() > 0)
        {
            inputText = "";
            inputCursorX = 0;
            return;
        }
        if (showFriendRequests)
        {
            // Sends the reject command, then removes the selected request locally by shifting
            // later ones down. The selection is pulled back inside the shortened list, and the
            // panel closes when none remain.
            midlet.textLoading = "Xin ch\u1EDD..";
            sendCommand("RMF|0");
            for (int i = requestSelected; i < midlet.sumFriendRequest - 1; i++)
            {
                midlet.friendRequest[i] = midlet.friendRequest[i + 1];
            }
            midlet.sumFriendRequest--;
            if (requestSelected >= midlet.sumFriendRequest)
            {
                requestSelected--;
            }
            if (requestSelected < 0)
            {
                requestSelected = 0;
            }
            if (midlet.sumFriendRequest == 0)
            {
                showFriendRequests = false;
            }
            repaint();
            return;
        }
        // On the friends tab the left key sends DF with the highlighted friend's name and waits
        // for the reply.
        if (inMessages && selectedUserSend == 0)
        {
            sendCommand(new StringBuffer().append("DF|").append(midlet.listFriends[friendSelected]).toString());
            midlet.textLoading = "Xin ch\u1EDD..";
            loadingState = 1;
            repaint();
            return;
        }
        if (chatSendOpen)
        {
            // drop the selected conversation and shift the later ones down
            inputText = "";
            inputCursorX = 0;
            // Shifts names, counts and message rows down over the selected conversation; arraycopy
            // copies sumMessage[i] rows, the count just moved in. Example: with 3 conversations
            // and tab 2 selected, conversation 3 moves into slot 2, the last count becomes 0,
            // sumUserSend drops to 2 and the selection stays on tab 2.
            for (int i = selectedUserSend - 1; i < midlet.sumUserSend - 1; i++)
            {
                midlet.userSend[i] = midlet.userSend[i + 1];
                midlet.sumMessage[i] = midlet.sumMessage[i + 1];
                System.arraycopy(midlet.message[i + 1], 0, midlet.message[i], 0, midlet.sumMessage[i]);
            }
            midlet.sumMessage[midlet.sumUserSend - 1] = 0;
            midlet.sumUserSend--;
            // Keeps the selection on an existing tab. Landing on tab 0 returns to the friends
            // list.
            if (selectedUserSend > midlet.sumUserSend)
            {
                selectedUserSend = midlet.sumUserSend;
            }
            if (selectedUserSend == 0)
            {
                chatSendOpen = false;
            }
            repaint();
            return;
        }
        if (cardSelected >= 0)
        {
            cardSelected = -1;
            repaint();
            return;
        }
        // Pressing the left key on the bare map opens the menu at row 0; pressing it with the menu
        // open closes it.
        if (menuSelection >= 0)
        {
            menuSelection = -1;
        }
        else
        {
            menuSelection = 0;
        }
        repaint();
    }

    /**
     * Right soft key: deletes one character or closes the top-most open state. On the bare map
     * with nothing open it signs out and returns to the login screen.
     */
    private void handleSoftRight()
    {
        if (numberPanelOpen)
        {
            // In the number field an empty entry closes the panel. Keeping only the first
            // character removes the second, the most the field can hold. The bet field drops its
            // last character, and closes the panel when already empty.
            if (numberField == 0)
            {
                if (lotoNumber.length() == 0)
                {
                    numberPanelOpen = false;
                }
                else if (lotoNumber.length() > 1)
                {
                    lotoNumber = lotoNumber.substring(0, 1);
                }
                else
                {
                    lotoNumber = "";
                }
            }
            else if (lotoBet.length() == 0)
            {
                numberPanelOpen = false;
            }
            else if (lotoBet.length() > 1)
            {
                lotoBet = lotoBet.substring(0, lotoBet.length() - 1);
            }
            else
            {
                lotoBet = "";
            }
            repaint();
            return;
        }
        if (actionMenuIndex >= 0)
        {
            actionMenuIndex = -1;
            repaint();
            return;
        }
        // Closes the fortune panel and clears the name, unless the player is typing a name with
        // text present. That case falls through to the map branch below, which deletes one
        // character.
        if (gambleMode >= 0 && (gambleMode != 1 || gambleSelection != 1 || inputText.length() <= 0))
        {
            inputText = "";
            inputCursorX = 0;
            gambleMode = -1;
            repaint();
            return;
        }
        if (showSmsInput)
        {
            if (cardFieldIndex == 0)
            {
                // Removes the last character of the card field in focus.
                if (cardNumber.length() > 0)
                {
                    String chars = new StringBuffer().append("").append(cardNumber.charAt(cardNumber.length() - 1)).toString();
                    byte[] charBytes = new byte[chars.length()];
                    TextRenderer.encode(chars, charBytes);
                    cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
                }
            }
            else if (cardSerialNo.length() > 0)
            {
                String chars = new StringBuffer().append("").append(cardSerialNo.charAt(cardSerialNo.length() - 1)).toString();
                byte[] charBytes = new byte[chars.length()];
                TextRenderer.encode(chars, charBytes);
                cardSerialNo = cardSerialNo.substring(0, cardSerialNo.length() - 1);
            }
            repaint();
            return;
        }
        if (showRecharge)
        {
            showRecharge = false;
            repaint();
            return;
        }
        if (showUserInfo)
        {
            showUserInfo = false;
            repaint();
            return;
        }
        if (showFriendRequests)
        {
            // Closing the request panel discards all pending requests by setting the count to 0.
            showFriendRequests = false;
            midlet.sumFriendRequest = 0;
            repaint();
            return;
        }
        // In a conversation, deletes one character and moves the cursor back by that character's
        // measured width.
        if (chatSendOpen)
        {
            if (inputText.length() == 0)
            {
                return;
            }
            if (inputText.length() > 0)
            {
                String chars = new StringBuffer().append("").append(inputText.charAt(inputText.length() - 1)).toString();
                byte[] charBytes = new byte[chars.length()];
                TextRenderer.encode(chars, charBytes);
                // Moves the cursor back by the pixel width of the deleted character, so it stays
                // consistent with the additions in keyPressed.
                inputCursorX -= TextRenderer.measureText(charBytes, 0, 1, (byte)0);
                inputText = inputText.substring(0, inputText.length() - 1);
            }
            repaint();
            return;
        }
        // Leaving the message panel from the friends tab clears the unread count and all stored
        // conversations.
        if (inMessages && selectedUserSend == 0)
        {
            inMessages = false;
            midlet.totalMessage = 0;
            for (int i = 0; i < midlet.sumUserSend; i++)
            {
                midlet.sumMessage[i] = 0;
            }
            midlet.sumUserSend = 0;
            repaint();
            return;
        }
        if (!showRankTop && !showRankRich && !showRankKill &&
            !showRankBet && rankType < 0)
        {
            // Also serves the fortune name field, because the fortune checks above let that case
            // reach this branch.
            if (inputText.length() > 0)
            {
                if (inputText.length() > 0)
                {
                    String chars = new StringBuffer().append("").append(inputText.charAt(inputText.length() - 1)).toString();
                    byte[] charBytes = new byte[chars.length()];
                    TextRenderer.encode(chars, charBytes);
                    inputCursorX -= TextRenderer.measureText(charBytes, 0, 1, (byte)0);
                    inputText = inputText.substring(0, inputText.length() - 1);
                }
                repaint();
                return;
            }
            if (cardSelected >= 0)
            {
                cardSelected = -1;
                repaint();
                return;
            }
            if (menuSelection >= 0)
            {
                menuSelection = -1;
                repaint();
                return;
            }
            // leave the city and go back to the login screen
            midlet.textLoading = "Xin ch\u1EDD..";
            // Stops the tick loop before the connection, writer and reply holder are shut down and
            // the login screen is shown.
            finished = true;
            midlet.client.disconnect();
            midlet.writerThread.close();
            midlet.checkdata.halt();
            midlet.Login();
            return;
        }
        // Any rank panel was open: all of them close together.
        showRankTop = false;
        showRankRich = false;
        showRankKill = false;
        showRankBet = false;
        rankType = -1;
        repaint();
    }

    /**
     * Select key, centre tap and menu taps. In order it dismisses a notice, submits the ticket,
     * advances the fortune panel, submits card or recharge choices, accepts a friend request,
     * sends or opens a conversation, and on the map sends chat or feedback, runs a menu entry,
     * picks a name, or opens and triggers the action bar.
     */
    private void handleSelect()
    {
        // Any select also closes the on-screen keypad.
        keypadOpen = false;
        if (midlet.notice.length() > 0)
        {
            // Dismissing the fixed connection notice stops the loop and returns to login. A second
            // fixed notice starts the same recharge request as the walkUp spot.
            if (midlet.notice.compareTo("L\u1ED7i k\u1EBFt n\u1ED1i, h\u00E3y \u0111\u0103ng nh\u1EADp l\u1EA1i") == 0)
            {
                finished = true;
                midlet.notice = "";
                midlet.Login();
                return;
            }
            if (midlet.notice.compareTo("T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n s\u1eafp h\u1ebft, h\u00e3y n\u1ea1p ti\u1ec1n") == 0)
            {
                upPressed = false;
                avatarFrame = 12;
                midlet.yourPosY = 255;
                midlet.textLoading = "L\u1EA5y th\u00F4ng tin n\u1EA1p ti\u1EC1n..";
                sendCommand("RQSMS|");
                loadingState = 1;
            }
            midlet.notice = "";
            repaint();
            return;
        }
        if (numberPanelOpen)
        {
            // The ticket needs exactly two digits and a bet other than "0" or "00"; failures set a
            // notice and keep the panel open. A valid ticket sends LOTO|number|bet.
            if (lotoNumber.length() < 2)
            {
                midlet.notice = "B\u1ea1n ph\u1ea3i nh\u1eadp 2 ch\u1eef s\u1ed1";
                repaint();
                return;
            }
            if (lotoBet.length() == 0)
            {
                midlet.notice = "B\u1ea1n ch\u01b0a nh\u1eadp gi\u00e1 ti\u1ec1n";
                repaint();
                return;
            }
            if (lotoBet.compareTo("0") != 0 && lotoBet.compareTo("00") != 0)
            {
                if (lotoNumber.length() > 0)
                {
                    sendCommand(new StringBuffer().append("LOTO|").append(lotoNumber).append("|").append(lotoBet).toString());
                }
                numberPanelOpen = false;
                repaint();
                return;
            }
            midlet.notice = "Ti\u1ec1n ph\u1ea3i l\u1edbn h\u01a1n 0";
            repaint();
            return;
        }
        if (gambleMode == 1)
        {
            if (gambleSelection == 0)
            {
                // Picks the card from the tick counter, 0..51. drawnCard keeps this value for
                // drawing, while the sent code swaps suits 1 and 2 and packs rank * 4 + suit + 1.
                // Example: counter 27 gives suit 2 (sent as 1) and rank 1, so the command is BB|6.
                drawnCard = frameCounter % 52;
                int suit = drawnCard / 13;
                if (suit == 2)
                {
                    suit = 1;
                }
                else if (suit == 1)
                {
                    suit = 2;
                }
                int rank = drawnCard % 13;
                System.out.println(new StringBuffer().append("Bai: ").append(drawnCard).append(" ").append(rank).append(" ")
                        .append(suit).toString());
                sendCommand(new StringBuffer().append("BB|").append((rank << 2) + suit + 1).toString());
            }
            if (gambleSelection == 1)
            {
                if (inputText.length() == 0)
                {
                    midlet.notice = "B\u1ea1n ch\u01b0a nh\u1eadp t\u00ean";
                    repaint();
                    return;
                }
                // the fortune id is derived from a letter score of the entered name
                int score = 0;
                // Letters a to z score 1, 2, 4, 9, 5, 6, 7, 8 or 9 by group; uppercase letters,
                // digits and other characters score 3. Example: "an" gives 1 + 5 = 6.
                for (int i = 0; i < inputText.length(); i++)
                {
                    switch (inputText.charAt(i))
                    {
                    case 'a':
                    case 'j':
                    case 's':
                        score++;
                        break;
                    case 'b':
                    case 'k':
                    case 't':
                        score += 2;
                        break;
                    case 'c':
                    case 'l':
                    case 'u':
                        score += 4;
                        break;
                    case 'd':
                    case 'i':
                    case 'r':
                        score += 9;
                        break;
                    case 'e':
                    case 'n':
                    case 'w':
                        score += 5;
                        break;
                    case 'f':
                    case 'o':
                    case 'x':
                        score += 6;
                        break;
                    case 'g':
                    case 'p':
                    case 'y':
                        score += 7;
                        break;
                    case 'h':
                    case 'q':
                    case 'z':
                        score += 8;
                        break;
                    default:
                        score += 3;
                        break;
                    }
                }
                // score % 9 keeps the id within 53..61, above the card codes 1..52. Example: "an"
                // sends BB|59.
                int fortuneId = 53 + score % 9;
                sendCommand(new StringBuffer().append("BB|").append(fortuneId).toString());
            }
            // Waits in mode 2; a second select moves to mode 3, and run() starts showing text once
            // the BB1 reply arrives.
            gambleMode = 2;
            repaint();
            return;
        }
        if (gambleMode == 0)
        {
            inputText = "";
            inputCursorX = 0;
            gambleMode = 1;
            repaint();
            return;
        }
        if (gambleMode == 2)
        {
            gambleMode = 3;
            repaint();
            return;
        }
        if (showSmsInput)
        {
            // Submits kind, number and serial in one command; the fields are not checked here.
            sendCommand(new StringBuffer().append("SMSCODE|").append(midlet.SMSkind[rechargeSelected]).append("|").append(cardNumber).append("|")
                    .append(cardSerialNo).toString());
            midlet.textLoading = "Xin ch\u1EDD..";
            showSmsInput = false;
            inputText = "";
            inputCursorX = 0;
            repaint();
            return;
        }
        if (showRecharge)
        {
            // Kind 0 entries are paid by text message: SmsSender receives the entry's number and a
            // body with the username and midlet.slaveID. Kinds 1 to 3 open the card entry with
            // empty fields.
            if (midlet.SMSkind[rechargeSelected] == 0)
            {
                String smsText = new StringBuffer().append("YOCI_IN ").append(midlet.username).append(" ").append(midlet.slaveID)
                        .toString();
                String smsNumber = new StringBuffer().append("").append(midlet.SMSmaster[rechargeSelected]).toString();
                new SmsSender(smsNumber, smsText);
            }
            if (midlet.SMSkind[rechargeSelected] == 1 || midlet.SMSkind[rechargeSelected] == 2 || midlet.SMSkind[rechargeSelected] == 3)
            {
                showRecharge = false;
                showSmsInput = true;
                cardFieldIndex = 0;
                cardNumber = "";
                cardSerialNo = "";
            }
            repaint();
            return;
        }
        if (showUserInfo)
        {
            return;
        }
        if (showFriendRequests)
        {
            // Accepts the highlighted request with its name, then removes it locally the same way
            // the reject path does.
            sendCommand(new StringBuffer().append("RMF|1|").append(midlet.friendRequest[requestSelected]).toString());
            midlet.textLoading = "Xin ch\u1EDD..";
            for (int i = requestSelected; i < midlet.sumFriendRequest - 1; i++)
            {
                midlet.friendRequest[i] = midlet.friendRequest[i + 1];
            }
            midlet.sumFriendRequest--;
            if (requestSelected >= midlet.sumFriendRequest)
            {
                requestSelected--;
            }
            if (requestSelected < 0)
            {
                requestSelected = 0;
            }
            if (midlet.sumFriendRequest == 0)
            {
                showFriendRequests = false;
            }
            repaint();
            return;
        }
        if (inMessages)
        {
            // Sends only from a conversation tab whose name is not "admin" and only with text
            // present. The stored copy gets a '|' prefix, which drawFriendsPanel shows in the
            // own-message font.
            if (chatSendOpen && selectedUserSend > 0 && midlet.userSend[selectedUserSend - 1].compareTo("admin") != 0 && inputText.length() > 0)
            {
                midlet.message[selectedUserSend - 1][midlet.sumMessage[selectedUserSend - 1]] = new StringBuffer().append("|").append(inputText).toString();
                midlet.sumMessage[selectedUserSend - 1]++;
                sendCommand(new StringBuffer().append("SMS|").append(midlet.userSend[selectedUserSend - 1]).append("|").append(inputText).toString());
                midlet.textLoading = "Xin ch\u1EDD..";
            }
            // From the friends tab, select opens the highlighted friend's conversation, reusing an
            // existing tab with the same name or appending a new one.
            if (selectedUserSend == 0)
            {
                if (midlet.sumFriends == 0)
                {
                    return;
                }
                boolean found = false;
                for (int i = 0; i < midlet.sumUserSend; i++)
                {
                    if (midlet.listFriends[friendSelected].compareTo(midlet.userSend[i]) == 0)
                    {
                        found = true;
                        selectedUserSend = i + 1;
                        break;
                    }
                }
                if (!found)
                {
                    midlet.userSend[midlet.sumUserSend] = midlet.listFriends[friendSelected];
                    midlet.sumUserSend++;
                    selectedUserSend = midlet.sumUserSend;
                    messageCursors[selectedUserSend - 1] = 0;
                }
                chatSendOpen = true;
            }
            inputText = "";
            inputCursorX = 0;
            repaint();
            return;
        }
        if (!showRankTop && !showRankRich && !showRankKill &&
            !showRankBet && rankType < 0)
        {
            // Typed text on the map is sent either as an ERROR report (feedback mode) or as a COM
            // chat line, which also shows in the own bubble for 80 ticks.
            if (inputText.length() > 0)
            {
                if (feedbackMode)
                {
                    sendCommand(new StringBuffer().append("ERROR|").append(inputText).toString());
                    feedbackMode = false;
                    inputText = "";
                    inputCursorX = 0;
                    midlet.notice = "C\u00e1m \u01a1n b\u1ea1n \u0111\u00e3 g\u00f3p \u00fd !!";
                    repaint();
                    return;
                }
                if (actionBusy)
                {
                    actionBusy = false;
                    sendCommand(new StringBuffer().append("COM|").append(inputText).toString());
                    bubbleText = inputText;
                    bubbleTimer = 0;
                    inputText = "";
                    inputCursorX = 0;
                    repaint();
                    actionBusy = true;
                }
                return;
            }
            if (actionBusy)
            {
                actionBusy = false;
                // The name picker sends MF with the chosen name and waits for the MF reply, which
                // clears the loading box.
                if (cardSelected >= 0 && cardSelected >= 0)
                {
                    sendCommand(new StringBuffer().append("MF|").append(cardNames[cardSelected]).toString());
                    cardSelected = -1;
                    loadingState = 1;
                    repaint();
                    actionBusy = true;
                    return;
                }
                if (menuSelection >= 0)
                {
                    switch (menuSelection)
                    {
                    case 0:
                        menuSelection = -1;
                        sendCommand("LF|");
                        midlet.textLoading = "Xin ch\u1EDD..";
                        loadingState = 1;
                        break;
                    case 1:
                        menuSelection = -1;
                        sendCommand("TP|");
                        midlet.textLoading = "Xin ch\u1EDD..";
                        loadingState = 1;
                        repaint();
                        break;
                    case 2:
                        menuSelection = -1;
                        sendCommand("TR|");
                        midlet.textLoading = "Xin ch\u1EDD..";
                        loadingState = 1;
                        repaint();
                        break;
                    case 3:
                        menuSelection = -1;
                        sendCommand("MITL|");
                        midlet.textLoading = "Xin ch\u1EDD..";
                        loadingState = 1;
                        repaint();
                        break;
                    case 4:
                        menuSelection = -1;
                        sendCommand("MITS|");
                        midlet.textLoading = "Xin ch\u1EDD..";
                        loadingState = 1;
                        repaint();
                        break;
                    case 5:
                        midlet.textLoading = "L\u1ea5y th\u00f4ng tin ng\u01b0\u1eddi ch\u01a1i..";
                        sendCommand(new StringBuffer().append("I|").append(midlet.username).toString());
                        loadingState = 1;
                        menuSelection = -1;
                        repaint();
                        break;
                    case 6:
                        menuSelection = -1;
                        cardCount = 0;
                        // Copies the names of the players present into the picker. cardNames holds
                        // 12 entries, so more than 12 players would overflow it.
                        for (int i = 0; i < midlet.sumUser; i++)
                        {
                            cardNames[cardCount] = midlet.nameUser[i];
                            cardCount++;
                        }
                        if (cardCount > 0)
                        {
                            cardSelected = 0;
                        }
                        repaint();
                        break;
                    case 7:
                        menuSelection = -1;
                        feedbackMode = true;
                        // Starts the text with one space and a 3-pixel cursor, so the input line
                        // and its labels appear at once and select sends the typed report.
                        inputText = " ";
                        inputCursorX = 3;
                        repaint();
                        break;
                    case 8:
                        menuSelection = -1;
                        midlet.updateGame();
                        repaint();
                        break;
                    case 9:
                        menuSelection = -1;
                        midlet.textLoading = "L\u1EA5y th\u00F4ng tin n\u1EA1p ti\u1EC1n..";
                        sendCommand("RQSMS|");
                        loadingState = 1;
                        repaint();
                        break;
                    default:
                        break;
                    }
                    actionBusy = true;
                    return;
                }
                actionBusy = true;
            }
            // With no menus open and no text, the first select opens the action bar and the second
            // performs the highlighted action and closes it.
            if (actionBusy)
            {
                actionBusy = false;
                if (actionMenuIndex < 0)
                {
                    actionMenuIndex = 0;
                }
                else
                {
                    actionIndex = actionMenuIndex;
                    switch (actionIndex)
                    {
                    case 0:
                        kissNearest();
                        break;
                    case 1:
                        killNearest();
                        break;
                    default:
                        break;
                    }
                    actionMenuIndex = -1;
                }
                repaint();
                actionBusy = true;
                return;
            }
            return;
        }
    }

    /**
     * Sends KISS with the own name and the nearest player of the other sex, when that player is
     * within 50 pixels by Manhattan distance. Example: dx 20 and dy 25 give 45, close enough. Ties
     * keep the lower index because the comparison is strict.
     */
    private void kissNearest()
    {
        int nearestDist = 1000;
        int nearestIndex = -1;
        for (int i = 0; i < midlet.sumUser; i++)
        {
            if (Math.abs(midlet.userPosX[i] - midlet.yourPosX) +
                Math.abs(midlet.userPosY[i] - midlet.yourPosY) < nearestDist &&
                midlet.sexUser[i] != midlet.yourSex)
            {
                nearestDist =
                        Math.abs(midlet.userPosX[i] - midlet.yourPosX) +
                        Math.abs(midlet.userPosY[i] - midlet.yourPosY);
                nearestIndex = i;
            }
        }
        if (nearestIndex >= 0 && nearestDist <= 50)
        {
            sendCommand(new StringBuffer().append("KISS|").append(midlet.username).
                        append("|").append(midlet.nameUser[nearestIndex]).
                        toString());
        }
    }

    /**
     * Same nearest search as kissNearest without the sex filter. DOKILL is sent only when the
     * nearest player is within 50 pixels.
     */
    private void killNearest()
    {
        int nearestDist = 1000;
        int nearestIndex = -1;
        for (int i = 0; i < midlet.sumUser; i++)
        {
            if (Math.abs(midlet.userPosX[i] - midlet.yourPosX) +
                Math.abs(midlet.userPosY[i] - midlet.yourPosY) < nearestDist)
            {
                nearestDist =
                        Math.abs(midlet.userPosX[i] - midlet.yourPosX) +
                        Math.abs(midlet.userPosY[i] - midlet.yourPosY);
                nearestIndex = i;
            }
        }
        if (nearestIndex >= 0 && nearestDist <= 50)
        {
            sendCommand(new StringBuffer().append("DOKILL|").append(midlet.username).
                        append("|").append(midlet.nameUser[nearestIndex]).
                        toString());
        }
    }

    /**
     * Maps the key codes 48..57 (ASCII '0'..'9') to the matching digit string. Any other code
     * returns "", so appending the result adds nothing.
     */
    private static String keyCodeToDigit(int key)
    {
        String result = "";
        switch (key)
        {

        case 48:
            result = new StringBuffer().append(result).append("0").
                     toString();
            break;
        case 49:
            result = new StringBuffer().append(result).append("1").
                     toString();
            break;
        case 50:
            result = new StringBuffer().append(result).append("2").
                    toString();
            break;
        case 51:
            result = new StringBuffer().append(result).append("3").
                   toString();
            break;
        case 52:
            result = new StringBuffer().append(result).append("4").
                    toString();
            break;
        case 53:
            result = new StringBuffer().append(result).append("5").
                    toString();
            break;
        case 54:
            result = new StringBuffer().append(result).append("6").
                     toString();
            break;
        case 55:
            result = new StringBuffer().append(result).append("7").
                    toString();
            break;
        case 56:
            result = new StringBuffer().append(result).append("8").
                     toString();
            break;
        case 57:
            result = new StringBuffer().append(result).append("9").
                    toString();
            break;
        }
        return result;
    }

    /**
     * Feeds the key through the shared text box's key handler, changing its state, and keeps the
     * result only when the current character is a digit. Letters therefore add nothing to the
     * number fields.
     */
    private String keyCodeToChar(int key)
    {
        String result = "";
        Choibai.textBox.handleKey(key);
        switch (Choibai.textBox.currentChar)
        {
        case '0':
            result = new StringBuffer().append(result).append("0").
                    toString();
            break;
        case '1':
            result = new StringBuffer().append(result).append("1").
                    toString();
            break;
        case '2':
            result = new StringBuffer().append(result).append("2").
                   toString();
            break;
        case '3':
            result = new StringBuffer().append(result).append("3").
                     toString();
            break;
        case '4':
            result = new StringBuffer().append(result).append("4").
                   toString();
            break;
        case '5':
            result = new StringBuffer().append(result).append("5").
                    toString();
            break;
        case '6':
            result = new StringBuffer().append(result).append("6").
                   toString();
            break;
        case '7':
            result = new StringBuffer().append(result).append("7").
                    toString();
            break;
        case '8':
            result = new StringBuffer().append(result).append("8").
                    toString();
            break;
        case '9':
            result = new StringBuffer().append(result).append("9").
                     toString();
            break;
        }
        return result;
    }

    /**
     * Strict containment: the edges and the last pixel row and column count as outside. Example: a
     * box at x 0, 110 wide accepts px 1 to 108.
     */
    private static boolean isInside(int px, int py, int boxX, int boxY,
                                           int boxW, int boxH)
    {
        if ((px > boxX) && (px < (boxX + boxW - 1)) && (py > boxY)
            && (py < (boxY + boxH - 1)))
        {
            return true;
        }
        return false;
    }

    /**
     * Tap handling in priority order: menu rows, keypad cells, the keyboard icon, name-picker
     * rows, the three soft-key zones along the bottom 20 pixels, and otherwise the start of a
     * drag.
     */
    protected final void pointerPressed(int posX, int posY)
    {
        
        super.pointerPressed(posX, posY);

        if (menuSelection >= 0)
        {
            for (int i = 0; i < menuCount; i++)
            {
                if (isInside(posX, posY, 0,
                                  screenHeight - 20 - menuCount * 20 + i * 20,
                                  110, 20))
                {
                    menuSelection = i;
                    handleSelect();
                    return;
                }
            }
        }
        if (keypadOpen)
        {
            for (int row = 0; row < 3; row++)
            {
                for (int key = 0; key < 4; key++)
                {
                    if (isInside(posX, posY, screenWidth / 2 - 120 + key * 60,
                                 screenHeight - keypadY - 90 + row * 30, 60, 30))
                    {
                        // Cells 0 to 9 replay the character codes '1'..'9' and '0' through
                        // keyPressed, which handles them like typed keys; cell 10 closes the
                        // keypad and cell 11 deletes through handleSoftRight.
                        switch ((row << 2) + key)
                        {
                        case 0:
                            keyPressed('1');
                            break;
                        case 1:
                            keyPressed('2');
                            break;
                        case 2:
                            keyPressed('3');
                            break;
                        case 3:
                            keyPressed('4');
                            break;
                        case 4:
                            keyPressed('5');
                            break;
                        case 5:
                            keyPressed('6');
                            break;
                        case 6:
                            keyPressed('7');
                            break;
                        case 7:
                            keyPressed('8');
                            break;
                        case 8:
                            keyPressed('9');
                            break;
                        case 9:
                            keyPressed('0');
                            break;
                        case 10:
                            keypadOpen = false;
                            break;
                        case 11:
                            handleSoftRight();
                            break;
                        }
                        repaint();
                        return;
                    }
                }
            }
        }
        if (isInside
            (posX, posY, 5, 20, keyboardImage.getWidth(),
             keyboardImage.getHeight()))
        {
            keypadOpen = !keypadOpen;
            repaint();
            return;
        }
        if (cardSelected >= 0)
        {
            for (int i = 0; i < cardCount; i++)
            {
                if (isInside(posX, posY, 0,
                                  screenHeight - 20 - cardCount * 20 + i * 20,
                                  110, 20))
                {
                    cardSelected = i;
                    handleSelect();
                    return;
                }
            }
        }
        // Left zone is x 0..50, right zone is the last 50 pixels and the centre zone is 50 pixels
        // wide around mid-width, matching where paint draws the labels.
        if (isInside(posX, posY, 0, screenHeight - 20, 50, 20))
        {
            handleSoftLeft();
            return;
        }
        if (isInside(posX, posY, screenWidth - 50, screenHeight - 20, 50, 20))
        {
            handleSoftRight();
            return;
        }
        if (isInside(posX, posY, screenWidth / 2 - 25, screenHeight - 20, 50, 20))
        {
            handleSelect();
            return;
        }
        // Anything else starts a drag; pointerReleased decides what it means.
        dragging = true;
        dragStartX = posX;
        dragStartY = posY;
    }

    protected final void pointerReleased(int posX, int posY)
    {
        super.pointerReleased(posX, posY);
        // && binds tighter than ||, so this branch runs when no list overlay is open, or when no
        // drag started. In the second case the inner test fails and the method only returns.
        if (!showRankTop && !showRankRich && !showRankKill &&
            !showRankBet && rankType < 0 && !showRecharge && !inMessages &&
            menuSelection < 0 && cardSelected < 0 && !showSmsInput &&
            gambleMode < 0 || !dragging)
        {
            if (dragging)
            {
                // a drag on the map walks the avatar, 5 pixels per step
                dragging = false;
                if (posX > dragStartX)
                {
                    // Each 5 pixels of drag become one walk step. Example: from (100, 200) to
                    // (137, 188) gives 7 steps right and 12 / 5 = 2 steps up. Steps move 5 pixels
                    // sideways but 3 pixels vertically, so vertical travel is shorter than the
                    // drag.
                    holdRightTicks = (posX - dragStartX) / 5;
                    if (holdRightTicks > 0)
                    {
                        rightPressed = true;
                    }
                }
                else
                {
                    holdLeftTicks = ((-posX ) +
                                     dragStartX) / 5;
                    if (holdLeftTicks > 0)
                    {
                        leftPressed = true;
                    }
                }
                if (posY > dragStartY)
                {
                    holdDownTicks = (posY - dragStartY) / 5;
                    if (holdDownTicks > 0)
                    {
                        downPressed = true;
                    }
                }
                else
                {
                    holdUpTicks = ((-posY) + dragStartY) /
                              5;
                    if (holdUpTicks > 0)
                    {
                        upPressed = true;
                    }
                }
                repaint();
            }
            return;
        }
        // With a list overlay open, a drag acts as one step: downward calls moveCursorDown,
        // anything else calls moveCursorUp.
        dragging = false;
        if (posY > dragStartY)
        {
            moveCursorDown();
        }
        else
        {
            moveCursorUp();
        }
        repaint();
    }

    protected final void pointerDragged(int posX, int posY)
    {
        super.pointerDragged(posX, posY);
    }

    /**
     * Ignored entirely while loading. Special codes go to the soft-key, select and cursor handlers
     * (8 and 10 act as delete and select); all other codes are typed into whichever field the open
     * state owns.
     */
    protected final void keyPressed(int keyCode)
    {
       
        if (loadingState != 0)
        {
            return;
        }
        if (loadingState != 0)
        {
            return;
        }
        switch (keyCode)
        {
     
        case -7:
        case 8:
            handleSoftRight();
            break;
        case -6:
            handleSoftLeft();
            break;
        case -5:
        case 10:
            handleSelect();
            break;
        case -1: 
            moveCursorUp();
            break;
        case -2:    
            moveCursorDown();
            break;
        case -3:     
            // With the action bar open, left cycles its highlight backward. Otherwise the recharge
            // list ignores it, the message panel moves one tab left, and the map starts walking
            // left.
            if (actionMenuIndex >= 0)
            {
                actionMenuIndex = (actionMenuIndex + actionMenuSize - 1) %
                                  actionMenuSize;
            }
            else
            {
                if (showRecharge)
                {
                    break;
                }
                if (inMessages)
                {
                    // Moves to the previous tab and scrolls the tab row to keep it visible; any
                    // tab above 0 opens the conversation.
                    if (selectedUserSend > 0)
                    {
                        selectedUserSend--;
                    }
                    if (selectedUserSend < userSendOffset)
                    {
                        userSendOffset = selectedUserSend;
                    }
                    if (selectedUserSend > 0)
                    {
                        chatSendOpen = true;
                    }
                    else
                    {
                        chatSendOpen = false;
                    }
                    repaint();
                    break;
                }
                leftPressed = true;
                if (midlet.yourDirection != 2)
                {
                    midlet.yourDirection = 2;
                    avatarFrame = 8;
                }
            }
            repaint();
            break;
        // Mirror of the left key: action bar forward, next tab in the message panel, or start
        // walking right. The recharge list ignores it.
        case -4: 
            if (!showRecharge)
            {
                if (actionMenuIndex >= 0)
                {
                    actionMenuIndex = (actionMenuIndex + 1) % actionMenuSize;
                }
                else
                {
                    if (inMessages)
                    {
                        if (selectedUserSend < midlet.sumUserSend)
                        {
                            selectedUserSend++;
                        }
                        // When the selection passes the visible tabs, the row scrolls so the
                        // selected tab becomes the first one shown.
                        if (selectedUserSend >= userSendOffset + userSendCols)
                        {
                            userSendOffset = selectedUserSend;
                        }
                        if (selectedUserSend > 0)
                        {
                            chatSendOpen = true;
                        }
                        else
                        {
                            chatSendOpen = false;
                        }
                        repaint();
                        break;
                    }
                    rightPressed = true;
                    if (midlet.yourDirection != 3)
                    {
                        midlet.yourDirection = 3;
                        avatarFrame = 8;
                    }
                }
                repaint();
            }
            break;
        default:

            // In qwerty mode digits come straight from the key code; otherwise through the text
            // box's key handler. Either way only digits are added, and the limits are 2 for the
            // number and 6 for the bet.
            if (numberPanelOpen)
            {
                if (numberField == 0)
                {
                    if (Choibai.textBox.qwertyMode)
                    {
                        if (lotoNumber.length() < 2)
                        {
                            lotoNumber = new StringBuffer().append(lotoNumber).append(keyCodeToDigit(keyCode)).toString();
                        }
                    }
                    else if (lotoNumber.length() < 2)
                    {
                        lotoNumber = new StringBuffer().append(lotoNumber).append(keyCodeToChar(keyCode)).toString();
                    }
                }
                else if (Choibai.textBox.qwertyMode)
                {
                    if (lotoBet.length() < 6)
                    {
                        lotoBet = new StringBuffer().append(lotoBet).append(keyCodeToDigit(keyCode)).toString();
                    }
                }
                else if (lotoBet.length() < 6)
                {
                    lotoBet = new StringBuffer().append(lotoBet).append(keyCodeToChar(keyCode)).toString();
                }
                break;
            }

            if (showSmsInput)
            {
                if (cardFieldIndex == 0)
                {
                    // Each card field takes up to 19 characters: appending stops once it is longer
                    // than 18.
                    if (cardNumber.length() > 18)
                    {
                        break;
                    }
                    if (Choibai.textBox.qwertyMode)
                    {
                        cardNumber = new StringBuffer().append(cardNumber).append(keyCodeToDigit(keyCode)).toString();
                    }
                    else
                    {
                        cardNumber = new StringBuffer().append(cardNumber).append(keyCodeToChar(keyCode)).toString();
                    }
                    break;
                }
                if (cardSerialNo.length() > 18)
                {
                    break;
                }

                if (Choibai.textBox.qwertyMode)
                {
                    cardSerialNo = new StringBuffer().append(cardSerialNo).append(keyCodeToDigit(keyCode)).toString();
                }
                else
                {
                    cardSerialNo = new StringBuffer().append(cardSerialNo).append(keyCodeToChar(keyCode)).toString();
                }
                break;
            }
            // Length limits checked in order: more than 20 in fortune name entry, more than 30
            // outside feedback mode, 25 or more in a conversation, and 100 or more in any case.
            if (inputText.length() > 20 && gambleMode == 1 &&
                    gambleSelection == 1)
            {
                break;
            }
            if (inputText.length() > 30 && !feedbackMode)
            {
                break;
            }
            if (chatSendOpen && inputText.length() >= 25)
            {
                break;
            }
            if (inputText.length() >= 100)
            {
                break;
            }
                Choibai.textBox.handleKey(keyCode);
                // '|' means no pending multi-tap character: append; otherwise replace the last one
                if (Choibai.textBox.pendingChar != '|')
                {
                    inputText = new StringBuffer().append(inputText).append(Choibai.textBox.currentChar).toString();
                    String chars = new StringBuffer().append("").append(Choibai.textBox.currentChar).toString();
                    byte[] charBytes = new byte[chars.length()];
                    TextRenderer.encode(chars, charBytes);
                    // Adds the new character's measured width to the cursor, which handleSoftRight
                    // subtracts again when the character is deleted.
                    inputCursorX += TextRenderer.measureText(charBytes, 0, 1, (byte)0);
                    
                }
                else if (Choibai.textBox.currentChar != '|')
                {
                    if (inputText.length() > 0)
                    {
                        String chars = new StringBuffer().append("").append(inputText.substring(inputText.length() - 1)).toString();
                        byte[] charBytes = new byte[ chars.length()];
                        TextRenderer.encode(chars, charBytes);
                        // The replaced character's width is removed before the new one's is added,
                        // so inputCursorX keeps matching the text.
                        inputCursorX -= TextRenderer.measureText(charBytes, 0, 1, (byte)0);
                        inputText = inputText.substring(0, inputText.length() - 1);
                    }
                    inputText = new StringBuffer().append(inputText).append(Choibai.textBox.currentChar).toString();
                    String chars = new StringBuffer().append("").append(Choibai.textBox.currentChar).toString();
                    byte[] charBytes = new byte[chars.length()];
                    TextRenderer.encode(chars, charBytes);
                    inputCursorX += TextRenderer.measureText(charBytes, 0, 1, (byte)0);
                }
                // Resets the pending marker after each key so the next key starts from a known
                // state.
                Choibai.textBox.pendingChar = '|';
                repaint();
            
        }
    }

    /**
     * Ends walking for a direction key. Only when its flag was set does it clear the flag, show
     * idle frame 12, fix the facing and send MV|x|y|direction once. The walk methods call it with
     * these codes when a drag's step count runs out.
     */
    protected final void keyReleased(int keyCode)
    {
                switch(keyCode){
                case -1:
                if (upPressed)
                {
                    upPressed = false;
                    avatarFrame = 12;
                    midlet.yourDirection = 1;
                    sendCommand(new StringBuffer().append(
                        "MV|").append(midlet.yourPosX).append("|").append(
                        midlet.yourPosY).append("|").append(
                        midlet.yourDirection).toString());
                }
                break;
 
                case -2:
                if (downPressed)
                {
                    downPressed = false;
                    avatarFrame = 12;
                    midlet.yourDirection = 0;
                    sendCommand(new StringBuffer().append(
                        "MV|").append(midlet.yourPosX).append("|").append(
                        midlet.yourPosY).append("|").append(
                        midlet.yourDirection).toString());
                }
                break;
 
                case -3:
                if (leftPressed)
                {
                    leftPressed = false;
                    midlet.yourDirection = 2;
                    avatarFrame = 12;
                    sendCommand(new StringBuffer().append(
                        "MV|").append(midlet.yourPosX).append("|").append(
                        midlet.yourPosY).append("|").append(
                        midlet.yourDirection).toString());
                }
                break;
 
                case -4:
                if (rightPressed)
                {
                    rightPressed = false;
                    avatarFrame = 12;
                    midlet.yourDirection = 3;
                    sendCommand(new StringBuffer().append(
                        "MV|").append(midlet.yourPosX).append("|").append(
                        midlet.yourPosY).append("|").append(midlet.yourDirection).toString());
                }
                break;

                default:
                break;
            }
    }

    /**
     * Sets idle frame 12 for every player currently counted. Players added later start from their
     * array value until updatePlayers or the ZO reply sets a frame.
     */
    private void initAnimFrames()
    {
        for (int i = 0; i < midlet.sumUser; i++)
        {
            userFrames[i] = 12;
        }
    }

    /**
     * Per tick, eases each player toward midlet.newPosX and newPosY (5 pixels in x, 2 in y, never
     * overshooting) and advances their animation frames, the walking cycle matching the direction
     * while moving and the idle toggle while still.
     */
    private void updatePlayers()
    {
        for (int i = 0; i < midlet.sumUser; i++)
        {
            if (midlet.userPosX[i] == midlet.newPosX[i] &&
                midlet.userPosY[i] == midlet.newPosY[i])
            {
                // idle players alternate between the two standing frames 12 and 13
                if (frameCounter % 4 == 0)
                {
                    // 25 - f swaps 12 and 13. Example: 12 becomes 13 and 13 becomes 12, every
                    // fourth tick. Any walking frame first jumps to 12.
                    if (userFrames[i] < 12)
                    {
                        userFrames[i] = 12;
                    }
                    else
                    {
                        userFrames[i] = 25 - userFrames[i];
                    }
                }
            }
            else
            {
                // Directions 0, 1 and 2 or 3 cycle frames 0..3, 4..7 and 8..11, each every third
                // tick. A frame outside the range first jumps to the range start. Directions 2 and
                // 3 share frames, and drawPlayer mirrors direction 2.
                switch (midlet.directionUser[i])
                {
                case 0:
                    if (frameCounter % 3 == 0)
                    {
                        if (userFrames[i] > 3)
                        {
                            userFrames[i] = 0;
                        }
                        else
                        {
                            userFrames[i]++;
                            if (userFrames[i] > 3)
                            {
                                userFrames[i] = 0;
                            }
                        }
                    }
                    break;
                case 1:
                    if (frameCounter % 3 == 0)
                    {
                        if (userFrames[i] < 4 || userFrames[i] > 7)
                        {
                            userFrames[i] = 4;
                        }
                        else
                        {
                            userFrames[i]++;
                            if (userFrames[i] > 7)
                            {
                                userFrames[i] = 4;
                            }
                        }
                    }
                    break;
                case 3:
                case 2:
                    if (frameCounter % 3 == 0)
                    {
                        if (userFrames[i] > 11 || userFrames[i] < 8)
                        {
                            userFrames[i] = 8;
                        }
                        else
                        {
                            userFrames[i]++;
                            if (userFrames[i] > 11)
                            {
                                userFrames[i] = 8;
                            }
                        }
                    }
                    break;
                }
                // Example: x 100 heading to 112 goes 105, 110, then 112, snapped so it never
                // passes the target.
                if (midlet.userPosX[i] < midlet.newPosX[i])
                {
                    midlet.userPosX[i] += 5;
                    if (midlet.userPosX[i] > midlet.newPosX[i])
                    {
                        midlet.userPosX[i] = midlet.newPosX[i];
                    }
                }
                if (midlet.userPosX[i] > midlet.newPosX[i])
                {
                    midlet.userPosX[i] -= 5;
                    if (midlet.userPosX[i] < midlet.newPosX[i])
                    {
                        midlet.userPosX[i] = midlet.newPosX[i];
                    }
                }
                if (midlet.userPosY[i] < midlet.newPosY[i])
                {
                    midlet.userPosY[i] += 2;
                    if (midlet.userPosY[i] > midlet.newPosY[i])
                    {
                        midlet.userPosY[i] = midlet.newPosY[i];
                    }
                }
                if (midlet.userPosY[i] > midlet.newPosY[i])
                {
                    midlet.userPosY[i] -= 2;
                    if (midlet.userPosY[i] < midlet.newPosY[i])
                    {
                        midlet.userPosY[i] = midlet.newPosY[i];
                    }
                }
            }
        }
    }

    /**
     * Tick loop: sleeps 50 ms, handles at most one server reply word when checkdata flags a
     * redraw, then advances every timer, scroller and animation, walks the avatar, moves other
     * players and repaints. It runs until finished is set.
     */
    public final void run()
    {
        while (!finished)
        {
            try
            {
                Thread.sleep(50L);

                // Each branch empties the command, so a reply is handled once. Unknown words are
                // discarded by the final else.
                if (midlet.checkdata != null &&
                    this.midlet.checkdata.command.length() != 0)
                {
                    if (this.midlet.checkdata.needsRedraw)
                    {
                        try
                        {
                            if (this.midlet.checkdata.command.compareTo("KISS") ==
                                0)
                            {
                                this.midlet.checkdata.command = "";
                            }
                            else if (this.midlet.checkdata.command.compareTo("BB1") ==
                                     0)
                            {
                                // fortune text arrived: wrap title and comment into lines
                                this.midlet.checkdata.command = "";
                                // The name option jumps to mode 3 here; the card option gets there
                                // through a select from mode 2.
                                this.lineScroll = 0;
                                this.gambleStarted = true;
                                if (this.gambleSelection != 0)
                                {
                                    this.gambleMode = 3;
                                }
                                this.lineCount = 0;
                                // The title gets a three-space indent and is wrapped to 200
                                // pixels. If the rest fits, it is one line. Otherwise the text
                                // breaks at the last space with a fitting prefix. With no such
                                // space, it is cut one character shorter at a time until it fits,
                                // keeping at least one character.
                                String text = new StringBuffer().append(
                                    "   ").append(this.midlet.tittle).toString();
                                this.lineBuffer = new byte[text.length()];
                                TextRenderer.encode(text, this.lineBuffer);
                                while (text.length() > 0)
                                {
                                    // Measures the bytes encoded from the remaining text, which
                                    // is encoded again after each cut.
                                    this.lineBuffer = new byte[text.length()];
                                    TextRenderer.encode(text, this.lineBuffer);
                                    if (TextRenderer.measureText(this.lineBuffer, 0, text.length(), (byte)0) <
                                        200)
                                    {
                                        this.wrappedLines[this.lineCount] =
                                                text;
                                        this.lineCount++;
                                        break;
                                    }
                                    boolean split = false;
                                    for (int splitAt = text.length() - 1;
                                         splitAt > 0; splitAt--)
                                    {
                                        if (text.charAt(splitAt) == 32 &&
                                            TextRenderer.measureText(this.lineBuffer, 0, splitAt, (byte)0) <
                                            200)
                                        {
                                            this.wrappedLines[this.lineCount] =
                                                    text.substring(0, splitAt);
                                            text = text.substring(splitAt + 1);
                                            this.lineCount++;
                                            split = true;
                                            break;
                                        }
                                    }
                                    if (!split)
                                    {
                                        int cut = text.length();
                                        while (cut > 1 &&
                                               TextRenderer.measureText(this.lineBuffer, 0, cut, (byte)0) >= 200)
                                        {
                                            cut--;
                                        }
                                        this.wrappedLines[this.lineCount] =
                                                text.substring(0, cut);
                                        text = text.substring(cut);
                                        this.lineCount++;
                                    }
                                }
                                // Only the card option adds the comment text, wrapped by the same
                                // rule below the title.
                                if (this.gambleSelection == 0)
                                {
                                    text = new StringBuffer().
                                            append("   ").append(
                                            this.midlet.comment).
                                            toString();
                                    this.lineBuffer = new byte[text.length()];
                                    TextRenderer.encode(text, this.lineBuffer);
                                    while (text.length() > 0)
                                    {
                                        this.lineBuffer = new byte[text.length()];
                                        TextRenderer.encode(text, this.lineBuffer);
                                        if (TextRenderer.measureText(this.lineBuffer, 0, text.length(), (byte)0) <
                                            200)
                                        {
                                            this.wrappedLines[this.lineCount] =
                                                    text;
                                            this.lineCount++;
                                            break;
                                        }
                                        boolean split = false;
                                        for (int splitAt = text.length() - 1;
                                             splitAt > 0; splitAt--)
                                        {
                                            if (text.charAt(splitAt) == 32 &&
                                                TextRenderer.measureText(this.lineBuffer, 0, splitAt, (byte)0) <
                                                200)
                                            {
                                                this.wrappedLines[this.lineCount] =
                                                        text.substring(0, splitAt);
                                                text = text.substring(splitAt
                                                    + 1);
                                                this.lineCount++;
                                                split = true;
                                                break;
                                            }
                                        }
                                        if (!split)
                                        {
                                            int cut = text.length();
                                            while (cut > 1 &&
                                                   TextRenderer.measureText(this.lineBuffer, 0, cut, (byte)0) >= 200)
                                            {
                                                cut--;
                                            }
                                            this.wrappedLines[this.lineCount] =
                                                    text.substring(0, cut);
                                            text = text.substring(cut);
                                            this.lineCount++;
                                        }
                                    }
                                    System.out.println(new StringBuffer().
                                            append("Sum Line: ").append(
                                            this.lineCount).toString());
                                }
                                this.repaint();
                           }
                            
                            else if (this.midlet.checkdata.command.compareTo("SHOP") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                // Hands control to the shop screen and ends this loop.
                                this.midlet.Shop();
                                this.finished = true;
                            }
                            else if (this.midlet.checkdata.command.compareTo("INFOSMS") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                // Shows the recharge list, replaces the ticker text and restarts
                                // it from the right edge.
                                this.showRecharge = true;
                                this.noticeText =
                                        "Khi n\u1EA1p ti\u1EC1n b\u1EB1ng th\u1EBB c\u00E0o, b\u1EA1n s\u1EBD \u0111\u01B0\u1EE3c 150% gi\u00E1 tr\u1ECB th\u1EBB n\u1EA1p ch\u01B0a k\u1EC3 khuy\u1EBFn m\u00E3i";
                                this.noticeX = this.screenWidth;
                                this.loadingState = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("RMF") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                // Friend requests replace the message panel if it was open.
                                this.showFriendRequests = true;
                                this.inMessages = false;
                                this.requestSelected = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("MF") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                this.loadingState = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("I") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                this.showUserInfo = true;
                                this.loadingState = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("COM") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                // Starts the 80-tick timer for the sender's bubble; the slot index
                                // comes from the reply holder.
                                int slot = this.midlet.checkdata.chatIndex;
                                this.chatTimers[slot] = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("LF") ==
                                     0)
                            {
                                // Opens the message panel on the friends tab with every
                                // conversation cursor and scroll reset, and clears the unread
                                // count.
                                this.inMessages = true;
                                for (int i = 0; i < this.midlet.sumUserSend;
                                     i++)
                                {
                                    this.messageCursors[i] = 0;
                                    this.messageScrolls[i] = 0;
                                }
                                this.selectedUserSend = 0;
                                this.userSendOffset = 0;
                                this.midlet.checkdata.command = "";
                                this.loadingState = 0;
                                this.midlet.totalMessage = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("LZ") ==
                                     0)
                            {
                                int zaIndex = this.midlet.checkdata.selectedUserIndex;
                                this.midlet.booUser[zaIndex] = false;
                                this.midlet.checkdata.command = "";
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("ZO") ==
                                     0)
                            {
                                // A newly joined player takes the last counted slot and starts on
                                // idle frame 12.
                                int i = this.midlet.sumUser - 1;
                                this.userFrames[i] = 12;
                                this.midlet.checkdata.command = "";
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("MITL") ==
                                     0)
                            {
                                // Each rank reply opens its panel with the cursor and window back
                                // at the first row.
                                this.midlet.checkdata.command = "";
                                this.loadingState = 0;
                                this.showRankKill = true;
                                this.listOffset = 0;
                                this.listCursor = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("MITS") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                this.loadingState = 0;
                                this.showRankBet = true;
                                this.listOffset = 0;
                                this.listCursor = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("TP") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                this.loadingState = 0;
                                this.showRankTop = true;
                                this.listOffset = 0;
                                this.listCursor = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("TR") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                this.loadingState = 0;
                                this.showRankRich = true;
                                this.listOffset = 0;
                                this.listCursor = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("TPHOM") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                this.loadingState = 0;
                                this.rankType = 0;
                                this.listOffset = 0;
                                this.listCursor = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("TTLEN") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                this.loadingState = 0;
                                this.rankType = 1;
                                this.listCursor = 0;
                                this.listOffset = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("TBACAY") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                this.loadingState = 0;
                                this.rankType = 2;
                                this.listOffset = 0;
                                this.listCursor = 0;
                                this.repaint();
                            }
                            else if (this.midlet.checkdata.command.compareTo("GA") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                // Joining a game room switches connections and stops this screen's
                                // loop; the player count is cleared first.
                                this.midlet.loginServer();
                                this.midlet.sumUser = 0;
                                this.finished = true;
                            }
                            
                            else if (this.midlet.checkdata.command.compareTo("KILL") ==
                                     0)
                            {
                                this.midlet.checkdata.command = "";
                                // Another sign-in on the account: shows a notice, stops the loop
                                // and returns to login.
                                this.midlet.notice =
                                        "T\u00E0i kho\u1EA3n \u0111\u01B0\u1EE3c \u0111\u0103ng nh\u1EADp t\u1EEB m\u00E1y kh\u00E1c";
                                this.finished = true;
                                this.midlet.Login();
                            }
                            else
                            {
                                this.midlet.checkdata.command = "";
                            }
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    }
                }
                // Counters advance every tick, whether or not a reply was handled.
                this.frameCounter++;
                this.animTick = (this.animTick + 1) % 200;
                if (this.darkenHeight > 0)
                {
                    this.darkenHeight -= 10;
                }
                // Bubble timers reach 80 ticks, at least 4 seconds at this sleep, before the text
                // clears. Kiss and kill counters run 0..15 and then return to -1, so each effect
                // lasts 16 ticks.
                for (int i = 0; i < 15; i++)
                {
                    if (this.chatTimers[i] >= 0)
                    {
                        this.chatTimers[i]++;
                        if (this.chatTimers[i] == 80)
                        {
                            this.chatTimers[i] = -1;
                            this.midlet.chatReceive[i] = "";
                        }
                    }
                    if (this.midlet.userkiss[i] >= 0)
                    {
                        this.midlet.userkiss[i]++;
                        if (this.midlet.userkiss[i] > 15)
                        {
                            this.midlet.userkiss[i] = -1;
                        }
                    }
                    if (this.midlet.userkill[i] >= 0)
                    {
                        this.midlet.userkill[i]++;
                        if (this.midlet.userkill[i] > 15)
                        {
                            this.midlet.userkill[i] = -1;
                        }
                    }
                }
                if (this.bubbleTimer >= 0)
                {
                    this.bubbleTimer++;
                    if (this.bubbleTimer == 80)
                    {
                        this.bubbleTimer = -1;
                        this.bubbleText = "";
                    }
                }
                this.noticeX -= 3;
                // The game notice scrolls 3 pixels per tick. Once it is more than a world width
                // off the left edge it restarts at x 400 and counts one pass; after 3 passes paint
                // stops drawing it.
                if (this.midlet.gameNoticeCount < 3)
                {
                    this.midlet.gameNoticePos -= 3;
                    if (this.midlet.gameNoticePos < -this.worldWidth)
                    {
                        this.midlet.gameNoticePos = 400;
                        this.midlet.gameNoticeCount++;
                    }
                }
                if (this.noticeX < -500)
                {
                    this.noticeX = this.getWidth();
                    this.noticeText = "";
                }
                // Every 10 ticks, so the blink and marker bob switch at most twice a second.
                if (this.frameCounter % 10 == 0)
                {
                    this.cursorBlink = !this.cursorBlink;
                }
                // Cars drive left 5 pixels per tick and reappear at the far right of the world
                // after passing -150.
                this.bgX0 -= 5;
                this.bgX1 -= 5;
                this.bgX2 -= 5;
                this.bgX3 -= 5;
                this.bgX4 -= 5;
                this.skyX2 -= 3;
                this.skyX3 -= 3;
                if (this.skyX2 < -400)
                {
                    this.skyX2 = 900;
                }
                if (this.skyX3 < -300)
                {
                    this.skyX3 = 850;
                }
                if (this.bgX0 < -150)
                {
                    this.bgX0 = this.worldWidth;
                }
                if (this.bgX1 < -150)
                {
                    this.bgX1 = this.worldWidth;
                }
                if (this.bgX2 < -150)
                {
                    this.bgX2 = this.worldWidth;
                }
                if (this.bgX3 < -150)
                {
                    this.bgX3 = this.worldWidth;
                }
                if (this.bgX4 < -150)
                {
                    this.bgX4 = this.worldWidth;
                }
                // Also bounds frameCounter to 0..99; every modulo used here divides 100 except 3,
                // 7 and 52, which skip one beat at the reset.
                if (this.frameCounter % 100 == 0)
                {
                    Runtime.getRuntime().gc();
                    this.frameCounter = 0;
                }
                // frameCounter % 2 >= 0 holds for every value frameCounter takes here (0..99), so
                // a set flag walks one step every tick while nothing is loading.
                if ((this.leftPressed & (this.frameCounter % 2 >= 0)) &&
                    this.loadingState == 0)
                {
                    this.walkLeft();
                }
                if ((this.rightPressed & (this.frameCounter % 2 >= 0)) &&
                    this.loadingState == 0)
                {
                    this.walkRight();
                }
                if ((this.upPressed & (this.frameCounter % 2 >= 0)) &&
                    this.loadingState == 0)
                {
                    this.walkUp();
                }
                if ((this.downPressed & (this.frameCounter % 2 >= 0)) &&
                    this.loadingState == 0)
                {
                    this.walkDown();
                }
                this.updatePlayers();
                // Every 4 ticks an idle avatar swaps between frames 12 and 13: 12 + (13 - f) gives
                // 13 for 12 and 12 for 13.
                if (this.frameCounter % 4 == 0)
                {
                    if (this.avatarFrame >= 12)
                    {
                        this.avatarFrame = 12 + (13 - this.avatarFrame);
                    }
                }
                this.repaint();
            }
            catch (InterruptedException interruptedexception)
            {
                // An interrupted sleep is logged and the loop continues with the next tick.
                interruptedexception.printStackTrace();
            }
        }
    }
}
