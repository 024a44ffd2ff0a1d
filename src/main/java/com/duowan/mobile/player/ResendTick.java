/*
 * Periodic task that runs the owning queue's resend check and then re-posts itself on the queue's
 * handler after 40 ms, so each run schedules the next.
 */
package com.duowan.mobile.player;

class ResendTick implements Runnable
{
    final ResendQueue owner;

    ResendTick(ResendQueue resendqueue)
    {
        owner = resendqueue;
    }

    @Override
    public void run()
    {
        owner.checkResend();
        owner.handler.postDelayed(owner.tickRunnable, 40L);
    }
}
