package com.priviza.android.script;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.util.UriUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Replace variables inside various contexts.
 *
 */
public class VariableUtil {
    
    private static final Pattern VARIABLES_PATTERN = Pattern.compile("\\$\\{([^\\}]*)\\}"); //$NON-NLS-1$
    
    /**
     * Get all the keys from ${}.
     * @param originValue The string to search.
     * @return keys from string
     */
    public static List<String> getKeys(String originValue){
        // Keys come back in order of appearance with duplicates kept; ${} yields an empty key, and
        // a key never contains }. Null or empty input gives an empty list.
        List<String> keys = new ArrayList<String>();
        if (!TextUtils.isEmpty(originValue)) {
            Matcher m = VARIABLES_PATTERN.matcher(originValue);
            while (m.find()) {
                String key = m.group(1);
                keys.add(key);
            }
        }

        return keys;
    }

    /**
     * Get a list of variables found in parameter strings.
     * 
     * @param strings Strings to check.
     * @return A list of variables.
     */
    public static List<String> getVariables(String... strings) {
        List<String> variables = new ArrayList<String>();
               
        for (String string : strings) {
            if (!TextUtils.isEmpty(string)) {
                Matcher m = VARIABLES_PATTERN.matcher(string);
                while (m.find()) {
                    String key = m.group(1);
                    variables.add(key);
                }
            }
        }
        
        return variables;
    }
    
    /**
     * Determines if a string is a variable in the form "${....}".
     * @param field The string value of the field.
     * @return True if the field is a variable, false if not.
     */
    public static boolean isVariable(String field) {
    	// The whole string must be one placeholder: "${a}" is true, while "${a} x" and "${a}${b}"
    	// are false. field must be non-null.
    	return VARIABLES_PATTERN.matcher(field).matches();
    }
    
    /**
     * Retrieves the variable string from the value so it can be used to fetch data
     * @param fieldKey The string containing a variable reference.
     * @return String value (key) inside the last variable reference, or null if there is no variable in the string.
     */
    public static String getVariable(String fieldKey) {
    	// When several placeholders appear, the last one wins: "${a}-${b}" gives "b".
    	String key = null;
        Matcher m = VARIABLES_PATTERN.matcher(fieldKey);
        while (m.find()) {
            key = m.group(1);
        }
        return key;
    }

