/*
 * ActiveAndroid model for app users, keyed by userId, with login state kept as the text "YES" or
 * "NO" in logged. newUser creates or updates a user from server data and leaves it logged out.
 * login and logout flip the flag and save at once. getCurrentUser finds the logged-in row.
 */
package ole.cr.tobecheck.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "User")
public class User extends Model {

    public static String GENDER_MALE="M";
    public static String GENDER_FEMALE="F";

    // Columns
    @Column(name = "userId",index = true)
    public Integer userId;
    @Column(name = "name")
    public String name;
    @Column(name = "password")
    public String password;
    @Column(name = "apiKey")
    public String apiKey;
    @Column(name = "secret")
    public String secret;
    /**
     * Text flag; getCurrentUser selects on the value "YES".
     */
    @Column(name = "logged")
    public String logged;
    @Column(name = "enabled")
    public String enabled;
    @Column(name = "company", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Company company;

    //Entity methods
    public List<AnswerHeader> answerHeaders() {
        return getMany(AnswerHeader.class, "user");
    }

    //Static methods
    public static User getUser(Integer userId){
        // Matches userId only; returns null when there is no such row.
        return new Select()
                .from(User.class)
                .where("userId = ?",userId)
                .executeSingle();
    }
    /**
     * Overwrites name, keys, company and enabled on an existing row but never touches password, so
     * a stored password survives a refresh. Setting logged to "NO" means re-saving the current
     * user logs it out.
     */
    public static User newUser(Integer userId, String name, String apiKey, String secret, Boolean enabled, Company company){
        User user=getUser(userId);
        if(user==null){
            user=new User();
            user.userId=userId;
        }
        user.name=name;
        user.apiKey=apiKey;
        user.company=company;
        user.enabled= Generics.booleanToString(enabled);
        user.logged="NO";
        user.secret=secret;
        user.save();
        return user;
    }

    //methods
    public void setPassword(String password){
        this.password=password;
        this.save();
    }
    /**
     * Other rows are not logged out here; if more than one row holds "YES", getCurrentUser returns
     * whichever row the query yields first.
     */
    public void login(){
        logged="YES";
        this.save();
    }
    public void logout(){
        logged="NO";
        this.save();
    }
    /**
     * Returns null when no user is logged in, which stops the download job from doing any work.
     */
    public static User getCurrentUser(){
        return new Select()
                .from(User.class)
                .where("logged = ?","YES")
                .executeSingle();
    }

}
