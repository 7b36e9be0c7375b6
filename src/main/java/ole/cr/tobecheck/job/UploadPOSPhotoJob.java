/*
 * Uploads one point of sale's picture as a multipart POST to a URL given at construction, and
 * records the outcome in the POS's pictureSent flag. The POS is identified by posId and
 * distributorId. Any exception during the upload is caught in onRun and turns into pictureSent =
 * NO, and the job is never rerun.
 */
package ole.cr.tobecheck.job;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.User;

public class UploadPOSPhotoJob extends Job {

    /**
     * The lowest of the three job priorities.
     */
    public static final int PRIORITY = 70;

    /**
     * These three fields are all the job keeps. The POS is looked up again from posId and
     * distributorId on each run, so its current picturePath is used.
     */
    private String url;
    private Integer posId;
    private Integer distributorId;

    private static final String TAG = UploadPOSPhotoJob.class.getSimpleName();

    public UploadPOSPhotoJob(String url, Integer posId, Integer distributorId) {
        super(new Params(PRIORITY).requireNetwork().persist());
        this.url = url;
        this.posId = posId;
        this.distributorId = distributorId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        try {
            // A failed response and a network or file exception both end up here and leave
            // pictureSent = NO, so onRun does not throw for them.
            run();
        } catch (Exception e) {

            POS pos = POS.getPOS(posId, Distributor.getDistributor(distributorId));
            pos.pictureSent = "NO";
            pos.save();

        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // No rerun for any throwable; onRun already catches exceptions from the upload.
        return false;
    }

    private void run() throws Exception {

        User user = User.getCurrentUser();

        POS pos = POS.getPOS(posId, Distributor.getDistributor(distributorId));

        File file = new File(pos.picturePath);

        // If the picture file is missing, nothing is posted and pictureSent is left unchanged.
        if (file.exists()) {

            OkHttpClient client = new OkHttpClient();

            MultipartBuilder multipartBuilder = new MultipartBuilder();

            multipartBuilder.type(MultipartBuilder.FORM);

            // The picture goes in the file part, with the user's apiKey as userSecret and the
            // company, distributor and POS ids as text parts.
            multipartBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file));

            multipartBuilder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"userSecret\""),
                    RequestBody.create(null, user.apiKey));

            multipartBuilder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"companyId\""),
                    RequestBody.create(null, String.valueOf(pos.company.companyId)));

            multipartBuilder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"distributorId\""),
                    RequestBody.create(null, String.valueOf(pos.distributor.distributorId)));

            multipartBuilder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"posId\""),
                    RequestBody.create(null, String.valueOf(pos.posId)));

            RequestBody requestBody = multipartBuilder.build();

            Request request = new Request.Builder().header("apiKey", "YOUR_API_KEY").header("user-agent", "OleCS/Android").url(url).post(requestBody).build();

            // execute() blocks until the response arrives; the queue runs onRun on its own worker
            // thread, not the main thread.
            Response response = client.newCall(request).execute();

            if (!response.isSuccessful()) {

                pos.pictureSent = "NO";
                pos.save();
                // Closing the body before throwing releases the connection.
                response.body().close();

                throw new IOException("Unexpected response " + response);

            } else {
                Log.v("RESPONSE", response.body().string());

                pos.pictureSent = "YES";
                pos.save();
            }
        }

    }

}
