/*
 * Timer task that calls onTimerTick on the given CardTableCanvas each time it fires.
 */
package app.game;

import java.util.TimerTask;

public final class PollTask extends TimerTask
{
    private CardTableCanvas target;
    
    PollTask(CardTableCanvas target)
    {
        this.target = target;
    }
    
    public final void run()
    {
        target.onTimerTick();
    }
}
