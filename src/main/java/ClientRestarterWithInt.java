/**
 * Runs the same restart sequence as the string-message variant but hands the MessageSender an int
 * instead of a message. On its own thread it tears down and recreates the owner's socket client,
 * message sender and server message reader, in that order.
 */
public final class ClientRestarterWithInt
  extends Thread
{
  private final Choibai owner;
  private final String host;
  private final String port;
  private final int reconnect;
  
  ClientRestarterWithInt(Choibai owner, String host, String port, int reconnect)
  {
    this.host = host;
    this.port = port;
    this.reconnect = reconnect;
    this.owner = owner;
  }
  
  public final void run()
  {
    if (this.owner.client != null)
    {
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
      // Construction failures here and in the other two steps are ignored, so the owner can end up
      // with any of these fields null.
      this.owner.writerThread = new MessageSender(Choibai.getSelf(this.owner), this.host, this.port, this.reconnect);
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
