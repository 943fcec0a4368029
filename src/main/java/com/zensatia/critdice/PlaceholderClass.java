/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zensatia.critdice;

class PlaceholderClass
{
}
