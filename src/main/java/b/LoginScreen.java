/*
 * Draws a full-screen login canvas for the Choibai MIDlet and turns key and pointer input into
 * edits of the MIDlet's shared loginUser, loginPass and loginRepass fields. Besides the login
 * form, it draws registration, change-password, server-list, feedback, menu, on-screen keypad,
 * loading and notice layers, chosen by mode fields that the input handlers set. Submitting takes
 * two steps: confirm() first checks the fields and calls connectMaster(); run() later sees
 * loadInfoSlave and opens the server list; a second confirm() then sends login, register or
 * change-password with the chosen host and port. run() must be driven by a thread. It polls
 * midlet.checkdata for reply commands and animates the screen every 50 ms, and it stops only after
 * a successful login. Event callbacks and run() read and write the same fields.
 */
package b;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import javax.microedition.lcdui.Canvas;

/**
 * Runnable so that a separate thread can run the polling and animation loop in run(), while paint
 * and the input callbacks work on the same fields from the UI side.
 */
public final class LoginScreen extends Canvas implements Runnable {

	/**
	 * Shared application object. This screen reads and writes its credential strings, notice,
	 * tick, connection objects and server tables.
	 */
	private Choibai midlet; 
	/**
	 * Character gender, either 0 or 1, always flipped with 1 - gender. It is passed to register()
	 * and later folded into the registration message as gender + (companyID << 1).
	 */
	private int gender;
    /**
     * Focused row. On the login form 0 is the user box, 1 the password box and 2 the remember row.
     * On the register form 3 is the gender row. Key navigation keeps it below focusCount.
     */
    private int focusIndex;
    /**
     * Ends the run() loop. It is set only when a login reply succeeds.
     */
    private boolean stopped;
    /**
     * Blink phase of the text cursor. run() flips it every 4 frames, about every 200 ms at the 50
     * ms sleep.
     */
    private boolean cursorVisible;
    /**
     * Last key code passed to keyPressed. A keypad tap first stores the cell index here, and the
     * forwarded keyPressed call then overwrites it with a key code.
     */
    private int lastKey;
	private Image skyImage, houseImage ; 
	private Image loadingImage;
	private Image tickImage;
	private Image keyboardImage;
	/**
	 * animFrame counts run() ticks and wraps at 100. Typing resets it to 0, which also restarts
	 * the timer that clears inputActive.
	 */
	private int screenHeight, screenWidth,animFrame;
	/**
	 * Cleared while confirm() handles a submit and set again at the end of it.
	 */
	private boolean actionReady;
	/**
	 * Cursor positions are pixel offsets from the start of each text box, taken from
	 * TextRenderer.measure. menuIndex -1 means the popup menu is closed; 0 to 3 is the highlighted
	 * entry.
	 */
	private int userCursorX, passCursorX, repassCursorX,menuIndex;
	/**
	 * registerMode 0 shows the login form. Mode 1 shows the register form, or the change-password
	 * form when changePasswordMode is set. focusCount is the number of rows that up and down can
	 * reach: 3 or 4.
	 */
	private int registerMode, focusCount;
	private boolean registering;
	/**
	 * state 2 is the slide-in animation, 0 is idle and 1 is a pending request, which draws the
	 * loading panel. slideOffset moves the panel and boxes. keypadOffset lifts the on-screen
	 * keypad.
	 */
	private int state, slideOffset, keypadOffset;
	/**
	 * Scroll positions that run() moves left each tick and wraps back to the right.
	 */
	private int bgX1, bgX2, sparkX1, sparkX2, sparkX3, sparkX4, sparkX5,cloudX ;
	private Image menuBarImage;
	private boolean changePasswordMode = false;
	/**
	 * True while the server list is shown. run() sets it when the master's server info arrives,
	 * and confirm() or deleteChar() clears it.
	 */
	private boolean serverSelect;
	/**
	 * Row labels indexed by server position. Only indices below midlet.sumSlave are drawn or
	 * hit-tested.
	 */
	private String serverNames[] = {"Server Yocity 1","Server Yocity 2","Server Yocity 3", "Server Yocity 4","Server Yocity 5","Server Yocity 6", "Server Yocity 7","Server Yocity 8","Server Yocity 9",};
	/**
	 * Index into midlet.host and midlet.port that confirm() uses for the connection.
	 */
	private int selectedServer;
	/**
	 * Height of the server-list window in rows. serverScroll is the index of its first visible
	 * row.
	 */
	private int visibleServers;
	private int serverScroll;
	private Image onlineImage ;
	private Image logoImage;
	/**
	 * While set, typed characters go to feedbackText instead of the form. feedbackTextWidth is its
	 * pixel width, kept up to date character by character rather than measured again.
	 */
	private boolean feedbackMode;
	private String feedbackText;
	private int feedbackTextWidth;
	/**
	 * Entry count that pointerPressed uses to hit-test menu rows. It must match the four labels
	 * that drawMenu builds.
	 */
	private int menuCount;
	/**
	 * True just after a character is typed, so the last password character is drawn in clear.
	 * run() clears it on frames that are multiples of 20, roughly one second after the last
	 * keystroke.
	 */
	private boolean inputActive; 
	/**
	 * Whether drawKeypad runs and pointerPressed hit-tests keypad cells.
	 */
	private boolean keyboardVisible;
	/**
	 * Twelve keypad cells in row-major 3x4 order; index = row * 4 + col. keypadLetters is the
	 * small hint text. In keypadLabels, index 10 hides the keypad and index 11 deletes.
	 */
	private String keypadLetters[] = {".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv","wxyz", " ", "", ""};
    private String keypadLabels[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK","DEL"};
    /**
     * Scratch buffer that drawKeypad reuses for every cell label.
     */
    private byte keypadBuffer[];
    
	/**
	 * Sets up screen size, starting credentials, cursor positions and images, then puts the screen
	 * in state 2 so that run() slides the panel in. If the remember tick is 1, the saved username
	 * and password are restored into the form; otherwise the form starts empty.
	 */
	public LoginScreen(Choibai midlet){ 
		// Asks for a collection before the images are loaded.
		Runtime.getRuntime().gc();
		
		this.midlet = midlet;
		// Full-screen mode is set before getWidth() and getHeight() are read, so the sizes stored
		// below cover the whole display.
		this.enterFullScreen();
		midlet.textLoading ="www.gameportal.example";
		screenWidth = getWidth();
		screenHeight = getHeight();
		visibleServers = 5;
		serverScroll = 0;

		if(midlet.tick == 1){
			midlet.loginUser = midlet.username;
			midlet.loginPass = midlet.password;
		}else{
			midlet.loginUser = "";
			midlet.loginPass = "";
		}
		midlet.loginRepass = "";
		gender = 0;
		focusCount = 3;
		byte[] midletRef = new byte[30];
		TextRenderer.encode(midlet.loginUser, midletRef);
		// The pixel width of the restored name puts the cursor just after the existing text rather
		// than at the start.
		userCursorX = TextRenderer.measure(midletRef, 0, midlet.loginUser.length(), (byte)0);
		TextRenderer.encode(midlet.loginPass, midletRef);
		passCursorX = TextRenderer.measure(midletRef, 0, midlet.loginPass.length(), (byte)0);
		repassCursorX = 0;
		focusIndex = 0;
        cursorVisible = true;
        lastKey = 0;
        // All images load in one try block. The first load that throws skips the rest, and those
        // fields stay null.
        try {
			houseImage = Image.createImage(getClass().getResourceAsStream("/house1.png"));
			skyImage = Image.createImage(getClass().getResourceAsStream("/sky2.png"));
			menuBarImage = Image.createImage(getClass().getResourceAsStream("/m1.png"));
			Image.createImage(getClass().getResourceAsStream("/m2.png"));
			loadingImage = Image.createImage(getClass().getResourceAsStream("/loading.png"));
			tickImage = Image.createImage(getClass().getResourceAsStream("/tick.png"));
			this.onlineImage = Image.createImage(getClass().getResourceAsStream("/online.png"));
			this.logoImage = Image.createImage(getClass().getResourceAsStream("/logo.png"));
			this.keyboardImage = Image.createImage(getClass().getResourceAsStream("/keyboard.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}		
		animFrame = 0;
		menuIndex = -1;
		registerMode = 0;
		changePasswordMode = false;
		registering = false;
		// Slide-in starts here. run() adds 10 per tick until slideOffset reaches 40, then parks it
		// at 50 with state 0.
		state = 2;
		slideOffset = 0;
		keypadOffset = 0;
		this.keypadBuffer = new byte[20];
		
		this.keyboardVisible = false;
		midlet.loadInfoSlave = false;
		selectedServer = 0;
		serverSelect = false;
		stopped = false;
		actionReady = true;
		midlet.sumUser = 0;
		bgX1 = getWidth();
		// The two background positions start one and two screen widths to the right.
		bgX2 = (getWidth() << 1);
		sparkX1 = 100;
		sparkX2 = 250;
		sparkX3 = 350;
		sparkX4 = 600;
		sparkX5 = 700;
		cloudX = getWidth();
		feedbackMode = false;
		menuCount = 4;
		// Set after enterFullScreen() has cleared it, so the value that holds at the end of the
		// constructor is true.
		inputActive = true;
	}
	   /**
	    * Clears inputActive and switches the canvas to full-screen mode. The constructor calls it
	    * before reading the screen size.
	    */
	   public final void enterFullScreen()
	    {
	        inputActive = false;
	        setFullScreenMode(true);
	    }
	   /**
	    * Draws the popup menu above the bottom bar. The box top is screenHeight - 20 - n*20 - 10.
	    * With n = 4 on a 320-pixel screen, the box starts at 210 and the rows start at 220, 240,
	    * 260 and 280, the same rows that pointerPressed hit-tests. The row equal to menuIndex gets
	    * a white band and text style 2.
	    */
	   private void drawMenu(Graphics g) {

		   String menuItems[] = null;
			// Only the first label changes with registerMode. Entry 0 toggles registerMode in
			// confirm() whichever label it shows.
			if (registerMode == 0)
				menuItems = new String[]{"Đăng ký","Đổi mật khẩu" ,"Báo lỗi", "Thoát"};
			else
				menuItems = new String[]{"gameportal.example" ,"Đổi mật khẩu", "Báo lỗi", "Thoát"};
	        int menuCount = menuItems.length;
	        byte[] midletRef = new byte[20];
	        g.setColor(0x3F0D1C);
	        // Two nested rounded frames as wide as the menu-bar image. The inner one is inset 3
	        // pixels on each side.
	        g.fillRoundRect(0, screenHeight - 20 - menuCount * 20 - 10, menuBarImage.getWidth(), menuCount * 20 + 20, 20, 20);
	        g.setColor(0x000000);
	        g.drawRoundRect(0, screenHeight - 20 - menuCount * 20 - 10, menuBarImage.getWidth(), menuCount * 20 + 20, 20, 20);
	        g.setColor(0x3F0D1C);
	        g.fillRoundRect(3, screenHeight - 20 - menuCount * 20 - 10 + 3, menuBarImage.getWidth() - 6, menuCount * 20 + 20 - 6, 20, 20);
	        g.setColor(0x000000);
	        g.drawRoundRect(3, screenHeight - 20 - menuCount * 20 - 10 + 3, menuBarImage.getWidth() - 6, menuCount * 20 + 20 - 6, 20, 20);
	        for (int i = 0; i < menuCount; i++) {
	            int l = 0;
	            if (i == menuIndex) {
	                g.setColor(0xFFFFFF);
	                g.fillRect(4, screenHeight - 20 - menuCount * 20 + i * 20, menuBarImage.getWidth() - 7, 20);
	                l = 2;
	            }
	            TextRenderer.encode(menuItems[i], midletRef);
	            TextRenderer.drawAligned(g, midletRef, 0, menuItems[i].length(), (byte)0, l, 
	            		52, screenHeight - 20 - menuCount * 20 + i * 20);
	        }
	    }
	   /**
	    * Draws the login form. The user box slides in from the left and the password box from the
	    * right, both driven by slideOffset. At the resting value 50 the user box x is w/2 - 15 -
	    * 50 + 50 = w/2 - 15 and the password box x is w/2 - 15 + 50 - 50 = w/2 - 15, the same x
	    * that pointerPressed hit-tests. The method also measures userCursorX and passCursorX again
	    * from the drawn text.
	    */
	   private void drawLoginForm(Graphics g) {
	    	String label = "Tài khoản";
	    	byte[] midletRef = new byte[30];
	    	TextRenderer.encode(label, midletRef);
	        TextRenderer.draw(g, midletRef, 0,label.length(), (byte)0, 0, getWidth() / 2 - 72 - 50 + slideOffset,getHeight() / 2 - 40 + 20);
	        g.setColor(0xFFFFFF);
	        g.fillRoundRect(getWidth() / 2 - 15 - 50 + slideOffset, getHeight() / 2 - 40 + 20, 80, 15, 5, 5);
	        g.setColor(0xA69C57);
	        g.drawRoundRect(getWidth() / 2 - 15 - 50 + slideOffset, getHeight() / 2 - 40 + 20, 80, 15, 5, 5);
	        g.setColor(0xFFFFFF);
	        label = "Mật khẩu";
	        TextRenderer.encode("Mật khẩu", midletRef);
	        TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0, getWidth() / 2 - 72 + 50 - slideOffset,getHeight() / 2 - 20 + 20);
	        g.fillRoundRect(getWidth() / 2 - 15 + 50 - slideOffset, getHeight() / 2 - 20 + 20, 80, 15, 5, 5);
	        g.setColor(0xA69C57);
	        g.drawRoundRect(getWidth() / 2 - 15 + 50 - slideOffset, getHeight() / 2 - 20 + 20, 80, 15, 5, 5);
	        // The tick image is a strip of 13-pixel frames. midlet.tick (0 or 1) picks the frame,
	        // so the checkbox shows the remember state.
	        g.drawRegion(tickImage, 13 * midlet.tick, 0, 13, 13,
						0, getWidth() / 2 - 50,
						getHeight() / 2 + 2 + 20, Graphics.TOP
								| Graphics.LEFT);
	        label = "Thế Giới Games";
	        TextRenderer.encode("Thế Giới Games", midletRef);
	        TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0, getWidth() / 2 - 30,getHeight() / 2 + 20);
	        String displayText;
	        // Only the last 11 characters fit the 80-pixel box. A 15-character name shows
	        // characters 4 to 14, so the end being typed stays visible.
	        if ((displayText = midlet.loginUser).length() > 11) {
	            displayText = displayText.substring(displayText.length() - 11);
	        }
	        TextRenderer.encode(displayText, midletRef);
	        TextRenderer.draw(g, midletRef, 0, displayText.length(), (byte)0, 10, getWidth() / 2 - 10,getHeight() / 2 - 40 + 20);
	        // Measured from the shortened text, so the cursor lands right after what is drawn.
	        userCursorX = TextRenderer.measure(midletRef, 0, displayText.length(), (byte)0);
	        // While the password box has focus and a key was pressed recently, the last character
	        // stays readable: "abc" is drawn as "**c". Otherwise every character becomes "*".
	        if (inputActive && (focusIndex == 1)) {
	                displayText = midlet.loginPass;
	                if (displayText.length() > 11) {
	                    displayText = displayText.substring(displayText.length() - 11);
	                }
	                String lastChar = "";
	                if (displayText.length() > 0) {
	                    lastChar = lastChar + displayText.substring(displayText.length() - 1);
	                }
	                String maskedPrefix = "";
	                // Adds one "*" per character except the last. An empty password leaves both
	                // parts empty.
	                for (int i = 0; i < displayText.length() - 1; i++) {
	                	maskedPrefix = "*" + maskedPrefix;
	                }
	                displayText = maskedPrefix + lastChar;
	            }else {
	                displayText = midlet.loginPass;
	                if (displayText.length() > 11) {
	                    displayText = displayText.substring(displayText.length() - 11);
	                }
	                String maskedPrefix = "";
	                for (int i = 0; i < displayText.length(); i++) {
	                	maskedPrefix = "*" + maskedPrefix;
	                }
	                displayText = maskedPrefix;
	            }
	            TextRenderer.encode(displayText, midletRef);
	            TextRenderer.draw(g, midletRef, 0, displayText.length(), (byte)0, 10, getWidth() / 2 - 10,getHeight() / 2 - 20 + 20);
	            passCursorX = TextRenderer.measure(midletRef, 0, displayText.length(), (byte)0);
	        // The cursor is drawn only on the blink phase and only for the focused text row.
	        if (cursorVisible) {
	            g.setColor(0);
	            if (focusIndex == 0) {
	                g.drawLine(getWidth() / 2 - 10 + userCursorX,getHeight() / 2 - 38 + 20, getWidth() / 2 - 10 + userCursorX,getHeight() / 2 - 27 + 20);
	            }
	            if (focusIndex == 1) {
	                g.drawLine(getWidth() / 2 - 10 + passCursorX,getHeight() / 2 - 18 + 20, getWidth() / 2 - 10 + passCursorX,getHeight() / 2 - 7 + 20);
	            }
	        }
	        // Focus 2 on this form is the remember row, so it is outlined instead of getting a
	        // cursor.
	        if (focusIndex == 2) {
	            g.setColor(0xFFFFFF);
	            g.drawRect(getWidth() / 2 - 52, getHeight() / 2 + 20, 120, 17);
	        }
	    }
	   /**
	    * Draws the register form: user, password and repeat-password boxes, then a two-choice
	    * gender row. The rows sit 20 pixels higher than on the login form. The user and repeat
	    * boxes slide from the left and the password box from the right. All three cursor offsets
	    * are measured again from the text as drawn.
	    */
	   private void drawRegisterForm(Graphics g) {
		    String label = "Tài khoản";
		    byte[] midletRef = new byte[30];
			TextRenderer.encode(label, midletRef);
		    TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0,getWidth() / 2 - 72 - 50 + slideOffset,getHeight() / 2 - 40);
		    g.setColor(0xFFFFFF);
		    g.fillRoundRect(getWidth() / 2 - 15 - 50 + slideOffset, getHeight() / 2 - 40, 80, 15, 5, 5);
		    g.setColor(0xA69C57);
		    g.drawRoundRect(getWidth() / 2 - 15 - 50 + slideOffset, getHeight() / 2 - 40, 80, 15, 5, 5);
		    g.setColor(0xFFFFFF);
		    label = "Mật khẩu";
		    TextRenderer.encode("Mật khẩu", midletRef);
		    TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0,getWidth() / 2 - 72 + 50 - slideOffset,getHeight() / 2 - 20);
		    g.fillRoundRect(getWidth() / 2 - 15 + 50 - slideOffset, getHeight() / 2 - 20, 80, 15, 5, 5);
		    g.setColor(0xA69C57);
		    g.drawRoundRect(getWidth() / 2 - 15 + 50 - slideOffset, getHeight() / 2 - 20, 80, 15, 5, 5);
		    label = "Nhập lại";
		    TextRenderer.encode("Nhập lại", midletRef);
		    TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0, getWidth() / 2 - 72 - 50 + slideOffset,getHeight() / 2);
		    g.setColor(0xFFFFFF);
		    g.fillRoundRect(getWidth() / 2 - 15 - 50 + slideOffset, getHeight() / 2, 80, 15, 5, 5);
		    g.setColor(0xA69C57);
		    g.drawRoundRect(getWidth() / 2 - 15 - 50 + slideOffset, getHeight() / 2, 80, 15, 5, 5);
				
