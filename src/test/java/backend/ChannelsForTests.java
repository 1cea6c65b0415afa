package backend;

/** Tests only: changes to the stand-in's channels a test needs for its run. Lies in the tests alone. */
public final class ChannelsForTests {
    private ChannelsForTests() {
    }

    /** Makes the channel need a subscription (or a running trial), as a paid channel of the seed does. */
    public static void makePaid(BackendServer server, int channelId) {
        synchronized (server.state) {
            server.state.channels.get(channelId).addProperty("free", false);
        }
    }
}
