package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sound effects and music on the playback thread. */
@RunWith(RobolectricTestRunner.class)
public class ThreadedSoundPoolTest
{
	/** A pool past its 5-second start, with the sounds loaded */
	private static ThreadedSoundPool loaded() throws Exception
	{
		ThreadedSoundPool pool = new ThreadedSoundPool(RuntimeEnvironment.getApplication());
		Engine.await(() -> pool.playbackThread.soundIds.size() == SignatureVerifier.soundResources.length);
		return pool;
	}

	@Test
	public void loadsSoundsThenPlaysStopsAndQuits() throws Exception
	{
		ThreadedSoundPool pool = loaded();
		SoundPool soundPool = pool.playbackThread.soundPool;
		int stream = pool.play(3, 0.5f, 0.5f, 1, -1, 1f);
		pool.change(stream, 0.2f, 0.2f, 2f);
		Engine.await(() -> pool.playbackThread.streamIds[stream] != 0);
		pool.stop(stream);
		Engine.await(() -> pool.commandQueue.isEmpty());
		pool.autoPause();
		pool.autoResume();
		pool.quit();

		assertEquals(1, shadowOf(soundPool).getResourcePlaybacks(R.raw.boing2).size());
		assertEquals(-1, shadowOf(soundPool).getResourcePlaybacks(R.raw.boing2).get(0).loop);
		assertEquals(0, pool.playbackThread.streamIds[stream]);
		assertFalse(pool.playbackThread.isAlive());
		assertNull(pool.playbackThread.soundPool);
	}

	/** The threads that give music players their tracks, one entry a player */
	private static List<Thread> players()
	{
		List<Thread> threads = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source ->
		{
			threads.add(Thread.currentThread());
			return new ShadowMediaPlayer.MediaInfo();
		});
		return threads;
	}

	/** Waits for the pack's download to report on the main looper, and runs the report */
	private static void downloadReported() throws Exception
	{
		long deadline = System.currentTimeMillis() + 20000;
		while (shadowOf(Looper.getMainLooper()).isIdle())
		{
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
		Engine.idle();
	}

	@Test
	public void musicFetchesPackThenPlaysTrackUntilStopped() throws Exception
	{
		List<Thread> players = players();
		ThreadedSoundPool pool = loaded();
		pool.playMusic();
		Engine.await(() -> pool.playbackThread.musicPlayer != null);
		MediaPlayer player = pool.playbackThread.musicPlayer;
		List<DataSource> tracks = new ArrayList<>();
		for (String track : pool.playbackThread.musicTracks)
			tracks.add(DataSource.toDataSource(pool.playbackThread.assetPackManager.getAssetLocation("music", track).path()));
		assertTrue(tracks.contains(shadowOf(player).getDataSource()));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		// The track ends: the platform calls the listener on the main thread, and the next track
		// starts on the playback thread, as the first one did.
		shadowOf(player).invokeCompletionListener();
		Engine.await(() -> pool.playbackThread.musicPlayer != null && pool.playbackThread.musicPlayer != player);
		MediaPlayer next = pool.playbackThread.musicPlayer;
		assertEquals(Arrays.asList(pool.playbackThread, pool.playbackThread), players);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		pool.stopMusic();
		Engine.await(() -> pool.playbackThread.musicPlayer == null);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(next).getState());
		pool.quit();
	}

	@Test
	public void failedOrStoppedDownloadsStartNoExtraMusic() throws Exception
	{
		List<Thread> players = players();
		ThreadedSoundPool pool = loaded();
		// A file where the pack is to be stored: the download fails.
		File packs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "assetpacks");
		assertTrue(packs.createNewFile());
		pool.playMusic();
		downloadReported();
		assertTrue(packs.delete());
		pool.stopMusic();
		pool.playMusic();
		downloadReported();
		pool.autoPause();
		Engine.await(() -> pool.playbackThread.musicPlayer != null
			&& shadowOf(pool.playbackThread.musicPlayer).getState() == ShadowMediaPlayer.State.PAUSED);
		assertEquals(1, players.size());

		// Music stopped while the pack downloads stays off when the download completes.
		pool.stopMusic();
		Engine.await(() -> pool.playbackThread.musicPlayer == null);
		for (File track : new File(packs, "music").listFiles())
			assertTrue(track.delete());
		pool.playMusic();
		pool.stopMusic();
		downloadReported();
		pool.quit();
		assertEquals(1, players.size());
	}

	@Test
	public void queueKeepsHalfForUrgentCommandsAndIdsWrap()
	{
		// During the first 5 seconds the playback thread takes nothing from the queue.
		ThreadedSoundPool pool = new ThreadedSoundPool(RuntimeEnvironment.getApplication());
		assertEquals(0, pool.play(1, 1f, 1f, 0, 0, 1f));
		for (int id = 1; id <= 63; id++)
			assertEquals(id, pool.play(1, 1f, 1f, 0, -1, 1f));
		assertEquals(1, pool.play(1, 1f, 1f, 0, -1, 1f));
		assertEquals(32, pool.commandQueue.size());

		pool.change(5, 1f, 1f, 1f);
		pool.stop(0);
		pool.change(0, 1f, 1f, 1f);
		assertEquals(32, pool.commandQueue.size());
		pool.stop(5);
		pool.playMusic();
		pool.playMusic();
		assertEquals(34, pool.commandQueue.size());
		// A pause drops the pending plays and changes, and keeps the stop and the music.
		pool.autoPause();
		assertEquals(3, pool.commandQueue.size());
		pool.quit();
	}
}
