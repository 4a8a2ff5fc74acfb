package com.obralix.music.app_widgets.widget_queue;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the rows of the queue widgets' list (BaseQueueWidgetProvider sets it as the list's
 * remote adapter); each widget gets its own WidgetQueueViewsFactory.
 */
public class WidgetQueueService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetQueueViewsFactory(getApplicationContext(), intent);
    }
}
