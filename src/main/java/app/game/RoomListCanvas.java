/*
 * Full-screen room picker that draws a scrollable list of rooms in two groups, each under a header
 * row, with an icon for how full each room is. The list is indexed in row space, where row 0 is
 * the first header and rows 1 to 6 are rooms 0 to 5. Row 7 is the second header, and row r from 8
 * on is room r-2, giving roomCount+2 rows. Key presses and pointer taps or drags move selectedRoom
 * and scrollTop, or send a request through game.writerThread and switch state to a loading state.
 * The run loop polls game.checkdata.strCMD every 50 ms, reacts to replies by switching screens or
 * showing a notice, and ends when stopped is set.
 */
package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import javax.microedition.lcdui.Canvas;

// -----------------------------------------------------------------------------
public final class RoomListCanvas extends lib.Canvas implements Runnable
{
    /**
     * Ends the run loop once set; it is set whenever control passes to another screen.
     */
    private boolean stopped;
    /**
     * Cleared and set again around each request send in keyPressed; both request branches require
     * it to be true.
     */
    private boolean busy;
	/**
	 * Counts 50 ms run-loop ticks; it picks the loading animation frame and triggers the periodic
	 * "C" message every 100 ticks.
	 */
	private int loadingTimer;
	private int state;
	private Choibai game;
    private int width;
    private int height;
    
    /**
     * Values of state: HOVER accepts keys; GETINFOG and GETDAT show the loading box, and
     * keyPressed ignores every key while they are set.
     */
    private static final int HOVER = 0;
    private static final int GETDAT = 2;
    private static final int GETINFOG = 1;
    
	/**
	 * selectedRoom is a room index from 0 to roomCount-1, scrollTop is the first visible row in
	 * row space (header rows included), and visibleRows is how many rows are drawn.
	 */
	private int selectedRoom, roomCount,scrollTop,visibleRows;
	/**
	 * A copy of the per-room player counts, indexed by room, so later changes in game.checkdata do
	 * not affect this screen.
	 */
	private int[] roomPlayers;
    /**
     * Where a press that hit neither soft-key area began; pointerReleased compares against it to
     * tell a tap from a drag.
     */
    private int pressX,pressY;
    private boolean pressed;
    //images
    private Image loadingScreen;
    private Image bg;
    private Image background2,img1,img2,img3,img4,img5;
    
    private Image roomNormalImage,roomVipImage;
    // -----------------------------------------------------------------------------
    public RoomListCanvas(Choibai midlet)
    {
        Runtime.getRuntime().gc();
        game = midlet;

        // Clears queued data and any pending command so run does not act on a reply left over from
        // the previous screen.
        game._queue.removeAllElements();
        game.checkdata.strCMD = "";
        this.setFullScreenMode(true);
        game.notice = "";
        roomPlayers = new int[game.checkdata.roomCount];
		System.arraycopy(game.checkdata.roomPlayers, 0, this.roomPlayers, 0, game.checkdata.roomCount);
        selectedRoom = 0;
        roomCount = game.checkdata.roomCount;
        // Rows are 25 px high, with 55 px reserved for the title and soft keys; a 320 px screen
        // gives (320-55)/25 = 10 rows, clamped to roomCount below.
        visibleRows = (this.getHeight()-55)/25;
        if(visibleRows>roomCount)
        	visibleRows = roomCount;
        state = HOVER;
        
        try
        {
            // All images load in one try, so a failure leaves that image and every later one null.
            bg = Image.createImage(this.getClass().getResourceAsStream("/bg.png"));
            
            roomNormalImage = Image.createImage(this.getClass().getResourceAsStream("/cua1.png"));
            roomVipImage = Image.createImage(this.getClass().getResourceAsStream("/cua2.png"));

            loadingScreen = Image.createImage(this.getClass().getResourceAsStream("/loading.png"));
            
            img1 = Image.createImage(this.getClass().getResourceAsStream("/border3.png"));
            img2 = Image.createImage(this.getClass().getResourceAsStream("/border4.png"));
            img3 = Image.createImage(this.getClass().getResourceAsStream("/line1.png"));
            img4 = Image.createImage(this.getClass().getResourceAsStream("/line2.png"));
            img5 = Image.createImage(this.getClass().getResourceAsStream("/status.png"));
			
			background2 = Image.createImage(this.getClass().getResourceAsStream("/chonphong.png"));
        }
        catch(IOException ioex)
        {
            ioex.printStackTrace();
        }
       
        stopped = false;
        width = this.getWidth();
        height = this.getHeight();
        
        loadingTimer = 0;
        busy = true;
        scrollTop = 0;
        pressed = false;
    }
    
