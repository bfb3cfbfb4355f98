/*
 * Each step only hands work to MusicPlayer, so show polls its players array afterwards; if the
 * five-second wait runs out, the printed state can still be the old one.
 */
import javax.microedition.media.Player;

/**
 * A caller's part: plays each track given as an argument, then stops, restarts and releases.
 */
public class MusicPlayerExample
{
	// Waits up to five seconds for the track to reach the state, then shows the state it has.
	static void show(MusicPlayer music, String step, int track, int state) throws Exception
	{
		// Stops early once the slot is filled and in the wanted state; 100 × 50 ms gives the five
		// seconds.
		for (int i = 0; i < 100 && (music.players[track] == null || music.players[track].getState() != state); i++)
		{
			Thread.sleep(50);
		}
		System.out.println(step + ": track " + track + " state " + (music.players[track] == null ? "not loaded" : "" + music.players[track].getState()));
	}

	public static void main(String[] args) throws Exception
	{
		MusicPlayer music = new MusicPlayer();
		// Holds the last argument's track for the final three steps; with no arguments it stays 0.
		int track = 0;
		for (int i = 0; i < args.length; i++)
		{
			track = Integer.parseInt(args[i]);
			music.requestTrack(track);
			show(music, "requestTrack(" + track + ")", track, Player.STARTED);
		}
		music.stopPlayback();
		show(music, "stopPlayback", track, Player.PREFETCHED);
		music.restartLoop();
		show(music, "restartLoop", track, Player.STARTED);
		music.release();
		show(music, "release", track, Player.CLOSED);
	}
}
