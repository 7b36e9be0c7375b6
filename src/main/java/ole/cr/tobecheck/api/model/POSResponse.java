package ole.cr.tobecheck.api.model;

import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.POS;

public class POSResponse {
    private Integer id;
    private String name;
    private String address;
    private String telephone;
    private String email;
    private Integer distributorId;
    private Integer companyId;
    private String pictureCode;
    private String latitude;
    private String longitude;

    /**
     * The distributor and company must be stored first; they are looked up by their ids.
     */
    public POS toPOS() {
        return POS.newPOS(id, name, address, telephone, email, Distributor.getDistributor(distributorId), Company.getCompany(companyId), pictureCode, latitude, longitude);
    }
}
