package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play asset delivery (the store can't be had here). The app bundles each pack's
 * files in its assets under assets/PACK/; fetch copies them into the app's files dir (as a
 * download would) and reports COMPLETED on the main looper, or FAILED for a pack the app has no
 * files for. getAssetLocation finds a copied file, and gives null before its pack is fetched.
 */
public final class AssetPackManager
{
	private final Context context;
	private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();

	AssetPackManager(Context context)
	{
		this.context = context;
	}

	private File packDir(String packName)
	{
		return new File(context.getFilesDir(), "assetpacks/" + packName);
	}

	public AssetLocation getAssetLocation(String packName, String assetPath)
	{
		File file = new File(packDir(packName), assetPath);
		return file.isFile() ? new AssetLocation(file.getPath()) : null;
	}

	public synchronized void registerListener(AssetPackStateUpdateListener listener)
	{
		listeners.add(listener);
	}

	public synchronized void unregisterListener(AssetPackStateUpdateListener listener)
	{
		listeners.remove(listener);
	}

	public void fetch(List<String> packNames)
	{
		for(String packName : packNames)
		{
			final AssetPackState state = new AssetPackState(copyPack(packName) ? AssetPackStatus.COMPLETED : AssetPackStatus.FAILED);
			final List<AssetPackStateUpdateListener> current;
			synchronized(this)
			{
				current = new ArrayList<>(listeners);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override public void run()
				{
					for(AssetPackStateUpdateListener listener : current)
						listener.onStateUpdate(state);
				}
			});
		}
	}

	private boolean copyPack(String packName)
	{
		try
		{
			String[] names = context.getAssets().list(packName);
			if(names == null || names.length == 0)
				return false;
			packDir(packName).mkdirs();
			byte[] buffer = new byte[8192];
			for(String name : names)
			{
				try(InputStream in = context.getAssets().open(packName + "/" + name);
					OutputStream out = new FileOutputStream(new File(packDir(packName), name)))
				{
					for(int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				}
			}
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}
}
