// Stand-in for the New Relic monitoring agent: it takes the token and starting it does nothing.
package com.newrelic.agent.android;

import android.app.Application;

public class NewRelic {

	public static NewRelic withApplicationToken(String token) {
		return new NewRelic();
	}

	public void start(Application application) {
	}

}
