/*
 * Runs the multiplayer quiz screen on a full-screen Canvas. It loads the artwork, draws the
 * question, the four answer buttons, up to four player avatars with their answers, chat bubbles
 * and lifeline dialogs, and turns key presses and pointer gestures into answers, lifeline requests
 * and chat text. Question data, the user list, correct letters and money live in the Choibai
 * parent, and outgoing messages go through its writer thread. run() steps every 50 ms: it takes
 * one server command at a time from game.checkdata, advances the integer state machine and
 * repaints, while onTick drives a slower answer countdown. Input handlers and the loop read and
 * write the same fields.
 */
package app.game;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Canvas;

/*A Canvas for presenting the Quiz (QuizCanvas) */


public final class QuizCanvas extends Canvas implements Runnable {
        /**
         * Value of the finished state; every "game finished" test compares against this field
         * rather than the literal 6.
         */
        private int continueState=6;
        //0: your turn to answer, 1: welcome screen, 2: waiting, 3: showing the correct answer, 4: you are out, 5: you answered, 6: game finished
        private int state;
        /**
         * Cached in the constructor after full-screen mode is set; all layout is computed from
         * these two values.
         */
        private int screenWidth;
        private int screenHeight;
        /**
         * Parent that owns the question texts, answer texts, correct letters, user list, money,
         * sound and network writer.
         */
        private Choibai game;
        /**
         * Once true, the run loop exits on its next check. It is set on the SE command, on
         * reconnect from the notice, and when returning to the room.
         */
        private boolean stopped;
        /**
         * Number of filled entries in questionLines, set by prepareQuestion and read by
         * drawQuestion.
         */
        private int lineCount=0;
        private String questionLines[];
        private String questionText;
        /**
         * Sized to the full question text in prepareQuestion. drawPlayers also reuses it as
         * scratch space for player names.
         */
        private byte questionBytes[];
	private Image topBanner1;
	private Image topBanner2;
	private Image topBanner3;
	private Image topBanner4;
	private Image logo;
	private Image button1;
        private Image button2;
	private Image letterA;
	private Image letterB;
	private Image letterC;
	private Image letterD;
	private Image bucket;
        private Image trueCaseMark;
        private Image outMark;
        /**
         * Highlighted answer row, 0..3 for A..D; moveUp and moveDown wrap it modulo 4.
         */
        private int curAnswer;
        /**
         * Animation step counter that wraps at 100. Expressions like frameCounter%8/4 turn it into
         * a 0/1 frame that flips every 4 steps.
         */
        private int frameCounter;
        private String readyMusic[] = {"/sound/ready.mid","/sound/ready2.mid"};
        private String choiceMusic[] = {"/sound/choise1.mid","/sound/choise2.mid","/sound/choise3.mid"};
        private Random random;
        /**
         * Answers indexed [player][question]: 1..4 for A..D, -1 when no answer has been recorded.
         */
        private int players[][];
        /*Player data*/
        private int playerAlive[];
        /**
         * Counts run-loop steps while the correct answer is shown (state 3); at 100 the game moves
         * on.
         */
        private int pause;
        private int truecaseIdx;
        private int answerUser;
        /**
         * Prize ladder indexed by level 0..15. playerLevel and stopLevel both index into it.
         */
        private int levelSetup[] = {0,100,200,300,500,1000,2000,4000,8000,16000,25000,50000,100000,250000,500000,1000000};
        /**
         * Highest question index each player has reached while alive; the local entry selects the
         * prize shown in paint.
         */
        private int playerLevel[];
        private String playerNames[];
        /**
         * 0 is the best place. Only ranks 0..3 have artwork in drawRank; the initial 4 draws
         * nothing.
         */
        private int playerRank[];
        /**
         * 50-byte scratch buffer that most of the short labels in paint are encoded into before
         * drawing.
         */
        private byte textBuffer[];
        private String text;
        private int digitCount;
        /**
         * Latest money change per player, drawn as a floating number while floatCounter runs.
         * playerFullMoney accumulates the same changes.
         */
        private int playerMoney[];
        private int playerFullMoney[];
        /**
         * Counts run-loop steps on the welcome screen; at 100 the first question opens.
         */
        private int index;
        
        /**
         * Text the local user is typing. chatSize is its pixel width, used to place the blinking
         * cursor.
         */
        private String chat;
        /**
         * Bubble text per player seat. chatPause ages each bubble; -1 means no bubble timer is
         * running.
         */
        private String chatText[];
        private int chatSize;
        private int chatSender;
        private int chatPause[];
        private Image button3;
        private Image hiddenAnswer;
        
        /**
         * Answer countdown ticks from onTick, 0..50. paint shows (50-pause2)/2 and onTick submits
         * at 50.
         */
        private int pause2;
        private Timer timer;
        
        /**
         * -1 while the lifeline list is closed, otherwise the highlighted row 0..4.
         */
        private int helpIndex; //0:50/50,1:Call phone, 2:Audience, 3: Run, 4:Exit
        private int helpCount;
        /**
         * -1 while the phone dialog is closed; the HELP reply for the phone lifeline sets it to 0.
         */
        private int phoneIndex;
        /**
         * Number of friend rows in the phone dialog; the modulo arithmetic in moveUp and moveDown
         * wraps over it.
         */
        private int optionCount;
        private String friendNames[] = {"Admin", "Bill Gates", "Ng\u01b0\u1eddi y\u00eau", "T\u1ed5ng \u0111\u00e0i",
            "B\u1ed1 b\u1ea1n", "M\u1eb9 b\u1ea1n", "Ch\u1ecb b\u1ea1n", "Em b\u1ea1n", "B\u00e1c b\u1ea1n",
            "Ch\u00fa b\u1ea1n", "V\u1ee3 b\u1ea1n", "Ch\u1ed3ng b\u1ea1n", "Anh h\u1ecd", "Ch\u1ecb h\u1ecd",
            "\u00d4ng ngo\u1ea1i", "\u00d4ng n\u1ed9i"};
        /**
         * The three friend names offered in the phone dialog, filled when the server accepts the
         * phone lifeline.
         */
        private String help[];
        private int optionSelected;
	private Image lifelineItem;
	private Image lifelineItemBg;
	/**
	 * False while the user is still picking a friend; true once the friend's answer letter in msg
	 * is revealed.
	 */
	private boolean showMsg;
	private String msg;
	/**
	 * -1 hides the audience poll; the HELP reply for the audience lifeline sets it to 0.
	 */
	private int pollIndex;
	/**
	 * Percent per answer A..D. They sum to 100 and are also used directly as bar widths in pixels.
	 */
	private int pollNumber[];
	/**
	 * Level at which each player stopped, from SG commands; 0 means the player has not stopped
	 * with a prize.
	 */
	private int stopLevel[];
	/**
	 * Left edge of the scrolling caption msg2. It is reset to the screen width whenever a new
	 * caption is set.
	 */
	private int msgX;
	private String msg2;
	/**
	 * -1 when idle. Set to 0 to start the floating money animation, which the run loop advances to
	 * 20 and then ends.
	 */
	private int floatCounter;
        /**
         * Availability of the three lifelines (50/50, phone, audience). Each is cleared when its
         * request is sent, and drawHelp strikes it out.
         */
        private boolean help5050;
	private boolean help5050b;
	private boolean help5050c;
        /**
         * Hall-of-fame prompt on the finished screen: -1 hidden, 0 "yes" chosen, 1 "no" chosen.
         */
        private int best;
	private Image selectImage;
	private Image menuImage;
	private Image moneyImage;
	//Pointer Events
        private boolean pointerDrag;
        private int dragX1,dragY1;
	//NUMKEY
        private boolean showNumkey;

