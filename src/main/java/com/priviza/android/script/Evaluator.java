/*
 * Compiles short text expressions wrapped in %{ ... }% into trees of Operable nodes and evaluates
 * them against plain values, value maps or Android cursors. compile strips the markers, splits on
 * " and " and hands each section to createOperation. createOperation recognises a "? : " tail, a
 * comparison operator, a bare variable or a named method call, and builds the matching node. Leaf
 * nodes are MethodOperation instances that invoke a reflected method, with "$" arguments filled
 * from the caller's input at evaluation time. SwitchOperation and FirstMatchOperation run the
 * first Match whose match() accepts the input, and EqualityOperation wraps an expression string in
 * a LogicalStatement whose equals() runs that expression, which is how cases can test cursors.
 */
package com.priviza.android.script;

import android.database.Cursor;

import com.priviza.android.logging.Logger;
import com.priviza.android.util.CursorUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Evaluator {
    /**
     * Captures a method name after an optional leading dot, and the argument text up to the first
     * closing parenthesis: for ".hasPrefix($uri, x)" group 1 is "hasPrefix" and group 2 is "$uri,
     * x". Argument text therefore cannot itself contain ")".
     */
    public static final Pattern METHOD_NAME_PATTERN = Pattern.compile("\\.?([a-zA-Z]*)\\ *\\(([^\\)]*)");
    /**
     * Same shape as METHOD_NAME_PATTERN, without the optional leading dot.
     */
    public static final Pattern CLASS_PATTERN = Pattern.compile("([a-zA-Z]*)\\ *\\(([^\\)]*)");
    /**
     * Captures the two branches of a "? yes : no" tail; neither branch may contain a colon.
     */
    private static final Pattern CONDITION_PATTERN = Pattern.compile("\\?([^:]*):([^:]*)");
    /**
     * At each position the alternatives are tried in order, so "!=" wins over "=" when both start
     * there: for "$a!=1" the match is "!=". Only these four operator texts are recognised.
     */
    private static final Pattern INNER_OP_PATTERN = Pattern.compile("(!=)|(=)|(>)|(<)");

    /**
     * Root of the compiled tree; every evaluate method delegates to it.
     */
    private final Operable operation;

    private Evaluator(Operable operation) {
        this.operation = operation;
    }

    public static Evaluator of(Operable operation) {
        return new Evaluator(operation);
    }

    /**
     * Only the start of the trimmed text is checked; null gives false.
     */
    public static boolean isExpression(String input) {
        return input != null && input.trim().startsWith("%{");
    }

    public static Evaluator compile(String input) {
        if (!isExpression(input)) {
            return null;
        }

        // Both markers are removed wherever they occur, not only at the ends.
        input = input.replace("%{", "");
        input = input.replace("}%", "");
        input = input.trim();
        // The separator needs a space on each side, so "%{ $a=1 and $b>2 }%" yields the sections
        // "$a=1" and "$b>2", each compiled on its own.
        String[] andSections = input.split(" and ");
        Operable op;
        if (andSections.length > 1) {
            AndOperation andOp = new AndOperation();
            for (String section : andSections) {
                Operable sectionOp = createOperation(section);
                // A single section that cannot be compiled makes the whole expression
                // uncompilable.
                if (sectionOp == null) {
                    return null;
                }
                andOp.add(sectionOp);
            }
            op = andOp;
        }
        else {
            op = createOperation(input);
        }

        if (op != null) {
            return Evaluator.of(op);
        }

        return null;
    }

    /**
     * Gives the same result as compile, which repeats the isExpression check itself.
     */
    public static Evaluator compileIfValid(String expression) {
        return isExpression(expression) ? compile(expression) : null;
    }

    /**
     * Builds one node from a single section. Trace "$a=1 ? yes : no": the condition pattern yields
     * Conditional("yes", "no") and leaves "$a=1 ". Then "=" is found, the text splits into ["$a",
     * "1"], and the resulting isEqual MethodOperation becomes the Conditional's condition through
     * evaluateBefore. Without a ternary tail, the comparison, variable or call node itself is
     * returned.
     */
    private static Operable createOperation(String input) {
        Operable op = null;
        final Matcher conditionalMatcher = Evaluator.CONDITION_PATTERN.matcher(input);
        if (conditionalMatcher.find()) {
            String block1 = conditionalMatcher.group(1);
            String block2 = conditionalMatcher.group(2);
            op = new Conditional(block1.trim(), block2.trim());
            // The comparison below is the condition: the text before "?".
            input = input.substring(0, conditionalMatcher.start());
        }

        // The comparison test runs before the variable and call tests, so any text containing =,
        // <, > or != is treated as a comparison.
        final Matcher opMatcher = INNER_OP_PATTERN.matcher(input);
        if (opMatcher.find()) {
            String operator = opMatcher.group();
            Method m = ShorthandOperations.getMethod(operator);
            if (op == null) {
                op = new MethodOperation(m, splitAndTrim(input, operator));
            }
            else {
                op.evaluateBefore(new MethodOperation(m, splitAndTrim(input, operator)));
            }
        }
        else if (VariableUtil.isVariable(input)) {
            // Text that VariableUtil.isVariable accepts is tested with StringFunctions.isTrue, so
            // a value of "1" or "true" yields true.
            Method m = AccessUtil.getMethodByName("isTrue", StringFunctions.class);
            if (op == null) {
                op = new MethodOperation(m, new String[] { input });
            }
            else {
                op.evaluateBefore(new MethodOperation(m, new String[] { input }));
            }
        }
        else {
            // Otherwise the text is read as a call; the method is looked up by name among
            // StringFunctions, String and SQL.
            final Matcher callMatcher = METHOD_NAME_PATTERN.matcher(input);
            if (callMatcher.find()) {
                String methodName = callMatcher.group(1);
                String argumentText = callMatcher.group(2);
                // A switch call returns at once with its comma-separated arguments, without the
                // conditional or the method lookup below.
                if (methodName.equals("switch")) {
                    return new SwitchOperation(splitAndTrim(argumentText, ","));
                }

                final Method method = AccessUtil.getMethodByName(methodName, StringFunctions.class, String.class, SQL.class);
                if (method != null) {
                    if (op == null) {
                        op = new MethodOperation(method, splitAndTrim(argumentText, ","));
                    }
                    else {
                        op.evaluateBefore(new MethodOperation(method, splitAndTrim(argumentText, ",")));
                    }
                }
            }
        }

        // A section that nothing recognised is logged here, and the null return makes compile
        // return null as well.
        if (op == null) {
            IllegalArgumentException ex = new IllegalArgumentException("Evaluation of \"" + input + "\" will always fail.");
            Logger.getGlobal().log(ex.getMessage(), ex);
        }

        return op;
    }

    /**
     * String.split treats splitStr as a regular expression; the operators and the comma passed
     * here contain no special characters. Trailing empty pieces are dropped, so "$a=" gives a
     * single element.
     */
    private static String[] splitAndTrim(String input, String splitStr) {
        String[] split = input.split(splitStr);
        for (int i = 0; i < split.length; ++i) {
            split[i] = split[i].trim();
        }
        return split;
    }

    public Operable getOperation() {
        return operation;
    }

    /**
     * The result is cast unchecked to the caller's type T, so a wrong T surfaces as a
     * ClassCastException where the result is used; the same holds for the methods below.
     */
    public <T> T evaluate(Object... parameters) {
        return (T) operation.doOperation(parameters);
    }

    public <T> T evaluateWithParameters(Map<String, Object> parameters) {
        return (T) operation.doOperation(parameters);
    }

    /**
     * Map keys name cursors: a "$key.column" argument reads that column of the cursor under key,
     * and a bare column reads the cursor under "this" (see MethodOperation.getValue).
     */
    public <T> T evaluateWithParametersFromCursors(Map<String, Cursor> cursors) {
        return (T) operation.doOperationWithCursors(cursors);
    }

    public <T> T evaluateWithParameters(Cursor cursor) {
        return (T) operation.doOperation(cursor);
    }

    public <T> T evaluateWithParameters(Cursor... cursors) {
        return (T) operation.doOperation(cursors);
    }

    /**
     * Each input form defaults to doing nothing and returning null, so a node answers only the
     * forms it overrides; evaluateBefore lets a parent node receive the operation that computes
     * its condition.
     */
    public interface Operable {
        default void evaluateBefore(Operable paramsOperation) {
            return;
        }

        default Object doOperation(Map<String, Object> parameters) {
            return null;
        }

        default Object doOperationWithCursors(Map<String, Cursor> parameters) {
            return null;
        }

        default Object doOperation(Object... parameters) {
            return null;
        }

        default Object doOperation(Cursor cursor) {
            return null;
        }

        default Object doOperation(Cursor... cursors) {
            return null;
        }
    }

    /**
     * Calls one reflected method whose arguments mix literal text with "$" variables that are
     * filled at evaluation time.
     */
    static final class MethodOperation<R> implements Operable, Match
    {
        /**
         * Raw argument texts as parsed; those starting with "$" are variables.
         */
        private final String[] arguments;
        /**
         * Argument array shared by all evaluation calls and overwritten by each of them.
         */
        private final Object[] parameters;
        private final Method method;
        /**
         * Set from the value of the first argument when that argument is a variable; cleared
         * before static calls.
         */
        private Object receiver;
        private int receiverIndex = -1;

        /**
         * A method that fails the declaring-class checks is logged and stored as null rather than
         * rejected with an exception.
         */
        MethodOperation(Method method, String[] arguments) {
            this.arguments = arguments;
            parameters = new Object[arguments.length];
            Class declaringClass = method.getDeclaringClass();
            if (declaringClass == null || method.isSynthetic()) {
                IllegalArgumentException illegalArgumentException = new IllegalArgumentException("The given method lacks a class. This is not a tenable state of affairs; we CANNOT take on the risk this implies.");
                Logger.getGlobal().log(illegalArgumentException);
                method = null;
            }
            else {
                // Only methods of whitelisted classes may be invoked.
                if (!String.class.equals(declaringClass)
                        && !StringFunctions.class.equals(declaringClass)
                        && !ShorthandOperations.class.equals(declaringClass)
                        && !SQL.class.equals(declaringClass))
                {
                    IllegalAccessException exception = new IllegalAccessException("Our whitelist does not permit use of the method you provided.");
                    Logger.getGlobal().log(exception);
                    method = null;
                }
            }

            this.method = method;
        }

        @Override
        public R doOperation(Object... parameters) {
            R returnVal = null;
            try {
                // Each "$" argument takes the next caller parameter in order, and literal
                // arguments pass through as text: for "$a=1" called with ("1") the array becomes
                // ["1", "1"] and isEqual returns true.
                int argIdx = 0;
                for (int i = 0; i < this.parameters.length; ++i) {
                    if (arguments[i].startsWith("$")) {
                        this.parameters[i] = parameters[argIdx++];
                    }
                    else {
                        this.parameters[i] = arguments[i];
                    }
                }

                Object receiver = null;
                // For an instance method, the receiver is the first caller parameter, converted to
                // its String form when the method belongs to String.
                if (!Modifier.isStatic(method.getModifiers())) {
                    receiver = parameters[0];
                    if (method.getDeclaringClass().getSimpleName().equals("String")) {
                        receiver = String.valueOf(receiver);
                    }
                }
                returnVal = (R) method.invoke(receiver, this.parameters);
            }
            catch (Throwable ignore) {
                ignore.printStackTrace();
            }

            return returnVal;
        }

        @Override
        public R doOperation(Cursor cursor) {
            for (int i = 0; i < parameters.length; ++i) {
                if (arguments[i].startsWith("$")) {
                    String name = VariableUtil.getVariable(arguments[i]);

                    int col = -1;
                    // The column is looked up only when the name has no dot or
                    // CursorUtil.doesNotSupportsComplexKeys(cursor) is true; otherwise the
                    // argument becomes empty text.
                    if (!name.contains(".") || CursorUtil.doesNotSupportsComplexKeys(cursor)) {
                        col = cursor.getColumnIndex(name);
                    }
                    // A missing column and a null cell both become "", so the invoked method never
                    // receives null from a variable.
                    if (col != -1) {
                        parameters[i] = cursor.getString(col);
                        if (parameters[i] == null) {
                            parameters[i] = "";
                        }
                    }
                    else {
                        parameters[i] = "";
                    }
                    if (i == 0) {
                        receiver = parameters[i];
                    }
                }
                else {
                    parameters[i] = arguments[i];
                }
            }

            Object result = null;
            // Static methods are invoked without a receiver, even when one was recorded above.
            if (Modifier.isStatic(method.getModifiers())) {
                receiver = null;
            }
            try {
                result = method.invoke(receiver, parameters);
            }
            catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            return (R) result;
        }

        @Override
        public R doOperation(Cursor... cursors) {
            for (int i = 0; i < parameters.length; ++i) {
                if (arguments[i].startsWith("$")) {
                    String name = VariableUtil.getVariable(arguments[i]);
                    Cursor cursor = null;
                    int col = -1;
                    // The first cursor, in the order given, that has the column supplies the
                    // value; later cursors are not consulted.
                    for (Cursor c : cursors) {
                        col = c.getColumnIndex(name);
                        if (col != -1) {
                            cursor = c;
                            break;
                        }
                    }

                    if (cursor != null) {
                        parameters[i] = cursor.getString(col);
                        if (parameters[i] == null) {
                            parameters[i] = "";
                        }
                    }
                    else {
                        parameters[i] = "";
                    }
                    if (i == 0) {
                        receiver = parameters[i];
                    }
                }
                else {
                    parameters[i] = arguments[i];
                }
            }

            Object result = null;
            if (Modifier.isStatic(method.getModifiers())) {
                receiver = null;
            }
            try {
                result = method.invoke(receiver, parameters);
            }
            catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            return (R) result;
        }

        /**
         * Splits "bundle.title" into the cursor key "bundle" and the column "title"; a name
         * without a dot reads the cursor stored under "this". Only the first two dot-separated
         * parts are used. Returns null when CursorUtil.ensureReadablePosition rejects the cursor,
         * or when any step throws, which is logged.
         */
        String getValue(String name, Map<String, Cursor> cursors) {
            String value = null;
            try {
                String[] parts = name.split("\\.");
                String cursorKey = "this";
                String columnName = name;
                if (parts.length > 1) {
                    cursorKey = parts[0];
                    columnName = parts[1];
                }

                Cursor cursor = cursors.get(cursorKey);
                if (CursorUtil.ensureReadablePosition(cursor)) {
                    int col = cursor.getColumnIndex(columnName);
                    value = cursor.getString(col);
                }
            }
            catch (Throwable t) {
                Logger.getGlobal().log("Error getting value in MethodOperation.", t);
            }
            return value;
        }

        @Override
        public R doOperationWithCursors(Map<String, Cursor> cursors) {
            // Variables are resolved through getValue, and a null there becomes "".
            for (int i = 0; i < parameters.length; ++i) {
                if (arguments[i].startsWith("$")) {
                    String name = VariableUtil.getVariable(arguments[i]);
                    String value = getValue(name, cursors);
                    if (value != null) {
                        parameters[i] = value;
                    }
                    else {
                        parameters[i] = "";
                    }
                    if (i == 0) {
                        receiver = parameters[i];
                    }
                }
                else {
                    parameters[i] = arguments[i];
                }
            }

            Object result = null;
            if (Modifier.isStatic(method.getModifiers())) {
                receiver = null;
            }
            try {
                result = method.invoke(receiver, parameters);
            }
            catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            return (R) result;
        }
    }

    /**
     * Holds all sections of an " and " expression. Evaluation stops at the first section that
     * returns false, and an empty list yields true. Only the three cursor input forms are
     * implemented; the others fall back to the Operable defaults.
     */
    static class AndOperation implements Operable, Match
    {
        List<Operable> operations = new ArrayList();

        public void add(Operable operation) {
            this.operations.add(operation);
        }

        @Override
        public Boolean doOperationWithCursors(Map<String, Cursor> cursors) {
            Boolean bool = true;
            for (Operable operable : operations) {
                bool = (Boolean)operable.doOperationWithCursors(cursors);
                if (!bool) break;
            }
            return bool;
        }

        @Override
        public Boolean doOperation(Cursor cursor) {
            Boolean bool = true;
            for (Operable operable : operations) {
                bool = (Boolean)operable.doOperation(cursor);
                if (!bool) break;
            }
            return bool;
        }

        @Override
        public Boolean doOperation(Cursor... cursors) {
            Boolean bool = true;
            for (Operable operable : operations) {
                bool = (Boolean)operable.doOperation(cursors);
                if (!bool) break;
            }
            return bool;
        }
    }

    /**
     * Chooses among cases by the value of the variable named in arguments[0].
     */
    public static class SwitchOperation implements Evaluator.Operable, Evaluator.Match {
        private final String[] arguments;
        List<Evaluator.Match> cases = new ArrayList();

        public SwitchOperation(String[] arguments) {
            this.arguments = arguments;
        }

        /**
         * Serves as a plain match test: true when the first argument text equals the first
         * parameter.
         */
        public Boolean doOperation(Object... parameters) {
            return this.arguments[0].equals(parameters[0]);
        }

        /**
         * Looks up the switch variable in the map and hands its value to the first case whose
         * match accepts it; no match gives null.
         */
        public Object doOperation(Map<String, Object> parameters) {
            Object value = parameters.get(VariableUtil.getVariable(this.arguments[0]));
            Evaluator.Match match = null;
            for (Evaluator.Match aCase : this.cases) {
                if (aCase.match(value)) {
                    match = aCase;
                    break;
                }
            }
            return match != null ? match.doOperation(new Object[] { value }) : null;
        }

        public Object doOperation(Cursor cursor) {
            int col = cursor.getColumnIndex(VariableUtil.getVariable(this.arguments[0]));
            Evaluator.Match match = null;
            String name = null;
            // A cursor without the switch column yields null without testing any case.
            if (col != -1) {
                name = cursor.getString(col);
                for (Evaluator.Match aCase : this.cases) {
                    if (aCase.match(name)) {
                        match = aCase;
                        break;
                    }
                }
            }
            return match != null ? match.doOperation(new Object[] { name }) : null;
        }

        /**
         * The first cursor that has the switch column decides, as a conditional view's row and
         * bundle cursors are handed in.
         */
        public Object doOperation(Cursor... cursors) {
            for (Cursor cursor : cursors) {
                if (cursor.getColumnIndex(VariableUtil.getVariable(this.arguments[0])) != -1) {
                    return doOperation(cursor);
                }
            }
            return null;
        }

        /**
         * Cases are tested in insertion order; a null case is ignored.
         */
        public void addCase(Evaluator.Match value) {
            if (value != null) {
                this.cases.add(value);
            }
        }
    }

    /**
     * setIsClause builds a case that matches name and returns returnValue, stores it, and returns
     * it so it can be added to a switch.
     */
    public static class Case<R> {
        private Evaluator.Match match;

        public Evaluator.Match setIsClause(String name, R returnValue) {
            this.match = new Evaluator.ReturnOperation(name, returnValue);
            return this.match;
        }
    }

    /**
     * Tests each case against the whole input rather than one column, so its cases are normally
     * EqualityOperation nodes holding a LogicalStatement that evaluates an expression on the
     * cursors. The first accepting case is run with a single null argument, which suits
     * ReturnOperation because it ignores its input.
     */
    public static class FirstMatchOperation extends Evaluator.SwitchOperation {
        public FirstMatchOperation(String[] arguments) {
            super(arguments);
        }

        /**
         * Leaves arguments null; the overrides below never read them.
         */
        public FirstMatchOperation() {
            super(null);
        }

        public Object doOperationWithCursors(Map<String, Cursor> cursors) {
            Evaluator.Match match = null;
            for (Evaluator.Match aCase : this.cases) {
                if (aCase.match(cursors)) {
                    match = aCase;
                    break;
                }
            }
            return match != null ? match.doOperation(new Object[] { null }) : null;
        }

        public Object doOperation(Cursor cursor) {
            Evaluator.Match match = null;
            for (Evaluator.Match aCase : this.cases) {
                if (aCase.match(cursor)) {
                    match = aCase;
                    break;
                }
            }
            return match != null ? match.doOperation(new Object[] { null }) : null;
        }

        public Object doOperation(Cursor... cursors) {
            Evaluator.Match match = null;
            for (Evaluator.Match aCase : this.cases) {
                if (aCase.match(cursors)) {
                    match = aCase;
                    break;
                }
            }
            return match != null ? match.doOperation(new Object[] { null }) : null;
        }

        Object getValue(Cursor... cursor) {
            return null;
        }
    }

    /**
     * A node that can also act as a case; the default match rejects every input.
     */
    public interface Match extends Evaluator.Operable {
        default boolean match(Object input) {
            return false;
        }
    }

    /**
     * Holds the two branch texts, trimmed. The condition arrives through evaluateBefore. Only the
     * Object... input is implemented.
     */
    static class Conditional implements Operable, Match {
        private Operable operable;
        final String block1;
        final String block2;

        Conditional(String block1, String block2) {
            this.block1 = block1;
            this.block2 = block2;
        }

        @Override
        public String doOperation(Object... parameters) {
            // The condition's result is unboxed as a Boolean: true picks block1 and false picks
            // block2, so "$a=1 ? yes : no" evaluated with ("2") gives "no".
            return (Boolean) operable.doOperation(parameters) ? block1 : block2;
        }

        @Override
        public void evaluateBefore(Operable paramsOperation) {
            this.operable = paramsOperation;
        }
    }

    /**
     * A case whose match comes from EqualityOperation and whose result is the fixed returnValue,
     * whatever input is passed.
     */
    public static class ReturnOperation<R,S> extends Evaluator.EqualityOperation<S> {
        final R returnValue;

        public ReturnOperation(Object value, R returnValue) {
            super(value);
            this.returnValue = returnValue;
        }

        @Override
        public R doOperation(Object... unused) {
            return this.returnValue;
        }
    }

    /**
     * Matches with equals against a stored value; a null value matches every input, which makes it
     * a catch-all case.
     */
    public static class EqualityOperation<S> implements Operable, Match
    {
        final S value;

        public EqualityOperation(Object value) {
            // An expression string is compiled and wrapped so that match() runs the expression:
            // value.equals(input) then calls LogicalStatement.equals, which evaluates the
            // expression against the input.
            if ((value instanceof String) && isExpression((String)value)) {
                String valueStr = (String)value;
                LogicalStatement statement = new LogicalStatement(compile(valueStr));
                this.value = (S) statement;
            }
            else {
                this.value = (S) value;
            }
        }

        public Object doOperation(Object... parameters) {
            return this.value;
        }

        public boolean match(Object value) {
            return (this.value == null) || (this.value.equals(value));
        }
    }

    /**
     * Adapts an Evaluator to equals, so that EqualityOperation.match can evaluate an expression
     * instead of comparing values.
     */
    public static class LogicalStatement
    {
        private final Evaluator evaluator;

        public LogicalStatement(Evaluator evaluator) {
            this.evaluator = evaluator;
        }

        @Override
        public boolean equals(Object object) {
            // The evaluate form is chosen by the argument's runtime type; a null argument gives
            // false.
            boolean result = false;
            if (object instanceof Map) {
                // A map is first treated as named cursors; a ClassCastException raised while doing
                // so makes it retry the map as named values.
                try {
                    Map<String, Cursor> cursors = (Map<String, Cursor>) object;
                    result = (Boolean) evaluator.evaluateWithParametersFromCursors(cursors);
                }
                catch (ClassCastException exception) {
                    Map<String, Object> parameters = (Map<String, Object>) object;
                    result = (Boolean) evaluator.evaluateWithParameters(parameters);
                }
            }
            else if (object instanceof Cursor) {
                result = (Boolean) evaluator.evaluateWithParameters((Cursor) object);
            }
            else if (object != null) {
                Class objectClass = object.getClass();
                // Arrays whose element type is Cursor or a subtype go to the cursor-array form;
                // any other object is passed as the single parameter.
                if (objectClass.isArray() && Cursor.class.isAssignableFrom(objectClass.getComponentType())) {
                    result = (Boolean) evaluator.evaluateWithParameters((Cursor[]) object);
                }
                else {
                    result = (Boolean) evaluator.evaluate(object);
                }
            }
            return result;
        }
    }
}
