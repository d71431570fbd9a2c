/*
 * Callback that receives an action name together with an untyped data payload.
 */
package com.evsatix.icabbi.helper;

public interface ActionCallback {

    void onAction(String action, Object data);

}
