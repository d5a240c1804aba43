/*
 * A filter value with a committed state, enable, which is stored as a column, and an uncommitted
 * pending state that is not stored. toggle flips enable directly, while togglePending and
 * savePending let a choice be staged and then committed. hasChange records whether enable differs
 * from the last save, so saveChange writes the row only when needed.
 */
package com.garrinia.levoyage.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;

public class Filter extends Model
{
    @Expose
    @Column
    public int          filterId;

    @Expose
    @Column
    public String       label;

    @Expose
    @Column
    public int          type;

    @Expose
    @Column
    public boolean      selectable;

    @Expose
    @Column
    public boolean      enable;

    @Expose
    public boolean      pending    = false;

    @Column
    @Expose
    public boolean      deleted;

    @Expose
    private boolean     hasChange  = false;

    public Filter()
    {
    }

    public void toggle()
    {
        // A value no sale has is drawn greyed; the fixed cells keep their listener, so a tap stays inert here.
        if (!selectable) return;
        enable = !enable;
        // Flipping the flag instead of setting it means two toggles in a row return to no change.
        hasChange = !hasChange;
    }

    public void togglePending()
    {
        pending = !pending;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public boolean isEnable()
    {
        return enable;
    }

    public boolean isPending()
    {
        return pending;
    }

    public boolean hasChange()
    {
        return hasChange;
    }

    public boolean hasPendingChange()
    {
        // True when committing now would change enable.
        return (enable != pending);
    }

    public void disable()
    {
        if (enable)
        {
            enable = false;
            hasChange = true;
        }

        // Clears any staged choice, whether or not enable changed.
        pending = false;
    }

    public void setNoChange()
    {
        hasChange = false;
    }

    /**
     * Copies the staged value into enable and resets pending to false; hasChange is only raised
     * here and never cleared, so an earlier change is kept.
     */
    public void savePending()
    {
        if (enable != pending)
        {
            hasChange = true;
        }

        enable = pending;
        pending = false;
    }

    public void saveChange()
    {
        // The flag is cleared before save, so a second call does nothing until another change is
        // made.
        if (hasChange())
        {
            hasChange = false;
            save();
        }
    }
}
