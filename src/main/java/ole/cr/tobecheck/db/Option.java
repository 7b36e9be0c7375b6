/*
 * Maps the Option table, which holds the choices of a question, each identified by optionId within
 * that question. newOption upserts by question and optionId, and getAllOptions lists a question's
 * choices in optionId order. getOptionsLabel turns that list into display labels headed by a
 * prompt.
 */
package ole.cr.tobecheck.db;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import ole.cr.tobecheck.R;

@Table(name = "Option")
public class Option extends Model {

    @Column(name = "optionId")
    public Integer optionId;

    @Column(name = "label")
    public String label;

    @Column(name = "value")
    public Integer value;

    @Column(name = "question", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Question question;

    // Specific functions

    public static Option getOption(Question question, Integer optionId) {
        // optionId is matched together with the question, so the same optionId may recur under
        // different questions.
        return new Select().
                from(Option.class).
                where("question = ? AND optionId = ?", question.getId(), optionId).
                executeSingle();
    }

    public static Option newOption(Question question, Integer optionId, String label, Integer value) {

        Option option = getOption(question, optionId);

        if (option == null) {
            option = new Option();
            option.optionId = optionId;
            option.question = question;
        }

        // An existing option keeps its question and optionId, while label and value are
        // overwritten.
        option.label = label;
        option.value = value;

        option.save();
        return option;
    }

    public static List<Option> getAllOptions(Question question) {
        return new Select().
                from(Option.class).
                where("question = ?", question.getId()).
                orderBy("optionId").
                execute();
    }

    public static List<String> getOptionsLabel(Question question, Context context) {
        List<String> labels = new ArrayList<String>();

        // The prompt takes index 0, so the option at getAllOptions index i appears at label index
        // i + 1, and a question with no options yields just the prompt.
        labels.add(context.getString(R.string.pick_an_option));

        List<Option> options = getAllOptions(question);
        if (options != null && options.size() > 0) {
            for (Option option : options) {
                labels.add(option.label);
            }
        }
        return labels;
    }
}
