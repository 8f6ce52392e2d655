package nortera;

import org.apache.commons.httpclient.HttpStatus;

/**
 * RaiUtils.java
 * Helpers shared by the background tasks of the view.
 */
public class RaiUtils {

    /**
     * Gives the error message for an HTTP answer: null for a success code (2xx), else a message
     * that the calling task keeps as its errorMessage before it ends with a null result.
     */
    public static String getHttpCodeErrorMessage(int responseCode) {
        if (responseCode >= 200 && responseCode < 300)
            return null;
        return "Error " + responseCode + ": " + HttpStatus.getStatusText(responseCode);
    }
}
