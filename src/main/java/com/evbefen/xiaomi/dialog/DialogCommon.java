package com.evbefen.xiaomi.dialog;

/**
 * The common prompt under the name its callers use: CommonDialog already holds all they call
 * (setTitle, setContent, setHideCancel, isOk, the listener on either button).
 */
public class DialogCommon extends CommonDialog {
}
