/*
 * Keeps the activity's commit button enabled exactly while the watched compound button is checked,
 * and disables it again when the button is unchecked.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.widget.CompoundButton;

class ButtonEnableListener  implements android.widget.CompoundButton.OnCheckedChangeListener {
    final CreateGroupActivity activity;

    ButtonEnableListener(CreateGroupActivity activity) {
        this.activity = activity;
    }

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if(isChecked){
              this.activity.commitButton.setEnabled(true) ;
          }else{
              this.activity.commitButton.setEnabled(false) ;
          }
      }
  }
