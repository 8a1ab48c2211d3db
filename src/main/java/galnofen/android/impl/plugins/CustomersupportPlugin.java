/*
 * A web-view takeover plugin limited to the "userfeedback" feature: supported requests go to the
 * WebviewPlugin loading, and any other feature fails at once. Its default envars name the
 * "getUserFeedbackPage" method, and its web view is scrollable and set to use method invocation.
 * Availability depends only on being online and enabled.
 */
package galnofen.android.impl.plugins;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@ChildSafe
@Plugin(preload=true, version="5.7.0")
public class CustomersupportPlugin extends WebviewPlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin {
	    
	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		if(takeoverRequest.getFeature()==null){
			// A request with no feature defaults to "userfeedback", the only feature loadTakeover
			// accepts.
			takeoverRequest.setFeature("userfeedback");
		}
		return takeoverRequest;
	}
	
	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		if(takeoverRequest.getFeature().equals("userfeedback")){
			super.loadTakeover(takeoverRequest);
		}
		else{
			// Unsupported features fail right away, with the feature name as the exception
			// message.
			TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
			takeoverRequest.getTakeoverEvent().addException(e);
			takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(),e);
		}
	}

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		if(!takeoverRequest.getFeature().equals("userfeedback")){
			return false;
		}
		// For "userfeedback", the answer comes from the web-view base class.
		return super.isAvailable(takeoverRequest);
	}
	
	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		return new JSONObject().put("method", "getUserFeedbackPage");
	}
	
	@Override
	public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
		// The base configuration is modified in place and then returned.
		GalnofenWebViewConfiguration galnofenWebViewConfiguration = super.getGalnofenWebviewConfiguration();
		galnofenWebViewConfiguration.getGalnofenViewStyle().setScrollable(true);
		galnofenWebViewConfiguration.setUseMethodInvocation(true);
		
		return galnofenWebViewConfiguration;
	}

	@Override
	public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
		// Yields 1 when online and enabled, otherwise 0; unlike isAvailable, the feature is not
		// checked.
		int availability = 0;
		if(this.getGalnofenContext().isOnline() && this.isEnabled()){
			availability = 1;
		}
		return new TakeoverAvailability(availability, true);
	}
}
