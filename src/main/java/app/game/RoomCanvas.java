package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

/**
 * Implements Runnable so the dealing, animation and command loop can run on its own thread. run()
 * keeps looping until stopped is set, which a KILL or SE command or confirming the
 * connection-error notice does.
 */
public final class RoomCanvas extends Canvas implements Runnable {
	/**
	 * Shared session object: player names, money, room settings, incoming command data and the
	 * outgoing writer all live on it, and this canvas both reads and writes those values.
	 */
	private Choibai midlet;
	/**
	 * Ends the run() loop once set; the KILL and SE commands and the connection-error notice in
	 * onFire set it.
	 */
	private boolean stopped;
	/**
	 * Screen slot 0–7 for each absolute seat index, or -1 for an empty seat. updateSeats fills it,
	 * and every drawing and dealing step uses it to place a player.
	 */
	private int[] seatPos;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Three card codes per seat, copied from the S3C command; the drawing code reads a code c as
	 * suit c / 13 (0–3) and rank c % 13 (0–12).
	 */
	private int[][] cards;
	/**
	 * How many of the seat's three cards the deal animation has delivered so far; drawCards draws
	 * only this many.
	 */
	private int[] dealtCount;
	/**
	 * How many delivered cards are face up, counted back from the last card; 3 means the seat has
	 * finished flipping and no longer holds up checkRoundEnd.
	 */
	private int[] openedCount;
	/**
	 * Written both by the input handlers and by the run() thread, which applies server replies and
	 * animation steps.
	 */
	private int state;
	/**
	 * Number of seats whose ready flag is above zero; each RE command recounts it, and the end of
	 * a round resets it.
	 */
	private int readyCount;
	/**
	 * Count of seats whose name is longer than one character; both updateSeats and the owner's
	 * start check in onFire recount it.
	 */
	private int playerCount;
	/**
	 * Per-seat ready flag, 1 for ready. It is seeded from checkdata at construction and cleared to
	 * 0 when a new hand is dealt.
	 */
	private int[] readyState;
	private int[] playerMoney;
	/**
	 * Guards against re-entry while a request is being sent; each handler that clears it sets it
	 * back to true before returning.
	 */
	private boolean canAct;
	/**
	 * Digits typed in the bet dialog. keyPressed appends a digit only while the length is five or
	 * less, so the bet has at most six digits.
	 */
	private String betInput;
	/**
	 * Text being typed, either a table chat line or a mailbox message; when it is empty, paint
	 * shows no table input strip.
	 */
	private String chatInput;
	/**
	 * Pixel width of chatInput, kept as a running sum of each typed glyph's width; the caret line
	 * is drawn at this offset from the start of the input text.
	 */
	private int caretX;
	/**
	 * Flips every four ticks (about 200 ms) to flash the caret and the ready prompt.
	 */
	private boolean blink;
	/**
	 * Counts 50 ms loop passes and wraps to 0 at 100. Animations derive their frames from it, so
	 * they restart at each wrap.
	 */
	private int tick;
	/**
	 * Absolute seat that the flying card is currently headed to during state 1.
	 */
	private int dealSeat;
	/**
	 * Scratch coordinates shared by setTarget, which aims the dealt card, and drawScores, which
	 * overwrites them for each seat while painting the score screen.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Current top-left corner of the flying card in state 1; it is reset to the table centre
	 * before each new card.
	 */
	private int dealX;
	private int dealY;
	/**
	 * Ticks spent on the current card's flight; the card lands and counts for its seat when this
	 * reaches 8.
	 */
	private int dealStep;
	/**
	 * Lifts the score numbers by two pixels per tick in state 4, up to 20 steps, so they rise at
	 * most 40 px.
	 */
	private int scoreRise;
	/**
	 * Selected row of the main menu, -1 when the menu is closed. The other selection fields below
	 * that init sets to -1 follow the same closed convention.
	 */
	private int menuIndex;
	private Image menuSelectedImage;
	private Image menuImage;
	private Image loadingImage;
	/**
	 * Number of entries in nameList, which the info, kick and add-friend lists share; each of
	 * those menu choices rebuilds it from midlet.listUser.
	 */
	private int listSize;
	private String[] nameList;
	private int kickIndex;
	private int infoIndex;
	/**
	 * Name whose statistics were last requested. The info panel prints this name, while the
	 * numbers it shows are read from the midlet.
	 */
	private String infoName;
	private boolean showInfo;
	private int addFriendIndex;
	private boolean showRequests;
	/**
	 * Highlighted friend request. Accepting or refusing an entry keeps it within 0 to
	 * sumFriendRequest - 1, or at 0 once the list is empty.
	 */
	private int requestIndex;
	/**
	 * First friend row drawn in the mailbox's friends tab; friendRows rows fit below it.
	 */
	private int friendScroll;
	private int friendIndex;
	private int friendRows;
	/**
	 * True while a conversation tab is selected in the mailbox, so typing goes into a message and
	 * the soft-key labels change.
	 */
	private boolean composing;
	/**
	 * Cursor and scroll row for each conversation. Both arrays have 20 entries, so conversation
	 * indices must stay below 20.
	 */
	private int[] messageCursor;
	private int[] messageScroll;
	private int messageRows;
	/**
	 * Mailbox tab: 0 is the friends list, and k ≥ 1 is the conversation with midlet.userSend[k -
	 * 1].
	 */
	private int tabIndex;
	private int tabScroll;
	/**
	 * Number of 40 px tabs that fit across the mailbox. init computes (width - 60) / 40 + 1, which
	 * gives 5 on a 240 px wide screen.
	 */
	private int tabCount;
	private Image offlineImage;
	private Image onlineImage;
	private boolean showMailbox;
	private int settingsIndex;
	private int playerCountIndex;
	/**
	 * Non-negative while the bet entry box is open; only its sign is ever tested.
	 */
	private int betDialog;
	private int gameModeIndex;
	/**
	 * Chat bubble text for each absolute seat, empty when that seat shows no bubble.
	 */
	private String[] bubbleTexts;
	/**
	 * Ticks each bubble has been shown, or -1 when idle; run() clears the bubble at 80 ticks,
	 * about four seconds.
	 */
	private int[] bubbleTimers;
	private int chatSeat;
	/**
	 * State to return to when a server reply arrives. It is set immediately before every switch
	 * into state 2.
	 */
	private int savedState;
	/**
	 * Per-seat result from RS3: 0 marks a winner, any other value a loser, and -1 means no result
	 * has arrived yet.
	 */
	private int[] outcome;
	/**
	 * Per-seat value from RS3; a value of 10 doubles the stake in the payout arithmetic of
	 * checkRoundEnd and drawScores.
	 */
	private int[] betType;
	/**
	 * Stake for this round's payouts, derived from midlet.moneySetup when RS3 arrives.
	 */
	private int stake;
	/**
	 * Player count captured when RS3 arrives, so the mode-0 winner amount uses the number of
	 * players at that moment.
	 */
	private int roundPlayers;
	private Image borderImage;
	private Image moneyBorderImage;
	private Image edgeImage;
	private Image tileImage;
	/**
	 * Seat highlighted by the banker-pick animation in state 5; it finishes equal to
	 * midlet.keyRoom.
	 */
	private int bankerPick;
	/**
	 * Banker's net result in game mode 1. checkRoundEnd sums it and drawScores shows it under the
	 * banker's seat.
	 */
	private int shownScore;
	private Image shadowImage;
	private Image flipImage;
	/**
	 * Flip animation frame for each seat: 0–3 while playing, -1 when idle. run() advances it every
	 * second tick.
	 */
	private int[] cardFrame;
	private Image tableImage;
	private Image[] badgeImages;
	/**
	 * Ticks elapsed in state 5; the pick settles after 50 of them, about 2.5 seconds.
	 */
	private int pickTicks;
	/**
	 * Footer text that scrolls across the top strip once the game notice has finished; run() moves
	 * tickerX 3 px left per tick.
	 */
	private String tickerText;
	private int tickerX;
	private int optionCount;
	/**
	 * Set by a pointer press outside the soft-key zones, so that the release is read as a swipe
	 * starting at pressX, pressY.
	 */
	private boolean dragging;
	private int pressX;
	private int pressY;
	private Image cardFrontImage;
	private Image cardRankImage;
	private Image cardSuitImage;
	private Image cardFaceImage;
	private Image cardBackImage;
	private Image digitsImage;
	/**
	 * Scratch values for drawing numbers in drawScores; they carry nothing from one paint to the
	 * next.
	 */
	private int digitIndex;
	private int digit;
	private int numberSign;

	/**
	 * Switches to full-screen mode before init, so that the width and height init stores describe
	 * the full-screen area.
	 */
	public RoomCanvas(final Choibai midlet) {
		this.setFullScreenMode(true);
		this.midlet = midlet;
		// Starting value only; pointerPressed replaces it with the current menu length on every
		// press while the menu is open.
		this.optionCount = 2;
		this.dragging = false;
		this.init();
	}

	/**
	 * Loads every image and resets all round, overlay and chat state. midlet.checkdata must
	 * already exist because its ready flags are copied here, and midlet.listUser and yourID must
	 * be filled for updateSeats.
	 */
	private void init() {
		this.chatInput = "";
		this.caretX = 0;
		this.canAct = true;
		this.stopped = false;
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.digitsImage = this.loadImage("/font/num.png");
		this.edgeImage = this.loadImage("/bg1.png");
		this.loadImage("/bg2.png");
		this.tileImage = this.loadImage("/bg.png");
		this.onlineImage = this.loadImage("/online.png");
		this.offlineImage = this.loadImage("/offline.png");
		this.loadingImage = this.loadImage("/loading.png");
		this.menuSelectedImage = this.loadImage("/m1.png");
		this.menuImage = this.loadImage("/m2.png");
		this.loadImage("/bg.png");
		this.borderImage = this.loadImage("/border1.png");
		this.moneyBorderImage = this.loadImage("/border2.png");
		this.shadowImage = this.loadImage("/bong.png");
		this.flipImage = this.loadImage("/lat.png");
		this.tableImage = this.loadImage("/banto.png");
		this.badgeImages = new Image[4];
		this.badgeImages[0] = this.loadImage("/result/1.png");
		this.badgeImages[1] = this.loadImage("/result/2.png");
		this.badgeImages[2] = this.loadImage("/text/1.png");
		this.badgeImages[3] = this.loadImage("/text/2.png");
		this.cardFrontImage = this.loadImage("/card/1.png");
		this.cardRankImage = this.loadImage("/card/2.png");
		this.cardSuitImage = this.loadImage("/card/3.png");
		this.cardFaceImage = this.loadImage("/card/4.png");
		this.cardBackImage = this.loadImage("/card/5.png");
		this.seatPos = new int[8];
		for (int i = 0; i < 8; ++i) {
			this.seatPos[i] = -1;
		}
		this.updateSeats();
		this.cards = new int[8][3];
		this.dealtCount = new int[8];
		this.openedCount = new int[8];
		for (int i = 0; i < 8; ++i) {
			this.dealtCount[i] = 0;
			this.openedCount[i] = 0;
		}
		this.state = 0;
		this.savedState = 0;
		this.readyState = new int[8];
		for (int i = 0; i < 8; ++i) {
			this.readyState[i] = 0;
		}
		this.readyCount = 0;
		// Overwrites the zeros just written with the ready flags the server has already reported,
		// so players who were ready before this screen opened still show their badge.
		System.arraycopy(this.midlet.checkdata.readyStates, 0, this.readyState, 0, 8);
		this.playerMoney = new int[8];
		for (int i = 0; i < 8; ++i) {
			this.playerMoney[i] = 0;
		}
		this.blink = false;
		this.tick = 0;
		this.dealSeat = 0;
		this.menuIndex = -1;
		this.listSize = 0;
		this.nameList = new String[8];
		this.kickIndex = -1;
		this.infoIndex = -1;
		this.showInfo = false;
		this.addFriendIndex = -1;
		// Rows of 20 px that fit between the mailbox's 60 px top and 40 px bottom margins; a 320
		// px high screen gives (320 - 100) / 20 = 11 rows.
		this.friendRows = (this.screenHeight - 60 - 40) / 20;
		// Message lines of 15 px that fit the mailbox body; a 320 px high screen gives (320 - 110)
		// / 15 = 14 lines.
		this.messageRows = (this.screenHeight - 80 - 30) / 15;
		this.composing = false;
		this.tabCount = (this.getWidth() - 60) / 40 + 1;
		this.messageCursor = new int[20];
		this.messageScroll = new int[20];
		this.showMailbox = false;
		this.settingsIndex = -1;
		this.betDialog = -1;
		this.playerCountIndex = -1;
		this.gameModeIndex = -1;
		this.bubbleTexts = new String[8];
		for (int i = 0; i < 8; ++i) {
			this.bubbleTexts[i] = "";
		}
		this.bubbleTimers = new int[8];
		for (int i = 0; i < 8; ++i) {
			this.bubbleTimers[i] = -1;
		}
		this.outcome = new int[8];
		this.betType = new int[8];
		for (int i = 0; i < 8; ++i) {
			this.outcome[i] = -1;
			this.betType[i] = 0;
		}
		this.stake = 0;
		// The banker-pick animation starts from the table owner's seat.
		this.bankerPick = this.midlet.master;
		this.cardFrame = new int[8];
		for (int i = 0; i < 8; ++i) {
			this.cardFrame[i] = -1;
		}
		this.pickTicks = 0;
		this.tickerText = "Hệ thống sẽ tự động tính điểm cho bạn ngay cả khi bạn thoát đột ngột hoặc bị kick bởi chủ bàn.";
		// The ticker starts just past the right edge and scrolls in from there.
		this.tickerX = this.screenWidth;
	}

