/*
 * Drives blacklist search from the search box, and reacts only in onTextChanged.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class BlacklistSearchWatcher implements TextWatcher{
    final BlacklistManagementActivity activity;
    
    BlacklistSearchWatcher(BlacklistManagementActivity activity){
        this.activity = activity;
    }

    public void afterTextChanged(Editable editable){
    }
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
        
    }
    public void onTextChanged(CharSequence text, int start, int before, int count){
        String query;
        // Null and empty text both become an empty query, which turns search mode off. Any other
        // text turns it on and reapplies the filter on each change.
        if(TextUtils.isEmpty(text)){
            query = "";
        }else{
            query = text.toString();
        }
        if(TextUtils.isEmpty(query)){
            activity.setSearchMode(false);
        }else{
            activity.setSearchMode(true);
            activity.searcher.applyFilter(query);
        }
    }
    
}
