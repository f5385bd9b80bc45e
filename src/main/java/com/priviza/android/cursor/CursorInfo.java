package com.priviza.android.cursor;

/**
 * A holder of information about the current state of a {@link android.database.Cursor}.
 * Via the information provided by this class, one can figure out whether or not
 * the queries have any results, if they are loading or errored.
 */
public interface CursorInfo {

    /**
     * Whether or not the cursor has data loaded or not.
     * Its information is valid. (The results you are seeing are real results)
     *
     * @return whether the cursor has information or not.
     */
    boolean isReady();

    /**
     * Whether or not the cursor is empty, loaded without results.
     *
     * @return true empty, false otherwise.
     */
    boolean isEmpty();

    /**
     * Whether or not the cursor has an error.
     *
     * @return whether or not the cursor has errored in the background.
     */
    boolean isError();

}
