/*
 * Multi-select list preference that stores several chosen entry values in one string joined by
 * SEPARATOR. Preparing the dialog splits the stored string, marks the matching entry values in a
 * checked array and keeps a copy of it. Closing the dialog joins either the edited array or that
 * copy and saves the result. Static helpers split and search such joined strings, and
 * addLastLapVocalInfo appends one value to a stored preference.
 */
package com.aldano.everywhererun.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class ListPreferenceMultiChoice extends ListPreference {

  private static final String SEPARATOR = "#==#";
  /**
   * One flag per entry value, changed in place by the dialog's click listener; a new array is made
   * whenever the entries are replaced or the dialog is prepared.
   */
  private boolean[] checkedItems;
  /**
   * Snapshot of checkedItems taken when the dialog is prepared; it is saved back when the dialog
   * closes without a positive result.
   */
  private boolean[] originalChecked;

  public ListPreferenceMultiChoice(Context ctxt) {
    this(ctxt, null);
  }

  public ListPreferenceMultiChoice(Context context, AttributeSet attrs) {
    super(context, attrs);
    checkedItems = new boolean[getEntries().length];
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      persistChecked(checkedItems);
    } else {
      persistChecked(originalChecked);
    }
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    CharSequence[] entries = getEntries();
    CharSequence[] entryValues = getEntryValues();

    if (entries == null || entryValues == null || entries.length != entryValues.length) {
      throw new IllegalStateException(
              "ListPreference requires an entries array and an entryValues array which are both the same length");
    }

    // initialize checked items
    initCheckedFromValue();
    // A separate copy is needed because the builder's listener changes checkedItems while the
    // dialog is open.
    originalChecked = new boolean[checkedItems.length];
    for(int i=0; i<checkedItems.length; i++) {
      originalChecked[i] = checkedItems[i];
    }

    builder.setMultiChoiceItems(entries, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
      public void onClick(DialogInterface dialog, int which, boolean val) {
        checkedItems[which] = val;
      }
    });
  }

  @Override
  public void setEntries(CharSequence[] entries) {
    super.setEntries(entries);
    checkedItems = new boolean[entries.length];
  }

  public static String[] splitValues(CharSequence value) {
    // An empty stored value means nothing is selected, so callers get null instead of an array
    // with one empty element.
    if ("".equals(value)) return null;
    return ((String) value).split(SEPARATOR);
  }

  public static boolean containsValue(String mainValue, String value) {
    String[] values = splitValues(mainValue);
    if(values == null) return false;

    for(int i=0; i<values.length; i++) {
      // Matching here ignores case, unlike initCheckedFromValue, which compares trimmed parts
      // exactly; a stored part with no matching entry is skipped there.
      if(values[i].equalsIgnoreCase(value)) return true;
    }

    return false;
  }

  private void initCheckedFromValue() {
    CharSequence[] entryValues = getEntryValues();
    String[] values = splitValues(getValue());

    checkedItems = new boolean[entryValues.length];

    if (values != null) {
      for (int i = 0; i < values.length; i++) {
        String val = values[i].trim();
        for (int j = 0; j < entryValues.length; j++) {
          CharSequence entry = entryValues[j];
          if (entry.equals(val)) {
            checkedItems[j] = true;
            break;
          }
        }
      }
    }
  }

  private void persistChecked(boolean[] checkedItems) {
    CharSequence[] entryValues = getEntryValues();

    if (entryValues == null) {
      return;
    }

    StringBuffer sb = new StringBuffer();

    for (int i=0; i<entryValues.length; i++) {
      if (checkedItems[i]) {
        sb.append(entryValues[i]);
        sb.append(SEPARATOR);
      }
    }

    if (callChangeListener(sb)) {
      String val = sb.toString();

      if (val.length() > 0) {
        // Drops the trailing separator. For example, checked values A and C give "A#==#C#==#",
        // which becomes "A#==#C". With nothing checked the value stays empty. The change listener
        // was offered the buffer with the separator still on it.
        val = val.substring(0, val.length() - SEPARATOR.length());
      }
      setValue(val);
    }
  }

  public static void addLastLapVocalInfo(String lastLapVocalInfo, Context context) {

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    String currentValue = prefs.getString("setLastLapVocalInfo", "Speed#==#NewLap");

    // Appends only when no existing part matches case-insensitively, so repeated calls add no
    // duplicates; commit writes synchronously.
    String newValue = !containsValue(currentValue, lastLapVocalInfo) ? currentValue + SEPARATOR + lastLapVocalInfo : currentValue;
    prefs.edit().putString("setLastLapVocalInfo", newValue).commit();
  }
}
