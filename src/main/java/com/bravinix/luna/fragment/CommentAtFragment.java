/*
 * Declares a class with no fields, methods or superclass.
 */
package com.bravinix.luna.fragment;

public class CommentAtFragment {
}
