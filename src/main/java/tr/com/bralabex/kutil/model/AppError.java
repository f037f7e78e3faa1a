package tr.com.bralabex.kutil.model;

/**
 * Error handed to {@link tr.com.bralabex.kutil.listener.RequestCallback}; nothing reads it yet.
 */
public class AppError {
}
