package com.raldatro.widget;

public class WidgetUtils {

    /**
     * Package-private, so only classes in com.raldatro.widget can read it.
     */
    static final String WIDGET_UPDATE_ACTION = "com.raldatro.intent.action.UPDATE_WIDGET";

}
