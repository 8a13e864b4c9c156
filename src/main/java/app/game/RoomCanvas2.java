/*
 * Runs one card table on a MIDP Canvas. A worker loop in run polls the shared game.checkdata
 * record every 50 ms, applies each server command to the table fields and clears its command
 * string, then steps the running animation; key presses drive a two-item menu, a friend message
 * panel, chat entry and card selection; paint redraws everything from the same fields. Server seat
 * numbers become screen sides through seatOf, with side 0 at the bottom for the local player and
 * 1, 2 and 3 at the right, top and left. A play is checked in playCards and sent as a DB2 command,
 * and the hand shrinks and the cards reach the table only when a DB2 record is handled, after a
 * five-frame slide in phase 7. The integer phase decides which keys act and which labels paint
 * shows, and once stopped is set the loop returns and the timer is cancelled.
 */
package app.game;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import javax.microedition.lcdui.Canvas;

/**
 * Implements Runnable so run can serve as the body of a thread; the loop returns on its next pass
 * once stopped is true.
 */
public final class RoomCanvas2 extends Canvas implements Runnable {

    /**
     * Shared object for the whole program: the incoming command record (checkdata), user, friend
     * and message lists, money, notices, and the writer thread that sendCommand uses.
     */
    private Choibai game;
    /**
     * Tested at the top of each run pass; it is set before leaving the table (SE, KILL, the
     * connection error notice, or Continue after a match), along with cancelling ticker.
     */
    private boolean stopped;
    private Image edgeTile;
    private Image bgTile;
    private Image borderTop;
    private Image borderSide;
    private Image currentMark;
    private Image loadingIcon;
    /**
     * Screen size is cached by initResources, and the constructor reads it afterwards to size the
     * friend panel and place the marquee.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * seatSpacing 50 and seatHeight 69 match the card picture drawCard lays out (x + 50, y + 69).
     * The hand fans out at seatSpacing / 4 = 12 px per card.
     */
    private int seatSpacing;
    private int seatHeight;
    /**
     * The local hand as card values, with room for 20. Everywhere in this class value % 13 is the
     * rank index used in comparisons and value / 13 is the suit index used for suit glyphs.
     */
    private int[] handCards;
    /**
     * The snapshot of hand and flags that moveDown takes when a card is lowered for moving. moveUp
     * restores it if the rearranged hand fails isValidMelds.
     */
    private int[] undoCards;
    private int[] undoFlags;
    private int handCount;
    /**
     * Maps each server seat to a screen side relative to the local seat, or -1 for an empty seat.
     * With kCount 4 and yourID 2, seat 0 maps to 2 (top), seat 1 to 3 (left) and seat 3 to 1
     * (right).
     */
    private int[] seatOf;
    private boolean dealt;
    /**
     * Game state selector. 6 is the local player's turn and 3 another seat's turn, both set by
     * nextTurn. 7 slides a play to the table, and 14 and 10 are end screens. 2, 4, 12, 15 and 18
     * show a wait label while a reply is pending.
     */
    private int phase;
    /**
     * Per hand card: 0 in line, 1 raised for playing (drawn 10 px higher), 2 lowered for moving
     * (drawn 10 px lower).
     */
    private int[] cardState;
    private int cursor;
    /**
     * Position of the sliding played cards in phase 7 and of the centre card in phase 5. animFrame
     * counts the slide steps and then, from 5 to 20, how long speech bubbles live.
     */
    private int animX;
    private int animY;
    private int animFrame;
    /**
     * Server seat whose turn it is. lastTurnSeat keeps the previous holder, and paint flashes a
     * marker at both seats.
     */
    private int turnSeat;
    /**
     * Per-card flag that moves with the card when cards are swapped or removed. isRunValid,
     * isValidMelds, moveUp and moveDown give special treatment to the value 3.
     */
    private int[] cardFlags;
    /**
     * Group number of each hand card after moveUp regroups the hand, or -1 when the card is in no
     * group. HP handling removes every grouped card.
     */
    private int[] groupIndex;
    private int groupCount;
    private int lastTurnSeat;
    /**
     * Shown melds per seat: seatMeldCards holds up to 10 cards for each of 4 seats, and
     * seatMeldCount says how many are valid.
     */
    private int[][] seatMeldSlots;
    private int[] seatMeldSlotCount;
    private int[][] seatMeldCards;
    private int[] seatMeldCount;
    /**
     * Per-seat end-of-match data that beginMatch copies from checkdata: the finishing rank, which
     * is -1 for none, and up to 10 cards.
     */
    private int[][] tableCards;
    private int[] tableSize;
    private int[] seatRank;
    private boolean meldShown;
    /**
     * Balances per seat. CM adds to them and clamps at 0; SC and MO reload them from extraValues.
     */
    private int[] seatMoney;
    private Timer ticker;
    private int frameCount;
    /**
     * Counts onTimerTick calls since the turn last changed. At 40 on the local turn the turn is
     * passed, and paint shows (40 - idleCounter) / 2 as the countdown.
     */
    private int idleCounter;
    /**
     * Counts 50 ms run passes. It drives avatar frames and the loading icon, and it is reset to 0
     * every 100 passes.
     */
    private int tickCount;
    private String[] seatBubble;
    /**
     * Guard set around each action that sends a command, so a second key event reaching the same
     * code while it is set does nothing.
     */
    private boolean busy;
    /**
     * -1 while the menu is closed, otherwise the highlighted item, 0 or 1.
     */
    private int menuIndex;
    private int playerCount;
    /**
     * Last money change per seat. It is drawn rising while deltaShow counts and is cleared when
     * deltaShow reaches 20.
     */
    private int[] seatDelta;
    private int deltaShow;
    private int[] seatWin;
    private int[] seatLoss;
    private int pickedIndex;
    /**
     * Text being typed. chatWidth is its pixel width, measured one character at a time, and places
     * the caret.
     */
    private String chatInput;
    private int chatWidth;
    private boolean caretOn;
    /**
     * Short note shown in a balloon beside each seat. noteTimer counts run passes from its start
     * value and clears the note at 80; -1 means no timer is running.
     */
    private String[] seatNote;
    private int chatSeat;
    private int[] noteTimer;
    /**
     * Alternates between 0 and -5 on each onTimerTick, which shifts the cursor mark up and down.
     */
    private int blinkPhase;
    private boolean friendsOpen;
    private int seatSlot;
    /**
     * True while a conversation tab (selectedFriend above 0) is chosen in the friend panel. Typed
     * text, confirm and the soft keys then act on that conversation.
     */
    private boolean unused;
    /**
     * Per-conversation read position and first visible message, for up to 20 conversations.
     * msgVisible is how many message rows fit.
     */
    private int[] msgReadPos;
    private int[] msgScroll;
    private int msgVisible;
    /**
     * selectedFriend is the chosen tab, where 0 is the friend list and i is conversation i - 1.
     * friendScroll is the first tab shown, friendRows the number of tabs that fit, and
     * friendIndex/friendTop the highlighted and first visible friend rows.
     */
    private int selectedFriend;
    private int friendScroll;
    private int friendRows;
    private int friendTop;
    private int friendIndex;
    private int friendsPerPage;
    private Image offlineIcon;
    private Image onlineIcon;
    private String noticeText;
    private int noticeX;
    private Image matchEndIcon;
    /**
     * Turn marker flash. flashFrame is -1 when off, otherwise 0 or 1, and it picks a quarter of
     * matchEndIcon. flashTicks counts run passes since the flash started.
     */
    private int flashFrame;
    private int flashTicks;
    private Image menuOnIcon;
    private Image menuOffIcon;
    /**
     * Set to 8 by nextTurn and counted down by one on each run pass.
     */
    private int shakeTicks;
    /**
     * The cards of the play being animated. They move to lastPlayed when the slide ends.
     */
    private int[] passCards;
    private int passCount;
    /**
     * The cards to beat. lastKind is their count, and 0 means the table is clear so any valid
     * combination may lead.
     */
    private int[] lastPlayed;
    private int lastKind;
    /**
     * Every play of the current round, up to 52 groups of up to 13 cards, each drawn at its own
     * jittered centre (groupX, groupY).
     */
    private int[][] tableGroups;
    private int[] tableGroupSize;
    private int tableGroupCount;
    private int[] groupX;
    private int[] groupY;
    private Random rng;
    /**
     * False for a seat that passed while a play was pending. resetRound makes all four true again.
     */
    private boolean[] seatActive;
    /**
     * Seat whose play is on the table, or -1 when none. 10 is set after finish messages; it can
     * never equal a seat index 0-3.
     */
    private int pendingTurn;
    /**
     * Becomes true with the first DB2 play seen. Before that, playCards enforces the opening-card
     * rule.
     */
    private boolean hasPlayed;
    private int roundCount;
    /**
     * Number of seats that have finished so far. The next finisher is shown rank winnerRank + 1.
     */
    private int winnerRank;
    /**
     * seatOut marks seats that have left play. activeSeats counts seated seats still in, and a
     * match ends when it drops to 1 or less.
     */
    private boolean[] seatOut;
    private int activeSeats;
    /**
     * Kind of chop found by playCards (-1 for none), sent in the DB2 command. cutSeat, comboKind
     * and toSeat are read back from a DB2 record, and nextTurn reports them.
     */
    private int cutType;
    private int cutSeat;
    private int comboKind;
    private int toSeat;
    /**
     * Penalty report under construction. FN2 handling starts it as TH|finisher|local seat, and
     * scoreHand appends one field per penalty.
     */
    private String logText;
    /**
     * Cards left per seat, starting at 13; each DB2 play subtracts the number of cards played.
     * drawBids shows it for the other three sides.
     */
    private int[] seatTally;
    private Image avatarIcon;
    private Image cardBack;
    private Image cardRankIcon;
    private Image cardSuitIcon;
    private Image cardSuitLarge;
    private Image numberFont;
    /**
     * Scratch values for drawNumber: the digit count, the current digit and the signed original
     * number.
     */
    private int digitCount;
    private int digitValue;
    private int digitRaw;

