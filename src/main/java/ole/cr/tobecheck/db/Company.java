/*
 * Maps the Company table and keeps one row per companyId through newCompany, which updates the row
 * that getCompany finds or creates a new one. The relation methods return the users, surveys, POS
 * and distributors whose company column points at this row.
 */
package ole.cr.tobecheck.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Company")
public class Company extends Model {

    @Column(index = true, name = "companyId")
    public Integer companyId;

    @Column(name = "name")
    public String name;

    @Column(name = "country", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Country country;

    // Specific functions

    public List<User> users() {
        return getMany(User.class, "company");
    }

    public List<Survey> surveys() {
        return getMany(Survey.class, "company");
    }

    public List<POS> posList() {
        return getMany(POS.class, "company");
    }

    public List<Distributor> distributors() {
        return getMany(Distributor.class, "company");
    }

    /**
     * Expects companyId to be unique, and with duplicates executeSingle returns just one of them.
     */
    public static Company getCompany(Integer companyId) {
        return new Select().
                from(Company.class).
                where("companyId = ?", companyId).
                executeSingle();
    }

    public static List<Company> getAllCompanies() {
        return new Select().
                from(Company.class).
                orderBy("name").
                execute();
    }

    /**
     * Keeps the order of the given list, so names built from getAllCompanies come sorted by name
     * and index i names companies.get(i).
     */
    public static List<String> namesArray(List<Company> companies) {
        List<String> companyNames = new ArrayList<String>();
        for (Company company : companies) {
            companyNames.add(company.name);
        }
        return companyNames;
    }

    public static Company newCompany(Integer companyId, String name, Country country) {

        Company newCompany = getCompany(companyId);

        if (newCompany == null) {
            newCompany = new Company();
            newCompany.companyId = companyId;
        }

        newCompany.name = name;
        // A null country keeps the one already stored, while name is always overwritten, even with
        // null.
        if (country != null) {
            newCompany.country = country;
        }

        newCompany.save();
        return newCompany;
    }
}
