/*
 * Runs the login front end: a full-screen canvas that draws the login, registration and
 * change-password forms, a server list, a popup menu, an on-screen keypad, an error-report bar and
 * status dialogs over a tiled sky and house background. Key and pointer handlers edit the
 * credential strings kept on the shared Choibai instance and send confirm actions to onConfirm.
 * onConfirm checks the fields and calls connectMaster, login or register on the app. The run loop
 * then polls app.loadInfoSlave and app.checkdata.command to open the server list or act on login,
 * registration and password-change results. The same loop advances every animation counter about
 * every 50 ms and requests repaints until a successful login sets stopped.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import javax.microedition.lcdui.Canvas;

/**
 * The handlers below and the run loop read and write the same fields, so any change to a field's
 * meaning must hold for paint, both input paths and the polling loop at once.
 */
public final class LoginScreen extends Canvas implements Runnable {
  // Canvas màn hình đăng nhập: xử lý nhập liệu, vẽ các form và dialog

  private Choibai app; // tham chiếu tới class Choibai để gọi login, register,
                       // exit...

  private String[] serverNames; // mảng chứa tên từng máy chủ hiển thị trong danh
                                // sách server

  private Image skyImage;
  /**
   * Tiled along the bottom edge of the screen in paint, while skyImage is tiled the same way along
   * the top.
   */
  private Image houseImage;

  /**
   * Also folded into the registration SMS in run as gender + companyID*2. Key codes -4 and -3 flip
   * it between 0 and 1, but only while focusIndex is 3.
   */
  private int gender; // giới tính người dùng: 0 = male, 1 = female

  /**
   * Bounded by focusCount in keyPressed. In login mode index 2 is the remember checkbox rather
   * than a text field, and onConfirm and the centre soft-key tap both treat it specially.
   */
  private int focusIndex; // chỉ số trường đang chọn trên form (0: user, 1: pass,
                          // 2: retype, 3: gender)

  private int focusCount; // số trường hiển thị trên form (đăng nhập: 3,
                          // đăng ký: 4)

  private int animFrame; // bộ đếm frame hoạt ảnh, dùng để làm nhấp nháy con trỏ,
                         // v.v.

  private boolean actionReady; // cờ để tránh gọi login/register quá nhiều lần
                               // khi người dùng bấm nút liên tiếp

  private int lastKey; // mã phím gần nhất hoặc chỉ số nút bàn phím ảo vừa bấm

  /**
   * Captured once in the constructor and never refreshed; the form-drawing methods call getWidth
   * and getHeight directly instead.
   */
  private int screenWidth; // chiều rộng canvas
  private int screenHeight; // chiều cao canvas
  /**
   * Moves 2 to 0 in run when the slide-in finishes, 0 to 1 in onConfirm when a connection starts,
   * and back to 0 on a dismissed notice, opened server list or server reply; paint also forces 0
   * on the connection-error notice.
   */
  private int screenState; // trạng thái màn hình chính ([0]=login, [1]=loading,
                           // [2]=intro/animation)

  private int slideOffset; // độ dịch chuyển của hiệu ứng trượt khi mở form

  /**
   * Set only after a successful login in run, which ends the loop; nothing in this class clears it
   * again.
   */
  private boolean stopped; // cờ để dừng vòng lặp animation

  private boolean registerPending;

  /**
   * Moved left on each run iteration: scrollX1 by 2 and scrollX2 by 3, wrapping to twice the width
   * past -150 and -160; scrollX3 by 3, wrapping to the width past -500.
   */
  private int scrollX1, scrollX2, scrollX3; // offset cuộn nền

  /**
   * Capped at 100 characters in keyPressed, and emptied when the bar opens, when a report is sent
   * and when toggleMenu cancels it.
   */
  private String reportText; // nội dung báo cáo lỗi nhập vào

  private boolean reportOpen; // true nếu form báo cáo lỗi đang mở
  /**
   * Kept up to date step by step: each appended character adds its rendered width and each removed
   * one subtracts it. It must change together with reportText, or the bar's scrolling and cursor
   * drift.
   */
  private int textWidth; // chiều rộng pixel của nội dung reportText hiện tại
  /**
   * paint treats the sheet as 7 equal frames side by side and picks frame animFrame % 7.
   */
  private Image loadingImage; // spritesheet loading (khung hoạt ảnh nằm ngang)

  /**
   * Holds two 13x13 frames side by side; drawLoginForm picks the frame at x = 13 * app.tick.
   */
  private Image tickImage; // spritesheet dành cho các checkbox
  /**
   * Drawn at (5, 20) only when the device reports pointer events, and tapping inside its bounds
   * toggles keypadVisible.
   */
  private Image keyboardImage;

  private Image onlineIcon;
  /**
   * Only its width is used, as the width of the popup menu panel.
   */
  private Image menuBackground;
  private Image logoImage;

  /**
   * Each moves 5 pixels left per run iteration and jumps back to 800 once it falls below -150.
   */
  private int decorX1, decorX2, decorX3, decorX4, decorX5; // vị trí x của các
                                                           // hình trang trí nền

  private boolean showCursor; // hiện ký tự cuối của mật khẩu vừa nhập

  /**
   * Flipped every 4 run iterations, so the text cursor blinks at about 200 ms per phase.
   */
  private boolean cursorVisible; // nhấp nháy con trỏ (bật/tắt mỗi frame)

  /**
   * Rendered pixel widths of the shown text, added to each field's text origin at half the width
   * minus 10 to place the cursor line.
   */
  private int userCursorX, passCursorX, repassCursorX; // toạ độ x của con trỏ
                                                       // trong
  // ô nhập user / pass / retype

  private boolean keypadVisible;
  /**
   * Lifts the keypad up from the bottom edge: 45 while the report bar is open so the keys sit
   * above it, and 0 after toggleMenu cancels the report.
   */
  private int keypadOffset;
  /**
   * Button i shows keypadLetters[i] with keypadDigits[i] and sits at row i / 4, column i % 4. The
   * last two letter labels are empty, so those keys show only OK and DEL.
   */
  private String[] keypadLetters;
  private String[] keypadDigits;
  /**
   * One 20-byte encode buffer reused for every keypad label during a single drawKeypad pass.
   */
  private byte[] keypadBuffer;

  /**
   * Used together with registerMode 1 for the change-password form; paint checks this flag before
   * registerMode, so it wins over the register form.
   */
  private boolean changingPassword;

  /**
   * Opened by run when app.loadInfoSlave is seen. While it is open the form frame is hidden, field
   * taps are ignored and confirm connects to selectedServer.
   */
  private boolean serverListOpen; // danh sách server mở/đóng

  /**
   * With scrollTop, limits the visible rows to scrollTop through scrollTop + 4.
   */
  private int visibleRows; // số dòng server hiển thị đồng thời (pagination)

  /**
   * Copied into app.hostName, app.portName and app.slaveID when a server is confirmed.
   */
  private int selectedServer; // chỉ số server đang được chọn trong danh sách

  /**
   * Moved by keyPressed so that selectedServer always falls inside the visible window.
   */
  private int scrollTop; // chỉ số dòng trên cùng của danh sách cuộn (dùng cho
                         // pagination)

  private int registerMode; // 0: màn hình đăng nhập, 1: màn hình đăng ký

  /**
   * onConfirm's switch on this value runs a menu action for 0 to 3 and the form submission for -1,
   * so it must be reset to -1 after each action.
   */
  private int menuIndex; // chỉ số mục hiện dò trong popup menu (-1 nếu ẩn)

  /**
   * Must match the four items drawMenu builds, because pointerPressed uses it to hit-test rows;
   * keyPressed wraps the selection with a literal 4.
   */
  private int menuCount; // số lượng menu items

