/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.welnevo.navigation.fragment;

class Placeholder {}
