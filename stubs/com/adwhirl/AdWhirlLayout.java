/*
 * Stand-in for the AdWhirl ad SDK (an ad service, not rebuilt here): only the callback
 * interface that MainView implements.
 */
package com.adwhirl;

public class AdWhirlLayout {
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}
}
