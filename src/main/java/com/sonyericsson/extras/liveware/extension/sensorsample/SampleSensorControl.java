/*
 * Turns accelerometer gestures, touches and swipes on a SmartWatch into music-player commands and
 * volume changes, and draws a status screen with arrows, a clock, player icons and the current
 * track. The constructor sizes the layout for the host watch model, lists installed audio players
 * and starts listening for music broadcasts. onResume loads preferences, registers the sensor
 * listener and starts two Handler loops: a 100 ms tick that counts activationTimeout down and a 1
 * s clock redraw. Sensor events, touches and the tick all read and write the shared string field
 * state, which moves between waiting, phase1, beginActiveCheck, active and moreTime. Each command
 * refills activationTimeout to keep the control window open. Every redraw builds a fresh bitmap in
 * updateDisplay, and stopWork ends the loops, the notification and the process.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renvenex.imaging.canvasItems;
import com.renvenex.util.smartWatchFuncs;
import com.renvenex.util.textFuncs;
import com.renvenex.util.timeFuncs;
import com.renvenex.watchMotionHeadsetControl.R;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensorEvent;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensorEventListener;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensorException;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SampleSensorControl extends ControlExtension {

    /**
     * Display size used for any host package other than the one the constructor checks for.
     */
    public static int smw1Width = 128;
    public static int smw1Height = 128;
    
    /**
     * Display size used when the host package matches the one tested in the constructor, which
     * also switches the layout offsets to the "smw2" values.
     */
    public static int smw2Width = 220;
    public static int smw2Height = 176;
    
    /**
     * Active display size, read by updateDisplay and by the corner rectangles. It is static, so
     * the most recently constructed control sets it for every instance.
     */
    public static int WIDTH = smw1Width;
    public static int HEIGHT = smw1Height;
    /**
     * Every frame bitmap uses this 16-bit RGB format, which has no alpha channel.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
    
    /**
     * Static run flag. onResume does its one-time setup only while this is false and then sets it.
     * Both Handler loops re-post themselves only while it is true, and stopWork clears it.
     */
    public static Boolean appRunning = false;
    
    // displayed on screen (canvas to bitmap).
    private Bitmap sharedBitmap;
    /**
     * Both are rebuilt from scratch on each updateDisplay call, so nothing drawn earlier survives
     * into the next frame.
     */
    private Canvas sharedCanvas;
   
    /**
     * The sensor used by the smart watch during this example.
     */
    private AccessorySensor mSensor = null;
    
    /**
     * Handler that sticks the the UI thread so that we can do
     * repeatable tasks on the screen
     */
    private Handler h = new Handler();
    
    //local
    private Float lastX = 0.0f;
    private Float lastY = 0.0f;
    private Float lastZ = 0.0f;
    
    ///current
    private Float currentX = 0.0f;
    /**
     * Latest accelerometer axes, overwritten by every sensor event. X is negated when the leftArm
     * preference is false, so gestures read the same on either wrist.
     */
    private Float currentY = 0.0f;
    private Float currentZ = 0.0f;
    
    private Boolean vibrationOn = false;
    private Boolean armMoving = false;
    
    /**
     * Rolling histories of the readings, appended to and trimmed to the 20 newest entries by
     * updateMaps.
     */
    private List<Float> xMap = new ArrayList<Float>();
    private List<Float> yMap = new ArrayList<Float>();
    private List<Float> zMap = new ArrayList<Float>();
    
    private Integer maxWait = 100;
    private Integer pauseTime = 5;
    
    //logic
    private String state = "active";
    
    
    private canvasItems canvFuncs = new canvasItems();
    private timeFuncs timeFunc = new timeFuncs();
    
    private Boolean trialExpired = false;
    
    /**
     * Screen wait counters, counted down once per 100 ms tick by myRunnable. turnScreenOn sets
     * screenOffWait to 15, or to its argument when the watch is in the raised position.
     */
    private Integer screenOffWait = 15;
    private Boolean screenOn = false;
    private Integer screenOnWait = 0;
    /**
     * The sensor listener sets this when Z is at least 9 and clears it otherwise. It decides which
     * of the two wait counters myRunnable counts down.
     */
    private Boolean screenInActivePosition = false;
    
    ///IAB
    private long useDays = 0;
    private Boolean Upgraded = false;
    
    private String packageName = "";
   
    
    /**
     * Alpha passed to the clock drawing. It starts dimmed at 160, and onTouch raises it to 250.
     */
    private Integer SCREEN_DIM = 160;
    private Integer currentAlpha = SCREEN_DIM;
    
    private int activationWaitCount = 0;
    /**
     * activationTimeout counts down one step per 100 ms tick from TIMEOUT, so a full window of 100
     * steps lasts about 10 s. Each command sets it back to TIMEOUT, and with the timeout enabled
     * the tick drops state to waiting when the count reaches 1.
     */
    private int TIMEOUT = 100;
    private int activationTimeout = TIMEOUT;
    
    private Boolean vibrating = false;
    
    //display settings
    private Integer fontSize = 20;
    
    //activate listening circle
    private Integer activationCircleLeft = 15;
    private Integer activationCircleTop = 30;
    private Integer activationCircleWidth = 80;
    private Integer activationCircleHeight = 30;
    
    /**
     * Touch area of the activation indicator, (15,30)-(95,60), until the constructor rebuilds it
     * for the watch model and the purchase offset.
     */
    private Rect activationCircle = new Rect(activationCircleLeft, activationCircleTop, activationCircleLeft + activationCircleWidth, activationCircleTop + activationCircleHeight);
    /**
     * Touch area of the purchase button. updateDisplay replaces it on every redraw, including the
     * one the constructor makes.
     */
    private Rect purchaseButtonRect = new Rect(activationCircleLeft, activationCircleTop, activationCircleLeft + activationCircleWidth, activationCircleTop + activationCircleHeight);
    
    // application squares
    Integer appSize = 30;
    
    /**
     * Corner hit areas, each an appSize square, that select a music player on touch action 2. The
     * constructor sizes them once the watch model and appSize are known.
     */
    private Rect playerTopLeft = new Rect();
    private Rect playerTopRight = new Rect();
    private Rect playerBottomLeft = new Rect();
    private Rect playerBottomRight = new Rect();
    
   
    private String swipeState = "waiting";
    
	/**
	 * Local copy of the music stream volume, read from the system only in the constructor. It
	 * follows changes made through increaseVolume and decreaseVolume, but not changes made
	 * elsewhere.
	 */
	private Integer currentVolume = 0;
	private Integer maxVolume = 10;
	
	//state machine
	private Boolean mLongPressed = false;
	
	// Activation Logic
	
	private Boolean runApp = true;
	/**
	 * When enableMotionControls is off, onResume forces these motion flags off. runApp, just
	 * above, is false once the trial has run out, which keeps onResume from starting the Handler
	 * loops.
	 */
	private Boolean enableTimeout = true;
	private Boolean enableMotionDisable = true;
	
	/**
	 * firstState is the state captured when a press begins, and a following long press (action 1)
	 * restores it. Both fields hold references to state's literals, which the == comparisons rely
	 * on.
	 */
	private String firstState = "";
	private String initialTouchState = "";
	
	//bitmaps
	private Bitmap redIcon;
	private Bitmap greenIcon;
	
	//purchase
	private Bitmap purchaseButton;
	
	//compass
	private Bitmap swipeArrow;
	private Bitmap swipeArrowSmall;
	private Bitmap volumeControl;
	private Bitmap prevIcon;
	
	/**
	 * leftArm false negates X in every sensor event. currentWatch is compared with == against
	 * literals, which holds because it is only ever assigned literals.
	 */
	private Boolean leftArm = true;
	private String currentWatch = "smw1";
	
	//application stacker
	private HashMap<String,Integer> playerPositions = new HashMap<String,Integer>();
	
	//preferences
	private Boolean enableSongChangeVibrate = true;
	/**
	 * Preference flags read in onResume. When enableMotionControls is false, the sensor listener
	 * ignores all motion.
	 */
	private Boolean enableMotionControls = true;
	private Boolean enableMotionPlayPause = true;
	private Boolean playPauseToggle = true;
	private Boolean useHeadSetControls = true;
	
	/**
	 * Default shared preferences, fetched in the constructor and again on each onResume.
	 */
	private SharedPreferences preferences;
	
	//MusicPlayers
	private List<ResolveInfo> myMusicPlayers = new ArrayList<ResolveInfo>();
	/**
	 * Package of the player chosen by a corner touch, loaded from preferences in onResume. When it
	 * is the Google music app, or useHeadSetControls is false, commands go out as music service
	 * broadcasts instead of media-button key events.
	 */
	private String defaultMusicPlayerPackage = "";
	private String currentTrack = "";
	private String currentArtist = "";
	
	 /*
	 *  Audio Manager
	 */
	
	private AudioManager audioManager; 
	
	/**
	 * Vertical offset, 30 on the 128x128 layout and 40 on the other, applied only when not
	 * upgraded. It moves the indicator's top edge, the clock, the timeout bar and the purchase
	 * button upward, and it stays 0 once upgraded.
	 */
	private Integer purchaseDifference = 0;
	/**
	 * Counts 0 to 60 in myClock and then wraps, so a count of 0 comes round every 61 seconds and
	 * forces a redraw.
	 */
	private Integer clockCount = 0;
	
	private textFuncs textFuncs = new textFuncs();
	private smartWatchFuncs smartWatchFuncs = new smartWatchFuncs();
	
	private Context ctxt;

    /**
     * Create sample sensor control.
     *
     * @param hostAppPackageName Package name of host application.
     * @param context The context.
     */
    SampleSensorControl(String hostAppPackageName, Context context) {
        super(context, hostAppPackageName);
        
        ctxt = context;
        
        // From here on, music broadcasts reach mReceiver, which updates the track text and
        // redraws.
        registerBroadcastReceiver();
        getMediaPlayers();
        
        // Upgraded must be read before the layout below, because purchaseDifference depends on it.
        preferences = PreferenceManager.getDefaultSharedPreferences(ctxt);
        Upgraded = preferences.getBoolean("Upgraded", false);
        
        audioManager = (AudioManager)ctxt.getSystemService(Context.AUDIO_SERVICE); 
        // maxVolume and currentVolume bound the stepwise volume changes, and both use the music
        // stream.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The sensor may be null; onResume and stopWork both check for that before using it.
        mSensor = new AccessorySensorManager(context, hostAppPackageName)
                .getSensor("Accelerometer");
        
        redIcon = BitmapFactory.decodeStream(ctxt.getResources().openRawResource(R.drawable.radio_button_red_icon));
        greenIcon = BitmapFactory.decodeStream(ctxt.getResources().openRawResource(R.drawable.radio_button_green_icon));
        purchaseButton = BitmapFactory.decodeStream(ctxt.getResources().openRawResource(R.drawable.purchase));
        swipeArrow = BitmapFactory.decodeStream(ctxt.getResources().openRawResource(R.drawable.swipe_arrow));
        swipeArrowSmall = BitmapFactory.decodeStream(ctxt.getResources().openRawResource(R.drawable.swipe_arrow_small));
        volumeControl = BitmapFactory.decodeStream(ctxt.getResources().openRawResource(R.drawable.sound_control));
        prevIcon = BitmapFactory.decodeStream(ctxt.getResources().openRawResource(R.drawable.prev_icon));
       
        
        // The host package name selects the layout. On this model without upgrade the indicator
        // becomes (58,20)-(138,90): left 15+43, top 30+30-40, bottom 30+30+30. Only its top edge
        // moves by purchaseDifference, so the touch area grows taller rather than shifting.
        if (hostAppPackageName.equals("com.sonymobile.smartconnect.smartwatch2")) {
        	currentWatch = "smw2";
        	WIDTH = smw2Width;
        	HEIGHT = smw2Height;
        	output("smw2 has been set");
        	
        	activationCircleLeft = activationCircleLeft + 43;
        	activationCircleTop = activationCircleTop + 30;
        	appSize = 50;
        	
        	if (! Upgraded) { purchaseDifference = 40; }
        	
        	activationCircle = new Rect(activationCircleLeft, activationCircleTop - purchaseDifference, activationCircleLeft + activationCircleWidth, activationCircleTop + activationCircleHeight);
          	
        } else {
        	// On the 128x128 model without upgrade the indicator rectangle is (15,0)-(95,60).
        	if (! Upgraded) { purchaseDifference = 30; }
        	currentWatch = "smw1";
        	WIDTH = smw1Width;
        	HEIGHT = smw1Height;
         	activationCircle = new Rect(activationCircleLeft, activationCircleTop - purchaseDifference, activationCircleLeft + activationCircleWidth, activationCircleTop + activationCircleHeight);
          	
        }
        
        // The corner squares depend on WIDTH, HEIGHT and appSize, so they must be built after the
        // model branch. On the 128x128 model the top-right one is (98,0)-(128,30).
        playerTopLeft = new Rect(0,0, appSize, appSize);
    	playerTopRight = new Rect(WIDTH - appSize,0, WIDTH, appSize);
    	playerBottomLeft = new Rect(0,HEIGHT - appSize, appSize, HEIGHT); 
    	playerBottomRight = new Rect(WIDTH - appSize, HEIGHT - appSize, WIDTH, HEIGHT); 
    	
        // Draws the first frame, which also sets purchaseButtonRect and playerPositions for the
        // touch handlers.
        updateDisplay(null);
    }
  
    private void getMediaPlayers() {
    	output("got media players!!");
    	try {
    		Intent resolve_intent = new Intent();
    		resolve_intent.setAction(android.content.Intent.ACTION_VIEW);
    		resolve_intent.setDataAndType(Uri.fromFile(new File("/some/path/to/a/file")), "audio/*");
    	
    		myMusicPlayers = ctxt.getPackageManager().queryIntentActivities(resolve_intent, 0);
    	} catch (Exception e) {
    		
    	}               
    }
    
    /**
     * Subscribes mReceiver to three music broadcast actions (play state, metadata and playback
     * complete), so the track and artist shown can follow the player.
     */
    private void registerBroadcastReceiver() {
    	IntentFilter iF = new IntentFilter();
        iF.addAction("com.android.music.playstatechanged");
        iF.addAction("com.android.music.metachanged");
        iF.addAction("com.android.music.playbackcomplete");
        
        ctxt.registerReceiver(mReceiver, iF);
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			
			// When this check passes, the artist and track extras replace the shown values and the
			// screen is redrawn. The command extra is only logged.
			if (defaultMusicPlayerPackage.equals("com.google.android.music") || action != "com.android.music.metachanged") {
				Log.d("mIntentReceiver.onReceive ", action + " / " + cmd);
				
				currentArtist= intent.getStringExtra("artist");
				currentTrack = intent.getStringExtra("track");	
				
				updateDisplay(null);
			}
		}
	}; 
    
    /**
     * This runs once per new reading, so each list is at most 21 long on entry. With 21 entries
     * the loop runs only for x = 0 (0 < 1), removes the oldest entry and leaves 20.
     */
    private void updateMaps() {
    	xMap.add(currentX);
    	yMap.add(currentY);
    	zMap.add(currentZ);
    	
    	if (xMap.size() > 20) {
    		for (int x = 0; x < (xMap.size() - 20); x++) {
    			xMap.remove(0);
    		}
    	}
    	
    	if (yMap.size() > 20) {
    		for (int x = 0; x < (yMap.size() - 20); x++) {
    			yMap.remove(0);
    		}
    	}
    	
    	if (zMap.size() > 20) {
    		for (int x = 0; x < (zMap.size() - 20); x++) {
    			zMap.remove(0);
    		}
    	}
    }
    
    /**
     * Two-step gesture on X: above 8 while waiting moves to volumePhase1, and then 1 or below
     * moves to volumeActive with a buzz. It always returns false, whatever the state.
     */
    public Boolean trackVolumeActivation() {		
		if (currentX > 8 && state == "waiting") {
			state = "volumePhase1";			
		} else if (currentX <= 1 && state == "volumePhase1") {
			state = "volumeActive";
			
			startVibrator(100,100,1);
		}
		
		return false;
    }
    
    /**
     * Zeroing activationTimeout leaves nothing for myRunnable to count down, so its expiry at 1
     * cannot fire again for this window.
     */
    public void deActivateListening() {
  	  	state = "waiting";
	  	output("deactivate waiting");
	  	activationTimeout = 0;
	  	updateDisplay(null);
    }
    
    /**
     * Starts a full timeout window but only reaches beginActiveCheck. The sensor listener promotes
     * it to active on the next event with Z above 8, and until then the indicator stays red.
     */
    public void activateListening() {
    	activationWaitCount = 0;
	  	state = "beginActiveCheck";
	  	activationTimeout = TIMEOUT;
	    
	  	startVibrator(100, 100, 1);
	  	
	    output("activating listening");
	    
	    updateDisplay(null);
    }
    
    /**
     * Wrist-raise detector fed by each sensor event. From waiting, Z below -4 moves to phase1 with
     * a buzz; from phase1, X above 6 calls activateListening. Any Z above -3 first resets to
     * waiting, so the X turn must happen while Z stays at or below -3, and Z between -4 and -3
     * changes nothing. It returns true only for beginActiveCheck, active and moreTime, so the
     * event that starts listening still returns false.
     */
    public Boolean trackActivation() {    	
    	Boolean isActive = false;
    	
    	if (state == "beginActiveCheck" || state == "active" || state == "moreTime") {
    		isActive = true;
    	}
    	else if (currentZ > -3) {
    		state = "waiting";
       	}
      	else if (currentZ < -4 && state == "waiting") {
      		state = "phase1";
      		startVibrator(100, 100, 1);
      	} else if (state == "phase1" && currentX > 6 ) {
      		activateListening();
      	} 
  
    	
    	return isActive;
    }
    
    /**
     * In low power mode the screen state calls happen only if screenOnWhenStateChanges is set, and
     * then 2 and 3 are sent in that order. Otherwise only 2 is sent.
     */
    private void updateScreenStateOn() {
    	if (preferences.getBoolean("lowPowerMode", false) == true) {
        	output("LOW POWER MODE ON!");
        	if (preferences.getBoolean("screenOnWhenStateChanges", true) == true) {
        		output("ON WHEN STATE CHANGES!");
        		setScreenState(2);
        		setScreenState(3);
        	}
        } else {
        	output("SETTING STATE TO ON!");
        	setScreenState(2);
        }
    }
    
    /**
     * Always refreshes the screen state, but the rest runs only while screenOn is false. It marks
     * the screen on, redraws, and sets screenOffWait to 15, or to offWait when the watch is
     * raised.
     */
    private void turnScreenOn(Integer offWait) {
    	updateScreenStateOn();
    	
    	if (screenOn == false) {
    		output("turning screen on");
    		screenOn = true;
    		updateDisplay(null);
    		
    		if (screenInActivePosition == false) {
    			screenOffWait = 15;
    		} else {
    			screenOffWait = offWait;
    		}
    		output("turning screen on");
    	}
    }
    
    private void turnScreenOff() {
    
    }
    
    /**
     * Sends "next" either as a music service command broadcast or as a media-button down-then-up
     * pair. The same intent is reused, with its key extra replaced before the second send.
     * Afterwards it refreshes the screen state, buzzes only if enableSongChangeVibrate is set, and
     * refills activationTimeout so the window stays open.
     */
    public void nextTrack() {		
    	/* Trigger Next action */
		Intent i;
		if (useHeadSetControls == false || defaultMusicPlayerPackage.equals("com.google.android.music")) 
		{
			i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "next");
			synchronized(this) {
				ctxt.sendOrderedBroadcast(i, null);
			}
			output("SENDING BROADCAST: GOOGLE");
		} 
		else 
		{
			i = new Intent("android.intent.action.MEDIA_BUTTON");
	        
			synchronized(this) {
				i.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));  
				ctxt.sendOrderedBroadcast(i, null);
			        
				i.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
				ctxt.sendOrderedBroadcast(i, null);
			}
			
			output("SENDING KEY COMMANDS");
        }
    	
		updateScreenStateOn();
		
		if (enableSongChangeVibrate == true) {
			startVibrator(100, 100, 1);
		}

		activationTimeout = TIMEOUT;
			
    }
    
	/**
	 * Same routing and follow-up as nextTrack, with the previous command and key code and without
	 * the log line.
	 */
	public void prevTrack() {		
    	/* Trigger Previous action */
		Intent i;
		
		if (useHeadSetControls == false || defaultMusicPlayerPackage.equals("com.google.android.music")) 
		{
			i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "previous");
		
			synchronized(this) {
				ctxt.sendOrderedBroadcast(i, null);
			}
		}
		else 
		{
		   	i = new Intent("android.intent.action.MEDIA_BUTTON");
	        
		   	synchronized(this) {
		    	i.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));  
		    	ctxt.sendOrderedBroadcast(i, null);
		        
		    	i.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
		    	ctxt.sendOrderedBroadcast(i, null);
		   	}	
		}
		
		updateScreenStateOn();
		
		if (enableSongChangeVibrate == true) {
			startVibrator(100, 100, 1);
		}
	
		activationTimeout = TIMEOUT;
			
	}
	
	/**
	 * On the service route the toggle flips on each call without reading the player, so the first
	 * call sends play and the second pause whatever is actually playing. The key route sends one
	 * play/pause key and leaves the toggling to the player. Unlike track changes, this always
	 * buzzes.
	 */
	public void playPause() {		
    	/* Trigger Play/Pause action */
		Intent i;
		
		if (useHeadSetControls == false || defaultMusicPlayerPackage.equals("com.google.android.music")) 
		{
			output("Playing default player!!");
			i = new Intent("com.android.music.musicservicecommand");
			
			/*Toggle between play and pause*/
			if (playPauseToggle == true) {
				playPauseToggle = false;
				i.putExtra("command", "play");
			} else {
				playPauseToggle = true;
				i.putExtra("command", "pause");
			}
			
			synchronized(this) {
				ctxt.sendOrderedBroadcast(i, null);
			}
		}
		else 
		{
			output("USING HEADSET CONTROLS");
			
			i = new Intent("android.intent.action.MEDIA_BUTTON");
       
			synchronized(this) {
				i.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));  
				ctxt.sendOrderedBroadcast(i, null);
			        
				i.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
				ctxt.sendOrderedBroadcast(i, null);
			}
		}
		
		updateScreenStateOn();
		startVibrator(100, 100, 1);
		activationTimeout = TIMEOUT;
	}
   
    /**
     * Clamps to maxVolume and buzzes only when the step took effect. For example, with a maximum
     * of 15 and a current 15, the value becomes 16 and is clamped back with no buzz, though
     * setVolume still runs.
     */
    public void increaseVolume() {
    
    	currentVolume = currentVolume + 1;
    	
    	if (currentVolume > maxVolume) { 
    		currentVolume = maxVolume;
    	} else {
    		startVibrator(100,100,1);
    	}
    	
    	setVolume(currentVolume); 
    	activationTimeout = TIMEOUT;
    }
   
    /**
     * Clamps at 0 but, unlike increaseVolume, buzzes even when the volume is already 0.
     */
    public void decreaseVolume() {
    	currentVolume = currentVolume - 1;
    	
    	if (currentVolume < 0) { 
    		currentVolume = 0;
    	}
    	
    	setVolume(currentVolume);  
    	startVibrator(100,100,1);
    	activationTimeout = TIMEOUT;
    }
   
    /**
     * Flag 0 asks AudioManager for no volume UI or sound. Every volume step also refills
     * activationTimeout.
     */
    public void setVolume(int newVolume) {
    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    	activationTimeout = TIMEOUT;
    }
   
    @Override
    public void onSwipe(int direction) {	
    	// Swipe direction codes: 0 raises and 1 lowers the volume, 2 goes to the previous track
    	// and 3 to the next. Any other code does nothing.
    	switch (direction) {
    		case 0:
    			increaseVolume();
    			break;
    		case 1:
    			decreaseVolume();
    			break;
    		case 2:
    			prevTrack();
    			break;
    		case 3:
    			nextTrack();
    			break;
    		default:
    			break;
        }
    }
   
    /**
     * Turns a corner number from 1 to 4 into a list index through playerPositions, which
     * updateDisplay fills. Corners with no stored index, or an index past the list, are ignored.
     * Picking the current default again launches that player. The choice is then saved as
     * defaultMusicPlayerPackage and the screen is redrawn.
     */
    public void setDefaultPlayer(Integer playerPosition) {   	
    	Integer playerInt = playerPositions.get("" + playerPosition);
    
    	if (playerInt != null) {
    		if (playerInt < myMusicPlayers.size()) {
    			ResolveInfo player = myMusicPlayers.get(playerInt);
    			
    			/* Helpful way to start up a new player to ensure it's running */
    			if (defaultMusicPlayerPackage.equals(player.activityInfo.packageName)) {
    				launchApp(player.activityInfo.packageName);
    			}
    			
    			defaultMusicPlayerPackage = player.activityInfo.packageName;
    			output("default set to " + defaultMusicPlayerPackage);
    			
    			SharedPreferences.Editor editor = preferences.edit();
    			editor.putString("defaultMusicPlayerPackage", player.activityInfo.packageName);
    			editor.commit();
    		
    			
    			updateDisplay(null);
    		}
    	}
    	
    	
    }
    
    /**
     * getLaunchIntentForPackage can return null for a package without a launch activity. Any
     * exception from the lookup or the start shows a short toast instead.
     */
    private void launchApp(String packageName) {
    	try {
    		Intent intent = ctxt.getPackageManager().getLaunchIntentForPackage(packageName);
    		ctxt.startActivity(intent);
    	} catch (Exception e) {
    		CharSequence text = "Could not Start Music Player!";
    		int duration = Toast.LENGTH_SHORT;

    		Toast toast = Toast.makeText(ctxt, text, duration);
    		toast.show();
    	}
    }
    
    @Override
    public void onTouch(final ControlTouchEvent event) {
    	// Action 0 toggles listening when inside the indicator, and opens the preferences screen
    	// when inside the purchase area while not upgraded. The two checks are independent, so a
    	// point inside both does both. Action 2 picks the player in the touched corner. Action 1
    	// sends one playPause and then puts state back to what it was when the press began,
    	// undoing any toggle action 0 made.
    	int action = event.getAction();
    	
    	// Any touch brightens the clock.
    	currentAlpha = 250;
    	
    	initialTouchState = state;
	 
    	if( action == 0){
    		output("You touched it !!, x= " + event.getX() +", " + "y = " + event.getY());
    		
    		// After a long press mLongPressed is still true here, so the next press keeps the
    		// earlier firstState instead of capturing a new one.
    		if (mLongPressed == false) {
    			firstState = state;
    		}
    		
    		mLongPressed = false;
    	    		   		
    		if (activationCircle.contains(event.getX(), event.getY())) {
    			if (state == "active") {
		    		deActivateListening();
		    	} else {
		    		activateListening();
		    	}	    	
		    	
    		} 
    		
    		if (purchaseButtonRect.contains(event.getX(), event.getY()) && Upgraded == false) {
    	    	startVibrator(100,100,1);
    			Intent intent = new Intent(ctxt, SamplePreferenceActivity.class);
    	        // Android requires NEW_TASK when startActivity is called from a context that is
    	        // not an Activity.
    	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        ctxt.startActivity(intent);
    		}

    	} else if( action == 2) {
    		/* Begin Selector Swipe*/
    		if (playerTopLeft.contains(event.getX(), event.getY())) {
		    	setDefaultPlayer(1);
		    } else if (playerTopRight.contains(event.getX(), event.getY())) {
			    setDefaultPlayer(2);
			} else if (playerBottomLeft.contains(event.getX(), event.getY())) {
				setDefaultPlayer(3);
			} else if (playerBottomRight.contains(event.getX(), event.getY())) {
				setDefaultPlayer(4);
			}
    	} else if( action == 1) {
    		output("LONGPRESS: state = " + state + ", first = " + firstState);
    		
    		if (mLongPressed == false)  {	       		
    			playPause();
    		}
    		
    		mLongPressed = true;
    		
    		
    		// Calling activateListening or deActivateListening, rather than only assigning state,
    		// also restores the timeout, buzz and redraw that belong to the captured state.
    		if (state != firstState) {
    			output("fixing state issue");
    			
    			if (firstState == "active") {
    				activateListening();
    			} else {
    				deActivateListening();
    			}
    		} 
    		
    		state = firstState;
    	}
    	
    	output("long press update dislpay");
    	
    	updateDisplay(null);
     }
 
	/**
	 * All diagnostic logging goes through this one debug tag.
	 */
	private void output(String message) {
		Log.d("renvenex",message);
	}
    
    @Override
    public void onResume() {
        Log.d("SampleSensorExtension", "Starting control");
        // The listener is registered on every resume, while the block guarded by appRunning runs
        // once per run of the control.
        if (mSensor != null) {
            try {
                mSensor.registerInterruptListener(mListener);
            } catch (AccessorySensorException e) {
                Log.d("SampleSensorExtension", "Failed to register listener");
                
                output("Could not regiser listener!");
            }
        }
        
        // Default player and arm side are reloaded on every resume, so changes made in the
        // preferences screen apply after returning.
        preferences = PreferenceManager.getDefaultSharedPreferences(ctxt);
    	defaultMusicPlayerPackage = preferences.getString("defaultMusicPlayerPackage", "");
    	leftArm = preferences.getBoolean("leftArm", true);
        
        if (appRunning == false) 
        {   
            appRunning = true;
        	state = "active";
           	
            // open preferences
        	Upgraded = preferences.getBoolean("Upgraded", false);
        	
        	enableMotionControls = preferences.getBoolean("enableMotionControls", true);
        	useHeadSetControls = preferences.getBoolean("useHeadSetControls", true);
        	enableSongChangeVibrate = preferences.getBoolean("enableSongChangeVibrate", true);
        	
        	if (enableMotionControls == false) {
        		enableTimeout = false;
        		enableMotionDisable = false;
        		enableMotionPlayPause = false;
        	} else {
        		enableTimeout = preferences.getBoolean("enableTimeout", false);
        		enableMotionDisable = preferences.getBoolean("enableMotionDisable", true);
        		enableMotionPlayPause = preferences.getBoolean("enableMotionPlayPause", true);
        	}
        	 
        	output("TIMEOUT ENABLED = " + enableTimeout);
        	
        	runApp = true;
        	
        	output("upgraded = " + Upgraded);
        	
        	// Trial accounting. More than 14 used days marks the trial expired, sets screenOn so
        	// the expired frame is drawn, and keeps the Handler loops from starting. useDays then
        	// becomes the distance from 14: for example, 10 used days gives 4 remaining. The
        	// expired frame does not show this count.
        	if (Upgraded == false) {
        		useDays = timeFunc.getTrialTime(ctxt, "smartWatchHeadsetControl");
        		output("useDays = " + useDays);
          	
        		if (useDays > 14) {
        			screenOn = true;
        			trialExpired = true;
        			runApp = false;
        		}
          	
        		useDays = Math.abs(14 - useDays);
        	}
     	       	
        	// With an expired trial screenOn is already true, so this only refreshes the screen
        	// state.
        	turnScreenOn(50);
        	
        	if (runApp) {
        		output("running app HERE!!");
        		// Starts the 100 ms tick and the 1 s clock; both keep re-posting themselves while
        		// appRunning is true.
        		h.postDelayed(myRunnable, 100);  
         	    h.postDelayed(myClock, 1000);  
        	}
        }
        
        output("on resume again update display");
        
        updateDisplay(null);
          
      	// The notification is started on every resume once the run flag is set.
      	if (appRunning == true) {
            SampleExtensionService.startNotification();
        }       
    }
   
    @Override
    public void onPause() {
    	output("pause called");
    	
    	// Only the 128x128 layout stops on pause. On the other model the control keeps running
    	// until onDestroy, or until the tick sees appRunning false.
    	if (currentWatch == "smw1") {
    		stopWork();
    	}
    	
    }
   
    @Override
    public void onDestroy() {
   	output("destroy called");
    	stopWork();
    }
    
    /**
     * The sensor listener is removed and appRunning is cleared before anything else. killProcess
     * ends the whole process, so it must stay the last step.
     */
    public void stopWork() {
    	if (mSensor != null) {
            mSensor.unregisterListener();
            mSensor = null;
        }
    	
    	appRunning = false;
    	   	
        SampleExtensionService.endNotification();
        stop();
        setScreenState(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Update the screen
     */
    private void updateDisplay(final AccessorySensorEvent sensorEvent) {
	   	// Lays out every element from fixed 128x128 values, overrides them for the other model,
	   	// and then shifts the upper elements up by purchaseDifference when not upgraded. Three
	   	// cases follow: an expired trial draws only the notice and purchase button; screenOn draws
	   	// the arrows, volume icons, indicator, clock, bar and trial info; otherwise none of these.
	   	// Player icons and track text are drawn in every case before showBitmap sends the frame,
	   	// and sensorEvent is not read.
	   	output("updating screen");
	   	
        sharedBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, BITMAP_CONFIG);
        sharedBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        sharedCanvas = new Canvas(sharedBitmap);
        
        int left = 33;
        int top = 60;
        int fontSize = 19;
        int hrTop = 75;
        int hrLeft = 10;
        int hrWidth = 110;
        int daysRemainingTop = 120;
        int daysRemainingLeft = 12;
        
        //compass variables
    	int arrowLeftPadding = 15;
        int arrowTopPadding = 20;
        int arrowWidth = 0;
        int arrowHeight = 0;
        int arrowRight = WIDTH - 10;
        int arrowBottom = HEIGHT - 10;
        int volumeControlTop = 50;
        int prevControlLeft = 50;
        
        
        Bitmap arrow = swipeArrowSmall;
        int remainingFontSize = 13;

        //purchase button variables
        int purchaseButtonTop = 77;
        int purchaseButtonLeft = 12;
        
        // Purchase hit area on the 128x128 layout without upgrade: (12,47) to a fixed (212,277)
        // corner, which lies past the display edge.
        purchaseButtonRect = new Rect(purchaseButtonLeft, purchaseButtonTop - purchaseDifference, 212, 277);
          
        int purchaseButtonWidth = 203;
        int purchaseButtonHeight = 65;
        
        if (currentWatch == "smw2") {
        	fontSize = 22;
        	left = 80;
        	top = 90;
        	hrLeft = 10;
        	hrTop = 105;
        	daysRemainingTop = daysRemainingTop + 50;
            daysRemainingLeft = daysRemainingLeft + 30;

            //compass variables
        	arrowLeftPadding = 50;
            arrowTopPadding = 30;
            arrowRight = WIDTH - 15;
            arrowBottom = HEIGHT - 15;
            arrow = swipeArrow;
            remainingFontSize = 16;
            hrWidth = 200;
            
            prevControlLeft = 100;
            volumeControlTop = volumeControlTop + 23;
        	        	
            //purchase button variables
            purchaseButtonTop = 110;
            purchaseButtonLeft = 50;
            
            // The same for the other model: (50,70)-(250,310) without upgrade.
            purchaseButtonRect = new Rect(purchaseButtonLeft, purchaseButtonTop - purchaseDifference, 250, 310);
                      
            purchaseButtonWidth = 0;
            purchaseButtonHeight = 0;
        }
        
        // Example on the 128x128 layout without upgrade: clock top 60-30 = 30, bar top 75-30 = 45,
        // purchase button top 77-30 = 47.
        if (Upgraded == false) {
        	top = top - purchaseDifference;
        	hrTop = hrTop - purchaseDifference;
        	purchaseButtonTop = purchaseButtonTop - purchaseDifference;
        }
        
        if (trialExpired == true && Upgraded == false) {   	
			canvFuncs.addTextItem(sharedCanvas, "Trial Expired!", (purchaseButtonLeft + 15), (purchaseButtonTop - 20), 14, false, Color.WHITE, true, 255, false);
         	canvFuncs.addImage(sharedCanvas, purchaseButton, purchaseButtonLeft, purchaseButtonTop, 0, purchaseButtonWidth, purchaseButtonHeight);
        } else if (screenOn == true) {    	
        	canvFuncs.addImage(sharedCanvas, arrow, arrowLeftPadding, 5, 0.0f, arrowWidth, arrowHeight);
        	canvFuncs.addImage(sharedCanvas, prevIcon, prevControlLeft, 0, 0.0f, arrowWidth, arrowHeight);
        
        	if (Upgraded == false) {
            	canvFuncs.addImage(sharedCanvas, arrow, arrowLeftPadding, arrowBottom - 10, 180, arrowWidth, arrowHeight);
            	canvFuncs.addImage(sharedCanvas, prevIcon, prevControlLeft, arrowBottom - 12, 180, arrowWidth, arrowHeight);
        	} else {
        		canvFuncs.addImage(sharedCanvas, arrow, arrowLeftPadding, arrowBottom - 3, 180, arrowWidth, arrowHeight);
            	canvFuncs.addImage(sharedCanvas, prevIcon, prevControlLeft, arrowBottom - 7, 180, arrowWidth, arrowHeight);
        	}
        	
        	canvFuncs.addImage(sharedCanvas, arrow, arrowRight, arrowTopPadding, 90, arrowHeight, arrowWidth);
        	canvFuncs.addImage(sharedCanvas, volumeControl, arrowRight - 5, volumeControlTop, 270, arrowHeight, arrowWidth);
        
        	canvFuncs.addImage(sharedCanvas, arrow, 5, arrowTopPadding, 270, arrowHeight, arrowWidth);
        	canvFuncs.addImage(sharedCanvas, volumeControl, 0, volumeControlTop, 90, arrowHeight, arrowWidth);
      
        
        	// Only active and moreTime show green. beginActiveCheck and phase1 still show red
        	// until the raise is confirmed.
        	if (state != "active" && state != "moreTime") {
        		canvFuncs.addImage(sharedCanvas, redIcon, activationCircleLeft + 5, activationCircleTop + 5 - purchaseDifference, 0, 0, 0);
        	} else {
        		canvFuncs.addImage(sharedCanvas, greenIcon, activationCircleLeft + 5, activationCircleTop + 5 - purchaseDifference, 0, 0, 0);
        	}
     
		
        	
        	canvFuncs.customCanvasClock(sharedCanvas, left,  top , fontSize, Color.WHITE, false, currentAlpha, "MM/dd/yyyy", "right");    
        
        	// The countdown bar shows only in active, not in moreTime, and only with the timeout
        	// enabled.
        	if (state == "active" && enableTimeout == true) {
        		// A full timeout draws hrWidth + 10. For example, 50 ticks on smw1 gives
        		// 0.5 * 110 + 10 = 65 px.
        		double newWidth = ((double) activationTimeout/TIMEOUT)*hrWidth + 10;
        		canvFuncs.drawHR(sharedCanvas, hrLeft, hrTop, (int)newWidth, Color.WHITE);
        	}	
        
        	// The days-remaining figure is useDays as set in onResume.
        	if (Upgraded == false) {
           		canvFuncs.addImage(sharedCanvas, purchaseButton, purchaseButtonLeft, purchaseButtonTop, 0, purchaseButtonWidth, purchaseButtonHeight);	
           		canvFuncs.addTextItem(sharedCanvas, useDays + " days remaining", daysRemainingLeft, daysRemainingTop, remainingFontSize, false, Color.WHITE, true, 255, false);
        	}
        }
        
        // Music Players
        
        Integer appListLeft = 20;
        Integer appListTop = 10;
        Integer trackLeft = 18;
        Integer trackTop = 90;
        Integer trackWidth = 19;
        Integer trackTextSize = 10;
        Integer artistTop = trackTop + 10;
        
        // Track text layout for the other model; appSize is reassigned to the same 50 the
        // constructor used.
        if (currentWatch == "smw2") {
        	appSize = 50;
        	trackLeft = 25;
        	trackTop = trackTop + 35;
        	trackWidth = trackWidth + 6;
        	trackTextSize = trackTextSize + 4;
        	artistTop = trackTop + 15;
        }
    	ResolveInfo pkg;
        Bitmap pkgBMP;
    
        // Each corner reads playerPosition1 to playerPosition4, and the default 99 means corner i
        // shows player i. The value is made zero-based, so a stored 3 shows myMusicPlayers.get(2).
        // A stored 0 or less skips that corner, and an index past the list ends the loop, so later
        // corners stay empty too. A non-numeric stored value makes parseInt throw.
        for (int i = 1; i <= 4; i++) {
        	// 1 = top left
        	// 2 = top right
        	// 3 = bottom left
        	// 4 = bottom right
        	String currentPosition = preferences.getString("playerPosition" + i, "99");
        	
        	if (i == 1 ) {
        		appListLeft = 2;
        		appListTop = 2;
        	} 
        	else if (i == 2 ) {
        		// The right-hand and bottom corners are inset by half an icon plus 2: on the
        		// 128x128 model, 128 - 15 - 2 = 111.
        		appListLeft = WIDTH - (appSize/2) - 2;
        		appListTop = 2;
        	} 
        	else if (i == 3 ) {
        		appListLeft = 2;
        		appListTop = HEIGHT - (appSize/2) - 2 ;
        	} 
        	else if (i == 4 ) {
        		appListLeft = WIDTH - (appSize/2) - 2;
        		appListTop = HEIGHT - (appSize/2) - 2;
        	}
        
        	Integer currentMusicPlayerInt = 0;
        	if (currentPosition.equals("99")) {
        		currentMusicPlayerInt = i;
        	} else {
        		currentMusicPlayerInt = Integer.parseInt(currentPosition);
        	}
            
        	currentMusicPlayerInt = currentMusicPlayerInt - 1;
            
        	if (currentMusicPlayerInt >= 0) {
        		if (currentMusicPlayerInt >= myMusicPlayers.size()) {
        			break;
        		}
        		// Records which list index this corner shows, for setDefaultPlayer to use when
        		// that corner is touched.
        		playerPositions.put("" + i , currentMusicPlayerInt);
              
        		pkg = myMusicPlayers.get(currentMusicPlayerInt);                		
        		pkgBMP = canvFuncs.getBMPFromPackageName(pkg.activityInfo.packageName, ctxt);
                 	
        		// A white box marks the current default player.
        		if (pkg.activityInfo.packageName.equals(defaultMusicPlayerPackage)) {
        			canvFuncs.drawRectangle(sharedCanvas, (appListTop-2), (appListLeft - 2), appListTop + (appSize/2) + 1, appListLeft + (appSize/2) + 1, Color.WHITE, null);
        		}
                 
        		canvFuncs.addImage(sharedCanvas, pkgBMP, appListLeft, appListTop,  0, appSize, appSize);
        	}
        }
        
        // An expired trial replaces track and artist with an upgrade notice. Otherwise both are
        // cut with truncateText, to trackWidth for the track and trackWidth - 2 for the artist
        // line after its " -- " prefix.
        if (trialExpired == true) {
        	canvFuncs.addTextItem(sharedCanvas,"Upgrade for track information", trackLeft, trackTop, trackTextSize, false, Color.WHITE, false,  255, false);
        } else {
        	canvFuncs.addTextItem(sharedCanvas, textFuncs.truncateText(currentTrack,trackWidth), trackLeft, trackTop, trackTextSize, false, Color.WHITE, false,  255, false);
        	canvFuncs.addTextItem(sharedCanvas, " -- " + textFuncs.truncateText(currentArtist,trackWidth - 2), trackLeft, artistTop, trackTextSize, false, Color.WHITE, false,  255, false);
        }
	
        showBitmap(sharedBitmap);
    }
   
    
    /**
     * Listener that handles events from the sensor.
     */
    private final AccessorySensorEventListener mListener = new AccessorySensorEventListener() {

        @Override
        public void onSensorEvent(AccessorySensorEvent sensorEvent) {
             // The sensor values array gives X, Y and Z in that order.
             float[] values = sensorEvent.getSensorValues();
         
             currentX = values[0];
             currentY = values[1];
             currentZ = values[2];
         
             if (leftArm == false) {
            	 currentX = -currentX;
             }
         
             // All motion is ignored once the trial has expired without upgrade, or when motion
             // controls are off, and this also freezes the raised-position flags below.
             if (trialExpired == false || Upgraded == true) {  	  
            	 if (enableMotionControls == true ) {
            		 if (state == "active" || state == "moreTime") {
            			 // With the timeout enabled, X above 3 moves active to moreTime, buzzing
            			 // once on that change if song-change vibration is on. Dropping back to X
            			 // of 3 or less returns to active with a full window, so a tilt and return
            			 // extends listening.
            			 if (enableTimeout == true) {
            				 if (currentX > 3 ) {
            					 if (state == "active") 
            					 {
            						 if (enableSongChangeVibrate == true) {
            							 startVibrator(100, 100, 1);
            						 }
            						 
            					 }
                     				
            					 state = "moreTime";
               				} else {
               					if (state == "moreTime" ) {
               						state = "active";
               						updateScreenStateOn();
           						 	activationTimeout = TIMEOUT;
               					}
               				}
            			 }
            		 } else {
            			 // watch raised into activation position
            			 if (trackActivation() && currentZ > 8) {
            				 // Reached only when trackActivation reports beginActiveCheck and the
            				 // watch faces up with Z above 8.
            				 state = "active";
            				 updateScreenStateOn();
            				 activationTimeout = TIMEOUT;
            				 output("IN ACTIVE MODE NOW!!");
            				 startVibrator(100, 100, 1);
            				 updateDisplay(null);
            			 }
            		 }
            	
            		 if (state == "active" || state == "moreTime") {
            			// Gestures fire only below TIMEOUT - 15 = 85, that is, at least 15 ticks
            			// (about 1.5 s) after the last refill, so one movement does not trigger
            			// repeatedly. Checks run in order and the first match wins: Z below 1 is
            			// next track, X above 8 previous, Y above 5 stops listening, X below -5
            			// play/pause. For example, X = 9 with Z = 0.5 gives next, not previous.
            			if (activationTimeout < TIMEOUT - 15) {
            				if (currentZ < 1 ) {
            					nextTrack();
            					activationTimeout = TIMEOUT;
            				} else if (currentX > 8) {
            					output("RUNNING PERVIOUS!!");
            					prevTrack();
            					activationTimeout = TIMEOUT;
            				} else if (currentY > 5) {  
            					if (enableMotionDisable == true) {
            						// deActivateListening then sets waiting again, zeroes the
            						// timeout and redraws. The buzz here passes 2 as the last
            						// argument, where commands pass 1.
            						activationTimeout = 1;
            						state = "waiting";
            						output("waiting 1");
            						startVibrator(100,100,2);
            						deActivateListening();
            					}
            				} else if (currentX < -5) {         			
            					if (enableMotionPlayPause == true) {
            						playPause();
            						activationTimeout = TIMEOUT;
            					}
            				}
            			}
            		}
          
            		// Z of 9 or more counts as the raised position and sets screenOnWait to 2;
            		// otherwise screenOffWait is set to 2. myRunnable counts down whichever one
            		// matches.
            		if (currentZ >= 9)  {
            			screenOnWait = 2;
            			screenInActivePosition = true;
            	} else {
            		screenInActivePosition = false;
            		
            		screenOffWait = 2;
            	}
            }
         }
        }  
    };
    
    private Runnable myRunnable = new Runnable() {
         @Override
         public void run() {
        	 // Expiry is checked before the decrement, so the drop to waiting happens on the tick
        	 // that sees exactly 1; from a full 100 that is the 100th tick, about 10 s later. The
        	 // same tick still decrements the count to 0. With the timeout disabled, the count
        	 // still runs down but state is left alone.
        	 if (state == "active" || state == "moreTime") {
        		 if (activationTimeout == 1 && enableTimeout) {
        			 state = "waiting";
        			 
        			 startVibrator(100,100,2);
        			
        			 updateDisplay(null);
        			 output("waiting in runnable");
        		 }
        		 if (activationTimeout > 0) {
        			 activationTimeout = activationTimeout - 1;
        		 }
        	 }
           
        	 if (screenInActivePosition == true) {
        		 if (screenOnWait > 0) {
        			 screenOnWait = screenOnWait - 1;
    		 	 }
           	} else {
    		 	if (screenOffWait > 0) {
           		 screenOffWait = screenOffWait - 1;
           	}
        	}
         
            // The tick keeps itself alive only while appRunning is true. Once it is cleared, the
            // tick calls stop and stopWork, which ends the process.
            if (appRunning == true) {
            	h.postDelayed(myRunnable, 100);
            } else {
               output("runnable stop");            
            	stop();
               stopWork();
            	 
            }
         }
    };
    
    private Runnable myClock = new Runnable() {
        @Override
        public void run() {
        	
        	// Runs once a second. With the screen off it only refreshes the screen state. With the
        	// timeout disabled it redraws once per 61-second clockCount cycle. With the timeout
        	// enabled it redraws every second while activationTimeout is above 0, and at each
        	// cycle start otherwise.
        	if (screenOn == false) {
        		updateScreenStateOn();
        		screenOnWait = 0;
        	} else if (enableTimeout == false && clockCount == 0) {
        		output("updating the clock");
    			updateDisplay(null);
    		} else if (activationTimeout > 0 || clockCount == 0) {
    			if (enableTimeout == true) {
    				output("updating the clock");
    				updateDisplay(null);
    			}
    		} 
        
        	clockCount = clockCount + 1;
        	
        	if (clockCount > 60) {
        		clockCount = 0;
        	}
        	
	        if (appRunning == true) {
	            h.postDelayed(myClock, 1000);
	        } else {
	        	stop();
	        	
	        }
        }
    };
    
    /**
     * When run, it turns the screen on with an off-wait of 50 and then calls stop().
     */
    private Runnable resumeWait = new Runnable() {
        @Override
        public void run() {	        	
        	turnScreenOn(50);
        	stop();
        }
   };
   
}
