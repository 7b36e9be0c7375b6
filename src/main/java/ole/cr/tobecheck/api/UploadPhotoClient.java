/*
 * Sends a point-of-sale photo to the service as a multipart form POST built directly with OkHttp,
 * outside the Retrofit Api. uploadPOSPhoto starts a background thread that calls run. run reads
 * the image from pos.picturePath and posts it to the given url together with the current user's
 * apiKey and the company, distributor and POS ids taken from the POS. The user-agent and apiKey
 * headers that ApiInterceptor would add are set here by hand, since this request does not pass
 * through it.
 */
package ole.cr.tobecheck.api;

import android.util.Log;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;

import ole.cr.tobecheck.api.model.ApiResponse;
import ole.cr.tobecheck.db.Answer;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.User;

import retrofit.Callback;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public class UploadPhotoClient {

    public static void uploadAnswer(String url, Answer answer) {
        //TODO upload photo on answer
    }

    private static String finalURL(String url, POS pos) {
        User user = User.getCurrentUser();
        String substr;
        if (url.endsWith("/"))
            substr = url.substring(0, url.length() - 1);
        else
            substr = url;
        return substr + "?userSecret=" + user.apiKey + "&companyId=" + pos.company.companyId + "&distributorId=" + pos.distributor.distributorId + "&posId=" + pos.posId;


    }

    /**
     * Returns at once. The upload runs on its own thread because run blocks on the network, which
     * Android does not allow on the main thread.
     */
    public static void uploadPOSPhoto(final String url, final POS pos) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UploadPhotoClient.run(url, pos);
                } catch (Exception e) {
                    Log.v("PUTA","VIDA");
                    Log.v("PUTA",String.valueOf(e.getMessage()));
                }
            }
        });

        thread.start();

    }

    /**
     * Blocks until the server replies. It needs a current User and a POS whose company,
     * distributor and picturePath are set, or it throws before any request is sent.
     */
    public static void run(String url, POS pos) throws Exception {
        OkHttpClient client = new OkHttpClient();
        User user = User.getCurrentUser();
        File file = new File(pos.picturePath);
        MultipartBuilder multiPartBuilder = new MultipartBuilder();
        multiPartBuilder.type(MultipartBuilder.FORM);
        // The file part is labelled image/jpg whatever the file holds, and OkHttp reads its bytes
        // from disk only when the request is written.
        multiPartBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file));
        // The remaining fields are added as raw parts with hand-written Content-Disposition
        // headers. Creating their bodies with a null media type leaves them without a
        // Content-Type, as plain form values.
        Headers headers = Headers.of(
                "Content-Disposition",
                "form-data; name=\"userSecret\"");
        multiPartBuilder.addPart(headers, RequestBody.create(null, user.apiKey));

        headers = Headers.of(
                "Content-Disposition",
                "form-data; name=\"companyId\"");

        multiPartBuilder.addPart(headers, RequestBody.create(null, String.valueOf(pos.company.companyId)));

        headers = Headers.of(
                "Content-Disposition",
                "form-data; name=\"distributorId\"");

        multiPartBuilder.addPart(headers, RequestBody.create(null, String.valueOf(pos.distributor.distributorId)));

        headers = Headers.of(
                "Content-Disposition",
                "form-data; name=\"posId\"");

        multiPartBuilder.addPart(headers, RequestBody.create(null, String.valueOf(pos.posId)));

        RequestBody requestBody = multiPartBuilder.build();

        Request request = new Request.Builder()
                .header("apiKey", "YOUR_API_KEY")
                .header("user-agent", "OleCS/Android")
                .url(url)
                .post(requestBody)
                .build();

        // execute is synchronous and throws IOException on a network failure. A non-success status
        // is only logged, and the body is printed to standard output either way.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            Log.v("PUTA","VIDA");
        }
        System.out.println(response.body().string());


    }

    /**
     * Retrofit description of the uploads, with the photo as a multipart part and the ids as query
     * values; the answer variant sends survey, group, question and answer ids instead of company,
     * distributor and POS ids.
     */
    public interface UploadPhotoApi {
        @Multipart
        @POST("/")
        void uploadPOSPhoto(@Header("user-agent") String userAgent, @Header("apiKey") String apiKey, @Part("file") TypedFile photo, @Query("userSecret") String userSecret, @Query("companyId") Integer companyId, @Query("distributorId") Integer distributorId, @Query("posId") Integer posId, Callback<ApiResponse<String>> callback);

        @Multipart
        @POST("/")
        void uploadAnswerPhoto(@Header("user-agent") String userAgent, @Header("apiKey") String apiKey, @Part("file") TypedFile photo, @Query("userSecret") String userSecret, @Query("surveyId") Integer surveyId, @Query("groupId") Integer groupId, @Query("questionId") Integer questionId, @Query("answerId") Integer answerId, Callback<ApiResponse<String>> callback);
    }
}
