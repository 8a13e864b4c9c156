/*
 * Full-screen MIDP canvas where the player browses hair and clothes items, previews them on an
 * animated avatar, buys them, and manages up to six stored items of each kind in a pop-up panel.
 * Key and pointer handlers change the cursor, tab, menu and panel state and send pipe-separated
 * text commands through player.writerThread. run() blocks in a 50 ms loop, so it needs its own
 * thread; that loop animates, consumes server replies from player.checkdata and repaints. The
 * player object is the shared state: counts, images, prices, money, stored-item lists and the
 * notice text are read from it, and notice and checkdata.command are written back.
 */
package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

public final class ShopCanvas extends Canvas implements Runnable {
    private Choibai player;
    private Image shopImage;
    private int frame;
    private boolean stopped;
    /**
     * 0 shows hair items and 1 shows clothes items; the first menu entry flips between them.
     */
    private int tab;
    /**
     * Index into the hair lists for the current sex; it starts on the worn hair and wraps with
     * left and right.
     */
    private int hairCursor;
    private int hairScroll;
    private int clothesScroll;
    private int clothesCursor;
    private int scrollOffset;
    private int scrollLimit;
    private int hairCount = 0;
    private int clothesCount = 0;
    /**
     * 1 while a request waits for a reply: paint shows the wait box, and confirm and toggleMenu
     * ignore input. run() puts it back to 0 when a BOXC or BUY reply arrives.
     */
    private int busy;
    private int screenHeight;
    private int screenWidth;
    private Image loadingImage;
    /**
     * Item shown on the avatar for the tab not being browsed. The back key copies the cursor here,
     * and a BUY reply resyncs it from the player.
     */
    private int wornClothes;
    private int wornHair;
    private Image menuSelectedImage;
    private Image menuImage;
    private Image boxPanelImage;
    /**
     * Height of the black bars that close in from top and bottom at open; it starts at half the
     * screen height and run() shrinks it every tick until paint stops drawing it.
     */
    private int letterbox;
    /**
     * -1 when the pop-up menu is closed, otherwise the highlighted row 0..3.
     */
    private int menuIndex;
    /**
     * True while the six-slot stored-item panel is shown; the move, confirm and toggle handlers
     * check it ahead of the menu.
     */
    private boolean boxMode;
    /**
     * Panel slot 0..5, laid out as two rows of three.
     */
    private int boxCursor;
    private Image boxSelectImage;
    /**
     * 0 when the panel lists stored hair, 1 when it lists stored clothes; the menu sets it before
     * the BOX request is sent.
     */
    private int boxType;
    /**
     * Row count used for pointer hit-testing; it has to match the four rows drawMenu stacks.
     */
    private int menuCount;
    /**
     * Set only when a press lands outside all buttons, so that pointerReleased treats the press
     * and release as a swipe.
     */
    private boolean pointerDown;
    private int pressX;
    private int pressY;

    public ShopCanvas(Choibai player) {
        this.setFullScreenMode(true);
        this.player = player;
        this.menuCount = 4;
        this.pointerDown = false;
        this.stopped = false;
        this.menuIndex = -1;
        this.boxMode = false;
        this.boxCursor = 0;
        // Sex 0 uses the boy item lists and every other value uses the girl lists, here and
        // wherever images are chosen.
        if (player.yourSex == 0) {
            this.hairCount = player.sumboyhair;
            this.clothesCount = player.sumboyclothes;
        } else {
            this.hairCount = player.sumgirlhair;
            this.clothesCount = player.sumgirlclothes;
        }

        this.frame = 0;
        this.tab = 0;
        // Cursors start on the items already worn, so the first preview shows the current outfit.
        this.hairCursor = player.yourHair;
        this.hairScroll = 0;
        this.clothesScroll = 0;
        this.clothesCursor = player.yourClothes;
        this.scrollOffset = 0;
        this.scrollLimit = 0;
        this.busy = 0;
        this.screenHeight = this.getHeight();
        this.screenWidth = this.getWidth();
        this.wornClothes = player.yourClothes;
        this.wornHair = player.yourHair;
        this.loadingImage = this.loadImage("/loading.png");
        this.shopImage = this.loadImage("/shop.png");
        this.menuSelectedImage = this.loadImage("/m1.png");
        this.menuImage = this.loadImage("/m2.png");
        this.boxPanelImage = this.loadImage("/tudo.png");
        this.boxSelectImage = this.loadImage("/boxselect.png");
        // Starting at half the height makes the two bars meet, so the first frame is fully black.
        this.letterbox = this.screenHeight / 2;
    }

