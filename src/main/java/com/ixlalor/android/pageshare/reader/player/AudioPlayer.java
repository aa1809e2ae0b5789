/*
 * Plays audio files, singly or as a list, on background threads that share one static MediaPlayer.
 * A path containing ".uri" past its first character is read as a text file whose first line is the
 * real source. Each play call stores a fresh token in currentPlay, and a thread stops or resets
 * the player only while its token is still current. Playing threads wait on the player for its
 * duration plus 500 ms, and cancel stops playback and notifies the player to wake a waiting thread
 * early.
 */
package com.ixlalor.android.pageshare.reader.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.ixlalor.android.pageshare.reader.util.FileUtils;

import java.io.File;
import java.util.Timer;

public class AudioPlayer {

	/**
	 * Static, so every AudioPlayer instance shares it. It is created once by initPlayer.
	 */
	private static MediaPlayer mediaPlayer = null;

	/**
	 * The newest play call's token. A play thread that a newer call has replaced leaves the shared
	 * player to that call.
	 */
	private static volatile Object currentPlay = null;

    final boolean initialized;

    private MediaRecorder recorder = null;
    
    private File[] files = new File[2];
    
    private int playIndex = 0;
    
    private int pendingIndex = -1;
    
    private String currentPath = null;
    
    private int retryCount = 0;
    
    private String uriPath = null;
    
    private String realPath = null;
    
    private Context context;
    
    /**
     * Volatile because cancel sets it on the caller's thread while the list thread reads it.
     */
    private volatile boolean cancelled = false;
    
    private Runnable onStart = null;
    
    private boolean running = true;
    
    Timer timer = null;
    
    /**
     * A Handler built with no arguments binds to the constructing thread's Looper, so onStart runs
     * on that thread. Constructing on a thread without a Looper throws.
     */
    private Handler handler = new Handler();
    
    public AudioPlayer(Context context){
        initialized = true;
        this.context = context;
        initPlayer();
    }
    
    private synchronized void initPlayer()
    {
    	if(mediaPlayer == null)
    		mediaPlayer = new MediaPlayer();
    	
    }
    
    /**
     * Returns at once; the source is set, prepared and played on a new thread.
     */
    public synchronized void playPath(final String path)
    {
    	
    	final Object token = new Object();
    	currentPlay = token;
    	new Thread(new Runnable(){
    		@Override
    		public void run() {
            	if(path != null)
            	{
            		try
            		{
		                // Case-insensitive, and index 0 does not count. So "a.uri" is read for its
		                // first line, while a bare ".uri" is played directly.
		                if(path.toLowerCase().indexOf(".uri") > 0)
		                {
		                	String[] lines = FileUtils.readLines(path, 1);
		                	realPath = lines[0];
		                	if(onStart != null)
								handler.post(onStart);
		                	// A player still busy from an earlier call is stopped, and its waiting
		                	// thread is woken. reset then returns the player to the idle state
		                	// that setDataSource requires.
		                	if(mediaPlayer != null && mediaPlayer.isPlaying())
		                	{
		                		AudioPlayer.this.cancel();
		                		mediaPlayer.reset();
		                	}
		                	mediaPlayer.setDataSource(lines[0]);
		                	mediaPlayer.prepare();
		                }
		                else
		                {
		                	realPath = null;
		                	if(mediaPlayer != null && mediaPlayer.isPlaying())
		                	{
		                		AudioPlayer.this.cancel();
		                		mediaPlayer.reset();
		                	}
		                	mediaPlayer.setDataSource(path);
		                	mediaPlayer.prepare();
		                }
		                mediaPlayer.start(); 
	            	} catch (Exception e) {
	                    e.printStackTrace();
	                }
	            	
	            	// Wait until playback ends or cancel() wakes this thread
	            	synchronized(mediaPlayer)
					{
	            		try {
							// For example, a 3000 ms clip makes this thread wait up to 3500 ms
							// unless cancel notifies sooner.
							mediaPlayer.wait(mediaPlayer.getDuration() + 500);
						} catch (InterruptedException e) {}
					}
	            	
	            	// A thread replaced by a newer call leaves the player alone, so it cannot stop
	            	// or reset the newer call's playback.
	            	if(currentPlay == token && mediaPlayer.isPlaying())
	            		mediaPlayer.stop();
	            	
	            	if(currentPlay == token)
	            		mediaPlayer.reset();
	                
            	}
    		
            }
    			
            }).start();
    }
    
    /**
     * Plays the list in order on one background thread. Each file waits for its own duration, and
     * once cancel() sets the flag, or a newer play call starts, the rest of the list is skipped.
     */
    public void playFiles(final File[] playList)
    {
    	if(mediaPlayer != null && mediaPlayer.isPlaying())
		{
    		cancel();
    		mediaPlayer.reset();
		}
		// Reset before the list's thread starts, which sets the next source.
		mediaPlayer.reset();
    	final Object token = new Object();
    	currentPlay = token;
    	new Thread(new Runnable(){
    		@Override
    		public void run() {
            	// Cleared when the list thread starts, so a cancel from an earlier list does not
            	// stop this one.
            	cancelled = false;
            	for (File f : playList) {
            		// Checked before each file, so after cancel or a newer call, the remaining
            		// files are skipped without waiting.
            		if(!cancelled && currentPlay == token)
            		{
		            	try
		            	{
		            		// Resetting each time returns the player to idle, so the next
		            		// setDataSource is allowed.
		            		mediaPlayer.reset();
			                if(f.getPath().toLowerCase().indexOf(".uri") > 0)
			                {
			                	String[] lines = FileUtils.readLines(f.getPath(), 1);
			                	realPath = lines[0];
			                	if(onStart != null)
		                			handler.post(onStart);
			                	if(lines[0] != null)
			                	{
			                		// The stream type is set before prepare, as MediaPlayer
			                		// requires.
			                		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			                		mediaPlayer.setDataSource(lines[0]);
				                	mediaPlayer.prepare();
				                	mediaPlayer.start(); 
			                	}
			                }
			                else
			                {
			                	realPath = null;
				                mediaPlayer.setDataSource(f.getPath());
			                	mediaPlayer.prepare();
			                	mediaPlayer.start(); 
			                }
		            	} catch (Exception e) {
		                    e.printStackTrace();
		                }
		            	synchronized(mediaPlayer)
						{
		            		try {
								mediaPlayer.wait(mediaPlayer.getDuration() + 500);
							} catch (InterruptedException e) {}
						}
            		}
            	}
    		}
    	
    	}).start();
    }
    
    /**
     * Can be called from any thread. An IllegalStateException from the player is printed rather
     * than thrown.
     */
    public void cancel()
    {
    	try
    	{
	    	if(mediaPlayer != null)
        	{
	    		if(mediaPlayer.isPlaying())
	    			mediaPlayer.stop();
	    		cancelled = true;
	    		// Wake the playback thread waiting on the player
		    	synchronized(mediaPlayer)
				{
		            // notify must be called while holding the player's monitor, hence the
		            // synchronized block. It wakes one thread waiting on the player.
		            mediaPlayer.notify();
				}
	    		
	    		
        	}
    	}catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
}
