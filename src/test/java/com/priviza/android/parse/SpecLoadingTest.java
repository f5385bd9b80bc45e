/*
 * Loads the history spec from its compiled XML resource through Specs, with the running
 * application as context, and checks that the spec and its list page are both found.
 */
package com.priviza.android.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.norverix.android.R;
import com.norverix.android.TotrApplication;
import com.priviza.android.model.Spec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource pipeline: a spec XML compiled by aapt is parsed by the framework's spec parser. */
@RunWith(RobolectricTestRunner.class)
public class SpecLoadingTest {

  @Test
  public void parsesSpecFromCompiledXmlResource() {
    // Fails early if Robolectric started an application class other than TotrApplication, since
    // the spec load below runs under it.
    assertEquals(TotrApplication.class, RuntimeEnvironment.getApplication().getClass());
    Spec spec = Specs.loadIfNecessary(RuntimeEnvironment.getApplication(), "history", R.xml.history);
    assertNotNull(spec);
    assertNotNull(Specs.getPage(spec, "list"));
  }
}
