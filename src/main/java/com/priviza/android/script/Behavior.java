/*
 * Parses the expressions "top", "bottom" and "repeat N" into immutable Behavior objects and
 * answers whether a zero-based position matches. compile checks the text with isExpression, takes
 * N from REPEAT_PATTERN, and returns null for anything else; matchesBehavior then combines the top
 * rule with the repeat rule.
 */
package com.priviza.android.script;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Behavior {

    ///////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    ///////////////////////////////////////////////////////////////////////////

    public static final Pattern REPEAT_PATTERN = Pattern.compile("^repeat\\s([0-9]{1,})$");
    /**
     * Fixed expressions accepted alongside the repeat pattern; matching is exact and
     * case-sensitive.
     */
    public static final List<String> BEHAVIORS = Arrays.asList("top", "bottom");

    ///////////////////////////////////////////////////////////////////////////
    // METHODS
    ///////////////////////////////////////////////////////////////////////////
    
    protected static int determineInterval(String repeatString) {
        // The whole string must match, so "repeat 3" gives 3 and anything else gives 0. The digit
        // group has no upper bound, so a value past the int range makes parseInt throw
        // NumberFormatException, which neither this method nor compile catches.
        final Matcher matcher = REPEAT_PATTERN.matcher(repeatString);
        if (matcher.matches()) {
            return Integer.parseInt(matcher.group(1));
        }
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // MEMBERS
    ///////////////////////////////////////////////////////////////////////////

    private final String expression;
    private final boolean isRepeatingBehavior;
    private final int repeatAfter;
    private final boolean dataAware;

    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////

    private Behavior(String expression, int repeatInterval, boolean dataAware) {
        this.expression = expression;
        // Any interval of zero or below, including the -1 compile passes for top and bottom and
        // the 0 from "repeat 0", makes the behavior non-repeating with repeatAfter set to -1.
        this.isRepeatingBehavior = repeatInterval > 0;
        if(isRepeatingBehavior) {
            this.repeatAfter = repeatInterval;
        } else {
            this.repeatAfter = -1;
        }
        this.dataAware = dataAware;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public API
    ///////////////////////////////////////////////////////////////////////////

    public boolean isDataAware() {
        return dataAware;
    }

    public boolean matchesBehavior(int position) {
        // For "repeat 3" the test is (position+1) % 4 == 0, which matches positions 3, 7 and 11,
        // leaving three positions between matches. "top" matches only position 0, and "bottom"
        // never matches here.
        return (isTop() && position == 0) || (isRepeatingBehavior && getRepeatInterval() > 0 && (position+1) % (getRepeatInterval()+1) == 0);
    }

    public static Behavior compile(String expression, String dataAware) {
        Behavior behavior = null;
        if (isExpression(expression)) {
            int interval = -1;
            // Once isExpression has passed, only repeat expressions contain "repeat". dataAware is
            // true only for "true" in any letter case, and null or any other text gives false.
            if(expression.contains("repeat")) {
                interval = Behavior.determineInterval(expression);
            }
            behavior = new Behavior(expression, interval, Boolean.parseBoolean(dataAware));
        }
        return behavior;
    }

    public static boolean isExpression(String expression) {
        return expression != null && (BEHAVIORS.contains(expression) || REPEAT_PATTERN.matcher(expression).matches());
    }

    public boolean isRepeatingBehavior() {
        return isRepeatingBehavior;
    }

    public int getRepeatInterval() {
        return repeatAfter;
    }

    public boolean isTop() {
        // expression is never null here because only compile constructs instances, and only after
        // isExpression has rejected null.
        return expression.equals("top");
    }

    public boolean isBottom() {
        return expression.equals("bottom");
    }
}
