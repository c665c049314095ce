/*
 * Activity that shows one stored workout from the history as swipeable tabs. onCreate reads the
 * workout id from the intent extras. loadWorkoutData then fetches from TracksDbAdapter the workout
 * item, its done-vs-planned results, whether it has any points and whether it is a free workout.
 * initTabs uses those two flags to choose which tabs to build. The nested TabsPagerAdapter keeps a
 * TabHost and a ViewPager on the same position and tells TabLifecycle fragments when they are
 * selected or deselected. Public getters expose the loaded data and flags, and dialog id 0
 * confirms and performs a logical delete of the workout.
 */
package com.aldano.everywhererun.history;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivityDoneVsPlannedResult;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.WorkoutRepetitionResult;
import com.aldano.everywhererun.header.HeaderBasic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryItem extends U4fitActivity  {

		private static final String TAG = HistoryItem.class.getSimpleName();

		private TabHost tabHost;
		private TabsPagerAdapter tabsAdapter;
		private ViewPager viewPager;
		/**
		 * Read from the "WORKOUT_ID" intent extra; every database query here is keyed on it.
		 */
		private long workoutId;
		private WorkoutItem workoutItem;
	    /**
	     * Tab tag restored from saved state, or the chart tag on a fresh start; exposed through
	     * getSelectedTab.
	     */
	    private String selectedTab;
	    /**
	     * Flattened list of every activity result across all repetitions of the workout.
	     */
	    private ArrayList<WorkoutActivityDoneVsPlannedResult> workoutResults;
	    private HeaderBasic header;
		private boolean pointsEmpty = false;
		private boolean freeWorkout = false;
		/**
		 * True when loadWorkoutData failed and onCreate substituted placeholder data.
		 */
		private boolean hasError;

	    /**
	     * Must run after the data is loaded, because the header and the tab choices read
	     * workoutItem and the two flags. Tabs are added in this order, so pager positions follow
	     * it. No points gives no tabs; points plus a free workout gives graph then splits; points
	     * and a planned workout gives graph then details.
	     */
	    private void initTabs() {
	        tabsAdapter = new TabsPagerAdapter(this, tabHost, viewPager);
	        setHeader();
	        addGraphTab();
			addDetailsTab();
	        addSplitsTab();
	    }


	private void addSplitsTab() {
		// Splits apply only to free workouts with recorded points.
		if(!pointsEmpty && freeWorkout){
			tabsAdapter.addTab(tabHost.newTabSpec(WorkoutSplitsFragment.TAG)
					.setIndicator(createTabView(this, R.string.history_splits_title)),
					WorkoutSplitsFragment.class, null);
		}
	}


		/**
		 * Returns false when a SQLException occurs or when closing the adapter throws. Other
		 * exception types are not caught here and leave onCreate. pointsEmpty and freeWorkout are
		 * assigned last, so a query failure leaves them at their defaults.
		 */
		private boolean loadWorkoutData() {
	        TracksDbAdapter tracksDbAdapter = null;
	        boolean closedCleanly = true;
			try {
	            tracksDbAdapter = new TracksDbAdapter();
	            tracksDbAdapter.open();
	            workoutItem = tracksDbAdapter.getWorkoutItem(workoutId);
				List<WorkoutRepetitionResult> sessionResults = tracksDbAdapter.getSessionResultsBySessionIdAndWorkoutItemId(workoutItem.getWsessionId(), workoutId);
				workoutResults = new ArrayList<WorkoutActivityDoneVsPlannedResult>();
				// Concatenates each repetition's list in order; for example, repetitions holding 3
				// and 2 activities give 5 entries.
				for(WorkoutRepetitionResult workoutRepetitionResult : sessionResults) {
					for (WorkoutActivityDoneVsPlannedResult workoutActivityDoneVsPlannedResult : workoutRepetitionResult.getWorkoutActivityDoneVsPlannedResultList()) {
						workoutResults.add(workoutActivityDoneVsPlannedResult);
					}
				}

				// Passes the already open adapter, so checkPointsEmpty answers from it without
				// opening another.
				pointsEmpty = checkPointsEmpty(tracksDbAdapter);
				freeWorkout = tracksDbAdapter.isFreeWorkout(workoutItem.getWsessionId());


	        } catch (SQLException sqle) {
	            sqle.printStackTrace();
				// The finally block still runs after this return, so the adapter is closed on
				// failure too.
				return false;
			} finally {
	            if (tracksDbAdapter != null) {
	                try {
	                	tracksDbAdapter.close();
	                } catch (Exception cex) {
	                    cex.printStackTrace();
	                    closedCleanly = false;
	                }
	            }
	        }

			// A failure while closing the adapter is reported as a load failure
			return closedCleanly;
	    }



	    private void setHeader() {
	        header = findViewById(R.id.header);
	        // Pattern is day without padding, full month name, then 24-hour time, in the default
	        // locale.
	        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM - HH:mm");
	        header.setTitle(formatter.format(workoutItem.getCreationDate()));

	        header.setBackButtonListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // The header's back button simply closes this screen.
	                finish();
	            }
	        });

	    }

	    private void addGraphTab() {
			// The chart needs recorded points, for both free and planned workouts.
			if(!pointsEmpty) {
				tabsAdapter.addTab(tabHost.newTabSpec(WorkoutChartFragment.logTag)
						.setIndicator(createTabView(this, R.string.graph)),
						WorkoutChartFragment.class, null);
			}
	    }

		private void addDetailsTab() {
			// The done-vs-planned tab only makes sense for a planned workout that has points.
			if (!freeWorkout && !pointsEmpty) {
				tabsAdapter.addTab(tabHost.newTabSpec(DoneVsPlannedFragment.TAG)
								.setIndicator(createTabView(this, R.string.tab_details)),
						DoneVsPlannedFragment.class, null);
			}
		}


		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.history_item);
	        
	        tabHost = findViewById(android.R.id.tabhost);
	        tabHost.setup();
	        
	        viewPager = findViewById(R.id.pager);
	        
	        Bundle extras = getIntent().getExtras();
	        // getLong yields 0 when the key is absent; the extras bundle itself must be present.
	        workoutId = extras.getLong("WORKOUT_ID");

		    hasError = !loadWorkoutData();
		    if(hasError) {
			    Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
		    }

	        // Placeholders keep the header and getters non-null after a failure. If only the close
	        // failed, the loaded data is replaced here, but the flags keep their loaded values.
	        if (hasError) {
	            workoutResults = new ArrayList<WorkoutActivityDoneVsPlannedResult>();
	            workoutItem = new WorkoutItem(0L, "", new Date(), true, workoutId, 0L);
	        }

	        // The saved tag comes from onSaveInstanceState under the same key.
	        if (savedInstanceState != null) {
		        selectedTab = savedInstanceState.getString("SELECTED_TAB");
		        tabHost.setCurrentTabByTag(selectedTab);
	        } else {
		        selectedTab = WorkoutChartFragment.logTag;
	        }

	        initTabs(); 	        
	    }


		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			// The dialog is built for every id and dropped in the default branch; only id 0 is
			// handled.
			dialog = new Dialog(this, R.style.MyDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_complex_alert);

			final TextView dialogPath = dialog.findViewById(R.id.dialog_path);
			final TextView dialogText = dialog.findViewById(R.id.dialog_question);
			final EditText dialogInsertFilename = dialog.findViewById(R.id.dialog_insert_filename);
			final CheckBox checkBoxReset = dialog.findViewById(R.id.CheckBoxReset);
			final Button okButton = dialog.findViewById(R.id.Button01);
			final Button cancelButton = dialog.findViewById(R.id.Button02);
			final TextView dialogStandardText = dialog.findViewById(R.id.dialogText);
			final TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
			
			switch (id) {
			case 0:
				dialogStandardText.setText(R.string.delete_confirm);
				dialogTitle.setText(R.string.warning);
				okButton.setText(R.string.ok);
				cancelButton.setText(R.string.cancel);
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each confirmation opens its own adapter and closes it in finally.
						TracksDbAdapter tracksDbAdapter = null;
						try {
							tracksDbAdapter = new TracksDbAdapter();
							tracksDbAdapter.open();
							// The record is marked removed instead of deleted.
							tracksDbAdapter.removeWorkoutResultsLogically(workoutId, true);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "1 Error removing the workout " + workoutId);
							// Both failures are logged and shown as a toast; the activity still
							// finishes afterwards.
							Toast.makeText(HistoryItem.this, R.string.error, Toast.LENGTH_LONG).show();
						} finally {
							if (tracksDbAdapter != null) {
								try {
									tracksDbAdapter.close();
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG, "2 Error removing the workout 2 " + workoutId);
									Toast.makeText(HistoryItem.this, R.string.error, Toast.LENGTH_LONG).show();
								}
							}
						}
						// Runs whether or not the removal succeeded, so the user always leaves the
						// deleted item's screen.
						finish();
						dismissDialog(0);
					}


				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						dismissDialog(0);
					}
				});
				break;
			default:
				dialog = null;
			}

			if (dialog != null) {
			// Swallows the search and menu keys so they do nothing while the dialog is open; every
			// other key keeps its default handling.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						// Consume the event
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_MENU) {
						// Consume the event
						return true;
					}
					// Not consumed, so let default handle
					return false;
					}
				});
			}
			
			return dialog;
		}

		@Override
		protected void onDestroy(){
			super.onDestroy();

		}

		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Stores the current tab tag so onCreate can restore it after recreation.
			outState.putString("SELECTED_TAB", tabHost.getCurrentTabTag());
		}
	    
		public String getSelectedTab() {
			return selectedTab;
		}

		public WorkoutItem getWorkoutItem() {
			return workoutItem;
		}

		public ArrayList<WorkoutActivityDoneVsPlannedResult> getWorkoutResults() {
			return workoutResults;
		}

		public boolean isFreeWorkout() {
			return freeWorkout;
		}

		public boolean isPointsEmpty() {
			return pointsEmpty;
		}

		public boolean hasError() {return hasError; }


		/* Static classes========================================================================== */
		public static class TabsPagerAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		    private final Context context;
		    private final TabHost tabHost;
		    private final ViewPager viewPager;
		    private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
		    /**
		     * Position of the last selected page; onPageSelected uses it to find the fragment
		     * being left.
		     */
		    private int currentTab = 0;
		    /**
		     * Fragment tags are generated by FragmentPagerAdapter, so they are recorded per
		     * position in instantiateItem for later lookup through the FragmentManager.
		     */
		    private SparseArray<String> tagsByPosition;
		    private final FragmentActivity activity;

		    /**
		     * Holds the fragment class and arguments that getItem needs for one position.
		     */
		    static final class TabInfo {
		        private final Class<?> fragmentClass;
		        private final Bundle args;

				TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
		            this.fragmentClass = fragmentClass;
		            this.args = args;
		        }
		    }

		    /**
		     * Supplies an empty view as each tab's content, since the real content lives in the
		     * ViewPager.
		     */
		    static class DummyTabContentFactory implements TabHost.TabContentFactory {
		        private final Context context;

		        public DummyTabContentFactory(Context context) {
		            this.context = context;
		        }

		        @Override
				public View createTabContent(String tag) {
		            View v = new View(context);
		            v.setMinimumWidth(0);
		            v.setMinimumHeight(0);
		            return v;
		        }
		    }

		    /**
		     * Registers itself as listener on both widgets and as the pager's adapter, so it must
		     * be created before any tab is added.
		     */
		    public TabsPagerAdapter(FragmentActivity fragmentActivity, TabHost tabHost, ViewPager viewPager) {
		        super(fragmentActivity.getSupportFragmentManager());
		        this.context = fragmentActivity;
		        this.tabHost = tabHost;
		        this.viewPager = viewPager;
		        this.tabHost.setOnTabChangedListener(this);
		        this.viewPager.addOnPageChangeListener(this);
		        this.viewPager.setAdapter(this);
		        tagsByPosition = new SparseArray<String>();
		        this.activity = fragmentActivity;
		    }

			/**
			 * Appends to tabInfos and the TabHost together to keep indexes aligned;
			 * notifyDataSetChanged makes the pager pick up the new count.
			 */
			public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		        tabSpec.setContent(new DummyTabContentFactory(context));
		        String tag = tabSpec.getTag();
				TabInfo info = new TabInfo(tag, clss, args);
		        tabInfos.add(info);
		        tabHost.addTab(tabSpec);
		        this.notifyDataSetChanged();
		    }

		    @Override
		    public int getCount() {
		        return tabInfos.size();
		    }

		    @Override
			public Fragment getItem(int position) {
				TabInfo info = tabInfos.get(position);
		        // Creates a fresh fragment by class name with the stored arguments when the pager
		        // has no fragment for that position.
		        return Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
		    }

		    @Override
		    public void onTabChanged(String tabId) {
		        // A tap on a tab moves the pager to the same index.
		        int position = tabHost.getCurrentTab();
		        viewPager.setCurrentItem(position);
		    }

		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		    }

		    @Override
		    public void onPageSelected(int position) {
		        TabWidget widget = tabHost.getTabWidget();
		        int oldFocusability = widget.getDescendantFocusability();
		        // Keep the tab widget from taking focus while the tab is switched
		        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		        // Syncs the tab strip to a swiped page.
		        tabHost.setCurrentTab(position);
		        widget.setDescendantFocusability(oldFocusability);

		        FragmentManager fragmentManager = activity.getSupportFragmentManager();
		        // The fragment must implement TabLifecycle or the cast throws; null means no
		        // fragment has been recorded or added for that position.
		        TabsPagerAdapter.TabLifecycle selectedFragment = (TabsPagerAdapter.TabLifecycle)fragmentManager.findFragmentByTag(tagsByPosition.get(position));
		        if (selectedFragment != null) {
		            selectedFragment.onTabSelected();
		        }

		        // Called after the selected fragment is notified; if the position did not change,
		        // the same fragment gets both calls.
		        TabsPagerAdapter.TabLifecycle deselectedFragment = (TabsPagerAdapter.TabLifecycle)fragmentManager.findFragmentByTag(tagsByPosition.get(currentTab));
		        if (deselectedFragment != null) {
		            deselectedFragment.onTabDeselected();
		        }

		        // Updated last so the lookup above still finds the previous page.
		        currentTab = position;
		    }

		    @Override
		    public void onPageScrollStateChanged(int arg0) {
		    }

		    @Override
			public Object instantiateItem(ViewGroup container, int position) {
		        Object item = super.instantiateItem(container, position);
		        Fragment fragment = (Fragment) item;
		        // Records the tag for both newly created and reused fragments.
		        tagsByPosition.put(position, fragment.getTag());
		        return item;
		    }

		    /**
		     * Lets a pager fragment react when its page becomes or stops being the visible one.
		     */
		    public interface TabLifecycle {
		        void onTabDeselected();

		        void onTabSelected();
		    }
		}


		/**
		 * Inflates the tab label layout without a parent and sets its text from the string
		 * resource.
		 */
		private View createTabView(Context context, int resId) {
	    	View tabView = LayoutInflater.from(context).inflate(R.layout.tabs, null);
	    	((TextView) tabView.findViewById(R.id.tabsText)).setText(resId);
	        return tabView;
	    }

		/**
		 * Uses the given adapter when there is one. Otherwise it opens a new adapter, and any
		 * exception there yields false, meaning not empty.
		 */
		private boolean checkPointsEmpty(TracksDbAdapter tracksDbAdapter) {
			if (tracksDbAdapter != null) {
				return tracksDbAdapter.isPointItemsListEmpty(workoutId);
			}
			TracksDbAdapter newAdapter = new TracksDbAdapter();
			boolean empty = false;
			try {
				newAdapter.open();
				empty = newAdapter.isPointItemsListEmpty(workoutId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return empty;
		}
		
	}
