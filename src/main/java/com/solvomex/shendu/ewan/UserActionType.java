/*
 * Integer codes sent as the "type" field by UserActionLog.commitUserAction.
 */
package com.solvomex.shendu.ewan;

// 上报的用户行为类型
public class UserActionType {
    /**
     * Values run 1 to 9 with no gaps; reusing or renumbering one changes what already-sent events
     * mean.
     */
    public static final int ClickIcon = 1;
    public static final int SdkInit = 2;
    public static final int SdkInitComp = 3;
    public static final int UpdateTip = 4;
    public static final int UpdateStart = 5;
    public static final int UpdateComp = 6;
    public static final int LoadEngine = 7;
    public static final int SdkLoginStart = 8;
    public static final int SdkLoginEnd = 9;
}
