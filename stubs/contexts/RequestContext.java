// Stands in for the event transport's request context; the task built from it does not keep it.
package contexts;

public final class RequestContext {
}
