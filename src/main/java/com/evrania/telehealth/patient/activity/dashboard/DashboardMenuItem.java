/*
 * Holds the title, icon and selected flag of one dashboard menu row, which DashboardMenuAdapter
 * reads when binding.
 */
package com.evrania.telehealth.patient.activity.dashboard;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class DashboardMenuItem
{
    /**
     * May stay null, and binding then clears the row's image.
     */
    private Drawable icon;
    /**
     * Starts empty and setTitle rejects null, so getTitle never returns null.
     */
    private String title = "";
    private boolean selected;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
