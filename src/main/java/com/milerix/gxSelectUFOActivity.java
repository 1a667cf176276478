/*
 * Shows live video from a WiFi camera board through native SDL and FHDEV libraries, with on-screen
 * flight sticks and buttons drawn over it, or plays back a recording with a seek bar and speed
 * buttons. onCreate picks one of the two layouts from the static isPlayBack flag. In live mode it
 * places every control by scaling from an 800x480 design grid, registers sensors and a WiFi
 * broadcast receiver, and logs in to the device through native calls. Button and sensor input is
 * turned into calls on the bellaRex_Manager and gx_Rudder objects. Static methods such as
 * getNativeSurface, the audio writers and handleNativeExit are reached from native code and depend
 * on mSingleton and mSurface, which onCreate sets. surfaceChanged starts the native thread once,
 * and handlePause and handleResume gate native pause and resume on the shared flags mIsPaused,
 * mIsSurfaceReady and mHasFocus.
 */
package com.milerix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmerex.client;
import com.evroRix.gx_Rudder;
import com.bellaRex.bellaRex_Manager;
import com.gx_toy.media.Media;
import com.smart_fly.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * SDL Activity
 */

public class gxSelectUFOActivity extends Activity implements SensorEventListener,SurfaceHolder.Callback, OnTouchListener
{
	/**
	 * Static because the static methods setBackgroundVisiable and loginWifi change it; Init fills
	 * it from the layout, so neither may run before Init.
	 */
	private static ImageView lw_ufo_bg = null;

	public static boolean firstConnected = false;

    // Main components
    protected static gxSelectUFOActivity mSingleton;

	/**
	 * Loads and saves the per-user settings: the settings array, hand side, throttle button switch
	 * and the saved speed step.
	 */
	private gx_PreferenServer preferenServer;
	private int isThrottleButton;

	private Handler hDevNotify;
	private TextView tvPBStatus;
	/**
	 * Scratch coordinates shared by the Repaint_* methods and Lw_Set_Rudder; each writes them just
	 * before use, and Lw_Set_Rudder reads left_x and left_y back to work out the left stick
	 * centre.
	 */
	private int left_x, left_y;
	/**
	 * Top-left corner of the right stick image, written and read only inside Lw_Set_Rudder.
	 */
	private int right_x, right_y;
	/**
	 * Written by Get_Position only when it is asked for id 2.
	 */
	private int time_x, time_y;
	/**
	 * Finger displacement in pixels from the last ACTION_DOWN on the video surface, worked out in
	 * onTouch and passed to startMove and stopMove.
	 */
	private int vectorX, vectorY;
	/**
	 * Cleared by onPause and set again by onResume and onRestart; the throttle slowdown thread
	 * polls it to know when to stop.
	 */
	private boolean isActivityForeground = true;
	/**
	 * Raw screen position of the last ACTION_DOWN on the video surface; every later move and up
	 * event in the same gesture is measured from it.
	 */
	private float originX = 0, originY = 0;
	private boolean isMove = false;

	private ImageView lw_ufo_back = null;
	private ImageView lw_ufo_photo = null;
	private ImageView lw_ufo_video = null;
	private ImageView lw_ufo_ring = null;
	private ImageView lw_ufo_review = null;
	private ImageView lw_ufo_gra = null;
	private ImageView lw_ufo_on = null;
	private ImageView lw_ufo_turnround = null;
	private ImageView lw_ufo_manualturnround = null;
	private ImageView lw_ufo_wt_left = null;
	private ImageView lw_ufo_wt_right = null;
	private ImageView lw_ufo_wt_bg = null;
	private RelativeLayout lw_ufo_bottompos = null;
	private ImageView lw_ufo_left = null;
	private ImageView lw_ufo_right = null;
	private TextView lw_ufo_time = null;
	private RelativeLayout lw_ufo_toppos = null;
	private RelativeLayout lw_ufo_midpos = null;
	private RelativeLayout lw_ufo_rudder_layout = null;
	private gx_Rudder gx_rudder = null;
	private RelativeLayout.LayoutParams lp = null;
	/**
	 * Display size in pixels taken in onCreate; every position and size below is scaled as
	 * Width*n/800 and Height*n/480, so on a 1600x960 screen each grid unit is two pixels.
	 */
	private int Width = 0;
	private int Height = 0;
	/**
	 * Output of Get_Position, read right after by Lw_Repaint_Top.
	 */
	private int img_x = 0;
	private int img_y = 0;
	/**
	 * Connection manager for the board; its connectingAvailable and ring_busy flags gate the
	 * photo, video and ring actions.
	 */
	private bellaRex_Manager wifi = null;
	private RelativeLayout lw_ufo_state = null;
	private client show = null;
	/**
	 * True while recording; the counting thread in Lw_Deal_Video loops while it is set and handle
	 * only updates the time text while it is set.
	 */
	private boolean rec_fg = false;
	/**
	 * Tilt-control switch toggled by Lw_Deal_Gra and read on every accelerometer event.
	 */
	private boolean gra_fg = false;
	/**
	 * Count of 5 ms sleeps since recording started; 200 counts make one displayed second.
	 */
	private long time_count = 0;
	/**
	 * Whole seconds of recording, split below into the four digits of the mm:ss label.
	 */
	private int time = 0;
	private int time_1 = 0;
	private int time_2 = 0;
	private int time_3 = 0;
	private int time_4 = 0;
	private SensorManager sensormanager = null;
	private OnePhoneStateListener phoneListener = null;
	private Media media = null;
	/**
	 * Bit field sent to wifi.SetPower; bit 0x08 is set only for the 0.5 speed step, and
	 * Lw_Deal_Ring adds bit 0x01 only to the value it sends.
	 */
	private int flagvalue = 0;
	/**
	 * Number of taps on the on button; Lw_Deal_On hides the stick graphics on odd counts and shows
	 * them on even counts.
	 */
	private int Flag = 0;
	/**
	 * Speed step counter; flag_f%3 chooses the stick scale, and that remainder is what gets saved.
	 */
	private int flag_f = 0;
	/**
	 * Holds LANDSCAPE or REVERSE_LANDSCAPE, the value last passed to setRequestedOrientation by
	 * ManualClick.
	 */
	private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	private ImageView lw_ufo_middom_left = null;
	private ImageView lw_ufo_middom_right = null;
	private ImageView lw_ufo_middom_bg = null;
	private RelativeLayout lw_ufo_middom = null;
	private ImageView lw_ufo_leftbottom_bg = null;
	private ImageView lw_ufo_leftbottom_left = null;
	private ImageView lw_ufo_leftbottom_right = null;
	private RelativeLayout lw_ufo_left_bottom = null;
	/**
	 * Copied from buf[1]; odd values let the accelerometer flip the landscape side, even values
	 * show the manual flip button instead.
	 */
	private int Flag_Sensor = 0;
	/**
	 * Settings array from preferenServer.Get_Data; only index 1 is read here.
	 */
	private int[] buf = new int[10];
	/**
	 * Stick scale passed to gx_rudder.Set_Percentage, one of 1.0, 0.8, 0.75 or 0.5 depending on
	 * the path that set it.
	 */
	private float percentage = 0;
	/**
	 * Hand-side choice; 0 gives one arrangement of sticks and bars, any other value gives the
	 * mirrored arrangement used in the else branches.
	 */
	private int hand_flag = 0;

    //VideoPlay instances
    protected static gxSelectUFOActivity objSDLInfo;
    /**
     * Static lifecycle flags read by handlePause and handleResume; the surface callbacks and focus
     * changes write them.
     */
    public static boolean mIsPaused = false, mIsSurfaceReady = false, mHasFocus = true;
    /**
     * Login handle from the native login; 0 means the login failed, and it is passed to stopSerial
     * and logout on every way out.
     */
    public static int userID = 0;
    public static int isUDP = 0;
    public static int udpPort;
    /**
     * Set to 1 before this activity starts to get the playback layout; onCreate and the lifecycle
     * methods branch on it.
     */
    public static int isPlayBack = 0;
    public static int PBChan = -1;
    public static int PBRecType = 0;
    public static String playRecFile;
    /**
     * Display size refreshed by getScreenResolution and passed to screenChange after a
     * configuration change.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Length of the recording in seconds, worked out once from the native start and stop times.
     */
    private static long PBVideoLen = 0L;
    /**
     * Seconds played so far, measured from the recording's start time.
     */
    private static long PBVideoCurLen = 0L;

    /**
     * Playback labels and seek bar; they exist only in the playback layout, so live mode leaves
     * them null.
     */
    private TextView mPBCurrentTime, mPBStopTime;
    private SeekBar mSeekBar;
    private MediaController mMediaController;

    /**
     * The talk thread, if any; startTalkThread replaces it and stopTalkThread clears it.
     */
    private static TalkThread mTalk = null;
    /**
     * Last value of getRealAudioState; the menu code treats above zero as open and zero as closed.
     */
    public  static int isOpened = 0;
    /**
     * Talk toggle driven by menu item 3.
     */
    public  static int isTalkOpened = 0;
    public static int isPBOpened = 0;
    public static int transMode = 0;
    public static int talkSample = 0;
    public static int talkFormat = 0;

    /**
     * Speed indexes passed to setPBSpeed and used to index strPBSpeed; indexes 5 and 6 are not
     * used, so the speed listeners jump between SPEED_1 and SPEED_1_2 by assignment rather than by
     * stepping.
     */
    private static final int SPEED_1 = 0;
    private static final int SPEED_2 = 1;
    private static final int SPEED_4 = 2;
    private static final int SPEED_8 = 3;
    private static final int SPEED_16 = 4;
    private static final int SPEED_1_2 = 7;
    private static final int SPEED_1_4 = 8;
    private static final int SPEED_1_8 = 9;
    private static final int SPEED_1_16 = 10;

    /**
     * Label for each speed index; normal speed and the two unused slots show an empty label.
     */
    private static String strPBSpeed[] = { "", "x2", "x4", "x8", "x16",
            "","","1/2", "1/4", "1/8", "1/16" };
    /**
     * Static, so the chosen speed outlives one activity instance.
     */
    private static int PBCurrentSpeed = 0;

    private static boolean isPBAudioOn = false;
    /**
     * True while playback is paused; pbPlayListener flips it only when the native call succeeds.
     */
    private static boolean isPBPause = false;
    /**
     * Set while the user drags the seek bar so the 200 ms progress updates stop moving the thumb
     * under the finger.
     */
    private static boolean isStopSendMsg = false;
    private static boolean isRecOn = false;

    private RelativeLayout controlLayout;
    private ImageView btnPBPlay, btnPBSpeedUp, btnPBSpeedDown;
    private ImageView btnPBFrame, btnPBMenu;
    private ImageView btnPBAudio;
    private TextView tvPBSpeed;

    private TextView tvRecTime;

    private long mExitTime;

    /**
     * Recording start and stop times and the current position, treated as milliseconds: the code
     * divides them by 1000 to get seconds.
     */
    private long PBStartTime, PBStopTime, CurrentTime;

    /**
     * Index 0 is used for live audio and index 1 for playback audio in the open and close calls.
     */
    private static final int[] audioType={0,1};

    /**
     * Time taken at login; the timing logs in the lifecycle and surface callbacks subtract it.
     */
    public static long currentTime = 0;

    private static final String TAG = "SDL";
    public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";

    /**
     * SharedPreferences for the defaults file and the user settings file, filled by
     * setDefaultConfig.
     */
    static SharedPreferences sp1;
    static SharedPreferences sp2;
    public static final String FIRST_RUN = "FirstRun";
    public static final String Brightness_def = "0";
    public static final String Contrast_def = "0";
    public static final String Saturation_def = "0";
    public static final String Sharpness_def = "0";
    public static final String DevSSID_def = "fh8610cam";
    public static final String DevPassword_def = "12345678";
    public static final String IP_def = "172.16.10.1";
    public static final String UserName_def = "admin";
    public static final String UserPwd_def = "admin";
    public static final String FilePath_def = "/MyVideo";
    /**
     * Setting keys; the ID_ constants below index into this array, so both must keep the same
     * order.
     */
    public static final String CfgInfo[] = {"Brightness", "Contrast",
            "Saturation", "Sharpness", "DevSSID", "DevPassword", "FilePath" };
    public static final int ID_BRIGHTNESS = 0;
    public static final int ID_CONTRAST = 1;
    public static final int ID_SATURATION = 2;
    public static final int ID_SHARPNESS = 3;
    public static final int ID_SSID = 4;
    public static final int ID_PASSWORD = 5;
    public static final int ID_FILE_PATH = 6;
    /**
     * File names of the defaults and the user settings.
     */
    static String FILE_DEFAULT = "defaultCfg";
    static String FILE_SETTING = "settingCfg";

    // Load the native libraries
    static {
        // Runs once when the class is loaded, so the native methods below are bound before
        // onCreate can call any of them.
        System.loadLibrary("SDL");
        System.loadLibrary("FHDEV_Discover");
        System.loadLibrary("FHDEV_Net");
        System.loadLibrary("main");
    }