	/**
	 * On-screen keypad labels, indexed by (row<<2)+column over a 3x4 grid; numDigit holds the
	 * large label for the same key.
	 */
	private String numChar[] = {".?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " ","",""};
	private String numDigit[] = {"1","2","3","4","5","6","7","8","9","0","OK","DEL"};
	/**
	 * Distance of the keypad from the bottom edge; drawNumkey and pointerPressed both use it so
	 * the hit boxes match the drawing.
	 */
	private int numkeyTop;
	private Image keyboardImage;
	private byte numkeyFont[];
	//NUMKEY
        private Image resultImages[];
        /**
         * Vertical strip of 15x13 glyphs. Digit d sits at y=13*d, and the two sign glyphs follow
         * at 130 and 143.
         */
        private Image numberFont;
        private int digit;
        private int number;
        
        private boolean usedA[][];
	/**
	 * Remembers which lifeline was requested, so the run loop knows how to apply the server's HELP
	 * reply.
	 */
	private int helpKind; //0 - 50/50, 1 - Phone, 2-Audience

/**
 * Builds the screen for the given parent. init runs only after the full-screen size is known,
 * because prepareQuestion wraps the question to screenWidth.
 */
public QuizCanvas(Choibai parent) {
    game = parent;
    // Must come before getWidth/getHeight so the cached size covers the whole screen.
    setFullScreenMode(true);
    pointerDrag = false;
    screenWidth = getWidth();
    screenHeight = getHeight();
    // Loads images, lays out question 0, creates the player arrays and starts the timer;
    // afterwards the state is the welcome screen.
    init();
    
    //Keyboard Vars
    numkeyTop = 45;
    numkeyFont = new byte[20];
    
    showNumkey = false;
    
    
    //Chat Vars
    chat = "";
    chatSize = 0;
    chatText = new String[4];
    chatPause = new int[4];
    
    for(int i=0;i<4;i++)
    {
        chatText[i] = "";
        chatPause[i] = 0;
    }
    
    // Countdown starts at zero; the welcome transition in run resets it again.
    pause2 = 0;
    
    // All dialogs start closed (-1), so keys act on the answer buttons.
    helpIndex = -1;
    helpCount = 5;
    phoneIndex = -1;
    optionCount = 3;
    help = new String[3];
    pollIndex = -1;
    pollNumber = new int[4];
    stopLevel = new int[4];
    
    for(int i=0;i<4;i++)
    	stopLevel[i] = 0;
    
    // Starting at the right edge makes the first caption scroll in from off-screen.
    msgX = screenWidth;
    msg2 = "";
    floatCounter = 0;
    help5050 = true;
    help5050b = true;
    help5050c = true;
    // No hall-of-fame prompt until the FNMI command turns it on.
    best = -1;    
    
}
/**
 * Loads a PNG resource from the jar. On IOException it prints the trace and returns null.
 */
private Image makeImage(String resource) 
{
        Image i = null;
        try {
                i = Image.createImage(getClass().getResourceAsStream(resource));
        } catch (IOException e) {
                e.printStackTrace();
        }
        return i;
}
/**
 * One-time setup. Images load first, then question 0 is laid out, then random is created before
 * playSound uses it, then players is allocated before clearAnswers fills it.
 */
private void init() 
{	
        numberFont = makeImage("/font/num.png");
        // Nine result images, named /result/1.png to /result/9.png.
        resultImages = new Image[9];
        for(int i=0;i<9;i++)
            resultImages[i] = makeImage("/result/"+(i+1)+".png");
        topBanner1 = makeImage("/ailatrieuphu/top1.png");
        topBanner2 = makeImage("/ailatrieuphu/top2.png");
        topBanner3 = makeImage("/ailatrieuphu/top3.png");
        topBanner4 = makeImage("/ailatrieuphu/top4.png");
        logo =  makeImage("/ailatrieuphu/logo.png");
        button1 =  makeImage("/ailatrieuphu/button1.png");
        button2 = makeImage("/ailatrieuphu/button2.png");
        button3 = makeImage("/ailatrieuphu/button3.png");
        letterA = makeImage("/ailatrieuphu/chu1.png");
        letterB = makeImage("/ailatrieuphu/chu2.png");
        letterC = makeImage("/ailatrieuphu/chu3.png");
        letterD = makeImage("/ailatrieuphu/chu4.png");
        bucket = makeImage("/ailatrieuphu/buc.png");
        trueCaseMark = makeImage("/ailatrieuphu/truecase.png");
        outMark = makeImage("/ailatrieuphu/out.png");
        makeImage("/ailatrieuphu/khung1.png");
        makeImage("/ailatrieuphu/khung2.png");
        makeImage("/ailatrieuphu/khung3.png");
        hiddenAnswer = makeImage("/ailatrieuphu/ochu.png");

	lifelineItem  = makeImage("/ailatrieuphu/m1.png");
	lifelineItemBg = makeImage("/ailatrieuphu/m2.png");
	
	selectImage = makeImage("/ailatrieuphu/luachon.png");
	menuImage = makeImage("/ailatrieuphu/menu.png");
	moneyImage = makeImage("/ailatrieuphu/money.png");
	keyboardImage = makeImage("/keyboard.png");
        // Up to 10 wrapped lines per question.
        questionLines = new String[10];
        
        stopped = false;
        // curQuestion and the answer arrays are reset before prepareQuestion reads them; state is
        // switched to the welcome screen at the end.
        state = 0;
        game.curQuestion = 0;
        curAnswer = 0;
        prepareQuestion();
        random = new Random();
        
        // Picks one of the two ready tunes at random.
        game.playSound(readyMusic[random.nextInt(2)],1);
        frameCounter = 0;
        
        //Level Setup
        players = new int[4][15];
        clearAnswers();
        
        playerAlive = new int[4];
        playerLevel = new int[4];
	playerNames = new String[4];
	playerRank = new int[4];
	playerMoney = new int[4];
	playerFullMoney = new int[4];
	for(int i=0;i<4;i++)
	    {
		playerAlive[i] = 1;
                playerLevel[i] = 0;
                // Names are copied from the parent at start; the RO command later overwrites
                // game.listUser, not this array.
                playerNames[i] = game.listUser[i];
                // Rank 4 has no case in drawRank, so no result art shows until rankPlayers runs.
                playerRank[i] = 4;
                playerMoney[i] = 0;
                playerFullMoney[i] = 0;
            }
        usedA = new boolean[4][15];
        for(int i=0;i<4;i++)
             for(int j=0;j<15;j++)
                usedA[i][j] = true;
        pause = 0;
        // Scratch buffer shared by the short labels.
        textBuffer = new byte[50];
        index = 0;
        state = 1;
	// The guard keeps a second init from starting another timer. ProbeTask is scheduled with a 500
	// ms delay and a 500 ms period.
	if(timer==null)
	{
	    timer = new Timer();
	    ProbeTask probeTask = new ProbeTask(this);
	    timer.schedule(probeTask, 500L,500L);
	}	
}

/**
 * Marks every answer slot as unanswered (-1). checkRoundEnd relies on values <=0 meaning "not
 * answered".
 */
private void clearAnswers() 
{
	for(int i=0;i<4;i++)
	    for(int j=0;j<15;j++)
	        players[i][j] = -1;
}

/**
 * Draws the wrapped question lines stacked upward from the answer buttons: line i sits at
 * screenHeight-150-lineCount*20+i*20. For example, a height of 320 with 3 lines gives y = 110, 130
 * and 150, so the last line ends just above row A.
 */
private void drawQuestion(Graphics g)
{
    for(int i=0;i<lineCount;i++)
    {
        // A fresh buffer per line, sized to that line.
        byte buff[] = new byte[questionLines[i].length()];
        TextRenderer.toBytes(questionLines[i],buff);
        TextRenderer.drawString(g,buff,0,questionLines[i].length(),(byte)0,3,10,screenHeight-30-120-lineCount*20+i*20);
    }
}

/**
 * Draws each occupied seat: avatar, bucket, status mark or answer letter, name and chat bubble. A
 * seat counts as occupied when its listUser name is longer than one character.
 */
private void drawPlayers(Graphics g)
{
    for(int i=0;i<4;i++)
    {
        if(game.listUser[i].length()>1)
        {
            // Each seat gets a quarter of the width, and the 22-pixel figure is centred in it.
            // With a width of 240, seat 0 is at x=19 and seat 3 at x=199.
            int x = screenWidth*i/4+screenWidth/8-11;
            int y = screenHeight-50;
            // Alternates between sprite frames 12 and 13 every 4 steps. The sheets are cut into 14
            // equal frames by width.
            int frame = 12+frameCounter%8/4;
            if(game.sex[i]==0)
            {
                Image clothes = game.boyclothesImage[game.clothes[i]];
                g.drawRegion(clothes,frame*clothes.getWidth()/14,0,clothes.getWidth()/14,clothes.getHeight(),0,x+1,y+9,20);
                Image hair = game.boyhairImage[game.hair[i]];
                g.drawRegion(hair,frame*hair.getWidth()/14,0,hair.getWidth()/14,hair.getHeight(),0,x+1,y+9,20);
            }
            else
            {
                Image clothes = game.girlclothesImage[game.clothes[i]];
                g.drawRegion(clothes,frame*clothes.getWidth()/14,0,clothes.getWidth()/14,clothes.getHeight(),0,x+1,y+9,20);
                Image hair = game.girlhairImage[game.hair[i]];
                g.drawRegion(hair,frame*hair.getWidth()/14,0,hair.getWidth()/14,hair.getHeight(),0,x+1,y+9,20);
            }
            g.drawImage(bucket,x+3,y+35,20);
            // Players who are out show the out mark, or, if they stopped with a prize, the prize
            // of their stop level.
            if(playerAlive[i]!=1)
            {
                if(stopLevel[i]==0)
                    g.drawImage(outMark,x+3,y+30,20);
                else
                {
                    text = ""+levelSetup[stopLevel[i]]+"$";
                    TextRenderer.toBytes(text,textBuffer);
                    TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,2,x+11,y+35);
                }
            }
            else if(players[i][game.curQuestion]>0)
            {
                Image letter = null;
                switch(players[i][game.curQuestion])
                {
                    case 1:letter = letterA;break;
                    case 2:letter = letterB;break;
                    case 3:letter = letterC;break;
                    case 4:letter = letterD;break;
                    default:break;
                }
                if(letter!=null)
                {
                    //Other players' answers stay hidden until the correct answer is shown
                    if(state!=3 && game.yourID!=i)
                        g.drawImage(hiddenAnswer,x+2,y+30,20);
                    else
                        g.drawImage(letter,x+2,y+30,20);
                }
            }
            String name = game.listUser[i];
            // Names over 8 characters are cut to 6 plus "..", so a label never exceeds 8
            // characters.
            if(name.length()>8)
                name = name.substring(0,6)+"..";
            TextRenderer.toBytes(name,questionBytes);
            TextRenderer.drawCentered(g,questionBytes,0,name.length(),(byte)0,2,x+11,y);
            // The bubble is anchored 30 pixels above the name.
            if(chatText[i].length()>0)
                drawMessage(g,i,x+11,y-30);
        }
    }
}

/**
 * Draws the final placing over each seat: rank 0 gets the two-frame animated art from
 * resultImages[0], ranks 1..3 use resultImages[2..4], and any other rank draws nothing.
 */
private void drawRank(Graphics g)
{
    for(int i=0;i<4;i++)
    {
        if(playerNames[i].length()>1)
        {
            int rank = playerRank[i];
            int x = screenWidth*i/4+screenWidth/8-25;
            int y = screenHeight-50;
            switch(rank)
            {
                case 0:
                    // The first image holds two frames side by side; frameCounter%8/4 picks the
                    // left or the right half.
                    g.drawRegion(resultImages[0],resultImages[0].getWidth()/2*(frameCounter%8/4),0,resultImages[0].getWidth()/2,resultImages[0].getHeight(),0,x+9,y,Graphics.BOTTOM|Graphics.LEFT);
                    break;
                case 1:
                    g.drawImage(resultImages[2],x,y,Graphics.BOTTOM|Graphics.LEFT);
                    break;
                case 2:
                    g.drawImage(resultImages[3],x,y,Graphics.BOTTOM|Graphics.LEFT);
                    break;
                case 3:
                    g.drawImage(resultImages[4],x,y,Graphics.BOTTOM|Graphics.LEFT);
                    break;
                default:
                    break;
            }
        }
    }
}

/**
 * Draws a word-wrapped speech bubble for one player's chat text. A first pass only counts lines to
 * size the bubble; a second pass applies the same break rule to draw them.
 */
private void drawMessage(Graphics g,int user,int x,int y)
	{
            chatText[user].length();
            // Width is 8 pixels per character for messages under 15 characters, at least 30 and
            // otherwise 100. "hello" gives 40.
            int w = 100;
            String s = chatText[user];
    	    if(s.length()<15)
                w = (s.length()<<3); //String length * 8
    	    if(w<30)
                w=30;
    	    int lineCount=0;
    	    String lineString="";
    	    byte textBuff[] = new byte[30];
            boolean hasSpace;
            String s2 = s;

            //Count the lines, breaking at a space between positions 6 and 15 when possible
            while(s2.length()>0)
            {
                // Break rule: for text over 15 characters, look back from index 15 down to 6 for a
                // space and split there, dropping the space; with no such space, cut at 15. "good
                // game to everyone here" splits at the space at index 12 into "good game to" and
                // "everyone here", so the bubble is 2 lines, h=40.
                if(s2.length()>15)
                {
                    hasSpace = false;
                    for(int a=15;a>5;a--)
                    if(s2.charAt(a)==' ')
                    {
                        s2 = s2.substring(a+1);
                        hasSpace = true;
                        break;
                    }
                    if(hasSpace==false)
                        s2 = s2.substring(15);
                }
                else
                {
                    lineString = s;
                    s2 = "";
                }
                lineCount++;
            }

            // 15 pixels per line plus 10 of padding; the bubble starts 20 below the anchor.
            int h = lineCount *15+10;
            y+=20;
            // White fill with a black outline. The tail triangle below the bubble is filled white,
            // then its two slanted edges are drawn in black.
            g.setColor(16777215);
            g.fillRoundRect(x - w/2,y,w,h, 20, 20);
            g.setColor(0);
            g.drawRoundRect(x - w/2,y,w,h, 20, 20);
	    g.setColor(16777215);
	    g.fillTriangle(x-3, y+h, x+7, y+h, x-5, y+h+7);
            g.setColor(0);
            g.drawLine(x-3, y+h, x-5, y+h+7);
            g.drawLine(x+7, y+h, x-5, y+h+7);

            int line = 0;
            while(s.length()>0)
            {
                if(s.length()>15)
                {
                    hasSpace = false;
                    for(int a=15;a>5;a--)
                    if(s.charAt(a)==' ')
                    {
                        lineString = s.substring(0,a);
                        s  = s.substring(a+1);
                        hasSpace = true;
                        break;
                    }
                    if(hasSpace==false)
                    {
                        lineString = s.substring(0,15);
                        s = s.substring(15);
                    }
                }
                else
                {
                    lineString = s;
                    s = "";
                }
                
                TextRenderer.toBytes(lineString,textBuff);
                TextRenderer.drawCentered(g,textBuff,0,lineString.length(),(byte)0,10,x,y+line*15+1);
                line++;
            }
	}

/**
 * Shows the phone-a-friend box: a title, three numbered friend rows with the selected one
 * highlighted and, after confirmation, the friend's answer letter below the rows.
 */
private  void drawPhone(Graphics g)
{
	g.setColor(0);
	g.fillRoundRect(screenWidth/2-100,screenHeight/2-80,200,160,20,20);
	g.setColor(16777215);
    g.drawRoundRect(screenWidth/2-100,screenHeight/2-80,200,160,20,20);

	text = "Bạn muốn gọi điện cho?";
	
	TextRenderer.toBytes(text,textBuffer);
	TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2,screenHeight/2-70);

