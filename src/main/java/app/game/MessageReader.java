/*
 * Runs a background thread that takes text messages from the client's shared queue, splits each
 * one on '|' into tokens and picks a handler by the first token. Handlers either write the parsed
 * values straight into the client object or leave them in the public fields of this reader. The
 * public command field acts as a handshake: a message is taken only while command is empty, and
 * each branch either clears it at once or leaves it set, which holds back the queue until it is
 * emptied again. needsRefresh records that a message was fully handled. Counts taken from the
 * login reply (gaCount, seCount, kCount) size several later replies, so login has to be handled
 * before them.
 */
package app.game;

import java.util.Vector;

/**
 * Extends Thread, but the constructor starts a separate Thread that wraps this object and executes
 * run.
 */
public final class MessageReader extends Thread {
   /**
    * Checked at the top of each loop pass and again before a message is taken; once it is true,
    * run returns.
    */
   private boolean stopped;
   /**
    * First token of the message being handled. While it is non-empty the loop takes no new message
    * from the queue, so it also serves as a busy flag.
    */
   public String command;
   /**
    * Status from the login reply: 1 means the rest of the reply was parsed, and any other value
    * makes handleLogin send KI| instead.
    */
   public int loginResult;
   public int[] slotValues;
   public int[] seValues;
   public String[] playerNames;
   public int[] displayValues;
   public int[] slotIds;
   public int[] usValues;
   public int[] smValues;
   /**
    * Set from the login reply and used as the number of values a later GA message supplies; it is
    * 0 before login, so GA then reads nothing.
    */
   public int gaCount;
   /**
    * Set at login and used as the number of values read by SE, US, SM and ISPLAY.
    */
   public int seCount;
   /**
    * Set at login and used as the number of extra values read by SC.
    */
   public int kCount;
   public int roomValue;
   /**
    * Number of valid entries in gValues: 9 or 13 after SC depending on the game id, 0 for other
    * ids, or the token count minus two after FN1.
    */
   public int gCount;
   public int[] gValues;
   public int fsValue;
   public int dbFirst;
   public int[] hpValues;
   public int eaFirst;
   public int[] fnCounts;
   public int hpCount;
   /**
    * One row per FN slot, indexed by the slot number from the message; fnCounts says how many
    * entries of each row are filled.
    */
   public int[][] fnValues;
   public int[] fnLimits;
   /**
    * Gold from the login reply, copied into client.money.
    */
   private int gold;
   public int[] extraValues;
   private Choibai client;
   public int cmAmount;
   public int cmLevel;
   public int dlMin;
   public int dlMax;
   public String chatText;
   public int chatIndex;
   public int registerResult;
   /**
    * Counts loop passes; every 500 passes it is reset and System.gc() is called.
    */
   private int loopCount;
   public int msValue;
   public int dbSecond;
   public int bcValue;
   /**
    * Fields of the current message split on '|', with tokens[0] holding the command. MSG shortens
    * tokens[2] in place while it wraps the text.
    */
   private String[] tokens;
   public int eaSecond;
   public int uValue;
   public int hpValue;
   /**
    * Three values per slot, filled by S3C.
    */
   public int[][] slotRows;
   public int opValue;
   /**
    * Filled by RS3, which resets rsFirst to -1 for slots missing from the message; rsSecond is not
    * reset.
    */
   public int[] rsFirst;
   public int[] rsSecond;
   public int[] db2Values;
   public int db2Count;
   public int fnValue;
   public int db2Second;
   public int db2Third;
   public int thValue;
   /**
    * Row of the user just added by ZO or removed by LZ; after an LZ with no match it is the old
    * sumUser plus one.
    */
   public int zoIndex;
   public String thText;
   public String stopNotice;
   /**
    * Cleared as each message is split and set true by handlers that finish; it stays false if a
    * handler throws or leaves through break dispatch.
    */
   public boolean needsRefresh;
   private Thread worker;
   private boolean ready2 = false;

   /**
    * Arrays are allocated before the worker starts, so run never runs against unallocated arrays.
    */
   public MessageReader(Choibai client) {
      this.client = client;
      this.initArrays();
      this.loopCount = 0;
      // The new Thread wraps this object, so run below is the code it executes.
      this.worker = new Thread(this);
      this.worker.start();
   }

   /**
    * Per-slot arrays hold 50 entries, name and id arrays 10, score arrays 20 and the rs and fn
    * limit arrays 8. Seat ids start at -1 and names at the empty string.
    */
   private void initArrays() {
      this.rsFirst = new int[8];
      this.rsSecond = new int[8];
      this.slotRows = new int[8][3];
      this.slotValues = new int[50];
      this.seValues = new int[50];
      this.usValues = new int[50];
      this.displayValues = new int[50];
      this.smValues = new int[50];
      this.playerNames = new String[10];
      this.slotIds = new int[10];
      this.gValues = new int[20];
      this.db2Values = new int[20];

      for(int i = 0; i < 10; ++i) {
         this.playerNames[i] = "";
         this.slotIds[i] = -1;
      }

      // An empty command lets the loop take the first queued message.
      this.command = "";
      this.roomValue = 0;
      this.gValues = new int[20];
      this.hpValues = new int[10];
      this.fnValues = new int[4][10];
      this.fnCounts = new int[4];

      for(int i = 0; i < 4; ++i) {
         this.fnCounts[i] = 0;
      }

      this.fnLimits = new int[8];
      this.extraValues = new int[8];
      this.stopped = false;
      this.loginResult = 0;
      System.out.println(new StringBuffer().append("OK init: ").append(this.loginResult).toString());
      this.chatText = "";
   }

   /**
    * Takes effect at the next check in run, so a message already being dispatched is finished
    * first. Clearing worker does not interrupt the thread.
    */
   public final void requestStop() {
      this.stopped = true;
      this.worker = null;
   }

   // keeps only digits and '-' before parsing
   private int parseNumber(String text) {
      // Example: "-12ab3" keeps "-123" and returns -123. "x" leaves an empty string and "1-2"
      // keeps a misplaced minus, so both fail to parse.
      String digits = "";

      for(int i = 0; i < text.length(); ++i) {
         switch(text.charAt(i)) {
         case '-':
         case '0':
         case '1':
         case '2':
         case '3':
         case '4':
         case '5':
         case '6':
         case '7':
         case '8':
         case '9':
            digits = new StringBuffer().append(digits).append(text.charAt(i)).toString();
         }
      }

      try {
         return Integer.parseInt(digits.trim());
      } catch (NumberFormatException e) {
         // On a parse failure the raw text is written to client.notice and 0 is returned, so
         // callers never receive a NumberFormatException from here.
         this.client.notice = new StringBuffer().append("Number format exeption: ").append(text).append(".").toString();
         return 0;
      }
   }

