/*
 * Forwards every timer firing to the owning table canvas's onTimerTick method.
 */
import java.util.TimerTask;

public final class PingTask extends TimerTask {
     private TableCanvas owner;

     PingTask(TableCanvas owner) {
          this.owner = owner;
     }

     public final void run() {
          this.owner.onTimerTick();
     }
}
