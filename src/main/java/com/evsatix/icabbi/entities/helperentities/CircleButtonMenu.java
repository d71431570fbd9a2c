/*
 * Describes one round menu button: its title, colours, drawables, font and an optional list of
 * child buttons, so menus can nest into a tree. A caller can attach any object as a tag to tell
 * buttons apart. Equality covers only the title, the four int resources and the tag, so two
 * buttons can be equal while their text size, font or submenu differ.
 */
package com.evsatix.icabbi.entities.helperentities;

import com.evsatix.icabbi.customviews.customfonts.CustomFontTextView;
import com.evsatix.icabbi.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class CircleButtonMenu implements Serializable {

    private String title;
    /**
     * Kept as a plain int and compared by number in equals.
     */
    private int titleColorRes;
    private boolean useBigText;
    private int backgroundRes;
    private int drawableTop;
    private int drawableBottom;
    /**
     * None of the constructors set the font, so it is null until setFont is called.
     */
    private CustomFontTextView.Font font;
    /**
     * Each child is itself a CircleButtonMenu, so children can hold submenus of their own. This
     * list is not part of equals.
     */
    private List<CircleButtonMenu> submenu;
    /**
     * Holds any caller object; it takes part in equals through its own equals method.
     */
    private Object tag;

    /**
     * Leaves every field at its default, null or zero or false, to be filled through the setters.
     */
    public CircleButtonMenu() {
        super();
    }

    /**
     * Same as the eight-argument form but leaves tag null, so the tag check in equals passes only
     * against another button whose tag is also null.
     */
    public CircleButtonMenu(String title, int titleColorRes, boolean useBigText, int backgroundRes, int drawableTop, int drawableBottom, List<CircleButtonMenu> submenu) {
        super();
        this.title = title;
        this.titleColorRes = titleColorRes;
        this.useBigText = useBigText;
        this.backgroundRes = backgroundRes;
        this.drawableTop = drawableTop;
        this.drawableBottom = drawableBottom;
        this.submenu = submenu;
    }

    public CircleButtonMenu(String title, int titleColorRes, boolean useBigText, int backgroundRes, int drawableTop, int drawableBottom, List<CircleButtonMenu> submenu, Object tag) {
        super();
        this.title = title;
        this.titleColorRes = titleColorRes;
        this.useBigText = useBigText;
        this.backgroundRes = backgroundRes;
        this.drawableTop = drawableTop;
        this.drawableBottom = drawableBottom;
        this.submenu = submenu;
        this.tag = tag;
    }


    /**
     * Titles are matched through StringUtil.compare and tags through tag.equals, or both must be
     * null. For example, two buttons with the same title, resources and tag but different submenus
     * are equal. For any non-menu object or null, Object.equals returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CircleButtonMenu) {
            CircleButtonMenu other = (CircleButtonMenu) o;
            return (StringUtil.compare(title, other.getTitle()) &&
                    titleColorRes == other.getTitleColorRes() &&
                    backgroundRes == other.getBackgroundRes() &&
                    drawableTop == other.getDrawableTop() &&
                    drawableBottom == other.getDrawableBottom() &&
                    ((tag != null && tag.equals(other.getTag())) || (tag == null && other.getTag() == null)));
        } else {
            return super.equals(o);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColorRes() {
        return titleColorRes;
    }

    public void setTitleColorRes(int titleColorRes) {
        this.titleColorRes = titleColorRes;
    }

    public boolean isUseBigText() {
        return useBigText;
    }

    public void setUseBigText(boolean useBigText) {
        this.useBigText = useBigText;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getDrawableTop() {
        return drawableTop;
    }

    public void setDrawableTop(int drawableTop) {
        this.drawableTop = drawableTop;
    }

    public int getDrawableBottom() {
        return drawableBottom;
    }

    public void setDrawableBottom(int drawableBottom) {
        this.drawableBottom = drawableBottom;
    }

    public List<CircleButtonMenu> getSubmenu() {
        return submenu;
    }

    public void setSubmenu(List<CircleButtonMenu> submenu) {
        this.submenu = submenu;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public CustomFontTextView.Font getFont() {
        return font;
    }

    public void setFont(CustomFontTextView.Font font) {
        this.font = font;
    }
}
