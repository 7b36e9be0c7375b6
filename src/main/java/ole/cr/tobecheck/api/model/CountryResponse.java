package ole.cr.tobecheck.api.model;

import ole.cr.tobecheck.db.Country;

public class CountryResponse {
    private Integer id;
    private String name;
    private String code;
    private String flagURL;

    public Country toCountry() {
        return Country.newCountry(id, name, code, flagURL);
    }
}
