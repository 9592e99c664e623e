/*
 * Declares an empty adapter class with no members or behavior.
 */
package com.adapter;

public class MenuAdapter {}
