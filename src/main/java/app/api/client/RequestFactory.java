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
 * Facilitates building API requests with common parameters, such as URLs, client IDs and secrets.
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
                                   final String clientId,
                                   final String clientSecret,
                                   final String deviceToken,
                                   final Listener<UserLogin> l,
                                   final ErrorListener e,
                                   final String socialCode) {
        // Each factory method checks its own set of required arguments; other arguments may be
        // null and go to the request unchanged. Here deviceToken and socialCode may be null.
        if (null != email && null != password && null != clientId && null!= clientSecret) {
            // Only the email and password are trimmed, so leading or trailing spaces from user
            // input do not reach the server; the client id and secret are passed as given.
            final String userName = email.trim();
            final String userPassword = password.trim();
            final LoginRequest request = new LoginRequest(userName,
                    userPassword,
                    clientId,
                    clientSecret,
                    deviceToken,
                    l,
                    e,
                    socialCode);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> requestStandardWorkoutPlans(
            final String clientId,
            final String clientSecret,
            final String siteUrl,
            final String slug,
            final String cookie,
            final Listener<LocalizedStandardWorkoutPlan> l,
            final ErrorListener e) {
        // The client secret and cookie are not checked here and may reach the request as null.
        if (null != siteUrl && null != clientId && null != slug) {
            final LocalizedWorkoutPlanRequest request = new LocalizedWorkoutPlanRequest(clientId,
                    clientSecret,
                    siteUrl,
                    slug,
                    cookie,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> requestEventWorkoutPlan(final EventWorkoutPlanRequest workoutPlan,
                                       final String clientId,
                                       final String clientSecret,
                                       final String siteUrl,
                                       final String cookie,
                                       final String lang,
                                       final Listener<SingleWorkoutPlanGenerationResponse> l,
                                       final ErrorListener e) {
        // The cookie is required here, unlike the standard plan method; lang and clientSecret may
        // be null.
        if (null != workoutPlan && null != clientId && null != siteUrl && null != cookie) {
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
                    clientId,
                    clientSecret,
                    siteUrl,
                    cookie,
                    lang,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> requestEventWorkoutPlans(
            final long id,
            final String clientId,
            final String clientSecret,
            final String siteUrl,
            final String cookie,
            final String lang,
            final Listener<List<LocalizedEventWorkoutPlan>> l,
            final ErrorListener e) {
        // The id is a primitive and is never checked, so zero or a negative id is sent as given.
        if (null != siteUrl && null != clientId && null != cookie) {
            final LocalizedEventWorkoutPlansRequest request = new LocalizedEventWorkoutPlansRequest(id,
                    clientId,
                    clientSecret,
                    siteUrl,
                    cookie,
                    lang,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> getRunCard(final String clientId,
                                final String clientSecret,
                                final String siteUrl,
                                final String cookie,
                                final Listener<RunCard> l,
                                final ErrorListener e) {
        // Only the secret and site URL are required; a null client id or cookie passes through.
        if (null != clientSecret && null != siteUrl) {
            final RunCardInfoRequest request = new RunCardInfoRequest(clientId,
                    clientSecret,
                    siteUrl,
                    cookie,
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
     * @param clientId the client unique identifier
     * @param clientSecret the client authentication token
     * @param l the listener for the VersionsResponse object
     * @param e the listener for error responses from the server
     * @return the enqueued request
     */
    public Request<?> getVersions(String clientId,
                                String clientSecret,
                                String siteUrl,
                                String cookie,
                                String lang,
                                Listener<VersionsResponse> l,
                                ErrorListener e) {
        // The client id is not checked, though the Javadoc describes it as the client's
        // identifier.
        if (null != clientSecret && null != siteUrl && null != cookie) {
            final VersionsRequest request = new VersionsRequest(clientId,
                    clientSecret,
                    siteUrl,
                    cookie,
                    lang,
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
     * @param id the id of the user
     * @param clientId the client unique identifier
     * @param clientSecret the client authentication token
     * @param l the Listener receiving the resulting SimpleUserInfo object
     * @param e the listener for error responses from the server
     * @return the enqueued request
     */
    public Request<?> getSimpleUserInfo(String id,
                                String clientId,
                                String clientSecret,
                                String siteUrl,
                                Listener<SimpleUserInfo> l,
                                ErrorListener e) {
        // The user id and site URL are not checked and may be null.
        if (null != clientId && null != clientSecret) {
            final SessionRequest request = new SessionRequest(id,
                    clientId,
                    clientSecret,
                    siteUrl,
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
     * @param clientId the client unique identifier
     * @param clientSecret the client authentication token
     * @param l the Listener receiving the resulting String
     * @param e the listener for error responses from the server
     * @param cookie the session unique ID
     * @return the enqueued request
     */
    public Request<?> logout( final String workoutPlanId,
                                final String clientId,
                                final String clientSecret,
                                 final String siteUrl,
                                final Listener<String> l,
                                final ErrorListener e,
                                final String cookie) {
        // The cookie, site URL and workoutPlanId may be null; only the client credentials are
        // required.
        if (null != clientId && null != clientSecret) {
            final LogoutRequest request = new LogoutRequest(workoutPlanId, clientId, clientSecret, siteUrl, l, e, cookie);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public <T> Request<?> updateUserProfile(final T object,
                              final String clientId,
                              final String clientSecret,
                              final String siteUrl,
                              final String cookie,
                              final Listener<Integer> l,
                              final ErrorListener e)
            throws IOException {
        // The client id is not checked here; a null client id reaches the request unchanged.
        if (null != object && null != clientSecret && null != siteUrl) {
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
                    clientId,
                    clientSecret,
                    siteUrl,
                    cookie,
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
     * @param clientId the client unique identifier
     * @param clientSecret the client authentication token
     * @param l the Listener receiving the resulting OrderDetail object
     * @param e the listener for error responses from the server
     * @param <T> the general type of the request object
     * @throws IOException when the conversion from request to Json String fails
     */
    public <T> Request<?> sendTrainerRequest(final T object,
                               final String clientId,
                                  final String clientSecret,
                                  final String siteUrl,
                                 final String cookie,
                                 final String requestUrl,
                               final Listener<OrderDetail> l,
                               final ErrorListener e)
            throws  IOException {
        // Here the client credentials are optional and the site URL and cookie are required, the
        // reverse of most methods in this class.
        if (null != object && null != siteUrl && null != cookie) {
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
                    clientId == null ? null : clientId.trim(),
                    clientSecret,
                    siteUrl,
                    cookie, requestUrl,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> integerInRange(final String clientId,
                              final String clientSecret,
                                 final String siteUrl,
                              final String cookie,
                              final Listener<Integer> l,
                              final ErrorListener e,
                              final long min,
                              final long max) {
        // min must be positive, so zero or a negative min throws; max is not checked, so a max
        // below min is passed through.
        if (null != clientSecret && min > 0 && null != siteUrl) {
            final Request<?> request =
                    new PendingChatCountRequest(clientId,
                            clientSecret,
                            siteUrl,
                            cookie,
                            l,
                            e,
                            min,
                            max);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> request(final String pathSegment,
                                  final String clientId,
                                  final String clientSecret,
                                  final String siteUrl,
                                  final Listener<DashBoardResponse> l,
                                  final ErrorListener e) {
        if (null != clientId && null != clientSecret) {
            final DashBoardRequest request = new DashBoardRequest(pathSegment,
                    clientId,
                    clientSecret,
                    siteUrl,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public <T, C> Request<?> requestList(final String pathSegment,
                                 final String clientId,
                                 final String clientSecret,
                                 final String siteUrl,
                                 final Listener<List<T>> l,
                                 final ErrorListener e,
                                 final Class<C> clazz,
                                 final int offset,
                                 final int limit,
                                 final long userId) {
        // This overload takes offset before limit; requestResults takes limit
        // before offset, so swapping call sites silently exchanges the two values.
        if (null != clientId && null != clientSecret) {
            final Request<?> request = new WorkoutPointsRequest(pathSegment,
                    clientId,
                    clientSecret, 
                    siteUrl,
                    l,
                    e,
                    clazz,
                    offset,
                    limit,
                    userId);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Builds a request getting a page of items of the given class.
     *
     * @param pathSegment not passed on, the request gets null in its place
     * @param limit the limit for pagination purposes
     * @param offset the offset for pagination purposes
     * @param id the id, trimmed before use
     * @param type the type of the items to filter
     * @param clientId the client unique identifier
     * @param clientSecret the client authentication token
     * @param l the Listener receiving the resulting List of objects
     * @param e the listener for error responses from the server
     * @param clazz the class of the listed items
     * @return the enqueued request
     */
    public <C> Request<?> requestList(final String pathSegment,
                                         final int limit,
                                         final int offset,
                                         final String id, final String type,
                                         final String clientId,
                                         final String clientSecret,
                                         final String siteUrl,
                                         final boolean requireImage,
                                         final Listener<List<C>> l,
                                         final ErrorListener e,
                                         final Class<C> clazz) {
        if (null != clientId && null != clientSecret) {
            // The pathSegment argument is ignored; the request always gets null in its place.
            final Request<?> request = new WorkoutPlanListRequest(
                        null,
                        limit,
                        offset,
                        id == null ? null : id.trim(),
                        type,
                        clientId,
                        clientSecret,
                        siteUrl,
                        requireImage,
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
     * @param clientId the client unique identifier
     * @param clientSecret the client authentication token
     * @param l the Listener receiving the resulting String
     * @param e the listener for error responses from the server
     * @throws IOException when the conversion from request to Json String fails
     */
    public Request<?> updateUser(final User registrationObject,
                         final String clientId,
                         final String clientSecret,
                         final String siteUrl,
                         final Listener<String> l,
                         final ErrorListener e) throws IOException {
        // The site URL is not checked and may be null.
        if (null != registrationObject && null != clientId && null != clientSecret) {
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
                    clientId,
                    clientSecret,
                    siteUrl,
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
     * @param cookie the session unique ID
     * @param clientId the client unique identifier
     * @param clientSecret the client authentication token
     * @param l the Listener receiving the resulting boolean response
     * @param e the listener for error responses from the server
     * @param <T> the general type of the run card object
     * @throws IOException when the conversion from request to Json String fails
     */
    public <T> Request<?> runCard(final T runCard,
                              final String cookie,
                              final String clientId,
                              final String clientSecret,
                              final String siteUrl,
                              final Listener<Boolean> l,
                              final ErrorListener e)
            throws IOException {
        // runCard itself is not null-checked; Jackson writes a null value as the JSON literal null
        // instead of failing.
        if (null != clientId && null != clientSecret) {
            final String runCardAsString;
            try {
                runCardAsString = MAPPER.writeValueAsString(runCard);
            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
                throw new IOException();
            }
            final Request<?> request = new RunCardRequest(runCardAsString,
                    cookie,
                    clientId,
                    clientSecret,
                    siteUrl,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Differs from the other overload by its listener type and the absence of userId; limit comes
     * before offset here.
     */
    public <T, C> Request<?> requestResults(final String pathSegment,
                                          final String clientId,
                                          final String clientSecret,
                                          final String siteUrl,
                                          final Listener<T> l,
                                          final ErrorListener e,
                                          final Class<C> clazz,
                                          final int limit,
                                          final int offset) {
        if (null != clientId && null != clientSecret) {
            final PagedUsersRequest request =
                    new PagedUsersRequest(pathSegment,
                    clientId,
                    clientSecret,
                    siteUrl,
                    l,
                    e,
                    clazz,
                    limit,
                    offset);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    /**
     * Builds a request that returns a list of items of the given class.
     *
     * @param pathSegment not passed on, the request gets null in its place
     * @param language the language, trimmed before use
     * @param cookie the session unique ID
     * @param clientId the client unique identifier
     * @param clientSecret the client authentication token
     * @param page the range to load
     * @param l the Listener receiving the resulting object
     * @param e the listener for error responses from the server
     * @param clazz the class of the listed items
     * @return the enqueued request
     */
    public <C> Request<?> listOf(final String pathSegment,
                                  final String language,
                                  final String cookie,
                               final String clientId,
                               final String clientSecret,
                                          final String page,
                                          final boolean requireImage,
                               final Listener<List<C>> l,
                               final ErrorListener e,
                               final Class<C> clazz) {
        if (null != clientId && null != clientSecret) {
            // As in the paged requestList, pathSegment is dropped and null is passed; only the
            // language is trimmed.
            final Request<?> request = new WorkoutPlanListRequest(
                    null,
                    language == null ? null : language.trim(),
                    cookie,
                    clientId,
                    clientSecret,
                    page,
                    requireImage,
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
                              final String cookie,
                              final String pathSegment,
                               final String clientId,
                               final String clientSecret,
                               final Listener<T> l,
                               final ErrorListener e,
                               final Class<C> clazz) {
        // clientSecret and ids are not checked; a null or empty id list is passed on as given.
        if (null != cookie && null != pathSegment && null != clientId) {
            final Request<?> request = new TypedListRequest(ids,
                    cookie,
                    pathSegment,
                    clientId,
                    clientSecret,
                    l,
                    e,
                    clazz);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> trainerList(final String cookie,
                              final String pathSegment,
                              final String language,
                               final String clientId,
                               final String clientSecret,
                               final String siteUrl,
                               final Listener<TrainerList> l,
                               final ErrorListener e,
                               final String page,
                               final String objectsPerPage) {
        if (null != clientId && null != clientSecret) {
            // Cookie and path segment are trimmed when present; page and objectsPerPage are passed
            // as strings without checks.
            final TrainerListRequest request = new TrainerListRequest(
                    cookie == null ? null : cookie.trim(),
                    pathSegment == null ? null : pathSegment.trim(),
                    language,
                    clientId,
                    clientSecret,
                    siteUrl,
                    l,
                    e,
                    page,
                    objectsPerPage);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> postJson(final String cookie, final String pathSegment, final String slug,
                             final Listener<BusinessUnlockResponse> l,
                             final ErrorListener e) {
        // Needs no client credentials; only the cookie, path and slug are required.
        if (null != cookie && null != pathSegment && null != slug) {
            final BusinessUnlockRequest request = new BusinessUnlockRequest(cookie, pathSegment, slug, l, e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> updateDeviceToken(final String pathSegment,
                               final String clientId,
                               final String clientSecret,
                               final String cookie,
                               final Listener<String> l,
                               final ErrorListener e,
                               final String language,
                               final String token) {
        // The cookie and language may be null; the token is required.
        if (null != pathSegment && null != token && null != clientId && null != clientSecret) {
            final StoreTokenRequest request =
                    new StoreTokenRequest(pathSegment,
                            clientId,
                            clientSecret,
                            cookie,
                            l,
                            e,
                            language,
                            token);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> loginWithFacebook(final String pathSegment,
                           final String socialToken,
                           final String clientId,
                           final String clientSecret,
                           final String deviceToken,
                           final Listener<UserLogin> l,
                           final ErrorListener e,
                           final String socialCode) {
        // Unlike login, nothing here is trimmed before it is sent.
        if (null != pathSegment && null != socialToken && null != clientId && null!= clientSecret) {
            final FacebookLoginRequest request = new FacebookLoginRequest(pathSegment,
                    socialToken,
                    clientId,
                    clientSecret,
                    deviceToken,
                    l,
                    e,
                    socialCode);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> resetBusinessAffiliation(final String cookie,
                           final String pathSegment,
                           final String slug,
                           final String clientSecret,
                           final Listener<BusinessAffiliationResetResponse> l,
                           final ErrorListener e) {
        // The slug is not checked and may be null, though businessUnlock requires it.
        if (null != cookie && null != pathSegment && null!= clientSecret) {
            final BusinessAffiliationResetRequest request = new BusinessAffiliationResetRequest(cookie,
                    pathSegment,
                    slug,
                    clientSecret,
                    l,
                    e);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }
    public Request<?> requestWorkoutPlanShortInfos(final String cookie,
                                           final String pathSegment,
                                           final String clientId,
                                           final String clientSecret,
                                           final Listener<List<WorkoutPlanShortInfoResponse>> l,
                                           final ErrorListener e,
                                           final String... workoutPlanIds) {
        // The varargs ids may be empty, and an empty array is passed to the request unchanged.
        if (null != cookie && null != pathSegment && null != clientId) {
            final WorkoutPlanListRequest2 request = new WorkoutPlanListRequest2(cookie,
                    pathSegment,
                    clientId,
                    clientSecret,
                    l,
                    e,
                    workoutPlanIds);
            queue.add(request);
            return request;
        } else { // A required argument is missing
            throw new IllegalArgumentException("Invalid parameters");
        }
    }

    public Request<?> localizedEvents(final int limit,
                                          final int offset,
                                           final String cookie,
                                           final String pathSegment,
                                           final String language,
                                           final String clientId,
                                           final String clientSecret,
                                           final Listener<List<LocalizedEvent>> l,
                                           final ErrorListener e) {
        // Language is required here; clientSecret, pathSegment and the paging values are not
        // checked.
        if (null != language && null != cookie && null != clientId) {
            final LocalizedEventsRequest request = new LocalizedEventsRequest(limit, offset, cookie, pathSegment, language, clientId, clientSecret, l, e);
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
