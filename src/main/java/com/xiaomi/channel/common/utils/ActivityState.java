/*
 * Holds a single lifecycle state for an activity, which its owner updates through the mark
 * methods. It starts as Unknown, and isActive reports whether the last mark was Running or Paused.
 */
package com.xiaomi.channel.common.utils;

public class ActivityState
{
    private State state = State.Unknown;

    public State getState() {
        return this.state;
    }

    public void markCreated() {
        this.state = State.Created;
    }

    public void markStarted() {
        this.state = State.Started;
    }

    /**
     * A restart maps to Started, so it cannot be told apart from a first start.
     */
    public void markRestarted() {
        this.state = State.Started;
    }

    public void markRunning() {
        this.state = State.Running;
    }

    public void markPaused() {
        this.state = State.Paused;
    }

    public void markStopped() {
        this.state = State.Stoped;
    }

    public void markDestroyed() {
        this.state = State.Destroyed;
    }

    public boolean isActive() {
        return (this.state == State.Running) || (this.state == State.Paused);
    }


    public enum State
    {
        Unknown, Created, Started, Running, Paused, Stoped, Destroyed
    }
}
