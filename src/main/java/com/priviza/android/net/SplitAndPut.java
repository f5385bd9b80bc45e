/*
 * Field updater that splits a value into named parts and stores each part in the accessor.
 */
package com.priviza.android.net;

public class SplitAndPut implements FieldUpdater<String> {

    private String splitRegex;
    private String[] names;

    public SplitAndPut(String splitRegex, String... names) {
        this.splitRegex = splitRegex;
        this.names = names;
    }

    /**
     * The limit names.length leaves the remainder in the last part, so "Ann Lee Ray" split on " "
     * into first and last gives first=Ann and last="Lee Ray". Names beyond the pieces are left
     * untouched, and the original value is returned unchanged.
     */
    @Override
    public String update(DataAccessor reader, String key, String value) {
        if (value != null) {
            String[] split = value.split(splitRegex, names.length);

            for (int i = 0; i < names.length; i++) {
                if (i < split.length) {
                    reader.put(names[i], split[i]);
                } else {
                    break;
                }
            }
        }

        return value;
    }
}
