package com.priviza.android.auth;

import com.priviza.android.data.RequestModifier;

public interface Authorization extends RequestModifier {
   /**
    * @param name  of parameter
    * @param value of parameter
    */
   public void addParameter(String name, String value);

   public void setUrl(String string);
}
