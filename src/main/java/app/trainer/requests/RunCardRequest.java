package app.trainer.requests;

import app.api.client.RequestFactory;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts run card data for the session and returns the server's Boolean result.
 */
public class RunCardRequest extends Request<Boolean> {

	private final Response.Listener<Boolean> listener;
	private Map<String, String> headers;
	private Map<String, String> params;
	// This map of objects may be used to map any kind of JSON object in the
	// response.
	private final ObjectMapper mapper = new ObjectMapper();

	public RunCardRequest(String usernameJson, String session, String accept,
			String clientFlavor, String businessCode,
			final Response.Listener<Boolean> listener,
			Response.ErrorListener errorListener) {
		super(1 /* POST */, RequestFactory.BASE_URL
				+ "fidal/runcard", errorListener);
		this.listener = listener;

		// Set the required headers fields
		headers = new HashMap<String, String>();
		headers.put("Cookie", RequestFactory.sessionCookie(session));
		headers.put("Accept", accept);
		headers.put("Client-flavor", clientFlavor);
		headers.put("Business-client-code", businessCode);

		params = new HashMap<String, String>();
		// The JSON is sent as a single form field, not as the request body.
		params.put("inputAsJson", usernameJson);

		// Apply the shared retry policy
		setRetryPolicy(RequestFactory.getRetryPolicy());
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
	protected void deliverResponse(Boolean response) {
		this.listener.onResponse(response);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		// Parse the result JSON string
		String jsonString = new String(response.data);

		// Explicitly specifies the type of the class so Jackson recognize the
		// generic wrapper class from the a valid TrainerWSResponse
		JavaType javaType = mapper.getTypeFactory().constructParametricType(
				TrainerWSResponse.class, (Class<Boolean>) Boolean.class);

		TrainerWSResponse<Boolean> data = null;
		try {
			// Get the response data
			data = mapper.readValue(jsonString, javaType);
		} catch (Exception e) {
			e.printStackTrace();
			// Parse failures give the generic client error; the cause is only printed, not logged.
			return Response.error(new VolleyError(
					"CLIENT_INTERNAL_ERROR"));
		}
		// We check if the object sent by the server is a
		// TrainerWSResponseError or a Boolean object
		String enc_code = data.getStatus();
		// The Boolean may be null on success when the payload is absent, so listeners must not
		// unbox it blindly.
		if (enc_code == null) {
			// We return a Boolean object
			return Response.success(data.getPojo(),
					getCacheEntry());
		}
		// We return the error
		return Response.error(new TrainerWsError(data.getCode(), enc_code));
	}

}
