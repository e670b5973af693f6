/*
 * Static pool of at most ten PayloadData buffers shared by all callers: obtain hands one out,
 * recycle puts one back, and clear empties the pool.
 */
package com.renvivex.en.model.payload;

import android.support.v4.util.Pools;

public class PayloadDataPool {

    private static final int POOL_SIZE = 10;

    private static Pools.SynchronizedPool<PayloadData> sPool = new Pools.SynchronizedPool<>(POOL_SIZE);

    private PayloadDataPool() {}

    public static synchronized PayloadData obtain() {
        PayloadData instance = sPool.acquire();
        if (instance == null) {
            // When the pool is empty, a new buffer is released into it and then taken back out,
            // with a 20 ms pause on each pass.
            while (instance == null) {
                sPool.release(new PayloadData());
                instance = sPool.acquire();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    public static synchronized void recycle(PayloadData payloadData) {
        // If the pool already holds ten buffers the released one is not kept, and releasing an
        // instance that is already pooled throws IllegalStateException.
        sPool.release(payloadData);
    }

    public static void clear() {
        while (true) {
            // Drains the pool until acquire reports it empty.
            if (sPool.acquire() == null) {
                break;
            }
        }
    }
}
