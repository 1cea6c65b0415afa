/*
 * Tracks which programs have reminders as a set of decimal program-id strings kept in the app's
 * private SharedPreferences. The set is read once into cachedReminders; after that every add and
 * remove changes the cache in place and writes the whole set back. A copy of the stored set is
 * cached because the set returned by getStringSet must not be modified. The cache is never
 * reloaded, so all changes must go through this class.
 */
package vod.provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ua.lormelor.common.R;
import ua.lormelor.common.models.Program;

public class EpgReminders {
    private static Set<String> cachedReminders;

    static {
        new HashMap<>();
        new ArrayList<>();
    }

    /**
     * Loaded on first use. A missing key gives an empty set, so callers never see null.
     */
    private static Set<String> getReminderIds(Context context) {
        if(cachedReminders == null) {
            String prefsKey = context.getString(R.string.prefs_key);
            SharedPreferences preferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
            Set<String> reminderIds = preferences.getStringSet("lormelor.epg_reminders", new HashSet<String>());
            cachedReminders = new HashSet<>(reminderIds);
        }
        return cachedReminders;
    }

    public static boolean hasReminder(Context context, Program program) {
        Set<String> epgEventsIds = getReminderIds(context);
        // Ids are compared as Long.toString strings, so 42 is stored as "42".
        String id = Long.toString(program.getId());
        return epgEventsIds.contains(id);
    }

    public static void removeReminderById(Context context, long eventId) {
        Set<String> reminders = getReminderIds(context);
        String id = Long.toString(eventId);
        if (reminders.contains(id)) {
            reminders.remove(id);
            saveReminders(context, reminders);
        }
    }

    public static void removeReminder(Context context, Program program) {
        removeReminderById(context, program.getId());
    }

    /**
     * Writes with apply(), which saves asynchronously. The cache is already updated, so reads
     * right after see the change.
     */
    private static void saveReminders(Context context, Set<String> program) {
        cachedReminders = program;
        String prefsKey = context.getString(R.string.prefs_key);
        SharedPreferences preferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("lormelor.epg_reminders", cachedReminders);
        editor.apply();
    }

    public static void addReminder(Context context, Program program) {
        Set<String> programs = getReminderIds(context);
        String id = Long.toString(program.getId());
        // The set ignores duplicates, yet the save still runs when the id is already present.
        if (!programs.contains(id)) programs.add(id);
        saveReminders(context, programs);
    }
}
