package cz.dorrador.AnnelidsDemo;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;
import android.util.TypedValue;

import com.google.android.play.core.assetpacks.AssetLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;

/** SoundPool with its commands being executed in another thread */
@SuppressWarnings("deprecation")
public final class ThreadedSoundPool
{
	/**
	 * Owns the SoundPool and music player. Every command is applied on this thread, so nothing
	 * else touches them until quit() has joined it.
	 */
	public final class PlaybackThread extends Thread
	{
		public volatile boolean stopRequested = false;
		public final SparseIntArray soundIds = new SparseIntArray();
		public final int [] streamIds = new int [64];
		public SoundPool soundPool;
		public MediaPlayer musicPlayer;
		public final Random random = new Random();
		public AssetPackManager assetPackManager;
		public volatile boolean musicDownloading = false;
		public final String [] musicTracks =
		{
			"_0_sierra_goblins.mp3",
			"_1_oglsdl_pathfinder.mp3",
			"_2_oglsdl_step_by_step.mp3"
		};

		/**
		 * Plays a random track from the "music" asset pack. It is also set as each player's
		 * completion listener, so every finished track starts another random one. Called with null
		 * when there is no previous player to release. On the main thread it only queues
		 * PLAY_MUSIC, which releases the finished player.
		 */
		public final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener(){
			@Override
			public final void onCompletion(MediaPlayer mediaPlayer)
			{
				// A finished track and a completed download call this on the main thread: the next
				// track is started as PLAY_MUSIC on this thread, unless stopMusic() came first.
				if(Thread.currentThread() != PlaybackThread.this)
				{
					if(musicPlaying)
						enqueue(new Command(Command.PLAY_MUSIC), true);
					return;
				}
				if(mediaPlayer != null)
					mediaPlayer.release();
				// Created on first use.
				if(assetPackManager == null)
					assetPackManager = AssetPackManagerFactory.getInstance(context);
				String track = musicTracks[random.nextInt(musicTracks.length)];
				AssetLocation musicAssetLocation = assetPackManager.getAssetLocation("music", track);
				// The pack is not on the device yet: fetch it once and start the music when the
				// download completes.
				if(musicAssetLocation == null)
				{
					// A fetch is already running, and its listener will start the music.
					if(musicDownloading)
						return;
					// COMPLETED re-enters this method, and the PLAY_MUSIC it queues now finds the pack.
					// CANCELED or FAILED only clear the flag, so a later PLAY_MUSIC fetches again.
					// Each of them ends this fetch, so the listener unregisters itself.
					assetPackManager.registerListener(new AssetPackStateUpdateListener() {
						@Override
						public final void onStateUpdate(final AssetPackState assetPackState) {
							int status = assetPackState.status();

							switch(status)
							{
								case AssetPackStatus.COMPLETED:
									musicDownloading = false;
									assetPackManager.unregisterListener(this);
									onCompletionListener.onCompletion(null);
									break;

								case AssetPackStatus.CANCELED:
								case AssetPackStatus.FAILED:
									musicDownloading = false;
									assetPackManager.unregisterListener(this);
							}
						}
					});

					List<String> packNames = new ArrayList<>();
					packNames.add("music");
					musicDownloading = true;
					assetPackManager.fetch(packNames);
					return;
				}
				// Playback errors are ignored, and music stays silent until the next PLAY_MUSIC.
				try
				{
					musicPlayer = new MediaPlayer();
					musicPlayer.setDataSource(musicAssetLocation.path());
					musicPlayer.prepare();
					musicPlayer.setOnCompletionListener(this);
					musicPlayer.start();
				}
				catch(Exception e)
				{
				}
			}
		};

		PlaybackThread()
		{
		}

