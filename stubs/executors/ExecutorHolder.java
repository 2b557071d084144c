// Stands in for the event transport's executor type, as the scheduler declares it.
package executors;

public interface ExecutorHolder {
}
