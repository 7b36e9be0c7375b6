/*
 * Maps the Country table with one row per countryId, kept by newCountry, which updates the row
 * that getCountry finds or creates a new one, then saves it. companies and distributors return the
 * rows whose country column points at this row.
 */
package ole.cr.tobecheck.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Country")
public class Country extends Model {

    @Column(index = true, name = "countryId")
    public Integer countryId;

    @Column(name = "name")
    public String name;

    @Column(name = "code")
    public String code;

    @Column(name = "flagURL")
    public String flagURL;

    // Specific functions

    public List<Company> companies() {
        return getMany(Company.class, "country");
    }

    public List<Distributor> distributors() {
        return getMany(Distributor.class, "country");
    }

    public static Country getCountry(Integer countryId) {
        return new Select().
                from(Country.class).
                where("countryId = ?", countryId).
                executeSingle();
    }

    public static List<Country> getAllCountries() {
        return new Select().
                from(Country.class).
                orderBy("name").
                execute();
    }

    /**
     * Keeps input order, so after getAllCountries the names are sorted and index i names
     * countries.get(i); a null list throws NullPointerException.
     */
    public static List<String> namesArray(List<Country> countries) {
        List<String> countryNames = new ArrayList<String>();
        for (Country country : countries) {
            countryNames.add(country.name);
        }
        return countryNames;
    }

    public static Country newCountry(Integer countryId, String name, String code, String flagURL) {

        Country newCountry = getCountry(countryId);

        if (newCountry == null) {
            newCountry = new Country();
            newCountry.countryId = countryId;
        }

        // Unlike in Company and Distributor, every field here is overwritten, so a null code or
        // flagURL clears the stored value.
        newCountry.name = name;
        newCountry.code = code;
        newCountry.flagURL = flagURL;

        newCountry.save();
        return newCountry;
    }
}
