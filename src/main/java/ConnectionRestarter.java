/**
 * Tears down and recreates the owner's socket client, message sender and server message reader on
 * a separate thread, passing only host and port to the sender.
 */
public final class ConnectionRestarter
  extends Thread
{
  private final Choibai owner;
  private final String host;
  private final String port;
  
  ConnectionRestarter(Choibai owner, String host, String port)
  {
    this.host = host;
    this.port = port;
    this.owner = owner;
  }
  
  public final void run()
  {
    if (this.owner.client != null)
    {
      // Each existing helper is stopped before its field is cleared. A constructor that throws
      // leaves its field null but does not stop the remaining steps.
      this.owner.client.disconnect();
      this.owner.client = null;
    }
    try
    {
      this.owner.client = new SocketClient(Choibai.getSelf(this.owner), this.host, this.port);
    }
    catch (Exception ex) {}
    if (this.owner.writerThread != null)
    {
      this.owner.writerThread.close();
      this.owner.writerThread = null;
    }
    try
    {
      this.owner.writerThread = new MessageSender(Choibai.getSelf(this.owner), this.host, this.port);
    }
    catch (Exception ex) {}
    if (this.owner.checkdata != null)
    {
      this.owner.checkdata.halt();
      this.owner.checkdata = null;
    }
    try
    {
      this.owner.checkdata = new ServerMessageReader(Choibai.getSelf(this.owner));
      return;
    }
    catch (Exception ex) {}
  }
}
