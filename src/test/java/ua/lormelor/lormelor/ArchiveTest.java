package ua.lormelor.lormelor;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ExoPlayer;
import com.utg.prostotv.mobile.R;
import java.lang.reflect.Field;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.common.models.Program;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.adapters.FullProgramsPageListAdapter;
import ua.lormelor.lormelor.fragments.PlayerFragment;
import vod.provider.ProgramsProvider;

/** A past programme tapped in the guide below the player plays from the stand-in's archive; next plays the next one's. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest extends WithStandIn {
    @Test
    public void pastProgrammeTapPlaysItsArchiveStream() throws Exception {
        // a device whose day is half over, so today's guide has past programmes whatever the hour in UTC
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        MainActivity activity = StandIn.launchMain();
        RecyclerView row = LiveTvTest.rowUnder(activity.getWindow().getDecorView(), "Available channels");
        row.getChildAt(0).performClick();

        View below = activity.findViewById(R.id.below_host_fragment);
        // A one-element array lets the lambda store the row it finds, since lambdas can only
        // capture effectively final locals.
        View[] past = new View[1];
        StandIn.await("guide lists a past programme with archive", () -> (past[0] = pastRow(below)) != null);
        Program program = programOf(past[0]);
        past[0].performClick();

        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.player_host_fragment);
        // Only a prefix is compared below, so query parameters on the stream URL do not break the
        // match.
        String archive = server.baseUrl() + "hls/archive/" + program.getId() + "/index.m3u8";
        StandIn.await("player prepared with the archive stream", () -> {
            ExoPlayer exo = LiveTvTest.exoPlayer(player);
            return exo != null && exo.getCurrentMediaItem() != null
                    && exo.getCurrentMediaItem().localConfiguration.uri.toString().startsWith(archive);
        });

        // The expected next programme is looked up before the tap, from the channel the player is
        // showing.
        Program next = ProgramsProvider.getNextProgram(player.getCurrentChannel().getId(), program);
        activity.findViewById(R.id.video_next).performClick();
        String nextArchive = server.baseUrl() + "hls/archive/" + next.getId() + "/index.m3u8";
        TextView title = activity.findViewById(R.id.program_name);
        StandIn.await("next programme's archive and title", () -> {
            ExoPlayer exo = LiveTvTest.exoPlayer(player);
            return exo != null && exo.getCurrentMediaItem() != null && next.getTitle().contentEquals(title.getText())
                    && exo.getCurrentMediaItem().localConfiguration.uri.toString().startsWith(nextArchive);
        });
    }

    /** A guide row whose programme has ended and has an archive. */
    private static View pastRow(View view) {
        // Rows are read only from a RecyclerView with the programme adapter, and such a list is
        // not searched further. Other views are searched depth-first, and the first match is
        // returned.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FullProgramsPageListAdapter) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                Program p = programOf(list.getChildAt(i));
                // A row counts when it has an archive and its stop time is before now; rows whose
                // holder has no programme are skipped.
                if (p != null && p.isHasArchive() && p.getStop().before(new Date())) return list.getChildAt(i);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = pastRow(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads the holder's private "program" field by reflection. The item's parent must be a
     * RecyclerView whose holder has that field. A reflection failure is turned into an
     * AssertionError so that the test fails clearly.
     */
    private static Program programOf(View item) {
        RecyclerView.ViewHolder holder = ((RecyclerView) item.getParent()).getChildViewHolder(item);
        try {
            Field f = FullProgramsPageListAdapter.ViewHolder.class.getDeclaredField("program");
            f.setAccessible(true);
            return (Program) f.get(holder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
