/*
 * A persistent, network-bound job that refreshes local data from the REST API in a chain of
 * callbacks. onRun marks stored rows live and starts with distributors and points of sale. Their
 * success starts the survey fetch, and that then walks the pending question groups one request at
 * a time, using each group's questionsDownloaded flag as shared state. Pictures are written to the
 * picture folder on separate threads, and old files there are pruned against stored paths before
 * each fetch. Progress and failure reach the rest of the app only as EventBus events.
 */
package ole.cr.tobecheck.job;

import android.webkit.URLUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import ole.cr.tobecheck.api.Api;
import ole.cr.tobecheck.api.RestClient;
import ole.cr.tobecheck.api.model.ApiResponse;
import ole.cr.tobecheck.api.model.DistributorResponse;
import ole.cr.tobecheck.api.model.OptionResponse;
import ole.cr.tobecheck.api.model.POSResponse;
import ole.cr.tobecheck.api.model.QuestionGroupResponse;
import ole.cr.tobecheck.api.model.QuestionResponse;
import ole.cr.tobecheck.api.model.SurveyAnswerResponse;
import ole.cr.tobecheck.api.model.SurveyResponse;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadDataJob extends Job {

    private static final String TAG = DownloadDataJob.class.getSimpleName();

    public static final int PRIORITY = 90;

    /**
     * Params marks the job to run only with a network connection and to be persisted, so the queue
     * keeps it across restarts.
     */
    public DownloadDataJob() {
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // Each table is reset to "NO" before the fetch, so every stored row counts as live while
        // it runs.
        Survey.setAllNotDeleted();
        QuestionGroup.setAllNotDeleted();
        Question.setAllNotDeleted();
        Distributor.setAllNotDeleted();
        POS.setAllNotDeleted();
        User currentUser=User.getCurrentUser();
        // With no logged-in user nothing is requested and no event is posted.
        if (currentUser!=null){
            getDistributors(currentUser);
        }
    }

    @Override
    protected void onCancel() {
    }

    /**
     * Retries only while some group still has questionsDownloaded "NO"; an empty pending list
     * gives false.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        List<QuestionGroup> qGroups=QuestionGroup.groupsToDownload();
        return (qGroups.size()>0);
    }

    private void getSurveys(User user){

        if (user!=null) {
            new RestClient();
            Api api = RestClient.getApi();
            api.getSurveys(user.secret, user.userId,"GROUP_LEVEL", new Callback<ApiResponse<List<SurveyResponse>>>() {
                @Override
                public void success(ApiResponse<List<SurveyResponse>> listApiResponse, Response response) {
                    final List<SurveyResponse> surveys=listApiResponse.getValue();
                    // An empty or null survey list is reported as an ErrorEvent, so
                    // DataDownloadedEvent is never posted in that case.
                    if (surveys!=null && surveys.size()>0){
                        // Retrofit 1 delivers callbacks on the Android main thread by default, so
                        // the database writes move to a worker thread.
                        Thread surveysThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (SurveyResponse surveyResponse:surveys){
                                     surveyResponse.toSurvey();
                                    if(surveyResponse.getQuestionGroups()!=null&& surveyResponse.getQuestionGroups().size()>0) {
                                        for (QuestionGroupResponse questionGroupResponse : surveyResponse.getQuestionGroups())
                                            questionGroupResponse.toQuestionGroup();
                                }
                                }
                                // loadPendingQuestions returns once the first group's request is
                                // sent, so searchForLastSession runs while question downloads are
                                // still going on.
                                loadPendingQuestions();
                                //At the end we check for last session of each POS and Survey in DB
                                searchForLastSession();
                            }
                        });
                        surveysThread.start();
                    }else{
                        EventBus.getDefault().post(new ErrorEvent());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    EventBus.getDefault().post(new ErrorEvent());
                }
            });
        }

    }


    /**
     * Drives a loop through callbacks: each successful getQuestions marks its group "YES" and
     * calls back here. For example, three pending groups give three requests in turn, then
     * DataDownloadedEvent. A failed request posts ErrorEvent and ends the chain, leaving the
     * remaining groups at "NO".
     */
    private void loadPendingQuestions(){
        List<QuestionGroup> qGroups=QuestionGroup.groupsToDownload();
        if (qGroups.size()>0){//there are questionGroups to load
            QuestionGroup qGroup=qGroups.get(0);
            // If no user is logged in by now, getQuestions sends nothing and the chain stops
            // without an event.
            getQuestions(User.getCurrentUser(),qGroup);
        }else {//we finish loading all the data so we send the event
            EventBus.getDefault().post(new DataDownloadedEvent());
        }
    }
    private void getQuestions(User user, final QuestionGroup questionGroup){

        // Pruning runs before every group's request, even when user is null.
        deleteQuestionFiles();

        if (user!=null) {
            new RestClient();
            Api api = RestClient.getApi();

            // questionGroup.survey must be set, since its surveyId is read here.
            api.getQuestions(user.secret,user.userId,questionGroup.survey.surveyId,questionGroup.groupId, new Callback<ApiResponse<List<QuestionResponse>>>() {
                @Override
                public void success(ApiResponse<List<QuestionResponse>> listApiResponse, Response response) {
                    final List<QuestionResponse> questionResponses=listApiResponse.getValue();
                    Thread questionsThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (questionResponses!=null && questionResponses.size()>0){
                                for (QuestionResponse questionResponse:questionResponses){
                                    final Question question=questionResponse.toQuestion();
                                    for (OptionResponse optionResponse:questionResponse.getOptions()){
                                        optionResponse.toOption();
                                    }
                                    // One thread per question, none awaited, so the group is
                                    // marked done and the next group is requested while pictures
                                    // may still be downloading.
                                    Thread questionThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadQuestionPic(question);
                                        }
                                    });
                                    questionThread.start();
                                }
                            }
                            // The group is marked as done even when it has no questions, so the
                            // loop moves on to the next group.
                            questionGroup.questionsDownloaded="YES";
                            questionGroup.save();
                            loadPendingQuestions();
                        }
                    });
                    questionsThread.start();
                }

                @Override
                public void failure(RetrofitError error) {
                    EventBus.getDefault().post(new ErrorEvent());
                }
            });
        }

    }
    /**
     * First link of the chain. Its success always goes on to getSurveys, even when no distributors
     * come back.
     */
    private void getDistributors(final User user){

        // Stale point-of-sale pictures are pruned before new ones are fetched.
        deletePOSFiles();

        if (user!=null) {
            new RestClient();
            Api api = RestClient.getApi();
            api.getDistributors(user.secret, new Callback<ApiResponse<List<DistributorResponse>>>() {
                @Override
                public void success(ApiResponse<List<DistributorResponse>> listApiResponse, Response response) {
                    final List<DistributorResponse> distributors=listApiResponse.getValue();
                    Thread distributorsThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // With an empty or null list no POSDownloadedEvent is posted, but
                            // surveys are still fetched.
                            if (distributors!=null && distributors.size()>0){
                                for (DistributorResponse distributorResponse:distributors){
                                    distributorResponse.toDistributor();
                                    for (POSResponse posResponse : distributorResponse.getPointsOfSale()){
                                        final POS pos=posResponse.toPOS();
                                        // Each point-of-sale picture downloads on its own thread,
                                        // which nobody waits on.
                                        Thread posThread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                downloadPOSPic(pos);
                                            }
                                        });
                                        posThread.start();
                                    }


                                }
                                EventBus.getDefault().post(new POSDownloadedEvent());
                            }
                            getSurveys(user);
                        }
                    });
                    distributorsThread.start();
                }

                @Override
                public void failure(RetrofitError error) {
                    EventBus.getDefault().post(new ErrorEvent());
                }
            });
        }
    }

    /**
     * Deletes each "POS_*.jpg" file in the picture folder whose absolute path equals no stored POS
     * picturePath. The match is case-sensitive and needs the exact suffix, so "POS_1.jpg" and
     * "POS_.jpg" are checked while "pos_1.jpg" and "POS_1.jpeg" are left alone.
     */
    private void deletePOSFiles(){
        // Searching Images to delete
        File folder = Utils.getPictureFolder();

        if ((folder.exists() && folder.isDirectory())) {

            final Pattern p = Pattern.compile("POS_.*\\.jpg");

            File[] flists = folder.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return p.matcher(file.getName()).matches();
                }
            });
            // listFiles returns null on an I/O error, in which case nothing is deleted.
            if(flists!=null) {
                // Deleting non necessary files
                List<POS> posList = POS.getAllPOSWithPhoto();
                for (File file : flists) {
                    Boolean delete = true;
                    // Every stored path is compared with every file, so the cost grows as files
                    // times rows; the comparison is an exact string match.
                    if (posList != null && posList.size() > 0) {
                        for (POS pos : posList) {
                            String path = file.getAbsolutePath();
                            if (pos.picturePath != null && pos.picturePath.equals(path)) {
                                delete = false;
                            }
                        }
                    }
                if (delete && file.exists()) {
                    file.delete();
                }
            }
        }
    }
    }
    /**
     * Same pruning as deletePOSFiles for "QTN_*.jpg" files, checked against stored question
     * picture paths. Paths on soft-deleted questions still protect their files.
     */
    private void deleteQuestionFiles(){
        // Searching Images to delete
        File folder = Utils.getPictureFolder();

        if ((folder.exists() && folder.isDirectory())) {
            final Pattern p = Pattern.compile("QTN_.*\\.jpg");

            File[] flists = folder.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return p.matcher(file.getName()).matches();
                }
            });
            if(flists!=null) {
                // Deleting non necessary files
                List<Question> questions = Question.getAllQuestionsWithPhoto();
                for (File file : flists) {
                    Boolean delete = true;
                    if (questions != null && questions.size() > 0) {
                        for (Question question : questions) {
                            String path = file.getAbsolutePath();
                            if (question.picturePath != null && question.picturePath.equals(path)) {
                                delete = false;
                            }
                        }
                    }
                    if (delete && file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }
    /**
     * Runs only when pictureCode is set and URLUtil accepts the URL built from it. Any old file is
     * replaced by an empty new one before the download.
     */
    private void downloadPOSPic(POS pos){
        if (pos.pictureCode != null && URLUtil.isValidUrl(pos.getPictureURL())) {
            File file = new File (Utils.getPictureFolder(), pos.getPictureName());
            if (file.exists())
                file.delete ();
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                // A failed createNewFile is only printed; the download is still attempted.
                e.printStackTrace();
            }

            Utils.downloadFile(pos.getPictureURL(), file);
            // Unlike questions, the path is stored only after downloadFile returns, so a pruning
            // pass during the download would not protect this file.
            pos.picturePath=file.getPath();
            pos.save();
        }
    }
    private void downloadQuestionPic(Question question){
        // A null or invalid URL leaves picturePath as it was.
        if (question.pictureUrl != null && URLUtil.isValidUrl(question.pictureUrl)) {
            String name = question.getPictureName();
            File file = new File (Utils.getPictureFolder(), name);
            if (file.exists())
                file.delete ();
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // The path is stored before the download, so that the pruning that the next group's
            // fetch starts with keeps this file.
            question.picturePath=file.getPath();
            question.save();
            Utils.downloadFile(question.pictureUrl, file);
        }
    }
    /**
     * Sends one request per pair of live POS and live survey, for example 4 points of sale and 3
     * surveys give 12 requests, all on this one background thread.
     */
    private void searchForLastSession(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<POS> allPOS = POS.getAllPOS();
                List<Survey> allSurveys = Survey.getAllSurveys();
                for (POS pos : allPOS) {
                    for (Survey survey : allSurveys) {
                        getLastSession(pos, survey);
                    }
                }
            }
        });
        thread.start();
    }
    /**
     * A failed request is ignored: no event is posted and no retry is made. A null pos or no
     * logged-in user sends nothing.
     */
    private void getLastSession(POS pos, final Survey survey){

        if (pos!=null){
            User user=User.getCurrentUser();
            if(user!=null){
                Api api=RestClient.getApi();
                api.getPOSLastAnswerHeader(pos.posId, survey.surveyId, user.secret, new Callback<ApiResponse<List<SurveyAnswerResponse>>>() {
                    @Override
                    public void success(ApiResponse<List<SurveyAnswerResponse>> listApiResponse, Response response) {
                        final List<SurveyAnswerResponse> value=listApiResponse.getValue();
                        if (value!=null&&value.size()>0){
                            for (SurveyAnswerResponse session:value){
                                session.toAnswerHeader();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }

    }

    /**
     * The events carry no data; subscribers react to the type alone. As inner non-static classes,
     * each instance holds a reference to the job that created it.
     */
    public class ErrorEvent{

    }

    public class DataDownloadedEvent{

    }
    public class POSDownloadedEvent{

    }
}
