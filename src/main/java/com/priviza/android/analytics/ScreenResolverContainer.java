/*
 * Chains resolvers: asks each in insertion order and returns the first non-null Screen, or null
 * when none match or the list is empty.
 */
package com.priviza.android.analytics;

import java.util.ArrayList;
import java.util.List;

public class ScreenResolverContainer implements ScreenResolver {

	private List<ScreenResolver> resolvers = new ArrayList<ScreenResolver>();
	@Override
	public Screen resolveScreen(Object ref) {
		Screen s=null;
		for(ScreenResolver resolver: resolvers) {
			s = resolver.resolveScreen(ref);
			if(s!=null)
				break;
		}
		return s;
	}
	
	public void addResolver(ScreenResolver resolver) {
		resolvers.add(resolver);
	}

}
