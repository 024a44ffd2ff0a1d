/*
 * Declares an empty package-private class with no members.
 */
package com.duowan.mobile.fec;

class FecStub {
}