	for(int i=0;i<optionCount;i++)
	{
        if(i==optionSelected) //Highlight
        {
            g.setColor(16777200);
            // Rows are 20 pixels tall, starting 50 above the vertical centre.
            g.fillRect(screenWidth/2-99,screenHeight/2-70+20+i*20, 199, 20);
        }
            
        text = (i+1)+". "+help[i];

        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawString(g,textBuffer,0,text.length(),(byte)0, 2,screenWidth/2-80,screenHeight/2-70+20+i*20);

	}

    if(showMsg)
    {
        text = "Người thân trả lời: "+msg;
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2,screenHeight/2-70+20+optionCount*20+10);
    }
	
}

/**
 * Shows the audience poll: one coloured bar per answer (white, red, yellow, blue for A..D). The
 * bar is pollNumber[i] pixels long, so at most 100, and its percentage label sits 10 pixels past
 * its end.
 */
private void drawPoll(Graphics g)
{

    g.setColor(0);
    g.fillRoundRect(screenWidth/2-100,screenHeight/2-80,200,160,20,20);
    g.setColor(16777215);
    g.drawRoundRect(screenWidth/2-100,screenHeight/2-80,200,160,20,20);
    text = "Ý kiến khán giả";

    TextRenderer.toBytes(text,textBuffer);
    TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,2,screenWidth/2,screenHeight/2-70);

    for(int i=0;i<4;i++)
    {
        switch(i)
        {
            case 0:text = "A: ";
            g.setColor(16777215);
            break;
            case 1:
            g.setColor(16711680);
            text = "B: ";
            break;
            case 2:
            g.setColor(16776960);
            text = "C: ";
            break;
            default:
            g.setColor(255);
            text = "D: ";
            break;
        }

        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawString(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2-80,screenHeight/2-70+20+i*20);
        g.fillRect(screenWidth/2-60,screenHeight/2-70+20+i*20,pollNumber[i],20);
        text = ""+pollNumber[i]+"%";
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawString(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2-60+pollNumber[i]+10,screenHeight/2-70+20+i*20);
    }
}

/**
 * Draws a player's money change as floating digits above the seat. It rises one pixel per
 * floatCounter step and is staggered 10 pixels per seat so the labels don't overlap. Zero draws
 * nothing.
 */
private void drawAmount(Graphics g,int playerID,int amount)
{
    int x = screenWidth *playerID/4+screenWidth/8-11;
    int h = screenHeight - 50 - floatCounter-playerID*10;
if(amount!=0)
{
x+=26;
digitCount = 0;
// The signed value is kept in number so the sign glyph can be picked after amount has been made
// positive.
number = amount;
if(amount<0)
 amount = -amount;

//Digits are drawn right to left from the number font strip
while(amount>0)
{
    // Each digit is 15 pixels to the left of the previous one. For -250, digits 0, 5 and 2 go at
    // x, x-15 and x-30, and the minus sign at x-45.
    digit = amount%10;
    g.drawRegion(numberFont,0,13*digit,15,13,0,x-digitCount*15,h,Graphics.BOTTOM|Graphics.LEFT);
    digitCount++;
    amount = amount/10;
}

//Sign glyph: plus at 130, minus at 143
if(number>0)
    g.drawRegion(numberFont,0,130,15,13,0,x-digitCount*15,h,Graphics.BOTTOM|Graphics.LEFT);
else
    g.drawRegion(numberFont,0,143,15,13,0,x-digitCount*15,h,Graphics.BOTTOM|Graphics.LEFT);
}
}

/**
 * Draws the 3x4 on-screen keypad: 60x30 keys spanning 240 pixels centred horizontally, with the
 * letters at the key centre and the digit 10 pixels higher. pointerPressed uses the same grid
 * formula.
 */
private void drawNumkey(Graphics g)
{
    for(int i=0;i<3;i++)
        for(int j=0;j<4;j++)
        {
            g.setColor(4721937);
            g.fillRoundRect(screenWidth/2-120+j*60, screenHeight-numkeyTop-90+i*30,60,30, 10, 10);
            g.setColor(0);
            g.drawRoundRect(screenWidth/2-120+j*60, screenHeight-numkeyTop-90+i*30,60,30, 10, 10);
            TextRenderer.toBytes(numChar[(i<<2)+j],numkeyFont);
            TextRenderer.drawCentered(g,numkeyFont,0,numChar[(i<<2)+j].length(),(byte)0,9,screenWidth/2-120+j*60+30,screenHeight-numkeyTop-90+i*30+15);
            TextRenderer.toBytes(numDigit[(i<<2)+j],numkeyFont);
            TextRenderer.drawCentered(g,numkeyFont,0,numDigit[(i<<2)+j].length(),(byte)0,2,screenWidth/2-120+j*60+30,screenHeight-numkeyTop-90+i*30+5);
        }
}

