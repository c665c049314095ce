package app.api.client;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.telnonor.trainerws.json.pojos.BusinessAffiliationResetResponse;
import com.telnonor.trainerws.json.pojos.BusinessUnlockResponse;
import com.telnonor.trainerws.json.pojos.DashBoardResponse;
import com.telnonor.trainerws.json.pojos.EventWorkoutPlanRequest;
import com.telnonor.trainerws.json.pojos.LocalizedEvent;
import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.telnonor.trainerws.json.pojos.LocalizedStandardWorkoutPlan;
import com.telnonor.trainerws.json.pojos.OrderDetail;
import com.telnonor.trainerws.json.pojos.RunCard;
import com.telnonor.trainerws.json.pojos.SimpleUserInfo;
import com.telnonor.trainerws.json.pojos.SingleWorkoutPlanGenerationResponse;
import com.telnonor.trainerws.json.pojos.TrainerList;
import com.telnonor.trainerws.json.pojos.User;
import com.telnonor.trainerws.json.pojos.UserLogin;
import com.telnonor.trainerws.json.pojos.VersionsResponse;
import com.telnonor.trainerws.json.pojos.WorkoutPlanShortInfoResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.resources.ResourceIds;
import app.trainer.requests.BusinessAffiliationResetRequest;
import app.trainer.requests.BusinessUnlockRequest;
import app.trainer.requests.DashBoardRequest;
import app.trainer.requests.FacebookLoginRequest;
import app.trainer.requests.LocalizedEventWorkoutPlansRequest;
import app.trainer.requests.LocalizedEventsRequest;
import app.trainer.requests.LocalizedWorkoutPlanRequest;
import app.trainer.requests.LoginRequest;
import app.trainer.requests.LogoutRequest;
import app.trainer.requests.PagedUsersRequest;
import app.trainer.requests.PendingChatCountRequest;
import app.trainer.requests.RegistrationRequest;
import app.trainer.requests.RunCardInfoRequest;
import app.trainer.requests.RunCardRequest;
import app.trainer.requests.SessionRequest;
import app.trainer.requests.StoreTokenRequest;
import app.trainer.requests.TrainerListRequest;
import app.trainer.requests.TypedListRequest;
import app.trainer.requests.UserProfileItemsRequest;
import app.trainer.requests.VersionsRequest;
import app.trainer.requests.WorkoutPlanGenerationRequest;
import app.trainer.requests.WorkoutPlanListRequest;
import app.trainer.requests.WorkoutPlanListRequest2;
import app.trainer.requests.WorkoutPlanRequest;
import app.trainer.requests.WorkoutPointsRequest;

import java.io.IOException;
import java.util.List;

/**
 * Facilitates building API requests with common parameters, such as the session id, the Accept
 * header and the client flavor.
 *
 */
public class RequestFactory {

    /**
     * Used only for the debug log in orderDetail.
     */
    private static final String TAG = "a";

