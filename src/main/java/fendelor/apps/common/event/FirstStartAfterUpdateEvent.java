/*
 * Defines an application event that is passed to AppEvent under the name
 * "FirstStartAfterUpdateEvent".
 */
package fendelor.apps.common.event;

import app.core.Version;

import fendelor.apps.common.AppEvent;

public class FirstStartAfterUpdateEvent extends AppEvent {

    public FirstStartAfterUpdateEvent(Version oldVersion, Version newVersion) {
        super("FirstStartAfterUpdateEvent");
    }
}
