/*
 * Loads the user's purchases page by page through the app's request manager and turns each one
 * into a list row. Loading starts in the constructor and continues from getView when a row within
 * CHECK_FOR_DOWNLOAD_LIMIT of the end is drawn. mInFlightRequest ensures only one request runs at
 * a time; errors, refresh and setQuery clear it, and so does a non-empty page. Each reply hides
 * the progress views that PurchasesList hands in later, and errors go to the ErrorListener. An
 * empty page leaves mInFlightRequest set, which stops further paging until refresh or setQuery.
 */
package com.aldano.everywhererun.remotetrainer.purchases;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Performs requests to the "purchases" API and provides a list of Purchase
 * instances for the ListViews.
 */

public class PurchasesListResultAdapter extends BaseAdapter
                                     implements Response.Listener<List<Purchase>>,
                                                Response.ErrorListener {
    private static final String LOG_TAG =
            PurchasesListResultAdapter.class.getCanonicalName();

    /**
     * The request offset is page * PER_PAGE, so the third page (page 2) starts at offset 60 and
     * asks for 30 rows.
     */
    public static final int PER_PAGE = 30;

    /**
     * Retrieval is triggered N rows before we expect to run out.
     */
    private static final int CHECK_FOR_DOWNLOAD_LIMIT = 10;

    /**
     * Interface for callers to receive network error information.
     */
    interface ErrorListener {
        void onError(VolleyError error);
    }

    /**
     * Zero-based index of the next page to request, reset to 0 by refresh and setQuery.
     */
    private int page = 0;
    private String mQuery;
    /**
     * The user's total distance, rounded and sent with each request. It stays null if the database
     * read fails.
     */
    private String optionalParam;
    private Request<?> mInFlightRequest;
    private View mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final Context mContext;
    private final List<Purchase> purchaseList = new ArrayList<Purchase>();
    private ErrorListener listener;

    /**
     * Constructs an adapter linked to the passed context.
     */
    public PurchasesListResultAdapter(final Context context, ErrorListener listener)
    {
        mContext = context;
        this.listener = listener;
        // A failed database read is only logged, so the adapter still loads purchases without the
        // distance value.
        try {
            TracksDbAdapter d = new TracksDbAdapter();
            d.open();
            optionalParam = String.valueOf(Math.round(d.getUserTotalRealDistance()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The first page is requested as soon as the adapter exists.
        loadNextPage();
    }

    private void hideProgress(final View p) {
        if (p != null) {
            p.setVisibility(View.GONE);
        }
    }

    private void loadNextPage() {
        // Only one request runs at a time, so scrolling during a load adds nothing.
        if (mInFlightRequest != null) {
            return; // already loading
        }

        final MainApplication app = MainApplication.getInstance();
        final String sessId = app.getSessionId();
        // Requests PER_PAGE rows at offset page * PER_PAGE; this adapter receives both the parsed
        // list and any error.
        mInFlightRequest = app.getRequestManager().workoutPlanRequests(mQuery,
                page * PER_PAGE, PER_PAGE, optionalParam, sessId, "application/vnd.ews.v1.5+json",
                        AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(), true, this, this, Purchase.class);
        // The page advances when the request is issued, not when it succeeds.
        ++page;
    }

    private void notifySwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getCount()
    {
        return purchaseList.size();
    }

    public Request<?> getCurrentRequest() {
        return mInFlightRequest;
    }

    @Override
    public Purchase getItem(int position)
    {
        return purchaseList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        Purchase item = getItem(position);
        return item.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View viewOb;
        if(convertView != null)
        {
            viewOb = convertView;
        }
        else
        {
            viewOb = LayoutInflater.from(mContext).inflate(R.layout.rt_purchase_list_row, parent, false);
        }
        
        // Example: with 30 rows, remaining is 20, so drawing rows 20 to 29 asks for the next page.
        // With 10 or fewer rows, remaining is not positive and scrolling never triggers a load.
        int remaining = getCount() - CHECK_FOR_DOWNLOAD_LIMIT;
        if (remaining > 0 && (position >= remaining)) {
            loadNextPage();
        }
        
        ViewHolder holder = ViewHolder.getHolder(viewOb);
        Purchase purchase = getItem(position);

        holder.trainerName.setText(purchase.getReqTrainerUsername());
        holder.requestTarget.setText(AbstactWizardData.TargetLevel.getStringResourceIdFromTargetLevel(purchase.getReqTargetLevel()));

        if (purchase.isRenewable()) {
            holder.status.setText(R.string.rt_list_purchase_row_purchase_status_renewable);
            holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.orange));

            // Renewal text example: duration 1 selects the singular "weeks" form, and the amount
            // is printed in the purchase's own currency with the device's locale format.
            int duration = purchase.getRenewalDuration();
            NumberFormat m_format = NumberFormat.getCurrencyInstance();
            m_format.setCurrency(Currency.getInstance(purchase.getCurrency().name()));
            java.math.BigDecimal amount = purchase.getOrderAmountIva();
            amount.setScale(2);
            String amountVal = m_format.format(amount);
            Resources res = mContext.getResources();
            String pluralDuration =  res.getQuantityString(R.plurals.weeks, duration);
            // The format arguments are the week count, the plural word, and the formatted amount.
            String s = res.getString(R.string.rt_list_purchase_row_renewal_value, duration, pluralDuration, amountVal);

            holder.renewalInfo.setText(s);
        } else {
            holder.status.setText(R.string.rt_list_purchase_row_purchase_status_expired);
            holder.renewalInfo.setText("-");
            holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
        }

        // In the business-pro flavor with prices hidden, this overrides the renewal text from
        // either branch above.
        if (AppFlavor.isBusinessPro() && !purchase
                .isCanShowPrices()) {
            String s = "-";
            holder.renewalInfo.setText(s);
        }

        return viewOb;
    }

    @Override
    public boolean isEnabled(final int position) {
        Purchase purchase = getItem(position);
        return purchase.isRenewable();
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        hideProgress(mProgressBar);
        notifySwipeRefreshLayout(mSwipeRefreshLayout);
        // The guard is cleared so a later scroll or refresh can request again.
        mInFlightRequest = null;
        listener.onError(error);
    }

    @Override
    public void onResponse(final List<Purchase> purchases) {
        hideProgress(mProgressBar);
        notifySwipeRefreshLayout(mSwipeRefreshLayout);
        // An empty page means nothing more to fetch. The guard stays set to stop paging, and the
        // toast appears only if nothing was ever loaded.
        if (purchases != null && purchases.size() == 0) {
            if(this.purchaseList.size() == 0) {
                ToastHelper.showToast(mContext, R.string.rt_list_no_purchase_found_msg);
            }
            //All the results have been downloaded, there are no more pages to download
        } else {
            mInFlightRequest = null;
            this.purchaseList.addAll(purchases);
            notifyDataSetChanged();
        }
    }

    /**
     * Cancels any pending load, empties the list and starts again from page 0.
     */
    public void refresh() {
        page = 0;
        if (mInFlightRequest != null) {
            mInFlightRequest.cancel();
        }
        mInFlightRequest = null;
        purchaseList.clear();
        loadNextPage();
    }

    void setAndManageProgressBar(final View progressBar) {
        mProgressBar = progressBar;
        // Loading begins before the fragment's view exists, so the bar is hidden at once if rows
        // already arrived.
        if (getCount() != 0) {
            hideProgress(mProgressBar);
        }
    }

    public void setQuery(final String query) {
        // A null or empty query is ignored and keeps the current results.
        if (query == null || query.length() == 0) {
            return;
        }

        // A new query restarts from page 0 and clears the rows now on screen before the reload.
        page = 0;
        mQuery = query;
        if (mInFlightRequest != null) {
            mInFlightRequest.cancel();
        }
        mInFlightRequest = null;
        purchaseList.clear();
        notifyDataSetChanged();
        loadNextPage();
    }

    void setSwipeRefreshLayout(final SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Caches a row's text views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static final class ViewHolder {
        public final TextView trainerName;
        public final TextView requestTarget;
        public final TextView renewalInfo;
        public final TextView status;

        private ViewHolder(final View view) {
            trainerName = view.findViewById(R.id.purchaseTrainerName);
            requestTarget = view.findViewById(R.id.purchaseRequestTarget);
            renewalInfo = view.findViewById(R.id.purchaseRenewalInfo);
            status = view.findViewById(R.id.purchaseStatus);
            view.setTag(this);
        }

        public static ViewHolder getHolder(final View view) {
            // A row inflated here has no holder yet; the constructor creates one and stores it in
            // the tag.
            if (view.getTag() instanceof ViewHolder) {
                return (ViewHolder)view.getTag();
            } else {
                return new ViewHolder(view);
            }
        }
    }
}
