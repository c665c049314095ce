/*
 * Shows a bar chart of distance per month for one selectable year, plus all-time total distance
 * and hours, and lets the user save or share a screenshot of the screen. onCreate builds the
 * header buttons, year selector, unit formatter and chart, opens the database and shows a loading
 * dialog before loadData starts a background thread. That thread reads every workout into
 * MonthlyTotals and fetches the aggregate totals, then posts back to the UI thread to scale the Y
 * axis, fill the year selector, set the total labels and remove the dialog. showYear replaces the
 * chart's twelve bars with one year's monthly totals, converted into the user's distance unit. The
 * screenshot paths capture the main view and either insert it into the media store or write a JPEG
 * to external cache and hand it to a share helper.
 */
package com.aldano.everywhererun.history;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.db.AggregatedStatistics;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.runtimepermissions.ShareResultLauncher;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.storage.ExternalStorage;
import com.aldano.selectnumberwidgets.SelectStringWidget;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.koin.java.KoinJavaComponent;

public class HistoryTotalStatistics extends U4fitActivity {
	/**
	 * Dialog id passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private static final int LOADING_DIALOG = 1;
	/**
	 * Request code given to the permission helper; onActivityResult saves the screenshot when this
	 * code comes back with RESULT_OK.
	 */
	private static final int SCREENSHOT_PERMISSIONS = 200;
	private TracksDbAdapter dbAdapter;
	private ProgressDialog loadingDialog;
	private GraphicalView chartView;
	private XYMultipleSeriesRenderer chartRenderer;
	private XYMultipleSeriesDataset dataSet;
	/**
	 * The only series in dataSet; showYear clears it and refills it with twelve monthly values.
	 */
	private XYSeries distanceSeries;	
	private UnitFormatter distanceFormatter;
	/**
	 * Written by the loader thread and then read on the UI thread; it stays null until loading
	 * finishes, which is why showYear checks for null before drawing.
	 */
	private MonthlyTotals monthlyStats;
	private AggregatedStatistics aggregatedStats;
	private SelectStringWidget yearSelector;
	private final ExternalStorage imageFileStore = KoinJavaComponent.get(ExternalStorage.class);
	
