package ua.lormelor.lormelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import com.utg.prostotv.mobile.R;
import ua.lormelor.lormelor.activities.MainActivity;

/**
 * Starts the program as its host does (README: `mvn -B test -Dtest=StartAppTest`): the backend stand-in
 * on this machine, then the launcher activity under Robolectric; prints the texts on the screen and
 * writes a screenshot to target/start.png. As a test: the splash gives way to the main screen
 * with the stand-in's channel categories and its logo in the toolbar; the toolbar's navigation icon
 * opens the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends WithStandIn {
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.await("App ready", App::isReady);
        View splash = controller.get().findViewById(R.id.splash);
        StandIn.await("splash gone", () -> !splash.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = controller.get().getWindow().getDecorView();
        System.out.println("Screen of " + server.baseUrl() + ":");
        StringBuilder texts = new StringBuilder();
        print(root, texts);
        assertTrue(texts.toString(), texts.toString().contains("All channels"));
        assertTrue("the stand-in's logo in the toolbar", ((ImageView) controller.get().findViewById(R.id.top_logo)).getDrawable() != null);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        ((ViewGroup) controller.get().findViewById(R.id.toolbar)).getChildAt(0).performClick(); // its navigation icon
        DrawerLayout drawer = controller.get().findViewById(R.id.drawer_layout);
        StandIn.await("drawer opened", () -> { // it slides as the screen is drawn
            root.draw(new Canvas(bitmap));
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    private static void print(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
