/*
 * Holds two environment resource ids as int constants, assigned once in the static initializer.
 */
package app.resources;

public final class ResourceIds {
    public static final int first_environment_resource_id;
    public static final int second_environment_resource_id;

    static
    {
        first_environment_resource_id =  2131755010;
        second_environment_resource_id = 2131755011;
    }
}
