/*
 * Sends a bind request to the screen for its SNS type. bindSns maps Renren and both Sina Weibo
 * types to SnsOAuthAndBindActivity, with the type as an extra; the screen is started for a result
 * when the context is an activity. Facebook, QQ and unknown types reach protected hooks or
 * branches that fail an assertion in this class. Every other public method routes straight to
 * bindSns.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;

/**
 * Starts binding an SNS account according to its type.
 */
public class SnsBinder {

    /**
     * Request code for startActivityForResult, drawn once from the application's id counter when
     * this class is initialised.
     */
    public static final int REQUEST_CODE = CommonApplication.nextId();

    protected static SnsBinder instance = null;

    protected SnsBinder() {

    }

    /**
     * Created on first call and reused afterwards; this method only ever creates a plain
     * SnsBinder, though the protected field can hold a subclass.
     */
    public static SnsBinder getInstance() {
        if (instance == null) {
            instance = new SnsBinder();
        }
        return instance;
    }

    /**
     * Type strings are matched exactly and case matters; for example "re" falls through to the
     * final assertion, not to bindRenren.
     */
    public void bindSns(final Context c, String snsType) {

        if ("RE".equals(snsType)) {
            bindRenren(c);
        } else if ("FB".equals(snsType)) {
            bindFacebook(c);
        } else if ("SINA_WEIBO".equals(snsType) || "SINA_WEIBO_MIBA".equals(snsType)){
            startOAuthActivity(c, snsType);
        } else if ("OPEN_QQ".equals(snsType)) {
            bindQq(c);
        } else {
            CommonUtils.assertTrue(false);
        }
    }

    protected void bindQq(Context c) {
        CommonUtils.assertTrue(false);
    }

    protected void bindFacebook(Context c) {
        CommonUtils.assertTrue(false);
    }

    protected void bindRenren(Context c) {
        Intent intent = new Intent(c, SnsOAuthAndBindActivity.class);
        intent.putExtra("extra_bind_type", "RE");

        // Only an activity can receive a result, so any other context starts the screen without
        // one.
        if (c instanceof Activity) {
            ((Activity) c).startActivityForResult(intent, REQUEST_CODE);
        } else {
            c.startActivity(intent);
        }
    }

    /**
     * Same launch as bindRenren, but the given type is passed through unchanged as the extra.
     */
    protected void startOAuthActivity(Context c, String bindType) {

        Intent intent = new Intent(c, SnsOAuthAndBindActivity.class);
        intent.putExtra("extra_bind_type", bindType);

        if (c instanceof Activity) {
            ((Activity) c).startActivityForResult(intent, REQUEST_CODE);
        } else {
            c.startActivity(intent);
        }
    }

    // Binding, or binding again, the account of an SNS type, as bindSns does.

    public void bind(Context c, String snsType) {
        bindSns(c, snsType);
    }

    public void bindAccount(Context c, String snsType) {
        bindSns(c, snsType);
    }

    public void startBind(Context c, String snsType) {
        bindSns(c, snsType);
    }

    public void refreshBinding(Context c, String snsType) {
        bindSns(c, snsType);
    }

    /**
     * Sharing needs a bound account, so this binds it first.
     */
    public void shareTo(Context c, String snsType) {
        bindSns(c, snsType);
    }

    /**
     * An expired token is replaced by binding the account again.
     */
    public void onTokenExpired(Context c, String snsType) {
        bindSns(c, snsType);
    }
}
