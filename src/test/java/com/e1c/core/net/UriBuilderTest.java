/*
 * Checks how UriBuilder splits a URI into path items, path functions and query parameters, and how
 * it puts them back into a URI. Function arguments and query values are read as text, or through a
 * Parser that gives a default when the name is absent. A built URI gets an encoded copy of the
 * query, while the builder keeps the values as they were given.
 */
package com.e1c.core.net;

import com.e1c.base.exception.ParseException;
import com.e1c.core.text.parsers.Parser;
import org.junit.jupiter.api.Test;

import java.net.URI;

import static org.junit.jupiter.api.Assertions.*;

class UriBuilderTest
{
    @Test
    void buildsAndReadsUrisWithQueryAndPathFunctions() throws Exception
    {
        UriBuilder b = new UriBuilder(new URI("https://example.test:8443/api/v1?page=2&q=a%20b"))
            .addFunction("Range", "10", "20")
            .addPathItem("items")
            .addParam("name", "John Smith");
        // The appended function and item join the existing path, so its four items are api, v1,
        // Range(10,20) and items.
        assertEquals("/api/v1/Range(10,20)/items", b.getPath());
        assertEquals(4, b.getPathItemsCount());
        // An index past the last item yields an empty string, not an exception.
        assertEquals("", b.getPathItem(9));

        // a value that a URI cannot hold is encoded on a copy; the builder keeps it as given
        URI uri = b.buildUri();
        // The incoming %20 is decoded to a space and is then written out as +, as is the space in
        // the added value.
        assertEquals("page=2&q=a+b&name=John+Smith", uri.getRawQuery());
        assertEquals("John Smith", b.getQueryParamsMap().get("name"));
        // decodeQueryValues turns %2B into a literal plus, which then stays as it is.
        assertEquals("1+1", new UriBuilder().addParams("x=1%2B1").decodeQueryValues().getQueryParamsMap().get("x"));

        UriQueryMap query = (UriQueryMap)b.getQueryParamsMap();
        assertEquals(2, query.get("page", Parser.of(1)));
        // size is absent, so the parser's default of 1 comes back.
        assertEquals(1, query.get("size", Parser.of(1)));

        UriFuncMap funcs = (UriFuncMap)b.getFunctionMap();
        // Function names match regardless of case, and argument indexes count from 0.
        assertEquals("20", funcs.getArg("range", 1));
        assertEquals(10, funcs.getArg("RANGE", 0, Parser.of(0)));
        // Index 2 is past the two arguments, so the result is null.
        assertNull(funcs.getArg("range", 2));
        // Neither sort nor order is a function here, so the parser default 7 is returned.
        assertEquals(7, funcs.getArg(0, Parser.of(7), "sort", "order"));
        assertEquals(0, funcs.getArgs("sort").knownSize());

        // A scheme containing a space is only rejected when buildUrl runs.
        assertThrows(ParseException.class, () -> new UriBuilder().setScheme("no scheme").setHost("h").buildUrl());
    }

    @Test
    void severalFunctionNamesWithAParserTakeTheFirstPresent()
    {
        UriFuncMap funcs = (UriFuncMap)new UriBuilder().setPath("api/Sum(1, 2)/x/max(7)/list(a,(b,c),)").getFunctionMap();
        // The first name is absent and max is present, so its argument 7 wins over the default
        // 1000.
        assertEquals(7, funcs.getArg(0, Parser.of(1000), "missing", "max"));
    }

    @Test
    void queryEntriesKeepEncodedSeparatorsAndBareKeys() throws Exception
    {
        UriBuilder b = new UriBuilder(new URI("http://h/p?q=a%26b%3Dc%23d&flag&x=1+2"));
        // The bare key flag counts as an entry, which gives three.
        assertEquals(3, b.getQueryParams().knownSize());
        // The encoded &, = and # stay inside the value instead of splitting the query.
        assertEquals("a&b=c#d", b.getQueryParamsMap().get("q"));
        // A literal + in the raw query is kept, not read as a space.
        assertEquals("1+2", b.getQueryParamsMap().get("x"));

        UriBuilder plain = new UriBuilder().addParams("a b=1 2&flag");
        // encodeParams encodes keys as well as values, while encodeValues below leaves the key "a
        // b" as it is.
        assertEquals("a+b=1+2&flag", UriBuilder.buildQueryParams(UriBuilder.encodeParams("UTF-8", plain.getQueryParams().getEnumeration())));
        assertEquals("a b=1+2&flag", UriBuilder.buildQueryParams(UriBuilder.encodeValues("UTF-8", plain.getQueryParams().getEnumeration())));
    }
}
