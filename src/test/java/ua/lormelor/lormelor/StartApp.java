package ua.lormelor.lormelor;

import androidx.test.core.app.ApplicationProvider;
import backend.BackendServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import vod.provider.ChannelManager;

/**
 * Starts the program as its host does (README: `mvn -B test -Dtest=StartApp`): the backend stand-in
 * on this machine, then the Application under Robolectric, and prints what it has loaded. The
 * launcher activity joins here once the UI classes are in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static BackendServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        StandIn.await("App ready", App::isReady);
        System.out.println("App ready against " + server.baseUrl());
        for (ChannelCategory category : ChannelManager.getNonEmptyCategories(app)) {
            System.out.println("[" + category.getName() + "]");
            for (Channel channel : ChannelManager.getChannelsOfCategory(category, app)) {
                System.out.println("  " + channel.getId() + " " + channel.getName());
            }
        }
    }
}
