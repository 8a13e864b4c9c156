/**
 * Rebuilds the owner's socket client, message sender and server message reader on a separate
 * thread, in that order. Each step first shuts down and nulls any existing instance on the owner,
 * then constructs a replacement. The sender is given host, port and a message string.
 */
public final class ClientRestarter
  extends Thread
{
  private final Choibai owner;
  private final String host;
  private final String port;
  private final String message;
  
  ClientRestarter(Choibai owner, String host, String port, String message)
  {
    this.host = host;
    this.port = port;
    this.message = message;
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
      // Exceptions from any constructor here are swallowed. That owner field is left null, and the
      // later steps still run.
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
      this.owner.writerThread = new MessageSender(Choibai.getSelf(this.owner), this.host, this.port, this.message);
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
