/*
 * ApiError built locally from a message alone. Its code stays null because nothing assigns it.
 */
package unnamed;

public class ErrorResult implements ApiError {

    private String code;
    private String message;

    public ErrorResult(String message){
        this.message = message;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