    //---------------------------------------------------------------------------------
    private void drawBorder(Graphics g)
    {
    	// Tiles img1 along the top and bottom edges from x = 10 while a whole tile still fits;
    	// transform 1 (TRANS_MIRROR_ROT180) flips it for the bottom edge.
    	for(int i=10; i+img1.getWidth()<this.getWidth()-10; i+=img1.getWidth())
    	{
    		g.drawImage(img1, i, 10, Graphics.TOP|Graphics.LEFT);
    		g.drawRegion(img1, 0, 0, img1.getWidth(), img1.getHeight(), 1,i, this.getHeight()-20, Graphics.BOTTOM|Graphics.LEFT);
    	}
    	g.drawImage(img1, this.getWidth()- 10, 10, Graphics.RIGHT|Graphics.TOP);
    	g.drawImage(img1, this.getWidth()- 10, this.getHeight()-20, Graphics.RIGHT|Graphics.BOTTOM);
    	// The left and right edges use the same tile, rotated so it runs vertically.
    	for(int i=10; i+img1.getWidth()<this.getHeight()-20; i+=img1.getWidth())
    	{
    		g.drawRegion(img1, 0, 0, img1.getWidth(), img1.getHeight(), Sprite.TRANS_MIRROR_ROT270,10, i, Graphics.LEFT|Graphics.TOP);
    		g.drawRegion(img1, 0, 0, img1.getWidth(), img1.getHeight(), Sprite.TRANS_ROT90,this.getWidth()- 10,i, Graphics.RIGHT|Graphics.TOP);
    	}
    	g.drawRegion(img1, 0, 0, img1.getWidth(), img1.getHeight(), Sprite.TRANS_MIRROR_ROT270,10, this.getHeight()-20, Graphics.LEFT|Graphics.BOTTOM);
    	g.drawRegion(img1, 0, 0, img1.getWidth(), img1.getHeight(), Sprite.TRANS_MIRROR_ROT270,this.getWidth()- 10, this.getHeight()-20, Graphics.RIGHT|Graphics.BOTTOM);
    	
    	// img2 is the corner piece, mirrored or rotated into each of the four corners.
    	g.drawRegion(img2, 0, 0, img2.getWidth(), img2.getHeight(), 0,10, 10, Graphics.LEFT|Graphics.TOP);
    	g.drawRegion(img2, 0, 0, img2.getWidth(), img2.getHeight(), Sprite.TRANS_MIRROR,this.getWidth()-10, 10, Graphics.RIGHT|Graphics.TOP);
    	g.drawRegion(img2, 0, 0, img2.getWidth(), img2.getHeight(), Sprite.TRANS_MIRROR_ROT180,10, this.getHeight()-20, Graphics.BOTTOM|Graphics.LEFT);
    	g.drawRegion(img2, 0, 0, img2.getWidth(), img2.getHeight(), Sprite.TRANS_ROT180,this.getWidth()-10, this.getHeight()-20, Graphics.RIGHT|Graphics.BOTTOM);
    }
    // -----------------------------------------------------------------------------
    protected final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        for(int i=0; i<this.getWidth(); i+=bg.getWidth())
        	for(int j=0; j<this.getHeight(); j+=bg.getHeight())
        		g.drawImage(bg, i, j, Graphics.TOP|Graphics.LEFT);
        g.setColor(0x390000);
        // Zero arc sizes make this a plain rectangle, inset 10 px and stopping 20 px above the
        // bottom, leaving room for the soft-key labels.
        g.fillRoundRect(10, 10, this.getWidth()-20, this.getHeight()-30,0,0);
        g.drawImage(img3, width/2-img3.getWidth()/2, 22, Graphics.TOP|Graphics.LEFT);
		g.drawImage(background2, this.getWidth()/2-background2.getWidth()/2,22, Graphics.TOP|Graphics.LEFT);
		
		
		// A 20-byte buffer shared by the header and room labels, which stay shorter than that.
		byte[] a = new byte[20];
        // The bound roomCount+2 includes both header rows; with 10 rooms the rows run from 0 to
        // 11.
        for(int i=scrollTop;i<scrollTop+visibleRows&&i<roomCount+2;i++)
        {
        	// Row 0 is the header of the first group, covering rooms 0 to 5, and cannot be
        	// selected.
        	if(i==0)
        	{
        		g.drawImage(img4, width/2-img3.getWidth()/2, 40+(i-scrollTop)*25+10, Graphics.TOP|Graphics.LEFT);
        		String str = "Phòng bình thường";  
        		FontRender.TRANStoAnsi(str, a);
        		FontRender.DrawBytes(g, a, 0, str.length(), (byte) 0, 2, 25, 25+(i-scrollTop)*25+10);
        	}
        	else
        		
        	if(i==7)
        	{
	    		// Row 7 is the header of the second group, which starts at room 6.
	    		g.drawImage(img4, width/2-img3.getWidth()/2, 40+(i-scrollTop)*25+10, Graphics.TOP|Graphics.LEFT);
	    		String str = "Phòng VIP";  
        		FontRender.TRANStoAnsi(str, a);
        	    FontRender.DrawBytes(g, a, 0, str.length(), (byte) 0, 2, 25, 25+(i-scrollTop)*25+10);
        	}
        	else
        	{
        		// Row i maps to room i-1 before the second header and to room i-2 after it, so row
        		// 9 is highlighted when room 7 is selected.
        		if((i>0&&i<7&&selectedRoom==i-1)||(i>7&&selectedRoom==i-2))
        			FontRender.DrawRectangle(g, FontRender.argb(255, 255, 255, 255), FontRender.argb(255, 116, 13, 13), 21, 20+(i-scrollTop)*25+10, width-22-10, 22, 0, 0);
	    		if(i<7)
	    		{
	    			g.drawImage(roomNormalImage, 25, 20+(i-scrollTop)*25+2+10,Graphics.TOP|Graphics.LEFT);
	    			
	    		}
	    		else
	    		{
	    			g.drawImage(roomVipImage, 25, 20+(i-scrollTop)*25+2+10,Graphics.TOP|Graphics.LEFT);
	    		}
	    		
	    		// The number shown is the room index plus one: row 3 shows 3 (room 2), and row 8
	    		// shows 7 (room 6).
	    		String str = "";
	    		if(i<7)
	    			str = "Phòng "+i;
	    		else
	    			str = "Phòng "+(i-1);

        	    FontRender.TRANStoAnsi(str, a);
        	    FontRender.DrawBytes(g, a, 0, str.length(), (byte) 0, 3, 25+20, 25+(i-scrollTop)*25+10);
        	    
        	    // The icon is one of three 8x8 cells in img5, picked by player count. Second-group
        	    // rooms switch at 50 and 100 players, first-group rooms at 20 and 30; for example,
        	    // room 2 with 25 players uses the middle cell at x = 8.
        	    if(i > 7)
        	    {
		       		if(roomPlayers[i-2] <=50)
		       		{
		    			g.drawRegion(img5 , 0, 0, 8, 8, 0, this.getWidth()-22-15, 25+(i-scrollTop)*25+10, Graphics.TOP|Graphics.LEFT);
		       		}else
		       		if(roomPlayers[i-2] <=100)
		       		{
		    			g.drawRegion(img5 , 8, 0, 8, 8, 0, this.getWidth()-22-15, 25+(i-scrollTop)*25+10, Graphics.TOP|Graphics.LEFT);
		       		}else
		       		{
		    			g.drawRegion(img5 , 16, 0, 8, 8, 0, this.getWidth()-22-15, 25+(i-scrollTop)*25+10, Graphics.TOP|Graphics.LEFT);
		       		}
        	    }else
        	    {
        	    	if(roomPlayers[i-1] <= 20)
		       		{
		    			g.drawRegion(img5 , 0, 0, 8, 8, 0, this.getWidth()-22-15, 25+(i-scrollTop)*25+10, Graphics.TOP|Graphics.LEFT);
		       		}else
		       		if(roomPlayers[i-1] <=30)
		       		{
		    			g.drawRegion(img5 , 8, 0, 8, 8, 0, this.getWidth()-22-15, 25+(i-scrollTop)*25+10, Graphics.TOP|Graphics.LEFT);
		       		}else
		       		{
		    			g.drawRegion(img5 , 16, 0, 8, 8, 0, this.getWidth()-22-15, 25+(i-scrollTop)*25+10, Graphics.TOP|Graphics.LEFT);
		       		}
        	    }
        	}
        }
		drawBorder(g);
		
