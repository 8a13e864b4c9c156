/*
 * Runs the full-screen table for one hand of a four-seat rummy-style card game. It keeps the local
 * hand, each seat's discard pile, the cards each seat has eaten and the melds laid down, draws
 * them around the table, and turns key and touch input into text commands sent through
 * app.writerThread. Two threads drive it. run() ticks every 50 ms: it consumes the pending server
 * command in app.checkdata.command, moves the card-flight animations along and repaints. A 500 ms
 * PeriodicTask calls onTimerTick for the turn countdown, the cursor bob and the automatic moves
 * when time runs out. The int field state is the phase switch that paint, the input handlers and
 * both timers branch on, and server replies move it forward.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import javax.microedition.lcdui.Canvas;

/**
 * The Runnable half is the 50 ms game loop in run(), which ends once stopped is set. The SE and
 * KILL commands, dismissing the connection-error notice and continuing past a result screen all
 * set it, and each of them also cancels blinkTimer.
 */
public final class CardTableCanvas extends Canvas implements Runnable {
    /**
     * Owning application object; it holds the seat roster (listUser, yourID), the parsed server
     * message in checkdata, money, notices, the friend and mailbox lists, and the writer used by
     * sendCommand.
     */
    private Choibai app;
    /**
     * Loop flag for run(); once true, the game loop leaves after finishing its current pass.
     */
    private boolean stopped;
    private Image bgEdgeImage;
    private Image bgTileImage;
    private Image clockImage;
    private Image border1Image;
    private Image border2Image;
    /**
     * Arrow drawn above the selected hand card; onTimerTick moves it up and down through
     * cursorOffset.
     */
    private Image currentImage;
    /**
     * Seven-frame horizontal strip; paint steps through it with frameCounter while state is 2.
     */
    private Image loadingImage;
    private int screenWidth;
    private int screenHeight;
    /**
     * Card size in pixels, set to 50 by 69 in initState; every layout formula in this class
     * derives from these two values, so they have to match the card images cut up in drawCard.
     */
    private int cardWidth;
    private int cardHeight;
    /**
     * The local player's hand, cardCount entries long. A value v stands for suit v / 13 and rank v
     * % 13, the split that isMeld and both sorts use. The slot at index cardCount also holds a
     * card that is still flying into the hand (BC, state 5).
     */
    private int[] cardValues;
    /**
     * Snapshot of cardValues and cardKinds taken by moveDown when a card is picked up to move;
     * moveUp copies it back if the move leaves an eaten card outside any meld. savedCardStates
     * holds kinds, not states.
     */
    private int[] savedCardValues;
    private int[] savedCardStates;
    /**
     * Number of cards in the hand; a byte is enough because every per-card array has 20 slots.
     */
    private byte cardCount;
    /**
     * Maps a server seat index to its place on screen: 0 at the bottom (this player), 1 right, 2
     * top, 3 left, and -1 for an empty seat. Each draw routine switches on this value to pick
     * coordinates.
     */
    private int[] seatMap;
    /**
     * Stays false until the SC deal message arrives; the local hand is not drawn before then.
     */
    private boolean dealing;
    /**
     * Game phase. The values used here are: 1 before dealing; 2 waiting after asking to leave; 3
     * another seat's turn; 4, 9, 12, 15 and 18 waiting for the server after NB, EA, HP, U and DB;
     * 5 a drawn card flying in; 6 choosing a discard; 7 a discard flying out; 8 own turn to eat or
     * draw; 10 an eaten card flying; 11 laying melds; 13 last discard done; 14, 16 and 17 the end
     * screens.
     */
    private int state;
    /**
     * Per hand card: 0 resting, 1 raised 10 px (chosen to discard, to eat with or to lay down), 2
     * lowered 10 px, which means the card is picked up and left or right moves carry it through
     * the hand.
     */
    private int[] cardStates;
    /**
     * Index of the hand card under the cursor; paint, moveUp and moveDown index cardStates with it
     * directly.
     */
    private int selectedCard;
    /**
     * Position of the card in flight during states 5 and 7, and the fixed start point of the state
     * 10 flight.
     */
    private int animX;
    private int animY;
    /**
     * Frame counter for whichever animation runs; the flights end at 5, and on the end screens it
     * also lifts the badges by 2 px per frame up to 10.
     */
    private int animFrame;
    /**
     * Server seat index of the seat whose turn it is.
     */
    private int currentTurn;
    /**
     * Per seat, the cards it has discarded onto the pile in front of it, seatCardCounts entries
     * each. The slot just past the count holds a card while it flies onto the pile (state 7) or
     * off it (state 10).
     */
    private int[][] seatCards;
    private int[] seatCardCounts;
    /**
     * Per hand card tag: 3 marks a card eaten from another seat, 4 marks the hand cards that were
     * raised to eat it, 0 a plain card. Eaten cards cannot be raised or picked up, and isMeld
     * accepts at most one of them in a meld.
     */
    private int[] cardKinds;
    /**
     * Per hand card, the index of the meld that findMelds found covering it, or -1. findMelds only
     * forms melds from adjacent hand positions, so a group is always one contiguous range.
     */
    private int[] cardGroup;
    /**
     * Number of melds found by the last findMelds pass.
     */
    private int groupCount;
    /**
     * Scratch meld built by canEat: slot 0 is the discard being eaten, followed by the raised hand
     * cards. finishEat then reuses tempHand[0], and tempCount as its insertion cursor.
     */
    private int[] tempHand;
    private int tempCount;
    /**
     * Seat that played just before currentTurn, whose top discard is the one that can be eaten;
     * after an EA it is the seat that lost the card, and showFinish sets it to -1.
     */
    private int lastSeat;
    /**
     * Per seat, up to three cards it has eaten from other seats, drawn beside its pile; -1 marks
     * an empty slot.
     */
    private int[][] discardCards;
    private int[] discardCounts;
    private int animTargetX;
    private int animTargetY;
    /**
     * Melds each seat has laid on the table, copied from the HP message; up to ten cards per seat.
     */
    private int[][] meldCards;
    private int[] meldCounts;
    /**
     * Per seat, the cards shown on the final results screen, copied from nameIds by showFinish and
     * drawn by drawDiscards in state 14.
     */
    private int[][] meldTemp;
    private int[] meldTempCounts;
    /**
     * Per seat result code from the finish message: -1 for none, 0 for the seat showFinish
     * highlights and makes currentTurn, and positive values that drawSeatBadges turns into ranking
     * badges. onFire treats the lowest non-negative code as first.
     */
    private int[] seatState;
    /**
     * Becomes true after this player first sends HP; later HP commands then resend the melds
     * already on the table before the new ones.
     */
    private boolean handSent;
    /**
     * Money per seat as last reported by SC, MO or CM; the CM handler clamps it at zero and
     * mirrors this player's entry into app.money.
     */
    private int[] seatMoney;
    /**
     * Timer running the 500 ms PeriodicTask; cancelled on each path that also sets stopped.
     */
    private Timer blinkTimer;
    /**
     * Counts 500 ms ticks outside the end screens; odd values show the current player's name and
     * the turn arrow, so both blink with a one-second period.
     */
    private int blinkTick;
    /**
     * Ticks since the current turn began, reset by nextTurn and refreshSeats. paint shows (60 -
     * blinkCounter) / 2 as the seconds left, and onTimerTick makes automatic moves at 40, 50, 55
     * and 60 ticks.
     */
    private int blinkCounter;
    /**
     * Counts 50 ms frames; run() resets it to 0 every 100 frames, and paint and the avatar code
     * derive blinking frames from it.
     */
    private int frameCounter;
    /**
     * Short bubble text per seat, such as the eat notices set by EA.
     */
    private String[] seatStatus;
    /**
     * Set while a command is being composed and sent, and cleared again right after, so a second
     * trigger in between is ignored.
     */
    private boolean busy;
    /**
     * -1 while the two-item menu is closed, otherwise the highlighted item, 0 or 1.
     */
    private int menuSelection;
    private int playerCount;
    /**
     * Amounts floated above each seat by drawMoneyFloat after FCM; run() zeroes them when the
     * float ends.
     */
    private int[] seatWinMoney;
    /**
     * -1 when idle; FCM sets it to 0, run() raises it by one per frame, and at 20 (about one
     * second) it is reset to -1.
     */
    private int winAnimFrame;
    /**
     * For each seat, seatLoseCount records the seat it last ate from and seatWinCount how many
     * eats in a row came from that same seat; a run of 3 makes the U message name that seat.
     */
    private int[] seatLoseCount;
    private int[] seatWinCount;
    /**
     * Seat from the DL message that gets badge 7 in state 17; otherSeat gets badge 8.
     */
    private int kickedSeat;
    /**
     * Hand index of the card being discarded, set by the DB handler, discardSelected and the
     * timeout discard.
     */
    private int cardIndexTemp;
    /**
     * Text being typed and its width in pixels according to TextRenderer.textWidth. The width is
     * adjusted one character at a time, so the cursor can be drawn at the end without measuring
     * the whole string again.
     */
    private String chatInput;
    private int chatInputWidth;
    /**
     * Whether the text cursor line is drawn; it starts true.
     */
    private boolean cursorVisible;
    /**
     * Last chat line per seat and its age in 50 ms frames; -1 means no bubble, and run() clears
     * the line when the age reaches 80 frames, about four seconds.
     */
    private String[] chatMessages;
    private int chatSeat;
    private int[] chatTimers;
    /**
     * Toggles between -5 and 0 on each 500 ms tick, moving the selection arrow up and down.
     */
    private int cursorOffset;
    /**
     * True while the friends and mailbox panel is open; it takes over the arrow and fire keys.
     */
    private boolean friendsVisible;
    /**
     * Seat named by the last HP message.
     */
    private int hpSeat;
    /**
     * True while a conversation tab (selectedUser > 0) is open; fire then sends typed text as a
     * message and the soft keys delete.
     */
    private boolean messageMode;
    /**
     * Per conversation (up to 20), the cursor line and the first visible line of the message list.
     */
    private int[] messageScroll;
    private int[] messageOffset;
    /**
     * Rows that fit in the panel, computed once in the constructor from the screen size.
     */
    private int visibleMessages;
    /**
     * Tab index in the panel: 0 is the friends list, n opens the conversation with app.userSend[n
     * - 1].
     */
    private int selectedUser;
    private int userScroll;
    private int visibleUsers;
    private int friendScroll;
    private int selectedFriend;
    private int visibleFriends;
    private Image offlineImage;
    private Image onlineImage;
    /**
     * Scrolling tip line and its x position; run() moves it 3 px left per frame and wraps it to
     * the right edge after -500.
     */
    private String tipText;
    private int tipX;
    private Image timerImage;
    /**
     * Two-frame flash over the timer image for the current and previous seats: -1 is off,
     * otherwise it flips between 0 and 1 every 4 frames and stops after 30 frames, 1.5 s.
     */
    private int highlightFrame;
    private int highlightTimer;
    private Image menuSelectedImage;
    private Image menuImage;
    /**
     * Set to 8 by nextTurn and counted down by one per frame in run().
     */
    private int noticeTimer;
    private Image turnArrowImage;
    private Image avatarImage;
    /**
     * State saved by findMelds and moveUp before they may move into state 11.
     */
    private int savedState;
    /**
     * Set to 2, the number of menu rows, and used as the row count when hit-testing the menu in
     * pointerPressed.
     */
    private int pointerThreshold;
    /**
     * Set when a touch lands outside every button; pointerReleased then reads the press point as
     * the start of a swipe.
     */
    private boolean dragging;
    private int pointerDownX;
    private int pointerDownY;
    /**
     * Whether the on-screen keypad is drawn and hit-tested.
     */
    private boolean keyboardVisible;
    /**
     * Letters printed on the 4 by 3 on-screen keypad, row by row; the last two keys carry no
     * letters.
     */
    private String[] keyLabels = {
            ".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz",
            " ", "", ""
    };
    /**
     * Large label per keypad key: positions 0 to 9 forward digit key codes to keyPressed, 10
     * closes the keypad and 11 deletes a character.
     */
    private String[] keyNumbers = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK", "DEL"
    };
    /**
     * Shared scratch buffer for encoding key labels in drawKeyboard; 20 bytes covers the short
     * labels.
     */
    private byte[] textBuffer;
    /**
     * Gap between the keypad's bottom edge and the screen bottom, used by both drawKeyboard and
     * pointerPressed so the drawn keys and the hit boxes line up.
     */
    private int keyboardOffset;
    private Image keyboardImage;
    /**
     * Card face parts cut out with drawRegion in drawCard: the blank card, a strip of rank glyphs,
     * a strip of small suit marks and a strip of centre pictures.
     */
    private Image cardBackImage;
    private Image rankImage;
    private Image suitSmallImage;
    private Image suitBigImage;
    /**
     * Badge images /result/1.png to /result/9.png, drawn by drawRankIcon.
     */
    private Image[] resultImages;
    private int otherSeat;
    /**
     * Sprite sheet of 15 by 13 number glyphs stacked vertically (digits 0 to 9, then two sign
     * glyphs) plus scratch fields used by drawNumber.
     */
    private Image numberImage;
    private int digitIndex;
    private int digit;
    private int numberValue;

    public CardTableCanvas(Choibai app) {
        // Requests a garbage collection before the many image loads that follow.
        Runtime.getRuntime().gc();
        this.app = app;
        setFullScreenMode(true);
        // initImages also runs initState, which sets screenWidth and screenHeight; the layout
        // counts below depend on that order.
        initImages();
        this.stopped = false;
        // The keypad sits 45 px above the bottom so the soft-key bar stays visible under it.
        this.keyboardOffset = 45;
        this.textBuffer = new byte[20];
        this.keyboardVisible = false;
        this.dragging = false;
        this.pointerThreshold = 2;
        this.frameCounter = 0;
        // -1 means no money float is running.
        this.winAnimFrame = -1;
        this.busy = false;
        this.seatLoseCount = new int[4];
        this.seatWinCount = new int[4];
        for (int i = 0; i < 4; i++) {
            this.seatLoseCount[i] = 0;
            this.seatWinCount[i] = 0;
        }
        this.chatInput = "";
        this.chatInputWidth = 0;
        this.cursorVisible = true;
        this.chatTimers = new int[4];
        for (int i = 0; i < 4; i++) {
            this.chatTimers[i] = -1;
        }
        this.chatMessages = new String[4];
        for (int i = 0; i < 4; i++) {
            this.chatMessages[i] = "";
        }
        this.friendsVisible = false;
        // Friend rows are 20 px tall below a 100 px header and footer; on a 320 px screen that
        // gives (320 - 100) / 20 = 11 rows.
        this.visibleFriends = (screenHeight - 60 - 40) / 20;
        // Message lines are 15 px; at 320 px high that is (320 - 110) / 15 = 14 lines.
        this.visibleMessages = (screenHeight - 80 - 30) / 15;
        this.messageMode = false;
        // Tabs are 40 px wide after a 60 px margin; on a 240 px wide screen (240 - 60) / 40 + 1 =
        // 5 tabs fit.
        this.visibleUsers = (this.getWidth() - 60) / 40 + 1;
        // Twenty slots, one per conversation tab the panel can open.
        this.messageScroll = new int[20];
        this.messageOffset = new int[20];
        this.tipText = "";
        // The tip starts just beyond the right edge and scrolls in from there.
        this.tipX = this.screenWidth;
        this.highlightFrame = -1;
        this.highlightTimer = 0;
        this.noticeTimer = 0;
    }

    private void initImages() {
        // Money arrays are created here, before initState, so that SC and CM can write into them
        // from the first message on.
        this.seatMoney = new int[4];
        this.seatWinMoney = new int[4];
        for (int i = 0; i < 4; i++)
            this.seatWinMoney[i] = 0;
        this.numberImage = this.loadImage("/font/num.png");
        this.resultImages = new Image[9];
        for (int i = 0; i < 9; i++)
            this.resultImages[i] = this.loadImage(new StringBuffer().append("/result/").append(i + 1).append(".png").toString());
        this.menuSelectedImage = this.loadImage("/m1.png");
        this.menuImage = this.loadImage("/m2.png");
        this.bgEdgeImage = this.loadImage("/bg1.png");
        this.bgTileImage = this.loadImage("/bg.png");
        this.currentImage = this.loadImage("/current.png");
        this.loadingImage = this.loadImage("/loading.png");
        this.onlineImage = this.loadImage("/online.png");
        this.offlineImage = this.loadImage("/offline.png");
        this.timerImage = this.loadImage("/matcuoi.png");
        this.clockImage = this.loadImage("/clock.png");
        this.border1Image = this.loadImage("/border1.png");
        this.border2Image = this.loadImage("/border2.png");
        this.turnArrowImage = this.loadImage("/luotdanh.png");
        this.avatarImage = this.loadImage("/iconavatar.png");
        this.keyboardImage = this.loadImage("/keyboard.png");
        this.cardBackImage = this.loadImage("/card/1.png");
        this.rankImage = this.loadImage("/card/2.png");
        this.suitSmallImage = this.loadImage("/card/3.png");
        this.suitBigImage = this.loadImage("/card/4.png");
        // initState needs app.checkdata and app.listUser to be filled already, since it sizes
        // seatMap from kCount and reads the seat names.
        this.initState();
        // State 1: no cards dealt yet; paint skips the countdown until this changes.
        this.state = 1;
        this.selectedCard = 0;
        this.blinkTick = 0;
        this.menuSelection = -1;
        this.blinkCounter = 0;
        // Starting value for the arrow bob; onTimerTick flips it between -5 and 0.
        this.cursorOffset = -5;
        // The 500 ms PeriodicTask drives onTimerTick, the turn countdown and cursor blink. It is
        // created once, and every exit path cancels it.
        if (this.blinkTimer == null) {
            this.blinkTimer = new Timer();
            PeriodicTask ping = new PeriodicTask(this);
            this.blinkTimer.schedule(ping, 500L, 500L);
        }
    }

    /**
     * Resets the per-hand data: hand arrays, seat piles, eaten cards, melds and results, and
     * rebuilds seatMap from the current roster. Every seat array except seatMap has a fixed size
     * of four.
     */
    private void initState() {
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.cardWidth = 50;
        this.cardHeight = 69;
        this.cardCount = 0;
        this.cardValues = new int[20];
        this.savedCardValues = new int[20];
        this.savedCardStates = new int[20];
        this.cardStates = new int[20];
        // seatMap has kCount entries, while the other per-seat arrays have four, so kCount must
        // not exceed 4.
        this.seatMap = new int[this.app.checkdata.kCount];
        this.playerCount = 0;
        for (int seat = 0; seat < this.app.checkdata.kCount; seat++) {
            // A name longer than one character marks an occupied seat; empty or one-character
            // names count as free.
            if (this.app.listUser[seat].length() > 1) {
                this.playerCount++;
                // Rotates seat indexes so this player lands at position 0; with kCount 4 and
                // yourID 2, seats 0, 1, 2 and 3 map to 2, 3, 0 and 1.
                if (seat >= this.app.yourID)
                    this.seatMap[seat] = seat - this.app.yourID;
                else
                    this.seatMap[seat] = seat + this.app.checkdata.kCount - this.app.yourID;
            } else {
                this.seatMap[seat] = -1;
            }
        }
        this.dealing = false;
        this.cardStates = new int[20];
        // Discard piles hold up to 20 cards per seat; the slot past each count is used during the
        // flight animations.
        this.seatCards = new int[4][20];
        this.seatCardCounts = new int[4];
        int idx;
        for (idx = 0; idx < 4; idx++)
            this.seatCardCounts[idx] = 0;
        this.cardKinds = new int[20];
        this.cardGroup = new int[20];
        for (idx = 0; idx < 20; idx++) {
            this.cardKinds[idx] = 0;
            this.cardGroup[idx] = -1;
        }
        this.tempHand = new int[20];
        // Three eaten cards per seat at most.
        this.discardCards = new int[4][3];
        this.discardCounts = new int[4];
        int seatIdx;
        for (seatIdx = 0; seatIdx < 4; seatIdx++) {
            this.discardCounts[seatIdx] = 0;
            for (int k = 0; k < 3; k++)
                this.discardCards[seatIdx][k] = -1;
        }
        this.meldCards = new int[4][10];
        this.meldCounts = new int[4];
        for (seatIdx = 0; seatIdx < 4; seatIdx++)
            this.meldCounts[seatIdx] = 0;
        this.meldTemp = new int[4][10];
        this.meldTempCounts = new int[4];
        this.seatState = new int[4];
        for (seatIdx = 0; seatIdx < 4; seatIdx++)
            this.seatState[seatIdx] = -1;
        this.handSent = false;
        // Clears any notice left over from an earlier screen so it does not show on the new table.
        this.app.notice = "";
        this.seatStatus = new String[4];
        for (seatIdx = 0; seatIdx < 4; seatIdx++)
            this.seatStatus[seatIdx] = "";
    }

    /**
     * Rebuilds seatMap after a roster change (RO) and repairs lastSeat and currentTurn if their
     * seats emptied. It resets the turn countdown, so a seat change gives the current player a
     * fresh 30 seconds.
     */
    private void refreshSeats() {
        this.blinkCounter = 0;
        this.playerCount = 0;
        for (int seat = 0; seat < this.app.checkdata.kCount; seat++) {
            if (this.app.listUser[seat].length() > 1) {
                this.playerCount++;
                if (seat >= this.app.yourID) {
                    this.seatMap[seat] = seat - this.app.yourID;
                } else {
                    this.seatMap[seat] = seat + this.app.checkdata.kCount - this.app.yourID;
                }
            } else {
                this.seatMap[seat] = -1;
            }
        }
        // With one player left the hand ends at once: that player becomes the highlighted seat
        // with result code 0 and the table switches to the results screen, unless an end screen is
        // already showing.
        if (this.playerCount == 1) {
            if (this.state != 14 && this.state != 16 && this.state != 17) {
                this.seatState[this.app.yourID] = 0;
                this.highlightFrame = 0;
                this.currentTurn = this.app.yourID;
                this.highlightTimer = 0;
                this.lastSeat = -1;
                this.state = 14;
            }
        } else if (this.state != 14 && this.state != 16 && this.state != 17) {
            int seat;
            // If the player who just discarded left, lastSeat moves back to the nearest occupied
            // seat before it. Indexes below 0 wrap by adding 4, so from lastSeat 1 it checks seat
            // 0, then 3, then 2.
            if (this.seatMap[this.lastSeat] < 0) {
                // search backwards for the nearest occupied seat
                for (seat = this.lastSeat - 1; seat > this.lastSeat - 4; seat--) {
                    if (seat < 0) {
                        if (this.seatMap[seat + 4] >= 0) {
                            this.lastSeat = seat + 4;
                            break;
                        }
                    } else if (this.seatMap[seat % 4] >= 0) {
                        this.lastSeat = seat % 4;
                        break;
                    }
                }
            }
            // If the seat to move left, the turn passes forward to the next occupied seat,
            // wrapping with % 4.
            if (this.seatMap[this.currentTurn] < 0) {
                for (seat = this.currentTurn + 1; seat < this.currentTurn + 4;
                     seat++) {
                    if (this.seatMap[seat % 4] >= 0) {
                        this.currentTurn = seat % 4;
                        // When the turn lands on this player, a pile that already holds 4 discards
                        // means the hand is over, so FN is sent; otherwise state 8 lets the player
                        // eat or draw.
                        if (this.currentTurn == this.app.yourID) {
                            if (this.seatCardCounts[this.currentTurn] == 4) {
                                this.sendCommand("FN|");
                                return;
                            }
                            this.state = 8;
                            return;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Lowers every hand card back to resting (0), dropping raised and picked-up marks alike.
     */
    private void clearCardStates() {
        for (int i = 0; i < this.cardCount; i++)
            this.cardStates[i] = 0;
    }

    /**
     * Loads a bundled image; on IOException the stack trace is printed and null is returned, and
     * the caller keeps that null.
     */
    private Image loadImage(String path) {
        Image image = null;
        try {
            image =
                    Image.createImage(this.getClass().getResourceAsStream(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Draws one card face with its top-left corner at (x, y). The blank card comes first, then the
     * centre picture and the rank and suit marks in the corners. The bottom-right rank and suit
     * use BOTTOM | RIGHT anchors, so they mirror the top-left corner's placement.
     */
    private void drawCard(Graphics g, int cardValue, int x, int y) {
        g.drawImage(this.cardBackImage, x, y, Graphics.TOP | Graphics.LEFT);
        // The three highest ranks (10 to 12) have their own centre pictures, four cells per suit:
        // value 24 (suit 1, rank 11) reads x = (4 + 11 - 10 + 1) * 29 = 174. Other ranks use the
        // first cell of their suit, (suit * 4) * 29.
        if (cardValue % 13 >= 10)
            g.drawRegion(this.suitBigImage,
                    (((cardValue / 13) << 2) + cardValue % 13 - 10 + 1) * 29,
                    0, 29, 28, 0, x + 50 / 2 - 29 / 2, y + 69 / 2 - 28 / 2,
                    Graphics.TOP | Graphics.LEFT);
        else
            g.drawRegion(this.suitBigImage, ((cardValue / 13) << 2) * 29, 0,
                    29, 28, 0, x + 50 / 2 - 29 / 2, y + 69 / 2 - 28 / 2,
                    Graphics.TOP | Graphics.LEFT);
        // The rank strip holds two sets of 13 glyphs chosen by suit / 2: value 30 (suit 2, rank 4)
        // reads x = (13 + 4) * 9 = 153.
        g.drawRegion(this.rankImage,
                ((cardValue / 13 / 2) * 13 + cardValue % 13) * 9, 0, 9, 13, 0,
                x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(this.suitSmallImage, (cardValue / 13) * 9, 0, 9, 10, 0,
                x + 2, y + 15, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(this.rankImage,
                ((cardValue / 13 / 2) * 13 + cardValue % 13) * 9, 0, 9, 13, 0,
                x + 50 - 2, y + 69 - 11, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawRegion(this.suitSmallImage, (cardValue / 13) * 9, 0, 9, 10, 0,
                x + 50 - 2, y + 69 - 2, Graphics.BOTTOM | Graphics.RIGHT);
        // The other two corners get only a suit mark.
        g.drawRegion(this.suitSmallImage, (cardValue / 13) * 9, 0, 9, 10, 0,
                x + 2, y + 69 - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(this.suitSmallImage, (cardValue / 13) * 9, 0, 9, 10, 0,
                x + 50 - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Draws the local hand as a fan centred at the bottom. Each card shows a quarter width (12 px)
     * of itself before the next overlaps it, and the fan's width is cardCount * 50 / 4 + 37. With
     * 9 cards on a 240 px screen the first card sits at x = 120 - (112 + 37) / 2 = 46 and the last
     * at 142. Resting cards sit at y = screenHeight - 46; state 1 lifts a card 10 px, state 2
     * drops it 10 px.
     */
    private void drawHandCards(Graphics g) {
        int i;
        int x;
        for (i = 0; i < this.cardCount; i++) {
            switch (this.cardStates[i]) {
                case 0:
                    x = this.screenWidth / 2 -
                            (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 +
                            this.cardWidth / 4 * i;
                    this.drawCard(g, this.cardValues[i], x,
                            this.screenHeight - (this.cardHeight << 1) / 3);
                    break;
                case 1:
                    x = this.screenWidth / 2 -
                            (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 +
                            this.cardWidth / 4 * i;
                    this.drawCard(g, this.cardValues[i], x,
                            this.screenHeight - (this.cardHeight << 1) / 3 - 10);
                    break;
                case 2:
                    x = this.screenWidth / 2 -
                            (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 +
                            this.cardWidth / 4 * i;
                    this.drawCard(g, this.cardValues[i], x,
                            this.screenHeight - (this.cardHeight << 1) / 3 + 10);
            }
        }
        // The arrow follows the same x and the same 10 px offsets as the selected card, plus the
        // bobbing cursorOffset.
        if (this.selectedCard >= 0) {
            switch (this.cardStates[this.selectedCard]) {
                case 0:
                    i = this.screenWidth / 2 -
                            (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 +
                            this.cardWidth / 4 *
                                    this.selectedCard;
                    g.drawImage(this.currentImage, i,
                            this.screenHeight - 6 -
                                    (this.cardHeight << 1) / 3 +
                                    this.cursorOffset,
                            Graphics.BOTTOM | Graphics.LEFT);
                    break;
                case 1:
                    i = this.screenWidth / 2 -
                            (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 +
                            this.cardWidth / 4 *
                                    this.selectedCard;
                    g.drawImage(this.currentImage, i,
                            this.screenHeight - 16 -
                                    (this.cardHeight << 1) / 3 +
                                    this.cursorOffset,
                            Graphics.BOTTOM | Graphics.LEFT);
                    break;
                case 2:
                    i = this.screenWidth / 2 -
                            (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 +
                            this.cardWidth / 4 *
                                    this.selectedCard;
                    g.drawImage(this.currentImage, i,
                            this.screenHeight + 4 -
                                    (this.cardHeight << 1) / 3 +
                                    this.cursorOffset,
                            Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws each occupied seat's discard pile at its position. The bottom pile runs left to right
     * at screenHeight - 92, just above the hand. The top pile runs right to left from the centre
     * at y = 0. The side piles are stacked vertically with 23 px steps, 62 px in from the right
     * edge or 12 px from the left edge.
     */
    private void drawSeatCards(Graphics g) {
        for (int seat = 0; seat < 4; seat++) {
            if (this.seatMap[seat] >= 0) {
                int idx;
                switch (this.seatMap[seat]) {
                    case 0:
                        for (idx = 0; idx < this.seatCardCounts[seat];
                             idx++) {
                            int x = this.screenWidth / 2 -
                                    (this.seatCardCounts[seat] *
                                            this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * idx;
                            this.drawCard(g, this.seatCards[seat][idx],
                                    x, this.screenHeight -
                                            (this.cardHeight << 2) / 3);
                        }
                        break;
                    case 1:
                        for (idx = 0; idx < this.seatCardCounts[seat];
                             idx++) {
                            int y = this.screenHeight / 2 -
                                    (this.seatCardCounts[seat] *
                                            this.cardHeight / 3 + (this.cardHeight << 1) / 3) / 2 + idx * this.cardHeight / 3;
                            this.drawCard(g, this.seatCards[seat][idx],
                                    this.screenWidth -
                                            this.cardWidth *
                                                    5 / 4, y);
                        }
                        break;
                    case 2:
                        for (idx = 0; idx < this.seatCardCounts[seat];
                             idx++) {
                            int x = this.screenWidth / 2 +
                                    (this.seatCardCounts[seat] *
                                            this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 - this.cardWidth /
                                            4 * idx - this.cardWidth;
                            this.drawCard(g, this.seatCards[seat][idx],
                                    x, 0);
                        }
                        break;
                    case 3:
                        for (idx = 0; idx < this.seatCardCounts[seat];
                             idx++) {
                            int y = this.screenHeight / 2 -
                                    (this.seatCardCounts[seat] *
                                            this.cardHeight / 3 + (this.cardHeight / 3 << 1)) / 2 + idx * this.cardHeight / 3;
                            this.drawCard(g, this.seatCards[seat][idx],
                                    this.cardWidth / 4, y);
                        }
                }
            }
        }
    }

    /**
     * Underlines the visible quarter of every card that findMelds put in a meld with a 2 px bar,
     * using a different colour for group 0, 1 and 2. The bar sits just under the exposed strip of
     * the resting hand.
     */
    private void drawCardGroups(Graphics g) {
        for (int i = 0; i < this.cardCount; i++) {
            if (this.cardGroup[i] >= 0) {
                switch (this.cardGroup[i]) {
                    case 0:
                        g.setColor(21928);
                        break;
                    case 1:
                        g.setColor(43176);
                        break;
                    case 2:
                        g.setColor(2262612);
                }
                g.fillRect(this.screenWidth / 2 -
                        (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * i + 1,
                        this.screenHeight - (this.cardHeight << 1) / 3 +
                                this.cardHeight / 3 + 3, this.cardWidth / 4, 2);
            }
        }
    }

    /**
     * Draws a seat's avatar with the sprite sheets held by app. Clothes and hair sheets are 14
     * frames wide, and frame 12 + frameCounter % 8 / 4 switches between 12 and 13 every four 50 ms
     * frames. The level icon comes from the right half of avatarImage, one of six rows chosen by
     * app.userExper.
     */
    private void drawAvatar(Graphics g, int seatIdx, int x, int y) {
        int frame = 12 + this.frameCounter % 8 / 4;
        if (this.app.sex[seatIdx] == 0) {
            g.drawRegion(this.app.boyclothesImage[this.app.clothes[seatIdx]],
                    frame *
                            this.app.boyclothesImage[this.app.clothes[seatIdx]].getWidth() / 14, 0, this.app.boyclothesImage[this.app.clothes[seatIdx]].getWidth() / 14, this.app.boyclothesImage[this.app.clothes[seatIdx]].getHeight(), 0, x + 1, y + 9, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(this.app.boyhairImage[this.app.hair[seatIdx]], frame * this.app.boyhairImage[this.app.hair[seatIdx]].getWidth() / 14, 0, this.app.boyhairImage[this.app.hair[seatIdx]].getWidth() / 14, this.app.boyhairImage[this.app.hair[seatIdx]].getHeight(), 0, x + 1, y + 9, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(this.app.girlclothesImage[this.app.clothes[seatIdx]], frame * this.app.girlclothesImage[this.app.clothes[seatIdx]].getWidth() / 14, 0, this.app.girlclothesImage[this.app.clothes[seatIdx]].getWidth() / 14, this.app.girlclothesImage[this.app.clothes[seatIdx]].getHeight(), 0, x + 1, y + 9, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(this.app.girlhairImage[this.app.hair[seatIdx]], frame * this.app.girlhairImage[this.app.hair[seatIdx]].getWidth() / 14, 0, this.app.girlhairImage[this.app.hair[seatIdx]].getWidth() / 14, this.app.girlhairImage[this.app.hair[seatIdx]].getHeight(), 0, x + 1, y + 9, Graphics.TOP | Graphics.LEFT);
        }
        g.drawRegion(this.avatarImage, this.avatarImage.getWidth() / 2, this.app.userExper[seatIdx] * (this.avatarImage.getHeight() / 6), this.avatarImage.getWidth() / 2, this.avatarImage.getHeight() / 6, 0, x - 2, y - 15, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Places each seat's avatar by its table position; empty seats (-1) match no case and are
     * skipped.
     */
    private void drawAvatars(Graphics g) {
        for (int seat = 0; seat < 4; seat++) {
            switch (this.seatMap[seat]) {
                case 0:
                    this.drawAvatar(g, seat,
                            this.screenWidth / 2 - 12 + 80,
                            this.screenHeight - 50);
                    break;
                case 1:
                    this.drawAvatar(g, seat, this.screenWidth - 40,
                            this.screenHeight / 2 - 13 - 50);
                    break;
                case 2:
                    this.drawAvatar(g, seat,
                            this.screenWidth / 2 - 12 - 70, 20);
                    break;
                case 3:
                    this.drawAvatar(g, seat, 10,
                            this.screenHeight / 2 - 13 + 50);
            }
        }
    }

    /**
     * Writes each occupied seat's name next to its avatar. The name of the seat whose turn it is
     * shows only on odd blinkTick values, so it blinks once per second.
     */
    private void drawNames(Graphics g) {
        byte[] buffer = new byte[20];
        for (int seat = 0; seat < 4; seat++) {
            if (this.seatMap[seat] >= 0 && (seat != this.currentTurn || this.blinkTick % 2 == 1)) {
                String name = this.app.listUser[seat];
                TextRenderer.encode(name, buffer);
                switch (this.seatMap[seat]) {
                    case 0:
                        TextRenderer.drawCentered(g, buffer, 0, name.length(), (byte)
                                0, 2, this.screenWidth / 2 + 80, this.screenHeight - 50);
                        break;
                    case 1:
                        TextRenderer.drawCentered(g, buffer, 0, name.length(), (byte)
                                0, 2, this.screenWidth - 27, this.screenHeight / 2 - 30 - 30);
                        break;
                    case 2:
                        TextRenderer.drawCentered(g, buffer, 0, name.length(), (byte)
                                0, 2, this.screenWidth / 2 - 70, 20);
                        break;
                    case 3:
                        TextRenderer.drawCentered(g, buffer, 0, name.length(), (byte)
                                0, 2, 23, this.screenHeight / 2 - 30 + 70);
                }
            }
        }
    }

    /**
     * Draws laid melds for the bottom and top seats. The bottom row sits at screenHeight - 69; the
     * top row is 23 px off the top edge and drawn from the last card back with a 10 px step. The
     * side seats' melds are drawn by drawSideMelds.
     */
    private void drawMelds(Graphics g) {
        for (int seat = 0; seat < 4; seat++) {
            if (this.seatMap[seat] >= 0) {
                int idx;
                int x;
                switch (this.seatMap[seat]) {
                    case 0:
                        for (idx = 0; idx < this.meldCounts[seat];
                             idx++) {
                            x = this.screenWidth / 2 -
                                    (this.meldCounts[seat] * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * idx;
                            this.drawCard(g, this.meldCards[seat][idx],
                                    x,
                                    this.screenHeight - this.cardHeight);
                        }
                        break;
                    case 2:
                        for (idx = this.meldCounts[seat] - 1; idx >= 0;
                             idx--) {
                            x = this.screenWidth / 2 -
                                    (this.meldCounts[seat] * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth * idx / 5;
                            this.drawCard(g, this.meldCards[seat][idx],
                                    x, 0 - this.cardHeight / 3);
                        }
                }
            }
        }
    }

    /**
     * Draws the right and left seats' melds as vertical stacks with 16 px steps, drawn from the
     * last card back. On the right each card starts at screenWidth - 13, so only 13 px of it are
     * on screen; on the left cards start at x = 0.
     */
    private void drawSideMelds(Graphics g) {
        for (int seat = 0; seat < 4; seat++) {
            int idx;
            switch (this.seatMap[seat]) {
                case 1:
                    for (idx = this.meldCounts[seat] - 1; idx >= 0;
                         idx--) {
                        int x = this.screenWidth +
                                this.cardWidth * 3 / 4 - this.cardWidth;
                        int y = this.screenHeight / 2 +
                                (this.meldCounts[seat] * this.cardWidth / 3 + this.cardHeight * 3 / 4) / 2 - idx * this.cardWidth / 3 - this.cardHeight;
                        this.drawCard(g, this.meldCards[seat][idx], x,
                                y);
                    }
                    break;
                case 3:
                    for (idx = this.meldCounts[seat] - 1; idx >= 0;
                         idx--) {
                        int x = 0;
                        int y = this.screenHeight / 2 +
                                (this.meldCounts[seat] * this.cardWidth / 3 + this.cardHeight * 3 / 4) / 2 - idx * this.cardWidth / 3 - this.cardHeight;
                        this.drawCard(g, this.meldCards[seat][idx], x,
                                y);
                    }
            }
        }
    }

    /**
     * Only called in state 14: shows the cards other seats revealed at the end (meldTemp). seatMap
     * > 0 leaves out this player, whose hand is still drawn by drawHandCards.
     */
    private void drawDiscards(Graphics g) {
        for (int seat = 0; seat < 4; seat++) {
            if (this.seatMap[seat] > 0) {
                int y;
                int idx;
                int x;
                switch (this.seatMap[seat]) {
                    case 1:
                        for (idx = 0; idx < this.meldTempCounts[seat];
                             idx++) {
                            x = this.screenWidth - this.cardWidth;
                            y = this.screenHeight / 2 -
                                    (this.meldTempCounts[seat] *
                                            this.cardWidth / 3 + this.cardHeight * 3 / 4) / 2 + idx * this.cardHeight / 3;
                            this.drawCard(g, this.meldTemp[seat][idx],
                                    x, y);
                        }
                        break;
                    case 2:
                        for (idx = 0; idx < this.meldTempCounts[seat];
                             idx++) {
                            x = this.screenWidth / 2 +
                                    (this.meldTempCounts[seat] *
                                            this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 - this.cardWidth /
                                            4 * idx - this.cardWidth;
                            y = 0 - this.cardHeight / 3;
                            this.drawCard(g, this.meldTemp[seat][idx],
                                    x, y);
                        }
                        break;
                    case 3:
                        for (idx = 0; idx < this.meldTempCounts[seat];
                             idx++) {
                            x = 0;
                            y =
                                    this.screenHeight / 2 - (this.meldTempCounts[seat] * this.cardWidth / 3 + this.cardHeight * 3 / 4) / 2 +
                                            idx * this.cardHeight / 3;
                            this.drawCard(g, this.meldTemp[seat][idx],
                                    x, y);
                        }
                }
            }
        }
    }

    /**
     * Draws badge image number icon at (x, y), bottom-anchored, each with its own x offset. Codes
     * 0 and 1 are the two halves of image 1, codes 3 to 8 use images 3 to 8 whole, and codes 9 and
     * 10 are the halves of image 9. Any other code draws nothing.
     */
    private void drawRankIcon(Graphics g, int icon, int x, int y) {
        switch (icon) {
            case 0:
                g.drawRegion(this.resultImages[0], 0, 0,
                        this.resultImages[0].getWidth() / 2, this.resultImages[0].getHeight(), Sprite.TRANS_NONE, x + 19, y, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 1:
                g.drawRegion(this.resultImages[0],
                        this.resultImages[0].getWidth() / 2, 0,
                        this.resultImages[0].getWidth() / 2, this.resultImages[0].getHeight(), Sprite.TRANS_NONE, x + 19, y, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(this.resultImages[2], x + 20, y,
                        Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 4:
                g.drawImage(this.resultImages[3], x + 21, y,
                        Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 5:
                g.drawImage(this.resultImages[4], x + 21, y,
                        Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 6:
                g.drawImage(this.resultImages[5], x + 25, y,
                        Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 7:
                g.drawImage(this.resultImages[6], x + 5, y,
                        Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 8:
                g.drawImage(this.resultImages[7], x + 19, y,
                        Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 9:
                g.drawRegion(this.resultImages[8], 0, 0,
                        this.resultImages[8].getWidth() / 2, this.resultImages[8].getHeight(), Sprite.TRANS_NONE, x + 36, y, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 10:
                g.drawRegion(this.resultImages[8],
                        this.resultImages[8].getWidth() / 2, 0,
                        this.resultImages[8].getWidth() / 2, this.resultImages[8].getHeight(), Sprite.TRANS_NONE, x + 36, y, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Results-screen badges: seatState 0 alternates icons 0 and 1 every four frames, 4 maps to
     * icon 6, and any other positive code n maps to icon n + 2. The y term subtracts animFrame *
     * 2, so badges rise 20 px while animFrame climbs to 10.
     */
    private void drawSeatBadges(Graphics g) {
        for (int seat = 0; seat < 4; seat++) {
            if (this.seatMap[seat] >= 0) {
                int icon = -1;
                if (this.seatState[seat] == 0)
                    icon = 0 + this.frameCounter % 8 / 4;
                else if (this.seatState[seat] == 4)
                    icon = 6;
                else if (this.seatState[seat] > 0)
                    icon = 2 + this.seatState[seat];
                if (icon >= 0) {
                    switch (this.seatMap[seat]) {
                        case 0:
                            this.drawRankIcon(g, icon,
                                    this.screenWidth / 2 - 45,
                                    this.screenHeight - this.cardHeight / 2 -
                                            (this.animFrame << 1) - 1);
                            break;
                        case 1:
                            this.drawRankIcon(g, icon,
                                    this.screenWidth - 45 - 45,
                                    this.screenHeight / 2 -
                                            (this.animFrame << 1) - 1);
                            break;
                        case 2:
                            this.drawRankIcon(g, icon,
                                    this.screenWidth / 2 - 45,
                                    this.cardHeight / 2 +
                                            (this.animFrame << 1) - 1);
                            break;
                        case 3:
                            this.drawRankIcon(g, icon, 0,
                                    this.screenHeight / 2 -
                                            (this.animFrame << 1) - 1);
                    }
                }
            }
        }
    }

    /**
     * State 16 markers: the seat in currentTurn gets the flashing icon 9 or 10, every other
     * occupied seat gets icon 8, and all of them rise with animFrame like the results badges.
     */
    private void drawTurnMarkers(Graphics g) {
        g.setColor(16748544);
        g.setFont(Font.getFont(0, 1, Font.SIZE_LARGE));
        for (int seat = 0; seat < 4; seat++) {
            if (this.seatMap[seat] >= 0) {
                switch (this.seatMap[seat]) {
                    case 0:
                        if (this.currentTurn == seat)
                            this.drawRankIcon(g, 9 + this.frameCounter % 8 /
                                    4, this.screenWidth / 2 - 45,
                                    this.screenHeight -
                                            20 - (this.animFrame << 1));
                        else
                            this.drawRankIcon(g, 8, this.screenWidth / 2 - 45, this.screenHeight - 20 - (this.animFrame << 1));
                        break;
                    case 1:
                        if (this.currentTurn == seat)
                            this.drawRankIcon(g, 9 + this.frameCounter % 8 /
                                    4, this.screenWidth - 45 - 45,
                                    this.screenHeight / 2 + 10 -
                                            (this.animFrame << 1));
                        else
                            this.drawRankIcon(g, 8, this.screenWidth - 45 -
                                    45, this.screenHeight / 2 + 10 - (this.animFrame << 1));
                        break;
                    case 2:
                        if (this.currentTurn == seat)
                            this.drawRankIcon(g, 9 + this.frameCounter % 8 /
                                    4, this.screenWidth / 2 - 45,
                                    60 - (this.animFrame << 1));
                        else
                            this.drawRankIcon(g, 8, this.screenWidth / 2 - 45, 60 - (this.animFrame << 1));
                        break;
                    case 3:
                        if (this.currentTurn == seat)
                            this.drawRankIcon(g, 9 + this.frameCounter % 8 /
                                    4, 0,
                                    this.screenHeight / 2 + 10 -
                                            (this.animFrame << 1));
                        else
                            this.drawRankIcon(g, 8, 0, this.screenHeight / 2 +
                                    10 - (this.animFrame << 1));
                }
            }
        }
    }

    /**
     * Draws a rounded speech bubble 7 px per character wide and 30 px high, centred on x, with a
     * tail below its bottom edge at y + 30. The last line repaints the tail's top edge white so
     * the tail blends into the bubble.
     */
    private static void drawBubble(Graphics g, String text, int x, int y, int type) {
        byte[] buffer = new byte[text.length()];
        TextRenderer.encode(text, buffer);
        g.setColor(16777215);
        g.fillRoundRect(x - text.length() * 7 / 2, y, text.length() * 7, 30, 20, 20);
        g.setColor(0);
        g.drawRoundRect(x - text.length() * 7 / 2, y, text.length() * 7, 30, 20, 20);
        TextRenderer.drawCentered(g, buffer, 0, text.length(), (byte) 0, 2,
                x, y + 3);
        g.setColor(16777215);
        g.fillTriangle(x - 5, y + 90 - 60, x + 5, y + 90 - 60, x - 5 - 5, y + 90 - 60 + 10);
        g.setColor(0);
        g.drawLine(x - 5, y + 90 - 60, x - 5 - 5, y + 90 - 60 + 10);
        g.drawLine(x + 5, y + 90 - 60, x - 5 - 5, y + 90 - 60 + 10);
        g.setColor(16777215);
        g.drawLine(x + 5, y + 90 - 60 - 1, x - 5, y + 90 - 60 - 1);
    }

    /**
     * Shows seatStatus bubbles. The side seats are shifted by half an estimated text width so
     * their bubbles stay on screen; for a 10-character status on a 240 px screen the right bubble
     * centres at 240 - 30 - 5 = 205.
     */
    private void drawStatusBubbles(Graphics g) {
        for (int seat = 0; seat < 4; seat++) {
            if (this.seatMap[seat] >= 0 && this.seatStatus[seat].length() > 0) {
                switch (this.seatMap[seat]) {
                    case 0:
                        drawBubble(g, this.seatStatus[seat], this.screenWidth / 2, this.screenHeight - 90, 2);
                        break;
                    case 1:
                        drawBubble(g, this.seatStatus[seat],
                                this.screenWidth - (this.seatStatus[seat].length() * 6 / 2) - 5,
                                this.screenHeight / 2 - 30, 2);
                        break;
                    case 2:
                        drawBubble(g, this.seatStatus[seat], this.screenWidth / 2, 20, 2);
                        break;
                    case 3:
                        drawBubble(g, this.seatStatus[seat],
                                (this.seatStatus[seat].length() * 6 / 2) + 5,
                                this.screenHeight / 2 - 30, 2);
                }
            }
        }
    }

    /**
     * Draws the right and left seats' eaten cards beside them, using the same 16 px vertical steps
     * as drawSideMelds. On the left, a seat with an empty pile has its eaten cards pushed 37 px
     * off the left edge.
     */
    private void drawSideDiscards(Graphics g) {
        for (int seat = 0; seat < 4; seat++) {
            if (this.seatMap[seat] > 0) {
                switch (this.seatMap[seat]) {
                    case 1:
                        for (int idx = this.discardCounts[seat] - 1;
                             idx >= 0; idx--) {
                            int x = this.screenWidth +
                                    this.cardWidth * 3 / 4 - this.cardWidth;
                            int y =
                                    this.screenHeight / 2 + (this.discardCounts[seat] * this.cardWidth / 3 + this.cardHeight * 3 / 4) /
                                            2 - idx * this.cardWidth / 3 -
                                            this.cardHeight;
                            this.drawCard(g,
                                    this.discardCards[seat][idx], x,
                                    y);
                        }
                        break;
                    case 3:
                        for (int idx = this.discardCounts[seat] - 1;
                             idx >= 0; idx--) {
                            int x;
                            if (this.seatCardCounts[seat] > 0)
                                x = 0;
                            else
                                x = -this.cardWidth * 3 / 4;
                            int y =
                                    this.screenHeight / 2 + (this.discardCounts[seat] * this.cardWidth / 3 + this.cardHeight * 3 / 4) /
                                            2 - idx * this.cardWidth / 3 -
                                            this.cardHeight;
                            this.drawCard(g,
                                    this.discardCards[seat][idx], x,
                                    y);
                        }
                }
            }
        }
    }

    /**
     * The top seat's eaten cards share the top strip with its melds and its discards, so they are
     * drawn there only while it has fewer than 4 discards and no melds on the table.
     */
    private void drawTopDiscards(Graphics g) {
        for (int seat = 0; seat < 4; seat++) {
            if (this.seatMap[seat] == 2 && this.seatCardCounts[seat] < 4 &&
                    this.meldCounts[seat] == 0) {
                for (int idx = this.discardCounts[seat] - 1; idx >= 0;
                     idx--) {
                    int x = this.screenWidth / 2 -
                            (this.discardCounts[seat] * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * idx;
                    int y = 0 - this.cardHeight / 3;
                    this.drawCard(g, this.discardCards[seat][idx], x,
                            y);
                }
            }
        }
    }

    /**
     * Draws the two menu rows stacked above the bottom bar, at screenHeight - 60 and screenHeight
     * - 40. The highlighted row uses menuSelectedImage and font style 2, the other menuImage and
     * style 3.
     */
    private void drawMenu(Graphics g) {
        String[] menuItems = new String[]{"Rời bàn", "Hộp thư & Bạn bè"};
        int menuCount = menuItems.length;
        byte[] buffer = new byte[20];
        for (int i = 0; i < menuCount; i++) {
            int fontType = 3;
            if (i == this.menuSelection) {
                g.drawImage(this.menuSelectedImage, 0,
                        this.screenHeight - 20 -
                                menuCount * 20 + i * 20,
                        Graphics.TOP | Graphics.LEFT);
                fontType = 2;
            } else {
                g.drawImage(this.menuImage, 0, this.screenHeight - 20 -
                        menuCount * 20 + i * 20, Graphics.TOP | Graphics.LEFT);
            }
            TextRenderer.encode(menuItems[i], buffer);
            TextRenderer.drawCentered(g, buffer, 0, menuItems[i].length(), (byte)
                            0, fontType, 2 + 50, this.screenHeight - 20 -
                            menuCount * 20 + i * 20);
        }
    }

    /**
     * Floats a seat's money change near its position, moving up one pixel per winAnimFrame. A seat
     * that has left (seatMap -1) still gets a position, worked out as if there were four seats:
     * seat 1 with yourID 3 gives 1 + 4 - 3 = 2, the top.
     */
    private void drawMoneyFloat(Graphics g, int seatIdx, int amount) {
        int position;
        if (this.seatMap[seatIdx] < 0) {
            if (seatIdx >= this.app.yourID)
                position = seatIdx - this.app.yourID;
            else
                position = seatIdx + 4 - this.app.yourID;
        } else {
            position = this.seatMap[seatIdx];
        }
        switch (position) {
            case 0:
                this.drawNumber(g, amount, this.screenWidth / 2,
                        this.screenHeight - this.cardHeight -
                                this.winAnimFrame);
                break;
            case 1:
                this.drawNumber(g, amount, this.screenWidth - 50,
                        this.screenHeight / 2 - this.winAnimFrame);
                break;
            case 2:
                this.drawNumber(g, amount, this.screenWidth / 2,
                        this.cardHeight - this.winAnimFrame);
                break;
            case 3:
                this.drawNumber(g, amount, 2 + 48,
                        this.screenHeight / 2 - this.winAnimFrame);
        }
    }

    /**
     * State 17 markers: kickedSeat gets icon 7 and otherSeat icon 8, both rising with animFrame.
     */
    private void drawWinMarkers(Graphics g) {
        g.setColor(16748544);
        g.setFont(Font.getFont(0, 1, Font.SIZE_LARGE));
        for (int seat = 0; seat < 4; seat++) {
            if (this.seatMap[seat] >= 0) {
                switch (this.seatMap[seat]) {
                    case 0:
                        if (this.kickedSeat == seat)
                            this.drawRankIcon(g, 7, this.screenWidth / 2 - 45,
                                    this.screenHeight -
                                            20 - (this.animFrame << 1));
                        if (this.otherSeat == seat)
                            this.drawRankIcon(g, 8, this.screenWidth / 2 - 45,
                                    this.screenHeight -
                                            20 - (this.animFrame << 1));
                        break;
                    case 1:
                        if (this.kickedSeat == seat)
                            this.drawRankIcon(g, 7, this.screenWidth - 45 -
                                    45, this.screenHeight / 2 +
                                    10 - (this.animFrame << 1));
                        if (this.otherSeat == seat)
                            this.drawRankIcon(g, 8, this.screenWidth - 45 -
                                    45, this.screenHeight / 2 +
                                    10 - (this.animFrame << 1));
                        break;
                    case 2:
                        if (this.kickedSeat == seat)
                            this.drawRankIcon(g, 7, this.screenWidth / 2 - 45,
                                    60 - (this.animFrame << 1));
                        if (this.otherSeat == seat)
                            this.drawRankIcon(g, 8, this.screenWidth / 2 - 45,
                                    60 - (this.animFrame << 1));
                        break;
                    case 3:
                        if (this.kickedSeat == seat)
                            this.drawRankIcon(g, 7, 0,
                                    this.screenHeight / 2 +
                                            10 - (this.animFrame << 1));
                        if (this.otherSeat == seat)
                            this.drawRankIcon(g, 8, 0,
                                    this.screenHeight / 2 +
                                            10 - (this.animFrame << 1));
                }
            }
        }
    }

    /**
     * Draws each seat's current chat line in a bubble with a tail. The bubble is sized from the
     * text and wrapped to lines of at most 15 characters; the text is laid out twice, once to
     * count lines and once to draw them. A message of 20 characters with a space at index 12
     * splits into 12 and 7 characters, giving lineCount 2 and a bubble 2 * 15 + 10 = 40 px high.
     */
    private void drawChatBubbles(Graphics g) {
        int seat = 0;
        while (true) {
            if (seat >= 4)
                return;
            if (this.chatMessages[seat].length() > 0) {
                byte[] buffer;
                // Rough height for placing the bubble, assuming 10 characters per line; the drawn
                // height comes from the real wrapped line count further down.
                int estHeight = ((this.chatMessages[seat].length() - 1) / 10 + 1) * 15 + 10;
                int bubbleWidth = 100;
                String text = this.chatMessages[seat];
                // Short texts get 8 px per character, so "hello" gets a 40 px wide bubble; widths
                // stay between 30 and 100.
                if (text.length() < 15)
                    bubbleWidth = text.length() << 3;
                if (bubbleWidth < 30)
                    bubbleWidth = 30;
                int lineCount = 0;
                String line = "";
                buffer = new byte[30];
                int bubbleX = 0;
                int bubbleY = 0;
                switch (this.seatMap[seat]) {
                    case 0:
                        bubbleX = this.screenWidth / 2 + 60;
                        // The three time-warning texts for this player are raised another 50 px so
                        // they clear the hand and the tip line.
                        if (this.chatMessages[seat].compareTo("Hãy đánh bài nếu không sẽ bị mất lượt") == 0) {
                            bubbleY = this.screenHeight - estHeight - 30 - 50;
                        } else if (this.chatMessages[seat].compareTo("Sắp hết thời gian hãy hạ phỏm") == 0) {
                            bubbleY = this.screenHeight - estHeight - 30 - 50;
                        } else if (this.chatMessages[seat].compareTo("Sắp hết thời gian hãy bốc bài") == 0) {
                            bubbleY = this.screenHeight - estHeight - 30 - 50;
                        } else {
                            bubbleY = this.screenHeight - estHeight - 30;
                        }
                        break;
                    case 1:
                        bubbleX = this.screenWidth - bubbleWidth / 2 - 10;
                        bubbleY = this.screenHeight / 2 - estHeight - 70;
                        break;
                    case 2:
                        bubbleX = this.screenWidth / 2 - 40;
                        bubbleY = estHeight + 10;
                        break;
                    case 3:
                        bubbleX = 10 + bubbleWidth / 2;
                        bubbleY = this.screenHeight / 2 - estHeight - 20 + 40;
                }
                // count the wrapped lines first to size the bubble
                String rest = text;
                // Wrapping breaks at the last space found between index 15 and index 6; with no
                // space there it cuts hard at 15 characters.
                while (rest.length() > 0) {
                    if (rest.length() > 15) {
                        boolean found = false;

                        for (int pos = 15; pos > 5; pos--) {
                            if (rest.charAt(pos) == ' ') {
                                rest = rest.substring(pos + 1);
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            rest = rest.substring(15);
                        }
                    } else {
                        line = text;
                        rest = "";
                    }
                    lineCount++;
                }
                // 15 px per line plus 10 px padding.
                int bubbleHeight = lineCount * 15 + 10;
                g.setColor(16777215);
                g.fillRoundRect(bubbleX - bubbleWidth / 2, bubbleY, bubbleWidth, bubbleHeight, 20, 20);
                g.setColor(0);
                g.drawRoundRect(bubbleX - bubbleWidth / 2, bubbleY, bubbleWidth, bubbleHeight, 20, 20);
                g.setColor(16777215);
                // The tail is a small triangle under the bottom edge just left of centre, outlined
                // on its two slanted sides only.
                g.fillTriangle(bubbleX - 5 + 2, bubbleY + bubbleHeight, bubbleX + 10 - 3, bubbleY + bubbleHeight, bubbleX - 10 + 5, bubbleY + bubbleHeight + 10 - 3);
                g.setColor(0);
                g.drawLine(bubbleX - 5 + 2, bubbleY + bubbleHeight, bubbleX - 10 + 5, bubbleY + bubbleHeight + 10 - 3);
                g.drawLine(bubbleX + 10 - 3, bubbleY + bubbleHeight, bubbleX - 10 + 5, bubbleY + bubbleHeight + 10 - 3);
                int row = 0;
                while (text.length() > 0) {
                    if (text.length() > 15) {
                        boolean found = false;
                        for (int pos = 15; pos > 5; pos--) {
                            if (text.charAt(pos) == ' ') {
                                line = text.substring(0, pos);
                                text = text.substring(pos + 1);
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
                    TextRenderer.encode(line, buffer);
                    TextRenderer.drawCentered(g, buffer, 0, line.length(), (byte) 0, 10, bubbleX, bubbleY + row * 15 + 1);
                    row++;
                }
            }
            seat++;
        }
    }

    /**
     * Draws the friends and mailbox panel over the table. The clip is set to the panel's rectangle
     * before drawing. Tab 0 lists friends with their online icons, and the other tabs show one
     * conversation each.
     */
    private void drawFriendsPanel(Graphics g) {
        g.setClip(20, 20, this.screenWidth - 40, this.screenHeight - 40);
        g.setColor(7407881);
        g.fillRoundRect(20, 20, this.screenWidth - 40, this.screenHeight - 40, 15, 15);
        g.setColor(0);
        g.drawRoundRect(20, 20, this.screenWidth - 40, this.screenHeight - 40, 15, 15);
        g.setColor(9044739);
        g.fillRoundRect(20 + 2, 20 + 2, this.screenWidth - 40 - 4, this.screenHeight - 40 - 4, 15, 15);
        g.setColor(9044739);
        g.drawRoundRect(20 + 2, 20 + 2, this.screenWidth - 40 - 4, this.screenHeight - 40 - 4, 15, 15);
        g.setColor(14806183);
        g.fillRoundRect(20 + 6, 20 + 30, this.screenWidth - 40 - 12, this.screenHeight - 78, 15, 15);
        g.setColor(0);
        g.drawRoundRect(20 + 6, 20 + 30, this.screenWidth - 40 - 12, this.screenHeight - 78, 15, 15);
        byte[] buffer = new byte[50];
        int fontType;
        // Tabs 0 to sumUserSend are shown, visibleUsers at a time from userScroll; each is 40 px
        // wide.
        for (int user = this.userScroll; user < this.userScroll + this.visibleUsers && user <= this.app.sumUserSend; user++) {
            if (this.selectedUser == user) {
                g.setColor(16645048);
                g.fillRoundRect(20 + 10 + (user - this.userScroll) * 40, 20 + 18, 40, 17, 7, 7);
                g.setColor(0);
                g.drawRoundRect(20 + 10 + (user - this.userScroll) * 40, 20 + 18, 40, 17, 7, 7);
                g.setColor(16645048);
                g.fillRect(20 + 10 + (user - this.userScroll) * 40 + 1, 20 + 18 + 8, 40 - 2, 10);
            } else {
                g.setColor(12239942);
                g.fillRoundRect(20 + 10 + (user - this.userScroll) * 40, 20 + 18, 40, 17, 7, 7);
                g.setColor(0);
                g.drawRoundRect(20 + 10 + (user - this.userScroll) * 40, 20 + 18, 40, 17, 7, 7);
            }
            String tabName;
            if (user == 0)
                tabName = "Bạn..";
            else
                tabName = this.app.userSend[user - 1];
            // Tab labels are cut to five characters to fit the 40 px tab.
            if (tabName.length() > 5)
                tabName = tabName.substring(0, 5);
            byte[] tabBytes = new byte[tabName.length()];
            TextRenderer.encode(tabName, tabBytes);
            TextRenderer.drawCentered(g, tabBytes, 0, tabName.length(), (byte) 0, 7, 20 +
                    10 + (user - this.userScroll) * 40 + 20, 20 + 18);
        }
        if (this.selectedUser == 0) {
            // Friend rows are 20 px apart starting under the tabs; the selected row gets a filled
            // bar behind it.
            for (int friend = this.friendScroll; friend < this.friendScroll + this.visibleFriends && friend < this.app.sumFriends;
                    friend++) {
                if (friend == this.selectedFriend) {
                    g.setColor(9044739);
                    g.fillRect(20 + 10 + 1,
                            20 + 38 + 2 +
                                    (friend - this.friendScroll) * 20,
                            this.screenWidth - 62,
                            16);
                }
                String friendName = this.app.listFriends[friend];
                byte[] nameBytes = new byte[20];
                TextRenderer.encode(friendName, nameBytes);
                fontType = 4;
                // A value of 1 in isplayFriend draws the name in style 2 with the online icon,
                // anything else in style 4 with the offline icon.
                if (this.app.isplayFriend[friend] == 1)
                    fontType = 2;
                TextRenderer.drawText(g, nameBytes, 0, friendName.length(), (byte) 0,
                        fontType, 60,
                        55 + (friend - this.friendScroll) * 20 + 6);
                if (fontType == 2) {
                    g.drawImage(this.onlineImage, 35,
                            55 + (friend - this.friendScroll) * 20 + 9,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.offlineImage, 35,
                            55 + (friend - this.friendScroll) * 20 + 9,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (this.selectedUser == 0)
            return;
        // The offset is recomputed on every paint to show the newest visibleMessages lines: 25
        // messages with 14 visible start at index 11, fewer than 14 start at 0.
        this.messageOffset[this.selectedUser - 1] = this.app.sumMessage[this.selectedUser - 1] - this.visibleMessages;
        if (this.messageOffset[this.selectedUser - 1] < 0)
            this.messageOffset[this.selectedUser - 1] = 0;

        for (int idx = this.messageOffset[this.selectedUser - 1];
             idx < this.messageOffset[this.selectedUser - 1] + this.visibleMessages; idx++) {
            if (idx >= this.app.sumMessage[this.selectedUser - 1])
                return;
            String msg = this.app.message[this.selectedUser - 1][idx];
            // messages starting with '|' were sent by this player
            if (msg.charAt(0) == '|') {
                fontType = 6;
                msg = msg.substring(1);
            } else {
                fontType = 7;
            }
            TextRenderer.encode(msg, buffer);
            TextRenderer.drawText(g, buffer, 0, msg.length(), (byte) 0, fontType, 20 + 15, 20 + 35 + (idx - this.messageOffset[this.selectedUser - 1]) * 15);
        }
    }

    /**
     * Draws the screen border from border1Image pieces. A centre piece sits at the top, 25 px edge
     * tiles run out to both sides, and the top corners are 20 by 30 with the right one mirrored.
     * The bottom has a 62 px centre piece with tiles and rotated corners. 3 by 8 tiles run down
     * both sides between the corners.
     */
    private void drawFrame(Graphics g) {
        g.drawImage(this.border2Image, this.screenWidth / 2 - this.border2Image.getWidth() / 2, 0, Graphics.TOP | Graphics.LEFT);
        for (int x = this.screenWidth / 2 - this.border2Image.getWidth() / 2; x > 0; x -= 25)
            g.drawRegion(this.border1Image, 155, 0, 25, 8, Sprite.TRANS_NONE, x - 25, 0, Graphics.TOP | Graphics.LEFT);

        for (int x = this.screenWidth / 2 + this.border2Image.getWidth() / 2; x < this.screenWidth; x += 25)
            g.drawRegion(this.border1Image, 155, 0, 25, 8, Sprite.TRANS_NONE, x, 0, Graphics.TOP | Graphics.LEFT);

        g.drawRegion(this.border1Image, 0, 0, 20, 30, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(this.border1Image, 0, 0, 20, 30, Sprite.TRANS_MIRROR, this.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawRegion(this.border1Image, 227, 0, 62, 8, Sprite.TRANS_NONE, this.screenWidth / 2 - 31, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

        for (int x = this.screenWidth / 2 - 31; x > 0; x -= 25)
            g.drawRegion(this.border1Image, 155, 0, 25, 8, Sprite.TRANS_NONE, x - 25, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

        for (int x = this.screenWidth / 2 + 31; x < this.screenWidth; x += 25)
            g.drawRegion(this.border1Image, 155, 0, 25, 8, Sprite.TRANS_NONE, x, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

        g.drawRegion(this.border1Image, 0, 0, 20, 30, Sprite.TRANS_MIRROR_ROT180, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(this.border1Image, 0, 0, 20, 30, Sprite.TRANS_ROT180, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

        for (int y = 30; y + 8 < this.screenHeight - 30; y += 8) {
            g.drawRegion(this.border1Image, 20 + 280, 0, 3, 8, Sprite.TRANS_NONE, 0, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(this.border1Image, 20 + 280, 0, 3, 8, Sprite.TRANS_NONE, this.screenWidth, y, Graphics.TOP | Graphics.RIGHT);
        }

        g.drawRegion(this.border1Image, 20 + 280, 0, 3, 8, Sprite.TRANS_NONE, 0, this.screenHeight - 30, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(this.border1Image, 20 + 280, 0, 3, 8, Sprite.TRANS_NONE, this.screenWidth, this.screenHeight - 30, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws the 4 by 3 keypad of 60 by 30 px keys, 240 px wide and centred, with its bottom
     * keyboardOffset px above the screen bottom. Each key gets its letters centred and its big
     * label 10 px higher.
     */
    private void drawKeyboard(Graphics g) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                g.setColor(4721937);
                g.fillRoundRect(this.screenWidth / 2 - 120 + col * 60,
                        this.screenHeight - this.keyboardOffset - 90 +
                                row * 30, 60, 30, 10, 10);
                g.setColor(0);
                g.drawRoundRect(this.screenWidth / 2 - 120 + col * 60,
                        this.screenHeight - this.keyboardOffset - 90 +
                                row * 30, 60, 30, 10, 10);
                TextRenderer.encode(this.keyLabels[row * 4 + col], this.textBuffer);
                TextRenderer.drawCentered(g, this.textBuffer, 0,
                        this.keyLabels[row * 4 + col].length(), (byte) 0,
                        9, this.screenWidth / 2 - 120 + col * 60 + 30,
                        this.screenHeight - this.keyboardOffset - 90 + row * 30 + 15);
                TextRenderer.encode(this.keyNumbers[row * 4 + col], this.textBuffer);
                TextRenderer.drawCentered(g, this.textBuffer, 0,
                        this.keyNumbers[row * 4 + col].length(), (byte) 0,
                        2, this.screenWidth / 2 - 120 + col * 60 + 30, this.screenHeight - this.keyboardOffset - 90 + row * 30 + 5);
            }
        }
    }

    /**
     * Draws number with sprite digits right to left, ending near x + 26, then a sign glyph to the
     * left. 350 puts 0 at x + 26, 5 at x + 11, 3 at x - 4 and the plus glyph at x - 19. Negative
     * numbers are drawn by absolute value with the minus glyph, and 0 draws nothing.
     */
    private void drawNumber(Graphics g, int number, int x, int y) {
        if (number == 0)
            return;
        x += 26;
        this.digitIndex = 0;
        this.numberValue = number;
        if (number < 0)
            number = -number;
        while (number > 0) {
            this.digit = number % 10;
            g.drawRegion(this.numberImage, 0, 13 * this.digit, 15, 13, Sprite.TRANS_NONE, x - this.digitIndex * 15, y, Graphics.BOTTOM | Graphics.LEFT);
            this.digitIndex++;
            number /= 10;
        }
        // sign glyph: '+' for gains, '-' for losses
        if (this.numberValue > 0)
            g.drawRegion(this.numberImage, 0, 13 * 10, 15, 13, Sprite.TRANS_NONE, x -
                    this.digitIndex * 15, y, Graphics.BOTTOM | Graphics.LEFT);
        else
            g.drawRegion(this.numberImage, 0, 13 * 11, 15, 13, Sprite.TRANS_NONE, x -
                    this.digitIndex * 15, y, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Paints the whole table in layers: background, clock and turn arrow, countdown, piles and
     * melds, the hand, flying cards, avatars, names and chat. Then come the end-screen badges,
     * timer flashes, the border, soft-key labels, money, input fields, menu, status bubbles, money
     * floats, the mail count, the panel, keypad, dialogs and the top scrolling line. Later layers
     * cover earlier ones, so the order decides what stays visible.
     */
    protected final void paint(Graphics graphics) {
        graphics.setColor(0x00000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // Nền
        for (int edgeWidth = bgEdgeImage.getWidth();
             edgeWidth < screenWidth;
             edgeWidth += bgTileImage.getWidth()) {

            // Background tiles start after the width and height of the edge image and fill the
            // inside; the edge image is then drawn along all four borders over them.
            for (int edgeHeight = bgEdgeImage.getHeight();
                 edgeHeight < screenHeight;
                 edgeHeight += bgTileImage.getHeight()) {

                graphics.drawImage(bgTileImage, edgeWidth, edgeHeight,
                        Graphics.TOP | Graphics.LEFT);
            }
        }

        for (int dY = 0; dY < screenHeight; dY += bgEdgeImage.getHeight()) {
            graphics.drawImage(bgEdgeImage, 0, dY, Graphics.TOP | Graphics.LEFT);
            // Anchoring to RIGHT and BOTTOM puts the second copy flush with the far edge whatever
            // the screen size.
            graphics.drawImage(bgEdgeImage, screenWidth, dY,
                    Graphics.TOP | Graphics.RIGHT);
        }

        for (int dX = 0; dX < screenWidth; dX += bgEdgeImage.getWidth()) {
            graphics.drawImage(bgEdgeImage, dX, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(bgEdgeImage, dX, screenHeight,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        // Vẽ đồng hồ
        graphics.drawImage(clockImage,
                screenWidth / 2 - clockImage.getWidth() / 2,
                screenHeight / 2 - clockImage.getHeight() / 2,
                Graphics.TOP | Graphics.LEFT);

        // Animation lượt đi
        if (blinkTick % 2 == 1) {
            // The arrow points toward the seat in currentTurn; each position uses its own 3 by 6
            // or 6 by 3 piece of turnArrowImage placed on the clock's rim.
            switch (seatMap[currentTurn]) {
                case 0:
                    graphics.drawRegion(turnArrowImage, 15, 0, 3, 6,
                            Sprite.TRANS_NONE,
                            screenWidth / 2 - 1,
                            screenHeight / 2 + clockImage.getHeight() / 2 - 1,
                            Graphics.BOTTOM | Graphics.LEFT);
                    break;
                case 1:
                    graphics.drawRegion(turnArrowImage, 0, 0, 6, 3,
                            Sprite.TRANS_NONE,
                            screenWidth / 2 + clockImage.getWidth() / 2 - 1,
                            screenHeight / 2 - 1,
                            Graphics.TOP | Graphics.RIGHT);
                    break;
                case 2:
                    graphics.drawRegion(turnArrowImage, 12, 0, 3, 6,
                            Sprite.TRANS_NONE,
                            screenWidth / 2 - 1,
                            screenHeight / 2 - clockImage.getHeight() / 2 + 2,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    graphics.drawRegion(turnArrowImage, 6, 0, 6, 3,
                            Sprite.TRANS_NONE,
                            screenWidth / 2 - clockImage.getWidth() / 2 + 2,
                            screenHeight / 2 - 1,
                            Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }

        if (this.state != 1) {
            if (this.state != 14 && this.state != 16 && this.state != 17) {
                // The countdown shows (60 - blinkCounter) / 2 seconds, so a fresh turn shows 30.
                // After 40 ticks the colour changes and the number is drawn only on even ticks, so
                // it blinks; after 50 it changes colour again, and past 60 it disappears.
                if (this.blinkCounter <= 60) {
                    if (this.blinkCounter > 50)
                        graphics.setColor(16776960);
                    else if (this.blinkCounter > 40)
                        graphics.setColor(65535);
                    else
                        graphics.setColor(16777215);
                    Font font = Font.getFont(0, 1,
                            0);
                    graphics.setFont(font);
                    if (this.blinkCounter > 40 && this.blinkCounter %
                            2 == 0 || this.blinkCounter <= 40)
                        graphics.drawString(
                                new StringBuffer().append("").append(
                                        (60 -
                                                this.blinkCounter) /
                                                2).toString(),
                                this.screenWidth / 2,
                                this.screenHeight / 2 +
                                        font.getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
                }
            }
        }
        // Eaten cards at the sides are hidden on the end screens, where seats show their revealed
        // cards instead.
        if (this.state != 14 && this.state != 16 && this.state != 17)
            this.drawSideDiscards(graphics);

        if (this.state != 14) {
            this.drawSideMelds(graphics);
            this.drawSeatCards(graphics);
            this.drawMelds(graphics);
        }
        // The hand is hidden until the SC deal message sets dealing.
        if (this.dealing)
            this.drawHandCards(graphics);

        if (this.state != 14 && this.state != 16 && this.state != 17)
            this.drawTopDiscards(graphics);

        this.drawCardGroups(graphics);
        if (this.state == 14)
            this.drawDiscards(graphics);

        // State 7: the discard in flight lives in the slot just past the seat's pile count and is
        // drawn at animX, animY until run() adds it to the pile.
        if (this.state == 7)
            this.drawCard(graphics, this.seatCards[this.currentTurn][this.seatCardCounts[this.currentTurn]],
                    this.animX, this.animY);

        // State 10: the eaten card is still in the loser's array one past its reduced count and is
        // drawn at the moving target point.
        if (this.state == 10)
            this.drawCard(graphics, this.seatCards[this.lastSeat][this.seatCardCounts[this.lastSeat]],
                    this.animTargetX, this.animTargetY);

        this.drawAvatars(graphics);
        this.drawNames(graphics);
        this.drawChatBubbles(graphics);
        if (this.state == 14)
            this.drawSeatBadges(graphics);

        if (this.state == 16)
            this.drawTurnMarkers(graphics);

        if (this.state == 17)
            this.drawWinMarkers(graphics);

        // timerImage has four rows; the previous seat flashes between rows 2 and 3 and the current
        // seat between rows 0 and 1. The flash sits beside the clock on the side of each seat.
        if (this.highlightFrame >= 0) {
            if (this.lastSeat >= 0)
                switch (this.seatMap[this.lastSeat]) {
                    case 0:
                        graphics.drawRegion(this.timerImage, 0,
                                this.timerImage.getHeight() * (this.highlightFrame + 2) / 4, this.timerImage.getWidth(), this.timerImage.getHeight() / 4, Sprite.TRANS_NONE, this.screenWidth / 2 - 20, this.screenHeight / 2 + this.cardHeight / 3, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        graphics.drawRegion(this.timerImage, 0,
                                this.timerImage.getHeight() * (this.highlightFrame + 2) / 4, this.timerImage.getWidth(), this.timerImage.getHeight() / 4, Sprite.TRANS_NONE, this.screenWidth / 2 + this.cardWidth / 2, this.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.drawRegion(this.timerImage, 0,
                                this.timerImage.getHeight() * (this.highlightFrame + 2) / 4, this.timerImage.getWidth(), this.timerImage.getHeight() / 4, Sprite.TRANS_NONE, this.screenWidth / 2 - 20, this.cardHeight, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        graphics.drawRegion(this.timerImage, 0,
                                this.timerImage.getHeight() * (this.highlightFrame + 2) / 4, this.timerImage.getWidth(), this.timerImage.getHeight() / 4, Sprite.TRANS_NONE, this.screenWidth / 2 - this.cardWidth / 2 - 40, this.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
                }

            switch (this.seatMap[this.currentTurn]) {
                case 0:
                    graphics.drawRegion(this.timerImage, 0,
                            this.timerImage.getHeight() * this.highlightFrame / 4, this.timerImage.getWidth(), this.timerImage.getHeight() / 4, Sprite.TRANS_NONE, this.screenWidth / 2 - 20, this.screenHeight / 2 + this.cardHeight / 3, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    graphics.drawRegion(this.timerImage, 0,
                            this.timerImage.getHeight() * this.highlightFrame / 4, this.timerImage.getWidth(), this.timerImage.getHeight() / 4, Sprite.TRANS_NONE, this.screenWidth / 2 + this.cardWidth / 2, this.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.drawRegion(this.timerImage, 0,
                            this.timerImage.getHeight() * this.highlightFrame / 4, this.timerImage.getWidth(), this.timerImage.getHeight() / 4, Sprite.TRANS_NONE, this.screenWidth / 2 - 20, this.cardHeight, Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    graphics.drawRegion(this.timerImage, 0,
                            this.timerImage.getHeight() * this.highlightFrame / 4, this.timerImage.getWidth(), this.timerImage.getHeight() / 4, Sprite.TRANS_NONE, this.screenWidth / 2 - this.cardWidth / 2 - 40, this.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The border is drawn after the table so cards that reach the screen edge stay under it.
        this.drawFrame(graphics);
        byte[] labelBytes = new byte[20];
        // Bottom bar labels by priority: the open conversation, then the friends panel, then a
        // chat being typed, then the end screens, and otherwise Menu with labels that depend on
        // the state. The left, centre and right labels sit over the touch zones that
        // pointerPressed maps to the two soft keys and fire.
        if (this.messageMode) {
            String labelXoa = "Xóa";
            TextRenderer.encode(labelXoa, labelBytes);
            TextRenderer.drawText(graphics, labelBytes, 0, labelXoa.length(), (byte) 0, 9, this.screenWidth - 5 - 20, this.screenHeight - 20);
            String labelGui = "Gửi";
            TextRenderer.encode(labelGui, labelBytes);
            TextRenderer.drawCentered(graphics, labelBytes, 0, labelGui.length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
            String labelDong = "Đóng";
            TextRenderer.encode(labelDong, labelBytes);
            TextRenderer.drawText(graphics, labelBytes, 0, labelDong.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        } else if (this.friendsVisible) {
            String labelDong1 = "Đóng";
            TextRenderer.encode(labelDong1, labelBytes);
            TextRenderer.drawText(graphics, labelBytes, 0, labelDong1.length(), (byte) 0, 9, this.screenWidth - 5 - 30, this.screenHeight - 20);
            String labelGui1 = "Gửi";
            TextRenderer.encode(labelGui1, labelBytes);
            TextRenderer.drawCentered(graphics, labelBytes, 0, labelGui1.length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
            String labelCapNhat = "Cập nhật";
            TextRenderer.encode(labelCapNhat, labelBytes);
            TextRenderer.drawText(graphics, labelBytes, 0, labelCapNhat.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        } else if (this.chatInputWidth > 0) {
            String labelXoa1 = "Xóa";
            TextRenderer.encode(labelXoa1, labelBytes);
            TextRenderer.drawText(graphics, labelBytes, 0, labelXoa1.length(), (byte) 0, 9, this.screenWidth - 5 - 20, this.screenHeight - 20);
            String labelGui2 = "Gửi";
            TextRenderer.encode(labelGui2, labelBytes);
            TextRenderer.drawCentered(graphics, labelBytes, 0, labelGui2.length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
            String labelBoQua = "Bỏ qua";
            TextRenderer.encode(labelBoQua, labelBytes);
            TextRenderer.drawText(graphics, labelBytes, 0, labelBoQua.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        } else if (this.state == 14 || this.state == 16 || this.state == 17) {
            String labelTiepTuc = "Tiếp tục";
            TextRenderer.encode(labelTiepTuc, labelBytes);
            TextRenderer.drawCentered(graphics, labelBytes, 0, labelTiepTuc.length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
        } else {
            String labelMenu = "Menu";
            TextRenderer.encode(labelMenu, labelBytes);
            TextRenderer.drawText(graphics, labelBytes, 0, labelMenu.length(), (byte) 0, 9, 0 + 5, this.screenHeight - 20);
            if (this.menuSelection >= 0) {
                String labelDong2 = "Đóng";
                TextRenderer.encode(labelDong2, labelBytes);
                TextRenderer.drawText(graphics, labelBytes, 0, labelDong2.length(), (byte) 0, 9, this.screenWidth - 5 - 30, this.screenHeight - 20);
            } else {
                if (this.state == 6) {
                    String labelDanh = "Đánh";
                    TextRenderer.encode(labelDanh, labelBytes);
                    TextRenderer.drawCentered(graphics, labelBytes, 0, labelDanh.length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
                }

                if (this.state == 8) {
                    String labelAn = "Ăn bài";
                    TextRenderer.encode(labelAn, labelBytes);
                    TextRenderer.drawCentered(graphics, labelBytes, 0, labelAn.length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
                    String labelBoc = "Bốc";
                    TextRenderer.encode(labelBoc, labelBytes);
                    TextRenderer.drawText(graphics, labelBytes, 0, labelBoc.length(), (byte) 0, 9, this.screenWidth - 5 - 20, this.screenHeight - 20);
                }

                if (this.state == 11) {
                    String labelPhom = "Hạ Phỏm";
                    TextRenderer.encode(labelPhom, labelBytes);
                    TextRenderer.drawCentered(graphics, labelBytes, 0, labelPhom.length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
                }

                switch (this.state) {
                    case 2:
                    case 4:
                    case 9:
                    case 12:
                    case 13:
                    case 15:
                    case 18:
                        String labelCho = "Xin chờ...";
                        TextRenderer.encode(labelCho, labelBytes);
                        TextRenderer.drawCentered(graphics, labelBytes, 0, labelCho.length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
                }
            }
        }
        // This player's money, centred at the top.
        String moneyText = new StringBuffer().append("").append(this.app.money).toString();
        byte[] moneyBytes = new byte[moneyText.length()];
        TextRenderer.encode(moneyText, moneyBytes);
        TextRenderer.drawCentered(graphics, moneyBytes, 0, moneyText.length(), (byte) 0, 2, this.screenWidth / 2, 0);
        // The chat input line is drawn only while text is typed and the panel is closed; the
        // cursor sits chatInputWidth px after the text start.
        if (this.chatInput.length() > 0 && !this.friendsVisible) {
            graphics.setColor(3211264);
            graphics.fillRoundRect(0 + 5, this.screenHeight - 40, this.screenWidth - 5 - 5, 15, 10, 10);
            graphics.setColor(16777215);
            graphics.drawRoundRect(0 + 5, this.screenHeight - 40, this.screenWidth - 5 - 5, 15, 10, 10);
            graphics.setColor(16777215);
            byte[] inputBytes = new byte[this.chatInput.length()];
            TextRenderer.encode(this.chatInput, inputBytes);
            TextRenderer.drawText(graphics, inputBytes, 0, this.chatInput.length(), (byte) 0, 8, 0 + 5 + 5, this.screenHeight - 40);
            if (this.cursorVisible) {
                graphics.drawLine(0 + 5 + 5 + this.chatInputWidth, this.screenHeight - 40 + 2, 0 + 5 + 5 + this.chatInputWidth, this.screenHeight - 40 + 2 + 10 + 1);
            }
        }
        // State 5: the drawn card flies from the centre, drawn centred on animX, animY by taking
        // off half its size.
        if (this.state == 5) {
            this.drawCard(graphics, this.cardValues[this.cardCount], this.animX - 25, this.animY - 35);
        }
        if (this.menuSelection >= 0) {
            this.drawMenu(graphics);
        }
        this.drawStatusBubbles(graphics);
        if (this.winAnimFrame >= 0) {
            for (int seat = 0; seat < 4; seat++) {
                if (this.seatWinMoney[seat] != 0) {
                    this.drawMoneyFloat(graphics, seat, this.seatWinMoney[seat]);
                }
            }
        }
        if (this.app.totalMessage > 0) {
            graphics.drawImage(this.app.messageImage, this.getWidth() - 20, 20, Graphics.TOP | Graphics.RIGHT);
            String countText = new StringBuffer().append("(").append(this.app.totalMessage).append(")").toString();
            byte[] countBytes = new byte[countText.length()];
            TextRenderer.encode(countText, countBytes);
            TextRenderer.drawText(graphics, countBytes, 0, countText.length(), (byte) 0, 8, this.getWidth() - 20 + 2, 20);
        }
        if (this.friendsVisible) {
            this.drawFriendsPanel(graphics);
        }
        if (this.messageMode) {
            graphics.setColor(9044739);
            graphics.fillRoundRect(30, this.screenHeight - 50, this.screenWidth - 60, 15, 7, 7);
            graphics.setColor(462989);
            graphics.drawRoundRect(30, this.screenHeight - 50, this.screenWidth - 60, 15, 7, 7);
            byte[] inputBytes = new byte[this.chatInput.length()];
            TextRenderer.encode(this.chatInput, inputBytes);
            TextRenderer.drawText(graphics, inputBytes, 0, this.chatInput.length(), (byte) 0, 10, 32, this.screenHeight - 50);
            graphics.setColor(16776960);
            if (this.cursorVisible) {
                graphics.drawLine(this.chatInputWidth + 32, this.screenHeight - 50 + 2, this.chatInputWidth + 32, this.screenHeight - 50 + 3 + 10);
            }
        }
        if (this.keyboardVisible) {
            this.drawKeyboard(graphics);
        }
        // State 2 shows a waiting box with the seven-frame loading animation.
        if (this.state == 2) {
            graphics.setColor(7931649);
            graphics.fillRoundRect(this.screenWidth / 2 - 60, this.screenHeight - 50, 120, 45, 10, 10);
            graphics.setColor(16633408);
            graphics.drawRoundRect(this.screenWidth / 2 - 60, this.screenHeight - 50, 120, 45, 10, 10);
            String waitText = "Xin chờ";
            byte[] waitBytes = new byte[waitText.length()];
            TextRenderer.encode(waitText, waitBytes);
            TextRenderer.drawCentered(graphics, waitBytes, 0, waitBytes.length, (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 25);
            graphics.drawRegion(this.loadingImage, this.frameCounter % 7 * this.loadingImage.getWidth() / 7, 0, this.loadingImage.getWidth() / 7, this.loadingImage.getHeight(), Sprite.TRANS_NONE,
                    this.getWidth() / 2 - 8, this.getHeight() - 40, Graphics.TOP | Graphics.LEFT);
        }
        // Devices with touch get a keypad icon at (5, 20), the same rectangle pointerPressed tests
        // to toggle the keypad.
        if (this.hasPointerEvents()) {
            graphics.drawImage(this.keyboardImage, 5, 20, Graphics.TOP | Graphics.LEFT);
        }
        // A notice becomes a dialog with an OK bar. Showing the connection-error text also forces
        // state 3 on each paint, so the game stops offering moves until the player dismisses it
        // and onFire sends them back to login.
        if (this.app.notice.length() > 0) {
            if (this.app.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                this.state = 3;
            }
            graphics.setColor(7931649);
            graphics.fillRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
            graphics.setColor(16037469);
            graphics.drawRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
            String notice = this.app.notice;
            byte[] noticeBytes = new byte[this.app.notice.length()];
            TextRenderer.encode(notice, noticeBytes);
            TextRenderer.drawCentered(graphics, noticeBytes, 0, notice.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 35 - 2);
            graphics.setColor(16777215);
            graphics.fillRect(8, this.screenHeight - 18, this.screenWidth - 15, 13);
            String okText = "OK";
            byte[] okBytes = new byte[okText.length()];
            TextRenderer.encode(okText, okBytes);
            TextRenderer.drawCentered(graphics, okBytes, 0, okText.length(), (byte) 0, 10, this.screenWidth / 2, this.screenHeight - 19 - 2);
        }
        // While the app's notice line has scrolled fewer than 3 times it takes the top line and
        // paint returns early, so the data counter and the tip are not drawn.
        if (this.app.gameNoticeCount < 3) {
            byte[] gameNoticeBytes = new byte[this.app.gameNotice.length()];
            TextRenderer.encode(this.app.gameNotice, gameNoticeBytes);
            TextRenderer.drawText(graphics, gameNoticeBytes, 0, gameNoticeBytes.length, (byte) 0, 9, this.app.gameNoticePos, 5);
            return;
        }
        String sizeText = new StringBuffer().append("").append(this.app.sumKB).append(" KB").toString();
        byte[] sizeBytes = new byte[sizeText.length()];
        TextRenderer.encode(sizeText, sizeBytes);
        TextRenderer.drawText(graphics, sizeBytes, 0, sizeText.length(), (byte) 0, 9, this.screenWidth - 30, 5);
        byte[] tipBytes = new byte[this.tipText.length()];
        TextRenderer.encode(this.tipText, tipBytes);
        TextRenderer.drawText(graphics, tipBytes, 0, this.tipText.length(), (byte) 0, 9, this.tipX, 5);
    }

    /**
     * Every outgoing command goes through here as a '|'-separated string handed to
     * app.writerThread.
     */
    private void sendCommand(String command) {
        this.app.writerThread.send(command);
    }

    /**
     * Exchange sort by suit only (value / 13), carrying cardStates along; cards within one suit
     * are left in no particular rank order, so callers re-sort or run findMelds afterwards.
     */
    private void sortBySuit() {
        for (int i = 0; i < this.cardCount - 1; i++) {
            for (int j = i; j < this.cardCount; j++) {
                if (this.cardValues[i] / 13 > this.cardValues[j] / 13) {
                    int tmp = this.cardValues[i];
                    this.cardValues[i] = this.cardValues[j];
                    this.cardValues[j] = tmp;
                    tmp = this.cardStates[i];
                    this.cardStates[i] = this.cardStates[j];
                    this.cardStates[j] = tmp;
                }
            }
        }
    }

    /**
     * Sorts by rank (value % 13), and by suit within a rank. With cards 27 (rank 1, suit 2), 14
     * (rank 1, suit 1) and 3 (rank 3, suit 0) the result is 14, 27, 3.
     */
    private void sortByRank() {
        for (int i = 0; i < this.cardCount - 1; i++) {
            for (int j = i; j < this.cardCount; j++) {
                int tmp;
                if (this.cardValues[i] % 13 > this.cardValues[j] % 13) {
                    tmp = this.cardValues[i];
                    this.cardValues[i] = this.cardValues[j];
                    this.cardValues[j] = tmp;
                } else if (this.cardValues[i] % 13 ==
                        this.cardValues[j] % 13 &&
                        this.cardValues[i] / 13 >
                                this.cardValues[j] / 13) {
                    tmp = this.cardValues[i];
                    this.cardValues[i] = this.cardValues[j];
                    this.cardValues[j] = tmp;
                    tmp = this.cardStates[i];
                    this.cardStates[i] = this.cardStates[j];
                    this.cardStates[j] = tmp;
                }
            }
        }
    }

    /**
     * Applies the finish message: each occupied seat gets its result code and the cards to reveal,
     * and the seat with code 0 becomes currentTurn and starts the timer flash. Empty seats are
     * left at -1. The badges start at frame 0 and the table moves to state 14.
     */
    private void showFinish() {
        for (int seat = 0; seat < 4; seat++) {
            this.seatState[seat] = -1;
            if (this.seatMap[seat] >= 0) {
                this.seatState[seat] = this.app.checkdata.nameValues[seat];
                this.meldTempCounts[seat] = this.app.checkdata.nameCounts[seat];
                System.arraycopy(this.app.checkdata.nameIds[seat], 0, this.meldTemp[seat], 0, this.meldTempCounts[seat]);
                if (this.seatState[seat] == 0) {
                    this.currentTurn = seat;
                    this.highlightFrame = 0;
                    this.highlightTimer = 0;
                    this.lastSeat = -1;
                }
            }
        }
        this.animFrame = 0;
        this.state = 14;
        this.repaint();
    }

    /**
     * Empties every seat's status bubble.
     */
    private void clearSeatStatus() {
        for (int i = 0; i < 4; i++)
            this.seatStatus[i] = "";
    }

    /**
     * The game loop: every 50 ms it runs the tickers (scrolling text, flashes, chat ages, money
     * float), handles at most one pending server command, then advances the running animation.
     * Every 100 frames (about 5 s) it sends C and asks for a garbage collection. Each pass ends
     * with a repaint.
     */
    public final void run() {
        while (!this.stopped) {
            try {
                Thread.sleep(50L);

                if (this.noticeTimer > 0) {
                    this.noticeTimer--;
                }
                this.frameCounter++;
                // The flash flips every 4 frames and switches off after 30 frames.
                if (this.highlightFrame >= 0) {
                    this.highlightTimer++;
                    if (this.highlightTimer % 4 == 0)
                        this.highlightFrame =
                                1 - this.highlightFrame;
                    if (this.highlightTimer >= 30)
                        this.highlightFrame = -1;
                }
                // The app's notice line scrolls 3 px per frame; each time it passes -800 it
                // restarts at 400, and after three runs it stops.
                if (this.app.gameNoticeCount < 3) {
                    this.app.gameNoticePos -= 3;
                    if (this.app.gameNoticePos < -800) {
                        this.app.gameNoticePos = 400;
                        this.app.gameNoticeCount++;
                    }
                }
                this.tipX -= 3;
                if (this.tipX < -500)
                    this.tipX = this.getWidth();
                // Once a flight has ended at frame 5, animFrame keeps counting to 20 (0.75 s more)
                // and then clears the status bubbles set by an eat.
                if (this.animFrame >= 5 && this.animFrame < 20) {
                    this.animFrame++;
                    if (this.animFrame == 20)
                        this.clearSeatStatus();
                    this.repaint();
                }
                if (this.frameCounter % 100 == 0) {
                    this.sendCommand("C");
                    Runtime.getRuntime().gc();
                    this.frameCounter = 0;
                    this.repaint();
                }
                if (this.winAnimFrame >= 0) {
                    this.winAnimFrame++;
                    this.repaint();
                }
                // Ends the money float after 20 frames and clears the amounts so a later FCM
                // starts from zero.
                if (this.winAnimFrame == 20) {
                    this.winAnimFrame = -1;
                    for (int seat = 0; seat < 4; seat++)
                        this.seatWinMoney[seat] = 0;
                }
                // Chat bubbles are dropped after 80 frames, about four seconds.
                for (int seat = 0; seat < 4; seat++) {
                    if (this.chatTimers[seat] >= 0) {
                        this.chatTimers[seat]++;
                        if (this.chatTimers[seat] == 80) {
                            this.chatTimers[seat] = -1;
                            this.chatMessages[seat] = "";
                        }
                    }
                }
                // A command is only handled when the parser has flagged needsRedraw and no eat
                // flight (state 10) is running, so a message arriving mid-flight waits. Setting
                // command to "" marks it consumed.
                if (this.app.checkdata != null && this.app.checkdata.needsRedraw && this.state != 10)
                    if (this.app.checkdata.command.compareTo("INFO") == 0) {
                        this.app.checkdata.command = "";
                    } else if (this.app.checkdata.command.compareTo("I") == 0) {
                        this.app.checkdata.command = "";
                    } else if (this.app.checkdata.command.compareTo("LF") == 0) {
                        // Friend list received: opens the panel on the friends tab with every
                        // conversation scrolled to the top.
                        this.friendsVisible = true;
                        for (int i = 0; i < this.app.sumUserSend; i++) {
                            this.messageScroll[i] = 0;
                            this.messageOffset[i] = 0;
                        }
                        this.selectedUser = 0;
                        this.userScroll = 0;
                        this.app.checkdata.command = "";
                        this.repaint();
                    } else if (this.app.checkdata.command.length() > 0) {
                        if (this.app.checkdata.command.compareTo("SMS") == 0) {
                            this.app.checkdata.command = "";
                        } else if (this.app.checkdata.command.compareTo("LF") == 0) {
                            this.app.checkdata.command = "";
                        } else if (this.app.checkdata.command.compareTo("RMF") == 0) {
                            this.app.checkdata.command = "";
                        } else if (this.app.checkdata.command.compareTo("MF") == 0) {
                            this.app.checkdata.command = "";
                        } else if (this.app.checkdata.command.compareTo("KICK") == 0) {
                            this.app.notice = "Bạn bị kick bởi chủ bàn";
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("CM") == 0) {
                            // Money change for seat extraLevel: the delta is stored for the float
                            // and added to the seat's money, which is clamped at zero; 500 with a
                            // delta of -700 ends at 0. The clamped value is copied back into
                            // checkdata.extraValues and into app.money for this player.
                            this.seatWinMoney[this.app.checkdata.extraLevel] =
                                    this.app.checkdata.moneyDelta;
                            this.seatMoney[this.app.checkdata.extraLevel] +=
                                    this.seatWinMoney[this.app.checkdata.extraLevel];
                            if (this.seatMoney[this.app.checkdata.extraLevel] < 0)
                                this.seatMoney[this.app.checkdata.extraLevel] = 0;
                            this.app.money = this.seatMoney[this.app.yourID];
                            this.app.checkdata.extraValues[this.app.checkdata.extraLevel] = this.seatMoney[this.app.checkdata.extraLevel];
                            this.app.checkdata.command = "";
                        } else if (this.app.checkdata.command.compareTo("FCM") == 0) {
                            // Starts the money float; drawMoneyFloat shows every non-zero
                            // seatWinMoney for the next 20 frames.
                            this.winAnimFrame = 0;
                            this.app.checkdata.command = "";
                        } else if (this.app.checkdata.command.compareTo("SC") == 0) {
                            // Deal: the gCount dealt cards are appended to the hand and seat money
                            // is taken from extraValues, then the hand is sorted by rank and
                            // findMelds marks any melds. filterState names the seat that starts,
                            // and state 3 waits for play.
                            System.arraycopy(this.app.checkdata.gValues, 0, this.cardValues, this.cardCount, this.app.checkdata.gCount);
                            this.cardCount +=
                                    this.app.checkdata.gCount;
                            System.arraycopy(this.app.checkdata.extraValues, 0, this.seatMoney, 0, 4);
                            this.repaint();
                            this.sortByRank();
                            this.currentTurn = this.app.checkdata.filterState;
                            this.dealing = true;
                            this.state = 3;
                            this.findMelds();
                            this.app.checkdata.command = "";
                        } else if (this.app.checkdata.command.compareTo("MO") == 0) {
                            System.arraycopy(this.app.checkdata.extraValues, 0, this.seatMoney, 0, 4);
                            this.app.checkdata.command = "";
                        } else if (this.app.checkdata.command.compareTo("FS") == 0) {
                            // Sets whose turn it is without starting any animation.
                            this.currentTurn = this.app.checkdata.filterState;
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("DB") == 0 && this.state != 7) {
                            int seat = this.app.checkdata.dbMode;
                            // The card goes into the slot just past the count; state 7 draws it
                            // there and only adds it to the count after the flight.
                            this.seatCards[seat][this.seatCardCounts[seat]] = this.app.checkdata.dbSecond;
                            // For this player the card is found by value and removed by shifting
                            // values and kinds down. If the value is not in the hand,
                            // cardIndexTemp keeps its previous value.
                            if (seat == this.app.yourID) {
                                for (int i = 0; i < this.cardCount; i++) {
                                    if (this.cardValues[i] ==
                                            this.seatCards[seat][this.seatCardCounts[seat]]) {
                                        this.cardIndexTemp = i;
                                        break;
                                    }
                                }
                                for (int i = this.cardIndexTemp; i < this.cardCount - 1; i++) {
                                    this.cardValues[i] = this.cardValues[i + 1];
                                    this.cardKinds[i] = this.cardKinds[i + 1];
                                }
                                this.cardCount--;
                                // Three discards already on the pile means this is the fourth, so
                                // the cards left in the hand are reported with SCO.
                                if (this.seatCardCounts[seat] == 3) {
                                    String hand = "SCO|";
                                    for (int i = 0; i < this.cardCount; i++)
                                        hand =
                                                new StringBuffer()
                                                        .append(hand)
                                                        .append(this.cardValues[i])
                                                        .append("|").toString();
                                    this.sendCommand(hand);
                                }
                            }
                            this.currentTurn = seat;
                            // A card still picked up is dropped first, so the hand's meld check
                            // runs before the states are cleared.
                            if (this.cardStates[this.selectedCard] == 2)
                                this.moveUp();
                            this.clearCardStates();
                            this.findMelds();
                            // The flight starts at the discarding seat: this player's hand centre,
                            // just inside the right or left edge, or 23 px above the top.
                            switch (this.seatMap[this.currentTurn]) {
                                case 0:
                                    this.animX = this.screenWidth / 2 - this.cardWidth / 2;
                                    this.animY = this.screenHeight - (this.cardHeight << 1) / 3;
                                    // Removing the last card leaves selectedCard one past the end,
                                    // so it moves back.
                                    if (this.selectedCard == this.cardCount)
                                        this.selectedCard--;
                                    break;
                                case 1:
                                    this.animX = this.screenWidth - this.cardWidth / 4;
                                    this.animY = this.screenHeight / 2 - this.cardHeight / 2;
                                    break;
                                case 2:
                                    this.animX = this.screenWidth / 2 - this.cardWidth / 2;
                                    this.animY = -this.cardHeight / 3;
                                    break;
                                case 3:
                                    this.animX = this.cardWidth / 4 - this.cardWidth;
                                    this.animY = this.screenHeight / 2 - this.cardHeight / 2;
                            }
                            this.animFrame = 0;
                            this.state = 7;
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("EA") == 0) {
                            // eaValue is the seat whose top discard was eaten by the seat in
                            // currentTurn.
                            this.lastSeat = this.app.checkdata.eaValue;
                            this.highlightFrame = 0;
                            this.highlightTimer = 0;
                            // Tracks eats in a row from the same seat: the first eat records the
                            // victim with count 1, the same victim again adds 1, and a different
                            // victim resets the count to 0. After eats from seat 2, seat 2 and
                            // seat 2 the count is 3.
                            if (this.seatWinCount[this.currentTurn] == 0) {
                                this.seatLoseCount[this.currentTurn] = this.lastSeat;
                                this.seatWinCount[this.currentTurn]++;
                            } else if (this.seatLoseCount[this.currentTurn] == this.lastSeat) {
                                this.seatWinCount[this.currentTurn]++;
                            } else {
                                this.seatWinCount[this.currentTurn] = 0;
                            }
                            // The eaten card is recorded in the eater's row of discardCards, which
                            // is shown beside its pile.
                            this.discardCards[this.currentTurn][this.discardCounts[this.currentTurn]] = this.app.checkdata.eaSecond;
                            this.discardCounts[this.currentTurn]++;
                            // The status text depends on whether the victim's pile held fewer than
                            // 4 cards before the eat.
                            if (this.seatCardCounts[this.lastSeat] < 4) {
                                this.seatStatus[this.lastSeat] = "Bị ăn gà";
                                this.seatStatus[this.currentTurn] = "Ăn gà";
                            } else {
                                this.seatStatus[this.lastSeat] = "Bị ăn chốt";
                                this.seatStatus[this.currentTurn] = "Ăn chốt";
                            }
                            this.animFrame = 0;
                            // The victim's pile count drops by one; the card stays in the array
                            // one past the new count and the flight starts from its spot on the
                            // victim's pile.
                            this.seatCardCounts[this.lastSeat]--;
                            switch (this.seatMap[this.lastSeat]) {
                                case 0:
                                    this.animX = this.screenWidth / 2 - (this.seatCardCounts[this.lastSeat] * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * this.seatCardCounts[this.lastSeat];
                                    this.animY = this.screenHeight - this.cardHeight / 3;
                                    break;
                                case 1:
                                    this.animX = this.screenWidth - this.cardWidth * 6 / 5;
                                    this.animY = this.screenHeight / 2 + (this.seatCardCounts[this.lastSeat] * this.cardHeight / 5 + (this.cardHeight << 2) / 5) / 2 - this.seatCardCounts[this.lastSeat] * this.cardHeight / 5;
                                    break;
                                case 2:
                                    this.animX = this.screenWidth / 2 - (this.seatCardCounts[this.lastSeat] * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * this.seatCardCounts[this.lastSeat];
                                    this.animY = 0 - this.cardHeight / 3;
                                    break;
                                case 3:
                                    this.animX = this.cardWidth * 6 / 5;
                                    this.animY = this.screenHeight / 2 + (this.seatCardCounts[this.lastSeat] * this.cardHeight / 5 + (this.cardHeight << 2) / 5) / 2 - this.seatCardCounts[this.lastSeat] * this.cardHeight / 5;
                            }
                            // animX, animY hold the start point for the whole flight while the
                            // target point moves; state 10 steps the target toward the eater.
                            this.animTargetX = this.animX;
                            this.animTargetY = this.animY;
                            this.state = 10;
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("RE") == 0) {
                            this.app.checkdata.command = "";
                        } else if (this.app.checkdata.command.compareTo("RO") == 0) {
                            // Room update: every seat name is replaced from slotNames, and a seat
                            // that was empty before the update has its result code reset to -1.
                            // refreshSeats then rebuilds seatMap and repairs the turn.
                            for (int seat = 0; seat < this.app.checkdata.kCount; seat++) {
                                if (this.app.listUser[seat].length() < 2)
                                    this.seatState[seat] = -1;
                                this.app.listUser[seat] = "";
                                this.app.listUser[seat] = this.app.checkdata.slotNames[seat];
                            }
                            this.refreshSeats();
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("HP") == 0) {
                            // A seat laid melds: hpCount cards from listIds become that seat's row
                            // of meldCards.
                            this.hpSeat = this.app.checkdata.hpTotal;
                            this.meldCounts[this.hpSeat] = this.app.checkdata.hpCount;
                            System.arraycopy(this.app.checkdata.listIds, 0, this.meldCards[this.hpSeat], 0, this.meldCounts[this.hpSeat]);
                            if (this.hpSeat == this.app.yourID) {
                                // For this player every card that findMelds grouped is removed,
                                // walking from the end so earlier indexes stay valid; selectedCard
                                // is then kept inside the shorter hand.
                                for (int i = this.cardCount - 1; i >= 0; i--) {
                                    if (this.cardGroup[i] >= 0) {
                                        this.removeCard(i);
                                    }
                                }
                                if (this.selectedCard >= this.cardCount)
                                    this.selectedCard = this.cardCount - 1;
                                if (this.selectedCard < 0)
                                    this.selectedCard = 0;
                                // With at most one card left the player sends U: with the last
                                // seat's index after three eats in a row from it, otherwise with
                                // -1.
                                if (this.cardCount <= 1) {
                                    if (this.seatWinCount[this.currentTurn] == 3) {
                                        this.sendCommand(new StringBuffer().append("U|").append(this.lastSeat).toString());
                                    } else {
                                        this.sendCommand("U|-1");
                                    }
                                    this.state = 15;
                                } else {
                                    // The hand is searched for melds in rank order, then in suit
                                    // order; state 11 if either finds a meld, else 6. It ends back
                                    // in rank order with the groups marked again.
                                    this.sortByRank();
                                    this.groupCount = 0;
                                    this.findMelds();
                                    if (this.groupCount > 0) {
                                        this.state = 11;
                                    } else {
                                        this.sortBySuit();
                                        this.findMelds();
                                        if (this.groupCount > 0) {
                                            this.state = 11;
                                        } else {
                                            this.state = 6;
                                        }
                                        this.sortByRank();
                                        this.findMelds();
                                    }
                                }
                            }
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("FN") == 0) {
                            this.showFinish();
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("U") == 0) {
                            // uValue names the seat shown with the flashing marker in state 16.
                            this.currentTurn = this.app.checkdata.uValue;
                            this.animFrame = 0;
                            this.state = 16;
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("DL") == 0) {
                            // The DL message names the two seats marked in state 17.
                            this.kickedSeat = this.app.checkdata.dlMin;
                            this.otherSeat = this.app.checkdata.dlMax;
                            this.animFrame = 0;
                            this.state = 17;
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("SE") == 0) {
                            // Server ended the table: the loop and the 500 ms timer stop and the
                            // app returns to the room screen.
                            this.stopped = true;
                            this.blinkTimer.cancel();
                            this.app.loginRoom();
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("BC") == 0) {
                            // Drawn card: it is put in the slot past the hand and state 5 flies it
                            // in from the screen centre; cardCount only grows when the flight
                            // ends.
                            this.cardValues[this.cardCount] = this.app.checkdata.bcValue;
                            this.animX = this.screenWidth / 2;
                            this.animY = this.screenHeight / 2;
                            this.state = 5;
                            this.animFrame = 0;
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("CHAT") == 0) {
                            // Shows the chat line over the sending seat for 80 frames.
                            this.chatSeat = this.app.checkdata.chatIndex;
                            this.chatMessages[this.chatSeat] = this.app.checkdata.chatText;
                            this.chatTimers[this.chatSeat] = 0;
                            this.app.checkdata.command = "";
                            this.repaint();
                        } else if (this.app.checkdata.command.compareTo("INFO") == 0) {
                            this.app.checkdata.command = "";
                        } else if (this.app.checkdata.command.compareTo("KILL") == 0) {
                            // The account logged in from another device: the loop and timer stop
                            // and the app goes back to login with a notice.
                            this.app.notice = "Tài khoản được đăng nhập từ máy khác";
                            this.stopped = true;
                            this.blinkTimer.cancel();
                            this.app.Login();
                            this.app.checkdata.command = "";
                        }
                    }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Advances the running animation by one frame; each flight lasts 5 frames, a quarter
            // of a second.
            switch (this.state) {
                case 5:
                    // The drawn card moves 16 px right and (screenHeight / 2 - 74) / 5 px down per
                    // frame; on a 320 px screen that is 17 px, 85 px over the flight.
                    this.animX += this.cardWidth / 3;
                    this.animY += (this.getHeight() / 2 -
                            this.cardHeight - 5) / 5;
                    this.animFrame++;
                    if (this.animFrame == 5) {
                        // The card joins the hand. updatePlayState chooses state 11 once this seat
                        // has three discards, otherwise 6, and findMelds marks the groups again.
                        this.cardCount++;
                        this.updatePlayState();
                        this.moveUp();
                        this.clearCardStates();
                        this.findMelds();
                    }
                    this.repaint();
                    break;
                case 7:
                    // The discard moves 9 px per frame away from a bottom or top seat, or 12 px
                    // per frame inward from a side seat, toward its pile.
                    this.animFrame++;
                    switch (this.seatMap[this.currentTurn]) {
                        case 0:
                            this.animY -= (this.cardHeight << 1) / 3 / 5;
                            this.repaint();
                            break;
                        case 1:
                            this.animX -= this.cardWidth / 4;
                            this.repaint();
                            break;
                        case 2:
                            this.animY += (this.cardHeight << 1) / 3 / 5;
                            this.repaint();
                            break;
                        case 3:
                            this.animX += this.cardWidth / 4;
                            this.repaint();
                    }
                    if (this.animFrame == 5) {
                        // At frame 5 the card becomes part of the pile and the turn passes on.
                        this.seatCardCounts[this.currentTurn]++;
                        this.nextTurn();
                        this.app.checkdata.command = "";
                        this.repaint();
                    }
                    break;
                case 10:
                    // The target point moves a fifth of the distance from the start point to the
                    // eater's spot on each frame, so after 5 frames it reaches the eater's hand
                    // centre or a point just past the eater's screen edge.
                    switch (this.seatMap[this.currentTurn]) {
                        case 0:
                            this.animTargetX += (this.screenWidth / 2 - this.cardWidth / 2 - this.animX) / 5;
                            this.animTargetY += (this.screenHeight - (this.cardHeight << 1) / 3 - this.animY) / 5;
                            break;
                        case 1:
                            this.animTargetX += (this.screenWidth - this.animX) / 5;
                            this.animTargetY += (this.screenHeight / 2 - this.cardHeight / 2 - this.animY) / 5;
                            break;
                        case 2:
                            this.animTargetX += (this.screenWidth / 2 - this.cardWidth / 2 - this.animX) / 5;
                            this.animTargetY += (0 - this.cardHeight - this.animY) / 5;
                            break;
                        case 3:
                            this.animTargetX += (0 - this.cardWidth - this.animX) / 5;
                            this.animTargetY += (this.screenHeight / 2 - this.cardHeight / 2 - this.animY) / 5;
                    }
                    this.animFrame++;
                    // finishEat runs once the flight reaches frame 5.
                    if (this.animFrame >= 5)
                        this.finishEat();
                    this.repaint();
                    break;
                // The end screens raise animFrame to 10, which lifts their badges by 20 px.
                case 14:
                    if (this.animFrame < 10) {
                        this.animFrame++;
                        this.repaint();
                    }
                    break;
                case 16:
                    if (this.animFrame < 10) {
                        this.animFrame++;
                        this.repaint();
                    }
                    break;
                case 17:
                    if (this.animFrame < 10) {
                        this.animFrame++;
                        this.repaint();
                    }
            }
            this.repaint();
        }
    }

    /**
     * Rebalances the discard piles after an eat, moving one top discard onto the pile of lastSeat
     * (the seat that lost a card). If the loser's pile now matches the eater's, the card comes
     * from the first later seat with a longer pile, then from seats 0 up to the loser. With
     * currentTurn 2, lastSeat 1 and counts 2, 1, 1, 2, seat 3 gives its top card and the counts
     * become 2, 2, 1, 1. Otherwise the eater's own top discard moves over.
     */
    private void passDiscard() {
        if (this.seatCardCounts[this.lastSeat] ==
                this.seatCardCounts[this.currentTurn]) {
            for (int seat = this.currentTurn + 1; seat < 4; seat++) {
                if (this.seatMap[seat] >= 0 &&
                        this.seatCardCounts[seat] >
                                this.seatCardCounts[this.lastSeat]) {
                    this.seatCardCounts[seat]--;
                    this.seatCards[this.lastSeat][this.seatCardCounts[this.lastSeat]] = this.seatCards[seat][this.seatCardCounts[seat]];
                    this.seatCardCounts[this.lastSeat]++;
                    return;
                }
            }
            for (int seat = 0; seat < this.lastSeat; seat++) {
                if (this.seatMap[seat] >= 0 &&
                        this.seatCardCounts[seat] >
                                this.seatCardCounts[this.lastSeat]) {
                    this.seatCardCounts[seat]--;
                    this.seatCards[this.lastSeat][this.seatCardCounts[this.lastSeat]] = this.seatCards[seat][this.seatCardCounts[seat]];
                    this.seatCardCounts[this.lastSeat]++;
                    return;
                }
            }
        } else {
            this.seatCards[this.lastSeat][this.seatCardCounts[this.lastSeat]] = this.seatCards[this.currentTurn][this.seatCardCounts[this.currentTurn] - 1];
            this.seatCardCounts[this.lastSeat]++;
            this.seatCardCounts[this.currentTurn]--;
        }
    }

    /**
     * Passes the turn to the next occupied seat, wrapping modulo kCount; with kCount 4 and
     * currentTurn 3 it checks seats 0, 1 and 2 in that order. It also resets the countdown and the
     * flash.
     */
    private void nextTurn() {
        this.highlightFrame = -1;
        this.blinkCounter = 0;
        this.lastSeat = this.currentTurn;
        for (int i = this.currentTurn + 1; i < this.app.checkdata.kCount + this.currentTurn; i++)
            if (this.seatMap[i % this.app.checkdata.kCount] >= 0) {
                this.currentTurn = i % this.app.checkdata.kCount;
                break;
            }

        // If the next seat already has 4 discards the hand is over: the seat that just played
        // sends FN if it is this player, and state 13 waits.
        if (this.seatCardCounts[this.currentTurn] == 4) {
            if (this.app.yourID == this.lastSeat)
                this.sendCommand("FN|");
            this.state = 13;
        } else if (this.currentTurn == this.app.yourID) {
            this.state = 8;
        } else {
            this.state = 3;
        }
        this.noticeTimer = 8;

        this.repaint();
    }

    /**
     * Left soft key, by priority: on the friends tab it sends DF with the selected friend's name;
     * in a conversation it deletes that conversation; with chat text typed it clears the text; on
     * the end screens it does nothing; otherwise it opens or closes the menu.
     */
    private void onLeftSoftKey() {
        if (this.friendsVisible && this.selectedUser == 0) {
            sendCommand(new StringBuffer().append("DF|").append(this.app.listFriends[this.selectedFriend]).toString());
            this.repaint();
            return;
        }
        if (this.messageMode) {
            this.chatInput = "";
            this.chatInputWidth = 0;
            // Deleting conversation n shifts every later conversation's name, count and messages
            // down one slot, then shrinks sumUserSend and keeps selectedUser in range.
            for (int i = this.selectedUser - 1; i < this.app.sumUserSend - 1; i++) {
                this.app.userSend[i] = this.app.userSend[i + 1];
                this.app.sumMessage[i] = this.app.sumMessage[i + 1];
                System.arraycopy(this.app.message[i + 1], 0, this.app.message[i], 0, this.app.sumMessage[i]);
            }
            this.app.sumMessage[this.app.sumUserSend - 1] = 0;
            this.app.sumUserSend--;
            if (this.selectedUser > this.app.sumUserSend)
                this.selectedUser = this.app.sumUserSend;
            // Deleting the last conversation leaves tab 0 selected and closes the message view.
            if (this.selectedUser == 0)
                this.messageMode = false;
            this.repaint();
            return;
        }
        if (this.chatInput.length() > 0) {
            this.chatInputWidth = 0;
            this.chatInput = "";
            this.repaint();
            return;
        }
        if (this.state == 14 || this.state == 16 ||
                this.state == 17) {
            return;
        }
        if (this.menuSelection < 0) {
            this.menuSelection = 0;
        } else {
            this.menuSelection = -1;
        }
        this.repaint();
    }

    /**
     * Right soft key, by priority: in a conversation or while typing chat it deletes the last
     * character and subtracts its measured width; on the friends tab it closes the panel and
     * clears all mail counts; with the menu open it closes it. In state 8 it sends NB and waits in
     * state 4.
     */
    private void onRightSoftKey() {
        int width;
        if (this.messageMode) {
            if (this.chatInput.length() == 0)
                return;
            if (this.chatInput.length() > 0) {
                // The width removed is measured from the same single character that keyPressed
                // added, keeping chatInputWidth equal to the sum of the remaining characters'
                // widths.
                String last = new StringBuffer().append("").append(this.chatInput.charAt(this.chatInput.length() - 1)).toString();
                byte[] lastBytes = new byte[last.length()];
                TextRenderer.encode(last, lastBytes);
                width = TextRenderer.textWidth(lastBytes, 0, 1, (byte) 0);
                this.chatInputWidth -= width;
                this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
            }
            this.repaint();
            return;
        }
        if (this.friendsVisible && this.selectedUser == 0) {
            this.friendsVisible = false;
            this.app.totalMessage = 0;
            for (int i = 0; i < this.app.sumUserSend; i++)
                this.app.sumMessage[i] = 0;
            this.app.sumUserSend = 0;
            this.repaint();
            return;
        }
        if (this.chatInput.length() > 0) {
            if (this.chatInput.length() > 0) {
                String last = new StringBuffer().append("").append(this.chatInput.charAt(this.chatInput.length() - 1)).toString();
                byte[] lastBytes = new byte[last.length()];
                TextRenderer.encode(last, lastBytes);
                width = TextRenderer.textWidth(lastBytes, 0, 1, (byte) 0);
                this.chatInputWidth -= width;
                this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
            }
            this.repaint();
            return;
        }
        if (this.menuSelection >= 0) {
            this.menuSelection = -1;
            this.repaint();
            return;
        }
        if (this.state == 8 && !this.busy) {
            this.busy = true;
            this.sendCommand("NB|");
            this.state = 4;
            this.busy = false;
        }
    }

    /** Checks that every eaten card (kind 3) still belongs to a valid meld. */
    private boolean eatenCardsValid() {
        // Each eaten card must lie in some range start..end of at least three adjacent cards that
        // isMeld accepts. With cards 5, 18 and 31 (rank 5 in three suits) and the eaten card in
        // the middle, the range 0..2 covers it.
        for (int idx = 0; idx < this.cardCount; idx++) {
            if (this.cardKinds[idx] == 3) {
                boolean covered = false;
                for (int start = 0; start <= idx; start++) {
                    boolean found = false;
                    for (int end = idx; end < this.cardCount; end++) {
                        if (end - start >= 2 &&
                                this.isMeld(this.cardValues, start, end)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Left key: in the panel it selects the previous tab, and any tab but 0 opens the message
     * view. If the selected card is picked up it swaps places with its left neighbour, carrying
     * its state and kind, and the cursor moves left, wrapping at the start.
     */
    private void moveLeft() {
        if (this.menuSelection >= 0)
            return;
        if (this.friendsVisible) {
            if (this.selectedUser > 0)
                this.selectedUser--;
            if (this.selectedUser < this.userScroll)
                this.userScroll = this.selectedUser;
            if (this.selectedUser > 0) {
                this.messageMode = true;
            } else {
                this.messageMode = false;
            }
        }
        int tmp;
        int tmpValue;
        if (this.cardStates[this.selectedCard] == 2) {
            if (this.selectedCard > 0) {
                this.eatenCardsValid();
                tmpValue = this.cardValues[this.selectedCard];
                this.cardValues[this.selectedCard] = this.cardValues[(this.selectedCard + this.cardCount - 1) % this.cardCount];
                this.cardValues[(this.selectedCard + this.cardCount - 1) % this.cardCount] = tmpValue;
                tmp = this.cardStates[this.selectedCard];
                this.cardStates[this.selectedCard] = this.cardStates[(this.selectedCard + this.cardCount - 1) % this.cardCount];
                this.cardStates[(this.selectedCard + this.cardCount - 1) % this.cardCount] = tmp;
                tmp = this.cardKinds[this.selectedCard];
                this.cardKinds[this.selectedCard] = this.cardKinds[(this.selectedCard + this.cardCount - 1) % this.cardCount];
                this.cardKinds[(this.selectedCard + this.cardCount - 1) % this.cardCount] = tmp;
            } else {
                // At the left edge the picked-up card rotates the whole hand: the first card goes
                // to the end and the rest shift down, and the wrapped cursor follows it to
                // cardCount - 1.
                tmpValue = this.cardValues[0];
                tmp = this.cardStates[0];
                for (int idx = 0; idx < this.cardCount - 1; idx++) {
                    this.cardValues[idx] = this.cardValues[idx + 1];
                    this.cardStates[idx] = this.cardStates[idx + 1];
                    this.cardKinds[idx] = this.cardKinds[idx + 1];
                }
                this.cardValues[this.cardCount - 1] = tmpValue;
                this.cardStates[this.cardCount - 1] = tmp;
            }
        }
        if (this.cardCount > 0)
            this.selectedCard =
                    (this.selectedCard + this.cardCount - 1) % this.cardCount;
        this.repaint();
    }

    /**
     * Right key: in the panel it selects the next tab and scrolls the tabs when it runs past the
     * visible ones. A picked-up card swaps with its right neighbour, and the cursor moves right,
     * wrapping at the end.
     */
    private void moveRight() {
        if (this.menuSelection >= 0)
            return;
        if (this.friendsVisible) {
            if (this.selectedUser < this.app.sumUserSend) {
                this.selectedUser++;
            }
            if (this.selectedUser >= this.userScroll + this.visibleUsers) {
                this.userScroll = this.selectedUser;
            }
            if (this.selectedUser > 0) {
                this.messageMode = true;
            } else {
                this.messageMode = false;
            }
        }
        int tmp;
        int tmpValue;
        if (this.cardStates[this.selectedCard] == 2) {
            if (this.selectedCard < this.cardCount - 1) {
                tmpValue = this.cardValues[this.selectedCard];
                this.cardValues[this.selectedCard] = this.cardValues[(this.selectedCard + 1) % this.cardCount];
                this.cardValues[(this.selectedCard + 1) % this.cardCount] = tmpValue;
                tmp = this.cardStates[this.selectedCard];
                this.cardStates[this.selectedCard] = this.cardStates[(this.selectedCard + 1) % this.cardCount];
                this.cardStates[(this.selectedCard + 1) % this.cardCount] = tmp;
                tmp = this.cardKinds[this.selectedCard];
                this.cardKinds[this.selectedCard] = this.cardKinds[(this.selectedCard + 1) % this.cardCount];
                this.cardKinds[(this.selectedCard + 1) % this.cardCount] = tmp;
            } else {
                // At the right edge the picked-up card moves from the end to the front, the rest
                // shift up, and the cursor wraps to 0 to follow it.
                tmpValue = this.cardValues[this.cardCount - 1];
                tmp = this.cardStates[this.cardCount - 1];
                for (int idx = this.cardCount - 1; idx > 0; idx--) {
                    this.cardValues[idx] = this.cardValues[idx - 1];
                    this.cardStates[idx] = this.cardStates[idx - 1];
                    this.cardKinds[idx] = this.cardKinds[idx - 1];
                }
                this.cardValues[0] = tmpValue;
                this.cardStates[0] = tmp;
                this.cardKinds[0] = 0;
            }
        }
        if (this.cardCount > 0)
            this.selectedCard = (this.selectedCard + 1) % this.cardCount;
        this.repaint();
    }

    /** A meld is three or more cards of equal rank, or a run in one suit; at most one eaten card. */
    private boolean isMeld(int[] cards, int from, int to) {
        // Kind 3 is read from cardKinds at positions from..to, whichever array cards is.
        int eatenCount = 0;
        for (int i = from; i <= to; i++) {
            if (this.cardKinds[i] == 3)
                eatenCount++;
        }
        if (eatenCount > 1)
            return false;
        int size = to - from + 1;
        // Fewer than three cards never form a meld.
        if (size < 3)
            return false;
        // When the first and last cards share a rank, every card between must have that rank too.
        if (cards[from] % 13 == cards[to] % 13) {
            for (int i = from + 1; i < to; i++) {
                if (cards[from] % 13 != cards[i] % 13)
                    return false;
            }
        } else {
            // Otherwise the cards must be one suit whose ranks form an unbroken run; order within
            // the range does not matter. Suit 1 cards 19, 18, 20 (ranks 6, 5, 7) pass. Duplicate
            // ranks fail: ranks 3, 4, 4 mark only two ranks, size never reaches 0 and the gap at
            // rank 5 returns false. Ranks 11, 12, 0 fail too, since the walk starts at rank 0 and
            // finds 1 missing.
            boolean[] ranks = new boolean[13];
            for (int i = 0; i < 13; i++)
                ranks[i] = false;
            ranks[cards[from] % 13] = true;
            for (int i = from + 1; i <= to; i++) {
                if (cards[i] / 13 != cards[from] / 13)
                    return false;
                ranks[cards[i] % 13] = true;
            }
            boolean started = false;
            for (int i = 0; i < 13; i++) {
                if (ranks[i]) {
                    if (!started) {
                        started = true;
                        size--;
                        if (size == 0)
                            break;
                    } else {
                        size--;
                    }
                } else if (started && size > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Marks melds in hand order, greedily from the left: for each start it tries the longest range
     * first, marks the first one isMeld accepts and continues after it. Cards 3, 4, 5, 9, 22, 35
     * give group 0 for 3, 4, 5 (a suit 0 run) and group 1 for the three rank-9 cards, 6 cards in
     * all. It can raise state to 11 but never lowers it.
     */
    private void findMelds() {
        this.savedState = this.state;
        // Passing through 6 and restoring savedState means state 11 survives the pass even when
        // fewer than nine cards are melded.
        if (this.state == 11)
            this.state = 6;
        int end;
        for (int i = 0; i < this.cardCount; i++)
            this.cardGroup[i] = -1;

        int start = 0;
        this.groupCount = 0;
        int meldedCards = 0;
        while (start < this.cardCount - 2) {
            for (end = this.cardCount - 1; end >= start + 2; end--) {
                if (this.isMeld(this.cardValues, start, end)) {
                    for (int i = start; i <= end; i++)
                        this.cardGroup[i] = this.groupCount;
                    meldedCards += end - start + 1;
                    this.groupCount++;
                    start = end + 1;
                    break;
                }
                // No meld starts at this card, so the search moves to the next start.
                if (end <= start + 2) {
                    start++;
                    break;
                }
            }
        }
        // Nine or more melded cards move the player to the lay-down phase.
        if (meldedCards >= 9) {
            this.state = 11;
        } else {
            this.state = this.savedState;
        }
        this.repaint();
    }

    /**
     * Up key: in the panel it moves up the friend list or the message list; with the menu open it
     * flips between the two items. In the hand it raises a resting card, or drops a picked-up card
     * into place. The drop is kept only if every eaten card still lies in a meld, and otherwise
     * the snapshot from moveDown is restored.
     */
    private void moveUp() {
        if (this.friendsVisible) {
            if (this.selectedUser == 0) {
                if (this.selectedFriend > 0) {
                    this.selectedFriend--;
                    if (this.selectedFriend < this.friendScroll)
                        this.friendScroll = this.selectedFriend;
                }
            } else if (this.messageScroll[this.selectedUser - 1] > 0) {
                this.messageScroll[this.selectedUser - 1]--;
                if (this.messageScroll[this.selectedUser - 1] < this.messageOffset[this.selectedUser - 1])
                    this.messageOffset[this.selectedUser - 1] =
                            this.messageScroll[this.selectedUser - 1];
            }
            this.repaint();
            return;
        }
        if (this.menuSelection >= 0) {
            this.menuSelection =
                    (this.menuSelection + 1) % 2;
            this.repaint();
            return;
        }
        // Eaten cards cannot be raised, so they cannot be discarded or used to eat.
        if (this.cardKinds[this.selectedCard] == 3 &&
                this.cardStates[this.selectedCard] == 0) {
            return;
        }

        if (this.cardStates[this.selectedCard] == 0) {
            this.cardStates[this.selectedCard] = 1;
        }

        // Dropping a picked-up card ends a move; findMelds then marks the groups for the new
        // order.
        if (this.cardStates[this.selectedCard] == 2) {
            this.cardStates[this.selectedCard] = 0;
            this.clearCardStates();
            this.savedState = this.state;
            if (!this.eatenCardsValid()) {
                for (int i = 0; i < this.cardCount; i++) {
                    this.cardValues[i] = this.savedCardValues[i];
                    this.cardKinds[i] = this.savedCardStates[i];
                }
            } else {
                this.findMelds();
            }
        }
        this.repaint();
    }

    /**
     * Down key: in the panel it moves down the friend list or the message list; with the menu open
     * it flips between the items. In the hand it picks up a resting card, snapshotting the hand
     * first so moveUp can undo the move, or lowers a raised card back to resting.
     */
    private void moveDown() {
        if (this.friendsVisible) {
            if (this.selectedUser == 0) {
                if (this.selectedFriend < this.app.sumFriends - 1) {
                    this.selectedFriend++;
                    // The list scrolls by one only after the selection goes past the last visible
                    // row.
                    if (this.selectedFriend > this.friendScroll + this.visibleFriends) {
                        this.friendScroll++;
                    }
                }
            } else if (this.messageScroll[this.selectedUser - 1] < this.app.sumMessage[this.selectedUser - 1] - 1) {
                this.messageScroll[this.selectedUser - 1]++;
                if (this.messageScroll[this.selectedUser - 1] >= this.messageOffset[this.selectedUser - 1] + this.visibleMessages)
                    this.messageOffset[this.selectedUser - 1]++;
            }
            this.repaint();
            return;
        }
        if (this.menuSelection >= 0) {
            this.menuSelection =
                    (this.menuSelection + 1) % 2;
            this.repaint();
            return;
        }
        // Eaten cards cannot be picked up and moved.
        if (this.cardKinds[this.selectedCard] == 3)
            return;

        if (this.cardStates[this.selectedCard] == 0) {
            this.cardStates[this.selectedCard] = 2;
            for (int i = 0; i < this.cardCount; i++) {
                this.savedCardValues[i] = this.cardValues[i];
                this.savedCardStates[i] = this.cardKinds[i];
            }

        }
        if (this.cardStates[this.selectedCard] == 1)
            this.cardStates[this.selectedCard] = 0;
        this.repaint();
    }

    /** Checks that the melds touched by the selected cards stay valid without them. */
    private boolean selectionKeepsMelds(int[] selectedIndices, int selectedCount) {
        int maxGroupIndex = 0;
        for (int idx = 0; idx < selectedCount; idx++) {
            // cardGroup is -1 for cards outside a meld, which adds 0 and so checks no group.
            if (this.cardGroup[selectedIndices[idx]] + 1 > maxGroupIndex) {
                maxGroupIndex = this.cardGroup[selectedIndices[idx]] + 1;
            }
        }
        int[] groupCards = new int[10];
        for (int groupIdx = 0; groupIdx < maxGroupIndex; groupIdx++) {
            int groupCardCount = 0;
            int selectedCountInGroup = 0;
            for (int cardIdx = 0; cardIdx < this.cardCount; cardIdx++) {
                if (this.cardGroup[cardIdx] == groupIdx) {
                    if (this.cardStates[cardIdx] != 1) {
                        groupCards[groupCardCount] = this.cardValues[cardIdx];
                        groupCardCount++;
                    } else if (this.cardKinds[cardIdx] > 0) {
                        selectedCountInGroup++;
                    }
                }
            }
            if (selectedCountInGroup > 0 && !this.isMeld(groupCards, 0, groupCardCount - 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fire in state 6: exactly one card must be raised. If it may leave its meld, DB is sent with
     * this player's seat and the card's value, and state 18 waits for the server's DB echo.
     * Otherwise a notice explains why.
     */
    private void discardSelected() {
        int[] selectedIndices = new int[10];
        int selectedCount = 0;
        for (int i = 0; i < this.cardCount; i++) {
            if (this.cardStates[i] == 1) {
                selectedIndices[selectedCount] = i;
                selectedCount++;
                // selectedCard follows the last raised card found, so the DB handler and the
                // cursor point at it.
                this.selectedCard = i;
            }
        }
        if (selectedCount == 1) {
            if (this.selectionKeepsMelds(selectedIndices, selectedCount)) {
                String prefix = new StringBuffer().append("DB|").append(this.app.yourID).append("|").toString();
                this.sendCommand(new StringBuffer().append(prefix).append(this.cardValues[selectedIndices[0]]).toString());
                this.cardIndexTemp = this.selectedCard;
                this.state = 18;
            } else {
                this.app.notice = "Quân bài đánh không hợp lệ";
                this.repaint();
            }
        } else {
            this.app.notice = "Bạn phải nâng một quân bài để đánh";
            this.repaint();
        }
    }

    /**
     * Opens a gap at insertIdx by shifting values, states, kinds and groups up one; only the value
     * and the kind (0) are set for the new slot. The caller must keep cardCount below the 20-slot
     * capacity.
     */
    private void insertCard(int insertIdx, int cardValue) {
        for (int i = this.cardCount; i > insertIdx; i--) {
            this.cardValues[i] = this.cardValues[i - 1];
            this.cardStates[i] = this.cardStates[i - 1];
            this.cardKinds[i] = this.cardKinds[i - 1];
            this.cardGroup[i] = this.cardGroup[i - 1];
        }
        this.cardValues[insertIdx] = cardValue;
        this.cardKinds[insertIdx] = 0;
        this.cardCount++;
    }

    /**
     * Closes the gap at removeIdx by shifting every per-card array down one.
     */
    private void removeCard(int removeIdx) {
        this.cardCount--;
        for (int i = removeIdx; i < this.cardCount; i++) {
            this.cardValues[i] = this.cardValues[i + 1];
            this.cardStates[i] = this.cardStates[i + 1];
            this.cardKinds[i] = this.cardKinds[i + 1];
            this.cardGroup[i] = this.cardGroup[i + 1];
        }
    }

    /**
     * A seat with three discards on its pile is on its last turn and goes to the lay-down phase
     * (11); otherwise it discards (6).
     */
    private void updatePlayState() {
        if (this.seatCardCounts[this.currentTurn] == 3) {
            this.state = 11;
        } else {
            this.state = 6;
        }
    }

    /**
     * Completes an eat when the flight ends. If this player ate, the eaten card is inserted at the
     * front with kind 3 and each raised card moves in right behind it with kind 4, so the new meld
     * starts the hand. The discards are then rebalanced and the melds marked again. For another
     * seat only the piles are rebalanced and state 3 waits.
     */
    private void finishEat() {
        if (this.app.yourID == this.currentTurn) {
            this.insertCard(0, this.tempHand[0]);
            this.cardKinds[0] = 3;
            this.cardStates[0] = 0;
            this.tempCount = 1;
            int count = this.cardCount;
            // The loop runs over the original count; moving a raised card from i to tempCount,
            // which is at most i, keeps every unvisited card at an index above i.
            for (int i = 0; i < count; i++) {
                if (this.cardStates[i] == 1) {
                    int value = this.cardValues[i];
                    this.removeCard(i);
                    this.insertCard(this.tempCount, value);
                    this.cardKinds[this.tempCount] = 4;
                    this.tempCount++;
                }
            }
            this.passDiscard();
            this.moveUp();
            this.clearCardStates();
            this.findMelds();
            if (this.state != 11) {
                this.updatePlayState();
            }
        } else {
            this.passDiscard();
            this.state = 3;
        }
        this.repaint();
    }

    /**
     * Builds the would-be meld from the last seat's top discard plus every raised card. It allows
     * the eat only with at least two raised cards, a valid meld, and no raised eaten-group card
     * breaking a meld it belongs to. tempCount stays set for onFire to choose its notice.
     */
    private boolean canEat() {
        this.tempCount = 1;
        this.tempHand[0] = this.seatCards[this.lastSeat][this.seatCardCounts[this.lastSeat] - 1];
        int[] selectedIndices = new int[10];
        for (int i = 0; i < this.cardCount; i++) {
            if (this.cardStates[i] == 1) {
                this.tempHand[this.tempCount] = this.cardValues[i];
                selectedIndices[this.tempCount - 1] = i;
                this.tempCount++;
            }
        }
        if (this.tempCount <= 2 || !this.isMeld(this.tempHand, 0, this.tempCount - 1) ||
                !this.selectionKeepsMelds(selectedIndices, this.tempCount - 1)) {
            return false;
        }
        return true;
    }

    /**
     * Fire key, by priority: dismiss a notice; act in the friends panel; send typed chat; leave an
     * end screen; run the open menu item; otherwise act on the game state: discard in 6, eat in 8,
     * lay melds in 11. The keypad is closed first whatever happens.
     */
    private void onFire() {
        this.keyboardVisible = false;
        String command;
        int idx;
        // The connection-error notice stops the loop and timer and returns to login; any other
        // notice is just cleared.
        if (this.app.notice.length() > 0) {
            if (this.app.notice.compareTo(
                    "Lỗi kết nối, hãy đăng nhập lại") == 0) {
                this.blinkTimer.cancel();
                this.stopped = true;
                this.app.Login();
            }
            this.app.notice = "";
            this.repaint();
            return;
        }
        if (this.friendsVisible) {
            // In an open conversation, typed text is saved locally with a leading '|' (marking it
            // as this player's) and sent as SMS; conversations with the name admin get no reply.
            if (this.messageMode && this.selectedUser > 0 &&
                    this.app.userSend[this.selectedUser - 1].compareTo("admin") != 0) {
                if (this.chatInput.length() > 0) {
                    this.app.message[this.selectedUser - 1][this.app.sumMessage[this.selectedUser - 1]] =
                            new StringBuffer().append("|").append(this.chatInput).toString();
                    this.app.sumMessage[this.selectedUser - 1]++;
                    this.sendCommand(new StringBuffer().append("SMS|").append(this.app.userSend[this.selectedUser - 1]).append("|").append(this.chatInput).toString());
                }
            }
            // On the friends tab fire opens a conversation with the selected friend, reusing an
            // existing tab or adding a new one at the end.
            if (this.selectedUser == 0) {
                if (this.app.sumFriends == 0)
                    return;

                boolean exists = false;
                for (int i = 0; i < this.app.sumUserSend; i++) {
                    if (this.app.listFriends[this.selectedFriend].compareTo(this.app.userSend[i]) == 0) {
                        exists = true;
                        this.selectedUser = i + 1;
                        break;
                    }
                }
                if (!exists) {
                    this.app.userSend[this.app.sumUserSend] = this.app.listFriends[this.selectedFriend];
                    this.app.sumUserSend++;
                    this.selectedUser = this.app.sumUserSend;
                    this.messageScroll[this.selectedUser - 1] = 0;
                }
                this.messageMode = true;
            }
            this.chatInput = "";
            this.chatInputWidth = 0;
            this.repaint();
            return;
        }
        // Typed chat is sent as CHAT and shown over this player's own seat at once, without
        // waiting for the echo.
        if (this.chatInput.length() > 0) {
            if (!this.busy) {
                this.busy = true;
                this.sendCommand(new StringBuffer().append("CHAT|").append(this.chatInput).toString());
                this.chatMessages[this.app.yourID] = this.chatInput;
                this.chatTimers[this.app.yourID] = 0;
                this.chatInput = "";
                this.chatInputWidth = 0;
                this.busy = false;
                this.repaint();
            }

            return;
        }

        if (this.app.notice.length() > 0) {
            if (this.app.notice.compareTo(
                    "Lỗi kết nối, hãy đăng nhập lại") == 0) {
                this.app.Login();
                this.stopped = true;
                this.blinkTimer.cancel();
            }

            this.app.notice = "";
            this.busy = false;
            this.repaint();
            return;
        }

        // Leaving an end screen stops the loop and timer and sends CT with a seat index before the
        // app opens the play room. On the results screen that is the occupied seat with the lowest
        // result code, where a later seat wins a tie because of <=; on screens 16 and 17 it is
        // currentTurn.
        if (this.state == 14 || this.state == 16 ||
                this.state == 17) {
            if (!this.busy) {
                this.busy = true;

                this.blinkTimer.cancel();
                this.stopped = true;
                int minState = 10;
                int minIdx = 0;
                for (int seat = 0; seat < 4; seat++) {
                    if (this.seatMap[seat] >= 0 && this.seatState[seat] >= 0 &&
                            this.seatState[seat] <= minState) {
                        minIdx = seat;
                        minState = this.seatState[seat];
                    }
                }
                if (this.state == 16 || this.state == 17)
                    minIdx = this.currentTurn;
                this.sendCommand(new StringBuffer().append("CT|").append(minIdx).toString());
                this.app.playRoom();
                this.busy = false;
            }
        }
        if (this.menuSelection >= 0) {
            switch (this.menuSelection) {
                // Item 0 asks to leave: pending commands and the app's queue are dropped so
                // nothing from this table is processed later, RRO is sent and state 2 shows the
                // waiting box.
                case 0:
                    if (!this.busy) {
                        this.busy = true;
                        this.app.checkdata.command = "";
                        this.app._queue.removeAllElements();
                        this.sendCommand("RRO|");
                        this.state = 2;
                        this.busy = false;
                        return;
                    }
                    break;
                // Item 1 closes the menu, clears the mail count and asks for the friend list with
                // LF; the LF reply opens the panel.
                case 1:
                    if (!this.busy) {
                        this.busy = true;
                        this.menuSelection = -1;
                        this.app.totalMessage = 0;
                        this.sendCommand("LF|");
                        this.repaint();
                        this.busy = false;
                    }
                    break;
                default:
                    break;
            }

            return;
        }

        if (this.state == 6) {
            this.discardSelected();
        }
        if (this.state == 8 && !this.busy) {
            this.busy = true;
            // A failed eat explains itself: with at least two raised cards the meld is invalid,
            // otherwise too few cards were raised.
            if (!this.canEat()) {
                if (this.tempCount > 2) {
                    this.app.notice = "Không tạo thành phỏm";
                } else {
                    this.app.notice =
                            "Bạn phải nâng ít nhất 2 quân bài để ăn";
                }

                this.busy = false;
                this.repaint();
                return;
            }

            // EA carries the last seat, the card and a flag that is 2 when that seat's pile holds
            // 4 cards and 1 otherwise.
            if (this.seatCardCounts[this.lastSeat] == 4) {
                this.sendCommand(new StringBuffer().append("EA|").append(this.lastSeat).append("|").append(this.seatCards[this.lastSeat][this.seatCardCounts[this.lastSeat] - 1]).append("|").append(2).toString());
            } else {
                this.sendCommand(new StringBuffer().append("EA|").append(this.lastSeat).append("|").append(this.seatCards[this.lastSeat][this.seatCardCounts[this.lastSeat] - 1]).append("|").append(1).toString());
            }

            this.state = 9;
            this.busy = false;
        }
        // Laying melds: HP lists this player's seat, then, after an earlier HP, the melds already
        // on the table, then every card findMelds grouped. handSent makes the next HP include this
        // one's cards.
        if (this.state == 11 && !this.busy) {
            this.busy = true;
            command = new StringBuffer().append("HP|").append(this.app.yourID).append("|").toString();
            if (this.handSent) {
                for (idx = 0; idx < this.meldCounts[this.app.yourID]; idx++) {
                    command = new StringBuffer().append(command).append(this.meldCards[this.app.yourID][idx]).append("|").toString();
                }
            }
            for (idx = 0; idx < this.cardCount; idx++) {
                if (this.cardGroup[idx] >= 0) {
                    command = new StringBuffer().append(command).append(this.cardValues[idx]).append("|").toString();
                }
            }
            this.sendCommand(command);
            this.state = 12;
            this.handSent = true;
            this.busy = false;
        }
    }

    /**
     * Hit test that excludes the edges: for a rectangle at 0 with width 50, x must be between 1
     * and 48.
     */
    private static boolean contains(int x, int y, int rectX, int rectY, int rectW, int rectH) {
        if (x > rectX && x < rectX + rectW - 1 && y > rectY && y < rectY + rectH - 1) {
            return true;
        }
        return false;
    }

    /**
     * Touch input, in order: menu rows, keypad keys, the keypad icon, the three bottom-bar zones
     * (left and right 50 px, centre 50 px), and anything else starts a swipe.
     */
    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        int row;
        int col;
        int key;
        if (this.menuSelection >= 0)
            for (row = 0; row < this.pointerThreshold; row++) {
                // Menu rows are 20 px tall and 110 px wide, stacked exactly as drawMenu draws
                // them; a tap selects the row and runs it through onFire.
                if (contains(x, y, 0, this.screenHeight - 20 - this.pointerThreshold * 20 + row * 20, 0 + 50 + 60, 20)) {
                    this.menuSelection = row;
                    this.onFire();
                    return;
                }
            }

        if (this.keyboardVisible) {
            for (row = 0; row < 3; row++) {
                for (col = 0; col < 4; col++) {
                    if (contains(x,
                            y,
                            this.screenWidth / 2 - 120 + col * 60, this.screenHeight - this.keyboardOffset - 90 + row * 30,
                            60, 30)) {
                        // Keys 0 to 8 send the codes 49 to 57 and key 9 sends 48, the standard
                        // Canvas KEY_NUM1 to KEY_NUM9 and KEY_NUM0, so taps go through the same
                        // text entry as hardware keys.
                        switch (key = row * 4 + col) {
                            case 0:
                                this.keyPressed(49);
                                break;
                            case 1:
                                this.keyPressed(50);
                                break;
                            case 2:
                                this.keyPressed(51);
                                break;
                            case 3:
                                this.keyPressed(52);
                                break;
                            case 4:
                                this.keyPressed(53);
                                break;
                            case 5:
                                this.keyPressed(54);
                                break;
                            case 6:
                                this.keyPressed(55);
                                break;
                            case 7:
                                this.keyPressed(56);
                                break;
                            case 8:
                                this.keyPressed(57);
                                break;
                            case 9:
                                this.keyPressed(48);
                                break;
                            case 10:
                                this.keyboardVisible = false;
                                break;
                            // The DEL key reuses the right soft key, which deletes a character
                            // while text is typed.
                            case 11:
                                this.onRightSoftKey();
                        }
                        this.repaint();
                        return;
                    }
                }
            }
        }

        if (contains(x, y, 5, 20, this.keyboardImage.getWidth(), this.keyboardImage.getHeight())) {
            this.keyboardVisible = !this.keyboardVisible;
            this.repaint();
            return;
        }

        if (contains(x, y, 0, this.screenHeight - 20, 0 + 50, 20)) {
            this.onLeftSoftKey();
            return;
        }
        if (contains(x, y, this.screenWidth - 50, this.screenHeight - 20, 50, 20)) {
            this.onRightSoftKey();
            return;
        }

        if (contains(x, y, this.screenWidth / 2 - 25, this.screenHeight - 20, 50, 20)) {
            this.onFire();
            return;
        }

        // The press point is kept so pointerReleased can pick a swipe direction.
        this.dragging = true;
        this.pointerDownX = x;
        this.pointerDownY = y;
    }

    /**
     * Turns a swipe into one arrow move along its dominant axis; a tie goes to the horizontal
     * axis. From (100, 100) to (110, 130) the vertical distance 30 beats 10, so it counts as down
     * and calls moveDown. A release at the press point moves nothing.
     */
    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        if (this.dragging) {
            this.dragging = false;
            int diff;
            int dir;
            if (x > this.pointerDownX) {
                diff = x - this.pointerDownX;
                dir = 0;
            } else {
                diff = this.pointerDownX - x;
                dir = 1;
            }
            if (y > this.pointerDownY) {
                if (y - this.pointerDownY > diff) {
                    diff = y - this.pointerDownY;
                    dir = 2;
                }
            } else if (this.pointerDownY - y > diff) {
                diff = this.pointerDownY - y;
                dir = 3;
            }
            if (diff > 0) {
                switch (dir) {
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
                }
            }
            this.repaint();
            return;
        }
    }

    /**
     * Negative codes are handled as game keys: -7 and -6 are the right and left soft keys, -5 and
     * 10 fire, and -4 to -1 the arrows. Any other key goes to the shared text box for chat entry.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                this.onRightSoftKey();
                return;
            case -6:
                this.onLeftSoftKey();
                return;
            case -5:
            case 10:
                this.onFire();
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
        }
        // Typing stops once the input holds more than 30 characters, so it tops out at 31.
        if (this.chatInput.length() > 30) {
            return;
        }
        Choibai.textBox.handleKey(keyCode);
        // '|' is the text box's "no character" marker: a pending character other than '|' appends
        // currentChar, while a '|' pending character with a real currentChar means the same key
        // was tapped again.
        if (Choibai.textBox.pendingChar != '|') {
            this.chatInput = new StringBuffer().append(this.chatInput).append(Choibai.textBox.currentChar).toString();
            String added = new StringBuffer().append("").append(Choibai.textBox.currentChar).toString();
            byte[] addedBytes = new byte[added.length()];
            TextRenderer.encode(added, addedBytes);
            this.chatInputWidth += TextRenderer.textWidth(addedBytes, 0, 1, (byte) 0);
        } else if (Choibai.textBox.currentChar != '|') {
            // multi-tap on the same key replaces the previous character
            if (this.chatInput.length() > 0) {
                String removed = new StringBuffer().append("").append(this.chatInput.substring(this.chatInput.length() - 1)).toString();
                byte[] removedBytes = new byte[removed.length()];
                TextRenderer.encode(removed, removedBytes);
                this.chatInputWidth -= TextRenderer.textWidth(removedBytes, 0, 1, (byte) 0);
                this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
            }
            this.chatInput = new StringBuffer().append(this.chatInput).append(Choibai.textBox.currentChar).toString();
            String added = new StringBuffer().append("").append(Choibai.textBox.currentChar).toString();
            byte[] addedBytes = new byte[added.length()];
            TextRenderer.encode(added, addedBytes);
            this.chatInputWidth += TextRenderer.textWidth(addedBytes, 0, 1, (byte) 0);
        }
        // Resets the marker so the next key press starts clean.
        Choibai.textBox.pendingChar = '|';
        this.repaint();
    }

    /**
     * Runs every 500 ms from the PeriodicTask. It bobs the selection arrow and, outside the end
     * screens, advances the turn clock. When it is this player's turn the clock forces moves: a
     * warning tip at 40 ticks (20 s), a draw at 50, dropping a picked-up card and laying melds at
     * 55, and a discard of the last card from 60 ticks on (30 s).
     */
    public final void onTimerTick() {
        if (this.cursorOffset == -5) {
            this.cursorOffset = 0;
        } else {
            this.cursorOffset = -5;
        }
        if (this.state == 16 || this.state == 14 ||
                this.state == 17)
            return;

        this.blinkTick++;
        // A new turn clears the tip line.
        if (this.blinkCounter == 0)
            this.tipText = "";
        this.blinkCounter++;

        // During the first 50 ticks of a turn the status bubbles are cleared on each tick.
        if (this.blinkCounter < 50)
            this.clearSeatStatus();
        if (this.currentTurn == this.app.yourID && this.blinkCounter == 40 &&
                this.state == 8) {
            this.tipText = "Sắp hết thời gian, hãy đánh bài !";
            this.tipX = this.screenWidth;
        }
        // At 25 s, still undecided between eating and drawing, the player draws automatically (NB)
        // and waits in state 4.
        if (this.blinkCounter == 50 && this.currentTurn == this.app.yourID &&
                this.state == 8) {
            this.sendCommand("NB|");
            this.state = 4;
        }
        if (this.blinkCounter == 55 && this.currentTurn == this.app.yourID) {
            // Marking the selected card as picked up and calling moveUp drops it through the usual
            // check, which may restore the snapshot and may move the hand into state 11.
            this.cardStates[this.selectedCard] = 2;
            this.moveUp();
            // In the lay-down phase the melds are sent automatically with the same HP layout
            // onFire builds.
            if (this.state == 11) {
                String command = new StringBuffer().append("HP|").append(this.app.yourID).append("|").toString();
                if (this.handSent) {
                    for (int i = 0; i < this.meldCounts[this.currentTurn]; i++) {
                        command = new StringBuffer().append(command).append(this.meldCards[this.currentTurn][i]).append("|").toString();
                    }
                }
                for (int i = 0; i < this.cardCount; i++) {
                    if (this.cardGroup[i] >= 0) {
                        command = new StringBuffer().append(command).append(this.cardValues[i]).append("|").toString();
                    }
                }
                this.busy = true;
                this.sendCommand(command);
                this.state = 12;
                this.handSent = true;
                this.busy = false;
            }

        }
        // From 30 s on, in the discard or lay-down phase, the last card in the hand is discarded
        // with DB. The check repeats every tick until the DB moves the state on.
        if (this.blinkCounter >= 60 && this.currentTurn == this.app.yourID &&
                (this.state == 6 || this.state == 11)) {
            if (this.cardStates[this.selectedCard] == 2) {
                this.moveUp();
            }
            String prefix = new StringBuffer().append("DB|").append(this.app.yourID).append("|").toString();
            if (this.cardCount > 0) {
                this.selectedCard = this.cardCount - 1;
                this.cardIndexTemp = this.cardCount - 1;
                this.sendCommand(new StringBuffer()
                        .append(prefix)
                        .append(this.cardValues[this.cardCount - 1]).toString());
                this.state = 18;
            }
        }
        this.repaint();
    }
}
