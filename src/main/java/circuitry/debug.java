/*
 * Names JVM system properties that switch on debug behaviour; AsyncAction, for one, logs each
 * response's text when LOG_NETWORK_CALLS is set to true.
 */
package circuitry;

public class debug {

    public static final String LOG_NETWORK_CALLS            = "com.priviza.debug.log_network_calls";
    public static final String LOG_PARSER_INFERENCES        = "com.priviza.debug.log_parser_inferences";
    public static final String LOG_PARSER_STACK_TRACES      = "com.priviza.debug.log_parser_stack_traces";
    public static final String SUPPRESS_GMS_RESOLUTION      = "com.priviza.debug.suppress_gms_resolution";

}
