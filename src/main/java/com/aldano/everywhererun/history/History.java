/*
 * Shows the user's workout history as month groups of workouts, filled from the local database and
 * then synced with a web service. The activity hosts one list fragment. When paused, it recomputes
 * the dashboard totals unless a plan-info error asked it to skip them. The fragment loads local
 * groups in the background, then fetches plan summaries with the session token. It downloads
 * changed plans in batches of up to 50, saving each batch before the next. Once the plan chain
 * ends, result pages of 8 can be requested, each stored and the grouped list reloaded.
 */
package com.aldano.everywhererun.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.WorkoutPlanShortInfoResponse;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.rateus.RateUsFragment;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.storage.ExternalStorage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity that puts the list fragment on screen and updates the dashboard totals when it leaves
 * the foreground.
 */
public class History extends U4fitActivity {

    /**
     * Static, so it is shared across instances. Each onCreate resets it to false, and a failed
     * plan-info fetch sets it to true so that onPause skips the dashboard update.
     */
    private static boolean skipDashboardUpdate;
    /**
     * Kept so onPostResume can ask the fragment to add any rate-us fragment it still has pending.
     */
    private HistoryListFragment listFragment;

    /**
     * Only btnTotal is handled; any other view id is ignored.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void buttonClicked(View v) {
        switch (v.getId()) {
            case R.id.btnTotal:
                Intent aTotals = new Intent(this, HistoryTotalStatistics.class);
                startActivity(aTotals);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        skipDashboardUpdate = false;

        // On recreation the fragment manager restores the fragment by itself, so adding a new one
        // would stack a duplicate. The existing fragment is looked up by the same tag that the add
        // call uses.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            listFragment = new HistoryListFragment();
            ft.add(android.R.id.content, listFragment, "HISTORY_FRAGMENT_LIST_TAG");
            ft.commit();
        } else {
            //retrieve the reference to the list fragment
            listFragment = (HistoryListFragment) getSupportFragmentManager().findFragmentByTag("HISTORY_FRAGMENT_LIST_TAG");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An earlier plan-info failure in this activity instance suppresses the update until the
        // next onCreate resets the flag.
        if (!skipDashboardUpdate) {
            updateDashboardStatistics(this);
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (listFragment != null) {
            // Runs after the fragment state is restored, so a rate-us transaction that earlier
            // failed or was deferred can be committed here.
            listFragment.showUsFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens a fresh adapter and recomputes the totals. Any exception is only printed, so a
     * database failure leaves the stored totals unchanged.
     */
    private void updateDashboardStatistics(Context ctx) {
        TracksDbAdapter tdba = new TracksDbAdapter();
        try {
            tdba.open();
            tdba.updateDashBoardTotalStatistics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG into the external cache and hands the file to
     * Settings.shareChart. A null bitmap, a null cache file or a write error each show the
     * bitmap_error toast and return before anything is shared.
     */
    public static void saveWorkoutBitmap(Context ctx, Bitmap dynamicBitmap, Date date, ExternalStorage xs) {

        if (dynamicBitmap == null) {
            Toast.makeText(ctx, R.string.bitmap_error, Toast.LENGTH_LONG).show();
            System.out.println("Null bitmap!!!!!!!");
            return;
        }

        // The file name comes only from the day, e.g. "2024-03-05" with extension "jpg", so two
        // charts from the same day resolve to the same name.
        File chartFile = xs.getExternalCacheFile(new SimpleDateFormat("yyyy-MM-dd").format(date), "jpg");
        if (chartFile == null) {
            Toast.makeText(ctx, R.string.bitmap_error, Toast.LENGTH_LONG).show();
            return;
        }

        OutputStream os = null;
        try {
            os = ctx.getContentResolver().openOutputStream(Uri.fromFile(chartFile));
            // Quality 70 on the 0–100 JPEG scale. The stream is closed in finally whether or not
            // compression succeeds.
            dynamicBitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ctx, R.string.bitmap_error, Toast.LENGTH_LONG).show();
            return;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Settings.shareChart(ctx, chartFile);

    }


    /**
     * Fragment that drives the load chain: local groups, then plan summaries, plan downloads and
     * paged results. It also starts more page loads as rows near the end scroll into view.
     */
    public static class HistoryListFragment extends androidx.fragment.app.ListFragment {

        private HistoryAdapter adapter;

        private Activity activity;

        private ExpandableListView listView;

        private ProgressBar bigProgressBar;
        private ProgressBar smallProgressBar;

        /**
         * Unit suffixes start empty and are refreshed from UnitFormatter on each onResume, so rows
         * pick up changed settings.
         */
        private String speedUnit = "";
        private String distanceUnit = "";

        /**
         * Current results page; the request offset is always pageIndex * 8. For example, page 3
         * asks from offset 24.
         */
        private int pageIndex;

        /**
         * True once isListFilled reports the rows overflow the visible list. Until then,
         * getChildView never starts page loads itself.
         */
        private boolean listFilled;

        /**
         * Blocks a second results request while one is running. Cleared by the results task, the
         * error paths and cancelRequests.
         */
        private boolean loadingResults;
        /**
         * Turned off for good once a page returns fewer than 8 items; afterwards loadResultsPage
         * only hides the progress bars.
         */
        private boolean canLoadMore = true;

        private Request<?> planRequest;
        private Request<?> planInfoRequest;
        private Request<?> resultsRequest;

        private String userToken;
        /**
         * While true, loadResultsPage returns at once. It drops to false when the plan download
         * queue runs empty, or in cancelRequests if a plan request exists.
         */
        private boolean canLoadPlans = true;
        /**
         * Marks that the rate-us fragment should be added. showUsFragment clears it after a
         * successful commit and keeps it set on failure.
         */
        private boolean pendingUsFragment;
        /**
         * Set when a row asks for a page while another request is running; the results task picks
         * it up when that request finishes.
         */
        private boolean pendingPageLoad;
        /**
         * Offset of the last request sent, used to avoid asking twice for the same page.
         */
        private int lastRequestedOffset = -1;

        private View listContainer;

        private UnitFormatter units;

        /**
         * Total local workout count, written by the background tasks and read by getChildView to
         * find where the loaded data ends.
         */
        private int totalWorkoutCount;

        /**
         * Queue of plan external ids, consumed from the front in batches of up to 50 by
         * downloadWorkoutPlans.
         */
        private List<Long> workoutIdsToDownload;

        /**
         * Stores one downloaded results page, reloads the grouped list, and decides whether to
         * request another page. resultCount is the page's item count before filtering.
         */
        private class LoadHistoryResultsTask extends AsyncTask<List<WorkoutItem>, Void, ArrayList<DateBucket>> {

            private final boolean isRefresh;
            private final int resultCount;

            public LoadHistoryResultsTask(boolean isRefresh, int resultCount) {
                this.isRefresh = isRefresh;
                this.resultCount = resultCount;
            }

            @Override
            protected ArrayList<DateBucket> doInBackground(List<WorkoutItem>... params) {

                TracksDbAdapter dbAdapter = new TracksDbAdapter();

                List<WorkoutItem> resultItems = params[0];

                ArrayList<DateBucket> buckets = new ArrayList<DateBucket>(0);
                ArrayList<DateBucket> finalBuckets = new ArrayList<DateBucket>(0);

                try {
                    dbAdapter.open();
                    // The page is written first so that the following getHistoryGroups call
                    // already contains it.
                    dbAdapter.updateResults(resultItems);

                    buckets = dbAdapter.getHistoryGroups(true);

                    totalWorkoutCount = (int) dbAdapter.getCountWorkoutItems();

                    // Rebuilds each bucket with only entries not marked deleted. For example, a
                    // month with 3 entries of which 2 are deleted becomes a bucket of 1, and a
                    // month whose entries are all deleted is dropped entirely.
                    for (DateBucket dateBucket : buckets) {

                        if (dateBucket.size() == 0) {
                            continue;
                        }

                        DateBucket db = null;

                        boolean hasItems = false;

                        db = new DateBucket(dateBucket.getDate().getTime());
                        Iterator<HistoryItemEntry> it = dateBucket.iterator();

                        while (it.hasNext()) {
                            HistoryItemEntry w = it.next();
                            if (!w.isDeleted()) {
                                db.add(w);
                                hasItems = true;
                            }
                        }

                        if (hasItems) {
                            finalBuckets.add(db);
                        }
                    }

                } catch (Exception e) {
                    // Any database failure is swallowed, and the buckets built so far are
                    // returned, possibly none.
                    e.printStackTrace();
                }

                return finalBuckets;
            }

            /**
             * Runs on the UI thread. It clears loadingResults before anything else, so the page
             * loads started here are not blocked by the request that just finished.
             */
            protected void onPostExecute(ArrayList<DateBucket> result) {
                loadingResults = false;
                showList();

                // An empty page stops paging and leaves the adapter showing its previous groups.
                if (resultCount == 0) {
                    canLoadMore = false;
                } else if (resultCount < 8) {
                    canLoadMore = false;

                    //Display the result of the last request

                    adapter.setGroups(result);
                    adapter.notifyDataSetChanged();
                    expandAllGroups();

                } else {
                    adapter.setGroups(result);
                    adapter.notifyDataSetChanged();
                    expandAllGroups();

                    if (isRefresh) {
                        // Posted so that isListFilled measures rows after the list has been laid
                        // out with the new groups.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listFilled = isListFilled();
                                if (!listFilled) {
                                    pageIndex++;
                                    // Keeps pulling pages of 8 while the screen is not yet full.
                                    // For example, after page 0 the next request starts at offset
                                    // 8.
                                    loadResultsPage(isRefresh, pageIndex * 8, 8);
                                }
                            }
                        });
                    } else {
                        // A row requested a page while this one was in flight. The offset is
                        // skipped if it equals the one just requested, so the same page is not
                        // fetched twice in a row.
                        if (pendingPageLoad) {
                            int loadingFromIndex = pageIndex * 8;
                            pendingPageLoad = false;

                            if (loadingFromIndex != lastRequestedOffset) {
                                loadResultsPage(isRefresh, loadingFromIndex, 8);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Called from onPause. It cancels every request still referenced and resets the flags
         * their callbacks would otherwise have reset.
         */
        private void cancelRequests() {
            if (planRequest != null) {
                planRequest.cancel();
                canLoadPlans = false;
            }

            if (planInfoRequest != null) {
                planInfoRequest.cancel();
                canLoadPlans = false;
            }

            if (resultsRequest != null) {
                resultsRequest.cancel();
                loadingResults = false;
            }

            // Hides only the small bar; the large bar and the list container are left as they are.
            smallProgressBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Group clicks are consumed in onActivityCreated, so expanding here is the only way groups
         * open, and every group stays open.
         */
        private void expandAllGroups() {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (!listView.isGroupExpanded(i)) {
                    listView.expandGroup(i);
                }
            }
        }

        /**
         * Loads and filters the stored history without touching the network, using the same
         * deleted-entry filtering as the results task. It then starts the sync chain when a
         * session exists.
         */
        private class LoadHistoryGroupsTask extends AsyncTask<Void, Void, ArrayList<DateBucket>> {

            @Override
            protected ArrayList<DateBucket> doInBackground(Void... params) {

                ArrayList<DateBucket> buckets = new ArrayList<DateBucket>(0);
                TracksDbAdapter dbAdapter = new TracksDbAdapter();

                ArrayList<DateBucket> finalBuckets = new ArrayList<DateBucket>(0);

                try {
                    dbAdapter.open();
                    buckets = dbAdapter.getHistoryGroups(true);
                    totalWorkoutCount = (int) dbAdapter.getCountWorkoutItems();

                    for (DateBucket dateBucket : buckets) {

                        if (dateBucket.size() == 0) {
                            continue;
                        }

                        DateBucket db = null;

                        boolean hasItems = false;

                        db = new DateBucket(dateBucket.getDate().getTime());
                        Iterator<HistoryItemEntry> it = dateBucket.iterator();

                        while (it.hasNext()) {
                            HistoryItemEntry w = it.next();
                            if (!w.isDeleted()) {
                                db.add(w);
                                hasItems = true;
                            }
                        }

                        if (hasItems) {
                            finalBuckets.add(db);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return finalBuckets;
            }

            @Override
            protected void onPostExecute(ArrayList<DateBucket> buckets) {
                adapter.setGroups(buckets);
                adapter.notifyDataSetChanged();

                expandAllGroups();

                // An empty or null session id means no sync: the local list is shown as final and
                // the rate-us fragment is flagged.
                userToken = MainApplication.getInstance().getSessionId();

                if (!TextUtils.isEmpty(userToken)) {
                    fetchPlanShortInfo();
                } else {
                    listContainer.setVisibility(View.VISIBLE);
                    bigProgressBar.setVisibility(View.GONE);
                    pendingUsFragment = true;
                    showUsFragment();
                }
            }
        }

        /**
         * One step of the plan download loop. It takes up to 50 ids, requests them, and on success
         * saves them and calls itself again. Once the queue is empty, it hands over to results
         * paging.
         */
        private void downloadWorkoutPlans() {
            Response.Listener<List<WorkoutPlan>> listener = new Response.Listener<List<WorkoutPlan>>() {

                @Override
                public void onResponse(List<WorkoutPlan> workoutPlans) {

                    // Saving runs off the UI thread, and its onPostExecute calls this method again
                    // for the next batch.
                    new SaveWorkoutPlansTask().execute(workoutPlans);

                }

            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    (new ErrorPresenter(activity)).handleError(error, null);
                    CrashReporter.logError("History plan download", new Exception(error.getMessage()));
                    // On error the loop stops here: the list is shown, the remaining ids stay
                    // queued, and canLoadPlans stays true.
                    showList();
                }
            };

            if (workoutIdsToDownload.size() > 0) {

                try {

                    //If the amount of ids to download is greater than 50, download them in sub-lists with 50 items max
                    int maxItems = workoutIdsToDownload.size() > 50 ? 50 : workoutIdsToDownload.size();

                    List<Long> ids = new ArrayList<Long>();

                    for (int i = 0; i < maxItems; i++) {
                        // Removing from the front shrinks the queue, so the next call continues
                        // where this batch ended.
                        ids.add(workoutIdsToDownload.remove(0));
                    }

                    // The full-screen progress bar is used only while nothing is shown yet;
                    // otherwise the small bar appears over the list.
                    setLoadingState(adapter.isEmpty());

                    planRequest = MainApplication.getInstance().getRequestManager().requestWorkoutPlans(ids, userToken, "application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(), listener, errorListener, WorkoutPlan.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    showList();
                }

            } else {
                // No workoutPlans left to download so we show the list
                canLoadPlans = false;
                // canLoadPlans was just cleared, so the loadResultsPage calls below are no longer
                // blocked by the plan gate.
                listFilled = isListFilled();
                showList();

                if (!listFilled) {
                    //Start the first request for results
                    pageIndex = 0;
                    // Not full yet: start from page 0 as a refresh, so the results task keeps
                    // loading pages until the screen fills.
                    loadResultsPage(true, pageIndex * 8, 8);
                } else {

                    try {
                        // The flag is set after the call, so this call adds the fragment only if
                        // an earlier path already flagged it. Otherwise it is added on the next
                        // onPostResume.
                        showUsFragment();
                        pendingUsFragment = true;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        pendingUsFragment = true;
                    }

                    // The list is already full, so the current page is requested without the
                    // refill-until-full behaviour.
                    loadResultsPage(false, pageIndex * 8, 8);

                }
            }
        }

        /**
         * Builds the queue of plan external ids to download. It combines the ids the database
         * reports with stored plans whose sync timestamp differs from the service's timestamp.
         */
        private class FetchPlanIdsToDownloadTask extends AsyncTask<Void, Void, List<Long>> {
            private List<WorkoutPlanShortInfoResponse> planShortInfos;

            public FetchPlanIdsToDownloadTask(List<WorkoutPlanShortInfoResponse> planShortInfos) {
                this.planShortInfos = planShortInfos;
            }

            @Override
            protected List<Long> doInBackground(Void... params) {

                TracksDbAdapter dbAdapter = new TracksDbAdapter();
                List<Long> planList = new ArrayList<Long>();

                try {
                    dbAdapter.open();
                    //First get the plan ids the database reports for download
                    planList.addAll(dbAdapter.getWorkoutPlanIdsToDownload(planShortInfos));

                    //Now the list needs to be checked to see if the wplanSyncTimestamp coming from the WS is different
                    //from the locally stored wplanSyncTimestamp for that same WorkoutPlan (using the external Id to identify it)
                    List<Long> externalIds = new ArrayList<Long>();

                    // Collects the service's plan ids so the matching local plans can be read in
                    // one call.
                    for (WorkoutPlanShortInfoResponse planShortInfo : planShortInfos) {
                        externalIds.add(planShortInfo.getWplanId());
                    }

                    List<WorkoutPlan> workOutPlans = dbAdapter.getWorkoutPlansByExternalIds(externalIds);

                    for (WorkoutPlan wpl : workOutPlans) {
                        for (WorkoutPlanShortInfoResponse planShortInfo : planShortInfos) {
                            // Pairs each stored plan with the summary that has the same external
                            // id. Plans in the service-generated categories are never added by
                            // this check.
                            if (wpl.getWplan_external_id() == planShortInfo.getWplanId()) {
                                // Skip plans of the web service generated categories
                                if (!WorkoutPlan.Category.PLANS_CAT_WEB_SERVICE_GENERATED.contains(wpl.getWplan_category())) {
                                    if (wpl.getWplan_sync_timestamp() != planShortInfo.getWplanSyncTimestamp()) {
                                        planList.add(wpl.getWplan_external_id());
                                        //break cycle!!!
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // On failure, the ids gathered so far are still returned and downloaded.
                    e.printStackTrace();
                }

                return planList;
            }

            @Override
            protected void onPostExecute(List<Long> externalIds) {
                // Replaces the queue outright, then starts the batch loop.
                workoutIdsToDownload = externalIds;
                downloadWorkoutPlans();
            }
        }

        /**
         * Persists one downloaded batch in the background. onPostExecute runs even if saving
         * failed, so the loop always continues to the next batch.
         */
        private class SaveWorkoutPlansTask extends AsyncTask<List<WorkoutPlan>, Void, Void> {

            @Override
            protected Void doInBackground(List<WorkoutPlan>... params) {

                TracksDbAdapter dbAdapter = new TracksDbAdapter();
                List<WorkoutPlan> workoutPlans = params[0];
                try {
                    dbAdapter.open();
                    dbAdapter.saveReceivedWorkoutPlans(workoutPlans);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                //Once they are saved do the cyclic download again...
                downloadWorkoutPlans();
            }
        }

        /**
         * Starts the sync chain by asking the service for plan summaries. A non-empty answer goes
         * through FetchPlanIdsToDownloadTask; an empty one goes straight to the results stage.
         */
        private void fetchPlanShortInfo() {
            Response.Listener<List<WorkoutPlanShortInfoResponse>> listener = new Response.Listener<List<WorkoutPlanShortInfoResponse>>() {

                @Override
                public void onResponse(List<WorkoutPlanShortInfoResponse> workoutPlans) {

                    if (workoutPlans.size() > 0) {
                        //Do the real plan download from the retrieved plan infos
                        new FetchPlanIdsToDownloadTask(workoutPlans).execute();
                    } else {
                        // With nothing to download, the queue is emptied so downloadWorkoutPlans
                        // takes its no-plans branch.
                        workoutIdsToDownload.clear();
                        downloadWorkoutPlans();
                    }
                }
            };

            Response.ErrorListener planInfoErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    (new ErrorPresenter(activity)).handleError(error, null);
                    // Marks the activity so that onPause skips the dashboard update. The chain
                    // stops here with canLoadPlans still true, so no results pages are requested.
                    skipDashboardUpdate = true;
                    showList();
                }
            };

            try {
                setLoadingState(adapter.isEmpty());
                planInfoRequest = MainApplication.getInstance().getRequestManager().requestWorkoutPlanShortInfos(userToken, "application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(), listener, planInfoErrorListener, new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
                skipDashboardUpdate = true;
                showList();
            }
        }

        /**
         * Decides whether the rows already overflow the list, which is what lets scrolling start
         * further page loads.
         */
        private boolean isListFilled() {
            // The last child currently laid out. It is null when the list has no rows, and then
            // the result is false.
            View view = listView.getChildAt(listView.getChildCount() - 1);

            boolean filled = false;

            if (view != null) {

                //If it is the last item visible (we can assume every row height is equal and just compare it to the space available for the list)
                //AND
                //If there are more itmes (rows of hypothetical height) than it can be shown in the available space...
                if (view.getBottom() >= listView.getHeight() && (listView.getCount() - 1) * view.getHeight() >= (listView.getHeight() + view.getHeight())) {
                    filled = true;
                }
            }

            return filled;
        }

        /**
         * Final state of every load path: the list is visible and both progress bars are hidden.
         */
        private void showList() {
            bigProgressBar.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            smallProgressBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Adds the rate-us fragment only when the adapter has rows, the fragment is attached, none
         * is already added under TAG_FRAGMENT_US, and pendingUsFragment is set.
         */
        public void showUsFragment() {
            if (adapter != null && (adapter != null && !adapter.isEmpty())) {

                FragmentActivity fa = getActivity();

                if (fa != null) {

                    final FragmentManager fm = fa.getSupportFragmentManager();

                    RateUsFragment fragmentUsFragment = (RateUsFragment) fm.findFragmentByTag("TAG_FRAGMENT_US");

                    if (fragmentUsFragment == null) {
                        if (pendingUsFragment) {
                            try {
                                FragmentTransaction ft = fm.beginTransaction();
                                // The fragment receives the number of workouts currently shown
                                // across all groups.
                                ft.add(RateUsFragment.newInstance(adapter.getTotalChildCount()), "TAG_FRAGMENT_US");
                                ft.commit();
                                pendingUsFragment = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed commit, for example after state is saved, keeps the
                                // request pending for the next onPostResume.
                                pendingUsFragment = true;
                            }
                        }
                    }
                }
            }
        }

        /**
         * true hides the list behind the large bar, for a first load; false keeps the list visible
         * with the small bar.
         */
        private void setLoadingState(boolean fullProgress) {
            // Show the big progress bar in place of the list, or the small one above it

            if (fullProgress) {
                listContainer.setVisibility(View.GONE);
                bigProgressBar.setVisibility(View.VISIBLE);
                smallProgressBar.setVisibility(View.INVISIBLE);

            } else {
                listContainer.setVisibility(View.VISIBLE);
                smallProgressBar.setVisibility(View.VISIBLE);
                bigProgressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Requests one results page starting at offset from, passing to (8 at every call here) as
         * the last argument. isRefresh travels to the results task and decides whether it keeps
         * filling the screen.
         */
        private void loadResultsPage(final boolean isRefresh, int from, int to) {

            //Don't attempt new requests if a plan request is pending (the task will fire it) or a results request is in progress...
            if (canLoadPlans || loadingResults) {
                return;
            }

            Response.Listener<List<WorkoutItem>> resultsListener = new Response.Listener<List<WorkoutItem>>() {

                @Override
                public void onResponse(List<WorkoutItem> items) {

                    new LoadHistoryResultsTask(isRefresh, items.size()).execute(items);

                }
            };

            Response.ErrorListener resultErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    (new ErrorPresenter(activity)).handleError(error, null);
                    CrashReporter.logError("History results download", new Exception(error.getMessage()));
                    showList();
                    // Cleared after the list is shown, so a later scroll can retry the same page.
                    loadingResults = false;
                }
            };

            // After the last page, calls still arrive from scrolling; they only hide the progress
            // bars.
            if (canLoadMore) {

                try {
                    setLoadingState(adapter.isEmpty());
                    // Set before the request is sent, so any row drawn in between turns into
                    // pendingPageLoad instead of a second request.
                    loadingResults = true;
                    lastRequestedOffset = from;

                    resultsRequest = MainApplication.getInstance().getRequestManager().userResults(userToken, "application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(), resultsListener, resultErrorListener, WorkoutItem.class, from, to);
                } catch (Exception e) {
                    e.printStackTrace();
                    showList();
                    loadingResults = false;
                }
            } else {
                showList();
            }
        }

        /**
         * Adapter over month buckets, where groups are months and children are workouts. Binding a
         * child row can also start the next page load.
         */
        private class HistoryAdapter extends BaseExpandableListAdapter {

            private final LayoutInflater inflater;

            private ArrayList<DateBucket> groups;

            private final DateFormat dayFormat;
            private final DateFormat timeFormat;
            private final DateFormat durationFormat;
            private final DateFormat monthYearFormat;

            /**
             * Total count at which the near-end trigger last fired, so each new total fires it
             * only once.
             */
            private int lastLoadedCount = 0;

            public HistoryAdapter(Context ctx, ArrayList<DateBucket> groups) {
                setGroups(groups);

                inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                dayFormat = new SimpleDateFormat("d");
                timeFormat = new SimpleDateFormat("HH:mm");
                // Formats a duration as a time of day. UTC keeps the device zone offset out of the
                // hours; for example 3725 seconds gives "1h 02m 05s".
                durationFormat = new SimpleDateFormat("H'h' mm'm' ss's'");
                durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                monthYearFormat = new SimpleDateFormat("MMMM yyyy");
            }

            public void setGroups(ArrayList<DateBucket> groups) {
                this.groups = groups;
            }

            // Children
            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return groups.get(groupPosition).get(childPosition);
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                // Ids are only positions; hasStableIds returns false to match.
                return childPosition;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {

                View rowView;
                HistoryRowHolder holder;

                // Recycled rows reuse the holder in the tag, saving the findViewById lookups.
                if (convertView == null) {

                    rowView = inflater.inflate(R.layout.history_row, null);
                    holder = new HistoryRowHolder();

                    holder.dayOfMonthView = rowView.findViewById(R.id.tvHistoryDayOfTheMonth);
                    holder.startTimeView = rowView.findViewById(R.id.tvHistoryStartTime);
                    holder.totalDistanceView = rowView.findViewById(R.id.tvHistoryTotalDistance);
                    holder.durationView = rowView.findViewById(R.id.tvHistoryDuration);
                    holder.avgSpeedView = rowView.findViewById(R.id.tvHistoryAvgSpeed);

                    ImageView syncState = rowView.findViewById(R.id.iv_sync_done);

                    rowView.setTag(holder);
                } else {
                    rowView = convertView;
                    holder = (HistoryRowHolder) rowView.getTag();
                }

                final HistoryItemEntry workoutItem = groups.get(groupPosition).get(childPosition);

                String dayOfMonthText = dayFormat.format(workoutItem.getCreationDate());
                String startTimeText = timeFormat.format(workoutItem.getCreationDate());
                // getDuration is treated as seconds and scaled to milliseconds for the formatter.
                String durationText = durationFormat.format(workoutItem.getDuration() * 1000L);
                String distanceText = units.formatDistance(workoutItem.getDistance()) + " " + distanceUnit;
                double avgSpeedNumber = workoutItem.getAvgSpeed();
                String avgSpeedText = units.formatPace(avgSpeedNumber, "0.00", null) + speedUnit;

                holder.dayOfMonthView.setText(dayOfMonthText);
                holder.durationView.setText(durationText);
                holder.totalDistanceView.setText(distanceText);
                holder.startTimeView.setText(startTimeText);
                holder.avgSpeedView.setText(avgSpeedText);

                // Request the next page when a row close to the end of the loaded items is shown
                int loadMoreTrigger = totalWorkoutCount - 4;
                int loadMoreTrigger2 = workoutItem.getPosition() - 4;

                // Until the screen is full, refresh paging in the results task does the loading,
                // so rows start nothing.
                if (!listFilled) {
                    return rowView;
                }

                // For example, with 30 workouts the trigger is 26: showing position 27 sets
                // pageIndex to 30 / 8 = 3 and asks from offset 24, once per new total.
                if (loadMoreTrigger > 0 && workoutItem.getPosition() >= loadMoreTrigger) {
                    if (lastLoadedCount != totalWorkoutCount) {
                        lastLoadedCount = totalWorkoutCount;
                        pageIndex = totalWorkoutCount / 8;

                        if (loadingResults) {
                            pendingPageLoad = true;
                        } else {
                            loadResultsPage(false, pageIndex * 8, 8);
                        }
                    }

                } else {
                    // For example, with pageIndex 1, showing position 9 (greater than 4, and at
                    // least 8) moves to page 2 and asks from offset 16.
                    if (loadMoreTrigger2 > 0 && workoutItem.getPosition() >= pageIndex * 8) {
                        pageIndex++;

                        if (loadingResults) {
                            pendingPageLoad = true;
                        } else {
                            loadResultsPage(false, pageIndex * 8, 8);
                        }
                    }
                }

                return rowView;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return groups.get(groupPosition).size();
            }

            // Groups
            @Override
            public Object getGroup(int groupPosition) {
                return groups.get(groupPosition);
            }

            @Override
            public int getGroupCount() {
                return groups.size();
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {
                View groupView;
                if (convertView == null) {
                    groupView = inflater.inflate(R.layout.history_group, null);

                } else {
                    groupView = convertView;
                }

                DateBucket bucket = groups.get(groupPosition);

                String text = monthYearFormat.format(bucket.getDate());

                ((TextView) groupView.findViewById(R.id.tvMonthYear)).setText(text);

                return groupView;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public boolean isChildSelectable(int arg0, int arg1) {
                return true;
            }

            /**
             * Sums the children of all groups, i.e. the number of workouts shown after deleted
             * ones are filtered out.
             */
            public int getTotalChildCount() {

                int count = 0;

                for (int i = 0; i < getGroupCount(); i++) {
                    count += getChildrenCount(i);
                }

                return count;
            }

            private final class HistoryRowHolder {
                public TextView dayOfMonthView;
                public TextView startTimeView;
                public TextView totalDistanceView;
                public TextView durationView;
                public TextView avgSpeedView;
            }
        }

        /**
         * Opens the summary screen for the tapped workout, passing its id under WORKOUT_ID.
         */
        private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                final long rowId = ((WorkoutItem) adapter.getChild(groupPosition, childPosition)).getId();

                final Intent previewIntent = new Intent(activity, HistoryWorkoutSummary.class);

                previewIntent.putExtra("WORKOUT_ID", rowId);

                startActivity(previewIntent);

                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        };

        /**
         * Runs after onCreateView, so listView and the progress views are already bound when the
         * listeners and adapter are attached here.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            activity = getActivity();

            units = new UnitFormatter(activity);

            listView.setOnChildClickListener(childClickListener);

            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Consuming group clicks keeps every month expanded, as expandAllGroups sets
                    // it.
                    return true;
                }
            });

            HeaderBasic header = activity.findViewById(R.id.header);

            header.setTitle(getString(R.string.workout_history));

            header.addImageButton(activity, R.drawable.header_add, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(activity, HistoryAddWorkout.class));
                }
            });

            header.addImageButton(activity, R.drawable.header_settings, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(activity, Settings.class);
                    startActivity(i);
                }
            });


            header.setBackButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });

            // Starts empty; LoadHistoryGroupsTask fills it on each resume.
            ArrayList<DateBucket> buckets = new ArrayList<DateBucket>();

            adapter = new HistoryAdapter(activity, buckets);

            listView.setAdapter(adapter);

            // Created here so that onResume's clear and fetchPlanShortInfo's clear always find a
            // list.
            workoutIdsToDownload = new ArrayList<Long>();
        }

        /**
         * Inflates the layout and binds the views that the rest of the fragment toggles between
         * list, large bar and small bar.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(R.layout.history_list, container, false);

            listView = view.findViewById(android.R.id.list);
            smallProgressBar = view.findViewById(R.id.progressBar);
            listContainer = view.findViewById(R.id.listContainer);
            bigProgressBar = view.findViewById(R.id.bigProgressBar);

            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


        /**
         * Opens the item screen with the list row id under WORKOUT_ID.
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);

            final Intent previewIntent = new Intent(activity, HistoryItem.class);

            previewIntent.putExtra("WORKOUT_ID", id);

            startActivity(previewIntent);
        }

        @Override
        public void onPause() {
            super.onPause();

            // Stops in-flight requests so their callbacks do not update the list after the
            // fragment leaves the foreground.
            cancelRequests();
        }

        /**
         * Each resume reloads the unit settings and restarts the whole load chain from the local
         * database.
         */
        @Override
        public void onResume() {
            super.onResume();

            units.reloadSettings();

            if (adapter == null) {
                // Without an adapter, nothing is loaded or shown on this resume.
                return;
            }

            speedUnit = units.getPaceOrSpeedSuffix();
            distanceUnit = units.getDistanceUnit();

            // The list stays hidden behind the large bar until a load path calls showList or
            // setLoadingState.
            listContainer.setVisibility(View.GONE);
            bigProgressBar.setVisibility(View.VISIBLE);
            // Emptied so that ids from an earlier, interrupted chain are not downloaded again.
            workoutIdsToDownload.clear();

            new LoadHistoryGroupsTask().execute();
        }

    }
}
