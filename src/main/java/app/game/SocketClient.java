/*
 * Reads a server byte stream on a background thread and splits it into two kinds of message: text
 * messages ending in '}' then '&', and image blocks opened by 0xC0 0x80 and closed by the same
 * pair. Text strings go onto the game's _queue. Each decoded image is stored in one of four image
 * arrays on the game, chosen by the block's header bytes, and its raw bytes are also passed to
 * game.rcImage. The reader runs until a stop flag is set by disconnect or by repeated read
 * failures. It also adds every received byte to the game's traffic counters.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Image;

import javax.microedition.io.Connector;

public final class SocketClient implements Runnable {

	public SocketConnection socket;

	private DataInputStream input;
	private String[] xoaKy;
	private int[] soSatvo;
	private int[] soDoivo;

	private Choibai game;

	private boolean stop;
	private int usec = 0;
	private byte lastByte = (byte) 0;
	private int errCount;
	private String traloi;
 
	private Thread runThread;
	private int trashMem = 0;
	private int partSize = 0;
	/**
	 * Payload of the image block being read, including its trailing 0xC0 0x80; a block longer than
	 * 10000 bytes is dropped.
	 */
	private byte[] ab = new byte[10000];
	private boolean inPic = false;
	private byte classid = (byte) 48;
	private byte idpic = (byte) 48;
	private byte itempic = (byte) 48;
	private boolean rcImageStarted = false;
	// set by 0xC0 outside an image; a following 0x80 opens an image block
	private boolean byebai = false;
	/**
	 * Raw bytes of the current message, up to 5000; overflow drops the message, and clen is only
	 * reset when a text or image message completes.
	 */
	private byte[] inBuff;
	private int clen;
	// the three header bytes of an image block: class, item, id
	private boolean hasClassId = false;
	private boolean hasItemId = false;
	private boolean hasPicId = false;
	// set by 0xC0 inside an image; a following 0x80 closes the image block
	private boolean picEndMarker = false;
	// set by '}'; a following '&' ends a text message
	private boolean textStarted = false;

	public SocketClient(Choibai match, String hostName, String portName) {
		this.game = match;
		new StringBuffer();
		try {
			// The address is built from the game's hostName and portName fields; the constructor's
			// hostName and portName parameters are not read.
			socket = (SocketConnection) Connector.open("socket://"
					+ game.hostName + ":" + game.portName);
			socket.setSocketOption(SocketConnection.RCVBUF, 16384);
			input = new DataInputStream(socket.openInputStream());
		} catch (IOException e) {
			game.notice = "Không có kết nối tới máy chủ";
			disconnect();
			return;
		} catch (NullPointerException en) {
			game.notice = "Không có kết nối tới máy chủ";
			disconnect();
			return;
		}
		runThread = new Thread(this);
		runThread.start();
		resetDetails();
		trashMem = 0;
	}

	private void resetDetails() {
		clen = 0;
		inBuff = new byte[5000];

		xoaKy = new String[10];
		soSatvo = new int[10];
		for (int i = 0; i < 10; i++) {
			xoaKy[i] = "";
			soSatvo[i] = -1;
		}

		soDoivo = new int[4];
		for (int i = 0; i < 4; i++)
			soDoivo[i] = 0;

		stop = false;
		errCount = 0;
		usec = 0;
	}

	/**
	 * Discards a partial message by clearing every parser flag and both fill counts; ab's old
	 * bytes and rcImageStarted are kept.
	 */
	private void dropMessage() {
		inPic = false;
		byebai = false;
		picEndMarker = false;
		hasClassId = false;
		hasItemId = false;
		hasPicId = false;
		textStarted = false;
		partSize = 0;
		clen = 0;
	}

	/**
	 * The loop exits at the end of its current pass; closing the stream makes a blocked readByte
	 * fail, which ends the wait.
	 */
	public final void disconnect() {
		stop = true;
		runThread = null;
		try {
			if (input != null)
				input.close();
		} catch (IOException ex) {
		}
	}

	public final void run() {
		while (!stop) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// usec and errCount are both reset by every byte read; errCount going past 50
			// consecutive read failures ends the loop below.
			usec++;
			if (usec >= 1500) {
				game.notice = "Lỗi kết nối, hãy đăng nhập lại";
				stop = true;
				runThread = null;
				try {
					input.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				game.writerThread.a();
			}
			try {

				// Blocks until one byte arrives, then the bytes already available are read in one
				// batch with this byte placed first.
				lastByte = input.readByte();
				errCount = 0;
				usec = 0;
			} catch (IOException ex) {
				errCount++;
				if (errCount > 50) {
					game.notice = "Lỗi kết nối, hãy đăng nhập lại";
					stop = true;
					runThread = null;
					try {
						input.close();
					} catch (IOException ex1) {
						ex1.printStackTrace();
					}
					game.writerThread.a();
					errCount = 0;
					break;
				}
				continue;
			}
			try {
				int nquach;

				if ((nquach = input.available()) > 0) {
					game.sumByte += nquach;
					// Keeps sumByte under 1024 by moving whole kilobytes into sumKB: 1000 stored
					// plus 100 read gives sumKB + 1 and sumByte 76.
					if (game.sumByte >= 1024) {
						game.sumKB += game.sumByte / 1024;
						game.sumByte %= 1024;
					}

					byte[] newdogs = new byte[nquach];
					input.read(newdogs, 0, nquach);

					byte data[] = new byte[newdogs.length + 1];
					data[0] = lastByte;

					for (int i = 1; i < data.length; i++) {
						data[i] = newdogs[i - 1];
					}

					for (int i = 0; i < data.length; i++) {
						// The first three bytes after an image opens are the class, item and id
						// headers; they go to neither buffer.
						if (inPic) {
							if (!hasClassId) {
								hasClassId = true;
								classid = data[i];
								continue;
							}
							if (!hasItemId) {
								itempic = data[i];
								hasItemId = true;
								continue;
							}
							if (!hasPicId) {
								hasPicId = true;
								idpic = data[i];
								continue;
							}
							if (partSize >= ab.length) {
								dropMessage();
								continue;
							}
							ab[partSize] = data[i];
							partSize++;
						}
						if (clen >= inBuff.length) {
							dropMessage();
							continue;
						}
						inBuff[clen] = data[i];
						clen++;
						// 0x80 opens an image only when the byte just before it was 0xC0. Inside
						// an image it closes the image under the same rule.
						if (data[i] == (byte) 0x80) {
							if (!inPic) {
								if (byebai) {
									inPic = true;
									partSize = 0;
								}
							} else {
								if (picEndMarker) {
									byte bClassId = classid;
									byte bItemId = itempic;
									byte bId = idpic;
									// drop the trailing 0xC0 0x80 end marker
									int picl = partSize - 2;
									// The first completed image of this client calls rcImage.a()
									// once before any image data is passed.
									if (!rcImageStarted) {
										game.rcImage.a();
										rcImageStarted = true;
									}

									// Layout handed to rcImage: class, item, id, then the image
									// bytes.
									byte buff[] = new byte[picl + 3];
									buff[0] = bClassId;
									buff[1] = bItemId;
									buff[2] = bId;
									System.arraycopy(ab, 0, buff, 3, picl);
									game.rcImage.a(buff);

									// Class 0x30 selects the girl arrays, any other class the boy
									// arrays; item 0x30 selects hair, any other item clothes; the
									// id byte is the array index.
									if (bClassId == (byte) 0x30) {
										if (bItemId == (byte) 0x30) {
											try {
												game.girlhairImage[bId] = Image
														.createImage(ab, 0,
																picl);
											} catch (Exception e) {
												// A decode failure only sets a notice naming the
												// slot; the counter below is still incremented.
												game.notice = "Girl hair: "
														+ (int) bId;
											}
											game.sumgirlhair++;
										} else {
											try {
												game.girlclothesImage[bId] = Image
														.createImage(ab, 0,
																picl);
											} catch (Exception e) {
												game.notice = "Girl clothes: "
														+ (int) bId;
											}
											game.sumgirlclothes++;
										}
									} else {
										if (bItemId == (byte) 0x30) {
											try {
												game.boyhairImage[bId] = Image
														.createImage(ab, 0,
																picl);
											} catch (Exception e) {
												game.notice = "Boy hair: "
														+ (int) bId;
											}
											game.sumboyhair++;
										} else {
											try {
												game.boyclothesImage[bId] = Image
														.createImage(ab, 0,
																picl);
											} catch (Exception e) {
												game.notice = "Boy clothes: "
														+ (int) bId;
											}
											game.sumboyclothes++;
										}
									}
									inPic = false;
									byebai = false;
									picEndMarker = false;
									hasClassId = false;
									hasItemId = false;
									hasPicId = false;
									clen = 0;
								}
							}
							continue;
						}
						// Any byte other than 0xC0 or 0x80 cancels a pending marker, so the 0xC0
						// must come directly before the 0x80.
						if (!inPic) {
							if (byebai)
								byebai = !byebai;
						}
						if (inPic) {
							picEndMarker = false;
						}
						if (data[i] == (byte) 0xC0) {
							if (!inPic) {
								byebai = true;
							} else
								picEndMarker = true;
							continue;
						}
						if (data[i] == (byte) 0x7D) {
							if (!inPic)
								textStarted = true;
							continue;
						}
						// '&' ends a text message only after a '}' has been seen since the last
						// reset.
						if (data[i] == (byte) 0x26) {
							if (!inPic) {
								if (textStarted) {

									ByteArrayInputStream byteout = new ByteArrayInputStream(
											inBuff, 1, clen - 1);
									byte encodedString[] = new byte[clen - 2];
									byteout.read(encodedString);
									traloi = new String(encodedString, "UTF-8");
									if (traloi != null) {
										// A message that is exactly "C" is not queued.
										if (traloi.compareTo("C") != 0) {
											game._queue.addElement(traloi);
											traloi = null;
										}
									}
									clen = 0;
									textStarted = false;
								}
							}
						}

					}

				}
			} catch (IOException ex) {
				// A failure while reading the batch disconnects; other exceptions are printed and
				// the loop goes on.
				game.notice = "Lỗi kết nối, hãy đăng nhập lại";
				disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			trashMem++;
			// Requests garbage collection once every 500 loop passes.
			if (trashMem == 500) {
				trashMem = 0;
				Runtime.getRuntime().gc();
			}
		}
	}
}
