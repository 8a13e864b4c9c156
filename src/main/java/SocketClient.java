/*
 * Opens a socket to the game server and runs a reader thread that turns the incoming byte stream
 * into images and text messages for the game. The constructor connects using the host and port
 * held by the Choibai object, then starts the thread; run reads a byte at a time plus whatever
 * else is available and feeds each byte through a small state machine of flags. A -64, -128 pair
 * switches image capture on or off, and a finished image is both saved to a record store and
 * decoded into one of the game's image arrays. Text between '}' and '&' is decoded as UTF-8 and
 * appended to the game's queue, while disconnect or a timeout sets the stop flag that ends the
 * loop.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Image;

import javax.microedition.io.Connector;

public final class SocketClient
    implements Runnable {
    
	/**
	 * On any connection failure the notice is set, disconnect is called and the constructor
	 * returns before a reader thread exists.
	 */
	public SocketClient(Choibai mid,String username,String password)
    {
    	game=mid;
		new StringBuffer();
		try {
					socket=(SocketConnection)Connector.open("socket://"+game.hostName+":"+game.portName);
					// Asks for a 16 KB receive buffer, i.e. 16384 bytes.
					socket.setSocketOption(SocketConnection.RCVBUF, 16*1024);
					in = new DataInputStream(socket.openInputStream());
		}
		catch (IOException _ex) {
				game.notice="Không có kết nối tới máy chủ";
				disconnect();
				return;
		}
		catch (NullPointerException _ex) {
			game.notice="Không có kết nối tới máy chủ";
				disconnect();
				return;
		}
		th = new Thread(this);
		th.start();
		reset();
		countdebug=0;
    }
    
    /**
     * Sets up a 5000-byte raw buffer, ten blank player names with id -1 and four zero totals, and
     * clears the stop and timeout counters.
     */
    private void reset() {
		rawx=0;
		rawbuff=new byte[5000]; 
		
		listPlayer = new String[10];
		listIDPlayer = new int[10];
		for(int i=0;i<10;i++)
		{
			listPlayer[i]="";
			listIDPlayer[i]=-1;
		}
		
		sumPlayer=new int[4];
		for(int i=0;i<4;i++)
		{
			sumPlayer[i]=0;
		}

		stop = false;
		lostConnection = 0;
		timeNoResponse =0;
    }

	/**
	 * Setting stop makes run leave its loop at the next check; only the input stream is closed
	 * here.
	 */
	public final void disconnect() {
		stop = true;
		th = null;
		try {
			if (in != null)
				in.close();
		}
		catch (IOException _ex) {}
	}

    public final void run() {
		int i;
		
		while (!stop) {
			try
			{
				Thread.sleep(10L);
			}
			catch (InterruptedException interruptedexception) {
			    interruptedexception.printStackTrace();
			}
			// Counts loop passes without a received byte; each pass sleeps at least 10 ms, so 1500
			// passes is at least 15 seconds of silence.
			timeNoResponse++;
		    if (timeNoResponse >= 1500) {
				game.notice="Lỗi kết nối, hãy đăng nhập lại";
				stop = true;
				th = null;
				try {
				    in.close();
				}
				catch (IOException ioexception1) {
				    ioexception1.printStackTrace();
				}
				game.writerThread.close();
			}
			try
			{
				// the first byte of each chunk is read blocking, the rest via available()
				nhan1Byte = in.readByte();
				lostConnection = 0;
				timeNoResponse = 0;
			}
			catch (IOException ioexception)
			{
				// Read failures are counted in a row; the 51st consecutive failure closes input
				// and the writer thread and ends run, while fewer simply retry.
				lostConnection++;
				if (lostConnection > 50) {
					game.notice="Lỗi kết nối, hãy đăng nhập lại";
					stop = true;
					th = null;
					try {
					    in.close();
					}
					catch (IOException ioexception1) {
					    ioexception1.printStackTrace();
					}
					game.writerThread.close();
					lostConnection = 0;
					return;
				}
				continue;
			}
		    try {
				int thu;
				// The blocking byte plus the thu available bytes form one chunk of thu+1 bytes.
				if ((thu = in.available()) > 0) {
				    game.sumByte+=thu;
				    // Carries traffic into kilobytes, e.g. sumByte 1500 adds 1 to sumKB and leaves
				    // 476.
				    if(game.sumByte>=1024)
				    {
				    	game.sumKB+=game.sumByte/1024;
				    	game.sumByte=game.sumByte%1024;
				    }
					
					byte[] buffer=new byte[thu];
					in.read(buffer, 0, thu);
				    
					byte[] buffnew=new byte[thu+1];
					
			    		buffnew[0]=nhan1Byte;
				    	
				    	for(i=1;i<buffnew.length;i++)
				    	{
				    		buffnew[i]=buffer[i-1];
				    	}
				    	
				    for(i=0;i<buffnew.length;i++)
				    {
				    	// While capturing an image, the first three bytes are taken as header and
				    	// every later byte goes into imageBuffer.
				    	if(isGetImage==true)
				    	{
				    		// an image starts with three header bytes: sex, part and index
				    		if(flagSex==false)
				    		{
				    			flagSex=true;
				    			imageSex=buffnew[i];
					    		continue;
				    		}
				    		
				    			if(flagPic==false)
				    			{
				    				imagePart=buffnew[i];
				    			flagPic=true;
					    		continue;
					    		}
						    	
						    	if(flagPart==false)
				    			{
				    				flagPart=true;
				    				indexPart=buffnew[i];
					    			continue;
				    			}
				    				
				    			// Image bytes past 10000 are dropped, but sIDebug stops counting
				    			// there too.
				    			if(sIDebug<imageBuffer.length)
				    			{
				    				imageBuffer[sIDebug]=buffnew[i];
			    	    
			    				sIDebug++;
				    			}
			    		}
			    		// Every byte, markers included, is also kept in rawbuff until rawx is
			    		// reset; bytes past 5000 are dropped.
			    		if(rawx<rawbuff.length)
			    		{
			    			rawbuff[rawx]=buffnew[i];
			    			rawx++;
			    		}
			    		// the pair -64, -128 opens an image outside of one and closes it inside
			    		if(buffnew[i]==-128)
			    		{
			    			// A -128 opens an image only when the byte just before it was -64.
			    			if(isGetImage==false)
			    			{
			    				if(tmp1==true)
			    				{
			    					isGetImage=true;
			    					sIDebug=0;
			    				}
			    			}
			    			else if(tmp2==true)
			    			{
			    					byte world=imageSex;
			    					byte house=imagePart;
			    					byte room=indexPart;
			    					// The closing -64 and -128 were stored in imageBuffer too, so
			    					// two are subtracted: 100 data bytes give sIDebug 102 and
			    					// lengthIMA 100.
			    					int lengthIMA=sIDebug-2;
			    					// The record store is created once, on the first completed
			    					// image.
			    					if(rcInitialized==false)
			    					{
			    						game.imageStore = new RecordManager("Image");
										rcInitialized=true;
			    					}
			    					// Each record is the three header bytes followed by the image
			    					// data.
			    					byte[] save=new byte[lengthIMA+3];
		    						save[0]=world;
		    						save[1]=house;
		    						save[2]=room;
		    						System.arraycopy(imageBuffer,0,save,3,lengthIMA);
		    						game.imageStore.saveBytes(save);
			    					// 0x30 is the character '0': sex '0' fills the girl arrays,
			    					// anything else the boy arrays, and part '0' picks hair,
			    					// otherwise clothes, with room as the index. The counters grow
			    					// even when decoding fails.
			    					if(world==0x30)
									{
										if(house==0x30)
				        				{
				        					try
											{
				        						game.girlhairImage[room]=Image.createImage(imageBuffer,0,lengthIMA);
											}
				        					catch(Exception e)
				        					{
				        						game.notice="Girl hair: "+room;
				        					}
				        					game.sumgirlhair++;
				        				}
				        				else
				        				{
				        					try
											{
				        						game.girlclothesImage[room]=Image.createImage(imageBuffer,0,lengthIMA);											
											}
				        					catch(Exception e)
				        					{
				        						game.notice="Girl clothes: "+room;
				        					}
				        					game.sumgirlclothes++;
				        				}
				        			}
				        			else 
											//BOY IMAGE
				        			{
					        			if(house==0x30)
				        				{
				        					try
											{
				        						game.boyhairImage[room]=Image.createImage(imageBuffer,0,lengthIMA);
											}
				        					catch(Exception e)
				        					{
				        						game.notice="Boy hair: "+room;
				        					}
				        					game.sumboyhair++;
				        				}
				        				else
				        				{
				        					try
											{
				        						game.boyclothesImage[room]=Image.createImage(imageBuffer,0,lengthIMA);											
											}
				        					catch(Exception e)
				        					{
				        						game.notice="Boy clothes: "+room;
				        					}
				        					game.sumboyclothes++;
				        				}
				        				
									}
					        		
			    				// Clears every image flag and restarts rawbuff so the next image
			    				// or message starts clean.
			    				isGetImage=false;
			    				tmp1=false;
			    				tmp2=false;
			    				flagSex=false;
							flagPic=false;
							flagPart=false;
							rawx=0;
			    			}
			    		}
			    		else
			    		{
			    			// tmp1 only survives when -128 directly follows the -64.
			    			if(isGetImage==false&&tmp1==true)
			    			{
			    				tmp1=false;
							}
						// Any byte other than -128 cancels a pending -64 inside an image, so the
						// closing pair must be adjacent.
						if(isGetImage==true)
						{
							tmp2=false;
						}
						if(buffnew[i]==-64)
				    		{
				    			if(isGetImage==false)
				    				tmp1=true;
				    			else
				    				tmp2=true;
				    			
				    		}
				    		// a text message lies between '}' and '&'
				    		else if(buffnew[i]==125)
				    		{
				    			if(isGetImage==false)
				    			{
				    				// '}' arms text capture only outside an image.
				    				tmp3=true;
				    			}
				    			
				    		}
				    		else if(buffnew[i]==38)
				    		{
				    			if(isGetImage==false&&tmp3==true)
				    			{
				    				// Takes rawbuff bytes 1 to rawx-2, dropping the first byte and
				    				// the closing '&': for "}AB&" rawx is 4 and the text is "AB".
				    				ByteArrayInputStream z2d=new ByteArrayInputStream(rawbuff,1,rawx-1);
				    				
				    				byte[] fg2=new byte[rawx-2];
				    			
				    				z2d.read(fg2);
				    				usertmp=new String(fg2,"UTF-8");
				    				
				    				String string8d=usertmp;
				    			if(string8d!=null)
				    			{
				    				// A message that is exactly "C" is not queued.
				    				if(string8d.compareTo("C")!=0)
				    				{
				    					game._queue.addElement(string8d);
				    					usertmp=null;
				    				}
				    			}
				    				rawx=0;
				    				
				    				tmp3=false;
				    			}
				    		}
			    		}
			    		
 			    }
				}
			}
		    catch (IOException ioexception2) {
				// A failure while reading the available bytes ends the session via disconnect.
				game.notice="Lỗi kết nối, hãy đăng nhập lại";
				disconnect();
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
			countdebug++;
			// Requests garbage collection once every 500 loop passes.
			if(countdebug==500)
			{
				countdebug=0;
				Runtime.getRuntime().gc();
			}
		}
    }

    private Choibai game;
    public SocketConnection socket;
    private Thread th;
    private int timeNoResponse;
    private DataInputStream in;
    private boolean isGetImage = false;
    private int lostConnection;
    /**
     * Holds the byte read by the blocking call; it becomes the first byte of the chunk.
     */
    private byte nhan1Byte = 0;
    private String usertmp;
    private boolean stop;
    private int rawx;
    private byte rawbuff[];
    private int sIDebug = 0;
    private byte imageBuffer[] = new byte[10000];
    private boolean flagSex = false;
    private boolean flagPic = false;
    private boolean flagPart = false;
    /**
     * Header defaults are 48, the character '0'.
     */
    private byte imageSex = 48, imagePart = 48, indexPart = 48;
    private String listPlayer[];
    private int sumPlayer[];
    private int listIDPlayer[];
    /**
     * tmp1 and tmp2 mark a pending -64 outside and inside an image; tmp3 marks that '}' was seen.
     */
    private boolean tmp1 = false, tmp2 = false, tmp3 = false;
	private boolean rcInitialized = false;
	private int countdebug;
}
