/*
 * Collects a promotional code for the chosen plan. The event's contact info is shown as HTML with
 * tappable links, or hidden when empty. On OK a copy of the UserChoice with the trimmed code goes
 * to the hosting context through UserChoiceCallback; an empty field only shows a toast.
 */
package com.aldano.everywhererun.events;

import android.content.Context;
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

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.header.HeaderBasic;

public class PromoCodeFragment extends Fragment {

    public static PromoCodeFragment newInstance(UserChoice userChoice) {
        PromoCodeFragment fragment = new PromoCodeFragment();

        Bundle args = new Bundle();
        // The key literal must match the one read back in onCreateView.
        args.putString("KEY_USER_CHOICE", UserChoice.toJson(userChoice));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.events_request_code, container, false);

        UserChoice userChoice = UserChoice.fromJson(getArguments().getString("KEY_USER_CHOICE"));

        final EditText codeEditView = view.findViewById(R.id.editPromotionalCode);

        bindContactInfo(userChoice.getEvent()
                                  .getContactInfo(), view);

        HeaderBasic header = getActivity().findViewById(R.id.header);
        // The activity header is blanked while this screen is shown.
        header.setTitle("");

        Button btnOK = view.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is read at click time and passed on to be cast to the callback.
                submitPromoCode(codeEditView, PromoCodeFragment.this.getContext(), userChoice);
            }
        });

        return view;
    }

    private void bindContactInfo(String contactInfo, View view) {
        TextView contactInfoView = view.findViewById(R.id.tvContactInfo);

        // INVISIBLE, unlike GONE, keeps the view's space in the layout.
        if (TextUtils.isEmpty(contactInfo)) {
            contactInfoView.setVisibility(View.INVISIBLE);
        } else {
            contactInfoView.setVisibility(View.VISIBLE);
            contactInfoView.setText(AppUtils.fromHtml(contactInfo));
            // Without LinkMovementMethod the links produced by fromHtml would not respond to taps.
            contactInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void submitPromoCode(EditText codeEditView, Context context, UserChoice userChoice) {
        String insertedCode = codeEditView.getText()
                                          .toString();

        // The check runs before trimming, so input made only of spaces passes and is sent as an
        // empty code.
        if (TextUtils.isEmpty(insertedCode)) {
            ToastHelper.showToast(context, R.string.event_no_code_inserted);
            return;
        }

        // UserChoice has no setters, so a new instance carries the event, plan and pace over with
        // the code added; the host context must implement UserChoiceCallback.
        UserChoice withPromo = new UserChoice(userChoice.getEvent(),
                                              userChoice.getPlan(),
                                              userChoice.getPace(),
                                              insertedCode.trim());
        ((UserChoiceCallback) context).onUserChoice(withPromo);
    }
}
