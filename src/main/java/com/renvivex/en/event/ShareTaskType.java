package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class ShareTaskType {

    public static final String CREATE_QR_CODE = "ShareTaskType.CREATE_QR_CODE";

    public static final String SAVE_IMAGE = "ShareTaskType.SAVE_IMAGE";

    private ShareTaskType() {
    }
}
