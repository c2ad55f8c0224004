/*
 * Keeps the UI template in a field of the application object: TEMPLATE1 until a host activity sets
 * another, and read by whatever reaches the application instance.
 */
package com.pelbevio.core;

import com.quaberex.libraries.application.MyApplication;

/**
 * The shop application. Each host activity sets the UI template its screens are built with.
 */
public class App extends MyApplication {

    public enum TemplateType {
        TEMPLATE1,
        TEMPLATE2,
        TEMPLATE3
    }

    private TemplateType templateType = TemplateType.TEMPLATE1;

    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }
}