	/**
	 * Reads an image resource from the application package. On IOException it prints the stack
	 * trace and returns null.
	 */
	private Image loadImage(final String path) {
		Image image = null;
		try {
			image = Image.createImage(this.getClass().getResourceAsStream(path));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return image;
	}

	/**
	 * Draws a seated player's animated avatar with its top-left near (x, y), then the name and
	 * badges centred on a point 11 px to the right.
	 */
	private void drawPlayer(final Graphics graphics, final int player, int x, final int y) {
		// Clothes and hair sheets each hold 14 equal frames. 12 + tick % 8 / 4 alternates between
		// frames 12 and 13 every four ticks: tick 3 gives 12 and tick 4 gives 13.
		final int frame = 12 + this.tick % 8 / 4;
		// midlet.sex selects the boy or girl sheet set, and the clothes and hair indices pick the
		// sheets. The same frame index is cut from both sheets so they stay in step. Anchor 20 is
		// TOP | LEFT.
		if (this.midlet.sex[player] == 0) {
			graphics.drawRegion(this.midlet.boyclothesImage[this.midlet.clothes[player]],
					frame * this.midlet.boyclothesImage[this.midlet.clothes[player]].getWidth() / 14, 0,
					this.midlet.boyclothesImage[this.midlet.clothes[player]].getWidth() / 14,
					this.midlet.boyclothesImage[this.midlet.clothes[player]].getHeight(), 0, x + 1, y - 4, 20);
			graphics.drawRegion(this.midlet.boyhairImage[this.midlet.hair[player]],
					frame * this.midlet.boyhairImage[this.midlet.hair[player]].getWidth() / 14, 0,
					this.midlet.boyhairImage[this.midlet.hair[player]].getWidth() / 14,
					this.midlet.boyhairImage[this.midlet.hair[player]].getHeight(), 0, x + 1, y - 4, 20);
		} else {
			graphics.drawRegion(this.midlet.girlclothesImage[this.midlet.clothes[player]],
					frame * this.midlet.girlclothesImage[this.midlet.clothes[player]].getWidth() / 14, 0,
					this.midlet.girlclothesImage[this.midlet.clothes[player]].getWidth() / 14,
					this.midlet.girlclothesImage[this.midlet.clothes[player]].getHeight(), 0, x + 1, y - 4, 20);
			graphics.drawRegion(this.midlet.girlhairImage[this.midlet.hair[player]],
					frame * this.midlet.girlhairImage[this.midlet.hair[player]].getWidth() / 14, 0,
					this.midlet.girlhairImage[this.midlet.hair[player]].getWidth() / 14,
					this.midlet.girlhairImage[this.midlet.hair[player]].getHeight(), 0, x + 1, y - 4, 20);
		}
		// x moves 11 px right to the point the name and labels are centred on.
		x += 11;
		final String name = this.midlet.listUser[player];
		final byte[] nameBytes = new byte[name.length()];
		TextRenderer.encode(name, nameBytes);
		TextRenderer.drawCentered(graphics, nameBytes, 0, name.length(), (byte) 0, 2, x, y - 13);
		// In game mode 1, the current banker (midlet.keyRoom) gets an extra label above the name
		// while cards are flipped or scores shown.
		if (this.midlet.gameMode == 1 && (this.state == 3 || this.state == 4) && player == this.midlet.keyRoom && this.state != 5) {
			final String label = "CẦM CHƯƠNG";
			final byte[] labelBytes = new byte[label.length()];
			TextRenderer.encode(label, labelBytes);
			TextRenderer.drawCentered(graphics, labelBytes, 0, label.length(), (byte) 0, 3, x, y - 20);
		}
		// Badges appear only while waiting: the owner gets badge 3, and other players get badge 4
		// once ready.
		if (this.state == 0) {
			if (player == this.midlet.master) {
				this.drawBadge(graphics, 3, x - 45, y - 5);
			} else if (this.readyState[player] == 1) {
				this.drawBadge(graphics, 4, x - 45, y - 5);
			}
		}
	}

	// 0 and 1 are the two frames of the winner animation, 2 marks a loser,
	// 3 the table owner and 4 a ready player.
	private void drawBadge(final Graphics graphics, final int badge, final int x, final int y) {
		// Anchor 36 is BOTTOM | LEFT, so y is the badge's bottom edge. Frames 0 and 1 cut the left
		// or right half of the first result image.
		switch (badge) {
			case 0: {
				graphics.drawRegion(this.badgeImages[0], 0, 0, this.badgeImages[0].getWidth() / 2, this.badgeImages[0].getHeight(), 0, x + 19, y,
						36);
				return;
			}
			case 1: {
				graphics.drawRegion(this.badgeImages[0], this.badgeImages[0].getWidth() / 2, 0, this.badgeImages[0].getWidth() / 2,
						this.badgeImages[0].getHeight(), 0, x + 19, y, 36);
				return;
			}
			case 2: {
				graphics.drawImage(this.badgeImages[1], x + 25, y, 36);
				return;
			}
			case 3: {
				graphics.drawImage(this.badgeImages[2], x + 25, y - 10, 36);
				return;
			}
			case 4: {
				graphics.drawImage(this.badgeImages[3], x + 21, y - 10, 36);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Maps each occupied seat's screen slot to a spot around the table: slots 0–1 run along the
	 * bottom, 2–3 up the right side, 4–5 right to left across the top and 6–7 down the left side.
	 */
	private void drawPlayers(final Graphics graphics) {
		for (int i = 0; i < 8; ++i) {
			switch (this.seatPos[i]) {
				case 0: {
					this.drawPlayer(graphics, i, this.screenWidth / 3 - 11, this.screenHeight - 60);
					break;
				}
				case 1: {
					this.drawPlayer(graphics, i, 2 * this.screenWidth / 3 - 11, this.screenHeight - 60);
					break;
				}
				case 2: {
					this.drawPlayer(graphics, i, this.screenWidth - 40, 2 * this.screenHeight / 3);
					break;
				}
				case 3: {
					this.drawPlayer(graphics, i, this.screenWidth - 40, this.screenHeight / 3);
					break;
				}
				case 4: {
					this.drawPlayer(graphics, i, 2 * this.screenWidth / 3 - 11, 30);
					break;
				}
				case 5: {
					this.drawPlayer(graphics, i, this.screenWidth / 3 - 11, 30);
					break;
				}
				case 6: {
					this.drawPlayer(graphics, i, 10, this.screenHeight / 3);
					break;
				}
				case 7: {
					this.drawPlayer(graphics, i, 10, 2 * this.screenHeight / 3);
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * Draws the shadow under one slot and, in state 5 of game mode 1, a banker label over the slot
	 * whose index equals bankerPick.
	 */
	private void drawSeat(final Graphics graphics, final int player, final int x, final int y) {
		if (this.state == 5 && this.midlet.gameMode == 1 && player == this.bankerPick) {
			final String label = "CẦM CHƯƠNG";
			final byte[] labelBytes = new byte[label.length()];
			TextRenderer.encode(label, labelBytes);
			TextRenderer.drawCentered(graphics, labelBytes, 0, label.length(), (byte) 0, 3, x + 15, y - 25);
		}
		// The shadow is centred on x and starts 20 px below y.
		graphics.drawImage(this.shadowImage, x - this.shadowImage.getWidth() / 2, y + 20, 20);
	}

	/**
	 * Draws all eight slot shadows whether or not anyone sits there; the loop index is passed both
	 * as the slot and as the player compared with bankerPick.
	 */
	private void drawSeats(final Graphics graphics) {
		graphics.setColor(16633408);
		for (int i = 0; i < 8; ++i) {
			switch (i) {
				case 0: {
					this.drawSeat(graphics, i, this.screenWidth / 3, this.screenHeight - 40);
					break;
				}
				case 1: {
					this.drawSeat(graphics, i, 2 * this.screenWidth / 3, this.screenHeight - 40);
					break;
				}
				case 2: {
					this.drawSeat(graphics, i, this.screenWidth - 35, 2 * this.screenHeight / 3);
					break;
				}
				case 3: {
					this.drawSeat(graphics, i, this.screenWidth - 35, this.screenHeight / 3);
					break;
				}
				case 4: {
					this.drawSeat(graphics, i, 2 * this.screenWidth / 3, 30);
					break;
				}
				case 5: {
					this.drawSeat(graphics, i, this.screenWidth / 3, 30);
					break;
				}
				case 6: {
					this.drawSeat(graphics, i, 20, this.screenHeight / 3);
					break;
				}
				case 7: {
					this.drawSeat(graphics, i, 20, 2 * this.screenHeight / 3);
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * Draws each seat's delivered cards as an overlapping fan of 50 × 69 px cards, each card 10 px
	 * right of the previous one, either face up or showing the back.
	 */
	private void drawCards(final Graphics graphics) {
		for (int i = 0; i < 8; ++i) {
			if (this.seatPos[i] >= 0) {
				for (int j = 0; j < this.dealtCount[i]; ++j) {
					int x = 0;
					int y = 0;
					switch (this.seatPos[i]) {
						case 0: {
							x = this.screenWidth / 3 - 5;
							y = this.screenHeight - 40;
							break;
						}
						case 1: {
							x = 2 * this.screenWidth / 3 + 5;
							y = this.screenHeight - 40;
							break;
						}
						case 2: {
							x = this.screenWidth - 35;
							y = 2 * this.screenHeight / 3 - 40;
							break;
						}
						case 3: {
							x = this.screenWidth - 35;
							y = this.screenHeight / 3 - 40;
							break;
						}
						case 4: {
							x = 2 * this.screenWidth / 3 + 5;
							y = 10;
							break;
						}
						case 5: {
							x = this.screenWidth / 3 - 5;
							y = 10;
							break;
						}
						case 6: {
							x = 50;
							y = this.screenHeight / 3 - 40;
							break;
						}
						case 7: {
							x = 50;
							y = 2 * this.screenHeight / 3 - 40;
							break;
						}
						default: {
							break;
						}
					}
					// Cards open from the end of the hand: with three dealt and one opened only j
					// = 2 is face up, and with two opened j = 1 and j = 2 are.
					if (this.openedCount[i] + j >= this.dealtCount[i]) {
						final int card = this.cards[i][j];
						// j * 50 / 5 is j * 10, so the three cards start at x - 41, x - 31 and x -
						// 21.
						final int cardX = x - 41 + j * 50 / 5;
						graphics.drawImage(this.cardFrontImage, cardX, y, 20);
						// Ranks 10–12 get their own picture. Each suit owns four 29 px cells in
						// cardFaceImage: cell 0 for ranks 0–9 and cells 1–3 for ranks 10–12. Card
						// 24 (suit 1, rank 11) uses cell 4 + 11 - 9 = 6.
						if (card % 13 >= 10) {
							graphics.drawRegion(this.cardFaceImage, ((card / 13 << 2) + card % 13 - 9) * 29, 0, 29, 28, 0,
									cardX + 25 - 14, y + 35 - 15, 20);
						} else {
							graphics.drawRegion(this.cardFaceImage, (card / 13 << 2) * 29, 0, 29, 28, 0, cardX + 25 - 14,
									y + 35 - 15, 20);
						}
						// Rank glyphs come in two sets of 13: suits 0 and 1 use glyphs 0–12, and
						// suits 2 and 3 use glyphs 13–25. Card 30 (suit 2, rank 4) takes glyph 17,
						// at x = 153.
						graphics.drawRegion(this.cardRankImage, (card / 13 / 2 * 13 + card % 13) * 9, 0, 9, 13, 0, cardX + 2, y + 2,
								20);
						// Suit glyphs sit 9 px apart in cardSuitImage, one per suit.
						graphics.drawRegion(this.cardSuitImage, card / 13 * 9, 0, 9, 10, 0, cardX + 2, y + 15, 20);
						// Anchor 40 is BOTTOM | RIGHT, which puts the second rank glyph in the
						// lower-right corner. The suit glyphs that follow use 40, 36 (BOTTOM |
						// LEFT) and 24 (TOP | RIGHT) to fill the other corners.
						graphics.drawRegion(this.cardRankImage, (card / 13 / 2 * 13 + card % 13) * 9, 0, 9, 13, 0, cardX + 50 - 2,
								y + 69 - 11, 40);
						graphics.drawRegion(this.cardSuitImage, card / 13 * 9, 0, 9, 10, 0, cardX + 50 - 2, y + 69 - 2, 40);
						graphics.drawRegion(this.cardSuitImage, card / 13 * 9, 0, 9, 10, 0, cardX + 2, y + 69 - 2, 36);
						graphics.drawRegion(this.cardSuitImage, card / 13 * 9, 0, 9, 10, 0, cardX + 50 - 2, y + 2, 24);
					} else {
						graphics.drawImage(this.cardBackImage, x - 41 + j * 50 / 5, y, 20);
					}
				}
			}
		}
	}

	/**
	 * Shows six entries for the owner while waiting and four otherwise. Rows are 20 px tall and
	 * the last ends 20 px above the bottom: six rows on a 320 px screen start at y 180, 200, …,
	 * 280.
	 */
	private void drawMenu(final Graphics graphics) {
		String[] array;
		if (this.midlet.yourID == this.midlet.master && this.state == 0) {
			array = new String[] { "Rời bàn", "Thông tin", "Hộp thư & Bạn bè", "Kết bạn", "Kick", "Cài đặt" };
		} else {
			array = new String[] { "Rời bàn", "Thông tin", "Hộp thư & Bạn bè", "Kết bạn" };
		}
		final int length = array.length;
		// One 20-byte buffer is reused for every entry; the longest entry is 16 characters.
		final byte[] bytes = new byte[20];
		for (int i = 0; i < length; ++i) {
			int color = 3;
			if (i == this.menuIndex) {
				graphics.drawImage(this.menuSelectedImage, 0, this.screenHeight - 20 - length * 20 + i * 20, 20);
				color = 2;
			} else {
				graphics.drawImage(this.menuImage, 0, this.screenHeight - 20 - length * 20 + i * 20, 20);
			}
			TextRenderer.encode(array[i], bytes);
			TextRenderer.drawCentered(graphics, bytes, 0, array[i].length(), (byte) 0, color, 52, this.screenHeight - 20 - length * 20 + i * 20);
		}
	}

	/**
	 * Lists nameList in 17 px rows above the bottom soft-key strip and highlights infoIndex;
	 * drawKickList and drawAddFriendList use the same layout.
	 */
	private void drawInfoList(final Graphics graphics) {
		final int size = this.listSize;
		final byte[] bytes = new byte[20];
		for (int i = 0; i < size; ++i) {
			int color = 3;
			if (i == this.infoIndex) {
				graphics.drawImage(this.menuSelectedImage, 0, this.screenHeight - 20 - size * 17 + i * 17, 20);
				color = 2;
			} else {
				graphics.drawImage(this.menuImage, 0, this.screenHeight - 20 - size * 17 + i * 17, 20);
			}
			TextRenderer.encode(this.nameList[i], bytes);
			TextRenderer.drawCentered(graphics, bytes, 0, this.nameList[i].length(), (byte) 0, color, 52, this.screenHeight - 20 - size * 17 + i * 17);
		}
	}

	/**
	 * Same layout as drawInfoList, highlighting kickIndex; an empty list draws nothing.
	 */
	private void drawKickList(final Graphics graphics) {
		if (this.listSize == 0) {
			return;
		}
		final int size = this.listSize;
		final byte[] bytes = new byte[20];
		for (int i = 0; i < size; ++i) {
			int color = 3;
			if (i == this.kickIndex) {
				graphics.drawImage(this.menuSelectedImage, 0, this.screenHeight - 20 - size * 17 + i * 17, 20);
				color = 2;
			} else {
				graphics.drawImage(this.menuImage, 0, this.screenHeight - 20 - size * 17 + i * 17, 20);
			}
			TextRenderer.encode(this.nameList[i], bytes);
			TextRenderer.drawCentered(graphics, bytes, 0, this.nameList[i].length(), (byte) 0, color, 52, this.screenHeight - 20 - size * 17 + i * 17);
		}
	}

	/**
	 * Same layout as drawInfoList, highlighting addFriendIndex; an empty list draws nothing.
	 */
	private void drawAddFriendList(final Graphics graphics) {
		if (this.listSize == 0) {
			return;
		}
		final int size = this.listSize;
		final byte[] bytes = new byte[20];
		for (int i = 0; i < size; ++i) {
			int color = 3;
			if (i == this.addFriendIndex) {
				graphics.drawImage(this.menuSelectedImage, 0, this.screenHeight - 20 - size * 17 + i * 17, 20);
				color = 2;
			} else {
				graphics.drawImage(this.menuImage, 0, this.screenHeight - 20 - size * 17 + i * 17, 20);
			}
			TextRenderer.encode(this.nameList[i], bytes);
			TextRenderer.drawCentered(graphics, bytes, 0, this.nameList[i].length(), (byte) 0, color, 52, this.screenHeight - 20 - size * 17 + i * 17);
		}
	}

	/**
	 * Draws the friend-request panel 30 px inside the screen edges, a 30 px highlight bar at
	 * requestIndex, and every request sentence word-wrapped into 15 px lines.
	 */
	private void drawRequests(final Graphics graphics) {
		graphics.setColor(7931649);
		graphics.fillRoundRect(30, 30, this.screenWidth - 60, this.screenHeight - 60, 20, 20);
		graphics.setColor(16633408);
		graphics.drawRoundRect(30, 30, this.screenWidth - 60, this.screenHeight - 60, 20, 20);
		int line = 0;
		final String title = "Yêu cầu kết bạn";
		byte[] bytes = new byte[50];
		TextRenderer.encode(title, bytes);
		TextRenderer.drawCentered(graphics, bytes, 0, title.length(), (byte) 0, 2, this.screenWidth / 2, 35);
		graphics.setColor(65535);
		graphics.drawLine(30, 50, this.screenWidth - 35, 50);
		graphics.setColor(11559775);
		// The highlight bar advances 30 px per request index.
		graphics.fillRect(31, 55 + this.requestIndex * 30, this.screenWidth - 61, 30);
		for (int i = 0; i < this.midlet.sumFriendRequest; ++i) {
			String text = new StringBuffer().append("Bạn '").append(this.midlet.friendRequest[i])
					.append("' muốn gửi yêu cầu kết bạn tới bạn!").toString();
			// The buffer is sized to the full sentence, so every shorter remainder fits in it.
			bytes = new byte[text.length()];
			// Wrap the request text to the width of the panel
			while (text.length() > 0) {
				TextRenderer.encode(text, bytes);
				int lineWidth = 0;
				for (int j = 0; j < text.length(); ++j) {
					lineWidth += TextRenderer.charWidth(bytes[j], (byte) 0);
					// A line ends at a space once its width passes the panel width minus 20, at
					// any character once it passes the panel width minus 5, or at the last
					// character. On a 240 px screen those limits are 160 px and 175 px.
					if (text.charAt(j) == ' ' && lineWidth > this.screenWidth - 60 - 20 || lineWidth > this.screenWidth - 60 - 5 || j == text.length() - 1) {
						if (lineWidth > this.screenWidth - 60 - 20) {
							// The break character stays in the remainder, so a line that breaks at
							// a space is followed by one that begins with that space.
							final String part = text.substring(0, j);
							text = text.substring(j);
							TextRenderer.encode(part, bytes);
							TextRenderer.drawLeft(graphics, bytes, 0, part.length(), (byte) 0, 8, 35, 55 + line * 15);
							++line;
							if (j == text.length() - 1) {
								text = "";
							}
							break;
						}
						// A remainder that fits is drawn whole when the scan reaches its last
						// character, and emptying it ends the while loop.
						if (j == text.length() - 1) {
							TextRenderer.encode(text, bytes);
							TextRenderer.drawLeft(graphics, bytes, 0, text.length(), (byte) 0, 8, 35, 55 + line * 15);
							++line;
							text = "";
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the mailbox panel: a tab strip with the friends tab first and one tab per
	 * conversation, then either the friends list or the selected conversation's messages.
	 */
	private void drawMailbox(final Graphics graphics) {
		// The clip stays set on return, so everything paint draws after the mailbox is confined to
		// this panel too.
		graphics.setClip(20, 20, this.screenWidth - 40, this.screenHeight - 40);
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
		final byte[] bytes = new byte[50];
		// Only tabCount tabs from tabScroll onward are drawn, and never past the last
		// conversation. The selected tab gets a lighter fill, and its bottom is filled in to join
		// the body.
		for (int tab = this.tabScroll; tab < this.tabScroll + this.tabCount && tab <= this.midlet.sumUserSend; ++tab) {
			if (this.tabIndex == tab) {
				graphics.setColor(16645048);
				graphics.fillRoundRect(30 + (tab - this.tabScroll) * 40, 38, 40, 17, 7, 7);
				graphics.setColor(0);
				graphics.drawRoundRect(30 + (tab - this.tabScroll) * 40, 38, 40, 17, 7, 7);
				graphics.setColor(16645048);
				graphics.fillRect(30 + (tab - this.tabScroll) * 40 + 1, 46, 38, 10);
			} else {
				graphics.setColor(12239942);
				graphics.fillRoundRect(30 + (tab - this.tabScroll) * 40, 38, 40, 17, 7, 7);
				graphics.setColor(0);
				graphics.drawRoundRect(30 + (tab - this.tabScroll) * 40, 38, 40, 17, 7, 7);
			}
			String label;
			if (tab == 0) {
				label = "Bạn..";
			} else {
				label = this.midlet.userSend[tab - 1];
			}
			// Tab labels are cut to five characters so they fit in 40 px.
			if (label.length() > 5) {
				label = label.substring(0, 5);
			}
			final byte[] labelBytes = new byte[label.length()];
			TextRenderer.encode(label, labelBytes);
			TextRenderer.drawCentered(graphics, labelBytes, 0, label.length(), (byte) 0, 7, 30 + (tab - this.tabScroll) * 40 + 20, 38);
		}
		if (this.tabIndex == 0) {
			// Friend rows are 20 px tall; friends whose isplayFriend entry is 1 get colour 2 and
			// the online icon.
			for (int row = this.friendScroll; row < this.friendScroll + this.friendRows && row < this.midlet.sumFriends; ++row) {
				if (row == this.friendIndex) {
					graphics.setColor(9044739);
					graphics.fillRect(31, (row - this.friendScroll) * 20 + 60, this.screenWidth - 62, 16);
				}
				final String name = this.midlet.listFriends[row];
				final byte[] nameBytes = new byte[20];
				TextRenderer.encode(name, nameBytes);
				int color;
				if (this.midlet.isplayFriend[row] == 1) {
					color = 2;
				} else {
					color = 4;
				}
				TextRenderer.drawLeft(graphics, nameBytes, 0, name.length(), (byte) 0, color, 60, 55 + (row - this.friendScroll) * 20 + 6);
				if (color == 2) {
					graphics.drawImage(this.onlineImage, 35, 55 + (row - this.friendScroll) * 20 + 9, 20);
				} else {
					graphics.drawImage(this.offlineImage, 35, 55 + (row - this.friendScroll) * 20 + 9, 20);
				}
			}
		}
		if (this.tabIndex == 0) {
			return;
		}
		// The scroll is recomputed on every paint to show the newest messageRows messages, so the
		// view stays on the tail whatever moveUp and moveDown set. For example, 20 messages with
		// 14 rows show messages 6–19, and fewer messages than rows start at 0.
		this.messageScroll[this.tabIndex - 1] = this.midlet.sumMessage[this.tabIndex - 1] - this.messageRows;
		if (this.messageScroll[this.tabIndex - 1] < 0) {
			this.messageScroll[this.tabIndex - 1] = 0;
		}
		for (int i = this.messageScroll[this.tabIndex - 1]; i < this.messageScroll[this.tabIndex - 1] + this.messageRows; ++i) {
			if (i >= this.midlet.sumMessage[this.tabIndex - 1]) {
				return;
			}
			// charAt(0) requires every stored message to be non-empty.
			String text = this.midlet.message[this.tabIndex - 1][i];
			int color;
			// Messages sent by this player are stored with a leading '|'
			if (text.charAt(0) == '|') {
				color = 6;
				text = text.substring(1);
			} else {
				color = 7;
			}
			TextRenderer.encode(text, bytes);
			TextRenderer.drawLeft(graphics, bytes, 0, text.length(), (byte) 0, color, 35, 55 + (i - this.messageScroll[this.tabIndex - 1]) * 15);
		}
	}

	/**
	 * Shows the three owner settings in the same 17 px row layout; choosing one in onFire opens
	 * the bet, player-count or game-mode dialog.
	 */
	private void drawSettings(final Graphics graphics) {
		final String[] array;
		final int length = (array = new String[] { "Đặt tiền cược", "Đặt số người", "Đặt kiểu chơi" }).length;
		final byte[] bytes = new byte[20];
		for (int i = 0; i < length; ++i) {
			int color = 3;
			if (i == this.settingsIndex) {
				graphics.drawImage(this.menuSelectedImage, 0, this.screenHeight - 20 - length * 17 + i * 17, 20);
				color = 2;
			} else {
				graphics.drawImage(this.menuImage, 0, this.screenHeight - 20 - length * 17 + i * 17, 20);
			}
			TextRenderer.encode(array[i], bytes);
			TextRenderer.drawCentered(graphics, bytes, 0, array[i].length(), (byte) 0, color, 52, this.screenHeight - 20 - length * 17 + i * 17);
		}
	}

	/**
	 * Seven entries for 2 to 8 players; onFire sends the selected index + 2.
	 */
	private void drawPlayerCountMenu(final Graphics graphics) {
		final String[] array;
		final int length = (array = new String[] { "2 người", "3 người", "4 người", "5 người", "6 người", "7 người", "8 người" }).length;
		final byte[] bytes = new byte[20];
		for (int i = 0; i < length; ++i) {
			int color = 3;
			if (i == this.playerCountIndex) {
				graphics.drawImage(this.menuSelectedImage, 0, this.screenHeight - 20 - length * 17 + i * 17, 20);
				color = 2;
			} else {
				graphics.drawImage(this.menuImage, 0, this.screenHeight - 20 - length * 17 + i * 17, 20);
			}
			TextRenderer.encode(array[i], bytes);
			TextRenderer.drawCentered(graphics, bytes, 0, array[i].length(), (byte) 0, color, 52, this.screenHeight - 20 - length * 17 + i * 17);
		}
	}

	/**
	 * Indices 0 and 1 are the two game modes; onFire sends them as GM|index and also stores them
	 * in midlet.gameMode.
	 */
	private void drawGameModeMenu(final Graphics graphics) {
		final String[] array;
		final int length = (array = new String[] { "Nhất ăn tất", "Chơi chương" }).length;
		final byte[] bytes = new byte[20];
		for (int i = 0; i < length; ++i) {
			int color = 3;
			if (i == this.gameModeIndex) {
				graphics.drawImage(this.menuSelectedImage, 0, this.screenHeight - 20 - length * 17 + i * 17, 20);
				color = 2;
			} else {
				graphics.drawImage(this.menuImage, 0, this.screenHeight - 20 - length * 17 + i * 17, 20);
			}
			TextRenderer.encode(array[i], bytes);
			TextRenderer.drawCentered(graphics, bytes, 0, array[i].length(), (byte) 0, color, 52, this.screenHeight - 20 - length * 17 + i * 17);
		}
	}

	/**
	 * Draws a speech bubble for each seat that has text, wrapped into lines of at most 15
	 * characters, with a tail pointing down at the seat.
	 */
	private void drawBubbles(final Graphics graphics) {
		for (int i = 0; i < 8; ++i) {
			if (this.bubbleTexts[i].length() > 0) {
				// The width is 8 px per character for texts under 15 characters and 100 px
				// otherwise, but never under 30: "hi" gives 16 px, which is raised to 30.
				int bubbleWidth = 100;
				String text = this.bubbleTexts[i];
				if (text.length() < 15) {
					bubbleWidth = text.length() << 3;
				}
				if (bubbleWidth < 30) {
					bubbleWidth = 30;
				}
				int lines = 0;
				String line = "";
				final byte[] bytes = new byte[30];
				int x = 0;
				int y = 0;
				// A seat with slot -1 falls to the default case and places the bubble at 0, 0.
				switch (this.seatPos[i]) {
					case 0: {
						x = this.screenWidth / 3;
						y = this.screenHeight - 40;
						break;
					}
					case 1: {
						x = 2 * this.screenWidth / 3;
						y = this.screenHeight - 40;
						break;
					}
					case 2: {
						x = this.screenWidth - 40;
						y = 2 * this.screenHeight / 3;
						break;
					}
					case 3: {
						x = this.screenWidth - 40;
						y = this.screenHeight / 3;
						break;
					}
					case 4: {
						x = 2 * this.screenWidth / 3;
						y = 20;
						break;
					}
					case 5: {
						x = this.screenWidth / 3;
						y = 20;
						break;
					}
					case 6: {
						x = 40;
						y = this.screenHeight / 3;
						break;
					}
					case 7: {
						x = 40;
						y = 2 * this.screenHeight / 3;
						break;
					}
					default: {
						break;
					}
				}
				// Count the wrapped lines of at most 15 characters
				String rest = text;
				// A line longer than 15 characters breaks at the last space among positions 15
				// down to 6 and drops that space, or else is cut at 15. For example, "aaaaa bbbbb
				// ccccc ddd" splits after "bbbbb", giving two lines.
				while (rest.length() > 0) {
					if (rest.length() > 15) {
						boolean wrapped = false;
						for (int k = 15; k > 5; --k) {
							if (rest.charAt(k) == ' ') {
								rest = rest.substring(k + 1);
								wrapped = true;
								break;
							}
						}
						if (!wrapped) {
							rest = rest.substring(15);
						}
					} else {
						line = text;
						rest = "";
					}
					++lines;
				}
				// Each line adds 15 px plus 10 px of padding. The bubble's bottom sits at the
				// seat's y, with a 7 px tail below it.
				final int height = lines * 15 + 10;
				final int top = y - height;
				graphics.setColor(16777215);
				graphics.fillRoundRect(x - bubbleWidth / 2, top, bubbleWidth, height, 20, 20);
				graphics.setColor(0);
				graphics.drawRoundRect(x - bubbleWidth / 2, top, bubbleWidth, height, 20, 20);
				graphics.setColor(16777215);
				graphics.fillTriangle(x - 3, top + height, x + 7, top + height, x - 5, top + height + 7);
				graphics.setColor(0);
				graphics.drawLine(x - 3, top + height, x - 5, top + height + 7);
				graphics.drawLine(x + 7, top + height, x - 5, top + height + 7);
				int row = 0;
				// This second pass repeats the same split to draw the lines counted above; both
				// passes must split the text alike, or the text no longer fits the bubble's
				// height.
				while (text.length() > 0) {
					if (text.length() > 15) {
						boolean wrapped = false;
						for (int k = 15; k > 5; --k) {
							if (text.charAt(k) == ' ') {
								line = text.substring(0, k);
								text = text.substring(k + 1);
								wrapped = true;
								break;
							}
						}
						if (!wrapped) {
							line = text.substring(0, 15);
							text = text.substring(15);
						}
					} else {
						line = text;
						text = "";
					}
					TextRenderer.encode(line, bytes);
					TextRenderer.drawCentered(graphics, bytes, 0, line.length(), (byte) 0, 10, x, top + row * 15 + 1);
					++row;
				}
			}
		}
	}

	/**
	 * In state 4, draws each seated player's win or lose badge and a rising signed number for the
	 * amount won or lost.
	 */
	private void drawScores(final Graphics graphics) {
		// The colour alternates with the tick. The font set here does not reach the digits, which
		// are cut from digitsImage.
		if (this.tick % 4 == 0) {
			graphics.setColor(16748800);
		} else {
			graphics.setColor(14079);
		}
		graphics.setFont(Font.getFont(0, 1, 16));
		for (int i = 0; i < 8; ++i) {
			if (this.seatPos[i] >= 0) {
				switch (this.seatPos[i]) {
					case 0: {
						this.targetX = this.screenWidth / 3;
						this.targetY = this.screenHeight - 40;
						break;
					}
					case 1: {
						this.targetX = 2 * this.screenWidth / 3;
						this.targetY = this.screenHeight - 40;
						break;
					}
					case 2: {
						this.targetX = this.screenWidth - 45;
						this.targetY = 2 * this.screenHeight / 3 - 40;
						break;
					}
					case 3: {
						this.targetX = this.screenWidth - 45;
						this.targetY = this.screenHeight / 3 - 40;
						break;
					}
					case 4: {
						this.targetX = 2 * this.screenWidth / 3;
						this.targetY = 20;
						break;
					}
					case 5: {
						this.targetX = this.screenWidth / 3;
						this.targetY = 20;
						break;
					}
					case 6: {
						this.targetX = 45;
						this.targetY = this.screenHeight / 3 - 40;
						break;
					}
					case 7: {
						this.targetX = 45;
						this.targetY = 2 * this.screenHeight / 3 - 40;
						break;
					}
					default: {
						break;
					}
				}
				// In game mode 1 the banker gets no badge.
				if (i != this.midlet.keyRoom || this.midlet.gameMode == 0) {
					if (this.outcome[i] == 0) {
						this.drawBadge(graphics, this.tick % 8 / 4, this.targetX - 45, this.targetY);
					} else {
						this.drawBadge(graphics, 2, this.targetX - 45, this.targetY);
					}
				}
				int score = this.shownScore;
				// Amounts mirror checkRoundEnd. In mode 0 a winner shows stake × (roundPlayers -
				// 1) × 95 / 100, so 1000 with four players shows 2850. In mode 1 a winner shows
				// 95% of the stake, or of twice it for bet type 10, and a loser shows -stake,
				// doubled when the banker's bet type is 10. The mode-1 banker keeps shownScore.
				if (i != this.midlet.keyRoom || this.midlet.gameMode != 1) {
					if (this.outcome[i] == 0) {
						score = this.stake * (this.roundPlayers - 1) * 95 / 100;
						if (this.midlet.gameMode == 1) {
							score = (this.betType[i] == 10 ? this.stake << 1 : this.stake) * 95 / 100;
						}
					} else {
						score = -this.stake;
						if (this.midlet.gameMode == 1 && this.betType[this.midlet.keyRoom] == 10) {
							score = -(this.stake << 1);
						}
					}
				}
				int numberX = this.targetX;
				// The number rises 2 px for each scoreRise step.
				final int numberY = this.targetY - (this.scoreRise << 1);
				// A zero amount draws nothing.
				if (score != 0) {
					numberX += 26;
					this.digitIndex = 0;
					this.numberSign = score;
					int value = score;
					if (value < 0) {
						value = -value;
					}
					// Digits are drawn right to left, followed by the sign
					for (; value > 0; value /= 10) {
						this.digit = value % 10;
						// digitsImage is a column of 13 px glyphs with digits in rows 0–9. Digits
						// are drawn leftwards from numberX in 15 px steps, so -950 draws 0, 5 and
						// 9, and then the sign 45 px left of numberX.
						graphics.drawRegion(this.digitsImage, 0, 13 * this.digit, 15, 13, 0, numberX - this.digitIndex * 15, numberY, 36);
						this.digitIndex++;
					}
					// Rows 10 (y 130) and 11 (y 143) hold the sign glyph, for positive and
					// negative amounts respectively.
					if (this.numberSign > 0) {
						graphics.drawRegion(this.digitsImage, 0, 130, 15, 13, 0, numberX - this.digitIndex * 15, numberY, 36);
					} else {
						graphics.drawRegion(this.digitsImage, 0, 143, 15, 13, 0, numberX - this.digitIndex * 15, numberY, 36);
					}
				}
			}
		}
	}

	/**
	 * Frames the screen. It draws a money box centred at the top, 25 px border tiles out to each
	 * side, corner pieces, a 62 px centre piece with tiles along the bottom, and 3 px strips down
	 * both sides.
	 */
	private void drawBorder(final Graphics graphics) {
		graphics.drawImage(this.moneyBorderImage, this.screenWidth / 2 - this.moneyBorderImage.getWidth() / 2, 0, 20);
		final String money = new StringBuffer().append("").append(this.midlet.money).toString();
		final byte[] moneyBytes = new byte[money.length()];
		TextRenderer.encode(money, moneyBytes);
		TextRenderer.drawCentered(graphics, moneyBytes, 0, money.length(), (byte) 0, 2, this.screenWidth / 2, 0);
		// Tiles run outwards from the money box until they pass the screen edge, so the last tile
		// on each side may be partly off screen.
		for (int i = this.screenWidth / 2 - this.moneyBorderImage.getWidth() / 2; i > 0; i -= 25) {
			graphics.drawRegion(this.borderImage, 155, 0, 25, 8, 0, i - 25, 0, 20);
		}
		for (int i = this.screenWidth / 2 + this.moneyBorderImage.getWidth() / 2; i < this.screenWidth; i += 25) {
			graphics.drawRegion(this.borderImage, 155, 0, 25, 8, 0, i, 0, 20);
		}
		// The 20 × 30 corner piece is drawn unchanged at top-left and mirrored (transform 2) at
		// top-right. At bottom-left it is mirrored and rotated 180° (transform 1, a vertical
		// flip), and at bottom-right it is rotated 180° (transform 3).
		graphics.drawRegion(this.borderImage, 0, 0, 20, 30, 0, 0, 0, 20);
		graphics.drawRegion(this.borderImage, 0, 0, 20, 30, 2, this.screenWidth, 0, 24);
		graphics.drawRegion(this.borderImage, 227, 0, 62, 8, 0, this.screenWidth / 2 - 31, this.screenHeight, 36);
		for (int i = this.screenWidth / 2 - 31; i > 0; i -= 25) {
			graphics.drawRegion(this.borderImage, 155, 0, 25, 8, 0, i - 25, this.screenHeight, 36);
		}
		for (int i = this.screenWidth / 2 + 31; i < this.screenWidth; i += 25) {
			graphics.drawRegion(this.borderImage, 155, 0, 25, 8, 0, i, this.screenHeight, 36);
		}
		graphics.drawRegion(this.borderImage, 0, 0, 20, 30, 1, 0, this.screenHeight, 36);
		graphics.drawRegion(this.borderImage, 0, 0, 20, 30, 3, this.screenWidth, this.screenHeight, 40);
		// Side strips repeat every 8 px between the corners, and one more pair is pinned with
		// bottom anchors at y = height - 30.
		for (int i = 30; i + 8 < this.screenHeight - 30; i += 8) {
			graphics.drawRegion(this.borderImage, 300, 0, 3, 8, 0, 0, i, 20);
			graphics.drawRegion(this.borderImage, 300, 0, 3, 8, 0, this.screenWidth, i, 24);
		}
		graphics.drawRegion(this.borderImage, 300, 0, 3, 8, 0, 0, this.screenHeight - 30, 36);
		graphics.drawRegion(this.borderImage, 300, 0, 3, 8, 0, this.screenWidth, this.screenHeight - 30, 40);
	}

	/**
	 * In state 3, overlays the flip animation on each seat whose cardFrame is running, taking
	 * frame cardFrame from a six-column sheet.
	 */
	private void drawFlips(final Graphics graphics) {
		for (int i = 0; i < 8; ++i) {
			if (this.seatPos[i] >= 0 && this.cardFrame[i] >= 0) {
				final int opened = this.openedCount[i];
				int x = 0;
				int y = 0;
				switch (this.seatPos[i]) {
					case 0: {
						x = this.screenWidth / 3 - 5;
						y = this.screenHeight - 40;
						break;
					}
					case 1: {
						x = 2 * this.screenWidth / 3 + 5;
						y = this.screenHeight - 40;
						break;
					}
					case 2: {
						x = this.screenWidth - 35;
						y = 2 * this.screenHeight / 3 - 40;
						break;
					}
					case 3: {
						x = this.screenWidth - 35;
						y = this.screenHeight / 3 - 40;
						break;
					}
					case 4: {
						x = 2 * this.screenWidth / 3 + 5;
						y = 10;
						break;
					}
					case 5: {
						x = this.screenWidth / 3 - 5;
						y = 10;
						break;
					}
					case 6: {
						x = 50;
						y = this.screenHeight / 3 - 40;
						break;
					}
					case 7: {
						x = 50;
						y = 2 * this.screenHeight / 3 - 40;
						break;
					}
					default: {
						break;
					}
				}
				// Card codes 26 and above (suits 2 and 3) use the lower half of the sheet and
				// lower codes use the upper half. The x offset moves one thirty-sixth of the sheet
				// width per card still closed.
				if (this.cards[i][opened - 1] >= 26) {
					graphics.drawRegion(this.flipImage, this.flipImage.getWidth() * this.cardFrame[i] / 6, this.flipImage.getHeight() / 2,
							this.flipImage.getWidth() / 6, this.flipImage.getHeight() / 2, 0,
							x - this.flipImage.getWidth() * 5 / 6 / 6 + (3 - opened) * this.flipImage.getWidth() / 6 / 6, y, 20);
				} else {
					graphics.drawRegion(this.flipImage, this.flipImage.getWidth() * this.cardFrame[i] / 6, 0, this.flipImage.getWidth() / 6,
							this.flipImage.getHeight() / 2, 0,
							x - this.flipImage.getWidth() * 5 / 6 / 6 + (3 - opened) * this.flipImage.getWidth() / 6 / 6, y, 20);
				}
			}
		}
	}

	/**
	 * Redraws the whole screen on every call. Later draws cover earlier ones, so the order below
	 * is the stacking order: table, seats, players and cards, animations, border, soft-key labels,
	 * then overlays and notices.
	 */
	protected final void paint(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		// Tiles the inner background starting one edge-image width and height in, then lays the
		// edge image down both sides (anchor 24 for the right) and across top and bottom (anchor
		// 36 for the bottom).
		for (int x = this.edgeImage.getWidth(); x < this.screenWidth; x += this.tileImage.getWidth()) {
			for (int y = this.edgeImage.getHeight(); y < this.screenHeight; y += this.tileImage.getHeight()) {
				graphics.drawImage(this.tileImage, x, y, 20);
			}
		}
		for (int y = 0; y < this.screenHeight; y += this.edgeImage.getHeight()) {
			graphics.drawImage(this.edgeImage, 0, y, 20);
			graphics.drawImage(this.edgeImage, this.screenWidth, y, 24);
		}
		for (int x = 0; x < this.screenWidth; x += this.edgeImage.getWidth()) {
			graphics.drawImage(this.edgeImage, x, 0, 20);
			graphics.drawImage(this.edgeImage, x, this.screenHeight, 36);
		}
		graphics.drawImage(this.tableImage, this.screenWidth / 2 - this.tableImage.getWidth() / 2, this.screenHeight / 2 - this.tableImage.getHeight() / 2, 20);
		final String bet = new StringBuffer().append("M: ").append(this.midlet.moneySetup).toString();
		final byte[] bytes = new byte[20];
		TextRenderer.encode(bet, bytes);
		TextRenderer.drawCentered(graphics, bytes, 0, bet.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight / 2 - 10);
		// The server and room indices are shown one-based.
		final String place = new StringBuffer().append("P: ").append(this.midlet.server + 1).append("   B: ").append(this.midlet.room + 1)
				.toString();
		TextRenderer.encode(place, bytes);
		TextRenderer.drawCentered(graphics, bytes, 0, place.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight / 2 - 20 - 10);
		String mode;
		if (this.midlet.gameMode == 0) {
			mode = "Nhất ăn tất";
		} else {
			mode = "Chơi chương";
		}
		TextRenderer.encode(mode, bytes);
		TextRenderer.drawCentered(graphics, bytes, 0, mode.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight / 2 + 5 + 5);
		this.drawSeats(graphics);
		this.drawPlayers(graphics);
		this.drawCards(graphics);
		if (this.state == 3) {
			this.drawFlips(graphics);
		}
		// In state 1 the single flying card is drawn at dealX, dealY.
		if (this.state == 1) {
			graphics.drawImage(this.cardBackImage, this.dealX, this.dealY, 20);
		}
		this.drawBubbles(graphics);
		if (this.state == 4) {
			this.drawScores(graphics);
		}
		this.drawBorder(graphics);
		// The message icon and unread count appear only while totalMessage is positive.
		if (this.midlet.totalMessage > 0) {
			graphics.drawImage(this.midlet.messageImage, this.getWidth() - 20, 20, 24);
			final String count = new StringBuffer().append("(").append(this.midlet.totalMessage).append(")").toString();
			final byte[] countBytes = new byte[count.length()];
			TextRenderer.encode(count, countBytes);
			TextRenderer.drawLeft(graphics, countBytes, 0, count.length(), (byte) 0, 8, this.getWidth() - 20 + 2, 20);
		}
		final byte[] keyBytes = new byte[20];
		// Soft-key labels follow the same priority as the key handlers. Composing comes first,
		// then the mailbox, the requests panel and the info panel, then either the plain table
		// with nothing open or the case of an open list or dialog.
		if (this.composing) {
			TextRenderer.encode("Xóa", keyBytes);
			TextRenderer.drawLeft(graphics, keyBytes, 0, "Xóa".length(), (byte) 0, 9, this.screenWidth - 25, this.screenHeight - 20);
			TextRenderer.encode("Gửi", keyBytes);
			TextRenderer.drawCentered(graphics, keyBytes, 0, "Gửi".length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
			TextRenderer.encode("Đóng", keyBytes);
			TextRenderer.drawLeft(graphics, keyBytes, 0, "Đóng".length(), (byte) 0, 9, 5, this.screenHeight - 20);
		} else if (this.showMailbox) {
			TextRenderer.encode("Gửi", keyBytes);
			TextRenderer.drawCentered(graphics, keyBytes, 0, "Gửi".length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
			TextRenderer.encode("Cập nhật", keyBytes);
			TextRenderer.drawLeft(graphics, keyBytes, 0, "Cập nhật".length(), (byte) 0, 9, 5, this.screenHeight - 20);
			TextRenderer.encode("Đóng", keyBytes);
			TextRenderer.drawLeft(graphics, keyBytes, 0, "Đóng".length(), (byte) 0, 9, this.screenWidth - 25, this.screenHeight - 20);
		} else if (this.showRequests) {
			TextRenderer.encode("Đóng", keyBytes);
			TextRenderer.drawLeft(graphics, keyBytes, 0, "Đóng".length(), (byte) 0, 9, this.screenWidth - 35, this.screenHeight - 20);
			TextRenderer.encode("Đồng ý", keyBytes);
			TextRenderer.drawCentered(graphics, keyBytes, 0, "Đồng ý".length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
			TextRenderer.encode("Từ chối", keyBytes);
			TextRenderer.drawLeft(graphics, keyBytes, 0, "Từ chối".length(), (byte) 0, 9, 5, this.screenHeight - 20);
		} else if (this.showInfo) {
			TextRenderer.encode("Đóng", keyBytes);
			TextRenderer.drawLeft(graphics, keyBytes, 0, "Đóng".length(), (byte) 0, 9, this.screenWidth - 35, this.screenHeight - 20);
		} else if (this.menuIndex < 0 && this.kickIndex < 0 && this.infoIndex < 0 && this.addFriendIndex < 0 && this.betDialog < 0
				&& this.playerCountIndex < 0 && this.gameModeIndex < 0 && this.settingsIndex < 0) {
			// With nothing open, the labels depend on state: only the menu while dealing, the flip
			// label in state 3 and the continue label in state 4. Other states show the owner's
			// start label or a player's ready toggle, and the ready prompt flashes with blink.
			if (this.state == 1) {
				TextRenderer.encode("Menu", keyBytes);
				TextRenderer.drawLeft(graphics, keyBytes, 0, "Menu".length(), (byte) 0, 9, 5, this.screenHeight - 20);
			} else if (this.state == 3) {
				TextRenderer.encode("Menu", keyBytes);
				TextRenderer.drawLeft(graphics, keyBytes, 0, "Menu".length(), (byte) 0, 9, 5, this.screenHeight - 20);
				TextRenderer.encode("Lật bài", keyBytes);
				TextRenderer.drawCentered(graphics, keyBytes, 0, "Lật bài".length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
			} else if (this.state == 4) {
				TextRenderer.encode("Tiếp tục", keyBytes);
				TextRenderer.drawCentered(graphics, keyBytes, 0, "Tiếp tục".length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
			} else {
				TextRenderer.encode("Menu", keyBytes);
				TextRenderer.drawLeft(graphics, keyBytes, 0, "Menu".length(), (byte) 0, 9, 5, this.screenHeight - 20);
				if (this.midlet.yourID == this.midlet.master) {
					TextRenderer.encode("Bắt đầu", keyBytes);
					TextRenderer.drawCentered(graphics, keyBytes, 0, "Bắt đầu".length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
				} else if (this.readyState[this.midlet.yourID] == 1) {
					TextRenderer.encode("Bỏ sẵn sàng", keyBytes);
					TextRenderer.drawCentered(graphics, keyBytes, 0, "Bỏ sẵn sàng".length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
				} else if (this.blink) {
					TextRenderer.encode("Sẵn sàng", keyBytes);
					TextRenderer.drawCentered(graphics, keyBytes, 0, "Sẵn sàng".length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 20);
				}
			}
		} else {
			TextRenderer.encode("Menu", keyBytes);
			TextRenderer.drawLeft(graphics, keyBytes, 0, "Menu".length(), (byte) 0, 9, 5, this.screenHeight - 20);
			if (this.betDialog >= 0) {
				// The bet dialog's right key deletes a digit while input remains and closes the
				// dialog once it is empty, matching onRightKey.
				if (this.betInput.length() > 0) {
					TextRenderer.encode("Xóa", keyBytes);
					TextRenderer.drawLeft(graphics, keyBytes, 0, "Xóa".length(), (byte) 0, 9, this.screenWidth - 25, this.screenHeight - 20);
				} else {
					TextRenderer.encode("Đóng", keyBytes);
					TextRenderer.drawLeft(graphics, keyBytes, 0, "Đóng".length(), (byte) 0, 9, this.screenWidth - 35, this.screenHeight - 20);
				}
			} else {
				TextRenderer.encode("Đóng", keyBytes);
				TextRenderer.drawLeft(graphics, keyBytes, 0, "Đóng".length(), (byte) 0, 9, this.screenWidth - 35, this.screenHeight - 20);
			}
		}
		// The banker-pick panel shows the seat currently highlighted, with its name colour cycling
		// through bankerPick % 11.
		if (this.state == 5) {
			graphics.setColor(7931649);
			graphics.fillRoundRect(this.screenWidth / 2 - 100, this.screenHeight - 50, 200, 45, 10, 10);
			graphics.setColor(16633408);
			graphics.drawRoundRect(this.screenWidth / 2 - 100, this.screenHeight - 50, 200, 45, 10, 10);
			final String pickTitle = "Chọn ngẫu nhiên người cầm chương";
			final byte[] pickBytes = new byte[pickTitle.length()];
			TextRenderer.encode(pickTitle, pickBytes);
			TextRenderer.drawCentered(graphics, pickBytes, 0, pickBytes.length, (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 40);
			final String pickName = new StringBuffer().append("").append(this.midlet.listUser[this.bankerPick]).toString();
			final byte[] pickNameBytes = new byte[pickName.length()];
			TextRenderer.encode(pickName, pickNameBytes);
			TextRenderer.drawCentered(graphics, pickNameBytes, 0, pickNameBytes.length, (byte) 0, 0 + this.bankerPick % 11, this.screenWidth / 2, this.screenHeight - 25);
		}
		// Table chat input is drawn as a one-line strip only when no mailbox, requests or info
		// panel is open; composing uses its own box further down.
		if (this.chatInput.length() > 0 && !this.composing && !this.showRequests && !this.showInfo && !this.showMailbox) {
			graphics.setColor(3211264);
			graphics.fillRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 15, 10, 10);
			graphics.setColor(16777215);
			graphics.drawRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 15, 10, 10);
			graphics.setColor(16777215);
			final byte[] inputBytes = new byte[this.chatInput.length()];
			TextRenderer.encode(this.chatInput, inputBytes);
			TextRenderer.drawLeft(graphics, inputBytes, 0, this.chatInput.length(), (byte) 0, 8, 10, this.screenHeight - 40);
			if (this.blink) {
				graphics.drawLine(this.caretX + 10, this.screenHeight - 40 + 2, this.caretX + 10, this.screenHeight - 40 + 3 + 10);
			}
		}
		if (this.menuIndex >= 0) {
			this.drawMenu(graphics);
		}
		if (this.kickIndex >= 0) {
			this.drawKickList(graphics);
		}
		if (this.infoIndex >= 0) {
			this.drawInfoList(graphics);
		}
		// Only the name comes from infoName; level, experience, money and the win, loss and quit
		// counts are read from the midlet.
		if (this.showInfo) {
			graphics.setColor(7931649);
			graphics.fillRoundRect(30, this.screenHeight - 30 - 140, this.screenWidth - 60, 150, 20, 20);
			graphics.setColor(16633408);
			graphics.drawRoundRect(30, this.screenHeight - 30 - 140, this.screenWidth - 60, 150, 20, 20);
			final String title = "THÔNG TIN NGƯỜI CHƠI";
			final byte[] titleBytes = new byte[50];
			TextRenderer.encode(title, titleBytes);
			TextRenderer.drawCentered(graphics, titleBytes, 0, title.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 30 - 135);
			graphics.setColor(65535);
			graphics.drawLine(30, this.screenHeight - 30 - 120, this.screenWidth - 35, this.screenHeight - 30 - 120);
			final String name = new StringBuffer().append("Tên: ").append(this.infoName).toString();
			final byte[] lineBytes = new byte[20];
			TextRenderer.encode(name, lineBytes);
			TextRenderer.drawLeft(graphics, lineBytes, 0, name.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 5);
			final String level = new StringBuffer().append("Cấp độ: ").append(this.midlet.level).toString();
			TextRenderer.encode(level, lineBytes);
			TextRenderer.drawLeft(graphics, lineBytes, 0, level.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 20);
			final String experience = new StringBuffer().append("Kinh nghiệm: ").append(this.midlet.experience).toString();
			TextRenderer.encode(experience, lineBytes);
			TextRenderer.drawLeft(graphics, lineBytes, 0, experience.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 35);
			final String money = new StringBuffer().append("Tiền: ").append(this.midlet.moneyInfo).append(" Đ").toString();
			TextRenderer.encode(money, lineBytes);
			TextRenderer.drawLeft(graphics, lineBytes, 0, money.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 50);
			final String win = new StringBuffer().append("Thắng: ").append(this.midlet.win).toString();
			TextRenderer.encode(win, lineBytes);
			TextRenderer.drawLeft(graphics, lineBytes, 0, win.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 65);
			final String lose = new StringBuffer().append("Thua: ").append(this.midlet.lose).toString();
			TextRenderer.encode(lose, lineBytes);
			TextRenderer.drawLeft(graphics, lineBytes, 0, lose.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 80);
			final String exit = new StringBuffer().append("Bỏ cuộc: ").append(this.midlet.exit).toString();
			TextRenderer.encode(exit, lineBytes);
			TextRenderer.drawLeft(graphics, lineBytes, 0, exit.length(), (byte) 0, 8, 45, this.screenHeight - 30 - 120 + 95);
		}
		if (this.addFriendIndex >= 0) {
			this.drawAddFriendList(graphics);
		}
		if (this.showRequests) {
			this.drawRequests(graphics);
		}
		if (this.showMailbox) {
			this.drawMailbox(graphics);
		}
		// The compose box sits 50 px above the bottom, and its caret uses caretX measured from x =
		// 32.
		if (this.composing) {
			graphics.setColor(9044739);
			graphics.fillRoundRect(30, this.screenHeight - 50, this.screenWidth - 60, 15, 7, 7);
			graphics.setColor(462989);
			graphics.drawRoundRect(30, this.screenHeight - 50, this.screenWidth - 60, 15, 7, 7);
			final byte[] inputBytes = new byte[this.chatInput.length()];
			TextRenderer.encode(this.chatInput, inputBytes);
			TextRenderer.drawLeft(graphics, inputBytes, 0, this.chatInput.length(), (byte) 0, 10, 32, this.screenHeight - 50);
			graphics.setColor(16776960);
			if (this.blink) {
				graphics.drawLine(this.caretX + 32, this.screenHeight - 50 + 2, this.caretX + 32, this.screenHeight - 50 + 3 + 10);
			}
		}
		if (this.settingsIndex >= 0) {
			this.drawSettings(graphics);
		}
		if (this.playerCountIndex >= 0) {
			this.drawPlayerCountMenu(graphics);
		}
		// The caret moves 3 px right of centre per digit and shows on half of each eight-tick
		// cycle.
		if (this.betDialog >= 0) {
			graphics.setColor(7931649);
			graphics.fillRoundRect(this.screenWidth / 2 - 50, this.screenHeight - 70, 100, 40, 10, 10);
			graphics.setColor(16633408);
			graphics.drawRoundRect(this.screenWidth / 2 - 50, this.screenHeight - 70, 100, 40, 10, 10);
			final String title = "Đặt tiền cược";
			final byte[] titleBytes = new byte[title.length()];
			TextRenderer.encode(title, titleBytes);
			TextRenderer.drawCentered(graphics, titleBytes, 0, title.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 68);
			graphics.setColor(16777215);
			graphics.fillRoundRect(this.screenWidth / 2 - 40, this.screenHeight - 53, 80, 17, 5, 5);
			graphics.setColor(0);
			graphics.drawRoundRect(this.screenWidth / 2 - 40, this.screenHeight - 53, 80, 17, 5, 5);
			TextRenderer.encode(this.betInput, titleBytes);
			TextRenderer.drawCentered(graphics, titleBytes, 0, this.betInput.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 52);
			if (this.tick % 8 >= 4) {
				graphics.drawLine(this.screenWidth / 2 + this.betInput.length() * 3, this.screenHeight - 50, this.screenWidth / 2 + this.betInput.length() * 3,
						this.screenHeight - 50 + 12);
			}
		}
		if (this.gameModeIndex >= 0) {
			this.drawGameModeMenu(graphics);
		}
		// While waiting for a reply, a seven-frame loading animation cycles with the tick.
		if (this.state == 2) {
			graphics.setColor(7931649);
			graphics.fillRoundRect(this.screenWidth / 2 - 60, this.screenHeight - 50, 120, 45, 10, 10);
			graphics.setColor(16633408);
			graphics.drawRoundRect(this.screenWidth / 2 - 60, this.screenHeight - 50, 120, 45, 10, 10);
			final String wait = "Xin chờ";
			final byte[] waitBytes = new byte[wait.length()];
			TextRenderer.encode(wait, waitBytes);
			TextRenderer.drawCentered(graphics, waitBytes, 0, waitBytes.length, (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 25);
			graphics.drawRegion(this.loadingImage, this.tick % 7 * this.loadingImage.getWidth() / 7, 0, this.loadingImage.getWidth() / 7,
					this.loadingImage.getHeight(), 0, this.getWidth() / 2 - 8, this.getHeight() - 40, 20);
		}
		// A non-empty midlet.notice covers the bottom with the message and an OK bar; onFire
		// clears it.
		if (this.midlet.notice.length() > 0) {
			graphics.setColor(7931649);
			graphics.fillRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
			graphics.setColor(16037469);
			graphics.drawRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
			final String notice = this.midlet.notice;
			final byte[] noticeBytes = new byte[this.midlet.notice.length()];
			TextRenderer.encode(notice, noticeBytes);
			TextRenderer.drawCentered(graphics, noticeBytes, 0, notice.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 35 - 2);
			graphics.setColor(16777215);
			graphics.fillRect(8, this.screenHeight - 18, this.screenWidth - 15, 13);
			final String ok = "OK";
			final byte[] okBytes = new byte[ok.length()];
			TextRenderer.encode(ok, okBytes);
			TextRenderer.drawCentered(graphics, okBytes, 0, ok.length(), (byte) 0, 10, this.screenWidth / 2, this.screenHeight - 19 - 2);
		}
		// The scrolling game notice replaces the traffic counter and ticker until it has scrolled
		// past three times.
		if (this.midlet.gameNoticeCount < 3) {
			final byte[] gameNoticeBytes = new byte[this.midlet.gameNotice.length()];
			TextRenderer.encode(this.midlet.gameNotice, gameNoticeBytes);
			TextRenderer.drawLeft(graphics, gameNoticeBytes, 0, gameNoticeBytes.length, (byte) 0, 9, this.midlet.gameNoticePos, 5);
			return;
		}
		final String traffic = new StringBuffer().append("").append(this.midlet.sumKB).append(" KB").toString();
		final byte[] trafficBytes = new byte[traffic.length()];
		TextRenderer.encode(traffic, trafficBytes);
		TextRenderer.drawLeft(graphics, trafficBytes, 0, traffic.length(), (byte) 0, 9, this.screenWidth - 30, 5);
		final byte[] tickerBytes = new byte[this.tickerText.length()];
		TextRenderer.encode(this.tickerText, tickerBytes);
		TextRenderer.drawLeft(graphics, tickerBytes, 0, this.tickerText.length(), (byte) 0, 9, this.tickerX, 5);
	}

	// Seat positions are relative to this player, who always sits at position 0
	private void updateSeats() {
		// Recounts playerCount as it goes, treating a name of one character or less as an empty
		// seat. With yourID 5, seat 2 maps to slot 2 + 8 - 5 = 5 and seat 7 maps to slot 2.
		this.playerCount = 0;
		for (int i = 0; i < 8; ++i) {
			if (this.midlet.listUser[i].length() > 1) {
				if (i >= this.midlet.yourID) {
					this.seatPos[i] = i - this.midlet.yourID;
				} else {
					this.seatPos[i] = i + 8 - this.midlet.yourID;
				}
				++this.playerCount;
			} else {
				this.seatPos[i] = -1;
			}
		}
	}

	/**
	 * Sets targetX, targetY to the landing point for a seat's screen slot, with the left-side
	 * slots aimed off screen at x = -15. An empty seat leaves the previous target in place.
	 */
	private void setTarget(final int player) {
		switch (this.seatPos[player]) {
			case 0: {
				this.targetX = this.screenWidth / 3 - 25;
				this.targetY = this.screenHeight - 40;
				return;
			}
			case 1: {
				this.targetX = 2 * this.screenWidth / 3 - 25;
				this.targetY = this.screenHeight - 40;
				return;
			}
			case 2: {
				this.targetX = this.screenWidth - 35 - 25;
				this.targetY = 2 * this.screenHeight / 3 - 40;
				return;
			}
			case 3: {
				this.targetX = this.screenWidth - 35 - 25;
				this.targetY = this.screenHeight / 3 - 40;
				return;
			}
			case 4: {
				this.targetX = 2 * this.screenWidth / 3 - 25;
				this.targetY = 20;
				return;
			}
			case 5: {
				this.targetX = this.screenWidth / 3 - 25;
				this.targetY = 20;
				return;
			}
			case 6: {
				this.targetX = -15;
				this.targetY = this.screenHeight / 3 - 40;
				return;
			}
			case 7: {
				this.targetX = -15;
				this.targetY = 2 * this.screenHeight / 3 - 40;
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Each pass sleeps 50 ms, so ticks come about 20 times a second, and every pass ends with a
	 * repaint.
	 */
	public final void run() {
		while (!this.stopped) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			++this.tick;
			// The game notice moves 3 px per tick. After passing -800 it restarts at 400 and
			// counts one pass, and paint stops showing it after three passes.
			if (this.midlet.gameNoticeCount < 3) {
				this.midlet.gameNoticePos -= 3;
				if (this.midlet.gameNoticePos < -800) {
					this.midlet.gameNoticePos = 400;
					++this.midlet.gameNoticeCount;
				}
			}
			this.tickerX -= 3;
			if (this.tickerX < -500) {
				this.tickerX = this.getWidth();
			}
			for (int i = 0; i < 8; ++i) {
				// Flip frames advance every second tick and stop after frame 3, so a flip shows
				// frames 0 to 3 over about 400 ms.
				if (this.seatPos[i] >= 0 && this.cardFrame[i] >= 0 && this.tick % 2 == 0) {
					this.cardFrame[i]++;
					if (this.cardFrame[i] > 3) {
						this.cardFrame[i] = -1;
					}
				}
			}
			// Every 100 ticks, about five seconds, the loop collects garbage, sends C to the
			// server and wraps tick to 0.
			if (this.tick == 100) {
				Runtime.getRuntime().gc();
				this.send("C");
				this.tick = 0;
			}
			// Handle the latest command received from the server
			if (this.midlet.checkdata != null && this.midlet.checkdata.received) {
				// Each handled command is cleared to an empty string so it runs only once; the
				// received flag itself stays set, and an empty command matches no branch.
				if (this.midlet.checkdata.command.compareTo("KILL") == 0) {
					this.midlet.checkdata.command = "";
					// Leaves a notice for the login screen and stops this loop.
					this.midlet.notice = "Tài khoản được đăng nhập từ máy khác";
					this.stopped = true;
					this.midlet.Login();
				} else if (this.midlet.checkdata.command.compareTo("CHAT") == 0) {
					this.midlet.checkdata.command = "";
					// The sender's bubble takes the new text and restarts its 80-tick timer.
					this.chatSeat = this.midlet.checkdata.chatSender;
					this.bubbleTexts[this.chatSeat] = this.midlet.checkdata.chatText;
					this.bubbleTimers[this.chatSeat] = 0;
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("MS") == 0) {
					this.midlet.checkdata.command = "";
					// A new bet amount returns the table to waiting.
					this.midlet.moneySetup = this.midlet.checkdata.betAmount;
					this.state = 0;
					this.savedState = this.state;
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("LF") == 0) {
					// Opening the mailbox resets each conversation's cursor and scroll and starts
					// on the friends tab.
					this.showMailbox = true;
					for (int i = 0; i < this.midlet.sumUserSend; ++i) {
						this.messageCursor[i] = 0;
						this.messageScroll[i] = 0;
					}
					this.tabIndex = 0;
					this.tabScroll = 0;
					this.midlet.checkdata.command = "";
					// Ends the wait that began when the request was sent.
					this.state = this.savedState;
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("MF") == 0) {
					this.midlet.checkdata.command = "";
					this.state = this.savedState;
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("RMF") == 0) {
					this.midlet.checkdata.command = "";
					this.showRequests = true;
					this.requestIndex = 0;
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("I") == 0) {
					this.midlet.checkdata.command = "";
					this.showInfo = true;
					this.state = this.savedState;
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("RS3") == 0) {
					this.midlet.checkdata.command = "";
					// Freezes the player count for this round's payout.
					this.roundPlayers = this.playerCount;
					for (int i = 0; i < 8; ++i) {
						this.outcome[i] = this.midlet.checkdata.results[i];
						this.betType[i] = this.midlet.checkdata.betTypes[i];
					}
					// In mode 0 the stake is doubled when a winner's bet type is 10, so moneySetup
					// 500 gives a stake of 1000. With no winner the stake keeps its earlier value.
					// Mode 1 always uses moneySetup.
					for (int i = 0; i < 8; ++i) {
						if (this.midlet.gameMode == 0) {
							if (this.outcome[i] == 0 && this.midlet.gameMode == 0) {
								if (this.betType[i] == 10) {
									this.stake = this.midlet.moneySetup << 1;
								} else {
									this.stake = this.midlet.moneySetup;
								}
							}
						} else {
							this.stake = this.midlet.moneySetup;
						}
					}
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("KICK") == 0 && this.state == 0) {
					this.midlet.checkdata.command = "";
					this.midlet.notice = "Bạn bị kick bởi chủ bàn";
					this.repaint();
					this.send("RRO|");
					this.savedState = this.state;
					this.state = 2;
				} else if (this.midlet.checkdata.command.compareTo("SE") == 0) {
					// Hands control to midlet.loginRoom and ends this loop; this branch does not
					// clear the command string.
					this.midlet.loginRoom();
					this.stopped = true;
				} else if (this.midlet.checkdata.command.compareTo("OP") == 0) {
					// Another player flipped a card: count one more opened card up to three, start
					// its animation and check whether the round is over.
					final int player = this.midlet.checkdata.openedPlayer;
					this.midlet.checkdata.command = "";
					if (this.openedCount[player] < 3) {
						this.openedCount[player]++;
						this.cardFrame[player] = 0;
						this.checkRoundEnd();
					}
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("S3C") == 0) {
					// A new hand: copy the cards of each seated player, place the flying card at
					// the table centre and aim it at the local player first.
					this.midlet.checkdata.command = "";
					for (int i = 0; i < 8; ++i) {
						if (this.seatPos[i] >= 0) {
							System.arraycopy(this.midlet.checkdata.cards[i], 0, this.cards[i], 0, 3);
						}
					}
					this.dealX = this.screenWidth / 2 - 25;
					this.dealY = this.screenHeight / 2 - 35;
					this.dealStep = 0;
					this.dealSeat = this.midlet.yourID;
					this.setTarget(this.dealSeat);
					for (int i = 0; i < 8; ++i) {
						this.readyState[i] = 0;
					}
					// In mode 1 with no banker yet, the banker-pick animation runs before dealing.
					if (this.midlet.gameMode != 0 && this.midlet.keyRoom < 0) {
						this.state = 5;
						this.pickTicks = 0;
					} else {
						this.state = 1;
					}
					this.savedState = this.state;
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("MO") == 0) {
					this.midlet.checkdata.command = "";
					// Replaces the per-seat money figures wholesale.
					System.arraycopy(this.midlet.checkdata.playerMoney, 0, this.playerMoney, 0, 8);
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("RE") == 0) {
					this.midlet.checkdata.command = "";
					this.state = this.savedState;
					this.readyCount = 0;
					// checkdata entries of -1 mean no update. Each applied flag is set back to -1
					// so a later RE applies only fresh values.
					for (int i = 0; i < this.midlet.checkdata.readyStateCount; ++i) {
						if (this.midlet.checkdata.readyStates[i] >= 0) {
							this.readyState[i] = this.midlet.checkdata.readyStates[i];
							if (this.readyState[i] > 0) {
								++this.readyCount;
							}
							this.midlet.checkdata.readyStates[i] = -1;
						}
					}
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("RO") == 0) {
					// During flipping, a seat whose name has gone empty is marked as fully dealt
					// and opened, so it no longer holds up the round's end.
					if (this.state == 3) {
						for (int i = 0; i < 8; ++i) {
							if (this.midlet.listUser[i].length() > 1 && this.midlet.checkdata.playerNames[i].length() <= 1) {
								this.dealtCount[i] = 3;
								this.openedCount[i] = 3;
							}
						}
					} else {
						// Otherwise the seat list is rebuilt, yourID is found by matching the
						// username, the owner is taken from roomValue, and the banker is dropped
						// if its seat is now empty.
						for (int i = 0; i < 8; ++i) {
							this.midlet.listUser[i] = "";
							this.midlet.listUser[i] = this.midlet.checkdata.playerNames[i];
							if (this.midlet.listUser[i].compareTo(this.midlet.username) == 0) {
								this.midlet.yourID = i;
							}
						}
						this.midlet.master = this.midlet.checkdata.roomValue;
						this.updateSeats();
						if (this.midlet.keyRoom >= 0 && this.seatPos[this.midlet.keyRoom] < 0) {
							this.midlet.keyRoom = -1;
						}
					}
					this.midlet.checkdata.command = "";
					this.repaint();
				} else if (this.midlet.checkdata.command.compareTo("INFO") == 0) {
					this.midlet.checkdata.command = "";
				} else if (this.midlet.checkdata.command.compareTo("RE") == 0) {
					this.midlet.checkdata.command = "";
					this.readyCount = 0;
					for (int i = 0; i < this.midlet.checkdata.readyStateCount; ++i) {
						if (this.midlet.checkdata.readyStates[i] >= 0) {
							this.readyState[i] = this.midlet.checkdata.readyStates[i];
							if (this.readyState[i] > 0) {
								++this.readyCount;
							}
							this.midlet.checkdata.readyStates[i] = -1;
						}
					}
					this.repaint();
				}
			}
			// Idle bubbles (-1) are skipped; the others expire after 80 ticks.
			for (int i = 0; i < 8; ++i) {
				if (this.bubbleTimers[i] >= 0) {
					this.bubbleTimers[i]++;
					if (this.bubbleTimers[i] == 80) {
						this.bubbleTimers[i] = -1;
						this.bubbleTexts[i] = "";
					}
				}
			}
			if (this.tick % 4 == 0) {
				this.blink = !this.blink;
			}
			switch (this.state) {
				case 1: {
					// Move the dealt card towards the current player
					++this.dealStep;
					// The step grows each tick, so the card speeds up: an offset of 100 px moves
					// it 10, 20, 30, …, 80 px over the eight steps.
					this.dealX += (this.targetX - (this.screenWidth / 2 - 25)) * this.dealStep / 10;
					this.dealY += (this.targetY - (this.screenHeight / 2 - 35)) * this.dealStep / 10;
					this.repaint();
					// After eight steps the card counts for dealSeat, and the next occupied seat
					// by index, wrapping past 7, becomes the new target.
					if (this.dealStep == 8) {
						this.dealStep = 0;
						this.dealtCount[this.dealSeat]++;
						for (int i = this.dealSeat + 1; i < 8 + this.dealSeat; ++i) {
							if (this.seatPos[i % 8] >= 0) {
								this.dealSeat = i % 8;
								break;
							}
						}
						this.setTarget(this.dealSeat);
						this.dealX = this.screenWidth / 2 - 25;
						this.dealY = this.screenHeight / 2 - 35;
						// Dealing ends when the next target already holds three cards. With seats
						// 0, 2 and 5 and a start at seat 0, the order is 0, 2, 5 three times, and
						// after seat 5's third card seat 0 is full. A lone player receives all
						// three cards in a row.
						if (this.dealtCount[this.dealSeat] == 3) {
							this.state = 3;
							this.savedState = this.state;
						}
						this.repaint();
					}
					break;
				}
				case 4: {
					// On the score screen the numbers rise until scoreRise reaches 20.
					if (this.scoreRise < 20) {
						this.scoreRise++;
					}
					this.repaint();
					break;
				}
				case 5: {
					++this.pickTicks;
					// Every 10 ticks the highlight jumps to the next occupied seat, so at least
					// one seat must be occupied. After 50 ticks the highlight settles on
					// midlet.keyRoom and dealing begins.
					if (this.tick % 10 == 0) {
						this.bankerPick++;
						while (this.seatPos[this.bankerPick % 8] < 0) {
							this.bankerPick++;
						}
					}
					this.bankerPick %= 8;
					if (this.pickTicks >= 50) {
						this.bankerPick = this.midlet.keyRoom;
						this.state = 1;
						this.savedState = this.state;
					}
					this.repaint();
					break;
				}
				default: {
					break;
				}
			}
			this.repaint();
		}
	}

	/**
	 * Once every seated player has all three cards open, switches to state 4 and applies payouts
	 * to playerMoney, copying the local player's total to midlet.money.
	 */
	private void checkRoundEnd() {
		boolean allOpened = true;
		for (int i = 0; i < 8; ++i) {
			if (this.seatPos[i] >= 0 && this.openedCount[i] < 3) {
				allOpened = false;
				break;
			}
		}
		if (allOpened) {
			this.state = 4;
			this.savedState = this.state;
			if (this.midlet.gameMode == 0) {
				for (int i = 0; i < 8; ++i) {
					if (this.seatPos[i] >= 0) {
						if (this.outcome[i] == 0) {
							// Mode 0: each winner gains stake × (roundPlayers - 1) × 95 / 100 and
							// each loser pays the stake; with a stake of 1000 and four players, a
							// winner gains 2850.
							this.playerMoney[i] += this.stake * (this.roundPlayers - 1) * 95 / 100;
						} else {
							this.playerMoney[i] -= this.stake;
						}
						if (i == this.midlet.yourID) {
							this.midlet.money = this.playerMoney[i];
						}
					}
				}
			} else {
				// Mode 1 settles each player against the banker. A winner gains 95% of the stake,
				// doubled for bet type 10, and the banker's tally drops by the full amount. A
				// loser pays the stake, doubled when the banker's bet type is 10, and the tally
				// rises by that amount.
				this.shownScore = 0;
				for (int i = 0; i < 8; ++i) {
					if (this.seatPos[i] >= 0 && this.midlet.keyRoom != i) {
						if (this.outcome[i] == 0) {
							if (this.betType[i] == 10) {
								this.playerMoney[i] += (this.stake << 1) * 95 / 100;
								this.shownScore -= this.stake << 1;
							} else {
								this.playerMoney[i] += this.stake * 95 / 100;
								this.shownScore -= this.stake;
							}
						} else if (this.betType[this.midlet.keyRoom] == 10) {
							this.playerMoney[i] -= this.stake << 1;
							this.shownScore += this.stake << 1;
						} else {
							this.playerMoney[i] -= this.stake;
							this.shownScore += this.stake;
						}
						if (i == this.midlet.yourID) {
							this.midlet.money = this.playerMoney[i];
						}
					}
				}
				// A positive tally is paid to the banker at 95% and a negative one is charged in
				// full; two losers at a stake of 1000 give +2000, so the banker gains 1900.
				if (this.shownScore > 0) {
					this.playerMoney[this.midlet.keyRoom] = this.playerMoney[this.midlet.keyRoom] + this.shownScore * 95 / 100;
				} else {
					this.playerMoney[this.midlet.keyRoom] = this.playerMoney[this.midlet.keyRoom] + this.shownScore;
				}
				if (this.midlet.keyRoom == this.midlet.yourID) {
					this.midlet.money = this.playerMoney[this.midlet.yourID];
				}
			}
			// Only the owner reports the end of the round, with FN|.
			if (this.midlet.yourID == this.midlet.master) {
				this.send("FN|");
			}
			this.readyCount = 0;
			this.scoreRise = 0;
		}
	}

	/**
	 * Every command this canvas sends goes through midlet.writerThread; most are fields joined by
	 * '|'.
	 */
	private void send(final String command) {
		this.midlet.writerThread.send(command);
	}

	/**
	 * Handles the fire key and the centre touch zone, and the first matching case wins. The order
	 * is: notice, dealing, score screen, info panel, requests, menu, lists, settings dialogs,
	 * mailbox, chat, flipping, and finally start or ready.
	 */
	private void onFire() {
		if (this.midlet.notice.length() > 0) {
			// Confirming the connection-error notice returns to login and stops the loop.
			if (this.midlet.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
				this.midlet.Login();
				this.stopped = true;
			}
			this.midlet.notice = "";
			this.repaint();
			return;
		}
		// Fire is ignored while cards are being dealt.
		if (this.state == 1) {
			return;
		}
		if (this.midlet.notice.length() > 0) {
			this.midlet.notice = "";
			this.repaint();
			return;
		}
		// Leaving the score screen clears every hand and reloads the seats from the last player
		// list held in checkdata.
		if (this.state == 4) {
			this.scoreRise = 0;
			for (int i = 0; i < 8; ++i) {
				this.dealtCount[i] = 0;
				this.openedCount[i] = 0;
			}
			this.state = 0;
			this.savedState = this.state;
			for (int i = 0; i < 8; ++i) {
				this.midlet.listUser[i] = "";
				this.midlet.listUser[i] = this.midlet.checkdata.playerNames[i];
				if (this.midlet.listUser[i].compareTo(this.midlet.username) == 0) {
					this.midlet.yourID = i;
				}
			}
			this.midlet.master = this.midlet.checkdata.roomValue;
			this.updateSeats();
			if (this.midlet.keyRoom >= 0 && this.seatPos[this.midlet.keyRoom] < 0) {
				this.midlet.keyRoom = -1;
			}
			this.repaint();
			return;
		}
		if (this.showInfo) {
			return;
		}
		if (this.showRequests) {
			// Accepts the highlighted request with RMF|1|name. The entry is then removed by
			// shifting the rest up, requestIndex is kept in range, and the panel closes when none
			// remain.
			this.send(new StringBuffer().append("RMF|1|").append(this.midlet.friendRequest[this.requestIndex]).toString());
			for (int i = this.requestIndex; i < this.midlet.sumFriendRequest - 1; ++i) {
				this.midlet.friendRequest[i] = this.midlet.friendRequest[i + 1];
			}
			this.midlet.sumFriendRequest--;
			if (this.requestIndex >= this.midlet.sumFriendRequest) {
				--this.requestIndex;
			}
			if (this.requestIndex < 0) {
				this.requestIndex = 0;
			}
			if (this.midlet.sumFriendRequest == 0) {
				this.showRequests = false;
			}
			this.repaint();
			return;
		}
		if (this.menuIndex >= 0) {
			switch (this.menuIndex) {
				case 0: {
					// Leaves the table with RRO| and waits for the server.
					if (this.canAct) {
						this.canAct = false;
						this.send("RRO|");
						this.savedState = this.state;
						this.state = 2;
						this.canAct = true;
					}
					break;
				}
				case 1: {
					this.menuIndex = -1;
					this.infoIndex = 0;
					this.listSize = 0;
					// The info list includes every seated player, the local one too.
					for (int i = 0; i < 8; ++i) {
						if (this.midlet.listUser[i].length() > 1) {
							this.nameList[this.listSize] = this.midlet.listUser[i];
							this.listSize++;
						}
					}
					break;
				}
				case 2: {
					this.menuIndex = -1;
					this.midlet.totalMessage = 0;
					// Clears the unread count, sends DF| with the selected friend's name and waits
					// for the reply.
					this.send(new StringBuffer().append("DF|").append(this.midlet.listFriends[this.friendIndex]).toString());
					this.savedState = this.state;
					this.state = 2;
					this.repaint();
					break;
				}
				case 3: {
					this.menuIndex = -1;
					this.listSize = 0;
					for (int i = 0; i < 8; ++i) {
						// The add-friend and kick lists leave out the local player and open only
						// when someone else is seated.
						if (this.midlet.listUser[i].length() > 1 && i != this.midlet.yourID) {
							this.nameList[this.listSize] = this.midlet.listUser[i];
							this.listSize++;
						}
					}
					if (this.listSize > 0) {
						this.addFriendIndex = 0;
					}
					this.repaint();
					break;
				}
				case 4: {
					this.menuIndex = -1;
					this.listSize = 0;
					for (int i = 0; i < 8; ++i) {
						if (i != this.midlet.yourID && this.midlet.listUser[i].length() > 1) {
							this.nameList[this.listSize] = this.midlet.listUser[i];
							this.listSize++;
						}
					}
					if (this.listSize > 0) {
						this.kickIndex = 0;
					}
					break;
				}
				case 5: {
					this.menuIndex = -1;
					this.settingsIndex = 0;
					this.repaint();
					break;
				}
				default: {
					break;
				}
			}
			this.repaint();
			return;
		}
		if (this.kickIndex >= 0) {
			if (this.canAct) {
				this.canAct = false;
				this.send(new StringBuffer().append("KICK|").append(this.nameList[this.kickIndex]).toString());
				this.kickIndex = -1;
				this.savedState = this.state;
				this.state = 2;
				this.repaint();
				this.canAct = true;
			}
			return;
		}
		if (this.infoIndex >= 0) {
			if (this.canAct) {
				this.canAct = false;
				this.send(new StringBuffer().append("I|").append(this.nameList[this.infoIndex]).toString());
				this.infoName = this.nameList[this.infoIndex];
				this.infoIndex = -1;
				this.savedState = this.state;
				this.state = 2;
				this.repaint();
				this.canAct = true;
			}
			return;
		}
		if (this.addFriendIndex >= 0) {
			if (this.canAct) {
				this.canAct = false;
				this.send(new StringBuffer().append("MF|").append(this.nameList[this.addFriendIndex]).toString());
				this.addFriendIndex = -1;
				this.savedState = this.state;
				this.state = 2;
				this.repaint();
				this.canAct = true;
			}
			return;
		}
		if (this.settingsIndex >= 0) {
			switch (this.settingsIndex) {
				case 0: {
					this.settingsIndex = -1;
					this.betDialog = 0;
					this.betInput = "";
					this.repaint();
					return;
				}
				case 1: {
					this.settingsIndex = -1;
					this.playerCountIndex = 0;
					this.repaint();
					return;
				}
				case 2: {
					this.settingsIndex = -1;
					this.gameModeIndex = 0;
					this.repaint();
					break;
				}
				default: {
					break;
				}
			}
			return;
		}
		if (this.playerCountIndex >= 0) {
			if (this.canAct) {
				this.canAct = false;
				// Index 0 to 6 becomes 2 to 8 players.
				this.send(new StringBuffer().append("SU|").append(this.playerCountIndex + 2).toString());
				this.playerCountIndex = -1;
				this.repaint();
				this.canAct = true;
			}
			return;
		}
		if (this.betDialog >= 0) {
			this.betDialog = -1;
			if (this.betInput.length() == 0) {
				this.repaint();
				return;
			}
			int amount = 0;
			try {
				amount = Integer.parseInt(this.betInput);
			} catch (Exception ex) {
			}
			// The owner's money must be at least five times the bet: with 4000, a bet of 800 is
			// sent and a bet of 801 is refused with a notice.
			if (amount * 5 <= this.midlet.money) {
				if (this.betInput.length() > 0 && this.canAct) {
					this.canAct = false;
					this.send(new StringBuffer().append("MS|").append(this.betInput).toString());
					this.savedState = this.state;
					this.state = 2;
					this.canAct = true;
				}
			} else {
				this.midlet.notice = "Tiền của bạn phải gấp 5 lần tiền cược";
			}
			this.repaint();
			return;
		}
		if (this.gameModeIndex >= 0) {
			this.send(new StringBuffer().append("GM|").append(this.gameModeIndex).toString());
			this.midlet.gameMode = this.gameModeIndex;
			this.gameModeIndex = -1;
			this.repaint();
			return;
		}
		if (this.showMailbox) {
			// On a conversation tab other than admin, the typed text is stored locally with a
			// leading '|' to mark it as sent, then sent as SMS|peer|text.
			if (this.composing && this.tabIndex > 0 && this.midlet.userSend[this.tabIndex - 1].compareTo("admin") != 0 && this.chatInput.length() > 0) {
				this.midlet.message[this.tabIndex - 1][this.midlet.sumMessage[this.tabIndex - 1]] = new StringBuffer().append("|").append(this.chatInput).toString();
				this.midlet.sumMessage[this.tabIndex - 1]++;
				this.send(new StringBuffer().append("SMS|").append(this.midlet.userSend[this.tabIndex - 1]).append("|").append(this.chatInput).toString());
			}
			// On the friends tab, fire opens a conversation with the selected friend. It reuses an
			// existing tab or appends a new one, then switches to composing.
			if (this.tabIndex == 0) {
				if (this.midlet.sumFriends == 0) {
					return;
				}
				boolean found = false;
				for (int i = 0; i < this.midlet.sumUserSend; ++i) {
					if (this.midlet.listFriends[this.friendIndex].compareTo(this.midlet.userSend[i]) == 0) {
						found = true;
						this.tabIndex = i + 1;
						break;
					}
				}
				if (!found) {
					this.midlet.userSend[this.midlet.sumUserSend] = this.midlet.listFriends[this.friendIndex];
					this.midlet.sumUserSend++;
					this.tabIndex = this.midlet.sumUserSend;
					this.messageCursor[this.tabIndex - 1] = 0;
				}
				this.composing = true;
			}
			this.chatInput = "";
			this.caretX = 0;
			this.repaint();
			return;
		}
		if (this.chatInput.length() > 0) {
			if (this.canAct) {
				this.canAct = false;
				// Sends the chat line and shows it at once in the local player's own bubble.
				this.send(new StringBuffer().append("CHAT|").append(this.chatInput).toString());
				this.bubbleTexts[this.midlet.yourID] = this.chatInput;
				this.bubbleTimers[this.midlet.yourID] = 0;
				this.repaint();
				this.chatInput = "";
				this.caretX = 0;
				this.repaint();
				this.canAct = true;
			}
			return;
		}
		if (this.state == 3) {
			// In state 3, fire opens one more card for every seated player who still has one
			// closed, as long as the local player has not yet opened all three.
			if (this.openedCount[this.midlet.yourID] < 3) {
				for (int i = 0; i < 8; ++i) {
					if (this.seatPos[i] >= 0 && this.openedCount[i] < 3) {
						this.openedCount[i]++;
						this.cardFrame[i] = 0;
					}
				}
				this.checkRoundEnd();
				this.repaint();
			}
			return;
		}
		if (this.midlet.master == this.midlet.yourID) {
			// The owner needs five times the table bet before starting.
			if (this.midlet.moneySetup * 5 > this.midlet.money) {
				this.midlet.notice = "Tiền của bạn phải gấp 5 lần tiền cược";
				this.repaint();
				return;
			}
			boolean allReady = true;
			this.playerCount = 0;
			// All eight seats are checked for readiness. The owner's own ready flag is
			// not required, and at least 2 seated players are needed.
			for (int i = 0; i < 8; ++i) {
				if (this.midlet.listUser[i].length() > 1) {
					++this.playerCount;
					if (i != this.midlet.yourID && this.readyState[i] == 0) {
						allReady = false;
					}
				}
			}
			// Start is sent as RE|1 only when all other seated players are ready and at least two
			// are seated; otherwise a notice says players are not ready.
			if (allReady && this.playerCount > 1) {
				if (this.canAct) {
					this.canAct = false;
					this.send("RE|1");
					this.savedState = this.state;
					this.state = 2;
					this.canAct = true;
					return;
				}
			} else {
				this.midlet.notice = "Người chơi chưa sẵn sàng";
				this.repaint();
			}
			return;
		}
		// Other players toggle their ready flag with RE|0 or RE|1, under the same five-times rule.
		if (this.midlet.moneySetup * 5 <= this.midlet.money) {
			if (this.canAct) {
				this.canAct = false;
				if (this.readyState[this.midlet.yourID] == 1) {
					this.send("RE|0");
				} else {
					this.send("RE|1");
				}
				this.savedState = this.state;
				this.state = 2;
				this.canAct = true;
				return;
			}
		} else {
			this.midlet.notice = "Tiền của bạn phải gấp 5 lần tiền cược";
			this.repaint();
		}
	}

	/**
	 * Right soft key: ignored while dealing or on the score screen; otherwise it closes the
	 * topmost list or panel, or deletes one character of input.
	 */
	private void onRightKey() {
		if (this.state == 1) {
			return;
		}
		if (this.state == 4) {
			return;
		}
		if (this.menuIndex >= 0) {
			this.menuIndex = -1;
			this.repaint();
			return;
		}
		if (this.kickIndex >= 0) {
			this.kickIndex = -1;
			this.repaint();
			return;
		}
		if (this.infoIndex >= 0) {
			this.infoIndex = -1;
			this.repaint();
			return;
		}
		if (this.addFriendIndex >= 0) {
			this.addFriendIndex = -1;
			this.repaint();
			return;
		}
		if (this.showInfo) {
			this.showInfo = false;
			this.repaint();
			return;
		}
		if (this.showRequests) {
			this.showRequests = false;
			this.repaint();
			return;
		}
		// Closing the mailbox from the friends tab discards every conversation and resets the
		// unread count.
		if (this.showMailbox && this.tabIndex == 0) {
			this.showMailbox = false;
			this.midlet.totalMessage = 0;
			for (int i = 0; i < this.midlet.sumUserSend; ++i) {
				this.midlet.sumMessage[i] = 0;
			}
			this.midlet.sumUserSend = 0;
			this.repaint();
			return;
		}
		if (this.settingsIndex >= 0) {
			this.settingsIndex = -1;
			this.repaint();
			return;
		}
		if (this.chatInput.length() > 0) {
			if (this.chatInput.length() > 0) {
				// Backspace subtracts the deleted glyph's width so that caretX stays at the end of
				// the text.
				final String last = new StringBuffer().append("").append(this.chatInput.charAt(this.chatInput.length() - 1)).toString();
				final byte[] lastBytes = new byte[last.length()];
				TextRenderer.encode(last, lastBytes);
				this.caretX -= TextRenderer.textWidth(lastBytes, 0, 1, (byte) 0);
				this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
			}
			this.repaint();
			return;
		}
		if (this.betDialog >= 0) {
			// The bet dialog deletes the last digit, and closes once there is nothing left to
			// delete.
			if (this.betInput.length() > 0) {
				this.betInput = this.betInput.substring(0, this.betInput.length() - 1);
			} else {
				this.betDialog = -1;
			}
			this.repaint();
			return;
		}
		if (this.playerCountIndex >= 0) {
			this.playerCountIndex = -1;
			this.repaint();
			return;
		}
		if (this.gameModeIndex >= 0) {
			this.gameModeIndex = -1;
			this.repaint();
			return;
		}
	}

	/**
	 * Left soft key: closes lists, refuses a friend request, closes a conversation tab or
	 * refreshes the friend list. With nothing open, it opens the menu at its first row.
	 */
	private void onLeftKey() {
		if (this.state == 4) {
			return;
		}
		// The info list ignores the left key; only the right key closes it.
		if (this.infoIndex >= 0) {
			return;
		}
		if (this.menuIndex >= 0) {
			this.menuIndex = -1;
			this.repaint();
			return;
		}
		if (this.kickIndex >= 0) {
			this.kickIndex = -1;
			this.repaint();
			return;
		}
		if (this.infoIndex >= 0) {
			this.infoIndex = -1;
			this.repaint();
			return;
		}
		if (this.addFriendIndex >= 0) {
			this.addFriendIndex = -1;
			this.repaint();
			return;
		}
		if (this.showRequests) {
			// Refuses the highlighted request and removes it the same way onFire does after
			// accepting.
			this.send("RMF|0");
			for (int i = this.requestIndex; i < this.midlet.sumFriendRequest - 1; ++i) {
				this.midlet.friendRequest[i] = this.midlet.friendRequest[i + 1];
			}
			this.midlet.sumFriendRequest--;
			if (this.requestIndex >= this.midlet.sumFriendRequest) {
				--this.requestIndex;
			}
			if (this.requestIndex < 0) {
				this.requestIndex = 0;
			}
			if (this.midlet.sumFriendRequest == 0) {
				this.showRequests = false;
			}
			this.repaint();
			return;
		}
		if (this.composing) {
			this.chatInput = "";
			this.caretX = 0;
			// Remove the current conversation tab
			for (int i = this.tabIndex - 1; i < this.midlet.sumUserSend - 1; ++i) {
				// Later tabs shift down one place with their messages: closing B in A, B, C leaves
				// A, C.
				this.midlet.userSend[i] = this.midlet.userSend[i + 1];
				this.midlet.sumMessage[i] = this.midlet.sumMessage[i + 1];
				System.arraycopy(this.midlet.message[i + 1], 0, this.midlet.message[i], 0, this.midlet.sumMessage[i]);
			}
			this.midlet.sumMessage[this.midlet.sumUserSend - 1] = 0;
			this.midlet.sumUserSend--;
			// tabIndex keeps its position, which now holds the next conversation (C in the
			// example). If the closed tab was the last, tabIndex steps back by one, and reaching 0
			// ends composing.
			if (this.tabIndex > this.midlet.sumUserSend) {
				this.tabIndex = this.midlet.sumUserSend;
			}
			if (this.tabIndex == 0) {
				this.composing = false;
			}
			this.repaint();
			return;
		}
		if (this.showMailbox && this.tabIndex == 0) {
			// On the friends tab, the left key asks for a fresh friend list with LF| and waits.
			this.send("LF|");
			this.savedState = this.state;
			this.state = 2;
			this.repaint();
			return;
		}
		if (this.settingsIndex >= 0) {
			this.settingsIndex = -1;
			this.repaint();
			return;
		}
		if (this.betDialog >= 0) {
			this.betDialog = -1;
			this.repaint();
			return;
		}
		if (this.playerCountIndex >= 0) {
			this.playerCountIndex = -1;
			this.repaint();
			return;
		}
		if (this.gameModeIndex >= 0) {
			// The game-mode dialog's left key moves the selection back to the first mode instead
			// of closing the dialog.
			this.gameModeIndex = 0;
			this.repaint();
			return;
		}
		this.menuIndex = 0;
		this.repaint();
	}

	/**
	 * Moves the mailbox tab left, scrolling the strip so the tab stays visible, and composes on
	 * any conversation tab.
	 */
	private void tabLeft() {
		if (this.showMailbox) {
			if (this.tabIndex > 0) {
				--this.tabIndex;
			}
			if (this.tabIndex < this.tabScroll) {
				this.tabScroll = this.tabIndex;
			}
			if (this.tabIndex > 0) {
				this.composing = true;
				return;
			}
			this.composing = false;
		}
	}

	/**
	 * Moves the tab right, up to the last conversation. When the tab leaves the visible window,
	 * the strip scrolls so that it becomes the first visible tab.
	 */
	private void tabRight() {
		if (this.showMailbox) {
			if (this.tabIndex < this.midlet.sumUserSend) {
				++this.tabIndex;
			}
			if (this.tabIndex >= this.tabScroll + this.tabCount) {
				this.tabScroll = this.tabIndex;
			}
			if (this.tabIndex > 0) {
				this.composing = true;
				return;
			}
			this.composing = false;
		}
	}

	/**
	 * Moves the selection up in whichever list or dialog is open. Menus and lists wrap: (i + n -
	 * 1) % n steps back one, so row 0 goes to the last row.
	 */
	private void moveUp() {
		if (this.menuIndex >= 0) {
			if (this.midlet.master == this.midlet.yourID && this.state == 0) {
				// Six rows for the owner while waiting and four otherwise, matching drawMenu.
				this.menuIndex = (this.menuIndex + 5) % 6;
			} else {
				this.menuIndex = (this.menuIndex + 3) % 4;
			}
			this.repaint();
			return;
		}
		if (this.kickIndex >= 0) {
			this.kickIndex = (this.kickIndex + this.listSize - 1) % this.listSize;
			this.repaint();
			return;
		}
		if (this.infoIndex >= 0) {
			this.infoIndex = (this.infoIndex + this.listSize - 1) % this.listSize;
			this.repaint();
			return;
		}
		if (this.addFriendIndex >= 0) {
			this.addFriendIndex = (this.addFriendIndex + this.listSize - 1) % this.listSize;
			this.repaint();
			return;
		}
		// The request list stops at the top instead of wrapping.
		if (this.showRequests) {
			if (this.requestIndex > 0) {
				--this.requestIndex;
			}
			this.repaint();
			return;
		}
		if (this.showMailbox) {
			if (this.tabIndex == 0) {
				if (this.friendIndex > 0) {
					--this.friendIndex;
					if (this.friendIndex < this.friendScroll) {
						this.friendScroll = this.friendIndex;
					}
				}
			} else if (this.messageCursor[this.tabIndex - 1] > 0) {
				this.messageCursor[this.tabIndex - 1]--;
				if (this.messageCursor[this.tabIndex - 1] < this.messageScroll[this.tabIndex - 1]) {
					this.messageScroll[this.tabIndex - 1] = this.messageCursor[this.tabIndex - 1];
				}
			}
			this.repaint();
			return;
		}
		if (this.settingsIndex >= 0) {
			this.settingsIndex = (this.settingsIndex + 2) % 3;
			this.repaint();
			return;
		}
		if (this.playerCountIndex >= 0) {
			this.playerCountIndex = (this.playerCountIndex + 6) % 7;
			this.repaint();
			return;
		}
		if (this.gameModeIndex >= 0) {
			this.gameModeIndex = 1 - this.gameModeIndex;
			this.repaint();
			return;
		}
	}

	/**
	 * Mirror of moveUp. Friend and message selections stop at the last entry and scroll the window
	 * one row when the selection passes its bottom.
	 */
	private void moveDown() {
		if (this.menuIndex >= 0) {
			if (this.midlet.master == this.midlet.yourID && this.state == 0) {
				this.menuIndex = (this.menuIndex + 1) % 6;
			} else {
				this.menuIndex = (this.menuIndex + 1) % 4;
			}
			this.repaint();
			return;
		}
		if (this.kickIndex >= 0) {
			this.kickIndex = (this.kickIndex + 1) % this.listSize;
			this.repaint();
			return;
		}
		if (this.infoIndex >= 0) {
			this.infoIndex = (this.infoIndex + 1) % this.listSize;
			this.repaint();
			return;
		}
		if (this.addFriendIndex >= 0) {
			this.addFriendIndex = (this.addFriendIndex + 1) % this.listSize;
			this.repaint();
			return;
		}
		if (this.showRequests && this.requestIndex < this.midlet.sumFriendRequest - 1) {
			++this.requestIndex;
			this.repaint();
			return;
		}
		if (this.showMailbox) {
			if (this.tabIndex == 0) {
				if (this.friendIndex < this.midlet.sumFriends - 1) {
					++this.friendIndex;
					if (this.friendIndex >= this.friendScroll + this.friendRows) {
						++this.friendScroll;
					}
				}
			} else if (this.messageCursor[this.tabIndex - 1] < this.midlet.sumMessage[this.tabIndex - 1] - 1) {
				this.messageCursor[this.tabIndex - 1]++;
				if (this.messageCursor[this.tabIndex - 1] >= this.messageScroll[this.tabIndex - 1] + this.messageRows) {
					this.messageScroll[this.tabIndex - 1]++;
				}
			}
			this.repaint();
			return;
		}
		if (this.settingsIndex >= 0) {
			this.settingsIndex = (this.settingsIndex + 1) % 3;
			this.repaint();
			return;
		}
		if (this.playerCountIndex >= 0) {
			this.playerCountIndex = (this.playerCountIndex + 1) % 7;
			this.repaint();
			return;
		}
		if (this.gameModeIndex >= 0) {
			this.gameModeIndex = 1 - this.gameModeIndex;
			this.repaint();
			return;
		}
	}

	// The hit box height is always 20, whatever height is passed
	private static boolean hitTest(final int x, final int y, final int left, final int top, final int width, final int height) {
		// Edges are excluded: for left 0 and width 50, x must be between 1 and 48.
		return x > left && x < left + width - 1 && y > top && y < top + 20 - 1;
	}

	/**
	 * Touch support: a tap on a menu row selects and fires that row, taps in the bottom corners
	 * and centre act as the soft keys and fire, and any other press starts a swipe.
	 */
	protected final void pointerPressed(final int x, final int y) {
		super.pointerPressed(x, y);
		if (this.menuIndex >= 0) {
			this.optionCount = (this.midlet.yourID == this.midlet.master && this.state == 0) ? 6 : 4;
			for (int i = 0; i < this.optionCount; ++i) {
				// Rows use the same 20 px layout as drawMenu.
				if (hitTest(x, y, 0, this.screenHeight - 20 - this.optionCount * 20 + i * 20, 110, 20)) {
					this.menuIndex = i;
					this.onFire();
					return;
				}
			}
		}
		// Each soft-key zone is 50 px wide within the bottom 20 px, at the left edge, the right
		// edge and the centre.
		if (hitTest(x, y, 0, this.screenHeight - 20, 50, 20)) {
			this.onLeftKey();
			return;
		}
		if (hitTest(x, y, this.screenWidth - 50, this.screenHeight - 20, 50, 20)) {
			this.onRightKey();
			return;
		}
		if (hitTest(x, y, this.screenWidth / 2 - 25, this.screenHeight - 20, 50, 20)) {
			this.onFire();
			return;
		}
		this.dragging = true;
		this.pressX = x;
		this.pressY = y;
	}

	/**
	 * Turns a swipe into navigation along its larger axis: right goes to tabRight, left to
	 * tabLeft, down to moveDown and up to moveUp.
	 */
	protected final void pointerReleased(final int x, final int y) {
		super.pointerReleased(x, y);
		if (this.dragging) {
			this.dragging = false;
			int distance;
			int direction;
			if (x > this.pressX) {
				distance = x - this.pressX;
				direction = 0;
			} else {
				distance = this.pressX - x;
				direction = 1;
			}
			if (y > this.pressY) {
				if (y - this.pressY > distance) {
					distance = this.pressY;
					direction = 2;
				}
			} else if (this.pressY - y > distance) {
				distance = this.pressY - y;
				direction = 3;
			}
			// A release at the press point leaves distance 0 and does nothing.
			if (distance > 0) {
				switch (direction) {
					case 0: {
						this.tabRight();
						break;
					}
					case 1: {
						this.tabLeft();
						break;
					}
					case 2: {
						this.moveDown();
						break;
					}
					case 3: {
						this.moveUp();
						break;
					}
					default: {
						break;
					}
				}
			}
			this.repaint();
			return;
		}
	}

	/**
	 * Key codes -5 and 10 fire, -7 and -6 are the right and left soft keys, -1 and -2 move up and
	 * down, and -4 and -3 switch mailbox tabs. Other keys type into the bet dialog or the text
	 * input.
	 */
	protected final void keyPressed(final int keyCode) {
		switch (keyCode) {
			// Cases fall through: when a guard fails, control drops into the next case, and the
			// break under -2 or -3 leaves the switch and reaches tabLeft at the end. So -7 during
			// a wait (state 2) ends in tabLeft.
			case -5:
			case 10: {
				if (this.canAct) {
					this.onFire();
					return;
				}
			}
			case -7: {
				if (this.state != 2 && this.canAct) {
					this.onRightKey();
					return;
				}
			}
			case -6: {
				if (this.state != 2 && this.canAct) {
					this.onLeftKey();
					return;
				}
			}
			case -1: {
				if (this.state != 2 && this.canAct) {
					this.moveUp();
					return;
				}
			}
			case -2: {
				if (this.state != 2 && this.canAct) {
					this.moveDown();
					return;
				}
				break;
			}
			case -4: {
				this.tabRight();
				return;
			}
			case -3: {
				break;
			}
			default: {
				// In multi-tap mode, key codes 48–57 (the codes of '0'–'9') append a digit
				// directly. Otherwise the text box translates the key, and only digit characters
				// are kept.
				if (this.betDialog >= 0) {
					if (Choibai.textBox.multiTap) {
						// A digit is added only while five or fewer are present, so the bet has at
						// most six digits.
						if (this.betInput.length() <= 5) {
							switch (keyCode) {
								case 48: {
									this.betInput = new StringBuffer().append(this.betInput).append("0").toString();
									break;
								}
								case 49: {
									this.betInput = new StringBuffer().append(this.betInput).append("1").toString();
									break;
								}
								case 50: {
									this.betInput = new StringBuffer().append(this.betInput).append("2").toString();
									break;
								}
								case 51: {
									this.betInput = new StringBuffer().append(this.betInput).append("3").toString();
									break;
								}
								case 52: {
									this.betInput = new StringBuffer().append(this.betInput).append("4").toString();
									break;
								}
								case 53: {
									this.betInput = new StringBuffer().append(this.betInput).append("5").toString();
									break;
								}
								case 54: {
									this.betInput = new StringBuffer().append(this.betInput).append("6").toString();
									break;
								}
								case 55: {
									this.betInput = new StringBuffer().append(this.betInput).append("7").toString();
									break;
								}
								case 56: {
									this.betInput = new StringBuffer().append(this.betInput).append("8").toString();
									break;
								}
								case 57: {
									this.betInput = new StringBuffer().append(this.betInput).append("9").toString();
									break;
								}
								default: {
									break;
								}
							}
							this.repaint();
						}
						return;
					}
					if (this.betInput.length() <= 5) {
						Choibai.textBox.handleKey(keyCode);
						switch (Choibai.textBox.currentChar) {
							case '0': {
								this.betInput = new StringBuffer().append(this.betInput).append("0").toString();
								break;
							}
							case '1': {
								this.betInput = new StringBuffer().append(this.betInput).append("1").toString();
								break;
							}
							case '2': {
								this.betInput = new StringBuffer().append(this.betInput).append("2").toString();
								break;
							}
							case '3': {
								this.betInput = new StringBuffer().append(this.betInput).append("3").toString();
								break;
							}
							case '4': {
								this.betInput = new StringBuffer().append(this.betInput).append("4").toString();
								break;
							}
							case '5': {
								this.betInput = new StringBuffer().append(this.betInput).append("5").toString();
								break;
							}
							case '6': {
								this.betInput = new StringBuffer().append(this.betInput).append("6").toString();
								break;
							}
							case '7': {
								this.betInput = new StringBuffer().append(this.betInput).append("7").toString();
								break;
							}
							case '8': {
								this.betInput = new StringBuffer().append(this.betInput).append("8").toString();
								break;
							}
							case '9': {
								this.betInput = new StringBuffer().append(this.betInput).append("9").toString();
								break;
							}
							default: {
								break;
							}
						}
						this.repaint();
					}
					return;
				}
				// Chat text stops growing at 31 characters, and mailbox messages at 25.
				if (this.chatInput.length() > 30) {
					return;
				}
				if (this.composing && this.chatInput.length() >= 25) {
					return;
				}
				Choibai.textBox.handleKey(keyCode);
				// '|' serves as the no-value marker in newChar and currentChar. When a new
				// character arrives, it is appended and its width added to caretX.
				if (Choibai.textBox.newChar != '|') {
					this.chatInput = new StringBuffer().append(this.chatInput).append(Choibai.textBox.currentChar).toString();
					final String added = new StringBuffer().append("").append(Choibai.textBox.currentChar).toString();
					final byte[] addedBytes = new byte[added.length()];
					TextRenderer.encode(added, addedBytes);
					this.caretX += TextRenderer.textWidth(addedBytes, 0, 1, (byte) 0);
				} else if (Choibai.textBox.currentChar != '|') {
					// The same key was pressed again: replace the last character
					if (this.chatInput.length() > 0) {
						final String last = new StringBuffer().append("").append(this.chatInput.substring(this.chatInput.length() - 1)).toString();
						final byte[] lastBytes = new byte[last.length()];
						TextRenderer.encode(last, lastBytes);
						this.caretX -= TextRenderer.textWidth(lastBytes, 0, 1, (byte) 0);
						this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
					}
					this.chatInput = new StringBuffer().append(this.chatInput).append(Choibai.textBox.currentChar).toString();
					final String added = new StringBuffer().append("").append(Choibai.textBox.currentChar).toString();
					final byte[] addedBytes = new byte[added.length()];
					TextRenderer.encode(added, addedBytes);
					this.caretX += TextRenderer.textWidth(addedBytes, 0, 1, (byte) 0);
				}
				// Resetting newChar makes the next key count as a new character unless the text
				// box sets newChar again.
				Choibai.textBox.newChar = '|';
				this.repaint();
				return;
			}
		}
		// Reached by key -3 and by the navigation keys whose guards all failed.
		this.tabLeft();
	}
}
