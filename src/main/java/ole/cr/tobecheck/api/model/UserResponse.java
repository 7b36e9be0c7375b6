package ole.cr.tobecheck.api.model;

import ole.cr.tobecheck.db.User;

public class UserResponse {
    private Integer id;
    private String name;
    private String apiKey;
    private String secret;
    private Boolean enabled;
    private CompanyResponse company;

    public User toUser() {
        return User.newUser(id, name, apiKey, secret, enabled, company.toCompany());
    }
}
