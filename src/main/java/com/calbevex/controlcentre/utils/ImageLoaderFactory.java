/*
 * Lazily builds one shared Universal Image Loader and one default display-options object, each
 * reused on every later call.
 */
package com.calbevex.controlcentre.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderFactory {
	private static ImageLoader imageLoader;
	private static DisplayImageOptions DEFAUT_DISPLAY_IMAGE_OPTIONS;
	
	public static ImageLoader getInstance(Context context) {
		// Only the first caller's context configures the loader: three worker threads at normal
		// priority, a 2 MiB (2,097,152-byte) memory cache keeping one size per image, and disc
		// cache files named by an MD5 hash.
		if(imageLoader == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY)
			.memoryCacheSize(2 * 1024 * 1024)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
		return imageLoader;
	}
	
	public static DisplayImageOptions getDefaultDisplayImageOptions() {
		// The default options only switch on disc caching.
		if(DEFAUT_DISPLAY_IMAGE_OPTIONS == null)
			DEFAUT_DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder().cacheOnDisc().build();
		return DEFAUT_DISPLAY_IMAGE_OPTIONS;
	}
}
