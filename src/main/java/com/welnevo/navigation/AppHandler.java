/*
 * Shows toasts on the handler's thread from messages whose what is the toast length and whose obj
 * is the text; other what values are ignored.
 */
package com.welnevo.navigation;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AppHandler extends Handler {
    final AskApplication app;

    AppHandler(AskApplication app) {
        // The no-argument Handler binds to the creating thread's looper; AskApplication creates it
        // in onCreate, which runs on the main thread.
        super();
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch(msg.what) {
            case Toast.LENGTH_SHORT:
                Toast.makeText(app.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case Toast.LENGTH_LONG:
                Toast.makeText(app.getContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    }
}
