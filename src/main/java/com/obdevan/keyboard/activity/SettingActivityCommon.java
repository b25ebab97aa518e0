/*
 * Builds and keeps up to date the keyboard's settings screen, using the platform preference
 * framework. onCreate loads the layout and preference XML by resource name, turns in-package
 * intents into explicit ones, and makes this activity the change listener for a fixed list of
 * option keys. onPreferenceChange then passes each change on to SettingChangeNotifier. Every
 * onResume calls updateView, which refreshes summaries, wires up the test buttons and dialogs, and
 * removes items that the app variant, remote config or category count rule out. It also adds extra
 * items from a lazily cached KeyboardConfigurator. updateView and the dialogs use the
 * activityContext and resourceManager fields that onCreate sets.
 */
package com.obdevan.keyboard.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevan.keyboard.activity.util.NotificationHelper;
import com.obdevan.keyboard.activity.view.EvaluateDialog;
import com.obdevan.keyboard.api.CustomSettingItem;
import com.obdevan.keyboard.api.KeyboardConfigurator;
import com.obdevan.keyboard.d.KeyboardUtils;
import com.obdevan.keyboard.d.ResourceHelper;
import com.obdevan.keyboard.d.SettingChangeNotifier;
import com.obdevan.keyboard.d.SoundPlayer;
import com.obdevan.keyboard.d.VibratorHelper;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.keyword.realtime.RKADDB;
import com.obdevan.keyboard.keyboard.AppVariant;
import com.obdevan.keyboard.keyboard.ImeCommon;
import com.obdevan.keyboard.keyboard.config.AppConfig;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.config.RemoteConfig;
import com.obdevan.keyboard.keyboard.view.KeyboardPointPreference;
import com.obdevan.keyboard.keyboard.view.SeekBarPreference;

import java.util.Calendar;
import java.util.List;

/**
 * 키보드 설정 액티비티의 Base
 */
