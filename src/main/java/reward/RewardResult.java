/*
 * An immutable value whose constructor takes every field in declaration order and assigns it
 * unchecked. Null strings and any amount or error code pass straight through, and callers read the
 * public final fields directly.
 */
package reward;

/**
 * The reward outcome of a rewarded video, as sent to Flutter.
 */
public final class RewardResult {
    public final String posId;
    public final int rewardType;
    public final boolean valid;
    public final int amount;
    public final String name;
    public final int errorCode;
    public final String errorMsg;
    public final String customData;
    public final String userId;

    public RewardResult(String posId, int rewardType, boolean valid, int amount, String name, int errorCode, String errorMsg, String customData, String userId) {
        this.posId = posId;
        this.rewardType = rewardType;
        this.valid = valid;
        this.amount = amount;
        this.name = name;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.customData = customData;
        this.userId = userId;
    }
}
