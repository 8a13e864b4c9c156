/*
 * Runs TableCanvas2.tick once each time a java.util.Timer fires this task.
 */
package app.game;

import java.util.TimerTask;

public final class TickTask2 extends TimerTask {
    private TableCanvas2 game;

    TickTask2(TableCanvas2 game) {
        this.game = game;
    }

    public final void run() {
        this.game.tick();
    }
}