public class SettingActivityCommon extends android.preference.PreferenceActivity
        implements android.preference.Preference.OnPreferenceChangeListener {
	
	/**
	 * Keys whose preferences get this activity as their change listener in onCreate. A key that is
	 * not in the loaded XML is skipped. The notification checkbox is not listed here because
	 * updateView gives it its own listener.
	 */
	private static final String[] preferenceKeys = new String[] { "libkbd_option_keyboard_size",
			"libkbd_option_enable_autocap", "libkbd_option_enable_autoperiod", "libkbd_option_enable_bubble",
                "libkbd_option_enable_fullscreen", "libkbd_option_enable_fix_consonant_conflict", "libkbd_option_sound_onoff",
			"libkbd_option_vibrator_onoff", "libkbd_option_sound_kind", "libkbd_option_sound_volumn",
                "libkbd_option_vibrator_strength", "libkbd_option_multitap_delay" };

    /**
     * Set to this activity in onCreate. The anonymous listeners and dialogs in updateView use it
     * as their context.
     */
    protected Context activityContext;
    /**
     * Looks up layouts, XML, ids and strings by resource name at run time. It is created in
     * onCreate, and updateView and the dialog methods rely on it, so they must not run before
     * onCreate.
     */
    protected ResourceHelper resourceManager;

    /**
     * Order matters here: the no-title feature is requested before setContentView, the config and
     * IME globals are set up before the screen is built, and change listeners are attached only
     * after addPreferencesFromResource has inflated the items that findPreference looks for.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting 화면의 타이틀영역을 숨기기 위한 코드
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Runs on the config singleton before any preference is inflated or read below.
        KeyboardConfig.getInstance(this).upgradePatch();

        this.activityContext = this;
        resourceManager = ResourceHelper.createInstance(this);
        ImeCommon.initGlobalInstance(this);

        // Reports that the settings screen was opened before its content is built.
        SettingChangeNotifier.onKeyboardSettingsShown(this);

        // The layout and the preference XML are resolved by name through resourceManager instead
        // of by compiled resource constants.
        setContentView(resourceManager.layout.get("libkbd_setting_activity_layout"));
        addPreferencesFromResource(resourceManager.xml.get("libkbd_settings_pref"));

        // intent를 사용하는 item의 component를 설정
        fixIntentComponents(this.getPreferenceScreen());

        // 리스터뷰 설정을 변경한다.
        ListView list = (ListView) findViewById(android.R.id.list);
        // Padding and the white background are applied only when the standard list view is found
        // in the layout.
        if (list != null) {
            list.setPadding(0, 0, 0, 0);
            list.setBackgroundColor(Color.WHITE);
        }

        // 타이틀 변경한다.
        TextView textView = (TextView) findViewById(resourceManager.id.get("title"));
        // The title string is built by getStringWithAppName from the named resource.
        textView.setText(resourceManager.getStringWithAppName("libkbd_settings_title"));

        // Registers this activity on each key in preferenceKeys that exists in the inflated
        // screen. Missing keys are skipped without error.
        int len = preferenceKeys.length;
        for (int i = 0; i < len; i++) {
            Preference pref = findPreference(preferenceKeys[i]);
            if (pref != null) {
                pref.setOnPreferenceChangeListener(this);
            }
        }

        // Called once per creation, after the screen has been built and its listeners attached.
        EvaluateDialog.checkShowEvaluateDialog(this);
    }

    /**
     * 액티비티 내에 등록된 모든 item에 대해서, 키보드 패키지명이 설정된 명시적 인텐트를 사용하도록 변경.
     * 만일 키보드 패키지의 action이 아닌 인텐트가 설정된 경우에는, 그대로 사용.
     *
     * @param preference
     */
    private void fixIntentComponents(Preference preference) {
        // Walks the tree depth-first, and a null preference ends that branch. An intent is
        // rewritten only when its action starts with the activity-package prefix. The action
        // string itself becomes the class name of the explicit ComponentName, so such an action
        // must equal a fully qualified activity class. For example, an action of the prefix plus
        // ".Foo" is resolved to class prefix+".Foo" in this app's package.
        if (preference != null) {
            if (preference instanceof PreferenceGroup) {
                PreferenceGroup group = (PreferenceGroup) preference;
                int count = group.getPreferenceCount();
                // A group with children has only its children walked. An empty group is handled
                // like a leaf, so its own intent is rewritten by the same rule.
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        fixIntentComponents(group.getPreference(i));
                    }
                } else {
                    Intent intent = preference.getIntent();
                    if (intent != null) {
                        String action = intent.getAction();
                        if (action != null && action.startsWith("com.obdevan.keyboard.activity")) {
                            // preference가 키보드 패키지의 action을 사용하라면.. 명시적 인텐트를 사용하도록 설정.
                            intent.setComponent(new ComponentName(getPackageName(), action));
                            preference.setIntent(intent);
                        }
                    }
                }
            } else {
                // Leaf preferences get the same prefix check and component rewrite as empty
                // groups.
                Intent intent = preference.getIntent();
                if (intent != null) {
                    String action = intent.getAction();
                    if (action != null && action.startsWith("com.obdevan.keyboard.activity")) {
                        // preference가 키보드 패키지의 action을 사용하라면.. 명시적 인텐트를 사용하도록 설정.
                        intent.setComponent(new ComponentName(getPackageName(), action));
                        preference.setIntent(intent);
                    }
                }
            }
        }
    }

    /**
     * Runs on every return to the foreground, so summaries and dynamic items are rebuilt after
     * sub-screens have changed settings.
     */
    @Override
    protected void onResume() {
        // updateView runs before super.onResume.
        updateView();
        super.onResume();
    }

    /**
     * Safe to call repeatedly. Removals are guarded by null checks, and custom items are added
     * only when their key is not already present. The point and version items are removed and
     * re-added on each call so that their values are refreshed.
     */
    public void updateView() {
        KeyboardConfig config = KeyboardConfig.getInstance(this);
        
        final android.preference.PreferenceScreen preferenceScreen = getPreferenceScreen();        
        android.preference.PreferenceScreen keyboardKindPreference = (android.preference.PreferenceScreen) getPreferenceScreen()
                .findPreference("libkbd_option_keyboard_kind");
        if (keyboardKindPreference != null) {
            // Maps the Korean IME id to a summary label. Ids 1 to 5 have their own strings, and
            // any other value, including 0, falls back to the chonjiyin label. For example, id 3
            // shows libkbd_kbd_item_sky.
            switch (config.getKoreanImeId()) {
            case 1:
                keyboardKindPreference.setSummary(resourceManager.getString("libkbd_kbd_item_smart_chonjiyin"));
                break;
            case 2:
                keyboardKindPreference.setSummary(resourceManager.getString("libkbd_kbd_item_naragul"));
                break;
            case 3:
                keyboardKindPreference.setSummary(resourceManager.getString("libkbd_kbd_item_sky"));
                break;
            case 4:
                keyboardKindPreference.setSummary(resourceManager.getString("libkbd_kbd_item_qwerty"));
                break;
            case 5:
                keyboardKindPreference.setSummary(resourceManager.getString("libkbd_kbd_item_danmoeum"));
                break;
            default:
                keyboardKindPreference.setSummary(resourceManager.getString("libkbd_kbd_item_chonjiyin"));
                break;
            }
        }

        android.preference.PreferenceScreen engKeyboardPreference = (android.preference.PreferenceScreen) getPreferenceScreen()
                .findPreference("libkbd_option_eng_keyboard_kind");
        if (engKeyboardPreference != null) {
            // English IME id 1 shows the abc label, and every other id shows the qwerty label.
            switch (config.getEnglishImeId()) {
            case 1:
                engKeyboardPreference.setSummary(resourceManager.getString("libkbd_eng_kbd_item_abc"));
                break;
            default:
                engKeyboardPreference.setSummary(resourceManager.getString("libkbd_eng_kbd_item_qwerty"));
                break;
            }
        }

        // 소리 테스트 버튼 설정
        SeekBarPreference soundTest = (SeekBarPreference) preferenceScreen
                .findPreference("libkbd_option_sound_volumn");
        // The sound test button plays using the keytone type and volume read from KeyboardConfig
        // at the moment of the click.
        soundTest.setOnClickPreferenceTestButton(new SeekBarPreference.TestButtonListener() {
            @Override
            public void onClickPreferenceTestButton(Preference pref, View testButton) {
                // 버튼이 클릭되어을 때
                Context context = pref.getContext();
                // Passes null as the key name, unlike the sound-kind branch of onPreferenceChange,
                // which passes the newly chosen kind.
                playKeytoneSample(context, null);
            }
        });

        // 진동 테스트 버튼 설정
        SeekBarPreference vibratorTest = (SeekBarPreference) preferenceScreen
                .findPreference("libkbd_option_vibrator_strength");
        // The vibration test button uses the strength stored in KeyboardConfig at the moment of
        // the click.
        vibratorTest.setOnClickPreferenceTestButton(new SeekBarPreference.TestButtonListener() {
            @Override
            public void onClickPreferenceTestButton(Preference pref, View testButton) {
                // 버튼이 클릭되었을 때
                Context context = pref.getContext();
                testVibrator(context);
            }
        });

        // [중요한 소식 알림 창 사용] 체크박스 옵션
        CheckBoxPreference checkBoxUseNotificationWindow = (CheckBoxPreference) preferenceScreen
                .findPreference("libkbd_option_use_notification_window");
        // The checkbox is kept only when remote config data exists and the manager's keyboard
        // configuration enables notification. Otherwise it is removed from categoryFunction, if
        // that category is present.
        if (checkBoxUseNotificationWindow != null) {
            // 원격 설정 데이터가 있고 enableNotification 값이 true 인 경우에만 체크박스를 화면에 표시하도록 한다.
            final FineADKeyboardManager fineAd = FineADKeyboardManager.getInstance(activityContext);
            RemoteConfig remoteConfig = RemoteConfig.getInstance(activityContext);
            if (remoteConfig.hasRemoteConfigData() && fineAd.getKeyboardConfiguration().isEnableNotification()) {
                // The checked state is loaded from the manager, with true passed as the argument,
                // rather than left to the XML default.
                boolean checked = fineAd.getNotifyWindowMenu(true);
                checkBoxUseNotificationWindow.setChecked(checked);
                checkBoxUseNotificationWindow.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The manager stores the choice, and the notification is shown or
                        // cancelled at once. Returning true lets the checkbox also keep the new
                        // value.
                        boolean checked = (Boolean) newValue;
                        fineAd.setNotifyWindowMenu(checked);
                        if (checked)
                            NotificationHelper.showNotification(activityContext);
                        else
                            NotificationHelper.doNotifyCancel(activityContext, NotificationHelper.NOTIFICATION_ID);
                        return true;
                    }
                });
            } else {
                // [중요한 소식 알림 창 사용] 체크박스를 표시하면 안되기 때문에 아래 코드처럼 삭제한다.
                PreferenceCategory categoryFunction = (PreferenceCategory) preferenceScreen.findPreference("categoryFunction");
                if (categoryFunction != null) {
                    categoryFunction.removePreference(checkBoxUseNotificationWindow);
                }
            }
        }

        // 영어자판 설정하지 않고 스킵시키는 기능을 적용함을 설정한다.
        if (AppVariant.getInstance(this).skipEnglishKeyboardSelection()) {
            PreferenceCategory keyboardLayoutCategory = (PreferenceCategory) preferenceScreen.findPreference("libkbd_option_category_keyboard_kind");
            if (keyboardLayoutCategory != null) {
                Preference engKeyboardKindItem = keyboardLayoutCategory.findPreference("libkbd_option_eng_keyboard_kind");
                if (engKeyboardKindItem != null)
                    keyboardLayoutCategory.removePreference(engKeyboardKindItem);
            }
        }

        // 디자인 키보드에게만 필요한 테마 헤더 표시여부와 테마 타이틀 문자열 설정
        final AppConfig appConfig = AppConfig.createInstance(activityContext);
        // When isObdeVanApp is true, the header title item opens an edit dialog and shows the
        // stored title as its summary. When it is false, both header items are removed from
        // categoryFunction.
        boolean isObdeVanApp = appConfig.isObdeVanApp();
        final CheckBoxPreference checkBoxUseHeaderInfo = (CheckBoxPreference) preferenceScreen
                .findPreference("libkbd_option_use_header_info");
        final PreferenceScreen headerTitlePreference = (PreferenceScreen) preferenceScreen
                .findPreference("libkbd_option_header_title");
        if (headerTitlePreference != null && isObdeVanApp) {
            headerTitlePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showHeaderTitleDialog(activityContext, headerTitlePreference);
                    return true;
                }
            });

            headerTitlePreference.setSummary(KeyboardConfig.getInstance(activityContext).getHeaderTitle());
        }
        // 디자인 키보드가 아닌 경우는 디자인 키보드에서만 사용하게 되는 설정 아이템을 화면에서 삭제한다.
        if (!isObdeVanApp) {
            PreferenceCategory categoryFunction = (PreferenceCategory) preferenceScreen
                    .findPreference("categoryFunction");
            if (categoryFunction != null) {
                if (checkBoxUseHeaderInfo != null) {
                    categoryFunction.removePreference(checkBoxUseHeaderInfo);
                }
                if (headerTitlePreference != null) {
                    categoryFunction.removePreference(headerTitlePreference);
                }
            }
        }
        // 추천 정보 카테고리가 없으면 추천 정보 항목을 삭제한다.
        int categoryCount = RKADDB.getInstance(activityContext).getRKADCategoryCount();
        // no category
        if (categoryCount == 0) {
            PreferenceCategory categoryFunction = (PreferenceCategory) preferenceScreen
                    .findPreference("categoryFunction");
            CheckBoxPreference checkBoxUseRecommendInfo = (CheckBoxPreference) preferenceScreen
                    .findPreference("libkbd_option_use_recommend_info");
            if (categoryFunction != null && checkBoxUseRecommendInfo != null) {
                categoryFunction.removePreference(checkBoxUseRecommendInfo);
            }
        }

        // 새로운 설정 항목 추가 기능
        PreferenceCategory categoryLibkbdFirst = (PreferenceCategory) preferenceScreen
                .findPreference("libkbd_option_category_libkbd_first");
        // Each CustomSettingItem becomes a plain Preference keyed "CUSTOM_SETTINGS_" plus its
        // settingId; for example, settingId 7 gives "CUSTOM_SETTINGS_7". The key check stops later
        // resumes from adding a second copy, so items that share a settingId appear only once.
        if (categoryLibkbdFirst != null) {
            List<CustomSettingItem> displayCategoryCustomSettingItems = getDisplayCategoryItems();
            if (displayCategoryCustomSettingItems != null && displayCategoryCustomSettingItems.size() > 0) {
                for (final CustomSettingItem item : displayCategoryCustomSettingItems) {
                    String key = "CUSTOM_SETTINGS_" + item.settingId;
                    if (categoryLibkbdFirst.findPreference(key) == null) {
                        Preference pref = new Preference(this);
                        pref.setTitle(item.title);
                        pref.setKey(key);
                        if (!TextUtils.isEmpty(item.summary)) {
                            pref.setSummary(item.summary);
                        }
                        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // The click is passed on to the item's listener when one is set.
                                // Returning true marks the click as handled either way.
                                if (item.clickListner != null) {
                                    item.clickListner.onCustomSettingClick(item);
                                }
                                return true;
                            }
                        });
                        categoryLibkbdFirst.addPreference(pref);
                    }
                }
            }

            // Ready-made preferences from the configurator are added after the custom items, in
            // list order, and only when their key is not yet in the category.
            List<android.preference.Preference> displayCategoryPreferences = getDisplayCategoryPreferences();
            if (displayCategoryPreferences != null && displayCategoryPreferences.size() > 0) {
                for (android.preference.Preference pref : displayCategoryPreferences) {
                    String key = pref.getKey();
                    if (categoryLibkbdFirst.findPreference(key) == null) {
                        categoryLibkbdFirst.addPreference(pref);
                    }
                }
            }
        }

        // The info category gets the same two-step addition, then the point item for the D-Day
        // variant, and then the version item.
        PreferenceCategory categoryCopyRight = (PreferenceCategory) preferenceScreen.findPreference("categoryInfo");
        if (categoryCopyRight != null) {
            List<CustomSettingItem> infoCategoryCustomSettingItems = getInfoCategoryItems();
            if (infoCategoryCustomSettingItems != null && infoCategoryCustomSettingItems.size() > 0) {
                for (final CustomSettingItem item : infoCategoryCustomSettingItems) {
                    String key = "CUSTOM_SETTINGS_" + item.settingId;
                    if (categoryCopyRight.findPreference(key) == null) {
                        Preference pref = new Preference(this);
                        pref.setTitle(item.title);
                        pref.setKey(key);
                        if (!TextUtils.isEmpty(item.summary)) {
                            pref.setSummary(item.summary);
                        }
                        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                if (item.clickListner != null) {
                                    item.clickListner.onCustomSettingClick(item);
                                }
                                return true;
                            }
                        });
                        categoryCopyRight.addPreference(pref);
                    }
                }
            }

            List<android.preference.Preference> infoCategoryPreferences = getInfoCategoryPreferences();
            if (infoCategoryPreferences != null && infoCategoryPreferences.size() > 0) {
                for (android.preference.Preference pref : infoCategoryPreferences) {
                    String key = pref.getKey();
                    if (categoryCopyRight.findPreference(key) == null) {
                        categoryCopyRight.addPreference(pref);
                    }
                }
            }

            // D DAY 포인트  item addition
            AppVariant appVariant = AppVariant.getInstance(activityContext);
            // For the D-Day variant, any existing point item is removed and a new
            // KeyboardPointPreference is built with the current point from KeyboardConfig, so the
            // shown point is refreshed on each resume.
            if(appVariant.isDDayKeyboard()) {
                Preference keyboardPointPreference = categoryCopyRight.findPreference("ddkbd_option_point");
                if (keyboardPointPreference != null) {
                    categoryCopyRight.removePreference(keyboardPointPreference);
                }

                KeyboardPointPreference pointPreference = new KeyboardPointPreference(activityContext, null);
                if (pointPreference != null) {
                    /** keyboard point */
                    int point = KeyboardConfig.getInstance(SettingActivityCommon.this).getKeyboardPoint();
                    ResourceHelper resourceHelper = ResourceHelper.createInstance(SettingActivityCommon.this);
                    pointPreference.setKey("ddkbd_option_point");
                    pointPreference.setTitle(resourceHelper.getString("libkbd_option_point_title"));
                    pointPreference.setSummary(resourceHelper.getString("libkbd_option_point_detail"));
                    pointPreference.setPoint(point);
                    pointPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            showDDayPointDialog();
                            return true;
                        }
                    });
                    categoryCopyRight.addPreference(pointPreference);
                }
            }

            // The version item is removed and rebuilt on each call. It is added after the items
            // above, and its summary comes from KeyboardUtils.getVersion.
            Preference versionPreference = categoryCopyRight.findPreference("libkbd_option_version_info");
            if (versionPreference != null) {
                categoryCopyRight.removePreference(versionPreference);
            }

            versionPreference = new Preference(this);
            versionPreference.setTitle(resourceManager.getString("libkbd_option_info_version_title"));
            versionPreference.setKey("libkbd_option_version_info");
            versionPreference.setSummary(KeyboardUtils.getVersion(this));
            versionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The check is made again at click time: isObdeVanApp opens the version
                    // dialog, and otherwise a long toast shows a fixed SDK label.
                    if (AppConfig.createInstance(activityContext).isObdeVanApp())
                        showVersionDialog(activityContext);
                    else
                        Toast.makeText(activityContext, "FineAD Keyboard SDK 3.5.2", Toast.LENGTH_LONG).show();

                    return true;
                }
            });
            categoryCopyRight.addPreference(versionPreference);
        }

    }
    /**
     * D DAY 포인트 안내 다이얼로그를 표시한다.
     */
    private void showDDayPointDialog(){
    	// Wraps the context in a Holo light dialog theme without an action bar, so the dialog's
    	// look does not depend on the activity theme.
    	ContextThemeWrapper themeContext = new ContextThemeWrapper(activityContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(themeContext);
		
    	ResourceHelper resources = ResourceHelper.createInstance(activityContext);
    	builder.setMessage(resources.getString("libkbd_dday_point_info"));
		builder.setTitle(resources.getString("libkbd_dday_point_info_title"));
		builder.setPositiveButton(resources.getString("libkbd_btn_ok"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The OK button only dismisses the dialog; nothing is stored.
		builder.show();
    }
    
    
    
    
    /**
     * 설정된 키톤 종류와 볼륨으로 소리를 들려준다.
     *
     * @param context
     */
    private void playKeytoneSample(Context context, String keyName) {
        // Configures the shared player with a type and volume from KeyboardConfig, then plays. A
        // null keyName is used for the test button, and the newly picked sound kind is used when
        // that setting changes.
        SoundPlayer player = SoundPlayer.getInstance(context);
        KeyboardConfig keyboard = KeyboardConfig.getInstance(context);
        player.setType(keyboard.getKeytoneType(keyName));
        player.setVolumn(keyboard.getKeyToneVolumn());
        player.play();
    }

    /**
     * 설정된 진동 세기로 진동을 준다.
     *
     * @param context
     */
    private void testVibrator(Context context) {
        // Sets the shared vibrator's strength from KeyboardConfig just before it vibrates, so the
        // current stored strength is always used.
        KeyboardConfig keyboard = KeyboardConfig.getInstance(context);
        VibratorHelper vibrator = VibratorHelper.getInstance(context);
        vibrator.setStrength(keyboard.getVibratorStrength());
        vibrator.vibrate();
    }

    /**
     * The listener runs before the preference stores the new value, and the slider branches
     * compare newValue with keyboard.getInt(key, 0) so they act only on real changes.
     */
    @Override
    public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
        boolean boolValue = false;
        int intValue = 0;

        // Boolean values fill boolValue and Integer values fill intValue. Any other type, such as
        // a list entry's string, leaves both at their defaults and is read through
        // newValue.toString().
        if (newValue instanceof Boolean) {
            boolValue = (Boolean) newValue;
        } else if (newValue instanceof Integer) {
            intValue = (Integer) newValue;
        }

        final String key = preference.getKey();
        if ("libkbd_option_sound_onoff".equals(key)) {
            SettingChangeNotifier.onSettingChangedSoundOnOff(this, boolValue);
        } else if ("libkbd_option_vibrator_onoff".equals(key)) {
            SettingChangeNotifier.onSettingChangedVibrationOnOff(this, boolValue);
        } else if ("libkbd_option_enable_fix_consonant_conflict".equals(key)) {
            SettingChangeNotifier.onSettingChangedAutoCorrectOn(this, boolValue);
        } else if ("libkbd_option_enable_bubble".equals(key)) {
            SettingChangeNotifier.onSettingChangedBubbleOn(this, boolValue);
        } else if ("libkbd_option_enable_autocap".equals(key)) {
            SettingChangeNotifier.onSettingChangedAutoCapOn(this, boolValue);
        } else if ("libkbd_option_enable_autoperiod".equals(key)) {
            SettingChangeNotifier.onSettingChangedAutoPuncOn(this, boolValue);
        } else if ("libkbd_option_enable_fullscreen".equals(key)) {
            SettingChangeNotifier.onSettingChangedFullScreenOn(this, boolValue);
        } else if ("libkbd_option_sound_kind".equals(key)) {
            // The sample uses the new kind's name rather than the stored one, because storing
            // happens after this listener returns.
            SettingChangeNotifier.onSettingChangedSoundType(this, newValue.toString());

            // 소리 종류를 변경할 경우에는, 자동으로 소리를 들려준다
            playKeytoneSample(preference.getContext(), newValue.toString());
        } else if ("libkbd_option_sound_volumn".equals(key)) {
            // 값이 변경된 경우
            KeyboardConfig keyboard = KeyboardConfig.getInstance(SettingActivityCommon.this);
            // The volume change is reported only while keytone is enabled and the value really
            // differs. For example, a current value of 5 and a new value of 5 make no call.
            int currentValue = keyboard.getInt(key, 0);

            // 키톤이 사용되고 있을 때, 현재값과 새로운값이 다를때만 동작한다 (값이 변경될때만)
            if (keyboard.isKeytoneEnabled() && currentValue != intValue) {
                SettingChangeNotifier.onSettingChangedSoundVolumn(this, newValue.toString());
            }
        } else if ("libkbd_option_vibrator_strength".equals(key)) {
            // 값이 변경된 경우
            KeyboardConfig keyboard = KeyboardConfig.getInstance(SettingActivityCommon.this);
            // Strength changes are reported only while vibration is enabled and the stored and new
            // values differ.
            int currentValue = keyboard.getInt(key, 0);

            // 진동이 사용되고 있을 때, 현재값과 새로운값이 다를때만 동작한다 (값이 변경될때만)
            if (keyboard.isVibratorEnabled() && currentValue != intValue) {
                SettingChangeNotifier.onSettingChangedVibrationStrength(this, newValue.toString());
            }
        } else if ("libkbd_option_multitap_delay".equals(key)) {
            // 값이 변경된 경우
            KeyboardConfig keyboard = KeyboardConfig.getInstance(SettingActivityCommon.this);
            // Multitap delay has no enabled flag to check, so only the stored and new values are
            // compared.
            int currentValue = keyboard.getInt(key, 0);

            // 현재값과 새로운값이 다를때만 동작한다 (값이 변경될때만)
            if (currentValue != intValue) {
                SettingChangeNotifier.onSettingChangedDoubleTouchDuration(this, newValue.toString());
            }
        }
        // Returns true in every case, so each change is stored.
        return true;
    }
    
    

    /**
     * Lazily created cache. It stays null while creation throws, and the next call tries again.
     */
    private KeyboardConfigurator mKeyboardConfigurator = null;

    /**
     * Returns the cached configurator, or creates it on first use. Any exception is printed and
     * null is returned, and the four category getters below treat null as having nothing to add.
     */
    private KeyboardConfigurator getKeyboardConfigurator() {
        try {
            if (mKeyboardConfigurator == null) {
                mKeyboardConfigurator = KeyboardConfigurator.getKeyboardConfigurator(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mKeyboardConfigurator;
    }

    /**
     * Each of these four getters returns null when no configurator exists. updateView handles null
     * the same way as an empty list.
     */
    private List<CustomSettingItem> getInfoCategoryItems() {
        KeyboardConfigurator keyboardConfigurator = getKeyboardConfigurator();
        if (keyboardConfigurator != null) {
            return keyboardConfigurator.getInfoCategorySettingItem();
        }
        return null;
    }
    private List<android.preference.Preference> getInfoCategoryPreferences() {
        KeyboardConfigurator keyboardConfigurator = getKeyboardConfigurator();
        if (keyboardConfigurator != null) {
            return keyboardConfigurator.getInfoCategorySettingPreferences();
        }
        return null;
    }
    private List<CustomSettingItem> getDisplayCategoryItems() {
        KeyboardConfigurator keyboardConfigurator = getKeyboardConfigurator();
        if (keyboardConfigurator != null) {
            return keyboardConfigurator.getDisplayCategorySettingItem();
        }
        return null;
    }
    private List<android.preference.Preference> getDisplayCategoryPreferences() {
        KeyboardConfigurator keyboardConfigurator = getKeyboardConfigurator();
        if (keyboardConfigurator != null) {
            return keyboardConfigurator.getDisplayCategorySettingPreferences();
        }
        return null;
    }
    
    
    /**
     * 버전정보에 해당하는 다이얼로그를 표시한다.
     *
     * @param context
     */
    private void showVersionDialog(Context context) {
        // Uses the same themed builder as the other dialogs. The title is the app name from the
        // manager.
        ContextThemeWrapper themeContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(themeContext);
        builder.setTitle(FineADKeyboardManager.getInstance(context).getAppName());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(resourceManager.layout.get("libkbd_custom_dialog_info"), null);

        // version stays null if the package lookup throws. The exception is printed, and the
        // dialog still opens.
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView textVersion = (TextView) dialogLayout.findViewById(resourceManager.id.get("tv_version"));
        textVersion.setText(FineADKeyboardManager.getInstance(context).getAppName() + " " + version);
        TextView textCopyright = (TextView) dialogLayout.findViewById(resourceManager.id.get("tv_copyright"));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String copyright = String.format(resourceManager.getString("libkbd_copyright"), year);
        textCopyright.setText(copyright);

        builder.setView(dialogLayout);
        builder.setPositiveButton(resourceManager.string.get("libkbd_btn_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    

    /**
     * Opens an edit dialog prefilled with the stored header title. OK saves the text and refreshes
     * the passed preference's summary, while Cancel only dismisses the dialog.
     */
    private void showHeaderTitleDialog(final Context context, final PreferenceScreen headerTitlePreference) {
    	ContextThemeWrapper themeContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(themeContext);
        builder.setTitle(resourceManager.getString("libkbd_modify_header_title"));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(resourceManager.layout.get("libkbd_custom_dialog_header_title"), null);
        final EditText titleEdit = (EditText) dialogLayout.findViewById(resourceManager.id.get("et_title"));
        titleEdit.setText(KeyboardConfig.getInstance(context).getHeaderTitle());
        builder.setView(dialogLayout);
        builder.setPositiveButton(resourceManager.string.get("libkbd_btn_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The summary is read back from KeyboardConfig after saving rather than taken
                    // from the typed text. Any exception is printed, and the dialog still closes.
                    KeyboardConfig.getInstance(context).setHeaderTitle(titleEdit.getText().toString());

                    if (headerTitlePreference != null) {
                        headerTitlePreference.setSummary(KeyboardConfig.getInstance(context).getHeaderTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resourceManager.string.get("libkbd_btn_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
