/*
 * Maps the POS table of points of sale that belong to a distributor, with fields for contact data,
 * position, picture and sync state. newPOS upserts the row found by posId within the distributor,
 * resets deleted and modified to NO, and keeps stored coordinates when none are given. The list
 * queries hide rows whose deleted is not NO, except getAllPOSWithPhoto and getAllModifiedPOS, and
 * setAllNotDeleted makes every row visible again. getPictureName and getPictureURL build the file
 * name and the remote address of the POS picture.
 */
package ole.cr.tobecheck.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import static ole.cr.tobecheck.db.Generics.NO;
import static ole.cr.tobecheck.db.Generics.PICTURE_BASE_URL;
import static ole.cr.tobecheck.db.Generics.YES;

@Table(name = "POS")
public class POS extends Model {

    @Column(index = true, name = "posId")
    public Integer posId;

    @Column(name = "name")
    public String name;

    @Column(name = "address")
    public String address;

    @Column(name = "telephone")
    public String telephone;

    @Column(name = "email")
    public String email;

    @Column(name = "boss")
    public String boss;

    @Column(name = "latitude")
    public String latitude;

    @Column(name = "longitude")
    public String longitude;

    @Column(name = "picturePath")
    public String picturePath;

    @Column(name = "pictureCode")
    public String pictureCode;

    /**
     * Holds YES or NO; newPOS sets it to NO, and getAllModifiedPOS returns the rows holding YES.
     */
    @Column(name = "modified")
    public String modified;

    /**
     * Set to NO only when newPOS creates the row, so an existing row keeps its value.
     */
    @Column(name = "positionSent")
    public String positionSent;

    @Column(name = "pictureSent")
    public String pictureSent;

    @Column(name = "deleted")
    public String deleted;

    @Column(name = "company", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Company company;

    @Column(name = "distributor", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Distributor distributor;

    // Specific functions

    public List<AnswerHeader> answerHeaders() {
        return getMany(AnswerHeader.class, "pos");
    }

    /**
     * Takes the company from the distributor, not from this POS's company column, and needs both
     * to be set. Ids are joined with "_": company 1, distributor 2 and POS 34 give
     * POS_1_2_34.jpg.
     */
    public String getPictureName() {
        return "POS_"
                + this.distributor.company.companyId
                + "_" + this.distributor.distributorId
                + "_" + this.posId
                + ".jpg";
    }

    /**
     * posId is unique only within a distributor, so with a null distributor nothing is looked up
     * and null is returned.
     */
    public static POS getPOS(Integer posId, Distributor distributor) {

        if(distributor != null) {
            return new Select().
                    from(POS.class).
                    where("posId = ? AND distributor = ?", posId, distributor.getId()).
                    executeSingle();
        } else {
            return null;
        }
    }

    public String getPictureURL() {
        // Null when there is no pictureCode, otherwise PICTURE_BASE_URL followed by the code.
        // The system property "tobecheck.pictureBaseUrl" points it at another picture host.
        return pictureCode != null ? System.getProperty("tobecheck.pictureBaseUrl", PICTURE_BASE_URL) + this.pictureCode : null;
    }

    public static POS newPOS(Integer posId, String name, String address, String telephone, String email, Distributor distributor, Company company, String pictureCode, String latitude, String longitude) {

        // A null distributor makes getPOS return null, so every such call creates a new row.
        POS pos = getPOS(posId, distributor);

        if (pos == null) {
            pos = new POS();
            pos.posId = posId;
            pos.distributor = distributor;
            pos.positionSent = NO;
        }

        pos.name = name;
        pos.address = address;
        pos.telephone = telephone;
        pos.email = email;
        pos.company = company;
        // picturePath and pictureSent are not touched here, so a stored local picture path
        // survives a repeat call.
        pos.pictureCode = pictureCode;
        pos.deleted = NO;
        pos.modified = NO;

        // Null or empty coordinates keep the stored ones, and for a new row they stay null.
        if (latitude != null && !latitude.isEmpty()) {
            pos.latitude = latitude;
        }

        if (longitude != null && !longitude.isEmpty()) {
            pos.longitude = longitude;
        }

        pos.save();
        return pos;
    }

    public static List<POS> getAllPOS() {
        return new Select().
                from(POS.class).
                where("deleted = ?", NO).
                orderBy("name").
                execute();
    }

    /**
     * Includes deleted rows, as this filter looks only at picturePath.
     */
    public static List<POS> getAllPOSWithPhoto() {
        return new Select().
                from(POS.class).
                where("picturePath IS NOT NULL").
                execute();
    }

    public static List<POS> getAllModifiedPOS() {
        return new Select().
                from(POS.class).
                where("modified = ?", YES).
                execute();
    }

    /**
     * distributor must not be null, as its row id is read for the filter.
     */
    public static List<POS> getAllPOS(Distributor distributor) {
        return new Select().
                from(POS.class).
                where("distributor = ? AND deleted = ?", distributor.getId(), NO).
                orderBy("name").
                execute();
    }

    public static List<POS> getAllPOS(Country country) {
        // The country comes from the POS's distributor, not from its company; the columns are
        // qualified because both tables have name and deleted columns.
        return new Select().
                from(POS.class).
                innerJoin(Distributor.class).on("POS.distributor = Distributor.Id").
                where("Distributor.country = ? AND POS.deleted = ?", country.getId(), NO).
                orderBy("POS.name").
                execute();
    }

    /**
     * Walks every row, whatever its deleted holds, and sets it to NO.
     */
    public static void setAllNotDeleted() {

        List<POS> list = new Select().from(POS.class).execute();
        for (POS pos : list) {
            pos.deleted = NO;
            pos.save();
        }
    }
}
