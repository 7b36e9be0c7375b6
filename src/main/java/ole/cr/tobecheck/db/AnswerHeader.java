/*
 * Stores one survey session as a header that ties a user, POS and survey to a start time, and
 * tracks its status and send state. newAnswerHeader builds a code from those four values and looks
 * for a header with that code for the current user. It updates that header or creates a new one,
 * saves it, and when no sessionId is given it queues a SendDataJob on the application's job
 * manager. The other queries select headers by sent flag, by open status for the current user, or
 * as the latest for a POS and survey.
 */
package ole.cr.tobecheck.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ole.cr.tobecheck.application.ToBeCheckApplication;
import ole.cr.tobecheck.job.SendDataJob;

import static ole.cr.tobecheck.db.Generics.NO;
import static ole.cr.tobecheck.db.Generics.YES;

@Table(name = "AnswerHeader")
public class AnswerHeader extends Model {

    private static final String TAG = AnswerHeader.class.getSimpleName();

    /**
     * These are the values stored in status, and the shorter newAnswerHeader overloads start every
     * header as open.
     */
    public static final String SURVEY_STATUS_COMPLETED = "C";
    public static final String SURVEY_STATUS_OPEN = "O";

    @Column(name = "code")
    public String code;

    /**
     * Set only when a caller passes a non-null sessionId, and verifySentHeaders resets sent to NO
     * for any header whose sessionId is still null.
     */
    @Column(name = "sessionId")
    public String sessionId;

    @Column(name = "startDate")
    public Date startDate;

    @Column(name = "endDate")
    public Date endDate;

    @Column(name = "sent")
    public String sent;

    @Column(name = "status")
    public String status;

    @Column(name = "deviceIdentifier")
    public String deviceIdentifier;

    @Column(name = "versionNumber")
    public String versionNumber;

    @Column(name = "user", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public User user;

    @Column(name = "survey", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Survey survey;

    @Column(name = "pos", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public POS pos;

    // Specific functions

    public List<Answer> answers() {
        return getMany(Answer.class, "answerHeader");
    }

    /**
     * Requires user.company and pos.distributor to be set. The fields are joined with "_", and the
     * time is formatted as yyyyMMddHHmmss. Two headers for the same user, POS and survey started in
     * the same second get the same code.
     */
    private static String generateCode(User user, POS pos, Survey survey, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return user.company.companyId
                + "_" + user.userId
                + "_" + pos.distributor.distributorId
                + "_" + pos.posId
                + "_" + survey.surveyId
                + "_" + sdf.format(date);
    }

    /**
     * Matches the code together with the current user's row id rather than a user passed in, so it
     * needs a current user to be set.
     */
    public static AnswerHeader getAnswerHeader(String code) {
        return new Select().
                from(AnswerHeader.class).
                where("code = ? AND user = ?", code, User.getCurrentUser().getId()).
                executeSingle();
    }

    public static List<AnswerHeader> getPendingToSend() {
        return new Select().
                from(AnswerHeader.class).
                where("sent = ?", NO).
                execute();
    }

    public static List<AnswerHeader> getSentHeaders() {
        return new Select().
                from(AnswerHeader.class).
                where("sent = ?", YES).
                execute();
    }

    /**
     * Returns null rather than an empty list when there is no current user, so callers must check
     * for null.
     */
    public static List<AnswerHeader> getOpenHeaders() {

        User user = User.getCurrentUser();
        if (user != null) {
            return new Select().
                    from(AnswerHeader.class).
                    where("status = ? AND user = ?", SURVEY_STATUS_OPEN, user.getId()).
                    execute();
        }
        return null;
    }

    /**
     * Each header that getSentHeaders returns with a null sessionId gets sent set back to NO,
     * which puts it in getPendingToSend again.
     */
    public static void verifySentHeaders() {
        List<AnswerHeader> headers = AnswerHeader.getSentHeaders();
        if (headers != null && headers.size() > 0) {
            for (AnswerHeader header : headers) {
                if (header.sessionId == null) {
                    header.sent = NO;
                    header.save();
                }
            }
        }
    }

    public static List<AnswerHeader> getAllHeaders() {
        return new Select().
                from(AnswerHeader.class).
                execute();
    }

    /**
     * Returns null unless all three arguments are non-null; matching rows are ordered newest
     * startDate first, and only the first is returned, or null when none match.
     */
    public static AnswerHeader lastSurvey(User user, POS pos, Survey survey) {

        if (user != null && pos != null && survey != null) {

            List<AnswerHeader> headers = new Select().
                    from(AnswerHeader.class).
                    where("pos = ? AND survey = ?", pos.getId(), survey.getId()).orderBy("startDate DESC").
                    execute();
            if (headers != null && headers.size() > 0) {
                return headers.get(0);
            }
        }

        return null;
    }

    /**
     * Rebuilds the code that newAnswerHeader would store, so it finds a header only when the start
     * time matches to the second.
     */
    public static AnswerHeader getAnswerHeader(User user, POS pos, Survey survey, Date now) {
        return getAnswerHeader(generateCode(user, pos, survey, now));
    }

    public static AnswerHeader newAnswerHeader(User user, POS pos, Survey survey, Date startDate, String deviceIdentifier, String versionNumber) {
        // Passing a null sessionId means the full overload queues a SendDataJob after it saves.
        return newAnswerHeader(user, pos, survey, startDate, null, deviceIdentifier, versionNumber);
    }

    public static AnswerHeader newAnswerHeader(User user, POS pos, Survey survey, Date startDate, String sessionId, String deviceIdentifier, String versionNumber) {
        return newAnswerHeader(user, pos, survey, startDate, sessionId, deviceIdentifier, NO, SURVEY_STATUS_OPEN, versionNumber);
    }

    public static AnswerHeader newAnswerHeader(User user, POS pos, Survey survey, Date startDate, String sessionId, String deviceIdentifier, String sent, String status, String versionNumber) {

        // The lookup is scoped to the current user, while the code itself is built from the user
        // argument.
        AnswerHeader answerHeader = AnswerHeader.getAnswerHeader(user, pos, survey, startDate);

        if (answerHeader == null) {
            answerHeader = new AnswerHeader();
            answerHeader.code = generateCode(user, pos, survey, startDate);
            answerHeader.user = user;
            answerHeader.survey = survey;
            answerHeader.pos = pos;
            answerHeader.startDate = startDate;
            answerHeader.deviceIdentifier = deviceIdentifier;
            answerHeader.versionNumber = versionNumber;
        }

        // For an existing header only sent, status and a non-null sessionId change; user, survey,
        // POS, startDate, device and version keep their first values.
        answerHeader.sent = sent;
        answerHeader.status = status;
        if (sessionId != null) {
            answerHeader.sessionId = sessionId;
        }

        answerHeader.save();

        // The job is queued only after the save, and only when no sessionId was given.
        if (sessionId == null) {
            ToBeCheckApplication.getInstance().getJobManager().addJobInBackground(new SendDataJob(deviceIdentifier, versionNumber));
        }

        return answerHeader;
    }
}
