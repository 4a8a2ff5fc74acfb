/*
 * Immutable value describing one suggestion notification: a time-of-day type, a message index and
 * an action index. The constructor resolves the matching string resource ids once through
 * NotifyMessageRes. Equality, hashCode and toString use only the three indices, since both
 * resource ids follow from them.
 */
package com.obralix.music.data.notification.suggest;

public final class NotifyData {
    private final int type;
    private final int prePos;
    private final int sufPos;

    private final int messageRes;
    private final int actionRes;

    public NotifyData(int type, int prePos, int sufPos) {
        this.type = type;
        this.prePos = prePos;
        this.sufPos = sufPos;

        // sufPos indexes the six action messages, so it must be 0–5 or the lookup throws
        // ArrayIndexOutOfBoundsException; prePos likewise must be 0–2 for the three time-of-day
        // arrays.
        this.actionRes = NotifyMessageRes.getActionMessage(sufPos);
        // type 0: morning, 1: afternoon, anything else: evening
        switch (type) {
            case 0:
                this.messageRes = NotifyMessageRes.getMorningMessage(prePos);
                break;
            case 1:
                this.messageRes = NotifyMessageRes.getAfternoonMessage(prePos);
                break;
            default:
                this.messageRes = NotifyMessageRes.getEveningMessage(prePos);
                break;
        }
    }

    public final int getPrePos() {
        return prePos;
    }

    public final int getMessageRes() {
        return messageRes;
    }

    public final int getSufPos() {
        return sufPos;
    }

    public final int getActionRes() {
        return actionRes;
    }

    public final int getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NotifyData)) return false;
        NotifyData data = (NotifyData) other;
        if (type != data.type
                || prePos != data.prePos
                || sufPos != data.sufPos
        ) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the indices; e.g. type 1, prePos 2, sufPos 0 gives
        // 31*1+2 = 33, then 31*33+0 = 1023.
        int res = type;
        res = 31 * res + prePos;
        res = 31 * res + sufPos;
        return res;
    }

    @Override
    public String toString() {
        return "NotifyData(type=" + type + ", prePos=" + prePos + ", sufPos=" + sufPos + ')';
    }
}
