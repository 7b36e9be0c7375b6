/*
 * Envelope that Gson fills for every Api callback: a reason text, a response code and a payload
 * whose type T each Api method fixes, such as a list of surveys or a single user. Gson sets the
 * fields by name from the JSON, so renaming one breaks parsing.
 */
package ole.cr.tobecheck.api.model;

public class ApiResponse<T> {
    private String mainReason;
    private Integer responseCode;
    private T value;

    public ApiResponse(String mainReason, Integer responseCode, T value) {
        this.mainReason = mainReason;
        this.responseCode = responseCode;
        this.value = value;
    }

    public String getMainReason() {
        return mainReason;
    }

    public void setMainReason(String mainReason) {
        this.mainReason = mainReason;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
