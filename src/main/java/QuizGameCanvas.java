/*
 * Runs the client screen of a four-seat, fifteen-question multiple-choice quiz with a prize
 * ladder: it draws the question, the answers, the seats, the dialogs and the chat, and turns key
 * and touch input into pipe-separated messages sent through game.writerThread. The run loop paces
 * itself with 50 ms sleeps and handles each command that appears in game.checkdata.command,
 * updating per-seat arrays, the state value and the animation counters. A Timer task built on this
 * canvas is scheduled every 500 ms, and onTimerTick counts idleTicks toward an automatic answer.
 * The state field steers both drawing and input: 1 is the welcome, 0 accepts an answer, 2 waits
 * after a send, 3 reveals the correct answer, 4 follows play after elimination, 5 marks the local
 * answer as recorded, and continueState is the end screen. The painter, the input handlers and the
 * loop all share the per-seat arrays indexed 0..3, and a seat counts as occupied when its name in
 * game.listUser is longer than one character.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

/**
 * Extends the MIDP Canvas so the platform calls paint, keyPressed and the pointer callbacks, and
 * implements Runnable so run can drive the command loop.
 */
public final class QuizGameCanvas extends Canvas implements Runnable {

    /**
     * State value of the end-of-game screen. paint, onConfirm, onTimerTick and the register
     * selectors compare against this field, and only an FNMI command sets state to it.
     */
    private int continueState = 6;
    /**
     * Screen phase read by paint and the input handlers, and written by the command loop, the
     * input handlers and paint itself, which sets it to 0 when the connection-error notice is
     * shown.
     */
    private int state;
    /**
     * Width and height are read once in the constructor after full-screen mode is set, so all
     * later layout uses these values and not the live size.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Shared game object holding the question texts, answers, seat data, money, sound control and
     * the outgoing writer; most round data is read from or written back into it.
     */
    private Choibai game;
    /**
     * Tested at the top of every run iteration and again after the sleep. It is set by the SE
     * command, by leaving the end screen and by confirming the connection-error notice.
     */
    private boolean stopped; // flag to quit thread
    /**
     * Number of filled entries in questionLines, set by splitQuestionLines; drawQuestion draws
     * only this many lines.
     */
    private int questionLineCount = 0; // số dòng của câu hỏi

    //quản lý text trên màn hình
    private String[] questionLines;
    /**
     * Working copy that splitQuestionLines consumes from the front as it cuts lines; it is empty
     * once a split finishes.
     */
    private String questionText;
    /**
     * Byte buffer sized to the full question text by splitQuestionLines, which measures line
     * widths in it. drawPlayers reuses it to encode seat names.
     */
    private byte[] questionBytes;

    //giao diện màn hình quiz
    private Image topBanner1;
    private Image topBanner2;
    private Image topBanner3;
    private Image topBanner4;
    private Image logoImage;
    /**
     * Besides being drawn, its width and height define the tap area of each of the four answer
     * rows in pointerReleased.
     */
    private Image buttonImage;
    private Image buttonSelectedImage;
    /**
     * The four letter images are drawn both at the left of each answer row and above a seat to
     * show which answer that seat picked.
     */
    private Image letterImageA;
    private Image letterImageB;
    private Image letterImageC;
    private Image letterImageD;
    private Image podiumImage;
    /**
     * Blinked over the correct answer row while the round is being revealed.
     */
    private Image correctMarkImage;
    /**
     * Drawn over a seat that is out and kept no ladder level.
     */
    private Image eliminatedImage;
    /**
     * Highlighted answer row, 0..3 for A..D. moveUp and moveDown wrap it modulo 4, and onConfirm
     * maps it to the letter it sends.
     */
    private int selectedAnswer;
    /**
     * Incremented once per run iteration and wrapped to 0 at 100. paint reads it modulo 8 or 10
     * for sprite, badge, selector and cursor animation.
     */
    private int frameCounter;

    //âm thanh
    private String[] readySounds = new String[]{"/sound/ready.mid", "/sound/ready2.mid"};
    /**
     * One of these three is picked at random each time a question becomes answerable.
     */
    private String[] choiceSounds = new String[]{"/sound/choise1.mid", "/sound/choise2.mid", "/sound/choise3.mid"};

    private Random random;
    /**
     * Answer of each seat for each question, indexed [seat][question]: 1..4 for A..D, or -1 when
     * none is recorded. Values above 0 count as answered.
     */
    private int[][] playerAnswers;
    /**
     * 1 while the seat is still playing; 0 once it answered wrong, stopped, or is an empty seat
     * judged by resolveRound.
     */
    private int[] playerActive;
    /**
     * Counts run iterations during the reveal. resolveRound resets it to 0, and at 100 the loop
     * ends the reveal.
     */
    private int phaseTicks;
    /**
     * Answer number 1..4 most recently decoded from an AS command.
     */
    private int answerIndex;
    /**
     * Seat whose answer arrived with the latest AS command.
     */
    private int answeringPlayer;
    /**
     * Amount for each ladder index. Index 0 is nothing and index 15 is the last entry, so a seat's
     * level picks its prize directly; for example level 5 shows 1000.
     */
    private int[] prizeLadder = new int[]{0, 100, 200, 300, 500, 1000, 2000, 4000, 8000, 16000, 25000, 50000, 100000, 250000, 500000, 1000000};
    /**
     * Ladder index of each seat. When the question advances, every active seat gets the new
     * curQuestion, and paint shows the local seat's entry as the running prize.
     */
    private int[] playerLevel;
    private String[] playerNames;
    /**
     * Final placing per seat, which picks a badge in drawRankBadges. The starting value 4 matches
     * no badge case, so nothing is drawn until rankPlayers runs.
     */
    private int[] playerRank;
    /**
     * Shared 50-byte buffer for short encoded strings drawn by paint and the dialogs.
     */
    private byte[] textBuffer;
    private String scratchText;
    /**
     * Digit position counter used by drawScoreDelta to step each digit 15 px further left.
     */
    private int digitIndex;
    /**
     * Latest money change per seat from a CM command. It floats upward while scoreDisplayTicks
     * runs and is cleared when that count reaches 20.
     */
    private int[] playerScoreDelta;
    /**
     * Running sum of every CM delta per seat, unclamped.
     */
    private int[] playerTotalScore;
    /**
     * Counts run iterations on the welcome screen; at 100, which is about five seconds of 50 ms
     * sleeps, the first question opens.
     */
    private int waitTicks;
    /**
     * While this is non-empty, confirm sends it as chat, the help key discards it, and backspace
     * removes its last character.
     */
    private String chatInput; // ô nhập chat
    /**
     * Bubble text per seat; an empty string hides that seat's bubble.
     */
    private String[] chatLines;
    /**
     * Pixel width of chatInput, kept in step with each added or removed character so the blinking
     * cursor can be drawn after the text.
     */
    private int chatInputWidth;
    /**
     * Seat index of the most recent incoming chat.
     */
    private int chatSender;
    /**
     * -1 means the bubble timer is idle; otherwise it counts up from 0, and the bubble is cleared
     * at 80.
     */
    private int[] chatTimers; // thời gian cho bong bóng chat hiển thị trên màn hình
    /**
     * Drawn over the row of the answer the local seat has sent.
     */
    private Image answerMarkerImage;
    /**
     * Drawn above another seat that has answered, so its letter stays hidden until the reveal.
     */
    private Image hiddenAnswerImage;
    /**
     * Answer countdown in timer ticks, capped at 50. It is reset when a question opens and on
     * every loop iteration during the reveal, and reaching 50 in state 0 submits an answer
     * automatically.
     */
    private int idleTicks;
    /**
     * Created once in initGame and cancelled whenever this screen is left.
     */
    private Timer ticker;

    //sử dụng trợ giúp
    private int helpMenuIndex;
    /**
     * Entry count of the help menu, used for wrap-around and for the touch hit rows.
     */
    private int helpMenuSize;
    /**
     * -1 hides the phone dialog; the phone lifeline result sets it to 0.
     */
    private int phoneDialogMode;
    /**
     * Number of contacts offered in the phone dialog; phoneOptions is sized to match.
     */
    private int phoneOptionCount;
    /**
     * The phone lifeline picks three distinct entries from these sixteen names.
     */
    private String[] relativeNames = new String[]{"Admin", "Bill Gates", "Người yêu", "Tổng đài", "Bố bạn", "Mẹ bạn", "Chị bạn", "Em bạn", "Bác bạn", "Chú bạn", "Vợ bạn", "Chồng bạn", "Anh họ", "Chị họ", "Ông ngoại", "Ông nội"};
    private String[] phoneOptions; // các người thân để chọn gọi
    /**
     * Highlighted contact row in the phone dialog, wrapped by moveUp and moveDown.
     */
    private int phoneSelection;
    private Image menuSelectedImage;
    private Image menuIdleImage;
    /**
     * Switched on by the first confirm in the phone dialog, which reveals phoneAnswer; the second
     * confirm closes the dialog.
     */
    private boolean phoneAnswered; // người thân đã trả lời chưa
    /**
     * Letter shown once the call is placed: the correct letter unless one of the random overrides
     * in run replaced it.
     */
    private String phoneAnswer;

    /**
     * -1 hides the audience dialog; the audience lifeline result sets it to 0.
     */
    private int audienceOpen;
    /**
     * Shares for A..D that always sum to 100. Each value is also the bar width in pixels in
     * drawAudienceDialog.
     */
    private int[] audiencePercent;
    /**
     * Level each seat keeps on leaving, taken from an SG command. It chooses the end dialog, the
     * prize drawn under an out seat and the ranking order.
     */
    private int[] playerLevelReached;
    /**
     * Moves 3 px left per run iteration and wraps back to the screen width once it passes -500.
     */
    private int messageX; // tọa độ text bắt đầu
    private String messageText; // chuỗi text hiển thị trên màn hình

    /**
     * -1 when idle. From 0 it counts up to 20 while the score deltas rise one pixel per tick, and
     * then the deltas are cleared.
     */
    private int scoreDisplayTicks;

    /**
     * Each lifeline flag is cleared as soon as its request is sent, so each lifeline can be asked
     * for once per game.
     */
    private boolean help5050Available;
    private boolean helpPhoneAvailable;
    private boolean helpAudienceAvailable;

    //chọn có ghi danh kỷ lục hay ko
    private int registerChoice;
    private Image choiceImage;