    /**
     * Loads a PNG from the class-path resources; on an IOException it prints the trace and returns
     * null.
     */
    private Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(this.getClass().getResourceAsStream(path));
        } catch (IOException e) {
            IOException error = e;
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Treats each image as 14 equal-width columns and draws column 12 at (x+5, y-5) with the
     * top-left anchor 20. The clip spans the centred shop image, inset 5 pixels on each side, so
     * carousel thumbnails beyond its edges are cut off. Afterwards the clip is reset to the whole
     * screen so later drawing in paint is not cut as well.
     */
    private void drawThumbnail(Graphics graphics, Image img, int x, int y) {
        graphics.setClip(this.screenWidth / 2 - this.shopImage.getWidth() / 2 + 5, this.screenHeight / 2 - this.shopImage.getWidth() / 2, this.shopImage.getWidth() - 10, this.shopImage.getHeight());
        graphics.drawRegion(img, 12 * img.getWidth() / 14, 0, img.getWidth() / 14, img.getHeight(), 0, x + 5, y - 5, 20);
        graphics.drawRegion(img, 12 * img.getWidth() / 14, 0, img.getWidth() / 14, img.getHeight(), 0, x + 5, y - 5, 20);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * The selected item is skipped here because paint draws it as the live preview; the other
     * items go in 40-pixel slots to its left and right.
     */
    private void drawCarousel(Graphics graphics) {
        if (this.tab == 0) {
            for (int index = 0; index < this.hairCount; ++index) {
                if (this.hairCursor != index) {
                    // slot relative to the cursor, wrapped around so the list loops
                    int slot = index - this.hairCursor;
                    // Slot is wrapped into about -n/2..n/2 so the list loops. With 6 items and the
                    // cursor on 0, item 5 gives slot 5 > 3, which wraps to 5-6 = -1.
                    if (slot <= -this.hairCount / 2) {
                        slot = slot + this.hairCount;
                    }

                    if (slot > this.hairCount / 2) {
                        slot = slot - this.hairCount;
                    }

                    if (this.player.yourSex == 0) {
                        // Each slot is 40 pixels wide, measured from the centre preview: on a
                        // 240-pixel-wide screen, slot -1 gives x = -40 + 120 - 15 = 65.
                        this.drawThumbnail(graphics, this.player.boyhairImage[index], slot * 40 + this.getWidth() / 2 - 15, this.getHeight() / 2 - 8);
                    } else {
                        this.drawThumbnail(graphics, this.player.girlhairImage[index], slot * 40 + this.getWidth() / 2 - 15, this.getHeight() / 2 - 8);
                    }
                }
            }
        } else {
            for (int index = 0; index < this.clothesCount; ++index) {
                if (this.clothesCursor != index) {
                    int slot = index - this.clothesCursor;
                    if (slot <= -this.clothesCount / 2) {
                        slot = slot + this.clothesCount;
                    }

                    if (slot > this.clothesCount / 2) {
                        slot = slot - this.clothesCount;
                    }

                    if (this.player.yourSex == 0) {
                        this.drawThumbnail(graphics, this.player.boyclothesImage[index], slot * 40 + this.getWidth() / 2 - 15, this.getHeight() / 2 - 8);
                    } else {
                        this.drawThumbnail(graphics, this.player.girlclothesImage[index], slot * 40 + this.getWidth() / 2 - 15, this.getHeight() / 2 - 8);
                    }
                }
            }
        }

    }

    /**
     * Rows are stacked upward from just above the bottom 20-pixel soft-key bar. On a 320-pixel
     * screen with 4 items, row i starts at 320 - 20 - 80 + 20i, so at 220, 240, 260 and 280, the
     * same rectangles pointerPressed tests. drawText style 2 marks the highlighted row and 3 the
     * others.
     */
    private void drawMenu(Graphics graphics) {
        String[] items;
        if (this.tab == 0) {
            // Rows read: clothes (hair on the clothes tab), hair box, clothes box, exit. Their
            // order fixes the menuIndex values that confirm switches on.
            items = new String[]{"Quần Áo", "Tủ đồ (tóc)", "Tủ đồ (áo)", "Thoát"};
        } else {
            items = new String[]{"Tóc", "Tủ đồ (tóc)", "Tủ đồ (áo)", "Thoát"};
        }
        int count = items.length;
        byte[] textBytes = new byte[20];

        for (int index = 0; index < count; ++index) {
            int color;
            if (index == this.menuIndex) {
                graphics.drawImage(this.menuSelectedImage, 0, this.screenHeight - 20 - count * 20 + index * 20, 20);
                color = 2;
            } else {
                graphics.drawImage(this.menuImage, 0, this.screenHeight - 20 - count * 20 + index * 20, 20);
                color = 3;
            }

            TextRenderer.encodeText(items[index], textBytes);
            TextRenderer.drawText(graphics, textBytes, 0, items[index].length(), (byte) 0, color, 52, this.screenHeight - 20 - count * 20 + index * 20);
        }

    }

    /**
     * Draws the panel centred on screen with its six slots at fixed offsets from its top-left
     * corner: columns at 2, 25 and 50 pixels, rows at 15 and 40. Slots 0-2 form the top row, which
     * is why moveUp and moveDown add 3 modulo 6. Only slots below sumHairbox or sumClothesbox are
     * filled, and each holds an item index (hairbox[slot] or clothesbox[slot]) into the image
     * arrays. Clothes thumbnails are raised 10 pixels.
     */
    private void drawBoxPanel(Graphics graphics, int type) {
        graphics.drawImage(this.boxPanelImage, this.screenWidth / 2 - this.boxPanelImage.getWidth() / 2, this.screenHeight / 2 - this.boxPanelImage.getHeight() / 2, 20);

        for (int slot = 0; slot < 6; ++slot) {
            int offsetX = 0;
            int offsetY = 0;
            switch (slot) {
                case 0:
                    offsetX = 2;
                    offsetY = 15;
                    break;
                case 1:
                    offsetX = 25;
                    offsetY = 15;
                    break;
                case 2:
                    offsetX = 50;
                    offsetY = 15;
                    break;
                case 3:
                    offsetX = 2;
                    offsetY = 40;
                    break;
                case 4:
                    offsetX = 25;
                    offsetY = 40;
                    break;
                case 5:
                    offsetX = 50;
                    offsetY = 40;
            }

            if (slot == this.boxCursor) {
                // The selection frame sits 7 pixels right of the slot origin and is drawn before
                // the thumbnail, so the item appears on top of it.
                graphics.drawImage(this.boxSelectImage, this.screenWidth / 2 - this.boxPanelImage.getWidth() / 2 + offsetX + 7, this.screenHeight / 2 - this.boxPanelImage.getHeight() / 2 + offsetY, 20);
            }

            if (type == 0) {
                if (slot < this.player.sumHairbox) {
                    if (this.player.yourSex == 0) {
                        this.drawThumbnail(graphics, this.player.boyhairImage[this.player.hairbox[slot]], this.screenWidth / 2 - this.boxPanelImage.getWidth() / 2 + offsetX, this.screenHeight / 2 - this.boxPanelImage.getHeight() / 2 + offsetY);
                    } else {
                        this.drawThumbnail(graphics, this.player.girlhairImage[this.player.hairbox[slot]], this.screenWidth / 2 - this.boxPanelImage.getWidth() / 2 + offsetX, this.screenHeight / 2 - this.boxPanelImage.getHeight() / 2 + offsetY);
                    }
                }
            } else if (slot < this.player.sumClothesbox) {
                if (this.player.yourSex == 0) {
                    this.drawThumbnail(graphics, this.player.boyclothesImage[this.player.clothesbox[slot]], this.screenWidth / 2 - this.boxPanelImage.getWidth() / 2 + offsetX, this.screenHeight / 2 - this.boxPanelImage.getHeight() / 2 + offsetY - 10);
                } else {
                    this.drawThumbnail(graphics, this.player.girlclothesImage[this.player.clothesbox[slot]], this.screenWidth / 2 - this.boxPanelImage.getWidth() / 2 + offsetX, this.screenHeight / 2 - this.boxPanelImage.getHeight() / 2 + offsetY - 10);
                }
            }
        }

    }

    /**
     * Layers are drawn back to front: backdrop and shop frame, avatar preview, money and price,
     * carousel, box panel, menu, soft-key labels, wait box, notice box, and the letterbox bars
     * last so they hide everything while the screen opens. Drawing the notice or wait box earlier
     * would let the menu or panel cover it.
     */
    protected final void paint(Graphics graphics) {
        int yourSex = this.player.yourSex;
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.drawImage(this.shopImage, this.getWidth() / 2 - this.shopImage.getWidth() / 2, this.getHeight() / 2 - this.shopImage.getHeight() / 2, 20);
        int baseX = this.getWidth() / 2 - 17;
        int baseY = this.getHeight() / 2 - 18;
        int x = baseX + 5;
        int y = baseY - 5;
        // Alternates between columns 12 and 13 every four ticks: frames 0-3 give 12 + 0 and frames
        // 4-7 give 12 + 1, then it repeats.
        int frameColumn = 12 + this.frame % 8 / 4;
        int imageIndex;
        // The avatar shows the cursor item for the tab being browsed and the worn item for the
        // other tab. Clothes are drawn before hair so the hair overlays them.
        if (this.player.yourSex == 0) {
            imageIndex = this.wornClothes;
            if (this.tab == 1) {
                imageIndex = this.clothesCursor;
            }
            graphics.drawRegion(this.player.boyclothesImage[imageIndex], frameColumn * this.player.boyclothesImage[imageIndex].getWidth() / 14, 0, this.player.boyclothesImage[imageIndex].getWidth() / 14, this.player.boyclothesImage[imageIndex].getHeight(), 0, x + 1, y + 9, 20);
            imageIndex = this.wornHair;
            if (this.tab == 0) {
                imageIndex = this.hairCursor;
            }

            graphics.drawRegion(this.player.boyhairImage[imageIndex], frameColumn * this.player.boyhairImage[imageIndex].getWidth() / 14, 0, this.player.boyhairImage[imageIndex].getWidth() / 14, this.player.boyhairImage[imageIndex].getHeight(), 0, x + 1, y + 9, 20);
        } else {
            imageIndex = this.wornClothes;
            if (this.tab == 1) {
                imageIndex = this.clothesCursor;
            }

            graphics.drawRegion(this.player.girlclothesImage[imageIndex], frameColumn * this.player.girlclothesImage[imageIndex].getWidth() / 14, 0, this.player.girlclothesImage[imageIndex].getWidth() / 14, this.player.girlclothesImage[imageIndex].getHeight(), 0, x + 1, y + 9, 20);
            imageIndex = this.wornHair;
            if (this.tab == 0) {
                imageIndex = this.hairCursor;
            }

            graphics.drawRegion(this.player.girlhairImage[imageIndex], frameColumn * this.player.girlhairImage[imageIndex].getWidth() / 14, 0, this.player.girlhairImage[imageIndex].getWidth() / 14, this.player.girlhairImage[imageIndex].getHeight(), 0, x + 1, y + 9, 20);
        }

        // Money and the cursor item's price (labelled "Giá", price) are drawn under the preview,
        // reusing one 20-byte buffer.
        String moneyText = "" + this.player.money + " G";
        byte[] textBytes = new byte[20];
        TextRenderer.encodeText(moneyText, textBytes);
        TextRenderer.drawText(graphics, textBytes, 0, moneyText.length(), (byte) 0, 2, x + 15, y + 45);
        String priceText;
        if (this.tab == 0) {
            priceText = "Giá: " + this.player.hairPrice[this.hairCursor] + "G";
        } else {
            priceText = "Giá: " + this.player.clothesPrice[this.clothesCursor] + "G";
        }

        TextRenderer.encodeText(priceText, textBytes);
        TextRenderer.drawText(graphics, textBytes, 0, priceText.length(), (byte) 0, 2, x + 15, y + 65);
        this.drawCarousel(graphics);
        if (this.boxMode) {
            this.drawBoxPanel(graphics, this.boxType);
        }

        if (this.menuIndex >= 0) {
            this.drawMenu(graphics);
        }

        byte[] labelBytes = new byte[20];
        // Labels mirror the handlers. In the panel, left is delete (toggleMenu), centre is wear
        // (confirm) and right is close (the back key). Otherwise, left opens the menu and the
        // centre buys, or the right closes an open menu.
        if (this.boxMode) {
            TextRenderer.encodeText("Xóa", labelBytes);
            TextRenderer.drawTextLeft(graphics, labelBytes, 0, "Xóa".length(), (byte) 0, 9, 5, this.getHeight() - 20);
            TextRenderer.encodeText("Mặc đồ", labelBytes);
            TextRenderer.drawText(graphics, labelBytes, 0, "Mặc đồ".length(), (byte) 0, 9, this.getWidth() / 2, this.getHeight() - 20);
            TextRenderer.encodeText("Đóng", labelBytes);
            // Right-aligned by assuming about 6 pixels per character.
            TextRenderer.drawTextLeft(graphics, labelBytes, 0, "Đóng".length(), (byte) 0, 9, this.getWidth() - 5 - "Đóng".length() * 6, this.getHeight() - 20);
        } else {
            TextRenderer.encodeText("Menu", labelBytes);
            TextRenderer.drawTextLeft(graphics, labelBytes, 0, "Menu".length(), (byte) 0, 9, 5, this.getHeight() - 20);
            String label;
            if (this.menuIndex >= 0) {
                label = "Đóng";
                TextRenderer.encodeText(label, labelBytes);
                TextRenderer.drawTextLeft(graphics, labelBytes, 0, "Đóng".length(), (byte) 0, 9, this.getWidth() - 5 - "Đóng".length() * 6, this.getHeight() - 20);
            } else {
                label = "Mua";
                TextRenderer.encodeText(label, labelBytes);
                TextRenderer.drawText(graphics, labelBytes, 0, "Mua".length(), (byte) 0, 9, this.getWidth() / 2, this.getHeight() - 20);
            }
        }

        // "Please wait" box with a 7-frame spinner indexed by frame % 7, shown while a request is
        // pending.
        if (this.busy == 1) {
            graphics.setColor(5351935);
            graphics.fillRoundRect(this.getWidth() / 2 - 60, this.getHeight() - 50, 120, 45, 10, 10);
            graphics.setColor(5726844);
            graphics.drawRoundRect(this.getWidth() / 2 - 60, this.getHeight() - 50, 120, 45, 10, 10);
            String waitText = "Xin chờ";
            byte[] waitBytes = new byte["Xin chờ".length()];
            TextRenderer.encodeText(waitText, waitBytes);
            TextRenderer.drawText(graphics, waitBytes, 0, waitBytes.length, (byte) 0, 1, this.getWidth() / 2, this.getHeight() - 25);
            graphics.drawRegion(this.loadingImage, this.frame % 7 * this.loadingImage.getWidth() / 7, 0, this.loadingImage.getWidth() / 7, this.loadingImage.getHeight(), 0, this.getWidth() / 2 - 8, this.getHeight() - 40, 20);
        }

        // Any non-empty notice is drawn over the bottom of the screen with an OK bar; confirm is
        // what clears it.
        if (this.player.notice.length() > 0) {
            graphics.setColor(5351935);
            graphics.fillRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 40, 10, 10);
            graphics.setColor(0);
            graphics.drawRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 40, 10, 10);
            graphics.setColor(4088682);
            graphics.drawRoundRect(7, this.screenHeight - 38, this.screenWidth - 14, 36, 10, 10);
            String notice = this.player.notice;
            byte[] noticeBytes = new byte[this.player.notice.length()];
            TextRenderer.encodeText(notice, noticeBytes);
            TextRenderer.drawText(graphics, noticeBytes, 0, notice.length(), (byte) 0, 1, this.screenWidth / 2, this.screenHeight - 35);
            graphics.setColor(16777215);
            graphics.fillRect(8, this.screenHeight - 18, this.screenWidth - 15, 13);
            String okText = "OK";
            byte[] okBytes = new byte["OK".length()];
            TextRenderer.encodeText(okText, okBytes);
            TextRenderer.drawText(graphics, okBytes, 0, okText.length(), (byte) 0, 10, this.screenWidth / 2, this.screenHeight - 19);
        }

        if (this.letterbox >= 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.letterbox);
            graphics.fillRect(0, this.screenHeight - this.letterbox, this.screenWidth, this.letterbox);
        }

    }

    /**
     * Ticks about every 50 ms until stopped is set, which happens on a KILL reply, the exit menu
     * entry or the connection-error notice. Each tick acts on the single pending command in
     * player.checkdata, advances frame, shrinks the letterbox and repaints. An interrupted sleep
     * is only logged, and the tick goes on.
     */
    public final void run() {
        while (!this.stopped) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                InterruptedException error = e;
                e.printStackTrace();
            }

            if (this.player.checkdata != null && this.player.checkdata.needsRefresh) {
                // Only a command equal to one of these names is acted on. Each matched command is
                // cleared to the empty string so it is not handled again next tick; unmatched
                // commands are left as they are.
                if (this.player.checkdata.command.compareTo("BOXC") == 0) {
                    // BOXC opens the stored-item panel and ends the wait; the panel then draws
                    // from the player's box lists.
                    this.boxMode = true;
                    this.player.checkdata.command = "";
                    this.busy = 0;
                    this.repaint();
                } else if (this.player.checkdata.command.compareTo("RMF") == 0) {
                    this.player.checkdata.command = "";
                } else if (this.player.checkdata.command.compareTo("LZ") == 0) {
                    this.player.checkdata.command = "";
                } else if (this.player.checkdata.command.compareTo("COM") == 0) {
                    this.player.checkdata.command = "";
                } else if (this.player.checkdata.command.compareTo("ZO") == 0) {
                    this.player.checkdata.command = "";
                } else if (this.player.checkdata.command.compareTo("MV") == 0) {
                    this.player.checkdata.command = "";
                } else if (this.player.checkdata.command.compareTo("BUY") == 0) {
                    this.player.checkdata.command = "";
                    // After a BUY reply, the preview and both cursors are reset to what the player
                    // now wears, read from player.yourClothes and yourHair.
                    this.wornClothes = this.player.yourClothes;
                    this.wornHair = this.player.yourHair;
                    this.clothesCursor = this.wornClothes;
                    this.hairCursor = this.wornHair;
                    this.busy = 0;
                    this.repaint();
                } else if (this.player.checkdata.command.compareTo("KILL") == 0) {
                    this.player.checkdata.command = "";
                    // KILL shows a notice that the account was signed in from another device,
                    // stops this loop and calls Login.
                    this.player.notice = "Tài khoản được đăng nhập từ máy khác";
                    this.stopped = true;
                    this.player.Login();
                }
            }

            ++this.frame;
            // Every 1000 ticks (at least 50 seconds given the sleep), a C command is sent, a
            // garbage collection is requested and frame restarts at 0.
            if (this.frame % 1000 == 0) {
                this.sendCommand("C");
                Runtime.getRuntime().gc();
                this.frame = 0;
            }

            // While positive, the bars shrink by 10 per tick, then by 5. From 160 on a 320-pixel
            // screen they reach 0 after 16 ticks and -5 on the 17th, when paint stops drawing
            // them.
            this.letterbox -= 5;
            if (this.letterbox > 0) {
                this.letterbox -= 5;
            }

            this.repaint();
        }

    }

    /**
     * Every request goes through player.writerThread as a pipe-separated string such as
     * BUY|0|2|300.
     */
    private void sendCommand(String command) {
        this.player.writerThread.sendCommand(command);
    }

    /**
     * In the panel, adding 3 modulo 6 jumps between the two rows, e.g. slot 4 to 1. In the menu,
     * adding 3 modulo 4 steps back one row with wrap, e.g. 0 to 3.
     */
    private void moveUp() {
        if (this.boxMode) {
            this.boxCursor = (this.boxCursor + 3) % 6;
            this.repaint();
        } else if (this.menuIndex >= 0) {
            this.menuIndex = (this.menuIndex + 3) % 4;
            this.repaint();
        } else {
            if (this.tab == 2 && this.scrollOffset > 0) {
                --this.scrollOffset;
                if (this.scrollOffset < this.scrollLimit) {
                    this.scrollLimit = this.scrollOffset;
                }
            }

            this.repaint();
        }
    }

    /**
     * Unlike left and right, stepping down through items stops at the last one instead of
     * wrapping. hairScroll and clothesScroll follow the cursor with windows of four and three
     * items.
     */
    private void moveDown() {
        if (this.boxMode) {
            this.boxCursor = (this.boxCursor + 3) % 6;
            this.repaint();
        } else if (this.menuIndex >= 0) {
            this.menuIndex = (this.menuIndex + 1) % 4;
            this.repaint();
        } else {
            if (this.tab == 0 && this.hairCursor < this.hairCount - 1) {
                ++this.hairCursor;
                if (this.hairCursor > this.hairScroll + 3) {
                    ++this.hairScroll;
                }
            }

            if (this.tab == 1 && this.clothesCursor < this.clothesCount - 1) {
                ++this.clothesCursor;
                if (this.clothesCursor > this.clothesScroll + 2) {
                    ++this.clothesScroll;
                }
            }

            this.repaint();
        }
    }

    /**
     * Adding count - 1 modulo count steps back with wrap: with 6 hairs, cursor 0 goes to 5. In the
     * panel, adding 5 modulo 6 does the same over the six slots.
     */
    private void moveLeft() {
        if (this.boxMode) {
            this.boxCursor = (this.boxCursor + 5) % 6;
            this.repaint();
        } else {
            if (this.tab == 0) {
                this.hairCursor = (this.hairCursor + this.hairCount - 1) % this.hairCount;
            }

            if (this.tab == 1) {
                this.clothesCursor = (this.clothesCursor + this.clothesCount - 1) % this.clothesCount;
            }

            this.repaint();
        }
    }

    /**
     * Steps forward with wrap, so the last item goes back to 0.
     */
    private void moveRight() {
        if (this.boxMode) {
            this.boxCursor = (this.boxCursor + 1) % 6;
            this.repaint();
        } else {
            if (this.tab == 0) {
                this.hairCursor = (this.hairCursor + 1) % this.hairCount;
            }

            if (this.tab == 1) {
                this.clothesCursor = (this.clothesCursor + 1) % this.clothesCount;
            }

            this.repaint();
        }
    }

    /**
     * Priority order: a visible notice is dismissed first; then nothing happens while busy; then
     * the panel's wear action; then a menu selection. Only with the menu closed is the current
     * item bought.
     */
    private void confirm() {
        if (this.player.notice.length() > 0) {
            // The connection-error notice ("connection error, log in again") also sends the player
            // back to login and stops the loop.
            if (this.player.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                this.player.Login();
                this.stopped = true;
            }

            this.player.notice = "";
            this.repaint();
        } else if (this.player.notice.length() > 0) {
            this.player.notice = "";
        } else if (this.busy != 1) {
            if (this.boxMode) {
                if (this.boxType == 0) {
                    // Empty slots are ignored. For a filled slot, the stored item id, not the slot
                    // number, is sent as BOXH|id or BOXC|id.
                    if (this.boxCursor >= this.player.sumHairbox) {
                        return;
                    }

                    this.sendCommand("BOXH|" + this.player.hairbox[this.boxCursor]);
                } else {
                    if (this.boxCursor >= this.player.sumClothesbox) {
                        return;
                    }

                    this.sendCommand("BOXC|" + this.player.clothesbox[this.boxCursor]);
                }

                // The panel closes, and input stays blocked until run() sees a reply that resets
                // busy.
                this.boxMode = false;
                this.busy = 1;
            } else {
                // With the menu closed, menuIndex is -1, matches no case and falls through to
                // buying. Every menu case returns, so an open menu never buys.
                switch (this.menuIndex) {
                    case 0:
                        this.menuIndex = -1;
                        if (this.tab == 0) {
                            this.tab = 1;
                        } else {
                            this.tab = 0;
                        }

                        this.repaint();
                        return;
                    case 1:
                        this.menuIndex = -1;
                        this.boxType = 0;
                        // Both box entries send the same BOX| request; boxType alone records which
                        // list the panel shows once the BOXC reply opens it.
                        this.sendCommand("BOX|");
                        this.busy = 1;
                        this.repaint();
                        return;
                    case 2:
                        this.menuIndex = -1;
                        this.boxType = 1;
                        this.sendCommand("BOX|");
                        this.busy = 1;
                        this.repaint();
                        return;
                    case 3:
                        this.stopped = true;
                        // Exit stops the loop before handing control to logListGame.
                        this.player.logListGame();
                        return;
                }
                switch (this.tab) {
                    case 0:
                        // Too little money shows a notice instead of sending a request. Otherwise
                        // the request carries kind (0 hair, 1 clothes), item index and price, e.g.
                        // BUY|1|3|500 for clothes item 3 costing 500.
                        if (this.player.money < this.player.hairPrice[this.hairCursor]) {
                            this.player.notice = "Bạn không có đủ tiền";
                            this.repaint();
                            return;
                        }

                        this.sendCommand("BUY|0|" + this.hairCursor + "|" + this.player.hairPrice[this.hairCursor]);
                        this.busy = 1;
                        break;
                    case 1:
                        if (this.player.money < this.player.clothesPrice[this.clothesCursor]) {
                            this.player.notice = "Bạn không có đủ tiền";
                            this.repaint();
                            return;
                        }

                        this.sendCommand("BUY|1|" + this.clothesCursor + "|" + this.player.clothesPrice[this.clothesCursor]);
                        this.busy = 1;
                }
            }

        }
    }

    /**
     * Ignored while busy. In the panel this is the delete action: it sends DELH|slot or DELC|slot
     * with the slot position (whereas confirm sends the stored item id), then closes the panel and
     * waits. Otherwise it opens the menu on row 0, or closes it.
     */
    private void toggleMenu() {
        if (this.busy == 1) {
            return;
        }

        if (this.boxMode) {
            if (this.boxType == 0) {
                if (this.boxCursor >= this.player.sumHairbox) {
                    return;
                }

                this.sendCommand("DELH|" + this.boxCursor);
            } else {
                if (this.boxCursor >= this.player.sumClothesbox) {
                    return;
                }

                this.sendCommand("DELC|" + this.boxCursor);
            }

            this.boxMode = false;
            this.busy = 1;
            this.repaint();
        } else {
            if (this.menuIndex >= 0) {
                this.menuIndex = -1;
            } else {
                this.menuIndex = 0;
            }

            this.repaint();
        }
    }

    /**
     * Bounds are strict, so edge pixels miss: with rectX 0 and rectW 50, only x from 1 to 48
     * counts.
     */
    private static boolean isInside(int x, int y, int rectX, int rectY, int rectW, int rectH) {
        if (x > rectX && x < rectX + rectW - 1) {
            if (y > rectY && y < rectY + 20 - 1) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * An open menu gets first claim: a tap on row i selects and confirms it at once. Taps that
     * miss every row fall through to the bottom bar, split into three 50-pixel buttons matching
     * the labels: left calls toggleMenu, right replays the back key -7, and centre calls confirm.
     * Any other press starts a swipe.
     */
    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        if (this.menuIndex >= 0) {
            for (int index = 0; index < this.menuCount; ++index) {
                if (isInside(x, y, 0, this.screenHeight - 20 - this.menuCount * 20 + index * 20, 110, 20)) {
                    this.menuIndex = index;
                    this.confirm();
                    return;
                }
            }
        }

        if (isInside(x, y, 0, this.screenHeight - 20, 50, 20)) {
            this.toggleMenu();
        } else if (isInside(x, y, this.screenWidth - 50, this.screenHeight - 20, 50, 20)) {
            this.keyPressed(-7);
        } else if (isInside(x, y, this.screenWidth / 2 - 25, this.screenHeight - 20, 50, 20)) {
            this.confirm();
        } else {
            this.pointerDown = true;
            this.pressX = x;
            this.pressY = y;
        }
    }

    /**
     * The larger axis of movement decides the direction, and vertical wins only when strictly
     * larger. Pressing at (100,100) and releasing at (130,80) gives 30 right against 20 up, so
     * moveRight. A release at the press point has distance 0 and moves nothing.
     */
    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        if (this.pointerDown) {
            this.pointerDown = false;
            // swipe direction: 0 right, 1 left, 2 down, 3 up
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
                    distance = y - this.pressY;
                    direction = 2;
                }
            } else if (this.pressY - y > distance) {
                distance = this.pressY - y;
                direction = 3;
            }

            if (distance > 0) {
                switch (direction) {
                    case 0:
                        this.moveRight();
                        break;
                    case 1:
                        this.moveLeft();
                        break;
                    case 2:
                        this.moveDown();
                        break;
                    case 3:
                        this.moveUp();
                }

            }

            this.repaint();
        }
    }

    /**
     * -7 and 8 act as back: close the panel, else close the menu, else copy the current tab's
     * cursor into the worn preview without sending anything. -6 toggles the menu, -5 and 10
     * confirm, and -1, -2, -3 and -4 move up, down, left and right.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
            case 8:
                if (this.boxMode) {
                    this.boxMode = false;
                    this.repaint();
                } else if (this.menuIndex >= 0) {
                    this.menuIndex = -1;
                    this.repaint();
                } else {
                    switch (this.tab) {
                        case 0:
                            this.wornHair = this.hairCursor;
                            break;
                        case 1:
                            this.wornClothes = this.clothesCursor;
                    }

                    this.repaint();
                }
                break;
            case -6:
                this.toggleMenu();
                break;
            case -5:
            case 10:
                this.confirm();
                break;
            case -4:
                this.moveRight();
                break;
            case -3:
                this.moveLeft();
                break;
            case -2:
                this.moveDown();
                break;
            case -1:
                this.moveUp();
        }

    }
}