   /**
    * Token layout of a successful reply: 1 status, 2 to 4 the three counts, 5 gold, 6 sex, 7 hair,
    * 8 clothes, 9 hat, 10 experience, 11 the server version string, 12 an optional data version,
    * and 13 to 16 four more client settings.
    */
   private void handleLogin() {
      this.loginResult = this.parseNumber(this.tokens[1]);
      System.out.println(new StringBuffer().append("OK: ").append(this.loginResult).toString());
      if (this.loginResult == 1) {
         this.client.textLoading = "Đang đăng nhập";
         this.gaCount = this.parseNumber(this.tokens[2]);
         this.seCount = this.parseNumber(this.tokens[3]);
         this.kCount = this.parseNumber(this.tokens[4]);
         this.gold = this.parseNumber(this.tokens[5]);
         this.client.money = this.gold;
         this.client.yourSex = this.parseNumber(this.tokens[6]);
         this.client.yourHair = this.parseNumber(this.tokens[7]);
         // Hair and clothes indexes are clamped to the last index for the player's sex, with sex 0
         // using the boy counts and any other value the girl counts; for example hair 9 with
         // sumboyhair 6 becomes 5.
         if (this.client.yourSex == 0) {
            if (this.client.yourHair >= this.client.sumboyhair) {
               this.client.yourHair = this.client.sumboyhair - 1;
            }
         } else if (this.client.yourHair >= this.client.sumgirlhair) {
            this.client.yourHair = this.client.sumgirlhair - 1;
         }

         this.client.yourClothes = this.parseNumber(this.tokens[8]);
         if (this.client.yourSex == 0) {
            if (this.client.yourClothes >= this.client.sumboyclothes) {
               this.client.yourClothes = this.client.sumboyclothes - 1;
            }
         } else if (this.client.yourClothes >= this.client.sumgirlclothes) {
            this.client.yourClothes = this.client.sumgirlclothes - 1;
         }

         this.client.yourHat = this.parseNumber(this.tokens[9]);
         this.client.experience = this.parseNumber(this.tokens[10]);
         this.client.serverVersion = this.tokens[11];
         if (this.tokens.length > 12) {
            this.client.serverdataVersion = this.parseNumber(this.tokens[12]);
            this.client.dataVersion = this.client.serverdataVersion;
         }

         this.client.highScorePrice = this.parseNumber(this.tokens[13]);
         this.client.minMillion = this.parseNumber(this.tokens[14]);
         this.client.help = this.parseNumber(this.tokens[15]);
         this.client.boibaiPrice = this.parseNumber(this.tokens[16]);
         // Money tier from 0 to 5, where 10000, 30000, 100000, 200000 and 500000 are the lower
         // bounds of tiers 1 to 5; for example 150000 gives tier 3.
         if (this.client.money >= 500000) {
            this.client.yourNick1 = 5;
         } else if (this.client.money >= 200000) {
            this.client.yourNick1 = 4;
         } else if (this.client.money >= 100000) {
            this.client.yourNick1 = 3;
         } else if (this.client.money >= 30000) {
            this.client.yourNick1 = 2;
         } else if (this.client.money >= 10000) {
            this.client.yourNick1 = 1;
         } else {
            this.client.yourNick1 = 0;
         }

         // Experience tier with lower bounds 500, 1000, 10000, 100000 and 1000000; for example 750
         // gives tier 1.
         if (this.client.experience >= 1000000) {
            this.client.yourNick2 = 5;
         } else if (this.client.experience >= 100000) {
            this.client.yourNick2 = 4;
         } else if (this.client.experience >= 10000) {
            this.client.yourNick2 = 3;
         } else if (this.client.experience >= 1000) {
            this.client.yourNick2 = 2;
         } else if (this.client.experience >= 500) {
            this.client.yourNick2 = 1;
         } else {
            this.client.yourNick2 = 0;
         }

         // The stored hat value is one less than the value sent, so a sent 0 becomes -1.
         --this.client.yourHat;
      } else {
         // Any status other than 1 sends KI| through the writer thread and parses nothing else.
         this.client.writerThread.sendMessage("KI|");
      }

   }

   /**
    * Values start at tokens[1], and the count comes from gaCount, which only the login reply sets.
    */
   private void readSlotValues() {
      for(int i = 0; i < this.gaCount; ++i) {
         this.slotValues[i] = this.parseNumber(this.tokens[i + 1]);
      }

   }

   /**
    * The number of values comes from seCount, which only the login reply sets.
    */
   private void readSeValues() {
      for(int i = 0; i < this.seCount; ++i) {
         this.seValues[i] = this.parseNumber(this.tokens[i + 1]);
      }

   }

   /**
    * The seat count is 4, or 8 when client.IDgame is 1. With 4 seats the names come from tokens 2
    * to 5, roomValue from tokens[6] and userBegin from tokens[7] minus one.
    */
   private void readRoomInfo() {
      this.client.moneySetup = this.parseNumber(this.tokens[1]);
      int count = 4;
      if (this.client.IDgame == 1) {
         count = 8;
      }

      for(int i = 0; i < count; ++i) {
         this.playerNames[i] = this.tokens[i + 2];
      }

      this.roomValue = this.parseNumber(this.tokens[count + 2 - 1 + 1]);
      this.client.userBegin = this.parseNumber(this.tokens[count + 2 - 1 + 2]) - 1;
   }

   /**
    * Reads 4 or 8 ids starting at tokens[1]. The -1 stays only if reading that token throws, and
    * the throw also ends the handling of the message.
    */
   private void readSlotIds() {
      int count = 4;
      if (this.client.IDgame == 1) {
         count = 8;
      }

      for(int i = 0; i < count; ++i) {
         this.slotIds[i] = -1;
         this.slotIds[i] = this.parseNumber(this.tokens[i + 1]);
      }

   }

   /**
    * The SC layout depends on client.IDgame. Id 0 reads 9 values from tokens 1 to 9 and takes the
    * extras from tokens[11] on, skipping tokens[10]. Ids 2 and 4 read 13 values and take the
    * extras from tokens[15] on. Other ids read nothing and leave gCount at the 0 set by the
    * caller.
    */
   private void readScoreValues() {
      int i;
      if (this.client.IDgame == 0) {
         for(i = 0; i < 9; ++i) {
            this.gValues[i] = this.parseNumber(this.tokens[i + 1]);
         }

         for(i = 0; i < this.kCount; ++i) {
            this.extraValues[i] = this.parseNumber(this.tokens[i + 10 + 1]);
         }

         this.gCount = 9;
      }

      if (this.client.IDgame == 2 || this.client.IDgame == 4) {
         for(i = 0; i < 13; ++i) {
            this.gValues[i] = this.parseNumber(this.tokens[i + 1]);
         }

         for(i = 0; i < this.kCount; ++i) {
            this.extraValues[i] = this.parseNumber(this.tokens[i + 14 + 1]);
         }

         this.gCount = 13;
      }

   }

   /**
    * tokens[1] becomes hpValue, and every later non-empty token is appended to hpValues. The array
    * is zeroed first, so entries past hpCount read 0.
    */
   private void readHpInfo() {
      this.hpValue = this.parseNumber(this.tokens[1]);
      this.hpCount = 0;

      for(int i = 0; i < 10; ++i) {
         this.hpValues[i] = 0;
      }

      for(int i = 2; i < this.tokens.length; ++i) {
         if (this.tokens[i].length() > 0) {
            this.hpValues[this.hpCount] = this.parseNumber(this.tokens[i]);
            ++this.hpCount;
         }
      }

   }