		@Override
		public final void run()
		{
			int i, j, resourceId;

			try
			{
				// quit() interrupts this sleep, and stopRequested is checked right after it.
				Thread.sleep(5000); // Wait 5 seconds after launch before loading the sound pool and music
			}
			catch(InterruptedException e)
			{
			}

			if(stopRequested)
				return;

			try
			{
				AudioAttributes attributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();

				// Up to 24 sounds can play at the same time.
				soundPool = new SoundPool.Builder()
						.setAudioAttributes(attributes)
						.setMaxStreams(24)
						.build();
			}
			catch(Exception ex)
			{
				FirebaseCrashlytics.getInstance().recordException(ex);
				while(!stopRequested) // Wait till the owner terminates the app
				{
					try
					{
						commandQueue.take(); // Prevent filling the command queue with garbage
					}
					catch(InterruptedException e)
					{
					}
				}
				return;
			}

			try
			{
				Resources r = context.getResources();
				TypedValue v = new TypedValue();
				// Only .ogg resources are loaded. soundIds maps the array index, which callers
				// pass as soundId, to the SoundPool id. Indices that are not loaded stay unmapped,
				// and SparseIntArray.get returns 0 for them.
				for(i = 0; i < SignatureVerifier.soundResources.length; i++)
				{
					resourceId = SignatureVerifier.soundResources[i];
					r.getValue(resourceId, v, true);
					if(v.type == TypedValue.TYPE_STRING && v.string.toString().endsWith(".ogg"))
						soundIds.put(i, soundPool.load(context, resourceId, 0));
				}
			}
			catch(Resources.NotFoundException e)
			{
				// Commands are processed even if loading the sounds failed
			}

			Command command;

			while(true)
			{
				try
				{
					// After quit(), the commands still queued are drained without blocking, and
					// then the thread exits.
					if(stopRequested)
					{
						command = commandQueue.poll();
						if(command == null)
							return; // Only exit if the command queue is empty
					}
					else
						command = commandQueue.take();

					switch(command.type)
					{
						case Command.PLAY:
							// A nonzero streamId is a slot: a sound still playing in it is stopped
							// before the new one takes its place.
							if(command.streamId != 0)
							{
								i = streamIds[command.streamId];
								if(i != 0)
									soundPool.stop(i);
							}
							// streamIds maps the caller's id (1..63) to the SoundPool stream id.
							// If play() returns 0, the slot holds 0, and later STOP or CHANGE on
							// it does nothing.
							j = soundPool.play(soundIds.get(command.soundId), command.leftVolume, command.rightVolume, command.priority, command.loop, command.rate);
							if(command.streamId != 0)
								streamIds[command.streamId] = j;
							break;

						case Command.STOP:
							i = streamIds[command.streamId];
							if(i != 0)
							{
								soundPool.stop(i);
								// Clearing the slot makes a repeated STOP a no-op.
								streamIds[command.streamId] = 0;
							}
							break;

						case Command.CHANGE:
							i = streamIds[command.streamId];
							if(i != 0)
							{
								soundPool.setVolume(i, command.leftVolume, command.rightVolume);
								soundPool.setRate(i, command.rate);
							}
							break;

						case Command.AUTO_PAUSE:
							soundPool.autoPause();
							if(musicPlayer != null)
							{
								try
								{
									musicPlayer.pause();
								}
								catch(Exception ex)
								{
								}
							}
							break;

						case Command.AUTO_RESUME:
							soundPool.autoResume();
							if(musicPlayer != null)
							{
								try
								{
									musicPlayer.start();
								}
								catch(Exception ex)
								{
								}
							}
							break;

						case Command.PLAY_MUSIC:
							if(musicPlayer != null)
							{
								musicPlayer.release();
								musicPlayer = null;
							}
							onCompletionListener.onCompletion(null);
							break;

						case Command.STOP_MUSIC:
							if(musicPlayer != null)
							{
								try
								{
									musicPlayer.release();
								}
								catch(Exception ex)
								{
								}
								musicPlayer = null;
							}
							break;
					}
				}
				catch(InterruptedException e)
				{
				}
				catch(Exception e)
				{
					// Any other failure is reported, and the loop keeps processing commands.
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		}
	}

	/**
	 * A request passed from the caller's thread to PlaybackThread. The private type constants are
	 * still readable by the enclosing class.
	 */
	public static final class Command
	{
		private final static int PLAY = 0;
		private final static int STOP = 1;
		private final static int CHANGE = 2;
		private final static int AUTO_PAUSE = 3;
		private final static int AUTO_RESUME = 4;
		private final static int STOP_MUSIC = 5;
		private final static int PLAY_MUSIC = 6;

		public final int type;

		public int soundId;
		public int streamId;
		public float leftVolume;
		public float rightVolume;
		public int priority;
		public int loop;
		public float rate;

		public Command(int type)
		{
			this.type = type;
		}

		public Command(int type, int soundId, int streamId)
		{
			this.type = STOP;
			this.soundId = -1;
			this.streamId = streamId;
		}

		public Command(int type, int soundId, int streamId, float leftVolume, float rightVolume, int priority, int loop, float rate)
		{
			this.type = type;
			this.soundId = soundId;
			this.streamId = streamId;
			this.leftVolume = leftVolume;
			this.rightVolume = rightVolume;
			this.priority = priority;
			this.loop = loop;
			this.rate = rate;
		}
	}

	public final Context context;
	public final PlaybackThread playbackThread;
	/**
	 * Ids cycle 1..63 to fit the 64-entry streamIds. The 64th looping sound reuses id 1, so it
	 * replaces whatever still plays in that slot.
	 */
	public int nextSoundId = 1; // Zero means invalid, id must be < 64
	/**
	 * offer() drops commands once all 64 places are taken.
	 */
	public final ArrayBlockingQueue<Command> commandQueue = new ArrayBlockingQueue<>(64);
	public volatile boolean musicPlaying = false;

	public ThreadedSoundPool(Context context)
	{
		this.context = context;
		playbackThread = new PlaybackThread();
		playbackThread.start();
	}

	/**
	 * Non-urgent commands (play, change) are dropped once 32 are pending, which leaves the other
	 * 32 places for urgent ones.
	 */
	public final void enqueue(Command command, boolean urgent)
	{
		if((urgent) || (commandQueue.size() < 32))
		{
			commandQueue.offer(command);
		}
	}

	public final void autoPause()
	{
		// Pending plays and changes are discarded, so none of them runs after the pause. Stops and
		// music commands are kept and run before it.
		Iterator<Command> pending = commandQueue.iterator();
		while(pending.hasNext())
		{
			int type = pending.next().type;
			if(type == Command.PLAY || type == Command.CHANGE)
				pending.remove();
		}
		enqueue(new Command(Command.AUTO_PAUSE), true);
	}

	public final int play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate)
	{
		int streamId;
		if(loop == -1) // Only endlessly looping sounds get an id to be stopped or changed later
		{
			streamId = nextSoundId;
			// Wraps 63 to 1, skipping 0, which means no id.
			if(++nextSoundId == 64)
				nextSoundId = 1;
		}
		else
			streamId = 0;

		enqueue(new Command(Command.PLAY, soundId, streamId, leftVolume, rightVolume, priority, loop, rate), false);
		// Non-looping sounds return 0, which stop() and change() ignore.
		return streamId;
	}

