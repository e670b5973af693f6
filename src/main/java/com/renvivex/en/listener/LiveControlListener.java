package com.renvivex.en.listener;

/**
 * Live stream control asked of the camera live screen by LiveHelper; its buttons report through
 * OnCheckListener.
 */
public interface LiveControlListener extends OnCheckListener {
    void resumeLive();

    void pauseLive();

    void showClarityHint();
}
