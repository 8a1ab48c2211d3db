package galnofen.android.impl.vars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the derivative class from ModvarsProducer for agent modvars
 * It is responsible for names Galnofen modvars as "agent" then its
 * associated property values (name, platform, ver)
 *
 */
public class AgentModvarsProducer extends ModvarsProducer {

  /**
   * Built once per producer, and produce() always returns this same object.
   */
  private final JSONObject agent = new JSONObject();

  public AgentModvarsProducer() {
    try {
      agent.put("name", "galnofen");
      agent.put("platform", "android");
      agent.put("ver", "5.7.0");
    } catch (JSONException e) {
      LOGGER.e(e);
    }
  }

  /*
   * (non-Javadoc)
   * @see galnofen.android.impl.vars.ModvarsProducer#getName()
   */
  @Override
  protected String getName() {
    return "agent";
  }

  /*
   * (non-Javadoc)
   * @see galnofen.android.impl.vars.ModvarsProducer#produce()
   */
  @Override
  protected JSONObject produce() throws Exception {
    return agent;
  }

}
