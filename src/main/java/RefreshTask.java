/*
 * Timer task that calls onTimerTick on its QuizGameCanvas each time the timer fires it.
 */
import java.util.TimerTask;

public final class RefreshTask
  extends TimerTask
{
  private QuizGameCanvas owner;
  
  RefreshTask(QuizGameCanvas owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    this.owner.onTimerTick();
  }
}
