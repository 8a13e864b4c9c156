/*
 * Holds the whole client's shared state as public fields that the screen, network and loader
 * classes read and write through this MIDlet. startApp must run first: it opens the two record
 * stores, restores the saved account, allocates every fixed-size array, shows the login screen and
 * starts the sound thread. Each screen method builds a Runnable canvas, starts it on its own
 * thread and makes it current. Login and registration run on separate thread objects. Text entry
 * goes through a temporary Form whose command callback cleans the typed value, stores it and
 * returns to the login screen.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Choibai extends MIDlet implements CommandListener {

    /**
     * Assigned in startApp; every screen switch, the text form and updateGame go through it, so
     * none of them works before startApp.
     */
    public Display display;
    public SocketClient client;
    public MessageSender writerThread;
    public ServerMessageReader checkdata;
    public String _msg;
    public String username = "";
    public String password = "";
    public int yourID;
    public int server;
    public int room;
    public int IDgame;
    /**
     * Allocated with 8 entries in startApp and reset to false; the same index 0..7 addresses
     * listUser, sex, hair, clothes and hat.
     */
    public boolean[] ready;
    public int master;
    public String[] listUser;
    public int money;
    public int moneySetup;
    public int yourSex;
    public int yourHair;
    public int yourClothes;
    public int yourHat;
    public int yourDirection;
    public int yourPosX;
    public int yourPosY;
    /**
     * These four arrays have 8 entries each; the reset loop in startApp zeroes sex, hair and
     * clothes.
     */
    public int[] sex;
    public int[] hair;
    public int[] clothes;
    public int[] hat;
    private Choibai self;
    public String notice;
    public int moneyChange;
    /**
     * Static, so it is shared by every instance; startApp creates a new one and clears() sets it
     * back to null.
     */
    public static MultiTapCanvas textBox;
    public RecordManager recordStore;
    public int tick = 0;
    public String lastMessage;
    public int level;
    public int experience;
    public int win;
    public int lose;
    public int exit;
    public int moneyInfo;
    public int[] sumMessage;
    public int totalMessage;
    public int sumUserSend;
    /**
     * Allocated as 20 rows of 100 strings: row i holds the messages of userSend[i], and
     * sumMessage[i] counts how many are filled.
     */
    public String[][] message;
    public String[] userSend;
    public Image messageImage;
    public int sumAdminMsg;
    public int sumFriendRequest;
    public String[] friendRequest;
    public String[] listFriends;
    public int[] hairFriend;
    public int[] clothesFriend;
    public int[] hatFriend;
    public int[] isplayFriend;
    public int[] sexFriend;
    public int[] times;
    public int sumFriends;
    public int sumTP;
    public int sumTR;
    /**
     * Like the other per-user arrays below, these are sized 15 in startApp, so any user index must
     * stay within 0..14.
     */
    public int hairUser[];
    public int clothesUser[];
    public int hatUser[];
    public int sexUser[];
    public int userPosX[];
    public int userPosY[];
    
    public int directionUser[];
    public String nameUser[];
    public int newPosX[];
    public int newPosY[];
    public int sumUser;
    public String chatReceive[];
    public int userBegin;
    public int gameMode;
    public int keyGame;
    public int keyRoom;
    public boolean[] booUser;
    /**
     * Both this queue and _queue start as empty Vectors in startApp.
     */
    public Vector zoneQueue;
    public int[] paintorder;
    public int[] idOrder;
    public String[] nickName1;
    public String[] nickName2;
    public int yourNick1, yourNick2;
    public int[] userExper;
    public int[] userMoney;
    public int sumSlave = 0;
    /**
     * host and port are parallel arrays of 20 entries; sumSlave starts at 0.
     */
    public String[] host;
    public String[] port;
    /**
     * Defaults that stay in use until other code replaces them.
     */
    public String hostName = "localhost";
    public String portName = "8888";
    public boolean loadInfoSlave = false;
    public SlaveListLoader httpConn;

    public int sumSMSinfo;
    public String[] SMSname;
    public int[] realSMSmoney;
    public int[] SMSmoney;
    public int[] SMSkind;
    public int[] SMSmaster;
    public String[] SMSsyntax;
    public int slaveID;
    public String SMSregSyntax;
    public String SMSregMaster;
    public String version;
    public String serverVersion;
    public int serverdataVersion;
    public String textLoading = "Xin chờ";
    public int moneyZO[];

    public String linkUpdate = "http://m.gameportal.example";
    public int xu;
    /**
     * Six entries each; an index into either array must lie between 0 and 5.
     */
    public String[] yourNickInfo2 = {"lính mới", "nghiệp dư", "chuyên nghiệp", "cao thủ", "vua bài", "thần bài"};
    public String[] yourNickInfo1 = {"Bình dân ", "Trung lưu ", "Thượng lưu ", "Đại gia ", "Triệu phú ", "Tỷ phú "};
    public int clothesPrice[];
    public int hairPrice[];
    public int hatPrice[];

    public String gameNotice = "";
    public int gameNoticePos = 400;
    public int gameNoticeCount = 3;
    public int dataVersion = 0;
    public Image testImage = null;
    //Bien luu hinh anh
    public Image girlhairImage[];
    public Image girlclothesImage[];
    public Image boyhairImage[];
    public Image boyclothesImage[];
    /**
     * Counters filled by loadGameImage; each counts the records it loaded, not the highest image
     * id.
     */
    public int sumgirlhair = 0;
    public int sumgirlclothes = 0;
    public int sumboyhair = 0;
    public int sumboyclothes = 0;
    public RecordManager imageStore;
    /**
     * True only while loadGameImage is running.
     */
    public boolean updateData = false;

    public int sumKB = 0;
    public int sumByte = 0;
    public int companyID = 0;

    public int sumQuestion = 0;
    public int curQuestion = 0;
    public String question[];
    public String caseA[];
    public String caseB[];
    public String caseC[];
    public String caseD[];
    public String trueCase[];
    private RecordEnumeration recordEnum;
    private SoundPlayer soundPlayer;
    /**
     * Set to false each time Login runs.
     */
    public boolean allrecordDelete;
    public int userAns;
    public String ans;
    public int quesNum;
    public String truecase;
    public int userStopGame;
    public int levelStop;
    public int highScorePrice;
    public int minMillion;
    public int sound;
    public int help = 1;
    public int[] hairbox;
    public int[] clothesbox;
    public int sumHairbox;
    public int sumClothesbox;
    public boolean moneyNotice = false;
    public Vector _queue;
    private Form textForm;
    private Command cancelCommand;
    private Command okCommand;
    /**
     * Which field the open text form edits: 0 is the username, 1 the password, 2 and 3 both fill
     * loginRepass.
     */
    private int textInputType;
    private LoginScreen loginScreen;
    private TextField textField;
    public String loginUser;
    public String loginPass;
    public String loginRepass;
    public String loginPass2;
    public String loginRepass2;
    public String tittle;
    public String comment;
    public int boibaiPrice;
    public int[] userkiss;
    public int[] userkill;

    static {
        // cinitclone returns at once, so the regClass call is the only work done when the class
        // loads.
        Static.regClass(0);
        cinitclone();
    }

    public Choibai() {
    }

    /**
     * Parses the last record in the form user|pass||tick|||dataVersion. For "bob|pw||3|||7" the
     * first '|' is at 3, giving "bob"; "||" is at 6, giving password substring(4,6) = "pw"; "|||"
     * is at 9, so tick = "3" and dataVersion = "7". A missing separator or a failed parse leaves
     * that field at its previous value.
     */
    private void loadSavedAccount() {

        // Called from Login as well, which can run before startApp has created the store, hence
        // the null check.
        if (recordStore == null) {
            return;
        }
        String s = recordStore.readLastRecord();
        if (s == null) {
            return;
        }
        if (s.indexOf("|") >= 0) {
            try {
                username = s.substring(0, s.indexOf("|"));
            } catch (Exception ex) {
            }
        }
        // The first "||" marks where the password ends. The tick field runs up to "|||" if
        // present, otherwise to the end of the record.
        if (s.indexOf("||") >= 0) {
            try {
                password = s.substring(s.indexOf("|") + 1, s.indexOf("||"));
            } catch (Exception ex) {
            }
            try {
                if (s.indexOf("|||") >= 0) {
                    tick = Integer.parseInt(s.substring(s.indexOf("||") + 2, s.indexOf("|||")));
                } else {
                    tick = Integer.parseInt(s.substring(s.indexOf("||") + 2));
                }

            } catch (Exception ex) {
            }
        }
        if (s.indexOf("|||") >= 0) {
            try {
                dataVersion = Integer.parseInt(s.substring(s.indexOf("|||") + 3));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Allocates every array at a fixed size, so loops in other classes must keep within these
     * bounds.
     */
    public void startApp() {
        version = "1.0.9";
        recordStore = new RecordManager("Choibai");
        // recordStore has to exist before the saved account can be read, which fixes the order of
        // these two lines.
        loadSavedAccount();
        imageStore = new RecordManager("Image");
        moneyNotice = false;
        // self must be set here: openHttpConnection and getSelf read it.
        textBox = new MultiTapCanvas();
        self = this;
        display = Display.getDisplay(this);
        master = 0;

        // hairbox and clothesbox hold at most 12 items; the price arrays hold 50.
        hairbox = new int[12];
        clothesbox = new int[12];
        sumHairbox = 0;
        sumClothesbox = 0;
        ready = new boolean[8];
        listUser = new String[8];
        clothesPrice = new int[50];
        hairPrice = new int[50];
        hatPrice = new int[50];

        for (int i = 0; i < 8; i++) {
            ready[i] = false;
            listUser[i] = "";
        }
        notice = "";
        zoneQueue = new Vector();
        paintorder = new int[15];
        idOrder = new int[15];
        nickName1 = new String[15];
        nickName2 = new String[15];

        host = new String[20];
        port = new String[20];
        loadInfoSlave = false;
        userExper = new int[15];
        userMoney = new int[15];
        SMSname = new String[15];
        SMSmoney = new int[15];
        SMSkind = new int[15];
        realSMSmoney = new int[15];
        SMSmaster = new int[15];
        SMSsyntax = new String[15];

        sumSMSinfo = 0;
        // Shows the login screen and starts its thread before the remaining arrays below are
        // allocated.
        Login();
        booUser = new boolean[15];
        for (int i = 0; i < 15; i++) {
            booUser[i] = false;
        }
        moneyChange = 0;
        sex = new int[8];
        hair = new int[8];
        clothes = new int[8];
        hat = new int[8];

        for (int i = 0; i < 8; i++) {
            sex[i] = 0;
            hair[i] = 0;
            clothes[i] = 0;
        }
        lastMessage = "";

        // Each of the 20 senders gets 100 message slots.
        message = new String[20][100];


        userSend = new String[20];
        sumMessage = new int[20];
        for (int i = 0; i < 20; i++) {
            sumMessage[i] = 0;
        }

        sumUserSend = 0;
        totalMessage = 0;
        sumAdminMsg = 0;
        // A missing or unreadable image is only printed, and messageImage stays null.
        try {
            messageImage = Image.createImage(getClass().getResourceAsStream("/message.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        sumFriendRequest = 0;

        friendRequest = new String[30];
        listFriends = new String[30];
        hairFriend = new int[30];
        clothesFriend = new int[30];
        hatFriend = new int[30];
        isplayFriend = new int[30];
        times = new int[30];
        sexFriend = new int[30];
        moneyZO = new int[30];
        sumTP = 0;
        sumTR = 0;

        sumUser = 0;

        // Per-user arrays for up to 15 users.
        sexUser = new int[15];
        hairUser = new int[15];
        clothesUser = new int[15];
        hatUser = new int[15];
        clothesUser = new int[15];
        userPosX = new int[15];
        userPosY = new int[15];   
        directionUser = new int[15];
        nameUser = new String[15];
        newPosX = new int[15];
        newPosY = new int[15];
        userkiss = new int[15];
        userkill = new int[15];

        // Starting position and facing for the local player.
        yourDirection = 1;
        yourPosX = 240;
        yourPosY = 252;

        chatReceive = new String[15];
        keyRoom = -1;

        girlhairImage = new Image[50];
        girlclothesImage = new Image[50];
        boyhairImage = new Image[50];
        boyclothesImage = new Image[50];
        question = new String[15];
        caseA = new String[15];
        caseB = new String[15];
        caseC = new String[15];
        caseD = new String[15];
        trueCase = new String[15];
        _queue = new Vector();
        sumgirlhair = 0;
        sumgirlclothes = 0;
        sumboyhair = 0;
        sumboyclothes = 0;
        // SoundPlayer runs on its own thread; playSound and stopSound only pass requests to it.
        soundPlayer = new SoundPlayer();
        Thread soundThread = new Thread(soundPlayer);
        soundThread.start();
        sound = 0;

    }

    /**
     * Plays only while sound is 0, and startApp sets it to 0, so sound starts on.
     */
    public void playSound(String address, int noloop) {
        if (sound == 0) {
            soundPlayer.playMidi(address, noloop);
        }
    }

    public void stopSound() {

        soundPlayer.stopMidi();
    }

    /**
     * Shows a one-field Form that accepts up to 20 characters. The typed text comes back through
     * commandAction, which uses textInputType to pick the field it fills.
     */
    public void textInput(int inputType, String initialText) {

        textInputType = inputType;

        String titleText = "";
        // Any type outside 0..3 leaves the label empty.
        switch (inputType) {
            case 0:
                titleText = "Username: ";
                break;
            case 1:
                titleText = "Password: ";
                break;
            case 2:
                titleText = "RePassword: ";
                break;
            case 3:
                titleText = "New Pass: ";
                break;
        }

        textForm = new Form("Nhập");

        // Only the username is shown in the clear; types 1 to 3 are masked as passwords.
        if (inputType == 0) {
            textField = new TextField(titleText, "" + initialText, 20, TextField.ANY);
        } else {
            textField = new TextField(titleText, "" + initialText, 20, TextField.PASSWORD);
        }

        textForm.append(textField);

        okCommand = new Command("Xong", Command.OK, 1);
        cancelCommand = new Command("Hủy bỏ", Command.CANCEL, 1);
        textForm.addCommand(okCommand);
        textForm.addCommand(cancelCommand);
        textForm.setCommandListener(this);
        display.setCurrent(textForm);
    }

    /**
     * Closes any existing connection, writer and reader, ignoring their errors, and sets each to
     * null so later code sees no session. Then it shows a new login screen on its own thread.
     */
    public void Login() {
        allrecordDelete = false;
        // Reloads the saved account so the new login screen sees the current username, password
        // and counters.
        loadSavedAccount();
        if (client != null) {
            try {
                client.disconnect();
            } catch (Exception e) {
            }
            client = null;
        }
        if (writerThread != null) {
            try {
                writerThread.close();
            } catch (Exception e) {
            }
            writerThread = null;
        }
        if (checkdata != null) {
            try {
                checkdata.halt();
            } catch (Exception e) {
            }
            checkdata = null;
        }

        if (loginScreen != null) {
            loginScreen = null;
        }
        loginScreen = new LoginScreen(this);
        Thread loginThread = new Thread(loginScreen);
        loginThread.start();
        display.setCurrent(loginScreen);
    }

    /**
     * Rebuilds the avatar image arrays from the "Image" record store. Each record holds a gender
     * byte, a kind byte and an image id, followed by the image data.
     */
    public void loadGameImage() {
        byte b[];
        updateData = true;
        textLoading = "Cập nhật dữ liệu";
        recordEnum = imageStore.getEnumeration();
        int girl;
        int kind;
        int id;
        int len;
        sumgirlhair = 0;
        sumgirlclothes = 0;
        sumboyhair = 0;
        sumboyclothes = 0;
        // A null enumeration skips the loop, leaving all four counters at zero.
        while (recordEnum != null && recordEnum.hasNextElement()) {
            int index = 1;
            try {
                // If the record id cannot be read, index stays 1 and record 1 is loaded.
                index = recordEnum.nextRecordId();
            } catch (InvalidRecordIDException ex) {
                ex.printStackTrace();
            }
            imageStore.loadRecord(index);
            b = imageStore.loadRecord(index);

            // record layout: gender byte, kind byte, image id, then image data
            girl = b[0];
            kind = b[1];
            // The id byte is used directly as the array index, so it must lie in 0..49.
            id = b[2];

            len = b.length;
            // '0' selects the girl arrays; any other gender byte goes to the boy arrays.
            if (girl == '0') {
                if (kind == '0') {
                    // The image data starts at offset 3, right after the three header bytes, and
                    // runs for len - 3 bytes.
                    girlhairImage[id] = Image.createImage(b, 3, len - 3);
                    sumgirlhair++;
                }
                if (kind == '1') {
                    girlclothesImage[id] = Image.createImage(b, 3, len - 3);
                    sumgirlclothes++;
                }
            } else {
                // For girls only kinds '0' and '1' load; for boys '0' means hair and any other
                // kind means clothes.
                if (kind == '0') {
                    boyhairImage[id] = Image.createImage(b, 3, len - 3);
                    sumboyhair++;
                }
                else{
                    boyclothesImage[id] = Image.createImage(b, 3, len - 3);
                    sumboyclothes++;
                }

            }
        }
        updateData = false;

    }

    /**
     * This method and the screen methods after it all follow one pattern: build a canvas bound to
     * this MIDlet, run it on a new thread and make it the current display.
     */
    public void Shop() {
        AvatarShopCanvas shopCanvas = new AvatarShopCanvas(this);
        Thread shopThread = new Thread (shopCanvas);
        shopThread.start();
        display.setCurrent(shopCanvas);
    }

    public void logListGame() {
        GameScreen2 gameList = new GameScreen2(this);
        Thread gameListThread = new Thread(gameList);
        gameListThread.start();
        display.setCurrent(gameList);
    }

    public void loginServer() {
        RoomListCanvas canvas2 = new RoomListCanvas(this);
        Thread loadServerListThread = new Thread(canvas2);
        loadServerListThread.start();
        display.setCurrent(canvas2);
    }

    public void loginRoom() {
        GameScreen canvas2 = new GameScreen(this);
        Thread loadGameList = new Thread(canvas2);
        loadGameList.start();
        display.setCurrent(canvas2);
    }

    public void playRoom() {
        GameCanvas gameCanvas = new GameCanvas(this);
        Thread gameThread = new Thread(gameCanvas);
        gameThread.start();
        display.setCurrent(gameCanvas);
    }

    public void newGame() {
        CardTableCanvas cardMidlet = new CardTableCanvas(this);
        Thread cardThread = new Thread(cardMidlet);
        cardThread.start();
        display.setCurrent(cardMidlet);
    }

    public void tienlenGame() {
        CardGameCanvas cardGameCanvas = new CardGameCanvas(this);
        Thread cardGameCanvasThread = new Thread(cardGameCanvas);
        cardGameCanvasThread.start();
        display.setCurrent(cardGameCanvas);
    }

    public void tienlenMienNamGame() {
        TableCanvas tableCanvas = new TableCanvas(this);
        Thread tableThread = new Thread(tableCanvas);
        tableThread.start();
        display.setCurrent(tableCanvas);
    }

    public void ailatrieuphu() {
        QuizGameCanvas quizGameCanvas = new QuizGameCanvas(this);
        Thread quizGameCanvasThread = new Thread(quizGameCanvas);
        quizGameCanvasThread.start();
        display.setCurrent(quizGameCanvas);
    }

    public void newThreeCard() {
        GameRoomCanvas gameRoomCanvas = new GameRoomCanvas(this);
        Thread gameroomThread = new Thread(gameRoomCanvas);
        gameroomThread.start();
        display.setCurrent(gameRoomCanvas);
    }

    /**
     * Work is handed to a new HttpCloser thread.
     */
    public void connectMaster() {
        HttpCloser closerThread = new HttpCloser(this);
        closerThread.start();
    }

    /**
     * Login runs on a ConnectionRestarter thread with the given credentials, so this returns at
     * once.
     */
    public void login(String user, String pass) {
        ConnectionRestarter connect = new ConnectionRestarter(this, user, pass);
        connect.start();
    }

    /**
     * The two register overloads differ in their third argument, an int or an email string, and
     * each starts a different thread class.
     */
    public void register(String username, String password, int imei) {
        ClientRestarterWithInt myclient = new ClientRestarterWithInt(this, username, password, imei);
        myclient.start();
    }

    public void register(String username, String password, String email) {
        ClientRestarter myclient = new ClientRestarter(this, username, password, email);
        myclient.start();
    }

    /**
     * Asks the platform to open linkUpdate; a ConnectionNotFoundException is only printed.
     */
    public void updateGame() {
        try {
            platformRequest(linkUpdate);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    /**
     * destroyApp runs first so its closing message can go out before the MIDlet ends.
     */
    public void doExit() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Sends "Q|" through the writer thread if one exists; with no connection it does nothing.
     */
    public void destroyApp(boolean unconditional) {
        if (writerThread != null) {
            writerThread.send("Q|");
        }
    }

    /**
     * OK stores the cleaned text in the field chosen by textInputType, then returns to the login
     * screen; Cancel returns without storing anything.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            switch (textInputType) {
                case 0:
                    loginUser = textField.getString();
                    // Each '|' and '&' becomes 'a' and the text is lowercased, so the stored value
                    // never contains these characters. For example "Ab|c" becomes "abac".
                    loginUser = loginUser.replace('|', 'a');
                    loginUser = loginUser.replace('&', 'a');
                    loginUser = loginUser.toLowerCase();
                    break;
                case 1:
                    loginPass = textField.getString();
                    loginPass = loginPass.replace('|', 'a');
                    loginPass = loginPass.replace('&', 'a');
                    loginPass = loginPass.toLowerCase();
                    break;
                // Types 2 and 3 both write loginRepass.
                case 2:
                    loginRepass = textField.getString();
                    loginRepass = loginRepass.replace('|', 'a');
                    loginRepass = loginRepass.replace('&', 'a');
                    loginRepass = loginRepass.toLowerCase();
                    break;
                case 3:
                    loginRepass = textField.getString();
                    loginRepass = loginRepass.replace('|', 'a');
                    loginRepass = loginRepass.replace('&', 'a');
                    loginRepass = loginRepass.toLowerCase();
                    break;

            }
            // Clears the form and drops it, then calls initFullScreen on the login screen before
            // showing it again.
            if (textInputType < 4) {
                textForm.deleteAll();
                textForm = null;
                loginScreen.initFullScreen();
                display.setCurrent(loginScreen);
            }

        }
        if (c == cancelCommand) {
            if (textInputType < 4) {
                textForm.deleteAll();
                textForm = null;
                loginScreen.initFullScreen();
                display.setCurrent(loginScreen);
            }
            return;
        }
    }

    /*
     * Creates the slave list loader; on failure a notice is set instead
     */
    static void openHttpConnection(Choibai me) {
        try {
            // me.self is assigned only in startApp, so this must run after it. Any exception
            // leaves httpConn as it was and puts the notice in place.
            me.httpConn = new SlaveListLoader(me.self);
        } catch (Exception e) {
            me.self.notice = "Không có kết nối tới máy chủ";
        }
    }

    static Choibai getSelf(Choibai me) {
        return me.self;
    }

    /**
     * Does nothing; the static initializer calls it.
     */
    public static void cinitclone()  {
        return;
    }

    /**
     * Drops the shared text box; startApp makes a new one the next time it runs.
     */
    public static void clears() {
        textBox = null;
        return;
    }

}
