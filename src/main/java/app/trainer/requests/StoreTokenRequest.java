/*
 * Registers a push device token with a POST to push/storeToken, sending the new token and, when
 * present, the one it replaces as form fields. Volley builds the body from getParams, so the
 * headers and params prepared in the constructor are everything the server receives. The reply is
 * a TrainerWSResponse envelope carrying a String payload, which reaches the listener only when the
 * envelope's status is null. Malformed replies and reported failures both go to the error
 * listener, as VolleyError and TrainerWsError respectively.
 */
package app.trainer.requests;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.api.client.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class StoreTokenRequest extends Request<String>{

	private static final String TAG = StoreTokenRequest.class.getSimpleName();
	private final Response.Listener<String> listener;
    private final ObjectMapper objectMapper = new ObjectMapper();
	private Map<String, String> headers;
	/**
	 * Form fields for the POST body; Volley's default getBody encodes them as
	 * application/x-www-form-urlencoded.
	 */
	private Map<String,String> params;

	public StoreTokenRequest(String sessionId, String accept, String clientFlavor, String businessClientCode,
			Response.Listener<String> listener, Response.ErrorListener errorListener, String oldDeviceToken, String newDeviceToken) {
		super(Method.POST, RequestFactory.BASE_URL + "push/storeToken", errorListener);
		this.listener = listener;

        headers = new HashMap<String, String>();
        headers.put("Cookie", RequestFactory.sessionCookie(sessionId));
        headers.put("Accept", accept);
        headers.put("Client-flavor", clientFlavor);
        headers.put("Business-client-code", businessClientCode);

        params = new HashMap<String, String>();
        // A first token has no old one: Volley refuses a null form value, so the field is left out.
        if (oldDeviceToken != null) {
            params.put("oldDeviceToken", oldDeviceToken);
        }
        // Unlike the old token, the new one is added without a null check, so callers must supply
        // it.
        params.put("newDeviceToken", newDeviceToken);

        final RetryPolicy retryPolicy = RequestFactory.getRetryPolicy();
        setRetryPolicy(retryPolicy); 
	}
 
	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
	
	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}
	
	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse arg0) {
		
        String jsonString = new String(arg0.data);
        // The payload type is String, so the listener receives the server's payload text directly
        // with no further mapping.
        JavaType javaType = objectMapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, String.class);

        TrainerWSResponse<String> apiResponse;

        try {
            apiResponse = objectMapper.readValue(jsonString, javaType);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.getMessage());
            return Response.error(new VolleyError("CLIENT_INTERNAL_ERROR"));
		}
		final String error = apiResponse.getStatus();
		
		if(error == null){
			return Response.success(apiResponse.getPojo(), getCacheEntry());
		}
		else{
			return Response.error(new TrainerWsError(apiResponse.getCode(), error));
		}
	}

}
