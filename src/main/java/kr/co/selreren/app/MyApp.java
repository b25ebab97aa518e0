/*
 * Application class that sets up shared helpers in onCreate and turns activity lifecycle callbacks
 * into ActivityLogger session events. A stack of created, not yet destroyed activities and a count
 * of started activities drive those events: "start" when IntroActivity is created with an empty
 * stack, "end" when the last activity is destroyed, "back" when the started count falls to 0, and
 * "in" when it climbs back after an earlier stop. onCreate also records device details, loads
 * emoticons, sets the download folder and starts crash reporting.
 */
package kr.co.selreren.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.operation.anypop.base.BaseApplication;

import java.util.Stack;

import kr.co.selreren.util.DeviceUtil;
import kr.co.selreren.util.Prefs;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this annotation in ACRA.init to decide where crash reports are posted.
 */
@ReportsCrashes(formUri = "http://crash-reports.example/v3/error_log.html")
public class MyApp extends BaseApplication {

    /**
     * Set in attachBaseContext, which runs before onCreate, so getInstance returns this object to
     * anything running from onCreate on.
     */
    protected static MyApp instance = null;
	/**
	 * Activities are pushed when created and removed when destroyed; getActivityCount reports its
	 * size.
	 */
	Stack<Activity> activityStack;
	boolean hasLaunched;

    /**
     * MultiDex.install must run here, before any class from a secondary dex file is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        instance = this;
    }

	public static MyApp getInstance(){
		return instance;
	}

    public MyApp(){
        activityStack = new Stack<Activity>();
        hasLaunched = false;
    }

	/**
	 * Order matters: Prefs.init comes before saveDeviceInfo, initEmoticons and the down_folder
	 * check, which all use Prefs, and ActivityLogger.init comes before the callbacks are
	 * registered, since their events read and write its preferences.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

        DeviceUtil.init(this);

        Prefs.init(this);
		AppImage.initCaches(this);

        ActivityLogger.init(this);

        saveDeviceInfo();

        initEmoticons();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        String folder;
        // AppConfig.defaultDownFolder is reset to the public Downloads path on every launch.
        // down_folder is written only while it is empty, so a stored folder is kept.
        folder = AppConfig.defaultDownFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        if (Prefs.loadString("down_folder", "").equals(""))
        Prefs.saveString("down_folder", folder);

        ACRA.init(this);
        ACRA.getErrorReporter().putCustomData("appcode", "ytd_v15");
        ACRA.getErrorReporter().putCustomData("did", DeviceUtil.getDeviceId());


	}

	/**
	 * Rewritten on every launch; ver is the version code turned into a string.
	 */
	public void saveDeviceInfo(){
		Prefs.saveString("pkg", getPackageName());
		Prefs.saveString("did", DeviceUtil.getDeviceId());
		Prefs.saveString("lang", DeviceUtil.getLanguage());
		Prefs.saveString("ort", DeviceUtil.getOrientation());
		Prefs.saveString("ctr", DeviceUtil.getCountry());
		Prefs.saveString("ver", DeviceUtil.getVersionCode() + "");
	}

