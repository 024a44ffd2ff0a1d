/*
 * Animates a loading title by cycling one to three trailing dots every 500 ms and passing each
 * text to the web view as MSG_TITLE.
 */
package com.xiaomi.channel.openApp;

class LoadingDotsThread extends Thread {
    private StringBuilder text;
    private int dotCount = 0;
    public boolean running = false;
    final OpenAppWebView view;

    public static final int MSG_TITLE = 1;
    public static final int MSG_SUBTITLE = 2;

    public LoadingDotsThread(OpenAppWebView window, String text) {
        view = window;
        this.text = new StringBuilder(text);
    }

    /**
     * Loops only while running is true, so it must be set before start and cleared to stop; from
     * "Wait" the text goes "Wait.", "Wait..", "Wait...", then back to "Wait".
     */
    public void run() {
        int len;
        while (this.running) {
            len = text.length();
            if (dotCount != 3) {
                text.append(".");
                dotCount++;
            } else {
                dotCount = 0;
                text.delete(len - 3, len);
            }
            view.showLoadingText(LoadingDotsThread.MSG_TITLE, text.toString());
            try {
                sleep(500);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
    }
}
