/*
 * Renders and runs one table of a four-seat card game on a full-screen canvas, driven by server
 * commands and key presses. run() loops about every 50 ms, reads the pending command in
 * app.checkdata, updates the hand, table and seat arrays, and in most branches clears the command.
 * The key handlers edit the local hand and send pipe-separated messages through app.writerThread.
 * paint() draws everything from those shared fields, and gameState chooses the overlays and
 * soft-key labels. initResources must run before the constructor's layout math, because it records
 * the screen size; it also starts the 500 ms timer that every exit path cancels.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

public final class CardGameCanvas extends Canvas implements Runnable {
   /**
    * Source of the shared session data: seat names, avatar images, the writer thread, the parsed
    * server command in checkdata, the money and the notice text all come from here.
    */
   private Choibai app;
   /**
    * Set to end the run() loop. The leave, kill and end-of-round paths set it and cancel
    * refreshTimer at the same time.
    */
   private boolean stopped;
   private Image bgTile;
   private Image bgImage;
   private Image borderTop;
   private Image borderBottom;
   private Image iconCard;
   private Image loadingIcon;
   private int screenWidth;
   private int screenHeight;
   private int cardWidth;
   private int cardHeight;
   /**
    * Local hand as card codes; only the first cardCount entries are live. A code splits into rank
    * index code % 13 and suit index code / 13, so code 27 is rank index 1 of suit 2.
    */
   private int[] handCards;
   /**
    * Hand order and pin flags copied when moveDown lowers a card. moveUp copies them back if the
    * move leaves a pinned card outside every valid run.
    */
   private int[] savedCards;
   private int[] savedCardFlags;
   /**
    * Number of live entries in handCards, cardStates, cardFlags and groupIds; every loop over the
    * hand is bounded by it.
    */
   private int cardCount;
   /**
    * Maps each seat index to its table position relative to the local seat: 0 is the local player
    * at the bottom, 1 right, 2 top, 3 left, and -1 an empty seat. All placement switches key on
    * this value.
    */
   private int[] seatOffsets;
   /**
    * Becomes true once FS has sorted the dealt hand; until then paint does not draw the hand.
    */
   private boolean dealt;
   /**
    * Phase value read by paint, the key handlers and run(). 6 means the local seat may act and 3
    * waits for another seat. 7 means played cards are flying, 10 shows an instant-win hand, 11
    * means three groups are ready to send and 14 shows results. 5 follows BC and 16 follows U,
    * while 2, 4, 12, 15 and 18 wait for a reply.
    */
   private int gameState;
   /**
    * State of each hand card: 0 resting, 1 raised to be played, 2 lowered to be carried along with
    * the cursor. paint shifts a raised card up 10 pixels and a lowered one down 10.
    */
   private int[] cardStates;
   /**
    * Index of the highlighted hand card. moveLeft and moveRight wrap it modulo cardCount, and
    * removals clamp it to cardCount - 1.
    */
   private int cursorIndex;
   /**
    * Top-left point of the flying cards during state 7; run() moves it a fifth of the way to the
    * middle on each step.
    */
   private int animX;
   private int animY;
   /**
    * Frame count shared by three uses: the state 7 flight lands at 5, the results screen counts to
    * 10, and the bubble clearing in run() empties seatMessages at 20.
    */
   private int animFrame;
   /**
    * Seat whose turn it is; its name blinks and the countdown box is drawn beside it.
    */
   private int currentSeat;
   /**
    * Flag of each hand card. The value 3 pins the card to a run: moveUp and moveDown refuse to
    * move it, and isSequence accepts at most one pinned card per group.
    */
   private int[] cardFlags;
   /**
    * Group number of each hand card from the last regrouping in moveUp, or -1 for no group. The HP
    * message sends, and the HP handler removes, every card whose id is 0 or more.
    */
   private int[] groupIds;
   private int groupCount;
   /**
    * Seat that acted before currentSeat. nextTurn sets it, refreshSeats moves it back past seats
    * that left, the face animation uses it, and the U message can send it.
    */
   private int previousSeat;
   private int[][] seatGroupState;
   private int[] seatGroupCount;
   /**
    * Cards each seat reported in an HP command, counted by seatHandSize. Once sentHand is set, the
    * local row is resent at the front of every later HP message.
    */
   private int[][] seatHand;
   private int[] seatHandSize;
   /**
    * Final card list of each seat, copied from the FN results and counted by resultCardCount.
    */
   private int[][] resultCards;
   private int[] resultCardCount;
   /**
    * Finishing rank of each seat from the results, or -1 for none. Rank 0 triggers the face
    * animation, and onFire reports the seat with the lowest rank of 0 or more.
    */
   private int[] seatRanks;
   /**
    * Set after the first HP message, so that later ones carry the cards already reported first.
    */
   private boolean sentHand;
   /**
    * Money of each seat. SC and MO replace it and CM adjusts it; the local entry is mirrored into
    * app.money.
    */
   private int[] seatMoney;
   private Timer refreshTimer;
   /**
    * Counts onTick calls; its parity makes the current player's name blink.
    */
   private int tickCount;
   /**
    * Ticks since the turn last changed. At 40, onTick passes for the local player, and paint shows
    * (40 - idleTicks) / 2 as the countdown.
    */
   private int idleTicks;
   private int frameCounter;
   /**
    * Text of each seat for drawBubbles; run() empties every entry when animFrame reaches 20.
    */
   private String[] seatMessages;
   /**
    * Guards the blocks that send a message and change state against a second key event arriving
    * meanwhile; each guarded block sets it true, acts, then sets it false.
    */
   private boolean busy;
   /**
    * Open menu entry, 0 or 1, or -1 when the menu is closed. The up and down keys both toggle
    * between the two entries.
    */
   private int menuIndex;
   private int playerCount;
   /**
    * Money change of each seat from CM. It is drawn rising above the seat while moneyTimer runs
    * and is zeroed when the timer ends.
    */
   private int[] seatMoneyChange;
   /**
    * -1 when idle. FCM sets it to 0, run() counts it up to 20, and paint lifts the numbers by its
    * value in pixels.
    */
   private int moneyTimer;
   private int[] seatFlags;
   private int[] seatRoles;
   /**
    * Scratch index: in the DB2 handler it holds the hand slot found for each removed card, and
    * after a play it holds the saved cursor.
    */
   private int selectedPos;
   /**
    * Text being typed, either table chat or a panel message. keyPressed stops appending once the
    * text passes 30 characters.
    */
   private String inputText;
   /**
    * Pixel width of inputText as measured by TextRenderer, used as the caret offset. Each append
    * or delete changes it by the width of that one character.
    */
   private int caretX;
   private boolean caretVisible;
   /**
    * Speech bubble text of each seat, drawn by drawChatBubbles and wiped when its bubbleTimers
    * entry reaches 80.
    */
   private String[] seatBubbles;
   private int chatSeat;
   /**
    * Frames each bubble has been shown, or -1 for none. Starting a bubble at 50 instead of 0
    * shortens it to 30 frames.
    */
   private int[] bubbleTimers;
   /**
    * Vertical offset of the cursor icon; onTick flips it between -5 and 0 so the icon bobs.
    */
   private int blinkOffset;
   /**
    * True while the friends and messages panel is open; the panel then takes over the arrow, fire
    * and back keys.
    */
   private boolean msgMode;
   /**
    * Seat named by the latest HP command.
    */
   private int hpSeat;
   /**
    * True while a conversation tab is selected. The fire key then sends inputText as an SMS, and
    * paint shows the compose box.
    */
   private boolean composing;
   /**
    * For each conversation, the highlighted message and the first visible message. There are 20
    * slots, indexed by tab number minus one.
    */
   private int[] messageCursor;
   private int[] messageScroll;
   /**
    * Number of 15-pixel message rows that fit in the panel, derived from the screen height.
    */
   private int messageRows;
   /**
    * Panel tab in focus: 0 is the friend list and n is the conversation with app.userSend[n - 1].
    * firstTab is the leftmost tab drawn, and visibleTabs is how many tabs fit.
    */
   private int selectedTab;
   private int firstTab;
   private int visibleTabs;
   /**
    * First visible friend row, the highlighted friend, and the number of rows that fit in the
    * panel.
    */
   private int friendScroll;
   private int friendIndex;
   private int friendRows;
   private Image offlineIcon;
   private Image onlineIcon;
   /**
    * Ticker text drawn at statusX. run() moves it 3 pixels left per iteration and resets it to the
    * right edge once it is below -500.
    */
   private String statusText;
   private int statusX;
   private Image avatarIcon;
   /**
    * Face animation frame, 0 or 1, or -1 when hidden. run() flips it every 4 iterations through
    * faceTimer and hides it when faceTimer reaches 30.
    */
   private int faceFrame;
   private int faceTimer;
   private Image menuSelected;
   private Image menuNormal;
   private int turnDelay;
   /**
    * Cards of the play in flight during state 7, and their count; they become the table play when
    * the flight lands.
    */
   private int[] passedCards;
   private int passCount;
   /**
    * Latest combination on the table, which every play in playSelected must match or beat. A count
    * of 0 means the next play leads freely.
    */
   private int[] tableCards;
   private int tableCardCount;
   /**
    * Every combination landed since the table was last cleared, with its size and a random centre
    * point, so that paint shows the pile; there are 52 slots of up to 13 cards each.
    */
   private int[][] tableGroups;
   private int[] tableGroupSizes;
   private int tableGroupCount;
   private int[] tableGroupX;
   private int[] tableGroupY;
   /**
    * Jitters each landed combination to a point within 20 pixels of the centre.
    */
   private Random random;
   /**
    * False for a seat that passed while a play held the table, or that finished. nextTurn skips
    * such seats until clearTurnFlags resets them.
    */
   private boolean[] seatActive;
   /**
    * Seat whose play holds the table, or -1 when none does. 10 is a marker set after finish and
    * instant-win commands. nextTurn compares this value with the new current seat to detect that
    * everybody else passed.
    */
   private int lastPlayedSeat;
   /**
    * False until the first DB2 arrives. While it is false, a player holding card code 2 must
    * include that card in the play.
    */
   private boolean sawPlay;
   /**
    * Number of seats present at the start, sent with the finish report.
    */
   private int startPlayers;
   /**
    * Number of seats that have finished; finishedCount + 1 is the place shown for the next
    * finisher.
    */
   private int finishedCount;
   /**
    * Seats out of the round after finishing or losing. They get no turn, and when the local seat
    * is out its keys no longer move cards.
    */
   private boolean[] seatOut;
   /**
    * Occupied seats not yet out. FN2 and FN4 lower it, and the round ends when it reaches 1.
    */
   private int activePlayers;
   /**
    * Cut code chosen by the last validation in playSelected, or -1 when the play cuts nothing; it
    * is sent as the fourth field of DB2.
    */
   private int playCutType;
   /**
    * Values from the latest DB2: the seat whose play was cut, the cut code, and the seat that cut.
    * nextTurn announces them once the turn returns to that player.
    */
   private int cutSeat;
   private int cutType;
   private int cutterSeat;
   /**
    * TH message being built when another seat finishes; scoreSpecialHands appends one amount per
    * special holding it finds.
    */
   private String historyLog;
   /**
    * Cards each seat still holds, as shown beside the opponents. Every entry starts at 13 and
    * drops by the count in each DB2.
    */
   private int[] cardsLeft;
   private Image levelIcon;
   /**
    * Card art used by drawCard. cardBack is the base drawn under every card, the two corner images
    * are strips of rank and suit glyphs, and cardCenter is a strip of 29 x 28 centre pictures.
    */
   private Image cardBack;
   private Image cardCornerTop;
   private Image cardCornerBottom;
   private Image cardCenter;
   /**
    * Font for drawNumber: 15 x 13 glyph cells stacked vertically.
    */
   private Image numberFont;
   /**
    * Scratch values for drawNumber: the glyphs drawn so far, the current digit, and the signed
    * value.
    */
   private int digitCount;
   private int digit;
   private int numberValue;

   /**
    * Builds the table screen. The canvas goes full screen first, then initResources loads images,
    * maps seats and starts the timer, and the remaining lines set up chat, bubbles and the panel
    * metrics.
    */
   public CardGameCanvas(Choibai app) {
      // Frees memory before the images are loaded.
      Runtime.getRuntime().gc();
      this.app = app;
      this.setFullScreenMode(true);
      // Must run before the row and tab counts below, because it sets the screenWidth and
      // screenHeight they depend on.
      this.initResources();
      this.stopped = false;
      this.frameCounter = 0;
      this.moneyTimer = -1;
      this.busy = false;
      this.seatFlags = new int[4];
      this.seatRoles = new int[4];

      for(int i = 0; i < 4; ++i) {
         this.seatFlags[i] = 0;
         this.seatRoles[i] = 0;
      }

      this.inputText = "";
      this.caretX = 0;
      this.caretVisible = true;
      this.bubbleTimers = new int[4];

      for(int i = 0; i < 4; ++i) {
         this.bubbleTimers[i] = -1;
      }

      this.seatBubbles = new String[4];

      for(int i = 0; i < 4; ++i) {
         this.seatBubbles[i] = "";
      }

      this.msgMode = false;
      // Friend rows are 20 pixels high, between a 60-pixel top and a 40-pixel bottom; message rows
      // are 15 pixels high. A 320-pixel screen gives (320 - 100) / 20 = 11 friend rows and (320 -
      // 110) / 15 = 14 message rows.
      this.friendRows = (this.screenHeight - 60 - 40) / 20;
      this.messageRows = (this.screenHeight - 80 - 30) / 15;
      this.composing = false;
      // Tabs are 40 pixels wide and start at x = 30. A 240-pixel width gives 180 / 40 + 1 = 5
      // tabs.
      this.visibleTabs = (this.getWidth() - 60) / 40 + 1;
      this.messageCursor = new int[20];
      this.messageScroll = new int[20];
      this.statusText = "";
      // Starts the ticker at the right edge so that it scrolls in from there.
      this.statusX = this.screenWidth;
      this.faceFrame = -1;
      this.faceTimer = 0;
      this.turnDelay = 0;
      this.cardsLeft = new int[4];

      for(int i = 0; i < 4; ++i) {
         this.cardsLeft[i] = 13;
      }
   }

   /**
    * Creates every per-round array, loads the images, maps seats to table positions and starts the
    * poll timer. The arrays are sized for 4 seats, 20 hand cards and 52 table groups.
    */
   private void initResources() {
      this.seatMoney = new int[4];
      this.seatMoneyChange = new int[4];

      for(int i = 0; i < 4; ++i) {
         this.seatMoneyChange[i] = 0;
      }

      this.numberFont = this.loadImage("/font/num.png");
      this.menuSelected = this.loadImage("/m1.png");
      this.menuNormal = this.loadImage("/m2.png");
      this.bgTile = this.loadImage("/bg1.png");
      this.bgImage = this.loadImage("/bg.png");
      this.iconCard = this.loadImage("/current.png");
      this.loadingIcon = this.loadImage("/loading.png");
      this.onlineIcon = this.loadImage("/online.png");
      this.offlineIcon = this.loadImage("/offline.png");
      this.avatarIcon = this.loadImage("/matcuoi.png");
      this.borderTop = this.loadImage("/border1.png");
      this.borderBottom = this.loadImage("/border2.png");
      this.levelIcon = this.loadImage("/iconavatar.png");
      this.cardBack = this.loadImage("/card/1.png");
      this.cardCornerTop = this.loadImage("/card/2.png");
      this.cardCornerBottom = this.loadImage("/card/3.png");
      this.cardCenter = this.loadImage("/card/4.png");
      this.loadImage("/card/5.png");

      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      // Card size in pixels. drawCard hardcodes the same 50 x 69 in its corner offsets, so the two
      // must change together.
      this.cardWidth = 50;
      this.cardHeight = 69;
      this.cardCount = 0;
      this.handCards = new int[20];
      this.savedCards = new int[20];
      this.savedCardFlags = new int[20];
      this.cardStates = new int[20];

      // Map each seat to its position relative to the local player
      this.seatOffsets = new int[this.app.checkdata.kCount];
      this.playerCount = 0;

      // Example with 4 seats and yourID 2: seat 3 maps to 1 (right), seat 0 to 0 + 4 - 2 = 2
      // (top), and seat 1 to 1 + 4 - 2 = 3 (left).
      for(int i = 0; i < this.app.checkdata.kCount; ++i) {
         // A name of length 0 or 1 marks the seat as empty.
         if(this.app.listUser[i].length() > 1) {
            ++this.playerCount;
            if(i >= this.app.yourID) {
               this.seatOffsets[i] = i - this.app.yourID;
            } else {
               this.seatOffsets[i] = i + this.app.checkdata.kCount - this.app.yourID;
            }
         } else {
            this.seatOffsets[i] = -1;
         }
      }

      // Both counts start from the occupied seats; activePlayers then drops as seats finish or
      // lose.
      this.startPlayers = this.playerCount;
      this.activePlayers = this.playerCount;
      this.dealt = false;
      this.cardStates = new int[20];
      this.passedCards = new int[20];
      this.passCount = 0;
      this.cardFlags = new int[20];
      this.groupIds = new int[20];

      for(int i = 0; i < 20; ++i) {
         this.cardFlags[i] = 0;
         // -1 means the card belongs to no group.
         this.groupIds[i] = -1;
      }

      this.seatGroupState = new int[4][3];
      this.seatGroupCount = new int[4];

      for(int i = 0; i < 4; ++i) {
         this.seatGroupCount[i] = 0;

         for(int j = 0; j < 3; ++j) {
            this.seatGroupState[i][j] = -1;
         }
      }

      this.seatHand = new int[4][10];
      this.seatHandSize = new int[4];

      for(int i = 0; i < 4; ++i) {
         this.seatHandSize[i] = 0;
      }

      this.resultCards = new int[4][10];
      this.resultCardCount = new int[4];
      this.seatRanks = new int[4];

      for(int i = 0; i < 4; ++i) {
         // -1 means the seat has no rank yet.
         this.seatRanks[i] = -1;
      }

      this.sentHand = false;
      this.app.notice = "";
      this.seatMessages = new String[4];

      for(int i = 0; i < 4; ++i) {
         this.seatMessages[i] = "";
      }

      this.tableCards = new int[20];
      this.tableCardCount = 0;
      this.sawPlay = false;
      this.finishedCount = 0;
      this.playCutType = -1;
      // Room for one combination per card of a 52-card deck, each of up to 13 cards.
      this.tableGroups = new int[52][13];
      this.tableGroupSizes = new int[52];
      this.tableGroupCount = 0;
      this.tableGroupX = new int[52];
      this.tableGroupY = new int[52];

      for(int i = 0; i < 52; ++i) {
         this.tableGroupSizes[i] = 0;
      }

      // State 1 hides the countdown and the cards-left boxes until play starts.
      this.gameState = 1;
      this.cursorIndex = 0;
      this.tickCount = 0;
      this.menuIndex = -1;
      this.idleTicks = 0;
      this.blinkOffset = -5;
      this.random = new Random();
      this.seatActive = new boolean[4];
      this.seatOut = new boolean[4];

      for(int i = 0; i < 4; ++i) {
         this.seatActive[i] = true;
         this.seatOut[i] = false;
      }

      this.lastPlayedSeat = -1;

      // Only one timer is created. PollTask receives this canvas and runs every 500 ms after an
      // initial 500 ms delay.
      if(this.refreshTimer == null) {
         this.refreshTimer = new Timer();
         PollTask pollTask = new PollTask(this);
         this.refreshTimer.schedule(pollTask, 500L, 500L);
      }
   }

   /**
    * Rebuilds the seat map after a roster change and repairs the turn order when seats have left.
    * Empty seats lose their bubble. If only one seat is still in the round, the local seat is made
    * the winner, state 14 shows the result and DONE| is sent. Otherwise the previous seat moves
    * backward, and the current seat forward, to the nearest occupied seat, and a turn landing on
    * the local seat becomes playable. The search loops step with % 4 and + 4, so they assume four
    * seats.
    */
   private void refreshSeats() {
      // The countdown restarts after a roster change.
      this.idleTicks = 0;
      this.playerCount = 0;
      this.activePlayers = 0;

      for(int i = 0; i < this.app.checkdata.kCount; ++i) {
         if(this.app.listUser[i].length() > 1) {
            ++this.playerCount;
            if(i >= this.app.yourID) {
               this.seatOffsets[i] = i - this.app.yourID;
            } else {
               this.seatOffsets[i] = i + this.app.checkdata.kCount - this.app.yourID;
            }

            // Count the seated players that are still in the round
            if(!this.seatOut[i]) {
               ++this.activePlayers;
            }
         } else {
            this.seatOffsets[i] = -1;
            this.seatBubbles[i] = "";
            this.bubbleTimers[i] = -1;
         }
      }

      if(this.activePlayers == 1) {
         if(this.gameState != 14 && this.gameState != 10) {
            // Rank 0 marks the local seat as the winner, both for the results screen and for
            // onFire.
            this.seatRanks[this.app.yourID] = 0;
            this.faceFrame = 0;
            this.currentSeat = this.app.yourID;
            this.faceTimer = 0;
            this.previousSeat = -1;
            this.gameState = 14;
         }

         // DONE| is sent on every call that finds one seat left, including repeat calls made in
         // state 14 or 10.
         this.sendMessage("DONE|");
         return;
      }

      if(this.gameState != 14 && this.gameState != 10) {
         if(this.seatOffsets[this.previousSeat] < 0) {
            // Walks back up to three seats. With previousSeat 0, i runs -1, -2 and -3, which the i
            // + 4 branch maps to seats 3, 2 and 1.
            for(int i = this.previousSeat - 1; i > this.previousSeat - 4; --i) {
               if(i >= 0) {
                  if(this.seatOffsets[i % 4] >= 0) {
                     this.previousSeat = i % 4;
                     break;
                  }
               } else if(this.seatOffsets[i + 4] >= 0) {
                  this.previousSeat = i + 4;
                  break;
               }
            }
         }

         if(this.seatOffsets[this.currentSeat] < 0) {
            // Walks forward up to three seats with wraparound; from seat 3 it checks seats 0, 1
            // and 2.
            for(int i = this.currentSeat + 1; i < this.currentSeat + 4; ++i) {
               if(this.seatOffsets[i % 4] >= 0) {
                  this.currentSeat = i % 4;
                  if(this.currentSeat == this.app.yourID) {
                     this.gameState = 6;
                  }
                  return;
               }
            }
         }
      }
   }

   /**
    * When no menu or panel is open, moveUp runs first, so a card that was lowered for moving is
    * committed before every card is set back to resting state 0.
    */
   private void resetSelection() {
      if(!this.msgMode && this.menuIndex < 0) {
         this.moveUp();
      }

      // Every card returns to the resting row, so no card stays raised or lowered once the table
      // has changed.
      for(int i = 0; i < this.cardCount; ++i) {
         this.cardStates[i] = 0;
      }
   }

   /**
    * Reads an image from the application's resources by path. On IOException it prints the trace
    * and returns null, which the caller stores as is.
    */
   private Image loadImage(String imagePath) {
      Image image = null;

      try {
         image = Image.createImage(this.getClass().getResourceAsStream(imagePath));
      } catch (IOException e) {
         e.printStackTrace();
      }

      return image;
   }

   /**
    * Draws the card with code card, with its top-left at (x, y): the base image, a 29 x 28 centre
    * picture, and rank and suit glyphs in the corners. The rank index card % 13 and the suit index
    * card / 13 pick the cells in the glyph strips.
    */
   private void drawCard(Graphics g, int card, int x, int y) {
      g.drawImage(this.cardBack, x, y, Graphics.TOP | Graphics.LEFT);

      // Rank indexes 10 to 12 have their own pictures, in columns suit * 4 + 1 to suit * 4 + 3;
      // all other ranks share column suit * 4. Card 24 (suit 1, rank 11) uses column 4 + 2 = 6,
      // which is source x 174.
      if(card % 13 >= 10) {
         g.drawRegion(this.cardCenter, ((card / 13 << 2) + card % 13 - 9) * 29, 0, 29, 28,
                 0, x + 25 - 14, y + 35 - 15, Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawRegion(this.cardCenter, (card / 13 << 2) * 29, 0, 29, 28,
                 0, x + 25 - 14, y + 35 - 15, Graphics.TOP | Graphics.LEFT);
      }

      // The rank strip holds 13 glyphs for each colour pair of suits, so the column is (suit / 2)
      // * 13 + rank. Card 40 (suit 3, rank 1) uses column 14, which is source x 126.
      g.drawRegion(this.cardCornerTop, (card / 13 / 2 * 13 + card % 13) * 9,
              0, 9, 13, 0, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
      // The suit glyph column is simply the suit index, at 9 pixels per cell.
      g.drawRegion(this.cardCornerBottom, card / 13 * 9, 0, 9, 10, 0,
              x + 2, y + 15, Graphics.TOP | Graphics.LEFT);
      // The bottom-right corner repeats the rank and suit, anchored at their bottom-right so they
      // sit inside the 50 x 69 card.
      g.drawRegion(this.cardCornerTop, (card / 13 / 2 * 13 + card % 13) * 9,
              0, 9, 13, 0, x + 50 - 2, y + 69 - 11, Graphics.BOTTOM | Graphics.RIGHT);
      g.drawRegion(this.cardCornerBottom, card / 13 * 9, 0, 9, 10, 0,
              x + 50 - 2, y + 69 - 2, Graphics.BOTTOM | Graphics.RIGHT);
      // Two more suit glyphs fill the remaining corners.
      g.drawRegion(this.cardCornerBottom, card / 13 * 9, 0, 9, 10, 0,
              x + 2, y + 69 - 2, Graphics.BOTTOM | Graphics.LEFT);
      g.drawRegion(this.cardCornerBottom, card / 13 * 9, 0, 9, 10, 0,
              x + 50 - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
   }

   /**
    * Draws a seat's animated avatar from the app's clothes and hair sheets, chosen by sex, clothes
    * and hair index; other players also get a level badge.
    */
   private void drawSeatAvatar(Graphics g, int seatId, int x, int y) {
      // The sheets are 14 frames wide; frameCounter % 8 / 4 makes the frame alternate between 12
      // and 13 every 4 run() iterations.
      int frame = 12 + this.frameCounter % 8 / 4;
      if(this.app.sex[seatId] == 0) {
         g.drawRegion(this.app.boyclothesImage[this.app.clothes[seatId]],
                 frame * this.app.boyclothesImage[this.app.clothes[seatId]].getWidth() / 14,
                 0, this.app.boyclothesImage[this.app.clothes[seatId]].getWidth() / 14,
                 this.app.boyclothesImage[this.app.clothes[seatId]].getHeight(), 0, x + 1, y + 9,
                 Graphics.TOP | Graphics.LEFT);
         g.drawRegion(this.app.boyhairImage[this.app.hair[seatId]],
                 frame * this.app.boyhairImage[this.app.hair[seatId]].getWidth() / 14, 0,
                 this.app.boyhairImage[this.app.hair[seatId]].getWidth() / 14,
                 this.app.boyhairImage[this.app.hair[seatId]].getHeight(), 0, x + 1, y + 9,
                 Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawRegion(this.app.girlclothesImage[this.app.clothes[seatId]],
                 frame * this.app.girlclothesImage[this.app.clothes[seatId]].getWidth() / 14,
                 0, this.app.girlclothesImage[this.app.clothes[seatId]].getWidth() / 14,
                 this.app.girlclothesImage[this.app.clothes[seatId]].getHeight(), 0, x + 1, y + 9,
                 Graphics.TOP | Graphics.LEFT);
         g.drawRegion(this.app.girlhairImage[this.app.hair[seatId]],
                 frame * this.app.girlhairImage[this.app.hair[seatId]].getWidth() / 14, 0,
                 this.app.girlhairImage[this.app.hair[seatId]].getWidth() / 14,
                 this.app.girlhairImage[this.app.hair[seatId]].getHeight(), 0, x + 1, y + 9,
                 Graphics.TOP | Graphics.LEFT);
      }

      // The level badge is drawn only for seats other than the local one. It uses the right half
      // of levelIcon, row userExper[seatId] of 6 equal rows.
      if(this.seatOffsets[seatId] > 0) {
         g.drawRegion(this.levelIcon, this.levelIcon.getWidth() / 2,
                 this.app.userExper[seatId] * (this.levelIcon.getHeight() / 6),
                 this.levelIcon.getWidth() / 2, this.levelIcon.getHeight() / 6, 0, x - 2, y - 15,
                 Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Places each occupied seat's avatar by its table position; empty seats (-1) fall to the
    * default case.
    */
   private void drawAvatars(Graphics g) {
      for(int i = 0; i < 4; ++i) {
         switch(this.seatOffsets[i]) {
            case 0:
               this.drawSeatAvatar(g, i, this.screenWidth / 2 - 12, this.screenHeight - 50);
               break;
            case 1:
               this.drawSeatAvatar(g, i, this.screenWidth - 40, this.screenHeight / 2 - 13);
               break;
            case 2:
               this.drawSeatAvatar(g, i, this.screenWidth / 2 - 12, 20);
               break;
            case 3:
               this.drawSeatAvatar(g, i, 10, this.screenHeight / 2 - 13);
               break;
            default:
               break;
         }
      }
   }

   /**
    * Writes each occupied seat's name centred near its avatar through TextRenderer.
    */
   private void drawNames(Graphics g) {
      byte[] output = new byte[20];

      for(int i = 0; i < 4; ++i) {
         // The current player's name blinks
         if(this.seatOffsets[i] >= 0 && (i != this.currentSeat || this.tickCount % 2 == 1)) {
            String name = this.app.listUser[i];
            TextRenderer.encode(name, output);
            switch(this.seatOffsets[i]) {
               case 0:
                  TextRenderer.drawTextAligned(g, output, 0, name.length(), (byte)0, 2,
                          this.screenWidth / 2, this.screenHeight - 50);
                  break;
               case 1:
                  TextRenderer.drawTextAligned(g, output, 0, name.length(), (byte)0, 2,
                          this.screenWidth - 27, this.screenHeight / 2 - 10);
                  break;
               case 2:
                  TextRenderer.drawTextAligned(g, output, 0, name.length(), (byte)0, 2,
                          this.screenWidth / 2, 20);
                  break;
               case 3:
                  TextRenderer.drawTextAligned(g, output, 0, name.length(), (byte)0, 2,
                          23, this.screenHeight / 2 - 10);
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Shows how many cards each opponent holds, in a small box near its seat. The local seat
    * (position 0) and empty seats fall to the default case, because the local hand is drawn in
    * full.
    */
   private void drawCardsLeft(Graphics g) {
      byte[] output = new byte[10];

      for(int i = 0; i < 4; ++i) {
         String text = "" + this.cardsLeft[i];
         TextRenderer.encode(text, output);
         switch(this.seatOffsets[i]) {
            case 1:
               g.setColor(10493727);
               g.fillRect(this.screenWidth - this.cardWidth, this.screenHeight / 2 - 15, 20, 15);
               g.setColor(0);
               g.drawRect(this.screenWidth - this.cardWidth, this.screenHeight / 2 - 15, 20, 15);
               TextRenderer.drawTextAligned(g, output, 0, text.length(), (byte)0, 9,
                       this.screenWidth - this.cardWidth + 10, this.screenHeight / 2 - 15);
               break;
            case 2:
               g.setColor(10493727);
               g.fillRect(this.screenWidth / 2, this.cardHeight, 20, 15);
               g.setColor(0);
               g.drawRect(this.screenWidth / 2, this.cardHeight, 20, 15);
               TextRenderer.drawTextAligned(g, output, 0, text.length(), (byte)0, 9,
                       this.screenWidth / 2 + 10, this.cardHeight);
               break;
            case 3:
               g.setColor(10493727);
               g.fillRect(this.cardWidth, this.screenHeight / 2, 20, 15);
               g.setColor(0);
               g.drawRect(this.cardWidth, this.screenHeight / 2, 20, 15);
               TextRenderer.drawTextAligned(g, output, 0, text.length(), (byte)0, 9,
                       this.cardWidth + 10, this.screenHeight / 2);
               break;
            default:
               break;
         }
      }
   }

   /**
    * Draws a 30-pixel-high rounded box centred on centerX, 7 pixels wide per character, with a
    * tail below it. Ten characters give a 70-pixel box starting at centerX - 35.
    */
   private static void drawBubble(Graphics g, String text, int centerX, int topY, int style) {
      byte[] encoded = new byte[text.length()];
      TextRenderer.encode(text, encoded);
      g.setColor(16777215);
      g.fillRoundRect(centerX - text.length() * 7 / 2, topY, text.length() * 7, 30, 20, 20);
      g.setColor(0);
      g.drawRoundRect(centerX - text.length() * 7 / 2, topY, text.length() * 7, 30, 20, 20);
      TextRenderer.drawTextAligned(g, encoded, 0, text.length(), (byte)0, 2, centerX, topY + 3);
      g.setColor(16777215);
      // topY + 90 - 60 equals topY + 30, the bottom edge of the box, where the tail starts.
      g.fillTriangle(centerX - 5, topY + 90 - 60, centerX + 5, topY + 90 - 60, centerX - 10, topY + 90 - 60 + 10);
      g.setColor(0);
      g.drawLine(centerX - 5, topY + 90 - 60, centerX - 10, topY + 90 - 60 + 10);
      g.drawLine(centerX + 5, topY + 90 - 60, centerX - 10, topY + 90 - 60 + 10);
      g.setColor(16777215);
      // A white line over the box border joins the tail to the box.
      g.drawLine(centerX + 5, topY + 90 - 60 - 1, centerX - 5, topY + 90 - 60 - 1);
   }

   /**
    * Draws seatMessages as bubbles. The side seats are moved inward by half the text width,
    * counted at 6 pixels per character, so their boxes stay on screen.
    */
   private void drawBubbles(Graphics g) {
      for(int i = 0; i < 4; ++i) {
         if(this.seatOffsets[i] >= 0 && this.seatMessages[i].length() > 0) {
            switch(this.seatOffsets[i]) {
               case 0:
                  drawBubble(g, this.seatMessages[i], this.screenWidth / 2, this.screenHeight - 90, 2);
                  break;
               case 1:
                  drawBubble(g, this.seatMessages[i],
                          this.screenWidth - this.seatMessages[i].length() * 6 / 2 - 5, this.screenHeight / 2 - 30, 2);
                  break;
               case 2:
                  drawBubble(g, this.seatMessages[i], this.screenWidth / 2, 20, 2);
                  break;
               case 3:
                  drawBubble(g, this.seatMessages[i], this.seatMessages[i].length() * 6 / 2 + 5, this.screenHeight / 2 - 30, 2);
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Draws the two menu entries stacked above the 20-pixel soft-key bar and highlights menuIndex.
    * In onFire, entry 0 sends RRO| and waits, and entry 1 requests LF|. On a 320-pixel screen the
    * rows sit at y 260 and 280.
    */
   private void drawMenuTabs(Graphics g) {
      String[] labels = new String[]{"R\u1eddi b\u00e0n", "H\u1ed9p th\u01b0 & B\u1ea1n b\u00e8"};
      int count = labels.length;
      byte[] output = new byte[20];

      for(int i = 0; i < count; ++i) {
         int color = 3;
         if(i == this.menuIndex) {
            g.drawImage(this.menuSelected, 0, this.screenHeight - 20 - count * 20 + i * 20, Graphics.TOP | Graphics.LEFT);
            color = 2;
         } else {
            g.drawImage(this.menuNormal, 0, this.screenHeight - 20 - count * 20 + i * 20, Graphics.TOP | Graphics.LEFT);
         }

         TextRenderer.encode(labels[i], output);
         TextRenderer.drawTextAligned(g, output, 0, labels[i].length(), (byte)0, color, 52,
                 this.screenHeight - 20 - count * 20 + i * 20);
      }
   }

   /**
    * Draws a signed money change with the digit font, right-aligned so that the last digit's left
    * edge is at x + 26; zero draws nothing.
    */
   private void drawNumber(Graphics g, int value, int x, int y) {
      if(value == 0) {
         return;
      }

      x += 26;
      this.digitCount = 0;
      this.numberValue = value;
      if(value < 0) {
         value = -value;
      }

      // Digits are drawn right to left, followed by the sign
      for(; value > 0; value /= 10) {
         // Digit d is the 15 x 13 cell at y = 13 * d. For -42, the 2 lands at x + 26 and the 4 at
         // x + 11.
         this.digit = value % 10;
         g.drawRegion(this.numberFont, 0, 13 * this.digit, 15, 13, 0, x - this.digitCount * 15, y,
                 Graphics.BOTTOM | Graphics.LEFT);
         ++this.digitCount;
      }

      // numberValue keeps the sign that value lost when it was negated. The glyph at row 130 is
      // drawn for positive values and the one at row 143 for negative values, one cell left of the
      // last digit.
      if(this.numberValue > 0) {
         g.drawRegion(this.numberFont, 0, 130, 15, 13, 0, x - this.digitCount * 15, y, Graphics.BOTTOM | Graphics.LEFT);
         return;
      }

      g.drawRegion(this.numberFont, 0, 143, 15, 13, 0, x - this.digitCount * 15, y, Graphics.BOTTOM | Graphics.LEFT);
   }

   /**
    * Places a seat's money change near its table position and lifts it by moneyTimer pixels. A
    * seat that has already left (offset -1) gets its position recomputed from yourID with four
    * seats, so its change still shows.
    */
   private void drawSeatMoneyChange(Graphics g, int seatId, int value) {
      int position;
      if(this.seatOffsets[seatId] < 0) {
         if(seatId >= this.app.yourID) {
            position = seatId - this.app.yourID;
         } else {
            position = seatId + 4 - this.app.yourID;
         }
      } else {
         position = this.seatOffsets[seatId];
      }

      switch(position) {
         case 0:
            this.drawNumber(g, value, this.screenWidth / 2, this.screenHeight - this.cardHeight - this.moneyTimer);
            return;
         case 1:
            this.drawNumber(g, value, this.screenWidth - 50, this.screenHeight / 2 - this.moneyTimer);
            return;
         case 2:
            this.drawNumber(g, value, this.screenWidth / 2, this.cardHeight - this.moneyTimer);
            return;
         case 3:
            this.drawNumber(g, value, 50, this.screenHeight / 2 - this.moneyTimer);
            break;
         default:
            break;
      }
   }

   /**
    * Draws each non-empty seatBubbles entry as a wrapped speech box over its seat. One pass counts
    * the lines to size the box, and a second pass splits and draws them 15 pixels apart. The width
    * is 8 pixels per character below 15 characters, at least 30 and otherwise 100, so "hi" gets
    * 30.
    */
   private void drawChatBubbles(Graphics g) {
      for(int seatId = 0; seatId < 4; ++seatId) {
         if(this.seatBubbles[seatId].length() > 0) {
            // Used only to place the box vertically; the drawn height comes from the counted
            // lines.
            int bubbleHeight = ((this.seatBubbles[seatId].length() - 1) / 10 + 1) * 15 + 10;
            int textWidth = 100;
            String fullText = this.seatBubbles[seatId];
            if(fullText.length() < 15) {
               textWidth = fullText.length() << 3;
            }

            if(textWidth < 30) {
               textWidth = 30;
            }

            int lineCount = 0;
            String line = "";
            byte[] output = new byte[30];
            int centerX = 0;
            int topY = 0;
            // A seat with offset -1 keeps centerX 0 and topY 0.
            switch(this.seatOffsets[seatId]) {
               case 0:
                  centerX = this.screenWidth / 2;
                  topY = this.screenHeight - bubbleHeight - this.cardHeight;
                  break;
               case 1:
                  centerX = this.screenWidth - 35;
                  topY = this.screenHeight / 2 - bubbleHeight - 10;
                  break;
               case 2:
                  centerX = this.screenWidth / 2;
                  topY = 10;
                  break;
               case 3:
                  centerX = 30;
                  topY = this.screenHeight / 2 - bubbleHeight - 10;
                  break;
               default:
                  break;
            }

            // Count the wrapped lines
            String rest = fullText;
            // Counting pass: a line breaks at a space found between index 15 and index 6,
            // otherwise after 15 characters. A 20-character text without spaces counts 2 lines, so
            // boxHeight is 40.
            while(rest.length() > 0) {
               if(rest.length() > 15) {
                  boolean split = false;
                  for(int k = 15; k > 5; --k) {
                     if(rest.charAt(k) == ' ') {
                        rest = rest.substring(k + 1);
                        split = true;
                        break;
                     }
                  }

                  if(!split) {
                     rest = rest.substring(15);
                  }
               } else {
                  line = fullText;
                  rest = "";
               }

               ++lineCount;
            }

            // 15 pixels per line plus 10 pixels of padding.
            int boxHeight = lineCount * 15 + 10;
            g.setColor(16777215);
            g.fillRoundRect(centerX - textWidth / 2, topY, textWidth, boxHeight, 20, 20);
            g.setColor(0);
            g.drawRoundRect(centerX - textWidth / 2, topY, textWidth, boxHeight, 20, 20);
            g.setColor(16777215);
            // The tail hangs from the box's bottom edge and points down and to the left.
            g.fillTriangle(centerX - 3, topY + boxHeight, centerX + 7, topY + boxHeight, centerX - 5, topY + boxHeight + 7);
            g.setColor(0);
            g.drawLine(centerX - 3, topY + boxHeight, centerX - 5, topY + boxHeight + 7);
            g.drawLine(centerX + 7, topY + boxHeight, centerX - 5, topY + boxHeight + 7);

            int lineIndex = 0;
            // Drawing pass: it looks for a space between index 10 and index 6, takes the text
            // before it and drops the space, and otherwise cuts 15 characters.
            while(fullText.length() > 0) {
               if(fullText.length() > 15) {
                  boolean split = false;
                  for(int cut = 10; cut > 5; --cut) {
                     if(fullText.charAt(cut) == ' ') {
                        line = fullText.substring(0, cut);
                        fullText = fullText.substring(cut + 1);
                        split = true;
                        break;
                     }
                  }

                  if(!split) {
                     line = fullText.substring(0, 15);
                     fullText = fullText.substring(15);
                  }
               } else {
                  line = fullText;
                  fullText = "";
               }

               TextRenderer.encode(line, output);
               TextRenderer.drawTextAligned(g, output, 0, line.length(), (byte)0, 10, centerX, topY + lineIndex * 15 + 1);
               ++lineIndex;
            }
         }
      }
   }

   /**
    * Draws the friends and messages panel: a framed area clipped to the panel, a row of tabs, and
    * then either the friend list with online icons or the newest messages of the selected
    * conversation.
    */
   private void drawFriendsPanel(Graphics g) {
      g.setClip(20, 20, this.screenWidth - 40, this.screenHeight - 40);
      g.setColor(7407881);
      g.fillRoundRect(20, 20, this.screenWidth - 40, this.screenHeight - 40, 15, 15);
      g.setColor(0);
      g.drawRoundRect(20, 20, this.screenWidth - 40, this.screenHeight - 40, 15, 15);
      g.setColor(9044739);
      g.fillRoundRect(22, 22, this.screenWidth - 44, this.screenHeight - 44, 15, 15);
      g.setColor(9044739);
      g.drawRoundRect(22, 22, this.screenWidth - 44, this.screenHeight - 44, 15, 15);
      g.setColor(8930886);
      g.fillRoundRect(26, 50, this.screenWidth - 52, this.screenHeight - 78, 15, 15);
      g.setColor(0);
      g.drawRoundRect(26, 50, this.screenWidth - 52, this.screenHeight - 78, 15, 15);
      byte[] output = new byte[50];

      // Tabs: the friend list first, then one per conversation
      for(int i = this.firstTab; i < this.firstTab + this.visibleTabs && i <= this.app.sumUserSend; ++i) {
         // Tab i sits at x = 30 + 40 * (i - firstTab). The selected tab gets a light fill that
         // also covers the seam with the list area below.
         if(this.selectedTab == i) {
            g.setColor(16645048);
            g.fillRoundRect(30 + (i - this.firstTab) * 40, 38, 40, 17, 7, 7);
            g.setColor(0);
            g.drawRoundRect(30 + (i - this.firstTab) * 40, 38, 40, 17, 7, 7);
            g.setColor(16645048);
            g.fillRect(30 + (i - this.firstTab) * 40 + 1, 46, 38, 10);
         } else {
            g.setColor(12239942);
            g.fillRoundRect(30 + (i - this.firstTab) * 40, 38, 40, 17, 7, 7);
            g.setColor(0);
            g.drawRoundRect(30 + (i - this.firstTab) * 40, 38, 40, 17, 7, 7);
         }

         String txtfriendname;
         if(i == 0) {
            txtfriendname = "B\u1ea1n..";
         } else {
            txtfriendname = this.app.userSend[i - 1];
         }

         // Tab labels are cut to 5 characters.
         if(txtfriendname.length() > 5) {
            txtfriendname = txtfriendname.substring(0, 5);
         }

         byte[] encodedName = new byte[txtfriendname.length()];
         TextRenderer.encode(txtfriendname, encodedName);
         TextRenderer.drawTextAligned(g, encodedName, 0, txtfriendname.length(), (byte)0, 7,
                 30 + (i - this.firstTab) * 40 + 20, 38);
      }

      if(this.selectedTab == 0) {
         // Friend rows are 20 pixels apart starting at y 60, and the highlight bar marks
         // friendIndex.
         for(int i = this.friendScroll; i < this.friendScroll + this.friendRows && i < this.app.sumFriends; ++i) {
            if(i == this.friendIndex) {
               g.setColor(9044739);
               g.fillRect(31, (i - this.friendScroll) * 20 + 60, this.screenWidth - 62, 16);
            }

            String friendName = this.app.listFriends[i];
            byte[] encodedFriend = new byte[20];
            TextRenderer.encode(friendName, encodedFriend);
            int color;
            // An isplayFriend value of 1 selects text colour 2 and the online icon; any other
            // value selects colour 4 and the offline icon.
            if(this.app.isplayFriend[i] == 1) {
               color = 2;
            } else {
               color = 4;
            }

            TextRenderer.drawText(g, encodedFriend, 0, friendName.length(), (byte)0, color, 60,
                    55 + (i - this.friendScroll) * 20 + 6);
            if(color == 2) {
               g.drawImage(this.onlineIcon, 35, 55 + (i - this.friendScroll) * 20 + 9, Graphics.TOP | Graphics.LEFT);
            } else {
               g.drawImage(this.offlineIcon, 35, 55 + (i - this.friendScroll) * 20 + 9, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

      if(this.selectedTab == 0) {
         return;
      }

      // Show the latest messages of the selected conversation
      this.messageScroll[this.selectedTab - 1] = this.app.sumMessage[this.selectedTab - 1] - this.messageRows;
      if(this.messageScroll[this.selectedTab - 1] < 0) {
         this.messageScroll[this.selectedTab - 1] = 0;
      }

      for(int i = this.messageScroll[this.selectedTab - 1]; i < this.messageScroll[this.selectedTab - 1] + this.messageRows; ++i) {
         if(i >= this.app.sumMessage[this.selectedTab - 1]) {
            return;
         }

         String fullMessage = this.app.message[this.selectedTab - 1][i];
         int color;
         // Own messages start with '|'
         if(fullMessage.charAt(0) == '|') {
            // Own messages are drawn in colour 6 with the marker removed; others use colour 7.
            color = 6;
            fullMessage = fullMessage.substring(1);
         } else {
            color = 7;
         }

         TextRenderer.encode(fullMessage, output);
         TextRenderer.drawText(g, output, 0, fullMessage.length(), (byte)0, color, 35,
                 55 + (i - this.messageScroll[this.selectedTab - 1]) * 15);
      }
   }

   /**
    * Tiles the decorative border from cells of borderTop: a centre piece with 25-pixel strips
    * along the top and bottom, 20 x 30 corners, and 3 x 8 strips down both sides. The transforms
    * 2, 1 and 3 are the MIDP Sprite mirror, mirror-rotate-180 and rotate-180 codes, so one corner
    * cell serves all four corners.
    */
   private void drawFrame(Graphics g) {
      g.drawImage(this.borderBottom, this.screenWidth / 2 - this.borderBottom.getWidth() / 2,
              0, Graphics.TOP | Graphics.LEFT);

      // Strips run outward from the edges of the centre piece until they pass the screen edge.
      for(int x = this.screenWidth / 2 - this.borderBottom.getWidth() / 2; x > 0; x -= 25) {
         g.drawRegion(this.borderTop, 155, 0, 25, 8, 0, x - 25, 0, Graphics.TOP | Graphics.LEFT);
      }

      for(int x = this.screenWidth / 2 + this.borderBottom.getWidth() / 2; x < this.screenWidth; x += 25) {
         g.drawRegion(this.borderTop, 155, 0, 25, 8, 0, x, 0, Graphics.TOP | Graphics.LEFT);
      }

      g.drawRegion(this.borderTop, 0, 0, 20, 30, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(this.borderTop, 0, 0, 20, 30, 2, this.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
      // The bottom centre uses a 62-pixel cell, so the bottom strips start 31 pixels on either
      // side of the middle.
      g.drawRegion(this.borderTop, 227, 0, 62, 8, 0, this.screenWidth / 2 - 31, this.screenHeight,
              Graphics.BOTTOM | Graphics.LEFT);

      for(int x = this.screenWidth / 2 - 31; x > 0; x -= 25) {
         g.drawRegion(this.borderTop, 155, 0, 25, 8, 0, x - 25, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      }

      for(int x = this.screenWidth / 2 + 31; x < this.screenWidth; x += 25) {
         g.drawRegion(this.borderTop, 155, 0, 25, 8, 0, x, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      }

      g.drawRegion(this.borderTop, 0, 0, 20, 30, 1, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      g.drawRegion(this.borderTop, 0, 0, 20, 30, 3, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

      // Side strips stop 30 pixels short of the bottom corners; one more strip anchored at
      // screenHeight - 30 closes the gap.
      for(int y = 30; y + 8 < this.screenHeight - 30; y += 8) {
         g.drawRegion(this.borderTop, 300, 0, 3, 8, 0, 0, y, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(this.borderTop, 300, 0, 3, 8, 0, this.screenWidth, y, Graphics.TOP | Graphics.RIGHT);
      }

      g.drawRegion(this.borderTop, 300, 0, 3, 8, 0, 0, this.screenHeight - 30, Graphics.BOTTOM | Graphics.LEFT);
      g.drawRegion(this.borderTop, 300, 0, 3, 8, 0, this.screenWidth, this.screenHeight - 30, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * Draws the cards in flight, fanned 12 pixels apart (a quarter of the card width) from the
    * current animation point.
    */
   private void drawFlyingCards(Graphics g) {
      for(int i = 0; i < this.passCount; ++i) {
         this.drawCard(g, this.passedCards[i], this.animX + i * this.cardWidth / 4, this.animY);
      }
   }

   /**
    * Draws the whole screen in layers. The order is: background, table pile or hand, countdown and
    * card counts, flying cards, avatars, names and bubbles, faces, border, money, input line,
    * soft-key labels, menu, money changes, message badge, friends panel, compose box, waiting box,
    * notice box, and last the scrolling notice or status line. Later layers cover earlier ones, so
    * this order decides what stays visible.
    */
   protected final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);

      // The inner area is tiled with bgImage, starting one bgTile in from the top-left; bgTile is
      // then laid along all four edges over it.
      for(int x = this.bgTile.getWidth(); x < this.screenWidth; x += this.bgImage.getWidth()) {
         for(int y = this.bgTile.getHeight(); y < this.screenHeight; y += this.bgImage.getHeight()) {
            g.drawImage(this.bgImage, x, y, Graphics.TOP | Graphics.LEFT);
         }
      }

      for(int y = 0; y < this.screenHeight; y += this.bgTile.getHeight()) {
         g.drawImage(this.bgTile, 0, y, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.bgTile, this.screenWidth, y, Graphics.TOP | Graphics.RIGHT);
      }

      for(int x = 0; x < this.screenWidth; x += this.bgTile.getWidth()) {
         g.drawImage(this.bgTile, x, 0, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.bgTile, x, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      }

      if(this.gameState != 10) {
         // Card groups already on the table
         for(int i = 0; i < this.tableGroupCount; ++i) {
            // A rank-sorted copy is drawn, so the stored combination keeps its play order.
            int[] sorted = new int[13];
            System.arraycopy(this.tableGroups[i], 0, sorted, 0, this.tableGroupSizes[i]);

            for(int j = 0; j < this.tableGroupSizes[i] - 1; ++j) {
               for(int k = j + 1; k < this.tableGroupSizes[i]; ++k) {
                  if(sorted[j] % 13 > sorted[k] % 13) {
                     int temp = sorted[j];
                     sorted[j] = sorted[k];
                     sorted[k] = temp;
                  }
               }
            }

            for(int j = 0; j < this.tableGroupSizes[i]; ++j) {
               // Each group is centred on its point using the width of the latest play, n * 12 +
               // 37 pixels for n cards. Four cards give 87 pixels, so the first card starts 43
               // pixels left of the point.
               this.drawCard(g, sorted[j],
                       this.tableGroupX[i] - (this.tableCardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + j * this.cardWidth / 4,
                       this.tableGroupY[i] - this.cardHeight / 2);
            }
         }

         if(this.dealt) {
            for(int i = 0; i < this.cardCount; ++i) {
               switch(this.cardStates[i]) {
                  case 0:
                     // The hand fans out at 12 pixels per card plus 37 pixels. Thirteen cards on a
                     // 240-pixel screen start at x = 120 - 99 = 21, and the last card starts at
                     // 165.
                     this.drawCard(g, this.handCards[i],
                             this.screenWidth / 2 - (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * i,
                             this.screenHeight - this.cardHeight);
                     break;
                  case 1:
                     // Raised for playing
                     this.drawCard(g, this.handCards[i],
                             this.screenWidth / 2 - (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * i,
                             this.screenHeight - this.cardHeight - 10);
                     break;
                  case 2:
                     // Lowered for moving
                     this.drawCard(g, this.handCards[i],
                             this.screenWidth / 2 - (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * i,
                             this.screenHeight - this.cardHeight + 10);
                     break;
                  default:
                     break;
               }
            }

            // The cursor icon follows the card's raise or drop: it is bottom-anchored 6 pixels
            // above the card's top edge and bobs by blinkOffset.
            if(this.cursorIndex >= 0) {
               switch(this.cardStates[this.cursorIndex]) {
                  case 0:
                     g.drawImage(this.iconCard,
                             this.screenWidth / 2 - (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * this.cursorIndex,
                             this.screenHeight - 6 - this.cardHeight + this.blinkOffset, Graphics.BOTTOM | Graphics.LEFT);
                     break;
                  case 1:
                     g.drawImage(this.iconCard,
                             this.screenWidth / 2 - (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * this.cursorIndex,
                             this.screenHeight - 16 - this.cardHeight + this.blinkOffset, Graphics.BOTTOM | Graphics.LEFT);
                     break;
                  case 2:
                     g.drawImage(this.iconCard,
                             this.screenWidth / 2 - (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * this.cursorIndex,
                             this.screenHeight + 4 - this.cardHeight + this.blinkOffset, Graphics.BOTTOM | Graphics.LEFT);
                     break;
                  default:
                     break;
               }
            }
         }
      } else {
         // State 10 shows the received instant-win hand in the middle, instead of the table and
         // the local hand.
         for(int i = 0; i < this.cardCount; ++i) {
            this.drawCard(g, this.handCards[i],
                    this.screenWidth / 2 - (this.cardCount * this.cardWidth / 4 + this.cardWidth * 3 / 4) / 2 + this.cardWidth / 4 * i,
                    this.screenHeight / 2 - this.cardHeight / 2);
         }
      }

      if(this.gameState != 1) {
         // Turn countdown beside the current player
         if(this.gameState != 14 && this.gameState != 10 && this.idleTicks <= 40) {
            g.setColor(16776360);
            // The 40 ticks count down in halves: idleTicks 11 shows 14, and idleTicks 40 shows 0.
            String seconds = "" + (40 - this.idleTicks) / 2;
            byte[] encodedSeconds = new byte[seconds.length()];
            TextRenderer.encode(seconds, encodedSeconds);
            if(this.idleTicks > 40 && this.idleTicks % 2 == 0 || this.idleTicks <= 40) {
               // The box is drawn beside the current seat; for position 0 it sits just above the
               // local hand.
               switch(this.seatOffsets[this.currentSeat]) {
                  case 0:
                     g.fillRect(this.screenWidth / 2 - 10, this.screenHeight - this.cardHeight - 15, 20, 15);
                     g.setColor(0);
                     g.drawRect(this.screenWidth / 2 - 10, this.screenHeight - this.cardHeight - 15, 20, 15);
                     TextRenderer.drawTextAligned(g, encodedSeconds, 0, seconds.length(), (byte)0, 1,
                             this.screenWidth / 2, this.screenHeight - this.cardHeight - 15);
                     break;
                  case 1:
                     g.fillRect(this.screenWidth - this.cardWidth - 20, this.screenHeight / 2 - 15, 20, 15);
                     g.setColor(0);
                     g.drawRect(this.screenWidth - this.cardWidth - 20, this.screenHeight / 2 - 15, 20, 15);
                     TextRenderer.drawTextAligned(g, encodedSeconds, 0, seconds.length(), (byte)0, 1,
                             this.screenWidth - this.cardWidth - 10, this.screenHeight / 2 - 15);
                     break;
                  case 2:
                     g.fillRect(this.screenWidth / 2 - 20, this.cardHeight, 20, 15);
                     g.setColor(0);
                     g.drawRect(this.screenWidth / 2 - 20, this.cardHeight, 20, 15);
                     TextRenderer.drawTextAligned(g, encodedSeconds, 0, seconds.length(), (byte)0, 1,
                             this.screenWidth / 2 - 10, this.cardHeight);
                     break;
                  case 3:
                     g.fillRect(this.cardWidth - 20, this.screenHeight / 2, 20, 15);
                     g.setColor(0);
                     g.drawRect(this.cardWidth - 20, this.screenHeight / 2, 20, 15);
                     TextRenderer.drawTextAligned(g, encodedSeconds, 0, seconds.length(), (byte)0, 1,
                             this.cardWidth - 10, this.screenHeight / 2);
                     break;
                  default:
                     break;
               }
            }
         }

         // The cards-left boxes appear in every state except 1, including the results.
         this.drawCardsLeft(g);
      }

      if(this.gameState == 7) {
         this.drawFlyingCards(g);
      }

      this.drawAvatars(g);
      this.drawNames(g);
      this.drawChatBubbles(g);

      // avatarIcon has four equal rows. Rows 2 and 3 are drawn beside the previous seat and rows 0
      // and 1 beside the current seat, alternating with faceFrame.
      if(this.faceFrame >= 0) {
         if(this.previousSeat >= 0) {
            switch(this.seatOffsets[this.previousSeat]) {
               case 0:
                  g.drawRegion(this.avatarIcon, 0, this.avatarIcon.getHeight() * (this.faceFrame + 2) / 4,
                          this.avatarIcon.getWidth(), this.avatarIcon.getHeight() / 4, 0,
                          this.screenWidth / 2 - 20, this.screenHeight / 2 + this.cardHeight / 3, Graphics.TOP | Graphics.LEFT);
                  break;
               case 1:
                  g.drawRegion(this.avatarIcon, 0, this.avatarIcon.getHeight() * (this.faceFrame + 2) / 4,
                          this.avatarIcon.getWidth(), this.avatarIcon.getHeight() / 4, 0,
                          this.screenWidth / 2 + this.cardWidth / 2, this.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
                  break;
               case 2:
                  g.drawRegion(this.avatarIcon, 0, this.avatarIcon.getHeight() * (this.faceFrame + 2) / 4,
                          this.avatarIcon.getWidth(), this.avatarIcon.getHeight() / 4, 0,
                          this.screenWidth / 2 - 20, this.cardHeight, Graphics.TOP | Graphics.LEFT);
                  break;
               case 3:
                  g.drawRegion(this.avatarIcon, 0, this.avatarIcon.getHeight() * (this.faceFrame + 2) / 4,
                          this.avatarIcon.getWidth(), this.avatarIcon.getHeight() / 4, 0,
                          this.screenWidth / 2 - this.cardWidth / 2 - 40, this.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
                  break;
               default:
                  break;
            }
         }

         switch(this.seatOffsets[this.currentSeat]) {
            case 0:
               g.drawRegion(this.avatarIcon, 0, this.avatarIcon.getHeight() * this.faceFrame / 4,
                       this.avatarIcon.getWidth(), this.avatarIcon.getHeight() / 4, 0,
                       this.screenWidth / 2 - 20, this.screenHeight / 2 + this.cardHeight / 3, Graphics.TOP | Graphics.LEFT);
               break;
            case 1:
               g.drawRegion(this.avatarIcon, 0, this.avatarIcon.getHeight() * this.faceFrame / 4,
                       this.avatarIcon.getWidth(), this.avatarIcon.getHeight() / 4, 0,
                       this.screenWidth / 2 + this.cardWidth / 2, this.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
               break;
            case 2:
               g.drawRegion(this.avatarIcon, 0, this.avatarIcon.getHeight() * this.faceFrame / 4,
                       this.avatarIcon.getWidth(), this.avatarIcon.getHeight() / 4, 0,
                       this.screenWidth / 2 - 20, this.cardHeight, Graphics.TOP | Graphics.LEFT);
               break;
            case 3:
               g.drawRegion(this.avatarIcon, 0, this.avatarIcon.getHeight() * this.faceFrame / 4,
                       this.avatarIcon.getWidth(), this.avatarIcon.getHeight() / 4, 0,
                       this.screenWidth / 2 - this.cardWidth / 2 - 40, this.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
               break;
            default:
               break;
         }
      }

      this.drawFrame(g);
      // The local money is centred at the top.
      String moneyText = "" + this.app.money;
      byte[] encodedMoney = new byte[moneyText.length()];
      TextRenderer.encode(moneyText, encodedMoney);
      TextRenderer.drawTextAligned(g, encodedMoney, 0, moneyText.length(), (byte)0, 2, this.screenWidth / 2, 0);

      // Chat input line above the soft keys, shown while typing outside the panel. The caret is
      // drawn caretX pixels past the start of the text whenever caretVisible is set.
      if(this.inputText.length() > 0 && !this.msgMode) {
         g.setColor(3211264);
         g.fillRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 15, 10, 10);
         g.setColor(16777215);
         g.drawRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 15, 10, 10);
         g.setColor(16777215);
         byte[] encodedInput = new byte[this.inputText.length()];
         TextRenderer.encode(this.inputText, encodedInput);
         TextRenderer.drawText(g, encodedInput, 0, this.inputText.length(), (byte)0, 8, 10, this.screenHeight - 40);
         if(this.caretVisible) {
            g.drawLine(this.caretX + 10, this.screenHeight - 40 + 2, this.caretX + 10, this.screenHeight - 40 + 3 + 10);
         }
      }

      // Soft key labels
      String label;
      byte[] encodedLabel = new byte[20];
      // The label sets take priority in this order: compose box open, panel open, chat text typed
      // (caretX > 0), play in progress, and otherwise the single centre label of the results.
      if(this.composing) {
         label = "X\u00f3a";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawText(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth - 25, this.screenHeight - 20);
         label = "G\u1eedi";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawTextAligned(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth / 2, this.screenHeight - 20);
         label = "\u0110\u00f3ng";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawText(g, encodedLabel, 0, label.length(), (byte)0, 9, 5, this.screenHeight - 20);
      } else if(this.msgMode) {
         label = "\u0110\u00f3ng";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawText(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth - 35, this.screenHeight - 20);
         label = "G\u1eedi";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawTextAligned(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth / 2, this.screenHeight - 20);
         label = "C\u1eadp nh\u1eadt";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawText(g, encodedLabel, 0, label.length(), (byte)0, 9, 5, this.screenHeight - 20);
      } else if(this.caretX > 0) {
         label = "X\u00f3a";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawText(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth - 25, this.screenHeight - 20);
         label = "G\u1eedi";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawTextAligned(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth / 2, this.screenHeight - 20);
         label = "B\u1ecf qua";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawText(g, encodedLabel, 0, label.length(), (byte)0, 9, 5, this.screenHeight - 20);
      } else if(this.gameState != 14 && this.gameState != 10) {
         label = "Menu";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawText(g, encodedLabel, 0, label.length(), (byte)0, 9, 5, this.screenHeight - 20);
         // With the menu open, the right label closes it. On the local turn, the centre and right
         // labels match the fire and back actions, which are play and pass.
         if(this.menuIndex >= 0) {
            label = "\u0110\u00f3ng";
            TextRenderer.encode(label, encodedLabel);
            TextRenderer.drawText(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth - 35, this.screenHeight - 20);
         } else if(this.gameState == 6) {
            label = "\u0110\u00e1nh";
            TextRenderer.encode(label, encodedLabel);
            TextRenderer.drawTextAligned(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth / 2, this.screenHeight - 20);
            label = "B\u1ecf l\u01b0\u1ee3t";
            TextRenderer.encode(label, encodedLabel);
            TextRenderer.drawText(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth - 40, this.screenHeight - 20);
         } else {
            // The waiting states show a centre label while a reply is pending.
            switch(this.gameState) {
               case 2:
               case 4:
               case 9:
               case 12:
               case 13:
               case 15:
               case 18:
                  label = "Xin ch\u1edd...";
                  TextRenderer.encode(label, encodedLabel);
                  TextRenderer.drawTextAligned(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth / 2, this.screenHeight - 20);
                  break;
               default:
                  break;
            }
         }
      } else {
         label = "Ti\u1ebfp t\u1ee5c";
         TextRenderer.encode(label, encodedLabel);
         TextRenderer.drawTextAligned(g, encodedLabel, 0, label.length(), (byte)0, 9, this.screenWidth / 2, this.screenHeight - 20);
      }

      // Drawn after the labels, so the menu sits on top of them.
      if(this.menuIndex >= 0) {
         this.drawMenuTabs(g);
      }

      this.drawBubbles(g);
      // Money changes stay on screen only while moneyTimer is counting.
      if(this.moneyTimer >= 0) {
         for(int i = 0; i < 4; ++i) {
            if(this.seatMoneyChange[i] != 0) {
               this.drawSeatMoneyChange(g, i, this.seatMoneyChange[i]);
            }
         }
      }

      // Unread message count shown beside the message icon.
      if(this.app.totalMessage > 0) {
         g.drawImage(this.app.messageImage, this.getWidth() - 20, 20, Graphics.TOP | Graphics.RIGHT);
         String countText = "(" + this.app.totalMessage + ")";
         byte[] encodedCount = new byte[countText.length()];
         TextRenderer.encode(countText, encodedCount);
         TextRenderer.drawText(g, encodedCount, 0, countText.length(), (byte)0, 8, this.getWidth() - 20 + 2, 20);
      }

      // The panel is drawn late so that it covers the table.
      if(this.msgMode) {
         this.drawFriendsPanel(g);
      }

      // Compose box for the selected conversation, drawn above the soft keys.
      if(this.composing) {
         g.setColor(9044739);
         g.fillRoundRect(30, this.screenHeight - 50, this.screenWidth - 60, 15, 7, 7);
         g.setColor(462989);
         g.drawRoundRect(30, this.screenHeight - 50, this.screenWidth - 60, 15, 7, 7);
         byte[] encodedInput = new byte[this.inputText.length()];
         TextRenderer.encode(this.inputText, encodedInput);
         TextRenderer.drawText(g, encodedInput, 0, this.inputText.length(), (byte)0, 10, 32, this.screenHeight - 50);
         g.setColor(16776960);
         if(this.caretVisible) {
            g.drawLine(this.caretX + 32, this.screenHeight - 50 + 2, this.caretX + 32, this.screenHeight - 50 + 3 + 10);
         }
      }

      // State 2 covers the bottom with a waiting box and a 7-frame spinner; frameCounter % 7 picks
      // the frame.
      if(this.gameState == 2) {
         g.setColor(7931649);
         g.fillRoundRect(this.screenWidth / 2 - 60, this.screenHeight - 50, 120, 45, 10, 10);
         g.setColor(16633408);
         g.drawRoundRect(this.screenWidth / 2 - 60, this.screenHeight - 50, 120, 45, 10, 10);
         String waitText = "Xin ch\u1edd";
         byte[] encodedWait = new byte[waitText.length()];
         TextRenderer.encode(waitText, encodedWait);
         TextRenderer.drawTextAligned(g, encodedWait, 0, encodedWait.length, (byte)0, 2,
                 this.screenWidth / 2, this.screenHeight - 25);
         g.drawRegion(this.loadingIcon, this.frameCounter % 7 * this.loadingIcon.getWidth() / 7, 0,
                 this.loadingIcon.getWidth() / 7, this.loadingIcon.getHeight(), 0, this.getWidth() / 2 - 8,
                 this.getHeight() - 40, Graphics.TOP | Graphics.LEFT);
      }

      // A pending notice covers the bottom of the screen with an OK bar; onFire dismisses it.
      if(this.app.notice.length() > 0) {
         // onFire answers this particular text by stopping the loop and calling app.Login(). Here
         // the text also moves the state to 3, so the local turn actions no longer apply.
         if(this.app.notice.compareTo("L\u1ed7i k\u1ebft n\u1ed1i, h\u00e3y \u0111\u0103ng nh\u1eadp l\u1ea1i") == 0) {
            this.gameState = 3;
         }

         g.setColor(7931649);
         g.fillRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
         g.setColor(16037469);
         g.drawRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
         String notice = this.app.notice;
         byte[] encodedNotice = new byte[this.app.notice.length()];
         TextRenderer.encode(notice, encodedNotice);
         TextRenderer.drawTextAligned(g, encodedNotice, 0, notice.length(), (byte)0, 2,
                 this.screenWidth / 2, this.screenHeight - 35 - 2);
         g.setColor(16777215);
         g.fillRect(8, this.screenHeight - 18, this.screenWidth - 15, 13);
         String okText = "OK";
         byte[] encodedOk = new byte[okText.length()];
         TextRenderer.encode(okText, encodedOk);
         TextRenderer.drawTextAligned(g, encodedOk, 0, okText.length(), (byte)0, 10,
                 this.screenWidth / 2, this.screenHeight - 19 - 2);
      }

      // The game notice scrolls until it has passed three times; after that, the KB counter and
      // the status ticker take its place.
      if(this.app.gameNoticeCount < 3) {
         byte[] encodedGameNotice = new byte[this.app.gameNotice.length()];
         TextRenderer.encode(this.app.gameNotice, encodedGameNotice);
         TextRenderer.drawText(g, encodedGameNotice, 0, encodedGameNotice.length, (byte)0, 9, this.app.gameNoticePos, 5);
         return;
      }

      String kbText = "" + this.app.sumKB + " KB";
      byte[] encodedKb = new byte[kbText.length()];
      TextRenderer.encode(kbText, encodedKb);
      TextRenderer.drawText(g, encodedKb, 0, kbText.length(), (byte)0, 9, this.screenWidth - 30, 5);
      byte[] encodedStatus = new byte[this.statusText.length()];
      TextRenderer.encode(this.statusText, encodedStatus);
      TextRenderer.drawText(g, encodedStatus, 0, this.statusText.length(), (byte)0, 9, this.statusX, 5);
   }

   /**
    * Hands a protocol line to the app's writer thread; every server request made by this class
    * goes through here.
    */
   private void sendMessage(String msg) {
      this.app.writerThread.send(msg);
   }

   /**
    * Scores the special holdings left in a hand for the TH report. Each finding adds its amount,
    * appends it to historyLog and extends the local bubble. The passed array is sorted in place by
    * card code, so calling this with handCards reorders the local hand. Holding codes 1 and 40
    * scores 4 + 32 = 36 and appends |4|32.
    */
   private int scoreSpecialHands(int[] cards, int size) {
      int score = 0;
      boolean[] unused = new boolean[size];

      for(int i = 0; i < size; ++i) {
         unused[i] = true;
      }

      // The sort is by raw code, so cards group by suit first and by rank second.
      for(int i = 0; i < size - 1; ++i) {
         for(int j = i + 1; j < size; ++j) {
            if(cards[i] > cards[j]) {
               int temp = cards[i];
               cards[i] = cards[j];
               cards[j] = temp;
            }
         }
      }

      // Four of a kind
      for(int i = 0; i <= size - 4; ++i) {
         // Requires four adjacent entries of the sorted array with the same rank. Only the first
         // such block is scored, worth 1.
         if(cards[i] % 13 == cards[i + 1] % 13 &&
                 cards[i] % 13 == cards[i + 2] % 13 &&
                 cards[i] % 13 == cards[i + 3] % 13) {
            this.seatBubbles[this.app.yourID] = "Th\u00fai t\u1ee9 qu\u00fd";
            this.historyLog = this.historyLog + "|1";
            score = 1;
            unused[i] = false;
            unused[i + 1] = false;
            unused[i + 2] = false;
            unused[i + 3] = false;
            break;
         }
      }

      // Three consecutive pairs
      for(int i = 0; i <= size - 6; ++i) {
         // A start is two adjacent entries with equal rank index and equal suit index, with a rank
         // index from 2 to 11.
         if(cards[i] % 13 == cards[i + 1] % 13 &&
                 cards[i] / 13 == cards[i + 1] / 13 &&
                 cards[i] % 13 > 1 &&
                 cards[i] % 13 < 12) {
            boolean hasNext = false;
            boolean hasSecondNext = false;

            // Looks for later adjacent same-suit entries in the start's suit, with rank one above
            // and rank two above. Each start that finds both adds 2.
            for(int j = i + 2; j < size - 1; ++j) {
               if(cards[j] / 13 == cards[j + 1] / 13 && cards[j] / 13 == cards[i] / 13) {
                  if(cards[i] % 13 + 1 == cards[j] % 13) {
                     hasNext = true;
                  }

                  if(cards[i] % 13 + 2 == cards[j] % 13) {
                     hasSecondNext = true;
                  }
               }
            }

            if(hasNext && hasSecondNext) {
               if(score == 0) {
                  this.seatBubbles[this.app.yourID] = "Th\u00fai 3 \u0111\u00f4i th\u00f4ng";
               } else {
                  this.seatBubbles[this.app.yourID] = this.seatBubbles[this.app.yourID] + ", 3 \u0111\u00f4i th\u00f4ng";
               }

               score += 2;
               this.historyLog = this.historyLog + "|2";
            }
         }
      }

      // Leftover twos
      for(int i = 0; i < size; ++i) {
         // Codes 1, 14, 27 and 40 are rank index 1 in suits 0 to 3. They add 4, 8, 16 and 32, so
         // the sum shows which of them were held.
         if(cards[i] == 1) {
            if(score == 0) {
               this.seatBubbles[this.app.yourID] = "Th\u00fai 2 b\u00edch";
            } else {
               this.seatBubbles[this.app.yourID] = this.seatBubbles[this.app.yourID] + ", 2 b\u00edch";
            }
            score += 4;
            this.historyLog = this.historyLog + "|4";
         }

         if(cards[i] == 14) {
            if(score == 0) {
               this.seatBubbles[this.app.yourID] = "Th\u00fai 2 t\u00e9p";
            } else {
               this.seatBubbles[this.app.yourID] = this.seatBubbles[this.app.yourID] + ", 2 t\u00e9p";
            }
            score += 8;
            this.historyLog = this.historyLog + "|8";
         }

         if(cards[i] == 27) {
            if(score == 0) {
               this.seatBubbles[this.app.yourID] = "Th\u00fai 2 r\u00f4";
            } else {
               this.seatBubbles[this.app.yourID] = this.seatBubbles[this.app.yourID] + ", 2 r\u00f4";
            }
            score += 16;
            this.historyLog = this.historyLog + "|16";
         }

         if(cards[i] == 40) {
            if(score == 0) {
               this.seatBubbles[this.app.yourID] = "Th\u00fai 2 c\u01a1";
            } else {
               this.seatBubbles[this.app.yourID] = this.seatBubbles[this.app.yourID] + ", 2 c\u01a1";
            }
            score += 32;
            this.historyLog = this.historyLog + "|32";
         }
      }

      return score;
   }

   /**
    * Begins the round after FS. It sorts the dealt hand, takes the first player from
    * checkdata.filterState, shows the same starting bubble on every seat, and picks state 6 or 3.
    * It then tests the sorted hand for holdings that win at once; if any test matches, it sends
    * FN1 with the seat and all the cards.
    */
   private void startRound() {
      // Sort the hand by rank, then suit
      for(int i = 0; i < this.cardCount - 1; ++i) {
         // Selection-style sort on rank index, with the suit index breaking ties; codes 14 and 1,
         // both rank index 1, end up ordered as 1, 14.
         for(int j = i; j < this.cardCount; ++j) {
            if(this.handCards[i] % 13 > this.handCards[j] % 13) {
               int temp = this.handCards[i];
               this.handCards[i] = this.handCards[j];
               this.handCards[j] = temp;
            } else if(this.handCards[i] % 13 == this.handCards[j] % 13 &&
                    this.handCards[i] / 13 > this.handCards[j] / 13) {
               int temp = this.handCards[i];
               this.handCards[i] = this.handCards[j];
               this.handCards[j] = temp;
            }
         }
      }

      // The server names the starting seat in filterState.
      this.currentSeat = this.app.checkdata.filterState;
      this.dealt = true;

      for(int i = 0; i < 4; ++i) {
         if(this.seatOffsets[i] >= 0) {
            this.seatBubbles[i] = "\u0110\u1eb7t ti\u1ec1n";
            // A timer of 0 shows the bubble for the full 80 frames.
            this.bubbleTimers[i] = 0;
         }
      }

      if(this.currentSeat == this.app.yourID) {
         this.gameState = 6;
      } else {
         this.gameState = 3;
      }

      // Look for a hand that wins instantly
      int pairs = 0;
      int pairColor = -1;
      boolean sixPairs = false;
      int index = 0;
      // Walks the sorted hand. A pair is two adjacent cards with equal rank and suit index, and
      // each pair skips two places. The first pair fixes the colour (suit / 2). A pair of the
      // other colour stops the walk with sixPairs false; reaching the end with exactly 6 pairs
      // sets sixPairs.
      while(true) {
         if(index < this.cardCount - 1) {
            if(this.handCards[index] % 13 != this.handCards[index + 1] % 13 ||
                    this.handCards[index] / 13 != this.handCards[index + 1] / 13) {
               ++index;
               continue;
            }

            ++pairs;
            int color = this.handCards[index] / 13 / 2;
            if(pairColor < 0 || color == pairColor) {
               pairColor = color;
               index += 2;
               continue;
            }
         } else if(pairs == 6) {
            sixPairs = true;
         }
         break;
      }

      boolean instantWin;
      if(sixPairs) {
         instantWin = true;
      } else {
         int colorZeroPairs = 0;
         int colorOnePairs = 0;
         // Counts pairs per colour and skips past each pair, so no card is counted twice.
         for(int i = 0; i < this.cardCount - 1; ++i) {
            if(this.handCards[i] % 13 == this.handCards[i + 1] % 13 &&
                    this.handCards[i] / 13 == this.handCards[i + 1] / 13) {
               if(this.handCards[i] / 13 / 2 == 0) {
                  ++colorZeroPairs;
               } else {
                  ++colorOnePairs;
               }
               ++i;
            }
         }

         boolean fivePairs;
         // Five pairs of one colour: the colour that has at least five is recounted, and the
         // recount must reach five.
         if(colorZeroPairs >= 5 || colorOnePairs >= 5) {
            int color = 1;
            int colorPairs = 0;
            if(colorZeroPairs >= 5) {
               color = 0;
            }

            for(int i = 0; i < this.cardCount - 1; ++i) {
               if(this.handCards[i] % 13 == this.handCards[i + 1] % 13 &&
                       this.handCards[i] / 13 == this.handCards[i + 1] / 13) {
                  if(this.handCards[i] / 13 / 2 == color) {
                     ++colorPairs;
                  }
                  ++i;
               }
            }

            fivePairs = colorPairs >= 5;
         } else {
            fivePairs = false;
         }

         if(!fivePairs) {
            boolean almostOneSuit = false;
            // For each card of rank index 2, counts the cards that are of another suit or of rank
            // index 1. If at most one card is counted, the hand wins.
            for(int i = 0; i < this.cardCount; ++i) {
               if(this.handCards[i] % 13 == 2) {
                  int others = 0;
                  for(int j = 0; j < this.cardCount; ++j) {
                     if(i == j || this.handCards[i] / 13 == this.handCards[j] / 13 && this.handCards[j] % 13 != 1) {
                        continue;
                     }

                     ++others;
                     if(others > 1) {
                        break;
                     }
                  }

                  if(others <= 1) {
                     almostOneSuit = true;
                     break;
                  }
               }
            }

            if(almostOneSuit) {
               instantWin = true;
            } else {
               int triples = 0;
               // Four runs of three equal ranks in the rank-sorted hand; each run is skipped as a
               // whole once counted.
               for(int i = 0; i < this.cardCount - 2; ++i) {
                  if(this.handCards[i] % 13 == this.handCards[i + 1] % 13 &&
                          this.handCards[i] % 13 == this.handCards[i + 2] % 13) {
                     ++triples;
                     i += 2;
                  }
               }

               if(triples == 4) {
                  instantWin = true;
               } else {
                  int twos = 0;
                  // Four cards of rank index 1 win.
                  for(int i = 0; i < this.cardCount; ++i) {
                     if(this.handCards[i] % 13 == 1) {
                        ++twos;
                     }
                  }

                  if(twos == 4) {
                     instantWin = true;
                  } else {
                     int threes = 0;
                     // Four cards of rank index 2 win.
                     for(int i = 0; i < this.cardCount; ++i) {
                        if(this.handCards[i] % 13 == 2) {
                           ++threes;
                        }
                     }

                     if(threes == 4) {
                        instantWin = true;
                     } else {
                        int matching = 0;
                        // Counts the cards whose suit index is below 2 and that also meet the
                        // rank-or-suit condition; six or more win.
                        for(int i = 0; i < this.cardCount; ++i) {
                           if(this.handCards[i] / 13 < 2 &&
                                   (this.handCards[i] % 13 == 2 || this.handCards[i] / 13 == 3 || this.handCards[i] / 13 == 4)) {
                              ++matching;
                           }
                        }

                        instantWin = matching >= 6;
                     }
                  }
               }
            }
         } else {
            instantWin = true;
         }
      }

      if(instantWin) {
         // The message is FN1|seat followed by every card code, for example FN1|2|1|14|...
         String msg = "FN1|" + this.app.yourID;

         for(int i = 0; i < this.cardCount; ++i) {
            msg = msg + "|" + this.handCards[i];
         }

         this.sendMessage(msg);
      }
   }

   /**
    * Copies the server's final ranks and card lists for the occupied seats, starts the face
    * animation on the rank-0 seat, and switches to state 14. There run() counts animFrame to 10,
    * and the fire key continues.
    */
   private void showResults() {
      for(int i = 0; i < 4; ++i) {
         // Empty seats keep -1, so onFire ignores them when it reports the best seat.
         this.seatRanks[i] = -1;
         if(this.seatOffsets[i] >= 0) {
            this.seatRanks[i] = this.app.checkdata.nameValues[i];
            this.resultCardCount[i] = this.app.checkdata.nameCounts[i];
            System.arraycopy(this.app.checkdata.nameIds[i], 0, this.resultCards[i], 0, this.resultCardCount[i]);
            if(this.seatRanks[i] == 0) {
               this.currentSeat = i;
               this.faceFrame = 0;
               this.faceTimer = 0;
               this.previousSeat = -1;
            }
         }
      }

      this.animFrame = 0;
      this.gameState = 14;
      this.repaint();
   }

   /**
    * Main loop of the table, running one iteration about every 50 ms until stopped. Each iteration
    * ages the timers and animations, handles at most one server command from app.checkdata,
    * advances the flight of played cards, and repaints. Commands are matched by their string.
    * Nearly every branch resets the command to empty after acting; DB2 stays pending until its
    * flight lands.
    */
   public final void run() {
      while(!this.stopped) {
         try {
            Thread.sleep(50L);
            // turnDelay counts down to 0 here after nextTurn sets it to 8.
            if(this.turnDelay > 0) {
               --this.turnDelay;
            }

            ++this.frameCounter;
            // The face flips at faceTimer 4, 8, ..., 28 and hides at 30, so it blinks for 30
            // iterations.
            if(this.faceFrame >= 0) {
               ++this.faceTimer;
               if(this.faceTimer % 4 == 0) {
                  this.faceFrame = 1 - this.faceFrame;
               }

               if(this.faceTimer >= 30) {
                  this.faceFrame = -1;
               }
            }

            if(this.app.gameNoticeCount < 3) {
               // At 3 pixels per iteration, going from 400 to below -800 takes about 400
               // iterations per pass.
               this.app.gameNoticePos -= 3;
               if(this.app.gameNoticePos < -800) {
                  this.app.gameNoticePos = 400;
                  ++this.app.gameNoticeCount;
               }
            }

            this.statusX -= 3;
            if(this.statusX < -500) {
               this.statusX = this.getWidth();
            }

            // Once animFrame is within 5 to 19 it keeps counting here; at 20, every seatMessages
            // entry is cleared.
            if(this.animFrame >= 5 && this.animFrame < 20) {
               ++this.animFrame;
               if(this.animFrame == 20) {
                  for(int i = 0; i < 4; ++i) {
                     this.seatMessages[i] = "";
                  }
               }

               this.repaint();
            }

            // Every 100 iterations, memory is freed and C is sent to the server.
            if(this.frameCounter % 100 == 0) {
               Runtime.getRuntime().gc();
               this.frameCounter = 0;
               this.sendMessage("C");
               this.repaint();
            }

            // moneyTimer counts from 0 up to 20, then returns to -1 and the changes are cleared,
            // so the numbers rise about 20 pixels.
            if(this.moneyTimer >= 0) {
               ++this.moneyTimer;
               this.repaint();
            }

            if(this.moneyTimer == 20) {
               this.moneyTimer = -1;
               for(int i = 0; i < 4; ++i) {
                  this.seatMoneyChange[i] = 0;
               }
            }

            // Bubbles last 80 iterations; the pass bubble starts at 50 and so lasts 30.
            for(int i = 0; i < 4; ++i) {
               if(this.bubbleTimers[i] >= 0) {
                  ++this.bubbleTimers[i];
                  if(this.bubbleTimers[i] == 80) {
                     this.bubbleTimers[i] = -1;
                     this.seatBubbles[i] = "";
                  }
               }
            }

            // Handle the latest server command
            if(this.app.checkdata != null && this.app.checkdata.needsRedraw) {
               // TH: shows the received text as a bubble on seat thValue.
               if(this.app.checkdata.command.compareTo("TH") == 0) {
                  int seat = this.app.checkdata.thValue;
                  this.seatBubbles[seat] = this.app.checkdata.thText;
                  this.bubbleTimers[seat] = 0;
                  this.app.checkdata.command = "";
               } else if(this.app.checkdata.command.compareTo("FN4") == 0) {
                  this.app.checkdata.command = "";
                  int seat = this.app.checkdata.fnValue;
                  this.seatBubbles[seat] = "Thua do \u0111\u00e1nh 2 cu\u1ed1i c\u00f9ng";
                  this.bubbleTimers[seat] = 0;
                  this.seatOut[seat] = true;
                  // 10 matches no seat, so nextTurn announces no cut for it. When the turn comes
                  // back to the same seat, 10 also counts as no holder.
                  this.lastPlayedSeat = 10;
                  --this.activePlayers;
                  if(this.activePlayers <= 1) {
                     for(int i = 0; i < 4; ++i) {
                        if(this.seatOffsets[i] >= 0 && !this.seatOut[i] && i != seat) {
                           this.seatBubbles[i] = "T\u1edbi: " + (this.finishedCount + 1);
                           this.bubbleTimers[i] = 0;
                        }
                     }
                     this.gameState = 14;
                  }
               } else if(this.app.checkdata.command.compareTo("FN2") == 0) {
                  this.app.checkdata.command = "";
                  int seat = this.app.checkdata.fnValue;
                  this.seatBubbles[seat] = "T\u1edbi: " + (this.finishedCount + 1);
                  ++this.finishedCount;
                  this.seatActive[seat] = false;
                  this.seatOut[seat] = true;
                  this.lastPlayedSeat = 10;
                  --this.activePlayers;
                  if(this.activePlayers <= 1) {
                     for(int i = 0; i < 4; ++i) {
                        if(this.seatOffsets[i] >= 0 && i != seat && !this.seatOut[i]) {
                           this.seatBubbles[i] = "T\u1edbi: " + (this.finishedCount + 1);
                        }
                     }

                     if(seat != this.app.yourID) {
                        this.historyLog = "TH|" + seat + "|" + this.app.yourID;
                        if(this.scoreSpecialHands(this.handCards, this.cardCount) > 0) {
                           this.sendMessage(this.historyLog);
                        }
                     }
                     this.gameState = 14;
                  }
                  this.repaint();
               } else if(this.app.checkdata.command.compareTo("FN1") == 0) {
                  this.app.checkdata.command = "";
                  this.gameState = 10;
                  this.cardCount = this.app.checkdata.gCount;
                  this.lastPlayedSeat = 10;
                  System.arraycopy(this.app.checkdata.gValues, 0, this.handCards, 0, this.cardCount);
                  this.repaint();
               } else if(this.app.checkdata.command.compareTo("BL") == 0) {
                  this.app.checkdata.command = "";
                  if(this.lastPlayedSeat >= 0) {
                     this.seatActive[this.currentSeat] = false;
                  }
                  this.seatBubbles[this.currentSeat] = "B\u1ecf l\u01b0\u1ee3t";
                  this.bubbleTimers[this.currentSeat] = 50;
                  this.nextTurn();
               } else if(this.app.checkdata.command.compareTo("LF") == 0) {
                  this.msgMode = true;
                  for(int i = 0; i < this.app.sumUserSend; ++i) {
                     this.messageCursor[i] = 0;
                     this.messageScroll[i] = 0;
                  }
                  this.selectedTab = 0;
                  this.firstTab = 0;
                  this.app.checkdata.command = "";
                  this.repaint();
               } else if(this.app.checkdata.command.length() > 0) {
                  // SMS, RMF, MF, RE and INFO only clear the command here.
                  if(this.app.checkdata.command.compareTo("SMS") == 0) {
                     this.app.checkdata.command = "";
                  } else if(this.app.checkdata.command.compareTo("LF") == 0) {
                     this.app.checkdata.command = "";
                  } else if(this.app.checkdata.command.compareTo("RMF") == 0) {
                     this.app.checkdata.command = "";
                  } else if(this.app.checkdata.command.compareTo("MF") == 0) {
                     this.app.checkdata.command = "";
                  } else if(this.app.checkdata.command.compareTo("KICK") == 0) {
                     this.app.notice = "B\u1ea1n b\u1ecb kick b\u1edfi ch\u1ee7 b\u00e0n";
                     this.app.checkdata.command = "";
                     this.repaint();
                  } else if(this.app.checkdata.command.compareTo("CM") == 0) {
                     this.seatMoneyChange[this.app.checkdata.extraLevel] = this.app.checkdata.moneyDelta;
                     this.seatMoney[this.app.checkdata.extraLevel] += this.seatMoneyChange[this.app.checkdata.extraLevel];
                     if(this.seatMoney[this.app.checkdata.extraLevel] < 0) {
                        this.seatMoney[this.app.checkdata.extraLevel] = 0;
                     }
                     this.app.money = this.seatMoney[this.app.yourID];
                     this.app.checkdata.extraValues[this.app.checkdata.extraLevel] = this.seatMoney[this.app.checkdata.extraLevel];
                     this.app.checkdata.command = "";
                  } else if(this.app.checkdata.command.compareTo("FCM") == 0) {
                     // FCM starts the rising money numbers.
                     this.moneyTimer = 0;
                     this.app.checkdata.command = "";
                  } else if(this.app.checkdata.command.compareTo("SC") == 0) {
                     System.arraycopy(this.app.checkdata.gValues, 0, this.handCards, this.cardCount, this.app.checkdata.gCount);
                     this.cardCount += this.app.checkdata.gCount;
                     System.arraycopy(this.app.checkdata.extraValues, 0, this.seatMoney, 0, 4);
                     this.repaint();
                     this.app.checkdata.command = "";
                  } else if(this.app.checkdata.command.compareTo("MO") == 0) {
                     System.arraycopy(this.app.checkdata.extraValues, 0, this.seatMoney, 0, 4);
                     this.app.checkdata.command = "";
                  } else if(this.app.checkdata.command.compareTo("FS") == 0) {
                     this.startRound();
                     this.app.checkdata.command = "";
                     this.repaint();
                  } else if(this.app.checkdata.command.compareTo("DB2") == 0 && this.gameState != 7) {
                     this.sawPlay = true;
                     int seat = this.app.checkdata.dbMode;
                     this.passCount = this.app.checkdata.db2Count;
                     this.cardsLeft[seat] -= this.passCount;
                     System.arraycopy(this.app.checkdata.db2Values, 0, this.passedCards, 0, this.passCount);
                     this.currentSeat = seat;
                     this.lastPlayedSeat = this.currentSeat;
                     // db2Second is the seat whose play was cut and db2Third the cut code, -1 when
                     // there is none, in the fields that playSelected sends.
                     this.cutSeat = this.app.checkdata.db2Second;
                     this.cutType = this.app.checkdata.db2Third;
                     this.cutterSeat = this.currentSeat;
                     // A seat still in play drops any raised or lowered cards now that the table
                     // has changed.
                     if(!this.seatOut[this.app.yourID]) {
                        this.resetSelection();
                     }

                     if(seat == this.app.yourID) {
                        // Take the played cards out of the hand
                        for(int i = 0; i < this.passCount; ++i) {
                           // For each played card, finds its slot and shifts the later cards left,
                           // keeping cardFlags aligned; playing 2 cards of 13 leaves cardCount at
                           // 11.
                           for(int j = 0; j < this.cardCount; ++j) {
                              if(this.handCards[j] == this.passedCards[i]) {
                                 this.selectedPos = j;
                                 break;
                              }
                           }

                           for(int j = this.selectedPos; j < this.cardCount - 1; ++j) {
                              this.handCards[j] = this.handCards[j + 1];
                              this.cardFlags[j] = this.cardFlags[j + 1];
                           }
                           --this.cardCount;
                        }

                        // Keeps the cursor on a real card after the hand has shrunk.
                        if(this.cursorIndex >= this.cardCount) {
                           this.cursorIndex = this.cardCount - 1;
                        }
                     }

                     // The flight starts at the player's side, partly off screen. From the bottom,
                     // two thirds of the card height is visible; from the top, a third of the card
                     // is above 0; from the sides, three quarters of the card width is outside the
                     // screen.
                     switch(this.seatOffsets[this.currentSeat]) {
                        case 0:
                           this.animX = this.screenWidth / 2 - this.cardWidth / 2;
                           this.animY = this.screenHeight - (this.cardHeight << 1) / 3;
                           if(this.cursorIndex == this.cardCount) {
                              --this.cursorIndex;
                           }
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
                           break;
                        default:
                           break;
                     }

                     this.animFrame = 0;
                     this.gameState = 7;
                     this.repaint();
                  } else if(this.app.checkdata.command.compareTo("RE") == 0) {
                     this.app.checkdata.command = "";
                  } else if(this.app.checkdata.command.compareTo("RO") == 0) {
                     for(int i = 0; i < this.app.checkdata.kCount; ++i) {
                        if(this.app.listUser[i].length() < 2) {
                           this.seatRanks[i] = -1;
                        }
                        this.app.listUser[i] = "";
                        this.app.listUser[i] = this.app.checkdata.slotNames[i];
                     }
                     this.refreshSeats();
                     this.app.checkdata.command = "";
                     this.repaint();
                  } else if(this.app.checkdata.command.compareTo("HP") == 0) {
                     this.hpSeat = this.app.checkdata.hpTotal;
                     this.seatHandSize[this.hpSeat] = this.app.checkdata.hpCount;
                     System.arraycopy(this.app.checkdata.listIds, 0, this.seatHand[this.hpSeat], 0,
                             this.seatHandSize[this.hpSeat]);
                     if(this.hpSeat == this.app.yourID) {
                        for(int i = this.cardCount - 1; i >= 0; --i) {
                           if(this.groupIds[i] >= 0) {
                              this.removeCard(i);
                           }
                        }

                        if(this.cursorIndex >= this.cardCount) {
                           this.cursorIndex = this.cardCount - 1;
                        }

                        if(this.cardCount <= 1) {
                           // When the current seat's role is 3, U carries previousSeat; otherwise
                           // it carries -1.
                           if(this.seatRoles[this.currentSeat] == 3) {
                              this.sendMessage("U|" + this.previousSeat);
                           } else {
                              this.sendMessage("U|-1");
                           }
                           this.gameState = 15;
                        } else {
                           this.gameState = 6;
                        }
                     }
                     this.app.checkdata.command = "";
                     this.repaint();
                  } else if(this.app.checkdata.command.compareTo("FN") == 0) {
                     this.showResults();
                     this.app.checkdata.command = "";
                     this.repaint();
                  } else if(this.app.checkdata.command.compareTo("U") == 0) {
                     this.currentSeat = this.app.checkdata.uValue;
                     this.animFrame = 0;
                     this.gameState = 16;
                     this.app.checkdata.command = "";
                     this.repaint();
                  } else if(this.app.checkdata.command.compareTo("SE") == 0) {
                     this.stopped = true;
                     this.refreshTimer.cancel();
                     this.app.loginRoom();
                     this.app.checkdata.command = "";
                     this.repaint();
                  } else if(this.app.checkdata.command.compareTo("BC") == 0) {
                     this.handCards[this.cardCount] = this.app.checkdata.bcValue;
                     this.animX = this.screenWidth / 2;
                     this.animY = this.screenHeight / 2;
                     this.gameState = 5;
                     this.animFrame = 0;
                     this.app.checkdata.command = "";
                     this.repaint();
                  } else if(this.app.checkdata.command.compareTo("CHAT") == 0) {
                     this.chatSeat = this.app.checkdata.chatIndex;
                     this.seatBubbles[this.chatSeat] = this.app.checkdata.chatText;
                     this.bubbleTimers[this.chatSeat] = 0;
                     this.app.checkdata.command = "";
                     this.repaint();
                  } else if(this.app.checkdata.command.compareTo("INFO") == 0) {
                     this.app.checkdata.command = "";
                  } else if(this.app.checkdata.command.compareTo("KILL") == 0) {
                     this.app.notice = "T\u00e0i kho\u1ea3n \u0111\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp t\u1eeb m\u00e1y kh\u00e1c";
                     this.stopped = true;
                     this.refreshTimer.cancel();
                     this.app.Login();
                     this.app.checkdata.command = "";
                  }
               }
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         switch(this.gameState) {
            case 7:
               // Played cards fly to the middle of the table
               ++this.animFrame;
               // Each of the 5 steps covers a fifth of the way to the middle. From the bottom on a
               // 320-pixel screen, the cards start at y 274 and move up (160 - 46) / 5 = 22 pixels
               // per step, reaching 164.
               switch(this.seatOffsets[this.currentSeat]) {
                  case 0:
                     this.animY -= (this.screenHeight / 2 - (this.cardHeight << 1) / 3) / 5;
                     this.repaint();
                     break;
                  case 1:
                     this.animX -= this.screenWidth / 2 / 5;
                     this.repaint();
                     break;
                  case 2:
                     this.animY += (this.screenHeight / 2 - (this.cardHeight << 1) / 3) / 5;
                     this.repaint();
                     break;
                  case 3:
                     this.animX += this.screenWidth / 2 / 5;
                     this.repaint();
                     break;
                  default:
                     break;
               }

               // On the fifth step the play lands. It becomes the table combination to beat, joins
               // the pile at a random point within 20 pixels of the centre, and the turn advances;
               // clearing the command here releases the pending DB2.
               if(this.animFrame == 5) {
                  this.tableCardCount = this.passCount;
                  System.arraycopy(this.passedCards, 0, this.tableCards, 0, this.passCount);
                  this.passCount = 0;
                  this.tableGroupSizes[this.tableGroupCount] = this.tableCardCount;
                  System.arraycopy(this.tableCards, 0, this.tableGroups[this.tableGroupCount], 0, this.tableCardCount);
                  this.tableGroupX[this.tableGroupCount] = this.random.nextInt(40) + this.screenWidth / 2 - 20;
                  this.tableGroupY[this.tableGroupCount] = this.random.nextInt(40) + this.screenHeight / 2 - 20;
                  ++this.tableGroupCount;
                  this.nextTurn();
                  this.app.checkdata.command = "";
                  this.repaint();
               }
               break;
            case 14:
               // The results animation counts to 10.
               if(this.animFrame < 10) {
                  ++this.animFrame;
                  this.repaint();
               }
               break;
            default:
               break;
         }

         this.repaint();
      }
   }

   /**
    * Starts a fresh trick: every seat may act again and the table is emptied, so the next play may
    * be of any kind.
    */
   private void clearTurnFlags() {
      for(int i = 0; i < 4; ++i) {
         this.seatActive[i] = true;
      }

      this.tableGroupCount = 0;
      this.tableCardCount = 0;
   }

   /**
    * Passes the turn to the next seat in ring order after currentSeat that is occupied, active and
    * not out; if none qualifies, the current seat keeps the turn. When the turn returns to the
    * seat whose play holds the table, everybody else has passed: any cut is announced, CQ is sent,
    * and the table is cleared. If the turn comes back to the same seat while no play holds the
    * table, the table is cleared and the search runs again.
    */
   private void nextTurn() {
      // Resets the face animation and the countdown for the new turn.
      this.faceFrame = -1;
      this.idleTicks = 0;
      this.previousSeat = this.currentSeat;

      // From seat 3 with 4 seats, i runs 4, 5 and 6, which checks seats 0, 1 and 2.
      for(int i = this.currentSeat + 1; i < this.app.checkdata.kCount + this.currentSeat; ++i) {
         if(this.seatActive[i % this.app.checkdata.kCount] &&
                 !this.seatOut[i % this.app.checkdata.kCount] &&
                 this.seatOffsets[i % this.app.checkdata.kCount] >= 0) {
            this.currentSeat = i % this.app.checkdata.kCount;
            break;
         }
      }

      if(this.currentSeat == this.app.yourID) {
         this.gameState = 6;
      } else {
         this.gameState = 3;
      }

      boolean cutAnnounced = false;
      // Everybody passed back to the last player: announce a cut, if any
      if(this.lastPlayedSeat == this.currentSeat) {
         // The codes are those playSelected sets. 0 to 3 mean a single rank-1 card of suit 3 to 0,
         // and 4 to 9 a rank-1 pair by its two suits. 10 means four of a kind over four of a kind,
         // 11 to 14 six cards over a single rank-1 card by suit, and 15 consecutive pairs over
         // consecutive pairs.
         switch(this.cutType) {
            case 0:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 c\u01a1";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 c\u01a1";
               break;
            case 1:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 r\u00f4";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 r\u00f4";
               break;
            case 2:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 t\u00e9p";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 t\u00e9p";
               break;
            case 3:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 b\u00edch";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 b\u00edch";
               break;
            case 4:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 c\u01a1 v\u00e0 2 r\u00f4";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 c\u01a1 v\u00e0 2 r\u00f4";
               break;
            case 5:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 c\u01a1 v\u00e0 2 t\u00e9p";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 c\u01a1 v\u00e0 2 t\u00e9p";
               break;
            case 6:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 c\u01a1 v\u00e0 2 b\u00edch";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 c\u01a1 v\u00e0 2 b\u00edch";
               break;
            case 7:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 r\u00f4 v\u00e0 2 t\u00e9p";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 r\u00f4 v\u00e0 2 t\u00e9p";
               break;
            case 8:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 r\u00f4 v\u00e0 2 b\u00edch";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 r\u00f4 v\u00e0 2 b\u00edch";
               break;
            case 9:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 t\u00e9p v\u00e0 2 b\u00edch";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 t\u00e9p v\u00e0 2 b\u00edch";
               break;
            case 10:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t t\u1ee9 qu\u00fd";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t t\u1ee9 qu\u00fd";
               break;
            case 11:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 c\u01a1";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 c\u01a1";
               break;
            case 12:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 r\u00f4";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 r\u00f4";
               break;
            case 13:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 t\u00e9p";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 t\u00e9p";
               break;
            case 14:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 2 b\u00edch";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 2 b\u00edch";
               break;
            case 15:
               this.seatBubbles[this.cutSeat] = "B\u1ecb ch\u1eb7t 3 \u0111\u00f4i th\u00f4ng";
               this.seatBubbles[this.cutterSeat] = "Ch\u1eb7t 3 \u0111\u00f4i th\u00f4ng";
               break;
            default:
               break;
         }

         // With cutType -1 no bubble is set, but CQ is still sent below.
         if(this.cutType >= 0) {
            this.bubbleTimers[this.cutSeat] = 0;
            this.bubbleTimers[this.cutterSeat] = 0;
         }

         this.sendMessage("CQ|" + this.cutSeat + "|" + this.cutterSeat + "|" + this.cutType);
         this.clearTurnFlags();
         cutAnnounced = true;
      }

      this.turnDelay = 8;
      // If the turn found no other seat and no play holds the table (lastPlayedSeat -1 or the
      // marker 10), the trick restarts and the search runs again from this seat.
      if(this.previousSeat == this.currentSeat && (this.lastPlayedSeat < 0 || this.lastPlayedSeat == 10)) {
         this.clearTurnFlags();
         this.lastPlayedSeat = -1;
         this.nextTurn();
      }

      // A cut announcement ends the hold on the table, so the next play leads freely.
      if(cutAnnounced) {
         this.lastPlayedSeat = -1;
      }

      this.repaint();
   }

   /**
    * Handles the back key; the first matching case wins. In order: delete the last composed
    * character; close the panel from the friend tab, clearing every conversation and the unread
    * count; delete the last chat character; close the menu; or, on the local turn, pass with
    * BL|seat and wait in state 4. onTick also calls this method for the automatic pass, so that
    * pass happens only when none of the earlier cases applies.
    */
   private void onBack() {
      if(this.composing) {
         if(this.inputText.length() == 0) {
            return;
         }

         if(this.inputText.length() > 0) {
            String last = "" + this.inputText.charAt(this.inputText.length() - 1);
            byte[] encoded = new byte[last.length()];
            TextRenderer.encode(last, encoded);
            // The caret moves back by the pixel width of the removed character.
            this.caretX -= TextRenderer.measureText(encoded, 0, 1, (byte)0);
            this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
         }

         this.repaint();
         return;
      }

      if(this.msgMode && this.selectedTab == 0) {
         this.msgMode = false;
         this.app.totalMessage = 0;

         for(int i = 0; i < this.app.sumUserSend; ++i) {
            this.app.sumMessage[i] = 0;
         }

         this.app.sumUserSend = 0;
         this.repaint();
         return;
      }

      if(this.inputText.length() > 0) {
         if(this.inputText.length() > 0) {
            String last = "" + this.inputText.charAt(this.inputText.length() - 1);
            byte[] encoded = new byte[last.length()];
            TextRenderer.encode(last, encoded);
            this.caretX -= TextRenderer.measureText(encoded, 0, 1, (byte)0);
            this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
         }

         this.repaint();
         return;
      }

      if(this.menuIndex >= 0) {
         this.menuIndex = -1;
         this.repaint();
         return;
      }

      if(this.gameState == 6 && !this.busy) {
         this.busy = true;
         this.sendMessage("BL|" + this.app.yourID);
         this.gameState = 4;
         this.busy = false;
      }
   }

   /**
    * Returns false if some pinned card (flag 3) at index i has no range j..k that isSequence
    * accepts, with j from 0 to i and k at least j + 2. A hand without pinned cards passes.
    */
   private boolean checkRunsValid() {
      for(int i = 0; i < this.cardCount; ++i) {
         if(this.cardFlags[i] == 3) {
            boolean found = false;

            for(int j = 0; j <= i; ++j) {
               for(int k = j + 2; k < this.cardCount; ++k) {
                  if(this.isSequence(this.handCards, j, k)) {
                     found = true;
                     break;
                  }
               }

               if(found) {
                  break;
               }
            }

            if(!found) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Left key. In the panel it moves to the previous tab, opening the compose box on conversation
    * tabs. Then, unless the local seat is out, it moves the cursor left with wraparound and
    * carries a lowered card along. From index 0, a lowered card rotates the whole hand left and
    * ends in the last slot.
    */
   private void moveLeft() {
      if(this.menuIndex >= 0) {
         return;
      }

      if(this.msgMode) {
         if(this.selectedTab > 0) {
            --this.selectedTab;
         }

         if(this.selectedTab < this.firstTab) {
            this.firstTab = this.selectedTab;
         }

         if(this.selectedTab > 0) {
            this.composing = true;
         } else {
            this.composing = false;
         }
      }

      if(this.seatOut[this.app.yourID]) {
         return;
      }

      // A lowered card is carried along with the cursor
      if(this.cardStates[this.cursorIndex] == 2) {
         // Swaps the card, its state and its flag with the left neighbour; here (cursorIndex +
         // cardCount - 1) % cardCount is simply cursorIndex - 1.
         if(this.cursorIndex > 0) {
            this.checkRunsValid();
            int card = this.handCards[this.cursorIndex];
            this.handCards[this.cursorIndex] = this.handCards[(this.cursorIndex + this.cardCount - 1) % this.cardCount];
            this.handCards[(this.cursorIndex + this.cardCount - 1) % this.cardCount] = card;
            int state = this.cardStates[this.cursorIndex];
            this.cardStates[this.cursorIndex] = this.cardStates[(this.cursorIndex + this.cardCount - 1) % this.cardCount];
            this.cardStates[(this.cursorIndex + this.cardCount - 1) % this.cardCount] = state;
            int flag = this.cardFlags[this.cursorIndex];
            this.cardFlags[this.cursorIndex] = this.cardFlags[(this.cursorIndex + this.cardCount - 1) % this.cardCount];
            this.cardFlags[(this.cursorIndex + this.cardCount - 1) % this.cardCount] = flag;
         } else {
            int card = this.handCards[0];
            int state = this.cardStates[0];

            // At index 0, everything shifts left one slot, and the carried card with its state
            // goes to the end, where the cursor follows.
            for(int i = 0; i < this.cardCount - 1; ++i) {
               this.handCards[i] = this.handCards[i + 1];
               this.cardStates[i] = this.cardStates[i + 1];
               this.cardFlags[i] = this.cardFlags[i + 1];
            }

            this.handCards[this.cardCount - 1] = card;
            this.cardStates[this.cardCount - 1] = state;
         }
      }

      // A cursor at 0 of 5 cards wraps to 4.
      this.cursorIndex = (this.cursorIndex + this.cardCount - 1) % this.cardCount;
      this.repaint();
   }

   /**
    * Right key, the mirror of moveLeft. In the panel it moves to the next tab. Otherwise it moves
    * the cursor right with wraparound and swaps a lowered card with its right neighbour. From the
    * last slot it rotates the hand right, so the carried card lands at index 0 with its flag
    * cleared.
    */
   private void moveRight() {
      if(this.menuIndex >= 0) {
         return;
      }

      if(this.msgMode) {
         if(this.selectedTab < this.app.sumUserSend) {
            ++this.selectedTab;
         }

         // Once the selected tab passes the last visible one, it becomes the leftmost drawn tab.
         if(this.selectedTab >= this.firstTab + this.visibleTabs) {
            this.firstTab = this.selectedTab;
         }

         if(this.selectedTab > 0) {
            this.composing = true;
         } else {
            this.composing = false;
         }
      }

      if(this.seatOut[this.app.yourID]) {
         return;
      }

      if(this.cardStates[this.cursorIndex] == 2) {
         if(this.cursorIndex < this.cardCount - 1) {
            int card = this.handCards[this.cursorIndex];
            this.handCards[this.cursorIndex] = this.handCards[(this.cursorIndex + 1) % this.cardCount];
            this.handCards[(this.cursorIndex + 1) % this.cardCount] = card;
            int state = this.cardStates[this.cursorIndex];
            this.cardStates[this.cursorIndex] = this.cardStates[(this.cursorIndex + 1) % this.cardCount];
            this.cardStates[(this.cursorIndex + 1) % this.cardCount] = state;
            int flag = this.cardFlags[this.cursorIndex];
            this.cardFlags[this.cursorIndex] = this.cardFlags[(this.cursorIndex + 1) % this.cardCount];
            this.cardFlags[(this.cursorIndex + 1) % this.cardCount] = flag;
         } else {
            int card = this.handCards[this.cardCount - 1];
            int state = this.cardStates[this.cardCount - 1];

            for(int i = this.cardCount - 1; i > 0; --i) {
               this.handCards[i] = this.handCards[i - 1];
               this.cardStates[i] = this.cardStates[i - 1];
               this.cardFlags[i] = this.cardFlags[i - 1];
            }

            this.handCards[0] = card;
            this.cardStates[0] = state;
            this.cardFlags[0] = 0;
         }
      }

      this.cursorIndex = (this.cursorIndex + 1) % this.cardCount;
      this.repaint();
   }

   /**
    * Tests whether cards[startIndex..endIndex] form a group: at least 3 cards, at most one of them
    * pinned, and either one rank throughout or one suit with ranks forming an unbroken block. Rank
    * order is the index order 0..12, so rank 12 followed by rank 0 is not consecutive.
    */
   private boolean isSequence(int[] cards, int startIndex, int endIndex) {
      int flagged = 0;

      for(int i = startIndex; i <= endIndex; ++i) {
         if(this.cardFlags[i] == 3) {
            ++flagged;
         }
      }

      if(flagged > 1) {
         return false;
      }

      int remaining = endIndex - startIndex + 1;
      if(remaining < 3) {
         return false;
      }

      // Equal end ranks select the set test, and every middle card must share that rank; sorted
      // codes 3, 16, 29 pass.
      if(cards[startIndex] % 13 == cards[endIndex] % 13) {
         // All cards of the same rank
         for(int i = startIndex + 1; i < endIndex; ++i) {
            if(cards[startIndex] % 13 != cards[i] % 13) {
               return false;
            }
         }
      } else {
         // Consecutive ranks of one suit
         boolean[] ranks = new boolean[13];

         for(int i = 0; i < 13; ++i) {
            ranks[i] = false;
         }

         ranks[cards[startIndex] % 13] = true;

         for(int i = startIndex + 1; i <= endIndex; ++i) {
            if(cards[i] / 13 != cards[startIndex] / 13) {
               return false;
            }

            ranks[cards[i] % 13] = true;
         }

         // Scans the ranks upward: after the first marked rank, each following index must be
         // marked until remaining reaches 0. Ranks 4, 5, 6 pass, and ranks 4, 6, 7 fail at 5. A
         // repeated rank marks only one slot, so 4, 4, 5 still has remaining above 0 at the gap at
         // 6 and fails.
         boolean started = false;

         for(int i = 0; i < 13; ++i) {
            if(ranks[i]) {
               if(!started) {
                  started = true;
                  if(--remaining == 0) {
                     return true;
                  }
               } else {
                  --remaining;
               }
            } else if(started && remaining > 0) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Up key. In the panel it moves the friend or message highlight up, and with the menu open it
    * switches entries. Otherwise it acts on the cursor card. A resting card is raised for play
    * unless it is pinned. A lowered card is put down at its new place, and the hand is then split
    * into groups; exactly three groups switch to state 11, so that the fire key can send them.
    */
   private void moveUp() {
      if(this.msgMode) {
         if(this.selectedTab == 0) {
            if(this.friendIndex > 0) {
               --this.friendIndex;
               if(this.friendIndex < this.friendScroll) {
                  this.friendScroll = this.friendIndex;
               }
            }
         } else if(this.messageCursor[this.selectedTab - 1] > 0) {
            --this.messageCursor[this.selectedTab - 1];
            if(this.messageCursor[this.selectedTab - 1] < this.messageScroll[this.selectedTab - 1]) {
               this.messageScroll[this.selectedTab - 1] = this.messageCursor[this.selectedTab - 1];
            }
         }

         this.repaint();
         return;
      }

      if(this.menuIndex >= 0) {
         this.menuIndex = (this.menuIndex + 1) % 2;
         this.repaint();
         return;
      }

      if(this.seatOut[this.app.yourID]) {
         return;
      }

      // A pinned card at rest can't be raised, but a pinned card that is already raised or lowered
      // is still handled below.
      if(this.cardFlags[this.cursorIndex] == 3 && this.cardStates[this.cursorIndex] == 0) {
         return;
      }

      if(this.cardStates[this.cursorIndex] == 0) {
         this.cardStates[this.cursorIndex] = 1;
      }

      if(this.cardStates[this.cursorIndex] == 2) {
         // Undo the move when it broke a required run
         if(!this.checkRunsValid()) {
            // Restores the order that moveDown saved before the card was carried.
            for(int i = 0; i < this.cardCount; ++i) {
               this.handCards[i] = this.savedCards[i];
               this.cardFlags[i] = this.savedCardFlags[i];
            }
         }

         this.cardStates[this.cursorIndex] = 0;

         // Split the hand into groups
         int start = 0;
         this.groupCount = 0;

         for(int i = 0; i < this.cardCount; ++i) {
            this.groupIds[i] = -1;
         }

         // Greedy split from the left. For each start, the group reaching the furthest end is
         // taken and scanning resumes after it; a start with no group of 3 or more cards is
         // skipped. Three sets of three at indexes 0-2, 3-5 and 6-8 yield groups 0, 1 and 2.
         while(start < this.cardCount - 2) {
            int end = this.cardCount - 1;
            while(end >= start + 2) {
               if(this.isSequence(this.handCards, start, end)) {
                  for(int i = start; i <= end; ++i) {
                     this.groupIds[i] = this.groupCount;
                  }

                  ++this.groupCount;
                  start = end + 1;
                  break;
               }

               --end;
               if(end < start + 2) {
                  ++start;
               }
            }
         }

         // Exactly three groups means the hand is ready to show.
         if(this.groupCount == 3) {
            this.gameState = 11;
         }

         this.repaint();
      }

      this.repaint();
   }

   /**
    * Down key. In the panel it moves the highlight down, and with the menu open it switches
    * entries. Otherwise, a resting card that isn't pinned is lowered and the hand order is saved
    * for a possible undo, and a raised card returns to rest.
    */
   private void moveDown() {
      if(this.msgMode) {
         if(this.selectedTab == 0) {
            if(this.friendIndex < this.app.sumFriends - 1) {
               ++this.friendIndex;
               // Scrolls only once the highlight is more than friendRows below the top visible
               // row.
               if(this.friendIndex > this.friendScroll + this.friendRows) {
                  ++this.friendScroll;
               }
            }
         } else if(this.messageCursor[this.selectedTab - 1] < this.app.sumMessage[this.selectedTab - 1] - 1) {
            ++this.messageCursor[this.selectedTab - 1];
            if(this.messageCursor[this.selectedTab - 1] >= this.messageScroll[this.selectedTab - 1] + this.messageRows) {
               ++this.messageScroll[this.selectedTab - 1];
            }
         }

         this.repaint();
         return;
      }

      if(this.menuIndex >= 0) {
         this.menuIndex = (this.menuIndex + 1) % 2;
         this.repaint();
         return;
      }

      if(this.seatOut[this.app.yourID]) {
         return;
      }

      if(this.cardFlags[this.cursorIndex] == 3) {
         return;
      }

      if(this.cardStates[this.cursorIndex] == 0) {
         // Lower the card for moving and remember the current order
         this.cardStates[this.cursorIndex] = 2;

         for(int i = 0; i < this.cardCount; ++i) {
            this.savedCards[i] = this.handCards[i];
            this.savedCardFlags[i] = this.cardFlags[i];
         }
      }

      // Checked after the lowering step, so a card moves only one step per press; if this check
      // came first, a raised card would rest and then be lowered in the same press.
      if(this.cardStates[this.cursorIndex] == 1) {
         this.cardStates[this.cursorIndex] = 0;
      }

      this.repaint();
   }

   /**
    * Validates the raised cards against the table and sends them as a DB2 play. The strength of
    * rank index r is (r - 2 + 13) % 13, so index 2 is weakest at 0, index 0 is 11, and index 1 is
    * strongest at 12. A rejected play only sets app.notice. An accepted play is sent, and the
    * local state waits in 18 until a DB2 for the local seat removes the cards from the hand.
    */
   private void playSelected() {
      int[] selected = new int[13];
      int count = 0;

      // Collects the raised slots; the cursor ends on the last of them.
      for(int i = 0; i < this.cardCount; ++i) {
         if(this.cardStates[i] == 1) {
            selected[count] = i;
            ++count;
            this.cursorIndex = i;
         }
      }

      // selected is ordered by card code, so the DB2 message lists the lowest code first.
      for(int i = 0; i < count - 1; ++i) {
         for(int j = i + 1; j < count; ++j) {
            if(this.handCards[selected[i]] > this.handCards[selected[j]]) {
               int temp = selected[i];
               selected[i] = selected[j];
               selected[j] = temp;
            }
         }
      }

      if(count > 0) {
         this.playCutType = -1;
         int[] cards = new int[13];
         boolean playsThreeOfSpades = false;
         boolean holdsThreeOfSpades = false;

         for(int i = 0; i < count; ++i) {
            cards[i] = this.handCards[selected[i]];
            if(cards[i] == 2) {
               playsThreeOfSpades = true;
            }
         }

         for(int i = 0; i < this.cardCount; ++i) {
            if(this.handCards[i] == 2) {
               holdsThreeOfSpades = true;
               break;
            }
         }

         boolean valid = false;
         // Before anyone has played this round, a player holding code 2 must include it in the
         // play.
         if(!playsThreeOfSpades && holdsThreeOfSpades && !this.sawPlay) {
            this.app.notice = "B\u1ea1n ph\u1ea3i \u0111\u00e1nh qu\u00e2n b\u00e0i c\u00f3 ch\u1ee9a 3 b\u00edch";
         } else {
            for(int i = 0; i < count - 1; ++i) {
               for(int j = i + 1; j < count; ++j) {
                  if(cards[i] > cards[j]) {
                     int temp = cards[i];
                     cards[i] = cards[j];
                     cards[j] = temp;
                  }
               }
            }

            // Sizes without a dedicated rule are checked as a straight
            boolean checkStraight = false;
            switch(count) {
               case 1:
                  // Single card: it leads freely. A rank-1 card beats any card of another rank,
                  // and another rank-1 card of lower suit index. Otherwise it needs the same suit
                  // and a higher strength: code 25 (suit 1, rank 12, strength 10) beats code 15
                  // (suit 1, rank 2, strength 0).
                  if(this.tableCardCount == 0) {
                     valid = true;
                  } else if(count != this.tableCardCount) {
                     this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                  } else if(cards[0] % 13 == 1) {
                     if(this.tableCards[0] % 13 != 1) {
                        valid = true;
                     } else if(this.tableCards[0] / 13 < cards[0] / 13) {
                        valid = true;
                     } else {
                        this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                     }
                  } else if(this.tableCards[0] / 13 != cards[0] / 13) {
                     this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                  } else if((this.tableCards[0] - 2 + 13) % 13 < (cards[0] - 2 + 13) % 13) {
                     valid = true;
                  } else {
                     this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                  }
                  break;
               case 2:
                  // Pair: equal rank and equal colour (suit / 2), except rank-1 pairs, which may
                  // mix colours.
                  if(cards[0] % 13 != cards[1] % 13) {
                     this.app.notice = "Hai qu\u00e2n b\u00e0i kh\u00f4ng c\u00f9ng lo\u1ea1i";
                  } else if(cards[0] / 13 / 2 != cards[1] / 13 / 2 && cards[0] % 13 != 1) {
                     this.app.notice = "Qu\u00e2n b\u00e0i kh\u00f4ng h\u1ee3p l\u1ec7";
                  } else if(this.tableCardCount != 0) {
                     if(this.tableCardCount != count) {
                        this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                     } else if(this.tableCards[0] % 13 == 1) {
                        if(cards[0] % 13 != 1) {
                           this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                        } else if((cards[0] / 13 <= this.tableCards[0] / 13 || cards[0] / 13 <= this.tableCards[1] / 13)
                                && (cards[1] / 13 <= this.tableCards[0] / 13 || cards[1] / 13 <= this.tableCards[1] / 13)) {
                           this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                        } else {
                           valid = true;
                        }
                     } else if(cards[0] % 13 != 1) {
                        if(cards[0] / 13 != this.tableCards[0] / 13) {
                           this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                        } else if((cards[0] - 2 + 13) % 13 < (this.tableCards[0] - 2 + 13) % 13) {
                           this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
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
                  // Triple: three cards of one rank, or three same-suit cards with consecutive
                  // codes or with ranks 0, 11 and 12. A same-suit triple whose last card has rank
                  // index 1, 2 or 3 is rejected outright.
                  boolean ok = cards[0] % 13 == cards[1] % 13 && cards[1] % 13 == cards[2] % 13;
                  boolean rejected = false;
                  if(cards[0] / 13 == cards[1] / 13 && cards[1] / 13 == cards[2] / 13) {
                     if(cards[2] % 13 == 1 || cards[2] % 13 == 2 || cards[2] % 13 == 3) {
                        this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                        rejected = true;
                     } else {
                        if(cards[0] + 1 == cards[1] && cards[1] + 1 == cards[2]) {
                           ok = true;
                        }

                        if(cards[0] % 13 == 0 && cards[1] % 13 == 11 && cards[2] % 13 == 12) {
                           ok = true;
                        }
                     }
                  }

                  if(!rejected) {
                     if(!ok) {
                        this.app.notice = "Qu\u00e2n b\u00e0i kh\u00f4ng h\u1ee3p l\u1ec7";
                     } else if(this.tableCardCount == 0) {
                        valid = true;
                     } else if(this.tableCardCount == count) {
                        // Three of a kind over three of a kind must be stronger and must match the
                        // table's suit indexes card by card. A run over a run needs the same suit
                        // and a higher rank index at its lowest card.
                        if(this.tableCards[0] % 13 == this.tableCards[1] % 13) {
                           if(cards[0] % 13 == cards[1] % 13) {
                              if((cards[0] - 2 + 13) % 13 > (this.tableCards[0] - 2 + 13) % 13) {
                                 if(cards[0] / 13 == this.tableCards[0] / 13
                                         && cards[1] / 13 == this.tableCards[1] / 13
                                         && cards[2] / 13 == this.tableCards[2] / 13) {
                                    valid = true;
                                 } else {
                                    this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                                 }
                              } else {
                                 this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                              }
                           } else {
                              this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                           }
                        } else if(cards[0] % 13 != cards[1] % 13) {
                           if(cards[0] / 13 == this.tableCards[0] / 13) {
                              if(cards[0] % 13 > this.tableCards[0] % 13) {
                                 valid = true;
                              } else {
                                 this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                              }
                           } else {
                              this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                           }
                        } else {
                           this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                        }
                     } else {
                        this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                     }
                  }
                  break;
               }
               case 4: {
                  // Four cards: four of a kind, or a same-suit run with consecutive codes or with
                  // ranks 0, 10, 11 and 12. A same-suit group whose last card has rank index 1 to
                  // 4 is rejected.
                  boolean ok = cards[0] % 13 == cards[1] % 13 && cards[0] % 13 == cards[2] % 13
                          && cards[0] % 13 == cards[3] % 13;
                  boolean rejected = false;
                  if(cards[0] / 13 == cards[1] / 13 && cards[0] / 13 == cards[2] / 13
                          && cards[0] / 13 == cards[3] / 13) {
                     if(cards[3] % 13 < 5 && cards[3] % 13 > 0) {
                        this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                        rejected = true;
                     } else {
                        if(cards[0] % 13 == 0 && cards[1] % 13 == 10 && cards[2] % 13 == 11
                                && cards[3] % 13 == 12) {
                           ok = true;
                        }

                        if(cards[0] + 1 == cards[1] && cards[1] + 1 == cards[2] && cards[2] + 1 == cards[3]) {
                           ok = true;
                        }
                     }
                  }

                  if(!rejected) {
                     if(ok) {
                        if(this.tableCardCount == 0) {
                           valid = true;
                        } else if(this.tableCardCount == 1 || this.tableCardCount == 2) {
                           // Four of a kind cuts twos
                           if(this.tableCards[0] % 13 != 1) {
                              this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                           } else if(cards[0] % 13 == cards[1] % 13) {
                              // The cut code follows the suit of the rank-1 card: suit 3 gives 0,
                              // suit 2 gives 1, suit 1 gives 2 and suit 0 gives 3. For a pair,
                              // codes 4 to 9 follow the two suits.
                              if(this.tableCardCount == 1) {
                                 if(this.tableCards[0] / 13 == 3) {
                                    this.playCutType = 0;
                                 }
                                 if(this.tableCards[0] / 13 == 2) {
                                    this.playCutType = 1;
                                 }
                                 if(this.tableCards[0] / 13 == 1) {
                                    this.playCutType = 2;
                                 }
                                 if(this.tableCards[0] / 13 == 0) {
                                    this.playCutType = 3;
                                 }
                              }

                              if(this.tableCardCount == 2) {
                                 if(this.tableCards[1] / 13 == 3 && this.tableCards[0] / 13 == 2) {
                                    this.playCutType = 4;
                                 }
                                 if(this.tableCards[1] / 13 == 3 && this.tableCards[0] / 13 == 1) {
                                    this.playCutType = 5;
                                 }
                                 if(this.tableCards[1] / 13 == 3 && this.tableCards[0] / 13 == 0) {
                                    this.playCutType = 6;
                                 }
                                 if(this.tableCards[1] / 13 == 2 && this.tableCards[0] / 13 == 1) {
                                    this.playCutType = 7;
                                 }
                                 if(this.tableCards[1] / 13 == 2 && this.tableCards[0] / 13 == 0) {
                                    this.playCutType = 8;
                                 }
                                 if(this.tableCards[1] / 13 == 1 && this.tableCards[0] / 13 == 0) {
                                    this.playCutType = 9;
                                 }
                              }
                              valid = true;
                           } else {
                              this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                           }
                        } else if(this.tableCardCount == 4) {
                           // Four of a kind over four of a kind must be stronger and records cut
                           // code 10. A run over a run needs the same suit and a lowest rank index
                           // that is not below the table's.
                           if(this.tableCards[0] % 13 == this.tableCards[1] % 13) {
                              if(cards[0] % 13 != cards[1] % 13) {
                                 this.app.notice = "Qu\u00e2n b\u00e0i kh\u00f4ng h\u1ee3p l\u1ec7";
                              } else if((cards[0] - 2 + 13) % 13 > (this.tableCards[0] - 2 + 13) % 13) {
                                 this.playCutType = 10;
                                 valid = true;
                              } else {
                                 this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                              }
                           } else if(cards[0] / 13 != this.tableCards[0] / 13) {
                              this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                           } else if(cards[0] % 13 < this.tableCards[0] % 13) {
                              this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                           } else {
                              valid = true;
                           }
                        } else {
                           this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                        }
                     } else {
                        this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                     }
                  }
                  break;
               }
               case 5:
                  // Five cards: only a same-suit run, with consecutive codes or with ranks 0, 9,
                  // 10, 11 and 12. It is rejected when the last card's rank index is 1 to 5. It
                  // beats a five-card run of the same suit whose lowest rank index is not above
                  // its own.
                  if(cards[4] % 13 < 6 && cards[4] % 13 > 0) {
                     this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                  } else if(cards[0] / 13 == cards[1] / 13 && cards[0] / 13 == cards[2] / 13
                          && cards[0] / 13 == cards[3] / 13 && cards[0] / 13 == cards[4] / 13) {
                     boolean straight = false;
                     if(cards[0] % 13 == 0 && cards[1] % 13 == 9 && cards[2] % 13 == 10
                             && cards[3] % 13 == 11 && cards[4] % 13 == 12) {
                        straight = true;
                     }

                     if(cards[0] + 1 == cards[1] && cards[1] + 1 == cards[2] && cards[2] + 1 == cards[3]
                             && cards[3] + 1 == cards[4]) {
                        straight = true;
                     }

                     if(!straight) {
                        this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                     } else if(this.tableCardCount != 0) {
                        if(this.tableCardCount != 5) {
                           this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                        } else if(cards[0] / 13 != this.tableCards[0] / 13) {
                           this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                        } else if(cards[0] % 13 < this.tableCards[0] % 13) {
                           this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                        } else {
                           valid = true;
                        }
                     } else {
                        valid = true;
                     }
                  } else {
                     this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                  }
                  break;
               case 6: {
                  // 1: straight of six, 2: three consecutive pairs
                  int kind = 0;
                  // Kind 1: a same-suit run of six cards, with consecutive codes or with ranks 0
                  // and 8 to 12.
                  if(cards[0] % 13 == 0 && cards[1] % 13 == 8 && cards[2] % 13 == 9 && cards[3] % 13 == 10
                          && cards[4] % 13 == 11 && cards[5] % 13 == 12 && cards[0] / 13 == cards[1] / 13
                          && cards[0] / 13 == cards[2] / 13 && cards[0] / 13 == cards[3] / 13
                          && cards[0] / 13 == cards[4] / 13 && cards[0] / 13 == cards[5] / 13) {
                     kind = 1;
                  }

                  if(cards[0] + 1 == cards[1] && cards[1] + 1 == cards[2] && cards[2] + 1 == cards[3]
                          && cards[3] + 1 == cards[4] && cards[4] + 1 == cards[5]
                          && cards[0] / 13 == cards[1] / 13 && cards[0] / 13 == cards[2] / 13
                          && cards[0] / 13 == cards[3] / 13 && cards[0] / 13 == cards[4] / 13
                          && cards[0] / 13 == cards[5] / 13) {
                     kind = 1;
                  }

                  // Kind 2: three consecutive pairs of one colour. Sorted by code, the cards of
                  // the two suits fall into halves, so entries 0 and 3, 1 and 4, and 2 and 5 must
                  // share ranks. Suits 0 and 1 with ranks 4, 5 and 6 give codes 4, 5, 6, 17, 18,
                  // 19.
                  if(cards[0] % 13 >= 2 && cards[0] % 13 <= 11 && cards[0] / 13 / 2 == cards[1] / 13 / 2
                          && cards[0] / 13 / 2 == cards[2] / 13 / 2 && cards[0] / 13 / 2 == cards[3] / 13 / 2
                          && cards[0] / 13 / 2 == cards[4] / 13 / 2 && cards[0] / 13 / 2 == cards[5] / 13 / 2
                          && cards[0] % 13 == cards[3] % 13 && cards[1] % 13 == cards[4] % 13
                          && cards[2] % 13 == cards[5] % 13) {
                     if(cards[0] % 13 == 0 && cards[1] % 13 == 11 && cards[2] % 13 == 12) {
                        kind = 2;
                     }

                     if(cards[0] + 1 == cards[1] && cards[1] + 1 == cards[2]) {
                        kind = 2;
                     }
                  }

                  if(kind != 0) {
                     if(this.tableCardCount == 0) {
                        valid = true;
                     } else if(this.tableCardCount == 1) {
                        if(this.tableCards[0] % 13 != 1) {
                           this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                        } else {
                           if(this.tableCards[0] / 13 == 3) {
                              this.playCutType = 11;
                           }
                           if(this.tableCards[0] / 13 == 2) {
                              this.playCutType = 12;
                           }
                           if(this.tableCards[0] / 13 == 1) {
                              this.playCutType = 13;
                           }
                           if(this.tableCards[0] / 13 == 0) {
                              this.playCutType = 14;
                           }
                           valid = true;
                        }
                     } else if(this.tableCardCount == 6) {
                        if(this.tableCards[0] % 13 != this.tableCards[3] % 13) {
                           if(kind != 1) {
                              this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                           } else if(cards[0] % 13 > this.tableCards[0] % 13) {
                              valid = true;
                           } else {
                              this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                           }
                        } else if(kind != 2) {
                           this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                        } else if(cards[0] % 13 > this.tableCards[0] % 13) {
                           this.playCutType = 15;
                           valid = true;
                        } else {
                           this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                        }
                     } else {
                        this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                     }
                  } else {
                     this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                  }
                  break;
               }
               case 8: {
                  // -1: undecided, 0: rejected, 1: accepted
                  int result = -1;
                  boolean sameColor = true;
                  // All eight cards must share one colour.
                  for(int i = 1; i < count; ++i) {
                     if(cards[i] / 13 / 2 != cards[0] / 13 / 2) {
                        sameColor = false;
                        break;
                     }
                  }

                  if(sameColor) {
                     boolean fourPairs = false;
                     // Four consecutive pairs: the two suit halves pair entry i with entry i + 4,
                     // and the first half must rise by one rank per card.
                     if(cards[0] % 13 == cards[4] % 13 && cards[1] % 13 == cards[5] % 13
                             && cards[2] % 13 == cards[6] % 13 && cards[3] % 13 == cards[7] % 13) {
                        if(cards[0] % 13 + 1 != cards[1] % 13 || cards[0] % 13 + 2 != cards[2] % 13
                                || cards[0] % 13 + 3 != cards[3] % 13) {
                           this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                           result = 0;
                        } else {
                           fourPairs = true;
                        }
                     }

                     // Such a hand leads an empty table, or beats a single rank-1 card or a rank-1
                     // pair. It also beats six or eight table cards whose first two share a suit
                     // of its colour and whose last card has a lower rank index than its own last
                     // card.
                     if(result < 0 && fourPairs) {
                        if(this.tableCardCount == 0) {
                           result = 1;
                        } else if(this.tableCardCount == 1) {
                           if(this.tableCards[0] % 13 == 1) {
                              result = 1;
                           } else {
                              this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                              result = 0;
                           }
                        } else if(this.tableCardCount == 2) {
                           if(this.tableCards[0] % 13 == 1 && this.tableCards[1] % 13 == 1) {
                              result = 1;
                           } else {
                              this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                              result = 0;
                           }
                        } else if(this.tableCardCount == 6) {
                           if(this.tableCards[0] / 13 == this.tableCards[1] / 13
                                   && this.tableCards[0] / 13 / 2 == cards[0] / 13 / 2) {
                              if(this.tableCards[5] % 13 < cards[7] % 13) {
                                 result = 1;
                              } else {
                                 this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                                 result = 0;
                              }
                           } else {
                              this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                              result = 0;
                           }
                        } else if(this.tableCardCount == 8) {
                           if(this.tableCards[0] / 13 == this.tableCards[1] / 13
                                   && this.tableCards[0] / 13 / 2 == cards[0] / 13 / 2) {
                              if(this.tableCards[7] % 13 < cards[7] % 13) {
                                 result = 1;
                              } else {
                                 this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                                 result = 0;
                              }
                           } else {
                              this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
                              result = 0;
                           }
                        } else {
                           this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                           result = 0;
                        }
                     }

                     if(result < 0) {
                        // Otherwise, only a same-suit run of eight starting at rank index 2 to 6
                        // can lead an empty table. Anything still undecided is rejected with a
                        // notice, and a rejection still passes the cards to the general straight
                        // test below, which may accept them.
                        if(cards[0] % 13 > 6 || cards[0] % 13 < 2) {
                           this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                           result = 0;
                        } else {
                           boolean straight = true;
                           for(int i = 1; i < count; ++i) {
                              if(cards[i] / 13 != cards[0] / 13) {
                                 straight = false;
                                 break;
                              }
                           }

                           if(straight) {
                              if(cards[0] % 13 == 0) {
                                 for(int i = 1; i < count; ++i) {
                                    if(cards[i] % 13 != i + 5) {
                                       straight = false;
                                       break;
                                    }
                                 }
                              } else {
                                 for(int i = 1; i < count; ++i) {
                                    if(cards[i] % 13 != cards[0] % 13 + i) {
                                       straight = false;
                                       break;
                                    }
                                 }
                              }
                           }

                           if(straight && this.tableCardCount == 0) {
                              result = 1;
                           }
                        }
                     }
                  }

                  if(result < 0) {
                     this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                     result = 0;
                  }

                  if(result != 0) {
                     valid = true;
                  } else {
                     checkStraight = true;
                  }
                  break;
               }
               default:
                  checkStraight = true;
                  break;
            }

            if(checkStraight) {
               // General straight: the same size as the table, or an empty table, and all one
               // suit. A hand starting at rank index 0 must end at 12 with no gap, such as 0, 9,
               // 10, 11, 12 for five cards. Any other hand must start above rank index 2 and rise
               // by one rank per card. It beats the table when its lowest code is higher than the
               // table's.
               if(this.tableCardCount == count || this.tableCardCount <= 0) {
                  boolean ok = true;
                  for(int i = 1; i < count; ++i) {
                     if(cards[i] / 13 != cards[0] / 13) {
                        this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                        ok = false;
                        break;
                     }
                  }

                  if(ok) {
                     if(cards[0] % 13 == 0) {
                        if(cards[1] % 13 <= 2) {
                           this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                           ok = false;
                        } else {
                           for(int i = count - 1; i > 0; --i) {
                              if(cards[i] % 13 != 12 - (count - 1 - i)) {
                                 this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                                 ok = false;
                                 break;
                              }
                           }
                        }
                     } else if(cards[0] % 13 <= 2) {
                        this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                        ok = false;
                     } else {
                        for(int i = 1; i < count; ++i) {
                           if((cards[0] - 1 + 13) % 13 + i != (cards[i] - 1 + 13) % 13) {
                              this.app.notice = "Qu\u00e2n b\u00e0i \u0111\u00e1nh kh\u00f4ng h\u1ee3p l\u1ec7";
                              ok = false;
                              break;
                           }
                        }
                     }
                  }

                  if(ok) {
                     if(this.tableCardCount == 0) {
                        valid = true;
                     } else if(this.tableCards[0] < cards[0]) {
                        valid = true;
                     } else {
                        this.app.notice = "Nh\u1ecf h\u01a1n qu\u00e2n tr\u00ean b\u00e0n";
                     }
                  }
               } else {
                  this.app.notice = "Kh\u00f4ng c\u00f9ng lo\u1ea1i v\u1edbi qu\u00e2n tr\u00ean b\u00e0n";
               }
            }
         }

         if(valid) {
            String msg;
            // Both branches build the same message: DB2|seat|lastPlayedSeat|cut code|cards.
            if(this.playCutType >= 0) {
               msg = "DB2|" + this.app.yourID + "|" + this.lastPlayedSeat + "|" + this.playCutType;
            } else {
               msg = "DB2|" + this.app.yourID + "|" + this.lastPlayedSeat + "|" + this.playCutType;
            }

            for(int i = 0; i < count; ++i) {
               msg = msg + "|" + this.handCards[selected[i]];
            }

            this.sendMessage(msg);
            // Last cards played: report the finish
            if(this.cardCount - count <= 0) {
               // When handCards[0] has rank index 1, FN4 is sent with the active count. Otherwise
               // FN2 is sent while more than two seats are active, and FN3 for the last two; both
               // carry finishedCount, startPlayers and the seat.
               if(this.handCards[0] % 13 == 1) {
                  this.sendMessage("FN4|" + this.app.yourID + "|" + this.activePlayers);
               } else if(this.activePlayers > 2) {
                  this.sendMessage("FN2|" + this.finishedCount + "|" + this.startPlayers + "|" + this.app.yourID);
               } else {
                  this.sendMessage("FN3|" + this.finishedCount + "|" + this.startPlayers + "|" + this.app.yourID);
               }
            }

            this.selectedPos = this.cursorIndex;
            // State 18 waits; the cards leave the hand only when a DB2 for the local seat arrives.
            this.gameState = 18;
            return;
         }
         return;
      }

      // With no raised card, only a notice is shown.
      this.app.notice = "N\u00e2ng \u00edt nh\u1ea5t m\u1ed9t qu\u00e2n b\u00e0i \u0111\u1ec3 \u0111\u00e1nh";
      this.repaint();
   }

   /**
    * Deletes slot cardIndex from the hand and from its state, flag and group arrays by shifting
    * the later slots left one place.
    */
   private void removeCard(int cardIndex) {
      --this.cardCount;

      for(int i = cardIndex; i < this.cardCount; ++i) {
         this.handCards[i] = this.handCards[i + 1];
         this.cardStates[i] = this.cardStates[i + 1];
         this.cardFlags[i] = this.cardFlags[i + 1];
         this.groupIds[i] = this.groupIds[i + 1];
      }
   }

   /**
    * Handles the fire key; the first matching case wins. In order: dismiss a notice (logging in
    * again for the connection-error text), act in the panel, send typed chat, leave the results
    * screen, run a menu entry, play the raised cards on the local turn, or send the three groups
    * in state 11.
    */
   private void onFire() {
      if(this.app.notice.length() > 0) {
         if(this.app.notice.compareTo("L\u1ed7i k\u1ebft n\u1ed1i, h\u00e3y \u0111\u0103ng nh\u1eadp l\u1ea1i") == 0) {
            this.stopped = true;
            this.refreshTimer.cancel();
            this.app.Login();
         }

         this.app.notice = "";
         this.repaint();
         return;
      }

      if(this.msgMode) {
         // A message is stored locally with the '|' own-message marker and sent as SMS|name|text,
         // except in a conversation named admin.
         if(this.composing && this.selectedTab > 0 && this.app.userSend[this.selectedTab - 1].compareTo("admin") != 0
                 && this.inputText.length() > 0) {
            this.app.message[this.selectedTab - 1][this.app.sumMessage[this.selectedTab - 1]] = "|" + this.inputText;
            ++this.app.sumMessage[this.selectedTab - 1];
            this.sendMessage("SMS|" + this.app.userSend[this.selectedTab - 1] + "|" + this.inputText);
         }

         // On the friend tab, fire opens the conversation with the highlighted friend, creating it
         // if needed, and switches to it.
         if(this.selectedTab == 0) {
            if(this.app.sumFriends == 0) {
               return;
            }

            // Open the conversation with the selected friend
            boolean found = false;
            for(int i = 0; i < this.app.sumUserSend; ++i) {
               if(this.app.listFriends[this.friendIndex].compareTo(this.app.userSend[i]) == 0) {
                  found = true;
                  this.selectedTab = i + 1;
                  break;
               }
            }

            if(!found) {
               this.app.userSend[this.app.sumUserSend] = this.app.listFriends[this.friendIndex];
               ++this.app.sumUserSend;
               this.selectedTab = this.app.sumUserSend;
               this.messageCursor[this.selectedTab - 1] = 0;
            }

            this.composing = true;
         }

         // The input is cleared after every fire in the panel.
         this.inputText = "";
         this.caretX = 0;
         this.repaint();
         return;
      }

      // Typed chat goes out as CHAT|text and shows at once as a bubble on the local seat.
      if(this.inputText.length() > 0) {
         if(!this.busy) {
            this.busy = true;
            this.sendMessage("CHAT|" + this.inputText);
            this.seatBubbles[this.app.yourID] = this.inputText;
            this.bubbleTimers[this.app.yourID] = 0;
            this.inputText = "";
            this.caretX = 0;
            this.busy = false;
            this.repaint();
         }
         return;
      }

      if(this.app.notice.length() > 0) {
         if(this.app.notice.compareTo("L\u1ed7i k\u1ebft n\u1ed1i, h\u00e3y \u0111\u0103ng nh\u1eadp l\u1ea1i") == 0) {
            this.stopped = true;
            this.refreshTimer.cancel();
            this.app.Login();
         }

         this.app.notice = "";
         this.busy = false;
         this.repaint();
         return;
      }

      // Leaving the results: the loop and the timer stop, CT is sent with the seat holding the
      // lowest rank of 0 or more (ties go to the higher seat index), and app.playRoom() takes
      // over.
      if((this.gameState == 14 || this.gameState == 10) && !this.busy) {
         this.busy = true;
         this.stopped = true;
         this.refreshTimer.cancel();
         // The best ranked seat is reported
         int bestRank = 10;
         int bestSeat = 0;
         for(int i = 0; i < 4; ++i) {
            if(this.seatOffsets[i] >= 0 && this.seatRanks[i] >= 0 && this.seatRanks[i] <= bestRank) {
               bestSeat = i;
               bestRank = this.seatRanks[i];
            }
         }

         if(this.gameState == 16 || this.gameState == 17) {
            bestSeat = this.currentSeat;
         }

         this.sendMessage("CT|" + bestSeat);
         this.app.playRoom();
         this.busy = false;
      }

      if(this.menuIndex >= 0) {
         switch(this.menuIndex) {
            case 0:
               // Menu entry 0 drops any pending command and queued input, sends RRO| and waits in
               // state 2. Entry 1 closes the menu and requests the friend list with LF|.
               if(!this.busy) {
                  this.busy = true;
                  this.app.checkdata.command = "";
                  this.app._queue.removeAllElements();
                  this.sendMessage("RRO|");
                  this.gameState = 2;
                  this.busy = false;
                  return;
               }
               break;
            case 1:
               if(!this.busy) {
                  this.busy = true;
                  this.menuIndex = -1;
                  this.app.totalMessage = 0;
                  this.sendMessage("LF|");
                  this.repaint();
                  this.busy = false;
               }
               break;
            default:
               break;
         }
         return;
      }

      if(this.gameState == 6) {
         this.playSelected();
      }

      // Builds HP|seat| followed by each grouped card and a bar, with the earlier HP cards first
      // when this is not the first report; state 12 then waits for the server's HP.
      if(this.gameState == 11 && !this.busy) {
         this.busy = true;
         String msg = "HP|" + this.app.yourID + "|";
         if(this.sentHand) {
            for(int i = 0; i < this.seatHandSize[this.app.yourID]; ++i) {
               msg = msg + this.seatHand[this.app.yourID][i] + "|";
            }
         }

         for(int i = 0; i < this.cardCount; ++i) {
            if(this.groupIds[i] >= 0) {
               msg = msg + this.handCards[i] + "|";
            }
         }

         this.sendMessage(msg);
         this.gameState = 12;
         this.sentHand = true;
         this.busy = false;
      }
   }

   /**
    * Maps the handset key codes: -1 to -4 go to moveUp, moveDown, moveLeft and moveRight, -5 and
    * 10 fire, -7 goes back, and -6 is the menu key. Every other key feeds Choibai.textBox for
    * multi-tap text.
    */
   protected final void keyPressed(int key) {
      switch(key) {
         case -7:
            this.onBack();
            return;
         case -6:
            // On the friend tab, -6 asks the server to remove the highlighted friend with DF|name.
            if(this.msgMode && this.selectedTab == 0) {
               this.sendMessage("DF|" + this.app.listFriends[this.friendIndex]);
            } else {
               if(this.composing) {
                  // Delete the selected conversation
                  this.inputText = "";
                  this.caretX = 0;
                  // Deletes the selected conversation by shifting the later names, counts and
                  // messages down one slot, then keeps selectedTab in range; reaching tab 0 closes
                  // the compose box.
                  for(int i = this.selectedTab - 1; i < this.app.sumUserSend - 1; ++i) {
                     this.app.userSend[i] = this.app.userSend[i + 1];
                     this.app.sumMessage[i] = this.app.sumMessage[i + 1];
                     System.arraycopy(this.app.message[i + 1], 0, this.app.message[i], 0, this.app.sumMessage[i]);
                  }

                  this.app.sumMessage[this.app.sumUserSend - 1] = 0;
                  --this.app.sumUserSend;
                  if(this.selectedTab > this.app.sumUserSend) {
                     this.selectedTab = this.app.sumUserSend;
                  }

                  if(this.selectedTab == 0) {
                     this.composing = false;
                  }

                  this.repaint();
                  return;
               }

               // With text typed, the key clears it. Otherwise it toggles the menu, except in
               // states 14, 16 and 17.
               if(this.inputText.length() > 0) {
                  this.caretX = 0;
                  this.inputText = "";
               } else {
                  if(this.gameState == 14 || this.gameState == 16 || this.gameState == 17) {
                     return;
                  }

                  if(this.menuIndex < 0) {
                     this.menuIndex = 0;
                  } else {
                     this.menuIndex = -1;
                  }
               }
            }

            this.repaint();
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
         default:
            // Input stops growing at 31 characters.
            if(this.inputText.length() > 30) {
               return;
            }

            Choibai.textBox.handleKey(key);
            // A pendingChar of '|' is the idle marker. After handleKey, any other value means a
            // new character, while '|' together with a real currentChar means the same key cycled
            // to a new character.
            if(Choibai.textBox.pendingChar != '|') {
               // A new character
               this.inputText = this.inputText + Choibai.textBox.currentChar;
               String typed = "" + Choibai.textBox.currentChar;
               byte[] encoded = new byte[typed.length()];
               TextRenderer.encode(typed, encoded);
               this.caretX += TextRenderer.measureText(encoded, 0, 1, (byte)0);
            } else if(Choibai.textBox.currentChar != '|') {
               // The same key again replaces the last character
               if(this.inputText.length() > 0) {
                  String last = "" + this.inputText.substring(this.inputText.length() - 1);
                  byte[] encodedLast = new byte[last.length()];
                  TextRenderer.encode(last, encodedLast);
                  this.caretX -= TextRenderer.measureText(encodedLast, 0, 1, (byte)0);
                  this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
               }

               this.inputText = this.inputText + Choibai.textBox.currentChar;
               String typed = "" + Choibai.textBox.currentChar;
               byte[] encoded = new byte[typed.length()];
               TextRenderer.encode(typed, encoded);
               this.caretX += TextRenderer.measureText(encoded, 0, 1, (byte)0);
            }

            // Reset, so the next key press is judged afresh.
            Choibai.textBox.pendingChar = '|';
            this.repaint();
            return;
      }
   }

   /**
    * Public tick for the blink, the countdown and the automatic pass. It toggles the cursor bob,
    * advances tickCount and idleTicks, passes after 40 idle ticks on the local turn, and repaints.
    */
   public final void onTick() {
      if(this.blinkOffset == -5) {
         this.blinkOffset = 0;
      } else {
         this.blinkOffset = -5;
      }

      ++this.tickCount;
      ++this.idleTicks;
      // Pass automatically when the turn times out
      if(this.idleTicks >= 40 && this.gameState == 6) {
         // onBack passes only when no compose, friend-tab, chat-text or menu case comes first.
         this.onBack();
      }

      this.repaint();
   }
}
