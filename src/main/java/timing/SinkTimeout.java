package timing;

/** The time limit a sink is opened with; RealSink doesn't keep it. */
public class SinkTimeout {
}