    private Image menuIcon;
    private Image moneyIcon;
    /**
     * Set when a press hits no control, so that the matching release is treated as a tap or a
     * swipe.
     */
    private boolean pointerDragging;
    private int pointerDownX;
    private int pointerDownY;
    private boolean keyboardVisible;
    /**
     * Labels of the 3x4 on-screen keypad, indexed row*4+col in the same order as keyDigits.
     */
    private String[] keyLetters = new String[]{".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " ", "", ""};
    private String[] keyDigits = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK", "DEL"};
    /**
     * Gap in pixels between the keypad's lower edge and the screen bottom; the keypad fills the 90
     * px above that gap.
     */
    private int keyboardBottom;
    private Image keyboardIcon;
    /**
     * 20-byte buffer reused for every keypad label encoding.
     */
    private byte[] keyBuffer;
    /**
     * Nine result images loaded from /result/1.png to /result/9.png; the rank badges use entries
     * 0, 2, 3 and 4.
     */
    private Image[] levelImages;
    /**
     * Vertical strip of 15x13 cells: drawScoreDelta takes digits from rows 0..9, row 10 for
     * positive values and row 11 for negative ones.
     */
    private Image numberImage;
    /**
     * Scratch values for drawScoreDelta: the digit being drawn and the signed value whose sign
     * picks the last cell.
     */
    private int digit;
    private int numberValue;

    private boolean[][] playerQuestionAvailable;
    /**
     * Lifeline requested last (0 for 50/50, 1 for phone, 2 for audience); the HELP command handler
     * in run reads it to decide what to build.
     */
    private int helpType;

    /**
     * Loads resources and opens the welcome phase through initGame, then sets up chat, help and
     * dialog state. initGame runs before those fields are assigned, so it must not read them.
     */
    public QuizGameCanvas(Choibai _game) {
        this.game = _game;
        // Full-screen mode is set first so the width and height read next cover the whole display.
        setFullScreenMode(true);

        pointerDragging = false;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // Loads images, resets the round and schedules the ticker before the remaining fields are
        // filled in.
        initGame();
        keyboardBottom = 45;
        keyBuffer = new byte[20];
        keyboardVisible = false;

        chatInput = "";
        chatInputWidth = 0;
        chatLines = new String[4];
        chatTimers = new int[4];
        // Four chat slots, one per seat, start empty with timers at 0; they become idle after the
        // first 80 ticks of run.
        for (int i = 0; i < 4; i++) {
            chatLines[i] = "";
            chatTimers[i] = 0;
        }

        idleTicks = 0; //timer

        helpMenuIndex = -1;
        helpMenuSize = 5;

        phoneDialogMode = -1;
        phoneOptionCount = 3;
        phoneOptions = new String[3];
        audienceOpen = -1;
        audiencePercent = new int[4];
        playerLevelReached = new int[4];
        for (int i = 0; i < 4; i++) {
            playerLevelReached[i] = 0;
        }

        // Starting the marquee at the right edge lets new text scroll in from off screen.
        messageX = screenWidth;
        messageText = "";

        scoreDisplayTicks = 0;

        //khởi tạo help
        help5050Available = true;
        helpPhoneAvailable = true;
        helpAudienceAvailable = true;

        // No register prompt until the game ends.
        registerChoice = -1;

    }

    /**
     * Reads an image from the application resources. On an IOException the stack trace is printed
     * and null is returned.
     */
    private Image loadImage(String fileName) {
        Image image = null;
        try {
            image = Image.createImage(this.getClass().getResourceAsStream(fileName));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return image;
    }

    /**
     * load resource
     */
    private void initGame() {
        // Loads every image, resets the question index and all seat arrays, and leaves the screen
        // in the welcome state 1. The ticker is created only when none exists, so calling this
        // again does not add a second timer.
        this.numberImage = this.loadImage("/font/num.png");

        this.levelImages = new Image[9];
        for (int i = 0; i < 9; i++) {
            // i + 1 gives file names 1.png through 9.png for indexes 0..8.
            this.levelImages[i] = this.loadImage(new StringBuffer().append("/result/").append(i + 1).append(".png").toString());
        }

        // giao diện top game
        this.topBanner1 = this.loadImage("/ailatrieuphu/top1.png");
        this.topBanner2 = this.loadImage("/ailatrieuphu/top2.png");
        this.topBanner3 = this.loadImage("/ailatrieuphu/top3.png");
        this.topBanner4 = this.loadImage("/ailatrieuphu/top4.png");
        this.logoImage = this.loadImage("/ailatrieuphu/logo.png");
        this.buttonImage = this.loadImage("/ailatrieuphu/button1.png");
        this.buttonSelectedImage = this.loadImage("/ailatrieuphu/button2.png");
        this.answerMarkerImage = this.loadImage("/ailatrieuphu/button3.png");
        this.letterImageA = this.loadImage("/ailatrieuphu/chu1.png");
        this.letterImageB = this.loadImage("/ailatrieuphu/chu2.png");
        this.letterImageC = this.loadImage("/ailatrieuphu/chu3.png");
        this.letterImageD = this.loadImage("/ailatrieuphu/chu4.png");
        this.podiumImage = this.loadImage("/ailatrieuphu/buc.png");
        this.correctMarkImage = this.loadImage("/ailatrieuphu/truecase.png");
        this.eliminatedImage = this.loadImage("/ailatrieuphu/out.png");
        this.loadImage("/ailatrieuphu/khung1.png");
        this.loadImage("/ailatrieuphu/khung2.png");
        this.loadImage("/ailatrieuphu/khung3.png");
        this.hiddenAnswerImage = this.loadImage("/ailatrieuphu/ochu.png");
        this.menuSelectedImage = this.loadImage("/ailatrieuphu/m1.png");
        this.menuIdleImage = this.loadImage("/ailatrieuphu/m2.png");
        this.choiceImage = this.loadImage("/ailatrieuphu/luachon.png");
        this.menuIcon = this.loadImage("/ailatrieuphu/menu.png");
        this.moneyIcon = this.loadImage("/ailatrieuphu/money.png");
        this.keyboardIcon = this.loadImage("/keyboard.png");
        // Holds at most 10 wrapped question lines.
        this.questionLines = new String[10];

        this.stopped = false;
        this.state = 0;
        this.game.curQuestion = 0; // mỗi khi gọi initgame sẽ reset cau hoi ve 0
        this.selectedAnswer = 0;

        // Needs game.curQuestion reset and questionLines allocated first, because it formats and
        // wraps the current question into that array.
        this.splitQuestionLines();

        this.random = new Random();
        // nextInt(2) picks one of the two ready sounds.
        this.game.playSound(this.readySounds[this.random.nextInt(2)], 1);
        this.frameCounter = 0;
        // 4 seats by 15 questions; resetAnswers then marks every cell unanswered with -1.
        this.playerAnswers = new int[4][15];
        this.resetAnswers();
        this.playerActive = new int[4];
        this.playerLevel = new int[4];
        this.playerNames = new String[4];
        this.playerRank = new int[4];
        this.playerScoreDelta = new int[4];
        this.playerTotalScore = new int[4];
        for (int i = 0; i < 4; i++) {
            this.playerActive[i] = 1;
            this.playerLevel[i] = 0;
            // Names are copied from game.listUser at start; drawPlayers and rankPlayers read
            // game.listUser directly instead.
            this.playerNames[i] = this.game.listUser[i];
            // 4 is outside the badge cases 0..3, so no badge is drawn before ranking.
            this.playerRank[i] = 4;
            this.playerScoreDelta[i] = 0;
            this.playerTotalScore[i] = 0;
        }

        this.playerQuestionAvailable = new boolean[4][15];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 15; j++) {
                this.playerQuestionAvailable[i][j] = true;
            }
        }

        this.phaseTicks = 0;
        this.textBuffer = new byte[50];
        this.waitTicks = 0;
        // The welcome phase lasts until run counts waitTicks to 100 and switches to state 0.
        this.state = 1;
        // The task first runs after 500 ms and then every 500 ms, so 50 idle ticks make a 25
        // second answer window.
        if (this.ticker == null) {
            this.ticker = new Timer();
            RefreshTask task = new RefreshTask(this);
            this.ticker.schedule(task, 500, 500);
        }
    }