		// The soft-key labels are drawn after the border so the border does not cover them.
		String str = "Đóng";  
        byte[] strr = new byte[20];
        FontRender.TRANStoAnsi(str, strr);
		FontRender.DrawBytes(g, strr, 0, str.length(), (byte) 0, 9, width-30,height-20);
		String str1 = "Chọn";
		FontRender.TRANStoAnsi(str1, strr);
		FontRender.DrawBytes2(g, strr, 0, str1.length(), (byte) 0, 9, width/2,height-20);
		//dialog
        if(game.notice.length()>0)
        {
        	// This notice forces HOVER so that keyPressed accepts the OK press, which then calls
        	// game.Login.
        	if(game.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại")==0)
        	{
        		state = HOVER;
        	}
            g.setColor(0x790701);
            g.fillRoundRect(5, height - 40 - 2, width-10, 40, 10, 10);
            g.setColor(0xF4B65D);
            g.drawRoundRect(5, height - 40 - 2, width-10, 40, 10, 10);
            str = game.notice;
            // The earlier 20-byte buffer may be too short for a notice, so a buffer of the
            // notice's length is made.
            a = new byte[game.notice.length()];
            FontRender.TRANStoAnsi(str, a);
            FontRender.DrawBytes2(g, a, 0, str.length(), (byte) 0, 2, width/2, height - 35-2);

            g.setColor(0xffffff);
			g.fillRect(8, height-18, width-15, 13);
			
			str = "OK";
			a = new byte[str.length()];
            FontRender.TRANStoAnsi(str, a);
			
			FontRender.DrawBytes2(g, a, 0, str.length(), (byte) 0, 10, width/2,height-19-2);
        }
        
        // Shown while a request is pending. The sprite sheet holds seven frames side by side, so
        // tick 23 draws frame 23 % 7 = 2, starting at x = 2*width/7.
        if(state == GETDAT||state == GETINFOG)
        {
	        g.setColor(0x790701);
	        g.fillRoundRect(width/2-80, height-50, 160, 45, 10, 10);
	        g.setColor(0xFDCE40);
	        g.drawRoundRect(width/2-80, height-50, 160, 45, 10, 10);
	        str = game.textLoading;
	        a = new byte[str.length()];
	        FontRender.TRANStoAnsi(str, a);
	        FontRender.DrawBytes2(g, a, 0, a.length, (byte) 0, 2, width/2, height-25);
	        g.drawRegion(loadingScreen,
	                     loadingTimer%7*loadingScreen.getWidth()/7,0,
	                     loadingScreen.getWidth()/7, loadingScreen.getHeight(),
	                     0, this.getWidth()/2-8, this.getHeight()-40, 
	                     Graphics.TOP|Graphics.LEFT);
        }
        // Shows game.sumKB in the top-right corner.
        String stringdungluong = ""+game.sumKB+" KB";
        byte[] b = new byte[stringdungluong.length()];
        FontRender.TRANStoAnsi(stringdungluong, b);
        FontRender.DrawBytes(g, b, 0, stringdungluong.length(), (byte) 0, 9, width-30,5);
    }
    // -----------------------------------------------------------------------------
    private void sendMessage(String content)
    {
        game.writerThread.send(content);
    }
    
