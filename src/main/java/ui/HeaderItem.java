package ui;

/**
 * Header data type of a sections.SectionAdapter; the main list's header builds its content
 * itself, so it carries no data.
 */
public class HeaderItem {
}
