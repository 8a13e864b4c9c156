import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender
  implements Runnable
{
  private MessageConnection connection = null;
  private TextMessage message = null;
  private String address = "";
  private String text = "";
  
  public SmsSender(String address, String text)
  {
    this.address = address;
    this.text = text;

    new Thread(this).start();
  }
  
  public final void run()
  {
    try
    {
      this.connection = ((MessageConnection)Connector.open("sms://" + this.address));
      
      this.message = ((TextMessage)this.connection.newMessage(
        "text"));
      
      this.message.setPayloadText(this.text);
      this.connection.send(this.message);
    }
    catch (Exception ex) {}
    finally
    {
      try
      {
        // If Connector.open failed, connection is still null, and the resulting exception is
        // caught here. Any failure is therefore silent.
        this.connection.close();
      }
      catch (Exception ex) {}
    }
  }
}
