package com.pelnenix.bearing.client.util.resource.drawable;

import android.os.AsyncTask;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/** Background task that works on {@link ILoadable} items and produces a result of type T.
 */
@Instrumented
public abstract class ILoadableWorkerTask<T> extends AsyncTask<ILoadable, Void, T> implements TraceFieldInterface {

    /**
     * Empty body satisfies TraceFieldInterface. The trace passed in is discarded, so nothing is
     * recorded on this task.
     */
    @Override
    public void _nr_setTrace(Trace trace) {}
}