	/**
	 * Native entry points. The Java side relies on the return conventions used below: login
	 * returns 0 on failure, openAudio and closeAudio return 0 on success, and getCurrentPts
	 * returns 0 before any frame has arrived.
	 */
	public static native int quitVideoPlay(); 
	public static native int registerDevStateFun(); 
	public static native int registerDevNotifyFun();
	public static native boolean getZoom();
	
	public static native int searchInit();

	public static native int searchCleanup();

	public static native int searchDev();

	public static native int searchDevClose(int deviceId);

	public static native long getCurrentPts();

	public static native boolean setIRLightOnStatus(int userId, boolean irLightOn);

	public static native int getMDAlarm();

	public static native int getDevStatus();

	public static native int getRealAudioState();

	public static native String timeConvert(int format, long time);

	public static native String timeConvert2(int format, long time);

	public static native void rotate(int buf);

	public static native void setZoom(boolean t);

	public static native int playFrame();

	public static native boolean getIRLightOnStatus(int userId);

	public static native boolean configSerial(int userId);

	public static native boolean startSerial(int userId);

	public static native void startMove(int x, int y);

	public static native void stopMove(int x, int y);

	public static native void screenChange(int width, int height);

	public static native void sendFileName(String buf);

	public static native int startTalk(int userId);

	public static native int stopTalk();

	public static native int openAudio(int id);

	public static native int closeAudio(int id);

	public static native int sendTalkData(byte[] tradata, int len, int speek, int talkMode);

	public static native boolean setPBSpeed(int speed);

	public static native boolean continuePBPlay();

	public static native boolean pausePBPlay();

	public static native int getConnectFlag();

	public static native void logELastError();

	public static native int setDevName(int userId, String devName);

	public static native int resetDev(int userId);

	public static native boolean restartDev(int userId);

	public static native boolean jumpPlayBack(int playbackTime);

	public static native int getRecProgress();

	//Get start time and end time
	public static native int getRecTimeInfo(gxSelectUFOActivity obj);

	public static native boolean startLocalRecord(String fileName);

	public static native boolean stopLocalRecord();

	public static native int closeSearchRecord(int time);

	public static native boolean sendSerial(byte[] serialDatas, int dataLen);

	public static native boolean stopSerial(int userId);

	public static native boolean setVolume(int userId, int volume);

	public static native boolean mirrorCtrl(int readyStatus);

	public static native boolean shot(int userId, String path);

	public static native int nativeInit(gxSelectUFOActivity obj);
	
	public static native int apiInit();

	public static native int apiCleanup();

	public static native int login(String ip, int port , String user, String pwd);

	public static native int logout(int UserID);

	public static native void nativeLowMemory();
	
	public static native void nativeCallBack();
	
	public static native void nativeQuit();
	
	public static native void nativePause();
	
	public static native void nativeResume();
	
	public static native void onNativeSurfaceDestroyed();
	
	public static native void nativeFlipBuffers();

    public static native void onNativeKeyDown(int keyCode);
    
    public static native void onNativeKeyUp(int keyCode);
    
    public static native void onNativeKeyboardFocusLost();
    
    public static native void onNativeTouch(int touchDevId, int pointerFingerId,
                                             int action, float x,
                                             float y, float p);
    
    public static native void onNativeAccel(float x, float y, float z);
    
    public static native int nativeAddJoystick(int device_id, String name,
                                                int is_accelerometer, int nbuttons,
                                                int naxes, int nhats, int nballs);
    public static native int nativeRemoveJoystick(int device_id);
    public static native int onNativePadDown(int device_id, int keycode);
    public static native int onNativePadUp(int device_id, int keycode);
    public static native void onNativeJoy(int device_id, int axis,
                                           float value);
    public static native void onNativeHat(int device_id, int hat_id,
                                           int x, int y);
    
    //Screen is ready to draw
    public static native void onNativeSurfaceChanged();
    
    //Screen has changed size
    public static native void onNativeResize(int x, int y, int format);

    /**
     * Set by onDestroy before it joins the native thread, so the watcher thread started in
     * surfaceChanged does not call handleNativeExit during a shutdown Java began.
     */
    public static boolean mExitCalledFromJava;

    /** The layout with the application and the on-screen keyboard */
    protected static ViewGroup mLayout;
    /** The view where the video will be drawn */
    private static SurfaceView mSurface;
    /** The view for on-screen keyboard input */
    protected static View mTextEdit;
    /** Audio Track object used for playing streaming audio */
    protected static AudioTrack mAudioTrack;
    /** Audio Thread*/
    protected static Thread mAudioThread;
    /** SDL Thread*/
    protected static Thread mSDLThread;
    /** Joystick handler */
    protected static SDLJoystickHandler mJoystickHandler;  //SDLJoystickHandler_API12, for API level >= 12
    
    /**
     * Static copy of the activity so static helpers such as loginWifi can show a Toast.
     */
    public static Context context;
    
    /**
     * Last surface size reported to surfaceChanged.
     */
    protected static float mWidth, mHeight;
    
    /**
     * Seven rows indexed by the *_INDEX constants below; initButtonsCoordinatesArray allocates
     * them and getButtonsCoordinate fills them.
     */
    public int[][] coordinates = new int[7][];    
   
	public final int PHOTO_INDEX = 0;
	public final int VIDEO_INDEX = 1;
	public final int REVIEW_INDEX = 2;
	public final int GRA_INDEX = 3;
	public final int ON_INDEX = 4;
	public final int TURNROUND_INDEX = 5;
	public final int MANUALTURNROUND_INDEX = 6;
    
    /**
     * Asks the media scanner to index a directory by broadcast; it returns at once and the scan
     * happens elsewhere.
     */
    public void scanDirAsync(Context ctx, String dir) {   
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");   
        scanIntent.setData(Uri.fromFile(new File(dir)));   
        ctx.sendBroadcast(scanIntent);   
    }   
  
    /**
     * Same as scanDirAsync, for one file.
     */
    public void scanFileAsync(Context ctx, String filePath) {   
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");   
        scanIntent.setData(Uri.fromFile(new File(filePath)));   
        ctx.sendBroadcast(scanIntent);   
    } 
    
	/**
	 * Turns bytes into two-digit lowercase hex, each followed by a space, so {0x0A, (byte)0xFF}
	 * gives "0a ff ". The & 0xFF stops a negative byte from widening to ffffffff, and an empty
	 * array gives an empty string.
	 */
	public static String byteToHex(byte[] b) {
		StringBuffer out = new StringBuffer();
		for (int i = 0 ; i < b.length ; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hex += " ";
			out.append(hex);
		}
		return out.toString();
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before any setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	Log.v("SDL", "onCreate()");
        // Static helpers reach the activity through context and mSingleton, so both must be set
        // before any of them run.
        context = this;
        objSDLInfo = new gxSelectUFOActivity();
		// Playback wires only the seek bar and speed buttons; it creates no wifi manager, sensors,
		// receiver or rudder, which the rest of the class checks through isPlayBack or a null
		// wifi.
		if (1 == isPlayBack) {
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					 			 WindowManager.LayoutParams.FLAG_FULLSCREEN);	
	    	this.setTitle("Playback");
			this.setContentView(R.layout.playback_video);
			mSurface = (SurfaceView) findViewById(R.id.surfaceViewPB);

			mSeekBar = (SeekBar) findViewById(R.id.seekBarProgress);
			// The bar runs from 0 to 10000, so each unit is one ten-thousandth of the recording.
			mSeekBar.setMax(SEEKBAR_MAX_NUM);
			mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
			mPBCurrentTime = (TextView) findViewById(R.id.pbCurrentTime);
			mPBStopTime = (TextView) findViewById(R.id.pbStopTime);
			tvPBSpeed = (TextView) findViewById(R.id.tvPBSpeed);
			btnPBPlay = (ImageView) findViewById(R.id.btnPBPlay);
			btnPBSpeedDown = (ImageView) findViewById(R.id.btnPBSpeedDown);
			btnPBSpeedUp = (ImageView) findViewById(R.id.btnPBSpeedUp);

			btnPBPlay.setOnClickListener(pbPlayListener);
			btnPBSpeedDown.setOnClickListener(pbSpeedDownListener);
			btnPBSpeedUp.setOnClickListener(pbSpeedUpListener);


			controlLayout = (RelativeLayout) findViewById(R.id.control);

		}else{
			setContentView(R.layout.gx_ufo);
			
			// Display size must be known before Init, because Relayout inside Init scales every
			// control from it.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			Width = dm.widthPixels;
			Height = dm.heightPixels;
			
			media=new Media(getApplicationContext());	

			preferenServer=new gx_PreferenServer(this);
			// buf and hand_flag must be loaded before Init, which reads buf[1], and before
			// Relayout, which reads hand_flag.
			buf = preferenServer.Get_Data();
			hand_flag = preferenServer.Get_Hand_Flag();
			
			isThrottleButton = preferenServer.getThrottleButtonSwitch();
			
			// Order matters: Init creates wifi and gx_rudder and sets Flag_Sensor, which
			// AddListener and Lw_Deal_FlagSensor then use.
			Init();
			Init_Sensor();
			AddListener();
			Lw_Deal_FlagSensor();
			// Resets the saved "index" value to 0 each time the live screen opens.
			WriteSharedPreferences(0);
			
			// mSurface must be set before loginWifi, which shows or hides it by the login result.
			mSurface = (SurfaceView) findViewById(R.id.surfaceView1);
			
			// Login happens before the receiver is registered; register needs the wifi manager
			// Init created.
			loginWifi();
			register();
		}
     
        super.onCreate(icicle);
        getScreenResolution();

        nativeCallBack();
        // So we can call stuff from static callbacks
        mSingleton = this;

        //Call onNativeSurfaceChanged() when surface changed
        SurfaceHolder holder = mSurface.getHolder(); 
        // Surface callbacks drive the native side: surfaceChanged starts the native thread and
        // surfaceDestroyed pauses it.
        holder.addCallback(gxSelectUFOActivity.this); 
        // Taps on the video toggle the playback controls and drags pan while zoomed; see onTouch.
        mSurface.setOnTouchListener(this);
        
        // Runs on the UI thread; updateProgressThread sends UPDATE_PROGRESS to it every 200 ms
        // during playback.
        handler = new Handler() {
            // Makes sure the start and stop times are fetched only once, on the first update that
            // has a frame.
            boolean GetRecInfo = true;

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NOTIFY_QUIT:
					gxSelectUFOActivity.quitVideoPlay();
					break;
                case MENU_GONE:
                    if(controlLayout!=null)
                        controlLayout.setVisibility(View.GONE);
                    break;
				case UPDATE_PROGRESS:
					CurrentTime = gxSelectUFOActivity.getCurrentPts();
					// A pts of 0 means no frame has arrived yet, so the labels and bar stay as
					// they are.
					if (0 != CurrentTime) {
						if (GetRecInfo) {
							//Read the beginning and end of time
							gxSelectUFOActivity.getRecTimeInfo(objSDLInfo);

							PBStopTime = objSDLInfo.PBStopTime;
							PBStartTime = objSDLInfo.PBStartTime;
							// Calculate the video length (in seconds)
							PBVideoLen = (PBStopTime - PBStartTime) / 1000;
							mPBStopTime.setText(formatTime(PBVideoLen * 1000));
							GetRecInfo = false;
						}
						int progress = 0;
						PBVideoCurLen = (CurrentTime - PBStartTime) / 1000;
						if (PBVideoLen > 0) {
							// Example: start 0 and stop 120000 give a length of 120 s; a pts of
							// 30000 gives 30 s played and progress 30*10000/120 = 2500, a quarter
							// of the bar. The check on the length avoids dividing by zero.
							progress = (int) ((PBVideoCurLen * SEEKBAR_MAX_NUM) / PBVideoLen);
						}

						mPBCurrentTime.setText(formatTime(PBVideoCurLen * 1000));
						mSeekBar.setProgress(progress);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Only playback polls the progress; live mode makes hRecTime, the handler recTimeThread
		// posts itself on.
		if (1 == isPlayBack) {
			hPBUpdate = new Handler();
			hPBUpdate.post(updateProgressThread);
		} else {
			hRecTime = new Handler();
		}

        mExitCalledFromJava = false;
        
        // Set up joystick listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        	mJoystickHandler = new SDLJoystickHandler_API12();
        }
        else {
        	mJoystickHandler = new SDLJoystickHandler();
        }

		// Starts from a known state: live audio closed and no talk session or talk thread running.
		closeAudio(audioType[0]);
		stopTalk();
		stopTalkThread();
		resetMsgSendTime();

		// Call-state events only reach the log; onDestroy unregisters with LISTEN_NONE.
		TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new OnePhoneStateListener();
		telephony.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);