// background 65814
protected final void paint(Graphics g)
{
    g.setColor(65814);	//Background
    g.fillRect(0,0,screenWidth,screenHeight);
    // Tiles the middle banner across the width; the extra tile covers the leftover pixels when the
    // width is not a multiple of the tile.
    for(int i=0;i<screenWidth/topBanner3.getWidth()+1;i++)
        g.drawImage(topBanner3,i*topBanner3.getWidth(),0, Graphics.TOP|Graphics.LEFT);
    g.drawImage(topBanner1,0,0, Graphics.TOP|Graphics.LEFT);
    g.drawImage(topBanner2,screenWidth,0, Graphics.TOP|Graphics.RIGHT);
    g.drawImage(topBanner4,screenWidth/2-topBanner4.getWidth()/2,0, Graphics.TOP|Graphics.LEFT);
    g.drawImage(menuImage,5,topBanner3.getHeight(), Graphics.TOP|Graphics.LEFT);
    g.drawImage(moneyImage,screenWidth-5,topBanner3.getHeight(), Graphics.TOP|Graphics.RIGHT);
    text = ""+game.money;
    TextRenderer.toBytes(text,textBuffer);
    TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,2,screenWidth-5-moneyImage.getWidth()/2,topBanner3.getHeight()+5);
    g.setColor(16711680);//Number
    g.setFont(Font.getFont(0,1,0));
    // Screens wider than 240 put the prize at mid-height; narrower ones put it under the money
    // image.
    if(getWidth()>240)
        g.drawString(""+levelSetup[playerLevel[game.yourID]]+"$",screenWidth-5,screenHeight/2, Graphics.TOP|Graphics.RIGHT);
    else
        g.drawString(""+levelSetup[playerLevel[game.yourID]]+"$",screenWidth-5,topBanner3.getHeight()+moneyImage.getHeight()+2, Graphics.TOP|Graphics.RIGHT);
    g.setColor(16711680);//Number
    // Shows whole seconds left: pause2 counts onTick calls up to 50, so the label runs from 25
    // down to 0 and is hidden once pause2 passes 50.
    if(50-pause2>=0)
    {
    if(getWidth()<=240)
	{
        g.drawString(""+(50-pause2)/2,5,topBanner3.getHeight()+moneyImage.getHeight()+2, Graphics.TOP|Graphics.LEFT);
	}
    else
	{
        g.drawString(""+(50-pause2)/2,5,screenHeight/2, Graphics.TOP|Graphics.LEFT);
	}
    }
    g.drawImage(logo,screenWidth/2-logo.getWidth()/2,5, Graphics.TOP|Graphics.LEFT);
    g.setColor(16776960);	//Yellow
    // On the finished screen, ranks are drawn and, while best>=0, the hall-of-fame prompt. Stop
    // levels below 14 get the plain prompt; 14 or more get the millionaire version with an extra
    // line, whose choice row sits 20 pixels lower.
    if(state==continueState)
    {
    	drawRank(g);
		if(best>=0)
		{
				if(stopLevel[game.yourID]<14)
	    	    {
				g.setColor(11739939);
				g.fillRoundRect(screenWidth/2-110,screenHeight/2-80,220,140,20,20);
				g.setColor(16777215);
				g.drawRoundRect(screenWidth/2-110,screenHeight/2-80,220,140,20,20);
				text = "Bạn đã vượt qua câu: "+stopLevel[game.yourID];
				TextRenderer.toBytes(text,textBuffer);
				TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2,screenHeight/2-70);
				text = "Bạn có muốn ghi danh vào bảng kỷ lục";
				TextRenderer.toBytes(text,textBuffer);
				TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2,screenHeight/2-50);
				text = "Cước ghi danh: "+game.highScorePrice+"G";
				TextRenderer.toBytes(text,textBuffer);
				TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2,screenHeight/2-30);
				g.fillRect(screenWidth/2-109, screenHeight/2-70+20+3*20,219, 20);

				if(best==0)
					text = "Có";
				else
					text = "Không";
				TextRenderer.toBytes(text,textBuffer);
				TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,2,screenWidth/2,screenHeight/2-70+20+3*20);

				// The two halves of selectImage are arrows that slide 0, 2, 4 and 6 pixels inward
				// and back as frameCounter advances.
				g.drawRegion(selectImage, 0, 0, selectImage.getWidth()/2, selectImage.getHeight(), 0, screenWidth/2-70+(frameCounter%8/2<<1),screenHeight/2-70+20+3*20, Graphics.TOP|Graphics.LEFT);
				g.drawRegion(selectImage, selectImage.getWidth()/2, 0, selectImage.getWidth()/2, selectImage.getHeight(), 0, screenWidth/2+70-(frameCounter%8/2<<1)-selectImage.getWidth()/2, screenHeight/2-70+20+3*20, Graphics.TOP|Graphics.LEFT);
    	    	}
			else
			{
				g.setColor(11739939);
				g.fillRoundRect(screenWidth/2-110,screenHeight/2-80,220,140,20,20);
				g.setColor(16777215);
				g.drawRoundRect(screenWidth/2-110,screenHeight/2-80,220,140,20,20);
				text = "Chúc mừng bạn đã trở thành triệu phú";
				TextRenderer.toBytes(text,textBuffer);
				TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2,screenHeight/2-70);
				
				text = "Bạn được thưởng 100 điểm kinh nghiệm";
				TextRenderer.toBytes(text,textBuffer);
				TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2,screenHeight/2-50);
				
				text = "Bạn có muốn ghi danh vào bảng kỷ lục";
				TextRenderer.toBytes(text,textBuffer);
				TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2,screenHeight/2-30);
				text = "Cước ghi danh: "+game.highScorePrice+"G";
				TextRenderer.toBytes(text,textBuffer);
				TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2,screenHeight/2-10);
				
				g.fillRect(screenWidth/2-109, screenHeight/2-50+20+3*20,219, 20);
				if(best==0)
					text = "Có";
				else
					text = "Không";
				TextRenderer.toBytes(text,textBuffer);
				TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,2,screenWidth/2,screenHeight/2-50+20+3*20);

				g.drawRegion(selectImage, 0, 0, selectImage.getWidth()/2, selectImage.getHeight(), 0, screenWidth/2-70+(frameCounter%8/2<<1),screenHeight/2-50+20+3*20, Graphics.TOP|Graphics.LEFT);
				g.drawRegion(selectImage, selectImage.getWidth()/2, 0, selectImage.getWidth()/2, selectImage.getHeight(), 0, screenWidth/2+70-(frameCounter%8/2<<1)-selectImage.getWidth()/2, screenHeight/2-50+20+3*20, Graphics.TOP|Graphics.LEFT);
    	    	}
		}
    }
    else
    if(state==1) //Welcome screen
    {
        text = "Chào mừng bạn đến với Ai là triệu phú ^^!";
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,2,screenWidth/2,screenHeight/2);
        
    }
    else
    {
        // States 0, 2, 3, 4 and 5 all show the question and the four answer rows.
        drawQuestion(g);
        byte buff[] = new byte[50];

        // Rows are 25 pixels apart, with row A at screenHeight-143; button2 marks the highlighted
        // row.
        if(curAnswer==0)	//Selected answer
            g.drawImage(button2, screenWidth/2-button1.getWidth()/2,screenHeight-43-100,20);
        else
            g.drawImage(button1,screenWidth/2-button1.getWidth()/2,screenHeight-43-100,20);

     if(curAnswer==1)
        g.drawImage(button2, screenWidth/2-button1.getWidth()/2,screenHeight-43-75,20);
    else
        g.drawImage(button1,screenWidth/2-button1.getWidth()/2,screenHeight-43-75,20);

     if(curAnswer==2)
        g.drawImage(button2, screenWidth/2-button1.getWidth()/2,screenHeight-43-50,20);
    else
        g.drawImage(button1,screenWidth/2-button1.getWidth()/2,screenHeight-43-50,20);

     if(curAnswer==3)
        g.drawImage(button2, screenWidth/2-button1.getWidth()/2,screenHeight-43-25,20);
    else
        g.drawImage(button1,screenWidth/2-button1.getWidth()/2,screenHeight-43-25,20);

        // The local player's recorded answer v (1..4) gets an extra marker at
        // screenHeight-168+25*v, so v=1 lands on row A.
        if(players[game.yourID][game.curQuestion]>0)
        {
                g.drawImage(button3,screenWidth/2-button3.getWidth()/2, screenHeight-43-125+players[game.yourID][game.curQuestion]*25,20);
        }

        // While the correct answer is revealed, its mark blinks: visible on 6 of every 8 pause
        // steps.
        if(state==3 && pause%8>=2)
        {
            if(game.truecase.compareTo("A")==0)
                g.drawImage(trueCaseMark,screenWidth/2-trueCaseMark.getWidth()/2, screenHeight-43-100,20);
            if(game.truecase.compareTo("B")==0)
                g.drawImage(trueCaseMark,screenWidth/2-trueCaseMark.getWidth()/2, screenHeight-43-75,20);
            if(game.truecase.compareTo("C")==0)
                g.drawImage(trueCaseMark,screenWidth/2-trueCaseMark.getWidth()/2, screenHeight-43-50,20);
            if(game.truecase.compareTo("D")==0)
                g.drawImage(trueCaseMark,screenWidth/2-trueCaseMark.getWidth()/2, screenHeight-43-25,20);
        }


	g.drawImage(letterA,screenWidth/2-button1.getWidth()/2+5, screenHeight-43-100,20);
	g.drawImage(letterB,screenWidth/2-button1.getWidth()/2+5, screenHeight-43-75,20);
	g.drawImage(letterC,screenWidth/2-button1.getWidth()/2+5, screenHeight-43-50,20);
	g.drawImage(letterD,screenWidth/2-button1.getWidth()/2+5, screenHeight-43-25,20);
	
        // Answer texts come from the parent per question; the 50/50 lifeline blanks two of them to
        // "".
        TextRenderer.toBytes(game.caseA[game.curQuestion],buff);
        TextRenderer.drawCentered(g,buff,0,game.caseA[game.curQuestion].length(),(byte)0,9,screenWidth/2,screenHeight-40-100);
        
        TextRenderer.toBytes(game.caseB[game.curQuestion],buff);
        TextRenderer.drawCentered(g,buff,0,game.caseB[game.curQuestion].length(),(byte)0,9,screenWidth/2,screenHeight-40-75);
        
        TextRenderer.toBytes(game.caseC[game.curQuestion],buff);
        TextRenderer.drawCentered(g,buff,0,game.caseC[game.curQuestion].length(),(byte)0,9,screenWidth/2,screenHeight-40-50);
        
        TextRenderer.toBytes(game.caseD[game.curQuestion],buff);
        TextRenderer.drawCentered(g,buff,0,game.caseD[game.curQuestion].length(),(byte)0,9,screenWidth/2,screenHeight-40-25);

    }
    drawPlayers(g);
    
    // Only one soft-key label set is drawn: typing chat beats the poll, which beats the phone
    // dialog, the help list, the finished screen and the waiting state.
    if(chat.length()>0)
    {
        text = "Gửi";
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2, screenHeight-20);
        
        text = "Bỏ qua";
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawString(g,textBuffer,0,text.length(),(byte)0,0,5, screenHeight-20);

        text = "Xóa";
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth-25, screenHeight-20);
    } 
    else if(pollIndex>=0)
    {
        text = "Đóng";
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2, screenHeight-20);
    }
    else if(phoneIndex>=0)
    {
    	if(showMsg == false)
         text = "Chọn";
		else
		text = "Đóng";
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2, screenHeight-20);
    }
    else if(helpIndex>=0)
    {
        text = "Đóng";
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth-25, screenHeight-20);
    }
    else if(state==continueState)
    {
        text = "Tiếp tục";
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2, screenHeight-20);
    }
    else if(state==2)
    {
        text = "Xin chờ..";
        TextRenderer.toBytes(text,textBuffer);
        TextRenderer.drawCentered(g,textBuffer,0,text.length(),(byte)0,0,screenWidth/2, screenHeight-20);
    }
    // Floating money changes show only while the float animation runs.
    if(floatCounter>=0)
     {
        for(int i=0;i<4;i++)
         if(playerMoney[i]!=0)
         drawAmount(g,i,playerMoney[i]);
     }


    if(helpIndex>=0)
       drawHelp(g);
    if(phoneIndex>=0)
       drawPhone(g);
    if(pollIndex>=0)
       drawPoll(g);
    if(chat.length()>0)
    {
    g.setColor(3211264);
    g.fillRoundRect(5, screenHeight-40,screenWidth-10,15,10,10);
    g.setColor(16777215);
    g.drawRoundRect(5, screenHeight-40,screenWidth-10,15,10,10);

    g.setColor(16777215);
    byte buff[] = new byte[chat.length()];
        TextRenderer.toBytes(chat,buff);
        TextRenderer.drawString(g,buff,0,chat.length(),(byte)0,8,10,screenHeight-40);
        // The cursor is drawn at the end of the typed text, using chatSize, on one of every 10
        // frames.
        if(frameCounter%10==0) //Blinking cursor
            g.drawLine(chatSize+10, screenHeight-40+2, chatSize+10, screenHeight-40+3+10);
    }
    
    if(showNumkey)
        drawNumkey(g);
   // The keyboard toggle icon is drawn only on touch devices; pointerPressed tests the same
   // rectangle.
   if(hasPointerEvents())
   {
            g.drawImage(keyboardImage,screenWidth-5-keyboardImage.getWidth(), 20,20);
   }
    // A pending notice covers the bottom area with an OK bar until confirm clears it. For the
    // notice text compared here, paint also puts the state back to 0, and confirm on it cancels
    // the timer and calls game.Login().
    if(game.notice.length()>0)
        {
            if(game.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại")==0)
                state = 0;

                g.setColor(7931649);
                g.fillRoundRect(5, screenHeight-40-2,screenWidth-10,40,10,10);
                g.setColor(16037469);
                g.drawRoundRect(5, screenHeight-40-2,screenWidth-10,40,10,10);
                String notice = game.notice;
            
                byte buff[] = new byte[game.notice.length()];
                TextRenderer.toBytes(notice,buff);
                TextRenderer.drawCentered(g,buff,0,notice.length(),(byte)0, 2,screenWidth/2,screenHeight-35-2);

                g.setColor(16777215);
                g.fillRect(8, screenHeight-18,screenWidth-15,13);
                String ok = "OK";
                byte okBuff[] = new byte[ok.length()];
                TextRenderer.toBytes(ok,okBuff);
                TextRenderer.drawCentered(g,okBuff,0,ok.length(),(byte)0,10,screenWidth/2,screenHeight-19-2);
        }
  // The caption is drawn at msgX; the run loop moves it left 3 pixels per step.
  if(msg2.length()>0)
  {
  	byte buff[] = new byte[msg2.length()];
 		TextRenderer.toBytes(msg2,buff);
	    TextRenderer.drawString(g,buff,0,msg2.length(),(byte)0,9,msgX, 5);
  }   
}

