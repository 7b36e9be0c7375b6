/*
 * ActiveAndroid model for the questions of a survey, each row tied to one survey and one question
 * group. Callers read live rows with the getAllQuestions overloads, which keep only rows whose
 * deleted text is "NO". newQuestion creates or updates rows keyed on questionId, group and survey.
 * setAllNotDeleted marks every stored row live again. getPictureName builds the file name that the
 * download job stores a question picture under.
 */
package ole.cr.tobecheck.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Question")
public class Question extends Model {

    /*Constants*/
    public static Integer QUESTION_TYPE_OPTION=1;
    public static Integer QUESTION_TYPE_TEXT=2;

    //columns
    @Column(name = "questionId")
    public Integer questionId;
    @Column(name = "text")
    public String text;
    /**
     * The SQLite foreign key actions make this column null when the referenced group row is
     * deleted, and follow that row's id when it changes.
     */
    @Column(name = "questionGroup", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public QuestionGroup questionGroup;
    @Column(name = "questionTypeId")
    public Integer questionTypeId;
    @Column(name = "pictureUrl")
    public String pictureUrl;
    @Column(name = "picturePath")
    public String picturePath;
    /**
     * Kept as text, not a boolean; every lookup here treats only the value "NO" as a live row.
     */
    @Column(name = "deleted")
    public String deleted;
    @Column(name = "description")
    public String description;
    @Column(name = "survey", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Survey survey;

    //Entity Methods
    public List<Answer> answers() {
        return getMany(Answer.class, "question");
    }
    public List<Option> options(){
        return getMany(Option.class,"question");
    }

    //Methods
    public String getPictureName(){
        // The ids are joined with "_", so company 3, survey 12 and question 5 give
        // "QTN_3_12_5.jpg". The "QTN_" prefix is the pattern deleteQuestionFiles matches when
        // pruning pictures.
        return "QTN_"+this.survey.company.companyId+"_"+this.survey.surveyId+"_"+this.questionId+".jpg";
    }

    //Static Methods
    public static Question getQuestion(Integer qId, QuestionGroup qGroup, Survey survey){
        // No deleted filter is applied, so a soft-deleted row is still found and newQuestion
        // revives it. qGroup and survey must be non-null, since getId() is called on both.
        // executeSingle returns null when no row matches.
        return new Select()
                .from(Question.class)
                .where("questionId = ? AND " +
                                "questionGroup = ? AND " +
                                "survey = ?",
                        qId,
                        qGroup.getId(),
                        survey.getId())
                .orderBy("questionGroup,questionId")
                .executeSingle();
    }
    /**
     * The "questionGroup" column holds the group's row id, not its groupId, so groups come out in
     * insert order of their rows, and questions inside a group come out by questionId.
     */
    public static List<Question> getAllQuestions(Survey survey){
        return new Select()
                .from(Question.class)
                .where("survey = ? AND deleted = ?",survey.getId(),"NO")
                .orderBy("questionGroup,questionId")
                .execute();
    }
    public static List<Question> getAllQuestions(QuestionGroup questionGroup, Survey survey){
        return new Select()
                .from(Question.class)
                .where("questionGroup = ? AND survey = ? AND deleted = ?",questionGroup.getId(),survey.getId(),"NO")
                .orderBy("questionGroup,questionId")
                .execute();
    }
    /**
     * No orderBy here, so SQLite decides the row order.
     */
    public static List<Question> getAllQuestions(){
        return new Select()
                .from(Question.class)
                .where("deleted = ?","NO")
                .execute();
    }
    /**
     * Deleted rows are included on purpose of the query as written; deleteQuestionFiles keeps a
     * picture file whenever any row, live or not, points at its path.
     */
    public static List<Question> getAllQuestionsWithPhoto() {
        return new Select()
                .from(Question.class)
                .where("picturePath IS NOT NULL")
                .execute();
    }

    /**
     * If no group with qGroupId exists in the survey, getQuestionGroup returns null and the
     * overload below throws a NullPointerException at qGroup.getId().
     */
    public static Question newQuestion(Integer qId, String text, Integer qGroupId, Integer questionTypeId, Survey survey, String pictureUrl, String description){
        return newQuestion(qId,text,QuestionGroup.getQuestionGroup(qGroupId,survey),questionTypeId,survey,pictureUrl,description);
    }
    public static Question newQuestion(Integer qId, String text, QuestionGroup qGroup, Integer questionTypeId, Survey survey,String pictureUrl, String description){
        Question newQuestion=getQuestion(qId,qGroup,survey);
        // Identity fields are set only for a new row; an existing row keeps its questionId, group
        // and survey, and only its other fields are overwritten.
        if(newQuestion==null) {
            newQuestion=new Question();
            newQuestion.questionId=qId;
            newQuestion.questionGroup = qGroup;
            newQuestion.survey=survey;
        }
        newQuestion.text=text;
        newQuestion.questionTypeId=questionTypeId;
        newQuestion.pictureUrl =pictureUrl;
        // Every upsert marks the row live again, even one that was soft-deleted.
        newQuestion.deleted="NO";
        newQuestion.description=description;
        newQuestion.save();
        return newQuestion;
    }
    /**
     * Loads every row, including deleted ones, and saves each separately, so a table of n rows
     * costs n writes.
     */
    public static void setAllNotDeleted(){
        List<Question> questions=new Select().from(Question.class).execute();
        for(Question question:questions){
            question.deleted="NO";
            question.save();
        }
    }
}
