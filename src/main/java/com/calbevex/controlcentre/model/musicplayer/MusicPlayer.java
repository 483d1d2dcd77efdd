/*
 * Singleton that plays the folder-filtered track list through one MediaPlayer, moved along by the
 * player's own callbacks. next and prev choose a track and start async preparation; onPrepared
 * starts playback, broadcasts title and artist, and appends the track to a history capped at 20.
 * onCompletion advances with next, and onError marks the track failed with state -1 and advances.
 * Only tracks with state 1 are picked by the index scan. release clears the player and the
 * singleton, so the next getInstance reloads the list.
 */
package com.calbevex.controlcentre.model.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {
	
	/**
	 * Loaded once in the constructor; files added later appear only after release and a new
	 * getInstance.
	 */
	private List<MusicBean> musicBeans;
	/**
	 * Set by next and prev before preparation finishes, so onPrepared and onError act on the track
	 * being prepared.
	 */
	private MusicBean current;
	
	private MediaPlayer mediaPlayer;
	private Context context;
	
	private static final String TAG = "MusicPlayer";
	
	public static final int PLAY_MODE_SEQUENCE = 1;
	public static final int PLAY_MODE_CYCLE = 2;
	public static final int PLAY_MODE_CYCLE_ONE = 3;
	public static final int PLAY_MODE_SHUFFLE = 4;
	
	private int playMode = PLAY_MODE_SEQUENCE;
	
	private static MusicPlayer instance;
	
	/**
	 * Oldest first; after onPrepared the last entry is the track now playing.
	 */
	private LinkedList<MusicBean> playHistory = new LinkedList<>();

	private MusicPlayer(Context context) {
		super();
		this.context = context;
		MusicContentProvider contentProvider = new MusicContentProvider(context);
		musicBeans = contentProvider.getMusicBeansFromMusicFolder();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}
	
	public void release(){
		if (mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		instance = null;
	}
	
	/**
	 * 播放音乐
	 * @throws AudioFileNotFoundException 当音乐没有加入列表时，抛出此异常
	 */
	public void play() throws AudioFileNotFoundException{
		// The list is null when the media query returned no cursor.
		if (musicBeans == null || musicBeans.size() < 1){
			throw new AudioFileNotFoundException();
		}
		if (!isMusicOK()){
			throw new AudioFileNotFoundException();
		}
		// The first call starts from index 0 through getNextMusic's null branch; later calls
		// resume a paused track.
		if (current == null){
			next();
		} else if (!mediaPlayer.isPlaying()){
			mediaPlayer.start();
		}
	}
	
	public boolean isPlaying(){
		if (mediaPlayer != null){
			return mediaPlayer.isPlaying();
		}
		return false;
	}
	
	public void pause(){
		if (mediaPlayer != null){
			mediaPlayer.pause();
		}
	}
	
	public void next(){
		current = getNextMusic();
		if (current != null){
			// reset puts the player back in the idle state, the only state in which setDataSource
			// is allowed.
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(current.getPath());
				// Returns at once; playback begins in onPrepared, or onError fires if preparation
				// fails.
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				//播放时出错
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				//可能文件不存在
				current.setState(-1);
				// The failed track now has state -1, so the index scan skips it; recursion stops
				// once getNextMusic returns null.
				next();
			}
		}
	}
	
	private MusicBean getNextMusic(){
		MusicBean next = null;
		// Sequence returns null after the last track, so next() does nothing and playback stops.
		// Cycle wraps to index 0. Cycle-one repeats the current track, or gives null once that
		// track failed. Shuffle picks a random start and takes the first playable track from there
		// to the end.
		if (current != null){
			switch (playMode) {
			case PLAY_MODE_SEQUENCE: {
				// Example: with 5 tracks and current at index 4, the index becomes 5, which is not
				// below 5, so next stays null.
				int currentIndex = musicBeans.indexOf(current);
				currentIndex++;
				if (currentIndex < musicBeans.size()) {
					next = getNextMusicFromIndex(currentIndex);
				}
				break;
			}
			case PLAY_MODE_CYCLE: {
				int currentIndex = musicBeans.indexOf(current);
				currentIndex++;
				if (currentIndex >= musicBeans.size()) {
					currentIndex = 0;
				}
				next = getNextMusicFromIndex(currentIndex);
				break;
			}
			case PLAY_MODE_CYCLE_ONE: {
				if (current.getState() == 1) {
					next = current;
				}
				break;
			}
			case PLAY_MODE_SHUFFLE: {
				Random random = new Random();
				// Scans only from the random start to the end, e.g. with 10 tracks and start 7
				// only 7, 8 and 9 are checked, so this can return null even when earlier tracks
				// are playable.
				int nextIndex = random.nextInt(musicBeans.size());
				next = getNextMusicFromIndex(nextIndex);
				break;
			}
			default:
				break;
			}
		} else {
			if (musicBeans != null && musicBeans.size() > 0){
				// Taken without checking its state; a bad first file is handled by the IOException
				// or onError path.
				next = musicBeans.get(0);
			}
		}
		return next;
	}
	
	/**
	 * Linear scan from index to the end of the list with no wrap-around.
	 */
	private MusicBean getNextMusicFromIndex(int index){
		for (int i=index;i<musicBeans.size();i++){
			MusicBean musicBean = musicBeans.get(i);
			//如果状态正常
			if (musicBean.getState() == 1){
				return musicBean;
			}
		}
		return null;
	}
	
	public void prev(){
		current = getPrevMusic();
		if (current != null){
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(current.getPath());
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				//播放时出错
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				//可能文件不存在
				current.setState(-1);
				// Each retry pops older history entries, so repeated failures walk back until the
				// history is empty.
				prev();
			}
		}
	}
	
	private MusicBean getPrevMusic(){
		MusicBean prev = null;
		// The last entry is the playing track, so it is dropped first; history [A,B,C] playing C
		// returns B and leaves [A], and onPrepared then appends B again.
		if (playHistory.size() > 1){
			//移去当前正在播放的音乐
			playHistory.removeLast();
			prev = playHistory.removeLast();
		} else if(playHistory.size() == 1){
			// With a single entry the current track itself is returned, restarting it.
			prev = playHistory.removeLast();
		}
		return prev;
	}
	
	private boolean isMusicOK(){
		for (MusicBean musicBean : musicBeans){
			if (musicBean.getState() == 1){
				return true;
			}
		}
		return false;
	}
	
	public MusicBean getCurrentPlaying(){
		return current;
	}

	public static MusicPlayer getInstance(Context context){
		if (instance == null){
			instance = new MusicPlayer(context);
		}
		return instance;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		// Broadcast with this action string so a receiver can show the new title and artist.
		Intent intent = new Intent("com.calbevex.controlcentre.ControlCentreService.START_PLAYING");
		intent.putExtra("title", current.getTitle());
		intent.putExtra("artist", current.getArtist());
		context.sendBroadcast(intent);
		addHistory(current);
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (current != null){
			current.setState(-1);
			next();
			// Returning true tells MediaPlayer the error is handled, so onCompletion is not also
			// called.
			return true;
		}
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		next();
	}

	public int getPlayMode() {
		return playMode;
	}
	
	/**
	 * Not validated; a value outside 1 to 4 hits the default case, so next finds nothing and
	 * playback stops.
	 */
	public void setPlayMode(int playMode){
		this.playMode = playMode;
	}
	
	private void addHistory(MusicBean musicBean){
		if (playHistory.size() > 0){
			// Reference comparison skips back-to-back repeats, such as cycle-one replaying the
			// same track.
			if (playHistory.getLast() != musicBean){
				playHistory.addLast(musicBean);
			}
		} else {
			playHistory.addLast(musicBean);
		}
		
		// Example: the 21st entry pushes out the oldest, keeping 20.
		if (playHistory.size() > 20){
			playHistory.removeFirst();
		}
	}
	
	public static class AudioFileNotFoundException extends Exception{

		public AudioFileNotFoundException() {
			super();
		}
		
	}
}
