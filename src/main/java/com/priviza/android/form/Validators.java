/*
 * Creates a Validator by reflection from a raw expression, or returns null for null input or any
 * failure. The class name is looked up in the Validator package first, then raw is tried as a
 * fully qualified name, and the new instance is initialised with the expression's argument.
 */
package com.priviza.android.form;

import com.priviza.android.form.validation.Validator;
import com.priviza.android.logging.Logger;
import com.priviza.android.script.Evaluator;
import com.priviza.android.util.StringUtil;

import java.util.regex.Matcher;

public class Validators {

    public static Validator create(String raw) {
        Validator val = null;
        if (raw != null) {
            Class<Validator> cls;
            Matcher matcher = Evaluator.CLASS_PATTERN.matcher(raw);
            String input = raw;
            if (matcher.find()) {
                // Group 1 holds the class part of a matched expression; unmatched text is used
                // whole.
                input = matcher.group(1);
            }
            try {
                cls = (Class<Validator>) Class.forName(Validator.class.getPackage().getName() + "." +
                        StringUtil.properNoun(input));
            } catch (ClassNotFoundException e) {
                try {
                    cls = (Class<Validator>) Class.forName(raw);
                } catch (ClassNotFoundException ex) {
                    e.printStackTrace();
                    cls = null;
                }
            }
            if (cls != null) {
                try {
                    val = cls.newInstance();
                    try {
                        // Without a successful find, group(2) throws IllegalStateException, so
                        // onInitializeValidator gets null instead.
                        val.onInitializeValidator(matcher.group(2));
                    } catch (Throwable ex) {
                        val.onInitializeValidator(null);
                    }
                } catch (Throwable e) {
                    Logger.getGlobal().log(e);
                    val = null;
                }
            }
        }
        return val;
    }

}
