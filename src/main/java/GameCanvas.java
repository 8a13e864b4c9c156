/*
 * Draws and drives a four-seat table screen on a MIDP Canvas. A background thread in run wakes
 * every 50 ms, handles at most one pending command string from game.checkdata, advances animation
 * counters and asks for a repaint. paint layers the table, chairs, players, overlays, chat bubbles
 * and border, then the soft-key labels and whichever popup or panel is open. Key and pointer
 * handlers change the same fields that paint reads, mostly popup indices where -1 means closed and
 * 0 or more is the highlighted row, plus flags for the info panel, mailbox, friend requests and
 * composing. Actions go to the server as pipe-separated strings through send, and most of them set
 * loadingState to 1 so a spinner shows until run sees a matching command and clears it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

	private Choibai game;
	/**
	 * Ready value per seat, copied from checkdata.selectedIds when the RE command arrives; any
	 * value above 0 is drawn as ready and counts as ready for the master's start check, 0 counts
	 * as not ready.
	 */
	private int[] readyStates;
	/**
	 * Ends the loop in run; it is set when this screen hands control elsewhere (loginRoom, a game
	 * start method, ailatrieuphu or Login), so the thread exits after its current tick.
	 */
	private boolean stopped;
	private int playerCount;
	private int readyCount;
	/**
	 * 1 shows the loading box with game.textLoading and an animated spinner, and keyPressed then
	 * ignores the left, right, up and down keys; run sets it back to 0 when a reply command
	 * arrives.
	 */
	private int loadingState;
	private Image tileTop;
	private Image tileBg;
	private Image tableImage;
	private Image chairImage;
	private Image loadingImage;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Tick counter advanced once per loop in run and reset to 0 every 100 ticks; frame % 8 drives
	 * blinking labels and the 4-tick walk cycle, frame % 12 the chair overlay, frame % 4 the flag
	 * and frame % 7 the spinner.
	 */
	private int frame;
	/**
	 * Cleared while keyPressed runs onSelect and set again afterwards; the left, up and down keys
	 * are ignored while it is false.
	 */
	private boolean canSend;
	/**
	 * menuIndex through addFriendIndex share one rule: -1 means that popup is closed, 0 or more is
	 * the highlighted row; paint draws each open one, and the three soft-key handlers test them in
	 * a fixed priority order, so normally at most one is non-negative.
	 */
	private int menuIndex;
	private int setupIndex;
	private int seatCountIndex;
	private int betIndex;
	private int kickIndex;
	private int infoIndex;
	private int addFriendIndex;
	/**
	 * Digits typed into the bet editor; keyPressed appends only while the length is 5 or less, so
	 * it holds at most 6 digits, and onSelect parses it as an int.
	 */
	private String betText;
	/**
	 * Number of valid entries at the front of choiceNames, which onSelect fills from game.listUser
	 * for the info, add-friend and kick popups; choiceNames has 4 slots, one per seat.
	 */
	private int choiceCount;
	private String[] choiceNames;
	/**
	 * Text being typed for chat or for a mailbox message; inputWidth keeps its rendered width in
	 * pixels by adding or subtracting each character's TextRenderer.textWidth, so the cursor can
	 * be drawn at x = inputWidth plus the box offset without measuring the whole string again.
	 */
	private String inputText;
	private int inputWidth;
	private boolean cursorVisible;
	/**
	 * Bubble text per seat, "" when none; chatTimers below holds -1 while a seat has no timed
	 * bubble, otherwise the ticks since it appeared, and run clears both at 80.
	 */
	private String[] chatBubbles;
	private int chatSlot;
	private int[] chatTimers;
	private Image offlineIcon;
	private Image onlineIcon;
	private boolean showInfo;
	private String infoName;
	private boolean showMailbox;
	private boolean showFriendRequests;
	/**
	 * Highlighted row in the friend-request panel, kept within 0 to sumFriendRequest - 1 by
	 * moveUp, moveDown and the accept or decline handlers.
	 */
	private int requestIndex;
	private boolean spareFlag;
	/**
	 * First visible row and selected row of the mailbox friend list; moveUp and moveDown shift
	 * friendScroll just enough to keep friendIndex among friendsPerPage visible rows.
	 */
	private int friendScroll;
	private int friendIndex;
	private int friendsPerPage;
	/**
	 * True while a conversation tab (tabIndex above 0) is active in the mailbox; it switches the
	 * soft-key labels, shows the compose line and caps typed text at 25 characters.
	 */
	private boolean composing;
	/**
	 * Per-conversation cursor and first visible message, indexed by tabIndex - 1; 20 slots each,
	 * matching the arrays sized in the constructor.
	 */
	private int[] messageCursor;
	private int[] messageScroll;
	private int messagesPerPage;
	/**
	 * tabScroll is the first tab drawn and tabsPerPage how many fit across; keyPressed moves
	 * tabScroll whenever tabIndex leaves that window.
	 */
	private int tabIndex;
	private int tabScroll;
	private int tabsPerPage;
	/**
	 * Second scrolling line at the top, shown only after game.gameNoticeCount reaches 3; run moves
	 * tickerX 3 px left per tick and resets it to the screen width once it is below -500.
	 */
	private String tickerText;
	private int tickerX;
	private Image menuSelectedImage;
	private Image menuItemImage;
	private Image borderTiles;
	private Image topBorder;
	private Image gameTitles;
	private Image chairMasterImage;
	private Image avatarSheet;
	private Image flagIcon;
	private Image quizIcon;
	/**
	 * A pointer press that hits no control starts a drag; pointerReleased compares its Y with
	 * dragStartY to choose moveDown or moveUp.
	 */
	private boolean dragging;
	private int dragStartY;
	/**
	 * Shows the on-screen keypad; tapping the keyboard icon toggles it, and onSelect and keypad
	 * cell 10 close it.
	 */
	private boolean dropdownOpen;
	/**
	 * Twelve labels each for the 3 by 4 on-screen keypad, indexed row * 4 + col; drawKeypad prints
	 * letterKeys in the middle of a cell with font 9 and digitKeys near its top with font 2.
	 */
	private String[] letterKeys = new String[] { ".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " ", "", "" };
	private String[] digitKeys = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK", "DEL" };
	/**
	 * Scratch buffer for encoding keypad labels, reused for every cell; each label fits in 20
	 * bytes.
	 */
	private byte[] keyBuffer;
	/**
	 * Gap between the keypad's bottom edge and the screen bottom; the keypad spans the 90 px above
	 * screenHeight - keypadOffset, and pointerPressed uses the same value for hit tests.
	 */
	private int keypadOffset;
	private Image keyboardIcon;

	/**
	 * Builds the screen around the shared Choibai instance; initResources must run before the page
	 * sizes below because it is what sets screenWidth and screenHeight.
	 */
	public GameCanvas(Choibai choibai) {
		Runtime.getRuntime().gc();
		game = choibai;
		setFullScreenMode(true);
		initResources();
		stopped = false;
		keypadOffset = 45;
		keyBuffer = new byte[20];
		dropdownOpen = false;
		dragging = false;
		frame = 0;
		canSend = true;
		inputText = "";
		inputWidth = 0;
		cursorVisible = true;
		chatTimers = new int[4];
		for (int i = 0; i < 4; i++) {
			chatTimers[i] = -1;
		}
		chatBubbles = new String[4];
		for (int i = 0; i < 4; i++) {
			chatBubbles[i] = "";
		}
		showInfo = false;
		showMailbox = false;
		showFriendRequests = false;
		spareFlag = false;
		// Friend-list rows are 20 px tall between a top area and a bottom margin; a 320-px-high
		// screen gives (320 - 60 - 40) / 20 = 11 rows.
		friendsPerPage = (screenHeight - 60 - 40) / 20;
		// Message lines are 15 px apart; a 320-px screen gives (320 - 80 - 30) / 15 = 14, and
		// drawMailbox always shows the newest 14 of a conversation.
		messagesPerPage = (screenHeight - 80 - 30) / 15;
		composing = false;
		// Tabs are 40 px wide from x = 30; a 240-px-wide screen gives (240 - 60) / 40 + 1 = 5 tabs
		// per page.
		tabsPerPage = (getWidth() - 60) / 40 + 1;
		messageCursor = new int[20];
		messageScroll = new int[20];
		tickerText = "";
		// The ticker starts just off the right edge and moves left as run ticks.
		tickerX = screenWidth;
	}

	/**
	 * Blanks every seat name and ready state for checkdata.kCount seats, takes the master seat
	 * from checkdata.roomCount, loads all images, then caches the screen size and closes every
	 * popup by setting its index to -1.
	 */
	private void initResources() {
		readyStates = new int[game.checkdata.kCount];
		for (int i = 0; i < game.checkdata.kCount; i++) {
			game.listUser[i] = "";
			readyStates[i] = 0;
		}
		game.master = game.checkdata.roomCount;
		loadingState = 0;
		// One IOException here skips every load that comes after it in this block, while images
		// fetched through loadImage catch their own failure and come back null instead.
		try {
			menuSelectedImage = Image.createImage(getClass().getResourceAsStream("/m1.png"));
			menuItemImage = Image.createImage(getClass().getResourceAsStream("/m2.png"));
			tileTop = loadImage("/bg1.png");
			loadImage("/bg2.png");
			tileBg = loadImage("/bg.png");
			flagIcon = loadImage("/flagmaster.png");
			tableImage = Image.createImage(getClass().getResourceAsStream("/banto.png"));
			chairImage = Image.createImage(getClass().getResourceAsStream("/ghe.png"));
			loadingImage = Image.createImage(getClass().getResourceAsStream("/loading.png"));
			onlineIcon = Image.createImage(getClass().getResourceAsStream("/online.png"));
			offlineIcon = Image.createImage(getClass().getResourceAsStream("/offline.png"));
			borderTiles = loadImage("/border1.png");
			topBorder = loadImage("/border2.png");
			gameTitles = loadImage("/phom.png");
			chairMasterImage = loadImage("/chairMaster.png");
			avatarSheet = loadImage("/iconavatar.png");
			quizIcon = loadImage("/ailatrieuphu/ailatrieuphu.png");
			keyboardIcon = Image.createImage(getClass().getResourceAsStream("/keyboard.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The size is read once here, so the layout maths in every draw method assumes it does not
		// change afterwards.
		screenWidth = getWidth();
		screenHeight = getHeight();
		menuIndex = -1;
		setupIndex = -1;
		seatCountIndex = -1;
		betIndex = -1;
		kickIndex = -1;
		choiceCount = 0;
		infoIndex = -1;
		addFriendIndex = -1;
		choiceNames = new String[4];
	}

	/**
	 * Loads one image resource and returns null if reading it throws IOException, so one missing
	 * file does not stop the others from loading.
	 */
	private Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(getClass().getResourceAsStream(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * Shows 7 rows to the table master and 5 to everyone else, with the fifth label chosen by
	 * game.sound; rows stack upward so the last row ends 20 px above the screen bottom, clear of
	 * the soft-key strip. Example: 5 rows on a 320-px screen put row 0 at y = 320 - 20 - 100 = 200
	 * and row 4 at 280.
	 */
	private void drawMenu(Graphics g) {
		String[] menuItems;
		// Row order must match the menuIndex cases in onSelect (0 through 6) and the counts of 5
		// or 7 used in moveUp, moveDown and pointerPressed.
		if (game.yourID == game.master) {
			if (game.sound == 0)
				menuItems = new String[] { "R\u1eddi b\u00e0n", "Th\u00f4ng tin", "H\u1ed9p th\u01b0 & B\u1ea1n b\u00e8", "K\u1ebft b\u1ea1n", "T\u1eaft \u00e2m thanh", "Kick", "C\u00e0i \u0111\u1eb7t" };
			else
				menuItems = new String[] { "R\u1eddi b\u00e0n", "Th\u00f4ng tin", "H\u1ed9p th\u01b0 & B\u1ea1n b\u00e8", "K\u1ebft b\u1ea1n", "B\u1eadt \u00e2m thanh", "Kick", "C\u00e0i \u0111\u1eb7t" };
		} else if (game.sound == 0)
			menuItems = new String[] { "R\u1eddi b\u00e0n", "Th\u00f4ng tin", "H\u1ed9p th\u01b0 & B\u1ea1n b\u00e8", "K\u1ebft b\u1ea1n", "T\u1eaft \u00e2m thanh" };
		else
			menuItems = new String[] { "R\u1eddi b\u00e0n", "Th\u00f4ng tin", "H\u1ed9p th\u01b0 & B\u1ea1n b\u00e8", "K\u1ebft b\u1ea1n", "B\u1eadt \u00e2m thanh" };

		int len = menuItems.length;
		byte[] encoded = new byte[20];

		for (int i = 0; i < len; i++) {
			// Font 3 for normal rows, font 2 for the highlighted one.
			int font = 3;
			if (i == menuIndex) {
				g.drawImage(menuSelectedImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);
				font = 2;
			} else {
				g.drawImage(menuItemImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);
			}

			TextRenderer.encode(menuItems[i], encoded);
			// Labels are centred at x = 52 inside rows that pointerPressed hit-tests from x = 0 to
			// 110; the same 20-px row formula is used there, so both places must change together.
			TextRenderer.drawTextCentered(g, encoded, 0, menuItems[i].length(), (byte) 0, font, 52, screenHeight - 20 - len * 20 + i * 20);
		}
	}

	/**
	 * Two rows: row 0 opens the bet editor (betIndex) and row 1 the seat-count popup, as handled
	 * in onSelect's setupIndex switch.
	 */
	private void drawSetupMenu(Graphics g) {
		String[] menu = { "\u0110\u1eb7t ti\u1ec1n c\u01b0\u1ee3c", "\u0110\u1eb7t s\u1ed1 ng\u01b0\u1eddi" };
		int len = menu.length;
		byte[] encoded = new byte[20];

		for (int i = 0; i < len; i++) {
			int font = 3;
			if (i == setupIndex) {
				g.drawImage(menuSelectedImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);
				font = 2;
			} else
				g.drawImage(menuItemImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);

			TextRenderer.encode(menu[i], encoded);
			TextRenderer.drawTextCentered(g, encoded, 0, menu[i].length(), (byte) 0, font, 52, screenHeight - 20 - len * 20 + i * 20);
		}
	}

	/**
	 * Row i makes onSelect send "SU|" + (i + 2), so the three rows stand for 2, 3 and 4.
	 */
	private void drawSeatCountMenu(Graphics g) {
		String menuItems[] = { "2 ng\u01b0\u1eddi", "3 ng\u01b0\u1eddi", "4 ng\u01b0\u1eddi" };

		int len = menuItems.length;
		byte[] encoded = new byte[20];

		for (int i = 0; i < len; i++) {
			int font = 3;
			if (i == seatCountIndex) {
				g.drawImage(menuSelectedImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);
				font = 2;
			} else
				g.drawImage(menuItemImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);

			TextRenderer.encode(menuItems[i], encoded);
			TextRenderer.drawTextCentered(g, encoded, 0, menuItems[i].length(), (byte) 0, font, 52, screenHeight - 20 - len * 20 + i * 20);
		}
	}

	/**
	 * Lists the first choiceCount entries of choiceNames, which onSelect filled with every seated
	 * player except this user; with no entries nothing is drawn.
	 */
	private void drawKickMenu(Graphics g) {
		if (choiceCount == 0)
			return;
		int len = choiceCount;
		byte[] encoded = new byte[20];

		for (int i = 0; i < len; i++) {
			int font = 3;
			if (i == kickIndex) {
				g.drawImage(menuSelectedImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);
				font = 2;
			} else
				g.drawImage(menuItemImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);

			TextRenderer.encode(choiceNames[i], encoded);
			TextRenderer.drawTextCentered(g, encoded, 0, choiceNames[i].length(), (byte) 0, font, 52, screenHeight - 20 - len * 20 + i * 20);
		}
	}

	private void drawAddFriendMenu(Graphics g) {
		if (choiceCount == 0)
			return;

		int len = choiceCount;
		byte[] encoded = new byte[20];

		for (int i = 0; i < len; i++) {
			int font = 3;
			if (i == addFriendIndex) {
				g.drawImage(menuSelectedImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);
				font = 2;
			} else {
				g.drawImage(menuItemImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);
			}

			TextRenderer.encode(choiceNames[i], encoded);
			TextRenderer.drawTextCentered(g, encoded, 0, choiceNames[i].length(), (byte) 0, font, 52, screenHeight - 20 - len * 20 + i * 20);
		}
	}

	/**
	 * Same layout as the kick popup, but onSelect includes this user's own name in the list; with
	 * choiceCount 0 the loop draws nothing.
	 */
	private void drawInfoMenu(Graphics g) {
		int len = choiceCount;
		byte[] encoded = new byte[20];

		for (int i = 0; i < len; i++) {
			int font = 3;
			if (i == infoIndex) {
				g.drawImage(menuSelectedImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);
				font = 2;
			} else {
				g.drawImage(menuItemImage, 0, screenHeight - 20 - len * 20 + i * 20, 20);
			}

			TextRenderer.encode(choiceNames[i], encoded);
			TextRenderer.drawTextCentered(g, encoded, 0, choiceNames[i].length(), (byte) 0, font, 52, screenHeight - 20 - len * 20 + i * 20);
		}
	}

	/**
	 * Seats 0 and 1 sit on the upper side of the table and seats 2 and 3 on the lower side, even
	 * numbers on the left and odd on the right; a seat counts as occupied only when its name is
	 * longer than one character.
	 */
	private void drawPlayerNames(Graphics g) {
		byte[] encoded = new byte[20];

		for (int i = 0; i < 4; i++) {
			if (game.listUser[i].length() > 1) {
				String s = game.listUser[i];
				TextRenderer.encode(s, encoded);

				switch (i) {
				case 0: {
					// x is offset from the table edge by half a chair width plus 2 px, and y puts
					// the name 15 px above the table's upper or lower edge.
					TextRenderer.drawTextCentered(g, encoded, 0, s.length(), (byte) 0, 2, screenWidth / 2 - tableImage.getWidth() / 2 - chairImage.getWidth() / 2 - 2, screenHeight / 2 - tableImage.getHeight() / 2 - 17 + 2);
					break;
				}
				case 1: {
					TextRenderer.drawTextCentered(g, encoded, 0, s.length(), (byte) 0, 2, screenWidth / 2 + tableImage.getWidth() / 2 + chairImage.getWidth() / 2 + 2, screenHeight / 2 - tableImage.getHeight() / 2 - 17 + 2);
					break;
				}
				case 2: {
					TextRenderer.drawTextCentered(g, encoded, 0, s.length(), (byte) 0, 2, screenWidth / 2 - tableImage.getWidth() / 2 - chairImage.getWidth() / 2 - 2, screenHeight / 2 + tableImage.getHeight() / 2 - 17 + 2);
					break;
				}
				case 3: {
					TextRenderer.drawTextCentered(g, encoded, 0, s.length(), (byte) 0, 2, screenWidth / 2 + tableImage.getWidth() / 2 + chairImage.getWidth() / 2 + 2, screenHeight / 2 + tableImage.getHeight() / 2 - 17 + 2);
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Draws a seated player's clothes and then hair on top, from sprite strips 14 frames wide,
	 * plus a money figure under the figure; (x, y) is the top-left of the player box.
	 */
	private void drawPlayer(Graphics g, int seat, int x, int y) {
		// frame % 8 / 4 is 0 for four ticks and 1 for the next four, so the figure alternates
		// between columns 12 and 13 of the strip.
		int column = 12 + frame % 8 / 4;

		if (game.sex[seat] == 0) {
			g.drawRegion(game.boyclothesImage[game.clothes[seat]], column * game.boyclothesImage[game.clothes[seat]].getWidth() / 14, 0, game.boyclothesImage[game.clothes[seat]].getWidth() / 14, game.boyclothesImage[game.clothes[seat]].getHeight(), 0, x + 1, y + 8, 20);
			g.drawRegion(game.boyhairImage[game.hair[seat]], column * game.boyhairImage[game.hair[seat]].getWidth() / 14, 0, game.boyhairImage[game.hair[seat]].getWidth() / 14, game.boyhairImage[game.hair[seat]].getHeight(), 0, x + 1, y + 8, 20);
		} else {
			g.drawRegion(game.girlclothesImage[game.clothes[seat]], column * game.girlclothesImage[game.clothes[seat]].getWidth() / 14, 0, game.girlclothesImage[game.clothes[seat]].getWidth() / 14, game.girlclothesImage[game.clothes[seat]].getHeight(), 0, x + 1, y + 8, 20);
			g.drawRegion(game.girlhairImage[game.hair[seat]], column * game.girlhairImage[game.hair[seat]].getWidth() / 14, 0, game.girlhairImage[game.hair[seat]].getWidth() / 14, game.girlhairImage[game.hair[seat]].getHeight(), 0, x + 1, y + 8, 20);
		}

		// Other seats show checkdata.extraValues for their seat, while this user's own seat shows
		// game.money.
		String s = "" + game.checkdata.extraValues[seat];
		if (seat == game.yourID)
			s = "" + game.money;
		byte[] encoded = new byte[s.length()];
		TextRenderer.encode(s, encoded);
		TextRenderer.drawTextCentered(g, encoded, 0, s.length(), (byte) 0, 3, x + 13, y + 35);
	}

	/**
	 * Places each occupied seat's player beside its chair, left-side seats 4 px further left, then
	 * draws a level avatar above it.
	 */
	private void drawPlayers(Graphics g) {
		for (int i = 0; i < 4; i++) {
			if (game.listUser[i].length() > 1) {
				switch (i) {
				case 0:
					drawPlayer(g, i, screenWidth / 2 - tableImage.getWidth() / 2 - chairImage.getWidth() / 2 - 11 - 4, screenHeight / 2 - tableImage.getHeight() / 2 - 13);
					break;
				case 1:
					drawPlayer(g, i, screenWidth / 2 + tableImage.getWidth() / 2 + chairImage.getWidth() / 2 - 11, screenHeight / 2 - tableImage.getHeight() / 2 - 13);
					break;
				case 2:
					drawPlayer(g, i, screenWidth / 2 - tableImage.getWidth() / 2 - chairImage.getWidth() / 2 - 11 - 4, screenHeight / 2 + tableImage.getHeight() / 2 - 13);
					break;
				case 3:
					drawPlayer(g, i, screenWidth / 2 + tableImage.getWidth() / 2 + chairImage.getWidth() / 2 - 11, screenHeight / 2 + tableImage.getHeight() / 2 - 13);
					break;
				default:
					break;
				}

				// experience avatar above each seat
				switch (i) {
				case 0:
					// The avatar comes from the right half of avatarSheet, which is cut into six
					// rows, so userExper picks a row from 0 to 5; e.g. value 2 starts at 2 *
					// height / 6.
					g.drawRegion(avatarSheet, avatarSheet.getWidth() / 2, game.userExper[i] * (avatarSheet.getHeight() / 6), avatarSheet.getWidth() / 2, avatarSheet.getHeight() / 6, 0, screenWidth / 2 - tableImage.getWidth() / 2 - chairImage.getWidth() / 2 - 11 - 6, screenHeight / 2 - tableImage.getHeight() / 2 - 33, 20);
					break;
				case 1:
					g.drawRegion(avatarSheet, avatarSheet.getWidth() / 2, game.userExper[i] * (avatarSheet.getHeight() / 6), avatarSheet.getWidth() / 2, avatarSheet.getHeight() / 6, 0, screenWidth / 2 + tableImage.getWidth() / 2, screenHeight / 2 - tableImage.getHeight() / 2 - 33, 20);
					break;
				case 2:
					g.drawRegion(avatarSheet, avatarSheet.getWidth() / 2, game.userExper[i] * (avatarSheet.getHeight() / 6), avatarSheet.getWidth() / 2, avatarSheet.getHeight() / 6, 0, screenWidth / 2 - tableImage.getWidth() / 2 - chairImage.getWidth() / 2 - 11 - 6, screenHeight / 2 + tableImage.getHeight() / 2 - 33, 20);
					break;
				case 3:
					g.drawRegion(avatarSheet, avatarSheet.getWidth() / 2, game.userExper[i] * (avatarSheet.getHeight() / 6), avatarSheet.getWidth() / 2, avatarSheet.getHeight() / 6, 0, screenWidth / 2 + tableImage.getWidth() / 2, screenHeight / 2 + tableImage.getHeight() / 2 - 33, 20);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The master's seat gets an animated chair overlay (4 frames, each held 3 ticks via frame % 12
	 * / 3) and a flag cycling every tick; any other seat whose ready state is above 0 gets only
	 * the chair overlay.
	 */
	private void drawMasterAndReady(Graphics g) {
		for (int i = 0; i < 4; i++) {
			if (game.listUser[i].length() > 1) {
				switch (i) {
				case 0: {
					if (i == game.master) {
						// The break inside the master branch skips the ready check, so the master
						// never gets a second overlay from a ready state.
						g.drawRegion(chairMasterImage, frame % 12 / 3 * chairMasterImage.getWidth() / 4, 0, chairMasterImage.getWidth() / 4, chairMasterImage.getHeight(), 0, screenWidth / 2 - tableImage.getWidth() / 2 - chairMasterImage.getWidth() / 4 + 2, screenHeight / 2 - tableImage.getHeight() / 2 - 4, 20);
						g.drawRegion(flagIcon, frame % 4 * flagIcon.getWidth() / 4, 0, flagIcon.getWidth() / 4, flagIcon.getHeight(), 0, screenWidth / 2 - tableImage.getWidth() / 2 - 60, screenHeight / 2 - tableImage.getHeight() / 2, 20);
						break;
					}
					if (readyStates[i] > 0)
						g.drawRegion(chairMasterImage, frame % 12 / 3 * chairMasterImage.getWidth() / 4, 0, chairMasterImage.getWidth() / 4, chairMasterImage.getHeight(), 0, screenWidth / 2 - tableImage.getWidth() / 2 - chairMasterImage.getWidth() / 4 + 2, screenHeight / 2 - tableImage.getHeight() / 2 - 4, 20);
					break;
				}
				case 1: {
					if (i == game.master) {
						g.drawRegion(chairMasterImage, frame % 12 / 3 * chairMasterImage.getWidth() / 4, 0, chairMasterImage.getWidth() / 4, chairMasterImage.getHeight(), 0, screenWidth / 2 + tableImage.getWidth() / 2 - 2, screenHeight / 2 - tableImage.getHeight() / 2 - 4, 20);
						g.drawRegion(flagIcon, frame % 4 * flagIcon.getWidth() / 4, 0, flagIcon.getWidth() / 4, flagIcon.getHeight(), 0, screenWidth / 2 + tableImage.getWidth() / 2 + 30, screenHeight / 2 - tableImage.getHeight() / 2, 20);
						break;
					}
					if (readyStates[i] > 0)
						g.drawRegion(chairMasterImage, frame % 12 / 3 * chairMasterImage.getWidth() / 4, 0, chairMasterImage.getWidth() / 4, chairMasterImage.getHeight(), 0, screenWidth / 2 + tableImage.getWidth() / 2 - 2, screenHeight / 2 - tableImage.getHeight() / 2 - 4, 20);
					break;
				}
				case 2: {
					if (i == game.master) {
						g.drawRegion(chairMasterImage, frame % 12 / 3 * chairMasterImage.getWidth() / 4, 0, chairMasterImage.getWidth() / 4, chairMasterImage.getHeight(), 0, screenWidth / 2 - tableImage.getWidth() / 2 - chairMasterImage.getWidth() / 4 + 2, screenHeight / 2 + tableImage.getHeight() / 2 - 4, 20);
						g.drawRegion(flagIcon, frame % 4 * flagIcon.getWidth() / 4, 0, flagIcon.getWidth() / 4, flagIcon.getHeight(), 0, screenWidth / 2 - tableImage.getWidth() / 2 - 60, screenHeight / 2 + tableImage.getHeight() / 2, 20);
						break;
					}
					if (readyStates[i] > 0)
						g.drawRegion(chairMasterImage, frame % 12 / 3 * chairMasterImage.getWidth() / 4, 0, chairMasterImage.getWidth() / 4, chairMasterImage.getHeight(), 0, screenWidth / 2 - tableImage.getWidth() / 2 - chairMasterImage.getWidth() / 4 + 2, screenHeight / 2 + tableImage.getHeight() / 2 - 4, 20);
					break;
				}
				case 3: {
					if (i == game.master) {
						g.drawRegion(chairMasterImage, frame % 12 / 3 * chairMasterImage.getWidth() / 4, 0, chairMasterImage.getWidth() / 4, chairMasterImage.getHeight(), 0, screenWidth / 2 + tableImage.getWidth() / 2 - 2, screenHeight / 2 + tableImage.getHeight() / 2 - 4, 20);
						g.drawRegion(flagIcon, frame % 4 * flagIcon.getWidth() / 4, 0, flagIcon.getWidth() / 4, flagIcon.getHeight(), 0, screenWidth / 2 + tableImage.getWidth() / 2 + 30, screenHeight / 2 + tableImage.getHeight() / 2, 20);
						break;
					}
					if (readyStates[i] > 0)
						g.drawRegion(chairMasterImage, frame % 12 / 3 * chairMasterImage.getWidth() / 4, 0, chairMasterImage.getWidth() / 4, chairMasterImage.getHeight(), 0, screenWidth / 2 + tableImage.getWidth() / 2 - 2, screenHeight / 2 + tableImage.getHeight() / 2 - 4, 20);
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Draws a rounded speech box with a tail above each seat that has chat text, wrapping the text
	 * at 15 characters.
	 */
	private void drawChatBubbles(Graphics g) {
		for (int i = 0; i < 4; i++) {
			if (chatBubbles[i].length() <= 0)
				continue;

			// Lifts the box by about one 15-px line per 10 characters: a 23-character text gives
			// ((22 / 10) + 1) * 15 + 10 = 55 px.
			int bubbleOffset = ((chatBubbles[i].length() - 1) / 10 + 1) * 15 + 10;
			// Width is 8 px per character below 15 characters, 100 px otherwise, never less than
			// 30: "hi" gives 16, raised to 30; an 11-character text gives 88.
			int width = 100;
			String s = chatBubbles[i];
			if (s.length() < 15)
				width = s.length() << 3;
			if (width < 30)
				width = 30;
			int lines = 0;
			String line = "";
			byte[] encoded = new byte[30];
			int x = 0;
			int y = 0;

			switch (i) {
			case 0: {
				x = screenWidth / 2 - tableImage.getWidth() / 2 - chairImage.getWidth() / 2;
				y = screenHeight / 2 - tableImage.getHeight() / 2 - 30 - bubbleOffset;
				break;
			}
			case 1: {
				x = screenWidth / 2 + tableImage.getWidth() / 2 + chairImage.getWidth() / 2;
				y = screenHeight / 2 - tableImage.getHeight() / 2 - 30 - bubbleOffset;
				break;
			}
			case 2: {
				x = screenWidth / 2 - tableImage.getWidth() / 2 - chairImage.getWidth() / 2;
				y = screenHeight / 2 + tableImage.getHeight() / 2 - 30 - bubbleOffset;
				break;
			}
			case 3: {
				x = screenWidth / 2 + tableImage.getWidth() / 2 + chairImage.getWidth() / 2;
				y = screenHeight / 2 + tableImage.getHeight() / 2 - 30 - bubbleOffset;
				break;
			}
			default:
				break;
			}

			// count wrapped lines (max 15 chars, break at a space when possible)
			String rest = s;
			while (rest.length() > 0) {
				if (rest.length() > 15) {
					boolean wrapped = false;
					// Looks for a space from index 15 down to 6 and breaks there, dropping the
					// space; with none it cuts hard at 15. Example: 20 characters with a space at
					// index 9 make a 9-character line plus an 11-character rest, so 2 lines and a
					// box 2 * 15 + 10 = 40 px high.
					for (int k = 15; k > 5; k--) {
						if (rest.charAt(k) == ' ') {
							rest = rest.substring(k + 1);
							wrapped = true;
							break;
						}
					}
					if (!wrapped)
						rest = rest.substring(15);
				} else {
					line = s;
					rest = "";
				}
				lines++;
			}

			int boxHeight = lines * 15 + 10;
			// Moves the box 20 px down from the computed top so its tail, drawn below the bottom
			// edge, points down towards the seat.
			y += 20;

			g.setColor(0xffffff);
			g.fillRoundRect(x - width / 2, y, width, boxHeight, 20, 20);
			g.setColor(0);
			g.drawRoundRect(x - width / 2, y, width, boxHeight, 20, 20);

			g.setColor(0xffffff);
			// The tail is a white triangle from the box's bottom edge down to a point 5 px left of
			// x, outlined by two lines on its slanted sides.
			g.fillTriangle(x - 3, y + boxHeight, x + 7, y + boxHeight, x - 5, y + boxHeight + 7);
			g.setColor(0);
			g.drawLine(x - 3, y + boxHeight, x - 5, y + boxHeight + 7);
			g.drawLine(x + 7, y + boxHeight, x - 5, y + boxHeight + 7);

			int row = 0;
			while (s.length() > 0) {
				if (s.length() > 15) {
					boolean wrapped = false;
					for (int k = 15; k > 5; k--) {
						if (s.charAt(k) == ' ') {
							line = s.substring(0, k);
							s = s.substring(k + 1);
							wrapped = true;
							break;
						}
					}
					if (!wrapped) {
						line = s.substring(0, 15);
						s = s.substring(15);
					}
				} else {
					line = s;
					s = "";
				}

				TextRenderer.encode(line, encoded);
				TextRenderer.drawTextCentered(g, encoded, 0, line.length(), (byte) 0, 10, x, y + row * 15 + 1);
				row++;
			}
		}
	}

	/**
	 * Draws a framed panel whose tabs show the friend list (tab 0) or a conversation; the clip set
	 * here is not reset, so anything paint draws after this call is limited to the same rectangle.
	 */
	private void drawMailbox(Graphics g) {
		g.setClip(20, 20, screenWidth - 40, screenHeight - 40);

		g.setColor(0x710909);
		g.fillRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15, 15);
		g.setColor(0);
		g.drawRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15, 15);
		g.setColor(0x8a0303);
		g.fillRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15, 15);
		g.setColor(0x8a0303);
		g.drawRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15, 15);

		g.setColor(0xe1eca7);
		g.fillRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15, 15);
		g.setColor(0);
		g.drawRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15, 15);

		byte[] encoded = new byte[50];

		// tab 0 is the friend list, tab n is the conversation with userSend[n - 1]
		for (int tab = tabScroll; tab < tabScroll + tabsPerPage && tab <= game.sumUserSend; tab++) {
			if (tabIndex == tab) {
				g.setColor(0xfdfbb8);
				g.fillRoundRect(30 + (tab - tabScroll) * 40, 38, 40, 17, 7, 7);
				g.setColor(0);
				g.drawRoundRect(30 + (tab - tabScroll) * 40, 38, 40, 17, 7, 7);
				g.setColor(0xfdfbb8);
				g.fillRect(30 + (tab - tabScroll) * 40 + 1, 46, 38, 10);
			} else {
				g.setColor(0xbac446);
				g.fillRoundRect(30 + (tab - tabScroll) * 40, 38, 40, 17, 7, 7);
				g.setColor(0);
				g.drawRoundRect(30 + (tab - tabScroll) * 40, 38, 40, 17, 7, 7);
			}

			String s;
			if (tab == 0)
				s = "B\u1ea1n..";
			else
				s = game.userSend[tab - 1];

			// Tab labels are cut to their first 5 characters to fit the 40-px tab.
			if (s.length() > 5)
				s = s.substring(0, 5);
			byte[] label = new byte[s.length()];
			TextRenderer.encode(s, label);
			TextRenderer.drawTextCentered(g, label, 0, s.length(), (byte) 0, 7, 30 + (tab - tabScroll) * 40 + 20, 38);
		}

		if (tabIndex == 0) {
			// Only rows in the visible window from friendScroll are drawn, 20 px apart, and the
			// selected one gets a dark band behind it.
			for (int row = friendScroll; row < friendScroll + friendsPerPage && row < game.sumFriends; row++) {
				if (row == friendIndex) {
					g.setColor(0x8a0303);
					g.fillRect(31, (row - friendScroll) * 20 + 60, screenWidth - 62, 16);
				}

				String s = game.listFriends[row];
				byte[] name = new byte[20];
				TextRenderer.encode(s, name);
				int font;
				// isplayFriend value 1 selects font 2 and the online icon; any other value gives
				// font 4 and the offline icon.
				if (game.isplayFriend[row] == 1)
					font = 2;
				else
					font = 4;
				TextRenderer.drawText(g, name, 0, s.length(), (byte) 0, font, 60, 55 + (row - friendScroll) * 20 + 6);
				if (font == 2)
					g.drawImage(onlineIcon, 35, 55 + (row - friendScroll) * 20 + 9, 20);
				else
					g.drawImage(offlineIcon, 35, 55 + (row - friendScroll) * 20 + 9, 20);
			}
		}

		if (tabIndex == 0)
			return;
		// Each paint pins the view to the newest messages: 20 messages with 14 per page start at
		// index 6, and fewer than a page start at 0.
		messageScroll[tabIndex - 1] = game.sumMessage[tabIndex - 1] - messagesPerPage;
		if (messageScroll[tabIndex - 1] < 0)
			messageScroll[tabIndex - 1] = 0;
		for (int i = messageScroll[tabIndex - 1]; i < messageScroll[tabIndex - 1] + messagesPerPage; i++) {
			if (i >= game.sumMessage[tabIndex - 1])
				return;

			String s = game.message[tabIndex - 1][i];
			int font;
			// a leading '|' marks a message sent by this user
			if (s.charAt(0) == '|') {
				font = 6;
				s = s.substring(1);
			} else {
				font = 7;
			}
			TextRenderer.encode(s, encoded);
			TextRenderer.drawText(g, encoded, 0, s.length(), (byte) 0, font, 35, 55 + (i - messageScroll[tabIndex - 1]) * 15);
		}
	}

	/**
	 * Draws a panel with a title, a highlight band of 30 px (two 15-px text lines) at
	 * requestIndex, and one wrapped sentence per pending request, its lines numbered consecutively
	 * down the panel.
	 */
	private void drawFriendRequests(Graphics g) {
		g.setColor(0x790701);
		g.fillRoundRect(30, 30, screenWidth - 60, screenHeight - 60, 20, 20);
		g.setColor(0xfdce40);
		g.drawRoundRect(30, 30, screenWidth - 60, screenHeight - 60, 20, 20);

		int line = 0;
		String s = "Y\u00eau c\u1ea7u k\u1ebft b\u1ea1n";
		byte[] encoded = new byte[50];
		TextRenderer.encode(s, encoded);
		TextRenderer.drawTextCentered(g, encoded, 0, s.length(), (byte) 0, 2, screenWidth / 2, 35);
		g.setColor(0xffff);
		g.drawLine(30, 50, screenWidth - 35, 50);
		g.setColor(0xb0635f);
		g.fillRect(31, 55 + requestIndex * 30, screenWidth - 61, 30);

		for (int i = 0; i < game.sumFriendRequest; i++) {
			String s1 = "B\u1ea1n '" + game.friendRequest[i] + "' mu\u1ed1n g\u1eedi y\u00eau c\u1ea7u k\u1ebft b\u1ea1n t\u1edbi b\u1ea1n!";
			encoded = new byte[s1.length()];

			// Adds up character widths until the text is wider than screenWidth - 80 at a space,
			// or screenWidth - 65 anywhere, then draws the prefix and continues with the rest; on
			// a 240-px screen that is 160 and 175 px. When the last character is reached still
			// within limits, the remainder is drawn whole.
			while (s1.length() > 0) {
				TextRenderer.encode(s1, encoded);
				int width = 0;
				for (int k = 0; k < s1.length(); k++) {
					width += TextRenderer.charWidth(encoded[k], (byte) 0);
					if (s1.charAt(k) == ' ' && width > screenWidth - 60 - 20 || width > screenWidth - 60 - 5 || k == s1.length() - 1) {
						if (width > screenWidth - 60 - 20) {
							String part = s1.substring(0, k);
							s1 = s1.substring(k);
							TextRenderer.encode(part, encoded);
							TextRenderer.drawText(g, encoded, 0, part.length(), (byte) 0, 8, 35, 55 + line * 15);
							line++;
							if (k == s1.length() - 1)
								s1 = "";
							break;
						}

						if (k == s1.length() - 1) {
							TextRenderer.encode(s1, encoded);
							TextRenderer.drawText(g, encoded, 0, s1.length(), (byte) 0, 8, 35, 55 + line * 15);
							line++;
							s1 = "";
						}
					}
				}
			}
		}
	}

	/**
	 * Frames the screen from pieces of one tile sheet: a centred top ornament with the current
	 * game's title, repeated 25-px strips out to both edges, corner pieces, side strips and a
	 * bottom ornament.
	 */
	private void drawBorder(Graphics g) {
		g.drawImage(topBorder, screenWidth / 2 - topBorder.getWidth() / 2, 0, 20);

		// IDgame picks the title: 0 uses the first 28 px of the title sheet, 2 and 4 the next 45
		// px, 3 the separate quiz image; any other value shows no title.
		if (game.IDgame == 0)
			g.drawRegion(gameTitles, 0, 0, 28, 11, 0, screenWidth / 2 - 14, 0, 20);
		if (game.IDgame == 2 || game.IDgame == 4)
			g.drawRegion(gameTitles, 28, 0, 45, 11, 0, screenWidth / 2 - 22, 0, 20);
		if (game.IDgame == 3)
			g.drawImage(quizIcon, screenWidth / 2 - quizIcon.getWidth() / 2, 0, 20);

		// Tiles are drawn at i - 25 so the strip ends exactly at the ornament's left edge and
		// repeats outward until it passes x = 0.
		for (int i = screenWidth / 2 - topBorder.getWidth() / 2; i > 0; i -= 25)
			g.drawRegion(borderTiles, 155, 0, 25, 8, 0, i - 25, 0, 20);

		for (int i = screenWidth / 2 + topBorder.getWidth() / 2; i < screenWidth; i += 25)
			g.drawRegion(borderTiles, 155, 0, 25, 8, 0, i, 0, 20);

		// The same 20 by 30 corner region serves all four corners: untransformed at the top left,
		// TRANS_MIRROR (2) anchored top-right, TRANS_MIRROR_ROT180 (1) anchored bottom-left and
		// TRANS_ROT180 (3) anchored bottom-right.
		g.drawRegion(borderTiles, 0, 0, 20, 30, 0, 0, 0, 20);
		g.drawRegion(borderTiles, 0, 0, 20, 30, 2, screenWidth, 0, 24);

		g.drawRegion(borderTiles, 227, 0, 62, 8, 0, screenWidth / 2 - 31, screenHeight, 36);

		for (int i = screenWidth / 2 - 31; i > 0; i -= 25)
			g.drawRegion(borderTiles, 155, 0, 25, 8, 0, i - 25, screenHeight, 36);

		for (int i = screenWidth / 2 + 31; i < screenWidth; i += 25)
			g.drawRegion(borderTiles, 155, 0, 25, 8, 0, i, screenHeight, 36);

		g.drawRegion(borderTiles, 0, 0, 20, 30, 1, 0, screenHeight, 36);
		g.drawRegion(borderTiles, 0, 0, 20, 30, 3, screenWidth, screenHeight, 40);

		// Side strips are 3 by 8 px pieces stacked every 8 px from y = 30 down to 30 px above the
		// bottom, then one last piece is anchored at that bottom limit.
		for (int i = 30; i + 8 < screenHeight - 30; i += 8) {
			g.drawRegion(borderTiles, 300, 0, 3, 8, 0, 0, i, 20);
			g.drawRegion(borderTiles, 300, 0, 3, 8, 0, screenWidth, i, 24);
		}

		g.drawRegion(borderTiles, 300, 0, 3, 8, 0, 0, screenHeight - 30, 36);
		g.drawRegion(borderTiles, 300, 0, 3, 8, 0, screenWidth, screenHeight - 30, 40);

		g.drawRegion(borderTiles, 181, 0, 44, 21, 0, 0, screenHeight, 36);
		g.drawRegion(borderTiles, 181, 0, 44, 21, 2, screenWidth, screenHeight, 40);
		g.drawRegion(borderTiles, 46, 0, 108, 14, 1, screenWidth / 2 - 54, screenHeight - 8, 36);
	}

	/**
	 * Draws 3 rows of 4 cells, each 60 by 30 px, forming a 240-px-wide block centred horizontally;
	 * cell index is row * 4 + col, the same geometry pointerPressed uses to map taps to keys.
	 */
	private void drawKeypad(Graphics g) {
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 4; col++) {
				g.setColor(0x480d11);
				g.fillRoundRect(screenWidth / 2 - 120 + col * 60, screenHeight - keypadOffset - 90 + row * 30, 60, 30, 10, 10);
				g.setColor(0);
				g.drawRoundRect(screenWidth / 2 - 120 + col * 60, screenHeight - keypadOffset - 90 + row * 30, 60, 30, 10, 10);
				TextRenderer.encode(letterKeys[(row << 2) + col], keyBuffer);
				TextRenderer.drawTextCentered(g, keyBuffer, 0, letterKeys[(row << 2) + col].length(), (byte) 0, 9, screenWidth / 2 - 120 + col * 60 + 30, screenHeight - keypadOffset - 90 + row * 30 + 15);
				TextRenderer.encode(digitKeys[(row << 2) + col], keyBuffer);
				TextRenderer.drawTextCentered(g, keyBuffer, 0, digitKeys[(row << 2) + col].length(), (byte) 0, 2, screenWidth / 2 - 120 + col * 60 + 30, screenHeight - keypadOffset - 90 + row * 30 + 5);
			}
		}
	}

	/**
	 * Draw order matters because later drawing covers earlier drawing: the table scene first, then
	 * soft-key labels and popups, and last the notice box and the top line, which therefore stay
	 * visible above everything else.
	 */
	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// tileBg fills the inside starting past one tileTop width and height; tileTop is then
		// repeated down both sides and across the top and bottom, anchored at the right and bottom
		// edges so it fits on any screen size.
		for (int x = tileTop.getWidth(); x < screenWidth; x += tileBg.getWidth())
			for (int y = tileTop.getHeight(); y < screenHeight; y += tileBg.getHeight())
				g.drawImage(tileBg, x, y, 20);

		for (int y = 0; y < screenHeight; y += tileTop.getHeight()) {
			g.drawImage(tileTop, 0, y, 20);
			g.drawImage(tileTop, screenWidth, y, 24);
		}

		for (int x = 0; x < screenWidth; x += tileTop.getWidth()) {
			g.drawImage(tileTop, x, 0, 20);
			g.drawImage(tileTop, x, screenHeight, 36);
		}

		// The table sits 10 px below the screen centre; the bet amount is centred on it and the
		// server and room indices are shown 1-based just above.
		g.drawImage(tableImage, screenWidth / 2 - tableImage.getWidth() / 2, screenHeight / 2 - tableImage.getHeight() / 2 + 10, 20);
		String s = "M: " + game.moneySetup;
		byte[] encoded = new byte[20];
		TextRenderer.encode(s, encoded);
		TextRenderer.drawTextCentered(g, encoded, 0, s.length(), (byte) 0, 2, screenWidth / 2, screenHeight / 2 + 5);
		s = "P: " + (game.server + 1) + "   B: " + (game.room + 1);
		TextRenderer.encode(s, encoded);
		TextRenderer.drawTextCentered(g, encoded, 0, s.length(), (byte) 0, 2, screenWidth / 2, screenHeight / 2 - 20 + 5);

		for (int seat = 0; seat < 4; seat++) {
			g.setColor(0x225486);
			switch (seat) {
			case 0:
				g.drawRegion(chairImage, 0, 0, chairImage.getWidth(), chairImage.getHeight(), 0, screenWidth / 2 - tableImage.getWidth() / 2 - chairImage.getWidth() - 2, screenHeight / 2 - tableImage.getHeight() / 2, 20);
				break;
			case 1:
				g.drawRegion(chairImage, 0, 0, chairImage.getWidth(), chairImage.getHeight(), 0, screenWidth / 2 + tableImage.getWidth() / 2 + 2, screenHeight / 2 - tableImage.getHeight() / 2, 20);
				break;
			case 2:
				g.drawRegion(chairImage, 0, 0, chairImage.getWidth(), chairImage.getHeight(), 0, screenWidth / 2 - tableImage.getWidth() / 2 - chairImage.getWidth() - 2, screenHeight / 2 + tableImage.getHeight() / 2, 20);
				break;
			default:
				g.drawRegion(chairImage, 0, 0, chairImage.getWidth(), chairImage.getHeight(), 0, screenWidth / 2 + tableImage.getWidth() / 2 + 2, screenHeight / 2 + tableImage.getHeight() / 2, 20);
				break;
			}
		}

		// Player figures come first so the master and ready overlays, names and chat bubbles draw
		// over them, and the border goes over all of these.
		drawPlayers(g);
		drawMasterAndReady(g);
		drawPlayerNames(g);
		drawChatBubbles(g);
		drawBorder(g);

		// soft key labels
		byte[] keyLabel = new byte[20];
		String s1;
		// Exactly one label set is drawn, taken from the first state that applies: friend
		// requests, composing, typed chat outside the mailbox, the normal table view, then the
		// info or mailbox panel. Left, centre and right labels line up with onLeftKey, onSelect
		// and onRightKey and with the 50-px tap zones in pointerPressed.
		if (showFriendRequests) {
			s1 = "\u0110\u00f3ng";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth - 25, screenHeight - 20);
			s1 = "\u0110\u1ed3ng \u00fd";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawTextCentered(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
			s1 = "T\u1eeb ch\u1ed1i";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, 5, screenHeight - 20);
		} else if (composing) {
			s1 = "X\u00f3a";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth - 25, screenHeight - 20);
			s1 = "G\u1eedi";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawTextCentered(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
			s1 = "\u0110\u00f3ng";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, 5, screenHeight - 20);
		} else if (inputText.length() > 0 && !showMailbox) {
			s1 = "X\u00f3a";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth - 25, screenHeight - 20);
			s1 = "G\u1eedi";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawTextCentered(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
			s1 = "B\u1ecf qua";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, 5, screenHeight - 20);
		} else if (!showInfo && !showMailbox) {
			s1 = "Menu";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, 5, screenHeight - 20);
			// With no popup open the centre label depends on role: the master always sees one
			// label, a player not yet ready sees a label that shows only when frame % 8 is 4 or
			// more, so it blinks, and a ready player sees a third one.
			if (menuIndex < 0 && setupIndex < 0 && seatCountIndex < 0 && betIndex < 0 && kickIndex < 0 && infoIndex < 0 && addFriendIndex < 0) {
				if (game.yourID == game.master) {
					s1 = "B\u1eaft \u0111\u1ea7u";
					TextRenderer.encode(s1, keyLabel);
					TextRenderer.drawTextCentered(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
				} else if (readyStates[game.yourID] == 0) {
					if (frame % 8 >= 4) {
						s1 = "S\u1eb5n s\u00e0ng";
						TextRenderer.encode(s1, keyLabel);
						TextRenderer.drawTextCentered(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
					}
				} else {
					s1 = "B\u1ecf s\u1eb5n s\u00e0ng";
					TextRenderer.encode(s1, keyLabel);
					TextRenderer.drawTextCentered(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
				}
				s1 = "Tho\u00e1t";
				TextRenderer.encode(s1, keyLabel);
				TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth - 35, screenHeight - 20);
			} else if (betIndex >= 0) {
				if (betText.length() > 0) {
					s1 = "X\u00f3a";
					TextRenderer.encode(s1, keyLabel);
					TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth - 25, screenHeight - 20);
				} else {
					s1 = "\u0110\u00f3ng";
					TextRenderer.encode(s1, keyLabel);
					TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth - 35, screenHeight - 20);
				}
				s1 = "\u0110\u1eb7t c\u01b0\u1ee3c";
				TextRenderer.encode(s1, keyLabel);
				TextRenderer.drawTextCentered(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
			} else {
				s1 = "\u0110\u00f3ng";
				TextRenderer.encode(s1, keyLabel);
				TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth - 35, screenHeight - 20);
			}
		} else {
			if (showMailbox) {
				s1 = "Nh\u1eafn tin";
				TextRenderer.encode(s1, keyLabel);
				TextRenderer.drawTextCentered(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
				s1 = "C\u1eadp nh\u1eadt";
				TextRenderer.encode(s1, keyLabel);
				TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, 5, screenHeight - 20);
			}
			s1 = "\u0110\u00f3ng";
			TextRenderer.encode(s1, keyLabel);
			TextRenderer.drawText(g, keyLabel, 0, s1.length(), (byte) 0, 9, screenWidth - 30, screenHeight - 20);
		}

		if (menuIndex >= 0)
			drawMenu(g);
		if (setupIndex >= 0)
			drawSetupMenu(g);
		if (seatCountIndex >= 0)
			drawSeatCountMenu(g);
		// Bet editor box: betText is centred in a white field and a cursor line is drawn about 3
		// px per digit right of centre, blinking with frame % 8.
		if (betIndex >= 0) {
			g.setColor(0x790701);
			g.fillRoundRect(screenWidth / 2 - 50, screenHeight - 70, 100, 40, 10, 10);
			g.setColor(0xfdce40);
			g.drawRoundRect(screenWidth / 2 - 50, screenHeight - 70, 100, 40, 10, 10);
			String s2 = "\u0110\u1eb7t ti\u1ec1n c\u01b0\u1ee3c";
			byte[] encoded2 = new byte[s2.length()];
			TextRenderer.encode(s2, encoded2);
			TextRenderer.drawTextCentered(g, encoded2, 0, s2.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 68);

			g.setColor(0xffffff);
			g.fillRoundRect(screenWidth / 2 - 40, screenHeight - 53, 80, 17, 5, 5);
			g.setColor(0);
			g.drawRoundRect(screenWidth / 2 - 40, screenHeight - 53, 80, 17, 5, 5);

			TextRenderer.encode(betText, encoded2);
			TextRenderer.drawTextCentered(g, encoded2, 0, betText.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 52);

			// frame % 8 >= 4 holds for four ticks out of eight, so the cursor is shown half the
			// time.
			if (frame % 8 >= 4)
				g.drawLine(screenWidth / 2 + betText.length() * 3, screenHeight - 50, screenWidth / 2 + betText.length() * 3, screenHeight - 50 + 12);
		}
		if (kickIndex >= 0)
			drawKickMenu(g);
		if (addFriendIndex >= 0)
			drawAddFriendMenu(g);
		// The chat input line appears only when no compose line, friend-request panel, info panel
		// or mailbox is open; the cursor sits inputWidth px right of the 10-px text start.
		if (inputText.length() > 0 && !composing && !showFriendRequests && !showInfo && !showMailbox) {
			g.setColor(0x310000);
			g.fillRoundRect(5, screenHeight - 40, screenWidth - 10, 15, 10, 10);
			g.setColor(0xffffff);
			g.drawRoundRect(5, screenHeight - 40, screenWidth - 10, 15, 10, 10);
			g.setColor(0xffffff);
			byte[] encoded3 = new byte[inputText.length()];
			TextRenderer.encode(inputText, encoded3);
			TextRenderer.drawText(g, encoded3, 0, inputText.length(), (byte) 0, 8, 10, screenHeight - 40);
			if (cursorVisible)
				g.drawLine(inputWidth + 10, screenHeight - 40 + 2, inputWidth + 10, screenHeight - 40 + 3 + 10);
		}
		if (infoIndex >= 0)
			drawInfoMenu(g);
		// Info panel for the player named in infoName, with stats taken from the game fields
		// filled in from the server; lines are 15 px apart starting 5 px under the separator.
		if (showInfo) {
			g.setColor(0x790701);
			g.fillRoundRect(30, screenHeight - 30 - 140, screenWidth - 60, 150, 20, 20);
			g.setColor(0xfdce40);
			g.drawRoundRect(30, screenHeight - 30 - 140, screenWidth - 60, 150, 20, 20);
			String s3 = "TH\u00d4NG TIN NG\u01af\u1edcI CH\u01a0I";
			byte[] encoded4 = new byte[50];
			TextRenderer.encode(s3, encoded4);
			TextRenderer.drawTextCentered(g, encoded4, 0, s3.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 30 - 135);

			g.setColor(0xffff);
			g.drawLine(30, screenHeight - 30 - 120, screenWidth - 35, screenHeight - 30 - 120);

			s3 = "T\u00ean: " + infoName;
			byte[] encoded5 = new byte[20];
			TextRenderer.encode(s3, encoded5);
			TextRenderer.drawText(g, encoded5, 0, s3.length(), (byte) 0, 8, 45, screenHeight - 30 - 120 + 5);
			s3 = "C\u1ea5p \u0111\u1ed9: " + game.level;
			TextRenderer.encode(s3, encoded5);
			TextRenderer.drawText(g, encoded5, 0, s3.length(), (byte) 0, 8, 45, screenHeight - 30 - 120 + 20);
			s3 = "Kinh nghi\u1ec7m: " + game.experience;
			TextRenderer.encode(s3, encoded5);
			TextRenderer.drawText(g, encoded5, 0, s3.length(), (byte) 0, 8, 45, screenHeight - 30 - 120 + 35);
			s3 = "Ti\u1ec1n: " + game.moneyInfo + " G";
			TextRenderer.encode(s3, encoded5);
			TextRenderer.drawText(g, encoded5, 0, s3.length(), (byte) 0, 8, 45, screenHeight - 30 - 120 + 50);
			s3 = "Th\u1eafng: " + game.win;
			TextRenderer.encode(s3, encoded5);
			TextRenderer.drawText(g, encoded5, 0, s3.length(), (byte) 0, 8, 45, screenHeight - 30 - 120 + 65);
			s3 = "Thua: " + game.lose;
			TextRenderer.encode(s3, encoded5);
			TextRenderer.drawText(g, encoded5, 0, s3.length(), (byte) 0, 8, 45, screenHeight - 30 - 120 + 80);
			s3 = "B\u1ecf cu\u1ed9c: " + game.exit;
			TextRenderer.encode(s3, encoded5);
			TextRenderer.drawText(g, encoded5, 0, s3.length(), (byte) 0, 8, 45, screenHeight - 30 - 120 + 95);
		}
		if (showMailbox)
			drawMailbox(g);
		if (dropdownOpen)
			drawKeypad(g);

		// The spinner is a 7-frame strip, so frame % 7 advances it one frame per tick.
		if (loadingState == 1) {
			g.setColor(0x790701);
			g.fillRoundRect(screenWidth / 2 - 80, screenHeight - 50, 160, 45, 10, 10);
			g.setColor(0xfdce40);
			g.drawRoundRect(screenWidth / 2 - 80, screenHeight - 50, 160, 45, 10, 10);
			String s4 = game.textLoading;
			byte[] encoded6 = new byte[s4.length()];
			TextRenderer.encode(s4, encoded6);
			TextRenderer.drawTextCentered(g, encoded6, 0, encoded6.length, (byte) 0, 2, screenWidth / 2, screenHeight - 25);
			g.drawRegion(loadingImage, frame % 7 * loadingImage.getWidth() / 7, 0, loadingImage.getWidth() / 7, loadingImage.getHeight(), 0, getWidth() / 2 - 8, getHeight() - 40, 20);
		}
		// The keyboard icon appears only on devices reporting pointer events, and pointerPressed
		// tests the same position (5, 20) to toggle the keypad.
		if (hasPointerEvents())
			g.drawImage(keyboardIcon, 5, 20, 20);

		// Unread badge: the message image is anchored top-right at 20 px from the right edge and
		// the count is printed just right of that point.
		if (game.totalMessage > 0) {
			g.drawImage(game.messageImage, getWidth() - 20, 20, 24);
			String s5 = "(" + game.totalMessage + ")";
			byte[] encoded7 = new byte[s5.length()];
			TextRenderer.encode(s5, encoded7);
			TextRenderer.drawText(g, encoded7, 0, s5.length(), (byte) 0, 8, getWidth() - 20 + 2, 20);
		}

		if (composing) {
			g.setColor(0x8a0303);
			g.fillRoundRect(30, screenHeight - 50, screenWidth - 60, 15, 7, 7);
			g.setColor(0x07108d);
			g.drawRoundRect(30, screenHeight - 50, screenWidth - 60, 15, 7, 7);
			byte[] encoded8 = new byte[inputText.length()];
			TextRenderer.encode(inputText, encoded8);
			TextRenderer.drawText(g, encoded8, 0, inputText.length(), (byte) 0, 10, 32, screenHeight - 50);
			g.setColor(0xffff00);
			if (cursorVisible)
				g.drawLine(inputWidth + 32, screenHeight - 50 + 2, inputWidth + 32, screenHeight - 50 + 3 + 10);
		}
		if (showFriendRequests)
			drawFriendRequests(g);
		// The notice box covers the soft-key strip; onSelect dismisses it, and while it is set
		// onLeftKey and onRightKey do nothing. One specific notice text also clears loadingState
		// here.
		if (game.notice.length() > 0) {
			if (game.notice.compareTo("L\u1ed7i k\u1ebft n\u1ed1i, h\u00e3y \u0111\u0103ng nh\u1eadp l\u1ea1i") == 0)
				loadingState = 0;
			g.setColor(0x790701);
			g.fillRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
			g.setColor(0xf4b65d);
			g.drawRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
			String s6 = game.notice;
			byte[] encoded9 = new byte[game.notice.length()];
			TextRenderer.encode(s6, encoded9);
			TextRenderer.drawTextCentered(g, encoded9, 0, s6.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 35 - 2);

			g.setColor(0xffffff);
			g.fillRect(8, screenHeight - 18, screenWidth - 15, 13);

			String s7 = "OK";
			byte[] encoded10 = new byte[s7.length()];
			TextRenderer.encode(s7, encoded10);
			TextRenderer.drawTextCentered(g, encoded10, 0, s7.length(), (byte) 0, 10, screenWidth / 2, screenHeight - 19 - 2);
		}
		// The top line first scrolls game.gameNotice from game.gameNoticePos; once run has counted
		// 3 full passes it switches to a kilobyte counter at the right and the tickerText line.
		if (game.gameNoticeCount < 3) {
			byte[] noticeBytes = new byte[game.gameNotice.length()];
			TextRenderer.encode(game.gameNotice, noticeBytes);
			TextRenderer.drawText(g, noticeBytes, 0, noticeBytes.length, (byte) 0, 9, game.gameNoticePos, 5);
		} else {
			String kb = "" + game.sumKB + " KB";
			byte[] kbBytes = new byte[kb.length()];
			TextRenderer.encode(kb, kbBytes);
			TextRenderer.drawText(g, kbBytes, 0, kb.length(), (byte) 0, 9, screenWidth - 30, 5);
			byte[] tickerBytes = new byte[tickerText.length()];
			TextRenderer.encode(tickerText, tickerBytes);
			TextRenderer.drawText(g, tickerBytes, 0, tickerText.length(), (byte) 0, 9, tickerX, 5);
		}
	}

	/**
	 * One tick every 50 ms: handle a pending command, then advance the animation, scrolling text,
	 * blinking cursor and bubble timers, and request a repaint. Commands that move to another
	 * screen set stopped so the loop ends after that tick.
	 */
	public final void run() {
		while (!stopped) {
			try {
				Thread.sleep(50L);
				// needsRedraw is not cleared here; each handled command is reset to "", and an
				// empty command on later ticks falls through to the final else, which just resets
				// it again.
				if (game.checkdata != null && game.checkdata.needsRedraw) {
					if (game.checkdata.command.compareTo("MO") == 0) {
						game.checkdata.command = "";
					} else if (game.checkdata.command.compareTo("LF") == 0) {
						// Opens the mailbox on the friend-list tab with every conversation's
						// cursor and scroll back at 0.
						showMailbox = true;
						for (int i = 0; i < game.sumUserSend; i++) {
							messageCursor[i] = 0;
							messageScroll[i] = 0;
						}
						tabIndex = 0;
						tabScroll = 0;
						game.checkdata.command = "";
						loadingState = 0;
						repaint();
					} else if (game.checkdata.command.compareTo("RMF") == 0) {
						game.checkdata.command = "";
						showFriendRequests = true;
						requestIndex = 0;
						repaint();
					} else if (game.checkdata.command.compareTo("MF") == 0) {
						game.checkdata.command = "";
						loadingState = 0;
						repaint();
					} else if (game.checkdata.command.compareTo("SE") == 0) {
						game.loginRoom();
						stopped = true;
					} else if (game.checkdata.command.compareTo("INFO") == 0) {
						game.checkdata.command = "";
					} else if (game.checkdata.command.compareTo("RO") == 0) {
						// Copies every slot name longer than one character into game.listUser,
						// counting players and setting game.yourID to the slot matching
						// game.username.
						loadingState = 0;
						game.checkdata.command = "";
						boolean found = false;
						playerCount = 0;
						for (int k = 0; k < game.checkdata.kCount; k++) {
							if (game.checkdata.slotNames[k].length() > 1) {
								game.listUser[k] = game.checkdata.slotNames[k];
								playerCount++;
								if (game.username.compareTo(game.listUser[k]) == 0)
									game.yourID = k;
								found = true;
							}
						}
						// Only when at least one name arrived are the master updated and the other
						// seats blanked, and checkdata.slotNames is then cleared for the next
						// update.
						if (found) {
							game.master = game.checkdata.roomCount;
							for (int k = 0; k < game.checkdata.kCount; k++) {
								if (game.checkdata.slotNames[k].length() <= 1)
									game.listUser[k] = "";
								game.checkdata.slotNames[k] = "";
							}
						}
						repaint();
					} else if (game.checkdata.command.compareTo("RE") == 0) {
						// Each non-negative selectedIds entry is copied into readyStates and
						// marked used with -1, so a seat that did not change keeps its old value.
						loadingState = 0;
						game.checkdata.command = "";
						boolean changed = false;
						readyCount = 0;
						for (int k = 0; k < game.checkdata.kCount; k++) {
							if (game.checkdata.selectedIds[k] >= 0) {
								readyStates[k] = game.checkdata.selectedIds[k];
								if (readyStates[k] > 0)
									readyCount++;
								game.checkdata.selectedIds[k] = -1;
								changed = true;
							}
						}
						if (changed)
							repaint();
					} else if (game.checkdata.command.compareTo("MA") == 0) {
						game.checkdata.command = "";
						game.master = game.checkdata.roomCount;
						repaint();
					} else if (game.checkdata.command.compareTo("SC") == 0) {
						stopped = true;
						if (game.IDgame == 0)
							game.newGame();
						if (game.IDgame == 2)
							game.tienlenGame();
						if (game.IDgame == 4)
							game.tienlenMienNamGame();
					} else if (game.checkdata.command.compareTo("MILI") == 0) {
						stopped = true;
						game.sumQuestion = 0;
						if (game.IDgame == 3)
							game.ailatrieuphu();
					} else if (game.checkdata.command.compareTo("MS") == 0) {
						game.checkdata.command = "";
						game.moneySetup = game.checkdata.msValue;
						loadingState = 0;
						repaint();
					} else if (game.checkdata.command.compareTo("I") == 0) {
						game.checkdata.command = "";
						showInfo = true;
						loadingState = 0;
						repaint();
					} else if (game.checkdata.command.compareTo("KICK") == 0) {
						game.checkdata.command = "";
						game.notice = "B\u1ea1n b\u1ecb kick b\u1edfi ch\u1ee7 b\u00e0n";
						repaint();
					} else if (game.checkdata.command.compareTo("CHAT") == 0) {
						game.checkdata.command = "";
						chatSlot = game.checkdata.chatIndex;
						chatBubbles[chatSlot] = game.checkdata.chatText;
						chatTimers[chatSlot] = 0;
						// a chat starting with '/' carries the room number instead of text
						if (chatBubbles[chatSlot].charAt(0) == '/') {
							try {
								// Only the one digit after '/' is read, so "/3" sets room 3; if
								// parsing fails room is unchanged, and the bubble is cleared
								// either way.
								game.room = Integer.parseInt(chatBubbles[chatSlot].substring(1, 2));
							} catch (RuntimeException ex) {
								ex.printStackTrace();
							}
							chatBubbles[chatSlot] = "";
						} else {
							repaint();
						}
					} else if (game.checkdata.command.compareTo("KILL") == 0) {
						game.checkdata.command = "";
						game.notice = "T\u00e0i kho\u1ea3n \u0111\u01b0\u1ee3c \u0111\u0103ng nh\u1eadp t\u1eeb m\u00e1y kh\u00e1c";
						stopped = true;
						game.Login();
					} else {
						game.checkdata.command = "";
					}
				}
				frame++;
				// game.gameNoticePos moves 3 px per tick; after passing -800 it restarts at 400
				// and one pass is counted, so a pass takes 400 ticks, at least 20 s at 50 ms each.
				if (game.gameNoticeCount < 3) {
					game.gameNoticePos -= 3;
					if (game.gameNoticePos < -800) {
						game.gameNoticePos = 400;
						game.gameNoticeCount++;
					}
				}

				tickerX -= 3;
				if (tickerX < -500)
					tickerX = getWidth();

				// The text cursor flips every 10 ticks, about half a second.
				if (frame % 10 == 0) {
					cursorVisible = !cursorVisible;
				}
				// Every 100 ticks, at least 5 s, sends "C", asks for garbage collection and
				// restarts frame at 0.
				if (frame % 100 == 0) {
					send("C");
					Runtime.getRuntime().gc();
					frame = 0;
					repaint();
				}
				if (loadingState == 1)
					repaint();

				// chat bubbles disappear after 80 ticks
				for (int j = 0; j < 4; j++) {
					if (chatTimers[j] >= 0) {
						chatTimers[j]++;
						// 80 ticks is at least 4 s of display.
						if (chatTimers[j] == 80) {
							chatTimers[j] = -1;
							chatBubbles[j] = "";
						}
					}
				}

				if (frame % 8 == 0 || frame % 8 == 4) {
					repaint();
				}

				repaint();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every outgoing command goes through game.writerThread; this class only builds the strings.
	 */
	private void send(String s) {
		game.writerThread.send(s);
	}

	/**
	 * Handles the left soft key by the first state that applies: ignored while a notice is up,
	 * decline a friend request, nothing in the info panel, a friend action on the mailbox list,
	 * close the current conversation, clear typed chat, or toggle the main menu and close other
	 * popups.
	 */
	private void onLeftKey() {
		if (game.notice.length() > 0)
			return;
		// Sends "RMF|0", removes the highlighted request by shifting later ones down one place,
		// moves the highlight up if it was past the new end, and closes the panel when none
		// remain.
		if (showFriendRequests) {
			send("RMF|0");
			for (int k = requestIndex; k < game.sumFriendRequest - 1; k++)
				game.friendRequest[k] = game.friendRequest[k + 1];
			game.sumFriendRequest--;
			if (requestIndex >= game.sumFriendRequest)
				requestIndex--;
			if (requestIndex < 0)
				requestIndex = 0;
			if (game.sumFriendRequest == 0)
				showFriendRequests = false;
			repaint();
			return;
		}
		if (showInfo) {
			return;
		}
		// Sends "DF|" with the selected friend's name and shows the loading box until run handles
		// the reply.
		if (showMailbox && tabIndex == 0) {
			send("DF|" + game.listFriends[friendIndex]);
			game.textLoading = "Xin ch\u1edd..";
			loadingState = 1;
			repaint();
			return;
		}
		// Removes the open conversation by shifting later names, counts and message arrays down
		// one place. Example: 3 conversations with tabIndex 2 drop userSend[1], move the old third
		// into slot 1, leave 2 conversations and keep tabIndex 2, which now shows the former
		// third.
		if (composing) {
			inputText = "";
			inputWidth = 0;
			// remove the current conversation
			for (int k = tabIndex - 1; k < game.sumUserSend - 1; k++) {
				game.userSend[k] = game.userSend[k + 1];
				game.sumMessage[k] = game.sumMessage[k + 1];
				System.arraycopy(game.message[k + 1], 0, game.message[k], 0, game.sumMessage[k]);
			}
			game.sumMessage[game.sumUserSend - 1] = 0;
			game.sumUserSend--;
			if (tabIndex > game.sumUserSend)
				tabIndex = game.sumUserSend;
			if (tabIndex == 0)
				composing = false;
			repaint();
			return;
		}
		// With chat text typed, the left key discards it all rather than deleting one character as
		// the right key does.
		if (inputText.length() > 0) {
			inputWidth = 0;
			inputText = "";
			repaint();
			return;
		}
		if (menuIndex >= 0) {
			menuIndex = -1;
			repaint();
			return;
		}
		// With no popup open the left key opens the main menu at row 0; otherwise the checks below
		// close whichever popup is open.
		if (setupIndex < 0 && seatCountIndex < 0 && betIndex < 0 && kickIndex < 0 && infoIndex < 0 && addFriendIndex < 0) {
			menuIndex = 0;
			repaint();
			return;
		}
		if (setupIndex >= 0) {
			setupIndex = -1;
			repaint();
			return;
		}
		if (seatCountIndex >= 0) {
			repaint();
			seatCountIndex = -1;
			return;
		}
		if (betIndex >= 0) {
			betIndex = -1;
			repaint();
			return;
		}
		if (infoIndex >= 0) {
			infoIndex = -1;
			repaint();
			return;
		}
		if (kickIndex >= 0) {
			kickIndex = -1;
			repaint();
			return;
		}
		if (addFriendIndex >= 0) {
			addFriendIndex = -1;
			repaint();
			return;
		}
		repaint();
	}

	/**
	 * Handles the right soft key: backspace while composing or typing chat, close the
	 * friend-request, info or mailbox panel, close a popup or backspace the bet, and with nothing
	 * open, request the table's state again.
	 */
	private void onRightKey() {
		if (game.notice.length() > 0)
			return;

		// Removes the last character and subtracts its measured width so the cursor position stays
		// in step with the text.
		if (composing) {
			if (inputText.length() == 0)
				return;
			if (inputText.length() > 0) {
				String last = "" + inputText.charAt(inputText.length() - 1);
				byte[] encoded = new byte[last.length()];
				TextRenderer.encode(last, encoded);
				inputWidth -= TextRenderer.textWidth(encoded, 0, 1, (byte) 0);
				inputText = inputText.substring(0, inputText.length() - 1);
			}
			repaint();
			return;
		}
		// Closing the panel discards every pending request, not just the highlighted one.
		if (showFriendRequests) {
			showFriendRequests = false;
			game.sumFriendRequest = 0;
			repaint();
			return;
		}
		if (showInfo) {
			showInfo = false;
			repaint();
			return;
		}
		// Closing the mailbox from the friend tab zeroes the unread count and every conversation's
		// message count and forgets all conversations.
		if (showMailbox && tabIndex == 0) {
			showMailbox = false;
			game.totalMessage = 0;
			for (int i = 0; i < game.sumUserSend; i++)
				game.sumMessage[i] = 0;
			game.sumUserSend = 0;
			repaint();
			return;
		}
		if (inputText.length() > 0) {
			if (inputText.length() > 0) {
				String last = "" + inputText.charAt(inputText.length() - 1);
				byte[] encoded = new byte[last.length()];
				TextRenderer.encode(last, encoded);
				inputWidth -= TextRenderer.textWidth(encoded, 0, 1, (byte) 0);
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
		if (setupIndex >= 0) {
			setupIndex = -1;
			repaint();
			return;
		}
		if (seatCountIndex >= 0) {
			seatCountIndex = -1;
			repaint();
			return;
		}
		// The right key deletes the last bet digit and closes the editor only once the field is
		// empty.
		if (betIndex >= 0) {
			if (betText.length() > 0) {
				betText = betText.substring(0, betText.length() - 1);
			} else {
				betIndex = -1;
			}
			repaint();
			return;
		}
		if (kickIndex >= 0) {
			kickIndex = -1;
			repaint();
			return;
		}
		if (addFriendIndex >= 0) {
			addFriendIndex = -1;
			repaint();
			return;
		}
		if (infoIndex >= 0) {
			infoIndex = -1;
			repaint();
			return;
		}

		// With nothing open the right key sends "RRO|" and shows the loading box until run handles
		// the reply.
		if (canSend) {
			canSend = false;
			send("RRO|");
			game.textLoading = "L\u1ea5y th\u00f4ng tin b\u00e0n ch\u01a1i..";
			loadingState = 1;
			canSend = true;
		}
	}

	/**
	 * Handles the centre key or a tap on the centre zone; the first open state decides the action,
	 * and the keypad is always closed first.
	 */
	private void onSelect() {
		dropdownOpen = false;

		// Any notice is dismissed here; one specific notice text also stops this screen and
		// returns to game.Login.
		if (game.notice.length() > 0) {
			if (game.notice.compareTo("L\u1ed7i k\u1ebft n\u1ed1i, h\u00e3y \u0111\u0103ng nh\u1eadp l\u1ea1i") == 0) {
				stopped = true;
				game.notice = "";
				game.Login();
				return;
			}
			game.notice = "";
			repaint();
			return;
		}
		// Accepts the highlighted request by sending "RMF|1|" with its name, then removes it from
		// the list the same way onLeftKey does.
		if (showFriendRequests) {
			send("RMF|1|" + game.friendRequest[requestIndex]);
			for (int k = requestIndex; k < game.sumFriendRequest - 1; k++)
				game.friendRequest[k] = game.friendRequest[k + 1];
			game.sumFriendRequest--;
			if (requestIndex >= game.sumFriendRequest)
				requestIndex--;
			if (requestIndex < 0)
				requestIndex = 0;
			if (game.sumFriendRequest == 0)
				showFriendRequests = false;
			repaint();
			return;
		}
		if (showMailbox) {
			// Sends the typed text to the active conversation's user and stores it locally with a
			// leading '|' so drawMailbox shows it as the user's own; conversations named "admin"
			// and empty text are skipped.
			if (composing && tabIndex > 0 && game.userSend[tabIndex - 1].compareTo("admin") != 0 && inputText.length() > 0) {
				game.message[tabIndex - 1][game.sumMessage[tabIndex - 1]] = "|" + inputText;
				game.sumMessage[tabIndex - 1]++;
				send("SMS|" + game.userSend[tabIndex - 1] + "|" + inputText);
			}

			// On the friend tab the centre key switches to the selected friend's conversation,
			// adding a new tab at the end if none exists, and starts composing; with no friends it
			// does nothing.
			if (tabIndex == 0) {
				if (game.sumFriends == 0)
					return;

				// open the existing conversation with the selected friend, or start a new one
				boolean found = false;
				for (int k = 0; k < game.sumUserSend; k++) {
					if (game.listFriends[friendIndex].compareTo(game.userSend[k]) == 0) {
						found = true;
						tabIndex = k + 1;
						break;
					}
				}

				if (!found) {
					game.userSend[game.sumUserSend] = game.listFriends[friendIndex];
					game.sumUserSend++;
					tabIndex = game.sumUserSend;
					messageCursor[tabIndex - 1] = 0;
				}

				composing = true;
			}

			inputText = "";
			inputWidth = 0;
			repaint();
			return;
		}
		if (showInfo) {
			return;
		}
		// Sends the chat text and shows it in this user's own bubble right away instead of waiting
		// for the server to echo it.
		if (inputText.length() > 0) {
			send("CHAT|" + inputText);
			chatBubbles[game.yourID] = inputText;
			chatTimers[game.yourID] = 0;
			repaint();
			inputText = "";
			inputWidth = 0;
			repaint();
			canSend = true;
			return;
		}
		// Cases follow the row order of drawMenu; the kick and settings rows (5 and 6) exist only
		// for the table master, who sees 7 rows.
		if (menuIndex >= 0) {
			switch (menuIndex) {
			case 0: {
				send("RRO|");
				game.textLoading = "L\u1ea5y th\u00f4ng tin b\u00e0n ch\u01a1i..";
				loadingState = 1;
				return;
			}
			case 1: {
				menuIndex = -1;
				infoIndex = 0;
				choiceCount = 0;
				for (int k = 0; k < 4; k++) {
					if (game.listUser[k].length() > 1) {
						choiceNames[choiceCount] = game.listUser[k];
						choiceCount++;
					}
				}
				return;
			}
			case 2: {
				menuIndex = -1;
				game.totalMessage = 0;
				send("LF|");
				game.textLoading = "Xin ch\u1edd..";
				loadingState = 1;
				repaint();
				return;
			}
			case 3: {
				menuIndex = -1;
				choiceCount = 0;
				for (int k = 0; k < 4; k++) {
					if (game.listUser[k].length() > 1 && k != game.yourID) {
						choiceNames[choiceCount] = game.listUser[k];
						choiceCount++;
					}
				}
				if (choiceCount > 0)
					addFriendIndex = 0;
				repaint();
				return;
			}
			// Flips game.sound between 0 and 1, which also swaps the label drawMenu shows for this
			// row.
			case 4: {
				menuIndex = -1;
				game.sound = 1 - game.sound;
				return;
			}
			// Lists every other seated player; the kick popup opens only if there is at least one.
			case 5: {
				menuIndex = -1;
				choiceCount = 0;
				for (int k = 0; k < 4; k++) {
					if (k != game.yourID && game.listUser[k].length() > 1) {
						choiceNames[choiceCount] = game.listUser[k];
						choiceCount++;
					}
				}
				if (choiceCount > 0)
					kickIndex = 0;
				repaint();
				return;
			}
			case 6: {
				menuIndex = -1;
				setupIndex = 0;
				repaint();
				break;
			}
			default:
				break;
			}
			return;
		}
		if (setupIndex >= 0) {
			switch (setupIndex) {
			case 0: {
				setupIndex = -1;
				betIndex = 0;
				betText = "";
				repaint();
				return;
			}
			case 1: {
				setupIndex = -1;
				seatCountIndex = 0;
				repaint();
				break;
			}
			default:
				break;
			}
			return;
		}
		// Rows 0, 1 and 2 send 2, 3 and 4.
		if (seatCountIndex >= 0) {
			send("SU|" + (seatCountIndex + 2));
			seatCountIndex = -1;
			repaint();
			return;
		}
		// Closes the editor, then checks the bet: an empty field sends nothing and unparsable text
		// counts as 0. The caps below apply to servers below 6 (1000) and above 6 (5000).
		if (betIndex >= 0) {
			betIndex = -1;
			if (betText.length() == 0) {
				repaint();
				return;
			}
			int bet = 0;
			try {
				bet = Integer.parseInt(betText);
			} catch (Exception e) {
			}
			if (bet > 1000 && game.server < 6) {
				game.notice = "B\u1ea1n kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1eb7t qu\u00e1 1000G";
				return;
			}
			if (game.server > 6 && bet > 5000) {
				game.notice = "B\u1ea1n kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1eb7t qu\u00e1 5000G";
				return;
			}
			// The player must own at least 5 times the bet: with 4000 money a bet of 800 passes
			// (4000 <= 4000) and 900 fails (4500). For IDgame 3 the bet must also reach
			// game.minMillion.
			if (bet * 5 <= game.money) {
				if (betText.length() > 0) {
					if (bet < game.minMillion && game.IDgame == 3) {
						game.notice = "B\u1ea1n ph\u1ea3i \u0111\u1eb7t c\u01b0\u1ee3c \u00edt nh\u1ea5t " + game.minMillion + "G";
					} else {
						send("MS|" + betText);
						game.textLoading = "Xin ch\u1edd..";
						loadingState = 1;
					}
				}
			} else {
				game.notice = "Ti\u1ec1n c\u1ee7a b\u1ea1n ph\u1ea3i g\u1ea5p 5 l\u1ea7n ti\u1ec1n c\u01b0\u1ee3c";
			}
			repaint();
			return;
		}
		if (kickIndex >= 0) {
			send("KICK|" + choiceNames[kickIndex]);
			kickIndex = -1;
			game.textLoading = "Xin ch\u1edd..";
			repaint();
			return;
		}
		if (infoIndex >= 0) {
			send("I|" + choiceNames[infoIndex]);
			game.textLoading = "L\u1ea5y th\u00f4ng tin ng\u01b0\u1eddi ch\u01a1i..";
			infoName = choiceNames[infoIndex];
			infoIndex = -1;
			loadingState = 1;
			repaint();
			return;
		}
		if (addFriendIndex >= 0) {
			send("MF|" + choiceNames[addFriendIndex]);
			game.textLoading = "Xin ch\u1edd..";
			addFriendIndex = -1;
			loadingState = 1;
			repaint();
			return;
		}
		// Acts only when no request is in progress: the master tries to start the game, anyone
		// else toggles their ready state; both need money of at least 5 times game.moneySetup.
		if (loadingState == 0) {
			if (game.master == game.yourID) {
				if (game.moneySetup * 5 > game.money) {
					game.notice = "Ti\u1ec1n c\u1ee7a b\u1ea1n ph\u1ea3i g\u1ea5p 5 l\u1ea7n ti\u1ec1n c\u01b0\u1ee3c";
					repaint();
					return;
				}
				// the table master may start only when every other player is ready
				boolean allReady = true;
				playerCount = 0;
				for (int k = 0; k < 4; k++) {
					if (game.listUser[k].length() > 1) {
						playerCount++;
						if (k != game.yourID && readyStates[k] == 0)
							allReady = false;
					}
				}
				if (!allReady || playerCount <= 1) {
					game.notice = "Ng\u01b0\u1eddi ch\u01a1i ch\u01b0a s\u1eb5n s\u00e0ng";
					repaint();
					return;
				}
				// All checks passed, so the master sends "RE|1" and waits for the server's reply.
				send("RE|1");
				game.textLoading = "Xin ch\u1edd..";
				loadingState = 1;
			} else {
				// Sends the opposite of the current ready state: 0 becomes "RE|1" and 1 becomes
				// "RE|0".
				if (game.moneySetup * 5 <= game.money) {
					send("RE|" + (1 - readyStates[game.yourID]));
					game.textLoading = "Xin ch\u1edd..";
					loadingState = 1;
					return;
				}
				game.notice = "Ti\u1ec1n c\u1ee7a b\u1ea1n ph\u1ea3i g\u1ea5p 5 l\u1ea7n ti\u1ec1n c\u01b0\u1ee3c";
				repaint();
			}
		}
	}

	/**
	 * Moves the highlight up in whatever is open: the friend list or a conversation with scroll
	 * following, the request list, or a popup, where the highlight wraps from the top row to the
	 * bottom one.
	 */
	private void moveUp() {
		if (showMailbox) {
			if (tabIndex == 0) {
				if (friendIndex > 0) {
					friendIndex--;
					if (friendIndex < friendScroll)
						friendScroll = friendIndex;
				}
			} else if (messageCursor[tabIndex - 1] > 0) {
				messageCursor[tabIndex - 1]--;
				if (messageCursor[tabIndex - 1] < messageScroll[tabIndex - 1])
					messageScroll[tabIndex - 1] = messageCursor[tabIndex - 1];
			}
			repaint();
			return;
		}
		if (showFriendRequests) {
			if (requestIndex > 0)
				requestIndex--;
			repaint();
			return;
		}
		if (menuIndex >= 0) {
			int count = 5;
			if (game.yourID == game.master)
				count = 7;
			// Adding count - 1 before the modulo steps back one row without going negative: with 5
			// rows, 0 becomes 4.
			menuIndex = (menuIndex + count - 1) % count;
			repaint();
			return;
		}
		if (setupIndex >= 0) {
			// With two rows, stepping up or down both flip between 0 and 1.
			setupIndex = (1 + setupIndex) % 2;
			repaint();
			return;
		}
		if (seatCountIndex >= 0) {
			seatCountIndex = (seatCountIndex + 2) % 3;
			repaint();
			return;
		}
		// Kick and add-friend lists move only when there are at least two names to choose from.
		if (kickIndex >= 0 && choiceCount > 1) {
			kickIndex = (kickIndex + choiceCount - 1) % choiceCount;
			repaint();
			return;
		}
		if (infoIndex >= 0) {
			infoIndex = (infoIndex + choiceCount - 1) % choiceCount;
			repaint();
			return;
		}
		if (addFriendIndex >= 0 && choiceCount > 1) {
			addFriendIndex = (addFriendIndex + choiceCount - 1) % choiceCount;
			repaint();
			return;
		}
	}

	/**
	 * Mirror of moveUp; in lists the highlight stops at the last entry, and in popups it wraps
	 * from the bottom row to the top.
	 */
	private void moveDown() {
		if (showMailbox) {
			if (tabIndex == 0) {
				if (friendIndex < game.sumFriends - 1) {
					friendIndex++;
					// When the selection passes the last visible row the window scrolls by exactly
					// one row.
					if (friendIndex >= friendScroll + friendsPerPage)
						friendScroll++;
				}
			} else if (messageCursor[tabIndex - 1] < game.sumMessage[tabIndex - 1] - 1) {
				messageCursor[tabIndex - 1]++;
				if (messageCursor[tabIndex - 1] >= messageScroll[tabIndex - 1] + messagesPerPage)
					messageScroll[tabIndex - 1]++;
			}
			repaint();
			return;
		}
		if (showFriendRequests && requestIndex < game.sumFriendRequest - 1) {
			requestIndex++;
			repaint();
			return;
		}
		if (menuIndex >= 0) {
			int count = 5;
			if (game.yourID == game.master)
				count = 7;
			menuIndex = (menuIndex + 1) % count;
			repaint();
			return;
		}
		if (setupIndex >= 0) {
			setupIndex = (setupIndex + 1) % 2;
			repaint();
			return;
		}
		if (seatCountIndex >= 0) {
			seatCountIndex = (seatCountIndex + 1) % 3;
			repaint();
			return;
		}
		if (kickIndex >= 0 && choiceCount > 1) {
			kickIndex = (kickIndex + 1) % choiceCount;
			repaint();
			return;
		}
		if (addFriendIndex >= 0 && choiceCount > 1) {
			addFriendIndex = (addFriendIndex + 1) % choiceCount;
			repaint();
			return;
		}
		if (infoIndex >= 0) {
			infoIndex = (infoIndex + 1) % choiceCount;
			repaint();
			return;
		}
	}

	/**
	 * Uses strict bounds, so the outermost pixel on every side is excluded: a 20-px row at y = 200
	 * accepts py from 201 to 218.
	 */
	private static boolean isInside(int px, int py, int x, int y, int width, int height) {
		return px > x && px < x + width - 1 && py > y && py < y + height - 1;
	}

	/**
	 * Tests targets in priority order: rows of each open popup, then the keypad, the keyboard
	 * icon, and the three soft-key zones along the bottom; the first hit acts and returns, and a
	 * press that hits nothing starts a drag.
	 */
	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);

		// Popup rows use the same formula as the draw methods, count * 20 px stacked above the
		// 20-px soft-key strip and 110 px wide; a tapped row is highlighted and then acted on at
		// once.
		if (menuIndex >= 0) {
			int count = 5;
			if (game.yourID == game.master)
				count = 7;
			for (int k = 0; k < count; k++) {
				if (isInside(x, y, 0, screenHeight - 20 - count * 20 + k * 20, 110, 20)) {
					menuIndex = k;
					onSelect();
					return;
				}
			}
		}
		if (setupIndex >= 0) {
			for (int k = 0; k < 2; k++) {
				if (isInside(x, y, 0, screenHeight - 20 - 40 + k * 20, 110, 20)) {
					setupIndex = k;
					onSelect();
					return;
				}
			}
		}
		if (infoIndex >= 0) {
			int count = choiceCount;
			for (int k = 0; k < count; k++) {
				if (isInside(x, y, 0, screenHeight - 20 - count * 20 + k * 20, 110, 20)) {
					infoIndex = k;
					onSelect();
					return;
				}
			}
		}
		if (addFriendIndex >= 0) {
			int count = choiceCount;
			for (int k = 0; k < count; k++) {
				if (isInside(x, y, 0, screenHeight - 20 - count * 20 + k * 20, 110, 20)) {
					addFriendIndex = k;
					onSelect();
					return;
				}
			}
		}
		if (kickIndex >= 0) {
			int count = choiceCount;
			for (int k = 0; k < count; k++) {
				if (isInside(x, y, 0, screenHeight - 20 - count * 20 + k * 20, 110, 20)) {
					kickIndex = k;
					onSelect();
					return;
				}
			}
		}
		if (seatCountIndex >= 0) {
			for (int k = 0; k < 3; k++) {
				if (isInside(x, y, 0, screenHeight - 20 - 60 + k * 20, 110, 20)) {
					seatCountIndex = k;
					onSelect();
					return;
				}
			}
		}
		if (dropdownOpen) {
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 4; col++) {
					if (isInside(x, y, screenWidth / 2 - 120 + col * 60, screenHeight - keypadOffset - 90 + row * 30, 60, 30)) {
						// Cells 0 to 8 send the standard key codes for 1 to 9 (49 to 57) and cell
						// 9 sends 0 (48), so taps reuse the key text-entry path; cell 10 closes
						// the keypad and cell 11 acts as the right soft key, which deletes.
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
						case 10:
							dropdownOpen = false;
							break;
						case 11:
							onRightKey();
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
		// The icon is only drawn on pointer devices, but its hit box is tested whatever paint
		// showed.
		if (isInside(x, y, 5, 20, keyboardIcon.getWidth(), keyboardIcon.getHeight())) {
			dropdownOpen = !dropdownOpen;
			repaint();
			return;
		}
		// Bottom-left, bottom-right and bottom-centre zones are 50 by 20 px and act as the left,
		// right and centre keys.
		if (isInside(x, y, 0, screenHeight - 20, 50, 20)) {
			onLeftKey();
			return;
		}
		if (isInside(x, y, screenWidth - 50, screenHeight - 20, 50, 20)) {
			onRightKey();
			return;
		}
		if (isInside(x, y, screenWidth / 2 - 25, screenHeight - 20, 50, 20)) {
			onSelect();
			return;
		}
		dragging = true;
		dragStartY = y;
	}

	/**
	 * Any vertical movement between press and release counts as a swipe: dragging down moves the
	 * highlight down and dragging up moves it up.
	 */
	protected final void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);

		if (dragging) {
			dragging = false;
			if (y > dragStartY)
				moveDown();
			else if (dragStartY > y)
				moveUp();
			repaint();
			return;
		}
	}

	/**
	 * Codes -7, -6, -5 or 10, -4, -3, -2 and -1 act as the right, left, centre, tab and up/down
	 * controls and return; every other code falls through to text entry, into the bet field when
	 * the bet editor is open and into inputText otherwise.
	 */
	protected final void keyPressed(int key) {
		switch (key) {
		// Blocked while loadingState is 1, so a pending request cannot be interrupted from this
		// key.
		case -7: {
			if (loadingState == 0)
				onRightKey();
			return;
		}
		case -6: {
			if (loadingState == 0 && canSend)
				onLeftKey();
			return;
		}
		case -5:
		case 10: {
			if (canSend) {
				canSend = false;
				onSelect();
				canSend = true;
			}
			return;
		}
		// Moves to the next mailbox tab up to the last conversation and scrolls the tab row when
		// the tab would fall off the page; any tab above 0 turns composing on.
		case -4: {
			if (showMailbox) {
				if (tabIndex < game.sumUserSend)
					tabIndex++;
				if (tabIndex >= tabScroll + tabsPerPage)
					tabScroll = tabIndex;
				if (tabIndex > 0) {
					composing = true;
					return;
				}
				composing = false;
			}
			return;
		}
		case -3: {
			if (showMailbox) {
				if (tabIndex > 0)
					tabIndex--;
				if (tabIndex < tabScroll)
					tabScroll = tabIndex;
				if (tabIndex > 0) {
					composing = true;
					return;
				}
				composing = false;
			}
			return;
		}
		case -2: {
			if (loadingState == 0 && canSend)
				moveDown();
			return;
		}
		case -1: {
			if (loadingState == 0 && canSend)
				moveUp();
			return;
		}
		default:
			break;
		}

		// Bet entry accepts digits only: in qwertyMode the key code itself (48 to 57) is the
		// digit, otherwise the key goes through Choibai.textBox and only a resulting digit
		// character is appended.
		if (betIndex >= 0) {
			// Both paths stop appending once betText has 6 digits, since the length check allows
			// one more digit only while it is 5 or less.
			if (Choibai.textBox.qwertyMode) {
				if (betText.length() <= 5) {
					switch (key) {
					case 48:
						betText = betText + "0";
						break;
					case 49:
						betText = betText + "1";
						break;
					case 50:
						betText = betText + "2";
						break;
					case 51:
						betText = betText + "3";
						break;
					case 52:
						betText = betText + "4";
						break;
					case 53:
						betText = betText + "5";
						break;
					case 54:
						betText = betText + "6";
						break;
					case 55:
						betText = betText + "7";
						break;
					case 56:
						betText = betText + "8";
						break;
					case 57:
						betText = betText + "9";
						break;
					default:
						break;
					}
					repaint();
				}
				return;
			}

			if (betText.length() <= 5) {
				Choibai.textBox.handleKey(key);
				switch (Choibai.textBox.currentChar) {
				case '0':
					betText = betText + "0";
					break;
				case '1':
					betText = betText + "1";
					break;
				case '2':
					betText = betText + "2";
					break;
				case '3':
					betText = betText + "3";
					break;
				case '4':
					betText = betText + "4";
					break;
				case '5':
					betText = betText + "5";
					break;
				case '6':
					betText = betText + "6";
					break;
				case '7':
					betText = betText + "7";
					break;
				case '8':
					betText = betText + "8";
					break;
				case '9':
					betText = betText + "9";
					break;
				default:
					break;
				}
				repaint();
			}
			return;
		}
		// Chat text stops growing beyond 31 characters and compose text at 25.
		if (inputText.length() > 30)
			return;
		if (composing && inputText.length() >= 25)
			return;
		// handleKey updates pendingChar and currentChar, with '|' used as the "nothing" value: a
		// pendingChar other than '|' means a new character is appended, while pendingChar still
		// '|' with a real currentChar means that character replaces the last one typed.
		Choibai.textBox.handleKey(key);
		if (Choibai.textBox.pendingChar != '|') {
			inputText = inputText + Choibai.textBox.currentChar;
			String added = "" + Choibai.textBox.currentChar;
			byte[] encoded = new byte[added.length()];
			TextRenderer.encode(added, encoded);
			inputWidth += TextRenderer.textWidth(encoded, 0, 1, (byte) 0);
		} else if (Choibai.textBox.currentChar != '|') {
			// the same key was pressed again: replace the last character
			if (inputText.length() > 0) {
				String last = "" + inputText.substring(inputText.length() - 1);
				byte[] encoded = new byte[last.length()];
				TextRenderer.encode(last, encoded);
				inputWidth -= TextRenderer.textWidth(encoded, 0, 1, (byte) 0);
				inputText = inputText.substring(0, inputText.length() - 1);
			}
			inputText = inputText + Choibai.textBox.currentChar;
			String added = "" + Choibai.textBox.currentChar;
			byte[] encoded = new byte[added.length()];
			TextRenderer.encode(added, encoded);
			inputWidth += TextRenderer.textWidth(encoded, 0, 1, (byte) 0);
		}
		// Set back to '|' after every key so the next handleKey call starts from the "nothing
		// pending" state.
		Choibai.textBox.pendingChar = '|';
		repaint();
	}
}
