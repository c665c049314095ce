package app.trainer.requests;

import app.api.client.RequestFactory;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.telnonor.trainerws.json.pojos.RunCard;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the current run card information for the session and parses it into a RunCard.
 */
public class RunCardInfoRequest extends Request<RunCard> {

	private final Response.Listener<RunCard> listener;
	private Map<String, String> headers;
	// This map of objects may be used to map any kind of JSON object in the
	// response.
	private final ObjectMapper mapper = new ObjectMapper();

	public RunCardInfoRequest(String session, String accept,
			String clientFlavor, String businessCode,
			final Response.Listener<RunCard> listener,
			Response.ErrorListener errorListener) {
		// Fixed URL with no query parameters; everything user-specific travels in the session
		// cookie.
		super(0 /* GET */, RequestFactory.BASE_URL
				+ "fidal/refresh-info", errorListener);
		this.listener = listener;

		// Set the required headers fields
		headers = new HashMap<String, String>();
		headers.put("Cookie",
				RequestFactory.sessionCookie(session));
		headers.put("Accept", accept);
		headers.put("Client-flavor", clientFlavor);
		headers.put("Business-client-code", businessCode);

		// Apply the shared retry policy
		setRetryPolicy(RequestFactory.getRetryPolicy());
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected void deliverResponse(RunCard runCard) {
		this.listener.onResponse(runCard);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<RunCard> parseNetworkResponse(NetworkResponse response) {
		// Parse the result JSON string
		String jsonString = new String(response.data);

		// Explicitly specifies the type of the class so Jackson recognize the
		// generic wrapper class from the a valid TrainerWSResponse
		JavaType javaType = mapper.getTypeFactory().constructParametricType(
				TrainerWSResponse.class, (Class<RunCard>) RunCard.class);

		TrainerWSResponse<RunCard> data = null;
		try {
			// Get the response data
			data = mapper.readValue(jsonString, javaType);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse exception, including an empty body, becomes the generic client error and
			// is only printed.
			return Response.error(new VolleyError(
					"CLIENT_INTERNAL_ERROR"));
		}
		// We check if the object sent by the server is a
		// TrainerWSResponseError or a RunCard object
		String enc_code = data.getStatus();
		// Only a null status counts as success; the server's code and status otherwise become a
		// TrainerWsError.
		if (enc_code == null) {
			// We return a RunCard object
			return Response.success(data.getPojo(),
					getCacheEntry());
		}
		// We return the error
		return Response.error(new TrainerWsError(data.getCode(), enc_code));
	}

}
