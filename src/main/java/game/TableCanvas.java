/*
 * Runs the lobby screen of a card table: it draws four seats around a table with avatars, money,
 * ready flags, chat bubbles, soft-key labels, pop-up menus and dialogs, and it turns key presses
 * and taps into server requests. A background thread in run() wakes every 50 ms, reads the command
 * string the network side leaves in client.checkdata, updates seats, ready states, chat or
 * dialogs, then clears the command so it is handled once. The same thread advances frameCounter,
 * which paces every animation, cursor blink and ticker, and it repaints. Key and pointer handlers
 * walk a fixed priority chain: notice, then friend requests, info, friends dialog, message prompt,
 * chat typing, then whichever menu has an index of 0 or more. Most outgoing requests go through
 * sendCommand and set busyState to 1, and a matching reply in run() sets it back to 0.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

public final class TableCanvas extends Canvas implements Runnable {

	/**
	 * Shared game object; this canvas reads and writes its seat lists, money, message stores and
	 * checkdata directly, so those fields are shared with the network and other screens.
	 */
	private Choibai client;

	/**
	 * Ready state per seat, sized to checkdata.maxUsers in loadImages; a value above 0 means
	 * ready, and handleFire sends 1 minus this value for the player's own seat, so it is expected
	 * to hold 0 or 1.
	 */
	private int[] readyStates;

	/**
	 * Ends the run() loop once set; it is set when the table hands over to another screen (SE, SC,
	 * MILI, KILL) or when a connection-error notice is dismissed.
	 */
	private boolean stopped;

	/**
	 * Count of occupied seats; rebuilt on each RO reply and again in handleFire before the master
	 * may start, where fewer than two blocks the start.
	 */
	private int playersOnline;

	/**
	 * Number of seats whose ready state was above 0 after the last RE reply.
	 */
	private int readyCount;

	// 0: idle
	// 1: waiting for the server (loading box shown)
	private int busyState;

	// Hinh anh
	private Image iconbar;

	/**
	 * Tile drawn in a grid across the screen, starting just inside the iconbar edge strips.
	 */
	private Image background;

	/**
	 * Table image; its width and height fix the position of every seat, name, avatar, flag and
	 * chat bubble.
	 */
	private Image banto;

	/**
	 * Seat image; its width offsets the name and avatar columns to the left and right of the
	 * table.
	 */
	private Image cho;

	/**
	 * Strip of 7 equal frames; the busy box shows frame frameCounter % 7.
	 */
	private Image loading;

	// Kich thuoc man hinh
	private int screenHeight;

	/**
	 * Screen size is read once in loadImages and used for all layout; the constructor depends on
	 * loadImages having run first.
	 */
	private int screenWidth;

	/**
	 * Incremented once per 50 ms tick in run() and set back to 0 every 100 ticks; blink phases (%
	 * 8), flag frames (% 12 / 3, % 4) and the loading frame (% 7) are all derived from it.
	 */
	private int frameCounter;

	/**
	 * Guard that keyPressed clears while handleFire runs, so a fire key delivered during that call
	 * is ignored.
	 */
	private boolean keyEnabled;

	/**
	 * Each menu index is -1 while its menu is closed and the selected row while open; paint draws,
	 * and the key handlers act on, any menu whose index is 0 or more.
	 */
	private int mainMenuIndex;
	private int betMenuIndex;
	private int countMenuIndex;
	private int betPredialogIndex;
	private int kickMenuIndex;
	private int friendMenuIndex;
	private int inviteMenuIndex;
	/**
	 * Digits typed in the bet dialog; keyPressed stops appending once it holds 6 characters.
	 */
	private String betAmount;
	/**
	 * Row count for whichever of the kick, invite or friend menus is open; these three menus share
	 * menuItems, which holds at most 4 names, one per seat.
	 */
	private int menuItemCount;
	private String[] menuItems;

	/**
	 * Text being typed, shared by the table chat line and the private-message prompt; handleFire
	 * and handleLeftKey empty it when a message is sent or a prompt is closed.
	 */
	private String chatInput;

	/**
	 * Pixel width of chatInput in font style 0, kept in step by adding or subtracting one
	 * character's width per edit, so the cursor can be drawn without measuring the whole string
	 * again.
	 */
	private int chatInputWidth;

	/**
	 * Flipped every 10 ticks in run(), giving a cursor that shows for about half a second and
	 * hides for about half a second.
	 */
	private boolean blinkCursor;

	/**
	 * Bubble text per seat; an empty string means no bubble is drawn for that seat.
	 */
	private String[] chatMessages;

	/**
	 * Seat index of the last CHAT reply; it selects which bubble and timer that reply fills.
	 */
	private int chatSeat;

	/**
	 * Tick count since each seat's bubble appeared, or -1 when idle; at 80 ticks (about four
	 * seconds at 50 ms each) run() clears the bubble.
	 */
	private int[] chatMessageTimer;

	/**
	 * Icon drawn beside a friend whose isplayFriend entry is not 1.
	 */
	private Image offl;

	/**
	 * Icon drawn beside a friend whose isplayFriend entry is 1.
	 */
	private Image onl;

	private boolean infoOpen;
	private String infoTarget;
	private boolean friendsOpen;
	private boolean requestsListOpen;

	/**
	 * Selected row in the friend-request dialog; every removal clamps it to the range 0 to
	 * sumFriendRequest - 1.
	 */
	private int requestIndex;

	private boolean removeFriendPrompt;

	/**
	 * First visible friend row, the highlighted friend, and how many 20-pixel rows fit in the
	 * friends list.
	 */
	private int listScrollOffset, selectedFriendListItem, listVisibleItems;
	/**
	 * True while a conversation tab is open; typed text then goes to a private message instead of
	 * table chat, and the soft keys act as close, send and delete.
	 */
	private boolean messagePrompt;
	/**
	 * Per-conversation cursor and first visible line, indexed by conversation (tab - 1); each
	 * array holds 20 entries.
	 */
	private int[] messageListIndex;
	private int[] messageScrollOffset;
	/**
	 * Number of 15-pixel message lines that fit in the friends dialog.
	 */
	private int messageVisibleItems;
	// 0: friends list, otherwise the conversation with userSend[currentTab - 1]
	private int currentTab;
	/**
	 * First tab shown in the tab strip; tabs are 40 pixels wide and userVisibleItems of them fit.
	 */
	private int userScrollOffset;
	private int userVisibleItems;

	/**
	 * Ticker text and its x position; run() moves it 3 pixels left per tick and puts it back at
	 * the right edge once it passes -500.
	 */
	private String scrollTicker;
	private int scrollX;

	/**
	 * Row backgrounds for pop-up menus: imBar marks the selected row, imBarr every other row.
	 */
	private Image imBar;
	private Image imBarr;
	private Image border1;
	private Image border2;
	private Image chogiua;
	/**
	 * Horizontal strip of 4 equal frames, drawn beside the master's seat and beside each ready
	 * seat.
	 */
	private Image flag;
	/**
	 * Sheet of 2 columns by 6 rows; drawAvatars uses the right column and the row given by
	 * userExper, so that value must lie in 0 to 5.
	 */
	private Image leftCard;
	/**
	 * Horizontal strip of 4 equal frames shown next to the master's seat, advancing one frame per
	 * tick.
	 */
	private Image masterFlag;
	private Image quizImage;

	/**
	 * isMoved marks a press that hit no control, and pressY holds where it began, so
	 * pointerReleased can turn a vertical drag into one move up or down.
	 */
	private boolean isMoved;
	private int pressY;

	/**
	 * On-screen keypad toggled by tapping keyboardIcon; handleFire always closes it.
	 */
	private boolean keyboardOpen;
	/**
	 * Labels for the 12 keypad buttons in 3 rows of 4, indexed row * 4 + column; the same index
	 * picks the digit label and the key code sent in pointerPressed.
	 */
	private String[] letterButtons = { ".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " ", "", "" };
	/**
	 * Upper labels of the keypad; button 10 closes the keypad and button 11 acts as the right soft
	 * key, which deletes the last typed character while text is being entered.
	 */
	private String[] digitButtons = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK", "DEL" };
	/**
	 * Scratch buffer of 20 bytes that drawKeypad fills through BitmapFont.encode for each label.
	 */
	private byte[] encrypted;
	private int kH;
	/**
	 * Shown at (5, 20) only on touch devices; pointerPressed tests taps against its size at that
	 * spot.
	 */
	private Image keyboardIcon;

	/**
	 * loadImages must run before the size-based fields below because it is where screenWidth and
	 * screenHeight get their values. With a 240 x 320 screen: listVisibleItems = (320 - 100) / 20
	 * = 11, messageVisibleItems = (320 - 110) / 15 = 14 and userVisibleItems = (240 - 60) / 40 + 1
	 * = 5.
	 */
	public TableCanvas(Choibai parent) {
		Runtime.getRuntime().gc();
		this.client = parent;
		setFullScreenMode(true);
		loadImages();
		stopped = false;

		// The keypad's top row is drawn at screenHeight - kH - 90, so with 45 the 90-pixel keypad
		// ends 45 pixels above the bottom edge.
		this.kH = 45;

		this.encrypted = new byte[20];
		this.keyboardOpen = false;
		this.isMoved = false;
		this.frameCounter = 0;

		this.keyEnabled = true;
		this.chatInput = "";
		this.chatInputWidth = 0;
		this.blinkCursor = true;
		// All four bubble timers start idle at -1, so run() does not count them until a CHAT reply
		// or a sent chat sets one to 0.
		this.chatMessageTimer = new int[4];
		for (int i = 0; i < 4; ++i) {
			chatMessageTimer[i] = -1;
		}
		this.chatMessages = new String[4];
		for (int i = 0; i < 4; ++i) {
			chatMessages[i] = "";
		}
		this.infoOpen = false;
		this.friendsOpen = false;
		this.requestsListOpen = false;
		this.removeFriendPrompt = false;

		this.listVisibleItems = (screenHeight - 60 - 40) / 20;
		this.messageVisibleItems = (screenHeight - 80 - 30) / 15;
		this.messagePrompt = false;
		this.userVisibleItems = (getWidth() - 60) / 40 + 1;
		this.messageListIndex = new int[20];
		this.messageScrollOffset = new int[20];
		this.scrollTicker = "";

		// The ticker starts just off the right edge and scrolls in from there.
		this.scrollX = screenWidth;
	}

	/**
	 * Besides loading images, this clears every seat name in client.listUser, sets all ready
	 * states to 0, copies the master seat from checkdata and closes every menu. Images loaded
	 * through loadImage come back null on an IOException, while an IOException in a direct
	 * Image.createImage call skips the rest of the try block, leaving the later fields null.
	 */
	private void loadImages() {
		readyStates = new int[client.checkdata.maxUsers];
		for (int i = 0; i < client.checkdata.maxUsers; i++) {
			client.listUser[i] = "";
			readyStates[i] = 0;
		}
		client.master = client.checkdata.masterId;

		busyState = 0;
		try {
			this.imBar = Image.createImage(getClass().getResourceAsStream("/m1.png"));
			this.imBarr = Image.createImage(getClass().getResourceAsStream("/m2.png"));

			this.iconbar = loadImage("/bg1.png");

			loadImage("/bg2.png");

			this.background = loadImage("/bg.png");

			this.masterFlag = loadImage("/flagmaster.png");

			this.banto = Image.createImage(getClass().getResourceAsStream("/banto.png"));
			this.cho = Image.createImage(getClass().getResourceAsStream("/ghe.png"));

			this.loading = Image.createImage(getClass().getResourceAsStream("/loading.png"));
			this.onl = Image.createImage(getClass().getResourceAsStream("/online.png"));
			this.offl = Image.createImage(getClass().getResourceAsStream("/offline.png"));
			this.border1 = loadImage("/border1.png");
			this.border2 = loadImage("/border2.png");
			this.chogiua = loadImage("/phom.png");
			this.flag = loadImage("/chairMaster.png");

			this.leftCard = loadImage("/iconavatar.png");
			this.quizImage = loadImage("/ailatrieuphu/ailatrieuphu.png");

			this.keyboardIcon = Image.createImage(getClass().getResourceAsStream("/keyboard.png"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Screen size is read after the images; the layout formulas elsewhere use these cached
		// values rather than calling getWidth each time.
		screenWidth = getWidth();
		screenHeight = getHeight();

		this.mainMenuIndex = -1;
		this.betMenuIndex = -1;
		this.countMenuIndex = -1;
		this.betPredialogIndex = -1;
		this.kickMenuIndex = -1;
		this.menuItemCount = 0;
		this.friendMenuIndex = -1;
		this.inviteMenuIndex = -1;
		this.menuItems = new String[4];
	}

	/**
	 * Returns the decoded image, or null when createImage throws IOException; the stack trace is
	 * printed and the caller gets no other sign of failure.
	 */
	private Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(getClass().getResourceAsStream(path));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return img;
	}

	/**
	 * Builds 7 rows for the master (two extra items, used by handleFire cases 5 and 6) and 5 for
	 * others; the sound label depends on client.sound. moveUp, moveDown and pointerPressed
	 * hard-code these counts, so adding an item means changing them too. Rows stack upward from
	 * the soft-key bar: row k has its top at screenHeight - 20 - n * 20 + k * 20, so on a
	 * 320-pixel screen with n = 7 row 0 starts at 160 and row 6 ends at 300.
	 */
	private void drawMainMenu(Graphics g) {
		String as[];
		if (client.yourID == client.master) {
			if (client.sound == 0) {
				as = new String[] { "Rời bàn", "Thông tin", "Hộp thư & Bạn bè", "Kết bạn", "Tắt âm thanh", "Kick", "Cài đặt" };
			} else {
				as = new String[] { "Rời bàn", "Thông tin", "Hộp thư & Bạn bè", "Kết bạn", "Bật âm thanh", "Kick", "Cài đặt" };
			}
		} else {
			if (client.sound == 0) {
				as = new String[] { "Rời bàn", "Thông tin", "Hộp thư & Bạn bè", "Kết bạn", "Tắt âm thanh" };
			} else {
				as = new String[] { "Rời bàn", "Thông tin", "Hộp thư & Bạn bè", "Kết bạn", "Bật âm thanh" };
			}
		}
		int i = as.length;
		byte abyte0[] = new byte[20];
		for (int k = 0; k < i; k++) {
			int l_2;
			// The selected row uses imBar and font style 2; other rows use imBarr and style 3.
			// Anchor 20 is TOP | LEFT in MIDP Graphics.
			if (k == mainMenuIndex) {
				l_2 = 2;
				g.drawImage(imBar, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			} else {
				l_2 = 3;
				g.drawImage(imBarr, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			}
			BitmapFont.encode(as[k], abyte0);
			// Text is centred at x = 52, the middle of the 110-pixel-wide hit area that
			// pointerPressed tests for each row.
			BitmapFont.drawCentered(g, abyte0, 0, as[k].length(), (byte) 0, l_2, 52, screenHeight - 20 - i * 20 + k * 20);
		}
	}

	/**
	 * Two rows; handleFire treats row 0 as opening the bet dialog and row 1 as opening the
	 * player-count menu.
	 */
	private void drawSetupMenu(Graphics g) {
		String as[] = { "Đặt tiền cược", "Đặt số người" };
		int i = as.length;
		byte abyte0[] = new byte[20];
		for (int k = 0; k < i; k++) {
			int l_2;
			if (k == betMenuIndex) {
				l_2 = 2;
				g.drawImage(imBar, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			} else {
				l_2 = 3;
				g.drawImage(imBarr, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			}
			BitmapFont.encode(as[k], abyte0);
			BitmapFont.drawCentered(g, abyte0, 0, as[k].length(), (byte) 0, l_2, 52, screenHeight - 20 - i * 20 + k * 20);
		}
	}

	/**
	 * Three rows; row k makes handleFire send SU| with k + 2, so the rows mean 2, 3 and 4 players.
	 */
	private void drawPlayerCountMenu(Graphics g) {
		String as[] = { "2 người", "3 người", "4 người" };
		int i = as.length;
		byte abyte0[] = new byte[20];
		for (int k = 0; k < i; k++) {
			int l_2;
			if (k == countMenuIndex) {
				l_2 = 2;
				g.drawImage(imBar, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			} else {
				l_2 = 3;
				g.drawImage(imBarr, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			}
			BitmapFont.encode(as[k], abyte0);
			BitmapFont.drawCentered(g, abyte0, 0, as[k].length(), (byte) 0, l_2, 52, screenHeight - 20 - i * 20 + k * 20);
		}
	}

	/**
	 * Lists the names handleFire put in menuItems for the kick choice; with no names nothing is
	 * drawn.
	 */
	private void drawKickMenu(Graphics g) {
		if (menuItemCount == 0) {
			return;
		}
		int i = menuItemCount;
		byte abyte0[] = new byte[20];
		for (int k = 0; k < i; k++) {
			int l_2;
			if (k == kickMenuIndex) {
				l_2 = 2;
				g.drawImage(imBar, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			} else {
				l_2 = 3;
				g.drawImage(imBarr, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			}
			BitmapFont.encode(menuItems[k], abyte0);
			BitmapFont.drawCentered(g, abyte0, 0, menuItems[k].length(), (byte) 0, l_2, 52, screenHeight - 20 - i * 20 + k * 20);
		}
	}

	/**
	 * Lists the other seated players handleFire collected for the invite choice.
	 */
	private void drawInviteMenu(Graphics g) {
		if (menuItemCount == 0) {
			return;
		}
		int i = menuItemCount;
		byte abyte0[] = new byte[20];
		for (int k = 0; k < i; k++) {
			int l_2;
			if (k == inviteMenuIndex) {
				l_2 = 2;
				g.drawImage(imBar, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			} else {
				l_2 = 3;
				g.drawImage(imBarr, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			}
			BitmapFont.encode(menuItems[k], abyte0);
			BitmapFont.drawCentered(g, abyte0, 0, menuItems[k].length(), (byte) 0, l_2, 52, screenHeight - 20 - i * 20 + k * 20);
		}
	}

	/**
	 * Lists every seated player, the current one included, for the info request; handleFire case 1
	 * opens it.
	 */
	private void drawFriendMenu(Graphics g) {
		int i = menuItemCount;
		byte abyte0[] = new byte[20];
		for (int k = 0; k < i; k++) {
			int l_2;
			if (k == friendMenuIndex) {
				l_2 = 2;
				g.drawImage(imBar, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			} else {
				l_2 = 3;
				g.drawImage(imBarr, 0, screenHeight - 20 - i * 20 + k * 20, 20);
			}
			BitmapFont.encode(menuItems[k], abyte0);
			BitmapFont.drawCentered(g, abyte0, 0, menuItems[k].length(), (byte) 0, l_2, 52, screenHeight - 20 - i * 20 + k * 20);
		}
	}

	/**
	 * Seats map to fixed corners of the table: 0 top-left, 1 top-right, 2 bottom-left, 3
	 * bottom-right. Only the first 4 seats are drawn, and a name of length 0 or 1 counts as an
	 * empty seat.
	 */
	private void drawPlayerNames(Graphics g) {
		byte abyte0[] = new byte[20];
		for (int k = 0; k < 4; k++) {
			if (client.listUser[k].length() > 1) {
				String s_2 = client.listUser[k];
				BitmapFont.encode(s_2, abyte0);
				int x, y;
				switch (k) {
					case 0:
						// x is the centre of the seat column: half the table width plus half the
						// seat width plus a 2-pixel gap from the screen centre.
						x = screenWidth / 2 - banto.getWidth() / 2 - cho.getWidth() / 2 - 2;
						y = screenHeight / 2 - banto.getHeight() / 2 - 17 + 2;
						BitmapFont.drawCentered(g, abyte0, 0, s_2.length(), (byte) 0, 2, x, y);
						break;

					case 1:
						x = screenWidth / 2 + banto.getWidth() / 2 + cho.getWidth() / 2 + 2;
						y = screenHeight / 2 - banto.getHeight() / 2 - 17 + 2;
						BitmapFont.drawCentered(g, abyte0, 0, s_2.length(), (byte) 0, 2, x, y);
						break;

					case 2:
						x = screenWidth / 2 - banto.getWidth() / 2 - cho.getWidth() / 2 - 2;
						y = screenHeight / 2 + banto.getHeight() / 2 - 17 + 2;
						BitmapFont.drawCentered(g, abyte0, 0, s_2.length(), (byte) 0, 2, x, y);
						break;

					case 3:
						x = screenWidth / 2 + banto.getWidth() / 2 + cho.getWidth() / 2 + 2;
						y = screenHeight / 2 + banto.getHeight() / 2 - 17 + 2;
						BitmapFont.drawCentered(g, abyte0, 0, s_2.length(), (byte) 0, 2, x, y);
						break;
				}
			}
		}
	}

	/**
	 * Sprite sheets hold 14 equal frames side by side, and j picks frame 12 during ticks 0 to 3 of
	 * every 8 and frame 13 during ticks 4 to 7, so the figure alternates between the two frames
	 * every 200 ms.
	 */
	private void drawPlayer(Graphics g, int index, int x, int y) {
		int j = 12 + (frameCounter % 8) / 4;

		// Sex 0 uses the boy sheets and any other value the girl sheets; clothes are drawn first
		// and hair second at the same spot so the hair lies on top.
		if (client.sex[index] == 0) {
			g.drawRegion(client.boyclothesImage[client.clothes[index]], j * client.boyclothesImage[client.clothes[index]].getWidth() / 14, 0,
					client.boyclothesImage[client.clothes[index]].getWidth() / 14, client.boyclothesImage[client.clothes[index]].getHeight(), 0, x + 1, y + 8, 20);
			g.drawRegion(client.boyhairImage[client.hair[index]], j * client.boyhairImage[client.hair[index]].getWidth() / 14, 0, client.boyhairImage[client.hair[index]].getWidth() / 14,
					client.boyhairImage[client.hair[index]].getHeight(), 0, x + 1, y + 8, 20);
		} else {
			g.drawRegion(client.girlclothesImage[client.clothes[index]], j * client.girlclothesImage[client.clothes[index]].getWidth() / 14, 0,
					client.girlclothesImage[client.clothes[index]].getWidth() / 14, client.girlclothesImage[client.clothes[index]].getHeight(), 0, x + 1, y + 8, 20);
			g.drawRegion(client.girlhairImage[client.hair[index]], j * client.girlhairImage[client.hair[index]].getWidth() / 14, 0, client.girlhairImage[client.hair[index]].getWidth() / 14,
					client.girlhairImage[client.hair[index]].getHeight(), 0, x + 1, y + 8, 20);
		}

		// Other seats show the money held in checkdata, while the player's own seat shows
		// client.money, the local balance that handleFire also checks bets against.
		String s = "" + this.client.checkdata.userMoney[index];
		if (index == this.client.yourID) {
			s = "" + this.client.money;
		}
		byte[] abyte0 = new byte[s.length()];
		BitmapFont.encode(s, abyte0);
		BitmapFont.drawCentered(g, abyte0, 0, s.length(), (byte) 0, 3, (x + 13), (y + 40 - 5));
	}

	/**
	 * Places each occupied seat's avatar beside its chair; seats on the left sit 4 pixels further
	 * out than those on the right.
	 */
	private void drawAvatars(Graphics g) {
		for (int i = 0; i < 4; i++) {
			if (client.listUser[i].length() > 1) {
				switch (i) {
					case 0:
						drawPlayer(g, i, screenWidth / 2 - banto.getWidth() / 2 - cho.getWidth() / 2 - 11 - 4, screenHeight / 2 - banto.getHeight() / 2 - 13);
						break;

					case 1:
						drawPlayer(g, i, screenWidth / 2 + banto.getWidth() / 2 + cho.getWidth() / 2 - 11, screenHeight / 2 - banto.getHeight() / 2 - 13);
						break;

					case 2:
						drawPlayer(g, i, screenWidth / 2 - banto.getWidth() / 2 - cho.getWidth() / 2 - 11 - 4, screenHeight / 2 + banto.getHeight() / 2 - 13);
						break;

					case 3:
						drawPlayer(g, i, screenWidth / 2 + banto.getWidth() / 2 + cho.getWidth() / 2 - 11, screenHeight / 2 + banto.getHeight() / 2 - 13);
						break;
				}

				// experience icon next to each seat
				switch (i) {
					case 0:
						g.drawRegion(this.leftCard, this.leftCard.getWidth() / 2, client.userExper[i] * (this.leftCard.getHeight() / 6), this.leftCard.getWidth() / 2, this.leftCard.getHeight() / 6,
								0, screenWidth / 2 - banto.getWidth() / 2 - cho.getWidth() / 2 - 11 - 6, screenHeight / 2 - banto.getHeight() / 2 - 33, 20);
						break;

					case 1:
						g.drawRegion(this.leftCard, this.leftCard.getWidth() / 2, client.userExper[i] * (this.leftCard.getHeight() / 6), this.leftCard.getWidth() / 2, this.leftCard.getHeight() / 6,
								0, screenWidth / 2 + banto.getWidth() / 2, screenHeight / 2 - banto.getHeight() / 2 - 33, 20);
						break;

					case 2:
						g.drawRegion(this.leftCard, this.leftCard.getWidth() / 2, client.userExper[i] * (this.leftCard.getHeight() / 6), this.leftCard.getWidth() / 2, this.leftCard.getHeight() / 6,
								0, screenWidth / 2 - banto.getWidth() / 2 - cho.getWidth() / 2 - 11 - 6, screenHeight / 2 + banto.getHeight() / 2 - 33, 20);
						break;

					case 3:
						g.drawRegion(this.leftCard, this.leftCard.getWidth() / 2, client.userExper[i] * (this.leftCard.getHeight() / 6), this.leftCard.getWidth() / 2, this.leftCard.getHeight() / 6,
								0, screenWidth / 2 + banto.getWidth() / 2, screenHeight / 2 + banto.getHeight() / 2 - 33, 20);
						break;
				}
			}
		}
	}

	/**
	 * The master's seat always shows the animated flag plus masterFlag; any other seat shows the
	 * flag only while its ready state is above 0. The flag frame is frameCounter % 12 / 3, giving
	 * frames 0 to 3 that change every 3 ticks.
	 */
	private void drawMasterMarks(Graphics m) {
		for (int i = 0; i < 4; i++) {
			if (client.listUser[i].length() > 1) {
				switch (i) {
					case 0:
						if (i == client.master) {
							m.drawRegion(flag, (frameCounter % 12 / 3) * flag.getWidth() / 4, 0, flag.getWidth() / 4, flag.getHeight(), 0, screenWidth / 2 - banto.getWidth() / 2
									- flag.getWidth() / 4 + 2, screenHeight / 2 - banto.getHeight() / 2 - 4, 20);
							m.drawRegion(masterFlag, (frameCounter % 4) * masterFlag.getWidth() / 4, 0, masterFlag.getWidth() / 4, masterFlag.getHeight(), 0, screenWidth / 2 - banto.getWidth() / 2 - 60,
									screenHeight / 2 - banto.getHeight() / 2, 20);
						} else {
							if (readyStates[i] > 0) {
								m.drawRegion(flag, (frameCounter % 12 / 3) * flag.getWidth() / 4, 0, flag.getWidth() / 4, flag.getHeight(), 0, screenWidth / 2 - banto.getWidth() / 2 - flag.getWidth() / 4
										+ 2, screenHeight / 2 - banto.getHeight() / 2 - 4, 20);
							}
						}
						break;

					case 1:
						if (i == client.master) {
							m.drawRegion(flag, (frameCounter % 12 / 3) * flag.getWidth() / 4, 0, flag.getWidth() / 4, flag.getHeight(), 0, screenWidth / 2 + banto.getWidth() / 2 - 2, screenHeight / 2 - banto.getHeight()
									/ 2 - 4, 20);
							m.drawRegion(masterFlag, (frameCounter % 4) * masterFlag.getWidth() / 4, 0, masterFlag.getWidth() / 4, masterFlag.getHeight(), 0, (screenWidth / 2 + banto.getWidth() / 2 + 30),
									(screenHeight / 2 - banto.getHeight() / 2), 20);
						} else {
							if (readyStates[i] > 0) {
								m.drawRegion(flag, (frameCounter % 12 / 3) * flag.getWidth() / 4, 0, flag.getWidth() / 4, flag.getHeight(), 0, screenWidth / 2 + banto.getWidth() / 2 - 2, screenHeight / 2
										- banto.getHeight() / 2 - 4, 20);
							}
						}
						break;

					case 2:
						if (i == client.master) {
							m.drawRegion(flag, (frameCounter % 12 / 3) * flag.getWidth() / 4, 0, flag.getWidth() / 4, flag.getHeight(), 0, screenWidth / 2 - banto.getWidth() / 2 - flag.getWidth() / 4
									+ 2, screenHeight / 2 + banto.getHeight() / 2 - 4, 20);
							m.drawRegion(masterFlag, (frameCounter % 4) * masterFlag.getWidth() / 4, 0, masterFlag.getWidth() / 4, masterFlag.getHeight(), 0, screenWidth / 2 - banto.getWidth() / 2 - 60,
									screenHeight / 2 + banto.getHeight() / 2, 20);
						} else {
							if (readyStates[i] > 0) {
								m.drawRegion(flag, (frameCounter % 12 / 3) * flag.getWidth() / 4, 0, flag.getWidth() / 4, flag.getHeight(), 0, screenWidth / 2 - banto.getWidth() / 2 - flag.getWidth() / 4
										+ 2, screenHeight / 2 + banto.getHeight() / 2 - 4, 20);
							}
						}
						break;

					case 3:
						if (i == client.master) {
							m.drawRegion(flag, (frameCounter % 12 / 3) * flag.getWidth() / 4, 0, flag.getWidth() / 4, flag.getHeight(), 0, screenWidth / 2 + banto.getWidth() / 2 - 2, screenHeight / 2 + banto.getHeight()
									/ 2 - 4, 20);
							m.drawRegion(masterFlag, (frameCounter % 4) * masterFlag.getWidth() / 4, 0, masterFlag.getWidth() / 4, masterFlag.getHeight(), 0, (screenWidth / 2 + banto.getWidth() / 2 + 30),
									(screenHeight / 2 + banto.getHeight() / 2), 20);
						} else {
							if (readyStates[i] > 0) {
								m.drawRegion(flag, (frameCounter % 12 / 3) * flag.getWidth() / 4, 0, flag.getWidth() / 4, flag.getHeight(), 0, screenWidth / 2 + banto.getWidth() / 2 - 2, screenHeight / 2
										+ banto.getHeight() / 2 - 4, 20);
							}
						}
						break;
				}
			}
		}
	}

	/**
	 * Draws one white bubble with a tail above each seat that has text. Width is 8 pixels per
	 * character for text under 15 characters, never below 30, else 100; for example "hello" gives
	 * 40.
	 */
	private void drawChatBubbles(Graphics g) {
		for (int i = 0; i < 4; ++i) {
			if (chatMessages[i].length() <= 0) {
				continue;
			}

			// First height estimate assumes 10 characters per line; it only feeds the vertical
			// position j2, because the real height is recomputed after the wrap count below.
			int l_2 = ((chatMessages[i].length() - 1) / 10 + 1) * 15 + 10;

			int k = 100;

			String s = chatMessages[i];

			if (s.length() < 15) {
				k = s.length() << 3;
			}
			if (k < 30) {
				k = 30;
			}
			int k2 = 0;
			String s2 = "";
			byte abyte0[] = new byte[30];

			int i2 = 0;
			int j2 = 0;

			switch (i) {
				case 0:
					i2 = screenWidth / 2 - banto.getWidth() / 2 - cho.getWidth() / 2;
					j2 = screenHeight / 2 - banto.getHeight() / 2 - 30 - l_2;
					break;

				case 1:
					i2 = screenWidth / 2 + banto.getWidth() / 2 + cho.getWidth() / 2;
					j2 = screenHeight / 2 - banto.getHeight() / 2 - 30 - l_2;
					break;

				case 2:
					i2 = screenWidth / 2 - banto.getWidth() / 2 - cho.getWidth() / 2;
					j2 = screenHeight / 2 + banto.getHeight() / 2 - 30 - l_2;
					break;

				case 3:
					i2 = screenWidth / 2 + banto.getWidth() / 2 + cho.getWidth() / 2;
					j2 = screenHeight / 2 + banto.getHeight() / 2 - 30 - l_2;
					break;
			}
			// count the wrapped lines first to size the bubble
			String s_4 = s;
			while (s_4.length() > 0) {
				if (s_4.length() > 15) {
					boolean flag = false;
					for (int j1 = 15; j1 > 5; j1--) {
						if (s_4.charAt(j1) == ' ') {
							s_4 = s_4.substring(j1 + 1);
							flag = true;
							break;
						}
					}
					if (!flag) {
						s_4 = s_4.substring(15);
					}
				} else {
					s2 = s;
					s_4 = "";
				}
				k2++;
			}
			l_2 = k2 * 15 + 10;
			// Moves the bubble 20 pixels down from the position computed from the first estimate.
			j2 += 20;
			g.setColor(0x00FFFFFF);
			g.fillRoundRect(i2 - k / 2, j2, k, l_2, 20, 20);
			g.setColor(0x00000000);
			g.drawRoundRect(i2 - k / 2, j2, k, l_2, 20, 20);

			// The tail hangs below the bubble's bottom edge near the seat's x, pointing down and
			// to the left.
			g.setColor(0x00FFFFFF);
			g.fillTriangle(i2 - 3, j2 + l_2, i2 + 7, j2 + l_2, i2 - 5, j2 + l_2 + 7);

			g.setColor(0x00000000);
			g.drawLine(i2 - 3, j2 + l_2, i2 - 5, j2 + l_2 + 7);
			g.drawLine(i2 + 7, j2 + l_2, i2 - 5, j2 + l_2 + 7);

			int k1 = 0;
			// Repeats the wrap from the counting loop, so the number of lines drawn equals the
			// count used for the height.
			while (s.length() > 0) {
				if (s.length() > 15) {
					boolean flag1 = false;
					for (int l2 = 15; l2 > 5; l2--) {
						if (s.charAt(l2) == ' ') {
							s2 = s.substring(0, l2);
							s = s.substring(l2 + 1);
							flag1 = true;
							break;
						}
					}
					if (!flag1) {
						s2 = s.substring(0, 15);
						s = s.substring(15);
					}
				} else {
					s2 = s;
					s = "";
				}
				BitmapFont.encode(s2, abyte0);
				BitmapFont.drawCentered(g, abyte0, 0, s2.length(), (byte) 0, 10, i2, j2 + k1 * 15 + 1);
				k1++;
			}
		}
	}

	/**
	 * Sets the clip to the dialog area and draws a tab strip plus either the friend list (tab 0)
	 * or one conversation (tab n shows userSend[n - 1]).
	 */
	private void drawFriendsDialog(Graphics g) {
		g.setClip(20, 20, screenWidth - 40, screenHeight - 40);

		g.setColor(0x00710909);
		g.fillRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15, 15);
		g.setColor(0x00000000);
		g.drawRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15, 15);
		g.setColor(0x008a0303);
		g.fillRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15, 15);
		g.setColor(0x008a0303);
		g.drawRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15, 15);
		g.setColor(0x00e1eca7);
		g.fillRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15, 15);
		g.setColor(0x00000000);
		g.drawRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15, 15);

		byte[] abyte0 = new byte[50];
		int j;
		// The loop runs to j <= sumUserSend because tab 0 is the friend list and the conversation
		// tabs follow it; labels are cut to 5 characters to fit the 40-pixel tabs.
		for (j = userScrollOffset; j < userScrollOffset + this.userVisibleItems && j <= this.client.sumUserSend; j++) {
			if (currentTab == j) {
				g.setColor(0x00fdfbb8);
				g.fillRoundRect(30 + (j - userScrollOffset) * 40, 38, 40, 17, 7, 7);
				g.setColor(0x00000000);
				g.drawRoundRect(30 + (j - userScrollOffset) * 40, 38, 40, 17, 7, 7);
				g.setColor(0x00fdfbb8);
				g.fillRect(30 + (j - userScrollOffset) * 40 + 1, 38 + 8, 38, 10);
			} else {
				g.setColor(0x00bac446);
				g.fillRoundRect(30 + (j - userScrollOffset) * 40, 38, 40, 17, 7, 7);
				g.setColor(0x00000000);
				g.drawRoundRect(30 + (j - userScrollOffset) * 40, 38, 40, 17, 7, 7);
			}

			String s;
			if (j == 0) {
				s = "Bạn..";
			} else {
				s = client.userSend[j - 1];
			}
			if (s.length() > 5) {
				s = s.substring(0, 5);
			}
			byte[] abyte2 = new byte[s.length()];
			BitmapFont.encode(s, abyte2);
			BitmapFont.drawCentered(g, abyte2, 0, s.length(), (byte) 0, 7, 30 + (j - userScrollOffset) * 40 + 20, 38);
		}

		if (this.currentTab == 0) {
			for (j = this.listScrollOffset; j < this.listScrollOffset + this.listVisibleItems && j < this.client.sumFriends; j++) {
				if (j == this.selectedFriendListItem) {
					g.setColor(0x008a0303);
					g.fillRect(31, 60 + (j - listScrollOffset) * 20, screenWidth - 62, 16);
				}
				String s2 = this.client.listFriends[j];

				byte b1[] = new byte[20];
				BitmapFont.encode(s2, b1);
				int c3;
				// A friend whose isplayFriend entry is 1 is drawn in style 2 with the online icon,
				// any other value in style 4 with the offline icon.
				if (this.client.isplayFriend[j] == 1) {
					c3 = 2;
				} else {
					c3 = 4;
				}
				BitmapFont.drawLeft(g, b1, 0, s2.length(), (byte) 0, c3, 60, 55 + (j - listScrollOffset) * 20 + 6);

				if (c3 == 2) {
					g.drawImage(this.onl, 35, 55 + (j - listScrollOffset) * 20 + 9, 20);
				} else {
					g.drawImage(this.offl, 35, 55 + (j - listScrollOffset) * 20 + 9, 20);
				}
			}
		}

		if (this.currentTab == 0) {
			return;
		}
		// The offset is recomputed on every paint so the newest messages stay in view, which
		// overrides any change made by moveUp or moveDown. With 20 messages and 14 visible lines
		// it is 6, showing messages 6 to 19; with fewer messages than lines it is 0.
		this.messageScrollOffset[currentTab - 1] = client.sumMessage[currentTab - 1] - messageVisibleItems;

		if (this.messageScrollOffset[currentTab - 1] < 0) {
			this.messageScrollOffset[currentTab - 1] = 0;
		}
		for (j = this.messageScrollOffset[currentTab - 1]; j < this.messageScrollOffset[currentTab - 1] + this.messageVisibleItems; j++) {
			if (j >= client.sumMessage[currentTab - 1]) {
				break;
			}
			String s_4 = client.message[currentTab - 1][j];

			int c;

			// messages starting with '|' were sent by this player
			if (s_4.charAt(0) != '|') {
				// A message without the '|' prefix is drawn in style 7, the player's own in style
				// 6 with the prefix removed.
				c = 7;
			} else {
				c = 6;
				s_4 = s_4.substring(1);
			}
			String s_5 = s_4;
			BitmapFont.encode(s_4, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, s_5.length(), (byte) 0, c, 35, 55 + (j - messageScrollOffset[currentTab - 1]) * 15);
		}
	}

	/**
	 * The selected request is marked by a 30-pixel band at 55 + requestIndex * 30, while text
	 * lines advance 15 pixels each and y keeps counting across all requests.
	 */
	private void drawFriendRequests(Graphics g) {
		g.setColor(0x00790701);
		g.fillRoundRect(30, 30, screenWidth - 60, screenHeight - 60, 20, 20);
		g.setColor(0x00fdce40);
		g.drawRoundRect(30, 30, screenWidth - 60, screenHeight - 60, 20, 20);
		String s = "Yêu cầu kết bạn";

		byte abyte0[] = new byte[50];
		BitmapFont.encode(s, abyte0);
		BitmapFont.drawCentered(g, abyte0, 0, s.length(), (byte) 0, 2, screenWidth / 2, 35);
		g.setColor(0x0000ffff);
		g.drawLine(30, 50, screenWidth - 35, 50);
		g.setColor(0x00b0635f);
		g.fillRect(31, 55 + requestIndex * 30, screenWidth - 61, 30);
		int y = 0;

		for (int j = 0; j < this.client.sumFriendRequest; j++) {
			String s_6 = "Bạn '" + this.client.friendRequest[j] + "' muốn gửi yêu cầu kết bạn tới bạn!";
			// The buffer is sized to the full sentence once and reused as the remaining text
			// shrinks, so it is always long enough.
			abyte0 = new byte[s_6.length()];

			// word-wrap the request text to the dialog width
			while (s_6.length() > 0) {
				BitmapFont.encode(s_6, abyte0);
				int i3 = 0;
				// Adds character widths until a space falls past screenWidth - 80, any character
				// falls past screenWidth - 65, or the text ends. On a 240-pixel screen those
				// limits are 160 and 175. A break keeps the character at i_1 as the start of the
				// next line.
				for (int i_1 = 0; i_1 < s_6.length(); i_1++) {
					i3 += BitmapFont.charWidth(abyte0[i_1], (byte) 0);
					if (((s_6.charAt(i_1) == ' ') && (i3 > screenWidth - 60 - 20)) || (i3 > screenWidth - 60 - 5) || (i_1 == s_6.length() - 1)) {
						if (i3 > screenWidth - 60 - 20) {
							String s2 = s_6.substring(0, i_1);
							s_6 = s_6.substring(i_1);
							BitmapFont.encode(s2, abyte0);
							BitmapFont.drawLeft(g, abyte0, 0, s2.length(), (byte) 0, 8, 35, 55 + y * 15);
							y++;
							if (i_1 == s_6.length() - 1) {
								s_6 = "";
							}
							break;
						}
						if (i_1 == s_6.length() - 1) {
							BitmapFont.encode(s_6, abyte0);
							BitmapFont.drawLeft(g, abyte0, 0, s_6.length(), (byte) 0, 8, 35, 55 + y * 15);
							y++;
							s_6 = "";
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the decorative border: a centre piece and game title at the top, edge pieces tiled
	 * every 25 pixels to both sides, and mirrored or rotated corners. Transform values 1, 2 and 3
	 * are the MIDP Sprite constants TRANS_MIRROR_ROT180, TRANS_MIRROR and TRANS_ROT180, and
	 * anchors 24, 36 and 40 are TOP | RIGHT, BOTTOM | LEFT and BOTTOM | RIGHT.
	 */
	private void drawFrame(Graphics g) {
		g.drawImage(this.border2, screenWidth / 2 - this.border2.getWidth() / 2, 0, 20);

		// chon ten game
		if (client.IDgame == 0) {
			// The title region depends on client.IDgame: one region of chogiua for 0, another for
			// 2 and 4, and the separate quiz image for 3; other values draw no title.
			g.drawRegion(this.chogiua, 0, 0, 28, 11, 0, screenWidth / 2 - 14, 0, 20);
		}
		if (client.IDgame == 2 || client.IDgame == 4) {
			g.drawRegion(this.chogiua, 28, 0, 45, 11, 0, screenWidth / 2 - 22, 0, 20);
		}
		if (client.IDgame == 3) {
			g.drawImage(this.quizImage, screenWidth / 2 - this.quizImage.getWidth() / 2, 0, 20);
		}

		// Each piece is drawn at i_1 - 25, so the tiling covers everything left of the centre
		// piece down to x = 0.
		for (int i_1 = screenWidth / 2 - this.border2.getWidth() / 2; i_1 > 0; i_1 -= 25) {
			g.drawRegion(this.border1, 155, 0, 25, 8, 0, i_1 - 25, 0, 20);
		}
		for (int i_1 = screenWidth / 2 + this.border2.getWidth() / 2; i_1 < screenWidth; i_1 += 25) {
			g.drawRegion(this.border1, 155, 0, 25, 8, 0, i_1, 0, 20);
		}
		g.drawRegion(this.border1, 0, 0, 20, 30, 0, 0, 0, 20);
		g.drawRegion(this.border1, 0, 0, 20, 30, 2, screenWidth, 0, 24);

		g.drawRegion(this.border1, 227, 0, 62, 8, 0, screenWidth / 2 - 31, screenHeight, 36);
		for (int i_1 = screenWidth / 2 - 31; i_1 > 0; i_1 -= 25) {
			g.drawRegion(this.border1, 155, 0, 25, 8, 0, i_1 - 25, screenHeight, 36);
		}
		for (int i_1 = screenWidth / 2 + 31; i_1 < screenWidth; i_1 += 25) {
			g.drawRegion(this.border1, 155, 0, 25, 8, 0, i_1, screenHeight, 36);
		}
		g.drawRegion(this.border1, 0, 0, 20, 30, 1, 0, screenHeight, 36);
		g.drawRegion(this.border1, 0, 0, 20, 30, 3, screenWidth, screenHeight, 40);
		// Side strips are 3 x 8 pieces stacked every 8 pixels between the 30-pixel corners; the
		// extra pieces at screenHeight - 30 close the gap left by the loop.
		for (int i_1 = 30; i_1 + 8 < screenHeight - 30; i_1 += 8) {
			g.drawRegion(this.border1, 300, 0, 3, 8, 0, 0, i_1, 20);

			g.drawRegion(this.border1, 300, 0, 3, 8, 0, screenWidth, i_1, 24);
		}
		g.drawRegion(this.border1, 300, 0, 3, 8, 0, 0, screenHeight - 30, 36);
		g.drawRegion(this.border1, 300, 0, 3, 8, 0, screenWidth, screenHeight - 30, 40);

		g.drawRegion(this.border1, 181, 0, 44, 21, 0, 0, screenHeight, 36);
		g.drawRegion(this.border1, 181, 0, 44, 21, 2, screenWidth, screenHeight, 40);

		g.drawRegion(this.border1, 46, 0, 108, 14, 1, screenWidth / 2 - 54, screenHeight - 8, 36);
	}

	/**
	 * Draws a 4 x 3 grid of 60 x 30 buttons spanning 240 pixels centred on the screen; the digit
	 * label sits at the top of each button and the letters 10 pixels lower. The grid formula must
	 * match the hit test in pointerPressed.
	 */
	private void drawKeypad(Graphics g) {
		int k;
		for (int j = 0; j < 3; j++) {
			for (k = 0; k < 4; k++) {
				g.setColor(0x00480d11);
				g.fillRoundRect(screenWidth / 2 - 120 + k * 60, this.screenHeight - this.kH - 90 + j * 30, 60, 30, 10, 10);
				g.setColor(0x00000000);
				g.drawRoundRect(screenWidth / 2 - 120 + k * 60, this.screenHeight - this.kH - 90 + j * 30, 60, 30, 10, 10);
				BitmapFont.encode(this.letterButtons[(j << 2) + k], this.encrypted);
				BitmapFont.drawCentered(g, this.encrypted, 0, this.letterButtons[(j << 2) + k].length(), (byte) 0, 9, screenWidth / 2 - 120 + k * 60 + 30, this.screenHeight - this.kH - 90 + j * 30 + 15);
				BitmapFont.encode(this.digitButtons[(j << 2) + k], this.encrypted);
				BitmapFont.drawCentered(g, this.encrypted, 0, this.digitButtons[(j << 2) + k].length(), (byte) 0, 2, screenWidth / 2 - 120 + k * 60 + 30, this.screenHeight - this.kH - 90 + j * 30 + 5);
			}
		}
	}

	/**
	 * Paints back to front, so later layers cover earlier ones: background, table and seats,
	 * avatars, flags, names, bubbles and border, soft-key labels, menus, dialogs, keypad, busy
	 * box, notice and ticker. Soft-key labels follow the same priority chain as the key handlers,
	 * so a label always names what the key will do.
	 */
	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Ve gach bong
		for (int i_0 = iconbar.getWidth(); i_0 < screenWidth; i_0 += background.getWidth()) {
			for (int i_1 = iconbar.getHeight(); i_1 < screenHeight; i_1 += background.getHeight()) {
				g.drawImage(background, i_0, i_1, 20);
			}
		}

		// ve icon bar
		for (int i = 0; i < screenHeight; i += this.iconbar.getHeight()) {
			g.drawImage(this.iconbar, 0, i, 20);
			g.drawImage(this.iconbar, screenWidth, i, 24);
		}
		for (int i = 0; i < screenWidth; i += this.iconbar.getWidth()) {
			g.drawImage(this.iconbar, i, 0, 20);
			g.drawImage(this.iconbar, i, screenHeight, 36);
		}

		// Ve ban to
		g.drawImage(this.banto, screenWidth / 2 - this.banto.getWidth() / 2, screenHeight / 2 - this.banto.getHeight() / 2 + 10, 20);

		String s3 = "M: " + this.client.moneySetup;
		byte abyte1[] = new byte[20];
		BitmapFont.encode(s3, abyte1);
		BitmapFont.drawCentered(g, abyte1, 0, s3.length(), (byte) 0, 2, screenWidth / 2, screenHeight / 2 + 5);

		// Server and room numbers are stored from 0 and shown from 1.
		s3 = "P: " + (this.client.server + 1) + "   B: " + (this.client.room + 1);
		BitmapFont.encode(s3, abyte1);
		BitmapFont.drawCentered(g, abyte1, 0, s3.length(), (byte) 0, 2, screenWidth / 2, screenHeight / 2 - 20 + 5);

		// Ve ghe
		for (int j = 0; j < 4; j++) {
			g.setColor(0x00225486);
			switch (j) {
				case 0:
					g.drawRegion(cho, 0, 0, cho.getWidth(), cho.getHeight(), 0, screenWidth / 2 - banto.getWidth() / 2 - cho.getWidth() - 2, screenHeight / 2 - banto.getHeight() / 2, 20);
					break;

				case 1:
					g.drawRegion(cho, 0, 0, cho.getWidth(), cho.getHeight(), 0, screenWidth / 2 + banto.getWidth() / 2 + 2, screenHeight / 2 - banto.getHeight() / 2, 20);
					break;

				case 2:
					g.drawRegion(cho, 0, 0, cho.getWidth(), cho.getHeight(), 0, screenWidth / 2 - banto.getWidth() / 2 - cho.getWidth() - 2, screenHeight / 2 + banto.getHeight() / 2, 20);
					break;

				default:
					g.drawRegion(cho, 0, 0, cho.getWidth(), cho.getHeight(), 0, screenWidth / 2 + banto.getWidth() / 2 + 2, screenHeight / 2 + banto.getHeight() / 2, 20);
					break;
			}
		}
		this.drawAvatars(g);
		this.drawMasterMarks(g);
		this.drawPlayerNames(g);
		this.drawChatBubbles(g);
		this.drawFrame(g);

		String s_9 = null;
		byte abyte0[] = new byte[20];
		// Friend requests: left declines, centre accepts, right closes, matching handleLeftKey,
		// handleFire and handleRightKey.
		if (this.requestsListOpen) {
			s_9 = "Đóng";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth - 25, screenHeight - 20);
			s_9 = "Đồng ý";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawCentered(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth / 2, screenHeight - 20);
			s_9 = "Từ chối";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, 5, screenHeight - 20);
		} else if (this.messagePrompt) {
			s_9 = "Xóa";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth - 25, screenHeight - 20);
			s_9 = "Gửi";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawCentered(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth / 2, screenHeight - 20);
			s_9 = "Đóng";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, 5, screenHeight - 20);
		} else if (this.chatInput.length() > 0 && !this.friendsOpen) {
			s_9 = "Xóa";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth - 25, screenHeight - 20);
			s_9 = "Gửi";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawCentered(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth / 2, screenHeight - 20);
			s_9 = "Bỏ qua";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, 5, screenHeight - 20);
		} else if (this.infoOpen || this.friendsOpen) {
			if (this.friendsOpen) {
				s_9 = "Nhắn tin";
				BitmapFont.encode(s_9, abyte0);
				BitmapFont.drawCentered(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth / 2, screenHeight - 20);
				s_9 = "Cập nhật";
				BitmapFont.encode(s_9, abyte0);
				BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, 5, screenHeight - 20);
			}
			s_9 = "Đóng";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth - 30, screenHeight - 20);
		} else {
			s_9 = "Menu";
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, 5, screenHeight - 20);
			// When any menu or the bet dialog is open the right key closes it; in the bet dialog
			// it deletes a digit first while any are typed.
			if ((this.mainMenuIndex >= 0) || (this.betMenuIndex >= 0) || (this.countMenuIndex >= 0) || (this.betPredialogIndex >= 0) || (this.kickMenuIndex >= 0) || (this.friendMenuIndex >= 0)
					|| (this.inviteMenuIndex >= 0)) {
				if (this.betPredialogIndex >= 0) {
					if (this.betAmount.length() > 0) {
						s_9 = "Xóa";
						BitmapFont.encode(s_9, abyte0);
						BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth - 25, screenHeight - 20);
					} else {
						s_9 = "Đóng";
						BitmapFont.encode(s_9, abyte0);
						BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth - 35, screenHeight - 20);
					}
					s_9 = "Đặt cược";
					BitmapFont.encode(s_9, abyte0);
					BitmapFont.drawCentered(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth / 2, screenHeight - 20);
				} else {
					s_9 = "Đóng";
					BitmapFont.encode(s_9, abyte0);
					BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth - 35, screenHeight - 20);
				}
			} else {
				// With no menu open the centre key starts the game for the master and toggles
				// readiness for others; the ready label shows only in ticks 4 to 7 of every 8, so
				// it blinks until the player is ready.
				if (this.client.yourID == this.client.master) {
					s_9 = "Bắt đầu";
					BitmapFont.encode(s_9, abyte0);
					BitmapFont.drawCentered(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth / 2, screenHeight - 20);
				} else {
					if (this.readyStates[this.client.yourID] == 0) {
						if (frameCounter % 8 >= 4) {
							s_9 = "Sẵn sàng";
							BitmapFont.encode(s_9, abyte0);
							BitmapFont.drawCentered(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth / 2, screenHeight - 20);
						}
					} else {
						s_9 = "Bỏ sẵn sàng";
						BitmapFont.encode(s_9, abyte0);
						BitmapFont.drawCentered(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth / 2, screenHeight - 20);
					}
				}
				s_9 = "Thoát";
				BitmapFont.encode(s_9, abyte0);
				BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 9, screenWidth - 35, screenHeight - 20);
			}
		}
		if (this.mainMenuIndex >= 0) {
			this.drawMainMenu(g);
		}
		if (this.betMenuIndex >= 0) {
			this.drawSetupMenu(g);
		}
		if (this.countMenuIndex >= 0) {
			this.drawPlayerCountMenu(g);
		}
		// The bet dialog is a small box above the soft keys with a white input field; the cursor
		// sits at the centre plus 3 pixels per digit, so "500" puts it 9 pixels right of centre.
		if (this.betPredialogIndex >= 0) {
			g.setColor(0x00790701);
			g.fillRoundRect(screenWidth / 2 - 50, screenHeight - 70, 100, 40, 10, 10);
			g.setColor(0x00fdce40);
			g.drawRoundRect(screenWidth / 2 - 50, screenHeight - 70, 100, 40, 10, 10);
			String s_10 = "Đặt tiền cược";
			byte abyte2[] = new byte[s_10.length()];
			BitmapFont.encode(s_10, abyte2);
			BitmapFont.drawCentered(g, abyte2, 0, s_10.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 68);

			g.setColor(0x00FFFFFF);
			g.fillRoundRect(screenWidth / 2 - 40, screenHeight - 53, 80, 17, 5, 5);
			g.setColor(0x00000000);
			g.drawRoundRect(screenWidth / 2 - 40, screenHeight - 53, 80, 17, 5, 5);
			BitmapFont.encode(this.betAmount, abyte2);
			BitmapFont.drawCentered(g, abyte2, 0, this.betAmount.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 52);

			if (frameCounter % 8 >= 4) {
				g.drawLine(screenWidth / 2 + this.betAmount.length() * 3, screenHeight - 50, screenWidth / 2 + this.betAmount.length() * 3, screenHeight - 50 + 12);
			}
		}
		if (this.kickMenuIndex >= 0) {
			this.drawKickMenu(g);
		}
		if (this.inviteMenuIndex >= 0) {
			this.drawInviteMenu(g);
		}
		// The chat line appears only when no dialog is open; its cursor sits at 10 +
		// chatInputWidth.
		if (this.chatInput.length() > 0 && !this.messagePrompt && !this.requestsListOpen && !this.infoOpen && !this.friendsOpen) {
			g.setColor(0x00310000);
			g.fillRoundRect(5, screenHeight - 40, screenWidth - 10, 15, 10, 10);
			g.setColor(0x00FFFFFF);
			g.drawRoundRect(5, screenHeight - 40, screenWidth - 10, 15, 10, 10);
			g.setColor(0x00FFFFFF);
			abyte0 = new byte[this.chatInput.length()];
			BitmapFont.encode(this.chatInput, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, this.chatInput.length(), (byte) 0, (char) 8, 10, screenHeight - 40);
			if (this.blinkCursor) {
				g.drawLine(10 + this.chatInputWidth, screenHeight - 40 + 2, 10 + this.chatInputWidth, screenHeight - 40 + 3 + 10);
			}
		}
		if (this.friendMenuIndex >= 0) {
			this.drawFriendMenu(g);
		}
		if (this.infoOpen) {
			g.setColor(0x00790701);
			g.fillRoundRect(30, screenHeight - 30 - 140, screenWidth - 60, 150, 20, 20);
			g.setColor(0x00fdce40);
			g.drawRoundRect(30, screenHeight - 30 - 140, screenWidth - 60, 150, 20, 20);
			String s_12 = "THÔNG TIN NGƯỜI CHƠI";
			byte abyte3[] = new byte[50];
			BitmapFont.encode(s_12, abyte3);
			BitmapFont.drawCentered(g, abyte3, 0, s_12.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 30 - 135);
			g.setColor(0x0000ffff);
			g.drawLine(30, screenHeight - 30 - 120, screenWidth - 35, screenHeight - 30 - 120);
			String s_13 = "Tên: " + this.infoTarget;
			byte abyte4[] = new byte[20];
			BitmapFont.encode(s_13, abyte4);
			BitmapFont.drawLeft(g, abyte4, 0, s_13.length(), (byte) 0, (char) 8, 45, screenHeight - 30 - 120 + 5);
			s_13 = "Cấp độ: " + this.client.level;
			BitmapFont.encode(s_13, abyte4);
			BitmapFont.drawLeft(g, abyte4, 0, s_13.length(), (byte) 0, (char) 8, 45, screenHeight - 30 - 120 + 20);
			s_13 = "Kinh nghiệm: " + this.client.experience;
			BitmapFont.encode(s_13, abyte4);
			BitmapFont.drawLeft(g, abyte4, 0, s_13.length(), (byte) 0, (char) 8, 45, screenHeight - 30 - 120 + 35);
			s_13 = "Tiền: " + this.client.moneyInfo + " G";
			BitmapFont.encode(s_13, abyte4);
			BitmapFont.drawLeft(g, abyte4, 0, s_13.length(), (byte) 0, (char) 8, 45, screenHeight - 30 - 120 + 50);
			s_13 = "Thắng: " + this.client.win;
			BitmapFont.encode(s_13, abyte4);
			BitmapFont.drawLeft(g, abyte4, 0, s_13.length(), (byte) 0, (char) 8, 45, screenHeight - 30 - 120 + 65);
			s_13 = "Thua: " + this.client.lose;
			BitmapFont.encode(s_13, abyte4);
			BitmapFont.drawLeft(g, abyte4, 0, s_13.length(), (byte) 0, (char) 8, 45, screenHeight - 30 - 120 + 80);
			s_13 = "Bỏ cuộc: " + this.client.exit;
			BitmapFont.encode(s_13, abyte4);
			BitmapFont.drawLeft(g, abyte4, 0, s_13.length(), (byte) 0, (char) 8, 45, screenHeight - 30 - 120 + 95);
		}
		if (this.friendsOpen) {
			this.drawFriendsDialog(g);
		}
		if (this.keyboardOpen) {
			this.drawKeypad(g);
		}
		// The busy box shows client.textLoading with the animated loading strip while a request
		// waits for its reply.
		if (this.busyState == 1) {
			g.setColor(0x00790701);
			g.fillRoundRect(screenWidth / 2 - 80, screenHeight - 50, 160, 45, 10, 10);
			g.setColor(0x00fdce40);
			g.drawRoundRect(screenWidth / 2 - 80, screenHeight - 50, 160, 45, 10, 10);
			String s_15 = this.client.textLoading;
			byte abyte5[] = new byte[s_15.length()];
			BitmapFont.encode(s_15, abyte5);
			BitmapFont.drawCentered(g, abyte5, 0, abyte5.length, (byte) 0, 2, screenWidth / 2, screenHeight - 25);
			g.drawRegion(this.loading, this.frameCounter % 7 * this.loading.getWidth() / 7, 0, this.loading.getWidth() / 7, this.loading.getHeight(), 0, this.getWidth() / 2 - 8, this.getHeight() - 40,
					20);
		}
		if (this.hasPointerEvents()) {
			g.drawImage(this.keyboardIcon, 5, 20, 20);
		}
		// An unread badge appears at the top right whenever client.totalMessage is above 0.
		if (this.client.totalMessage > 0) {
			g.drawImage(this.client.messageImage, this.getWidth() - 20, 20, 24);
			s_9 = "(" + this.client.totalMessage + ")";
			abyte0 = new byte[s_9.length()];
			BitmapFont.encode(s_9, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, s_9.length(), (byte) 0, (char) 8, this.getWidth() - 20 + 2, 20);
		}

		// The conversation input line sits 50 pixels above the bottom and uses its own cursor
		// position from chatInputWidth.
		if (this.messagePrompt) {
			g.setColor(0x008a0303);
			g.fillRoundRect(30, screenHeight - 50, screenWidth - 60, 15, 7, 7);
			g.setColor(0x0007108d);
			g.drawRoundRect(30, screenHeight - 50, screenWidth - 60, 15, 7, 7);
			abyte0 = new byte[this.chatInput.length()];
			BitmapFont.encode(this.chatInput, abyte0);
			BitmapFont.drawLeft(g, abyte0, 0, this.chatInput.length(), (byte) 0, (char) 10, 32, screenHeight - 50);

			g.setColor(0x00ffff00);
			if (this.blinkCursor) {
				g.drawLine(32 + this.chatInputWidth, screenHeight - 50 + 2, 32 + this.chatInputWidth, screenHeight - 50 + 3 + 10);
			}
		}

		if (this.requestsListOpen) {
			this.drawFriendRequests(g);
		}
		// A non-empty notice blocks all soft-key actions until it is dismissed with the fire key.
		// This particular notice text also sets busyState to 0, so the left and direction keys,
		// which check busyState, work again, and handleFire then logs in again.
		if (this.client.notice.length() > 0) {
			if (this.client.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
				busyState = 0;
			}
			g.setColor(0x00790701);
			g.fillRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
			g.setColor(0x00f4b65d);
			g.drawRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
			String s_19 = this.client.notice;
			byte abyte6[] = new byte[this.client.notice.length()];
			BitmapFont.encode(s_19, abyte6);
			BitmapFont.drawCentered(g, abyte6, 0, s_19.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 35 - 2);
			g.setColor(0x00FFFFFF);
			g.fillRect(8, screenHeight - 18, screenWidth - 15, 13);
			String s_20 = "OK";
			abyte6 = new byte["OK".length()];
			BitmapFont.encode(s_20, abyte6);
			BitmapFont.drawCentered(g, abyte6, 0, s_20.length(), (byte) 0, (char) 10, screenWidth / 2, screenHeight - 19 - 2);
		}

		// For the first 3 passes of client.gameNotice its text scrolls at gameNoticePos; after
		// that the corner shows client.sumKB and scrollTicker scrolls at scrollX.
		if (this.client.gameNoticeCount < 3) {
			byte[] thongBao = new byte[this.client.gameNotice.length()];
			BitmapFont.encode(this.client.gameNotice, thongBao);
			BitmapFont.drawLeft(g, thongBao, 0, thongBao.length, (byte) 0, (char) 9, this.client.gameNoticePos, 5);
		} else {
			String s7 = "" + this.client.sumKB + " KB";
			byte abyte9[] = new byte[s7.length()];
			BitmapFont.encode(s7, abyte9);
			BitmapFont.drawLeft(g, abyte9, 0, s7.length(), (byte) 0, (char) 9, screenWidth - 30, 5);

			byte[] thongBao = new byte[this.scrollTicker.length()];
			BitmapFont.encode(this.scrollTicker, thongBao);
			BitmapFont.drawLeft(g, thongBao, 0, this.scrollTicker.length(), (byte) 0, (char) 9, this.scrollX, 5);
		}
	}

	/**
	 * Every 50 ms it handles at most one command from checkdata, then advances timers and
	 * repaints. Each handled command is set to "" so it runs once. Commands that start another
	 * screen set stopped and leave the loop, and an InterruptedException only prints and the loop
	 * goes on.
	 */
	public final void run() {
		while (!stopped) {
			try {
				Thread.sleep(50L);

				if ((client.checkdata != null) && (client.checkdata.active)) {
					// The MO command and any unknown command are only cleared.
					if (client.checkdata.command.compareTo("MO") != 0) {
						// LF: the friend list has arrived, so the friends dialog opens on tab 0
						// with every conversation's cursor and offset reset.
						if (client.checkdata.command.compareTo("LF") == 0) {
							friendsOpen = true;
							for (int i = 0; i < this.client.sumUserSend; i++) {
								this.messageListIndex[i] = 0;
								this.messageScrollOffset[i] = 0;
							}
							this.currentTab = 0;
							this.userScrollOffset = 0;
							client.checkdata.command = "";
							this.busyState = 0;
							repaint();
						} else if (client.checkdata.command.compareTo("RMF") == 0) {
							client.checkdata.command = "";
							requestsListOpen = true;
							this.requestIndex = 0;
							repaint();
						} else if (client.checkdata.command.compareTo("MF") == 0) {
							client.checkdata.command = "";
							this.busyState = 0;
							repaint();
						} else if (client.checkdata.command.compareTo("SE") == 0) {
							client.loginRoom();
							this.stopped = true;

						} else if (client.checkdata.command.compareTo("INFO") == 0) {
							client.checkdata.command = "";

						} else if (client.checkdata.command.compareTo("RO") == 0) {
							busyState = 0;
							client.checkdata.command = "";

							boolean b_2 = false;
							playersOnline = 0;
							for (int k = 0; k < client.checkdata.maxUsers; k++) {
								if (client.checkdata.roomUsers[k].length() > 1) {
									client.listUser[k] = client.checkdata.roomUsers[k];
									playersOnline++;
									if (client.username.compareTo(client.listUser[k]) == 0) {
										client.yourID = k;
									}
									b_2 = true;
								}
							}
							if (b_2) {
								client.master = client.checkdata.masterId;

								for (int k = 0; k < client.checkdata.maxUsers; k++) {
									if (client.checkdata.roomUsers[k].length() <= 1) {
										client.listUser[k] = "";
									}
									client.checkdata.roomUsers[k] = "";
								}
							}
							repaint();
						} else if (client.checkdata.command.compareTo("RE") == 0) {
							busyState = 0;
							client.checkdata.command = "";

							boolean b_2 = false;
							readyCount = 0;
							for (int k = 0; k < client.checkdata.maxUsers; k++) {
								if (client.checkdata.readyStates[k] >= 0) {
									readyStates[k] = client.checkdata.readyStates[k];
									if (readyStates[k] > 0) {
										readyCount++;
									}
									client.checkdata.readyStates[k] = -1;
									b_2 = true;
								}
							}
							if (b_2) {
								repaint();
							}

						} else if (client.checkdata.command.compareTo("MA") == 0) {
							client.checkdata.command = "";
							client.master = client.checkdata.masterId;
							repaint();

						} else if (client.checkdata.command.compareTo("SC") == 0) {
							stopped = true;

							if (client.IDgame == 0) {
								client.newGame();
							}
							if (client.IDgame == 2) {
								client.tienlenGame();
							}
							if (client.IDgame == 4) {
								client.tienlenMienNamGame();
							}
						} else if (client.checkdata.command.compareTo("MILI") == 0) {
							stopped = true;
							client.sumQuestion = 0;

							if (client.IDgame == 3) {
								client.ailatrieuphu();
							}
						} else if (client.checkdata.command.compareTo("MS") == 0) {
							client.checkdata.command = "";
							client.moneySetup = client.checkdata.moneySetup;
							this.busyState = 0;
							repaint();

						} else if (client.checkdata.command.compareTo("I") == 0) {
							client.checkdata.command = "";
							infoOpen = true;
							this.busyState = 0;
							repaint();
						} else if (client.checkdata.command.compareTo("KICK") == 0) {
							client.checkdata.command = "";
							client.notice = "Bạn bị kick bởi chủ bàn";
							repaint();
						} else if (client.checkdata.command.compareTo("CHAT") == 0) {
							client.checkdata.command = "";
							chatSeat = client.checkdata.chatSeat;
							chatMessages[chatSeat] = client.checkdata.chatText;
							chatMessageTimer[chatSeat] = 0;

							// a message starting with '/' carries the room number instead of chat text
							if (chatMessages[chatSeat].charAt(0) == '/') {
								try {
									// Only the second character is parsed, so "/3" sets room 3,
									// shown as "B: 4"; a parse failure just prints, and the bubble
									// is cleared either way.
									client.room = Integer.parseInt(chatMessages[chatSeat].substring(1, 2));
								} catch (RuntimeException ex) {
									ex.printStackTrace();
								}
								chatMessages[chatSeat] = "";
							} else {
								repaint();
							}
						} else if (client.checkdata.command.compareTo("KILL") == 0) {
							client.checkdata.command = "";
							client.notice = "Tài khoản được đăng nhập từ máy khác";
							stopped = true;
							client.Login();
						} else {
							client.checkdata.command = "";
						}

					} else {
						client.checkdata.command = "";
					}
				}

				this.frameCounter++;

				// The notice moves 3 pixels per tick from 400 to -800, about 400 ticks or 20
				// seconds per pass; after the third pass paint switches to the ticker.
				if (this.client.gameNoticeCount < 3) {
					this.client.gameNoticePos -= 3;
					if (this.client.gameNoticePos < -800) {
						this.client.gameNoticePos = 400;
						this.client.gameNoticeCount++;
					}
				}

				this.scrollX -= 3;
				if (this.scrollX < -500) {
					this.scrollX = this.getWidth();
				}

				if (this.frameCounter % 10 == 0) {
					this.blinkCursor = (!this.blinkCursor);
				}

				// Every 100 ticks (about 5 seconds) it sends "C", asks for garbage collection and
				// resets frameCounter to 0.
				if (this.frameCounter % 100 == 0) {
					sendCommand("C");
					Runtime.getRuntime().gc();
					this.frameCounter = 0;
					repaint();
				}
				// While busy the loading animation needs a repaint each tick.
				if (this.busyState == 1) {
					repaint();
				}
				// A bubble whose timer reaches 80 ticks is cleared and its timer set back to -1;
				// idle timers at -1 are skipped.
				for (int i = 0; i < 4; i++) {
					if (this.chatMessageTimer[i] < 0) {
						continue;
					}
					this.chatMessageTimer[i] += 1;
					if (this.chatMessageTimer[i] != 80) {
						continue;
					}
					this.chatMessageTimer[i] = -1;
					this.chatMessages[i] = "";
				}
				if ((this.frameCounter % 8 == 0) || (this.frameCounter % 8 == 4)) {
					repaint();
				}

				this.repaint();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Hands the message to client.writerThread; this canvas does not wait for a reply, which
	 * arrives later as a command in run().
	 */
	private void sendCommand(String message) {
		client.writerThread.send(message);
	}

	/**
	 * Left soft key, handled in priority order: a notice blocks it, then it declines a request,
	 * closes a conversation or discards chat text, and otherwise it closes the open menu or opens
	 * the main menu.
	 */
	private void handleLeftKey() {
		if (client.notice.length() > 0) {
			return;
		}
		if (requestsListOpen) {
			sendCommand("RMF|0");
			// Removes the current request by shifting later ones left. With 3 requests and index
			// 2, the count drops to 2 and index 2 is no longer valid, so it becomes 1; the dialog
			// closes when none remain.
			for (int i = this.requestIndex; i < client.sumFriendRequest - 1; i++) {
				client.friendRequest[i] = client.friendRequest[(i + 1)];
			}
			client.sumFriendRequest -= 1;
			if (this.requestIndex >= client.sumFriendRequest) {
				this.requestIndex -= 1;
			}
			if (this.requestIndex < 0) {
				this.requestIndex = 0;
			}
			if (client.sumFriendRequest == 0) {
				requestsListOpen = false;
			}
			repaint();

			return;
		}

		if (infoOpen) {
			return;
		}

		// On the friend-list tab the left key sends DF| with the selected friend's name and waits
		// in the busy state.
		if ((friendsOpen) && (this.currentTab == 0)) {
			sendCommand("DF|" + client.listFriends[this.selectedFriendListItem]);
			client.textLoading = "Xin chờ..";
			busyState = 1;
			repaint();
			return;
		}
		// Closes the current conversation by shifting later names, counts and message arrays one
		// slot left. With tabs A, B, C and B open (tab 2), C moves into slot 1, the count becomes
		// 2 and tab 2 now shows C; the prompt ends only when the tab drops to 0.
		if (messagePrompt) {
			chatInput = "";
			this.chatInputWidth = 0;
			for (int i = this.currentTab - 1; i < client.sumUserSend - 1; i++) {
				client.userSend[i] = client.userSend[(i + 1)];
				client.sumMessage[i] = client.sumMessage[(i + 1)];
				System.arraycopy(client.message[(i + 1)], 0, client.message[i], 0, client.sumMessage[i]);
			}
			client.sumMessage[(client.sumUserSend - 1)] = 0;
			client.sumUserSend -= 1;
			if (this.currentTab > client.sumUserSend) {
				this.currentTab = client.sumUserSend;
			}
			if (this.currentTab == 0) {
				this.messagePrompt = false;
			}
			repaint();

			return;
		}

		if (chatInput.length() > 0) {
			this.chatInputWidth = 0;
			chatInput = "";
			repaint();

			return;
		}
		if (mainMenuIndex >= 0) {
			mainMenuIndex = -1;
			repaint();

			return;
		}
		// With nothing open the left key opens the main menu at row 0; otherwise it closes the
		// first open menu in this order.
		if ((betMenuIndex < 0) && (countMenuIndex < 0) && (betPredialogIndex < 0) && (kickMenuIndex < 0) && (friendMenuIndex < 0) && (inviteMenuIndex < 0)) {
			mainMenuIndex = 0;
			repaint();
		} else if (betMenuIndex >= 0) {
			betMenuIndex = -1;
			repaint();
		} else if (countMenuIndex >= 0) {
			repaint();
			countMenuIndex = -1;
		} else if (betPredialogIndex >= 0) {
			betPredialogIndex = -1;
			repaint();
		} else if (friendMenuIndex >= 0) {
			friendMenuIndex = -1;
			repaint();
		} else if (kickMenuIndex >= 0) {
			kickMenuIndex = -1;
			repaint();
		} else if (inviteMenuIndex >= 0) {
			inviteMenuIndex = -1;
			repaint();
		} else {
			repaint();
		}
	}

	/**
	 * Right soft key: deletes the last typed character in a prompt, chat line or bet dialog, and
	 * otherwise closes the top dialog or menu. With nothing open it sends RRO|, the same request
	 * as main-menu row 0.
	 */
	private void handleRightKey() {
		if (client.notice.length() > 0) {
			return;
		}

		if (messagePrompt) {
			if (chatInput.length() == 0) {
				return;
			}
			if (chatInput.length() > 0) {
				byte abyte0[] = new byte[("" + chatInput.charAt(chatInput.length() - 1)).length()];
				BitmapFont.encode("" + chatInput.charAt(chatInput.length() - 1), abyte0);

				// Subtracting the deleted character's width keeps chatInputWidth equal to the
				// width of the remaining text.
				this.chatInputWidth -= BitmapFont.textWidth(abyte0, 0, 1, (byte) 0);
				chatInput = chatInput.substring(0, chatInput.length() - 1);
			}
			repaint();
			return;
		}
		// Closing the request dialog this way discards every pending request, not just the
		// selected one.
		if (requestsListOpen) {
			requestsListOpen = false;
			client.sumFriendRequest = 0;

			repaint();
			return;
		}
		if (infoOpen) {
			infoOpen = false;
			repaint();
			return;
		}
		// Closing the friends dialog from the list tab drops all conversations and their message
		// counts and clears the unread total.
		if ((friendsOpen) && (this.currentTab == 0)) {
			friendsOpen = false;
			client.totalMessage = 0;
			for (int i = 0; i < client.sumUserSend; i++) {
				client.sumMessage[i] = 0;
			}
			client.sumUserSend = 0;
			repaint();
			return;
		}

		if (chatInput.length() > 0) {
			if (chatInput.length() > 0) {
				byte abyte0[] = new byte[("" + chatInput.charAt(chatInput.length() - 1)).length()];
				BitmapFont.encode("" + chatInput.charAt(chatInput.length() - 1), abyte0);

				this.chatInputWidth -= BitmapFont.textWidth(abyte0, 0, 1, (byte) 0);
				chatInput = chatInput.substring(0, chatInput.length() - 1);
			}
			repaint();
			return;
		}
		if (mainMenuIndex >= 0) {
			mainMenuIndex = -1;
			repaint();
			return;
		}
		if (betMenuIndex >= 0) {
			betMenuIndex = -1;
			repaint();
			return;
		}
		if (countMenuIndex >= 0) {
			countMenuIndex = -1;
			repaint();
			return;
		}
		if (betPredialogIndex >= 0) {
			if (this.betAmount.length() > 0) {
				this.betAmount = this.betAmount.substring(0, this.betAmount.length() - 1);
			} else {
				betPredialogIndex = -1;
			}
			repaint();
			return;
		}
		if (kickMenuIndex >= 0) {
			kickMenuIndex = -1;
			repaint();
			return;
		}
		if (inviteMenuIndex >= 0) {
			inviteMenuIndex = -1;
			repaint();
			return;
		}
		if (friendMenuIndex >= 0) {
			friendMenuIndex = -1;
			repaint();
			return;
		}
		if (this.keyEnabled) {
			this.keyEnabled = false;
			sendCommand("RRO|");
			client.textLoading = "Lấy thông tin bàn chơi..";
			busyState = 1;
			this.keyEnabled = true;
		}
	}

	/**
	 * Fire key and centre soft key. The keypad closes first on every call, then a notice is
	 * dismissed if shown, and otherwise the action goes to the first open dialog or menu; with
	 * nothing open and no pending request it starts the game or toggles readiness.
	 */
	private void handleFire() {

		this.keyboardOpen = false;

		if (client.notice.length() > 0) {

			// Only this notice text ends the table loop and returns to login; any other notice is
			// just cleared.
			if (client.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
				stopped = true;
				client.notice = "";
				this.client.Login();
				return;
			}
			client.notice = "";
			repaint();
			return;
		}

		if (requestsListOpen) {
			// Accepts the selected request by sending its name, then removes it in the same way
			// handleLeftKey does.
			sendCommand("RMF|1|" + client.friendRequest[this.requestIndex]);
			for (int i = this.requestIndex; i < client.sumFriendRequest - 1; i++) {
				client.friendRequest[i] = client.friendRequest[(i + 1)];
			}
			client.sumFriendRequest -= 1;
			if (this.requestIndex >= client.sumFriendRequest) {
				this.requestIndex -= 1;
			}
			if (this.requestIndex < 0) {
				this.requestIndex = 0;
			}
			if (client.sumFriendRequest == 0) {
				requestsListOpen = false;
			}
			repaint();

			return;
		}
		if (friendsOpen) {
			if (messagePrompt) {
				// A message is sent only from a conversation tab, to a partner other than "admin",
				// with non-empty text; it is stored locally with a leading '|' so
				// drawFriendsDialog shows it as the player's own.
				if ((this.currentTab > 0) && (client.userSend[(this.currentTab - 1)].compareTo("admin") != 0) && (chatInput.length() > 0)) {
					client.message[(this.currentTab - 1)][client.sumMessage[(this.currentTab - 1)]] = ("|" + chatInput);

					client.sumMessage[(this.currentTab - 1)] += 1;
					sendCommand("SMS|" + client.userSend[(this.currentTab - 1)] + "|" + chatInput);
				}
			}
			// On the list tab fire opens a conversation with the selected friend, reusing its tab
			// if one exists or appending a new tab, and then enters the prompt; with no friends it
			// does nothing.
			if (this.currentTab == 0) {
				if (client.sumFriends == 0) {
					return;
				}

				int i = 0;
				for (int k = 0; k < client.sumUserSend; k++) {
					if (client.listFriends[this.selectedFriendListItem].compareTo(client.userSend[k]) == 0) {
						i = 1;
						this.currentTab = (k + 1);
						break;
					}
				}
				if (i == 0) {
					client.userSend[client.sumUserSend] = client.listFriends[this.selectedFriendListItem];
					client.sumUserSend += 1;
					this.currentTab = client.sumUserSend;
					this.messageListIndex[this.currentTab - 1] = 0;
				}
				this.messagePrompt = true;
			}
			// The input is cleared after every fire in the friends dialog, whether or not a
			// message was sent.
			this.chatInput = "";
			this.chatInputWidth = 0;
			repaint();

			return;
		}
		if (infoOpen) {
			return;
		}
		// Table chat is sent and shown at once in the player's own bubble, without waiting for the
		// server to echo it.
		if (chatInput.length() > 0) {
			sendCommand("CHAT|" + chatInput);
			chatMessages[client.yourID] = chatInput;
			chatMessageTimer[client.yourID] = 0;
			repaint();
			chatInput = "";
			this.chatInputWidth = 0;
			repaint();

			keyEnabled = true;
			return;
		}
		if (mainMenuIndex >= 0) {
			// Cases follow the row order of drawMainMenu. Row 0 leaves the menu index set and
			// relies on run()'s busy repaint, and rows 5 and 6 exist only in the master's 7-row
			// menu.
			switch (mainMenuIndex) {
				case 0:
					sendCommand("RRO|");
					client.textLoading = "Lấy thông tin bàn chơi..";
					busyState = 1;
					return;

				case 1:
					// Opens the friend menu listing every seated player, the current one included,
					// so info can be asked for anyone at the table.
					mainMenuIndex = -1;
					friendMenuIndex = 0;
					menuItemCount = 0;
					for (int i = 0; i < 4; i++) {
						if (client.listUser[i].length() > 1) {
							menuItems[menuItemCount] = client.listUser[i];
							menuItemCount += 1;
						}
					}
					return;

				case 2:
					mainMenuIndex = -1;
					client.totalMessage = 0;
					sendCommand("LF|");
					client.textLoading = "Xin chờ..";
					busyState = 1;
					repaint();
					return;

				// Collects every other seated player; the invite menu opens only if there is at
				// least one.
				case 3:
					mainMenuIndex = -1;
					menuItemCount = 0;
					for (int i = 0; i < 4; i++) {
						if ((client.listUser[i].length() > 1) && (i != client.yourID)) {
							menuItems[menuItemCount] = client.listUser[i];
							menuItemCount += 1;
						}
					}
					if (menuItemCount > 0) {
						inviteMenuIndex = 0;
					}
					repaint();
					return;

				case 4:
					mainMenuIndex = -1;
					client.sound = (1 - client.sound);

					return;

				// Same collection for kicking; the kick menu opens only if another player is
				// seated.
				case 5:
					mainMenuIndex = -1;
					menuItemCount = 0;
					for (int i = 0; i < 4; i++) {
						if ((i != client.yourID) && (client.listUser[i].length() > 1)) {
							menuItems[menuItemCount] = client.listUser[i];
							menuItemCount += 1;
						}
					}
					if (menuItemCount > 0) {
						kickMenuIndex = 0;
					}
					repaint();
					return;

				case 6:
					mainMenuIndex = -1;
					betMenuIndex = 0;
					repaint();
					break;
			}
			return;
		}
		if (betMenuIndex >= 0) {
			switch (betMenuIndex) {
				case 0:
					betMenuIndex = -1;
					this.betPredialogIndex = 0;
					this.betAmount = "";
					repaint();
					return;

				case 1:
					betMenuIndex = -1;
					countMenuIndex = 0;
					repaint();
					break;
			}
			return;
		}
		if (countMenuIndex >= 0) {
			// Row k of the count menu asks for k + 2 players.
			sendCommand("SU|" + (2 + countMenuIndex));
			countMenuIndex = -1;
			repaint();
			return;
		}
		if (this.betPredialogIndex >= 0) {
			this.betPredialogIndex = -1;
			if (this.betAmount.length() == 0) {
				repaint();
				return;
			}
			// A bet that fails to parse stays 0. Bets above 1000 are refused when the server index
			// is below 6 and bets above 5000 when it is above 6; index 6 matches neither check.
			int moneyBet = 0;
			try {
				moneyBet = Integer.parseInt(this.betAmount);
			} catch (Exception ex) {
			}
			if ((moneyBet > 1000) && (client.server < 6)) {
				client.notice = "Bạn không được đặt quá 1000G";
				return;
			}
			if ((client.server > 6) && (moneyBet > 5000)) {
				client.notice = "Bạn không được đặt quá 5000G";
				return;
			}
			// The player must hold at least five times the bet: a bet of 200 needs 1000, so with
			// 900 the notice is shown and nothing is sent. The quiz game (IDgame 3) also needs at
			// least client.minMillion.
			if (moneyBet * 5 <= client.money) {
				if (this.betAmount.length() > 0) {
					if ((moneyBet < client.minMillion) && (client.IDgame == 3)) {
						client.notice = ("Bạn phải đặt cược ít nhất " + client.minMillion + "G");
					} else {
						sendCommand("MS|" + this.betAmount);
						client.textLoading = "Xin chờ..";
						busyState = 1;
					}
				}
			} else {
				client.notice = "Tiền của bạn phải gấp 5 lần tiền cược";
			}
			repaint();
			return;
		}
		if (kickMenuIndex >= 0) {
			sendCommand("KICK|" + this.menuItems[this.kickMenuIndex]);
			kickMenuIndex = -1;
			client.textLoading = "Xin chờ..";
			repaint();
			return;
		}
		if (friendMenuIndex >= 0) {
			sendCommand("I|" + this.menuItems[this.friendMenuIndex]);
			client.textLoading = "Lấy thông tin người chơi..";
			this.infoTarget = this.menuItems[this.friendMenuIndex];
			friendMenuIndex = -1;
			busyState = 1;
			repaint();
			return;
		}
		if (inviteMenuIndex >= 0) {
			sendCommand("MF|" + this.menuItems[this.inviteMenuIndex]);
			client.textLoading = "Xin chờ..";
			inviteMenuIndex = -1;
			busyState = 1;
			repaint();
			return;
		}
		// With no menu or dialog open and no request pending, fire starts or readies. Both paths
		// first require money of at least five times the current bet.
		if (busyState == 0) {
			if (client.master == client.yourID) {
				if (client.moneySetup * 5 > client.money) {
					client.notice = "Tiền của bạn phải gấp 5 lần tiền cược";
					repaint();
					return;
				}
				// The master may start only when every other occupied seat has a ready state other
				// than 0 and at least two seats are occupied.
				boolean k = true;
				playersOnline = 0;
				for (int j = 0; j < 4; j++) {
					if (client.listUser[j].length() > 1) {
						playersOnline += 1;
						if ((j != client.yourID) && (readyStates[j] == 0)) {
							k = false;
						}
					}
				}
				if ((!k) || (playersOnline <= 1)) {
					client.notice = "Người chơi chưa sẵn sàng";
					repaint();
					return;
				}
				sendCommand("RE|1");
				client.textLoading = "Xin chờ..";
				busyState = 1;
			} else {
				if (client.moneySetup * 5 > client.money) {
					client.notice = "Tiền của bạn phải gấp 5 lần tiền cược";
					repaint();
					return;
				}
				// Sends 1 when the seat's ready state is 0 and 0 when it is 1, toggling readiness;
				// the RE reply then updates readyStates.
				sendCommand("RE|" + (1 - readyStates[client.yourID]));
				client.textLoading = "Xin chờ..";
				busyState = 1;
			}
		}
	}

	/**
	 * Moves the selection up in the open list or menu. Menus wrap with (index + n - 1) % n, so in
	 * the 5-row main menu row 0 goes to row 4, and the 3-row count menu uses + 2, which is the
	 * same step.
	 */
	private void moveUp() {
		if (friendsOpen) {
			// In the friend list the view scrolls up when the selection goes above the first
			// visible row.
			if (this.currentTab == 0) {
				if (this.selectedFriendListItem > 0) {
					this.selectedFriendListItem -= 1;
					if (this.selectedFriendListItem < this.listScrollOffset) {
						this.listScrollOffset = this.selectedFriendListItem;
					}
				}
			} else if (this.messageListIndex[(this.currentTab - 1)] > 0) {
				this.messageListIndex[(this.currentTab - 1)] -= 1;
				if (this.messageListIndex[(this.currentTab - 1)] < this.messageScrollOffset[(this.currentTab - 1)]) {
					this.messageScrollOffset[(this.currentTab - 1)] = this.messageListIndex[(this.currentTab - 1)];
				}
			}
			repaint();
			return;
		}
		if (requestsListOpen) {
			if (this.requestIndex > 0) {
				this.requestIndex -= 1;
			}
			repaint();
			return;
		}
		if (mainMenuIndex >= 0) {
			int i = 5;
			if (client.yourID == client.master) {
				i = 7;
			}
			mainMenuIndex = ((mainMenuIndex + i - 1) % i);
			repaint();
			return;
		}
		if (betMenuIndex >= 0) {
			// With two rows, adding 1 moves the same way as subtracting 1.
			betMenuIndex = ((betMenuIndex + 1) % 2);
			repaint();
			return;
		}
		if (countMenuIndex >= 0) {
			countMenuIndex = ((countMenuIndex + 2) % 3);
			repaint();
			return;
		}
		// Kick and invite menus move only when they have more than one row.
		if ((kickMenuIndex >= 0) && (menuItemCount > 1)) {
			kickMenuIndex = ((kickMenuIndex + menuItemCount - 1) % menuItemCount);
			repaint();
			return;
		}

		if (friendMenuIndex >= 0) {
			friendMenuIndex = ((friendMenuIndex + menuItemCount - 1) % menuItemCount);
			repaint();
			return;
		}
		if ((inviteMenuIndex >= 0) && (menuItemCount > 1)) {
			inviteMenuIndex = ((inviteMenuIndex + menuItemCount - 1) % menuItemCount);
			repaint();
			return;
		}
	}

	/**
	 * Mirror of moveUp: moves the selection down, wrapping with (index + 1) % n, and scrolls a
	 * list by one row when the selection passes its last visible row.
	 */
	private void moveDown() {
		if (friendsOpen) {
			if (this.currentTab == 0) {
				if (this.selectedFriendListItem < client.sumFriends - 1) {
					this.selectedFriendListItem += 1;
					if (this.selectedFriendListItem >= this.listScrollOffset + this.listVisibleItems) {
						this.listScrollOffset += 1;
					}
				}
			} else if (this.messageListIndex[(this.currentTab - 1)] < client.sumMessage[(this.currentTab - 1)] - 1) {
				this.messageListIndex[(this.currentTab - 1)] += 1;
				if (this.messageListIndex[(this.currentTab - 1)] >= this.messageScrollOffset[(this.currentTab - 1)] + this.messageVisibleItems) {
					this.messageScrollOffset[(this.currentTab - 1)] += 1;
				}
			}
			repaint();
			return;
		}
		// The request selection stops at the last request instead of wrapping.
		if ((requestsListOpen) && (this.requestIndex < client.sumFriendRequest - 1)) {
			this.requestIndex += 1;
			repaint();
			return;
		}
		if (mainMenuIndex >= 0) {
			int i = 5;
			if (client.yourID == client.master) {
				i = 7;
			}
			mainMenuIndex = ((mainMenuIndex + 1) % i);
			repaint();
			return;
		}
		if (betMenuIndex >= 0) {
			betMenuIndex = ((betMenuIndex + 1) % 2);
			repaint();
			return;
		}
		if (countMenuIndex >= 0) {
			countMenuIndex = ((countMenuIndex + 1) % 3);
			repaint();
			return;
		}

		if ((kickMenuIndex >= 0) && (menuItemCount > 1)) {
			kickMenuIndex = ((kickMenuIndex + 1) % menuItemCount);
			repaint();
			return;
		}

		if ((inviteMenuIndex >= 0) && (menuItemCount > 1)) {
			inviteMenuIndex = ((inviteMenuIndex + 1) % menuItemCount);
			repaint();
			return;
		}

		if (friendMenuIndex >= 0) {
			friendMenuIndex = ((friendMenuIndex + 1) % menuItemCount);
			repaint();
			return;
		}
	}

	/**
	 * True only when (x, y) lies strictly inside the rectangle minus its last column and row: for
	 * a 50-pixel-wide area at x = 0, x from 1 to 48 hits while 0 and 49 miss.
	 */
	private static boolean hitTest(int x, int y, int i, int j, int k, int l) {
		return (x > i) && (x < i + k - 1) && (y > j) && (y < j + l - 1);
	}

	/**
	 * Tap handling mirrors the keys: a tap on a row of an open menu selects that row and fires, a
	 * tap on a keypad button acts as the matching key, and the three 50 x 20 strips along the
	 * bottom edge act as the left, centre and right soft keys. A tap that hits none of these
	 * starts a drag.
	 */
	protected final void pointerPressed(int i, int j) {
		super.pointerPressed(i, j);
		int i1;
		if (mainMenuIndex >= 0) {
			i1 = 5;
			if (client.yourID == client.master) {
				i1 = 7;
			}
			for (int j1 = 0; j1 < i1; j1++) {
				// Menu rows use the same y formula as drawMainMenu, with a hit area 110 pixels
				// wide.
				if (hitTest(i, j, 0, screenHeight - 20 - i1 * 20 + j1 * 20, 110, 20)) {
					mainMenuIndex = j1;
					handleFire();
					return;
				}
			}
		}
		if (betMenuIndex >= 0) {
			i1 = 2;
			for (int j1 = 0; j1 < i1; j1++) {
				// Bet menu rows start at screenHeight - 60, the drawing formula with 2 rows.
				if (hitTest(i, j, 0, screenHeight - 20 - 40 + j1 * 20, 110, 20)) {
					betMenuIndex = j1;
					handleFire();
					return;
				}
			}
		}
		if (friendMenuIndex >= 0) {
			i1 = menuItemCount;
			for (int j1 = 0; j1 < i1; j1++) {
				if (hitTest(i, j, 0, screenHeight - 20 - i1 * 20 + j1 * 20, 110, 20)) {
					friendMenuIndex = j1;
					handleFire();
					return;
				}
			}
		}
		if (inviteMenuIndex >= 0) {
			i1 = menuItemCount;
			for (int j1 = 0; j1 < i1; j1++) {
				if (hitTest(i, j, 0, screenHeight - 20 - i1 * 20 + j1 * 20, 110, 20)) {
					inviteMenuIndex = j1;
					handleFire();
					return;
				}
			}
		}
		if (kickMenuIndex >= 0) {
			i1 = menuItemCount;
			for (int j1 = 0; j1 < i1; j1++) {
				if (hitTest(i, j, 0, screenHeight - 20 - i1 * 20 + j1 * 20, 110, 20)) {
					kickMenuIndex = j1;
					handleFire();
					return;
				}
			}
		}
		if (countMenuIndex >= 0) {
			i1 = 3;
			for (int j1 = 0; j1 < i1; j1++) {
				// Count menu rows start at screenHeight - 80, the drawing formula with 3 rows.
				if (hitTest(i, j, 0, screenHeight - 20 - 60 + j1 * 20, 110, 20)) {
					countMenuIndex = j1;
					handleFire();
					return;
				}
			}
		}
		if (this.keyboardOpen) {
			int i3 = 4;
			for (int k1 = 0; k1 < 3; k1++) {
				for (int l1 = 0; l1 < i3; l1++) {
					// Buttons are hit-tested with the same grid as drawKeypad; index row * 4 +
					// column sends key codes 49 to 57 ('1' to '9') for buttons 0 to 8 and 48 ('0')
					// for button 9, so taps go through the same text-entry path as physical keys.
					if (hitTest(i, j, screenWidth / 2 - 120 + l1 * 60, this.screenHeight - this.kH - 90 + k1 * 30, 60, 30)) {
						switch ((k1 << 2) + l1) {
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
								this.keyboardOpen = false;
								break;
							case 11:
								this.handleRightKey();
								break;
						}

						repaint();
						return;
					}
				}
			}
		}

		// The icon toggles the keypad; it is hit-tested even on devices where paint does not draw
		// it.
		if (hitTest(i, j, 5, 20, this.keyboardIcon.getWidth(), this.keyboardIcon.getHeight())) {
			this.keyboardOpen = (!this.keyboardOpen);
			repaint();
			return;
		}

		if (hitTest(i, j, 0, screenHeight - 20, 50, 20)) {
			handleLeftKey();
			return;
		}
		if (hitTest(i, j, screenWidth - 50, screenHeight - 20, 50, 20)) {
			handleRightKey();
			return;
		}

		if (hitTest(i, j, screenWidth / 2 - 25, screenHeight - 20, 50, 20)) {
			handleFire();
			return;
		}

		// remember the press so a drag can scroll on release
		this.isMoved = true;
		this.pressY = j;
	}

	/**
	 * A drag that started away from every control moves the selection once, down when released
	 * lower than pressed and up when released higher, whatever the distance; an equal y does
	 * nothing.
	 */
	protected final void pointerReleased(int i, int j) {
		super.pointerReleased(i, j);
		if (this.isMoved) {
			this.isMoved = false;
			if (j > this.pressY) {
				moveDown();
			} else if (this.pressY > j) {
				moveUp();
			}
			repaint();
			return;
		}
	}

	/**
	 * Routes key codes: -5 and 10 fire, -6 and -7 are the left and right soft keys, -1 and -2 move
	 * up and down, -3 and -4 change conversation tab, and anything else is text. While busyState
	 * is 1 only fire and the tab keys still act.
	 */
	protected final void keyPressed(int i) {
		switch (i) {
			case -5:
			case 10:
				// keyEnabled is cleared while handleFire runs, so a fire key delivered during that
				// call is ignored.
				if (keyEnabled) {
					keyEnabled = false;
					handleFire();
					this.keyEnabled = true;
				}
				break;
			case -6:
				if ((busyState == 0) && (this.keyEnabled)) {
					handleLeftKey();
				}
				break;
			case -7:
				if (busyState == 0) {
					handleRightKey();
				}
				break;
			case -1:
				if ((busyState == 0) && (this.keyEnabled)) {
					moveUp();
				}
				break;
			case -2:
				if ((busyState == 0) && (this.keyEnabled)) {
					moveDown();
				}
				break;
			// Moving left stops at tab 0 and scrolls the strip so the tab stays visible; any tab
			// above 0 turns the prompt on.
			case -3:
				if (friendsOpen) {
					if (currentTab > 0) {
						this.currentTab -= 1;
					}
					if (this.currentTab < this.userScrollOffset) {
						this.userScrollOffset = this.currentTab;
					}
					if (this.currentTab > 0) {
						this.messagePrompt = true;
					} else {
						this.messagePrompt = false;
					}
				}
				break;
			// Moving right stops at the last conversation. When the tab passes the visible strip
			// the strip jumps so that tab is first: with 5 visible tabs at offset 0, reaching tab
			// 5 sets the offset to 5.
			case -4:
				if (friendsOpen) {
					if (currentTab < client.sumUserSend) {
						this.currentTab += 1;
					}
					if (this.currentTab >= this.userScrollOffset + this.userVisibleItems) {
						this.userScrollOffset = this.currentTab;
					}
					if (this.currentTab > 0) {
						this.messagePrompt = true;
					} else {
						this.messagePrompt = false;
					}
				}
				break;
			default:
				// The bet dialog accepts only digits, at most 6 of them. With textBox.directDigits
				// the key code is used as a digit directly; otherwise textBox.handleKey decides
				// the character and only digit results are kept.
				if (this.betPredialogIndex >= 0) {
					if (Choibai.textBox.directDigits) {
						if (this.betAmount.length() > 5) {
							return;
						}
						switch (i) {
							case 49:
								this.betAmount += "1";
								break;
							case 50:
								this.betAmount += "2";
								break;
							case 51:
								this.betAmount += "3";
								break;
							case 52:
								this.betAmount += "4";
								break;
							case 53:
								this.betAmount += "5";
								break;
							case 54:
								this.betAmount += "6";
								break;
							case 55:
								this.betAmount += "7";
								break;
							case 56:
								this.betAmount += "8";
								break;
							case 57:
								this.betAmount += "9";
								break;
							case 48:
								this.betAmount += "0";
								break;
						}
						repaint();
						return;
					}
					if (this.betAmount.length() > 5) {
						return;
					}
					Choibai.textBox.handleKey(i);
					switch (Choibai.textBox.currentChar) {
						case '0':
							this.betAmount += "0";
							break;
						case '1':
							this.betAmount += "1";
							break;
						case '2':
							this.betAmount += "2";
							break;
						case '3':
							this.betAmount += "3";
							break;
						case '4':
							this.betAmount += "4";
							break;
						case '5':
							this.betAmount += "5";
							break;
						case '6':
							this.betAmount += "6";
							break;
						case '7':
							this.betAmount += "7";
							break;
						case '8':
							this.betAmount += "8";
							break;
						case '9':
							this.betAmount += "9";
							break;
					}

					repaint();
					return;
				}
				// Table chat is capped at 31 characters and a private message at 25.
				if (this.chatInput.length() > 30) {
					return;
				}
				if ((this.messagePrompt) && (this.chatInput.length() >= 25)) {
					return;
				}
				Choibai.textBox.handleKey(i);
				// a marker other than '|' starts a new character; otherwise the last character is replaced (multi-tap)
				if (Choibai.textBox.lastChar != '|') {
					this.chatInput = (this.chatInput + "" + Choibai.textBox.currentChar);
					byte[] charBytes = new byte[(Choibai.textBox.currentChar + "").length()];
					BitmapFont.encode(Choibai.textBox.currentChar + "", charBytes);
					this.chatInputWidth += BitmapFont.textWidth(charBytes, 0, 1, (byte) 0);

				} else if (Choibai.textBox.currentChar != '|') {
					if (chatInput.length() > 0) {
						byte[] charBytes = new byte[(chatInput.substring(chatInput.length() - 1) + "").length()];
						BitmapFont.encode(chatInput.substring(chatInput.length() - 1) + "", charBytes);

						this.chatInputWidth -= BitmapFont.textWidth(charBytes, 0, 1, (byte) 0);
						chatInput = chatInput.substring(0, chatInput.length() - 1);
					}
					this.chatInput = (this.chatInput + "" + Choibai.textBox.currentChar);
					byte[] charBytes = new byte[(Choibai.textBox.currentChar + "").length()];
					BitmapFont.encode(Choibai.textBox.currentChar + "", charBytes);
					this.chatInputWidth += BitmapFont.textWidth(charBytes, 0, 1, (byte) 0);
				}

				// lastChar is reset to '|' after every key, so whether the next key appends or
				// replaces depends only on how textBox.handleKey sets lastChar on that call.
				Choibai.textBox.lastChar = '|';
				repaint();
		}
	}

}
