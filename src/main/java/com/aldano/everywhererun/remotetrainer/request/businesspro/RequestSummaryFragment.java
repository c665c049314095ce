package com.aldano.everywhererun.remotetrainer.request.businesspro;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnonor.trainerws.json.pojos.OrderDetail;
import com.telnonor.trainerws.json.pojos.TrainerOffer;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.header.HeaderBasic;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

/**
 * Business-pro order summary: a loading state while the request runs, the order's figures once
 * it comes back, and an error state with a retry button. The host activity drives it.
 */
public class RequestSummaryFragment extends Fragment {

    public interface Listener {
        void retryRequest();

        void finishIfAllowed();

        void openChat();

        void returnToMain();
    }

    /**
     * Tag under which the host activity adds and finds this fragment.
     */
    public static final String FRAGMENT_TAG = RequestSummaryFragment.class.getSimpleName();

    private static final String KEY_LOADING = "KEY_LOADING";
    private static final String KEY_ERROR = "KEY_ERROR";

    private Listener listener;
    // The request is sent as soon as the activity starts, so the screen starts loading.
    private boolean loading = true;
    /**
     * False until onError, or restored from the saved state.
     */
    private boolean error;
    private OrderDetail orderDetail;

    private View progressLayout;
    private View errorLayout;
    private View orderLayout;
    private TextView orderIdView;
    private TextView orderAmountView;
    private TextView orderStatusView;
    private TextView commercialMessageView;

    public static RequestSummaryFragment newInstance() {
        return new RequestSummaryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement Listener, otherwise this cast throws.
        listener = (Listener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Defaults to true like the field, so a missing key keeps the screen loading.
            loading = savedInstanceState.getBoolean(KEY_LOADING, true);
            error = savedInstanceState.getBoolean(KEY_ERROR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rt_business_pro_request_summary, container, false);

        HeaderBasic header = view.findViewById(R.id.header);
        header.setTitle(getString(R.string.rt_order_summary));
        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity decides whether leaving is allowed at this point.
                listener.finishIfAllowed();
            }
        });

        view.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is reset before retryRequest, so a result or error delivered during that
                // call is not overwritten.
                showLoading();
                clearErrorState();
                listener.retryRequest();
            }
        });
        view.findViewById(R.id.btnChatWithMe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openChat();
            }
        });
        view.findViewById(R.id.btnBackToMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.returnToMain();
            }
        });

        progressLayout = view.findViewById(R.id.progressLayout);
        errorLayout = view.findViewById(R.id.errorLayout);
        orderLayout = view.findViewById(R.id.orderLayout);
        orderIdView = view.findViewById(R.id.tvOrderId);
        orderAmountView = view.findViewById(R.id.tvOrderAmount);
        orderStatusView = view.findViewById(R.id.tvOrderStatus);
        commercialMessageView = view.findViewById(R.id.tvCommercialMessage);

        updateView();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The order detail is not saved: the activity hands it back through restoreOrderDetail.
        outState.putBoolean(KEY_LOADING, loading);
        outState.putBoolean(KEY_ERROR, error);
    }

    public void showLoading() {
        loading = true;
        updateView();
    }

    public void clearErrorState() {
        error = false;
        updateView();
    }

    /**
     * Shows a detail the request already returned, e.g. after the activity was recreated.
     */
    public void restoreOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        loading = false;
        // The error flag is left as it is, so a restore after an error keeps the order hidden.
        updateView();
    }

    public void showOrderDetail(OrderDetail orderDetail) {
        // The error is cleared first, so a fresh detail is shown even after a failed attempt.
        error = false;
        restoreOrderDetail(orderDetail);
    }

    public void onError() {
        // The detail is cleared so a retry cannot show an outdated order.
        orderDetail = null;
        loading = false;
        error = true;
        updateView();
    }

    // The activity may call in before the view exists; the state is then drawn in onCreateView.
    private void updateView() {
        // All views are found together in onCreateView, so this one check covers them.
        if (progressLayout == null) {
            return;
        }

        progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(error ? View.VISIBLE : View.GONE);

        // The order is shown only with a detail, no loading and no error.
        if ((orderDetail == null) || loading || error) {
            orderLayout.setVisibility(View.GONE);
            return;
        }

        orderIdView.setText(getString(R.string.businesspro_order_number, orderDetail.getOrderId()));
        orderAmountView.setText(getString(R.string.businesspro_order_amount, formatAmount(orderDetail)));
        orderStatusView.setText(getString(R.string.businesspro_order_status, orderDetail.getOrderStatus()));

        String commercialMessage = orderDetail.getCommercialMsg();
        // The commercial message carries HTML markup; null or empty shows nothing.
        commercialMessageView.setText(TextUtils.isEmpty(commercialMessage) ? "" : Html.fromHtml(commercialMessage));

        orderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The amount in the first offer's currency; without an offer or a currency, a bare number.
     */
    private static String formatAmount(OrderDetail orderDetail) {
        List<TrainerOffer> offers = orderDetail.getProductDetailsList();
        // Only the first offer's currency counts; the others are ignored.
        if ((offers != null) && !offers.isEmpty() && (offers.get(0).getCurrency() != null)) {
            NumberFormat formatter = NumberFormat.getCurrencyInstance();
            formatter.setCurrency(Currency.getInstance(offers.get(0).getCurrency().name()));
            return formatter.format(orderDetail.getOrderAmountIva());
        }

        // Formatted with the default locale: 12.5 gives "12.50" in English and "12,50" in Italian.
        return String.format("%.2f", orderDetail.getOrderAmountIva());
    }
}
