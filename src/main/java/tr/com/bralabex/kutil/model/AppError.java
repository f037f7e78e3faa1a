package tr.com.bralabex.kutil.model;

/**
 * Error handed to {@link tr.com.bralabex.kutil.listener.RequestCallback}: a code and a message.
 */
public class AppError {
    private int code;
    private String message;

    public AppError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
