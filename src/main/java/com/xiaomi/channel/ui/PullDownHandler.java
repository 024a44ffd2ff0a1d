/*
 * Animates a pulled-down view back to its initial height. Each what-0 message shrinks the layout's
 * pullDistance and resizes targetView to initialHeight plus pullDistance. It then re-posts itself
 * through the layout's handler every 20 ms until the distance reaches 0, when MODE is reset to 1.
 * MODE is the divisor for the fast first phase and must be at least 1.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

class PullDownHandler extends Handler
{

    PullDownHandler(PullDownLinearLayout pullDownLinearLayout) {
        super();
        this.pullDownLinearLayout = pullDownLinearLayout;
    }

    public void handleMessage(Message message)
    {
        if (message.what == 0)
        {
            if (pullDownLinearLayout.pullDistance > 0)
            {
                ViewGroup.LayoutParams layoutparams = pullDownLinearLayout.targetView.getLayoutParams();
                // Shrink slowly near the end, otherwise divide the distance by a growing step count
                if (pullDownLinearLayout.pullDistance < pullDownLinearLayout.finalPullDistance / 3) {
                    pullDownLinearLayout.pullDistance = pullDownLinearLayout.pullDistance - 10;
                    pullDownLinearLayout.MODE = 1;
                } else {
                    pullDownLinearLayout.pullDistance = pullDownLinearLayout.finalPullDistance / pullDownLinearLayout.MODE;
                    pullDownLinearLayout.MODE = 1 + pullDownLinearLayout.MODE;
                }
                if (pullDownLinearLayout.pullDistance < 0)
                    pullDownLinearLayout.pullDistance = 0;
                layoutparams.height = pullDownLinearLayout.initialHeight + pullDownLinearLayout.pullDistance;
                pullDownLinearLayout.targetView.setLayoutParams(layoutparams);
            }
            if(pullDownLinearLayout.pullDistance > 0)
            {
                pullDownLinearLayout.handler.sendEmptyMessageDelayed(0, 20L);
            } else
            {
                pullDownLinearLayout.MODE = 1;
            }
        }
        super.handleMessage(message);
    }

    final PullDownLinearLayout pullDownLinearLayout;
}
