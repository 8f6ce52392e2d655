package nortera;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * NorteRaApp.java
 * The main class of the application: it shows the Rai Translator view.
 */
public class NorteRaApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        show(new NorteRaView(this));
    }

    /**
     * A convenient static getter for the application instance, used by the view's dialogs.
     */
    public static NorteRaApp getApplication() {
        return Application.getInstance(NorteRaApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(NorteRaApp.class, args);
    }
}
