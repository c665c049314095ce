/*
 * A compound view for choosing a day, month and year, backed by a single Calendar. Plus and minus
 * buttons move the Calendar and rewrite all three fields. Typing in the day or year field sets the
 * Calendar directly through text watchers. Input filters keep the day within the current month's
 * length and the year to four characters. After most changes the registered DatePickerListener
 * receives the Calendar. getSelectedTimeMillis reads the fields back and prefers typed values over
 * the Calendar.
 */
package com.aldano.everywhererun.pickers;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.everywhererun.AttrIds;
import com.aldano.everywhererun.R;

import java.util.Calendar;

public class DatePicker extends LinearLayout {

    private static final String TAG = DatePicker.class.getSimpleName();

    /**
     * Year bounds: the year buttons wrap from one bound to the other, and typed years are clamped
     * to them.
     */
    private int minYear = 1900;
    private int maxYear = 2100;

    /**
     * Month names from R.array.months, indexed by Calendar.MONTH from 0 to 11. getMonth searches
     * this array to turn the field's text back into an index.
     */
    private String months[];
    private View rootView;
    private TextView monthPlus;
    private TextView monthMinus;
    private TextView datePlus;
    private TextView dateMinus;
    private TextView yearPlus;
    private TextView yearMinus;
    private EditText dateDisplay;
    private EditText monthDisplay;
    private EditText yearDisplay;


    /**
     * The buttons are not disabled. Instead each gets a touch listener that consumes every touch
     * while disabled, so clicks never reach the click listeners; when enabled it returns false and
     * the click goes through. Each call replaces the previous touch listeners. Without a view with
     * id main, only the base enabled state changes.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        ViewGroup buttonGrp = findViewById(R.id.main);
        final Integer dateButtons[] = { R.id.date_plus, R.id.date_minus, R.id.month_plus, R.id.month_minus,
                R.id.year_plus, R.id.year_minus };
        if (buttonGrp != null) {
            for(int id : dateButtons) {
                buttonGrp.findViewById(id).setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return !enabled ? true : false;
                    }
                });
            }
        }
    }

    /**
     * Holds the picked date. It is created in resetToToday during construction, and every listener
     * and getter reads or changes it.
     */
    private Calendar calendar;
    
    /**
     * Calendar.add rolls the year over and clamps the day, so Jan 31 plus one month becomes Feb 28
     * or 29, and the day field is rewritten as well. Setting the year and day text also fires
     * yearWatcher and dateWatcher, which store the same values again and notify the listener. One
     * click can therefore reach the listener several times.
     */
    View.OnClickListener monthPlusListener = new View.OnClickListener() {

	@Override
        public void onClick(View v) {

            try {

                calendar.add(Calendar.MONTH, 1);
                monthDisplay.setText(months[calendar.get(Calendar.MONTH)]);
                yearDisplay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                dateDisplay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                updateDateFilter();
                notifyListener();

            } catch (Exception e) {

                Log.e("", e.toString());
            }
        }
    };
    
    View.OnClickListener monthMinusListener = new View.OnClickListener() {

	@Override
        public void onClick(View v) {
            try {

                calendar.add(Calendar.MONTH, -1);
                monthDisplay.setText(months[calendar.get(Calendar.MONTH)]);
                yearDisplay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                dateDisplay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                updateDateFilter();

                notifyListener();

            } catch (Exception e) {

                Log.e("", e.toString());
            }
        }
    };
    
    View.OnClickListener datePlusListener = new View.OnClickListener() {

	@Override
        public void onClick(View v) {

            try {

                dateDisplay.requestFocus();
                // The day filter is updated before the day text is written. Stepping from Jan 31
                // to Feb 1 passes either way, but the next listener shows the case where the order
                // matters.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                updateDateFilter();
                monthDisplay.setText(months[calendar.get(Calendar.MONTH)]);
                yearDisplay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                dateDisplay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

                notifyListener();
            }
            catch (Exception e){

                e.printStackTrace();
            }

        }
    };
    
    View.OnClickListener dateMinusListener = new View.OnClickListener() {

	@Override
        public void onClick(View v) {

            try {

                dateDisplay.requestFocus();
                // Feb 1 minus one day is Jan 31. With the old 28-day filter still in place, the
                // text 31 would be rejected and the day field left empty, so updateDateFilter must
                // run before setText.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                updateDateFilter();
                monthDisplay.setText(months[calendar.get(Calendar.MONTH)]);
                yearDisplay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                dateDisplay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

                notifyListener();
            }
            catch (Exception e){

                e.printStackTrace();
            }
        }
    };
    
    View.OnClickListener yearPlusListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                yearDisplay.requestFocus();

                // At the upper bound the year wraps to minYear: 2100 goes to 1900. Moving from Feb
                // 29 to a non-leap year clamps the day to 28.
                if (calendar.get(Calendar.YEAR) >= maxYear) {

                    calendar.set(Calendar.YEAR, minYear);
                } else {
                    calendar.add(Calendar.YEAR, 1);
                }