		Log.e("oncreate", "oncreate");
	}

	/**
	 * Below Gingerbread it shows a dialog. Otherwise an even Flag_Sensor shows the manual flip
	 * button wired to ManualClick, and an odd one hides it because onSensorChanged then flips the
	 * screen by tilt.
	 */
	private void Lw_Deal_FlagSensor() {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD)
        {
        	AlertDialog.Builder msg=new AlertDialog.Builder(this);
        	msg.setTitle("").setMessage("该版本不支持此功能!").setPositiveButton(android.R.string.ok, null);
        	msg.show();

        }else{
        	if(Flag_Sensor %2==0){
                lw_ufo_manualturnround.setVisibility(View.VISIBLE);
                lw_ufo_manualturnround.setOnClickListener(new ManualClick());
        	}else{
                lw_ufo_manualturnround.setVisibility(View.INVISIBLE);
        	}
        }
	}

	/**
	 * Registers this activity for the default accelerometer at the fastest rate and, only when an
	 * accelerometer exists, also for the default orientation sensor. onSensorChanged acts only on
	 * accelerometer events.
	 */
	private void Init_Sensor() {
        	
        	//Register Listener
        	sensormanager= (SensorManager) getSystemService(SENSOR_SERVICE);
        	
        	List<Sensor> Accelerometer_sensors = sensormanager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        	if (Accelerometer_sensors != null && Accelerometer_sensors.size() != 0) {
        		
        		for (Sensor s : Accelerometer_sensors) {
        			
        			
        	        sensormanager.registerListener(this,
        	        sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        	        SensorManager.SENSOR_DELAY_FASTEST);
        	        
        		}
        	
        	
        	List<Sensor> Magnetic_sensors = sensormanager.getSensorList(Sensor.TYPE_ORIENTATION);
        	if (Magnetic_sensors != null && Magnetic_sensors.size() != 0) {
        		
        		for (Sensor s : Magnetic_sensors) {
        			
        			
        	        sensormanager.registerListener(this,
        	        sensormanager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
        	        SensorManager.SENSOR_DELAY_FASTEST);
        	        
        		}
        	
        	}
        	}
	}

	/**
	 * Binds the live-mode views, creates the drawing client, the wifi manager and the rudder link,
	 * then lays everything out.
	 */
	private void Init() {
        
        lw_ufo_back = (ImageView) findViewById(R.id.lw_ufo_back);
        lw_ufo_photo = (ImageView) findViewById(R.id.lw_ufo_photo);
        lw_ufo_video = (ImageView) findViewById(R.id.lw_ufo_video);
        lw_ufo_ring = (ImageView) findViewById(R.id.lw_ufo_ring);
        lw_ufo_ring.setImageResource(R.drawable.turnround);
        lw_ufo_review = (ImageView) findViewById(R.id.lw_ufo_review);
        lw_ufo_gra = (ImageView) findViewById(R.id.lw_ufo_gra);
        lw_ufo_on = (ImageView) findViewById(R.id.lw_ufo_on);
        lw_ufo_turnround = (ImageView) findViewById(R.id.lw_ufo_turnround);
        lw_ufo_manualturnround = (ImageView) findViewById(R.id.lw_ufo_manualturnround);
        
        lw_ufo_bg = (ImageView) findViewById(R.id.lw_ufo_bg);
        
        lw_ufo_time = (TextView) findViewById(R.id.lw_ufo_time);
        
        lw_ufo_left = (ImageView) findViewById(R.id.lw_ufo_left);
        lw_ufo_right = (ImageView) findViewById(R.id.lw_ufo_right);
        lw_ufo_wt_bg = (ImageView) findViewById(R.id.lw_ufo_wt_bg);
        lw_ufo_bottompos = (RelativeLayout) findViewById(R.id.lw_ufo_bottomtops);
        lw_ufo_toppos = (RelativeLayout) findViewById(R.id.lw_ufo_toppos);
        lw_ufo_wt_left = (ImageView) findViewById(R.id.lw_ufo_wt_left);
        lw_ufo_wt_right = (ImageView) findViewById(R.id.lw_ufo_wt_right);
        
        // The top bar's height is known only after the first layout pass, so rudder setup waits
        // for it; the listener removes itself so this runs once.
        ViewTreeObserver vto = lw_ufo_toppos.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override 
				 public void onGlobalLayout() { 
						lw_ufo_toppos.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int height = lw_ufo_toppos.getMeasuredHeight(); 
						gx_rudder.init(height);
                   	 	Lw_Set_Rudder();
				 }
        });
        lw_ufo_middom=(RelativeLayout) findViewById(R.id.lw_ufo_middom);
        lw_ufo_middom_left=(ImageView) findViewById(R.id.lw_ufo_middom_left);
        lw_ufo_middom_right=(ImageView) findViewById(R.id.lw_ufo_middom_right);  
        lw_ufo_middom_bg=(ImageView) findViewById(R.id.lw_ufo_middom_bg);
        lw_ufo_left_bottom=(RelativeLayout) findViewById(R.id.lw_ufo_left_bottom);
        lw_ufo_leftbottom_bg=(ImageView) findViewById(R.id.lw_ufo_leftbottom_bg);
        lw_ufo_leftbottom_right=(ImageView) findViewById(R.id.lw_ufo_leftbottom_right);
        lw_ufo_leftbottom_left=(ImageView) findViewById(R.id.lw_ufo_leftbottom_left);
        lw_ufo_midpos = (RelativeLayout) findViewById(R.id.lw_ufo_midpos);
        lw_ufo_state=(RelativeLayout) findViewById(R.id.lw_ufo_state);
        
        lw_ufo_rudder_layout=(RelativeLayout) findViewById(R.id.lw_ufo_rudder_layout);
        gx_rudder=(gx_Rudder) findViewById(R.id.lw_ufo_rudder);
        // The client draws into the background image; the manager receives the state area, that
        // client, the rudder and the ring button so it can update them itself.
        show = new client(this,lw_ufo_bg);
        wifi = new bellaRex_Manager(this,lw_ufo_state,show,gx_rudder,2,lw_ufo_ring);
        // Must be set here, before onCreate calls Lw_Deal_FlagSensor.
        Flag_Sensor=buf[1];
        Relayout();

	}
    /**
     * Listens for WiFi state, scan, supplicant and signal changes plus a custom "connected"
     * action. Every register must be matched by one unregister; a second unregister throws
     * IllegalArgumentException, which onDestroy catches.
     */
    public void register() {
   	     IntentFilter intentFilter = new IntentFilter();
	     intentFilter.addAction("android.net.wifi.STATE_CHANGE");
	     intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	     intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
	     intentFilter.addAction("connected");
	     intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
	     intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
	     intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
	     intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	     registerReceiver(wifi.lw_wifi_boardcast, intentFilter);
	}
    
    /**
     * Each button gets its own ClickListener, which dispatches on the view id; the ring uses a
     * touch listener so press and release can be handled apart.
     */
    private void AddListener() {
        lw_ufo_back.setOnClickListener(new ClickListener());
        lw_ufo_photo.setOnClickListener(new ClickListener());
        // On press, picks the photo icon from the connection state. Returning false lets the click
        // still reach ClickListener and Lw_Deal_Photo.
        lw_ufo_photo.setOnTouchListener(new OnTouchListener(){
           @SuppressLint("NewApi")
			public boolean onTouch(View arg0, MotionEvent arg1) {
			    if(arg1.getAction() == MotionEvent.ACTION_DOWN) {   
	    	        if(wifi.connectingAvailable==false){
	    	        	 lw_ufo_photo.setImageResource(R.drawable.cameradis);
	    	        }else{
			             lw_ufo_photo.setImageResource(R.drawable.photo_selector);
	    	        } 
                                                   
			    }else if(arg1.getAction() == MotionEvent.ACTION_UP){   
           
			    }
				return false;

            }
            
        });
        lw_ufo_video.setOnClickListener(new ClickListener());
        lw_ufo_review.setOnClickListener(new ClickListener());
        lw_ufo_gra.setOnClickListener(new ClickListener());
        lw_ufo_on.setOnClickListener(new ClickListener());
        lw_ufo_turnround.setOnClickListener(new ClickListener());
        lw_ufo_ring.setOnTouchListener(new TouchListener());

	}
    
   /**
    * Does nothing while a finger is on a stick, so a stray tap during flight does not leave the
    * screen. Otherwise it finishes this screen, opens the home screen and tears down serial, talk
    * and video; live mode also logs out.
    */
   private void Lw_Deal_Back() {
        if(gx_rudder.hasPointerTouch()) {}
        else{
    	 StartIntent(Gx_HomeActivity.class);
		if (1 == isPlayBack)
		{
			if(mAudioTrack!=null)
			{
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack = null;
			}
			stopSerial(userID);
			stopTalkThread();
			gxSelectUFOActivity.quitVideoPlay();
		} else {
			stopSerial(userID);
			logout(userID);
			stopTalkThread();
			gxSelectUFOActivity.quitVideoPlay();
		}
        }
	}

	/**
	 * Plays the media sound and asks the manager for a photo only when connected; otherwise it
	 * shows a toast.
	 */
	public void Lw_Deal_Photo() {
        if(wifi.connectingAvailable==true){
    	      media.Play();

        	  wifi.Lw_Take_Photo();

        }else{
    	      Toast.makeText(this, "Please connect to the WiFi Video Board first!", Toast.LENGTH_SHORT).show();
        }      	
	}

	/**
	 * Toggles recording. Start sets the icon, shows the timer, starts the display loop in handle
	 * and a counting thread; stop undoes each of these. Both need a live connection.
	 */
	public void Lw_Deal_Video() {
		if(wifi.connectingAvailable==true){

				if(rec_fg==false){
					rec_fg=true;
					lw_ufo_video.setImageResource(R.drawable.videoen);
					lw_ufo_time.setVisibility(View.VISIBLE);
					wifi.Lw_Recording();
					// Starts the loop that redraws the time label; stopping removes it with
					// removeCallbacks.
					handle.post(runnable);
					time_count=0;
					lw_ufo_time.setText("00:00");
					new Thread(){
						public void run(){
							while(rec_fg){
								try {
									Thread.sleep(5);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
									time_count++;
									// Example: after 150800 counts time is 754 s, so time_4 = 1,
									// time_3 = 2, time_2 = 3, time_1 = 4, which handle shows as
									// "12:34".
									time=(int) (time_count/200);

									time_1=time%60%10;
									time_2=time%60/10;
									time_3=time/60%10;
									time_4=time/60/10;

							}
						}
					}.start();
				}else{
					rec_fg=false;
					lw_ufo_video.setImageResource(R.drawable.videodis);
					lw_ufo_time.setVisibility(View.GONE);
					wifi.Lw_Recording_Stop();
					handle.removeCallbacks(runnable);
					time_count=0;
					lw_ufo_time.setText("00:00");

				}
		}else{
			  Toast.makeText(this, "Please connect to the WiFi Video Board first!", Toast.LENGTH_SHORT).show();
		}
	
	}

	/**
	 * Steps flag_f and applies the new step: remainder 1 gives scale 1.0, 2 gives 0.5 with bit
	 * 0x08 set, and 0 gives 0.8. From 0 the taps go 1.0, 0.5, 0.8, then repeat. The step is sent
	 * to the manager and the rudder and saved at once.
	 */
	public void Lw_deal_Flag() {
		flag_f++;
		if(flag_f%3==1){
			lw_ufo_turnround.setImageResource(R.drawable.bai);
	        percentage = 1f;
	        flagvalue &= 0xf7;
		}else if(flag_f%3==0){
			lw_ufo_turnround.setImageResource(R.drawable.liu);
	        percentage = 0.8f;
	        flagvalue &= 0xf7;

		}else{
			lw_ufo_turnround.setImageResource(R.drawable.san);
	        percentage = 0.5f;
	        flagvalue |= 0x8;
		}

        wifi.SetPower(flagvalue);
        gx_rudder.Set_Percentage(percentage);
        preferenServer.savePositionControlPercentageFactor(flag_f%3);

	}

	/**
	 * Acts only while the manager's ring_busy is false; TouchListener calls it on press and
	 * restores the image on release.
	 */
	private void Lw_Deal_Ring() {
        	  if(wifi.ring_busy==false){
                  // Sets bit 0x01 only while wifi.ring_busy is false, and only in the manager's
                  // copy, which clears it after 10 rounds; kept here, the next speed step would
                  // send it again.
                  wifi.SetPower(flagvalue | 0x01);
                  lw_ufo_ring.setImageResource(R.drawable.turnround2);
        	  }  
    }

	/**
	 * Flips gra_fg and its icon; onSensorChanged switches the rudder between tilt and touch by
	 * this flag.
	 */
	public void Lw_Deal_Gra() {
		if(gra_fg==true){
			gra_fg=false;
			lw_ufo_gra.setImageResource(R.drawable.gravitydis);

		}else{
			gra_fg=true;
			lw_ufo_gra.setImageResource(R.drawable.gravityen);

		}
	}

	/**
	 * Like Lw_Deal_Back, but opens the recording list; it is ignored while a stick is being
	 * touched, and live mode logs out before leaving.
	 */
	private void Lw_Deal_Review() {
        if(gx_rudder.hasPointerTouch()) {}
        else{
    	         StartIntent(gx_Select_ListActivity.class);
		if (1 == isPlayBack)
		{
			if(mAudioTrack!=null)
			{
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack = null;
			}
			stopTalkThread();
			gxSelectUFOActivity.quitVideoPlay();
		} else {
			logout(userID);
			stopTalkThread();
			gxSelectUFOActivity.quitVideoPlay();
		}    
        }
	}

	/**
	 * ClickListener bumps Flag before calling this, so the first tap (Flag 1) hides the stick
	 * graphics and sends 0 to the rudder, and the next tap shows them and sends 1. It is ignored
	 * while a stick is touched.
	 */
	private void Lw_Deal_On() {
        if(gx_rudder.hasPointerTouch()) {}
        else{
			int flag_c;

    	    if(Flag%2==1){
    	    	lw_ufo_on.setImageResource(R.drawable.off_icon);
    	    	lw_ufo_left.setVisibility(View.INVISIBLE);
    	    	lw_ufo_right.setVisibility(View.INVISIBLE);
    	    	lw_ufo_wt_bg.setVisibility(View.INVISIBLE);
    	    	lw_ufo_wt_left.setVisibility(View.INVISIBLE);
    	    	lw_ufo_wt_right.setVisibility(View.INVISIBLE);
    	    	lw_ufo_middom_bg.setVisibility(View.INVISIBLE);
    	    	lw_ufo_middom_left.setVisibility(View.INVISIBLE);
    	    	lw_ufo_middom_right.setVisibility(View.INVISIBLE);
    	    	lw_ufo_leftbottom_bg.setVisibility(View.INVISIBLE);
    	    	lw_ufo_leftbottom_left.setVisibility(View.INVISIBLE);
    	    	lw_ufo_leftbottom_right.setVisibility(View.INVISIBLE);
    	    	flag_c=0;
    		}      
    	    else{
    	    	lw_ufo_on.setImageResource(R.drawable.on_icon);
    	    	lw_ufo_left.setVisibility(View.VISIBLE);
    	    	lw_ufo_right.setVisibility(View.VISIBLE);
    	    	lw_ufo_wt_bg.setVisibility(View.VISIBLE);
    	    	lw_ufo_wt_left.setVisibility(View.VISIBLE);
    	    	lw_ufo_wt_right.setVisibility(View.VISIBLE);
    	    	lw_ufo_middom_bg.setVisibility(View.VISIBLE);
    	    	lw_ufo_middom_left.setVisibility(View.VISIBLE);
    	    	lw_ufo_middom_right.setVisibility(View.VISIBLE);
    	    	lw_ufo_leftbottom_bg.setVisibility(View.VISIBLE);
    	    	lw_ufo_leftbottom_left.setVisibility(View.VISIBLE);
    	    	lw_ufo_leftbottom_right.setVisibility(View.VISIBLE);
    	    	flag_c=1;

    	    }  
      gx_rudder.Set_Flag(flag_c);

        }
	}
	
	/**
	 * Places top-bar items 0 to 7, then the time label, which reads their widths, then the three
	 * bar groups. The speed step is applied last because it needs wifi and gx_rudder from Init.
	 */
	private void Relayout() {
        int i;
        for(i=0;i<8;i++){
        	Lw_Repaint_Top(i,false);
        }
        Set_Time_Repaint();
        Repaint_Bottom_Bg();
        Repaint_Bottom_Left();
        Repaint_Bottom_Right();
	    Repaint_Bottom1_Bg();
        Repaint_Bottom1_Left();
        Repaint_Bottom1_Right();
        Repaint_Bottom2_Bg();
        Repaint_Bottom2_Left();
        Repaint_Bottom2_Right();
		initPositionControlPercentage();

	}

	/**
	 * Restores the saved step at startup: remainder 1 gives 1.0, 2 gives 0.5 with bit 0x08, and 0
	 * gives 0.75. Unlike Lw_deal_Flag it does not save.
	 */
	private void initPositionControlPercentage() {
		flag_f=preferenServer.getPositionControlPercentageFactor();
		if(flag_f%3==1){
			lw_ufo_turnround.setImageResource(R.drawable.bai);
	        percentage = 1f;
	        flagvalue &= 0xf7;
		}else if(flag_f%3==0){
			lw_ufo_turnround.setImageResource(R.drawable.liu);
	        percentage = 0.75f;
	        flagvalue &= 0xf7;

		}else{
			lw_ufo_turnround.setImageResource(R.drawable.san);
	        percentage = 0.5f;
	        flagvalue |= 0x8;
		}

        wifi.SetPower(flagvalue);
        gx_rudder.Set_Percentage(percentage);
        

	}

	/**
	 * Each top icon is 75x68 on the grid, so on a 1600x960 screen it is 150x136 pixels. The view
	 * is removed first so one already in lw_ufo_toppos can be added again with the new params.
	 */
	@SuppressLint("NewApi") private void Lw_Repaint_Top(int id,boolean pressed) {
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	lp.width= Width*75/800;
    	lp.height=Height*68/480;
    	Get_Position(id);
    	lp.setMargins(img_x, img_y, 0, 0);

    	ImageView ImgView=Get_Top_Img(id,pressed);
    	lw_ufo_toppos.removeView(ImgView);
    	lw_ufo_toppos.addView(ImgView,lp);
	}
	
	/**
	 * Puts the time label right after the back and photo icons by adding their layout widths,
	 * which Lw_Repaint_Top has already set. The text size uses integer division, so a 1280-pixel
	 * width gives 1+15 = 16.
	 */
	@SuppressLint("NewApi") private void Set_Time_Repaint(){
		int left_x=0;
    	lp = (RelativeLayout.LayoutParams) lw_ufo_back.getLayoutParams();
    	left_x=left_x+lp.width;
    	lp = (RelativeLayout.LayoutParams) lw_ufo_photo.getLayoutParams();
    	left_x=left_x+lp.width;
    	lp = (RelativeLayout.LayoutParams) lw_ufo_time.getLayoutParams();
    	lp.setMargins(left_x, 0, 0, 0);
    	lw_ufo_time.setTextSize(Width/800+15);
	}
	
//Down the background color
    @SuppressLint("NewApi")private void Repaint_Bottom_Bg() {
    	// Bar behind the right-side buttons, 200x70 on the grid. With hand_flag 0 its x also
    	// depends on width: a 1280 width gives 1280*465/800 = 744, an 800 width gives 425.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	int bm_width=Width*200/800; 
    	int bm_height=Height*70/480;
    	if(hand_flag==0){
    		
    	    if(Width>800){
                left_x=Width*465/800;
                left_y=Height*430/480;    	    	

    	    }else{
                left_x=Width*425/800;
                left_y=Height*430/480;

    	    }

    	}
    	else{
            left_x=Width*520/800;
            left_y=Height*430/480;
    	}
    	
    	lp.setMargins(left_x, left_y, 0, 0);
    	lp.width=bm_width;
    	lp.height=bm_height;
    	lw_ufo_bottompos.removeView(lw_ufo_wt_bg);
    	lw_ufo_bottompos.addView(lw_ufo_wt_bg,lp);

	}
//Down the left color
    @SuppressLint("NewApi")private void Repaint_Bottom_Left() {
    	// Left button of the right-side bar, 34x50 on the grid; it uses the same hand and width
    	// split as the bar, 3 units lower.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	int bm_width=Width*34/800; 
    	int bm_height=Height*50/480;
    	if(hand_flag==0){
    		
    	    if(Width>800){
                left_x=Width*430/800;
                left_y=Height*433/480;
             
    	    }else{
                left_x=Width*385/800;
                left_y=Height*433/480;

    	    }
       	}else{

            left_x=Width*480/800;
            left_y=Height*433/480;


    	}
    	
    	lp.setMargins(left_x, left_y, 0, 0);
    	lp.width=bm_width;
    	lp.height=bm_height;
    	lw_ufo_bottompos.removeView(lw_ufo_wt_left);
    	lw_ufo_bottompos.addView(lw_ufo_wt_left,lp);
	}
//Down the right color
    @SuppressLint("NewApi")private void Repaint_Bottom_Right() {
    	// Right button of the right-side bar; same size and split, placed near the bar's right
    	// end.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	int bm_width=Width*34/800; 
    	int bm_height=Height*50/480;
    	if(hand_flag==0){
    		
    	     if(Width>800){
                    left_x=Width*668/800;
                    left_y=Height*433/480;  
    	     }else{
                 left_x=Width*623/800;
                 left_y=Height*433/480;
                  
    	     }
    	}else{ 

                left_x=Width*725/800;
                left_y=Height*433/480;

    	}
    	lp.setMargins(left_x, left_y, 0, 0);
    	lp.width=bm_width;
    	lp.height=bm_height;
    	lw_ufo_bottompos.removeView(lw_ufo_wt_right);
    	lw_ufo_bottompos.addView(lw_ufo_wt_right,lp);
	}
//Down the left background color
    @SuppressLint("NewApi")private void Repaint_Bottom2_Bg() {
    	// Bar on the left side, 200x70 on the grid; hand_flag shifts it 55 units to the right.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	int bm_width=Width*200/800; 
    	int bm_height=Height*70/480;
    	if(hand_flag==0){
                left_x=Width*80/800;
                left_y=Height*430/480;
    	}
    	else{
                left_x=Width*135/800;
                left_y=Height*430/480;
    	}
    	lp.setMargins(left_x, left_y, 0, 0);
    	lp.width=bm_width;
    	lp.height=bm_height;
    	lw_ufo_left_bottom.removeView(lw_ufo_leftbottom_bg);;
    	lw_ufo_left_bottom.addView(lw_ufo_leftbottom_bg,lp);
	}
//Down the left left color
     @SuppressLint("NewApi")private void Repaint_Bottom2_Left() {
    	// Left button of the left-side bar; hand_flag shifts it 55 units, the same as its bar.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	int bm_width=Width*34/800; 
    	int bm_height=Height*50/480;
    	if(hand_flag==0){
                left_x=Width*40/800;
                left_y=Height*433/480;
    	}
    	else{
                left_x=Width*95/800;
                left_y=Height*433/480;
    	}
    	lp.setMargins(left_x, left_y, 0, 0);
    	lp.width=bm_width;
    	lp.height=bm_height;
    	lw_ufo_left_bottom.removeView(lw_ufo_leftbottom_left);;
    	lw_ufo_left_bottom.addView(lw_ufo_leftbottom_left,lp);
	}
//Down the left right color
    @SuppressLint("NewApi")private void Repaint_Bottom2_Right() {
    	// Right button of the left-side bar, shifted the same way.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	int bm_width=Width*34/800; 
    	int bm_height=Height*50/480;
    	if(hand_flag==0){
                left_x=Width*285/800;
                left_y=Height*433/480;
    	}
    	else{
                left_x=Width*340/800;
                left_y=Height*433/480;
    	}
    	lp.setMargins(left_x, left_y, 0, 0);
    	lp.width=bm_width;
    	lp.height=bm_height;
    	lw_ufo_left_bottom.removeView(lw_ufo_leftbottom_right);;
    	lw_ufo_left_bottom.addView(lw_ufo_leftbottom_right,lp);
	}
//Middle right background color
    @SuppressLint("NewApi")private void Repaint_Bottom1_Bg() {
    	// Upright bar 70x200 on the grid, at the right edge for hand_flag 0 and at the left edge
    	// otherwise.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	int bm_width=Width*70/800; 
    	int bm_height=Height*200/480;	
    	if(hand_flag==0){
                left_x=Width*730/800;
                left_y=Height*150/480;
    	}
    	else{
                left_x=Width*10/800;
                left_y=Height*150/480;
    	}
    	lp.setMargins(left_x, left_y, 0, 0);
    	lp.width=bm_width;
    	lp.height=bm_height;
    	lw_ufo_middom.removeView(lw_ufo_middom_bg);;
    	lw_ufo_middom.addView(lw_ufo_middom_bg,lp);
	}	
//Right side left background color
    @SuppressLint("NewApi")private void Repaint_Bottom1_Left() {
    	// Top button of the upright bar, 50x34 on the grid, on the same edge as the bar.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	int bm_width=Width*50/800; 
    	int bm_height=Height*34/480;	
    	if(hand_flag==0){
                left_x=Width*740/800;
                left_y=Height*110/480;
    	}
    	else{
                left_x=Width*20/800;
                left_y=Height*110/480;
    	}
    	lp.setMargins(left_x, left_y, 0, 0);
    	lp.width=bm_width;
    	lp.height=bm_height;
    	lw_ufo_middom.removeView(lw_ufo_middom_left);
    	lw_ufo_middom.addView(lw_ufo_middom_left,lp);
	}
//Right side right background color
    @SuppressLint("NewApi")private void Repaint_Bottom1_Right() {
    	// Bottom button of the upright bar, on the same edge, 245 units below the top one.
    	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	int bm_width=Width*50/800; 
    	int bm_height=Height*34/480;	
    	if(hand_flag==0){
                left_x=Width*740/800;
                left_y=Height*355/480;
    	}
    	else{
                left_x=Width*20/800;
                left_y=Height*355/480;
    	}
    	lp.setMargins(left_x, left_y, 0, 0);
    	lp.width=bm_width;
    	lp.height=bm_height;
    	lw_ufo_middom.removeView(lw_ufo_middom_right);
    	lw_ufo_middom.addView(lw_ufo_middom_right,lp);
	}

	/**
	 * Maps top-bar positions 0 to 7 to their views. Items 2 to 5 also get their pressed or normal
	 * image, so Relayout, which passes false, resets those icons. Unknown ids give the back
	 * button.
	 */
	private ImageView Get_Top_Img(int id,boolean pressed) {
    	ImageView ImgView;
        switch (id) {
        case 0:
            ImgView = lw_ufo_back;
            break;
        case 1:
        	if(pressed==true){

        	}else{

        	}
        	ImgView= lw_ufo_photo;
            break;
        case 2:
        	if(pressed==true){
                lw_ufo_video.setImageResource(R.drawable.videoen);

        	}else{
        		lw_ufo_video.setImageResource(R.drawable.videodis);

        	}
            ImgView = lw_ufo_video;
            break;
        case 3:
        	if(pressed==true){
                lw_ufo_review.setImageResource(R.drawable.review_lighting);

        	}else{
        		lw_ufo_review.setImageResource(R.drawable.review);

        	}
            ImgView = lw_ufo_review;
            break;
        case 4:
        	if(pressed==true){
                lw_ufo_gra.setImageResource(R.drawable.gravityen);

        	}else{
                lw_ufo_gra.setImageResource(R.drawable.gravitydis);

        	}
            ImgView = lw_ufo_gra;
            break;
        case 5:
        	if(pressed==true){
                lw_ufo_on.setImageResource(R.drawable.off_icon);

        	}else{
                lw_ufo_on.setImageResource(R.drawable.on_icon);

        	}
            ImgView = lw_ufo_on;
            break;
        case 6:     		
            ImgView = lw_ufo_turnround;
            break;
        case 7:
            ImgView = lw_ufo_manualturnround;
            break;

        default:
            ImgView = lw_ufo_back;
        }
        return ImgView;
	}

	/**
	 * Positions are 79 grid units apart, starting 7 units in; multiplying before dividing keeps
	 * precision, so id 3 on a 1600 width gives (3*79+7)*1600/800 = 488.
	 */
	private void Get_Position(int id) {
        img_x = (id*79+7)*Width/800;       //79 is the distance between top-shaped image refers to come
        img_y = Height*5/480;     
        if(id ==2){
            time_x = (id*89+12)*Width/800;
            time_y = Height*61/480;
        }
	}

    /**
     * Places both stick images, 300x306 on the grid, then tells the rudder their centres. On an
     * 800x480 screen with hand_flag 0 the left centre is (30+150, 100+306-45) = (180, 361) and the
     * right is (370+150, 100+153) = (520, 253); hand_flag 1 moves the 45-unit lift to the right
     * stick.
     */
    @SuppressLint("NewApi") private void Lw_Set_Rudder() {
        int ld_x,ld_y,rd_x,rd_y;
        int bm_width[]=new int[2];
        int bm_height[]=new int[2];
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bm_width[0]=Width*300/800; 
        bm_height[0]=Height*306/480;	
        if(hand_flag==0){
                left_x=Width*30/800;
                left_y=Height*100/480;
        	
        }
        else{
                left_x=Width*90/800;
                left_y=Height*100/480;
        }
        
        lp.setMargins(left_x, left_y, 0, 0);  //Calculate the coordinates of the upper left of the image
        lp.width=bm_width[0];
        lp.height=bm_height[0];
        lw_ufo_midpos.removeView(lw_ufo_left);
        lw_ufo_midpos.addView(lw_ufo_left,lp);
        
        //right
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bm_width[1]=Width*300/800; 
        bm_height[1]=Height*306/480;
        if(hand_flag==0){
    		
    	    if(Width>800){
                right_x=Width*416/800;
                right_y=Height*100/480;

    	    }else{
                right_x=Width*370/800;
                right_y=Height*100/480;


    	    }
    		
        }
        else{
                right_x=Width*470/800;
                right_y=Height*100/480;

        }
        lp.setMargins(right_x, right_y, 0, 0);//Calculate the coordinates of the upper left of the image
        lp.width=bm_width[1];
        lp.height=bm_height[1];
        lw_ufo_midpos.removeView(lw_ufo_right);
        lw_ufo_midpos.addView(lw_ufo_right,lp);
        
        if(hand_flag==0){

            ld_x=left_x+bm_width[0]/2;
            ld_y=left_y+bm_height[0]-Height*45/480; 

            rd_x=right_x+bm_width[1]/2;
            rd_y=right_y+bm_height[1]/2;        
        }else{

            ld_x=left_x+bm_width[0]/2;
            ld_y=left_y+bm_height[0]/2; 

            rd_x=right_x+bm_width[1]/2;
            rd_y=right_y+bm_height[1]-Height*45/480;        
        }
        gx_rudder.Set_Rudder(ld_x, ld_y, rd_x, rd_y);                //Pass the rudder centres: top left corner + half the image size
	}
	
	   //Respond Cancel key
    @SuppressLint("NewApi") @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed in both modes. Live mode unregisters the receiver here, which is why
        // onDestroy ignores a second unregister. Menu toggles the playback controls, Home logs
        // out, and every other key goes to the default handling.
        PackageManager pm = getPackageManager();

        Intent selectorIntent = new Intent(Intent.ACTION_MAIN);  
        selectorIntent.addCategory(Intent.CATEGORY_HOME);  
        pm.resolveActivity(selectorIntent, 0);

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	if (1 == isPlayBack)
    		{
    			if(mAudioTrack!=null)
    			{
    				mAudioTrack.stop();
    				mAudioTrack.release();
    				mAudioTrack = null;
    			}
    			stopSerial(userID);
    			stopTalkThread();
    			gxSelectUFOActivity.quitVideoPlay();
    		} else {
    			unregister();
    			if(rec_fg==true){
    				handle.removeCallbacks(runnable);
    			}
    			wifi.Socket_Close();
    			StartIntent(Gx_HomeActivity.class);
    			stopSerial(userID);
            	logout(userID);
    			stopTalkThread();
    			gxSelectUFOActivity.quitVideoPlay();
    		}
            return true;
        case KeyEvent.KEYCODE_MENU:
            resetMsgSendTime();
            if(controlLayout!=null)
            {
                if(controlLayout.getVisibility()==View.GONE)
                    controlLayout.setVisibility(View.VISIBLE);
                else
                    controlLayout.setVisibility(View.GONE);
            }
            break;
        case KeyEvent.KEYCODE_HOME:
            logout(userID);
            break;
        default:
            break;
        }
        
        return super.onKeyDown(keyCode, event);  
    }
    
    /**
     * Starts the intent in a new task and shows a toast instead of crashing when no activity
     * matches or the start is refused.
     */
    private void startActivitySafely(Intent intent) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
			try {
                startActivity(intent);
			} catch(ActivityNotFoundException e) {
        	Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
			}  
			catch(SecurityException e) {
        	Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
			}  
            
        }
    /**
     * Confirmation dialog; the positive button closes the board socket, finishes and kills the
     * process, and the negative one only dismisses.
     */
    private void Exit_Procedure() {  
    	AlertDialog.Builder alertBuilder= new AlertDialog.Builder(this);
    	alertBuilder.setTitle("                       提  示！").setMessage("  你是否要退出程序?").setNeutralButton("确定", new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			wifi.Socket_Close();
	        finish();
			android.os.Process.killProcess(android.os.Process.myPid());  //Release VM threads and processes
		}}).setNegativeButton("取消",new DialogInterface.OnClickListener(){  
		            public void onClick(DialogInterface dialog, int which) {  
		                dialog.dismiss(); 		                
		            }}); 
    	alertBuilder.create().show();
    }

	/**
	 * Finishes this screen before starting the next one, so it is not left on the back stack.
	 */
	private void StartIntent(Class<?> cls) {
        finish();
	    Intent intent=new Intent();
	    intent.setClass(getApplicationContext(), cls);
        startActivity(intent);
	}
	
	@SuppressLint("NewApi") @Override
    protected void onPause() {
    		super.onPause();
    		// Saves the speed step whenever the screen is left, so initPositionControlPercentage
    		// can restore it. Playback has no speed step and no sticks.
    		if(0==isPlayBack){
    			preferenServer.savePositionControlPercentageFactor(flag_f%3);
    		}
            // Stops the display loop; clearing rec_fg also ends the counting thread's loop.
            if(rec_fg==true){
      		 handle.removeCallbacks(runnable);
            }       
            rec_fg=false;
    		Log.e("data", "UFO  OnPause");
    		isActivityForeground=false;
    		if(0==isPlayBack){
        		// The slowdown thread begins only after isActivityForeground has been cleared
        		// above; otherwise its loop would end at once.
        		new Thread(throvalueSlowDownRunnable).start();
    		}
    		// Pauses native work only if the surface is ready and it is not already paused.
    		handlePause();
    }
	
	@Override
	protected void onStop(){
		super.onStop();
    }
	
    @SuppressLint("NewApi") @Override
    public void onDestroy() {
    	super.onDestroy();
		if(rec_fg==true){
   		 handle.removeCallbacks(runnable);
		}       
		rec_fg=false;
		// Stops the 200 ms playback poll; it reposts itself and would keep running otherwise.
		if (hPBUpdate != null)
			hPBUpdate.removeCallbacks(updateProgressThread);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		// Playback makes no wifi manager, receiver or sensor listeners.
		if (wifi != null) {
			// The back key lets go of the receiver itself; every other way out lets go of it here.
			try {
				unregister();
			} catch (IllegalArgumentException e) {
			}
			sensormanager.unregisterListener(this);
			wifi.Socket_Close();
		}
        // The native shutdown runs for both modes, after the live-only teardown above.
        stopSerial(userID);
        
        Log.v("SDL", "onDestroy()");
        
        mExitCalledFromJava = true;
        
        logout(userID);
        
        // Wait for the main SDLThread to die
        if (mSDLThread != null) {
            try {
                // Blocks until the native thread ends; mExitCalledFromJava is already set, so the
                // watcher thread will not call finish again.
                mSDLThread.join();
            } catch(Exception e) {
                Log.v("SDL", "Problem stopping thread: " + e);
            }
            mSDLThread = null;
        }
    }
    /**
     * Throws IllegalArgumentException if the receiver is not registered.
     */
    public void unregister() {
        unregisterReceiver(wifi.lw_wifi_boardcast);

	}
	/**
	 * Stores the value under "index" in the "save" file; commit writes it before returning.
	 */
	private void WriteSharedPreferences(int buf) {
    	SharedPreferences user=getSharedPreferences("save", MODE_PRIVATE);
    	Editor edit=user.edit();
    	edit.putInt("index", buf);//Index
    	edit.commit();
	}
    @Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}
	
    private int Sensor_X = 0 ;
    private int Sensor_Y = 0;                 
	@Override
	public void onSensorChanged(SensorEvent event) {
      switch(event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
        	int x;
        	int y;
        	// Tilt is scaled so 10 m/s² maps to 15 and then clamped to ±15; x comes from values[1]
        	// and y from values[0]. Example: values[1] = 4.0 gives 6, and 12.0 gives 18, clamped
        	// to 15.
        	x=(int) Math.rint((event.values[1]/10*(15)));
        	if(x<-15)
        		x=-15;
        	if(x>15)
        		x=15;
        	y=(int) Math.rint((event.values[0]/10*(15)));
        	if(y<-15)
        		y=-15;
        	if(y>15)
        		y=15;
        	Sensor_X=(int) Math.rint(event.values[0]);
        	Sensor_Y=(int) Math.rint(event.values[1]);
        	if(Sensor_X<0)
        		Sensor_X=-Sensor_X;
        	if(Sensor_Y<0)
        		Sensor_Y=-Sensor_Y;
        	// With auto-flip on, a tilt past 5 m/s² either way picks the matching landscape side.
        	if(Flag_Sensor%2==1){
            	if (event.values[0] > 5f) {//Use 5 as the threshold
                    setRequestedOrientation(
                       ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                   }else if (event.values[0] < -5f) {
                       setRequestedOrientation(
                       ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
                   }
        	}  	     	
        	// gra_fg is toggled by Lw_Deal_Gra. Type 2 lets tilt drive the stick, and type 1
        	// leaves it to touch.
        	if(gra_fg==true){
        		gx_rudder.SetType(2);
                // In the reversed view set by ManualClick both axes are negated so a tilt moves the
                // stick the same way on screen.
                if(screenOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                	gx_rudder.SetPosition(x, y);
                }else if(screenOrientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
                	gx_rudder.SetPosition(-x, -y);
                }
        		System.out.println("x=="+x+" "+"y=="+y);
        	}else{
        		gx_rudder.SetType(1);
        	}
        	break;                  
        default:
        	break;
      }       
   }

	/**
	 * Static and acts on mSurface, so onCreate must have run; as with any view change it has to
	 * run on the UI thread.
	 */
	public static void setSurfaceViewVisiable(boolean isVisiable){
		if(isVisiable){
		mSurface.setVisibility(View.VISIBLE);
		}
		else{
		mSurface.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Resets the background image on every call, then shows or hides it.
	 */
	public static void setBackgroundVisiable(boolean isVisiable){
		lw_ufo_bg.setImageResource(R.drawable.background);
		if(isVisiable){
			lw_ufo_bg.setVisibility(View.VISIBLE);
		}else{
			lw_ufo_bg.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs the native API setup and logs in on the calling thread; the time it takes is logged. A
	 * non-zero userID shows the video, registers device notifications and tries to take the serial
	 * link. A failed startSerial shows the "someone is controlling" toast, and a failed login
	 * shows the background instead.
	 */
	public static void loginWifi(){
		
	    apiInit();
	    int devPort = 8888;
	    userID = 0;
	    currentTime = System.currentTimeMillis();
	    userID = login("172.16.10.1",devPort ,"device_user", "DEVICE_PASSWORD");
	    Log.e("login time", "" + (System.currentTimeMillis()- currentTime));
	    Log.e("SDL", "userID = " + userID);
	    if(0 != userID) {
	    	registerDevNotifyFun();
			mSurface.setVisibility(View.VISIBLE);
			lw_ufo_bg.setVisibility(View.INVISIBLE);
			Log.e("gxSelectUFOActivity", "Connect success, right wifi");
			if(configSerial(userID)) {
	    	    if(!startSerial(userID)){
	    	    	Toast.makeText(context, "Some one is controlling, you can't control!", Toast.LENGTH_LONG).show();
	    	    }else{
	    	    	Log.e("gxSelectUFOActivity", "Initialize serial successfully!");
	    	    }
	    	} else {
	    		Log.e("gxSelectUFOActivity", "Initialize serial failed!");
	    	}
		}
		else {
			mSurface.setVisibility(View.INVISIBLE);
			lw_ufo_bg.setVisibility(View.VISIBLE);	
			Log.e("gxSelectUFOActivity", "Connect failed or wrong wifi");
		}
	
	    // Talk parameters are set whether the login worked or not.
	    transMode = 1;
	    talkSample = 1;
	    talkFormat = 0;
	}
	
	/**
	 * Rewrites the defaults file on every call but seeds the user settings file only while
	 * FIRST_RUN is absent or true, so later edits survive.
	 */
	public void setDefaultConfig() {
    	        // Save the default values
    	        sp1 = getSharedPreferences(FILE_DEFAULT, MODE_PRIVATE);
    	        Editor e1 = sp1.edit();

    	        e1.putString(CfgInfo[ID_BRIGHTNESS], Brightness_def);
    	        e1.putString(CfgInfo[ID_CONTRAST], Contrast_def);
    	        e1.putString(CfgInfo[ID_SATURATION], Saturation_def);
    	        e1.putString(CfgInfo[ID_SHARPNESS], Sharpness_def);
    	        e1.putString(CfgInfo[ID_SSID], DevSSID_def);
    	        e1.putString(CfgInfo[ID_PASSWORD], DevPassword_def);
    	        e1.putString(CfgInfo[ID_FILE_PATH], FilePath_def);
    	        e1.commit();

    	        // Initialize the settings with the defaults on the first run
    	        sp2 = getSharedPreferences(FILE_SETTING, MODE_PRIVATE);
    	        boolean isFirstRun = sp2.getBoolean(FIRST_RUN, true);
    	        if (isFirstRun) {
    	            e1 = sp2.edit();
    	            e1.putString(CfgInfo[ID_BRIGHTNESS], Brightness_def);
    	            e1.putString(CfgInfo[ID_CONTRAST], Contrast_def);
    	            e1.putString(CfgInfo[ID_SATURATION], Saturation_def);
    	            e1.putString(CfgInfo[ID_SHARPNESS], Sharpness_def);
    	            e1.putString(CfgInfo[ID_SSID], DevSSID_def);
    	            e1.putString(CfgInfo[ID_PASSWORD], DevPassword_def);
    	            e1.putString(CfgInfo[ID_FILE_PATH], FilePath_def);
    	            e1.putBoolean(FIRST_RUN, false);
    	            e1.commit();
    	        }
	}

	private void resetMsgSendTime()
	{
	}

    /**
     * Formats a duration in milliseconds as HH:mm:ss in GMT, so the device's time zone adds no
     * offset; 3723000 gives "01:02:03". Hours wrap at 24.
     */
    public String formatTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(time);
    }

    /**
     * Reads the saved file path from the user settings file.
     */
    public String getSettingPath() {
        return getSharedPreferences(FILE_SETTING, MODE_PRIVATE).getString(CfgInfo[ID_FILE_PATH], "");
    }

    // Get the current date and time
    public String getCurSysDate() {
        // Formats the current time in the device's default time zone, with dashes between the time
        // fields.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return sDateFormat.format(new Date());
    }

	/**
	 * Logs only the length of the data it is given.
	 */
	public static void cb_data(byte[] dat, int len) {

		Log.e("XXX", "len = " + len);
	}

	/**
	 * Needs an Activity context for the dialog to show.
	 */
	public static void dialogTip(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("Yes", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override	
	public boolean onTouch(View view, MotionEvent event) {
		resetMsgSendTime();
		int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            originX = event.getRawX();
            originY = event.getRawY();
        }
        if(action == MotionEvent.ACTION_UP)
        {
            float X = event.getRawX();
            float Y = event.getRawY();
            vectorX = (int)(X - originX);
            vectorY = (int)(Y - originY);

            // Each axis test is the same as -20 < v < 20.
            if(((vectorX<=0&&vectorX>-20)||(vectorX>0&&vectorX<20))&&((vectorY<=0&&vectorY>-20)||(vectorY>0&&vectorY<20)))
            {
                if(controlLayout!=null)
                {
                    if(controlLayout.getVisibility()==View.GONE)
                        controlLayout.setVisibility(View.VISIBLE);
                    else
                        controlLayout.setVisibility(View.GONE);
                }
            }
            stopMove(vectorX, vectorY);
        }
        if(getZoom()&&action==MotionEvent.ACTION_MOVE)
        {
            float X = event.getRawX();
            float Y = event.getRawY();
            vectorX = (int)(X - originX);
            vectorY = (int)(Y - originY);
            startMove(vectorX,vectorY);
        }
		return true;
	}
	
   /**
    * Reads the current display size, which swaps width and height after rotation.
    */
   public void getScreenResolution(){
       screenWidth=getWindowManager().getDefaultDisplay().getWidth();
       screenHeight=getWindowManager().getDefaultDisplay().getHeight();

       }
   
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       // After a configuration change it re-reads the display size and passes it to screenChange
       // so the native side can match it.
       super.onConfigurationChanged(newConfig);
       if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
       { 
       }else{ 
           int orientation = getResources().getConfiguration().orientation;                    	   
       }  
       getScreenResolution();
       screenChange(screenWidth, screenHeight);
       
       
   }
   @Override
   protected void onResume(){
       // handleResume acts only if the surface is ready and the window has focus; otherwise the
       // resume waits for onWindowFocusChanged.
       Log.e("SDL", "onResume()");
	   super.onResume();
	   // A pause without a stop (behind a dialog) ends the slowdown here, and the knob follows.
	   isActivityForeground=true;
	   if(0==isPlayBack){
		   // Lets the throttle knob follow any value the slowdown thread lowered.
		   gx_rudder.updateThrottleDobber();
	   }

		   handleResume();

       Log.e("onResume() time", "" + (System.currentTimeMillis() - currentTime));
   }
   
  @Override
  protected void onRestart(){
      super.onRestart();
      isActivityForeground=true;
	  if(0==isPlayBack){
		  gx_rudder.updateThrottleDobber();
	  }
      
      
  }

  @Override
  protected void onStart() {
      super.onStart();
      Log.e("onStart() time", "" + (System.currentTimeMillis() - currentTime));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
  }

  //The menu item is selected
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
      // Item 2 toggles live audio by the native state, and a negative state leaves it alone. Item
      // 3 toggles the talk thread. Item 4 releases the audio track, stops talk and quits video.
      switch (item.getItemId()) {
      case 2:
          isOpened = getRealAudioState();
          if (isOpened > 0) {
              closeAudio(audioType[0]);
          } else if (isOpened == 0) {
              openAudio(audioType[0]);
          }
          break;
      case 3:
          if (isTalkOpened > 0) {
              isTalkOpened = 0;
              stopTalkThread();
          } else {
              isTalkOpened = 1;
              startTalkThread();
          }
          break;
      case 4:
          if (mAudioTrack != null) {
              Log.v("SDL", "(mAudioTrack != null)");
              mAudioTrack.stop();
              mAudioTrack.release();
              mAudioTrack = null;
          }
          stopTalkThread();
          quitVideoPlay();
          break;
      default:
          break;
      }
      return super.onMenuItemSelected(featureId, item);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
      // Focus is the third condition of handleResume, so a resume held back in onResume happens
      // here when focus returns.
      super.onWindowFocusChanged(hasFocus);
      Log.v("SDL", "onWindowFocusChanged(): " + hasFocus);

      mHasFocus = hasFocus;
      if (hasFocus) {
          handleResume();
      }
  }

  @Override
  public void onLowMemory() {
      Log.v("SDL", "onLowMemory()");
      super.onLowMemory();
      nativeLowMemory();
  }

  // Swallow the volume, camera and zoom keys
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
      // Returning false without calling super keeps volume, camera and zoom keys from this
      // activity's views and onKeyDown.
      int keyCode = event.getKeyCode();
      if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
          keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
          keyCode == KeyEvent.KEYCODE_CAMERA ||
          keyCode == KeyEvent.KEYCODE_ZOOM_IN ||
          keyCode == KeyEvent.KEYCODE_ZOOM_OUT
          ) {
          return false;
      }
      return super.dispatchKeyEvent(event);
  }

  /** Called by onPause or surfaceDestroyed. Even if surfaceDestroyed
   *  is the first to be called, mIsSurfaceReady should still be set
   *  to 'true' during the call to onPause (in a usual scenario).
   */
  public static void handlePause() {
      // Pauses the native side at most once per pause, and only while the surface exists.
      if (!gxSelectUFOActivity.mIsPaused && gxSelectUFOActivity.mIsSurfaceReady) {
          gxSelectUFOActivity.mIsPaused = true;
          gxSelectUFOActivity.nativePause();
      }
  }

  /** Called by onResume or surfaceCreated. An actual resume should be done only when the surface is ready.
   * Note: Some Android variants may send multiple surfaceChanged events, so we don't need to resume
   * every time we get one of those events, only if it comes after surfaceDestroyed
   */
  public static void handleResume() {
      // Resumes only after a pause, with a ready surface and window focus; repeated calls do
      // nothing.
      if (gxSelectUFOActivity.mIsPaused && gxSelectUFOActivity.mIsSurfaceReady && gxSelectUFOActivity.mHasFocus) {
          gxSelectUFOActivity.mIsPaused = false;
          gxSelectUFOActivity.nativeResume();
      }
  }

   /**
    * Only logs call state changes; it does not pause the video or the controls.
    */
   class OnePhoneStateListener extends PhoneStateListener {
       
       public void onCallStateChanged(int state, String incomingNumber) {
           
           switch (state) {
           case TelephonyManager.CALL_STATE_IDLE:
        	   Log.e("gxSelectUFOActivity", "CALL_STATE_IDLE");
        	   break;
           case TelephonyManager.CALL_STATE_RINGING:
        	   Log.e("gxSelectUFOActivity", "CALL_STATE_RINGING");
        	   break;
           case TelephonyManager.CALL_STATE_OFFHOOK:
        	   Log.e("gxSelectUFOActivity", "CALL_STATE_OFFHOOK");
        	   break;
           default:
        	   break;
           
           }
           super.onCallStateChanged(state, incomingNumber);
           
       }
   }
    /**
     * One instance per button, dispatching on the view id.
     */
    private class ClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
	        switch (v.getId()) {
            case R.id.lw_ufo_back:               	
                Lw_Deal_Back();
              break;
			case R.id.lw_ufo_photo:
				Lw_Deal_Photo();
			  break;
			case R.id.lw_ufo_video:
				Lw_Deal_Video();
			  break;
			case R.id.lw_ufo_review:
				Lw_Deal_Review();
			  break;
			case R.id.lw_ufo_gra:
				// Before the tilt toggle, hand_flag 1 counts presses in the rudder's Gr_Flag and
				// any other hand setting zeroes it.
				if(hand_flag==1){
					gx_rudder.Gr_Flag++;
				}else{
					gx_rudder.Gr_Flag=0;
				}
				Lw_Deal_Gra();
			  break;
			case R.id.lw_ufo_on:
				// Counted here, before Lw_Deal_On reads it, so a press ignored during a stick
				// touch still changes Flag.
				Flag++;
				Lw_Deal_On();
			  break;
			case R.id.lw_ufo_turnround:
				Lw_deal_Flag();
			  break;
			}
		}
    }
    /**
     * Press triggers the ring action and release restores the normal image; returning true is what
     * lets the release arrive here.
     */
    private class TouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	Lw_Deal_Ring();
	            break;
            case MotionEvent.ACTION_UP:

        	    lw_ufo_ring.setImageResource(R.drawable.turnround);
        	    break;
            }
			return true;
		}
    }
