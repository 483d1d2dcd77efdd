/*
 * Queries the device media store for external audio flagged as music, sorted by title, and turns
 * each row into a MusicBean. getMusicBeansFromMusicFolder narrows that list to files whose parent
 * directory equals the folder path kept in shared preferences under "music_folder", which
 * setMusicFolder writes and getMusicFolder reads. When no folder is saved, the unfiltered list is
 * returned. When the query gives no cursor, both list methods return null rather than an empty
 * list.
 */
package com.calbevex.controlcentre.model.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calbevex.controlcentre.utils.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐内容提供者
 * 
 */
public class MusicContentProvider {

	private Context context;

	public MusicContentProvider(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 获取本地音乐列表
	 */
	public List<MusicBean> getMusicBeans() {
		/*
		 * 查询列信息 1.歌曲名，唱歌人 音乐存放位置 音乐的格式 音乐的编号 显示在媒体控制的名字 搜索和排序
		 * 2.MediaStore.Audio.Media.Title 歌曲的名字 3.MediaStore.Audio.Media.Artist
		 * 唱歌的人 4.MediaStore.Audio.Media.DATA 歌曲的存放具体路径 5.MediaStore.Audio.Media.SIZE
		 * 音乐的大小 6. MediaStore.Audio.Media.Display_Name 歌曲在媒体控制中显示的名字
		 */
		
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.IS_MUSIC+"=1", null, MediaStore.Audio.Media.TITLE);
		// The projection is null, so every column comes back; each name is still resolved per row
		// through getColumnIndexOrThrow, which throws if a column is absent.
		final String ID = MediaStore.Audio.Media._ID;
		final String TITLE = MediaStore.Audio.Media.TITLE;
		final String ARTIST = MediaStore.Audio.Media.ARTIST;
		final String ALBUM = MediaStore.Audio.Media.ALBUM;
		final String DATA = MediaStore.Audio.Media.DATA;
		final String MIME_TYPE = MediaStore.Audio.Media.MIME_TYPE;
		final String SIZE = MediaStore.Audio.Media.SIZE;
		final String DISPLAY_NAME = MediaStore.Audio.Media.DISPLAY_NAME;
		final String DURATION = MediaStore.Audio.Media.DURATION;
		// A null cursor means the query could not run; callers then get null, so they must handle
		// both null and an empty list.
		if (cursor != null) {
			List<MusicBean> targets = new ArrayList<MusicBean>();
			// The cursor starts before the first row, so moveToNext visits every row; no matching
			// rows yields an empty list.
			while (cursor.moveToNext()) {
				// 获取音乐的编号
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
				// 获取歌曲名字
				String title = cursor.getString(cursor.getColumnIndexOrThrow(TITLE));
				// 获取专辑名字
				String album = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM));
				// 获取歌手名字
				String artist = cursor.getString(cursor.getColumnIndexOrThrow(ARTIST));
				// 获取音乐的路径
				String data = cursor.getString(cursor.getColumnIndexOrThrow(DATA));
				// 获取歌曲在媒体中的名字
				String display_name = cursor.getString(cursor.getColumnIndexOrThrow(DISPLAY_NAME));
				// 获取歌曲的格式
				String mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MIME_TYPE));
				// 获取歌曲的播放时间
				long duration = cursor.getInt(cursor.getColumnIndexOrThrow(DURATION));
				// 获取歌曲的大小
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(SIZE));
				MusicBean music = new MusicBean(id, title, album, artist, data, display_name, mime_type, duration, size);
				targets.add(music);
			}
			cursor.close();
			return targets;
		}
		return null;
	}
	
	public List<MusicBean> getMusicBeansFromMusicFolder(){
		List<MusicBean> localBeans = getMusicBeans();
		if (localBeans != null ){
			String musicFolder = getMusicFolder();
			// An empty string is the default from getMusicFolder and means no folder is chosen, so
			// the full list is returned below.
			if (musicFolder != null && !musicFolder.equals("")){
				List<MusicBean> targets = new ArrayList<MusicBean>();
				for (MusicBean musicBean : localBeans){
					File file = new File(musicBean.getPath());
					// Tracks whose file is gone from disk are dropped here even though the media
					// store still lists them.
					if (file.exists() && file.isFile()){
						// Exact string match on the direct parent, so files in subfolders are
						// excluded; a saved "/sdcard/Music/" never equals the parent
						// "/sdcard/Music" of "/sdcard/Music/a.mp3".
						if (file.getParent().equals(musicFolder)){
							targets.add(musicBean);
						}
					}
				}
				return targets;
			}
		}
		// Null when the query failed, otherwise the unfiltered list because no folder is set.
		return localBeans;
	}
	
	public void setMusicFolder(String path){
		// commit writes synchronously, so a following getMusicFolder sees the new path.
		Config.getDefaultSharedPreferences(context).edit()
			.putString("music_folder", path).commit();
	}
	
	public String getMusicFolder(){
		return Config.getDefaultSharedPreferences(context)
				.getString("music_folder", "");
	}

}
