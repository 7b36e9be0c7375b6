package ole.cr.tobecheck.api.model;

import ole.cr.tobecheck.db.Company;

public class CompanyResponse {
    private Integer id;
    private String name;
    private CountryResponse country;

    /**
     * Without an embedded country the stored country is kept.
     */
    public Company toCompany() {
        return Company.newCompany(id, name, country != null ? country.toCountry() : null);
    }
}
