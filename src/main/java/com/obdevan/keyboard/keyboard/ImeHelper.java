/*
 * Static helpers that check the system's input-method settings for this app's package and open the
 * related system or in-app screens. The status checks read Settings.Secure values and
 * InputMethodManager, catch every exception and report false. The remaining methods pass
 * configuration on to the keyboard config and ad manager singletons.
 */
package com.obdevan.keyboard.keyboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;

import java.util.List;

public class ImeHelper {
	public static boolean isActivated(Context context) {
        final String myPackageName = context.getPackageName();
        try {
            // ENABLED_INPUT_METHODS holds flattened component names joined by ':'. If the setting
            // is null, the split throws, and the outer catch turns that into a false result.
            final String imes = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
            final String[] imeList = imes.split(":");
            for (final String ime : imeList) {
                try {
                    final ComponentName componentName = ComponentName.unflattenFromString(ime);
                    // The first entry from this package decides the result. It is confirmed
                    // against InputMethodManager's enabled list, so a package listed in settings
                    // but missing from that list still reports false.
                    if (componentName.getPackageName().equalsIgnoreCase(myPackageName))
                        return findEnabledInputMethod(context, myPackageName)!=null;
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
	}
	
	public static boolean isRunning(Context context) {
		boolean ret = false;
		try {
			// DEFAULT_INPUT_METHOD names the single currently selected input method. A null or
			// unparsable value throws and leaves ret false.
			final ComponentName inputMethodComponent = ComponentName.unflattenFromString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));

            ret = inputMethodComponent.getPackageName().equalsIgnoreCase(context.getPackageName());
		} catch(Exception e) {
			e.printStackTrace();
        }

        return ret;
    }
	
	public static void showInputMethodSettings(Context context) {
		Intent intent = new Intent();
	    intent.setAction(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    context.startActivity(intent);
	}

	public static void showKeyboardSettings(Context context) {
		String packageName = context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. An
		// Activity caller keeps the new screen in its own task.
		if(!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The explicit component is built from the running package name, so it resolves to the
		// settings activity under whichever of the listed packages is installed.
		intent.setComponent(new ComponentName(packageName, packageName+".keyboard.KeyboardSettingActivity"));
		context.startActivity(intent);
	}

	public static void setKeyboardInstructionShowLimitCnt(Context context, int cnt) {
        KeyboardConfig.getInstance(context).setShowLimitCount(cnt);
    }

	public static void setNonComercialMode(Context context, boolean bNonComercial) {
        // The flag is inverted: non-commercial mode turns ads off.
        FineADKeyboardManager.getInstance(context).setShowAD(!bNonComercial);
    }

	public static void showInputMethodPicker(Context context) {
		Context appContext = context.getApplicationContext();
		
        final InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if(imm!=null)
			imm.showInputMethodPicker();
    
	}

    private static InputMethodInfo findEnabledInputMethod(Context context, String packageName) {
        try {
            Context appContext = context.getApplicationContext();

            final InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethodProperties = imm.getEnabledInputMethodList();

            // Package names are compared without regard to case, and the first match is returned.
            // Null means nothing matched or the manager lookup threw.
            for (int i = 0, N = inputMethodProperties.size(); i < N; i++) {
                final InputMethodInfo curImi = inputMethodProperties.get(i);
                if (curImi.getPackageName().equalsIgnoreCase(packageName))
                    return curImi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

	public static int getKeyboardPoint(Context context) {
		return KeyboardConfig.getInstance(context).getKeyboardPoint();
	}

}
