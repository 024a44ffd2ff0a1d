package com.xiaomi.channel.sync;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendUpdateThreadTest {

    // A page whose processing throws still ends the worker, so the sync waiting on it goes on.
    @Test
    public void aPageThatFailsStillFinishesTheWorker() throws Exception {
        FriendUpdateThread worker = new FriendUpdateThread(null, false);
        worker.enqueue(new JSONObject("{\"ts\":1,\"friend\":[{\"username\":\"114\",\"r\":\"fr\",\"nickname\":\"n\"}]}"));
        worker.start();
        worker.shutdown();
        worker.join(10000);
        assertTrue(worker.isFinished());
    }
}
