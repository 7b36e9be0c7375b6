/*
 * Uploads answer photos one at a time as multipart POSTs and removes local photo files that no
 * longer need uploading. onRun starts a cleanup thread, then fetches the upload URL if the job has
 * none yet. It then walks the answers with unsent photos, each upload on its own thread, with each
 * success moving on to the next. The chain ends on other threads, so onRun blocks on a latch until
 * the chain counts it down, then rethrows any recorded error so the queue can decide on a rerun.
 * The URL is kept in a field and reused by later runs of the job.
 */
package ole.cr.tobecheck.job;

import android.os.Environment;
import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import ole.cr.tobecheck.api.RestClient;
import ole.cr.tobecheck.api.model.ApiResponse;
import ole.cr.tobecheck.db.Answer;
import ole.cr.tobecheck.db.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadAnswerPhotoJob extends Job {

    /**
     * Lower than SendDataJob's 100 and higher than UploadPOSPhotoJob's 70.
     */
    public static final int PRIORITY = 80;
    /**
     * Filled by getURLToUpload on the first run. It is not transient, so it is saved with the
     * persisted job and reruns skip the URL request.
     */
    private String url;
    // The upload chain ends on other threads: onRun waits for it, so that a failure reaches
    // shouldReRunOnThrowable.
    private transient CountDownLatch chainEnded;
    /**
     * Set by whichever thread ends the chain with a failure and read by onRun after the latch
     * opens; countDown and await make that write visible to onRun.
     */
    private transient Exception chainError;

    private static final String TAG = UploadAnswerPhotoJob.class.getSimpleName();

    public UploadAnswerPhotoJob() {
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // Both are recreated on every run, because transient fields come back null when a
        // persisted job is restored and a latch opens only once.
        chainEnded = new CountDownLatch(1);
        chainError = null;
        // Cleanup runs on its own thread alongside the upload chain, and onRun does not wait for
        // it.
        deleteSentAnswersPhotos();

        if (url == null) {
            getURLToUpload();
        } else {
            uploadPictures();
        }
        // The chain counts down once at its end: after a failed URL request, an empty photo list,
        // an answer without a server id, or a recorded upload error.
        chainEnded.await();
        if (chainError != null) {
            // Throwing hands the error to the queue, which then asks shouldReRunOnThrowable.
            throw chainError;
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Reruns only while getPendingToUploadPhoto still returns answers.
        boolean shouldReRun = true;

        List<Answer> answers = Answer.getPendingToUploadPhoto();

        if (!(answers != null && answers.size() > 0)) {
            shouldReRun = false;
        }

        return shouldReRun;
    }

    private void getURLToUpload() {

        new RestClient();
        RestClient.getApi().getUploadUrl(new Callback<ApiResponse<String>>() {
            @Override
            public void success(ApiResponse<String> stringApiResponse, Response response) {

                Log.v(TAG, "DID GET THE URL");
                // The uploads start from this callback, so the URL is set before any request uses
                // it.
                url = stringApiResponse.getValue();
                uploadPictures();


            }

            @Override
            public void failure(RetrofitError error) {
                Log.v(TAG, String.valueOf(error.getLocalizedMessage()));
                chainError = error;
                chainEnded.countDown();

            }
        });
    }

    private void uploadPictures() {

        // Only the first answer in the list is handled. Each step that finishes an answer calls
        // this method again, so the list is re-read, and three pending photos take three passes
        // before it is empty and the latch opens.
        List<Answer> answersList = Answer.getNotSentPhotos();

        if (answersList != null && answersList.size() > 0) {

            Log.v(TAG, "PHOTOS TO UPLOAD: " + answersList.size());

            Answer answer = answersList.get(0);

            // An answer without a photo path is marked sent without any request, and the next
            // answer is taken.
            if (answer.photoPath == null) {
                answer.photoSent = "YES";
                answer.save();

                uploadPictures();
            } else {
                Log.v(TAG, "SENDING PHOTO: " + answer.photoPath);

                sendPhotoAnswer(answer);
            }
        } else {
            chainEnded.countDown();
        }
    }

    private void sendPhotoAnswer(final Answer answer) {

        // sendPhoto makes a blocking OkHttp execute() call, which Android rejects on the main
        // thread. Exceptions are logged here and handed to onRun, which rethrows them.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    sendPhoto(answer);

                } catch (Exception e) {

                    Log.v(TAG, "CHECK THIS MARCO: " + e.toString());
                    chainError = e;
                    chainEnded.countDown();

                }
            }
        });

        thread.start();
    }


    private void sendPhoto(Answer answer) throws Exception {

        final User user = User.getCurrentUser();

        File file = new File(answer.photoPath);

        // A missing file counts as done: its path is cleared and the photo is marked sent, so it
        // is not posted.
        if (file.exists()) {

            Log.v(TAG, "TRYING TO UPLOAD: " + answer.photoPath);

            // The form needs the server's answerId. An answer without one, not yet accepted
            // through SendDataJob, is marked not sent, and the chain ends without an error, so
            // onRun returns normally.
            if (answer.answerId > 0) {

                OkHttpClient client = new OkHttpClient();

                MultipartBuilder multipartBuilder = new MultipartBuilder();

                multipartBuilder.type(MultipartBuilder.FORM);

                // The image is the file part. The user's apiKey goes in the userSecret field,
                // followed by the survey, group, question and answer ids as plain text parts.
                multipartBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file));

                multipartBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"userSecret\""),
                        RequestBody.create(null, user.apiKey));

                multipartBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"surveyId\""),
                        RequestBody.create(null, String.valueOf(answer.question.survey.surveyId)));

                multipartBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"groupId\""),
                        RequestBody.create(null, String.valueOf(answer.question.questionGroup.groupId)));

                multipartBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"questionId\""),
                        RequestBody.create(null, String.valueOf(answer.question.questionId)));

                multipartBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"answerId\""),
                        RequestBody.create(null, String.valueOf(answer.answerId)));


                RequestBody requestBody = multipartBuilder.build();

                Request request = new Request.Builder().header("apiKey", "YOUR_API_KEY").header("user-agent", "OleCS/Android").url(url).post(requestBody).build();

                // execute() blocks this worker thread until the response arrives. Network
                // exceptions propagate to the catch in sendPhotoAnswer.
                com.squareup.okhttp.Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {

                    Log.v(TAG, "ERROR UPLOADING");

                    answer.photoSent = "NO";
                    answer.save();
                    // The body is closed before throwing so the connection is released.
                    response.body().close();

                    throw new IOException("Unexpected response " + response);

                } else {

                    Log.v(TAG, "IMAGE UPLOADED");

                    // string() reads the whole body and closes it.
                    Log.v(TAG, response.body().string());

                    answer.photoSent = "YES";
                    answer.save();

                    // Continues on this same thread; the next photo then gets a thread of its own.
                    uploadPictures();


                }
            } else {
                answer.photoSent = "NO";
                answer.save();
                chainEnded.countDown();
            }
        } else {
            Log.v(TAG, "FILE DOESN'T EXISTS: " + answer.photoPath);
            answer.photoPath = null;
            answer.photoSent = "YES";
            answer.save();

            uploadPictures();
        }
    }

    private void deleteSentAnswersPhotos() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                // Photos already uploaded are deleted from disk, and an answer's path is cleared
                // only when the delete succeeds.
                List<Answer> answers = Answer.getSentPhotos();

                for (Answer answer: answers) {

                    if (answer.photoPath != null) {
                        File file = new File(answer.photoPath);

                        if (file.exists()) {

                            Boolean isDeleted = file.delete();

                            if (isDeleted) {

                                answer.photoPath = null;
                                answer.save();

                            }
                        }
                    }
                }

                // Stray files are swept after the per-answer deletes, still on the cleanup thread.
                deleteFiles();
            }
        });
        thread.start();
    }

    private void deleteFiles() {

        // Looks in the shared public Pictures directory.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());

        if (storageDir.exists() && storageDir.isDirectory()) {

            // Only names made of JPEG_, any text, then .jpg are candidates. For example,
            // JPEG_a1.jpg matches, while IMG_a1.jpg and JPEG_a1.png do not.
            final Pattern pattern = Pattern.compile("JPEG_.*\\.jpg");

            File[] flists = storageDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {

                    return pattern.matcher(pathname.getName()).matches();
                }
            });
                    
            // listFiles returns null on an I/O error, in which case nothing is deleted.
            if (flists != null) {

                List<Answer> pendingPhotos = Answer.getNotSentPhotos();
                
                for (File file: flists) {

                    // A file is kept if its absolute path equals the photoPath of any answer whose
                    // photo is not yet sent. Every other matching file is deleted, whether or not
                    // another answer refers to it.
                    Boolean isEligibleToDelete = true;

                    if (pendingPhotos != null && pendingPhotos.size() > 0) {

                        for (Answer answer: pendingPhotos) {

                            String absolutePath = file.getAbsolutePath();

                            if (absolutePath.equals(answer.photoPath)) {

                                isEligibleToDelete = false;

                            }
                        }
                    }

                    if (isEligibleToDelete) {

                        if (file.exists()) {

                            // Delete it!

                            file.delete();

                        }
                    }
                }
            }
        }
    }

}
