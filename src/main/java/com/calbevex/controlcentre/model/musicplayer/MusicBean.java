package com.calbevex.controlcentre.model.musicplayer;

/**
 * One track of the media store. Its state is 1 while playable; the player sets -1 when the file
 * can't be played.
 */
public class MusicBean {

	private int id;
	private String title;
	private String album;
	private String artist;
	private String path;
	private String displayName;
	private String mimeType;
	private long duration;
	private long size;
	private int state = 1;

	public MusicBean(int id, String title, String album, String artist, String path, String displayName,
			String mimeType, long duration, long size) {
		this.id = id;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.path = path;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.duration = duration;
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getPath() {
		return path;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
