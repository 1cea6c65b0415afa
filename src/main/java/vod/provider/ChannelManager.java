/*
 * Keeps the app's channel playlist and everything derived from it in static fields.
 * PlaylistCallback stores the list, then free channels, the adult-free copy and the categories are
 * rebuilt from it. Loading continues through main collections, then parent control, then a
 * channels-updated broadcast, while top channels are fetched in parallel. While filterEnabled is
 * on, every lookup reads filteredChannels instead of the full list. Favorites and parent-control
 * changes set flags on the shared Channel objects right away and send the server call in the
 * background. Virtual categories (all, favorites, top, available) use fixed ids and are created
 * lazily from string resources.
 */
package vod.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import api.ApiErrors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.R;
import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.MainCollection;
import ua.lormelor.common.models.MainCollectionsResponse;
import ua.lormelor.common.models.ParentControl;
import ua.lormelor.common.models.TopCategory;
import ua.lormelor.common.models.TopChannels;
import ua.lormelor.common.models.User;
import ua.lormelor.common.models.bundles.PaymentBundle;
import ua.lormelor.common.models.bundles.PaymentBundles;
import ua.lormelor.common.models.plans.Subscription;

public class ChannelManager {
    /**
     * Full playlist from the last successful load; null before that and after clear(). The other
     * lists hold the same Channel objects, so a flag set here shows everywhere.
     */
    static ArrayList<Channel> channels;
    /**
     * Channels whose source is marked free, rebuilt from the full list on each playlist load and
     * returned as is by getFreeChannels.
     */
    static ArrayList<Channel> freeChannels;

    /**
     * Server answer holding the top channel ids and their ttl; reset to null on each playlist load
     * so updateTopChannels fetches it again.
     */
    static TopChannels topChannels;
    /**
     * Read by position: category id 100000 maps to index 0, 100001 to index 1, and so on.
     */
    private static List<TopCategory> topCategories;
    private static List<MainCollection> mainCollections;
    /**
     * Copy of channels without adult ones, served by getActiveChannels while filterEnabled is
     * true.
     */
    private static ArrayList<Channel> filteredChannels;

    /**
     * Stops loadChannels from starting a second request; PlaylistCallback clears it on response
     * and on failure.
     */
    static boolean loading;
    /**
     * Built by extractCategories: virtual categories plus each distinct channel category, sorted
     * by order.
     */
    static ArrayList<ChannelCategory> categories;
    /**
     * Created on first request with the caller's context strings and kept until clear().
     */
    private static ChannelCategory topChannelsCategory;
    private static ChannelCategory allChannelsCategory;
    private static ChannelCategory favoritesCategory;
    private static ChannelCategory availableChannelsCategory;
    private static boolean filterEnabled;
    /**
     * Replaced on each saveFavoritesOrder call after its pending post is cancelled, so only the
     * last order within the delay is synced.
     */
    private static Handler favoritesSaveHandler;
    private static final long favoritesSaveDelayMillis = TimeUnit.SECONDS.toMillis(5);
    /**
     * Admits one parent-control request at a time; set before the call and cleared in both network
     * callbacks.
     */
    private static Boolean parentControlUpdating = false;

    /**
     * Never null; before loading it returns a new empty list. Once loaded it returns the live full
     * list, which the adult filter does not affect.
     */
    public static ArrayList<Channel> getChannels() {
        return channels == null ? new ArrayList<>() : channels;
    }

    @Nullable
    public static ArrayList<Channel> getAllChannels() {
        // Despite the name, this follows the filter: it returns the adult-free list while the
        // filter is on, and null before loading.
        return getActiveChannels();
    }

    public static long getAllChannelsCategoryId() {
        return 90001L;
    }

    /**
     * The title is taken from the first context passed in; later calls reuse the object until
     * clear() drops it.
     */
    public static ChannelCategory getAllChannelsCategory(Context context) {
        if (allChannelsCategory == null) {
            allChannelsCategory = new ChannelCategory(
                    getAllChannelsCategoryId(),
                    0,
                    context.getString(R.string.all_channels_category_title),
                    null,
                    null
            );
            Logger.log("getAllChannelsCategory %s", allChannelsCategory.getName());
        }
        return allChannelsCategory;
    }

