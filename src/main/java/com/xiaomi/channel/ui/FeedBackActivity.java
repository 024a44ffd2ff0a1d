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

/**
 * Screen listing seven feedback categories; tapping one opens a floating input dialog with that
 * category's title, hint and any draft text kept from an earlier visit.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
    private String problemTitle;
    String problemId;
    String networkType;
    private String problemInfo;
    ProgressDialog waitingDialog;
    FloatInputDialog inputDialog;

    /**
     * Set by selectProblem and read by resetProblemInfo and updateProblemInfo; both switch on it,
     * so calling either before any category is tapped throws a NullPointerException.
     */
    private FeedBackActivity$ProblemType problemType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedbacknew);
        View recordPro = findViewById(R.id.record_pro);
        View netPro = findViewById(R.id.net_pro);
        View cardPro = findViewById(R.id.card_pro);
        View miworldPro = findViewById(R.id.miworld_pro);
        View suggestionPro = findViewById(R.id.suggestion_pro);
        View otherPro = findViewById(R.id.other_pro);
        View miyuPro = findViewById(R.id.miyu_pro);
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
        // A dialog still showing when the activity goes away would leak its window, so it is
        // dismissed first.
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The trimmed text is passed as miid while the untrimmed text is passed too. The checkbox
     * state is read before the task starts, so later changes to the dialog do not affect this
     * submission.
     */
    void submitFeedback(CharSequence text) {
        String miid = text.toString().trim();
        final boolean isChecked = inputDialog.isChecked();
        waitingDialog = ProgressDialog.show(FeedBackActivity.this, "",
                getString(R.string.feedback_waiting));
        // Cancelable so the user can back out of the waiting dialog while the task runs.
        waitingDialog.setCancelable(true);
        // if submit with LOG, then dump the host states
        if (isChecked) {
            MyLog.log(2, HostManager.dumpHostState());
        }
        new FeedbackSubmitTask(this, isChecked, getApplicationContext(), miid,
                text).execute();
    }

    @Override
    public void onClick(View v) {
        // Every tap builds a fresh dialog, so an old one is dismissed first to avoid stacking
        // windows.
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
        createInputDialog();
        // selectProblem fills problemInfo and problemTitle, so it must run before showInput reads
        // them.
        selectProblem(v);
        inputDialog.showInput(problemInfo, problemTitle);
    }

    private void createInputDialog() {
        inputDialog = new FloatInputDialog(this, new FeedbackFloatActionListener(this));
    }

    /**
     * Configures the dialog for the tapped view and records the matching category. An id outside
     * the seven cases leaves problemId, problemType and problemTitle as they were.
     */
    private void selectProblem(View v) {
        inputDialog.setMaxLength(200);
        inputDialog.hideClearButton();
        inputDialog.showContainer();
        inputDialog.hideImage();
        inputDialog.setTitleText(getString(R.string.report_choose_info));
        inputDialog.setBackgroundResource2(R.drawable.all_input);
        inputDialog.setSendText(getString(R.string.report_ok_button));
        // The region code is stored as "1" for China and "2" elsewhere.
        if (CommonUtils.isChinaRegion(this)) {
            networkType = "1";
        } else {
            networkType = "2";
        }
        switch (v.getId()) {
        case R.id.miyu_pro:
            problemId = FeedBackActivity$ProblemType.MiyuPro.getCode();
            problemType = FeedBackActivity$ProblemType.MiyuPro;
            problemTitle = getString(R.string.namecard_voip_chat);
            inputDialog.setHint(getString(R.string.report_miyu_pro_content));
            // problemInfo is only overwritten when the category has a draft; with an empty draft
            // it keeps whatever the previous category left, unless updateProblemInfo has cleared
            // it.
            if (!TextUtils.isEmpty(FeedBackActivity$ProblemType.MiyuPro.info)) {
                problemInfo = FeedBackActivity$ProblemType.MiyuPro.getInfo().toString();
            }
            break;

        case R.id.record_pro:
            problemId = FeedBackActivity$ProblemType.RecordPro.getCode();
            problemType = FeedBackActivity$ProblemType.RecordPro;
            problemTitle = getString(R.string.report_recordPro);
            inputDialog.setHint(getString(R.string.report_record_pro_content));
            if (!TextUtils.isEmpty(FeedBackActivity$ProblemType.RecordPro.info)) {
                problemInfo = FeedBackActivity$ProblemType.RecordPro.getInfo().toString();
            }
            break;

        case R.id.net_pro:
            problemId = FeedBackActivity$ProblemType.NetPro.getCode();
            problemType = FeedBackActivity$ProblemType.NetPro;
            problemTitle = getString(R.string.report_netPro);
            inputDialog.setHint(getString(R.string.report_net_pro_content));
            if (!TextUtils.isEmpty(FeedBackActivity$ProblemType.NetPro.info)) {
                problemInfo = FeedBackActivity$ProblemType.NetPro.getInfo().toString();
            }
            break;

        case R.id.card_pro:
            problemId = FeedBackActivity$ProblemType.CardPro.getCode();
            problemType = FeedBackActivity$ProblemType.CardPro;
            problemTitle = getString(R.string.report_cardPro);
            inputDialog.setHint(getString(R.string.report_card_pro_content));
            if (!TextUtils.isEmpty(FeedBackActivity$ProblemType.CardPro.info)) {
                problemInfo = FeedBackActivity$ProblemType.CardPro.getInfo().toString();
            }
            break;

        case R.id.miworld_pro:
            problemId = FeedBackActivity$ProblemType.MiWorldPro.getCode();
            problemType = FeedBackActivity$ProblemType.MiWorldPro;
            problemTitle = getString(R.string.report_miworld);
            inputDialog.setHint(getString(R.string.report_miworld_pro_content));
            if (!TextUtils.isEmpty(FeedBackActivity$ProblemType.MiWorldPro.info)) {
                problemInfo = FeedBackActivity$ProblemType.MiWorldPro.getInfo().toString();
            }
            break;

        case R.id.suggestion_pro:
            problemId = FeedBackActivity$ProblemType.SuggestionPro.getCode();
            problemType = FeedBackActivity$ProblemType.SuggestionPro;
            problemTitle = getString(R.string.report_prosuggestion);
            inputDialog.setHint(getString(R.string.report_pro_suggestion));
            // do not report log files when select pro_suggestion
            inputDialog.setChecked(false);
            if (!TextUtils.isEmpty(FeedBackActivity$ProblemType.SuggestionPro.info)) {
                problemInfo = FeedBackActivity$ProblemType.SuggestionPro.getInfo().toString();
            }
            break;

        case R.id.other_pro:
            problemId = FeedBackActivity$ProblemType.OtherPro.getCode();
            problemType = FeedBackActivity$ProblemType.OtherPro;
            problemTitle = getString(R.string.report_others);
            inputDialog.setHint(getString(R.string.report_others_pro));
            if (!TextUtils.isEmpty(FeedBackActivity$ProblemType.OtherPro.info)) {
                problemInfo = FeedBackActivity$ProblemType.OtherPro.getInfo().toString();
            }
            break;
        }
    }

    /**
     * Clears the saved draft of the current category, for example after it has been submitted.
     */
    final void resetProblemInfo() {
        switch (problemType) {
        case RecordPro:
            FeedBackActivity$ProblemType.RecordPro.setInfo("");
            break;
        case NetPro:
            FeedBackActivity$ProblemType.NetPro.setInfo("");
            break;
        case CardPro:
            FeedBackActivity$ProblemType.CardPro.setInfo("");
            break;
        case MiWorldPro:
            FeedBackActivity$ProblemType.MiWorldPro.setInfo("");
            break;
        case SuggestionPro:
            FeedBackActivity$ProblemType.SuggestionPro.setInfo("");
            break;
        case OtherPro:
            FeedBackActivity$ProblemType.OtherPro.setInfo("");
            break;
        case MiyuPro:
            FeedBackActivity$ProblemType.MiyuPro.setInfo("");
            break;
        }
    }

    final void updateProblemInfo(CharSequence contents) {
        // The field is cleared while the draft moves into the enum, so the next selectProblem
        // reloads it from there.
        problemInfo = "";
        switch (problemType) {
        case RecordPro:
            FeedBackActivity$ProblemType.RecordPro.setInfo(contents);
            break;
        case NetPro:
            FeedBackActivity$ProblemType.NetPro.setInfo(contents);
            break;
        case CardPro:
            FeedBackActivity$ProblemType.CardPro.setInfo(contents);
            break;
        case MiWorldPro:
            FeedBackActivity$ProblemType.MiWorldPro.setInfo(contents);
            break;
        case SuggestionPro:
            FeedBackActivity$ProblemType.SuggestionPro.setInfo(contents);
            break;
        case OtherPro:
            FeedBackActivity$ProblemType.OtherPro.setInfo(contents);
            break;
        case MiyuPro:
            FeedBackActivity$ProblemType.MiyuPro.setInfo(contents);
            break;
        }
    }
}