                monthDisplay.setText(months[calendar.get(Calendar.MONTH)]);
                yearDisplay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                dateDisplay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                updateDateFilter();

                notifyListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener yearMinusListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                yearDisplay.requestFocus();

                // At the lower bound the year wraps to maxYear: 1900 goes to 2100.
                if (calendar.get(Calendar.YEAR) <= minYear) {

                    calendar.set(Calendar.YEAR, maxYear);
                } else {
                    calendar.add(Calendar.YEAR, -1);
                }

                monthDisplay.setText(months[calendar.get(Calendar.MONTH)]);
                yearDisplay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                dateDisplay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                updateDateFilter();

                notifyListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    View.OnFocusChangeListener yearFocusListener = new OnFocusChangeListener() {

	@Override
        public void onFocusChange(View v, boolean hasFocus) {
            
            // Leaving the year field rewrites it from the Calendar. This replaces partial input
            // that yearWatcher ignored, such as three digits, and shows the clamped year, so a
            // typed 2500 becomes 2100.
            if (!hasFocus) {
                yearDisplay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
            }
        }
    };
    
    TextWatcher dateWatcher = new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

        @Override
        public void afterTextChanged(Editable s) {
            
            try {
                
                // An empty field is ignored, so clearing the day leaves the Calendar unchanged.
                // DayRangeFilter keeps a typed day within the month's length, so the month should
                // not roll over. The month field is still rewritten from the Calendar.
                if (s.toString().length() > 0) {
                    int date = Integer.parseInt(s.toString());
                    calendar.set(Calendar.DAY_OF_MONTH, date);
                    monthDisplay.setText(months[calendar.get(Calendar.MONTH)]);
                    notifyListener();
                }
                        
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    TextWatcher yearWatcher = new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

        @Override
        public void afterTextChanged(Editable s) {
            try {
                
                // Only a complete four-character entry changes the year, clamped to the bounds:
                // 2500 becomes 2100 and 1850 becomes 1900. The listener is notified after any
                // edit, even when the year was not applied.
                if (s.toString().length() == 4) {
                    int year = Integer.parseInt(s.toString());

                    if ( year > maxYear) {
                        calendar.set(Calendar.YEAR, maxYear);
                    }
                    else if (year < minYear) {
                        calendar.set(Calendar.YEAR, minYear);
                    }
                    else {
                        calendar.set(Calendar.YEAR, year);
                    }
                }
                    
                notifyListener();
                        
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stays null until setDatePickerListener is called; notifyListener checks for that.
     */
    DatePickerListener changeListener = null;

    public DatePicker(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
	
	String infService = Context.LAYOUT_INFLATER_SERVICE;
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(infService);
	rootView = inflater.inflate(R.layout.datepicker, null);
	addView(rootView);
	
	// Loaded before bindViews, because resetToToday (called from bindViews) indexes this array.
	months = context.getResources().getStringArray(R.array.months);
	
	bindViews(context, attrs);
    }

    private void bindViews(Context context, AttributeSet attrs) {
	
	monthDisplay = rootView.findViewById(R.id.month_display);
	monthPlus = rootView.findViewById(R.id.month_plus);
	
	monthPlus.setOnClickListener(monthPlusListener);
	
	monthMinus = rootView.findViewById(R.id.month_minus);
	monthMinus.setOnClickListener(monthMinusListener);
	
	dateDisplay = rootView.findViewById(R.id.date_display);
	// Listeners are attached before resetToToday writes the fields, so those first writes already
	// run the watchers. At that point the watchers only store the values just read from the
	// Calendar, and no listener can be registered yet.
	dateDisplay.addTextChangedListener(dateWatcher);
	
	datePlus = rootView.findViewById(R.id.date_plus);
	datePlus.setOnClickListener(datePlusListener);
	
	dateMinus = rootView.findViewById(R.id.date_minus);
	dateMinus.setOnClickListener(dateMinusListener);
	
	yearDisplay = rootView.findViewById(R.id.year_display);
        yearDisplay.setOnFocusChangeListener(yearFocusListener);
        yearDisplay.addTextChangedListener(yearWatcher);
	
	yearPlus = rootView.findViewById(R.id.year_plus);
	yearPlus.setOnClickListener(yearPlusListener);
	
	yearMinus = rootView.findViewById(R.id.year_minus);
	yearMinus.setOnClickListener(yearMinusListener);

	// The text size for every field and button comes from index 0 of AttrIds.attrsGroupB, read in
	// pixels with 30 px as the default. The finally block recycles the TypedArray even if a setter
	// throws.
	TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrsGroupB);

	float val = a.getDimension(0, 30);

	try {
	    dateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
	    yearDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
	    monthDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
	    dateMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
	    datePlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
	    monthPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
	    monthMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
	    yearPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
	    yearMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, val);
	} finally {
	    a.recycle();
	}

	// resetToToday must run before applyFilters, which reads the Calendar's month length.
	resetToToday();
	
	applyFilters();
    }

    private void updateDateFilter() {

        try{
            // Replaces all filters on the day field with a 1..N range, where N is the Calendar's
            // current month length, for example 29 for February 2024.
            dateDisplay.setFilters(new InputFilter[] { new DayRangeFilter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) });
	}
	catch (Exception e){
	    dateDisplay.setText(""+calendar.get(Calendar.DAY_OF_MONTH));
	    e.printStackTrace();
	}

    }

    private void resetToToday() {
	calendar = Calendar.getInstance();
	monthDisplay.setText(months[calendar.get(Calendar.MONTH)]);
	dateDisplay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
	yearDisplay.setText(String.valueOf(calendar.get(Calendar.YEAR)));		
    }

    private void applyFilters() {
	
	try {
	    
	    dateDisplay.setFilters(new InputFilter[] { new DayRangeFilter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) });
	    
	    // The year field only limits its length to four characters; yearWatcher enforces the year
	    // range.
	    InputFilter[] FilterArray = new InputFilter[1];
	    FilterArray[0] = new InputFilter.LengthFilter(4);
	    yearDisplay.setFilters(FilterArray);
	} catch (Exception e){
		e.printStackTrace();	
	}
	
    }
    
