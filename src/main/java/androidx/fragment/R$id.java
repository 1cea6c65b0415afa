/*
 * Holds three constant integer ids under fixed names, read as static fields.
 */
package androidx.fragment;

public final class R$id {
    public static final int fragment_container_view_tag = 2131362279;
    public static final int special_effects_controller_view_tag = 2131362814;
    public static final int visible_removing_fragment_view_tag = 2131362991;

    /**
     * Private, so no instance is ever created.
     */
    private R$id() {
    }
}