/**
 * Greedily wraps "Câu n: question" into questionLines so that each line is narrower than
 * screenWidth-20 pixels. Widths are measured on questionBytes, so the bytes are re-encoded after
 * every cut. It needs screenWidth and game.question to be set.
 */
private void prepareQuestion()
{

	questionText = "Câu "+(game.curQuestion+1)+": "+game.question[game.curQuestion];
        questionBytes = new byte[questionText.length()];
        TextRenderer.toBytes(questionText,questionBytes);
        lineCount = 0;
        while(questionText.length()>0)
        {
            // The remainder fits, so it becomes the last line and the method returns.
            if(TextRenderer.stringWidth(questionBytes, 0, questionText.length(), (byte)0)<screenWidth-20) //The rest fits on one line
            {
                questionLines[lineCount] = questionText;
                lineCount++;
                questionText = "";
                return;
            }
            int before = lineCount;
            // Otherwise it looks from the end for the last space whose prefix fits, and splits
            // there, dropping the space.
            for(int lastIndex=questionText.length()-1;lastIndex>0;lastIndex--)
            {
                if(questionText.charAt(lastIndex)==' ' && TextRenderer.stringWidth(questionBytes, 0, lastIndex, (byte)0)<screenWidth-20) //This text will fit on a line
                {
                    questionLines[lineCount] = questionText.substring(0,lastIndex);
                    questionText = questionText.substring(lastIndex+1);
                    TextRenderer.toBytes(questionText,questionBytes);
                    lineCount++;
                    break;
                }
            }
            // No fitting space was found, so the word is cut at the longest prefix that fits,
            // keeping at least one character so the loop always advances.
            if(lineCount==before) //No space fits: break the word where it still fits
            {
                int cut = questionText.length();
                while(cut>1 && TextRenderer.stringWidth(questionBytes, 0, cut, (byte)0)>=screenWidth-20)
                    cut--;
                questionLines[lineCount] = questionText.substring(0,cut);
                questionText = questionText.substring(cut);
                TextRenderer.toBytes(questionText,questionBytes);
                lineCount++;
            }
        }
}

/**
 * Decides whether every seated, alive player has answered the current question. If so, it grades
 * them: wrong answers knock players out, and the local player reports their milestone. Returns
 * false outright while the correct letter for this question is unknown.
 */
private boolean checkRoundEnd()
{
    boolean allAnswered = true;
    int correctAnswer = 0;
    if(game.trueCase[game.curQuestion]==null)
        return false;
    // Maps the letter to the 1..4 code stored in players.
    if(game.trueCase[game.curQuestion].compareTo("A")==0)correctAnswer = 1;
    if(game.trueCase[game.curQuestion].compareTo("B")==0)correctAnswer = 2;
    if(game.trueCase[game.curQuestion].compareTo("C")==0)correctAnswer = 3;
    if(game.trueCase[game.curQuestion].compareTo("D")==0)correctAnswer = 4; //Correct answer
    
    // Any occupied, alive seat with a value <=0 (no answer yet) keeps the round open.
    for(int i=0;i<4;i++)
        if(game.listUser[i].length()>1 && playerAlive[i]==1 && players[i][game.curQuestion]<=0) //Player i has not answered yet
        {
            allAnswered = false;
            break;
        }
            
    if(allAnswered) 	//All players have answered
    {
        // Every seat whose stored answer differs from the correct code is set out, including empty
        // seats and players already out.
        for(int i=0;i<4;i++)
            if(players[i][game.curQuestion]!=correctAnswer)
            {
                if(i==game.yourID)	//Wrong answer: keep the money of the last milestone
                {
                    // A wrong local answer keeps the last milestone. Question index 10 or more
                    // reports level 10, 5 to 9 reports level 5, and below 5 nothing is sent. For
                    // example, a miss on index 7 sends "SG|id|5".
                    if(game.curQuestion>=10)
                    {
                        if(playerAlive[game.yourID]==1)
                            sendMessage("SG|"+game.yourID+"|"+10);
                    }
                    else
                        if(game.curQuestion>=5 && playerAlive[game.yourID]==1)
                            sendMessage("SG|"+game.yourID+"|"+5);
                }
                	
                playerAlive[i] = 0;
            }
            else
            {
                if(playerAlive[i]==1 && game.yourID==i)
                {
                    // Surviving question index 4 or 9 starts a congratulation caption scrolling in
                    // from the right edge.
                    if(game.curQuestion==4){msg2 = "Chúc mừng bạn đã vượt qua mốc câu hỏi quan trọng đầu tiên !";msgX = screenWidth;}
                    if(game.curQuestion==9)	{msg2 = "Chúc mừng bạn đã vượt qua mốc câu hỏi quan trọng thứ hai !";msgX = screenWidth;}
                }
            }
        
        // Restarts the reveal timer, so state 3 shows the answer for the full 100 steps.
        pause = 0;
    }
    
    return allAnswered;
}

/**
 * True when no occupied seat is still alive, including when every seat is empty.
 */
private boolean allPlayerStopped() 
{
	for(int i=0;i<4;i++)
	    if(game.listUser[i].length()>1 && playerAlive[i]==1)
	        return false;
        
    return true;
}

/*Find out the rank of every player */
private void rankPlayers()
{
    int nextRank = 0;

    for(int i=0;i<4;i++)
        if(game.listUser[i].length()>1)
        {
            playerRank[i] = nextRank;
            nextRank++;
        }
    for(int i=0;i<3;i++)
	    if(game.listUser[i].length()>1)
	    {
	        for(int j=i+1;j<4;j++)
	        {
	            if(game.listUser[j].length()>1)
	            {
	                int t;
	                if(((stopLevel[i]>stopLevel[j]) && (playerRank[i]>playerRank[j])) || ((stopLevel[i]<stopLevel[j]) && (playerRank[i]<playerRank[j])))
	                {
	                    t = playerRank[i];
	                    playerRank[i] = playerRank[j];
	                    playerRank[j] = t;
	                }
	            }
	        }
	    }
    // Players with equal stop levels share the better of their two ranks.
    for(int i=0;i<3;i++)
       if(game.listUser[i].length()>1)
        {
            for(int j=i+1;j<4;j++) //Equal levels share the better rank
            {
                if(game.listUser[j].length()>1)
                {
                    if(stopLevel[i]==stopLevel[j])
                    {
                        int t = playerRank[i];
                        if(playerRank[j]<t)
                            t = playerRank[j];
                        playerRank[i] = t;
                        playerRank[j] = t;
                    }
                }
            }
        }
        
    // If nobody stopped with a prize, every player gets rank 1.
    boolean anyLevel = false;
    for(int i=0;i<4;i++)
    {
        if(stopLevel[i]!=0)
        {
            anyLevel = true;
            break;
        }
    }
    if(anyLevel==false)
    {
        for(int i=0;i<4;i++)
            playerRank[i] = 1;
    }
}

/**
 * Game loop on its own thread. Each 50 ms step handles the welcome countdown, at most one server
 * command, animation counters, bubble lifetimes and the state-3 reveal timer, then repaints.
 */
