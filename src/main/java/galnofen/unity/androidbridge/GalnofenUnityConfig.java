package galnofen.unity.androidbridge;

import galnofen.android.core.configuration.Configuration;

/**
 * Every value here is a constant literal, so each call returns the same text regardless of runtime
 * state.
 */
public class GalnofenUnityConfig implements Configuration {
    @Override
    public String getExtraApiParams() {
        //JSON with extra API parameters identifying the Unity bridge. The string must stay valid JSON.
        return "{\n" +
                "  \"via\": {\n" +
                "    \"name\": \"unity\",\n" +
                "    \"ver\": \"4.3.1\",\n" +
                "    \"platform\": \"unity\"\n" +
                "  }\n" +
                "}";
    }

    @Override
    public String getApiKey() {
        return "YOUR_API_KEY";
    }

    @Override
    public String getBundleConfiguration() {
        //JSON bundle configuration, empty by default.
        return "{}";
    }

}
