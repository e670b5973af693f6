/*
 * Reusable byte buffer with a logical length and a timestamp; the buffer starts at 512 KiB and
 * only ever grows.
 */
package com.renvivex.en.model.payload;

public class PayloadData {

    private static final int DEFAULT_SIZE = 512 * 1024;

    private byte[] mData;
    private int mLength;
    private int mTimeStamp;

    public PayloadData() {
        // Set default buffer size to 512k
        setLength(DEFAULT_SIZE);
    }

    public int getLength() {
        return mLength;
    }

    /**
     * The array is replaced only when it is missing or shorter than the new length, so a smaller
     * length keeps the larger buffer; growing from 512 KiB to 600 KiB yields a fresh zeroed array
     * and the old bytes are lost.
     */
    public void setLength(int length) {
        mLength = length;
        if (mData == null) {
            mData = new byte[mLength];
        }

        if (mData.length < length) {
            mData = new byte[mLength];
        }
    }

    public int getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        mTimeStamp = timeStamp;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        // Copies exactly getLength() bytes, so data must hold at least that many or arraycopy
        // throws IndexOutOfBoundsException.
        System.arraycopy(data, 0, mData, 0, mLength);
    }
}