	public final void playMusic()
	{
		// Repeated calls enqueue only one PLAY_MUSIC until stopMusic() clears the flag.
		if(musicPlaying)
			return;
		musicPlaying = true;
		enqueue(new Command(Command.PLAY_MUSIC), true);
	}

	public final void quit()
	{
		MediaPlayer temp;
		// The thread drains its queue and then exits.
		playbackThread.stopRequested = true;
		playbackThread.interrupt(); // Just in case it's waiting on commandQueue.take()
		try
		{
			playbackThread.join();
		}
		catch(InterruptedException e)
		{
		}
		// After join(), only this thread uses the players.
		if(playbackThread.musicPlayer != null)
		{
			temp = playbackThread.musicPlayer;
			playbackThread.musicPlayer = null;
			try
			{
				temp.release();
			}
			catch(Exception e)
			{
			}
		}
		try
		{
			// soundPool is still null if quit() runs during the initial wait or after building
			// failed. The resulting exception is caught.
			playbackThread.soundPool.release();
			playbackThread.soundPool = null;
		}
		catch(Exception e)
		{
		}
	}

	public final void stopMusic()
	{
		musicPlaying = false;
		enqueue(new Command(Command.STOP_MUSIC), true);
	}

	public final void autoResume()
	{
		enqueue(new Command(Command.AUTO_RESUME), true);
	}

	public final void change(int streamId, float leftVolume, float rightVolume, float rate)
	{
		if(streamId == 0)
			return;

		enqueue(new Command(Command.CHANGE, -1, streamId, leftVolume, rightVolume, 0, 0, rate), false);
	}

	public final void stop(int streamId)
	{
		if(streamId == 0)
			return;

		// STOP is urgent, so a looping sound is still stopped when the queue is busy.
		enqueue(new Command(Command.STOP, -1, streamId), true);
	}
}
