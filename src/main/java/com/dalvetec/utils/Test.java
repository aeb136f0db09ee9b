/*
 * Declares an empty public class that has no members or behaviour.
 */
package com.dalvetec.utils;

public class Test {
}
