package com.norverix.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.priviza.android.parse.Specs;

/**
 * The visit request screen, in the home drawer once signed in: the form page @xml/visit_request,
 * bound by Specs.bindForm and sent by its FormSubmitter.
 */
public class VisitRequestActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_visit_request);
    Specs.bindForm(this, R.xml.visit_request, null, null);
  }
}
