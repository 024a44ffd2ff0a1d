package com.xiaomi.channel.ppl;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final PPLCompleteInfoActivity activity;

    ActionClickListener(PPLCompleteInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Only opens the chooser; the choice is handled by PhotoChoiceListener.
     */
    @Override
    public void onClick(View view) {
        // call dialog for selecting choices, like load photo from
        // gallery or take photo with camera.
        activity.showAvatarChoiceDialog();
    }

}