public final void run() 
{
    while(!stopped)
    {
        try 
        {
            Thread.sleep(50L);
        }
        catch (InterruptedException ie) 
        {
        }
	if(state==1) //Welcome screen
	{		
	    index++;
            // 100 steps of about 50 ms give a welcome screen of roughly 5 seconds.
            if(index==100)
	    {
                state = 0; //State = your turn
                pause2 = 0;
	    	game.playSound(choiceMusic[random.nextInt(3)],100);
	    }
	}
        if(stopped)
            break;

        // A command is handled only while the parent flags it as needing a refresh. Every branch
        // sets command to "" so it is not handled twice.
        if(game.checkdata.command.length()!=0 && game.checkdata.needsRefresh)
		{				
			if(game.checkdata.command.compareTo("HELP")==0)		//Server accepted the help request
			{
	    			// 50/50 keeps the correct answer plus one other and blanks the two remaining
	    			// answer texts.
	    			if(helpKind == 0) /*50/50*/
			        {
								/*Remove 2 choices */
				            int selectedIndex = 0;
				            if(game.truecase.compareTo("A")==0) selectedIndex = 0;
				            if(game.truecase.compareTo("B")==0) selectedIndex = 1;
				            if(game.truecase.compareTo("C")==0) selectedIndex = 2;
				            if(game.truecase.compareTo("D")==0) selectedIndex = 3;
				            // Adding 1..3 modulo 4 never returns the correct index. With the
				            // correct answer C (2) and a draw of 2, it gives (2+3)%4=1, so B and C
				            // stay and A and D are blanked.
				            int selectedIndex2 = (selectedIndex +random.nextInt(3)+1)%4;
			            for(int i=0;i<4;i++)
			            {
			                if(i==selectedIndex || i==selectedIndex2)
			                    continue;
			                switch (i)
			                {
                            			case 0:game.caseA[game.curQuestion] = "";break;
                            			case 1:game.caseB[game.curQuestion] = "";break;
                            			case 2:game.caseC[game.curQuestion] = "";break;
                            			case 3:game.caseD[game.curQuestion] = "";break;
                            			default:break;
			                }
			            }
			            repaint();
	    			}
						
	    			if(helpKind == 1)	/*Pick friends and show Phone*/
	    			{
		    			// Picks three friends by stepping 1..5 and then 1..3 places around the
		    			// 16-name list. The total step of 2..8 never wraps to the start, so the
		    			// three names always differ.
		    			int friendSelected = random.nextInt(friendNames.length);
		    			int friendSelected2 = (friendSelected+random.nextInt(5)+1)%friendNames.length;
		    			int friendSelected3 = (friendSelected2+random.nextInt(3)+1)%friendNames.length;
		    			help[0] = friendNames[friendSelected];
		    			help[1] = friendNames[friendSelected2];
		    			help[2] = friendNames[friendSelected3];
		    			optionSelected = 0;
		    			phoneIndex = 0;	
					showMsg = false;
		    			// The friend answers with the correct letter unless one of four
		    			// independent 1-in-20 draws overrides it; a later override wins over an
		    			// earlier one.
		    			msg = game.truecase;
		    			if(random.nextInt(20)==1)
		    			msg = "A";
		    			if(random.nextInt(20)==5)
		    			msg = "B";
		    			if(random.nextInt(20)==10)
		    			msg = "C";
		    			if(random.nextInt(20)==15)
		    			msg = "D";	
		    			repaint();
		    		}
		    		
	    			if(helpKind == 2)	/*Audience poll*/
	    			{
					// The correct letter gets 50..99 percent, or only 0..49 on a 1-in-10 draw. Two
					// others are drawn from what is left, and the last takes the remainder so the
					// total is 100. For example, A=70, B=nextInt(30)=12, C=nextInt(18)=5, D=13.
					int rand = random.nextInt(10);
				    if(game.truecase.compareTo("A")==0)
				    {					
	    				pollNumber[0] = 50+random.nextInt(50);
					if(rand==0)
	    				pollNumber[0] = random.nextInt(50);
				    	pollNumber[1] = random.nextInt(100-pollNumber[0]);
	    			    	pollNumber[2] = random.nextInt(100-pollNumber[0]-pollNumber[1]);
	    			    	pollNumber[3] = 100-pollNumber[0]-pollNumber[1]-pollNumber[2];
				    }
				    if(game.truecase.compareTo("B")==0)
				    {
	    				pollNumber[1] = 50+random.nextInt(50);
					if(rand==0)
	    				pollNumber[1] = random.nextInt(50);
				    	pollNumber[0] = random.nextInt(100-pollNumber[1]);
	    			    	pollNumber[2] = random.nextInt(100-pollNumber[1]-pollNumber[0]);
	    			    	pollNumber[3] = 100-pollNumber[1]-pollNumber[0]-pollNumber[2];
				    }
				    if(game.truecase.compareTo("C")==0)
				    {
	    				pollNumber[2] = 50+random.nextInt(50);
					if(rand==0)
	    				pollNumber[2] = random.nextInt(50);
				    	pollNumber[1] = random.nextInt(100-pollNumber[2]);
	    			    	pollNumber[0] = random.nextInt(100-pollNumber[2]-pollNumber[1]);
	    			    	pollNumber[3] = 100-pollNumber[0]-pollNumber[1]-pollNumber[2];
				    }
				    if(game.truecase.compareTo("D")==0)
				    {
	    				pollNumber[3] = 50+random.nextInt(50);
					if(rand==0)
	    				pollNumber[3] = random.nextInt(50);
				    	pollNumber[1] = random.nextInt(100-pollNumber[3]);
	    			    	pollNumber[2] = random.nextInt(100-pollNumber[3]-pollNumber[1]);
	    			    	pollNumber[0] = 100-pollNumber[3]-pollNumber[1]-pollNumber[2];
				    }
				    
	    				pollIndex = 0;
	    				repaint();
	    			}						
			        // Clears the HELP command after whichever lifeline was applied.
			        game.checkdata.command = "";
			        repaint();
			}
			else
			if(game.checkdata.command.compareTo("KICK")==0)
			{
			    game.notice = "Bạn bị kick bởi chủ bàn";
			    game.checkdata.command = "";
			    repaint();
			}
			else	//MESSAGE TO STOP GAME
			if(game.checkdata.command.compareTo("SG")==0)
			{
			    // SG reports that a player stopped at levelStop. If that is the current question,
			    // the correct letter arrives in stopNotice. Either way it is stored in trueCase,
			    // so checkRoundEnd can grade the question.
			    int userStopGame = game.userStopGame;	//Who stops game
                            int levelStop = game.levelStop;
			    if(levelStop==game.curQuestion)
			    {
			    	game.truecase = game.checkdata.stopNotice;
			    }
			    game.trueCase[game.curQuestion] = game.truecase;
			    chatText[userStopGame] = "Dừng cuộc chơi ở câu "+levelStop;
			    chatPause[userStopGame] = 0;
                            stopLevel[userStopGame] = levelStop;
			    playerAlive[userStopGame] = 0;
			    // The local player waiting on an answer who is now out goes to state 4.
			    if(state==2 && playerAlive[game.yourID]!=1)
				state = 4;
			    // The stop may have been the last answer the round was waiting for, so the reveal
			    // starts here.
			    if(checkRoundEnd())
			    {
			        state=3;
			        game.playSound(readyMusic[1],1);
                                pause2 = 0;
			    }
			    game.checkdata.command = "";
			}
			else
			if(game.checkdata.command.compareTo("SE")==0)
			{
			    // SE ends this screen: it stops the loop and the timer, then hands back to the
			    // room login. The sound is stopped only when game.sound is 0.
			    if(game.sound==0)
			 	game.stopSound();
			    stopped = true;
			    timer.cancel();
			    game.loginRoom();
			    game.checkdata.command = "";
			    repaint();
			}
			else			
			if(game.checkdata.command.compareTo("FCM")==0)	//FLOATING CAPTION MESSAGE
			{
				// Restarts the floating money animation; run advances it and clears the amounts
				// when it ends.
				floatCounter = 0;
				game.checkdata.command = "";
			}
			else	/*Display chat*/
			if(game.checkdata.command.compareTo("CHAT")==0)
			{
			    game.checkdata.command = "";
			    chatSender = game.checkdata.chatIndex;
			    chatText[chatSender] = game.checkdata.chatMessage;
			    chatPause[chatSender] = 0;
			    
			    // A chat starting with '/' carries a room number in its second character. It is
			    // parsed into game.room, a parse failure is ignored, and no bubble is shown.
			    if(chatText[chatSender].charAt(0)=='/') //Room number message
			    {
					try
					{
						game.room = Integer.parseInt(chatText[chatSender].substring(1,2));
					}
					catch (RuntimeException e)
					{
					}
					chatText[chatSender] = "";
			    }
			    else
					repaint();
			}
			else
			if(game.checkdata.command.compareTo("FNMI")==0)	//FINISHED
			{
                            // FNMI ends the game. The hall-of-fame prompt opens only if the local
                            // player stopped with a prize and the entry price is positive.
                            game.playSound(readyMusic[0],1);
				if(stopLevel[game.yourID]>0 && game.highScorePrice>0)
				{
					best = 0;
				}
			    state = continueState;
			    floatCounter = 0;
			    game.checkdata.command = "";
			    repaint();
			}
			else
			if(game.checkdata.command.compareTo("RE")==0)
			{
			    game.checkdata.command = "";
			}
			else
			if(game.checkdata.command.compareTo("RO")==0)	//Refresh all the players
			{
			    // RO refreshes the seat names. A player leaving may have been the one the round
			    // was waiting for, so the end of the round is checked again, except on the
			    // finished screen.
			    System.arraycopy(game.checkdata.playerNames, 0, game.listUser, 0, 4);
			    game.checkdata.command = "";
			    try
			    {
				if(state!=continueState && checkRoundEnd())
				{
                                    game.playSound(readyMusic[0],1);
				    state = 3;
                                    pause2 = 0;
				}
			    }
			    catch (Exception ex)
			    {
									ex.printStackTrace();
			    }
			    repaint();
			}
                        else	//Money change of a player
			if(game.checkdata.command.compareTo("CM")==0)
			{
				// CM carries a seat index in cmLevel and a signed amount. The parent's per-seat
				// total is clamped at zero, and the displayed balance follows the local seat.
				playerMoney[game.checkdata.cmLevel] = game.checkdata.cmAmount;
				playerFullMoney[game.checkdata.cmLevel]+=playerMoney[game.checkdata.cmLevel];
				game.checkdata.extraValues[game.checkdata.cmLevel]+=playerMoney[game.checkdata.cmLevel];
				if(game.checkdata.extraValues[game.checkdata.cmLevel]<0)
					game.checkdata.extraValues[game.checkdata.cmLevel] = 0;
				game.money = game.checkdata.extraValues[game.yourID];
			    game.checkdata.command = "";
			}
			else
                        if(game.checkdata.command.compareTo("MILI")!=0 && game.checkdata.command.compareTo("AS")==0)	//User provided his answer
                            {
				// If the local player is already out, a GQ message is sent before the answer is
				// recorded.
				if(playerAlive[game.yourID]<=0)
				{
	                            	sendMessage("GQ|");
				}
                            answerUser = game.userAns;
			    String curAns = game.ans;
			    int quesNum = game.quesNum; //Question number
			    game.trueCase[game.quesNum] = game.truecase;
			    truecaseIdx = 1;
			    
			    if(curAns.compareTo("A")==0)
			        truecaseIdx = 1;
			    if(curAns.compareTo("B")==0)
			        truecaseIdx = 2;
			    if(curAns.compareTo("C")==0)
			        truecaseIdx = 3;
			    if(curAns.compareTo("D")==0)
			        truecaseIdx = 4;
			    players[answerUser][quesNum] = truecaseIdx;//Update his/her answer
			    
                            // The local player's own answer being echoed moves them to the
                            // "answered" state.
                            if(game.yourID==answerUser)
				{
				    state = 5;
				}
						
		            // The reveal starts only when the round is complete and the answer belongs to
		            // the question now shown, so a late answer for an earlier question cannot end
		            // the current round.
		            if(checkRoundEnd() && game.curQuestion==quesNum)
		            {
			        state = 3;
                                game.playSound(readyMusic[1],1);			        
                                pause2 = 0;
		            }
		            game.checkdata.command = "";
                            }
			else
			{
			    game.checkdata.command = "";
			}
		}
            frameCounter++;
            // Every 100 steps the counter wraps and a garbage collection is requested.
            if(frameCounter==100)
            {
		frameCounter = 0;
                Runtime.getRuntime().gc();
            }
            if(floatCounter>=0)
            {
                floatCounter++;
                repaint();
            }
            // After 20 steps of floating, the animation stops and the shown amounts are cleared.
            if(floatCounter==20)
            {
                floatCounter = -1;
                for(int i=0;i<4;i++)
                    playerMoney[i] = 0;
            }

	    msgX-=3;
            // Once the caption is 500 pixels off the left edge, it restarts from the right edge.
            if(msgX<-500) //Scrolling message
                msgX = getWidth();
            for(int i=0;i<4;i++)
            {
		if(chatPause[i]>=0)
		{
		    chatPause[i]++;
		    // A bubble lives 80 steps, about 4 seconds, then is cleared and its timer parked at
		    // -1.
		    if(chatPause[i]==80)
		    {
		    	chatPause[i] = -1;
		    	chatText[i] = "";
		    }
		}
            }
            // After 100 reveal steps: if nobody is still alive, ranks are computed and sent as
            // "MIFN|r0|r1|r2|r3|", and the screen waits for FNMI. Otherwise the next question
            // opens, but only once the server has supplied it (sumQuestion beyond curQuestion) or
            // at the last index, 14.
            if(state==3) //Showing the correct answer
            {
		pause++;
		if(pause>=100)
		{
                    if(allPlayerStopped())
		    {
			rankPlayers();
			String s = "MIFN|";
			for(int t=0;t<4;t++)
			{
			  s+=playerRank[t]+"|";	
			}
			sendMessage(s);
			state = 2;
		    }
                    else
			{
				if(game.sumQuestion>game.curQuestion || game.curQuestion==14) //Next question is ready
				{
					if(game.curQuestion<14)	
					{
			                    // Moves on one question, forgets the current correct letter, and
			                    // credits every surviving player with reaching the new level.
			                    game.curQuestion++;
			                    game.truecase = null;
			                    for(int i=0;i<4;i++)
			                        if(playerAlive[i]==1)
			                            playerLevel[i] = game.curQuestion; // If this user is alive -> passed this level
					}
					else
					{
						// At the last question a surviving local player reports level 15 instead
						// of advancing, and the same question is laid out again.
						if(playerAlive[game.yourID]!=0)
						{
							sendMessage("SG|"+game.yourID+"|"+15);
						}
					}
			                prepareQuestion();
			                state = 0; //return to the ready state
                            game.playSound(choiceMusic[random.nextInt(3)],100);
                            // A local player who is out watches in state 4 instead of answering.
                            if(playerAlive[game.yourID]!=1)
                                state = 4;
				}
			}
                }
                // Holds the answer countdown at zero for the whole reveal.
                pause2 = 0;
            }
            repaint();
    }
}