    /**
     * Each pass sleeps 50 ms, updates counters, applies at most one pending command, then steps
     * the phase 7 or 14 animation and repaints. Command handling sits inside the try block, so an
     * interrupted sleep skips that pass's counters and command but not the animation step.
     */
    public final void run() {
        while (true) {
            if(stopped)
                return;
            try {
                Thread.sleep(50);
                // shakeTicks only counts down here toward 0.
                if (shakeTicks > 0) {
                    shakeTicks--;
                }
                tickCount++;
                // flashFrame toggles between 0 and 1 every 4 passes and switches itself off (-1)
                // after 30 passes, about 1.5 s. paint uses it to pick the frame of the turn
                // marker.
                if (flashFrame >= 0) {
                    flashTicks++;
                    if (flashTicks % 4 == 0) {
                        flashFrame = 1 - flashFrame;
                    }
                    if (flashTicks >= 30) {
                        flashFrame = -1;
                    }
                }

                // The server notice moves left 3 px per pass. When it passes x -800 it restarts at
                // 400 and gameNoticeCount rises, so it crosses three times; after that paint shows
                // the size readout and noticeText instead.
                if (game.gameNoticeCount < 3) {
                    game.gameNoticePos -= 3;
                    if(game.gameNoticePos < -800){
                        game.gameNoticePos = 400;
                        game.gameNoticeCount++;
                    }
                }

                // noticeX scrolls the same way and wraps to the right edge once it passes -500.
                noticeX -= 3;
                if (noticeX < -500) {
                    noticeX = this.getWidth();
                }

                // animFrame values 5 to 19 keep counting up to 20 here. A finished phase 7 slide
                // leaves animFrame at 5, so the speech bubbles are wiped 15 passes after a play
                // lands.
                if (animFrame >= 5 && animFrame < 20) {
                    animFrame++;
                    if (animFrame == 20) {
                        for (int i = 0; i < 4; i++) {
                            seatBubble[i] = "";
                        }
                    }
                    repaint();
                }

                // Every 100 passes, about 5 s plus processing time, the loop requests garbage
                // collection, sends the one-letter C command and restarts the count.
                if (tickCount % 100 == 0) {
                    System.gc();
                    tickCount = 0;
                    sendCommand("C");

                    repaint();
                }
                // deltaShow counts from 0 up to 20 while the money changes float upward; paint
                // subtracts it from the y position. At 20 it goes back to -1 and the deltas are
                // cleared.
                if (deltaShow >= 0) {
                    deltaShow++;
                    repaint();
                }
                if (deltaShow == 20) {
                    deltaShow = -1;
                    for (int i = 0; i < 4; i++) {
                        seatDelta[i] = 0;
                    }
                }

                // A seat note lasts 80 passes, about 4 s, from a timer started at 0. A pass note
                // starts at 50, so it lasts only 30 passes.
                for (int i = 0; i < 4; i++) {
                    if (noteTimer[i] >= 0) {
                        noteTimer[i]++;
                        if (noteTimer[i] == 80) {
                            noteTimer[i] = -1;
                            seatNote[i] = "";
                        }
                    }
                }

                // Only one command is examined per pass. Each handled branch empties command, so
                // later passes reach the final length test and do nothing until a new command is
                // written.
                if (game.checkdata != null) {
                    if (game.checkdata.needsRefresh) {
                        // TH puts thText into the note of seat thValue.
                        if (game.checkdata.command.compareTo("TH") == 0) {
                            int idx = game.checkdata.thValue;
                            seatNote[idx] = game.checkdata.thText;
                            noteTimer[idx] = 0;
                            game.checkdata.command = "";
                        } else if (game.checkdata.command.compareTo("FN4") == 0) {
                            game.checkdata.command = "";
                            int idx = game.checkdata.fnValue;
                            seatNote[idx] = "Thua do đánh 2 cuối cùng";
                            noteTimer[idx] = 0;
                            seatOut[idx] = true;
                            pendingTurn = 10;
                            activeSeats--;

                            if (activeSeats <= 1) {
                                for (int i = 0; i < 4; i++) {
                                    if (seatOf[i] >= 0) {
                                        if (!seatOut[i] && i != idx) {
                                            seatNote[i] = "Tới: " + (winnerRank + 1);
                                            noteTimer[i] = 0;
                                        }
                                    }
                                }
                                phase = 14;
                            }
                        } else if (game.checkdata.command.compareTo("FN2") == 0) {
                            game.checkdata.command = "";
                            int idx = game.checkdata.fnValue;
                            seatNote[idx] = "Tới: " + (winnerRank + 1);
                            winnerRank++;
                            seatActive[idx] = false;
                            seatOut[idx] = true;
                            pendingTurn = 10;
                            activeSeats--;
                            // At most one seat still in play ends the match. Each remaining seat
                            // that is not out gets the next rank note.
                            if (activeSeats <= 1) {
                                for (int i = 0; i < 4; i++) {
                                    if (seatOf[i] >= 0) {
                                        if (i != idx) {
                                            if (!seatOut[i]) {
                                                seatNote[i] = "Tới: " + (winnerRank + 1);
                                            }
                                        }
                                    }
                                }
                                // Unless the local player is the finisher, the local hand is
                                // scored; scoreHand also sorts handCards in place. The TH report
                                // goes out only when the score is positive. Example: with yourID
                                // 2, finisher 1 and a hand holding values 1 and 40, logText
                                // becomes TH|1|2|4|32 and the score is 36.
                                if (idx != game.yourID) {
                                    logText = "TH|" + idx + "|" + game.yourID;
                                    int score = scoreHand(handCards, handCount);
                                    if (score > 0) {
                                        sendCommand(logText);
                                    }
                                }
                                phase = 14;
                            }
                            repaint();
                        } else if (game.checkdata.command.compareTo("FN1") == 0) {
                            game.checkdata.command = "";
                            phase = 10;
                            handCount = game.checkdata.fnCounts;

                            pendingTurn = 10;
                            System.arraycopy(game.checkdata.gValues, 0, handCards, 0, handCount);
                            repaint();
                        } else if (game.checkdata.command.compareTo("BL") == 0) {
                            game.checkdata.command = "";
                            if (pendingTurn >= 0) {
                                seatActive[turnSeat] = false;
                            }
                            seatNote[turnSeat] = "Bỏ lượt";
                            noteTimer[turnSeat] = 50;
                            nextTurn();
                        } else if (game.checkdata.command.compareTo("LF") == 0) {
                            friendsOpen = true;
                            for (int i = 0; i < game.sumUserSend; i++) {
                                msgReadPos[i] = 0;
                                msgScroll[i] = 0;
                            }
                            selectedFriend = 0;
                            friendScroll = 0;
                            game.checkdata.command = "";
                            repaint();
                        } else if (game.checkdata.command.length() > 0) {
                            if (game.checkdata.command.compareTo("SMS") == 0) {
                                game.checkdata.command = "";
                            } else if (game.checkdata.command.compareTo("LF") == 0) {
                                game.checkdata.command = "";
                            } else if (game.checkdata.command.compareTo("RMF") == 0) {
                                game.checkdata.command = "";
                            } else if (game.checkdata.command.compareTo("MF") == 0) {
                                game.checkdata.command = "";
                            } else if (game.checkdata.command.compareTo("KICK") == 0) {
                                game.notice = "Bạn bị kick bởi chủ bàn";
                                game.checkdata.command = "";
                                repaint();
                            } else if (game.checkdata.command.compareTo("CM") == 0) {
                                seatDelta[game.checkdata.cmLevel] = game.checkdata.cmAmount;

                                seatMoney[game.checkdata.cmLevel] += seatDelta[game.checkdata.cmLevel];
                                if (seatMoney[game.checkdata.cmLevel] < 0) {
                                    seatMoney[game.checkdata.cmLevel] = 0;
                                }
                                game.money = seatMoney[game.yourID];
                                game.checkdata.extraValues[game.checkdata.cmLevel] = seatMoney[game.checkdata.cmLevel];
                                game.checkdata.command = "";
                            } else if (game.checkdata.command.compareTo("FCM") == 0) {
                                deltaShow = 0;
                                game.checkdata.command = "";
                            } else if (game.checkdata.command.compareTo("SC") == 0) {
                                System.arraycopy(game.checkdata.gValues, 0, handCards, handCount, game.checkdata.fnCounts);
                                handCount += game.checkdata.fnCounts;
                                System.arraycopy(game.checkdata.extraValues, 0, seatMoney, 0, 4);
                                repaint();
                                game.checkdata.command = "";
                            } else if (game.checkdata.command.compareTo("MO") == 0) {
                                System.arraycopy(game.checkdata.extraValues, 0, seatMoney, 0, 4);
                                game.checkdata.command = "";
                            } else if (game.checkdata.command.compareTo("FS") == 0) {
                                startRound();
                                game.checkdata.command = "";
                                repaint();
                            } else if (game.checkdata.command.compareTo("DB2") == 0) {
                                if (phase != 7) {
                                    hasPlayed = true;
                                    // The playing seat becomes both turnSeat and pendingTurn,
                                    // which lets nextTurn see when the turn comes back to it.
                                    // db2Second and db2Third become the chop's cutSeat and
                                    // comboKind.
                                    int seat = game.checkdata.dbFirst;
                                    passCount = game.checkdata.db2Count;
                                    seatTally[seat] -= passCount;
                                    System.arraycopy(game.checkdata.db2Values, 0, passCards, 0, passCount);
                                    turnSeat = seat;
                                    pendingTurn = turnSeat;
                                    cutSeat = game.checkdata.db2Second;
                                    comboKind = game.checkdata.db2Third;
                                    toSeat = turnSeat;

                                    // resetTurn lowers every local card, and first commits a card
                                    // lowered for moving, unless the local player is already out.
                                    if (!seatOut[game.yourID]) {
                                        resetTurn();
                                    }
                                    // For the local seat, each played value is found in the hand
                                    // and removed by shifting later cards left. If a value is not
                                    // found, pickedIndex keeps its earlier value. The cursor is
                                    // then pulled back inside the shorter hand.
                                    if (seat == game.yourID) {
                                        for (int i = 0; i < passCount; i++) {
                                            for (int j = 0; j < handCount; j++) {
                                                if (handCards[j] == passCards[i]) {
                                                    pickedIndex = j;
                                                    break;
                                                }
                                            }
                                            for (int j = pickedIndex; j < handCount - 1; j++) {
                                                handCards[j] = handCards[j + 1];
                                                cardFlags[j] = cardFlags[j + 1];
                                            }
                                            handCount--;
                                        }

                                        if (cursor >= handCount) {
                                            cursor = handCount - 1;
                                        }
                                    }

                                    // The slide starts at the playing seat's side. Example for
                                    // side 0 with screenHeight 320: animY starts at 320 - 46 =
                                    // 274, and each of the five steps in phase 7 moves it up (160
                                    // - 46) / 5 = 22 px, ending at 164.
                                    switch (seatOf[turnSeat]) {
                                        case 0:
                                            animX = screenWidth / 2 - seatSpacing / 2;
                                            animY = screenHeight - seatHeight * 2 / 3;
                                            if (cursor == handCount) {
                                                cursor--;
                                            }
                                            break;
                                        case 1:
                                            animX = screenWidth - seatSpacing / 4;
                                            animY = screenHeight / 2 - seatHeight / 2;
                                            break;
                                        case 2:
                                            animX = screenWidth / 2 - seatSpacing / 2;
                                            animY = -seatHeight / 3;
                                            break;
                                        case 3:
                                            animX = seatSpacing / 4 - seatSpacing;
                                            animY = screenHeight / 2 - seatHeight / 2;
                                            break;
                                    }
                                    animFrame = 0;
                                    phase = 7;
                                    repaint();
                                }
                            } else if (game.checkdata.command.compareTo("RE") == 0) {
                                game.checkdata.command = "";
                            } else if (game.checkdata.command.compareTo("RO") == 0) {
                                for (int i = 0; i < game.checkdata.kCount; i++) {
                                    if (game.listUser[i].length() < 2) {
                                        seatRank[i] = -1;
                                    }
                                    game.listUser[i] = "";
                                    game.listUser[i] = game.checkdata.playerNames[i];
                                }
                                refreshSeats();
                                game.checkdata.command = "";
                                repaint();
                            } else if (game.checkdata.command.compareTo("HP") == 0) {
                                seatSlot = game.checkdata.hpValue;
                                seatMeldCount[seatSlot] = game.checkdata.hpCount;
                                System.arraycopy(game.checkdata.hpValues, 0, seatMeldCards[seatSlot], 0, seatMeldCount[seatSlot]);
                                if (seatSlot == game.yourID) {
                                    for (int i = this.handCount - 1; i >= 0; i--) {
                                        if (this.groupIndex[i] >= 0) {
                                            removeCardAt(i);
                                        }
                                    }
                                    if (this.cursor >= this.handCount) {
                                        this.cursor = this.handCount - 1;
                                    }

                                    // With more than one card left, play goes on in phase 6.
                                    // Otherwise a U command is sent (with lastTurnSeat when
                                    // seatLoss of the turn seat is 3, else -1) and phase 15 waits.
                                    if (this.handCount > 1) {
                                        this.phase = 6;
                                    } else {
                                        if (this.seatLoss[this.turnSeat] == 3) {
                                            this.sendCommand("U|" + this.lastTurnSeat);
                                        } else {
                                            this.sendCommand("U|-1");
                                        }
                                        this.phase = 15;
                                    }
                                }
                                this.game.checkdata.command = "";
                                this.repaint();
                            } else if (game.checkdata.command.compareTo("FN") == 0) {
                                beginMatch();
                                game.checkdata.command = "";
                                repaint();
                            } else if (game.checkdata.command.compareTo("U") == 0) {
                                turnSeat = game.checkdata.uValue;
                                animFrame = 0;
                                phase = 16;
                                game.checkdata.command = "";
                                repaint();
                            } else if (game.checkdata.command.compareTo("SE") == 0) {
                                stopped = true;
                                ticker.cancel();
                                game.loginRoom();
                                game.checkdata.command = "";
                                repaint();
                            } else if (game.checkdata.command.compareTo("BC") == 0) {
                                handCards[handCount] = game.checkdata.bcValue;
                                animX = screenWidth / 2;
                                animY = screenHeight / 2;
                                phase = 5;
                                animFrame = 0;
                                game.checkdata.command = "";
                                repaint();
                            } else if (game.checkdata.command.compareTo("CHAT") == 0) {
                                chatSeat = game.checkdata.chatIndex;
                                seatNote[chatSeat] = game.checkdata.chatText;
                                noteTimer[chatSeat] = 0;
                                game.checkdata.command = "";
                                repaint();
                            } else if (game.checkdata.command.compareTo("INFO") == 0) {
                                game.checkdata.command = "";
                            } else if (game.checkdata.command.compareTo("KILL") == 0) {
                                game.notice = "Tài khoản được đăng nhập từ máy khác";
                                stopped = true;
                                ticker.cancel();
                                game.Login();
                                game.checkdata.command = "";
                            }
                        }
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            switch (this.phase) {
                case 7: {
                    this.animFrame++;
                    // Each pass moves the played cards a fifth of the way from their side toward
                    // the centre. The step is recomputed from the screen size, so integer division
                    // can stop the cards a few pixels short.
                    switch (this.seatOf[this.turnSeat]) {
                        case 0:
                            this.animY -= (this.screenHeight / 2 - this.seatHeight * 2 / 3) / 5;
                            repaint();
                            break;
                        case 1:
                            this.animX -= this.screenWidth / 2 / 5;
                            repaint();
                            break;
                        case 2:
                            this.animY += (this.screenHeight / 2 - this.seatHeight * 2 / 3) / 5;
                            repaint();
                            break;
                        case 3:
                            this.animX += this.screenWidth / 2 / 5;
                            repaint();
                            break;
                    }

                    // At frame 5 the play becomes the cards to beat. lastKind takes the count, and
                    // a copy goes into a new table group centred within -20 to 19 px of the screen
                    // centre (nextInt(40) gives 0-39). The turn then moves on, and the held DB2
                    // command is cleared.
                    if (this.animFrame == 5) {
                        this.lastKind = this.passCount;
                        System.arraycopy(this.passCards, 0, this.lastPlayed, 0, this.passCount);
                        this.passCount = 0;
                        this.tableGroupSize[this.tableGroupCount] = this.lastKind;
                        System.arraycopy(this.lastPlayed, 0, this.tableGroups[this.tableGroupCount], 0, this.lastKind);
                        this.groupX[this.tableGroupCount] = this.rng.nextInt(40) + this.screenWidth / 2 - 20;
                        this.groupY[this.tableGroupCount] = this.rng.nextInt(40) + this.screenHeight / 2 - 20;
                        this.tableGroupCount++;
                        this.nextTurn();
                        this.game.checkdata.command = "";
                        this.repaint();
                    }
                    break;
                }
                case 14:
                    // After a match ends, animFrame climbs to 10 (beginMatch sets it to 0 first),
                    // with a repaint for each step.
                    if(this.animFrame < 10){
                        this.animFrame++;
                        repaint();
                    }
                    break;
            }
            this.repaint();
        }
    }

    /**
     * Lowers every card. When no menu or friend list is open, moveUp runs first, so that a card
     * lowered for moving is committed.
     */
    private void resetTurn(){
        if (!friendsOpen && menuIndex < 0) {
            moveUp();
        }
        for(int i = 0; i < handCount; i++){
            cardState[i] = 0;
        }
    }

    /**
     * Starts a new round: every seat may play again, the table groups are dropped, and lastKind 0
     * lets the next play lead with any kind.
     */
    private void resetRound(){
        for(int i = 0; i < 4; i++){
             seatActive[i] = true;
        }
        tableGroupCount = 0;
        lastKind = 0;
    }

    /**
     * Gives the turn to the next seat after turnSeat, wrapping at kCount, that has not passed this
     * round, is not out and is seated. Example with kCount 4 and turnSeat 3: i runs 4, 5, 6 and
     * tests seats 0, 1, 2. If none qualifies, turnSeat stays. The phase then follows the owner,
     * and the idle count and flash restart.
     */
    private void nextTurn(){
        flashFrame = -1;
        idleCounter = 0;
        lastTurnSeat = turnSeat;
        for(int i = turnSeat + 1; i < game.checkdata.kCount + turnSeat; i++){
            if(seatActive[i % game.checkdata.kCount]){
                if (!seatOut[i % game.checkdata.kCount]) {
                    if (seatOf[i % game.checkdata.kCount] >= 0) {
                        turnSeat = i % game.checkdata.kCount;
                        break;
                    }
                }
            }
        }
        if(turnSeat == game.yourID){
            phase = 6;
        }else{
            phase = 3;
        }

        // The seat that last played got the turn back: report who chopped whom
        boolean chopped = false;
        if(pendingTurn == turnSeat){
            // comboKind picks the pair of notes for the seat that was chopped and the seat that
            // chopped. Values 11-14 reuse the texts of 0-3, and any other value sets no note.
            switch(comboKind){
                case 0:
                    seatNote[cutSeat] =  "Bị chặt 2 cơ";
                    seatNote[toSeat] =  "Chặt 2 cơ";
                    break;
                case 1:
                    seatNote[cutSeat] =  "Bị chặt 2 rô";
                    seatNote[toSeat] =  "Chặt 2 rô";
                    break;
                case 2:
                    seatNote[cutSeat] =  "Bị chặt 2 tép";
                    seatNote[toSeat] =  "Chặt 2 tép";
                    break;
                case 3:
                    seatNote[cutSeat] =  "Bị chặt 2 bích";
                    seatNote[toSeat] =  "Chặt 2 bích";
                    break;
                case 4:
                    seatNote[cutSeat] =  "Bị chặt 2 cơ và 2 rô";
                    seatNote[toSeat] =  "Chặt 2 cơ và 2 rô";
                    break;
                case 5:
                    seatNote[cutSeat] =  "Bị chặt 2 cơ và 2 tép";
                    seatNote[toSeat] =  "Chặt 2 cơ và 2 tép";
                    break;
                case 6:
                    seatNote[cutSeat] =  "Bị chặt 2 cơ và 2 bích";
                    seatNote[toSeat] =  "Chặt 2 cơ và 2 bích";
                    break;
                case 7:
                    seatNote[cutSeat] =  "Bị chặt 2 rô và 2 tép";
                    seatNote[toSeat] =  "Chặt 2 rô và 2 tép";
                    break;
                case 8:
                    seatNote[cutSeat] =  "Bị chặt 2 rô và 2 bích";
                    seatNote[toSeat] =  "Chặt 2 rô và 2 bích";
                    break;
                case 9:
                    seatNote[cutSeat] =  "Bị chặt 2 tép và 2 bích";
                    seatNote[toSeat] =  "Chặt 2 tép và 2 bích";
                    break;
                case 10:
                    seatNote[cutSeat] =  "Bị chặt tứ quý";
                    seatNote[toSeat] =  "Chặt tứ quý";
                    break;
                case 11:
                    seatNote[cutSeat] =  "Bị chặt 2 cơ";
                    seatNote[toSeat] =  "Chặt 2 cơ";
                    break;
                case 12:
                    seatNote[cutSeat] = "Bị chặt 2 rô";
                    seatNote[toSeat] =  "Chặt 2 rô";
                    break;
                case 13:
                    seatNote[cutSeat] =  "Bị chặt 2 tép";
                    seatNote[toSeat] =  "Chặt 2 tép";
                    break;
                case 14:
                    seatNote[cutSeat] =  "Bị chặt 2 bích";
                    seatNote[toSeat] =  "Chặt 2 bích";
                    break;
                case 15:
                    seatNote[cutSeat] =  "Bị chặt 3 đôi thông";
                    seatNote[toSeat] =  "Chặt 3 đôi thông";
                    break;
                default:
                    break;
            }
            // The note timers restart only for a non-negative comboKind. The CQ report is sent and
            // the round is reset for every value.
            if(comboKind >= 0){
                noteTimer[cutSeat] = 0;
                noteTimer[toSeat] = 0;
            }
            sendCommand("CQ|" + cutSeat + "|" + toSeat + "|" + comboKind);

            resetRound();
            chopped = true;
        }
        this.shakeTicks = 8;
        // When no other seat qualified, the turn is back at its old holder. If no play is pending,
        // or pendingTurn holds the marker 10, the round resets, which makes every seat active
        // again, and the search runs once more.
        if(lastTurnSeat == turnSeat && (pendingTurn < 0 || pendingTurn == 10)) {
            resetRound();
            pendingTurn = -1;
            nextTurn();
        }
        // After a chop report pendingTurn is cleared, so the next play starts a fresh round.
        if(chopped){
            pendingTurn = -1;
        }
        repaint();
    }

    /**
     * Each call flips blinkPhase between 0 and -5 and advances frameCount, whose parity blinks the
     * turn seat's name. After 40 calls with no turn change during the local turn, onBackspace
     * runs, which passes unless there is text to delete or a panel to close.
     */
    public final void onTimerTick() {
        if(blinkPhase == -5){
            blinkPhase = 0;
        }else{
            blinkPhase = -5;
        }
        frameCount++;
        idleCounter++;
        if(idleCounter >= 40 && phase == 6){
            onBackspace();
        }
        repaint();
    }

    /**
     * Runs the action shown at the right of the bottom bar, and also the idle timeout. The first
     * case that applies wins: delete a character of a friend message, close the friend list tab,
     * delete a chat character, close the menu, or pass the local turn.
     */
    private void onBackspace() {

        if (this.unused) {
            if (this.chatInput.length() == 0) {
                return;
            }
            if (this.chatInput.length() > 0) {
                // The deleted character is measured on its own and its width is subtracted, so
                // chatWidth keeps matching the caret position in paint.
                byte[] b = new byte[("" + this.chatInput.charAt(this.chatInput.length() - 1)).length()];
                TextRenderer.encode("" + this.chatInput.charAt(this.chatInput.length() - 1), b);
                this.chatWidth -= TextRenderer.measure(b, 0, 1, (byte) 0);
                this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
            }
            this.repaint();
            return;
        }
        // Closing from the list tab also zeroes the unread total, every conversation's message
        // count and the number of conversations.
        if (this.friendsOpen) {
            if (this.selectedFriend == 0) {
                this.friendsOpen = false;
                game.totalMessage = 0;
                for (int i = 0; i < game.sumUserSend; i++) {
                    game.sumMessage[i] = 0;
                }
                game.sumUserSend = 0;
                this.repaint();
                return;
            }
        }
        if (this.chatInput.length() > 0) {
            if (this.chatInput.length() > 0) {
                byte[] b = new byte[("" + this.chatInput.charAt(this.chatInput.length() - 1)).length()];
                TextRenderer.encode("" + this.chatInput.charAt(this.chatInput.length() - 1), b);
                this.chatWidth -= TextRenderer.measure(b, 0, 1, (byte) 0);
                this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
            }
            this.repaint();
            return;
        }
        if (menuIndex >= 0) {
            this.menuIndex = -1;
            this.repaint();
            return;
        }
        // A pass sends BL for the local seat, and phase 4 waits for the server's BL record, which
        // moves the turn on.
        if (this.phase == 6) {
            if (!busy) {
                busy = true;

                sendCommand("BL|" + this.game.yourID);

                phase = 4;
                busy = false;
            }
        }
    }

    /**
     * For every card whose flag is 3, requires some run of three or more cards (by isRunValid)
     * that starts at or before that card. Returns false at the first card with no such run, and
     * true when none fail or no card carries the flag.
     */
    private boolean isValidMelds() {
        boolean f = false;
        for (int i = 0; i < handCount; i++) {
            if (cardFlags[i] == 3) {
                f = false;
                for (int j = 0; j <= i; j++) {
                    for (int k = j + 2; k < handCount; k++) {
                        if (isRunValid(handCards, j, k)) {
                            f = true;
                            break;
                        }
                    }
                    if (f) {
                        break;
                    }
                }

                if (!f) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs the action at the centre of the bottom bar. In order, it dismisses a notice, handles
     * the friend panel, sends chat, leaves a finished match, runs a menu item, plays the raised
     * cards on the local turn, or sends the groups in phase 11.
     */
    private void onConfirm() {
        if(game.notice.length() > 0){
            // Dismissing the connection error notice also stops the loop and the timer and returns
            // to the login screen.
            if(game.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0){

                stopped = true;
                ticker.cancel();
                game.Login();
            }
            this.game.notice ="";
            this.repaint();
            return;
        }

        if(friendsOpen){
            if(unused){
                // In a conversation tab, typed text is stored with a leading '|' to mark it as the
                // player's own, and then sent with SMS, except to the conversation named admin.
                if(selectedFriend > 0){
                    if(this.game.userSend[selectedFriend - 1].compareTo("admin") != 0){
                        if(this.chatInput.length() > 0){
                            game.message[selectedFriend - 1][game.sumMessage[selectedFriend - 1]] = "|" + this.chatInput;
                            game.sumMessage[selectedFriend - 1]++;
                            sendCommand("SMS|" + game.userSend[selectedFriend - 1]+"|"+this.chatInput);
                        }
                    }
                }
            }
            // On the list tab, confirm opens the highlighted friend's conversation, reusing an
            // existing tab with the same name or appending a new one. It does nothing when there
            // are no friends.
            if(selectedFriend == 0){

                if(game.sumFriends == 0){
                    return;
                }
                boolean f = false;
                for(int i = 0; i < game.sumUserSend; i++){
                    if(game.listFriends[friendIndex].compareTo(game.userSend[i]) == 0){
                        f = true;
                        selectedFriend = i + 1;
                        break;
                    }
                }
                if(!f){
                    game.userSend[game.sumUserSend] = game.listFriends[friendIndex];
                    game.sumUserSend++;
                    selectedFriend = game.sumUserSend;
                    msgReadPos[selectedFriend - 1] = 0;
                }

                unused = true;
            }
            this.chatInput = "";
            this.chatWidth = 0;
            repaint();
            return;
        }
        // Typed text outside the friend panel is sent as CHAT and shown at once in the local
        // seat's note.
        if (this.chatInput.length() > 0) {
            if (!busy) {
                busy = true;

                this.sendCommand("CHAT|" + this.chatInput);
                seatNote[this.game.yourID] = this.chatInput;
                noteTimer[this.game.yourID] = 0;
                this.chatInput = "";
                this.chatWidth = 0;

                busy = false;
                this.repaint();
            }
            return;
        }
        if(game.notice.length() > 0){
            if(game.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0){

                stopped = true;
                ticker.cancel();
                game.Login();
            }
            this.game.notice ="";
            busy = false;
            this.repaint();
            return;
        }
        // Leaving a finished match: among seated seats, the lowest non-negative rank wins. The
        // test is <=, so a tie goes to the later seat index, and with no ranked seat minIdx stays
        // 0. The loop and timer stop before game.playRoom moves on.
        if (this.phase == 14 || this.phase == 10) {
            if (!busy) {
                busy = true;

                this.stopped = true;
                ticker.cancel();

                int min = 10;
                int minIdx = 0;
                for (int i = 0; i < 4; i++) {
                    if (seatOf[i] >= 0) {
                        if (seatRank[i] >= 0 && seatRank[i] <= min) {
                            minIdx = i;
                            min = seatRank[i];
                        }
                    }
                }
                if (phase == 16 || phase == 17) {
                    minIdx = this.turnSeat;
                }

                sendCommand("CT|" + minIdx);

                this.game.playRoom();
                busy = false;
            }
        }
        if (this.menuIndex >= 0) {
            switch(menuIndex){
                // Leave table: the pending command and the incoming queue are discarded before RRO
                // is sent, and phase 2 shows the waiting box.
                case 0:
                    if(!busy){
                    busy = true;
                    this.game.checkdata.command = "";
                    this.game._queue.removeAllElements();
                    sendCommand("RRO|");
                    phase = 2;
                    this.busy = false;
                    }
                    break;
                // Mailbox and friends: the menu closes, the unread total resets, and LF requests
                // the list, which the LF branch in run then opens.
                case 1:
                    if(!busy)
                    {
                        busy = true;
                        this.menuIndex = -1;

                        game.totalMessage = 0;
                        sendCommand("LF|");
                        repaint();
                        this.busy = false;
                    }
                    break;
            }

            return;
        }
        
        // On the local turn, confirm plays the raised cards.
        if(this.phase == 6){
            playCards();
        }

        // HP lists the local seat, then the cards already shown (once meldShown is set), then
        // every grouped hand card, each followed by '|'. Phase 12 waits for the server's HP
        // record.
        if (this.phase == 11) {
            if(!busy){
                busy = true;
            
                    String t = "HP|" + this.game.yourID + "|";
                    if (this.meldShown) {
                        for (int i = 0; i < this.seatMeldCount[this.game.yourID]; i++) {
                            t = t + this.seatMeldCards[this.game.yourID][i] + "|";
                        }
                    }
                    for (int i = 0; i < handCount; i++) {
                        if (this.groupIndex[i] >= 0) {
                            t = t + this.handCards[i] + "|";
                        }
                    }
                    sendCommand(t);
                    this.phase = 12;
                    this.meldShown = true;
                    busy = false;

            }
        }
    }

    /**
     * In the friend panel, moves to the previous tab and scrolls the tab strip so it stays
     * visible; the card code below still runs on the same key press. For cards, a lowered card
     * travels with the cursor.
     */
    private void moveLeft() {
        if(this.menuIndex >= 0){
            return;
        }
        if(this.friendsOpen){
            if(selectedFriend > 0){
                selectedFriend--;
            }
            if(selectedFriend < friendScroll){
                friendScroll = selectedFriend;
            }
            if(selectedFriend > 0){
                unused = true;
            }else{
                unused = false;
            }
        }
        if (seatOut[this.game.yourID]) {
            return;
        }

        // A lowered card swaps places with its left neighbour, along with its state and flag. At
        // index 0 the whole hand rotates left instead. Example: in a 5-card hand the card goes to
        // index 4, and the cursor wraps to (0 + 5 - 1) % 5 = 4, so it stays on that card.
        if (cardState[cursor] == 2) {
            if (cursor > 0) {
                isValidMelds();
                int a = handCards[cursor];
                handCards[cursor] = handCards[(cursor + handCount - 1) % handCount];
                handCards[(cursor + handCount - 1) % handCount] = a;
                a = cardState[cursor];
                cardState[cursor] = cardState[(cursor + handCount - 1) % handCount];
                cardState[(cursor + handCount - 1) % handCount] = a;
                a = cardFlags[cursor];
                cardFlags[cursor] = cardFlags[(cursor + handCount - 1) % handCount];
                cardFlags[(cursor + handCount - 1) % handCount] = a;
            } else {
                int a = handCards[0];
                int b = cardState[0];
                for (int i = 0; i < handCount - 1; i++) {
                    handCards[i] = handCards[i + 1];
                    cardState[i] = cardState[i + 1];
                    cardFlags[i] = cardFlags[i + 1];
                }
                handCards[handCount - 1] = a;
                cardState[handCount - 1] = b;
            }
        }
        cursor = (cursor + handCount - 1) % handCount;
        repaint();
    }

    /**
     * The mirror of moveLeft. At the last index the whole hand rotates right, and the card that
     * moves to index 0 gets flag 0.
     */
    private void moveRight() {
        if(this.menuIndex >= 0){
            return;
        }
        if(this.friendsOpen){
            if(selectedFriend < game.sumUserSend){
                selectedFriend++;
            }
            // When the chosen tab passes the last visible one, the strip scrolls so the chosen tab
            // is the first shown.
            if(selectedFriend >= friendScroll + friendRows){
                friendScroll = selectedFriend;
            }
            if(selectedFriend > 0){
                unused = true;
            }else{
                unused = false;
            }
        }
        if (seatOut[this.game.yourID]) {
            return;
        }

        if (cardState[cursor] == 2) {
            if (cursor < handCount - 1) {
                int a = handCards[cursor];
                handCards[cursor] = handCards[(cursor + 1) % handCount];
                handCards[(cursor + 1) % handCount] = a;
                a = cardState[cursor];
                cardState[cursor] = cardState[(cursor + 1) % handCount];
                cardState[(cursor + 1) % handCount] = a;
                a = cardFlags[cursor];
                cardFlags[cursor] = cardFlags[(cursor + 1) % handCount];
                cardFlags[(cursor + 1) % handCount] = a;
            } else {
                int a = handCards[handCount - 1];
                int b = cardState[handCount - 1];
                for (int i = handCount - 1; i > 0; i--) {
                    handCards[i] = handCards[i - 1];
                    cardState[i] = cardState[i - 1];
                    cardFlags[i] = cardFlags[i - 1];
                }
                handCards[0] = a;
                cardState[0] = b;
                cardFlags[0] = 0;
            }
        }
        cursor = (cursor + 1) % handCount;
        repaint();
    }

    /**
     * In the friend panel, moves the list highlight, or the read position in a conversation, up
     * one. With the menu open it toggles between the two items. Otherwise it raises the card under
     * the cursor, or commits a card lowered for moving.
     */
    private void moveUp() {
        if (this.friendsOpen) {
            if (selectedFriend == 0) {
                if (friendIndex > 0)
                {
                    friendIndex--;
                    if (friendIndex < friendTop)
                    {
                        friendTop = friendIndex;
                    }
                }
            } else if (msgReadPos[selectedFriend - 1] > 0) {
                msgReadPos[selectedFriend - 1]--;
                if (msgReadPos[selectedFriend - 1] < msgScroll[selectedFriend - 1]) {
                    msgScroll[selectedFriend - 1] = msgReadPos[selectedFriend - 1];
                }
            }
            repaint();
            return;
        }
        if (this.menuIndex >= 0) {
            menuIndex = (menuIndex + 1) % 2;
            repaint();
            return;
        }
        if (seatOut[game.yourID]) {
            return;
        }
        // A card with flag 3 cannot be raised from the line. If it is lowered, it can still be
        // committed.
        if (cardFlags[cursor] == 3) {
            if (cardState[cursor] == 0) {
                return;
            }
        }
        if(cardState[cursor] == 0){
            cardState[cursor] = 1;
        }
        // Committing a move: if any flag-3 card lacks a run, the hand and flags are restored from
        // the snapshot taken by moveDown. The card then returns to the line, and the hand is
        // regrouped.
        if (cardState[cursor] == 2) {
            if (!isValidMelds()) {
                for (int i = 0; i < handCount; i++) {
                    handCards[i] = undoCards[i];
                    cardFlags[i] = undoFlags[i];
                }
            }
            cardState[cursor] = 0;
            // Regroup the hand into runs, longest first from each start
            int i = 0;
            groupCount = 0;
            for (int j = 0; j < handCount; j++) {
                groupIndex[j] = -1;
            }
            // Example with 7 cards where indexes 0-2 and 3-6 form runs: at i 0, k tries 6, 5, 4
            // and 3 before 2 matches, so indexes 0-2 get group 0. Then i is 3, k 6 matches at
            // once, and indexes 3-6 get group 1. A start with no run just moves i up by one.
            while (i < handCount - 2) {
                int k = handCount - 1;
                while (k >= i + 2) {
                    if (isRunValid(handCards, i, k)) {
                        for (int j = i; j <= k; j++) {
                            groupIndex[j] = groupCount;
                        }
                        groupCount++;
                        i = k + 1;
                        break;
                    }
                    k--;
                    if (k < i + 2) {
                        i++;
                    }
                }
            }
            // Exactly three groups puts the game in phase 11, where confirm sends them in an HP
            // command.
            if (groupCount == 3) {
                phase = 11;
            }

            repaint();
        }
        repaint();
    }

    /**
     * In the friend panel, moves the list highlight, or the read position, down one. With the menu
     * open it toggles the item. Otherwise it lowers a card in the line for moving, after
     * snapshotting the hand, or drops a raised card back into the line.
     */
    private void moveDown() {
        if (this.friendsOpen) {
            if (selectedFriend == 0) {
                if (friendIndex < game.sumFriends - 1) {
                    friendIndex++;
                    // The list scrolls by one row once the highlight passes friendTop +
                    // friendsPerPage.
                    if (friendIndex > friendTop + friendsPerPage) {
                        friendTop++;
                    }
                }
            } else if (msgReadPos[selectedFriend - 1] < game.sumMessage[selectedFriend - 1] - 1) {
                msgReadPos[selectedFriend - 1]++;
                if (msgReadPos[selectedFriend - 1] >= msgScroll[selectedFriend - 1] + msgVisible) {
                    msgScroll[selectedFriend - 1]++;
                }
            }
            repaint();
            return;
        }
        if (this.menuIndex >= 0) {
            menuIndex = (menuIndex + 1) % 2;
            repaint();
            return;
        }
        if (seatOut[game.yourID]) {
            return;
        }
        // Cards with flag 3 can neither be lowered for moving nor dropped back from raised.
        if (cardFlags[cursor] == 3) {
            return;
        }
        if (cardState[cursor] == 0) {
            cardState[cursor] = 2;
            for (int i = 0; i < handCount; i++) {
                undoCards[i] = handCards[i];
                undoFlags[i] = cardFlags[i];
            }
        }
        if (cardState[cursor] == 1) {
            cardState[cursor] = 0;
        }
        repaint();
    }

    /**
     * Checks whether arr[b..c] is a run: at least 3 cards and at most one flag-3 card, and either
     * all the same rank index or all the same suit index with ranks forming one unbroken stretch.
     * Example: ranks 3, 4, 5 in one suit pass; ranks 3, 5, 6 fail at the gap at 4.
     */
    private boolean isRunValid(int[] arr, int b, int c) {
        int count = 0;
        for (int i = b; i <= c; i++) {
            if (cardFlags[i] == 3) {
                count++;
            }
        }
        if (count > 1) {
            return false;
        }
        int l = c - b + 1;
        if (l < 3) {
            return false;
        }
        // Equal rank indexes at both ends select the same-rank test; every card between must share
        // that rank.
        if (arr[b] % 13 == arr[c] % 13) {
            for (int i = b + 1; i < c; i++) {
                if (arr[b] % 13 != arr[i] % 13) {
                    return false;
                }

            }
        } else {
            // Each rank present is marked in a 13-slot table, then the table is walked upward. l
            // counts down once per marked slot, and an unmarked slot after the first mark while l
            // is still above 0 means a gap.
            boolean[] cards = new boolean[13];
            for (int i = 0; i < 13; i++) {
                cards[i] = false;
            }
            cards[arr[b] % 13] = true;
            for (int i = b + 1; i <= c; i++) {
                if (arr[i] / 13 != arr[b] / 13) {
                    return false;
                }
                cards[arr[i] % 13] = true;
            }
            boolean started = false;
            for (int i = 0; i < 13; i++) {
                if (cards[i]) {
                    if (!started) {
                        started = true;
                        l--;
                        if (l == 0) {
                            return true;
                        }
                    } else {
                        l--;
                    }
                } else if (started) {
                    if(l > 0){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * All outgoing commands go through game.writerThread as '|'-separated text.
     */
    private void sendCommand(String _cmd) {
        this.game.writerThread.send(_cmd);
    }

    /**
     * Sorts arr in place; since it is called with handCards, this also reorders the local hand. It
     * then adds penalty weights, appends each weight to logText and builds the local seat's note.
     * Four cards of one rank add 1, the pair test below adds 2 each time it matches, and each of
     * values 1, 14, 27 and 40 adds 4, 8, 16 and 32.
     */
    private int scoreHand(int[] arr, int n) {
        int score = 0;
        boolean[] flag = new boolean[n];
        for (int i = 0; i < n; i++) {
            flag[i] = true;
        }
        for (int i = 0; i < n - 1; i++) {
            for (int j = i + 1; j < n; j++) {
                if (arr[i] > arr[j]) {
                    int a = arr[i];
                    arr[i] = arr[j];
                    arr[j] = a;
                }
            }
        }
        // Four of a kind adds 1. The loop runs to n - 4, so four cards at the very end of the
        // hand are found too.
        for (int i = 0; i <= n - 4; i++) {
            if ((arr[i] % 13 == arr[i + 1] % 13) && (arr[i] % 13 == arr[i + 2] % 13) && (arr[i] % 13 == arr[i + 3] % 13)) {
                this.seatNote[game.yourID] = "Thúi tứ quý";
                logText += "|1";
                score = 1;
                flag[i] = false;
                flag[i + 1] = false;
                flag[i + 2] = false;
                flag[i + 3] = false;
                break;
            }
        }
        // Starting from an adjacent pair with equal value % 13 and value / 13 and a rank index
        // from 2 to 11, looks further on for adjacent cards with that same value / 13. Both the
        // next rank and the one after must appear as the first of such cards. The test runs for
        // every starting pair.
        for (int i = 0; i <= n - 6; i++) {
            if ((arr[i] % 13 == arr[i + 1] % 13) && (arr[i] / 13 == arr[i + 1] / 13)) {
                if ((arr[i] % 13 > 1) && (arr[i] % 13 < 12)) {
                    boolean f1 = false;
                    boolean f2 = false;
                    for (int j = i + 2; j < n - 1; j++) {
                        if ((arr[j] / 13 == arr[j + 1] / 13) && (arr[j] / 13 == arr[i] / 13)) {
                            if (arr[i] % 13 + 1 == (arr[j] % 13)) {
                                f1 = true;
                            }
                            if (arr[i] % 13 + 2 == (arr[j] % 13)) {
                                f2 = true;
                            }
                        }
                    }
                    if (f1 && f2) {
                        if (score == 0) {
                            this.seatNote[game.yourID] = "Thúi 3 đôi thông";
                        } else {
                            this.seatNote[game.yourID] += ", 3 đôi thông";
                        }
                        score += 2;
                        logText += "|2";
                    }
                }
            }
        }
        // Each of the four checked values is tested on its own. Example: a hand holding 14 and 27
        // adds 8 + 16 = 24, writes a note naming both, and appends |8|16.
        for (int i = 0; i < n; i++) {
            if (arr[i] == 1) {
                if (score == 0) {
                    this.seatNote[game.yourID] = "Thúi 2 bích";
                } else {
                    this.seatNote[game.yourID] += ", 2 bích";
                }
                score += 4;
                logText += "|4";
            }
            if (arr[i] == 14) {
                if (score == 0) {
                    this.seatNote[game.yourID] = "Thúi 2 tép";
                } else {
                    this.seatNote[game.yourID] += ", 2 tép";
                }
                score += 8;
                logText += "|8";
            }
            if (arr[i] == 27) {
                if (score == 0) {
                    this.seatNote[game.yourID] = "Thúi 2 rô";
                } else {
                    this.seatNote[game.yourID] += ", 2 rô";
                }
                score += 16;
                logText += "|16";
            }
            if (arr[i] == 40) {
                if (score == 0) {
                    this.seatNote[game.yourID] = "Thúi 2 cơ";
                } else {
                    this.seatNote[game.yourID] += ", 2 cơ";
                }
                score += 32;
                logText += "|32";
            }
        }

        return score;
    }

    /**
     * Prepares a freshly dealt hand: sorts it, takes the first turn from fsValue, puts a note on
     * every seated seat, sets the phase for whoever starts, and checks the hand for an instant
     * win. A win is reported with FN1 and the full hand.
     */
    private void startRound(){
        // Orders by rank index, then by suit index. Example: values 15 and 2 share rank index 2; 2
        // / 13 = 0 is below 15 / 13 = 1, so 2 comes first.
        for (int i = 0; i < handCount - 1; i++) {
            for (int j = i; j < handCount; j++) {
                if (this.handCards[i] % 13 > this.handCards[j] % 13) {
                    int a = this.handCards[i];
                    this.handCards[i] = this.handCards[j];
                    this.handCards[j] = a;
                } else if (this.handCards[i] % 13 == this.handCards[j] % 13 && this.handCards[i] / 13 > this.handCards[j] / 13) {
                    int a = this.handCards[i];
                    this.handCards[i] = this.handCards[j];
                    this.handCards[j] = a;
                }
            }
        }
        turnSeat = game.checkdata.fsValue;

        dealt = true;
        for (int i = 0; i < 4; i++) {
            if (seatOf[i] >= 0) {
                seatNote[i] = "Đặt tiền";
                noteTimer[i] = 0;
            }
        }
        if (turnSeat == game.yourID) {
            phase = 6;
        } else {
            phase = 3;
        }

        // Check the dealt hand for an instant win
        int[] arr = this.handCards;
        int n = this.handCount;
        boolean is1;
        int d6 = 0;
        int flush = -1;
        int pos = 0;
        // First test: walks the sorted hand taking adjacent cards with equal value % 13 and value
        // / 13 as pairs. Every pair must fall in the same half of suit indices (value / 13 / 2),
        // and exactly 6 pairs must be found when the end is reached. A pair in the other half
        // fails the test at once.
        while (true) {
            if (pos < n - 1) {
                if ((arr[pos] % 13 != arr[pos + 1] % 13) || (arr[pos] / 13 != arr[pos + 1] / 13)) {
                    pos++;
                    continue;
                }
                d6++;
                int f = arr[pos] / 13 / 2;
                if (flush < 0 || f == flush) {
                    flush = f;
                    pos += 2;
                    continue;
                }
            } else if (d6 == 6) {
                is1 = true;
                break;
            }
            is1 = false;
            break;
        }
        // Second test: counts such pairs separately for each half. Five or more in one half
        // passes. The recount only repeats the tally for the chosen half.
        if (!is1) {
            int b = 0;
            int t = 0;
            for (int i = 0; i < n - 1; i++) {
                if ((arr[i] % 13 == arr[i + 1] % 13) && (arr[i] / 13 == arr[i + 1] / 13)) {
                    if (arr[i] / 13 / 2 == 0) {
                        b++;
                    } else {
                        t++;
                    }
                    i++;
                }
            }
            if ((b >= 5) || (t >= 5)) {
                int want = 1;
                if (b >= 5) {
                    want = 0;
                }
                int d = 0;
                for (int j = 0; j < n - 1; j++) {
                    if ((arr[j] % 13 == arr[j + 1] % 13) && (arr[j] / 13 == arr[j + 1] / 13)) {
                        if (arr[j] / 13 / 2 == want) {
                            d++;
                        }
                        j++;
                    }
                }
                if (d >= 5) {
                    is1 = true;
                }
            }
            // Third test: for each card of rank index 2, counts the other cards that have a
            // different suit index or have rank index 1. At most one such card passes.
            if (!is1) {
                for (int i = 0; i < n; i++) {
                    if (arr[i] % 13 == 2) {
                        int d = 0;
                        for (int j = 0; j < n; j++) {
                            if (i == j || arr[i] / 13 == arr[j] / 13 && arr[j] % 13 != 1) {
                                continue;
                            }
                            d++;
                            if (d > 1) {
                                break;
                            }
                        }
                        if (d <= 1) {
                            is1 = true;
                            break;
                        }
                    }
                }
            }
            // Fourth test: exactly four stretches of three adjacent cards with equal rank index.
            // Fifth and sixth tests: all four cards of rank index 1, or all four of rank index 2.
            if (!is1) {
                d6 = 0;
                for (int i = 0; i < n - 2; i++) {
                    if ((arr[i] % 13 == arr[i + 1] % 13) && (arr[i] % 13 == arr[i + 2] % 13)) {
                        d6++;
                        i += 2;
                    }
                }
                is1 = d6 == 4;
            }
            if (!is1) {
                d6 = 0;
                for (int i = 0; i < n; i++) {
                    if (arr[i] % 13 == 1) {
                        d6++;
                    }
                }
                is1 = d6 == 4;
            }
            if (!is1) {
                d6 = 0;
                for (int i = 0; i < n; i++) {
                    if (arr[i] % 13 == 2) {
                        d6++;
                    }
                }
                is1 = d6 == 4;
            }
            // Seventh test: six or more matching cards among those with suit index 0 or 1.
            if (!is1) {
                d6 = 0;
                for (int i = 0; i < n; i++) {
                    if (arr[i] / 13 < 2) {
                        if ((arr[i] % 13 == 2) || (arr[i] / 13 == 3) || (arr[i] / 13 == 4)) {
                            d6++;
                        }
                    }
                }
                is1 = d6 >= 6;
            }
        }
        if (is1) {
            String cardString = "FN1|" + game.yourID;
            for (int i = 0; i < this.handCount; i++) {
                cardString += "|" + this.handCards[i];
            }
            sendCommand(cardString);
        }
    }

    /**
     * Checks the raised cards against the cards to beat. On success it sends DB2 and moves to
     * phase 18 until the play comes back. On failure it sets a notice for paint and changes
     * nothing. Each case ends by leaving the check block, with valid true only when the play is
     * accepted.
     */
    private void playCards() {
        int[] picked = new int[13];
        int pickedCount = 0;
        // picked holds the hand indexes of raised cards, and the cursor is left on the last one.
        // The indexes are then ordered by card value, and c receives the values in that order.
        for (int i = 0; i < handCount; i++) {
            if (cardState[i] == 1) {
                picked[pickedCount] = i;
                pickedCount++;
                cursor = i;
            }
        }
        for (int i = 0; i < pickedCount - 1; i++) {
            for (int j = i + 1; j < pickedCount; j++) {
                if (handCards[picked[i]] > handCards[picked[j]]) {
                    int a = picked[i];
                    picked[i] = picked[j];
                    picked[j] = a;
                }
            }
        }
        if (pickedCount > 0) {
            cutType = -1;
            int[] c = new int[13];
            boolean playsLowest = false;
            boolean holdsLowest = false;
            for (int i = 0; i < pickedCount; i++) {
                c[i] = handCards[picked[i]];
                if (c[i] == 2) {
                    playsLowest = true;
                }
            }
            for (int i = 0; i < handCount; i++) {
                if (handCards[i] == 2) {
                    holdsLowest = true;
                    break;
                }
            }
            boolean valid = false;
            check: {
                // Until the first play of the game has been seen (hasPlayed), a hand that holds
                // value 2 must include it in the play; the notice text names that card.
                if (!playsLowest && holdsLowest && !hasPlayed) {
                    game.notice = "Bạn phải đánh quân bài có chứa 3 bích";
                    break check;
                }
                for (int i = 0; i < pickedCount - 1; i++) {
                    for (int j = i + 1; j < pickedCount; j++) {
                        if (c[i] > c[j]) {
                            int a = c[i];
                            c[i] = c[j];
                            c[j] = a;
                        }
                    }
                }
                switch (pickedCount) {
                    // Single card. Rank index 1 beats any other rank, and against another rank-1
                    // card a higher suit index is needed. Otherwise the suit index must match, and
                    // ranks are compared after (v - 2 + 13) % 13, which makes rank 2 lowest at 0
                    // and rank 1 highest at 12. Example: table rank 5 (3) loses to rank 11 (9).
                    case 1: {
                        boolean ok = false;
                        if (lastKind == 0) {
                            ok = true;
                        } else if (pickedCount != lastKind) {
                            game.notice = "Không cùng loại với quân trên bàn";
                        } else if (c[0] % 13 == 1) {
                            if (lastPlayed[0] % 13 != 1) {
                                ok = true;
                            } else if (lastPlayed[0] / 13 < c[0] / 13) {
                                ok = true;
                            } else {
                                game.notice = "Nhỏ hơn quân trên bàn";
                            }
                        } else if (lastPlayed[0] / 13 != c[0] / 13) {
                            game.notice = "Không cùng loại với quân trên bàn";
                        } else if ((lastPlayed[0] - 2 + 13) % 13 < (c[0] - 2 + 13) % 13) {
                            ok = true;
                        } else {
                            game.notice = "Nhỏ hơn quân trên bàn";
                        }
                        valid = ok;
                        break check;
                    }
                    // Pair: equal rank index. Both cards must be in the same half of suit indices
                    // unless the rank index is 1. Over a rank-1 pair, at least one picked card
                    // needs a suit index above both table cards. Over another pair the first suit
                    // indexes must match, and an equal shifted rank is accepted.
                    case 2: {
                        boolean ok = false;
                        if (c[0] % 13 != c[1] % 13) {
                            game.notice = "Hai quân bài không cùng loại";
                        } else if (c[0] / 13 / 2 != c[1] / 13 / 2 && c[0] % 13 != 1) {
                            game.notice = "Quân bài không hợp lệ";
                        } else if (lastKind != 0) {
                            if (lastKind != pickedCount) {
                                game.notice = "Không cùng loại với quân trên bàn";
                            } else if (lastPlayed[0] % 13 == 1) {
                                if (c[0] % 13 != 1) {
                                    game.notice = "Nhỏ hơn quân trên bàn";
                                } else if ((c[0] / 13 <= lastPlayed[0] / 13 || c[0] / 13 <= lastPlayed[1] / 13)
                                        && (c[1] / 13 <= lastPlayed[0] / 13 || c[1] / 13 <= lastPlayed[1] / 13)) {
                                    game.notice = "Nhỏ hơn quân trên bàn";
                                } else {
                                    ok = true;
                                }
                            } else if (c[0] % 13 != 1) {
                                if (c[0] / 13 != lastPlayed[0] / 13) {
                                    game.notice = "Không cùng loại với quân trên bàn";
                                } else if ((c[0] - 2 + 13) % 13 < (lastPlayed[0] - 2 + 13) % 13) {
                                    game.notice = "Nhỏ hơn quân trên bàn";
                                } else {
                                    ok = true;
                                }
                            } else {
                                ok = true;
                            }
                        } else {
                            ok = true;
                        }
                        valid = ok;
                        break check;
                    }
                    // Three cards: either three of one rank, or one suit with consecutive values
                    // or ranks 0, 11 and 12. A same-suit set whose top rank index is 1, 2 or 3 is
                    // refused. Over three of a rank: higher shifted rank with matching suit per
                    // position. Over a run: matching first suit and a higher first rank.
                    case 3: {
                        int kind = 0;
                        if (c[0] % 13 == c[1] % 13 && c[1] % 13 == c[2] % 13) {
                            kind = 1;
                        }
                        boolean ok = false;
                        three: {
                            if (c[0] / 13 == c[1] / 13 && c[1] / 13 == c[2] / 13) {
                                if (c[2] % 13 == 1 || c[2] % 13 == 2 || c[2] % 13 == 3) {
                                    game.notice = "Quân bài đánh không hợp lệ";
                                    break three;
                                }
                                if (c[0] + 1 == c[1] && c[1] + 1 == c[2]) {
                                    kind = 1;
                                }
                                if (c[0] % 13 == 0 && c[1] % 13 == 11 && c[2] % 13 == 12) {
                                    kind = 1;
                                }
                            }
                            if (kind == 0) {
                                game.notice = "Quân bài không hợp lệ";
                            } else if (lastKind == 0) {
                                ok = true;
                            } else if (lastKind == pickedCount) {
                                if (lastPlayed[0] % 13 == lastPlayed[1] % 13) {
                                    if (c[0] % 13 == c[1] % 13) {
                                        if ((c[0] - 2 + 13) % 13 > (lastPlayed[0] - 2 + 13) % 13) {
                                            if (c[0] / 13 == lastPlayed[0] / 13
                                                    && c[1] / 13 == lastPlayed[1] / 13
                                                    && c[2] / 13 == lastPlayed[2] / 13) {
                                                ok = true;
                                            } else {
                                                game.notice = "Không cùng loại với quân trên bàn";
                                            }
                                        } else {
                                            game.notice = "Không cùng loại với quân trên bàn";
                                        }
                                    } else {
                                        game.notice = "Không cùng loại với quân trên bàn";
                                    }
                                } else if (c[0] % 13 != c[1] % 13) {
                                    if (c[0] / 13 == lastPlayed[0] / 13) {
                                        if (c[0] % 13 > lastPlayed[0] % 13) {
                                            ok = true;
                                        } else {
                                            game.notice = "Nhỏ hơn quân trên bàn";
                                        }
                                    } else {
                                        game.notice = "Không cùng loại với quân trên bàn";
                                    }
                                } else {
                                    game.notice = "Không cùng loại với quân trên bàn";
                                }
                            } else {
                                game.notice = "Không cùng loại với quân trên bàn";
                            }
                        }
                        valid = ok;
                        break check;
                    }
                    // Four cards: four of one rank or a same-suit run. Four of one rank may chop a
                    // rank-1 single or pair. For a single, suit index 3, 2, 1 or 0 gives cutType
                    // 0-3. For a pair, its two suits give 4-9; example: suits 0 and 3 give cutType
                    // 6. Beating a lower four of a rank gives cutType 10.
                    case 4: {
                        int kind = 0;
                        if (c[0] % 13 == c[1] % 13 && c[0] % 13 == c[2] % 13 && c[0] % 13 == c[3] % 13) {
                            kind = 1;
                        }
                        boolean ok = false;
                        four: {
                            if (c[0] / 13 == c[1] / 13 && c[0] / 13 == c[2] / 13 && c[0] / 13 == c[3] / 13) {
                                if (c[3] % 13 < 5 && c[3] % 13 > 0) {
                                    game.notice = "Quân bài đánh không hợp lệ";
                                    break four;
                                }
                                if (c[0] % 13 == 0 && c[1] % 13 == 10 && c[2] % 13 == 11 && c[3] % 13 == 12) {
                                    kind = 1;
                                }
                                if (c[0] + 1 == c[1] && c[1] + 1 == c[2] && c[2] + 1 == c[3]) {
                                    kind = 1;
                                }
                            }
                            if (kind != 0) {
                                if (lastKind == 0) {
                                    ok = true;
                                } else if (lastKind == 1 || lastKind == 2) {
                                    if (lastPlayed[0] % 13 != 1) {
                                        game.notice = "Không cùng loại với quân trên bàn";
                                    } else if (c[0] % 13 == c[1] % 13) {
                                        if (lastKind == 1) {
                                            if (lastPlayed[0] / 13 == 3) {
                                                cutType = 0;
                                            }
                                            if (lastPlayed[0] / 13 == 2) {
                                                cutType = 1;
                                            }
                                            if (lastPlayed[0] / 13 == 1) {
                                                cutType = 2;
                                            }
                                            if (lastPlayed[0] / 13 == 0) {
                                                cutType = 3;
                                            }
                                        }
                                        if (lastKind == 2) {
                                            if (lastPlayed[1] / 13 == 3 && lastPlayed[0] / 13 == 2) {
                                                cutType = 4;
                                            }
                                            if (lastPlayed[1] / 13 == 3 && lastPlayed[0] / 13 == 1) {
                                                cutType = 5;
                                            }
                                            if (lastPlayed[1] / 13 == 3 && lastPlayed[0] / 13 == 0) {
                                                cutType = 6;
                                            }
                                            if (lastPlayed[1] / 13 == 2 && lastPlayed[0] / 13 == 1) {
                                                cutType = 7;
                                            }
                                            if (lastPlayed[1] / 13 == 2 && lastPlayed[0] / 13 == 0) {
                                                cutType = 8;
                                            }
                                            if (lastPlayed[1] / 13 == 1 && lastPlayed[0] / 13 == 0) {
                                                cutType = 9;
                                            }
                                        }
                                        ok = true;
                                    } else {
                                        game.notice = "Không cùng loại với quân trên bàn";
                                    }
                                } else if (lastKind == 4) {
                                    if (lastPlayed[0] % 13 == lastPlayed[1] % 13) {
                                        if (c[0] % 13 != c[1] % 13) {
                                            game.notice = "Quân bài không hợp lệ";
                                        } else if ((c[0] - 2 + 13) % 13 > (lastPlayed[0] - 2 + 13) % 13) {
                                            cutType = 10;
                                            ok = true;
                                        } else {
                                            game.notice = "Nhỏ hơn quân trên bàn";
                                        }
                                    } else if (c[0] / 13 != lastPlayed[0] / 13) {
                                        game.notice = "Không cùng loại với quân trên bàn";
                                    } else if (c[0] % 13 < lastPlayed[0] % 13) {
                                        game.notice = "Nhỏ hơn quân trên bàn";
                                    } else {
                                        ok = true;
                                    }
                                } else {
                                    game.notice = "Quân bài đánh không hợp lệ";
                                }
                            } else {
                                game.notice = "Quân bài đánh không hợp lệ";
                            }
                        }
                        valid = ok;
                        break check;
                    }
                    // Five cards: a same-suit run, either consecutive values or ranks 0 and 9-12;
                    // a top rank index from 1 to 5 is refused. Over another five, the first card's
                    // suit index must match and its rank index must not be lower.
                    case 5: {
                        boolean ok = false;
                        if (c[4] % 13 < 6 && c[4] % 13 > 0) {
                            game.notice = "Quân bài đánh không hợp lệ";
                        } else if (c[0] / 13 == c[1] / 13 && c[0] / 13 == c[2] / 13
                                && c[0] / 13 == c[3] / 13 && c[0] / 13 == c[4] / 13) {
                            boolean run = false;
                            if (c[0] % 13 == 0 && c[1] % 13 == 9 && c[2] % 13 == 10
                                    && c[3] % 13 == 11 && c[4] % 13 == 12) {
                                run = true;
                            }
                            if (c[0] + 1 == c[1] && c[1] + 1 == c[2] && c[2] + 1 == c[3]
                                    && c[3] + 1 == c[4]) {
                                run = true;
                            }
                            if (!run) {
                                game.notice = "Quân bài đánh không hợp lệ";
                            } else if (lastKind != 0) {
                                if (lastKind != 5) {
                                    game.notice = "Không cùng loại với quân trên bàn";
                                } else if (c[0] / 13 != lastPlayed[0] / 13) {
                                    game.notice = "Không cùng loại với quân trên bàn";
                                } else if (c[0] % 13 < lastPlayed[0] % 13) {
                                    game.notice = "Nhỏ hơn quân trên bàn";
                                } else {
                                    ok = true;
                                }
                            } else {
                                ok = true;
                            }
                        } else {
                            game.notice = "Quân bài đánh không hợp lệ";
                        }
                        valid = ok;
                        break check;
                    }
                    // Six cards: kind 1 is a same-suit run of six, consecutive or ranks 0 and
                    // 8-12. Kind 2 is three pairs: ranks c0, c1, c2 equal c3, c4, c5, the first
                    // three have consecutive values, and all six are in one half of suit indices.
                    // Either kind chops a rank-1 single (cutType 11-14 by suit 3, 2, 1, 0).
                    case 6: {
                        int kind = 0;
                        if (c[0] % 13 == 0 && c[1] % 13 == 8 && c[2] % 13 == 9 && c[3] % 13 == 10
                                && c[4] % 13 == 11 && c[5] % 13 == 12 && c[0] / 13 == c[1] / 13
                                && c[0] / 13 == c[2] / 13 && c[0] / 13 == c[3] / 13
                                && c[0] / 13 == c[4] / 13 && c[0] / 13 == c[5] / 13) {
                            kind = 1;
                        }
                        if (c[0] + 1 == c[1] && c[1] + 1 == c[2] && c[2] + 1 == c[3]
                                && c[3] + 1 == c[4] && c[4] + 1 == c[5]
                                && c[0] / 13 == c[1] / 13 && c[0] / 13 == c[2] / 13
                                && c[0] / 13 == c[3] / 13 && c[0] / 13 == c[4] / 13
                                && c[0] / 13 == c[5] / 13) {
                            kind = 1;
                        }
                        if (c[0] % 13 >= 2 && c[0] % 13 <= 11 && c[0] / 13 / 2 == c[1] / 13 / 2
                                && c[0] / 13 / 2 == c[2] / 13 / 2 && c[0] / 13 / 2 == c[3] / 13 / 2
                                && c[0] / 13 / 2 == c[4] / 13 / 2 && c[0] / 13 / 2 == c[5] / 13 / 2
                                && c[0] % 13 == c[3] % 13 && c[1] % 13 == c[4] % 13
                                && c[2] % 13 == c[5] % 13) {
                            if (c[0] % 13 == 0 && c[1] % 13 == 11 && c[2] % 13 == 12) {
                                kind = 2;
                            }
                            if (c[0] + 1 == c[1] && c[1] + 1 == c[2]) {
                                kind = 2;
                            }
                        }
                        boolean ok = false;
                        if (kind != 0) {
                            if (lastKind == 0) {
                                ok = true;
                            } else if (lastKind == 1) {
                                if (lastPlayed[0] % 13 != 1) {
                                    game.notice = "Không cùng loại với quân trên bàn";
                                } else {
                                    if (lastPlayed[0] / 13 == 3) {
                                        cutType = 11;
                                    }
                                    if (lastPlayed[0] / 13 == 2) {
                                        cutType = 12;
                                    }
                                    if (lastPlayed[0] / 13 == 1) {
                                        cutType = 13;
                                    }
                                    if (lastPlayed[0] / 13 == 0) {
                                        cutType = 14;
                                    }
                                    ok = true;
                                }
                            } else if (lastKind == 6) {
                                // A table six whose first and fourth ranks differ is a run and
                                // needs a higher kind-1 run. Otherwise it is three pairs and needs
                                // a higher kind 2, which sets cutType 15.
                                if (lastPlayed[0] % 13 != lastPlayed[3] % 13) {
                                    if (kind != 1) {
                                        game.notice = "Không cùng loại với quân trên bàn";
                                    } else if (c[0] % 13 > lastPlayed[0] % 13) {
                                        ok = true;
                                    } else {
                                        game.notice = "Nhỏ hơn quân trên bàn";
                                    }
                                } else if (kind != 2) {
                                    game.notice = "Không cùng loại với quân trên bàn";
                                } else if (c[0] % 13 > lastPlayed[0] % 13) {
                                    cutType = 15;
                                    ok = true;
                                } else {
                                    game.notice = "Nhỏ hơn quân trên bàn";
                                }
                            } else {
                                game.notice = "Quân bài đánh không hợp lệ";
                            }
                        } else {
                            game.notice = "Quân bài đánh không hợp lệ";
                        }
                        valid = ok;
                        break check;
                    }
                    // Eight cards: all eight in one half of suit indices first. If c[k] and c[k +
                    // 4] share ranks for k 0-3 and those ranks climb by one, this is four pairs
                    // (kind 1). It may beat a rank-1 single or pair, a lower six or eight from the
                    // same half, or lead.
                    case 8: {
                        int kind = 0;
                        boolean ok = false;
                        int i = 1;
                        while (true) {
                            bad: {
                                if (i >= pickedCount) {
                                    if (c[0] % 13 == c[4] % 13 && c[1] % 13 == c[5] % 13
                                            && c[2] % 13 == c[6] % 13 && c[3] % 13 == c[7] % 13) {
                                        if (c[0] % 13 + 1 != c[1] % 13 || c[0] % 13 + 2 != c[2] % 13
                                                || c[0] % 13 + 3 != c[3] % 13) {
                                            game.notice = "Quân bài đánh không hợp lệ";
                                            ok = false;
                                            break;
                                        }
                                        kind = 1;
                                    }
                                    if (kind == 1) {
                                        if (lastKind == 0) {
                                            ok = true;
                                            break;
                                        }
                                        if (lastKind == 1) {
                                            if (lastPlayed[0] % 13 == 1) {
                                                ok = true;
                                                break;
                                            }
                                            game.notice = "Không cùng loại với quân trên bàn";
                                            ok = false;
                                            break;
                                        }
                                        if (lastKind == 2) {
                                            if (lastPlayed[0] % 13 == 1 && lastPlayed[1] % 13 == 1) {
                                                ok = true;
                                                break;
                                            }
                                            game.notice = "Không cùng loại với quân trên bàn";
                                            ok = false;
                                            break;
                                        }
                                        if (lastKind == 6) {
                                            if (lastPlayed[0] / 13 == lastPlayed[1] / 13
                                                    && lastPlayed[0] / 13 / 2 == c[0] / 13 / 2) {
                                                if (lastPlayed[5] % 13 < c[7] % 13) {
                                                    ok = true;
                                                    break;
                                                }
                                                game.notice = "Nhỏ hơn quân trên bàn";
                                                ok = false;
                                                break;
                                            }
                                            game.notice = "Không cùng loại với quân trên bàn";
                                            ok = false;
                                            break;
                                        }
                                        if (lastKind == 8) {
                                            if (lastPlayed[0] / 13 == lastPlayed[1] / 13
                                                    && lastPlayed[0] / 13 / 2 == c[0] / 13 / 2) {
                                                if (lastPlayed[7] % 13 < c[7] % 13) {
                                                    ok = true;
                                                    break;
                                                }
                                                game.notice = "Nhỏ hơn quân trên bàn";
                                                ok = false;
                                                break;
                                            }
                                            game.notice = "Không cùng loại với quân trên bàn";
                                            ok = false;
                                            break;
                                        }
                                        game.notice = "Quân bài đánh không hợp lệ";
                                        ok = false;
                                        break;
                                    }
                                    // Not four pairs: a single-suit run of eight starting at rank
                                    // index 2 to 6, accepted only on an empty table.
                                    if (c[0] % 13 > 6 || c[0] % 13 < 2) {
                                        game.notice = "Quân bài đánh không hợp lệ";
                                        ok = false;
                                        break;
                                    }
                                    for (int j = 1; j < pickedCount; j++) {
                                        if (c[j] / 13 != c[0] / 13) {
                                            break bad;
                                        }
                                    }
                                    if (c[0] % 13 == 0) {
                                        for (int j = 1; j < pickedCount; j++) {
                                            if (c[j] % 13 != j + 5) {
                                                break bad;
                                            }
                                        }
                                    } else {
                                        for (int j = 1; j < pickedCount; j++) {
                                            if (c[j] % 13 != c[0] % 13 + j) {
                                                break bad;
                                            }
                                        }
                                    }
                                    if (lastKind == 0) {
                                        ok = true;
                                        break;
                                    }
                                } else if (c[i] / 13 / 2 == c[0] / 13 / 2) {
                                    i++;
                                    continue;
                                }
                            }
                            game.notice = "Quân bài đánh không hợp lệ";
                            ok = false;
                            break;
                        }
                        // When the eight-card check does not accept, control leaves the switch,
                        // and the general straight check below examines the same cards again and
                        // may replace the notice.
                        if (ok) {
                            valid = true;
                            break check;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Any other count must be a straight of one suit
                boolean ok = false;
                // The table must be empty or hold the same number of cards, and every card must
                // share c[0]'s suit index. Ranks are compared after (v - 1 + 13) % 13, so a run
                // starting at rank 3 reads 2, 3, 4 onward. When c[0] has rank index 0, the other
                // cards must count down from 12 at the top.
                if (lastKind == pickedCount || lastKind <= 0) {
                    int i = 1;
                    straight: while (true) {
                        if (i >= pickedCount) {
                            if (c[0] % 13 == 0) {
                                if (c[1] % 13 <= 2) {
                                    game.notice = "Quân bài đánh không hợp lệ";
                                    ok = false;
                                    break;
                                }
                                for (int j = pickedCount - 1; j > 0; j--) {
                                    if (c[j] % 13 != 12 - (pickedCount - 1 - j)) {
                                        game.notice = "Quân bài đánh không hợp lệ";
                                        ok = false;
                                        break straight;
                                    }
                                }
                            } else {
                                if (c[0] % 13 <= 2) {
                                    game.notice = "Quân bài đánh không hợp lệ";
                                    ok = false;
                                    break;
                                }
                                for (int j = 1; j < pickedCount; j++) {
                                    if ((c[0] - 1 + 13) % 13 + j != (c[j] - 1 + 13) % 13) {
                                        game.notice = "Quân bài đánh không hợp lệ";
                                        ok = false;
                                        break straight;
                                    }
                                }
                            }
                            if (lastKind == 0) {
                                ok = true;
                                break;
                            }
                            // Beating a straight compares the raw values of the first cards, so
                            // the suit index weighs before rank.
                            if (lastPlayed[0] < c[0]) {
                                ok = true;
                                break;
                            }
                            game.notice = "Nhỏ hơn quân trên bàn";
                            ok = false;
                            break;
                        }
                        if (c[i] / 13 != c[0] / 13) {
                            game.notice = "Quân bài đánh không hợp lệ";
                            ok = false;
                            break;
                        }
                        i++;
                    }
                } else {
                    game.notice = "Không cùng loại với quân trên bàn";
                }
                valid = ok;
            }
            // DB2 carries the local seat, pendingTurn (the seat whose play is on the table),
            // cutType and each card in value order. This matches the order in which the DB2 branch
            // in run reads dbFirst, db2Second and db2Third.
            if (valid) {
                String s;
                if (cutType >= 0) {
                    s = "DB2|" + game.yourID + "|" + pendingTurn + "|" + cutType;
                } else {
                    s = "DB2|" + game.yourID + "|" + pendingTurn + "|" + cutType;
                }
                for (int i = 0; i < pickedCount; i++) {
                    s = s + "|" + handCards[picked[i]];
                }
                sendCommand(s);
                // Playing the last cards also sends a finish command. FN4 goes out when
                // handCards[0] has rank index 1; otherwise FN2 goes out while more than two seats
                // are in play, and FN3 at two.
                if (handCount - pickedCount <= 0) {
                    if (handCards[0] % 13 == 1) {
                        sendCommand("FN4|" + game.yourID + "|" + activeSeats);
                    } else if (activeSeats > 2) {
                        sendCommand("FN2|" + winnerRank + "|" + roundCount + "|" + game.yourID);
                    } else {
                        sendCommand("FN3|" + winnerRank + "|" + roundCount + "|" + game.yourID);
                    }
                }
                // Phase 18 waits; the hand changes only when the server's DB2 record arrives.
                pickedIndex = cursor;
                phase = 18;
                return;
            }
            return;
        }
        // Confirm with nothing raised only shows a notice.
        game.notice = "Nâng ít nhất một quân bài để đánh";
        repaint();
    }

    /**
     * Loads each seated seat's finishing rank and cards from checkdata and clears ranks of empty
     * seats. The rank-0 seat gets the turn marker flash, with no previous-seat marker, before
     * phase 14 starts.
     */
    private void beginMatch() {
        for (int i = 0; i < 4; i++) {
            seatRank[i] = -1;
            if (this.seatOf[i] >= 0) {
                seatRank[i] = this.game.checkdata.finishRanks[i];
                tableSize[i] = this.game.checkdata.finishCounts[i];
                System.arraycopy(this.game.checkdata.finishCards[i], 0, tableCards[i], 0, this.tableSize[i]);
                if (seatRank[i] == 0) {
                    turnSeat = i;
                    flashFrame = 0;
                    flashTicks = 0;
                    lastTurnSeat = -1;
                }
            }
        }
        animFrame = 0;
        phase = 14;
        this.repaint();
    }

    /**
     * Removes the card at x by shifting every later card, state, flag and group number left one
     * place.
     */
    private void removeCardAt(int x) {
        handCount--;
        for (int i = x; i < handCount; i++) {
            handCards[i] = handCards[i + 1];
            cardState[i] = cardState[i + 1];
            cardFlags[i] = cardFlags[i + 1];
            groupIndex[i] = groupIndex[i + 1];
        }
    }

    /**
     * Recomputes seat sides and counts from the current user list, clearing notes of empty seats.
     * A lone active seat ends the match (phase 14 with the local seat ranked 0 unless already
     * ended) and sends DONE. Otherwise, when turnSeat's seat is now empty, the turn passes to the
     * next seated index, entering phase 6 if it is the local seat.
     */
    private void refreshSeats() {
        idleCounter = 0;
        playerCount = 0;
        activeSeats = 0;
        for (int i = 0; i < game.checkdata.kCount; i++) {
            if (game.listUser[i].length() > 1) {
                playerCount++;
                if (i >= this.game.yourID) {
                    seatOf[i] = i - this.game.yourID;
                } else {
                    seatOf[i] = (i + game.checkdata.kCount) - this.game.yourID;
                }
                if(!seatOut[i]){
                    activeSeats++;
                }
            } else {
                seatOf[i] = -1;
                seatNote[i] = "";
                noteTimer[i] = -1;
            }
        }
        if(activeSeats == 1){
            if(phase != 14 && phase != 10) {
                seatRank[game.yourID] = 0;
                flashFrame = 0;
                turnSeat = this.game.yourID;
                flashTicks = 0;
                this.lastTurnSeat = -1;
                phase = 14;
            }
            sendCommand("DONE|");
            return;
        }
        if(phase == 14 || phase == 10){
            return;
        }
        if(seatOf[lastTurnSeat] < 0){
            for(int i = lastTurnSeat - 1; i > lastTurnSeat - 4; i++){
                if(i >= 0){
                    if(seatOf[i % 4] >= 0){
                       lastTurnSeat = i % 4;
                       break;
                    }
                } else if(seatOf[i + 4] >= 0){
                    lastTurnSeat = i + 4;
                    break;
                }
            }
        }
        if(seatOf[turnSeat] < 0){
            for(int i = turnSeat + 1; i < turnSeat + 4; i++){
                if(seatOf[i % 4] >= 0){
                   turnSeat = i % 4;
                   if(turnSeat == this.game.yourID){
                       phase = 6;
                   }
                   return;
                }
            }
        }
    }

    /**
     * Draws back to front: background and tiles, table groups, hand and cursor, countdown and
     * tallies, the play in flight, avatars, names, notes, turn markers, frame, money, bottom bar
     * labels, then overlays. Later items cover earlier ones.
     */
    protected final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // The background tiles start past the edge tile's size, and then edge tiles run along all
        // four borders.
        for (int x = this.edgeTile.getWidth(); x < this.screenWidth; x += this.bgTile.getWidth()) {
            for (int y = this.edgeTile.getHeight(); y < this.screenHeight; y += this.bgTile.getHeight()) {
                g.drawImage(this.bgTile, x, y, Graphics.LEFT | Graphics.TOP);
            }
        }
        for (int i = 0; i < this.screenHeight; i += this.edgeTile.getHeight()) {
            g.drawImage(this.edgeTile, 0, i, Graphics.LEFT | Graphics.TOP);
            g.drawImage(this.edgeTile, this.screenWidth, i, Graphics.RIGHT | Graphics.TOP);
        }
        for (int i = 0; i < this.screenWidth; i += this.edgeTile.getWidth()) {
            g.drawImage(this.edgeTile, i, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(this.edgeTile, i, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
        // Phase 10 replaces the table and hand with the revealed winning hand across the middle.
        if(phase != 10) {
            for (int i = 0; i < this.tableGroupCount; i++) {
                // Each group is drawn from a copy sorted by rank index; the stored order is
                // untouched.
                int[] ar = new int[13];
                System.arraycopy(this.tableGroups[i], 0, ar, 0, this.tableGroupSize[i]);
                for (int k = 0; k < this.tableGroupSize[i] - 1; k++) {
                    for (int j = k + 1; j < this.tableGroupSize[i]; j++) {
                        if (ar[k] % 13 > ar[j] % 13) {
                            int c = ar[k];
                            ar[k] = ar[j];
                            ar[j] = c;
                        }
                    }
                }
                for (int j = 0; j < this.tableGroupSize[i]; j++) {
                    this.drawCard(g, ar[j], this.groupX[i] - (this.lastKind * this.seatSpacing / 4 + this.seatSpacing * 3 / 4) / 2 + j * this.seatSpacing / 4, this.groupY[i] - this.seatHeight / 2);
                }
            }
            if (this.dealt){
                for (int i = 0; i < this.handCount; i++) {
                    switch(this.cardState[i]) {
                        case 0:
                            // Cards fan 12 px apart, centred. Example with screenWidth 240 and 13
                            // cards: (162 + 37) / 2 = 99, so card 0 sits at x 21 and card 12 at x
                            // 165.
                            this.drawCard(g, this.handCards[i], this.screenWidth / 2 - (this.handCount * this.seatSpacing / 4 + this.seatSpacing * 3 / 4) / 2 + this.seatSpacing / 4 * i, this.screenHeight - seatHeight);
                            break;
                        case 1:
                            this.drawCard(g, this.handCards[i], this.screenWidth / 2 - (this.handCount * this.seatSpacing / 4 + this.seatSpacing * 3 / 4) / 2 + this.seatSpacing / 4 * i, this.screenHeight - seatHeight - 10);
                            break;
                        case 2:
                            this.drawCard(g, this.handCards[i], this.screenWidth / 2 - (this.handCount * this.seatSpacing / 4 + this.seatSpacing * 3 / 4) / 2 + this.seatSpacing / 4 * i, this.screenHeight - seatHeight + 10);
                            break;
                    }
                }
                if(this.cursor >= 0){
                    switch(this.cardState[cursor]){
                        case 0:
                            g.drawImage(currentMark, this.screenWidth / 2 - (this.handCount * this.seatSpacing / 4 + this.seatSpacing * 3 / 4) / 2 + this.seatSpacing / 4 * cursor, this.screenHeight - 6 - seatHeight + blinkPhase, Graphics.LEFT | Graphics.BOTTOM);
                            break;
                        case 1:
                            g.drawImage(currentMark, this.screenWidth / 2 - (this.handCount * this.seatSpacing / 4 + this.seatSpacing * 3 / 4) / 2 + this.seatSpacing / 4 * cursor, this.screenHeight - 16 - seatHeight + blinkPhase, Graphics.LEFT | Graphics.BOTTOM);
                            break;
                        case 2:
                            g.drawImage(currentMark, this.screenWidth / 2 - (this.handCount * this.seatSpacing / 4 + this.seatSpacing * 3 / 4) / 2 + this.seatSpacing / 4 * cursor, this.screenHeight + 4 - seatHeight + blinkPhase, Graphics.LEFT | Graphics.BOTTOM);
                            break;
                    }
                }
            }
        }else{
            for (int i = 0; i < this.handCount; i++) {
                this.drawCard(g, this.handCards[i], this.screenWidth / 2 - (this.handCount * this.seatSpacing / 4 + this.seatSpacing * 3 / 4) / 2 + this.seatSpacing / 4 * i, this.screenHeight /2 - seatHeight / 2);
            }
            
        }
        if (this.phase != 1) {
            // The countdown box sits next to the turn seat's side and shows (40 - idleCounter) /
            // 2. Example: idleCounter 13 shows 13. It is hidden after 40 and on the end screens.
            if (this.phase != 14 && this.phase != 10 && idleCounter <= 40) {
                g.setColor(0xFFFCA8);
                String left = "" + (40 - idleCounter) / 2;
                byte[] lb = new byte[left.length()];
                TextRenderer.encode(left, lb);
                if (idleCounter > 40 && idleCounter % 2 == 0 || idleCounter <= 40) {
                    switch (this.seatOf[this.turnSeat]) {
                        case 0:
                            g.fillRect(this.screenWidth / 2 - 10, this.screenHeight - seatHeight - 15, 20, 15);
                            g.setColor(0);
                            g.drawRect(this.screenWidth / 2 - 10, this.screenHeight - seatHeight - 15, 20, 15);
                            TextRenderer.drawTextCentered(g, lb, 0, left.length(), (byte) 0, 1, this.screenWidth / 2, this.screenHeight - seatHeight - 15);
                            break;
                        case 1:
                            g.fillRect(this.screenWidth - seatSpacing - 20, this.screenHeight / 2 - 15, 20, 15);
                            g.setColor(0);
                            g.drawRect(this.screenWidth - seatSpacing - 20, this.screenHeight / 2 - 15, 20, 15);
                            TextRenderer.drawTextCentered(g, lb, 0, left.length(), (byte) 0, 1, this.screenWidth - seatSpacing - 10, this.screenHeight / 2 - 15);
                            break;
                        case 2:
                            g.fillRect(this.screenWidth / 2 - 20, seatHeight, 20, 15);
                            g.setColor(0);
                            g.drawRect(this.screenWidth / 2 - 20, seatHeight, 20, 15);
                            TextRenderer.drawTextCentered(g, lb, 0, left.length(), (byte) 0, 1, this.screenWidth / 2 - 10, seatHeight);
                            break;
                        case 3:
                            g.fillRect(seatSpacing - 20, this.screenHeight / 2, 20, 15);
                            g.setColor(0);
                            g.drawRect(seatSpacing - 20, this.screenHeight / 2, 20, 15);
                            TextRenderer.drawTextCentered(g, lb, 0, left.length(), (byte) 0, 1, seatSpacing - 10, this.screenHeight / 2);
                            break;
                    }
                }
            }
            this.drawBids(g);
        }
        
        if (this.phase == 7) {
            this.drawHandAnim(g);
        }
        this.drawSeats(g);
        this.drawNames(g);
        this.drawMessages(g);
        // matchEndIcon holds four stacked frames. The current turn seat uses frame flashFrame (0
        // or 1), and the previous holder uses frame flashFrame + 2.
        if(this.flashFrame >= 0) {
            if (this.lastTurnSeat >= 0) {
                switch (this.seatOf[this.lastTurnSeat]) {
                    case 0:
                        g.drawRegion(this.matchEndIcon, 0, this.matchEndIcon.getHeight() * (flashFrame + 2) / 4, matchEndIcon.getWidth(), matchEndIcon.getHeight() / 4, 0, this.screenWidth / 2 - 20, this.screenHeight / 2 + seatHeight / 3, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 1:
                        g.drawRegion(this.matchEndIcon, 0, this.matchEndIcon.getHeight() * (flashFrame + 2) / 4, matchEndIcon.getWidth(), matchEndIcon.getHeight() / 4, 0, this.screenWidth / 2 + this.seatSpacing / 2, this.screenHeight / 2 - 10, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 2:
                        g.drawRegion(this.matchEndIcon, 0, this.matchEndIcon.getHeight() * (flashFrame + 2) / 4, matchEndIcon.getWidth(), matchEndIcon.getHeight() / 4, 0, this.screenWidth / 2 - 20, seatHeight, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 3:
                        g.drawRegion(this.matchEndIcon, 0, this.matchEndIcon.getHeight() * (flashFrame + 2) / 4, matchEndIcon.getWidth(), matchEndIcon.getHeight() / 4, 0, this.screenWidth / 2 - this.seatSpacing / 2 - 40, this.screenHeight / 2 - 10, Graphics.LEFT | Graphics.TOP);
                        break;
                }
            }
            switch (this.seatOf[this.turnSeat]) {
                case 0:
                    g.drawRegion(this.matchEndIcon, 0, this.matchEndIcon.getHeight() * flashFrame / 4, matchEndIcon.getWidth(), matchEndIcon.getHeight() / 4, 0, this.screenWidth / 2 - 20, this.screenHeight / 2 + seatHeight / 3, Graphics.LEFT | Graphics.TOP);
                    break;
                case 1:
                    g.drawRegion(this.matchEndIcon, 0, this.matchEndIcon.getHeight() * flashFrame / 4, matchEndIcon.getWidth(), matchEndIcon.getHeight() / 4, 0, this.screenWidth / 2 + this.seatSpacing / 2, this.screenHeight / 2 - 10, Graphics.LEFT | Graphics.TOP);
                    break;
                case 2:
                    g.drawRegion(this.matchEndIcon, 0, this.matchEndIcon.getHeight() * flashFrame / 4, matchEndIcon.getWidth(), matchEndIcon.getHeight() / 4, 0, this.screenWidth / 2 - 20, seatHeight, Graphics.LEFT | Graphics.TOP);
                    break;
                case 3:
                    g.drawRegion(this.matchEndIcon, 0, this.matchEndIcon.getHeight() * flashFrame / 4, matchEndIcon.getWidth(), matchEndIcon.getHeight() / 4, 0, this.screenWidth / 2 - this.seatSpacing / 2 - 40, this.screenHeight / 2 - 10, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
        this.drawTableFrame(g);
        // Local balance, centred at the top edge.
        byte[] b = new byte[("" + game.money).length()];
        TextRenderer.encode("" + this.game.money, b);
        TextRenderer.drawTextCentered(g, b, 0, ("" + game.money).length(), (byte) 0, 2, this.screenWidth / 2, 0);
        // Chat input line above the soft keys
        if (this.chatInput.length() > 0) {
            if(!friendsOpen){
                g.setColor(0x310000);
                g.fillRoundRect(5, this.screenHeight - 40, screenWidth - 10, 15, 10,10);
                g.setColor(0xFFFFFF);
                g.drawRoundRect(5, this.screenHeight - 40, screenWidth - 10, 15, 10,10);
                g.setColor(0xFFFFFF);
                b = new byte[this.chatInput.length()];
                TextRenderer.encode(this.chatInput, b);
                TextRenderer.drawText(g, b, 0, this.chatInput.length(), (byte) 0, 8, 10, this.screenHeight - 40);
                if (this.caretOn) {
                    g.drawLine(10 + this.chatWidth, this.screenHeight - 40 + 2, 10 + this.chatWidth, this.screenHeight - 40 + 3 + 10);
                }
            }
        }

        // The bottom bar labels follow the same priority the keys use: conversation tab, friend
        // list, typed chat, end screen, then menu, own turn or a wait label.
        String s = "";
        b = new byte[20];
        if(unused){
            s = "Xóa";
            TextRenderer.encode(s, b);
            TextRenderer.drawText(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth - 25, this.screenHeight - 20);
            s = "Gửi";
            TextRenderer.encode(s, b);
            TextRenderer.drawTextCentered(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth/2, this.screenHeight - 20);

            s = "Đóng";
            TextRenderer.encode(s, b);
            TextRenderer.drawText(g, b, 0, s.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        }else if (friendsOpen) {
            s = "Đóng";
            TextRenderer.encode(s, b);
            TextRenderer.drawText(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth - 35, this.screenHeight - 20);
            s = "Gửi";
            TextRenderer.encode(s, b);
            TextRenderer.drawTextCentered(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth/2, this.screenHeight - 20);
            s = "Cập nhật";
            TextRenderer.encode(s, b);
            TextRenderer.drawText(g, b, 0, s.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        }else if(this.chatWidth > 0){
            s = "Xóa";
            TextRenderer.encode(s, b);
            TextRenderer.drawText(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth - 25, this.screenHeight - 20);
            s = "Gửi";
            TextRenderer.encode(s, b);
            TextRenderer.drawTextCentered(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth/2, this.screenHeight - 20);
            s = "Bỏ qua";
            TextRenderer.encode(s, b);
            TextRenderer.drawText(g, b, 0, s.length(), (byte) 0, 9, 5, this.screenHeight - 20);
        }else if(this.phase == 14 || this.phase == 10){
                s = "Tiếp tục";
                TextRenderer.encode(s, b);
                TextRenderer.drawTextCentered(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth/2, this.screenHeight - 20);
        } else {
            s = "Menu";
            TextRenderer.encode(s, b);
            TextRenderer.drawText(g, b, 0, s.length(), (byte) 0, 9, 5, this.screenHeight - 20);
            if(this.menuIndex >= 0){
            s = "Đóng";
            TextRenderer.encode(s, b);
            TextRenderer.drawText(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth - 35, this.screenHeight - 20);
            }else if(this.phase == 6){
                s = "Đánh";
                TextRenderer.encode(s, b);
                TextRenderer.drawTextCentered(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth/2, this.screenHeight - 20);
                 s = "Bỏ lượt";
                TextRenderer.encode(s, b);
                TextRenderer.drawText(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth - 40, this.screenHeight - 20);
            }else{

                switch (this.phase) {
                    case 2:
                    case 4:
                    case 9:
                    case 12:
                    case 13:
                    case 15:
                    case 18:
                        s = "Xin chờ...";
                        TextRenderer.encode(s, b);
                        TextRenderer.drawTextCentered(g, b, 0, s.length(), (byte) 0, 9,this.screenWidth/2, this.screenHeight - 20);
                        break;
                }
            }
        }

        if(menuIndex >= 0){
            drawMenu(g);
        }
        

        this.drawChat(g);
        // Each non-zero money change rises by deltaShow px above its seat.
        if(deltaShow >= 0){
            for(int i = 0; i < 4; i++){
                if(seatDelta[i] != 0) {
                    drawSeatCards(g,i,seatDelta[i]);
                }
            }
        }

        // Unread message icon with the total in brackets at the top right.
        if(game.totalMessage > 0){
            g.drawImage(game.messageImage, this.getWidth() - 20, 20, Graphics.RIGHT | Graphics.TOP);
            s = "("+game.totalMessage+")";
            b = new byte[s.length()];
            TextRenderer.encode(s, b);
            TextRenderer.drawText(g, b, 0,s.length(), (byte) 0, 8, this.getWidth() - 20 + 2, 20);
        }

        if(friendsOpen){
            drawFriends(g);
        }

        // The conversation input box sits above the chat line, with its own caret offset from x
        // 32.
        if (unused) {
                g.setColor(0x8A0303);
                g.fillRoundRect(30, this.screenHeight - 50, screenWidth - 60, 15, 7,7);
                g.setColor(0x07108D);
                g.drawRoundRect(30, this.screenHeight - 50, screenWidth - 60, 15,7,7);
                b = new byte[this.chatInput.length()];
                TextRenderer.encode(this.chatInput, b);
                TextRenderer.drawText(g, b, 0, this.chatInput.length(), (byte) 0, 10, 32, this.screenHeight - 50);
                g.setColor(0xFFFF00);
                if (this.caretOn) {
                    g.drawLine(32 + this.chatWidth, this.screenHeight - 50 + 2, 32 + this.chatWidth, this.screenHeight - 50 + 3 + 10);
                }
        }

        // The waiting box animates loadingIcon as 7 columns stepped by tickCount.
        if(this.phase == 2){
            g.setColor(0x790701);
            g.fillRoundRect(this.screenWidth / 2 - 60, this.screenHeight - 50, 120, 45, 10, 10);
            g.setColor(0xFDCE40);
            g.drawRoundRect(this.screenWidth / 2 - 60, this.screenHeight - 50, 120, 45, 10, 10);

            s = "Xin chờ";
            b = new byte[s.length()];
            TextRenderer.encode(s, b);
            TextRenderer.drawTextCentered(g, b, 0, b.length, (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 25);
            g.drawRegion(loadingIcon, tickCount%7 *loadingIcon.getWidth()/ 7,0,loadingIcon.getWidth()/7,loadingIcon.getHeight(),0,this.getWidth() / 2 -8,this.getHeight()-40,Graphics.LEFT|Graphics.TOP);
        }

        if(game.notice.length() > 0){
            // While the connection error notice is shown, phase is forced to 3.
            if (game.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                phase = 3;
            }
            g.setColor(0x790701);
            g.fillRoundRect(5, this.screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
            g.setColor(0xF4B65D);
            g.drawRoundRect(5, this.screenHeight - 40-2, screenWidth - 10, 40, 10, 10);
            s = game.notice;
            b = new byte[game.notice.length()];
            TextRenderer.encode(s, b);
            TextRenderer.drawTextCentered(g, b, 0, s.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 35-2);

            g.setColor(0xFFFFFF);
            g.fillRect(8, this.screenHeight - 18, screenWidth - 15, 13);
            s = "OK";
            b = new byte[s.length()];
            TextRenderer.encode(s, b);
            TextRenderer.drawTextCentered(g, b, 0, s.length(), (byte) 0, 10, this.screenWidth / 2, this.screenHeight - 19-2);
        }

        // The server notice scrolls until it has crossed three times; after that the size readout
        // and noticeText take the top line.
        if(game.gameNoticeCount < 3){
            b = new byte[game.gameNotice.length()];
            TextRenderer.encode(game.gameNotice, b);
            TextRenderer.drawText(g, b, 0, b.length, (byte) 0, 9, game.gameNoticePos, 5);
        }else{

        s = "" + game.sumKB + " KB";
        b = new byte[s.length()];
        TextRenderer.encode(s, b);
        TextRenderer.drawText(g, b, 0, s.length(), (byte) 0, 9, this.screenWidth - 30, 5);

            b = new byte[noticeText.length()];
            TextRenderer.encode(noticeText, b);
            TextRenderer.drawText(g, b, 0, noticeText.length(), (byte) 0, 9, noticeX, 5);
        }
    }


    /**
     * Draws each seated player's avatar at its side: bottom centre, right edge, top centre, left
     * edge.
     */
    private void drawSeats(Graphics g) {
        for (int i = 0; i < 4; i++) {
            switch (this.seatOf[i]) {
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

    private void drawSeatAvatar(Graphics g, int seat, int x, int y) {
        // Avatar sheets have 14 columns. Columns 12 and 13 alternate every 4 passes of tickCount.
        // Clothes and hair images come from the boy or girl set by the seat's sex value.
        int frame = 12 + (tickCount % 8) / 4;
        if (this.game.sex[seat] == 0) {
            g.drawRegion(this.game.boyclothesImage[this.game.clothes[seat]], frame * this.game.boyclothesImage[this.game.clothes[seat]].getWidth() / 14, 0, this.game.boyclothesImage[this.game.clothes[seat]].getWidth() / 14, this.game.boyclothesImage[this.game.clothes[seat]].getHeight(), 0, x + 1, y + 9, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(this.game.boyhairImage[this.game.hair[seat]], frame * this.game.boyhairImage[this.game.hair[seat]].getWidth() / 14, 0, this.game.boyhairImage[this.game.hair[seat]].getWidth() / 14, this.game.boyhairImage[this.game.hair[seat]].getHeight(), 0, x + 1, y + 9, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawRegion(this.game.girlclothesImage[this.game.clothes[seat]], frame * this.game.girlclothesImage[this.game.clothes[seat]].getWidth() / 14, 0, this.game.girlclothesImage[this.game.clothes[seat]].getWidth() / 14, this.game.girlclothesImage[this.game.clothes[seat]].getHeight(), 0, x + 1, y + 9, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(this.game.girlhairImage[this.game.hair[seat]], frame * this.game.girlhairImage[this.game.hair[seat]].getWidth() / 14, 0, this.game.girlhairImage[this.game.hair[seat]].getWidth() / 14, this.game.girlhairImage[this.game.hair[seat]].getHeight(), 0, x + 1, y + 9, Graphics.LEFT | Graphics.TOP);
        }
        // Only the other sides get the badge, taken from the right half of avatarIcon at row
        // userExper out of 6.
        if(seatOf[seat] > 0) {
            g.drawRegion(avatarIcon, (avatarIcon.getWidth()/2), game.userExper[seat] * (avatarIcon.getHeight()/6), avatarIcon.getWidth()/2,avatarIcon.getHeight()/6,0,x-2,y-10-5,Graphics.LEFT|Graphics.TOP);
        }
    }

    /**
     * Names are drawn at fixed spots per side; the turn seat's name is skipped on even frameCount,
     * so it blinks.
     */
    private void drawNames(Graphics g) {
        byte[] b = new byte[20];
        for (int i = 0; i < 4; i++) {
            if (seatOf[i] < 0) {
                continue;
            }
            if (i == turnSeat) {
                if (frameCount % 2 != 1) {
                    continue;
                }
            }
            String uname = this.game.listUser[i];
            TextRenderer.encode(uname, b);
            switch (this.seatOf[i]) {
                case 0:
                    TextRenderer.drawTextCentered(g, b, 0, uname.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 50);
                    break;
                case 1:
                    TextRenderer.drawTextCentered(g, b, 0, uname.length(), (byte) 0, 2, this.screenWidth - 27, this.screenHeight / 2 - 10);
                    break;
                case 2:
                    TextRenderer.drawTextCentered(g, b, 0, uname.length(), (byte) 0, 2, this.screenWidth / 2, 20);
                    break;
                case 3:
                    TextRenderer.drawTextCentered(g, b, 0, uname.length(), (byte) 0, 2, 23, this.screenHeight / 2 - 10);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the cards-left tally in a small box for sides 1-3 only; the local side has its hand on
     * screen.
     */
    private void drawBids(Graphics g) {
        String uname = "";
        byte[] b = new byte[10];
        for (int i = 0; i < 4; i++) {
            uname = "" + seatTally[i];
            TextRenderer.encode(uname, b);
            switch (this.seatOf[i]) {
                case 1:
                    g.setColor(0xA01F1F);
                    g.fillRect(this.screenWidth - seatSpacing, this.screenHeight / 2 - 15, 20, 15);
                    g.setColor(0);
                    g.drawRect(this.screenWidth - seatSpacing, this.screenHeight / 2 - 15, 20, 15);
                    TextRenderer.drawTextCentered(g, b, 0, uname.length(), (byte) 0, 9, this.screenWidth - seatSpacing + 10, this.screenHeight / 2 - 15);
                    break;
                case 2:
                    g.setColor(0xA01F1F);
                    g.fillRect(this.screenWidth / 2, seatHeight, 20, 15);
                    g.setColor(0);
                    g.drawRect(this.screenWidth / 2, seatHeight, 20, 15);
                    TextRenderer.drawTextCentered(g, b, 0, uname.length(), (byte) 0, 9, this.screenWidth / 2 + 10, seatHeight);
                    break;
                case 3:
                    g.setColor(0xA01F1F);
                    g.fillRect(seatSpacing, this.screenHeight / 2, 20, 15);
                    g.setColor(0);
                    g.drawRect(seatSpacing, this.screenHeight / 2, 20, 15);
                    TextRenderer.drawTextCentered(g, b, 0, uname.length(), (byte) 0, 9, seatSpacing + 10, this.screenHeight / 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws a rounded balloon 7 px wide per character and 30 px tall, centred on x, with a tail
     * below. The anchor argument is not read.
     */
    private static void drawBubble(Graphics g, String text, int x, int y, int anchor) {
        byte[] b = new byte[text.length()];
        TextRenderer.encode(text, b);

        g.setColor(0xFFFFFF);
        g.fillRoundRect(x - text.length() * 7 / 2, y, text.length() * 7, 30, 20, 20);
        g.setColor(0);
        g.drawRoundRect(x - text.length() * 7 / 2, y, text.length() * 7, 30, 20, 20);

        TextRenderer.drawTextCentered(g, b, 0, text.length(), (byte) 0, 2, x, y + 3);
        g.setColor(0xFFFFFF);
        g.fillTriangle(x - 5, 90 - 60 + y, x + 5, 90 - 60 + y, x - 10, 90 - 60 + y + 10);
        g.setColor(0);
        g.drawLine(x - 5, 90 - 60 + y, x - 10, 90 - 60 + y + 10);
        g.drawLine(x + 5, 90 - 60 + y, x - 10, 90 - 60 + y + 10);
        g.setColor(0xFFFFFF);
        g.drawLine(x + 5, 90 - 60 + y - 1, x - 5, 90 - 60 + y - 1);
    }

    /**
     * Draws a bubble for every seated seat whose seatBubble text is non-empty. The two side seats
     * are moved inward by half the text width, so the bubble stays on screen.
     */
    private void drawChat(Graphics g) {
        for (int i = 0; i < 4; i++) {
            if ((seatOf[i] < 0) || (seatBubble[i].length() <= 0)) {
                continue;
            }
            switch (this.seatOf[i]) {
                case 0:
                    drawBubble(g, seatBubble[i], this.screenWidth / 2, this.screenHeight - 90, 2);
                    break;
                case 1:
                    drawBubble(g, seatBubble[i], this.screenWidth - seatBubble[i].length() * 6 / 2 - 5, this.screenHeight / 2 - 30, 2);
                    break;
                case 2:
                    drawBubble(g, seatBubble[i], this.screenWidth / 2, 20, 2);
                    break;
                case 3:
                    drawBubble(g, seatBubble[i], seatBubble[i].length() * 6 / 2 + 5, this.screenHeight / 2 - 30, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Item rows are 20 px tall and stacked just above the bottom bar. Example with screenHeight
     * 320: the two items sit at y 260 and 280, and the highlighted one uses menuOnIcon and text
     * colour 2.
     */
    private void drawMenu(Graphics g){
         String[] s = {"Rời bàn", "Hộp thư & Bạn bè"};
         int count = s.length;
         byte[] b = new byte[20];
         for(int i = 0; i < count; i++){
            int color = 3;
            if(i == menuIndex){
                g.drawImage(menuOnIcon, 0, this.screenHeight-20-count*20+i*20, Graphics.LEFT|Graphics.TOP);
                color = 2;
            }else {
                g.drawImage(menuOffIcon, 0, this.screenHeight-20-count*20+i*20, Graphics.LEFT|Graphics.TOP);
            }
            TextRenderer.encode(s[i], b);
            TextRenderer.drawTextCentered(g, b, 0, s[i].length(), (byte)0, color, 12+40, this.screenHeight-20-count*20+i*20);
        }
    }

    /**
     * Draws |n| right to left in 15 px digit cells from center + 26, with a leading sign glyph.
     * Digit d is row d (13 px tall) of numberFont, and the sign is row 10 for positive n and row
     * 11 otherwise. Example: -250 puts 0, 5 and 2 at offsets 0, -15 and -30, and the sign at -45.
     * Zero draws nothing.
     */
    private void drawNumber(Graphics g, int n, int center, int y){
        if(n == 0){
            return;
        }
        int centerX = center + 26;
        digitCount = 0;
        digitRaw = n;
        if(n < 0){
            n = -n;
        }
        while(n > 0){
            digitValue = n%10;
            g.drawRegion(numberFont, 0, 13*digitValue, 15, 13, 0, centerX-digitCount*15, y, Graphics.LEFT|Graphics.BOTTOM);
            digitCount++;
            n /= 10;
        }

        // Sign glyph in front of the digits
        if(digitRaw > 0){
            g.drawRegion(numberFont, 0, 130, 15, 13, 0, centerX-digitCount*15, y, Graphics.LEFT|Graphics.BOTTOM);
        }else {
            g.drawRegion(numberFont, 0, 143, 15, 13, 0, centerX - digitCount * 15, y, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * A seat that has left has no side in seatOf, so its side is recomputed from yourID for four
     * seats. That way its money change still floats at its old place.
     */
    private void drawSeatCards(Graphics g, int seatIdx, int n){
        int side;
        if(seatOf[seatIdx] < 0){
            if(seatIdx >= game.yourID){
                side = seatIdx - game.yourID;
            }else {
                side = seatIdx + 4 - game.yourID;
            }
        }else{
            side = seatOf[seatIdx];
        }
        switch(side){
            case 0:
                this.drawNumber(g, n, this.screenWidth / 2, this.screenHeight - seatHeight - deltaShow);
                break;
            case 1:
                this.drawNumber(g, n, this.screenWidth - 50, this.screenHeight / 2 - deltaShow);
                break;
            case 2:
                this.drawNumber(g, n, this.screenWidth / 2, seatHeight - deltaShow);
                break;
            case 3:
                this.drawNumber(g, n, 50, this.screenHeight / 2 - deltaShow);
                break;
        }
    }

    /**
     * Draws each non-empty seat note in a balloon above its side. Notes under 15 characters are 8
     * px wide per character (at least 30), longer ones are 100 px, and each wrapped line adds 15
     * px. Example: a 7-character note gives a 56 x 25 balloon.
     */
    private void drawMessages(Graphics g) {
        for (int q = 0; q < 4; q++) {
            if (seatNote[q].length() <= 0) {
                continue;
            }
            int h = (((seatNote[q].length() - 1) / 10) + 1) * 15 + 10;
            int w = 100;
            String s;
            if ((s = seatNote[q]).length() < 15) {
                w = s.length() << 3;
            }
            if (w < 30) {
                w = 30;
            }
            int count = 0;
            String t = "";
            int i, j;
            byte[] b = new byte[30];
            int startY = 0, startX = 0;
            switch (this.seatOf[q]) {
                case 0:
                    startX = this.screenWidth / 2;
                    startY = this.screenHeight - h - (this.seatHeight);
                    break;
                case 1:
                    startX = this.screenWidth - 35;
                    startY = this.screenHeight / 2 - h - 10;
                    break;
                case 2:
                    startX = this.screenWidth / 2;
                    startY = 10;
                    break;
                case 3:
                    startX = 30;
                    startY = this.screenHeight / 2 - h - 10;

                    break;
                default:
                    break;
            }
            // Count the wrapped lines to size the balloon
            String s1 = s;
            while (s1.length() > 0) {
                if (s1.length() > 15) {
                    boolean f = false;
                    for (i = 15; i > 5; i--) {
                        if (s1.charAt(i) == ' ') {
                            s1 = s1.substring(i + 1);
                            f = true;
                            break;
                        }
                    }
                    if (!f) {
                        s1 = s1.substring(15);
                    }
                } else {
                    t = s;
                    s1 = "";
                }
                count++;
            }

            h = count * 15 + 10;

           
            {
                g.setColor(0xFFFFFF);
                g.fillRoundRect(startX - w / 2, startY, w, h,20,20);
                g.setColor(0);
                g.drawRoundRect(startX - w / 2, startY, w, h,20,20);
                g.setColor(0xFFFFFF);
                g.fillTriangle(startX - 3, startY + h, startX + 7, startY + h, startX - 5, startY + h + 7);
                g.setColor(0);
                g.drawLine(startX - 3, startY + h, startX - 5, startY + h + 7);
                g.drawLine(startX + 7, startY + h, startX - 5, startY + h + 7);
            }

            count = 0;
            while (s.length() > 0) {
                if (s.length() > 15) {
                    boolean f = false;
                    for (j = 10; j > 5; j--) {
                        if (s.charAt(j) == ' ') {
                            t = s.substring(0, j);
                            s = s.substring(j + 1);
                            f = true;
                            break;
                        }
                    }
                    if (!f) {
                        t = s.substring(0, 15);
                        s = s.substring(15);
                    }
                } else {
                    t = s;
                    s = "";
                }

                TextRenderer.encode(t, b);
                TextRenderer.drawTextCentered(g, b, 0, t.length(), (byte) 0, 10, startX, startY + count * 15 + 1);
                count++;
            }
        }
    }

    /**
     * Draws the friend panel inside a 20 px margin, clipped to it. It shows tabs 40 px wide (tab 0
     * is the friend list, the rest conversations with names cut to 5 characters), and below them
     * either friend rows with online or offline icons or the chosen conversation.
     */
    private void drawFriends(Graphics g){
        g.setClip(20,20, this.screenWidth-40, this.screenHeight-40);
        g.setColor(0x710909);
        g.fillRoundRect(20,20, this.screenWidth-40, this.screenHeight-40, 15,15);
        g.setColor(0);
        g.drawRoundRect(20,20, this.screenWidth-40, this.screenHeight-40, 15,15);
        g.setColor(0x8A0303);
        g.fillRoundRect(22,22, this.screenWidth-44, this.screenHeight-44, 15,15);
        g.setColor(0x8A0303);
        g.drawRoundRect(22,22, this.screenWidth-44, this.screenHeight-44, 15,15);
        g.setColor(0x884646);
        g.fillRoundRect(20+6,50, this.screenWidth-52, this.screenHeight-78, 15,15);
        g.setColor(0x000000);
        g.drawRoundRect(20+6,50, this.screenWidth-52, this.screenHeight-78, 15,15);
        byte[] b = new byte[50];

        for(int i = friendScroll; i < friendScroll + friendRows && i <= game.sumUserSend; i++){

            if(selectedFriend == i){
                g.setColor(0xFDFBB8);
                g.fillRoundRect(20 + 10+(i-friendScroll)*40, 38, 40, 17,7,7);
                g.setColor(0);
                g.drawRoundRect(20 + 10+(i-friendScroll)*40, 38, 40, 17,7,7);
                g.setColor(0xFDFBB8);
                g.fillRect(20 + 10+(i-friendScroll)*40+1, 46,38,10);
            }else{
                g.setColor(0xBAC446);
                g.fillRoundRect(20 + 10+(i-friendScroll)*40, 38, 40, 17,7,7);
                g.setColor(0);
                g.drawRoundRect(20 + 10+(i-friendScroll)*40, 38, 40, 17,7,7);
            }
            String n;
            if(i == 0){
                n = "Bạn..";
            }else{
                n = game.userSend[i-1];
            }
            if(n.length() > 5){
                n = n.substring(0,5);
            }
            byte[] nb = new byte[n.length()];
            TextRenderer.encode(n, nb);
            TextRenderer.drawTextCentered(g,nb,0,n.length(),(byte)0,7,20+10+(i-friendScroll)*40+20,38);
        }
        if(selectedFriend == 0){
            for (int i = friendTop; i < friendTop + friendsPerPage && i < game.sumFriends; i++){
                if(i == friendIndex){
                    g.setColor(0x8A0303);
                    g.fillRect(31, (i-friendTop)*20 + 60, this.screenWidth - 62, 16);
                }
                String n = game.listFriends[i];
                byte[] nb = new byte[20];
                TextRenderer.encode(n, nb);
                int color;
                if(game.isplayFriend[i] == 1){
                    color = 2;
                }else{
                    color = 4;
                }
                TextRenderer.drawText(g, nb, 0, n.length(), (byte) 0, color, 60, 55+(i-friendTop)*20+6);
                if(color == 2){
                    g.drawImage(onlineIcon,35,55+(i-friendTop)*20+9,Graphics.LEFT|Graphics.TOP);
                }else{
                    g.drawImage(offlineIcon,35,55+(i-friendTop)*20+9,Graphics.LEFT|Graphics.TOP);
                }
            }
        }
        if(selectedFriend == 0){
            return;
        }
        // Each paint scrolls the conversation to show its newest msgVisible messages, starting at
        // 0 when there are fewer.
        this.msgScroll[selectedFriend-1] = game.sumMessage[this.selectedFriend-1] - msgVisible ;
        if(msgScroll[this.selectedFriend-1] < 0){
            msgScroll[this.selectedFriend-1] = 0;
        }
        for (int i1 = msgScroll[this.selectedFriend-1]; i1 < msgScroll[this.selectedFriend-1]+msgVisible; i1++) {
            if(i1 >= game.sumMessage[this.selectedFriend-1]){
                return;
            }
            int color;
            String n = game.message[selectedFriend-1][i1];
            // Own messages are stored with a leading '|'
            if(n.charAt(0) == '|'){
                color = 6;
                n = n.substring(1);
            }else{
                color = 7;
            }
            TextRenderer.encode(n, b);
            TextRenderer.drawText(g, b, 0, n.length(), (byte) 0, color, 35, 55+(i1-msgScroll[this.selectedFriend-1])* 15);
        }
    }
    

    /**
     * Builds the frame from borderTop slices: 25 x 8 strips from x 155 fill the top and bottom
     * edges, 20 x 30 corners from x 0 are mirrored or rotated for each corner, a 62 x 8 piece from
     * x 227 centres the bottom, and 3 x 8 strips from x 300 run down both sides. borderSide is
     * centred on the top edge.
     */
    private void drawTableFrame(Graphics g) {
        g.drawImage(this.borderSide, this.screenWidth / 2 - this.borderSide.getWidth() / 2, 0, Graphics.LEFT | Graphics.TOP);
        for (int x = this.screenWidth / 2 - this.borderSide.getWidth() / 2; x > 0; x -= 25) {
            g.drawRegion(this.borderTop, 155, 0, 25, 8, 0, x - 25, 0, Graphics.LEFT | Graphics.TOP);
        }
        for (int x = this.screenWidth / 2 + this.borderSide.getWidth() / 2; x < this.screenWidth; x += 25) {
            g.drawRegion(this.borderTop, 155, 0, 25, 8, 0, x, 0, Graphics.LEFT | Graphics.TOP);
        }
        g.drawRegion(this.borderTop, 0, 0, 20, 30, 0, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(this.borderTop, 0, 0, 20, 30, Sprite.TRANS_MIRROR, this.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);

        g.drawRegion(this.borderTop, 227, 0, 62, 8, 0, this.screenWidth / 2 - 31, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        for (int x = this.screenWidth / 2 - 31; x > 0; x -= 25) {
            g.drawRegion(this.borderTop, 155, 0, 25, 8, 0, x - 25, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
        for (int x = this.screenWidth / 2 + 31; x < this.screenWidth; x += 25) {
            g.drawRegion(this.borderTop, 155, 0, 25, 8, 0, x, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
        g.drawRegion(this.borderTop, 0, 0, 20, 30, Sprite.TRANS_MIRROR_ROT180, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(this.borderTop, 0, 0, 20, 30, Sprite.TRANS_ROT180, this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        for (int y = 30; y + 8 < this.screenHeight - 30; y += 8) {
            g.drawRegion(this.borderTop, 300, 0, 3, 8, 0, 0, y, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(this.borderTop, 300, 0, 3, 8, 0, this.screenWidth, y, Graphics.RIGHT | Graphics.TOP);
        }
        g.drawRegion(this.borderTop, 300, 0, 3, 8, 0, 0, this.screenHeight - 30, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(this.borderTop, 300, 0, 3, 8, 0, this.screenWidth, this.screenHeight - 30, Graphics.RIGHT | Graphics.BOTTOM);

    }

    /**
     * Draws the cards of the play in flight, 12 px apart, from the current animation point.
     */
    private void drawHandAnim(Graphics g) {
        for (int i = 0; i < this.passCount; i++) {
            this.drawCard(g, this.passCards[i], this.animX + i * this.seatSpacing / 4, this.animY);
        }
    }

    /**
     * Draws a 50 x 69 card from its value. The centre picture comes from 29 px cells: cell suit *
     * 4 for ranks below 10, and suit * 4 + rank - 9 for ranks 10-12. Example: value 24 uses cell
     * 6. Rank glyphs are indexed by half of suit index * 13 + rank, and suit glyphs by suit index.
     */
    private void drawCard(Graphics g, int card, int x, int y) {
        g.drawImage(this.cardBack, x, y, Graphics.LEFT | Graphics.TOP);
        if (card % 13 >= 10) {
            g.drawRegion(this.cardSuitLarge, ((card / 13 << 2) + card % 13 - 9) * 29, 0, 29, 28, 0, x + 25 - 14, y + 35 - 15, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawRegion(this.cardSuitLarge, (card / 13 << 2) * 29, 0, 29, 28, 0, x + 25 - 14, y + 35 - 15, Graphics.LEFT | Graphics.TOP);
        }
        g.drawRegion(this.cardRankIcon, (card / 13 / 2 * 13 + card % 13) * 9, 0, 9, 13, 0, x + 2, y + 2, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(this.cardSuitIcon, card / 13 * 9, 0, 9, 10, 0, x + 2, y + 15, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(this.cardRankIcon, (card / 13 / 2 * 13 + card % 13) * 9, 0, 9, 13, 0, x + 50 - 2, y + 69 - 11, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawRegion(this.cardSuitIcon, card / 13 * 9, 0, 9, 10, 0, x + 50 - 2, y + 69 - 2, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawRegion(this.cardSuitIcon, card / 13 * 9, 0, 9, 10, 0, x + 2, y + 69 - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(this.cardSuitIcon, card / 13 * 9, 0, 9, 10, 0, x + 50 - 2, y + 2, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * initResources runs first because it caches the screen size that the lines after it use for
     * the marquee start and the friend panel sizes. Example with a 240 x 320 screen: 11 friend
     * rows, 14 message rows and 5 tabs.
     */
    public RoomCanvas2(Choibai game) {
        System.gc();
        this.game = game;
        this.setFullScreenMode(true);
        this.initResources();
        this.stopped = false;
        this.tickCount = 0;
        this.deltaShow = -1;
        this.busy = false;
        this.seatWin = new int[4];
        this.seatLoss = new int[4];
        for (int i = 0; i < 4; i++) {
            this.seatWin[i] = 0;
            this.seatLoss[i] = 0;

        }
        this.chatInput = "";
        this.chatWidth = 0;
        this.caretOn = true;
        this.noteTimer = new int[4];
        for (int i = 0; i < 4; i++) {
            this.noteTimer[i] = -1;
        }
        this.seatNote = new String[4];
        for (int i = 0; i < 4; i++) {
            this.seatNote[i] = "";
        }
        friendsOpen = false;
        friendsPerPage = (this.screenHeight-60-40) / 20;
        msgVisible = (this.screenHeight-80-30) / 15;
        this.unused = false;
        friendRows = (this.getWidth() - 60) / 40 + 1;
        msgReadPos = new int[20];
        msgScroll = new int[20];
        noticeText = "";
        noticeX = this.screenWidth;
        flashFrame = -1;
        flashTicks = 0;
        shakeTicks = 0;
        seatTally = new int[4];
        for(int i = 0; i < 4; i++){
            seatTally[i] = 13;
        }
    }
    
    /**
     * Loads images, sets the hand arrays to capacity 20 and the table to 52 groups of 13, maps
     * seats to sides as refreshSeats does, sets phase 1 and starts ticker with a TickTask every
     * 500 ms after a 500 ms delay. The timer is created only when none exists yet.
     */
    private void initResources() {
        this.seatMoney = new int[4];
        this.seatDelta = new int[4];
        for (int i = 0; i < 4; i++) {
            this.seatDelta[i] = 0;
        }
        this.numberFont = this.loadImage("/font/num.png");

        this.menuOnIcon = this.loadImage("/m1.png");
        this.menuOffIcon = this.loadImage("/m2.png");

        this.edgeTile = this.loadImage("/bg1.png");
        this.bgTile = this.loadImage("/bg.png");
        this.currentMark = this.loadImage("/current.png");
        this.loadingIcon= this.loadImage("/loading.png");

        this.onlineIcon = loadImage("/online.png");
        this.offlineIcon = loadImage("/offline.png");

        this.matchEndIcon = loadImage("/matcuoi.png");

        this.borderTop = this.loadImage("/border1.png");
        this.borderSide = this.loadImage("/border2.png");
        this.avatarIcon = this.loadImage("/iconavatar.png");
        this.cardBack = this.loadImage("/card/1.png");
        this.cardRankIcon = this.loadImage("/card/2.png");
        this.cardSuitIcon = this.loadImage("/card/3.png");
        this.cardSuitLarge = this.loadImage("/card/4.png");
        this.loadImage("/card/5.png");
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.seatSpacing = 50;
        this.seatHeight = 69;
        this.handCount = 0;
        this.handCards = new int[20];
        this.undoCards = new int[20];
        this.undoFlags = new int[20];
        this.cardState = new int[20];
        this.seatOf = new int[this.game.checkdata.kCount];
        this.playerCount = 0;
        for (int i = 0; i < this.game.checkdata.kCount; i++) {
            if (this.game.listUser[i].length() > 1) {
                this.playerCount++;
                if (i >= this.game.yourID) {
                    this.seatOf[i] = i - this.game.yourID;
                } else {
                    this.seatOf[i] = (i + game.checkdata.kCount) - this.game.yourID;
                }
            } else {
                this.seatOf[i] = -1;
            }
        }
        // Both counts start from the seats that have a name of at least two characters.
        roundCount = playerCount;
        activeSeats = playerCount;
        this.dealt = false;
        this.cardState = new int[20];
        this.passCards = new int[20];
        this.passCount = 0;
        this.cardFlags = new int[20];
        this.groupIndex = new int[20];
        for (int i = 0; i < 20; i++) {
            this.cardFlags[i] = 0;
            this.groupIndex[i] = -1;
        }
        this.seatMeldSlots = new int[4][3];
        this.seatMeldSlotCount = new int[4];
        for (int i = 0; i < 4; i++) {
            this.seatMeldSlotCount[i] = 0;
            for (int j = 0; j < 3; j++) {
                this.seatMeldSlots[i][j] = -1;
            }
        }
        this.seatMeldCards = new int[4][10];
        this.seatMeldCount = new int[4];
        for (int i = 0; i < 4; i++) {
            this.seatMeldCount[i] = 0;
        }
        this.tableCards = new int[4][10];
        this.tableSize = new int[4];
        this.seatRank = new int[4];
        for (int i = 0; i < 4; i++) {
            this.seatRank[i] = -1;
        }
        this.meldShown = false;
        this.game.notice = "";
        this.seatBubble = new String[4];
        for (int i = 0; i < 4; i++) {
            this.seatBubble[i] = "";
        }
        this.lastPlayed = new int[20];
        this.lastKind = 0;
        hasPlayed = false;
        this.winnerRank = 0;
        cutType = -1;
        this.tableGroups = new int[52][13];
        this.tableGroupSize = new int[52];
        this.tableGroupCount = 0;
        this.groupX = new int[52];
        this.groupY = new int[52];
        for (int i = 0; i < 52; i++) {
            this.tableGroupSize[i] = 0;
        }
        phase = 1;
        cursor = 0;
        frameCount = 0;
        menuIndex =-1;
        idleCounter = 0;
        this.blinkPhase = -5;
        rng = new Random();
        this.seatActive = new boolean[4];
        this.seatOut = new boolean[4];
        for (int i = 0; i < 4; i++) {
            this.seatActive[i] = true;
            this.seatOut[i] = false;
        }
        pendingTurn = -1;
        if (this.ticker == null) {
            this.ticker = new Timer();
            ticker.schedule(new TickTask(this), 500, 500);
        }
    }

    /**
     * Returns null when the stream cannot be read as an image.
     */
    private Image loadImage(String s) {
        Image im = null;
        try {
            im = Image.createImage(this.getClass().getResourceAsStream(s));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return im;
    }

    /**
     * Codes -7 and -6 run the actions labelled at the right and left of the bottom bar, -5 and 10
     * confirm, and -4 to -1 move right, left, down and up. Any other code is typed text.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                onBackspace();
                return;
            case -6: {
                // On the friend list tab the left key sends DF with the highlighted friend's name.
                if (this.friendsOpen && this.selectedFriend == 0) {
                    sendCommand("DF|" + this.game.listFriends[this.friendIndex]);
                } else {
                    // In a conversation tab the left key closes that conversation. Later
                    // conversations and their messages shift down one place, the count drops, and
                    // the selection is kept in range, returning to the list tab when none are
                    // left.
                    if (this.unused) {
                        this.chatInput = "";
                        this.chatWidth = 0;
                        for (int i = this.selectedFriend - 1; i < this.game.sumUserSend - 1; i++) {
                            this.game.userSend[i] = this.game.userSend[i + 1];
                            this.game.sumMessage[i] = this.game.sumMessage[i + 1];
                            System.arraycopy(this.game.message[i + 1], 0, this.game.message[i], 0, this.game.sumMessage[i]);
                        }
                        this.game.sumMessage[this.game.sumUserSend - 1] = 0;
                        this.game.sumUserSend--;
                        if (this.selectedFriend > this.game.sumUserSend) {
                            this.selectedFriend = this.game.sumUserSend;
                        }
                        if (this.selectedFriend == 0) {
                            this.unused = false;
                        }
                        this.repaint();
                        return;
                    }
                    if (this.chatInput.length() > 0) {
                        this.chatWidth = 0;
                        this.chatInput = "";
                    } else {
                        // The menu cannot be opened on the end screen or in phases 16 and 17.
                        if (this.phase == 14 || this.phase == 16 || this.phase == 17) {
                            return;
                        }
                        if (this.menuIndex < 0) {
                            this.menuIndex = 0;
                        } else {
                            this.menuIndex = -1;
                        }
                    }
                }
                this.repaint();
                return;
            }
            case -5:
            case 10:
                this.onConfirm();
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
                // Input stops once the text passes 30 characters.
                if (this.chatInput.length() > 30) {
                    return;
                }
                // After textBox handles the key, a pendingChar other than '|' appends keyChar.
                // Otherwise, when keyChar is not '|', the last character is replaced by keyChar.
                // The width of each removed or added character is measured, so the caret stays
                // aligned.
                Choibai.textBox.handleKey(keyCode);
                if (Choibai.textBox.pendingChar != '|') {
                    this.chatInput += Choibai.textBox.keyChar;
                    byte[] b = new byte[("" + Choibai.textBox.keyChar).length()];
                    TextRenderer.encode("" + Choibai.textBox.keyChar, b);
                    this.chatWidth += TextRenderer.measure(b, 0, 1, (byte) 0);
                } else if (Choibai.textBox.keyChar != '|') {
                    if (this.chatInput.length() > 0) {
                        byte[] b = new byte[("" + this.chatInput.substring(this.chatInput.length() - 1)).length()];
                        TextRenderer.encode("" + this.chatInput.substring(this.chatInput.length() - 1), b);
                        this.chatWidth -= TextRenderer.measure(b, 0, 1, (byte) 0);
                        this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
                    }
                    this.chatInput += Choibai.textBox.keyChar;
                    byte[] b = new byte[("" + Choibai.textBox.keyChar).length()];
                    TextRenderer.encode("" + Choibai.textBox.keyChar, b);
                    this.chatWidth += TextRenderer.measure(b, 0, 1, (byte) 0);
                }
                // pendingChar is reset to '|' after every key.
                Choibai.textBox.pendingChar = '|';
                this.repaint();
                return;
        }

    }

}
