/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalnorel.userview;

public class SubjectStyleSettingVc {
}
