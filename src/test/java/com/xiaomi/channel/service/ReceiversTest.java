/*
 * Runs the program's own receivers inside the test application and checks their effects through
 * Robolectric shadows. The main looper has to be idled after each broadcast, or the receivers have
 * not run yet. The first test sets quiet hours that span nearly the whole day, reports the screen
 * off, and reads the alarm that gets scheduled. The other tests pass a message without a channel
 * to XmppMessageHandler and follow a contact-reload broadcast to the services it starts.
 */
package com.xiaomi.channel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.service.ReceiveHandler.XmppMessageHandler;
import com.xiaomi.channel.service.receiver.PushTimerReceiver;
import com.xiaomi.channel.tongUi.service.ContactChangeService;
import com.xiaomi.channel.util.MLPreferenceUtils;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Receivers that the program sends to itself, as the program's own start registers them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // The screen going off in the quiet hours starts the night-mode timer: PushTimerReceiver at the
    // end of the 15 minutes; the screen coming back stops it.
    @Test
    public void screenOffInQuietHoursSetsTheNightModeTimer() {
        // 00:00 to 23:59 puts almost any moment of the test run inside the quiet hours, so the
        // result does not depend on the clock.
        MLPreferenceUtils.putString(app, "pref_no_message_start", "00:00");
        MLPreferenceUtils.putString(app, "pref_no_message_end", "23:59");
        // The shadow is told the screen is off so that the PowerManager state agrees with the
        // broadcast that follows.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // now is read before the broadcast, so the alarm must fall at least 900000 ms (15 minutes)
        // later and before 960000 ms, which leaves one minute for the time the receiver takes.
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm timer = alarms.getNextScheduledAlarm();
        assertEquals(PushTimerReceiver.class.getName(),
                shadowOf(timer.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(timer.triggerAtTime >= now + 900000L && timer.triggerAtTime < now + 960000L);

        // Turning the screen back on and sending USER_PRESENT must cancel the timer, so no alarm
        // is left scheduled.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
    }

    // A received message is taken whether or not it names a channel.
    @Test
    public void messageWithoutAChannelIdIsTaken() {
        XmppMessageHandler handler = new XmppMessageHandler(app);
        // processPacket must return true for a message built only with a recipient id from the
        // test server's store, with no channel id set.
        assertTrue(handler.processPacket(new Message(ChannelTestApplication.server().store.create("Mia", "").jid())));
        handler.destroy();
    }

    // A reload of the contact cache (the phone book changed) uploads the contacts.
    @Test
    public void contactReloadStartsTheUpload() {
        app.sendBroadcast(new Intent("com.xiaomi.channel.caches.contact_cache.contact_reload_complete"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started;
        // Started services are taken off the queue one at a time; the loop stops at
        // ContactChangeService or when the queue is empty, so the assertion below passes only if
        // that service was among them.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !ContactChangeService.class.getName().equals(started.getComponent().getClassName())) {
            // the push service and the others that the start runs
        }
        assertEquals(ContactChangeService.class.getName(), started.getComponent().getClassName());
    }
}
