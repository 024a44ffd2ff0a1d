/*
 * Forwards every click on the view it is attached to straight to the activity's createGroup, with
 * no checks of its own.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

class CreateClickListener  implements android.view.View.OnClickListener {
    final CreateGroupActivity activity;
    
    CreateClickListener(CreateGroupActivity activity){
        this.activity = activity ;
    }

      @Override
      public void onClick(View view) {
          this.activity.createGroup();
      }
  }
