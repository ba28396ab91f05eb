/*
 * Holds the data for one test list row: a title, a subtitle, a highlight flag and a display type
 * that controls how the row is drawn. The type starts as MIDDLE until setType changes it.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.adapter;

public class TestItem {

    public enum Type {
        CATEGORY_TITLE,
        TOP,
        MIDDLE,
        BOTTOM,
        SINGLE,
        NO_ISSUES_TITLE,
        PROGRESS_ITEM,
        TIME_ITEM
    }

    private String title;
    private String subtitle;
    private boolean highlighted;
    private Type type = Type.MIDDLE;

    /**
     * highlighted is a Boolean that is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public TestItem(String title, String subtitle, Boolean highlighted) {
        this.title = title;
        this.subtitle = subtitle;
        this.highlighted = highlighted;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
