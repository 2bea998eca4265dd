// Stand-in for the maker's utility library (not to be had): marks a delegate.
package com.lanbevio.util.ejb;

public interface Delegate {
}
