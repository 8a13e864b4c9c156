/*
 * Timer task that forwards each scheduled run to the canvas's onTimerTick.
 */
import java.util.TimerTask;

public final class PeriodicTask extends TimerTask {
    private CardTableCanvas target;

    PeriodicTask(CardTableCanvas target) {
        this.target = target;
    }

    public final void run() {
        this.target.onTimerTick();
    }
}
