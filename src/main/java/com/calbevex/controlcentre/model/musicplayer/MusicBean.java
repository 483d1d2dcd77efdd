/*
 * Carries the title, artist and file path of one media-store track, plus a state flag that can be
 * changed.
 */
package com.calbevex.controlcentre.model.musicplayer;

/**
 * One track of the media store. Its state is 1 while playable; the player sets -1 when the file
 * can't be played.
 */
public class MusicBean {

	private String title;
	private String artist;
	private String path;
	/**
	 * A new track starts as playable, and setState is the only way to change this.
	 */
	private int state = 1;

	public MusicBean(int id, String title, String album, String artist, String path, String displayName,
			String mimeType, long duration, long size) {
		this.title = title;
		this.artist = artist;
		this.path = path;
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
