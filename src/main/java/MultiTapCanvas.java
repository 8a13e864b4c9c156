/*
 * Turns raw key codes into characters for text entry, using one of two modes chosen at
 * construction. In multi-tap mode, handleKey cycles through per-key character tables. Meanwhile a
 * background thread started by the constructor polls every 50 ms, and once 500 ms pass without a
 * press it copies currentChar into pendingChar and resets the cycle state. In the other mode,
 * handleKey looks the code up in a fixed table and sets both characters at once. Callers read
 * currentChar and pendingChar directly.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public final class MultiTapCanvas
  extends Canvas
  implements Runnable
{
  private Font font = null;
  private static char[] digit1Chars;
  private static char[] digit2Chars;
  private static char[] digit3Chars;
  private static char[] digit4Chars;
  private static char[] digit5Chars;
  private static char[] digit6Chars;
  private static char[] digit7Chars;
  private static char[] digit8Chars;
  private static char[] digit9Chars;
  private static char[] digit0Chars;
  private static char[] starChars;
  private static char[] hashChars;
  /**
   * True selects the multi-tap cycling path in handleKey and false selects the direct key-code
   * table. It is set only in the constructor.
   */
  public boolean qwertyMode;
  private long now;
  /**
   * Holds the time of the latest multi-tap press, or -1 when idle. Because -1 lies far in the
   * past, the poller keeps recopying currentChar into pendingChar on every idle tick.
   */
  private long lastKeyTime;
  /**
   * Holds the position in the current key's table. It is -1 after a commit, so the next press
   * starts at index 0.
   */
  private int keyIndex;
  private int lastKey;
  public char currentChar;
  public char pendingChar;
  private int tickCount = 0;
  
  static
  {
    // The character tables are filled here, once per class load, before any instance can call
    // handleKey.
    Static.regClass(2);
    cinitclone();
  }
  
  public MultiTapCanvas()
  {
    this.font = Font.getFont(0, 0, 8);
    this.font.getHeight();
    
    // Starts with no key in progress. The first press is treated as a new key unless its code is
    // itself -1.
    this.lastKeyTime = -1L;
    this.keyIndex = -1;
    this.lastKey = -1;
    
    int letter = 65;
    try
    {
      while (letter < 91)
      {
        // The returned names are discarded. The loop matters only because getKeyName throws
        // IllegalArgumentException for a code that is not a valid key, which the catch below turns
        // into multi-tap mode.
        getKeyName(letter);
        letter++;
      }
      // digit keys mapped to game actions indicate a phone keypad
      if ((getGameAction(48) != 0) || (
        (getGameAction(49) != 0) || (
        (getGameAction(50) != 0) || (
        (getGameAction(51) != 0) || (
        (getGameAction(52) != 0) || (
        (getGameAction(53) != 0) || (
        (getGameAction(54) != 0) || (
        (getGameAction(55) != 0) || (
        (getGameAction(56) != 0) || 
      
        (getGameAction(57) != 0))))))))))
      {
        this.qwertyMode = true;
      }
      else
      {
        this.qwertyMode = false;
      }
    }
    catch (Exception x)
    {
      // Any failure while probing keys falls back to multi-tap mode.
      this.qwertyMode = true;
    }
    
    // Each instance starts its own polling thread, and that thread's loop has no exit.
    new Thread(this).start();
  }
  
  public final void handleKey(int keyCode)
  {
    // Codes without a case in the switch below leave currentChar as it was, but they still update
    // lastKey, keyIndex and the press time.
    if (this.qwertyMode)
    {
      this.lastKeyTime = System.currentTimeMillis();
      // A different key, or the first press after a commit, restarts the cycle at index 0 and
      // resets pendingChar to 'a'. The same key pressed again within the 500 ms window advances
      // the index.
      if (keyCode != this.lastKey)
      {
        this.keyIndex = 0;
        this.lastKey = keyCode;
        this.pendingChar = 'a';
      }
      else
      {
        this.keyIndex += 1;
      }
      // repeated presses of the same key cycle through its characters
      switch (keyCode)
      {
      case 49: 
        // The index is reduced and stored, so it wraps. For example, pressing 7 six times quickly
        // gives p, q, r, s, 7, then p again (5 % 5 = 0).
        this.keyIndex %= digit1Chars.length;
        this.currentChar = digit1Chars[this.keyIndex];
        

        break;
      case 50: 
        this.keyIndex %= digit2Chars.length;
        this.currentChar = digit2Chars[this.keyIndex];
        

        break;
      case 51: 
        this.keyIndex %= digit3Chars.length;
        
        this.currentChar = digit3Chars[this.keyIndex];
        

        break;
      case 52: 
        this.keyIndex %= digit4Chars.length;
        
        this.currentChar = digit4Chars[this.keyIndex];
        

        break;
      case 53: 
        this.keyIndex %= digit5Chars.length;
        
        this.currentChar = digit5Chars[this.keyIndex];
        

        break;
      case 54: 
        this.keyIndex %= digit6Chars.length;
        
        this.currentChar = digit6Chars[this.keyIndex];
        

        break;
      case 55: 
        this.keyIndex %= digit7Chars.length;
        
        this.currentChar = digit7Chars[this.keyIndex];
        

        break;
      case 56: 
        this.keyIndex %= digit8Chars.length;
        
        this.currentChar = digit8Chars[this.keyIndex];
        

        break;
      case 57: 
        this.keyIndex %= digit9Chars.length;
        
        this.currentChar = digit9Chars[this.keyIndex];
        

        break;
      case 48: 
        this.keyIndex %= digit0Chars.length;
        
        this.currentChar = digit0Chars[this.keyIndex];
        

        break;
      case 42: 
        this.keyIndex %= starChars.length;
        
        this.currentChar = starChars[this.keyIndex];
        

        break;
      case 35: 
        this.keyIndex %= hashChars.length;
        
        this.currentChar = hashChars[this.keyIndex];
      }
    }
    else
    {
      // characters and keyCodes are parallel 58-entry arrays: the key code at index i produces the
      // character at index i. For example, code 113 gives 'q' and code 49 gives '1'.
      char[] characters = {
        'q', 
        'w', 
        'e', 
        'r', 
        't', 
        'y', 
        'u', 
        'i', 
        'o', 
        'p', 
        'a', 
        's', 
        'd', 
        'f', 
        'g', 
        'h', 
        'j', 
        'k', 
        'l', 
        'z', 
        'x', 
        'c', 
        'v', 
        'b', 
        'n', 
        'm', 
        ',', 
        '.', 
        ' ', 
        '@', 
        '?', 
        '"', 
        '(', 
        ')', 
        '1', 
        '2', 
        '3', 
        '*', 
        '+', 
        '=', 
        '4', 
        '5', 
        '6', 
        '#', 
        '-', 
        '7', 
        '8', 
        '9', 
        '0', 
        ';', 
        ':', 
        '!', 
        '|', 
        
        '|', 
        '|', 
        '|', 
        '|', 
        '|' };
      
      // The last six codes (10, 47 and four negative codes) all map to '|', the same value used
      // when nothing matches.
      int[] keyCodes = {
        113, 
        119, 
        101, 
        114, 
        116, 
        121, 
        117, 
        105, 
        111, 
        112, 
        97, 
        115, 
        100, 
        102, 
        103, 
        104, 
        106, 
        107, 
        108, 
        122, 
        120, 
        99, 
        118, 
        98, 
        110, 
        109, 
        44, 
        46, 
        32, 
        64, 
        63, 
        34, 
        40, 
        41, 
        49, 
        50, 
        51, 
        42, 
        43, 
        61, 
        52, 
        53, 
        54, 
        35, 
        45, 
        55, 
        56, 
        57, 
        48, 
        59, 
        58, 
        33, 
        

        10, 
        47, 
        -53, 
        -55, 
        -50, 
        -54 };
      

      // '|' is the result for any unmatched code. A match sets currentChar and pendingChar to the
      // same character immediately, with no commit delay.
      this.currentChar = '|';
      this.pendingChar = '|';
      for (int i = 0; i < keyCodes.length; i++) {
        if (keyCode == keyCodes[i])
        {
          this.currentChar = characters[i];
          this.pendingChar = this.currentChar;
          break;
        }
      }
    }
  }
  
  public final void run()
  {
    while (true)
    {
      try
      {
        Thread.sleep(50L);
      }
      catch (InterruptedException e)
      {
        // An interrupted sleep is only printed, and the loop carries on.
        e.printStackTrace();
      }
      this.now = System.currentTimeMillis();
      // commit the pending character after 500 ms without a key press
      if (this.now - this.lastKeyTime > 500L)
      {
        // For example, a press at t=1000 is committed on the first tick after t=1500. The reset
        // makes the next press of the same key start a fresh cycle.
        this.pendingChar = this.currentChar;
        this.lastKeyTime = -1L;
        this.keyIndex = -1;
        this.lastKey = -1;
      }
      this.tickCount += 1;
      // With 50 ms sleeps, this requests garbage collection roughly every 5 seconds (every 100
      // ticks).
      if (this.tickCount % 100 == 0)
      {
        Runtime.getRuntime().gc();
      }
    }
  }
  
  protected final void paint(Graphics g) {}
  
  public static void cinitclone()
  {
    // Each digit table ends with its own digit, so repeated presses reach the digit last before
    // wrapping. The star and hash tables start with their own symbol instead.
    digit1Chars = new char[] { '.', '?', '!', '1' };
    digit2Chars = new char[] { 'a', 'b', 'c', '2' };
    digit3Chars = new char[] { 'd', 'e', 'f', '3' };
    digit4Chars = new char[] { 'g', 'h', 'i', '4' };
    digit5Chars = new char[] { 'j', 'k', 'l', '5' };
    digit6Chars = new char[] { 'm', 'n', 'o', '6' };
    digit7Chars = new char[] { 'p', 'q', 'r', 's', '7' };
    digit8Chars = new char[] { 't', 'u', 'v', '8' };
    digit9Chars = new char[] { 'w', 'x', 'y', 'z', '9' };
    digit0Chars = new char[] { ' ', '0' };
    starChars = new char[] { '*', '.' };
    hashChars = new char[] { '#', '-', '+' };
  }
  
  public static void clears()
  {
    // After clears, a multi-tap press on any key that has a case in handleKey dereferences a null
    // table. cinitclone must therefore run again before further input.
    digit1Chars = null;
    digit2Chars = null;
    digit3Chars = null;
    digit4Chars = null;
    digit5Chars = null;
    digit6Chars = null;
    digit7Chars = null;
    digit8Chars = null;
    digit9Chars = null;
    digit0Chars = null;
    starChars = null;
    hashChars = null;
  }
}
