/*
 * Stores one answer per pair of answer header and question in the Answer table, and tracks whether
 * the answer and its photo still need sending. Each newAnswer overload reuses the row that
 * getAnswer finds for that pair, or creates one with answerId 0, and resets both flags to NO on
 * every call. The list queries select rows by those flags and by photoPath, so saving an answer
 * again puts it back in the pending lists.
 */
package ole.cr.tobecheck.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import static ole.cr.tobecheck.db.Generics.NO;
import static ole.cr.tobecheck.db.Generics.YES;

@Table(name = "Answer")
public class Answer extends Model {

    @Column(name = "value")
    public String value;

    @Column(name = "comment")
    public String comment;

    @Column(name = "description")
    public String description;

    /**
     * Written only by newAnswer when the given option is zero or more, so a negative value keeps
     * whatever was stored before.
     */
    @Column(name = "option")
    public Integer option;

    @Column(name = "photoPath")
    public String photoPath;

    /**
     * Holds Generics YES or NO as text, and every newAnswer call resets both this and photoSent to
     * NO.
     */
    @Column(name = "sent")
    public String sent;

    @Column(name = "photoSent")
    public String photoSent;

    @Column(name = "question", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Question question;

    @Column(name = "answerHeader", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public AnswerHeader answerHeader;

    /**
     * Set to 0 when newAnswer creates the row, and getPendingToSend treats any row still at 0 as
     * unsent, whatever sent holds.
     */
    @Column(name = "answerId")
    public Integer answerId;

    // Specific functions

    public String getPictureName() {
        // Throws NullPointerException unless question, its survey and that survey's company are
        // all set. The ids are joined with "_": company 1, survey 23, question 7 and answer 45
        // give ANS_1_23_7_45.jpg.
        return "ANS_"
                + this.question.survey.company.companyId
                + "_" + this.question.survey.surveyId
                + "_" + this.question.questionId
                + "_" + this.answerId
                + ".jpg";
    }

    public static Answer getAnswer(AnswerHeader answerHeader, Question question) {
        return new Select().
                from(Answer.class).
                where("answerHeader = ? AND question = ?", answerHeader.getId(), question.getId()).
                executeSingle();
    }

    public static Answer getAnswer(Integer answerId) {
        return new Select().
                from(Answer.class).
                where("answerId = ?", answerId).
                executeSingle();
    }

    public static List<Answer> getSentPhotos() {
        return new Select().
                from(Answer.class).
                where("photoSent = ? AND photoPath IS NOT NULL", YES).
                execute();
    }

    public static List<Answer> getNotSentPhotos() {
        return new Select().
                from(Answer.class).
                where("photoSent = ? AND photoPath IS NOT NULL", NO).
                execute();
    }

    /**
     * Matches on photoSent alone, so unlike getNotSentPhotos it also returns answers that have no
     * photoPath.
     */
    public static List<Answer> getPendingToUploadPhoto() {
        return new Select().
                from(Answer.class).
                where("photoSent = ?", NO).
                execute();
    }

    public static List<Answer> getPendingToSend() {
        return new Select().
                from(Answer.class).
                where("sent = ? OR answerId = 0", NO).
                execute();
    }

    public static List<Answer> getAnswers(AnswerHeader answerHeader) {
        return new Select().
                from(Answer.class).
                where("answerHeader = ?", answerHeader.getId()).
                execute();
    }

    public static Answer newAnswer(AnswerHeader answerHeader, Question question) {

        // Looking the pair up first keeps one row per header and question, so a repeat call
        // updates that row instead of adding a second one.
        Answer answer = Answer.getAnswer(answerHeader, question);
        if (answer == null) {
            answer = new Answer();
            answer.answerHeader = answerHeader;
            answer.question = question;
            answer.answerId = 0;
            answer.save();
        }

        answer.sent = NO;
        answer.photoSent = NO;

        answer.save();
        return answer;
    }

    public static Answer newAnswer(AnswerHeader answerHeader, Question question, String value, String comment, String description, Integer option, String photoPath) {

        Answer answer = Answer.newAnswer(answerHeader, question);
        answer.comment = comment;
        answer.value = value;
        answer.description = description;
        // option is unboxed for this comparison, so it must not be null; a value of -1, for
        // example, leaves answer.option as it was.
        if (option >= 0) {
            answer.option = option;
        }
        answer.photoPath = photoPath;
        answer.sent = NO;
        answer.photoSent = NO;
        answer.save();

        return answer;
    }
}