	/**
	 * Replaces variables in a string with values from a URI's query parameters.
	 * 
	 * @param source The source string containing variables to be replaced.
	 * @param uri    The URI providing values to replace the variables.
	 * @return A new string with variables replaced by query parameter values.
	 */
    public static String replaceInString(String source, Uri uri) {
        List<String> keys = getKeys(source);
        
        for (String key : keys) {
            boolean required = false;
            
            // If the key has a ! after it, that means if that value is absent, replace the variable with nothing
            String actualKey;
            // The trailing ! is not part of the parameter name, but the placeholder being replaced
            // still includes it.
            if (key.endsWith("!")) {
                required = true;
                actualKey = key.substring(0, key.length() - 1);
            } else {
                actualKey = key;
            }
            
            // getQueryParameters gives an empty list for an absent parameter, so ${k} stays as
            // written while ${k!} is removed. Repeated parameters use the last value, so ?a=1&a=2
            // turns ${a} into 2.
            List<String> values = uri.getQueryParameters(actualKey);
            if (values != null) {
                if (!values.isEmpty()) {
                    source = source.replace("${" + key + "}", values.get(values.size() - 1)); //$NON-NLS-1$ //$NON-NLS-2$
                } else if (required) {
                    source = source.replace("${" + key + "}", ""); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        
        return source;
    }
    
    /**
     * Replaces variables in a string with values from a JSON object.
     * 
     * @param source The source string containing variables to be replaced.
     * @param json   The JSON object providing values to replace the variables.
     * @return A new string with variables replaced by JSON object values.
     */
    public static String replaceInString(String source, JSONObject json) {
        List<String> keys = getKeys(source);
        
        for (String key : keys) {
            // json.opt gives null for a missing key, which String.valueOf turns into the text
            // "null". Keys are used as written, so ! has no meaning here.
            source = source.replace("${" + key + "}", String.valueOf(json.opt(key))); //$NON-NLS-1$ //$NON-NLS-2$
        }
                
        return source;
    }
    
    /**
     * Replaces variables in a string with values from a DataAccessor.
     * 
     * @param source    The source string containing variables to be replaced.
     * @param accessor  The DataAccessor providing values to replace the variables.
     * @return A new string with variables replaced by DataAccessor values.
     */
    public static String replaceInString(String source, DataAccessor accessor) {
        List<String> keys = getKeys(source);
        
        for (String key : keys) {
            source = source.replace("${" + key + "}", accessor.getAsString(key)); //$NON-NLS-1$ //$NON-NLS-2$
        }
                
        return source;
    }
    
    /**
     * Replaces variables in a string with values from a Map.
     * 
     * @param source The source string containing variables to be replaced.
     * @param map    The Map providing values to replace the variables.
     * @return A new string with variables replaced by Map values.
     */
    public static String replaceInString(String source, Map<String, String> map) {
        List<String> keys = getKeys(source);
        for (String key : keys ) {
            source = source.replace("${" + key + "}", map.get(key)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return source;
    }
    
    /**
     * Replaces variables in a string with values from ContentValues.
     * 
     * @param source The source string containing variables to be replaced.
     * @param values The ContentValues providing values to replace the variables.
     * @return A new string with variables replaced by ContentValues values.
     */
    public static String replaceInString(String source, ContentValues values) {
        if (values != null) {
            List<String> keys = getKeys(source);
            
            for (String key : keys) {
                // Missing keys and null values both become empty text; a null ContentValues leaves
                // the source unchanged.
                String value = values.getAsString(key);
                if (value == null) {
                	value = ""; //$NON-NLS-1$
                }
                source = source.replace("${" + key + "}", value); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        return source;
    }
    
	/**
	 * Replaces variables in a string with values from a cursor. Uses the V1 behavior of
	 * resolving an alternative to blank when none of its variables are found in the cursor.
	 * 
	 * @param source The source string containing variables to be replaced.
	 * @param cursor The cursor providing values to replace the variables.
	 * @return A new string with variables replaced by cursor values.
	 * @deprecated use {@link #replaceInString(String, Cursor, boolean)} instead which has V2 behavior
	 */
    @Deprecated
    public static String replaceInString(String source, Cursor cursor) {
    	return replaceInString(source, cursor, true);
    }
    
	/**
	 * Replaces variables in a string with values from a cursor. Uses the V2 behavior of
	 * keeping an alternative as is when none of its variables are found in the cursor.
	 * 
	 * @param source The source string containing variables to be replaced.
	 * @param cursor The cursor providing values to replace the variables.
	 * @return A new string with variables replaced by cursor values.
	 */
    public static String replaceInStringV2(String source, Cursor cursor) {
    	return replaceInString(source, cursor, false);
    }
        
	/**
	 * Replaces variables in a string with values from a cursor. The source may contain
	 * alternatives separated by |; the first one that resolves to a non-empty value is returned.
	 * 
	 * @param source The source string containing variables to be replaced.
	 * @param cursor The cursor providing values to replace the variables.
	 * @param appendSpaceIfEmpty True to follow V1 behavior, causing an alternative to resolve to blank
	 * if none of its variables are found in the cursor.
	 * 
	 * @return A new string with variables replaced by cursor values.
	 */
	public static String replaceInString(String source, Cursor cursor, boolean appendSpaceIfEmpty) {
        if (hasVariablePart(source) && cursor != null) {
        	// First split out any |s in order
        	String[] sources = source.split("\\|"); //$NON-NLS-1$
        	String valueToReturn = ""; // initialize the return value to empty
        	
        	// The value to return goes from left to right. Assume each iteration will resolve a value when resolving 
        	// an OR among multiple possible sources. Only return the value if it is not empty, otherwise, keep searching. 
        	// This could mimic returning in the for loop, but does it with a single return statement.
        	for (String alternative : sources) {
        		
        		// if we already have a value to return because of previous loop, skip out
        		if (!TextUtils.isEmpty(valueToReturn)) {
        			// The check runs before each alternative, so the first non-empty alternative
        			// is the result and later ones are never resolved. If all are empty, the
        			// result is "".
        			break;
        		}
        		else if (hasVariablePart(alternative)) {
        			// For example, "${first}|Guest" with no first column resolves the first
        			// alternative to "" and returns "Guest" under V1, but returns "${first}" under
        			// V2.
        			boolean returnBlank = appendSpaceIfEmpty; // choose whether to return blank or to return the alternative's value.
        			for (String key : getKeys(alternative)) {
        				int columnIndex = cursor.getColumnIndex(key);
        				if (columnIndex != -1) {
        					String value = cursor.getString(columnIndex);
        					alternative = alternative.replace("${" + key + "}", value == null ? "" : value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        					// One matched key is enough; keys missing from the cursor stay as
        					// literal ${...} in the returned text.
        					returnBlank = false; // there was a substitution, so we're not returning blank
        				}
        			}
        			valueToReturn = returnBlank ? "" : alternative;
        		}
        		else {
        			// no variable part, so return the value as is
        			valueToReturn = alternative;
        		}
        	}
        	// return the value
        	source = valueToReturn;
        }
        
        return source;
    }
    
    /**
     * Replaces variables in a string with values from each cursor.
     * Cursors are applied in the order given. A variable may list alternative
     * columns separated by |; the first column present in a cursor is used.
     * 
     * @param source The source string containing variables to be replaced.
     * @param cursors The cursor providing values to replace the variables.
     * @return A new string with variables replaced by cursor values.
     */
    public static String replaceInString(String source, Cursor ... cursors ) {
        if (!TextUtils.isEmpty(source)) {
            String result = source;
			for ( Cursor c : cursors ) {
        		if (c != null){
        			
        			// Keys come from the untouched source while replacements go into result, so
        			// once one cursor fills a placeholder, later cursors find nothing to replace;
        			// earlier cursors win.
        			List<String> keys = getKeys(source);
        			for (String key : keys ) {
        				// Check for the alternative column names
        				String[] columnNames = key.split("\\|"); //$NON-NLS-1$
            			for(String columnName : columnNames){
	            			int columnIndex = c.getColumnIndex(columnName);
		                    if (columnIndex != -1) {
		                    	// A null value leaves the placeholder in place and stops trying
		                    	// further names in this cursor, so a later cursor may still fill
		                    	// it. For example, ${nick|name} with nick present but null stays
		                    	// unresolved here.
		                    	String thisVal = c.getString(columnIndex);
		        				// Ignore null values, the view shouldn't even show space
					            if (thisVal != null) {
		                    		result = result.replace("${" + key + "}", thisVal); //$NON-NLS-1$ //$NON-NLS-2$
		                    	}
		                    	break;
		                    }
            			}
        			}
        		}
        	}
            source = result;
        }
        return source;
    }
    
    /**
     * Determine if a URI contains a variable part.
     * @param u URI to check
     * @return true only if the URI is not null and contains "${"
     */
    public static boolean hasVariablePart(Uri u){
    	if(u != null){
	    	return u.toString().contains("${"); //$NON-NLS-1$
    	} else {
    		return false;
    	}
    }
    
    /**
     * 
     * @param s String to check
     * @return true if string looks like it contains variable part
     */
    public static boolean hasVariablePart(String s){
    	if(s != null){
    		// Only the opening "${" is tested, so "${x" without a closing brace also counts.
    		return s.contains("${"); //$NON-NLS-1$
    	} else {
    		return false;
    	}
    	
    }
    
    /**
     * Resolves variables in a URL.
     * 
     * @param source URL string to resolve
     * @param cursors Cursors with row to pull data from
     * @return Resolved form of input
     */
    public static String replaceInUri(String source, Cursor... cursors ) {
        if (source != null) {
            return VariableUtil.replaceInUri(Uri.parse(source), cursors).toString();
        } else {
            return source;
        }
    }
    
    /**
     * Resolves variables in a URI.
     * @param source URI to resolve
     * @param c Cursor with row to pull data from
     * @return Resolved form of input
     */
    public static Uri replaceInUri(Uri source, Cursor c) {
        // With one cursor Java picks the fixed-arity overload, so the whole URI string gets V1
        // handling, including splitting on every |, rather than the multi-cursor path.
        return Uri.parse(VariableUtil.replaceInString(source.toString(), c));
    }
    
    /**
	 * Resolves variables in the URI's query parameters. 
     * @param source URI to resolve
     * @param cursors Arbitrary number of cursors to pull data from
     * @return Resolved form of input
     */
	public static Uri replaceInUri(Uri source, Cursor... cursors) {
		
    	// Disassemble uri
    	Map<String, String> allQueryParameters = UriUtil.getMostRecentValuesOfQueryParameters(source);
    	// Only query values go through substitution; buildUpon keeps the scheme, authority, path
    	// and fragment. The query is cleared first so rebuilt parameters do not sit next to the
    	// originals, and each name is written once.
    	Uri.Builder builder = source.buildUpon().clearQuery();

    	// replace variables in individual parameters with resolved values 
    	for (Map.Entry<String, String> entry : allQueryParameters.entrySet()) {
    		String replaced = VariableUtil.replaceInString(entry.getValue(), cursors);
    		// appendQueryParameter encodes the resolved value, so characters such as & or spaces
    		// in cursor data stay inside this parameter.
    		builder.appendQueryParameter(entry.getKey(), replaced);
    	}
    	
    	// reassemble URI now that paramaters are replaced
    	return builder.build();
	}
	
	/**
	 * Resolves the variable in a string with a value from a cursor. Resolves to null if the field is not
	 * found in the cursor
	 * @param source Your text, e.g. ${conference_name}
	 * @param c resolve ${} with this cursor	
	 * @return null if a field isn't found, else valid data
	 */
	public static String resolve(String source, Cursor c) {
		// Only the last placeholder matters and surrounding text is ignored, so "Hi ${name}"
		// returns just the name column. The cursor must already be on the row to read.
		int columnIndex = c.getColumnIndex(VariableUtil.getVariable(source));
		if (columnIndex != -1){
			return c.getString(columnIndex);
		}
		
		return null;
	}
}