    /**
     * The bounds are strict at both ends: with x = 0 and width = 50, only eventX from 1 to 48
     * counts as a hit.
     */
    private static boolean hitTest(int eventX, int eventY, int x, int y, int width, int height)
    {
    	if(eventX > x && eventX < x + width -1 && eventY > y && eventY < y + height -1)
    		return true;
    	return false;
    }
    
    protected final void pointerPressed(int x, int y)
    {
        super.pointerPressed(x, y);
       
        // The bottom-right 50x20 area acts as key -7 and the bottom-centre area as key -5,
        // matching the two labels drawn in paint.
        if(hitTest(x,y,width - 50,height - 20,50,20))//dong
        {
        	keyPressed(-7);
        	return;
        }
        else if(hitTest(x,y,width/2 - 25,height - 20,50,20))//chon
        {
        	keyPressed(-5);
        	return;
        }
    	// Any other press is only recorded, and is sorted into a tap or a drag on release.
    	pressed = true;
    	pressX = x;
    	pressY = y;
    }
    
   
    
    protected final void pointerReleased(int x, int y)
    {
       super.pointerReleased(x, y);
       if(pressed)
       {
    	   pressed = false;
    	   // A move under 10 px on both axes counts as a tap. Row tests start at max(1, scrollTop)
    	   // to skip header row 0, and skip row 7 as well.
    	   if(Math.abs(pressX - x) < 10 && Math.abs(pressY - y) < 10)
    	   {
    		   for(int i = Math.max(1, scrollTop) ;i < scrollTop+visibleRows && i < roomCount+2;i++)
    		   {
    			   if(i != 7 && hitTest(x,y,21,20+(i-scrollTop)*25+10,width - 32,22))
					{
    				   if(i < 7)
    					   selectedRoom = i-1;
    				   else
    					   selectedRoom = i-2 ;
    					// A tap on a room selects it and then acts like key -5, so the room
    					// request is sent at once.
    					keyPressed(-5);
					
    					repaint();
 					   return;
					}
    		   }
    	   }
    	   // A drag moves the selection by a single step: dragging down acts as key -2 (next room)
    	   // and dragging up as key -3 (previous room).
    	   if(y > pressY)
    	   {
    		   keyPressed(-2);
    	   }
    	   else if(pressY > y)
		   {
			   keyPressed(-3);
		   }
    	   
    	   repaint();
       }
    }
    
