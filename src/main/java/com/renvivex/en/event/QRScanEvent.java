package com.renvivex.en.event;

/**
 * Bus actions; each value names its holder, so equal names in two holders stay two events.
 */
public final class QRScanEvent {

    public static final String BACK_TO_SCAN = "QRScanEvent.BACK_TO_SCAN";

    public static final String DECODE_FILE_RESULT = "QRScanEvent.DECODE_FILE_RESULT";

    public static final String GALLERY_SHOWN = "QRScanEvent.GALLERY_SHOWN";

    public static final String GO_BACK = "QRScanEvent.GO_BACK";

    public static final String RESUME_SCAN = "QRScanEvent.RESUME_SCAN";

    public static final String SCAN_RESULT = "QRScanEvent.SCAN_RESULT";

    public static final String TITLE_CHANGED = "QRScanEvent.TITLE_CHANGED";

    private QRScanEvent() {
    }
}
