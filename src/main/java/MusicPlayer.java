/*
 * Plays MIDI tracks on a background thread, loading each from a resource named by its track number
 * and keeping up to four realized players in a most-recent-first list. Callers post a track with
 * requestTrack, which stores it, sets a flag and wakes the thread waiting on the lock object. The
 * thread clears the flag and calls playTrack, which stops the current player, caches the new track
 * and starts it. Only the latest request is kept, since pendingTrack is overwritten. release
 * closes the cached players, clears running and wakes the thread so it exits.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer implements Runnable
{
	final int    maxCached;    
	Player[]     players;      
	/**
	 * Track numbers of cached players, index 0 being the current one and higher indices older;
	 * only the first cachedCount entries count.
	 */
	int[]        recentTracks; 
	int          pendingTrack; 
	int          cachedCount;  
	Thread       thread;
	Object       lock;
	boolean      running;
	boolean      hasRequest;

	public MusicPlayer()
	{
		maxCached     = 4;
		players       = null;
		recentTracks  = null;
		pendingTrack  = 0;
		cachedCount   = 0;
		thread        = null;
		lock          = null;
		running       = false;
		hasRequest    = false;
	
		// Indexed directly by track number, so tracks must lie in 0 to 15.
		players       = new Player[12 + 4];
		recentTracks  = new int[maxCached];
	
		cachedCount = 0;
		lock        = new Object();
		running     = true;
		hasRequest  = false;
	
		thread = new Thread(this);
		thread.start();
	}
	
	// Moves the track to the front of the cache, loading it and evicting the oldest player when needed.
	void cacheTrack(int track)
	{
		int inCache;
	
		// Index 0 is skipped here and checked below; for example [5,2,7] with track 7 found at
		// index 2 becomes [7,5,2].
		for (inCache = 1; inCache < cachedCount; inCache++)
		{
			
			if (recentTracks[inCache] == track)
			{
				
				int previousTrack = recentTracks[0];
				recentTracks[0] = recentTracks[inCache];
				for (; inCache > 1; inCache--)
				{
					recentTracks[inCache] = recentTracks[inCache - 1];
				}
				recentTracks[1] = previousTrack;
				return; 
			}
		}
		
		// recentTracks starts as zeros, so track 0 is current only once its player is loaded.
		if (recentTracks[0] == track && players[track] != null)
		{
			return; 
		}
	
		
		if (cachedCount == 0)
		{
			cachedCount++;
		}
		else
		{
			if (cachedCount < maxCached)
			{
				cachedCount++;
			}
			else
			{
				try { players[recentTracks[3]].close(); } catch(Exception e) {}
			}
	
			// Shifting every entry down frees slot 0; when the list is full, the oldest entry at
			// index 3 was just closed and is overwritten.
			for (inCache = (cachedCount - 1); inCache >= 1; inCache--)
			{
				recentTracks[inCache] = recentTracks[inCache - 1];
			}
		}
	
		
		try
		{
			players[track] = Manager.createPlayer(
								getClass().getResourceAsStream("/" + track + ".mid"),
								"audio/midi");
			players[track].realize();
			recentTracks[0] = track;
		}
		catch (Exception e)
		{ }
	}
	
	
	public synchronized void playTrack()
	{
		// A request taken before release plays nothing once release has closed the players.
		if (running == false)
		{
			return;
		}
		// Read once, as requestTrack may change pendingTrack while this plays.
		int track = pendingTrack;
		if (players[recentTracks[0]] != null)
		{ try { players[recentTracks[0]].stop(); } catch(Exception e) {} }

		
		cacheTrack(track);

		
		try { players[track].prefetch();                          } catch(Exception e) {}
		try { players[track].setMediaTime(0);                     } catch(Exception e) {}
		// Tracks 11 to 14 loop forever, all others play once.
		int loopCount = 1;
		if (track >= 11 && track <= 14) loopCount = -1;
		try { players[track].setLoopCount(loopCount);             } catch(Exception e) {}
		try { VolumeControl vc = (VolumeControl)
				players[track].
				getControl("VolumeControl");
				vc.setLevel(80);                               } catch(Exception e) {}
		try { players[track].start();                             } catch(Exception e) {}
	}
	
	
	public void requestTrack(int track)
	{
		synchronized (lock)
		{
			hasRequest   = true;
			pendingTrack = track;
			// Wakes the single player thread waiting in run.
			lock.notify();
		}
	}
	
	
	
	public void run()
	{
		do
		{
			try
			{
				
				synchronized (lock)
				{
					
					// Looping rechecks the flag, so a request posted before the wait is not
					// missed.
					while (hasRequest == false)
					{
						lock.wait();
					}
					// Cleared under the lock, so a request posted while playTrack runs sets it
					// again and is played next.
					hasRequest = false;
	
					
					if (running == false)
					{
						return;
					}
				}
			}
			catch (Exception e) {}
	
			
			playTrack();
		}
		while (running);
	}
	
	
	public void stopPlayback()
	{
		if (players[recentTracks[0]] != null)
		{ try { players[recentTracks[0]].stop(); } catch (Exception e) {} }
	}
	
	
	public void restartLoop()
	{
		// Re-requesting the current looping track makes the player thread restart it from the
		// beginning.
		if (recentTracks[0] >= 11 && recentTracks[0] <= 14)
		{ requestTrack(recentTracks[0]); }
	}
	
	
	public synchronized void release()
	{
		
		for (int i = 0; i < cachedCount; i++)
		{
			if (players[recentTracks[i]] != null)
			{
				players[recentTracks[i]].close();
			}
		}
		
		running = false;
		// Setting the flag lets the waiting thread leave its loop and see that running is false.
		hasRequest = true;
		try
		{
			synchronized(lock) { lock.notify(); }
		}
		catch (Exception e) {}
	}
}
