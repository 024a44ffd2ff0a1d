package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * An empty query leaves search mode; any other text enters search mode and starts the search.
 */
class BlacklistSearchWatcher implements TextWatcher{
    final BlacklistManagementActivity activity;
    
    BlacklistSearchWatcher(BlacklistManagementActivity activity){
        this.activity = activity;
    }

    public void afterTextChanged(Editable editable){
    }
    
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k){
        
    }
    public void onTextChanged(CharSequence charsequence, int i, int j, int k){
        String s;
        if(TextUtils.isEmpty(charsequence)){
            s = "";
        }else{
            s = charsequence.toString();
        }
        if(TextUtils.isEmpty(s)){
            activity.setSearchMode(false);
        }else{
            activity.setSearchMode(true);
            activity.searcher.applyFilter(s);
        }
    }
    
}
