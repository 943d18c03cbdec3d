/*
 * Callbacks for a dialog's cancel, OK and rate-us buttons.
 */
package com.dm.apps.cameratranslator.rs.listener;

public interface DialogClickListener {

    void cancelClick();

    void okClick();

    void rateUsClick();
}
