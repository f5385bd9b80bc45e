package com.priviza.android.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.priviza.android.net.RequestExecutor;

import java.util.Arrays;

/**
 * Parameterizes requests based on locally available data, device environment or remotely obtained data.
 */
public interface RequestModifier {

    /**
     * Constructs a new RequestModifier instance from the given config String. This should be the
     * <pre>
     * &lt;type-name&gt;;&lt;name&gt;;&lt;type&gt;;&lt;src&gt;;&lt;scope&gt;;&lt;config: ...&gt;;
     * </pre>
     *
     * @param config The String describing the new RequestModifier.
     * @return A new request modifier or null if the type could not be instantiated (likely due to
     * malformed or empty config)
     */
    static RequestModifier parse(String config) {
        RequestModifier newModifier = null;
        if (!TextUtils.isEmpty(config)) {
            // String.split drops trailing empty fields. For example, "C;n;t;;;" yields three
            // values, so reading values[3] throws.
            final String[] values = config.split(";");
            try {
                // The named class needs an accessible no-arg constructor and must implement
                // RequestModifier. Otherwise the failure is caught and null is returned.
                newModifier = (RequestModifier) Class.forName(values[0]).newInstance();
                // If a field below is missing, the exception is caught after instantiation. The
                // partly configured instance is then returned, not null.
                newModifier.setName(values[1]);
                newModifier.setType(values[2]);
                newModifier.setSource(values[3]);
                newModifier.setScope(values[4]);
                // Everything from index 5 on goes to fromString. For example, "C;n;t;s;sc;a;b"
                // passes ["a","b"].
                if (values.length > 5) {
                    newModifier.fromString(Arrays.copyOfRange(values, 5, values.length));
                }
            } catch (Throwable e) {
                // Catching Throwable also absorbs class-loading errors, so parse never throws.
                e.printStackTrace();
            }
        }
        return newModifier;
    }

    /**
     * To be called when the RequestModifier is first instantiated (before {@link #modify(RequestBuilder, Cursor)}
     * is called.
     *
     * @param context A new Context.
     * @param init The attribute bundle to pass on configuration attributes.
     */
    void onCreate(Context context, Bundle init);

    /**
     * Called at an appropriate time during the Request building phase to add or modify various values.
     *
     * @param requestBuilder The builder to modify.
     * @param results The results to base modification on.
     */
    void modify(RequestBuilder requestBuilder, Cursor results);

    /**
     * Called at an appropriate time during the Request building phase to add or modify various values.
     *
     * @param requestBuilder The request builder to modifier.
     * @param executor The RequestExecutor to use for blocking modifications.
     */
    void modify(RequestBuilder requestBuilder, RequestExecutor executor);

    /**
     * Called to determine the type for this RequestModifier, the type helps to determine where in
     * the RequestBuilder to modify the values based on the values from the cursor given in
     * {@link #modify(RequestBuilder, Cursor)}.
     *
     * @return The type for this instance.
     */
    String getType();

    /**
     * Called to determine the source for this RequestModifier.
     *
     * @return The source for this instance.
     */
    String getSource();

    /**
     * Called to determine the scope for this RequestModifier.
     *
     * @return The scope for this instance.
     */
    String getScope();

    /**
     * @return The name of this instance.
     */
    String getName();

    /**
     * Called by the model during de-serialization. Passed the extra values that follow the scope in
     * the config given to {@link #parse(String)}.
     *
     * @param extra Any extra information from the persisted state that this method should understand.
     */
    void fromString(String[] extra);

    /**
     * Sets the name of this instance.
     *
     * @see #getName()
     */
    void setName(String name);

    /**
     * Sets the source of this RequestModifier.
     *
     * @see #getSource()
     */
    void setSource(String source);

    /**
     * Sets the scope of this RequestModifier.
     *
     * @see #getScope()
     */
    void setScope(String scope);

    /**
     * Sets the type for this RequestModifier.
     *
     * @param type One of path, parameter, header or variable.
     */
    void setType(String type);
}
