/*
 * Declares the Retrofit endpoints the app calls on the survey service; RestClient builds the
 * working implementation. Every method is an asynchronous GET. Its arguments travel as URL query
 * parameters, except the login password, which goes in a header. Its result arrives through a
 * Callback wrapped in an ApiResponse envelope. The survey flow spans several calls: startSurvey
 * returns SurveyAnswerResponse items carrying a sessionId, and answerSurvey and closeSurvey each
 * take a sessionId. Most calls also carry a secureKey query value.
 */
package ole.cr.tobecheck.api;

import java.util.List;

import ole.cr.tobecheck.api.model.ApiResponse;
import ole.cr.tobecheck.api.model.CompanyResponse;
import ole.cr.tobecheck.api.model.DistributorResponse;
import ole.cr.tobecheck.api.model.POSResponse;
import ole.cr.tobecheck.api.model.QuestionResponse;
import ole.cr.tobecheck.api.model.SurveyAnswerResponse;
import ole.cr.tobecheck.api.model.SurveyCloseResponse;
import ole.cr.tobecheck.api.model.SurveyResponse;
import ole.cr.tobecheck.api.model.UserResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * Interface with the needed endpoints
 */
public interface Api {
    /**
     * Candidate values for the level argument of getSurveys and getSurvey.
     */
    public static final String GROUP_LEVEL = "GROUP_LEVEL";
    public static final String SURVEY_LEVEL = "SURVEY_LEVEL";

    @GET("/upload/url")
    void getUploadUrl(Callback<ApiResponse<String>> callback);

    @GET("/upload/posPictureUrl")
    void getPOSUploadUrl(Callback<ApiResponse<String>> callback);

    /**
     * The path already fixes level=POS in its query string, so Retrofit appends secureKey after it
     * as a further parameter.
     */
    @GET("/distributors/get?level=POS")
    void getDistributors(@Query("secureKey") String secureKey, Callback<ApiResponse<List<DistributorResponse>>> callback);

    @GET("/surveys/get")
    void getSurveys(@Query("secureKey") String secureKey, @Query("userId") Integer userId, @Query("level") String level, Callback<ApiResponse<List<SurveyResponse>>> callback);

    /**
     * Same path as getSurveys, plus surveyId, but the callback expects one SurveyResponse instead
     * of a list. Gson parses the value into the declared type, so each signature must match the
     * shape the service returns.
     */
    @GET("/surveys/get")
    void getSurvey(@Query("secureKey") String secureKey, @Query("userId") Integer userId, @Query("level") String level, @Query("surveyId") Integer surveyId, Callback<ApiResponse<SurveyResponse>> callback);

    @GET("/pos/updateGeo")
    void updatePOSGeo(@Query("lat") String lat, @Query("lon") String lon, @Query("posId") Integer posId, @Query("secureKey") String secureKey, Callback<ApiResponse<List<POSResponse>>> callback);

    @GET("/pos/update")
    void updatePOS(@Query("name") String name, @Query("address") String address, @Query("telephone") String telephone, @Query("boss") String boss, @Query("email") String email, @Query("posId") Integer posId, @Query("secureKey") String secureKey, Callback<ApiResponse<List<POSResponse>>> callback);

    /**
     * The password goes in a request header while the user name is a query parameter, so the
     * password stays out of the URL.
     */
    @GET("/users/get")
    void login(@Header("password") String password, @Query("user") String user, Callback<ApiResponse<UserResponse>> callback);

    /**
     * The query name deviceDate is bound to the Java parameter deviceTime, so callers pass the
     * device time string there.
     */
    @GET("/surveys/open")
    void startSurvey(@Query("secureKey") String secureKey, @Query("userId") Integer userId, @Query("surveyId") Integer surveyId, @Query("distributorId") Integer distributorId, @Query("posId") Integer posId, @Query("deviceDate") String deviceTime, @Query("deviceIdentifier") String deviceIdentifier, @Query("deviceSurveyId") String deviceSurveyId, Callback<ApiResponse<List<SurveyAnswerResponse>>> callback);

    @GET("/surveys/answer")
    void answerSurvey(@Query("secureKey") String secureKey, @Query("value") String value, @Query("companyId") Integer companyId, @Query("comment") String comment, @Query("description") String description, @Query("optionId") Integer optionId, @Query("sessionId") String sessionId, @Query("userId") Integer userId, @Query("surveyId") Integer surveyId, @Query("groupId") Integer groupId, @Query("questionId") Integer questionId, @Query("answerId") Integer answerId, Callback<ApiResponse<String>> callback);

    @GET("/surveys/answer")
    void answerSurvey(@Query("secureKey") String secureKey, @Query("value") String value, @Query("companyId") Integer companyId, @Query("comment") String comment, @Query("description") String description, @Query("optionId") Integer optionId, @Query("sessionId") String sessionId, @Query("userId") Integer userId, @Query("surveyId") Integer surveyId, @Query("groupId") Integer groupId, @Query("questionId") Integer questionId, Callback<ApiResponse<String>> callback);

    /**
     * Besides secureKey and deviceDate, only the sessionId identifies what this call closes.
     */
    @GET("/surveys/close")
    void closeSurvey(@Query("sessionId") String sessionId, @Query("secureKey") String secureKey, @Query("deviceDate") String deviceTime, Callback<ApiResponse<List<SurveyCloseResponse>>> callback);

    @GET("/companies/get")
    void getCompanies(Callback<ApiResponse<List<CompanyResponse>>> callback);

    /**
     * Shares its path with getCompanies and differs by companyId and by expecting a single
     * CompanyResponse; neither company call sends secureKey.
     */
    @GET("/companies/get")
    void getCompany(@Query("companyId") Integer companyId, Callback<ApiResponse<CompanyResponse>> callback);

    /**
     * Returns session records in the same SurveyAnswerResponse shape as startSurvey, so both
     * results can go through toAnswerHeader.
     */
    @GET("/surveys/lastSession")
    void getPOSLastAnswerHeader(@Query("posId") Integer posId, @Query("surveyId") Integer surveyId, @Query("secureKey") String secureKey, Callback<ApiResponse<List<SurveyAnswerResponse>>> callback);

    @GET("/surveys/questions")
    void getQuestions(@Query("secureKey") String secureKey, @Query("userId") Integer userId, @Query("surveyId") Integer surveyId, @Query("groupId") Integer groupId, Callback<ApiResponse<List<QuestionResponse>>> callback);
}
