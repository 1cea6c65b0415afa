/*
 * Base fragment that reads channel data from its hosting MainActivity. getChannels goes through
 * getMainActivity's cast, while getChannelCategory checks the host type first.
 */
package ua.lormelor.lormelor.fragments;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.lormelor.activities.MainActivity;

public class ActivityAwareFragment extends Fragment {
    protected ArrayList<Channel> getChannels() {
        return getMainActivity().getChannelsInCategory();
    }

    /**
     * Returns null whenever getActivity() is not a MainActivity, a null result included.
     */
    protected ChannelCategory getChannelCategory() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getActiveCategory();
        } else {
            return null;
        }
    }

    /**
     * The cast throws ClassCastException when the host is another activity type, and a null host
     * comes back as null.
     */
    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
}
