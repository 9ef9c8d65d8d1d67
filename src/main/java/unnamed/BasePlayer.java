package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlayer implements androidx.media3.common.h {
    /**
     * One window object passed to every timeline lookup in this class instead of allocating per
     * call; each caller reads the field it needs straight from the lookup's result.
     */
    public final androidx.media3.common.j tempWindow = new androidx.media3.common.j();

    @Override
    public final void C() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        // An empty timeline, or player.g() returning true, skips straight to assertPlayerThread.
        if (!player.z().isEmpty() && !player.g()) {
            if (hasNextMediaItem()) {
                MediaTimeline timeline = player.z();
                int nextIndex;
                if (timeline.isEmpty()) {
                    nextIndex = -1;
                } else {
                    int currentIndex = player.R();
                    player.F0();
                    int repeatMode = player.H;
                    // Mode 1 is looked up as mode 0, while other values such as 2 pass through
                    // unchanged; every neighbour lookup in this class uses the same mapping.
                    int mode = repeatMode == 1 ? 0 : repeatMode;
                    player.F0();
                    nextIndex = timeline.nextWindowIndex(currentIndex, mode, player.I);
                }
                if (nextIndex == -1) {
                    assertPlayerThread();
                    return;
                }
                // When the lookup returns the current index, the seek stays on it with
                // repeatCurrent true; otherwise it starts the neighbouring window at the sentinel
                // position.
                if (nextIndex == player.R()) {
                    seekInternal(player.R(), -9223372036854775807L, true);
                    return;
                }
                seekInternal(nextIndex, -9223372036854775807L, false);
                return;
            }
            // With no next item, a current window that is both seekable and dynamic is re-entered
            // at the sentinel position rather than left alone.
            if (isCurrentWindowSeekable() && isCurrentWindowDynamic()) {
                seekInternal(player.R(), -9223372036854775807L, false);
                return;
            }
            assertPlayerThread();
            return;
        }
        assertPlayerThread();
    }

    @Override
    public final void E(int index, long positionMs) {
        seekInternal(index, positionMs, false);
    }

    @Override
    public final long H() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        MediaTimeline timeline = player.z();
        if (timeline.isEmpty()) {
            // Empty timeline gives the same sentinel that seekByOffset checks for as an unknown
            // duration; otherwise the current window's k field goes through EmptyTag.toMillis.
            return -9223372036854775807L;
        }
        return EmptyTag.toMillis(timeline.window(player.R(), tempWindow, 0L).k);
    }

    @Override
    public final void M(long positionMs) {
        seekInternal(((androidx.media3.exoplayer.d) this).R(), positionMs, false);
    }

    @Override
    public final void X() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        player.F0();
        // Skips forward by player.l0; seekByOffset clamps the target into the window.
        seekByOffset(12, player.l0);
    }

    @Override
    public final void Y() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        player.F0();
        // Skips back by k0, negated here so seekByOffset can simply add it.
        seekByOffset(11, -(long) player.k0);
    }

    /**
     * True when a next window exists under the mapped repeat mode; an empty timeline yields -1 and
     * so false.
     */
    public final boolean hasNextMediaItem() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        MediaTimeline timeline = player.z();
        int next;
        if (timeline.isEmpty()) {
            next = -1;
        } else {
            int currentIndex = player.R();
            player.F0();
            int repeatMode = player.H;
            int mode = repeatMode == 1 ? 0 : repeatMode;
            player.F0();
            next = timeline.nextWindowIndex(currentIndex, mode, player.I);
        }
        return next != -1;
    }

    /**
     * Mirror of hasNextMediaItem using previousWindowIndex.
     */
    public final boolean hasPreviousMediaItem() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        MediaTimeline timeline = player.z();
        int previous;
        if (timeline.isEmpty()) {
            previous = -1;
        } else {
            int currentIndex = player.R();
            player.F0();
            int repeatMode = player.H;
            int mode = repeatMode == 1 ? 0 : repeatMode;
            player.F0();
            previous = timeline.previousWindowIndex(currentIndex, mode, player.I);
        }
        return previous != -1;
    }

    public final void assertPlayerThread() {
        ((androidx.media3.exoplayer.d) this).F0();
    }

    /**
     * The three window queries share one pattern: false for an empty timeline, otherwise a flag of
     * the current window (g here, a() for seekable, f for placeholder).
     */
    public final boolean isCurrentWindowDynamic() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        MediaTimeline timeline = player.z();
        return !timeline.isEmpty() && timeline.window(player.R(), tempWindow, 0L).g;
    }

    public final boolean isCurrentWindowSeekable() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        MediaTimeline timeline = player.z();
        return !timeline.isEmpty() && timeline.window(player.R(), tempWindow, 0L).a();
    }

    public final boolean isCurrentWindowPlaceholder() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        MediaTimeline timeline = player.z();
        return !timeline.isEmpty() && timeline.window(player.R(), tempWindow, 0L).f;
    }

    @Override
    public final androidx.media3.common.c i() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        MediaTimeline timeline = player.z();
        if (timeline.isEmpty()) {
            // No current item for an empty timeline: callers get null rather than an exception.
            return null;
        }
        return timeline.window(player.R(), tempWindow, 0L).b;
    }

    public final void seekByOffset(int command, long offsetMs) {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        // Target is position plus offset, capped at the duration unless the duration is the
        // sentinel, then floored at 0: position 58000 plus 15000 with duration 60000 seeks to
        // 60000, and position 4000 minus 10000 seeks to 0.
        long target = player.getCurrentPosition() + offsetMs;
        long duration = player.p0();
        long max = Math.max(duration != -9223372036854775807L ? Math.min(target, duration) : target, 0L);
        seekInternal(player.R(), max, false);
    }

    @Override
    public final boolean isPlaying() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        // Playing only when Q() is 3, F() is true and y() is 0; any one failing gives false.
        return player.Q() == 3 && player.F() && player.y() == 0;
    }

    @Override
    public final void k() {
        // Re-seeks the current window to the sentinel position.
        seekInternal(((androidx.media3.exoplayer.d) this).R(), -9223372036854775807L, false);
    }

    @Override
    public final void o() {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        if (!player.z().isEmpty() && !player.g()) {
            boolean hasPrevious = hasPreviousMediaItem();
            // Seekable, non-placeholder windows jump straight to the previous item when one exists
            // and otherwise do nothing.
            if (isCurrentWindowSeekable() && !isCurrentWindowPlaceholder()) {
                if (hasPrevious) {
                    MediaTimeline timeline = player.z();
                    int previousIndex;
                    if (timeline.isEmpty()) {
                        previousIndex = -1;
                    } else {
                        int currentIndex = player.R();
                        player.F0();
                        int repeatMode = player.H;
                        int mode = repeatMode == 1 ? 0 : repeatMode;
                        player.F0();
                        previousIndex = timeline.previousWindowIndex(currentIndex, mode, player.I);
                    }
                    if (previousIndex == -1) {
                        assertPlayerThread();
                        return;
                    }
                    if (previousIndex == player.R()) {
                        seekInternal(player.R(), -9223372036854775807L, true);
                        return;
                    }
                    seekInternal(previousIndex, -9223372036854775807L, false);
                    return;
                }
                assertPlayerThread();
                return;
            }
            // Otherwise the previous item is chosen only while the position is at most m0: with m0
            // of 3000, position 2500 goes back an item while 5000 restarts the current window.
            if (hasPrevious) {
                long currentPosition = player.getCurrentPosition();
                player.F0();
                if (currentPosition <= player.m0) {
                    MediaTimeline timeline = player.z();
                    int previousIndex;
                    if (timeline.isEmpty()) {
                        previousIndex = -1;
                    } else {
                        int currentIndex = player.R();
                        player.F0();
                        int repeatMode = player.H;
                        int mode = repeatMode == 1 ? 0 : repeatMode;
                        player.F0();
                        previousIndex = timeline.previousWindowIndex(currentIndex, mode, player.I);
                    }
                    if (previousIndex == -1) {
                        assertPlayerThread();
                        return;
                    }
                    if (previousIndex == player.R()) {
                        seekInternal(player.R(), -9223372036854775807L, true);
                        return;
                    }
                    seekInternal(previousIndex, -9223372036854775807L, false);
                    return;
                }
            }
            // Also reached when there is no previous item, restarting the current window at 0.
            seekInternal(player.R(), 0L, false);
            return;
        }
        assertPlayerThread();
    }

    @Override
    public final void pause() {
        ((androidx.media3.exoplayer.d) this).q(false);
    }

    @Override
    public final void play() {
        ((androidx.media3.exoplayer.d) this).q(true);
    }

    @Override
    public final void r(androidx.media3.common.c mediaItem) {
        // The single item goes through the same per-item conversion by player.r.b as a list would,
        // and the converted list is handed to x0.
        List items = ImmutableList.of(mediaItem);
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        player.F0();
        ArrayList sources = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            androidx.media3.common.c item = (androidx.media3.common.c) items.get(index);
            sources.add(player.r.b(item));
        }
        player.x0(sources);
    }

    @Override
    public final boolean w(int command) {
        androidx.media3.exoplayer.d player = (androidx.media3.exoplayer.d) this;
        player.F0();
        // Availability is the entry for command in player.R.a.a.
        return player.R.a.a.get(command);
    }

    /**
     * Every seek in this class lands here; repeatCurrent is true only when a neighbour lookup
     * returned the current index.
     */
    public abstract void seekInternal(int index, long positionMs, boolean repeatCurrent);
}
