/*
 * Runs the avatar shop screen, where the player previews, buys and equips hair and clothes for
 * their character. The run loop ticks every 50 ms; each tick advances the animation counter,
 * shrinks the opening black bars, reacts to replies the network layer leaves in game.checkdata,
 * and repaints. Keys, taps and swipes go through a shared set of handlers (move*, confirm,
 * toggleMenu), which change the cursors, tab, menu row and box state that paint reads. Requests go
 * out through game.writerThread, and waitingServer blocks further actions until the matching reply
 * arrives. Item counts, images, prices, money and owned-item lists are all read from the shared
 * game object.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

public final class AvatarShopCanvas extends Canvas implements Runnable {
   /**
    * Ends the run loop once true; set by the exit menu entry, by a KILL reply and by dismissing
    * the connection-error notice.
    */
   private boolean stopped;
   /**
    * Tick counter for sprite animation and the periodic keep-alive; run resets it to 0 every 1000
    * ticks.
    */
   private int frame;
   private int screenWidth;
   private Image loadingImage;
   /**
    * Item worn by the character, drawn whenever the clothes tab isn't previewing a different item.
    */
   private int wornClothes;
   private int wornHair;
   /**
    * Height of each black bar covering the top and bottom of the screen; it shrinks each tick, and
    * the bars stop being drawn once it drops below 0.
    */
   private int letterboxHeight;
   private Image selectedRowImage;
   private Image rowImage;
   private Image boxBackgroundImage;
   /**
    * Highlighted menu row, or -1 while the menu is closed; several handlers use "menuRow >= 0" to
    * mean the menu is open.
    */
   private int menuRow;
   private boolean boxMode;
   /**
    * Selected slot in the 3-by-2 box grid, 0 to 5, numbered left to right and then top to bottom.
    */
   private int boxCursor;
   private Image boxSelectImage;
   /**
    * Which list the box screen shows: 0 for the owned-hair list and 1 for the owned-clothes list.
    */
   private int boxType;
   private int menuRowCount;
   private boolean pointerDown;
   private int pressX;
   private int pressY;
   private Choibai game;
   /**
    * Active shop tab: 0 browses hair and 1 browses clothes; confirm switches between the two.
    */
   private int tab;
   /**
    * Hair item being previewed and offered for sale, an index into the hair images and hairPrice.
    */
   private int hairCursor;
   private int hairScroll;
   private int clothesScroll;
   private int clothesCursor;
   private int scrollRemaining;
   private int scrollTarget;
   private int hairCount = 0;
   private int clothesCount = 0;
   /**
    * Set to 1 after a request is sent; while 1, confirm and toggleMenu do nothing and paint shows
    * the "please wait" box.
    */
   private int waitingServer;
   private int screenHeight;
   private Image shopImage;

   public AvatarShopCanvas(Choibai game) {
      this.setFullScreenMode(true);
      this.game = game;
      menuRowCount = 4;
      pointerDown = false;
      stopped = false;
      menuRow = -1;
      boxMode = false;
      boxCursor = 0;
      // The boy and girl catalogues have separate counts, so the item count used for cursor
      // wrapping follows the player's sex.
      if(game.yourSex == 0) {
         hairCount = game.sumboyhair;
         clothesCount = game.sumboyclothes;
      } else {
         hairCount = game.sumgirlhair;
         clothesCount = game.sumgirlclothes;
      }

      frame = 0;
      tab = 0;
      // Cursors start on the items the character already wears, so the preview first shows the
      // current look.
      hairCursor = game.yourHair;
      hairScroll = 0;
      clothesScroll = 0;
      clothesCursor = game.yourClothes;
      scrollRemaining = 0;
      scrollTarget = 0;
      waitingServer = 0;
      screenHeight = this.getHeight();
      screenWidth = this.getWidth();
      wornClothes = game.yourClothes;
      wornHair = game.yourHair;
      this.loadingImage = this.loadImage("/loading.png");
      this.shopImage = this.loadImage("/shop.png");
      this.selectedRowImage = this.loadImage("/m1.png");
      this.rowImage = this.loadImage("/m2.png");
      this.boxBackgroundImage = this.loadImage("/tudo.png");
      this.boxSelectImage = this.loadImage("/boxselect.png");
      // Each bar starts at half the screen height, so together they cover the whole screen on the
      // first frame.
      letterboxHeight = screenHeight / 2;
   }

   private Image loadImage(String path) {
      Image image = null;

      try {
         // Returns null if creating the image throws IOException; the stack trace is printed and
         // construction continues.
         image = Image.createImage(this.getClass().getResourceAsStream(path));
      } catch (IOException e) {
         e.printStackTrace();
      }

      return image;
   }

   private void drawItemAt(Graphics g, Image thumb, int centerX, int centerY) {
      // Restricts drawing to a band around the shop panel, so carousel items shifted far to either
      // side are cut off at its edges.
      g.setClip(this.screenWidth / 2 - this.shopImage.getWidth() / 2 + 5, this.screenHeight / 2 - this.shopImage.getWidth() / 2, this.shopImage.getWidth() - 10, this.shopImage.getHeight());
      // Item sheets hold 14 equal-width frames side by side; this copies frame index 12, and
      // anchor 20 is TOP|LEFT.
      g.drawRegion(thumb, 12 * thumb.getWidth() / 14, 0, thumb.getWidth() / 14, thumb.getHeight(), 0, centerX + 5, centerY - 5, 20);
      g.drawRegion(thumb, 12 * thumb.getWidth() / 14, 0, thumb.getWidth() / 14, thumb.getHeight(), 0, centerX + 5, centerY - 5, 20);
      // Restores a full-screen clip so later drawing in the same paint isn't limited to the panel.
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   /**
    * Draws the carousel of unselected items 40 px apart, centred on the selected one, with the
    * list wrapping so items past either end appear on the other side.
    */
   private void drawAvatarRows(Graphics g) {
      int index;
      int offset;
      int wrap;
      if(tab == 0) {
         for(index = 0; index < hairCount; ++index) {
            if(hairCursor != index) {
               wrap = 0;
               // Wraps the offset into roughly -count/2..count/2; with 7 items and cursor 0, item
               // 6 gives 6, which is above 3 and becomes 6 - 7 = -1, one slot to the left.
               if((offset = index - hairCursor) <= -hairCount / 2) {
                  wrap = 1;
               }

               if(wrap != 0) {
                  offset = offset + hairCount;
               }

               wrap = 0;
               if(offset > hairCount / 2) {
                  wrap = 1;
               }

               if(wrap != 0) {
                  offset = offset - hairCount;
               }

               // The selected item is skipped here because paint draws it on the character.
               if(game.yourSex == 0) {
                  // With a 240 px wide screen, offset -1 gives x = -40 + 120 - 15 = 65; drawItemAt
                  // then adds 5 more.
                  this.drawItemAt(g, game.boyhairImage[index], offset * 40 + this.getWidth() / 2 - 15, this.getHeight() / 2 - 8);
               } else {
                  this.drawItemAt(g, game.girlhairImage[index], offset * 40 + this.getWidth() / 2 - 15, this.getHeight() / 2 - 8);
               }
            }
         }
      } else {
         for(index = 0; index < clothesCount; ++index) {
            if(clothesCursor != index) {
               // Same wrapping with the clothes count; with 4 items and cursor 0, item 2 keeps
               // offset 2 (not above 4/2), while item 3 becomes 3 - 4 = -1, so an even count puts
               // one more item on the right.
               wrap = 0;
               if((offset = index - clothesCursor) <= -clothesCount / 2) {
                  wrap = 1;
               }

               if(wrap != 0) {
                  offset = offset + clothesCount;
               }

               wrap = 0;
               if(offset > clothesCount / 2) {
                  wrap = 1;
               }

               if(wrap != 0) {
                  offset = offset - clothesCount;
               }

               if(game.yourSex == 0) {
                  this.drawItemAt(g, game.boyclothesImage[index], offset * 40 + this.getWidth() / 2 - 15, this.getHeight() / 2 - 8);
               } else {
                  this.drawItemAt(g, game.girlclothesImage[index], offset * 40 + this.getWidth() / 2 - 15, this.getHeight() / 2 - 8);
               }
            }
         }
      }

   }

   private void drawMenu(Graphics g) {
      String[] items;
      if(tab == 0) {
         // Row 0 names the tab that choosing it switches to, so its label depends on the current
         // tab.
         items = new String[]{"Quần Áo", "Tủ đồ (tóc)", "Tủ đồ (áo)", "Thoát"};
      } else {
         items = new String[]{"Tóc", "Tủ đồ (tóc)", "Tủ đồ (áo)", "Thoát"};
      }

      int count = items.length;
      byte[] buf = new byte[20];

      for(int row = 0; row < count; ++row) {
         int style = 3;
         if(row == menuRow) {
            // Rows are 20 px high and stacked just above the bottom 20 px soft-key strip; with 4
            // rows on a 320 px screen they start at y = 220, 240, 260 and 280.
            g.drawImage(selectedRowImage, 0, screenHeight - 20 - count * 20 + row * 20, 20);
            // Text style 2 marks the highlighted row and 3 the others.
            style = 2;
         } else {
            g.drawImage(rowImage, 0, screenHeight - 20 - count * 20 + row * 20, 20);
         }

         TextRenderer.encode(items[row], buf);
         TextRenderer.drawTextCentered(g, buf, 0, items[row].length(), (byte)0, style, 52, screenHeight - 20 - count * 20 + row * 20);
      }

   }

   private void drawBoxScreen(Graphics g, int type) {
      // The box panel is centred on the screen; every slot position below is relative to its
      // top-left corner.
      g.drawImage(boxBackgroundImage, screenWidth / 2 - boxBackgroundImage.getWidth() / 2, screenHeight / 2 - boxBackgroundImage.getHeight() / 2, 20);

      // Maps each slot to a fixed grid cell: columns at x offsets 2, 25 and 50, rows at y offsets
      // 15 and 40.
      for(int slot = 0; slot < 6; ++slot) {
         int offsetX = 0;
         int offsetY = 0;
         switch(slot) {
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

         // The highlight is drawn before the item and 7 px to the right of the item's position.
         if(slot == boxCursor) {
            g.drawImage(boxSelectImage, screenWidth / 2 - boxBackgroundImage.getWidth() / 2 + offsetX + 7, screenHeight / 2 - boxBackgroundImage.getHeight() / 2 + offsetY, 20);
         }

         if(type == 0) {
            // Slots at or beyond the owned count stay empty; hairbox holds catalogue indices,
            // which select the image to draw.
            if(slot < game.sumHairbox) {
               if(game.yourSex == 0) {
                  this.drawItemAt(g, game.boyhairImage[game.hairbox[slot]], screenWidth / 2 - boxBackgroundImage.getWidth() / 2 + offsetX, screenHeight / 2 - boxBackgroundImage.getHeight() / 2 + offsetY);
               } else {
                  this.drawItemAt(g, game.girlhairImage[game.hairbox[slot]], screenWidth / 2 - boxBackgroundImage.getWidth() / 2 + offsetX, screenHeight / 2 - boxBackgroundImage.getHeight() / 2 + offsetY);
               }
            }
         } else if(slot < game.sumClothesbox) {
            if(game.yourSex == 0) {
               // Clothes thumbnails are drawn 10 px higher than hair in the same slot.
               this.drawItemAt(g, game.boyclothesImage[game.clothesbox[slot]], screenWidth / 2 - boxBackgroundImage.getWidth() / 2 + offsetX, screenHeight / 2 - boxBackgroundImage.getHeight() / 2 + offsetY - 10);
            } else {
               this.drawItemAt(g, game.girlclothesImage[game.clothesbox[slot]], screenWidth / 2 - boxBackgroundImage.getWidth() / 2 + offsetX, screenHeight / 2 - boxBackgroundImage.getHeight() / 2 + offsetY - 10);
            }
         }
      }

   }

   protected final void paint(Graphics g) {
        int sex = game.yourSex;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Layers are painted back to front: background, panel, character, texts, carousel, box,
        // menu, soft keys, wait box, notice, and the black bars last so they cover everything.
        g.drawImage(shopImage, getWidth() / 2 - shopImage.getWidth() / 2, getHeight() / 2 - shopImage.getHeight() / 2, 20);

        int px = getWidth() / 2 - 17;
        int py = getHeight() / 2 - 18;
        // character position
        int cx = px + 5;
        int cy = py - 5;
        // Alternates between sheet frames 12 and 13 every 4 ticks: frame % 8 of 0 to 3 gives 12,
        // and 4 to 7 gives 13.
        int frameIdx = 12 + (frame % 8) / 4;

        if (game.yourSex == 0) { // boy
            int clothes = wornClothes;
            // On the clothes tab the character wears the item under the cursor as a preview;
            // otherwise it wears the worn item.
            if (tab == 1) clothes = clothesCursor;
            g.drawRegion(game.boyclothesImage[clothes], frameIdx * game.boyclothesImage[clothes].getWidth() / 14, 0, game.boyclothesImage[clothes].getWidth() / 14, game.boyclothesImage[clothes].getHeight(), 0, cx + 1, cy + 9, 20);

            int hair = wornHair;
            if (tab == 0) hair = hairCursor;
            // Hair is drawn after clothes so it appears on top.
            g.drawRegion(game.boyhairImage[hair], frameIdx * game.boyhairImage[hair].getWidth() / 14, 0, game.boyhairImage[hair].getWidth() / 14, game.boyhairImage[hair].getHeight(), 0, cx + 1, cy + 9, 20);
        } else { // girl
            int clothes = wornClothes;
            if (tab == 1) clothes = clothesCursor;
            g.drawRegion(game.girlclothesImage[clothes], frameIdx * game.girlclothesImage[clothes].getWidth() / 14, 0, game.girlclothesImage[clothes].getWidth() / 14, game.girlclothesImage[clothes].getHeight(), 0, cx + 1, cy + 9, 20);

            int hair = wornHair;
            if (tab == 0) hair = hairCursor;
            g.drawRegion(game.girlhairImage[hair], frameIdx * game.girlhairImage[hair].getWidth() / 14, 0, game.girlhairImage[hair].getWidth() / 14, game.girlhairImage[hair].getHeight(), 0, cx + 1, cy + 9, 20);
        }

        // Shows the player's balance under the character.
        String moneyStr = "" + game.money + " G";
        byte[] buf = new byte[20];
        TextRenderer.encode(moneyStr, buf);
        TextRenderer.drawTextCentered(g, buf, 0, moneyStr.length(), (byte) 0, 2, cx + 15, cy + 45);

        String priceStr;
        if (tab == 0) {
            // The price is that of the item under the cursor on the active tab.
            priceStr = "Giá: " + game.hairPrice[hairCursor] + "G";
        } else {
            priceStr = "Giá: " + game.clothesPrice[clothesCursor] + "G";
        }
        TextRenderer.encode(priceStr, buf);
        TextRenderer.drawTextCentered(g, buf, 0, priceStr.length(), (byte) 0, 2, cx + 15, cy + 65);

        drawAvatarRows(g);

        if (boxMode) {
            drawBoxScreen(g, boxType);
        }

        if (menuRow >= 0) {
            drawMenu(g);
        }

        byte[] buf2 = new byte[20];
        // Soft-key labels follow the mode: box mode offers delete, wear and close; otherwise the
        // left key opens the menu, and the right or middle label depends on whether the menu is
        // open.
        if (this.boxMode) {
            String btnLeft = "Xóa";
            TextRenderer.encode(btnLeft, buf2);
            TextRenderer.drawText(g, buf2, 0, btnLeft.length(), (byte) 0, 9, 5, this.getHeight() - 20);
            String btnMid = "Mặc đồ";
            TextRenderer.encode(btnMid, buf2);
            TextRenderer.drawTextCentered(g, buf2, 0, btnMid.length(), (byte) 0, 9, this.getWidth() / 2, this.getHeight() - 20);
            String btnRight = "Đóng";
            TextRenderer.encode(btnRight, buf2);
            // Right-aligns the label assuming 6 px per character, leaving a 5 px margin.
            TextRenderer.drawText(g, buf2, 0, btnRight.length(), (byte) 0, 9, this.getWidth() - 5 - btnRight.length() * 6, this.getHeight() - 20);
        } else {
            String btnLeft = "Menu";
            TextRenderer.encode(btnLeft, buf2);
            TextRenderer.drawText(g, buf2, 0, btnLeft.length(), (byte) 0, 9, 5, this.getHeight() - 20);
            if (this.menuRow >= 0) {
                String btnRight = "Đóng";
                TextRenderer.encode(btnRight, buf2);
                TextRenderer.drawText(g, buf2, 0, btnRight.length(), (byte) 0, 9, this.getWidth() - 5 - btnRight.length() * 6, this.getHeight() - 20);
            } else {
                String btnMid = "Mua";
                TextRenderer.encode(btnMid, buf2);
                TextRenderer.drawTextCentered(g, buf2, 0, btnMid.length(), (byte) 0, 9, this.getWidth() / 2, this.getHeight() - 20);
            }
        }

        // The waiting box stays up until a reply handled in run sets waitingServer back to 0.
        if (waitingServer == 1) {
            g.setColor(5351935);
            g.fillRoundRect(this.getWidth() / 2 - 60, this.getHeight() - 50, 120, 45, 10, 10);
            g.setColor(5726844);
            g.drawRoundRect(this.getWidth() / 2 - 60, this.getHeight() - 50, 120, 45, 10, 10);
            String t = "Xin chờ";
            byte[] tb = new byte[t.length()];
            TextRenderer.encode(t, tb);
            TextRenderer.drawTextCentered(g, tb, 0, tb.length, (byte) 0, 1, this.getWidth() / 2, this.getHeight() - 25);
            // The loading sheet has 7 frames, cycled one per tick.
            g.drawRegion(this.loadingImage, (this.frame % 7) * this.loadingImage.getWidth() / 7, 0, this.loadingImage.getWidth() / 7, this.loadingImage.getHeight(), 0, this.getWidth() / 2 - 8, this.getHeight() - 40, 20);
        }

        // Any non-empty notice covers the bottom of the screen with an OK button until confirm
        // clears it.
        if (this.game.notice.length() > 0) {
            g.setColor(5351935);
            g.fillRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 40, 10, 10);
            g.setColor(0);
            g.drawRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 40, 10, 10);
            g.setColor(4088682);
            g.drawRoundRect(7, this.screenHeight - 38, this.screenWidth - 14, 36, 10, 10);
            String t = this.game.notice;
            byte[] tb = new byte[this.game.notice.length()];
            TextRenderer.encode(t, tb);
            TextRenderer.drawTextCentered(g, tb, 0, t.length(), (byte) 0, 1, this.screenWidth / 2, this.screenHeight - 35);
            g.setColor(16777215);
            g.fillRect(8, this.screenHeight - 18, this.screenWidth - 15, 13);
            t = "OK";
            tb = new byte[t.length()];
            TextRenderer.encode(t, tb);
            TextRenderer.drawTextCentered(g, tb, 0, t.length(), (byte) 0, 10, this.screenWidth / 2, this.screenHeight - 19);
        }

        // Drawn last so the bars hide everything beneath them while they shrink.
        if (this.letterboxHeight >= 0) {
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.letterboxHeight);
            g.fillRect(0, this.screenHeight - this.letterboxHeight, this.screenWidth, this.letterboxHeight);
        }
    }

   public final void run() {
      while(!stopped) {
         try {
            // One tick every 50 ms plus the time the rest of the loop takes.
            Thread.sleep(50L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         // Replies are matched by exact command text; setting the command to "" afterwards makes
         // each reply handled only once.
         if(game.checkdata != null && this.game.checkdata.needsRedraw) {
            // Reply to a "BOX|" request: opens the box screen on the list chosen by boxType and
            // lifts the wait.
            if(this.game.checkdata.command.compareTo("BOXC") == 0) {
               this.boxMode = true;
               this.game.checkdata.command = "";
               this.waitingServer = 0;
               this.repaint();
            } else if(this.game.checkdata.command.compareTo("RMF") == 0) {
               // These commands are only consumed here, with no effect on this screen.
               this.game.checkdata.command = "";
            } else if(this.game.checkdata.command.compareTo("LZ") == 0) {
               this.game.checkdata.command = "";
            } else if(this.game.checkdata.command.compareTo("COM") == 0) {
               this.game.checkdata.command = "";
            } else if(this.game.checkdata.command.compareTo("ZO") == 0) {
               this.game.checkdata.command = "";
            } else if(this.game.checkdata.command.compareTo("MV") == 0) {
               this.game.checkdata.command = "";
            } else if(this.game.checkdata.command.compareTo("BUY") == 0) {
               // After a purchase the worn items are reread from the game object and both cursors
               // are moved onto them.
               this.game.checkdata.command = "";
               this.wornClothes = this.game.yourClothes;
               this.wornHair = this.game.yourHair;
               this.clothesCursor = this.wornClothes;
               this.hairCursor = this.wornHair;
               this.waitingServer = 0;
               this.repaint();
            } else if(this.game.checkdata.command.compareTo("KILL") == 0) {
               this.game.checkdata.command = "";
               this.game.notice = "Tài khoản được đăng nhập từ máy khác";
               this.stopped = true;
               this.game.Login();
            }
         }

         ++frame;
         // About every 1000 ticks (at least 50 s) sends a "C" command and requests garbage
         // collection; the counter restarts at 0.
         if(frame % 1000 == 0) {
            sendCommand("C");
            Runtime.getRuntime().gc();
            frame = 0;
         }

         // Shrinks the bars by 10 px per tick while they are still positive; from 160 px they
         // reach 0 after 16 ticks, and the next tick takes the value to -5, after which paint
         // stops drawing them.
         letterboxHeight -= 5;
         if(letterboxHeight > 0) {
            letterboxHeight -= 5;
         }

         this.repaint();
      }

   }

   /**
    * All outgoing requests pass through this method to the game's writer thread.
    */
   private void sendCommand(String command) {
      game.writerThread.send(command);
   }

   private void moveUp() {
      if(this.boxMode) {
         // Adding 3 modulo 6 moves between the two grid rows in the same column, so up and down do
         // the same thing.
         this.boxCursor = (this.boxCursor + 3) % 6;
         this.repaint();
      } else if(this.menuRow >= 0) {
         // Adding 3 modulo 4 steps back one row, wrapping from row 0 to row 3.
         this.menuRow = (this.menuRow + 3) % 4;
         this.repaint();
      } else {
         if(this.tab == 2) {
            byte moved = 0;
            if(this.scrollRemaining > 0) {
               this.scrollRemaining--;
               moved = 1;
            }

            if(moved != 0 && this.scrollRemaining < this.scrollTarget) {
               this.scrollTarget = this.scrollRemaining;
            }
         }

         this.repaint();
      }
   }

   private void moveDown() {
      if(this.boxMode) {
         this.boxCursor = (this.boxCursor + 3) % 6;
         this.repaint();
      } else if(this.menuRow >= 0) {
         // Steps to the next menu row, wrapping from row 3 to row 0.
         this.menuRow = (this.menuRow + 1) % 4;
         this.repaint();
      } else {
         int flag;
         if(this.tab == 0) {
            flag = 0;
            // Unlike moveRight, down stops at the last item instead of wrapping.
            if(this.hairCursor < this.hairCount - 1) {
               flag = 1;
            }

            if(flag != 0) {
               ++this.hairCursor;
               flag = 0;
               // Keeps hairScroll within 3 of the cursor; the clothes branch below allows 2.
               if(this.hairCursor > this.hairScroll + 3) {
                  flag = 1;
               }

               if(flag != 0) {
                  ++this.hairScroll;
               }
            }
         }

         if(this.tab == 1) {
            flag = 0;
            if(this.clothesCursor < this.clothesCount - 1) {
               flag = 1;
            }

            if(flag != 0) {
               ++this.clothesCursor;
               flag = 0;
               if(this.clothesCursor > this.clothesScroll + 2) {
                  flag = 1;
               }

               if(flag != 0) {
                  ++this.clothesScroll;
               }
            }
         }

         this.repaint();
      }
   }

   private void moveLeft() {
      if(this.boxMode) {
         // Adding 5 modulo 6 steps back one slot, so slot 0 wraps to 5 and slot 3 goes back to 2
         // on the upper row.
         this.boxCursor = (this.boxCursor + 5) % 6;
         this.repaint();
      } else {
         int flag = 0;
         if(this.tab == 0) {
            flag = 1;
         }

         if(flag != 0) {
            // Adding the count before subtracting 1 keeps the operand non-negative, so cursor 0
            // wraps to count - 1; a count of 0 makes the modulo throw ArithmeticException.
            this.hairCursor = (this.hairCursor + this.hairCount - 1) % this.hairCount;
         }

         flag = 0;
         if(this.tab == 1) {
            flag = 1;
         }

         if(flag != 0) {
            this.clothesCursor = (this.clothesCursor + this.clothesCount - 1) % this.clothesCount;
         }

         this.repaint();
      }
   }

   private void moveRight() {
      if(this.boxMode) {
         // Steps forward one slot, wrapping from slot 5 to slot 0.
         this.boxCursor = (this.boxCursor + 1) % 6;
         this.repaint();
      } else {
         int flag = 0;
         if(this.tab == 0) {
            flag = 1;
         }

         if(flag != 0) {
            this.hairCursor = (this.hairCursor + 1) % this.hairCount;
         }

         flag = 0;
         if(this.tab == 1) {
            flag = 1;
         }

         if(flag != 0) {
            this.clothesCursor = (this.clothesCursor + 1) % this.clothesCount;
         }

         this.repaint();
      }
   }

   private void confirm() {
      // While a notice is shown, confirm only dismisses it; for the connection-error text it also
      // returns to login and stops the loop.
      if(game.notice.length() > 0) {
         int reconnect;
         reconnect = 0;
         if(this.game.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
            reconnect = 1;
         }

         if(reconnect != 0) {
            this.game.Login();
            this.stopped = true;
         }

         this.game.notice = "";
         this.repaint();
      } else if(this.game.notice.length() > 0) {
         this.game.notice = "";
      } else if(this.waitingServer != 1) {
         if(this.boxMode) {
            if(this.boxType == 0) {
               if(this.boxCursor >= this.game.sumHairbox) {
                  return;
               }

               // Equips the selected owned item, sending its catalogue index rather than its slot
               // number; empty slots are ignored.
               this.sendCommand("BOXH|" + this.game.hairbox[this.boxCursor]);
            } else {
               if(this.boxCursor >= this.game.sumClothesbox) {
                  return;
               }

               this.sendCommand("BOXC|" + this.game.clothesbox[this.boxCursor]);
            }

            this.boxMode = false;
            this.waitingServer = 1;
         } else {
            // With the menu open, confirm runs the highlighted row; with it closed (menuRow -1) it
            // falls to the default case and buys.
            switch(this.menuRow) {
            case 0:
               this.menuRow = -1;
               if(this.tab == 0) {
                  this.tab = 1;
               } else {
                  this.tab = 0;
               }

               this.repaint();
               return;
            case 1:
               this.menuRow = -1;
               // boxType is set before the request so the BOXC reply in run opens the matching
               // list.
               this.boxType = 0;
               this.sendCommand("BOX|");
               this.waitingServer = 1;
               this.repaint();
               return;
            case 2:
               this.menuRow = -1;
               this.boxType = 1;
               this.sendCommand("BOX|");
               this.waitingServer = 1;
               this.repaint();
               return;
            case 3:
               // Stops this screen's loop before switching to the game list.
               this.stopped = true;
               this.game.logListGame();
               return;
            case 4:
            default:
               // Maps the tab to a purchase kind: tab 0 buys hair and tab 1 buys clothes.
               int buyKind = 0;
               switch(this.tab) {
               case 0:
                  buyKind = 1;
                  break;
               case 1:
                  buyKind = 2;
                  break;
               case 2:
                  buyKind = 3;
               case 3:
               }

               switch(buyKind) {
               case 1:
                  // Checks the balance locally first; if it is too low a notice is shown and
                  // nothing is sent.
                  if(this.game.money < this.game.hairPrice[this.hairCursor]) {
                     this.game.notice = "Bạn không có đủ tiền";
                     this.repaint();
                     return;
                  } else {
                     // Request format is "BUY|kind|index|price", with kind 0 for hair and 1 for
                     // clothes.
                     this.sendCommand("BUY|0|" + this.hairCursor + "|" + this.game.hairPrice[this.hairCursor]);
                     this.waitingServer = 1;
                     return;
                  }
               case 2:
                  if(this.game.money < this.game.clothesPrice[this.clothesCursor]) {
                     this.game.notice = "Bạn không có đủ tiền";
                     this.repaint();
                     return;
                  } else {
                     this.sendCommand("BUY|1|" + this.clothesCursor + "|" + this.game.clothesPrice[this.clothesCursor]);
                     this.waitingServer = 1;
                     return;
                  }
               default:
               }
            }
         }
      }
   }

   private void toggleMenu() {
      // Ignored while a request is pending.
      if(this.waitingServer != 1) {
         if(this.boxMode) {
            if(this.boxType == 0) {
               if(this.boxCursor >= this.game.sumHairbox) {
                  return;
               }

               // In box mode the left key deletes the selected slot, sending the slot number
               // rather than the catalogue index used by the wear request.
               this.sendCommand("DELH|" + this.boxCursor);
            } else {
               if(this.boxCursor >= this.game.sumClothesbox) {
                  return;
               }

               this.sendCommand("DELC|" + this.boxCursor);
            }

            this.boxMode = false;
            this.waitingServer = 1;
            this.repaint();
         } else {
            // Outside box mode the key toggles the menu, opening it with row 0 highlighted.
            if(this.menuRow >= 0) {
               this.menuRow = -1;
            } else {
               this.menuRow = 0;
            }

            this.repaint();
         }
      }
   }

   // the row height is always 20, whatever height is passed
   private static boolean hitTest(int x, int y, int left, int top, int width, int height) {
      boolean hit = false;
      // Edges are excluded: with left 0 and width 50, only x from 1 to 48 counts, and y only from
      // top + 1 to top + 18.
      if(x > left && x < left + width - 1 && y > top && y < top + 20 - 1) {
         hit = true;
      }

      return hit;
   }

   protected final void pointerPressed(int x, int y) {
      super.pointerPressed(x, y);
      boolean handled = false;
      int row = 0;
      // With the menu open, a tap on a 110 px wide row selects it and runs it at once; a tap that
      // hits no row falls through to the soft-key checks.
      if(this.menuRow >= 0) {
         while(true) {
            if(row < this.menuRowCount) {
               if(!hitTest(x, y, 0, this.screenHeight - 20 - this.menuRowCount * 20 + row * 20, 110, 20)) {
                  ++row;
                  continue;
               }

               this.menuRow = row;
               this.confirm();
               handled = true;
            }

            if(handled) {
               return;
            }
            break;
         }
      }

      // The bottom strip has three 50 px tap zones: left acts as the menu key, right as back (key
      // -7) and centre as confirm.
      if(hitTest(x, y, 0, this.screenHeight - 20, 50, 20)) {
         this.toggleMenu();
      } else if(hitTest(x, y, this.screenWidth - 50, this.screenHeight - 20, 50, 20)) {
         this.keyPressed(-7);
      } else if(hitTest(x, y, this.screenWidth / 2 - 25, this.screenHeight - 20, 50, 20)) {
         this.confirm();
      } else {
         // Any other tap starts a possible swipe, resolved in pointerReleased.
         this.pointerDown = true;
         this.pressX = x;
         this.pressY = y;
      }
   }

   protected final void pointerReleased(int x, int y) {
      super.pointerReleased(x, y);
      if(this.pointerDown) {
         this.pointerDown = false;
         int distance;
         int direction;
         // The axis with the larger movement decides the direction: 0 right, 1 left, 2 down, 3 up.
         if(x > this.pressX) {
            distance = x - this.pressX;
            direction = 0;
         } else {
            distance = this.pressX - x;
            direction = 1;
         }

         // Vertical wins only if strictly larger, so a diagonal tie counts as horizontal; a press
         // at (100,100) released at (130,110) gives distance 30 and moves right.
         if(y > this.pressY) {
            if(y - this.pressY > distance) {
               distance = y - this.pressY;
               direction = 2;
            }
         } else if(this.pressY - y > distance) {
            distance = this.pressY - y;
            direction = 3;
         }

         // A release at the press point gives distance 0 and moves nothing.
         if(distance > 0) {
            switch(direction) {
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
            case 4:
            default:
               break;
            }
         }

         this.repaint();
      }

   }

   protected final void keyPressed(int keyCode) {
      switch(keyCode) {
      case -7:
      case 8:
         // Back closes the box screen, else the menu, else marks the previewed item as worn on
         // this screen only, without contacting the server.
         if(this.boxMode) {
            this.boxMode = false;
            this.repaint();
         } else if(this.menuRow >= 0) {
            this.menuRow = -1;
            this.repaint();
         } else {
            switch(this.tab) {
            case 0:
               this.wornHair = this.hairCursor;
               break;
            case 1:
               this.wornClothes = this.clothesCursor;
               break;
            default:
               break;
            }
            this.repaint();
         }
         break;
      // Raw key codes: -6 opens the menu, -5 and 10 confirm, and -1 to -4 are up, down, left and
      // right.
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
