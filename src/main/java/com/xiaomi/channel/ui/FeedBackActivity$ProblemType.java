package com.xiaomi.channel.ui;

/**
 * The codes match the problem list: 1 recording, 2 network, 3 card, 4 mi world, 5 suggestion, 6
 * other, 7 miyu. The info field is mutable shared state that keeps a draft per category for the
 * life of the process.
 */
public enum FeedBackActivity$ProblemType {
    // 1表示录音报障，2表示网络报障，3表示密信报障，4表示密世界报障，5表示其它建议，6表示其它，7表示密语相关，与问题列表对应
    RecordPro("1"), NetPro("2"), CardPro("3"), MiWorldPro("4"), SuggestionPro(
            "5"), OtherPro("6"), MiyuPro("7");

    private final String code;
    /**
     * Starts empty, so TextUtils.isEmpty reports no draft until setInfo is called.
     */
    CharSequence info = "";

    private FeedBackActivity$ProblemType(String code) {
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
