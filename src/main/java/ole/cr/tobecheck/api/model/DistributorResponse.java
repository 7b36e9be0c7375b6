/*
 * Holds a distributor as the service sends it, with its company, country and points of sale
 * nested, and turns it into the local Distributor through toDistributor. Gson fills the fields by
 * name, so they must keep matching the JSON keys.
 */
package ole.cr.tobecheck.api.model;

import java.util.List;

import ole.cr.tobecheck.db.Country;
import ole.cr.tobecheck.db.Distributor;

public class DistributorResponse {
    private List<POSResponse> pointsOfSale;
    private CompanyResponse company;
    private Integer id;
    private String name;
    private Integer countryId;
    private CountryResponse country;

    public DistributorResponse(List<POSResponse> pointsOfSale, CompanyResponse company, Integer id, String name, Integer countryId, CountryResponse country) {
        this.pointsOfSale = pointsOfSale;
        this.company = company;
        this.id = id;
        this.name = name;
        this.countryId = countryId;
        this.country = country;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public CountryResponse getCountry() {
        return country;
    }

    public void setCountry(CountryResponse country) {
        this.country = country;
    }

    public List<POSResponse> getPointsOfSale() {
        return pointsOfSale;
    }

    public void setPointsOfSale(List<POSResponse> pointsOfSale) {
        this.pointsOfSale = pointsOfSale;
    }

    public CompanyResponse getCompany() {
        return company;
    }

    public void setCompany(CompanyResponse company) {
        this.company = company;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses the nested country when the service included it; otherwise it looks the country up
     * locally by countryId. company must be present, since toCompany is called in both branches
     * and a null company throws NullPointerException. pointsOfSale plays no part in the
     * conversion.
     */
    public Distributor toDistributor() {
        return country != null ? Distributor.newDistributor(id, name, company.toCompany(), country.toCountry()) : Distributor.newDistributor(id, name, company.toCompany(), Country.getCountry(countryId));
    }
}
