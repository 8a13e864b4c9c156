/**
 * On a separate thread, nulls the owner's httpConn reference and then calls
 * Choibai.openHttpConnection with the owner.
 */
public final class HttpCloser
  extends Thread
{
  private final Choibai owner;
  
  HttpCloser(Choibai owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    if (this.owner.httpConn != null)
    {
      this.owner.httpConn = null;
    }
    Choibai.openHttpConnection(this.owner);
  }
}
