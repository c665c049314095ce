/*
 * Reads the spoken-coaching settings from the default SharedPreferences through static getters,
 * and shows the screen that edits them. Each of four cue groups (basic, total, trait, last lap)
 * has a multi-choice key whose stored value is tested for one option name, plus a rate key stored
 * as a numeric string. The is…AnyEnabled methods OR a group's option checks together. onCreate
 * loads the preference XML, then relabels the rate lists with the current distance unit, localizes
 * the last-lap category and hides the personal-trainer and trait categories for a free workout.
 */
package com.aldano.everywhererun.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitPreferenceActivity;
import com.aldano.everywhererun.UnitFormatter;

/**
 * Every static getter reads the preferences again on each call, so a value saved from this screen
 * is seen on the next call with no cache to clear.
 */
public class SettingsTTS extends U4fitPreferenceActivity {
    /**
     * Asks ListPreferenceMultiChoice.containsValue whether the basic group's stored value holds
     * "CoachCues"; when the key was never saved, the default is exactly that option.
     */
    public static boolean isBasicCoachCuesEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setBasicVocalInfo", "CoachCues");

        return ListPreferenceMultiChoice.containsValue(value, "CoachCues");
    }

    /**
     * Parses the stored rate string with Double.valueOf, using "0.4" when the key is unset; a
     * stored string that is not a number makes it throw NumberFormatException.
     */
    public static double getBasicVocalAdviceRate(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String text = mPrefs.getString("setBasicVocalAdviceRate", "0.4");

        double r = Double.valueOf(text);
        return r;
    }

    /**
     * Basic vocal output has no switch of its own: it is on exactly when coach cues are.
     */
    public static boolean isBasicVocalEnabled(Context context) {
        return isBasicCoachCuesEnabled(context);
    }

    /**
     * All four last-lap checks read the one key "setLastLapVocalInfo", whose default lists only
     * Speed and NewLap joined by "#==#", so Distance and Time stay off until the user picks them.
     */
    public static boolean isLastLapDistanceEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setLastLapVocalInfo", "Speed#==#NewLap");

        return ListPreferenceMultiChoice.containsValue(value, "Distance");
    }

    public static boolean isLastLapNewLapEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setLastLapVocalInfo", "Speed#==#NewLap");

        return ListPreferenceMultiChoice.containsValue(value, "NewLap");
    }

    public static boolean isLastLapSpeedEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setLastLapVocalInfo", "Speed#==#NewLap");

        return ListPreferenceMultiChoice.containsValue(value, "Speed");
    }

    public static boolean isLastLapTimeEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setLastLapVocalInfo", "Speed#==#NewLap");

        return ListPreferenceMultiChoice.containsValue(value, "Time");
    }

    /**
     * Same parsing as the basic rate, with "0.8" as the default.
     */
    public static double getLastLapVocalAdviceRate(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String text = mPrefs.getString("setLastLapVocalAdviceRate", "0.8");

        double r = Double.valueOf(text);
        return r;
    }

    /**
     * Stops at the first selected option, so one call reads the preferences between one and four
     * times; true when any of Time, Distance, Speed or NewLap is selected.
     */
    public static boolean isLastLapAnyEnabled(Context c) {
        return isLastLapTimeEnabled(c) || isLastLapDistanceEnabled(c) ||
            isLastLapSpeedEnabled(c) || isLastLapNewLapEnabled(c);
    }

    /**
     * Stored as a real boolean rather than a string, so it is read with getBoolean, and it is off
     * by default.
     */
    public static boolean isSynthesizerEnabled(Context c) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);

        return mPrefs.getBoolean("setSynthesizer", false);
    }

    /**
     * Volume is kept as a string and parsed with Integer.valueOf: the default "4" gives 4, and a
     * stored string that is not an integer throws NumberFormatException.
     */
    public static int getSynthesizerVolume(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String text = mPrefs.getString("setSynthesizerVolume","4");

        int r = Integer.valueOf(text);
        return r;
    }

    /**
     * The total-group checks share "setTotalVocalInfo", whose default lists all four options, so
     * every total cue is on until the user deselects it.
     */
    public static boolean isTotalDistanceEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setTotalVocalInfo", "Time#==#Distance#==#Speed#==#WorkoutProgressPercentage");

        return ListPreferenceMultiChoice.containsValue(value, "Distance");
    }

    public static boolean isTotalSpeedEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setTotalVocalInfo", "Time#==#Distance#==#Speed#==#WorkoutProgressPercentage");

        return ListPreferenceMultiChoice.containsValue(value, "Speed");
    }

    public static boolean isTotalTimeEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setTotalVocalInfo", "Time#==#Distance#==#Speed#==#WorkoutProgressPercentage");


        return ListPreferenceMultiChoice.containsValue(value, "Time");
    }

    /**
     * The default of "2.0" is larger than the other groups' defaults of 0.4, 0.8 and 1.2.
     */
    public static double getTotalVocalAdviceRate(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String text = mPrefs.getString("setTotalVocalAdviceRate", "2.0");

        double r = Double.valueOf(text);
        return r;
    }

    public static boolean isTotalWorkoutProgressEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setTotalVocalInfo", "Time#==#Distance#==#Speed#==#WorkoutProgressPercentage");


        return ListPreferenceMultiChoice.containsValue(value, "WorkoutProgressPercentage");
    }

    public static boolean isTotalAnyEnabled(Context c) {
        return isTotalTimeEnabled(c) || isTotalDistanceEnabled(c) ||
            isTotalSpeedEnabled(c) || isTotalWorkoutProgressEnabled(c);
    }

    /**
     * Trait checks default to an empty value, so unlike the other groups no trait option is
     * preselected.
     */
    public static boolean isTraitDistanceEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setTraitVocalInfo", "");

        return ListPreferenceMultiChoice.containsValue(value, "Distance");
    }

    public static boolean isTraitSpeedEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setTraitVocalInfo", "");

        return ListPreferenceMultiChoice.containsValue(value, "Speed");
    }

    public static boolean isTraitTimeEnabled(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String value = mPrefs.getString("setTraitVocalInfo", "");

        return ListPreferenceMultiChoice.containsValue(value, "Time");
    }

    public static double getTraitVocalAdviceRate(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String text = mPrefs.getString("setTraitVocalAdviceRate", "1.2");

        double r = Double.valueOf(text);
        return r;
    }

    /**
     * The trait group offers only three options; it has no progress or new-lap entry.
     */
    public static boolean isTraitAnyEnabled(Context c) {
        return isTraitTimeEnabled(c) || isTraitDistanceEnabled(c) ||
            isTraitSpeedEnabled(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before the findPreference calls below, which would otherwise
        // return null and fail on the cast or the method call.
        addPreferencesFromResource(R.xml.settings_tts);
        // A cache color hint of 0 (transparent) stops the list background from being painted over
        // while the list scrolls.
        getListView().setCacheColorHint(0);

        // Labels on how often vocal cues are called
        String summary = getResources().getString(R.string.vocalAdviceRate_summary) + " " + UnitFormatter.getDistanceUnitName("PLURAL", this).toLowerCase();
        ((ListPreference)findPreference("setBasicVocalAdviceRate")).setSummary(summary);
        ((ListPreference)findPreference("setTotalVocalAdviceRate")).setSummary(summary);
        ((ListPreference)findPreference("setTraitVocalAdviceRate")).setSummary(summary);
        ((ListPreference)findPreference("setLastLapVocalAdviceRate")).setSummary(summary);

        // Dialog titles on how often they are to be called
        String dialogTitle = getResources().getString(R.string.vocalAdviceRate_dialog_title, UnitFormatter.getDistanceUnit(this));
        ((ListPreference)findPreference("setBasicVocalAdviceRate")).setDialogTitle(dialogTitle);
        ((ListPreference)findPreference("setTotalVocalAdviceRate")).setDialogTitle(dialogTitle);
        ((ListPreference)findPreference("setTraitVocalAdviceRate")).setDialogTitle(dialogTitle);
        ((ListPreference)findPreference("setLastLapVocalAdviceRate")).setDialogTitle(dialogTitle);

        // Replace the title with appropriate words
        PreferenceCategory localizedLastLapPrefCategory = (PreferenceCategory) findPreference("categoryLastLap");
        // The category title and the new-lap entry are both built by
        // Settings.buildSingularUnitText from a pair of string resources, one of them the female
        // form; only the resources passed differ between the two calls.
        String last = Settings.buildSingularUnitText(this, R.string.tts_last_prefCat_title, R.string.tts_last_prefCat_title_female, true, false);
        String newlap = Settings.buildSingularUnitText(this, R.string.new_lap, R.string.new_lap_female, true, false);
        // Only the category title changes here; the entry labels are replaced next, and the stored
        // option names that the getters test are not changed.
        localizedLastLapPrefCategory.setTitle(last);

        // && some entries
        String [] entryValues = {getString(R.string.time),
            getString(R.string.distance),
            getString(R.string.speed),
            newlap };
        ((ListPreferenceMultiChoice) findPreference("setLastLapVocalInfo")).setEntries(entryValues);

        // Do not display some items if user is in Free Workout
        boolean isFreeWorkout = getIntent().getBooleanExtra("IS_A_FREE_WORKOUT", false);
        // A free workout is flagged by the IS_A_FREE_WORKOUT extra, false when absent. The removal
        // only hides the categories; their stored values remain, so the static getters still read
        // them.
        if (isFreeWorkout) {
            PreferenceScreen leadersPrefScreen = (PreferenceScreen) findPreference("mainTTS");
            Preference removePref = findPreference("categoryPersonalTrainer");
            leadersPrefScreen.removePreference(removePref);
            removePref = findPreference("categoryTrait");
            leadersPrefScreen.removePreference(removePref);
        }

        // Opens the gestures guide; returning true marks the click as handled.
        findPreference(getString(R.string.gestures_vocal_cues_guide_pref_key)).setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(SettingsTTS.this, GesturesVocalCuesGuideActivity.class));
            return true;
        });
    }

    /**
     * Unlike the other keys, this one comes from a string resource, and it defaults to true.
     */
    public static boolean isGesturesVocalCuesEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.gestures_vocal_cues_pref_key), true);
    }
}
