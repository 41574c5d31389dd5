/*
 * Final class with one shared static instance a and a method a typed to return a_2.
 */
package com.example.live_activities;

public final class b_2 {

   public static final b_2 a = new b_2();
   public final a_2 a() {
      return null;
   }

}
