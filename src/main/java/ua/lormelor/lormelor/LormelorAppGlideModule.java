package ua.lormelor.lormelor;

/**
 * Declares no members; all behaviour is inherited from the superclass.
 */
public final class LormelorAppGlideModule extends k2.a_2 {
}