		    label = "Nhân vật";
		    TextRenderer.encode("Nhân vật", midletRef);
		    TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0, getWidth() / 2 - 72,getHeight() / 2 + 20);
		    label = "Nam";
		    TextRenderer.encode("Nam", midletRef);
		    TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0, getWidth() / 2, getHeight() / 2 + 20);
		    g.setColor(0xFFFFFF);
			// Two 10-pixel radio circles. A 6-pixel red dot, offset by 2 pixels, marks the one
			// that matches gender.
			g.fillArc(getWidth() / 2 - 15, getHeight() / 2 + 22, 10, 10, 0, 360);
			g.setColor(0xA69C57);
			g.drawArc(getWidth() / 2 - 15, getHeight() / 2 + 22, 10, 10, 0, 360);
			g.setColor(0xFF0000);
		   if (gender == 0) {
		        g.fillArc(getWidth() / 2 - 13, getHeight() / 2 + 24, 6, 6, 0, 360);
		    }
		    label = "Nữ";
		    TextRenderer.encode("Nữ", midletRef);
		    TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0, getWidth() / 2 + 40,getHeight() / 2 + 20);
		    g.setColor(0xFFFFFF);
		    g.fillArc(getWidth() / 2 + 25, getHeight() / 2 + 22, 10, 10, 0, 360);
		    g.setColor(0xA69C57);
		    g.drawArc(getWidth() / 2 + 25, getHeight() / 2 + 22, 10, 10, 0, 360);
		    g.setColor(0xFF0000);
		    if (gender == 1) {
		        g.fillArc(getWidth() / 2 + 27, getHeight() / 2 + 24, 6, 6, 0, 360);
		    }
		    String v;
		    if ((v = midlet.loginUser).length() > 11) {
		        v = v.substring(v.length() - 11);
		    }
		    TextRenderer.encode(v, midletRef);
		    TextRenderer.draw(g, midletRef, 0, v.length(), (byte)0, 10, getWidth() / 2 - 10,getHeight() / 2 - 40);
		    userCursorX = TextRenderer.measure(midletRef, 0, v.length(), (byte)0);
		    
		    // Same masking as the login form: the focused, recently typed field shows its last
		    // character and the rest become "*".
		    if (inputActive && (focusIndex == 1)) {
	                v = midlet.loginPass;
	                if (v.length() > 11) {
	                    v = v.substring(v.length() - 11);
	                }
	                String u = "";
	                if (v.length() > 0) {
	                    u += v.substring(v.length() - 1);
	                }
	                String h = "";
	                for (int i = 0; i < v.length() - 1; i++) {
	                    h = "*" + h;
	                }
	                v = h + u;
	            } else {
	                v = midlet.loginPass;
	                if (v.length() > 11) {
	                    v = v.substring(v.length() - 11);
	                }
	                String h = "";
	                for (int i = 0; i < v.length(); i++) {
	                    h = "*" + h;
	                }
	                v = h;
	            }
	            TextRenderer.encode(v, midletRef);
	            TextRenderer.draw(g, midletRef, 0, v.length(), (byte)0, 10, getWidth() / 2 - 10,getHeight() / 2 - 20);
	            passCursorX = TextRenderer.measure(midletRef, 0, v.length(), (byte)0);
	            // The repeat field is masked the same way when focus is 2.
	            if (inputActive && (focusIndex == 2)) {
	                v = midlet.loginRepass;
	                if (v.length() > 11) {
	                    v = v.substring(v.length() - 11);
	                }
	                String u = "";
	                if (v.length() > 0) {
	                    u += v.substring(v.length() - 1);
	                }
	                String h = "";
	                for (int i = 0; i < v.length() - 1; i++) {
	                    h = "*" + h;
	                }
	                v = h + u;
	            }else {
	            	v = midlet.loginRepass;
	                if (v.length() > 11) {
	                    v = v.substring(v.length() - 11);
	                }
	                String h = "";
	                for (int i = 0; i < v.length(); i++) {
	                    h = "*" + h;
	                }
	                v = h;
	            }
	            TextRenderer.encode(v, midletRef);
	            TextRenderer.draw(g, midletRef, 0, v.length(), (byte)0, 10, getWidth() / 2 - 10,getHeight() / 2);
	           		    repassCursorX = TextRenderer.measure(midletRef, 0, v.length(), (byte)0);
	        g.setColor(0);
	        if (cursorVisible) {
	            g.setColor(0);
	            if (focusIndex == 0) {
	                g.drawLine(getWidth() / 2 - 10 + userCursorX, getHeight() / 2 - 38, getWidth() / 2 - 10 + userCursorX, getHeight() / 2 - 27);
	            }
	            if (focusIndex == 1) {
	                g.drawLine(getWidth() / 2 - 10 + passCursorX, getHeight() / 2 - 18, getWidth() / 2 - 10 + passCursorX, getHeight() / 2 - 7);
	            }
	            if (focusIndex == 2) {
	                g.drawLine(getWidth() / 2 - 10 + repassCursorX, getHeight() / 2 + 2, getWidth() / 2 - 10 + repassCursorX, getHeight() / 2 + 13);
	            }
	        }
	        // Focus 3 is the gender row, outlined as a whole. Left and right keys then flip
	        // gender.
	        if (focusIndex == 3) {
	            g.setColor(0xFFFFFF);
	            g.drawRect(getWidth() / 2 - 18, getHeight() / 2 + 17, 80, 16);
	        }
	    }
		/**
		 * Draws the server-selection panel. It lists the rows serverScroll to serverScroll +
		 * visibleServers - 1, stopping at midlet.sumSlave. Each row is 20 pixels high: with
		 * serverScroll 2, server 4 is in slot 2 at y = h/2 - 50 + 40 + 5. The selected row gets a
		 * lighter band.
		 */
		private void drawServerList(Graphics g) {
			g.setColor(0x3F0D1C);
			g.fillRoundRect(screenWidth / 2 - 80, screenHeight / 2 - 70, 160, 140, 20, 20);
			g.setColor(0x000000);
			g.drawRoundRect(screenWidth / 2 - 80, screenHeight / 2 - 70, 160, 140, 20, 20);
			g.setColor(0x3F0D1C);
			g.fillRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 52, 154, 118, 20, 20);
			g.setColor(0x000000);
			g.drawRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 52, 154, 118, 20, 20);
			g.setColor(0x3F0D1C);
			g.fillRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 67, 85, 30, 20, 20);
			g.setColor(0x000000);
			g.drawRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 67, 85, 30, 20, 20);
			g.setColor(0x3F0D1C);
			g.fillRoundRect(screenWidth / 2 - 76, screenHeight / 2 - 53, 88, 55, 20, 20);
			String sLabel = "Chọn máy chủ";
			byte[] midletRef = new byte[30];
			TextRenderer.encode(sLabel, midletRef);
			TextRenderer.draw(g, midletRef, 0, sLabel.length(), (byte)0, 0, screenWidth / 2 - 72, screenHeight / 2 - 66);
			for (int i = serverScroll; i < (serverScroll + visibleServers); i++) {
				// The list may hold fewer servers than the window. Stopping at sumSlave keeps
				// indices within the servers the master reported.
				if (i < midlet.sumSlave) {
					if (selectedServer == i) {
						g.setColor(0x823E53);
						g.fillRect(screenWidth / 2 - 76, screenHeight / 2 - 50 + (i - serverScroll) * 20 + 5, 153, 20);
					}
					// Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
					g.drawImage(onlineImage, screenWidth / 2 - 70, screenHeight / 2 - 50 + (i - serverScroll) * 20 + 5 + 3, 20);
					TextRenderer.encode(serverNames[i], midletRef);
					TextRenderer.draw(g, midletRef, 0, serverNames[i].length(), (byte)0, 9, screenWidth / 2 - 55, screenHeight / 2 - 50 + (i - serverScroll) * 20 + 5);
				} else {
					break;
				}
			}
		}
		/**
		 * Draws the change-password form with the register layout: account, old password
		 * (loginPass) and new password (loginRepass). userCursorX is not measured here. It keeps
		 * the value from the last form draw or keystroke.
		 */
		private void drawChangePasswordForm(Graphics g) {
		    String label = "Tài khoản";
		    byte[] midletRef = new byte[30];
		    TextRenderer.encode(label, midletRef);
		    TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0, 
		    		getWidth() / 2 - 72 - 50 + slideOffset, getHeight() / 2 - 40);
		    g.setColor(0xFFFFFF);
		    g.fillRoundRect(getWidth() / 2 - 15 - 50 + slideOffset, getHeight() / 2 - 40, 80, 15, 5, 5);
		    g.setColor(0xA69C57);
		    g.drawRoundRect(getWidth() / 2 - 15 - 50 + slideOffset, getHeight() / 2 - 40, 80, 15, 5, 5);
		    g.setColor(0xFFFFFF);
		    label = "Pass cũ";
		    TextRenderer.encode("Pass cũ", midletRef);
		    TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0, getWidth() / 2 - 72 + 50 - slideOffset, getHeight() / 2 - 20);
		    g.fillRoundRect(getWidth() / 2 - 15 + 50 - slideOffset, getHeight() / 2 - 20, 80, 15, 5, 5);
		    g.setColor(0xA69C57);
		    g.drawRoundRect(getWidth() / 2 - 15 + 50 - slideOffset, getHeight() / 2 - 20, 80, 15, 5, 5);
		    label = "Pass mới";
		    TextRenderer.encode("Pass mới", midletRef);
		    TextRenderer.draw(g, midletRef, 0, label.length(), (byte)0, 0, getWidth() / 2 - 72 - 50 + slideOffset, getHeight() / 2);
		    g.setColor(0xFFFFFF);
		    g.fillRoundRect(getWidth() / 2 - 15 - 50 + slideOffset, getHeight() / 2, 80, 15, 5, 5);
		    g.setColor(0xA69C57);
		    g.drawRoundRect(getWidth() / 2 - 15 - 50 + slideOffset, getHeight() / 2, 80, 15, 5, 5);
		    String v;
		    if ((v = midlet.loginUser).length() > 11) {
		        v = v.substring(v.length() - 11);
		    }
		    TextRenderer.encode(v, midletRef);
		    TextRenderer.draw(g, midletRef, 0, v.length(), (byte)0, 10, getWidth() / 2 - 10, getHeight() / 2 - 40);
		    if (inputActive && (focusIndex == 1)) {
	                v = midlet.loginPass;
	                if (v.length() > 11) {
	                    v = v.substring(v.length() - 11);
	                }
	                String u = "";
	                if (v.length() > 0) {
	                    u += v.substring(v.length() - 1);
	                }
	                String h = "";
	                for (int i = 0; i < v.length() - 1; i++) {
	                    h = "*" + h;
	                }
	                v = h + u;
	            }else {
	                v = midlet.loginPass;
	                if (v.length() > 11) {
	                    v = v.substring(v.length() - 11);
	                }
	                String h = "";
	                for (int i = 0; i < v.length(); i++) {
	                    h = "*" + h;
	                }
	                v = h;
	            }
	            TextRenderer.encode(v, midletRef);
	            TextRenderer.draw(g, midletRef, 0, v.length(), (byte)0, 10, getWidth() / 2 - 10,getHeight() / 2 - 20);
	            passCursorX = TextRenderer.measure(midletRef, 0, v.length(), (byte)0);
	            if (inputActive && (focusIndex == 2)) {
	                v = midlet.loginRepass;
	                if (v.length() > 11) {
	                    v = v.substring(v.length() - 11);
	                }
	                String u = "";
	                if (v.length() > 0) {
	                    u += v.substring(v.length() - 1);
	                }
	                String h = "";
	                for (int i = 0; i < v.length() - 1; i++) {
	                    h = "*" + h;
	                }
	                v = h + u;
	            }else{
	            	 v = midlet.loginRepass;
		                if (v.length() > 11) {
		                    v = v.substring(v.length() - 11);
		                }
		                String h = "";
		                for (int i = 0; i < v.length(); i++) {
		                    h = "*" + h;
		                }
		                v = h;
		            }
		            TextRenderer.encode(v, midletRef);
		            // getHeight()/2 - 20 + 20 puts the new-password text in the third box, at h/2.
		            TextRenderer.draw(g, midletRef, 0, v.length(), (byte)0, 10, getWidth() / 2 - 10,getHeight() / 2 - 20+20);
		            repassCursorX = TextRenderer.measure(midletRef, 0, v.length(), (byte)0);
		            g.setColor(0);
		            if (cursorVisible) {
		            g.setColor(0);
		            if (focusIndex == 0) {
		                g.drawLine(getWidth() / 2 - 10 + userCursorX, getHeight() / 2 - 38, getWidth() / 2 - 10 + userCursorX,getHeight() / 2 - 27);
		            }
		            if (focusIndex == 1) {
		                g.drawLine(getWidth() / 2 - 10 + passCursorX, getHeight() / 2 - 18, getWidth() / 2 - 10 + passCursorX,getHeight() / 2 - 7);
		            }
		            if (focusIndex == 2) {
		                g.drawLine(getWidth() / 2 - 10 + repassCursorX,getHeight() / 2 + 2, getWidth() / 2 - 10 + repassCursorX,getHeight() / 2 + 13);
		            }
	        }
	    }
		/**
		 * Draws a 3x4 keypad of 60x30 cells spanning x from w/2 - 120 to w/2 + 120, with its top
		 * at screenHeight - keypadOffset - 90. On a 320-pixel screen with offset 0 the rows start
		 * at 230, 260 and 290. The letter hint is centred in each cell and the digit label sits
		 * near the top. pointerPressed repeats this geometry, so both must change together.
		 */
		private void drawKeypad(Graphics g) {
			int rowOffset = screenHeight - keypadOffset - 90;
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 4; col++) {
					g.setColor(0x4184A0);
					g.fillRoundRect(screenWidth / 2 - 120 + col * 60, rowOffset + row * 30, 60, 30, 10, 10);
					g.setColor(0x000000);
					g.drawRoundRect(screenWidth / 2 - 120 + col * 60, rowOffset + row * 30, 60, 30, 10, 10);
					TextRenderer.encode(keypadLetters[row * 4 + col], keypadBuffer);
					TextRenderer.drawAligned(g, keypadBuffer, 0, keypadLetters[row * 4 + col].length(), (byte)0, 9, screenWidth / 2 - 120 + col * 60 + 30, rowOffset + row * 30 + 15);
					TextRenderer.encode(keypadLabels[row * 4 + col], keypadBuffer);
					TextRenderer.drawAligned(g, keypadBuffer, 0, keypadLabels[row * 4 + col].length(), (byte)0, 2, screenWidth / 2 - 120 + col * 60 + 30, rowOffset + row * 30 + 5);
				}
			}
		}
    /**
     * Paints in layers from back to front: black clear, bottom and top tiles, panel frame, logo,
     * version and size text, touch keyboard icon, the active form or server list, feedback bar,
     * soft-key labels, menu, keypad, loading panel and notice. A later layer covers an earlier
     * one, so moving a block changes what shows on top.
     */
    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        int i;
		
		// width / tileWidth + 1 tiles cover a partial tile at the right edge. For a width of 240
		// and a 100-pixel tile, 3 tiles are drawn.
		for(i=0;i<screenWidth / houseImage.getWidth() + 1;i++){
        	
					// Anchored by its bottom at screenHeight + 10, so the lowest 10 pixels of the
					// tile fall off-screen.
					g.drawImage(houseImage ,i * houseImage.getWidth(), screenHeight + 10,Graphics.BOTTOM | Graphics.LEFT);
   
        }
		
		for(i=0;i<screenWidth / skyImage.getWidth() + 1;i++){
			
					g.drawImage(skyImage, i * skyImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		
			}
        // Draw login panel
        if (!serverSelect) {
        	
            // The register and change-password panel is 20 pixels taller and starts 20 pixels
            // higher, to hold the third row.
            if (registerMode == 0)
            {
            	g.setColor(0x3F0D1C);
                g.fillRoundRect(screenWidth / 2 - 85, screenHeight / 2 - 45 - 60 + slideOffset, 170, 110, 20, 20);
                g.setColor(0x000000);
                g.drawRoundRect(screenWidth / 2 - 85, screenHeight / 2 - 45 - 60 + slideOffset, 170, 110, 20, 20);
                g.setColor(0x3B0A19);
                g.fillRoundRect(screenWidth / 2 - 82, screenHeight / 2 - 42 - 60 + slideOffset, 164, 104, 20, 20);
                g.setColor(0);
                g.drawRoundRect(screenWidth / 2 - 82, screenHeight / 2 - 42 - 60 + slideOffset, 164, 104, 20, 20);
            } else {
            	g.setColor(0x3F0D1C);
                g.fillRoundRect(screenWidth / 2 - 85, screenHeight / 2 - 65 - 60 + slideOffset, 170, 130, 20, 20);
                g.setColor(0x000000);
                g.drawRoundRect(screenWidth / 2 - 85, screenHeight / 2 - 65 - 60 + slideOffset, 170, 130, 20, 20);
                g.setColor(0x3B0A19);
                g.fillRoundRect(screenWidth / 2 - 82, screenHeight / 2 - 62 - 60 + slideOffset, 164, 124, 20, 20);
                g.setColor(0);
                g.drawRoundRect(screenWidth / 2 - 82, screenHeight / 2 - 62 - 60 + slideOffset, 164, 124, 20, 20);
            }
        }
        // The logo moves with slideOffset, so it slides in together with the panel.
        g.drawImage(logoImage, screenWidth / 2 - logoImage.getWidth() / 2, getHeight() / 2 - logoImage.getHeight() - 40 + slideOffset - 75, Graphics.TOP | Graphics.LEFT);
        String version = "YoCity "+midlet.version,size = ""+midlet.sumKB+" KB";
        byte[] midletRef = new byte[version.length()];
        TextRenderer.encode(version, midletRef);
        TextRenderer.draw(g, midletRef, 0, version.length(), (byte)0, 9, 5, 5); //version
        TextRenderer.encode(size, midletRef);
        TextRenderer.draw(g, midletRef, 0, size.length(), (byte)0, 9, screenWidth - 30, 5); //size
        //Keyboard
        if(this.hasPointerEvents()){
        	// The icon is drawn only on touch screens. pointerPressed toggles the keypad when this
        	// same rectangle at (5, 20) is tapped.
        	g.drawImage(keyboardImage, 5, 20, Graphics.TOP | Graphics.LEFT);
        }
        // Draw form
        if (serverSelect) {
            // Exactly one form is drawn. The server list wins over change-password, which wins
            // over the login/register choice.
            drawServerList(g);
        }else if(changePasswordMode){
        	drawChangePasswordForm(g);
        }
        else if (registerMode == 0) {
            drawLoginForm(g);
        } else {
            drawRegisterForm(g);
        }
        if (feedbackMode) {
            g.setColor(0x310000);
            g.fillRoundRect(5, screenHeight - 40, screenWidth - 10, 15, 10, 10);
            g.setColor(0xFFFFFF);
            g.drawRoundRect(5, screenHeight - 40, screenWidth - 10, 15, 10, 10);
            g.setColor(0xFFFFFF);
            byte[] feedbackBuffer = new byte[feedbackText.length()];
        	 // The clip keeps long feedback text inside the bar.
        	 g.setClip(10, screenHeight - 40, screenWidth - 20, 10 * 2);
        	 TextRenderer.encode(feedbackText, feedbackBuffer);
             // Short text is drawn from x = 10. Once its width passes the space, the text is
             // right-aligned at screenWidth - 15 - width, so its end stays visible. With a
             // 240-pixel screen and 260-pixel text, x = -35 and the 45 pixels left of the clip
             // edge are hidden.
             if (10 + feedbackTextWidth <= screenWidth - 15) {
                 TextRenderer.draw(g, feedbackBuffer, 0, feedbackText.length(), (byte)0, 8, 10, screenHeight - 40);
             } else {
                 TextRenderer.draw(g, feedbackBuffer, 0, feedbackText.length(), (byte)0, 8, screenWidth - 15 - feedbackTextWidth, screenHeight - 40);
             }
            if (cursorVisible) {
                if (10 + feedbackTextWidth <= screenWidth - 15) {
                    g.drawLine(feedbackTextWidth + 10, screenHeight - 40 + 2, feedbackTextWidth + 10, screenHeight - 40 + 3 + 10);
                } else {
                    g.drawLine(screenWidth - 15, screenHeight - 40 + 2,  screenWidth - 15, screenHeight - 40 + 3 + 10);
                }
            }
        }
       
        // The clip is reset so the soft-key labels and overlays drawn next are not cut off.
        g.setClip(0, 0, screenWidth, screenHeight);

        // Soft-key labels follow the mode: close/choose for the server list, delete/send/skip for
        // feedback, and otherwise menu with either delete and the submit label, or close when the
        // menu is open.
        byte[] labelBuffer = new byte[20];
        if (serverSelect) {
        	String label = "Đóng";
        	TextRenderer.encode(label, labelBuffer);
            TextRenderer.draw(g, labelBuffer, 0, label.length(), (byte)0, 9, screenWidth - 30, screenHeight - 20); //dong
            label = "Chọn";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.draw(g, labelBuffer, 0, label.length(), (byte)0, 9, screenWidth / 2 - 20, screenHeight - 20); //chon
        }else if (feedbackMode) {
        	String label = "Xóa";
        	TextRenderer.encode(label, labelBuffer);
            TextRenderer.draw(g, labelBuffer, 0, label.length(), (byte)0, 9, screenWidth - 25, screenHeight - 20);
            label = "Gửi";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.drawAligned(g, labelBuffer, 0, label.length(), (byte)0, 9, screenWidth / 2, screenHeight - 20);
            
            label = "Bỏ qua";
            TextRenderer.encode(label, labelBuffer);
            TextRenderer.draw(g, labelBuffer, 0, label.length(), (byte)0, 9, 5, screenHeight - 20);
        } else {
        	String l = "Menu";
        	TextRenderer.encode(l, labelBuffer);
            TextRenderer.draw(g, labelBuffer, 0, l.length(), (byte)0, 9, 5, screenHeight - 20);
            if(menuIndex < 0){
            	String label = "Xóa";
            	TextRenderer.encode(label, labelBuffer);
                TextRenderer.draw(g, labelBuffer, 0, label.length(), (byte)0, 9, screenWidth - 20, screenHeight - 20);
                String label1 = (changePasswordMode) ? "Đổi pass" : ((registerMode == 0) ? "gameportal.example" : "Đăng ký");
                TextRenderer.encode(label1, labelBuffer);
                TextRenderer.draw(g, labelBuffer, 0, label1.length(), (byte)0, 9, screenWidth / 2 - 20, screenHeight - 20);
            } else{
                l = "Đóng";
                TextRenderer.encode(l, labelBuffer);
                TextRenderer.draw(g, labelBuffer, 0, l.length(), (byte)0, 9, screenWidth - 30, screenHeight - 25);
            }
        }
        if (menuIndex >= 0) {
            drawMenu(g);
        }
        if (keyboardVisible) {
            drawKeypad(g);
        }
        // Loading panel
        if (state == 1) {
        	// The loading panel is shown while a request is pending. The loading image is a strip
        	// of 7 frames, each width/7 wide, and animFrame % 7 picks the current one.
        	g.setColor(0x3F0D1C);
            g.fillRoundRect(screenWidth / 2 - 80, screenHeight - 50, 160, 45, 10, 10);
            g.setColor(0);
            g.drawRoundRect(screenWidth / 2 - 80, screenHeight - 50, 160, 45, 10, 10);
            String l = midlet.textLoading;
            byte[] midletRef1 = new byte[l.length()];
            TextRenderer.encode(l, midletRef1);
            TextRenderer.drawAligned(g, midletRef1, 0, midletRef1.length, (byte)0, 0, screenWidth / 2, screenHeight - 25);
            g.drawRegion(loadingImage, (animFrame % 7) * loadingImage.getWidth() / 7, 0, loadingImage.getWidth() / 7,
                    loadingImage.getHeight(),0, getWidth() / 2 - 8,
                    getHeight() - 40, Graphics.TOP
                    | Graphics.LEFT);
        }
        // Notification
        if (midlet.notice.length() > 0) {
                // This exact notice text ("connection error, please log in again") puts the screen
                // back into state 0, so that confirm() accepts a new submit.
                if (midlet.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                    state = 0;
                }
                g.setColor(0x3F0D1C);
                g.fillRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
                g.setColor(0);
                g.drawRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
                String l = midlet.notice;
                byte[] midletRef1 = new byte[midlet.notice.length()];
                TextRenderer.encode(l, midletRef1);
                TextRenderer.drawAligned(g, midletRef1, 0, l.length(), (byte)0, 0, screenWidth / 2, screenHeight - 35 - 2);
                g.setColor(0xFFFFFF);
                // The white OK bar shows that confirm() dismisses the notice.
                g.fillRect(8, screenHeight - 18, screenWidth - 15, 13);
                String l1 = "OK";
                byte[] midletRef2 = new byte["OK".length()];
                TextRenderer.encode(l1, midletRef2);
                TextRenderer.drawAligned(g, midletRef2, 0, l1.length(), (byte)0, 10, screenWidth / 2, screenHeight - 19 - 2);
        }
}

	

	/**
	 * Handles the right soft key, backspace and the keypad DEL cell. The first open layer is
	 * closed in this order: server list, then menu. If neither is open, the last character of the
	 * feedback text or of the focused field is removed. Cursor offsets go down by the removed
	 * character's width, though the form draw measures them again on the next paint anyway.
	 */
	private void deleteChar() {
		if (serverSelect) {
            serverSelect = false;
            repaint();
            return;
        }
        if (menuIndex >= 0) {
            menuIndex = -1;
            repaint();
            return;
        }
        if (feedbackMode) {
            // Returns on empty feedback text, so the width never goes below zero.
            if (feedbackText.length() == 0) {
                return;
            }
            if (feedbackText.length() > 0) {
            	String s = ""+feedbackText.charAt(feedbackText.length() - 1);
		        byte[] midletRef = new byte[s.length()];
		        TextRenderer.encode(s, midletRef);
                feedbackTextWidth -= TextRenderer.measure(midletRef, 0, 1, (byte)0);
                feedbackText = feedbackText.substring(0, feedbackText.length() - 1);
            }
            repaint();
            return;
        }
        if ((focusIndex == 0) && (midlet.loginUser.length() > 0)) {
            // userCursorX shrinks only for names shorter than 13 characters, matching keyPressed,
            // which grows it only while the name is under 13 characters.
            if (midlet.loginUser.length() < 13) {
            	String s = ""+midlet.loginUser.substring(midlet.loginUser.length() - 1);
		        byte[] midletRef = new byte[s.length()];
		        TextRenderer.encode(s, midletRef);
                userCursorX -= TextRenderer.measure(midletRef, 0, 1, (byte)0);
            }
            midlet.loginUser = midlet.loginUser.substring(0, midlet.loginUser.length() - 1);
        }
        if (focusIndex == 1) {
            // Password cursors are drawn over "*" text, so one "*" width is taken off, and only
            // below 11 characters, while the visible text still shrinks.
            if ((midlet.loginPass.length() < 11) && (midlet.loginPass.length() > 0)) {
            	String s = "*";
		        byte[] midletRef = new byte[s.length()];
		        TextRenderer.encode(s, midletRef);
                passCursorX -= TextRenderer.measure(midletRef, 0, 1, (byte)0);
            }
            if (midlet.loginPass.length() > 0) {
                midlet.loginPass = midlet.loginPass.substring(0, midlet.loginPass.length() - 1);
            }
        }
        if (focusIndex == 2) {
            if ((midlet.loginRepass.length() < 11) && (midlet.loginRepass.length() > 0)) {
            	String s = "*";
		        byte[] midletRef = new byte[s.length()];
		        TextRenderer.encode(s, midletRef);
                repassCursorX -= TextRenderer.measure(midletRef, 0, 1, (byte)0);
            }
            if (midlet.loginRepass.length() > 0) {
                midlet.loginRepass = midlet.loginRepass.substring(0, midlet.loginRepass.length() - 1);
            }
        }
        repaint();
	}

	/**
	 * Central action for fire, enter and the centre soft key. The order sets priority: close the
	 * keypad, dismiss a notice, send feedback, run the selected menu entry, toggle the remember
	 * tick, and only then submit. A submit with the server list open sends the request for the
	 * chosen server. Otherwise it checks the fields and, from state 0, starts the master
	 * connection.
	 */
	private void confirm() {
        keyboardVisible = false;
        // Dismissing a notice also returns to state 0, so a submit that got stuck in state 1 can
        // be repeated.
        if (midlet.notice.length() > 0) {
            midlet.notice = "";
            state = 0;
            repaint();
            return;
        }
        if (feedbackMode) {
            // The feedback text is handed to SmsSender with a fixed first argument and a fixed
            // prefix. A thank-you notice then replaces the feedback bar.
            new SmsSender("6011", "YOCI_ERR " + feedbackText);
            feedbackMode = false;
            feedbackText = "";
            feedbackTextWidth = 0;
            midlet.notice = "Cám ơn bạn đã góp ý!";
            repaint();
            return;
        }
        // With menuIndex -1 no case matches and the method goes on to the submit logic.
        switch (menuIndex) {
	        case 0: {
	            changePasswordMode = false;
	            menuIndex = -1;
	            // Switches between the login and register forms, sets how many rows are reachable,
	            // and replays the slide-in from offset 0.
	            registerMode = 1 - registerMode;
	            if (registerMode == 0) {
	                focusCount = 3;
	            } else {
	                focusCount = 4;
	            }
	            state = 2;
	            slideOffset = 0;
	            repaint();
	            return;
	        }
	        case 1: {
	            menuIndex = -1;
	            changePasswordMode = true;
	            // Change-password uses the registerMode 1 layout with three text rows, hence
	            // focusCount 3.
	            registerMode = 1;
	            focusCount = 3;
	            focusIndex = 0;
	            repaint();
	            return;
	        }
	        case 2: {
	            menuIndex = -1;
	            feedbackMode = true;
	            // Lifts the keypad 45 pixels. Its bottom then sits at screenHeight - 45, above the
	            // feedback bar at screenHeight - 40.
	            keypadOffset = 45;
	            feedbackText = "";
	            feedbackTextWidth = 0;
	            repaint();
	            return;
	        }
	        case 3: {
	            midlet.doExit();
	            return;
	        }
	    }
	    // On the login form, focus 2 is the remember checkbox, so confirm flips midlet.tick
	    // instead of submitting.
	    if ((focusIndex == 2) && (registerMode == 0)) {
	        midlet.tick = 1 - midlet.tick;
	        repaint();
	        return;
	    }
	     if (actionReady) {
	            actionReady = false;
	            if (serverSelect) {
	                // Copies the host and port at the chosen index and records the index as
	                // slaveID. The register reply in run() sends slaveID along.
	                midlet.hostName = midlet.host[selectedServer];
	                midlet.portName = midlet.port[selectedServer];
	                midlet.slaveID = selectedServer;
	                // Login form: login. Register form: register with gender. Change-password
	                // form: the three-string register overload with account, old and new password.
	                if (registerMode == 0) {
	                    midlet.login(midlet.loginUser, midlet.loginPass);
	                } else {
	                    if (!changePasswordMode) {
	                        midlet.register(midlet.loginUser, midlet.loginPass, gender);
	                    } else {
	                        midlet.register(midlet.loginUser, midlet.loginPass, midlet.loginRepass);
	                    }
	                }
	                serverSelect = false;
	                if (!midlet.updateData) {
	                	midlet.textLoading ="www.gameportal.example";
	                } else {
	                	midlet.textLoading ="www.gameportal.example";
	                }
	                // State 1 shows the loading panel until run() handles the reply command.
	                state = 1;
	                repaint();
	                actionReady = true;
	                return;
	            }
	            if (registerMode == 0) {
	                // Both the name and the password need at least 5 characters; otherwise the
	                // notice reports they are too short.
	                if ((midlet.loginUser.length() >= 5) && (midlet.loginPass.length() >= 5)) {
	                    midlet.username = midlet.loginUser;
	                    // connectMaster runs only from the idle state. During the slide-in (2) or
	                    // while a request is pending (1) the submit only stores the username.
	                    if (state == 0) {
	                        state = 1;
	                        midlet.textLoading = "Lấy thông tin máy chủ";
	                        midlet.connectMaster();
	                    }
	                } else {
	                    midlet.notice = "Tên hoặc mật khẩu quá ngắn";
	                    repaint();
	                }
	            } else if (!changePasswordMode) {
	                if ((midlet.loginUser.length() >= 5) && (midlet.loginPass.length() >= 5)) {
	                    // In register mode the password and its repeat must be equal; a mismatch
	                    // sets a notice and nothing is sent.
	                    if (midlet.loginPass.compareTo(midlet.loginRepass) != 0) {
	                        midlet.notice = "Hai mật khẩu không khớp";
	                        repaint();
	                    } else {
	                        midlet.username = midlet.loginUser;
	                        if (state == 0) {
	                            midlet.connectMaster();
	                            midlet.textLoading ="www.gameportal.example";
	                            state = 1;
	                        }
	                    }
	                } else {
	                    midlet.notice = "Tên hoặc mật khẩu quá ngắn";
	                    repaint();
	                }
	            } else {
	                if ((midlet.loginUser.length() >= 5) && (midlet.loginPass.length() >= 5) && (midlet.loginRepass.length() >= 5)) {
	                    // In change-password mode the old and new password must differ, and all
	                    // three fields need at least 5 characters.
	                    if (midlet.loginPass.compareTo(midlet.loginRepass) == 0) {
	                        midlet.notice = "Mật khẩu cũ và mới trùng nhau";
	                        repaint();
	                    } else {
	                        midlet.username = midlet.loginUser;
	                        if (state == 0) {
	                            midlet.connectMaster();
	                            midlet.textLoading = "www.gameportal.example";
	                            state = 1;
	                        }
	                    }
	                } else {
	                    midlet.notice = "Tên hoặc mật khẩu quá ngắn";
	                    repaint();
	                }
	            }
	            actionReady = true;
	        }

			
	}
		
	/**
	 * Handles the left soft key. In feedback mode it cancels and clears the feedback and lowers
	 * the keypad. Otherwise it opens the menu at entry 0 or closes it.
	 */
	private void toggleMenu() {
		if (feedbackMode) {
            feedbackMode = false;
            keypadOffset = 0;
            feedbackText = "";
            feedbackTextWidth = 0;
            repaint();
            return;
        }
        if (menuIndex < 0) {
            menuIndex = 0;
        } else {
            menuIndex = -1;
        }
        repaint();
	}
	/**
	 * Strict hit test: pX must lie strictly between x and x + w - 1, and pY likewise. For x = 0
	 * and w = 50, only pX from 1 to 48 counts, so taps on edge pixels miss.
	 */
	private static boolean isInside(int pX, int pY, int x, int y, int w, int h) {
		if ((((pX > x) && (pX < (x + w - 1))) && (pY > y)) && (pY < (y + h - 1))) {
			return true;
		} 
		return false;
	}
	/**
	 * Tests taps in priority order: menu rows, keypad cells, keyboard icon, form rows, left and
	 * right soft keys, server rows, centre soft key. The first hit acts and returns, so a tap over
	 * an open menu never reaches the form below it.
	 */
	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		if (menuIndex >= 0) {
			for (int i = 0; i < menuCount; i++) {
				// Row rectangles match drawMenu's rows, but the hit width is a fixed 110 pixels,
				// not the menu image width.
				if (isInside(x, y, 0, screenHeight - 20 - menuCount * 20 + i * 20, 110, 20)) {
					menuIndex = i;
					confirm();
					return;
				}
			}
		}
		if (keyboardVisible) {
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 4; col++) {
					// Uses the same cell geometry as drawKeypad.
					if (isInside(x, y, screenWidth / 2 - 120 + col * 60, screenHeight - keypadOffset - 90
							+ row * 30, 60, 30)) {
						lastKey = row * 4 + col;
						switch (lastKey) {
						// Cells 0 to 8 forward Canvas.KEY_NUM1 to KEY_NUM9 (49 to 57) and cell 9
						// forwards KEY_NUM0 (48). A tap therefore goes through the same text-entry
						// path as a hardware digit key.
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
							keyboardVisible = false;
							break;
						case 11:
							deleteChar();
							break;
						}
						repaint();
						return;
					}
				}
			}
		}
		// The rectangle matches where paint draws the keyboard icon.
		if (isInside(x, y, 5, 20, keyboardImage.getWidth(), keyboardImage.getHeight())) {
			keyboardVisible = !keyboardVisible;
		    repaint();
			return;
		}
		// While the server list is open, the form rows are skipped; taps go on to the soft keys
		// and the server rows.
		if (serverSelect) {
		} else if (registerMode == 0) {
			// The first tap on a box only focuses it. A second tap on the already focused box
			// calls midlet.textInput with the field id (0 user, 1 password, 2 repeat) and the
			// current text.
			if (isInside(x, y, getWidth() / 2 - 15, getHeight() / 2 - 40 + 20, 80, 15)) {
				if (focusIndex == 0) {
					midlet.textInput(0, midlet.loginUser);
				}
				focusIndex = 0;
				repaint();
				return;
			}
			if (isInside(x, y, getWidth() / 2 - 15, getHeight() / 2 - 20 + 20, 80, 15)) {
				if (focusIndex == 1) {
					midlet.textInput(1, midlet.loginPass);
				}
				focusIndex = 1;
				repaint();
				return;
			}
			// Tapping the remember row toggles the tick and moves focus to it.
			if (isInside(x, y, getWidth() / 2 - 45, getHeight() / 2 + 20, 120, 15)) {
				midlet.tick = 1 - midlet.tick;
				focusIndex = 2;
				repaint();
				return;
			}
		} else {
			// getHeight()/2 - 60 + 20 equals h/2 - 40, the register user row. The next rows are at
			// h/2 - 20 and h/2, matching drawRegisterForm.
			if (isInside(x, y, getWidth() / 2 - 15, getHeight() / 2 - 60 + 20, 80, 15)) {
				if (focusIndex == 0) {
					midlet.textInput(0, midlet.loginUser);
				}
				focusIndex = 0;
				repaint();
				return;
			}
			if (isInside(x, y, getWidth() / 2 - 15, getHeight() / 2 - 40 + 20, 80, 15)) {
				if (focusIndex == 1) {
					midlet.textInput(1, midlet.loginPass);
				}
				focusIndex = 1;
				repaint();
				return;
			}
			if (isInside(x, y, getWidth() / 2 - 15, getHeight() / 2 - 20 + 20, 80, 15)) {
				if (focusIndex == 2) {
					midlet.textInput(2, midlet.loginRepass);
				}
				focusIndex = 2;
				repaint();
				return;
			}
			// The gender row is 80 pixels wide. The left 40 pixels choose gender 0 and the rest
			// choose 1.
			if (isInside(x, y, getWidth() / 2 - 15, getHeight() / 2 + 20, 80, 15)) {
				focusIndex = 3;
				if (isInside(x, y, getWidth() / 2 - 15, getHeight() / 2 + 20, 40, 15)) {
					gender = 0;
				} else {
					gender = 1;
				}
				repaint();
				return;
			}
		}
		// The bottom corners act as soft keys: the left 50 pixels toggle the menu and the right 50
		// pixels delete.
		if (isInside(x, y, 0, screenHeight - 20, 50, 20)) {
			toggleMenu();
			return;
		}
		if (isInside(x, y, screenWidth - 50, screenHeight - 20, 50, 20)) {
			deleteChar();
			return;
		}
		if (serverSelect) {
			for (int i = serverScroll; i < (serverScroll + visibleServers) && i < midlet.sumSlave; i++) {
				if (isInside(x, y, screenWidth / 2 - 76, screenHeight / 2 - 50 + (i - serverScroll) * 20 + 5, 153, 20)) {
					selectedServer = i;
					confirm();
					return;
				}
			}
		}
		// If the tap comes while focus is on the remember row (2), focus first moves to the
		// password row. confirm() then submits instead of toggling the tick.
		if (isInside(x, y, screenWidth / 2 - 25, screenHeight - 20, 50, 20)) {
			if (focusIndex == 2) {
				focusIndex = 1;
			}
			confirm();
			return;
		}
	}

	/**
	 * Passes to Canvas without extra handling. Taps are handled entirely in pointerPressed.
	 */
	protected final void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);

	}

	/**
	 * Passes to Canvas. Drags have no effect on this screen.
	 */
	protected final void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);

	}
	 /**
	  * Maps device keys to actions. Negative codes are the navigation and soft keys handled by the
	  * named cases. Every other code goes to Choibai.textBox.handleKey for text entry.
	  */
	 protected final void keyPressed(int key)
	    {
	    	lastKey = key;
	        // Each case returns, so one key press triggers exactly one action.
	        switch(key)
	        {
	        // right soft key / backspace
	        case -7:
	        case 8:
	            deleteChar();
	            return;
	        // left soft key
	        case -6:
	            toggleMenu();
	            return;
	        // fire / enter
	        case -5:
	        case 10:
	            confirm();
	            return;
	        // right
	        case -4:
	            // Left and right act only on the gender row, where either direction flips between
	            // the two choices.
	            if(focusIndex == 3)
	            {
	                gender = 1 - gender;
	                repaint();
	            }
	            return;
	        // left
	        case -3:
	            if(focusIndex == 3)
	            {
	                gender = 1 - gender;
	                repaint();
	            }
	            return;
	        // down
	        case -2:
	            if(serverSelect)
	            {
	                // Down in the server list wraps to the top. If the selection leaves the window
	                // at the bottom, the window moves one row down; with 5 visible rows at scroll
	                // 0, going from 4 to 5 sets the scroll to 1. Wrapping from the last server to
	                // 0 resets the scroll to 0 through the second branch.
	                selectedServer = (selectedServer + 1) % midlet.sumSlave;
	                if(selectedServer >= serverScroll + visibleServers)
	                    serverScroll++;
	                else
	                if(selectedServer < serverScroll)
	                    serverScroll = selectedServer;
	                repaint();
	                return;
	            }
	            // An open menu cycles through its 4 entries with wrap. Otherwise focus moves down
	            // and stops at focusCount - 1.
	            if(menuIndex >= 0)
	                menuIndex = (menuIndex + 1) % 4;
	            else
	            if(focusIndex < focusCount - 1)
	                focusIndex++;
	            repaint();
	            return;
	        // up
	        case -1:
	            if(serverSelect)
	            {
	                // Up stops at the first server instead of wrapping. The window follows when
	                // the selection goes above serverScroll.
	                if(selectedServer > 0)
	                    selectedServer--;
	                if(selectedServer >= serverScroll + visibleServers)
	                    serverScroll++;
	                else
	                if(selectedServer < serverScroll)
	                    serverScroll = selectedServer;
	                repaint();
	                return;
	            }
	            // Adding 3 modulo 4 steps back one entry with wrap: 0 goes to 3. Form focus stops
	            // at 0.
	            if(menuIndex >= 0)
	                menuIndex = (menuIndex + 3) % 4;
	            else
	            if(focusIndex > 0)
	                focusIndex--;
	            repaint();
	            return;
	        
	        default:
	        	// After handleKey, this code reads pendingChar and keyChar, with '|' meaning none.
	        	// A pendingChar other than '|' appends keyChar as a new character. Otherwise a
	        	// keyChar other than '|' replaces the last character. pendingChar is set back to
	        	// '|' once used.
	        	Choibai.textBox.handleKey(lastKey);
	        	 if (feedbackMode) {
	                    // Feedback text stops at 100 characters. The key is ignored and
	                    // pendingChar is not reset on this path.
	                    if (feedbackText.length() >= 100) {
	                        return;
	                    }
	                    // New character: appended, with its width added to feedbackTextWidth.
	                    if (Choibai.textBox.pendingChar != '|') {
	                        inputActive = true;
	                        animFrame = 0;
	                        feedbackText = feedbackText + Choibai.textBox.keyChar;
	                        String buf = ""+Choibai.textBox.keyChar;
	                        byte midletRef[] = new byte[buf.length()];
	                        TextRenderer.encode(buf, midletRef);
	                        feedbackTextWidth += TextRenderer.measure(midletRef, 0, 1, (byte)0);
	                    } else if (Choibai.textBox.keyChar != '|') {
	                        // Replacement: the old last character and its width are removed before
	                        // the new one is added, so the width total stays equal to the text.
	                        inputActive = true;
	                        animFrame = 0;
	                        if (feedbackText.length() > 0) {
	                        	String buf = ""+feedbackText.substring(feedbackText.length() - 1);
	    	                    byte midletRef[] = new byte[buf.length()];
	    	                    TextRenderer.encode(buf, midletRef);
	                            feedbackTextWidth -= TextRenderer.measure(midletRef, 0, 1, (byte)0);
	                            feedbackText = feedbackText.substring(0, feedbackText.length() - 1);
	                        }
	                        feedbackText = feedbackText + Choibai.textBox.keyChar;
	                        String buf = ""+Choibai.textBox.keyChar;
	    	                    byte midletRef[] = new byte[buf.length()];
	    	                    TextRenderer.encode(buf, midletRef);
	                        feedbackTextWidth += TextRenderer.measure(midletRef, 0, 1, (byte)0);
	                    }
	                    Choibai.textBox.pendingChar = '|';
	                    repaint();
	                    return;
	                }
	        	// Resetting animFrame makes the last typed character stay unmasked for about 20
	        	// frames before run() clears inputActive.
	        	if (Choibai.textBox.pendingChar != '|') {
                    inputActive = true;
                    animFrame = 0;
                    if (focusIndex == 0) {
                        // The length is checked before appending, so a name reaches at most 21
                        // characters. The password and repeat fields use the same limit.
                        if (midlet.loginUser.length() > 20) {
                            return;
                        }
                        // Spaces are rejected for the name only; passwords accept them.
                        if (Choibai.textBox.keyChar == ' ') {
                            return;
                        }
                        midlet.loginUser = midlet.loginUser + Choibai.textBox.keyChar;
                        // The cursor grows only for the first 12 characters, matching deleteChar
                        // and the 11-character display window.
                        if (midlet.loginUser.length() < 13) {
                            String buf = ""+Choibai.textBox.keyChar;
       	                    byte midletRef[] = new byte[buf.length()];
       	                    TextRenderer.encode(buf, midletRef);
       	                    userCursorX += TextRenderer.measure(midletRef, 0, 1, (byte)0);
                        }
                    }
                    if (focusIndex == 1) {
                        if (midlet.loginPass.length() > 20) {
                            return;
                        }
                        midlet.loginPass = midlet.loginPass + Choibai.textBox.keyChar;
                    }
                    // Focus 2 is the remember row on the login form, so the repeat field takes
                    // characters only in registerMode 1.
                    if ((focusIndex == 2) && (registerMode == 1)) {
                        if (midlet.loginRepass.length() > 20) {
                            return;
                        }
                        midlet.loginRepass = midlet.loginRepass + Choibai.textBox.keyChar;
                    }
                }else if (Choibai.textBox.keyChar != '|') {
	                    // A replacement on an empty field just appends the character.
	                    inputActive = true;
	                    animFrame = 0;
	                    if (focusIndex == 0) {
	                        if (Choibai.textBox.keyChar == ' ') {
	                            return;
	                        }
	                        if (midlet.loginUser.length() > 0) {
	                            midlet.loginUser = midlet.loginUser.substring(0, midlet.loginUser.length() - 1);
	                        }
	                        midlet.loginUser = midlet.loginUser + Choibai.textBox.keyChar;
	                    }	
	                    if (focusIndex == 1) {
	                        if (midlet.loginPass.length() > 0) {
	                            midlet.loginPass = midlet.loginPass.substring(0, midlet.loginPass.length() - 1);
	                        }
	                        midlet.loginPass = midlet.loginPass + Choibai.textBox.keyChar;
	                    }
	                    if (focusIndex == 2) {
	                        if (midlet.loginRepass.length() > 0) {
	                            midlet.loginRepass = midlet.loginRepass.substring(0, midlet.loginRepass.length() - 1);
	                        }
	                        midlet.loginRepass = midlet.loginRepass + Choibai.textBox.keyChar;
	                    }
	                }
	                // Resetting pendingChar marks the keystroke as used, so the next handleKey
	                // result is not read as a duplicate.
	                Choibai.textBox.pendingChar = '|';
	                repaint();
	                return;
	        }
	    }
	 
	/**
	 * Loops until a successful login sets stopped. Each pass advances the slide-in, checks for the
	 * server list or a reply command from midlet.checkdata, then sleeps 50 ms and advances
	 * animation counters, cursor blink and the inputActive timeout. It collects memory every 100
	 * frames, about every 5 seconds.
	 */
	public final void run() {
        while (!stopped) {
// From 0 the offset takes the values 10, 20, 30 and 40. At 40 the slide ends and the offset jumps
// to its resting value 50.
if (state == 2) {
         slideOffset += 10;
         if(slideOffset == 40){
        	 state = 0;
        	 slideOffset = 50;
         }
         repaint();
}

    /* Check load info slave from master */
                if(midlet.loadInfoSlave)
                {
                    // The master has delivered server info, so the server list opens for
                    // selection. This flag is checked before any reply command.
                    midlet.loadInfoSlave = false;
                    state = 0;
                    serverSelect = true;
                    repaint();
                } else
                /* Check catch login packet from server */
                if(midlet.checkdata != null && midlet.checkdata.needsRefresh)
                {
                    // Commands are read only while checkdata.needsRefresh is set. Each one is used
                    // up by setting the command to "". For CPASS the form returns to login, and
                    // loginPass takes the new password typed into loginRepass.
                    if(midlet.checkdata.command.compareTo("CPASS") == 0)
                    {
                        midlet.checkdata.command = "";
                        registerMode = 0;
                        changePasswordMode = false;
                        midlet.loginPass = midlet.loginRepass;
                        state = 0;
                    } else
                    if(midlet.checkdata.command.compareTo("SLAVE") == 0)
                    {
                        // For SLAVE, the client connection, the writer thread and checkdata are
                        // all stopped.
                        midlet.checkdata.command = "";
                        midlet.client.disconnect();
                        midlet.writerThread.stopWriter();
                        midlet.checkdata.requestStop();
                    } else
                    if(midlet.checkdata.command.length() > 0)
                    {
                        // RMF is only cleared.
                        if(midlet.checkdata.command.compareTo("RMF") == 0)
                        {
                            midlet.checkdata.command = "";
                        } else
                        if(midlet.checkdata.command.compareTo("REGISTER") == 0)
                        {
                            // For REGISTER, result 1 returns to the login form. Unless
                            // SMSregMaster is "1", it also constructs an SmsSender carrying the
                            // syntax, name, password, packed value and slaveID; gender 1 with
                            // companyID 3 packs to 1 + 6 = 7. Any other result shows the "account
                            // already in use" notice. The connection is closed in both cases.
                            midlet.checkdata.command = "";
                            state = 0;
                            if(midlet.checkdata.registerResult == 1){
                            	if(midlet.SMSregMaster.compareTo("1") != 0 ){
                                 //thực hiện gửi tin nhắn lên máy chủ
	                            	 new app.game.SmsSender(midlet.SMSregMaster, midlet.SMSregSyntax + " " + midlet.loginUser+ " " + midlet.loginPass+" " +(gender+(midlet.companyID<<1)) +" "+ midlet.slaveID);
                            	 }
                                registerMode = 0;
                                registering = false;
                                repaint();
                            } else
                            {
                                registering = false;
                               midlet.notice = "Tài khoản này đã có người sử dụng";
                                repaint();
                            }
                            midlet.client.disconnect();
                            midlet.checkdata.requestStop();
                        } else
                        if(midlet.checkdata.command.compareTo("LO") == 0)
                        {
                            // For LO, result 1 counts as success; 0 means wrong name or password,
                            // and any other value means the account is logged in elsewhere.
                            midlet.checkdata.command = "";
                            state = 0;
                            System.out.println("...." + midlet.checkdata.loginResult);
                            // On success the loop ends after this pass. The saved record keeps the
                            // password only when the remember tick is 1.
                            if(midlet.checkdata.loginResult == 1){
                                stopped = true;
                                midlet.password = midlet.loginPass;
                                try
                                {
                                    // Record layout:
                                    // name|password-or-empty||tick|||serverdataVersion. For name
                                    // "player1", password "secret", tick 1 and version 3 it is
                                    // "player1|secret||1|||3"; with tick 0 it is
                                    // "player1|||0|||3". Record-store errors are ignored and login
                                    // still goes on.
                                    midlet.rc.saveRecord(midlet.username + "|" + (midlet.tick == 1 ? midlet.password : "") + "||" + midlet.tick+"|||"+midlet.serverdataVersion);
                                }
                                catch(RecordStoreNotOpenException e) { }
                                catch(InvalidRecordIDException e) { }
                                catch(RecordStoreException e) { }
                                // Sets a fixed start position before moving on with logListGame.
                                midlet.yourPosX = 240;
                                midlet.yourPosY = 252;
                                midlet.logListGame();
                            } else
                            {
                                if(midlet.checkdata.loginResult == 0)
                                	midlet.notice = "Sai tài khoản hoặc mật khẩu";
                                else
                                	midlet.notice = "Tài khoản đang đăng nhập từ máy khác";
                                // A failed login closes the connection, clears both fields and
                                // their cursors, and puts focus back on the name row.
                                midlet.client.disconnect();
                                midlet.checkdata.requestStop();
                                focusIndex = 0;
                                midlet.loginUser = "";
                                midlet.loginPass = "";
                                userCursorX = 0;
                                passCursorX = 0;
                                repaint();
                            }
                        }else midlet.checkdata.command = "";
                    }
                }try{
                	// Each pass sleeps 50 ms, so 20 frames take about one second.
                	Thread.sleep(50);
                	animFrame++;
                    // The cloud position wraps to the right edge once it passes 500 pixels off the
                    // left.
                    cloudX -= 3;
                    if(cloudX < -500)
                        cloudX = getWidth();
                    // The two background layers move at different speeds, 2 and 3 pixels per tick,
                    // and wrap at their own thresholds.
                    bgX1 -= 2;
                    bgX2 -= 3;
                    if(bgX1 < -150)
                        bgX1 = getWidth() << 1;
                    if(bgX2 < -160)
                        bgX2 = getWidth() << 1;
                    // All five positions move 5 pixels per tick and reset to 800 once they pass
                    // -150.
                    sparkX1 -= 5;
                    sparkX2 -= 5;
                    sparkX3 -= 5;
                    sparkX4 -= 5;
                    sparkX5 -= 5;
                    if(sparkX1 < -150)
                        sparkX1 = 800;
                    if(sparkX2 < -150)
                        sparkX2 = 800;
                    if(sparkX3 < -150)
                        sparkX3 = 800;
                    if(sparkX4 < -150)
                        sparkX4 = 800;
                    if(sparkX5 < -150)
                        sparkX5 = 800;
                	// A blink every 4 frames gives about a 200 ms cursor phase.
                	if(animFrame % 4 == 0){
                		cursorVisible = !cursorVisible;
                	 	repaint();
                 }                   
                 // Frames that are multiples of 20 clear inputActive, so the last password
                 // character becomes "*" again.
                 if(animFrame % 20 == 0){
                	 inputActive = false;               
                 }       
                 // animFrame wraps at 100 so its modulo tests keep working, and a collection runs
                 // every 100 frames.
                 if(animFrame == 100){
                	 animFrame = 0;
                	 Runtime.getRuntime().gc();
                 }
                 repaint();
                 // A second repaint is requested while loading.
                 if(state == 1)
                	  repaint();                  
                }catch(InterruptedException e) {
                	// An interrupted sleep is printed and the loop goes on; only stopped ends it.
                	e.printStackTrace();
                }
                
                
        }
    }
}
