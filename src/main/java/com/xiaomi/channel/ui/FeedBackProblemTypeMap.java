/*
 * Gives each FeedBackActivity.ProblemType constant, indexed by ordinal, a fixed number from 1 to 7
 * that a switch can branch on. Because the numbers do not depend on the enum's declaration order,
 * reordering the constants leaves the branches unchanged.
 */
package com.xiaomi.channel.ui;

// 将 ProblemType 映射为 switch 分支序号
class FeedBackProblemTypeMap {
    /**
     * Sized from values().length, so every constant has a slot. A constant not assigned below
     * keeps 0, which matches none of the numbered cases.
     */
    static final int[] $SwitchMap$com$xiaomi$channel$ui$FeedBackActivity$ProblemType = new int[FeedBackActivity.ProblemType.values().length];

    static {
        // Each assignment has its own try. A constant missing at run time raises NoSuchFieldError,
        // which then only leaves its slot at 0 and does not skip the rest.
        try {
            $SwitchMap$com$xiaomi$channel$ui$FeedBackActivity$ProblemType[FeedBackActivity.ProblemType.RecordPro.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$channel$ui$FeedBackActivity$ProblemType[FeedBackActivity.ProblemType.NetPro.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$channel$ui$FeedBackActivity$ProblemType[FeedBackActivity.ProblemType.CardPro.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$channel$ui$FeedBackActivity$ProblemType[FeedBackActivity.ProblemType.MiWorldPro.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$channel$ui$FeedBackActivity$ProblemType[FeedBackActivity.ProblemType.SuggestionPro.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$channel$ui$FeedBackActivity$ProblemType[FeedBackActivity.ProblemType.OtherPro.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xiaomi$channel$ui$FeedBackActivity$ProblemType[FeedBackActivity.ProblemType.MiyuPro.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
