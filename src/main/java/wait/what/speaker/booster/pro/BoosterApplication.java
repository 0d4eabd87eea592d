/*
 * Keeps one shared application object whose public fields hold the screen size and a 640x960
 * design frame scaled to it. setupFrame must run with an Activity before these fields hold
 * anything but zero.
 */
package wait.what.speaker.booster.pro;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.util.Log;

public class BoosterApplication extends Application
{
	/**
	 * The constructor sets this, so it points at whichever instance was built last.
	 */
	private static BoosterApplication instance = null;	
	
	public float scale = 0.0f;
	public int frameWidth = 0;
	public int frameHeight = 0;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	
	public BoosterApplication()
	{
		instance = this;
	}
	
	/**
	 * Double-checked lazy access that builds an instance only if none has been constructed yet.
	 */
	public static BoosterApplication getInstance()
	{
		if(instance == null)
		{
			synchronized (BoosterApplication.class)
			{
				if(instance == null)
				{
					// the constructor stores itself in instance
					new BoosterApplication();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	public static void log(String tag, String msg)
	{
		Log.d(tag, msg);
	}
	
    public void setupFrame(Activity activity)
    {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // layout is designed for 640x960 and scaled to the screen width
            final float fWidth = 640.0f;
            final float fHeight = 960.0f;
            scale = screenWidth / fWidth;
           
            frameWidth = screenWidth;
            // For a 1080-pixel-wide screen, scale is 1.6875 and frameHeight is 1620.
            frameHeight = (int) (scale * fHeight);
         
            offsetY = 0;
            // Since frameWidth equals screenWidth, this is always 0.
            offsetX = (screenWidth - frameWidth) / 2;

            BoosterApplication.log("Singleton", "InitGUIFrame: frame:" + frameWidth + "x" + frameHeight + " Scale:" + scale);
    }
    
	
}