    /**
     * Set of parameters for the retry policy exposed by {@link #getRetryPolicy()}.
     */
    private static final DefaultRetryPolicy RETRY_POLICY =
            new DefaultRetryPolicy(30000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * The setting "trainerws.base.url" (a system property) replaces BASE_URL; the protocol
     * follows its scheme.
     */
    public static final Protocol DEFAULT_PROTOCOL =
            System.getProperty("trainerws.base.url", "https:").startsWith("http:") ? Protocol.HTTP : Protocol.HTTPS;
    /**
     * Changing this constant switches every request built from BASE_URL and SITE_URL at class
     * load; both values are fixed once and do not follow later edits to the enum.
     */
    private static final ServerEndpoint DEFAULT_ENDPOINT =
    	ServerEndpoint.AMAZON_PROD_SECURE;

    /**
     * Base URL for API requests, ending with a slash; the system property "trainerws.base.url"
     * replaces the endpoint's.
     */
    public static final String BASE_URL = System.getProperty("trainerws.base.url",
            DEFAULT_PROTOCOL.getPrefix() + DEFAULT_ENDPOINT.getHost());

    /**
     * SITE_URL comes from the endpoint alone and carries its own scheme, so DEFAULT_PROTOCOL is
     * not applied to it; for the production endpoint it starts with https regardless of the
     * protocol choice. The system property "trainerws.site.url" replaces it.
     */
    public static final String SITE_URL = System.getProperty("trainerws.site.url", DEFAULT_ENDPOINT.getSiteUrl());

    /**
     * Jackson JSON object mapper instance to serialize the request objects.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Every factory method adds its request to this queue before returning it, so the caller
     * receives an already enqueued request and must not add it again.
     */
    private final RequestQueue queue;

    /**
     * The queue is stored as given; a null queue makes every later factory call fail when it tries
     * to enqueue.
     */
    public RequestFactory(RequestQueue queue) {
        this.queue = queue;
    }

    public Request<?> login(final String email,
                                   final String password,
                                   final String accept,
                                   final String clientFlavor,
                                   final String businessCode,
                                   final Listener<UserLogin> l,
                                   final ErrorListener e,
                                   final String registrationToken) {
        // Each factory method checks its own set of required arguments; other arguments may be
        // null and go to the request unchanged. Here businessCode and registrationToken may be null.
        if (null != email && null != password && null != accept && null!= clientFlavor) {
            // Only the email and password are trimmed, so leading or trailing spaces from user
            // input do not reach the server; the other values are passed as given.
            final String userName = email.trim();
            final String userPassword = password.trim();
            final LoginRequest request = new LoginRequest(userName,
                    userPassword,
                    accept,
                    clientFlavor,
                    businessCode,
                    l,
                    e,
                    registrationToken);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> requestStandardWorkoutPlans(
            final String locale,
            final String sessionId,
            final String accept,
            final String clientFlavor,
            final String businessClientCode,
            final Listener<LocalizedStandardWorkoutPlan> l,
            final ErrorListener e) {
        // The session id and business client code are not checked here and may reach the request
        // as null.
        if (null != accept && null != locale && null != clientFlavor) {
            final LocalizedWorkoutPlanRequest request = new LocalizedWorkoutPlanRequest(locale,
                    sessionId,
                    accept,
                    clientFlavor,
                    businessClientCode,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> requestEventWorkoutPlan(final EventWorkoutPlanRequest workoutPlan,
                                       final String locale,
                                       final String sessionId,
                                       final String accept,
                                       final String clientFlavor,
                                       final String businessClientCode,
                                       final Listener<SingleWorkoutPlanGenerationResponse> l,
                                       final ErrorListener e) {
        // The session id and business client code may be null.
        if (null != workoutPlan && null != locale && null != accept && null != clientFlavor) {
            final String detailAsString;
            try {
                // Serialization happens before the request is built, so a plan that Jackson cannot
                // write fails here and nothing is enqueued.
                detailAsString = MAPPER.writeValueAsString(workoutPlan);
            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
                // Unlike the other serializing methods, this failure is unchecked, so callers are
                // not forced to handle it.
                throw new RuntimeException("Invalid EventWorkoutPlanRequest instance supplied");
            }
            final Request<?> request = new WorkoutPlanGenerationRequest(detailAsString,
                    locale,
                    sessionId,
                    accept,
                    clientFlavor,
                    businessClientCode,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> requestEventWorkoutPlans(
            final long eventId,
            final String locale,
            final String sessionId,
            final String accept,
            final String clientFlavor,
            final String businessClientCode,
            final Listener<List<LocalizedEventWorkoutPlan>> l,
            final ErrorListener e) {
        // The event id is a primitive and is never checked, so zero or a negative id is sent as
        // given.
        if (null != accept && null != locale && null != clientFlavor) {
            final LocalizedEventWorkoutPlansRequest request = new LocalizedEventWorkoutPlansRequest(eventId,
                    locale,
                    sessionId,
                    accept,
                    clientFlavor,
                    businessClientCode,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> getRunCard(final String sessionId,
                                final String accept,
                                final String clientFlavor,
                                final String businessCode,
                                final Listener<RunCard> l,
                                final ErrorListener e) {
        // Only the Accept header and client flavor are required; a null session id or business
        // code passes through.
        if (null != accept && null != clientFlavor) {
            final RunCardInfoRequest request = new RunCardInfoRequest(sessionId,
                    accept,
                    clientFlavor,
                    businessCode,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Enqueues a request getting the current version(s) number.
     *
     * @param sessionId the session unique ID
     * @param accept the value of the Accept header
     * @param l the listener for the VersionsResponse object
     * @param e the listener for error responses from the server
     * @return the enqueued request
     */
    public Request<?> getVersions(String sessionId,
                                String accept,
                                String acceptLanguage,
                                String clientFlavor,
                                String businessClientCode,
                                Listener<VersionsResponse> l,
                                ErrorListener e) {
        // The session id is not checked and may be null.
        if (null != accept && null != acceptLanguage && null != clientFlavor) {
            final VersionsRequest request = new VersionsRequest(sessionId,
                    accept,
                    acceptLanguage,
                    clientFlavor,
                    businessClientCode,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Enqueues a request getting the simple user info.
     *
     * @param sessionId the session unique ID
     * @param accept the value of the Accept header
     * @param clientFlavor the client flavor name
     * @param l the Listener receiving the resulting SimpleUserInfo object
     * @param e the listener for error responses from the server
     * @return the enqueued request
     */
    public Request<?> getSimpleUserInfo(String sessionId,
                                String accept,
                                String clientFlavor,
                                String businessClientCode,
                                Listener<SimpleUserInfo> l,
                                ErrorListener e) {
        // The session id and business client code are not checked and may be null.
        if (null != accept && null != clientFlavor) {
            final SessionRequest request = new SessionRequest(sessionId,
                    accept,
                    clientFlavor,
                    businessClientCode,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Enqueues a request logging out the current user.
     *
     * @param accept the value of the Accept header
     * @param clientFlavor the client flavor name
     * @param l the Listener receiving the resulting String
     * @param e the listener for error responses from the server
     * @param registrationToken the device registration token, or null
     * @return the enqueued request
     */
    public Request<?> logout( final String sessionId,
                                final String accept,
                                final String clientFlavor,
                                 final String businessCode,
                                final Listener<String> l,
                                final ErrorListener e,
                                final String registrationToken) {
        // The registration token, business code and session id may be null; only the Accept header
        // and client flavor are required.
        if (null != accept && null != clientFlavor) {
            final LogoutRequest request = new LogoutRequest(sessionId, accept, clientFlavor, businessCode, l, e, registrationToken);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public <T> Request<?> updateUserProfile(final T object,
                              final String sessionId,
                              final String accept,
                              final String clientFlavor,
                              final String businessClientCode,
                              final Listener<Integer> l,
                              final ErrorListener e)
            throws IOException {
        // The session id is not checked here; a null session id reaches the request unchanged.
        if (null != object && null != accept && null != clientFlavor) {
            final String detailAsString;
            try {
                detailAsString = MAPPER.writeValueAsString(object);
            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
                // The Jackson cause is printed but not attached, so callers see a bare IOException
                // with no message.
                throw new IOException();
            }
            final Request<?> request = new UserProfileItemsRequest(detailAsString,
                    sessionId,
                    accept,
                    clientFlavor,
                    businessClientCode,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Enqueues a request, converting the request object into a JSON string that serves as the
     * request content.
     * <p>
     * The JSON conversion mechanism relies on Jackson ({@link ObjectMapper}), hence only POJOs
     * should be used for the request processing.
     *
     * @param object the POJO matching the request body content
     * @param searchKey the search key sent in the URL, trimmed before use
     * @param sessionId the session unique ID
     * @param l the Listener receiving the resulting OrderDetail object
     * @param e the listener for error responses from the server
     * @param <T> the general type of the request object
     * @throws IOException when the conversion from request to Json String fails
     */
    public <T> Request<?> sendTrainerRequest(final T object,
                               final String searchKey,
                                  final String sessionId,
                                  final String accept,
                                 final String clientFlavor,
                                 final String businessClientCode,
                               final Listener<OrderDetail> l,
                               final ErrorListener e)
            throws  IOException {
        // The search key and session id are optional; the Accept header and client flavor are
        // required.
        if (null != object && null != accept && null != clientFlavor) {
            final String detailAsString;
            try {
                detailAsString = MAPPER.writeValueAsString(object);
                // Logs the full serialized body at debug level before the request is sent.
                Log.d(TAG, "requestAsString " + detailAsString);
            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
                throw new IOException();
            }
            final Request<?> request = new WorkoutPlanRequest(detailAsString,
                    searchKey == null ? null : searchKey.trim(),
                    sessionId,
                    accept,
                    clientFlavor, businessClientCode,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> pendingChatCount(final String sessionId,
                              final String accept,
                                 final String clientFlavor,
                              final String businessCode,
                              final Listener<Integer> l,
                              final ErrorListener e,
                              final long cometChatUserId,
                              final long now) {
        // cometChatUserId must be positive, so zero or a negative id throws; now is not checked.
        if (null != accept && cometChatUserId > 0 && null != clientFlavor) {
            final Request<?> request =
                    new PendingChatCountRequest(sessionId,
                            accept,
                            clientFlavor,
                            businessCode,
                            l,
                            e,
                            cometChatUserId,
                            now);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> dashboard(final String sessionId,
                                  final String accept,
                                  final String clientFlavor,
                                  final String businessKey,
                                  final Listener<DashBoardResponse> l,
                                  final ErrorListener e) {
        if (null != accept && null != clientFlavor) {
            final DashBoardRequest request = new DashBoardRequest(sessionId,
                    accept,
                    clientFlavor,
                    businessKey,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public <T, C> Request<?> workoutPoints(final String sessionId,
                                 final String accept,
                                 final String clientFlavor,
                                 final String businessClientCode,
                                 final Listener<List<T>> l,
                                 final ErrorListener e,
                                 final Class<C> clazz,
                                 final int page,
                                 final int nbResults,
                                 final long workoutId) {
        // Takes page before nbResults, in the same order as userResults.
        if (null != accept && null != clientFlavor) {
            final Request<?> request = new WorkoutPointsRequest(sessionId,
                    accept,
                    clientFlavor, 
                    businessClientCode,
                    l,
                    e,
                    clazz,
                    page,
                    nbResults,
                    workoutId);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Builds a request getting a page of items of the given class.
     *
     * @param search not passed on, the request gets null in its place
     * @param page the page for pagination purposes
     * @param results the results for pagination purposes
     * @param intention the intention, trimmed before use
     * @param sessionId the session unique ID
     * @param accept the value of the Accept header
     * @param clientFlavor the client flavor name
     * @param l the Listener receiving the resulting List of objects
     * @param e the listener for error responses from the server
     * @param clazz the class of the listed items
     * @return the enqueued request
     */
    public <C> Request<?> workoutPlanRequests(final String search,
                                         final int page,
                                         final int results,
                                         final String intention, final String sessionId,
                                         final String accept,
                                         final String clientFlavor,
                                         final String businessCode,
                                         final boolean onlyFromSameProfile,
                                         final Listener<List<C>> l,
                                         final ErrorListener e,
                                         final Class<C> clazz) {
        if (null != accept && null != clientFlavor) {
            // The search argument is ignored; the request always gets null in its place.
            final Request<?> request = new WorkoutPlanListRequest(
                        null,
                        page,
                        results,
                        intention == null ? null : intention.trim(),
                        sessionId,
                        accept,
                        clientFlavor,
                        businessCode,
                        onlyFromSameProfile,
                        l,
                        e,
                        clazz);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Builds a request sending the given user.
     * <p>
     * The JSON conversion relies on Jackson ({@link ObjectMapper}), hence only POJOs should be used
     * for the request.
     *
     * @param registrationObject the user to serialize into a JSON document
     * @param accept the value of the Accept header
     * @param clientFlavor the client flavor name
     * @param l the Listener receiving the resulting String
     * @param e the listener for error responses from the server
     * @throws IOException when the conversion from request to Json String fails
     */
    public Request<?> register(final User registrationObject,
                         final String accept,
                         final String clientFlavor,
                         final String businessCode,
                         final Listener<String> l,
                         final ErrorListener e) throws IOException {
        // The business code is not checked and may be null.
        if (null != registrationObject && null != accept && null != clientFlavor) {
            // Serialize the user into a JSON string
            final String userAsString;
            try { // Try JSON string conversion
                userAsString = MAPPER.writeValueAsString(registrationObject);
            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
                // Throw an IOException to let the requester know about the error
                throw new IOException();
            }
            // Build the request to be enqueued
            final Request<?> request = new RegistrationRequest(userAsString,
                    accept,
                    clientFlavor,
                    businessCode,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Builds a request sending a run card.
     * <p>
     * The JSON conversion relies on Jackson ({@link ObjectMapper}), hence only POJOs should be used
     * for the request.
     *
     * @param runCard the run card to send
     * @param sessionId the session unique ID
     * @param accept the value of the Accept header
     * @param clientFlavor the client flavor name
     * @param l the Listener receiving the resulting boolean response
     * @param e the listener for error responses from the server
     * @param <T> the general type of the run card object
     * @throws IOException when the conversion from request to Json String fails
     */
    public <T> Request<?> sendRunCard(final T runCard,
                              final String sessionId,
                              final String accept,
                              final String clientFlavor,
                              final String businessCode,
                              final Listener<Boolean> l,
                              final ErrorListener e)
            throws IOException {
        // runCard itself is not null-checked; Jackson writes a null value as the JSON literal null
        // instead of failing.
        if (null != accept && null != clientFlavor) {
            final String runCardAsString;
            try {
                runCardAsString = MAPPER.writeValueAsString(runCard);
            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
                throw new IOException();
            }
            final Request<?> request = new RunCardRequest(runCardAsString,
                    sessionId,
                    accept,
                    clientFlavor,
                    businessCode,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Differs from workoutPoints by its listener type and the absence of workoutId; page comes
     * before nbResults in both.
     */
    public <T, C> Request<?> userResults(final String sessionId,
                                          final String accept,
                                          final String clientFlavor,
                                          final String businessClientCode,
                                          final Listener<T> l,
                                          final ErrorListener e,
                                          final Class<C> clazz,
                                          final int page,
                                          final int nbResults) {
        if (null != accept && null != clientFlavor) {
            final PagedUsersRequest request =
                    new PagedUsersRequest(sessionId,
                    accept,
                    clientFlavor,
                    businessClientCode,
                    l,
                    e,
                    clazz,
                    page,
                    nbResults);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Builds a request that returns a list of items of the given class.
     *
     * @param search not passed on, the request gets null in its place
     * @param intention the intention, trimmed before use
     * @param sessionId the session unique ID
     * @param accept the value of the Accept header
     * @param clientFlavor the client flavor name
     * @param businessCode the business client code
     * @param l the Listener receiving the resulting object
     * @param e the listener for error responses from the server
     * @param clazz the class of the listed items
     * @return the enqueued request
     */
    public <C> Request<?> listOf(final String search,
                                  final String intention,
                                  final String sessionId,
                               final String accept,
                               final String clientFlavor,
                                          final String businessCode,
                                          final boolean onlyFromSameProfile,
                               final Listener<List<C>> l,
                               final ErrorListener e,
                               final Class<C> clazz) {
        if (null != accept && null != clientFlavor) {
            // As in workoutPlanRequests, search is dropped and null is passed; only the
            // intention is trimmed.
            final Request<?> request = new WorkoutPlanListRequest(
                    null,
                    intention == null ? null : intention.trim(),
                    sessionId,
                    accept,
                    clientFlavor,
                    businessCode,
                    onlyFromSameProfile,
                    l,
                    e,
                    clazz);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public <T, C> Request<?> requestWorkoutPlans(final List<Long> ids,
                              final String sessionId,
                              final String accept,
                               final String clientFlavor,
                               final String businessClientCode,
                               final Listener<T> l,
                               final ErrorListener e,
                               final Class<C> clazz) {
        // businessClientCode and ids are not checked; a null or empty id list is passed on as given.
        if (null != sessionId && null != accept && null != clientFlavor) {
            final Request<?> request = new TypedListRequest(ids,
                    sessionId,
                    accept,
                    clientFlavor,
                    businessClientCode,
                    l,
                    e,
                    clazz);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> trainerList(final String search,
                              final String param,
                              final String sessionId,
                               final String accept,
                               final String clientFlavor,
                               final String businessClientCode,
                               final Listener<TrainerList> l,
                               final ErrorListener e,
                               final String language,
                               final String key) {
        if (null != accept && null != clientFlavor) {
            // The search and param are trimmed when present; language and key are passed as
            // strings without checks.
            final TrainerListRequest request = new TrainerListRequest(
                    search == null ? null : search.trim(),
                    param == null ? null : param.trim(),
                    sessionId,
                    accept,
                    clientFlavor,
                    businessClientCode,
                    l,
                    e,
                    language,
                    key);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> businessUnlock(final String businessUnlockCode, final String accept, final String clientFlavor,
                             final Listener<BusinessUnlockResponse> l,
                             final ErrorListener e) {
        // Needs no session; only the unlock code, Accept header and client flavor are required.
        if (null != businessUnlockCode && null != accept && null != clientFlavor) {
            final BusinessUnlockRequest request = new BusinessUnlockRequest(businessUnlockCode, accept, clientFlavor, l, e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> updateDeviceToken(final String sessionId,
                               final String accept,
                               final String clientFlavor,
                               final String businessClientCode,
                               final Listener<String> l,
                               final ErrorListener e,
                               final String oldDeviceToken,
                               final String newDeviceToken) {
        // The businessClientCode and oldDeviceToken may be null; the newDeviceToken is required.
        if (null != sessionId && null != newDeviceToken && null != accept && null != clientFlavor) {
            final StoreTokenRequest request =
                    new StoreTokenRequest(sessionId,
                            accept,
                            clientFlavor,
                            businessClientCode,
                            l,
                            e,
                            oldDeviceToken,
                            newDeviceToken);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> loginWithFacebook(final String facebookToken,
                           final String accept,
                           final String acceptLanguage,
                           final String clientFlavor,
                           final String businessCode,
                           final Listener<UserLogin> l,
                           final ErrorListener e,
                           final String deviceToken) {
        // Unlike login, nothing here is trimmed before it is sent.
        if (null != facebookToken && null != accept && null != acceptLanguage && null!= clientFlavor) {
            final FacebookLoginRequest request = new FacebookLoginRequest(facebookToken,
                    accept,
                    acceptLanguage,
                    clientFlavor,
                    businessCode,
                    l,
                    e,
                    deviceToken);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> resetBusinessAffiliation(final String businessClientCode,
                           final String clientFlavor,
                           final String sessionId,
                           final String accept,
                           final Listener<BusinessAffiliationResetResponse> l,
                           final ErrorListener e) {
        // The session id is not checked and may be null; the request then sends no cookie.
        if (null != businessClientCode && null != clientFlavor && null!= accept) {
            final BusinessAffiliationResetRequest request = new BusinessAffiliationResetRequest(businessClientCode,
                    clientFlavor,
                    sessionId,
                    accept,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }
    public Request<?> requestWorkoutPlanShortInfos(final String sessionId,
                                           final String accept,
                                           final String clientFlavor,
                                           final String businessClientCode,
                                           final Listener<List<WorkoutPlanShortInfoResponse>> l,
                                           final ErrorListener e,
                                           final String... categories) {
        // The varargs categories may be empty, and an empty array is passed to the request unchanged.
        if (null != sessionId && null != accept && null != clientFlavor) {
            final WorkoutPlanListRequest2 request = new WorkoutPlanListRequest2(sessionId,
                    accept,
                    clientFlavor,
                    businessClientCode,
                    l,
                    e,
                    categories);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> localizedEvents(final int page,
                                          final int numResults,
                                           final String locale,
                                           final String sessionId,
                                           final String accept,
                                           final String clientFlavor,
                                           final String businessClientCode,
                                           final Listener<List<LocalizedEvent>> l,
                                           final ErrorListener e) {
        // The business client code, session id and paging values are not checked.
        if (null != accept && null != locale && null != clientFlavor) {
            final LocalizedEventsRequest request = new LocalizedEventsRequest(page, numResults, locale, sessionId, accept, clientFlavor, businessClientCode, l, e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public static String sessionCookie(String sessionIdValue) {
        // Wraps the raw session id in a cookie pair with a trailing semicolon, for example "abc"
        // becomes "JSESSIONID=abc;"; a null id yields "JSESSIONID=null;" rather than an exception.
        return "JSESSIONID=" + sessionIdValue + ";";
    }

    /**
     * Every call returns a new policy instance with the same parameters as RETRY_POLICY, so
     * per-request state the policy keeps is not shared across requests.
     */
    public static DefaultRetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public enum Protocol {
        HTTP("http://"),
        HTTPS("https://");
        private final String prefix;

        private Protocol(final String prefix) {
            this.prefix = prefix;
        }

        /**
         * Private to the outer class, so only this file can build URLs from the prefix.
         */
        private String getPrefix() {
            return prefix;
        }
    }

    /**
     * Each host ends with a slash, so relative paths can be appended to BASE_URL directly; a host
     * without the trailing slash would glue the path onto the host name.
     */
    private enum ServerEndpoint {
        AMAZON_PROD_SECURE("api2.service.example/", "https://www.service.example", -1, null),
        AMAZON_TEST_SECURE("api.stage.service-staging.example/", "https://stage.service-staging.example", ResourceIds.second_environment_resource_id, "SECRET_PLACEHOLDER_A"),
        AMAZON_TEST_UNSECURE("api.stage.service-staging.example:8080/test-api/", "https://stage.service-staging.example", -1, null),
        OTELLO_REMOTE_SECURE("server.lab.example/test-api/", "http://server.lab.example/app", ResourceIds.first_environment_resource_id, "SECRET_PLACEHOLDER_B"),
        OTELLO_REMOTE_UNSECURE("dev.service.example:8080/test-api/", "http://dev.service.example/appbranch", -1, null),
        AMAZON_SECOND_DEMO("demo.service.example/sandbox-api/", "http://demo.service.example", ResourceIds.second_environment_resource_id, "SECRET_PLACEHOLDER_A"),
        AMAZON_SECOND_RESEARCH("research.service.example/research-api/", "http://research.service.example", ResourceIds.second_environment_resource_id, "SECRET_PLACEHOLDER_A"),
        AMAZON_SECOND_IOSDEV("iostest.service.example:8080/ios-api/", "https://iostest.service.example/ios-api", ResourceIds.second_environment_resource_id, "SECRET_PLACEHOLDER_A"),
        /**
         * Only the host and site URL are kept; the resource id and secret passed to the
         * constructor are never stored, so no code can read them back from a constant.
         */
        LOCAL_DEVELOPMENT("10.132.0.72:8080/test-api/", "http://dev.service.example/applocal", -1, null);

        private final String host;
        private final String siteUrl;

        /**
         * The third and fourth parameters are accepted only so every constant keeps the same
         * four-value shape; they have no effect on the built instance.
         */
        private ServerEndpoint(final String host, final String siteUrl, int sourceTitleId, String secret) {
            this.host = host;
            this.siteUrl = siteUrl;
        }

        private String getHost() {
            return host;
        }

        private String getSiteUrl() {
            return siteUrl;
        }
    }
}
