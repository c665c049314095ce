package app.resources;

public final class ResourceIds {
    public static final int firstResourceId;
    public static final int secondResourceId;

    static
    {
        // Both values are fixed once in the static block, so the fields can stay final.
        firstResourceId =  2131755010;
        secondResourceId = 2131755011;
    }
}
