/*
 * Forwards each timer firing to the canvas by calling its onTick method.
 */
import java.util.TimerTask;

public final class PollTask extends TimerTask {
    private CardGameCanvas game;

    PollTask(CardGameCanvas game) {
        this.game = game;
    }

    public final void run() {
        game.onTick();
    }
}
