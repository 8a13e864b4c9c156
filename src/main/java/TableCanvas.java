/*
 * Runs the card-table screen of a networked card game on MIDP: a Canvas that paints the table, and
 * a Runnable whose loop steps animations every 50 ms and handles the server command waiting in
 * app.checkdata. Server commands arrive as a command name plus fields on that shared object. Each
 * handler updates seats, hand, table and state, then empties the command. Key presses, touches and
 * swipes reach the soft-key, confirm and move handlers, which check plays against the table and
 * send them through app.writerThread; the local hand only changes when the server echoes a play
 * back as DB2. The integer state field gates which actions apply, the constructor schedules a
 * PingTask on a 500 ms Timer, and onTimerTick drives the cursor bounce, the name blinking and the
 * turn countdown that ends in an automatic pass.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

/**
 * Keeps every piece of table state in instance fields used by three callers: paint on the UI
 * thread, run on its own thread, and the key, pointer and timer callbacks. Most per-seat arrays
 * have four slots and are indexed by server seat number, while seatMap turns that number into a
 * screen position relative to the local player.
 */
public final class TableCanvas extends Canvas implements Runnable {

    /**
     * Owning app object: it supplies the seat names in listUser, the local seat yourID, the
     * command holder checkdata, the notice text and the writer thread used by sendMessage.
     */
    private Choibai app;
    /**
     * Set to true to end the run loop; the SE, KILL, leave-after-round and connection-error paths
     * set it together with cancelling the timer.
     */
    private boolean stopped;
    private Image bgEdgeImage;
    private Image bgImage;
    private Image borderImage;
    private Image borderCenterImage;
    private Image cursorImage;
    private Image loadingImage;
    /**
     * Canvas size captured once in initResources; all layout below is computed from these two
     * values and the fixed 50 by 69 card size.
     */
    private int screenWidth;
    private int screenHeight;
    private int cardWidth;
    private int cardHeight;
    /**
     * Local hand as card ids, where rank is id % 13 and suit is id / 13, so id 27 is rank 1 of
     * suit 2. Only the first handSize slots are meaningful, and the capacity is 20.
     */
    private int[] hand;
    /**
     * Snapshot of hand and cardMarks taken by holdCard when a card is lowered, and copied back by
     * selectCard if canFinish rejects the rearranged hand.
     */
    private int[] savedHand;
    private int[] savedFlags;
    private int handSize;
    /**
     * Maps a server seat to its screen position: 0 bottom (the local player), 1 right, 2 top, 3
     * left, or -1 for an empty seat. Every draw routine switches on this value.
     */
    private int[] seatMap;
    private boolean handVisible;
    /**
     * Turn phase that drives input and labels. Values used here include 1 before the deal, 2
     * leaving, 3 another seat's turn, 4 after passing, 6 local turn, 7 cards in flight, 10 instant
     * win shown, 11 three groups formed, 12 after HP, 14 round over, 16 after U and 18 after
     * sending a play.
     */
    private int state;
    /**
     * Per hand position: 0 resting, 1 raised to be played, 2 lowered so left and right move it.
     * paint draws states 1 and 2 ten pixels higher or lower.
     */
    private int[] cardStates;
    /**
     * Index into hand of the highlighted card; kept within 0..handSize-1 after cards are removed.
     */
    private int cursor;
    /**
     * Top-left origin of the cards in flight during state 7; run moves it toward the centre each
     * step.
     */
    private int flyX;
    private int flyY;
    /**
     * Shared step counter: it counts the five movement steps of state 7, up to 10 during state 14,
     * and from 5 up to 20 to clear bubbleTexts.
     */
    private int animStep;
    /**
     * Server seat whose turn it is; its name blinks and the countdown box is drawn at its
     * position.
     */
    private int turnSeat;
    /**
     * Per hand position lock flag; the value 3 marks a locked card, which isValidGroup allows at
     * most once per group and which selectCard and holdCard refuse to move.
     */
    private int[] cardMarks;
    /**
     * Group number given to each hand position by selectCard, -1 when the card is in no group; the
     * HP paths use it to pick the cards to show or remove.
     */
    private int[] groupIds;
    private int groupCount;
    /**
     * Seat that held the turn before turnSeat; refreshSeats moves it to a seated player if its
     * seat empties.
     */
    private int previousSeat;
    private int[][] seatGroups;
    private int[] seatGroupCounts;
    /**
     * Cards each seat has shown through HP, up to ten per seat, with shownCounts holding how many.
     */
    private int[][] shownCards;
    private int[] shownCounts;
    /**
     * Final hands and card counts per seat, copied from checkdata by finishRound.
     */
    private int[][] finalHands;
    private int[] finalCounts;
    /**
     * Finishing rank per seat from the server, 0 for the winner and -1 for none; confirmAction
     * picks the lowest non-negative rank.
     */
    private int[] seatRanks;
    /**
     * Becomes true after the local player first sends HP, so a later HP resends the cards shown
     * before as well.
     */
    private boolean hasShown;
    /**
     * Money per seat; CM adds a change and clamps at 0, while SC and MO overwrite all four values.
     */
    private int[] seatMoney;
    private Timer timer;
    /**
     * Timer tick count; drawNames skips the current player's name on even counts, which makes it
     * blink.
     */
    private int frameCount;
    /**
     * Timer ticks since the current turn began; paint shows (40 - passTimer) / 2 and onTimerTick
     * passes automatically at 40 in state 6.
     */
    private int passTimer;
    /**
     * Counts 50 ms run-loop ticks; it is reset to 0 every 100 ticks and also picks avatar and
     * loading-icon frames.
     */
    private int animTick;
    /**
     * Speech bubble text per seat, drawn by drawBubbles and cleared when animStep reaches 20.
     */
    private String[] bubbleTexts;
    /**
     * Guard set around actions that send messages, so a second press arriving during the same
     * action is ignored.
     */
    private boolean busy;
    /**
     * -1 while the menu is closed, otherwise the highlighted item, 0 or 1.
     */
    private int menuIndex;
    private int playerCount;
    /**
     * Money change per seat shown rising over the seat while moneyAnimTimer runs; all are reset to
     * 0 when the timer reaches 20.
     */
    private int[] moneyDeltas;
    /**
     * -1 when idle; FCM sets it to 0 and run raises it by one per tick, which is also how many
     * pixels the numbers have risen.
     */
    private int moneyAnimTimer;
    private int[] seatScores;
    private int[] seatStatus;
    /**
     * Position found while removing a played card from the hand in the DB2 handler; submitPlay
     * seeds it with the cursor.
     */
    private int removeIndex;
    /**
     * Text being typed, with inputCaret holding its pixel width as measured by TextRenderer so the
     * caret line sits right after the last glyph.
     */
    private String inputText;
    private int inputCaret;
    private boolean caretVisible;
    /**
     * Chat or status text per seat, with messageTimers counting ticks since it appeared, or -1
     * when no timer runs; run clears the text at 80 ticks, about 4 seconds.
     */
    private String[] seatMessages;
    private int chatSeat;
    private int[] messageTimers;
    private int cursorBounce;
    private boolean friendsOpen;
    private int hpSeat;
    private boolean messageOpen;
    /**
     * Per conversation, the highlighted message and the first visible message in the friends
     * panel; 20 slots, one per entry of app.userSend.
     */
    private int[] messageCursor;
    private int[] messageTop;
    /**
     * Number of message rows that fit in the panel, computed in the constructor from the screen
     * height.
     */
    private int messageLines;
    /**
     * Tab selected in the friends panel: 0 is the friends list and n is conversation
     * app.userSend[n - 1]. userScroll is the first tab drawn and visibleUsers how many fit.
     */
    private int selectedUser;
    private int userScroll;
    private int visibleUsers;
    /**
     * First visible row and highlighted row of the friends list, with friendRows rows fitting on
     * screen.
     */
    private int friendTop;
    private int friendIndex;
    private int friendRows;
    private Image offlineImage;
    private Image onlineImage;
    /**
     * Text scrolled along the top edge; marqueeX moves 3 pixels left per run tick and jumps back
     * to the right edge after passing -500.
     */
    private String marqueeText;
    private int marqueeX;
    private Image faceImage;
    /**
     * -1 when no face is shown, otherwise 0 or 1; it flips every 4 run ticks and switches off
     * after 30, choosing the face row drawn for turnSeat and previousSeat.
     */
    private int blinkPhase;
    private int blinkTicks;
    private Image menuSelectedImage;
    private Image menuImage;
    /**
     * Set to 8 by nextTurn and counted down by run.
     */
    private int turnTimer;
    /**
     * Cards of the play animated in state 7; drawFlyingCards lays them out from flyX, flyY.
     */
    private int[] playedCards;
    private int playedCount;
    /**
     * The combination currently on the table that the next play must beat; tableCount 0 means the
     * player may lead anything. The validators may rotate its order in place.
     */
    private int[] tableCards;
    private int tableCount;
    /**
     * Every play of the current trick kept for drawing, up to 52 plays of up to 13 cards each,
     * with a random centre per play in pileX and pileY. resetTable empties it.
     */
    private int[][] pileCards;
    private int[] pileCounts;
    private int pileSize;
    private int[] pileX;
    private int[] pileY;
    private Random random;
    /**
     * False for a seat that passed while a play stood on the table; nextTurn skips such seats
     * until resetTable starts a new trick.
     */
    private boolean[] inRound;
    /**
     * Seat whose play stands on the table, -1 when none; the FN1, FN2 and FN4 handlers set 10 as a
     * marker that nextTurn treats like -1 when deciding to restart the trick.
     */
    private int lastPlayedSeat;
    /**
     * False until the first DB2 of the round arrives; until then submitPlay demands that a hand
     * holding card id 2 includes it in the play.
     */
    private boolean firstPlayDone;
    /**
     * Seated count when the canvas was built, sent with FN2 and FN3.
     */
    private int initialPlayers;
    /**
     * How many seats have finished this round; the next to finish is announced at place
     * finishedCount + 1.
     */
    private int finishedCount;
    /**
     * Seats that have left play this round, either by finishing or through the FN4 loss.
     */
    private boolean[] finished;
    /**
     * Seated players who have not finished; when it falls to 1 the round ends.
     */
    private int activePlayers;
    /**
     * Chop code of the local play, -1 for a plain play. The validators set 0 to 3 for four of a
     * kind over one rank-1 card by suit, 4 to 9 over a rank-1 pair, 10 over four of a kind, 11 to
     * 14 for pairs over one rank-1 card, 15 for three pairs over three pairs and 16 for eight-card
     * pairs; it is sent as the fourth DB2 field.
     */
    private int specialKind;
    /**
     * Second and third fields of the latest DB2 plus its playing seat (the local play sends
     * lastPlayedSeat and specialKind in those fields); nextTurn uses them for the chop messages
     * and the CQ report.
     */
    private int secondSeat;
    private int specialType;
    private int targetSeat;
    /**
     * Report started by the FN2 handler as TH|winner|local seat and extended by scoreHand with one
     * |n entry per penalty found.
     */
    private String penaltyReport;
    /**
     * Cards remaining per seat, starting at 13 and reduced by each DB2; drawCardsLeft shows it for
     * the three other seats.
     */
    private int[] cardsLeft;
    private Image levelIcons;
    /**
     * Number of menu rows hit-tested by pointerPressed; drawMenu draws its own two items.
     */
    private int menuItemCount;
    /**
     * True between a press outside every button and its release, with pressX and pressY holding
     * where the press began; pointerReleased turns it into a swipe.
     */
    private boolean pressing;
    private int pressX;
    private int pressY;
    private boolean keyboardOpen;
    /**
     * Labels of the 3 by 4 on-screen keypad, indexed row * 4 + col; the letters are drawn mid-key,
     * and keyDigits holds the digit or command drawn near each key's top, with the last two cells
     * being OK and DEL.
     */
    private String[] keyLetters = new String[]{".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " ", "", ""};
    private String[] keyDigits = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK", "DEL"};
    /**
     * Scratch buffer for encoding keypad labels.
     */
    private byte[] keyBuffer;
    /**
     * Gap in pixels between the bottom of the keypad and the bottom of the screen.
     */
    private int keyboardMargin;
    private Image keyboardIcon;
    private Image cardFaceImage;
    private Image rankImage;
    private Image suitImage;
    private Image pictureImage;
    private Image digitsImage;
    /**
     * Scratch values for drawNumber: glyphs drawn so far, the current digit and the signed input.
     */
    private int digitTemp;
    private int digitIndex;
    private int digitValue;

    /**
     * Builds the table view for the current seating. initResources runs before friendRows and
     * messageLines are computed because it sets screenHeight; with a 320 pixel tall screen they
     * come to (320 - 100) / 20 = 11 rows and (320 - 110) / 15 = 14 lines.
     */
    public TableCanvas(Choibai app) {
        // Asks for garbage collection before the many images are loaded.
        Runtime.getRuntime().gc();
        this.app = app;
        setFullScreenMode(true);
        initResources();
        stopped = false;
        keyboardMargin = 45;
        keyBuffer = new byte[20];
        keyboardOpen = false;
        menuItemCount = 2;
        pressing = false;
        animTick = 0;
        moneyAnimTimer = -1;
        busy = false;
        seatScores = new int[4];
        seatStatus = new int[4];
        for (int i = 0; i < 4; i++) {
            seatScores[i] = 0;
            seatStatus[i] = 0;
        }
        inputText = "";
        inputCaret = 0;
        caretVisible = true;
        messageTimers = new int[4];
        for (int i = 0; i < 4; i++) {
            messageTimers[i] = -1;
        }
        seatMessages = new String[4];
        for (int i = 0; i < 4; i++) {
            seatMessages[i] = "";
        }
        friendsOpen = false;
        friendRows = (screenHeight - 60 - 40) / 20;
        messageLines = (screenHeight - 80 - 30) / 15;
        messageOpen = false;
        // One 40 pixel tab per user plus one; a 240 pixel wide screen gives (240 - 60) / 40 + 1 =
        // 5 tabs.
        visibleUsers = (getWidth() - 60) / 40 + 1;
        messageCursor = new int[20];
        messageTop = new int[20];
        marqueeText = "";
        // The marquee starts just off the right edge and scrolls left from there.
        marqueeX = screenWidth;
        // -1 keeps paint from drawing the face animation until a winner is known.
        blinkPhase = -1;
        blinkTicks = 0;
        turnTimer = 0;
        cardsLeft = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each seat starts with 13 cards for the counts beside the other players.
            cardsLeft[i] = 13;
        }
    }

    /**
     * Loads the images, sizes the state arrays and derives seatMap from the current seat list,
     * then starts the 500 ms timer if none exists yet.
     */
    private void initResources() {
        seatMoney = new int[4];
        moneyDeltas = new int[4];
        for (int i = 0; i < 4; i++) {
            moneyDeltas[i] = 0;
        }
        digitsImage = loadImage("/font/num.png");
        menuSelectedImage = loadImage("/m1.png");
        menuImage = loadImage("/m2.png");
        bgEdgeImage = loadImage("/bg1.png");
        bgImage = loadImage("/bg.png");
        cursorImage = loadImage("/current.png");
        loadingImage = loadImage("/loading.png");
        onlineImage = loadImage("/online.png");
        offlineImage = loadImage("/offline.png");
        faceImage = loadImage("/matcuoi.png");
        borderImage = loadImage("/border1.png");
        borderCenterImage = loadImage("/border2.png");
        // Level icons form a two-column, six-row sheet; drawAvatar takes the right column, row
        // userExper.
        levelIcons = loadImage("/iconavatar.png");
        keyboardIcon = loadImage("/keyboard.png");
        cardFaceImage = loadImage("/card/1.png");
        rankImage = loadImage("/card/2.png");
        suitImage = loadImage("/card/3.png");
        pictureImage = loadImage("/card/4.png");
        loadImage("/card/5.png");
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Card size fixed at 50 by 69 to match drawCard, which uses those offsets for its corner
        // glyphs.
        cardWidth = 50;
        cardHeight = 69;
        handSize = 0;
        hand = new int[20];
        savedHand = new int[20];
        savedFlags = new int[20];
        cardStates = new int[20];
        seatMap = new int[app.checkdata.kCount];
        playerCount = 0;
        for (int i = 0; i < app.checkdata.kCount; i++) {
            // A seat counts as taken only when its name is longer than one character. Positions
            // rotate so the local seat is 0: with yourID 2 and kCount 4, seat 3 gets 1, seat 0
            // gets 0 + 4 - 2 = 2 and seat 1 gets 3.
            if (app.listUser[i].length() > 1) {
                playerCount++;
                if (i >= app.yourID) {
                    seatMap[i] = i - app.yourID;
                } else {
                    seatMap[i] = i + app.checkdata.kCount - app.yourID;
                }
            } else {
                seatMap[i] = -1;
            }
        }
        initialPlayers = playerCount;
        activePlayers = playerCount;
        handVisible = false;
        cardStates = new int[20];
        playedCards = new int[20];
        playedCount = 0;
        cardMarks = new int[20];
        groupIds = new int[20];
        for (int i = 0; i < 20; i++) {
            cardMarks[i] = 0;
            // -1 means no group until selectCard forms one.
            groupIds[i] = -1;
        }
        seatGroups = new int[4][3];
        seatGroupCounts = new int[4];
        for (int i = 0; i < 4; i++) {
            seatGroupCounts[i] = 0;
            for (int j = 0; j < 3; j++) {
                seatGroups[i][j] = -1;
            }
        }
        shownCards = new int[4][10];
        shownCounts = new int[4];
        for (int i = 0; i < 4; i++) {
            shownCounts[i] = 0;
        }
        finalHands = new int[4][10];
        finalCounts = new int[4];
        seatRanks = new int[4];
        for (int i = 0; i < 4; i++) {
            seatRanks[i] = -1;
        }
        hasShown = false;
        app.notice = "";
        bubbleTexts = new String[4];
        for (int i = 0; i < 4; i++) {
            bubbleTexts[i] = "";
        }
        tableCards = new int[20];
        tableCount = 0;
        firstPlayDone = false;
        finishedCount = 0;
        specialKind = -1;
        // Room for 52 plays of at most 13 cards each in the current trick.
        pileCards = new int[52][13];
        pileCounts = new int[52];
        pileSize = 0;
        pileX = new int[52];
        pileY = new int[52];
        for (int i = 0; i < 52; i++) {
            pileCounts[i] = 0;
        }
        // State 1 hides the countdown and the card counts until a round starts.
        state = 1;
        cursor = 0;
        frameCount = 0;
        menuIndex = -1;
        passTimer = 0;
        // Cursor arrow offset that onTimerTick toggles between -5 and 0 so the arrow bobs.
        cursorBounce = -5;
        random = new Random();
        inRound = new boolean[4];
        finished = new boolean[4];
        for (int i = 0; i < 4; i++) {
            inRound[i] = true;
            finished[i] = false;
        }
        lastPlayedSeat = -1;
        // The timer is created only once, so repeating this setup does not schedule a second task;
        // the task first runs after 500 ms and then every 500 ms.
        if (timer == null) {
            timer = new Timer();
            PingTask task = new PingTask(this);
            timer.schedule(task, 500L, 500L);
        }
    }