    private void notifyListener () {

        if (changeListener != null) {

            // The listener receives the live Calendar itself, so any change it makes affects the
            // picker.
            changeListener.onDateChanged(calendar);
        }

    }

    public interface DatePickerListener {

        void onDateChanged(Calendar calendar);
    }

    class DayRangeFilter implements InputFilter {

        private final int minValue, maxValue;

        public DayRangeFilter(int minValue, int maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            try {
                // The inserted text replaces the selected range of the existing text; input
                // outside the range, or not a number, is rejected by returning an empty string.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length()).toString());
                if (isInRange(minValue, maxValue, input))
                    return null;
            } catch (NumberFormatException nfe) {

            }

            return "";
        }

        /**
         * Accepts the bounds in either order. With bounds 1 and 30, the values 0 and 31 fail.
         * Typing 4 after 3 forms 34 and is rejected, and typing 0 into an empty field is rejected
         * too.
         */
        private boolean isInRange(int initialDay, int finalDay, int c) {
            return finalDay > initialDay ? c >= initialDay && c <= finalDay
                    : c >= finalDay && c <= initialDay;
        }
    }

    public long getSelectedTimeMillis() {

	int year = calendar.get(Calendar.YEAR);
	int date = calendar.get(Calendar.DAY_OF_MONTH);
	int month = calendar.get(Calendar.MONTH);
	
	// Values typed in the fields override the calendar, a year only once four digits are typed
	// and then clamped as in yearWatcher; if any field fails to parse, the fields parsed so far
	// are kept and the rest come from the calendar.
	try {
	    
	    year = yearDisplay.getText().length() == 4
		    ? Math.max(minYear, Math.min(maxYear, this.getYear())) : year;
	    date = this.getDay();
	    month = this.getMonth();
	} catch (Exception e) {
		Log.i(TAG, e.getMessage());
	}
	
	// set writes all three fields back into the Calendar, so the time of day already in the
	// Calendar carries into the returned instant.
	calendar.set(year, month, date);

	return calendar.getTimeInMillis();
    }

    public int getYear() {
	// Throws NumberFormatException for empty or non-numeric text; getSelectedTimeMillis catches
	// it.
	return Integer.parseInt(yearDisplay.getText().toString());
    }
	
    public void setTimeInMillis(long mTime) {
	calendar.setTimeInMillis(mTime);
	// The filter is updated before the day text, so moving from a February date to the 31st of
	// another month is not blocked by the old 28-day limit. Writing the fields runs the watchers,
	// which notify the listener.
	updateDateFilter();
	monthDisplay.setText(months[calendar.get(Calendar.MONTH)]);
	dateDisplay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
	yearDisplay.setText(String.valueOf(calendar.get(Calendar.YEAR)));
    }

    public void setDatePickerListener(DatePickerListener listener) {
	this.changeListener = listener;
    }

    public int getDay() {
	// Throws NumberFormatException for an empty field, which clearing the day allows.
	return Integer.parseInt(dateDisplay.getText().toString());
    }
	
    public int getMonth() {
	
	int i, m = 0;
	for (i = 0; i < 12; i++) {

	    // The first month whose name contains the field's text wins, so a partial text that
	    // matches several names picks the earliest. If nothing matches, the result is 0.
	    if (months[i].contains(monthDisplay.getText().toString())) {
			
		m = i;
		break;
	    }
	}
	
	return m;
    }
}
