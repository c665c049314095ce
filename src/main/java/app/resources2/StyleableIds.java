/*
 * Holds plain index constants 0 through 5 and three literal integer arrays. indexNone and
 * indexZero both equal 0, so code comparing against them cannot tell them apart.
 */
package app.resources2;

public final class StyleableIds {

    public static final int indexNone = 0;
    public static final int indexZero = 0;
    public static final int indexOne = 1;
    public static final int indexTwo = 2;
    public static final int indexThree = 3;
    public static final int indexFour = 4;
    public static final int indexFive = 5;
    public static final int[] toastLayoutIds = {2130968928};
    public static final int[] pairIds = {2130969024, 2130969025};
    public static final int[] styleIds = {2130968817, 2130968818, 2130968819, 2130968987, 2130968988, 2130968989};
}
