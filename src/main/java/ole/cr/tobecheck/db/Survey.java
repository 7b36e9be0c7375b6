/*
 * ActiveAndroid model for surveys, each owned by a company and keyed by surveyId within it, with
 * links to its questions, groups and answer headers. newSurvey creates or updates a row and marks
 * it live. getAllSurveys lists the live rows by creation date. namesArray turns a survey list into
 * the names shown in lists.
 */
package ole.cr.tobecheck.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "Survey")
public class Survey extends Model {


    // Columns
    @Column(name = "surveyId",index=true)
    public Integer surveyId;
    @Column(name = "name")
    public String name;
    @Column(name = "creationDate")
    public Date creationDate;
    @Column(name = "purpose")
    public String purpose;
    /**
     * The SQLite foreign key actions make this column null when the company row is deleted, and
     * follow the row id on update.
     */
    @Column(name = "company", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Company company;
    @Column(name = "deleted")
    public String deleted;

    // Entity methods
    public List<Question> questions() {
        return getMany(Question.class, "survey");
    }
    public List<QuestionGroup> questionGroups() {
        return getMany(QuestionGroup.class, "survey");
    }
    public List<AnswerHeader> answerHeaders() {
        return getMany(AnswerHeader.class, "survey");
    }

    // Static methods
    public static Survey getSurvey(Integer surveyId, Company company){
        // A null company gives null without a query. So newSurvey with a null company always
        // inserts a new row, even when the same surveyId was saved before.
        if(company!=null){
        return new Select()
                .from(Survey.class)
                .where("surveyId = ? AND company = ?",surveyId,company.getId())
                .executeSingle();}
        else return null;
    }
    /**
     * Keeps the input order and passes null names through unchanged; an empty list gives an empty
     * list, and a null list throws.
     */
    public static List<String> namesArray(List<Survey> surveys){
        List<String> res=new ArrayList<>();
        for(Survey survey:surveys){
          res.add(survey.name);
        }
        return res;
    }
    public static Survey newSurvey(Integer surveyId, String name, Date creationDate, String purpose, Company company){
        Survey survey=getSurvey(surveyId,company);
        // Only a new row gets surveyId and company set; an existing row keeps them and has the
        // rest overwritten.
        if(survey==null){
            survey=new Survey();
            survey.surveyId=surveyId;
            survey.company=company;
        }
        survey.name=name;
        survey.creationDate=creationDate;
        survey.purpose=purpose;
        survey.deleted="NO";
        survey.save();
        return survey;
    }
    /**
     * Oldest creationDate first; rows whose deleted text is not "NO" are skipped.
     */
    public static List<Survey> getAllSurveys(){
        return new Select()
                .from(Survey.class)
                .where("deleted = ?","NO")
                .orderBy("creationDate")
                .execute();
    }
    public static void setAllNotDeleted(){
        List<Survey> surveys=new Select().from(Survey.class).execute();
        // The null and size check only guards the loop; with no rows nothing is saved.
        if(surveys!=null&&surveys.size()>0) {
            for (Survey survey : surveys) {
                survey.deleted = "NO";
                survey.save();
            }
        }
    }
}
