package com.xiaomi.channel.common.utils;

/**
 * Tracks the last lifecycle callback of an activity.
 */
public class ActivityState
{
    private ActivityState$State state = ActivityState$State.Unknown;

    public ActivityState$State getState() {
        return this.state;
    }

    public void markCreated() {
        this.state = ActivityState$State.Created;
    }

    public void markStarted() {
        this.state = ActivityState$State.Started;
    }

    /**
     * A restart is recorded as Started, so Started cannot tell a first start from a restart.
     */
    public void markRestarted() {
        this.state = ActivityState$State.Started;
    }

    public void markRunning() {
        this.state = ActivityState$State.Running;
    }

    public void markPaused() {
        this.state = ActivityState$State.Paused;
    }

    public void markStopped() {
        this.state = ActivityState$State.Stoped;
    }

    public void markDestroyed() {
        this.state = ActivityState$State.Destroyed;
    }

    /**
     * Paused counts as active; Created, Started, Stoped, Destroyed and Unknown do not.
     */
    public boolean isActive() {
        return (this.state == ActivityState$State.Running) || (this.state == ActivityState$State.Paused);
    }

}
