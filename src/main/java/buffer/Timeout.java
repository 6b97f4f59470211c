package buffer;

/** The time limit of a Sink or Source; this one never expires. */
public class Timeout {
}
