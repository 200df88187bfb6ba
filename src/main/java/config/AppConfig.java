package config;

/**
 * The app's shared configuration; the black telescope screen holds on to it.
 */
public class AppConfig {
    private static AppConfig instance;

    private AppConfig() {
    }

    /**
     * Synchronized so two first calls on different threads still get one instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
