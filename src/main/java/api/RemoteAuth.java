package api;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;

import logging.Logger;

/**
 * Finds a TV of the same service on the local network (DNS-SD through NsdManager) that waits for
 * a sign-in token. Each service found is resolved and reported with its address and port; the
 * service going away is reported too. While paused, nothing is reported.
 */
public class RemoteAuth {

    /**
     * DNS-SD type the TV registers.
     */
    public static final String SERVICE_TYPE = "_lormelor._tcp.";

    public interface Listener {
        void onServiceFound(String ip, int port);

        void onServiceLost();
    }

    private final NsdManager nsdManager;
    private final Listener listener;
    private NsdManager.DiscoveryListener discoveryListener;
    private boolean paused = false;

    public RemoteAuth(Context context, Listener listener) {
        this.nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        this.listener = listener;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void startDiscovery() {
        if (nsdManager == null || discoveryListener != null) {
            return;
        }
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Logger.log("RemoteAuth discovery failed %s", errorCode);
                discoveryListener = null;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Logger.log("RemoteAuth stop failed %s", errorCode);
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                Logger.log("RemoteAuth discovery started");
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Logger.log("RemoteAuth discovery stopped");
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                Logger.log("RemoteAuth found %s", serviceInfo.getServiceName());
                resolve(serviceInfo);
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Logger.log("RemoteAuth lost %s", serviceInfo.getServiceName());
                if (!paused) {
                    listener.onServiceLost();
                }
            }
        };
        try {
            nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        } catch (RuntimeException e) {
            // No usable network service discovery on this device.
            Logger.logException(e);
            discoveryListener = null;
        }
    }

    public void stopDiscovery() {
        if (nsdManager == null || discoveryListener == null) {
            return;
        }
        try {
            nsdManager.stopServiceDiscovery(discoveryListener);
        } catch (RuntimeException e) {
            // The listener was never registered, e.g. the start failed.
            Logger.logException(e);
        }
        discoveryListener = null;
    }

    private void resolve(NsdServiceInfo serviceInfo) {
        try {
            nsdManager.resolveService(serviceInfo, resolveListener());
        } catch (RuntimeException e) {
            // Another resolve is still running; the service is reported again when found again.
            Logger.logException(e);
        }
    }

    private NsdManager.ResolveListener resolveListener() {
        return new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                Logger.log("RemoteAuth resolve failed %s", errorCode);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo info) {
                InetAddress host = info.getHost();
                if (host != null && !paused) {
                    listener.onServiceFound(host.getHostAddress(), info.getPort());
                }
            }
        };
    }
}