	/**
	 * Builds the renderer and empty dataset, adds the chart view to the R.id.chart layout and
	 * registers one orange bar series with whole-number value labels. Sizes are given in dp and
	 * converted to pixels for this screen. distanceFormatter must already be set, because the Y
	 * title uses its unit label.
	 */
	private void setupChart() {		
		LinearLayout layout = this.findViewById(R.id.chart);
		dataSet = new XYMultipleSeriesDataset();
		chartRenderer = new XYMultipleSeriesRenderer();		
		
		// Set up rendering style
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		chartRenderer.setAxisTitleTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics));
		chartRenderer.setChartTitleTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics));
		chartRenderer.setLabelsTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics));
		chartRenderer.setLegendTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics));
		
		// achartengine takes margins as top, left, bottom, right, so the wide 50 dp left margin
		// leaves room for the right-aligned Y labels.
		chartRenderer.setMargins(new int[]{(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics),
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics),
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics),
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics)});
		
		chartRenderer.setAxesColor(ContextCompat.getColor(this, R.color.black));
		chartRenderer.setLabelsColor(ContextCompat.getColor(this, R.color.black));
		
		int colorWhite = ContextCompat.getColor(this, R.color.white);
		chartRenderer.setMarginsColor(colorWhite);
		chartRenderer.setBackgroundColor(colorWhite);
		// END styling
		
		chartRenderer.setApplyBackgroundColor(true);

		chartRenderer.setPanEnabled(false, false);
		chartRenderer.setZoomButtonsVisible(false);
		chartRenderer.setZoomEnabled(false, false);
		
		chartRenderer.setBarSpacing(0.5);
		chartRenderer.setShowLegend(false);
		// The X range from -1 to 12 brackets the bar indices 0 (January) to 11 (December) with a
		// spare slot on each side, so the end bars are not cut off at the axes.
		chartRenderer.setXAxisMin(-1.0);
		
		chartRenderer.setXAxisMax(12.0);
		chartRenderer.setXLabelsAngle(45.0F);
		chartRenderer.setXLabelsAlign(Paint.Align.LEFT);
		chartRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		chartRenderer.setYLabelsPadding(10.0F);
		// Zero numeric X labels, so the only X labels shown are the month names that showYear adds
		// with addXTextLabel.
		chartRenderer.setXLabels(0);
		chartRenderer.setYLabelsColor(0, ContextCompat.getColor(this, R.color.black));
		chartRenderer.setXLabelsColor(ContextCompat.getColor(this, R.color.black));
		
		final String distanceLabelString = getString(R.string.distance);
		// Create chart view
		chartView = ChartFactory.getBarChartView(this, dataSet, chartRenderer, BarChart.Type.DEFAULT);
		layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		distanceSeries = new XYSeries(distanceLabelString);
		dataSet.addSeries(distanceSeries);
		
		chartRenderer.setYTitle(getString(R.string.distance) + " (" + distanceFormatter.getDistanceUnitLabel("PLURAL") + ")");
		chartView.repaint();
		
		SimpleSeriesRenderer distanceRenderer = new XYSeriesRenderer();
		distanceRenderer.setColor(ContextCompat.getColor(this, R.color.orange1));
		distanceRenderer.setDisplayChartValues(true);
		distanceRenderer.setChartValuesTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics));
		distanceRenderer.setChartValuesSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics));
		// Values above the bars are shown as whole units, e.g. 42.7 is shown as 43.
		distanceRenderer.setChartValuesFormat(new DecimalFormat("0"));
		distanceRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);
		chartRenderer.addSeriesRenderer(distanceRenderer);		
	}
	
	/**
	 * Runs the database reads off the UI thread, then closes the cursor and the adapter, so the
	 * adapter opened in onCreate serves this one load only. All view and chart updates are posted
	 * back with runOnUiThread, because views may only be changed on the UI thread.
	 */
	private void loadData() {
		new Thread() {
			public void run() {				 
				Cursor items = dbAdapter.getAllWorkoutItemsCursor(false, false);
				monthlyStats = new MonthlyTotals(items);				
				aggregatedStats = dbAdapter.getAggregatedStatisticsNotDeletedWorkouts();				
				items.close();
				dbAdapter.close();

				runOnUiThread(new Runnable() {
					// Turns the ascending years from MonthlyTotals into selector strings. With no
					// workouts it yields the single entry "0", so the selector never gets an empty
					// list, and showYear(0) then draws nothing because year 0 has no totals.
					private String[] getYears() {
						int[] years = monthlyStats.getYears();
						if (years.length == 0) {
							years = new int[1];
						}
						String[] serializedYears = new String[years.length];
						for (int i = 0; i < years.length; i++) {
							serializedYears[i] = Integer.toString(years[i]);
						}
						return serializedYears;
					}
					
					@Override
					public void run() {			
						// Make sure we can actually see the distances later...
						double maxDistance = distanceFormatter.toDistanceUnit(monthlyStats.getMaxTotal());
						chartRenderer.setYAxisMin(0.0);
						// The Y axis runs from 0 to the largest monthly total plus 10%, e.g. a
						// best month of 200 km gives a top of 220, leaving room for the value
						// labels above the bars. The same scale is kept for every year, so bars
						// can be compared across years.
						chartRenderer.setYAxisMax(maxDistance + maxDistance * 0.1);						
						
						// The chart is first filled with the earliest year, and the selector is
						// then moved to its last entry, which is the latest year because the years
						// come in ascending order.
						showYear(monthlyStats.getMinYear());						
						
						String[] years = getYears();
						yearSelector.setValues(years, false);
						yearSelector.setIndex(years.length - 1, true);
						
						TextView tvTotalDistance = findViewById(R.id.tvTotalDistance);
						TextView tvTotalDistanceLabel = findViewById(R.id.tvTotalDistanceLabel);
						TextView tvTotalTime = findViewById(R.id.tvTotalTime);
						TextView tvTotalTimeLabel = findViewById(R.id.tvTotalTimeLabel);

						// Total distance is converted to the user's unit and rounded to a whole
						// number for display.
						tvTotalDistance.setText(String.valueOf(Math.round(distanceFormatter.toDistanceUnit(aggregatedStats.getTotalDistance()))));
						tvTotalDistanceLabel.setText(distanceFormatter.getDistanceUnitLabel("PLURAL"));
						
						// Total time is in seconds, which shareScreenshot also scales by 1000 to
						// get milliseconds. Dividing by 3600 gives hours, e.g. 7200 s gives 2, and
						// that count also chooses the plural form of the label.
						int totalHours = Math.round(aggregatedStats.getTotalTime() / 3600);
						tvTotalTime.setText(String.valueOf(totalHours));
						tvTotalTimeLabel.setText(getResources().getQuantityText(R.plurals.hours, totalHours));
						
						chartView.repaint();
						// The loading dialog is removed only after every view has been filled.
						removeDialog(LOADING_DIALOG);
					}
				});								
			}
		}.start();		
	}

	/**
	 * Captures the R.id.main view and stores it in the media store with today's date as title and
	 * the formatted total distance as description. A null bitmap, a null URL from insertImage or
	 * any exception inside the try all end in the same error toast.
	 */
	private void saveScreenshot() {
		View v = findViewById(R.id.main);
		Bitmap b = Settings.captureView(v);
		
		if (b == null) {
			Toast.makeText(this, R.string.bitmap_error, Toast.LENGTH_LONG).show();
			System.out.println("Null bitmap!!!!!!!");
		} else {		
			try {
				Date now = new Date();			
				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
				String date = dateFormatter.format(now);			
				String note = distanceFormatter.formatDistance(aggregatedStats.getTotalDistance()) + " " + distanceFormatter.getDistanceUnitLabel("PLURAL");
				
				String url = MediaStore.Images.Media.insertImage(
						getContentResolver(), b, date, note);
				
				if (url == null) {
					Toast.makeText(this, R.string.bitmap_error, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.bitmap_save_ok, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.bitmap_error, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Captures the same view, writes it as a JPEG at quality 70 to an external cache file named
	 * after today's date, then hands the file, the total-distance note and an "h m s" duration to
	 * the share helper. A null file or an IOException while writing shows the error toast and
	 * returns before anything is shared.
	 */
	private void shareScreenshot() {
		View v = findViewById(R.id.main);
		Bitmap b = Settings.captureView(v);
		
		if (b == null) {
			Toast.makeText(this, R.string.bitmap_error, Toast.LENGTH_LONG).show();
			System.out.println("Null bitmap!!!!!!!");
		} else {
			Date now = new Date();			
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			String date = dateFormatter.format(now);			
			String distance = distanceFormatter.formatDistance(aggregatedStats.getTotalDistance());			
			String note = distance + " " + distanceFormatter.getDistanceUnitLabel("PLURAL");
			// Seconds are multiplied by 1000 so the formatter receives milliseconds.
			String duration = app.units.UnitFormatter.formatElapsedWithPattern(aggregatedStats.getTotalTime() * 1000L, "h m s");
			
			File file = imageFileStore.getExternalCacheFile(date, "jpg");
						
			if (file == null) {
				Toast.makeText(this, R.string.bitmap_error, Toast.LENGTH_LONG).show();
				return;
			}
			
			OutputStream fOut = null;			
			
			try {
				fOut = getContentResolver().openOutputStream(Uri.fromFile(file));
				b.compress(Bitmap.CompressFormat.JPEG, 70, fOut);				
			} catch (IOException ioe) {
				ioe.printStackTrace();
				Toast.makeText(this, R.string.bitmap_error, Toast.LENGTH_LONG).show();
				return;
			} finally {				
				try {
					if (fOut != null) {
						fOut.close();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			
			Settings.shareChartWithParameters(this, file, note, duration);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Only the screenshot permission request leads to saving, and only when it returns
		// RESULT_OK; every call still reaches the superclass afterwards.
		if (requestCode == SCREENSHOT_PERMISSIONS && resultCode == RESULT_OK) {			 
			saveScreenshot();
		}
		
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.history_total_statistics);
		
		HeaderBasic header = ((HeaderBasic) findViewById(R.id.header));
		header.setTitle(getString(R.string.total_statistics));		
		
		header.addImageButton(this, R.drawable.header_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareScreenshot();
			}
		});
		
		header.addImageButton(this, R.drawable.header_screenshot, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					boolean haveWritePermissions = true;
					
					// Below Android 10 the storage permission may have to be requested first;
					// the screenshot is then saved from onActivityResult
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						haveWritePermissions = !ShareResultLauncher.requestPermissionsIfNeeded(HistoryTotalStatistics.this, SCREENSHOT_PERMISSIONS);
					}
															
					if (haveWritePermissions) {
						saveScreenshot();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(HistoryTotalStatistics.this, getString(R.string.error), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		header.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
				
		yearSelector = this.findViewById(R.id.selectNumberWidget);
		yearSelector.addListener(new SelectStringWidget.StringListener() {
			@Override
			public void onValueChanged(String value) {
				// Selector values are the year strings built in loadData, so parseInt receives a
				// plain number such as "2021".
				showYear(Integer.parseInt(value));
			}
		});		
		
		// Must be created before setupChart, which reads its unit label, and before loadData,
		// whose UI callback converts every distance with it.
		distanceFormatter = new UnitFormatter(this);
		
		setupChart();
				
		dbAdapter = new TracksDbAdapter();			
		// Opened here and closed by the loader thread once it has read everything.
		dbAdapter.open();
				
		// The dialog stays up until the UI callback in loadData removes it.
		showDialog(LOADING_DIALOG);
		loadData();
	}

	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch (id) {
		case LOADING_DIALOG:
			// Indeterminate and not cancelable, so it covers the screen until loadData removes it.
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getText(R.string.loading_data));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog = loadingDialog;
			break;
		}
		if (dialog != null) {
			// The key listener consumes search and menu key presses while the dialog is showing;
			// all other keys get default handling.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_MENU) {
						return true;
					} else {
						return false;
					}
				}
			});
		}
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Replaces the chart bars with one year's totals. It returns without changing anything if the
	 * data has not loaded yet or the year has no workouts.
	 */
	private void showYear(int year) {
		if (monthlyStats == null) {
			return;
		}
		
		double[] monthlyTotals = monthlyStats.getMonthTotals(year);
		if (monthlyTotals == null) {
			return;
		}
		
		distanceSeries.clear(); // clear the previously shown values

		// Parsing the month number and year with MM/yyyy gives a Date whose MMM form is the short
		// month name in the device locale, e.g. index 0 and year 2021 parse "1/2021" and label the
		// bar "Jan".
		SimpleDateFormat sdf = new SimpleDateFormat("MMM");		
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/yyyy");		
		
		for (int i = 0; i < monthlyTotals.length; i++) {
			Date date;
			try {
				 date = dateFormatter.parse(Integer.toString(i + 1) + "/" + Integer.toString(year));
			} catch (ParseException e) {
				e.printStackTrace();
				return;
			}				
			
			// Bar X is the zero-based month index, which matches the -1 to 12 axis range, and Y is
			// the total converted into the user's distance unit.
			distanceSeries.add(i, distanceFormatter.toDistanceUnit(monthlyTotals[i]));
			chartRenderer.addXTextLabel(i, sdf.format(date));
		}
		
		chartView.repaint();
	}

	/**
	 * Helper class that calculates the monthly totals for every year.
	 */
	public static class MonthlyTotals {
		/**
		 * Maps each year to a 12-slot array of summed distances, with index 0 for January;
		 * SparseArray keeps its keys in ascending order.
		 */
		private SparseArray<double[]> totalsByYear;
		private int maxYear = Integer.MIN_VALUE;		
		
		/**
		 * Stays at Integer.MAX_VALUE when the cursor has no rows.
		 */
		private int minYear = Integer.MAX_VALUE;
		
		/**
		 * Reads the distance and creationdate columns of every row. creationdate is used as epoch
		 * milliseconds and split into year and month in the device's default time zone, and
		 * distances that fall in the same year and month are added together.
		 */
		public MonthlyTotals(Cursor items) {
			totalsByYear = new SparseArray<double[]>();		
			
			if (items.moveToFirst()) {
				do {
					Double distance = items.getDouble(items.getColumnIndex("distance"));
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(items.getLong(items.getColumnIndex("creationdate")));
				
					double[] yearTotals = totalsByYear.get(calendar.get(Calendar.YEAR));
					if (yearTotals == null) {
						// Created the first time a year appears; months with no workouts stay 0.
						yearTotals = new double[12];
						totalsByYear.append(calendar.get(Calendar.YEAR), yearTotals);
					}
					
					// Calendar.MONTH is zero-based, so it indexes the array directly: a run dated
					// in March adds to slot 2.
					yearTotals[calendar.get(Calendar.MONTH)] += distance;
					minYear = Math.min(minYear, calendar.get(Calendar.YEAR));
					maxYear = Math.max(maxYear, calendar.get(Calendar.YEAR));
				} while (items.moveToNext());				
			}			
		}		
		
		/**
		 * The monthly totals for a given year.
		 * @param year a singular year to pull totals for.
		 * @return an array of size 12 with the totals, one for each month from Jan to Dec, 
		 * or null if there are no entries for this year
		 */
		public double[] getMonthTotals(int year) {
			return totalsByYear.get(year);			
		}		
		
		public int getMinYear() {
			return minYear;
		}		
		
		/**
		 * Years come out in ascending order because keyAt follows SparseArray's sorted keys; the
		 * array is empty when no rows were read.
		 */
		public int[] getYears() {			
			int [] result = new int[totalsByYear.size()];
			for (int ix = 0; ix < totalsByYear.size(); ix++) {
				result[ix] = totalsByYear.keyAt(ix);
			}
			
			return result;
		}				

		/**
		 * Largest single monthly total across all years, in the stored distance unit. It starts
		 * from Double.MIN_VALUE, the smallest positive double, so with no data it returns that
		 * tiny positive value instead of zero.
		 */
		public double getMaxTotal() {
			double maxTotal = Double.MIN_VALUE;
			int[] years = getYears();
			
			for (int iy = 0; iy < years.length; iy++) {
				double[] monthTotals = getMonthTotals(years[iy]);
				for (int im = 0; im < monthTotals.length; im++) {
					double monthTotal = monthTotals[im];
					maxTotal = Math.max(maxTotal, monthTotal);
				}
			}
			
			return maxTotal;
		}
	}
}
