/*
 * Timer task that forwards each scheduled run to the QuizCanvas's onTick method.
 */
package app.game;

import java.util.TimerTask;

public final class ProbeTask extends TimerTask {
    private QuizCanvas monitor;

    ProbeTask(QuizCanvas midlet) {
        this.monitor = midlet;
    }

    public final void run() {
        this.monitor.onTick();
    }
}
