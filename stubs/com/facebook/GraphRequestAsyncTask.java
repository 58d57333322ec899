// Stand-in for the Facebook SDK's GraphRequestAsyncTask (com.facebook): runs a batch of graph requests on the main
// thread after the call that executes it has returned.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class GraphRequestAsyncTask {
    private final GraphRequestBatch mBatch;

    public GraphRequestAsyncTask(GraphRequest... requests) {
        this(new GraphRequestBatch(Arrays.asList(requests)));
    }

    GraphRequestAsyncTask(GraphRequestBatch batch) {
        mBatch = batch;
    }

    public GraphRequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mBatch.run();
            }
        });
        return this;
    }
}
