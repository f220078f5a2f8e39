/*
 * Declares an empty public class with no fields or methods.
 */
package com.talnemex.travel.client.util;

public class CheckVersion {
}
