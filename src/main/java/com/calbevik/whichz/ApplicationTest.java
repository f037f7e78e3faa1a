/*
 * Instrumentation test case whose only setup is the default Application class.
 */
package com.calbevik.whichz;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
