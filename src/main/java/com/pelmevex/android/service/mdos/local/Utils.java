/*
 * Checks whether external storage is mounted, and copies a string map into a Bundle.
 */
package com.pelmevex.android.service.mdos.local;

import android.os.Bundle;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class Utils
{
	public static boolean isSdCardPresent()
	{
		// Only MEDIA_MOUNTED counts, so read-only storage reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A null map gives an empty Bundle.
	 */
	public static Bundle hashMapToBundle(HashMap<String,String> map)
	{
		Bundle bundle = new Bundle();
		if (map != null)
		{
			for (Map.Entry<String,String> e : map.entrySet())
			{
				bundle.putString(e.getKey(), e.getValue());
			}
		}
		return bundle;
	}
}
