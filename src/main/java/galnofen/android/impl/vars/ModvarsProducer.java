package galnofen.android.impl.vars;

import org.json.JSONObject;

import galnofen.android.impl.util.Logger;

/**
 * Produces one named section of the modvars that every API request carries.
 */
public abstract class ModvarsProducer {
    protected static final Logger LOGGER = new Logger(ModvarsProducer.class);

    protected abstract String getName();

    protected abstract JSONObject produce() throws Exception;

    /** Each producer's section under its name; a producer that fails is logged and left out. */
    public static JSONObject produceAll(ModvarsProducer... producers) {
        JSONObject modvars = new JSONObject();
        for (ModvarsProducer producer : producers) {
            try {
                modvars.put(producer.getName(), producer.produce());
            } catch (Exception e) {
                LOGGER.e(e);
            }
        }
        return modvars;
    }
}
