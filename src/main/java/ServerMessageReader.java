/*
 * Runs a background loop that takes '|'-separated text messages, one at a time, from the game's
 * shared queue, splits them into fields and dispatches on the first field to update either the
 * game object or this reader's public fields. The constructor sets up the fixed-size arrays and
 * starts a thread that runs run(); run() polls every 10 ms and takes a message only while command
 * is empty. Each handler sets needsRedraw, and some also clear command so that the next message
 * can be taken; the others leave command and their parsed fields in place, and the queue waits
 * until command is emptied. Private helper methods parse numbers and fill particular arrays, and
 * halt() or a REGISTER reply ends the loop.
 */
import java.util.Vector;

// Background thread that takes '|'-separated server messages from the game's queue and applies them to the game state

public final class ServerMessageReader extends Thread {

    /**
     * Checked at the top of each pass of run() and before a message is taken; once it is true, the
     * loop exits after the current pass.
     */
    private boolean stopRequested;

    /**
     * Status field from the last LO (login) reply; only the value 1 makes handleLogin read the
     * player's profile fields.
     */
    public int loginResult;
    /**
     * First field of the message being handled. While it is non-empty, run() takes no new message
     * from the queue, so a handler that leaves it set pauses queue processing until it is set back
     * to "".
     */
    public String command;
    /**
     * Text and index from the last CHAT message; set by the CHAT handler, and chatIndex is also
     * set by setUserChat for COM.
     */
    public String chatText;
    public String thText;
    public String stopLevelText;

    /**
     * Counts from the login reply that limit how many GA, US, SM, ISPLAY and SE fields are read
     * (itemCountA and listSize) and how many extra values SC reads (kCount).
     */
    public int itemCountA;
    public int listSize;
    public int kCount;
    public int[] itemIds;

    /**
     * Money change from the last CM message; with fewer than 3 fields it is added straight to
     * game.money.
     */
    public int moneyDelta;
    public int[] selectedIds;
    public int roomCount;
    public int[] listIds;
    public int[] isPlayFlags;
    public int[] smFlags;
    public int[] userFlags;
    public int[] secondIds;
    public int[][] nameIds;
    public int[] nameCounts;
    public int[] nameValues;
    public int gCount;
    public int[] gValues;
    public String[] slotNames;
    public int hpCount;
    public int eaValue;
    public int uValue;
    public int dbMode;
    public int filterState;
    public int thValue;
    public int db2Count;
    public int dbSecond;
    public int db2Second;
    public int db2Third;
    public int chatIndex;
    public int extraLevel;
    public int opValue;
    public int fnValue;
    public int msValue;
    public int bcValue;
    public int eaSecond;
    public int[][] slotTable;
    public int dlMin;
    public int dlMax;
    public int registerResult;
    public int hpTotal;
    public int selectedUserIndex;
    public int[] db2Values;
    public int[] rsValues;
    public int[] rsCounts;
    public int[] extraValues;
    /**
     * Set to false when a message is taken and to true by almost every handler, marking that the
     * parsed message changed something shown on screen.
     */
    public boolean needsRedraw;

    private boolean isReady;

    /**
     * Game object whose fields most handlers write; it also owns the message queue and the writer
     * thread.
     */
    private Choibai game;
    /**
     * Counts passes of run(); every 500 passes it is reset and a garbage collection is requested.
     */
    private int loopCounter;
    /**
     * Fields of the message now being handled; index 0 is the command and the rest are its
     * arguments.
     */
    private String[] words;
	private Thread worker;

