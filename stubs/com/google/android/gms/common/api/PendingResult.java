// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api): the result of a call, handed
// to its callback later on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R>
{
	private final R mResult;

	public PendingResult(R result)
	{
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<R> callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mResult));
	}
}
