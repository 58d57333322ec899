// Stand-in for the Facebook SDK's GraphRequestBatch (com.facebook): graph requests sent together, in order, then
// the batch's callbacks.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GraphRequestBatch {
    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> mRequests;
    private final List<Callback> mCallbacks = new ArrayList<Callback>();

    public GraphRequestBatch(Collection<GraphRequest> requests) {
        mRequests = new ArrayList<GraphRequest>(requests);
    }

    /** The graph answers from memory, within any timeout. */
    public void setTimeout(int timeoutInMilliseconds) {
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public int size() {
        return mRequests.size();
    }

    public GraphRequestAsyncTask executeAsync() {
        return new GraphRequestAsyncTask(this).execute();
    }

    void run() {
        for (GraphRequest request : mRequests) {
            request.run();
        }
        for (Callback callback : mCallbacks) {
            callback.onBatchCompleted(this);
        }
    }
}