   /**
    * Reads groups of six tokens starting at tokens[1]: id, sex, hair, clothes, hat and experience,
    * where the id selects the row in the client arrays. With 13 tokens, meaning two groups, the
    * bound (13-3)/6 = 1 gives passes 0 and 1.
    */
   private void readUserInfo() {
      for(int i = 0; i <= (this.tokens.length - 3) / 6; ++i) {
         int id = this.parseNumber(this.tokens[i * 6 + 1]);
         this.client.sex[id] = this.parseNumber(this.tokens[i * 6 + 1 + 1]);
         this.client.hair[id] = this.parseNumber(this.tokens[i * 6 + 2 + 1]);
         if (this.client.sex[id] == 0) {
            if (this.client.hair[id] >= this.client.sumboyhair) {
               this.client.hair[id] = this.client.sumboyhair - 1;
            }
         } else if (this.client.hair[id] >= this.client.sumgirlhair) {
            this.client.hair[id] = this.client.sumgirlhair - 1;
         }

         this.client.clothes[id] = this.parseNumber(this.tokens[i * 6 + 3 + 1]);
         if (this.client.sex[id] == 0) {
            if (this.client.clothes[id] >= this.client.sumboyclothes) {
               this.client.clothes[id] = this.client.sumboyclothes - 1;
            }
         } else if (this.client.clothes[id] >= this.client.sumgirlclothes) {
            this.client.clothes[id] = this.client.sumgirlclothes - 1;
         }

         this.client.hat[id] = this.parseNumber(this.tokens[i * 6 + 4 + 1]);
         this.client.userExper[id] = this.parseNumber(this.tokens[i * 6 + 5 + 1]);
         // Raw experience is replaced by a tier from 0 to 5 with lower bounds 1000, 5000, 10000,
         // 100000 and 1000000, which differ from the bounds used for the local player's own
         // experience.
         if (this.client.userExper[id] >= 1000000) {
            this.client.userExper[id] = 5;
         } else if (this.client.userExper[id] >= 100000) {
            this.client.userExper[id] = 4;
         } else if (this.client.userExper[id] >= 10000) {
            this.client.userExper[id] = 3;
         } else if (this.client.userExper[id] >= 5000) {
            this.client.userExper[id] = 2;
         } else if (this.client.userExper[id] >= 1000) {
            this.client.userExper[id] = 1;
         } else {
            this.client.userExper[id] = 0;
         }
      }

   }

   /**
    * Exchange sort of the first sumUser entries of paintorder by each user's newPosY, smallest
    * first. For example, order [0,1,2] with y values 80, 20 and 50 becomes [1,0,2] and then
    * [1,2,0].
    */
   private void sortPaintOrder() {
      for(int i = 0; i < this.client.sumUser - 1; ++i) {
         for(int j = i + 1; j < this.client.sumUser; ++j) {
            if (this.client.newPosY[this.client.paintorder[i]] > this.client.newPosY[this.client.paintorder[j]]) {
               int tmp = this.client.paintorder[i];
               this.client.paintorder[i] = this.client.paintorder[j];
               this.client.paintorder[j] = tmp;
            }
         }
      }

   }

   /**
    * Stores tokens[2] as the chat text of the first user whose name equals tokens[1]; chatIndex
    * keeps its previous value when no name matches.
    */
   private void applyChat() {
      String name = this.tokens[1];
      String text = this.tokens[2];

      for(int i = 0; i < this.client.sumUser; ++i) {
         if (this.client.nameUser[i].compareTo(name) == 0) {
            this.client.chatReceive[i] = text;
            this.chatIndex = i;
            break;
         }
      }

   }

   /**
    * Always reads exactly 8 values, from tokens 1 to 8.
    */
   private void readMoValues() {
      for(int i = 0; i < 8; ++i) {
         this.extraValues[i] = this.parseNumber(this.tokens[i + 1]);
      }

   }

   // each "FN" block: slot, limit, then values up to the next "FN" or the end
   private void readFnValues() {
      // Example FN|0|3|5|7|FN|1|2|9: pos 0 is the command token itself. Slot 0 gets limit 3 and
      // values 5 and 7, and the scan stops at the second FN. Slot 1 then gets limit 2 and value 9,
      // and reaching the end of the tokens returns.
      int pos = 0;

      while(pos >= 0) {
         if (this.tokens[pos].compareTo("FN") == 0) {
            int slot = this.parseNumber(this.tokens[pos + 1]);
            this.fnLimits[slot] = this.parseNumber(this.tokens[pos + 2]);
            // The count is reset for each block, so a slot repeated within one message keeps only
            // the values of its last block.
            this.fnCounts[slot] = 0;

            int next;
            for(next = pos + 3; this.tokens[next].compareTo("FN") != 0; ++next) {
               if (this.tokens[next].length() > 0) {
                  this.fnValues[slot][this.fnCounts[slot]] = this.parseNumber(this.tokens[next]);
                  ++this.fnCounts[slot];
               }

               // At the last token, next is pushed past the end so that the check below returns
               // instead of scanning further.
               if (next >= this.tokens.length - 1) {
                  next = this.tokens.length;
                  break;
               }
            }

            if (next >= this.tokens.length) {
               return;
            }

            pos = next;
         }
      }

   }