  /**
   * Prepares the shared credential strings, cursor widths, images and initial state, and starts in
   * screenState 2 so that run plays the slide-in before input is accepted.
   */
  public LoginScreen(Choibai appRef) {
    // drawServerList reads serverNames[i] for each row i below app.sumSlave.
    this.serverNames = new String[] { "Server Yocity 1", "Server Yocity 2", "Server Yocity 3", "Server Yocity 4",
        "Server Yocity 5", "Server Yocity 6", "Server Yocity 7", "Server Yocity 8", "Server Yocity 9" };
    this.changingPassword = false;
    // keypadLetters and keypadDigits are parallel: index 9 is the space key with digit 0, and
    // index 10 and 11 are the OK and DEL actions.
    this.keypadLetters = new String[] { ".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " ", "", "" };
    this.keypadDigits = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK", "DEL" };

    // Asks for a garbage collection before the images are loaded.
    Runtime.getRuntime().gc();
    this.app = appRef;
    // Runs before the width and height are read, so the measurements follow the full-screen
    // request.
    initFullScreen();
    this.app.textLoading = "www.portal.example";
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();

    this.visibleRows = 5;
    this.scrollTop = 0;

    // When the remember tick is 1 the saved username and password are copied in; otherwise both
    // fields start empty. The retype field always starts empty.
    if (this.app.tick == 1) {
      this.app.loginUser = this.app.username;
      this.app.loginPass = this.app.password;
    } else {
      this.app.loginUser = "";
      this.app.loginPass = "";
    }
    this.app.loginRepass = "";

    this.gender = 0;
    this.focusCount = 3;

    // Tính vị trí con trỏ ban đầu dựa trên độ dài hiện tại của user/pass trong
    // app
    byte[] tmpBuf = new byte[30];
    TextRenderer.encode(this.app.loginUser, tmpBuf);
    this.userCursorX = TextRenderer.stringWidth(tmpBuf, 0, this.app.loginUser.length(), (byte) 0);

    TextRenderer.encode(this.app.loginPass, tmpBuf);
    this.passCursorX = TextRenderer.stringWidth(tmpBuf, 0, this.app.loginPass.length(), (byte) 0);

    this.repassCursorX = 0;
    this.focusIndex = 0;
    this.cursorVisible = true;
    this.lastKey = 0;
    // On an IOException the stack trace is printed and the images after the failing one stay null.
    try {
      // load các tài nguyên UI
      this.houseImage = Image.createImage(getClass().getResourceAsStream("/house1.png"));
      this.skyImage = Image.createImage(getClass().getResourceAsStream("/sky2.png"));
      this.menuBackground = Image.createImage(getClass().getResourceAsStream("/m1.png"));
      Image.createImage(getClass().getResourceAsStream("/m2.png"));
      this.loadingImage = Image.createImage(getClass().getResourceAsStream("/loading.png"));
      this.tickImage = Image.createImage(getClass().getResourceAsStream("/tick.png"));
      this.onlineIcon = Image.createImage(getClass().getResourceAsStream("/online.png"));
      this.logoImage = Image.createImage(getClass().getResourceAsStream("/logo.png"));
      this.keyboardImage = Image.createImage(getClass().getResourceAsStream("/keyboard.png"));
    } catch (IOException e) {
      e.printStackTrace();
    }
    this.animFrame = 0;
    this.menuIndex = -1;
    this.registerMode = 0;
    this.changingPassword = false;
    this.registerPending = false;
    // State 2 with slideOffset 0 makes run slide the form in on its first iterations.
    this.screenState = 2;
    this.slideOffset = 0;
    this.keypadOffset = 0;
    this.keypadBuffer = new byte[20];
    this.keypadVisible = false;
    this.app.loadInfoSlave = false;
    this.selectedServer = 0;
    this.serverListOpen = false;
    this.stopped = false;
    this.actionReady = true;
    this.app.sumUser = 0;

    // Start the scrolling offsets at one and two screen widths to the right.
    this.scrollX1 = getWidth();
    this.scrollX2 = getWidth() << 1;

    this.decorX1 = 100;
    this.decorX2 = 250;
    this.decorX3 = 350;
    this.decorX4 = 600;
    this.decorX5 = 700;

    this.scrollX3 = getWidth();
    this.reportOpen = false;
    this.menuCount = 4;
    // Set back to true after initFullScreen cleared it, so the last typed password character shows
    // from the start.
    this.showCursor = true;
  }

  /**
   * Turns off the plain last character of the password and requests full-screen mode.
   */
  public final void initFullScreen() {
    this.showCursor = false;
    setFullScreenMode(true);
  }

  /**
   * Draws the four-item popup above the bottom soft keys. Example: height 320 gives menuY = 320 -
   * 20 - 80 = 220, so the panel spans y 210 to 310 and item j sits at 220 + 20j, the same rows
   * pointerPressed hit-tests.
   */
  private void drawMenu(Graphics g) {
    String[] menuItems;
    // In register mode the first item switches back to login, so its label changes while the
    // action in onConfirm stays the same toggle.
    if (registerMode == 0) {
      menuItems = new String[] {
          "Đăng ký",
          "Đổi mật khẩu",
          "Báo lỗi",
          "Thoát"
      };
    } else {
      menuItems = new String[] {
          "portal.example",
          "Đổi mật khẩu",
          "Báo lỗi",
          "Thoát"
      };
    }

    int i = menuItems.length;
    byte[] txtBuf = new byte[20];
    int menuY = (screenHeight - 20) - (i * 20);
    int menuW = menuBackground.getWidth();
    int menuH = (i * 20) + 20;

    // An outer rounded panel, then a second one inset by 3 pixels on every side, gives a double
    // border.
    g.setColor(4132124);
    g.fillRoundRect(0, menuY - 10, menuW, menuH, 20, 20);
    g.setColor(0);
    g.drawRoundRect(0, menuY - 10, menuW, menuH, 20, 20);

    g.setColor(4132124);
    g.fillRoundRect(3, (menuY - 10) + 3, menuW - 6, menuH - 6, 20, 20);
    g.setColor(0);
    g.drawRoundRect(3, (menuY - 10) + 3, menuW - 6, menuH - 6, 20, 20);

    for (int j = 0; j < i; j++) {
      int fontType = 0;
      // The highlighted row gets a white bar and font style 2 so it stands out from the others.
      if (j == this.menuIndex) {
        g.setColor(16777215);
        g.fillRect(4, menuY + (j * 20), menuW - 7, 20);
        fontType = 2;
      }

      TextRenderer.encode(menuItems[j], txtBuf);
      TextRenderer.drawStringCentered(g, txtBuf, 0, menuItems[j].length(), (byte) 0, fontType, 52, menuY + (j * 20));
    }
  }

  /**
   * Lays out the login fields 20 pixels lower than the register form. The user row moves by
   * +slideOffset and the password row by -slideOffset, so they slide in from opposite sides; at
   * the final slideOffset of 50 both boxes start at half the width minus 15, which matches
   * pointerPressed's hit boxes.
   */
  private void drawLoginForm(Graphics g) {
    String userLabel = "Tài khoản";
    byte[] txtBuf = new byte[30];

    // Vẽ label "User"
    TextRenderer.encode(userLabel, txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, userLabel.length(), (byte) 0, 0,
        ((getWidth() / 2) - 72) - 50 + this.slideOffset, (getHeight() / 2) - 40 + 20);

    // Vẽ khung ô nhập User
    g.setColor(16777215);
    g.fillRoundRect((getWidth() / 2) - 15 - 50 + this.slideOffset, (getHeight() / 2) - 40 + 20, 80, 15, 5, 5);
    g.setColor(10918999);
    g.drawRoundRect((getWidth() / 2) - 15 - 50 + this.slideOffset, (getHeight() / 2) - 40 + 20, 80, 15, 5, 5);

    // Vẽ label "Pass"
    g.setColor(16777215);
    String passLabel = "Mật khẩu";
    TextRenderer.encode("Mật khẩu", txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, passLabel.length(), (byte) 0, 0,
        ((getWidth() / 2) - 72) + 50 - this.slideOffset, (getHeight() / 2) - 20 + 20);

    // Vẽ khung ô nhập Pass
    g.fillRoundRect((getWidth() / 2) - 15 + 50 - this.slideOffset, (getHeight() / 2) - 20 + 20, 80, 15, 5, 5);
    g.setColor(10918999);
    g.drawRoundRect((getWidth() / 2) - 15 + 50 - this.slideOffset, (getHeight() / 2) - 20 + 20, 80, 15, 5, 5);

    // Vẽ checkbox ghi nhớ tài khoản
    g.drawRegion(this.tickImage, 13 * this.app.tick, 0, 13, 13, 0, (getWidth() / 2) - 50, (getHeight() / 2) + 2 + 20,
        20);
    String saveLabel = "Thế Giới Games";
    TextRenderer.encode("Thế Giới Games", txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, saveLabel.length(), (byte) 0, 0, (getWidth() / 2) - 30,
        (getHeight() / 2) + 20);

    // Only the last 11 characters are drawn. Example: a 15-character name shows characters 4
    // through 14, so the end being typed stays visible.
    String displayUser = this.app.loginUser;
    if (displayUser.length() > 11) {
      displayUser = displayUser.substring(displayUser.length() - 11);
    }
    TextRenderer.encode(displayUser, txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, displayUser.length(), (byte) 0, 10,
        (getWidth() / 2) - 10, (getHeight() / 2) - 40 + 20);
    // Recomputed on every paint from the shown text, which replaces the step-by-step updates made
    // in keyPressed and onBackspace.
    this.userCursorX = TextRenderer.stringWidth(txtBuf, 0, displayUser.length(), (byte) 0);

    String displayPass;
    // While the password field has focus and showCursor is set, the last character stays readable
    // and the rest are stars. Example: "secret1" shows as "******1" until run clears showCursor,
    // then "*******".
    if (this.showCursor && this.focusIndex == 1) {
      String rawPass = this.app.loginPass;
      if (rawPass.length() > 11) {
        rawPass = rawPass.substring(rawPass.length() - 11);
      }
      String starPass = "";
      if (rawPass.length() > 0) {
        starPass = starPass + rawPass.substring(rawPass.length() - 1);
      }
      for (int index = 0; index < rawPass.length() - 1; index++) {
        starPass = "*" + starPass;
      }
      displayPass = starPass;
    } else {
      String rawPass = this.app.loginPass;
      if (rawPass.length() > 11) {
        rawPass = rawPass.substring(rawPass.length() - 11);
      }
      String starPass = "";
      for (int index = 0; index < rawPass.length(); index++) {
        starPass = "*" + starPass;
      }
      displayPass = starPass;
    }

    TextRenderer.encode(displayPass, txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, displayPass.length(), (byte) 0, 10,
        (getWidth() / 2) - 10, (getHeight() / 2) - 20 + 20);
    // The width is measured on the masked string, so the cursor follows the stars, not the real
    // characters.
    this.passCursorX = TextRenderer.stringWidth(txtBuf, 0, displayPass.length(), (byte) 0);

    // Vẽ con trỏ nhập liệu (nháy)
    if (this.cursorVisible) {
      g.setColor(0);
      if (this.focusIndex == 0) {
        g.drawLine(((getWidth() / 2) - 10) + this.userCursorX, ((getHeight() / 2) - 38) + 20,
            ((getWidth() / 2) - 10) + this.userCursorX, ((getHeight() / 2) - 27) + 20);
      }
      if (this.focusIndex == 1) {
        g.drawLine(((getWidth() / 2) - 10) + this.passCursorX, ((getHeight() / 2) - 18) + 20,
            ((getWidth() / 2) - 10) + this.passCursorX, ((getHeight() / 2) - 7) + 20);
      }
    }

    // Viền trường lưu password
    if (this.focusIndex == 2) {
      g.setColor(16777215);
      g.drawRect((getWidth() / 2) - 52, (getHeight() / 2) + 20, 120, 17);
    }
  }

  /**
   * Uses the same column layout as the login form, but 20 pixels higher, and adds the retype row
   * and a gender row of two radio circles. The gender row does not slide.
   */
  private void drawRegisterForm(Graphics g) {
    String userLabel = "Tài khoản";
    byte[] txtBuf = new byte[30];

    TextRenderer.encode(userLabel, txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, userLabel.length(), (byte) 0, 0,
        ((getWidth() / 2) - 72) - 50 + this.slideOffset, (getHeight() / 2) - 40);

    // Vẽ nền user input
    g.setColor(16777215);
    g.fillRoundRect((getWidth() / 2) - 15 - 50 + this.slideOffset, (getHeight() / 2) - 40, 80, 15, 5, 5);
    g.setColor(10918999);
    g.drawRoundRect((getWidth() / 2) - 15 - 50 + this.slideOffset, (getHeight() / 2) - 40, 80, 15, 5, 5);

    // Vẽ nhãn "Pass" và nền
    g.setColor(16777215);
    String passLabel = "Mật khẩu";
    TextRenderer.encode("Mật khẩu", txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, passLabel.length(), (byte) 0, 0,
        ((getWidth() / 2) - 72) + 50 - this.slideOffset, (getHeight() / 2) - 20);

    g.fillRoundRect((getWidth() / 2) - 15 + 50 - this.slideOffset, (getHeight() / 2) - 20, 80, 15, 5, 5);
    g.setColor(10918999);
    g.drawRoundRect((getWidth() / 2) - 15 + 50 - this.slideOffset, (getHeight() / 2) - 20, 80, 15, 5, 5);

    // Vẽ nhãn "Nhập lại" và nền
    String retypeLabel = "Nhập lại";
    TextRenderer.encode("Nhập lại", txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, retypeLabel.length(), (byte) 0, 0,
        ((getWidth() / 2) - 72) - 50 + this.slideOffset, getHeight() / 2);

    g.setColor(16777215);
    g.fillRoundRect((getWidth() / 2) - 15 - 50 + this.slideOffset, getHeight() / 2, 80, 15, 5, 5);
    g.setColor(10918999);
    g.drawRoundRect((getWidth() / 2) - 15 - 50 + this.slideOffset, getHeight() / 2, 80, 15, 5, 5);

    // Nhãn và phần chọn giới tính
    String genderLabel = "Nhân vật";
    TextRenderer.encode("Nhân vật", txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, genderLabel.length(), (byte) 0, 0,
        (getWidth() / 2) - 72, (getHeight() / 2) + 20);

    String maleLabel = "Nam";
    TextRenderer.encode("Nam", txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, maleLabel.length(), (byte) 0, 0,
        getWidth() / 2, (getHeight() / 2) + 20);

    g.setColor(16777215);
    // Each option is a 10-pixel white circle with an outline; a 6-pixel dot is filled inside the
    // one matching gender.
    g.fillArc((getWidth() / 2) - 15, (getHeight() / 2) + 22, 10, 10, 0, 360);
    g.setColor(10918999);
    g.drawArc((getWidth() / 2) - 15, (getHeight() / 2) + 22, 10, 10, 0, 360);
    g.setColor(16711680);
    if (this.gender == 0) {
      g.fillArc((getWidth() / 2) - 13, (getHeight() / 2) + 24, 6, 6, 0, 360);
    }

    String femaleLabel = "Nữ";
    TextRenderer.encode("Nữ", txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, femaleLabel.length(), (byte) 0, 0,
        (getWidth() / 2) + 40, (getHeight() / 2) + 20);

    g.setColor(16777215);
    g.fillArc((getWidth() / 2) + 25, (getHeight() / 2) + 22, 10, 10, 0, 360);
    g.setColor(10918999);
    g.drawArc((getWidth() / 2) + 25, (getHeight() / 2) + 22, 10, 10, 0, 360);
    g.setColor(16711680);
    if (this.gender == 1) {
      g.fillArc((getWidth() / 2) + 27, (getHeight() / 2) + 24, 6, 6, 0, 360);
    }

    // Vẽ giá trị user
    String displayUser = this.app.loginUser;
    if (displayUser.length() > 11) {
      displayUser = displayUser.substring(displayUser.length() - 11);
    }
    TextRenderer.encode(displayUser, txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, displayUser.length(), (byte) 0, 10,
        (getWidth() / 2) - 10, (getHeight() / 2) - 40);
    this.userCursorX = TextRenderer.stringWidth(txtBuf, 0, displayUser.length(), (byte) 0);

    String displayPass;
    if (this.showCursor && this.focusIndex == 1) {
      String rawPass = this.app.loginPass;
      if (rawPass.length() > 11) {
        rawPass = rawPass.substring(rawPass.length() - 11);
      }
      String starPass = "";
      if (rawPass.length() > 0) {
        starPass = starPass + rawPass.substring(rawPass.length() - 1);
      }
      for (int index = 0; index < rawPass.length() - 1; index++) {
        starPass = "*" + starPass;
      }
      displayPass = starPass;
    } else {
      String rawPass = this.app.loginPass;
      if (rawPass.length() > 11) {
        rawPass = rawPass.substring(rawPass.length() - 11);
      }
      String starPass = "";
      for (int index = 0; index < rawPass.length(); index++) {
        starPass = "*" + starPass;
      }
      displayPass = starPass;
    }
    TextRenderer.encode(displayPass, txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, displayPass.length(), (byte) 0, 10,
        (getWidth() / 2) - 10, (getHeight() / 2) - 20);
    this.passCursorX = TextRenderer.stringWidth(txtBuf, 0, displayPass.length(), (byte) 0);

    // Vẽ "retype"
    String displayRetype;
    if (this.showCursor && this.focusIndex == 2) {
      String rawRetype = this.app.loginRepass;
      if (rawRetype.length() > 11) {
        rawRetype = rawRetype.substring(rawRetype.length() - 11);
      }
      String starRetype = "";
      if (rawRetype.length() > 0) {
        starRetype = starRetype + rawRetype.substring(rawRetype.length() - 1);
      }
      for (int index = 0; index < rawRetype.length() - 1; index++) {
        starRetype = "*" + starRetype;
      }
      displayRetype = starRetype;
    } else {
      String rawRetype = this.app.loginRepass;
      if (rawRetype.length() > 11) {
        rawRetype = rawRetype.substring(rawRetype.length() - 11);
      }
      String starRetype = "";
      for (int index = 0; index < rawRetype.length(); index++) {
        starRetype = "*" + starRetype;
      }
      displayRetype = starRetype;
    }
    TextRenderer.encode(displayRetype, txtBuf);
    TextRenderer.drawString(g, txtBuf, 0, displayRetype.length(), (byte) 0, 10,
        (getWidth() / 2) - 10, getHeight() / 2);
    this.repassCursorX = TextRenderer.stringWidth(txtBuf, 0, displayRetype.length(), (byte) 0);

    // Vẽ con trỏ nhập liệu (nháy)
    g.setColor(0);
    if (this.cursorVisible) {
      g.setColor(0);
      if (this.focusIndex == 0) {
        g.drawLine(((getWidth() / 2) - 10) + this.userCursorX, (getHeight() / 2) - 38,
            ((getWidth() / 2) - 10) + this.userCursorX, (getHeight() / 2) - 27);
      }
      if (this.focusIndex == 1) {
        g.drawLine(((getWidth() / 2) - 10) + this.passCursorX, (getHeight() / 2) - 18,
            ((getWidth() / 2) - 10) + this.passCursorX, (getHeight() / 2) - 7);
      }
      if (this.focusIndex == 2) {
        g.drawLine(((getWidth() / 2) - 10) + this.repassCursorX, (getHeight() / 2) + 2,
            ((getWidth() / 2) - 10) + this.repassCursorX, (getHeight() / 2) + 13);
      }
    }

    // Viền trường giới tính
    if (this.focusIndex == 3) {
      g.setColor(16777215);
      // Focus 3 has no text cursor, so the whole gender row gets a white outline.
      g.drawRect((getWidth() / 2) - 18, (getHeight() / 2) + 17, 80, 16);
    }
  }

  /**
   * Draws a framed panel with a title and up to visibleRows server rows, each 20 pixels tall,
   * starting at half the height minus 45, with the selected row filled.
   */
  private void drawServerList(Graphics g) {
    // Vẽ khung danh sách server
    g.setColor(4132124);
    g.fillRoundRect((this.screenWidth / 2) - 80, (this.screenHeight / 2) - 70, 160, 140, 20, 20);
    g.setColor(0);
    g.drawRoundRect((this.screenWidth / 2) - 80, (this.screenHeight / 2) - 70, 160, 140, 20, 20);

    // Vẽ khung trong
    g.setColor(4132124);
    g.fillRoundRect((this.screenWidth / 2) - 77, (this.screenHeight / 2) - 52, 154, 118, 20, 20);
    g.setColor(0);
    g.drawRoundRect((this.screenWidth / 2) - 77, (this.screenHeight / 2) - 52, 154, 118, 20, 20);

    // Tiêu đề
    g.setColor(4132124);
    g.fillRoundRect((this.screenWidth / 2) - 77, (this.screenHeight / 2) - 67, 85, 30, 20, 20);
    g.setColor(0);
    g.drawRoundRect((this.screenWidth / 2) - 77, (this.screenHeight / 2) - 67, 85, 30, 20, 20);
    g.setColor(4132124);
    g.fillRoundRect((this.screenWidth / 2) - 76, (this.screenHeight / 2) - 53, 88, 55, 20, 20);

    byte[] fontBuffer = new byte[30];
    String titleText = "Chọn máy chủ";

    // Vẽ tiêu đề "Chọn máy chủ"
    TextRenderer.encode(titleText, fontBuffer);
    TextRenderer.drawString(g, fontBuffer, 0, titleText.length(), (byte) 0, 0,
        (this.screenWidth / 2) - 72, (this.screenHeight / 2) - 66);

    // Vẽ từng dòng server
    for (int i = scrollTop; i < scrollTop + visibleRows; i++) {
      if (i >= app.sumSlave) {
        return;
      }
      if (this.selectedServer == i) {
        g.setColor(8535635);
        g.fillRect((this.screenWidth / 2) - 76,
            ((this.screenHeight / 2) - 50) + ((i - scrollTop) * 20) + 5, 153, 20);
      }
      g.drawImage(this.onlineIcon, (this.screenWidth / 2) - 70,
          (((this.screenHeight / 2) - 50) + ((i - scrollTop) * 20) + 5) + 3, 20);

      String serverName = this.serverNames[i];
      TextRenderer.encode(serverName, fontBuffer);
      TextRenderer.drawString(g, fontBuffer, 0, serverName.length(), (byte) 0, 9,
          (this.screenWidth / 2) - 55,
          ((this.screenHeight / 2) - 50) + ((i - scrollTop) * 20) + 5);
    }
  }

  /**
   * Shows user, old password and new password. Here loginPass holds the old password and
   * loginRepass the new one, which run copies into loginPass after a CPASS reply.
   */
  private void drawChangePasswordForm(Graphics g) {
    String labelText;
    byte[] fontBuffer = new byte[30];

    // Vẽ nhãn "User"
    labelText = "Tài khoản";
    TextRenderer.encode(labelText, fontBuffer);
    TextRenderer.drawString(g, fontBuffer, 0, labelText.length(), (byte) 0, 0,
        ((getWidth() / 2) - 72) - 50 + this.slideOffset, (getHeight() / 2) - 40);

    // Vẽ khung nền và viền cho trường user
    g.setColor(16777215);
    g.fillRoundRect((getWidth() / 2) - 15 - 50 + this.slideOffset, (getHeight() / 2) - 40, 80, 15, 5, 5);
    g.setColor(10918999);
    g.drawRoundRect((getWidth() / 2) - 15 - 50 + this.slideOffset, (getHeight() / 2) - 40, 80, 15, 5, 5);

    // Vẽ nhãn "Pass"
    g.setColor(16777215);
    labelText = "Pass cũ";
    TextRenderer.encode(labelText, fontBuffer);
    TextRenderer.drawString(g, fontBuffer, 0, labelText.length(), (byte) 0, 0,
        ((getWidth() / 2) - 72) + 50 - this.slideOffset, (getHeight() / 2) - 20);

    // Vẽ khung nền cho trường pass
    g.fillRoundRect((getWidth() / 2) - 15 + 50 - this.slideOffset, (getHeight() / 2) - 20, 80, 15, 5, 5);
    g.setColor(10918999);
    g.drawRoundRect((getWidth() / 2) - 15 + 50 - this.slideOffset, (getHeight() / 2) - 20, 80, 15, 5, 5);

    // Vẽ nhãn "Retype"
    labelText = "Pass mới";
    TextRenderer.encode(labelText, fontBuffer);
    TextRenderer.drawString(g, fontBuffer, 0, labelText.length(), (byte) 0, 0,
        ((getWidth() / 2) - 72) - 50 + this.slideOffset, getHeight() / 2);

    // Vẽ khung nền cho trường retype
    g.setColor(16777215);
    g.fillRoundRect((getWidth() / 2) - 15 - 50 + this.slideOffset, getHeight() / 2, 80, 15, 5, 5);
    g.setColor(10918999);
    g.drawRoundRect((getWidth() / 2) - 15 - 50 + this.slideOffset, getHeight() / 2, 80, 15, 5, 5);

    // Xử lý và vẽ giá trị user
    String displayUser = this.app.loginUser;
    if (displayUser.length() > 11) {
      displayUser = displayUser.substring(displayUser.length() - 11);
    }
    TextRenderer.encode(displayUser, fontBuffer);
    TextRenderer.drawString(g, fontBuffer, 0, displayUser.length(), (byte) 0, 10,
        (getWidth() / 2) - 10, (getHeight() / 2) - 40);

    // Xử lý và vẽ giá trị password
    String displayPass;
    if (this.showCursor && this.focusIndex == 1) {
      String rawPass = this.app.loginPass;
      if (rawPass.length() > 11) {
        rawPass = rawPass.substring(rawPass.length() - 11);
      }
      String maskedPass = "";
      if (rawPass.length() > 0) {
        maskedPass = maskedPass + rawPass.substring(rawPass.length() - 1);
      }
      for (int i = 0; i < rawPass.length() - 1; i++) {
        maskedPass = "*" + maskedPass;
      }
      displayPass = maskedPass;
    } else {
      String rawPass = this.app.loginPass;
      if (rawPass.length() > 11) {
        rawPass = rawPass.substring(rawPass.length() - 11);
      }
      String maskedPass = "";
      for (int i = 0; i < rawPass.length(); i++) {
        maskedPass = "*" + maskedPass;
      }
      displayPass = maskedPass;
    }
    TextRenderer.encode(displayPass, fontBuffer);
    TextRenderer.drawString(g, fontBuffer, 0, displayPass.length(), (byte) 0, 10,
        (getWidth() / 2) - 10, (getHeight() / 2) - 20);
    this.passCursorX = TextRenderer.stringWidth(fontBuffer, 0, displayPass.length(), (byte) 0);

    // Xử lý và vẽ giá trị retype
    String displayRetype;
    if (this.showCursor && this.focusIndex == 2) {
      String rawRetype = this.app.loginRepass;
      if (rawRetype.length() > 11) {
        rawRetype = rawRetype.substring(rawRetype.length() - 11);
      }
      String maskedRetype = "";
      if (rawRetype.length() > 0) {
        maskedRetype = maskedRetype + rawRetype.substring(rawRetype.length() - 1);
      }
      for (int i = 0; i < rawRetype.length() - 1; i++) {
        maskedRetype = "*" + maskedRetype;
      }
      displayRetype = maskedRetype;
    } else {
      String rawRetype = this.app.loginRepass;
      if (rawRetype.length() > 11) {
        rawRetype = rawRetype.substring(rawRetype.length() - 11);
      }
      String maskedRetype = "";
      for (int i = 0; i < rawRetype.length(); i++) {
        maskedRetype = "*" + maskedRetype;
      }
      displayRetype = maskedRetype;
    }
    TextRenderer.encode(displayRetype, fontBuffer);
    TextRenderer.drawString(g, fontBuffer, 0, displayRetype.length(), (byte) 0, 10,
        (getWidth() / 2) - 10, getHeight() / 2);
    this.repassCursorX = TextRenderer.stringWidth(fontBuffer, 0, displayRetype.length(), (byte) 0);

    // Vẽ con trỏ nhập liệu nếu đang nhấp nháy
    g.setColor(0);
    if (this.cursorVisible) {
      g.setColor(0);
      if (this.focusIndex == 0) {
        g.drawLine(((getWidth() / 2) - 10) + this.userCursorX, (getHeight() / 2) - 38,
            ((getWidth() / 2) - 10) + this.userCursorX, (getHeight() / 2) - 27);
      }
      if (this.focusIndex == 1) {
        g.drawLine(((getWidth() / 2) - 10) + this.passCursorX, (getHeight() / 2) - 18,
            ((getWidth() / 2) - 10) + this.passCursorX, (getHeight() / 2) - 7);
      }
      if (this.focusIndex == 2) {
        g.drawLine(((getWidth() / 2) - 10) + this.repassCursorX, (getHeight() / 2) + 2,
            ((getWidth() / 2) - 10) + this.repassCursorX, (getHeight() / 2) + 13);
      }
    }
  }

  /**
   * Lays out 12 buttons of 60x30 in 3 rows of 4, 240 pixels wide and centred, with the top row 90
   * pixels above the bottom edge minus keypadOffset. Each button shows its digit or action near
   * the top and its letters in the middle.
   */
  private void drawKeypad(Graphics g) {
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 4; col++) {
        int buttonId = (row << 2) + col;
        int x = (this.screenWidth / 2) - 120 + (col * 60);
        int y = (this.screenHeight - this.keypadOffset) - 90 + (row * 30);

        g.setColor(4293792);
        g.fillRoundRect(x, y, 60, 30, 10, 10);
        g.setColor(0);
        g.drawRoundRect(x, y, 60, 30, 10, 10);

        // Vẽ chữ cái và chữ số của nút
        TextRenderer.encode(this.keypadLetters[buttonId], this.keypadBuffer);
        TextRenderer.drawStringCentered(g, this.keypadBuffer, 0, this.keypadLetters[buttonId].length(), (byte) 0, 9,
            x + 30, y + 15);
        TextRenderer.encode(this.keypadDigits[buttonId], this.keypadBuffer);
        TextRenderer.drawStringCentered(g, this.keypadBuffer, 0, this.keypadDigits[buttonId].length(), (byte) 0, 2,
            x + 30, y + 5);
      }
    }
  }

  /**
   * Later drawing covers earlier drawing, so the order here sets the stacking: background, form
   * frame, logo, header text, main form or list, report bar, soft-key labels, menu, keypad,
   * loading dialog, and finally the notice on top.
   */
  protected final void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);

    // Vẽ các house ở dưới
    int houseCount = (this.screenWidth / this.houseImage.getWidth()) + 1;
    for (int i = 0; i < houseCount; i++) {
      // Anchor 36 is BOTTOM|LEFT, so each house's bottom edge sits 10 pixels below the screen;
      // anchor 20 used for the sky is TOP|LEFT.
      g.drawImage(this.houseImage, i * this.houseImage.getWidth(), this.screenHeight + 10, 36);
    }

    // Vẽ các sky ở trên
    int skyCount = (this.screenWidth / this.skyImage.getWidth()) + 1;
    for (int i = 0; i < skyCount; i++) {
      g.drawImage(this.skyImage, i * this.skyImage.getWidth(), 0, 20);
    }

    // Vẽ viền + nền form
    if (!this.serverListOpen) {
      if (this.registerMode == 0) {
        // khung bên ngoài (đăng nhập)
        g.setColor(4132124);
        g.fillRoundRect((this.screenWidth / 2) - 85, ((this.screenHeight / 2) - 45) - 60 + this.slideOffset, 170, 110,
            20, 20);
        g.setColor(0);
        g.drawRoundRect((this.screenWidth / 2) - 85, ((this.screenHeight / 2) - 45) - 60 + this.slideOffset, 170, 110,
            20, 20);

        // khung bên trong (đăng nhập)
        g.setColor(3869209);
        g.fillRoundRect((this.screenWidth / 2) - 82, ((this.screenHeight / 2) - 42) - 60 + this.slideOffset, 164, 104,
            20, 20);
        g.setColor(0);
        g.drawRoundRect((this.screenWidth / 2) - 82, ((this.screenHeight / 2) - 42) - 60 + this.slideOffset, 164, 104,
            20, 20);
      } else {
        // khung bên ngoài (đăng ký)
        g.setColor(4132124);
        g.fillRoundRect((this.screenWidth / 2) - 85, ((this.screenHeight / 2) - 65) - 60 + this.slideOffset, 170, 130,
            20, 20);
        g.setColor(0);
        g.drawRoundRect((this.screenWidth / 2) - 85, ((this.screenHeight / 2) - 65) - 60 + this.slideOffset, 170, 130,
            20, 20);

        // khung bên trong (đăng ký)
        g.setColor(3869209);
        g.fillRoundRect((this.screenWidth / 2) - 82, ((this.screenHeight / 2) - 62) - 60 + this.slideOffset, 164, 124,
            20, 20);
        g.setColor(0);
        g.drawRoundRect((this.screenWidth / 2) - 82, ((this.screenHeight / 2) - 62) - 60 + this.slideOffset, 164, 124,
            20, 20);
      }
    }

    // Logo
    g.drawImage(this.logoImage, (this.screenWidth / 2) - (this.logoImage.getWidth() / 2),
        (getHeight() / 2) - this.logoImage.getHeight() - 40 + this.slideOffset - 75, 20);

    // Version và dung lượng hiển thị góc trên
    String versionText = "YoCity " + this.app.version;
    byte[] fontBuffer = new byte[versionText.length()];
    TextRenderer.encode(versionText, fontBuffer);
    TextRenderer.drawString(g, fontBuffer, 0, versionText.length(), (byte) 0, 9, 5, 5);

    String sizeText = "" + this.app.sumKB + " KB";
    TextRenderer.encode(sizeText, fontBuffer);
    TextRenderer.drawString(g, fontBuffer, 0, sizeText.length(), (byte) 0, 9,
        this.screenWidth - 30, 5);

    // The keyboard icon appears only on touch devices, since it is reachable only by tapping.
    if (hasPointerEvents()) {
      g.drawImage(this.keyboardImage, 5, 20, 20);
    }
    // Vẽ nội dung chính theo trạng thái
    if (this.serverListOpen) {
      drawServerList(g);
    } else if (this.changingPassword) {
      drawChangePasswordForm(g);
    } else if (this.registerMode == 0) {
      drawLoginForm(g);
    } else {
      drawRegisterForm(g);
    }

    // Vẽ ô báo lỗi nếu đang mở
    if (this.reportOpen) {
      g.setColor(3211264);
      g.fillRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 15, 10, 10);
      g.setColor(16777215);
      g.drawRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 15, 10, 10);
      g.setColor(16777215);

      byte[] textBuffer = new byte[this.reportText.length()];
      g.setClip(10, this.screenHeight - 40, this.screenWidth - 20, 20);
      TextRenderer.encode(this.reportText, textBuffer);

      // Example: width 240 and textWidth 250 give 10 + 250 > 225, so the text starts at x = 225 -
      // 250 = -25 and its first characters are clipped.
      if (10 + this.textWidth <= this.screenWidth - 15) {
        TextRenderer.drawString(g, textBuffer, 0, this.reportText.length(), (byte) 0, 8, 10, this.screenHeight - 40);
      } else {
        TextRenderer.drawString(g, textBuffer, 0, this.reportText.length(), (byte) 0, 8,
            (this.screenWidth - 15) - this.textWidth, this.screenHeight - 40);
      }

      if (this.cursorVisible) {
        if (10 + this.textWidth <= this.screenWidth - 15) {
          g.drawLine(this.textWidth + 10, (this.screenHeight - 40) + 2, this.textWidth + 10,
              this.screenHeight - 40 + 3 + 10);
        } else {
          g.drawLine(this.screenWidth - 15, (this.screenHeight - 40) + 2, this.screenWidth - 15,
              this.screenHeight - 40 + 3 + 10);
        }
      }
    }

    // The clip must be restored before the soft keys and dialogs are drawn, or they would be cut
    // to the report bar.
    g.setClip(0, 0, screenWidth, screenHeight);

    // Vẽ các nút điều khiển (OK, Cancel, v.v.)
    byte[] btnBuffer = new byte[20];
    if (this.serverListOpen) {
      String cancelText = "Đóng";
      TextRenderer.encode(cancelText, btnBuffer);
      TextRenderer.drawString(g, btnBuffer, 0, cancelText.length(), (byte) 0, 9, this.screenWidth - 30,
          this.screenHeight - 20);

      String okText = "Chọn";
      TextRenderer.encode(okText, btnBuffer);
      TextRenderer.drawString(g, btnBuffer, 0, okText.length(), (byte) 0, 9, (this.screenWidth / 2) - 20,
          this.screenHeight - 20);
    } else if (this.reportOpen) {
      String deleteText = "Xóa";
      TextRenderer.encode(deleteText, btnBuffer);
      TextRenderer.drawString(g, btnBuffer, 0, deleteText.length(), (byte) 0, 9, this.screenWidth - 25,
          this.screenHeight - 20);

      String sendText = "Gửi";
      TextRenderer.encode(sendText, btnBuffer);
      TextRenderer.drawStringCentered(g, btnBuffer, 0, sendText.length(), (byte) 0, 9, this.screenWidth / 2,
          this.screenHeight - 20);

      String cancelText = "Bỏ qua";
      TextRenderer.encode(cancelText, btnBuffer);
      TextRenderer.drawString(g, btnBuffer, 0, cancelText.length(), (byte) 0, 9, 5, this.screenHeight - 20);
    } else {
      String menuText = "Menu";
      TextRenderer.encode(menuText, btnBuffer);
      TextRenderer.drawString(g, btnBuffer, 0, menuText.length(), (byte) 0, 9, 5, this.screenHeight - 20);

      // The confirm label depends on the mode: change-password, login, or register.
      if (this.menuIndex < 0) {
        String deleteText = "Xóa";
        TextRenderer.encode(deleteText, btnBuffer);
        TextRenderer.drawString(g, btnBuffer, 0, deleteText.length(), (byte) 0, 9, this.screenWidth - 20,
            this.screenHeight - 20);

        String okText;
        if (this.changingPassword) {
          okText = "Đổi pass";
        } else {
          okText = this.registerMode == 0 ? "portal.example" : "Đăng ký";
        }
        TextRenderer.encode(okText, btnBuffer);
        TextRenderer.drawString(g, btnBuffer, 0, okText.length(), (byte) 0, 9, (this.screenWidth / 2) - 20,
            this.screenHeight - 20);
      } else {
        String cancelText = "Đóng";
        TextRenderer.encode(cancelText, btnBuffer);
        TextRenderer.drawString(g, btnBuffer, 0, cancelText.length(), (byte) 0, 9, this.screenWidth - 30,
            this.screenHeight - 25);
      }
    }

    // Vẽ menu nếu đang mở
    if (this.menuIndex >= 0) {
      drawMenu(g);
    }

    // Vẽ keypad nếu hiện
    if (this.keypadVisible) {
      drawKeypad(g);
    }

    // Vẽ dialog chờ khi trạng thái là loading
    if (this.screenState == 1) {
      int dialogY = this.screenHeight - 50;
      int dialogWidth = 160;
      int dialogHeight = 45;
      int dialogX = (this.screenWidth / 2) - (dialogWidth / 2);

      g.setColor(4132124);
      g.fillRoundRect(dialogX, dialogY, dialogWidth, dialogHeight, 10, 10);
      g.setColor(0);
      g.drawRoundRect(dialogX, dialogY, dialogWidth, dialogHeight, 10, 10);

      String loadingText = this.app.textLoading;
      byte[] textBuffer = new byte[loadingText.length()];
      TextRenderer.encode(loadingText, textBuffer);
      TextRenderer.drawStringCentered(g, textBuffer, 0, textBuffer.length, (byte) 0, 0,
          this.screenWidth / 2, dialogY + 25);

      // Each frame is one seventh of the sheet's width. Example: a 112-pixel sheet gives 16-pixel
      // frames, and animFrame 9 selects frame 2 at x 32.
      int frameWidth = this.loadingImage.getWidth() / 7;
      g.drawRegion(this.loadingImage, (this.animFrame % 7) * this.loadingImage.getWidth() / 7, 0, frameWidth,
          this.loadingImage.getHeight(),
          0,
          (getWidth() / 2) - 8, getHeight() - 40, 20);
    }

    // Vẽ thông báo notice nếu có
    if (this.app.notice.length() > 0) {
      int noticeHeight = 40;
      int noticeY = (this.screenHeight - noticeHeight) - 2;

      // Nếu thông báo là lỗi kết nối -> trở về màn hình đăng nhập
      if (this.app.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
        this.screenState = 0;
      }

      g.setColor(4132124);
      g.fillRoundRect(5, noticeY, this.screenWidth - 10, noticeHeight, 10, 10);
      g.setColor(0);
      g.drawRoundRect(5, noticeY, this.screenWidth - 10, noticeHeight, 10, 10);

      String noticeText = this.app.notice;
      byte[] textBuffer = new byte[this.app.notice.length()];
      TextRenderer.encode(noticeText, textBuffer);
      TextRenderer.drawStringCentered(g, textBuffer, 0, noticeText.length(), (byte) 0, 0,
          this.screenWidth / 2, (this.screenHeight - 35) - 2);

      g.setColor(16777215);
      g.fillRect(8, this.screenHeight - 18, this.screenWidth - 15, 13);

      String okText = "OK";
      byte[] okBuffer = new byte["OK".length()];
      TextRenderer.encode(okText, okBuffer);
      TextRenderer.drawStringCentered(g, okBuffer, 0, okText.length(), (byte) 0, 10,
          this.screenWidth / 2, (this.screenHeight - 19) - 2);
    }
  }

  /**
   * Backspace first closes an open server list, then an open menu, then deletes from the report
   * text, and only otherwise deletes from the focused field.
   */
  private void onBackspace() {
    if (this.serverListOpen) {
      this.serverListOpen = false;
      repaint();
      return;
    }
    if (this.menuIndex >= 0) {
      this.menuIndex = -1;
      repaint();
      return;
    }
    if (this.reportOpen) {
      if (this.reportText.length() == 0) {
        return;
      }
      if (this.reportText.length() > 0) {
        String lastChar = "" + this.reportText.charAt(this.reportText.length() - 1);
        byte[] charBuffer = new byte[lastChar.length()];
        TextRenderer.encode(lastChar, charBuffer);
        this.textWidth -= TextRenderer.stringWidth(charBuffer, 0, 1, (byte) 0);
        this.reportText = this.reportText.substring(0, this.reportText.length() - 1);
      }
      repaint();
      return;
    }

    // Xử lý nhập username
    if (this.focusIndex == 0 && this.app.loginUser.length() > 0) {
      if (this.app.loginUser.length() < 13) {
        String lastChar = "" + this.app.loginUser.substring(this.app.loginUser.length() - 1);
        byte[] charBuffer = new byte[lastChar.length()];
        TextRenderer.encode(lastChar, charBuffer);
        this.userCursorX -= TextRenderer.stringWidth(charBuffer, 0, 1, (byte) 0);
      }
      this.app.loginUser = this.app.loginUser.substring(0, this.app.loginUser.length() - 1);
    }

    // Xử lý nhập password
    if (this.focusIndex == 1) {
      // The password is drawn masked, so the width of one star is removed, and only for lengths 1
      // to 10. The next paint recomputes the exact value anyway.
      if (this.app.loginPass.length() < 11 && this.app.loginPass.length() > 0) {
        String maskedChar = "*";
        byte[] charBuffer = new byte[maskedChar.length()];
        TextRenderer.encode(maskedChar, charBuffer);
        this.passCursorX -= TextRenderer.stringWidth(charBuffer, 0, 1, (byte) 0);
      }
      if (this.app.loginPass.length() > 0) {
        this.app.loginPass = this.app.loginPass.substring(0, this.app.loginPass.length() - 1);
      }
    }

    // Xử lý nhập retype password
    if (this.focusIndex == 2) {
      if (this.app.loginRepass.length() < 11 && this.app.loginRepass.length() > 0) {
        String maskedChar = "*";
        byte[] charBuffer = new byte[maskedChar.length()];
        TextRenderer.encode(maskedChar, charBuffer);
        this.repassCursorX -= TextRenderer.stringWidth(charBuffer, 0, 1, (byte) 0);
      }
      if (this.app.loginRepass.length() > 0) {
        this.app.loginRepass = this.app.loginRepass.substring(0, this.app.loginRepass.length() - 1);
      }
    }
    repaint();
  }

  /**
   * Confirm handles the states in order: dismiss a notice, send a report, run a menu item, toggle
   * the remember checkbox, connect to the chosen server, or check the form and start the master
   * connection.
   */
  private void onConfirm() {
    this.keypadVisible = false;

    // Nếu có thông báo, đóng thông báo
    if (this.app.notice.length() > 0) {
      this.app.notice = "";
      this.screenState = 0;
      repaint();
      return;
    }

    // Nếu mở form báo lỗi
    if (this.reportOpen) {
      new SmsSender("6011", "YOCI_ERR " + this.reportText);
      this.reportOpen = false;
      this.reportText = "";
      this.textWidth = 0;
      this.app.notice = "Cám ơn bạn đã góp ý!";
      repaint();
      return;
    }
    switch (menuIndex) {
      case 0:
        this.changingPassword = false;
        this.menuIndex = -1;
        // Toggles between login and register mode, updates the number of focusable fields (3 or 4)
        // and replays the slide-in by going back to state 2.
        this.registerMode = 1 - this.registerMode;
        if (this.registerMode == 0) {
          this.focusCount = 3;
        } else {
          this.focusCount = 4;
        }
        this.screenState = 2;
        this.slideOffset = 0;
        repaint();
        return;
      // Change-password reuses register mode 1 with the changingPassword flag and only three
      // focusable fields.
      case 1:
        this.menuIndex = -1;
        this.changingPassword = true;
        this.registerMode = 1;
        this.focusCount = 3;
        this.focusIndex = 0;
        repaint();
        return;
      // Opening the report bar lifts the keypad by 45 pixels and starts an empty text.
      case 2:
        this.menuIndex = -1;
        this.reportOpen = true;
        this.keypadOffset = 45;
        this.reportText = "";
        this.textWidth = 0;
        repaint();
        return;
      case 3:
        this.app.doExit();
        return;
      default:
        // Nếu đang focus vào checkbox "lưu mật khẩu" (login mode)
        if (this.focusIndex == 2 && this.registerMode == 0) {
          this.app.tick = 1 - this.app.tick;
          repaint();
          return;
        }
        // actionReady blocks a second submit while this one runs; it is set back to true on every
        // path below.
        if (!this.actionReady) {
          return;
        }
        this.actionReady = false;
        // With the server list open, confirm copies the selected server's host and port into the
        // app and sends the request for the current mode; change-password calls the three-string
        // register variant with the old and new passwords.
        if (this.serverListOpen) {

          this.app.hostName = this.app.host[this.selectedServer];
          this.app.portName = this.app.port[this.selectedServer];
          this.app.slaveID = this.selectedServer;
          if (this.registerMode == 0) {
            this.app.login(this.app.loginUser, this.app.loginPass);
          } else if (!this.changingPassword) {
            this.app.register(this.app.loginUser, this.app.loginPass, this.gender);
          } else {
            this.app.register(this.app.loginUser, this.app.loginPass, this.app.loginRepass);
          }
          this.serverListOpen = false;

          if (!this.app.updateData) {
            this.app.textLoading = "www.portal.example";
          } else {
            this.app.textLoading = "www.portal.example";
          }

          this.screenState = 1;
          repaint();
          this.actionReady = true;
          return;
        }
        // Login needs at least 5 characters in both fields. The master connection starts only from
        // state 0, so a second confirm while loading does nothing. Example: user "abcd" fails the
        // check and shows the too-short notice.
        if (this.registerMode == 0) {
          if (this.app.loginUser.length() < 5 || this.app.loginPass.length() < 5) {
            this.app.notice = "Tên hoặc mật khẩu quá ngắn";
            repaint();
          } else {
            this.app.username = this.app.loginUser;
            if (this.screenState == 0) {
              this.screenState = 1;
              this.app.textLoading = "Lấy thông tin máy chủ";
              this.app.connectMaster();
            }
          }
        } else if (!this.changingPassword) {
          // Registration also requires the password and retype to match exactly.
          if (this.app.loginUser.length() < 5 || this.app.loginPass.length() < 5) {
            this.app.notice = "Tên hoặc mật khẩu quá ngắn";
            repaint();
          } else if (this.app.loginPass.compareTo(this.app.loginRepass) != 0) {
            this.app.notice = "Hai mật khẩu không khớp";
            repaint();
          } else {
            this.app.username = this.app.loginUser;
            if (this.screenState == 0) {
              this.app.connectMaster();
              this.app.textLoading = "www.portal.example";
              this.screenState = 1;
            }
          }
        } else if (this.app.loginUser.length() < 5 || this.app.loginPass.length() < 5
            || this.app.loginRepass.length() < 5) {
          this.app.notice = "Tên hoặc mật khẩu quá ngắn";
          repaint();
        } else if (this.app.loginPass.compareTo(this.app.loginRepass) == 0) {
          this.app.notice = "Mật khẩu cũ và mới trùng nhau";
          repaint();
        } else {
          this.app.username = this.app.loginUser;
          if (this.screenState == 0) {
            this.app.connectMaster();
            this.app.textLoading = "www.portal.example";
            this.screenState = 1;
          }
        }
        this.actionReady = true;
        return;
    }
  }

  /**
   * The left soft key cancels an open report bar; otherwise it opens the menu at item 0 or closes
   * it.
   */
  private void toggleMenu() {
    if (this.reportOpen) {
      this.reportOpen = false;
      this.keypadOffset = 0;
      this.reportText = "";
      this.textWidth = 0;
      repaint();
      return;
    }
    if (this.menuIndex < 0) {
      this.menuIndex = 0;
    } else {
      this.menuIndex = -1;
    }
    repaint();
  }

  /**
   * Strict bounds shrink the box by one pixel on each side. Example: left 0 and width 50 accept x
   * from 1 to 48 only.
   */
  private static boolean isInside(int pointerX, int pointerY, int left, int top, int width, int height) {
    return pointerX > left && pointerX < (left + width) - 1 && pointerY > top && pointerY < (top + height) - 1;
  }

  /**
   * Taps are checked in priority order: menu items, keypad keys, the keyboard icon, form fields,
   * the left and right soft keys, server rows, then the centre soft key. The first match handles
   * the tap and returns.
   */
  protected final void pointerPressed(int x, int y) {
    super.pointerPressed(x, y);

    // Nếu menu đang mở, kiểm tra click vào một mục -> chọn
    if (this.menuIndex >= 0) {
      // Uses the same row layout as drawMenu, so tapping row i selects item i and runs it right
      // away.
      int menuStartY = ((this.screenHeight - 20) - (this.menuCount * 20));
      for (int i = 0; i < this.menuCount; i++) {
        if (isInside(x, y, 0, (menuStartY + (i * 20)), 110, 20)) {
          this.menuIndex = i;
          onConfirm();
          return;
        }
      }
    }

    // Nếu bàn phím ảo đang hiện, xử lý click từng ô (3 hàng x 4 cột)
    if (this.keypadVisible) {
      for (int row = 0; row < 3; row++) {
        for (int col = 0; col < 4; col++) {
          if (isInside(x, y, ((this.screenWidth / 2) - 120) + (col * 60),
              ((this.screenHeight - this.keypadOffset) - 90) + (row * 30), 60, 30)) {
            // The button index maps to the standard digit key codes. Example: row 2, column 1
            // gives index 9, the 0 key, sent as keyPressed(48) (KEY_NUM0). Index 10 only hides the
            // keypad and index 11 deletes.
            int buttonIndex = (row << 2) + col;
            this.lastKey = buttonIndex;
            switch (this.lastKey) {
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
                this.keypadVisible = false;
                break;
              case 11:
                onBackspace();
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

    // Toggle showing keypad
    if (isInside(x, y, 5, 20, this.keyboardImage.getWidth(), this.keyboardImage.getHeight())) {
      this.keypadVisible = !this.keypadVisible;
      repaint();
      return;
    }

    // Nếu đang ở chế độ đăng nhập (registerMode == 0), kiểm tra click vào các ô
    // username / password / checkbox, unless the server list covers them
    if (this.serverListOpen) {
    } else if (this.registerMode == 0) {
      // click vào username field (focus)
      if (isInside(x, y, (getWidth() / 2) - 15, (getHeight() / 2) - 40 + 20, 80, 15)) {
        if (this.focusIndex == 0) {
          this.app.textInput(0, this.app.loginUser);
        }
        this.focusIndex = 0;
        repaint();
        return;
      }
      // click vào password field
      if (isInside(x, y, (getWidth() / 2) - 15, (getHeight() / 2) - 20 + 20, 80, 15)) {
        if (this.focusIndex == 1) {
          this.app.textInput(1, this.app.loginPass);
        }
        this.focusIndex = 1;
        repaint();
        return;
      }
      // click vào checkbox "lưu thông tin" (toggle)
      if (isInside(x, y, (getWidth() / 2) - 45, (getHeight() / 2) + 20, 120, 15)) {
        this.app.tick = 1 - this.app.tick;
        this.focusIndex = 2;
        repaint();
        return;
      }
    } else {
      // register mode: các ô nhập chiều cao khác với login mode
      if (isInside(x, y, (getWidth() / 2) - 15, ((getHeight() / 2) - 60) + 20, 80, 15)) {
        if (this.focusIndex == 0) {
          this.app.textInput(0, this.app.loginUser);
        }
        this.focusIndex = 0;
        repaint();
        return;
      }
      if (isInside(x, y, (getWidth() / 2) - 15, ((getHeight() / 2) - 40) + 20, 80, 15)) {
        if (this.focusIndex == 1) {
          this.app.textInput(1, this.app.loginPass);
        }
        this.focusIndex = 1;
        repaint();
        return;
      }
      if (isInside(x, y, (getWidth() / 2) - 15, ((getHeight() / 2) - 20) + 20, 80, 15)) {
        if (this.focusIndex == 2) {
          this.app.textInput(2, this.app.loginRepass);
        }
        this.focusIndex = 2;
        repaint();
        return;
      }
      // click vào nút chọn giới tính (dots)
      if (isInside(x, y, (getWidth() / 2) - 15, (getHeight() / 2) + 20, 80, 15)) {
        this.focusIndex = 3;
        if (isInside(x, y, (getWidth() / 2) - 15, (getHeight() / 2) + 20, 40, 15)) {
          this.gender = 0;
        } else {
          this.gender = 1;
        }
        repaint();
        return;
      }
    }
    // The bottom soft-key zones are 50x20 each: left for the menu, right for delete, and centre,
    // checked last, for confirm.
    if (isInside(x, y, 0, this.screenHeight - 20, 50, 20)) {
      toggleMenu();
      return;
    }
    if (isInside(x, y, this.screenWidth - 50, this.screenHeight - 20, 50, 20)) {
      onBackspace();
      return;
    }
    // Only the rows currently drawn are tested, and a tap on one selects that server and confirms
    // at once.
    if (this.serverListOpen) {
      int startRow = this.scrollTop;
      int endRow = Math.min(this.scrollTop + this.visibleRows, this.app.sumSlave);
      for (int i = startRow; i < endRow; i++) {
        if (isInside(x, y, (this.screenWidth / 2) - 76,
            ((this.screenHeight / 2) - 50) + ((i - this.scrollTop) * 20) + 5, 153, 20)) {
          this.selectedServer = i;
          onConfirm();
          return;
        }
      }
    }

    if (isInside(x, y, (this.screenWidth / 2) - 25, this.screenHeight - 20, 50, 20)) {
      // Moving focus off the checkbox first makes a centre tap submit the form instead of toggling
      // the tick.
      if (this.focusIndex == 2) {
        this.focusIndex = 1;
      }
      onConfirm();
      return;
    }
  }

  protected final void pointerReleased(int x, int y) {
    super.pointerReleased(x, y);
  }

  protected final void pointerDragged(int x, int y) {
    super.pointerDragged(x, y);
  }

  /**
   * Key codes -7 and 8 delete, -6 acts as the menu key, -5 and 10 confirm, -4 and -3 flip gender,
   * and -2 and -1 move the selection forward and back. Any other code goes to the shared text box
   * as text input.
   */
  protected final void keyPressed(int keyCode) {
    this.lastKey = keyCode;
    switch (keyCode) {
      case -7:
      case 8:
        onBackspace();
        return;
      case -6:
        toggleMenu();
        return;
      case -5:
      case 10:
        onConfirm();
        return;
      case -4:
        if (this.focusIndex == 3) {
          this.gender = 1 - this.gender;
          repaint();
        }
        return;
      case -3:
        if (this.focusIndex == 3) {
          this.gender = 1 - this.gender;
          repaint();
        }
        return;
      case -2:
        if (this.serverListOpen) {
          // Moving forward wraps from the last server to 0. When the selection passes the bottom
          // of the window the window scrolls by one row, and on wrap scrollTop jumps back to the
          // selection.
          this.selectedServer = (this.selectedServer + 1) % this.app.sumSlave;
          if (this.selectedServer >= this.scrollTop + this.visibleRows) {
            this.scrollTop++;
          } else if (this.selectedServer < this.scrollTop) {
            this.scrollTop = this.selectedServer;
          }
          repaint();
        } else if (this.menuIndex >= 0) {
          // The menu wraps through its four items; adding 3 modulo 4 steps back, so 0 goes to 3.
          this.menuIndex = (this.menuIndex + 1) % 4;
          repaint();
        } else if (this.focusIndex < this.focusCount - 1) {
          this.focusIndex++;
          repaint();
        } else {
          repaint();
        }
        return;
      case -1:
        if (this.serverListOpen) {
          // Moving back stops at server 0 with no wrap, and the window follows the selection
          // upward.
          if (this.selectedServer > 0) {
            this.selectedServer--;
          }
          if (this.selectedServer >= this.scrollTop + this.visibleRows) {
            this.scrollTop++;
          } else if (this.selectedServer < this.scrollTop) {
            this.scrollTop = this.selectedServer;
          }
          repaint();
        } else if (this.menuIndex >= 0) {
          this.menuIndex = (this.menuIndex + 3) % 4;
          repaint();
        } else if (this.focusIndex > 0) {
          this.focusIndex--;
          repaint();
        } else {
          repaint();
        }
        return;
      default:
        // After handleKey, a pendingChar other than '|' means a new character to append. Otherwise
        // a currentChar other than '|' replaces the last character. pendingChar is reset to '|'
        // after every key.
        Choibai.textBox.handleKey(this.lastKey);
        if (this.reportOpen) {
          // At 100 characters further keys are ignored, and pendingChar is left as it was.
          if (this.reportText.length() >= 100) {
            return;
          }
          if (Choibai.textBox.pendingChar != '|') {
            this.showCursor = true;
            // Typing shows the plain last character again and restarts the frame count, so both
            // the blink cycle and the 20-frame reveal timer start over.
            this.animFrame = 0;
            this.reportText += Choibai.textBox.currentChar;
            String lastChar = "" + Choibai.textBox.currentChar;
            byte[] charBuffer = new byte[lastChar.length()];
            TextRenderer.encode(lastChar, charBuffer);
            this.textWidth += TextRenderer.stringWidth(charBuffer, 0, 1, (byte) 0);
          } else if (Choibai.textBox.currentChar != '|') {
            this.showCursor = true;
            this.animFrame = 0;
            if (this.reportText.length() > 0) {
              String lastChar = "" + this.reportText.substring(this.reportText.length() - 1);
              byte[] charBuffer = new byte[lastChar.length()];
              TextRenderer.encode(lastChar, charBuffer);
              this.textWidth -= TextRenderer.stringWidth(charBuffer, 0, 1, (byte) 0);
              this.reportText = this.reportText.substring(0, this.reportText.length() - 1);
            }
            this.reportText += Choibai.textBox.currentChar;
            String lastChar = "" + Choibai.textBox.currentChar;
            byte[] charBuffer = new byte[lastChar.length()];
            TextRenderer.encode(lastChar, charBuffer);
            this.textWidth += TextRenderer.stringWidth(charBuffer, 0, 1, (byte) 0);
          }
          Choibai.textBox.pendingChar = '|';
          repaint();
          return;
        } else {
          if (Choibai.textBox.pendingChar != '|') {
            this.showCursor = true;
            this.animFrame = 0;
            if (this.focusIndex == 0) {
              // Names reject new characters once longer than 20 (so at most 21) and never accept
              // spaces. The cursor width grows only below 13 characters, since longer names are
              // drawn clipped.
              if (this.app.loginUser.length() > 20) {
                return;
              } else if (Choibai.textBox.currentChar == ' ') {
                return;
              } else {
                this.app.loginUser += Choibai.textBox.currentChar;
                if (this.app.loginUser.length() < 13) {
                  String lastChar = "" + Choibai.textBox.currentChar;
                  byte[] charBuffer = new byte[lastChar.length()];
                  TextRenderer.encode(lastChar, charBuffer);
                  this.userCursorX += TextRenderer.stringWidth(charBuffer, 0, 1, (byte) 0);
                }
              }
            }
            if (this.focusIndex == 1) {
              if (this.app.loginPass.length() > 20) {
                return;
              }
              this.app.loginPass += Choibai.textBox.currentChar;
            }
            // Retype text is appended only in register mode, because in login mode focus 2 is the
            // checkbox.
            if (this.focusIndex == 2 && this.registerMode == 1) {
              if (this.app.loginRepass.length() > 20) {
                return;
              }
              this.app.loginRepass += Choibai.textBox.currentChar;
            }
          } else if (Choibai.textBox.currentChar != '|') {
            this.showCursor = true;
            this.animFrame = 0;
            if (this.focusIndex == 0) {
              if (Choibai.textBox.currentChar == ' ') {
                return;
              }
              if (this.app.loginUser.length() > 0) {
                this.app.loginUser = this.app.loginUser.substring(0, this.app.loginUser.length() - 1);
              }
              this.app.loginUser += Choibai.textBox.currentChar;
            }
            if (this.focusIndex == 1) {
              if (this.app.loginPass.length() > 0) {
                this.app.loginPass = this.app.loginPass.substring(0, this.app.loginPass.length() - 1);
              }
              this.app.loginPass += Choibai.textBox.currentChar;
            }
            if (this.focusIndex == 2) {
              if (this.app.loginRepass.length() > 0) {
                this.app.loginRepass = this.app.loginRepass.substring(0, this.app.loginRepass.length() - 1);
              }
              this.app.loginRepass += Choibai.textBox.currentChar;
            }
          }
          Choibai.textBox.pendingChar = '|';
          repaint();
          return;
        }
    }
  }

  /**
   * Each pass runs the slide-in, checks the app's shared flags and server reply, then sleeps 50 ms
   * and advances the animation counters. The loop ends only when stopped is set.
   */
  public final void run() {
    while (!this.stopped) {
      // The offset goes 10, 20, 30, 40; at 40 it is set to 50 and state 0 enables input. That
      // final 50 is what lines the form boxes up with the pointer hit areas.
      if (this.screenState == 2) {
        this.slideOffset += 10;
        if (this.slideOffset == 40) {
          this.screenState = 0;
          this.slideOffset = 50;
        }
        repaint();
      }
      // The app raising loadInfoSlave means the server list is ready: it is cleared here and the
      // list opens in login state 0.
      if (this.app.loadInfoSlave) {
        this.app.loadInfoSlave = false;
        this.screenState = 0;
        this.serverListOpen = true;
        repaint();
      } else if (this.app.checkdata != null && this.app.checkdata.needsRedraw) {
        // A CPASS reply returns to login mode and makes the new password the login password.
        if (this.app.checkdata.command.compareTo("CPASS") == 0) {
          this.app.checkdata.command = "";
          this.registerMode = 0;
          this.changingPassword = false;
          this.app.loginPass = this.app.loginRepass;
          this.screenState = 0;
        } else if (this.app.checkdata.command.compareTo("SLAVE") == 0) {
          this.app.checkdata.command = "";
          this.app.client.disconnect();
          this.app.writerThread.close();
          this.app.checkdata.halt();
        } else if (this.app.checkdata.command.length() > 0) {
          if (this.app.checkdata.command.compareTo("RMF") == 0) {
            this.app.checkdata.command = "";
          } else if (this.app.checkdata.command.compareTo("REGISTER") == 0) {
            this.app.checkdata.command = "";
            this.screenState = 0;
            if (this.app.checkdata.registerResult == 1) {
              if (this.app.SMSregMaster.compareTo("1") != 0) {
                // The fourth field packs gender into the low bit with companyID above it. Example:
                // gender 1 and companyID 3 give 1 + 6 = 7.
                new SmsSender(this.app.SMSregMaster, this.app.SMSregSyntax + " " + this.app.loginUser + " "
                    + this.app.loginPass + " " + (this.gender + (this.app.companyID << 1)) + " " + this.app.slaveID);
              }
              this.registerMode = 0;
              this.registerPending = false;
              repaint();
            } else {
              this.registerPending = false;
              this.app.notice = "Tài khoản này đã có người sử dụng";
              repaint();
            }
            this.app.client.disconnect();
            this.app.checkdata.halt();
          } else if (this.app.checkdata.command.compareTo("LO") == 0) {
            this.app.checkdata.command = "";
            this.screenState = 0;
            System.out.println("...." + this.app.checkdata.loginResult);
            if (this.app.checkdata.loginResult == 1) {
              this.stopped = true;
              this.app.password = this.app.loginPass;
              try {
                // The record joins username, password, tick and server data version with the
                // separators "|", "||" and "|||". Any record store exception is caught and
                // ignored, so the login still proceeds.
                this.app.recordStore.saveString(this.app.username + "|" + this.app.password + "||" + this.app.tick + "|||"
                    + this.app.serverdataVersion);
              } catch (RecordStoreNotOpenException recordException) {
              } catch (InvalidRecordIDException recordException2) {
              } catch (RecordStoreException recordException3) {
              }
              this.app.yourPosX = 240;
              this.app.yourPosY = 252;
              this.app.logListGame();
            } else {
              // Result 0 means wrong credentials and any other value means the account is logged
              // in elsewhere; both end the connection and clear the fields and cursors.
              if (this.app.checkdata.loginResult == 0) {
                this.app.notice = "Sai tài khoản hoặc mật khẩu";
              } else {
                this.app.notice = "Tài khoản đang đăng nhập từ máy khác";
              }
              this.app.client.disconnect();
              this.app.checkdata.halt();
              this.focusIndex = 0;
              this.app.loginUser = "";
              this.app.loginPass = "";
              this.userCursorX = 0;
              this.passCursorX = 0;
              repaint();
            }
          } else {
            this.app.checkdata.command = "";
          }
        }
      }
      // The counters move about once every 50 ms, so the rates below count in loop iterations, not
      // exact time.
      try {
        Thread.sleep(50L);
        this.animFrame++;
        this.scrollX3 -= 3;
        if (this.scrollX3 < -500) {
          this.scrollX3 = getWidth();
        }
        this.scrollX1 -= 2;
        this.scrollX2 -= 3;
        if (this.scrollX1 < -150) {
          this.scrollX1 = getWidth() << 1;
        }
        if (this.scrollX2 < -160) {
          this.scrollX2 = getWidth() << 1;
        }
        this.decorX1 -= 5;
        this.decorX2 -= 5;
        this.decorX3 -= 5;
        this.decorX4 -= 5;
        this.decorX5 -= 5;
        if (this.decorX1 < -150) {
          this.decorX1 = 800;
        }
        if (this.decorX2 < -150) {
          this.decorX2 = 800;
        }
        if (this.decorX3 < -150) {
          this.decorX3 = 800;
        }
        if (this.decorX4 < -150) {
          this.decorX4 = 800;
        }
        if (this.decorX5 < -150) {
          this.decorX5 = 800;
        }
        // Every 4th frame flips the text cursor, and every 20th frame hides the plain last
        // password character again.
        if (this.animFrame % 4 == 0) {
          this.cursorVisible = !this.cursorVisible;
          repaint();
        }
        if (this.animFrame % 20 == 0) {
          this.showCursor = false;
        }
        // The frame counter resets at 100 and triggers a garbage collection, which keeps the % 4
        // and % 20 cycles aligned since both divide 100.
        if (this.animFrame == 100) {
          this.animFrame = 0;
          System.gc();
        }
        repaint();
        if (this.screenState == 1) {
          repaint();
        }
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
  }

}
