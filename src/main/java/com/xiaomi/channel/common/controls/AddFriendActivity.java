/*
 * Decides at creation what to do with the account, nick, refer and request type taken from the
 * launching intent. The activity sets no layout of its own. Adding your own account shows a toast
 * and finishes. Request types 1, 12 and 114 show an already-added toast that includes the nick,
 * then finish. Any other type starts an AddFriendTask, and AddFriendResultCallback receives its
 * result.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.friend.AddFriendTask;

public class AddFriendActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_NICK = "nick";
    public static final String EXTRA_REFER = "refer";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_NOTICE = "miba_notice";

    /**
     * Read from EXTRA_TYPE. When that extra is missing it defaults to 5, which goes down the
     * add-task branch.
     */
    private int requestType;
    // 添加好友的来源标记
    public static final String extraA = "a";    
    public static final String extraD = "d";
    public static final String extraS = "s";
    public static final String extraE = "e";
    public static final String extraC = "c";
    public static final String extraJ = "j";
    public static final String extraG = "g";
    public static final String extraB = "b";
    public static final String extraN = "n";
    public static final String extraK = "k";
    public static final String extraF = "f";
    public static final String extraO = "o";
    public static final String extraCl = "cl";
    public static final String extraH = "h";
    public static final String extraI = "i";
    public static final String extraL = "l";
    public static final String extraM = "m";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        String nick = getIntent().getStringExtra(EXTRA_NICK);
        String refer = getIntent().getStringExtra(EXTRA_REFER);
        requestType = getIntent().getIntExtra(EXTRA_TYPE, 5);
        // equals is called on the user id, so a null account never matches here and falls through
        // to the request-type checks.
        if (XiaoMiJID.getInstance(this).getUserId().equals(account)) {

            Toast.makeText(AddFriendActivity.this, ResourceIds.cannot_add_self, Toast.LENGTH_SHORT).show();
            finish();
        } else if (1 != requestType && 12 != requestType && 114 != requestType) {
            // This branch does not call finish(); the task is started with execute and its result
            // goes to the callback.
            AddFriendTask task = new AddFriendTask(AddFriendActivity.this, account, "", refer, requestType);
            task.setListener(new AddFriendResultCallback(this));
            task.execute();
        } else {
            // The nick is formatted into the friend_already_added string as it is, including when
            // the extra was missing.
            Toast.makeText(AddFriendActivity.this, getString(ResourceIds.friend_already_added, nick), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


}