/**
 * Passes a pipe-separated command string to the parent's writer thread.
 */
private void sendMessage(String s) 
{
    game.writerThread.send(s);
}

/**
 * Draws the five-row lifeline menu at the top left, 15 pixels per row from y=20. The highlighted
 * row uses the brighter art and text style 2.
 */
private void drawHelp(Graphics g)
{
    String items[] = {"50/50", "Gọi điện thoại..", "Hỏi ý kiến..", "Dừng cuộc chơi", "Thoát"};
    int length = items.length;
    byte buff[] = new byte[20];
    for(int i=0;i<length;i++)
    {
        int style = 0;
        if(i==helpIndex)
        {
            g.drawImage(lifelineItem,0,20+i*15,20);
            style = 2;
        }
        else
            g.drawImage(lifelineItemBg,0,20+i*15,20);
        TextRenderer.toBytes(items[i],buff);
        TextRenderer.drawCentered(g,buff,0,items[i].length(),(byte)0,style,52,20+i*15);
    }
    //Strike out the helps that can no longer be used
    g.setColor(16776960);
    // The strike lines at y=27, 42 and 57 cross the middles of rows 0..2. A lifeline is struck
    // when it has been used or when the local player is out.
    if(!help5050 || playerAlive[game.yourID]!=1)
        g.fillRect(20,27,lifelineItem.getWidth()-40,2);
    if(!help5050b || playerAlive[game.yourID]!=1)
        g.fillRect(20,42,lifelineItem.getWidth()-40,2);
    if(!help5050c || playerAlive[game.yourID]!=1)
        g.fillRect(20,57,lifelineItem.getWidth()-40,2);
}

/**
 * Soft-key handler with a fixed priority. Typed chat is discarded first. Otherwise the lifeline
 * list toggles, but only in the answering state or while the local player is alive in another
 * state it is refused. An open phone dialog blocks it.
 */
private void openHelpList()
{
    if(chat.length()>0)
    {

        chat = "";
        chatSize = 0;
        repaint();
        return;
    }

    if(state != 0 && playerAlive[game.yourID]==1)
        return;
    if(phoneIndex>=0)
        return;

    if(helpIndex<0)
    {
        helpIndex = 0;
        // The caption shows the 50/50 fee as game.moneySetup divided by game.help.
        msg2 = "Trợ giúp 50/50: phí trợ giúp "+game.moneySetup/game.help+"G";
        msgX = screenWidth;
        repaint();
        return;
    }

    if(helpIndex>=0)
    {
        msg2 = "";
        helpIndex = -1;
        repaint();
        return;
    }
}

/**
 * Deletes the last typed character and subtracts its pixel width from chatSize. With no chat text,
 * it closes the lifeline list instead, unless the phone dialog is open.
 */
private void deleteChar()
{
    if(chat.length()>0)
    {
        String s = ""+chat.charAt(chat.length()-1);
        byte buff[] = new byte[s.length()];
        TextRenderer.toBytes(s, buff);
        chatSize-=TextRenderer.stringWidth(buff, 0, 1, (byte)0);
        chat = chat.substring(0,chat.length()-1);
        return;
    }

    if(phoneIndex>=0)
        return;

    if(helpIndex>=0)
    {
        helpIndex = -1;
        msg2 = "";
        repaint();
        return;
    }
}

/**
 * Confirm handler that resolves, in order: pending notice, chat send, hall-of-fame choice, poll
 * close, phone dialog, lifeline action, answer submit, and leaving the finished screen. Each
 * earlier case returns, so one press does one thing; onTick also calls it to auto-submit.
 */
