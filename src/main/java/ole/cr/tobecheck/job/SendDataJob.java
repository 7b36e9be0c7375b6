/*
 * Uploads locally stored survey data to the REST API as one chain of asynchronous calls, one
 * record per request. Each run first starts sessions for unsent answer headers, then sends pending
 * answers, then closes finished open headers, and finally pushes modified points of sale. Each
 * stage moves to the next only when its own list is empty, and each success callback calls its
 * stage again for the next record. Because the Retrofit calls return through callbacks, onRun
 * finishes before the chain does, and failures only log or reset a record's flag rather than
 * throwing.
 */
package ole.cr.tobecheck.job;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.List;

import ole.cr.tobecheck.api.RestClient;
import ole.cr.tobecheck.api.model.ApiResponse;
import ole.cr.tobecheck.api.model.POSResponse;
import ole.cr.tobecheck.api.model.SurveyAnswerResponse;
import ole.cr.tobecheck.api.model.SurveyCloseResponse;
import ole.cr.tobecheck.db.Answer;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Generics;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendDataJob extends Job {

    /**
     * The largest of the three job priorities in these jobs; the photo jobs use 80 and 70.
     */
    public static final int PRIORITY = 100;
    /**
     * Device and version as joined by the constructor, sent with every startSurvey call.
     */
    private String deviceIdentifier;
    private static final String TAG = SendDataJob.class.getSimpleName();

    public SendDataJob(String deviceIdentifier, String versionNumber) {
        // The queue holds the job until a network is available and, since persist() is set, keeps
        // it across app restarts.
        super(new Params(PRIORITY).requireNetwork().persist());
        // Both parts are joined with a slash, e.g. "Android" and "1.0" give "Android/1.0".
        this.deviceIdentifier = deviceIdentifier + "/" + versionNumber;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // This only starts the chain. The network calls end on callbacks after onRun has returned,
        // so a failed request does not reach shouldReRunOnThrowable.
        sendPendingHeaders();
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Reruns while any header or answer is still pending; open headers or modified POS alone
        // do not cause a rerun.
        boolean shouldReRun = true;

        List<AnswerHeader> headers = AnswerHeader.getPendingToSend();

        if (!(headers != null && headers.size() > 0)) {
            List<Answer> answers = Answer.getPendingToSend();

            if (!(answers != null && answers.size() > 0)) {
                shouldReRun = false;

            }
        }

        return shouldReRun;
    }

    private void sendPendingHeaders() {

        AnswerHeader.verifySentHeaders();

        List<AnswerHeader> headers = AnswerHeader.getPendingToSend();

        if (headers != null && headers.size() > 0) {

           // Only the first pending header is sent. Its success callback re-enters this method, so
           // three pending headers take three round trips before any answer is sent.
           AnswerHeader header = headers.get(0);

            sendAnswerHeader(header);

        } else {
            // Answers wait until no header is pending, since sendAnswer needs the sessionId that a
            // started header receives.
            sendPendingAnswers();

        }
    }


    private void sendPendingAnswers() {

        List<Answer> answers = Answer.getPendingToSend();

        if (answers != null && answers.size() > 0) {
            Answer answer = answers.get(0);
            // An answerId of 0 means the server has not accepted this answer yet. Its photo is
            // marked not sent, because UploadAnswerPhotoJob only posts photos of answers whose
            // answerId is above 0.
            if (answer.answerId == 0) {
                answer.photoSent = "NO";
                answer.save();
            }

            // If the answer's header has no sessionId, sendAnswer makes no request and the chain
            // stops here for this run.
            sendAnswer(answer);



        } else  {
            // Headers are closed only once no answer is pending.
            sendPendingHeadersToClose();

        }
    }

    private void sendPendingHeadersToClose() {

        List<AnswerHeader> answerHeaders = AnswerHeader.getOpenHeaders();

        if (answerHeaders != null && answerHeaders.size() > 0) {

            AnswerHeader header = answerHeaders.get(0);

            List<Question> questions = Question.getAllQuestions(header.survey);

            // A header is closed only when it has at least as many answers as its survey has
            // questions, e.g. 10 answers for 10 questions. With 9 answers nothing is sent, and
            // this run ends without reaching the POS stage.
            if (header.answers().size() >= questions.size()) {
                closeHeader(header);

            }
        } else {
            // Modified POS are sent only when no header is left open.
            sendModifiedPOS();
        }
    }

    private void closeHeader(final AnswerHeader answerHeader) {

        User user = User.getCurrentUser();

        // Without a current user or an end date the header is not closed and the chain ends.
        if (user != null && answerHeader.endDate != null) {

            new RestClient();
            RestClient.getApi().closeSurvey(answerHeader.sessionId, user.secret, Utils.dateToString(answerHeader.endDate, Utils.DateFormatType.DATE_FULL), new Callback<ApiResponse<List<SurveyCloseResponse>>>() {
                @Override
                public void success(ApiResponse<List<SurveyCloseResponse>> listApiResponse, Response response) {

                    // Only a non-empty result stores the session status; an empty list saves
                    // nothing and ends the chain.
                    if (listApiResponse.getValue() != null && listApiResponse.getValue().size() > 0) {

                        SurveyCloseResponse surveyCloseResponse = listApiResponse.getValue().get(0);

                        answerHeader.status = surveyCloseResponse.getSessionStatus();
                        answerHeader.save();

                        // Re-enters the stage for the next open header.
                        sendPendingHeadersToClose();
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    Log.v(TAG, String.valueOf(error.getLocalizedMessage()));
                }
            });

        }

    }

    private void sendAnswerHeader(final AnswerHeader answerHeader) {

        User user = User.getCurrentUser();

        // A header already marked sent is skipped, which also ends the chain for this run.
        if (user != null && !(Generics.stringToBoolean(answerHeader.sent))) {

            new RestClient();
            // The start date goes out in DATE_FULL format, together with the survey, distributor,
            // POS and the header's local code.
            RestClient.getApi().startSurvey(user.secret, user.userId, answerHeader.survey.surveyId, answerHeader.pos.distributor.distributorId, answerHeader.pos.posId, Utils.dateToString(answerHeader.startDate, Utils.DateFormatType.DATE_FULL), this.deviceIdentifier,answerHeader.code, new Callback<ApiResponse<List<SurveyAnswerResponse>>>() {
                @Override
                public void success(ApiResponse<List<SurveyAnswerResponse>> listApiResponse, Response response) {

                    final List<SurveyAnswerResponse> list = listApiResponse.getValue();

                    // The save and the next request run on a new thread instead of on the Retrofit
                    // callback thread, which on Android is the main thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (list != null && list.size() > 0) {

                                SurveyAnswerResponse surveyAnswerResponse = list.get(0);

                                // The sessionId stored here is what sendAnswer requires before it
                                // sends any answer of this header.
                                answerHeader.sessionId = surveyAnswerResponse.getSessionId();
                                answerHeader.sent = "YES";
                                answerHeader.status = surveyAnswerResponse.getSessionStatus();
                                answerHeader.save();

                                // Starts the next header, or moves on to answers when none is
                                // pending.
                                sendPendingHeaders();

                            }
                        }
                    });

                    thread.start();
                }

                @Override
                public void failure(RetrofitError error) {

                    Log.v(TAG, String.valueOf(error.getLocalizedMessage()));

                    // The chain ends here, and the header is saved with sent = NO.
                    answerHeader.sent = "NO";
                    answerHeader.save();
                }
            });
        }
    }

    public void sendAnswer(final Answer answer) {

        // Without a sessionId no request is made and the chain stops.
        if (answer.answerHeader.sessionId != null) {

            new RestClient();
            // The current answerId is sent as well; it is 0 for an answer the server has not
            // accepted.
            RestClient.getApi().answerSurvey(answer.answerHeader.user.secret, answer.value, answer.answerHeader.user.company.companyId, answer.comment, answer.description, answer.option, answer.answerHeader.sessionId, answer.answerHeader.user.userId, answer.answerHeader.survey.surveyId, answer.question.questionGroup.groupId, answer.question.questionId , answer.answerId, new Callback<ApiResponse<String>>() {
                @Override
                public void success(ApiResponse<String> stringApiResponse, Response response) {

                    Integer code = stringApiResponse.getResponseCode();

                    // A response code of 0 saves nothing and ends the chain. Any other code is
                    // taken as the server's id for the answer, e.g. 512 becomes answerId 512.
                    if (code != 0) {

                        answer.sent = "YES";
                        answer.answerId = stringApiResponse.getResponseCode();
                        answer.save();

                        // Send next one
                        sendPendingAnswers();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Nothing is thrown; the answer is saved as unsent and the chain ends.
                    answer.sent = "NO";
                    answer.save();
                }
            });
        }
    }

    private void sendModifiedPOS() {
        // Only the first modified POS is sent. Success re-enters this method for the next one, and
        // an empty list ends the chain.
        List<POS> posList = POS.getAllModifiedPOS();

        if (posList != null && posList.size() > 0) {

            POS pos = posList.get(0);

            sendPOS(pos);

        }
    }

    private void sendPOS(final POS pos) {

        if (pos != null) {

            User user = User.getCurrentUser();

            // Sends the POS's editable details along with the current user's secret.
            RestClient.getApi().updatePOS(pos.name, pos.address, pos.telephone, pos.boss, pos.email, pos.posId, user.secret, new Callback<ApiResponse<List<POSResponse>>>() {
                @Override
                public void success(ApiResponse<List<POSResponse>> listApiResponse, Response response) {

                    List<POSResponse> list = listApiResponse.getValue();

                    // A non-empty result clears the modified flag; an empty one leaves it set and
                    // ends the chain.
                    if (list != null && list.size() > 0) {

                        pos.modified = "NO";
                        pos.save();

                        sendModifiedPOS();
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    // The POS stays marked modified, and the chain ends.
                    pos.modified = "YES";
                    pos.save();
                }
            });


        }

    }

}
