package com.priviza.android.parse;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to determine which parser should be used during parsing.
 *
 */
public class ParserFactory {

	public static final String ANALYTICS = "analytics";

	/**
	 * These maps are static, so registrations and overrides apply to every later factory call in
	 * the process.
	 */
	private static final TypesafeClassLookup<BaseParser> implementations = new TypesafeClassLookup<>();
	private static final Map<String, Class> implementationsByName = new HashMap<>();

	static {
		implementations.put(SpecParser.class, SpecParser.class);
		// Requests for PageParser produce a DefaultPageParser unless setImplementation replaces
		// it.
		implementations.put(PageParser.class, DefaultPageParser.class);
		implementations.put(com.priviza.android.form.FormPageParser.class, com.priviza.android.form.FormPageParser.class);
		implementationsByName.put(ANALYTICS, com.priviza.android.analytics.AnalyticsParser.class);
	}


	/**
	 * @return an instance of {@link SpecParser}
	 */
	public static SpecParser newSpecParser(){
		return com.priviza.android.script.AccessUtil.newInstance(implementations.get(SpecParser.class));
	}
	
	/**
	 * @return an instance of {@link PageParser}
	 */
	public static PageParser<com.priviza.android.model.Page> newPageParser(){
		return com.priviza.android.script.AccessUtil.newInstance(implementations.get(PageParser.class));
	}
	
	
	
	/**
	 * @return an instance of the implementation registered for the given parser class
	 */
	public static <R, T extends BaseParser<R>> T newParser(Class<T> parserCls){
		return (T) com.priviza.android.script.AccessUtil.newInstance(implementations.get(parserCls));
	}

    public static com.priviza.android.form.FormPageParser newFormPageParser(){
        return com.priviza.android.script.AccessUtil.newInstance(implementations.get(com.priviza.android.form.FormPageParser.class));
    }

	/**
	 * Used to override default implementations.
     */
    public static <R extends BaseParser, S extends R> void setImplementation(Class<R> cls, Class<S> impl) {
        implementations.put(cls, impl);
    }

    /**
     * @return an instance of {@link BaseParser} implementation with given name
     */
    public static <I, T extends BaseParser<I>> T newParser(String name) {
        // Looks up the class registered under this name, such as ANALYTICS, and returns a new
        // instance of it.
        return (T) com.priviza.android.script.AccessUtil.newInstance(implementationsByName.get(name));
    }

    public static void setImplementation(String name, Class<? extends BaseParser> impl) {
        implementationsByName.put(name, impl);
    }

}
