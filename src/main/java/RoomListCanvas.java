/*
 * Shows the room list screen: a scrolling list with one header row before the normal rooms and
 * another before the VIP rooms, each room drawn with a load icon. Keys and touch move the
 * selection, open a room by sending "SE|" plus its index, or go back by sending "RGA|"; both set
 * state to busy, which blocks further keys and shows a loading overlay. The run loop polls
 * client.checkdata.command every 50 ms, reacts to the server's reply by handing off to the
 * client's other screens, and ends once exiting is set. Notices from the client are drawn over the
 * list and dismissed with the select key.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

public final class RoomListCanvas extends Canvas implements Runnable {
    private Choibai client;
    /**
     * Per-room load figures copied from checkdata.itemIds, indexed by room number; paint maps each
     * to one of three status icons.
     */
    private int[] roomLoads;
    /**
     * Room index from 0 to roomCount - 1; rooms 0 to 5 sit on list rows 1 to 6 and later rooms on
     * rows from 8, after the second header.
     */
    private int selectedRoom;
    private int roomCount;
    /**
     * Once true, run's loop ends; set when control passes to another screen.
     */
    private boolean exiting;
    // 0 = idle, 1 = entering a room, 2 = returning to the game list
    private int state;
    private Image background;
    private Image cellNormal;
    private Image cellFull;
    /**
     * Counts run-loop passes: it picks the loading frame and triggers the keep-alive every 100
     * passes.
     */
    private int animFrame;
    private boolean canSend;
    private int screenWidth;
    private int screenHeight;
    private Image loadingImage;
    /**
     * Index of the first list row drawn, counting header rows; the list has roomCount + 2 rows in
     * all.
     */
    private int scrollOffset;
    /**
     * Number of 25-pixel rows that fit on screen, capped at roomCount.
     */
    private int visibleRows;
    private Image borderImage;
    private Image borderCorner;
    private Image lineTop;
    private Image lineSeparator;
    private Image statusIcons;
    private Image logoImage;
    /**
     * pressing, pressX and pressY hold a touch that began outside the soft-key areas, so
     * pointerReleased can tell a tap from a drag.
     */
    private boolean pressing;
    private int pressX;
    private int pressY;

    public RoomListCanvas(Choibai client) {
        Runtime.getRuntime().gc();
        this.client = client;
        // Empties the client's queue and clears the last command before this screen starts reading
        // checkdata in run.
        this.client._queue.removeAllElements();
        this.client.checkdata.command = "";
        this.setFullScreenMode(true);
        
        this.client.notice = "";
        
        // roomLoads and roomCount both take their size from checkdata.itemCountA, so itemIds must
        // hold at least that many entries.
        this.roomLoads = new int[this.client.checkdata.itemCountA];
        for(int i = 0; i < this.client.checkdata.itemCountA; ++i) {
            this.roomLoads[i] = this.client.checkdata.itemIds[i];
        }
        
        this.selectedRoom = 0;
        this.roomCount = this.client.checkdata.itemCountA;
        
        // Leaves 55 pixels for title and soft keys. Example: a 320-pixel-high screen gives (320 -
        // 55) / 25 = 10 rows; with 12 rooms the list has 14 rows and scrolls.
        this.visibleRows = (this.getHeight() - 55) / 25;
        if (this.visibleRows > this.roomCount) {
            this.visibleRows = this.roomCount;
        }
        
        this.state = 0;
        
        // All images load in one try block; if one cannot be read, it and every image after it
        // stay null.
        try {
            this.background = Image.createImage(this.getClass().getResourceAsStream("/bg.png"));
            this.cellNormal = Image.createImage(this.getClass().getResourceAsStream("/cua1.png"));
            this.cellFull = Image.createImage(this.getClass().getResourceAsStream("/cua2.png"));
            this.loadingImage = Image.createImage(this.getClass().getResourceAsStream("/loading.png"));
            this.borderImage = Image.createImage(this.getClass().getResourceAsStream("/border3.png"));
            this.borderCorner = Image.createImage(this.getClass().getResourceAsStream("/border4.png"));
            this.lineTop = Image.createImage(this.getClass().getResourceAsStream("/line1.png"));
            this.lineSeparator = Image.createImage(this.getClass().getResourceAsStream("/line2.png"));
            this.statusIcons = Image.createImage(this.getClass().getResourceAsStream("/status.png"));
            this.logoImage = Image.createImage(this.getClass().getResourceAsStream("/chonphong.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        this.exiting = false;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.animFrame = 0;
        this.canSend = true;
        this.scrollOffset = 0;
        this.pressing = false;
    }

    /**
     * Frames the panel with borderImage tiles using Sprite transforms (0 none, 1 vertical flip, 2
     * mirror, 3 rotate 180, 4 mirror then rotate 270, 5 rotate 90) and anchors 20, 24, 36 and 40
     * (top-left, top-right, bottom-left, bottom-right). Plain tiles run along the top at y 10,
     * flipped ones along the bottom at height - 20, rotated ones down both sides, and borderCorner
     * is drawn last at each corner.
     */
    private void drawBorder(Graphics g) {
        // Stops before a tile would cross width - 10; the right-end tiles are drawn separately
        // below, right-aligned.
        for(int i = 10; i + this.borderImage.getWidth() < this.getWidth() - 10; i += this.borderImage.getWidth()) {
            g.drawImage(this.borderImage, i, 10, 20);
            g.drawRegion(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 1, i, this.getHeight() - 20, 36);
        }
        
        g.drawImage(this.borderImage, this.getWidth() - 10, 10, 24);
        g.drawImage(this.borderImage, this.getWidth() - 10, this.getHeight() - 20, 40);
        
        for(int i = 10; i + this.borderImage.getWidth() < this.getHeight() - 20; i += this.borderImage.getWidth()) {
            g.drawRegion(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 4, 10, i, 20);
            g.drawRegion(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 5, this.getWidth() - 10, i, 24);
        }
        
        g.drawRegion(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 4, 10, this.getHeight() - 20, 36);
        g.drawRegion(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 4, this.getWidth() - 10, this.getHeight() - 20, 40);
        g.drawRegion(this.borderCorner, 0, 0, this.borderCorner.getWidth(), this.borderCorner.getHeight(), 0, 10, 10, 20);
        g.drawRegion(this.borderCorner, 0, 0, this.borderCorner.getWidth(), this.borderCorner.getHeight(), 2, this.getWidth() - 10, 10, 24);
        g.drawRegion(this.borderCorner, 0, 0, this.borderCorner.getWidth(), this.borderCorner.getHeight(), 1, 10, this.getHeight() - 20, 36);
        g.drawRegion(this.borderCorner, 0, 0, this.borderCorner.getWidth(), this.borderCorner.getHeight(), 3, this.getWidth() - 10, this.getHeight() - 20, 40);
    }

    /**
     * Draws, in order, the tiled background, the panel, the title, the visible list rows, the
     * border, the soft-key labels, then the notice box and the loading box when present, and the
     * data counter, so later items overlap earlier ones.
     */
    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        for(int i = 0; i < this.getWidth(); i = i + this.background.getWidth()) {
            for(int j = 0; j < this.getHeight(); j = j + this.background.getHeight()) {
                g.drawImage(this.background, i, j, 20);
            }
        }
        
        g.setColor(3735552);
        // Arc sizes of 0 make a plain rectangle; it stops 20 pixels above the bottom, where the
        // soft-key labels go.
        g.fillRoundRect(10, 10, this.getWidth() - 20, this.getHeight() - 30, 0, 0);
        g.drawImage(this.lineTop, this.screenWidth / 2 - this.lineTop.getWidth() / 2, 22, 20);
        g.drawImage(this.logoImage, this.getWidth() / 2 - this.logoImage.getWidth() / 2, 22, 20);
        
        // One buffer reused for every row label; each label is encoded into it and drawn with the
        // label's own character count as length.
        byte[] buffer = new byte[20];
        
        // List rows 0 and 7 are section headers; the rooms sit between and after them
        for(int i = this.scrollOffset; i < this.scrollOffset + this.visibleRows && i < this.roomCount + 2; ++i) {
            // Screen slot of list row i; each slot is 25 pixels high.
            int row = i - this.scrollOffset;
            String label;
            if (i == 0) {
                g.drawImage(this.lineSeparator, this.screenWidth / 2 - this.lineTop.getWidth() / 2, 40 + row * 25 + 10, 20);
                label = "Phòng bình thường";
                TextRenderer.encode(label, buffer);
                TextRenderer.drawText(g, buffer, 0, label.length(), (byte)0, 2, 25, 25 + row * 25 + 10);
            } else if (i == 7) {
                g.drawImage(this.lineSeparator, this.screenWidth / 2 - this.lineTop.getWidth() / 2, 40 + row * 25 + 10, 20);
                label = "Phòng VIP";
                TextRenderer.encode(label, buffer);
                TextRenderer.drawText(g, buffer, 0, label.length(), (byte)0, 2, 25, 25 + row * 25 + 10);
            } else {
                // Rows 1 to 6 hold rooms 0 to 5 and rows from 8 hold room i - 2, e.g. row 9 is
                // room 7; the selected room gets a highlight box.
                if (i > 0 && i < 7) {
                    if (this.selectedRoom == i - 1) {
                        TextRenderer.drawBox(g, TextRenderer.rgb(255, 255, 255, 255), TextRenderer.rgb(255, 116, 13, 13), 21, 20 + row * 25 + 10, this.screenWidth - 22 - 10, 22, 0, 0);
                    }
                } else if (this.selectedRoom == i - 2) {
                    TextRenderer.drawBox(g, TextRenderer.rgb(255, 255, 255, 255), TextRenderer.rgb(255, 116, 13, 13), 21, 20 + row * 25 + 10, this.screenWidth - 22 - 10, 22, 0, 0);
                }
                
                // Normal rooms use cellNormal and VIP rooms cellFull.
                if (i < 7) {
                    g.drawImage(this.cellNormal, 25, 20 + row * 25 + 2 + 10, 20);
                } else {
                    g.drawImage(this.cellFull, 25, 20 + row * 25 + 2 + 10, 20);
                }
                
                // Labels count from 1: row 3 shows room 2 as "Phòng 3", row 9 shows room 7 as
                // "Phòng 8".
                if (i < 7) {
                    label = "Phòng " + i;
                } else {
                    label = "Phòng " + (i - 1);
                }
                
                TextRenderer.encode(label, buffer);
                TextRenderer.drawText(g, buffer, 0, label.length(), (byte)0, 3, 45, 25 + row * 25 + 10);
                
                // Icon cells are 8×8 at x 0, 8 and 16 of statusIcons. VIP rooms move to the next
                // cell at loads above 50 and above 100, normal rooms above 20 and above 30; e.g. a
                // normal room with load 25 gets the middle cell.
                if (i > 7) {
                    if (this.roomLoads[i - 2] <= 50) {
                        g.drawRegion(this.statusIcons, 0, 0, 8, 8, 0, this.getWidth() - 22 - 15, 25 + row * 25 + 10, 20);
                    } else if (this.roomLoads[i - 2] <= 100) {
                        g.drawRegion(this.statusIcons, 8, 0, 8, 8, 0, this.getWidth() - 22 - 15, 25 + row * 25 + 10, 20);
                    } else {
                        g.drawRegion(this.statusIcons, 16, 0, 8, 8, 0, this.getWidth() - 22 - 15, 25 + row * 25 + 10, 20);
                    }
                } else if (this.roomLoads[i - 1] <= 20) {
                    g.drawRegion(this.statusIcons, 0, 0, 8, 8, 0, this.getWidth() - 22 - 15, 25 + row * 25 + 10, 20);
                } else if (this.roomLoads[i - 1] <= 30) {
                    g.drawRegion(this.statusIcons, 8, 0, 8, 8, 0, this.getWidth() - 22 - 15, 25 + row * 25 + 10, 20);
                } else {
                    g.drawRegion(this.statusIcons, 16, 0, 8, 8, 0, this.getWidth() - 22 - 15, 25 + row * 25 + 10, 20);
                }
            }
        }
        
        this.drawBorder(g);
        buffer = new byte[20];
        String text = "Đóng";
        TextRenderer.encode(text, buffer);
        TextRenderer.drawText(g, buffer, 0, text.length(), (byte)0, 9, this.screenWidth - 30, this.screenHeight - 20);
        text = "Chọn";
        TextRenderer.encode(text, buffer);
        TextRenderer.drawTextCentered(g, buffer, 0, text.length(), (byte)0, 9, this.screenWidth / 2, this.screenHeight - 20);
        // The notice box covers the bottom of the screen; the connection-error notice also drops
        // the busy state, so no loading box is drawn over it.
        if (this.client.notice.length() > 0) {
            if (this.client.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                this.state = 0;
            }
            
            g.setColor(7931649);
            g.fillRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
            g.setColor(16037469);
            g.drawRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
            String notice = this.client.notice;
            // Buffers here are sized to each string's character count, unlike the fixed 20-byte
            // label buffer.
            byte[] noticeBytes = new byte[notice.length()];
            TextRenderer.encode(notice, noticeBytes);
            TextRenderer.drawTextCentered(g, noticeBytes, 0, notice.length(), (byte)0, 2, this.screenWidth / 2, this.screenHeight - 35 - 2);
            g.setColor(16777215);
            g.fillRect(8, this.screenHeight - 18, this.screenWidth - 15, 13);
            text = "OK";
            noticeBytes = new byte["OK".length()];
            TextRenderer.encode(text, noticeBytes);
            TextRenderer.drawTextCentered(g, noticeBytes, 0, text.length(), (byte)0, 10, this.screenWidth / 2, this.screenHeight - 19 - 2);
        }
        
        // Busy overlay: loadingImage is a strip of 7 equal frames and animFrame % 7 picks one;
        // e.g. with a 112-pixel strip, animFrame 10 gives frame 3 at x 48, 16 pixels wide.
        if (this.state == 2 || this.state == 1) {
            g.setColor(7931649);
            g.fillRoundRect(this.screenWidth / 2 - 80, this.screenHeight - 50, 160, 45, 10, 10);
            g.setColor(16633408);
            g.drawRoundRect(this.screenWidth / 2 - 80, this.screenHeight - 50, 160, 45, 10, 10);
            String loadingText;
            byte[] loadingBytes = new byte[(loadingText = this.client.textLoading).length()];
            TextRenderer.encode(loadingText, loadingBytes);
            TextRenderer.drawTextCentered(g, loadingBytes, 0, loadingBytes.length, (byte)0, 2, this.screenWidth / 2, this.screenHeight - 25);
            g.drawRegion(this.loadingImage, this.animFrame % 7 * this.loadingImage.getWidth() / 7, 0, this.loadingImage.getWidth() / 7, this.loadingImage.getHeight(), 0, this.getWidth() / 2 - 8, this.getHeight() - 40, 20);
        }
        
        String kbText;
        byte[] kbBytes = new byte[(kbText = "" + this.client.sumKB + " KB").length()];
        TextRenderer.encode(kbText, kbBytes);
        TextRenderer.drawText(g, kbBytes, 0, kbText.length(), (byte)0, 9, this.screenWidth - 30, 5);
    }

    private void sendMessage(String message) {
        this.client.writerThread.send(message);
    }

    /**
     * Strict interior test, so the edge pixels do not count: with left 0 and width 50, x from 1 to
     * 48 is accepted.
     */
    private static boolean isInside(int x, int y, int left, int top, int width, int height) {
        boolean inside = false;
        if (x > left && x < left + width - 1 && y > top && y < top + height - 1) {
            inside = true;
        }
        
        return inside;
    }

    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        // A touch in the bottom-right 50×20 area acts as key -7 (back to the game list) and one in
        // the centred area as key -5 (select); touches elsewhere are kept for pointerReleased.
        if (isInside(x, y, this.screenWidth - 50, this.screenHeight - 20, 50, 20)) {
            this.keyPressed(-7);
        } else if (isInside(x, y, this.screenWidth / 2 - 25, this.screenHeight - 20, 50, 20)) {
            this.keyPressed(-5);
        } else {
            this.pressing = true;
            this.pressX = x;
            this.pressY = y;
        }
    }

    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        if (this.pressing) {
            this.pressing = false;
            // A release within 10 pixels of the press on both axes is a tap; it selects the room
            // under it and opens it at once.
            if (Math.abs(this.pressX - x) < 10 && Math.abs(this.pressY - y) < 10) {
                // Starts at row 1 or the scroll offset, whichever is larger, so header row 0 is
                // never hit; header row 7 is skipped in the test.
                for(int row = Math.max(1, this.scrollOffset); row < this.scrollOffset + this.visibleRows && row < this.roomCount + 2; ++row) {
                    if (row != 7 && isInside(x, y, 21, 20 + (row - this.scrollOffset) * 25 + 10, this.screenWidth - 32, 22)) {
                        if (row < 7) {
                            this.selectedRoom = row - 1;
                        } else {
                            this.selectedRoom = row - 2;
                        }
                        
                        this.keyPressed(-5);
                        this.repaint();
                        return;
                    }
                }
            }
            
            // Otherwise, including taps that hit no room, vertical movement steps the selection: a
            // downward move goes to the next room, an upward move to the previous one, and equal y
            // does nothing.
            if (y > this.pressY) {
                this.keyPressed(-2);
            } else if (this.pressY > y) {
                this.keyPressed(-3);
            }
            
            this.repaint();
        }
    }

    protected final void keyPressed(int keyCode) {
        // While a request is pending (state 1 or 2), every key, and so every touch, is ignored
        // until state returns to 0.
        if (this.state != 2 && this.state != 1) {
            switch(keyCode) {
                // Back: asks the server for the game list; run switches screens when the RGA reply
                // arrives.
                case -7:
                case 8:
                    if (this.state == 0 && this.canSend) {
                        this.canSend = false;
                        this.sendMessage("RGA|");
                        this.client.textLoading = "Xin chờ..";
                        this.state = 2;
                        this.canSend = true;
                    }
                    break;
                case -5:
                case 10:
                    // With a notice on screen, select only dismisses it; for the connection-error
                    // notice it also logs in again and ends this screen's loop.
                    if (this.client.notice.length() > 0) {
                        if (this.client.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                            this.client.Login();
                            this.exiting = true;
                        }
                        
                        this.client.notice = "";
                        this.repaint();
                    } else if (this.state == 0 && this.canSend) {
                        this.canSend = false;
                        this.state = 1;
                        this.sendMessage("SE|" + this.selectedRoom);
                        this.client.textLoading = "Lấy thông tin bàn chơi..";
                        // client.server takes the chosen room index before the reply arrives.
                        this.client.server = this.selectedRoom;
                        this.canSend = true;
                    }
                    break;
                case -4:
                case -2:
                    // Next room, wrapping to 0. Both conditions test whether the room's list row
                    // (index + 1 for normal, index + 2 for VIP rooms) falls past the last visible
                    // slot, and entering room 6 scrolls by 2 so header row 7 comes in too. Example
                    // with 5 visible rows: room 4 moves the offset to 1, room 5 to 2, room 6 to 4,
                    // showing rows 4 to 8.
                    this.selectedRoom = (this.selectedRoom + 1) % this.roomCount;
                    if (this.selectedRoom > 5) {
                        if (this.selectedRoom >= this.scrollOffset + this.visibleRows - 2) {
                            if (this.selectedRoom == 6) {
                                this.scrollOffset += 2;
                            } else {
                                ++this.scrollOffset;
                            }
                        }
                    } else if (this.selectedRoom >= this.scrollOffset + this.visibleRows - 1) {
                        ++this.scrollOffset;
                    }
                    
                    if (this.selectedRoom == 0) {
                        this.scrollOffset = 0;
                    }
                    
                    this.repaint();
                    break;
                case -3:
                case -1:
                    // Previous room, wrapping from 0 to the last; adding roomCount keeps the left
                    // operand of % non-negative.
                    this.selectedRoom = (this.selectedRoom + this.roomCount - 1) % this.roomCount;
                    // Setting the offset to the room index keeps its row (index + 1 or + 2)
                    // visible; wrapping to the last room shows the final visibleRows rows, e.g. 12
                    // rooms and 10 rows give offset 4.
                    if (this.selectedRoom < this.scrollOffset) {
                        this.scrollOffset = this.selectedRoom;
                    } else if (this.selectedRoom == this.roomCount - 1) {
                        this.scrollOffset = this.roomCount + 2 - this.visibleRows;
                    }
                    
                    this.repaint();
            }
        }
    }

    public final void run() {
        // Each pass sleeps 50 ms; a reply is handled only while checkdata.needsRedraw is set, by
        // matching command against the codes below.
        while(!this.exiting) {
            try {
                Thread.sleep(50L);
                if (this.client.checkdata != null && this.client.checkdata.needsRedraw) {
                    // RMF and ZO are consumed without effect on this screen; an unknown command is
                    // likewise cleared.
                    if (this.client.checkdata.command.compareTo("RMF") == 0) {
                        this.client.checkdata.command = "";
                    } else if (this.client.checkdata.command.compareTo("ZO") == 0) {
                        this.client.checkdata.command = "";
                    } else if (this.client.checkdata.command.compareTo("RGA") == 0) {
                        // Reply to "RGA|": hands over to the game list and ends this loop.
                        this.client.checkdata.command = "";
                        this.client.logListGame();
                        this.exiting = true;
                    } else if (this.client.checkdata.command.compareTo("SE") == 0) {
                        // Reply to "SE|": enters the room and ends this loop; command is left set
                        // here, unlike the other branches.
                        this.client.loginRoom();
                        Runtime.getRuntime().gc();
                        this.exiting = true;
                    } else if (this.client.checkdata.command.compareTo("GA") == 0) {
                        // GA sets a notice and clears the busy state so keys work again.
                        this.client.checkdata.command = "";
                        this.client.notice = "Phòng chơi đã đầy";
                        this.state = 0;
                        this.repaint();
                    } else if (this.client.checkdata.command.compareTo("KILL") == 0) {
                        // KILL sets a notice, ends this loop and returns to login.
                        this.client.checkdata.command = "";
                        this.client.notice = "Tài khoản được đăng nhập từ máy khác";
                        this.exiting = true;
                        this.client.Login();
                    } else {
                        this.client.checkdata.command = "";
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // Repaints only while busy, to animate the loading frame; otherwise repaints follow
            // input or notices.
            if (this.state == 2 || this.state == 1) {
                this.repaint();
            }
            
            ++this.animFrame;
            // Every 100 passes, about every 5 seconds plus the time each pass takes, sends "C"
            // through the writer thread, runs the garbage collector and repaints; resetting
            // animFrame keeps the counter small.
            if (this.animFrame % 100 == 0) {
                this.sendMessage("C");
                Runtime.getRuntime().gc();
                this.animFrame = 0;
                this.repaint();
            }
        }
    }
}
