/*
 * Maps the Distributor table with a soft-delete flag, so rows are hidden by setting deleted rather
 * than removed. newDistributor upserts by distributorId and marks the row as not deleted. Both
 * getAllDistributors queries skip rows whose deleted is not NO, and setAllNotDeleted makes every
 * row visible again.
 */
package ole.cr.tobecheck.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import static ole.cr.tobecheck.db.Generics.NO;

@Table(name = "Distributor")
public class Distributor extends Model {

    @Column(name = "distributorId")
    public Integer distributorId;

    @Column(name = "name")
    public String name;

    /**
     * Holds Generics YES or NO, and only rows holding NO appear in getAllDistributors.
     */
    @Column(name = "deleted")
    public String deleted;

    @Column(name = "company", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Company company;

    @Column(name = "country", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Country country;

    // Specific functions

    public List<POS> posList() {
        return getMany(POS.class, "distributor");
    }

    public static Distributor getDistributor(Integer distributorId) {
        return new Select().
                from(Distributor.class).
                where("distributorId = ?", distributorId).
                executeSingle();
    }

    public static Distributor newDistributor(Integer distributorId, String name, Company company, Country country) {

        Distributor distributor = getDistributor(distributorId);

        if (distributor == null) {
            distributor = new Distributor();
            distributor.distributorId = distributorId;
        }

        distributor.name = name;
        // company is overwritten even with null, while a null country keeps the stored one;
        // POS.getPictureName reads the company through this field.
        distributor.company = company;
        if (country != null) {
            distributor.country = country;
        }
        // Saving a distributor again undeletes it.
        distributor.deleted = NO;

        distributor.save();
        return distributor;
    }

    /**
     * company must not be null, since its row id is read for the filter; results are sorted by
     * name.
     */
    public static List<Distributor> getAllDistributors(Company company) {
        return new Select().
                from(Distributor.class).
                where("company = ? AND deleted = ?", company.getId(), NO).
                orderBy("name").
                execute();
    }

    public static List<Distributor> getAllDistributors() {
        return new Select().
                from(Distributor.class).
                where("deleted = ?", NO).
                orderBy("name").
                execute();
    }


    /**
     * Walks every row, whatever its deleted holds, and sets it to NO.
     */
    public static void setAllNotDeleted()
    {
        // Loads every row into a list and saves each one separately, one save per distributor.
        List<Distributor> distributors = new Select().from(Distributor.class).execute();
        for(Distributor dist : distributors) {
            dist.deleted = NO;
            dist.save();
        }
    }

}
