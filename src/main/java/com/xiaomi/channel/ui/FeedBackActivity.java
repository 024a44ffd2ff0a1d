/*
 * Lets the user pick one of seven feedback categories, then opens a floating input dialog
 * pre-filled with any draft kept for that category and submits the entered text with a background
 * task. A tap on a category view runs onClick, which replaces any earlier dialog, configures it
 * through selectProblem and shows it. selectProblem records the chosen category in problemId,
 * problemType and problemTitle, and submitFeedback reads the dialog's checkbox when sending.
 * Drafts live in the info field of each ProblemType constant, so they outlive this activity and
 * are shared by all its instances in the process. updateProblemInfo and resetProblemInfo act on
 * the current problemType, so a category must have been tapped first.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.xiaomi.channel.common.controls.FloatInputDialog;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

public class FeedBackActivity extends Activity implements View.OnClickListener {
    /**
     * Title passed to showInput; set per category in selectProblem.
     */
    private String problemTitle;
    /**
     * Code of the selected ProblemType, from "1" to "7"; package-private so classes in this
     * package that hold the activity can read it.
     */
    String problemId;
    /**
     * "1" when CommonUtils.isChinaRegion is true, otherwise "2"; recomputed on every category tap.
     */
    String networkType;
    /**
     * Pre-filled text passed to showInput; copied from the chosen category's draft in
     * selectProblem and blanked by updateProblemInfo.
     */
    private String problemInfo;
    ProgressDialog waitingDialog;
    FloatInputDialog inputDialog;

    /**
     * Null until the first category tap; a switch on a null enum throws NullPointerException, so
     * resetProblemInfo and updateProblemInfo need selectProblem to have run.
     */
    private ProblemType problemType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedbacknew);
        View recordPro = findViewById(R.id.record_pro);
        View netPro = findViewById(R.id.net_pro);
        View cardPro = findViewById(R.id.card_pro);
        View miworldPro = findViewById(R.id.miworld_pro);
        View suggestionPro = findViewById(R.id.suggestion_pro);
        View otherPro = findViewById(R.id.other_pro);
        View miyuPro = findViewById(R.id.miyu_pro);
        // All seven category views share this activity as their listener; selectProblem tells them
        // apart by view id.
        recordPro.setOnClickListener(this);
        netPro.setOnClickListener(this);
        cardPro.setOnClickListener(this);
        miworldPro.setOnClickListener(this);
        suggestionPro.setOnClickListener(this);
        otherPro.setOnClickListener(this);
        miyuPro.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps an open dialog from outliving the activity's window.
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Needs inputDialog to exist, so it can only run after a category tap; the trimmed text goes
     * to the task as miid and the untrimmed text is passed as well.
     */
    void submitFeedback(CharSequence text) {
        String miid = text.toString().trim();
        // Read once so the host dump and the task both get the same checkbox value.
        final boolean isChecked = inputDialog.isChecked();
        waitingDialog = ProgressDialog.show(FeedBackActivity.this, "",
                getString(R.string.feedback_waiting));
        // Cancelable, so the back key can close the waiting dialog while the task is still
        // running.
        waitingDialog.setCancelable(true);
        // if submit with LOG, then dump the host states
        if (isChecked) {
            // Runs on the calling thread before the task is created and started.
            MyLog.log(2, HostManager.dumpHostState());
        }
        new FeedbackSubmitTask(this, isChecked, getApplicationContext(), miid,
                text).execute();
    }

    @Override
    public void onClick(View v) {
        // Every tap builds a fresh dialog, so the old one is dismissed first and only one is ever
        // showing.
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
        createInputDialog();
        selectProblem(v);
        // Must follow selectProblem, which sets the problemInfo and problemTitle shown here.
        inputDialog.showInput(problemInfo, problemTitle);
    }

    private void createInputDialog() {
        inputDialog = new FloatInputDialog(this, new FeedbackFloatActionListener(this));
    }

    private void selectProblem(View v) {
        // Shared setup for every category: input capped at 200, no clear button or image, fixed
        // title, background and send label.
        inputDialog.setMaxLength(200);
        inputDialog.hideClearButton();
        inputDialog.showContainer();
        inputDialog.hideImage();
        inputDialog.setTitleText(getString(R.string.report_choose_info));
        inputDialog.setBackgroundResource2(R.drawable.all_input);
        inputDialog.setSendText(getString(R.string.report_ok_button));
        if (CommonUtils.isChinaRegion(this)) {
            networkType = "1";
        } else {
            networkType = "2";
        }
        // Each case sets problemId, problemType, problemTitle and a hint; a view id matching no
        // case leaves the previous values in place.
        switch (v.getId()) {
        case R.id.miyu_pro:
            problemId = ProblemType.MiyuPro.getCode();
            problemType = ProblemType.MiyuPro;
            problemTitle = getString(R.string.namecard_voip_chat);
            inputDialog.setHint(getString(R.string.report_miyu_pro_content));
            if (!TextUtils.isEmpty(ProblemType.MiyuPro.info)) {
                problemInfo = ProblemType.MiyuPro.getInfo().toString();
            }
            break;

        case R.id.record_pro:
            problemId = ProblemType.RecordPro.getCode();
            problemType = ProblemType.RecordPro;
            problemTitle = getString(R.string.report_recordPro);
            inputDialog.setHint(getString(R.string.report_record_pro_content));
            if (!TextUtils.isEmpty(ProblemType.RecordPro.info)) {
                problemInfo = ProblemType.RecordPro.getInfo().toString();
            }
            break;

        case R.id.net_pro:
            problemId = ProblemType.NetPro.getCode();
            problemType = ProblemType.NetPro;
            problemTitle = getString(R.string.report_netPro);
            inputDialog.setHint(getString(R.string.report_net_pro_content));
            if (!TextUtils.isEmpty(ProblemType.NetPro.info)) {
                problemInfo = ProblemType.NetPro.getInfo().toString();
            }
            break;

        case R.id.card_pro:
            problemId = ProblemType.CardPro.getCode();
            problemType = ProblemType.CardPro;
            problemTitle = getString(R.string.report_cardPro);
            inputDialog.setHint(getString(R.string.report_card_pro_content));
            if (!TextUtils.isEmpty(ProblemType.CardPro.info)) {
                problemInfo = ProblemType.CardPro.getInfo().toString();
            }
            break;

        case R.id.miworld_pro:
            problemId = ProblemType.MiWorldPro.getCode();
            problemType = ProblemType.MiWorldPro;
            problemTitle = getString(R.string.report_miworld);
            inputDialog.setHint(getString(R.string.report_miworld_pro_content));
            if (!TextUtils.isEmpty(ProblemType.MiWorldPro.info)) {
                problemInfo = ProblemType.MiWorldPro.getInfo().toString();
            }
            break;

        case R.id.suggestion_pro:
            problemId = ProblemType.SuggestionPro.getCode();
            problemType = ProblemType.SuggestionPro;
            problemTitle = getString(R.string.report_prosuggestion);
            inputDialog.setHint(getString(R.string.report_pro_suggestion));
            // do not report log files when select pro_suggestion
            inputDialog.setChecked(false);
            if (!TextUtils.isEmpty(ProblemType.SuggestionPro.info)) {
                problemInfo = ProblemType.SuggestionPro.getInfo().toString();
            }
            break;

        case R.id.other_pro:
            problemId = ProblemType.OtherPro.getCode();
            problemType = ProblemType.OtherPro;
            problemTitle = getString(R.string.report_others);
            inputDialog.setHint(getString(R.string.report_others_pro));
            if (!TextUtils.isEmpty(ProblemType.OtherPro.info)) {
                problemInfo = ProblemType.OtherPro.getInfo().toString();
            }
            break;
        }
    }

    /**
     * Blanks the current category's draft, so the isEmpty check in selectProblem skips it on later
     * taps; the switch covers all seven constants.
     */
    final void resetProblemInfo() {
        switch (problemType) {
        case RecordPro:
            ProblemType.RecordPro.setInfo("");
            break;
        case NetPro:
            ProblemType.NetPro.setInfo("");
            break;
        case CardPro:
            ProblemType.CardPro.setInfo("");
            break;
        case MiWorldPro:
            ProblemType.MiWorldPro.setInfo("");
            break;
        case SuggestionPro:
            ProblemType.SuggestionPro.setInfo("");
            break;
        case OtherPro:
            ProblemType.OtherPro.setInfo("");
            break;
        case MiyuPro:
            ProblemType.MiyuPro.setInfo("");
            break;
        }
    }

    /**
     * Stores contents as the current category's draft and clears problemInfo. Example: with
     * problemType RecordPro, calling this with "abc" makes a later RecordPro tap pre-fill "abc".
     */
    final void updateProblemInfo(CharSequence contents) {
        problemInfo = "";
        switch (problemType) {
        case RecordPro:
            ProblemType.RecordPro.setInfo(contents);
            break;
        case NetPro:
            ProblemType.NetPro.setInfo(contents);
            break;
        case CardPro:
            ProblemType.CardPro.setInfo(contents);
            break;
        case MiWorldPro:
            ProblemType.MiWorldPro.setInfo(contents);
            break;
        case SuggestionPro:
            ProblemType.SuggestionPro.setInfo(contents);
            break;
        case OtherPro:
            ProblemType.OtherPro.setInfo(contents);
            break;
        case MiyuPro:
            ProblemType.MiyuPro.setInfo(contents);
            break;
        }
    }

    /**
     * Enum constants are single instances, so each constant's info is one draft shared across the
     * whole process.
     */
    public enum ProblemType {
        // 1表示录音报障，2表示网络报障，3表示密信报障，4表示密世界报障，5表示其它建议，6表示其它，7表示密语相关，与问题列表对应
        RecordPro("1"), NetPro("2"), CardPro("3"), MiWorldPro("4"), SuggestionPro(
                "5"), OtherPro("6"), MiyuPro("7");

        private final String code;
        /**
         * Package-private and mutable; starts as "" so a category with no draft is skipped by the
         * isEmpty checks.
         */
        CharSequence info = "";

        private ProblemType(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }

        public void setInfo(CharSequence info) {
            this.info = info;
        }

        public CharSequence getInfo() {
            return this.info;
        }
    }
}
