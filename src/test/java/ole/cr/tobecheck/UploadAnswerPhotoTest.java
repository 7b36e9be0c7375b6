/*
 * Checks UploadAnswerPhotoJob over two runs against the SurveyService. The test builds a header
 * for survey 300 that already has session S-1. It holds one answer whose photo file does not exist
 * and one answer with id 5001 and a four-byte photo; a stray empty file is also placed in the
 * public Pictures folder. The first run has its first upload refused, so it must run again, upload
 * the photo with the answer's ids and the user's secret, and clear the missing photo. The second
 * run deletes the uploaded photo and the stray file without uploading again.
 */
package ole.cr.tobecheck;

import android.os.Environment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import ole.cr.tobecheck.application.ToBeCheckApplication;
import ole.cr.tobecheck.db.Answer;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.Generics;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.job.UploadAnswerPhotoJob;
import ole.cr.tobecheck.stub.SurveyService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * UploadAnswerPhotoJob uploads the photos of sent answers and cleans up after them.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadAnswerPhotoTest {

    @Test
    public void photosOfSentAnswersAreUploadedThenDeleted() throws Exception {
        SurveyService service = TestSupport.service();
        TestSupport.logInAndDownload();
        Survey survey = Survey.getSurvey(300, Company.getCompany(1));
        List<Question> questions = Question.getAllQuestions(survey);
        // This overload takes the session id "S-1" directly, so there is no session to wait for
        // before adding answers.
        AnswerHeader header = AnswerHeader.newAnswerHeader(User.getCurrentUser(), POS.getPOS(101, Distributor.getDistributor(10)), survey, new Date(), "S-1", "Android", "1.0");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File missing = new File(pictures, "JPEG_missing.jpg");
        Answer withoutFile = Answer.newAnswer(header, questions.get(0), "3", null, null, -1, missing.getPath());
        File photo = new File(pictures, "JPEG_1_photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        Answer answer = Answer.newAnswer(header, questions.get(1), "1", null, null, 1, photo.getPath());
        // The upload is expected to carry answerId 5001, so the id is set and saved before the job
        // is queued.
        answer.answerId = 5001;
        answer.save();
        File stray = new File(pictures, "JPEG_stray.jpg");
        // createNewFile returns false if a file by this name is already there, which fails the
        // test rather than letting it check an unrelated file.
        assertTrue(stray.createNewFile());

        // The service refuses the first upload: the job runs again.
        service.uploadsToRefuse.set(1);
        ToBeCheckApplication.getInstance().getJobManager().addJobInBackground(new UploadAnswerPhotoJob());

        // photoSent turns YES only after a successful upload, so this wait covers both the refused
        // attempt and the retry.
        TestSupport.waitFor("the upload", () -> Generics.YES.equals(answer.photoSent));
        JsonObject upload = service.uploads.get(0);
        assertEquals("answer", upload.get("kind").getAsString());
        assertEquals("5001", upload.get("answerId").getAsString());
        // The question at index 1 has id 2 and belongs to group 1 of survey 300, and the upload
        // carries all of these along with the answer id.
        assertEquals("2", upload.get("questionId").getAsString());
        assertEquals("1", upload.get("groupId").getAsString());
        assertEquals("300", upload.get("surveyId").getAsString());
        assertEquals("user-key-ana", upload.get("userSecret").getAsString());
        // The service records the uploaded bytes at a path of its own; reading them back shows
        // that the file's content was sent, not just its name.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(upload.get("path").getAsString()).toPath()));
        // A photo whose file is gone can't be sent: it no longer holds up the queue.
        assertNull(withoutFile.photoPath);
        assertEquals(Generics.YES, withoutFile.photoSent);

        // The next run deletes the sent photo and stray camera files.
        ToBeCheckApplication.getInstance().getJobManager().addJobInBackground(new UploadAnswerPhotoJob());
        TestSupport.waitFor("the clean-up", () -> !photo.exists() && !stray.exists());
        // There is still only one upload after the second run, so a photo already marked sent is
        // not uploaded again.
        assertEquals(1, service.uploads.size());
    }
}
