/*
 * Four int constants named for the base, plain, dark and light card view styles.
 */
package androidx.cardview;

public final class d {
    public static final int Base_CardView = 2131820562;
    public static final int CardView = 2131820746;
    public static final int CardView_Dark = 2131820747;
    public static final int CardView_Light = 2131820748;
}