    /**
     * Recomputes seatMap, playerCount and activePlayers after the RO seat update, then repairs the
     * turn so it never rests on an empty seat.
     */
    private void refreshSeats() {
        passTimer = 0;
        playerCount = 0;
        activePlayers = 0;
        for (int i = 0; i < app.checkdata.kCount; i++) {
            if (app.listUser[i].length() > 1) {
                playerCount++;
                if (i >= app.yourID) {
                    seatMap[i] = i - app.yourID;
                } else {
                    seatMap[i] = i + app.checkdata.kCount - app.yourID;
                }
                if (!finished[i]) {
                    activePlayers++;
                }
            } else {
                seatMap[i] = -1;
                // A departed seat's chat text and timer are dropped so its bubble disappears.
                seatMessages[i] = "";
                messageTimers[i] = -1;
            }
        }
        // With one unfinished player left the round ends: unless it is already over, the local
        // seat is ranked 0 with the face animation shown, and DONE| is sent either way.
        if (activePlayers == 1) {
            if (state != 14 && state != 10) {
                seatRanks[app.yourID] = 0;
                blinkPhase = 0;
                turnSeat = app.yourID;
                blinkTicks = 0;
                previousSeat = -1;
                state = 14;
            }
            sendMessage("DONE|");
            return;
        }
        if (state != 14 && state != 10) {
            if (seatMap[previousSeat] < 0) {
                // search backwards for the previous seated player
                for (int i = previousSeat - 1; i > previousSeat - 4; i--) {
                    // Negative indices wrap by adding 4: starting from seat 1 the loop checks seat
                    // 0, then 3, then 2.
                    if (i >= 0) {
                        if (seatMap[i % 4] >= 0) {
                            previousSeat = i % 4;
                            break;
                        }
                    } else if (seatMap[i + 4] >= 0) {
                        previousSeat = i + 4;
                        break;
                    }
                }
            }
            // If the seat to play has emptied, the turn goes to the next seated player after it;
            // if that is the local seat and another seated player still holds cards, the local
            // player may play in state 6.
            if (seatMap[turnSeat] < 0) {
                for (int i = turnSeat + 1; i < turnSeat + 4; i++) {
                    if (seatMap[i % 4] >= 0) {
                        turnSeat = i % 4;
                        if (turnSeat == app.yourID) {
                            for (int j = 0; j < 4; j++) {
                                if (seatMap[j] >= 0 && app.yourID != j && cardsLeft[j] > 0) {
                                    state = 6;
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Run before a DB2 changes the hand: with no panel or menu open it first calls selectCard on
     * the cursor card, which regroups a lowered card, then returns every card to resting state 0,
     * undoing any raise that call made.
     */
    private void clearSelection() {
        if (!friendsOpen && menuIndex < 0) {
            selectCard();
        }
        for (int i = 0; i < handSize; i++) {
            cardStates[i] = 0;
        }
    }

    /**
     * Reads a bundled image through the class resources; on an IOException the trace is printed
     * and null is returned.
     */
    private Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(getClass().getResourceAsStream(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Draws one card at its top-left corner from four image strips: a blank face, a centre
     * picture, rank glyphs and suit glyphs. Rank is cardId % 13 and suit is cardId / 13.
     */
    private void drawCard(Graphics g, int cardId, int x, int y) {
        g.drawImage(cardFaceImage, x, y, 20);
        // The centre picture strip has 29 by 28 cells, four per suit: ranks 10, 11 and 12 use
        // cells 1 to 3 of their suit and every other rank uses cell 0. Card 24 (suit 1, rank 11)
        // takes cell 1 * 4 + 2 = 6, at x 174 in the strip.
        if (cardId % 13 >= 10) {
            g.drawRegion(pictureImage, (cardId / 13 * 4 + cardId % 13 - 9) * 29, 0, 29, 28, 0, x + 25 - 14, y + 35 - 15, 20);
        } else {
            g.drawRegion(pictureImage, cardId / 13 * 4 * 29, 0, 29, 28, 0, x + 25 - 14, y + 35 - 15, 20);
        }
        // Rank glyphs are 9 by 13 in 26 columns; suits 0 and 1 use the first 13 and suits 2 and 3
        // the second 13, chosen by suit / 2. Anchor 20 is top-left, and the corner glyphs below
        // use anchors 40 (bottom-right), 36 (bottom-left) and 24 (top-right).
        g.drawRegion(rankImage, (cardId / 13 / 2 * 13 + cardId % 13) * 9, 0, 9, 13, 0, x + 2, y + 2, 20);
        g.drawRegion(suitImage, cardId / 13 * 9, 0, 9, 10, 0, x + 2, y + 15, 20);
        g.drawRegion(rankImage, (cardId / 13 / 2 * 13 + cardId % 13) * 9, 0, 9, 13, 0, x + 50 - 2, y + 69 - 11, 40);
        g.drawRegion(suitImage, cardId / 13 * 9, 0, 9, 10, 0, x + 50 - 2, y + 69 - 2, 40);
        g.drawRegion(suitImage, cardId / 13 * 9, 0, 9, 10, 0, x + 2, y + 69 - 2, 36);
        g.drawRegion(suitImage, cardId / 13 * 9, 0, 9, 10, 0, x + 50 - 2, y + 2, 24);
    }

    /**
     * Draws a seat's clothes and hair from 14-frame sprite sheets chosen by app.sex, app.clothes
     * and app.hair, alternating frames 12 and 13 because animTick % 8 / 4 is 0 for ticks 0 to 3
     * and 1 for ticks 4 to 7. Other players also get a level icon above the avatar.
     */
    private void drawAvatar(Graphics g, int seat, int x, int y) {
        int frame = 12 + animTick % 8 / 4;
        if (app.sex[seat] == 0) {
            g.drawRegion(app.boyclothesImage[app.clothes[seat]], frame * app.boyclothesImage[app.clothes[seat]].getWidth() / 14, 0, app.boyclothesImage[app.clothes[seat]].getWidth() / 14, app.boyclothesImage[app.clothes[seat]].getHeight(), 0, x + 1, y + 9, 20);
            g.drawRegion(app.boyhairImage[app.hair[seat]], frame * app.boyhairImage[app.hair[seat]].getWidth() / 14, 0, app.boyhairImage[app.hair[seat]].getWidth() / 14, app.boyhairImage[app.hair[seat]].getHeight(), 0, x + 1, y + 9, 20);
        } else {
            g.drawRegion(app.girlclothesImage[app.clothes[seat]], frame * app.girlclothesImage[app.clothes[seat]].getWidth() / 14, 0, app.girlclothesImage[app.clothes[seat]].getWidth() / 14, app.girlclothesImage[app.clothes[seat]].getHeight(), 0, x + 1, y + 9, 20);
            g.drawRegion(app.girlhairImage[app.hair[seat]], frame * app.girlhairImage[app.hair[seat]].getWidth() / 14, 0, app.girlhairImage[app.hair[seat]].getWidth() / 14, app.girlhairImage[app.hair[seat]].getHeight(), 0, x + 1, y + 9, 20);
        }
        if (seatMap[seat] > 0) {
            g.drawRegion(levelIcons, levelIcons.getWidth() / 2, app.userExper[seat] * (levelIcons.getHeight() / 6), levelIcons.getWidth() / 2, levelIcons.getHeight() / 6, 0, x - 2, y - 15, 20);
        }
    }

    /**
     * Places each seated player's avatar at the bottom, right, top or left according to seatMap;
     * empty seats fall to the default case.
     */
    private void drawAvatars(Graphics g) {
        for (int i = 0; i < 4; i++) {
            switch (seatMap[i]) {
                case 0:
                    drawAvatar(g, i, screenWidth / 2 - 12, screenHeight - 50);
                    break;
                case 1:
                    drawAvatar(g, i, screenWidth - 40, screenHeight / 2 - 13);
                    break;
                case 2:
                    drawAvatar(g, i, screenWidth / 2 - 12, 20);
                    break;
                case 3:
                    drawAvatar(g, i, 10, screenHeight / 2 - 13);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes each seated player's name at its position; the current player's name is only drawn on
     * odd frameCount values, so it blinks at the timer rate.
     */
    private void drawNames(Graphics g) {
        byte[] buffer = new byte[20];
        for (int i = 0; i < 4; i++) {
            if (seatMap[i] >= 0 && (i != turnSeat || frameCount % 2 == 1)) {
                String name = app.listUser[i];
                TextRenderer.encode(name, buffer);
                switch (seatMap[i]) {
                    case 0:
                        TextRenderer.drawTextCentered(g, buffer, 0, name.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 50);
                        break;
                    case 1:
                        TextRenderer.drawTextCentered(g, buffer, 0, name.length(), (byte) 0, 2, screenWidth - 27, screenHeight / 2 - 10);
                        break;
                    case 2:
                        TextRenderer.drawTextCentered(g, buffer, 0, name.length(), (byte) 0, 2, screenWidth / 2, 20);
                        break;
                    case 3:
                        TextRenderer.drawTextCentered(g, buffer, 0, name.length(), (byte) 0, 2, 23, screenHeight / 2 - 10);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows a card count box beside each other player; the local seat (position 0) and empty seats
     * fall to the default case and get none.
     */
    private void drawCardsLeft(Graphics g) {
        byte[] buffer = new byte[10];
        for (int i = 0; i < 4; i++) {
            String text = "" + cardsLeft[i];
            TextRenderer.encode(text, buffer);
            switch (seatMap[i]) {
                case 1:
                    g.setColor(10493727);
                    g.fillRect(screenWidth - cardWidth, screenHeight / 2 - 15, 20, 15);
                    g.setColor(0);
                    g.drawRect(screenWidth - cardWidth, screenHeight / 2 - 15, 20, 15);
                    TextRenderer.drawTextCentered(g, buffer, 0, text.length(), (byte) 0, 9, screenWidth - cardWidth + 10, screenHeight / 2 - 15);
                    break;
                case 2:
                    g.setColor(10493727);
                    g.fillRect(screenWidth / 2, cardHeight, 20, 15);
                    g.setColor(0);
                    g.drawRect(screenWidth / 2, cardHeight, 20, 15);
                    TextRenderer.drawTextCentered(g, buffer, 0, text.length(), (byte) 0, 9, screenWidth / 2 + 10, cardHeight);
                    break;
                case 3:
                    g.setColor(10493727);
                    g.fillRect(cardWidth, screenHeight / 2, 20, 15);
                    g.setColor(0);
                    g.drawRect(cardWidth, screenHeight / 2, 20, 15);
                    TextRenderer.drawTextCentered(g, buffer, 0, text.length(), (byte) 0, 9, cardWidth + 10, screenHeight / 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws a white rounded speech bubble 7 pixels wide per character and 30 tall, centred on x
     * with its top at y, and a tail below its bottom edge. The final white line covers the
     * bubble's border between the two tail corners so the tail joins the body.
     */
    private static void drawBubble(Graphics g, String text, int x, int y, int unused) {
        byte[] buffer = new byte[text.length()];
        TextRenderer.encode(text, buffer);
        g.setColor(16777215);
        g.fillRoundRect(x - text.length() * 7 / 2, y, text.length() * 7, 30, 20, 20);
        g.setColor(0);
        g.drawRoundRect(x - text.length() * 7 / 2, y, text.length() * 7, 30, 20, 20);
        TextRenderer.drawTextCentered(g, buffer, 0, text.length(), (byte) 0, 2, x, y + 3);
        g.setColor(16777215);
        g.fillTriangle(x - 5, y + 90 - 60, x + 5, y + 90 - 60, x - 10, y + 90 - 60 + 10);
        g.setColor(0);
        g.drawLine(x - 5, y + 90 - 60, x - 10, y + 90 - 60 + 10);
        g.drawLine(x + 5, y + 90 - 60, x - 10, y + 90 - 60 + 10);
        g.setColor(16777215);
        g.drawLine(x + 5, y + 90 - 60 - 1, x - 5, y + 90 - 60 - 1);
    }

    /**
     * Draws bubbleTexts for seated players; side bubbles are moved inward by half of six pixels
     * per character so longer texts stay on screen.
     */
    private void drawBubbles(Graphics g) {
        for (int i = 0; i < 4; i++) {
            if (seatMap[i] >= 0 && bubbleTexts[i].length() > 0) {
                switch (seatMap[i]) {
                    case 0:
                        drawBubble(g, bubbleTexts[i], screenWidth / 2, screenHeight - 90, 2);
                        break;
                    case 1:
                        drawBubble(g, bubbleTexts[i], screenWidth - bubbleTexts[i].length() * 6 / 2 - 5, screenHeight / 2 - 30, 2);
                        break;
                    case 2:
                        drawBubble(g, bubbleTexts[i], screenWidth / 2, 20, 2);
                        break;
                    case 3:
                        drawBubble(g, bubbleTexts[i], bubbleTexts[i].length() * 6 / 2 + 5, screenHeight / 2 - 30, 2);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stacks the menu items upward from 20 pixels above the bottom: with two items, item 0 is at
     * screenHeight - 60 and item 1 at screenHeight - 40. The highlighted item uses the selected
     * image and font 2, the others font 3; pointerPressed hit-tests the same rows.
     */
    private void drawMenu(Graphics g) {
        String[] items = new String[]{"Rời bàn", "Hộp thư & Bạn bè"};
        int count = items.length;
        byte[] buffer = new byte[20];
        for (int i = 0; i < count; i++) {
            int font = 3;
            if (i == menuIndex) {
                g.drawImage(menuSelectedImage, 0, screenHeight - 20 - count * 20 + i * 20, 20);
                font = 2;
            } else {
                g.drawImage(menuImage, 0, screenHeight - 20 - count * 20 + i * 20, 20);
            }
            TextRenderer.encode(items[i], buffer);
            TextRenderer.drawTextCentered(g, buffer, 0, items[i].length(), (byte) 0, font, 52, screenHeight - 20 - count * 20 + i * 20);
        }
    }

    /**
     * Draws a money change above a seat, rising by moneyAnimTimer pixels. For a seat that has left
     * (seatMap -1) the position is recomputed from yourID as if four seats were in use, so the
     * change of a player who just left still appears where they sat.
     */
    private void drawMoneyDelta(Graphics g, int seat, int amount) {
        int position;
        if (seatMap[seat] < 0) {
            if (seat >= app.yourID) {
                position = seat - app.yourID;
            } else {
                position = seat + 4 - app.yourID;
            }
        } else {
            position = seatMap[seat];
        }
        switch (position) {
            case 0:
                drawNumber(g, amount, screenWidth / 2, screenHeight - cardHeight - moneyAnimTimer);
                return;
            case 1:
                drawNumber(g, amount, screenWidth - 50, screenHeight / 2 - moneyAnimTimer);
                return;
            case 2:
                drawNumber(g, amount, screenWidth / 2, cardHeight - moneyAnimTimer);
                return;
            case 3:
                drawNumber(g, amount, 50, screenHeight / 2 - moneyAnimTimer);
                break;
            default:
                break;
        }
    }

    private void drawChatBubbles(Graphics g) {
        for (int seat = 0; seat < 4; seat++) {
            if (seatMessages[seat].length() > 0) {
                int height = ((seatMessages[seat].length() - 1) / 10 + 1) * 15 + 10;
                int width = 100;
                String text = seatMessages[seat];
                if (text.length() < 15) {
                    // Width is 8 pixels per character below 15 characters, otherwise 100, and
                    // never under 30: "hello world" gives 88 and "ok" gives 30.
                    width = text.length() << 3;
                }
                if (width < 30) {
                    width = 30;
                }
                int lines = 0;
                String line = "";
                byte[] buffer = new byte[30];
                int x = 0;
                int y = 0;
                switch (seatMap[seat]) {
                    case 0:
                        x = screenWidth / 2;
                        y = screenHeight - height - cardHeight;
                        break;
                    case 1:
                        x = screenWidth - 35;
                        y = screenHeight / 2 - height - 10;
                        break;
                    case 2:
                        x = screenWidth / 2;
                        y = 10;
                        break;
                    case 3:
                        x = 30;
                        y = screenHeight / 2 - height - 10;
                        break;
                    default:
                        break;
                }
                // count the wrapped lines
                String rest = text;
                while (rest.length() > 0) {
                    // A piece longer than 15 characters is cut at the last space from index 15
                    // down to 6, or hard at 15 when there is none.
                    if (rest.length() > 15) {
                        boolean split = false;
                        for (int i = 15; i > 5; i--) {
                            if (rest.charAt(i) == ' ') {
                                rest = rest.substring(i + 1);
                                split = true;
                                break;
                            }
                        }
                        if (!split) {
                            rest = rest.substring(15);
                        }
                    } else {
                        line = text;
                        rest = "";
                    }
                    lines++;
                }
                // Box height is 15 pixels per counted line plus 10, so one line gives 25.
                int boxHeight = lines * 15 + 10;
                g.setColor(16777215);
                g.fillRoundRect(x - width / 2, y, width, boxHeight, 20, 20);
                g.setColor(0);
                g.drawRoundRect(x - width / 2, y, width, boxHeight, 20, 20);
                g.setColor(16777215);
                g.fillTriangle(x - 3, y + boxHeight, x + 7, y + boxHeight, x - 5, y + boxHeight + 7);
                g.setColor(0);
                g.drawLine(x - 3, y + boxHeight, x - 5, y + boxHeight + 7);
                g.drawLine(x + 7, y + boxHeight, x - 5, y + boxHeight + 7);
                int row = 0;
                while (text.length() > 0) {
                    // The drawing pass looks for a space from index 10 down to 6, or cuts hard at
                    // 15.
                    if (text.length() > 15) {
                        boolean split = false;
                        for (int i = 10; i > 5; i--) {
                            if (text.charAt(i) == ' ') {
                                line = text.substring(0, i);
                                text = text.substring(i + 1);
                                split = true;
                                break;
                            }
                        }
                        if (!split) {
                            line = text.substring(0, 15);
                            text = text.substring(15);
                        }
                    } else {
                        line = text;
                        text = "";
                    }
                    TextRenderer.encode(line, buffer);
                    TextRenderer.drawTextCentered(g, buffer, 0, line.length(), (byte) 0, 10, x, y + row * 15 + 1);
                    row++;
                }
            }
        }
    }

    /**
     * Draws the friends and messages panel inside a 20 pixel margin: a row of 40 pixel tabs (tab 0
     * for the friends list, then one per conversation in app.userSend), then either the friends
     * list or the selected conversation. The clip set here stays in force for everything paint
     * draws after it.
     */
    private void drawFriendsPanel(Graphics g) {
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
        byte[] buffer = new byte[50];
        // Tabs run from userScroll while they fit and no further than app.sumUserSend, the index
        // of the last conversation tab.
        for (int i = userScroll; i < userScroll + visibleUsers && i <= app.sumUserSend; i++) {
            if (selectedUser == i) {
                g.setColor(16645048);
                g.fillRoundRect(30 + (i - userScroll) * 40, 38, 40, 17, 7, 7);
                g.setColor(0);
                g.drawRoundRect(30 + (i - userScroll) * 40, 38, 40, 17, 7, 7);
                g.setColor(16645048);
                g.fillRect(30 + (i - userScroll) * 40 + 1, 46, 38, 10);
            } else {
                g.setColor(12239942);
                g.fillRoundRect(30 + (i - userScroll) * 40, 38, 40, 17, 7, 7);
                g.setColor(0);
                g.drawRoundRect(30 + (i - userScroll) * 40, 38, 40, 17, 7, 7);
            }
            String tab;
            if (i == 0) {
                tab = "Bạn..";
            } else {
                tab = app.userSend[i - 1];
            }
            // Tab labels are cut to five characters.
            if (tab.length() > 5) {
                tab = tab.substring(0, 5);
            }
            byte[] tabBuffer = new byte[tab.length()];
            TextRenderer.encode(tab, tabBuffer);
            TextRenderer.drawTextCentered(g, tabBuffer, 0, tab.length(), (byte) 0, 7, 30 + (i - userScroll) * 40 + 20, 38);
        }
        if (selectedUser == 0) {
            for (int i = friendTop; i < friendTop + friendRows && i < app.sumFriends; i++) {
                if (i == friendIndex) {
                    g.setColor(9044739);
                    g.fillRect(31, (i - friendTop) * 20 + 60, screenWidth - 62, 16);
                }
                String friend = app.listFriends[i];
                byte[] friendBuffer = new byte[20];
                TextRenderer.encode(friend, friendBuffer);
                int font;
                // Friends flagged 1 in app.isplayFriend get font 2 and the online icon; the others
                // get font 4 and the offline icon.
                if (app.isplayFriend[i] == 1) {
                    font = 2;
                } else {
                    font = 4;
                }
                TextRenderer.drawText(g, friendBuffer, 0, friend.length(), (byte) 0, font, 60, 55 + (i - friendTop) * 20 + 6);
                if (font == 2) {
                    g.drawImage(onlineImage, 35, 55 + (i - friendTop) * 20 + 9, 20);
                } else {
                    g.drawImage(offlineImage, 35, 55 + (i - friendTop) * 20 + 9, 20);
                }
            }
        }
        if (selectedUser == 0) {
            return;
        }
        // The view always pins to the newest messages: with 20 messages and 14 lines, messageTop
        // becomes 6 and messages 6 to 19 are shown, replacing any scroll set by selectCard or
        // holdCard.
        messageTop[selectedUser - 1] = app.sumMessage[selectedUser - 1] - messageLines;
        if (messageTop[selectedUser - 1] < 0) {
            messageTop[selectedUser - 1] = 0;
        }
        for (int i = messageTop[selectedUser - 1]; i < messageTop[selectedUser - 1] + messageLines; i++) {
            if (i >= app.sumMessage[selectedUser - 1]) {
                return;
            }
            String message = app.message[selectedUser - 1][i];
            int font;
            // messages written by this user start with '|'
            if (message.charAt(0) == '|') {
                font = 6;
                message = message.substring(1);
            } else {
                font = 7;
            }
            TextRenderer.encode(message, buffer);
            TextRenderer.drawText(g, buffer, 0, message.length(), (byte) 0, font, 35, 55 + (i - messageTop[selectedUser - 1]) * 15);
        }
    }

    /**
     * Tiles the border image around the screen: a centre piece at the top middle, 25 pixel
     * segments out to both edges, 20 by 30 corner pieces flipped with Sprite transforms (2 mirror,
     * 1 mirror then rotate 180, 3 rotate 180), a 62 pixel centre piece at the bottom, and 3 by 8
     * strips down both sides.
     */
    private void drawFrame(Graphics g) {
        g.drawImage(borderCenterImage, screenWidth / 2 - borderCenterImage.getWidth() / 2, 0, 20);
        for (int x = screenWidth / 2 - borderCenterImage.getWidth() / 2; x > 0; x -= 25) {
            g.drawRegion(borderImage, 155, 0, 25, 8, 0, x - 25, 0, 20);
        }
        for (int x = screenWidth / 2 + borderCenterImage.getWidth() / 2; x < screenWidth; x += 25) {
            g.drawRegion(borderImage, 155, 0, 25, 8, 0, x, 0, 20);
        }
        g.drawRegion(borderImage, 0, 0, 20, 30, 0, 0, 0, 20);
        g.drawRegion(borderImage, 0, 0, 20, 30, 2, screenWidth, 0, 24);
        g.drawRegion(borderImage, 227, 0, 62, 8, 0, screenWidth / 2 - 31, screenHeight, 36);
        for (int x = screenWidth / 2 - 31; x > 0; x -= 25) {
            g.drawRegion(borderImage, 155, 0, 25, 8, 0, x - 25, screenHeight, 36);
        }
        for (int x = screenWidth / 2 + 31; x < screenWidth; x += 25) {
            g.drawRegion(borderImage, 155, 0, 25, 8, 0, x, screenHeight, 36);
        }
        g.drawRegion(borderImage, 0, 0, 20, 30, 1, 0, screenHeight, 36);
        g.drawRegion(borderImage, 0, 0, 20, 30, 3, screenWidth, screenHeight, 40);
        for (int y = 30; y + 8 < screenHeight - 30; y += 8) {
            g.drawRegion(borderImage, 300, 0, 3, 8, 0, 0, y, 20);
            g.drawRegion(borderImage, 300, 0, 3, 8, 0, screenWidth, y, 24);
        }
        g.drawRegion(borderImage, 300, 0, 3, 8, 0, 0, screenHeight - 30, 36);
        g.drawRegion(borderImage, 300, 0, 3, 8, 0, screenWidth, screenHeight - 30, 40);
    }

    /**
     * Draws the cards in flight overlapping, each a quarter card width (12 pixels) right of the
     * one before.
     */
    private void drawFlyingCards(Graphics g) {
        for (int i = 0; i < playedCount; i++) {
            drawCard(g, playedCards[i], flyX + i * cardWidth / 4, flyY);
        }
    }

    /**
     * Draws the on-screen keypad as 3 rows of 4 keys, each 60 by 30, 240 pixels wide in all and
     * centred, with its top row keyboardMargin + 90 pixels above the bottom. pointerPressed tests
     * the same geometry.
     */
    private void drawKeyboard(Graphics g) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                g.setColor(4721937);
                g.fillRoundRect(screenWidth / 2 - 120 + col * 60, screenHeight - keyboardMargin - 90 + row * 30, 60, 30, 10, 10);
                g.setColor(0);
                g.drawRoundRect(screenWidth / 2 - 120 + col * 60, screenHeight - keyboardMargin - 90 + row * 30, 60, 30, 10, 10);
                TextRenderer.encode(keyLetters[row * 4 + col], keyBuffer);
                TextRenderer.drawTextCentered(g, keyBuffer, 0, keyLetters[row * 4 + col].length(), (byte) 0, 9, screenWidth / 2 - 120 + col * 60 + 30, screenHeight - keyboardMargin - 90 + row * 30 + 15);
                TextRenderer.encode(keyDigits[row * 4 + col], keyBuffer);
                TextRenderer.drawTextCentered(g, keyBuffer, 0, keyDigits[row * 4 + col].length(), (byte) 0, 2, screenWidth / 2 - 120 + col * 60 + 30, screenHeight - keyboardMargin - 90 + row * 30 + 5);
            }
        }
    }

    /**
     * Draws a signed number right to left from 15 by 13 glyphs stacked in digitsImage, with digit
     * d at y = 13 * d and the sign glyphs at rows 10 and 11. Zero draws nothing. For -35 the 5
     * lands at x + 26, the 3 at x + 11 and the minus at x - 4, all bottom-left anchored at y.
     */
    private void drawNumber(Graphics g, int number, int x, int y) {
        if (number == 0) {
            return;
        }
        x += 26;
        digitTemp = 0;
        digitValue = number;
        if (number < 0) {
            number = -number;
        }
        for (; number > 0; number /= 10) {
            digitIndex = number % 10;
            g.drawRegion(digitsImage, 0, 13 * digitIndex, 15, 13, 0, x - digitTemp * 15, y, 36);
            digitTemp++;
        }
        // sign glyph: plus for gains, minus for losses
        if (digitValue > 0) {
            g.drawRegion(digitsImage, 0, 130, 15, 13, 0, x - digitTemp * 15, y, 36);
            return;
        }
        g.drawRegion(digitsImage, 0, 143, 15, 13, 0, x - digitTemp * 15, y, 36);
    }

    /**
     * Redraws the whole screen back to front: background, piles and hand, countdown and card
     * counts, flying cards, avatars, names, chat, faces, border, money, typing line, soft-key
     * labels, menu, bubbles, money changes, unread count, panels, keypad, wait box, notice and the
     * top ticker. Besides drawing, it switches state to 3 while the connection-error notice is
     * showing.
     */
    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The main tile fills the interior and the edge tile lines all four sides; the right and
        // bottom edge tiles use anchors 24 and 36 so they hang inward from the screen edge.
        for (int x = bgEdgeImage.getWidth(); x < screenWidth; x += bgImage.getWidth()) {
            for (int y = bgEdgeImage.getHeight(); y < screenHeight; y += bgImage.getHeight()) {
                g.drawImage(bgImage, x, y, 20);
            }
        }
        for (int y = 0; y < screenHeight; y += bgEdgeImage.getHeight()) {
            g.drawImage(bgEdgeImage, 0, y, 20);
            g.drawImage(bgEdgeImage, screenWidth, y, 24);
        }
        for (int x = 0; x < screenWidth; x += bgEdgeImage.getWidth()) {
            g.drawImage(bgEdgeImage, x, 0, 20);
            g.drawImage(bgEdgeImage, x, screenHeight, 36);
        }
        // In state 10 the piles and the normal hand are replaced by the revealed hand drawn across
        // the middle of the screen.
        if (state != 10) {
            for (int pile = 0; pile < pileSize; pile++) {
                // Each pile is drawn from a copy sorted by rank only, so the stored play keeps its
                // order.
                int[] cards = new int[13];
                System.arraycopy(pileCards[pile], 0, cards, 0, pileCounts[pile]);
                for (int i = 0; i < pileCounts[pile] - 1; i++) {
                    for (int j = i + 1; j < pileCounts[pile]; j++) {
                        if (cards[i] % 13 > cards[j] % 13) {
                            int temp = cards[i];
                            cards[i] = cards[j];
                            cards[j] = temp;
                        }
                    }
                }
                for (int i = 0; i < pileCounts[pile]; i++) {
                    // Each pile is centred on its random point, with a quarter card width between
                    // cards.
                    drawCard(g, cards[i], pileX[pile] - (tableCount * cardWidth / 4 + cardWidth * 3 / 4) / 2 + i * cardWidth / 4, pileY[pile] - cardHeight / 2);
                }
            }
            if (handVisible) {
                for (int i = 0; i < handSize; i++) {
                    switch (cardStates[i]) {
                        case 0:
                            // The hand is centred on its total width: with 13 cards that is 13 *
                            // 50 / 4 + 50 * 3 / 4 = 162 + 37 = 199 pixels, so the first card
                            // starts 99 pixels left of centre and each next one is 12 pixels
                            // further right. Raised cards sit 10 pixels higher, lowered ones 10
                            // lower.
                            drawCard(g, hand[i], screenWidth / 2 - (handSize * cardWidth / 4 + cardWidth * 3 / 4) / 2 + cardWidth / 4 * i, screenHeight - cardHeight);
                            break;
                        case 1:
                            drawCard(g, hand[i], screenWidth / 2 - (handSize * cardWidth / 4 + cardWidth * 3 / 4) / 2 + cardWidth / 4 * i, screenHeight - cardHeight - 10);
                            break;
                        case 2:
                            drawCard(g, hand[i], screenWidth / 2 - (handSize * cardWidth / 4 + cardWidth * 3 / 4) / 2 + cardWidth / 4 * i, screenHeight - cardHeight + 10);
                            break;
                        default:
                            break;
                    }
                }
                // The cursor arrow follows the cursor card's raise or drop, bottom-left anchored 6
                // pixels above it and bobbing by cursorBounce.
                if (cursor >= 0) {
                    switch (cardStates[cursor]) {
                        case 0:
                            g.drawImage(cursorImage, screenWidth / 2 - (handSize * cardWidth / 4 + cardWidth * 3 / 4) / 2 + cardWidth / 4 * cursor, screenHeight - 6 - cardHeight + cursorBounce, 36);
                            break;
                        case 1:
                            g.drawImage(cursorImage, screenWidth / 2 - (handSize * cardWidth / 4 + cardWidth * 3 / 4) / 2 + cardWidth / 4 * cursor, screenHeight - 16 - cardHeight + cursorBounce, 36);
                            break;
                        case 2:
                            g.drawImage(cursorImage, screenWidth / 2 - (handSize * cardWidth / 4 + cardWidth * 3 / 4) / 2 + cardWidth / 4 * cursor, screenHeight + 4 - cardHeight + cursorBounce, 36);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            for (int i = 0; i < handSize; i++) {
                drawCard(g, hand[i], screenWidth / 2 - (handSize * cardWidth / 4 + cardWidth * 3 / 4) / 2 + cardWidth / 4 * i, screenHeight / 2 + cardHeight / 2 - cardHeight);
            }
        }
        if (state != 1) {
            // The countdown shows half the ticks left: at passTimer 10 it reads (40 - 10) / 2 =
            // 15, and it is gone once passTimer passes 40.
            if (state != 14 && state != 10 && passTimer <= 40) {
                g.setColor(16776360);
                String countdown = (40 - passTimer) / 2 + "";
                byte[] countdownBuffer = new byte[countdown.length()];
                TextRenderer.encode(countdown, countdownBuffer);
                if (passTimer > 40 && passTimer % 2 == 0 || passTimer <= 40) {
                    switch (seatMap[turnSeat]) {
                        case 0:
                            g.fillRect(screenWidth / 2 - 10, screenHeight - cardHeight - 15, 20, 15);
                            g.setColor(0);
                            g.drawRect(screenWidth / 2 - 10, screenHeight - cardHeight - 15, 20, 15);
                            TextRenderer.drawTextCentered(g, countdownBuffer, 0, countdown.length(), (byte) 0, 1, screenWidth / 2, screenHeight - cardHeight - 15);
                            break;
                        case 1:
                            g.fillRect(screenWidth - cardWidth - 20, screenHeight / 2 - 15, 20, 15);
                            g.setColor(0);
                            g.drawRect(screenWidth - cardWidth - 20, screenHeight / 2 - 15, 20, 15);
                            TextRenderer.drawTextCentered(g, countdownBuffer, 0, countdown.length(), (byte) 0, 1, screenWidth - cardWidth - 10, screenHeight / 2 - 15);
                            break;
                        case 2:
                            g.fillRect(screenWidth / 2 - 20, cardHeight, 20, 15);
                            g.setColor(0);
                            g.drawRect(screenWidth / 2 - 20, cardHeight, 20, 15);
                            TextRenderer.drawTextCentered(g, countdownBuffer, 0, countdown.length(), (byte) 0, 1, screenWidth / 2 - 10, cardHeight);
                            break;
                        case 3:
                            g.fillRect(cardWidth - 20, screenHeight / 2, 20, 15);
                            g.setColor(0);
                            g.drawRect(cardWidth - 20, screenHeight / 2, 20, 15);
                            TextRenderer.drawTextCentered(g, countdownBuffer, 0, countdown.length(), (byte) 0, 1, cardWidth - 10, screenHeight / 2);
                            break;
                        default:
                            break;
                    }
                }
            }
            drawCardsLeft(g);
        }
        // Cards in flight are drawn only during the state 7 animation.
        if (state == 7) {
            drawFlyingCards(g);
        }
        drawAvatars(g);
        drawNames(g);
        drawChatBubbles(g);
        // The face sheet has four rows: the current seat shows row blinkPhase (0 or 1) and the
        // previous seat row blinkPhase + 2, each placed toward the centre on that seat's side.
        if (blinkPhase >= 0) {
            if (previousSeat >= 0) {
                switch (seatMap[previousSeat]) {
                    case 0:
                        g.drawRegion(faceImage, 0, faceImage.getHeight() * (blinkPhase + 2) / 4, faceImage.getWidth(), faceImage.getHeight() / 4, 0, screenWidth / 2 - 20, screenHeight / 2 + cardHeight / 3, 20);
                        break;
                    case 1:
                        g.drawRegion(faceImage, 0, faceImage.getHeight() * (blinkPhase + 2) / 4, faceImage.getWidth(), faceImage.getHeight() / 4, 0, screenWidth / 2 + cardWidth / 2, screenHeight / 2 - 10, 20);
                        break;
                    case 2:
                        g.drawRegion(faceImage, 0, faceImage.getHeight() * (blinkPhase + 2) / 4, faceImage.getWidth(), faceImage.getHeight() / 4, 0, screenWidth / 2 - 20, cardHeight, 20);
                        break;
                    case 3:
                        g.drawRegion(faceImage, 0, faceImage.getHeight() * (blinkPhase + 2) / 4, faceImage.getWidth(), faceImage.getHeight() / 4, 0, screenWidth / 2 - cardWidth / 2 - 40, screenHeight / 2 - 10, 20);
                        break;
                    default:
                        break;
                }
            }
            switch (seatMap[turnSeat]) {
                case 0:
                    g.drawRegion(faceImage, 0, faceImage.getHeight() * blinkPhase / 4, faceImage.getWidth(), faceImage.getHeight() / 4, 0, screenWidth / 2 - 20, screenHeight / 2 + cardHeight / 3, 20);
                    break;
                case 1:
                    g.drawRegion(faceImage, 0, faceImage.getHeight() * blinkPhase / 4, faceImage.getWidth(), faceImage.getHeight() / 4, 0, screenWidth / 2 + cardWidth / 2, screenHeight / 2 - 10, 20);
                    break;
                case 2:
                    g.drawRegion(faceImage, 0, faceImage.getHeight() * blinkPhase / 4, faceImage.getWidth(), faceImage.getHeight() / 4, 0, screenWidth / 2 - 20, cardHeight, 20);
                    break;
                case 3:
                    g.drawRegion(faceImage, 0, faceImage.getHeight() * blinkPhase / 4, faceImage.getWidth(), faceImage.getHeight() / 4, 0, screenWidth / 2 - cardWidth / 2 - 40, screenHeight / 2 - 10, 20);
                    break;
                default:
                    break;
            }
        }
        drawFrame(g);
        // The local player's money is centred on the top edge.
        String money = "" + app.money;
        byte[] moneyBuffer = new byte[money.length()];
        TextRenderer.encode(money, moneyBuffer);
        TextRenderer.drawTextCentered(g, moneyBuffer, 0, money.length(), (byte) 0, 2, screenWidth / 2, 0);
        // The typing line appears only while text is entered and the friends panel is closed; the
        // caret sits inputCaret pixels after the 10 pixel text start.
        if (inputText.length() > 0 && !friendsOpen) {
            g.setColor(3211264);
            g.fillRoundRect(5, screenHeight - 40, screenWidth - 10, 15, 10, 10);
            g.setColor(16777215);
            g.drawRoundRect(5, screenHeight - 40, screenWidth - 10, 15, 10, 10);
            g.setColor(16777215);
            byte[] inputBuffer = new byte[inputText.length()];
            TextRenderer.encode(inputText, inputBuffer);
            TextRenderer.drawText(g, inputBuffer, 0, inputText.length(), (byte) 0, 8, 10, screenHeight - 40);
            if (caretVisible) {
                g.drawLine(inputCaret + 10, screenHeight - 40 + 2, inputCaret + 10, screenHeight - 40 + 3 + 10);
            }
        }
        byte[] labelBuffer = new byte[20];
        String label;
        // Soft-key labels follow the handlers' priority: the open conversation, then the friends
        // panel, then typed text (caret past 0), then the running game, otherwise the round-over
        // label in the centre.
        if (messageOpen) {
            label = "Xóa";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawText(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth - 25, screenHeight - 20);
            label = "Gửi";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawTextCentered(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
            label = "Đóng";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawText(g, labelBuffer, 0, label.length(), (byte) 0, 9, 5, screenHeight - 20);
        } else if (friendsOpen) {
            label = "Đóng";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawText(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth - 35, screenHeight - 20);
            label = "Gửi";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawTextCentered(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
            label = "Cập nhật";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawText(g, labelBuffer, 0, label.length(), (byte) 0, 9, 5, screenHeight - 20);
        } else if (inputCaret > 0) {
            label = "Xóa";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawText(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth - 25, screenHeight - 20);
            label = "Gửi";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawTextCentered(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
            label = "Bỏ qua";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawText(g, labelBuffer, 0, label.length(), (byte) 0, 9, 5, screenHeight - 20);
        } else if (state != 14 && state != 10) {
            label = "Menu";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawText(g, labelBuffer, 0, label.length(), (byte) 0, 9, 5, screenHeight - 20);
            if (menuIndex >= 0) {
                label = "Đóng";
                TextRenderer.encode(label, labelBuffer);
                TextRenderer.drawText(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth - 35, screenHeight - 20);
            } else if (state == 6) {
                label = "Đánh";
                TextRenderer.encode(label, labelBuffer);
                TextRenderer.drawTextCentered(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
                label = "Bỏ lượt";
                TextRenderer.encode(label, labelBuffer);
                TextRenderer.drawText(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth - 40, screenHeight - 20);
            } else {
                switch (state) {
                    case 2:
                    case 4:
                    case 9:
                    case 12:
                    case 13:
                    case 15:
                    case 18:
                        label = "Xin chờ...";
                        TextRenderer.encode(label, labelBuffer);
                        TextRenderer.drawTextCentered(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
                        break;
                    default:
                        break;
                }
            }
        } else {
            label = "Tiếp tục";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawTextCentered(g, labelBuffer, 0, label.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
        }
        if (menuIndex >= 0) {
            drawMenu(g);
        }
        drawBubbles(g);
        // Money changes are shown only while the rise animation runs.
        if (moneyAnimTimer >= 0) {
            for (int i = 0; i < 4; i++) {
                if (moneyDeltas[i] != 0) {
                    drawMoneyDelta(g, i, moneyDeltas[i]);
                }
            }
        }
        // An unread-message icon and count appear at the top right while app.totalMessage is
        // positive.
        if (app.totalMessage > 0) {
            g.drawImage(app.messageImage, getWidth() - 20, 20, 24);
            String count = "(" + app.totalMessage + ")";
            byte[] countBuffer = new byte[count.length()];
            TextRenderer.encode(count, countBuffer);
            TextRenderer.drawText(g, countBuffer, 0, count.length(), (byte) 0, 8, getWidth() - 20 + 2, 20);
        }
        if (friendsOpen) {
            drawFriendsPanel(g);
        }
        if (messageOpen) {
            g.setColor(9044739);
            g.fillRoundRect(30, screenHeight - 50, screenWidth - 60, 15, 7, 7);
            g.setColor(462989);
            g.drawRoundRect(30, screenHeight - 50, screenWidth - 60, 15, 7, 7);
            byte[] inputBuffer = new byte[inputText.length()];
            TextRenderer.encode(inputText, inputBuffer);
            TextRenderer.drawText(g, inputBuffer, 0, inputText.length(), (byte) 0, 10, 32, screenHeight - 50);
            g.setColor(16776960);
            if (caretVisible) {
                g.drawLine(inputCaret + 32, screenHeight - 50 + 2, inputCaret + 32, screenHeight - 50 + 3 + 10);
            }
        }
        if (keyboardOpen) {
            drawKeyboard(g);
        }
        // State 2, after asking to leave, shows a wait box with a seven-frame loading animation
        // stepped by animTick.
        if (state == 2) {
            g.setColor(7931649);
            g.fillRoundRect(screenWidth / 2 - 60, screenHeight - 50, 120, 45, 10, 10);
            g.setColor(16633408);
            g.drawRoundRect(screenWidth / 2 - 60, screenHeight - 50, 120, 45, 10, 10);
            String wait = "Xin chờ";
            byte[] waitBuffer = new byte["Xin chờ".length()];
            TextRenderer.encode(wait, waitBuffer);
            TextRenderer.drawTextCentered(g, waitBuffer, 0, waitBuffer.length, (byte) 0, 2, screenWidth / 2, screenHeight - 25);
            g.drawRegion(loadingImage, animTick % 7 * loadingImage.getWidth() / 7, 0, loadingImage.getWidth() / 7, loadingImage.getHeight(), 0, getWidth() / 2 - 8, getHeight() - 40, 20);
        }
        // The icon that toggles the on-screen keypad is drawn only on touch devices.
        if (hasPointerEvents()) {
            g.drawImage(keyboardIcon, 5, 20, 20);
        }
        if (app.notice.length() > 0) {
            // This exact notice text also forces state 3, and confirmAction sends the player back
            // to login when it is dismissed.
            if (app.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                state = 3;
            }
            g.setColor(7931649);
            g.fillRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
            g.setColor(16037469);
            g.drawRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
            String notice = app.notice;
            byte[] noticeBuffer = new byte[app.notice.length()];
            TextRenderer.encode(notice, noticeBuffer);
            TextRenderer.drawTextCentered(g, noticeBuffer, 0, notice.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 35 - 2);
            g.setColor(16777215);
            g.fillRect(8, screenHeight - 18, screenWidth - 15, 13);
            String ok = "OK";
            byte[] okBuffer = new byte["OK".length()];
            TextRenderer.encode(ok, okBuffer);
            TextRenderer.drawTextCentered(g, okBuffer, 0, ok.length(), (byte) 0, 10, screenWidth / 2, screenHeight - 19 - 2);
        }
        // For its first three passes the game notice scrolls across the top instead of the traffic
        // counter and the marquee.
        if (app.gameNoticeCount < 3) {
            byte[] gameNoticeBuffer = new byte[app.gameNotice.length()];
            TextRenderer.encode(app.gameNotice, gameNoticeBuffer);
            TextRenderer.drawText(g, gameNoticeBuffer, 0, gameNoticeBuffer.length, (byte) 0, 9, app.gameNoticePos, 5);
            return;
        }
        String traffic = app.sumKB + " KB";
        byte[] trafficBuffer = new byte[traffic.length()];
        TextRenderer.encode(traffic, trafficBuffer);
        TextRenderer.drawText(g, trafficBuffer, 0, traffic.length(), (byte) 0, 9, screenWidth - 30, 5);
        byte[] marqueeBuffer = new byte[marqueeText.length()];
        TextRenderer.encode(marqueeText, marqueeBuffer);
        TextRenderer.drawText(g, marqueeBuffer, 0, marqueeText.length(), (byte) 0, 9, marqueeX, 5);
    }

    /**
     * Hands a protocol string to the app's writer thread; every message to the server goes through
     * here.
     */
    private void sendMessage(String message) {
        app.writerThread.send(message);
    }

    /**
     * Scores the penalty cards left in a hand, names them in the local seat's chat text and
     * appends one |n entry per penalty to penaltyReport. It sorts the given array in place by rank
     * and then suit, so passing hand reorders the local hand.
     */
    private int scoreHand(int[] cards, int count) {
        int score = 0;
        boolean[] free = new boolean[count];
        for (int i = 0; i < count; i++) {
            free[i] = true;
        }
        for (int i = 0; i < count - 1; i++) {
            for (int j = i + 1; j < count; j++) {
                if (cards[i] % 13 > cards[j] % 13) {
                    int temp = cards[i];
                    cards[i] = cards[j];
                    cards[j] = temp;
                } else if (cards[i] % 13 == cards[j] % 13 && cards[i] / 13 > cards[j] / 13) {
                    int temp = cards[i];
                    cards[i] = cards[j];
                    cards[j] = temp;
                }
            }
        }
        // Four equal ranks in a row add 1; only the first such run counts because of the break.
        for (int i = 0; i <= count - 4; i++) {
            if (cards[i] % 13 == cards[i + 1] % 13 && cards[i] % 13 == cards[i + 2] % 13 && cards[i] % 13 == cards[i + 3] % 13) {
                seatMessages[app.yourID] = "Thúi tứ quý";
                penaltyReport = penaltyReport + "|1";
                score = 1;
                free[i] = false;
                free[i + 1] = false;
                free[i + 2] = false;
                free[i + 3] = false;
                break;
            }
        }
        // Three consecutive pairs add 2: a pair at i of rank 2 to 11 counts when later adjacent
        // pairs of the next two ranks exist, so ranks 4, 4, 5, 5, 6, 6 match, while ranks 0, 1 and
        // 12 cannot start the run.
        for (int i = 0; i <= count - 6; i++) {
            if (cards[i] % 13 == cards[i + 1] % 13 && cards[i] % 13 > 1 && cards[i] % 13 < 12) {
                boolean nextPair = false;
                boolean secondPair = false;
                for (int j = i + 2; j < count - 1; j++) {
                    if (cards[j] % 13 == cards[j + 1] % 13) {
                        if (cards[i] % 13 + 1 == cards[j] % 13) {
                            nextPair = true;
                        }
                        if (cards[i] % 13 + 2 == cards[j] % 13) {
                            secondPair = true;
                        }
                    }
                }
                if (nextPair && secondPair) {
                    if (score == 0) {
                        seatMessages[app.yourID] = "Thúi 3 đôi thông";
                    } else {
                        seatMessages[app.yourID] = seatMessages[app.yourID] + ", 3 đôi thông";
                    }
                    score += 2;
                    penaltyReport = penaltyReport + "|2";
                    break;
                }
            }
        }
        // Each rank-1 card adds its own power of two, so the total tells them apart: id 1 adds 4,
        // id 14 adds 8, id 27 adds 16 and id 40 adds 32. A hand whose only penalties are ids 1 and
        // 27 scores 20 and appends |4|16.
        for (int i = 0; i < count; i++) {
            if (cards[i] == 1) {
                if (score == 0) {
                    seatMessages[app.yourID] = "Thúi 2 bích";
                } else {
                    seatMessages[app.yourID] = seatMessages[app.yourID] + ", 2 bích";
                }
                score += 4;
                penaltyReport = penaltyReport + "|4";
            }
            if (cards[i] == 14) {
                if (score == 0) {
                    seatMessages[app.yourID] = "Thúi 2 tép";
                } else {
                    seatMessages[app.yourID] = seatMessages[app.yourID] + ", 2 tép";
                }
                score += 8;
                penaltyReport = penaltyReport + "|8";
            }
            if (cards[i] == 27) {
                if (score == 0) {
                    seatMessages[app.yourID] = "Thúi 2 rô";
                } else {
                    seatMessages[app.yourID] = seatMessages[app.yourID] + ", 2 rô";
                }
                score += 16;
                penaltyReport = penaltyReport + "|16";
            }
            if (cards[i] == 40) {
                if (score == 0) {
                    seatMessages[app.yourID] = "Thúi 2 cơ";
                } else {
                    seatMessages[app.yourID] = seatMessages[app.yourID] + ", 2 cơ";
                }
                score += 32;
                penaltyReport = penaltyReport + "|32";
            }
        }
        return score;
    }

    /**
     * Starts play after FS: sorts the hand by rank then suit, takes the first turn from
     * app.checkdata.filterState, puts a status line over every seat, then tests the hand for an
     * instant win, which is reported with a CHAT line and FN1|seat|cards.
     */
    private void startRound() {
        // Each pass moves into position i any later card that is lower in rank, or equal in rank
        // and lower in suit.
        for (int i = 0; i < handSize - 1; i++) {
            for (int j = i; j < handSize; j++) {
                if (hand[i] % 13 > hand[j] % 13) {
                    int temp = hand[i];
                    hand[i] = hand[j];
                    hand[j] = temp;
                } else if (hand[i] % 13 == hand[j] % 13 && hand[i] / 13 > hand[j] / 13) {
                    int temp = hand[i];
                    hand[i] = hand[j];
                    hand[j] = temp;
                }
            }
        }
        turnSeat = app.checkdata.filterState;
        handVisible = true;
        for (int i = 0; i < 4; i++) {
            if (seatMap[i] >= 0) {
                // The status text lasts 80 ticks, since its timer starts at 0.
                seatMessages[i] = "Đặt tiền";
                messageTimers[i] = 0;
            }
        }
        // The local player starts in state 6 when given the first turn; otherwise it waits in
        // state 3.
        if (turnSeat == app.yourID) {
            state = 6;
        } else {
            state = 3;
        }
        boolean instantWin;
        // six pairs
        int pairs = 0;
        // Counts non-overlapping adjacent pairs in the sorted hand; i skips the second card of
        // each pair, so 3, 3, 3, 3 counts as two pairs.
        for (int i = 0; i < handSize - 1; i++) {
            if (hand[i] % 13 == hand[i + 1] % 13) {
                pairs++;
                i++;
            }
        }
        if (pairs == 6) {
            instantWin = true;
        } else {
            // five consecutive pairs
            int pairCount = 0;
            int lastRank = -1;
            // Counts every adjacent equal pair, overlapping ones included, and only decides
            // whether the run check below runs.
            for (int i = 0; i < handSize - 1; i++) {
                if (hand[i] % 13 == hand[i + 1] % 13) {
                    pairCount++;
                }
            }
            boolean pairRun;
            if (pairCount >= 5) {
                int run = 0;
                for (int i = 0; i < handSize - 1; i++) {
                    if (hand[i] % 13 == hand[i + 1] % 13) {
                        int rank = hand[i] % 13;
                        // Ranks are shifted by (r - 1 + 13) % 13 before comparing, which puts rank
                        // 1 lowest and rank 0 highest: rank 3 becomes 2 and rank 4 becomes 3, so
                        // pairs of 3 and 4 count as consecutive.
                        if (lastRank < 0 || (lastRank - 1 + 13) % 13 + 1 == (rank - 1 + 13) % 13) {
                            run++;
                        }
                        lastRank = rank;
                        i++;
                    }
                }
                pairRun = run >= 5;
            } else {
                pairRun = false;
            }
            if (!pairRun) {
                int i = 0;
                boolean loneCard;
                while (true) {
                    if (i >= handSize) {
                        loneCard = false;
                        break;
                    }
                    // An instant win here needs a rank-2 card for which at most one other card is
                    // outside its suit or has rank 1; thirteen cards of one suit qualify with
                    // others at 0.
                    if (hand[i] % 13 == 2) {
                        int others = 0;
                        // This loop body is empty: others counts the cards other than i that are
                        // not of its suit, or are a two, and stops as soon as it passes 1.
                        for (int j = 0; j < handSize && (i == j || hand[i] / 13 == hand[j] / 13 && hand[j] % 13 != 1
                                || ++others <= 1); j++) {
                        }
                        if (others <= 1) {
                            loneCard = true;
                            break;
                        }
                    }
                    i++;
                }
                if (loneCard) {
                    instantWin = true;
                } else {
                    // four twos
                    int twos = 0;
                    // Four cards of rank 1, then four of rank 2, are the last instant-win shapes
                    // tested.
                    for (int j = 0; j < handSize; j++) {
                        if (hand[j] % 13 == 1) {
                            twos++;
                        }
                    }
                    if (twos == 4) {
                        instantWin = true;
                    } else {
                        // four threes
                        int threes = 0;
                        for (int j = 0; j < handSize; j++) {
                            if (hand[j] % 13 == 2) {
                                threes++;
                            }
                        }
                        instantWin = threes == 4;
                    }
                }
            } else {
                instantWin = true;
            }
        }
        if (instantWin) {
            // The report lists the local seat and then every card id in sorted hand order.
            String message = "FN1|" + app.yourID;
            sendMessage("CHAT|Thưởng tới trắng");
            seatMessages[app.yourID] = "Thưởng tới trắng";
            for (int i = 0; i < handSize; i++) {
                message = message + "|" + hand[i];
            }
            sendMessage(message);
        }
    }

    /**
     * Ends the round on FN: copies each seated player's rank, final card count and final cards
     * from checkdata, and starts the face animation on the seat ranked 0 with no previous seat.
     * Empty seats keep rank -1.
     */
    private void finishRound() {
        for (int i = 0; i < 4; i++) {
            seatRanks[i] = -1;
            if (seatMap[i] >= 0) {
                seatRanks[i] = app.checkdata.nameValues[i];
                finalCounts[i] = app.checkdata.nameCounts[i];
                System.arraycopy(app.checkdata.nameIds[i], 0, finalHands[i], 0, finalCounts[i]);
                if (seatRanks[i] == 0) {
                    turnSeat = i;
                    blinkPhase = 0;
                    blinkTicks = 0;
                    previousSeat = -1;
                }
            }
        }
        // animStep restarts so the state 14 branch of run counts it up to 10.
        animStep = 0;
        state = 14;
        repaint();
    }

    /**
     * Main loop on its own thread: every 50 ms it advances timers and animations, handles at most
     * one pending server command from app.checkdata, steps the state 7 and state 14 animations and
     * repaints. It ends when stopped is set; an interruption during sleep is printed and the loop
     * carries on.
     */
    public final void run() {
        while (!stopped) {
            try {
                Thread.sleep(50L);
                if (turnTimer > 0) {
                    turnTimer--;
                }
                animTick++;
                // The face flips between rows every 4 ticks and is hidden after 30 ticks, about
                // 1.5 seconds.
                if (blinkPhase >= 0) {
                    blinkTicks++;
                    if (blinkTicks % 4 == 0) {
                        blinkPhase = 1 - blinkPhase;
                    }
                    if (blinkTicks >= 30) {
                        blinkPhase = -1;
                    }
                }
                // The game notice moves 3 pixels per tick; after passing -800 it restarts at 400
                // and its pass count grows, and paint stops showing it after three passes.
                if (app.gameNoticeCount < 3) {
                    app.gameNoticePos -= 3;
                    if (app.gameNoticePos < -800) {
                        app.gameNoticePos = 400;
                        app.gameNoticeCount++;
                    }
                }
                marqueeX -= 3;
                if (marqueeX < -500) {
                    marqueeX = getWidth();
                }
                // Once an animation reaches step 5, later ticks carry animStep on to 20, when all
                // speech bubbles are cleared.
                if (animStep >= 5 && animStep < 20) {
                    animStep++;
                    if (animStep == 20) {
                        for (int i = 0; i < 4; i++) {
                            bubbleTexts[i] = "";
                        }
                    }
                    repaint();
                }
                // Every 100 ticks, 5 seconds at 50 ms each, the loop collects garbage, resets
                // animTick and sends C to the server.
                if (animTick % 100 == 0) {
                    Runtime.getRuntime().gc();
                    animTick = 0;
                    sendMessage("C");
                    repaint();
                }
                if (moneyAnimTimer >= 0) {
                    moneyAnimTimer++;
                    repaint();
                }
                // The money rise lasts 20 ticks, then the changes are zeroed so the next CM starts
                // clean.
                if (moneyAnimTimer == 20) {
                    moneyAnimTimer = -1;
                    for (int i = 0; i < 4; i++) {
                        moneyDeltas[i] = 0;
                    }
                }
                // Chat and status texts disappear after 80 ticks; a timer started at 50, as for a
                // pass, lasts 30 ticks.
                for (int i = 0; i < 4; i++) {
                    if (messageTimers[i] >= 0) {
                        messageTimers[i]++;
                        if (messageTimers[i] == 80) {
                            messageTimers[i] = -1;
                            seatMessages[i] = "";
                        }
                    }
                }
                // A command is handled only while checkdata reports needsRedraw; each branch
                // empties command so the same command is not handled twice.
                if (app.checkdata != null && app.checkdata.needsRedraw) {
                    // TH puts a server-given text over a seat for 80 ticks.
                    if (app.checkdata.command.compareTo("TH") == 0) {
                        int seat = app.checkdata.thValue;
                        seatMessages[seat] = app.checkdata.thText;
                        messageTimers[seat] = 0;
                        app.checkdata.command = "";
                    } else if (app.checkdata.command.compareTo("FN4") == 0) {
                        app.checkdata.command = "";
                        int loser = app.checkdata.fnValue;
                        seatMessages[loser] = "Thua do đánh 2 cuối cùng";
                        messageTimers[loser] = 0;
                        finished[loser] = true;
                        lastPlayedSeat = 10;
                        activePlayers--;
                        if (activePlayers <= 1) {
                            for (int i = 0; i < 4; i++) {
                                if (seatMap[i] >= 0 && !finished[i] && i != loser) {
                                    seatMessages[i] = "Tới: " + (finishedCount + 1);
                                    messageTimers[i] = 0;
                                }
                            }
                            state = 14;
                        }
                    } else if (app.checkdata.command.compareTo("FN2") == 0) {
                        app.checkdata.command = "";
                        int winner = app.checkdata.fnValue;
                        seatMessages[winner] = "Tới: " + (finishedCount + 1);
                        finishedCount++;
                        inRound[winner] = false;
                        finished[winner] = true;
                        lastPlayedSeat = 10;
                        activePlayers--;
                        if (activePlayers <= 1) {
                            for (int i = 0; i < 4; i++) {
                                if (seatMap[i] >= 0 && i != winner && !finished[i]) {
                                    seatMessages[i] = "Tới: " + (finishedCount + 1);
                                }
                            }
                            if (winner != app.yourID) {
                                penaltyReport = "TH|" + winner + "|" + app.yourID;
                                if (scoreHand(hand, handSize) > 0) {
                                    sendMessage(penaltyReport);
                                }
                            }
                            state = 14;
                        }
                        repaint();
                    } else if (app.checkdata.command.compareTo("FN1") == 0) {
                        app.checkdata.command = "";
                        state = 10;
                        handSize = app.checkdata.gCount;
                        lastPlayedSeat = 10;
                        System.arraycopy(app.checkdata.gValues, 0, hand, 0, handSize);
                        repaint();
                    } else if (app.checkdata.command.compareTo("BL") == 0) {
                        app.checkdata.command = "";
                        if (lastPlayedSeat >= 0) {
                            inRound[turnSeat] = false;
                        }
                        seatMessages[turnSeat] = "Bỏ lượt";
                        messageTimers[turnSeat] = 50;
                        nextTurn();
                    } else if (app.checkdata.command.compareTo("LF") == 0) {
                        friendsOpen = true;
                        for (int i = 0; i < app.sumUserSend; i++) {
                            messageCursor[i] = 0;
                            messageTop[i] = 0;
                        }
                        selectedUser = 0;
                        userScroll = 0;
                        app.checkdata.command = "";
                        repaint();
                    } else if (app.checkdata.command.length() > 0) {
                        if (app.checkdata.command.compareTo("SMS") == 0) {
                            app.checkdata.command = "";
                        } else if (app.checkdata.command.compareTo("LF") == 0) {
                            app.checkdata.command = "";
                        } else if (app.checkdata.command.compareTo("RMF") == 0) {
                            app.checkdata.command = "";
                        } else if (app.checkdata.command.compareTo("MF") == 0) {
                            app.checkdata.command = "";
                        } else if (app.checkdata.command.compareTo("KICK") == 0) {
                            app.notice = "Bạn bị kick bởi chủ bàn";
                            app.checkdata.command = "";
                            repaint();
                        } else if (app.checkdata.command.compareTo("CM") == 0) {
                            // CM: adds the money change to one seat, clamped at 0, then mirrors
                            // the local seat's value into app.money and the seat's value into
                            // checkdata.
                            moneyDeltas[app.checkdata.extraLevel] = app.checkdata.moneyDelta;
                            seatMoney[app.checkdata.extraLevel] += moneyDeltas[app.checkdata.extraLevel];
                            if (seatMoney[app.checkdata.extraLevel] < 0) {
                                seatMoney[app.checkdata.extraLevel] = 0;
                            }
                            app.money = seatMoney[app.yourID];
                            app.checkdata.extraValues[app.checkdata.extraLevel] = seatMoney[app.checkdata.extraLevel];
                            app.checkdata.command = "";
                        } else if (app.checkdata.command.compareTo("FCM") == 0) {
                            // FCM starts the 20-tick rise of the stored money changes.
                            moneyAnimTimer = 0;
                            app.checkdata.command = "";
                        } else if (app.checkdata.command.compareTo("SC") == 0) {
                            // SC appends the dealt cards to the hand and loads all four seat money
                            // values.
                            System.arraycopy(app.checkdata.gValues, 0, hand, handSize, app.checkdata.gCount);
                            handSize += app.checkdata.gCount;
                            System.arraycopy(app.checkdata.extraValues, 0, seatMoney, 0, 4);
                            repaint();
                            app.checkdata.command = "";
                        } else if (app.checkdata.command.compareTo("MO") == 0) {
                            System.arraycopy(app.checkdata.extraValues, 0, seatMoney, 0, 4);
                            app.checkdata.command = "";
                        } else if (app.checkdata.command.compareTo("FS") == 0) {
                            startRound();
                            app.checkdata.command = "";
                            repaint();
                        } else if (app.checkdata.command.compareTo("DB2") == 0 && state != 7) {
                            firstPlayDone = true;
                            int seat = app.checkdata.dbMode;
                            playedCount = app.checkdata.db2Count;
                            cardsLeft[seat] -= playedCount;
                            System.arraycopy(app.checkdata.db2Values, 0, playedCards, 0, playedCount);
                            turnSeat = seat;
                            lastPlayedSeat = turnSeat;
                            secondSeat = app.checkdata.db2Second;
                            specialType = app.checkdata.db2Third;
                            targetSeat = turnSeat;
                            // A player still in the round has any selection undone before the hand
                            // changes.
                            if (!finished[app.yourID]) {
                                clearSelection();
                            }
                            // For the local seat each played card is found in the hand and removed
                            // by shifting the later cards and marks down one, then the cursor is
                            // clamped to the shorter hand.
                            if (seat == app.yourID) {
                                for (int i = 0; i < playedCount; i++) {
                                    for (int j = 0; j < handSize; j++) {
                                        if (hand[j] == playedCards[i]) {
                                            removeIndex = j;
                                            break;
                                        }
                                    }
                                    for (int j = removeIndex; j < handSize - 1; j++) {
                                        hand[j] = hand[j + 1];
                                        cardMarks[j] = cardMarks[j + 1];
                                    }
                                    handSize--;
                                }
                                if (cursor >= handSize) {
                                    cursor = handSize - 1;
                                }
                                if (cursor < 0) {
                                    cursor = 0;
                                }
                            }
                            // Flights start just outside the player's side: bottom centre for the
                            // local seat, past the right edge, above the top, or past the left
                            // edge.
                            switch (seatMap[turnSeat]) {
                                case 0:
                                    flyX = screenWidth / 2 - cardWidth / 2;
                                    flyY = screenHeight - cardHeight * 2 / 3;
                                    if (cursor == handSize) {
                                        cursor--;
                                        if (cursor < 0) {
                                            cursor = 0;
                                        }
                                    }
                                    break;
                                case 1:
                                    flyX = screenWidth - cardWidth / 4;
                                    flyY = screenHeight / 2 - cardHeight / 2;
                                    break;
                                case 2:
                                    flyX = screenWidth / 2 - cardWidth / 2;
                                    flyY = -cardHeight / 3;
                                    break;
                                case 3:
                                    flyX = cardWidth / 4 - cardWidth;
                                    flyY = screenHeight / 2 - cardHeight / 2;
                                    break;
                                default:
                                    break;
                            }
                            animStep = 0;
                            state = 7;
                            repaint();
                        } else if (app.checkdata.command.compareTo("RE") == 0) {
                            app.checkdata.command = "";
                        } else if (app.checkdata.command.compareTo("RO") == 0) {
                            // RO: reloads the seat names from checkdata.slotNames, clearing the
                            // rank of seats that were empty before, then recomputes the seats and
                            // the turn through refreshSeats.
                            for (int i = 0; i < app.checkdata.kCount; i++) {
                                if (app.listUser[i].length() < 2) {
                                    seatRanks[i] = -1;
                                }
                                app.listUser[i] = "";
                                app.listUser[i] = app.checkdata.slotNames[i];
                            }
                            refreshSeats();
                            app.checkdata.command = "";
                            repaint();
                        } else if (app.checkdata.command.compareTo("HP") == 0) {
                            // HP: records the cards a seat showed. For the local seat the grouped
                            // cards are removed back to front, so removing one never shifts a card
                            // still to be checked.
                            hpSeat = app.checkdata.hpTotal;
                            shownCounts[hpSeat] = app.checkdata.hpCount;
                            System.arraycopy(app.checkdata.listIds, 0, shownCards[hpSeat], 0, shownCounts[hpSeat]);
                            if (hpSeat == app.yourID) {
                                for (int i = handSize - 1; i >= 0; i--) {
                                    if (groupIds[i] >= 0) {
                                        removeCard(i);
                                    }
                                }
                                if (cursor >= handSize) {
                                    cursor = handSize - 1;
                                }
                                if (cursor < 0) {
                                    cursor = 0;
                                }
                                // With at most one card left the local player sends U, naming
                                // previousSeat when the current seat's status is 3 and -1
                                // otherwise, and waits in state 15; with more it plays on in state
                                // 6.
                                if (handSize <= 1) {
                                    if (seatStatus[turnSeat] == 3) {
                                        sendMessage("U|" + previousSeat);
                                    } else {
                                        sendMessage("U|-1");
                                    }
                                    state = 15;
                                } else {
                                    state = 6;
                                }
                            }
                            app.checkdata.command = "";
                            repaint();
                        } else if (app.checkdata.command.compareTo("FN") == 0) {
                            finishRound();
                            app.checkdata.command = "";
                            repaint();
                        } else if (app.checkdata.command.compareTo("U") == 0) {
                            // U: the named seat becomes turnSeat and the table enters state 16.
                            turnSeat = app.checkdata.uValue;
                            animStep = 0;
                            state = 16;
                            app.checkdata.command = "";
                            repaint();
                        } else if (app.checkdata.command.compareTo("SE") == 0) {
                            // SE: stops this loop and the timer and returns to the room screen.
                            stopped = true;
                            timer.cancel();
                            app.loginRoom();
                            app.checkdata.command = "";
                            repaint();
                        } else if (app.checkdata.command.compareTo("BC") == 0) {
                            // BC: the received card is written just past the end of the hand
                            // without growing handSize, and state 5 starts from the screen centre.
                            hand[handSize] = app.checkdata.bcValue;
                            flyX = screenWidth / 2;
                            flyY = screenHeight / 2;
                            state = 5;
                            animStep = 0;
                            app.checkdata.command = "";
                            repaint();
                        } else if (app.checkdata.command.compareTo("CHAT") == 0) {
                            // CHAT: shows a seat's chat text for 80 ticks.
                            chatSeat = app.checkdata.chatIndex;
                            seatMessages[chatSeat] = app.checkdata.chatText;
                            messageTimers[chatSeat] = 0;
                            app.checkdata.command = "";
                            repaint();
                        } else if (app.checkdata.command.compareTo("INFO") == 0) {
                            app.checkdata.command = "";
                        } else if (app.checkdata.command.compareTo("KILL") == 0) {
                            // KILL: shows the logged-in-elsewhere notice, stops this screen and
                            // returns to login.
                            app.notice = "Tài khoản được đăng nhập từ máy khác";
                            stopped = true;
                            timer.cancel();
                            app.Login();
                            app.checkdata.command = "";
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            switch (state) {
                case 7:
                    // State 7 moves the flying cards toward the centre in five steps. For the
                    // bottom seat on a 320 pixel screen each step is (160 - 46) / 5 = 22 pixels
                    // up; side seats move a tenth of the width per step.
                    animStep++;
                    switch (seatMap[turnSeat]) {
                        case 0:
                            flyY -= (screenHeight / 2 - cardHeight * 2 / 3) / 5;
                            repaint();
                            break;
                        case 1:
                            flyX -= screenWidth / 2 / 5;
                            repaint();
                            break;
                        case 2:
                            flyY += (screenHeight / 2 - cardHeight * 2 / 3) / 5;
                            repaint();
                            break;
                        case 3:
                            flyX += screenWidth / 2 / 5;
                            repaint();
                            break;
                        default:
                            break;
                    }
                    // After the fifth step the play becomes tableCards and a new pile within 20
                    // pixels of the centre, then the turn moves on.
                    if (animStep == 5) {
                        tableCount = playedCount;
                        System.arraycopy(playedCards, 0, tableCards, 0, playedCount);
                        playedCount = 0;
                        pileCounts[pileSize] = tableCount;
                        System.arraycopy(tableCards, 0, pileCards[pileSize], 0, tableCount);
                        pileX[pileSize] = random.nextInt(40) + screenWidth / 2 - 20;
                        pileY[pileSize] = random.nextInt(40) + screenHeight / 2 - 20;
                        pileSize++;
                        nextTurn();
                        app.checkdata.command = "";
                        repaint();
                    }
                    break;
                case 14:
                    // State 14 counts animStep up to 10, repainting on each step.
                    if (animStep < 10) {
                        animStep++;
                        repaint();
                    }
                    break;
                default:
                    break;
            }
            repaint();
        }
    }

    /**
     * Starts a new trick: every seat is back in the trick and the table and piles are empty, so
     * the next play may be anything.
     */
    private void resetTable() {
        for (int i = 0; i < 4; i++) {
            inRound[i] = true;
        }
        pileSize = 0;
        tableCount = 0;
    }

    /**
     * Passes the turn to the next seat in server order that is seated, unfinished and still in the
     * trick, and sets state 6 or 3. When the turn comes back to the seat whose play stands, the
     * trick is over: chop messages are shown, CQ is sent and the table resets. When nothing stands
     * on the table and the turn stays with the same seat, it resets and advances again.
     */
    private void nextTurn() {
        blinkPhase = -1;
        passTimer = 0;
        previousSeat = turnSeat;
        // Searches the kCount - 1 seats after turnSeat with wraparound; with kCount 4, turnSeat 3
        // and seat 0 out of the trick it checks 0 and then takes 1. If none qualifies turnSeat is
        // unchanged.
        for (int i = turnSeat + 1; i < app.checkdata.kCount + turnSeat; i++) {
            if (inRound[i % app.checkdata.kCount] && !finished[i % app.checkdata.kCount] && seatMap[i % app.checkdata.kCount] >= 0) {
                turnSeat = i % app.checkdata.kCount;
                break;
            }
        }
        // The local player only gets state 6 while some other seated player still holds cards;
        // otherwise the state is left as it was.
        if (turnSeat == app.yourID) {
            for (int i = 0; i < 4; i++) {
                if (seatMap[i] >= 0 && app.yourID != i && cardsLeft[i] > 0) {
                    state = 6;
                    break;
                }
            }
        } else {
            state = 3;
        }
        boolean reported = false;
        // the chopping player's cards stood for a whole round: announce the chop
        if (lastPlayedSeat == turnSeat) {
            // Codes 0 to 16 match the specialKind values the validators assign; 11 to 14 reuse the
            // texts of 0 to 3.
            switch (specialType) {
                case 0:
                    seatMessages[secondSeat] = "Bị chặt 2 cơ";
                    seatMessages[targetSeat] = "Chặt 2 cơ";
                    break;
                case 1:
                    seatMessages[secondSeat] = "Bị chặt 2 rô";
                    seatMessages[targetSeat] = "Chặt 2 rô";
                    break;
                case 2:
                    seatMessages[secondSeat] = "Bị chặt 2 tép";
                    seatMessages[targetSeat] = "Chặt 2 tép";
                    break;
                case 3:
                    seatMessages[secondSeat] = "Bị chặt 2 bích";
                    seatMessages[targetSeat] = "Chặt 2 bích";
                    break;
                case 4:
                    seatMessages[secondSeat] = "Bị chặt 2 cơ và 2 rô";
                    seatMessages[targetSeat] = "Chặt 2 cơ và 2 rô";
                    break;
                case 5:
                    seatMessages[secondSeat] = "Bị chặt 2 cơ và 2 tép";
                    seatMessages[targetSeat] = "Chặt 2 cơ và 2 tép";
                    break;
                case 6:
                    seatMessages[secondSeat] = "Bị chặt 2 cơ và 2 bích";
                    seatMessages[targetSeat] = "Chặt 2 cơ và 2 bích";
                    break;
                case 7:
                    seatMessages[secondSeat] = "Bị chặt 2 rô và 2 tép";
                    seatMessages[targetSeat] = "Chặt 2 rô và 2 tép";
                    break;
                case 8:
                    seatMessages[secondSeat] = "Bị chặt 2 rô và 2 bích";
                    seatMessages[targetSeat] = "Chặt 2 rô và 2 bích";
                    break;
                case 9:
                    seatMessages[secondSeat] = "Bị chặt 2 tép và 2 bích";
                    seatMessages[targetSeat] = "Chặt 2 tép và 2 bích";
                    break;
                case 10:
                    seatMessages[secondSeat] = "Bị chặt tứ quý";
                    seatMessages[targetSeat] = "Chặt tứ quý";
                    break;
                case 11:
                    seatMessages[secondSeat] = "Bị chặt 2 cơ";
                    seatMessages[targetSeat] = "Chặt 2 cơ";
                    break;
                case 12:
                    seatMessages[secondSeat] = "Bị chặt 2 rô";
                    seatMessages[targetSeat] = "Chặt 2 rô";
                    break;
                case 13:
                    seatMessages[secondSeat] = "Bị chặt 2 tép";
                    seatMessages[targetSeat] = "Chặt 2 tép";
                    break;
                case 14:
                    seatMessages[secondSeat] = "Bị chặt 2 bích";
                    seatMessages[targetSeat] = "Chặt 2 bích";
                    break;
                case 15:
                    seatMessages[secondSeat] = "Bị chặt 3 đôi thông";
                    seatMessages[targetSeat] = "Chặt 3 đôi thông";
                    break;
                case 16:
                    seatMessages[secondSeat] = "Bị chặt 4 đôi thông";
                    seatMessages[targetSeat] = "Chặt 4 đôi thông";
                    break;
                default:
                    break;
            }
            // Only a chop code of 0 or more restarts both seats' message timers, but CQ with both
            // seats and the code is sent whenever the trick ends this way, code -1 included.
            if (specialType >= 0) {
                messageTimers[secondSeat] = 0;
                messageTimers[targetSeat] = 0;
            }
            sendMessage("CQ|" + secondSeat + "|" + targetSeat + "|" + specialType);
            resetTable();
            reported = true;
        }
        turnTimer = 8;
        // When the search found no other seat and nothing stands on the table, the table is reset
        // and the search runs again.
        if (previousSeat == turnSeat && (lastPlayedSeat < 0 || lastPlayedSeat == 10)) {
            resetTable();
            lastPlayedSeat = -1;
            nextTurn();
        }
        // After a finished trick lastPlayedSeat is cleared, so the next play leads an empty table.
        if (reported) {
            lastPlayedSeat = -1;
        }
        repaint();
    }

    /**
     * Left soft key, handled by priority. On the friends tab it sends DF with the highlighted
     * friend; in a conversation it discards the typed text and removes that conversation; with
     * text typed it clears it; otherwise it opens or closes the menu, except in states 14, 16 and
     * 17.
     */
    private void onLeftSoftKey() {
        if (friendsOpen && selectedUser == 0) {
            sendMessage("DF|" + app.listFriends[friendIndex]);
            repaint();
            return;
        }
        if (messageOpen) {
            inputText = "";
            inputCaret = 0;
            // Removing conversation 2 of 3: entry 2 takes entry 3's name, count and messages, the
            // last slot's count is zeroed and the total becomes 2; selectedUser stays 2 and only
            // falls back when it exceeds the new total.
            for (int i = selectedUser - 1; i < app.sumUserSend - 1; i++) {
                app.userSend[i] = app.userSend[i + 1];
                app.sumMessage[i] = app.sumMessage[i + 1];
                System.arraycopy(app.message[i + 1], 0, app.message[i], 0, app.sumMessage[i]);
            }
            app.sumMessage[app.sumUserSend - 1] = 0;
            app.sumUserSend--;
            if (selectedUser > app.sumUserSend) {
                selectedUser = app.sumUserSend;
            }
            // Removing the last conversation returns to the friends tab and closes the message
            // view.
            if (selectedUser == 0) {
                messageOpen = false;
            }
            repaint();
            return;
        }
        if (inputText.length() > 0) {
            inputCaret = 0;
            inputText = "";
            repaint();
            return;
        }
        if (state != 14 && state != 16 && state != 17) {
            if (menuIndex < 0) {
                menuIndex = 0;
            } else {
                menuIndex = -1;
            }
            repaint();
        }
    }

    /**
     * Right soft key, handled by priority: in a conversation it deletes the last typed character,
     * on the friends tab it closes the panel and drops all conversations and unread counts, with
     * text typed it deletes the last character, with the menu open it closes it, and on the local
     * turn it passes.
     */
    private void onRightSoftKey() {
        if (messageOpen) {
            if (inputText.length() == 0) {
                return;
            }
            if (inputText.length() > 0) {
                // The caret moves back by the measured width of the removed character.
                String last = "" + inputText.charAt(inputText.length() - 1);
                byte[] buffer = new byte[last.length()];
                TextRenderer.encode(last, buffer);
                inputCaret -= TextRenderer.measure(buffer, 0, 1, (byte) 0);
                inputText = inputText.substring(0, inputText.length() - 1);
            }
            repaint();
            return;
        }
        if (friendsOpen && selectedUser == 0) {
            friendsOpen = false;
            app.totalMessage = 0;
            for (int i = 0; i < app.sumUserSend; i++) {
                app.sumMessage[i] = 0;
            }
            app.sumUserSend = 0;
            repaint();
            return;
        }
        if (inputText.length() > 0) {
            if (inputText.length() > 0) {
                String last = "" + inputText.charAt(inputText.length() - 1);
                byte[] buffer = new byte[last.length()];
                TextRenderer.encode(last, buffer);
                inputCaret -= TextRenderer.measure(buffer, 0, 1, (byte) 0);
                inputText = inputText.substring(0, inputText.length() - 1);
            }
            repaint();
            return;
        }
        if (menuIndex >= 0) {
            menuIndex = -1;
            repaint();
            return;
        }
        // Passing sends BL only while some other player still holds cards; state 4 then waits for
        // the server's BL to move the turn. onTimerTick calls this when the countdown ends.
        if (state == 6 && !busy) {
            busy = true;
            boolean othersHaveCards = false;
            for (int i = 0; i < 4; i++) {
                if (cardsLeft[i] > 0 && i != app.yourID) {
                    othersHaveCards = true;
                    break;
                }
            }
            if (othersHaveCards) {
                sendMessage("BL|" + app.yourID);
                state = 4;
            }
            busy = false;
            return;
        }
    }

    // every locked card (mark 3) must lie in some valid group
    private boolean canFinish() {
        // For each card marked 3 it looks for any range starting at or before that card's
        // position, at least three cards long, that isValidGroup accepts; one locked card without
        // such a range makes the result false, and a hand with no locked card is accepted.
        for (int i = 0; i < handSize; i++) {
            if (cardMarks[i] == 3) {
                boolean found = false;
                for (int from = 0; from <= i; from++) {
                    for (int to = from + 2; to < handSize; to++) {
                        if (isValidGroup(hand, from, to)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Left action. In the friends panel it selects the previous tab, scrolling the tabs and
     * opening the message view on any conversation tab. Then, unless the local player has
     * finished, it moves the hand cursor one card left, wrapping to the last card, and carries a
     * lowered card with it.
     */
    private void moveLeft() {
        if (menuIndex >= 0) {
            return;
        }
        if (friendsOpen) {
            if (selectedUser > 0) {
                selectedUser--;
            }
            if (selectedUser < userScroll) {
                userScroll = selectedUser;
            }
            if (selectedUser > 0) {
                messageOpen = true;
            } else {
                messageOpen = false;
            }
        }
        if (finished[app.yourID]) {
            return;
        }
        // A lowered card swaps its card, state and mark with the card on its left. At position 0
        // the whole hand rotates left by one so the lowered card lands at the end.
        if (cardStates[cursor] == 2) {
            if (cursor > 0) {
                canFinish();
                int previous = (cursor + handSize - 1) % handSize;
                int card = hand[cursor];
                hand[cursor] = hand[previous];
                hand[previous] = card;
                int cardState = cardStates[cursor];
                cardStates[cursor] = cardStates[previous];
                cardStates[previous] = cardState;
                int mark = cardMarks[cursor];
                cardMarks[cursor] = cardMarks[previous];
                cardMarks[previous] = mark;
            } else {
                int first = hand[0];
                int firstState = cardStates[0];
                for (int i = 0; i < handSize - 1; i++) {
                    hand[i] = hand[i + 1];
                    cardStates[i] = cardStates[i + 1];
                    cardMarks[i] = cardMarks[i + 1];
                }
                hand[handSize - 1] = first;
                cardStates[handSize - 1] = firstState;
            }
        }
        if (handSize > 0) {
            // The cursor wraps: with 5 cards, moving left from 0 gives (0 + 5 - 1) % 5 = 4.
            cursor = (cursor + handSize - 1) % handSize;
            if (cursor < 0) {
                cursor = 0;
            }
        }
        repaint();
    }

    /**
     * Right action, the mirror of moveLeft: the next tab in the friends panel, then the hand
     * cursor moves right, wrapping to the first card, carrying a lowered card; a lowered last card
     * moves to the front with its mark reset to 0.
     */
    private void moveRight() {
        if (menuIndex >= 0) {
            return;
        }
        if (friendsOpen) {
            if (selectedUser < app.sumUserSend) {
                selectedUser++;
            }
            // Tabs scroll so a newly selected tab past the visible ones becomes the first one
            // drawn.
            if (selectedUser >= userScroll + visibleUsers) {
                userScroll = selectedUser;
            }
            if (selectedUser > 0) {
                messageOpen = true;
            } else {
                messageOpen = false;
            }
        }
        if (finished[app.yourID]) {
            return;
        }
        if (cardStates[cursor] == 2) {
            if (cursor < handSize - 1) {
                int next = (cursor + 1) % handSize;
                int card = hand[cursor];
                hand[cursor] = hand[next];
                hand[next] = card;
                int cardState = cardStates[cursor];
                cardStates[cursor] = cardStates[next];
                cardStates[next] = cardState;
                int mark = cardMarks[cursor];
                cardMarks[cursor] = cardMarks[next];
                cardMarks[next] = mark;
            } else {
                int last = hand[handSize - 1];
                int lastState = cardStates[handSize - 1];
                for (int i = handSize - 1; i > 0; i--) {
                    hand[i] = hand[i - 1];
                    cardStates[i] = cardStates[i - 1];
                    cardMarks[i] = cardMarks[i - 1];
                }
                hand[0] = last;
                cardStates[0] = lastState;
                cardMarks[0] = 0;
            }
        }
        if (handSize > 0) {
            cursor = (cursor + 1) % handSize;
            if (cursor < 0) {
                cursor = 0;
            }
        }
        repaint();
    }

    /**
     * Tells whether hand positions from to to form a group: at least three cards, at most one
     * locked (mark 3), and either all of one rank or all of one suit with ranks forming one
     * gap-free block. Rank order here is the plain index 0 to 12 with no wrap.
     */
    private boolean isValidGroup(int[] cards, int from, int to) {
        int lockedCount = 0;
        for (int i = from; i <= to; i++) {
            if (cardMarks[i] == 3) {
                lockedCount++;
            }
        }
        if (lockedCount > 1) {
            return false;
        }
        int groupSize = to - from + 1;
        if (groupSize < 3) {
            return false;
        }
        if (cards[from] % 13 == cards[to] % 13) {
            for (int i = from + 1; i < to; i++) {
                if (cards[from] % 13 != cards[i] % 13) {
                    return false;
                }
            }
        } else {
            boolean[] flags = new boolean[13];
            for (int i = 0; i < 13; i++) {
                flags[i] = false;
            }
            flags[cards[from] % 13] = true;
            for (int i = from + 1; i <= to; i++) {
                if (cards[i] / 13 != cards[from] / 13) {
                    return false;
                }
                flags[cards[i] % 13] = true;
            }
            // Walks ranks 0 to 12, counting down groupSize for each present rank; a missing rank
            // inside the block while cards are still uncounted is a gap. Ranks 4, 5, 6 pass, while
            // ranks 4, 6, 7 fail at rank 5 with two cards still to count.
            boolean inRun = false;
            for (int i = 0; i < 13; i++) {
                if (flags[i]) {
                    if (!inRun) {
                        inRun = true;
                        if (--groupSize == 0) {
                            return true;
                        }
                    } else {
                        groupSize--;
                    }
                } else if (inRun && groupSize > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Up action. In the friends panel it moves the highlight up in the list or conversation; with
     * the menu open it switches to the other item. In the hand it raises a resting card for play,
     * or drops a lowered card back into place and regroups the hand; a raised card stays raised.
     */
    private void selectCard() {
        if (friendsOpen) {
            if (selectedUser == 0) {
                if (friendIndex > 0) {
                    friendIndex--;
                    if (friendIndex < friendTop) {
                        friendTop = friendIndex;
                    }
                }
            } else if (messageCursor[selectedUser - 1] > 0) {
                messageCursor[selectedUser - 1]--;
                if (messageCursor[selectedUser - 1] < messageTop[selectedUser - 1]) {
                    messageTop[selectedUser - 1] = messageCursor[selectedUser - 1];
                }
            }
            repaint();
            return;
        }
        if (menuIndex >= 0) {
            menuIndex = (menuIndex + 1) % 2;
            repaint();
            return;
        }
        if (finished[app.yourID]) {
            return;
        }
        // A locked card cannot be raised.
        if (cardMarks[cursor] == 3 && cardStates[cursor] == 0) {
            return;
        }
        if (cardStates[cursor] == 0) {
            cardStates[cursor] = 1;
        }
        if (cardStates[cursor] == 2) {
            // If the rearranged hand breaks a locked card's group, the order and marks saved when
            // the card was lowered come back.
            if (!canFinish()) {
                for (int i = 0; i < handSize; i++) {
                    hand[i] = savedHand[i];
                    cardMarks[i] = savedFlags[i];
                }
            }
            cardStates[cursor] = 0;
            // split the hand into groups from the left, longest group first
            int start = 0;
            groupCount = 0;
            for (int i = 0; i < handSize; i++) {
                groupIds[i] = -1;
            }
            // From each start the longest valid group wins; when no group of three or more begins
            // there, the start moves one card right. Nine cards making three sets of three get
            // groups 0, 1 and 2.
            while (start < handSize - 2) {
                int end = handSize - 1;
                while (end >= start + 2) {
                    if (isValidGroup(hand, start, end)) {
                        for (int i = start; i <= end; i++) {
                            groupIds[i] = groupCount;
                        }
                        groupCount++;
                        start = end + 1;
                        break;
                    }
                    end--;
                    if (end < start + 2) {
                        start++;
                    }
                }
            }
            // Three groups move play to state 11, where confirmAction sends them with HP.
            if (groupCount == 3) {
                state = 11;
            }
            repaint();
        }
        repaint();
    }

    /**
     * Down action. In the friends panel it moves the highlight down; with the menu open it
     * switches items. In the hand it lowers a resting card so left and right move it, saving the
     * hand and marks first, or returns a raised card to rest; a locked card is left alone.
     */
    private void holdCard() {
        if (friendsOpen) {
            if (selectedUser == 0) {
                if (friendIndex < app.sumFriends - 1) {
                    friendIndex++;
                    // The list scrolls one row once the highlight index exceeds friendTop +
                    // friendRows.
                    if (friendIndex > friendTop + friendRows) {
                        friendTop++;
                    }
                }
            } else if (messageCursor[selectedUser - 1] < app.sumMessage[selectedUser - 1] - 1) {
                messageCursor[selectedUser - 1]++;
                if (messageCursor[selectedUser - 1] >= messageTop[selectedUser - 1] + messageLines) {
                    messageTop[selectedUser - 1]++;
                }
            }
            repaint();
            return;
        }
        if (menuIndex >= 0) {
            menuIndex = (menuIndex + 1) % 2;
            repaint();
            return;
        }
        if (finished[app.yourID]) {
            return;
        }
        if (cardMarks[cursor] == 3) {
            return;
        }
        if (cardStates[cursor] == 0) {
            cardStates[cursor] = 2;
            for (int i = 0; i < handSize; i++) {
                savedHand[i] = hand[i];
                savedFlags[i] = cardMarks[i];
            }
        }
        if (cardStates[cursor] == 1) {
            cardStates[cursor] = 0;
        }
        repaint();
    }

    /**
     * Checks an eight-card play: four consecutive pairs, or a long straight.
     */
    private boolean validateSpecial(int[] cards, int count) {
        // Expects the eight cards sorted by rank then suit. Ranks pairing up as r, r, r + 1, r +
        // 1, r + 2, r + 2, r + 3, r + 3 make four pairs; any other all-paired shape is refused
        // here with a notice.
        boolean fourPairs = false;
        if (cards[0] % 13 == cards[1] % 13 && cards[2] % 13 == cards[3] % 13 && cards[4] % 13 == cards[5] % 13 && cards[6] % 13 == cards[7] % 13) {
            if (cards[0] % 13 + 1 != cards[2] % 13 || cards[0] % 13 + 2 != cards[4] % 13 || cards[0] % 13 + 3 != cards[6] % 13) {
                app.notice = "Quân bài đánh không hợp lệ..";
                return false;
            }
            fourPairs = true;
        }
        // Four pairs chop one rank-1 card (codes 11 to 14 for suits 3 to 0), two rank-1 cards
        // (codes 4 to 9 by the pair of suits, such as 4 for suits 2 and 3), four of a kind (10) or
        // three pairs (15), and play freely on an empty table.
        if (fourPairs) {
            if (tableCount == 0) {
                return true;
            }
            if (tableCount == 1) {
                if (tableCards[0] % 13 == 1) {
                    if (tableCards[0] / 13 == 3) {
                        specialKind = 11;
                    }
                    if (tableCards[0] / 13 == 2) {
                        specialKind = 12;
                    }
                    if (tableCards[0] / 13 == 1) {
                        specialKind = 13;
                    }
                    if (tableCards[0] / 13 == 0) {
                        specialKind = 14;
                    }
                    return true;
                }
                app.notice = "Không cùng loại với quân trên bàn";
                return false;
            }
            if (tableCount == 2) {
                if (tableCards[0] % 13 == 1 && tableCards[1] % 13 == 1) {
                    if (tableCards[1] / 13 == 3 && tableCards[0] / 13 == 2) {
                        specialKind = 4;
                    }
                    if (tableCards[1] / 13 == 3 && tableCards[0] / 13 == 1) {
                        specialKind = 5;
                    }
                    if (tableCards[1] / 13 == 3 && tableCards[0] / 13 == 0) {
                        specialKind = 6;
                    }
                    if (tableCards[1] / 13 == 2 && tableCards[0] / 13 == 1) {
                        specialKind = 7;
                    }
                    if (tableCards[1] / 13 == 2 && tableCards[0] / 13 == 0) {
                        specialKind = 8;
                    }
                    if (tableCards[1] / 13 == 1 && tableCards[0] / 13 == 0) {
                        specialKind = 9;
                    }
                    return true;
                }
                app.notice = "Không cùng loại với quân trên bàn";
                return false;
            }
            if (tableCount == 4) {
                if (tableCards[0] % 13 == tableCards[1] % 13 && tableCards[0] % 13 == tableCards[2] % 13 && tableCards[0] % 13 == tableCards[3] % 13) {
                    specialKind = 10;
                    return true;
                }
                app.notice = "Không cùng loại với quân trên bàn";
                return false;
            }
            if (tableCount == 6) {
                if (tableCards[0] % 13 != tableCards[1] % 13) {
                    app.notice = "Không cùng loại với quân trên bàn";
                    return false;
                }
                specialKind = 15;
                return true;
            }
            // Against another four-pair play, a rank-0 pair at the front is moved to the end in
            // both plays so rank 0 ranks highest, then the top cards are compared by rank and then
            // suit.
            if (tableCount == 8) {
                if (tableCards[0] % 13 == 0) {
                    int first = tableCards[0];
                    int second = tableCards[1];
                    for (int i = 0; i < 6; i++) {
                        tableCards[i] = tableCards[i + 2];
                    }
                    tableCards[6] = first;
                    tableCards[7] = second;
                }
                if (cards[0] % 13 == 0) {
                    int first = cards[0];
                    int second = cards[1];
                    for (int i = 0; i < 6; i++) {
                        cards[i] = cards[i + 2];
                    }
                    cards[6] = first;
                    cards[7] = second;
                }
                if (tableCards[0] % 13 != tableCards[1] % 13) {
                    app.notice = "Không cùng loại với quân trên bàn";
                    return false;
                }
                if (cards[7] % 13 > tableCards[7] % 13) {
                    specialKind = 16;
                    return true;
                }
                if (cards[7] % 13 == tableCards[7] % 13) {
                    if (cards[7] / 13 > tableCards[7] / 13) {
                        specialKind = 16;
                        return true;
                    }
                    app.notice = "Nhỏ hơn quân trên bàn";
                    return false;
                }
                app.notice = "Nhỏ hơn quân trên bàn";
                return false;
            }
            app.notice = "Không cùng loại với quân trên bàn";
            return false;
        }
        // Otherwise the cards must be a straight starting at rank 2 to 6, each card one rank above
        // the one before; it beats only an eight-card straight on the table with a higher top
        // card.
        if (cards[0] % 13 <= 6 && cards[0] % 13 >= 2) {
            if (tableCards[0] % 13 == 0) {
                int first = tableCards[0];
                for (int i = 0; i < 7; i++) {
                    tableCards[i] = tableCards[i + 1];
                }
                tableCards[7] = first;
            }
            if (cards[0] % 13 == 0) {
                for (int i = 1; i < count; i++) {
                    if (cards[i] % 13 != i + 5) {
                        app.notice = "Quân bài đánh không hợp lệ...";
                        return false;
                    }
                }
            } else {
                for (int i = 1; i < count; i++) {
                    if (cards[i] % 13 != cards[0] % 13 + i) {
                        app.notice = "Quân bài đánh không hợp lệ....";
                        return false;
                    }
                }
            }
            if (tableCount == 0) {
                return true;
            }
            if (tableCount != 8) {
                app.notice = "Không cùng loại với quân trên bàn";
                return false;
            }
            if (tableCards[0] % 13 == tableCards[1] % 13) {
                app.notice = "Không cùng loại với quân trên bàn";
                return false;
            }
            if (cards[0] % 13 == 0) {
                int first = cards[0];
                for (int i = 0; i < 7; i++) {
                    cards[i] = cards[i + 1];
                }
                cards[7] = first;
            }
            if (cards[7] % 13 > tableCards[7] % 13) {
                return true;
            }
            if (cards[7] % 13 == tableCards[7] % 13 && cards[7] / 13 > tableCards[7] / 13) {
                return true;
            }
            app.notice = "Nhỏ hơn quân trên bàn";
            return false;
        }
        app.notice = "Quân bài đánh không hợp lệ..";
        return false;
    }

    /**
     * Checks a straight of seven or more cards, or of eight when validateSpecial refuses it,
     * against the table. Cards arrive sorted by rank then suit, so a rank-0 card comes first.
     */
    private boolean validatePlay(int[] cards, int count) {
        if (tableCount != count && tableCount > 0) {
            app.notice = "Không cùng loại với quân trên bàn";
            return false;
        }
        // With a rank-0 card first, the rest must end at rank 12 and count down by one: seven
        // cards must be ranks 0, 7, 8, 9, 10, 11, 12. The second card must be above rank 2.
        if (cards[0] % 13 == 0) {
            if (cards[1] % 13 <= 2) {
                app.notice = "Quân bài đánh không hợp lệ";
                return false;
            }
            for (int i = count - 1; i > 0; i--) {
                if (cards[i] % 13 != 12 - (count - 1 - i)) {
                    app.notice = "Quân bài đánh không hợp lệ";
                    return false;
                }
            }
        } else {
            // Without a rank-0 card the run must start at rank 2 or higher and climb by one each
            // card.
            if (cards[0] % 13 < 2) {
                app.notice = "Quân bài đánh không hợp lệ";
                return false;
            }
            for (int i = 1; i < count; i++) {
                if ((cards[0] - 1 + 13) % 13 + i != (cards[i] - 1 + 13) % 13) {
                    app.notice = "Quân bài đánh không hợp lệ";
                    return false;
                }
            }
        }
        if (tableCount == 0) {
            return true;
        }
        // An ace leading the table cards is rotated to the end so both runs start at their true
        // lowest card. The test below then compares the ranks of the first cards, and on equal
        // ranks the suits of the top cards.
        if (tableCards[0] % 13 == 0) {
            int first = tableCards[0];
            for (int i = 0; i < count - 1; i++) {
                tableCards[i] = tableCards[i + 1];
            }
            tableCards[count - 1] = first;
        }
        if (cards[0] % 13 == 0) {
            int first = cards[0];
            for (int i = 0; i < count - 1; i++) {
                cards[i] = cards[i + 1];
            }
            cards[count - 1] = first;
        }
        if (tableCards[0] % 13 < cards[0] % 13) {
            return true;
        }
        if (tableCards[0] % 13 == cards[0] % 13 && tableCards[count - 1] / 13 < cards[count - 1] / 13) {
            return true;
        }
        app.notice = "Nhỏ hơn quân trên bàn";
        return false;
    }

    /**
     * Builds the local play from the raised cards, checks it against the table for its size, and
     * on success sends DB2 and, when it empties the hand, FN2 or FN3. The hand itself stays as it
     * is until the server echoes DB2. On failure app.notice holds the reason and nothing is sent.
     */
    private void submitPlay() {
        int[] selected = new int[13];
        int count = 0;
        // Collects the hand positions of raised cards; the cursor ends on the last raised card.
        for (int i = 0; i < handSize; i++) {
            if (cardStates[i] == 1) {
                selected[count] = i;
                count++;
                cursor = i;
            }
        }
        // Positions are sorted by their cards' rank then suit, so the DB2 message lists cards in
        // that order.
        for (int i = 0; i < count - 1; i++) {
            for (int j = i + 1; j < count; j++) {
                if (hand[selected[i]] % 13 > hand[selected[j]] % 13) {
                    int temp = selected[i];
                    selected[i] = selected[j];
                    selected[j] = temp;
                } else if (hand[selected[i]] % 13 == hand[selected[j]] % 13 && hand[selected[i]] / 13 > hand[selected[j]] / 13) {
                    int temp = selected[i];
                    selected[i] = selected[j];
                    selected[j] = temp;
                }
            }
        }
        if (count > 0) {
            specialKind = -1;
            int[] cards = new int[13];
            boolean playsThreeOfSpades = false;
            boolean holdsThreeOfSpades = false;
            for (int i = 0; i < count; i++) {
                cards[i] = hand[selected[i]];
                if (cards[i] == 2) {
                    playsThreeOfSpades = true;
                }
            }
            for (int i = 0; i < handSize; i++) {
                if (hand[i] == 2) {
                    holdsThreeOfSpades = true;
                    break;
                }
            }
            boolean valid;
            // Before any play of the round, a hand holding card id 2 must include it in the play.
            if (!playsThreeOfSpades && holdsThreeOfSpades && !firstPlayDone) {
                app.notice = "Bạn phải đánh quân bài có chứa 3 bích";
                valid = false;
            } else {
                for (int i = 0; i < count - 1; i++) {
                    for (int j = i + 1; j < count; j++) {
                        if (cards[i] % 13 > cards[j] % 13) {
                            int temp = cards[i];
                            cards[i] = cards[j];
                            cards[j] = temp;
                        } else if (cards[i] % 13 == cards[j] % 13 && cards[i] / 13 > cards[j] / 13) {
                            int temp = cards[i];
                            cards[i] = cards[j];
                            cards[j] = temp;
                        }
                    }
                }
                switch (count) {
                    case 1:
                        // A single: rank 1 beats any other rank and needs a higher suit against
                        // rank 1. Other ranks compare by (id - 2 + 13) % 13, which puts rank 2
                        // lowest and rank 0 just below rank 1, then by (id - 2 + 13) / 13, which
                        // for equal ranks orders by suit. Table id 15 (rank 2) against id 3 (rank
                        // 3) gives 0 < 1, so the play is valid.
                        if (tableCount == 0) {
                            valid = true;
                        } else if (count != tableCount) {
                            app.notice = "Không cùng loại với quân trên bàn";
                            valid = false;
                        } else if (cards[0] % 13 == 1) {
                            if (tableCards[0] % 13 != 1) {
                                valid = true;
                            } else if (tableCards[0] / 13 < cards[0] / 13) {
                                valid = true;
                            } else {
                                app.notice = "Nhỏ hơn quân trên bàn";
                                valid = false;
                            }
                        } else if ((tableCards[0] - 2 + 13) % 13 <= (cards[0] - 2 + 13) % 13) {
                            if ((tableCards[0] - 2 + 13) % 13 < (cards[0] - 2 + 13) % 13) {
                                valid = true;
                            } else if ((tableCards[0] - 2 + 13) / 13 < (cards[0] - 2 + 13) / 13) {
                                valid = true;
                            } else {
                                app.notice = "Nhỏ hơn quân trên bàn";
                                valid = false;
                            }
                        } else {
                            app.notice = "Nhỏ hơn quân trên bàn";
                            valid = false;
                        }
                        break;
                    case 2:
                        // A pair needs two equal ranks. Over a rank-1 pair it must also be rank 1
                        // with a higher top suit; a rank-1 pair beats any other pair; otherwise
                        // ranks compare in the single's order and, on equal rank, the top card's
                        // suit must not be lower.
                        if (cards[0] % 13 != cards[1] % 13) {
                            app.notice = "Hai quân bài không cùng loại";
                            valid = false;
                        } else if (tableCount != 0) {
                            if (tableCount != count) {
                                app.notice = "Không cùng loại với quân trên bàn";
                                valid = false;
                            } else if (tableCards[0] % 13 == 1) {
                                if (cards[0] % 13 != 1) {
                                    app.notice = "Nhỏ hơn quân trên bàn";
                                    valid = false;
                                } else if (cards[1] / 13 <= tableCards[1] / 13) {
                                    app.notice = "Nhỏ hơn quân trên bàn";
                                    valid = false;
                                } else {
                                    valid = true;
                                }
                            } else if (cards[0] % 13 != 1) {
                                if ((cards[0] - 2 + 13) % 13 < (tableCards[0] - 2 + 13) % 13) {
                                    app.notice = "Nhỏ hơn quân trên bàn";
                                    valid = false;
                                } else if ((cards[0] - 2 + 13) % 13 == (tableCards[0] - 2 + 13) % 13) {
                                    if ((cards[1] - 2 + 13) / 13 < (tableCards[1] - 2 + 13) / 13) {
                                        app.notice = "Nhỏ hơn quân trên bàn";
                                        valid = false;
                                    } else {
                                        valid = true;
                                    }
                                } else {
                                    valid = true;
                                }
                            } else {
                                valid = true;
                            }
                        } else {
                            valid = true;
                        }
                        break;
                    case 3: {
                        boolean shapeOk = false;
                        // Three cards form a triple or a straight; straights of ranks 1, 2, 3 or
                        // 0, 1, 2 are refused, while 0, 11, 12 counts as the straight ending at
                        // rank 0.
                        if (cards[0] % 13 == cards[1] % 13 && cards[1] % 13 == cards[2] % 13) {
                            shapeOk = true;
                        }
                        if (cards[0] % 13 == 1 && cards[1] % 13 == 2 && cards[2] % 13 == 3) {
                            app.notice = "Quân bài đánh không hợp lệ";
                            valid = false;
                        } else if (cards[0] % 13 == 0 && cards[1] % 13 == 1 && cards[2] % 13 == 2) {
                            app.notice = "Quân bài đánh không hợp lệ";
                            valid = false;
                        } else {
                            if (cards[0] % 13 + 1 == cards[1] % 13 && cards[1] % 13 + 1 == cards[2] % 13) {
                                shapeOk = true;
                            }
                            if (cards[0] % 13 == 0 && cards[1] % 13 == 11 && cards[2] % 13 == 12) {
                                shapeOk = true;
                            }
                            if (!shapeOk) {
                                app.notice = "Quân bài không hợp lệ";
                                valid = false;
                            } else if (tableCount == 0) {
                                valid = true;
                            } else if (tableCount == count) {
                                // A triple over a triple needs a higher rank in the single's
                                // order. A straight over a straight moves a leading rank 0 to the
                                // end and compares first cards by (id + 12) % 13, then top-card
                                // suits. Mixing a triple and a straight is refused.
                                if (tableCards[0] % 13 == tableCards[1] % 13) {
                                    if (cards[0] % 13 == cards[1] % 13) {
                                        if ((cards[0] - 2 + 13) % 13 > (tableCards[0] - 2 + 13) % 13) {
                                            valid = true;
                                        } else {
                                            app.notice = "Không cùng loại với quân trên bàn";
                                            valid = false;
                                        }
                                    } else {
                                        app.notice = "Không cùng loại với quân trên bàn";
                                        valid = false;
                                    }
                                } else if (cards[0] % 13 != cards[1] % 13) {
                                    if (tableCards[0] % 13 == 0) {
                                        int first = tableCards[0];
                                        tableCards[0] = tableCards[1];
                                        tableCards[1] = tableCards[2];
                                        tableCards[2] = first;
                                    }
                                    if (cards[0] % 13 == 0) {
                                        int first = cards[0];
                                        cards[0] = cards[1];
                                        cards[1] = cards[2];
                                        cards[2] = first;
                                    }
                                    if ((cards[0] + 12) % 13 > (tableCards[0] + 12) % 13) {
                                        valid = true;
                                    } else if (cards[0] % 13 == tableCards[0] % 13) {
                                        if (cards[2] / 13 > tableCards[2] / 13) {
                                            valid = true;
                                        } else {
                                            app.notice = "Nhỏ hơn quân trên bàn";
                                            valid = false;
                                        }
                                    } else {
                                        app.notice = "Nhỏ hơn quân trên bàn";
                                        valid = false;
                                    }
                                } else {
                                    app.notice = "Không cùng loại với quân trên bàn";
                                    valid = false;
                                }
                            } else {
                                app.notice = "Không cùng loại với quân trên bàn";
                                valid = false;
                            }
                        }
                        break;
                    }
                    case 4: {
                        boolean shapeOk = false;
                        // Four cards form four of a kind or a straight, including 0, 10, 11, 12;
                        // straights whose top rank is 1 to 4 are refused.
                        if (cards[0] % 13 == cards[1] % 13 && cards[0] % 13 == cards[2] % 13 && cards[0] % 13 == cards[3] % 13) {
                            shapeOk = true;
                        }
                        if (cards[0] % 13 == 0 && cards[1] % 13 == 10 && cards[2] % 13 == 11 && cards[3] % 13 == 12) {
                            shapeOk = true;
                        }
                        boolean straight = cards[0] % 13 + 1 == cards[1] % 13 && cards[1] % 13 + 1 == cards[2] % 13 && cards[2] % 13 + 1 == cards[3] % 13;
                        if (straight && cards[3] % 13 < 5 && cards[3] % 13 > 0) {
                            app.notice = "Quân bài đánh không hợp lệ";
                            valid = false;
                        } else {
                            if (straight) {
                                shapeOk = true;
                            }
                            if (shapeOk) {
                                // Four of a kind chops one or two rank-1 cards, setting codes 0 to
                                // 3 by suit or 4 to 9 by the pair's suits; a straight cannot.
                                // Against four cards, four of a kind needs a higher rank (code 10)
                                // and a straight needs a higher start, or the same start with a
                                // top suit at least as high.
                                if (tableCount == 0) {
                                    valid = true;
                                } else if (tableCount == 1 || tableCount == 2) {
                                    if (tableCards[0] % 13 != 1) {
                                        app.notice = "Không cùng loại với quân trên bàn";
                                        valid = false;
                                    } else if (cards[0] % 13 == cards[1] % 13) {
                                        if (tableCount == 1) {
                                            if (tableCards[0] / 13 == 3) {
                                                specialKind = 0;
                                            }
                                            if (tableCards[0] / 13 == 2) {
                                                specialKind = 1;
                                            }
                                            if (tableCards[0] / 13 == 1) {
                                                specialKind = 2;
                                            }
                                            if (tableCards[0] / 13 == 0) {
                                                specialKind = 3;
                                            }
                                        }
                                        if (tableCount == 2) {
                                            if (tableCards[1] / 13 == 3 && tableCards[0] / 13 == 2) {
                                                specialKind = 4;
                                            }
                                            if (tableCards[1] / 13 == 3 && tableCards[0] / 13 == 1) {
                                                specialKind = 5;
                                            }
                                            if (tableCards[1] / 13 == 3 && tableCards[0] / 13 == 0) {
                                                specialKind = 6;
                                            }
                                            if (tableCards[1] / 13 == 2 && tableCards[0] / 13 == 1) {
                                                specialKind = 7;
                                            }
                                            if (tableCards[1] / 13 == 2 && tableCards[0] / 13 == 0) {
                                                specialKind = 8;
                                            }
                                            if (tableCards[1] / 13 == 1 && tableCards[0] / 13 == 0) {
                                                specialKind = 9;
                                            }
                                        }
                                        valid = true;
                                    } else {
                                        app.notice = "Không cùng loại với quân trên bàn";
                                        valid = false;
                                    }
                                } else if (tableCount == 4) {
                                    if (tableCards[0] % 13 == tableCards[1] % 13) {
                                        if (cards[0] % 13 != cards[1] % 13) {
                                            app.notice = "Quân bài không hợp lệ";
                                            valid = false;
                                        } else if ((cards[0] - 2 + 13) % 13 > (tableCards[0] - 2 + 13) % 13) {
                                            specialKind = 10;
                                            valid = true;
                                        } else {
                                            app.notice = "Nhỏ hơn quân trên bàn";
                                            valid = false;
                                        }
                                    } else if (cards[0] % 13 == cards[1] % 13) {
                                        app.notice = "Không cùng loại với quân trên bàn";
                                        valid = false;
                                    } else {
                                        if (tableCards[0] % 13 == 0) {
                                            int first = tableCards[0];
                                            for (int i = 0; i < 3; i++) {
                                                tableCards[i] = tableCards[i + 1];
                                            }
                                            tableCards[3] = first;
                                        }
                                        if (cards[0] % 13 == 0) {
                                            int first = cards[0];
                                            cards[0] = cards[1];
                                            cards[1] = cards[2];
                                            cards[2] = cards[3];
                                            cards[3] = first;
                                        }
                                        if (cards[0] % 13 < tableCards[0] % 13) {
                                            app.notice = "Nhỏ hơn quân trên bàn";
                                            valid = false;
                                        } else if (cards[0] % 13 == tableCards[0] % 13) {
                                            if (cards[3] / 13 < tableCards[3] / 13) {
                                                app.notice = "Nhỏ hơn quân trên bàn";
                                                valid = false;
                                            } else {
                                                valid = true;
                                            }
                                        } else {
                                            valid = true;
                                        }
                                    }
                                } else {
                                    app.notice = "Quân bài đánh không hợp lệ";
                                    valid = false;
                                }
                            } else {
                                app.notice = "Quân bài đánh không hợp lệ";
                                valid = false;
                            }
                        }
                        break;
                    }
                    case 5:
                        // Five cards must be a straight, including 0, 9, 10, 11, 12, with a top
                        // rank of 0 or of 6 and above; it beats a five-card straight with a lower
                        // start, or the same start and a top suit at least as high.
                        if (cards[4] % 13 < 6 && cards[4] % 13 > 0) {
                            app.notice = "Quân bài đánh không hợp lệ";
                            valid = false;
                        } else {
                            boolean straight = false;
                            if (cards[0] % 13 == 0 && cards[4] % 13 == 12 && cards[3] % 13 == 11 && cards[2] % 13 == 10 && cards[1] % 13 == 9) {
                                straight = true;
                            }
                            if (cards[0] % 13 + 1 == cards[1] % 13 && cards[1] % 13 + 1 == cards[2] % 13 && cards[2] % 13 + 1 == cards[3] % 13 && cards[3] % 13 + 1 == cards[4] % 13) {
                                straight = true;
                            }
                            if (!straight) {
                                app.notice = "Quân bài đánh không hợp lệ";
                                valid = false;
                            } else if (tableCount != 0) {
                                if (tableCount != 5) {
                                    app.notice = "Không cùng loại với quân trên bàn";
                                    valid = false;
                                } else {
                                    if (tableCards[0] % 13 == 0) {
                                        int first = tableCards[0];
                                        for (int i = 0; i < 4; i++) {
                                            tableCards[i] = tableCards[i + 1];
                                        }
                                        tableCards[4] = first;
                                    }
                                    if (cards[0] % 13 == 0) {
                                        int first = cards[0];
                                        for (int i = 0; i < 4; i++) {
                                            cards[i] = cards[i + 1];
                                        }
                                        cards[4] = first;
                                    }
                                    if (cards[0] % 13 < tableCards[0] % 13) {
                                        app.notice = "Nhỏ hơn quân trên bàn";
                                        valid = false;
                                    } else if (cards[0] % 13 == tableCards[0] % 13 && cards[4] / 13 < tableCards[4] / 13) {
                                        app.notice = "Nhỏ hơn quân trên bàn";
                                        valid = false;
                                    } else {
                                        valid = true;
                                    }
                                }
                            } else {
                                valid = true;
                            }
                        }
                        break;
                    case 6: {
                        // 1 = six-card straight, 2 = three consecutive pairs
                        int shape = 0;
                        if (cards[0] % 13 == 0 && cards[1] % 13 == 8 && cards[2] % 13 == 9 && cards[3] % 13 == 10 && cards[4] % 13 == 11 && cards[5] % 13 == 12) {
                            shape = 1;
                        }
                        if (cards[0] % 13 + 1 == cards[1] % 13 && cards[1] % 13 + 1 == cards[2] % 13 && cards[2] % 13 + 1 == cards[3] % 13 && cards[3] % 13 + 1 == cards[4] % 13 && cards[4] % 13 + 1 == cards[5] % 13) {
                            shape = 1;
                        }
                        // Pairs are only considered when the third pair is not rank 1; ranks 0,
                        // 11, 12 count as the pairs ending at rank 0. The println writes the three
                        // pair cards to standard output.
                        if (cards[4] % 13 != 1 && cards[0] % 13 == cards[1] % 13 && cards[2] % 13 == cards[3] % 13 && cards[4] % 13 == cards[5] % 13) {
                            System.out.println("Card check: " + cards[0] + " " + cards[2] + " " + cards[4]);
                            if (cards[0] % 13 == 0 && cards[2] % 13 == 11 && cards[4] % 13 == 12) {
                                shape = 2;
                            }
                            if (cards[0] % 13 + 1 == cards[2] % 13 && cards[2] % 13 + 1 == cards[4] % 13) {
                                shape = 2;
                            }
                        }
                        // Three pairs chop a single rank-1 card (codes 11 to 14); a six-card
                        // straight cannot. On a six-card table a straight must beat a straight by
                        // first rank or top suit, and pairs must beat pairs by the top card's
                        // rank, shifted so rank 0 is highest, which sets code 15, or by its suit
                        // on equal rank, which leaves the code at -1.
                        if (shape != 0) {
                            if (tableCount == 0) {
                                valid = true;
                            } else if (tableCount == 1) {
                                if (tableCards[0] % 13 == 1 && shape != 1) {
                                    if (tableCards[0] / 13 == 3) {
                                        specialKind = 11;
                                    }
                                    if (tableCards[0] / 13 == 2) {
                                        specialKind = 12;
                                    }
                                    if (tableCards[0] / 13 == 1) {
                                        specialKind = 13;
                                    }
                                    if (tableCards[0] / 13 == 0) {
                                        specialKind = 14;
                                    }
                                    valid = true;
                                } else {
                                    app.notice = "Không cùng loại với quân trên bàn";
                                    valid = false;
                                }
                            } else if (tableCount == 6) {
                                if (tableCards[0] % 13 != tableCards[1] % 13) {
                                    if (shape != 1) {
                                        app.notice = "Không cùng loại với quân trên bàn";
                                        valid = false;
                                    } else {
                                        if (tableCards[0] % 13 == 0) {
                                            int first = tableCards[0];
                                            for (int i = 0; i < 5; i++) {
                                                tableCards[i] = tableCards[i + 1];
                                            }
                                            tableCards[5] = first;
                                        }
                                        if (cards[0] % 13 == 0) {
                                            int first = cards[0];
                                            for (int i = 0; i < 5; i++) {
                                                cards[i] = cards[i + 1];
                                            }
                                            cards[5] = first;
                                        }
                                        if (cards[0] % 13 > tableCards[0] % 13) {
                                            valid = true;
                                        } else if (cards[0] % 13 == tableCards[0] % 13 && cards[5] / 13 > tableCards[5] / 13) {
                                            valid = true;
                                        } else {
                                            app.notice = "Nhỏ hơn quân trên bàn";
                                            valid = false;
                                        }
                                    }
                                } else {
                                    if (tableCards[0] % 13 == 0) {
                                        int first = tableCards[0];
                                        int second = tableCards[1];
                                        for (int i = 0; i < 4; i++) {
                                            tableCards[i] = tableCards[i + 2];
                                        }
                                        tableCards[4] = first;
                                        tableCards[5] = second;
                                    }
                                    if (cards[0] % 13 == 0) {
                                        int first = cards[0];
                                        int second = cards[1];
                                        for (int i = 0; i < 4; i++) {
                                            cards[i] = cards[i + 2];
                                        }
                                        cards[4] = first;
                                        cards[5] = second;
                                    }
                                    if (shape != 2) {
                                        app.notice = "Không cùng loại với quân trên bàn";
                                        valid = false;
                                    } else if ((cards[5] + 12) % 13 > (tableCards[5] + 12) % 13) {
                                        specialKind = 15;
                                        valid = true;
                                    } else if ((cards[5] + 12) % 13 == (tableCards[5] + 12) % 13 && cards[5] / 13 > tableCards[5] / 13) {
                                        valid = true;
                                    } else {
                                        app.notice = "Nhỏ hơn quân trên bàn";
                                        valid = false;
                                    }
                                }
                            } else {
                                app.notice = "Quân bài đánh không hợp lệ";
                                valid = false;
                            }
                        } else {
                            app.notice = "Quân bài đánh không hợp lệ";
                            valid = false;
                        }
                        break;
                    }
                    // Eight cards try the four-pair and eight-card straight rules first and fall
                    // back to the long-straight rule.
                    case 8:
                        valid = validateSpecial(cards, count) || validatePlay(cards, count);
                        break;
                    default:
                        valid = validatePlay(cards, count);
                        break;
                }
            }
            // The message carries the seat, the seat whose play was on the table, the chop code
            // and then each card id.
            if (valid) {
                String message;
                if (specialKind >= 0) {
                    message = "DB2|" + app.yourID + "|" + lastPlayedSeat + "|" + specialKind;
                } else {
                    message = "DB2|" + app.yourID + "|" + lastPlayedSeat + "|" + specialKind;
                }
                for (int i = 0; i < count; i++) {
                    message = message + "|" + hand[selected[i]];
                }
                sendMessage(message);
                // A play that empties the hand also reports finishing: FN2 while more than two
                // players are active, otherwise FN3, each with the finish count, the starting
                // player count and the seat.
                if (handSize - count <= 0) {
                    if (activePlayers > 2) {
                        sendMessage("FN2|" + finishedCount + "|" + initialPlayers + "|" + app.yourID);
                    } else {
                        sendMessage("FN3|" + finishedCount + "|" + initialPlayers + "|" + app.yourID);
                    }
                }
                removeIndex = cursor;
                // State 18 waits for the DB2 echo, which removes the cards and starts their
                // flight.
                state = 18;
                return;
            }
            return;
        }
        app.notice = "Nâng ít nhất một quân bài để đánh";
        repaint();
    }

    /**
     * Removes hand position pos by shifting every later card, state, mark and group id down one.
     */
    private void removeCard(int pos) {
        handSize--;
        for (int i = pos; i < handSize; i++) {
            hand[i] = hand[i + 1];
            cardStates[i] = cardStates[i + 1];
            cardMarks[i] = cardMarks[i + 1];
            groupIds[i] = groupIds[i + 1];
        }
    }

    /**
     * Centre key, handled by priority: it always closes the on-screen keypad, then dismisses a
     * notice (going back to login for the connection error), works the friends panel, sends typed
     * chat, leaves a finished round, runs the open menu item, submits a play on the local turn, or
     * sends the formed groups in state 11.
     */
    private void confirmAction() {
        keyboardOpen = false;
        if (app.notice.length() > 0) {
            if (app.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                stopped = true;
                timer.cancel();
                app.Login();
            }
            app.notice = "";
            repaint();
            return;
        }
        if (friendsOpen) {
            // A non-empty message in any conversation other than admin is stored with a leading |,
            // which drawFriendsPanel uses to mark own messages, and sent as SMS.
            if (messageOpen && selectedUser > 0 && app.userSend[selectedUser - 1].compareTo("admin") != 0 && inputText.length() > 0) {
                app.message[selectedUser - 1][app.sumMessage[selectedUser - 1]] = "|" + inputText;
                app.sumMessage[selectedUser - 1]++;
                sendMessage("SMS|" + app.userSend[selectedUser - 1] + "|" + inputText);
            }
            // On the friends tab, the highlighted friend's conversation is opened, creating a new
            // entry at the end when none exists.
            if (selectedUser == 0) {
                if (app.sumFriends == 0) {
                    return;
                }
                boolean found = false;
                for (int i = 0; i < app.sumUserSend; i++) {
                    if (app.listFriends[friendIndex].compareTo(app.userSend[i]) == 0) {
                        found = true;
                        selectedUser = i + 1;
                        break;
                    }
                }
                if (!found) {
                    app.userSend[app.sumUserSend] = app.listFriends[friendIndex];
                    app.sumUserSend++;
                    selectedUser = app.sumUserSend;
                    messageCursor[selectedUser - 1] = 0;
                }
                messageOpen = true;
            }
            inputText = "";
            inputCaret = 0;
            repaint();
            return;
        }
        // Typed chat is sent and shown over the local seat for 80 ticks.
        if (inputText.length() > 0) {
            if (!busy) {
                busy = true;
                sendMessage("CHAT|" + inputText);
                seatMessages[app.yourID] = inputText;
                messageTimers[app.yourID] = 0;
                inputText = "";
                inputCaret = 0;
                busy = false;
                repaint();
            }
            return;
        }
        if (app.notice.length() > 0) {
            if (app.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                stopped = true;
                timer.cancel();
                app.Login();
            }
            app.notice = "";
            busy = false;
            repaint();
            return;
        }
        // After the round (state 14 or 10) this screen stops and the winner is sent with CT: the
        // seated player with the lowest rank, later seats winning ties because of <=, so ranks 2,
        // 0, -1, 1 for seats 0 to 3 give seat 1. With no ranked seat it reports seat 0.
        if ((state == 14 || state == 10) && !busy) {
            busy = true;
            timer.cancel();
            stopped = true;
            int bestRank = 10;
            int winner = 0;
            for (int i = 0; i < 4; i++) {
                if (seatMap[i] >= 0 && seatRanks[i] >= 0 && seatRanks[i] <= bestRank) {
                    winner = i;
                    bestRank = seatRanks[i];
                }
            }
            if (state == 16 || state == 17) {
                winner = turnSeat;
            }
            sendMessage("CT|" + winner);
            app.playRoom();
            busy = false;
        }
        if (menuIndex >= 0) {
            switch (menuIndex) {
                // Item 0 leaves the table: the pending command and the app queue are dropped, RRO|
                // is sent and state 2 waits. Item 1 asks for the friends list with LF|, whose
                // reply opens the panel in run.
                case 0:
                    if (!busy) {
                        busy = true;
                        app.checkdata.command = "";
                        app._queue.removeAllElements();
                        sendMessage("RRO|");
                        state = 2;
                        busy = false;
                        return;
                    }
                    break;
                case 1:
                    if (!busy) {
                        busy = true;
                        menuIndex = -1;
                        app.totalMessage = 0;
                        sendMessage("LF|");
                        repaint();
                        busy = false;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (state == 6) {
            submitPlay();
        }
        // State 11 sends HP with the local seat, any cards shown before and every grouped card,
        // then waits in state 12.
        if (state == 11 && !busy) {
            busy = true;
            String message = "HP|" + app.yourID + "|";
            if (hasShown) {
                for (int i = 0; i < shownCounts[app.yourID]; i++) {
                    message = message + shownCards[app.yourID][i] + "|";
                }
            }
            for (int i = 0; i < handSize; i++) {
                if (groupIds[i] >= 0) {
                    message = message + hand[i] + "|";
                }
            }
            sendMessage(message);
            state = 12;
            hasShown = true;
            busy = false;
        }
    }

    /**
     * True only for points strictly inside the rectangle: px must lie from x + 1 to x + w - 2, and
     * py likewise.
     */
    private static boolean inRect(int px, int py, int x, int y, int w, int h) {
        if (px > x && px < x + w - 1 && py > y && py < y + h - 1) {
            return true;
        }
        return false;
    }

    /**
     * Touch press, tested in order: an open menu row runs that item, an open keypad key acts as
     * its digit key, OK or DEL, the keyboard icon toggles the keypad, and the left, right and
     * centre strips along the bottom act as the soft keys. Any other press is recorded for a
     * swipe.
     */
    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        if (menuIndex >= 0) {
            for (int i = 0; i < menuItemCount; i++) {
                if (inRect(x, y, 0, screenHeight - 20 - menuItemCount * 20 + i * 20, 110, 20)) {
                    menuIndex = i;
                    confirmAction();
                    return;
                }
            }
        }
        if (keyboardOpen) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 4; col++) {
                    if (inRect(x, y, screenWidth / 2 - 120 + col * 60, screenHeight - keyboardMargin - 90 + row * 30, 60, 30)) {
                        // Keys 0 to 8 send key codes 49 to 57 and key 9 sends 48, the MIDP codes
                        // for digits 1 to 9 and 0; OK closes the keypad and DEL acts as the right
                        // soft key.
                        switch (row * 4 + col) {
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
                            case 10:
                                keyboardOpen = false;
                                break;
                            case 11:
                                onRightSoftKey();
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
        if (inRect(x, y, 5, 20, keyboardIcon.getWidth(), keyboardIcon.getHeight())) {
            keyboardOpen = !keyboardOpen;
            repaint();
            return;
        }
        // The bottom 20 pixel row holds three 50 pixel strips: the left edge, the right edge and
        // the centre.
        if (inRect(x, y, 0, screenHeight - 20, 50, 20)) {
            onLeftSoftKey();
            return;
        }
        if (inRect(x, y, screenWidth - 50, screenHeight - 20, 50, 20)) {
            onRightSoftKey();
            return;
        }
        if (inRect(x, y, screenWidth / 2 - 25, screenHeight - 20, 50, 20)) {
            confirmAction();
            return;
        }
        pressing = true;
        pressX = x;
        pressY = y;
    }

    /**
     * Turns a press and release into a swipe along its larger axis: right calls moveRight, left
     * moveLeft, down holdCard and up selectCard. A release at the press point does nothing.
     */
    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        if (pressing) {
            pressing = false;
            int distance;
            int direction;
            if (x > pressX) {
                distance = x - pressX;
                direction = 0;
            } else {
                distance = pressX - x;
                direction = 1;
            }
            if (y > pressY) {
                if (y - pressY > distance) {
                    distance = pressY;
                    direction = 2;
                }
            } else if (pressY - y > distance) {
                distance = pressY - y;
                direction = 3;
            }
            if (distance > 0) {
                switch (direction) {
                    case 0:
                        moveRight();
                        break;
                    case 1:
                        moveLeft();
                        break;
                    case 2:
                        holdCard();
                        break;
                    case 3:
                        selectCard();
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
     * Maps key codes to the handlers: -6 left soft key, -7 right soft key, -5 and 10 confirm, -1
     * selectCard, -2 holdCard, -3 moveLeft and -4 moveRight. Every other code goes to the shared
     * text box for typing.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                onRightSoftKey();
                return;
            case -6:
                onLeftSoftKey();
                return;
            case -5:
            case 10:
                confirmAction();
                return;
            case -4:
                moveRight();
                return;
            case -3:
                moveLeft();
                return;
            case -2:
                holdCard();
                return;
            case -1:
                selectCard();
                return;
            default:
                // Typing stops once the text passes 30 characters, so it holds at most 31.
                if (inputText.length() > 30) {
                    return;
                }
                Choibai.textBox.handleKey(keyCode);
                // A pendingChar other than | means a new character: currentChar is appended and
                // the caret moves right by its measured width.
                if (Choibai.textBox.pendingChar != '|') {
                    inputText = inputText + Choibai.textBox.currentChar;
                    String typed = "" + Choibai.textBox.currentChar;
                    byte[] buffer = new byte[typed.length()];
                    TextRenderer.encode(typed, buffer);
                    inputCaret += TextRenderer.measure(buffer, 0, 1, (byte) 0);
                } else if (Choibai.textBox.currentChar != '|') {
                    // replace the previous character while cycling through a key's letters
                    if (inputText.length() > 0) {
                        String last = "" + inputText.substring(inputText.length() - 1);
                        byte[] lastBuffer = new byte[last.length()];
                        TextRenderer.encode(last, lastBuffer);
                        inputCaret -= TextRenderer.measure(lastBuffer, 0, 1, (byte) 0);
                        inputText = inputText.substring(0, inputText.length() - 1);
                    }
                    inputText = inputText + Choibai.textBox.currentChar;
                    String typed = "" + Choibai.textBox.currentChar;
                    byte[] buffer = new byte[typed.length()];
                    TextRenderer.encode(typed, buffer);
                    inputCaret += TextRenderer.measure(buffer, 0, 1, (byte) 0);
                }
                // Resetting pendingChar to | makes the next key take the replace branch unless
                // textBox sets it again.
                Choibai.textBox.pendingChar = '|';
                repaint();
                return;
        }
    }

    /**
     * Advances the timer-driven state: flips the cursor bounce, counts frameCount and passTimer,
     * and in state 6 passes automatically once passTimer reaches 40. That pass goes through
     * onRightSoftKey, so an open panel, typed text or the open menu is acted on first.
     */
    public final void onTimerTick() {
        if (cursorBounce == -5) {
            cursorBounce = 0;
        } else {
            cursorBounce = -5;
        }
        frameCount++;
        passTimer++;
        if (passTimer >= 40 && state == 6) {
            onRightSoftKey();
        }
        repaint();
    }
}
