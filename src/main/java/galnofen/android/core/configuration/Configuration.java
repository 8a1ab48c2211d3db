package galnofen.android.core.configuration;

/**
 * What the app starts the SDK with. Each string but the API key is a JSON object.
 */
public interface Configuration {
    /** Top-level fields added to every API request, such as a "via" section. */
    String getExtraApiParams();

    String getApiKey();

    /** Each plugin by name: {"chartboost": {"envars": {...}, "features": {"video": {...}}}}. */
    String getBundleConfiguration();
}