    /**
     * Writes -1 into all 60 cells so no seat counts as answered.
     */
    private void resetAnswers() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 15; j++) {
                this.playerAnswers[i][j] = -1;
            }
        }
    }

    /**
     * Stacks the wrapped question lines upward from just above the answer rows. For a 320 px high
     * screen and 3 lines, the lines start at y 110, 130 and 150.
     */
    private void drawQuestion(Graphics graphics) {
        for (int i = 0; i < this.questionLineCount; i++) {
            // A fresh buffer per line per frame, sized to the line's character count.
            byte[] buf = new byte[this.questionLines[i].length()];
            TextRenderer.encode(this.questionLines[i], buf);
            TextRenderer.drawText(graphics, buf, 0, this.questionLines[i].length(), (byte) 0, 3, 10, this.screenHeight - 30 - 120 - this.questionLineCount * 20 + i * 20);
        }
    }

    /**
     * draw player
     *
     * @param graphics
     */
    private void drawPlayers(Graphics graphics) {

        // Each of the four seats is laid out in its own quarter of the screen width.
        for (int i = 0; i < 4; i++) {
            // Names of one character or less mark an empty seat, which is skipped entirely.
            if (game.listUser[i].length() > 1) {
                // Centres the sprite in its quarter; on a 240 px screen seat 2 gets 120 + 30 - 11
                // = 139.
                int x = screenWidth * i / 4 + screenWidth / 8 - 11;
                int y = screenHeight - 50;
                int drawX = x;
                int player = i;
                // frameCounter % 8 / 4 is 0 or 1, so the sprite alternates between frames 12 and
                // 13 every four loop iterations.
                int animFrame = 12 + this.frameCounter % 8 / 4;
                if (this.game.sex[player] == 0) {
                    // Each clothes and hair sheet holds 14 frames side by side, so one frame is a
                    // fourteenth of the image width.
                    graphics.drawRegion(this.game.boyclothesImage[this.game.clothes[player]], animFrame * this.game.boyclothesImage[this.game.clothes[player]].getWidth() / 14, 0, this.game.boyclothesImage[this.game.clothes[player]].getWidth() / 14, this.game.boyclothesImage[this.game.clothes[player]].getHeight(), 0, drawX + 1, y + 9, 20);
                    graphics.drawRegion(this.game.boyhairImage[this.game.hair[player]], animFrame * this.game.boyhairImage[this.game.hair[player]].getWidth() / 14, 0, this.game.boyhairImage[this.game.hair[player]].getWidth() / 14, this.game.boyhairImage[this.game.hair[player]].getHeight(), 0, drawX + 1, y + 9, 20);
                } else {
                    graphics.drawRegion(this.game.girlclothesImage[this.game.clothes[player]], animFrame * this.game.girlclothesImage[this.game.clothes[player]].getWidth() / 14, 0, this.game.girlclothesImage[this.game.clothes[player]].getWidth() / 14, this.game.girlclothesImage[this.game.clothes[player]].getHeight(), 0, drawX + 1, y + 9, 20);
                    graphics.drawRegion(this.game.girlhairImage[this.game.hair[player]], animFrame * this.game.girlhairImage[this.game.hair[player]].getWidth() / 14, 0, this.game.girlhairImage[this.game.hair[player]].getWidth() / 14, this.game.girlhairImage[this.game.hair[player]].getHeight(), 0, drawX + 1, y + 9, 20);
                }
                graphics.drawImage(this.podiumImage, drawX + 3, y + 35, 20);
                // A seat that is out shows either the eliminated image or the prize of the level
                // it kept, instead of an answer.
                if (this.playerActive[player] != 1) {
                    if (this.playerLevelReached[player] == 0) {
                        graphics.drawImage(this.eliminatedImage, drawX + 3, y + 30, 20);
                    } else {
                        // Prize of the kept level, for example level 5 is drawn as "1000$".
                        this.scratchText = new StringBuffer().append("").append(this.prizeLadder[this.playerLevelReached[player]]).append("$").toString();
                        TextRenderer.encode(this.scratchText, this.textBuffer);
                        TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 2, drawX + 11, y + 35);

                    }
                } else if (this.playerAnswers[player][this.game.curQuestion] > 0) {
                    switch (this.playerAnswers[player][this.game.curQuestion]) {
                        case 1:

                            // The letter is visible to the local seat for its own answer and to
                            // everyone during the reveal (state 3); other seats show the hidden
                            // image until then.
                            if (this.state == 3 || this.game.yourID == player) {
                                graphics.drawImage(this.letterImageA, drawX + 2, y + 30, 20);
                            } else {
                                graphics.drawImage(this.hiddenAnswerImage, drawX + 2, y + 30, 20);
                            }

                            break;
                        case 2:
                            if (this.state == 3 || this.game.yourID == player) {
                                graphics.drawImage(this.letterImageB, drawX + 2, y + 30, 20);
                            } else {
                                graphics.drawImage(this.hiddenAnswerImage, drawX + 2, y + 30, 20);
                            }

                            break;
                        case 3:
                            if (this.state == 3 || this.game.yourID == player) {
                                graphics.drawImage(this.letterImageC, drawX + 2, y + 30, 20);
                            } else {
                                graphics.drawImage(this.hiddenAnswerImage, drawX + 2, y + 30, 20);
                            }

                            break;
                        case 4:
                            if (this.state == 3 || this.game.yourID == player) {
                                graphics.drawImage(this.letterImageD, drawX + 2, y + 30, 20);
                            } else {
                                graphics.drawImage(this.hiddenAnswerImage, drawX + 2, y + 30, 20);
                            }

                            break;
                    }
                }
                String name = game.listUser[player];
                // Long names are cut to six characters plus "..", so an 11-character name becomes
                // its first six letters followed by "..".
                if (name.length() > 8) {
                    name = new StringBuffer().append(name.substring(0, 6)).append("..").toString();
                }
                TextRenderer.encode(name, this.questionBytes);
                TextRenderer.drawCenteredText(graphics, this.questionBytes, 0, name.length(), (byte) 0, 2, drawX + 11, y);
                // The bubble sits 30 px above the name; chatLines empties when its timer reaches
                // 80.
                if (this.chatLines[player].length() > 0) {
                    this.drawChatBubble(graphics, player, drawX + 11, y - 30);
                }
            }
        }
    }

    /**
     * Draws each occupied seat's placing badge, anchored bottom-left (anchor 36) at the seat's
     * name line and 14 px further left than the sprite.
     */
    private void drawRankBadges(Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            if (playerNames[i].length() > 1) {
                int rank = playerRank[i];
                int x = screenWidth * i / 4 + screenWidth / 8 - 25;
                int y = screenHeight - 50;
                int drawX = x;
                int drawRank = rank;
                switch (drawRank) {
                    case 0:
                        // First place uses a two-frame strip in levelImages[0], stepping between
                        // its halves every four frames; places 1..3 use images 2..4.
                        graphics.drawRegion(this.levelImages[0], this.levelImages[0].getWidth() / 2 * (this.frameCounter % 8 / 4), 0, this.levelImages[0].getWidth() / 2, this.levelImages[0].getHeight(), 0, drawX + 9, y, 36);
                        break;
                    case 1:
                        graphics.drawImage(this.levelImages[2], drawX, y, 36);
                        break;
                    case 2:
                        graphics.drawImage(this.levelImages[3], drawX, y, 36);
                        break;
                    case 3:
                        graphics.drawImage(this.levelImages[4], drawX, y, 36);
                        break;
                }
            }
        }
    }

    /**
     * Draws a rounded speech bubble with a tail pointing down toward the seat, wrapping the text
     * at 15 characters per line.
     */
    private void drawChatBubble(Graphics graphics, int playerIndex, int x, int y) {
        int length = chatLines[playerIndex].length();
        int width = 100;
        String text;
        // Short texts get 8 px per character, longer ones a fixed 100 px, and the floor is 30 px;
        // "hi" gives 16, raised to 30.
        if ((text = chatLines[playerIndex]).length() < 15) {
            width = text.length() << 3;
        }
        if (width < 30) {
            width = 30;
        }
        int lineCount = 0;
        String line = "";
        byte[] buf = new byte[30];
        String rest = text;
        // First pass only counts lines, using the same break rule as the drawing pass, so the
        // bubble height is known before anything is drawn.
        while (rest.length() > 0) {
            // A line longer than 15 characters breaks at the last space between positions 15 and
            // 6, dropping that space; with no space there it is cut hard at 15.
            if (rest.length() > 15) {
                int found = 0;
                for (int k = 15; k > 5; k--) {
                    if (rest.charAt(k) == ' ') {
                        rest = rest.substring(k + 1);
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    rest = rest.substring(15);
                }
            } else {
                line = text;
                rest = "";
            }
            lineCount++;
        }
        // 15 px per line plus 10 px padding; "hello there my friend" breaks at its space at
        // position 14 into two lines, giving 40 px.
        int bubbleHeight = lineCount * 15 + 10;
        // Shifts the bubble 20 px down from the y the caller passed.
        y += 20;
        graphics.setColor(16777215);
        graphics.fillRoundRect(x - width / 2, y, width, bubbleHeight, 20, 20);
        graphics.setColor(0);
        graphics.drawRoundRect(x - width / 2, y, width, bubbleHeight, 20, 20);
        graphics.setColor(16777215);
        // The tail leans left from the bottom edge; its two outline strokes are drawn separately
        // because fillTriangle leaves no border.
        graphics.fillTriangle(x - 3, y + bubbleHeight, x + 7, y + bubbleHeight, x - 5, y + bubbleHeight + 7);
        graphics.setColor(0);
        graphics.drawLine(x - 3, y + bubbleHeight, x - 5, y + bubbleHeight + 7);
        graphics.drawLine(x + 7, y + bubbleHeight, x - 5, y + bubbleHeight + 7);
        int line2 = 0;
        while (text.length() > 0) {
            if (text.length() > 15) {
                int found2 = 0;
                for (int j = 15; j > 5; j--) {
                    if (text.charAt(j) == ' ') {
                        line = text.substring(0, j);
                        text = text.substring(j + 1);
                        found2 = 1;
                        break;
                    }
                }
                if (found2 == 0) {
                    line = text.substring(0, 15);
                    text = text.substring(15);
                }
            } else {
                line = text;
                text = "";
            }
            TextRenderer.encode(line, buf);
            TextRenderer.drawCenteredText(graphics, buf, 0, line.length(), (byte) 0, 10, x, y + line2 * 15 + 1);
            line2++;
        }
    }

    /**
     * Draws a 200x160 box centred on the screen listing the three contacts, highlighting
     * phoneSelection, and adding the answer row once the call is placed.
     */
    private void drawPhoneDialog(Graphics graphics) { //hộp thoại gọi điện

        graphics.setColor(0);
        graphics.fillRoundRect(this.screenWidth / 2 - 100, this.screenHeight / 2 - 80, 200, 160, 20, 20);
        graphics.setColor(16777215);
        graphics.drawRoundRect(this.screenWidth / 2 - 100, this.screenHeight / 2 - 80, 200, 160, 20, 20);
        this.scratchText = "Bạn muốn gọi điện cho?";
        TextRenderer.encode(this.scratchText, this.textBuffer);
        TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight / 2 - 70);
        // Contact rows are 20 px apart beginning 50 px above centre, numbered from 1.
        for (int i = 0; i < this.phoneOptionCount; i++) {
            if (i == this.phoneSelection) {
                graphics.setColor(16777200);
                graphics.fillRect(this.screenWidth / 2 - 99, this.screenHeight / 2 - 70 + 20 + i * 20, 199, 20);
            }
            this.scratchText = new StringBuffer().append(i + 1).append(". ").append(this.phoneOptions[i]).toString();
            TextRenderer.encode(this.scratchText, this.textBuffer);
            TextRenderer.drawText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 2, this.screenWidth / 2 - 80, this.screenHeight / 2 - 70 + 20 + i * 20);
        }

        // The answer row goes 10 px under the last contact row.
        if (this.phoneAnswered) {
            this.scratchText = new StringBuffer().append("Người thân trả lời: ").append(this.phoneAnswer).toString();
            TextRenderer.encode(this.scratchText, this.textBuffer);
            TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight / 2 - 70 + 20 + this.phoneOptionCount * 20 + 10);
        }
    }

    //hội thoại ý kiến khán giả
    private void drawAudienceDialog(Graphics graphics) {

        // Box matches the phone dialog's size and position; each bar is one pixel per percent, so
        // shares never exceed 100 px.
        graphics.setColor(0);
        graphics.fillRoundRect(this.screenWidth / 2 - 100, this.screenHeight / 2 - 80, 200, 160, 20, 20); //nen
        graphics.setColor(16777215); //mau vien
        graphics.drawRoundRect(this.screenWidth / 2 - 100, this.screenHeight / 2 - 80, 200, 160, 20, 20); //vien
        this.scratchText = "Ý kiến khán giả";
        TextRenderer.encode(this.scratchText, this.textBuffer);
        TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight / 2 - 70);
        // Each letter gets its own colour, which is used for both the label and the bar.
        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    this.scratchText = "A: ";
                    graphics.setColor(16777215);
                    break;
                case 1:
                    graphics.setColor(16711680);
                    this.scratchText = "B: ";
                    break;
                case 2:
                    graphics.setColor(16776960);
                    this.scratchText = "C: ";
                    break;
                default:
                    graphics.setColor(255);
                    this.scratchText = "D: ";
                    break;
            }

            TextRenderer.encode(this.scratchText, this.textBuffer);
            TextRenderer.drawText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, this.screenWidth / 2 - 80, this.screenHeight / 2 - 70 + 20 + i * 20);
            // Bar starts 60 px left of centre; the percentage text follows 10 px past the bar's
            // end.
            graphics.fillRect(screenWidth / 2 - 60, screenHeight / 2 - 70 + 20 + i * 20, this.audiencePercent[i], 20); //100 do rong toi da
            this.scratchText = new StringBuffer().append(this.audiencePercent[i]).append("%").toString();
            TextRenderer.encode(this.scratchText, this.textBuffer);
            TextRenderer.drawText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, screenWidth / 2 - 60 + audiencePercent[i] + 10, this.screenHeight / 2 - 70 + 20 + i * 20);

        }

    }

    /**
     * Draws a seat's money change right-to-left from sprite digits, then a sign cell. For -250 the
     * digits 0, 5 and 2 land at x, x-15 and x-30, and the negative sign cell at x-45.
     */
    private void drawScoreDelta(Graphics graphics, int playerIndex, int value) { //ve so diem thay doi cua nguoi choi

        int x = this.screenWidth * playerIndex / 4 + this.screenWidth / 8 - 11;
        // Rises one pixel per scoreDisplayTicks step, and each seat is offset a further 10 px up
        // so neighbouring values do not overlap.
        int y = this.screenHeight - 50 - this.scoreDisplayTicks - playerIndex * 10;
        int delta = value;
        if (delta != 0) {
            // Zero is never drawn, so a seat with no change shows nothing.
            x += 26;
            this.digitIndex = 0;
            this.numberValue = delta;
            if (delta < 0) {
                delta = -delta;
            }

            // Peels digits from the least significant end, each drawn 15 px further left, anchored
            // bottom-left.
            for (; delta > 0; delta /= 10) {
                this.digit = delta % 10;
                graphics.drawRegion(this.numberImage, 0, 13 * this.digit, 15, 13, 0, x - this.digitIndex * 15, y, 36);
                ++this.digitIndex;
            }

            // numberValue keeps the original sign because delta was made positive above.
            if (this.numberValue > 0) {
                graphics.drawRegion(this.numberImage, 0, 130, 15, 13, 0, x - this.digitIndex * 15, y, 36);
            } else {
                graphics.drawRegion(this.numberImage, 0, 143, 15, 13, 0, x - this.digitIndex * 15, y, 36);
            }
        }

    }

    /**
     * Draws the 3x4 keypad: 60x30 keys in a 240 px wide block centred horizontally, with letters
     * centred and the digit or command label near the top of each key.
     */
    private void drawKeyboard(Graphics graphics) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 4; ++col) {
                graphics.setColor(4721937);
                graphics.fillRoundRect(this.screenWidth / 2 - 120 + col * 60, this.screenHeight - this.keyboardBottom - 90 + row * 30, 60, 30, 10, 10);
                graphics.setColor(0);
                graphics.drawRoundRect(this.screenWidth / 2 - 120 + col * 60, this.screenHeight - this.keyboardBottom - 90 + row * 30, 60, 30, 10, 10);
                // (row << 2) + col is row*4+col, the same index pointerPressed computes for a
                // touched key.
                TextRenderer.encode(this.keyLetters[(row << 2) + col], this.keyBuffer);
                TextRenderer.drawCenteredText(graphics, this.keyBuffer, 0, this.keyLetters[(row << 2) + col].length(), (byte) 0, 9, this.screenWidth / 2 - 120 + col * 60 + 30, this.screenHeight - this.keyboardBottom - 90 + row * 30 + 15);
                TextRenderer.encode(this.keyDigits[(row << 2) + col], this.keyBuffer);
                TextRenderer.drawCenteredText(graphics, this.keyBuffer, 0, this.keyDigits[(row << 2) + col].length(), (byte) 0, 2, this.screenWidth / 2 - 120 + col * 60 + 30, this.screenHeight - this.keyboardBottom - 90 + row * 30 + 5);
            }
        }

    }

    /**
     * ui game
     */
    protected final void paint(Graphics graphics) {

        /**
         * background
         */
        graphics.setColor(65814); //mau nen
        // Draws in layers, each covering the earlier ones: background and banner, the
        // state-specific middle, the seats, the bottom labels, score deltas, help menu, dialogs,
        // chat input, keypad, notice box and finally the marquee.
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

        /*
         * ve 1 hang anh topBanner3 lap lai theo chieu rong man hinh
         */
        for (int i = 0; i < this.screenWidth / this.topBanner3.getWidth() + 1; i++) {
            // One extra tile covers the remainder; with a 240 px screen and 50 px tiles, 5 tiles
            // reach 250 px.
            graphics.drawImage(this.topBanner3, i * this.topBanner3.getWidth(), 0, 20);
        }
        //ve goc trai cua topbanner
        graphics.drawImage(this.topBanner1, 0, 0, 20); //cach tu goc toa do 0;0
        //ve goc phai cua topbanner
        graphics.drawImage(this.topBanner2, this.screenWidth, 0, 24); //cach tu goc toa do do dai cua man hinh
        //ve topbanner4
        graphics.drawImage(this.topBanner4, this.screenWidth / 2 - this.topBanner4.getWidth() / 2, 0, 20);
        //ve menu icon
        graphics.drawImage(menuIcon, 5, topBanner3.getHeight(), 20);

        //ve money icon
        graphics.drawImage(moneyIcon, screenWidth - 5, topBanner3.getHeight(), 24);
        //ghi mô tả bên cạnh icon money
        scratchText = new StringBuffer().append("").append(game.money).toString(); //gan so tien vao scratchText
        // Money text is centred under the money icon at the right edge.
        TextRenderer.encode(scratchText, textBuffer); //chuyen chuoi scratchText thanh byte trong textBuffer
        TextRenderer.drawCenteredText(graphics, textBuffer, 0, scratchText.length(), (byte) 0, 2, screenWidth - 5 - moneyIcon.getWidth() / 2, topBanner3.getHeight() + 5);
        graphics.setColor(16711680);
        // Font constants 0, 1, 0 select the system face, bold style and medium size.
        graphics.setFont(Font.getFont(0, 1, 0));
        // Screens wider than 240 px place the prize and the countdown halfway down the sides;
        // narrower ones put them just under the icons.
        if (getWidth() > 240) {
            // Shows the prize of the local seat's current ladder index.
            graphics.drawString(new StringBuffer().append("").append(prizeLadder[playerLevel[game.yourID]]).append("$").toString(), screenWidth - 5, screenHeight / 2, 24);
        } else //ve so tien thuong
        {
            graphics.drawString(new StringBuffer().append("").append(prizeLadder[playerLevel[game.yourID]]).append("$").toString(), screenWidth - 5, topBanner3.getHeight() + moneyIcon.getHeight() + 2, 24);
        }

        //ve thoi gian cho phep
        graphics.setColor(16711680);
        // idleTicks counts 500 ms ticks, so halving the remaining ticks gives seconds: 10 ticks
        // used shows 20, and 49 or 50 show 0.
        if ((50 - idleTicks) >= 0) {
            if (getWidth() <= 240) {
                graphics.drawString(new StringBuffer().append("").append((50 - idleTicks) / 2).toString(), 5, topBanner3.getHeight() + moneyIcon.getHeight() + 2, 20);
            } else //ve so thoi gian con lai
            {
                graphics.drawString(new StringBuffer().append("").append((50 - idleTicks) / 2).toString(), 5, screenHeight / 2, 20);
            }
        }

        /**
         * logo game
         */
        graphics.drawImage(this.logoImage, this.screenWidth / 2 - this.logoImage.getWidth() / 2, 5, 20); //5 la toa do

        graphics.setColor(16776960);

        // The end screen shows the badges and, while registerChoice is 0 or 1, the register prompt
        // over them.
        if (this.state == this.continueState) { //trang thai ket thuc tro choi
            this.drawRankBadges(graphics);
            if (registerChoice >= 0) {
                //hiên thị hộp thoại đk ghi danh
                if (playerLevelReached[game.yourID] < 14) { //neu chua ve dich

                    // Kept levels below 14 get the prompt stating how many questions were passed;
                    // 14 or more get the congratulation layout, whose selector sits 20 px lower.
                    graphics.setColor(0xB32323);
                    graphics.fillRoundRect(this.screenWidth / 2 - 110, this.screenHeight / 2 - 80, 220, 140, 20, 20);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawRoundRect(this.screenWidth / 2 - 110, this.screenHeight / 2 - 80, 220, 140, 20, 20);
                    this.scratchText = new StringBuffer().append("Bạn đã vượt qua câu: ").append(this.playerLevelReached[this.game.yourID]).toString();
                    TextRenderer.encode(this.scratchText, this.textBuffer);
                    TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight / 2 - 70);
                    this.scratchText = "Bạn có muốn ghi danh vào bảng kỷ lục";
                    TextRenderer.encode(this.scratchText, this.textBuffer);
                    TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight / 2 - 50);
                    this.scratchText = new StringBuffer().append("Cước ghi danh: ").append(this.game.highScorePrice).append("G").toString();
                    TextRenderer.encode(this.scratchText, this.textBuffer);
                    TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight / 2 - 30);
                    // Selector band lies on row 60 px below the first text row; the yes/no word is
                    // drawn on it.
                    graphics.fillRect(this.screenWidth / 2 - 109, this.screenHeight / 2 - 70 + 20 + 60, 219, 20);
                    //lựa chọn Có hoặc Không
                    if (this.registerChoice == 0) {
                        this.scratchText = "Có";
                    } else {
                        this.scratchText = "Không";
                    }
                    TextRenderer.encode(this.scratchText, this.textBuffer);
                    TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight / 2 - 70 + 20 + 60);
                    //ve icon ben canh nut
                    graphics.drawRegion(this.choiceImage, 0, 0, this.choiceImage.getWidth() / 2, this.choiceImage.getHeight(), 0, this.screenWidth / 2 - 70 + ((this.frameCounter % 8 / 2) << 1), this.screenHeight / 2 - 70 + 20 + 60, 20); //TRAI
                    graphics.drawRegion(this.choiceImage, this.choiceImage.getWidth() / 2, 0, this.choiceImage.getWidth() / 2, this.choiceImage.getHeight(), 0, this.screenWidth / 2 + 70 - ((this.frameCounter % 8 / 2) << 1) - this.choiceImage.getWidth() / 2, this.screenHeight / 2 - 70 + 20 + 60, 20);//PHAI

                } else {
                    //hiển thị hộp thoại khi về đích
                    graphics.setColor(0xB32323);
                    graphics.fillRoundRect(this.screenWidth / 2 - 110, this.screenHeight / 2 - 80, 220, 140, 20, 20);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawRoundRect(this.screenWidth / 2 - 110, this.screenHeight / 2 - 80, 220, 140, 20, 20);
                    this.scratchText = "Chúc mừng bạn đã trở thành triệu phú";
                    TextRenderer.encode(this.scratchText, this.textBuffer);
                    TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight / 2 - 70);
                    this.scratchText = "Bạn được thưởng 100 điểm kinh nghiệm";
                    TextRenderer.encode(this.scratchText, this.textBuffer);
                    TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight / 2 - 50);
                    this.scratchText = "Bạn có muốn ghi danh vào bảng kỷ lục";
                    TextRenderer.encode(this.scratchText, this.textBuffer);
                    TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight / 2 - 30);
                    this.scratchText = new StringBuffer().append("Cước ghi danh: ").append(this.game.highScorePrice).append("G").toString();
                    TextRenderer.encode(this.scratchText, this.textBuffer);
                    TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight / 2 - 10);
                    graphics.fillRect(this.screenWidth / 2 - 109, this.screenHeight / 2 - 50 + 20 + 60, 219, 20);
                    //lựa chọn Có hoặc Không
                    if (this.registerChoice == 0) {
                        this.scratchText = "Có";
                    } else {
                        this.scratchText = "Không";
                    }
                    TextRenderer.encode(this.scratchText, this.textBuffer);
                    TextRenderer.drawCenteredText(graphics, this.textBuffer, 0, this.scratchText.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight / 2 - 50 + 20 + 60);
                    //ve icon ben canh nut
                    graphics.drawRegion(this.choiceImage, 0, 0, this.choiceImage.getWidth() / 2, this.choiceImage.getHeight(), 0, this.screenWidth / 2 - 70 + ((this.frameCounter % 8 / 2) << 1), this.screenHeight / 2 - 50 + 20 + 60, 20); //TRAI
                    graphics.drawRegion(this.choiceImage, this.choiceImage.getWidth() / 2, 0, this.choiceImage.getWidth() / 2, this.choiceImage.getHeight(), 0, this.screenWidth / 2 + 70 - ((this.frameCounter % 8 / 2) << 1) - this.choiceImage.getWidth() / 2, this.screenHeight / 2 - 50 + 20 + 60, 20);//PHAI
                }
            }
        } else if (this.state == 1) //man hinh chao mung
        {

            // Shown only while state is 1, before the first question opens.
            scratchText = "Chào mừng bạn đến với Ai là triệu phú ^^!";
            TextRenderer.encode(scratchText, textBuffer);
            TextRenderer.drawCenteredText(graphics, textBuffer, 0, scratchText.length(), (byte) 0, 2, screenWidth / 2, screenHeight / 2);
        } else {
            // Every other state draws the current question and its four answer rows.
            this.drawQuestion(graphics);
            byte[] buf = new byte[50];
            // Answer rows start 143 px above the bottom and are 25 px apart; the highlighted one
            // uses the selected button image.
            if (this.selectedAnswer == 0) { //ve nut dap an A
                graphics.drawImage(this.buttonSelectedImage, this.screenWidth / 2 - this.buttonImage.getWidth() / 2, this.screenHeight - 43 - 100, 20);
            } else {
                graphics.drawImage(this.buttonImage, this.screenWidth / 2 - this.buttonImage.getWidth() / 2, this.screenHeight - 43 - 100, 20);
            }
            if (this.selectedAnswer == 1) {
                graphics.drawImage(this.buttonSelectedImage, this.screenWidth / 2 - this.buttonImage.getWidth() / 2, this.screenHeight - 43 - 75, 20);
            } else {
                graphics.drawImage(this.buttonImage, this.screenWidth / 2 - this.buttonImage.getWidth() / 2, this.screenHeight - 43 - 75, 20);
            }
            if (this.selectedAnswer == 2) {
                graphics.drawImage(this.buttonSelectedImage, this.screenWidth / 2 - this.buttonImage.getWidth() / 2, this.screenHeight - 43 - 50, 20);
            } else {
                graphics.drawImage(this.buttonImage, this.screenWidth / 2 - this.buttonImage.getWidth() / 2, this.screenHeight - 43 - 50, 20);
            }
            if (this.selectedAnswer == 3) {
                graphics.drawImage(this.buttonSelectedImage, this.screenWidth / 2 - this.buttonImage.getWidth() / 2, this.screenHeight - 43 - 25, 20);
            } else {
                graphics.drawImage(this.buttonImage, this.screenWidth / 2 - this.buttonImage.getWidth() / 2, this.screenHeight - 43 - 25, 20);
            }
            // Marks the row the local seat sent: answer 1 lands at screenHeight - 168 + 25 =
            // screenHeight - 143, the A row.
            if (this.playerAnswers[this.game.yourID][this.game.curQuestion] > 0) {
                graphics.drawImage(this.answerMarkerImage, this.screenWidth / 2 - this.answerMarkerImage.getWidth() / 2, this.screenHeight - 43 - 125 + this.playerAnswers[this.game.yourID][this.game.curQuestion] * 25,
                        20);
            }
            // During the reveal the correct row is marked 6 of every 8 phase ticks, which makes it
            // blink.
            if (this.state == 3 && this.phaseTicks % 8 >= 2) {
                if (this.game.truecase.compareTo("A") == 0) {
                    graphics.drawImage(this.correctMarkImage, this.screenWidth / 2 - this.correctMarkImage.getWidth() / 2, this.screenHeight - 43 - 100, 20);
                }
                if (this.game.truecase.compareTo("B") == 0) {
                    graphics.drawImage(this.correctMarkImage, this.screenWidth / 2 - this.correctMarkImage.getWidth() / 2, this.screenHeight - 43 - 75, 20);
                }
                if (this.game.truecase.compareTo("C") == 0) {
                    graphics.drawImage(this.correctMarkImage, this.screenWidth / 2 - this.correctMarkImage.getWidth() / 2, this.screenHeight - 43 - 50, 20);
                }
                if (this.game.truecase.compareTo("D") == 0) {
                    graphics.drawImage(this.correctMarkImage, this.screenWidth / 2 - this.correctMarkImage.getWidth() / 2, this.screenHeight - 43 - 25, 20);
                }
            }

            //ve icon ABCD trong 1 option
            graphics.drawImage(this.letterImageA, this.screenWidth / 2 - this.buttonImage.getWidth() / 2 + 5, this.screenHeight - 43 - 100, 20);
            graphics.drawImage(this.letterImageB, this.screenWidth / 2 - this.buttonImage.getWidth() / 2 + 5, this.screenHeight - 43 - 75, 20);
            graphics.drawImage(this.letterImageC, this.screenWidth / 2 - this.buttonImage.getWidth() / 2 + 5, this.screenHeight - 43 - 50, 20);
            graphics.drawImage(this.letterImageD, this.screenWidth / 2 - this.buttonImage.getWidth() / 2 + 5, this.screenHeight - 43 - 25, 20);

            //ve text cac dap an theo ABCD
            TextRenderer.encode(this.game.caseA[this.game.curQuestion], buf);
            // Answers emptied by 50/50 encode to zero characters and draw nothing.
            TextRenderer.drawCenteredText(graphics, buf, 0, this.game.caseA[this.game.curQuestion].length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 40 - 100);

            TextRenderer.encode(this.game.caseB[this.game.curQuestion], buf);
            TextRenderer.drawCenteredText(graphics, buf, 0, this.game.caseB[this.game.curQuestion].length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 40 - 75);

            TextRenderer.encode(this.game.caseC[this.game.curQuestion], buf);
            TextRenderer.drawCenteredText(graphics, buf, 0, this.game.caseC[this.game.curQuestion].length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 40 - 50);

            TextRenderer.encode(this.game.caseD[this.game.curQuestion], buf);
            TextRenderer.drawCenteredText(graphics, buf, 0, this.game.caseD[this.game.curQuestion].length(), (byte) 0, 9, this.screenWidth / 2, this.screenHeight - 40 - 25);
        }

        /**
         * draw player vẽ nhân vật game
         */
        drawPlayers(graphics);

        /**
         * ve cac nut chuc nang phia duoi man hinh
         */
        if (this.chatInput.length() > 0) {
            // Bottom labels follow a priority: chat input first, then the audience dialog, phone
            // dialog, help menu, end screen and waiting state; only the first match is labelled.
            scratchText = "Gửi";
            TextRenderer.encode(scratchText, textBuffer);
            TextRenderer.drawCenteredText(graphics, textBuffer, 0, scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight - 20);
            scratchText = "Bỏ qua";
            TextRenderer.encode(scratchText, textBuffer);
            TextRenderer.drawText(graphics, textBuffer, 0, scratchText.length(), (byte) 0, 0, 5, this.screenHeight - 20);
            scratchText = "Xóa";
            TextRenderer.encode(scratchText, textBuffer);
            // The right label sits inside the 50 px bottom-right area that pointerPressed maps to
            // backspace.
            TextRenderer.drawCenteredText(graphics, textBuffer, 0, scratchText.length(), (byte) 0, 0, this.screenWidth - 25, this.screenHeight - 20);
        } else if (this.audienceOpen >= 0) {
            scratchText = "Đóng";
            TextRenderer.encode(scratchText, textBuffer);
            TextRenderer.drawCenteredText(graphics, textBuffer, 0, scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight - 20);
        } else if (this.phoneDialogMode >= 0) {
            if (!this.phoneAnswered) {
                scratchText = "Chọn";
            } else {
                scratchText = "Đóng";
            }
            TextRenderer.encode(scratchText, textBuffer);
            TextRenderer.drawCenteredText(graphics, textBuffer, 0, scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight - 20);
        } else if (this.helpMenuIndex >= 0) {
            scratchText = "Đóng";
            TextRenderer.encode(scratchText, textBuffer);
            TextRenderer.drawCenteredText(graphics, textBuffer, 0, scratchText.length(), (byte) 0, 0, this.screenWidth - 25, this.screenHeight - 20);
        } else if (this.state == this.continueState) {
            scratchText = "Tiếp tục";
            TextRenderer.encode(scratchText, textBuffer);
            TextRenderer.drawCenteredText(graphics, textBuffer, 0, scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight - 20);
        } else if (this.state == 2) {
            scratchText = "Xin chờ..";
            TextRenderer.encode(scratchText, textBuffer);
            TextRenderer.drawCenteredText(graphics, textBuffer, 0, scratchText.length(), (byte) 0, 0, this.screenWidth / 2, this.screenHeight - 20);
        }

        //ve diem cong tru cua nguoi choi
        if (scoreDisplayTicks >= 0) {
            // Deltas are drawn only while the rise animation is running and only for seats with a
            // change.
            for (int i = 0; i < 4; ++i) {
                if (playerScoreDelta[i] != 0) {
                    drawScoreDelta(graphics, i, playerScoreDelta[i]);
                }
            }
        }

        // Help menu and dialogs are drawn after the seats so they cover them.
        if (this.helpMenuIndex >= 0) {
            this.drawHelpMenu(graphics);
        }

        if (this.phoneDialogMode >= 0) {
            this.drawPhoneDialog(graphics);
        }

        if (this.audienceOpen >= 0) {
            this.drawAudienceDialog(graphics);
        }

        if (chatInput.length() > 0) {
            // Input line sits 40 px above the bottom, overlapping the area of the bottom labels.
            graphics.setColor(3211264);
            graphics.fillRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 15, 10, 10);
            graphics.setColor(16777215);
            graphics.drawRoundRect(5, this.screenHeight - 40, this.screenWidth - 10, 15, 10, 10);
            graphics.setColor(16777215);
            byte[] buf = new byte[this.chatInput.length()];
            TextRenderer.encode(this.chatInput, buf);
            TextRenderer.drawText(graphics, buf, 0, this.chatInput.length(), (byte) 0, 8, 10, this.screenHeight - 40);
            // The cursor appears only on every tenth frame, placed at the tracked text width.
            if (this.frameCounter % 10 == 0) {
                graphics.drawLine(this.chatInputWidth + 10, this.screenHeight - 40 + 2, this.chatInputWidth + 10, this.screenHeight - 40 + 3 + 10);
            }
        }

        if (this.keyboardVisible) {
            this.drawKeyboard(graphics);
        }

        // The keyboard toggle icon is drawn only on devices reporting pointer support, at the same
        // spot pointerPressed tests.
        if (this.hasPointerEvents()) {
            graphics.drawImage(this.keyboardIcon, this.screenWidth - 5 - this.keyboardIcon.getWidth(), 20, 20);
        }
        //ve dong thong bao
        if (game.notice.length() > 0) {
            // This specific connection-error notice forces state 0 while it is shown; confirming
            // it sends the user back to login.
            if (game.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                this.state = 0;
            }
            // The notice box is drawn over the bottom labels and chat line, with a white strip
            // carrying "OK".
            graphics.setColor(7931649);
            graphics.fillRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
            graphics.setColor(16037469);
            graphics.drawRoundRect(5, this.screenHeight - 40 - 2, this.screenWidth - 10, 40, 10, 10);
            String text = game.notice;
            byte[] buf = new byte[game.notice.length()];
            TextRenderer.encode(text, buf);
            TextRenderer.drawCenteredText(graphics, buf, 0, text.length(), (byte) 0, 2, this.screenWidth / 2, this.screenHeight - 35 - 2);
            graphics.setColor(16777215);
            graphics.fillRect(8, this.screenHeight - 18, this.screenWidth - 15, 13);
            String okText = "OK";
            byte[] okBuf = new byte["OK".length()];
            TextRenderer.encode(okText, okBuf);
            TextRenderer.drawCenteredText(graphics, okBuf, 0, okText.length(), (byte) 0, 10, this.screenWidth / 2, this.screenHeight - 19 - 2);
        }
        /*
         * dong chu chay phia tren man hinh
         */
        if (this.messageText.length() > 0) {
            // Marquee text scrolls along the top edge from messageX.
            byte[] buf = new byte[this.messageText.length()];
            TextRenderer.encode(this.messageText, buf);
            TextRenderer.drawText(graphics, buf, 0, this.messageText.length(), (byte) 0, 9, this.messageX, 5);
        }
    }

    /**
     * Lists the five help entries in 15 px rows starting at y 20, the same rows pointerPressed
     * hit-tests with a 110 px width. Entries that cannot be used get a bar drawn across them.
     */
    private void drawHelpMenu(Graphics graphics) {
        String[] options = new String[]{"50/50", "Gọi điện thoại..", "Hỏi ý kiến..", "Dừng cuộc chơi", "Thoát"};
        int length = options.length;
        byte[] buf = new byte[20];
        for (int i = 0; i < length; i++) {
            int align = 0;
            if (i == this.helpMenuIndex) {
                graphics.drawImage(this.menuSelectedImage, 0, 20 + i * 15, 20);
                align = 2;
            } else {
                graphics.drawImage(this.menuIdleImage, 0, 20 + i * 15, 20);
            }
            TextRenderer.encode(options[i], buf);
            TextRenderer.drawCenteredText(graphics, buf, 0, options[i].length(), (byte) 0, align, 52, 20 + i * 15);
        }
        graphics.setColor(16776960);
        // Bars at y 27, 42 and 57 cross the middles of rows 0, 1 and 2; they also appear for every
        // lifeline once the local seat is out.
        if (!this.help5050Available || this.playerActive[this.game.yourID] != 1) {
            graphics.fillRect(20, 27, this.menuSelectedImage.getWidth() - 40, 2);
        }
        if (!this.helpPhoneAvailable || this.playerActive[this.game.yourID] != 1) {
            graphics.fillRect(20, 42, this.menuSelectedImage.getWidth() - 40, 2);
        }
        if (!this.helpAudienceAvailable || this.playerActive[this.game.yourID] != 1) {
            graphics.fillRect(20, 57, this.menuSelectedImage.getWidth() - 40, 2);
        }
    }

    /**
     * mở hoặc đóng menu trợ giúp
     */
    private void onHelpKey() {
        // A pending chat text is discarded first, and the menu is left as it was.
        if (this.chatInput.length() > 0) {
            this.chatInput = "";
            this.chatInputWidth = 0;
            this.repaint();
            return;
        }
        // An active seat can open the menu only in state 0; a seat that is out can open it in any
        // state.
        if (this.state != 0 && this.playerActive[this.game.yourID] == 1) {
            return;
        }
        // The help key is ignored while the phone dialog is open.
        if (this.phoneDialogMode >= 0) {
            return;
        }
        // Opening highlights entry 0 and starts its fee text scrolling from the right edge; the
        // fee shown is moneySetup divided by help.
        if (this.helpMenuIndex < 0) {
            this.helpMenuIndex = 0;
            this.messageText = new StringBuffer().append("Trợ giúp 50/50: phí trợ giúp ").append(this.game.moneySetup / this.game.help).append("G").toString();
            this.messageX = this.screenWidth;
            this.repaint();
        } else {
            if (this.helpMenuIndex >= 0) {
                this.messageText = "";
                this.helpMenuIndex = -1;
                this.repaint();
            }
        }
    }

    /**
     * xử lý xóa ký tự cuối trong ô nhập hoặc đóng menu trợ giúp
     */
    private void onBackspace() {
        // Removes the last chat character and subtracts its measured width so the cursor stays
        // aligned.
        if (this.chatInput.length() > 0) {
            String text;
            byte[] buf = new byte[(text = new StringBuffer().append("").append(chatInput.charAt(this.chatInput.length() - 1)).toString()).length()];
            TextRenderer.encode(text, buf);
            chatInputWidth -= TextRenderer.textWidth(buf, 0, 1, (byte) 0);
            this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
            return;
        }
        // With no chat text the key closes the help menu, except while the phone dialog is open.
        if (this.phoneDialogMode >= 0) {
            return;
        }
        if (this.helpMenuIndex >= 0) {
            this.helpMenuIndex = -1;
            this.messageText = "";
            this.repaint();
        }
    }

    /**
     * Judges the current question once every occupied, active seat has answered. Returns false,
     * changing nothing, while the correct letter is unknown or any such seat has not answered;
     * otherwise it knocks out wrong seats, sends the local safety level if needed and restarts the
     * reveal timer.
     */
    private boolean resolveRound() {
        boolean result = true;
        int correct = 0;
        // game.trueCase is filled by the AS and SG handlers; without it the round cannot be
        // judged.
        if (game.trueCase[game.curQuestion] == null) {
            return false;
        }
        // Maps the letter to the same 1..4 scale stored in playerAnswers; an unrecognised letter
        // leaves 0, which no stored answer equals.
        if (game.trueCase[game.curQuestion].compareTo("A") == 0) {
            correct = 1;
        }
        if (game.trueCase[game.curQuestion].compareTo("B") == 0) {
            correct = 2;
        }
        if (game.trueCase[game.curQuestion].compareTo("C") == 0) {
            correct = 3;
        }
        if (game.trueCase[game.curQuestion].compareTo("D") == 0) {
            correct = 4;
        }
        // Any occupied, active seat with an answer of 0 or less keeps the round open.
        for (int i = 0; i < 4; i++) {
            if (game.listUser[i].length() > 1 && playerActive[i] == 1 && playerAnswers[i][game.curQuestion] <= 0) {
                result = false;
                break;
            }
        }

        if (result) {
            for (int i = 0; i < 4; i++) {
                // Every seat whose stored answer differs is set out, including empty seats holding
                // -1 and seats already out.
                if (playerAnswers[i][game.curQuestion] != correct) { //tra loi sai thi bi loai, giu lai moc cau 5 hoac 10
                    if (i == game.yourID) {
                        // A wrong answer by the active local seat sends the safety level it keeps:
                        // "SG|id|10" from question index 10 upward, "SG|id|5" from 5 to 9, and
                        // nothing below 5.
                        if (game.curQuestion >= 10) {
                            if (playerActive[game.yourID] == 1) {
                                sendMessage(new StringBuffer().append("SG|").append(game.yourID).append("|").append(10).toString());
                            }
                        } else if (game.curQuestion >= 5 && playerActive[game.yourID] == 1) {
                            sendMessage(new StringBuffer().append("SG|").append(game.yourID).append("|").append(5).toString());
                        }
                    }
                    playerActive[i] = 0;
                } else if (playerActive[i] == 1 && game.yourID == i) {
                    //thông báo đạt mốc câu
                    if (game.curQuestion == 4) {
                        // Indexes 4 and 9 are the fifth and tenth questions, the same points at
                        // which the safety levels above apply.
                        messageText = "Chúc mừng bạn đã vượt qua mốc câu hỏi quan trọng đầu tiên !";
                        messageX = screenWidth;
                    }
                    if (game.curQuestion == 9) {
                        messageText = "Chúc mừng bạn đã vượt qua mốc câu hỏi quan trọng thứ hai !";
                        messageX = screenWidth;
                    }

                }
            }

            // Restarts the reveal count that run advances in state 3.
            phaseTicks = 0;
        }
        return result;
    }

    /**
     * True when no occupied seat is still active; an all-empty table also returns true.
     */
    private boolean allPlayersOut() {
        for (int i = 0; i < 4; i++) {
            if (game.listUser[i].length() > 1 && this.playerActive[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives occupied seats placings by ladder level kept: sequential ranks first, then each pair
     * (i < j) is compared once in index order and swapped when their rank order disagrees with
     * their level order, then equal levels share the lower rank. Two seats with levels 5 and 10
     * start as 0 and 1 and end as 1 and 0.
     */
    private void rankPlayers() {
        int rank = 0;
        for (int i = 0; i < 4; i++) {
            if (game.listUser[i].length() > 1) {
                this.playerRank[i] = rank;
                rank++;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (game.listUser[i].length() > 1) {
                for (int j = i + 1; j < 4; j++) {
                    // Swaps only when the higher level holds the larger rank number, so a pair
                    // already in order is left alone.
                    if (game.listUser[j].length() > 1 && ((playerLevelReached[i] > playerLevelReached[j] && playerRank[i] > playerRank[j]) || (playerLevelReached[i] < playerLevelReached[j] && playerRank[i] < playerRank[j]))) {
                        int tmp = playerRank[i];
                        playerRank[i] = playerRank[j];
                        playerRank[j] = tmp;
                    }
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            if (game.listUser[i].length() > 1) {
                for (int j = i + 1; j < 4; j++) {
                    // Tied seats both take the smaller of their two ranks.
                    if (game.listUser[j].length() > 1 && playerLevelReached[i] == playerLevelReached[j]) {
                        int minRank = playerRank[i];
                        if (playerRank[j] < minRank) {
                            minRank = playerRank[j];
                        }
                        playerRank[i] = minRank;
                        playerRank[j] = minRank;
                    }
                }
            }
        }
        // If nobody kept any level, all four entries, empty seats included, become rank 1.
        int anyReached = 0;

        for (int i = 0; i < 4; i++) {
            if (playerLevelReached[i] != 0) {
                anyReached = 1;
                break;
            }
        }

        if (anyReached == 0) {
            for (int i = 0; i < 4; i++) {
                playerRank[i] = 1;
            }
        }

    }

    /**
     * Loops until stopped: sleeps 50 ms, handles at most one pending command, then advances the
     * frame counter, score animation, marquee, chat timers and the reveal phase, and repaints.
     */
    public final void run() {
        int stopLevel;
        while (!stopped) {
            try {
                // An interrupt only shortens one sleep; the loop carries on.
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
            // About 100 iterations of 50 ms on the welcome screen, then the first question opens
            // with a random choice sound and a fresh countdown.
            if (state == 1) {
                waitTicks++;
                if (waitTicks == 100) {
                    state = 0;
                    idleTicks = 0;
                    game.playSound(choiceSounds[random.nextInt(3)], 100);
                }
            }

            if (stopped) {
                return;
            }
            // A command is handled only when needsRedraw is also set; each branch below empties
            // the command so it runs once.
            if (this.game.checkdata.command.length() != 0 && this.game.checkdata.needsRedraw) {
                // The reply to a lifeline request; what it builds depends on helpType, which
                // onConfirm set when the request was sent.
                if (this.game.checkdata.command.compareTo("HELP") == 0) {
                    if (this.helpType == 0) {
                        int answerIndex = 0;

                        // Unrecognised or missing letters leave answerIndex at 0, treating A as
                        // correct.
                        if (this.game.truecase.compareTo("A") == 0) {
                            answerIndex = 0;
                        }
                        if (this.game.truecase.compareTo("B") == 0) {
                            answerIndex = 1;
                        }
                        if (this.game.truecase.compareTo("C") == 0) {
                            answerIndex = 2;
                        }
                        if (this.game.truecase.compareTo("D") == 0) {
                            answerIndex = 3;
                        }
                        // Adding 1..3 modulo 4 can never give back answerIndex, so one wrong
                        // answer is kept. With C correct and nextInt giving 2, keep is (2 + 3) % 4
                        // = 1, and the texts of A and D are cleared.
                        int keep = (answerIndex + this.random.nextInt(3) + 1) % 4;
                        for (int i = 0; i < 4; i++) {
                            if (i != answerIndex && i != keep) {
                                switch (i) {
                                    case 0:
                                        this.game.caseA[this.game.curQuestion] = "";
                                        break;
                                    case 1:
                                        this.game.caseB[this.game.curQuestion] = "";
                                        break;
                                    case 2:
                                        this.game.caseC[this.game.curQuestion] = "";
                                        break;
                                    case 3:
                                        this.game.caseD[this.game.curQuestion] = "";
                                        break;
                                }
                            }
                        }
                        this.repaint();
                    }

                    if (this.helpType == 1) {
                        int firstIndex;
                        int secondIndex;
                        // Offsets of 1..5 and then 1..3 keep the three picks distinct, because the
                        // total offset of 2..8 never wraps to 0 modulo 16. For example 14, then
                        // (14 + 3) % 16 = 1, then (1 + 2) % 16 = 3.
                        int thirdIndex = ((secondIndex = ((firstIndex = this.random.nextInt(this.relativeNames.length)) + this.random.nextInt(5) + 1) % this.relativeNames.length) + this.random.nextInt(3) + 1) % this.relativeNames.length;
                        this.phoneOptions[0] = this.relativeNames[firstIndex];
                        this.phoneOptions[1] = this.relativeNames[secondIndex];
                        this.phoneOptions[2] = this.relativeNames[thirdIndex];
                        this.phoneSelection = 0;
                        this.phoneDialogMode = 0;
                        this.phoneAnswered = false;
                        this.phoneAnswer = this.game.truecase;

                        // Four independent 1-in-20 draws may each replace the correct letter; a
                        // later hit overrides an earlier one.
                        if (this.random.nextInt(20) == 1) {
                            this.phoneAnswer = "A";
                        }
                        if (this.random.nextInt(20) == 5) {
                            this.phoneAnswer = "B";
                        }
                        if (this.random.nextInt(20) == 10) {
                            this.phoneAnswer = "C";
                        }
                        if (this.random.nextInt(20) == 15) {
                            this.phoneAnswer = "D";
                        }

                        this.repaint();
                    }

                    if (this.helpType == 2) {

                        // A 1-in-10 draw decides whether the correct answer gets a low share
                        // (0..49) instead of a high one (50..99).
                        int wrongChance = this.random.nextInt(10);

                        if (this.game.truecase.compareTo("A") == 0) {

                            this.audiencePercent[0] = 50 + this.random.nextInt(50); //dap an dung thuong duoc khan gia chon voi ty le cao
                            if (wrongChance == 0) {
                                this.audiencePercent[0] = this.random.nextInt(50);
                            }
                            this.audiencePercent[1] = this.random.nextInt(100 - this.audiencePercent[0]);
                            this.audiencePercent[2] = this.random.nextInt(100 - this.audiencePercent[0] - this.audiencePercent[1]);
                            this.audiencePercent[3] = 100 - this.audiencePercent[0] - this.audiencePercent[1] - this.audiencePercent[2];
                        }

                        //B
                        if (this.game.truecase.compareTo("B") == 0) {
                            // Remaining shares are drawn in turn from what is left, and the last
                            // letter takes the remainder. With B at 70, A might get 12 of the
                            // remaining 30 and C 5 of the remaining 18, leaving 13 for D. The
                            // bounds stay at least 1, so nextInt never gets 0.
                            this.audiencePercent[1] = 50 + this.random.nextInt(50);
                            if (wrongChance == 0) {
                                this.audiencePercent[1] = this.random.nextInt(50);
                            }
                            this.audiencePercent[0] = this.random.nextInt(100 - this.audiencePercent[1]);
                            this.audiencePercent[2] = this.random.nextInt(100 - this.audiencePercent[1] - this.audiencePercent[0]);
                            this.audiencePercent[3] = 100 - this.audiencePercent[1] - this.audiencePercent[0] - this.audiencePercent[2];
                        }

                        //C
                        if (this.game.truecase.compareTo("C") == 0) {
                            this.audiencePercent[2] = 50 + this.random.nextInt(50);
                            if (wrongChance == 0) {
                                this.audiencePercent[2] = this.random.nextInt(50);
                            }
                            this.audiencePercent[1] = this.random.nextInt(100 - this.audiencePercent[2]);
                            this.audiencePercent[0] = this.random.nextInt(100 - this.audiencePercent[2] - this.audiencePercent[1]);
                            this.audiencePercent[3] = 100 - this.audiencePercent[0] - this.audiencePercent[1] - this.audiencePercent[2];
                        }
                        if (this.game.truecase.compareTo("D") == 0) {
                            this.audiencePercent[3] = 50 + this.random.nextInt(50);
                            if (wrongChance == 0) {
                                this.audiencePercent[3] = this.random.nextInt(50);
                            }

                            this.audiencePercent[1] = this.random.nextInt(100 - this.audiencePercent[3]);
                            this.audiencePercent[2] = this.random.nextInt(100 - this.audiencePercent[3] - this.audiencePercent[1]);
                            this.audiencePercent[0] = 100 - this.audiencePercent[3] - this.audiencePercent[1] - this.audiencePercent[2];
                        }

                        //KẾT THÚC VIỆC TÍNH Ý KIẾN KHÁN GIẢ
                        this.audienceOpen = 0;

                        this.repaint();

                    }
                    // Cleared after whichever lifeline branch ran.
                    this.game.checkdata.command = "";
                    this.repaint();

                } else if (this.game.checkdata.command.compareTo("KICK") == 0) {
                    // Sets a notice that confirm then clears; the round itself is not changed
                    // here.
                    this.game.notice = "Bạn bị kick bởi chủ bàn";
                    this.game.checkdata.command = "";
                    this.repaint();

                } else if (this.game.checkdata.command.compareTo("SG") == 0) {
                    // A seat stopped playing: userStopGame is the seat and levelStop the level it
                    // keeps.
                    int userStopGame = this.game.userStopGame;
                    int levelStop = this.game.levelStop;
                    // When the stop is at the current question, the correct letter comes from
                    // stopLevelText, so the round can be judged.
                    if (levelStop == this.game.curQuestion) {
                        this.game.truecase = this.game.checkdata.stopLevelText;
                    }

                    // Records the current correct letter for resolveRound.
                    this.game.trueCase[this.game.curQuestion] = this.game.truecase; //=option A/B/C/D

                    stopLevel = levelStop; //thông báo khi dừng cuộc chơi
                    // The stop is announced in that seat's chat bubble, which its timer clears at
                    // 80.
                    this.chatLines[userStopGame] = new StringBuffer().append("Dừng cuộc chơi ở câu ").append(stopLevel).toString();
                    this.chatTimers[userStopGame] = 0;
                    this.playerLevelReached[userStopGame] = stopLevel;
                    this.playerActive[userStopGame] = 0;

                    // A waiting local player keeps waiting for the server reply, and once the
                    // local player is out it watches from state 4. The stop may still complete
                    // the round for everyone else below.
                    if (this.state == 2 && this.playerActive[this.game.yourID] != 1) {
                        this.state = 4;
                    }

                    // The stopping seat no longer holds the round open, so the remaining answers
                    // may now complete it.
                    if (this.resolveRound()) {
                        this.state = 3;
                        this.game.playSound(this.readySounds[1], 1);
                        this.idleTicks = 0;
                    }

                    this.game.checkdata.command = "";

                } else if (this.game.checkdata.command.compareTo("SE") == 0) {
                    // Sound is stopped only when game.sound is 0.
                    if (this.game.sound == 0) {
                        this.game.stopSound();
                    }
                    // Ends the loop and the countdown before switching to the room screen.
                    this.stopped = true;
                    this.ticker.cancel();
                    this.game.loginRoom();
                    this.game.checkdata.command = "";
                    this.repaint();

                } else if (this.game.checkdata.command.compareTo("FCM") == 0) {
                    // Restarts the rising score-delta animation from 0.
                    this.scoreDisplayTicks = 0;
                    this.game.checkdata.command = "";

                } else if (this.game.checkdata.command.compareTo("CHAT") == 0) {
                    this.game.checkdata.command = "";
                    // chatIndex names the sending seat; its bubble timer restarts at 0.
                    this.chatSender = this.game.checkdata.chatIndex;
                    this.chatLines[this.chatSender] = this.game.checkdata.chatText;
                    this.chatTimers[this.chatSender] = 0;
                    // A chat text starting with '/' is taken as a room switch, not a message. The
                    // single character after the slash is parsed as the room number and the bubble
                    // is cleared. Without a digit there, the text is shown as a normal chat.
                    if (this.chatLines[this.chatSender].length() > 1 && this.chatLines[this.chatSender].charAt(0) == '/' && Character.isDigit(this.chatLines[this.chatSender].charAt(1))) {
                        this.game.room = Integer.parseInt(this.chatLines[this.chatSender].substring(1, 2));
                        this.chatLines[this.chatSender] = "";
                    } else {
                        this.repaint();
                    }

                } else if (this.game.checkdata.command.compareTo("FNMI") == 0) { //kết thúc game
                    // End of game: the register prompt is offered only when the local seat kept a
                    // level and registering has a price.
                    this.game.playSound(this.readySounds[0], 1);
                    if (this.playerLevelReached[this.game.yourID] > 0 && this.game.highScorePrice > 0) {
                        this.registerChoice = 0;
                    }
                    this.state = this.continueState;
                    this.scoreDisplayTicks = 0;
                    this.game.checkdata.command = "";
                    this.repaint();

                } else if (this.game.checkdata.command.compareTo("RE") == 0) {

                    // RE is consumed without any other effect.
                    this.game.checkdata.command = "";

                } else if (this.game.checkdata.command.compareTo("RO") == 0) {
                    // Copies the four seat names, so seats that emptied stop holding the round
                    // open.
                    System.arraycopy(this.game.checkdata.slotNames, 0, this.game.listUser, 0, 4);
                    this.game.checkdata.command = "";
                    try {
                        // Re-judging is skipped on the end screen; any exception from it is
                        // printed and the loop continues.
                        if (this.state != this.continueState && this.resolveRound()) {
                            this.game.playSound(this.readySounds[0], 1);
                            this.state = 3;
                            this.idleTicks = 0;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                    this.repaint();

                } else if (this.game.checkdata.command.compareTo("CM") == 0) {
                    // extraLevel is used as the seat index. For a seat holding 30 that receives
                    // -50, its extraValues entry falls to -20 and is clamped to 0, while
                    // playerTotalScore records the full -50.
                    this.playerScoreDelta[this.game.checkdata.extraLevel] = this.game.checkdata.moneyDelta;
                    this.playerTotalScore[this.game.checkdata.extraLevel] += this.playerScoreDelta[this.game.checkdata.extraLevel];
                    int i = this.game.checkdata.extraLevel;
                    this.game.checkdata.extraValues[this.game.checkdata.extraLevel] += this.playerScoreDelta[this.game.checkdata.extraLevel];
                    if (this.game.checkdata.extraValues[i] < 0) {
                        this.game.checkdata.extraValues[i] = 0;
                    }
                    i = this.game.yourID;
                    // game.money always mirrors the local seat's clamped value, whichever seat the
                    // delta was for.
                    this.game.money = this.game.checkdata.extraValues[i];
                    this.game.checkdata.command = "";

                } else if (this.game.checkdata.command.compareTo("MILI") != 0 && this.game.checkdata.command.compareTo("AS") == 0) {
                    // An answer arriving while the local seat is out makes this client send "GQ|".
                    if (this.playerActive[this.game.yourID] <= 0) { //ban da bi loai
                        this.sendMessage("GQ|");
                    }

                    this.answeringPlayer = this.game.userAns;
                    String choice = this.game.ans;
                    int questionNumber = this.game.quesNum;
                    this.game.trueCase[this.game.quesNum] = this.game.truecase;

                    // Any unrecognised letter is stored as 1, the same as A.
                    this.answerIndex = 1;
                    if (choice.compareTo("A") == 0) {
                        this.answerIndex = 1;
                    }
                    if (choice.compareTo("B") == 0) {
                        this.answerIndex = 2;
                    }
                    if (choice.compareTo("C") == 0) {
                        this.answerIndex = 3;
                    }
                    if (choice.compareTo("D") == 0) {
                        this.answerIndex = 4;
                    }
                    // Answers are stored under the question number carried by the command, which
                    // may differ from the current one.
                    this.playerAnswers[this.answeringPlayer][questionNumber] = this.answerIndex;
                    // Receiving its own answer back moves the local seat from waiting to state 5.
                    if (this.game.yourID == this.answeringPlayer) { //nếu bạn là người vừa trả lời
                        this.state = 5;
                    }

                    // The reveal starts only when the round is complete and the answer belongs to
                    // the question on screen.
                    if (this.resolveRound() && this.game.curQuestion == questionNumber) {
                        this.state = 3;
                        this.game.playSound(this.readySounds[1], 1);
                        this.idleTicks = 0;
                    }

                    this.game.checkdata.command = "";
                } else {
                    // Unknown commands are dropped so they cannot block the next one.
                    this.game.checkdata.command = "";
                }
            }

            // Wraps every 100 iterations and asks the runtime to collect garbage at that point.
            this.frameCounter++;
            if (this.frameCounter == 100) {
                this.frameCounter = 0;
                Runtime.getRuntime().gc(); // giải phóng bộ nhớ không cần
            }

            //hiển thị điểm cộng trừ
            if (scoreDisplayTicks >= 0) {
                // 20 iterations of about 50 ms each give roughly a second of rising deltas.
                this.scoreDisplayTicks++;
                repaint();
            }
            if (this.scoreDisplayTicks == 20) {
                this.scoreDisplayTicks = -1;//tắt count
                for (int i = 0; i < 4; ++i) {
                    playerScoreDelta[i] = 0; //reset scoreDelta
                }
            }

            //ve dong chu chay ngang màn hình..
            this.messageX -= 3;
            // Restarts from the right edge once the text has moved 500 px past the left edge.
            if (this.messageX < -500) {
                this.messageX = this.getWidth();
            }

            // Each active bubble timer counts up to 80 iterations, then goes idle at -1 and hides
            // the bubble.
            for (int i = 0; i < 4; i++) {
                if (chatTimers[i] >= 0) {
                    this.chatTimers[i]++;
                    if (chatTimers[i] == 80) //hien thi chat voi thoi gian toi da la 4000ms
                    {
                        this.chatTimers[i] = -1;
                        this.chatLines[i] = "";
                    }
                }
            }

            //xu ly khi dang hien dap an dung
            if (this.state == 3) {
                // The reveal lasts 100 iterations; after that, each further iteration rechecks
                // whether the game can end or advance.
                this.phaseTicks++;
                if (this.phaseTicks >= 100) {
                    // With no active seat left, placings are computed, sent and the screen waits
                    // for the end command.
                    if (allPlayersOut()) {
                        rankPlayers();
                        // One rank per seat in seat order, each followed by a pipe; for example
                        // "MIFN|1|0|4|4|" when seats 2 and 3 are empty.
                        String message = "MIFN|";
                        for (int i = 0; i < 4; i++) {
                            message = new StringBuffer().append(message).append(playerRank[i]).append("|").toString();
                        }
                        sendMessage(message);
                        state = 2;
                    } else if (game.sumQuestion > game.curQuestion || game.curQuestion == 14) {
                        if (game.curQuestion < 14) {
                            game.curQuestion++;
                            // Cleared so the new question has no correct letter until a command
                            // supplies one.
                            game.truecase = null;
                            for (int i = 0; i < 4; i++) {
                                if (playerActive[i] == 1) {
                                    playerLevel[i] = this.game.curQuestion;
                                }
                            }
                        } else if (playerActive[game.yourID] != 0) {
                            // At the last question an active local seat sends "SG|id|15" instead
                            // of advancing.
                            sendMessage(new StringBuffer().append("SG|").append(game.yourID).append("|").append(15).toString());
                        }
                        // Rewraps the question text for the new index before drawing it.
                        splitQuestionLines();// cắt dòng câu hỏi mới
                        state = 0;
                        game.playSound(choiceSounds[random.nextInt(3)], 100);
                        // A seat that is out watches in state 4 instead of answering.
                        if (playerActive[game.yourID] != 1) {
                            state = 4;
                        }
                    }
                }
                // Keeps the answer countdown from running during the reveal.
                idleTicks = 0;

            }
            repaint();
        }
    }

    /**
     * Every outgoing message goes through game.writerThread.
     */
    private void sendMessage(String message) {
        game.writerThread.send(message);
    }

    /**
     * Handles one confirm by the first matching case, in this order: notice, chat text, register
     * prompt, audience dialog, phone dialog, help menu, answer in state 0, then leaving the end
     * screen.
     */
    private void onConfirm() {
        // Any confirm hides the on-screen keypad.
        this.keyboardVisible = false;
        if (this.game.notice.length() > 0) {
            // The connection-error notice stops this screen and opens login; any other notice is
            // simply dismissed.
            if (this.game.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại") == 0) {
                this.ticker.cancel();
                this.stopped = true;
                this.game.Login();
            }
            this.game.notice = "";
            this.repaint();
            return;
        }
        // The chat text is sent and shown at once in the local bubble, without waiting for it to
        // come back.
        if (this.chatInput.length() > 0) {
            sendMessage(new StringBuffer().append("CHAT|").append(this.chatInput).toString());
            this.chatLines[this.game.yourID] = this.chatInput;
            this.chatTimers[this.game.yourID] = 0;
            this.repaint();
            this.chatInput = "";
            this.chatInputWidth = 0;
            this.repaint();
            return;
        }
        // Yes (0) sends "HS|" with the kept level; either choice hides the prompt, and the next
        // confirm leaves the end screen.
        if (this.state == this.continueState && this.registerChoice >= 0) {
            if (this.registerChoice == 0) {
                sendMessage(new StringBuffer().append("HS|").append(this.playerLevelReached[this.game.yourID]).toString());
            }
            this.registerChoice = -1;
            this.repaint();
            return;
        }
        // Closing the audience dialog also clears the marquee.
        if (this.audienceOpen >= 0) {
            this.audienceOpen = -1;
            this.messageText = "";
            this.repaint();
            return;
        }
        // The first confirm reveals the contact's answer; the second closes the dialog.
        if (this.phoneDialogMode >= 0) {
            if (!this.phoneAnswered) {
                this.phoneAnswered = true;
                this.repaint();
                return;
            }
            this.phoneDialogMode = -1;
            this.messageText = "";
            this.repaint();
            return;
        }
        if (this.helpMenuIndex >= 0) {
            // Whichever entry is chosen, the menu closes afterwards, even when the chosen action
            // was refused.
            switch (this.helpMenuIndex) {
                case 0:
                    if (this.playerActive[this.game.yourID] == 1 && this.help5050Available) {
                        // A lifeline needs state 0 and at least moneySetup money; otherwise a
                        // notice states the fee instead.
                        if (this.state == 0) {
                            if (this.game.money < this.game.moneySetup) {
                                this.game.notice = new StringBuffer().append("Bạn không đủ ").append(this.game.moneySetup / this.game.help).append(" để dùng trợ giúp").toString();

                            } else {

                                // The flag is cleared as soon as the request goes out; the result
                                // arrives later as a HELP command handled in run.
                                this.help5050Available = false;
                                this.sendMessage("HELP|");
                                this.sendMessage("CHAT|Sử dụng trợ giúp 50/50");
                                this.helpType = 0;

                            }
                        }
                    }
                    break;
                case 1:
                    if (this.playerActive[this.game.yourID] == 1 && this.helpPhoneAvailable) {
                        if (this.state == 0) {
                            if (this.game.money < this.game.moneySetup) {
                                this.game.notice = new StringBuffer().append("Bạn không đủ ").append(this.game.moneySetup / this.game.help).append(" để dùng trợ giúp").toString();

                            } else {

                                this.helpPhoneAvailable = false;
                                this.sendMessage("HELP|");
                                this.sendMessage("CHAT|Gọi điện thoại cho người thân");
                                this.helpType = 1;

                            }
                        }
                    }
                    break;
                case 2:
                    if (this.playerActive[this.game.yourID] == 1 && this.helpAudienceAvailable) {
                        if (this.state == 0) {
                            if (this.game.money < this.game.moneySetup) {
                                this.game.notice = new StringBuffer().append("Bạn không đủ ").append(this.game.moneySetup / this.game.help).append(" để dùng trợ giúp").toString();

                            } else {

                                this.helpAudienceAvailable = false;
                                this.sendMessage("HELP|");
                                this.sendMessage("CHAT|Hỏi ý kiến khán giả");
                                this.helpType = 2;

                            }
                        }
                    }
                    break;
                case 3:
                    // Stopping sends the current question index as the kept level and waits for
                    // the reply.
                    if (this.playerActive[this.game.yourID] == 1) {
                        sendMessage(new StringBuffer().append("SG|").append(this.game.yourID).append("|").append(this.game.curQuestion).toString());
                        this.state = 2;
                        this.repaint();
                    }
                    break;
                // Exiting sends "RRO|" and waits, for active and eliminated seats alike.
                case 4:
                    sendMessage("RRO|");
                    this.state = 2;
            }
            this.helpMenuIndex = -1;
            this.messageText = "";
            return;
        }
        // Sends the highlighted letter and waits in state 2; with seat 2, row C and question index
        // 4 the message is "AS|2|C|4".
        if (this.state == 0) {
            this.state = 2;
            String answerText = "A";
            switch (this.selectedAnswer) {
                case 0:
                    answerText = "A";
                    break;
                case 1:
                    answerText = "B";
                    break;
                case 2:
                    answerText = "C";
                    break;
                case 3:
                    answerText = "D";
                    break;
            }
            this.sendMessage(new StringBuffer().append("AS|").append(this.game.yourID).append("|").append(answerText).append("|").append(this.game.curQuestion).toString());
        }
        // Only reached on the end screen after the register prompt is gone; it stops the loop and
        // timer, sends "CTMI|" and returns to the room.
        if (this.state == this.continueState) {
            this.stopped = true;
            this.ticker.cancel();
            this.sendMessage("CTMI|");
            if (this.game.sound == 0) {
                this.game.stopSound();
            }
            this.game.playRoom();
        }
    }

    /**
     * Moves up in whichever list is open: phone contacts, then the help menu, otherwise the answer
     * rows.
     */
    private void moveUp() {
        if (this.phoneDialogMode >= 0) {
            // Adding count - 1 before the modulo wraps up from the top row: from row 0 of 3 it
            // goes to row 2.
            this.phoneSelection = (this.phoneSelection + phoneOptionCount - 1) % this.phoneOptionCount;
            this.repaint();
            return;
        }
        if (this.helpMenuIndex >= 0) {


            // Each move in the help menu restarts the marquee with that entry's description.
            this.helpMenuIndex = (this.helpMenuIndex + helpMenuSize - 1) % this.helpMenuSize;
            this.messageText = "";
            switch (this.helpMenuIndex) {
                case 0:
                    this.messageText = new StringBuffer().append("Trợ giúp 50/50: phí trợ giúp ").append(this.game.moneySetup / this.game.help).append("G").toString();
                    break;
                case 1:
                    this.messageText = new StringBuffer().append("Gọi điện cho người thân: phí dịch vụ ").append(this.game.moneySetup / this.game.help).append("G").toString();
                    break;
                case 2:
                    this.messageText = new StringBuffer().append("Hỏi ý kiến khán giả: phí dịch vụ ").append(this.game.moneySetup / this.game.help).append("G").toString();
                    break;
                case 3:
                    this.messageText = "Dừng cuộc chơi, số điểm của bạn sẽ được bảo toàn !";
                    break;
                case 4:
                    this.messageText = "Thoát khỏi game trong khi đang chơi, bạn sẽ bị trừ 3 lần tiền cược !";
                    break;
                default:
                    break;
            }
            this.messageX = this.screenWidth;
            this.repaint();
            return;
        }
        // +3 modulo 4 steps one row up, so row A wraps to D.
        this.selectedAnswer = (this.selectedAnswer + 3) % 4;
        this.repaint();
    }

    /**
     * Same order of targets as moveUp, stepping down with wrap-around.
     */
    private void moveDown() {
        if (this.phoneDialogMode >= 0) {
            this.phoneSelection = (this.phoneSelection + 1) % this.phoneOptionCount;
            this.repaint();
            return;
        }
        if (this.helpMenuIndex >= 0) {

            this.helpMenuIndex = (this.helpMenuIndex + 1) % this.helpMenuSize;
            this.messageText = "";
            switch (this.helpMenuIndex) {
                case 0:
                    this.messageText = new StringBuffer().append("Trợ giúp 50/50: phí trợ giúp ").append(this.game.moneySetup / this.game.help).append("G").toString();
                    break;
                case 1:
                    this.messageText = new StringBuffer().append("Gọi điện cho người thân: phí dịch vụ ").append(this.game.moneySetup / this.game.help).append("G").toString();
                    break;
                case 2:
                    this.messageText = new StringBuffer().append("Hỏi ý kiến khán giả: phí dịch vụ ").append(this.game.moneySetup / this.game.help).append("G").toString();
                    break;
                case 3:
                    this.messageText = "Dừng cuộc chơi, số điểm của bạn sẽ được bảo toàn !";
                    break;
                case 4:
                    this.messageText = "Thoát khỏi game trong khi đang chơi, bạn sẽ bị trừ 3 lần tiền cược !";
                    break;
                default:
                    break;
            }
            this.messageX = this.screenWidth;
            this.repaint();

            return;
        }
        this.selectedAnswer = (this.selectedAnswer + 1) % 4;
        this.repaint();
    }

    /**
     * Left and right both flip yes and no, and only while the end-screen prompt is shown.
     */
    private void selectPreviousRegister() {
        //doi lua chon co/khong ghi danh (mui ten trai)
        if (this.state == this.continueState && this.registerChoice >= 0) {
            this.registerChoice = 1 - this.registerChoice;
        }
    }

    private void selectNextRegister() {
        //doi lua chon co/khong ghi danh (mui ten phai)
        if (this.state == this.continueState && this.registerChoice >= 0) {
            this.registerChoice = 1 - this.registerChoice;
        }
    }

    /**
     * Được gọi theo nhịp của bộ đếm giờ: đếm thời gian chờ và tự gửi trả lời khi hết giờ
     */
    public final void onTimerTick() {

        // The countdown runs in states 0, 2, 4 and 5 and stops at 50; the welcome, reveal and end
        // screens do not advance it.
        if (this.idleTicks < 50 && this.state != 1 && this.state != continueState && this.state != 3) {
            this.idleTicks++;
        }

        // At 50 in state 0 the help menu and phone dialog are closed and confirm is called. A
        // pending notice, chat text or open audience dialog is still handled first by onConfirm,
        // in which case no answer is sent on this tick.
        if (this.idleTicks >= 50 && this.state == 0) {

            this.phoneDialogMode = -1;
            this.helpMenuIndex = -1;
            this.messageText = "";
            this.onConfirm();

        }

        repaint();
    }

    /**
     * xác định điểm chạm có nằm trong vùng chữ nhật không
     * <p/>
     * @param pointerX tọa độ x của vùng cảm ứng được chọn
     * <p/>
     * @param pointerY tọa độ y của vùng cảm ứng được chọn
     * <p/>
     * @param areaOriginX tọa độ x của vùng vùng chuẩn
     * <p/>
     * @param areaOriginY tọa độ y của vùng vùng chuẩn
     * <p/>
     * @param areaWidth chiều rộng vùng chuẩn
     * <p/>
     * @param areaHeight chiều dài vùng chuẩn
     * <p/>
     * @return true nếu điểm nằm trong vùng
     */
    private static boolean isPointInRect(int pointerX, int pointerY, int areaOriginX, int areaOriginY, int areaWidth, int areaHeight) {
        // The edges are excluded: for origin 0 and width 50, x must be 1..48.
        if (pointerX > areaOriginX && pointerX < areaOriginX + areaWidth - 1 && pointerY > areaOriginY && pointerY < areaOriginY + areaHeight - 1) {
            return true;
        }
        return false;
    }

    /**
     * xu ly su kien cham vao man hinh cảm ứng
     * <p/>
     * @param pointerX
     * <p/>
     * @param pointerY
     */
    protected final void pointerPressed(int pointerX, int pointerY) {
        // Tests touch targets in priority order: help menu rows, keypad keys, keyboard icon, the
        // menu area under the banner, bottom-right for backspace and bottom-centre for confirm. A
        // press that hits none of them starts a drag.
        super.pointerPressed(pointerX, pointerY);
        int i;
        int optionX;
        int keyIndex;

        // Touching a help row selects it and confirms it in one step.
        if (this.helpMenuIndex >= 0) {
            for (i = 0; i < this.helpMenuSize; i++) {
                if (isPointInRect(pointerX, pointerY, 0, 20 + i * 15, 110, 15)) {
                    this.helpMenuIndex = i;
                    this.onConfirm();
                    return;
                }
            }
        }

        // Keypad hit boxes match the rectangles drawKeyboard draws.
        if (this.keyboardVisible) {
            for (i = 0; i < 3; i++) {
                for (keyIndex = 0; keyIndex < 4; keyIndex++) {
                    if (isPointInRect(pointerX, pointerY, this.screenWidth / 2 - 120 + keyIndex * 60, this.screenHeight - this.keyboardBottom - 90 + i * 30, 60, 30)) {
                        // The key index is row*4 + col, matching the index drawKeyboard uses into
                        // keyLetters/keyDigits. Keys 0..9 are fed as character codes '1'..'9','0',
                        // which reach the text-entry default branch of keyPressed. Key 10 hides
                        // the keyboard and key 11 deletes a character.
                        optionX = (i << 2) + keyIndex;
                        switch (optionX) {
                            case 0:
                                this.keyPressed('1');
                                break;
                            case 1:
                                this.keyPressed('2');
                                break;
                            case 2:
                                this.keyPressed('3');
                                break;
                            case 3:
                                this.keyPressed('4');
                                break;
                            case 4:
                                this.keyPressed('5');
                                break;
                            case 5:
                                this.keyPressed('6');
                                break;
                            case 6:
                                this.keyPressed('7');
                                break;
                            case 7:
                                this.keyPressed('8');
                                break;
                            case 8:
                                this.keyPressed('9');
                                break;
                            case 9:
                                this.keyPressed('0');
                                break;
                            case 10:
                                // Key 10, labelled OK, only hides the keypad.
                                this.keyboardVisible = false;
                                break;
                            case 11:
                                this.onBackspace();
                                break;
                            default:
                                break;
                        }
                        this.repaint();
                        return;
                    }
                }
            }
        }

        // The toggle area matches where paint draws the keyboard icon.
        if (isPointInRect(pointerX, pointerY, this.screenWidth - 5 - this.keyboardIcon.getWidth(), 20, this.keyboardIcon.getWidth(), this.keyboardIcon.getHeight())) {
            this.keyboardVisible = !this.keyboardVisible;
            this.repaint();
            return;
        } else {
            // 50x20 area just below the banner at the left, where the menu icon is drawn.
            if (isPointInRect(pointerX, pointerY, 0, this.topBanner3.getHeight(), 50, 20)) {
                this.onHelpKey();
                return;
            }
            // Bottom 20 px rows are split into a right 50 px backspace area and a centre 50 px
            // confirm area.
            if (isPointInRect(pointerX, pointerY, this.screenWidth - 50, this.screenHeight - 20, 50, 20)) {
                this.onBackspace();
                return;
            }
            if (isPointInRect(pointerX, pointerY, this.screenWidth / 2 - 25, this.screenHeight - 20, 50, 20)) {
                this.onConfirm();
                return;
            }
            // Stores the press position so pointerReleased can tell a tap from a swipe.
            this.pointerDragging = true;
            this.pointerDownX = pointerX;
            this.pointerDownY = pointerY;

        }
    }

    protected final void pointerReleased(int pointerX, int pointerY) {
        // Releases with no drag pending are ignored.
        super.pointerReleased(pointerX, pointerY);
        int dragDistance;
        int dragDirection;

        if (this.pointerDragging) {
            this.pointerDragging = false;
            // A move of less than 10 px on both axes counts as a tap. Answer buttons are 25 px
            // apart starting at screenHeight-143, the same rows that paint draws.
            if (Math.abs(this.pointerDownX - pointerX) < 10 && Math.abs(this.pointerDownY - pointerY) < 10) {
                for (int i = 0; i < 4; i++) {
                    if (isPointInRect(pointerX, pointerY, this.screenWidth / 2 - this.buttonImage.getWidth() / 2, this.screenHeight - 43 - 100 + i * 25, this.buttonImage.getWidth(),
                            this.buttonImage.getHeight())) {
                        this.selectedAnswer = i;
                        this.onConfirm();
                        this.repaint();
                        return;
                    }
                }
            }
            // The direction comes from the larger of the horizontal and vertical moves: right 0,
            // left 1, down 2, up 3. With no horizontal move the default is left at distance 0.
            if (pointerX > this.pointerDownX) {
                dragDistance = pointerX - this.pointerDownX;
                dragDirection = 0;
            } else {
                dragDistance = this.pointerDownX - pointerX;
                dragDirection = 1;
            }
            // Vertical wins only when strictly larger than the horizontal distance.
            if (pointerY > this.pointerDownY) {
                if (pointerY - this.pointerDownY > dragDistance) {
                    dragDistance = pointerY - this.pointerDownY;
                    dragDirection = 2;
                }
            } else if (this.pointerDownY - pointerY > dragDistance) {
                dragDistance = this.pointerDownY - pointerY;
                dragDirection = 3;
            }
            // Any nonzero move is acted on: horizontal swipes flip the register choice, vertical
            // ones move the highlight.
            if (dragDistance > 0) {
                switch (dragDirection) {
                    case 0:
                        this.selectNextRegister();
                        break;
                    case 1:
                        this.selectPreviousRegister();
                        break;
                    case 2:
                        this.moveDown();
                        break;
                    case 3:
                        this.moveUp();
                        break;
                    default:
                        break;
                }
            }
            this.repaint();
            return;
        }
    }

    protected final void keyPressed(int keyCode) {
        // Negative codes drive navigation; codes 10 and 8 also confirm and delete. Every other
        // code goes to the shared text box as chat input.
        switch (keyCode) {
            case -6: //mo/dong menu tro giup
                this.onHelpKey();
                return;
            case -5: //xac nhan
            case 10:
                this.onConfirm();
                return;
            case -7: //xoa ky tu
            case 8:
                this.onBackspace();
                return;
            case -1: //nut len
                this.moveUp();
                return;
            case -2: //nut xuong
                this.moveDown();
                return;
            case -3: //nut trai
                this.selectPreviousRegister();
                return;
            case -4: //nut phai
                this.selectNextRegister();
                return;
            default:
                // The text box updates its own pendingChar and currentChar from the code, and this
                // method reads them next.
                Choibai.textBox.handleKey(keyCode);
                // '|' acts as the "nothing" marker here: a pending character other than '|'
                // appends currentChar.
                if (Choibai.textBox.pendingChar != '|') {
                    this.chatInput = new StringBuffer().append(this.chatInput).append(Choibai.textBox.currentChar).toString();
                    byte[] buf;
                    String str;
                    int widthBefore = this.chatInputWidth;
                    TextRenderer.encode(str = new StringBuffer().append("").append(Choibai.textBox.currentChar).toString(), buf = new byte[str.length()]);

                    this.chatInputWidth = widthBefore + TextRenderer.textWidth(buf, 0, 1, (byte) 0);
                } else {

                    // Otherwise a currentChar other than '|' replaces the last chat character,
                    // with the width adjusted for both the removed and the added character.
                    if (Choibai.textBox.currentChar != '|') {
                        byte[] buf;
                        String str;
                        if (this.chatInput.length() > 0) {
                            int widthBeforeRemove = this.chatInputWidth;
                            TextRenderer.encode(str = new StringBuffer().append("").append(this.chatInput.substring(this.chatInput.length() - 1)).toString(), buf = new byte[str.length()]);

                            this.chatInputWidth = widthBeforeRemove - TextRenderer.textWidth(buf, 0, 1, (byte) 0);
                            this.chatInput = this.chatInput.substring(0, this.chatInput.length() - 1);
                        }
                        this.chatInput = new StringBuffer().append(this.chatInput).append(Choibai.textBox.currentChar).toString();
                        int widthBeforeAdd = this.chatInputWidth;
                        TextRenderer.encode(str = new StringBuffer().append("").append(Choibai.textBox.currentChar).toString(), buf = new byte[str.length()]);

                        this.chatInputWidth = widthBeforeAdd + TextRenderer.textWidth(buf, 0, 1, (byte) 0);
                    }
                }
                // Resets the marker so the next key starts from "nothing pending".
                Choibai.textBox.pendingChar = '|';
                this.repaint();
        }
    }

    /**
     * cắt câu hỏi hiện tại thành các dòng vừa với chiều rộng màn hình
     */
    private void splitQuestionLines() {
        // Wraps "Câu n: text" into lines narrower than screenWidth - 20. Each break falls on the
        // rightmost space that keeps the line inside that width, or after the last character that
        // fits when there is no such space. questionLines holds at most 10 lines.
        // curQuestion + 1 is shown because the index is zero-based.
        this.questionText = new StringBuffer().append("Câu ").append(this.game.curQuestion + 1).append(": ").append(this.game.question[this.game.curQuestion]).toString();
        // Buffer sized to the whole text; every later remainder is shorter, so it always fits.
        this.questionBytes = new byte[this.questionText.length()];
        TextRenderer.encode(this.questionText, this.questionBytes);
        this.questionLineCount = 0;
        while (this.questionText.length() > 0) {
            // Re-encodes the remaining text each pass, so widths are measured from the start of
            // the line being cut.
            TextRenderer.encode(this.questionText, this.questionBytes);
            // A remainder that fits is stored as the final line, ending the split.
            if (TextRenderer.textWidth(this.questionBytes, 0, this.questionText.length(), (byte) 0) < this.screenWidth - 20) {
                this.questionLines[this.questionLineCount] = this.questionText;
                this.questionLineCount++;
                this.questionText = "";
                return;
            }
            int cut = 0;
            // Scans right to left, so the first qualifying space gives the longest line that fits.
            for (int charPos = this.questionText.length() - 1; charPos > 0; charPos--) {
                if (this.questionText.charAt(charPos) == ' ' && TextRenderer.textWidth(this.questionBytes, 0, charPos, (byte) 0) < this.screenWidth - 20) {
                    this.questionLines[this.questionLineCount] = this.questionText.substring(0, charPos);
                    this.questionText = this.questionText.substring(charPos + 1);
                    this.questionLineCount++;
                    cut = 1;
                    break;
                }
            }
            if (cut == 0) {
                // With no usable space, the cut point moves left until the prefix fits, but never
                // below 1, so each pass removes at least one character.
                int charPos = this.questionText.length() > 1 ? this.questionText.length() - 1 : 1;
                while (charPos > 1 && TextRenderer.textWidth(this.questionBytes, 0, charPos, (byte) 0) >= this.screenWidth - 20) {
                    charPos--;
                }
                this.questionLines[this.questionLineCount] = this.questionText.substring(0, charPos);
                this.questionText = this.questionText.substring(charPos);
                this.questionLineCount++;
            }
        }
    }

}
