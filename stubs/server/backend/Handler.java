package backend;

/**
 * Stand-in for the app's backend (test code): answers one endpoint of the stand-in.
 */
public interface Handler {
    Reply handle(Request request);
}
