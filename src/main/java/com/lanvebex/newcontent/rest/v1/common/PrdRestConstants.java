/*
 * Holds shared string constants for the REST layer: collection names, separators, charset and
 * query or parameter keys.
 */
package com.lanvebex.newcontent.rest.v1.common;

public final class PrdRestConstants
{

    public static final String PHYSICAL_DOMAIN = "physical";

    /**
     * Collection names for product references, instances and publications, presumably used as URL
     * path segments.
     */
    public static final String PRD_REFERENCES_COLLECTION = "products";
    public static final String PRD_INSTANCES_COLLECTION = "instances";
    public static final String PRD_PUBLICATIONS_COLLECTION = "publications";


    // REST: Protocol strings
    //////////////////////////
    public static final String URL_SEPARATOR = "/";
    /**
     * The separator and charset can be joined to add a charset to a media type.
     */
    public static final String MEDIA_SEPARATOR = ";";

    public static final String UTF8Charset = "charset=UTF-8";

    // Creation Mode parameter
    public static final String creation_mode_query_param = "mode";
    /**
     * Possible values of the "mode" query parameter.
     */
    public static final String implicit_creation_mode = "implicit";
    public static final String explicit_creation_mode = "explicit";

    public static final String	aggregating_context	= "aggregating_context";

    /**
     * Keys for the folder ID and the active folder.
     */
    public static final String folderID = "folderID";

    public static final String activeFolder = "activeFolder";

    // hidden constructor
    private PrdRestConstants()
    {
    }
}
