package ua.lormelor.lormelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Test host, as Android does: a broadcast is not handed to a receiver that was unregistered after
 * it was sent (a recreated activity's old receiver). Robolectric alone still hands it over.
 */
@Implements(BroadcastReceiver.class)
public class ForgottenReceivers extends ShadowBroadcastReceiver {
    @RealObject private BroadcastReceiver receiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        boolean registered = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == receiver);
        if (registered) super.onReceive(context, intent, abort);
    }
}
