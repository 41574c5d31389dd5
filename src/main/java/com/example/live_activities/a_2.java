/*
 * Abstract class with no members; b_2.a declares it as its return type.
 */
package com.example.live_activities;

public abstract class a_2 {

}