    /**
     * Stores the game, allocates every array and then starts a new Thread wrapping this object, so
     * run() begins polling the queue as soon as construction ends.
     */
    public ServerMessageReader(Choibai choibai) {
        isReady = false;
        game = choibai;
        initialize();
        loopCounter = 0;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Sizes the arrays to the limits the handlers rely on (50 list entries, 10 slots and users, 8
     * result rows, 4 name groups) and fills slot names with "" and selected ids with -1.
     */
    private void initialize() {
        rsValues = new int[8];
        rsCounts = new int[8];
        slotTable = new int[8][3];
        itemIds = new int[50];
        secondIds = new int[50];
        userFlags = new int[50];
        isPlayFlags = new int[50];
        smFlags = new int[50];
        slotNames = new String[10];
        selectedIds = new int[10];
        gValues = new int[20];
        db2Values = new int[20];
        for (int i = 0; i < 10; i++) {
            slotNames[i] = "";
            selectedIds[i] = -1;
        }

        command = "";
        roomCount = 0;
        gValues = new int[20];
        listIds = new int[10];
        nameIds = new int[4][10];
        nameCounts = new int[4];
        for (int j = 0; j < 4; j++) {
            nameCounts[j] = 0;
        }

        nameValues = new int[8];
        extraValues = new int[8];
        stopRequested = false;
        loginResult = 0;
        System.out.println((new StringBuffer()).append("OK init: ").append(loginResult).toString());
        chatText = "";
    }

    /**
     * Makes run() stop after its current pass; it does not interrupt the 10 ms sleep or a handler
     * that is already running.
     */
    public final void halt() {
        stopRequested = true;
        worker = null;
    }

    /**
     * Keeps only the digit and '-' characters of s and parses what is left, so "a-1b2" becomes
     * "-12" and gives -12. If nothing usable remains (an empty field, or "1-2" where the minus is
     * inside), parsing fails, the game notice shows the raw text and 0 is returned.
     */
    private int parseNumber(String s) {
        String digits = "";
        for (int i = 0; i < s.length(); i++) {
            switch (s.charAt(i)) {
                case 48: // '0'
                case 49: // '1'
                case 50: // '2'
                case 51: // '3'
                case 52: // '4'
                case 53: // '5'
                case 54: // '6'
                case 55: // '7'
                case 56: // '8'
                case 57: // '9'
                case 45: // '-'
                    digits = (new StringBuffer()).append(digits).append(s.charAt(i)).toString();
                    break;
            }
        }

        try {
            return Integer.parseInt(digits.trim());
        } catch (NumberFormatException nfe) {
            game.notice = (new StringBuffer()).append("Number format exeption: ").append(s).append(".").toString();
        }
        return 0;
    }

	/**
	 * Handles the LO reply: words[1] is the status and words[2..16] the profile, counts, versions
	 * and prices. Hair and clothes are clamped to the last index for the player's sex, and money
	 * and experience are mapped to tiers 0–5. For example, money 150000 is at least 100000 but
	 * below 200000, so yourNick1 becomes 3. A status other than 1 sends "KI|" through the writer
	 * thread instead.
	 */
	private void handleLogin() {
        loginResult = parseNumber(words[1]);
        System.out.println((new StringBuffer()).append("OK: ").append(loginResult).toString());
        if (loginResult == 1) {
            game.textLoading = "Đang đăng nhập";
            itemCountA = parseNumber(words[2]);
            listSize = parseNumber(words[3]);
            kCount = parseNumber(words[4]);
            moneyValue = parseNumber(words[5]);
            game.money = moneyValue;
            game.yourSex = parseNumber(words[6]);
            game.yourHair = parseNumber(words[7]);
            if (game.yourSex == 0) {
                if (game.yourHair >= game.sumboyhair) {
                    game.yourHair = game.sumboyhair - 1;
                }
            } else if (game.yourHair >= game.sumgirlhair) {
                game.yourHair = game.sumgirlhair - 1;
            }
            game.yourClothes = parseNumber(words[8]);
            if (game.yourSex == 0) {
                if (game.yourClothes >= game.sumboyclothes) {
                    game.yourClothes = game.sumboyclothes - 1;
                }
            } else if (game.yourClothes >= game.sumgirlclothes) {
                game.yourClothes = game.sumgirlclothes - 1;
            }
            game.yourHat = parseNumber(words[9]);
            game.experience = parseNumber(words[10]);
            game.serverVersion = words[11];
            // The data version is applied only when a 13th field is present; the fields after it
            // are read whether or not it is.
            if (words.length > 12) {
                game.serverdataVersion = parseNumber(words[12]);
                game.dataVersion = game.serverdataVersion;
            }
            game.highScorePrice = parseNumber(words[13]);
            game.minMillion = parseNumber(words[14]);
            game.help = parseNumber(words[15]);
            game.boibaiPrice = parseNumber(words[16]);
            if (game.money >= 500000) {
                game.yourNick1 = 5;
            } else if (game.money >= 200000) {
                game.yourNick1 = 4;
            } else if (game.money >= 100000) {
                game.yourNick1 = 3;
            } else if (game.money >= 30000) {
                game.yourNick1 = 2;
            } else if (game.money >= 10000) {
                game.yourNick1 = 1;
            } else {
                game.yourNick1 = 0;
            }
            if (game.experience >= 1000000) {
                game.yourNick2 = 5;
            } else if (game.experience >= 100000) {
                game.yourNick2 = 4;
            } else if (game.experience >= 10000) {
                game.yourNick2 = 3;
            } else if (game.experience >= 1000) {
                game.yourNick2 = 2;
            } else if (game.experience >= 500) {
                game.yourNick2 = 1;
            } else {
                game.yourNick2 = 0;
            }
            // The hat index from the server is stored one lower than it was sent.
            game.yourHat--;
        } else {
            game.writerThread.send("KI|");
        }
    }

    /**
     * Copies ids from words[1] onward, stopping at whichever comes first: itemCountA, the 50-slot
     * array, or the end of the message.
     */
    private void readItemIds() {
        for (int i = 0; i < itemCountA && i < itemIds.length && i + 1 < words.length; i++) {
            itemIds[i] = parseNumber(words[i + 1]);
        }

    }

    /**
     * Same bounded copy as readItemIds, limited by listSize instead.
     */
    private void readSecondIds() {
        for (int i = 0; i < listSize && i < secondIds.length && i + 1 < words.length; i++) {
            secondIds[i] = parseNumber(words[i + 1]);
        }
    }

    /**
     * Handles RO. The slot count is 8 when IDgame is 1 and 4 otherwise; slot names take words[2]
     * through words[slotCount+1], then the room count and the starting user follow. With 4 slots
     * the names are words[2..5], roomCount is words[6] and userBegin is words[7], which is stored
     * one lower.
     */
    private void readRoomInfo() {
        game.moneySetup = parseNumber(words[1]);
        int slotCount = 4;
        if (game.IDgame == 1) {
            slotCount = 8;
        }
        for (int i = 0; i < slotCount; i++) {
            slotNames[i] = words[i + 2];
        }

        roomCount = parseNumber(words[slotCount + 2]);
        game.userBegin = parseNumber(words[3 + slotCount]);
        game.userBegin--;
    }

    /**
     * Handles RE by reading one id per slot from words[1] onward; as in readRoomInfo, there are 8
     * slots when IDgame is 1 and 4 otherwise.
     */
    private void readSlots() {
        int count = 4;
        if (game.IDgame == 1) {
            count = 8;
        }
        for (int i = 0; i < count; i++) {
            selectedIds[i] = -1;
            selectedIds[i] = parseNumber(words[i + 1]);
        }
    }

    /**
     * Handles SC. For IDgame 0 it reads 9 values from words[1..9] and extra values from words[11]
     * onward, skipping words[10]. For IDgame 2 or 4 it reads 13 values from words[1..13] and
     * extras from words[15]. For any other IDgame nothing is read and gCount stays at the 0 the
     * caller set.
     */
    private void readGameItems() {
        if (game.IDgame == 0) {
            for (int i = 0; i < 9; i++) {
                gValues[i] = parseNumber(words[i + 1]);
            }

            for (int j = 0; j < kCount && j < extraValues.length && j + 11 < words.length; j++) {
                extraValues[j] = parseNumber(words[j + 11]);
            }

            gCount = 9;
        }
        if (game.IDgame == 2 || game.IDgame == 4) {
            for (int i = 0; i < 13; i++) {
                gValues[i] = parseNumber(words[i + 1]);
            }

            for (int j = 0; j < kCount && j < extraValues.length && j + 15 < words.length; j++) {
                extraValues[j] = parseNumber(words[j + 15]);
            }

            gCount = 13;
        }
    }

    /**
     * Handles HP: words[1] is a total, and each non-empty later field is appended to listIds,
     * which is cleared first and holds at most 10 entries. Empty fields, such as the one after a
     * trailing '|', are skipped and not counted.
     */
    private void readHpList() {
        hpTotal = parseNumber(words[1]);
        hpCount = 0;
        for (int i = 0; i < 10; i++) {
            listIds[i] = 0;
        }

        for (int j = 2; j < words.length; j++) {
            if (words[j].length() > 0 && hpCount < listIds.length) {
                listIds[hpCount] = parseNumber(words[j]);
                hpCount++;
            }
        }

    }

    /**
     * Handles INFO, which carries records of 6 fields from words[1]: id, sex, hair, clothes, hat
     * and experience. It handles (length-3)/6+1 records, so a 13-field message gives records at
     * words[1..6] and words[7..12]. Ids outside game.sex are skipped. Hair and clothes are clamped
     * per sex, and experience is replaced by a tier 0–5.
     */
    private void readUserInfo() {
        for (int i = 0; i <= (words.length - 3) / 6; i++) {
            int id = parseNumber(words[i * 6 + 1]);
            if (id < 0 || id >= game.sex.length) {
                continue;
            }
            game.sex[id] = parseNumber(words[i * 6 + 1 + 1]);
            game.hair[id] = parseNumber(words[i * 6 + 2 + 1]);
            if (game.sex[id] == 0) {
                if (game.hair[id] >= game.sumboyhair) {
                    game.hair[id] = game.sumboyhair - 1;
                }
            } else if (game.hair[id] >= game.sumgirlhair) {
                game.hair[id] = game.sumgirlhair - 1;
            }
            game.clothes[id] = parseNumber(words[i * 6 + 3 + 1]);
            if (game.sex[id] == 0) {
                if (game.clothes[id] >= game.sumboyclothes) {
                    game.clothes[id] = game.sumboyclothes - 1;
                }
            } else if (game.clothes[id] >= game.sumgirlclothes) {
                game.clothes[id] = game.sumgirlclothes - 1;
            }
            game.hat[id] = parseNumber(words[i * 6 + 4 + 1]);
            game.userExper[id] = parseNumber(words[i * 6 + 5 + 1]);
            // These thresholds differ from the player's own yourNick2 tiers (5000 here, 500
            // there), so the two scales are not interchangeable.
            if (game.userExper[id] >= 1000000) {
                game.userExper[id] = 5;
            } else if (game.userExper[id] >= 100000) {
                game.userExper[id] = 4;
            } else if (game.userExper[id] >= 10000) {
                game.userExper[id] = 3;
            } else if (game.userExper[id] >= 5000) {
                game.userExper[id] = 2;
            } else if (game.userExper[id] >= 1000) {
                game.userExper[id] = 1;
            } else {
                game.userExper[id] = 0;
            }
        }

    }

    /**
     * Exchange sort of the first sumUser paintorder entries by ascending newPosY, so users higher
     * on screen (smaller y) come first. For example, with y values 30, 10, 20 for users 0, 1, 2,
     * the order becomes 1, 2, 0. MV, LZ and ZO call it after positions or membership change.
     */
    private void sortPaintOrder() {
        for (int i = 0; i < game.sumUser - 1; i++) {
            for (int j = i + 1; j < game.sumUser; j++) {
                if (game.newPosY[game.paintorder[i]] > game.newPosY[game.paintorder[j]]) {
                    int tmp = game.paintorder[i];
                    game.paintorder[i] = game.paintorder[j];
                    game.paintorder[j] = tmp;
                }
            }
        }

    }

    /**
     * Handles COM: stores words[2] as the chat bubble text of the first user named words[1] and
     * records that user's index; if no user matches, nothing changes.
     */
    private void setUserChat() {
        String name = words[1];
        String text = words[2];
        for (int i = 0; i < game.sumUser; i++) {
            if (game.nameUser[i].compareTo(name) == 0) {
                game.chatReceive[i] = text;
                chatIndex = i;
                break;
            }
        }

    }

    /**
     * Handles MO by reading exactly 8 values from words[1..8] into extraValues.
     */
    private void readKValues() {
        for (int i = 0; i < 8; i++) {
            extraValues[i] = parseNumber(words[i + 1]);
        }

    }

    /**
     * Handles FN, a message made of groups "FN|group|value|id|id|...". Each group id (0–3) gets
     * its value and the non-empty ids up to the next "FN" or the end, with at most 10 per group.
     * For example, "FN|0|5|3|4|FN|1|7|9" gives nameValues[0]=5 with ids {3,4} and nameValues[1]=7
     * with id {9}. The loop stops at the end of the fields or at a group id outside 0–3.
     */
    private void readNameSections() {
        int i = 0;
        while (i >= 0) {
            if (words[i].compareTo("FN") == 0) {
                int id = parseNumber(words[i + 1]);
                if (id < 0 || id >= nameCounts.length) {
                    break;
                }
                nameValues[id] = parseNumber(words[i + 2]);
                nameCounts[id] = 0;
                i += 3;
                while (words[i].compareTo("FN") != 0) {
                    if (words[i].length() > 0 && nameCounts[id] < nameIds[id].length) {
                        nameIds[id][nameCounts[id]] = parseNumber(words[i]);
                        nameCounts[id]++;
                    }
                    // When the last field has been read, i is pushed past the end so the outer
                    // check below ends the whole parse.
                    if (i >= words.length - 1) {
                        i = words.length;
                        break;
                    }
                    i++;
                }
                if (i >= words.length) {
                    break;
                }
            }
        }
    }


    /**
     * Sleeps 10 ms, then handles at most one queued message per pass. Any exception thrown while
     * handling is caught and ignored; since the message has already been removed from the queue,
     * it is dropped.
     */
    public final void run() {
        while (!stopRequested) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException interruptedexception) {
            }

            try {
              // The label l1 lets the LF, RMF and MSG handlers leave the whole dispatch early,
              // which also skips setting needsRedraw.
              l1: if (game._queue.size() > 0 && command.length() <= 0 && !stopRequested) {
        String message = (String) game._queue.elementAt(0);
                	game._queue.removeElementAt(0);
				 // Splits the message at each '|' (code 124), and the text after the last '|'
				 // becomes the final field. "MV|10|20|1|bob" gives [MV, 10, 20, 1, bob], and
				 // "LO|1|" ends with an empty field. A message with no '|' leaves words null, so
				 // reading words[0] throws and the message is dropped.
				 this.words = null;
				 int delimiter = 124;
						    String msg = message;
						    Vector wordVector = new Vector();
						    int from = 0;
						    int idx = msg.indexOf(delimiter, 0);
						    if (idx < 0)
						    {
						      wordVector = null;
						    }
						    else
						    {
						      while (idx >= 0)
						      {
						        wordVector.addElement(msg.substring(from, idx));
						        from = idx + 1;
						        idx = msg.indexOf(delimiter, from);
						      }
						      if (wordVector.isEmpty())
						        wordVector = null;
						      else
						        wordVector.addElement(msg.substring(msg.lastIndexOf(delimiter) + 1, msg.length()));
						    }
						    if (wordVector != null)
						    {
						      String[] result = new String[wordVector.size()];
						      for (int i = 0; i < wordVector.size(); i++)
						        result[i] = wordVector.elementAt(i).toString();
						      this.words = result;
						    }
								needsRedraw = false;
								command = words[0];
								// The upper-case result is not stored, so command keeps the case
								// it was sent in and the comparisons below are case-sensitive.
								command.toUpperCase();
								System.out.println((new StringBuffer()).append("Receive: ").append(message).toString());
								// KISS and DOKILL name two users: words[1] gets state -10 and
								// words[2] gets state 0. Index 10 stands for the local player when
								// game.username matches. The words[1] user is then placed 10
								// pixels right of the words[2] user, or of the local player's
								// position when one side is the local player. Ids not found stay
								// at 0.
								if (command.compareTo("KISS") == 0) {
									int id1 = 0;
									int id2 = 0;
									if (game.username.compareTo(words[2]) == 0) {
										game.userkiss[10] = 0;
										id1 = 10;
									}
									if (game.username.compareTo(words[1]) == 0) {
										game.userkiss[10] = -10;
										id2 = 10;
									}
									for (int i = 0; i < game.sumUser; i++) {
										if (game.nameUser[i].compareTo(words[2]) == 0) {
											game.userkiss[i] = 0;
											id1 = i;
										}
										if (game.nameUser[i].compareTo(words[1]) == 0) {
											game.userkiss[i] = -10;
											id2 = i;
										}
									}

									if (id1 == 10) {
										game.userPosX[id2] = game.yourPosX + 10;
										game.userPosY[id2] = game.yourPosY;
										game.newPosX[id2] = game.yourPosX + 10;
										game.newPosY[id2] = game.yourPosY;
									} else if (id2 == 10) {
										game.userPosX[id1] = game.yourPosX + 10;
										game.userPosY[id1] = game.yourPosY;
										game.newPosX[id1] = game.yourPosX + 10;
										game.newPosY[id1] = game.yourPosY;
									} else {
										game.userPosX[id2] = game.userPosX[id1] + 10;
										game.userPosY[id2] = game.userPosY[id1];
										game.newPosX[id2] = game.userPosX[id1] + 10;
										game.newPosY[id2] = game.userPosY[id1];
									}
									command = "";
									needsRedraw = true;
								} else if (command.compareTo("DOKILL") == 0) {
									int id1 = 0;
									int id2 = 0;
									if (game.username.compareTo(words[2]) == 0) {
										game.userkill[10] = 0;
										id1 = 10;
									}
									if (game.username.compareTo(words[1]) == 0) {
										game.userkill[10] = -10;
										id2 = 10;
									}
									for (int i = 0; i < game.sumUser; i++) {
										if (game.nameUser[i].compareTo(words[2]) == 0) {
											game.userkill[i] = 0;
											id1 = i;
										}
										if (game.nameUser[i].compareTo(words[1]) == 0) {
											game.userkill[i] = -10;
											id2 = i;
										}
									}

									System.out.println((new StringBuffer()).append("ID: ").append(id1).append(" ").append(id2).toString());
									if (id1 == 10) {
										game.userPosX[id2] = game.yourPosX + 10;
										game.userPosY[id2] = game.yourPosY;
										game.newPosX[id2] = game.yourPosX + 10;
										game.newPosY[id2] = game.yourPosY;
									} else if (id2 == 10) {
										game.userPosX[id1] = game.yourPosX + 10;
										game.userPosY[id1] = game.yourPosY;
										game.newPosX[id1] = game.yourPosX + 10;
										game.newPosY[id1] = game.yourPosY;
									} else {
										game.userPosX[id2] = game.userPosX[id1] + 10;
										game.userPosY[id2] = game.userPosY[id1];
										game.newPosX[id2] = game.userPosX[id1] + 10;
										game.newPosY[id2] = game.userPosY[id1];
									}
									command = "";
									needsRedraw = true;
								} else if (command.compareTo("BB") == 0) {
									game.tittle = words[1];
									command = "";
									needsRedraw = true;
								} else if (command.compareTo("BB1") == 0) {
									System.out.println("BB1111");
									game.comment = words[1];
									needsRedraw = true;
								} else if (command.compareTo("BOXH") == 0) {
									game.sumHairbox = 0;
									for (int i = 1; i < words.length; i++) {
										if (words[i].length() > 0) {
											game.hairbox[i - 1] = parseNumber(words[i]);
											game.sumHairbox++;
										}
									}

									command = "";
									needsRedraw = true;
								} else if (command.compareTo("BOXC") == 0) {
									game.sumClothesbox = 0;
									for (int i = 1; i < words.length; i++) {
										if (words[i].length() > 0) {
											game.clothesbox[i - 1] = parseNumber(words[i]);
											game.sumClothesbox++;
										}
									}

									needsRedraw = true;
								} else if (command.compareTo("RUNTIME") == 0) {
									command = "";
									for (int i = 1; i < words.length; i++) {
										game.times[i - 1] = parseNumber(words[i]);
									}

									needsRedraw = true;
								} else if (command.compareTo("SG") == 0) {
									game.userStopGame = parseNumber(words[1]);
									game.levelStop = parseNumber(words[2]);
									stopLevelText = words[3];
									needsRedraw = true;
								} else if (command.compareTo("NOTICE") == 0) {
									game.notice = words[1];
									command = "";
									needsRedraw = true;
								} else if (command.compareTo("AS") == 0) {
									game.userAns = parseNumber(words[1]);
									game.ans = words[2];
									game.quesNum = parseNumber(words[3]);
									game.truecase = words[4];
									needsRedraw = true;
								} else if (command.compareTo("HELP") == 0) {
									game.truecase = words[1];
									needsRedraw = true;
								} else if (command.compareTo("MILI") == 0) {
									try {
										game.sumQuestion = parseNumber(words[6]);
										game.question[game.sumQuestion] = words[1];
										game.caseA[game.sumQuestion] = words[2];
										game.caseB[game.sumQuestion] = words[3];
										game.caseC[game.sumQuestion] = words[4];
										game.caseD[game.sumQuestion] = words[5];
									} catch (Exception e) {
										System.out.println("AAA");
									}
									needsRedraw = true;
								} else if (command.compareTo("CPASS") == 0) {
									int k = parseNumber(words[1]);
									if (k == 0)
										game.notice = (new StringBuffer()).append("Đổi pass không thành công").toString();
									else
										game.notice = (new StringBuffer()).append("Đổi pass thành công").toString();
									needsRedraw = true;
								} else if (command.compareTo("SHOP") == 0) {
									int jo = (words.length - 1) / 3;
									for (int i = 0; i < jo; i++) {
										game.clothesPrice[i] = parseNumber(words[i + 1]) * 1000;
									}

									for (int i = 0; i < jo; i++) {
										game.hairPrice[i] = parseNumber(words[i + 1 + jo]) * 1000;
									}

									for (int i = 0; i < jo; i++) {
										game.hatPrice[i] = parseNumber(words[i + 1 + jo + jo]) * 1000;
									}

									needsRedraw = true;
								} else if (command.compareTo("MEMORY") == 0) {
									// Puts the text in the game notice and resets its position to
									// 400 and its counter to 0.
									game.gameNotice = words[1];
									game.gameNoticePos = 400;
									game.gameNoticeCount = 0;
									command = "";
									needsRedraw = true;
								} else if (command.compareTo("NAPSMS") == 0) {
									game.money = parseNumber(words[2]);
									game.notice = (new StringBuffer()).append("Bạn vừa nạp ").append(words[1]).append(" Gold vào tài khoản").toString();
									command = "";
									needsRedraw = true;
								} else if (command.compareTo("SMSCODE") == 0) {
									command = "";
									if (words[1].compareTo("1") == 0)
										game.notice = (new StringBuffer()).append("Sai mã thẻ hoặc hệ thống đang bảo trì").toString();
									if (words[1].compareTo("0") == 0) {
										game.money = parseNumber(words[3]);
										game.notice = (new StringBuffer()).append("Bạn vừa nạp ").append(words[2]).append("Gold vào tài khoản").toString();
									}
									needsRedraw = true;
								} else if (command.compareTo("INFOSMS") == 0) {
									game.sumSMSinfo = 0;
									for (int i = 0; i < (words.length - 1) / 6; i++) {
										game.SMSname[i] = words[i * 6 + 1];
										game.realSMSmoney[i] = parseNumber(words[i * 6 + 1 + 1]);
										game.SMSmoney[i] = parseNumber(words[i * 6 + 2 + 1]);
										game.SMSkind[i] = parseNumber(words[i * 6 + 3 + 1]);
										game.SMSmaster[i] = parseNumber(words[i * 6 + 4 + 1]);
										game.SMSsyntax[i] = words[i * 6 + 5 + 1];
										game.sumSMSinfo++;
									}

									needsRedraw = true;
								} else if (command.compareTo("SLAVE") == 0) {
									game.sumSlave = parseNumber(words[1]);
									for (int i = 0; i < (words.length - 2) / 2; i++) {
										game.host[i] = words[(i << 1) + 2];
										game.port[i] = words[(i << 1) + 3];
									}

									needsRedraw = true;
								} else if (command.compareTo("TH") == 0) {
									thValue = parseNumber(words[2]);
									thText = "Thú";
									for (int i = 3; i < words.length; i++) {
										switch (parseNumber(words[i])) {
											case 1: // '\001'
												thText = (new StringBuffer()).append(thText).append(" tứ quý,").toString();
												break;

											case 2: // '\002'
												thText = (new StringBuffer()).append(thText).append(" 3 đôi thông,").toString();
												break;

											case 4: // '\004'
												thText = (new StringBuffer()).append(thText).append(" 2 bích,").toString();
												break;

											case 8: // '\b'
												thText = (new StringBuffer()).append(thText).append(" 2 tép,").toString();
												break;

											case 16: // '\020'
												thText = (new StringBuffer()).append(thText).append(" 2 rô,").toString();
												break;

											case 32: // ' '
												thText = (new StringBuffer()).append(thText).append(" 2 cơ,").toString();
												break;

											case 3: // '\003'
											case 5: // '\005'
											case 6: // '\006'
											case 7: // '\007'
											case 9: // '\t'
											case 10: // '\n'
											case 11: // '\013'
											case 12: // '\f'
											case 13: // '\r'
											case 14: // '\016'
											case 15: // '\017'
											case 17: // '\021'
											case 18: // '\022'
											case 19: // '\023'
											case 20: // '\024'
											case 21: // '\025'
											case 22: // '\026'
											case 23: // '\027'
											case 24: // '\030'
											case 25: // '\031'
											case 26: // '\032'
											case 27: // '\033'
											case 28: // '\034'
											case 29: // '\035'
											case 30: // '\036'
											case 31: // '\037'
											default:
												break;
										}
									}

									thText = thText.substring(0, thText.length() - 1);
									needsRedraw = true;
								} else if (command.compareTo("FN4") == 0) {
									fnValue = parseNumber(words[1]);
									needsRedraw = true;
								} else if (command.compareTo("FN2") == 0) {
									fnValue = parseNumber(words[3]);
									needsRedraw = true;
								} else if (command.compareTo("FN1") == 0) {
									for (int i = 2; i < words.length; i++) {
										gValues[i - 2] = parseNumber(words[i]);
									}

									gCount = words.length - 2;
									needsRedraw = true;
								} else if (command.compareTo("GM") == 0) {
									game.gameMode = parseNumber(words[1]);
									int tmp = game.keyRoom;
									game.keyRoom = parseNumber(words[2]);
									if (tmp >= 0 && game.keyRoom >= 0 && tmp != game.keyRoom) {
										game.notice = (new StringBuffer()).append("Đổi CHƯƠNG sang cho '").append(game.listUser[game.keyRoom]).append("'").toString();
									}
									command = "";
									needsRedraw = true;
								} else if (command.compareTo("RS3") == 0) {
									for (int i = 0; i < 8; i++) {
										rsValues[i] = -1;
									}

									for (int i = 0; i < words.length / 3; i++) {
										int id = parseNumber(words[i * 3 + 1]);
										if (id < 0 || id >= rsValues.length) {
											continue;
										}
										rsValues[id] = parseNumber(words[i * 3 + 2]);
										rsCounts[id] = parseNumber(words[i * 3 + 3]);
									}

									needsRedraw = true;
								} else if (command.compareTo("OP") == 0) {
									opValue = parseNumber(words[1]);
									needsRedraw = true;
								} else if (command.compareTo("S3C") == 0) {
									for (int i = 0; i < words.length / 4; i++) {
										int id = parseNumber(words[(i << 2) + 1]);
										if (id < 0 || id >= slotTable.length) {
											continue;
										}
										slotTable[id][0] = parseNumber(words[(i << 2) + 2]);
										slotTable[id][1] = parseNumber(words[(i << 2) + 3]);
										slotTable[id][2] = parseNumber(words[(i << 2) + 4]);
									}

									needsRedraw = true;
								} else if (command.compareTo("MO") == 0) {
									readKValues();
									needsRedraw = true;
								} else if (command.compareTo("COM") == 0) {
									setUserChat();
									needsRedraw = true;
								} else if (command.compareTo("LZ") == 0) {
									String name = words[1];
									boolean found = false;
									selectedUserIndex = game.sumUser + 1;
									for (int i = 0; i < game.sumUser; i++) {
										if (game.nameUser[i].compareTo(name) == 0) {
											found = true;
											selectedUserIndex = i;
											break;
										}
									}

									needsRedraw = true;
									if (found) {
										for (int i = selectedUserIndex; i < game.sumUser - 1; i++) {
											game.nameUser[i] = game.nameUser[i + 1];
											game.userPosX[i] = game.userPosX[i + 1];
											game.userPosY[i] = game.userPosY[i + 1];
											game.directionUser[i] = game.directionUser[i + 1];
											game.newPosX[i] = game.newPosX[i + 1];
											game.newPosY[i] = game.newPosY[i + 1];
											game.hairUser[i] = game.hairUser[i + 1];
											game.clothesUser[i] = game.clothesUser[i + 1];
											game.hatUser[i] = game.hatUser[i + 1];
											game.sexUser[i] = game.sexUser[i + 1];
											game.chatReceive[i] = game.chatReceive[i + 1];
											game.moneyZO[i] = game.moneyZO[i + 1];
											game.userMoney[i] = game.userMoney[i + 1];
										}

									}
									if (found) {
										game.sumUser--;
									}
									for (int i = 0; i < game.sumUser; i++) {
										game.paintorder[i] = i;
									}

									sortPaintOrder();
									game.chatReceive[game.sumUser] = "";
									needsRedraw = true;
								} else if (command.compareTo("MV") == 0) {
									command = "";
									for (int i = 0; i < game.sumUser; i++) {
										if (game.nameUser[i].compareTo(words[4]) == 0) {
											game.newPosX[i] = parseNumber(words[1]);
											game.newPosY[i] = parseNumber(words[2]);
											game.directionUser[i] = parseNumber(words[3]);
											break;
										}
									}

									sortPaintOrder();
									needsRedraw = true;
								} else if (command.compareTo("ZO") == 0) {
									if (game.sumUser < 10 && words.length >= 10) {
										int id = game.sumUser;
										game.sexUser[id] = parseNumber(words[1]);
										game.hairUser[id] = parseNumber(words[2]);
										if (game.sexUser[id] == 0) {
											if (game.hairUser[id] >= game.sumboyhair) {
												game.hairUser[id] = game.sumboyhair - 1;
											}
										} else if (game.hairUser[id] >= game.sumgirlhair) {
											game.hairUser[id] = game.sumgirlhair - 1;
										}
										game.clothesUser[id] = parseNumber(words[3]);
										if (game.sexUser[id] == 0) {
											if (game.clothesUser[id] >= game.sumboyclothes) {
												game.clothesUser[id] = game.sumboyclothes - 1;
											}
										} else if (game.clothesUser[id] >= game.sumgirlclothes) {
											game.clothesUser[id] = game.sumgirlclothes - 1;
										}
										game.hatUser[id] = parseNumber(words[4]);
										game.userPosX[id] = parseNumber(words[5]);
										game.userPosY[id] = parseNumber(words[6]);
										game.newPosX[id] = parseNumber(words[5]);
										game.newPosY[id] = parseNumber(words[6]);
										game.directionUser[id] = parseNumber(words[7]);
										game.nameUser[id] = words[8];
										game.moneyZO[id] = parseNumber(words[9]);
										if (game.moneyZO[id] >= 10000000) {
											game.userMoney[id] = 5;
										} else if (game.moneyZO[id] >= 1000000) {
											game.userMoney[id] = 4;
										} else if (game.moneyZO[id] >= 300000) {
											game.userMoney[id] = 3;
										} else if (game.moneyZO[id] >= 50000) {
											game.userMoney[id] = 2;
										} else if (game.moneyZO[id] >= 20000) {
											game.userMoney[id] = 1;
										} else {
											game.userMoney[id] = 0;
										}
										game.sumUser++;
										game.paintorder[id] = id;
										game.idOrder[id] = id;
										sortPaintOrder();
										selectedUserIndex = id;
										game.booUser[id] = true;
										needsRedraw = true;
									} else {
										command = "";
									}
								} else if (command.compareTo("AF") == 0) {
									command = "";
									game.notice = (new StringBuffer()).append("Không tìm thấy bàn chơi").toString();
									needsRedraw = true;
								} else if (command.compareTo("SMS") == 0) {
									game.notice = (new StringBuffer()).append("Hộp tin nhắn của người này đã đầy").toString();
									command = "";
									needsRedraw = true;
								} else if (command.compareTo("TP") == 0 || command.compareTo("TR") == 0 || command.compareTo("MITL") == 0 || command.compareTo("MITS") == 0 || command.compareTo("TPHOM") == 0 || command.compareTo("TTLEN") == 0 || command.compareTo("TBACAY") == 0) {
									game.sumTP = 0;
									if (words.length >= 6) {
										for (int i = 0; i <= (words.length - 3) / 6; i++) {
											game.listFriends[i] = words[i * 6 + 1];
											game.sexFriend[i] = parseNumber(words[i * 6 + 2]);
											game.hairFriend[i] = parseNumber(words[i * 6 + 3]);
											game.clothesFriend[i] = parseNumber(words[i * 6 + 4]);
											game.hatFriend[i] = parseNumber(words[i * 6 + 5]);
											game.isplayFriend[i] = parseNumber(words[i * 6 + 6]);
											if (game.sexFriend[i] == 0) {
												if (game.hairFriend[i] >= game.sumboyhair) {
													game.hairFriend[i] = 0;
												}
												if (game.clothesFriend[i] > game.sumboyclothes) {
													game.clothesFriend[i] = 0;
												}
											} else {
												if (game.hairFriend[i] >= game.sumgirlhair) {
													game.hairFriend[i] = 0;
												}
												if (game.clothesFriend[i] > game.sumgirlclothes) {
													game.clothesFriend[i] = 0;
												}
											}
											game.sumTP++;
										}

										needsRedraw = true;
									}
								} else if (command.compareTo("LF") == 0) {
									game.sumFriends = 0;
									if (words.length >= 6) {
										for (int i = 0; i <= (words.length - 3) / 6; i++) {
											if (i >= 30) {
												break l1;
											}
											game.listFriends[i] = words[i * 6 + 1];
											game.sexFriend[i] = parseNumber(words[i * 6 + 2]);
											game.hairFriend[i] = parseNumber(words[i * 6 + 3]);
											game.clothesFriend[i] = parseNumber(words[i * 6 + 4]);
											game.hatFriend[i] = parseNumber(words[i * 6 + 5]);
											game.isplayFriend[i] = parseNumber(words[i * 6 + 6]);
											game.sumFriends++;
										}

										needsRedraw = true;
									} else {
										needsRedraw = true;
									}
								} else if (command.compareTo("RMF") == 0) {
									if (game.sumFriendRequest < 20) {
										for (int i = 0; i < game.sumFriendRequest; i++) {
											if (words[1].compareTo(game.friendRequest[i]) == 0) {
												break l1;
											}
										}

										game.friendRequest[game.sumFriendRequest] = words[1];
										game.sumFriendRequest++;
									}
									needsRedraw = true;
								} else if (command.compareTo("MF") == 0) {
									// MF: 0 reports that the two users are already friends, and
									// any other value reports that the request was sent.
									int k = parseNumber(words[1]);
									if (k == 0)
										game.notice = (new StringBuffer()).append("Bạn đã kết bạn với người này").toString();
									else
										game.notice = (new StringBuffer()).append("Đã gửi yêu cầu kết bạn").toString();
									needsRedraw = true;
								} else if (command.compareTo("BUY") == 0) {
									game.money = parseNumber(words[1]);
									int kind = parseNumber(words[2]);
									int value = parseNumber(words[3]);
									switch (kind) {
										case 0: // '\0'
											game.yourHair = value;
											break;

										case 1: // '\001'
											game.yourClothes = value;
											break;

										case 2: // '\002'
											game.yourHat = value;
											break;
									}
									needsRedraw = true;
								} else if (command.compareTo("MSG") == 0) {
									command = "";
									if (game.totalMessage >= 400) {
										break l1;
									}
									int ti = -1;
									for (int i = 0; i < game.sumUserSend; i++) {
										if (game.userSend[i].compareTo(words[1]) != 0) {
											continue;
										}
										ti = i;
										break;
									}

									if (ti == -1) {
										ti = game.sumUserSend;
										game.userSend[ti] = words[1];
										game.sumUserSend++;
									}
									// Each pass converts up to the first 50 characters to bytes
									// and adds their widths until the total reaches the text box
									// width minus 60. The text is cut at that point into one line
									// and the rest carries on to the next pass; if the limit is
									// never reached, the remainder becomes the final line. A line
									// is counted on every pass, and the loop ends when the text is
									// empty.
									byte data[] = new byte[50];
									// Split the message into lines that fit the text box width
									do {
										if (words[2].length() <= 0) {
											break;
										}
										if (words[2].length() < 50) {
											TextRenderer.toBytes(words[2], data);
										} else {
											TextRenderer.toBytes(words[2].substring(0, 50), data);
										}
										boolean ok = true;
										int w = 0;
										int x;
										label0: for (x = 0; x < 50 && x <= words[2].length(); x++) {
											w += TextRenderer.charWidth(data[x], (byte) 0);
											if (w >= Choibai.textBox.getWidth() - 60) {
												game.message[ti][game.sumMessage[ti]] = words[2].substring(0, x).trim();
												words[2] = words[2].substring(x).trim();
												ok = false;
												break label0;
											}
										}

										if (ok) {
											game.message[ti][game.sumMessage[ti]] = words[2].trim();
											words[2] = "";
										}
										game.sumMessage[ti]++;
									} while (true);
									// Counts one per received message, not per wrapped line, which
									// is what the 400 limit above compares against.
									game.totalMessage++;
									needsRedraw = true;
								} else if (command.compareTo("DL") == 0) {
									dlMin = parseNumber(words[1]);
									dlMax = parseNumber(words[2]);
									needsRedraw = true;
								} else if (command.compareTo("REGISTER") == 0) {
									registerResult = parseNumber(words[1]);
									if (registerResult == 1) {
										game.SMSregSyntax = words[2];
										game.SMSregMaster = words[3];
									}
									halt();
									game.writerThread.close();
									needsRedraw = true;
								} else if (command.compareTo("LO") == 0) {
									game.updateData = false;
									game.loadGameImage();
									handleLogin();
									needsRedraw = true;
								} else if (command.compareTo("GA") == 0) {
									readItemIds();
									needsRedraw = true;
								} else if (command.compareTo("US") == 0) {
									for (int i = 0; i < listSize && i < userFlags.length && i + 1 < words.length; i++) {
										userFlags[i] = parseNumber(words[i + 1]);
									}

									command = "";
									needsRedraw = true;
								} else if (command.compareTo("SM") == 0) {
									for (int i = 0; i < listSize && i < smFlags.length && i + 1 < words.length; i++) {
										smFlags[i] = parseNumber(words[i + 1]);
									}

									command = "";
									needsRedraw = true;
								} else if (command.compareTo("ISPLAY") == 0) {
									for (int i = 0; i < listSize && i < isPlayFlags.length && i + 1 < words.length; i++) {
										isPlayFlags[i] = parseNumber(words[i + 1]);
									}

									command = "";
									needsRedraw = true;
								} else if (command.compareTo("SE") == 0) {
									readSecondIds();
									needsRedraw = true;
								} else if (command.compareTo("INFO") == 0) {
									readUserInfo();
									needsRedraw = true;
								} else if (command.compareTo("RO") == 0) {
									readRoomInfo();
									needsRedraw = true;
								} else if (command.compareTo("RE") == 0) {
									readSlots();
									needsRedraw = true;
								} else if (command.compareTo("SC") == 0) {
									gCount = 0;
									readGameItems();
									needsRedraw = true;
								} else if (command.compareTo("MS") == 0) {
									msValue = parseNumber(words[1]);
									needsRedraw = true;
								} else if (command.compareTo("FS") == 0) {
									filterState = parseNumber(words[1]);
									needsRedraw = true;
								} else if (command.compareTo("BC") == 0) {
									bcValue = parseNumber(words[1]);
									needsRedraw = true;
								} else if (command.compareTo("DB") == 0) {
									dbMode = parseNumber(words[1]);
									dbSecond = parseNumber(words[2]);
									needsRedraw = true;
								} else if (command.compareTo("DB2") == 0) {
									dbMode = parseNumber(words[1]);
									db2Second = parseNumber(words[2]);
									db2Third = parseNumber(words[3]);
									for (int i = 4; i < words.length; i++) {
										db2Values[i - 4] = parseNumber(words[i]);
									}

									db2Count = words.length - 4;
									needsRedraw = true;
								} else if (command.compareTo("EA") == 0) {
									eaValue = parseNumber(words[1]);
									eaSecond = parseNumber(words[2]);
									needsRedraw = true;
								} else if (command.compareTo("HP") == 0) {
									readHpList();
									needsRedraw = true;
								} else if (command.compareTo("FN") == 0) {
									readNameSections();
									needsRedraw = true;
								} else if (command.compareTo("U") == 0) {
									uValue = parseNumber(words[1]);
									needsRedraw = true;
								} else if (command.compareTo("CM") == 0) {
									if (words.length < 3) {
										moneyDelta = parseNumber(words[1]);
										game.money += moneyDelta;
										command = "";
										needsRedraw = true;
									} else {
										extraLevel = parseNumber(words[1]);
										moneyDelta = parseNumber(words[2]);
										needsRedraw = true;
									}
								} else if (command.compareTo("CHAT") == 0) {
									// If words[2] is missing, the exception clears command so the
									// queue does not stay paused.
									try {
										chatText = words[1];
										chatIndex = parseNumber(words[2]);
									} catch (Exception exception) {
										command = "";
									}
									needsRedraw = true;
								} else {
									if (command.compareTo("I") == 0) {
										game.level = parseNumber(words[1]);
										game.experience = parseNumber(words[2]);
										game.moneyInfo = parseNumber(words[3]);
										game.win = parseNumber(words[4]);
										game.lose = parseNumber(words[5]);
										game.exit = parseNumber(words[6]);
										game.xu = parseNumber(words[7]);
										if (game.moneyInfo >= 500000) {
											game.yourNick1 = 5;
										} else if (game.moneyInfo >= 200000) {
											game.yourNick1 = 4;
										} else if (game.moneyInfo >= 100000) {
											game.yourNick1 = 3;
										} else if (game.moneyInfo >= 30000) {
											game.yourNick1 = 2;
										} else if (game.moneyInfo >= 10000) {
											game.yourNick1 = 1;
										} else {
											game.yourNick1 = 0;
										}
										if (game.experience >= 1000000) {
											game.yourNick2 = 5;
										} else if (game.experience >= 100000) {
											game.yourNick2 = 4;
										} else if (game.experience >= 10000) {
											game.yourNick2 = 3;
										} else if (game.experience >= 1000) {
											game.yourNick2 = 2;
										} else if (game.experience >= 500) {
											game.yourNick2 = 1;
										} else {
											game.yourNick2 = 0;
										}
										needsRedraw = true;
									}
									// Any command not matched above still sets needsRedraw and
									// leaves command set, so queue processing stays paused until
									// it is cleared.
									needsRedraw = true;
								}
						          

              }
            } catch (Exception exception1) {
            }
        
            // With the 10 ms sleep, this requests a garbage collection about every 5 seconds or
            // more, since the sleep is only part of each pass.
            loopCounter++;
            if (loopCounter == 500) {
                loopCounter = 0;
                Runtime.getRuntime().gc();
            }
        }
    }

    /**
     * Balance read from login field 5, kept here and copied into game.money.
     */
    private int moneyValue;
}
