/*
 * Collects the promotional code for a plan the user has already picked and hands the completed
 * choice back to the hosting activity. forPlan stores the choice as JSON in the fragment arguments
 * and onCreateView reads it back. The OK button copies that choice, adds the trimmed code, and
 * passes the new UserChoice to the activity's ChoiceListener. A second button opens a web page
 * whose URL buildUrl assembles from the site address, a flavor-specific path and a query built by
 * buildQuery.
 */
package com.aldano.everywhererun.events.standardplan;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.header.HeaderBasic;

import app.api.client.RequestFactory;

/**
 * Asks the user for the promotional code that unlocks the chosen plan.
 */
public class PromoCodeFragment extends Fragment {

    static Fragment forPlan(UserChoice plan) {
        Fragment fragment = new PromoCodeFragment();
        Bundle arguments = new Bundle();
        // The choice travels as a JSON string under "KEY_USER_CHOICE" so it survives fragment
        // recreation; onCreateView reads the same key back.
        arguments.putString("KEY_USER_CHOICE", UserChoice.toJson(plan));
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Builds the URL of the web page for the current app flavor, passing the user's e-mail and, for
     * business builds, the client code.
     */
    private String buildUrl() {

        String email = MainApplication.getInstance().getCurrentUser().getUser_email();
        String baseUrl = RequestFactory.SITE_URL;

        String url;

        // Any flavor other than the two handled cases throws, and the click handler in
        // onCreateView catches that and shows the generic error toast instead of opening a page.
        switch (AppFlavor.getCurrentFlavor()) {

            case U4FIT: {
                String path = getString(R.string.standard_plans_default_flavor_webapp_url_path);
                String query = buildQuery(email, null);
                url = joinUrl(baseUrl, path, query);
                break;
            }

            case BUSINESS:{
                String clientCode = BusinessUtils.getClientCode();
                // The client code appears twice: as given in the path, and encoded in the query.
                String path = "/business/standard-plan/code/" + clientCode;
                String query = buildQuery(email, clientCode);
                url = joinUrl(baseUrl, path, query);
                break;
            }

            default:
                throw new UnsupportedOperationException("Cannot build an URL for the current app flavor");
        }

        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.standard_plan_request_code, container, false);
        UserChoice choice = UserChoice.fromJson(getArguments().getString("KEY_USER_CHOICE"));
        EditText promoCode  = root.findViewById(R.id.editPromotionalCode);

        showContactInfo(choice.getContactInfo(), root);

        HeaderBasic header = getActivity().findViewById(R.id.header);
        header.setTitle(getString(R.string.standard_plan_summary_header_title));

        Button btnOK = root.findViewById(R.id.btnOK);
       btnOK.setOnClickListener(v ->submitCode(promoCode, choice, getContext()));

       root.findViewById(R.id.btnOpenUrl).setOnClickListener(v -> {
           Context context = getContext();
           try {
               // Building, parsing and opening share one try, so a failure in any of them ends in
               // a toast rather than a crash.
               Uri uri = Uri.parse(buildUrl());
               AppUtils.openUri(uri, context);
           } catch (Exception e) {
               e.printStackTrace();
               ToastHelper.showToast(context, R.string.error);
           }
       });

        return root;
    }

    private void showContactInfo(String contactInfo, View root) {
        TextView tvContactInfo = root.findViewById(R.id.tvContactInfo);

        // INVISIBLE rather than GONE keeps the view's space in the layout when the contact info is
        // null or empty.
        if (TextUtils.isEmpty(contactInfo)) {
            tvContactInfo.setVisibility(View.INVISIBLE);
        } else {
            tvContactInfo.setVisibility(View.VISIBLE);

            tvContactInfo.setText(AppUtils.fromHtml(contactInfo));
            // Without this movement method, links in the HTML text would not respond to taps.
            tvContactInfo.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void submitCode(EditText promoCodeEdit, UserChoice choice, Context context) {
        String promoCode = promoCodeEdit.getText().toString();
        // An empty field only shows a toast; nothing is sent and this screen stays open.
        if (TextUtils.isEmpty(promoCode)) {

            ToastHelper.showToast(context, R.string.standard_plan_no_code_inserted);
        } else {
            promoCode = promoCode.trim();
            // Every field of the incoming choice is copied unchanged and only the code is added;
            // the context must implement ChoiceListener or the cast below throws
            // ClassCastException.
            UserChoice withAddedCode = new UserChoice(choice.getEventId(), choice.getContactInfo(),
                    choice.getWorkoutPlan(),
                    choice.getChosenPace(),
                    promoCode);

            ((ChoiceListener) context).onChoice(withAddedCode);
        }
    }


    private String joinUrl(String baseUrl, String path, String query) {
        // Plain concatenation with no separator, so the path must bring its own leading slash and
        // the query its leading "?".
        return new StringBuilder(baseUrl).append(path).append(query).toString();
    }

    private String buildQuery(String email, String code) {

        // With neither value present the URL gets no query at all.
        if (email == null && code == null) {
            return "";
        }

        StringBuilder query = new StringBuilder("?");

        // Example: email " x y " and code "K9" give "?custom=x%20y&code=K9"; the email is trimmed
        // before encoding, the code is not.
        if (!TextUtils.isEmpty(email)) {
            query.append("custom=").append(Uri.encode(email.trim()));
        }

        if (!TextUtils.isEmpty(code)) {
            // A length above 1 means a parameter already follows the "?", so an ampersand must
            // separate the next one.
            if (query.length() > 1) {
                query.append("&");
            }
            query.append("code=").append(Uri.encode(code));
        }

        return query.toString();
    }
}
