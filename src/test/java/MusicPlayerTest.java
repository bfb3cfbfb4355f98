/*
 * JUnit tests for MusicPlayer that read its fields (players, recentTracks, lock, hasRequest,
 * thread) directly. Requests are served on the worker thread, so tests poll with awaitState
 * instead of asserting right after a call.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MusicPlayerTest
{
	MusicPlayer music;

	@Before
	public void create()
	{
		music = new MusicPlayer();
	}

	@After
	public void release()
	{
		// Releases whichever instance music holds at the end, so the replacement built in
		// newerRequestReplacesPending is released too.
		music.release();
	}

	// Polls until the track's player is in the state, for at most five seconds.
	void awaitState(int track, int state) throws Exception
	{
		for (int i = 0; i < 100 && (music.players[track] == null || music.players[track].getState() != state); i++)
		{
			Thread.sleep(50);
		}
		assertNotNull("player " + track, music.players[track]);
		assertEquals("state of " + track, state, music.players[track].getState());
	}

	void play(int track) throws Exception
	{
		music.requestTrack(track);
		awaitState(track, Player.STARTED);
	}

	@Test
	public void workerWaitsForRequests() throws Exception
	{
		for (int i = 0; i < 100 && music.thread.getState() != Thread.State.WAITING; i++)
		{
			Thread.sleep(50);
		}
		assertEquals(Thread.State.WAITING, music.thread.getState());
	}

	@Test
	public void requestStopsCurrentAndLoopsOnlyElevenToFourteen() throws Exception
	{
		play(12);
		play(3);
		// Starting track 3 must have stopped 12 back to PREFETCHED, not closed it.
		assertEquals(Player.PREFETCHED, music.players[12].getState());
		// A track played once ends after one second; the player closes itself then.
		awaitState(3, Player.CLOSED);
		play(12);
		Thread.sleep(1500);
		// 1.5 s is past the one second a single play lasts, so 12 still being STARTED shows it
		// loops.
		assertEquals(Player.STARTED, music.players[12].getState());
	}

	@Test
	public void firstRequestPlaysTrackZero() throws Exception
	{
		play(0);
	}

	@Test
	public void cacheKeepsFourAndReplaysOnOwnPlayer() throws Exception
	{
		play(11);
		play(12);
		play(13);
		play(14);
		Player twelve = music.players[12];
		play(3);
		assertEquals(Player.CLOSED, music.players[11].getState());
		// Most recent first; 11, the oldest of five tracks, was dropped and its player closed.
		assertArrayEquals(new int[] { 3, 14, 13, 12 }, music.recentTracks);
		play(12);
		assertSame(twelve, music.players[12]);
		assertEquals(12, music.recentTracks[0]);
	}

	@Test
	public void newerRequestReplacesPending() throws Exception
	{
		// Holding the lock keeps the worker from taking 11 before 12 replaces it.
		synchronized (music.lock)
		{
			music.requestTrack(11);
			music.requestTrack(12);
		}
		awaitState(12, Player.STARTED);
		assertNull(music.players[11]);
		// A request made while the worker loads a track is played after that track has started.
		music.release();
		final int[] firstState = new int[1];
		music = new MusicPlayer()
		{
			void cacheTrack(int track)
			{
				super.cacheTrack(track);
				// Asks for track 3 from inside the loading of 13, while the worker is still busy
				// with it.
				if (track == 13) requestTrack(3);
			}

			public void playTrack()
			{
				super.playTrack();
				if (firstState[0] == 0) firstState[0] = players[13].getState();
			}
		};
		music.requestTrack(13);
		awaitState(3, Player.STARTED);
		// STARTED here means 13 was started before the pending request for 3 was served.
		assertEquals(Player.STARTED, firstState[0]);
	}

	@Test
	public void stopPlaybackStopsCurrent() throws Exception
	{
		play(12);
		music.stopPlayback();
		assertEquals(Player.PREFETCHED, music.players[12].getState());
	}

	@Test
	public void restartLoopRequestsOnlyLoopingTrack() throws Exception
	{
		play(12);
		music.stopPlayback();
		music.restartLoop();
		awaitState(12, Player.STARTED);
		play(3);
		synchronized (music.lock)
		{
			music.restartLoop();
			// With track 3 current, which does not loop, restartLoop leaves no request pending.
			assertFalse(music.hasRequest);
		}
	}

	@Test
	public void releaseClosesPlayersAndEndsWorker() throws Exception
	{
		play(12);
		play(3);
		music.release();
		music.thread.join(5000);
		assertFalse(music.thread.isAlive());
		assertEquals(Player.CLOSED, music.players[12].getState());
		assertEquals(Player.CLOSED, music.players[3].getState());
	}

	@Test
	public void unloadableTrackStopsCurrentAndWorkerGoesOn() throws Exception
	{
		play(12);
		music.requestTrack(16);
		// The unloadable request still stops the current track, and the later play(3) shows the
		// worker kept running.
		awaitState(12, Player.PREFETCHED);
		play(3);
	}
}
