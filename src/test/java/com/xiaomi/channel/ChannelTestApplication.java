package com.xiaomi.channel;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.duowan.mobile.xiaomi.media.YYMediaService;
import com.xiaomi.channel.caches.ContactCache;
import com.xiaomi.channel.common.account.XiaoMiJID;

import org.robolectric.util.ReflectionHelpers;

/**
 * The program's application, for screen tests that let the main looper run: the media engine it
 * starts binds YYMediaService, which gets a messenger here since no service runs under the test.
 * The account that an earlier test's application left in XiaoMiJID and the closed ContactCache are
 * reset, as a new process would start without them: the program has one application per process.
 */
public class ChannelTestApplication extends ChannelApplication {
    @Override
    public void onCreate() {
        XiaoMiJID.reset();
        ReflectionHelpers.setStaticField(ContactCache.class, "closed", false);
        ReflectionHelpers.setStaticField(ContactCache.class, "initialized", false);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, YYMediaService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        super.onCreate();
    }
}
