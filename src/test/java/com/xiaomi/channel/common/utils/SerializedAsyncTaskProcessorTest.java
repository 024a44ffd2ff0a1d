/*
 * Checks that SerializedAsyncTaskProcessor runs tasks one at a time on a worker thread in enqueue
 * order and posts their pre and post steps to the main looper. It also checks that the worker goes
 * on past a task that throws, stops taking tasks after cancel, and holds back a delayed task.
 * RecordingTask appends to a shared synchronized log and counts down a latch in process. Each test
 * waits on the latch for the worker, then idles the Robolectric main looper by hand so the posted
 * steps run.
 */
package com.xiaomi.channel.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class SerializedAsyncTaskProcessorTest {

    private static class RecordingTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
        final String name;
        final List<String> log;
        /**
         * Counted down only in process, so a latch at zero means the worker has run the tasks, not
         * that their pre and post steps have run.
         */
        final CountDownLatch done;

        RecordingTask(String name, List<String> log, CountDownLatch done) {
            this.name = name;
            this.log = log;
            this.done = done;
        }

        @Override
        public void onPreExecute() {
            log.add("pre " + name);
        }

        @Override
        public void process() {
            // a slow first task must not let a later one overtake it
            if ("1".equals(name)) {
                // The 100 ms sleep gives task 2 time to overtake task 1 if tasks could run at the
                // same time.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            log.add("process " + name);
            done.countDown();
        }

        @Override
        public void onPostExecute() {
            log.add("post " + name);
        }
    }

    @Test
    public void runsTasksOneAtATimeInEnqueueOrder() throws Exception {
        // Synchronized because the worker thread and the test thread both write to the log.
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(3);
        SerializedAsyncTaskProcessor processor = new SerializedAsyncTaskProcessor(true);
        for (String name : new String[] { "1", "2", "3" }) {
            processor.enqueue(new RecordingTask(name, log, done));
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Only process entries are logged so far, because the pre and post steps wait on the main
        // looper, which the test has not idled.
        assertEquals(Arrays.asList("process 1", "process 2", "process 3"), log);

        // the pre and post steps run on the main looper, in the order the worker reached them
        Thread.sleep(100);
        // After the sleep lets the worker finish posting, idling the looper runs the queued steps
        // in posting order: pre 1, post 1, pre 2, and so on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("process 1", "process 2", "process 3", "pre 1", "post 1",
                "pre 2", "post 2", "pre 3", "post 3"), log);

        // after cancel the worker stops taking tasks
        processor.cancel();
        // The first sleep gives the worker time to see the cancel before the new task is enqueued.
        // Task 4 must then stay unprocessed for another 1.5 s.
        Thread.sleep(1500);
        CountDownLatch late = new CountDownLatch(1);
        processor.enqueue(new RecordingTask("4", log, late));
        assertTrue(!late.await(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aTaskThatThrowsLeavesTheLaterOnesRunning() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(1);
        SerializedAsyncTaskProcessor processor = new SerializedAsyncTaskProcessor(true);
        // Only the task after this one logs, so its countdown shows the worker went on after the
        // exception.
        processor.enqueue(new SerializedAsyncTaskProcessor.SerializedAsyncTask() {
            @Override
            public void process() {
                throw new IllegalStateException("failed");
            }
        });
        processor.enqueue(new RecordingTask("next", log, done));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("process next"), log);
    }

    @Test
    public void delayedTaskWaitsForItsDelay() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(1);
        SerializedAsyncTaskProcessor processor = new SerializedAsyncTaskProcessor(true);
        // The 2000 ms delay follows the main looper's clock, so it passes only as the test idles
        // the looper.
        processor.executeDelayed(new RecordingTask("late", log, done), 2000);

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // After 1 s of looper time the task has not started, which a short real-time wait
        // confirms.
        assertTrue(!done.await(300, TimeUnit.MILLISECONDS));

        // The second idled second reaches the 2000 ms mark, after which the worker processes the
        // task.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // its worker starts inside the idling, which may or may not run its pre and post as well
        assertEquals(1, Collections.frequency(log, "process late"));
    }
}
