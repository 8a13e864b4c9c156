/*
 * Runs a card table screen on a MIDP Canvas: it draws the table, seats and hand, turns keys and
 * touches into card, chat and menu actions, and sends text commands through owner.writerThread.
 * Server events arrive as a command string in owner.checkdata; run() polls it every 50 ms, applies
 * it, then blanks it so it is handled once. The int field state gates input and drawing; for
 * example 6 lets the local player play or pass and 7 animates a play flying to the table. seatMap
 * gives each server seat a screen position 0 to 3 counted from the local player, or -1 when the
 * seat is empty.
 */
package app.game;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

/**
 * run() loops every 50 ms until stopped is set. initResources also starts a java.util.Timer
 * holding a TickTask2 built with this canvas, firing every 500 ms. Each exit path (SE, KILL,
 * leaving the result screen, dismissing the connection-error notice) both sets stopped and cancels
 * that timer.
 */
public final class TableCanvas2 extends Canvas implements Runnable {

  /**
   * Labels for the 3 by 4 on-screen keypad, indexed row * 4 + col. drawKeyboard prints the letters
   * in the middle of each key and the digit text near its top. pointerPressed turns positions 0 to
   * 9 into the key codes for '1'..'9' and '0'. Position 10 closes the keypad, and position 11
   * calls onBack, which deletes the last typed character while text is being entered.
   */
  private String[] keypadLetters = { ".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " ", "", "" };
  private String[] keypadDigits = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK", "DEL" };
  /**
   * Created once in initResources behind a null check and cancelled before leaving the table; a
   * cancelled java.util.Timer cannot be scheduled again.
   */
  private Timer timer;
  private Choibai owner;
  /**
   * busy is a re-entry guard wrapped around sending actions. handShown turns on drawing of the
   * hand once FS is handled. hpSent makes later HP messages repeat the tiles already recorded for
   * the local seat. hasPlayed is set by every DB2 and lifts the rule in submitPlay that the
   * opening play must contain card value 2.
   */
  private boolean stopped, keypadOpen, friendsOpen, composeOpen, busy, pressing, handShown, caretVisible, hpSent, hasPlayed;
  /**
   * Scratch bytes reused by drawKeyboard for each key label in turn.
   */
  private byte[] keyBuffer;
  private Image bgTile, bgFill, borderTiles, currentMarker, keyboardIcon,
      topBar, offlineIcon, onlineIcon, menuOnIcon, menuOffIcon, loadingIcon, numberFont, effectImage, avatarIcon, cardBack,
      cardRankIcons, cardSuitIcons, cardFaceIcons;
  /**
   * slotWidth and slotHeight (50 and 69) are the card size drawCard paints; overlapped cards start
   * slotWidth / 4 = 12 px apart. turnSeat is the server seat whose move it is, and lastSeat is the
   * seat that moved before it. cursorX and cursorY are the top-left of the cards in flight during
   * state 7.
   */
  private int screenWidth, screenHeight, slotWidth, slotHeight, handSize, state, cursorIndex, cursorX, cursorY, stateTicks,
      turnSeat, lastSeat, playerCount, totalSeats, blinkCount, deltaTimer, pendingIndex, inputWidth, bobOffset, chatSeat;
  /**
   * idleTicks counts onTick calls since the last turn change and feeds the turn countdown.
   * selectedUser is the friends panel tab: 0 is the friend list and n is conversation n - 1.
   * effectFrame alternates 0 and 1 while the turn highlight plays and is -1 when it is off.
   * pendingSeat is the seat whose play still stands, -1 for none, and 10 after a seat finishes.
   */
  private int idleTicks, hpSeat, digitCount, digitValue, signedValue, menuIndex, animTick, selectedUser, userScroll, visibleUsers, visibleMsgRows,
      friendTop, friendIndex, friendRows, noticeX, effectFrame, effectTicks, turnTimer, pendingSeat, activeSeats;
  private int keyboardY, pressX, pressY;
  /**
   * Per-card arrays share the hand's indexes. cardStates holds 0 for a card at rest, 1 for raised
   * (picked to play) and 2 for lowered (being carried along the hand). savedHand and savedFlags
   * snapshot the hand when a card is lowered, so moveUp can restore it. cardGroups holds the run
   * index moveUp assigns, or -1. A cardFlags value of 3 marks a card that cannot be lowered, or
   * raised from rest. removeCard shifts all four arrays together; the swaps in moveLeft and
   * moveRight move cards, states and flags.
   */
  private int[] savedFlags, seatMap, cardStates, cardFlags, cardGroups, seatTileCount, savedTileCount,
      seatFinished, handCards, savedHand, seatDelta, bubbleTimers, seatChips, seatMoney, seatPoints, seatPhase, msgPos, msgTop;
  /**
   * tableGroups keeps every play now on the table (up to 52 plays of up to 13 cards). The play's
   * size is in tableGroupSize and its drawing centre in groupX/groupY. seatTiles holds the cards
   * each seat laid down through HP messages.
   */
  private int[][] seatTiles, savedTiles, tableGroups, seatMelds;
  /**
   * seatAction texts are drawn by drawBubbles until run() clears them when stateTicks reaches 20.
   * seatBubble texts are drawn by drawChatBubbles until their bubbleTimers entry expires.
   */
  private String[] seatAction, seatBubble;
  /**
   * chatInput is the text being typed, shown in the chat bar or the compose box. chatLog holds the
   * TH message that scoreHand extends with one |value per penalty.
   */
  private String chatInput, noticeText, chatLog;

  /**
   * removedCards holds the play being animated. When the flight ends those cards move to
   * removedTmp, which stays the play to beat, and tableKind becomes its card count; 0 means the
   * table is open. The validators rotate removedTmp in place, so its order can change between
   * calls.
   */
  private int[] removedCards, removedTmp, tableGroupSize, seatMeldCount, groupX, groupY;
  private int groupCount, removedCount, tableKind, tableGroupCount;
  private Random rng;
  private boolean[] seatActive, seatOut;
  /**
   * comboKind is the special-beat code submitPlay appends to DB2, from 0 to 16, or -1 for an
   * ordinary play. nextTurn's bubble table reads the same numbering from winType. bidderSeat and
   * targetSeat come from the last DB2.
   */
  private int comboKind, bidderSeat, winType, targetSeat, finishedCount;
  /**
   * Number of menu rows pointerPressed hit-tests; drawMenu uses the length of its own label array,
   * which is also 2.
   */
  private int menuRowCount;

  /**
   * initResources must run first: it sets screenWidth and screenHeight, which friendRows,
   * visibleMsgRows and noticeX read below. It also reads owner.checkdata.seatCount and
   * owner.listUser, so the owner's roster must be filled before this canvas is built.
   */
  public TableCanvas2(Choibai owner) {
    System.gc();
    this.owner = owner;
    setFullScreenMode(true);
    initResources();
    stopped = false;
    keyboardY = 45;
    keyBuffer = new byte[20];
    keypadOpen = false;
    menuRowCount = 2;
    pressing = false;
    animTick = 0;
    deltaTimer = -1;
    busy = false;
    seatPoints = new int[4];
    seatPhase = new int[4];
    for (int i = 0; i < 4; i++) {
      seatPoints[i] = 0;
      seatPhase[i] = 0;
    }
    chatInput = "";
    inputWidth = 0;
    caretVisible = true;
    bubbleTimers = new int[4];
    for (int i = 0; i < 4; i++) {
      bubbleTimers[i] = -1;
    }
    seatBubble = new String[4];
    for (int i = 0; i < 4; i++) {
      seatBubble[i] = "";
    }
    friendsOpen = false;
    // Friend rows of 20 px fit between the panel header and footer; a 320 px screen gives (320 -
    // 100) / 20 = 11.
    friendRows = (screenHeight - 60 - 40) / 20;
    // Message rows are 15 px; a 320 px screen gives (320 - 110) / 15 = 14.
    visibleMsgRows = (screenHeight - 80 - 30) / 15;
    composeOpen = false;
    // Conversation tabs are 40 px wide; a 240 px wide screen gives 180 / 40 + 1 = 5 tabs.
    visibleUsers = (getWidth() - 60) / 40 + 1;
    msgPos = new int[20];
    msgTop = new int[20];
    noticeText = "";
    // The scrolling notice starts at the right edge; run() moves it 3 px left per pass and puts it
    // back at the edge once it passes -500.
    noticeX = screenWidth;
    effectFrame = -1;
    effectTicks = 0;
    turnTimer = 0;
    seatChips = new int[4];
    // Every seat starts at 13. Each DB2 subtracts the number of cards played, and drawBets shows
    // the value beside each opponent.
    for (int i = 0; i < 4; i++) {
      seatChips[i] = 13;
    }
  }

  /**
   * Loads the images, sizes the arrays and resets all round state, then builds seatMap from
   * owner.listUser and starts the 500 ms timer. The constructor is its only caller, so every field
   * it sets starts from here.
   */
  private void initResources() {
    seatMoney = new int[4];
    seatDelta = new int[4];
    for (int i = 0; i < 4; i++) {
      seatDelta[i] = 0;
    }
    // Each image comes through loadImage, which returns null if reading throws IOException.
    numberFont = loadImage("/font/num.png");
    menuOnIcon = loadImage("/m1.png");
    menuOffIcon = loadImage("/m2.png");

    bgTile = loadImage("/bg1.png");
    bgFill = loadImage("/bg.png");
    currentMarker = loadImage("/current.png");
    loadingIcon = loadImage("/loading.png");
    onlineIcon = loadImage("/online.png");
    offlineIcon = loadImage("/offline.png");
    effectImage = loadImage("/matcuoi.png");
    borderTiles = loadImage("/border1.png");
    topBar = loadImage("/border2.png");
    avatarIcon = loadImage("/iconavatar.png");
    keyboardIcon = loadImage("/keyboard.png");
    cardBack = loadImage("/card/1.png");
    cardRankIcons = loadImage("/card/2.png");
    cardSuitIcons = loadImage("/card/3.png");
    cardFaceIcons = loadImage("/card/4.png");
    loadImage("/card/5.png");
    screenWidth = getWidth();
    screenHeight = getHeight();
    slotWidth = 50;
    slotHeight = 69;
    handSize = 0;
    handCards = new int[20];
    savedHand = new int[20];
    savedFlags = new int[20];
    cardStates = new int[20];
    // seatMap rotates seats so the local player is 0. With 4 seats and yourID 2: seat 2 -> 0, seat
    // 3 -> 1, seat 0 -> 0 + 4 - 2 = 2, and seat 1 -> 3. Positions 0 to 3 are bottom, right, top
    // and left in drawAvatars and the other per-position switches.
    seatMap = new int[owner.checkdata.seatCount];
    playerCount = 0;
    for (int i = 0; i < owner.checkdata.seatCount; i++) {
      // A name longer than one character marks the seat as taken; anything shorter leaves it empty
      // (-1). refreshSeats repeats this rule.
      if (owner.listUser[i].length() > 1) {
        playerCount++;
        if (i >= owner.yourID) {
          seatMap[i] = i - owner.yourID;
        } else {
          seatMap[i] = i + owner.checkdata.seatCount - owner.yourID;
        }
      } else {
        seatMap[i] = -1;
      }
    }
    // totalSeats keeps the starting player count for the FN2/FN3 messages; activeSeats drops as
    // seats finish or lose.
    totalSeats = playerCount;
    activeSeats = playerCount;
    handShown = false;
    cardStates = new int[20];
    removedCards = new int[20];
    removedCount = 0;
    cardFlags = new int[20];
    cardGroups = new int[20];
    // cardGroups -1 means the card is in no run; moveUp and the HP branch of run() test for >= 0.
    for (int i = 0; i < 20; i++) {
      cardFlags[i] = 0;
      cardGroups[i] = -1;
    }
    seatMelds = new int[4][3];
    seatMeldCount = new int[4];
    for (int i = 0; i < 4; i++) {
      seatMeldCount[i] = 0;
      for (int j = 0; j < 3; j++) {
        seatMelds[i][j] = -1;
      }
    }
    seatTiles = new int[4][10];
    seatTileCount = new int[4];
    for (int i = 0; i < 4; i++) {
      seatTileCount[i] = 0;
    }
    savedTiles = new int[4][10];
    savedTileCount = new int[4];
    seatFinished = new int[4];
    for (int i = 0; i < 4; i++) {
      seatFinished[i] = -1;
    }
    hpSent = false;
    owner.notice = "";
    seatAction = new String[4];
    for (int i = 0; i < 4; i++) {
      seatAction[i] = "";
    }
    removedTmp = new int[20];
    tableKind = 0;
    hasPlayed = false;
    finishedCount = 0;
    comboKind = -1;
    // Room for 52 plays; tableGroupCount grows with each landed play and only resetTableGroups
    // sets it back to 0.
    tableGroups = new int[52][13];
    tableGroupSize = new int[52];
    tableGroupCount = 0;
    groupX = new int[52];
    groupY = new int[52];
    for (int i = 0; i < 52; i++) {
      tableGroupSize[i] = 0;
    }
    // State 1 is the opening state: paint skips the countdown and bet boxes until the state
    // changes.
    state = 1;
    cursorIndex = 0;
    blinkCount = 0;
    menuIndex = -1;
    idleTicks = 0;
    // bobOffset flips between -5 and 0 in onTick to make the cursor marker bob.
    bobOffset = -5;
    rng = new Random();
    seatActive = new boolean[4];
    seatOut = new boolean[4];
    for (int i = 0; i < 4; i++) {
      seatActive[i] = true;
      seatOut[i] = false;
    }
    // -1: no play stands yet, so nextTurn has no seat to give the table back to.
    pendingSeat = -1;
    // The null check keeps a second timer from being created. The task receives this canvas and
    // first runs after 500 ms, then every 500 ms.
    if (timer == null) {
      timer = new Timer();
      TickTask2 task = new TickTask2(this);
      timer.schedule(task, 500L, 500L);
    }
  }

  /**
   * Handles a roster change from RO. It recounts occupied seats and the active ones (not seatOut),
   * rebuilds seatMap, and clears the bubbles of emptied seats. With one active seat left it enters
   * result state 14, with the local seat ranked 0 and holding the turn, and sends DONE. Otherwise
   * it moves lastSeat and turnSeat off seats that emptied.
   */
  private void refreshSeats() {
    idleTicks = 0;
    playerCount = 0;
    activeSeats = 0;
    for (int i = 0; i < owner.checkdata.seatCount; i++) {
      if (owner.listUser[i].length() > 1) {
        playerCount++;
        if (i >= owner.yourID) {
          seatMap[i] = i - owner.yourID;
        } else {
          seatMap[i] = i + owner.checkdata.seatCount - owner.yourID;
        }
        if (!seatOut[i]) {
          activeSeats++;
        }
      } else {
        seatMap[i] = -1;
        seatBubble[i] = "";
        bubbleTimers[i] = -1;
      }
    }
    // The state check keeps an existing result screen (14 or 10) from being reset, but DONE is
    // sent on every call that sees a single active seat.
    if (activeSeats == 1) {
      if (state != 14 && state != 10) {
        seatFinished[owner.yourID] = 0;
        effectFrame = 0;
        turnSeat = owner.yourID;
        effectTicks = 0;
        lastSeat = -1;
        state = 14;
      }
      sendMessage("DONE|");
      return;
    }
    if (state != 14 && state != 10) {
      // i % 4 for non-negative i and i + 4 for negative i keep the index in 0..3. From lastSeat 0
      // the candidates are 3, 2 and 1; from lastSeat 2 they are 1, 0 and then 3.
      if (seatMap[lastSeat] < 0) {
        // search backwards for the previous occupied seat
        for (int i = lastSeat - 1; i > lastSeat - 4; i--) {
          if (i >= 0) {
            if (seatMap[i % 4] >= 0) {
              lastSeat = i % 4;
              break;
            }
          } else if (seatMap[i + 4] >= 0) {
            lastSeat = i + 4;
            break;
          }
        }
      }
      // Forward search with % 4 for the next occupied seat after an emptied turn seat. If that
      // seat is the local player, state 6 (play or pass) starts only when another occupied seat
      // still has seatChips above 0. The method returns either way once a seat is found.
      if (seatMap[turnSeat] < 0) {
        for (int i = turnSeat + 1; i < turnSeat + 4; i++) {
          if (seatMap[i % 4] >= 0) {
            turnSeat = i % 4;
            if (turnSeat == owner.yourID) {
              for (int j = 0; j < 4; j++) {
                if ((seatMap[j] >= 0) && (owner.yourID != j) && (seatChips[j] > 0)) {
                  state = 6;
                  return;
                } 
              } 
            } 
            return;
          } 
        } 
      } 
    } 
  }

  /**
   * When no menu or friend list is open, moveUp runs first, while cardStates still holds the
   * raised marks, and only then are all cards lowered.
   */
  private void clearSelection() {
    // If the cursor card is lowered (state 2), this moveUp runs the run check and regrouping
    // first. If the card is at rest, it gets raised, and the loop below then lowers it again.
    if (!friendsOpen && menuIndex < 0) {
      moveUp();
    }
    for (int i = 0; i < handSize; i++) {
      cardStates[i] = 0;
    }
  }

  /**
   * Reads an image from the jar resources; on IOException the trace is printed and null returned.
   */
  private Image loadImage(String s) {
    Image image1 = null;
    try {
      image1 = Image.createImage(getClass().getResourceAsStream(s));
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return image1;
  }

  /**
   * Cards are ints 0..51: card / 13 picks the suit and card % 13 the rank index. The back image
   * fills the 50 x 69 slot. A 29 x 28 face icon then goes in the middle, with rank and suit marks
   * in the corners.
   */
  private void drawCard(Graphics graphics, int card, int x, int y) {
    graphics.drawImage(cardBack, x, y, 20);
    // Each suit owns four 29 px columns of cardFaceIcons: one for ranks 0 to 9, then one each for
    // ranks 10, 11 and 12. Card 24 (suit 1, rank 11) uses column 4 + 11 - 9 = 6, at x = 174. Card
    // 5 (suit 0) uses column 0.
    if (card % 13 >= 10) {
      graphics.drawRegion(cardFaceIcons, (((card / 13 << 2) + card % 13) - 9) * 29, 0, 29, 28, 0, x + 25 - 14, y + 35 - 15, 20);
    } else {
      graphics.drawRegion(cardFaceIcons, (card / 13 << 2) * 29, 0, 29, 28, 0, x + 25 - 14, y + 35 - 15, 20);
    }
    // Rank glyphs are 9 px wide. Suits 0 and 1 share the first 13 glyphs, and suits 2 and 3 share
    // the next 13 (card / 13 / 2 * 13). Card 40 is suit 3, and 3 / 2 = 1, rank 1, so it uses glyph
    // 14 at x = 126.
    graphics.drawRegion(cardRankIcons, (card / 13 / 2 * 13 + card % 13) * 9, 0, 9, 13, 0, x + 2, y + 2, 20);
    graphics.drawRegion(cardSuitIcons, card / 13 * 9, 0, 9, 10, 0, x + 2, y + 15, 20);
    // In the MIDP Graphics constants, anchor 40 is BOTTOM|RIGHT, 36 is BOTTOM|LEFT and 24 is
    // TOP|RIGHT. So these marks hug the bottom-right, bottom-left and top-right corners of the 50
    // x 69 card.
    graphics.drawRegion(cardRankIcons, (card / 13 / 2 * 13 + card % 13) * 9, 0, 9, 13, 0, x + 50 - 2, y + 69 - 11, 40);
    graphics.drawRegion(cardSuitIcons, card / 13 * 9, 0, 9, 10, 0, x + 50 - 2, y + 69 - 2, 40);
    graphics.drawRegion(cardSuitIcons, card / 13 * 9, 0, 9, 10, 0, x + 2, y + 69 - 2, 36);
    graphics.drawRegion(cardSuitIcons, card / 13 * 9, 0, 9, 10, 0, x + 50 - 2, y + 2, 24);
  }

  /**
   * Draws a seat's clothes and hair sprites, whose sheets hold 14 frames side by side. The width /
   * 14 slice at frame * width / 14 is placed 1 px right of and 9 px below (x, y).
   */
  private void drawAvatar(Graphics graphics, int seat, int x, int y) {
    // animTick % 8 / 4 is 0 for ticks 0-3 and 1 for ticks 4-7. So the frame alternates between 12
    // and 13 every 4 passes of run(), about 200 ms.
    int frame = 12 + animTick % 8 / 4;
    // owner.sex 0 picks the boy sheets and any other value the girl sheets; owner.clothes and
    // owner.hair index into them.
    if (owner.sex[seat] == 0) {
      graphics.drawRegion(
          owner.boyclothesImage[owner.clothes[seat]],
          frame * owner.boyclothesImage[owner.clothes[seat]].getWidth() / 14,
          0,
          owner.boyclothesImage[owner.clothes[seat]].getWidth() / 14,
          owner.boyclothesImage[owner.clothes[seat]].getHeight(),
          0,
          x + 1,
          y + 9,
          20);
      graphics.drawRegion(
          owner.boyhairImage[owner.hair[seat]],
          frame * owner.boyhairImage[owner.hair[seat]].getWidth() / 14,
          0,
          owner.boyhairImage[owner.hair[seat]].getWidth() / 14,
          owner.boyhairImage[owner.hair[seat]].getHeight(),
          0,
          x + 1,
          y + 9,
          20);
    } else {
      graphics.drawRegion(
          owner.girlclothesImage[owner.clothes[seat]],
          frame * owner.girlclothesImage[owner.clothes[seat]].getWidth() / 14,
          0,
          owner.girlclothesImage[owner.clothes[seat]].getWidth() / 14,
          owner.girlclothesImage[owner.clothes[seat]].getHeight(),
          0,
          x + 1,
          y + 9,
          20);
      graphics.drawRegion(
          owner.girlhairImage[owner.hair[seat]],
          frame * owner.girlhairImage[owner.hair[seat]].getWidth() / 14,
          0,
          owner.girlhairImage[owner.hair[seat]].getWidth() / 14,
          owner.girlhairImage[owner.hair[seat]].getHeight(),
          0,
          x + 1,
          y + 9,
          20);
    }
    // Opponents only (screen position above 0). The right half of avatarIcon is cut into 6 rows,
    // and owner.userExper[seat] picks the row, drawn up and left of the avatar.
    if (seatMap[seat] > 0) {
      graphics.drawRegion(
          avatarIcon,
          avatarIcon.getWidth() / 2,
          owner.userExper[seat] * (avatarIcon.getHeight() / 6),
          avatarIcon.getWidth() / 2,
          avatarIcon.getHeight() / 6,
          0,
          x - 2,
          y - 15,
          20);
    }
  }

  /**
   * Places each occupied seat by screen position: 0 bottom centre, 1 right edge, 2 top centre, 3
   * left edge. Seats at -1 draw nothing.
   */
  private void drawAvatars(Graphics graphics) {
    for (int i = 0; i < 4; i++) {
      switch (seatMap[i]) {
        case 0:
          drawAvatar(graphics, i, screenWidth / 2 - 12, screenHeight - 50);
          break;

        case 1:
          drawAvatar(graphics, i, screenWidth - 40, screenHeight / 2 - 13);
          break;

        case 2:
          drawAvatar(graphics, i, screenWidth / 2 - 12, 20);
          break;

        case 3:
          drawAvatar(graphics, i, 10, screenHeight / 2 - 13);
          break;

        default:
          break;
      }

    }
  }

  private void drawNames(Graphics graphics) {
    byte[] buf = new byte[20];
    for (int i = 0; i < 4; i++) {
      // The turn seat's name shows only on odd blinkCount. onTick advances blinkCount on every
      // tick, so that name blinks.
      if (seatMap[i] >= 0 && (i != turnSeat || blinkCount % 2 == 1)) {
        String name = owner.listUser[i];
        TextRenderer.encode(name, buf);
        switch (seatMap[i]) {
          case 0:
            TextRenderer.drawCentered(graphics, buf, 0, name.length(), (byte)0, 2, screenWidth / 2, screenHeight - 50);
            break;
          case 1:
            TextRenderer.drawCentered(graphics, buf, 0, name.length(), (byte)0, 2, screenWidth - 27, screenHeight / 2 - 10);
            break;
          case 2:
            TextRenderer.drawCentered(graphics, buf, 0, name.length(), (byte)0, 2, screenWidth / 2, 20);
            break;
          case 3:
            TextRenderer.drawCentered(graphics, buf, 0, name.length(), (byte)0, 2, 23, screenHeight / 2 - 10);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Shows each opponent's seatChips count in a 20 x 15 box beside its avatar. Screen position 0,
   * the local player, has no case, and empty seats (-1) fall to default.
   */
  private void drawBets(Graphics graphics) {
    byte[] buf = new byte[10];
    for (int i = 0; i < 4; i++) {
      String text = (new StringBuffer().append("").append(seatChips[i])).toString();
      TextRenderer.encode(text, buf);
      switch (seatMap[i]) {
        case 1:
          graphics.setColor(10493727);
          graphics.fillRect(screenWidth - slotWidth, screenHeight / 2 - 15, 20, 15);
          graphics.setColor(0);
          graphics.drawRect(screenWidth - slotWidth, screenHeight / 2 - 15, 20, 15);
          TextRenderer.drawCentered(graphics, buf, 0, text.length(), (byte)0, 9, screenWidth - slotWidth + 10, screenHeight / 2 - 15);
          break;
        case 2:
          graphics.setColor(10493727);
          graphics.fillRect(screenWidth / 2, slotHeight, 20, 15);
          graphics.setColor(0);
          graphics.drawRect(screenWidth / 2, slotHeight, 20, 15);
          TextRenderer.drawCentered(graphics, buf, 0, text.length(), (byte)0, 9, screenWidth / 2 + 10, slotHeight);
          break;
        case 3:
          graphics.setColor(10493727);
          graphics.fillRect(slotWidth, screenHeight / 2, 20, 15);
          graphics.setColor(0);
          graphics.drawRect(slotWidth, screenHeight / 2, 20, 15);
          TextRenderer.drawCentered(graphics, buf, 0, text.length(), (byte)0, 9, slotWidth + 10, screenHeight / 2);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Speech bubble for seatAction text: 7 px per character wide and 30 px tall, centred on x, with
   * a tail under its left half. A 7-character text gives a box 49 px wide starting at x - 24.
   */
  private static void drawBubble(Graphics graphics, String s, int x, int y, int unused) {
    byte[] buf = new byte[s.length()];
    TextRenderer.encode(s, buf);
    graphics.setColor(16777215);
    graphics.fillRoundRect(x - s.length() * 7 / 2, y, s.length() * 7, 30, 20, 20);
    graphics.setColor(0);
    graphics.drawRoundRect(x - s.length() * 7 / 2, y, s.length() * 7, 30, 20, 20);
    TextRenderer.drawCentered(graphics, buf, 0, s.length(), (byte)0, 2, x, y + 3);
    graphics.setColor(16777215);
    // The tail starts at the bubble's bottom edge (y + 30) and points down-left to (x - 10, y +
    // 40). The white line drawn last covers the border segment where the tail joins the box.
    graphics.fillTriangle(x - 5, y + 90 - 60, x + 5, y + 90 - 60, x - 10, y + 90 - 60 + 10);
    graphics.setColor(0);
    graphics.drawLine(x - 5, y + 90 - 60, x - 10, y + 90 - 60 + 10);
    graphics.drawLine(x + 5, y + 90 - 60, x - 10, y + 90 - 60 + 10);
    graphics.setColor(16777215);
    graphics.drawLine(x + 5, y + 90 - 60 - 1, x - 5, y + 90 - 60 - 1);
  }

  /**
   * A bubble is drawn for each occupied seat with a non-empty seatAction.
   */
  private void drawBubbles(Graphics graphics) {
    for (int i = 0; i < 4; i++) {
      if (seatMap[i] >= 0 && seatAction[i].length() > 0) {
        switch (seatMap[i]) {
          case 0:
            drawBubble(graphics, seatAction[i], screenWidth / 2, screenHeight - 90, 2);
            break;
          case 1:
            // For the side seats the bubble centre is half of length * 6 plus 5 px in from the
            // screen edge, so longer texts move inward.
            drawBubble(graphics, seatAction[i], screenWidth - seatAction[i].length() * 6 / 2 - 5, screenHeight / 2 - 30, 2);
            break;
          case 2:
            drawBubble(graphics, seatAction[i], screenWidth / 2, 20, 2);
            break;
          case 3:
            drawBubble(graphics, seatAction[i], seatAction[i].length() * 6 / 2 + 5, screenHeight / 2 - 30, 2);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Two-row popup above the bottom bar. Row i has its top at screenHeight - 20 - count * 20 + i *
   * 20, so on a 320 px screen the rows start at 260 and 280. pointerPressed hit-tests the same
   * formula using menuRowCount and a 110 px width, so the label count and menuRowCount must match.
   */
  private void drawMenu(Graphics graphics) {
    int i;
    String labels[] = { "Rời bàn", "Hộp thư & Bạn bè" };
    int count = labels.length;
    byte[] buf = new byte[20];
    for (i = 0; i < count; i++) {
      int color = 3;
      if (i == menuIndex) {
        graphics.drawImage(menuOnIcon, 0, screenHeight - 20 - count * 20 + i * 20, 20);
        color = 2;
      } else {
        graphics.drawImage(menuOffIcon, 0, screenHeight - 20 - count * 20 + i * 20, 20);
      }
      TextRenderer.encode(labels[i], buf);
      TextRenderer.drawCentered(graphics, buf, 0, labels[i].length(), (byte)0, color, 52, screenHeight - 20 - count * 20 + i * 20);
    }
  }

  /**
   * Draws a money change that floats up: y falls by deltaTimer, which run() raises from 0 to 19. A
   * seat that has emptied has seatMap -1, so its position is recomputed from yourID as if four
   * seats were in play.
   */
  private void drawSeatDelta(Graphics graphics, int seat, int value) {
    int realSeat;
    if (seatMap[seat] < 0) {
      if (seat >= owner.yourID) {
        realSeat = seat - owner.yourID;
      } else {
        realSeat = seat + 4 - owner.yourID;
      }
    } else {
      realSeat = seatMap[seat];
    }
    switch (realSeat) {
      case 0:
        drawNumber(graphics, value, screenWidth / 2, screenHeight - slotHeight - deltaTimer);
        break;

      case 1:
        drawNumber(graphics, value, screenWidth - 50, screenHeight / 2 - deltaTimer);
        break;

      case 2:
        drawNumber(graphics, value, screenWidth / 2, slotHeight - deltaTimer);
        break;

      case 3:
        drawNumber(graphics, value, 50, screenHeight / 2 - deltaTimer);
        break;

      default:
        break;
    }
  }

  /**
   * Wraps each seat's chat text and draws it in a white rounded box with a tail. Width is 8 px per
   * character for texts under 15 characters, at least 30 px, otherwise 100 px; 'hello' gives 40
   * px. The first loop only counts lines to size the box (15 px per line plus 10), and the second
   * cuts and draws them.
   */
  private void drawChatBubbles(Graphics graphics) {
    for (int i = 0; i < 4; i++) {
      if (seatBubble[i].length() > 0) {
        int seat = i;
        Graphics gr = graphics;
        // lineHeight lifts the box above the seat for positions 0, 1 and 3; position 2 always
        // starts at y = 10.
        int lineHeight = ((seatBubble[seat].length() - 1) / 10 + 1) * 15 + 10;
        int bubbleWidth = 100;
        String text = seatBubble[seat];
        if (text.length() < 15) {
          bubbleWidth = text.length() << 3;
        }
        if (bubbleWidth < 30) {
          bubbleWidth = 30;
        }
        int lineCount = 0;
        String lastLine = "";
        byte[] buf = new byte[30];
        int bx = 0;
        int by = 0;
        switch (seatMap[seat]) {
          case 0:
            bx = screenWidth / 2;
            by = screenHeight - lineHeight - slotHeight;
            break;
          case 1:
            bx = screenWidth - 35;
            by = screenHeight / 2 - lineHeight - 10;
            break;
          case 2:
            bx = screenWidth / 2;
            by = 10;
            break;
          case 3:
            bx = 30;
            by = screenHeight / 2 - lineHeight - 10;
            break;
          default:
            break;
        }
        // Counting pass: a rest over 15 characters is cut after the last space found from index 15
        // down to 6, or hard at 15 if there is none. Anything shorter counts as the final line.
        for (String rest = text; rest.length() > 0;) {
          if (rest.length() > 15) {
            boolean found = false;
            for (int j = 15; j > 5; j--) {
              if (rest.charAt(j) == ' ') {
                rest = rest.substring(j + 1);
                found = true;
                break;
              }
            }
            if (!found) {
              rest = rest.substring(15);
            }
          } else {
            lastLine = text;
            rest = "";
          }
          lineCount++;
        }
        int bh = lineCount * 15 + 10;
        gr.setColor(16777215);
        gr.fillRoundRect(bx - bubbleWidth / 2, by, bubbleWidth, bh, 20, 20);
        gr.setColor(0);
        gr.drawRoundRect(bx - bubbleWidth / 2, by, bubbleWidth, bh, 20, 20);
        gr.setColor(16777215);
        gr.fillTriangle(bx - 3, by + bh, bx + 7, by + bh, bx - 5, by + bh + 7);
        gr.setColor(0);
        gr.drawLine(bx - 3, by + bh, bx - 5, by + bh + 7);
        gr.drawLine(bx + 7, by + bh, bx - 5, by + bh + 7);
        int row = 0;
        // Drawing pass: each line is cut at a space found from index 10 down to 6 (the space
        // itself is dropped), or hard at 15. Lines are drawn centred in 15 px steps from the top
        // of the box.
        for (; text.length() > 0; row++) {
          if (text.length() > 15) {
            boolean found = false;
            for (int j = 10; j > 5; j--) {
              if (text.charAt(j) == ' ') {
                lastLine = text.substring(0, j);
                text = text.substring(j + 1);
                found = true;
                break;
              }
            }
            if (!found) {
              lastLine = text.substring(0, 15);
              text = text.substring(15);
            }
          } else {
            lastLine = text;
            text = "";
          }
          TextRenderer.encode(lastLine, buf);
          TextRenderer.drawCentered(gr, buf, 0, lastLine.length(), (byte)0, 10, bx, by + row * 15 + 1);
        }
      }
    }
  }

  /**
   * Friends and messages overlay: a row of tabs across the top, then either the friend list (tab
   * 0) or the selected conversation. The clip set first is left in place, so anything paint draws
   * after this call is limited to the panel rectangle.
   */
  private void drawFriendsPanel(Graphics graphics) {
    graphics.setClip(20, 20, screenWidth - 40, screenHeight - 40);
    graphics.setColor(7407881);
    graphics.fillRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15, 15);
    graphics.setColor(0);
    graphics.drawRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15, 15);
    graphics.setColor(9044739);
    graphics.fillRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15, 15);
    graphics.setColor(9044739);
    graphics.drawRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15, 15);
    graphics.setColor(14806183);
    graphics.fillRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15, 15);
    graphics.setColor(0);
    graphics.drawRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15, 15);
    byte[] buf = new byte[50];
    // Tabs run from userScroll while they fit (visibleUsers) and while i <= sumUserSend. Tab 0 is
    // the friend list, and tab i is owner.userSend[i - 1]. The selected tab gets a light fill plus
    // a rect that hides its bottom border.
    for (int i = userScroll; i < userScroll + visibleUsers && i <= owner.sumUserSend; i++) {
      if (selectedUser == i) {
        graphics.setColor(16645048);
        graphics.fillRoundRect(30 + (i - userScroll) * 40, 38, 40, 17, 7, 7);
        graphics.setColor(0);
        graphics.drawRoundRect(30 + (i - userScroll) * 40, 38, 40, 17, 7, 7);
        graphics.setColor(16645048);
        graphics.fillRect(30 + (i - userScroll) * 40 + 1, 46, 38, 10);
      } else {
        graphics.setColor(12239942);
        graphics.fillRoundRect(30 + (i - userScroll) * 40, 38, 40, 17, 7, 7);
        graphics.setColor(0);
        graphics.drawRoundRect(30 + (i - userScroll) * 40, 38, 40, 17, 7, 7);
      }
      String label;
      if (i == 0) {
        label = "Bạn..";
      } else {
        label = owner.userSend[i - 1];
      }
      // Names are cut to 5 characters to fit the 40 px tab.
      if (label.length() > 5) {
        label = label.substring(0, 5);
      }
      byte[] buf1 = new byte[label.length()];
      TextRenderer.encode(label, buf1);
      TextRenderer.drawCentered(graphics, buf1, 0, label.length(), (byte)0, 7, 30 + (i - userScroll) * 40 + 20, 38);
    }
    if (selectedUser == 0) {
      // Friend rows are 20 px apart from friendTop. owner.isplayFriend 1 draws the name in colour
      // 2 with onlineIcon; any other value uses colour 4 with offlineIcon.
      for (int i = friendTop; i < friendTop + friendRows && i < owner.sumFriends; i++) {
        if (i == friendIndex) {
          graphics.setColor(9044739);
          graphics.fillRect(31, 60 + (i - friendTop) * 20, screenWidth - 62, 16);
        }
        int friend = i;
        Graphics gr = graphics;
        String text = owner.listFriends[friend];
        byte[] buf1 = new byte[20];
        TextRenderer.encode(text, buf1);
        int color;
        if (owner.isplayFriend[friend] == 1) {
          color = 2;
        } else {
          color = 4;
        }
        TextRenderer.drawText(gr, buf1, 0, text.length(), (byte)0, color, 60, 55 + (friend - friendTop) * 20 + 6);
        if (color == 2) {
          gr.drawImage(onlineIcon, 35, 55 + (friend - friendTop) * 20 + 9, 20);
        } else {
          gr.drawImage(offlineIcon, 35, 55 + (friend - friendTop) * 20 + 9, 20);
        }
      }

    }
    if (selectedUser == 0) {
      return;
    }
    // msgTop is recomputed on every paint to show the newest visibleMsgRows messages, replacing
    // whatever moveUp or moveDown set. With 20 messages and 14 rows it becomes 6 and rows 6..19
    // are drawn; with fewer messages than rows it becomes 0.
    msgTop[selectedUser - 1] = owner.sumMessage[selectedUser - 1] - visibleMsgRows;
    if (msgTop[selectedUser - 1] < 0) {
      msgTop[selectedUser - 1] = 0;
    }
    for (int i = msgTop[selectedUser - 1]; i < msgTop[selectedUser - 1] + visibleMsgRows; i++) {
      if (i >= owner.sumMessage[selectedUser - 1]) {
        return;
      }
      int color = 7;
      String text;
      // messages sent by this user are stored with a leading '|'
      if ((text = owner.message[selectedUser - 1][i]).charAt(0) == '|') {
        color = 6;
        text = text.substring(1);
      }
      String text1 = text;
      TextRenderer.encode(text, buf);
      TextRenderer.drawText(graphics, buf, 0, text1.length(), (byte)0, color, 35, 55 + (i - msgTop[selectedUser - 1]) * 15);
    }

  }

  /**
   * Screen border: topBar sits centred at the top with 25 px tiles repeated out to both edges. A
   * 62 px piece sits at bottom centre with tiles out to both edges. There are 20 x 30 corner
   * pieces, and 3 x 8 side tiles every 8 px from y = 30.
   */
  private void drawFrame(Graphics graphics) {
    graphics.drawImage(topBar, screenWidth / 2 - topBar.getWidth() / 2, 0, 20);
    for (int i = screenWidth / 2 - topBar.getWidth() / 2; i > 0; i -= 25) {
      graphics.drawRegion(borderTiles, 155, 0, 25, 8, 0, i - 25, 0, 20);
    }

    for (int i = screenWidth / 2 + topBar.getWidth() / 2; i < screenWidth; i += 25) {
      graphics.drawRegion(borderTiles, 155, 0, 25, 8, 0, i, 0, 20);
    }

    graphics.drawRegion(borderTiles, 0, 0, 20, 30, 0, 0, 0, 20);
    // Transform 2 is Sprite.TRANS_MIRROR, 1 is TRANS_MIRROR_ROT180 and 3 is TRANS_ROT180, so one
    // corner region serves all four corners.
    graphics.drawRegion(borderTiles, 0, 0, 20, 30, 2, screenWidth, 0, 24);
    graphics.drawRegion(borderTiles, 227, 0, 62, 8, 0, screenWidth / 2 - 31, screenHeight, 36);
    for (int i = screenWidth / 2 - 31; i > 0; i -= 25) {
      graphics.drawRegion(borderTiles, 155, 0, 25, 8, 0, i - 25, screenHeight, 36);
    }

    for (int i = screenWidth / 2 + 31; i < screenWidth; i += 25) {
      graphics.drawRegion(borderTiles, 155, 0, 25, 8, 0, i, screenHeight, 36);
    }

    graphics.drawRegion(borderTiles, 0, 0, 20, 30, 1, 0, screenHeight, 36);
    graphics.drawRegion(borderTiles, 0, 0, 20, 30, 3, screenWidth, screenHeight, 40);
    // The side tiles stop short of the bottom 30 px; the two calls after the loop anchor one more
    // tile there by its bottom edge.
    for (int i = 30; i + 8 < screenHeight - 30; i += 8) {
      graphics.drawRegion(borderTiles, 300, 0, 3, 8, 0, 0, i, 20);
      graphics.drawRegion(borderTiles, 300, 0, 3, 8, 0, screenWidth, i, 24);
    }

    graphics.drawRegion(borderTiles, 300, 0, 3, 8, 0, 0, screenHeight - 30, 36);
    graphics.drawRegion(borderTiles, 300, 0, 3, 8, 0, screenWidth, screenHeight - 30, 40);
  }

  /**
   * Draws the play in flight at cursorX/cursorY with cards 12 px apart; run() moves the cursor
   * each pass in state 7.
   */
  private void drawFlyingCards(Graphics graphics) {
    for (int i = 0; i < removedCount; i++) {
      drawCard(graphics, removedCards[i], cursorX + i * slotWidth / 4, cursorY);
    }

  }

  /**
   * 3 x 4 grid of 60 x 30 keys, 240 px wide and centred, with its bottom keyboardY (45) px above
   * the screen bottom. On a 320 px screen the rows start at 185, 215 and 245. pointerPressed
   * hit-tests the same rectangles.
   */
  private void drawKeyboard(Graphics graphics) {
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 4; j++) {
        graphics.setColor(4721937);
        graphics.fillRoundRect(screenWidth / 2 - 120 + j * 60, screenHeight - keyboardY - 90 + i * 30, 60, 30, 10, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(screenWidth / 2 - 120 + j * 60, screenHeight - keyboardY - 90 + i * 30, 60, 30, 10, 10);
        TextRenderer.encode(keypadLetters[(i << 2) + j], keyBuffer);
        TextRenderer.drawCentered(graphics, keyBuffer, 0, keypadLetters[(i << 2) + j].length(), (byte)0, 9, screenWidth / 2 - 120 + j * 60 + 30, screenHeight - keyboardY
            - 90 + i * 30 + 15);
        TextRenderer.encode(keypadDigits[(i << 2) + j], keyBuffer);
        TextRenderer.drawCentered(graphics, keyBuffer, 0, keypadDigits[(i << 2) + j].length(), (byte)0, 2, screenWidth / 2 - 120 + j * 60 + 30, screenHeight - keyboardY
            - 90 + i * 30 + 5);
      }

    }

  }

  /**
   * Draws a signed number from numberFont, whose 15 x 13 glyphs are stacked vertically with digit
   * d at y = 13 * d. Digits go right to left from x + 26, anchored BOTTOM|LEFT. After them comes
   * the glyph at y = 130 for positive values or y = 143 otherwise. For -25: 5 at x + 26, 2 at x +
   * 11, the y = 143 glyph at x - 4. Zero draws nothing. digitCount, signedValue and digitValue are
   * fields used as scratch.
   */
  private void drawNumber(Graphics graphics, int value, int x, int y) {
    if (value == 0) {
      return;
    }
    x += 26;
    digitCount = 0;
    signedValue = value;
    if (value < 0) {
      value = -value;
    }
    for (; value > 0; value /= 10) {
      digitValue = value % 10;
      graphics.drawRegion(numberFont, 0, 13 * digitValue, 15, 13, 0, x - digitCount * 15, y, 36);
      digitCount++;
    }

    if (signedValue > 0) {
      graphics.drawRegion(numberFont, 0, 130, 15, 13, 0, x - digitCount * 15, y, 36);
    } else {
      graphics.drawRegion(numberFont, 0, 143, 15, 13, 0, x - digitCount * 15, y, 36);
    }
  }

  /**
   * Paints back to front: background, table plays, hand, countdown and bet boxes, flying cards,
   * avatars, names, chat bubbles, turn highlight, frame, money, chat bar, soft-key labels, menu,
   * action bubbles, money changes, message badge, friends panel, compose box, keypad, wait box,
   * notice and the top text line. Later layers cover earlier ones. paint also sets state to 3
   * while the connection-error notice shows.
   */
  protected final void paint(Graphics graphics) {
    Graphics gr = graphics;
    gr.setColor(0);
    gr.fillRect(0, 0, screenWidth, screenHeight);
    // bgFill tiles start one bgTile width and height in. bgTile then lines all four edges,
    // anchored TOP|RIGHT (24) on the right and BOTTOM|LEFT (36) along the bottom.
    for (int w = bgTile.getWidth(); w < screenWidth; w += bgFill.getWidth()) {
      for (int h = bgTile.getHeight(); h < screenHeight; h += bgFill.getHeight()) {
        gr.drawImage(bgFill, w, h, 20);
      }
    }

    for (int y = 0; y < screenHeight; y += bgTile.getHeight()) {
      gr.drawImage(bgTile, 0, y, 20);
      gr.drawImage(bgTile, screenWidth, y, 24);
    }

    for (int x = 0; x < screenWidth; x += bgTile.getWidth()) {
      gr.drawImage(bgTile, x, 0, 20);
      gr.drawImage(bgTile, x, screenHeight, 36);
    }

    // Outside state 10 the table plays and the local hand are drawn. In state 10 only the hand,
    // now holding the cards from FN1, is shown centred.
    if (state != 10) {
      Graphics gr2 = graphics;
      for (int i = 0; i < tableGroupCount; i++) {
        int[] cards = new int[13];
        // Each play is drawn from a copy sorted by rank index only, so tableGroups itself keeps
        // the order it was stored in.
        System.arraycopy(tableGroups[i], 0, cards, 0, tableGroupSize[i]);
        for (int j = 0; j < tableGroupSize[i] - 1; j++) {
          for (int k = j + 1; k < tableGroupSize[i]; k++) {
            if (cards[j] % 13 > cards[k] % 13) {
              int tmp = cards[j];
              cards[j] = cards[k];
              cards[k] = tmp;
            }
          }

        }

        for (int j = 0; j < tableGroupSize[i]; j++) {
          // Each play is centred on its groupX/groupY with cards 12 px apart; the width term uses
          // tableKind, the card count of the last play.
          drawCard(gr2, cards[j], groupX[i] - (tableKind * slotWidth / 4 + slotWidth * 3 / 4) / 2 + j * slotWidth / 4, groupY[i] - slotHeight / 2);
        }

      }

      // Hand layout: x0 = screenWidth / 2 - (handSize * 50 / 4 + 150 / 4) / 2, and card i sits at
      // x0 + 12 * i. For 13 cards on a 240 px screen: 650 / 4 = 162, + 37 = 199, / 2 = 99, so x0 =
      // 21 and the last card starts at 165. State 1 cards sit 10 px higher and state 2 cards 10 px
      // lower.
      if (handShown) {
        Graphics gr3 = graphics;
        for (int i = 0; i < handSize; i++) {
          switch (cardStates[i]) {
            case 0:
              drawCard(gr3, handCards[i], screenWidth / 2 - (handSize * slotWidth / 4 + slotWidth * 3 / 4) / 2 + slotWidth / 4 * i, screenHeight
                  - slotHeight);
              break;

            case 1:
              drawCard(gr3, handCards[i], screenWidth / 2 - (handSize * slotWidth / 4 + slotWidth * 3 / 4) / 2 + slotWidth / 4 * i, (screenHeight
                  - slotHeight - 10));
              break;

            case 2:
              drawCard(gr3, handCards[i], screenWidth / 2 - (handSize * slotWidth / 4 + slotWidth * 3 / 4) / 2 + slotWidth / 4 * i, (screenHeight
                  - slotHeight + 10));
              break;

          }
        }

        // The cursor marker follows its card's height, bottom-anchored 6 px above it and bobbed by
        // bobOffset. It reads cardStates[cursorIndex], so cursorIndex has to stay inside the hand.
        if (cursorIndex >= 0) {
          switch (cardStates[cursorIndex]) {
            case 0:
              gr3.drawImage(currentMarker, screenWidth / 2 - (handSize * slotWidth / 4 + slotWidth * 3 / 4) / 2 + slotWidth / 4 * cursorIndex, (screenHeight
                  - 6 - slotHeight + bobOffset), 36);
              break;

            case 1:
              gr3.drawImage(currentMarker, screenWidth / 2 - (handSize * slotWidth / 4 + slotWidth * 3 / 4) / 2 + slotWidth / 4 * cursorIndex, (screenHeight
                  - 16 - slotHeight + bobOffset), 36);
              break;

            case 2:
              gr3.drawImage(currentMarker, screenWidth / 2 - (handSize * slotWidth / 4 + slotWidth * 3 / 4) / 2 + slotWidth / 4 * cursorIndex, (screenHeight
                  + 4 - slotHeight + bobOffset), 36);
              break;

          }
        }

      }
    } else {

      Graphics gr2 = graphics;
      for (int i = 0; i < handSize; i++) {
        drawCard(gr2, handCards[i], screenWidth / 2 - (handSize * slotWidth / 4 + slotWidth * 3 / 4) / 2 + slotWidth / 4 * i,
            screenHeight / 2 + slotHeight / 2 - slotHeight);
      }

    }
    // State 1 has no countdown or bet boxes. The countdown shows (40 - idleTicks) / 2, dropping by
    // one every two onTick calls: 20 at idleTicks 0, 0 at 40, and hidden after that. It is drawn
    // at turnSeat's screen position.
    if (state != 1) {
      Graphics gr2 = graphics;
      if (state != 14 && state != 10 && idleTicks <= 40) {
        gr2.setColor(16776360);
        String text = (new StringBuffer().append("").append((40 - idleTicks) / 2)).toString();
        byte[] buf = new byte[text.length()];
        TextRenderer.encode(text, buf);
        if (idleTicks > 40 && idleTicks % 2 == 0 || idleTicks <= 40) {
          switch (seatMap[turnSeat]) {
            case 0:
              gr2.fillRect(screenWidth / 2 - 10, screenHeight - slotHeight - 15, 20, 15);
              gr2.setColor(0);
              gr2.drawRect(screenWidth / 2 - 10, screenHeight - slotHeight - 15, 20, 15);
              TextRenderer.drawCentered(gr2, buf, 0, text.length(), (byte)0, 1, screenWidth / 2, screenHeight - slotHeight - 15);
              break;
            case 1:
              gr2.fillRect(screenWidth - slotWidth - 20, screenHeight / 2 - 15, 20, 15);
              gr2.setColor(0);
              gr2.drawRect(screenWidth - slotWidth - 20, screenHeight / 2 - 15, 20, 15);
              TextRenderer.drawCentered(gr2, buf, 0, text.length(), (byte)0, 1, screenWidth - slotWidth - 10, screenHeight / 2 - 15);
              break;
            case 2:
              gr2.fillRect(screenWidth / 2 - 20, slotHeight, 20, 15);
              gr2.setColor(0);
              gr2.drawRect(screenWidth / 2 - 20, slotHeight, 20, 15);
              TextRenderer.drawCentered(gr2, buf, 0, text.length(), (byte)0, 1, screenWidth / 2 - 10, slotHeight);
              break;
            case 3:
              gr2.fillRect(slotWidth - 20, screenHeight / 2, 20, 15);
              gr2.setColor(0);
              gr2.drawRect(slotWidth - 20, screenHeight / 2, 20, 15);
              TextRenderer.drawCentered(gr2, buf, 0, text.length(), (byte)0, 1, slotWidth - 10, screenHeight / 2);
              break;
            default:
              break;
          }
        }
      }
      drawBets(graphics);
    }
    if (state == 7) {
      drawFlyingCards(graphics);
    }
    drawAvatars(graphics);
    drawNames(graphics);
    drawChatBubbles(graphics);
    Graphics gr2 = graphics;
    // While effectFrame is 0 or 1, the effect strip (four rows of equal height) is drawn twice.
    // Row effectFrame + 2 goes at lastSeat's spot and row effectFrame at turnSeat's; lastSeat -1
    // skips the first.
    if (effectFrame >= 0) {
      if (lastSeat >= 0) {
        switch (seatMap[lastSeat]) {
          case 0:
            gr2.drawRegion(
                effectImage,
                0,
                effectImage.getHeight() * (effectFrame + 2) / 4,
                effectImage.getWidth(),
                effectImage.getHeight() / 4,
                0,
                screenWidth / 2 - 20,
                screenHeight / 2 + slotHeight / 3,
                20);
            break;
          case 1:
            gr2.drawRegion(
                effectImage,
                0,
                effectImage.getHeight() * (effectFrame + 2) / 4,
                effectImage.getWidth(),
                effectImage.getHeight() / 4,
                0,
                screenWidth / 2 + slotWidth / 2,
                screenHeight / 2 - 10,
                20);
            break;
          case 2:
            gr2.drawRegion(
                effectImage,
                0,
                effectImage.getHeight() * (effectFrame + 2) / 4,
                effectImage.getWidth(),
                effectImage.getHeight() / 4,
                0,
                screenWidth / 2 - 20,
                slotHeight,
                20);
            break;
          case 3:
            gr2.drawRegion(
                effectImage,
                0,
                effectImage.getHeight() * (effectFrame + 2) / 4,
                effectImage.getWidth(),
                effectImage.getHeight() / 4,
                0,
                screenWidth / 2 - slotWidth / 2 - 40,
                screenHeight / 2 - 10,
                20);
            break;
          default:
            break;
        }
      }
      switch (seatMap[turnSeat]) {
        case 0:
          gr2.drawRegion(
              effectImage,
              0,
              effectImage.getHeight() * effectFrame / 4,
              effectImage.getWidth(),
              effectImage.getHeight() / 4,
              0,
              screenWidth / 2 - 20,
              screenHeight / 2 + slotHeight / 3,
              20);
          break;
        case 1:
          gr2.drawRegion(
              effectImage,
              0,
              effectImage.getHeight() * effectFrame / 4,
              effectImage.getWidth(),
              effectImage.getHeight() / 4,
              0,
              screenWidth / 2 + slotWidth / 2,
              screenHeight / 2 - 10,
              20);
          break;
        case 2:
          gr2.drawRegion(
              effectImage,
              0,
              effectImage.getHeight() * effectFrame / 4,
              effectImage.getWidth(),
              effectImage.getHeight() / 4,
              0,
              screenWidth / 2 - 20,
              slotHeight,
              20);
          break;
        case 3:
          gr2.drawRegion(
              effectImage,
              0,
              effectImage.getHeight() * effectFrame / 4,
              effectImage.getWidth(),
              effectImage.getHeight() / 4,
              0,
              screenWidth / 2 - slotWidth / 2 - 40,
              screenHeight / 2 - 10,
              20);
          break;
        default:
          break;
      }
    }


    drawFrame(graphics);
    Graphics gr3 = graphics;
    String text1 = (new StringBuffer().append("").append(owner.money)).toString();
    byte[] buf1 = new byte[text1.length()];
    TextRenderer.encode(text1, buf1);
    TextRenderer.drawCentered(gr3, buf1, 0, text1.length(), (byte)0, 2, screenWidth / 2, 0);
    // The chat bar shows while text is typed and the friends panel is closed. The caret sits
    // inputWidth px after the text start, which is the sum of the typed characters' measured
    // widths.
    if (chatInput.length() > 0 && !friendsOpen) {
      Graphics gr4 = graphics;
      gr4.setColor(3211264);
      gr4.fillRoundRect(5, screenHeight - 40, screenWidth - 10, 15, 10, 10);
      gr4.setColor(16777215);
      gr4.drawRoundRect(5, screenHeight - 40, screenWidth - 10, 15, 10, 10);
      gr4.setColor(16777215);
      byte[] buf2 = new byte[chatInput.length()];
      TextRenderer.encode(chatInput, buf2);
      TextRenderer.drawText(gr4, buf2, 0, chatInput.length(), (byte)0, 8, 10, screenHeight - 40);
      if (caretVisible) {
        gr4.drawLine(inputWidth + 10, screenHeight - 40 + 2, inputWidth + 10, screenHeight - 40 + 3 + 10);
      }
    }
    Graphics gr5 = graphics;
    byte[] buf3 = new byte[20];
    // Soft-key labels by priority: compose box, friends panel, typed text, result screens, then
    // Menu. After Menu comes a right-hand label for an open menu or state 6, or a wait label in
    // states 2, 4, 9, 12, 13, 15 and 18.
    if (composeOpen) {
      String label = "Xóa";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawText(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth - 25, screenHeight - 20);
      label = "Gửi";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawCentered(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth / 2, screenHeight - 20);
      label = "Đóng";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawText(gr5, buf3, 0, label.length(), (byte)0, 9, 5, screenHeight - 20);
    } else if (friendsOpen) {
      String label = "Đóng";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawText(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth - 35, screenHeight - 20);
      label = "Gửi";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawCentered(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth / 2, screenHeight - 20);
      label = "Cập nhật";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawText(gr5, buf3, 0, label.length(), (byte)0, 9, 5, screenHeight - 20);
    } else if (inputWidth > 0) {
      String label = "Xóa";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawText(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth - 25, screenHeight - 20);
      label = "Gửi";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawCentered(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth / 2, screenHeight - 20);
      label = "Bỏ qua";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawText(gr5, buf3, 0, label.length(), (byte)0, 9, 5, screenHeight - 20);
    } else if (state == 14 || state == 10) {
      String label = "Tiếp tục";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawCentered(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth / 2, screenHeight - 20);
    } else {
      String label = "Menu";
      TextRenderer.encode(label, buf3);
      TextRenderer.drawText(gr5, buf3, 0, label.length(), (byte)0, 9, 5, screenHeight - 20);
      if (menuIndex >= 0) {
        label = "Đóng";
        TextRenderer.encode(label, buf3);
        TextRenderer.drawText(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth - 35, screenHeight - 20);
      } else if (state == 6) {
        label = "Đánh";
        TextRenderer.encode(label, buf3);
        TextRenderer.drawCentered(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth / 2, screenHeight - 20);
        label = "Bỏ lượt";
        TextRenderer.encode(label, buf3);
        TextRenderer.drawText(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth - 40, screenHeight - 20);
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
            TextRenderer.encode(label, buf3);
            TextRenderer.drawCentered(gr5, buf3, 0, label.length(), (byte)0, 9, screenWidth / 2, screenHeight - 20);
            break;
          default:
            break;
        }
      }
    }
    if (menuIndex >= 0) {
      drawMenu(graphics);
    }
    drawBubbles(graphics);
    // Money changes show from FCM (deltaTimer 0) until run() resets deltaTimer to -1 at 20 and
    // zeroes seatDelta.
    if (deltaTimer >= 0) {
      for (int i = 0; i < 4; i++) {
        if (seatDelta[i] != 0) {
          drawSeatDelta(graphics, i, seatDelta[i]);
        }
      }
    }
    Graphics gr6 = graphics;
    if (owner.totalMessage > 0) {
      gr6.drawImage(owner.messageImage, getWidth() - 20, 20, 24);
      String text = (new StringBuffer().append("(").append(owner.totalMessage).append(")")).toString();
      byte[] buf = new byte[text.length()];
      TextRenderer.encode(text, buf);
      TextRenderer.drawText(gr6, buf, 0, text.length(), (byte)0, 8, getWidth() - 20 + 2, 20);
    }
    if (friendsOpen) {
      drawFriendsPanel(graphics);
    }
    if (composeOpen) {
      Graphics gr7 = graphics;
      gr7.setColor(9044739);
      gr7.fillRoundRect(30, screenHeight - 50, screenWidth - 60, 15, 7, 7);
      gr7.setColor(462989);
      gr7.drawRoundRect(30, screenHeight - 50, screenWidth - 60, 15, 7, 7);
      byte[] buf = new byte[chatInput.length()];
      TextRenderer.encode(chatInput, buf);
      TextRenderer.drawText(gr7, buf, 0, chatInput.length(), (byte)0, 10, 32, screenHeight - 50);
      gr7.setColor(16776960);
      if (caretVisible) {
        gr7.drawLine(inputWidth + 32, screenHeight - 50 + 2, inputWidth + 32, screenHeight - 50 + 3 + 10);
      }
    }
    if (keypadOpen) {
      drawKeyboard(graphics);
    }
    // State 2 shows a wait box; loadingIcon is cut into 7 frames and animTick % 7 picks one.
    if (state == 2) {
      Graphics gr7 = graphics;
      gr7.setColor(7931649);
      gr7.fillRoundRect(screenWidth / 2 - 60, screenHeight - 50, 120, 45, 10, 10);
      gr7.setColor(16633408);
      gr7.drawRoundRect(screenWidth / 2 - 60, screenHeight - 50, 120, 45, 10, 10);
      String label = "Xin chờ";
      byte[] buf = new byte[label.length()];
      TextRenderer.encode(label, buf);
      TextRenderer.drawCentered(gr7, buf, 0, buf.length, (byte)0, 2, screenWidth / 2, screenHeight - 25);
      gr7.drawRegion(
          loadingIcon,
          animTick % 7 * loadingIcon.getWidth() / 7,
          0,
          loadingIcon.getWidth() / 7,
          loadingIcon.getHeight(),
          0,
          getWidth() / 2 - 8,
          getHeight() - 40,
          20);
    }
    // The keyboard icon is drawn only on touch devices, at the (5, 20) spot pointerPressed checks.
    if (hasPointerEvents()) {
      graphics.drawImage(keyboardIcon, 5, 20, 20);
    }
    if (owner.notice.length() > 0) {
      Graphics gr7 = graphics;
      // The connection error is recognised by its notice text. paint sets state 3 while it shows,
      // and confirmAction calls owner.Login when that notice is dismissed.
      if (owner.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
        state = 3;
      }
      gr7.setColor(7931649);
      gr7.fillRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
      gr7.setColor(16037469);
      gr7.drawRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
      String text = owner.notice;
      byte[] buf = new byte[owner.notice.length()];
      TextRenderer.encode(text, buf);
      TextRenderer.drawCentered(gr7, buf, 0, text.length(), (byte)0, 2, screenWidth / 2, screenHeight - 35 - 2);
      gr7.setColor(16777215);
      gr7.fillRect(8, screenHeight - 18, screenWidth - 15, 13);
      String label = "OK";
      byte[] buf4 = new byte[label.length()];
      TextRenderer.encode(label, buf4);
      TextRenderer.drawCentered(gr7, buf4, 0, label.length(), (byte)0, 10, screenWidth / 2, screenHeight - 19 - 2);
    }
    // The owner's game notice scrolls along the top for its first three passes, which run()
    // counts. During that time paint returns here and skips the KB counter and noticeText below.
    if (owner.gameNoticeCount < 3) {
      Graphics gr7 = graphics;
      byte[] buf = new byte[owner.gameNotice.length()];
      TextRenderer.encode(owner.gameNotice, buf);
      TextRenderer.drawText(gr7, buf, 0, buf.length, (byte)0, 9, owner.gameNoticePos, 5);
      return;
    }
    String text = (new StringBuffer().append("").append(owner.sumKB).append(" KB")).toString();
    byte[] buf5 = new byte[text.length()];
    TextRenderer.encode(text, buf5);
    TextRenderer.drawText(graphics, buf5, 0, text.length(), (byte)0, 9, screenWidth - 30, 5);
    byte[] buf6 = new byte[noticeText.length()];
    TextRenderer.encode(noticeText, buf6);
    TextRenderer.drawText(graphics, buf6, 0, noticeText.length(), (byte)0, 9, noticeX, 5);
  }

  /**
   * Every outgoing command goes through owner.writerThread.send; message fields are joined with
   * '|'.
   */
  private void sendMessage(String s) {
    owner.writerThread.send(s);
  }

  /**
   * Scores the penalty cards left in the local hand, sets the local seat's bubble listing them,
   * and appends '|value' for each to chatLog. It first sorts cards in place by rank index, then
   * suit, so the caller's array comes back reordered. Four of a kind adds 1 and three consecutive
   * pairs add 2. Card values 1, 14, 27 and 40 (rank index 1 in suits 0 to 3) add 4, 8, 16 and 32.
   * A hand holding 1 and 40 scores 36, and chatLog gains '|4|32'.
   */
  private int scoreHand(int[] cards, int n) {
    int score = 0;
    boolean[] seen = new boolean[n];
    for (int i = 0; i < n; i++)
      seen[i] = true;
    for (int i = 0; i < n - 1; i++) {
      for (int j = i + 1; j < n; j++) {
        if (cards[i] % 13 > cards[j] % 13) {
          int tmp = cards[i];
          cards[i] = cards[j];
          cards[j] = tmp;
        } else if (cards[i] % 13 == cards[j] % 13 && cards[i] / 13 > cards[j] / 13) {
          int tmp = cards[i];
          cards[i] = cards[j];
          cards[j] = tmp;
        }
      }
    }
    // The bound n - 4 lets a four of a kind end on the last card.
    for (int i = 0; i <= n - 4; i++) {
      if (cards[i] % 13 == cards[i + 1] % 13 && cards[i] % 13 == cards[i + 2] % 13
          && cards[i] % 13 == cards[i + 3] % 13) {
        seatBubble[owner.yourID] = "Thúi tứ quý";
        chatLog = chatLog + "|1";
        score = 1;
        seen[i] = false;
        seen[i + 1] = false;
        seen[i + 2] = false;
        seen[i + 3] = false;
        break;
      }
    }
    // Three consecutive pairs need a pair of rank r with 2 <= r <= 11 at i, plus a later adjacent
    // pair of rank r + 1 and another of rank r + 2. The break keeps this to one match, so it adds
    // 2 at most.
    for (int i = 0; i <= n - 6; i++) {
      if (cards[i] % 13 == cards[i + 1] % 13 && cards[i] % 13 > 1 && cards[i] % 13 < 12) {
        boolean first = false, second = false;
        for (int j = i + 2; j < n - 1; j++) {
          if (cards[j] % 13 == cards[j + 1] % 13) {
            if (cards[i] % 13 + 1 == cards[j] % 13) {
              first = true;
            }
            if (cards[i] % 13 + 2 == cards[j] % 13) {
              second = true;
            }
          }
        }
        if (first && second) {
          if (score == 0) {
            seatBubble[owner.yourID] = "Thúi 3 đôi thông";
          } else {
            seatBubble[owner.yourID] = seatBubble[owner.yourID] + ", 3 đôi thông";
          }
          score += 2;
          chatLog = chatLog + "|2";
          break;
        }
      }
    }
    // Each rank-1 card is matched by exact value, so a hand with all four adds 4 + 8 + 16 + 32 =
    // 60.
    for (int i = 0; i < n; i++) {
      if (cards[i] == 1) {
        if (score == 0) {
          seatBubble[owner.yourID] = "Thúi 2 bích";
        } else {
          seatBubble[owner.yourID] = seatBubble[owner.yourID] + ", 2 bích";
        }
        score += 4;
        chatLog = chatLog + "|4";
      }

      if (cards[i] == 14) {
        if (score == 0) {
          seatBubble[owner.yourID] = "Thúi 2 tép";
        } else {
          seatBubble[owner.yourID] = seatBubble[owner.yourID] + ", 2 tép";
        }
        score += 8;
        chatLog = chatLog + "|8";
      }

      if (cards[i] == 27) {
        if (score == 0) {
          seatBubble[owner.yourID] = "Thúi 2 rô";
        } else {
          seatBubble[owner.yourID] = seatBubble[owner.yourID] + ", 2 rô";
        }
        score += 16;
        chatLog = chatLog + "|16";
      }

      if (cards[i] == 40) {
        if (score == 0) {
          seatBubble[owner.yourID] = "Thúi 2 cơ";
        } else {
          seatBubble[owner.yourID] = seatBubble[owner.yourID] + ", 2 cơ";
        }
        score += 32;
        chatLog = chatLog + "|32";
      }
    }

    return score;
  }

  /**
   * Handles FS. It sorts the hand, takes the first turn from owner.checkdata.firstSeat, shows the
   * hand, and puts a bubble on every occupied seat. It then checks for an instant-win hand. A win
   * sends a CHAT announcement and FN1|yourID|cards; the FN1 branch of run() later shows the hand
   * in state 10.
   */
  private void checkSpecialHand() {
    // Sorting by rank index, then suit, puts equal ranks side by side, which the pair counts below
    // depend on.
    for (int i = 0; i < handSize - 1; i++) {
      for (int j = i; j < handSize; j++) {
        if (handCards[i] % 13 > handCards[j] % 13) {
          int tmp = handCards[i];
          handCards[i] = handCards[j];
          handCards[j] = tmp;
        } else if (handCards[i] % 13 == handCards[j] % 13 && handCards[i] / 13 > handCards[j] / 13) {
          int tmp = handCards[i];
          handCards[i] = handCards[j];
          handCards[j] = tmp;
        }
      }

    }

    turnSeat = owner.checkdata.firstSeat;
    handShown = true;
    // These bubbles start at timer 0 and expire after 80 passes of run().
    for (int i = 0; i < 4; i++) {
      if (seatMap[i] >= 0) {
        seatBubble[i] = "Đặt tiền";
        bubbleTimers[i] = 0;
      }
    }
    if (turnSeat == owner.yourID) {
      state = 6;
    } else {
      state = 3;
    }
    boolean has9 = false;
    int count = 0;
    // Pairs are counted without overlap (i skips the partner), so three cards of one rank count as
    // one pair; exactly six pairs is a win.
    for (int i = 0; i < handSize - 1; i++) {
      if (handCards[i] % 13 == handCards[i + 1] % 13) {
        count++;
        i++;
      }
    }
    if (count == 6) {
      has9 = true;
    } else {
      // five pairs of consecutive ranks
      int c1 = 0;
      int prevRank = -1;
      for (int i = 0; i < handSize - 1; i++) {
        if (handCards[i] % 13 == handCards[i + 1] % 13) {
          c1++;
        }
      }
      boolean sanhRong = false;
      if (c1 >= 5) {
        int c4 = 0;
        for (int i = 0; i < handSize - 1; i++) {
          if (handCards[i] % 13 == handCards[i + 1] % 13) {
            int rank = handCards[i] % 13;
            // (x - 1 + 13) % 13 maps rank 1 to 0, 12 to 11 and rank 0 to 12. So after prevRank 5
            // the test accepts rank 6, and after rank 12 it accepts rank 0. Five or more pairs
            // passing it set sanhRong.
            if (prevRank < 0 || (prevRank - 1 + 13) % 13 + 1 == (rank - 1 + 13) % 13) {
              c4++;
            }
            prevRank = rank;
            i++;
          }
        }
        if (c4 >= 5) {
          sanhRong = true;
        }
      }
      // Further checks, each only while no win is found: a rank-2 card whose suit-mates cover the
      // hand except at most one card, then four cards of rank index 1, then four of rank index 2.
      if (sanhRong == false) {
        for (int i = 0; i < handSize; i++) {
          if (handCards[i] % 13 == 2) {
            c1 = 0;
            // Counts the other cards that are not of its suit, or are a two: at most one may be.
            for (int j = 0; j < handSize; j++) {
              if (i == j || handCards[i] / 13 == handCards[j] / 13 && handCards[j] % 13 != 1) {
                continue;
              }
              c1++;
              if (c1 > 1) {
                break;
              }
            }
            if (c1 <= 1) {
              sanhRong = true;
              break;
            }
          }
        }
        if (sanhRong == true) {
          has9 = true;
        }
        if (has9 == false) {
          c1 = 0;
          for (int i = 0; i < handSize; i++) {
            if (handCards[i] % 13 == 1) {
              c1++;
            }
          }
          if (c1 == 4) {
            has9 = true;
          }
          if (has9 == false) {
            c1 = 0;
            for (int i = 0; i < handSize; i++) {
              if (handCards[i] % 13 == 2) {
                c1++;
              }
            }
            if (c1 == 4) {
              has9 = true;
            }
          }
        }
      } else {
        has9 = true;
      }
    }
    // The FN1 message carries yourID followed by the whole sorted hand.
    if (has9) {
      String msg = "FN1|" + owner.yourID;
      sendMessage("CHAT|Thưởng tới trắng");
      seatBubble[owner.yourID] = "Thưởng tới trắng";
      for (int i = 0; i < handSize; i++) {
        msg = msg + "|" + handCards[i];
      }
      sendMessage(msg);
    }
  }

  /**
   * Handles FN by entering result state 14. For each occupied seat it copies the rank and final
   * cards from owner.checkdata. The seat ranked 0 becomes turnSeat and starts the highlight
   * effect.
   */
  private void beginRound() {
    for (int i = 0; i < 4; i++) {
      seatFinished[i] = -1;
      if (seatMap[i] >= 0) {
        seatFinished[i] = owner.checkdata.ranks[i];
        savedTileCount[i] = owner.checkdata.handCounts[i];
        System.arraycopy(owner.checkdata.hands[i], 0, savedTiles[i], 0, savedTileCount[i]);
        // lastSeat -1 keeps paint from drawing the second highlight for a previous seat.
        if (seatFinished[i] == 0) {
          turnSeat = i;
          effectFrame = 0;
          effectTicks = 0;
          lastSeat = -1;
        }
      }
    }

    stateTicks = 0;
    state = 14;
    repaint();
  }

  /**
   * Main loop. Every 50 ms it advances animation counters, applies at most one command from
   * owner.checkdata, steps the state 7 and 14 animations and repaints, until stopped is set.
   * Branches blank owner.checkdata.command once used; a command left unblanked is seen again on
   * the next pass.
   */
  @Override
  public void run() {
    while (!stopped) {
      try {
        Thread.sleep(50L);
        if (turnTimer > 0) {
          turnTimer--;
        }
        animTick++;
        // The highlight flips between rows 0 and 1 every 4 passes and ends after 30 passes, about
        // 1.5 s.
        if (effectFrame >= 0) {
          effectTicks++;
          if (effectTicks % 4 == 0) {
            effectFrame = 1 - effectFrame;
          }
          if (effectTicks >= 30) {
            effectFrame = -1;
          }
        }
        // The game notice moves 3 px left per pass from 400 to -800, then restarts and counts one
        // pass; paint stops showing it after three.
        if (owner.gameNoticeCount < 3) {
          owner.gameNoticePos -= 3;
          if (owner.gameNoticePos < -800) {
            owner.gameNoticePos = 400;
            owner.gameNoticeCount++;
          }
        }
        noticeX -= 3;
        if (noticeX < -500) {
          noticeX = getWidth();
        }
        // stateTicks counts on from 5, the value the state 7 flight leaves it at, up to 20; at 20
        // all action bubbles are cleared.
        if (stateTicks >= 5 && stateTicks < 20) {
          stateTicks++;
          if (stateTicks == 20) {
            for (int i = 0; i < 4; i++) {
              seatAction[i] = "";
            }

          }
          repaint();
        }
        // Every 100 passes, about 5 s, it runs the garbage collector, resets animTick and sends
        // 'C'.
        if (animTick % 100 == 0) {
          System.gc();
          animTick = 0;
          sendMessage("C");
          repaint();
        }
        // deltaTimer runs 0..19 while money changes float up, then goes back to -1 and the deltas
        // are cleared.
        if (deltaTimer >= 0) {
          deltaTimer++;
          repaint();
        }
        if (deltaTimer == 20) {
          deltaTimer = -1;
          for (int i = 0; i < 4; i++) {
            seatDelta[i] = 0;
          }

        }
        // Bubble timers expire at 80 passes, about 4 s. The BL branch starts its bubble at 50, so
        // that one lasts 30 passes.
        for (int i = 0; i < 4; i++) {
          if (bubbleTimers[i] >= 0) {
            bubbleTimers[i]++;
            if (bubbleTimers[i] == 80) {
              bubbleTimers[i] = -1;
              seatBubble[i] = "";
            }
          }
        }
        // Commands are read only while checkdata.ready is set; each branch matches the command
        // name exactly.
        if (owner.checkdata != null && owner.checkdata.ready) {
          if (owner.checkdata.command.compareTo("TH") == 0) {
            int i = owner.checkdata.penaltySeat;
            seatBubble[i] = owner.checkdata.penaltyText;
            bubbleTimers[i] = 0;
            owner.checkdata.command = "";
          } else if (owner.checkdata.command.compareTo("FN4") == 0) {
            owner.checkdata.command = "";
            int seat = owner.checkdata.finishSeat;
            seatBubble[seat] = "Thua do đánh 2 cuối cùng";
            bubbleTimers[seat] = 0;
            seatOut[seat] = true;
            // 10 matches no seat index, so the turn can never return to it. nextTurn treats it
            // like -1 when the turn search comes back to the same seat.
            pendingSeat = 10;
            activeSeats--;
            if (activeSeats <= 1) {
              for (int i = 0; i < 4; i++) {
                if (seatMap[i] >= 0 && !seatOut[i] && i != seat) {
                  seatBubble[i] = (new StringBuffer().append("Tới: ").append(finishedCount + 1)).toString();
                  bubbleTimers[i] = 0;
                }
              }
              state = 14;
            }
          } else if (owner.checkdata.command.compareTo("FN2") == 0) {
            owner.checkdata.command = "";
            int seat = owner.checkdata.finishSeat;
            seatBubble[seat] = (new StringBuffer().append("Tới: ").append(finishedCount + 1)).toString();
            finishedCount++;
            seatActive[seat] = false;
            seatOut[seat] = true;
            pendingSeat = 10;
            activeSeats--;
            if (activeSeats <= 1) {
              for (int i = 0; i < 4; i++) {
                if (seatMap[i] >= 0 && i != seat && !seatOut[i]) {
                  seatBubble[i] = (new StringBuffer().append("Tới: ").append(finishedCount + 1)).toString();
                }
              }
              // When the last-but-one seat finishes and it is not the local player, the local hand
              // is scored. If any penalty is found, TH|finisher|yourID|values is sent. scoreHand
              // reorders handCards as it works.
              if (seat != owner.yourID) {
                chatLog = (new StringBuffer().append("TH|").append(seat).append("|").append(owner.yourID)).toString();
                int score = scoreHand(handCards, handSize);
                if (score > 0) {
                  sendMessage(chatLog);
                }
              }
              state = 14;
            }
            repaint();
          } else if (owner.checkdata.command.compareTo("FN1") == 0) {
            owner.checkdata.command = "";
            state = 10;
            handSize = owner.checkdata.cardCount;
            pendingSeat = 10;
            System.arraycopy(owner.checkdata.cards, 0, handCards, 0, handSize);
            repaint();
          } else if (owner.checkdata.command.compareTo("BL") == 0) {
            owner.checkdata.command = "";
            if (pendingSeat >= 0) {
              seatActive[turnSeat] = false;
            }
            seatBubble[turnSeat] = "Bỏ lượt";
            bubbleTimers[turnSeat] = 50;
            nextTurn();
          } else if (owner.checkdata.command.compareTo("LF") == 0) {
            friendsOpen = true;
            for (int i = 0; i < owner.sumUserSend; i++) {
              msgPos[i] = 0;
              msgTop[i] = 0;
            }

            selectedUser = 0;
            userScroll = 0;
            owner.checkdata.command = "";
            repaint();
          } else if (owner.checkdata.command.length() > 0) {
            if (owner.checkdata.command.compareTo("SMS") == 0) {
              owner.checkdata.command = "";
            } else if (owner.checkdata.command.compareTo("LF") == 0) {
              owner.checkdata.command = "";
            } else if (owner.checkdata.command.compareTo("RMF") == 0) {
              owner.checkdata.command = "";
            } else if (owner.checkdata.command.compareTo("MF") == 0) {
              owner.checkdata.command = "";
            } else if (owner.checkdata.command.compareTo("KICK") == 0) {
              owner.notice = "Bạn bị kick bởi chủ bàn";
              owner.checkdata.command = "";
              repaint();
            } else if (owner.checkdata.command.compareTo("CM") == 0) {
              seatDelta[owner.checkdata.moneySeat] = owner.checkdata.moneyDelta;
              seatMoney[owner.checkdata.moneySeat] += seatDelta[owner.checkdata.moneySeat];
              if (seatMoney[owner.checkdata.moneySeat] < 0) {
                seatMoney[owner.checkdata.moneySeat] = 0;
              }
              owner.money = seatMoney[owner.yourID];
              owner.checkdata.balances[owner.checkdata.moneySeat] = seatMoney[owner.checkdata.moneySeat];
              owner.checkdata.command = "";
            } else if (owner.checkdata.command.compareTo("FCM") == 0) {
              deltaTimer = 0;
              owner.checkdata.command = "";
            } else if (owner.checkdata.command.compareTo("SC") == 0) {
              System.arraycopy(owner.checkdata.cards, 0, handCards, handSize, owner.checkdata.cardCount);
              handSize += owner.checkdata.cardCount;
              System.arraycopy(owner.checkdata.balances, 0, seatMoney, 0, 4);
              repaint();
              owner.checkdata.command = "";
            } else if (owner.checkdata.command.compareTo("MO") == 0) {
              System.arraycopy(owner.checkdata.balances, 0, seatMoney, 0, 4);
              owner.checkdata.command = "";
            } else if (owner.checkdata.command.compareTo("FS") == 0) {
              checkSpecialHand();
              owner.checkdata.command = "";
              repaint();
            } else if (owner.checkdata.command.compareTo("DB2") == 0 && state != 7) {
              hasPlayed = true;
              int seat = owner.checkdata.playSeat;
              removedCount = owner.checkdata.playCount;
              seatChips[seat] -= removedCount;
              System.arraycopy(owner.checkdata.playCards, 0, removedCards, 0, removedCount);
              turnSeat = seat;
              pendingSeat = turnSeat;
              bidderSeat = owner.checkdata.cutSeat;
              winType = owner.checkdata.cutType;
              targetSeat = turnSeat;
              if (!seatOut[owner.yourID]) {
                // Clears any raised or lowered selection first, unless the local seat is out.
                clearSelection();
              }
              // For the local player, each played card is found in the hand and removed by
              // shifting handCards and cardFlags left. cardStates is not shifted; clearSelection
              // above has zeroed it unless the local seat is out.
              if (seat == owner.yourID) {
                for (int i = 0; i < removedCount; i++) {
                  for (int j = 0; j < handSize; j++) {
                    if (handCards[j] == removedCards[i]) {
                      pendingIndex = j;
                      break;
                    }
                  }

                  for (int t1 = pendingIndex; t1 < handSize - 1; t1++) {
                    handCards[t1] = handCards[t1 + 1];
                    cardFlags[t1] = cardFlags[t1 + 1];
                  }

                  handSize--;
                }

                if (cursorIndex >= handSize) {
                  cursorIndex = handSize - 1;
                }
                if (cursorIndex < 0) {
                  cursorIndex = 0;
                }
              }
              // Start point of the flight by screen position: bottom centre, off the right edge,
              // above the top, or off the left edge. The state 7 case below moves it toward the
              // centre.
              switch (seatMap[turnSeat]) {
                case 0:
                  cursorX = screenWidth / 2 - slotWidth / 2;
                  cursorY = screenHeight - (slotHeight << 1) / 3;
                  if (cursorIndex == handSize) {
                    cursorIndex--;
                    if (cursorIndex < 0) {
                      cursorIndex = 0;
                    }
                  }
                  break;

                case 1:
                  cursorX = screenWidth - slotWidth / 4;
                  cursorY = screenHeight / 2 - slotHeight / 2;
                  break;

                case 2:
                  cursorX = screenWidth / 2 - slotWidth / 2;
                  cursorY = -slotHeight / 3;
                  break;

                case 3:
                  cursorX = slotWidth / 4 - slotWidth;
                  cursorY = screenHeight / 2 - slotHeight / 2;
                  break;
              }
              stateTicks = 0;
              state = 7;
              repaint();
            } else if (owner.checkdata.command.compareTo("RE") == 0) {
              owner.checkdata.command = "";
            } else if (owner.checkdata.command.compareTo("RO") == 0) {
              for (int i = 0; i < owner.checkdata.seatCount; i++) {
                if (owner.listUser[i].length() < 2) {
                  seatFinished[i] = -1;
                }
                owner.listUser[i] = "";
                owner.listUser[i] = owner.checkdata.userNames[i];
              }

              refreshSeats();
              owner.checkdata.command = "";
              repaint();
            } else if (owner.checkdata.command.compareTo("HP") == 0) {
              hpSeat = owner.checkdata.meldSeat;
              seatTileCount[hpSeat] = owner.checkdata.meldCount;
              System.arraycopy(owner.checkdata.meldCards, 0, seatTiles[hpSeat], 0, seatTileCount[hpSeat]);
              if (hpSeat == owner.yourID) {
                for (int i = handSize - 1; i >= 0; i--) {
                  if (cardGroups[i] >= 0) {
                    removeCard(i);
                  }
                }

                if (cursorIndex >= handSize) {
                  cursorIndex = handSize - 1;
                }
                if (cursorIndex < 0) {
                  cursorIndex = 0;
                }
                if (handSize <= 1) {
                  if (seatPhase[turnSeat] == 3) {
                    sendMessage("U|" + lastSeat);
                  } else {
                    sendMessage("U|-1");
                  }
                  state = 15;
                } else {
                  state = 6;
                }
              }
              owner.checkdata.command = "";
              repaint();
            } else if (owner.checkdata.command.compareTo("FN") == 0) {
              beginRound();
              owner.checkdata.command = "";
              repaint();
            } else if (owner.checkdata.command.compareTo("U") == 0) {
              turnSeat = owner.checkdata.winnerSeat;
              stateTicks = 0;
              state = 16;
              owner.checkdata.command = "";
              repaint();
            } else if (owner.checkdata.command.compareTo("SE") == 0) {
              stopped = true;
              timer.cancel();
              owner.loginRoom();
              owner.checkdata.command = "";
              repaint();
            } else if (owner.checkdata.command.compareTo("BC") == 0) {
              handCards[handSize] = owner.checkdata.drawnCard;
              cursorX = screenWidth / 2;
              cursorY = screenHeight / 2;
              state = 5;
              stateTicks = 0;
              owner.checkdata.command = "";
              repaint();
            } else if (owner.checkdata.command.compareTo("CHAT") == 0) {
              chatSeat = owner.checkdata.chatSeat;
              seatBubble[chatSeat] = owner.checkdata.chatText;
              bubbleTimers[chatSeat] = 0;
              owner.checkdata.command = "";
              repaint();
            } else if (owner.checkdata.command.compareTo("INFO") == 0) {
              owner.checkdata.command = "";
            } else if (owner.checkdata.command.compareTo("KILL") == 0) {
              owner.notice = "Tài khoản được đăng nhập từ máy khác";
              stopped = true;
              timer.cancel();
              owner.Login();
              owner.checkdata.command = "";
            }
          }
        }
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
      // The state animations run after the command step on every pass, including after an
      // InterruptedException.
      switch (state) {
        case 7:
          stateTicks++;
          switch (seatMap[turnSeat]) {
            case 0:
              // State 7 moves the flying cards a fifth of the way to the table per pass. With
              // screenHeight 320 and slotHeight 69: (160 - 138 / 3) / 5 = (160 - 46) / 5 = 22 px
              // per pass.
              cursorY -= (screenHeight / 2 - (slotHeight << 1) / 3) / 5;
              repaint();
              break;

            case 1:
              cursorX -= screenWidth / 2 / 5;
              repaint();
              break;

            case 2:
              cursorY += (screenHeight / 2 - (slotHeight << 1) / 3) / 5;
              repaint();
              break;

            case 3:
              cursorX += screenWidth / 2 / 5;
              repaint();
              break;
          }
          // After 5 passes the play lands. It becomes the table play in removedTmp (tableKind =
          // its card count) and a new tableGroups entry placed at random within 20 px of the
          // centre, and nextTurn passes the turn. stateTicks stays at 5, which starts the
          // bubble-clearing count above.
          if (stateTicks == 5) {
            tableKind = removedCount;
            System.arraycopy(removedCards, 0, removedTmp, 0, removedCount);
            removedCount = 0;
            tableGroupSize[tableGroupCount] = tableKind;
            System.arraycopy(removedTmp, 0, tableGroups[tableGroupCount], 0, tableKind);
            groupX[tableGroupCount] = rng.nextInt(40) + screenWidth / 2 - 20;
            groupY[tableGroupCount] = rng.nextInt(40) + screenHeight / 2 - 20;
            tableGroupCount++;
            nextTurn();
            // This blanks command whatever it holds at this moment, including a command that
            // arrived during the flight.
            owner.checkdata.command = "";
            repaint();
          }
          break;

        // The result screen counts stateTicks up to 10, repainting on each step.
        case 14:
          if (stateTicks < 10) {
            stateTicks++;
            repaint();
          }
          break;
      }

      repaint();
    }
  }

  /**
   * Reopens the table: every seat may play again, and tableKind 0 lets any valid play lead.
   * tableGroups and removedTmp keep their contents, but tableGroupCount 0 hides the plays and
   * tableKind 0 skips comparisons.
   */
  private void resetTableGroups() {
    for (int i = 0; i < 4; i++) {
      seatActive[i] = true;
    }
    tableGroupCount = 0;
    tableKind = 0;
  }

  /**
   * Passes the turn to the next seat in server order, with wrap, that is occupied, still active
   * and not out; lastSeat keeps the previous one. The local player gets state 6 only if another
   * seat still holds cards, and any other turn seat gives state 3. When the turn returns to
   * pendingSeat, the beat bubbles are shown, CQ is sent and the table is cleared.
   */
  private void nextTurn() {
    effectFrame = -1;
    idleTicks = 0;
    lastSeat = turnSeat;
    // With seatCount 4 and turnSeat 2 the candidates are seats 3, 0 and 1; if none qualifies,
    // turnSeat stays 2.
    for (int i = turnSeat + 1; i < owner.checkdata.seatCount + turnSeat; i++) {
      if (seatActive[i % owner.checkdata.seatCount] && !seatOut[i % owner.checkdata.seatCount] && seatMap[i % owner.checkdata.seatCount] >= 0) {
        turnSeat = i % owner.checkdata.seatCount;
        break;
      }
    }
    // If no other seat holds cards, the local player's state is left as it was.
    if (turnSeat == owner.yourID) {
      int k = 0;
      for (int i = 0; i < 4; i++) {
        if (seatMap[i] >= 0 && owner.yourID != i && seatChips[i] > 0) {
          k = 1;
          break;
        }
      }

      if (k == 1) {
        state = 6;
      }
    } else {
      state = 3;
    }
    boolean w = false;
    // winType 0-3 and 11-14 name a single rank-1 card by suit, 3 down to 0. Values 4-9 name a pair
    // of them, 10 four of a kind, and 15 and 16 pair runs of three and four. Other values set no
    // bubble, and the timers start only for winType >= 0.
    if (pendingSeat == turnSeat) {
      switch (winType) {
        case 0:
          seatBubble[bidderSeat] = "Bị chặt 2 cơ";
          seatBubble[targetSeat] = "Chặt 2 cơ";
          break;
        case 1:
          seatBubble[bidderSeat] = "Bị chặt 2 rô";
          seatBubble[targetSeat] = "Chặt 2 rô";
          break;

        case 2:
          seatBubble[bidderSeat] = "Bị chặt 2 tép";
          seatBubble[targetSeat] = "Chặt 2 tép";
          break;

        case 3:
          seatBubble[bidderSeat] = "Bị chặt 2 bích";
          seatBubble[targetSeat] = "Chặt 2 bích";
          break;

        case 4:
          seatBubble[bidderSeat] = "Bị chặt 2 cơ và 2 rô";
          seatBubble[targetSeat] = "Chặt 2 cơ và 2 rô";
          break;

        case 5:
          seatBubble[bidderSeat] = "Bị chặt 2 cơ và 2 tép";
          seatBubble[targetSeat] = "Chặt 2 cơ và 2 tép";
          break;

        case 6:
          seatBubble[bidderSeat] = "Bị chặt 2 cơ và 2 bích";
          seatBubble[targetSeat] = "Chặt 2 cơ và 2 bích";
          break;

        case 7:
          seatBubble[bidderSeat] = "Bị chặt 2 rô và 2 tép";
          seatBubble[targetSeat] = "Chặt 2 rô và 2 tép";
          break;

        case 8:
          seatBubble[bidderSeat] = "Bị chặt 2 rô và 2 bích";
          seatBubble[targetSeat] = "Chặt 2 rô và 2 bích";
          break;

        case 9:
          seatBubble[bidderSeat] = "Bị chặt 2 tép và 2 bích";
          seatBubble[targetSeat] = "Chặt 2 tép và 2 bích";
          break;

        case 10:
          seatBubble[bidderSeat] = "Bị chặt tứ quý";
          seatBubble[targetSeat] = "Chặt tứ quý";
          break;
        case 11:
          seatBubble[bidderSeat] = "Bị chặt 2 cơ";
          seatBubble[targetSeat] = "Chặt 2 cơ";
          break;
        case 12:
          seatBubble[bidderSeat] = "Bị chặt 2 rô";
          seatBubble[targetSeat] = "Chặt 2 rô";
          break;
        case 13:
          seatBubble[bidderSeat] = "Bị chặt 2 tép";
          seatBubble[targetSeat] = "Chặt 2 tép";
          break;
        case 14:
          seatBubble[bidderSeat] = "Bị chặt 2 bích";
          seatBubble[targetSeat] = "Chặt 2 bích";
          break;
        case 15:
          seatBubble[bidderSeat] = "Bị chặt 3 đôi thông";
          seatBubble[targetSeat] = "Chặt 3 đôi thông";
          break;
        case 16:
          seatBubble[bidderSeat] = "Bị chặt 4 đôi thông";
          seatBubble[targetSeat] = "Chặt 4 đôi thông";
          break;
      }
      if (winType >= 0) {
        bubbleTimers[bidderSeat] = 0;
        bubbleTimers[targetSeat] = 0;
      }
      // CQ|bidderSeat|targetSeat|winType is sent even when winType is negative.
      sendMessage("CQ|" + bidderSeat + "|" + targetSeat + "|" + winType);
      resetTableGroups();
      w = true;
    }
    turnTimer = 8;
    // If the search came back to the same seat and no play stands, the table is cleared,
    // pendingSeat reset, and the search repeated from that seat.
    if (lastSeat == turnSeat && (pendingSeat < 0 || pendingSeat == 10)) {
      resetTableGroups();
      pendingSeat = -1;
      nextTurn();
    }
    if (w) {
      pendingSeat = -1;
    }
    repaint();
  }

  /**
   * Left soft key. On the friend list tab it sends DF with the highlighted friend; in a
   * conversation it closes that conversation; with typed text it clears it. Otherwise it opens or
   * closes the popup menu, except in states 14, 16 and 17.
   */
  private void toggleMenu() {
    if (friendsOpen) {
      if (selectedUser == 0) {
        sendMessage("DF|" + owner.listFriends[friendIndex]);
        repaint();
        return;
      }
    }
    if (composeOpen) {
      chatInput = "";
      inputWidth = 0;
      // Closing shifts later conversations down one slot. With sumUserSend 3 and selectedUser 2,
      // slot 2 moves into slot 1 and sumUserSend becomes 2; selectedUser stays 2, now the old
      // third conversation. When none remain, the friend list comes back.
      for (int i = selectedUser - 1; i < owner.sumUserSend - 1; i++) {
        owner.userSend[i] = owner.userSend[i + 1];
        owner.sumMessage[i] = owner.sumMessage[i + 1];
        System.arraycopy(owner.message[i + 1], 0, owner.message[i], 0, owner.sumMessage[i]);
      }

      owner.sumMessage[owner.sumUserSend - 1] = 0;
      owner.sumUserSend--;
      if (selectedUser > owner.sumUserSend) {
        selectedUser = owner.sumUserSend;
      }
      if (selectedUser == 0) {
        composeOpen = false;
      }
      repaint();
      return;
    }
    if (chatInput.length() > 0) {
      inputWidth = 0;
      chatInput = "";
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
   * Right soft key. In the compose box, or with typed text, it deletes the last character and
   * subtracts its width from inputWidth. On the friend list it closes the panel and discards every
   * conversation and unread count. With the menu open it closes it. In state 6 it passes by
   * sending BL and waiting in state 4, but only while another seat still holds cards.
   */
  private void onBack() {
    if (composeOpen) {
      if (chatInput.length() == 0) {
        return;
      }
      if (chatInput.length() > 0) {
        String text = (new StringBuffer().append("").append(chatInput.charAt(chatInput.length() - 1))).toString();
        byte[] buf = new byte[text.length()];
        TextRenderer.encode(text, buf);
        inputWidth -= TextRenderer.measure(buf, 0, 1, (byte)0);
        chatInput = chatInput.substring(0, chatInput.length() - 1);
      }
      repaint();
      return;
    }
    if (friendsOpen && selectedUser == 0) {
      friendsOpen = false;
      owner.totalMessage = 0;
      for (int i = 0; i < owner.sumUserSend; i++) {
        owner.sumMessage[i] = 0;
      }

      owner.sumUserSend = 0;
      repaint();
      return;
    }
    if (chatInput.length() > 0) {
      if (chatInput.length() > 0) {
        String text = (new StringBuffer().append("").append(chatInput.charAt(chatInput.length() - 1))).toString();
        byte[] buf = new byte[text.length()];
        TextRenderer.encode(text, buf);
        inputWidth -= TextRenderer.measure(buf, 0, 1, (byte)0);
        chatInput = chatInput.substring(0, chatInput.length() - 1);
      }
      repaint();
      return;
    }
    if (menuIndex >= 0) {
      menuIndex = -1;
      repaint();
      return;
    }
    if (state == 6) {
      if (busy) {
        return;
      }
      busy = true;
      boolean allClosed = false;
      for (int i = 0; i < 4; i++) {
        if (seatChips[i] > 0 && i != owner.yourID) {
          allClosed = true;
          break;
        }
      }

      if (allClosed) {
        // BL (bỏ lượt)
        sendMessage("BL|" + owner.yourID);
        state = 4;
      }
      busy = false;
    }
  }

  /**
   * For each card flagged 3, it looks for any valid run of three or more starting at or before it.
   * The first flagged card with none makes the result false; with no flagged cards the result is
   * true.
   */
  private boolean allGroupsValid() {
    for (int i = 0; i < handSize; i++) {
      if (cardFlags[i] == 3) {
        boolean found = false;
        for (int j = 0; j <= i; j++) {
          for (int k = j + 2; k < handSize; k++) {
            if (isValidRun(handCards, j, k)) {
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
   * Left. On the friends panel it moves to the previous tab and opens compose for any tab except
   * 0, then carries on into the hand logic. A lowered card (state 2) travels with the cursor: it
   * swaps with its left neighbour, or from index 0 the whole hand rotates left so it lands last.
   * The cursor then moves left with wrap: in a 5-card hand, from 0 to 4.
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
        composeOpen = true;
      } else {
        composeOpen = false;
      }
    }
    if (seatOut[owner.yourID]) {
      return;
    }
    if (cardStates[cursorIndex] == 2) {
      if (cursorIndex > 0) {
        allGroupsValid();
        int tmp = handCards[cursorIndex];
        handCards[cursorIndex] = handCards[(cursorIndex + handSize - 1) % handSize];
        handCards[((cursorIndex + handSize) - 1) % handSize] = tmp;
        int tmpState = cardStates[cursorIndex];
        cardStates[cursorIndex] = cardStates[(cursorIndex + handSize - 1) % handSize];
        cardStates[(cursorIndex + handSize - 1) % handSize] = tmpState;
        int tmpFlag = cardFlags[cursorIndex];
        cardFlags[cursorIndex] = cardFlags[(cursorIndex + handSize - 1) % handSize];
        cardFlags[(cursorIndex + handSize - 1) % handSize] = tmpFlag;
      } else {
        // The rotation keeps the lowered card under the cursor after the wrap below; cardFlags
        // shifts with it, but its last slot keeps its old value.
        int tmp = handCards[0];
        int tmpState = cardStates[0];
        for (int i = 0; i < handSize - 1; i++) {
          handCards[i] = handCards[i + 1];
          cardStates[i] = cardStates[i + 1];
          cardFlags[i] = cardFlags[i + 1];
        }
        handCards[handSize - 1] = tmp;
        cardStates[handSize - 1] = tmpState;
      }
    }
    int size = handSize;
    if (handSize > 0) {
      cursorIndex = (cursorIndex + handSize - 1) % size;
      if (cursorIndex < 0) {
        cursorIndex = 0;
      }
    }
    repaint();
  }

  /**
   * Mirror of moveLeft. A lowered card swaps right, or from the last index the hand rotates right
   * so the card lands at 0, where its flag is reset to 0.
   */
  private void moveRight() {
    if (menuIndex >= 0) {
      return;
    }
    if (friendsOpen) {
      if (selectedUser < owner.sumUserSend) {
        selectedUser++;
      }
      // When the selected tab passes the last visible one, the scroll jumps so it becomes the
      // first visible tab.
      if (selectedUser >= userScroll + visibleUsers) {
        userScroll = selectedUser;
      }
      if (selectedUser > 0) {
        composeOpen = true;
      } else {
        composeOpen = false;
      }
    }
    if (seatOut[owner.yourID]) {
      return;
    }
    if (cardStates[cursorIndex] == 2) {
      if (cursorIndex < handSize - 1) {
        int tmp = handCards[cursorIndex];
        handCards[cursorIndex] = handCards[(cursorIndex + 1) % handSize];
        handCards[(cursorIndex + 1) % handSize] = tmp;
        int tmpState = cardStates[cursorIndex];
        cardStates[cursorIndex] = cardStates[(cursorIndex + 1) % handSize];
        cardStates[(cursorIndex + 1) % handSize] = tmpState;
        int tmpFlag = cardFlags[cursorIndex];
        cardFlags[cursorIndex] = cardFlags[(cursorIndex + 1) % handSize];
        cardFlags[(cursorIndex + 1) % handSize] = tmpFlag;
      } else {
        int tmp = handCards[handSize - 1];
        int tmpState = cardStates[handSize - 1];
        for (int i = handSize - 1; i > 0; i--) {
          handCards[i] = handCards[i - 1];
          cardStates[i] = cardStates[i - 1];
          cardFlags[i] = cardFlags[i - 1];
        }
        handCards[0] = tmp;
        cardStates[0] = tmpState;
        cardFlags[0] = 0;
      }
    }
    int size = handSize;
    if (handSize > 0) {
      cursorIndex = (cursorIndex + 1) % size;
      if (cursorIndex < 0) {
        cursorIndex = 0;
      }
    }
    repaint();
  }

  /**
   * Whether cards[from..to] form a group of three or more. Either all cards share one rank, or all
   * share one suit with rank indexes forming an unbroken range inside 0..12 with no wrap. At most
   * one card in the range may carry flag 3.
   */
  private boolean isValidRun(int[] cards, int from, int to) {
    int wildCount = 0;
    for (int i = from; i <= to; i++) {
      if (cardFlags[i] == 3) {
        wildCount++;
      }
    }
    if (wildCount > 1) {
      return false;
    }
    int count = to - from + 1;
    if (count < 3) {
      return false;
    }
    if (cards[from] % 13 == cards[to] % 13) {
      for (int i = from + 1; i < to; i++) {
        if (cards[from] % 13 != cards[i] % 13) {
          return false;
        }
      }
      return true;
    }
    boolean[] seen = new boolean[13];
    for (int i = 0; i < 13; i++) {
      seen[i] = false;
    }
    seen[cards[from] % 13] = true;
    for (int i = from + 1; i <= to; i++) {
      if (cards[i] / 13 != cards[from] / 13) {
        return false;
      }
      seen[cards[i] % 13] = true;
    }
    // Walks rank indexes upward, counting down once the first present rank is seen; a missing rank
    // before count reaches 0 fails. For ranks 4, 5, 6 the count goes 2, 1, 0 and the result is
    // true; ranks 4, 6, 7 fail at 5.
    boolean started = false;
    for (int i = 0; i < 13; i++) {
      if (seen[i]) {
        if (started == false) {
          started = true;
          if (--count == 0) {
            return true;
          }
        } else {
          count--;
        }
      } else if (started && count > 0) {
        return false;
      }
    }

    return true;
  }

  /**
   * Up. On the friends panel it scrolls the friend list or the message cursor; with the menu open
   * it flips between the two rows. On the hand it raises a card at rest (0 to 1), or ends a move
   * for a lowered card. Ending a move restores the snapshot if a flagged card lost its run,
   * returns the card to 0, and regroups the hand.
   */
  private void moveUp() {
    if (friendsOpen) {
      if (selectedUser == 0) {
        if (friendIndex > 0) {
          friendIndex--;
          if (friendIndex < friendTop) {
            friendTop = friendIndex;
          }
        }
      } else {
        if (msgPos[selectedUser - 1] > 0) {
          msgPos[selectedUser - 1]--;
          if (msgPos[selectedUser - 1] < msgTop[selectedUser - 1]) {
            msgTop[selectedUser - 1] = msgPos[selectedUser - 1];
          }
        }
      }
      repaint();
      return;
    }
    // With two rows, up and down both toggle between rows 0 and 1.
    if (menuIndex >= 0) {
      menuIndex = (menuIndex + 1) % 2;
      repaint();
      return;
    }
    if (seatOut[owner.yourID]) {
      return;
    }
    // A flagged card at rest cannot be raised.
    if (cardFlags[cursorIndex] == 3 && cardStates[cursorIndex] == 0) {
      return;
    }
    // The 0 to 1 step comes first, so a card just raised is not taken as lowered by the check
    // below in the same call.
    if (cardStates[cursorIndex] == 0) {
      cardStates[cursorIndex] = 1;
    }
    if (cardStates[cursorIndex] == 2) {
      if (!allGroupsValid()) {
        for (int i = 0; i < handSize; i++) {
          handCards[i] = savedHand[i];
          cardFlags[i] = savedFlags[i];
        }
      }
      cardStates[cursorIndex] = 0;
      int i = 0;
      groupCount = 0;
      for (int j = 0; j < handSize; j++) {
        cardGroups[j] = -1;
      }
      // split the hand into the longest valid runs from left to right
      while (i < handSize - 2) {
        int j = handSize - 1;
        while (j >= i + 2) {
          if (isValidRun(handCards, i, j)) {
            for (int k = i; k <= j; k++) {
              cardGroups[k] = groupCount;
            }
            groupCount++;
            i = j + 1;
            break;
          }
          j--;
          if (j < i + 2) {
            i++;
          }
        }
      }
      // Three groups move to state 11, where confirmAction sends them as HP.
      if (groupCount == 3) {
        state = 11;
      }
      repaint();
    }
    repaint();
  }

  /**
   * Down. It scrolls the panel lists or flips the menu. On the hand it lowers a card at rest into
   * move mode (state 2) after snapshotting hand and flags, or drops a raised card back to rest.
   * Flagged cards ignore it.
   */
  private void moveDown() {
    if (friendsOpen) {
      if (selectedUser == 0) {
        if (friendIndex < owner.sumFriends - 1) {
          friendIndex++;
          // friendTop only advances once friendIndex passes friendTop + friendRows.
          if (friendIndex > friendTop + friendRows) {
            friendTop++;
          }
        }
      } else {
        if (msgPos[selectedUser - 1] < owner.sumMessage[selectedUser - 1] - 1) {
          msgPos[selectedUser - 1]++;
          if (msgPos[selectedUser - 1] >= msgTop[selectedUser - 1] + visibleMsgRows) {
            msgTop[selectedUser - 1]++;
          }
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
    if (seatOut[owner.yourID]) {
      return;
    }
    if (cardFlags[cursorIndex] == 3) {
      return;
    }
    // The snapshot is taken before any move, so moveUp can put the whole hand back.
    if (cardStates[cursorIndex] == 0) {
      cardStates[cursorIndex] = 2;
      for (int i = 0; i < handSize; i++) {
        savedHand[i] = handCards[i];
        savedFlags[i] = cardFlags[i];
      }
    }
    if (cardStates[cursorIndex] == 1) {
      cardStates[cursorIndex] = 0;
    }
    repaint();
  }

  /**
   * Checks an 8-card play already sorted by rank and suit. Four consecutive pairs (raw rank
   * indexes r to r + 3) may lead. They may also beat a rank-1 single or pair, four of a kind, a
   * 6-card pair run, or a lower 8-card pair run, setting comboKind for each. Other 8-card plays
   * must be straights starting at rank index 2 to 6, which can only lead or beat another 8-card
   * straight. Failures set owner.notice.
   */
  private boolean validateSpecial(int[] cards, int count) {
    boolean isSpecial = false;
    if (cards[0] % 13 == cards[1] % 13 && cards[2] % 13 == cards[3] % 13 && cards[4] % 13 == cards[5] % 13
        && cards[6] % 13 == cards[7] % 13) {
      if (cards[0] % 13 + 1 != cards[2] % 13 || cards[0] % 13 + 2 != cards[4] % 13
          || cards[0] % 13 + 3 != cards[6] % 13) {
        owner.notice = "Quân bài đánh không hợp lệ..";
        return false;
      }
      isSpecial = true;
    }
    if (isSpecial == true) {
      if (tableKind == 0) {
        return true;
      }
      // A single rank-1 card on the table gives comboKind 11 for suit 3, down to 14 for suit 0.
      if (tableKind == 1) {
        if (removedTmp[0] % 13 == 1) {
          if ((removedTmp[0] / 13) == 3)
            comboKind = 11;
          if ((removedTmp[0] / 13) == 2)
            comboKind = 12;
          if ((removedTmp[0] / 13) == 1)
            comboKind = 13;
          if ((removedTmp[0] / 13) == 0)
            comboKind = 14;
          return true;
        } else {
          owner.notice = "Không cùng loại với quân trên bàn";
          return false;
        }
      }
      // A rank-1 pair on the table gives comboKind 4 to 9 depending on the suits of its two cards.
      if (tableKind == 2) {
        if (removedTmp[0] % 13 == 1 && removedTmp[1] % 13 == 1) {
          if ((removedTmp[1] / 13) == 3 && (removedTmp[0] / 13) == 2)
            comboKind = 4;
          if ((removedTmp[1] / 13) == 3 && (removedTmp[0] / 13) == 1)
            comboKind = 5;
          if ((removedTmp[1] / 13) == 3 && (removedTmp[0] / 13) == 0)
            comboKind = 6;
          if ((removedTmp[1] / 13) == 2 && (removedTmp[0] / 13) == 1)
            comboKind = 7;
          if ((removedTmp[1] / 13) == 2 && (removedTmp[0] / 13) == 0)
            comboKind = 8;
          if ((removedTmp[1] / 13) == 1 && (removedTmp[0] / 13) == 0)
            comboKind = 9;
          return true;
        } else {
          owner.notice = "Không cùng loại với quân trên bàn";
          return false;
        }
      }
      if (tableKind == 4) {
        if (removedTmp[0] % 13 == removedTmp[1] % 13 && removedTmp[0] % 13 == removedTmp[2] % 13
            && removedTmp[0] % 13 == removedTmp[3] % 13) {
          comboKind = 10;
          return true;
        } else {
          owner.notice = "Không cùng loại với quân trên bàn";
          return false;
        }
      }
      if (tableKind == 6) {
        // 3 doi thong
        if (removedTmp[0] % 13 == removedTmp[1] % 13) {
          comboKind = 15;
          return true;
        } else {
          owner.notice = "Không cùng loại với quân trên bàn";
          return false;
        }
      }
      // A leading rank-0 pair is moved to the end of both plays, so rank 0 counts above 12. Then
      // the top cards compare by rank index, and on equal ranks by suit.
      if (tableKind == 8) {
        // 4 doi thong
        if (removedTmp[0] % 13 == 0) {
          int tmp1 = removedTmp[0];
          int tmp2 = removedTmp[1];
          for (int i = 0; i < 6; i++) {
            removedTmp[i] = removedTmp[i + 2];
          }
          removedTmp[6] = tmp1;
          removedTmp[7] = tmp2;
        }
        if (cards[0] % 13 == 0) {
          int tmp1 = cards[0];
          int tmp2 = cards[1];
          for (int i = 0; i < 6; i++) {
            cards[i] = cards[i + 2];
          }
          cards[6] = tmp1;
          cards[7] = tmp2;
        }
        if (removedTmp[0] % 13 == removedTmp[1] % 13) {
          if (cards[7] % 13 > removedTmp[7] % 13) {
            comboKind = 16;
            return true;
          }
          if (cards[7] % 13 == removedTmp[7] % 13) {
            if (cards[7] / 13 > removedTmp[7] / 13) {
              comboKind = 16;
              return true;
            } else {
              owner.notice = "Nhỏ hơn quân trên bàn";
              return false;
            }
          } else {
            owner.notice = "Nhỏ hơn quân trên bàn";
            return false;
          }
        } else {
          owner.notice = "Không cùng loại với quân trên bàn";
          return false;
        }
      } else {
        owner.notice = "Không cùng loại với quân trên bàn";
        return false;
      }
    }
    // A non-pair 8-card play must start at rank index 2 to 6 and climb by one. A table play led by
    // rank 0 has that card rotated to the end.
    if (cards[0] % 13 <= 6 && cards[0] % 13 >= 2) {
      if (removedTmp[0] % 13 == 0) {
        int tmp = removedTmp[0];
        for (int i = 0; i < 7; i++) {
          removedTmp[i] = removedTmp[i + 1];
        }
        removedTmp[7] = tmp;
      }
      if (cards[0] % 13 == 0) {
        for (int i = 1; i < count; i++) {
          if (cards[i] % 13 != i + 5) {
            owner.notice = "Quân bài đánh không hợp lệ...";
            return false;
          }
        }
      } else {
        for (int i = 1; i < count; i++) {
          if (cards[i] % 13 != cards[0] % 13 + i) {
            owner.notice = "Quân bài đánh không hợp lệ....";
            return false;
          }
        }
      }

      if (tableKind == 0) {
        return true;
      } else {
        if (tableKind != 8) {
          owner.notice = "Không cùng loại với quân trên bàn";
          return false;
        } else {
          // Against eight cards, a straight can only beat a table play that is not made of pairs.
          if (removedTmp[0] % 13 == removedTmp[1] % 13) {
            owner.notice = "Không cùng loại với quân trên bàn";
            return false;
          }
          if (cards[0] % 13 == 0) {
            int tmp = cards[0];
            for (int i = 0; i < 7; i++) {
              cards[i] = cards[i + 1];
            }
            cards[7] = tmp;
          }
          if (cards[7] % 13 > removedTmp[7] % 13) {
            return true;
          }
          if (cards[7] % 13 == removedTmp[7] % 13 && cards[7] / 13 > removedTmp[7] / 13) {
            return true;
          }
          owner.notice = "Nhỏ hơn quân trên bàn";
          return false;
        }
      }
    }
    owner.notice = "Quân bài đánh không hợp lệ..";
    return false;
  }

  /**
   * General check for a straight of count cards sorted by rank and suit. It handles 7 or more
   * cards, and 8-card plays that fail validateSpecial. On failure it sets owner.notice and returns
   * false.
   */
  private boolean validatePlay(int[] cards, int count) {
    // A non-empty table requires a play of the same size.
    if (tableKind != count && tableKind > 0) {
      owner.notice = "Không cùng loại với quân trên bàn";
      return false;
    }
    // A straight led by rank 0 ends above 12. The second card must be above rank 2, and the
    // others, read from the end, must be 12, 11, 10 and so on; for 7 cards that is 0, 7, 8, 9, 10,
    // 11, 12.
    if (cards[0] % 13 == 0) {
      if (cards[1] % 13 <= 2) {
        owner.notice = "Quân bài đánh không hợp lệ";
        return false;
      }
      for (int i = count - 1, j = 0; i > 0; i--, j++) {
        if (cards[i] % 13 != 12 - j) {
          owner.notice = "Quân bài đánh không hợp lệ";
          return false;
        }
      }

    } else {
      // Otherwise the lowest rank is 2 or more and each next card is one higher; 3, 4, 5, 6, 7, 8,
      // 9 passes for 7 cards.
      if (cards[0] % 13 < 2) {
        owner.notice = "Quân bài đánh không hợp lệ";
        return false;
      }
      for (int i = 1; i < count; i++) {
        if ((cards[0] - 1 + 13) % 13 + i != (cards[i] - 1 + 13) % 13) {
          owner.notice = "Quân bài đánh không hợp lệ";
          return false;
        }
      }

    }
    if (tableKind == 0) {
      return true;
    }
    // Moves a high card of rank index 0 to the end of the play.
    if (removedTmp[0] % 13 == 0) {
      int tmp = removedTmp[0];
      for (int i = 0; i < count - 1; i++) {
        removedTmp[i] = removedTmp[i + 1];
      }
      removedTmp[count - 1] = tmp;
    }
    // cards gets the same rotation; both arrays change in place.
    if (cards[0] % 13 == 0) {
      int tmp = cards[0];
      for (int i = 0; i < count - 1; i++) {
        cards[i] = cards[i + 1];
      }
      cards[count - 1] = tmp;
    }
    // Compares the ranks of the lowest cards, then the suits of the highest cards.
    if (removedTmp[0] % 13 < cards[0] % 13) {
      return true;
    }
    if (removedTmp[0] % 13 == cards[0] % 13 && removedTmp[count - 1] / 13 < cards[count - 1] / 13) {
      return true;
    }
    owner.notice = "Nhỏ hơn quân trên bàn";
    return false;
  }

  /**
   * Center key in state 6. It gathers the raised cards and checks them against the table by card
   * count. On success it sends DB2|yourID|pendingSeat|comboKind|cards and waits in state 18. The
   * hand is left unchanged here; the DB2 branch in run() removes the cards when a DB2 for the
   * local seat is applied. A play that empties the hand also sends FN2 (more than two seats
   * active) or FN3.
   */
  private void submitPlay() {
    int[] selected = new int[13];
    int count = 0;
    // cursorIndex ends on the last raised card.
    for (int i = 0; i < handSize; i++) {
      if (cardStates[i] == 1) {
        selected[count] = i;
        count++;
        cursorIndex = i;
      }
    }

    // The selected indexes are sorted by the cards they point to, rank index first, then suit.
    for (int i = 0; i < count - 1; i++) {
      for (int j = i + 1; j < count; j++) {
        if (handCards[selected[i]] % 13 > handCards[selected[j]] % 13) {
          int tmp = selected[i];
          selected[i] = selected[j];
          selected[j] = tmp;
        } else if (handCards[selected[i]] % 13 == handCards[selected[j]] % 13
            && handCards[selected[i]] / 13 > handCards[selected[j]] / 13) {
          int tmp = selected[i];
          selected[i] = selected[j];
          selected[j] = tmp;
        }
      }

    }

    if (count > 0) {
      comboKind = -1;
      int nSelected = count;
      int[] selectedIndices = selected;
      boolean ok = false;
      int[] sorted = new int[13];
      int hasHigh = 0;
      int hasCard = 0;
      for (int k = 0; k < nSelected; k++) {
        sorted[k] = handCards[selectedIndices[k]];
        if (sorted[k] == 2) {
          hasHigh = 1;
        }
      }

      for (int i = 0; i < handSize; i++) {
        if (handCards[i] == 2) {
          hasCard = 1;
          break;
        }
      }

      // Before any play has happened, a hand holding card value 2 must include it; otherwise only
      // the notice is set and nothing is sent.
      if (hasHigh == 0 && hasCard == 1 && !hasPlayed) {
        owner.notice = "Bạn phải đánh quân bài có chứa 3 bích";
      } else {
        for (int i = 0; i < nSelected - 1; i++) {
          for (int j = i + 1; j < nSelected; j++) {
            if (sorted[i] % 13 > sorted[j] % 13) {
              int tmp = sorted[i];
              sorted[i] = sorted[j];
              sorted[j] = tmp;
            } else if (sorted[i] % 13 == sorted[j] % 13 && sorted[i] / 13 > sorted[j] / 13) {
              int tmp = sorted[i];
              sorted[i] = sorted[j];
              sorted[j] = tmp;
            }
          }

        }

        // Beating uses the order (x - 2 + 13) % 13 on rank indexes: 2 maps to 0 (lowest), 12 to
        // 10, 0 to 11 and 1 to 12 (highest).
        switch (nSelected) {
          case 1: // single card
            if (tableKind == 0) {
              ok = true;
            } else if (nSelected != tableKind) {
              owner.notice = "Không cùng loại với quân trên bàn";
            } else if (sorted[0] % 13 == 1) {
              if (removedTmp[0] % 13 != 1) {
                ok = true;
              } else if (removedTmp[0] / 13 < sorted[0] / 13) {
                ok = true;
              } else {
                owner.notice = "Nhỏ hơn quân trên bàn";
              }
            } else {
              if (((removedTmp[0] - 2 + 13) % 13) > ((sorted[0] - 2 + 13) % 13)) {
                owner.notice = "Nhỏ hơn quân trên bàn";
              } else if (((removedTmp[0] - 2 + 13) % 13) < ((sorted[0] - 2 + 13) % 13)) {
                ok = true;
              } else {
                // With equal ranks, (x - 2 + 13) / 13 differs only by suit. So card 16 (suit 1,
                // rank 3) beats card 3 (suit 0, rank 3), since 27 / 13 = 2 > 14 / 13 = 1.
                if (((removedTmp[0] - 2 + 13)) / 13 >= ((sorted[0] - 2 + 13)) / 13) {
                  owner.notice = "Nhỏ hơn quân trên bàn";
                } else {
                  ok = true;
                }
              }
            }
            break;
          // A pair needs equal ranks; against a table pair it compares by rank order, then by the
          // suit of the higher card.
          case 2: // pair
            if (sorted[0] % 13 != sorted[1] % 13) {
              owner.notice = "Hai quân bài không cùng loại";
            } else if (tableKind == 0) {
              ok = true;
            } else if (nSelected != tableKind) {
              owner.notice = "Không cùng loại với quân trên bàn";
            } else if (removedTmp[0] % 13 == 1) {
              if (sorted[0] % 13 != 1) {
                owner.notice = "Nhỏ hơn quân trên bàn";
              } else if (sorted[1] / 13 <= removedTmp[1] / 13) {
                owner.notice = "Nhỏ hơn quân trên bàn";
              } else {
                ok = true;
              }
            } else {
              if (sorted[0] % 13 == 1) {
                ok = true;
              } else {
                if (((sorted[0] - 2 + 13) % 13) < ((removedTmp[0] - 2 + 13) % 13)) {
                  owner.notice = "Nhỏ hơn quân trên bàn";
                } else if (((sorted[0] - 2 + 13) % 13) == ((removedTmp[0] - 2 + 13) % 13)) {
                  if (((sorted[1] - 2 + 13)) / 13 < ((removedTmp[1] - 2 + 13)) / 13) {
                    owner.notice = "Nhỏ hơn quân trên bàn";
                  } else {
                    ok = true;
                  }
                } else {
                  ok = true;
                }
              }
            }
            break;
          // Three cards: a triple, a run of three consecutive rank indexes, or 0, 11, 12 with rank
          // 0 above 12. The runs 1-2-3 and 0-1-2 are refused.
          case 3: { // group of 3
            boolean isThree = sorted[0] % 13 == sorted[1] % 13 && sorted[1] % 13 == sorted[2] % 13;
            if (sorted[0] % 13 == 1 && sorted[1] % 13 == 2 && sorted[2] % 13 == 3) {
              owner.notice = "Quân bài đánh không hợp lệ";
            } else if (sorted[0] % 13 == 0 && sorted[1] % 13 == 1 && sorted[2] % 13 == 2) {
              owner.notice = "Quân bài đánh không hợp lệ";
            } else {
              if (sorted[0] % 13 + 1 == sorted[1] % 13 && sorted[1] % 13 + 1 == sorted[2] % 13) {
                isThree = true;
              }
              if (sorted[0] % 13 == 0 && sorted[1] % 13 == 11 && sorted[2] % 13 == 12) {
                isThree = true;
              }
              if (!isThree) {
                owner.notice = "Quân bài không hợp lệ";
              } else {
                if (tableKind == 0) {
                  ok = true;
                } else {
                  if (tableKind == nSelected) {
                    // A triple only beats a triple of higher rank order, and a run only beats a
                    // run.
                    if (removedTmp[0] % 13 == removedTmp[1] % 13) {
                      if (sorted[0] % 13 == sorted[1] % 13) {
                        if (((sorted[0] - 2 + 13) % 13) > ((removedTmp[0] - 2 + 13) % 13)) {
                          ok = true;
                        } else {
                          owner.notice = "Không cùng loại với quân trên bàn";
                        }
                      } else {
                        owner.notice = "Không cùng loại với quân trên bàn";
                      }
                    } else if (sorted[0] % 13 != sorted[1] % 13) {
                      // Runs led by rank 0 are rotated so that card goes last. Then (x + 12) % 13
                      // compares the low cards, and equal lows fall back to the top card's suit.
                      // Run 11, 12, 0 has its low 11 mapped to 10, which beats 10, 11, 12, whose
                      // low maps to 9.
                      if (removedTmp[0] % 13 == 0) {
                        int tmp = removedTmp[0];
                        removedTmp[0] = removedTmp[1];
                        removedTmp[1] = removedTmp[2];
                        removedTmp[2] = tmp;
                      }

                      if (sorted[0] % 13 == 0) {
                        int tmp = sorted[0];
                        sorted[0] = sorted[1];
                        sorted[1] = sorted[2];
                        sorted[2] = tmp;
                      }

                      if (((sorted[0] + 12) % 13) > ((removedTmp[0] + 12) % 13)) {
                        ok = true;
                      } else if (sorted[0] % 13 == removedTmp[0] % 13) {
                        if ((sorted[2] / 13) > (removedTmp[2] / 13)) {
                          ok = true;
                        } else {
                          owner.notice = "Nhỏ hơn quân trên bàn";
                        }
                      } else {
                        owner.notice = "Nhỏ hơn quân trên bàn";
                      }
                    } else {
                      owner.notice = "Không cùng loại với quân trên bàn";
                    }
                  } else {
                    owner.notice = "Không cùng loại với quân trên bàn";
                  }
                }
              }
            }

            break;
          }
          // Four cards: four of a kind, the run 0, 10, 11, 12, or four consecutive ranks.
          case 4: {
            boolean isGroup4 = sorted[0] % 13 == sorted[1] % 13 && sorted[0] % 13 == sorted[2] % 13
                && sorted[0] % 13 == sorted[3] % 13;
            if (sorted[0] % 13 == 0 && sorted[1] % 13 == 10 && sorted[2] % 13 == 11 && sorted[3] % 13 == 12) {
              isGroup4 = true;
            }
            boolean badRun = false;
            // Four consecutive ranks are refused when the top rank index is 1 to 4.
            if (sorted[0] % 13 + 1 == sorted[1] % 13 && sorted[1] % 13 + 1 == sorted[2] % 13
                && sorted[2] % 13 + 1 == sorted[3] % 13) {
              if (sorted[3] % 13 < 5 && sorted[3] % 13 > 0) {
                owner.notice = "Quân bài đánh không hợp lệ";
                badRun = true;
              } else {
                isGroup4 = true;
              }
            }
            if (badRun) {
              break;
            }
            if (!isGroup4) {
              owner.notice = "Quân bài đánh không hợp lệ";
            } else {
              if (tableKind == 0) {
                ok = true;
              } else if (tableKind == 1 || tableKind == 2) {
                if (removedTmp[0] % 13 == 1) {
                  if (sorted[0] % 13 == sorted[1] % 13) {
                    if (tableKind == 1) {
                      if (removedTmp[0] / 13 == 3)
                        comboKind = 0;
                      if (removedTmp[0] / 13 == 2)
                        comboKind = 1;
                      if (removedTmp[0] / 13 == 1)
                        comboKind = 2;
                      if (removedTmp[0] / 13 == 0)
                        comboKind = 3;
                    }
                    if (tableKind == 2) {
                      if ((removedTmp[1] / 13) == 3 && (removedTmp[0] / 13) == 2)
                        comboKind = 4;
                      if ((removedTmp[1] / 13) == 3 && (removedTmp[0] / 13) == 1)
                        comboKind = 5;
                      if ((removedTmp[1] / 13) == 3 && (removedTmp[0] / 13) == 0)
                        comboKind = 6;
                      if ((removedTmp[1] / 13) == 2 && (removedTmp[0] / 13) == 1)
                        comboKind = 7;
                      if ((removedTmp[1] / 13) == 2 && (removedTmp[0] / 13) == 0)
                        comboKind = 8;
                      if ((removedTmp[1] / 13) == 1 && (removedTmp[0] / 13) == 0)
                        comboKind = 9;
                    }
                    ok = true;
                  } else {
                    owner.notice = "Không cùng loại với quân trên bàn";
                  }
                } else {
                  owner.notice = "Không cùng loại với quân trên bàn";
                }
              } else if (tableKind == 4) {
                if (removedTmp[0] % 13 == removedTmp[1] % 13) {
                  if (sorted[0] % 13 != sorted[1] % 13) {
                    owner.notice = "Quân bài không hợp lệ";
                  } else {
                    if (((sorted[0] - 2 + 13) % 13) > ((removedTmp[0] - 2 + 13) % 13)) {
                      comboKind = 10;
                      ok = true;
                    } else {
                      owner.notice = "Nhỏ hơn quân trên bàn";
                    }
                  }
                } else if (sorted[0] % 13 == sorted[1] % 13) {
                  owner.notice = "Không cùng loại với quân trên bàn";
                } else {
                  if (removedTmp[0] % 13 == 0) {
                    int tmp = removedTmp[0];
                    for (int i = 0; i < 3; i++) {
                      removedTmp[i] = removedTmp[i + 1];
                    }
                    removedTmp[3] = tmp;
                  }

                  if (sorted[0] % 13 == 0) {
                    int tmp = sorted[0];
                    sorted[0] = sorted[1];
                    sorted[1] = sorted[2];
                    sorted[2] = sorted[3];
                    sorted[3] = tmp;
                  }

                  if ((sorted[0] % 13) < (removedTmp[0] % 13)) {
                    owner.notice = "Nhỏ hơn quân trên bàn";
                  } else if ((sorted[0] % 13) == (removedTmp[0] % 13)) {
                    if ((sorted[3]) / 13 < (removedTmp[3]) / 13) {
                      owner.notice = "Nhỏ hơn quân trên bàn";
                    } else {
                      ok = true;
                    }
                  } else {
                    ok = true;
                  }
                }
              } else {
                owner.notice = "Quân bài đánh không hợp lệ";
              }
            }
            break;
          }
          // Five-card straights are refused when the top rank index is 1 to 5; 0 with 9 to 12 also
          // counts. Against another straight, rank 0 is rotated to the end, then the low rank is
          // compared, then the top suit.
          case 5: { // Sanh
            boolean stage1 = false;
            if (sorted[4] % 13 < 6 && sorted[4] % 13 > 0) {
              owner.notice = "Quân bài đánh không hợp lệ";
            } else {
              if (sorted[0] % 13 == 0 && sorted[4] % 13 == 12 && sorted[3] % 13 == 11 && sorted[2] % 13 == 10
                  && sorted[1] % 13 == 9) {
                stage1 = true;
              }
              if (sorted[0] % 13 + 1 == sorted[1] % 13 && sorted[1] % 13 + 1 == sorted[2] % 13
                  && sorted[2] % 13 + 1 == sorted[3] % 13 && sorted[3] % 13 + 1 == sorted[4] % 13) {
                stage1 = true;
              }
              if (stage1 == false) {
                owner.notice = "Quân bài đánh không hợp lệ";
              } else {
                if (tableKind == 0) {
                  ok = true;
                } else if (tableKind != nSelected) {
                  owner.notice = "Không cùng loại với quân trên bàn";
                } else {
                  if (removedTmp[0] % 13 == 0) {
                    int tmp = removedTmp[0];
                    for (int i = 0; i < 4; i++) {
                      removedTmp[i] = removedTmp[i + 1];
                    }
                    removedTmp[4] = tmp;
                  }
                  if (sorted[0] % 13 == 0) {
                    int tmp = sorted[0];
                    for (int i = 0; i < 4; i++) {
                      sorted[i] = sorted[i + 1];
                    }
                    sorted[4] = tmp;
                  }
                  if (sorted[0] % 13 < removedTmp[0] % 13) {
                    owner.notice = "Nhỏ hơn quân trên bàn";
                  } else if (sorted[0] % 13 == removedTmp[0] % 13) {
                    if (sorted[4] / 13 < removedTmp[4] / 13) {
                      owner.notice = "Nhỏ hơn quân trên bàn";
                    } else {
                      ok = true;
                    }
                  } else {
                    ok = true;
                  }
                }
              }
            }
            break;
          }
          // Six cards: a straight of six, or three consecutive pairs, each also allowed with rank
          // 0 above 12 (0 with 8..12, or pairs of 0, 11, 12).
          case 6: {
            // 1 = straight of six, 2 = three consecutive pairs
            int kind = 0;
            if (sorted[0] % 13 == 0 && sorted[1] % 13 == 8 && sorted[2] % 13 == 9 && sorted[3] % 13 == 10
                && sorted[4] % 13 == 11 && sorted[5] % 13 == 12) {
              kind = 1;
            }
            if (sorted[0] % 13 + 1 == sorted[1] % 13 && sorted[1] % 13 + 1 == sorted[2] % 13
                && sorted[2] % 13 + 1 == sorted[3] % 13 && sorted[3] % 13 + 1 == sorted[4] % 13
                && sorted[4] % 13 + 1 == sorted[5] % 13) {
              kind = 1;
            }
            // The pair form requires the last pair not to be rank 1; sorted[0], [2] and [4] are
            // printed to the console.
            if (sorted[4] % 13 != 1 && sorted[0] % 13 == sorted[1] % 13 && sorted[2] % 13 == sorted[3] % 13
                && sorted[4] % 13 == sorted[5] % 13) {
              System.out.println("Card check: " + sorted[0] + " " + sorted[2] + " " + sorted[4]);
              if (sorted[0] % 13 == 0 && sorted[2] % 13 == 11 && sorted[4] % 13 == 12) {
                kind = 2;
              }
              if (sorted[0] % 13 + 1 == sorted[2] % 13 && sorted[2] % 13 + 1 == sorted[4] % 13) {
                kind = 2;
              }
            }
            if (kind == 0) {
              owner.notice = "Quân bài đánh không hợp lệ";
            } else if (tableKind == 0) {
              ok = true;
            } else if (tableKind == 1) {
              if (removedTmp[0] % 13 == 1 && kind != 1) {
                if (removedTmp[0] / 13 == 3)
                  comboKind = 11;
                if (removedTmp[0] / 13 == 2)
                  comboKind = 12;
                if (removedTmp[0] / 13 == 1)
                  comboKind = 13;
                if (removedTmp[0] / 13 == 0)
                  comboKind = 14;
                ok = true;
              } else {
                owner.notice = "Không cùng loại với quân trên bàn";
              }
            } else if (tableKind == 6) {
              if (removedTmp[0] % 13 != removedTmp[1] % 13) {
                if (kind != 1) {
                  owner.notice = "Không cùng loại với quân trên bàn";
                } else {
                  if (removedTmp[0] % 13 == 0) {
                    int tmp = removedTmp[0];
                    for (int i = 0; i < 5; i++) {
                      removedTmp[i] = removedTmp[i + 1];
                    }
                    removedTmp[5] = tmp;
                  }

                  if (sorted[0] % 13 == 0) {
                    int tmp = sorted[0];
                    for (int i = 0; i < 5; i++) {
                      sorted[i] = sorted[i + 1];
                    }
                    sorted[5] = tmp;
                  }

                  if (sorted[0] % 13 > removedTmp[0] % 13) {
                    ok = true;
                  } else if (sorted[0] % 13 == removedTmp[0] % 13 && sorted[5] / 13 > removedTmp[5] / 13) {
                    ok = true;
                  } else {
                    owner.notice = "Nhỏ hơn quân trên bàn";
                  }
                }
              } else {
                if (removedTmp[0] % 13 == 0) {
                  int tmp = removedTmp[0];
                  int tmp2 = removedTmp[1];
                  for (int i = 0; i < 4; i++) {
                    removedTmp[i] = removedTmp[i + 2];
                  }
                  removedTmp[4] = tmp;
                  removedTmp[5] = tmp2;
                }

                if (sorted[0] % 13 == 0) {
                  int tmp = sorted[0];
                  int tmp2 = sorted[1];
                  for (int i = 0; i < 4; i++) {
                    sorted[i] = sorted[i + 2];
                  }
                  sorted[4] = tmp;
                  sorted[5] = tmp2;
                }

                if (kind != 2) {
                  owner.notice = "Không cùng loại với quân trên bàn";
                } else if (((sorted[5] + 12) % 13) > ((removedTmp[5] + 12) % 13)) {
                  comboKind = 15;
                  ok = true;
                } else if (((sorted[5] + 12) % 13) == ((removedTmp[5] + 12) % 13)
                    && (sorted[5] / 13) > (removedTmp[5] / 13)) {
                  ok = true;
                } else {
                  owner.notice = "Nhỏ hơn quân trên bàn";
                }
              }
            } else {
              owner.notice = "Quân bài đánh không hợp lệ";
            }

            break;
          }
          // Eight cards try the pair-run rules first and fall back to the straight rules.
          case 8: // 4 doi thong
            if (validateSpecial(sorted, nSelected)) {
              ok = true;
              break;
            }
            ok = validatePlay(sorted, nSelected);
            break;
          // Seven cards and nine or more only have the straight rules.
          default:
            ok = validatePlay(sorted, nSelected);
            break;
        }
      }

      // comboKind goes into the message as is, -1 for an ordinary play.
      if (ok) {
        String msg;
        if (comboKind >= 0) {
          msg = "DB2|" + owner.yourID + "|" + pendingSeat + "|" + comboKind;
        } else {
          msg = "DB2|" + owner.yourID + "|" + pendingSeat + "|" + comboKind;
        }

        for (int i = 0; i < nSelected; i++) {
          msg = msg + "|" + handCards[selectedIndices[i]];
        }

        sendMessage(msg);
        // handSize still counts the played cards here, so a result of 0 means this play empties
        // the hand.
        if (handSize - nSelected <= 0) {
          if (activeSeats > 2) {
            sendMessage("FN2|" + finishedCount + "|" + totalSeats + "|" + owner.yourID);
          } else {
            sendMessage("FN3|" + finishedCount + "|" + totalSeats + "|" + owner.yourID);
          }
        }
        pendingIndex = cursorIndex;
        state = 18;
      }
    } else {
      owner.notice = "Nâng ít nhất một quân bài để đánh";
      repaint();
    }
  }

  /**
   * Removes slot index from the hand and its three parallel arrays by shifting later slots left.
   * handSize is cut first, so the loop copies slots index + 1 through the old last one, and the
   * old last slots keep their values.
   */
  private void removeCard(int index) {
    handSize--;
    for (int i = index; i < handSize; i++) {
      handCards[i] = handCards[i + 1];
      cardStates[i] = cardStates[i + 1];
      cardFlags[i] = cardFlags[i + 1];
      cardGroups[i] = cardGroups[i + 1];
    }

  }

  /**
   * Center key. In order: dismiss a notice (logging in again on the connection error); act in the
   * friends panel; send typed chat; leave a result screen; run the chosen menu row; submit a play
   * in state 6; or send laid-down groups in state 11.
   */
  private void confirmAction() {
    keypadOpen = false;
    if (owner.notice.length() > 0) {
      if (owner.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
        stopped = true;
        timer.cancel();
        owner.Login();
      }
      owner.notice = "";
      repaint();
      return;
    }
    if (friendsOpen) {
      if (composeOpen) {
        // A message to any user except 'admin' is stored locally with a leading '|', which
        // drawFriendsPanel shows in its own colour, and sent as SMS|user|text.
        if (selectedUser > 0 && owner.userSend[selectedUser - 1].compareTo("admin") != 0) {
          if (chatInput.length() > 0) {
            owner.message[selectedUser - 1][owner.sumMessage[selectedUser - 1]] = (new StringBuffer().append("|").append(chatInput)).toString();
            owner.sumMessage[selectedUser - 1]++;
            sendMessage("SMS|" + owner.userSend[selectedUser - 1] + "|" + chatInput);
          }
        }
      }
      // On the friend list, confirm opens the highlighted friend's conversation, reusing the
      // existing tab for that name or appending a new one.
      if (selectedUser == 0) {
        if (owner.sumFriends == 0) {
          return;
        }
        boolean found = false;
        for (int i = 0; i < owner.sumUserSend; i++) {
          if (owner.listFriends[friendIndex].compareTo(owner.userSend[i]) == 0) {
            found = true;
            selectedUser = i + 1;
            break;
          }
        }

        if (!found) {
          owner.userSend[owner.sumUserSend] = owner.listFriends[friendIndex];
          owner.sumUserSend++;
          selectedUser = owner.sumUserSend;
          msgPos[selectedUser - 1] = 0;
        }
        composeOpen = true;
      }
      chatInput = "";
      inputWidth = 0;
      repaint();
      return;
    }
    if (chatInput.length() > 0) {
      if (busy) {
        return;
      }
      busy = true;
      sendMessage("CHAT|" + chatInput);
      seatBubble[owner.yourID] = chatInput;
      bubbleTimers[owner.yourID] = 0;
      chatInput = "";
      inputWidth = 0;
      busy = false;
      repaint();
      return;
    }
    if (owner.notice.length() > 0) {
      if (owner.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
        stopped = true;
        timer.cancel();
        owner.Login();
      }
      owner.notice = "";
      busy = false;
      repaint();
      return;
    }
    // Leaving a result screen stops the loop and timer, then sends CT|seat for the seat with the
    // lowest seatFinished value, up to 10. With ties the later seat wins because of <=, and seat 0
    // is sent if none qualifies.
    if ((state == 14 || state == 10) && !busy) {
      busy = true;
      timer.cancel();
      stopped = true;
      int minValue = 10;
      int minSeat = 0;
      for (int i = 0; i < 4; i++) {
        if (seatMap[i] >= 0 && seatFinished[i] >= 0 && seatFinished[i] <= minValue) {
          minSeat = i;
          minValue = seatFinished[i];
        }
      }

      if (state == 16 || state == 17) {
        minSeat = turnSeat;
      }
      sendMessage("CT|" + minSeat);
      owner.playRoom();
      busy = false;
    }
    if (menuIndex >= 0) {
      switch (menuIndex) {
        // Leave the table: the pending command and the owner's queue are dropped before RRO is
        // sent, and state 2 shows the wait box.
        case 0:
          if (busy)
            break;
          busy = true;
          owner.checkdata.command = "";
          owner._queue.removeAllElements();
          sendMessage("RRO|");
          state = 2;
          busy = false;
          return;

        // Requests the friend list; the LF branch in run() opens the panel when the reply arrives.
        case 1:
          if (busy)
            break;
          busy = true;
          menuIndex = -1;
          owner.totalMessage = 0;
          sendMessage("LF|");
          repaint();
          busy = false;
          break;

        default:
          break;
      }
      return;
    }
    if (state == 6) {
      submitPlay();
    }
    if (state == 11) {
      if (busy) {
        return;
      }
      busy = true;
      String msg = "HP|" + owner.yourID + "|";
      // The message is HP|yourID| followed by the earlier tiles (after the first send) and every
      // grouped card, each ending with '|'. State 12 waits for the reply.
      if (hpSent) {
        for (int i = 0; i < seatTileCount[owner.yourID]; i++) {
          msg = msg + seatTiles[owner.yourID][i] + "|";
        }
      }
      for (int i = 0; i < handSize; i++) {
        if (cardGroups[i] >= 0) {
          msg = msg + handCards[i] + "|";
        }
      }
      sendMessage(msg);
      state = 12;
      hpSent = true;
      busy = false;
    }
  }

  /**
   * A strict inside test that also drops the last pixel row and column: for left 0 and width 50,
   * only x = 1..48 hit.
   */
  private static boolean inRect(int x, int y, int left, int top, int width, int height) {
    if (x > left && x < left + width - 1 && y > top && y < top + height - 1) {
      return true;
    }
    return false;
  }

  /**
   * Touch handling in order: menu rows, keypad keys, the keyboard icon, then the three 50 px
   * soft-key areas of the bottom bar (left menu, right back, centre confirm). A press anywhere
   * else is stored for pointerReleased to read as a swipe.
   */
  @Override protected final void pointerPressed(int x, int y) {
    super.pointerPressed(x, y);
    if (menuIndex >= 0) {
      for (int i = 0; i < menuRowCount; i++) {
        if (inRect(x, y, 0, screenHeight - 20 - menuRowCount * 20 + i * 20, 110, 20)) {
          menuIndex = i;
          confirmAction();
          return;
        }
      }

    }
    if (keypadOpen) {
      for (int row = 0; row < 3; row++) {
        for (int col = 0; col < 4; col++) {
          if (inRect(x, y, screenWidth / 2 - 120 + col * 60, screenHeight - keyboardY - 90 + row * 30, 60, 30)) {
            int index = (row << 2) + col;
            // Keypad positions become the Canvas key codes KEY_NUM1..KEY_NUM9 (49-57) and KEY_NUM0
            // (48), so tapped text goes through keyPressed like hardware keys.
            switch (index) {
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
                keypadOpen = false;
                break;

              case 11:
                onBack();
                break;
            }
            repaint();
            return;
          }
        }

      }

    }
    int y1 = 20;
    // Same rectangle where paint draws the keyboard icon.
    if (inRect(x, y, 5, y1, keyboardIcon.getWidth(), keyboardIcon.getHeight())) {
      keypadOpen = !keypadOpen;
      repaint();
      return;
    }
    if (inRect(x, y, 0, screenHeight - 20, 50, 20)) {
      toggleMenu();
      return;
    }
    if (inRect(x, y, screenWidth - 50, screenHeight - 20, 50, 20)) {
      onBack();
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
   * Turns a press and release into one move along the larger axis: right or left by x, down or up
   * by y. Press (100, 100) and release (130, 110): the horizontal 30 beats the vertical 10, so
   * moveRight runs. A release at the press point moves nothing.
   */
  @Override protected final void pointerReleased(int x, int y) {
    super.pointerReleased(x, y);
    if (pressing) {
      pressing = false;
      int dist;
      int dir;
      if (x > pressX) {
        dist = x - pressX;
        dir = 0;
      } else {
        dist = pressX - x;
        dir = 1;
      }
      if (y > pressY) {
        if (y - pressY > dist) {
          dist = pressY;
          dir = 2;
        }
      } else if (pressY - y > dist) {
        dist = pressY - y;
        dir = 3;
      }
      if (dist > 0) {
        switch (dir) {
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
        }
      }
      repaint();
      return;
    }
  }

  /**
   * Negative codes drive the cursor and soft keys: -1 up, -2 down, -3 left, -4 right, -5 or 10
   * confirm, -6 left soft key, -7 right soft key. Every other code is text input through
   * Choibai.textBox.
   */
  protected final void keyPressed(int key) {
    switch (key) {
      case -1:
        moveUp();
        return;
      case -2:
        moveDown();
        return;
      case -3:
        moveLeft();
        return;
      case -4:
        moveRight();
        return;
      case -5:
      case 10:
        confirmAction();
        return;
      case -6:
        toggleMenu();
        return;
      case -7:
        onBack();
        return;
      default:
        // Input stops only once chatInput is over 30 characters, so it can reach 31.
        if (chatInput.length() > 30) {
          return;
        }
        // After handleKey, a pendingChar other than '|' appends currentChar as a new character,
        // and inputWidth grows by its measured width so the caret follows.
        Choibai.textBox.handleKey(key);
        if (Choibai.textBox.pendingChar != '|') {
          chatInput = (new StringBuffer().append(chatInput).append(Choibai.textBox.currentChar)).toString();
          String text = (new StringBuffer().append("").append(Choibai.textBox.currentChar)).toString();
          byte[] buf = new byte[text.length()];
          TextRenderer.encode(text, buf);
          inputWidth += TextRenderer.measure(buf, 0, 1, (byte)0);
        } else if (Choibai.textBox.currentChar != '|') {
          // the same key was pressed again: replace the last character
          if (chatInput.length() > 0) {
            String text = (new StringBuffer().append("").append(chatInput.substring(chatInput.length() - 1))).toString();
            byte[] buf = new byte[text.length()];
            TextRenderer.encode(text, buf);
            inputWidth -= TextRenderer.measure(buf, 0, 1, (byte)0);
            chatInput = chatInput.substring(0, chatInput.length() - 1);
          }
          chatInput = (new StringBuffer().append(chatInput).append(Choibai.textBox.currentChar)).toString();
          String text = (new StringBuffer().append("").append(Choibai.textBox.currentChar)).toString();
          byte[] buf = new byte[text.length()];
          TextRenderer.encode(text, buf);
          inputWidth += TextRenderer.measure(buf, 0, 1, (byte)0);
        }
        // pendingChar is reset to '|' after every key, and the checks above compare against that
        // value on the next key.
        Choibai.textBox.pendingChar = '|';
        repaint();
        return;
    }
  }

  /**
   * Each call flips bobOffset between 0 and -5 for the cursor marker, and advances blinkCount for
   * the turn name blink and idleTicks for the countdown.
   */
  public final void onTick() {
    if (bobOffset == -5) {
      bobOffset = 0;
    } else {
      bobOffset = -5;
    }
    blinkCount++;
    idleTicks++;
    // At 40 idle ticks in state 6, onBack is called to pass. If typed text, the menu or the friend
    // list is open, onBack handles that instead. Because idleTicks is not reset here, it fires
    // again on every later tick until the state changes.
    if (idleTicks >= 40 && state == 6) {
      onBack();
    }
    repaint();
  }

}
