package com.renvivex.en.encoder.callback;

/**
 * Told once for every frame handed to the encoder.
 */
public interface EncoderCallback {
    /**
     * @param error true when the frame was not encoded
     */
    void onFrameAcked(boolean error);
}
