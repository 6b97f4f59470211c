/*
 * Declares an empty public class in the search package with no fields or methods.
 */
package app.search;

public class SearchStub 
{
}
