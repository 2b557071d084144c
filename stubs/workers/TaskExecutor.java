// Stands in for the event transport's executor: runs work on the executor it wraps.
package workers;

import java.util.concurrent.Executor;

import executors.ExecutorHolder;

public final class TaskExecutor implements ExecutorHolder {
    public final Executor delegate;

    public TaskExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    public void execute(Runnable runnable) {
        this.delegate.execute(runnable);
    }
}
