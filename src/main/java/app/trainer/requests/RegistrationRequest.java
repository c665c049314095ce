package app.trainer.requests;

import android.util.Log;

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
 * Posts a registration model as JSON inside a form field and returns the server's String payload
 * on success.
 */
public class RegistrationRequest extends Request<String> {

	private final Response.Listener<String> listener;
	private Map<String, String> headers;
	private Map<String, String> params;
	// This map of objects may be used to map any kind of JSON object in the
	// response.
	private final ObjectMapper mapper = new ObjectMapper();
	private static final String TAG = RegistrationRequest.class
			.getCanonicalName();

	public RegistrationRequest(String inputModelAsJson, String accept,
			String clientFlavor, String businessCode,
			final Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(1 /* POST */, RequestFactory.BASE_URL
				+ "users/registration", errorListener);
		this.listener = listener;

		// Set the required headers fields
		headers = new HashMap<String, String>();
		headers.put("Accept", accept);
		headers.put("Client-flavor", clientFlavor);
		headers.put("Business-client-code", businessCode);

		params = new HashMap<String, String>();
		// The whole model goes as one form parameter named inputAsJson, not as a JSON request
		// body.
		params.put("inputAsJson",
				inputModelAsJson);

		// Apply the shared retry policy
		setRetryPolicy(RequestFactory.getRetryPolicy());
	}

	@Override
	protected void deliverResponse(String response) {
		this.listener.onResponse(response);

	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Parse the result JSON string
		String jsonString = new String(response.data);
		// Explicitly specifies the type of the class so Jackson recognize the
		// data of the generic class from the server TrainerWSResponse
		JavaType javaType = mapper.getTypeFactory().constructParametricType(
				TrainerWSResponse.class, (Class<String>) String.class);
		TrainerWSResponse<String> data = null;
		try {
			// Get the response data
			data = mapper.readValue(jsonString, javaType);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error: " + e.getMessage());
			// Parse failures are logged with their message and reported as a generic client error.
			return Response.error(new VolleyError(
					"CLIENT_INTERNAL_ERROR"));
		}
		// We check if the object sent by the server is a
		// TrainerWSResponseError or a String object
		String enc_code = data.getStatus();
		// A null status means success even if the String payload is null.
		if (enc_code == null) {
			// We return a String object
			return Response.success(data.getPojo(),
					getCacheEntry());
		}
		// We return the error
		return Response.error(new TrainerWsError(data.getCode(), enc_code));
	}

}
