/*
 * Turns textual validation expressions into a list of checks and runs input text through all of
 * them. Either compile method splits or iterates expressions, createValidator maps each one to a
 * Valid implementation, and record stores it with its message in the delegation list, skipping
 * expressions that map to nothing. isValid then applies every stored check in order.
 * invalidMessage is shared state: compile(String, String) sets it directly, and record fills it
 * from the first non-null per-item message only while it is still null. Calls to compile add to
 * the list rather than replace it.
 */
package com.priviza.android.form;

import android.util.Log;
import android.util.Patterns;

import com.priviza.android.form.validation.ValidationError;
import com.priviza.android.form.validation.Validator;
import com.priviza.android.net.JSONDataAccessor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Validator built from textual validation expressions.
 */
public class FormValidation<T> implements Validator<T> {

    /**
     * Checks in compile order, each paired with its message; record appends to this list and the
     * class only copies it out, never clears it.
     */
    private List<ValidationRecord> delegation = new ArrayList<>();
    private String invalidMessage;

    /**
     * Compile validations for use.
     *
     * @param rawValidation For specifying a minimal length the basic syntax is: 'lengthAtLeast(number)'<br/>
     *                      For specifying a maximum length the basic syntax is: 'lengthAtMost(number)'<br/>
     *                      For specifying one or multiple validations the syntax is: [validations separated by ' and ']<br/>
     *                      <br/>
     *                      - email address: email_address<br/>
     *                      - length at least: lengthAtLeast(6)<br/>
     *                        - length at most: lengthAtMost(32)<br/>
     *                        - regex: regex ^(?=.*[0-9]).{8,}$<br/>
     *                        - all: lengthAtLeast(6) and lengthAtMost(16) and email_address and regex
     * @param invalidMessage Message to display when the form has at least one invalid field
     */
    public void compile(String rawValidation, String invalidMessage) {
        // Set before parsing, so the message is kept even when rawValidation is null or yields no
        // checks.
        this.invalidMessage = invalidMessage;
        if (rawValidation == null) return;

        // Splitting on the literal " and " turns "lengthAtLeast(6) and email_address" into two
        // items; a separator without both surrounding spaces is not split.
        String[] split = rawValidation.trim().split(" and ");
        for (String item : split) {
            Valid valid = createValidator(item.trim());
            record(valid, invalidMessage);
        }
    }

    /**
     * Compile validations for use.
     *
     * @param accessor Items that each hold an "invocation" and a "message" for one validation.
     */
    public void compile(JSONDataAccessor accessor) {
        // Each item supplies its own message, so records can carry different messages; the lambda
        // returns whether the item produced a check.
        accessor.forEachItem(itemAccess -> {
            String rawValidation = itemAccess.getAsString("invocation");
            String invalidMessage = itemAccess.getAsString("message");
            Valid valid = createValidator(rawValidation);
            record(valid, invalidMessage);
            return valid != null;
        });
    }

    /**
     * Chooses the check by prefix, testing regex, email_address (exact match), timeElapsed,
     * lengthAtLeast and lengthAtMost in that order; anything else, and a regex that fails to
     * compile, yields null, which record drops.
     */
    protected Valid createValidator(String rawValidation) {
        if (rawValidation.startsWith("regex")) {
            try {
                // Everything after the word regex, trimmed, is the pattern: "regex ^[0-9]+$"
                // compiles "^[0-9]+$".
                Pattern pattern = Pattern.compile(rawValidation.substring("regex".length()).trim());
                return new PatternValid(pattern);
            } catch (PatternSyntaxException e) {
                Log.w("Circuitry", "Error compiling regex");
            }
        } else if (rawValidation.equals("email_address")) {
            return new PatternValid(Patterns.EMAIL_ADDRESS);
        } else if (rawValidation.startsWith("timeElapsed")) {
            return new TimeElapsed(rawValidation);
        } else if (rawValidation.startsWith("lengthAtLeast")) {
            return new LengthAtLeast(rawValidation);
        } else if (rawValidation.startsWith("lengthAtMost")) {
            return new LengthAtMost(rawValidation);
        }
        return null;
    }

    @Override
    public void onInitialize(T target) {
    }

    @Override
    public void onInitializeValidator(String arg) {
    }

    @Override
    public boolean isValid(String fieldName, T data) throws ValidationError {
        // String.valueOf turns null data into the text "null", which is then checked like any
        // other input.
        return isValid(String.valueOf(data));
    }

    /**
     * Check whether input is valid.
     *
     * @param input Text checked against every compiled {@link Valid} instance.
     * @return true if the input passes every compiled validation.
     * @see {@link #compile(String, String)}
     */
    public boolean isValid(String input) {
        // With no compiled checks this stays true and any input passes.
        boolean isValid = true;
        for (ValidationRecord validationRecord : delegation) {
            // The non-short-circuit &= runs every check even after one fails; a single false makes
            // the result false.
            isValid &= validationRecord.valid.isValid(input);
        }
        return isValid;
    }

    protected List<ValidationRecord> getValidationDelegation() {
        // Returns a copy, so callers can read the records without changing the list isValid uses.
        return new ArrayList<ValidationRecord>(delegation);
    }

