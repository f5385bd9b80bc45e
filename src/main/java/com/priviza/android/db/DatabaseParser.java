/*
 * Reads a schema XML document into a DatabaseSchema: the schema element supplies name, version and
 * memory-only flag, each table element becomes a TableCreator filled from its column elements, and
 * a table with same-as is registered as an alias of another table. The top-level loop and
 * readColumns both stop at the first END_TAG that next() returns, so each must step past the end
 * tags of its empty child elements to keep going. Other elements go to the inherited skip.
 */
package com.priviza.android.db;

import android.content.Context;

import com.priviza.android.parse.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the schema file and represents its contents as a {@link DatabaseSchema}.
 */
public class DatabaseParser extends BaseParser<DatabaseSchema> {

    @Override
    public DatabaseSchema parse(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        final DatabaseSchema schema = new DatabaseSchema();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String tag = parser.getName();
            switch (tag) {
                case "schema":
                    final String name = parser.getAttributeValue(null, "name");
                    final String version = parser.getAttributeValue(null, "version");
                    final String memoryOnly = parser.getAttributeValue(null, "memory-only");
                    // A missing version attribute makes parseInt throw; an absent memory-only
                    // attribute parses as false.
                    final int dbVersion = Integer.parseInt(version);
                    final boolean isMemoryOnly = Boolean.parseBoolean(memoryOnly);
                    schema.setName(name);
                    schema.setVersion(dbVersion);
                    schema.setIsMemoryOnly(isMemoryOnly);
                    break;

                case "table":
                    final String sameAs = parser.getAttributeValue(null, "same-as");
                    // same-as must name a table already parsed above this one.
                    if (sameAs != null) {
                        schema.addTable(parser.getAttributeValue(null, "name"), sameAs);
                        // Moves onto this empty element's END_TAG so the outer loop does not take
                        // it for the schema's end.
                        parser.next();
                    } else {
                        final TableCreator creator = readTable(context, parser);
                        schema.addTable(creator);
                    }
                    break;

                default:
                    skip(parser);
            }
        }

        return schema;
    }

    private TableCreator readTable(Context context, XmlPullParser parser) throws IOException, XmlPullParserException {
        final TableCreator creator = new TableCreator();
        creator.setName(parser.getAttributeValue(null, "name"));
        creator.setIsNoSQL(Boolean.parseBoolean(parser.getAttributeValue(null, "no-sql")));
        readColumns(creator, parser);
        // A no-sql table declared without columns gets a primary column named id, so it still has
        // a key.
        if (creator.isNoSQL() && creator.getColumns().isEmpty()) {
            creator.newColumn().setIsPrimary(true).setName("id");
        }
        return creator;
    }

    protected void readColumns(TableCreator creator, XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "column":
                    // Absent boolean attributes parse as false; missing string attributes are
                    // passed on as null.
                    creator.newColumn()
                            .setName(parser.getAttributeValue(null, "name"))
                            .setDefault(parser.getAttributeValue(null, "default"))
                            .setType(parser.getAttributeValue(null, "type"))
                            .setForeignKeyConstraint(parser.getAttributeValue(null, "foreign-key"))
                            .setIsNotNullable(Boolean.parseBoolean(parser.getAttributeValue(null, "not-null")))
                            .setIsPrimary(Boolean.parseBoolean(parser.getAttributeValue(null, "primary")))
                            .setIsSearchable(Boolean.parseBoolean(parser.getAttributeValue(null, "searchable")))
                            .setIsUnique(Boolean.parseBoolean(parser.getAttributeValue(null, "unique")));
                    // Assumes the column element is empty and steps onto its END_TAG, so the next
                    // read lands on the following sibling.
                    parser.next();
                    break;

                default:
                    skip(parser);
            }
        }
    }
}
