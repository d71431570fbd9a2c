/*
 * Wraps one Android Resources object in a single shared instance so callers can look up resource
 * IDs by name and read dimensions, colors, flags, integers, XML parsers and plural strings without
 * handling missing-resource errors. Each getter forwards to the matching Resources call. If that
 * call throws Resources.NotFoundException, the getter logs it through LogUtil.e and returns a
 * fallback of 0, false or null. Callers must therefore treat those fallbacks as possibly meaning
 * "not found".
 */
package com.evsatix.icabbi.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

public class ResourcesUtil {

    /**
     * Resource type names passed as the defType argument of Resources.getIdentifier; each string
     * must match Android's type name, e.g. DRAWABLE gives "drawable".
     */
    public enum DefTypes {
        ANIM ("anim"),
        ANIMATOR ("animator"),
        ARRAY ("array"),
        ATTR ("attr"),
        BOOL ("bool"),
        COLOR ("color"),
        DIMEN ("dimen"),
        DRAWABLE ("drawable"),
        ID ("id"),
        INTEGER ("integer"),
        INTERPOLATOR ("interpolator"),
        FRACTION ("fraction"),
        LAYOUT ("layout"),
        MENU ("menu"),
        MIPMAP ("mipmap"),
        PLURALS ("plurals"),
        RAW ("raw"),
        STRING ("string"),
        STYLE ("style"),
        TRANSITION("transition"),
        XML ("xml");

        private final String value;

        DefTypes(String value){
            this.value = value;
        }
    }

    /**
     * Created by the first getInstance call and reused afterwards; its Resources come from the
     * context passed that first time, and later context arguments are ignored.
     */
    private static ResourcesUtil instance;

    private Resources resources;

    private ResourcesUtil(Context context){
        resources = context.getResources();
    }

    public static ResourcesUtil getInstance(Context context){
        if (instance == null){
            instance = new ResourcesUtil(context);
        }
        return instance;
    }

    /**
     * Looks up a resource ID by name in the given context's package, e.g. ("ic_card_visa",
     * DefTypes.DRAWABLE). Returns 0 when nothing is found, the same value getIdentifier uses for
     * no match.
     */
    public int getIdForResName(Context context, String resName, DefTypes defType){
        int resId;

        try {
            resId = resources.getIdentifier(resName, defType.value, context.getPackageName());

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            resId = 0;
        }

        return resId;
    }

    /**
     * Same lookup, but against an explicit package name instead of the calling context's package.
     */
    public int getIdForResName(String resName, DefTypes defType, String packageName){
        int resId;

        try {
            resId = resources.getIdentifier(resName, defType.value, packageName);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            resId = 0;
        }

        return resId;
    }

    /**
     * The platform rounds the converted dimension to whole pixels and keeps a non-zero size at
     * least one pixel; 0 here signals a missing resource.
     */
    public int getDimensionPixelSize(int id){
        int value;
        try{
            value = resources.getDimensionPixelSize(id);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            value = 0;
        }
        return value;
    }

    /**
     * Unlike getDimensionPixelSize, the platform call truncates the converted value, which suits
     * offsets rather than sizes.
     */
    public int getDimensionPixelOffset(int id){
        int value;
        try{
            value = resources.getDimensionPixelOffset(id);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            value = 0;
        }
        return value;
    }

    public float getDimension(int id){
        float value;
        try{
            value = resources.getDimension(id);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            value = 0;
        }
        return value;
    }

    public int getColor(int id){
        int value;
        try{
            value = resources.getColor(id);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            value = 0;
        }
        return value;
    }

    public boolean getBoolean(int id){
        boolean value;
        try{
            value = resources.getBoolean(id);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            value = false;
        }
        return value;
    }

    public int getInteger(int id){
        int value;
        try{
            value = resources.getInteger(id);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            value = 0;
        }
        return value;
    }

    /**
     * Returns null for a missing resource; a non-null parser holds platform resources and should
     * be closed by the caller after parsing.
     */
    public XmlResourceParser getAnimation(int id){
        XmlResourceParser value;
        try{
            value = resources.getAnimation(id);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            value = null;
        }
        return value;
    }

    public XmlResourceParser getLayout(int id){
        XmlResourceParser value;
        try{
            value = resources.getLayout(id);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            value = null;
        }
        return value;
    }

    /**
     * Picks the plural form for quantity, such as "one" versus "other" in English, without
     * formatting it; returns null for an unknown pluralId.
     */
    public String getPluralString(int pluralId, int quantity){
        String value;
        try{
            value = resources.getQuantityString(pluralId, quantity);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            value = null;
        }
        return value;
    }

    /**
     * The chosen form is formatted with args as in String.format, so a form like "%d rides" needs
     * the count among args as well as in quantity.
     */
    public String getPluralString(int pluralId, int quantity, Object... args){
        String value;
        try{
            value = resources.getQuantityString(pluralId, quantity, args);

        } catch (Resources.NotFoundException nfe) {
            LogUtil.e(ResourcesUtil.class, nfe.getMessage(), nfe);
            value = null;
        }
        return value;
    }
}