/**
 * Swaps between the two landscape sides on each click; screenOrientation is what onSensorChanged
 * reads to mirror tilt. Ignored while a stick is touched.
 */
private class ManualClick implements OnClickListener{

	@Override
	public void onClick(View v) {
		if(gx_rudder.hasPointerTouch()) {}else{

			if(screenOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
	    		screenOrientation=ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	    	}else{

	    		screenOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	    	}

			setRequestedOrientation(screenOrientation);

		}


	}
	

	
}

	/** The native thread has finished */
	public static void handleNativeExit() {
		// Called by the watcher thread when the native thread ends without a Java-side exit.
		mSDLThread = null;
		
		// Finish the main activity (which will terminate the app)
		mSingleton.finish();
	}

    /**
     * This method is called by SDL if SDL did not handle a message itself.
     * This happens if a received message contains an unsupported command.
     * Method can be overwritten to handle Messages in a different class.
     * @param command the command of the message.
     * @param param   the parameter of the message. May be null.
     * @return if the message was handled in overridden method.
     */
    protected boolean onUnhandledMessage(int command, Object param) {
        // Default reports every unknown command as unhandled, so SDLCommandHandler logs it.
        return false;
    }
    
    /**
     * Command codes carried in msg.arg1; codes the handler does not know go to onUnhandledMessage,
     * with COMMAND_USER as a base value.
     */
    static final int COMMAND_CHANGE_TITLE = 1;
    static final int COMMAND_UNUSED = 2;
    static final int COMMAND_TEXTEDIT_HIDE = 3;

    protected static final int COMMAND_USER = 0x8000;

    /**
     * A Handler class for Messages from native SDL applications.
     * It uses current Activities as target (e.g. for the title).
     * static to prevent implicit references to enclosing object.
     */
    protected static class SDLCommandHandler extends Handler {
        /**
         * Runs on the looper of the thread that made commandHandler, here the UI thread, so native
         * threads can change views through it. Every command needs mSingleton set.
         */
        @Override
        public void handleMessage(Message msg) {
            Context context = getContext();
            if (context == null) {
                Log.e("SDL", "error handling message, getContext() returned null");
                return;
            }
            switch (msg.arg1) {
            case COMMAND_CHANGE_TITLE:
                if (context instanceof Activity) {
                    ((Activity) context).setTitle((String)msg.obj);
                } else {
                    Log.e("SDL", "error handling message, getContext() returned no Activity");
                }
                break;
            case COMMAND_TEXTEDIT_HIDE:
                if (mTextEdit != null) {
                    mTextEdit.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
                }
                break;
            default:
                if ((context instanceof gxSelectUFOActivity) && !((gxSelectUFOActivity) context).onUnhandledMessage(msg.arg1, msg.obj)) {
                    Log.e("SDL", "error handling message, command is " + msg.arg1);
                }
            }
        }
    }

    // Handler for the messages
    Handler commandHandler = new SDLCommandHandler();

    // Send a message from the SDLMain thread
    boolean sendCommand(int command, Object data) {
        // Packs the command into arg1 and the data into obj; returns false if the message could
        // not be queued.
        Message msg = commandHandler.obtainMessage();
        msg.arg1 = command;
        msg.obj = data;
        return commandHandler.sendMessage(msg);
    }

    public static void flipBuffers() {
        gxSelectUFOActivity.nativeFlipBuffers();
    }

    public static boolean setActivityTitle(String title) {
        // Called from SDLMain() thread and can't directly affect the view
        return mSingleton.sendCommand(COMMAND_CHANGE_TITLE, title);
    }

    public static boolean sendMessage(int command, int param) {
        // Boxes the int so it fits in msg.obj.
        return mSingleton.sendCommand(command, Integer.valueOf(param));
    }

    public static Context getContext() {
        return mSingleton;
    }

    // Blocks until the UI thread has fetched the requested system service
    public Object getSystemServiceFromUiThread(final String name) {
        // The lock is held while posting, so the runnable cannot notify before this thread waits,
        // and wait releases it. If called on the UI thread, runOnUiThread runs the runnable at
        // once, results[1] is already set, and there is no wait and no deadlock.
        final Object lock = new Object();
        final Object[] results = new Object[2]; // array for writable variables
        synchronized (lock) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        results[0] = getSystemService(name);
                        results[1] = Boolean.TRUE;
                        lock.notify();
                    }
                }
            });
            if (results[1] == null) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return results[0];
    }

    /**
     * Layout and the soft keyboard must be handled on the main thread, so the work is posted as a
     * task.
     */
    public static boolean showTextInput(int x, int y, int w, int h) {
        // Transfer the task to the main thread as a Runnable
        return mSingleton.commandHandler.post(new ShowTextInputTask(x, y, w, h));
    }
    
	//----------------------------------------------------------------------------
	// Audio methods
	//----------------------------------------------------------------------------
	
	public static int audioInit(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
		// Rounds the minimum buffer up to whole frames: stereo 16-bit gives a 4-byte frame, so a
		// 14144-byte minimum is (14144+3)/4 = 3536 frames, which replaces a smaller request. An
		// existing track is reused as it is. Returns -1 if the track fails to initialise and 0
		// otherwise.
		int channelConfig = isStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);
		
		Log.v("SDL", "SDL audio: wanted " + (isStereo ? "stereo" : "mono") + " " + (is16Bit ? "16-bit" : "8-bit") + " " + (sampleRate / 1000f) + "kHz, " + desiredFrames + " frames buffer");

		// Let the user pick a larger buffer if they really want -- but ye
		// gods they probably shouldn't, the minimums are pretty darn good.
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		desiredFrames = Math.max(desiredFrames, (minBufferSize + frameSize - 1) / frameSize);

		if (mAudioTrack == null) {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					channelConfig, audioFormat, desiredFrames * frameSize, AudioTrack.MODE_STREAM);

			// Instantiating AudioTrack can "succeed" without an exception and the track may still be invalid
			if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				Log.e("SDL", "Failed during initialization of Audio Track");
				mAudioTrack = null;
				return -1;
			}

			mAudioTrack.play();
		}

		Log.v("SDL", "SDL audio: got " + ((mAudioTrack.getChannelCount() >= 2) ? "stereo" : "mono") + " " + ((mAudioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) ? "16-bit" : "8-bit") + " " + (mAudioTrack.getSampleRate() / 1000f) + "kHz, " + desiredFrames + " frames buffer");

		return 0;
	}

	public static void audioWriteShortBuffer(short[] buffer) {
		// Writes until the whole buffer is used; write returns a count in shorts. A count of 0
		// means the track is full, so it waits 1 ms, and a negative count stops the write.
		for (int i = 0; i < buffer.length; ) {
			int result = 0;
            if(null!=mAudioTrack) {
                result = mAudioTrack.write(buffer, i, buffer.length - i);
            } else {
                // The track was let go (back, review or quit), so the rest is dropped.
                return;
            }
			if (result > 0) {
				i += result;
			} else if (result == 0) {
				try {
					Thread.sleep(1);
				} catch(InterruptedException e) {
				}
			} else {
				Log.w("SDL", "SDL audio: error return from write(short)");
				return;
			}
		}
	}

	/**
	 * Same loop as the short version but counts in bytes, and checks the track again before every
	 * write.
	 */
	public static void audioWriteByteBuffer(byte[] buffer) {
		for (int i = 0; i < buffer.length; ) {
			if (null == mAudioTrack) {
				return;
			}
			int result = mAudioTrack.write(buffer, i, buffer.length - i);
			if (result > 0) {
				i += result;
			} else if (result == 0) {
				try {
					Thread.sleep(1);
				} catch(InterruptedException e) {
				}
			} else {
				Log.w("SDL", "SDL audio: error return from write(short)");
				return;
			}
		}
	}

	/**
	 * Releases the track and drops the audio thread reference; repeated calls do nothing.
	 */
	public static void audioQuit() {
		Log.v("SDL", "audioQuit()");
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
		if(null!=mAudioThread) {
			mAudioThread = null;
		}
	}

	
	/**
	 * Creates a new TalkThread and starts recording on it.
	 */
	public static void startTalkThread() 
	{
		mTalk = new TalkThread();
		mTalk.startRecording();
	}
	
	/**
	 * Stops and drops the talk thread; extra calls do nothing.
	 */
	public static void stopTalkThread() 
	{
		if(null != mTalk) {
			mTalk.stopRecording();
			mTalk = null;
		}
	}

	//----------------------------------------------------------------------------
	// Joystick methods
	//----------------------------------------------------------------------------

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static int[] inputGetInputDeviceIds(int sources) {
        // Keeps only devices whose source bits overlap the given mask, then trims the array to the
        // number kept.
        int[] ids = InputDevice.getDeviceIds();
        int[] filtered = new int[ids.length];
        int used = 0;
        for (int i = 0; i < ids.length; ++i) {
            InputDevice device = InputDevice.getDevice(ids[i]);
            if ((device != null) && ((device.getSources() & sources) != 0)) {
                filtered[used++] = device.getId();
            }
        }
        return Arrays.copyOf(filtered, used);
    }

    /**
     * Uses the handler that onCreate picked by API level.
     */
    public static boolean handleJoystickMotionEvent(MotionEvent event) {
        return mJoystickHandler.handleMotionEvent(event);
    }

    /**
     * This method is called by SDL using JNI.
     */
    public static void pollInputDevices() {
        // Polls devices only while the native thread exists.
        if (mSDLThread != null) {
            mJoystickHandler.pollInputDevices();
        }
    }
	/**
	 * This method is called by SDL using JNI.
	 * @return Android surface 
	 */
	public static Surface getNativeSurface() {
		// Needs onCreate to have set mSurface.
		return mSurface.getHolder().getSurface();
	}

    /**
     * Resets the stored surface size to 1x1; surfaceChanged sets the real size.
     */
    public void SDLSurface(Context context) {
    	mWidth = 1;
    	mHeight = 1;
    }

    // Called when the surface is resized
	@Override
	public void surfaceChanged(SurfaceHolder holder,
			int format, int width, int height) {
		Log.v("SDL", "surfaceChanged()");
        Log.e("surfaceChanged time", "" + (System.currentTimeMillis() - currentTime));

		// Android pixel formats are mapped to the SDL values named in the comments; A_8, LA_88,
		// L_8 and unknown formats keep the default.
		int sdlFormat = 0x15151002; // SDL_PIXELFORMAT_RGB565 by default
		switch (format) {
		case PixelFormat.A_8:
			Log.v("SDL", "pixel format A_8");
			break;
		case PixelFormat.LA_88:
			Log.v("SDL", "pixel format LA_88");
			break;
		case PixelFormat.L_8:
			Log.v("SDL", "pixel format L_8");
			break;
		case PixelFormat.RGBA_4444:
			Log.v("SDL", "pixel format RGBA_4444");
			sdlFormat = 0x15421002; // SDL_PIXELFORMAT_RGBA4444
			break;
		case PixelFormat.RGBA_5551:
			Log.v("SDL", "pixel format RGBA_5551");
			sdlFormat = 0x15441002; // SDL_PIXELFORMAT_RGBA5551
			break;
		case PixelFormat.RGBA_8888:
			Log.v("SDL", "pixel format RGBA_8888");
			sdlFormat = 0x16462004; // SDL_PIXELFORMAT_RGBA8888
			break;
		case PixelFormat.RGBX_8888:
			Log.v("SDL", "pixel format RGBX_8888");
			sdlFormat = 0x16261804; // SDL_PIXELFORMAT_RGBX8888
			break;
		case PixelFormat.RGB_332:
			Log.v("SDL", "pixel format RGB_332");
			sdlFormat = 0x14110801; // SDL_PIXELFORMAT_RGB332
			break;
		case PixelFormat.RGB_565:
			Log.v("SDL", "pixel format RGB_565");
			sdlFormat = 0x15151002; // SDL_PIXELFORMAT_RGB565
			break;
		case PixelFormat.RGB_888:
			Log.v("SDL", "pixel format RGB_888");
			// Not sure this is right, maybe SDL_PIXELFORMAT_RGB24 instead?
			sdlFormat = 0x16161804; // SDL_PIXELFORMAT_RGB888
			break;
		default:
			Log.v("SDL", "pixel format unknown " + format);
			break;
		}
		mWidth = width;
		mHeight = height;
		// The new size and format reach the native side before the surface is marked ready.
		onNativeResize(width, height, sdlFormat);
		
		Log.v("SDL", "Window size:" + width + "x" + height);

            mIsSurfaceReady = true;
            onNativeSurfaceChanged();

            // Starts the native thread only the first time; later size changes only resize it.
            if (mSDLThread == null) {
                // This is the entry point to the C app.
                // Start up the C app thread

                mSDLThread = new Thread(new SDLMain(), "SDLThread");
                mSDLThread.start();

                // Set up a listener thread to catch when the native thread ends
                new Thread(new Runnable(){
                    public void run(){
                        try {
                            mSDLThread.join();
                        }
                        catch(Exception e) {
                        }
                        finally{
                            // Native thread has finished
                            if (! mExitCalledFromJava) {
                                handleNativeExit();
                            }
                        }
                    }
                }).start();
            }
	}

    // Called when we have a valid drawing surface
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("SDL", "surfaceCreated()");
		// Only sets the surface type and logs the time since login; the native side starts in
		// surfaceChanged.
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        Log.e("surfaceCreated time", "" + (System.currentTimeMillis() - currentTime));

	}

    // Called when we lose the surface
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("SDL", "surfaceDestroyed()");
        // Pauses before clearing mIsSurfaceReady, because handlePause acts only while it is still
        // true.
        handlePause();
        mIsSurfaceReady = false;
		onNativeSurfaceDestroyed();
	}

	public void initButtonsCoordinatesArray() {
		// Must run before getButtonsCoordinate, which writes into these rows.
		coordinates[PHOTO_INDEX] = new int[4];
		coordinates[VIDEO_INDEX] = new int[4];
		coordinates[REVIEW_INDEX] = new int[4];
		coordinates[GRA_INDEX] = new int[4];
		coordinates[ON_INDEX] = new int[4];
		coordinates[TURNROUND_INDEX] = new int[4];
		coordinates[MANUALTURNROUND_INDEX] = new int[4];
	}

	// Each entry holds left, right, top, bottom
	public void getButtonsCoordinate() {
		// Values are in the parent's coordinates and are 0 until the first layout pass.
		coordinates[PHOTO_INDEX][0] = lw_ufo_photo.getLeft();
		coordinates[PHOTO_INDEX][1] = lw_ufo_photo.getRight();
		coordinates[PHOTO_INDEX][2] = lw_ufo_photo.getTop();
		coordinates[PHOTO_INDEX][3] = lw_ufo_photo.getBottom();
		coordinates[VIDEO_INDEX][0] = lw_ufo_video.getLeft();
		coordinates[VIDEO_INDEX][1] = lw_ufo_video.getRight();
		coordinates[VIDEO_INDEX][2] = lw_ufo_video.getTop();
		coordinates[VIDEO_INDEX][3] = lw_ufo_video.getBottom();
		coordinates[REVIEW_INDEX][0] = lw_ufo_review.getLeft();
		coordinates[REVIEW_INDEX][1] = lw_ufo_review.getRight();
		coordinates[REVIEW_INDEX][2] = lw_ufo_review.getTop();
		coordinates[REVIEW_INDEX][3] = lw_ufo_review.getBottom();
		coordinates[GRA_INDEX][0] = lw_ufo_gra.getLeft();
		coordinates[GRA_INDEX][1] = lw_ufo_gra.getRight();
		coordinates[GRA_INDEX][2] = lw_ufo_gra.getTop();
		coordinates[GRA_INDEX][3] = lw_ufo_gra.getBottom();
		coordinates[ON_INDEX][0] = lw_ufo_on.getLeft();
		coordinates[ON_INDEX][1] = lw_ufo_on.getRight();
		coordinates[ON_INDEX][2] = lw_ufo_on.getTop();
		coordinates[ON_INDEX][3] = lw_ufo_on.getBottom();
		coordinates[TURNROUND_INDEX][0] = lw_ufo_turnround.getLeft();
		coordinates[TURNROUND_INDEX][1] = lw_ufo_turnround.getRight();
		coordinates[TURNROUND_INDEX][2] = lw_ufo_turnround.getTop();
		coordinates[TURNROUND_INDEX][3] = lw_ufo_turnround.getBottom();
		coordinates[MANUALTURNROUND_INDEX][0] = lw_ufo_manualturnround.getLeft();
		coordinates[MANUALTURNROUND_INDEX][1] = lw_ufo_manualturnround.getRight();
		coordinates[MANUALTURNROUND_INDEX][2] = lw_ufo_manualturnround.getTop();
		coordinates[MANUALTURNROUND_INDEX][3] = lw_ufo_manualturnround.getBottom();
	}

	/**
	 * Swaps the photo icon to its active image.
	 */
	public void setPhotoButtonOn() {
		lw_ufo_photo.setImageResource(R.drawable.cameraen);
	}

	public void setPhotoButtonOff() {
		lw_ufo_photo.setImageResource(R.drawable.photo_selector);
	}

	/**
	 * Bottom edge of the top bar in its parent's coordinates, 0 before layout.
	 */
	public int getTopposBottomCoordinate() {
		return lw_ufo_toppos.getBottom();
	}

    /**
     * Shows the soft keyboard over a given screen rectangle; it runs on the main thread through
     * commandHandler.
     */
    static class ShowTextInputTask implements Runnable {
        /*
         * This is used to regulate the pan&scan method to have some offset from
         * the bottom edge of the input region and the top edge of an input
         * method (soft keyboard)
         */
        static final int HEIGHT_PADDING = 15;

        public int x, y, w, h;

        public ShowTextInputTask(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        /**
         * The first call creates the edit view and adds it to mLayout; later calls only move it.
         * The keyboard shows only after the view has focus.
         */
        public void run() {
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, h + HEIGHT_PADDING, x, y);

            if (mTextEdit == null) {
                mTextEdit = new DummyEdit(getContext());

                mLayout.addView(mTextEdit, params);
            } else {
                mTextEdit.setLayoutParams(params);
            }

            mTextEdit.setVisibility(View.VISIBLE);
            mTextEdit.requestFocus();

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mTextEdit, 0);
        }
   
} 
	/**
	 * Seek bar range; the progress maths and seek use the same value.
	 */
	private static final int SEEKBAR_MAX_NUM = 10000;
	

	final boolean DEBUG = true;

    /**
     * Message codes for handler in onCreate.
     */
    private static final int UPDATE_PROGRESS = 1;
    private Handler handler;
    private Handler hPBUpdate;
    private Handler hRecTime;
    private static final int NOTIFY_QUIT = 0;
    private static final int MENU_GONE = 2;

    // Refreshes the recording time display while recording
    Handler handle = new Handler() {
        // Runs on the UI thread. Each message with arg2 1 redraws the time while recording, then
        // posts runnable again, so the loop runs until removeCallbacks.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg2 == 1 && rec_fg) {
                lw_ufo_time.setText("" + time_4 + time_3 + ":" + time_2 + time_1);
            }
            handle.post(runnable);
        }
    };

    /**
     * Runs on the UI thread, waits 2 ms there, then sends the message that redraws the time.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.arg2 = 1;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handle.sendMessage(msg);
        }
    };

    // Lowers the throttle step by step while the activity is in the background
    private Runnable throvalueSlowDownRunnable = new Runnable() {
        // Each 100 ms step lowers the throttle by 2% of its starting value: from 200 that is 4 per
        // step. When 2% rounds to 0, as from 40 (0.8 becomes 0), it drops by 2 instead. It stops
        // at 0 or when the activity comes back, and does not start below 4.
        @Override
        public void run() {
            int initThrovalue = gx_rudder.throvalue;
            if (gx_rudder.throvalue >= 4) {
                // Runs only while isActivityForeground is false. onPause clears it before starting
                // this thread, and onResume or onRestart sets it again, which ends the loop.
                while (!isActivityForeground) {
                    int temp = gx_rudder.throvalue - (int) (initThrovalue * 0.02);
                    if (temp < 0) {
                        gx_rudder.throvalue = 0;
                        return;
                    }
                    if (temp != gx_rudder.throvalue) {
                        gx_rudder.throvalue = temp;
                    } else {
                        temp = gx_rudder.throvalue - 2;
                        if (temp < 0) {
                            gx_rudder.throvalue = 0;
                            return;
                        }
                        gx_rudder.throvalue = temp;
                    }
                    // A new private lock gets no notify, so the wait acts as a 100 ms sleep.
                    Object lock = new Object();
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Cycles the rotation count 1, 2, 3, 0 and sends it to rotate.
     */
    private View.OnClickListener btnRotateSetListener = new View.OnClickListener() {
        int count = 0;

        @Override
        public void onClick(View v) {
            resetMsgSendTime();
            count++;
            if (count == 4) {
                count = 0;
            }
            rotate(count);
        }
    };

    /**
     * Flips the native zoom state; onTouch sends drag moves only while zoom is on.
     */
    private View.OnClickListener btnZoomSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetMsgSendTime();
            if (getZoom()) {
                setZoom(false);
            } else {
                setZoom(true);
            }
        }
    };
	
	/**
	 * Sends a progress update unless the user is dragging, then reposts itself every 200 ms until
	 * onDestroy removes it.
	 */
	Runnable updateProgressThread = new Runnable(){

        public void run()
        {
            if (isStopSendMsg == false)
            {
                Message msg = handler.obtainMessage();
                msg.what = UPDATE_PROGRESS;
                handler.sendMessage(msg);
            }
            
            hPBUpdate.postDelayed(updateProgressThread, 200);
        }
    };
   
    private int secondCount = 0;

    /**
     * Steps secondCount once a second and reposts itself on hRecTime every 1000 ms.
     */
    Runnable recTimeThread = new Runnable() {
        @Override
        public void run() {
            long millisecond = secondCount++ * 1000;
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            formatter.format(millisecond);
            hRecTime.postDelayed(recTimeThread,1000);
        }
    };

    /**
     * Keeps the latest progress, holds updates during the drag, and seeks on release.
     * progress*100/10000 turns the bar into a percent, so 2500 seeks to 25.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        int progress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isStopSendMsg = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int pos = progress * 100 / SEEKBAR_MAX_NUM;
            jumpPlayBack(pos);
            isStopSendMsg = false;
        }
    };

    /**
     * The state and icon change only when the native pause or continue returns true.
     */
    private View.OnClickListener pbPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetMsgSendTime();
            if (isPBPause && continuePBPlay()) {
                isPBPause = !isPBPause;
                btnPBPlay.setImageResource(R.drawable.btn_pb_play);
            } else if (!isPBPause && pausePBPlay()) {
                isPBPause = !isPBPause;
                btnPBPlay.setImageResource(R.drawable.btn_pb_pause);
            }
        }
    };

    /**
     * Steps down x4 to x2 to normal to 1/2 to 1/4, then stops; the label changes only if
     * setPBSpeed accepts the new speed.
     */
    private View.OnClickListener pbSpeedDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetMsgSendTime();
            if (SPEED_2 == PBCurrentSpeed || SPEED_4 == PBCurrentSpeed) {
                PBCurrentSpeed--;
            } else if (SPEED_1 == PBCurrentSpeed) {
                PBCurrentSpeed = SPEED_1_2;
            } else if (SPEED_1_2 == PBCurrentSpeed) {
                PBCurrentSpeed++;
            } else if (SPEED_1_4 == PBCurrentSpeed) {
                return;
            }
            if (setPBSpeed(PBCurrentSpeed)) {
                tvPBSpeed.setText(strPBSpeed[PBCurrentSpeed]);
            }
        }
    };

    /**
     * Steps up 1/4 to 1/2 to normal to x2 to x4, then stops.
     */
    private View.OnClickListener pbSpeedUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetMsgSendTime();
            if (SPEED_1 == PBCurrentSpeed || SPEED_2 == PBCurrentSpeed) {
                PBCurrentSpeed++;
            } else if (SPEED_4 == PBCurrentSpeed) {
                return;
            } else if (SPEED_1_4 == PBCurrentSpeed) {
                PBCurrentSpeed--;
            } else if (SPEED_1_2 == PBCurrentSpeed) {
                PBCurrentSpeed = SPEED_1;
            }
            if (setPBSpeed(PBCurrentSpeed)) {
                tvPBSpeed.setText(strPBSpeed[PBCurrentSpeed]);
            }
        }
    };

    /**
     * Toggles playback audio and flips the flag only when the native call returns 0.
     */
    private View.OnClickListener pbAudioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetMsgSendTime();
            if (isPBAudioOn && closeAudio(audioType[1]) == 0) {
                isPBAudioOn = false;
            } else if (!isPBAudioOn && openAudio(audioType[1]) == 0) {
                isPBAudioOn = true;
            }
        }
    };
}