    // -----------------------------------------------------------------------------
    protected final void keyPressed(int keyCode)
    {
        // Every key is ignored while a request is waiting for its reply.
        if(state == GETDAT|| state == GETINFOG) return;
        switch(keyCode)
        {                
            case -5:
            case 10:
            	// With a notice on screen, select only dismisses it; the connection-error notice
            	// also calls game.Login and stops the run loop.
            	if(game.notice.length()> 0)
            	{
            		if(game.notice.compareTo("Lỗi kết nối, hãy đăng nhập lại")==0)
            		{
            			game.Login();
            			this.stopped = true;
            		}
            		game.notice = "";
            		repaint();
            		return;
            	}
            	
            	// Sends "SE|" with the room index and stores it in game.server; run then waits for
            	// an "SE" reply.
            	if(state == HOVER&& busy)
                {
                    busy = false;
                    state = GETINFOG;
                    sendMessage("SE|"+(selectedRoom));
                    game.textLoading = "Lấy thông tin bàn chơi..";
                    game.server = (selectedRoom);
                    busy = true;
                    return;
                }
                break;
                
            case -7:
            case 8:
            	// Sends "RGA|" and waits; run calls game.logListGame when the "RGA" reply arrives.
            	if(state == HOVER&& busy)
                {
                    busy = false;
                    sendMessage("RGA|");
                    game.textLoading = "Xin chờ..";
                    state = GETDAT;
                    busy = true;
                    return;
                }
            	
            	break;
            case -3:
            case -1:
            	
                // Adding roomCount before the modulo keeps the value from going negative, so room
                // 0 wraps to the last room. The list then scrolls to its end: with 12 rooms and 10
                // visible rows, scrollTop = 12+2-10 = 4.
                selectedRoom = (selectedRoom+roomCount-1)%roomCount;
                if(selectedRoom < scrollTop)
                	scrollTop = selectedRoom;
                else if(selectedRoom == roomCount-1)
                	scrollTop = roomCount+2-visibleRows;
                	
                repaint();
                break;
            case -4:
            case -2:
                // Room r up to 5 sits on row r+1 and is visible while r < scrollTop+visibleRows-1;
                // a later room sits on row r+2, hence the -2 below. Reaching room 6 scrolls by 2
                // so that the header row comes into view as well.
                selectedRoom = (selectedRoom+1)%roomCount;
                if(selectedRoom > 5)
                {
                	// the VIP header row takes an extra line
                	if(selectedRoom>= scrollTop+visibleRows-2)
                	{
	                	
	                	if(selectedRoom == 6)
	                	{
	                		scrollTop = scrollTop+2;
	                	}
	                	else
	                	{
	                		scrollTop++;
	                	}
                	}
                }
                else
                if(selectedRoom >= scrollTop+visibleRows-1)
                {
                	scrollTop++;
                }
                // Wrapping from the last room back to room 0 returns the list to its top.
                if(selectedRoom == 0)
                {
                	scrollTop = 0;
                }
                repaint();
                break;
            default:
                break;
        }
    }
    
