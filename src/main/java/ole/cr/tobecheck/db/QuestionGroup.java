/*
 * ActiveAndroid model for question groups, each belonging to one survey and keyed by groupId
 * within it. The questionsDownloaded text flag tracks whether a group's questions were fetched.
 * newQuestionGroup resets it to "NO", groupsToDownload lists the groups still waiting, and the
 * download job sets it to "YES" once a group is done.
 */
package ole.cr.tobecheck.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name="QuestionGroup")
public class QuestionGroup extends Model {

    //Columns
    @Column(name="groupId",index = true)
    public Integer groupId;
    @Column(name="name")
    public String name;
    @Column(name="survey", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Survey survey;
    /**
     * Holds "NO" or "YES" as text; it is "NO" after every upsert.
     */
    @Column(name="questionsDownloaded")
    public String questionsDownloaded;
    @Column(name="deleted")
    public String deleted;

    //Entity Methods
    public List<Question> questions() {
        return getMany(Question.class, "questionGroup");
    }

    //Static Methods
    public static QuestionGroup getQuestionGroup(Integer groupId, Survey survey){
        // groupId alone is not unique across surveys, so the survey's row id is part of the key;
        // survey must be non-null.
        return new Select()
                .from(QuestionGroup.class)
                .where("groupId = ? AND survey = ?",groupId,survey.getId())
                .executeSingle();
    }
    /**
     * Sorted by survey row id, then groupId, so the download job always takes the first pending
     * group of the oldest survey row. It returns an empty list, not null, when nothing is pending.
     */
    public static List<QuestionGroup> groupsToDownload(){
        return new Select()
                .from(QuestionGroup.class)
                .where("questionsDownloaded = ? AND deleted = ?","NO","NO")
                .orderBy("survey,groupId")
                .execute();
    }
    public static QuestionGroup newQuestionGroup(Integer groupId, String name, Survey survey){
        QuestionGroup qGroup=getQuestionGroup(groupId,survey);
        if (qGroup==null){//Nuevo
            qGroup=new QuestionGroup();
            qGroup.groupId =groupId;
            qGroup.survey=survey;
        }
        qGroup.name=name;
        // Re-saving an existing group queues its questions for download again.
        qGroup.questionsDownloaded="NO";
        qGroup.deleted="NO";
        qGroup.save();
        return qGroup;
    }
    /**
     * Only live groups of that survey, ordered by groupId.
     */
    public static List<QuestionGroup> getAllQuestionGroups(Survey survey){
        return new Select()
                .from(QuestionGroup.class)
                .where("survey = ? AND deleted = ?",survey.getId(),"NO")
                .orderBy("groupId")
                .execute();
    }
    public static List<QuestionGroup> getAllQuestionGroups(){
        return new Select()
                .from(QuestionGroup.class)
                .where("deleted = ?","NO")
                .orderBy("groupId")
                .execute();
    }
    /**
     * Resets every group, one save per row.
     */
    public static void setAllNotDeleted(){
        List<QuestionGroup> questionGroups=new Select().from(QuestionGroup.class).execute();
        for(QuestionGroup questionGroup:questionGroups){
            questionGroup.deleted="NO";
            questionGroup.save();
        }
    }
}
