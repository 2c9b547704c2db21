/*
 * Lets a response bean fill itself from a raw JSON response string.
 */
package com.lorretro.app.network;

public  interface GsonCall {
       public void fromString(String json);
}
