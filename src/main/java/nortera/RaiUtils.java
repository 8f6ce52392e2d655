package nortera;

import org.apache.commons.httpclient.HttpStatus;

/**
 * RaiUtils.java
 * Helpers shared by the background tasks of the view.
 */
public class RaiUtils {

    /**
     * Tells whether an HTTP answer is an error: true for any code that is not a success (2xx), so
     * that the calling task ends with a null result. The message is built here, but Java hands no
     * String back through a parameter, so it is only printed, as the tasks print their exceptions.
     */
    public static boolean getHttpCodeErrorMessage(int responseCode, String errorMessage) {
        if (responseCode >= 200 && responseCode < 300)
            return false;
        errorMessage = "Error " + responseCode + ": " + HttpStatus.getStatusText(responseCode);
        System.out.println(errorMessage);
        return true;
    }
}
