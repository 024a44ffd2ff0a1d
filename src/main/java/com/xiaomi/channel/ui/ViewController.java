/*
 * Contract for an object that supplies a screen's content view and follows the hosting activity's
 * lifecycle through start, pause and resume.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * One way of filling a screen: the activity shows getView() and hands its start, pause and resume
 * on to the controller.
 */
public interface ViewController {
    Activity getActivity();

    View getView();

    Context getContext();

    void start();

    void pause();

    void resume();
}