    /**
     * Null before loading and after clear(); the adult filter does not apply here.
     */
    public static ArrayList<Channel> getFreeChannels() {
        return freeChannels;
    }

    public static ChannelCategory getAvailableChannelsCategory(Context context) {
        if (availableChannelsCategory == null) {
            availableChannelsCategory = new ChannelCategory(
                    90004,
                    0,
                    context.getString(R.string.available_channel_category_title),
                    null,
                    null
            );
            Logger.log("getAvailableChannelsCategory %s", availableChannelsCategory.getName());
        }
        return availableChannelsCategory;
    }

    @Nullable
    public static ArrayList<ChannelCategory> getCategories() {
        return categories;
    }

    /**
     * Keeps only categories that currently have channels, so with the filter on, a category
     * holding only adult channels drops out. Favorites (90002) stays even when empty.
     */
    public static ArrayList<ChannelCategory> getNonEmptyCategories(Context context) {
        ArrayList<ChannelCategory> nonEmptyCategories = new ArrayList<>();
        if (categories == null) return nonEmptyCategories;
        for (ChannelCategory category : categories) {
            ArrayList<Channel> channels = getChannelsOfCategory(category, context);
            if ((channels != null && channels.size() > 0) || category.getId() == 90002)
                nonEmptyCategories.add(category);
        }
        return nonEmptyCategories;
    }

    @Nullable
    public static ArrayList<Channel> getChannelsOfCategory(final ChannelCategory category, Context context) {
        // Virtual categories: 90001 all, 90002 favorites, 90003 top, 90004 available;
        // ids from 100000 on index the top categories
        if (category.getId() == getAllChannelsCategoryId()) return getAllChannels();
        if (category.getId() == 90002L) return getFavoriteChannels();
        if (category.getId() == 90003L) return getTopChannels();
        if (category.getId() == 90004L) return getFreeChannels();

        // Example: id 100003 reads topCategories index 3. The index must exist, or get throws
        // IndexOutOfBoundsException.
        if (category.getId() >= 100000L && topCategories != null) {
            int index = (int) (category.getId() - 100000L);
            return topCategories.get(index).getChannels();
        }
        // A real category is matched against each active channel's own category list by id, and
        // the result follows active-list order. The contains check lists a channel once even if it
        // carries the same category twice.
        ArrayList<Channel> result = new ArrayList<>();
        if (getActiveChannels() == null) return result;

        for (Channel channel : getActiveChannels()) {
            for (ChannelCategory cat : channel.getCategories()) {
                if (cat.getId() == category.getId()) {
                    if (!result.contains(channel)) result.add(channel);
                }
            }
        }
        return result;
    }

    @NonNull
    public static ArrayList<Channel> getFavoriteChannels() {
        ArrayList<Channel> favorites = new ArrayList<>();
        if (getActiveChannels() == null) return favorites;

        for (Channel channel : getActiveChannels()) {
            if (channel.isFavorite()) favorites.add(channel);
        }
        // A set favorite order wins. Order 0 is treated as unset and ranked as id + 100000, which
        // puts unordered favorites after ordered ones, sorted by id. Example: A with order 3 and B
        // with order 0 and id 12 give keys 3 and 100012, so A comes first.
        Collections.sort(favorites, new Comparator<Channel>() {
            @Override
            public int compare(Channel channelA, Channel channelB) {
                int orderA = channelA.getFavoriteOrder();
                orderA = orderA == 0 ? channelA.getId() + 100000 : orderA;
                int orderB = channelB.getFavoriteOrder();
                orderB = orderB == 0 ? channelB.getId() + 100000 : orderB;
                return orderA - orderB;
            }
        });
        return favorites;
    }

