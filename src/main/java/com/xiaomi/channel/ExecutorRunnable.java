package com.xiaomi.channel;

/**
 * Defers a command so that it runs on the shared application thread pool.
 */
final class ExecutorRunnable implements Runnable {

    final Runnable command;

    ExecutorRunnable(Runnable command) {
        this.command = command;
    }

    @Override
    public void run() {
        // Only hands the command off; it returns before the command has run.
        ChannelApplication.threadPool.execute(command);
    }
}
