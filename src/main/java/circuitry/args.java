/*
 * Holds string keys shared by several parts of the program as constants, so that every reader and
 * writer uses the same spelling. The values are plain text, and nothing in this class reads or
 * checks them.
 */
package circuitry;

public class args {

    public static final String spec                            = "com.priviza.spec_res_id";
    public static final String spec_name                       = "com.priviza.spec_name";
    public static final String resource                        = "com.priviza.resource";
    public static final String layout                          = "com.priviza.layout";
    public static final String page_spec                       = "com.priviza.page_spec";
    public static final String item_id                         = "com.priviza.id";
    public static final String page_name                       = "com.priviza.page_name";
    public static final String uri                             = "com.priviza.uri";
    public static final String event_id                        = "com.priviza.event_id";
    public static final String search_term                     = "com.priviza.search_term";
    /**
     * ActionFactory reads this key as a JVM system property through Boolean.getBoolean. It is on
     * only when the property equals "true", ignoring case, and then the delegate factory is asked
     * before a class is loaded by name.
     */
    public static final String prefer_delegate                 = "com.priviza.prefer_delegate";
    public static final String do_not_create_delegate          = "com.priviza.do_not_create_delegate";
    public static final String where                           = "com.priviza.where";
    public static final String bind_with_activity              = "com.priviza.bind_with_activity";
    public static final String act_like_id_exists              = "com.priviza.act_like_id_exists";
    public static final String load_lists_into_clean_slate     = "com.priviza.load_lists_into_clean_slate";
    /**
     * Unlike its neighbours, this key uses the circuitry.request prefix, so matching on the
     * com.priviza prefix will miss it.
     */
    public static final String executor                        = "circuitry.request.executor";
    public static final String search                          = "com.priviza.search";
    public static final String search_delegate                 = "com.priviza.search_delegate";

}