    public static ChannelCategory getFavoriteChannelsCategory(Context context) {
        if (favoritesCategory == null) {
            favoritesCategory = new ChannelCategory(
                    90002L,
                    0,
                    context.getString(R.string.favorite_channels_category_title),
                    null,
                    null
            );
            Logger.log("getFavoriteChannelsCategory %s", favoritesCategory.getName());
        }
        return favoritesCategory;
    }

    @Nullable
    private static ArrayList<Channel> getActiveChannels() {
        // The single switch that decides which list all lookups, navigation and favorites read
        // from.
        return filterEnabled ? filteredChannels : channels;
    }

    @Nullable
    public static ChannelCategory getDefaultCategory() {
        if (categories == null) return null;

        for (ChannelCategory category : categories) {
            // The category with id 11, or null if it is absent or categories are not built yet.
            if (category.getId() == 11L) return category;
        }
        return null;
    }

    @NonNull
    public static ArrayList<Channel> getTopChannels() {
        ArrayList<Channel> topChannelsList = new ArrayList<>();

        // Keeps the server's ranking order. Ids not in the active list, such as adult channels
        // while filtered, are skipped.
        if (topChannels == null || topChannels.getData() == null) return topChannelsList;
        for (Integer id : topChannels.getData()) {
            Channel channel = getChannelById(id);
            if (channel != null) topChannelsList.add(channel);
        }
        return topChannelsList;
    }

    public static ChannelCategory getTopChannelsCategory(Context context) {
        if (topChannelsCategory == null) {
            topChannelsCategory = new ChannelCategory(
                    90003L,
                    0,
                    context.getString(R.string.top_channel_category_title),
                    null,
                    null
            );
            Logger.log("getTopChannelsCategoryf %s", topChannelsCategory.getName());
        }
        return topChannelsCategory;
    }

    /**
     * Does nothing if the filter is already on. Otherwise both broadcasts are sent so listeners
     * reread through getActiveChannels.
     */
    public static void enableFilter(Context context) {
        if (filterEnabled) return;

        filterEnabled = true;
        context.sendBroadcast(new Intent("li.prostotv.Broadcast.ChannelsUpdated"));
        context.sendBroadcast(new Intent("li.prostotv.Broadcast.TopChannelsUpdated"));
    }

    /**
     * True only when the user holds a subscription whose id equals a cached bundle's id and that
     * bundle's content lists the channel id. Returns false when no bundles are cached or no user
     * is signed in.
     */
    private static boolean isAvailableByBundle(Channel channel) {
        PaymentBundles bundles = PaymentBundleProvider.getCachedBundles();
        User user = UserSession.getUser();
        if (bundles == null || user == null) return false;

        for (PaymentBundle bundle : bundles.getData()) {
            for (Subscription subscription : user.getSubscriptions()) {
                if (subscription.getId() == bundle.getId()) {
                    if (bundle.getContent().getChannelsIds().contains(channel.getId()))
                        return true;
                }
            }
        }
        return false;
    }

    private static void syncFavorites(List<Channel> channelList) {
        Logger.log("sync new list:" + channelList);
        // The LinkedHashSet drops duplicate ids but keeps list order, which is the favorites order
        // sent to the server; the response is ignored.
        Set<Integer> ids = new LinkedHashSet<>();
        for (Channel channel : channelList) {
            ids.add(channel.getId());
        }
        api.ApiClient.syncFavoriteIds(ids, new EmptyChannelCallback());
    }

