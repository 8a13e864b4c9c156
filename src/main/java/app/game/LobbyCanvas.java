/*
 * Draws and drives a scrollable lobby room: a 4-by-8 grid of tables in a world about 320 by 460
 * pixels, with overlays for a pop-up menu, a friend list and chat, a top-up list, a card-entry
 * form, an on-screen keypad and notices. Key and pointer handlers change the view flags
 * (menuIndex, friendsShown, chatShown, smsShown, topUpShown, keypadShown) and send pipe-separated
 * request strings through the midlet's writer thread, setting state to 1 or 2 to show a loading
 * box. run is a 50 ms loop that polls midlet.checkdata.command, reacts to replies by refreshing
 * seats or switching screens, animates scrolling while state is 4, and sends "C" every 100 ticks.
 * The loop and the event handlers share this object's fields and the midlet's arrays without
 * locking, and setting exiting stops the loop once another screen takes over.
 */
package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import javax.microedition.lcdui.Canvas;

/**
 * Implements Runnable so a caller can run the polling loop on its own thread; the constructor only
 * prepares state and does not start that thread.
 */
public final class LobbyCanvas extends Canvas implements Runnable
{
    /**
     * Shared midlet that holds the table data, friend and message arrays, notice texts and the
     * writer thread; the canvas reads and writes its fields directly.
     */
    private Choibai midlet;
    /**
     * Per-table player counts, indexed by row * 4 + column; paint draws one person sprite per
     * count up to 8 and shows value and bet only when the count is above 0.
     */
    private int[] seatCounts;
    /**
     * Per-table bet shown on occupied tables, copied from checkdata.tableBets.
     */
    private int[] seatBets;
    /**
     * Per-table value shown above occupied tables, copied from checkdata.tableValues.
     */
    private int[] seatValues;
    /**
     * Per-table mark; a value of 1 makes paint draw the played icon on that table.
     */
    private int[] seatMarks;
    /**
     * Selected table index in 0..31; column is selectedSeat % 4 and row is selectedSeat / 4, which
     * drive the highlight box and the scroll target.
     */
    private int selectedSeat;
    /**
     * Loop flag for run; set to true just before handing control to another screen or to login so
     * the polling thread stops.
     */
    private boolean exiting;
    /**
     * State values used here: 0 idle, 1 and 2 waiting for a reply (loading box shown, keyPressed
     * ignored), 4 scroll animation toward the selected seat.
     */
    private int state; // chế độ
    private Image seatImage; // hình bàn
    private Image horizontalWallImage, verticalWallImage, wallImage;
    private Image pillarImage, lampImage, windowImage, treeTopImage, flowerImage, treeImage;
    private Image loadingImage;
    private Image personImage;
    private Image playedImage;
    /**
     * Tick counter advanced once per run iteration and reset to 0 every 100 ticks; its remainders
     * set the loading frame (% 7), the card caret phase (% 8) and the blink toggle (% 10).
     */
    private int frameCounter;
    /**
     * Number of scroll steps taken in the current animation; run ends the animation when it
     * reaches 5.
     */
    private int stepCount; // số bước cuộn
    /**
     * Set false while a request is being sent and back to true in the same block, so every path
     * that checks it sees true again once the block finishes.
     */
    private boolean actionEnabled;
    private int screenHeight, screenWidth;
    private int scrollX, scrollY; // vị trí cuộn
    /**
     * Scroll position captured when an animation starts; each step adds one fifth of the distance
     * from this fixed start, so five steps cover the whole distance.
     */
    private int fromScrollX, fromScrollY; // điểm bắt đầu scroll
    private int menuIndex; // ở điểm khác -1 là đang mở menu
    private boolean joiningRoom; // đang cập nhật danh sách bàn hay không
    private boolean friendsShown; // có hiển thị danh sách bạn hay không
    private boolean chatShown; // có hiển thị chat hay không
    /**
     * Per-conversation cursor and first visible line, 20 slots each, indexed by selectedUser - 1;
     * the conversation count must stay within 20.
     */
    private int[] messageScrolls, messageTops; // cuộn tin nhắn
    private int visibleMessages; // hiển thị số tin nhắn
    /**
     * 0 selects the friend-list tab; a value n above 0 selects the conversation with
     * midlet.userSend[n - 1].
     */
    private int selectedUser; // bạn tin nhắn đang được chọn
    private int firstUser; // bắt đầu hiển thị bạn nhắn tin
    private int visibleUsers;
    private int firstFriend; // bắt đầu hiển thị danh sách bạn
    private int selectedFriend; // bạn đang được chọn
    private int visibleFriends; // hiển thị số bạn
    private Image onlineImage, offlineImage; // online offline
    private String inputText; // nội dung tin nhắn đang được nhập
    /**
     * Caret offset in pixels from the input start, kept equal to the summed TextRenderer widths of
     * the characters in inputText.
     */
    private int inputCaretX; // vị trí caret
    private boolean cursorBlink; // con trỏ có nhấp nháy hay không
    private int bannerX; // vị trí cuộn ngang
    private Image selectedRowImage; // ảnh được chọn
    private Image rowImage;
    private Image backgroundImage;
    private Image tileImage;
    private boolean smsShown; // nạp tiền
    private int firstSms, visibleSms, selectedSms; // index danh sách sms
    private boolean topUpShown; // nhập mã seri
    private String cardCode, cardSerial; // mã nạp và seri
    /**
     * 0 means key input goes to cardCode, 1 to cardSerial; moveUp and moveDown flip it with 1 -
     * activeField.
     */
    private int activeField; // đang nhập mã thẻ hay seri thẻ
    /**
     * Row count used by pointerPressed to hit-test menu rows; drawMenu sets it from its label
     * array so tap rows match drawn rows.
     */
    private int menuSize; // số mục trong menu
    /**
     * pressed and the press point carry a touch from pointerPressed to pointerReleased, which
     * decides between a tap on a seat and a swipe.
     */
    private boolean pressed;
    private int pressX, pressY;
    private boolean keypadShown; // có hiện bàn phím ảo hay không
    /**
     * Twelve keypad entries in row-major order for a 3-by-4 grid, indexed by row * 4 + column;
     * entries 10 and 11 are the OK and DEL keys, which carry no letters.
     */
    private String[] keyLetters = {".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " ", "", ""};
    private String[] keyCaptions = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK", "DEL"};
    /**
     * Shared 20-byte scratch buffer reused for every keypad label, so a label longer than the
     * buffer cannot be encoded into it.
     */
    private byte[] keyBuffer; // bộ đệm vẽ chữ trên phím
    /**
     * Gap in pixels between the bottom keypad row and the screen bottom; drawKeypad and the
     * pointer hit test both subtract it, so they must use the same value.
     */
    private int keypadOffset; // độ nhô lên của bàn phím
    private Image keyboardImage;

    public LobbyCanvas(Choibai midlet)
    {
      // gọi bộ thu gom rác
      Runtime.getRuntime().gc();
      this.midlet = midlet;
      // Clearing the command first means a reply left over from an earlier screen is not acted on
      // by run.
      midlet.checkdata.command = "";
      setFullScreenMode(true);

      // Loads images and also resets scroll, selection, state and seat data, so it must run before
      // the first paint.
      loadImages();
      exiting = false;
      keypadOffset = 45;
      keyBuffer = new byte[20];
      keypadShown = false;
      pressed = false;
      frameCounter = 0;
      actionEnabled = true;
      screenWidth = getWidth();
      screenHeight = getHeight();
      friendsShown = false;
      // Friend rows are 20 px tall between a 60 px top area and 40 px of footer; a 320 px screen
      // gives (320 - 100) / 20 = 11 rows.
      visibleFriends = (screenHeight - 60 - 40) / 20;
      // Message lines are 15 px tall; a 320 px screen gives (320 - 110) / 15 = 14 lines.
      visibleMessages = (screenHeight - 80 - 30) / 15;
      chatShown = false;
      // Conversation tabs are 40 px wide after a 60 px margin, plus one; a 240 px wide screen
      // gives (240 - 60) / 40 + 1 = 5 tabs.
      visibleUsers = (getWidth() - 60) / 40 + 1;
      // Twenty slots, one per conversation, matching the index range selectedUser - 1.
      messageScrolls = new int[20];
      messageTops = new int[20];
      inputText = "";
      smsShown = false;
      bannerX = screenWidth;
      topUpShown = false;
      firstSms = 0;
      cursorBlink = false;
      selectedSms = 0;
      // Six 20 px rows fit inside the top-up dialog's 138 px body.
      visibleSms = 6;
      inputCaretX = 0;
      // Matches the five labels drawMenu builds; drawMenu overwrites it again on every menu paint.
      menuSize = 5;
    }

    // khởi tạo dữ liệu bàn và các hình ảnh
    private void loadImages()
    {
      // A fresh lobby always starts at the world's top-left corner.
      scrollX = 0;
      scrollY = 0;
      // The seat arrays copy the table data once here and again on each SE reply. paint reads 32
      // entries, so tableCount must be at least 32.
      seatCounts = new int[midlet.checkdata.tableCount];
      seatBets = new int[midlet.checkdata.tableCount];
      seatValues = new int[midlet.checkdata.tableCount];
      seatMarks = new int[midlet.checkdata.tableCount];
      for (int i = 0; i < midlet.checkdata.tableCount; i++)
      {
        seatCounts[i] = midlet.checkdata.playerCounts[i];
        seatBets[i] = midlet.checkdata.tableBets[i];
        seatValues[i] = midlet.checkdata.tableValues[i];
        seatMarks[i] = midlet.checkdata.tableMarks[i];
      }
      // Starts with the menu closed, the first table selected and no request pending.
      menuIndex = -1;
      selectedSeat = 0;
      state = 0;
      joiningRoom = false;
      try
      {
        // All images load inside one try block, so an IOException from any createImage ends the
        // block and the images after it keep their previous value.
        selectedRowImage = Image.createImage(getClass().getResourceAsStream("/m1.png"));
        rowImage = Image.createImage(getClass().getResourceAsStream("/m2.png"));
        seatImage = Image.createImage(getClass().getResourceAsStream("/banghe.png"));
        playedImage = Image.createImage(getClass().getResourceAsStream("/played.png"));
        horizontalWallImage = Image.createImage(getClass().getResourceAsStream("/tuongngang.png"));
        pillarImage = Image.createImage(getClass().getResourceAsStream("/cot.png"));
        lampImage = Image.createImage(getClass().getResourceAsStream("/den.png"));
        windowImage = Image.createImage(getClass().getResourceAsStream("/cuaso.png"));
        treeTopImage = Image.createImage(getClass().getResourceAsStream("/cayto.png"));
        treeImage = Image.createImage(getClass().getResourceAsStream("/cay.png"));
        flowerImage = Image.createImage(getClass().getResourceAsStream("/hoa.png"));
        verticalWallImage = Image.createImage(getClass().getResourceAsStream("/tuongdoc.png"));
        wallImage = Image.createImage(getClass().getResourceAsStream("/tuong.png"));
        loadingImage = Image.createImage(getClass().getResourceAsStream("/loading.png"));
        personImage = Image.createImage(getClass().getResourceAsStream("/nguoi.png"));
        onlineImage = Image.createImage(getClass().getResourceAsStream("/online.png"));
        offlineImage = Image.createImage(getClass().getResourceAsStream("/offline.png"));
        backgroundImage = Image.createImage(getClass().getResourceAsStream("/bg1.png"));
        tileImage = Image.createImage(getClass().getResourceAsStream("/bg.png"));
        keyboardImage = Image.createImage(getClass().getResourceAsStream("/keyboard.png"));
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }

    private void drawMenu(Graphics g)
    {
      // Label order is the contract with centerAction, whose switch handles menuIndex 0 to 4 in
      // this same order.
      String[] options = {"Cập nhật", "Tự tìm bàn chơi",
                          "Hộp thư & Bạn bè", "Nạp tiền",
                          "Thoát"};
      // Written here so pointerPressed hit-tests the same number of rows that were drawn.
      menuSize = options.length;
      byte[] tempBuf = new byte[20];

      for (int i = 0; i < menuSize; i++)
      {
        int textColor = 3;
        if (i == menuIndex)
        {
          // Rows stack upward from 20 px above the screen bottom: with five rows and a 320 px
          // screen, row 0 sits at 320 - 20 - 100 = 200 and row 4 at 280.
          g.drawImage(selectedRowImage, 0, screenHeight - 20 - menuSize * 20 + i * 20, Graphics.LEFT | Graphics.TOP);
          textColor = 2;
        }
        else g.drawImage(rowImage, 0, screenHeight - 20 - menuSize * 20 + i * 20, Graphics.LEFT | Graphics.TOP);
        TextRenderer.encode(options[i], tempBuf);
        // Labels are centered at x 52, inside the 110 px wide tap area pointerPressed uses.
        TextRenderer.drawCentered(g, tempBuf, 0, options[i].length(), (byte) 0, textColor, 44 + 8, screenHeight - 20 - menuSize * 20 + i * 20);
      }
    }

    private void drawChat(Graphics g)
    {
      // Draws a dark outer frame, a red inner panel and a light content area starting at y 50
      // where the list or messages go.
      g.setColor(0x710909);
      g.fillRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15, 15);
      g.setColor(0x000000);
      g.drawRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 15, 15);
      g.setColor(0x8A0303);
      g.fillRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15, 15);
      g.setColor(0x8A0303);
      g.drawRoundRect(22, 22, screenWidth - 44, screenHeight - 44, 15, 15);
      g.setColor(0xE1ECA7);
      g.fillRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15, 15);
      g.setColor(0x000000);
      g.drawRoundRect(26, 50, screenWidth - 52, screenHeight - 78, 15, 15);
      byte[] tempBuf = new byte[50];

      // bạn đang nhắn tin
      for (int i = firstUser; i < firstUser + visibleUsers; i++)
      {
        if (i > midlet.sumUserSend)
        {
          break;
        }
        if (selectedUser == i)
        {
          g.setColor(0xFDFBB8);
          g.fillRoundRect(30 + (i - firstUser) * 40, 38, 40, 17, 7, 7);
          g.setColor(0x000000);
          g.drawRoundRect(30 + (i - firstUser) * 40, 38, 40, 17, 7, 7);
          g.setColor(0xFDFBB8);
          // Filling the lower part of the selected tab in the tab colour makes it visually join
          // the content area below.
          g.fillRect(30 + (i - firstUser) * 40 + 1, 46, 38, 10);
        }
        else
        {
          g.setColor(0xBAC446);
          g.fillRoundRect(30 + (i - firstUser) * 40, 38, 40, 17, 7, 7);
          g.setColor(0x000000);
          g.drawRoundRect(30 + (i - firstUser) * 40, 38, 40, 17, 7, 7);
        }
        String name;
        if (i == 0)
        {
          name = "Bạn..";
        }
        else
        {
          name = midlet.userSend[i - 1];
        }
        // Names are cut to five characters so they fit the 40 px tab; tab 0 always shows a fixed
        // label.
        if (name.length() > 5)
        {
          name = name.substring(0, 5);
        }
        byte[] buf = new byte[name.length()];
        TextRenderer.encode(name, buf);
        TextRenderer.drawCentered(g, buf, 0, name.length(), (byte) 0, 7, 30 + (i - firstUser) * 40 + 20, 38);
      }

      // danh sách bạn bè
      if (selectedUser == 0)
      {
        // Friend rows are 20 px apart from y 60, showing the window firstFriend to firstFriend +
        // visibleFriends - 1 and stopping at sumFriends.
        for (int i = firstFriend; i < firstFriend + visibleFriends; i++)
        {
          if (i < midlet.sumFriends)
          {
            if (i == selectedFriend)
            {
              g.setColor(0x8A0303);
              g.fillRect(31, (i - firstFriend) * 20 + 60, screenWidth - 62, 16);
            }
            String name = midlet.listFriends[i];
            byte[] temp2 = new byte[20];
            TextRenderer.encode(name, temp2);
            // An isplayFriend value of 1 shows the online icon and colour 2; any other value shows
            // the offline icon and colour 4.
            if (midlet.isplayFriend[i] == 1)
            {
              TextRenderer.draw(g, temp2, 0, name.length(), (byte) 0, 2, 60, 55 + (i - firstFriend) * 20 + 6);
              g.drawImage(onlineImage, 35, 55 + (i - firstFriend) * 20 + 9, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
              TextRenderer.draw(g, temp2, 0, name.length(), (byte) 0, 4, 60, 55 + (i - firstFriend) * 20 + 6);
              g.drawImage(offlineImage, 35, 55 + (i - firstFriend) * 20 + 9, Graphics.LEFT | Graphics.TOP);
            }
          }
          else
          {
            break;
          }
        }
      }

      // The friend-list tab has no messages, so the message area is skipped.
      if (selectedUser == 0)
      {
        return;
      }

      messageTops[selectedUser - 1] = midlet.sumMessage[selectedUser - 1] - visibleMessages;
      if (messageTops[selectedUser - 1] < 0)
      {
        messageTops[selectedUser - 1] = 0;
      }
      for (int i = messageTops[selectedUser - 1]; i < messageTops[selectedUser - 1] + visibleMessages; i++)
      {
        if (i < midlet.sumMessage[selectedUser - 1])
        {
          String message = midlet.message[selectedUser - 1][i];
          int textColor = 7;
          // tin nhắn bắt đầu bằng '|' là tin do mình gửi
          if (message.charAt(0) == '|')
          {
            textColor = 6;
            message = message.substring(1);
          }
          TextRenderer.encode(message, tempBuf);
          TextRenderer.draw(g, tempBuf, 0, message.length(), (byte) 0, textColor, 35, 55 + (i - messageTops[selectedUser - 1]) * 15);
        }
        else
        {
          break;
        }
      }
    }

    private void drawTopup(Graphics g)
    {
      // A 160 px square dialog centred on the screen, with a tab-shaped header holding the title
      // and a body for up to visibleSms rows.
      g.setColor(0x7F2828);
      g.fillRoundRect(screenWidth / 2 - 80, screenHeight / 2 - 70, 160, 160, 20, 20);
      g.setColor(0x6A1930);
      g.drawRoundRect(screenWidth / 2 - 80, screenHeight / 2 - 70, 160, 160, 20, 20);
      g.setColor(0xAB1B30);
      g.fillRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 52, 154, 138, 20, 20);
      g.setColor(0x723C3C);
      g.drawRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 52, 154, 138, 20, 20);
      g.setColor(0xAB1B30);
      g.fillRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 67, 85, 30, 20, 20);
      g.setColor(0x723C3C);
      g.drawRoundRect(screenWidth / 2 - 77, screenHeight / 2 - 67, 85, 30, 20, 20);
      g.setColor(0xAB1B30);
      g.fillRoundRect(screenWidth / 2 - 76, screenHeight / 2 - 53, 88, 55, 20, 20);
      byte[] buf = new byte[30];
      String title = "NẠP TIỀN";
      TextRenderer.encode(title, buf);
      TextRenderer.draw(g, buf, 0, title.length(), (byte) 0, 3, screenWidth / 2 - 72, screenHeight / 2 - 66);
      // Rows are 20 px apart and show the window firstSms to firstSms + visibleSms - 1, stopping
      // at sumSMSinfo.
      for (int i = firstSms; i < firstSms + visibleSms; i++)
      {
        if (i >= midlet.sumSMSinfo)
        {
          break;
        }
        if (selectedSms == i)
        {
          g.setColor(0x7E2E39);
          g.fillRect(screenWidth / 2 - 76, screenHeight / 2 - 50 + ((i - firstSms) * 20) + 5, 153, 20);
        }
        // Anchor 20 is Graphics.LEFT | Graphics.TOP (4 + 16) written as a number.
        g.drawImage(onlineImage, screenWidth / 2 - 70, screenHeight / 2 - 50 + ((i - firstSms) * 20) + 5 + 3, 20);

        String entry;
        // Kind 0 entries show name, price and amount, e.g. name "X", realSMSmoney 10 and SMSmoney
        // 50 give "X 10K: 50.000 Gold"; every other kind shows the card label with the name.
        if (midlet.SMSkind[i] == 0)
        {
          entry = midlet.SMSname[i] + " " + midlet.realSMSmoney[i] + "K: " + midlet.SMSmoney[i] + ".000 Gold";
        }
        else
        {
          entry = "Thẻ cào " + midlet.SMSname[i];
        }
        TextRenderer.encode(entry, buf);
        TextRenderer.draw(g, buf, 0, entry.length(), (byte) 0, 9, screenWidth / 2 - 55, screenHeight / 2 - 50 + ((i - firstSms) * 20) + 5);
      }
    }

    private void drawKeypad(Graphics g)
    {
      // Three rows of four 60 by 30 keys, 240 px wide in total and centred; on a 320 px screen
      // with offset 45 the rows start at y 185, 215 and 245.
      for (int i = 0; i < 3; i++)
      {
        for (int j = 0; j < 4; j++)
        {
          g.setColor(0x480D11);
          g.fillRoundRect(screenWidth / 2 - 120 + j * 60, screenHeight - keypadOffset - 90 + i * 30, 60, 30, 10, 10);
          g.setColor(0x000000);
          g.drawRoundRect(screenWidth / 2 - 120 + j * 60, screenHeight - keypadOffset - 90 + i * 30, 60, 30, 10, 10);
          // (i << 2) + j equals i * 4 + j and picks the key's entry; letters are centred in the
          // key and the caption 10 px higher.
          TextRenderer.encode(keyLetters[(i << 2) + j], keyBuffer);
          TextRenderer.drawCentered(g, keyBuffer, 0, keyLetters[(i << 2) + j].length(), (byte) 0, 9, screenWidth / 2 - 120 + j * 60 + 30, screenHeight - keypadOffset - 90 + i * 30 + 15);
          TextRenderer.encode(keyCaptions[(i << 2) + j], keyBuffer);
          TextRenderer.drawCentered(g, keyBuffer, 0, keyCaptions[(i << 2) + j].length(), (byte) 0, 2, screenWidth / 2 - 120 + j * 60 + 30, screenHeight - keypadOffset - 90 + i * 30 + 5);
        }
      }
    }

    protected final void paint(Graphics g)
    {

      // Clearing to black first covers any screen area the scrolled world layers leave undrawn.
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);

      // vẽ chiếu
      for (int x = backgroundImage.getWidth(); x < 320; x += tileImage.getWidth())
      {
        for (int y = 0; y < 480; y += tileImage.getHeight())
        {
          g.drawImage(tileImage, x - scrollX, y - scrollY, Graphics.LEFT | Graphics.TOP);
        }
      }

      // The background strip is drawn at the left edge and again right-anchored at x 320, framing
      // the tiled floor on both sides.
      for (int y = 0; y < 480; y += backgroundImage.getHeight())
      {
        g.drawImage(backgroundImage, 0 - scrollX, y - scrollY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(backgroundImage, 320 - scrollX, y - scrollY, Graphics.RIGHT | Graphics.TOP);
      }

      // vẽ tường
      for (int x = 0; x <= 320 / horizontalWallImage.getWidth(); x++)
      {
        g.drawImage(horizontalWallImage, x * horizontalWallImage.getWidth(), 0 - scrollY, Graphics.LEFT | Graphics.TOP);
      }
      for (int y = 0; y <= 460 / verticalWallImage.getHeight(); y++)
      {
        g.drawImage(verticalWallImage, 0 - scrollX, y * verticalWallImage.getHeight() - scrollY, Graphics.LEFT | Graphics.TOP);
        // The mirror-and-rotate transform turns the left wall tile into the right wall,
        // right-anchored at x 320.
        g.drawRegion(verticalWallImage, 0, 0, verticalWallImage.getWidth(), verticalWallImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, 320 - scrollX, y * verticalWallImage.getHeight() - scrollY, Graphics.RIGHT | Graphics.TOP);
      }

      // vẽ nhiều cửa sổ
      g.drawImage(windowImage, 25 - scrollX, 0 - scrollY, Graphics.LEFT | Graphics.TOP);
      g.drawImage(windowImage, 80 - scrollX, 0 - scrollY, Graphics.LEFT | Graphics.TOP);
      g.drawImage(windowImage, 140 - scrollX, 0 - scrollY, Graphics.LEFT | Graphics.TOP);
      g.drawImage(windowImage, 200 - scrollX, 0 - scrollY, Graphics.LEFT | Graphics.TOP);
      g.drawImage(windowImage, 260 - scrollX, 0 - scrollY, Graphics.LEFT | Graphics.TOP);
      g.drawImage(treeTopImage, 22 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(flowerImage, 22 + 16 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeTopImage, 22 + 29 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeTopImage, 72 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(flowerImage, 88 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeTopImage, 101 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeTopImage, 133 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(flowerImage, 149 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeTopImage, 162 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeTopImage, 192 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(flowerImage, 208 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeTopImage, 221 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeTopImage, 252 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(flowerImage, 268 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeTopImage, 281 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);

      // vẽ cột
      g.drawRegion(pillarImage, 0, 0, 58, 85, 0, -20 - scrollX, 40 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRegion(pillarImage, 58, 0, 50, 85, 0, 108 - scrollX, 40 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRegion(pillarImage, 116, 0, 50, 85, 0, 300 - scrollX, 40 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRegion(pillarImage, 174, 0, 50, 85, 0, -25 - scrollX, 448 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRegion(pillarImage, 232, 0, 50, 85, 0, 345 - scrollX, 448 - scrollY, Graphics.RIGHT | Graphics.BOTTOM);
      // The lamp strip holds 14 px wide frames; the first frame is used once and the second twice.
      g.drawRegion(lampImage, 0, 0, 14, 35, 0, 60 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRegion(lampImage, 14, 0, 14, 35, 0, 180 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRegion(lampImage, 14, 0, 14, 35, 0, 240 - scrollX, 32 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      // vẽ tường
      g.drawRegion(wallImage, 0, 0, wallImage.getWidth(), wallImage.getHeight(), Sprite.TRANS_MIRROR, 20 - scrollX, 460 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRegion(wallImage, 0, 0, wallImage.getWidth(), wallImage.getHeight(), Sprite.TRANS_NONE, 20 - scrollX - wallImage.getWidth(), 460 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRegion(wallImage, 0, 0, wallImage.getWidth(), wallImage.getHeight(), Sprite.TRANS_NONE, 150 - scrollX, 460 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      // A 40 px slice starting at x 40 of the wall image is repeated at 230, 270 and 310 to extend
      // the bottom wall.
      g.drawRegion(wallImage, 40, 0, 40, wallImage.getHeight(), Sprite.TRANS_NONE, 230 - scrollX, 460 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRegion(wallImage, 40, 0, 40, wallImage.getHeight(), Sprite.TRANS_NONE, 270 - scrollX, 460 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawRegion(wallImage, 40, 0, 40, wallImage.getHeight(), Sprite.TRANS_NONE, 310 - scrollX, 460 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeImage, 25 - scrollX, 435 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(flowerImage, 38 - scrollX, 435 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeImage, 51 - scrollX, 435 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeImage, 185 - scrollX, 435 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(flowerImage, 198 - scrollX, 435 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(treeImage, 211 - scrollX, 435 - scrollY, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(flowerImage, 224 - scrollX, 435 - scrollY, Graphics.LEFT | Graphics.BOTTOM);

      g.setColor(0xFFFFFF);
      // Table origins are (25 + column * 75, 40 + row * 50); the box starts 2 px left and 4 px up,
      // e.g. seat 6 gives column 2 and row 1, so (173, 86) before scrolling; pointerReleased tests
      // taps with this same rectangle.
      g.drawRect(25 + selectedSeat % 4 * 75 - scrollX - 2, 40 + selectedSeat / 4 * 50 - 4 - scrollY, 50, 36);

      // Four columns by eight rows; (y << 2) + x equals y * 4 + x, the same index as selectedSeat
      // and the seat arrays.
      for (int x = 0; x < 4; x++)
      {
        for (int y = 0; y < 8; y++)
        {
          g.drawImage(seatImage, 25 + x * 75 - scrollX, 40 + y * 50 - scrollY, Graphics.LEFT | Graphics.TOP);

          int xLeft = 25 + x * 75 - scrollX;
          int yTop = 30 + y * 50 - scrollY;
          int personCount = seatCounts[(y << 2) + x];

          // People are placed relative to a point 4 px left of the table and 10 px above it.
          int xx = xLeft - 4;
          int yy = yTop;
          for (int i = 0; i < personCount; i++)
          {
            // Slots 0 to 3 fill the four corners 40 px apart and 22 px down using the four
            // quarter-width frames of personImage; slots 4 to 7 reuse those frames 10 px further
            // out, and counts above 8 add nothing.
            switch (i)
            {
              case 0:
                g.drawRegion(personImage, 0 * personImage.getWidth() / 4, 0, personImage.getWidth() / 4, personImage.getHeight(), Sprite.TRANS_NONE, xx, yy, Graphics.LEFT | Graphics.TOP);
                break;
              case 1:
                g.drawRegion(personImage, 1 * personImage.getWidth() / 4, 0, personImage.getWidth() / 4, personImage.getHeight(), Sprite.TRANS_NONE, xx + 40, yy, Graphics.LEFT | Graphics.TOP);
                break;
              case 2:
                g.drawRegion(personImage, 2 * personImage.getWidth() / 4, 0, personImage.getWidth() / 4, personImage.getHeight(), Sprite.TRANS_NONE, xx, yy + 22, Graphics.LEFT | Graphics.TOP);
                break;
              case 3:
                g.drawRegion(personImage, 3 * personImage.getWidth() / 4, 0, personImage.getWidth() / 4, personImage.getHeight(), Sprite.TRANS_NONE, xx + 40, yy + 22, Graphics.LEFT | Graphics.TOP);
                break;
              case 4:
                g.drawRegion(personImage, 0 * personImage.getWidth() / 4, 0, personImage.getWidth() / 4, personImage.getHeight(), Sprite.TRANS_NONE, xx - 10, yy, Graphics.LEFT | Graphics.TOP);
                break;
              case 5:
                g.drawRegion(personImage, 1 * personImage.getWidth() / 4, 0, personImage.getWidth() / 4, personImage.getHeight(), Sprite.TRANS_NONE, xx + 40 + 10, yy, Graphics.LEFT | Graphics.TOP);
                break;
              case 6:
                g.drawRegion(personImage, 2 * personImage.getWidth() / 4, 0, personImage.getWidth() / 4, personImage.getHeight(), Sprite.TRANS_NONE, xx - 10, yy + 22, Graphics.LEFT | Graphics.TOP);
                break;
              case 7:
                g.drawRegion(personImage, 3 * personImage.getWidth() / 4, 0, personImage.getWidth() / 4, personImage.getHeight(), Sprite.TRANS_NONE, xx + 40 + 10, yy + 22, Graphics.LEFT | Graphics.TOP);
                break;
            }
          }

          if (seatMarks[(y << 2) + x] == 1)
          {
            g.setColor(0x01FF00);
            g.drawImage(playedImage, 15 + x * 75 + 8 - scrollX + 15, 36 + y * 50 + 4 - scrollY + 15, Graphics.LEFT | Graphics.TOP);
          }
          // Labels are 1-based, so table index 0 shows "1".
          String text = "" + (y * 4 + x + 1);
          byte[] buf = new byte[10];
          TextRenderer.encode(text, buf);
          TextRenderer.drawCentered(g, buf, 0, text.length(), (byte) 0, 9, 25 + x * 75 - scrollX + 30, 40 + y * 50 + 15 - scrollY);

          // Value and bet are drawn only for occupied tables, value above the table and bet at its
          // left.
          if (seatCounts[(y << 2) + x] > 0)
          {
            text = "" + seatValues[(y << 2) + x];
            TextRenderer.encode(text, buf);
            TextRenderer.drawCentered(g, buf, 0, text.length(), (byte) 0, 2, 22 + x * 75 - scrollX + 26, 40 + y * 50 - scrollY);
            text = "" + seatBets[(y << 2) + x];
            TextRenderer.encode(text, buf);
            TextRenderer.drawCentered(g, buf, 0, text.length(), (byte) 0, 3, 25 + x * 75 - scrollX + 10, 40 + y * 50 + 15 - scrollY);
          }
        }
      }

      // Overlays are drawn in a fixed order, so later ones cover earlier ones: menu, chat panel,
      // input bar, top-up list, card form, soft-key labels, unread count, keypad, loading box,
      // keyboard icon, notice, banner.
      if (menuIndex >= 0)
      {
        drawMenu(g);
      }

      if (friendsShown)
      {
        drawChat(g);
      }

      // The input bar shows inputText with a caret at 32 + inputCaretX, drawn only on ticks when
      // run has set cursorBlink.
      if (chatShown)
      {
        g.setColor(0x8A0303);
        g.fillRoundRect(30, screenHeight - 50, screenWidth - 60, 15, 7, 7);
        g.setColor(0x07108D);
        g.drawRoundRect(30, screenHeight - 50, screenWidth - 60, 15, 7, 7);
        byte[] buf = new byte[inputText.length()];
        TextRenderer.encode(inputText, buf);
        TextRenderer.draw(g, buf, 0, inputText.length(), (byte) 0, 10, 32, screenHeight - 50);
        g.setColor(0xFFFF00);
        if (cursorBlink)
        {
          g.drawLine(32 + inputCaretX, screenHeight - 50 + 2, 32 + inputCaretX, screenHeight - 50 + 2 + 1 + 10);
        }
      }

      if (smsShown)
      {
        drawTopup(g);
      }

      // The form title depends on SMSkind 1, 2 or 3; any other kind leaves both titles empty.
      if (topUpShown)
      {
        byte[] buf = new byte[30];
        g.setColor(0x790701);
        g.fillRoundRect(10, screenHeight - 130, screenWidth - 20, 90, 10, 10);
        g.setColor(0xFDCE40);
        g.drawRoundRect(10, screenHeight - 130, screenWidth - 20, 90, 10, 10);
        String title = "";
        if (midlet.SMSkind[selectedSms] == 1)
          title = "Nhập số thẻ cào MOBI";
        if (midlet.SMSkind[selectedSms] == 2)
          title = "Nhập số thẻ cào VINA";
        if (midlet.SMSkind[selectedSms] == 3)
          title = "Nhập số thẻ cào Viettel";

        TextRenderer.encode(title, buf);
        TextRenderer.drawCentered(g, buf, 0, title.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 123);
        g.setColor(0xFFFFFF);
        g.fillRoundRect(15, screenHeight - 103, screenWidth - 30, 17, 5, 5);
        g.setColor(0x000000);
        g.drawRoundRect(15, screenHeight - 103, screenWidth - 30, 17, 5, 5);
        TextRenderer.encode(cardCode, buf);
        TextRenderer.drawCentered(g, buf, 0, cardCode.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 102);
        if (midlet.SMSkind[selectedSms] == 1)
          title = "Nhập số seri (không bắt buộc)";
        if (midlet.SMSkind[selectedSms] == 2)
          title = "Nhập số seri (không bắt buộc)";
        if (midlet.SMSkind[selectedSms] == 3)
          title = "Nhập số seri (bắt buộc)";
        TextRenderer.encode(title, buf);
        TextRenderer.drawCentered(g, buf, 0, title.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 83);
        g.setColor(0xFFFFFF);
        g.fillRoundRect(15, screenHeight - 63, screenWidth - 30, 17, 5, 5);
        g.setColor(0x000000);
        g.drawRoundRect(15, screenHeight - 63, screenWidth - 30, 17, 5, 5);
        TextRenderer.encode(cardSerial, buf);
        TextRenderer.drawCentered(g, buf, 0, cardSerial.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 62);
        // The caret shows during ticks 4 to 7 of each 8-tick cycle; its x is 3 px per character
        // right of centre, e.g. 6 characters put it 18 px right of centre, the end of centred text
        // about 6 px per character wide.
        if ((frameCounter % 8) >= 4)
        {
          if (activeField == 0)
            g.drawLine(screenWidth / 2 + (cardCode.length() * 3), screenHeight - 100, screenWidth / 2 + (cardCode.length() * 3), screenHeight - 100 + 12);
          else
            g.drawLine(screenWidth / 2 + (cardSerial.length() * 3), screenHeight - 60, screenWidth / 2 + (cardSerial.length() * 3), screenHeight - 60 + 12);
        }
      }

      // Soft-key labels are chosen in priority order: card form, top-up list, friend-list tab,
      // chat, then the lobby default; the menu labels are drawn before these and can overlap them.
      byte[] buf = new byte[20];
      if (menuIndex >= 0)
      {
        String text = "Đóng";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, screenWidth - 35, screenHeight - 20);
        text = "Menu";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, 5, screenHeight - 20);
      }

      if (topUpShown)
      {
        String text = "Xóa";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, screenWidth - 25, screenHeight - 20);
        text = "Gửi";
        TextRenderer.encode(text, buf);
        TextRenderer.drawCentered(g, buf, 0, text.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
        text = "Bỏ qua";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, 5, screenHeight - 20);
      }
      else if (smsShown)
      {
        String text = "Đóng";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, screenWidth - 25, screenHeight - 20);
        text = "Nạp tiền";
        TextRenderer.encode(text, buf);
        TextRenderer.drawCentered(g, buf, 0, text.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
      }
      else if (friendsShown && selectedUser == 0)
      {
        String text = "Đóng";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, screenWidth - 35, screenHeight - 20);
        text = "Gửi";
        TextRenderer.encode(text, buf);
        TextRenderer.drawCentered(g, buf, 0, text.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
        text = "Xóa";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, 5, screenHeight - 20);
      }
      else if (chatShown)
      {
        String text = "Xóa";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, screenWidth - 25, screenHeight - 20);
        text = "Gửi";
        TextRenderer.encode(text, buf);
        TextRenderer.drawCentered(g, buf, 0, text.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
        text = "Đóng";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, 5, screenHeight - 20);
      }
      else
      {
        String text = "Thoát";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, screenWidth - 35, screenHeight - 20);
        text = "Vào bàn";
        TextRenderer.encode(text, buf);
        TextRenderer.drawCentered(g, buf, 0, text.length(), (byte) 0, 9, screenWidth / 2, screenHeight - 20);
        text = "Menu";
        TextRenderer.encode(text, buf);
        TextRenderer.draw(g, buf, 0, text.length(), (byte) 0, 9, 5, screenHeight - 20);
      }

      // số tin nhắn chưa đọc
      if (midlet.totalMessage > 0)
      {
        g.drawImage(midlet.messageImage, getWidth() - 20, 20, Graphics.RIGHT | Graphics.TOP);
        String textd = "(" + midlet.totalMessage + ")";
        byte[] bufd = new byte[textd.length()];
        TextRenderer.encode(textd, bufd);
        TextRenderer.draw(g, bufd, 0, textd.length(), (byte) 0, 8, getWidth() - 20 + 2, 20);
      }

      if (keypadShown && chatShown)
      {
        drawKeypad(g);
      }

      // While state is 1 or 2 a box shows midlet.textLoading and cycles through the seven frames
      // of loadingImage using frameCounter % 7.
      if ((state == 1) || (state == 2))
      {
        g.setColor(0x790701);
        g.fillRoundRect(screenWidth / 2 - 80, screenHeight - 50, 160, 45, 10, 10);
        g.setColor(0xFDCE40);
        g.drawRoundRect(screenWidth / 2 - 80, screenHeight - 50, 160, 45, 10, 10);
        String textd = midlet.textLoading;
        byte[] bufd = new byte[textd.length()];
        TextRenderer.encode(textd, bufd);
        TextRenderer.drawCentered(g, bufd, 0, bufd.length, (byte) 0, 2, screenWidth / 2, screenHeight - 25);
        g.drawRegion(loadingImage, (frameCounter % 7) * loadingImage.getWidth() / 7, 0, loadingImage.getWidth() / 7, loadingImage.getHeight(), Sprite.TRANS_NONE, getWidth() / 2 - 8, getHeight() - 40, Graphics.LEFT | Graphics.TOP);
      }

      //Bàn phím ảo
      if (hasPointerEvents())
      {
        g.drawImage(keyboardImage, 5, 20, Graphics.LEFT | Graphics.TOP);
      }

      // Setting state to 0 for the connection-error notice lets keyPressed pass the OK key
      // through, since it ignores keys in states 1 and 2, so centerAction can start the login.
      if (midlet.notice.length() > 0)
      {
        if (midlet.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0)
        {
          state = 0;
        }
        g.setColor(0x790701);
        g.fillRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
        g.setColor(0xF4B65D);
        g.drawRoundRect(5, screenHeight - 40 - 2, screenWidth - 10, 40, 10, 10);
        String text = midlet.notice;
        byte[] noticeBuf = new byte[midlet.notice.length()];
        TextRenderer.encode(text, noticeBuf);
        TextRenderer.drawCentered(g, noticeBuf, 0, text.length(), (byte) 0, 2, screenWidth / 2, screenHeight - 35 - 2);

        g.setColor(0xFFFFFF);
        g.fillRect(8, screenHeight - 18, screenWidth - 15, 13);
        String foot = "OK";
        byte[] temp = new byte[foot.length()];
        TextRenderer.encode(foot, temp);
        TextRenderer.drawCentered(g, temp, 0, foot.length(), (byte) 0, 10, screenWidth / 2, screenHeight - 19 - 2);
      }

      // The game notice scrolls until it has passed three times; after that the top right shows
      // midlet.sumKB instead.
      if (midlet.gameNoticeCount < 3)
      {
        byte[] temp = new byte[midlet.gameNotice.length()];
        TextRenderer.encode(midlet.gameNotice, temp);
        TextRenderer.draw(g, temp, 0, temp.length, (byte) 0, 9, midlet.gameNoticePos, 5);
      }
      else
      {
        String text = "" + midlet.sumKB + " KB";
        byte[] temp = new byte[text.length()];
        TextRenderer.encode(text, temp);
        TextRenderer.draw(g, temp, 0, text.length(), (byte) 0, 9, screenWidth - 30, 5);
      }
    } // paint

    /**
     * All outgoing requests pass through the midlet's writer thread as plain strings.
     */
    private void sendRequest(String text)
    {
      midlet.writerThread.send(text);
    }

    private void moveUp()
    {
      if (topUpShown)
      {
        // Up and down both swap between the code and serial fields.
        activeField = 1 - activeField;
        repaint();
        return;
      }
      else if (smsShown)
      {
        // Adding sumSMSinfo before subtracting 1 keeps the result non-negative, so with 4 entries
        // moving up from 0 gives 3.
        selectedSms = (selectedSms + midlet.sumSMSinfo - 1) % midlet.sumSMSinfo;

        // Keeps the selection inside the visible window by moving its start toward the selected
        // row.
        if (selectedSms >= firstSms + visibleSms)
          firstSms++;
        else if (selectedSms < firstSms)
          firstSms = selectedSms;

        repaint();
        return;
      }
      else if (friendsShown)
      {
        if (selectedUser == 0)
        {
          if (selectedFriend > 0)
          {
            selectedFriend--;
            if (selectedFriend < firstFriend)
            {
              firstFriend = selectedFriend;
            }
          }
        }
        else
        {
          // Moves the message cursor up and pulls the top line along when the cursor leaves the
          // window.
          if (messageScrolls[selectedUser - 1] > 0)
          {
            messageScrolls[selectedUser - 1]--;
            if (messageScrolls[selectedUser - 1] < messageTops[selectedUser - 1])
            {
              messageTops[selectedUser - 1] = messageScrolls[selectedUser - 1];
            }
          }
        }
        repaint();
        return;
      }
      if (menuIndex >= 0)
      {
        // Adding 4 modulo 5 steps back one of the five items and wraps 0 to 4.
        menuIndex = (menuIndex + 4) % 5;
        repaint();
        return;
      }
      // Moves up one row of four; the top row wraps to the same column in the bottom row, e.g.
      // seat 2 goes to 30.
      if (selectedSeat > 3)
      {
        selectedSeat -= 4;
      }
      else
      {
        selectedSeat += 28;
      }
      // Starts a five-step scroll: the start point is captured and state 4 lets run move the view
      // toward the new seat.
      fromScrollX = scrollX;
      fromScrollY = scrollY;
      stepCount = 0;
      state = 4;
      repaint();
    }

    private void moveDown()
    {
      if (topUpShown)
      {
        activeField = 1 - activeField;
        repaint();
        return;
      }
      else if (smsShown)
      {
        // Wraps forward, so with 4 entries moving down from 3 gives 0.
        selectedSms = (selectedSms + 1) % midlet.sumSMSinfo;

        if (selectedSms >= firstSms + visibleSms)
          firstSms++;
        else if (selectedSms < firstSms)
          firstSms = selectedSms;

        repaint();
        return;
      }
      else if (friendsShown)
      {
        if (selectedUser == 0)
        {
          // The friend list stops at the last friend instead of wrapping.
          if (selectedFriend < midlet.sumFriends - 1)
          {
            selectedFriend++;
            if (selectedFriend >= firstFriend + visibleFriends)
            {
              firstFriend++;
            }
          }
        }
        else
        {
          // The message cursor stops at the last message, index sumMessage - 1.
          if (messageScrolls[selectedUser - 1] < midlet.sumMessage[selectedUser - 1] - 1)
          {
            messageScrolls[selectedUser - 1]++;
            if (messageScrolls[selectedUser - 1] >= messageTops[selectedUser - 1] + visibleMessages)
            {
              messageTops[selectedUser - 1]++;
            }
          }
        }
        repaint();
        return;
      }

      if (menuIndex >= 0)
      {
        menuIndex = (menuIndex + 1) % 5;
        repaint();
        return;
      }
      // Moves down one row with wrap over 32 seats, e.g. seat 29 gives (29 + 4) % 32 = 1.
      selectedSeat = (selectedSeat + 4) % 32;
      fromScrollX = scrollX;
      fromScrollY = scrollY;
      stepCount = 0;
      state = 4;
      repaint();
    }

    private void moveLeft()
    {
      if (smsShown)
      {
        return;
      }
      if (menuIndex >= 0)
      {
        // Uses modulo 4, so the index cycles within 0..3; from 4 it gives 3.
        menuIndex = (menuIndex + 3) % 4;
        repaint();
        return;
      }
      if (friendsShown)
      {
        // Left moves to the previous tab, and chatShown follows whether a conversation tab rather
        // than the friend list is selected.
        if (selectedUser > 0)
        {
          selectedUser--;
        }
        if (selectedUser < firstUser)
        {
          firstUser = selectedUser;
        }
        if (selectedUser > 0)
        {
          chatShown = true;
        }
        else
        {
          chatShown = false;
        }
        repaint();
        return;
      }
      // Moves one seat back across row ends, so seat 4 goes to 3 and seat 0 wraps to 31.
      if (selectedSeat == 0)
      {
        selectedSeat = 31;
      }
      else
      {
        selectedSeat--;
      }
      fromScrollX = scrollX;
      fromScrollY = scrollY;
      state = 4;
      stepCount = 0;
      repaint();
    }

    private void moveRight()
    {
      if (smsShown)
      {
        return;
      }
      if (menuIndex >= 0)
      {
        // Uses modulo 4, so the index cycles within 0..3; from 3 it gives 0.
        menuIndex = (menuIndex + 1) % 4;
        repaint();
        return;
      }
      if (friendsShown)
      {
        // Right stops at the last conversation tab; when the tab leaves the window, firstUser
        // jumps so it becomes the first visible tab.
        if (selectedUser < midlet.sumUserSend)
        {
          selectedUser++;
        }
        if (selectedUser >= firstUser + visibleUsers)
        {
          firstUser = selectedUser;
        }
        if (selectedUser > 0)
        {
          chatShown = true;
        }
        else
        {
          chatShown = false;
        }
        repaint();
        return;
      }
      // Moves one seat forward across row ends, with 31 wrapping to 0.
      if (selectedSeat == 31)
      {
        selectedSeat = 0;
      }
      else
      {
        selectedSeat++;
      }
      fromScrollX = scrollX;
      fromScrollY = scrollY;
      state = 4;
      stepCount = 0;
      repaint();
    }

    private void leftSoftKey()
    {
      if (smsShown)
      {
        return;
      }
      if (topUpShown)
      {
        // Closing the card form also clears the chat input and caret.
        topUpShown = false;
        inputText = "";
        inputCaretX = 0;

        repaint();
        return;
      }
      // On the friend-list tab the left key sends a DF request with the selected friend's name and
      // waits in state 1.
      if (friendsShown && (selectedUser == 0))
      {
        sendRequest("DF|" + midlet.listFriends[selectedFriend]);
        midlet.textLoading = "Xin chờ..";
        state = 1;
        repaint();
      }
      else if (chatShown) // xóa cuộc trò chuyện đang chọn
      {
        inputText = "";
        inputCaretX = 0;
        // Removes the selected conversation by shifting later ones down one slot, copying their
        // message counts and sumMessage entries of text, e.g. deleting tab 2 of 3 moves
        // conversation 2 into slot 1.
        for (int i = selectedUser - 1; i < midlet.sumUserSend - 1; i++)
        {
          midlet.userSend[i] = midlet.userSend[i + 1];
          midlet.sumMessage[i] = midlet.sumMessage[i + 1];
          System.arraycopy(midlet.message[i + 1], 0, midlet.message[i], 0, midlet.sumMessage[i]);
        }
        midlet.sumMessage[midlet.sumUserSend - 1] = 0;
        midlet.sumUserSend--;
        // Keeps the selection on an existing tab; reaching tab 0 returns to the friend list and
        // hides the input.
        if (selectedUser > midlet.sumUserSend)
        {
          selectedUser = midlet.sumUserSend;
        }
        if (selectedUser == 0)
        {
          chatShown = false;
        }
        repaint();
      }
      else // Khi vào được sảnh
      {
        // In the plain lobby the left key toggles the menu, opening it on item 0.
        if (menuIndex < 0)
        {
          menuIndex = 0;
        }
        else
        {
          menuIndex = -1;
        }
        repaint();
      }
    }

    private void rightSoftKey()
    {
      if (topUpShown)
      {
        // Deletes the last character of the field being edited; an empty field is left as it is.
        if (activeField == 0)
        {
          if (cardCode.length() > 0)
          {
            byte[] buf = new byte[("" + cardCode.charAt(cardCode.length() - 1)).length()];
            TextRenderer.encode("" + cardCode.charAt(cardCode.length() - 1), buf);
            cardCode = cardCode.substring(0, cardCode.length() - 1);
          }
        }
        else
        {
          if (cardSerial.length() > 0)
          {
            byte[] buf = new byte[("" + cardSerial.charAt(cardSerial.length() - 1)).length()];
            TextRenderer.encode("" + cardSerial.charAt(cardSerial.length() - 1), buf);
            cardSerial = cardSerial.substring(0, cardSerial.length() - 1);
          }
        }
        repaint();
        return;
      }
      if (smsShown)
      {
        smsShown = false;
        repaint();
        return;
      }
      if (topUpShown)
      {
        if (inputText.length() > 0)
        {
          byte[] buf = new byte[("" + inputText.charAt(inputText.length() - 1)).length()];
          TextRenderer.encode("" + inputText.charAt(inputText.length() - 1), buf);
          inputCaretX -= TextRenderer.charsWidth(buf, 0, 1, (byte) 0);
          inputText = inputText.substring(0, inputText.length() - 1);
        }
        repaint();
        return;
      }
      // Backspace in chat subtracts the width of the removed character so inputCaretX stays equal
      // to the drawn width of inputText.
      if (chatShown)
      {
        if (inputText.length() == 0)
        {
          return;
        }
        if (inputText.length() > 0)
        {
          byte[] buf = new byte[("" + inputText.charAt(inputText.length() - 1)).length()];
          TextRenderer.encode("" + inputText.charAt(inputText.length() - 1), buf);
          inputCaretX -= TextRenderer.charsWidth(buf, 0, 1, (byte) 0);
          inputText = inputText.substring(0, inputText.length() - 1);
        }
        repaint();
        return;
      }
      // Closing the friend list clears the unread total and all stored conversations.
      if (friendsShown && (selectedUser == 0))
      {
        friendsShown = false;
        midlet.totalMessage = 0;
        for (int i = 0; i < midlet.sumUserSend; i++)
        {
          midlet.sumMessage[i] = 0;
        }
        midlet.sumUserSend = 0;
        repaint();
        return;
      }
      if (menuIndex >= 0)
      {
        menuIndex = -1;
        repaint();
        return;
      }
      // In the idle lobby the right key sends RSE and waits in state 2.
      if (state == 0)
      {
        if (actionEnabled)
        {
          actionEnabled = false;
          sendRequest("RSE|");
          midlet.textLoading = "Lấy thông tin phòng chờ..";
          state = 2;
          actionEnabled = true;
        }
      }
    }

    private void centerAction()
    {
      // Any centre action hides the on-screen keypad first.
      keypadShown = false;

      // A notice acts as a modal box: the centre key only dismisses it, after the connection-error
      // text stops the loop and calls Login, or the low-balance text requests top-up info, which
      // run shows on INFOSMS.
      if (midlet.notice.length() > 0)
      {
        if (midlet.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0)
        {
          exiting = true;
          midlet.notice = "";
          midlet.Login();
          return;
        }
        else if (midlet.notice.compareTo("Tài khoản của bạn sắp hết, hãy nạp tiền") == 0)
        {
          midlet.textLoading = "Lấy thông tin nạp tiền..";
          sendRequest("RQSMS|");
          state = 1;
        }
        midlet.notice = "";
        repaint();
        return;
      }
      
      //Click vào select nạp tiền
      if (topUpShown)
      {
        // Sends the kind, code and serial joined by '|' and closes the form; state stays as it
        // was, so no loading box is shown.
        sendRequest("SMSCODE|" + midlet.SMSkind[selectedSms] + "|" + cardCode + "|" + cardSerial);
        midlet.textLoading = "Xin chờ..";
        topUpShown = false;
        inputText = "";
        inputCaretX = 0;
        repaint();
        return;
      }
      if (smsShown)
      {
        // Kind 0 builds the message text and port from the midlet and passes them to DiemSEG;
        // kinds 1 to 3 open the card form with both fields empty.
        if (midlet.SMSkind[selectedSms] == 0)
        {
          String val = "YOCI_IN " + midlet.username + " " + midlet.slaveID;
          String port = "" + midlet.SMSmaster[selectedSms];

          new DiemSEG(port, val);
        }
        if ((midlet.SMSkind[selectedSms] == 1) || (midlet.SMSkind[selectedSms] == 2) || (midlet.SMSkind[selectedSms] == 3))
        {
          smsShown = false;
          topUpShown = true;
          activeField = 0;
          cardCode = "";
          cardSerial = "";
        }
        repaint();
        return;
      }

      // Khi đang gửi tin nhắn
      if (friendsShown)
      {
        // A sent message is stored locally with the '|' marker before the request goes out; the
        // conversation named "admin" sends nothing.
        if (chatShown && (selectedUser > 0))
        {
          if (midlet.userSend[selectedUser - 1].compareTo("admin") != 0)
          {
            if (inputText.length() > 0)
            {
              midlet.message[selectedUser - 1][midlet.sumMessage[selectedUser - 1]] = "|" + inputText;
              midlet.sumMessage[selectedUser - 1]++;
              sendRequest("SMS|" + midlet.userSend[selectedUser - 1] + "|" + inputText);
            }
          }
        }
        // Opening chat from the friend list reuses the friend's conversation if one exists, else
        // appends a new one; the tab index is always the conversation index plus 1.
        if (selectedUser == 0)
        {
          if (midlet.sumFriends == 0)
          {
            return;
          }
          boolean exits = false;
          for (int j = 0; j < midlet.sumUserSend; j++)
          {
            if (midlet.listFriends[selectedFriend].compareTo(midlet.userSend[j]) == 0)
            {
              exits = true;
              selectedUser = j + 1;
              break;
            }
          }
          if (!exits)
          {
            midlet.userSend[midlet.sumUserSend] = midlet.listFriends[selectedFriend];
            midlet.sumUserSend++;
            selectedUser = midlet.sumUserSend;
            messageScrolls[selectedUser - 1] = 0;
          }
          chatShown = true;
        }
        inputText = "";
        inputCaretX = 0;
        repaint();
        return;
      }

      if (menuIndex >= 0)
      {
        // Each case matches the label at the same index in drawMenu.
        switch (menuIndex)
        {
          case 0: // cập nhật
            if (actionEnabled)
            {
              actionEnabled = false;
              sendRequest("UDRO|");
              midlet.textLoading = "Lấy thông tin bàn chơi..";
              // joiningRoom makes run treat the next SE reply as this refresh and scroll to seat 0
              // instead of showing the full-table notice.
              joiningRoom = true;
              state = 1;
              actionEnabled = true;
            }
            break;

          case 1: // tự tìm bàn
            if (actionEnabled)
            {
              actionEnabled = false;
              sendRequest("AF|");
              actionEnabled = true;
            }
            break;

          case 2: // Xem tin nhắn
            menuIndex = -1;
            midlet.totalMessage = 0;
            sendRequest("LF|");
            midlet.textLoading = "Xin chờ..";
            state = 1;
            repaint();
            break;

          case 3: //nạp tiền
            menuIndex = -1;
            state = 1;
            midlet.textLoading = "Lấy thông tin nạp tiền..";
            sendRequest("RQSMS|");
            repaint();
            // Returns directly; every other case falls through to the shared menu close below.
            return;

          case 4: // thoát
            {
              sendRequest("RSE|");
              midlet.textLoading = "Lấy thông tin phòng chờ..";
              state = 2;
              break;
            }
        }
        menuIndex = -1;
        repaint();
        return;
      }
      
      
      if (midlet.notice.length() > 0)
      {
        if (midlet.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0)
        {
          exiting = true;
          midlet.client.close();
          midlet.checkdata.reset();
          midlet.Login();
        }
        midlet.notice = "";
        repaint();
        return;
      }
      
      // Joining sends RO with the 0-based seat index and records it in midlet.room; run switches
      // screens when the RO reply arrives.
      if (actionEnabled)
        if (state == 0)
        {
          actionEnabled = false;
          sendRequest("RO|" + selectedSeat);
          midlet.room = selectedSeat;
          midlet.textLoading = "Đang vào bàn..";
          state = 1;
          actionEnabled = true;
          repaint();
        }

    }

    /**
     * Maps key codes 48 to 57, the MIDP KEY_NUM0 to KEY_NUM9 values, to one digit; any other code
     * gives an empty string, so nothing is appended.
     */
    private static String digitText(int key)
    {
      String result = "";
      switch (key)
      {
        case 48:
          result += "0";
          break;
        case 49:
          result += "1";
          break;
        case 50:
          result += "2";
          break;
        case 51:
          result += "3";
          break;
        case 52:
          result += "4";
          break;
        case 53:
          result += "5";
          break;
        case 54:
          result += "6";
          break;
        case 55:
          result += "7";
          break;
        case 56:
          result += "8";
          break;
        case 57:
          result += "9";
          break;
      }
      return result;
    }

    /**
     * Passes the key to the shared text box and keeps the result only when it is a digit; letters
     * and other characters give an empty string.
     */
    private String keyText(int key)
    {
      String result = "";
      Choibai.textBox.handleKey(key);
      switch (Choibai.textBox.currentChar)
      {
        case '0':
          result += "0";
          break;
        case '1':
          result += "1";
          break;
        case '2':
          result += "2";
          break;
        case '3':
          result += "3";
          break;
        case '4':
          result += "4";
          break;
        case '5':
          result += "5";
          break;
        case '6':
          result += "6";
          break;
        case '7':
          result += "7";
          break;
        case '8':
          result += "8";
          break;
        case '9':
          result += "9";
          break;
      }
      return result;
    }

    /**
     * Uses strict bounds, so only the interior counts: x0 0 and width 50 accept x from 1 to 48.
     */
    private static boolean containsPoint(int x, int y, int x0, int y0, int width, int height)
    {
      return (x > x0) && (x < x0 + width - 1) && (y > y0) && (y < y0 + height - 1);
    }

    protected final void pointerPressed(int x, int y)
    {
      super.pointerPressed(x, y);
      
      // Menu rows use the same geometry as drawMenu over a 110 px width; a tap selects the row and
      // runs its action at once.
      if (menuIndex >= 0)
      {
        for (int i = 0; i < menuSize; i++)
        {
          if (containsPoint(x, y, 0, screenHeight - 20 - menuSize * 20 + i * 20, 110, 20))
          {
            menuIndex = i;
            centerAction();
            return;
          }
        }
      }
      
      // Keys 0 to 8 send codes 49 to 57 (digits 1 to 9), key 9 sends 48 (digit 0), key 10 closes
      // the keypad and key 11 acts as backspace through rightSoftKey.
      if (keypadShown)
        for (int i = 0; i < 3; i++)
        {
          for (int j = 0; j < 4; j++)
          {
            if (containsPoint(x, y, screenWidth / 2 - 120 + j * 60, screenHeight - keypadOffset - 90 + i * 30, 60, 30))
            {
              int loopCount = i * 4 + j;
              switch (loopCount)
              {
                case 0: keyPressed(49); break;
                case 1: keyPressed(50); break;
                case 2: keyPressed(51); break;
                case 3: keyPressed(52); break;
                case 4: keyPressed(53); break;
                case 5: keyPressed(54); break;
                case 6: keyPressed(55); break;
                case 7: keyPressed(56); break;
                case 8: keyPressed(57); break;
                case 9: keyPressed(48); break;
                case 10: keypadShown = false; break;
                case 11: rightSoftKey(); break;
              }
              repaint();
              return;
            }
          }
        }
      
      // Tapping the keyboard icon area toggles the on-screen keypad.
      if (containsPoint(x, y, 5, 20, keyboardImage.getWidth(), keyboardImage.getHeight()))
      {
        keypadShown = !keypadShown;
        repaint();
        return;
      }
      
      // The bottom 20 px hold three 50 px tap zones: left soft key, right soft key and a centred
      // action key.
      if (containsPoint(x, y, 0, screenHeight - 20, 50, 20))
      {
        leftSoftKey();
        return;
      }

      if (containsPoint(x, y, screenWidth - 50, screenHeight - 20, 50, 20))
      {
        rightSoftKey();
        return;
      }

      if (containsPoint(x, y, screenWidth / 2 - 25, screenHeight - 20, 50, 20))
      {
        centerAction();
        return;
      }

      // Any other tap is recorded and resolved on release as either a seat tap or a swipe.
      pressed = true;
      pressX = x;
      pressY = y;
    }

    protected final void pointerReleased(int x, int y)
    {
      super.pointerReleased(x, y);
      
      if (pressed)
      {
        pressed = false;
        // Movement under 10 px on both axes counts as a tap; it is tested against each seat's
        // highlight rectangle, and a hit selects the seat and runs centerAction.
        if ((Math.abs(pressX - x) < 10) && (Math.abs(pressY - y) < 10))
        {
          for (int i = 0; i < 32; i++)
          {
            if (containsPoint(x, y, 25 + i % 4 * 75 - scrollX - 2, 40 + i / 4 * 50 - 4 - scrollY, 50, 36))
            {
              selectedSeat = i;
              centerAction();
              repaint();
              return;
            }        
          }
        }
        // A tap that hits no seat, or a longer drag, picks the dominant axis with horizontal
        // winning ties: press (100,100) and release (60,130) give 40 left against 30 down, so
        // moveLeft.
        int move = 0;
        int direct = -1;
        if (x > pressX)
        {
          move = x - pressX;
          direct = 0;
        }
        else
        {
          move = pressX - x;
          direct = 1;
        }
        if (y > pressY)
        {
          if (y - pressY > move)
          {
            move = y - pressY;
            direct = 2;
          }
        }
        else if (pressY - y > move)
        {
          move = pressY - y;
          direct = 3;
        }
        // Only a release at exactly the press point leaves move at 0 and triggers no movement.
        if (move > 0)
        {
          switch (direct)
          {
            case 0: moveRight(); break;
            case 1: moveLeft(); break;
            case 2: moveDown(); break;
            case 3: moveUp(); break;
          }
        }
        repaint();
        return;
      }
    }

    protected final void keyPressed(int i)
    {
      // Keys are ignored while a reply is pending, so requests cannot pile up.
      if (state == 1 || state == 2)
      {
        return;
      }
          // Navigation and soft keys are handled before text entry: -7 and 8 act as right soft
          // key, -6 as left, -5 and 10 as centre, -4 right, -3 left, -2 down and -1 up.
          switch (i)
          {
            case -7:
            case 8:
              rightSoftKey();
              return;
            case -6:
              leftSoftKey();
              return;
            case -5:
            case 10:
              centerAction();
              return;
            case -4:
              moveRight();
              return;
            case -3:
              moveLeft();
              return;
            case -2:
              moveDown();
              return;
            case -1:
              moveUp();
              return;
            default:
              break;
          }

          if (topUpShown)
          {
            if (activeField == 0)
            {
              // Appending happens only while a field has at most 18 characters, and each append
              // adds at most one, so fields never exceed 19.
              if (cardCode.length() > 18)
                return;
              
              // In numeric mode the raw key code is turned into a digit; otherwise the shared text
              // box decides the character.
              if (Choibai.textBox.numericMode)
              {
                cardCode += digitText(i);
                return;
              }
              cardCode += keyText(i);
              return;
            }
            else
            {
              if (cardSerial.length() > 18)
                return;
              
              if (Choibai.textBox.numericMode)
              {
                cardSerial += digitText(i);
                return;
              }
              cardSerial += keyText(i);
              return;
            }
          }
          else
          {
            // Keys reach chat input only when a conversation tab is open; the 25-character check
            // is the tighter limit, so chat text never exceeds 25 characters.
            if (inputText.length() > 30)
            {
              return;
            }
            if (chatShown && (selectedUser != 0))
            {
              if (inputText.length() > 30)
              {
                return;
              }

              if (chatShown && (inputText.length() >= 25))
              {
                return;
              }
              // handleKey sets pendingChar and currentChar; when pendingChar is not '|' the new
              // character is appended, otherwise it replaces the last one, and afterwards
              // pendingChar is reset to '|'. A currentChar of '|' only stores that marker and adds
              // nothing.
              Choibai.textBox.handleKey(i);
              if (Choibai.textBox.pendingChar != '|')
              {
                inputText += Choibai.textBox.currentChar;
                byte[] buf = new byte[("" + Choibai.textBox.currentChar).length()];
                TextRenderer.encode("" + Choibai.textBox.currentChar, buf);
                inputCaretX += TextRenderer.charsWidth(buf, 0, 1, (byte) 0);
              }
              else
              {
                if (Choibai.textBox.currentChar == '|')
                {
                  Choibai.textBox.pendingChar = '|';
                  repaint();
                  return;
                }
                // thay ký tự cuối bằng ký tự mới của cùng phím
                if (inputText.length() > 0)
                {
                  byte[] buf = new byte[("" + inputText.substring(inputText.length() - 1)).length()];
                  TextRenderer.encode("" + inputText.substring(inputText.length() - 1), buf);
                  inputCaretX -= TextRenderer.charsWidth(buf, 0, 1, (byte) 0);
                  inputText = inputText.substring(0, inputText.length() - 1);
                }
                inputText += Choibai.textBox.currentChar;
                byte[] buf = new byte[("" + Choibai.textBox.currentChar).length()];
                TextRenderer.encode("" + Choibai.textBox.currentChar, buf);
                inputCaretX += TextRenderer.charsWidth(buf, 0, 1, (byte) 0);
              }
              Choibai.textBox.pendingChar = '|';
              repaint();
              return;
            }
            else
            {
              return;
            }
          }
    }

    /**
     * Runs until exiting is set; each pass handles at most one reply, advances animations and
     * timers, and repaints.
     */
    public final void run()
    {
      while (!exiting)
      {
        try
        {
          // A 50 ms sleep gives about 20 passes per second, so 10 ticks are about half a second
          // and 100 ticks about five seconds.
          Thread.sleep(50);
          if (midlet.checkdata != null)
          {
            // Replies are acted on only while checkdata.ready is set; most branches clear command
            // so each reply is handled once, while RO and GA set exiting instead so this loop
            // stops.
            if (midlet.checkdata.ready)
            {
              if (midlet.checkdata.command.compareTo("INFOSMS") == 0)
              {
                midlet.checkdata.command = "";
                smsShown = true;
                state = 0;
                repaint();
              }
              else if (midlet.checkdata.command.compareTo("RMF") == 0)
              {
                midlet.checkdata.command = "";
              }
              else if (midlet.checkdata.command.compareTo("LF") == 0)
              {
                // A friend-list reply opens the panel on tab 0 and resets every conversation's
                // scroll cursor and top line.
                friendsShown = true;
                for (int j = 0; j < midlet.sumUserSend; j++)
                {
                  messageScrolls[j] = 0;
                  messageTops[j] = 0;
                }
 
                selectedUser = 0;
                firstUser = 0;
                midlet.checkdata.command = "";
                state = 0;
                repaint();
              }
              else if (midlet.checkdata.command.compareTo("SE") == 0)
              {
                midlet.checkdata.command = "";
                // An SE reply refreshes all seat arrays; joiningRoom tells the update reply, which
                // scrolls to seat 0, apart from other SE replies, which show a notice that the bet
                // is too low or the table is full.
                for (int i = 0; i < midlet.checkdata.tableCount; i++)
                {
                  seatCounts[i] = midlet.checkdata.playerCounts[i];
                  seatBets[i] = midlet.checkdata.tableBets[i];
                  seatValues[i] = midlet.checkdata.tableValues[i];
                  seatMarks[i] = midlet.checkdata.tableMarks[i];
                }
                if (joiningRoom)
                {
                  fromScrollX = scrollX;
                  fromScrollY = scrollY;
                  selectedSeat = 0;
                  stepCount = 0;
                  state = 4;
                }
                else
                {
                  midlet.notice = "Không đủ tiền cược hoặc bàn đã đầy";
                  state = 0;
                }
                repaint();
              }
              else if (midlet.checkdata.command.compareTo("INFO") == 0)
              {
                midlet.checkdata.command = "";
              }
              else if (midlet.checkdata.command.compareTo("RO") == 0)
              {
                // IDgame picks the game screen: values 0, 2, 3 and 4 open playRoom and 1 opens
                // newThreeCard; the loop ends in every case.
                if ((midlet.IDgame == 0) || (midlet.IDgame == 2) || (midlet.IDgame == 3) || (midlet.IDgame == 4))
                {
                  midlet.playRoom();
                }
                if (midlet.IDgame == 1)
                {
                  midlet.newThreeCard();
                }
                exiting = true;
              }
              else if (midlet.checkdata.command.compareTo("GA") == 0)
              {
                midlet.loginServer();
                exiting = true;
              }
              else if ((midlet.checkdata.command.compareTo("KILL") == 0))
              {
                // A KILL reply shows a logged-in-elsewhere notice, stops the loop and returns to
                // login.
                midlet.checkdata.command = "";
                midlet.notice = "Tài khoản được đăng nhập từ máy khác";
                exiting = true;
                midlet.Login();
              }
              else
              {
                // Any other command is cleared and ignored.
                midlet.checkdata.command = "";
              }
            }
          }
        }
        catch (InterruptedException ex)
        {
          // An interrupted sleep is only printed; the loop goes on with this pass.
          ex.printStackTrace();
        }

        // Each step adds one fifth of the distance from the start to a target that puts the seat
        // about 120 px in from the view's right and 140 px from its bottom: width 240 and seat 7
        // give target x 225 + 120 - 240 = 105, so 21 px per step.
        if (state == 4)
        {
          stepCount++;
          scrollX += (selectedSeat % 4 * 75 + 10 + 10 + 100 - getWidth() - fromScrollX) / 5;
          scrollY += (selectedSeat / 4 * 50 + 40 + 100 - getHeight() - fromScrollY) / 5;
          // The scroll is clamped after every step to 0..320 - width horizontally and 0..460 -
          // height vertically, so targets near the world edges stop at the edge.
          if (scrollX < 0)
          {
            scrollX = 0;
          }
          if (scrollX > 320 - getWidth())
          {
            scrollX = 320 - getWidth();
          }
          if (scrollY < 0)
          {
            scrollY = 0;
          }
          if (scrollY > 460 - getHeight())
          {
            scrollY = 460 - getHeight();
          }
          repaint();
          // After five steps the animation ends, the update flag is cleared and the lobby is idle
          // again.
          if (stepCount == 5)
          {
            joiningRoom = false;
            state = 0;
            repaint();
          }
        }
        frameCounter++;
        
        // The game notice moves 3 px left per tick; once past x -800 it restarts at 400 and counts
        // one pass, and paint stops drawing it after three passes.
        if (midlet.gameNoticeCount < 3)
        {
          midlet.gameNoticePos -= 3;
          if (midlet.gameNoticePos < -800)
          {
            midlet.gameNoticePos = 400;
            midlet.gameNoticeCount++;
          }
        }
        bannerX -= 3;
        if (bannerX < -500)
        {
          bannerX = getWidth();
        }
        // The chat caret toggles every 10 ticks, about every half second.
        if (frameCounter % 10 == 0)
        {
          cursorBlink = !cursorBlink;
          repaint();
        }
        
        // Waiting states repaint every tick so the loading animation keeps moving.
        if ((state == 1) || (state == 2))
          repaint();
        
        // Every 100 ticks the loop sends "C", runs the garbage collector and restarts frameCounter
        // at 0, which also restarts the % 7 and % 8 animation phases.
        if (frameCounter % 100 == 0)
        {
          sendRequest("C");

          // gọi bộ thu gom rác
          Runtime.getRuntime().gc();
          frameCounter = 0;
          repaint();
        }
        // Repaints on every pass, so the repaints requested above only ask for the same refresh
        // earlier.
        repaint();
      }
    }
}