private void confirm()
{
    showNumkey = false;
    if(game.notice.length()>0)
    {
        // Only this particular notice text tears the screen down and returns to login; any other
        // notice is simply dismissed.
        if(game.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại")==0)
        {
            timer.cancel();
            stopped = true;
            game.Login();
        }
        game.notice = "";
        repaint();
        return;
    }

    if(chat.length()>0)
    {
        // The typed text is sent, shown at once in the local bubble and cleared along with its
        // width.
        sendMessage("CHAT|"+chat);
        chatText[game.yourID] = chat;
        chatPause[game.yourID] = 0;
        repaint();
        chat = "";
        chatSize = 0;
        repaint();
        return;
    }

	if(state==continueState && best>=0)
	{
		// "HS|level" is sent only when "yes" (0) was chosen; either way the prompt closes.
		if(best==0)
			sendMessage("HS|"+stopLevel[game.yourID]);
		best = -1;
		repaint();
		return;
	}

    if(pollIndex>=0)
    {
        pollIndex = -1;
        msg2 = "";
        repaint();
        return;
    }
    if(phoneIndex>=0)
    {            
        // The first press on the phone dialog reveals the friend's answer; the second press closes
        // it.
        if(showMsg==false)
        {
             showMsg = true;
             repaint();
             return;
        }
        phoneIndex = -1;
        msg2 = "";
        repaint();
        return;
    }

    if(helpIndex>=0)
    {
            switch(helpIndex)
            {
				case 0: /*50/50*/
			    // Each paid lifeline needs the local player alive, the lifeline unused, the
			    // answering state, and at least game.moneySetup in the balance. Otherwise a notice
			    // is set and the list closes.
			    if(playerAlive[game.yourID]==1 && help5050)
			    {
				if(state==0)
				{
				    if(game.money<game.moneySetup)
				    {
					game.notice = "Bạn không đủ "+(game.moneySetup/game.help)+" để dùng trợ giúp";
					break;
				    }
				        // The lifeline is marked used before the server replies. helpKind tells
				        // the run loop which effect to apply when HELP comes back.
				        help5050 = false;//Disable the 50/50 help
				        sendMessage("HELP|");
				        sendMessage("CHAT|Sử dụng trợ giúp 50/50");
				        helpKind = 0;
				}
				}
					break;
				case 1:
					/*CALL PHONE */
			    if(playerAlive[game.yourID]==1 && help5050b)
			    {
				if(state==0)
				{
				    if(game.money<game.moneySetup)
				    {
					game.notice = "Bạn không đủ "+(game.moneySetup/game.help)+" để dùng trợ giúp";
					break;
				    }
				        help5050b = false;//Disable the phone help
				        sendMessage("HELP|");
				        sendMessage("CHAT|Gọi điện thoại cho người thân");
				        helpKind = 1;
				}
			    }
				break;
			    case 2:
				/*AUDIENCE */
			    if(playerAlive[game.yourID]==1 && help5050c)
			    {
				if(state==0)
				{
				    if(game.money<game.moneySetup)
				    {
					game.notice = "Bạn không đủ "+(game.moneySetup/game.help)+" để dùng trợ giúp";
					break;
				    }
				    	help5050c = false;//Disable the audience help
				    	sendMessage("HELP|");
				    	sendMessage("CHAT|Hỏi ý kiến khán giả");
				    	helpKind = 2;		    	
				}
			    }
			    break;
			    case 3:
				//Stop action
				if(playerAlive[game.yourID]==1)
				{
				    // Stopping reports the current question index as the stop level, then waits.
				    sendMessage("SG|"+game.yourID+"|"+game.curQuestion);
			            state = 2;
                                    repaint();
				}
			    break;
			    case 4: //Leave action
				    // Leaving sends RRO and waits, whether or not the player is still alive.
				    sendMessage("RRO|");
			            state = 2;
			    break;
			    default:
			    break;
		}
		// The list closes after any row, including a refused one.
		helpIndex = -1;
		msg2 = "";
        return;
    }

    // Submits the highlighted letter with the seat and question index. Switching to state 2 first
    // means a second confirm does not resend.
    if(state==0) //Your turn to answer
    {
        state = 2; //Answering...
        char symbol[] = {'A','B','C','D'};
        String answer = ""+symbol[curAnswer];
	    sendMessage("AS|"+game.yourID+"|"+answer+"|"+game.curQuestion);
    }

    // Leaving the finished screen stops the loop and the timer, sends CTMI and returns to the
    // room.
    if(state==continueState) //return to room
    {
		stopped = true;
		timer.cancel();
		sendMessage("CTMI|");
        	if(game.sound==0)
            		game.stopSound();
        	game.playRoom();
        	return;
    }
}

/**
 * Moves the highlight up in whichever list is open (phone friends, lifelines or answers), wrapping
 * with (i+n-1)%n, so 0 goes to the last item. Moving through lifelines also refreshes the caption
 * describing that item.
 */
private void moveUp()
{
    if(phoneIndex>=0)
    {
        optionSelected = (optionSelected+optionCount-1)%optionCount;
        repaint();
        return;
    }
    if(helpIndex>=0)
    {
        helpIndex = (helpIndex+helpCount-1)%helpCount;
        msg2 = "";
        switch(helpIndex)
        {
            case 0:
                msg2 = "Trợ giúp 50/50: phí trợ giúp "+game.moneySetup/game.help+"G";
                break;
            case 1:
                msg2 = "Gọi điện cho người thân: phí dịch vụ "+game.moneySetup/game.help+"G";
                break;
            case 2:
                msg2 = "Hỏi ý kiến khán giả: phí dịch vụ "+game.moneySetup/game.help+"G";
                break;
            case 3:
                msg2 = "Dừng cuộc chơi, số điểm của bạn sẽ được bảo toàn !";
                break;
            case 4:
                msg2 = "Thoát khỏi game trong khi đang chơi, bạn sẽ bị trừ 3 lần tiền cược !";
                break;
            default:
                break;
        }
        msgX = screenWidth;
        repaint();
        return;
    }
    
    // Adding 3 modulo 4 moves up one row, so A wraps to D.
    curAnswer = (curAnswer+3)%4;
    repaint();
}

/**
 * Mirrors moveUp, moving down with (i+1)%n so the last item wraps to 0.
 */
private void moveDown()
{
    if(phoneIndex>=0)
    {
        optionSelected = (optionSelected+1)%optionCount;
        repaint();
        return;
    }
    if(helpIndex>=0)
    {
        helpIndex = (helpIndex+1)%helpCount;
        msg2 = "";
        switch(helpIndex)
        {
            case 0:
                msg2 = "Trợ giúp 50/50: phí trợ giúp "+game.moneySetup/game.help+"G";
                break;
            case 1:
                msg2 = "Gọi điện cho người thân: phí dịch vụ "+game.moneySetup/game.help+"G";
                break;
            case 2:
                msg2 = "Hỏi ý kiến khán giả: phí dịch vụ "+game.moneySetup/game.help+"G";
                break;
            case 3:
                msg2 = "Dừng cuộc chơi, số điểm của bạn sẽ được bảo toàn !";
                break;
            case 4:
                msg2 = "Thoát khỏi game trong khi đang chơi, bạn sẽ bị trừ 3 lần tiền cược !";
                break;
            default:
                break;
        }
        msgX = screenWidth;
        repaint();
        return;
    }
    
    curAnswer = (curAnswer+1)%4;
    repaint();
}

/**
 * Both horizontal directions flip the hall-of-fame choice between yes (0) and no (1), and only
 * while that prompt is open.
 */
private void toggleLeft()
{
    if(state==continueState && best>=0)
    {
        best = 1-best;
    }
}

private void toggleRight()
{
    if(state==continueState && best>=0)
    {
        best = 1-best;
    }
}

/**
 * Slow tick driving the answer countdown. pause2 does not advance on the welcome, finished or
 * reveal screens. Once it reaches 50 in the answering state, open dialogs are closed and confirm
 * submits the highlighted answer.
 */
public final void onTick()
{
    if(pause2<50 && state!=1 && state!=continueState && state!=3 )
        pause2++;
    if(pause2>=50 && state==0) //Time is up: submit the selected answer
    {
        phoneIndex = -1;
        helpIndex = -1;
        msg2 ="";
        confirm();
    }
    repaint();
}

	/**
	 * Strict containment test: points on the left or top edge, or on the last pixel row or column,
	 * count as outside.
	 */
	private static boolean inBounds(int x,int y,int x2,int y2,int w,int h)
{
        if(x>x2 && x<x2+w-1 && y>y2 && y<y2+h-1)
                return true;
        return false;
}

	/**
	 * Touch dispatch, checked in order: lifeline rows (select and confirm), keypad keys, the
	 * keyboard icon, the help area under the banner, the bottom-right delete area, and the
	 * bottom-centre confirm area. Any other press starts a possible tap or swipe.
	 */
	protected final void pointerPressed(int x, int y) 
	{		
	    super.pointerPressed(x, y);
	    
            if(helpIndex>=0)
            {
                for(int i=0;i<helpCount;i++)
                    if(inBounds(x,y,0,20+i*15,110,15))
                    {
                        helpIndex = i;
                        confirm();
                        return;
                    }
            }
            if(showNumkey)
            {
                for(int i=0;i<3;i++)
                    for(int j=0;j<4;j++)
                    {
                        if(inBounds(x,y,screenWidth/2-120+j*60, screenHeight-numkeyTop-90+i*30,60,30))
                        {
                            // Keys 0..9 feed their digit character into keyPressed, where it goes
                            // through the text-entry path. Key 10 (OK) hides the keypad and key 11
                            // (DEL) deletes a character.
                            int order = (i<<2)+j;
                            switch(order)
                            {
                                case 0:keyPressed('1');break;
                                case 1:keyPressed('2');break;
                                case 2:keyPressed('3');break;
                                case 3:keyPressed('4');break;
                                case 4:keyPressed('5');break;
                                case 5:keyPressed('6');break;
                                case 6:keyPressed('7');break;
                                case 7:keyPressed('8');break;
                                case 8:keyPressed('9');break;
                                case 9:keyPressed('0');break;
                                case 10:
                                    showNumkey = false;break;
                                case 11:
                                    deleteChar();break;
                                default:break;
                            }
                            repaint();
                            return;
                        }
                    }
            }
            if(inBounds(x,y,screenWidth-5-keyboardImage.getWidth(), 20,keyboardImage.getWidth(),keyboardImage.getHeight()))
            {
                showNumkey = !showNumkey;
                repaint();
                return;
            }
            if(inBounds(x,y,0, topBanner3.getHeight(), 50, 20))
            {
                openHelpList();
                return;
            }
            if(inBounds(x,y,screenWidth-50, screenHeight-20, 50, 20))
            {
                deleteChar();
                return;
            }
            if(inBounds(x,y,screenWidth/2-25,screenHeight-20,50,20))
            {
                confirm();
                return;
            }

            pointerDrag = true;
            dragX1 = x;
            dragY1 = y;
        }

	/**
	 * Completes a press that started outside the buttons. A release within 10 pixels on both axes
	 * is a tap: on an answer button it selects and confirms that row. Otherwise the longer of the
	 * horizontal and vertical travel picks the direction.
	 */
	protected final void pointerReleased(int x, int y) 
	{
            super.pointerReleased(x, y);
            if(pointerDrag)
            {
                pointerDrag = false;
                if(Math.abs(dragX1-x)<10 && Math.abs(dragY1-y)<10) //A tap selects an answer
                    for(int i=0;i<4;i++)
                        if(inBounds(x,y,screenWidth/2-button1.getWidth()/2,screenHeight-43-100+i*25, button1.getWidth(),button1.getHeight()))
                        {
                            curAnswer = i;
                            confirm();
                            repaint();
                            return;
                        }
                    int max;
                    int side;
                    // Horizontal travel starts as the candidate: right is side 0, left is side 1.
                    if(x>dragX1)
                    {
                        max = x-dragX1;
                        side = 0;
                    }
                    else
                    {
                        max = dragX1-x;
                        side = 1;
                    }
                    if(y>dragY1)
                    {
                        if(y-dragY1>max)
                        {
                            max = dragY1;
                            side = 2;
                        }
                    }
                    else
                    {
                        // Vertical travel wins when it is longer. Upward is side 3, handled by
                        // moveUp.
                        if(dragY1-y>max)
                        {
                            max = dragY1-y;
                            side = 3;
                        }
                    }
                    // The sides map right to toggleRight, left to toggleLeft, down to moveDown and
                    // up to moveUp.
                    if(max>0)
                    {
                        switch(side)
                        {
                            case 0:toggleRight();break;
                            case 1:toggleLeft();break;
                            case 2:moveDown();break;
                            case 3:moveUp();break;
                            default:break;
                        }
                    }
                repaint();
                return;
            }
        }

	/**
	 * Key codes -7 and 8 (backspace) delete, -6 opens the lifeline list, -5 and 10 (newline)
	 * confirm, -4 and -3 flip the hall-of-fame choice, and -2 and -1 move down and up. All other
	 * codes go to the shared text box.
	 */
	protected final void keyPressed(int keyCode) 
	{
            switch(keyCode)
            {
                case -7:
                case 8:deleteChar();return;
                case -6:openHelpList();return;
                case -5:
                case 10:confirm();return;
                case -4:toggleRight();return;
                case -3:toggleLeft();return;
                case -2:moveDown();return;
                case -1:moveUp();return;
                default:
					Choibai.textBox.handleKey(keyCode);
					// '|' marks "nothing pending". A pending character is appended; otherwise a
					// new keyChar replaces the last typed character, and chatSize is adjusted by
					// each character's pixel width.
					if(Choibai.textBox.pendingChar!='|')
					{
						chat+= Choibai.textBox.keyChar;
						
						String s = ""+Choibai.textBox.keyChar;
						byte buff[] = new byte[s.length()];
						TextRenderer.toBytes(s,buff);
						chatSize+=TextRenderer.stringWidth(buff, 0, 1, (byte)0);
					}
					else
					if(Choibai.textBox.keyChar!='|')
					{
						//Replace the last typed character
						if(chat.length()>0)
						{
							String last = ""+chat.substring(chat.length()-1);
							byte lastBuff[] = new byte[last.length()];
							TextRenderer.toBytes(last, lastBuff);
							chatSize-=TextRenderer.stringWidth(lastBuff, 0, 1, (byte)0);
							chat = chat.substring(0,chat.length()-1);
						}
						chat+= Choibai.textBox.keyChar;
						
						String s = ""+Choibai.textBox.keyChar;
						byte buff[] = new byte[s.length()];
						TextRenderer.toBytes(s,buff);
						chatSize+=TextRenderer.stringWidth(buff, 0, 1, (byte)0);
					}
					// Resets the pending marker so the next key press starts fresh.
					Choibai.textBox.pendingChar='|';
					repaint();
					return;
            }
	}

}
