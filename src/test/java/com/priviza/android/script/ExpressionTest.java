/*
 * Builds one-row MatrixCursors as evaluation contexts and checks what Evaluator and VariableUtil
 * give for expressions wrapped in %{...}% and for ${...} placeholders. Each test sets up its
 * reader object (CellInfo, ConditionalViewInfo, ViewInfo) the way a spec reader would. It then
 * asserts that object's decision for the given row values.
 */
package com.priviza.android.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.priviza.android.model.CellInfo;
import com.priviza.android.model.ConditionalViewInfo;
import com.priviza.android.model.ViewInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The expression language and placeholders of the specs, evaluated the way their readers do: a
 * cell's accept, a conditional view's switch, a form field's name, a filter's where, and
 * ${var} in texts and URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionTest {

  /** A one-row cursor on its row: column, value, column, value... */
  private static Cursor row(String... columnsAndValues) {
    // An odd number of arguments drops the last one, because the division rounds down; five
    // strings give two columns.
    String[] columns = new String[columnsAndValues.length / 2];
    Object[] values = new Object[columns.length];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = columnsAndValues[2 * i];
      values[i] = columnsAndValues[2 * i + 1];
    }
    MatrixCursor cursor = new MatrixCursor(columns);
    cursor.addRow(values);
    // Leaves the cursor on its only row, so the code under test can read values without moving it
    // first.
    cursor.moveToFirst();
    return cursor;
  }

  private static boolean accepts(String accept, Cursor row) {
    CellInfo cell = new CellInfo();
    cell.setAccept(Evaluator.compile(accept));
    return cell.accepts(row);
  }

  @Test
  public void cellAcceptsRowsByVariableFunctionAndComparison() {
    // Every value here is a string, so visitors "12" passing "> 9" below shows the comparison is
    // numeric: as text, "12" sorts before "9".
    Cursor place = row("header", "0", "kind", "museum", "website", "https://museum.example", "visitors", "12");
    assertTrue(accepts("%{${header}}%", row("header", "true")));
    // Here header is "0", which is expected to count as false.
    assertFalse(accepts("%{${header}}%", place));
    assertTrue(accepts("%{isNotEmpty(${website})}%", place));
    assertTrue(accepts("%{${kind} = museum}%", place));
    assertFalse(accepts("%{${kind} != museum}%", place));
    assertTrue(accepts("%{${visitors} > 9}%", place));
    assertFalse(accepts("%{${visitors} < 9}%", place));
    assertTrue(accepts("%{${kind} = museum and ${visitors} > 9}%", place));
  }

  @Test
  public void conditionalViewTakesTheCaseOfItsSwitchValue() {
    ConditionalViewInfo view = new ConditionalViewInfo();
    view.condition = Evaluator.compileIfValid("%{switch(${kind})}%");
    // Cases are attached to the compiled switch operation afterwards, one per is-clause; the cast
    // relies on switch(...) compiling to a SwitchOperation.
    Evaluator.SwitchOperation cases = (Evaluator.SwitchOperation) view.condition.getOperation();
    // Case is an inner class, so each case is created through the view it belongs to.
    ConditionalViewInfo.Case museum = view.new Case();
    museum.setName("opening_hours");
    cases.addCase(museum.setIsClause("museum"));
    ConditionalViewInfo.Case park = view.new Case();
    park.setName("season");
    cases.addCase(park.setIsClause("park"));

    // The first cursor gives kind = park, so the park case's name, season, becomes the view's
    // name; the second cursor only carries an empty query.
    view.setState(row("kind", "park"), row("query", ""));
    assertEquals("season", view.getName());
  }

  @Test
  public void formFieldNameComesFromAConditionalOnItsValue() {
    ViewInfo field = new ViewInfo();
    field.setName("%{${value} = yes ? newsletter : no_newsletter}%");
    // resolveName puts the given value in as ${value}: "yes" makes the condition true and picks
    // newsletter, while "no" picks the branch after the colon.
    assertEquals("newsletter", field.resolveName("yes"));
    assertEquals("no_newsletter", field.resolveName("no"));
  }

  @Test
  public void filterWhereCallsAnSqlFunction() {
    // isToday, given a column name and epoch, evaluates to an SQL range on starts rather than to a
    // boolean. Only the shape is checked, since the test does not fix the bounds. The string is
    // passed as the assertion message so a mismatch shows it.
    String where = Evaluator.compile("%{isToday(starts, epoch)}%").evaluate();
    assertTrue(where, where.matches("starts BETWEEN \\d+ AND \\d+"));
  }

  @Test
  public void placeholdersTakeColumnsAlternativesAndUriParameters() {
    // nick is absent from every cursor, so ${nick|name} falls back to name; place is found in the
    // second cursor.
    assertEquals("Ada at Museum",
        VariableUtil.replaceInString("${nick|name} at ${place}", row("name", "Ada"), row("place", "Museum")));
    // With no first column, the text after the pipe outside the braces, Guest, becomes the whole
    // result.
    assertEquals("Guest", VariableUtil.replaceInString("${first}|Guest", row("last", "Lovelace")));
    // cat comes from the URI's query parameter; ${q!} with no q parameter becomes empty rather
    // than staying in the text.
    assertEquals("/places?cat=museum&q=",
        VariableUtil.replaceInString("/places?cat=${cat}&q=${q!}", Uri.parse("content://x?cat=museum")));
    // replaceInUri takes cat from the second cursor, since the first has no such column.
    assertEquals("content://x/places?cat=museum",
        VariableUtil.replaceInUri("content://x/places?cat=${cat}", row("id", "1"), row("cat", "museum")));
  }
}
