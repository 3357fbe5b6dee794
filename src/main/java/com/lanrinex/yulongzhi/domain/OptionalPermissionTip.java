package com.lanrinex.yulongzhi.domain;

/**
 * The texts of the dialog shown when an optional permission is refused for good.
 */
public class OptionalPermissionTip {
    public String mTitle;
    public String mMsg;
    public String mCancelBtnStr;
    public String mSettingBtnStr;
}
