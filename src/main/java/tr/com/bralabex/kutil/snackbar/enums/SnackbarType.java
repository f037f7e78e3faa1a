package tr.com.bralabex.kutil.snackbar.enums;

/**
 * How many lines of text a snackbar shows; longer text is cut with an ellipsis.
 */
public enum SnackbarType {
    SINGLE_LINE(1),
    MULTI_LINE(2);

    private int maxLines;

    SnackbarType(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }
}