    /**
     * Returns without calling the listener when the channel is null, nothing is loaded, or another
     * request is pending. Otherwise the local flag is set before the server answers, and the
     * listener only reports the outcome.
     */
    public static void enableParentControl(Channel channel, ParentControlListener parentControlListener) {
        if (channel == null || channels == null || parentControlUpdating) return;
        parentControlUpdating = true;
        for (Channel c : channels) {
            if (c.getId() == channel.getId()) c.setParetnControl(true);
        }
        api.ApiClient.addParentControl(channel.getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    parentControlListener.onParentControlEnabled();
                } else {
                    APIError error = ApiErrors.parseError(response);
                    parentControlListener.onError(error.getMessage());
                }
                parentControlUpdating = false;
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                parentControlListener.onError(t.getMessage());
                parentControlUpdating = false;
            }
        });
    }

    /**
     * The flag is cleared at once and the server call's result is ignored. Context may be null, in
     * which case no removal broadcast is sent.
     */
    public static void removeFromFavorites(Context context, Channel channel) {
        channel.setFavorite(false);
        api.ApiClient.removeFavorite(channel.getId(), new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });

        if (context != null) {
            Intent removeIntent = new Intent("li.prostotv.Broadcast.ChannelRemovedFromFavorites");
            removeIntent.putExtra("li.prostotv.Broadcast.Extra.ChannelID", channel.getId());
            context.sendBroadcast(removeIntent);
        }
    }

    /**
     * Orders are assigned at once while the server sync waits 5 seconds, restarted by every call.
     * The lambda keeps a reference to channelList, so the list's contents at send time are what
     * get synced. new Handler() binds to the calling thread's Looper, so this must run on a Looper
     * thread.
     */
    public static void saveFavoritesOrder(Context context, List<Channel> channelList) {
        if (favoritesSaveHandler != null) favoritesSaveHandler.removeCallbacksAndMessages(null);
        favoritesSaveHandler = new Handler();
        favoritesSaveHandler.postDelayed(() -> syncFavorites(channelList), favoritesSaveDelayMillis);

        // Orders start at 1 by list position: [X, Y, Z] gives 1, 2, 3. That keeps them nonzero, so
        // getFavoriteChannels treats them as set.
        int order = 0;
        for (Channel channel : channelList) {
            order++;
            channel.setFavoriteOrder(order);
        }
        context.sendBroadcast(new Intent("li.prostotv.Broadcast.FavoritesChannelsOrderChanged"));
    }

    public static void disableFilter(Context context) {
        if (!filterEnabled) return;

        filterEnabled = false;
        context.sendBroadcast(new Intent("li.prostotv.Broadcast.ChannelsUpdated"));
        context.sendBroadcast(new Intent("li.prostotv.Broadcast.TopChannelsUpdated"));
    }

    public static void loadChannels(final Context context, final String country) {
        // A call made while a load is running is dropped, not queued.
        if (loading) return;
        loading = true;
        if (country != null) {
            country.length();
        }
        // The country goes into PlaylistCallback as its url field so a retry after a token refresh
        // repeats the same request.
        api.ApiClient.getPlaylist(country, new PlaylistCallback(context, country));
    }

    /**
     * Recomputes availability from the cached bundles, then rebuilds the adult-free copy; it needs
     * channels to be stored first.
     */
    public static void updateFilteredChannels() {
        // Plans or bundles can arrive before the playlist; there is nothing to filter yet then.
        if (channels == null) return;
        PaymentBundles paymentBundles = PaymentBundleProvider.getCachedBundles();
        // Without cached bundles the availability flags stay as they were and only the adult
        // filter is applied.
        if (paymentBundles == null) {
            filteredChannels = removeAdultChannels(channels);
            return;
        }
        for (Channel channel : channels) {
            channel.setUserAvailable(isAvailableByBundle(channel));
        }
        filteredChannels = removeAdultChannels(channels);
    }

    static void loadMainCollections(Context context) {
        // Second step after a playlist load. Whatever happens (success, error body or failure),
        // control moves on to loadParentControl, which always ends in a channels-updated
        // broadcast.
        api.ApiClient.getMainCollections(new Callback<MainCollectionsResponse>() {
            @Override
            public void onResponse(Call<MainCollectionsResponse> call, Response<MainCollectionsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<MainCollection> collections = response.body().getData().getCollections();
                    for (MainCollection mainCollection : collections) {
                        // Only "online" collections get Channel objects; ids missing from the
                        // active list are dropped.
                        if (mainCollection.getType().equals("online")) {
                            ArrayList<Channel> collectionChannels = new ArrayList<>();
                            List<Integer> ids = mainCollection.getChannlesIds();
                            for (Integer id : ids) {
                                Channel channel = getChannelById(id);
                                if (channel != null) collectionChannels.add(channel);
                            }
                            mainCollection.setChannels(collectionChannels);
                        }
                    }
                    // Replaced only on a successful response; otherwise the previous collections
                    // remain.
                    mainCollections = collections;
                }
                loadParentControl(context);
            }

            @Override
            public void onFailure(Call<MainCollectionsResponse> call, Throwable t) {
                loadParentControl(context);
            }
        });
    }

    private static void loadParentControl(Context context) {
        User user = UserSession.getUser();
        // Without a signed-in user the parent-control request is skipped, but listeners still get
        // the channels-updated broadcast.
        if (user == null) {
            context.sendBroadcast(new Intent("li.prostotv.Broadcast.ChannelsUpdated"));
            return;
        }
        api.ApiClient.getParentControl(new Callback<ParentControl>() {
            @Override
            public void onResponse(Call<ParentControl> call, Response<ParentControl> response) {
                // Only sets the flag on channels whose id the server lists and never clears flags
                // set earlier. The broadcast below goes out on every path.
                if (response.isSuccessful() && response.body() != null && channels != null) {
                    List<Integer> channelsParentListIds = response.body().getChannels();
                    for (Channel parentControlChannel : channels) {
                        for (Integer id : channelsParentListIds) {
                            if (id == parentControlChannel.getId()) {
                                parentControlChannel.setParetnControl(true);
                            }
                        }
                    }
                }
                context.sendBroadcast(new Intent("li.prostotv.Broadcast.ChannelsUpdated"));
            }

            @Override
            public void onFailure(Call<ParentControl> call, Throwable t) {
                context.sendBroadcast(new Intent("li.prostotv.Broadcast.ChannelsUpdated"));
            }
        });
    }

    /**
     * Fetches a new list when none is cached, it has no ttl, or the ttl is not after now. Example:
     * ttl 10:00 and now 10:05 triggers a fetch. The ids of the active channels are sent with the
     * request.
     */
    public static void updateTopChannels(Context context) {
        List<Channel> channelList = getAllChannels();
        if (channelList == null) return;

        // Не обновляем ТОП каналы если время на устройстве неправильное
        if (topChannels != null && !IspManager.isTimeSettingsOk()) {
            Logger.log("Will not update top channels. Client has wrong date settings");
            return;
        }

        long now = System.currentTimeMillis();

        if (topChannels == null
                || topChannels.getTtl() == null
                || topChannels.getTtl().getTime() <= now) {
            Set<Integer> ids = new LinkedHashSet<>();
            for (Channel channel : channelList) {
                ids.add(channel.getId());
            }
            Logger.log("Will update top channels");
            api.ApiClient.loadTopChannels(ids, new Callback<TopChannels>() {
                @Override
                public void onResponse(Call<TopChannels> call, Response<TopChannels> response) {
                    TopChannels updated = response.body();
                    if (updated != null) {
                        topChannels = updated;
                        context.sendBroadcast(new Intent("li.prostotv.Broadcast.TopChannelsUpdated"));
                        Logger.log("Top channels updated. Next update after: %s", topChannels.getTtl());
                    } else {
                        // On token expiry the session is refreshed and the whole method runs
                        // again. Other errors and network failures keep the old topChannels.
                        if (ApiErrors.isTokenExpired(response)) {
                            UserSession.refreshToken(context, new UserSession.SessionCallback() {
                                @Override
                                public void onRefreshed() {
                                    updateTopChannels(context);
                                }

                                @Override
                                public void onError(APIError error) {
                                }
                            });
                        } else if (ApiErrors.isDeviceLimitReached(response)) {
                            UserSession.onDeviceLimit(context);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TopChannels> call, Throwable t) {

                }
            });
        } else {
            Logger.log("Will not update top channels. Ttl has not exipred");
        }
    }

    /**
     * Sets availability on the channels inside top categories; it does nothing without cached
     * bundles or top categories.
     */
    public static void updateTopCategoriesAvailability() {
        PaymentBundles paymentBundles = PaymentBundleProvider.getCachedBundles();
        if (paymentBundles == null) return;
        if (topCategories == null) return;

        for (TopCategory category : topCategories) {
            for (Channel channel : category.getChannels()) {
                channel.setUserAvailable(isAvailableByBundle(channel));
            }
        }
    }

    /**
     * Same as removeFromFavorites, except the broadcast is unconditional, so context must not be
     * null here.
     */
    public static void addToFavorites(Context context, Channel channel) {
        channel.setFavorite(true);
        api.ApiClient.addFavorite(channel.getId(), new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });

        Intent addIntent = new Intent("li.prostotv.Broadcast.ChannelAddedToFavorites");
        addIntent.putExtra("li.prostotv.Broadcast.Extra.ChannelID", channel.getId());
        context.sendBroadcast(addIntent);
    }

    /**
     * Drops the playlist, derived lists and cached virtual categories. categories, topCategories,
     * mainCollections, filterEnabled and loading are not reset here.
     */
    public static void clear() {
        Logger.log("clear");
        channels = null;
        filteredChannels = null;

        topChannels = null;
        freeChannels = null;

        topChannelsCategory = null;
        availableChannelsCategory = null;
        favoritesCategory = null;
        allChannelsCategory = null;
    }

    /**
     * Mirror of enableParentControl: the flag is cleared locally first, and the same
     * single-request guard and listener contract apply.
     */
    public static void disableParentControl(Channel channel, ParentControlListener parentControlListener) {
        if (channel == null || channels == null || parentControlUpdating) return;
        parentControlUpdating = true;
        for (Channel c : channels) {
            if (c.getId() == channel.getId()) c.setParetnControl(false);
        }
        api.ApiClient.removeParentControl(channel.getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    parentControlListener.onParentControlDisabled();
                } else {
                    APIError error = ApiErrors.parseError(response);
                    parentControlListener.onError(error.getMessage());
                }
                parentControlUpdating = false;
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                parentControlListener.onError(t.getMessage());
                parentControlUpdating = false;
            }
        });
    }

    @NonNull
    static ArrayList<Channel> getFreeChannelsList() {
        ArrayList<Channel> freeChannels = new ArrayList<>();
        if (channels == null) return freeChannels;
        for (Channel channel : channels) {
            if (channel.getSource().free) {
                freeChannels.add(channel);
            }
        }
        return freeChannels;
    }

    /**
     * For each accepted request, exactly one method is called from the network callback. Nothing
     * is called when the request is refused up front.
     */
    public interface ParentControlListener {
        void onParentControlEnabled();

        void onError(String errorMessage);

        void onParentControlDisabled();
    }

    /**
     * Favorites is added only for a signed-in user; available and all channels are always added. A
     * channel category is skipped when its id is already present, including a real category that
     * reuses a virtual id.
     */
    public static ArrayList<ChannelCategory> extractCategories(Context context, ArrayList<Channel> channelList) {
        ArrayList<ChannelCategory> categories = new ArrayList<>();
        Logger.log("extractCategories");
        User user = UserSession.getUser();
        if (user != null) {
            categories.add(ChannelManager.getFavoriteChannelsCategory(context));
        }

        categories.add(ChannelManager.getAvailableChannelsCategory(context));
        categories.add(ChannelManager.getAllChannelsCategory(context));

        if (channelList != null) {
            for (Channel channel : channelList) {
                ArrayList<ChannelCategory> channelCategories = channel.getCategories();
                if (channelCategories != null) {
                    for (ChannelCategory channelCategory : channelCategories) {
                        if (channelCategory == null) continue;
                        boolean add = true;
                        for (ChannelCategory category : categories) {
                            if (category == null) continue;
                            if (channelCategory.getId() == category.getId()) {
                                add = false;
                                break;
                            }
                        }
                        if (add) categories.add(channelCategory);
                    }
                }
            }
        }

        // Collections.sort is stable and the virtual categories have order 0, so they stay ahead
        // of any real category with order 0.
        Collections.sort(categories, new Comparator<ChannelCategory>() {
            @Override
            public int compare(ChannelCategory c1, ChannelCategory c2) {
                return c1.getOrder() - c2.getOrder();
            }
        });

        return categories;
    }

    /**
     * Returns a new list and leaves the argument untouched; the Channel objects themselves are
     * shared.
     */
    public static ArrayList<Channel> removeAdultChannels(ArrayList<Channel> channels) {
        ArrayList<Channel> filtered = new ArrayList<>(channels);
        Iterator<Channel> iterator = filtered.iterator();
        while (iterator.hasNext()) {
            Channel channel = iterator.next();
            if (channel.isAdult()) iterator.remove();
        }
        return filtered;
    }

    /**
     * The category stored under "lastUsedCategory" in the default preferences (MainActivity writes
     * it), all channels when none is stored. Virtual categories are rebuilt here; a real one is
     * found only once the playlist is loaded, and all channels stands in until then.
     */
    @NonNull
    public static ChannelCategory getSavedCategory(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long id = preferences.getLong("lastUsedCategory", getAllChannelsCategoryId());
        if (id == 90002L) return getFavoriteChannelsCategory(context);
        if (id == 90003L) return getTopChannelsCategory(context);
        if (id == 90004L) return getAvailableChannelsCategory(context);
        ChannelCategory category = getCategoryById(id);
        return category != null ? category : getAllChannelsCategory(context);
    }

    @Nullable
    public static ChannelCategory getCategoryById(long id) {
        if (categories != null) {
            for (ChannelCategory category : categories) {
                if (category.getId() == id) return category;
            }
        }
        return null;
    }

    @Nullable
    public static Channel getChannelById(int id) {
        // Linear scan of the active list, so while the filter is on an adult channel's id is not
        // found.
        if (getActiveChannels() != null) {
            for (Channel channel : getActiveChannels()) {
                if (channel.getId() == id) return channel;
            }
        }
        return null;
    }

    @Nullable
    public static Channel getChannelByUrl(String url) {
        if (getActiveChannels() != null) {
            for (Channel channel : getActiveChannels()) {
                // url must be non-null; channels with a null url never match.
                if (url.equals(channel.getUrl())) return channel;
            }
        }
        return null;
    }

    @Nullable
    public static Channel getNextChannel(Channel channel) {
        return findNextChannel(channel, getActiveChannels());
    }

    @Nullable
    public static Channel getNextChannelInCategory(Context context, Channel channel, ChannelCategory category) {
        ArrayList<Channel> channelsInCategory = getChannelsOfCategory(category, context);
        return findNextChannel(channel, channelsInCategory);
    }

    @Nullable
    private static Channel findNextChannel(Channel channel, ArrayList<Channel> channels) {
        if (channels != null) {
            int position = 0;
            for (Channel c : channels) {
                if (c.getId() == channel.getId()) {
                    if (position == channels.size() - 1) {
                        return channels.get(0);
                    } else {
                        return channels.get(position + 1);
                    }
                }
                position++;
            }
            return channels.isEmpty() ? null : channels.get(0);
        }
        return null;
    }

    @Nullable
    public static Channel getPreviousChannel(Channel channel) {
        return findPreviousChannel(channel, getActiveChannels());
    }

    @Nullable
    public static Channel getPreviousChannelInCategory(Context context, Channel channel, ChannelCategory category) {
        ArrayList<Channel> channelsInCategory = getChannelsOfCategory(category, context);
        return findPreviousChannel(channel, channelsInCategory);
    }

    @Nullable
    private static Channel findPreviousChannel(Channel channel, ArrayList<Channel> channels) {
        if (channels != null) {
            int position = 0;
            for (Channel c : channels) {
                if (c.getId() == channel.getId()) {
                    if (position == 0) return channels.get(channels.size() - 1);
                    return channels.get(position - 1);
                }
                position++;
            }
            return channels.isEmpty() ? null : channels.get(0);
        }
        return null;
    }

}
