/*
 * Adds the user-agent and apiKey headers, both fixed constants, to each request sent through a
 * RestAdapter that installs it, as RestClient does.
 */
package ole.cr.tobecheck.api;

import retrofit.RequestInterceptor;

public class ApiInterceptor implements RequestInterceptor {

    public static final String API_KEY = "YOUR_API_KEY"; // API-KEY goes here
    public static final String USER_AGENT = "OleCS/Android";

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("user-agent", USER_AGENT);
        request.addHeader("apiKey", API_KEY);
    }
}