    /**
     * With no stored list, falls back to 28 bundled asset URLs and stores them, so later launches
     * read the list from Prefs.
     */
    void initEmoticons() {
        String emoJson = Prefs.loadString("emoticons", "");
        if (emoJson.equals("")) {
            emoJson = "[\"file:///android_asset/emoticons/say_01.png\",\"file:///android_asset/emoticons/say_02.png\",\"file:///android_asset/emoticons/say_03.png\",\"file:///android_asset/emoticons/say_04.png\",\"file:///android_asset/emoticons/say_05.png\",\"file:///android_asset/emoticons/say_06.png\",\"file:///android_asset/emoticons/say_07.png\",\"file:///android_asset/emoticons/say_08.png\",\"file:///android_asset/emoticons/say_09.png\",\"file:///android_asset/emoticons/say_10.png\",\"file:///android_asset/emoticons/say_11.png\",\"file:///android_asset/emoticons/say_12.png\",\"file:///android_asset/emoticons/say_13.png\",\"file:///android_asset/emoticons/say_14.png\",\"file:///android_asset/emoticons/say_15.png\",\"file:///android_asset/emoticons/say_16.png\",\"file:///android_asset/emoticons/say_17.png\",\"file:///android_asset/emoticons/say_18.png\",\"file:///android_asset/emoticons/say_19.png\",\"file:///android_asset/emoticons/say_20.png\",\"file:///android_asset/emoticons/say_21.png\",\"file:///android_asset/emoticons/say_22.png\",\"file:///android_asset/emoticons/say_23.png\",\"file:///android_asset/emoticons/say_24.png\",\"file:///android_asset/emoticons/say_25.png\",\"file:///android_asset/emoticons/say_26.png\",\"file:///android_asset/emoticons/say_27.png\",\"file:///android_asset/emoticons/say_28.png\"]";
            Prefs.saveString("emoticons", "[\"file:///android_asset/emoticons/say_01.png\",\"file:///android_asset/emoticons/say_02.png\",\"file:///android_asset/emoticons/say_03.png\",\"file:///android_asset/emoticons/say_04.png\",\"file:///android_asset/emoticons/say_05.png\",\"file:///android_asset/emoticons/say_06.png\",\"file:///android_asset/emoticons/say_07.png\",\"file:///android_asset/emoticons/say_08.png\",\"file:///android_asset/emoticons/say_09.png\",\"file:///android_asset/emoticons/say_10.png\",\"file:///android_asset/emoticons/say_11.png\",\"file:///android_asset/emoticons/say_12.png\",\"file:///android_asset/emoticons/say_13.png\",\"file:///android_asset/emoticons/say_14.png\",\"file:///android_asset/emoticons/say_15.png\",\"file:///android_asset/emoticons/say_16.png\",\"file:///android_asset/emoticons/say_17.png\",\"file:///android_asset/emoticons/say_18.png\",\"file:///android_asset/emoticons/say_19.png\",\"file:///android_asset/emoticons/say_20.png\",\"file:///android_asset/emoticons/say_21.png\",\"file:///android_asset/emoticons/say_22.png\",\"file:///android_asset/emoticons/say_23.png\",\"file:///android_asset/emoticons/say_24.png\",\"file:///android_asset/emoticons/say_25.png\",\"file:///android_asset/emoticons/say_26.png\",\"file:///android_asset/emoticons/say_27.png\",\"file:///android_asset/emoticons/say_28.png\"]");
        }
        EmoticonStore.setEmoticonsFromJson(emoJson);
    }

    public int getActivityCount() {
        return activityStack.size();
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppLog.log("in ", activity.getClass().getSimpleName());
            String className = activity.getClass().getSimpleName();

            // Only a launch whose first created activity is IntroActivity logs "start"; a task
            // restored into another activity with an empty stack logs none.
            if (activityStack.size() == 0 && className.equals("IntroActivity")){
                logAppEvent("start");
            }
            activityStack.push(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppLog.log("out", activity.getClass().getSimpleName());
            // "end" is sent on every destroy, but logAppEvent forwards it only when the stack is
            // empty. Example: with two activities, destroying one leaves size 1 and nothing
            // happens; destroying the last leaves 0 and ActivityLogger.onEnd runs.
            activityStack.remove(activity);

            logAppEvent("end");
            AppLog.log("out count", activityStack.size() );
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The next activity is started before the previous one is stopped, so going from A to
            // B moves the count 1, 2, 1 and never reaches 0.
            ++startedActivityCount;

            if (startedActivityCount == 1) {
                // onReturn fires whenever the count climbs back after dropping to 0, however long
                // the app stayed in the background (a rotation's brief dip as well), so each "back"
                // has its "in". lastStopTime starts at 0, so the very first start never qualifies.
                if (lastStopTime != 0) {
                    inBackground = false;
                    logAppEvent("in");
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --startedActivityCount;

            // No started activity means no app screen is visible; the stop time recorded here also
            // arms the "in" check in onActivityStarted.
            if (startedActivityCount == 0) {
                lastStopTime = System.currentTimeMillis();
                inBackground = true;
                AppLog.log("백그라운드야!!!");
                logAppEvent("back");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    };

    private int startedActivityCount;
    private boolean inBackground = true;
    private long lastStopTime = 0;

    /**
     * Maps event names to ActivityLogger calls; any other name does nothing.
     */
    private void logAppEvent(String event){
        if (event.equals("start")) {
            ActivityLogger.onStart();
        }
        else if (event.equals("end")) {
            if (activityStack.size() < 1)
                ActivityLogger.onEnd();
        }
        else if (event.equals("back")) {
            ActivityLogger.onBack();
        }
        else if (event.equals("in")) {
            ActivityLogger.onReturn();
        }
    }
}
