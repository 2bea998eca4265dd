// Stand-in for the maker's utility library (not to be had): marks a data access object.
package com.lanbevio.util.database;

public interface DataAccessObject {
}
