/*
 * Handles the group chat screen's messages on the main thread, keyed by the what code. It toggles
 * the loading and refresh indicators, drives the voice recorder's volume meter and countdown, adds
 * new and older messages, and refreshes views or group info. Codes 3 and 4 repost themselves to
 * form timed loops.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel_mface.R;

import java.util.List;

class MucMessageHandler extends Handler
{
    final MucComposeMessageActivity activity;

    MucMessageHandler(MucComposeMessageActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        // Messages that arrive once the activity is finishing, including delayed reposts, are
        // dropped here, and this ends both loops.
        if (this.activity.isFinishing())
            return;
        int what = msg.what;
        switch (what)
        {
            case 1:
                MucComposeMessageActivity.setLoadingVisible(activity, false);
                break;
            case 3:
                if (this.activity.voiceRecorder != null)
                {
                    int amplitude = this.activity.voiceRecorder.getVolume();
                    this.activity.volumeIndicator.setVolume(amplitude);
                    // The volume is resampled every 100 ms until voiceRecorder is null.
                    sendEmptyMessageDelayed(3, 100L);
                }
                break;
            case 4:
            {
                // arg1 holds the seconds left, and text appears only at 5 or below. With arg1 of
                // 6, nothing shows and 5 is sent a second later; 5 down to 0 each update the text,
                // and at 0 recording stops.
                int secondsLeft = msg.arg1;
                if (secondsLeft <= 5)
                    this.activity.recordCountdownText.setText(this.activity.getString(R.string.time_is_up, Integer.valueOf(secondsLeft)));
                if (secondsLeft > 0)
                {
                    Message countdownMessage = obtainMessage();
                    countdownMessage.what = 4;
                    secondsLeft--;
                    countdownMessage.arg1 = secondsLeft;
                    sendMessageDelayed(countdownMessage, 1000L);
                    break;
                }
                this.activity.voiceRecorder.stopRecording(false);
                break;
            }
            case 5:
                // This stops the recorder with true, where the countdown's end passes false.
                this.activity.voiceRecorder.stopRecording(true);
                break;
            case 6:
            {
                MucMessage mucMessage = (MucMessage) msg.obj;
                MucComposeMessageActivity.onNewMessage(activity, mucMessage);
                break;
            }
            case 7:
                MucComposeMessageActivity.setRefreshing(activity, false);
                break;
            case 8:
            {
                List oldMessages = (List) msg.obj;
                MucComposeMessageActivity.onOldMessagesLoaded(activity, oldMessages);
                MyLog.log("MESSAGE_CODE_PULL_OLD_RESULT,time:" + System.currentTimeMillis());
                if (!this.activity.skipAutoScroll)
                {
                    // With no older messages, the list scrolls to the bottom after 300 ms.
                    // Otherwise the selection is size minus oldMessageCount, so 50 messages with
                    // 20 old selects position 30.
                    if (this.activity.oldMessageCount == 0)
                    {
                        this.activity.listContainer.postDelayed(new RefreshMessagesRunnable(this), 300L);
                        break;
                    }
                    this.activity.listView.setSelection(this.activity.messageList.size() - this.activity.oldMessageCount);
                }
                break;
            }
            case 9:
                this.activity.refreshViews();
                break;
            case 1201:
                this.activity.refreshGroupInfo();
                break;
            default:
                MyLog.log("invalid message code " + what);
                break;
        }
    }
}
