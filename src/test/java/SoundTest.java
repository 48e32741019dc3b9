/*
 * Checks that the packaged game loads its players and starts the title tune. It then exercises
 * SoundManager directly: three sounds with priorities 5, 3 and 5 are loaded, and play requests,
 * switching on and off, pausing and releasing are checked through player states and currentIndex.
 * Commands are handled on the manager's event thread, so every check polls through await instead
 * of reading state at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    /**
     * Polls the condition every 5 ms and fails with the message once 3 seconds pass without it
     * holding.
     */
    private static void await(String what, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 3000; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(what, System.currentTimeMillis() < end);
        }
    }

    @Test
    public void theGamesSoundsLoadAndTheTitleTunePlays() throws Exception {
        Phone phone = Phone.start();
        Player[] players = (Player[]) Phone.field(Phone.field(phone.midlet, "sound"), "players");
        // Of the nineteen slots only slot 7 is empty, and slot 18 must be the tune that plays on
        // the title.
        assertEquals(19, players.length);
        for (int i = 0; i < players.length; i++) {
            assertEquals("player " + i, i == 7, players[i] == null);
        }
        await("the title tune starts", () -> players[18].getState() == Player.STARTED);
    }

    private SoundManager manager() throws Exception {
        // Sound starts on here; the endless-sound test passes false first, and its sound starts
        // only after enableSound.
        return manager(new SoundManager(true, false), null);
    }

    private SoundManager manager(SoundManager sound, int[] loopCounts) throws Exception {
        // The three arrays must have equal length or initSoundSettings throws
        // IllegalArgumentException, as a test below checks; null is taken for the second array and
        // for the loop counts.
        sound.initSoundSettings(new String[] { "s0.mid", "s1.mid", "s3.mid" }, null, new int[] { 5, 3, 5 }, loopCounts);
        // Each call loads one more sound, and the loop ends when loadNextSound returns 0.
        while (sound.loadNextSound() != 0) {
        }
        return sound;
    }

    @Test
    public void priorityDecidesWhichSoundPlays() throws Exception {
        SoundManager sound = manager();
        sound.play(0, true);
        await("the first sound starts", () -> sound.players[0].getState() == Player.STARTED);
        // Priority 3 does not replace the running 5, but the second 5 does, so an equal priority
        // takes over.
        sound.play(1, true);
        sound.play(2, true);
        await("an equal priority takes over", () -> sound.currentIndex == 2);
        assertEquals(Player.STARTED, sound.players[2].getState());
        assertTrue(sound.players[1].getState() < Player.STARTED);
        assertTrue(sound.players[0].getState() < Player.STARTED);
    }

    @Test
    public void offPauseAndReleaseStopThePlayers() throws Exception {
        SoundManager sound = manager();
        sound.play(0, true);
        sound.disableSound();
        // Turning sound off clears currentIndex and takes the player back to REALIZED.
        await("off frees the sound", () -> sound.currentIndex == -1 && sound.players[0].getState() == Player.REALIZED);
        sound.play(0, true);
        sound.enableSound();
        sound.play(1, true);
        await("on plays again", () -> sound.players[1].getState() == Player.STARTED);

        sound.pause();
        await("pause frees the sound", () -> sound.players[1].getState() == Player.REALIZED);
        sound.play(0, true);
        sound.resume();
        sound.play(2, true);
        await("resume plays again", () -> sound.currentIndex == 2);
        // The request made while paused must not leave sound 0 running after resume.
        assertTrue(sound.players[0].getState() < Player.STARTED);

        sound.releaseCurrent();
        await("release frees the current sound", () -> sound.currentIndex == -1);
        sound.play(0, true);
        sound.releaseAll();
        await("release all frees every sound", () -> sound.currentIndex == -1 && sound.players[0].getState() < Player.STARTED);
    }

    @Test
    public void aResetPlaysTheRunningSoundFromItsStart() throws Exception {
        SoundManager sound = manager();
        sound.play(0, true);
        // Media time is in microseconds, so the sound must have played for more than 0.3 seconds.
        await("the sound runs a while", () -> sound.players[0].getMediaTime() > 300000);
        long before = sound.players[0].getMediaTime();
        // Playing the running sound again restarts it, so its media time falls below the value
        // read before.
        sound.play(0, true);
        await("the sound starts again", () -> {
            long time = sound.players[0].getMediaTime();
            return time > 0 && time < before;
        });
    }

    @Test
    public void anEndlessSoundAskedForWhileOffStartsWhenSoundComesOn() throws Exception {
        // Loop count 0 makes sound 0 the endless one; turning sound off only stops it to
        // PREFETCHED, while sounds that end on their own drop back to REALIZED.
        SoundManager sound = manager(new SoundManager(false, true), new int[] { 0, 1, 1 });
        sound.play(0, true);
        sound.enableSound();
        await("the endless sound starts", () -> sound.players[0].getState() == Player.STARTED);
        sound.disableSound();
        await("off only stops it", () -> sound.players[0].getState() == Player.PREFETCHED);
        sound.enableSound();
        await("on starts it again", () -> sound.players[0].getState() == Player.STARTED);
        sound.releaseAll();
    }

    @Test
    public void aCommandThatFailsLeavesTheLaterOnesWorking() throws Exception {
        SoundManager sound = new SoundManager(true, false);
        // A release sent before any settings must be handled, leaving the queue empty and the
        // thread no longer running, and later commands must still work.
        sound.releaseAll();
        await("release all, sent before the settings, is handled", () -> sound.queueCount == 0
                && sound.eventThread.getState() != Thread.State.RUNNABLE);
        manager(sound, null).play(0, true);
        await("a later sound plays", () -> sound.players[0].getState() == Player.STARTED);
    }

    @Test(expected = IllegalArgumentException.class)
    public void settingsOfUnequalLengthAreRefused() {
        new SoundManager(true, false).initSoundSettings(new String[] { "s0.mid" }, null, new int[] { 1, 2 }, null);
    }

    @Test
    public void aSoundEndsOnItsOwn() throws Exception {
        SoundManager sound = manager();
        // With no loop counts given, sound 2 plays once and the manager clears currentIndex itself
        // when it ends.
        sound.play(2, true);
        await("the sound starts", () -> sound.currentIndex == 2);
        await("the sound ends", () -> sound.currentIndex == -1);
        assertEquals(Player.REALIZED, sound.players[2].getState());
    }
}
