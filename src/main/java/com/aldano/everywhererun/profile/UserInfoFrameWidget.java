/*
 * Compound view showing the current user's name and email over a faded background image, with one
 * button that acts as login or logout. The constructor inflates the layout, reads two boolean
 * style attributes and binds the child views. The owner then drives the view through updateState,
 * which records the login state that the button handler later branches on. Logout and taps on the
 * highlighted info container go to listeners the owner registers, while login is started through
 * LoginUtils.launchLogin.
 */
package com.aldano.everywhererun.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.everywhererun.AttrIds;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.User;
import com.aldano.everywhererun.profile.login.LoginUtils;

public class UserInfoFrameWidget extends RelativeLayout {

    private RelativeLayout mainLayout;
    private RelativeLayout containerLayout;
    private ImageView backgroundImage;
    private TextView fullNameView;
    private TextView emailView;
    private Button loginButton;

    private Context context;
    private UserSessionHelper.LoginState loginState;
    private boolean showEmailOnLogin = true;
    private boolean highlightContainer = false;
    private int containerBackgroundRes = com.aldano.everywhererun.R.drawable.user_info_selector;
    private LogoutListener logoutListener;
    private ProfileClickListener profileClickListener;

    public UserInfoFrameWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.user_info_frame, this);
        this.context = context;

        // Index 1 of the attribute group feeds showEmailOnLogin (default true) and index 0 feeds
        // highlightContainer (default false). If a read fails, the field defaults stay, and the
        // array is recycled in every case.
        TypedArray params = context.getTheme().obtainStyledAttributes(attributeSet,
                AttrIds.attrsGroupA, 0, 0);

        try {
            showEmailOnLogin = params.getBoolean(1, true);
            highlightContainer = params.getBoolean(0, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            params.recycle();
        }

        initViews();
    }

    private void initViews() {
        backgroundImage = findViewById(R.id.backgroundImageView);
        // Both branches fade the image to about 40 percent: 102 of 255 on the background drawable
        // before Honeycomb, and view alpha 0.4 otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            backgroundImage.getBackground().setAlpha(102);
        } else {
            backgroundImage.setAlpha(0.4f);
        }
        fullNameView = findViewById(R.id.tvUserfullname);
        containerLayout = findViewById(R.id.relLayoutUserInfoContainer);
        emailView = findViewById(R.id.tvUserMail);
        loginButton = findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(loginClickListener);
        mainLayout = findViewById(R.id.frameLayoutMain);
        // Starting as UNKNOWN makes the button act as a login button until updateState is first
        // called.
        loginState = UserSessionHelper.LoginState.UNKNOWN;
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour goes to the inner main layout, not to this view itself.
        mainLayout.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The image view is null until initViews runs, so a call made before then fails here; the
        // error is printed and ignored, and the widget's own background is already set.
        try {
            backgroundImage.setBackgroundResource(resid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearContainerStyle() {
        containerLayout.setBackgroundResource(0);
        containerLayout.setOnClickListener(null);
    }

    private void applyContainerStyle() {
        containerLayout.setBackgroundResource(containerBackgroundRes);
        containerLayout.setOnClickListener(containerClickListener);
    }

    /**
     * user is read only in the LOGGED branch and must be non-null there. A state other than
     * LOGGED, UNKNOWN or LOGGED_OUT leaves visibility and container style as they were and only
     * blanks the name and button texts.
     */
    public void updateState(UserSessionHelper.LoginState loginState, User user) {
        this.loginState = loginState;
        String fullNameValue = "";
        String loginButtonValue = "";
        if (loginState == UserSessionHelper.LoginState.LOGGED) {
            loginButtonValue = context.getString(R.string.logout);
            fullNameValue = user.getUser_fullname();
            fullNameView.setVisibility(View.VISIBLE);
            // With showEmailOnLogin false, the email takes the button's place. With it true, the
            // email and button keep whatever visibility earlier calls gave them.
            if (!showEmailOnLogin) {
                loginButton.setVisibility(View.GONE);
                emailView.setVisibility(View.VISIBLE);
                emailView.setText(user.getUser_email());
            }
            if (highlightContainer) {
                applyContainerStyle();
            } else {
                clearContainerStyle();
            }
        } else if (loginState == UserSessionHelper.LoginState.UNKNOWN || loginState == UserSessionHelper.LoginState.LOGGED_OUT) {
            loginButtonValue = context.getString(R.string.login);
            fullNameView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            clearContainerStyle();
        }

        fullNameView.setText(fullNameValue);
        loginButton.setText(loginButtonValue);
    }


    /**
     * Branches on the state stored by the last updateState call. When logged in, logout goes to
     * the registered listener, and nothing happens if none is set; in any other state onLoginClick
     * runs.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loginState == UserSessionHelper.LoginState.LOGGED) {
                if (logoutListener != null) {
                    logoutListener.onLogout();
                }
            } else {
                onLoginClick();
            }
        }
    };

    /**
     * Only applyContainerStyle attaches this handler, so taps reach the profile listener just
     * while logged in with highlightContainer set.
     */
    private OnClickListener containerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (profileClickListener != null) {
                profileClickListener.onProfileClick();
            }
        }
    };


    /**
     * Being protected, this can be overridden by a subclass to change what the login button does;
     * the default passes null as the second argument.
     */
    protected void onLoginClick() {
        LoginUtils.launchLogin(context, null);
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void setProfileClickListener(ProfileClickListener profileClickListener) {
        this.profileClickListener = profileClickListener;
    }

    public interface LogoutListener {
        void onLogout();
    }

    public interface ProfileClickListener {
        void onProfileClick();
    }
}
