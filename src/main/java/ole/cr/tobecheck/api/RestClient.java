/*
 * Builds the Retrofit Api implementation the app shares: Gson with a fixed date pattern reads the
 * JSON, OkHttp sends the requests, and ApiInterceptor adds headers to each one. The result lives
 * in a static field, so a RestClient must be constructed before getApi returns anything but null.
 */
package ole.cr.tobecheck.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class RestClient {
    /**
     * Shared by all callers; each new RestClient replaces it with a freshly built instance.
     */
    private static Api api;
    private static String BASE_URL = "https://survey-service.example/api/v1";

    public RestClient() {
        createRestClient();
    }

    private void createRestClient() {
        // The pattern applies to every Date field Gson parses, such as startingDate in the survey
        // responses, so the service must send dates in this layout.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy'-'MM'-'dd HH:mm:ss")
                .create();
        ApiInterceptor requestInterceptor = new ApiInterceptor();
        RestAdapter restAdapter = new RestAdapter.Builder()
                // The system property "tobecheck.baseUrl" points the client at another service.
                .setEndpoint(System.getProperty("tobecheck.baseUrl", BASE_URL))
                .setClient(new OkClient(new OkHttpClient()))
                .setConverter(new GsonConverter(gson))
                // full logging would write the password and api key headers to the log
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(requestInterceptor)
                .build();
        api = restAdapter.create(Api.class);
    }

    public static Api getApi() {
        return api;
    }
}