    private void record(Valid valid, String invalidMessage) {
        if (valid != null) {
            delegation.add(new ValidationRecord(valid, invalidMessage));

            // Only the first non-null message fills an unset invalidMessage; later messages stay
            // on their own records.
            if (this.invalidMessage == null && invalidMessage != null) {
                this.invalidMessage = invalidMessage;
            }
        }
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    /**
     * Walks by code point, so a surrogate pair is tested as one character; an empty sequence
     * returns true.
     */
    public static boolean isDigitsOnly(CharSequence str) {
        final int len = str.length();
        for (int cp, i = 0; i < len; i += Character.charCount(cp)) {
            cp = Character.codePointAt(str, i);

            if (!Character.isDigit(cp)) {
                return false;
            }
        }
        return true;
    }

    protected static String getParameter(String invocation, String methodName) {
        // Strips the method name and every parenthesis: getParameter("lengthAtLeast(6)",
        // "lengthAtLeast") gives "6".
        return invocation.replace(methodName, "").replace("(", "").replace(")", "").trim();
    }

    static class PatternValid implements Valid {

        private Pattern pattern;

        public PatternValid(Pattern pattern) {
            this.pattern = pattern;
        }

        @Override
        public boolean isValid(String input) {
            // matches() needs the whole input to fit the pattern, not just a part of it.
            return pattern.matcher(input).matches();
        }
    }

    /**
     * Passes when a parsed date lies strictly before now minus the configured offset; with time
     * 18y the date must be more than 18 years ago.
     */
    static class TimeElapsed implements Valid {
        private Calendar calendar;
        private DateFormat format;
        private int years;
        private int months;
        private int days;
        private int seconds;

        TimeElapsed(String rawExpression) {
            // For "timeElapsed(time: 18y, format: yyyy-MM-dd)", splitting on time:, comma or )
            // gives element 1 as "18y", and splitting on format: or ) gives "yyyy-MM-dd".
            String timeExp = rawExpression.split("time:|,|\\)")[1].trim();
            String formatExp = rawExpression.split("format:|\\)")[1].trim();
            // Digits accumulate in numExp until a unit letter applies them negated: "1y6M" sets
            // years to -1 and months to -6, and "2w3d" gives days -14 then -17. y and M overwrite,
            // the other units add up, and m means minutes. Any other character is skipped without
            // clearing numExp.
            int end = 0;
            String numExp = "";
            String symbol;
            while (end < timeExp.length()) {
                symbol = String.valueOf(timeExp.charAt(end));
                boolean assigned = false;
                if (FormValidation.isDigitsOnly(symbol)) {
                    numExp += symbol;
                } else {
                    switch (symbol) {
                        case "y":
                            years = -Integer.parseInt(numExp);
                            assigned = true;
                            break;
                        case "M":
                            months = -Integer.parseInt(numExp);
                            assigned = true;
                            break;
                        case "w":
                            days += -Integer.parseInt(numExp) * 7;
                            assigned = true;
                            break;
                        case "d":
                            days += -Integer.parseInt(numExp);
                            assigned = true;
                            break;
                        case "h":
                            seconds += -Integer.parseInt(numExp) * 60 * 60;
                            assigned = true;
                            break;
                        case "m":
                            seconds += -Integer.parseInt(numExp) * 60;
                            assigned = true;
                            break;
                        case "s":
                            seconds += -Integer.parseInt(numExp);
                            assigned = true;
                            break;
                    }
                    if (assigned) {
                        numExp = "";
                    }
                }
                end++;
            }
            // The pattern is parsed with the device's default locale, which affects month and day
            // names in input text.
            format = new SimpleDateFormat(formatExp, Locale.getDefault());
        }

        @Override
        public boolean isValid(String input) {
            boolean isValid = false;
            try {
                // The cutoff is rebuilt from the current time on each call, applying years,
                // months, days and seconds in that order.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, years);
                calendar.add(Calendar.MONTH, months);
                calendar.add(Calendar.DAY_OF_YEAR, days);
                calendar.add(Calendar.SECOND, seconds);
                Calendar inputDate = Calendar.getInstance();
                // Unparseable input throws ParseException, which is caught and leaves the result
                // false.
                inputDate.setTime(format.parse(input));
                isValid = calendar.after(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return isValid;
        }
    }

    static class LengthAtLeast implements Valid {

        private int length;

        public LengthAtLeast(String invocation) {
            // A non-numeric parameter makes Integer.parseInt throw NumberFormatException, which
            // neither createValidator nor compile catches.
            length = Integer.parseInt(getParameter(invocation, "lengthAtLeast"));
        }

        @Override
        public boolean isValid(String input) {
            // Counts UTF-16 chars, so lengthAtLeast(6) accepts "abcdef" and rejects "abcde".
            return input.length() >= length;
        }
    }

    static class LengthAtMost implements Valid {

        private int length;

        public LengthAtMost(String invocation) {
            length = Integer.parseInt(getParameter(invocation, "lengthAtMost"));
        }

        @Override
        public boolean isValid(String input) {
            // Inclusive bound: lengthAtMost(32) accepts exactly 32 chars and rejects 33.
            return input.length() <= length;
        }
    }

    /**
     * Single-input check implemented by every rule type above.
     */
    public interface Valid {

        boolean isValid(String input);
    }

}