   /**
    * Each pass sleeps 10 ms and then handles at most one message. Any exception thrown by a
    * handler is swallowed, so a short or malformed message leaves in place whatever fields were
    * written before the failure.
    */
   public final void run() {
      while(true) {
         if (this.stopped) {
            return;
         }

         try {
            // An interrupt only cuts the sleep short; stopping depends on the stopped flag alone.
            Thread.sleep(10L);
         } catch (InterruptedException e) {
         }

         // The label lets the LF and RMF branches leave the whole dispatch with break, skipping
         // the rest of their branch.
         dispatch:
         try {
            // A message is taken only while command is empty, and branches that do not clear
            // command hold the queue until it is emptied again. The head is removed before
            // parsing, so a message that fails is dropped and not retried.
            if (this.client._queue.size() > 0 && this.command.length() <= 0 && !this.stopped) {
               String message = (String)this.client._queue.elementAt(0);
               this.client._queue.removeElementAt(0);
               this.tokens = null;
               char separator = '|';
               String text = message;
               Vector parts = new Vector();
               int start = 0;
               int index = text.indexOf(separator, 0);
               String[] split;
               // split the message on '|'; no separator gives null
               if (index < 0) {
                  split = null;
               } else {
                  // Example "GM|1|2": the loop collects "GM" and "1", and the tail after the last
                  // '|' adds "2". A trailing '|' produces a final empty token, which is why
                  // several handlers skip empty tokens.
                  while(index >= 0) {
                     parts.addElement(text.substring(start, index));
                     start = index + 1;
                     index = text.indexOf(separator, start);
                  }

                  if (parts.isEmpty()) {
                     split = null;
                  } else {
                     parts.addElement(text.substring(text.lastIndexOf(separator) + 1, text.length()));
                     String[] array = new String[parts.size()];

                     for(int i = 0; i < parts.size(); ++i) {
                        array[i] = parts.elementAt(i).toString();
                     }

                     split = array;
                  }
               }

               this.tokens = split;
               this.needsRefresh = false;
               // With no '|' in the message, tokens is null and this line throws; the catch drops
               // the message and command stays empty.
               this.command = this.tokens[0];
               this.command.toUpperCase();
               System.out.println(new StringBuffer().append("Receive: ").append(message).toString());
               // tokens[1] is the source and tokens[2] the target. Index 10 stands for the local
               // player, matched against client.username, and rows 0 to sumUser-1 stand for the
               // others. The source is marked -10 and the target 0 in userkiss, and a name that
               // matches nothing leaves its side at row 0.
               if (this.command.compareTo("KISS") == 0) {
                  int target = 0;
                  int source = 0;
                  if (this.client.username.compareTo(this.tokens[2]) == 0) {
                     this.client.userkiss[10] = 0;
                     target = 10;
                  }

                  if (this.client.username.compareTo(this.tokens[1]) == 0) {
                     this.client.userkiss[10] = -10;
                     source = 10;
                  }

                  for(int i = 0; i < this.client.sumUser; ++i) {
                     if (this.client.nameUser[i].compareTo(this.tokens[2]) == 0) {
                        this.client.userkiss[i] = 0;
                        target = i;
                     }

                     if (this.client.nameUser[i].compareTo(this.tokens[1]) == 0) {
                        this.client.userkiss[i] = -10;
                        source = i;
                     }
                  }

                  // The source is placed at x + 10 beside the target, in both its current and its
                  // destination position. When either side is the local player, the other user is
                  // placed beside yourPosX and yourPosY instead.
                  if (target == 10) {
                     this.client.userPosX[source] = this.client.yourPosX + 10;
                     this.client.userPosY[source] = this.client.yourPosY;
                     this.client.newPosX[source] = this.client.yourPosX + 10;
                     this.client.newPosY[source] = this.client.yourPosY;
                  } else if (source == 10) {
                     this.client.userPosX[target] = this.client.yourPosX + 10;
                     this.client.userPosY[target] = this.client.yourPosY;
                     this.client.newPosX[target] = this.client.yourPosX + 10;
                     this.client.newPosY[target] = this.client.yourPosY;
                  } else {
                     this.client.userPosX[source] = this.client.userPosX[target] + 10;
                     this.client.userPosY[source] = this.client.userPosY[target];
                     this.client.newPosX[source] = this.client.userPosX[target] + 10;
                     this.client.newPosY[source] = this.client.userPosY[target];
                  }

                  this.command = "";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("DOKILL") == 0) {
                  int target = 0;
                  int source = 0;
                  if (this.client.username.compareTo(this.tokens[2]) == 0) {
                     this.client.userkill[10] = 0;
                     target = 10;
                  }

                  if (this.client.username.compareTo(this.tokens[1]) == 0) {
                     this.client.userkill[10] = -10;
                     source = 10;
                  }

                  for(int i = 0; i < this.client.sumUser; ++i) {
                     if (this.client.nameUser[i].compareTo(this.tokens[2]) == 0) {
                        this.client.userkill[i] = 0;
                        target = i;
                     }

                     if (this.client.nameUser[i].compareTo(this.tokens[1]) == 0) {
                        this.client.userkill[i] = -10;
                        source = i;
                     }
                  }

                  System.out.println(new StringBuffer().append("ID: ").append(target).append(" ").append(source).toString());
                  if (target == 10) {
                     this.client.userPosX[source] = this.client.yourPosX + 10;
                     this.client.userPosY[source] = this.client.yourPosY;
                     this.client.newPosX[source] = this.client.yourPosX + 10;
                     this.client.newPosY[source] = this.client.yourPosY;
                  } else if (source == 10) {
                     this.client.userPosX[target] = this.client.yourPosX + 10;
                     this.client.userPosY[target] = this.client.yourPosY;
                     this.client.newPosX[target] = this.client.yourPosX + 10;
                     this.client.newPosY[target] = this.client.yourPosY;
                  } else {
                     this.client.userPosX[source] = this.client.userPosX[target] + 10;
                     this.client.userPosY[source] = this.client.userPosY[target];
                     this.client.newPosX[source] = this.client.userPosX[target] + 10;
                     this.client.newPosY[source] = this.client.userPosY[target];
                  }

                  this.command = "";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("BB") == 0) {
                  this.client.tittle = this.tokens[1];
                  this.command = "";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("BB1") == 0) {
                  System.out.println("BB1111");
                  this.client.comment = this.tokens[1];
                  this.needsRefresh = true;
               } else if (this.command.compareTo("BOXH") == 0) {
                  // Each non-empty token is stored at its own position minus one and counted. For
                  // example, BOXH|3|5| stores 3 and 5 at indexes 0 and 1 and ignores the trailing
                  // empty token, giving sumHairbox 2.
                  this.client.sumHairbox = 0;

                  for(int i = 1; i < this.tokens.length; ++i) {
                     if (this.tokens[i].length() > 0) {
                        this.client.hairbox[i - 1] = this.parseNumber(this.tokens[i]);
                        ++this.client.sumHairbox;
                     }
                  }

                  this.command = "";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("BOXC") == 0) {
                  // Works like BOXH but for clothes, and it leaves command set.
                  this.client.sumClothesbox = 0;

                  for(int i = 1; i < this.tokens.length; ++i) {
                     if (this.tokens[i].length() > 0) {
                        this.client.clothesbox[i - 1] = this.parseNumber(this.tokens[i]);
                        ++this.client.sumClothesbox;
                     }
                  }

                  this.needsRefresh = true;
               } else if (this.command.compareTo("RUNTIME") == 0) {
                  this.command = "";

                  // Every token after the command is parsed, empty ones included; an empty one
                  // becomes 0 and writes client.notice through parseNumber.
                  for(int i = 1; i < this.tokens.length; ++i) {
                     this.client.times[i - 1] = this.parseNumber(this.tokens[i]);
                  }

                  this.needsRefresh = true;
               } else if (this.command.compareTo("SG") == 0) {
                  // Tokens 1 to 3 are a user, a level and a text kept in stopNotice; command stays
                  // set.
                  this.client.userStopGame = this.parseNumber(this.tokens[1]);
                  this.client.levelStop = this.parseNumber(this.tokens[2]);
                  this.stopNotice = this.tokens[3];
                  this.needsRefresh = true;
               } else if (this.command.compareTo("NOTICE") == 0) {
                  this.client.notice = this.tokens[1];
                  this.command = "";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("AS") == 0) {
                  this.client.userAns = this.parseNumber(this.tokens[1]);
                  this.client.ans = this.tokens[2];
                  this.client.quesNum = this.parseNumber(this.tokens[3]);
                  this.client.truecase = this.tokens[4];
                  this.needsRefresh = true;
               } else if (this.command.compareTo("HELP") == 0) {
                  this.client.truecase = this.tokens[1];
                  this.needsRefresh = true;
               } else if (this.command.compareTo("MILI") == 0) {
                  // tokens[6] is the question index, and tokens 1 to 5 are the question text and
                  // four options stored at that index. A failure inside is caught here, so
                  // needsRefresh is still set.
                  try {
                     this.client.sumQuestion = this.parseNumber(this.tokens[6]);
                     this.client.question[this.client.sumQuestion] = this.tokens[1];
                     this.client.caseA[this.client.sumQuestion] = this.tokens[2];
                     this.client.caseB[this.client.sumQuestion] = this.tokens[3];
                     this.client.caseC[this.client.sumQuestion] = this.tokens[4];
                     this.client.caseD[this.client.sumQuestion] = this.tokens[5];
                  } catch (Exception e) {
                     System.out.println("AAA");
                  }

                  this.needsRefresh = true;
               } else if (this.command.compareTo("CPASS") == 0) {
                  int result;
                  // A result of 0 selects the first fixed notice and any other value the second.
                  if ((result = this.parseNumber(this.tokens[1])) == 0) {
                     this.client.notice = "Đổi pass không thành công";
                  } else {
                     this.client.notice = "Đổi pass thành công";
                  }

                  this.needsRefresh = true;
               } else if (this.command.compareTo("SHOP") == 0) {
                  // The tokens after the command hold three lists of equal length, clothes then
                  // hair then hats, and each price is multiplied by 1000. With 7 tokens the count
                  // is 2, so clothes come from tokens 1 and 2, hair from 3 and 4, and hats from 5
                  // and 6.
                  int count = (this.tokens.length - 1) / 3;

                  for(int i = 0; i < count; ++i) {
                     this.client.clothesPrice[i] = this.parseNumber(this.tokens[i + 1]) * 1000;
                  }

                  for(int i = 0; i < count; ++i) {
                     this.client.hairPrice[i] = this.parseNumber(this.tokens[i + 1 + count]) * 1000;
                  }

                  for(int i = 0; i < count; ++i) {
                     this.client.hatPrice[i] = this.parseNumber(this.tokens[i + 1 + count * 2]) * 1000;
                  }

                  this.needsRefresh = true;
               } else if (this.command.compareTo("MEMORY") == 0) {
                  // Sets the game notice text and resets gameNoticePos to 400 and gameNoticeCount
                  // to 0.
                  this.client.gameNotice = this.tokens[1];
                  this.client.gameNoticePos = 400;
                  this.client.gameNoticeCount = 0;
                  this.command = "";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("NAPSMS") == 0) {
                  // tokens[2] replaces the money total, and tokens[1] is the added amount shown in
                  // the notice.
                  this.client.money = this.parseNumber(this.tokens[2]);
                  this.client.notice = new StringBuffer().append("Bạn vừa nạp ").append(this.tokens[1]).append(" Gold vào tài khoản").toString();
                  this.command = "";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("SMSCODE") == 0) {
                  this.command = "";
                  // Status "1" sets a fixed notice, and status "0" replaces money with tokens[3]
                  // and reports tokens[2]. Any other status changes nothing but still sets
                  // needsRefresh.
                  if (this.tokens[1].compareTo("1") == 0) {
                     this.client.notice = "Sai mã thẻ hoặc hệ thống đang bảo trì";
                  }

                  if (this.tokens[1].compareTo("0") == 0) {
                     this.client.money = this.parseNumber(this.tokens[3]);
                     this.client.notice = new StringBuffer().append("Bạn vừa nạp ").append(this.tokens[2]).append("Gold vào tài khoản").toString();
                  }

                  this.needsRefresh = true;
               } else if (this.command.compareTo("INFOSMS") == 0) {
                  this.client.sumSMSinfo = 0;

                  // Six tokens per entry: a name, two amounts, a kind, a master number and a
                  // syntax string. The count (length-1)/6 drops an incomplete tail, so 14 tokens
                  // give 2 entries.
                  for(int i = 0; i < (this.tokens.length - 1) / 6; ++i) {
                     this.client.SMSname[i] = this.tokens[i * 6 + 1];
                     this.client.realSMSmoney[i] = this.parseNumber(this.tokens[i * 6 + 1 + 1]);
                     this.client.SMSmoney[i] = this.parseNumber(this.tokens[i * 6 + 2 + 1]);
                     this.client.SMSkind[i] = this.parseNumber(this.tokens[i * 6 + 3 + 1]);
                     this.client.SMSmaster[i] = this.parseNumber(this.tokens[i * 6 + 4 + 1]);
                     this.client.SMSsyntax[i] = this.tokens[i * 6 + 5 + 1];
                     ++this.client.sumSMSinfo;
                  }

                  this.needsRefresh = true;
               } else if (this.command.compareTo("SLAVE") == 0) {
                  // tokens[1] is stored as sumSlave, and host and port pairs follow from
                  // tokens[2], with ports kept as strings. For example, 6 tokens give two pairs,
                  // from tokens 2 and 3 and from tokens 4 and 5.
                  this.client.sumSlave = this.parseNumber(this.tokens[1]);

                  for(int i = 0; i < (this.tokens.length - 2) / 2; ++i) {
                     this.client.host[i] = this.tokens[(i << 1) + 2];
                     this.client.port[i] = this.tokens[(i << 1) + 3];
                  }

                  this.needsRefresh = true;
               } else if (this.command.compareTo("TH") == 0) {
                  // tokens[2] is stored in thValue. Each token from tokens[3] on is compared with
                  // the codes 1, 2, 4, 8, 16 and 32, and each match appends a phrase ending in a
                  // comma. A token is matched as a whole, so a token of 3 matches no case.
                  this.thValue = this.parseNumber(this.tokens[2]);
                  this.thText = "Thúi";

                  for(int i = 3; i < this.tokens.length; ++i) {
                     switch(this.parseNumber(this.tokens[i])) {
                     case 1:
                        this.thText = new StringBuffer().append(this.thText).append(" tứ quý,").toString();
                        break;
                     case 2:
                        this.thText = new StringBuffer().append(this.thText).append(" 3 đôi thông,").toString();
                        break;
                     case 4:
                        this.thText = new StringBuffer().append(this.thText).append(" 2 bích,").toString();
                        break;
                     case 8:
                        this.thText = new StringBuffer().append(this.thText).append(" 2 tép,").toString();
                        break;
                     case 16:
                        this.thText = new StringBuffer().append(this.thText).append(" 2 rô,").toString();
                        break;
                     case 32:
                        this.thText = new StringBuffer().append(this.thText).append(" 2 cơ,").toString();
                     }
                  }

                  // Drops the last character, which removes the comma after the final appended
                  // phrase.
                  this.thText = this.thText.substring(0, this.thText.length() - 1);
                  this.needsRefresh = true;
               } else if (this.command.compareTo("FN4") == 0) {
                  this.fnValue = this.parseNumber(this.tokens[1]);
                  this.needsRefresh = true;
               } else if (this.command.compareTo("FN2") == 0) {
                  // Writes the same field as FN4, but reads it from tokens[3] rather than
                  // tokens[1].
                  this.fnValue = this.parseNumber(this.tokens[3]);
                  this.needsRefresh = true;
               } else if (this.command.compareTo("FN1") == 0) {
                  // Skips tokens[1]. The tokens from index 2 on fill gValues, and gCount is set to
                  // how many there are.
                  for(int i = 2; i < this.tokens.length; ++i) {
                     this.gValues[i - 2] = this.parseNumber(this.tokens[i]);
                  }

                  this.gCount = this.tokens.length - 2;
                  this.needsRefresh = true;
               } else if (this.command.compareTo("GM") == 0) {
                  this.client.gameMode = this.parseNumber(this.tokens[1]);
                  // The old keyRoom is kept so that a change between two non-negative values posts
                  // a notice naming the new holder from client.listUser; a change from or to a
                  // negative value posts nothing.
                  int oldKeyRoom = this.client.keyRoom;
                  this.client.keyRoom = this.parseNumber(this.tokens[2]);
                  if (oldKeyRoom >= 0 && this.client.keyRoom >= 0 && oldKeyRoom != this.client.keyRoom) {
                     this.client.notice = new StringBuffer().append("Đổi CHƯƠNG sang cho '").append(this.client.listUser[this.client.keyRoom]).append("'").toString();
                  }

                  this.command = "";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("RS3") == 0) {
                  // Resets rsFirst to -1 for all 8 slots and then reads triples of slot, first and
                  // second starting at tokens[1]; with 7 tokens, length/3 gives 2 triples.
                  for(int i = 0; i < 8; ++i) {
                     this.rsFirst[i] = -1;
                  }

                  for(int i = 0; i < this.tokens.length / 3; ++i) {
                     int slot = this.parseNumber(this.tokens[i * 3 + 1]);
                     this.rsFirst[slot] = this.parseNumber(this.tokens[i * 3 + 2]);
                     this.rsSecond[slot] = this.parseNumber(this.tokens[i * 3 + 3]);
                  }

                  this.needsRefresh = true;
               } else if (this.command.compareTo("OP") == 0) {
                  this.opValue = this.parseNumber(this.tokens[1]);
                  this.needsRefresh = true;
               } else if (this.command.compareTo("S3C") == 0) {
                  // Groups of four starting at tokens[1]: a slot followed by three values. With 9
                  // tokens, length/4 gives 2 groups.
                  for(int i = 0; i < this.tokens.length / 4; ++i) {
                     int slot = this.parseNumber(this.tokens[(i << 2) + 1]);
                     this.slotRows[slot][0] = this.parseNumber(this.tokens[(i << 2) + 2]);
                     this.slotRows[slot][1] = this.parseNumber(this.tokens[(i << 2) + 3]);
                     this.slotRows[slot][2] = this.parseNumber(this.tokens[(i << 2) + 4]);
                  }

                  this.needsRefresh = true;
               } else if (this.command.compareTo("MO") == 0) {
                  this.readMoValues();
                  this.needsRefresh = true;
               } else if (this.command.compareTo("COM") == 0) {
                  this.applyChat();
                  this.needsRefresh = true;
               } else if (this.command.compareTo("LZ") == 0) {
                  // Finds the first user named tokens[1], shifts every later row down by one
                  // across all the per-user arrays and decrements sumUser. For example, removing
                  // row 0 of 3 moves rows 1 and 2 to 0 and 1.
                  String name = this.tokens[1];
                  boolean found = false;
                  // The default lies past the last row and marks that no user matched.
                  this.zoIndex = this.client.sumUser + 1;

                  for(int i = 0; i < this.client.sumUser; ++i) {
                     if (this.client.nameUser[i].compareTo(name) == 0) {
                        found = true;
                        this.zoIndex = i;
                        break;
                     }
                  }

                  this.needsRefresh = true;
                  if (found) {
                     for(int i = this.zoIndex; i < this.client.sumUser - 1; ++i) {
                        this.client.nameUser[i] = this.client.nameUser[i + 1];
                        this.client.userPosX[i] = this.client.userPosX[i + 1];
                        this.client.userPosY[i] = this.client.userPosY[i + 1];
                        this.client.directionUser[i] = this.client.directionUser[i + 1];
                        this.client.newPosX[i] = this.client.newPosX[i + 1];
                        this.client.newPosY[i] = this.client.newPosY[i + 1];
                        this.client.hairUser[i] = this.client.hairUser[i + 1];
                        this.client.clothesUser[i] = this.client.clothesUser[i + 1];
                        this.client.hatUser[i] = this.client.hatUser[i + 1];
                        this.client.sexUser[i] = this.client.sexUser[i + 1];
                        this.client.chatReceive[i] = this.client.chatReceive[i + 1];
                        this.client.moneyZO[i] = this.client.moneyZO[i + 1];
                        this.client.userMoney[i] = this.client.userMoney[i + 1];
                     }
                  }

                  if (found) {
                     --this.client.sumUser;
                  }

                  // paintorder is rebuilt as 0 to sumUser-1 before sorting, because the shift has
                  // invalidated its old indexes.
                  for(int i = 0; i < this.client.sumUser; ++i) {
                     this.client.paintorder[i] = i;
                  }

                  this.sortPaintOrder();
                  // Clears the chat text at row sumUser, which after a removal is the row emptied
                  // by the shift.
                  this.client.chatReceive[this.client.sumUser] = "";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("MV") == 0) {
                  this.command = "";

                  // Tokens 1 to 3 are the new target x, y and direction of the first user named
                  // tokens[4]. Only the newPos values change, and the paint order is sorted again
                  // by the new y.
                  for(int i = 0; i < this.client.sumUser; ++i) {
                     if (this.client.nameUser[i].compareTo(this.tokens[4]) == 0) {
                        this.client.newPosX[i] = this.parseNumber(this.tokens[1]);
                        this.client.newPosY[i] = this.parseNumber(this.tokens[2]);
                        this.client.directionUser[i] = this.parseNumber(this.tokens[3]);
                        break;
                     }
                  }

                  this.sortPaintOrder();
                  this.needsRefresh = true;
               } else if (this.command.compareTo("ZO") == 0) {
                  // Adds a user in the next free row only while fewer than 10 are present and at
                  // least 10 tokens arrived; otherwise command is cleared and the message is
                  // ignored. The layout is sex, hair, clothes, hat, x, y, direction, name and
                  // money.
                  if (this.client.sumUser < 10 && this.tokens.length >= 10) {
                     int index2 = this.client.sumUser;
                     this.client.sexUser[index2] = this.parseNumber(this.tokens[1]);
                     this.client.hairUser[index2] = this.parseNumber(this.tokens[2]);
                     // Hair and clothes are clamped by sex, as in the login reply.
                     if (this.client.sexUser[index2] == 0) {
                        if (this.client.hairUser[index2] >= this.client.sumboyhair) {
                           this.client.hairUser[index2] = this.client.sumboyhair - 1;
                        }
                     } else if (this.client.hairUser[index2] >= this.client.sumgirlhair) {
                        this.client.hairUser[index2] = this.client.sumgirlhair - 1;
                     }

                     this.client.clothesUser[index2] = this.parseNumber(this.tokens[3]);
                     if (this.client.sexUser[index2] == 0) {
                        if (this.client.clothesUser[index2] >= this.client.sumboyclothes) {
                           this.client.clothesUser[index2] = this.client.sumboyclothes - 1;
                        }
                     } else if (this.client.clothesUser[index2] >= this.client.sumgirlclothes) {
                        this.client.clothesUser[index2] = this.client.sumgirlclothes - 1;
                     }

                     this.client.hatUser[index2] = this.parseNumber(this.tokens[4]);
                     this.client.userPosX[index2] = this.parseNumber(this.tokens[5]);
                     this.client.userPosY[index2] = this.parseNumber(this.tokens[6]);
                     this.client.newPosX[index2] = this.parseNumber(this.tokens[5]);
                     this.client.newPosY[index2] = this.parseNumber(this.tokens[6]);
                     this.client.directionUser[index2] = this.parseNumber(this.tokens[7]);
                     this.client.nameUser[index2] = this.tokens[8];
                     this.client.moneyZO[index2] = this.parseNumber(this.tokens[9]);
                     // The money tier bounds here are 20000, 50000, 300000, 1000000 and 10000000;
                     // for example 450000 gives tier 3.
                     if (this.client.moneyZO[index2] >= 10000000) {
                        this.client.userMoney[index2] = 5;
                     } else if (this.client.moneyZO[index2] >= 1000000) {
                        this.client.userMoney[index2] = 4;
                     } else if (this.client.moneyZO[index2] >= 300000) {
                        this.client.userMoney[index2] = 3;
                     } else if (this.client.moneyZO[index2] >= 50000) {
                        this.client.userMoney[index2] = 2;
                     } else if (this.client.moneyZO[index2] >= 20000) {
                        this.client.userMoney[index2] = 1;
                     } else {
                        this.client.userMoney[index2] = 0;
                     }

                     ++this.client.sumUser;
                     // The new row is appended at the end of paintorder and then sorted into place
                     // by its y.
                     this.client.paintorder[index2] = index2;
                     this.client.idOrder[index2] = index2;
                     this.sortPaintOrder();
                     this.zoIndex = index2;
                     this.client.booUser[index2] = true;
                     this.needsRefresh = true;
                  } else {
                     this.command = "";
                  }
               } else if (this.command.compareTo("AF") == 0) {
                  // AF and SMS set only a fixed notice and clear command.
                  this.command = "";
                  this.client.notice = "Không tìm thấy bàn chơi";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("SMS") == 0) {
                  this.client.notice = "Hộp tin nhắn của người này đã đầy";
                  this.command = "";
                  this.needsRefresh = true;
               } else if (this.command.compareTo("TP") != 0 && this.command.compareTo("TR") != 0 && this.command.compareTo("MITL") != 0
                  && this.command.compareTo("MITS") != 0 && this.command.compareTo("TPHOM") != 0 && this.command.compareTo("TTLEN") != 0 && this.command.compareTo("TBACAY") != 0) {
                  if (this.command.compareTo("LF") == 0) {
                     // Six tokens per friend starting at tokens[1]: name, sex, hair, clothes, hat
                     // and an isplay value. Fewer than 6 tokens empties the list. Reaching the
                     // 31st entry leaves through break dispatch, so the list stops at 30 and
                     // needsRefresh stays false.
                     this.client.sumFriends = 0;
                     if (this.tokens.length >= 6) {
                        for(int i = 0; i <= (this.tokens.length - 3) / 6; ++i) {
                           if (i >= 30) {
                              break dispatch;
                           }

                           this.client.listFriends[i] = this.tokens[i * 6 + 1];
                           this.client.sexFriend[i] = this.parseNumber(this.tokens[i * 6 + 2]);
                           this.client.hairFriend[i] = this.parseNumber(this.tokens[i * 6 + 3]);
                           this.client.clothesFriend[i] = this.parseNumber(this.tokens[i * 6 + 4]);
                           this.client.hatFriend[i] = this.parseNumber(this.tokens[i * 6 + 5]);
                           this.client.isplayFriend[i] = this.parseNumber(this.tokens[i * 6 + 6]);
                           ++this.client.sumFriends;
                        }

                        this.needsRefresh = true;
                     } else {
                        this.needsRefresh = true;
                     }
                  } else if (this.command.compareTo("RMF") == 0) {
                     // Stores a friend request name unless 20 are already held or the name is
                     // already listed. A duplicate leaves through break dispatch without setting
                     // needsRefresh.
                     if (this.client.sumFriendRequest < 20) {
                        for(int i = 0; i < this.client.sumFriendRequest; ++i) {
                           if (this.tokens[1].compareTo(this.client.friendRequest[i]) == 0) {
                              break dispatch;
                           }
                        }

                        this.client.friendRequest[this.client.sumFriendRequest] = this.tokens[1];
                        ++this.client.sumFriendRequest;
                     }

                     this.needsRefresh = true;
                  } else if (this.command.compareTo("MF") == 0) {
                     int result;
                     if ((result = this.parseNumber(this.tokens[1])) == 0) {
                        this.client.notice = "Bạn đã kết bạn với người này";
                     } else {
                        this.client.notice = "Đã gửi yêu cầu kết bạn";
                     }

                     this.needsRefresh = true;
                  } else if (this.command.compareTo("BUY") == 0) {
                     // tokens[1] replaces money, and tokens[2] chooses the slot (0 hair, 1
                     // clothes, 2 hat) that receives item tokens[3]; other kinds change only
                     // money. Unlike the login value, the hat id is stored exactly as sent.
                     this.client.money = this.parseNumber(this.tokens[1]);
                     int kind = this.parseNumber(this.tokens[2]);
                     int itemId = this.parseNumber(this.tokens[3]);
                     switch(kind) {
                     case 0:
                        this.client.yourHair = itemId;
                        break;
                     case 1:
                        this.client.yourClothes = itemId;
                        break;
                     case 2:
                        this.client.yourHat = itemId;
                     }

                     this.needsRefresh = true;
                  } else if (this.command.compareTo("MSG") == 0) {
                     this.command = "";
                     // At most 400 messages in total are stored, and later ones are only cleared.
                     // A sender gets a new row in userSend the first time it appears.
                     if (this.client.totalMessage < 400) {
                        int sender = -1;

                        for(int i = 0; i < this.client.sumUserSend; ++i) {
                           if (this.client.userSend[i].compareTo(this.tokens[1]) == 0) {
                              sender = i;
                              break;
                           }
                        }

                        if (sender == -1) {
                           sender = this.client.sumUserSend;
                           this.client.userSend[sender] = this.tokens[1];
                           ++this.client.sumUserSend;
                        }

                        byte[] chars = new byte[50];

                        // wrap the message text into lines that fit the text box
                        while(this.tokens[2].length() > 0) {
                           // At most 50 characters are converted to bytes for measuring their
                           // width.
                           if (this.tokens[2].length() < 50) {
                              TextRenderer.toBytes(this.tokens[2], chars);
                           } else {
                              TextRenderer.toBytes(this.tokens[2].substring(0, 50), chars);
                           }

                           int width = 0;
                           boolean wrapped = false;

                           int i;
                           // Character widths are summed one by one. Once the sum reaches the text
                           // box width minus 60, the text before that character becomes one line,
                           // and the trimmed remainder is wrapped on the next pass.
                           for(i = 0; i < 50 && i <= this.tokens[2].length(); ++i) {
                              width += TextRenderer.charWidth(chars[i], (byte)0);
                              if (width >= Choibai.textBox.getWidth() - 60) {
                                 this.client.message[sender][this.client.sumMessage[sender]] = this.tokens[2].substring(0, i).trim();
                                 this.tokens[2] = this.tokens[2].substring(i).trim();
                                 wrapped = true;
                                 break;
                              }
                           }

                           // Text that fits whole becomes the last line and empties tokens[2],
                           // which ends the loop.
                           if (!wrapped) {
                              this.client.message[sender][this.client.sumMessage[sender]] = this.tokens[2].trim();
                              this.tokens[2] = "";
                           }

                           // Each line takes the next index in message[sender].
                           ++this.client.sumMessage[sender];
                        }

                        // totalMessage counts received messages, not wrapped lines.
                        ++this.client.totalMessage;
                        this.needsRefresh = true;
                     }
                  } else if (this.command.compareTo("DL") == 0) {
                     // Tokens 1 and 2 are stored as dlMin and dlMax exactly as received.
                     this.dlMin = this.parseNumber(this.tokens[1]);
                     this.dlMax = this.parseNumber(this.tokens[2]);
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("REGISTER") == 0) {
                     MessageReader reader = this;
                     // A result of 1 also carries the SMS syntax and master strings. Whatever the
                     // result, both this reader and the writer thread are stopped, so this loop
                     // returns on its next pass.
                     this.registerResult = reader.parseNumber(reader.tokens[1]);
                     if (reader.registerResult == 1) {
                        reader.client.SMSregSyntax = reader.tokens[2];
                        reader.client.SMSregMaster = reader.tokens[3];
                     }

                     reader.requestStop();
                     reader.client.writerThread.stopWriting();
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("LO") == 0) {
                     // Images are loaded before the login fields are parsed, and the login reply
                     // also sets the counts that later replies depend on.
                     this.client.updateData = false;
                     this.client.loadGameImage();
                     this.handleLogin();
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("GA") == 0) {
                     this.readSlotValues();
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("US") == 0) {
                     // seCount from login sets how many tokens are read; SM and ISPLAY below do
                     // the same.
                     for(int i = 0; i < this.seCount; ++i) {
                        this.usValues[i] = this.parseNumber(this.tokens[i + 1]);
                     }

                     this.command = "";
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("SM") == 0) {
                     for(int i = 0; i < this.seCount; ++i) {
                        this.smValues[i] = this.parseNumber(this.tokens[i + 1]);
                     }

                     this.command = "";
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("ISPLAY") == 0) {
                     for(int i = 0; i < this.seCount; ++i) {
                        this.displayValues[i] = this.parseNumber(this.tokens[i + 1]);
                     }

                     this.command = "";
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("SE") == 0) {
                     this.readSeValues();
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("INFO") == 0) {
                     this.readUserInfo();
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("RO") == 0) {
                     this.readRoomInfo();
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("RE") == 0) {
                     this.readSlotIds();
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("SC") == 0) {
                     // gCount is zeroed first so that game ids without a layout leave it at 0.
                     this.gCount = 0;
                     this.readScoreValues();
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("MS") == 0) {
                     this.msValue = this.parseNumber(this.tokens[1]);
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("FS") == 0) {
                     this.fsValue = this.parseNumber(this.tokens[1]);
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("BC") == 0) {
                     this.bcValue = this.parseNumber(this.tokens[1]);
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("DB") == 0) {
                     this.dbFirst = this.parseNumber(this.tokens[1]);
                     this.dbSecond = this.parseNumber(this.tokens[2]);
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("DB2") == 0) {
                     // Shares dbFirst with DB. The tokens from index 4 on fill db2Values, and
                     // db2Count is how many there are.
                     this.dbFirst = this.parseNumber(this.tokens[1]);
                     this.db2Second = this.parseNumber(this.tokens[2]);
                     this.db2Third = this.parseNumber(this.tokens[3]);

                     for(int i = 4; i < this.tokens.length; ++i) {
                        this.db2Values[i - 4] = this.parseNumber(this.tokens[i]);
                     }

                     this.db2Count = this.tokens.length - 4;
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("EA") == 0) {
                     this.eaFirst = this.parseNumber(this.tokens[1]);
                     this.eaSecond = this.parseNumber(this.tokens[2]);
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("HP") == 0) {
                     this.readHpInfo();
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("FN") == 0) {
                     this.readFnValues();
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("U") == 0) {
                     this.uValue = this.parseNumber(this.tokens[1]);
                     this.needsRefresh = true;
                  } else if (this.command.compareTo("CM") == 0) {
                     // With fewer than 3 tokens, tokens[1] is added to money and command is
                     // cleared. Otherwise tokens 1 and 2 are a level and an amount, money is left
                     // as it is, and command stays set.
                     if (this.tokens.length < 3) {
                        this.cmAmount = this.parseNumber(this.tokens[1]);
                        this.client.money += this.cmAmount;
                        this.command = "";
                        this.needsRefresh = true;
                     } else {
                        this.cmLevel = this.parseNumber(this.tokens[1]);
                        this.cmAmount = this.parseNumber(this.tokens[2]);
                        this.needsRefresh = true;
                     }
                  } else if (this.command.compareTo("CHAT") == 0) {
                     try {
                        // If either token is missing, command is cleared so the queue keeps
                        // moving, although chatText may already have been set.
                        this.chatText = this.tokens[1];
                        this.chatIndex = this.parseNumber(this.tokens[2]);
                     } catch (Exception e) {
                        this.command = "";
                     }

                     this.needsRefresh = true;
                  } else {
                     if (this.command.compareTo("I") == 0) {
                        // Stats reply with level, experience, moneyInfo, wins, losses, exits and
                        // one further value in tokens[7]. The tiers use the same bounds as at
                        // login but are based on moneyInfo rather than money.
                        this.client.level = this.parseNumber(this.tokens[1]);
                        this.client.experience = this.parseNumber(this.tokens[2]);
                        this.client.moneyInfo = this.parseNumber(this.tokens[3]);
                        this.client.win = this.parseNumber(this.tokens[4]);
                        this.client.lose = this.parseNumber(this.tokens[5]);
                        this.client.exit = this.parseNumber(this.tokens[6]);
                        this.client.xu = this.parseNumber(this.tokens[7]);
                        if (this.client.moneyInfo >= 500000) {
                           this.client.yourNick1 = 5;
                        } else if (this.client.moneyInfo >= 200000) {
                           this.client.yourNick1 = 4;
                        } else if (this.client.moneyInfo >= 100000) {
                           this.client.yourNick1 = 3;
                        } else if (this.client.moneyInfo >= 30000) {
                           this.client.yourNick1 = 2;
                        } else if (this.client.moneyInfo >= 10000) {
                           this.client.yourNick1 = 1;
                        } else {
                           this.client.yourNick1 = 0;
                        }

                        if (this.client.experience >= 1000000) {
                           this.client.yourNick2 = 5;
                        } else if (this.client.experience >= 100000) {
                           this.client.yourNick2 = 4;
                        } else if (this.client.experience >= 10000) {
                           this.client.yourNick2 = 3;
                        } else if (this.client.experience >= 1000) {
                           this.client.yourNick2 = 2;
                        } else if (this.client.experience >= 500) {
                           this.client.yourNick2 = 1;
                        } else {
                           this.client.yourNick2 = 0;
                        }

                        this.needsRefresh = true;
                     }

                     this.needsRefresh = true;
                  }
               } else {
                  // Uses the same six-token groups as LF but counts them in sumTP. Hair at or past
                  // the count for the sex and clothes past it are reset to 0. Fewer than 6 tokens
                  // leaves sumTP at 0 and needsRefresh false.
                  this.client.sumTP = 0;
                  if (this.tokens.length >= 6) {
                     for(int i = 0; i <= (this.tokens.length - 3) / 6; ++i) {
                        this.client.listFriends[i] = this.tokens[i * 6 + 1];
                        this.client.sexFriend[i] = this.parseNumber(this.tokens[i * 6 + 2]);
                        this.client.hairFriend[i] = this.parseNumber(this.tokens[i * 6 + 3]);
                        this.client.clothesFriend[i] = this.parseNumber(this.tokens[i * 6 + 4]);
                        this.client.hatFriend[i] = this.parseNumber(this.tokens[i * 6 + 5]);
                        this.client.isplayFriend[i] = this.parseNumber(this.tokens[i * 6 + 6]);
                        if (this.client.sexFriend[i] == 0) {
                           if (this.client.hairFriend[i] >= this.client.sumboyhair) {
                              this.client.hairFriend[i] = 0;
                           }

                           if (this.client.clothesFriend[i] > this.client.sumboyclothes) {
                              this.client.clothesFriend[i] = 0;
                           }
                        } else {
                           if (this.client.hairFriend[i] >= this.client.sumgirlhair) {
                              this.client.hairFriend[i] = 0;
                           }

                           if (this.client.clothesFriend[i] > this.client.sumgirlclothes) {
                              this.client.clothesFriend[i] = 0;
                           }
                        }

                        ++this.client.sumTP;
                     }

                     this.needsRefresh = true;
                  }
               }
            }
         } catch (Exception e) {
         }

         // With 10 ms of sleep per pass, 500 passes take at least 5 seconds between calls to
         // System.gc().
         ++this.loopCount;
         if (this.loopCount == 500) {
            this.loopCount = 0;
            System.gc();
         }
      }
   }
}
