/**
 * A caller's part: plays each track given as an argument, then stops, restarts and releases.
 */
public class MusicPlayerExample
{
	static void show(MusicPlayer music, String step) throws Exception
	{
		Thread.sleep(500);
		int track = music.recentTracks[0];
		System.out.println(step + ": track " + track + " state " + music.players[track].getState());
	}

	public static void main(String[] args) throws Exception
	{
		MusicPlayer music = new MusicPlayer();
		for (int i = 0; i < args.length; i++)
		{
			music.requestTrack(Integer.parseInt(args[i]));
			show(music, "requestTrack(" + args[i] + ")");
		}
		music.stopPlayback();
		show(music, "stopPlayback");
		music.restartLoop();
		show(music, "restartLoop");
		music.release();
		show(music, "release");
	}
}
