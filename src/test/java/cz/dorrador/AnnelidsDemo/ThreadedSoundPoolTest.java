package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Jobs 10 and 11: sound effects and music on the playback thread. */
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

	@Test
	public void musicFetchesPackThenPlaysTrackUntilStopped() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ThreadedSoundPool pool = loaded();
		pool.playMusic();
		Engine.await(() -> pool.playbackThread.musicPlayer != null);
		MediaPlayer player = pool.playbackThread.musicPlayer;
		List<DataSource> tracks = new ArrayList<>();
		for (String track : pool.playbackThread.musicTracks)
			tracks.add(DataSource.toDataSource(pool.playbackThread.assetPackManager.getAssetLocation("music", track).path()));
		assertTrue(tracks.contains(shadowOf(player).getDataSource()));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		pool.stopMusic();
		Engine.await(() -> pool.playbackThread.musicPlayer == null);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		pool.quit();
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
		pool.autoPause();
		assertEquals(1, pool.commandQueue.size());
		pool.quit();
	}
}
