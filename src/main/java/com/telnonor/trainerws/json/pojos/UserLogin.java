/*
 * Carries the login answer: session id, name, email, two flags and the list of roles. Jackson
 * fills it through the setters and ignores any key without one. The fields are private, so the
 * JSON keys come from the accessor names: getIsUserTester and setIsUserTester bind a key named
 * isUserTester, and getUserIsFidal binds userIsFidal. Renaming an accessor therefore changes the
 * key that is read or written.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The logged-in user answered by the login endpoints: the session id the later requests send as
 * cookie, and the roles (authList) the login gates check.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLogin {

    private String email;
    private String sessionId;
    private String username;
    private boolean userIsFidal;
    private boolean isUserTester;
    private List<String> authList;

    public String getEmail() {

        return email;
    }

    public String getSessionId() {

        return sessionId;
    }

    public String getUsername() {

        return username;
    }

    public boolean getUserIsFidal() {

        return userIsFidal;
    }

    public boolean getIsUserTester() {

        return isUserTester;
    }

    public List<String> getAuthList() {

        return authList;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public void setSessionId(String sessionId) {

        this.sessionId = sessionId;
    }

    public void setUsername(String username) {

        this.username = username;
    }

    public void setUserIsFidal(boolean userIsFidal) {

        this.userIsFidal = userIsFidal;
    }

    public void setIsUserTester(boolean isUserTester) {

        this.isUserTester = isUserTester;
    }

    public void setAuthList(List<String> authList) {

        this.authList = authList;
    }
}
