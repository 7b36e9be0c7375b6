package ole.cr.tobecheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import ole.cr.tobecheck.api.Api;
import ole.cr.tobecheck.api.RestClient;
import ole.cr.tobecheck.api.model.ApiResponse;
import ole.cr.tobecheck.api.model.CompanyResponse;
import ole.cr.tobecheck.api.model.DistributorResponse;
import ole.cr.tobecheck.api.model.POSResponse;
import ole.cr.tobecheck.api.model.QuestionResponse;
import ole.cr.tobecheck.api.model.SurveyAnswerResponse;
import ole.cr.tobecheck.api.model.SurveyCloseResponse;
import ole.cr.tobecheck.api.model.SurveyResponse;
import ole.cr.tobecheck.api.model.UserResponse;
import ole.cr.tobecheck.db.Generics;
import ole.cr.tobecheck.stub.SurveyService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Every Api call, the unused ones included, reaches the stand-in service (which turns away requests
 * without the apiKey and user-agent headers) and its reply parses.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private static final String SECRET = "secret-ana";
    private SurveyService service;
    private Api api;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.service();
        new RestClient();
        api = RestClient.getApi();
    }

    /** Runs one call and returns its parsed reply, or the RetrofitError of a failed one. */
    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<Callback<T>> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void success(T value, Response response) {
                result.set(value);
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        });
        TestSupport.waitFor("the reply", () -> result.get() != null);
        return (T) result.get();
    }

    @Test
    public void everyCallIsAnsweredAndParsed() {
        ApiResponse<UserResponse> user = call(c -> api.login(Generics.md5("survey123"), "ana", c));
        assertEquals("Ana Mora", user.getValue().toUser().name);
        ApiResponse<List<CompanyResponse>> companies = call(c -> api.getCompanies(c));
        assertEquals(1, companies.getValue().size());
        ApiResponse<CompanyResponse> company = call(c -> api.getCompany(1, c));
        assertEquals("Costa Rica", company.getValue().toCompany().country.name);
        ApiResponse<List<DistributorResponse>> distributors = call(c -> api.getDistributors(SECRET, c));
        assertEquals(2, distributors.getValue().get(0).getPointsOfSale().size());
        assertEquals("Panama", distributors.getValue().get(1).toDistributor().country.name);

        ApiResponse<List<SurveyResponse>> surveys = call(c -> api.getSurveys(SECRET, 7, Api.SURVEY_LEVEL, c));
        assertEquals(2, surveys.getValue().size());
        assertNull(surveys.getValue().get(0).getQuestionGroups());
        ApiResponse<SurveyResponse> survey = call(c -> api.getSurvey(SECRET, 7, Api.GROUP_LEVEL, 300, c));
        assertEquals("Shelf check", survey.getValue().toSurvey().name);
        assertEquals("Prices", survey.getValue().getQuestionGroups().get(1).toQuestionGroup().name);
        ApiResponse<List<QuestionResponse>> questions = call(c -> api.getQuestions(SECRET, 7, 300, 1, c));
        assertEquals(2, questions.getValue().get(1).getOptions().size());

        ApiResponse<List<SurveyAnswerResponse>> opened = call(c -> api.startSurvey(SECRET, 7, 300, 10, 101, "2026-12-01 10:00:00", "Android/1.0", "CODE", c));
        String sessionId = opened.getValue().get(0).getSessionId();
        assertEquals("O", opened.getValue().get(0).getSessionStatus());
        ApiResponse<String> answered = call(c -> api.answerSurvey(SECRET, "3", 1, null, null, null, sessionId, 7, 300, 1, 1, c));
        ApiResponse<String> updated = call(c -> api.answerSurvey(SECRET, "4", 1, null, null, null, sessionId, 7, 300, 1, 1, answered.getResponseCode(), c));
        assertEquals(answered.getResponseCode(), updated.getResponseCode());
        ApiResponse<String> another = call(c -> api.answerSurvey(SECRET, "5", 1, null, null, null, sessionId, 7, 300, 1, 3, null, c));
        assertNotEquals(answered.getResponseCode(), another.getResponseCode());
        assertEquals("4", service.answers.get(answered.getResponseCode()).get("value").getAsString());
        ApiResponse<List<SurveyCloseResponse>> closed = call(c -> api.closeSurvey(sessionId, SECRET, "2026-12-01 10:30:00", c));
        assertEquals(30, closed.getValue().get(0).getEndingDate().getMinutes());
        ApiResponse<List<SurveyAnswerResponse>> last = call(c -> api.getPOSLastAnswerHeader(101, 300, SECRET, c));
        assertEquals("C", last.getValue().get(0).getSessionStatus());
        assertEquals(10, last.getValue().get(0).getStartingDate().getHours());

        ApiResponse<List<POSResponse>> pos = call(c -> api.updatePOS("Sol", "Av 9", "1", "Luis", "l@x.cr", 101, SECRET, c));
        assertEquals(1, pos.getValue().size());
        ApiResponse<List<POSResponse>> geo = call(c -> api.updatePOSGeo("9.5", "-84.1", 101, SECRET, c));
        assertEquals(1, geo.getValue().size());
        assertEquals("9.5", service.posUpdates.get(1).get("lat").getAsString());
        ApiResponse<String> uploadUrl = call(c -> api.getUploadUrl(c));
        ApiResponse<String> posUploadUrl = call(c -> api.getPOSUploadUrl(c));
        assertTrue(uploadUrl.getValue().startsWith("http://127.0.0.1:"));
        assertTrue(posUploadUrl.getValue().endsWith("/upload/pos"));
    }

    @Test
    public void wrongCredentialsGetNoUserAndAWrongKeyAnError() {
        ApiResponse<UserResponse> user = call(c -> api.login(Generics.md5("nope"), "ana", c));
        assertNull(user.getValue());
        Object error = ApiTest.<ApiResponse<List<DistributorResponse>>>call(c -> api.getDistributors("wrong", c));
        assertEquals(401, ((RetrofitError) error).getResponse().getStatus());
    }
}