    // -----------------------------------------------------------------------------
    public final void run()
    {
        // Each pass sleeps 50 ms, then acts on game.checkdata.strCMD only while checkdata.func is
        // set.
        while(stopped == false)
        {
            try
            {
                Thread.sleep(50);
            
				if(game.checkdata!=null)
				if(game.checkdata.func)
                {                                        
                    // "RMF" and "ZO" are only cleared; no change follows on this screen.
                    if(game.checkdata.strCMD.compareTo("RMF") == 0)
                    {
                        game.checkdata.strCMD= "";
                    }
                    else
                    if(game.checkdata.strCMD.compareTo("ZO") == 0)
                    {
                        game.checkdata.strCMD= "";
                    }
                    else
					if(game.checkdata.strCMD.compareTo("RGA") == 0)
					{
						game.checkdata.strCMD= "";
				        game.logListGame();
				        stopped = true;
					}
                    else
					if(game.checkdata.strCMD.compareTo("SE") == 0)
					{
						// Moves on through game.loginRoom and stops this loop.
						game.loginRoom();
						Runtime.getRuntime().gc();
						stopped = true;
					}
					else
					if(game.checkdata.strCMD.compareTo("GA") == 0)//loi
					{
					    game.checkdata.strCMD= "";
						// The room-full reply shows a notice and returns to HOVER so keys work
						// again.
						game.notice="Phòng chơi đã đầy";
						state = HOVER;
						repaint();
					}
					else
					if(game.checkdata.strCMD.compareTo("KILL") == 0)//loi
					{
					    game.checkdata.strCMD= "";
						// Shows the notice, stops this loop and hands over to game.Login.
						game.notice="Tài khoản được đăng nhập từ máy khác";
                        stopped = true;
						game.Login();
					}
                    else
					{
						// Any other command is discarded so it cannot block the next one.
						game.checkdata.strCMD = "";
                    }
                }             
            }
            catch(InterruptedException ie){ie.printStackTrace();}
            
            // Repaints on each tick while loading so the animation frame advances.
            if(state == GETDAT||state == GETINFOG) 
                repaint();
            
            loadingTimer ++;
            // Every 100 ticks (at least 5 s) it sends "C", runs the garbage collector and resets
            // the counter, which also keeps the frame index small.
            if(loadingTimer % 100 == 0)
            {
                sendMessage("C");
                Runtime.getRuntime().gc();
                
                loadingTimer = 0;
                repaint();
            }
        }
        
    }
}
